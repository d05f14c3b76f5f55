/*
 * Defines string constants for Oracle explain queries: a classpath path to an iBATIS SQL map
 * configuration and the ids of the statements it holds. Every statement id shares the
 * ORA.explain.sql prefix.
 */
package org.zendarex.angelus.explain.oracle.resources;

import org.zendarex.base.interfaces.IExported;

/**
 * 데이터 SQL 관련 상수 정의 파일
 *
 */
public class ExplainConstantsORA implements IExported {
	/** iBATIS File Path 정보 */
	public static final String FILE_IBATIS_EXPLAIN_ORACLE					= "org/zendarex/angelus/explain/oracle/resources/data/ibatis/config/sqlMapConfigORA.xml"; //$NON-NLS-1$

	/**
	 * These values are matched literally against the statement ids in the SQL maps, so renaming
	 * one here without renaming the mapped statement breaks the lookup.
	 */
	public static final String SQLID_ORACLE_EXPLAIN_GET_EXPLAIN_DATA							= "ORA.explain.sql.GetExplainData"; //$NON-NLS-1$
	public static final String SQLID_ORACLE_EXPLAIN_GET_EXPLAIN_OBJECT_DATA					= "ORA.explain.sql.GetExplainObjectData"; //$NON-NLS-1$
	public static final String SQLID_ORACLE_EXPLAIN_GET_EXPLAIN_INDEX_DATA					= "ORA.explain.sql.GetExplainIndexData"; //$NON-NLS-1$
	public static final String SQLID_ORACLE_EXPLAIN_GET_EXPLAIN_COLUMN_OF_OBJECT_DATA		= "ORA.explain.sql.GetExplainColumnOfObjectData"; //$NON-NLS-1$
	public static final String SQLID_ORACLE_EXPLAIN_GET_EXPLAIN_COLUMN_OF_INDEX_DATA		= "ORA.explain.sql.GetExplainColumnOfIndexData"; //$NON-NLS-1$
	/**
	 * The distinct-column query has two separate ids, one for non-partitioned and one for
	 * partitioned cases, so a caller must pick the matching one.
	 */
	public static final String SQLID_ORACLE_EXPLAIN_GET_EXPLAIN_DIST_COLUMN_NONEPARTITION	= "ORA.explain.sql.GetExplainDistColumnOfNonePartition"; //$NON-NLS-1$
	public static final String SQLID_ORACLE_EXPLAIN_GET_EXPLAIN_DIST_COLUMN_PARTITION		= "ORA.explain.sql.GetExplainDistColumnOfPartition"; //$NON-NLS-1$

	public static final String SQLID_ORACLE_XPLAN_DISPLAY = "ORA.explain.sql.GetXplanDisplay";		 //$NON-NLS-1$
	public static final String SQLID_ORACLE_XPLAN_DISPLAY_CURSOR = "ORA.explain.sql.GetXplanDisplayCursor"; //$NON-NLS-1$
	public static final String SQLID_ORACLE_GET_VIEWSOURCE_QBLOCKFIND = "ORA.explain.sql.GetViewSourceForQblockFind"; 

	
}
