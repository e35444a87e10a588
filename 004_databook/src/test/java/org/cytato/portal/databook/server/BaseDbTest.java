/*
 * Base class for Cassandra-backed tests: once per class it seeds the database from a classpath CQL
 * script, and before each test it builds a fresh DBCassandraAstyanaxImpl for the INFRASTRUCTURE
 * name. When CUSTOM_DB is true, it first pushes the fixed host, datacenter and keyspace settings
 * into CassandraClusterConnection. Subclasses inherit its three tests, so each of them runs again
 * in every subclass.
 */
package org.cytato.portal.databook.server;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BaseDbTest {
	
	protected DBCassandraAstyanaxImpl store;
	protected static String INFRASTRUCTURE= "cytato";

	protected static final String HOST = "127.0.0.1:9042";
	protected static final String DATACENTER = "DC1";
	protected static final String KEYSPACE = "dev_keyspace_1";

	/**
	 * Once per class: the store creates the schema, then the seed rows of seed.cql, one statement a
	 * line, are written.
	 */
	@BeforeClass
	public static void setUpDatabase() throws Exception {
		DBCassandraAstyanaxImpl store = createStore();
		// getResourceAsStream gives null when seed.cql is absent, so the read below then throws
		// NullPointerException.
		try (InputStream in = BaseDbTest.class.getResourceAsStream("/seed.cql")) {
			for (String statement : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
				if (!statement.isBlank() && !statement.startsWith("--"))
					store.getSession().execute(statement);
			}
		}
	}

	@Before
	public void setUp() throws Exception {
		// The settings are applied before createStore so the store is built against them; the flag
		// is static, so a subclass can switch it on for all its tests.
		if(CUSTOM_DB) {
			setCustomConfig();
		}
		store = createStore();
		
	}

	protected static boolean CUSTOM_DB = false;

	protected static void setCustomConfig() throws Exception{
		setCustomConfig(HOST, DATACENTER, KEYSPACE);
	}

	protected static void setCustomConfig(String host, String datacenterName, String keysSpace) throws Exception{
		CassandraClusterConnection.setCustomConfig(host, datacenterName, keysSpace);			
	}

	public static DBCassandraAstyanaxImpl createStore() throws Exception {
		return new DBCassandraAstyanaxImpl(INFRASTRUCTURE);
	}

	/**
	 * Builds a store only when setUp has not already set one.
	 */
	public DBCassandraAstyanaxImpl getStore() throws Exception {
		if (store == null) {
			store = createStore();
		}
		Assert.assertNotNull(store);

		return store;
	}

	@Test
	public void testStore() throws Exception {
		store = getStore();
		Assert.assertNotNull(store);
	}  

	public CassandraClusterConnection getConnection() throws Exception { 
		return new CassandraClusterConnection(false, false, null);
	}

	@Test
	public void testConnection() throws Exception {
		System.out.print("starting test createConnection");
		CassandraClusterConnection connection= getConnection();
		Assert.assertNotNull(connection);
		System.out.print("connection extablished"+connection);
	}
	
	@Test
	public void empty() {
		System.out.print("Testing works");
	}

}
