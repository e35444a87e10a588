// Stand-in for cytaTo's discovery client interface (not served by any registry).
package org.cytato.resources.discovery.client.api;

import java.util.List;

import org.cytato.resources.discovery.client.queries.api.SimpleQuery;

public interface DiscoveryClient<R> {

	List<R> submit(SimpleQuery query);
}
