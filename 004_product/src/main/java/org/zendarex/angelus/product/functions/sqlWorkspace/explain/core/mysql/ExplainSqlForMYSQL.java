/*
 * Runs an EXPLAIN for one SQL statement on a MySQL connection and returns an
 * ExplainSqlResultMYSQL. setConnection must come first. executeDynamic then checks the connection
 * out and shows progress with a ticking elapsed time. It parses the statement, reads the server
 * clock, and calls ExplainCoreForMYSQL with the JSON flag. Errors are stored on the result instead
 * of being thrown. The finally block checks the connection back in, stops the timer and ends the
 * progress.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.mysql;

import com.ibatis.common.jdbc.exception.NestedSQLException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Timer;
import java.util.TimerTask;

import org.zendarex.angelus.explain.mysql.resources.core.ExplainCoreForMYSQL;
import org.zendarex.angelus.explain.mysql.resources.model.ExplainSqlResultMYSQL;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoMYSQL;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.ExplainSql;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.sql.SQLIDInfo;
import org.zendarex.sql.parser.ParserFactory;
import org.zendarex.sql.parser.sql.core.ast.AST;
import org.zendarex.sql.parser.sql.core.base.ISQLParser;

/***********************************************************
 ***        Execute explain for SQL - MySQL
 ***********************************************************/
public class ExplainSqlForMYSQL extends ExplainSql implements ICancelable {

	// --- Attributes -------------------------------------------------------------
	private String schema = null;
	/**
	 * Tested once after the explain core is created; when true the run throws
	 * InterruptedException, which is recorded on the result.
	 */
	private boolean isCancel = false;
	/**
	 * Start time in milliseconds, shared with the ElapsedTimer task running on the timer thread.
	 */
	private long executeTime = 0;
	private ExplainCoreForMYSQL explainRes = null;
	/**
	 * executeDynamic does nothing and returns an empty result while this is null.
	 */
	private Connection connection = null;

	// --- Interface - Constructor -------------------------------------------------
	public ExplainSqlForMYSQL(ConnectionInfo connInfo) {
		super(connInfo);
		// Requires MySQL connection info; the cast fails with ClassCastException for other types.
		this.schema = ((ConnectionInfoMYSQL) connInfo).getSQLWorkspaceSchema();
	}

	// --- Cancel area -------------------------------------------------------------
	@Override
	public void cancel() {
	}

	// --- operation SQL statement -------------------------------------------------
	public ExplainSqlResultMYSQL executeDynamic(String sqlStmt, boolean isJSonResult) throws Exception {

		// Returned as-is when there is no connection, or when a failure happens before the explain
		// result replaces it.
		ExplainSqlResultMYSQL explainResult = new ExplainSqlResultMYSQL();

		PluginInstance pluginInstance = PluginInstance.getInstance();
		Timer timer = null;

		if (connection != null) {

			try {

				// Balanced by doneProgress in the finally block.
				pluginInstance.startProgress(this, NLS_Constants.PROGRESS_Explain_Executing + "...");

				// Check out Connection
				connInfo.checkOut(connection);

				this.executeTime = System.currentTimeMillis();
				// This non-daemon timer thread keeps running until the cancel in the finally
				// block.
				timer = new Timer("Explain Timer");
				// Fires after 100 ms and then every 100 ms.
				timer.schedule(new ElapsedTimer("Explain Executing..."), 100, 100);

				// Init MySQL Explain
				this.explainRes = new ExplainCoreForMYSQL(connection, this.schema);
				if (this.isCancel)
					throw new InterruptedException(NLS_Constants.EXCEPTION_Explain_Canceled);

				// execute explain
				explainResult.setOriginalSQL(sqlStmt);
				AST ast = null;
				SQLIDInfo sqlIdInfo = null;

				// A parser error leaves ast null and the explain continues.
				try {
					ISQLParser parser = ParserFactory.getSqlParser(this.connInfo.getKindOfDB());
					ast = parser.parse(sqlStmt);
					if (ast != null)
						explainResult.setSqlParsedAST(ast);
				} catch (Exception e) {
					explainResult.setSqlParsedAST(null);
					e.printStackTrace();
				}

				// Only statements whose text yields an SQL ID get an SQLIDInfo.
				if (SQLIDInfo.getSQLIDfromSql(sqlStmt) != null) {
					sqlIdInfo = new SQLIDInfo(sqlStmt);
					explainResult.setSQLIDInfo(sqlIdInfo);
				}

				// Microsecond-precision server time passed to the explain core; null if the query
				// failed.
				Timestamp timestamp = getTimestamp(this.connection);

				// Kept in a separate local so explainResult keeps the pre-filled object if this
				// call throws.
				ExplainSqlResultMYSQL result = this.explainRes.executeExplain(sqlStmt, timestamp, isJSonResult);
				result.setOriginalSQL(sqlStmt);
				// Unlike the pre-filled result, the AST is copied only when parsing succeeded.
				if (ast != null)
					result.setSqlParsedAST(ast);
				if (sqlIdInfo != null)
					result.setSQLIDInfo(sqlIdInfo);
				explainResult = result;

			} catch (NestedSQLException e) {
				e.printStackTrace();
				// The cause is stored as data on the result, not as its exception.
				explainResult.setData(e.getCause());
			} catch (SQLException e) {
				e.printStackTrace();
				explainResult.setException(e);
				// Reset Connection
				if (e instanceof SQLRecoverableException) {
					// The connection is reset only for recoverable SQL errors.
					connInfo.resetConnection(this.connection);
				}
			} catch (Exception e) {
				e.printStackTrace();
				explainResult.setException(e);
			} finally {
				// Check in Connection
				connInfo.checkIn(this.connection);
				// Cancel timer
				if (timer != null) {
					timer.cancel();
				}
				pluginInstance.doneProgress(this);
			}
		}

		return explainResult;
	}

	// --- Common Method area ------------------------------------------------------
	private Timestamp getTimestamp(Connection conn) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;

		Timestamp timestamp = null;
		try {
			String stmt_str = "SELECT CURRENT_TIMESTAMP(6) FROM DUAL";

			stmt = conn.createStatement();
			rs = stmt.executeQuery(stmt_str);

			// The last row read wins; no rows leaves the timestamp null.
			while (rs.next()) {
				timestamp = rs.getTimestamp(1);
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				// Statement and result set close failures are swallowed.
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}
		}

		return timestamp;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	// --- Inner class -------------------------------------------------------------
	private class ElapsedTimer extends TimerTask {
		private String label = null;

		public ElapsedTimer(String label) {
			this.label = label;
		}

		@Override
		public void run() {
			long currentTime = System.currentTimeMillis();
			// Milliseconds since the run began; nothing is shown until this is positive.
			long time = currentTime - executeTime;
			if (time > 0) {
				String tmp = DateTimeUtil.getElapseString(time, 3);
				// Trims the final two characters of the formatted elapsed text before building the
				// message.
				tmp = tmp.substring(0, tmp.length() - 2);
				PluginInstance.getInstance().setMessage(label + " (" + NLS_Constants.LABEL_Elapse + " " + tmp + ")");
			}
		}
	}
}
