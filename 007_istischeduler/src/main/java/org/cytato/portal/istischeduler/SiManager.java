package org.cytato.portal.istischeduler;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.cytato.portal.istischeduler.model.SiEntry;
import org.cytato.portal.istischeduler.model.SiServerEntry;

/**
 * Access to the Flows bookkeeping table, the Logs run table and the SI database endpoint. Database
 * failures surface as SQLException, not as a false return.
 */
public interface SiManager {


	/**
	 * Adds to the Si_DB an entry in the table Flows
	 * @param entry
	 * @throws SQLException
	 */

	public boolean addSiEntry (SiEntry entry) throws SQLException;
	
	
	/**
	 * Updates the entry corresponding to id in the table Flows
	 * @param entry
	 * @throws SQLException
	 */
	
	public boolean updateSiEntry (SiEntry entry) throws SQLException;
	
	
	/**
	 * Retrieve information about a SiEntry by id
	 * @param id
	 * @return
	 * @throws SQLException
	 */
	
	public SiEntry getSiEntryById (long id) throws SQLException;
	
	
	
	/**
	 * List all entries from flow table
	 * @return
	 * @throws SQLException
	 */
	
	public List<SiEntry> listSiEntries () throws SQLException;
	
	
	/**
	 * Adds an entry in the table Logs
	 * @param logDate
	 * @param logResult
	 * @param logInfo
	 * @return
	 * @throws SQLException
	 */
	
	public boolean addSiLogEntry (Date logDate, String logResult, String logInfo) throws SQLException;
	
	
	
	/**
	 * Return the SI Endpoint with host, db, user and pwd. Strings can be empty but not null
	 * @return
	 */
	
	public SiServerEntry getSiEndPoint ();
	
	
	
}
