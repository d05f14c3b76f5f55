package org.zendarex.angelus.product.core.info;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.ProductLicense;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.connections.models.ConnectionHistory;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoPOSTGRES;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.info.ConnectionDetail;
import org.zendarex.develop.plugin.info.ConnectionDetailPOSTGRES;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.utils.PluginUtils;
import org.eclipse.swt.widgets.Display;

/**
 * The implementation of the connection info for PostgreSQL including many
 * delegate calls to instances of
 * org.zendarex.develop.plugin.info.ConnectionDetailPOSTGRES.
 */
public class PostgresConnectionInfo extends CatalogConnectionBase implements
IAssistConnectionInfo, ICatalogConnectionInfo, ISQLIteratorConnectionInfo, IStmtAuditConnectionInfo {

	private static final String CURRENT_DATE_SQL = "select current_date";
	/**
	 * Once error code 1045 is stored, every getter that would create a new detail rethrows this
	 * same exception without contacting the server. Nothing in this class clears the flag.
	 */
	protected boolean connectionFailed = false;
	protected SQLException connectionError = null;

	private ConnectionDetailPOSTGRES mainDetail = null;
	private ConnectionDetailPOSTGRES catalogDetail = null;
	private ConnectionDetailPOSTGRES iteratorDetail = null;
	private ConnectionDetailPOSTGRES stmtAuditDetail = null;
	/**
	 * Each workspace name owns its own detail and connection, separate from the main, catalog,
	 * iterator and audit slots.
	 */
	private LinkedHashMap<String, ConnectionDetailPOSTGRES> workspaceDetails = new LinkedHashMap<String, ConnectionDetailPOSTGRES>();
	private MySqlAssistProvider metadataHelper = null;
	private ConnectionHistoryInfoPOSTGRES connectionHistoryInfo = null;

	/**
	 * Hook for post create tasks on a freshly created connection detail.
	 *
	 * @param detail
	 *            the created connection detail, could be null
	 */
	protected void postCreateConnection(ConnectionDetail detail) {
		// For nothing
	}

	/**
	 * Returns a new connection info instance that is initialized for a
	 * PostgreSQL connection.
	 *
	 * @param hostName
	 *            The name/IP of the PostgreSQL server
	 * @param portNumber
	 *            The IP port of the PostgreSQL server
	 * @param databaseName
	 *            The PostgreSQL database name
	 * @param userName
	 *            A valid user name for this database
	 */
	public PostgresConnectionInfo(final String hostName, final String portNumber, final String databaseName, 
			final String userName, final boolean trace) {
		super(hostName, portNumber, databaseName, userName, trace);
		setKindOfDB(6);
	}

	/**
	 * Returns a new connection info instance that is initialized for a
	 * PostgreSQL connection with password, driver and connection properties.
	 */
	public PostgresConnectionInfo(final String hostName, final String portNumber, final String databaseName, 
			final String userName, final String password, final String jdbcDriver, 
			final Properties properties, final boolean trace) {
		super(hostName, portNumber, databaseName, userName, password, jdbcDriver, trace);
		this.properties = properties;
		setKindOfDB(6);
	}

	/**
	 * Registers the connection key with the cache.
	 */
	@Override
	protected void initialize() {
		this.cache.setSecondaryId(getConnectionKey());
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * Keeps the PostgreSQL view of the assigned connection history.
	 */
	@Override
	public void setHistory(final ConnectionHistory history) {
		super.setHistory(history);
		// The history must be a ConnectionHistoryInfoPOSTGRES or null; any other type fails here
		// with ClassCastException. A null history leaves this field null, and the schema and
		// isolation steps that read it then fail inside their catch blocks.
		this.connectionHistoryInfo = (ConnectionHistoryInfoPOSTGRES) this.history;
	}

	/**
	 * Tells whether the current date of the database is after the given date.
	 *
	 * @param connection
	 * @param isoDateStr
	 *            date in the form yyyy-mm-dd
	 * @return
	 * @throws SQLException
	 */
	private boolean isDatabaseDateAfter(final Connection connection, final String isoDateStr) throws SQLException {
		boolean isAfter = false;

		Date result = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			// checkIn runs in the finally block, so every checkOut is paired with it even when the
			// query fails.
			checkOut(connection);

			stmt = connection.createStatement();
			rs = stmt.executeQuery(PostgresConnectionInfo.CURRENT_DATE_SQL);

			// The first non-null date wins. With no row, or only null values, the result stays
			// null and the method returns false.
			while (rs.next()) {
				result = rs.getDate(1);
				if (result != null) {
					break;
				}
			}

			// Committing ends the read-only transaction when autocommit is off, so the connection
			// is not left inside an open transaction.
			if (!connection.getAutoCommit()) {
				connection.commit();
			}

		} catch (final SQLException e) {
			if (!connection.getAutoCommit()) {
				connection.rollback();
			}
			throw e;
		} finally {
			if (rs != null)
			 {
				try {
					rs.close();
				} catch (final SQLException e) {
				}
			}

			if (stmt != null)
			 {
				try {
					stmt.close();
				} catch (final SQLException e) {
				}
			}

			checkIn(connection);
		}

		// The comparison is strictly after, so a database date equal to the given date gives false
		// and the following day gives true. Date.valueOf throws IllegalArgumentException for text
		// not in yyyy-[m]m-[d]d form, but it is only reached when a date was read.
		if (result != null) {
			final Date w2k = Date.valueOf(isoDateStr);
			if (result.after(w2k)) {
				isAfter = true;
			}
		}

		return isAfter;

	}

	@Override
	public HashMap withDefaultParameters(final HashMap parameters) {
		return super.withDefaultParameters(parameters);
	}

	/**
	 * Returns the connection instance or creates if there was no former use
	 *
	 * @throws SQLException
	 */
	public synchronized Connection getMainConnection() throws SQLException {
		Connection conn = null;
		if (this.mainDetail == null) {
			if (this.connectionFailed) {
				throw this.connectionError;
			}
			try {
				this.mainDetail = (ConnectionDetailPOSTGRES) createConnection();
			} catch (final SQLException e) {
				// Only error code 1045 is remembered. Any other failure leaves the flag clear, so
				// the next call tries to connect again.
				if (e.getErrorCode() == 1045) {
					this.connectionFailed = true;
					this.connectionError = e;
				}
				throw e;
			}
			final ProductLicense pdl = WorkbenchManager.getInstance().getInterfaceHandler();

			conn = this.mainDetail.getConnection();
			// compare the actual date with the fixed date
			if (isDatabaseDateAfter(conn, pdl.getExpireDate())) {
				this.mainDetail.close();
				throw new SQLException(Messages2.tf);
			}
			// Each newly created connection starts at READ COMMITTED, and this is set only after
			// the date check has passed.
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

			try {
				// A failure to build the SQL map is only printed, and the connection is returned
				// anyway.
				getObjectBrowserSqlMap(conn);
			} catch (final Exception e) {
				e.printStackTrace();
			}

		} else {
			conn = this.mainDetail.getConnection();
			if ((conn == null) || conn.isClosed()) {
				resetConnection(conn);
				this.mainDetail = null;
				// In this branch the replacement is a new main connection. The search path
				// is set to information_schema only when no database name is configured.
				conn = getMainConnection();
				if ((conn != null) && !conn.isClosed() && ((this.database == null) || this.database.trim().length() == 0)) {
					setSearchPath(conn, "information_schema");
				}
			}
		}

		return conn;
	}

	@Override
	public synchronized Connection getCatalogConnection() throws SQLException {
		Connection conn = null;
		if (this.catalogDetail == null) {
			if (this.connectionFailed) {
				throw this.connectionError;
			}
			try {
				this.catalogDetail = (ConnectionDetailPOSTGRES) createConnection();
			} catch (final SQLException e) {
				if (e.getErrorCode() == 1045) {
					this.connectionFailed = true;
					this.connectionError = e;
				}
				throw e;
			}
			final ProductLicense pdl = WorkbenchManager.getInstance().getInterfaceHandler();

			conn = this.catalogDetail.getConnection();
			// compare the actual date with the fixed date
			if (isDatabaseDateAfter(conn, pdl.getExpireDate())) {
				this.catalogDetail.close();
				throw new SQLException(Messages2.tf);
			}
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

			try {
				getObjectBrowserSqlMap(conn);
			} catch (final Exception e) {
				e.printStackTrace();
			}

		} else {
			conn = this.catalogDetail.getConnection();
			if ((conn == null) || conn.isClosed()) {
				resetConnection(conn);
				this.catalogDetail = null;
				// The slot was cleared just above, so the recursive call takes the create branch.
				// The create branch never checks for a closed connection, so the recursion goes
				// only one level deep.
				conn = getCatalogConnection();
				if ((conn != null) && !conn.isClosed() && ((this.database == null) || this.database.trim().length() == 0)) {
					setSearchPath(conn, "information_schema");
				}
			}
		}
		return conn;
	}

	/**
	 * Returns the SQLMap for PostgreSQL used by the ObjectBrowser
	 * 
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	private synchronized SqlMapClient getObjectBrowserSqlMap(final Connection conn) throws Exception {
		SqlMapClient client = null;
		final ConnectionDetail detail = getConnectionDetail(conn);
		// Each detail holds one SqlMapClient and one SqlMapSession, and the first builder to run
		// for a connection decides which config file backs them. Every later builder, with any
		// config path, then gets that same cached client.
		if (detail != null) {
			client = detail.getSqlMapClient();
			if (client == null) {
				client = createIBatisSqlMap("/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigPOSTGRES.xml",
						PluginUtils.getPluginVersion("org.zendarex.angelus.product"));
				client.setUserConnection(conn);
				detail.setSqlMapClient(client);
			}
		}
		return client;
	}

	/**
	 * Returns the SQLMap Sesseion for PostgreSQL used by the ObjectBrowser
	 * 
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	@Override
	public synchronized SqlMapSession getCatalogSqlMapSession(final Connection conn) throws Exception {
		SqlMapSession session = null;
		final ConnectionDetail detail = getConnectionDetail(conn);
		if (detail != null) {
			session = detail.getSqlMapSession();
			if (session == null) {
				final SqlMapClient client = getObjectBrowserSqlMap(conn);
				session = client.openSession(conn);
				detail.setSqlMapSession(session);
			}
		}
		return session;
	}

	/**
	 * Returns a live connection for "SQL Iterator "
	 *
	 * @throws SQLException
	 */
	@Override
	public synchronized Connection getSQLIteratorConnection() throws SQLException {
		Connection conn = null;
		if (this.iteratorDetail == null) {
			if (this.connectionFailed) {
				throw this.connectionError;
			}
			try {
				this.iteratorDetail = (ConnectionDetailPOSTGRES) createConnection();

			} catch (final SQLException e) {
				if (e.getErrorCode() == 1045) {
					this.connectionFailed = true;
					this.connectionError = e;
				}
				throw e;
			}
			WorkbenchManager.getInstance();

			try {
				conn = this.iteratorDetail.getConnection();
				getSqlIteratorSqlMap(conn);
				// With a history present, this block fills an empty iterator schema with the user
				// name. The next block then normally finds a stored value and applies it as the
				// search path.
				if ((this.history != null) && (this.history instanceof ConnectionHistoryInfoPOSTGRES)) {
					final ConnectionHistoryInfoPOSTGRES histo = (ConnectionHistoryInfoPOSTGRES) this.history;
					if (histo.getSQLIteratorSchema() == null) {
						histo.setSQLIteratorSchema(getUser());
					} else {
						setSearchPath(conn, histo.getSQLIteratorSchema());
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}

			// Schema and isolation are set up in separate try blocks, so a failure in one does not
			// skip the other. Errors are only printed, and the connection is still returned.
			try {
				String schema = this.connectionHistoryInfo.getSQLIteratorSchema();
				if (schema == null) {
					schema = getDatabaseVersionString(conn);
					if (schema == null) {
						schema = getDatabase();
						setSearchPath(conn, schema);
					}
					this.connectionHistoryInfo.setSQLIteratorSchema(schema);
				}
				setSearchPath(conn, schema);
			} catch (final Exception e) {
				e.printStackTrace();
			}

			try {
				String level = this.connectionHistoryInfo.getSQLIteratorIsolationLevel();

				// A stored isolation name wins. Otherwise the current level of the connection is
				// read and stored.
				if (level == null) {
					level = getIsolationLevelName(conn);
					if (level == null) {
						level = getDatabase();
						setIsolationLevelByName(conn, level);
					}
					this.connectionHistoryInfo.setSQLIteratorIsolationLevel(level);
				}
				// The level is applied even when it was just read from this same connection.
				setIsolationLevelByName(conn, level);
			} catch (final Exception e) {
				e.printStackTrace();
			}

		} else {
			conn = this.iteratorDetail.getConnection();
			// A missing or closed connection is reset, and the slot is cleared so the recursive
			// call creates a fresh one.
			if ((conn == null) || conn.isClosed()) {
				resetConnection(conn);
				this.iteratorDetail = null;
				conn = getSQLIteratorConnection();
			}
		}

		return conn;
	}

	/**
	 * Returns the SQLMap for PostgreSQL used by the SQL Iterator
	 *
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	private synchronized SqlMapClient getSqlIteratorSqlMap(final Connection conn) throws Exception {
		SqlMapClient client = null;
		final ConnectionDetail detail = getConnectionDetail(conn);
		// The connection must belong to a known detail; a null detail throws NullPointerException
		// here.
		if (detail.getSqlMapClient() == null) {
			client = createIBatisSqlMap("/org/zendarex/angelus/product/functions/sqlIterator/data/ibatis/config/sqlMapConfigPOSTGRES.xml",
					PluginUtils.getPluginVersion("org.zendarex.angelus.product"));
			client.setUserConnection(conn);
			detail.setSqlMapClient(client);
		} else {
			client = detail.getSqlMapClient();
		}
		return client;
	}

	@Override
	public synchronized SqlMapSession getSQLIteratorMapSession(final Connection conn) throws Exception {
		SqlMapSession session = null;
		final ConnectionDetail detail = getConnectionDetail(conn);
		if (detail != null) {
			session = detail.getSqlMapSession();
			if (session == null) {
				final SqlMapClient client = getSqlIteratorSqlMap(conn);
				session = client.openSession(conn);
				detail.setSqlMapSession(session);
			}
		}
		return session;
	}

	/**
	 * creates connection to the sql database in a workspace this connection
	 * will be hold even the editor is closed
	 *
	 * @param workspace
	 *            A string / identifier that identifies the workspace for this
	 *            connection. Can be <code>null</code> -> "default" workspace
	 *            for current connection info.
	 */
	@Override
	public synchronized Connection getSQLWorkspaceConnection(String workspace) throws SQLException {
		Connection conn = null;
		// A null workspace name is kept under the key "default", so null and "default" share one
		// connection.
		if (workspace == null) {
			workspace = "default";
		}
		ConnectionDetailPOSTGRES detail = this.workspaceDetails.get(workspace);
		if (detail == null) {
			if (this.connectionFailed) {
				throw this.connectionError;
			}
			try {
				detail = (ConnectionDetailPOSTGRES) createConnection();

			} catch (final SQLException e) {
				if (e.getErrorCode() == 1045) {
					this.connectionFailed = true;
					this.connectionError = e;
				}
				throw e;
			}

			try {
				conn = detail.getConnection();
				createWorkspaceSqlMapClient(conn);

				String schema = this.connectionHistoryInfo.getSQLWorkspaceSchema();
				if (schema == null) {
					schema = getDatabaseVersionString(conn);
					if (schema == null) {
						schema = getDatabase();
						setSearchPath(conn, schema);
					}
					this.connectionHistoryInfo.setSQLWorkspaceSchema(schema);
				}
				setSearchPath(conn, schema);

				// The detail is registered after its setup. If anything above throws, it is
				// registered in the catch below, so the next call reuses this connection.
				this.workspaceDetails.put(workspace, detail);

			} catch (final Exception e) {
				e.printStackTrace();
				this.workspaceDetails.put(workspace, detail);
			}
			// For workspaces the isolation level is only read and stored, never applied here.
			try {
				String level = this.connectionHistoryInfo.getSQLWorkspaceIsolationLevel();
				if (level == null) {
					level = getIsolationLevelName(conn);
					if (level != null) {
						this.connectionHistoryInfo.setSQLWorkspaceIsolationLevel(level);
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}

		} else {
			conn = detail.getConnection();
			// The old detail is always non-null in this branch. Its schema and isolation name are
			// reapplied to the freshly created connection after the recursive call.
			if ((conn == null) || conn.isClosed()) {
				resetConnection(conn);
				this.workspaceDetails.remove(workspace);
				conn = getSQLWorkspaceConnection(workspace);
				if (detail != null) {
					if (detail.getSchema() != null) {
						setSearchPath(conn, detail.getSchema());
					}
					if (detail.getIsolationLevel() != null) {
						setIsolationLevelByName(conn, detail.getIsolationLevel());
					}
				}
			}
		}

		return conn;
	}

	@Override
	public synchronized void closeSqlWorkspaceConnection(final String workspace) {
		if (this.workspaceDetails != null) {
			Connection conn = null;
			final ConnectionDetail detail = this.workspaceDetails.get(workspace);
			if (detail != null) {
				conn = detail.getConnection();
				try {
					if ((conn != null) && !conn.isClosed()) {
						resetConnection(conn);
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
			// The entry is removed even when the reset fails. An unknown name does nothing.
			this.workspaceDetails.remove(workspace);
		}
	}

	@Override
	public boolean hasSqlWorkspace(final String workspace) {
		// Unknown names give false, as do known details that report themselves unusable.
		if (this.workspaceDetails != null) {
			final ConnectionDetail detail = this.workspaceDetails.get(workspace);
			if (detail != null) {
				return detail.isUsable();
			}
		}
		return false;
	}

	/**
	 * Returns the number of open workspace connections.
	 */
	@Override
	public int getServerVersionCode() {
		if (this.workspaceDetails != null) {
			return this.workspaceDetails.size();
		}
		return 0;
	}

	/**
	 * Sets a savepoint with the given name.
	 */
	@Override
	public void setCurrentSchema(final Connection connection, final String schemaName) throws SQLException {
		PreparedStatement stmt = null;
		try {
			// The name is placed into the statement as is, so it must already be a valid savepoint
			// identifier.
			stmt = connection.prepareStatement("SAVEPOINT " + schemaName);
			stmt.execute();
			System.out.println("Set SAVEPOINT");
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * Rolls back to the savepoint with the given name.
	 */
	@Override
	public void setSessionProperty(final Connection connection, final String propertyValue) throws SQLException {
		PreparedStatement stmt = null;
		try {
			// The name is placed into the statement as is and must match a savepoint set earlier
			// on this connection.
			stmt = connection.prepareStatement("ROLLBACK TO " + propertyValue);
			stmt.execute();
			System.out.println("Rollback to SAVEPOINT");
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	@Override
	public void applySessionParameters(final Connection conn, final HashMap<String, Object> parameters) throws SQLException {
	}

	@Override
	public SqlMapSession getSQLWorkspaceSqlMapSession(final Connection conn) throws Exception {
		SqlMapSession session = null;
		final ConnectionDetail detail = getConnectionDetail(conn);
		if (detail != null) {
			session = detail.getSqlMapSession();
			if (session == null) {
				final SqlMapClient client = createWorkspaceSqlMapClient(conn);
				session = client.openSession(conn);
				detail.setSqlMapSession(session);
			}
		}
		return session;
	}

	@Override
	protected SqlMapClient createWorkspaceSqlMapClient(final Connection conn) throws Exception {
		SqlMapClient client = null;
		final ConnectionDetail detail = getConnectionDetail(conn);
		if (detail != null) {
			client = detail.getSqlMapClient();
			if (client == null) {
				client = createIBatisSqlMap("org/zendarex/angelus/product/functions/sqlWorkspace/data/ibatis/config/sqlMapConfigPOSTGRES.xml",
						PluginUtils.getPluginVersion("org.zendarex.angelus.product"));
				client.setUserConnection(conn);
				detail.setSqlMapClient(client);
			}
		}
		return client;
	}

	@Override
	protected synchronized SqlMapClient createSqlMapClient(final Connection conn) throws Exception {
		SqlMapClient client = null;
		final ConnectionDetail detail = getConnectionDetail(conn);
		// The connection must belong to a known detail; a null detail throws NullPointerException
		// here.
		if (detail.getSqlMapClient() == null) {
			client = createIBatisSqlMap("/org/zendarex/angelus/product/common/data/ibatis/config/sqlMapConfigPOSTGRES.xml",
					PluginUtils.getPluginVersion("org.zendarex.angelus.product"));
			client.setUserConnection(conn);
			detail.setSqlMapClient(client);
		} else {
			client = detail.getSqlMapClient();
		}
		return client;
	}

	@Override
	public synchronized SqlMapSession createSqlMapSession(final Connection conn) throws Exception {
		SqlMapSession session = null;
		final ConnectionDetail detail = getConnectionDetail(conn);
		if (detail != null) {
			session = detail.getSqlMapSession();
			if (session == null) {
				final SqlMapClient client = createSqlMapClient(conn);
				session = client.openSession(conn);
				detail.setSqlMapSession(session);
			}
		}
		return session;
	}

	@Override
	public synchronized Connection getStmtAuditConnection() throws SQLException {
		Connection conn = null;
		if (this.stmtAuditDetail == null) {
			if (this.connectionFailed) {
				throw this.connectionError;
			}
			try {
				this.stmtAuditDetail = (ConnectionDetailPOSTGRES) createConnection();
			} catch (final SQLException e) {
				if (e.getErrorCode() == 1045) {
					this.connectionFailed = true;
					this.connectionError = e;
				}
				throw e;
			}
			final ProductLicense pdl = WorkbenchManager.getInstance().getInterfaceHandler();

			conn = this.stmtAuditDetail.getConnection();
			// compare the actual date with the fixed date
			if (isDatabaseDateAfter(conn, pdl.getExpireDate())) {
				this.stmtAuditDetail.close();
				throw new SQLException(Messages2.tg);
			}
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

			try {
				getStmtAuditSqlMapClient(conn);
			} catch (final Exception e) {
				e.printStackTrace();
			}

		} else {
			conn = this.stmtAuditDetail.getConnection();
			if ((conn == null) || conn.isClosed()) {
				resetConnection(conn);
				this.stmtAuditDetail = null;
				conn = getStmtAuditConnection();
			}
		}

		return conn;
	}

	/**
	 * Get the SQLMap for STMTSTORAGE/AUDIT
	 *
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	private synchronized SqlMapClient getStmtAuditSqlMapClient(final Connection conn) throws Exception {
		SqlMapClient client = null;
		final ConnectionDetail detail = getConnectionDetail(conn);
		if (detail != null) {
			client = detail.getSqlMapClient();
			if (client == null) {
				client = createIBatisSqlMap("/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigStmtStoragePOSTGRES.xml",
						PluginUtils.getPluginVersion("org.zendarex.angelus.product"));
				client.setUserConnection(conn);
				detail.setSqlMapClient(client);
			}
		}
		return client;
	}

	/**
	 * Get the SQLMap Sesseion for STMTSTORAGE/AUDIT
	 *
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	@Override
	public synchronized SqlMapSession getStmtAuditSqlMapSession(final Connection conn) throws Exception {
		SqlMapSession session = null;
		final ConnectionDetail detail = getConnectionDetail(conn);
		if (detail != null) {
			session = detail.getSqlMapSession();
			if (session == null) {
				final SqlMapClient client = getStmtAuditSqlMapClient(conn);
				session = client.openSession(conn);
				detail.setSqlMapSession(session);
			}
		}
		return session;
	}

	/**
	 *
	 * @param conn
	 * @return List of schema names
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List listDatabaseObjects(final Connection conn) throws SQLException {
		final ArrayList result = new ArrayList();
		Statement stmt = null;
		ResultSet rs = null;
		try {
			checkOut(conn);

			stmt = conn.createStatement();
			rs = stmt.executeQuery("SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA");

			while (rs.next()) {
				// Null and blank schema names are skipped, and the rest are trimmed. On a query
				// error the list collected so far is returned instead of an exception.
				final String catalog = rs.getString(1);
				if (catalog != null) {
					if (catalog.trim().length() > 0) {
						result.add(catalog.trim());
					}
				}
			}
			if (!conn.getAutoCommit()) {
				conn.commit();
			}

		} catch (final SQLException e) {
			e.printStackTrace();
			if (!conn.getAutoCommit()) {
				conn.rollback();
			}
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (final SQLException e) {
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (final SQLException e) {
				}
			}
			checkIn(conn);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List listObjectsInSchema(final Connection conn, final String schemaName) throws SQLException {
		final ArrayList result = new ArrayList();
		try {
			final HashMap params = new HashMap();
			params.put("__SCHEMA__", schemaName);
			withDefaultParameters(params);
			final IBatisSqlAction sqlRunner = new IBatisSqlAction();
			sqlRunner.setConnectionKey(getConnectionKey());
			// The catalog connection and session are used here; the conn argument is not.
			sqlRunner.setSqlMapSession(getCatalogSqlMapSession(getCatalogConnection()));
			sqlRunner.setParameterMap(params);
			sqlRunner.setSqlId("catalog.table.import.postgres.common.getTableList");
			sqlRunner.setTarget(null);

			sqlRunner.run();

			// run if there is any SqlResult instance def
			final SqlResult sqlResult = sqlRunner.getSqlResult();
			if (sqlResult != null) {
				if (sqlResult.getException() == null) {

					final List<List> schemas = (List<List>) sqlResult.getRows();
					for (final List list : schemas) {
						// The first column of each row is expected to be a String. A null there
						// throws, and the catch block returns the names collected so far.
						result.add(((String) list.get(0)).trim());
					}
				} else {
					// This opens a dialog on the active shell, which SWT allows only on the UI
					// thread.
					MessageDialog.openError(Display.getDefault().getActiveShell(), Messages2.fo,
							Messages2.Z, sqlResult.getException());
				}
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the current schema of the connection, the user name if it
	 * can't be read.
	 */
	@Override
	public String getDatabaseVersionString(final Connection conn) throws SQLException {
		// The user name is the fallback when the query returns no row or fails. A null column
		// value returns null.
		String result = getUser();
		Statement stmt = null;
		ResultSet rs = null;
		try {
			checkOut(conn);

			stmt = conn.createStatement();
			rs = stmt.executeQuery("select current_schema()");

			if (rs.next()) {
				result = rs.getString(1);
			}

			if (!conn.getAutoCommit()) {
				conn.commit();
			}

		} catch (final SQLException e) {
			e.printStackTrace();
			if (!conn.getAutoCommit()) {
				conn.rollback();
			}
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (final SQLException e1) {
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (final SQLException e2) {
				}
			}
			checkIn(conn);
		}
		return result == null ? null : result.trim();
	}

	public void setSearchPath(final Connection conn, final String schema) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		// A null or empty schema does nothing and leaves the search path unchanged.
		if ((schema != null) && (schema.length() > 0)) {
			try {
				checkOut(conn);

				stmt = conn.createStatement();
				// quotes are doubled so the schema stays inside the string literal
				final String applySql = "SET SEARCH_PATH TO '$_SCHEMA_$'".replace("$_SCHEMA_$", schema.replace("'", "''"));
				if (applySql != null) {
					// For schema a'b the statement becomes SET SEARCH_PATH TO 'a''b'.
					stmt.execute(applySql);
				}
				if (!conn.getAutoCommit()) {
					conn.commit();
				}
			} catch (final SQLException e) {
				e.printStackTrace();
				if (!conn.getAutoCommit()) {
					conn.rollback();
				}
				// The error is rethrown after the rollback, unlike the read methods, which only
				// print it.
				throw e;
			} finally {
				if (stmt != null) {
					try {
						stmt.close();
					} catch (final SQLException e1) {
					}
				}
				if (rs != null) {
					try {
						rs.close();
					} catch (final SQLException e2) {
					}
				}
				checkIn(conn);
			}
		}
	}

	public String getIsolationLevelName(final Connection conn) throws SQLException {
		String isoName = null;
		try {
			checkOut(conn);
			// The result is null for TRANSACTION_NONE, for any unlisted code, and when reading
			// fails, since errors are only printed.
			switch (conn.getTransactionIsolation()) {
			case Connection.TRANSACTION_NONE:
				break;
			case Connection.TRANSACTION_READ_COMMITTED:
				isoName = "READ COMMITTED";
				break;
			case Connection.TRANSACTION_READ_UNCOMMITTED:
				isoName = "READ UNCOMMITTED";
				break;
			case Connection.TRANSACTION_REPEATABLE_READ:
				isoName = "REPEATABLE READ";
				break;
			case Connection.TRANSACTION_SERIALIZABLE:
				isoName = "SERIALIZABLE";
				break;
			}
		} catch (final SQLException e) {
			e.printStackTrace();
		} finally {
			checkIn(conn);
		}
		return isoName;
	}

	public void setIsolationLevelByName(final Connection conn, final String isolationName) throws SQLException {
		// A null or empty name does nothing.
		if ((isolationName != null) && (isolationName.length() > 0)) {
			try {
				checkOut(conn);
				// Names are matched ignoring case, so "read committed" works. An unrecognised name
				// leaves TRANSACTION_NONE, and that value is passed to the driver.
				int isoLevel = Connection.TRANSACTION_NONE;

				if (isolationName.equalsIgnoreCase("READ COMMITTED")) {
					isoLevel = Connection.TRANSACTION_READ_COMMITTED;
				} else if (isolationName.equalsIgnoreCase("READ UNCOMMITTED")) {
					isoLevel = Connection.TRANSACTION_READ_UNCOMMITTED;
				} else if (isolationName.equalsIgnoreCase("REPEATABLE READ")) {
					isoLevel = Connection.TRANSACTION_REPEATABLE_READ;
				} else if (isolationName.equalsIgnoreCase("SERIALIZABLE")) {
					isoLevel = Connection.TRANSACTION_SERIALIZABLE;
				}
				conn.setTransactionIsolation(isoLevel);
			} catch (final SQLException e) {
				e.printStackTrace();
				throw e;
			} finally {
				checkIn(conn);
			}
		}
	}

	@Override
	public boolean isConnectedToZOS() {
		return false;
	}

	/**
	 * Tells if a failover was requested.
	 */
	public boolean isFailover() {
		return false;
	}

	@Override
	public String getCatalogSchema() {
		return this.connectionHistoryInfo == null ? null : this.connectionHistoryInfo.getCatalogSchema();
	}

	@Override
	public void setCatalogSchema(final String schema) {
		if (this.connectionHistoryInfo != null) {
			this.connectionHistoryInfo.setCatalogSchema(schema);
		}
	}

	/**
	 * Deliveres the current default schema value from the assocated history
	 * tail.
	 *
	 * @return
	 */
	public String getDefaultSchema() {
		return this.connectionHistoryInfo == null ? null : this.connectionHistoryInfo.getDefaultSchema();
	}

	/**
	 * Stores the current default schema value into the assocated history tail.
	 *
	 * @param schema
	 */
	public void setDefaultSchema(final String schema) {
		if (this.connectionHistoryInfo != null) {
			this.connectionHistoryInfo.setDefaultSchema(schema);
		}
	}

	/**
	 * Deliveres the current workspace schema value from the assocated history
	 * tail.
	 *
	 * @return
	 */
	public String getWorkspaceSchema() {
		return this.connectionHistoryInfo == null ? null : this.connectionHistoryInfo.getSQLWorkspaceSchema();
	}

	/**
	 * Stores the current workspace schema value into the assocated history
	 * tail.
	 *
	 * @param schema
	 */
	public void setWorkspaceSchema(final String schema) {
		if (this.connectionHistoryInfo != null) {
			this.connectionHistoryInfo.setSQLWorkspaceSchema(schema);
		}
	}

	/**
	 * Deliveres the current iterator schema value from the assocated history
	 * tail.
	 *
	 * @return
	 */
	public String getIteratorSchema() {
		return this.connectionHistoryInfo == null ? null : this.connectionHistoryInfo.getSQLIteratorSchema();
	}

	/**
	 * Stores the current iterator schema value into the assocated history tail.
	 *
	 * @param schema
	 */
	public void setIteratorSchema(final String schema) {
		if (this.connectionHistoryInfo != null) {
			this.connectionHistoryInfo.setSQLIteratorSchema(schema);
		}
	}

	@Override
	public AbstractAssistInfo getConnectionModel() {
		return getMetadataHelper();
	}

	/**
	 * @return the lazily created assist provider for this connection
	 */
	public MySqlAssistProvider getMetadataHelper() {
		// The provider is created on first use and then reused for this connection key.
		if (this.metadataHelper == null) {
			this.metadataHelper = new MySqlAssistProvider(getConnectionKey());
		}
		return this.metadataHelper;
	}

	/**
	 * @param virtualWorkspace
	 * @param schema
	 * @throws SQLException
	 */
	public void setWorkspaceSchemaFor(String virtualWorkspace, final String schema) throws SQLException {
		if (virtualWorkspace == null) {
			// A null name is looked up under the key "default". The schema is stored
			// only if that workspace is already open, and it is reapplied when the workspace
			// reconnects.
			virtualWorkspace = "default";
		}
		// Store in internal structure
		final ConnectionDetailPOSTGRES detail = this.workspaceDetails.get(virtualWorkspace);
		if (detail != null) {
			detail.setSchema(schema);
		}
	}

	/**
	 * @param virtualWorkspace
	 * @param isolationname
	 * @throws SQLException
	 */
	public void setWorkspaceIsolationFor(String virtualWorkspace, final String isolationname) throws SQLException {
		if (virtualWorkspace == null) {
			// A null name is looked up under the key "default". The isolation name is
			// stored only if that workspace is already open, and it is reapplied when the
			// workspace reconnects.
			virtualWorkspace = "default";
		}
		// Store in internal structure
		final ConnectionDetailPOSTGRES detail = this.workspaceDetails.get(virtualWorkspace);
		if (detail != null) {
			detail.setIsolationLevel(isolationname);
		}
	}
}
