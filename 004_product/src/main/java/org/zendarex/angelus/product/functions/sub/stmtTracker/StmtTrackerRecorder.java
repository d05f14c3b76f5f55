/*
 * Records each executed statement by building a parameter map (user, IP, classify, elapsed,
 * statement text, result count, plus this machine's address and a qualifier) and handing it to a
 * StmtTrackerSqlAction with sql id "common.object.insert.stmtTracker.Table" through
 * ThreadDispatcher.async. The constructor picks the qualifier once, from the connection's database
 * kind. recordStatement is synchronized because it replaces the shared parameterMap field before
 * insertStatement reads it. The recorder sets itself as the action's target, so results for that
 * sql id come back to receive.
 */
package org.zendarex.angelus.product.functions.sub.stmtTracker;

import java.net.InetAddress;
import java.util.HashMap;

import org.zendarex.angelus.product.EnvironmentLoader;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;

public class StmtTrackerRecorder implements ISqlActionTarget {

	private String connectionKey = null;
	private String qualifier = null;
	private String tableName = "STMT_TRACKER";
	private String userColumn = "USER";
	private String ipColumn = "IP";
	private String classifyColumn = "CLASSIFY";
	private String clientIpColumn = "CLIENT_IP";
	private String elapsedColumn = "ELAPSED";
	private String statementColumn = "STATEMENT";
	private String resultCountColumn = "RESULT_CNT";
	/**
	 * Each recordStatement call replaces this with a fresh HashMap, so a later call never changes
	 * the map an earlier action was given.
	 */
	private HashMap parameterMap = null;
	private WorkbenchManager plugin = WorkbenchManager.getInstance();

	public StmtTrackerRecorder(String connectionKey) {
		this.connectionKey = connectionKey;

		CatalogConnectionBase connInfo = plugin
				.getConnectionInfo(connectionKey);
		
		connInfo.getDatabase();
		// The z/OS check runs before the kind codes, so a z/OS connection gets the z/OS qualifier
		// whatever getKindOfDB returns. A kind code that matches no branch, such as 2, leaves
		// qualifier null.
		boolean isZOS = connInfo.isConnectedToZOS();

		// Pick the qualifier configured for the connected database kind
		if (isZOS) {
			qualifier = EnvironmentLoader.getZosQualifier();
		} else if (connInfo.getKindOfDB() == 1) {
			qualifier = EnvironmentLoader.getLuwQualifier();
		} else if (connInfo.getKindOfDB() == 3) {
			qualifier = EnvironmentLoader.getOracleQualifier();
		} else if (connInfo.getKindOfDB() == 5) {
			qualifier = EnvironmentLoader.getMariadbQualifier();
		} else if (connInfo.getKindOfDB() == 4) {
			qualifier = EnvironmentLoader.getMysqlQualifier();
		} else if (connInfo.getKindOfDB() == 6) {
			qualifier = EnvironmentLoader.getPostgresQualifier();
		} else if (connInfo.getKindOfDB() == 7) {
			qualifier = EnvironmentLoader.getMssqlQualifier();
		} else if (connInfo.getKindOfDB() == 8) {
			qualifier = EnvironmentLoader.getTiberoQualifier();
		}

		// A null or empty qualifier falls back to the default, whether no branch matched or the
		// matching getter returned nothing.
		if ((qualifier == null) || (qualifier.length() == 0)) {
			qualifier = EnvironmentLoader.getDefaultQualifier();
		}
	}

	@Override
	public void receive(ISqlAction fromAction, Object toData) {

		String sqlId = fromAction.getSqlId();

		// The cast requires toData to be a SqlResult; any other type throws ClassCastException
		// here.
		SqlResult objResult = (SqlResult) toData;
		if (sqlId.equals("common.object.insert.stmtTracker.Table")) {
			if (objResult.isException()) {
				Exception dbException = objResult.getException();
				if (dbException != null) {
					objResult.getException();
				}
			}
		}
	}

	/**
	 * Every exception, from getLocalHost, parseDouble or the dispatch, is printed and swallowed,
	 * so the caller is not told when a record was dropped.
	 */
	public synchronized void recordStatement(String user, String ip, String classify, long elapsed, String statement, Integer cnt) {
		try {
			InetAddress inet = InetAddress.getLocalHost();
			parameterMap = new HashMap();
			parameterMap.put("QUALIFIER", qualifier);
			parameterMap.put(userColumn, user);
			parameterMap.put(ipColumn, ip);
			// CLIENT_IP holds the address of the host running this code. The ip argument goes into
			// the separate IP column.
			parameterMap.put(clientIpColumn, inet.getHostAddress());
			parameterMap.put(classifyColumn, classify);
			// The elapsed value is formatted by getElapseString with argument 6, then parsed back
			// into a Double, so the column receives a number. Text that is not a plain number
			// makes parseDouble throw, and the catch below drops the record.
			String strElapsed = DateTimeUtil.getElapseString(elapsed, 6);
			parameterMap.put(elapsedColumn, Double.parseDouble(strElapsed));
			parameterMap.put(statementColumn, statement);
			parameterMap.put(resultCountColumn, cnt);

			this.insertStatement();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wires the action to the current connection key and parameter map, with this recorder as
	 * target, then dispatches it under the id "StmtStorage.Insert". A dispatch failure is printed
	 * and swallowed.
	 */
	private void insertStatement() {

		StmtTrackerSqlAction sqlAction = new StmtTrackerSqlAction();
		sqlAction.setConnectionKey(connectionKey);
		sqlAction.setParameterMap(parameterMap);
		sqlAction.setTarget(this);
		sqlAction.setId("StmtStorage.Insert");
		sqlAction.setSqlId("common.object.insert.stmtTracker.Table");
		
		try {
			ThreadDispatcher.async(sqlAction, "StmtStorage.Insert");
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes the key only for later inserts. The qualifier stays the one resolved in the
	 * constructor from the original connection.
	 */
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}
}
