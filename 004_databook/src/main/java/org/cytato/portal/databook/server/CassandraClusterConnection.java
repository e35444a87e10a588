/*
 * Opens driver sessions to the databook's cluster and can drop or create its keyspace and schema.
 * The constructor fixes host, datacenter and keyspace once, from the static custom config or an
 * endpoint lookup, so setCustomConfig must run before construction to take effect. SetUpKeySpaces
 * uses a cluster session with no keyspace for the keyspace statements, then runs the schema
 * resource through the keyspace session, which getKeyspaceSession builds on first use and then
 * keeps.
 */
package org.cytato.portal.databook.server;

import com.datastax.oss.driver.api.core.CqlSession;
import com.datastax.oss.driver.api.core.CqlSessionBuilder;
import com.datastax.oss.driver.api.querybuilder.SchemaBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.cytato.common.portal.PortalContext;
import org.cytato.common.resources.gcore.ServiceEndpoint;
import org.cytato.common.scope.api.ScopeProvider;
import org.cytato.resources.discovery.client.queries.api.SimpleQuery;
import org.cytato.resources.discovery.icclient.ICFactory;

/**
 * A connection to the databook's Cassandra cluster. The cluster's host:port, datacenter and
 * keyspace come from the custom config when one is set, else from the Information System: the
 * ServiceEndpoint named SocialPortalDataStore, of category Database, in the infrastructure's root
 * scope.
 */
public class CassandraClusterConnection {

	private static final String RESOURCE_NAME = "SocialPortalDataStore";
	private static final String CATEGORY_NAME = "Database";
	private static final String SCHEMA = "/databook-schema.cql";

	/**
	 * Static, so one call to setCustomConfig steers every instance built after it; a non-null
	 * customHost selects all three.
	 */
	private static String customHost;
	private static String customDatacenter;
	private static String customKeyspace;

	private final String host;
	private final String datacenter;
	private final String keyspace;
	private CqlSession keyspaceSession;

	public CassandraClusterConnection(boolean dropSchema, boolean autoCreateTables, String infrastructureName) {
		if (customHost != null) {
			host = customHost;
			datacenter = customDatacenter;
			keyspace = customKeyspace;
		} else {
			Map<String, String> properties = lookUpEndpoint(
					infrastructureName != null ? infrastructureName : PortalContext.getConfiguration().getInfrastructureName());
			host = properties.get("host");
			datacenter = properties.get("datacenter");
			keyspace = properties.get("keyspace");
		}
		if (dropSchema || autoCreateTables)
			SetUpKeySpaces(dropSchema, autoCreateTables);
	}

	public static void setCustomConfig(String host, String datacenterName, String keyspace) {
		customHost = host;
		customDatacenter = datacenterName;
		customKeyspace = keyspace;
	}

	private static Map<String, String> lookUpEndpoint(String infrastructureName) {
		String context = ScopeProvider.instance.get();
		// The scope becomes the root, e.g. infrastructure cytato gives /cytato; the caller's scope
		// is put back in finally, even when the query throws.
		ScopeProvider.instance.set("/" + infrastructureName);
		try {
			SimpleQuery query = ICFactory.queryFor(ServiceEndpoint.class);
			query.addCondition("$resource/Profile/Name/text() eq '" + RESOURCE_NAME + "'");
			query.addCondition("$resource/Profile/Category/text() eq '" + CATEGORY_NAME + "'");
			List<ServiceEndpoint> endpoints = ICFactory.clientFor(ServiceEndpoint.class).submit(query);
			if (endpoints.isEmpty())
				throw new IllegalStateException("No " + RESOURCE_NAME + " endpoint in scope /" + infrastructureName);
			// Only the first endpoint's first access point is read; its properties become a
			// name-to-value map, and Collectors.toMap throws IllegalStateException on a repeated
			// name.
			return endpoints.get(0).profile().accessPoints().get(0).properties().stream()
					.collect(Collectors.toMap(ServiceEndpoint.Property::name, ServiceEndpoint.Property::value));
		} finally {
			ScopeProvider.instance.set(context);
		}
	}

	private CqlSessionBuilder builder() {
		// host must be host:port, e.g. db:9042 gives contact point db on port 9042; without a
		// colon hostPort[1] throws ArrayIndexOutOfBoundsException.
		String[] hostPort = host.split(":");
		return CqlSession.builder().addContactPoint(new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])))
				.withLocalDatacenter(datacenter);
	}

	/**
	 * Drops the keyspace when asked, then creates the keyspace and its tables when asked; both
	 * skip what is already done.
	 */
	public void SetUpKeySpaces(boolean dropKeyspace, boolean createKeyspace) {
		// The session without a keyspace is closed in the background: waiting for it takes seconds.
		CqlSession clusterSession = builder().build();
		try {
			// Dropping comes first, so passing both flags gives a new keyspace, with replication
			// factor 1, and freshly created tables.
			if (dropKeyspace)
				clusterSession.execute(SchemaBuilder.dropKeyspace(keyspace).ifExists().build());
			if (createKeyspace)
				clusterSession.execute(SchemaBuilder.createKeyspace(keyspace).ifNotExists().withSimpleStrategy(1).build());
		} finally {
			clusterSession.closeAsync();
		}
		if (createKeyspace) {
			// The schema is split at every semicolon, so a statement must not hold one inside;
			// blank pieces, such as the one after the last semicolon, are skipped.
			for (String statement : readSchema().split(";")) {
				if (!statement.isBlank())
					getKeyspaceSession().execute(statement);
			}
		}
	}

	private static String readSchema() {
		try (InputStream in = CassandraClusterConnection.class.getResourceAsStream(SCHEMA)) {
			// Only lines that start with -- in the first column are dropped.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().filter(l -> !l.startsWith("--"))
					.collect(Collectors.joining("\n"));
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + SCHEMA, e);
		}
	}

	public CqlSession getKeyspaceSession() {
		if (keyspaceSession == null)
			keyspaceSession = builder().withKeyspace(keyspace).build();
		return keyspaceSession;
	}

	@Override
	public String toString() {
		return "CassandraClusterConnection [host=" + host + ", datacenter=" + datacenter + ", keyspace=" + keyspace + "]";
	}
}
