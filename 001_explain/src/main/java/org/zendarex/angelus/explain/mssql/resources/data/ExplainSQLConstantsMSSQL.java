/*
 * SQL Server statements kept as constants, which switch SHOWPLAN_ALL on and off and read the
 * server's current time.
 */
package org.zendarex.angelus.explain.mssql.resources.data;

import org.zendarex.base.interfaces.IExported;

public class ExplainSQLConstantsMSSQL implements IExported {

	public static final String EXPLAIN_PLAN_ON = "SET SHOWPLAN_ALL ON";
	public static final String EXPLAIN_PLAN_OFF = "SET SHOWPLAN_ALL OFF";
	public static final String CURRENT_TIMESTAMP = "SELECT CURRENT_TIMESTAMP";
	/**
	 * Style 126 gives yyyy-mm-ddThh:mi:ss.mmm, and stripping the dashes, colons, dot and T leaves
	 * only digits, as in yyyymmddhhmissmmm.
	 */
	public static final String CURRENT_TIMESTAMP_STRING = "SELECT REPLACE(REPLACE(REPLACE(REPLACE(CONVERT(VARCHAR,GETDATE(),126),'-',''),':',''),'.',''),'T','') AS TIMESTAMP";
	public ExplainSQLConstantsMSSQL() {
		super();
	}
}
