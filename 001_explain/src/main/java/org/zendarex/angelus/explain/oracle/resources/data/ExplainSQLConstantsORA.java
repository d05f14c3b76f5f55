/*
 * Oracle SQL text for explaining statements, reading the current timestamp and checking for a plan
 * table, kept as constants with placeholder tokens wrapped in #_ _# or $_ _$.
 */
package org.zendarex.angelus.explain.oracle.resources.data;

import org.zendarex.base.interfaces.IExported;

public class ExplainSQLConstantsORA 
implements IExported
{
	public static final String SET_CURRENT_SCHEMA       = "ALTER SESSION SET CURRENT_SCHEMA = $_EXPLAIN_SQLID_$";
	public static final String EXPLAIN_PLAN_FOR_SQL     = "EXPLAIN PLAN SET STATEMENT_ID = '#_STATEMENT_ID_#' #_SET_PLAN_TABLE_# FOR #_SQL_STMT_#";
	
	public static final String CURRENT_TIMESTAMP        = "SELECT CURRENT_TIMESTAMP FROM DUAL";
	/**
	 * The format yields one digit string running from year to fractional seconds.
	 */
	public static final String CURRENT_TIMESTAMP_STRING = "SELECT TO_CHAR(CURRENT_TIMESTAMP, 'YYYYMMDDHH24MISSFF') AS TIMESTAMP FROM DUAL";
	
	public static final String SET_STATISTICS_LEVEL_ALL = "ALTER SESSION SET STATISTICS_LEVEL = ALL";
	/**
	 * ROWNUM <= 1 returns at most one row, so any row means the owner has a PLAN_TABLE.
	 */
	public static final String EXISTS_PLAN_TABLE        = "SELECT OBJECT_NAME AS PLANTB_CNT FROM ALL_OBJECTS WHERE OWNER = '#_OWNER_#' AND OBJECT_NAME = 'PLAN_TABLE' AND ROWNUM <= 1";
}
