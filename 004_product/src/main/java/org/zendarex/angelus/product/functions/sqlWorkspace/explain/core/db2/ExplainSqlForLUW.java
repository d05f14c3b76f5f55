/*
 * Runs DB2 LUW explains through ExplainCoreForLUW on a caller-supplied Connection and packs the
 * output into ExplainSqlResultDB2. Each execute or get method follows the same shape: it checks
 * the connection out of connInfo, records a start time, starts a 100 ms Timer whose ElapsedTimer
 * posts the elapsed time as a status message, and runs the explain steps with isCancel checks
 * between them. Its finally block then checks the connection back in and stops the timer. Without
 * a connection the methods return an empty result. Caught exceptions are stored in the result
 * instead of being thrown. All methods except executeStatic also open and close a progress
 * indicator around the work.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.db2;

import com.ibatis.common.jdbc.exception.NestedSQLException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.zendarex.angelus.explain.db2.resources.ExplainCoreForLUW;
import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.ExplainSql;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.framework.util.DateTimeUtil;

/**
 * <p>Title: ExplainSqlForLUW</p>
 * <p>Description: Explain Sql For LUW class, extends ExplainSql class</p>
 */
public class ExplainSqlForLUW extends ExplainSql implements ICancelable {

	/**
	 * Upper-cased user name of the connection, set by both constructors and passed to each
	 * ExplainCoreForLUW created here.
	 */
	private String sqlId			= null;							// SQL Id
	/**
	 * Optimizer level for executeExplain; it stays 5 unless setOptimizationLevel changes it.
	 */
	private int optLevel			= 5;							// Optimize Level
	private boolean isRecmdIndUsed	= false;						// Recommend Index Use Flag
	private Connection   connection			= null;				// Connection
	private Properties properties			= null;				    // Properties
	/**
	 * Replaced with a new ExplainCoreForLUW on each call, so it reflects only the latest run.
	 */
	private ExplainCoreForLUW explainRes	= null;					// Explain Result
	/**
	 * Start time in milliseconds, written just before each timer is scheduled and read by
	 * ElapsedTimer on the timer thread.
	 */
	private long executeTime		= 0;							// Execute Time
	/**
	 * Checked between explain steps; when true the method throws InterruptedException, which the
	 * generic catch stores as the result's exception.
	 */
	private boolean isCancel		= false;
	
	/**
	 * ExplainSqlForLUW 생성자
	 * @param connInfo
	 */
	public ExplainSqlForLUW(ConnectionInfo connInfo) {
		super(connInfo);
		
		// A ConnectionInfo whose getUser() returns null makes this line throw
		// NullPointerException.
		sqlId = connInfo.getUser().toUpperCase();
	}
	
	/**
	 * ExplainSqlForLUW 생성자
	 * @param connInfo
	 * @param properties
	 */
	public ExplainSqlForLUW(ConnectionInfo connInfo, Properties properties) {
		super(connInfo);
		
		sqlId = connInfo.getUser().toUpperCase();
		this.properties = properties;
	}
	
	public void cancel() {
		
	}
	
	/**
	 * Dynamic SQL을 Explain 하여 결과 데이터를 반환한다.
	 * @param sqlStmt				SQL Statement
	 * @return
	 * @throws Exception
	 */
	public ExplainSqlResultDB2 executeDynamic(String sqlStmt) throws Exception {
		
		ExplainSqlResultDB2 explainResult = new ExplainSqlResultDB2();
		PluginInstance pluginInstance = PluginInstance.getInstance();

		Timer timer = null;
		try {
			
			// Progress starts before the connection check, so the early return below still reaches
			// finally, and doneProgress keeps the pair balanced.
			pluginInstance.startProgress(this, NLS_Constants.PROGRESS_Explain_Executing + "...");
			
			if (connection == null) return explainResult;
			// The connection is checked out here and checked back in by finally on every exit,
			// including exceptions.
			connInfo.checkOut(connection);
			
			// Set Execute Start Time
			this.executeTime = System.currentTimeMillis();
			
			// Set Execute Time Timer
			timer = new Timer("Explain Timer");
			// The first tick comes after 100 ms and then every 100 ms until finally cancels the
			// timer, so a 2-second explain posts about 20 status messages.
			timer.schedule(new ElapsedTimer("Explain Executing..."), 100, 100);
			
			// Explain CORE
			explainRes = new ExplainCoreForLUW(connection, sqlId);
			// Without explain tables nothing is run, and the result carries only the message.
			if (explainRes.isExistExplainTable()) {
				if (isCancel) throw new InterruptedException(NLS_Constants.EXCEPTION_Explain_Canceled);
				java.sql.Timestamp explainTime = explainRes.executeExplain(sqlStmt, optLevel);
				
				if (isCancel) throw new InterruptedException(NLS_Constants.EXCEPTION_Explain_Canceled);
				java.sql.Timestamp recommendExplainTime = null;
				// The recommend explain runs only after setRecommendedIndexUsed(true); otherwise
				// getExplainResult gets a null recommend timestamp.
				if (isRecmdIndUsed) {
					recommendExplainTime = explainRes.executeRecommendExplain(sqlStmt);
					if (isCancel) throw new InterruptedException(NLS_Constants.EXCEPTION_Explain_Canceled);
				}
				// Plan type (byte)-1 is passed here, where executeDynamicSimple passes
				// PLAN_TYPE_SIMPLE, and properties reach only this call. The result's explain sql
				// id is then saved on connInfo, which requires a ConnectionInfoDB2; otherwise the
				// ClassCastException lands in the result.
				explainResult = explainRes.getExplainResult(explainTime, recommendExplainTime, null, (byte)-1, properties);
				((ConnectionInfoDB2)connInfo).setSQLWorkspaceSchema(explainResult.getExplainSqlId());
				explainResult.setOriginalSQL(sqlStmt);
				if (isCancel) throw new InterruptedException(NLS_Constants.EXCEPTION_Explain_Canceled);
			} else {
				explainResult.setMessage(NLS_Constants.EXCEPTION_ExplainSql_0);
			}
			
		} catch (NestedSQLException e) {
			// NestedSQLException extends SQLException, so it has to be caught first; its cause,
			// not the wrapper, goes into the result through setData.
			e.printStackTrace();
			explainResult.setData(e.getCause());
		} catch (SQLException e) {
			e.printStackTrace();
			explainResult.setException(e);
		} catch (Exception e) {
			e.printStackTrace();
			explainResult.setException(e);
		} finally {
			if (connection != null) connInfo.checkIn(connection);
			if (timer != null) timer.cancel();
			pluginInstance.doneProgress(this);
		}
		
		return explainResult;
	}
	
	/**
	 * Dynamic SQL을 Simple Explain 하여 결과 데이터를 반환한다.
	 * @param sqlStmt				SQL Statement
	 * @return
	 * @throws Exception
	 */
	public ExplainSqlResultDB2 executeDynamicSimple(String sqlStmt) throws Exception {
		
		ExplainSqlResultDB2 explainResult = new ExplainSqlResultDB2();
		PluginInstance pluginInstance = PluginInstance.getInstance();

		Timer timer = null;
		try {
			
			pluginInstance.startProgress(this, NLS_Constants.PROGRESS_Explain_Executing + "...");
			
			if (connection == null) return explainResult;
			connInfo.checkOut(connection);
			
			// Set Execute Start Time
			this.executeTime = System.currentTimeMillis();
			
			// Set Execute Time Timer
			timer = new Timer("Explain Timer");
			timer.schedule(new ElapsedTimer("Explain Executing..."), 100, 100);
			
			// Explain CORE
			explainRes = new ExplainCoreForLUW(connection, sqlId);
			if (explainRes.isExistExplainTable()) {
				if (isCancel) throw new InterruptedException(NLS_Constants.EXCEPTION_Explain_Canceled);

				// Only the plain explain runs here: optLevel applies, but isRecmdIndUsed is not
				// consulted.
				java.sql.Timestamp explainTime = explainRes.executeExplain(sqlStmt, optLevel);
				if (isCancel) throw new InterruptedException(NLS_Constants.EXCEPTION_Explain_Canceled);
				
				// 명시적으로 simple plan type을 명시함.
				explainResult = explainRes.getExplainResult(explainTime, null, null, ExplainCoreForLUW.PLAN_TYPE_SIMPLE, null);
				
				// Unlike executeDynamic, this method does not update the workspace schema on
				// connInfo.
				explainResult.setOriginalSQL(sqlStmt);
				if (isCancel) throw new InterruptedException(NLS_Constants.EXCEPTION_Explain_Canceled);
			} else {
				explainResult.setMessage(NLS_Constants.EXCEPTION_ExplainSql_0);
			}
			
		} catch (NestedSQLException e) {
			e.printStackTrace();
			explainResult.setData(e.getCause());
		} catch (SQLException e) {
			e.printStackTrace();
			explainResult.setException(e);
		} catch (Exception e) {
			e.printStackTrace();
			explainResult.setException(e);
		} finally {
			if (connection != null) connInfo.checkIn(connection);
			if (timer != null) timer.cancel();
			pluginInstance.doneProgress(this);
		}
		
		return explainResult;
	}
	
	/**
	 * 패키지 정보를 이용하여 Static SQL의 Explain 결과 데이터를 반환한다.
	 * @param pkgParamMap			패키지에 관한 정보
	 * @return
	 * @throws Exception
	 */
	public ExplainSqlResultDB2 executeStatic(HashMap pkgParamMap) throws Exception {
		
		((ConnectionInfoDB2)connInfo).getSQLWorkspaceSqlId();

		ExplainSqlResultDB2 explainResult = new ExplainSqlResultDB2();

		Timer timer = null;
		try {
			// No progress indicator is started in this method, so only the elapsed-time messages
			// appear while it runs.
			if (connection == null) return explainResult;
			connInfo.checkOut(connection);
			
			// Set Execute Start Time
			this.executeTime = System.currentTimeMillis();
			
			// Set Execute Time Timer
			timer = new Timer("Explain Timer");
			timer.schedule(new ElapsedTimer("Explain Executing..."), 100, 100);
			
			// PKG_SCHEMA, PKG_NAME, BOUNDBY and LAST_BIND_TIME are required; a missing key throws
			// NullPointerException, which the catch below stores via setData.
			String pkgSchema 	= pkgParamMap.get("PKG_SCHEMA").toString();
			String pkgName 		= pkgParamMap.get("PKG_NAME").toString();
			String boundBy		= pkgParamMap.get("BOUNDBY").toString();
			String lastBindTime	= pkgParamMap.get("LAST_BIND_TIME").toString();
			String explainMode	= null;
			String stmtNo		= null;
			String originSql	= null;

			// Explain CORE
			explainRes = new ExplainCoreForLUW(connection, sqlId);
			
			// Use the given Explain Mode, otherwise look it up for the package
			if (pkgParamMap.get("EXPLAIN_MODE") != null) {
				explainMode = pkgParamMap.get("EXPLAIN_MODE").toString();
			} else {
				explainMode	= explainRes.getExplainMode(pkgSchema, pkgName);
			}
			if (pkgParamMap.get("STMT_NO") != null) {
				stmtNo		= pkgParamMap.get("STMT_NO").toString();
			}
			if (pkgParamMap.get("ORIGIN_SQL") != null) {
				originSql		= pkgParamMap.get("ORIGIN_SQL").toString();
			}

			// Only modes Y and A, compared case-insensitively, lead to a lookup; other or null
			// modes yield a message-only result. No explain-table check is made in this method.
			if ((explainMode != null) && (explainMode.equalsIgnoreCase("Y") || explainMode.equalsIgnoreCase("A"))) {
				// A timestamp found from the package's schema, name, binder and last bind time
				// replaces a fresh explain, and getExplainResult reads it with stmtNo, which stays
				// null when STMT_NO is absent.
				java.sql.Timestamp pkgBindTime = explainRes.getMaxExplainTime(pkgSchema, pkgName, boundBy, lastBindTime, null, null);
				explainResult = explainRes.getExplainResult(pkgBindTime, null, stmtNo, (byte)-1, null);
				
				if (isCancel) throw new InterruptedException(NLS_Constants.EXCEPTION_Explain_Canceled);
				
				if (originSql != null) {
					explainResult.setOriginalSQL(originSql);
				}
			} else {
				explainResult.setMessage(NLS_Constants.EXCEPTION_ExplainSql_0);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure here, SQL or otherwise, goes through setData, whereas the other
			// methods use setException for non-nested errors.
			explainResult.setData(e);
		} finally {
			if (connection != null) connInfo.checkIn(connection);
			if (timer != null) timer.cancel();
		}
		
		return explainResult;
	}
	
	/**
	 * Explain Time을 이용하여 Explain 결과 데이터를 반환한다.
	 * @param explainTimeStamp		Explain Time Stamp
	 * @param stmtNo				Statement No
	 * @return
	 * @throws Exception
	 */
	public ExplainSqlResultDB2 getExplainResultByExplainTime(java.sql.Timestamp explainTimeStamp, String stmtNo) throws Exception {
		
		ExplainSqlResultDB2 explainResult = new ExplainSqlResultDB2();
		PluginInstance pluginInstance = PluginInstance.getInstance();

		Timer timer = null;
		try {
			
			pluginInstance.startProgress(this, NLS_Constants.PROGRESS_Explain_Executing + "...");

			if (connection == null) return explainResult;
			connInfo.checkOut(connection);
			
			// Set Execute Start Time
			this.executeTime = System.currentTimeMillis();
			
			// Set Execute Time Timer
			timer = new Timer("Explain Timer");
			timer.schedule(new ElapsedTimer("Explain Executing..."), 100, 100);
			
			// Explain CORE
			explainRes = new ExplainCoreForLUW(connection, sqlId);
			if (explainRes.isExistExplainTable()) {
				if (isCancel) throw new InterruptedException(NLS_Constants.EXCEPTION_Explain_Canceled);
				// No new explain is executed; an earlier explain is read by the given timestamp,
				// so neither optLevel nor isRecmdIndUsed plays a part.
				explainResult = explainRes.getExplainResult(explainTimeStamp, null, stmtNo, (byte)-1, null);
				if (isCancel) throw new InterruptedException(NLS_Constants.EXCEPTION_Explain_Canceled);
			} else {
				explainResult.setMessage(NLS_Constants.EXCEPTION_ExplainSql_0);
			}
			
		} catch (NestedSQLException e) {
			e.printStackTrace();
			explainResult.setData(e.getCause());
		} catch (SQLException e) {
			e.printStackTrace();
			explainResult.setException(e);
		} catch (Exception e) {
			e.printStackTrace();
			explainResult.setException(e);
		} finally {
			if (connection != null) connInfo.checkIn(connection);
			if (timer != null) timer.cancel();
			pluginInstance.doneProgress(this);
		}
		
		return explainResult;
	}
	
	/**
	 * Explain Time을 이용하여 Explain 결과 데이터를 반환한다.
	 * @param sqlStmt				SQL Statement
	 * @param explainTimeStamp		Explain Time Stamp
	 * @param recommendIndexesName	추천 인덱스 목록
	 * @return
	 * @throws Exception
	 */
	public ExplainSqlResultDB2 getEvaluateResultByExplainTime(String sqlStmt, java.sql.Timestamp explainTimeStamp, List recommendIndexesName) throws Exception {
		
		ExplainSqlResultDB2 explainResult = new ExplainSqlResultDB2();
		PluginInstance pluginInstance = PluginInstance.getInstance();

		Timer timer = null;
		try {
			
			// Uses a separate progress text and timer label from the plain explain methods.
			pluginInstance.startProgress(this, NLS_Constants.PROGRESS_ExplainSqlForLUW_0 + "...");

			if (connection == null) return explainResult;
			connInfo.checkOut(connection);
			
			// Set Execute Start Time
			this.executeTime = System.currentTimeMillis();
			
			// Set Execute Time Timer
			timer = new Timer("Explain Timer");
			timer.schedule(new ElapsedTimer("Evaluate Indexes Explain Executing..."), 100, 100);
			
			// Explain CORE
			explainRes = new ExplainCoreForLUW(connection, sqlId);
			if (explainRes.isExistExplainTable()) {
				if (isCancel) throw new InterruptedException(NLS_Constants.EXCEPTION_Explain_Canceled);
				explainResult = explainRes.getExplainResult(explainTimeStamp, null, null, (byte)-1, null);
				// sqlStmt is not explained again; it is only attached as the original SQL of the
				// result read by timestamp.
				explainResult.setOriginalSQL(sqlStmt);
				if (isCancel) throw new InterruptedException(NLS_Constants.EXCEPTION_Explain_Canceled);
			} else {
				explainResult.setMessage(NLS_Constants.EXCEPTION_ExplainSql_0);
			}
			
		} catch (NestedSQLException e) {
			e.printStackTrace();
			explainResult.setData(e.getCause());
		} catch (SQLException e) {
			e.printStackTrace();
			explainResult.setException(e);
		} catch (Exception e) {
			e.printStackTrace();
			explainResult.setException(e);
		} finally {
			if (connection != null) connInfo.checkIn(connection);
			if (timer != null) timer.cancel();
			pluginInstance.doneProgress(this);
		}
		
		return explainResult;
	}
	
	/**
	 * Get Elapsed Time using Timer interface
	 */
	private class ElapsedTimer extends TimerTask {
		
		/**
		 * Message prefix fixed per timer, for example "Explain Executing..." in the explain
		 * methods.
		 */
		private String label = null;

		/**
		 * Init Timer with Label
		 * @param label
		 */
		public ElapsedTimer(String label) {
			this.label = label;
		}

		/**
		 * Run Timer, Set visual message
		 */
		public void run() {

			// Runs on the Timer's own thread and reads the outer executeTime of the call that
			// scheduled it.
			long currentTime = System.currentTimeMillis();
			long time = (currentTime - executeTime);
			// A zero or negative difference posts nothing for that tick.
			if (time > 0) {
				String tmp = DateTimeUtil.getElapseString(time, 3);
				tmp = tmp.substring(0, (tmp.length() - 2));
				PluginInstance.getInstance().setMessage(label + " (" + NLS_Constants.LABEL_Elapse + " " + tmp + ")");
			}
		}
	}

	/**
	 * Optimize Level Setting
	 * @param optLevel
	 */
	public void setOptimizationLevel(int optLevel) {
		// Read when executeDynamic or executeDynamicSimple calls executeExplain, so it must be set
		// before those calls.
		this.optLevel = optLevel;
	}

	/**
	 * Recommend Index Used
	 * @param isRecmdIndUsed
	 */
	public void setRecommendedIndexUsed(boolean isRecmdIndUsed) {
		// Consulted only by executeDynamic.
		this.isRecmdIndUsed = isRecmdIndUsed;
	}
	
	/**
	 * Connection Setting
	 * @param connection
	 */
	public void setConnection(Connection connection) {
		// Must be set before any execute or get method. This class checks the connection in and
		// out of connInfo but neither opens nor closes it.
		this.connection = connection;
	}
}
