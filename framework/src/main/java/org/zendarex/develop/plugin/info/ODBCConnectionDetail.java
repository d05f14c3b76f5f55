/*
 * createConnection stores the path and mode and opens the connection directly through the
 * inherited connect(url, props). That skips connect()'s tunnel, auto-commit change, version lookup
 * and postConnect, so the versions stay 0. getSheetTabList then reads the table list from the
 * driver's metadata.
 */
package org.zendarex.develop.plugin.info;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Properties;

/**
 * Connection to a spreadsheet or to a folder of delimited text files through ODBC (the Microsoft
 * Excel and Text drivers), used to import files. Check mode 0 opens an Excel workbook (the path
 * is the file), mode 1 a folder of CSV/text files (the path is the folder). It needs a JDBC-ODBC
 * bridge on the class path; without one, createConnection reports the missing driver.
 */
public class ODBCConnectionDetail extends ConnectionDetail {

	private static final int CHECK_MODE_EXCEL = 0;
	private static final int CHECK_MODE_TEXT = 1;

	private String filePath = null;
	private int checkMode = CHECK_MODE_EXCEL;

	public ODBCConnectionDetail() {
	}

	protected String getDriverClassName() {
		return "sun.jdbc.odbc.JdbcOdbcDriver";
	}

	protected String getUrl(String host, String port) {
		// Only mode 1 selects the text driver; every other value, not just 0, opens the Excel
		// driver.
		if (checkMode == CHECK_MODE_TEXT) {
			return "jdbc:odbc:Driver={Microsoft Text Driver (*.txt; *.csv)};DBQ=" + filePath + ";Extensions=asc,csv,tab,txt";
		}
		return "jdbc:odbc:Driver={Microsoft Excel Driver (*.xls, *.xlsx, *.xlsm, *.xlsb)};DBQ=" + filePath + ";ReadOnly=1";
	}

	/**
	 * 0 because the ODBC URLs carry no host or port.
	 */
	protected int getDefaultPort() {
		return 0;
	}

	/**
	 * Opens the file (mode 0) or folder (mode 1) given.
	 */
	public void createConnection(String filePath, int checkMode) throws SQLException {
		this.filePath = filePath;
		this.checkMode = checkMode;
		// An empty Properties object is used, so no user, password or application name reaches the
		// driver.
		connection = connect(getUrl(null, null), new Properties());
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * Sheets (or text files) of the source: the name shown to the user mapped to the table name to
	 * use in SQL. Excel sheets "Sheet1$" are shown as "Sheet1" and queried as [Sheet1$]; text
	 * files "data#csv" are shown as "data.csv" and queried as [data#csv].
	 */
	public LinkedHashMap<String, String> getSheetTabList() throws SQLException {
		LinkedHashMap<String, String> sheets = new LinkedHashMap<String, String>();
		// Nothing opened yet gives an empty map rather than an error.
		if (connection == null) {
			return sheets;
		}
		DatabaseMetaData meta = connection.getMetaData();
		// Every table of any type is listed, in the order the driver returns them.
		ResultSet rs = meta.getTables(null, null, "%", null);
		try {
			while (rs.next()) {
				String table = rs.getString("TABLE_NAME");
				if (table == null) {
					continue;
				}
				String name = table;
				// Quotes the driver puts around names with spaces are removed, e.g. "'My Sheet$'"
				// becomes "My Sheet". The length check keeps a lone "'" as it is.
				if (name.startsWith("'") && name.endsWith("'") && name.length() > 1) {
					name = name.substring(1, name.length() - 1);
				}
				if (checkMode == CHECK_MODE_TEXT) {
					name = name.replace('#', '.');
				} else if (name.endsWith("$")) {
					name = name.substring(0, name.length() - 1);
				}
				// The bracketed value keeps the original name, quotes included. Two tables with
				// the same shown name leave only the later one in the map.
				sheets.put(name, "[" + table + "]");
			}
		} finally {
			rs.close();
		}
		return sheets;
	}
}
