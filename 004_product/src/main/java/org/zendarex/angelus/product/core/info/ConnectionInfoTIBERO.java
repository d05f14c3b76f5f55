/*
 * Keeps one database login's JDBC connections, each reserved for one feature: assist, catalog, SQL
 * iterator, statement audit, and a map of SQL workspace connections keyed by id. Each getter
 * creates its connection lazily through createConnection and reuses it until it is found closed,
 * then rebuilds it. After creation it attaches an iBATIS SqlMapClient built from a
 * feature-specific config, and a session opened later is cached on the same ConnectionDetail. A
 * connection failure with either of two checked error codes is remembered, and every later
 * creation attempt rethrows it. Schema, plan-table and explain settings are kept in the typed
 * connection history bound by init or setConnectionHistory, which the iterator and workspace
 * getters read.
 */
package org.zendarex.angelus.product.core.info;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapSession;

import java.math.BigDecimal;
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
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoTIBERO;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.DeletePlanTableAction;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.info.ConnectionDetail;
import org.zendarex.develop.plugin.info.ConnectionDetailTIBERO;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.utils.PluginUtils;
import org.eclipse.swt.widgets.Display;

public class ConnectionInfoTIBERO extends ConnectionInfo implements IAssistConnectionInfo, ICatalogConnectionInfo,
		ISQLIteratorConnectionInfo, IStmtAuditConnectionInfo {

	/**
	 * Gives the server date as YYYY-MM-DD text, which isInExpirationDate reads back through
	 * getDate and compares with the license expiry.
	 */
	private static final String GET_CURRENT_DATE = "SELECT TO_CHAR(SYSDATE,'YYYY-MM-DD') FROM DUAL"; //$NON-NLS-1$

	/**
	 * Lists the session user's granted roles; getUserRolePrivs scans GRANTED_ROLE for DBA.
	 */
	private static final String GET_ROLE_PRIVS = "SELECT GRANTED_ROLE, ADMIN_OPTION, DEFAULT_ROLE FROM USER_ROLE_PRIVS "; //$NON-NLS-1$

	/**
	 * Counts the SELECT ANY DICTIONARY grant among session privileges; getSelectAnyDicPriv treats
	 * any count above zero as granted.
	 */
	private static final String GET_SELECT_ANY_DIC_PRIV = "SELECT COUNT(*) AS COUNT  FROM SESSION_PRIVS WHERE PRIVILEGE = 'SELECT ANY DICTIONARY'"; //$NON-NLS-1$
	/**
	 * Instance number read by getCurrentInst into instId.
	 */
	private String GET_CURRENT_INST = "SELECT INSTANCE_NUMBER AS INSTANCE_NUM FROM V$INSTANCE"; //$NON-NLS-1$

	/**
	 * Once true, the getters rethrow invalidPasswordException instead of trying to create a
	 * connection; no code here resets it.
	 */
	protected boolean isInvalidPassword = false;
	protected SQLException invalidPasswordException = null;

	/**
	 * Each feature keeps its own ConnectionDetail, so the feature's SqlMapClient and session
	 * cached on it are never shared with another feature.
	 */
	private ConnectionDetailTIBERO assistConnDetail = null;
	private ConnectionDetailTIBERO catalogConnDetail = null;
	/**
	 * Keyed by workspace connection id, with a null id stored under "SQLWorkspace default"; each
	 * entry holds its own connection, schema and isolation setting.
	 */
	private LinkedHashMap<String, ConnectionDetailTIBERO> sqlWorkspaceConnMap = new LinkedHashMap<String, ConnectionDetailTIBERO>();
	private ConnectionDetailTIBERO sqlIteratorConnDetail = null;
	private ConnectionDetailTIBERO stmtAuditConnDetail = null;

	private MetaDataTIBERO metaData = null;

	/**
	 * Set by getUserRolePrivs; it only ever goes from false to true, and getParameterMap turns it
	 * into the ISGRANTEDDBA parameter.
	 */
	private boolean isGrantedDBA = false;

	/**
	 * Typed view of super.connHistoryInfo; the schema, plan-table and xplan accessors do nothing
	 * or return null while it is null.
	 */
	private ConnectionHistoryInfoTIBERO connHistoryInfoTIBERO = null;

	/**
	 * Read from the "internal_logon" connection property and only returned by getRole.
	 */
	private String role = null;

	private boolean isSelectAnyDic = false;

	private Integer instId = null;

	/**
	 * Runs the superclass constructor, records the role property, sets the database kind to 8, and
	 * then loads any stored plan table for this connection key.
	 */
	public ConnectionInfoTIBERO(String connName, String ipAddress, String port, String database, Properties properties,
			boolean isInit) {
		super(connName, ipAddress, port, database, properties, isInit);
		this.properties = properties;
		this.role = (String) this.properties.get("internal_logon"); //$NON-NLS-1$	

		// Kind 8 is the value init checks before casting the connection history to the typed
		// class.
		setKindOfDB(8);

		// setPlanTable ignores the value while connHistoryInfoTIBERO is null, so this only takes
		// effect if the history is already bound at this point.
		loadPlanTableInfo();
	}

	@Override
	protected void init() {
		// Looks up the saved history by connection name; the typed field is bound only when that
		// history has kind 8, otherwise it keeps its previous value.
		super.connHistoryInfo = PluginInstance.getInstance().getConnectionHistoryInfo(getConnName());

		if (super.connHistoryInfo != null
				&& super.connHistoryInfo.getKindOfDB() == 8) {
			connHistoryInfoTIBERO = (ConnectionHistoryInfoTIBERO) super.connHistoryInfo;
		}
		authInfo.setConnectionKey(getConnectionKey());
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}
	
	/**
	 * Hook left empty; nothing is done after a connection is created.
	 */
	protected void postCreateConnection(ConnectionDetail connDetail) {
	}

	@Override
	public void setConnectionHistory(ConnectionHistory connHistory) {
		super.setConnectionHistory(connHistory);
		// Casts whatever the superclass stored, without the kind check that init performs.
		connHistoryInfoTIBERO = (ConnectionHistoryInfoTIBERO) super.connHistoryInfo;
	}

	@Override
	public void closeSqlMapSession(SqlMapSession sqlMapSession) {
		// A null session is ignored, and a failure to close is printed rather than thrown.
		if (sqlMapSession != null) {
			try {
				sqlMapSession.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true only when the server date is strictly after expireDate, so a server date equal
	 * to the expiry date still passes. If no date row comes back, the result is false. A malformed
	 * expireDate makes Date.valueOf throw IllegalArgumentException, which is printed with both
	 * values and rethrown.
	 */
	private boolean isInExpirationDate(Connection connection, final String expireDate) throws SQLException {
		boolean timeout = false;
		java.sql.Date dbDate = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			checkOut(connection);

			stmt = connection.createStatement();

			rs = stmt.executeQuery(ConnectionInfoTIBERO.GET_CURRENT_DATE);

			// Keeps the first non-null date and stops reading.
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
				} catch (SQLException se) {
				}
			}

			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException se) {
				}
			}

			// checkIn runs in finally, so it always pairs with the checkOut above, including when
			// the query fails.
			checkIn(connection);
		}

		try {
			if (dbDate != null && dbDate.after(java.sql.Date.valueOf(expireDate))) {
				timeout = true;
			}
		} catch (IllegalArgumentException e) {
			System.out.println("ExpireDate: " + expireDate); //$NON-NLS-1$
			System.out.println("DatabaseDate: " + dbDate); //$NON-NLS-1$

			throw e;
		}

		return timeout;
	}

	@Override
	public HashMap getParameterMap(HashMap paramMap) {
		paramMap = super.getParameterMap(paramMap);

		// ISGRANTEDDBA is either set to "true" or removed, so a reused map cannot carry a stale
		// grant from an earlier call.
		if (super.getKindOfDB() == 8) {
			if (isGrantedDBA()) {
				paramMap.put("ISGRANTEDDBA", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				paramMap.remove("ISGRANTEDDBA"); //$NON-NLS-1$
			}
		}

		return paramMap;
	}

	private void getUserRolePrivs(Connection connection) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;

		try {
			checkOut(connection);

			stmt = connection.createStatement();

			rs = stmt.executeQuery(ConnectionInfoTIBERO.GET_ROLE_PRIVS);

			while (rs.next()) {
				String GRANTED_ROLE = rs.getString("GRANTED_ROLE"); //$NON-NLS-1$

				// The role name is compared case-insensitively, and the scan stops at the first
				// DBA row.
				if (GRANTED_ROLE.equalsIgnoreCase("DBA")) { //$NON-NLS-1$
					isGrantedDBA = true;

					break;
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException se) {
				}
			}

			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException se) {
				}
			}

			checkIn(connection);
		}
	}

	private void getSelectAnyDicPriv(Connection connection) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;

		try {
			checkOut(connection);

			stmt = connection.createStatement();

			rs = stmt.executeQuery(ConnectionInfoTIBERO.GET_SELECT_ANY_DIC_PRIV);

			while (rs.next()) {
				int count = rs.getInt("COUNT"); //$NON-NLS-1$

				// The query returns one count row; any positive count marks the privilege as
				// granted.
				if (count > 0) {
					isSelectAnyDic = true;

					break;
				}
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException se) {
				}
			}

			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException se) {
				}
			}

			checkIn(connection);
		}
	}

	private void getCurrentInst(Connection conn) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;

		try {
			checkOut(conn);

			stmt = conn.createStatement();

			rs = stmt.executeQuery(this.GET_CURRENT_INST);

			while (rs.next()) {
				Object obj = rs.getObject(1);

				// Only a BigDecimal value is taken, truncated by intValue; any other value type
				// leaves instId unchanged.
				if (obj != null && obj instanceof java.math.BigDecimal) {
					instId = ((java.math.BigDecimal) obj).intValue();
					break;
				}
			}
		} catch (SQLException e) {
			// The transaction is rolled back before the failure is rethrown.
			conn.rollback();
			throw e;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException se) {
				}
			}

			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException se) {
				}
			}

			checkIn(conn);
		}
	}

	/**
	 * Assist operations Connection
	 * 
	 * @return Connection
	 */
	public synchronized Connection getAssistConnection() throws SQLException {
		Connection connection = null;

		// On first use this creates the connection, checks the license date, sets READ_COMMITTED,
		// reads the role, privilege and instance facts into the shared fields, and attaches the
		// catalog SqlMapClient.
		if (assistConnDetail == null) {
			if (isInvalidPassword)
				throw invalidPasswordException;

			try {
				assistConnDetail = (ConnectionDetailTIBERO) createConnection();
			} catch (SQLException se) {
				int errorCode = se.getErrorCode();

				// Either of these two error codes makes the failure sticky, so later getters
				// rethrow this exception instead of trying to connect again.
				if (errorCode == -17001 || errorCode == -90401) {
					isInvalidPassword = true;
					invalidPasswordException = se;
				}

				throw se;
			}

			PluginInstance pluginInstance = PluginInstance.getInstance();
			LicenseInfo licenseInfo = pluginInstance.getLicenseInfo();

			connection = assistConnDetail.getConnection();

			// If the license has expired, the new connection is closed and an exception is thrown,
			// but assistConnDetail still holds the closed detail, so the next call goes through
			// the reuse branch and rebuilds it.
			if (isInExpirationDate(connection, licenseInfo.getExpireDate())) {
				assistConnDetail.close();
				connection = null;

				throw new SQLException(NLS_Constants.EXCEPTION_ConnectionInfoTIBERO_0);
			}

			connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

			getUserRolePrivs(connection);
			getSelectAnyDicPriv(connection);
			getCurrentInst(connection);
			// A failure to build the SqlMapClient is only printed; the connection is still
			// returned, and a later session request builds the client then.
			try {
				getCatalogSqlMap(connection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			connection = assistConnDetail.getConnection();

			// When the cached connection is gone, the detail is dropped and the method calls
			// itself once; that call finds the detail null and takes the creation path, so it does
			// not recurse further.
			if (connection == null || connection.isClosed()) {
				this.resetConnection(connection);
				assistConnDetail = null;
				connection = getAssistConnection();
			}
		}

		return connection;
	}

	/**
	 * Get Catalog Connection
	 * 
	 * @return Connection
	 */
	@Override
	public synchronized Connection getCatalogConnection() throws SQLException {
		Connection connection = null;

		// Works the same way as getAssistConnection, with its own ConnectionDetail; both run the
		// privilege queries, so either one refreshes the shared isGrantedDBA, isSelectAnyDic and
		// instId fields.
		if (catalogConnDetail == null) {

			if (isInvalidPassword)
				throw invalidPasswordException;

			try {
				catalogConnDetail = (ConnectionDetailTIBERO) createConnection();
			} catch (SQLException se) {
				int errorCode = se.getErrorCode();

				if (errorCode == -17001 || errorCode == -90401) {
					isInvalidPassword = true;
					invalidPasswordException = se;
				}

				throw se;
			}

			PluginInstance pluginInstance = PluginInstance.getInstance();
			LicenseInfo licenseInfo = pluginInstance.getLicenseInfo();

			connection = catalogConnDetail.getConnection();

			if (isInExpirationDate(connection, licenseInfo.getExpireDate())) {
				catalogConnDetail.close();
				connection = null;
				throw new SQLException(NLS_Constants.EXCEPTION_ConnectionInfoTIBERO_0);
			}

			connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

			getUserRolePrivs(connection);
			getSelectAnyDicPriv(connection);
			getCurrentInst(connection);

			try {
				getCatalogSqlMap(connection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			connection = catalogConnDetail.getConnection();

			if (connection == null || connection.isClosed()) {
				this.resetConnection(connection);
				catalogConnDetail = null;
				connection = getCatalogConnection();
			}
		}

		return connection;
	}

	private synchronized SqlMapClient getCatalogSqlMap(Connection connection) throws Exception {
		SqlMapClient sqlMap = null;

		// The SqlMapClient is cached on the ConnectionDetail of the given connection. If that
		// detail already holds a client built from another feature's config, that client is
		// returned unchanged; if no detail is found, the result is null.
		ConnectionDetail connDetail = getConnectionDetail(connection);

		if (connDetail != null) {
			sqlMap = connDetail.getSqlMapClient();

			if (sqlMap == null) {
				String version = PluginUtils
						.getPluginVersion("org.zendarex.angelus.product"); //$NON-NLS-1$

				// Built from the object-browser catalog config, using the product plugin version,
				// and bound to this same connection.
				sqlMap = createIBatisSqlMap(
						"/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigTIBERO.xml", version); //$NON-NLS-1$				
				sqlMap.setUserConnection(connection);

				connDetail.setSqlMapClient(sqlMap);
			}
		}

		return sqlMap;
	}

	/**
	 * Get Catalog SqlMap session
	 * 
	 * @return SqlMapSession
	 */
	@Override
	public synchronized SqlMapSession getCatalogSqlMapSession(Connection connection) throws Exception {
		SqlMapSession sqlMapSession = null;

		ConnectionDetail connDetail = getConnectionDetail(connection);

		if (connDetail != null) {
			// One session is cached per ConnectionDetail and opened on first request; later calls
			// return the same session whichever SqlMapClient it came from.
			sqlMapSession = connDetail.getSqlMapSession();

			if (sqlMapSession == null) {
				SqlMapClient sqlMap = getCatalogSqlMap(connection);

				sqlMapSession = sqlMap.openSession(connection);

				connDetail.setSqlMapSession(sqlMapSession);
			}
		}

		return sqlMapSession;
	}

	private synchronized SqlMapClient getExplainSqlMap(Connection connection) throws Exception {
		SqlMapClient sqlMap = null;

		ConnectionDetail connDetail = getConnectionDetail(connection);

		// Uses the explain-resources config only when the detail has no client yet; a connection
		// that already carries, for example, a workspace client gets that client back.
		if (connDetail.getSqlMapClient() == null) {
			// Explain Plan sqlMap
			String version = PluginUtils.getPluginVersion("org.zendarex.angelus.explain.resources"); //$NON-NLS-1$

			sqlMap = createIBatisSqlMap(
					"org/zendarex/angelus/explain/tibero/resources/data/ibatis/config/sqlMapConfigTIBERO.xml", version); //$NON-NLS-1$
			sqlMap.setUserConnection(connection);

			connDetail.setSqlMapClient(sqlMap);
		} else {
			sqlMap = connDetail.getSqlMapClient();
		}

		return sqlMap;
	}

	/**
	 * Get Explain plan SqlMap session
	 * 
	 * @return SqlMapSession
	 */
	public synchronized SqlMapSession getExplainSqlMapSession(Connection connection) throws Exception {
		SqlMapSession sqlMapSession = null;

		ConnectionDetail connDetail = this.getConnectionDetail(connection);

		if (connDetail != null) {
			sqlMapSession = connDetail.getSqlMapSession();

			if (sqlMapSession == null) {
				SqlMapClient sqlMap = this.getExplainSqlMap(connection);

				sqlMapSession = sqlMap.openSession(connection);

				connDetail.setSqlMapSession(sqlMapSession);
			}
		}

		return sqlMapSession;
	}

	/**
	 *
	 * get SQL Iterator Connection
	 * 
	 * @return
	 * @throws SQLException
	 */
	@Override
	public synchronized Connection getSQLIteratorConnection() throws SQLException {
		Connection connection = null;

		// Unlike the assist, catalog and audit getters, this path does not check the license date,
		// set the isolation level or run the privilege queries.
		if (sqlIteratorConnDetail == null) {
			if (isInvalidPassword)
				throw invalidPasswordException;

			try {
				sqlIteratorConnDetail = (ConnectionDetailTIBERO) createConnection();
			} catch (SQLException se) {
				int errorCode = se.getErrorCode();

				if (errorCode == -17001 || errorCode == -90401) {
					isInvalidPassword = true;
					invalidPasswordException = se;
				}

				throw se;
			}

			PluginInstance pluginInstance = PluginInstance.getInstance();

			pluginInstance.getLicenseInfo();

			try {
				connection = sqlIteratorConnDetail.getConnection();

				getSQLIteratorSqlMap(connection);

				// With no saved iterator schema, the user name in upper case is stored; otherwise
				// the saved schema is applied to the session.
				if (super.connHistoryInfo != null && super.connHistoryInfo instanceof ConnectionHistoryInfoTIBERO) {
					ConnectionHistoryInfoTIBERO connHistoryInfoTIBERO = (ConnectionHistoryInfoTIBERO) super.connHistoryInfo;
					if (connHistoryInfoTIBERO.getSQLIteratorSchema() == null) {
						connHistoryInfoTIBERO.setSQLIteratorSchema(this.getUser().toUpperCase());
					} else {
						setCurrentSchema(connection, connHistoryInfoTIBERO.getSQLIteratorSchema());
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Resolves the default schema in this order: saved history value, then the server's
			// current schema, then the upper-cased user name. The value is applied to the session,
			// and if that fails the user name is applied and saved instead. For example, a saved
			// "HR" that cannot be set falls back to the user "app", applied and stored as "APP".
			try {
				// If the typed history is unbound, the resulting exception is caught and printed,
				// and the connection is returned with whatever schema the first block set.
				String defaultSchema = this.connHistoryInfoTIBERO.getSQLIteratorSchema();

				if (defaultSchema == null) {
					defaultSchema = getCurrentSchema(connection);

					if (defaultSchema == null) {
						defaultSchema = this.getUser().toUpperCase();

						setCurrentSchema(connection, defaultSchema);
					}
					this.connHistoryInfoTIBERO.setSQLIteratorSchema(defaultSchema);
				}

				try {
					setCurrentSchema(connection, defaultSchema);
				} catch (Exception e) {
					defaultSchema = this.getUser().toUpperCase();

					setCurrentSchema(connection, defaultSchema);

					this.connHistoryInfoTIBERO.setSQLIteratorSchema(defaultSchema);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Same reconnect pattern as the other getters: reset, drop the detail, then recreate
			// it once through the recursive call.
			connection = sqlIteratorConnDetail.getConnection();

			if (connection == null || connection.isClosed()) {
				this.resetConnection(connection);
				sqlIteratorConnDetail = null;
				connection = getSQLIteratorConnection();
			}
		}

		return connection;
	}

	private synchronized SqlMapClient getSQLIteratorSqlMap(Connection connection) throws Exception {
		SqlMapClient sqlMap = null;

		ConnectionDetail connDetail = this.getConnectionDetail(connection);

		if (connDetail.getSqlMapClient() == null) {
			String version = PluginUtils
					.getPluginVersion("org.zendarex.angelus.product"); //$NON-NLS-1$

			// Builds the client from the SQL iterator config with the product plugin version; it
			// is bound to the connection and cached on its detail like the other feature clients.
			sqlMap = createIBatisSqlMap(
					"/org/zendarex/angelus/product/functions/sqlIterator/data/ibatis/config/sqlMapConfigTIBERO.xml", //$NON-NLS-1$
					version);

			sqlMap.setUserConnection(connection);

			connDetail.setSqlMapClient(sqlMap);
		} else {
			sqlMap = connDetail.getSqlMapClient();
		}

		return sqlMap;
	}

	/**
	 *
	 * Get SQL Iterator SqlMap session
	 * 
	 * @return SqlMapSession
	 */
	@Override
	public synchronized SqlMapSession getSQLIteratorMapSession(Connection connection) throws Exception {
		SqlMapSession sqlMapSession = null;

		ConnectionDetail connDetail = this.getConnectionDetail(connection);

		if (connDetail != null) {
			sqlMapSession = connDetail.getSqlMapSession();

			if (sqlMapSession == null) {
				SqlMapClient sqlMap = this.getSQLIteratorSqlMap(connection);

				sqlMapSession = sqlMap.openSession(connection);

				connDetail.setSqlMapSession(sqlMapSession);
			}
		}

		return sqlMapSession;
	}

	/**
	 *
	 * Get SQL Workspace Connection
	 * 
	 * @param connId
	 * @return
	 * @throws SQLException
	 */
	@Override
	public synchronized Connection getSQLWorkspaceConnection(String connId) throws SQLException {
		Connection connection = null;

		// A null id always maps to the same default entry, here and in setSchemaOfConnId and
		// setIsolationOfConnId.
		if (connId == null) {
			connId = "SQLWorkspace default"; //$NON-NLS-1$
		}

		ConnectionDetailTIBERO connDetail = sqlWorkspaceConnMap.get(connId);

		if (connDetail == null) {
			// No license date check is done for workspace connections; only the sticky credential
			// failure is enforced.
			if (isInvalidPassword)
				throw invalidPasswordException;

			try {
				connDetail = (ConnectionDetailTIBERO) createConnection();
			} catch (SQLException se) {
				int errorCode = se.getErrorCode();

				if (errorCode == -17001 || errorCode == -90401) {
					isInvalidPassword = true;
					invalidPasswordException = se;
				}

				throw se;
			}

			try {
				connection = connDetail.getConnection();

				getSQLWorkspaceSqlMap(connection);

				// The schema is resolved in the same order as for the iterator connection: saved
				// workspace schema, then the server's current schema, then the upper-cased user
				// name.
				String defaultSchema = connHistoryInfoTIBERO.getSQLWorkspaceSchema();

				if (defaultSchema == null) {
					defaultSchema = getCurrentSchema(connection);

					if (defaultSchema == null) {
						defaultSchema = this.getUser().toUpperCase();

						setCurrentSchema(connection, defaultSchema);
					}

					connHistoryInfoTIBERO.setSQLWorkspaceSchema(defaultSchema);
				}

				// The detail is stored after the SQL map and schema lookup. If they throw, it is
				// stored in the catch below, so the next call for that id reuses it.
				sqlWorkspaceConnMap.put(connId, connDetail);

				// If the chosen schema cannot be set, the user name is applied and saved as the
				// workspace schema instead.
				try {
					setCurrentSchema(connection, defaultSchema);
				} catch (Exception e) {
					defaultSchema = this.getUser().toUpperCase();

					setCurrentSchema(connection, defaultSchema);

					connHistoryInfoTIBERO.setSQLWorkspaceSchema(defaultSchema);
				}
			} catch (Exception e) {
				e.printStackTrace();
				sqlWorkspaceConnMap.put(connId, connDetail);
			}
		} else {
			connection = connDetail.getConnection();

			// After reconnecting, the schema last recorded on the old detail through
			// setSchemaOfConnId is applied again, so the rebuilt workspace connection keeps the
			// schema the user chose.
			if (connection == null || connection.isClosed()) {
				this.resetConnection(connection);
				sqlWorkspaceConnMap.remove(connId);
				connection = getSQLWorkspaceConnection(connId);

				if (connDetail != null && connDetail.getSchema() != null) {
					setCurrentSchema(connection, connDetail.getSchema());
				}
			}
		}

		return connection;
	}

	@Override
	public synchronized void releaseSQLWorkspaceConnection(String connId) {
		// The connection is reset only if it is still open. The map entry is removed even when no
		// detail exists for the id.
		if (sqlWorkspaceConnMap != null) {
			ConnectionDetailTIBERO connDetail = sqlWorkspaceConnMap.get(connId);

			if (connDetail != null) {
				Connection conn = connDetail.getConnection();

				try {
					if (conn != null && !conn.isClosed()) {
						this.resetConnection(conn);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			sqlWorkspaceConnMap.remove(connId);
		}
	}

	@Override
	public boolean isSQLWorkspaceConnectionUsable(String connId) {
		if (sqlWorkspaceConnMap != null) {
			// Unlike the getter, a null id is not mapped to the default key here, so it returns
			// false.
			ConnectionDetail connDetail = sqlWorkspaceConnMap.get(connId);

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

	public void setSavepoint(Connection conn) throws SQLException {
		// Uses the fixed name KEY_DEFAULT_SAVEPOINT, the same name rollbackToSavepoint(conn) uses.
		this.setSavepoint(conn, "KEY_DEFAULT_SAVEPOINT"); //$NON-NLS-1$
	}

	@Override
	public void setSavepoint(Connection conn, String savePointName) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			// The name is placed into the SQL text as is, so it must be a valid savepoint
			// identifier.
			pstmt = conn.prepareStatement("SAVEPOINT " + savePointName); //$NON-NLS-1$

			pstmt.execute();
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	public void rollbackToSavepoint(Connection conn) throws SQLException {
		this.rollbackToSavepoint(conn, "KEY_DEFAULT_SAVEPOINT"); //$NON-NLS-1$
	}

	@Override
	public void rollbackToSavepoint(Connection conn, String savePointName) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			// Rolls back to the named savepoint on this connection, which must have been set
			// earlier with the same name.
			pstmt = conn.prepareStatement("ROLLBACK TO " + savePointName); //$NON-NLS-1$

			pstmt.execute();
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	@Override
	public void deletePlanTable(final Connection conn, HashMap<String, Object> param) throws SQLException {
		try {
			// The delete uses the workspace session of this connection and is handed to
			// ThreadDispatcher.async, so this method returns before the delete runs; every failure
			// is printed, and no SQLException reaches the caller.
			final DeletePlanTableAction action = new DeletePlanTableAction();
			action.setConnectionKey(getConnectionKey());
			action.setParameterMap(param);
			action.setSqlMapSession(this.getSQLWorkspaceSqlMapSession(conn));
			action.setId("Delete PLAN_TABLE"); //$NON-NLS-1$
			action.setSqlId("TIBERO.queryView.sql.deletePlanTable"); //$NON-NLS-1$
			try {
				ThreadDispatcher.async(action, "Delete PLAN_TABLE"); //$NON-NLS-1$
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public SqlMapSession getSQLWorkspaceSqlMapSession(Connection conn) throws Exception {
		SqlMapSession sqlMapSession = null;

		// Same lazy, per-detail session caching as the other session getters, using the workspace
		// client.
		ConnectionDetail connDetail = this.getConnectionDetail(conn);

		if (connDetail != null) {
			sqlMapSession = connDetail.getSqlMapSession();

			if (sqlMapSession == null) {
				SqlMapClient sqlMap = this.getSQLWorkspaceSqlMap(conn);

				sqlMapSession = sqlMap.openSession(conn);

				connDetail.setSqlMapSession(sqlMapSession);
			}
		}

		return sqlMapSession;
	}

	@Override
	protected SqlMapClient getSQLWorkspaceSqlMap(Connection conn) throws Exception {
		SqlMapClient sqlMap = null;

		ConnectionDetail connDetail = this.getConnectionDetail(conn);

		if (connDetail != null) {
			sqlMap = connDetail.getSqlMapClient();

			if (sqlMap == null) {
				String version = PluginUtils
						.getPluginVersion("org.zendarex.angelus.product"); //$NON-NLS-1$

				// Builds the client from the SQL workspace config with the product plugin version,
				// bound to the given connection.
				sqlMap = createIBatisSqlMap(
						"org/zendarex/angelus/product/functions/sqlWorkspace/data/ibatis/config/sqlMapConfigTIBERO.xml", //$NON-NLS-1$
						version);

				sqlMap.setUserConnection(conn);

				connDetail.setSqlMapClient(sqlMap);
			}
		}

		return sqlMap;
	}

	@Override
	protected synchronized SqlMapClient getCommonSqlMap(Connection connection) throws Exception {
		SqlMapClient sqlMap = null;

		ConnectionDetail connDetail = this.getConnectionDetail(connection);

		// Builds the client from the common config when the detail has none; an existing client is
		// returned as it is, whatever its config.
		if (connDetail.getSqlMapClient() == null) {
			String version = PluginUtils
					.getPluginVersion("org.zendarex.angelus.product"); //$NON-NLS-1$

			sqlMap = createIBatisSqlMap(
					"/org/zendarex/angelus/product/common/data/ibatis/config/sqlMapConfigTIBERO.xml", //$NON-NLS-1$
					version);

			sqlMap.setUserConnection(connection);

			connDetail.setSqlMapClient(sqlMap);
		} else {
			sqlMap = connDetail.getSqlMapClient();
		}

		return sqlMap;
	}

	@Override
	public synchronized SqlMapSession getCommonSqlMapSession(Connection connection) throws Exception {
		SqlMapSession sqlMapSession = null;

		ConnectionDetail connDetail = this.getConnectionDetail(connection);

		if (connDetail != null) {
			sqlMapSession = connDetail.getSqlMapSession();

			if (sqlMapSession == null) {
				SqlMapClient sqlMap = this.getCommonSqlMap(connection);

				sqlMapSession = sqlMap.openSession(connection);

				connDetail.setSqlMapSession(sqlMapSession);
			}
		}

		return sqlMapSession;
	}

	@Override
	public synchronized Connection getStmtAuditConnection() throws SQLException {
		Connection connection = null;

		// Follows the same creation steps as the catalog getter, including the license check and
		// READ_COMMITTED, but skips the privilege queries and attaches the statement-storage
		// config.
		if (stmtAuditConnDetail == null) {
			if (isInvalidPassword)
				throw invalidPasswordException;

			try {
				stmtAuditConnDetail = (ConnectionDetailTIBERO) createConnection();
			} catch (SQLException se) {
				int errorCode = se.getErrorCode();

				if (errorCode == -17001 || errorCode == -90401) {
					isInvalidPassword = true;
					invalidPasswordException = se;
				}

				throw se;
			}

			PluginInstance pluginInstance = PluginInstance.getInstance();
			LicenseInfo licenseInfo = pluginInstance.getLicenseInfo();

			connection = stmtAuditConnDetail.getConnection();

			if (isInExpirationDate(connection, licenseInfo.getExpireDate())) {
				stmtAuditConnDetail.close();
				connection = null;

				throw new SQLException(NLS_Constants.EXCEPTION_ConnectionInfoTIBERO_0);
			}

			connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			try {
				getStmtAuditSqlMap(connection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			connection = stmtAuditConnDetail.getConnection();

			if (connection == null || connection.isClosed()) {
				this.resetConnection(connection);
				stmtAuditConnDetail = null;
				connection = getStmtAuditConnection();
			}
		}

		return connection;
	}

	private synchronized SqlMapClient getStmtAuditSqlMap(Connection connection) throws Exception {
		SqlMapClient sqlMap = null;

		ConnectionDetail connDetail = getConnectionDetail(connection);

		if (connDetail != null) {
			sqlMap = connDetail.getSqlMapClient();

			if (sqlMap == null) {
				String version = PluginUtils
						.getPluginVersion("org.zendarex.angelus.product"); //$NON-NLS-1$

				// Uses the object browser's statement-storage config instead of the catalog
				// config.
				sqlMap = createIBatisSqlMap(
						"/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigStmtStorageTIBERO.xml", version); //$NON-NLS-1$				
				sqlMap.setUserConnection(connection);

				connDetail.setSqlMapClient(sqlMap);
			}
		}

		return sqlMap;
	}

	@Override
	public synchronized SqlMapSession getStmtAuditSqlMapSession(Connection connection) throws Exception {
		SqlMapSession sqlMapSession = null;

		ConnectionDetail connDetail = this.getConnectionDetail(connection);

		if (connDetail != null) {
			sqlMapSession = connDetail.getSqlMapSession();

			if (sqlMapSession == null) {
				SqlMapClient sqlMap = this.getStmtAuditSqlMap(connection);

				sqlMapSession = sqlMap.openSession(connection);

				connDetail.setSqlMapSession(sqlMapSession);
			}
		}

		return sqlMapSession;
	}

	@SuppressWarnings("unchecked") //$NON-NLS-1$
	@Override
	public List getSchemaList(Connection connection) throws SQLException {
		ArrayList schemaList = new ArrayList();
		Statement stmt = null;
		ResultSet rs = null;

		try {
			checkOut(connection);

			stmt = connection.createStatement();
			// GROUP BY yields each user name once, in sorted order; blank names are dropped and
			// the rest are trimmed.
			rs = stmt.executeQuery("SELECT USERNAME FROM ALL_USERS GROUP BY USERNAME ORDER BY USERNAME"); //$NON-NLS-1$

			String schema;

			while (rs.next()) {
				schema = rs.getString(1);

				if (schema != null && schema.trim().length() > 0) {
					schemaList.add(schema.trim());
				}
			}

		} catch (SQLException e) {
			// A query failure is printed and the rows read so far are returned instead of
			// throwing.
			e.printStackTrace();
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException se) {
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException se) {
				}
			}

			checkIn(connection);
		}
		return schemaList;
	}

	@SuppressWarnings("unchecked") //$NON-NLS-1$
	@Override
	public List getTableList(Connection connection, String schema) throws SQLException {
		ArrayList tableList = new ArrayList();

		try {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("__SCHEMA__", schema); //$NON-NLS-1$

			// Adds the ISGRANTEDDBA flag to the same parameter map before the query runs.
			getParameterMap(paramMap);

			IBatisSqlAction action = new IBatisSqlAction();
			action.setConnectionKey(getConnectionKey());
			action.setSqlMapSession(this.getCatalogSqlMapSession(connection));
			action.setParameterMap(paramMap);
			action.setSqlId("catalog.table.import.tibero.common.getTableList"); //$NON-NLS-1$
			action.setTarget(null);

			// Runs synchronously, and the first column of each result row is taken as the table
			// name.
			action.run();

			SqlResult result = action.getSqlResult();

			if (result != null) {
				if (result.getException() == null) {
					Iterator<List<Object>> iter = result.getRows().iterator();

					while (iter.hasNext()) {
						String temp = (String) iter.next().get(0);

						tableList.add(temp.trim());
					}
				} else {
					// An SQL error is shown in an error dialog on the active shell rather than
					// thrown; an empty list is returned.
					MessageDialog.openError(Display.getDefault().getActiveShell(), NLS_Constants.LABEL_Error,
							NLS_Constants.MESSAGE_ERROR_TABLE_LIST, result.getException());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return tableList;
	}

	@Override
	public String getCurrentSchema(Connection connection) throws SQLException {
		// Starts from the login user name, so a failed query still returns that name, trimmed.
		String schema = this.getUser();
		Statement stmt = null;
		ResultSet rs = null;

		try {
			checkOut(connection);

			stmt = connection.createStatement();

			rs = stmt.executeQuery("SELECT SYS_CONTEXT('USERENV', 'CURRENT_SCHEMA') FROM DUAL"); //$NON-NLS-1$

			if (rs.next()) {
				schema = rs.getString(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException se) {
				}
			}

			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException se) {
				}
			}

			checkIn(connection);
		}

		return schema.trim();
	}

	public void setCurrentSchema(Connection connection, String schema) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		String planTable = null;

		// A null or empty schema is ignored, so the session keeps its current schema.
		if (schema == null || schema.length() <= 0) {
			return;
		}

		try {
			checkOut(connection);

			stmt = connection.createStatement();

			String sqlStmt = null;

			sqlStmt = "ALTER SESSION SET CURRENT_SCHEMA = $_EXPLAIN_SQLID_$";

			// The schema is placed into the ALTER SESSION text unquoted, so it must be a valid
			// identifier.
			sqlStmt = sqlStmt.replace("$_EXPLAIN_SQLID_$", schema); //$NON-NLS-1$

			if (sqlStmt != null) {
				stmt.execute(sqlStmt);
			}

			// Look up the plan table in the schema only when none is known yet
			planTable = connHistoryInfoTIBERO.getPlanTable();
			if (planTable == null || planTable.equals(""))//$NON-NLS-1$ 
			{
				// Single quotes in the schema are doubled before it is put into the owner literal
				// below.
				sqlStmt = "SELECT OBJECT_NAME AS PLANTB_CNT FROM ALL_OBJECTS WHERE OWNER = '#_OWNER_#' AND OBJECT_NAME = 'PLAN_TABLE' AND ROWNUM <= 1";
				sqlStmt = sqlStmt.replace("#_OWNER_#", schema.replace("'", "''")); //$NON-NLS-1$
				if (sqlStmt != null) {

					rs = stmt.executeQuery(sqlStmt);

					if (rs.next()) {
						planTable = rs.getString(1);
					} else {
						planTable = null;
					}

					if (planTable == null || planTable.equals("")) {//$NON-NLS-1$
					} else {
						// A hit stores the qualified name, for example schema "HR" gives
						// "HR.PLAN_TABLE"; because this lookup runs only while no plan table is
						// known, later schema switches keep the first one found.
						connHistoryInfoTIBERO.setPlanTable(schema + "." + planTable); //$NON-NLS-1$ //Auth Exist PlanTable
					}

					if (planTable == null) {
						connHistoryInfoTIBERO.setPlanTable(null); //No Auth PlanTable
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();

			// The error is rethrown after printing so callers can fall back to the user's own
			// schema.
			throw e;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException se) {
				}
			}

			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException se) {
				}
			}

			checkIn(connection);
		}
	}

	public boolean isGrantedDBA() {
		// True once any of the assist or catalog connections found the DBA role.
		return isGrantedDBA;
	}

	public boolean isSelectAnyDic() {
		return isSelectAnyDic;
	}

	public Integer getInstId() {
		// Null until getCurrentInst has read a numeric instance number.
		return instId;
	}

	@Override
	public boolean isConnectedToZOS() {
		return false;
	}

	public boolean isFailover() {
		return false;
	}

	/**
	 * Returns administrative schema name
	 * 
	 */
	@Override
	public String getCatalogSchema() {
		// Each schema and plan-table accessor below delegates to the typed history and returns
		// null or does nothing while it is unbound.
		return (connHistoryInfoTIBERO != null) ? connHistoryInfoTIBERO.getCatalogSchema() : null;
	}

	/**
	 * Sets administrative schema name
	 * 
	 */
	@Override
	public void setCatalogSchema(String catalogSchema) {
		if (connHistoryInfoTIBERO != null) {
			connHistoryInfoTIBERO.setCatalogSchema(catalogSchema);
		}
	}

	/**
	 * get default schema name
	 * 
	 */
	public String getDefaultSchema() {
		return (connHistoryInfoTIBERO != null) ? connHistoryInfoTIBERO.getDefaultSchema() : null;
	}

	/**
	 * set default schema name
	 * 
	 */
	public void setDefaultSchema(String defaultSchema) {
		if (connHistoryInfoTIBERO != null) {
			connHistoryInfoTIBERO.setDefaultSchema(defaultSchema);
		}
	}

	/**
	 * get SQL Workspace schema
	 * 
	 */
	public String getSQLWorkspaceSchema() {
		return (connHistoryInfoTIBERO != null) ? connHistoryInfoTIBERO.getSQLWorkspaceSchema() : null;
	}

	/**
	 * set SQL Workspace schema
	 * 
	 */
	public void setSQLWorkspaceSchema(String sqlWorkspaceSchema) {
		if (connHistoryInfoTIBERO != null) {
			connHistoryInfoTIBERO.setSQLWorkspaceSchema(sqlWorkspaceSchema);
		}
	}

	/**
	 * get SQL Iterator schema
	 * 
	 */
	public String getSQLIteratorSchema() {
		return (connHistoryInfoTIBERO != null) ? connHistoryInfoTIBERO.getSQLIteratorSchema() : null;
	}

	/**
	 * set SQL Iterator schema
	 * 
	 */
	public void setSQLIteratorSchema(String timerSQLSchema) {
		if (connHistoryInfoTIBERO != null) {
			connHistoryInfoTIBERO.setSQLIteratorSchema(timerSQLSchema);
		}
	}

	/**
	 * get plan table
	 * 
	 */
	public String getPlanTable() {
		return (connHistoryInfoTIBERO != null) ? connHistoryInfoTIBERO.getPlanTable() : null;
	}

	/**
	 * set plan table
	 * 
	 */
	public void setPlanTable(String planTable) {
		if (connHistoryInfoTIBERO != null) {
			connHistoryInfoTIBERO.setPlanTable(planTable);
		}
	}

	/**
	 * The xplan display and format settings are stored in the typed history, like the schema
	 * settings above.
	 */
	public String getXplanDisplay() {
		return (connHistoryInfoTIBERO != null) ? connHistoryInfoTIBERO.getXplanDisplay() : null;
	}

	public void setXplanDisplay(String xplanDisplay) {
		if (connHistoryInfoTIBERO != null) {
			connHistoryInfoTIBERO.setXplanDisplay(xplanDisplay);
		}
	}

	public String getXplanFormat() {
		return (connHistoryInfoTIBERO != null) ? connHistoryInfoTIBERO.getXplanFormat() : null;
	}

	public void setXplanFormat(String format) {
		if (connHistoryInfoTIBERO != null) {
			connHistoryInfoTIBERO.setXplanFormat(format);
		}
	}

	@Override
	public MetaDataTIBERO getMetaData() {
		// Created lazily on first call for this connection key and then reused.
		if (metaData == null) {
			metaData = new MetaDataTIBERO(this.getConnectionKey());
		}

		return metaData;
	}

	public String getRole() {
		return this.role;
	}

	private void loadPlanTableInfo() {
		PluginInstance pluginInstance = PluginInstance.getInstance();
		// Reads the plugin-wide plan table stored for this connection key; a null or empty value
		// leaves the history untouched.
		String planTable = pluginInstance.getPlanTable(getConnectionKey());

		if (planTable != null && planTable.length() > 0) {
			this.setPlanTable(planTable);
		}
	}

	/**
	 * Records the schema on the workspace detail without changing the live session;
	 * getSQLWorkspaceConnection applies it again after a reconnect.
	 */
	public void setSchemaOfConnId(String connId, String schema) throws SQLException {
		if (connId == null) {
			connId = "SQLWorkspace default"; //$NON-NLS-1$
		}

		ConnectionDetailTIBERO connDetail = sqlWorkspaceConnMap.get(connId);

		if (connDetail != null) {
			connDetail.setSchema(schema);
		}
	}

	/**
	 * Stores the isolation level on the workspace detail only; nothing here applies it to the
	 * connection.
	 */
	public void setIsolationOfConnId(String connId, String isoLevel) throws SQLException {
		if (connId == null) {
			connId = "SQLWorkspace default"; //$NON-NLS-1$
		}

		ConnectionDetailTIBERO connDetail = sqlWorkspaceConnMap.get(connId);

		if (connDetail != null) {
			connDetail.setIsolationLevel(isoLevel);
		}
	}
}
