/*
 * Uses the base connection flow with a MySQL URL and sends the program name as a connection
 * attribute.
 */
package org.zendarex.develop.plugin.info;

/**
 * MySQL connection (MySQL Connector/J, com.mysql.cj.jdbc.Driver).
 */
public class ConnectionDetailMYSQL extends ConnectionDetail {

	public ConnectionDetailMYSQL() {
	}

	protected String getDriverClassName() {
		return "com.mysql.cj.jdbc.Driver";
	}

	protected String getUrl(String host, String port) {
		return "jdbc:mysql://" + host + ":" + port + "/" + (database == null ? "" : database.trim());
	}

	protected int getDefaultPort() {
		return 3306;
	}

	protected String getApplNameProperty() {
		return "connectionAttributes";
	}

	protected String getApplNameValue() {
		// The value takes the attribute form name:value, e.g. applName "tool" gives
		// "program_name:tool".
		return "program_name:" + applName;
	}
}
