// Stand-in for cytaTo's Information System client factory (not served by any registry): queries
// go to the local Information System, and its results are read as ServiceEndpoints.
package org.cytato.resources.discovery.icclient;

import java.util.stream.Collectors;

import org.cytato.common.resources.gcore.ServiceEndpoint;
import org.cytato.informationsystem.collector.client.LocalDiscoveryClient;
import org.cytato.resources.discovery.client.api.DiscoveryClient;
import org.cytato.resources.discovery.client.queries.api.SimpleQuery;

public class ICFactory {

	public static SimpleQuery queryFor(Class<?> type) {
		return new SimpleQuery();
	}

	public static <R> DiscoveryClient<R> clientFor(Class<R> type) {
		LocalDiscoveryClient local = new LocalDiscoveryClient();
		return query -> local.submit(query).stream().map(xml -> type.cast(new ServiceEndpoint(xml)))
				.collect(Collectors.toList());
	}
}
