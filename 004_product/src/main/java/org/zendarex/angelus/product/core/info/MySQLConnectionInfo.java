/*
 * Manages one MySQL login as a set of lazily opened JDBC connections: one each for the main view,
 * the catalog, the SQL iterator and statement auditing, plus one per SQL workspace key. Each
 * getter creates its connection on first use through createConnection and sets its schema and
 * isolation level. It attaches an iBatis SqlMapClient and session to the connection's
 * ConnectionDetail. Later calls return the same connection and rebuild it when it is found closed.
 * A 1045 login failure is remembered and rethrown by every later creation attempt, and schema and
 * isolation choices are read from and written back to the MySQL history given to setHistory. Small
 * helpers run single statements between checkOut and checkIn, committing on success and rolling
 * back on failure.
 */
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.ProductLicense;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.connections.models.ConnectionHistory;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoMYSQL;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.info.ConnectionDetail;
import org.zendarex.develop.plugin.info.ConnectionDetailMYSQL;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.utils.PluginUtils;
import org.eclipse.swt.widgets.Display;

public class MySQLConnectionInfo extends CatalogConnectionBase implements IAssistConnectionInfo, ICatalogConnectionInfo, ISQLIteratorConnectionInfo, IStmtAuditConnectionInfo {		

	/**
	 * Set when a connection attempt fails with MySQL error 1045 (access denied). From then on
	 * every connection getter rethrows accessError instead of contacting the server, and nothing
	 * in this class clears either field.
	 */
	protected boolean accessDenied = false;
	protected SQLException accessError = null;
	
	/**
	 * Lazily created connections, one per role. Each is null until its getter first succeeds and
	 * is reset to null when its connection is found closed, so the next call builds a new one.
	 */
	private ConnectionDetailMYSQL defaultDetail = null;
	private ConnectionDetailMYSQL catalogDetail = null;
	/**
	 * Keyed by workspace key. A key is added as soon as its connection is created, even if setup
	 * then fails, and removed when it is closed or found closed.
	 */
	private LinkedHashMap<String, ConnectionDetailMYSQL> workspaceDetails = new LinkedHashMap<String, ConnectionDetailMYSQL>();
	private ConnectionDetailMYSQL sqlIteratorDetail = null;
	private ConnectionDetailMYSQL stmtAuditDetail = null;
	
	private static final String DATE_QUERY = "SELECT DATE_FORMAT(NOW(), '%Y-%m-%d')"; //$NON-NLS-1$
	
	/**
	 * Created on the first call to getMetadata and reused; getConnectionModel returns the same
	 * object.
	 */
	private FunctionAssistProvider metadata = null;
	
	/**
	 * The history cast to its MySQL type by setHistory. Schema and isolation choices for the
	 * iterator and workspace connections are kept here, and the schema accessors return null or do
	 * nothing while it is unset.
	 */
	private ConnectionHistoryInfoMYSQL history3 = null;

	public MySQLConnectionInfo(String id, String name, String dbServer, String dbUser, boolean allowSave) { 
		super(id, name, dbServer, dbUser, allowSave);
		super.setKindOfDB(4);
	}
	
	public MySQLConnectionInfo(String id, String name, String dbServer, String dbUser, String dbPassword, String dbDatabase, Properties properties, boolean allowSave) { 
		super(id, name, dbServer, dbUser, dbPassword, dbDatabase, allowSave);
		super.properties = properties;
		super.setKindOfDB(4);
	}
	
	@Override
	protected void initialize() {
		cache.setSecondaryId(this.getConnectionKey());		
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}

	protected void postCreateConnection(ConnectionDetail connectionDetail) {
		// Nothing to do after a connection was created.
	}

	@Override
	public void setHistory(ConnectionHistory history) {
		super.setHistory(history);
		// The history must be a ConnectionHistoryInfoMYSQL; any other type makes this cast throw
		// ClassCastException after the superclass has already accepted it.
		history3 = (ConnectionHistoryInfoMYSQL)super.history;
	}
	
	
	/**
	 * Checks out a connection and queries the current server date
	 * @param conn Connection to check if it is after the given date
	 * @param dateOfExpire String - Date in format "yyyy-MM-dd"
	 * @return boolean True: Current Date on the server after given Expire Date of Product License
	 * @throws SQLException
	 */
	private boolean isServerDateAfter(Connection conn, String dateOfExpire) throws SQLException {		
		
		boolean toBeReturned = false;
		
		Date yyyyMMdd = null;
		
		Statement stmt = null;
		ResultSet rs = null;
		try {
			
			// The connection is checked out for the query and checked back in by the finally
			// block, whether or not the query succeeds.
			checkOut(conn);
			
			stmt = conn.createStatement();
			rs = stmt.executeQuery("SELECT DATE_FORMAT(NOW(), '%Y-%m-%d')"); //$NON-NLS-1$
						
			// Takes the first non-null date the query returns; the driver converts the DATE_FORMAT
			// text through getDate.
			while (rs.next()) {
				yyyyMMdd = rs.getDate(1);
				if (yyyyMMdd != null) {		
					break;
				}
			}

			conn.commit();
		}
		catch (SQLException sQLException) {					
			// Rolls back the read and rethrows, so the caller's connection setup stops with the
			// original error.
			conn.rollback();
			throw sQLException;
		}
		finally {
			if (rs != null) {
				try { rs.close(); } catch (SQLException noop) { }
			}
			if (stmt != null) {
				try { stmt.close(); } catch (SQLException noop) { }
			}
			checkIn(conn);
		}
	
		// A null server date counts as not expired. The comparison is strict, so a server date
		// equal to the expiry date returns false and only the following day returns true. An
		// expiry string not in yyyy-MM-dd form makes Date.valueOf throw IllegalArgumentException.
		if (yyyyMMdd != null) {
			if (yyyyMMdd.after(Date.valueOf(dateOfExpire))) {
				toBeReturned = true;
			}
		}
		
		return toBeReturned;
	}
	
	@Override
	public HashMap withDefaultParameters(HashMap parameterMap) {
		return super.withDefaultParameters(parameterMap);
	}
	
	/**
	 * Returns the shared main connection, creating it on the first call. On creation, a 1045
	 * failure is remembered and the server date is checked against the licence expiry. The
	 * isolation level is then set to read committed and the object browser SqlMap is attached.
	 * Later calls return the same connection.
	 */
	public synchronized Connection getMainConnection() throws SQLException {
		Connection conn = null;
		if (defaultDetail == null) {
			if (accessDenied) {
				throw accessError;
			}
			try {			
				
				// create the connection here 
				defaultDetail = (ConnectionDetailMYSQL) createConnection();
			}
			catch (SQLException e) {
				// Error 1045 is MySQL's access-denied code; recording it stops later calls from
				// retrying the login with the same credentials.
				if (e.getErrorCode() == 1045) {
					this.accessDenied = true;
					accessError = e;
				}
				throw e;
			}
						
			ProductLicense productModel = WorkbenchManager.getInstance().getInterfaceHandler();
			
			conn = defaultDetail.getConnection();
			
			// CHECK-DATE ISSUE --------------------------------- BEGIN
			boolean isExpired = isServerDateAfter(conn, productModel.getExpireDate());
			if (isExpired) {				
				// Close DB_Connection and create new Exception ...
				defaultDetail.close();
				throw new SQLException(Messages2.productExpired);
			}
			// CHECK-DATE ISSUE --------------------------------- END
			
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			// A failure building the SqlMap is printed and ignored, and the connection is still
			// returned; getCatalogSqlMapSession tries to build the map again when the detail still
			// has no client.
			try {
				// Creates & Activates a SqlMap for the Object Browser functions
				createObjectBrowserSqlMap(conn);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
		else {
			conn = defaultDetail.getConnection();
			// A closed connection is dropped and the replacement is a new main connection.
			// The schema switch to information_schema applies only on this path and only when no
			// database is configured.
			if (conn == null || conn.isClosed()) {
				// clean up
				resetConnection(conn);
				defaultDetail = null;
				// The recursive call re-enters this synchronized method on the same lock and takes
				// the creation branch, so the licence check and setup run again for the
				// replacement.
				conn = getMainConnection();
				
				if (conn != null && !conn.isClosed() && (super.database == null || super.database.trim().length() == 0)) {
					useSchema(conn, "information_schema");
				}
			}
		}
		
		return conn;
	}
	
	/**
	 * Same lifecycle as getMainConnection, but for a separate connection that listObjectsInSchema
	 * uses. It has its own licence check, read-committed isolation and object browser SqlMap. It
	 * switches to information_schema when a closed connection is replaced and no database is
	 * configured.
	 */
	@Override
	public synchronized Connection getCatalogConnection() throws SQLException {
		Connection conn = null;
		if (catalogDetail == null) {
			if (accessDenied) {
				throw accessError;
			}
			try {			
				
				// create the connection here 
				catalogDetail = (ConnectionDetailMYSQL) createConnection();
			}
			catch (SQLException e) {
				if (e.getErrorCode() == 1045) {
					this.accessDenied = true;
					accessError = e;
				}
				throw e;
			}
						
			ProductLicense productModel = WorkbenchManager.getInstance().getInterfaceHandler();
			
			conn = catalogDetail.getConnection();
			
			// CHECK-DATE ISSUE --------------------------------- BEGIN
			boolean isExpired = isServerDateAfter(conn, productModel.getExpireDate());
			if (isExpired) {				
				// Close DB_Connection and create new Exception ...
				catalogDetail.close();
				throw new SQLException(Messages2.productExpired);
			}
			// CHECK-DATE ISSUE --------------------------------- END
			
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			
			try {
				// Creates & Activates a SqlMap for the Object Browser functions
				createObjectBrowserSqlMap(conn);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
		else {
			
			conn = catalogDetail.getConnection();
			if (conn == null || conn.isClosed()) {
				// clean up
				resetConnection(conn);
				catalogDetail = null;
				conn = getCatalogConnection();
				if (conn != null && !conn.isClosed() && (super.database == null || super.database.trim().length() == 0)) {
					useSchema(conn, "information_schema");
				}
			}
		}
		
		return conn;
	}
	
	/**
	 * Attaches the object browser SqlMapClient to the detail that owns conn, building it only when
	 * the detail has none. Each detail holds a single client slot, so a client already stored by
	 * another create method is returned unchanged. Returns null when no detail is found for conn.
	 */
	private synchronized SqlMapClient createObjectBrowserSqlMap(Connection conn) throws Exception {		
		SqlMapClient sqlMapClient = null;
		ConnectionDetail connectionDetail = this.getConnectionDetail(conn);
		if (connectionDetail != null) {
			sqlMapClient = connectionDetail.getSqlMapClient();
			if (sqlMapClient == null) {
				sqlMapClient = createIBatisSqlMap("/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigMYSQL.xml", PluginUtils.getPluginVersion("org.zendarex.angelus.product"));
				sqlMapClient.setUserConnection(conn);
				connectionDetail.setSqlMapClient(sqlMapClient);			
			}
		}
		return sqlMapClient;
	}
	
	@Override
	public synchronized SqlMapSession getCatalogSqlMapSession(Connection conn) throws Exception {		
		SqlMapSession sqlMapSession = null;
		ConnectionDetail connectionDetail = this.getConnectionDetail(conn);
		if (connectionDetail != null) {
			sqlMapSession = connectionDetail.getSqlMapSession();
			if (sqlMapSession == null) {
				sqlMapSession = createObjectBrowserSqlMap(conn).openSession(conn);			
				connectionDetail.setSqlMapSession(sqlMapSession);
			}
		}
		return sqlMapSession;
	}
				
	@Override
	public synchronized Connection getSQLIteratorConnection() throws SQLException {
		Connection conn = null;
		if (sqlIteratorDetail == null) {
			if (accessDenied) {
				throw accessError;
			}
			try {			
				
				// create the connection here 
				sqlIteratorDetail = (ConnectionDetailMYSQL) createConnection();
			}
			catch (SQLException e) {
				if (e.getErrorCode() == 1045) {
					this.accessDenied = true;
					accessError = e;
				}
				throw e;
			}
						
			WorkbenchManager.getInstance();
			
			try {
				conn = sqlIteratorDetail.getConnection();
				
				createSqlIteratorSqlMap(conn);
				
				// When the history holds no iterator schema yet, the upper-cased user name is
				// stored as its value; a schema already recorded is made current.
				if (history != null && (history instanceof ConnectionHistoryInfoMYSQL)) {
					ConnectionHistoryInfoMYSQL history2 = (ConnectionHistoryInfoMYSQL)history;
					String sqlIteratorSchema = history2.getSQLIteratorSchema();
					if (sqlIteratorSchema == null) {
						sqlIteratorSchema = getUser().toUpperCase();
						history2.setSQLIteratorSchema(sqlIteratorSchema);	
					}
					// Only use the schema defined by user...
					else {
						useSchema(conn, sqlIteratorSchema);
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				// Resolves the schema in order: the recorded history value, then the connection's
				// current database from getDatabaseVersionString, then the configured database.
				// The result is stored back in the history and made current with USE. Example:
				// with nothing recorded and no database selected, DATABASE() yields null, so
				// getDatabase() supplies the name and USE runs with it.
				String sqlIteratorSchema = history3.getSQLIteratorSchema();
				if (sqlIteratorSchema == null) {
					sqlIteratorSchema = getDatabaseVersionString(conn);
					if (sqlIteratorSchema == null) {
						sqlIteratorSchema = getDatabase();
						useSchema(conn, sqlIteratorSchema);
					}
					history3.setSQLIteratorSchema(sqlIteratorSchema);
				}
				useSchema(conn, sqlIteratorSchema);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				// A recorded isolation level is reapplied; otherwise the server's current level is
				// read, recorded and applied. Values are MySQL names such as READ-COMMITTED, which
				// applyIsolationLevel maps to JDBC constants.
				String isolationLevel = history3.getSQLIteratorIsolationLevel();
				if (isolationLevel == null) {
					isolationLevel = this.getTransactionIsolation(conn);
					if (isolationLevel == null) {
						isolationLevel = getDatabase();
						applyIsolationLevel(conn, isolationLevel);
					}
					history3.setSQLIteratorIsolationLevel(isolationLevel);	
				}
				applyIsolationLevel(conn, isolationLevel);
			}
			catch (Exception e) {
				e.printStackTrace();
			}			
		}
		else {
			conn = sqlIteratorDetail.getConnection();
			// A closed connection is replaced by nulling the field and recursing; the replacement
			// reruns the full setup, applying the history schema and isolation again.
			if (conn == null || conn.isClosed()) {
				// clean up
				resetConnection(conn);
				sqlIteratorDetail = null;
				conn = getSQLIteratorConnection();
			}
		}
		
		return conn;
	}
	
	/**
	 * Returns the client already on conn's detail, whatever config built it; otherwise builds one
	 * from the SQL iterator config and stores it on the detail.
	 */
	private synchronized SqlMapClient createSqlIteratorSqlMap(Connection conn) throws Exception {
		SqlMapClient sqlMapClient = null;
		ConnectionDetail connectionDetail = this.getConnectionDetail(conn);
		if (connectionDetail.getSqlMapClient() == null) {
			sqlMapClient = createIBatisSqlMap("/org/zendarex/angelus/product/functions/sqlIterator/data/ibatis/config/sqlMapConfigMYSQL.xml", PluginUtils.getPluginVersion("org.zendarex.angelus.product"));
			sqlMapClient.setUserConnection(conn);
			connectionDetail.setSqlMapClient(sqlMapClient);
		}
		else {
			sqlMapClient = connectionDetail.getSqlMapClient();	
		}
		return sqlMapClient;
	}
	
	@Override
	public synchronized SqlMapSession getSQLIteratorMapSession(Connection conn) throws Exception {		
		SqlMapSession sqlMapSession = null;
		ConnectionDetail connectionDetail = this.getConnectionDetail(conn);
		if (connectionDetail != null) {
			sqlMapSession = connectionDetail.getSqlMapSession();
			if (sqlMapSession == null) {
				sqlMapSession = createSqlIteratorSqlMap(conn).openSession(conn);			
				connectionDetail.setSqlMapSession(sqlMapSession);
			}
		}
		return sqlMapSession;
	}	
	
	@Override
	public synchronized Connection getSQLWorkspaceConnection(String workspaceKey) throws SQLException {
		Connection conn = null;
		
		if (workspaceKey == null) {
			workspaceKey = "default";
		}
		ConnectionDetailMYSQL detail = workspaceDetails.get(workspaceKey);
		
		if (detail == null) {
			if (accessDenied) {
				throw accessError;
			}
			ConnectionDetailMYSQL connection = null;
			
			try {			
				
				// create the connection here 
				connection = (ConnectionDetailMYSQL) createConnection();
			}
			catch (SQLException e) {
				if (e.getErrorCode() == 1045) {
					this.accessDenied = true;
					this.accessError = e;
				}
				throw e;
			}
			
			// The entry is stored before setup, so a setup failure, which is only printed, still
			// leaves the created connection registered under the key.
			workspaceDetails.put(workspaceKey, connection);
			try {
				conn = connection.getConnection();
				
				createWorkspaceSqlMapClient(conn);
				
				// Schema order: the recorded workspace schema, then the current database reported
				// by the server, then the configured database. The workspace schema is one history
				// value, so every later new workspace connection starts in whatever schema is
				// chosen here.
				String schema = history3.getSQLWorkspaceSchema();
				if (schema == null) {
					schema = getDatabaseVersionString(conn);
					if (schema == null) {
						schema = this.getDatabase();	
						useSchema(conn, schema);
					}
					history3.setSQLWorkspaceSchema(schema);
				}
				useSchema(conn, schema);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				// The level is recorded only when the history has none and the server reports one;
				// nothing is applied to the connection at this point.
				String isolationLevel = history3.getSQLWorkspaceIsolationLevel();
				if (isolationLevel == null) {
					isolationLevel = this.getTransactionIsolation(conn);
					if (isolationLevel != null) {
						history3.setSQLWorkspaceIsolationLevel(isolationLevel);
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			conn = detail.getConnection();
			if (conn == null || conn.isClosed()) {
				// clean up
				resetConnection(conn);
				workspaceDetails.remove(workspaceKey);
				// The recursive call creates a new entry for the key. The old detail, still held
				// in the local variable, supplies the schema and isolation set through
				// setWorkspaceSchemaFor and setWorkspaceIsolationFor. These override whatever
				// creation chose.
				conn = getSQLWorkspaceConnection(workspaceKey);
				// Restore the schema and isolation level of the replaced connection
				if (detail != null) {
					if (detail.getSchema() != null) {
						useSchema(conn, detail.getSchema());
					}
					if (detail.getIsolationLevel() != null) {
						applyIsolationLevel(conn, detail.getIsolationLevel());
					}					
				}
			}
		}
		
		return conn;
	}
	
	@Override
	public synchronized void closeSqlWorkspaceConnection(String workspaceKey) {
		
		if (workspaceDetails != null) {
			
			ConnectionDetailMYSQL detail = workspaceDetails.get(workspaceKey);
			if (detail != null) {
				
				Connection conn = detail.getConnection();
				
				try {
					if (conn != null && !conn.isClosed()) {
						resetConnection(conn);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			workspaceDetails.remove(workspaceKey);
		}
	}
	
	@Override
	public boolean hasSqlWorkspace(String workspaceKey) {
		if (workspaceDetails != null) {
			ConnectionDetailMYSQL detail = workspaceDetails.get(workspaceKey);
			if (detail != null) {
				return detail.isUsable();
			}
		}
		return false;
	}
	
	@Override
	public int getServerVersionCode() {
		if (workspaceDetails != null) {
			return workspaceDetails.size();
		}
		return 0;
	}

	@Override
	public void setCurrentSchema(Connection connection, String schema) throws SQLException {
		
		PreparedStatement stmt = null;
		
		try {
			stmt = connection.prepareStatement("SAVEPOINT " + schema);
			stmt.execute();
			System.out.println("Set SAVEPOINT");
		}		
		finally {
			if (stmt != null) stmt.close();
		}
	}
		
	@Override
	public void setSessionProperty(Connection connection, String isolationLevel) throws SQLException {
		
		PreparedStatement stmt = null;
		
		try { 
			stmt = connection.prepareStatement("ROLLBACK TO " + isolationLevel);
			stmt.execute();
			System.out.println("Rollback to SAVEPOINT");
		}
		finally {
			if (stmt != null) stmt.close();
		}
	}

	@Override
	public void applySessionParameters(Connection conn, HashMap<String, Object> parameters) throws SQLException {
		// No session parameters are applied for MySQL.
	}

	@Override
	public SqlMapSession getSQLWorkspaceSqlMapSession(Connection conn) throws Exception {		
		SqlMapSession sqlMapSession = null;
		ConnectionDetail connectionDetail = this.getConnectionDetail(conn);
		if (connectionDetail != null) {
			sqlMapSession = connectionDetail.getSqlMapSession();
			if (sqlMapSession == null) {
				sqlMapSession = createWorkspaceSqlMapClient(conn).openSession(conn);			
				connectionDetail.setSqlMapSession(sqlMapSession);
			}
		}
		return sqlMapSession;
	}
	
	@Override
	protected SqlMapClient createWorkspaceSqlMapClient(Connection conn) throws Exception {
		SqlMapClient sqlMapClient = null;
		ConnectionDetail connectionDetail = this.getConnectionDetail(conn);
		if (connectionDetail != null) {
			sqlMapClient = connectionDetail.getSqlMapClient();
			if (sqlMapClient == null) {
				sqlMapClient = createIBatisSqlMap("org/zendarex/angelus/product/functions/sqlWorkspace/data/ibatis/config/sqlMapConfigMYSQL.xml", PluginUtils.getPluginVersion("org.zendarex.angelus.product"));
				sqlMapClient.setUserConnection(conn);
				connectionDetail.setSqlMapClient(sqlMapClient);
			}
		}
		return sqlMapClient;
	}
	
	@Override
	protected synchronized SqlMapClient createSqlMapClient(Connection conn) throws Exception {
		SqlMapClient sqlMapClient = null;
		ConnectionDetail connectionDetail = this.getConnectionDetail(conn);
		if (connectionDetail.getSqlMapClient() == null) {
			sqlMapClient = createIBatisSqlMap("/org/zendarex/angelus/product/common/data/ibatis/config/sqlMapConfigMYSQL.xml", PluginUtils.getPluginVersion("org.zendarex.angelus.product"));
			sqlMapClient.setUserConnection(conn);
			connectionDetail.setSqlMapClient(sqlMapClient);
		}
		else {
			sqlMapClient = connectionDetail.getSqlMapClient();	
		}
		return sqlMapClient;
	}
	
	@Override
	public synchronized SqlMapSession createSqlMapSession(Connection conn) throws Exception {		
		SqlMapSession sqlMapSession = null;
		ConnectionDetail connectionDetail = this.getConnectionDetail(conn);
		if (connectionDetail != null) {
			sqlMapSession = connectionDetail.getSqlMapSession();
			if (sqlMapSession == null) {
				sqlMapSession = createSqlMapClient(conn).openSession(conn);			
				connectionDetail.setSqlMapSession(sqlMapSession);
			}
		}
		return sqlMapSession;
	}
	
	@Override
	public synchronized Connection getStmtAuditConnection() throws SQLException {
		Connection conn = null;
		if (stmtAuditDetail == null) {
			if (accessDenied) {
				throw accessError;
			}
			try {			
				
				// create the connection here 
				stmtAuditDetail = (ConnectionDetailMYSQL) createConnection();
			}
			catch (SQLException e) {
				if (e.getErrorCode() == 1045) {
					this.accessDenied = true;
					accessError = e;
				}
				throw e;
			}
						
			ProductLicense productModel = WorkbenchManager.getInstance().getInterfaceHandler();
			
			conn = stmtAuditDetail.getConnection();
			
			// CHECK-DATE ISSUE --------------------------------- BEGIN
			boolean isExpired = isServerDateAfter(conn, productModel.getExpireDate());
			if (isExpired) {				
				// Close DB_Connection and create new Exception ...
				stmtAuditDetail.close();
				throw new SQLException(Messages2.productExpired);
			}
			// CHECK-DATE ISSUE --------------------------------- END
			
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			try {
				// Creates & Activates a SqlMap for the statement audit functions
				createStmtAuditSqlMap(conn);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			conn = stmtAuditDetail.getConnection();
			if (conn == null || conn.isClosed()) {
				// clean up
				resetConnection(conn);
				stmtAuditDetail = null;
				conn = getStmtAuditConnection();
			}
		}
		
		return conn;
	}	
	
	/**
	 * Builds the statement storage client, whose config sits in the object browser config
	 * directory, only when conn's detail has no client.
	 */
	private synchronized SqlMapClient createStmtAuditSqlMap(Connection conn) throws Exception {		
		SqlMapClient sqlMapClient = null;
		ConnectionDetail connectionDetail = this.getConnectionDetail(conn);
		if (connectionDetail != null) {
			sqlMapClient = connectionDetail.getSqlMapClient();
			if (sqlMapClient == null) {
				sqlMapClient = createIBatisSqlMap("/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigStmtStorageMYSQL.xml", PluginUtils.getPluginVersion("org.zendarex.angelus.product"));
				sqlMapClient.setUserConnection(conn);
				connectionDetail.setSqlMapClient(sqlMapClient);			
			}
		}
		return sqlMapClient;
	}
	
	@Override
	public synchronized SqlMapSession getStmtAuditSqlMapSession(Connection conn) throws Exception {		
		SqlMapSession sqlMapSession = null;
		ConnectionDetail connectionDetail = this.getConnectionDetail(conn);
		if (connectionDetail != null) {
			sqlMapSession = connectionDetail.getSqlMapSession();
			if (sqlMapSession == null) {
				sqlMapSession = createStmtAuditSqlMap(conn).openSession(conn);			
				connectionDetail.setSqlMapSession(sqlMapSession);
			}
		}
		return sqlMapSession;
	}

	@Override
	public List listDatabaseObjects(Connection conn) throws SQLException {

		ArrayList list = new ArrayList();

		Statement stmt = null;
		ResultSet rs = null;
		try {

			checkOut(conn);

			stmt = conn.createStatement();
			rs = stmt.executeQuery("SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA"); //$NON-NLS-1$
			while (rs.next()) {
				String name = rs.getString(1);	
				if (name != null && name.trim().length() > 0) {
					name = name.trim();
					list.add(name);
				}
			}
			
			conn.commit();
		}
		catch (SQLException sQLException) {
			sQLException.printStackTrace();
			conn.rollback();
		}
		finally {
			if (stmt != null) {
				try { stmt.close(); } catch (SQLException noop) { }
			}
			if (rs != null) {
				try { rs.close(); } catch (SQLException noop) { }
			}
			checkIn(conn);
		}
		
		return list;
	}
	
	@Override
	public List listObjectsInSchema(Connection conn, String schema) throws SQLException {
		
		ArrayList result = new ArrayList();
		
		try {
			HashMap parameters = new HashMap();
			// The schema is passed under the key __SCHEMA__, and the same map then goes through
			// withDefaultParameters before the action runs.
			parameters.put("__SCHEMA__", schema);
			withDefaultParameters(parameters);
			
			IBatisSqlAction sqlAction = new IBatisSqlAction();
			sqlAction.setConnectionKey(getConnectionKey());
			sqlAction.setSqlMapSession(getCatalogSqlMapSession(getCatalogConnection())); 
			sqlAction.setParameterMap(parameters);
			
			sqlAction.setSqlId("catalog.table.import.mysql.common.getTableList");
			sqlAction.setTarget(null);
			sqlAction.run();
						
			SqlResult sqlResult = sqlAction.getSqlResult();
			
			if (sqlResult != null) {
				
				if (sqlResult.getException() == null) {
					List objectRows = sqlResult.getRows();
					for (Iterator iter = objectRows.iterator(); iter.hasNext();) {
						List objectRow = (List)iter.next();
						result.add(((String)objectRow.get(0)).trim());
					}				
				}
				else {	// No query was executed (rows = null, columns = null and exception is set)
					// The SqlResult carries the failure, so it is shown in an error dialog on the
					// active shell instead of being thrown.
					MessageDialog.openError(Display.getDefault().getActiveShell(), 
							Messages2.errorDialogTitle, 
							Messages2.tableListLoadFailed, 
							sqlResult.getException());
				}				
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
				
		return result;
	}

	@Override
	public String getDatabaseVersionString(Connection conn) throws SQLException {
				
		String version = getUser();
		
		Statement stmt = null;
		ResultSet rs = null;
		try {
			checkOut(conn);
			
			stmt = conn.createStatement();
			rs = stmt.executeQuery("SELECT DATABASE()"); //$NON-NLS-1$
			if (rs.next()) {
				version = rs.getString(1);
			}
			
			conn.commit();
		}
		catch (SQLException sQLException) {
			sQLException.printStackTrace();
			conn.rollback();
		}
		finally {
			if (stmt != null) {
				try { stmt.close(); } catch (SQLException noop) { }
			}
			if (rs != null) {
				try { rs.close(); } catch (SQLException noop) { }
			}
			checkIn(conn);
		}
		
		return version != null ? version.trim() : null;
		
	}
	
	/**
	 * Makes schema the connection's default database with USE and does nothing for a null or empty
	 * name. The name replaces the placeholder as written, and a failure is printed, rolled back
	 * and rethrown.
	 */
	public void useSchema(Connection conn, String schema) throws SQLException {

		Statement stmt = null;
		ResultSet rs = null;
		
		if (schema != null && schema.length() > 0) {
			try {
				checkOut(conn);
				
				stmt = conn.createStatement();
				rs = null;
				
				String sql = "USE $_SCHEMA_$";
				sql = sql.replace("$_SCHEMA_$", schema);
				if (sql != null) {
					stmt.execute(sql);
				}
								
				conn.commit();
			}
			catch (SQLException sQLException) {
				sQLException.printStackTrace();
				conn.rollback();
				throw sQLException;
			}
			finally {
				if (stmt != null) {
					try { stmt.close(); } catch (SQLException noop) { }
				}
				if (rs != null) {
					try { rs.close(); } catch (SQLException noop) { }
				}
				checkIn(conn);
			}
		}
	}	
	
	/**
	 * Reads the session isolation level as MySQL text such as REPEATABLE-READ. Any failure while
	 * querying is printed and yields null; exceptions from checkOut or checkIn are not caught
	 * here.
	 */
	public String getTransactionIsolation(Connection connection) throws SQLException {
		String isolationLevel  = null;
		
		try {
			checkOut(connection);
			
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				// MySQL 8 renamed the isolation level variable
				if (connection.getMetaData().getDatabaseMajorVersion() < 8) {
					stmt = connection.prepareStatement("SELECT @@TX_ISOLATION");
				}
				else {
					stmt = connection.prepareStatement("SELECT @@TRANSACTION_ISOLATION");
				}
				rs = stmt.executeQuery();
				if (rs != null && rs.next()) {
					isolationLevel = rs.getString(1);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if (rs != null) { try { rs.close(); } catch (Exception noop) { } }
				if (stmt != null) { try { stmt.close(); } catch (Exception noop) { } }
			}
		}
		finally {	
			checkIn(connection);
		}
		
		return isolationLevel;
	}
	
	/**
	 * Maps hyphenated MySQL isolation names to JDBC constants, ignoring case; for example
	 * read-committed becomes Connection.TRANSACTION_READ_COMMITTED. A null or empty name does
	 * nothing. Any other name leaves level at 0, the value of Connection.TRANSACTION_NONE, which
	 * is passed to the driver as is. Failures are printed and rethrown.
	 */
	public void applyIsolationLevel(Connection connection, String isolationLevel) throws SQLException {
		if (isolationLevel != null && isolationLevel.length() > 0) {
			try {
			
				checkOut(connection);
				
				int level = 0;
				if (isolationLevel.equalsIgnoreCase("READ-COMMITTED")) {
					level = Connection.TRANSACTION_READ_COMMITTED;
				}
				else if (isolationLevel.equalsIgnoreCase("READ-UNCOMMITTED")) {
					level = Connection.TRANSACTION_READ_UNCOMMITTED;
				}
				else if (isolationLevel.equalsIgnoreCase("REPEATABLE-READ")) {
					level = Connection.TRANSACTION_REPEATABLE_READ;
				}
				else if (isolationLevel.equalsIgnoreCase("SERIALIZABLE")) {
					level = Connection.TRANSACTION_SERIALIZABLE;
				}
				connection.setTransactionIsolation(level);
			}
			catch (SQLException e){
				e.printStackTrace();
				throw e;
			}
			finally{
	    		checkIn(connection);
			}
		}
	}
	
	@Override
	public boolean isConnectedToZOS() {
		return false;
	}
	
	public boolean isFailover() {
		return false;
	}
	
	/**
	 * These schema accessors read and write the MySQL history; while no history is set, getters
	 * return null and setters do nothing.
	 */
	@Override
	public String getCatalogSchema() {	
		return history3 != null ? history3.getCatalogSchema() : null;
	}

	@Override
	public void setCatalogSchema(String schema) {
		if (history3 != null) history3.setCatalogSchema(schema);
	}

	public String getDefaultSchema() {
		return history3 != null ? history3.getDefaultSchema() : null;
	}
	
	public void setDefaultSchema(String schema) {
		if (history3 != null) history3.setDefaultSchema(schema);
	}

	public String getWorkspaceSchema() {
		return history3 != null ? history3.getSQLWorkspaceSchema() : null;
	}
	public void setWorkspaceSchema(String schema) {
		if (history3 != null) history3.setSQLWorkspaceSchema(schema);
	}
	
	public String getSqlIteratorSchema() {
		return history3 != null ? history3.getSQLIteratorSchema() : null;
	}
	public void setSqlIteratorSchema(String schema) {
		if (history3 != null) history3.setSQLIteratorSchema(schema);
	}
	
	/**
	 * Created lazily on the first call, keyed by the connection key, and reused afterwards.
	 */
	public FunctionAssistProvider getMetadata() {
		if (metadata == null) {
			metadata = new FunctionAssistProvider(getConnectionKey());
		}
		return metadata;
	}	
	
	/**
	 * Records the schema on the workspace entry only and leaves the live connection unchanged; a
	 * null key is treated as "default". The value is applied with USE when
	 * getSQLWorkspaceConnection replaces a closed connection for this key. An unknown key is
	 * ignored.
	 */
	public void setWorkspaceSchemaFor(String workspaceKey, String schema) throws SQLException {
		
		if (workspaceKey == null) {
			workspaceKey = "default";
		}
		ConnectionDetailMYSQL detail = workspaceDetails.get(workspaceKey);
		
		if (detail != null) {
			detail.setSchema(schema);
		}
	}
	
	/**
	 * Same as setWorkspaceSchemaFor for the isolation level, which applyIsolationLevel sets only
	 * when the connection for the key is replaced.
	 */
	public void setWorkspaceIsolationFor(String workspaceKey, String isolationLevel) throws SQLException {
		
		if (workspaceKey == null) {
			workspaceKey = "default";
		}
		ConnectionDetailMYSQL detail = workspaceDetails.get(workspaceKey);
		
		if (detail != null) {
			detail.setIsolationLevel(isolationLevel);
		}
	}

	@Override
	public AbstractAssistInfo getConnectionModel() {
		return getMetadata();
	}		

}
