/*
 * Holds shared string constants for the product plug-in: the environment file name, IDs of SQL
 * statements chosen per DBMS, workbench perspective and view IDs, and names of SQL parameters. As
 * interface members, all fields are implicitly public, static and final. Other classes read them
 * by qualified name, as EnvironmentLoader does, or by implementing the interface.
 */
package org.zendarex.angelus.product;

import org.zendarex.angelus.product.constants.FileConstants;

public interface PluginConstants extends FileConstants {
	
	/**
	 * Appended directly to the install-location path by EnvironmentLoader to locate the file it
	 * loads into system properties.
	 */
	public final String ANGELUS_PROPERTIES_FILE = "angelus.env";

	/**
	 * Statement IDs for the auth table lookup: LUW and zOS have their own IDs, while Oracle, MySQL
	 * and MariaDB share one value, so changing that statement affects all three.
	 */
	public final String SQLID_COMMON_GET_AUTH_TABLE_LUW	= "common.object.get.auth.Table.Creator.LUW";
	public final String SQLID_COMMON_GET_AUTH_TABLE_ZOS	= "common.object.get.auth.Table.Creator.ZOS";
	public final String SQLID_COMMON_GET_AUTH_TABLE_ORACLE	= "common.object.get.auth.Table.Creator";
	public final String SQLID_COMMON_GET_AUTH_TABLE_MYSQL	= "common.object.get.auth.Table.Creator";
	public final String SQLID_COMMON_GET_AUTH_TABLE_MARIADB	= "common.object.get.auth.Table.Creator";
	/**
	 * The check, insert, update and delete IDs carry no DBMS suffix, so one ID serves every
	 * database.
	 */
	public final String SQLID_COMMON_CHECK_AUTH_TABLE	= "common.object.check.auth.Table";
	public final String SQLID_COMMON_INSERT_AUTH_TABLE	= "common.object.insert.auth.Table";
	public final String SQLID_COMMON_UPDATE_AUTH_TABLE	= "common.object.update.auth.Table";
	public final String SQLID_COMMON_DELETE_AUTH_TABLE	= "common.object.delete.auth.Table";
	public final String SQLID_COMMON_CHECK_GETAUTHID	= "common.object.check.auth.GetAuthId";
	public final String SQLID_COMMON_ANGELUS6_GETINFO	= "common.object.check.angelus6.GetInfo";
	/**
	 * The ADMIN_CMD and CSCC constants are named for LUW, though their values carry no DBMS
	 * marker.
	 */
	public final String SQLID_COMMON_PROC_ADMIN_CMD_LUW	= "common.object.proc.ADMIN_CMD";
	public final String SQLID_COMMON_CHECK_CSCC_LUW	= "common.object.check.CSCC";

	/**
	 * Existence checks for tables and procedures use one ID regardless of DBMS.
	 */
	public final String SQLID_COMMON_CHECK_EXIST_TABLE		= "common.object.check.exist.TABLE";
	public final String SQLID_COMMON_CHECK_EXIST_PROCEDURE		= "common.object.check.exist.PROCEDURE";

	/**
	 * Same pattern as the auth table IDs: LUW and zOS differ, while Oracle, MySQL and MariaDB
	 * share one value.
	 */
	public final String SQLID_COMMON_GET_STMTTRACKER_LUW	= "common.object.get.stmtTracker.Table.Creator.LUW";
	public final String SQLID_COMMON_GET_STMTTRACKER_ZOS	= "common.object.get.stmtTracker.Table.Creator.ZOS";
	public final String SQLID_COMMON_GET_STMTTRACKER_ORACLE= "common.object.get.stmtTracker.Table.Creator";
	public final String SQLID_COMMON_GET_STMTTRACKER_MYSQL	= "common.object.get.stmtTracker.Table.Creator";
	public final String SQLID_COMMON_GET_STMTTRACKER_MARIADB	= "common.object.get.stmtTracker.Table.Creator";
	public final String SQLID_COMMON_INSERT_STMTTRACKER	= "common.object.insert.stmtTracker.Table";
	
	/**
	 * These zOS IDs put "ZOS." at the start of the value, unlike the auth and tracker IDs above,
	 * which end with the DBMS name.
	 */
	public final String SQLID_COMMON_CHECK_SQL_PACKAGESTMT_EXIST_COLUMN_STATEMENT_ZOS = "ZOS.common.check.sql.PackageStatement.existColumn.statement";
	public final String SQLID_COMMON_CHECK_SQL_PACKAGESTMT_CHARACTERSET_ZOS = "ZOS.common.check.sql.PackageStatement.CharaterSet";
	public final String SQLID_COMMON_CHECK_SQL_STMT_CHARACTERSET_ZOS = "ZOS.common.check.sql.Statement.CharaterSet";
	public final String SQLID_COMMON_GET_SQLID_FOR_GOTO_EXPLAIN_ZOS = "ZOS.common.get.sqlid.for.gotoExplain";
	public final String SQLID_COMMON_GET_SQLID_FOR_DBRM_GOTO_EXPLAIN_ZOS = "ZOS.common.get.sqlid.for.dbrm.gotoExplain";
	
	/**
	 * The only LUW ID here that starts its value with "LUW.".
	 */
	public final String SQLID_COMMON_GET_DB_PARTITION_NUM_LUW = "LUW.common.get.dbPartitionNum";
	
	/** Instance 목록 조회 SQL ID */
	public final String SQLID_COMMON_GET_INSTANCE_LIST_ORA = "ORA.common.get.instanceList";
	/**
	 * Only Oracle and Tibero have instance-list IDs, each with its own prefixed value.
	 */
	public final String SQLID_COMMON_GET_INSTANCE_LIST_TIBERO = "TIBERO.common.get.instanceList";
	
	/** 보조 Object Info를 가져오는 쿼리를 dbms별로 찾기 위해 */
	public final String SQLID_COMMON_GET_ASSIST_OBJECT_INFO_LUW = "LUW.common.get.assist.object";
	public final String SQLID_COMMON_GET_ASSIST_OBJECT_INFO_ZOS = "ZOS.common.get.assist.object";
	/**
	 * Every DBMS other than LUW and zOS maps to the same unprefixed ID, so one statement
	 * definition serves Oracle, MySQL, MariaDB, Postgres, MSSQL and Tibero.
	 */
	public final String SQLID_COMMON_GET_ASSIST_OBJECT_INFO_ORA = "common.get.assist.object";
	public final String SQLID_COMMON_GET_ASSIST_OBJECT_INFO_MYSQL = "common.get.assist.object";
	public final String SQLID_COMMON_GET_ASSIST_OBJECT_INFO_MARIADB = "common.get.assist.object";
	public final String SQLID_COMMON_GET_ASSIST_OBJECT_INFO_POSTGRES = "common.get.assist.object";
	public final String SQLID_COMMON_GET_ASSIST_OBJECT_INFO_MSSQL = "common.get.assist.object";
	public final String SQLID_COMMON_GET_ASSIST_OBJECT_INFO_TIBERO = "common.get.assist.object";
	
	/**
	 * Each perspective and view ID must match the ID registered for that part in the workbench, or
	 * lookups by ID find nothing.
	 */
	public final String ID_PERSPECTIVE_ANGELUS		= "Angelus.perspectives.AngelusPerspective";
	public final String ID_VIEW_FUNC_INTRO			= "Angelus.FunctionIntro";
	public final String ID_VIEW_SQL_BROWSER			= "Angelus.SQLBrowserView";
	public final String ID_VIEW_CONNECTION_NONE		= "Angelus.ConnectionView.NONE";
	/**
	 * IDs of the repository views of the Eclipse team plug-ins for CVS, Git and SVN; they belong
	 * to those plug-ins and must match what they register.
	 */
	public final String ID_VIEW_TEAM_CVS_REPOSITORY	= "org.eclipse.team.ccvs.ui.RepositoriesView";
	public final String ID_VIEW_TEAM_GIT_REPOSITORY	= "org.eclipse.egit.ui.RepositoriesView";
	public final String ID_VIEW_TEAM_SVN_REPOSITORY	= "org.eclipse.team.svn.ui.repository.RepositoriesView";
	
	/**
	 * Parameter names passed with SQL statements; the statement text and the callers must use
	 * exactly the same spelling.
	 */
	public final static String SQL_PARAM_FILTER = "__FILTER__";
	public final static String SQL_PARAM_ROWCNT = "__ROWCNT__";
	public final static String SQL_PARAM_NEXT = "__NEXT__";
	
	public final static String SQL_PARAM_DBVERSION = "__DB_VERSION__";

	/**
	 * Unlike its neighbours, this name has no surrounding double underscores, so it is matched
	 * exactly as written.
	 */
	public final static String SQL_PARAM_LICENSE_CUSTOMER_NAME = "LICENSE_CUSTOMER_NAME";
	public final static String SQL_PARAM_CUSTOMER_TABLE_SCHEMA = "__CUSTOMER_TABLE_SCHEMA__";
	public final static String SQL_PARAM_DBVERSION_FULL = "__DB_VERSION_FULL__";

	/**
	 * The value repeats the constant's own name.
	 */
	public final static String STATUS_LINE_CONTRIBUTION = "STATUS_LINE_CONTRIBUTION";

}
