/*
 * Explains each statement of a SQL script on a TIBERO workspace connection, one at a time, by
 * building and running an ExplainSqlActionTIBERO for each, until one fails or the run is
 * cancelled. run() splits the script with SQLReconstruct and turns each statement into runnable
 * SQL, either by replacing parameter marks with '?' or by filling iBatis binds from the parameter
 * marks. Each child gets the same targets, connection id and script positions, so results reach
 * the same receivers. With a timestamp set, run() instead re-reads stored plans. Afterwards the
 * plan rows written are removed, by rolling back to a savepoint or by deleting each recorded
 * entry, and history, commit or rollback follow in the finally block.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.tibero;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;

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

public class ExplainExecuteActionTIBERO extends SqlAction implements ICancelable {
	private static final long serialVersionUID = -3296264981893994174L;
	
	private boolean isDynamic = true;
	private String connId = null;
	private String explainSql = null;
	private String planTable = null;
	private String statementId = null;
	private Properties properties = null;	
	/**
	 * When non-null, run() re-reads plans stored at this time instead of explaining statements;
	 * the locals of the same name inside run() never change it.
	 */
	private Timestamp timestamp = null;
	private SQLReconstruct sqlRecon = null;

	private List<ParamMarkInfo> paramMarkList = null;	
	/**
	 * Holds one entry of plan table, statement id and timestamp per explained statement, deleted
	 * in the finally block when no savepoint is used; run() creates it fresh in that mode.
	 */
	private List<HashMap<String, Object>> paramList = null;
	private String historySql = null;
	
	private ExplainSqlActionTIBERO explainSqlAction = null;	
	private boolean isCancel = false;
	/**
	 * When true, a savepoint is set before explaining and rolled back afterwards instead of
	 * deleting plan rows one by one.
	 */
	private boolean isUsableSavepoint = false;
	private boolean isAppendResult = false;
	private boolean isWithXPlan = false;

	/**
	 * One greater than the constructor argument, and passed unchanged to every child action run()
	 * creates.
	 */
	private int executeNum = 0;
	
	private ISqlActionTarget target = null;
	private List<ISqlActionTarget> subTargetList = null;
	
	private boolean isCommit = false;
	
	public ExplainExecuteActionTIBERO(int initExecuteNum) {
		super();
		executeNum = initExecuteNum + 1;
	}
	
	
	/**
	 * Returns the SQL for one statement: routines and blocks are returned whole, and other
	 * statements have each parameter mark replaced by '?'. A non-routine statement with no
	 * parameter-mark list leaves sqlStmt null, so null is returned and later given to the child as
	 * its SQL.
	 */
	protected String exchangeHostVariable(SQLString sqlString) {		
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(super.connectionKey);

		String sqlStmt = null;
		int sqlType = sqlString.getSqlType();

		if(sqlType == SQLString.TYPE_ROUTINE || sqlType == SQLString.TYPE_BLOCK) {
			if(connInfo.isConnectedToZOS()) {
				sqlStmt = sqlString.getRmCommentSql();
			} else {
				sqlStmt = sqlString.getSql();
			}
		}  else {
			List<ParamMarkInfo> paramMarkInfoList = sqlString.getParamMarkInfoList();
			if(sqlString.getParamMarkInfoList() != null) {				
				if(connInfo.isConnectedToZOS()) {
					sqlStmt = sqlString.getRmCommentSql();
				} else {
					sqlStmt = sqlString.getSql();
				}				
					
				StringBuffer sb = new StringBuffer(sqlStmt);
				
				// replace each parameter mark with '?', from the last one backwards so positions stay valid
				for(int i = paramMarkInfoList.size() - 1; i >= 0; i--) {
					ParamMarkInfo paramMarkInfo = paramMarkInfoList.get(i);
					// The mark position counts from the start of the whole script, so subtracting
					// the statement start gives an offset in this statement: a mark ':id' at 120
					// in a statement starting at 100 gives startPos 20 and endPos 23.
					int startPos = paramMarkInfo.getPosition() - paramMarkInfo.getSQLStartPosition();
					int endPos = startPos;
					
					// Without a mark string, endPos equals startPos and the '?' is inserted
					// without removing anything.
					if (paramMarkInfo.getParamMarkString() != null) {
						endPos += paramMarkInfo.getParamMarkString()
								.length();
					}
					
					sb.replace(startPos, endPos, "?");
				}
				
				return sb.toString();
			}
		}
		
		return sqlStmt;
	}	
	

	/**
	 * The setters must be called first; nothing runs without a connection key, a connId and a
	 * connection for it. Each child runs synchronously on this thread, so statements are explained
	 * strictly in script order.
	 */
	public void run() {				
		boolean isError = false;
		long startTime = 0;
		long endTime = 0;
		Connection conn = null;
		
		if(super.connectionKey != null) {
			PluginInstance pluginInstance = PluginInstance.getInstance();
			ConnectionInfo connInfo = pluginInstance.getConnectionInfo(super.connectionKey);
			
			try {
				if(connId != null) {
					conn = connInfo.getSQLWorkspaceConnection(connId);
				}
				
				if(conn != null) {
					// The same savepoint name is rolled back to in the finally block.
					if (isUsableSavepoint) {
						connInfo.setSavepoint(conn, "KEY_DEFAULT_SAVEPOINT");
					} else {
						// Returning here still runs the finally block, so its history and isCommit
						// steps apply, with startTime and endTime still zero.
						if(isWithXPlan) {
							return;
						}
						paramList = new ArrayList<HashMap<String, Object>>();
					}
						
					if(isDynamic) {
						SQLReconstruct recon = null;
											
						if(sqlRecon != null) {
							recon = sqlRecon;
						} else {
							// Without a prepared SQLReconstruct, the script is split on ';'.
							recon = new SQLReconstruct(explainSql, ";");
						}						
			
						if(recon != null) {
							int sqlNo = 0;							
							int sqlIndex = 0;
			
							// Cancel is checked only here, before each statement; a null from
							// getSql ends the loop.
							while(! isCancel) {
								SQLString sqlString = recon.getSql(sqlIndex);
			
								if(sqlString == null) {
									break;
								}
								
								if(timestamp == null) {									
									String sqlStmt = null;
									
									// iBatis statements take their bind values from the matching
									// parameter marks and are rendered by the parser instead of by
									// '?' substitution.
									if(sqlString.isIBatis()) {
											IBatisPreparedParser parser = new IBatisPreparedParser(sqlString.getSql(), sqlString.getIBatisEncoding());							
											LinkedHashMap bindMap = parser.getProperties();											
											HashMap paramValueMap = makeParamValueMap(paramMarkList, bindMap);
											
											sqlStmt = parser.getDynamicSQL(paramValueMap);
									} else {
										sqlStmt = exchangeHostVariable(sqlString);
									}									
									
									if (sqlStmt != null) {
										StringBuffer sb = new StringBuffer(sqlStmt.trim());
										
										if (sb.length() > 0 && sb.charAt(0) == '/' && sb.length() > 1
												&& sb.charAt(1) != '*') {
											sb.deleteCharAt(0);
										}
										
										sqlStmt = sb.toString();
									}
																		
				
									// A new child per statement shares this action's targets, so
									// each statement's result is delivered separately; sqlNo and
									// the start and end positions tie the result to its place in
									// the script.
									explainSqlAction = new ExplainSqlActionTIBERO();
									explainSqlAction.setConnectionKey(connectionKey);									
									explainSqlAction.setDynamic(true);
									explainSqlAction.setExplainSQL(sqlStmt);
									explainSqlAction.setData(getData());																					
									explainSqlAction.setTarget(target);
									explainSqlAction.setSubTargetList(subTargetList);										        	   			
									explainSqlAction.setProperties(properties);
									explainSqlAction.setStatementId(statementId);
									explainSqlAction.setConnId(connId);
									explainSqlAction.setAppendResult(isAppendResult);							
									explainSqlAction.setSqlNo(sqlNo);										
									explainSqlAction.setExecuteNum(executeNum);
									explainSqlAction.setSqlStartPosition(sqlString.getFromIndex());
									explainSqlAction.setSqlEndPosition(sqlString.getToIndex());
									explainSqlAction.setFirst(sqlString.isFirstSql());
									explainSqlAction.setLast(sqlString.isLastSql());
									explainSqlAction.setWithXPlan(isWithXPlan);
									
									explainSqlAction.run();
									
									// A null result throws here, and the outer catch also turns
									// that into isError. The first failure stops the remaining
									// statements.
									if(explainSqlAction.result.isException()) {																				
										isError = true;
										break;
									} else {
										// startTime keeps the first statement's start and endTime
										// the latest end, so history covers the whole run: starts
										// 1000 and 1500 with ends 1200 and 1700 give 1000 to 1700.
										if (startTime == 0) {
											startTime = explainSqlAction.getStartTime();
										}
				
										if (endTime < explainSqlAction.getEndTime()) {
											endTime = explainSqlAction.getEndTime();
										}
									}
			
									if (isUsableSavepoint == false) { 
										if(paramList != null) {
											// These locals shadow the fields of the same name, so
											// recording them never alters the branch chosen by the
											// timestamp check.
											String planTable = explainSqlAction.result.getPlanTable();
											String statementId = explainSqlAction.result.getStatementId();
											Timestamp timestamp = explainSqlAction.result.getExplainTime();
											
											HashMap<String, Object> param = new HashMap<String, Object>();
											param.put("__PLAN_TABLE__", planTable);
											param.put("__STATEMENT_ID__", statementId);
											param.put("__TIMESTAMP__", timestamp);
											paramList.add(param);
										}
									}
								} else if (timestamp != null) {
									// Re-reading passes the whole script and the configured plan
									// table instead of a rewritten statement, and a failure is
									// recorded without stopping the loop.
									explainSqlAction = new ExplainSqlActionTIBERO();
									explainSqlAction.setConnectionKey(connectionKey);									
									explainSqlAction.setDynamic(true);
									explainSqlAction.setExplainTimeStamp(timestamp);
									explainSqlAction.setData(getData());																												
									explainSqlAction.setTarget(target);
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
									
									if(explainSqlAction.result.isException()) {
										isError = true;
									}
								}
			
								sqlNo++;
								sqlIndex++;
							}
						}
					}
				}
			} catch(Exception e) {
				isError = true;
				e.printStackTrace();
			} finally {
				// History is written only when no statement failed and history text is present.
				if (isError == false && (historySql != null && historySql.length() > 0)) {
					HistorySQLManager sqlHistoryManager = HistorySQLManager.getInstance();
					HistorySQL sqlHistory = sqlHistoryManager.getHistorySQL(super.connectionKey);
	
					sqlHistory.appendSql(NLS_Constants.TOOLTIP_SQL_WORKSPACE, startTime, endTime, historySql);
					sqlHistory.flush();
				}
						
				if(conn != null) {
					// Rolling back to the savepoint discards the plan rows the explains wrote;
					// otherwise each recorded entry is deleted separately, and a failed delete
					// does not stop the others.
					if(isUsableSavepoint) {			
						try {
							connInfo.rollbackToSavepoint(conn, "KEY_DEFAULT_SAVEPOINT");
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						if(paramList != null && paramList.size() > 0) {
							for(int i = 0; i < paramList.size(); i++) {
								HashMap<String, Object> param = paramList.get(i);
								try {
									connInfo.deletePlanTable(conn, param);
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
						}
					}
					
					// The connection is checked out around commit or rollback. Work is committed
					// only when nothing failed and the run was not cancelled, and exceptions from
					// commit or rollback are ignored.
					if(isCommit) {						
							connInfo.checkOut(conn);								
							if (isError == false && isCancel == false) {							
								try {
									conn.commit();
								} catch(SQLException e) {									
								}
							} else {		
								try {
									conn.rollback();					
								} catch(SQLException e) {									
								}
							}
							
							connInfo.checkIn(conn);
					}		
				}
			}
		}
	}	
	
	
	public void setStatementId(String statementId) { this.statementId = statementId;	}
	public void setExplainSQL(String explainSQL) { explainSql = explainSQL;	}		
	public void setDynamic(boolean isDynamic) {	this.isDynamic = isDynamic;	}	
	public boolean isDynamic() { return this.isDynamic;	}	
	public void setSubTargetList(List<ISqlActionTarget> subTargetList) { this.subTargetList = subTargetList; }		
	public void setProperties(Properties properties) {	this.properties = properties; }	
	public void setTimestamp(Timestamp timestamp) {	this.timestamp = timestamp;	}	
	public void setPlanTable(String planTable) { this.planTable = planTable; }		
	public void setTarget(ISqlActionTarget target) { this.target = target; }
	public ISqlActionTarget getTarget() { return this.target; }	
	/**
	 * Sets the flag the loop checks before the next statement and forwards the cancel to the most
	 * recently created child, if any.
	 */
	public void cancel() { isCancel = true;	if(explainSqlAction != null) explainSqlAction.cancel(); }
	
	
	@SuppressWarnings("rawtypes")
	private HashMap makeParamValueMap(List<ParamMarkInfo> paramMarkInfoList, LinkedHashMap bindMap) {
		HashMap paramValueMap = null;
		
		if(bindMap != null) {
			paramValueMap = (HashMap) bindMap.clone();
			Set<String> keySet = bindMap.keySet();
			Iterator iter = keySet.iterator();
	
			while(iter.hasNext()) {
				String key = (String) iter.next();
	
				for(int i = 0; i < paramMarkInfoList.size(); i++) {
					ParamMarkInfo paramMarkInfo = paramMarkInfoList.get(i);
					Object value = null;
					if(paramMarkInfo.isNull() == false)
						value = paramMarkInfo.getParamMarkValue();
	
					if(paramMarkInfo.getParamMarkString().equals(key)) {
						paramValueMap.put(key, value);
	
						if(paramMarkInfo.isAvailable() == false) {
							paramValueMap.remove(key);
						}
	
						break;
					}
				}
			}
		}
		return paramValueMap;
	}
	
	
	public void setParamMarkList(List<ParamMarkInfo> paramMarkList) { this.paramMarkList = paramMarkList; }
	public List<ParamMarkInfo> getParamMarkList() { return this.paramMarkList; }
	
	public void setHistorySql(String historySql) { this.historySql = historySql; }	
	public void setConnId(String connId) { this.connId = connId; }	
	public void setUsableSavepoint(boolean isUsableSavepoint) {	this.isUsableSavepoint = isUsableSavepoint;	}	
	public void setSqlReconstruct(SQLReconstruct sqlRecon) { this.sqlRecon = sqlRecon;	}	
	public void setAppendResult(boolean isAppendResult) { this.isAppendResult = isAppendResult; }
	public boolean isAppendResult() {	return isAppendResult; }	
	public int getExecuteNum() { return executeNum;	}	
	public void setCommit(boolean isCommit) { this.isCommit = isCommit; }	
	public void setWithXPlan(boolean isWithXPlan) {	this.isWithXPlan = isWithXPlan;	}
}
