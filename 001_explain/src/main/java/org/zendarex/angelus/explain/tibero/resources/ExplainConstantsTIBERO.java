/*
 * Holds the Tibero explain feature's iBATIS SQL map configuration location and the statement IDs
 * for its explain queries, all as public static final Strings.
 */
package org.zendarex.angelus.explain.tibero.resources;

import org.zendarex.base.interfaces.IExported;

public class ExplainConstantsTIBERO implements IExported
{
	/**
	 * The path sits under this class's own package directory, in data/ibatis/config.
	 */
	public static final String FILE_IBATIS_EXPLAIN_TIBERO				= "org/zendarex/angelus/explain/tibero/resources/data/ibatis/config/sqlMapConfigTIBERO.xml";
	
	/*********************************************************************************
	**								   SQL IDs (IBATIS)								**
	**********************************************************************************/
	public static final String SQLID_TIBERO_EXPLAIN_GET_EXPLAIN_DATA				= "TIBERO.explain.sql.GetExplainData";
	/**
	 * Every ID here shares the TIBERO.explain.sql prefix, so renaming that namespace means
	 * changing each constant.
	 */
	public static final String SQLID_TIBERO_EXPLAIN_GET_EXPLAIN_OBJECT_DATA		= "TIBERO.explain.sql.GetExplainObjectData";
	public static final String SQLID_TIBERO_EXPLAIN_GET_EXPLAIN_INDEX_DATA		= "TIBERO.explain.sql.GetExplainIndexData";
	public static final String SQLID_TIBERO_EXPLAIN_GET_EXPLAIN_COLUMN_OF_OBJECT_DATA		= "TIBERO.explain.sql.GetExplainColumnOfObjectData";
	public static final String SQLID_TIBERO_EXPLAIN_GET_EXPLAIN_COLUMN_OF_INDEX_DATA		= "TIBERO.explain.sql.GetExplainColumnOfIndexData";
	public static final String SQLID_TIBERO_EXPLAIN_GET_EXPLAIN_DIST_COLUMN			= "TIBERO.explain.sql.GetExplainDistColumn";
	/**
	 * Unlike the others, this ID does not follow the GetExplain naming pattern.
	 */
	public static final String SQLID_TIBERO_XPLAN_DISPLAY_CURSOR					= "TIBERO.explain.sql.GetXplanDisplayCursor";
	
	
}
