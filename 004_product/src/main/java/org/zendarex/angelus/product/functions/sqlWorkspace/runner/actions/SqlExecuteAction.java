/*
 * Runs a parsed SQL script statement by statement on one workspace connection, handing each
 * statement to a new SqlRunAction and applying one of three commit modes: per statement, once
 * after the last statement, or no commit at all. Callers set the connection key, connection id,
 * reconstructed script, parameter values, result target and mode flags through the setters, then
 * call run(). cancel() may arrive while run() is working; it sets a flag the loop checks and stops
 * the current SqlRunAction and any migration jobs. Statements that start with MIGRATE skip the
 * normal path and go to migrateToDB, which copies a table to another registered connection through
 * a MigrateDataJob. Dialogs and editor highlighting are posted to the display thread. After the
 * loop, run() may finish a trace, sync an MSSQL assist connection and record the script in SQL
 * history.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions;

import com.ibatis.common.xml.NodeletException;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoMSSQL;
import org.zendarex.angelus.product.core.info.ConnectionInfoORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.dialog.MigrateDataJob;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.ObjectComposite;
import org.zendarex.angelus.product.functions.sub.sqlAssist.AssistAction;
import org.zendarex.angelus.product.functions.sub.sqlHistory.HistorySQL;
import org.zendarex.angelus.product.functions.sub.sqlHistory.HistorySQLManager;
import org.zendarex.angelus.product.functions.traceAnalyzer.actions.TraceAnalyzerAction;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.info.ConnectionDetailMSSQL;
import org.zendarex.develop.plugin.jdbc.framework.result.ResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.utils.sql.ParamMarkInfo;
import org.zendarex.develop.plugin.utils.sql.SQLReconstruct;
import org.zendarex.develop.plugin.utils.sql.SQLString;
import org.zendarex.sql.parser.ibatis.IBatisPreparedParser;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;
import org.xml.sax.SAXParseException;

/**
 * Runner action
 */
public class SqlExecuteAction implements Runnable, ICancelable {

	/**
	 * Selects the workspace connection inside the ConnectionInfo; run() returns without executing
	 * anything while it is null.
	 */
	private String connId = null;

	/**
	 * Key used to look up the ConnectionInfo and the history store; run() does nothing when it is
	 * null.
	 */
	protected String connectionKey = null;

	/**
	 * Parsed script; run() calls getSql(i) with rising i until it returns null.
	 */
	protected SQLReconstruct recon = null;

	/**
	 * Set by cancel(); run() checks it before each statement and after each statement to decide on
	 * rollback.
	 */
	protected boolean isCancel = false;

	/**
	 * Passed to each SqlRunAction; a value of 0 turns on next-fetch for that statement.
	 */
	protected int fetchSize = 0;

	protected int nextFetchSize = 100;

	protected boolean isCommitPerSQL = false;

	/**
	 * Default mode: commit once after the last statement, and stop the loop at the first failure.
	 */
	protected boolean isCommitPerALL = true;

	/**
	 * When set, run() neither commits nor rolls back; failures only mark the run as failed and
	 * later statements still run.
	 */
	protected boolean isNoneCommit = false;

	protected int isolationLevel = -1;

	protected boolean isAppendResult = false;
	
	protected boolean isAllExcute = false;

	/**
	 * Requested by the caller; run() replaces it with the result of starting a trace, so after
	 * run() it shows whether this run started one.
	 */
	protected boolean isRunWithTrace = false;
	
	/**
	 * Recomputed by run(): true when a trace is already on for the connection, in which case this
	 * run neither starts nor stops one.
	 */
	protected boolean isSessionTrace = false;

	/**
	 * Run counter handed to every SqlRunAction and migration result; see the constructor for how
	 * it is set.
	 */
	protected int executeNum = 0;
	
	/**
	 * Receives results; when it is an ObjectComposite, run() also highlights the running statement
	 * in its input area.
	 */
	protected ISqlActionTarget target = null;
	
	/**
	 * Runner for the most recent statement, kept so cancel() can reach it and the trace step can
	 * read its position and flags.
	 */
	protected SqlRunAction sqlAction = null;
	
	/**
	 * Migration jobs still running, so cancel() can stop them; the background job listener removes
	 * its job under this list's lock.
	 */
	protected List<MigrateDataJob> migJobList = new ArrayList<MigrateDataJob>();
	
	/**
	 * User-entered parameter values, matched to statement markers by makeSqlParam and
	 * makeParamValueMap.
	 */
	protected List<ParamMarkInfo> paramMarkList = null;
	
	/**
	 * Text appended to SQL history when run() ends without an error; empty or null skips history.
	 */
	protected String historySql = null;
	
	/**
	 * Stores one more than the given number, e.g. 4 gives executeNum 5.
	 */
	public SqlExecuteAction(int initExecuteNum) {
		this.executeNum = initExecuteNum + 1;
	}
	
	public int getExecuteNum() {
		return this.executeNum;
	}
	
	/**
	 * Runs an Oracle query on V$SESSION for the current session and returns the SID from its first
	 * column, or -1 when there is no row or any exception occurs, since all errors are swallowed.
	 */
	public long getSessionId(Connection conn) {
		
		long sid = -1;
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		String sqlSession = "SELECT SID, SERIAL# FROM V$SESSION WHERE SID IN SYS_CONTEXT('USERENV','SID')";
		try {
			pstmt = conn.prepareCall(sqlSession);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				sid = Utils.getLongValue(rs.getInt(1), -1);
				Utils.getLongValue(rs.getInt(2), -1);
			}			
		} catch (Exception e) {
		} finally {
			// Result set and statement are closed in finally so they are released even when the
			// query fails.
			if (rs != null) {
				try { rs.close(); } catch (SQLException e) {}
			}
			if (pstmt != null) {
				try { pstmt.close(); } catch (SQLException e) {}
			}
		}
		
		return sid;
	}

	/**
	 * Processes the script in order. It first lines up the connection's autocommit and trace
	 * state. For each statement it builds the SQL text and bind map, then sends MIGRATE statements
	 * to migrateToDB and runs all others through a SqlRunAction, handling commit or rollback by
	 * mode. The finally block stops a trace this run started, updates the MSSQL assist connection
	 * and writes history.
	 */
	public void run() {
		
		// Silent return: without a connection key and a script there is nothing to run.
		if (this.connectionKey == null || this.recon == null) {
			return;
		}

		final PluginInstance pluginInstance = PluginInstance.getInstance();
		final ConnectionInfo connInfo = pluginInstance.getConnectionInfo(this.connectionKey);
		boolean isError = false;
		long startTime = 0, endTime = 0;
		
		Connection conn = null;
		
		try {
			// Returning inside the try still passes through the finally block below.
			if (this.connId == null) {
				return;
			}
			conn = connInfo.getSQLWorkspaceConnection(this.connId);
			// Used to choose the highlight style, to stamp the end time at the last index and by
			// each SqlRunAction.
			final int totalSQLCnt = this.recon.getSqlList().size();
	
			// For DB kind 6 autocommit follows the commit mode: on in per-statement mode, off
			// otherwise. For that reason later commit and rollback calls for kind 6 first check
			// getAutoCommit.
			if (connInfo.getKindOfDB() == 6) {
				if (this.isCommitPerSQL) {
					if (!conn.getAutoCommit()) {
						conn.setAutoCommit(true);
					}
				} else {
					if (conn.getAutoCommit()) {
						conn.setAutoCommit(false);
					}
				}
			}
			
			// For DB kind 3 the run first notes whether a trace is already active on this
			// connection; if one is, it is reused and not restarted.
			if (connInfo.getKindOfDB() == 3) {
				if (connInfo instanceof ConnectionInfoORACLE) {
					if (((ConnectionInfoORACLE)connInfo).isSQLWorkspaceTraceOn(this.connId)) {
						this.isSessionTrace = true;
					} else {
						this.isSessionTrace = false;
					}
				} else {
					this.isSessionTrace = false;
				}
				
				// A trace is started only when none is active. isRunWithTrace then holds whether
				// the start succeeded, and the progress opened here is closed by doneProgress in
				// the outer finally.
				if (!isSessionTrace && this.isRunWithTrace) {
					if (connInfo instanceof ConnectionInfoORACLE) {
						try {
							this.isRunWithTrace = ((ConnectionInfoORACLE)connInfo).sqlWorkspaceTraceStart(this.connId);
							pluginInstance.startProgress((ICancelable)this, NLS_Constants.TEXT_AnalyzeProcessing);
						} catch (Exception e1) {
							this.isRunWithTrace = false;
						}
					}
				}
			}
	
			int sqlNo = 0;
			// sqlNo rises together with i, since both advance once per pass and no pass skips the
			// increment.
			for (int i=0; true; i++) {
	
				// A cancel stops the loop before the next statement starts.
				if (this.isCancel) {
					break;
				}
	
				final SQLString sqlString = this.recon.getSql(i);
				if (sqlString == null) {
					break;
				}
				
				String sqlStmt = null;
				LinkedHashMap parameterMap = null;
				
				// For iBatis text, parameters come from the parser in positional order. An XML
				// parse error shows a dialog and ends the loop. Other errors show the run error
				// and end the loop as a failed run.
				if (sqlString.isIBatis()) {

					try {
						IBatisPreparedParser parser = new IBatisPreparedParser(sqlString.getSql(), sqlString.getIBatisEncoding());
						LinkedHashMap bindMap = parser.getProperties();
						// User values are laid over the parser's properties; JDBC parameters are
						// built only when that map exists, otherwise jdbcParam stays null and the
						// bind map comes out empty.
						HashMap paramValueMap = makeParamValueMap(this.paramMarkList, bindMap);
						Object[] jdbcParam = null;
						if (paramValueMap != null) {
							jdbcParam = parser.getParameters(paramValueMap);								
						}
						
	                    // Dynamic SQL
	                    sqlStmt = parser.getDynamicSQL(paramValueMap);
						
						parameterMap = makeSqlParamForIBatis(jdbcParam);
						
					} catch (Exception ex) {

						if (ex instanceof SAXParseException || ex instanceof NodeletException) {
							
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									MessageDialog.openError(
											Display.getDefault().getActiveShell()
										  , NLS_Constants.LABEL_Error
										  , NLS_Constants.MESSAGE_IBATIS_XML_PARSING_ERROR1 + "\r\n" + NLS_Constants.MESSAGE_IBATIS_XML_PARSING_ERROR2
										);
								}
							});
							break;
						}
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								MessageDialog.openError(
										Display.getDefault().getActiveShell()
									  , NLS_Constants.LABEL_Error
									  , NLS_Constants.MESSAGE_Error_Runner_Running
									  , ex);
							}
						});
						isError = true;
						break;
					}	
					
				} else {
					// Markers are turned into "?" and bound by position; makeSqlParam gives null
					// when any marker has no value, and the check below relies on that.
					sqlStmt = this.exchangeHostVariable(sqlString);
					parameterMap = makeSqlParam(this.paramMarkList, sqlString.getParamMarkInfoList());
				}

				// Start time is stamped when the first statement is reached and used for the
				// history entry.
				if (sqlNo == 0) {
					startTime = System.currentTimeMillis();
				}
				
				// Case-insensitive match for MIGRATE plus whitespace at the start. Because "."
				// does not cross line breaks here, everything after the first whitespace run must
				// be on one line, or the statement goes down the normal path.
				if (sqlStmt != null && sqlStmt.matches("(?i)[\\s]*MIGRATE[\\s]+.*")) {

					int sqlStartPosition = sqlString.getFromIndex();
					int sqlEndPosition = sqlString.getToIndex();
					try {
						// checkOut is paired with checkIn in finally, so the connection is
						// returned even when migration throws.
						connInfo.checkOut(conn);
						this.migrateToDB(connInfo, conn, sqlStmt, sqlNo,
								totalSQLCnt, sqlStartPosition, sqlEndPosition);
					} finally {
						connInfo.checkIn(conn);
					}

				} else if (sqlStmt != null && sqlStmt.trim().length() > 0) {

					if (sqlStmt != null) {
						StringBuffer sb = new StringBuffer(sqlStmt.trim());
						if (sb.length() > 0 && sb.charAt(0) == '/') {
							if (sb.length() > 1 && sb.charAt(1) != '*') {
								sb.deleteCharAt(0);
							}
						}
						sqlStmt = sb.toString();
					}
					
					// A parameterized statement with unresolved values shows a dialog and returns
					// from run(), so no later statement runs; the outer finally still executes.
					if (sqlString.isParamSqlFlag()) {
						if (parameterMap == null) {
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
		    						MessageDialog.openError (
											Display.getDefault().getActiveShell (),
											NLS_Constants.LABEL_Error ,
											NLS_Constants.MESSAGE_NO_PARAM_VALUE_ADDED
										);
								}
							});
							return;
						}
					}
					try {

						boolean isEnableNextFetch = false;

						// Checked out for the statement's run and checked in by the finally below,
						// whichever way the block exits.
						connInfo.checkOut(conn);
						final int sqlStartPosition = sqlString.getFromIndex();
						final int sqlEndPosition = sqlString.getToIndex();
						
						// Scripts of up to 10 statements pass true to setSqlBackground and larger
						// ones pass false; the call runs later on the display thread.
						if (totalSQLCnt <= 10) {
							PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
								public void run() {
									if (SqlExecuteAction.this.target instanceof ObjectComposite) {
										((ObjectComposite)target).getInputComposite().setSqlBackground(
												sqlStartPosition
												, sqlEndPosition
												, recon.getSqlSize()
												, true);
									}
								}
							});							
						} else {
							PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
								public void run() {
									if (SqlExecuteAction.this.target instanceof ObjectComposite) {
										((ObjectComposite)target).getInputComposite().setSqlBackground(
												sqlStartPosition
												, sqlEndPosition
												, recon.getSqlSize()
												, false);																		
									}
								}
							});								
						}						
						
						if (connInfo.getKindOfDB() != 1 && connInfo.getKindOfDB() != 2) {
							if (fetchSize == 0) {
								isEnableNextFetch = true;
							}
						}
						
						// With the kind check above, next-fetch ends up enabled exactly when
						// fetchSize is 0, for any DB kind.
						if (fetchSize == 0) {
							isEnableNextFetch = true;
						}
						
						// Statement type 14, EXEC and CALL statements get server output enabled
						// with 10000 before running; it is disabled again right after the run.
						if (sqlString.getSqlType() == 14
								|| sqlString.getSqlType() == SQLString.TYPE_EXEC
								|| sqlString.getSqlType() == SQLString.TYPE_CALL) {
							connInfo.enableSQLWorkspaceDbmsOutput(this.connId, 10000);
						}
						
						// A new runner per statement, stored in the field so cancel() reaches the
						// statement now running and the trace step can read the last one.
						sqlAction = new SqlRunAction();
						this.sqlAction.setDelimiter(recon.getDelimiter());
						this.sqlAction.setConnectionKey(connectionKey);
						this.sqlAction.setConnId(this.connId);
						this.sqlAction.setTarget(target);
						this.sqlAction.setSqlType(sqlString.getSqlType());
						this.sqlAction.setIBatisSQL(sqlString.isIBatis());
						this.sqlAction.setSqlSubType(sqlString.getSqlSubType());
						this.sqlAction.setSql(sqlStmt);
						this.sqlAction.setSqlNo(sqlNo);
						this.sqlAction.setFetchSize(fetchSize);
						this.sqlAction.setNextFetchSize(nextFetchSize);
						this.sqlAction.setParameterMap(parameterMap);
						this.sqlAction.setSqlStartPosition(sqlStartPosition);
						this.sqlAction.setSqlEndPosition(sqlEndPosition);
						this.sqlAction.setFirst(sqlString.isFirstSql());
						this.sqlAction.setLast(sqlString.isLastSql());
						this.sqlAction.setIsAllExecute(isAllExcute);
						this.sqlAction.setTotSQLCnt(totalSQLCnt);
						this.sqlAction.setAppendResult(isAppendResult);
						this.sqlAction.setExecuteNum(executeNum);
						this.sqlAction.setEnableNextFetch(isEnableNextFetch);
						// Tracing is reported when either a trace was already on or this run
						// started one.
						this.sqlAction.setRunWithTrace(isSessionTrace || isRunWithTrace);
						this.sqlAction.setExecSql(sqlString.getExecSql());
						// Runs on this thread; its exception flag is read right after to pick
						// commit or rollback.
						this.sqlAction.run();
						
						if (connInfo.isEnableSQLWorkspaceDbmsOutput(this.connId)) {
							connInfo.disableSQLWorkspaceDbmsOutput(this.connId);
						}
						
						if (this.isNoneCommit) {
						
							// No-commit mode only records the failure; the loop goes on to the
							// next statement unless cancel stops it at the top.
							if (sqlAction.isException() || this.isCancel) {
								isError = true;
							}
	
						} else {
							
							// A failed or cancelled statement is rolled back; for kind 6 in
							// per-statement mode autocommit was turned on above, so the guard
							// skips rollback there. Per-ALL mode then ends the loop, and
							// per-statement mode goes on until the cancel check stops it.
							if (sqlAction.isException() || this.isCancel) {
								isError = true;
								try {
									if (this.isCommitPerSQL) {
										if (connInfo.getKindOfDB() == 6) {
											if (!conn.getAutoCommit()) {
												conn.rollback();
											}
										} else {
											conn.rollback();
										}
									} else {
										conn.rollback();
									}
								} catch (SQLException e) {
								}
								if (this.isCommitPerALL) {
									break;
								}
							} else if (!(this.isCommitPerALL && sqlString.isLastSql())) {
								// A successful statement that is not the final one in per-ALL
								// mode: per-statement mode commits now and ignores commit errors,
								// while per-ALL mode leaves the transaction open.
								if (this.isCommitPerSQL) {
									try {
										if (connInfo.getKindOfDB() == 6) {
											if (!conn.getAutoCommit()) {
												conn.commit();
											}
										} else {
											conn.commit();
										}
									} catch (SQLException e) {
									}
								}
							} else {
								// In commit-per-ALL mode the whole script is committed once, after
								// its last statement. A failing commit is reported as an error
								// like a failed statement.
								try {
									// The end time is stamped here because the break skips the
									// stamp at the bottom of the loop.
									conn.commit();
									endTime = System.currentTimeMillis();
									// Stop once the final statement has been committed
									break;
								} catch (SQLException e) {
									// A failed final commit is rethrown into the handler below,
									// which shows the error, rolls back and ends the loop.
									throw e;
								}
							}
	
						}
					} catch (final Exception ex) {
						// Any exception while handling a statement shows the run error, marks the
						// run failed, rolls back unless in no-commit mode, and ends the loop.
						pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
							public void run() {
		    						MessageDialog.openError (
		    								pluginInstance.getPluginWindow().getShell (),
											NLS_Constants.LABEL_Error ,
											NLS_Constants.MESSAGE_Error_Runner_Running,
											ex);
							}
						});
						isError = true;
						if (!this.isNoneCommit) {
							try {
								conn.rollback();
							} catch (SQLException e) {
							}
						}
						break;
					} finally {
						// If cancel arrived during this statement, its work is rolled back with
						// the same kind-6 guard, even when the failure path already did so.
						if (this.isCancel) {
							try {
								if (!this.isNoneCommit) {
									if (this.isCommitPerSQL) {
										if (connInfo.getKindOfDB() == 6) {
											if (!conn.getAutoCommit()) {
												conn.rollback();
											}
										} else {
											conn.rollback();
										}
									} else {
										conn.rollback();
									}
								}
							} catch (SQLException e) {
							}
						}
						connInfo.checkIn(conn);
					}
				}
				// End time is stamped at the last index for the history entry.
				if (sqlNo == totalSQLCnt - 1) {
					endTime = System.currentTimeMillis();
				}
				sqlNo++;
			}

		} catch (SQLException ex) {
			// A SQLException thrown outside the per-statement handler, such as during the
			// autocommit setup, shows the run error dialog.
			pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
				public void run() {
    					MessageDialog.openError (
    							pluginInstance.getPluginWindow().getShell (),
								NLS_Constants.LABEL_Error ,
								NLS_Constants.MESSAGE_Error_Runner_Running,
								ex);
				}
			});
		} finally {
			
			// Only a trace this run started is stopped. Its file is passed to a
			// TraceAnalyzerAction, which runs through ThreadDispatcher.async, and the progress
			// opened at start is closed in finally.
			if (!isSessionTrace && isRunWithTrace) {
				if (connInfo instanceof ConnectionInfoORACLE) {
					try {
						ConnectionInfoORACLE connInfoORACLE = (ConnectionInfoORACLE)connInfo;
						File traceFile = connInfoORACLE.sqlWorkspaceTraceStop(this.connId, true);
						if (traceFile != null && traceFile.exists()) {
							TraceAnalyzerAction action = new TraceAnalyzerAction();
							action.setFile(traceFile);
							action.setTarget(target);
							action.setConnectionKey(connectionKey);
							action.setTraceStartTime(connInfoORACLE.getSQLWorkspaceTraceStartTime(this.connId));
							action.setTraceStopTime(connInfoORACLE.getSQLWorkspaceTraceStopTime(this.connId));
							action.setExecuteNum(this.sqlAction.getExecuteNum());
							action.setAppendResult(isAppendResult);
							action.setSqlNo(this.sqlAction.getSqlNo());
							// This second setExecuteNum call replaces the value set a few lines
							// up, so the analyzer gets this runner's executeNum.
							action.setExecuteNum(executeNum);
							action.setSqlStartPosition(sqlAction.getSqlStartPosition());
							action.setSqlEndPosition(sqlAction.getSqlEndPosition());
							action.setFirst(sqlAction.isFirst());
							action.setLast(sqlAction.isLast());
							ThreadDispatcher.async(action, "TraceProfileAction");
						}
					} catch (final Exception ex) {
						// Trace stop or analysis failures are reported with the tracing error
						// message and do not change isError.
						isRunWithTrace = false;
						pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
							public void run() {
		    						MessageDialog.openError (
		    								pluginInstance.getPluginWindow().getShell (),
											NLS_Constants.LABEL_Error ,
											NLS_Constants.MESSAGE_Error_Runner_Tracing,
											ex);
							}
						});
					} finally {
						pluginInstance.doneProgress((ICancelable)this);
					}
				}				
			}
			
			// For MSSQL, the current database after the script is saved in the connection detail.
			// If the assist connection points at another database, it is switched, its session is
			// reset and the assist view refreshed. Errors are only printed.
			if (conn != null) {
				if (connInfo instanceof ConnectionInfoMSSQL) {
					try {
						ConnectionInfoMSSQL connInfoMSSQL = (ConnectionInfoMSSQL)connInfo;
						String curDatabase = connInfoMSSQL.getCurrentDatabase(conn);
						ConnectionDetailMSSQL connDetail = (ConnectionDetailMSSQL)connInfo.getConnectionDetail(conn);
						connDetail.setDatabase(curDatabase);
						
						Connection assistConn = connInfoMSSQL.getAssistConnection();
						ConnectionDetailMSSQL assistDetail = (ConnectionDetailMSSQL)connInfo.getConnectionDetail(assistConn);
						String assistDatabase = assistDetail.getDatabase();

						if (curDatabase != null && assistDatabase != null) {
							if (!curDatabase.equalsIgnoreCase(assistDatabase)) {
								
								connInfoMSSQL.setCurrentDatabase(assistConn, curDatabase);
								connInfoMSSQL.resetSqlMapSession(assistConn);
								
								AssistAction assistAction = connInfo.getSqlAssistAction();
								if (assistAction != null) {
									assistAction.refreshForce();
								}
							}
						}
						
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			
			// History records only runs without an error, using the first statement's start time
			// and the last statement's end time.
			if (!isError) {
				if (this.historySql != null && this.historySql.length() > 0) {
					HistorySQLManager sqlHistoryManager = HistorySQLManager.getInstance();
					HistorySQL sqlHistory = sqlHistoryManager.getHistorySQL(this.connectionKey);
					sqlHistory.appendSql(NLS_Constants.TOOLTIP_SQL_WORKSPACE, startTime, endTime, this.historySql);
					sqlHistory.flush();
				}
			}
			
		}
	}
	
	/**
	 * MIGRATE keyword followed by whitespace, in any case.
	 */
	static Pattern migratePattern = Pattern.compile("[\\s]*MIGRATE[\\s]+",Pattern.CASE_INSENSITIVE);
	/**
	 * Source "schema.name" followed by whitespace, TO and whitespace. Each part may be wrapped in
	 * ", ' or ` and may hold letters, digits, _, -, #, $ and spaces, e.g. "hr.emp TO ".
	 */
	static Pattern sourcePattern = Pattern.compile("[\"'`]?[a-z0-9_\\-#$ ]+[\"'`]?[\\s]*\\.[\\s]*[\"'`]?[a-z0-9_\\-#$ ]+[\"'`]?[\\s]+TO[\\s]+",Pattern.CASE_INSENSITIVE);
	static Pattern targetPattern = Pattern.compile("[\"'`]?[a-z0-9_\\-#$ ]+[\"'`]?[\\s]*@[\\s]*[\"'`]?[a-z0-9_\\-#$ ]+[\"'`]?[\\s]*\\.[\\s]*[\"'`]?[a-z0-9_\\-#$ ]+[\"'`]?[\\s]*",Pattern.CASE_INSENSITIVE);
	/**
	 * Optional trailing "WITH BACKGROUND" that makes the migration run as a scheduled job.
	 */
	static Pattern withPtrn = Pattern.compile("[\\s]+WITH[\\s]+BACKGROUND([\\s]+|$)",Pattern.CASE_INSENSITIVE);
	
	private void migrateToDB(ConnectionInfo connInfo, Connection conn, String sqlStmt, int sqlNo, int totalSQLCnt, int sqlStartPosition, int sqlEndPosition) {
		
		final PluginInstance pluginInstance = PluginInstance.getInstance();
		
		int st,ed;
		
		String srcConnectionKey = connInfo.getConnectionKey();
		String tgtConnectionKey = null;
		String srcSchema = null;
		String srcName = null;
		String tgtDBName = null;
		String tgtSchema = null;
		String tgtName = null;
		boolean isBackground = false;
		String token = null;
		
		// 수행 옵션 처리 (WITH BACKGROUND)
		String work = sqlStmt.trim();
		Matcher matcher = withPtrn.matcher(work);
		if (matcher.find()) {
			st = matcher.start(); ed = matcher.end();
			String withParam = work.substring(st,ed);
			isBackground = withParam.matches("(?i).*[\\s]+BACKGROUND([\\s]+|$)");
			work = work.substring(0, st);
		}
		
		// MIGRATE 부분 제거
		matcher = migratePattern.matcher(work);
		if (matcher.find()) {
			st = matcher.start(); ed = matcher.end();
			work = work.substring(ed);
			matcher = sourcePattern.matcher(work);
			if (matcher.find()) {
				st = matcher.start(); ed = matcher.end();
				token = work.substring(st,ed).trim();
				// Removes the trailing "TO": "hr.emp TO" becomes "hr.emp", which is then split on
				// the dot into "hr" and "emp".
				token = token.substring(0,token.length()-2).trim();
				String[] srcParts = token.split("\\.");
				srcSchema = srcParts[0].trim(); srcName = srcParts[1].trim();
				work = work.substring(ed);
				matcher = targetPattern.matcher(work);
				if (matcher.find()) {
					st = matcher.start(); ed = matcher.end();
					token = work.substring(st,ed).trim();
					token = token.substring(0,token.length()).trim();
					
					String[] tgtParts = token.split("@");
					tgtDBName = tgtParts[0].trim();
					token = tgtParts[1].trim();
					tgtParts =  token.split("\\.");
					tgtSchema = tgtParts[0].trim(); tgtName = tgtParts[1].trim();
				}
			}
		}
		
		// Collects either the first failed check's error or, later, the migration outcome.
		ResultSetSqlResult sqlResult = new ResultSetSqlResult();
		
		LicenseInfo licInfo = PluginInstance.getInstance().getLicenseInfo();
		String customer = licInfo.getCustomerName();
		
		// A license customer name matching a fixed pattern disables migration with a security
		// message.
		if (customer.matches(".*(?i)(ExampleCorp).*")) {
			sqlResult.setException(new Exception(
					NLS_Constants.MESSAGE_Disable_Function_bySecurity
				));
			sqlResult.setMessage(NLS_Constants.MESSAGE_Error_Occurred);
		}
		else if (srcConnectionKey == null) {
			sqlResult.setException(new Exception(
					NLS_Constants.MESSAGE_Migrate_Internal_Error
				));
			sqlResult.setMessage(NLS_Constants.MESSAGE_Error_Occurred);
		}
		else if (srcSchema == null || srcName == null) {
			// Parse failures carry the expected syntax as the result message.
			sqlResult.setException(new Exception(
					NLS_Constants.MESSAGE_Migrate_Fail_Source_Object
				));
			sqlResult.setMessage("MIGRATE <SourceSchema>.<SourceName>"+
					" TO <Target DBAlias>@<TargetSchema>.<TargerName>");
		}
		else if (tgtDBName == null) {
			sqlResult.setException(new Exception(
					NLS_Constants.MESSAGE_Migrate_Fail_Target_DB
				));
			sqlResult.setMessage("MIGRATE <SourceSchema>.<SourceName>"+
					" TO <Target DBAlias>@<TargetSchema>.<TargerName>");
		}
		else if (tgtSchema == null || tgtName == null) {
			sqlResult.setException(new Exception(
					NLS_Constants.MESSAGE_Migrate_Fail_Target_Object
				));
			sqlResult.setMessage("MIGRATE <SourceSchema>.<SourceName>"+
					" TO <Target DBAlias>@<TargetSchema>.<TargerName>");
		}
		else {
			// Target is all clear
			// Let's determine target connection key
			tgtConnectionKey = null;
			// Target connection is the first entry, in the table's iteration order, whose
			// connection name equals the alias with quotes removed, ignoring case.
			Hashtable connInfoTable = pluginInstance.getConnectionInfoTable();
			Collection<ConnectionInfo> values = (Collection<ConnectionInfo>)connInfoTable.values();
			Iterator<ConnectionInfo> iter = values.iterator();
			while (iter.hasNext()) {
				ConnectionInfo info = iter.next();
				if (info.getConnName().equalsIgnoreCase(tgtDBName.replaceAll("[\"'`]", ""))) {
					tgtConnectionKey = info.getConnectionKey();
					break;
				}
			}
			if (tgtConnectionKey == null) {
				sqlResult.setException(new Exception(
						NLS_Constants.MESSAGE_Migrate_Fail_Target_DB
				));
				sqlResult.setMessage("MIGRATE <SourceSchema>.<SourceName>"+
						" TO <Target DBAlias>@<TargetSchema>.<TargerName>");
			}
		}

	    // On any error the result goes to the target and no job is created; syncExec wraps an
	    // asyncExec, so receive runs later on the display thread.
	    if (sqlResult.isException()) {
	    	if (sqlResult.getMessage() == null) {
	    		sqlResult.setMessage(NLS_Constants.MESSAGE_Error_Occurred);
	    	}
	    	if (this.target != null) {

				SqlRunAction migAction = new SqlRunAction();
				migAction.setDelimiter(recon.getDelimiter());
				migAction.setConnectionKey(connectionKey);
				migAction.setConnId(connId);
				migAction.setTarget(this.target);
				migAction.setSqlType(16);
				migAction.setSql(sqlStmt);
				migAction.setSqlNo(sqlNo);
				migAction.setSqlStartPosition(sqlStartPosition);
				migAction.setSqlEndPosition(sqlEndPosition);
				migAction.setIsAllExecute(isAllExcute);
				migAction.setTotSQLCnt(totalSQLCnt);
				migAction.setAppendResult(isAppendResult);
				migAction.setExecuteNum(executeNum);
				migAction.setStartTime(sqlResult.getStartTime());
				migAction.setEndTime(sqlResult.getEndTime());
				
			    Display.getDefault().syncExec(new Runnable() {
			        public void run() {
						pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
							public void run() {
								target.receive(migAction, sqlResult);
							}
						});
			        }
			    });
	    	}
	    	return;
	    }

		// Final copies so the background job listener can build its summary.
		final String sourceSchema = srcSchema;
		final String sourceName = srcName;
		final String targetDBName = tgtDBName;
		final MigrateDataJob job = new MigrateDataJob(
				NLS_Constants.MESSAGE_MIGRATION_DATA_PROGRESS+" ("+
					srcSchema+"."+srcName+")");
		
		job.setExecuteInsert(false);
		// Source query concatenates schema and name exactly as parsed, quotes included.
		job.setExecuteSQL("SELECT * FROM "+srcSchema+"."+srcName);
		job.setExecuteParamMap(null);
		job.setTotalWorked(0);
		job.setSourceConnectionKey(srcConnectionKey);
		job.setTargetConnectionKey(tgtConnectionKey);
		job.setTableSchema(tgtSchema);
		job.setTableName(tgtName);
		job.setCommitText("10000");
		job.setColumnString(null);
		job.setColOrder(null);
		job.setCheckedList(null);
		
		int totalWorked = 0;
		// Row count for progress; any failure leaves 0.
		String sqlGetTotalCount = "SELECT COUNT(*) FROM "+srcSchema+"."+srcName;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlGetTotalCount);
			if (rs.next()) {
				totalWorked = rs.getInt(1); 
			}
		} catch (Exception e) {
			totalWorked = 0;
		} finally {
			if (rs!=null) try { rs.close(); } catch (Exception e) {}
			if (stmt!=null) try { stmt.close(); } catch (Exception e) {}
		}
		job.setTotalWorked(totalWorked);
		
		// Background mode: the job is tracked under the list lock, scheduled, and reported by its
		// done listener, and this method returns without waiting.
		if (isBackground) {

			synchronized (migJobList) {
				migJobList.add(job);
			}
			
			// Picks the outcome: an exception in the status is an error, a non-OK status is a
			// cancel, and an OK status with a job exception is an error. Otherwise the summary
			// shows rows and elapsed time, e.g. start 1000 and end 4500 give "3500 ms".
			job.addJobChangeListener(new JobChangeAdapter() {
				public void done(IJobChangeEvent event) {
					super.done(event);
					MigrateDataJob job = (MigrateDataJob)event.getJob();
					IStatus status = event.getResult();
					Throwable t = status.getException();

					synchronized (migJobList) {
						migJobList.remove(job);
					}

					if (SqlExecuteAction.this.target != null) {
						
						long startMS = job.getStartMillis();
						long endMS = job.getEndMillis();
						
						sqlResult.setStartTime(startMS);
						sqlResult.setEndTime(endMS);
						
						if (t != null) {
							sqlResult.setMessage(NLS_Constants.PROGRESS_Migrate_Executing+" "+
										NLS_Constants.MESSAGE_Error_Occurred);
							sqlResult.setException(new Exception(t));
						} else if (!status.isOK()) {
							sqlResult.setMessage(NLS_Constants.PROGRESS_Migrate_Executing+" "+
										NLS_Constants.MESSAGE_User_Canceled);
						} else if (status.isOK()) {
							if (job.getException() != null) {
								sqlResult.setMessage(NLS_Constants.PROGRESS_Migrate_Executing+" "+
										NLS_Constants.MESSAGE_Error_Occurred);
								sqlResult.setException(job.getException());
							} else {
								String targetSchema = job.getTargetTableSchema();
								String targetName = job.getTargetTableName();
								int proceedRowCnt = job.getProceedRowCnt();
								sqlResult.setMessage("Migrate "+NLS_Constants.TEXT_COMPLETED+"\n"+
											sourceSchema+"."+sourceName+" to "+
											targetDBName+"@"+targetSchema+"."+targetName+
											"  "+NLS_Constants.TEXT_InsertRowCount+":"+
											proceedRowCnt+"/elapsed(" +
											(endMS-startMS)+" ms)" 
										);
							}
						}
					}

					final SqlRunAction migAction = new SqlRunAction();
					migAction.setDelimiter(SqlExecuteAction.this.recon.getDelimiter());
					migAction.setConnectionKey(SqlExecuteAction.this.connectionKey);
					migAction.setConnId(SqlExecuteAction.this.connId);
					migAction.setTarget(SqlExecuteAction.this.target);
					migAction.setSqlType(16);
					migAction.setSql(sqlStmt);
					migAction.setSqlNo(sqlNo);
					migAction.setSqlStartPosition(sqlStartPosition);
					migAction.setSqlEndPosition(sqlEndPosition);
					migAction.setIsAllExecute(SqlExecuteAction.this.isAllExcute);
					migAction.setTotSQLCnt(totalSQLCnt);
					migAction.setAppendResult(SqlExecuteAction.this.isAppendResult);
					migAction.setExecuteNum(SqlExecuteAction.this.executeNum);
					migAction.setStartTime(sqlResult.getStartTime());
					migAction.setEndTime(sqlResult.getEndTime());
					
				    Display.getDefault().syncExec(new Runnable() {
				        public void run() {
							pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
								public void run() {
									SqlExecuteAction.this.target.receive(migAction, sqlResult);
								}
							});
				        }
				    });

				}
			});
			// Scheduled after the listener is added, so the listener is in place before the job
			// can finish.
			job.schedule();
			// If workbench activated, show progress dialog
			Display.getDefault().syncExec(new Runnable() {
		        public void run() {
		            IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		            if (win == null || win.getPartService().getActivePart() == null) {
		                return;
		            }
		            IWorkbenchSiteProgressService siteps =
		                win.getPartService()
		                    .getActivePart().getAdapter(
		                        IWorkbenchSiteProgressService.class);
		            if (siteps != null) {
	                    siteps.showInDialog(
	                        win.getShell(), job);
		            }
		        }
		    });
		}
		else {
			// Foreground mode shows progress keyed by sqlResult and checks the job's outcome once
			// ThreadDispatcher.sync returns.
			try {
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						pluginInstance.startProgress(sqlResult,
								NLS_Constants.PROGRESS_Migrate_Executing+"...");
					}
				});
				
				migJobList.add(job);
				ThreadDispatcher.sync(job, "");
				
				if (job.getException() != null) {
					sqlResult.setMessage(NLS_Constants.PROGRESS_Migrate_Executing+" "+
								NLS_Constants.MESSAGE_Error_Occurred);
					// Rethrown so the catch below stores it in the result.
					throw job.getException();
				}
				else if (job.isCanceled()) {
					sqlResult.setMessage(NLS_Constants.PROGRESS_Migrate_Executing+" "+
								NLS_Constants.MESSAGE_User_Canceled);
				}
				else {
					String targetSchema = job.getTargetTableSchema();
					String targetName = job.getTargetTableName();
					int proceedRowCnt = job.getProceedRowCnt();
					long startMS = job.getStartMillis();
					long endMS = job.getEndMillis();
					sqlResult.setMessage("Migrate "+NLS_Constants.TEXT_COMPLETED+"\n"+
								sourceSchema+"."+sourceName+" to "+
								targetDBName+"@"+targetSchema+"."+targetName+
								"  "+NLS_Constants.TEXT_InsertRowCount+":"+
								proceedRowCnt+"/elapsed(" +
								(endMS-startMS)+" ms)" 
							);
				}
			} catch (Exception e) {
				sqlResult.setException(e); 
			} finally {
				// Whatever the outcome, the job leaves the list, progress closes, the job's times
				// are stamped and the result reaches the target.
				migJobList.remove(job);
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						pluginInstance.doneProgress(sqlResult); 
					}
				});

				sqlResult.setStartTime(job.getStartMillis());
				sqlResult.setEndTime(job.getEndMillis());

				if (this.target != null) {
					
					final SqlRunAction migAction = new SqlRunAction();
					migAction.setDelimiter(recon.getDelimiter());
					migAction.setConnectionKey(connectionKey);
					migAction.setConnId(connId);
					migAction.setTarget(this.target);
					migAction.setSqlType(16);
					migAction.setSql(sqlStmt);
					migAction.setSqlNo(sqlNo);
					migAction.setSqlStartPosition(sqlStartPosition);
					migAction.setSqlEndPosition(sqlEndPosition);
					migAction.setIsAllExecute(isAllExcute);
					migAction.setTotSQLCnt(totalSQLCnt);
					migAction.setAppendResult(isAppendResult);
					migAction.setExecuteNum(executeNum);
					migAction.setStartTime(sqlResult.getStartTime());
					migAction.setEndTime(sqlResult.getEndTime());
					
				    Display.getDefault().syncExec(new Runnable() {
				        public void run() {
							pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
								public void run() {
									SqlExecuteAction.this.target.receive(migAction, sqlResult);
								}
							});
				        }
				    });

				}
			}
		}
	}
	
	public void setConnId(String connId) {
		this.connId = connId;
	}

	/**
	 * Builds the statement text to execute. Routine and block statements are returned unchanged;
	 * other statements get their markers replaced with "?". z/OS connections use the
	 * getRmCommentSql text and others getSql. When getParamMarkInfoList is null for a non-routine
	 * statement, null is returned and run() skips that statement.
	 */
	protected String exchangeHostVariable(SQLString sqlString) {
		
		PluginInstance pluginInstance = PluginInstance.getInstance();
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(this.connectionKey);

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
				
				// Markers are replaced from last to first so earlier offsets stay valid. Offsets
				// are made relative to the statement: a statement at 100 with ":id" at 120
				// replaces characters 20 to 23 with "?".
				for (int i = (paramMarkInfoList.size() -1); i>=0; i--) {
					ParamMarkInfo paramMarkInfo = paramMarkInfoList.get(i);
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

		return sqlStmt;
	}

	/**
	 * Maps every marker to its 1-based position, e.g. three markers give keys 1, 2 and 3.
	 */
	private LinkedHashMap makeSqlParam(List<ParamMarkInfo> paramMarkInfoList) {

		LinkedHashMap param = new LinkedHashMap();
		for (int i = 0; i < paramMarkInfoList.size(); i++) {
			ParamMarkInfo paramMarkInfo = paramMarkInfoList.get(i);
			param.put(i + 1, paramMarkInfo);
		}

		return param;
	}

	/**
	 * Builds the 1-based bind map for a statement's markers. A "?" at index i takes the user entry
	 * at the same index, so the user list must reach that index. A named marker takes the first
	 * user entry with the same text, ignoring case when it starts with ":". Entries that are not
	 * available are left out, and any unfilled position makes the result null.
	 */
	protected LinkedHashMap makeSqlParam(List<ParamMarkInfo> paramMarkInfoList, List<ParamMarkInfo> paramPosInfoList) {

		LinkedHashMap param = new LinkedHashMap();
		for (int i = 0; i < paramPosInfoList.size(); i++) {
			ParamMarkInfo paramPosInfo = paramPosInfoList.get(i);
			String posMarkStr = paramPosInfo.getParamMarkString();
			// Example: markers ["?", ":id", ":id"] with user entries [a "?", b ":ID"] give {1: a,
			// 2: b, 3: b}, since a repeated name reuses the same entry.
			if (posMarkStr.equals("?")) {

				ParamMarkInfo paramMarkInfo = paramMarkInfoList.get(i);
				paramMarkInfo.getParamMarkValue();
				param.put(i + 1, paramMarkInfo);
				if (!paramMarkInfo.isAvailable()) {
					param.remove(i + 1);
				}

			} else {
				for (int j = 0; j < paramMarkInfoList.size(); j++) {
					ParamMarkInfo paramMarkInfo = paramMarkInfoList.get(j);
					String marker = paramMarkInfo.getParamMarkString();
					if (marker.startsWith(":")) {
						if (posMarkStr.equalsIgnoreCase(marker)) {
							param.put(i + 1, paramMarkInfo);
							paramMarkInfo.getParamMarkValue();
							if (!paramMarkInfo.isAvailable()) {
								param.remove(i + 1);
							}
							break;
						}
					} else {
						if (posMarkStr.equals(marker)) {
							param.put(i + 1, paramMarkInfo);
							paramMarkInfo.getParamMarkValue();
							if (!paramMarkInfo.isAvailable()) {
								param.remove(i + 1);
							}
							break;
						}
					}
				}
			}
		}

		// Keys are unique positions, so a smaller size means some marker got no value.
		if (param.size() < paramPosInfoList.size()) {
			return null;
		} else {
			return param;
		}
	}
	
	/**
	 * Starts from a copy of bindMap. Each key takes the value of the first user entry with an
	 * exactly equal marker, or null when that entry is marked null. The key is removed when the
	 * entry is not available. Keys without a match, or with no user entries at all, keep bindMap's
	 * value, and a null bindMap gives null.
	 */
	protected HashMap makeParamValueMap(List<ParamMarkInfo> paramMarkInfoList, LinkedHashMap bindMap) {
		
		HashMap paramValueMap = null;
		
		if (bindMap != null) {
			paramValueMap = (HashMap)bindMap.clone();			
			// Keys come from the original map while the copy is changed, so removing a key cannot
			// break the iteration.
			Iterator<String> iter = bindMap.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				for (int i=0; paramMarkInfoList != null && i<paramMarkInfoList.size(); i++) {
					
					ParamMarkInfo paramMarkInfo = paramMarkInfoList.get(i);
					Object value = null;
					if (!paramMarkInfo.isNull()) {
						value = paramMarkInfo.getParamMarkValue();
					}
					
					if(paramMarkInfo.getParamMarkString().equals(key)) {
						paramValueMap.put(key, value);
						if (!paramMarkInfo.isAvailable()) {
							paramValueMap.remove(key);
						}
						break;
					}
				}
			}
			return paramValueMap;
		} else {
			return paramValueMap;
		}
	}
	
	
	/**
	 * Turns the parser's ordered JDBC values into a 1-based map, e.g. ["a", 5] gives {1: "a", 2:
	 * 5}; a null array gives an empty map.
	 */
	protected LinkedHashMap makeSqlParamForIBatis(Object[] paramArr) {

		LinkedHashMap param = new LinkedHashMap();
		if (paramArr != null) {
			for (int i=0; i<paramArr.length; i++) {
				param.put(i+1, paramArr[i]);
			}
			return param;
		} else {
			return param;
		}
	}

	/**
	 * Sets the flag the run loop checks, cancels the statement now running, and stops every
	 * migration job in the list.
	 */
	public void cancel() throws Exception {

		this.isCancel = true;
		
		if (this.sqlAction != null) {
			this.sqlAction.cancel();
		}

		if (this.migJobList != null && this.migJobList.size() > 0) {
			if (this.migJobList.size() > 1) {
				Iterator<MigrateDataJob> iter = this.migJobList.iterator();
				while (iter.hasNext()) {
					MigrateDataJob job = iter.next();
					job.stop();
				}
			} else {
				MigrateDataJob job = this.migJobList.get(0);
				job.stop();				
			}
		}
		
	}

	public String getConnectionKey() {
		return this.connectionKey;
	}
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	public int getFetchSize() {
		return this.fetchSize;
	}
	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}

	public int getNextFetchSize() {
		return this.nextFetchSize;
	}
	public void setNextFetchSize(int nextFetchSize) {
		this.nextFetchSize = nextFetchSize;
	}
	
	public ISqlActionTarget getTarget() {
		return this.target;
	}
	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}
	

	public boolean isCommitPerSQL() {
		return this.isCommitPerSQL;
	}
	/**
	 * The commit flags are separate booleans. run() checks no-commit first, then per-statement,
	 * then per-ALL; a successful per-ALL run commits only at the last statement.
	 */
	public void setCommitPerSQL(boolean commit) {
		this.isCommitPerSQL = commit;
	}

	public boolean isCommitPerALL() {
		return this.isCommitPerALL;
	}
	public void setCommitPerALL(boolean commit) {
		this.isCommitPerALL = commit;
	}

	public void setNoneCommit(boolean commit) {
		this.isNoneCommit = commit;
	}
	
	public int getIsolationLevel() {
		return this.isolationLevel;
	}
	public void setIsolationLevel(int isolationLevel) {
		this.isolationLevel = isolationLevel;
	}


	/**
	 * Must be set, along with the connection key and connection id, before run(), which otherwise
	 * returns without running anything.
	 */
	public void setReconstruct(SQLReconstruct recon) {
		this.recon = recon;
	}

	public void setIsAllExecute(boolean isAllExcute) {
		this.isAllExcute = isAllExcute;
	}
	
	public void setAppendResult(boolean isAppendResult) {
		this.isAppendResult = isAppendResult;
	}
	
	public boolean isAppendResult() {
		return this.isAppendResult;
	}

	public boolean isRunWithTrace() {
		return this.isRunWithTrace;
	}
	
	public void setRunWithTrace(boolean isRunWithTrace) {
		this.isRunWithTrace = isRunWithTrace;
	}
	
	/**
	 * Order matters: "?" markers take values by index from this list, while named markers are
	 * matched by text.
	 */
	public void setParamMarkList(List<ParamMarkInfo> paramMarkList) {
		this.paramMarkList = paramMarkList;
	}
	
	public List<ParamMarkInfo> getParamMarkList() {
		return this.paramMarkList;
	}
	
	public void setHistorySql(String historySql) {
		this.historySql = historySql;
	}
}
