/*
 * Runs one SQL statement from the workspace on a worker thread against the connection found by
 * connection key and workspace connection id, then passes the wrapped result to a target on the UI
 * display thread. run() starts progress reporting and an elapsed-time timer, calls getQueryResult
 * to prepare, bind and execute the statement with adjustments for each kind of database,
 * optionally records the statement in history, and ends the timer and progress in a finally block.
 * The prepared statement is kept in a field so that cancel() and close() from other threads act on
 * the running statement. When next fetch is enabled, result sets and the statement are left open
 * for later paging. Callers must set connectionKey and connId before run(), or it returns without
 * doing anything.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLRecoverableException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.action.AngelusSP_DB2;
import org.zendarex.angelus.product.core.info.ConnectionAuthInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sub.stmtTracker.StmtTracker;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.plugin.jdbc.framework.result.IResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.ResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.utils.sql.SQLString;
import org.zendarex.develop.plugin.utils.sql.SqlUtils;

public class SqlRunAction extends AbstractQueryViewSqlAction implements IRunnerSqlAction, ICancelable {

	private static final long serialVersionUID = 3275580592077007069L;

	/** Fields and Getters/Setters */

	protected String sql = null;
	/**
	 * Used only when sqlType is TYPE_EXEC on a kind-3 connection, where getQueryResult wraps it in
	 * a BEGIN/END block in place of the statement text.
	 */
	private String execSql = null;		// Oracle Function/Procedure call, wrapped in BEGIN ... END; (Example : sp_sample(?, ?, ?);)
	protected int sqlType = 0;
	protected int sqlSubType = 0;
	protected int sqlNo = 0;
	/**
	 * A positive value caps both max rows and driver fetch size; zero or less sets both to 0,
	 * which JDBC treats as no limit.
	 */
	protected int fetchSize = 0;
	/**
	 * Passed to the result object as the page size for later next-fetch requests.
	 */
	protected int nextFetchSize = 100;

	private Exception exception = null;
	/**
	 * Holds this action so the anonymous Runnables, where "this" means the Runnable, can pass the
	 * action itself to target.receive.
	 */
	private ISqlAction self = null;

	private IResultSetSqlResult result = null;
	/**
	 * Assigned in getQueryResult and read by cancel() and close(), which may run on other threads
	 * while the statement executes.
	 */
	private PreparedStatement prepareStmt = null;
	private ISqlActionTarget target = null;

	private String connId = null;
	
	private String delimiter = ";";
	
	private  boolean isIBatisSQL = false;
	/**
	 * When true, result sets and the statement stay open after execution so the result can fetch
	 * more pages; otherwise they are closed before getQueryResult returns.
	 */
	private boolean isEnableNextFetch = false;
	private boolean isAllExcute = false;
	/**
	 * Only shown in progress text as "#n/total".
	 */
	private int totSQLCnt = 0;
	private boolean isRunWithTrace = false;
	
	private int sqlEndPosition = 0;
	private int sqlStartPosition = 0;
	
	/**
	 * Created on the first error row read from ALL_ERRORS and appended to on later reads; it stays
	 * null when no error row was found.
	 */
	private List<Integer> errorLineList = null;		// Oracle - Function/Procedure Error Line List

	@Override
	public void setTarget(ISqlActionTarget target) { this.target = target; }

	@Override
	public ISqlActionTarget getTarget() { return this.target; }

	@Override
	public boolean isFirst() { return isFirst; }

	@Override
	public void setFirst(boolean isFirst) { this.isFirst = isFirst; }

	@Override
	public boolean isLast() { return isLast; }

	@Override
	public void setLast(boolean isLast) { this.isLast = isLast; }

	@Override
	public String getSql() { return sql; }

	public void setSql(String sql) { this.sql = sql; }

	@Override
	public int getSqlNo() { return sqlNo; }

	@Override
	public void setSqlNo(int sqlNo) { this.sqlNo = sqlNo; }

	@Override
	public int getSqlType() { return sqlType; }

	public void setSqlType(int sqlType) { this.sqlType = sqlType; }

	public boolean isException() {
		if (exception != null) return true;
		return false;
	}

	public Exception getException() { return exception; }

	/**
	 * Returns false only when there is no exception and the result is missing or has no row list,
	 * so a run that neither failed nor returned rows adds nothing.
	 */
	@Override
	public boolean isAddResult() {
		if (exception == null && (result == null || result.getRows() == null)) return false;
		return true;
	}

	public int getFetchSize() { return fetchSize; }

	public void setFetchSize(int fetchSize) { this.fetchSize = fetchSize; }

	public int getNextFetchSize() { return nextFetchSize; }

	public void setNextFetchSize(int nextFetchSize) { this.nextFetchSize = nextFetchSize; }
	
	@Override
	public void setSqlStartPosition(int sqlStartIndex) { this.sqlStartPosition = sqlStartIndex; }
	
	@Override
	public int getSqlStartPosition() { return sqlStartPosition; }

	@Override
	public void setSqlEndPosition(int sqlEndIndex) { this.sqlEndPosition = sqlEndIndex; }

	@Override
	public int getSqlEndPosition() { return sqlEndPosition; }
	
	public void setIsAllExecute(boolean isAllExcute) { this.isAllExcute = isAllExcute; }
	
	public boolean isAllExcute() { return isAllExcute;	}
	
	@Override
	public boolean isIBatisSQL() { return isIBatisSQL; }
	
	public void setIBatisSQL(boolean isIBatisSQL) { this.isIBatisSQL = isIBatisSQL; }
	
	public void setTotSQLCnt(int totSQLCnt) { this.totSQLCnt = totSQLCnt; }

	@Override
	public boolean isEnableNextFetch() { return isEnableNextFetch; }

	public void setEnableNextFetch(boolean isEnableNextFetch) { this.isEnableNextFetch = isEnableNextFetch; }

	public void setRunWithTrace(boolean isRunWithTrace) { this.isRunWithTrace = isRunWithTrace; }
	
	public boolean isRunWithTrace() { return isRunWithTrace; }
	
	@Override
	public PreparedStatement getPrepareStmt() { return prepareStmt; }

	/**
	 * Closes only the statement; result sets are closed through the result object.
	 */
	@Override
	public void close() throws SQLException {
		if (prepareStmt != null) prepareStmt.close();
	}

	public int getSqlSubType() { return sqlSubType; }

	public void setSqlSubType(int sqlSubType) { this.sqlSubType = sqlSubType; }

	public List<Integer> getErrorLineList() { return errorLineList; }

	public void setDelimiter(String delimiter) { this.delimiter = delimiter; }
	
	public void setExecSql(String execSql) { this.execSql = execSql; }

	public IResultSetSqlResult getResult() { return result; }

	public void setConnId(String connId) { this.connId = connId; }

	public String getConnId() { return connId; }

	@Override
	public Connection getConnection() {
		Connection conn = null;
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
		if (connInfo != null) {
			try {
				conn = connInfo.getSQLWorkspaceConnection(connId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return conn;
	}

	/** Runner Target and Internal & Utils Fields */

	private PluginInstance pluginInstance = PluginInstance.getInstance();

	public SqlRunAction() {
		super();
		this.self = this;
	}

	@Override
	public void run() {
		// These guards return before progress starts, so no progress is left open on this path.
		if (connectionKey == null || connId == null) return;

		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
		if (connInfo == null) return;

		Timer timer = null;
		try {
			// sqlNo is zero-based, so the first of three statements shows "#1/3".
			pluginInstance.startProgress(this, NLS_Constants.LABEL_SQLNOTE + " - #" + (sqlNo+1) + "/" + totSQLCnt + " " + NLS_Constants.PROGRESS_SQL_Executing + "...");
			Connection conn = connInfo.getSQLWorkspaceConnection(connId);
			// The start time must be set before the timer is scheduled because ElapsedTimer reads
			// it on every tick.
			super.setStartTime(System.currentTimeMillis());
			timer = new Timer("SQL Run Timer");
			// The first tick comes after 100 ms and then every 100 ms on the timer's own thread,
			// until the finally block cancels it.
			timer.schedule(new ElapsedTimer(), 100, 100);

			try {
				result = getQueryResult(conn, sql);
				if (result.isException()) {
					exception = result.getException();
					if (result != null) result.close();
					if (result.isAllResultSetClosed()) close();		
					
					// Only a SQLRecoverableException hands the connection to resetConnection;
					// other failures keep it as it is.
					if (exception instanceof SQLRecoverableException) connInfo.resetConnection(conn);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The end time is set in finally so the elapsed time exists even when execution
				// throws, and it is set before storeToStmtStorage reads getElapsedTime.
				super.setEndTime(System.currentTimeMillis());
				if (connInfo.isSaveStmtHistory()) storeToStmtStorage(connInfo.getUser(), connInfo.getIpAddress());
			}

			if (target != null) {
				// asyncExec queues delivery on the workbench display thread, so the receiver may
				// run after run() has returned.
				pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(
					new Runnable() {
						@Override
						public void run() {
							target.receive(self, result);
						}
					}
				);
			} 
		} catch (SQLException e) {
			e.printStackTrace();
			exception = e;
			ResultSetSqlResult errorResult = new ResultSetSqlResult();
			errorResult.setException(e);
			result = errorResult;
			if (target != null) {
				pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(
					new Runnable() {
						@Override
						public void run() {
							target.receive(self, result);
						}
					}
				);
			}
		} finally {
			// Runs on every path after the guards, so the timer thread stops and progress ends
			// even after a failure.
			if (timer != null) timer.cancel();
			pluginInstance.doneProgress(this);
		}
	}
	
	/**
	 * Formats the time since the start with DateTimeUtil at precision 3, drops the last two
	 * characters of that string, and posts it as the progress message.
	 */
	private class ElapsedTimer extends TimerTask {
		public void run() {
			long currentTime = System.currentTimeMillis();
			long time = currentTime - getStartTime();
			if (time > 0) {
				String tmp = DateTimeUtil.getElapseString(time, 3); 
				tmp = tmp.substring(0,  tmp.length() - 2);
				pluginInstance.setMessage(NLS_Constants.LABEL_SQLNOTE + " - #" + (sqlNo+1) + "/" + totSQLCnt + " " + NLS_Constants.PROGRESS_SQL_Executing + "... (" + NLS_Constants.LABEL_Elapse + " " + tmp + ")");
			}
		} 
	}

	/** Runner Internals */

	private IResultSetSqlResult getQueryResult(Connection conn, String sql) {
		
		// Not null-checked here; run() has already confirmed that the connection info exists for
		// this key.
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
		ConnectionAuthInfo authInfo = connInfo.getAuthInfo();
		ResultSetSqlResult sqlResult = new ResultSetSqlResult();
		sqlResult.setEnableNextFetch(isEnableNextFetch);
		sqlResult.setCursorFetchAndDrop(isRunWithTrace, 100);		// SQL Trace인 경우 pagePerRecords는 100건으로 설정한다.
		sqlResult.setNextFetchSize(nextFetchSize);
		
		ResultSet resultset = null;
		try {
			// On kind-1 connections, routine, package and trigger definitions are rewritten with
			// the configured delimiter; a null rewrite keeps the text. Only the parameter changes,
			// so the sql field, which history stores, keeps the text the user wrote.
			switch (sqlSubType) {
				case SQLString.SUBTYPE_PROCEDURE:
				case SQLString.SUBTYPE_FUNCTION:
				case SQLString.SUBTYPE_PACKAGE:
				case SQLString.SUBTYPE_TRIGGER:
					if (connInfo.getKindOfDB() == 1) {
						String tmp = SqlUtils.getPlSqlForDB2(sql, delimiter);
						if (tmp != null) sql = tmp;
					}
					break;
			}

			// ORACLE -- EXEC Function
			if (sqlType == SQLString.TYPE_EXEC && connInfo.getKindOfDB() == 3 && execSql != null) {
				// For example, execSql "sp_sample(?, ?, ?);" becomes "BEGIN\nsp_sample(?, ?,
				// ?);\nEND;".
				sql = "BEGIN\n" + execSql + "\nEND;";
			}

			// Kinds 1 and 2 use the driver's default result set type; all other kinds ask for a
			// scroll-insensitive, read-only result set.
			if (connInfo.getKindOfDB() == 1 || connInfo.getKindOfDB() == 2) {
				prepareStmt = conn.prepareStatement(sql);
			} else {
				prepareStmt = conn.prepareStatement(sql , ResultSet.TYPE_SCROLL_INSENSITIVE , ResultSet.CONCUR_READ_ONLY);
			}

			// Parameter values are bound after preparing and before any execute call.
			if (parameterMap != null) SqlUtils.setParamMarkInfoToPreparedStatement(prepareStmt, parameterMap);

			// On kind 7 only SELECT statements get the row cap; on other kinds it applies to every
			// statement. With fetchSize 500, at most 500 rows come back.
			if (connInfo.getKindOfDB() == 7) {
				// SELECT 문의 경우에만 Fetch Size 만큼 Maxrows 를 설정한다.
				if (sqlType == SQLString.TYPE_SELECT) {
					if (fetchSize > 0) {
						prepareStmt.setMaxRows(fetchSize);
						prepareStmt.setFetchSize(fetchSize);
					} else {
						prepareStmt.setMaxRows(0);
						prepareStmt.setFetchSize(0);
					}
				}
			} else {
				if (fetchSize > 0) {
					prepareStmt.setMaxRows(fetchSize);
					prepareStmt.setFetchSize(fetchSize);
				} else {
					prepareStmt.setMaxRows(0);
					prepareStmt.setFetchSize(0);
				}
			}

			// With select-only authority, only SELECT runs; any other statement gets the localized
			// exception without reaching the database.
			if (authInfo.getRunnerAuthInfo().isUsableRunnerSelectOnly()) {
				if (sqlType == SQLString.TYPE_SELECT) {
					try {
						resultset = prepareStmt.executeQuery();
						prepareStmt.getResultSetType();

						sqlResult.setData(conn, resultset);

						getMoreResult(prepareStmt, conn, sqlResult);

						getWarningMessage(prepareStmt, sqlResult);
					} catch (SQLFeatureNotSupportedException e) {
						e.printStackTrace();
					} catch (SQLException e) {
						// Only error code -99999 is turned into the localized exception; any other
						// SQLException goes to the outer handler for salvage and enrichment.
						if (e.getErrorCode() == -99999) {
							sqlResult.setException(new SQLException(NLS_Constants.EXCEPTION_SQLAction_0));
						} else {
							throw e;
						}
					}
				} else {
					sqlResult.setException(new SQLException(NLS_Constants.EXCEPTION_SQLAction_0));
				}
			} else {
				// On kind 7 a CALL runs through executeQuery and is always treated as returning a
				// result set.
				if (connInfo.getKindOfDB() == 7 && sqlType == SQLString.TYPE_CALL) {
					try {
						resultset = prepareStmt.executeQuery();
						prepareStmt.getResultSetType();

						sqlResult.setData(conn, resultset);

						getMoreResult(prepareStmt, conn, sqlResult);

						getWarningMessage(prepareStmt, sqlResult);
					} catch (SQLFeatureNotSupportedException e) {
						e.printStackTrace();
					} catch (SQLException e) {
						if (e.getErrorCode() == -99999) {
							sqlResult.setException(new SQLException(NLS_Constants.EXCEPTION_SQLAction_0));
						} else {
							throw e;
						}
					}
				} else {
					// execute() returns true when the first result is a ResultSet and false when
					// it is an update count or nothing.
					if (prepareStmt.execute()) {
						try {
							resultset = prepareStmt.getResultSet();
							prepareStmt.getResultSetType();

							sqlResult.setData(conn, resultset);

							// Further result sets are read only for CALL statements and sqlType
							// 14.
							if (sqlType == SQLString.TYPE_CALL || sqlType == 14) getMoreResult(prepareStmt, conn, sqlResult);

							getWarningMessage(prepareStmt, sqlResult);
						} catch (SQLFeatureNotSupportedException e) {
							e.printStackTrace();
						}
					} else {
						int resultCount = prepareStmt.getUpdateCount();
						// On kind-3 connections, a routine or trigger definition that compiles
						// with errors does not throw, so ALL_ERRORS is read. Any text found
						// becomes the exception, while the update count is still stored.
						if (connInfo.getKindOfDB() == 3) {
							// PL/SQL 컴파일 오류는 ALL_ERRORS 에서 조회한다.
							switch (sqlSubType) {
								case SQLString.SUBTYPE_PROCEDURE:
								case SQLString.SUBTYPE_FUNCTION:
								case SQLString.SUBTYPE_PACKAGE:
								case SQLString.SUBTYPE_TRIGGER:
									String errorMsg = getPLSQLErrorMsg_ORACLE(conn);
									if (!errorMsg.equals("")) sqlResult.setException(new Exception(errorMsg));
									break;
								default:
									break;
							}
						}

						// Stored as an Integer so storeToStmtStorage can report it as the row
						// count.
						sqlResult.setData(Integer.valueOf(resultCount));
						getWarningMessage(prepareStmt, sqlResult);
					}

					// DBMS output is collected only on this branch, not for select-only runs or
					// kind-7 CALLs.
					if (connInfo.isEnableSQLWorkspaceDbmsOutput(connId)) {
						String dbmsOutput = connInfo.getSQLWorkspaceDbmsOutput(connId, null);
						if (dbmsOutput != null) sqlResult.setMessage(dbmsOutput);
					}
				}
			}
		} catch (OutOfMemoryError err) {
			// Catching the error turns a result too large for memory into an error result instead
			// of ending the worker thread.
			sqlResult.setException(new Exception(NLS_Constants.EXCEPTION_0 + " (" + err.getMessage() + ")"));
		} catch (SQLException e){
			SQLException resultException = e;

			// If the failure came before any columns or rows were stored, the code tries to keep
			// whatever result set the statement already holds.
			if (sqlResult.getColumns() == null  && sqlResult.getRows() == null) {
				try {
					if (prepareStmt != null) {
						resultset = prepareStmt.getResultSet();
						if (resultset != null) {
							sqlResult.setData(conn, resultset);
						}
					}
				} catch (SQLException ce) {
					sqlResult.setException(ce);
					ce.printStackTrace();
				}
			}

			// On kind-1 connections not on z/OS, the message is extended with help text for its
			// error code.
			if (!connInfo.isConnectedToZOS() && connInfo.getKindOfDB() == 1) {
				resultException = getSQLExceptionWithDetailInfoDB2(this.connectionKey, resultException);
			} else if(connInfo.getKindOfDB() == 3){
				// To Do - Error Control
				// 1. ORA-00900: invalid SQL statement : No Message
			}

			sqlResult.setException(resultException);
		} catch (Exception e) {
			e.printStackTrace();
			sqlResult.setException(e);

			if (e instanceof IllegalArgumentException) {
				// An IllegalArgumentException, for example from parameter binding, also gets a
				// message about a value of the wrong type.
				sqlResult.setMessage(NLS_Constants.MESSAGE_INCORRECT_TYPE_OF_VALUE);
			}
		} finally {
			/* Next Fetch 지원 시에는 resultSet 및 statement 를 close하지 않는다.
			 * closeAllResult() 는 prev에서 next를 찾아가며 resultSet 을 close한다. */
			try {
				// resultset is set only when a result set was read, so update-count runs skip
				// closing results.
				if(resultset != null && !isEnableNextFetch) sqlResult.closeAllResult();
			} catch (SQLException e2) {}
			try {
				if (prepareStmt != null){
					// The statement stays open only while next fetch is enabled and some result
					// set in the chain is still open.
					if (!isEnableNextFetch || sqlResult.isAllResultSetClosed()){
						prepareStmt.close();
					}
				}
			} catch (SQLException e2) {}
		}
		
		return sqlResult;
	}

	/**
	 * Parses this.sql for CREATE or ALTER [OR REPLACE] of a procedure, function, package or
	 * trigger and reads its rows from ALL_ERRORS. "CREATE OR REPLACE PROCEDURE hr.p1" gives owner
	 * UPPER('hr') and name p1. A name without a schema uses the current schema. The result is one
	 * "LINE / POSITION : TEXT" line per error, an empty string when there is none, or an exception
	 * message if the lookup fails.
	 */
	private String getPLSQLErrorMsg_ORACLE(Connection conn) {
		StringBuffer rtn = new StringBuffer();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Pattern tmpPLSQLPattern = null;
		Matcher tmpPLSQLMatcher = null;

		String objName = "";
		String owner = "SYS_CONTEXT ('USERENV', 'CURRENT_SCHEMA')";

		String errSQL = "SELECT LINE, POSITION, TEXT FROM ALL_ERRORS WHERE OWNER = __OWNER__ AND UPPER(NAME) = UPPER(?) ORDER BY LINE, POSITION, SEQUENCE DESC";

		try {
			tmpPLSQLPattern = Pattern.compile("[\\s]*(CREATE|ALTER)[\\s]*(\\bOR)?[\\s]*(\\bREPLACE)?\\b[\\s]*(PROCEDURE|FUNCTION|PACKAGE|TRIGGER)\\b[\\s]*(\\w*\\.*\\w*)", Pattern.CASE_INSENSITIVE);
			tmpPLSQLMatcher = tmpPLSQLPattern.matcher(sql);

			if (tmpPLSQLMatcher.find()) {
				objName = tmpPLSQLMatcher.group(5);
				if (objName.contains(".")) {
					String temp[] = objName.split("\\.");

					// A name with more than one dot keeps the whole text as the name and keeps the
					// default owner.
					if (temp.length == 2) {
						owner = "UPPER('" + temp[0] + "')";
						objName = temp[1];
					}
				}
			}
			errSQL = errSQL.replace("__OWNER__", owner);

			pstmt = conn.prepareStatement(errSQL);
			pstmt.setString(1, objName);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				if (errorLineList == null) errorLineList = new ArrayList<Integer>();
				// The line number is also added to errorLineList so callers can mark the lines
				// that failed.
				errorLineList.add(Integer.parseInt(rs.getString(1)));
				rtn.append(rs.getString(1) + " / " + rs.getString(2) + " : " + rs.getString(3));
				rtn.append("\n");
			}
		} catch (Exception e) {
			rtn.append(e.getMessage());
		} finally {
			if (pstmt != null) try { pstmt.close(); } catch (SQLException e) {}
			if (rs != null) try { rs.close(); } catch (SQLException e) {}
		}

		return rtn.toString();
	}

	/**
	 * Builds a help key from the absolute error code, so -204 gives "sql204n", and asks DB2HELP
	 * through the connection key. If the text lacks "SQL10007N", it returns a new SQLException
	 * with the original message, a blank line and the help text, keeping the state and code.
	 * Otherwise, or on a zero code or a lookup failure, it returns the original exception.
	 */
	private SQLException getSQLExceptionWithDetailInfoDB2(String connectionKey, SQLException sqlException) {
		int errorCode = sqlException.getErrorCode();

		if (connectionKey != null && errorCode != 0) {
			try {
				String detailInfo = org.zendarex.angelus.product.core.action.AngelusSP_DB2.DB2HELP(connectionKey, "sql" + (errorCode < 0 ? (errorCode * -1) : errorCode) + "n");
				if (detailInfo != null && detailInfo.indexOf("SQL10007N") < 0) {
					String reason = sqlException.getLocalizedMessage() + "\n\n" + detailInfo;
					String state = sqlException.getSQLState();

					sqlException = new SQLException(reason, state, errorCode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return sqlException;
	}

	/**
	 * Same as the key-based method, except DB2HELP is given an open Connection.
	 */
	private SQLException getSQLExceptionWithDetailInfoDB2(Connection conn, SQLException sqlException) {
		int errorCode = sqlException.getErrorCode();

		if (conn != null && errorCode != 0) {
			try {

				String detailInfo = AngelusSP_DB2.DB2HELP(conn, "sql" + (errorCode < 0 ? (errorCode * -1) : errorCode) + "n");
				if (detailInfo != null && detailInfo.indexOf("SQL10007N") < 0) {
					String reason = sqlException.getLocalizedMessage() + "\n\n" + detailInfo;
					String state = sqlException.getSQLState();

					sqlException = new SQLException(reason, state, errorCode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return sqlException;
	}

	/** Execution and Cancel */

	public void cancel() {
		if (prepareStmt != null) {
			try { prepareStmt.cancel(); } catch (SQLException e) { e.printStackTrace(); }
		}
	}

	/** Utils */

	private void storeToStmtStorage(String user, String ip) {
		int rowsCnt = 0;
		if (result != null) {
			if (result.isException()){
				rowsCnt = -1;
			} else {
				if (result.getRows() != null) {
					rowsCnt = result.getRows().size();
				} else {
					Object data = result.getData();
					if (data != null && data instanceof Integer) {
						rowsCnt = ((Integer)data).intValue();
					}
				}
			}

			StmtTracker stmtStorage = new StmtTracker(connectionKey);
			stmtStorage.insertSQL(user, ip, NLS_Constants.TOOLTIP_SQL_WORKSPACE, super.getElapsedTime(), this.sql, rowsCnt);
		}
	}

	/**
	 * Links every further result set into a two-way chain starting at sqlResult, but only when the
	 * driver reports support for multiple result sets. The loop ends when getMoreResults returns
	 * false, meaning the next result is an update count or there are none left.
	 */
	private void getMoreResult(PreparedStatement pstmt, Connection conn, ResultSetSqlResult sqlResult) throws SQLException {
		ResultSetSqlResult prevSqlResult = sqlResult;

		if (pstmt == null || conn == null || sqlResult == null) return;

		DatabaseMetaData meta = conn.getMetaData();

		if ( meta.supportsMultipleResultSets() ) {
			while (pstmt.getMoreResults()){
				ResultSet resultset = pstmt.getResultSet();
				ResultSetSqlResult nextSqlResult = new ResultSetSqlResult();
				nextSqlResult.setData(conn, resultset);
				nextSqlResult.setPrevSqlResult(prevSqlResult);
				prevSqlResult.setNextSqlResult(nextSqlResult);
				prevSqlResult = nextSqlResult;
			}
			// Without next fetch, every result set in the chain is closed once it has been read,
			// and close errors are ignored.
			if (!isEnableNextFetch) {	// Next Fetch 지원 시에는 ResultSet을 close하지 않는다.
				try {
					sqlResult.closeAllResult();
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * Only the first warning's message is kept; chained warnings are not read.
	 */
	private void getWarningMessage(PreparedStatement pstmt, ResultSetSqlResult sqlResult) throws SQLException {
		if (pstmt == null || sqlResult == null) return;

		SQLWarning warning = pstmt.getWarnings();
		if (warning != null) sqlResult.setMessage(warning.getMessage());
	}

}
