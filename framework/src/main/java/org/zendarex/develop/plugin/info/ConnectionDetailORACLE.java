/*
 * openConnection tries the SID URL through the base flow. Only on the unknown-SID error does it
 * build the service-name URL and connect once more.
 */
package org.zendarex.develop.plugin.info;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Oracle connection (thin driver, oracle.jdbc.OracleDriver). The database given in the dialog is
 * tried as a SID first and, when the listener does not know that SID, as a service name.
 */
public class ConnectionDetailORACLE extends ConnectionDetail {

	/** ORA-12505: listener does not currently know of SID. */
	private static final int ORA_UNKNOWN_SID = 12505;

	public ConnectionDetailORACLE() {
	}

	protected String getDriverClassName() {
		return "oracle.jdbc.OracleDriver";
	}

	protected String getUrl(String host, String port) {
		// SID form, e.g. "jdbc:oracle:thin:@h:1521:ORCL".
		return "jdbc:oracle:thin:@" + host + ":" + port + ":" + (database == null ? "" : database.trim());
	}

	protected String getServiceUrl(String host, String port) {
		// Service-name form, e.g. "jdbc:oracle:thin:@//h:1521/ORCL".
		return "jdbc:oracle:thin:@//" + host + ":" + port + "/" + (database == null ? "" : database.trim());
	}

	protected int getDefaultPort() {
		return 1521;
	}

	@Override
	protected Connection openConnection(String host, String port, Properties driverProperties) throws SQLException {
		try {
			return super.openConnection(host, port, driverProperties);
		} catch (SQLException e) {
			// Either the vendor error code or "ORA-12505" in the message starts the retry; any
			// other error is rethrown unchanged.
			if (e.getErrorCode() != ORA_UNKNOWN_SID && (e.getMessage() == null || e.getMessage().indexOf("ORA-12505") < 0)) {
				throw e;
			}
			// The same host, port and properties are used; an error here replaces the first one.
			return connect(getServiceUrl(host, port), driverProperties);
		}
	}
}
