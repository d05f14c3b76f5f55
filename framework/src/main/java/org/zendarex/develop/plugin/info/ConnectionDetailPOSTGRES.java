/*
 * Uses the base connection flow with a PostgreSQL URL and the ApplicationName property, and adds a
 * transaction-recovery default to the driver properties.
 */
package org.zendarex.develop.plugin.info;

import java.util.Properties;

/**
 * PostgreSQL connection (driver org.postgresql.Driver).
 */
public class ConnectionDetailPOSTGRES extends ConnectionDetail {

	public ConnectionDetailPOSTGRES() {
	}

	protected String getDriverClassName() {
		return "org.postgresql.Driver";
	}

	protected String getUrl(String host, String port) {
		return "jdbc:postgresql://" + host + ":" + port + "/" + (database == null ? "" : database.trim());
	}

	protected int getDefaultPort() {
		return 5432;
	}

	protected String getApplNameProperty() {
		return "ApplicationName";
	}

	/**
	 * A failed statement undoes only itself, as on the other databases: without it PostgreSQL
	 * refuses every further statement of the open transaction, and the actions that share the
	 * catalog connection (optional product tables looked up beside the catalog queries) fail in turn.
	 */
	protected Properties getDriverProperties() {
		Properties driverProps = super.getDriverProperties();
		// A user-given autosave setting, such as "never", is kept as it is.
		if (!driverProps.containsKey("autosave")) {
			driverProps.setProperty("autosave", "always");
		}
		return driverProps;
	}
}
