package org.zendarex.angelus.explain.tibero.resources.data;

import org.zendarex.base.interfaces.IExported;

/**
 * EXPLAIN PLAN 에 사용되는 <i>SQL</i> 관련한 상수들의 집합
 */
public class ExplainSQLConstantsTIBERO implements IExported {
	/**
	 * EXPLAIN <i>SQL</i> 생성을 위한 <i>CURRENT_SCHEMA</i> 설정 <i>SQL</i>
	 */
	public static final String SET_CURRENT_SCHEMA = "ALTER SESSION SET CURRENT_SCHEMA = $_EXPLAIN_SQLID_$";
	/**
	 * Tibero용 EXPLAIN <i>SQL</i> 생성
	 */
	public static final String EXPLAIN_PLAN_FOR_SQL = "EXPLAIN PLAN SET STATEMENT_ID = '#_STATEMENT_ID_#' #_SET_PLAN_TABLE_# FOR #_SQL_STMT_#";
	/**
	 * Tibero 용 CURRENT_TIMESTAMP 조회 <i>SQL</i>
	 */
	public static final String CURRENT_TIMESTAMP = "SELECT CURRENT_TIMESTAMP FROM DUAL";
	/**
	 * Tibero 용 CURRENT_TIMESTAMP 조회 <i>SQL</i>
	 */
	public static final String CURRENT_TIMESTAMP_STRING = "SELECT TO_CHAR(CURRENT_TIMESTAMP, 'YYYYMMDDHH24MISSFF') AS TIMESTAMP FROM DUAL";
	/**
	 * EXPLAIN PLAN 을 실행하는 Tibero DBMS 에 PLAN_TABLE 의 존재 여부 조회 <i>SQL</i>
	 */
	public static final String EXISTS_PLAN_TABLE = "SELECT OBJECT_NAME AS PLANTB_CNT FROM ALL_OBJECTS WHERE OWNER = '#_OWNER_#' " +
			"AND OBJECT_NAME = 'PLAN_TABLE' AND ROWNUM <= 1"; 
}
