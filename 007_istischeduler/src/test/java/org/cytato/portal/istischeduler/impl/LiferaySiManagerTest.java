/*
 * Tests LiferaySiManager against a live PostgreSQL. The portal database is reached through the
 * data source registered with InfrastructureUtil. The SI database is opened directly with
 * DriverManager. Before each test the manager's two tables are dropped and a new manager is built,
 * so every test starts from the three seeded flows. One test swaps in a recording proxy to count
 * the statements the manager opens and check that each is closed. Another empties master_log and
 * checks how a run is opened and finished there.
 */
package org.cytato.portal.istischeduler.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.liferay.portal.kernel.util.InfrastructureUtil;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.cytato.portal.istischeduler.model.SiEntry;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.postgresql.ds.PGSimpleDataSource;

/**
 * Runs against the PostgreSQL that scripts/postgres.sh starts: the portal's database lportal, as
 * DataAccess hands it out, and the SI database sistemainformativo.
 */
public class LiferaySiManagerTest {

	/**
	 * Set once in playThePortal and shared by every test.
	 */
	private static PGSimpleDataSource portalDb;
	private LiferaySiManager manager;
	/**
	 * Filled only by proxies from recordingStatements. It is empty at the start of each test,
	 * because JUnit builds a new instance for each one.
	 */
	private final List<Statement> statements = new ArrayList<>();

	@BeforeClass
	public static void playThePortal() {
		portalDb = new PGSimpleDataSource();
		portalDb.setUrl("jdbc:postgresql://localhost:5432/lportal");
		portalDb.setUser("liferay");
		portalDb.setPassword("liferay");
		// Every LiferaySiManager in these tests gets its connections through this source.
		InfrastructureUtil.setDataSource(portalDb);
	}

	@Before
	public void newManagerOnEmptyDatabase() throws SQLException {
		try (Connection con = portalDb.getConnection(); Statement st = con.createStatement()) {
			// IF EXISTS keeps the first run on an empty database from failing. Dropping both
			// tables makes the constructor below create and seed them afresh.
			st.execute("DROP TABLE IF EXISTS _isti_flows, _isti_logs");
		}
		manager = new LiferaySiManager();
	}

	@Test
	public void newManagerCreatesBothTablesAndSeedsFlows() throws SQLException {
		List<SiEntry> flows = manager.listSiEntries();
		assertEquals(3, flows.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(i + 1, flows.get(i).getId());
			// The seeds come back in id order. For example, i = 0 expects id 1 with table
			// anagrafico, and i = 2 expects id 3 with posizioni.
			assertEquals(new String[] { "anagrafico", "mail", "posizioni" }[i], flows.get(i).getTable());
			assertEquals("R", flows.get(i).getOperation());
		}
		try (Connection con = portalDb.getConnection(); Statement st = con.createStatement()) {
			// The manager has no read method for logs, so the table's existence is checked in the
			// catalog.
			assertTrue(st.executeQuery("SELECT * FROM pg_tables WHERE tablename = '_isti_logs'").next());
		}
	}

	@Test
	public void managerOnExistingTablesKeepsTheirRows() throws SQLException {
		manager.addSiEntry(new SiEntry(4, "contatti", "R", 0, null));

		// A second manager over the existing tables must neither drop nor reseed them: 3 seeded
		// flows plus flow 4 gives 4.
		assertEquals(4, new LiferaySiManager().listSiEntries().size());
	}

	@Test
	public void addThenGetReturnsTheEntryWithNullLastUpdateAsEpoch() throws SQLException {
		manager.addSiEntry(new SiEntry(10, "contatti", "W", 7, null));

		SiEntry entry = manager.getSiEntryById(10);
		assertEquals("contatti", entry.getTable());
		assertEquals("W", entry.getOperation());
		assertEquals(7, entry.getIdFlow());
		// A null lastUpdate is read back as new Date(0). A missing id yields null rather than an
		// exception.
		assertEquals(new Date(0), entry.getLastUpdate());
		assertNull(manager.getSiEntryById(11));
	}

	@Test
	public void updateChangesTheRowWithThatId() throws SQLException {
		Date lastUpdate = new Date(1700000000000L);
		manager.updateSiEntry(new SiEntry(2, "mail", "U", 5, lastUpdate));

		SiEntry updated = manager.getSiEntryById(2);
		assertEquals("U", updated.getOperation());
		assertEquals(5, updated.getIdFlow());
		assertEquals(lastUpdate, updated.getLastUpdate());
		// Flow 1 keeps its R, so the update touches only the row whose id matches.
		assertEquals("R", manager.getSiEntryById(1).getOperation());
	}

	@Test
	public void addSiLogEntryStoresARow() throws SQLException {
		Date logDate = new Date(1700000000000L);
		manager.addSiLogEntry(logDate, "OK", "3 rows read");

		try (Connection con = portalDb.getConnection(); Statement st = con.createStatement()) {
			ResultSet rs = st.executeQuery("SELECT * FROM _isti_logs");
			assertTrue(rs.next());
			// The times are compared as milliseconds, because Timestamp.equals returns false for a
			// plain Date.
			assertEquals(logDate.getTime(), rs.getTimestamp("timestamp").getTime());
			assertEquals("OK", rs.getString("result"));
			assertEquals("3 rows read", rs.getString("info"));
		}
	}

	/** Hands every call on to target, and records each statement made on the connections it hands out. */
	private <T> T recordingStatements(Class<T> type, Object target) {
		// Each call goes on to the real target. A returned Connection is wrapped in turn, so the
		// statements created on it are recorded. The Statement itself is returned unwrapped, so
		// isClosed later asks the real object.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
			Object result = m.invoke(target, args);
			if (result instanceof Statement)
				statements.add((Statement) result);
			return result instanceof Connection ? recordingStatements(Connection.class, result) : result;
		}));
	}

	@Test
	public void everyCallClosesItsStatementOnTheKeptConnection() throws SQLException {
		// The finally block puts the plain source back even if a call throws, so later tests are
		// not recorded.
		InfrastructureUtil.setDataSource(recordingStatements(DataSource.class, portalDb));
		try {
			manager.addSiEntry(new SiEntry(4, "contatti", "R", 0, null));
			manager.updateSiEntry(new SiEntry(4, "contatti", "W", 1, null));
			manager.getSiEntryById(4);
			manager.listSiEntries();
			// A null date and null info are accepted.
			manager.addSiLogEntry(null, "OK", null);
		} finally {
			InfrastructureUtil.setDataSource(portalDb);
		}
		// Five calls must produce exactly five statements, one per call.
		assertEquals(5, statements.size());
		for (Statement statement : statements)
			assertTrue(statement.isClosed());
	}

	@Test
	public void finishClosesTheNewestOpenRun() throws SQLException {
		String url = "jdbc:postgresql://localhost:5432/sistemainformativo";
		try (Connection si = DriverManager.getConnection(url, "DB_USER_PLACEHOLDER", "DB_PASSWORD_PLACEHOLDER");
				Statement st = si.createStatement()) {
			// master_log is only emptied here, so this test sees just the rows it writes.
			st.execute("DELETE FROM master_log");
			LiferaySiManager.log2SIStart("anagrafico");
			LiferaySiManager.log2SIStart("mail");
			// Per the checks below, finish changes only the newest open run: the mail run gets its
			// tables replaced by the argument, code socialisti, result OK and an end time. The
			// earlier anagrafico run stays open.
			LiferaySiManager.log2SIFinish("mail,posizioni");

			ResultSet rs = st.executeQuery("SELECT * FROM master_log ORDER BY id_flusso");
			assertTrue(rs.next());
			assertEquals("anagrafico", rs.getString("tabelle"));
			assertNull(rs.getTimestamp("data_fine_oper"));
			assertTrue(rs.next());
			assertEquals("socialisti", rs.getString("codice_flusso"));
			assertEquals("mail,posizioni", rs.getString("tabelle"));
			assertEquals("OK", rs.getString("esito_oper"));
			assertNotNull(rs.getTimestamp("data_fine_oper"));
		}
	}
}
