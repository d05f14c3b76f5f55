/*
 * Holds PostgreSQL statement templates for setting the schema search path, explaining a statement
 * with or without running it, and reading the local timestamp.
 */
package org.zendarex.angelus.explain.postgres.resources.data;

import org.zendarex.base.interfaces.IExported;

public class ExplainSQLConstantsPOSTGRES implements IExported {
	
	/**
	 * Folowing strings are sql.
	 * 
	 */
  public static final String SET_CURRENT_SCHEMA =   "SET SEARCH_PATH TO '$_SCHEMA_$'";
	public static final String EXPLAIN_PLAN_FOR_SQL = 	"EXPLAIN #_SQL_STMT_#";
	/**
	 * EXPLAIN ANALYZE really executes the statement, so its side effects take place.
	 */
	public static final String ANALYZE_PLAN_FOR_SQL = 	"EXPLAIN ANALYZE #_SQL_STMT_#";
	
	/* Get CurrentTimestamp string */
	public static final String CURRENT_TIMESTAMP =	"SELECT LOCALTIMESTAMP";
	/**
	 * The US pattern adds microseconds, yielding 20 digits.
	 */
	public static final String CURRENT_TIMESTAMP_STRING =	"SELECT TO_CHAR(LOCALTIMESTAMP,'YYYYMMDDHH24MISSUS') AS TIMESTAMP";

}
