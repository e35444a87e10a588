/*
 * Holds the SI database's connection settings, all fixed by the constructor. name has no getter,
 * so only the database name, host, port, user and password can be read. The port is kept as text,
 * ready to be joined into a JDBC URL.
 */
package org.cytato.portal.istischeduler.model;

/**
 * Where the SI database is and how to log in to it.
 */
public class SiServerEntry {

	private final String dbName;
	private final String name;
	private final String hostName;
	private final String port;
	private final String user;
	private final String password;

	public SiServerEntry(String dbName, String name, String hostName, String port, String user, String password) {
		this.dbName = dbName;
		this.name = name;
		this.hostName = hostName;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	public String getDbName() {
		return dbName;
	}

	public String getHostName() {
		return hostName;
	}

	public String getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
