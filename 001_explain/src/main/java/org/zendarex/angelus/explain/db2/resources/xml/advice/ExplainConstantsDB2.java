/*
 * Collects the iBATIS SQL map config paths and the statement ids used with them, split into a DB2
 * LUW set and a DB2 z/OS set. Each id value must equal a statement id in the loaded SQL map for a
 * lookup to succeed, so a change here needs the matching change in the XML. Ids start with LUW. or
 * ZOS.
 */
package org.zendarex.angelus.explain.db2.resources.xml.advice;

import org.zendarex.base.interfaces.IExported;

/**
 * Every member is a compile-time constant, so Java inlines the value into callers. Changing one
 * requires recompiling those callers.
 */
public class ExplainConstantsDB2 implements IExported{
	/**
	 * ibatis SqlMapConfig file/property
	 **/
	public final static String FILE_IBATIS_EXPLAIN_LUW = "org/zendarex/angelus/explain/db2/resources/data/ibatis/config/sqlMapConfigLUW.xml";
	/**
	 * Both paths are classpath resource paths written with slashes, not dotted package names.
	 */
	public final static String FILE_IBATIS_EXPLAIN_ZOS = "org/zendarex/angelus/explain/db2/resources/data/ibatis/config/sqlMapConfigZOS.xml";

	/**
	 * ibatis-sqlmap id of DB2 LUW Database
	 **/
	public static final String SQLID_EXPLAIN_ISEXIST_PLANTABLE_LUW ="LUW.explain.sql.IsExistPlanTable";
	/**
	 * These ids share the LUW.explain.sql. prefix, and only the last segment tells them apart, so
	 * a typo there points at a different or missing statement.
	 */
	public static final String SQLID_EXPLAIN_GET_MAX_EXPLAIN_TIME_LUW ="LUW.explain.sql.GetMaxExplainTime";
	public static final String SQLID_EXPLAIN_GET_MAX_EXPLAIN_TIME_FROM_STMT_LUW ="LUW.explain.sql.GetMaxExplainTimeFromStatement";
	public static final String SQLID_EXPLAIN_GET_ORIGIN_SQL_LUW ="LUW.explain.sql.GetOriginSql";
	public static final String SQLID_EXPLAIN_GET_EXPLAIN_MODE_LUW ="LUW.explain.sql.GetExplainMode";
	public static final String SQLID_EXPLAIN_GET_QUERYINFO_LUW ="LUW.explain.sql.GetQueryInfo";	
	public static final String SQLID_EXPLAIN_GET_MAX_ADVISE_INDEXES_LUW ="LUW.explain.sql.GetMaxAdviseIndexExplainTime";

	/**
	 * From here to the rewrite id, the last segment of each value starts with ExplainGet, unlike
	 * the lookups above.
	 */
	public static final String SQLID_EXPLAIN_GET_MAIN_TREE_DATA_LUW ="LUW.explain.sql.ExplainGetMainTreeData";
	public static final String SQLID_EXPLAIN_GET_MAIN_TABLE_DATA_LUW ="LUW.explain.sql.ExplainGetMainTableData";
	public static final String SQLID_EXPLAIN_GET_ARGUMENT_DATA_LUW ="LUW.explain.sql.ExplainGetArguments";
	public static final String SQLID_EXPLAIN_GET_PREDICATE_DATA_LUW ="LUW.explain.sql.ExplainGetPredicates";
	public static final String SQLID_EXPLAIN_GET_OBJECTS_DATA_LUW ="LUW.explain.sql.ExplainGetObjectsData";
	public static final String SQLID_EXPLAIN_GET_COLUMNS_OF_OBJECT_LUW ="LUW.explain.sql.ExplainGetColumnsOfObject";
	public static final String SQLID_EXPLAIN_GET_INDEXS_DATA_LUW ="LUW.explain.sql.ExplainGetIndexsData";
	public static final String SQLID_EXPLAIN_GET_COLUMNS_OF_INDEX_LUW ="LUW.explain.sql.ExplainGetColumnsOfIndex";
	public static final String SQLID_EXPLAIN_GET_DIST_OF_COLUMN_LUW ="LUW.explain.sql.ExplainGetDistOfColumn";
	public static final String SQLID_EXPLAIN_GET_REWRITE_SQL_LUW ="LUW.explain.sql.ExplainGetRewriteSQL";
	
	/**
	 * These constant names drop EXPLAIN after SQLID_, but the values still sit under
	 * LUW.explain.sql.
	 */
	public static final String SQLID_GET_ADVISE_INDEXES_DATA_LUW ="LUW.explain.sql.ExplainGetAdviseIndexesData";
	public static final String SQLID_GET_ADVISE_INDEX_DDL_LUW ="LUW.explain.sql.ExplainGetAdviseIndexDDL";
	public static final String SQLID_GET_ADVISE_INDEXES_DDL_ALL_LUW ="LUW.explain.sql.ExplainGetAdviseIndexDDLAll";
	/**
	 * SetUseIndex and SetNotUseIndex form a pair of ids that differ only in their last segment.
	 */
	public static final String SQLID_SET_USEINDEX_ADVISE_INDEX_LUW ="LUW.explain.sql.SetUseIndexAdviseIndexTable";
	public static final String SQLID_SET_NOTUSEINDEX_ADVISE_INDEX_LUW ="LUW.explain.sql.SetNotUseIndexAdviseIndexTable";
	
	/**
	 * The history list has one id per platform. The z/OS one is SQLID_EXPLAIN_HISTORY_LIST_ZOS.
	 */
	public static final String SQLID_EXPLAIN_HISTORY_LIST_LUW = "LUW.explain.sql.GetExplainHistoryList";
	
	/**
	 * ibatis-sqlmap id of DB2 z/OS Database
	 **/
	public static final String SQLID_EXPLAIN_ISEXIST_PLANTABLE_ZOS ="ZOS.explain.sql.IsExistPlanTable";
	/**
	 * Several LUW lookups have a z/OS twin. Swapping _LUW for _ZOS in the constant name gives the
	 * same last segment under the ZOS. prefix.
	 */
	public static final String SQLID_EXPLAIN_GET_MAX_EXPLAIN_TIME_ZOS ="ZOS.explain.sql.GetMaxExplainTime";
	public static final String SQLID_EXPLAIN_GET_MAIN_TABLE_DATA_ZOS ="ZOS.explain.sql.ExplainGetMainTableData";
	
	public static final String SQLID_EXPLAIN_ISEXIST_STATEMENTTABLE_ZOS ="ZOS.explain.sql.IsExistStatementTable";
	public static final String SQLID_EXPLAIN_STATEMN_TABLE_ZOS ="ZOS.explain.sql.StateMNTable";
	public static final String SQLID_EXPLAIN_TABLE_INFOMATION_ZOS ="ZOS.explain.sql.TableInfomation";
	public static final String SQLID_EXPLAIN_INDEX_INFOMATION_ZOS ="ZOS.explain.sql.IndexInfomation";
	/**
	 * The virtual-index ids parallel the plain index ids, with VirtualIndex in place of Index in
	 * the value.
	 */
	public static final String SQLID_EXPLAIN_VIRTUALINDEX_INFOMATION_ZOS ="ZOS.explain.sql.VirtualIndexInfomation";
	public static final String SQLID_EXPLAIN_INDEX_COLUMN_INFOMATION_ZOS ="ZOS.explain.sql.IndexColumnInfomation";
	public static final String SQLID_EXPLAIN_VIRTUALINDEX_COLUMN_INFOMATION_ZOS ="ZOS.explain.sql.VirtualIndexColumnInfomation";
	public static final String SQLID_EXPLAIN_GET_STATEMNT_TABLE_DATA_ZOS ="ZOS.explain.sql.GetStateMNTTableData";
	public static final String SQLID_EXPLAIN_GET_COLUMNS_OF_OBJECT_ZOS ="ZOS.explain.sql.ExplainGetColumnsOfObject";


	public static final String SQLID_EXPLAIN_GET_PREDICATE_INFOMATION_ZOS ="ZOS.explain.sql.ExplainGetPredicateInfomation";

	public static final String SQLID_EXPLAIN_GET_COST_INFOMATION_ZOS ="ZOS.explain.sql.ExplainGetCostInfomation";

	public static final String SQLID_EXPLAIN_GET_REWRITE_SQL_ZOS ="ZOS.explain.sql.ExplainGetRewriteSQL";

	public static final String SQLID_EXPLAIN_GET_LIST_OF_PACKAGE_ZOS ="ZOS.explain.sql.ExplainGetListOfPackage";
	
	/**
	 * IsExplainBind, ExplainGetOwner and GetBindTime each have a second id with a .dbrm. segment
	 * before the last part. Each dbrm form is a separate statement.
	 */
	public static final String SQLID_EXPLAIN_IS_EXPLAIN_BIND_ZOS ="ZOS.explain.sql.IsExplainBind";
	public static final String SQLID_EXPLAIN_DBRM_IS_EXPLAIN_BIND_ZOS ="ZOS.explain.sql.dbrm.IsExplainBind";
	
	public static final String SQLID_EXPLAIN_GET_EXPLAIN_OWNER_ZOS ="ZOS.explain.sql.ExplainGetOwner";
	public static final String SQLID_EXPLAIN_DBRM_GET_EXPLAIN_OWNER_ZOS ="ZOS.explain.sql.dbrm.ExplainGetOwner";
	
	public static final String SQLID_EXPLAIN_STATIC_RESULT_ZOS ="ZOS.explain.sql.StaticExplainResult";
	/**
	 * This value appends _MaxTime to the static result id.
	 */
	public static final String SQLID_EXPLAIN_STATIC_RESULT_MAX_BINDTIME_ZOS = "ZOS.explain.sql.StaticExplainResult_MaxTime";
	
	public static final String SQLID_EXPLAIN_GET_SQL_PKGSTMT_ZOS ="ZOS.explain.sql.pkgStmt.GetSqlStmt";
	/**
	 * This value adds a .v10 suffix to the pkgStmt GetSqlStmt id, giving a separate statement from
	 * the one above.
	 */
	public static final String SQLID_EXPLAIN_GET_SQL_PKGSTMT_ZOS_V10 ="ZOS.explain.sql.pkgStmt.GetSqlStmt.v10";
	
	public static final String SQLID_EXPLAIN_GET_SQL_STMT_ZOS ="ZOS.explain.sql.stmt.GetSqlStmt";
	
	/**
	 * The constant name includes PACKAGE, but the value has no package segment.
	 */
	public static final String SQLID_EXPLAIN_GET_BINDTIME_PACKAGE_ZOS ="ZOS.explain.sql.GetBindTime";
	public static final String SQLID_EXPLAIN_DBRM_GET_BINDTIME_ZOS ="ZOS.explain.sql.dbrm.GetBindTime";
	
	public static final String SQLID_EXPLAIN_HISTORY_LIST_ZOS = "ZOS.explain.sql.GetExplainHistoryList";

	/**
	 * The last segment starts in lowercase, unlike the others. Ids match exactly, so this casing
	 * must be kept.
	 */
	public static final String SQLID_EXPLAIN_GET_EXPLAINTIME_ZOS ="ZOS.explain.sql.getExplainTime";
	
	public static final String SQLID_EXPLAIN_ISEXIST_PARENT_QBLOCKNO_COL_ZOS = "ZOS.explain.sql.isExistParent_QBlocknoColumn";
	
	/**
	 * The charset checks use the ZOS.explain.check.sql. prefix instead of ZOS.explain.sql., with
	 * separate PkgStmt and stmt forms.
	 */
	public static final String SQLID_EXPLAIN_CHECK_PKGSTMT_SQL_CHARACTERSET_ZOS ="ZOS.explain.check.sql.PkgStmt.CharaterSet";
	public static final String SQLID_EXPLAIN_CHECK_STMT_SQL_CHARACTERSET_ZOS ="ZOS.explain.check.sql.stmt.CharaterSet";
	
	/**
	 * This id extends the PkgStmt check prefix with existColumn.statement.
	 */
	public static final String SQLID_EXPLAIN_CHECK_PKGSTMT_SQL_EXIST_COLUMN_STATEMENT_ZOS ="ZOS.explain.check.sql.PkgStmt.existColumn.statement";
}
