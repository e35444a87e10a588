// Stand-in for cytaTo's discovery query (not served by any registry): a list of XPath conditions
// on a resource, all of which must hold.
package org.cytato.resources.discovery.client.queries.api;

import java.util.ArrayList;
import java.util.List;

public class SimpleQuery {

	private final List<String> conditions = new ArrayList<>();

	public SimpleQuery addCondition(String condition) {
		conditions.add(condition);
		return this;
	}

	public List<String> conditions() {
		return conditions;
	}
}
