/*
 * Splits an SQL text into statements and explains each one in turn, creating and synchronously
 * running one ExplainSqlActionORACLE per statement on the workspace connection named by connId.
 * With no timestamp set, each statement first has its host variables turned into "?" markers, or
 * its iBatis bindings filled from the parameter marks, and is then explained anew. With a
 * timestamp set, each child instead reads results already stored for that explain time. The plan
 * rows a run creates are removed afterwards, either by rolling back to a savepoint or by deleting
 * them one recorded key at a time, and the run may then be committed or rolled back.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.oracle;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sub.sqlHistory.HistorySQL;
import org.zendarex.angelus.product.functions.sub.sqlHistory.HistorySQLManager;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;
import org.zendarex.develop.plugin.utils.sql.ParamMarkInfo;
import org.zendarex.develop.plugin.utils.sql.SQLReconstruct;
import org.zendarex.develop.plugin.utils.sql.SQLString;
import org.zendarex.sql.parser.ibatis.IBatisPreparedParser;

public class ExplainExecuteActionORACLE
	extends SqlAction
	implements ICancelable {

	private static final long serialVersionUID = 2726144184940540724L;

	/**
	 * When false, run skips the statement loop and only does the savepoint, history and cleanup
	 * steps.
	 */
	private boolean isDynamic = true;
	private String connId = null;
	private String explainSql = null;
	private String planTable = null;
	private String statementId = null;
	private Properties properties = null;
	/**
	 * Picks the branch in run: null explains each statement anew, non-null reads results already
	 * stored for this explain time.
	 */
	private java.sql.Timestamp timestamp = null;
	private SQLReconstruct sqlRecon = null;
	private List<ParamMarkInfo> paramMarkList = null;
	/**
	 * Keys of the plan rows created during run, which the finally block deletes; it is only built
	 * when no savepoint is used.
	 */
	private List<HashMap<String, Object>> paramList = null;
	private String historySql = null;
	/**
	 * The child that is running now, kept so that cancel can reach it.
	 */
	private ExplainSqlActionORACLE explainSqlAction = null;

	private boolean isCancel = false;
	private boolean isUsableSavepoint = false;
	private boolean isAppendResult = false;
	private boolean isWithXPlan = false;
	private int executeNum = 0;

	private ISqlActionTarget target = null;
	private List<ISqlActionTarget> subTargetList = null;

	private boolean isCommit = false;

	/**
	 * The stored number is one higher than the one given, so 3 becomes 4, and every child receives
	 * it.
	 */
	public ExplainExecuteActionORACLE(int initExecuteNum) {
		this.executeNum = initExecuteNum+1;
	}

	/**
	 * Routine and block statements are returned whole, stripped of comments on z/OS. Other
	 * statements with a marker list get each marker replaced by "?". Any other statement yields
	 * null.
	 */
	protected String exchangeHostVariable(SQLString sqlString) {
		PluginInstance pluginInstance = PluginInstance.getInstance();
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
		String sqlStmt = null;
		int sqlType = sqlString.getSqlType();
		if (sqlType == SQLString.TYPE_ROUTINE || sqlType == SQLString.TYPE_BLOCK) {
			if (connInfo.isConnectedToZOS()) {
				sqlStmt = sqlString.getRmCommentSql();
			} else {
				sqlStmt = sqlString.getSql();
			}
		} else {
			List<ParamMarkInfo> paramMarkInfoList = sqlString.getParamMarkInfoList();
			if (sqlString.getParamMarkInfoList() != null) {
				if (connInfo.isConnectedToZOS()) {
					sqlStmt = sqlString.getRmCommentSql();
				} else {
					sqlStmt = sqlString.getSql();
				}
				StringBuffer sb = new StringBuffer(sqlStmt);
				// Replace from the end so that earlier positions stay valid
				for (int i = paramMarkInfoList.size() - 1; i >= 0; i--) {
					ParamMarkInfo paramMarkInfo = paramMarkInfoList.get(i);
					// The marker's absolute position minus the statement's start gives its offset
					// in this statement: position 120 in a statement starting at 100 gives 20, so
					// a 3-character marker covers 20 to 23.
					int startPos = paramMarkInfo.getPosition() - paramMarkInfo.getSQLStartPosition();
					// With no marker string, endPos equals startPos, so "?" is inserted rather
					// than replacing anything.
					int endPos = startPos;
					if (paramMarkInfo.getParamMarkString() != null)
						endPos += paramMarkInfo.getParamMarkString().length();
					sb.replace(startPos, endPos, "?");
				}
				return sb.toString();
			}
		}
		return sqlStmt;
	}

	/**
	 * Children run one after another on this thread, and each child posts its own result to the
	 * targets. This method only tracks errors, timing and cleanup.
	 */
	public void run() {
		boolean isError = false;
		long startTime = 0;
		long endTime = 0;

		if (connectionKey != null) {
			PluginInstance pluginInstance = PluginInstance.getInstance();
			ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
			Connection conn = null;
			try {
				if(connId != null)
					conn = connInfo.getSQLWorkspaceConnection(connId);
				if (conn != null) {
					if (isUsableSavepoint) {
						// The savepoint is set before any explain so that the finally block can
						// roll back every plan row in one step.
						connInfo.setSavepoint(conn, "KEY_DEFAULT_SAVEPOINT");
					} else {
						if(isWithXPlan) {
							// Returning here still runs the finally block, so history and the
							// commit handling apply with no statement explained.
							return;
						}
						paramList = new ArrayList<HashMap<String, Object>>();
					}
					if (isDynamic) {
						SQLReconstruct recon = null;
						if (sqlRecon != null) {
							recon = sqlRecon;
						} else {
							// A reconstruct given through setSqlReconstruct takes precedence;
							// otherwise explainSql is split on ";".
							recon = new SQLReconstruct(explainSql, ";");
						}
						if (recon != null) {
							int sqlNo = 0;
							int i = 0;
							while (true) {
								// Cancel is only checked between statements. A statement that is
								// already running is stopped through cancel instead.
								if (isCancel)
									break;
								SQLString sqlString = recon.getSql(i);
								if (sqlString == null)
									break;
								if (timestamp == null) {
									String sqlStmt = null;
									if (sqlString.isIBatis()) {
										IBatisPreparedParser parser = new IBatisPreparedParser(sqlString.getSql(), sqlString.getIBatisEncoding());
										LinkedHashMap bindMap = parser.getProperties();
										// Bind names are filled from the matching parameter marks
										// before the iBatis parser builds the final text.
										HashMap paramValueMap = makeParamValueMap(paramMarkList, bindMap);
										sqlStmt = parser.getDynamicSQL(paramValueMap);
									} else {
										sqlStmt = this.exchangeHostVariable(sqlString);
									}
									if (sqlStmt != null) {
										StringBuffer sb = new StringBuffer(sqlStmt.trim());
										if (sb.length() > 0 && sb.charAt(0) == '/') {
											if (sb.length() > 1 && sb.charAt(1) != '*') {
												sb.deleteCharAt(0);
											}
										}
										sqlStmt = sb.toString();
									}
									explainSqlAction = new ExplainSqlActionORACLE();
									explainSqlAction.setConnectionKey(connectionKey);
									explainSqlAction.setDynamic(true);

									explainSqlAction.setExplainSQL(sqlStmt);
									explainSqlAction.setData(this.getData());
									explainSqlAction.setTarget(target);
									explainSqlAction.setSubTargetList(subTargetList);
									explainSqlAction.setProperties(properties);

									explainSqlAction.setStatementId(this.statementId);
									explainSqlAction.setConnId(connId);
									explainSqlAction.setAppendResult(isAppendResult);
									explainSqlAction.setSqlNo(sqlNo);
									explainSqlAction.setExecuteNum(executeNum);
									explainSqlAction.setSqlStartPosition(sqlString.getFromIndex());
									explainSqlAction.setSqlEndPosition(sqlString.getToIndex());
									explainSqlAction.setFirst(sqlString.isFirstSql());
									explainSqlAction.setLast(sqlString.isLastSql());
									explainSqlAction.setWithXPlan(isWithXPlan);

									// The child runs synchronously, so its result is ready on the
									// next line.
									explainSqlAction.run();
									// The first failing statement ends the loop, and later
									// statements are not explained.
									if (explainSqlAction.result.isException()) {
										isError = true;
										break;
									}
									// startTime comes from the first child that finishes and
									// endTime is the latest end seen, so together they span the
									// whole run.
									if (startTime == 0)
										startTime = explainSqlAction.getStartTime();
									if (endTime < explainSqlAction.getEndTime())
										endTime = explainSqlAction.getEndTime();
									// Each child's plan table, statement id and explain time are
									// recorded so that the finally block can delete exactly those
									// rows.
									if (!isUsableSavepoint && paramList != null) {
										String planTable = explainSqlAction.result.getPlanTable();
										String statementId = explainSqlAction.result.getStatementId();
										java.sql.Timestamp timestamp = explainSqlAction.result.getExplainTime();
										HashMap<String, Object> param = new HashMap<String, Object>();
										param.put("__PLAN_TABLE__", planTable);
										param.put("__STATEMENT_ID__", statementId);
										param.put("__TIMESTAMP__", timestamp);
										paramList.add(param);
									}
								} else if (timestamp != null) {
									explainSqlAction = new ExplainSqlActionORACLE();
									explainSqlAction.setConnectionKey(connectionKey);
									explainSqlAction.setDynamic(true);

									explainSqlAction.setExplainTimeStamp(timestamp);
									explainSqlAction.setData(this.getData());
									explainSqlAction.setTarget(target);
									// In this branch the child gets the whole explainSql and the
									// plan table from setPlanTable, not the single statement.
									explainSqlAction.setExplainSQL(explainSql);
									explainSqlAction.setSubTargetList(subTargetList);
									explainSqlAction.setPlanTable(planTable);
									explainSqlAction.setProperties(properties);

									explainSqlAction.setConnId(connId);
									explainSqlAction.setAppendResult(isAppendResult);
									explainSqlAction.setSqlNo(sqlNo);
									explainSqlAction.setExecuteNum(executeNum);
									explainSqlAction.setSqlStartPosition(sqlString.getFromIndex());
									explainSqlAction.setSqlEndPosition(sqlString.getToIndex());
									explainSqlAction.setFirst(sqlString.isFirstSql());
									explainSqlAction.setLast(sqlString.isLastSql());

									explainSqlAction.run();
									// Unlike the first branch, an error here is recorded but the
									// loop goes on to the next statement.
									if (explainSqlAction.result.isException()) {
										isError = true;
									}
								}
								// sqlNo and i move together, so sqlNo is the statement's
								// zero-based index.
								sqlNo++;
								i++;
							}
						}
					}
				}
			} catch (Exception e) {
				isError = true;
				e.printStackTrace();
			} finally {
				// History is written only for a run with no error and a non-empty historySql.
				if (!isError && historySql != null && historySql.length() > 0) {
					HistorySQLManager sqlHistoryManager = HistorySQLManager.getInstance();
					HistorySQL sqlHistory = sqlHistoryManager.getHistorySQL(connectionKey);
					sqlHistory.appendSql(NLS_Constants.TOOLTIP_SQL_WORKSPACE, startTime, endTime, historySql);
					sqlHistory.flush();
				}
				if(conn != null) {
					if (isUsableSavepoint) {
						try {
							// Rolling back to the savepoint set at the start removes every plan
							// row the run wrote.
							connInfo.rollbackToSavepoint(conn, "KEY_DEFAULT_SAVEPOINT");
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						if (paramList != null && paramList.size() > 0) {
							// Each recorded key is deleted on its own. A failed delete is printed
							// and the remaining keys are still tried.
							for (int i = 0; i < paramList.size(); i++) {
								HashMap<String, Object> param = paramList.get(i);
								try {
									connInfo.deletePlanTable(conn, param);
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// The connection is checked out around the final commit or rollback. It
					// commits only when there was no error and no cancel, and errors from commit
					// or rollback are ignored.
					if(isCommit) {
						connInfo.checkOut(conn);
						if(!isError && !isCancel) {
							try {
								conn.commit();
							} catch (SQLException e1) {
							}
						} else {
							try {
								conn.rollback();
							} catch (SQLException e1) {
							}
						}
						connInfo.checkIn(conn);
					}
				}
			}
		}
	}

	public void setStatementId(String statementId) {
		this.statementId = statementId;
	}

	public void setExplainSQL(String explainSQL) {
		this.explainSql = explainSQL;
	}

	public void setDynamic(boolean isDynamic) {
		this.isDynamic = isDynamic;
	}

	public boolean isDynamic() {
		return isDynamic;
	}

	public void setSubTargetList(List<ISqlActionTarget> subTargetList) {
		this.subTargetList = subTargetList;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public void setPlanTable(String planTable) {
		this.planTable = planTable;
	}

	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}

	public ISqlActionTarget getTarget() {
		return target;
	}

	/**
	 * Sets the flag that the statement loop checks and forwards to the child that is running now.
	 */
	public void cancel() {
		this.isCancel = true;
		if (explainSqlAction != null) {
			explainSqlAction.cancel();
		}
	}

	/**
	 * For each bind name, the first mark whose string matches sets the value, which is null when
	 * the mark is null, and an unavailable mark removes the name. Names with no matching mark keep
	 * the bindMap value. Returns null when bindMap is null.
	 */
	private HashMap makeParamValueMap(List<ParamMarkInfo> paramMarkInfoList, LinkedHashMap bindMap) {
		HashMap paramValueMap = null;
		if (bindMap != null) {
			// The clone of a LinkedHashMap is itself a LinkedHashMap, so the cast holds and bind
			// order is kept.
			paramValueMap = (HashMap) bindMap.clone();
			Iterator<String> iter = bindMap.keySet().iterator();
			while (iter.hasNext()) {
				String bindName = iter.next();
				for (int i = 0; i < paramMarkInfoList.size(); i++) {
					ParamMarkInfo paramMarkInfo = paramMarkInfoList.get(i);
					Object value = null;
					if (!paramMarkInfo.isNull()) {
						value = paramMarkInfo.getParamMarkValue();
					}
					if (paramMarkInfo.getParamMarkString().equals(bindName)) {
						paramValueMap.put(bindName, value);
						if (!paramMarkInfo.isAvailable()) {
							paramValueMap.remove(bindName);
						}
						break;
					}
				}
			}
		}
		return paramValueMap;
	}

	public void setParamMarkList(List<ParamMarkInfo> paramMarkList) {
		this.paramMarkList = paramMarkList;
	}

	public List<ParamMarkInfo> getParamMarkList() {
		return paramMarkList;
	}

	public void setHistorySql(String historySql) {
		this.historySql = historySql;
	}

	public void setConnId(String connId) {
		this.connId = connId;
	}

	public void setUsableSavepoint(boolean isUsableSavepoint) {
		this.isUsableSavepoint = isUsableSavepoint;
	}

	public void setSqlReconstruct(SQLReconstruct sqlRecon) {
		this.sqlRecon = sqlRecon;
	}

	public void setAppendResult(boolean isAppendResult) {
		this.isAppendResult = isAppendResult;
	}

	public boolean isAppendResult() {
		return this.isAppendResult;
	}

	public int getExecuteNum() {
		return executeNum;
	}

	public void setCommit(boolean isCommit) {
		this.isCommit = isCommit;
	}

	public void setWithXPlan(boolean isWithXPlan) {
		this.isWithXPlan = isWithXPlan;
	}
}
