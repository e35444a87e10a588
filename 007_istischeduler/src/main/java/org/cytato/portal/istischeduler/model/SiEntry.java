package org.cytato.portal.istischeduler.model;

import java.util.Date;

/**
 * A row of the Flows table: which table a flow reads or writes, and when it last ran.
 */
public class SiEntry {

	private final long id;
	private final String table;
	private final String operation;
	private final long idFlow;
	private final Date lastUpdate;

	public SiEntry(long id, String table, String operation, long idFlow, Date lastUpdate) {
		this.id = id;
		this.table = table;
		this.operation = operation;
		this.idFlow = idFlow;
		this.lastUpdate = lastUpdate;
	}

	public long getId() {
		return id;
	}

	public String getTable() {
		return table;
	}

	public String getOperation() {
		return operation;
	}

	public long getIdFlow() {
		return idFlow;
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}
}
