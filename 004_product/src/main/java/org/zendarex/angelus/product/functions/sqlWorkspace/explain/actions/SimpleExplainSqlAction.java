/*
 * Explains one SQL statement on a SQL-workspace connection and hands the result to UI-side
 * receivers. run looks up the connection by connectionKey and connId, picks the explain
 * implementation that matches the connection's database kind, times the call, and posts the result
 * on the workbench display thread to the main target and to each sub-target. Callers set the SQL,
 * connection id, savepoint flag and targets before run. When savepoints are not usable, the
 * Oracle, DB2 and Tibero paths record plan-table lookup keys that callers can read through
 * getPlanTableParamMap. cancel forwards to whichever implementation run stored in explainProc.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.explain.mariadb.resources.model.ExplainSqlResultMARIADB;
import org.zendarex.angelus.explain.mysql.resources.model.ExplainSqlResultMYSQL;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainSqlResultORA;
import org.zendarex.angelus.explain.postgres.resources.model.ExplainSqlResultPOSTGRES;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainSqlResultTIBERO;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.db2.ExplainSqlForLUW;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.mariadb.ExplainSqlForMARIADB;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.mysql.ExplainSqlForMYSQL;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.oracle.ExplainSqlForORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.postgres.ExplainSqlForPOSTGRES;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.tibero.ExplainSqlForTIBERO;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.AbstractQueryViewSqlAction;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;

public class SimpleExplainSqlAction extends AbstractQueryViewSqlAction implements ICancelable {
	private static final long serialVersionUID = 3930677278644352183L;
	private String sql = null;
	private String connId = null;
	private boolean isUsableSavepoint = false;
	/**
	 * Only the Oracle, DB2 (non-z/OS) and Tibero branches replace this map, and only when
	 * savepoints are not usable. Otherwise it keeps its earlier value, which is null before the
	 * first such run.
	 */
	private HashMap<String, Object> planTableParamMap = null;
	/**
	 * Inside the anonymous Runnables, this would refer to the Runnable, so this field is what lets
	 * receive get the action itself.
	 */
	private ISqlAction self = this;
	/**
	 * Transient fields are skipped by Java serialization of this serializable action, so they are
	 * null after deserialization.
	 */
	transient private ISqlActionTarget target = null;
	transient private List<ISqlActionTarget> subTargetList = null;
	/**
	 * Public and assigned inside run before the explain call, so that cancel, called from another
	 * thread, can reach the running implementation.
	 */
	public transient ICancelable explainProc = null;
	private boolean isException = false;

	@Override
	public void run() {
		Connection conn = null;
		// Without a connectionKey, run does nothing and notifies no target.
		if (this.connectionKey != null) {
			PluginInstance pluginInstance = PluginInstance.getInstance();
			ConnectionInfo connInfo = pluginInstance.getConnectionInfo(this.connectionKey);
			try {
				// If connId is null or the lookup returns null, conn stays null, no explain runs
				// and no target is notified.
				if (this.connId != null) {
					conn = connInfo.getSQLWorkspaceConnection(this.connId);
				}
				if (conn != null) {
					Object o = null;
					// Reset on every run so a failure from an earlier run does not carry over when
					// the kind matches no branch.
					isException = false;
					try {
						// The end time is set in the finally block below, so the elapsed time is
						// recorded even when the explain call throws.
						super.setStartTime(System.currentTimeMillis());
						// Database kinds with no case here fall to default, which leaves o null;
						// null is then passed on to the targets.
						switch (connInfo.getKindOfDB()) {
						case 3: // Oracle
							ExplainSqlForORACLE explainSqlForOracle = new ExplainSqlForORACLE(connInfo);
							this.explainProc = explainSqlForOracle;
							explainSqlForOracle.setConnection(conn);
							ExplainSqlResultORA explainSqlResultOracle = explainSqlForOracle.executeDynamicSimple(sql);
							o = explainSqlResultOracle;
							isException = explainSqlResultOracle.isException();
							// These three values go under fixed keys so a caller can later locate
							// this statement's rows in the plan table.
							if (!isUsableSavepoint) {
								this.planTableParamMap = new HashMap<>();
								String planTableName = explainSqlResultOracle.getPlanTable();
								String statementId = explainSqlResultOracle.getStatementId();
								Timestamp explainTimeStamp = explainSqlResultOracle.getExplainTime();
								this.planTableParamMap.put("__PLAN_TABLE__", planTableName);
								this.planTableParamMap.put("__STATEMENT_ID__", statementId);
								this.planTableParamMap.put("__TIMESTAMP__", explainTimeStamp);
							}
							break;
						case 1: // DB2
							// z/OS connections skip the explain entirely, so o stays null for
							// them.
							if (!connInfo.isConnectedToZOS()) {
								ExplainSqlForLUW explainSqlForDb2 = new ExplainSqlForLUW(connInfo);
								this.explainProc = explainSqlForDb2;
								explainSqlForDb2.setConnection(conn);
								ExplainSqlResultDB2 explainSqlResultDb2 = explainSqlForDb2
										.executeDynamicSimple(sql);
								o = explainSqlResultDb2;
								isException = explainSqlResultDb2.isException();
								if (!isUsableSavepoint) {
									this.planTableParamMap = new HashMap<>();
									Timestamp explainTime = explainSqlResultDb2.getExplainTime();
									Timestamp recommendExplainTime = explainSqlResultDb2
											.getRecommendExplainTime();
									String stmtNo = explainSqlResultDb2.getStmtNo();
									String sqlId = explainSqlResultDb2.getSqlId();
									// The SQL id returned by the explain result is stored under
									// the login-user key.
									planTableParamMap.put("__LOGIN_USER__", sqlId);
									planTableParamMap.put("__EXPLAIN_TIME__", explainTime);
									planTableParamMap.put("__RECMD_EXPLAIN_TIME__", recommendExplainTime);
									planTableParamMap.put("__STMT_NO__", stmtNo);
								}
							}
							break;
						case 4: // MySQL
							ExplainSqlForMYSQL explainSqlMysql = new ExplainSqlForMYSQL(connInfo);
							this.explainProc = explainSqlMysql;
							explainSqlMysql.setConnection(conn);
							// The boolean arguments differ by database (MySQL false, MariaDB
							// false/false, PostgreSQL true) and are passed as they stand.
							ExplainSqlResultMYSQL explainSqlResultMysql = explainSqlMysql.executeDynamic(sql,
									false);
							o = explainSqlResultMysql;
							isException = explainSqlResultMysql.isException();
							break;
						case 5: // MariaDB
							ExplainSqlForMARIADB explainSqlMariadb = new ExplainSqlForMARIADB(connInfo);
							this.explainProc = explainSqlMariadb;
							explainSqlMariadb.setConnection(conn);
							ExplainSqlResultMARIADB explainSqlResultMariadb = explainSqlMariadb
									.executeDynamic(sql, false, false);
							o = explainSqlResultMariadb;
							isException = explainSqlResultMariadb.isException();
							break;
						case 6: // PostgreSQL
							ExplainSqlForPOSTGRES explainSqlPostgres = new ExplainSqlForPOSTGRES(
									connInfo);
							this.explainProc = explainSqlPostgres;
							explainSqlPostgres.setConnection(conn);
							ExplainSqlResultPOSTGRES explainSqlResultPostgres = explainSqlPostgres
									.executeDynamic(sql, true);
							o = explainSqlResultPostgres;
							isException = explainSqlResultPostgres.isException();
							break;
						case 8: // Tibero
							ExplainSqlForTIBERO explainSqlForTibero = new ExplainSqlForTIBERO(connInfo);
							this.explainProc = explainSqlForTibero;
							explainSqlForTibero.setConnection(conn);
							ExplainSqlResultTIBERO explainSqlResultTibero = explainSqlForTibero.executeDynamicSimple(sql);
							o = explainSqlResultTibero;
							isException = explainSqlResultTibero.isException();
							if (!isUsableSavepoint) {
								this.planTableParamMap = new HashMap<>();
								String planTableName = explainSqlResultTibero.getPlanTable();
								String statementId = explainSqlResultTibero.getStatementId();
								Timestamp explainTimeStamp = explainSqlResultTibero.getExplainTime();
								this.planTableParamMap.put("__PLAN_TABLE__", planTableName);
								this.planTableParamMap.put("__STATEMENT_ID__", statementId);
								this.planTableParamMap.put("__TIMESTAMP__", explainTimeStamp);
							}
							break;
						default:
							break;
						}
					} finally {
						super.setEndTime(System.currentTimeMillis());
					}
					// A final copy is needed for the anonymous Runnables to capture the result.
					final Object explainResult = o;
					if (this.target != null) {
						// asyncExec queues the delivery on the display thread and returns at once,
						// so run finishes before receive is called.
						pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								target.receive(self, (SqlResult) explainResult);
							}
						});
					}
					// Each non-null sub-target gets its own queued Runnable carrying the same
					// result object; null entries are skipped.
					if (this.subTargetList != null && subTargetList.size() > 0) {
						Iterator<ISqlActionTarget> iter = subTargetList.iterator();
						while (iter.hasNext()) {
							final ISqlActionTarget subTarget = iter.next();
							if (subTarget != null) {
								pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
									@Override
									public void run() {
										subTarget.receive(self, (SqlResult) explainResult);
									}
								});
							}
						}
					}
				}
			} catch (Exception e) {
				// Any exception, including one from the connection lookup, is printed and not
				// rethrown. In that case no target is notified.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}

	public ISqlActionTarget getTarget() {
		return this.target;
	}

	@Override
	public void cancel() {
		if (this.explainProc != null) {
			try {
				explainProc.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setConnId(String connId) {
		this.connId = connId;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	/**
	 * true keeps run from building planTableParamMap.
	 */
	public void setUsableSavepoint(boolean usingSavepoint) {
		this.isUsableSavepoint = usingSavepoint;
	}

	public void setSubTargetList(List<ISqlActionTarget> subTargetList) {
		this.subTargetList = subTargetList;
	}

	/**
	 * Returns null until an Oracle, DB2 or Tibero run without savepoints has filled the map.
	 */
	public HashMap<String, Object> getPlanTableParamMap() {
		return this.planTableParamMap;
	}

	public boolean isException() {
		return this.isException;
	}

	@Override
	public boolean isAddResult() {
		// Always true.
		return true;
	}
}
