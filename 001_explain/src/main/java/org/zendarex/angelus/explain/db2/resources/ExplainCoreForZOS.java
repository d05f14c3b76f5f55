package org.zendarex.angelus.explain.db2.resources;

import com.ibatis.common.jdbc.exception.NestedSQLException;
import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zendarex.angelus.explain.ExplainCore;
import org.zendarex.angelus.explain.NLS_Constants;
import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

/**
 * Runs EXPLAIN on DB2 for z/OS and reads back PLAN_TABLE and related tables, using explainSqlId,
 * upper-cased, as the schema that owns the explain tables. Overloads without a session open their
 * own and close it in finally. Overloads that take a session leave closing it to the caller.
 */
public class ExplainCoreForZOS extends ExplainCore implements ICancelable, IExported {

	private Statement globalStmt = null;

	private boolean isCancel = false;

	private long startTime = 0;

	private long endTime = 0;

	// indicates whether the feature for avoiding explain errors is enabled
	private boolean avoidExplainError = false;

	/**
	 * When true, the direct DECLARE stripping is skipped and the ExplainHelper DECLARE and INTO
	 * helpers run after the main rewrite instead.
	 */
	private boolean avoidExplainDeclareSkip = false;

	/**
	 * Uses the bundled z/OS SQL map configuration.
	 */
	public ExplainCoreForZOS(Connection conn, String explainSqlId) {
		super(
				conn,
				explainSqlId,
				"org/zendarex/angelus/explain/db2/resources/data/ibatis/config/sqlMapConfigZOS.xml"); //$NON-NLS-1$
	}

	public ExplainCoreForZOS(Connection conn, String explainSqlId,
			String explainIBatisFile) {
		super(conn, explainSqlId, explainIBatisFile);
	}

	/**
	 * stop last query
	 */
	public void cancel() {
		// globalStmt is non-null only while the LOCK or EXPLAIN statement is executing, so this
		// interrupts at most that statement. isCancel is set even when nothing is running, and a
		// failed cancel is only printed.
		isCancel = true;
		if (globalStmt != null) {
			try {
				globalStmt.cancel();
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * PLAN_TABLE Exist check
	 * 
	 * @return boolean
	 * @throws Exception
	 */
	public boolean isExistExplainTable() throws Exception {
		return isExistExplainTable(this.explainSqlId);
	}

	/**
	 * PLAN_TABLE Exist check
	 * 
	 * @return boolean
	 * @throws Exception
	 */
	public boolean isExistExplainTable(String sqlId) throws Exception {
		SqlMapSession session = null;
		try {
			session = getSqlMapSession();

			return isExistExplainTable(session, sqlId);
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}

	/**
	 * PLAN_TABLE Exist check
	 * 
	 * @param session
	 * @return
	 * @throws Exception
	 */
	public boolean isExistExplainTable(SqlMapSession session, String sqlId)
			throws Exception {
		// Any positive count means PLAN_TABLE exists. An empty result throws instead of returning
		// false, and a non-numeric EXIST value throws NumberFormatException.
		boolean bResult = false;
		HashMap paramMap = new HashMap(1);
		paramMap.put("__CERATOR__", sqlId.toUpperCase()); //$NON-NLS-1$
		List resultList = session.queryForList(
				"ZOS.explain.sql.IsExistPlanTable", paramMap); //$NON-NLS-1$
		if (resultList == null || resultList.size() == 0) {
			throw new Exception("Data was not found"); //$NON-NLS-1$
		} else {
			int nCnt = Integer.parseInt(((LinkedHashMap) resultList.get(0))
					.get("EXIST").toString()); //$NON-NLS-1$
			if (nCnt > 0) {
				bResult = true;
			} else {
				bResult = false;
			}
		}

		return bResult;
	}

	/**
	 * Explain Bind Status
	 * 
	 * @return boolean
	 * @throws Exception
	 */
	public boolean isExplainBind(String pkgSchema, String pkgName,
			String applName, String progName, String location, String version)
			throws Exception {
		SqlMapSession session = null;
		try {
			session = getSqlMapSession();

			return isExplainBind(session, pkgSchema, pkgName, applName,
					progName, location, version);
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}

	/**
	 * Explain Bind Status Checking
	 * 
	 * @param session
	 * @return
	 * @throws Exception
	 */
	public boolean isExplainBind(SqlMapSession session, String pkgSchema,
			String pkgName, String applName, String progName, String location,
			String version) throws Exception {
		boolean bResult = false;
		HashMap paramMap = new HashMap(1);
		String sqlId = null;
		// The package pair wins when both pairs are given. The plan branch requires progName to be
		// non-null but passes only applName. Only null is checked here, while getPlanTableOwner
		// also rejects blank names. The answer is true when the EXPLAIN column is "Y" in any case.
		if (pkgSchema != null && pkgName != null) {
			sqlId = "ZOS.explain.sql.IsExplainBind"; //$NON-NLS-1$

			paramMap.put("__PKG_SCHEMA__", pkgSchema); //$NON-NLS-1$

			paramMap.put("__PKG_NAME__", pkgName); //$NON-NLS-1$

			paramMap.put("__LOCATION__", location); //$NON-NLS-1$

			paramMap.put("__VERSION__", version); //$NON-NLS-1$

		} else if (applName != null && progName != null) {
			sqlId = "ZOS.explain.sql.dbrm.IsExplainBind"; //$NON-NLS-1$

			paramMap.put("__PLNAME__", applName); //$NON-NLS-1$

		}
		List resultList = session.queryForList(sqlId, paramMap);
		if (resultList == null || resultList.size() == 0) {
			throw new Exception("Data was not found"); //$NON-NLS-1$
		} else {
			String isExplain = (((LinkedHashMap) resultList.get(0))
					.get("EXPLAIN")).toString(); //$NON-NLS-1$
			if (isExplain.equalsIgnoreCase("Y")) { //$NON-NLS-1$
				bResult = true;
			} else {
				bResult = false;
			}
		}

		return bResult;
	}

	/**
	 * DSN_STATEMNT_TABLE(state) checking
	 * 
	 * @param session
	 * @return
	 * @throws Exception
	 */
	public boolean isExistStatementTable(SqlMapSession session)
			throws Exception {
		return isExistStatementTable(session, this.explainSqlId);
	}

	/**
	 * DSN_STATEMNT_TABLE checking
	 * 
	 * @param session
	 * @return
	 * @throws Exception
	 */
	public boolean isExistStatementTable(SqlMapSession session, String sqlId)
			throws Exception {
		// True only when the count is exactly 1. Every exception is swallowed and yields false,
		// including the empty-result one thrown inside.
		boolean bResult = false;
		try {
			HashMap paramMap = new HashMap(1);
			paramMap.put("__CREATOR__", sqlId.toUpperCase()); //$NON-NLS-1$
			List resultList = session
					.queryForList(
							"ZOS.explain.sql.IsExistStatementTable", paramMap); //$NON-NLS-1$
			if (resultList == null || resultList.size() == 0) {
				throw new Exception("Data was not found"); //$NON-NLS-1$
			} else {
				int nCnt = Integer.parseInt(((LinkedHashMap) resultList.get(0))
						.get("EXIST").toString()); //$NON-NLS-1$
				if (nCnt == 1) {
					bResult = true;
				} else {
					bResult = false;
				}
			}

		} catch (Exception e) {

		}

		return bResult;
	}

	/**
	 * Explaining
	 * 
	 * @param queryNO
	 * @param sqlStmt
	 * @return
	 * @throws NestedSQLException
	 * @throws SQLException
	 * @throws Exception
	 */
	public Timestamp executeExplain(String queryNO, String sqlStmt)
			throws NestedSQLException, SQLException, Exception {

		Timestamp explainTime = null;

		// The steps run in a fixed order: lock PLAN_TABLE, read the latest explain time for
		// queryNO, run EXPLAIN, then read that time again. Both reads must bracket the EXPLAIN, or
		// the comparison below means nothing.
		setLockExplainInstanceTable();

		Timestamp beforeBindTime = getMaxExplainTime(queryNO);

		explainExecute(queryNO, sqlStmt);

		explainTime = getMaxExplainTime(queryNO);

		// Only a newer maximum timestamp for this query number shows that the EXPLAIN wrote rows,
		// so an unchanged one is reported as a failure. When no rows existed before,
		// beforeBindTime is null and any result is accepted, even null.
		if (beforeBindTime != null && beforeBindTime.equals(explainTime)) {
			throw new Exception(NLS_Constants.TEXT_CantUpdatePlanTable);
		}

		return explainTime;
	}

	/**
	 * Lock instance table PLAN_TABLE
	 * 
	 * @throws Exception
	 */
	public void setLockExplainInstanceTable() throws Exception {
		String strSQL = "LOCK TABLE #__LOGIN_USER__#.PLAN_TABLE IN SHARE MODE"; //$NON-NLS-1$

		strSQL = strSQL.replace("#__LOGIN_USER__#", explainSqlId.toUpperCase()); //$NON-NLS-1$

		try {
			// The share lock belongs to the connection's unit of work, so closing the statement
			// below does not release it.
			globalStmt = conn.createStatement();

			globalStmt.execute(strSQL);
		} finally {
			if (globalStmt != null) {
				try {
					globalStmt.close();
					globalStmt = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		return;
	}

	/**
	 * run explain
	 * 
	 * @param queryNO
	 * @param strSQL
	 * @throws SQLException
	 * @throws Exception
	 */
	private void explainExecute(String queryNO, String strSQL)
			throws SQLException, Exception {
		String patternStr = null;
		// put a white space char in a head of strSQL
		String newsql = " " + strSQL;

		// The leading space added above lets the DECLARE pattern match a statement that starts
		// with DECLARE, since that pattern needs whitespace before the keyword.
		try {
			// CRLF is replaced before a bare LF, so each CRLF becomes one space rather than two.
			newsql = newsql.replaceAll("\r\n", " "); //$NON-NLS-1$ //$NON-NLS-2$

			newsql = newsql.replaceAll("\n", " "); //$NON-NLS-1$ //$NON-NLS-2$

			// avoid explain error by changing INTO and FROM to upper case
			newsql = newsql.replaceAll("into", "INTO"); //$NON-NLS-1$ //$NON-NLS-2$

			// Only the exact lowercase form is rewritten. Mixed case such as "Into" or "From" is
			// left alone, and the case-sensitive pattern below does not match it.
			newsql = newsql.replaceAll("from", "FROM"); //$NON-NLS-1$ //$NON-NLS-2$

			// This matches only an INTO list made of '?', commas and whitespace. Colon host
			// variables are not turned into '?' until after this step, so ":HV" names here stop
			// the match. " SELECT C1 INTO ?, ? FROM T" becomes " SELECT C1 \nFROM T".
			patternStr = "INTO[\\s\\?\\,]+FROM"; //$NON-NLS-1$

			newsql = newsql.replaceAll(patternStr, "\nFROM "); //$NON-NLS-1$

			if (!avoidExplainDeclareSkip) {
				// Lazily removes everything from DECLARE up to the first SELECT, in any case. "
				// DECLARE C1 CURSOR FOR SELECT A FROM T" becomes "\nSELECT A FROM T". This is
				// skipped when avoidExplainDeclareSkip is set, because the helpers after the try
				// handle DECLARE instead.
				patternStr = "(?i)\\sDECLARE\\s(\\s|.)+?\\sSELECT\\s"; //$NON-NLS-1$

				newsql = newsql.replaceAll(patternStr, "\nSELECT "); //$NON-NLS-1$
			}

			if (avoidExplainError) {
				newsql = ExplainHelper
						.avoidExplainErrorForZOS_SQLCODE_171(newsql);

				newsql = ExplainHelper
						.avoidExplainErrorForZOS_SQLCODE_418_Case1(newsql);

				newsql = ExplainHelper
						.avoidExplainErrorForZOS_SQLCODE_418_Case2(newsql);

				newsql = ExplainHelper
						.avoidExplainErrorForZOS_SQLCODE_418_Case3(newsql);

				newsql = ExplainHelper
						.avoidExplainErrorForZOS_SQLCODE_418_Case4(newsql);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// These helpers run outside the try, so their exceptions reach the caller. When both flags
		// are set, the SQLCODE 418 Case2 helper runs twice.
		if (this.avoidExplainDeclareSkip) {
			newsql = ExplainHelper.avoidExplainDECLARESELECT(newsql);

			newsql = ExplainHelper.avoidExplainINTOVARIABLE(newsql);

			newsql = ExplainHelper
					.avoidExplainErrorForZOS_SQLCODE_418_Case2(newsql);
		}

		// Replaces each remaining colon host variable, with optional spaces after the colon, by "
		// ? ". "WHERE C = :HV-1" becomes "WHERE C =  ? ".
		patternStr = ":[ ]*[\\w-_]+"; //$NON-NLS-1$

		newsql = newsql.replaceAll(patternStr, " ? "); //$NON-NLS-1$

		// collapse parameters joined by the concat operator (? || ?) into one
		patternStr = "\\?[\\s]*\\|\\|[\\s]*\\?"; //$NON-NLS-1$

		Pattern p = Pattern.compile(patternStr, Pattern.MULTILINE);

		Matcher m = p.matcher(newsql);

		// Each replaceAll collapses the non-overlapping "? || ?" pairs it finds. The matcher is
		// then reset on the rewritten string, so passes continue until no pair remains.
		// "? || ? || ?" needs two passes to become a single '?'.
		while (m.find()) {
			newsql = newsql.replaceAll(patternStr, " ? "); //$NON-NLS-1$
			m = p.matcher(newsql);

		}

		String strExplainSQL = "EXPLAIN PLAN SET QUERYNO=#__QUERYNO__# FOR #__SQL_STMT__#"; //$NON-NLS-1$

		// queryNO and the rewritten SQL are spliced in as text, so queryNO must be a plain integer
		// for the EXPLAIN to parse.
		strExplainSQL = strExplainSQL.replace("#__QUERYNO__#", queryNO); //$NON-NLS-1$

		strExplainSQL = strExplainSQL.replace("#__SQL_STMT__#", newsql); //$NON-NLS-1$

		// globalStmt stays assigned while execute runs so that cancel() can interrupt it. It is
		// reset to null once closed.
		globalStmt = conn.createStatement();
		try {
			startTime = System.currentTimeMillis();

			globalStmt.execute(strExplainSQL);

			// endTime is set only when execute returns normally. After a failure startTime is
			// already updated while endTime still holds the previous run's value.
			endTime = System.currentTimeMillis();

		} finally {
			if (globalStmt != null) {
				try {
					globalStmt.close();
					globalStmt = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Get owner of explain table
	 * 
	 * @param pkgSchema
	 *            Owner of package
	 * @param pkgName
	 *            Name of package
	 * @param applName
	 *            Name of application
	 * @param progName
	 *            Name of program
	 * @param version
	 *            Version of program
	 * @return
	 * @throws Exception
	 */
	public String getPlanTableOwner(String pkgSchema, String pkgName,
			String applName, String progName, String version) throws Exception {
		SqlMapSession session = null;
		try {
			session = getSqlMapSession();

			return getPlanTableOwner(session, pkgSchema, pkgName, applName,
					progName, version);
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}

	/**
	 * Get owner of explain table
	 * 
	 * @param session
	 * @param pkgSchema
	 * @param pkgName
	 * @param applName
	 * @param progName
	 * @param version
	 * @return
	 * @throws Exception
	 */
	private String getPlanTableOwner(SqlMapSession session, String pkgSchema,
			String pkgName, String applName, String progName, String version)
			throws Exception {
		String owner = null;
		String sqlId = null;
		HashMap paramMap = new HashMap(1);
		paramMap.put("__VERSION__", version); //$NON-NLS-1$

		// Both names must be non-null and non-blank. VERSION goes into the map for either branch.
		if (pkgSchema != null && pkgName != null
				&& pkgSchema.trim().length() > 0 && pkgName.trim().length() > 0) {
			sqlId = "ZOS.explain.sql.ExplainGetOwner"; //$NON-NLS-1$

			paramMap.put("__PKG_SCHEMA__", pkgSchema); //$NON-NLS-1$

			paramMap.put("__PKG_NAME__", pkgName); //$NON-NLS-1$

		} else if (applName != null && progName != null
				&& applName.trim().length() > 0 && progName.trim().length() > 0) {
			sqlId = "ZOS.explain.sql.dbrm.ExplainGetOwner"; //$NON-NLS-1$

			paramMap.put("__APPL_NAME__", applName); //$NON-NLS-1$

			paramMap.put("__PROG_NAME__", progName); //$NON-NLS-1$

		}
		List resultList = session.queryForList(sqlId, paramMap);
		if (resultList == null || resultList.size() == 0) {
			throw new Exception(NLS_Constants.TEXT_DataNotFound);
		} else {
			owner = (((LinkedHashMap) resultList.get(0)).get("OWNER"))
					.toString();
		}

		return owner.trim();
	}

	/**
	 * Get max timestamp of query number
	 * 
	 * @param queryNo
	 * @return
	 * @throws Exception
	 */
	private Timestamp getMaxExplainTime(String queryNo) throws Exception {
		SqlMapSession session = null;
		try {
			session = getSqlMapSession();

			return getMaxExplainTime(session, queryNo);
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}

	/**
	 * Get max timestamp of query number
	 * 
	 * @param session
	 * @param queryNo
	 * @return
	 * @throws Exception
	 */
	private Timestamp getMaxExplainTime(SqlMapSession session, String queryNo)
			throws Exception {
		Timestamp explainTime = null;

		HashMap paramMap = new HashMap(1);
		paramMap.put("__LOGIN_USER__", explainSqlId.toUpperCase()); //$NON-NLS-1$

		paramMap.put("__QUERYNO__", queryNo); //$NON-NLS-1$

		List resultList = session.queryForList(
				"ZOS.explain.sql.GetMaxExplainTime", paramMap); //$NON-NLS-1$
		if (resultList == null || resultList.size() == 0) {
			throw new Exception(NLS_Constants.TEXT_DataNotFound); //$NON-NLS-1$
		}

		// Anything that is not a Timestamp, such as a NULL maximum, yields null, which
		// executeExplain treats as no earlier explain.
		Object objTime = ((LinkedHashMap) resultList.get(0)).get("MAX_TIME"); //$NON-NLS-1$

		if (objTime instanceof Timestamp) {
			explainTime = (Timestamp) objTime;
		}

		return explainTime;
	}

	/**
	 * get Explain(Table,Index) information
	 * 
	 * @param explainResult
	 * @param explainTime
	 * @param queryNo
	 * @param properties
	 * @return
	 * @throws NestedSQLException
	 * @throws SQLException
	 * @throws Exception
	 */
	public ExplainSqlResultDB2 getExplainResult(
			ExplainSqlResultDB2 explainResult, Timestamp explainTime,
			String queryNo, Properties properties) throws NestedSQLException,
			SQLException, Exception {
		SqlMapSession session = null;
		try {
			session = getSqlMapSession();

			return getExplainResult(session, explainResult, explainTime,
					queryNo, properties);
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}

	/**
	 * get Explain(Table,Index) information
	 * 
	 * @param session
	 * @param explainResult
	 * @param explainTime
	 * @param queryNo
	 * @param properties
	 * @return
	 * @throws NestedSQLException
	 * @throws SQLException
	 * @throws Exception
	 */
	private ExplainSqlResultDB2 getExplainResult(SqlMapSession session,
			ExplainSqlResultDB2 explainResult, Timestamp explainTime,
			String queryNo, Properties properties) throws NestedSQLException,
			SQLException, Exception {
		SqlResult result = null;

		explainResult.setExplainTime(explainTime);

		result = getExplainMainTableData(session, explainTime, queryNo);

		// When PLAN_TABLE has no rows for this explain time, explainResult comes back with only
		// the explain time set.
		if (result != null) {
			explainResult.setMainTableResult(result);

			List treeNodes = makeTreeNodes(result);
			if (treeNodes.size() > 0) {
				explainResult.setTreeNodes(treeNodes);
			}

			/* Statement information */
			Boolean dsnStatementTable = isExistStatementTable(session,
					this.explainSqlId);

			// Statement-table data is read only when DSN_STATEMNT_TABLE exists under explainSqlId.
			// getStmtString needs PROGNAME, COLLID, QNO and BIND_TIME to be non-null in every plan
			// row.
			if (dsnStatementTable == true) {

				List stmtStrings = getStmtString((List) explainResult
						.getMainTableResult().getData());
				List stmtResult = ExplainStmtInfo(session, this.explainSqlId,
						stmtStrings);
				if (stmtResult.size() != 0) {
					explainResult.setTreeNodeString(stmtResult);
				}
			}

			// A null queryNo does not filter the main table query, but the detail queries and the
			// result need an int, so 999999 is used from here on. A non-numeric queryNo makes
			// parseInt throw.
			if (queryNo == null) {
				queryNo = "999999";
			}

			explainResult = getDetailData(session, explainResult,
					dsnStatementTable, explainTime, explainSqlId, Integer
							.parseInt(queryNo), properties);

			explainResult.setSqlId(this.explainSqlId);
			explainResult.setExplainTime(explainTime);
			explainResult.setQueryNo(Integer.parseInt(queryNo));

		}

		return explainResult;
	}

	/**
	 * get Explain main table(PLAN_TABLE) information
	 * 
	 * @param session
	 * @param explainTime
	 * @return
	 * @throws NestedSQLException
	 * @throws SQLException
	 * @throws Exception
	 */
	private SqlResult getExplainMainTableData(SqlMapSession session,
			Timestamp explainTime, String queryNo) throws NestedSQLException,
			SQLException, Exception {
		SqlResult result = null;
		List list = null;

		if (conn != null) {
			try {
				HashMap paramMap = new HashMap(1);
				// On major version 7 or lower the parent query block column may be absent, so the
				// flag is set only if the catalog lookup finds it. Newer versions always set it.
				if (conn.getMetaData().getDatabaseMajorVersion() <= 7) {
					HashMap tempParam = new HashMap();
					tempParam.put("__TBCREATOR__", this.explainSqlId
							.toUpperCase());

					tempParam.put("__TBNAME__", "PLAN_TABLE");

					List tempList = getQueryResult(session,
							"ZOS.explain.sql.isExistParent_QBlocknoColumn",
							tempParam);

					if (tempList != null && tempList.size() > 0) {
						paramMap.put("isExist_ParentQBlockNo_Col", true);
					}

				} else {
					paramMap.put("isExist_ParentQBlockNo_Col", true);
				}

				paramMap.put("__EXPLAIN_TIME__", explainTime);
				paramMap
						.put("__LOGIN_USER__", this.explainSqlId.toUpperCase());

				// Without a query number the main table query gets no __QUERYNO__ key.
				if (queryNo != null) {
					paramMap.put("__QUERYNO__", queryNo);
				}

				list = getQueryResult(session, // session
						"ZOS.explain.sql.ExplainGetMainTableData", // key
						paramMap);
			} catch (Exception e) {
				throw e;
			}
		}

		// An empty list gives null rather than an empty SqlResult, which getExplainResult reads as
		// nothing explained.
		if (list != null && list.size() > 0) {
			result = new SqlResult();
			result.setData(list);
		}

		return result;
	}

	/**
	 * Get static explain result
	 * 
	 * @param sqlParamMap
	 * @return
	 * @throws Exception
	 */
	public ExplainSqlResultDB2 getStaticExplainResult(HashMap sqlParamMap)
			throws Exception {
		SqlMapSession session = null;
		try {
			session = getSqlMapSession();

			return getStaticExplainResult(session, sqlParamMap);
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}

	/**
	 * Get static explain result
	 * 
	 * @param session
	 * @param sqlParamMap
	 * @return
	 * @throws Exception
	 */
	public ExplainSqlResultDB2 getStaticExplainResult(SqlMapSession session,
			HashMap sqlParamMap) throws Exception {
		Timestamp pkgBindTime = (Timestamp) sqlParamMap
				.get("__PKG_BINDTIME__"); //$NON-NLS-1$

		// With no bind time supplied, the latest BIND_TIME is looked up and written back into the
		// caller's sqlParamMap, so later queries using the same map see it.
		if (pkgBindTime == null) {

			List list = getQueryResult(session,
					"ZOS.explain.sql.StaticExplainResult_MaxTime", sqlParamMap);

			if (list != null && list.size() > 0 && list.get(0) != null
					&& list.get(0) instanceof HashMap) {
				HashMap row = (HashMap) list.get(0);

				Object bindTime = row.get("BIND_TIME");

				if (bindTime != null && bindTime instanceof Timestamp) {
					pkgBindTime = (Timestamp) bindTime;

					sqlParamMap.put("__PKG_BINDTIME__", (Timestamp) bindTime);
				}
			}
		}

		String owner = ((String) sqlParamMap.get("__OWNER__")); //$NON-NLS-1$

		ExplainSqlResultDB2 staticExplainResult = new ExplainSqlResultDB2();

		SqlResult result = null;

		result = staticSqlByBindTime(session, sqlParamMap);

		// No rows gives a result carrying only a message that names owner.PLAN_TABLE. The owner
		// comes from __OWNER__.
		if (result == null || result.getRows() == null
				|| result.getRows().size() == 0) {
			staticExplainResult.setMessage(NLS_Constants.TEXT_DataNotFound
					+ " (" + owner + ".PLAN_TABLE)");
			return staticExplainResult;
		}

		staticExplainResult.setMainTableResult(result);

		List treeNodes = makeTreeNodes(result);
		if (treeNodes.size() > 0) {
			staticExplainResult.setTreeNodes(treeNodes);
		}

		boolean dsnStatementTable = true;
		if (isExistStatementTable(session, owner) == false) {
			dsnStatementTable = false;
		}
		if (dsnStatementTable) {

			List stmtStrings = getStmtString((List) result.getData());
			List stmtInfoResult = ExplainStmtInfo(session, owner, stmtStrings);
			if (stmtInfoResult.size() != 0) {
				staticExplainResult.setTreeNodeString(stmtInfoResult);
			}
		}

		// Static results carry empty object and index results and no statement result. Only the
		// plan rows, tree nodes and statement info are filled.
		staticExplainResult.setObjectResult(new SqlResult());
		staticExplainResult.setIndexResult(new SqlResult());
		staticExplainResult.setExplainStmtResult(null);

		staticExplainResult.setExplainTime(pkgBindTime);

		return staticExplainResult;

	}

	/**
	 * Get last bind time
	 * 
	 * @param pkgSchema
	 *            Owner of package
	 * @param pkgName
	 *            Name of package
	 * @param applName
	 *            Name of application
	 * @param progName
	 *            Name of program
	 * @return
	 * @throws Exception
	 */
	public Timestamp getBindTime(String pkgSchema, String pkgName,
			String applName, String progName, String location, String version)
			throws Exception {
		SqlMapSession session = null;
		try {
			session = getSqlMapSession();

			return getBindTime(session, pkgSchema, pkgName, applName, progName,
					location, version);
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}

	/**
	 * Get last bind time
	 * 
	 * @param session
	 * @param pkgSchema
	 *            Owner of package
	 * @param pkgName
	 *            Name of package
	 * @param applName
	 *            Name of application
	 * @param progName
	 *            Name of program
	 * @return
	 * @throws Exception
	 */
	private Timestamp getBindTime(SqlMapSession session, String pkgSchema,
			String pkgName, String applName, String progName, String location,
			String version) throws Exception {
		Timestamp bindTime = null;
		String sqlId = null;
		HashMap paramMap = new HashMap(1);
		// Same branch rule as isExplainBind. A BINDTIME that is not a Timestamp yields null.
		if (pkgSchema != null && pkgName != null) {
			sqlId = "ZOS.explain.sql.GetBindTime"; //$NON-NLS-1$

			paramMap.put("__PKG_SCHEMA__", pkgSchema); //$NON-NLS-1$

			paramMap.put("__PKG_NAME__", pkgName); //$NON-NLS-1$

			paramMap.put("__LOCATION__", location); //$NON-NLS-1$

			paramMap.put("__VERSION__", version); //$NON-NLS-1$

		} else if (applName != null && progName != null) {
			sqlId = "ZOS.explain.sql.dbrm.GetBindTime"; //$NON-NLS-1$

			paramMap.put("__PLNAME__", applName); //$NON-NLS-1$

		}
		List resultList = session.queryForList(sqlId, paramMap);
		if (resultList == null || resultList.size() == 0) {
			throw new Exception(NLS_Constants.TEXT_DataNotFound); //$NON-NLS-1$
		}

		Object obj = ((LinkedHashMap) resultList.get(0)).get("BINDTIME"); //$NON-NLS-1$

		if (obj instanceof Timestamp) {
			bindTime = (Timestamp) obj;
		}

		return bindTime;
	}

	/**
	 * get column information of all virtual indexes
	 * 
	 * @param session
	 * @param objectResult
	 * @return
	 * @throws Exception
	 */
	public SqlResult getColumnOfAllVIndexes(SqlMapSession session,
			SqlResult objectResult, Object virtualData) throws Exception {
		SqlResult result = null;
		List list = null;
		if (conn != null && objectResult != null) {
			try {
				if (objectResult.getRows() != null
						&& objectResult.getRows().size() > 0) {
					// Both CREATOR and NAME must be present among objectResult's columns, but its
					// rows are not read. One query runs per virtual index entry in virtualData.
					int indexCreator = -1, indexName = -1;
					String[] columns = objectResult.getColumnsArray();
					for (int i = 0; i < columns.length; i++) {
						if (columns[i].equals("CREATOR")) {
							indexCreator = i;
						} else if (columns[i].equals("NAME")) {
							indexName = i;
						}

						if (indexCreator != -1 && indexName != -1) {
							break;
						}
					}

					if (indexCreator != -1 && indexName != -1) {
						Iterator iter = objectResult.getRows().iterator();
						LinkedHashMap viData = (LinkedHashMap) virtualData;
						Iterator iIter = viData.keySet().iterator();
						while (iIter.hasNext()) {
							String indexKey = (String) iIter.next();
							// __OWNERLIST__ is not an index entry, so it is skipped.
							if (indexKey.equals("__OWNERLIST__")) {
								continue;
							}
							HashMap param = (HashMap) viData.get(indexKey);
							String ixCreator, ixName, viCol, owner, tbcreator, tbname;
							ixCreator = (String) param.get("IXCREATOR");
							ixName = (String) param.get("IXNAME");
							viCol = (String) param.get("VI_COLVALUE");
							owner = (String) param.get("__OWNER__"); //$NON-NLS-1$
							tbcreator = (String) param.get("TBCREATOR");
							tbname = (String) param.get("TBNAME");
							StringBuffer colNo = new StringBuffer();
							StringBuffer ordering = new StringBuffer();
							// VI_COLVALUE alternates column number and ordering value, so it needs
							// an even count; an odd count throws ArrayIndexOutOfBoundsException.
							// Each pair opens a CASE and adds one END, which closes the nesting.
							// For "3,A,5,D", colNo is "3, 5" and ordering is "CASE WHEN COLNO = 3
							// THENA ELSE CASE WHEN COLNO = 5 THEND END  END ". Nothing separates
							// THEN from the value.
							String[] viCols = viCol.split(",");
							StringBuffer end = new StringBuffer();
							for (int i = 0; i < viCols.length; i = i + 2) {
								if (i > 0 && i + 1 < viCols.length) {
									ordering.append(" ELSE ");
								}
								if (colNo.length() > 0) {
									colNo.append(", ");
								}
								colNo.append(viCols[i]);
								ordering.append("CASE WHEN COLNO = "
										+ viCols[i]).append(" THEN").append(
										viCols[i + 1]);
								end.append(" END ");
							}
							ordering.append(end.toString());
							HashMap paramMap = new HashMap(2);
							paramMap.put("__CREATOR__", tbcreator.trim()); //$NON-NLS-1$
							paramMap.put("__NAME__", tbname.trim()); //$NON-NLS-1$
							paramMap.put("__ORDERING__", ordering.toString()); //$NON-NLS-1$
							paramMap.put("__IXCREATOR__", ixCreator); //$NON-NLS-1$
							paramMap.put("__IXNAME__", ixName); //$NON-NLS-1$
							paramMap.put("__COLNO__", colNo.toString()); //$NON-NLS-1$
							paramMap.put("__OWNER__", owner.trim()); //$NON-NLS-1$

							list = session
									.queryForList(
											"ZOS.explain.sql.VirtualIndexColumnInfomation", //$NON-NLS-1$
											paramMap);
							if (list != null) {
								if (result == null) {
									result = new SqlResult();
								}
								result.setData(list, true);
							}
						}

						return result;

					}

				}
			} catch (Exception e) {
				throw e;
			}
		}

		return result;
	}

	/**
	 * get column information of all indexes
	 * 
	 * @param session
	 * @param objectResult
	 * @return
	 * @throws Exception
	 */
	public SqlResult getColumnOfAllIndexes(SqlMapSession session,
			SqlResult objectResult) throws Exception {
		SqlResult result = null;
		List list = null;
		if (conn != null && objectResult != null) {
			try {
				if (objectResult.getRows() != null
						&& objectResult.getRows().size() > 0) {
					int indexCreator = -1, indexName = -1;
					String[] columns = objectResult.getColumnsArray();
					for (int i = 0; i < columns.length; i++) {
						if (columns[i].equals("CREATOR")) {
							indexCreator = i;
						} else if (columns[i].equals("NAME")) {
							indexName = i;
						}

						if (indexCreator != -1 && indexName != -1) {
							break;
						}
					}

					if (indexCreator != -1 && indexName != -1) {
						Iterator iter = objectResult.getRows().iterator();

						String objCreator, objName;
						while (iter.hasNext()) {
							// getRows() yields positional lists, so columns are read by the
							// indexes found above. getData() rows elsewhere are read by name as
							// LinkedHashMap.
							List row = (List) iter.next();
							objCreator = (String) row.get(indexCreator);
							objName = (String) row.get(indexName);

							if (objCreator != null && objName != null) {
								HashMap paramMap = new HashMap(2);
								paramMap.put("__IXCREATOR__", objCreator.trim()); //$NON-NLS-1$

								paramMap.put("__IXNAME__", objName.trim()); //$NON-NLS-1$
								// A major version above 8 adds __IS_UNION_ALL__. The metadata is
								// read again for every row.
								if (conn.getMetaData()
										.getDatabaseMajorVersion() > 8) {
									paramMap.put("__IS_UNION_ALL__", true);
								}

								list = session
										.queryForList(
												"ZOS.explain.sql.IndexColumnInfomation", //$NON-NLS-1$
												paramMap);
								if (list != null) {
									if (result == null) {
										result = new SqlResult();
									}
									result.setData(list, true);
								}
							}
						}

						return result;

					}

				}
			} catch (Exception e) {
				throw e;
			}
		}

		return result;
	}

	/**
	 * get information related with explaining sql statement
	 * 
	 * @param sqlID
	 * @param queryNum
	 * @return
	 * @throws Exception
	 */
	public ExplainSqlResultDB2 getDetailData(ExplainSqlResultDB2 explainResult,
			Timestamp explainTime, String sqlID, int queryNum,
			Properties properties) throws Exception {
		SqlMapSession session = null;
		try {
			session = getSqlMapSession();

			return getDetailData(session, explainResult, isExistStatementTable(
					session, sqlID), explainTime, sqlID, queryNum, properties);
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}

	/**
	 * get detail data
	 * 
	 * @param session
	 * @param explainResult
	 * @param dsnStatementTable
	 * @param explainTime
	 * @param sqlID
	 * @param queryNum
	 * @return
	 * @throws Exception
	 */
	private ExplainSqlResultDB2 getDetailData(SqlMapSession session,
			ExplainSqlResultDB2 explainResult, boolean dsnStatementTable,
			Timestamp explainTime, String sqlID, int queryNum,
			Properties properties) throws Exception {
		SqlResult objectResult = getExplainObjectsData(session, explainResult
				.getMainTableResult());
		explainResult.setObjectResult(objectResult);

		if (objectResult != null) {
			SqlResult indexResult = getExplainIndexData(session, objectResult);
			explainResult.setIndexResult(indexResult);

			// Index columns are looked up only when at least one index row came back.
			if (indexResult != null) {
				SqlResult indexColumnResult = getColumnOfAllIndexes(session,
						objectResult);
				explainResult.setColumnIndexesResult(indexColumnResult);
			}

			// properties must not be null. Virtual index data is fetched only when a VIRTUALDATA
			// property exists, and its columns only when that fetch returned rows.
			if (properties.get("VIRTUALDATA") != null) {
				SqlResult vindexResult = getExplainVirtualIndexData(session,
						objectResult, sqlID, properties.get("VIRTUALDATA"));

				explainResult.setVIndexResult(vindexResult);
				if (vindexResult != null) {
					SqlResult indexVColumnResult = getColumnOfAllVIndexes(
							session, objectResult, properties
									.get("VIRTUALDATA"));

					explainResult.setColumnVIndexesResult(indexVColumnResult);
				}

			}
		}

		// Statement-table rows are read only if the caller found DSN_STATEMNT_TABLE. Predicate,
		// cost and rewrite data are always requested. The predicate and cost reads turn their own
		// failures into null, and the rewrite read turns them into the exception text.
		if (dsnStatementTable) {
			SqlResult dsnResult = dsnInfo(session, explainTime, sqlID, queryNum);
			explainResult.setExplainStmtResult(dsnResult);
		}

		// detail predicate data
		SqlResult predicateResult = getExplainPredicateData(session,
				explainTime, sqlID, queryNum);
		explainResult.setPredicateResult(predicateResult);

		// detail cost data
		SqlResult detCostResult = getExplainCostData(session, explainTime,
				sqlID, queryNum);
		explainResult.setDetCostResult(detCostResult);

		// rewritten SQL
		String rewriteSql = getExplainRewriteSQL(session, explainTime, sqlID,
				queryNum);
		explainResult.setRewriteSQL(rewriteSql);
		System.out.println("rewriteSql : " + rewriteSql);
		return explainResult;
	}

	/**
	 * Get detail data for cost in z/OS
	 * 
	 * @param session
	 * @param explainTime
	 *            The timestamp of explain run at which to retrieve data
	 * @param sqlID
	 *            Instance of PLAN_TABLE to execute program against
	 * @param queryNum
	 *            The num of queryNo
	 * @return The detail cost data of explain
	 * @throws Exception
	 */
	private SqlResult getExplainCostData(SqlMapSession session,
			Timestamp explainTime, String sqlID, int queryNum) throws Exception {
		SqlResult result = null;
		List list = null;

		if (conn != null && session != null) {
			try {
				HashMap paramMap = new HashMap(2);
				paramMap.put("__EXPLAIN_TIME__", explainTime); //$NON-NLS-1$
				paramMap.put("__QUERYNO__", queryNum); //$NON-NLS-1$
				paramMap.put("__LOGIN_USER__", sqlID.trim()); //$NON-NLS-1$

				list = getQueryResult(session, // session
						"ZOS.explain.sql.ExplainGetCostInfomation", // key
						paramMap);

				// An empty list gives null here, while getExplainPredicateData returns an empty
				// SqlResult for an empty list.
				if (list != null && list.size() > 0) {
					if (result == null) {
						result = new SqlResult();
					}
					result.setData(list, true);
				}

			} catch (Exception e) {
				result = null;
			}
		}

		return result;
	}

	/**
	 * Get detail data for predicate in z/OS
	 * 
	 * @param session
	 * @param explainTime
	 *            The timestamp of explain run at which to retrieve data
	 * @param sqlID
	 *            Instance of PLAN_TABLE to execute program against
	 * @param queryNum
	 *            The num of queryNo
	 * @return
	 * @throws Exception
	 */
	private SqlResult getExplainPredicateData(SqlMapSession session,
			Timestamp explainTime, String sqlID, int queryNum) throws Exception {
		SqlResult result = null;
		List list = null;

		if (conn != null && session != null) {
			try {
				HashMap paramMap = new HashMap(2);
				paramMap.put("__EXPLAIN_TIME__", explainTime); //$NON-NLS-1$
				paramMap.put("__QUERYNO__", queryNum); //$NON-NLS-1$
				paramMap.put("__LOGIN_USER__", sqlID.trim()); //$NON-NLS-1$

				list = getQueryResult(session, // session
						"ZOS.explain.sql.ExplainGetPredicateInfomation", // key
						paramMap);

				if (list != null) {
					if (result == null) {
						result = new SqlResult();
					}
					result.setData(list, true);
				}

			} catch (Exception e) {
				result = null;
			}
		}

		return result;
	}

	/**
	 * Get detail data for rewriten sql in z/OS
	 * 
	 * @param session
	 * @param explainTime
	 *            The timestamp of explain run at which to retrieve data
	 * @param sqlID
	 *            Instance of PLAN_TABLE to execute program against
	 * @param queryNum
	 *            The num of queryNo
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private String getExplainRewriteSQL(SqlMapSession session,
			Timestamp explainTime, String sqlID, int queryNum) throws Exception {
		String rewriteSQL = null;

		List list = null;

		if (session != null) {
			try {

				HashMap paramMap = new HashMap(1);
				paramMap.put("__EXPLAIN_TIME__", explainTime); //$NON-NLS-1$
				paramMap.put("__QUERYNO__", queryNum); //$NON-NLS-1$
				paramMap.put("__LOGIN_USER__", sqlID.trim()); //$NON-NLS-1$

				list = getQueryResult(session, // session
						"ZOS.explain.sql.ExplainGetRewriteSQL", // key
						paramMap);

				if (list != null && list.size() > 0) {
					StringBuffer sb = new StringBuffer();
					Iterator iter = list.iterator();

					// STMT values are concatenated in query order with no separator. Values that
					// are neither Clob nor String are skipped.
					while (iter.hasNext()) {

						LinkedHashMap row = (LinkedHashMap) iter.next();

						Object sqlObject = row.get("STMT");

						if (sqlObject instanceof Clob) {
							if (sqlObject != null) {
								sb.append(StringUtils
										.getStringFromClob((Clob) sqlObject));
							}

						} else if (sqlObject instanceof String) {
							sb.append((String) sqlObject);
						}

					}

					rewriteSQL = sb.toString();

				}

			} catch (Exception e) {
				// On failure the exception text is returned in place of the SQL, so the caller
				// receives a message string rather than null.
				rewriteSQL = e.toString();
			}
		}

		return rewriteSQL;
	}

	/**
	 * get detail data for static sql
	 * 
	 * @param session
	 * @param paramMap
	 * @return
	 * @throws Exception
	 */
	private SqlResult staticSqlByBindTime(SqlMapSession session, HashMap paramMap)
			throws Exception {
		SqlResult result = null;
		List list = null;

		if (conn != null) {
			try {
				if (conn.getMetaData().getDatabaseMajorVersion() <= 7) {
					HashMap tempParam = new HashMap();
					// __TABLE_NAME__ must be "CREATOR.NAME" with exactly one dot. Any other form
					// leaves the flag unset on version 7 or lower. The flag is written into the
					// caller's map.
					String objName = (String) paramMap.get("__TABLE_NAME__");
					if (objName != null) {
						String[] splitObj = objName.split("\\.");
						if (splitObj != null && splitObj.length == 2) {
							tempParam.put("__TBCREATOR__", splitObj[0]);
							tempParam.put("__TBNAME__", splitObj[1]);

							List tempList = getQueryResult(session,
									"ZOS.explain.sql.isExistParent_QBlocknoColumn",
									tempParam);

							if (tempList != null && tempList.size() > 0) {
								paramMap.put("isExist_ParentQBlockNo_Col", true);
							}
						}
					}
				} else {
					paramMap.put("isExist_ParentQBlockNo_Col", true);
				}

				list = getQueryResult(session, // session
						"ZOS.explain.sql.StaticExplainResult", // key
						paramMap);

			} catch (Exception e) {
				throw e;
			}
		}

		// A non-null list gives a SqlResult even when empty. getStaticExplainResult checks for
		// zero rows itself.
		if (list != null) {
			result = new SqlResult();
			result.setData(list);
		}

		return result;
	}

	/**
	 * get detail data for target object
	 * 
	 * @param objectResult
	 * @return
	 * @throws Exception
	 */
	private SqlResult getExplainObjectsData(SqlMapSession session,
			SqlResult objectResult) throws Exception {
		SqlResult result = null;
		List list = null;
		if (conn != null && objectResult != null) {
			try {
				if (objectResult.getRows() != null
						&& objectResult.getRows().size() > 0) {
					// Plan rows name the table creator and name CRTR and TNM. Without both columns
					// nothing is queried and null is returned.
					int indexCRTR = -1, indexTNM = -1;
					String[] columns = objectResult.getColumnsArray();
					for (int i = 0; i < columns.length; i++) {
						if (columns[i].equals("CRTR")) {
							indexCRTR = i;
						} else if (columns[i].equals("TNM")) {
							indexTNM = i;
						}

						if (indexCRTR != -1 && indexTNM != -1) {
							break;
						}
					}

					if (indexCRTR != -1 && indexTNM != -1) {
						Iterator iter = objectResult.getRows().iterator();

						String crtr, tnm;
						List crtrList = new ArrayList();
						List tnmList = new ArrayList();
						while (iter.hasNext()) {
							List row = (List) iter.next();
							crtr = (String) row.get(indexCRTR);
							tnm = (String) row.get(indexTNM);

							if (crtr != null && tnm != null) {
								HashMap paramMap = new HashMap(2);
								paramMap.put("__CRTR__", crtr.trim()); //$NON-NLS-1$

								paramMap.put("__TNM__", tnm.trim()); //$NON-NLS-1$

								if (crtrList.contains(crtr.trim())
										&& tnmList.contains(tnm.trim())) {
									continue;
								}
								crtrList.add(crtr.trim());
								tnmList.add(tnm.trim());

								list = getQueryResult(session,	//session
																"ZOS.explain.sql.TableInfomation", //key
																paramMap);
								
								if (list != null && list.size() > 0) {
									if (result == null) {
										result = new SqlResult();
									}
									result.setData(list, true);
								}
							}
						}

						return result;

					}
				}
			} catch (Exception e) {
				throw e;
			}
		}

		return result;
	}

	/**
	 * get detail data for target index
	 * 
	 * @param session
	 * @param objectResult
	 * @return
	 * @throws Exception
	 */
	private SqlResult getExplainIndexData(SqlMapSession session,
			SqlResult objectResult) throws Exception {
		SqlResult result = null;
		List list = null;

		if (conn != null && session != null && objectResult != null) {
			try {
				if (objectResult.getRows() != null
						&& objectResult.getRows().size() > 0) {
					// objectResult here is the table result, whose CREATOR and NAME columns drive
					// one IndexInfomation query per row. Null is returned when no query returns
					// rows.
					int indexCREATOR = -1, indexNAME = -1;
					String[] columns = objectResult.getColumnsArray();
					for (int i = 0; i < columns.length; i++) {
						if (columns[i].equals("CREATOR")) {
							indexCREATOR = i;
						} else if (columns[i].equals("NAME")) {
							indexNAME = i;
						}

						if (indexCREATOR != -1 && indexNAME != -1) {
							break;
						}
					}

					if (indexCREATOR != -1 && indexNAME != -1) {
						Iterator iter = objectResult.getRows().iterator();

						String creator, name;
						while (iter.hasNext()) {
							List row = (List) iter.next();
							creator = (String) row.get(indexCREATOR);
							name = (String) row.get(indexNAME);

							if (creator != null && name != null) {
								HashMap paramMap = new HashMap(2);
								paramMap.put("__CREATOR__", creator.trim()); //$NON-NLS-1$

								paramMap.put("__NAME__", name.trim()); //$NON-NLS-1$

								list = getQueryResult(session,	//session
																"ZOS.explain.sql.IndexInfomation", //key
																paramMap);
								
								if (list != null && list.size() > 0) {
									if (result == null) {
										result = new SqlResult();
									}
									result.setData(list, true);
								}
							}
						}

						return result;
					}
				}
			} catch (Exception e) {
				throw e;
			}
		}

		return result;
	}

	/**
	 * get detail data for target virtual index
	 * 
	 * @param session
	 * @param objectResult
	 * @return
	 * @throws Exception
	 */
	private SqlResult getExplainVirtualIndexData(SqlMapSession session,
			SqlResult objectResult, String sqlID, Object viData)
			throws Exception {
		SqlResult result = null;
		List list = null;

		if (conn != null && session != null && objectResult != null) {
			try {
				if (objectResult.getRows() != null
						&& objectResult.getRows().size() > 0) {
					int indexCREATOR = -1, indexNAME = -1;
					String[] columns = objectResult.getColumnsArray();
					for (int i = 0; i < columns.length; i++) {
						if (columns[i].equals("CREATOR")) {
							indexCREATOR = i;
						} else if (columns[i].equals("NAME")) {
							indexNAME = i;
						}

						if (indexCREATOR != -1 && indexNAME != -1) {
							break;
						}
					}

					if (indexCREATOR != -1 && indexNAME != -1) {
						Iterator iter = objectResult.getRows().iterator();

						String creator, name;
						while (iter.hasNext()) {
							List row = (List) iter.next();
							creator = (String) row.get(indexCREATOR);
							name = (String) row.get(indexNAME);

							LinkedHashMap vitualData = (LinkedHashMap) viData;

							Iterator virtualIter = vitualData.keySet()
									.iterator();
							// The OR list is rebuilt, the same each time, for every row. For
							// entries (C1, I1) and (C2, I2) it becomes "(( IXCREATOR = 'C1' AND
							// IXNAME = 'I1' )  OR ( IXCREATOR = 'C2' AND IXNAME = 'I2' ) )". With
							// only __OWNERLIST__ present it stays empty. A null name becomes the
							// text null through String.valueOf.
							StringBuffer bp = new StringBuffer();
							while (virtualIter.hasNext()) {
								String key = (String) virtualIter.next();

								if (key.equals("__OWNERLIST__")) {
									continue;
								}

								HashMap data = (HashMap) vitualData.get(key);
								String ixCreator = (String) data
										.get("IXCREATOR");
								String ixName = (String) data.get("IXNAME");

								// The first entry finds bp empty and opens with "(". Every later
								// one finds it longer than one character and adds OR.
								if (bp.length() > 1) {
									bp.append(" OR ");
								} else {
									bp.append("(");
								}

								// quotes are doubled so the names stay SQL literals
								bp.append("( IXCREATOR = '"
										+ String.valueOf(ixCreator).replace("'", "''") + "'");
								bp.append(" AND IXNAME = '"
										+ String.valueOf(ixName).replace("'", "''") + "' ) ");

							}
							if (bp.length() > 0) {
								bp.append(")");
							}

							if (creator != null && name != null) {
								HashMap paramMap = new HashMap(2);
								paramMap.put("__CREATOR__", creator.trim()); //$NON-NLS-1$

								paramMap.put("__NAME__", name.trim()); //$NON-NLS-1$

								paramMap.put("__SQLID__", sqlID); //$NON-NLS-1$

								paramMap.put("__IXCREATORNAME__", bp.toString()); //$NON-NLS-1$

								list = getQueryResult(session,	//session
																"ZOS.explain.sql.VirtualIndexInfomation", //key
																paramMap);

								if (list != null && list.size() > 0) {
									if (result == null) {
										result = new SqlResult();
									}
									result.setData(list, true);
								}
							}
						}

						return result;
					}
				}
			} catch (Exception e) {
				throw e;
			}
		}

		return result;
	}

	/**
	 * get state information for sql statement
	 * 
	 * @param sqlID
	 * @param queryNum
	 * @return
	 * @throws Exception
	 */
	private SqlResult dsnInfo(SqlMapSession session, Timestamp explainTime,
			String sqlID, int queryNum) throws Exception {
		SqlResult result = null;
		List list = null;
		if (conn != null) {
			try {
				HashMap paramMap = new HashMap(1);
				paramMap.put("__EXPLAIN_TIME__", explainTime); //$NON-NLS-1$

				// This query uses __CREATOR__ and __QUERY_NO__, unlike the other detail queries,
				// which use __LOGIN_USER__ and __QUERYNO__. An empty list gives an empty SqlResult
				// and a failure gives null.
				paramMap.put("__CREATOR__", sqlID.toUpperCase()); //$NON-NLS-1$

				paramMap.put("__QUERY_NO__", queryNum); //$NON-NLS-1$

				list = getQueryResult(session,	//session
												"ZOS.explain.sql.GetStateMNTTableData", //key
												paramMap);
				
			} catch (Exception e) {
				list = null;// Best effort is enough...
			}
		}

		if (list != null) {
			result = new SqlResult();
			result.setData(list);
		}

		return result;
	}

	/**
	 * set Tree string
	 * 
	 * @param result
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List makeTreeNodes(SqlResult result) {
		List treeNodes = new ArrayList();
		// The 17 names fill treeString by position, and makeTreeNodeString reads it by that
		// position. Index 5 is the join method, 10 the access type, 11 the matching column count,
		// and 12 and 13 the index creator and name.
		String[] treeName = new String[] { "COLLID", "PROGNAME", "QNO", "QBNO",
				"QBTP", "MT", "JTP", "CRTR", "TNM", "TLM", "AT", "MC",
				"ACCRTR", "ACNM", "PF", "IO", "PARAMODE" };
		// Sort flags are ordered unique, join, ORDER BY, GROUP BY, the same order in which
		// makeTreeNodeString tests them.
		String[] sortNName = new String[] { "SNU", "SNJ", "SNO", "SNG" };
		String[] sortCName = new String[] { "SCU", "SCJ", "SCO", "SCG" };
		// treeString, sortn and sortc are reused for every row. makeTreeNodeString copies what it
		// needs into a new array, so earlier nodes are not overwritten.
		String[] treeString = new String[17];
		char[] sortn = new char[4];
		char[] sortc = new char[4];
		LinkedHashMap obj;
		for (int i = 0; i < result.getRows().size(); i++) {
			for (int j = 0; j < treeName.length; j++) {
				obj = (LinkedHashMap) ((List) result.getData()).get(i);
				if (obj.get(treeName[j]) == null) {
					treeString[j] = "";
				} else {
					treeString[j] = obj.get(treeName[j]).toString().trim();
				}
			}
			for (int j = 0; j < sortNName.length; j++) {
				obj = (LinkedHashMap) ((List) result.getData()).get(i);
				if (obj.get(sortNName[j]) == null) {
					sortNName[j] = "";
				} else {
					// Only the first character of each sort flag is kept, and makeTreeNodeString
					// compares it with 'Y'.
					sortn[j] = obj.get(sortNName[j]).toString().trim().charAt(
							0);
				}
			}
			for (int j = 0; j < sortCName.length; j++) {
				obj = (LinkedHashMap) ((List) result.getData()).get(i);
				if (obj.get(sortCName[j]) == null) {
					sortCName[j] = "";
				} else {
					sortc[j] = obj.get(sortCName[j]).toString().trim().charAt(
							0);
				}
			}
			treeNodes.add(makeTreeNodeString(treeString, sortn, sortc));
		}
		return treeNodes;

	}

	/**
	 * set stmt string to get info about DSN_STATEMNT_TABLE table
	 * 
	 * @param tableResultData
	 * @return
	 */
	private List getStmtString(List tableResultData) {
		List stmtStringList = new ArrayList();
		LinkedHashMap bfTableResultData;

		for (int i = 0; i < tableResultData.size(); i++) {
			String[] stmtString = new String[5];

			bfTableResultData = (LinkedHashMap) tableResultData.get(i);

			// Positions 0 to 4 are APPLNAME, PROGNAME, COLLID, QNO and BIND_TIME, the order
			// ExplainStmtInfo reads them in. Only APPLNAME may be null, since the others are
			// converted with toString. BIND_TIME is passed in its string form.
			stmtString[0] = (String) bfTableResultData.get("APPLNAME");
			stmtString[1] = bfTableResultData.get("PROGNAME").toString();
			stmtString[2] = bfTableResultData.get("COLLID").toString();
			stmtString[3] = bfTableResultData.get("QNO").toString();
			stmtString[4] = bfTableResultData.get("BIND_TIME").toString();

			stmtStringList.add(stmtString);

		}

		return stmtStringList;
	}

	/**
	 * get information about DSN_STATEMNT_TABLE table
	 * 
	 * @param session
	 * @param sqlID
	 * @param stmtStrings
	 * @return
	 * @throws Exception
	 */
	private List ExplainStmtInfo(SqlMapSession session, String sqlID,
			List stmtStrings) throws Exception {
		List strList = new ArrayList();
		try {
			for (int i = 0; i < stmtStrings.size(); i++) {
				SqlResult result = null;
				String[] bfstr = new String[5];

				bfstr = (String[]) stmtStrings.get(i);

				HashMap paramMap = new HashMap(1);
				paramMap.put("__LOGIN_USER__", sqlID);
				List resultList = null;

				// With no APPLNAME the key is left out of the map instead of being set to null.
				if (bfstr[0] == null) {
					// 'APPLNAME' is null
					paramMap.put("__PROGNAME__", bfstr[1]);
					paramMap.put("__COLLID__", bfstr[2]);
					paramMap.put("__QNO__", bfstr[3]);
					paramMap.put("__BIND_TIME__", bfstr[4]);
				} else {
					paramMap.put("__APPLNAME__", bfstr[0]);
					paramMap.put("__PROGNAME__", bfstr[1]);
					paramMap.put("__COLLID__", bfstr[2]);
					paramMap.put("__QNO__", bfstr[3]);
					paramMap.put("__BIND_TIME__", bfstr[4]);
				}

				resultList = session.queryForList(
						"ZOS.explain.sql.StateMNTable", paramMap);
				if (resultList != null) {
					result = new SqlResult();
					result.setData(resultList);
				}
				// One entry is added per plan row, null when the query returns null, so positions
				// stay aligned with the tree nodes built from the same rows.
				strList.add(result);
			}

			return strList;
		} catch (Exception e) {
			// Any failure drops every entry collected so far and returns an empty list.
			strList = new ArrayList();//Best effort is enough
		}

		return strList;
	}

	/**
	 * set explain result string
	 * 
	 * @param treeString
	 * @param sortn
	 * @param sortc
	 * @return
	 */
	protected String[] makeTreeNodeString(String[] treeString, char[] sortn,
			char[] sortc) {
		// indicate whether ACCESSTYPE = I, I1, MX or N is true
		boolean accesstype = false;

		// indicate whether ACCESSTYPE = MX is true
		boolean multipleindex = false;

		// Returns 14 display strings. Entries 0 to 4 are copied, then come join method, join type,
		// table, lock mode, access type, index, prefetch, index-only and parallelism.
		// treeString[5] and [11] are parsed as int, so an empty method or matching-column value
		// throws NumberFormatException.
		String[] treeNodeString = new String[14];
		treeNodeString[0] = treeString[0]; // COLLID
		treeNodeString[1] = treeString[1]; // PROGNAME
		treeNodeString[2] = treeString[2]; // QNO
		treeNodeString[3] = treeString[3]; // QB
		treeNodeString[4] = treeString[4]; // QBTP

		// set method type with its exact name
		int method = Integer.parseInt(treeString[5]);
		switch (method) {
		case 1:
			treeNodeString[5] = "Nested Loop Join";
			break;
		case 2:
			treeNodeString[5] = "Merge Scan Join";
			break;
		case 3:
			// For method 3 the first set flag wins in the order unique, join, ORDER BY, GROUP BY,
			// and either the sortn or the sortc flag counts. sortn {'N','Y','Y','N'} gives "Join
			// Sort".
			if (sortn[0] == 'Y' || sortc[0] == 'Y') {
				treeNodeString[5] = "Unique Sort";
			} else if (sortn[1] == 'Y' || sortc[1] == 'Y') {
				treeNodeString[5] = "Join Sort";
			} else if (sortn[2] == 'Y' || sortc[2] == 'Y') {
				treeNodeString[5] = "ORDER BY Sort";
			} else if (sortn[3] == 'Y' || sortc[3] == 'Y') {
				treeNodeString[5] = "GROUP BY Sort";
			} else {
				treeNodeString[5] = "";
			}
			break;
		case 4:
			treeNodeString[5] = "Hybrid Join";
			break;
		default:
			treeNodeString[5] = "";
		}

		// set join type with its exact name
		if (treeString[6].equalsIgnoreCase("F")) {
			treeNodeString[6] = "Full Outer Join";
		} else if (treeString[6].equalsIgnoreCase("L")) {
			treeNodeString[6] = "Left(Right) Outer Join";
		} else if (treeString[6].equalsIgnoreCase("S")) {
			treeNodeString[6] = "Star Join";
		} else { // "" or "blank"
			treeNodeString[6] = "";
		}

		// add table owner name with table creator and table name
		if (method != 3) {
			treeNodeString[7] = treeString[7] + "." + treeString[8];
			// A lone "." means both creator and name were empty, so nothing is shown.
			if (!(treeNodeString[7].equalsIgnoreCase("."))) {
				treeNodeString[7] = "Table : " + treeNodeString[7];
			} else {
				treeNodeString[7] = "";
			}
		} else { // remove corresponding table information in SORT method
			treeNodeString[7] = "";
		}

		// set lock mode type with its exact name
		if (treeString[9].equalsIgnoreCase("IS")) {
			treeNodeString[8] = "Intent share lock";
		} else if (treeString[9].equalsIgnoreCase("IX")) {
			treeNodeString[8] = "Intent exclusive lock";
		} else if (treeString[9].equalsIgnoreCase("S")) {
			treeNodeString[8] = "Share lock";
		} else if (treeString[9].equalsIgnoreCase("U")) {
			treeNodeString[8] = "Update lock";
		} else if (treeString[9].equalsIgnoreCase("X")) {
			treeNodeString[8] = "Exclusive lock";
		} else if (treeString[9].equalsIgnoreCase("SIX")) {
			treeNodeString[8] = "Share with Intent exclusive lock";
		} else if (treeString[9].equalsIgnoreCase("N")) {
			treeNodeString[8] = "UR isolation; no lock";
		} else if (treeString[9].equalsIgnoreCase("NS")) {
			treeNodeString[8] = "For UR isolation; no lock; "
					+ "for CS, RS, or RR, S lock";
		} else if (treeString[9].equalsIgnoreCase("NIS")) {
			treeNodeString[8] = "For UR isolation; no lock; "
					+ "for CS, RS, or RR, IS lock";
		} else if (treeString[9].equalsIgnoreCase("NSS")) {
			treeNodeString[8] = "For UR isolation; no lock; "
					+ "for CS or RS, an IS lock, " + "for RR, an S lock";
		} else if (treeString[9].equalsIgnoreCase("SS")) {
			treeNodeString[8] = "For UR, CS, or RS isolation, an IS lock; "
					+ "for RR, an S lock";
		} else { // ""
			treeNodeString[8] = "";
		}

		// set lock mode with its lock mode (exact name)
		if (!(treeNodeString[8].equalsIgnoreCase(""))) {
			StringBuffer strbuf = new StringBuffer();
			strbuf.append("Lock Mode : ");
			strbuf.append(treeString[9]);
			strbuf.append("(");
			strbuf.append(treeNodeString[8]);
			strbuf.append(")");
			treeNodeString[8] = strbuf.toString();
		}

		// set access type with its exact name
		int matchcols = Integer.parseInt(treeString[11]);
		if (treeString[10].equalsIgnoreCase("R")) {
			treeNodeString[9] = "Tablespace Scan";
		} else if (treeString[10].equalsIgnoreCase("I")) {
			if (matchcols == 0) {
				treeNodeString[9] = "Non Matching Index Scan";
			} else if (matchcols > 0) {
				treeNodeString[9] = "Matching Index Scan";
			}
			accesstype = true;
		} else if (treeString[10].equalsIgnoreCase("I1")) {
			treeNodeString[9] = "One Fetch Index Scan";
			accesstype = true;
		} else if (treeString[10].equalsIgnoreCase("M")) {
			treeNodeString[9] = "Multiple Index Scan";
		} else if (treeString[10].equalsIgnoreCase("MX")) {
			treeNodeString[9] = treeString[12] + "." + treeString[13];
			if (!treeNodeString[9].equalsIgnoreCase(".")) {
				treeNodeString[9] = "Multiple Index : " + treeNodeString[9];
			} else {
				treeNodeString[9] = "";
			}
			accesstype = true;
			multipleindex = true;
		} else if (treeString[10].equalsIgnoreCase("MI")) {
			treeNodeString[9] = "Multiple Indexes Intersection";
		} else if (treeString[10].equalsIgnoreCase("MU")) {
			treeNodeString[9] = "Multiple Indexes Union";
		} else if (treeString[10].equalsIgnoreCase("N")) {
			treeNodeString[9] = "In List Matching Index Scan";
			accesstype = true;
		} else { // "" or "blank"
			treeNodeString[9] = "";
		}

		// add matching column number with its access type
		if (accesstype) {
			treeNodeString[9] = treeNodeString[9] + "(Matching Column : "
					+ matchcols + ")";
		}

		if (!multipleindex) {// add index information when not a Multiple Index
			// combine index creator with its index name
			if (method != 3) {
				treeNodeString[10] = treeString[12] + "." + treeString[13];
				if (!treeNodeString[10].equalsIgnoreCase(".")) {
					treeNodeString[10] = "Index : " + treeNodeString[10];
				} else {
					treeNodeString[10] = "";
				}
			} else { // remove corresponding index information in SORT method
				treeNodeString[10] = "";
			}

			// set prefetch type with its exact name
			if (treeString[14].equalsIgnoreCase("S")) {
				treeNodeString[11] = "Sequential Prefetch";
			} else if (treeString[14].equalsIgnoreCase("L")) {
				treeNodeString[11] = "List Prefetch";
			} else { // "" or "blank"
				treeNodeString[11] = "";
			}

			// set index columns only (boolean type)
			if (method != 3) {
				if (treeString[15].equalsIgnoreCase("Y")) {
					treeNodeString[12] = "Index Only";
				} else {
					treeNodeString[12] = "";
				}
			} else { // remove corresponding index information in SORT method
				treeNodeString[12] = "";
			}

			// set query parallelism type with its exact name
			if (treeString[16].equalsIgnoreCase("I")) {
				treeNodeString[13] = "Query I/O Parallelism";
			} else if (treeString[16].equalsIgnoreCase("C")) {
				treeNodeString[13] = "Query CP Parallelism";
			} else if (treeString[16].equalsIgnoreCase("X")) {
				treeNodeString[13] = "Sysplex Query Parallelism";
			} else { // "" or "blank"
				treeNodeString[13] = "";
			}
		} else { // remove additional Strings
			// For MX the index creator and name are already in the access-type text, so index,
			// prefetch, index-only and parallelism stay blank.
			treeNodeString[10] = "";
			treeNodeString[11] = "";
			treeNodeString[12] = "";
			treeNodeString[13] = "";
		}
		return treeNodeString;
	}

	/**
	 * @return the startTime
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * @return the endTime
	 */
	public long getEndTime() {
		return endTime;
	}

	/**
	 * enable or disable the feature for avoiding explain errors
	 * 
	 * @param avoidExplainError
	 *            true to enable, false to disable
	 */
	public void setAvoidExplainError(boolean avoidExplainError) {
		this.avoidExplainError = avoidExplainError;
	}

	/**
	 * @return true if the feature for avoiding explain errors is enabled
	 */
	public boolean isAvoidExplainError() {
		return avoidExplainError;
	}

	/**
	 * whether DECLARE/SELECT and INTO host variables are handled by the
	 * helper instead of being stripped directly
	 */
	public boolean isAvoidExplainDeclareSkip() {
		return avoidExplainDeclareSkip;
	}

	/**
	 * whether DECLARE/SELECT and INTO host variables are handled by the
	 * helper instead of being stripped directly
	 * 
	 * @param avoidExplainDeclareSkip
	 */
	public void setAvoidExplainDeclareSkip(boolean avoidExplainDeclareSkip) {
		this.avoidExplainDeclareSkip = avoidExplainDeclareSkip;
	}
}
