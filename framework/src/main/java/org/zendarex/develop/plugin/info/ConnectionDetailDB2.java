/*
 * Extends the base flow with a second attempt and a server check. openConnection tries the primary
 * URL first and, on failure, retries once on the alternate server named in the driver properties.
 * postConnect classifies the server as z/OS from the product version connect() recorded. The
 * SQLID, degree and optimizer-level fields are only stored.
 */
package org.zendarex.develop.plugin.info;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * DB2 connection (IBM JCC, com.ibm.db2.jcc.DB2Driver): a type 4 connection to host, port and
 * database, or, when only a catalogued alias was given, a type 2 connection to that alias (which
 * needs the DB2 client installed). When the primary server refuses and the dialog named an
 * alternate server (client reroute), the alternate is tried and the detail marked as failed over.
 * The DB2 special registers the tool sets (SQLID, degree, optimisation level) are recorded here.
 */
public class ConnectionDetailDB2 extends ConnectionDetail {

	/**
	 * Set only when the retry on the alternate server succeeded; it never goes back to false on
	 * this object.
	 */
	private boolean isFaileover = false;
	private boolean isConnectedToZOS = false;

	private String sqlId = null;
	private String degree = null;
	private int optimizerLevel = -1;

	public ConnectionDetailDB2() {
	}

	protected String getDriverClassName() {
		return "com.ibm.db2.jcc.DB2Driver";
	}

	protected String getUrl(String host, String port) {
		if (dbAlias != null && dbAlias.length() > 0 && (ipAddress == null || ipAddress.length() == 0)) {
			return "jdbc:db2:" + dbAlias.trim();
		}
		return "jdbc:db2://" + host + ":" + port + "/" + (database == null ? "" : database.trim());
	}

	protected int getDefaultPort() {
		return 50000;
	}

	protected String getApplNameProperty() {
		return "clientProgramName";
	}

	@Override
	protected Connection openConnection(String host, String port, Properties driverProperties) throws SQLException {
		try {
			return super.openConnection(host, port, driverProperties);
		} catch (SQLException e) {
			// These keys come from the dialog's properties, so the driver also receives them.
			String altServer = driverProperties.getProperty("clientRerouteAlternateServerName");
			String altPort = driverProperties.getProperty("clientRerouteAlternatePortNumber");
			// With SSH the tunnel forwards only the primary host, so no retry happens; the
			// original error is rethrown.
			if (isSSH() || altServer == null || altServer.trim().length() == 0) {
				throw e;
			}
			if (altPort == null || altPort.trim().length() == 0) {
				altPort = port;
			}
			// If the alias form applies, getUrl returns the alias URL whatever altServer says. An
			// error here replaces the primary server's error.
			Connection conn = connect(getUrl(altServer.trim(), altPort.trim()), driverProperties);
			isFaileover = true;
			return conn;
		}
	}

	/** DB2 for z/OS reports product versions beginning with DSN. */
	@Override
	protected void postConnect(Connection conn) throws SQLException {
		String version = getProductVersion();
		isConnectedToZOS = version != null && version.toUpperCase().startsWith("DSN");
	}

	/** True when the connection went to the alternate server. */
	public boolean isFaileover() {
		return isFaileover;
	}

	public boolean isConnectedToZOS() {
		return isConnectedToZOS;
	}

	public String getSqlId() {
		return sqlId;
	}

	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public void setOptimizerLevel(int optimizerLevel) {
		this.optimizerLevel = optimizerLevel;
	}
}
