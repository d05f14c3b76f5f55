/*
 * Opens, caches and hands out separate SQL Server JDBC connections for several roles: default,
 * catalog, SQL iterator, statement audit, and one per workspace key. Each getter opens its
 * connection through the base class's createConnection on first call and reopens it when the
 * cached one is closed. A login failure is remembered, so later getters rethrow it without
 * contacting the server. The default, catalog and statement-audit connections also check the
 * server date against the license expiry. Each connection detail holds one iBatis SqlMapClient and
 * one session, built from a role-specific config and reused afterwards. Schema and isolation
 * choices are read from and written back to the MSSQL connection history that setHistory installs.
 */
package org.zendarex.angelus.product.core.info;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapSession;
import com.microsoft.sqlserver.jdbc.SQLServerConnection;

import java.sql.Connection;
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
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoMSSQL;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.info.ConnectionDetail;
import org.zendarex.develop.plugin.info.ConnectionDetailMSSQL;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.utils.PluginUtils;
import org.eclipse.swt.widgets.Display;

public class MSSQLConnectionInfo 
			extends CatalogConnectionBase 
			implements IAssistConnectionInfo, ICatalogConnectionInfo, ISQLIteratorConnectionInfo, IStmtAuditConnectionInfo {	
	
	/**
	 * Set only when createConnection fails with error code 18456. While true, every lazy
	 * connection getter rethrows loginException instead of trying again. No shown code resets it.
	 */
	protected boolean loginFailed = false;
	protected SQLException loginException = null;
	private ConnectionDetailMSSQL defaultConnectionDetail = null;
	private ConnectionDetailMSSQL catalogConnectionDetail = null;
	/**
	 * Workspace connection details keyed by the schema argument, with "default" used for a null
	 * key. The LinkedHashMap keeps them in insertion order, and getServerVersionCode reports their
	 * count.
	 */
	private LinkedHashMap<String,ConnectionDetailMSSQL> workspaceConnectionDetails = new LinkedHashMap<>();
	private ConnectionDetailMSSQL sqlIteratorConnectionDetail = null;
	private ConnectionDetailMSSQL statementAuditConnectionDetail = null;
	private SecondaryAssistInfo schemaBrowser = null;
	/**
	 * Typed view of super.history, refreshed by setHistory. The iterator and workspace getters
	 * dereference it without a null check, so setHistory must run before they open a connection.
	 */
	private ConnectionHistoryInfoMSSQL connectionHistoryInfo = null;
	/**
	 * Style 111 yields a slash-separated year/month/day string. REPLACE turns the slashes into
	 * dashes, giving the yyyy-mm-dd shape that ResultSet.getDate and java.sql.Date.valueOf read.
	 */
	private static final String CURRENT_DATE_QUERY = "SELECT REPLACE(CONVERT(VARCHAR,GETDATE(),111),'/','-')";
	
	public MSSQLConnectionInfo(String connectionName, String hostname, String portNumber, String currentSchema, boolean savePassword ) {
		super(connectionName, hostname, portNumber, currentSchema ,savePassword);
		setKindOfDB(7);
	}

	public MSSQLConnectionInfo(String connectionName, String hostname, String portNumber, String userId, String password,String currentSchema , Properties props, boolean save ) {
		super(connectionName, hostname, portNumber, userId, password,currentSchema, save);
		this.properties = props;
		setKindOfDB(7);
	}
	
	@Override
	protected void initialize() {
    	// Ties the cache's secondary id to this connection's key, so cached entries are kept apart
    	// per connection.
    	cache.setSecondaryId(getConnectionKey());		
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}

	protected void postCreateConnection(ConnectionDetail connDetail) {
	}
	
	@Override
	public void setHistory(ConnectionHistory historyInfo) {
		super.setHistory(historyInfo);
		// The cast throws ClassCastException if the installed history is not the MSSQL type.
		connectionHistoryInfo = (ConnectionHistoryInfoMSSQL)super.history;
	}
	
	/**
	 * Returns true only when the server's current date is strictly later than dateString. If both
	 * fall on the same day, or no date row comes back, the result is false.
	 */
	private boolean isServerDateAfter(java.sql.Connection conn, String dateString) throws SQLException {
		boolean rc = false;
		java.sql.Date serverDate = null;
		
		java.sql.Statement stmt = null;
		java.sql.ResultSet rs = null;
		try {		
			// checkOut and checkIn bracket the query, and the finally block always checks the
			// connection back in, even after a failure.
			checkOut(conn);
			
			stmt = conn.createStatement();
			rs = stmt.executeQuery(CURRENT_DATE_QUERY);
			while(rs.next()) {			
				serverDate = rs.getDate(1);
				if(serverDate!=null) break;
			}
			// Committing after the read, and rolling back before rethrowing on failure, means the
			// date query leaves no transaction open on the connection.
			conn.commit();
		} catch(SQLException sqle) {		
			conn.rollback();
			throw sqle;
		} finally {
				if(rs!= null) 
					try{rs.close();}catch(SQLException ex) {}
				if(stmt!= null) 
					try{stmt.close();}catch(SQLException ex) {}
					
				checkIn(conn);					
		}
		
		// java.sql.Date.valueOf throws IllegalArgumentException if dateString is not
		// yyyy-[m]m-[d]d. That exception escapes the method unchanged.
		if(serverDate!=null && serverDate.after(java.sql.Date.valueOf(dateString))) {				
			rc = true;
		}		
		return rc;
	}
	
	@Override
	public HashMap withDefaultParameters(HashMap parameterMap){
		return super.withDefaultParameters(parameterMap);
	}
	
	/**
	 * Synchronized lazy getter. On first call it opens a connection and runs the license date
	 * check, then sets READ COMMITTED and builds the object-browser map client. Later calls return
	 * the cached connection and rebuild it only when it is null or closed.
	 */
	public synchronized Connection getDefaultConnection() throws SQLException {
		Connection conn = null;
		if (defaultConnectionDetail == null) {
			// After a remembered login failure, the same exception is rethrown without opening
			// another connection.
			if (loginFailed) throw loginException;
			try {
				defaultConnectionDetail =  (ConnectionDetailMSSQL) createConnection();
			} catch (SQLException sqle) {
				// Only this error code marks the login as failed. Any other SQLException
				// propagates and allows a retry on the next call.
				if(sqle.getErrorCode()==18456) {
					loginFailed = true;
					loginException = sqle;
				}
				throw sqle;
				}
				
				ProductLicense license = WorkbenchManager.getInstance().getInterfaceHandler();
	            conn = defaultConnectionDetail.getConnection();
				// When the server date is past the license expiry, the new connection is closed
				// and an SQLException carrying the expiry message is thrown to the caller.
				if(isServerDateAfter(conn, license.getExpireDate())) {
					defaultConnectionDetail.close();
					Object dummy = null;
					throw new SQLException(Messages2.licenseExpired);
				}
				conn.setTransactionIsolation(java.sql.Connection.TRANSACTION_READ_COMMITTED);
	
				try {
					// Building the map client up front attaches it to this connection's detail. A
					// failure here is only printed, so the connection is still returned.
					getObjectBrowserSqlMapClient(conn);
				} catch (Exception e) {
					e.printStackTrace();
				}
	
		} else {
			conn = defaultConnectionDetail.getConnection();
			// A dead connection is reset and dropped, and a new default connection replaces it.
			if (conn == null || conn.isClosed()) {
				resetConnection(conn);
				defaultConnectionDetail = null;
				conn = getDefaultConnection();
				// After the recursive reopen, setCurrentSchema2 is applied with
				// information_schema, but only when the inherited database name is null or blank.
				if(conn!=null && !conn.isClosed() && ((super.database==null)||(super.database.trim().length()==0))) {
					setCurrentSchema2(conn,"information_schema");
				}
			}
		}
		return conn;
	}
	
	@Override
	public synchronized Connection getCatalogConnection() throws SQLException {
		Connection conn = null;
		if (catalogConnectionDetail == null) {
			if (loginFailed) throw loginException;
			try {
				catalogConnectionDetail =  (ConnectionDetailMSSQL) createConnection();
			} catch (SQLException sqle) {
				if(sqle.getErrorCode()==18456) {
					loginFailed = true;
					loginException = sqle;
				}
				throw sqle;
				}
				ProductLicense license = WorkbenchManager.getInstance().getInterfaceHandler();
	            conn = catalogConnectionDetail.getConnection();
				if(isServerDateAfter(conn, license.getExpireDate())) {
					catalogConnectionDetail.close();
					Object dummy = null;
					throw new SQLException(Messages2.licenseExpired);
				}		
				conn.setTransactionIsolation(java.sql.Connection.TRANSACTION_READ_COMMITTED);
	
				try {
					getObjectBrowserSqlMapClient(conn);
				} catch (Exception e) {
					e.printStackTrace();
				}
	
		} else {
			conn = catalogConnectionDetail.getConnection();
			if (conn == null || conn.isClosed()) {
				resetConnection(conn);
				catalogConnectionDetail = null;
				conn = getCatalogConnection();
				if(conn!=null && !conn.isClosed() && ((super.database==null)||(super.database.trim().length()==0))) {
					setCurrentSchema2(conn,"information_schema");
				}
			}
		}
		return conn;
	}		
	
	/**
	 * Returns the detail's existing SqlMapClient, or builds one from the object-browser config and
	 * stores it on the detail. A detail holds one client, so whichever config is created first for
	 * a connection is the one reused. Returns null when conn has no detail.
	 */
	private synchronized SqlMapClient getObjectBrowserSqlMapClient(Connection conn) throws Exception{
		SqlMapClient sqlMap = null;
		ConnectionDetail connDetail = getConnectionDetail(conn);
		if (connDetail != null) {
			sqlMap = connDetail.getSqlMapClient();
			if (sqlMap == null) {
				sqlMap = createIBatisSqlMap(
						"/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigMSSQL.xml",PluginUtils.getPluginVersion("org.zendarex.angelus.product"));
				sqlMap.setUserConnection(conn);
				connDetail.setSqlMapClient(sqlMap);	
			} 
		}
		return sqlMap;
	}
	
	@Override
	public synchronized SqlMapSession getCatalogSqlMapSession(Connection conn) throws Exception{
		SqlMapSession session = null;
		ConnectionDetail connDetail = getConnectionDetail(conn);
		if (connDetail != null) {
			session = connDetail.getSqlMapSession();
			if (session == null) {
				SqlMapClient sqlMap = getObjectBrowserSqlMapClient(conn);
				session = sqlMap.openSession(conn);
				connDetail.setSqlMapSession(session);
			}
		}
		return session;
	}
	
	/* (non-Javadoc)
	 * @see org.zendarex.angelus.product.core.info.ISQLIteratorConnectionInfo#getSQLIteratorConnection()
	 */
	@Override
	public synchronized Connection getSQLIteratorConnection() throws SQLException {
		// Opens the iterator connection without a license check, then applies the schema and
		// isolation level kept in the history. Each setup step catches and prints its own
		// exceptions, so a partly configured connection may still be returned.
		Connection conn = null;
		
		if (sqlIteratorConnectionDetail == null) {
			if (loginFailed) throw loginException;
			try{
				sqlIteratorConnectionDetail = (ConnectionDetailMSSQL) createConnection();
			} catch (SQLException sqle) {
				if(sqle.getErrorCode()==18456) {
					loginFailed = true;
					loginException = sqle;
				}
				throw sqle;
			}
				
			WorkbenchManager workMgr = WorkbenchManager.getInstance();
			try{
				conn = sqlIteratorConnectionDetail.getConnection();
				SqlMapClient sqlMap = getSqlIteratorSqlMapClient(conn);
					if(history!=null && history instanceof ConnectionHistoryInfoMSSQL) {
						ConnectionHistoryInfoMSSQL iteratorHistory = (ConnectionHistoryInfoMSSQL)history;
						// On first use the user name is stored as the iterator schema. Otherwise
						// the stored schema is applied.
						if(iteratorHistory.getSQLIteratorSchema()==null) {
							iteratorHistory.setSQLIteratorSchema(getUser());
						} else {
								setCurrentSchema2(conn,iteratorHistory.getSQLIteratorSchema());
						}																					
					}
					
			} catch(Exception ex) {
					ex.printStackTrace();
			}
			
			try{
						// The stored schema is non-null here if the block above filled it.
						// Otherwise it falls back to SCHEMA_NAME(), then to the database name. The
						// result is saved to the history and applied.
						String currSchema = connectionHistoryInfo.getSQLIteratorSchema();
						if(currSchema==null) {
							currSchema = getDatabaseVersionString(conn);
							if(currSchema==null) {
								currSchema = getDatabase();
							    setCurrentSchema2(conn,currSchema);
							}
							connectionHistoryInfo.setSQLIteratorSchema(currSchema);
						}
						setCurrentSchema2(conn,currSchema);
			}catch(Exception ex) {
					ex.printStackTrace();
			}
			try{
				 	// Uses the level saved in the history. If none is saved, it reads the
				 	// connection's current level name and records it, so later reopens apply the
				 	// same level.
				 	String isolationName = connectionHistoryInfo.getSQLIteratorIsolationLevel();
				 	if(isolationName==null) {
				 		isolationName = getIsolationLevelName(conn);
				 		if(isolationName == null) {
				 			isolationName = getDatabase();
				 			setIsolationLevelByName(conn,isolationName);	
				 		}	
						connectionHistoryInfo.setSQLIteratorIsolationLevel(isolationName);			 		
				 	}
					setIsolationLevelByName(conn,isolationName);	
					
			}catch(Exception ex) {
					ex.printStackTrace();
			}
		} else {
			conn = sqlIteratorConnectionDetail.getConnection();
			if (conn == null || conn.isClosed()) {
				resetConnection(conn);
				sqlIteratorConnectionDetail = null;
				// A dead connection is dropped and the getter recurses, which runs the full
				// first-use setup again.
				conn = getSQLIteratorConnection();
			}
		}
		return conn;
	}

    /**
     * Same caching as the object-browser client, but built from the SQL-iterator config. It
     * assumes conn has a detail: a missing one raises NullPointerException, which
     * getSQLIteratorConnection catches and prints.
     */
    private synchronized SqlMapClient getSqlIteratorSqlMapClient(Connection conn) throws Exception {
    	SqlMapClient sqlMap = null;

        ConnectionDetail  connDetail = getConnectionDetail(conn);
	 	if(connDetail.getSqlMapClient()== null) {
			sqlMap = createIBatisSqlMap(
					"/org/zendarex/angelus/product/functions/sqlIterator/data/ibatis/config/sqlMapConfigMSSQL.xml",PluginUtils.getPluginVersion("org.zendarex.angelus.product"));
			sqlMap.setUserConnection(conn);				
			connDetail.setSqlMapClient(sqlMap);
	 	} else {
	 		sqlMap  = connDetail.getSqlMapClient();		 		
	 	}
 		return sqlMap;
    }
    
	@Override
	public synchronized SqlMapSession getSQLIteratorMapSession(Connection conn) throws Exception{
		SqlMapSession session = null;
		ConnectionDetail connDetail = getConnectionDetail(conn);
		if (connDetail != null) {
			session = connDetail.getSqlMapSession();
			if (session == null) {
				SqlMapClient sqlMap = getSqlIteratorSqlMapClient(conn);				
				session = sqlMap.openSession(conn);
				connDetail.setSqlMapSession(session);
			}
		}
		return session;
	}    
	
	@Override
	public synchronized Connection getSQLWorkspaceConnection(String schema)
			throws SQLException {
		Connection conn = null;
		// Callers passing null share the entry stored under "default".
		if(schema == null) schema = "default";
		ConnectionDetailMSSQL connDetail  = workspaceConnectionDetails.get(schema);
		if (connDetail == null) {
			if (loginFailed) throw loginException;

			try {
				connDetail = (ConnectionDetailMSSQL) createConnection();
			} catch (SQLException sqle) {
				if(sqle.getErrorCode()==18456) {
					loginFailed = true;
					loginException = sqle;
				}
				throw sqle;
			}
					
			try{
				conn = connDetail.getConnection();
				// The workspace map client must exist before the schema setup that follows. The
				// session getter for this role reuses it.
				createWorkspaceSqlMapClient(conn);
					
				// Schema resolution order: history value, then SCHEMA_NAME(), then the database
				// name. The chosen value is written back to the history and applied.
				String currSchema = connectionHistoryInfo.getSQLWorkspaceSchema();
				if(currSchema==null) {
					currSchema = getDatabaseVersionString(conn);
					if(currSchema==null) {
						currSchema = getDatabase();
					    setCurrentSchema2(conn,currSchema);
					}
					connectionHistoryInfo.setSQLWorkspaceSchema(currSchema);
				}
				setCurrentSchema2(conn,currSchema);
				// The detail is cached after the schema setup. If setup fails, it is cached in the
				// catch below, so the next call reuses this connection.
				workspaceConnectionDetails.put(schema,connDetail);
			} catch(Exception ex) {
				ex.printStackTrace();
				workspaceConnectionDetails.put(schema,connDetail);
			}
			
			try{				
			 // Only records the connection's current isolation name when the history has none yet.
			 // The level is not applied to the connection here.
			 if (connectionHistoryInfo.getSQLWorkspaceIsolationLevel()==null) {
					String isolationName = getIsolationLevelName(conn);
					if(isolationName != null)
						connectionHistoryInfo.setSQLWorkspaceIsolationLevel(isolationName);

			 }
			}catch(Exception ex) {
					ex.printStackTrace();
			}
			
		} else {
			 	// A closed cached connection is replaced by a recursive call. The schema and
			 	// isolation stored on the old detail are then reapplied to the new connection.
			 	conn = connDetail.getConnection();
				if (conn == null || conn.isClosed()) {
					resetConnection(conn);
					workspaceConnectionDetails.remove(schema);
					conn = getSQLWorkspaceConnection(schema);
					if(connDetail!=null) {
						if(connDetail.getSchema()!=null){
							setCurrentSchema2(conn,connDetail.getSchema());
						}
						if(connDetail.getIsolationLevel()!=null){
							setIsolationLevelByName(conn,connDetail.getIsolationLevel());
						}
					}
				} 
		}
		return conn;
	}
	
	@Override
	public synchronized void closeSqlWorkspaceConnection(String schema){
		if(workspaceConnectionDetails != null) {
	 		ConnectionDetailMSSQL connDetail = workspaceConnectionDetails.get(schema);
	 		if(connDetail!=null) {
		 		Connection conn = connDetail.getConnection();
		 		try{
			 		if(!(conn==null || conn.isClosed())) {
			 			resetConnection(conn);
			 		} 
		 		}catch (Exception ex) {
		 			ex.printStackTrace();
		 		}
	 		}
	 		workspaceConnectionDetails.remove(schema);
		}
	}
	
	@Override
	public boolean hasSqlWorkspace(String schema){
		if(workspaceConnectionDetails !=null) {
			ConnectionDetail connDetail = workspaceConnectionDetails.get(schema);
			if(connDetail!=null) {
				return connDetail.isUsable();
			}
		} 
		return false;
	}

	
	@Override
	public int getServerVersionCode(){
		int conCount=0;
		if(workspaceConnectionDetails !=null) {
			conCount = workspaceConnectionDetails.size();
		}  
		return conCount;			
	}		
	
	@Override
	public void setCurrentSchema(java.sql.Connection connection,String schema) throws SQLException {
		PreparedStatement ps = null;
		try{
 			ps = connection.prepareStatement("SAVE TRANSACTION "+ schema);
		    ps.execute();
		    System.out.println("Set SAVEPOINT");
		}finally {
			if(ps!=null) {
				ps.close();
			}
		}
	}
	
	@Override
	public void setSessionProperty(java.sql.Connection connection,String key) throws SQLException{
		PreparedStatement ps = null;
		try{
			ps = connection.prepareStatement("ROLLBACK TRANSACTION "+key);
			ps.execute();
			System.out.println("Rollback to SAVEPOINT");
		}finally{
			if (ps!=null) {
				ps.close();
			}
		}
	}
	
	@Override
	public void applySessionParameters(java.sql.Connection connection,HashMap<String, Object> hmParms)  throws SQLException{
	}
	
	@Override
	public SqlMapSession getSQLWorkspaceSqlMapSession(Connection connection) throws Exception {
		SqlMapSession session = null;
		ConnectionDetail connDetail = getConnectionDetail(connection);
		if (connDetail != null) {
			session = connDetail.getSqlMapSession();
			if (session == null) {
				SqlMapClient sqlMap = createWorkspaceSqlMapClient(connection);
				session = sqlMap.openSession(connection);
				connDetail.setSqlMapSession(session);
			}
		}
		return session;
	}

	@Override
	protected  SqlMapClient createWorkspaceSqlMapClient(Connection connection) throws Exception {
		SqlMapClient sqlMap = null;
		ConnectionDetail connDetail = getConnectionDetail(connection);
		if (connDetail != null) {
			sqlMap = connDetail.getSqlMapClient();
			if (sqlMap == null) {
				sqlMap=createIBatisSqlMap("org/zendarex/angelus/product/functions/sqlWorkspace/data/ibatis/config/sqlMapConfigMSSQL.xml",PluginUtils.getPluginVersion("org.zendarex.angelus.product"));
				sqlMap.setUserConnection(connection);
				connDetail.setSqlMapClient(sqlMap);
			}
		}
		return sqlMap;
	}
	
	@Override
	protected synchronized SqlMapClient createSqlMapClient(Connection connection) throws Exception {
		SqlMapClient sqlMap = null;

		ConnectionDetail connDetail = getConnectionDetail(connection);
		
	 	if(connDetail.getSqlMapClient()== null) {
			sqlMap = createIBatisSqlMap(
						"/org/zendarex/angelus/product/common/data/ibatis/config/sqlMapConfigMSSQL.xml",PluginUtils.getPluginVersion("org.zendarex.angelus.product"));
			sqlMap.setUserConnection(connection);
			connDetail.setSqlMapClient(sqlMap);
	 	}  else {
	 		sqlMap  = connDetail.getSqlMapClient();
	 	}
		return sqlMap;
	}	

	@Override
	public synchronized SqlMapSession createSqlMapSession(Connection connection) throws Exception{
		SqlMapSession session = null;
		ConnectionDetail connDetail = getConnectionDetail(connection);
		if (connDetail != null) {
			session = connDetail.getSqlMapSession();
			if (session == null) {
				SqlMapClient sqlMap = createSqlMapClient(connection);					
				session = sqlMap.openSession(connection);
				connDetail.setSqlMapSession(session);
			}
		}
		return session;
	}	

	@Override
	public synchronized Connection getStmtAuditConnection() throws SQLException {
		Connection conn = null;
		if (statementAuditConnectionDetail == null) {
			if (loginFailed) throw loginException;
			try {
				statementAuditConnectionDetail =  (ConnectionDetailMSSQL) createConnection();
			} catch (SQLException sqle) {
				if(sqle.getErrorCode()==18456) {
					loginFailed = true;
					loginException = sqle;
				}
				throw sqle;
				}
				ProductLicense license = WorkbenchManager.getInstance().getInterfaceHandler();
	            conn = statementAuditConnectionDetail.getConnection();
				if(isServerDateAfter(conn, license.getExpireDate())) {
					statementAuditConnectionDetail.close();
					Object dummy = null;
					throw new SQLException(Messages2.stmtAuditLicenseExpired);
				}			
				conn.setTransactionIsolation(java.sql.Connection.TRANSACTION_READ_COMMITTED);
	
				try {
					getStmtAuditSqlMapClient(conn);
				} catch (Exception e) {
					e.printStackTrace();
				}
	
		} else {
			conn = statementAuditConnectionDetail.getConnection();
			if (conn == null || conn.isClosed()) {
				resetConnection(conn);
				statementAuditConnectionDetail = null;
				conn = getStmtAuditConnection();
			}
		}
		return conn;
	}
	
	/**
	 * Builds or reuses the detail's client from the statement-storage config, with the same
	 * one-client-per-detail rule as the other builders.
	 */
	private synchronized SqlMapClient getStmtAuditSqlMapClient(Connection conn) throws Exception{
		SqlMapClient sqlMap = null;
		ConnectionDetail connDetail = getConnectionDetail(conn);
		if (connDetail != null) {
			sqlMap = connDetail.getSqlMapClient();
			if (sqlMap == null) {
				sqlMap = createIBatisSqlMap(
						"/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigStmtStorageMSSQL.xml",PluginUtils.getPluginVersion("org.zendarex.angelus.product"));
				sqlMap.setUserConnection(conn);
				connDetail.setSqlMapClient(sqlMap);	
			} 
		}
		return sqlMap;
	}	
	
	@Override
	public synchronized SqlMapSession getStmtAuditSqlMapSession(Connection conn) throws Exception{
		SqlMapSession session = null;
		ConnectionDetail connDetail = getConnectionDetail(conn);
		if (connDetail != null) {
			session = connDetail.getSqlMapSession();
			if (session == null) {
				SqlMapClient sqlMap = getStmtAuditSqlMapClient(conn);
				session = sqlMap.openSession(conn);
				connDetail.setSqlMapSession(session);
			}
		}
		return session;
	}
	
	@Override
	public List listDatabaseObjects(Connection connection) throws SQLException {
		java.util.List retList = new java.util.ArrayList();
		Statement stmt = null;
		java.sql.ResultSet rs = null;
		try {
			checkOut(connection);
			
			stmt = connection.createStatement();
			rs = stmt.executeQuery("SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA");
			while(rs.next()) {
				String schemaName = rs.getString(1);
				if(schemaName !=null && schemaName.trim().length()>0) retList.add(schemaName.trim());
			}
			connection.commit();
		} catch(SQLException sql) {
			sql.printStackTrace();
			connection.rollback();
		} finally {
			if(stmt!= null) 
				try {stmt.close();} catch(SQLException sqle) {}
			if(rs!= null) 
				try {rs.close();} catch(SQLException sqle) {}
			checkIn(connection);	
		}
		return retList;
	}
		
	@Override
	public List listObjectsInSchema(Connection connection, String schemaName) throws SQLException {
		List retList = new ArrayList();
		try{
			HashMap sqlParams = new HashMap();
			sqlParams.put("__SCHEMA__",schemaName);

			withDefaultParameters(sqlParams);				
			IBatisSqlAction sqlAction = new IBatisSqlAction();
			sqlAction.setConnectionKey(getConnectionKey());	
			sqlAction.setSqlMapSession(getCatalogSqlMapSession(getCatalogConnection()));
			sqlAction.setParameterMap(sqlParams);
			sqlAction.setSqlId("catalog.table.import.mssql.common.getTableList");
			sqlAction.setTarget(null);
			sqlAction.run();
			SqlResult sqlResult = sqlAction.getSqlResult();
			if(sqlResult!=null) {
				Exception ex = sqlResult.getException();
				if(ex==null) {
					List rows = sqlResult.getRows();
					for(java.util.Iterator rowIter = rows.iterator(); rowIter.hasNext();) {
						List cols = (List) rowIter.next();
						// A null first column raises NullPointerException. The outer catch prints
						// it and returns the names gathered before that row.
						String schemaObj = (String)cols.get(0);
						retList.add(schemaObj.trim());
					}
				} else {
					// A statement error reported in the result is shown to the user in an error
					// dialog, and the list stays empty.
					MessageDialog.openError(Display.getDefault().getActiveShell(),Messages2.errorDialogTitle, Messages2.tableListError,sqlResult.getException());					
				}
			}
		} catch(Exception ex) {	
			ex.printStackTrace();
		}
		return retList;
	}
	
	@Override
	public String getDatabaseVersionString(java.sql.Connection connection) throws SQLException{
		String rc = getUser();
		Statement stmt = null;
		ResultSet rs = null;
		try {
			checkOut(connection);

			stmt = connection.createStatement();
			rs = stmt.executeQuery("SELECT SCHEMA_NAME()");
			while (rs.next()) {
				rc = rs.getString(1);
				break;
			}
			connection.commit();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			connection.rollback();
		} finally {
			if (stmt != null)
				try { stmt.close();} catch (SQLException sqle) {}
			if (rs != null)
				try {rs.close();} catch (SQLException sqle) {}
			checkIn(connection);
		}
		return rc != null ? rc.trim():null;
	}
	
	public void setCurrentSchema2(java.sql.Connection connection,String schema) throws SQLException {
	}
	
	/**
	 * Maps the connection's JDBC isolation constant to a SQL Server level name, with 0x1000 read
	 * as SNAPSHOT. Unmapped values and SQLExceptions yield null.
	 */
	public String  getIsolationLevelName(java.sql.Connection connection) throws SQLException {
		String rc = null;
		try{
			checkOut(connection);
			int msIsolation =connection.getTransactionIsolation();
			switch(msIsolation){
				case java.sql.Connection.TRANSACTION_READ_COMMITTED:
					rc = "READ COMMITTED";
					break;
				case java.sql.Connection.TRANSACTION_READ_UNCOMMITTED:
					rc = "READ UNCOMMITTED";
					break;
				case java.sql.Connection.TRANSACTION_REPEATABLE_READ:
					rc = "REPEATABLE READ";
					break;
				case java.sql.Connection.TRANSACTION_SERIALIZABLE:
					rc = "SERIALIZABLE";
					break;
				case 0x1000:
					rc = "SNAPSHOT";
					break;						
			}	
		} catch(SQLException sqle) {
			sqle.printStackTrace();
		}finally{
			checkIn(connection);			
		}
		return rc;
	}
	
	public void setIsolationLevelByName(java.sql.Connection connection,String isolationName) throws SQLException {
		// Null or empty names do nothing. An unmatched name passes TRANSACTION_NONE to the driver.
		// The cast requires the driver's SQLServerConnection, so any other Connection class throws
		// ClassCastException.
		if(isolationName != null && isolationName.length()>0) {
			try{
				checkOut(connection);
				int isoLevel=java.sql.Connection.TRANSACTION_NONE;			 
				if(isolationName.equalsIgnoreCase("READ COMMITTED"))
					isoLevel = java.sql.Connection.TRANSACTION_READ_COMMITTED;
				else if(isolationName.equalsIgnoreCase("READ UNCOMMITTED"))
					isoLevel = java.sql.Connection.TRANSACTION_READ_UNCOMMITTED;
				else if(isolationName.equalsIgnoreCase("REPEATABLE READ"))
					isoLevel = java.sql.Connection.TRANSACTION_REPEATABLE_READ;
				else if(isolationName.equalsIgnoreCase("SERIALIZABLE"))
					isoLevel = java.sql.Connection.TRANSACTION_SERIALIZABLE;
				else if(isolationName.equalsIgnoreCase("SNAPSHOT"))
					isoLevel = 0x1000;
				((SQLServerConnection)connection).setTransactionIsolation(isoLevel);
			}catch(SQLException sqle) {
				sqle.printStackTrace();		
				// The SQLException is printed and then rethrown, while finally still checks the
				// connection back in.
				throw sqle;
			}finally {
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

	@Override
	public String getCatalogSchema() {
		// Catalog, default, workspace and iterator schema values live in the connection history.
		// The getters return null and the setters do nothing until setHistory has installed it.
		return connectionHistoryInfo!=null?connectionHistoryInfo.getCatalogSchema():null;
	}

	@Override
	public void setCatalogSchema(String schemaName) {
		if(connectionHistoryInfo!=null) connectionHistoryInfo.setCatalogSchema(schemaName);
	}

	public String getDefaultSchema() {
		return connectionHistoryInfo!=null?connectionHistoryInfo.getDefaultSchema():null;
	}

	public void setDefaultSchema(String schemaName) {
		if(connectionHistoryInfo!=null) connectionHistoryInfo.setDefaultSchema(schemaName);
	}
	
	public String getWorkspaceSchema() {
		return connectionHistoryInfo!=null?connectionHistoryInfo.getSQLWorkspaceSchema():null;
	}	

	public void setWorkspaceSchema(String schemaName) {}

	public String getSQLIteratorSchema() {
		return connectionHistoryInfo!=null?connectionHistoryInfo.getSQLIteratorSchema():null;
	}	

	public void setSQLIteratorSchema(String schemaName) {
		if(connectionHistoryInfo!=null) connectionHistoryInfo.setSQLIteratorSchema(schemaName);
	}	

    public SecondaryAssistInfo getSchemaBrowser() {
    	// Created once on first request, keyed by this connection's key, and reused afterwards.
    	if(schemaBrowser == null) {
    		schemaBrowser = new SecondaryAssistInfo(getConnectionKey());
    	}
    	return schemaBrowser;
    }
    
	public void setWorkspaceSettings(String key,String settings)throws SQLException {
	}	
	
	public void setWorkspaceIsolationLevel(String key, String isolationLevelName) throws SQLException {
		
		String newKey = key;
		// A null key is looked up as "default". Only a connection already cached
		// under the key is changed, and an unknown key is ignored.
		if(key == null) {
			newKey = "default";		
		}

		ConnectionDetailMSSQL connDetail  = workspaceConnectionDetails.get(newKey);
		
		// Only the detail's stored name changes here. getSQLWorkspaceConnection applies it to a
		// connection when it reopens a dead one under this key.
		if(connDetail!=null) connDetail.setIsolationLevel(isolationLevelName);
	}	

	@Override
	public AbstractAssistInfo getConnectionModel(){
		return getSchemaBrowser();
	}
}
