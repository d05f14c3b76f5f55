/*
 * Plain subclass: the URL follows the thin SID form, e.g. "jdbc:tibero:thin:@h:8629:DB", and the
 * base connect flow does the rest.
 */
package org.zendarex.develop.plugin.info;

/**
 * Tibero connection (com.tmax.tibero.jdbc.TbDriver). The driver is not shipped with the program;
 * when it is not on the class path, connect() reports it as an SQLException.
 */
public class ConnectionDetailTIBERO extends ConnectionDetail {

	public ConnectionDetailTIBERO() {
	}

	protected String getDriverClassName() {
		return "com.tmax.tibero.jdbc.TbDriver";
	}

	protected String getUrl(String host, String port) {
		return "jdbc:tibero:thin:@" + host + ":" + port + ":" + (database == null ? "" : database.trim());
	}

	protected int getDefaultPort() {
		return 8629;
	}
}
