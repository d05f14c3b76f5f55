/*
 * The driver properties pass through the base filtering and then get an encrypt default; the URL
 * carries the database as a property rather than a path.
 */
package org.zendarex.develop.plugin.info;

import java.util.Properties;

/**
 * Microsoft SQL Server connection (com.microsoft.sqlserver.jdbc.SQLServerDriver). The dialog has
 * no encryption setting for this kind, so the connection is not encrypted unless "encrypt" is given.
 */
public class ConnectionDetailMSSQL extends ConnectionDetail {

	public ConnectionDetailMSSQL() {
	}

	protected String getDriverClassName() {
		return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	}

	protected String getUrl(String host, String port) {
		StringBuilder url = new StringBuilder("jdbc:sqlserver://").append(host).append(":").append(port);
		if (database != null && database.trim().length() > 0) {
			url.append(";databaseName=").append(database.trim());
		}
		return url.toString();
	}

	protected int getDefaultPort() {
		return 1433;
	}

	protected String getApplNameProperty() {
		return "applicationName";
	}

	@Override
	protected Properties getDriverProperties() {
		Properties props = super.getDriverProperties();
		// A user-given encrypt value, of any text, is kept.
		if (!props.containsKey("encrypt")) {
			props.setProperty("encrypt", "false");
		}
		return props;
	}
}
