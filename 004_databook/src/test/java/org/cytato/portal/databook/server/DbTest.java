/*
 * Runs schema setup, store creation and a raw CQL read against the database prepared by
 * BaseDbTest, in addition to the tests it inherits.
 */
package org.cytato.portal.databook.server;

import com.datastax.oss.driver.api.core.CqlSession;
import com.datastax.oss.driver.api.core.cql.ResultSet;
import com.datastax.oss.driver.api.core.cql.Row;
import com.datastax.oss.driver.api.core.cql.SimpleStatement;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class DbTest extends BaseDbTest {

	@Test
	public void updateSchema() throws Exception {
		CassandraClusterConnection conn = getConnection();
		conn.SetUpKeySpaces(false, true);
	}

	@Test
	public void cresteStore() throws Exception { 
		//test connection
		System.out.print("starting test cresteStore");
		CassandraClusterConnection connection= getConnection();
		System.out.print("connection extablished"+connection);

		// getStore returns the store setUp already built, so this checks setUp rather than making
		// a new store.
		DBCassandraAstyanaxImpl store = getStore();
		Assert.assertNotNull(store);
		System.out.print("store created"+store);	

	}
	
	@Test
	public void baseQuery() throws Exception {	
		CqlSession session = getConnection().getKeyspaceSession();
		SimpleStatement test_count = SimpleStatement.builder("select * from vretimeline limit 1").build();
		ResultSet result = session.execute(test_count);
		List<Row> all = result.all();
		// With limit 1 the list holds 0 or 1 rows, so this passes only if vretimeline holds at
		// least one row.
		Assert.assertTrue(all.size()==1);
		System.out.print("baseTest found"+all.get(0));
	}

}
