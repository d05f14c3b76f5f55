/*
 * Only the driver class and URL scheme change. The 3306 default port and the connectionAttributes
 * application name are inherited from the MySQL detail.
 */
package org.zendarex.develop.plugin.info;

/**
 * MariaDB connection (MariaDB Connector/J, org.mariadb.jdbc.Driver).
 */
public class ConnectionDetailMARIADB extends ConnectionDetailMYSQL {

	public ConnectionDetailMARIADB() {
	}

	protected String getDriverClassName() {
		return "org.mariadb.jdbc.Driver";
	}

	protected String getUrl(String host, String port) {
		return "jdbc:mariadb://" + host + ":" + port + "/" + (database == null ? "" : database.trim());
	}
}
