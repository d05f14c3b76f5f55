/*
 * MySQL statement templates for switching schema, running EXPLAIN in tabular or JSON form, and
 * reading the server clock to microseconds.
 */
package org.zendarex.angelus.explain.mysql.resources.data;

import org.zendarex.base.interfaces.IExported;

/**
 * 설  명 : Explain SQL Constants
 *
 */
public class ExplainSQLConstantsMYSQL implements IExported {

	public final static String SET_CURRENT_SCHEMA = "USE $_SCHEMA_$";
	public final static String EXPLAIN_PLAN_FOR_SQL	= "EXPLAIN #_SQL_STMT_#";
	public final static String EXPLAIN_PLAN_JSON_FOR_SQL = "EXPLAIN FORMAT=JSON #_SQL_STMT_#";
	public final static String CURRENT_TIMESTAMP = "SELECT CURRENT_TIMESTAMP(6) FROM DUAL";
	/**
	 * The format yields 4+2+2+2+2+2+6 = 20 digits with no separators, because %f adds six
	 * microsecond digits.
	 */
	public final static String CURRENT_TIMESTAMP_STRING = "SELECT DATE_FORMAT(CURRENT_TIMESTAMP(6),'%Y%m%d%H%i%s%f') AS TIMESTAMP";
}
