package org.zendarex.develop.plugin.info;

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
}
