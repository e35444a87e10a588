/*
 * Registers a PostgreSQL data source with InfrastructureUtil, as the portal would, then uses one
 * LiferaySiManager. It adds flow 4, updates flow 1, prints flow 4 and then every flow, and adds a
 * log row. It then asks the manager where the SI database is and logs a run's start and finish
 * there through the static methods. Finally it opens that database directly with the same settings
 * to print the newest master_log row.
 */
package org.cytato.examples;

import com.liferay.portal.kernel.util.InfrastructureUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Date;

import org.cytato.portal.istischeduler.impl.LiferaySiManager;
import org.cytato.portal.istischeduler.model.SiEntry;
import org.cytato.portal.istischeduler.model.SiServerEntry;
import org.postgresql.ds.PGSimpleDataSource;

/**
 * Plays the portal's part (a DataSource for DataAccess), then keeps the SI bookkeeping. Needs
 * PostgreSQL (scripts/postgres.sh start).
 */
public class SiManagerExample {

	/**
	 * Prints a flow on one line. A flow stored with a null date shows the epoch, as
	 * LiferaySiManagerTest checks.
	 */
	private static void print(SiEntry e) {
		System.out.println("  flow " + e.getId() + ": table " + e.getTable() + ", operation " + e.getOperation()
				+ ", flow id " + e.getIdFlow() + ", last update " + e.getLastUpdate());
	}

	public static void main(String[] args) throws Exception {
		PGSimpleDataSource portalDb = new PGSimpleDataSource();
		portalDb.setUrl("jdbc:postgresql://localhost:5432/lportal");
		portalDb.setUser("liferay");
		portalDb.setPassword("liferay");
		// This must come before the manager is built, because the manager gets its connections
		// through this source.
		InfrastructureUtil.setDataSource(portalDb);

		LiferaySiManager manager = new LiferaySiManager();
		System.out.println("added flow 4: " + manager.addSiEntry(new SiEntry(4, "contatti", "R", 0, new Date())));
		System.out.println("updated flow 1: " + manager.updateSiEntry(new SiEntry(1, "anagrafico", "W", 12, new Date())));
		System.out.println("flow 4:");
		print(manager.getSiEntryById(4));
		System.out.println("all flows:");
		manager.listSiEntries().forEach(SiManagerExample::print);
		System.out.println("log entry added: " + manager.addSiLogEntry(new Date(), "OK", "example run"));

		// The endpoint supplies the host, port, database and credentials used both for the printed
		// URL and for the direct connection below.
		SiServerEntry si = manager.getSiEndPoint();
		System.out.println("SI endpoint: " + si.getUser() + "@" + si.getHostName() + ":" + si.getPort() + "/" + si.getDbName());
		LiferaySiManager.log2SIStart("anagrafico,mail");
		// Finishing with the same tables closes the run just started. LiferaySiManagerTest shows
		// that finish changes only the newest open run.
		LiferaySiManager.log2SIFinish("anagrafico,mail");
		try (Connection con = DriverManager.getConnection("jdbc:postgresql://" + si.getHostName() + ":" + si.getPort() + "/"
				+ si.getDbName(), si.getUser(), si.getPassword());
				ResultSet rs = con.createStatement().executeQuery("SELECT * FROM master_log ORDER BY id_flusso DESC LIMIT 1")) {
			rs.next();
			System.out.println("newest master_log run: " + rs.getString("codice_flusso") + " " + rs.getString("tabelle") + " "
					+ rs.getString("operazione") + " from " + rs.getTimestamp("data_inizio_oper") + " to "
					+ rs.getTimestamp("data_fine_oper") + ": " + rs.getString("esito_oper"));
		}
		System.out.println("Tomcat folder: " + LiferaySiManager.getTomcatFolder());
	}
}
