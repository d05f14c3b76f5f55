/*
 * Splits a script into statements, explains each one in turn on MariaDB, and then records the
 * script in the SQL history. run fetches the workspace connection by connId and takes statements
 * from a given SQLReconstruct, or builds one by splitting explainSql at ';'. Each statement is
 * turned into explainable text: iBatis statements get their bind values filled in, and others get
 * their parameter marks replaced by '?'. For each statement, run builds and runs an
 * ExplainSqlActionMARIADB synchronously and keeps the earliest start and latest end times for the
 * history entry. cancel stops the loop before the next statement and forwards to the statement now
 * running.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mariadb;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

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

public class ExplainExecuteActionMARIADB extends SqlAction implements ICancelable {

	private static final long serialVersionUID = -1951706778196075461L;

	/**
	 * run explains statements only when this is true.
	 */
	private boolean isDynamic = true;
	private String connId = null;
	private String explainSql = null;
	/**
	 * When set, used instead of parsing explainSql.
	 */
	private SQLReconstruct sqlRecon = null;
	private List<ParamMarkInfo> paramMarkList = null;
	private String historySql = null;
	/**
	 * Per-statement action that is currently running; cancel forwards to it.
	 */
	private ExplainSqlActionMARIADB explainSqlAction = null;

	private boolean isCancel = false;
	private boolean isAppendResult = false;	//エクスプレインの結果を追記で表示する
	private boolean isJSonResult = false;
	private boolean isUseAnalyze = false;
	private int executeNum = 0;	//動的実行の実行順

	private ISqlActionTarget target = null;
	private List<ISqlActionTarget> subTargetList = null;
	
	/**
	 * Stores one past the given number, for example 4 becomes 5; every statement explained by this
	 * action gets that same number.
	 */
	public ExplainExecuteActionMARIADB(int initExecuteNum) {
		executeNum = initExecuteNum + 1;
	}
	
	/**
	 * Routines and blocks are returned as they are, comment-stripped on z/OS. Other statements
	 * with a parameter-mark list get each mark replaced by '?', and without a list the method
	 * returns null.
	 */
	protected String exchangeHostVariable(SQLString sqlString) {
		PluginInstance pluginInstance = PluginInstance.getInstance();
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
		
		String sqlStmt = null;
		int sqlType = sqlString.getSqlType();
		if(sqlType == SQLString.TYPE_ROUTINE
			|| sqlType == SQLString.TYPE_BLOCK)
		{
			if(connInfo.isConnectedToZOS()) {
				sqlStmt = sqlString.getRmCommentSql();
			} else {
				sqlStmt = sqlString.getSql();
			}
		} else {	//その他
			List<ParamMarkInfo> paramMarkInfoList = sqlString.getParamMarkInfoList();
			if(sqlString.getParamMarkInfoList() != null) {
				if(connInfo.isConnectedToZOS()) {
					sqlStmt = sqlString.getRmCommentSql();
				} else {
					sqlStmt = sqlString.getSql();
				}
				StringBuffer sb = new StringBuffer(sqlStmt);
				// Marks are replaced from last to first so earlier offsets stay valid. For
				// example, a mark at position 40 in a statement starting at 10 with the text ':id'
				// replaces characters 30 to 33 with '?'; a mark with null text gets '?' inserted
				// instead.
				for(int i = paramMarkInfoList.size() - 1; i >= 0; i--) {
					ParamMarkInfo paramMarkInfo = paramMarkInfoList.get(i);
					int startPos = paramMarkInfo.getPosition() - paramMarkInfo.getSQLStartPosition();	//開始位置を算出
					int endPos = startPos;
					if(paramMarkInfo.getParamMarkString() != null)
						endPos += paramMarkInfo.getParamMarkString().length();
					sb.replace(startPos, endPos ,"?");
				}
				return sb.toString();
			}
		}
		return sqlStmt;
	}
	
	public void run() {
		boolean isError = false;
		long startTime = 0;
		long endTime = 0;
		Connection conn = null;
		if(this.connectionKey != null) {
			PluginInstance pluginInstance = PluginInstance.getInstance();
			ConnectionInfo connInfo = pluginInstance.getConnectionInfo(this.connectionKey);
			try {
				if(connId != null) {
					conn = connInfo.getSQLWorkspaceConnection(connId);
				}
				if(conn != null) {
					if(this.isDynamic) {
						SQLReconstruct recon = null;
						if(this.sqlRecon != null)
							recon = this.sqlRecon;
						else
							recon = new SQLReconstruct(this.explainSql, ";");
						
						if (recon != null) {
							SQLString sqlString;
							int sqlNo = 0;
							int i = 0;

							// The loop stops once cancel sets isCancel or the reconstruct has no
							// statement at index i; sqlNo and i always advance together.
							while(isCancel == false && (sqlString = recon.getSql(i)) != null) {
								String sqlStmt = null;
								if(sqlString.isIBatis()) {
									IBatisPreparedParser parser = new IBatisPreparedParser(sqlString.getSql(), sqlString.getIBatisEncoding());
									LinkedHashMap bindMap = parser.getProperties();	//バインド変数の一覧情報を取得
									// Bind values come from paramMarkList, matched by name, and
									// the filled-in text is then explained as plain SQL.
									HashMap paramValueMap = makeParamValueMap(paramMarkList, bindMap);
									sqlStmt = parser.getDynamicSQL(paramValueMap);
								} else {
									sqlStmt = exchangeHostVariable(sqlString);
								}
								
								if(sqlStmt != null) {
									//先頭にスラッシュがあり２文字目が*出ない場合はそれを消す
									StringBuffer sb = new StringBuffer(sqlStmt.trim());
									if (sb.length() > 0 && sb.charAt(0) == '/' 
										&& sb.length() > 1 && sb.charAt(1) != '*') sb.deleteCharAt(0);
									sqlStmt = sb.toString();
								}

								// A fresh action per statement carries this action's targets, so
								// each statement's result reaches them separately, tagged with its
								// sqlNo and its positions in the script.
								explainSqlAction = new ExplainSqlActionMARIADB();
								explainSqlAction.setConnectionKey(this.connectionKey);
								explainSqlAction.setDynamic(true);
								explainSqlAction.setExplainSQL(sqlStmt);
								explainSqlAction.setData(getData());
								explainSqlAction.setTarget(this.target);
								explainSqlAction.setSubTargetList(this.subTargetList);
								explainSqlAction.setConnId(connId);
								explainSqlAction.setAppendResult(this.isAppendResult);
								explainSqlAction.setSqlNo(sqlNo);
								explainSqlAction.setExecuteNum(this.executeNum);
								explainSqlAction.setSqlStartPosition(sqlString.getFromIndex());
								explainSqlAction.setSqlEndPosition(sqlString.getToIndex());
								explainSqlAction.setFirst(sqlString.isFirstSql());
								explainSqlAction.setLast(sqlString.isLastSql());
								explainSqlAction.setJSonResult(this.isJSonResult);
								explainSqlAction.setUseAnalyze(this.isUseAnalyze);
								// The per-statement run executes on this thread, so statements are
								// explained one after another.
								explainSqlAction.run();
								// The first statement whose result reports an exception ends the
								// loop and marks an error, which suppresses the history entry.
								if(explainSqlAction.result.isException()) {
									isError = true;
									break;
								}
								// startTime comes from the first completed statement, and endTime
								// is the latest end seen; for example, ends at 100, 250 and 180
								// give 250.
								if(startTime == 0)
									startTime = explainSqlAction.getStartTime();
								if(endTime < explainSqlAction.getEndTime())
									endTime = explainSqlAction.getEndTime();
								sqlNo++;
								i++;
							}
						}
					}
				}
			} catch(Exception e) {
				isError = true;
				e.printStackTrace();
			} finally {
				// isError is set by a failed statement or an exception caught above. A cancel
				// still writes history when historySql is non-empty.
				if(isError == false && historySql != null && historySql.length() > 0) {
					HistorySQLManager sqlHistoryManager = HistorySQLManager.getInstance();
					HistorySQL sqlHistory = sqlHistoryManager.getHistorySQL(connectionKey);
					sqlHistory.appendSql(NLS_Constants.TOOLTIP_SQL_WORKSPACE, startTime, endTime , this.historySql);
					sqlHistory.flush();
				}
			}
		}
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
	
	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}
	
	public ISqlActionTarget getTarget() {
		return target;
	}
	
	/**
	 * Setting isCancel first stops the loop before the next statement, and the running statement
	 * is cancelled through its own action.
	 */
	public void cancel() {
		this.isCancel = true;
		if(this.explainSqlAction != null) {
			this.explainSqlAction.cancel();
		}
	}
	
	// バインド変数名ごとに値を対応付けたマップを作成する
	private HashMap makeParamValueMap(List<ParamMarkInfo> paramMarkInfoList, LinkedHashMap bindMap) {
		HashMap paramValueMap = null;
		if(bindMap != null) {
			// The copy keeps every bind name with its parsed value. Only the first mark whose text
			// equals a name counts: a matching mark with value 7 sets the name to 7, a null mark
			// stores null, and an unavailable mark removes the name. The method returns null when
			// bindMap is null.
			paramValueMap = (HashMap)bindMap.clone();
			Iterator<String> iter = bindMap.keySet().iterator();
			while(iter.hasNext()) {
				String var = iter.next();
				for(int i = 0; i < paramMarkInfoList.size(); i++) {
					ParamMarkInfo paramMarkInfo = paramMarkInfoList.get(i);
					Object value = null;
					if(paramMarkInfo.isNull() == false) {
						value = paramMarkInfo.getParamMarkValue();
					}
					if(paramMarkInfo.getParamMarkString().equals(var)) {
						paramValueMap.put(var, value);
						if(paramMarkInfo.isAvailable() == false) {
							paramValueMap.remove(var);
						}
						break;
					}
				}
			}
			return paramValueMap;
		}
		return paramValueMap;
	}
	
	public void setParamMarkList(List<ParamMarkInfo> paramMarkList) {
		this.paramMarkList = paramMarkList;
	}
	
	public List<ParamMarkInfo> getParamMarkList() {
		return paramMarkList;
	}
	
	/**
	 * Written to history only when run ends without error and the text is non-empty.
	 */
	public void setHistorySql(String historySql) {
		this.historySql = historySql;
	}

	public void setConnId(String connId) {
		this.connId = connId;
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

	public boolean isJSonResult() {
		return isJSonResult;
	}

	public void setJSonResult(boolean isJSonResult) {
		this.isJSonResult = isJSonResult;
	}
	public boolean isUseAnalyze() {
		return isUseAnalyze;
	}

	public void setUseAnalyze(boolean isUseAnalyze) {
		this.isUseAnalyze = isUseAnalyze;
	}

	public int getExecuteNum() {
		return executeNum;
	}
}
