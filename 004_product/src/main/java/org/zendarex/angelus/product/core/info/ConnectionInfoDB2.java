/*
 * Manages the JDBC connections of one DB2 connection profile. There is one connection each for
 * assist, catalog, snapshot, statement audit and SQL iterator use, plus any number of SQL
 * workspace connections keyed by id; each is created on first request and rebuilt when found
 * closed. A new connection goes through createConnection and, in most getters, a license check
 * against the server's CURRENT DATE. It is then given a purpose-specific iBATIS SqlMapClient,
 * cached on its ConnectionDetail together with a single SqlMapSession. The z/OS flag set in
 * postCreateConnection, plus the connected major version, choose the config files and the SQL for
 * special registers. Saved settings are read from and written to the ConnectionHistoryInfoDB2 held
 * by PluginInstance, and plan-table cleanup is handed to ThreadDispatcher as background actions.
 */
package org.zendarex.angelus.product.core.info;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapSession;
import com.ibm.db2.jcc.DB2Connection;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.connections.models.ConnectionHistory;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoDB2;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.DeletePlanTableAction;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.info.ConnectionDetail;
import org.zendarex.develop.plugin.info.ConnectionDetailDB2;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.utils.PluginUtils;
import org.eclipse.swt.widgets.Display;

/**
 * Implements six connection-info interfaces with one pattern: a lazily created ConnectionDetailDB2
 * per purpose, whose single cached SqlMapClient and SqlMapSession are fixed by whichever map
 * getter first runs against that connection. The cache lives on the detail, not per config. For
 * example, passing the catalog connection to getCommonSqlMapSession returns the catalog session
 * already cached there.
 */
public class ConnectionInfoDB2 extends ConnectionInfo implements
IAssistConnectionInfo,
ICatalogConnectionInfo,
ISQLWorkspaceConnectionInfo,
ISQLIteratorConnectionInfo,
IStmtAuditConnectionInfo,
ISnapshotConnectionInfo {
	
	/**
	 * Platform flag read by every sql map chooser and special-register setter;
	 * postCreateConnection overwrites it from the detail each time it runs.
	 */
	protected boolean connectedToZOS = false;
	protected boolean isFailover = false;
	/**
	 * Latch set when createConnection fails with either of the two error codes tested in the
	 * connection getters. While it is set, every getter that would create a connection rethrows
	 * invalidPasswordException instead of contacting the server, and nothing in this class clears
	 * it.
	 */
	protected boolean isInvalidPassword = false;
	protected SQLException invalidPasswordException = null;
	
	/**
	 * One detail per purpose, null until its getter first runs; the getter reuses it while its
	 * connection is open and replaces it after finding the connection null or closed.
	 */
	private ConnectionDetailDB2 assistConnDetail = null;
	private ConnectionDetailDB2 catalogConnDetail = null;
	private ConnectionDetailDB2 snapshotConnDetail = null;
	/**
	 * Workspace connections keyed by caller-chosen id, with null mapped to the key "SQLWorkspace
	 * default". Insertion order is kept; an entry is dropped by releaseSQLWorkspaceConnection or
	 * when its connection is found closed.
	 */
	private LinkedHashMap<String, ConnectionDetailDB2> sqlWorkspaceConnMap = new LinkedHashMap<String, ConnectionDetailDB2>();
	private ConnectionDetailDB2 sqlIteratorConnDetail = null;
	private ConnectionDetailDB2 stmtAuditConnDetail = null;
	
	/**
	 * Changed only through setCSwithCC; checkCSwithCC runs the check query but does not write this
	 * flag.
	 */
	private boolean isCSwithCC = false;
	private MetaDataDB2 metaData = null;
	/**
	 * Typed view of the inherited history, set by init when the history's kind is 1 and by
	 * setConnectionHistory; while null, the schema and SQLID accessors below return null or do
	 * nothing.
	 */
	private ConnectionHistoryInfoDB2 connHistoryInfoDB2 = null;
	
	/**
	 * Nineteen iBATIS statement ids that deletePlanTable runs on z/OS, each dispatched as its own
	 * action in this order after the PLAN_TABLE delete.
	 */
	private String[] zosDelPlanSqlId = new String[] {
			"ZOS.queryView.sql.deletePlanTable.dsnColdistTable",
			"ZOS.queryView.sql.deletePlanTable.dsnDetcostTable",
			"ZOS.queryView.sql.deletePlanTable.dsnFilterTable",
			"ZOS.queryView.sql.deletePlanTable.dsnFunctionTable",
			"ZOS.queryView.sql.deletePlanTable.dsnKeytgtdistTable",
			"ZOS.queryView.sql.deletePlanTable.dsnPgrangeTable",
			"ZOS.queryView.sql.deletePlanTable.dsnPgroupTable",
			"ZOS.queryView.sql.deletePlanTable.dsnPredicatTable",
			"ZOS.queryView.sql.deletePlanTable.dsnPredicateSelectivity",
			"ZOS.queryView.sql.deletePlanTable.dsnPtaskTable",
			"ZOS.queryView.sql.deletePlanTable.dsnQueryinfoTable",
			"ZOS.queryView.sql.deletePlanTable.dsnQueryTable",
			"ZOS.queryView.sql.deletePlanTable.dsnSortkeyTable",
			"ZOS.queryView.sql.deletePlanTable.dsnSortTable",
			"ZOS.queryView.sql.deletePlanTable.dsnStatementCacheTable",
			"ZOS.queryView.sql.deletePlanTable.dsnStatemntTable",
			"ZOS.queryView.sql.deletePlanTable.dsnStatFeedback",
			"ZOS.queryView.sql.deletePlanTable.dsnStructTable",
			"ZOS.queryView.sql.deletePlanTable.dsnViewrefTable",
	};
	
	/**
	 * Reads the server's current date under uncommitted-read isolation; isInExpirationDate
	 * compares it with the license expiry date.
	 */
	private static final String GET_CURRENT_DATE = "SELECT CURRENT DATE FROM SYSIBM.SYSDUMMY1 FOR FETCH ONLY WITH UR";
	
	/**
	 * 
	 * @param connName
	 * @param dbAlias
	 * @param user
	 * @param password
	 */
	public ConnectionInfoDB2(String connName,  String dbAlias, String user, String password, boolean isInit) {
		// Kind 1 is the value init() checks before treating the stored history as
		// ConnectionHistoryInfoDB2.
		super(connName, dbAlias, user, password, isInit);
		setKindOfDB(1);
	}
	
	/**
	 * 
	 * @param connName
	 * @param ipAddress
	 * @param port
	 * @param database
	 */
	public ConnectionInfoDB2(String connName, String ipAddress, String port, 
			String database,  Properties properties, boolean isInit) {
		super(connName, ipAddress, port, database, properties, isInit);
		// Keeps the given properties on this instance as well, after the superclass has received
		// them.
		this.properties = properties;
		setKindOfDB(1);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.zendarex.angelus.product.core.info.ConnectionInfo#init()
	 */
	@Override
	protected void init() {
		// Looks up the saved history by connection name; only a history of kind 1 is cast into
		// connHistoryInfoDB2, so other kinds leave the DB2 accessors returning null.
		connHistoryInfo = PluginInstance.getInstance()
		.getConnectionHistoryInfo(getConnName());
		if (connHistoryInfo != null
				&& connHistoryInfo.getKindOfDB() == 1) {
			connHistoryInfoDB2 = (ConnectionHistoryInfoDB2) connHistoryInfo;
		}
		// Keys the auth info by this profile's connection key.
		authInfo.setConnectionKey(getConnectionKey());
	}

	@Override
	public void dispose() {
		super.dispose();
	}
	
	protected void postCreateConnection(ConnectionDetail connDetail) {
		// The cast requires createConnection to have produced a ConnectionDetailDB2; the failover
		// and z/OS flags of that new detail become this profile's flags.
		ConnectionDetailDB2 connDetailDB2 = (ConnectionDetailDB2) connDetail;
		this.isFailover = connDetailDB2.isFaileover();
		setConnectedToZOS(connDetailDB2.isConnectedToZOS());
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.zendarex.angelus.product.core.info.ConnectionInfo#setConnectionHistory
	 * (org.zendarex.angelus.product.connections.models.ConnectionHistory)
	 */
	@Override
	public void setConnectionHistory(ConnectionHistory connHistoryInfo) {
		super.setConnectionHistory(connHistoryInfo);
		// Whatever the superclass left in connHistoryInfo is cast into the typed view, so the
		// history passed in must be a ConnectionHistoryInfoDB2 or null.
		this.connHistoryInfoDB2 = (ConnectionHistoryInfoDB2) super.connHistoryInfo;
	}

	@Override
	public void closeSqlMapSession(SqlMapSession sqlMapSession) {
		// A null session is ignored and a failure to close is printed, so callers never get an
		// exception from this method.
		if (sqlMapSession != null) {
			try {
				sqlMapSession.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * @param connectedToZOS the connectedToZOS to set
	 */
	public void setConnectedToZOS(boolean connectedToZOS) {
		this.connectedToZOS = connectedToZOS;
	}

	/**
	 * @return the connectedToZOS
	 */
	@Override
	public boolean isConnectedToZOS() {
		return connectedToZOS;
	}
	
	public boolean isFailover () {
		return this.isFailover;
	}

	//CSCC
	public boolean isCSwithCC() {
		return isCSwithCC;
	}
	
	public void setCSwithCC(boolean isCSwithCC) {
		this.isCSwithCC = isCSwithCC;
	}

	/**
	 * Queues the CS-with-currently-committed check on the catalog session and returns whatever
	 * result the action holds once ThreadDispatcher.async returns. The result is null when any
	 * setup step throws; a failed dispatch is printed and the action's current result is still
	 * returned.
	 */
	public SqlResult checkCSwithCC(ISqlActionTarget target) {
		SqlResult rtn = null;
		HashMap<String, String> param = new HashMap<String, String>();
		try {
			IBatisSqlAction action = new IBatisSqlAction();
			action.setConnectionKey(this.getConnectionKey());
			action.setParameterMap(param);
			// Opens the catalog connection if needed, so this step can throw the latched
			// invalid-password exception, which the outer catch prints.
			action.setSqlMapSession(getCatalogSqlMapSession(getCatalogConnection()));
			action.setTarget(target);
			action.setId("checkDB2CSwithCC");
			String sqlID = "common.object.check.CSCC";
			action.setSqlId(sqlID);
			try {
				ThreadDispatcher.async(action,"checkDB2CSwithCC");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			rtn = action.getSqlResult();
		} catch (Exception e){
			e.printStackTrace();
		}
		return rtn;
	}
	
	/**
	 * Returns true only when the server's date is strictly after the expiry date; on the expiry
	 * day itself, or when no non-null date is read, it returns false. Once a date has been read,
	 * the expiry string goes through Date.valueOf, so it must be in yyyy-[m]m-[d]d form or an
	 * IllegalArgumentException escapes.
	 */
	private boolean isInExpirationDate(Connection connection, String expireDate)
	throws SQLException {
		boolean timeout = false;
		Date dbDate = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			// This checkOut is matched by the checkIn in the finally block, so the bracket closes
			// even when the query throws.
			checkOut(connection);
			stmt = connection.createStatement();
			rs = stmt.executeQuery(GET_CURRENT_DATE);
			// Stops at the first row carrying a non-null date; SYSDUMMY1 holds a single row.
			while (rs.next()) {
				dbDate = rs.getDate(1);
				if (dbDate != null) {
					break;
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException exc) {
					// ignored
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException exc) {
					// ignored
				}
			}			
			checkIn(connection);
		}
		// No date means no comparison, leaving the result false.
		if (dbDate != null) {
			if (dbDate.after(Date.valueOf(expireDate))) {
				timeout = true;
			}
		}
		return timeout;
	}

	/**
	 * Returns the SqlMapClient cached on this connection's detail, building it on first use from
	 * the object browser config for the platform and major version; null when the connection has
	 * no detail. Synchronized on this instance so two threads cannot both build a client for one
	 * detail.
	 */
	private synchronized SqlMapClient getCatalogSqlMap(Connection connection) throws Exception {
		SqlMapClient sqlMap = null;

		ConnectionDetail connDetail = getConnectionDetail(connection);
		if (connDetail != null) {
			sqlMap = connDetail.getSqlMapClient();
			if (sqlMap == null) {
				String version = PluginUtils
						.getPluginVersion("org.zendarex.angelus.product");
				// Traced choice: z/OS 7 takes the v7 file, z/OS 8 the v8 file, and any other z/OS
				// version, 10 or later included, the v9 file; LUW 8 takes the LUW v8 file and
				// every other LUW version the LUW v9 file.
				if (isConnectedToZOS()) {
					if (getConnectedMajorVersion() == 7) {
						sqlMap = createIBatisSqlMap(
								"/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigZOSv7.xml", version);
					} else if (getConnectedMajorVersion() == 8) {
						sqlMap = createIBatisSqlMap(
								"/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigZOSv8.xml", version);
					} else {
						sqlMap = createIBatisSqlMap(
								"/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigZOSv9.xml", version);
					}
				} else {
					if (getConnectedMajorVersion() == 8) {
						sqlMap = createIBatisSqlMap(
								"/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigLUWv8.xml", version);
					} else {
						sqlMap = createIBatisSqlMap(
								"/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigLUWv9.xml", version);
					}
				}
				// The client is bound to this very connection and stored on the detail, so later
				// lookups for the same connection skip parsing the config.
				sqlMap.setUserConnection(connection);
				connDetail.setSqlMapClient(sqlMap);
			}
		}

		return sqlMap;
	}
	
	/**
	 * Builds or reuses the client from the statement-storage config, which is the same file on
	 * both platforms.
	 */
	private synchronized SqlMapClient getStmtStorageSqlMap(Connection connection) throws Exception {
		SqlMapClient sqlMap = null;

		ConnectionDetail connDetail = getConnectionDetail(connection);
		if (connDetail.getSqlMapClient() == null) {
			String version = PluginUtils
					.getPluginVersion("org.zendarex.angelus.product");
			sqlMap = createIBatisSqlMap(
					"/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigStmtStorageDB2.xml", version);
			sqlMap.setUserConnection(connection);
			connDetail.setSqlMapClient(sqlMap);
		} else {
			sqlMap = connDetail.getSqlMapClient();
		}
		return sqlMap;
	}

	/**
	 * Returns the assist connection, creating it on first call and recreating it when the cached
	 * one is null or closed. A new connection fails if the license has expired by the server's
	 * date. Otherwise it is switched to READ COMMITTED, bound to the catalog sql map, given the
	 * catalog SQLID from history and tagged with a client application name.
	 */
	public synchronized Connection getAssistConnection() throws SQLException {
		Connection connection = null;
		if (assistConnDetail == null) {
			// After a bad-password error, fail fast with that same exception instead of trying the
			// login again.
			if (isInvalidPassword) {
				throw invalidPasswordException;
			}
			try {
				assistConnDetail = (ConnectionDetailDB2) createConnection();
			} catch (SQLException e) {
				// Only the two error codes tested here set the latch; any other failure is
				// rethrown and the next call tries again.
				int errorCode = e.getErrorCode();
				if (errorCode == -4214 || errorCode == -1001) {
					isInvalidPassword = true;
					invalidPasswordException = e;
				}
				throw e;
			}
			PluginInstance pluginInstance = PluginInstance.getInstance();
			LicenseInfo licenseInfo = pluginInstance.getLicenseInfo();
			connection = assistConnDetail.getConnection();
			// An expired license closes the new detail and fails with a localized message.
			if (isInExpirationDate(connection, licenseInfo.getExpireDate())) {
				assistConnDetail.close();
				connection = null;
				throw new SQLException(NLS_Constants.EXCEPTION_ConnectionInfoDB2_1);
			}
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			try {
				// Failures in binding the sql map or setting the SQLID are only printed, so the
				// connection is still handed out with whatever state these steps reached.
				getCatalogSqlMap(connection);
				if (connHistoryInfo != null && connHistoryInfo instanceof ConnectionHistoryInfoDB2) {
					setCurrentSqlId(connection, ((ConnectionHistoryInfoDB2) connHistoryInfo).getCatalogSqlId());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			((DB2Connection) connection).setDB2ClientApplicationInformation("Angelus");
		} else {
			connection = assistConnDetail.getConnection();
			// A stale connection is reset and its detail dropped. The method then calls itself,
			// which takes the creation branch and repeats every step above.
			if (connection == null || connection.isClosed()) {
				resetConnection(connection);
				assistConnDetail = null;
				connection = getAssistConnection();
			}
		}
		return connection;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.zendarex.angelus.product.core.info.ICatalogConnectionInfo#getCatalogConnection
	 * ()
	 */
	@Override
	public synchronized Connection getCatalogConnection() throws SQLException {
		// Same sequence as getAssistConnection, but for the catalog detail; the catalog client
		// bound here is the one getCatalogSqlMapSession later opens its session from.
		Connection connection = null;
		if (catalogConnDetail == null) {
			if (isInvalidPassword) {
				throw invalidPasswordException;
			}
			try {
				catalogConnDetail = (ConnectionDetailDB2) createConnection();
			} catch (SQLException e) {
				int errorCode = e.getErrorCode();
				if (errorCode == -4214 || errorCode == -1001) {
					isInvalidPassword = true;
					invalidPasswordException = e;
				}
				throw e;
			}
			PluginInstance pluginInstance = PluginInstance.getInstance();
			LicenseInfo licenseInfo = pluginInstance.getLicenseInfo();
			connection = catalogConnDetail.getConnection();
			if (isInExpirationDate(connection, licenseInfo.getExpireDate())) {
				catalogConnDetail.close();
				connection = null;
				throw new SQLException(NLS_Constants.EXCEPTION_ConnectionInfoDB2_1);
			}
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			try {
				getCatalogSqlMap(connection);
				if (connHistoryInfo != null && connHistoryInfo instanceof ConnectionHistoryInfoDB2) {
					setCurrentSqlId(connection, ((ConnectionHistoryInfoDB2) connHistoryInfo).getCatalogSqlId());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			((DB2Connection) connection).setDB2ClientApplicationInformation("Angelus");
		} else {
			connection = catalogConnDetail.getConnection();
			if (connection == null || connection.isClosed()) {
				resetConnection(connection);
				catalogConnDetail = null;
				connection = getCatalogConnection();
			}
		}
		return connection;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.zendarex.angelus.product.core.info.ICatalogConnectionInfo#getCatalogSqlMapSession
	 * (java.sql.Connection)
	 */
	@Override
	public synchronized SqlMapSession getCatalogSqlMapSession(Connection connection) throws Exception {
		// Opens one session per connection detail and caches it there, so repeated calls return
		// the same session; null when the connection has no detail.
		SqlMapSession sqlMapSession = null;
		
		ConnectionDetail connDetail = getConnectionDetail(connection);
		if (connDetail != null) {
			sqlMapSession = connDetail.getSqlMapSession();
			if (sqlMapSession == null) {
				SqlMapClient sqlMap = getCatalogSqlMap(connection);
				sqlMapSession = sqlMap.openSession(connection);
				connDetail.setSqlMapSession(sqlMapSession);
			}
		}
		return sqlMapSession;
	}
	
	/**
	 * Same create-or-reuse sequence as the catalog getter, binding the snapshot sql map and
	 * setting the catalog SQLID from history.
	 */
	@Override
	public Connection getSnapshotConnection() throws SQLException {
		Connection connection = null;
		if (snapshotConnDetail == null) {
			if (isInvalidPassword) {
				throw invalidPasswordException;
			}
			try {
				snapshotConnDetail = (ConnectionDetailDB2) createConnection();
			} catch (SQLException e) {
				int errorCode = e.getErrorCode();
				if (errorCode == -4214 || errorCode == -1001) {
					isInvalidPassword = true;
					invalidPasswordException = e;
				}
				throw e;
			}
			PluginInstance pluginInstance = PluginInstance.getInstance();
			LicenseInfo licenseInfo = pluginInstance.getLicenseInfo();
			connection = snapshotConnDetail.getConnection();
			if (isInExpirationDate(connection, licenseInfo.getExpireDate())) {
				snapshotConnDetail.close();
				connection = null;
				throw new SQLException(NLS_Constants.EXCEPTION_ConnectionInfoDB2_1);
			}
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			try {
				getSnapshotSqlMap(connection);
				if (connHistoryInfo != null && connHistoryInfo instanceof ConnectionHistoryInfoDB2) {
					setCurrentSqlId(connection, ((ConnectionHistoryInfoDB2) connHistoryInfo).getCatalogSqlId());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			((DB2Connection) connection).setDB2ClientApplicationInformation("Angelus");
		} else {
			connection = snapshotConnDetail.getConnection();
			if (connection == null || connection.isClosed()) {
				resetConnection(connection);
				snapshotConnDetail = null;
				connection = getSnapshotConnection();
			}
		}
		return connection;
	}
	
	/**
	 * Chooses among the same platform- and version-specific object browser config files as
	 * getCatalogSqlMap, and caches the client on the connection's detail.
	 */
	private synchronized SqlMapClient getSnapshotSqlMap(Connection connection) throws Exception {
		SqlMapClient sqlMap = null;

		ConnectionDetail connDetail = getConnectionDetail(connection);
		if (connDetail != null) {
			sqlMap = connDetail.getSqlMapClient();
			if (sqlMap == null) {
				String version = PluginUtils
						.getPluginVersion("org.zendarex.angelus.product");
				if (isConnectedToZOS()) {
					if (getConnectedMajorVersion() == 7) {
						sqlMap = createIBatisSqlMap(
								"/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigZOSv7.xml", version);
					} else if (getConnectedMajorVersion() == 8) {
						sqlMap = createIBatisSqlMap(
								"/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigZOSv8.xml", version);
					} else {
						sqlMap = createIBatisSqlMap(
								"/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigZOSv9.xml", version);
					}
				} else {
					if (getConnectedMajorVersion() == 8) {
						sqlMap = createIBatisSqlMap(
								"/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigLUWv8.xml", version);
					} else {
						sqlMap = createIBatisSqlMap(
								"/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigLUWv9.xml", version);
					}
				}
				sqlMap.setUserConnection(connection);
				connDetail.setSqlMapClient(sqlMap);
			}
		}

		return sqlMap;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.zendarex.angelus.product.core.info.ISnapshotConnectionInfo#getSnapshotSqlMapSession
	 * (java.sql.Connection)
	 */
	@Override
	public SqlMapSession getSnapshotSqlMapSession(Connection connection) throws Exception {
		// Session cached per detail and opened from the snapshot client on first call.
		SqlMapSession sqlMapSession = null;
		
		ConnectionDetail connDetail = getConnectionDetail(connection);
		if (connDetail != null) {
			sqlMapSession = connDetail.getSqlMapSession();
			if (sqlMapSession == null) {
				SqlMapClient sqlMap = getSnapshotSqlMap(connection);
				sqlMapSession = sqlMap.openSession(connection);
				connDetail.setSqlMapSession(sqlMapSession);
			}
		}
		return sqlMapSession;
	}
	
	
	/**
	 * Builds or reuses the client from the explain config for z/OS or LUW.
	 */
	private synchronized SqlMapClient getExplainSqlMap(Connection connection) throws Exception {
		SqlMapClient sqlMap = null;
		
		ConnectionDetail connDetail = getConnectionDetail(connection);
		if (connDetail.getSqlMapClient() == null) {
			String version = PluginUtils
					.getPluginVersion("org.zendarex.angelus.product");
			if (isConnectedToZOS()) {
				sqlMap = createIBatisSqlMap(
						"org/zendarex/angelus/explain/db2/resources/data/ibatis/config/sqlMapConfigZOS.xml", version);
			} else {
				sqlMap = createIBatisSqlMap(
						"org/zendarex/angelus/explain/db2/resources/data/ibatis/config/sqlMapConfigLUW.xml", version);
			}
			sqlMap.setUserConnection(connection);
			connDetail.setSqlMapClient(sqlMap);
		} else {
			sqlMap = connDetail.getSqlMapClient();
		}
		
		return sqlMap;
	}
	
	/**
	 * Session cached per detail; if the detail already holds another client or session, that one
	 * is returned instead of an explain session.
	 */
	public synchronized SqlMapSession getExplainSqlMapSession(Connection connection) throws Exception {
		SqlMapSession sqlMapSession = null;
		
		ConnectionDetail connDetail = getConnectionDetail(connection);
		if (connDetail != null) {
			sqlMapSession = connDetail.getSqlMapSession();
			if (sqlMapSession == null) {
				SqlMapClient sqlMap = getExplainSqlMap(connection);
				sqlMapSession = sqlMap.openSession(connection);
				connDetail.setSqlMapSession(sqlMapSession);
			}
		}
		return sqlMapSession;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.zendarex.angelus.product.core.info.IStmtAuditConnectionInfo#getStmtAuditConnection
	 * ()
	 */
	@Override
	public synchronized Connection getStmtAuditConnection() throws SQLException {
		// Same create-or-reuse sequence as the other getters, but it binds the statement-storage
		// sql map and sets no SQLID from history.
		Connection connection = null;
		if (stmtAuditConnDetail == null) {
			if (isInvalidPassword) {
				throw invalidPasswordException;
			}
			try {
				stmtAuditConnDetail = (ConnectionDetailDB2) createConnection();
			} catch (SQLException e) {
				int errorCode = e.getErrorCode();
				if (errorCode == -4214 || errorCode == -1001) {
					isInvalidPassword = true;
					invalidPasswordException = e;
				}
				throw e;
			}
			PluginInstance pluginInstance = PluginInstance.getInstance();
			LicenseInfo licenseInfo = pluginInstance.getLicenseInfo();
			connection = stmtAuditConnDetail.getConnection();
			if (isInExpirationDate(connection, licenseInfo.getExpireDate())) {
				stmtAuditConnDetail.close();
				connection = null;
				throw new SQLException(NLS_Constants.EXCEPTION_ConnectionInfoDB2_1);
			}
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			try {
				getStmtStorageSqlMap(connection);
			} catch (Exception e) {
				e.printStackTrace();
			}
			((DB2Connection) connection).setDB2ClientApplicationInformation("Angelus");
		} else {
			connection = stmtAuditConnDetail.getConnection();
			if (connection == null || connection.isClosed()) {
				resetConnection(connection);
				stmtAuditConnDetail = null;
				connection = getStmtAuditConnection();
			}
		}
		return connection;
	}

	
	/**
	 * Session cached per detail and opened from the statement-storage client on first use.
	 */
	@Override
	public synchronized SqlMapSession getStmtAuditSqlMapSession(
			Connection connection) throws Exception {
		SqlMapSession sqlMapSession = null;
		
		ConnectionDetail connDetail = getConnectionDetail(connection);
		if (connDetail != null) {
			sqlMapSession = connDetail.getSqlMapSession();
			if (sqlMapSession == null) {
				SqlMapClient sqlMap = getStmtStorageSqlMap(connection);
				sqlMapSession = sqlMap.openSession(connection);
				connDetail.setSqlMapSession(sqlMapSession);
			}
		}
		return sqlMapSession;
	}
	
	/**
	 * The common config is chosen by platform only, not by version; the client is cached on the
	 * detail.
	 */
	@Override
	protected synchronized SqlMapClient getCommonSqlMap(Connection connection)
	throws Exception {
		SqlMapClient sqlMap = null;

		ConnectionDetail connDetail = getConnectionDetail(connection);
		if (connDetail.getSqlMapClient() == null) {
			String version = PluginUtils
					.getPluginVersion("org.zendarex.angelus.product");
			if (isConnectedToZOS()) {
				sqlMap = createIBatisSqlMap(
						"/org/zendarex/angelus/product/common/data/ibatis/config/sqlMapConfigZOS.xml",
						version);
			} else {
				sqlMap = createIBatisSqlMap(
						"/org/zendarex/angelus/product/common/data/ibatis/config/sqlMapConfigLUW.xml",
						version);
			}
			sqlMap.setUserConnection(connection);
			connDetail.setSqlMapClient(sqlMap);
		} else {
			sqlMap = connDetail.getSqlMapClient();
		}

		return sqlMap;
	}

	/**
	 * Session cached per detail and opened from the common client on first use.
	 */
	@Override
	public synchronized SqlMapSession getCommonSqlMapSession(
			Connection connection) throws Exception {
		SqlMapSession sqlMapSession = null;
		
		ConnectionDetail connDetail = getConnectionDetail(connection);
		if (connDetail != null) {
			sqlMapSession = connDetail.getSqlMapSession();
			if (sqlMapSession == null) {
				SqlMapClient sqlMap = getCommonSqlMap(connection);
				sqlMapSession = sqlMap.openSession(connection);
				connDetail.setSqlMapSession(sqlMapSession);
			}
		}
		return sqlMapSession;
	}
	
	/**
	 * 
	 * @param connection
	 * @return
	 */
	public List getSystemList(Connection connection) throws SQLException {
		// On z/OS, lists each distinct creator that owns a table named PLAN_TABLE, sorted and
		// trimmed, with blank creators dropped. A query error is printed and the rows read so far
		// are returned.
		ArrayList schemaList = new ArrayList();
		Statement stmt = null;
		ResultSet rs = null;
		try {
			checkOut(connection);
			stmt = connection.createStatement();
			if (isConnectedToZOS()) {
				rs = stmt
				.executeQuery("SELECT CREATOR FROM SYSIBM.SYSTABLES WHERE NAME = 'PLAN_TABLE' GROUP BY CREATOR ORDER BY CREATOR FOR FETCH ONLY WITH UR");
			}
			// only z/OS has a query here; other platforms yield an empty list
			while (rs != null && rs.next()) {
				String schema = rs.getString(1);
				if (schema != null && schema.trim().length() > 0) {
					schemaList.add(schema.trim());
				}
			}
			return schemaList;
		} catch (SQLException e) {
			e.printStackTrace();
			return schemaList;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException exc) {
					// ignored
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException exc) {
					// ignored
				}
			}
			checkIn(connection);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.zendarex.angelus.product.core.info.ICatalogConnectionInfo#getSchemaList
	 * (java.sql.Connection)
	 */
	@Override
	public List getSchemaList(Connection connection) throws SQLException {
		// Returns distinct schema names: creators of catalog tables on z/OS, or SYSCAT.SCHEMATA
		// entries on LUW. Names are trimmed and blank ones skipped; on a query error the list
		// gathered so far is returned instead of throwing.
		ArrayList schemaList = new ArrayList();
		Statement stmt = null;
		ResultSet rs = null;
		try {
			checkOut(connection);
			stmt = connection.createStatement();
			if (isConnectedToZOS()) {
				rs = stmt
				.executeQuery("SELECT CREATOR FROM SYSIBM.SYSTABLES GROUP BY CREATOR FOR FETCH ONLY WITH UR");
			} else {
				rs = stmt
				.executeQuery("SELECT SCHEMANAME FROM SYSCAT.SCHEMATA GROUP BY SCHEMANAME FOR FETCH ONLY WITH UR");
			}
			while (rs.next()) {
				String schema = rs.getString(1);
				if (schema != null && schema.trim().length() > 0) {
					schemaList.add(schema.trim());
				}
			}
			return schemaList;
		} catch (SQLException e) {
			e.printStackTrace();
			return schemaList;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException exc) {
					// ignored
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException exc) {
					// ignored
				}
			}
			checkIn(connection);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.zendarex.angelus.product.core.info.ICatalogConnectionInfo#getTableList
	 * (java.sql.Connection, java.lang.String)
	 */
	@Override
	public List getTableList(Connection connection, String schema)
	throws SQLException {
		// Runs the table-list statement synchronously on the catalog session, with __SCHEMA__ set
		// to the schema and further entries added to the same map by getParameterMap. The first
		// column of each row is trimmed into the list. A result carrying an exception shows an
		// error dialog and, like a null result or a thrown exception, yields the empty list.
		ArrayList tableList = new ArrayList();

		try {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("__SCHEMA__", schema);
			getParameterMap(paramMap);
			IBatisSqlAction action = new IBatisSqlAction();
			action.setConnectionKey(getConnectionKey());
			action.setSqlMapSession(getCatalogSqlMapSession(connection));
			action.setParameterMap(paramMap);
			action
			.setSqlId("catalog.table.import.db2.common.getTableList");
			action.setTarget(null);

			action.run();
			SqlResult result = action.getSqlResult();
			if (result != null) {
				if (result.getException() == null) {
					Iterator<List<Object>> iter = result.getRows().iterator();
					while (iter.hasNext()) {
						List<Object> objList = iter.next();
						String temp = (String) objList.get(0);
						tableList.add(temp.trim());
					}
					return tableList;
				} else {
					MessageDialog.openError(Display.getDefault()
							.getActiveShell(),
							NLS_Constants.LABEL_Error,
							NLS_Constants.MESSAGE_ERROR_TABLE_LIST, result
							.getException());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tableList;
	}
	
	/**
	 * 
	 * @param connection
	 * @return
	 */
	public String getCurrentDegree(Connection connection) throws SQLException {
		// Default returned when the query gives no row or fails; failures are printed, not thrown.
		String degree = "1";
		Statement stmt = null;
		ResultSet rs = null;
		try {
			checkOut(connection);
			stmt = connection.createStatement();
			rs = stmt.executeQuery("SELECT CURRENT DEGREE FROM SYSIBM.SYSDUMMY1 FOR FETCH ONLY WITH UR");
			// Only the first row is read.
			while (rs.next()) {
				degree = rs.getString(1);
				break;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException exc) {
					// ignored
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException exc) {
					// ignored
				}
			}
			checkIn(connection);
		}
		return degree.trim();
	}
	
	/**
	 * 
	 * @param connection
	 * @param schema
	 * @throws SQLException
	 */
	public void setCurrentDegree(Connection connection, String degree, String viewSubId)
	throws SQLException {
		// Sends no SQL when the requested degree already equals the server's value. A null degree
		// falls back to the current value and still issues the SET, because the equality check
		// needs a non-null degree, and records it for the view. An empty value returns with no
		// change.
		String currentDegree = getCurrentDegree(connection);
		if (degree != null && degree.equals(currentDegree)) {
			return;
		}
		Statement stmt = null;
		ResultSet rs = null;
		if (degree == null) {
			degree = currentDegree;
		}
		if (degree == null || degree.length() <= 0) {
			return;
		}
		
		try {
			checkOut(connection);
			stmt = connection.createStatement();
			
			String sqlStmt = null;
			// Quotes are doubled for the literal; a degree of ANY becomes SET CURRENT DEGREE =
			// 'ANY'.
			sqlStmt = "SET CURRENT DEGREE = '$_EXPLAIN_DEGREE_$'".replace("$_EXPLAIN_DEGREE_$", degree.replace("'", "''"));
			if (sqlStmt != null) {
				stmt.execute(sqlStmt);
				// Only the two view ids below update the saved history; any other id, or null,
				// changes the server register alone.
				if (viewSubId != null) {
					ConnectionHistoryInfoDB2 info = (ConnectionHistoryInfoDB2) PluginInstance
							.getInstance().getConnectionHistoryInfo(getConnName());
					
					// When no history exists for this connection name, the update is skipped.
					if (info != null) {
						if (viewSubId.equals("angelus.Connection.TimerSQL")) {
							info.setSQLIteratorDegree(degree);
						}
						else if (viewSubId.equals("angelus.Connection.SQLWorkspace")) {
							info.setSQLWorkspaceDegree(degree);
						}
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException exc) {
					// ignored
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException exc) {
					// ignored
				}
			}
			checkIn(connection);
		}
	}
	
	/**
	 * 
	 * @param connection
	 * @return
	 */
	@Override
	public String getCurrentSchema(Connection connection) throws SQLException {
		// Starts from the user name, which is returned when the query fails or yields no row;
		// errors are printed, not thrown.
		String schema = getUser();
		Statement stmt = null;
		ResultSet rs = null;
		try {
			checkOut(connection);
			stmt = connection.createStatement();
			// z/OS version 7 reads CURRENT SQLID; every other platform and version reads CURRENT
			// SCHEMA.
			if (this.isConnectedToZOS() && getConnectedMajorVersion() == 7) {
				rs = stmt
				.executeQuery("SELECT CURRENT SQLID FROM SYSIBM.SYSDUMMY1 FOR FETCH ONLY WITH UR");
			} else {
				rs = stmt
				.executeQuery("SELECT CURRENT SCHEMA FROM SYSIBM.SYSDUMMY1 FOR FETCH ONLY WITH UR");
			}
			while (rs.next()) {
				schema = rs.getString(1);
				break;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException exc) {
					// ignored
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException exc) {
					// ignored
				}
			}
			checkIn(connection);
		}
		return schema.trim();
	}
	
	/**
	 * 
	 * @param connection
	 * @param schema
	 * @throws SQLException
	 */
	public void setCurrentSchema(Connection connection, String schema)
	throws SQLException {
		// A null or empty schema returns without sending SQL.
		Statement stmt = null;
		ResultSet rs = null;
		if (schema == null || schema.length() <= 0) {
			return;
		}
		try {
			checkOut(connection);
			stmt = connection.createStatement();
			String sqlStmt = null;
			// On z/OS the name is upper-cased first. For example, ab'c on z/OS 8 becomes SET
			// CURRENT SCHEMA = 'AB''C', while z/OS 7 sets CURRENT SQLID to the same literal
			// instead.
			if (isConnectedToZOS()) {
				schema = schema.toUpperCase();
			}
			if (this.isConnectedToZOS() && getConnectedMajorVersion() == 7) {
				sqlStmt = "SET CURRENT SQLID = '$_EXPLAIN_SQLID_$'"
						.replace("$_EXPLAIN_SQLID_$",
								schema.replace("'", "''"));
			} else {
				sqlStmt = "SET CURRENT SCHEMA = '$_EXPLAIN_SCHEMA_$'"
						.replace("$_EXPLAIN_SCHEMA_$",
								schema.replace("'", "''"));
			}
			if (sqlStmt != null) {
				stmt.execute(sqlStmt);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException exc) {
					// ignored
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException exc) {
					// ignored
				}
			}
			checkIn(connection);
		}

	}
	
	/**
	 * Does nothing on z/OS or for levels of zero or below; otherwise the level is bound as the
	 * parameter of SET CURRENT QUERY OPTIMIZATION.
	 */
	public void setOptimizationLevel(Connection connection, int optLevel) throws SQLException {
		PreparedStatement prepStmt = null;
		
		if (isConnectedToZOS() || optLevel <= 0) {
			return;
		}
		
		try {
			checkOut(connection);
			prepStmt = connection
			.prepareStatement("SET CURRENT QUERY OPTIMIZATION ?");
			prepStmt.setInt(1, optLevel);
			prepStmt.execute();

		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (prepStmt != null) {
				try {
					prepStmt.close();
				} catch (SQLException exc) {
					// ignored
				}
			}
			checkIn(connection);
		}
	}
	
	/**
	 * Sets the function path to the four system schemas followed by the given schema, which is
	 * upper-cased first on z/OS. For a user schema S, the statement ends 'SYSIBMADM', 'S', with
	 * any quotes in the name doubled.
	 */
	public void setCurrentPath(Connection connection, String schema)
	throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		if (schema == null || schema.length() <= 0) {
			return;
		}
		try {
			checkOut(connection);
			stmt = connection.createStatement();
			String sqlStmt = null;
			if (isConnectedToZOS()) {
				schema = schema.toUpperCase();
			}
			// The comparison is case-sensitive, so on LUW a lower-case sysibm takes the else
			// branch. Cutting the template at 61 characters keeps exactly SET CURRENT PATH =
			// 'SYSIBM', 'SYSFUN', 'SYSPROC', 'SYSIBMADM', without the trailing comma and
			// placeholder.
			if (schema.equals("SYSIBM") || schema.equals("SYSFUN") || schema.equals("SYSPROC")
					|| schema.equals("SYSIBMADM")) {
				// system schemas are already on the path, so keep only the fixed part
				sqlStmt = "SET CURRENT PATH = 'SYSIBM', 'SYSFUN', 'SYSPROC', 'SYSIBMADM', '$_EXPLAIN_PATH_$'"
						.substring(0, 61);
			} else {
				sqlStmt = "SET CURRENT PATH = 'SYSIBM', 'SYSFUN', 'SYSPROC', 'SYSIBMADM', '$_EXPLAIN_PATH_$'"
				.replace("$_EXPLAIN_PATH_$",
						schema.replace("'", "''"));
			}
			if (sqlStmt != null) {
				stmt.execute(sqlStmt);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException exc) {
					// ignored
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException exc) {
					// ignored
				}
			}
			checkIn(connection);
		}
	}
	
	/**
	 * 
	 * @param connection
	 * @return
	 */
	public String getCurrentSQLID(Connection connection)
	throws SQLException {
		// Unlike getCurrentSchema, query errors are rethrown; the user name is returned only when
		// the query yields no row.
		String sqlID = getUser();
		Statement stmt = null;
		ResultSet rs = null;
		try {
			checkOut(connection);
			stmt = connection.createStatement();
			rs = stmt
			.executeQuery("SELECT CURRENT SQLID FROM SYSIBM.SYSDUMMY1 FOR FETCH ONLY WITH UR");
			while (rs.next()) {
				sqlID = rs.getString(1);
				break;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException exc) {
					// ignored
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException exc) {
					// ignored
				}
			}
			checkIn(connection);
		}
		return sqlID.trim();
	}
	
	/**
	 * 
	 * @param connection
	 * @param schema
	 * @throws SQLException
	 */
	public void setCurrentSqlId(Connection connection, String sqlId)
			throws SQLException {
		// Only null is skipped; an empty string is still sent as SET CURRENT SQLID = ''. Quotes in
		// the id are doubled.
		if (sqlId == null) {
			return;
		}
		Statement stmt = null;
		ResultSet rs = null;
		try {
			checkOut(connection);
			stmt = connection.createStatement();
			String sqlStmt = "SET CURRENT SQLID = '$_EXPLAIN_SQLID_$'".replace(
					"$_EXPLAIN_SQLID_$", sqlId.replace("'", "''"));
			stmt.execute(sqlStmt);
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException exc) {
					// ignored
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException exc) {
					// ignored
				}
			}
			checkIn(connection);
		}
	}
	
	/**
	 * Maps the JDBC isolation to its DB2 abbreviation: READ COMMITTED to CS, READ UNCOMMITTED to
	 * UR, REPEATABLE READ to RR. Any other level, such as SERIALIZABLE, and any error give null;
	 * errors are printed, not thrown.
	 */
	public String getCurrentIsolation(Connection connection) throws SQLException {
		String isolation = null;
		try {
			checkOut(connection);
			int iso = connection.getTransactionIsolation();
			switch (iso) {
				case Connection.TRANSACTION_READ_COMMITTED:
					isolation = "CS";
					break;
				case Connection.TRANSACTION_READ_UNCOMMITTED:
					isolation = "UR";
					break;
				case Connection.TRANSACTION_REPEATABLE_READ:
					isolation = "RR";
					break;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			checkIn(connection);
		}
		return isolation;
	}
	
	/**
	 * Case-insensitive inverse of getCurrentIsolation. An unrecognised name leaves iso at 0, and
	 * because the three JDBC constants used are positive, the isolation stays unchanged. Null or
	 * empty returns before checkOut.
	 */
	public void setCurrentIsolation(Connection connection, String isolation)
			throws SQLException {
		if (isolation == null || isolation.length() <= 0) {
			return;
		}
		try {
			checkOut(connection);
			int iso = 0;
			if (isolation.equalsIgnoreCase("CS")) {
				iso = Connection.TRANSACTION_READ_COMMITTED;
			} else if (isolation.equalsIgnoreCase("UR")) {
				iso = Connection.TRANSACTION_READ_UNCOMMITTED;
			} else if (isolation.equalsIgnoreCase("RR")) {
				iso = Connection.TRANSACTION_REPEATABLE_READ;
			}
			if (iso > 0) {
				connection.setTransactionIsolation(iso);
			}

		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			checkIn(connection);
		}
	}
	
	/**
	 * This and the history accessors below share one rule: getters return null and setters do
	 * nothing while connHistoryInfoDB2 is null.
	 */
	@Override
	public String getCatalogSchema() {
		return (connHistoryInfoDB2 != null ? connHistoryInfoDB2
				.getCatalogSchema() : null);
	}

	@Override
	public void setCatalogSchema(String catalogSchema) {
		if (connHistoryInfoDB2 != null) {
			connHistoryInfoDB2.setCatalogSchema(catalogSchema);
		}
	}

	public String getCatalogSqlId() {
		return (connHistoryInfoDB2 != null ? connHistoryInfoDB2
				.getCatalogSqlId() : null);
	}

	public void setCatalogSqlId(String catalogSqlId) {
		if (connHistoryInfoDB2 != null) {
			connHistoryInfoDB2.setCatalogSqlId(catalogSqlId);
		}
	}

	public String getDefaultSchema() {
		return (connHistoryInfoDB2 != null ? connHistoryInfoDB2
				.getDefaultSchema() : null);
	}

	public void setDefaultSchema(String defaultSchema) {
		if (connHistoryInfoDB2 != null) {
			connHistoryInfoDB2.setDefaultSchema(defaultSchema);
		}
	}

	public String getSQLWorkspaceSqlId() {
		return (connHistoryInfoDB2 != null ? connHistoryInfoDB2
				.getSQLWorkspaceSqlId() : null);
	}

	public void setSQLWorkspaceSqlId(String queryViewSqlId) {
		if (connHistoryInfoDB2 != null) {
			connHistoryInfoDB2.setSQLWorkspaceSqlId(queryViewSqlId);
		}
	}

	public String getSQLWorkspaceSchema() {
		return (connHistoryInfoDB2 != null ? connHistoryInfoDB2
				.getSQLWorkspaceSchema() : null);
	}

	public void setSQLWorkspaceSchema(String queryViewSchema) {
		if (connHistoryInfoDB2 != null) {
			connHistoryInfoDB2.setSQLWorkspaceSchema(queryViewSchema);
		}
	}
	
	public String getSQLIteratorScheam() {
		return (connHistoryInfoDB2 != null ? connHistoryInfoDB2
				.getSQLIteratorSchema() : null);
	}

	public void setSQLIteratorScheam(String timerSQLSchema) {
		if (connHistoryInfoDB2 != null) {
			connHistoryInfoDB2.setSQLIteratorSchema(timerSQLSchema);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.zendarex.angelus.product.core.info.IConnectionInfo#getMetaData()
	 */
	@Override
	public MetaDataDB2 getMetaData() {
		// Built once and then reused.
		if (metaData == null) {
			metaData = new MetaDataDB2(getConnectionKey());
		}
		return metaData;
	}

	/**
	 * This and the per-id setters below only record a value on the workspace detail and send no
	 * SQL. getSQLWorkspaceConnection reads back the recorded schema, isolation, SQLID and degree
	 * when it rebuilds a closed connection for the same id. An unknown id is ignored.
	 */
	public void setSqlIdOfConnId(String connId, String sqlId) throws SQLException{
		if (connId == null) {
			connId = "SQLWorkspace default";
		}
		
		ConnectionDetailDB2 connDetail = sqlWorkspaceConnMap.get(connId);
		if (connDetail != null) {
			connDetail.setSqlId(sqlId);
		}
	}
	
	public void setSchemaOfConnId(String connId, String schema) throws SQLException {
		if (connId == null) {
			connId = "SQLWorkspace default";
		}
		
		ConnectionDetailDB2 connDetail = sqlWorkspaceConnMap.get(connId);
		if (connDetail != null) {
			connDetail.setSchema(schema);
		}
	}
	
	public void setDegreeOfConnId(String connId, String degree) throws SQLException {
		if (connId == null) {
			connId = "SQLWorkspace default";
		}
		
		ConnectionDetailDB2 connDetail = sqlWorkspaceConnMap.get(connId);
		if (connDetail != null) {
			connDetail.setDegree(degree);
		}
	}
	
	public void setOptimizerLevelOfConnId(String connId, int optLevel) throws SQLException {
		if (connId == null) {
			connId = "SQLWorkspace default";
		}
		
		ConnectionDetailDB2 connDetail = sqlWorkspaceConnMap.get(connId);
		if (connDetail != null) {
			connDetail.setOptimizerLevel(optLevel);
		}
	}
	
	public void setIsolationOfConnId(String connId, String isoLevel) throws SQLException {
		if (connId == null) {
			connId = "SQLWorkspace default";
		}
		
		ConnectionDetailDB2 connDetail = sqlWorkspaceConnMap.get(connId);
		if (connDetail != null) {
			connDetail.setIsolationLevel(isoLevel);
		}
	}
	
	/**
	 * Session cached per detail and opened from the SQL iterator client on first use.
	 */
	@Override
	public synchronized SqlMapSession getSQLIteratorMapSession(Connection connection) throws Exception {
		SqlMapSession sqlMapSession = null;
		
		ConnectionDetail connDetail = getConnectionDetail(connection);
		if (connDetail != null) {
			sqlMapSession = connDetail.getSqlMapSession();
			if (sqlMapSession == null) {
				SqlMapClient sqlMap = getTimerSqlMap(connection);
				sqlMapSession = sqlMap.openSession(connection);
				connDetail.setSqlMapSession(sqlMapSession);
			}
		}
		return sqlMapSession;
	}
	
	/**
	 * Builds or reuses the client from the SQL iterator config for z/OS or LUW.
	 */
	private synchronized SqlMapClient getTimerSqlMap(Connection connection) throws Exception {
		SqlMapClient sqlMap = null;
		
		ConnectionDetail connDetail = getConnectionDetail(connection);
		if (connDetail.getSqlMapClient() == null) {
			String version = PluginUtils
					.getPluginVersion("org.zendarex.angelus.product");
			if (isConnectedToZOS()) {
				sqlMap = createIBatisSqlMap(
						"/org/zendarex/angelus/product/functions/sqlIterator/data/ibatis/config/sqlMapConfigZOS.xml", version);
			} else {
				sqlMap = createIBatisSqlMap(
						"/org/zendarex/angelus/product/functions/sqlIterator/data/ibatis/config/sqlMapConfigLUW.xml", version);
			}
			sqlMap.setUserConnection(connection);
			connDetail.setSqlMapClient(sqlMap);
		} else {
			sqlMap = connDetail.getSqlMapClient();
		}
		
		return sqlMap;
	}
	
	/**
	 * Create-or-reuse like the other getters; a new connection is bound to the iterator sql map
	 * and then given the saved iterator schema, path, degree and isolation.
	 */
	@Override
	public synchronized Connection getSQLIteratorConnection()
	throws SQLException {
		Connection connection = null;
		if (sqlIteratorConnDetail == null) {
			if (isInvalidPassword) {
				throw invalidPasswordException;
			}
			try {
				sqlIteratorConnDetail = (ConnectionDetailDB2) createConnection();
			} catch (SQLException e) {
				int errorCode = e.getErrorCode();
				if (errorCode == -4214 || errorCode == -1001) {
					isInvalidPassword = true;
					invalidPasswordException = e;
				}
				throw e;
			}
			PluginInstance pluginInstance = PluginInstance.getInstance();
			pluginInstance.getLicenseInfo();
			try {
				connection = sqlIteratorConnDetail.getConnection();
				getTimerSqlMap(connection);
				// The local variable here shadows the field of the same name. A missing iterator
				// schema is filled with the upper-cased user and nothing is sent yet. Otherwise
				// z/OS above 7 and LUW set schema and path, z/OS 7 sets the SQLID, and z/OS also
				// applies the saved iterator degree.
				if (connHistoryInfo != null && connHistoryInfo instanceof ConnectionHistoryInfoDB2) {
					ConnectionHistoryInfoDB2 connHistoryInfoDB2 = (ConnectionHistoryInfoDB2) connHistoryInfo;
					if (connHistoryInfoDB2.getSQLIteratorSchema() == null) {
						connHistoryInfoDB2.setSQLIteratorSchema(getUser().toUpperCase());
					} else {
						if (isConnectedToZOS()) {
							if (this.getConnectedMajorVersion() > 7) {
								setCurrentSchema(connection, connHistoryInfoDB2.getSQLIteratorSchema());
								setCurrentPath(connection, connHistoryInfoDB2.getSQLIteratorSchema());
							} else {
								setCurrentSqlId(connection, connHistoryInfoDB2.getSQLIteratorSchema());
							}
							ConnectionHistoryInfoDB2 info = (ConnectionHistoryInfoDB2) PluginInstance
							.getInstance().getConnectionHistoryInfo(getConnName());
							setCurrentDegree(connection, info.getSQLIteratorDegree(), "angelus.Connection.TimerSQL");
						} else {
							setCurrentSchema(connection, connHistoryInfoDB2.getSQLIteratorSchema());
							setCurrentPath(connection, connHistoryInfoDB2.getSQLIteratorSchema());
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			((DB2Connection) connection).setDB2ClientApplicationInformation("Angelus");

			try {
				// Second pass. A still-missing schema is taken from the server, or else the
				// upper-cased user, and saved. Then the schema is set; if that fails, the
				// upper-cased user is set and saved instead.
				String defaultSchema = this.connHistoryInfoDB2
				.getSQLIteratorSchema();
				if (defaultSchema == null) {
					defaultSchema = getCurrentSchema(connection);
					if (defaultSchema == null) {
						defaultSchema = getUser().toUpperCase();
						setCurrentSchema(connection, defaultSchema);
					}
					this.connHistoryInfoDB2
					.setSQLIteratorSchema(defaultSchema);
				}
				try {
					setCurrentSchema(connection, defaultSchema);
				} catch (Exception e) {
					defaultSchema = getUser().toUpperCase();
					setCurrentSchema(connection, defaultSchema);
					this.connHistoryInfoDB2
					.setSQLIteratorSchema(defaultSchema);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Isolation comes from the history when present; otherwise the connection's
				// current isolation is read and saved, then applied.
				String isolation = this.connHistoryInfoDB2
				.getSQLIteratorIsolationLevel();
				if (isolation == null) {
					isolation = getCurrentIsolation(connection);
					if (isolation == null) {
						isolation = getDatabase();
						setCurrentIsolation(connection, isolation);
					}
					this.connHistoryInfoDB2
					.setSQLIteratorIsolationLevel(isolation);
				}
				setCurrentIsolation(connection, isolation);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			connection = sqlIteratorConnDetail.getConnection();
			// A stale connection is reset and rebuilt through the creation branch, as in the other
			// getters.
			if (connection == null || connection.isClosed()) {
				resetConnection(connection);
				sqlIteratorConnDetail = null;
				connection = getSQLIteratorConnection();
			}
		}
		return connection;
	}

	/**
	 * Returns the connection for one workspace id. It is created on first use; a closed one is
	 * rebuilt and given the settings recorded on its old detail.
	 */
	@Override
	public synchronized Connection getSQLWorkspaceConnection(String connId)
	throws SQLException {
		Connection connection = null;

		if (connId == null) {
			connId = "SQLWorkspace default";
		}
		
		ConnectionDetailDB2 connDetail = sqlWorkspaceConnMap.get(connId);
		if (connDetail == null) {
			if (isInvalidPassword) {
				throw invalidPasswordException;
			}
			try {
				connDetail = (ConnectionDetailDB2) createConnection();
			} catch (SQLException e) {
				int errCode = e.getErrorCode();
				if (errCode == -4214 || errCode == -1001) {
					isInvalidPassword = true;
					invalidPasswordException = e;
				}
				throw e;
			}
			try {
				connection = connDetail.getConnection();
				getSQLWorkspaceSqlMap(connection);
				// z/OS above 7 and LUW set schema and path from the saved workspace schema, z/OS 7
				// sets the SQLID, and z/OS also applies the saved workspace degree. A null saved
				// schema makes each of these setters return early.
				if (isConnectedToZOS()) {
					if (getConnectedMajorVersion() > 7) {
						setCurrentSchema(connection, connHistoryInfoDB2.getSQLWorkspaceSchema());
						setCurrentPath(connection, connHistoryInfoDB2.getSQLWorkspaceSchema());
					} else {
						setCurrentSqlId(connection, connHistoryInfoDB2.getSQLWorkspaceSchema());
					}
					ConnectionHistoryInfoDB2 info = (ConnectionHistoryInfoDB2) PluginInstance
					.getInstance().getConnectionHistoryInfo(getConnName());
					setCurrentDegree(connection, info.getSQLWorkspaceDegree(), "angelus.Connection.SQLWorkspace");
				} else {
					setCurrentSchema(connection, connHistoryInfoDB2.getSQLWorkspaceSchema());
					setCurrentPath(connection, connHistoryInfoDB2.getSQLWorkspaceSchema());
				}
				
				// The detail is cached after the schema, path and degree setup. If any step
				// throws, it is cached in the catch below, so the next call for this id reuses it.
				sqlWorkspaceConnMap.put(connId, connDetail);
			} catch (Exception e) {
				e.printStackTrace();
				sqlWorkspaceConnMap.put(connId, connDetail);
			}

			try {
				// Same fallback as the iterator getter: fill a missing schema from the server or
				// the user and save it, then set it, falling back to the upper-cased user if the
				// set fails.
				String defaultSchema = connHistoryInfoDB2
				.getSQLWorkspaceSchema();
				if (defaultSchema == null) {
					defaultSchema = getCurrentSchema(connection);
					if (defaultSchema == null) {
						defaultSchema = getUser().toUpperCase();
						setCurrentSchema(connection, defaultSchema);
					}
					connHistoryInfoDB2
					.setSQLWorkspaceSchema(defaultSchema);
				}
				try {
					setCurrentSchema(connection, defaultSchema);
				} catch (Exception e) {
					defaultSchema = getUser().toUpperCase();
					setCurrentSchema(connection, defaultSchema);
					connHistoryInfoDB2
					.setSQLWorkspaceSchema(defaultSchema);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			((DB2Connection) connection).setDB2ClientApplicationInformation("Angelus");
		} else {
			connection = connDetail.getConnection();
			if (connection == null || connection.isClosed()) {
				resetConnection(connection);
				// The stale entry is removed so the recursive call builds a fresh one. connDetail
				// still refers to the old detail, whose recorded values are then replayed on the
				// new connection in the order schema, isolation, SQLID, degree.
				sqlWorkspaceConnMap.remove(connId);
				connection = getSQLWorkspaceConnection(connId);
					if (connDetail != null) {
						if (connDetail.getSchema() != null) {
							setCurrentSchema(connection, connDetail.getSchema());
						}
						if (connDetail.getIsolationLevel() != null) {
							setCurrentIsolation(connection, connDetail
									.getIsolationLevel());
						}
						if (connDetail.getSqlId() != null) {
							setCurrentSqlId(connection, connDetail.getSqlId());
						}
						if (connDetail.getDegree() != null) {
							setCurrentDegree(connection, connDetail.getDegree(), "angelus.Connection.SQLWorkspace");
						}
					}
			}
		}

		return connection;
	}
	
	/**
	 * Resets the id's connection if it is open, and always removes the entry; reset failures are
	 * printed.
	 */
	@Override
	public synchronized void releaseSQLWorkspaceConnection(String connId) {
		if (sqlWorkspaceConnMap != null) {
			ConnectionDetailDB2 connDetail = sqlWorkspaceConnMap
					.get(connId);
			if (connDetail != null) {
				Connection conn = connDetail.getConnection();
				try {
					if (conn != null && !conn.isClosed()) {
						resetConnection(conn);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			sqlWorkspaceConnMap.remove(connId);
		}
	}
	
	/**
	 * True only when the id has a detail and that detail reports itself usable; unknown ids give
	 * false.
	 */
	@Override
	public boolean isSQLWorkspaceConnectionUsable(String connId) {
		if (sqlWorkspaceConnMap != null) {
			ConnectionDetail connDetail = (ConnectionDetail) sqlWorkspaceConnMap
					.get(connId);
			if (connDetail != null) {
				return connDetail.isUsable();
			}
		}
		return false;
	}
	
	@Override
	public int getSQLWorkspaceConnectionCount() {
		if (sqlWorkspaceConnMap != null) {
			return sqlWorkspaceConnMap.size();
		}
		return 0;
	}
	
	/**
	 * The name goes into the statement text as given, so it must be a valid savepoint identifier.
	 * ON ROLLBACK RETAIN CURSORS keeps open cursors across a rollback to this savepoint.
	 */
	@Override
	public void setSavepoint(Connection conn, String savePointName) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			checkOut(conn);
			pstmt = conn.prepareStatement("SAVEPOINT " + savePointName + " ON ROLLBACK RETAIN CURSORS");
			pstmt.execute();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
			checkIn(conn);
		}
	}
	
	/**
	 * Rolls back to a savepoint created by setSavepoint; errors are printed and rethrown.
	 */
	@Override
	public void rollbackToSavepoint(Connection conn, String savePointName) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			checkOut(conn);
			pstmt = conn.prepareStatement("ROLLBACK TO SAVEPOINT " + savePointName);
			pstmt.execute();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
			checkIn(conn);
		}
	}
	
	/**
	 * Releases the named savepoint; the same name rule and error handling apply as in
	 * setSavepoint.
	 */
	public void releaseToSavepoint(Connection conn, String savePointName)
			throws SQLException {
		PreparedStatement pstmt = null;
		try {
			checkOut(conn);
			pstmt = conn.prepareStatement("RELEASE TO SAVEPOINT " + savePointName);
			pstmt.execute();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
			checkIn(conn);
		}
	}
	
	/**
	 * On z/OS, dispatches the PLAN_TABLE delete and then one action per zosDelPlanSqlId entry,
	 * twenty in all. On LUW, dispatches the EXPLAIN_INSTANCE and ADVISE_INDEX deletes. Every
	 * action uses the same param map and the workspace session of conn, and none reports failure
	 * to the caller.
	 */
	@Override
	public void deletePlanTable(Connection conn, HashMap<String, Object> param) throws SQLException {
		if (isConnectedToZOS()) {
			deletePlanTableZOS(conn, param);
			for (int i = 0; i < zosDelPlanSqlId.length; i ++) {
				this.deleteDsnTable(conn, zosDelPlanSqlId[i], param);
			}
		} else {
			deleteExplainInstance(conn, param);
			deleteAdviseIndex(conn, param);
		}
	}

	/**
	 * Each delete helper builds one DeletePlanTableAction on the workspace session and hands it to
	 * ThreadDispatcher.async under its id. Any failure from session lookup or dispatch is printed,
	 * not thrown.
	 */
	private void deletePlanTableZOS(Connection conn, HashMap<String, Object> param) {
		try {
			DeletePlanTableAction action = new DeletePlanTableAction();
			action.setConnectionKey(this.getConnectionKey());
			action.setParameterMap(param);
			action.setSqlMapSession(getSQLWorkspaceSqlMapSession(conn));
			action.setId("Delete PLAN_TABLE");
			String sqlID = "ZOS.queryView.sql.deletePlanTable.planTable";
			action.setSqlId(sqlID);
			try {
				ThreadDispatcher.async(action, "Delete PLAN_TABLE");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Like deletePlanTableZOS, but the statement id comes from the caller, one of the
	 * zosDelPlanSqlId entries.
	 */
	private void deleteDsnTable(Connection conn, String sqlId, HashMap<String, Object> param) {
		try {
			DeletePlanTableAction action = new DeletePlanTableAction();
			action.setConnectionKey(this.getConnectionKey());
			action.setParameterMap(param);
			action.setSqlMapSession(getSQLWorkspaceSqlMapSession(conn));
			action.setId("Delete DNS_TABLE");
			String sqlID = sqlId;
			action.setSqlId(sqlID);
			try {
				ThreadDispatcher.async(action, "Delete DNS_TABLE");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * LUW counterpart that deletes from EXPLAIN_INSTANCE using the shared param map.
	 */
	private void deleteExplainInstance(Connection conn, HashMap<String, Object> param) {
		try {
			DeletePlanTableAction action = new DeletePlanTableAction();
			action.setConnectionKey(this.getConnectionKey());
			action.setParameterMap(param);
			action.setSqlMapSession(getSQLWorkspaceSqlMapSession(conn));
			action.setId("Delete EXPLAIN_INSTANCE");
			String sqlID = "LUW.queryView.sql.deletePlanTable.explainInstance";
			action.setSqlId(sqlID);
			try {
				ThreadDispatcher.async(action, "Delete EXPLAIN_INSTANCE");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * LUW counterpart that deletes from ADVISE_INDEX using the shared param map.
	 */
	private void deleteAdviseIndex(Connection conn, HashMap<String, Object> param) {
		try {
			DeletePlanTableAction action = new DeletePlanTableAction();
			action.setConnectionKey(this.getConnectionKey());
			action.setParameterMap(param);
			action.setSqlMapSession(getSQLWorkspaceSqlMapSession(conn));
			action.setId("Delete ADVISE_INDEX");
			String sqlID = "LUW.queryView.sql.deletePlanTable.adviseIndex";
			action.setSqlId(sqlID);
			try {
				ThreadDispatcher.async(action, "Delete ADVISE_INDEX");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Session cached per detail and opened from the workspace client on first use; every
	 * plan-table delete above goes through it.
	 */
	@Override
	public SqlMapSession getSQLWorkspaceSqlMapSession(Connection conn)
			throws Exception {
		SqlMapSession sqlMapSession = null;
		
		ConnectionDetail connDetail = getConnectionDetail(conn);
		if (connDetail != null) {
			sqlMapSession = connDetail.getSqlMapSession();
			if (sqlMapSession == null) {
				SqlMapClient sqlMap = getSQLWorkspaceSqlMap(conn);
				sqlMapSession = sqlMap.openSession(conn);
				connDetail.setSqlMapSession(sqlMapSession);
			}
		}
		return sqlMapSession;
	}
	
	/**
	 * Builds or reuses the workspace client for the platform; null when the connection has no
	 * detail.
	 */
	@Override
	protected synchronized SqlMapClient getSQLWorkspaceSqlMap(Connection conn)
			throws Exception {
		SqlMapClient sqlMap = null;
		
		ConnectionDetail connDetail = getConnectionDetail(conn);
		if (connDetail != null) {
			sqlMap = connDetail.getSqlMapClient();
			if (sqlMap == null) {
				String version = PluginUtils
						.getPluginVersion("org.zendarex.angelus.product");
				if (isConnectedToZOS()) {
					sqlMap = createIBatisSqlMap(
							"org/zendarex/angelus/product/functions/sqlWorkspace/data/ibatis/config/sqlMapConfigZOS.xml", version);
				} else {
					sqlMap = createIBatisSqlMap(
							"org/zendarex/angelus/product/functions/sqlWorkspace/data/ibatis/config/sqlMapConfigLUW.xml", version);
				}
				sqlMap.setUserConnection(conn);
				connDetail.setSqlMapClient(sqlMap);
			}
		}
		return sqlMap;
	}
	
}
