/*
 * Runs DB2 for z/OS explain work on a connection that `setConnection` supplies, and returns an
 * `ExplainSqlResultDB2`. It works in four ways: it reads results stored at a given explain time,
 * it explains a given SQL text, it loads detail for a row already selected from a plan table, or
 * it does a static explain of a bound package. Each `execute` starts plugin progress, looks up the
 * current SQLID once, checks the connection out, and starts a timer that keeps the progress
 * message updated with the elapsed time. Each then builds an `ExplainCoreForZOS`, and its
 * `finally` checks the connection back in, stops the timer and ends progress. Errors are caught
 * and stored on the returned result instead of propagating.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.db2;

import com.ibatis.common.jdbc.exception.NestedSQLException;
import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.zendarex.angelus.explain.db2.resources.ExplainCoreForZOS;
import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoDB2;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.PackageStatementAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.StatementAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.ExplainSql;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;

public class ExplainSqlForZOS extends ExplainSql implements ICancelable {

	/**
	 * Looked up from the connection on the first `execute` that finds it null, then reused by
	 * later calls; a value given through `setSqlId` skips that lookup.
	 */
	private String sqlId = null;
	private String schema = null;
	/**
	 * Handed on only by `execute(String, String)`, under the properties key `VIRTUALDATA`.
	 */
	@SuppressWarnings("unchecked")
	private LinkedHashMap virtualData = null;
	/**
	 * Created on first need and kept across calls; each call puts its keys into the same object,
	 * so keys such as `PROGRAM` or `VIRTUALDATA` put by one call are still present in later calls.
	 */
	private Properties properties = null;
	/**
	 * With this null, every `execute` returns an empty result right after progress starts.
	 */
	private Connection connection = null;
	private ExplainCoreForZOS explainRes = null;

	/**
	 * Start time of the current execute, read from the timer thread by `ElapsedTimer`.
	 */
	private long executeTime = 0;
	/**
	 * Read only by `execute(String, String)`, which checks it after the explain runs and again
	 * after results are read.
	 */
	private boolean isCancel = false;

	/**
	 * Without explain properties; the first `execute` that needs them creates an empty
	 * `Properties`.
	 */
	public ExplainSqlForZOS(ConnectionInfo connInfo) {
		super(connInfo);
	}

	/**
	 * Explain SQL Constructor
	 * @param connInfo    - ConnectionInfo object
	 * @param properties  - Explain Properties Object (USERID, SQLID)
	 */
	public ExplainSqlForZOS(ConnectionInfo connInfo, Properties properties) {
		super(connInfo);
		this.properties = properties;
	}

	@SuppressWarnings("unchecked")
	public void setVirtualData(LinkedHashMap virtualData) {
		this.virtualData = virtualData;
	}

	@Override
	public void cancel() {
		isCancel = true;
	}

	/**
	 * Runs no new explain; it asks the explain core for results recorded at `explainTime` and
	 * passes `prevQuery` through.
	 */
	public ExplainSqlResultDB2 execute(Timestamp explainTime, String prevQuery) throws Exception {
		ExplainSqlResultDB2 explainResult = new ExplainSqlResultDB2();
		PluginInstance plugin = PluginInstance.getInstance();
		Timer timer = null;
		try {
			plugin.startProgress(this, NLS_Constants.PROGRESS_Explain_Executing + "...");

			// The `finally` still runs here: progress ends, and the check-in is skipped because
			// the connection is null.
			if(connection == null) {
				return explainResult;
			}
			// get the current sqlid
			if(sqlId == null) {
				// The cast requires the connection info to be the DB2 kind; this lookup runs
				// before the connection is checked out.
				sqlId = ((ConnectionInfoDB2)connInfo).getCurrentSQLID(connection);
			}

			// check out the connection
			connInfo.checkOut(connection);

			executeTime = System.currentTimeMillis();
			timer = new Timer("Explain Timer");
			// The first tick comes after 100 ms and then one every 100 ms, on the timer's own
			// thread, until `finally` cancels it.
			timer.schedule(new ElapsedTimer(), 100, 100);

			explainRes = new ExplainCoreForZOS(connection, sqlId);
			explainRes.setAvoidExplainError(true);
			explainRes.setAvoidExplainDeclareSkip(true);

			// Is explain table exist?
			if(explainRes.isExistExplainTable()) {
				if(properties == null) {
					properties = new Properties();
				}
				// Overwrites any `USERID` and `SQLID` already in a caller-supplied properties
				// object.
				properties.put("USERID"  , connInfo.getUser());
				properties.put("SQLID", sqlId);
				explainResult = explainRes.getExplainResult(explainResult, explainTime, prevQuery, properties);
			} else {
				explainResult.setMessage(NLS_Constants.EXCEPTION_ExplainSql_0);
			}

		} catch(NestedSQLException ne) {
			// `NestedSQLException` is caught before the general `SQLException`, so the wrapped
			// cause is stored rather than the wrapper.
			ne.printStackTrace();
			explainResult.setData(ne.getCause());
		} catch(SQLException se) {
			se.printStackTrace();
			explainResult.setData(se);
		} catch(Exception e) {
			e.printStackTrace();
			explainResult.setData(e);
		} finally {
			// Runs on the early return as well, so progress always ends and the timer never
			// outlives the call.
			if(connection != null) {
				connInfo.checkIn(connection);
			}
			if(timer != null) {
				timer.cancel();
			}
			plugin.doneProgress(this);
		}
		return explainResult;
	}

	/**
	 * Explains the statement with the default query number.
	 */
	public ExplainSqlResultDB2 execute(String sql) throws Exception {
		// Uses the fixed query number "999999" as `prevQuery`.
		return execute("999999", sql);
	}

	/**
	 * `prevQuery` is the query number handed to `executeExplain`, which explains `sql` and returns
	 * the explain timestamp that the later result lookup uses.
	 */
	public ExplainSqlResultDB2 execute(String prevQuery, String sql) throws Exception {
		ExplainSqlResultDB2 explainResult = new ExplainSqlResultDB2();
		PluginInstance plugin = PluginInstance.getInstance();
		Timer timer = null;

		try {
			plugin.startProgress(this, NLS_Constants.PROGRESS_Explain_Executing + "...");

			//check connection is null
			if(connection == null) {
				return explainResult;
			}
			// get the current sqlid
			if(sqlId == null) {
				sqlId = ((ConnectionInfoDB2)connInfo).getCurrentSQLID(connection);
			}
			// check out the connection
			connInfo.checkOut(connection);

			executeTime = System.currentTimeMillis();
			timer = new Timer("Explain Timer");
			timer.schedule(new ElapsedTimer(), 100, 100);

			explainRes = new ExplainCoreForZOS(connection, sqlId);
			explainRes.setAvoidExplainError(true);
			explainRes.setAvoidExplainDeclareSkip(true);

			// Is explain table exist?
			if(explainRes.isExistExplainTable()) {

				Timestamp explainTime = explainRes.executeExplain(prevQuery, sql);
				// Check Cancel
				if(isCancel) {
					throw new InterruptedException(NLS_Constants.EXCEPTION_Explain_Canceled);
				}

				if(properties == null) {
					properties = new Properties();
				}

				properties.put("USERID", connInfo.getUser());
				properties.put("SQLID", sqlId);

				// for ParamName Convert
				if(virtualData != null) {
					properties.put("VIRTUALDATA", virtualData);
				}

				// Set on the result before `getExplainResult`, which receives this object and
				// returns the one that replaces it.
				explainResult.setOriginalSQL(sql);
				// `null` is passed as the previous query here, unlike the timestamp variant.
				explainResult = explainRes.getExplainResult(explainResult, explainTime, null, properties);

				// Check Cancel
				if(isCancel) {
					throw new InterruptedException(NLS_Constants.EXCEPTION_Explain_Canceled);
				}


			} else {
				explainResult.setMessage(NLS_Constants.EXCEPTION_ExplainSql_0);
			}
		} catch(NestedSQLException ne) {
			ne.printStackTrace();
			explainResult.setData(ne.getCause());
		} catch(SQLException se) {
			se.printStackTrace();
			explainResult.setData(se);
		} catch(Exception e) {
			e.printStackTrace();
			explainResult.setData(e);
		} finally {
			if(connection != null) {
				connInfo.checkIn(connection);
			}
			if(timer != null) {
				timer.cancel();
			}

			plugin.doneProgress(this);
		}
		return explainResult;
	}

	/**
	 * Detail for a plan-table row the caller already fetched; an empty result list leaves the
	 * result empty, and no exception leaves this method.
	 */
	public ExplainSqlResultDB2 execute(SqlResult sqlResult) {

		ExplainSqlResultDB2 explainResult = new ExplainSqlResultDB2();
		PluginInstance plugin = PluginInstance.getInstance();
		Timer timer = null;

		try {
			plugin.startProgress(this, NLS_Constants.PROGRESS_Explain_Executing + "...");

			if(connection != null) {
				// get the current sqlid
				if(sqlId == null) {
					sqlId = ((ConnectionInfoDB2)connInfo).getCurrentSQLID(connection);
				}

				// check out the connection
				connInfo.checkOut(connection);

				executeTime = System.currentTimeMillis();
				timer = new Timer("Explain Timer");
				timer.schedule(new ElapsedTimer(), 100, 100);

				explainRes = new ExplainCoreForZOS(connection, sqlId);
				explainRes.setAvoidExplainError(true);
				explainRes.setAvoidExplainDeclareSkip(true);

				// get the result data of match data
				List resList = (List)sqlResult.getData();
				if(resList.size() > 0) {
					@SuppressWarnings("unchecked")
					LinkedHashMap lhm = (LinkedHashMap)resList.get(0);
					//get the bind time
					Timestamp explainTime = null;
					Object obj = lhm.get("BIND_TIME");
					// `BIND_TIME` may arrive as a `Timestamp` or as a string, which `DateTimeUtil`
					// parses.
					if(obj instanceof Timestamp) {
						explainTime = (Timestamp)obj;
					} else {
						explainTime = DateTimeUtil.getJavaTimestamp((String)obj);
					}
					explainResult.setExplainTime(explainTime);

					// `QNO` must be an `Integer`; any other type throws `ClassCastException`,
					// which the general catch stores on the result.
					int queryNum = ((Integer)lhm.get("QNO")).intValue();
					String progName = (String)lhm.get("PROGNAME");
					String applName = (String)lhm.get("APPLNAME");
					String pkgSchema = (String)lhm.get("COLLID");
					String version = (String)lhm.get("VERSION");

					// `progName` fills both program-name arguments of the owner lookup.
					String owner = explainRes.getPlanTableOwner(pkgSchema, progName, applName, progName, version);

					explainResult.setMainTableResult(sqlResult);

					// Throws when no statement text is found; that exception ends up in the result
					// through the general catch.
					String originalSQL = getSqlStmtData(connection, pkgSchema, owner, progName, applName, queryNum, version);
					explainResult.setOriginalSQL(originalSQL);

					if(properties == null) {
						properties = new Properties();
					}

					properties.put("PROGRAM", progName);
					properties.put("SQLID", sqlId);
					properties.put("USERID", connInfo.getUser());

					explainResult = explainRes.getDetailData(explainResult, explainTime, owner, queryNum, properties);
				}
			}

		} catch(NestedSQLException ne) {
			ne.printStackTrace();
			explainResult.setData(ne.getCause());
			return explainResult;
		} catch(SQLException se) {
			se.printStackTrace();
			explainResult.setException(se);
			return explainResult;
		} catch(Exception e) {
			e.printStackTrace();
			explainResult.setException(e);
			return explainResult;
		} finally {
			if(connection != null) {
				connInfo.checkIn(connection);
			}
			if(timer != null) {
				timer.cancel();
			}
			plugin.doneProgress(this);
		}
		return explainResult;

	}

	/**
	 * Static Explain (execute using Package information)
	 *
	 * @param queryNum - package information (PKG_SCHEMA, PKG_NAME, __STMTNO__, __BINDTIME__, ...)
	 */
	public ExplainSqlResultDB2 execute(HashMap queryNum) throws Exception {

		// Static explain of a package statement; despite its name, the `queryNum` map carries the
		// package keys read below.
		ExplainSqlResultDB2 explainResult = new ExplainSqlResultDB2();
		PluginInstance plugin = PluginInstance.getInstance();
		Timer timer = null;
		try {
			plugin.startProgress(this, NLS_Constants.PROGRESS_Explain_Executing + "...");

			//check connection is null
			if(connection == null) {
				return explainResult;
			}

			// get the current sqlid
			if(sqlId == null) {
				sqlId = ((ConnectionInfoDB2)connInfo).getCurrentSQLID(connection);
			}

			// check out the connection
			connInfo.checkOut(connection);

			executeTime = System.currentTimeMillis();
			timer = new Timer("Explain Timer");
			timer.schedule(new ElapsedTimer(), 100, 100);

			explainRes = new ExplainCoreForZOS(connection, sqlId);
			explainRes.setAvoidExplainError(true);
			explainRes.setAvoidExplainDeclareSkip(true);

			String pkgSchema = (String)queryNum.get("PKG_SCHEMA");
			String pkgName = (String)queryNum.get("PKG_NAME");
			String location = (String)queryNum.get("__LOCATION__");
			String version = (String)queryNum.get("__VERSION__");
			String sqlApplName = (String)queryNum.get("__APPLNAME__");
			String sqlProgName = (String)queryNum.get("__PROGNAME__");

			Timestamp comparativeTime = null;
			boolean isExplainBind = false;
			int queryNo = -1;

			// statement table
			if(queryNum.get("__STMTNO__") != null) {
				queryNo = Integer.parseInt(queryNum.get("__STMTNO__").toString());

				comparativeTime = explainRes.getBindTime(pkgSchema, pkgName, sqlApplName, sqlProgName, location, version);
				isExplainBind = explainRes.isExplainBind(pkgSchema, pkgName, sqlApplName, sqlProgName, location, version);
			} else {
				comparativeTime = DateTimeUtil.getJavaTimestamp((String)queryNum.get("__BINDTIME__"));

				String explain = (String)queryNum.get("__EXPLAIN__");

				if(explain == null) {
					isExplainBind = explainRes.isExplainBind(pkgSchema, pkgName, sqlApplName, sqlProgName, location, version);
				} else if(explain.equals("N")) {
					isExplainBind = false;
				} else {
					isExplainBind = true;
				}
			}

			// A package not bound with explain yields only a message, and the plan table is not
			// queried.
			if(!isExplainBind) {
				explainResult.setMessage(NLS_Constants.EXCEPTION_ExplainSqlForZOS_1);
				return explainResult;
			}

			String owner = explainRes.getPlanTableOwner(pkgSchema, pkgName, sqlApplName, sqlProgName, version);
			// A null or empty owner means no plan table can be addressed, so only a message is
			// returned.
			if(owner == null || owner.equals("")) {
				explainResult.setMessage(NLS_Constants.EXCEPTION_ExplainSqlForZOS_2);
				return explainResult;
			}

			// Is explain table exist?
			if(explainRes.isExistExplainTable(owner)) {
				// `__QUERY_NO__` is added only when a statement number was given. For example, a
				// map without `__STMTNO__` leaves `queryNo` at -1 and the key absent, so the whole
				// package is covered.
				HashMap pMaker = new HashMap(1);

				pMaker.put("__OWNER__"        , owner);
				pMaker.put("__TABLE_NAME__"   , owner + ".PLAN_TABLE");
				pMaker.put("__PKG_SCHEMA__"   , pkgSchema);
				pMaker.put("__PKG_NAME__"     , pkgName);
				pMaker.put("__APPLNAME__"     , sqlApplName);
				pMaker.put("__PROGNAME__"     , sqlProgName);
				if(queryNo != -1) {
					pMaker.put("__QUERY_NO__"     , queryNo);
				}
				pMaker.put("__PKG_BINDTIME__" , comparativeTime);
				pMaker.put("__VERSION__"      , version);

				explainResult = explainRes.getStaticExplainResult(pMaker);
			} else {
				explainResult.setMessage(NLS_Constants.EXCEPTION_ExplainSqlForZOS_3);
			}
		} catch(Exception e) {
			e.printStackTrace();
			explainResult.setData(e);
			return explainResult;
		} finally {
			if(connection != null) {
				connInfo.checkIn(connection);
			}
			if(timer != null) {
				timer.cancel();
			}
			plugin.doneProgress(this);
		}
		return explainResult;
	}

	@SuppressWarnings("unchecked")
	private String getSqlStmtData(Connection conn, String collID, String owner, String pkgName, String sqlName, int queryNum, String version) throws Exception {
		String originalSQL = null;
		List resList = null;

		HashMap paramMaker = new HashMap(1);
		if(collID != null && collID.trim().length() > 0) {
			paramMaker.put("__COLLID__",  collID);
			paramMaker.put("__PROG_NAME__", pkgName);
			paramMaker.put("__QUERY_NUM__", queryNum);
			paramMaker.put("__VERSION__", version);

			SqlMapSession sqlMap = ((ConnectionInfoDB2)connInfo).getExplainSqlMapSession(conn);

			resList = sqlMap.queryForList("ZOS.explain.check.sql.PkgStmt.CharaterSet", paramMaker);
			// The character set is read first because the statement rows are converted with it.
			String strChartSet = PackageStatementAction.getCharacterSet(resList);

			// check existence of the statement column; fall back to the v9 query if missing
			int majorVersion = connInfo.getConnectedMajorVersion();
			// For version 10 or later, an empty result from the column check makes the code treat
			// the server as version 9. For example, version 11 with no rows uses the `GetSqlStmt`
			// query and converts with 9.
			if(majorVersion >= 10) {
				resList = sqlMap.queryForList("ZOS.explain.check.sql.PkgStmt.existColumn.statement", paramMaker);
				if(resList == null || resList.size() == 0) {
					majorVersion = 9;
				}
			}

			// get sql statement
			if(majorVersion <= 9) {
				resList = sqlMap.queryForList("ZOS.explain.sql.pkgStmt.GetSqlStmt", paramMaker);
			} else {
				resList = sqlMap.queryForList("ZOS.explain.sql.pkgStmt.GetSqlStmt.v10", paramMaker);
			}
			resList = PackageStatementAction.convertStmtResult(majorVersion, resList, strChartSet);
			if(resList != null) {
				StringBuffer sbOriginalSQL = new StringBuffer();
				Iterator it = resList.iterator();
				// Joins the `STMT` pieces in row order, with one space between pieces and none
				// after the last.
				while(it.hasNext()) {
					LinkedHashMap map = (LinkedHashMap)it.next();
					sbOriginalSQL.append(map.get("STMT"));
					if(it.hasNext()) {
						sbOriginalSQL.append(" ");
					}
				}
				originalSQL = sbOriginalSQL.toString();
			}
		} else {
			// With a null owner no query runs, `resList` stays null, and the check below throws.
			if(owner != null) {
				paramMaker.put("__NAME__",  pkgName);
				paramMaker.put("__PLNAME__",  sqlName);
				paramMaker.put("__QUERY_NUM__",  queryNum);

				SqlMapSession sqlMap = ((ConnectionInfoDB2)connInfo).getExplainSqlMapSession(conn);

				resList = sqlMap.queryForList("ZOS.explain.check.sql.stmt.CharaterSet", paramMaker);
				String strChartSet = PackageStatementAction.getCharacterSet(resList);

				// get sql statement
				resList = sqlMap.queryForList("ZOS.explain.sql.stmt.GetSqlStmt", paramMaker);
				// The version passed here is always the connected one, with no column check.
				resList = StatementAction.convertStmtResult(connInfo.getConnectedMajorVersion(), resList, strChartSet);



				if(resList != null) {
					StringBuffer sbOriginalSQL = new StringBuffer();
					Iterator it = resList.iterator();
					while(it.hasNext()) {
						LinkedHashMap map = (LinkedHashMap)it.next();
						sbOriginalSQL.append(map.get("TEXT"));
						if(it.hasNext()) {
							sbOriginalSQL.append(" ");
						}
					}
					originalSQL = sbOriginalSQL.toString();
				}
			}
		}

		// Only the final list is checked, so a query that finds no text throws `TEXT_DATANOTFOUND`
		// to the caller.
		if(resList == null || resList.size() == 0 ) {
			throw new Exception(NLS_Constants.TEXT_DATANOTFOUND);
		}

		if(originalSQL != null) {
			// Reformats the joined pieces into one realigned statement.
			originalSQL = SQLRealigner.realign(originalSQL);
		}

		return originalSQL;
	}

	/**
	 * Elapsed Time Task Class for ZOS;
	 * shows the elapsed explain time in the progress message.
	 */
	private class ElapsedTimer extends TimerTask {

		/**
		 * Measures time since `executeTime` and, only when it is positive, formats it and drops
		 * the final two characters before showing it in the progress message.
		 */
		public void run() {
			long currentTime = System.currentTimeMillis();

			long time = currentTime - executeTime;

			if(time > 0) {
				String tmp = DateTimeUtil.getElapseString(time, 3);
				tmp = tmp.substring(0, tmp.length() - 2);

				PluginInstance.getInstance().setMessage(NLS_Constants.PROGRESS_Explain_Executing + "... (" + NLS_Constants.LABEL_Elapse + " " + tmp + ")");
			}
		}
	}

	/**
	 * Presetting this skips the SQLID lookup in every `execute`.
	 */
	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	/**
	 * Must be called before any `execute`; the methods check this connection out and back in
	 * themselves.
	 */
	public void setConnection(Connection connection) {
	    this.connection = connection;
	}

}
