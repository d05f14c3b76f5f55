/*
 * Runs a MySQL EXPLAIN for each statement of a script, one statement at a time, on a named SQL
 * workspace connection. The script comes from a supplied SQLReconstruct or is split on ";". Each
 * statement has its parameter marks turned into "?" or, for iBatis text, is built from bound
 * values. It is then handed to a fresh ExplainSqlActionMYSQL that runs on the same thread and
 * reports to the same targets. The loop stops on cancel, at the end of the script or on the first
 * statement whose result is an exception. The history text is logged with the overall start and
 * end times only when no error occurred.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mysql;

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

public class ExplainExecuteActionMYSQL extends SqlAction implements ICancelable {

	private static final long serialVersionUID = 6350925002272581845L;

	/**
	 * When false, or when no connection is found for connId, run does nothing but the history
	 * step.
	 */
	private boolean isDynamic = true;
	private String connId = null;
	private String explainSql = null;

	private SQLReconstruct sqlRecon = null;
	private List<ParamMarkInfo> paramMarkList = null;
	/**
	 * Text written to the SQL history after a run. Null or empty skips the history step.
	 */
	private String historySql = null;

	/**
	 * The child action for the statement being explained now. It is replaced for each statement
	 * and kept so that cancel can reach the running one.
	 */
	private ExplainSqlActionMYSQL explainSqlAction = null;

	/**
	 * explain 처리 취소 여부 플래그...
	 */
	private boolean isCancel = false;
	private boolean isAppendResult = false; 

	// json 타입의 결과를 출력 할 때
	private boolean isJSonResult = false; 
	
	private int executeNum = 0;
	
	/**
	 * The stored number is one above the argument, so 0 becomes 1. Every child action gets this
	 * same value.
	 */
	public ExplainExecuteActionMYSQL (int initExecuteNum) {
		this.executeNum = initExecuteNum + 1;;
	} 

	/**
	 * Parameter marker Replace 처리 ////////////////////////////
	 */
	protected String exchangeHostVariable(SQLString sqlString) {

		// Builds the text sent to EXPLAIN from one parsed statement. Comments are stripped first
		// when the connection is to z/OS.
		ConnectionInfo connInfo = PluginInstance.getInstance()
				.getConnectionInfo(connectionKey);

		String sqlStmt = null;

		// SQL 유형이 11, 12인 경우는 replace하지 않는다.
		int sqlType = sqlString.getSqlType();
		// Routine and block statements are returned whole, with no parameter marks replaced.
		if (sqlType == SQLString.TYPE_ROUTINE || sqlType == SQLString.TYPE_BLOCK) {
			if (connInfo.isConnectedToZOS()) {
				sqlStmt = sqlString.getRmCommentSql();
			} else {
				sqlStmt = sqlString.getSql();
			}
		} else {
			List<ParamMarkInfo> paramMarkInfoList = sqlString
					.getParamMarkInfoList();
			if (sqlString.getParamMarkInfoList() != null) {

				if (connInfo.isConnectedToZOS()) {
					// sql문장에서 주석을 제거함
					sqlStmt = sqlString.getRmCommentSql();
				} else {
					sqlStmt = sqlString.getSql();
				}

				// Marks are replaced from last to first, so a replacement that changes the length
				// of the text cannot shift the offsets of marks still to be done.
				StringBuffer sb = new StringBuffer(sqlStmt);

				// ------- 오른쪽에서 왼쪽으로 처리해야 함!!
				for (int i = paramMarkInfoList.size() - 1; i >= 0; i--) {
					ParamMarkInfo paramMarkInfo = paramMarkInfoList
							.get(i);

					// Mark positions are absolute in the script, so the statement's own start is
					// subtracted. For example, a statement starting at 100 with ":id" at 120 gives
					// a range of 20 to 23, which becomes "?".
					int startPos = paramMarkInfo.getPosition()
							- paramMarkInfo.getSQLStartPosition();
					int endPos = startPos;
					if (paramMarkInfo.getParamMarkString() != null) {
						endPos += paramMarkInfo.getParamMarkString().length();
					}
					sb.replace(startPos, endPos, "?");
					
				}

				return sb.toString();
			}
		}
		// Reached for routine and block types, or with null when a statement has no parameter mark
		// list.
		return sqlStmt;
	}

	/**
	 * Explains each statement in turn and tracks the time span across all of them for the history
	 * entry.
	 */
	public void run() {

		boolean isError = false;
		long startTime = 0;
		long endTime = 0;

		Connection conn = null;

		if (connectionKey != null) {

			PluginInstance pluginInstance = PluginInstance.getInstance();
			ConnectionInfo connInfo = pluginInstance
					.getConnectionInfo(connectionKey);

			try {
				if (this.connId != null) {
					conn = connInfo
							.getSQLWorkspaceConnection(connId);
				}

				if (conn != null && isDynamic) {

					// #############################################################
					// SQL 재구성 처리
					// #############################################################
					SQLReconstruct recon = null;
					// A reconstruct set by the caller is used as it is. Otherwise explainSql is
					// split into statements on ";".
					if (sqlRecon != null) {
						recon = sqlRecon;
					} else {
						// 재구성 객체 생성.
						recon = new SQLReconstruct(explainSql, ";");
					}

					// ################################################################
					// EXPLAIN EXECUTE 처리
					// ################################################################

					if (recon != null) {

						int sqlNo = 0;
						// The index is unbounded. The loop ends when cancel is requested, when
						// getSql returns null past the last statement, or on a failing statement.
						for (int i = 0;; i++) {

							if (this.isCancel) {
								break;
							}

							SQLString sqlString = recon.getSql(i);
							if (sqlString == null) {
								break;
							}

							String sqlStmt = null;
							// iBatis statements are rebuilt by the parser from the bound parameter
							// values rather than by replacing marks with "?".
							if (sqlString.isIBatis()) {

								IBatisPreparedParser parser = new IBatisPreparedParser(sqlString.getSql(), sqlString.getIBatisEncoding());
								LinkedHashMap bindMap = parser.getProperties();
								HashMap paramValueMap = makeParamValueMap(this.paramMarkList, bindMap);
								sqlStmt = parser.getDynamicSQL(paramValueMap);

							} else {
								// SQL문장에서 파라매터 마크 처리...
								sqlStmt = exchangeHostVariable(sqlString);
							}

							if (sqlStmt != null) {

								StringBuffer sb = new StringBuffer(sqlStmt
										.trim());
								// 첫번째 글자가 /이면서 두번째 글자가 *이 아닐때 /를 제거한다.
								if (sb.length() > 0
										&& sb.charAt(0) == '/'
										&& sb.length() > 1
										&& sb.charAt(1) != '*') {
									sb.deleteCharAt(0);
								}

								sqlStmt = sb.toString();
							}

							// **************************************************************************
							// 변경된 explain sql문장을 실행하기 위해 explain sql action을 구성~!!~!!
							// **************************************************************************
							explainSqlAction = new ExplainSqlActionMYSQL();
							// Each child gets the targets, the connection, the statement's place
							// in the script and first or last flags, so results can be shown per
							// statement.
							explainSqlAction.setConnectionKey(connectionKey);
							explainSqlAction.setDynamic(true);
							explainSqlAction.setExplainSQL(sqlStmt);
							explainSqlAction.setData(getData());

							explainSqlAction.setTarget(this.target);
							explainSqlAction.setSubTargetList(this.subTargetList);
							explainSqlAction.setConnId(connId);

							explainSqlAction.setAppendResult(isAppendResult);
							// sqlNo rises only after a statement finishes without an exception, so
							// the numbering stays in step with the loop index.
							explainSqlAction.setSqlNo(sqlNo);
							explainSqlAction.setExecuteNum(executeNum);
							explainSqlAction.setSqlStartPosition(sqlString.getFromIndex());
							explainSqlAction.setSqlEndPosition(sqlString.getToIndex());
							explainSqlAction.setFirst(sqlString.isFirstSql());
							explainSqlAction.setLast(sqlString.isLastSql());
							explainSqlAction.setJSonResult(isJSonResult);
							
							// Runs synchronously here, so statements are explained strictly in
							// order.
							explainSqlAction.run();

							// The first failing statement ends the loop, and the error also
							// suppresses the history entry.
							if (explainSqlAction.result.isException()) {
								isError = true;
								break;
							} else {

								// startTime comes from the first successful child. endTime is the
								// latest end seen.
								if (startTime == 0) {
									startTime = explainSqlAction.getStartTime();
								}
								if (endTime < explainSqlAction.getEndTime()) {
									endTime = explainSqlAction.getEndTime();
								}

							}
							sqlNo++;

						} // end of sql 명령문 수행...
					} // end of has sql statement
				}
			} catch (Exception e) {
				// Any exception, including one from getting the connection, counts as an error and
				// skips history.
				isError = true;
				e.printStackTrace();
			} finally {

				// EXPLAIN SQL 수행중에 Exception이 없는경우 Sql History를 처리한다.
				if (!isError) {

					// History is written only when no error was flagged, using the start and end
					// times gathered in the loop.
					if (this.historySql != null && this.historySql.length() > 0) {

						HistorySQLManager sqlHistoryManager = HistorySQLManager
								.getInstance();
						HistorySQL sqlHistory = sqlHistoryManager
								.getHistorySQL(connectionKey);
						sqlHistory.appendSql(
								NLS_Constants.TOOLTIP_SQL_WORKSPACE, startTime,
								endTime, this.historySql);

						sqlHistory.flush();

					}
				}
			}
		}
	}

	/**
	 * SQL 문장 설정 ///////////////////////////////
	 * 
	 * @param explainSQL
	 */
	public void setExplainSQL(String explainSQL) {

		this.explainSql = explainSQL;

	}

	public void setDynamic(boolean isDynamic) {
		this.isDynamic = isDynamic;
	}

	public boolean isDynamic() {
		return this.isDynamic;
	}

	/** 리턴된 데이터를 받을 대상입니다. */
	private ISqlActionTarget target = null;

	private List<ISqlActionTarget> subTargetList = null;

	public void setSubTargetList(List<ISqlActionTarget> subTargetList) {
		this.subTargetList = subTargetList;
	}

	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}

	public ISqlActionTarget getTarget() {
		return this.target;
	}

	/**
	 * The flag is checked before each statement. The running child is also told to cancel so the
	 * current EXPLAIN can stop.
	 */
	public void cancel() {
		isCancel = true;
		if (explainSqlAction != null) {
			explainSqlAction.cancel();
		}
	}

	/**
	 * Starts from a copy of the bind map, so bind names with no matching mark keep the parser's
	 * values. A name matched by a mark's string gets that mark's value, or null when the mark is
	 * flagged null. If the mark is not available, the name is removed. Only the first matching
	 * mark counts. For example, binds {a, b} with a mark "a" = 5 give a=5, and b keeps its parser
	 * value.
	 */
	private HashMap makeParamValueMap(List<ParamMarkInfo> paramMarkInfoList, LinkedHashMap bindMap) {

		HashMap paramValueMap = null;

		if (bindMap != null) {

			paramValueMap = (HashMap) bindMap.clone();
			Iterator<String> iter = bindMap.keySet().iterator();

			while (iter.hasNext()) {
				String bindName = iter.next();

				for (int i = 0; i < paramMarkInfoList.size(); i++) {
					ParamMarkInfo paramMarkInfo = paramMarkInfoList.get(i);

					Object value = null;
					
					if( paramMarkInfo.isNull() == false ) {
						value = paramMarkInfo.getParamMarkValue();
					}

					if (paramMarkInfo.getParamMarkString().equals(bindName)) {

						paramValueMap.put(bindName, value);
						
						if( paramMarkInfo.isAvailable() == false ) {
							paramValueMap.remove(bindName);
						}
						break;
					}
				}
			}
		} else {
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
		return this.isJSonResult;
	}

	public void setJSonResult(boolean isJSonResult) {
		this.isJSonResult = isJSonResult;
	}
	
	public int getExecuteNum() {
		return this.executeNum;
	}
	
}
