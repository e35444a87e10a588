/*
 * Keeps two auxiliary tables in the portal database, reached through Liferay's DataAccess: one
 * with flow entries and one with log entries. The constructor opens a connection, checks
 * PostgreSQL's pg_tables catalog for the flows table, and creates and seeds both tables when it is
 * absent. Each public instance method first reopens the shared connection if it is null or closed,
 * then runs a parameterized statement. The static log2SI methods write to master_log in a separate
 * PostgreSQL database through DriverManager. log2SIStart opens a row with operation L, and
 * log2SIFinish later closes the newest open row, so the two are meant to be called in that order.
 */
package org.cytato.portal.istischeduler.impl;

import com.liferay.portal.kernel.dao.jdbc.DataAccess;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.cytato.portal.istischeduler.SiManager;
import org.cytato.portal.istischeduler.model.SiEntry;
import org.cytato.portal.istischeduler.model.SiServerEntry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiferaySiManager implements SiManager {


	
	
	/**
	 * Logger shared by the instance methods and the static master_log helpers.
	 */
	private static final Logger _log = LoggerFactory.getLogger(LiferaySiManager.class);
	
	/**
	 * Value written to master_log's codice_flusso. log2SIFinish filters on the same value to find
	 * the row opened by log2SIStart.
	 */
	private static final String IDSOCIALISTI = "socialisti";
	
	private static final String ISTI_SI_FLOWS_TABLE = "_isti_flows";
	private static final String ISTI_SI_LOGS_TABLE = "_isti_logs";
	
	/**
	 * Connection shared by all instance methods. It can be closed by initializeTables or left null
	 * by a failed constructor, which is why every method checks it before use.
	 */
	private Connection con = null;
	private Statement st = null;
	private ResultSet rs = null;

	
	/**
	 * Failures are only printed, so the object is still built. A null or closed connection is
	 * replaced on the next method call.
	 */
	public LiferaySiManager ()
	{
		try
		{
			con = getDBConnection();

			// Only the flows table is checked. If it exists, the logs table is assumed to exist as
			// well.
			if (!tableExists(con))
				initializeTables();

		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	
	public boolean addSiEntry(SiEntry entry) throws SQLException {

		
		// Reconnects lazily. This matters right after construction, because the table setup path
		// closes the connection.
		if (con == null || con.isClosed())
		{
			//Connecting to DB
			con = getDBConnection();
		}
		
		//Adding Entry in Table Flows
		
		_log.trace("Adding Si Entry in Table Flows");
		
		String insert = "INSERT into " + ISTI_SI_FLOWS_TABLE + "(id , tab, operation, flowid, lastupdate) values" + 
	               "(?, ?, ?, ?, ?)";
		
		try (PreparedStatement statement = con.prepareStatement(insert)) {
			statement.setLong(1, entry.getId());
			statement.setString(2, entry.getTable());
			statement.setString(3, entry.getOperation());
			statement.setLong(4, entry.getIdFlow());
			
			
			// A null lastUpdate is stored as epoch millisecond 0, which is 1970-01-01T00:00:00Z,
			// rather than as SQL NULL.
			long timeInMillis = entry.getLastUpdate() != null ? entry.getLastUpdate().getTime() : 0;
			statement.setTimestamp(5, new Timestamp(timeInMillis));
			
			
			statement.executeUpdate();
		}
		
		
		// Returns true whenever no exception was thrown. Failures surface only as SQLException.
		return true;
	}

	
	public boolean updateSiEntry(SiEntry entry) throws SQLException {
		
		
		if (con == null || con.isClosed())
		{
			//Connecting to DB
			con = getDBConnection();
		}
		
		//Updating the Entry
		
		_log.trace("Updating Si Entry in Table Flows where id = " + entry.getId());
		
		// The id placeholder comes last in the SQL, so it is bound at index 5 while the other
		// columns take indexes 1 to 4.
		String update = "UPDATE " + ISTI_SI_FLOWS_TABLE + " SET tab = ?, operation = ?, flowid = ?, lastupdate = ? WHERE id = ?";
		
		try (PreparedStatement statement = con.prepareStatement(update)) {
			
			statement.setLong(5, entry.getId());
			
			statement.setString(1, entry.getTable());
			statement.setString(2, entry.getOperation());
			statement.setLong(3, entry.getIdFlow());
			
			long timeInMillis = entry.getLastUpdate() != null ? entry.getLastUpdate().getTime() : 0;
			statement.setTimestamp(4, new Timestamp(timeInMillis));
			
			
			// If no row has this id, nothing changes and the method still returns true.
			statement.executeUpdate();
		}
		
		
		return true;
	}


	public SiEntry getSiEntryById(long id) throws SQLException {

		if (con == null || con.isClosed())
		{
			//Connecting to DB
			con = getDBConnection();
		}
		
		
		String select = "SELECT * FROM " + ISTI_SI_FLOWS_TABLE + " where id = ?";
		// Closing the statement closes its result set too.
		try (PreparedStatement statement = con.prepareStatement(select)) {
			statement.setLong(1, id);
			ResultSet rs = statement.executeQuery();
			
			if (rs.next())
			{
				// A NULL lastupdate is read back as Date(0). The seeded rows have NULL timestamps,
				// so they come back with the epoch date.
				long timeInMillis = rs.getTimestamp("lastupdate") != null ? rs.getTimestamp("lastupdate").getTime() : 0;
				
				// The id passed in is reused instead of being read from the row. Only the first
				// matching row is returned.
				return new SiEntry(id, rs.getString("tab"), rs.getString("operation"), rs.getLong("flowid"), new Date(timeInMillis));
			}
			else return null;
		}
	}


	public List<SiEntry> listSiEntries() throws SQLException {
		
		if (con == null || con.isClosed())
		{
			//Connecting to DB
			con = getDBConnection();
		}
		
		String select = "SELECT * FROM " + ISTI_SI_FLOWS_TABLE ;
		try (PreparedStatement statement = con.prepareStatement(select)) {
			ResultSet rs = statement.executeQuery();
			
			// An empty table yields an empty list, never null.
			List<SiEntry> toReturn = new ArrayList<SiEntry>();
			
			while (rs.next())
			{
				long timeInMillis = rs.getTimestamp("lastupdate") != null ? rs.getTimestamp("lastupdate").getTime() : 0;
				
				toReturn.add(new SiEntry(rs.getLong("id"), rs.getString("tab"), rs.getString("operation"), rs.getLong("flowid"), new Date(timeInMillis)));
			}
			
			return toReturn;
		}
	}


	
	public boolean addSiLogEntry(Date logDate, String logResult, String logInfo) throws SQLException {
		
		
		if (con == null || con.isClosed())
		{
			//Connecting to DB
			con = getDBConnection();
		}
		
		//Adding Entry in Table Logs
		
		_log.trace("Adding Si Entry in Table Logs");
		
		String insert = "INSERT into " + ISTI_SI_LOGS_TABLE + "(timestamp, result, info) values" + 
	               "(?, ?, ?)";
		
		try (PreparedStatement statement = con.prepareStatement(insert)) {
			
			// As with flow entries, a null logDate becomes the epoch timestamp, not NULL.
			long timeInMillis = logDate != null ? logDate.getTime() : 0;
			statement.setTimestamp(1, new Timestamp(timeInMillis));
			statement.setString(2, logResult);
			statement.setString(3, logInfo);
			
			
			statement.executeUpdate();
		}
		
		return true;
	}
	
	
	
	
	
	
	
	
	
	/**
	 * Delegates to the portal's DataAccess. The caller owns the returned connection and keeps it
	 * in the con field.
	 */
	private Connection getDBConnection() throws SQLException {

		_log.info("Trying to get Connection From API");
		
		Connection toReturn = DataAccess.getConnection();
		
		_log.info("CONNECTED TO LR DB!");
		
		return toReturn;
	}
	
	private boolean tableExists (Connection conn) throws SQLException
	{
		_log.debug("Looking for Auxiliary Tables ... ");
		
		try (Statement s = con.createStatement()) {
			// Queries PostgreSQL's system catalog, so this check only works on a PostgreSQL portal
			// database. Any returned row counts as found.
			ResultSet rs = s.executeQuery("SELECT * FROM  pg_tables where schemaname='public' and  tablename = '" + ISTI_SI_FLOWS_TABLE + "' ");

			boolean toReturn = rs.next();
			
			if (toReturn)
			_log.info("Auxiliary Tables Found! Returning ... ");
			
			return toReturn;
		}
	}
	
	private boolean initializeTables ()
	{
		boolean resultFlow = false;
		boolean resultLog = false;
		
		try
		{
			// Both CREATE statements and the seed inserts run on this one statement and the
			// prepared statement below. An SQLException at any step skips every later step.
			Statement s = con.createStatement();
			
			//Create Table Flow with Data types
			_log.info("Flow Entries Table to initiliaze");
			// For DDL, JDBC execute returns false because no result set is produced. The method's
			// result does not depend on these flags.
			resultFlow = s.execute(
				"CREATE TABLE " + ISTI_SI_FLOWS_TABLE + " (id INT NOT NULL DEFAULT '0'," +
					" tab varchar(128)  DEFAULT NULL," +
					" operation varchar(128)  NOT NULL," +
					" flowid varchar(128)  DEFAULT NULL," +
					" lastupdate TIMESTAMP DEFAULT NULL)");
			
			_log.info("Flow Entries Table created OK!"  );
			//End Create
			
			
			//Create Table Logs with Data types
			_log.info("Log Entries Table to initiliaze");
			resultLog = s.execute(
				"CREATE TABLE " + ISTI_SI_LOGS_TABLE + " (id BIGSERIAL PRIMARY KEY," +
					" timestamp TIMESTAMP DEFAULT NULL," +
					" result varchar(256)  NOT NULL," +
					" info varchar(256)  DEFAULT NULL) "
					);
			
			_log.info("Log Entries Table created OK!"  );
			//End Create
			
			//Populate Flows Table
			
			_log.info("Populating Table Flows");
			
			String insert = "INSERT into " + ISTI_SI_FLOWS_TABLE + "(id , tab, operation, flowid, lastupdate) values" + 
		               "(?, ?, ?, ?, ?)";
			
			PreparedStatement statement = con.prepareStatement(insert);
			
			// Seeds three flow rows with ids 1 to 3 (anagrafico, mail, posizioni). Each has
			// operation R, flowid 0 and a NULL lastupdate.
			statement.setInt(1, 1);
			statement.setString(2, "anagrafico");
			statement.setString(3, "R");
			statement.setLong(4, 0);
			statement.setTimestamp(5, null);
			
			statement.executeUpdate();
			
			statement.setInt(1, 2);
			statement.setString(2, "mail");
			statement.setString(3, "R");
			statement.setLong(4, 0);
			statement.setTimestamp(5, null);
			
			statement.executeUpdate();
			
			statement.setInt(1, 3);
			statement.setString(2, "posizioni");
			statement.setString(3, "R");
			statement.setLong(4, 0);
			statement.setTimestamp(5, null);
			
			statement.executeUpdate();
			
			_log.info("Table Flows Populated, returning ...");
			
			
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally 
		{
			try {
				if (rs != null) 
				{
					rs.close();
				}
				if (st != null) 
				{
					st.close();
				}
				// This closes the shared connection. The next public method call therefore opens a
				// new one through its null/closed check.
				if (con != null) {
					con.close();
				}
			
			} catch(SQLException ex) {
				
				ex.printStackTrace();
			}
		}
		
		// Returns true even when creation failed, because the exception is caught above.
		return true;
	}
	
	
	//SI Classes
	
	public static void log2SIStart(String tables) throws SQLException {

		String dbUrl = "jdbc:postgresql://"+ getSiTestEndPoint().getHostName()+ ":"+getSiTestEndPoint().getPort()+"/"+getSiTestEndPoint().getDbName();
		String dbUser = getSiTestEndPoint().getUser();
		String dbPassword = getSiTestEndPoint().getPassword();


		Connection connectionSI = null;
		try {
			connectionSI = DriverManager.getConnection(dbUrl,
					dbUser, dbPassword);
			// Inserts a new master_log row whose start time comes from the database clock and
			// whose end time stays unset. log2SIFinish looks for exactly that open state.
			PreparedStatement stm = connectionSI.prepareStatement("INSERT INTO master_log (codice_flusso, tabelle, operazione, data_inizio_oper) VALUES ('"+IDSOCIALISTI+"',?,'L',current_timestamp)");
			stm.setString(1, String.valueOf(tables));
			stm.execute();

		}

		catch (SQLException e) {

			// SQL errors are logged and swallowed, so callers do not see a failed write.
			_log.error("Error during master_log write"+ e.getMessage());

		}finally{


			try {
				if (connectionSI != null)
					connectionSI.close();
			} catch (SQLException e) {

				_log.error("Error during master_log db closure"+ e.getMessage());
			}

		}

	}

	public static void log2SIFinish(String tables) throws SQLException {

		String dbUrl = "jdbc:postgresql://"+ getSiTestEndPoint().getHostName()+ ":"+getSiTestEndPoint().getPort()+"/"+getSiTestEndPoint().getDbName();

		String dbUser = getSiTestEndPoint().getUser();
		String dbPassword = getSiTestEndPoint().getPassword();


		Connection connectionSI = null;
		try {
			long id_flusso = 0;

			connectionSI = DriverManager.getConnection(dbUrl,
					dbUser, dbPassword);
			Statement stm = connectionSI.createStatement();
			// Picks the open L row with the highest id_flusso. For example, with rows 7 and 9 both
			// unfinished, only row 9 is closed.
			ResultSet rs = stm.executeQuery("SELECT  id_flusso FROM master_log WHERE codice_flusso='" + IDSOCIALISTI + "' AND operazione='L' AND data_fine_oper IS NULL ORDER BY id_flusso DESC");
			if (rs.next()){
				id_flusso = rs.getLong("id_flusso");
				// Sets the end time, overwrites tabelle with the value passed here and marks the
				// outcome OK.
				PreparedStatement update = connectionSI.prepareStatement("UPDATE master_log SET data_fine_oper=current_timestamp, tabelle=?, esito_oper='OK' WHERE codice_flusso='" + IDSOCIALISTI + "' AND id_flusso=? ");
				update.setString(1, String.valueOf(tables));
				update.setLong(2, id_flusso);
				update.executeUpdate();
			}else{
				// Reached when log2SIStart was not called or its insert failed, so there is no
				// open row to finish.
				_log.error("Could not get idflusso");
			}

		}

		catch (SQLException e) {

			_log.error("Error during master_log update"+ e.getMessage());

		}finally{


			try {
				if (connectionSI != null)
					connectionSI.close();
			} catch (SQLException e) {

				_log.error("Error during master_log db closure"+ e.getMessage());
			}

		}

	}


	public static String getTomcatFolder() {


		if (System.getenv("CATALINA_HOME")!= null){

			// Ensures the path ends with a slash, e.g. /opt/tomcat becomes /opt/tomcat/.
			return System.getenv("CATALINA_HOME").endsWith("/")? System.getenv("CATALINA_HOME") : System.getenv("CATALINA_HOME")+"/";
		}

		else
		{
			// Returns this message as the folder value instead of null, so callers must compare
			// against it.
			_log.error("CATALINA_HOME not Found");return "CATALINA_HOME not Found";
		}
	}


	public SiServerEntry getSiEndPoint() {


		// The host can be overridden by the si.db.host system property. The other fields are fixed
		// values.
		return new SiServerEntry("sistemainformativo", "SI DB Endpoint", System.getProperty("si.db.host", "si-db.example"), "5432", "DB_USER_PLACEHOLDER", "DB_PASSWORD_PLACEHOLDER");


	}
	
	/**
	 * Built the same way as getSiEndPoint but static, so the static log2SI methods can use it
	 * without an instance.
	 */
	public static SiServerEntry getSiTestEndPoint ()
	{
		return new SiServerEntry("sistemainformativo", "SI DB Endpoint", System.getProperty("si.db.host", "si-db.example"), "5432", "DB_USER_PLACEHOLDER", "DB_PASSWORD_PLACEHOLDER");
	}
}
