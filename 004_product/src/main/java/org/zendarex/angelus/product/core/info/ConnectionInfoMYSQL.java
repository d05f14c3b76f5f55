/*
 * Hands out MySQL JDBC connections for several tool features and keeps per-connection iBatis state
 * and schema/isolation settings for them. The assist, catalog, SQL iterator and statement audit
 * features each hold one detail that is created on first request, while the SQL workspace keeps a
 * map of details keyed by id. Every getter goes through createConnection, remembers an
 * access-denied failure so that later creations rethrow it without another attempt, and on a
 * closed connection resets it, drops the detail and calls itself again to build a new one. The
 * assist, catalog and audit getters also compare the server date with the license expiry before
 * returning. SqlMapClient and SqlMapSession objects are cached on the detail found for a
 * connection, and schema and isolation choices are kept in the history object given to
 * setConnectionHistory.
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

import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.connections.models.ConnectionHistory;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoMYSQL;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.info.ConnectionDetail;
import org.zendarex.develop.plugin.info.ConnectionDetailMYSQL;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.utils.PluginUtils;
import org.eclipse.swt.widgets.Display;

public class ConnectionInfoMYSQL extends ConnectionInfo
implements IAssistConnectionInfo, ICatalogConnectionInfo, ISQLIteratorConnectionInfo, IStmtAuditConnectionInfo {

	/**
	 * The server date is formatted as year-month-day text so that rs.getDate can read it and
	 * isInExpirationDate can compare it with a date built by Date.valueOf.
	 */
	private static final String GET_CURRENT_DATE = "SELECT DATE_FORMAT(NOW(), '%Y-%m-%d')";      //$NON-NLS-1$
	
	/**
	 * Sticky flag: once a creation fails with error code 1045 it is set, and nothing in this class
	 * clears it, so every later creation attempt rethrows invalidPasswordException without
	 * contacting the server.
	 */
	protected boolean isInvalidPassword=false;
    protected SQLException invalidPasswordException=null;
    
	/**
	 * One lazily created detail per feature; null means "not created yet or dropped after the
	 * connection was found closed".
	 */
	private ConnectionDetailMYSQL assistConnDetail = null;
	private ConnectionDetailMYSQL catalogConnDetail = null;
	/**
	 * SQL workspace details keyed by connection id, kept in insertion order;
	 * getSQLWorkspaceConnection stores a null id under "default".
	 */
	private LinkedHashMap<String, ConnectionDetailMYSQL> sqlWorkspaceConnMap = new LinkedHashMap<String, ConnectionDetailMYSQL>();
	private ConnectionDetailMYSQL sqlIteratorConnDetail = null;
	private ConnectionDetailMYSQL stmtAuditConnDetail = null;	
	
	private MetaDataMYSQL metaData = null;
	private ConnectionHistoryInfoMYSQL connHistoryInfoMYSQL = null;
	
	public ConnectionInfoMYSQL(String connName, String dbAlias, String user, String password, boolean isInit) {
		super(connName, dbAlias, user, password	, isInit);
		setKindOfDB(4);
	}

	/**
	 * Host-based constructor; the given Properties are kept in the properties field after the
	 * superclass has run.
	 */
	public ConnectionInfoMYSQL(String connName, String ipAddress, String port, String database, Properties properties, boolean isInit) {
		super(connName, ipAddress, port, database, properties, isInit);
		this.properties = properties;		
		setKindOfDB(4);
	}

	protected void init() {
		// Gives the auth info the same connection key that the catalog actions and metadata of
		// this instance use.
		authInfo.setConnectionKey(getConnectionKey());
	}
	
	public void dispose() {
		super.dispose();
	}
	
	protected void postCreateConnection(ConnectionDetail connDetail) {
		// Additional procedure after connection has been created. 
	}
	
	public void setConnectionHistory(ConnectionHistory connHistoryInfo) {
		super.setConnectionHistory(connHistoryInfo);
		// Keeps a typed reference to the history the superclass just stored; a history of another
		// type fails this cast with ClassCastException.
		connHistoryInfoMYSQL = (ConnectionHistoryInfoMYSQL) super.connHistoryInfo;
	}
	
	/**
	 * Returns true only when the server date is strictly after expireDate: the day of expiry
	 * itself still counts as valid, the following day does not. A server row with a null date
	 * leaves dbDate null and the result false.
	 */
	private boolean isInExpirationDate(Connection connection, String expireDate) throws SQLException {
		boolean timeout = false;
		Date dbDate = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			// The connection is checked out for the query and checked back in within finally, so
			// it is returned even when the query throws.
			checkOut(connection);
			stmt = connection.createStatement();
			rs = stmt.executeQuery(GET_CURRENT_DATE);
			while (rs.next()) {
			    if ((dbDate = rs.getDate(1)) != null) break;
			}
		} catch (SQLException e) {
			throw e;
		} finally {
		    if (rs != null) try { rs.close(); } catch (SQLException e) {}
		    if (stmt != null) try { stmt.close(); } catch (SQLException e) {}
			checkIn(connection);
		}
		if (dbDate != null) {
		    // Date.valueOf needs yyyy-[m]m-[d]d text; any other expiry string throws
		    // IllegalArgumentException to the caller.
		    if (dbDate.after(Date.valueOf(expireDate))) timeout = true;
		}
		return timeout;
	}
	
	public HashMap getParameterMap(HashMap paramMap) {
		paramMap = super.getParameterMap(paramMap);
		return paramMap;
	}

	/**
	 * Synchronized so concurrent callers share one assist detail instead of each creating their
	 * own.
	 */
	public synchronized Connection getAssistConnection() throws SQLException {
		Connection connection = null;
		if (assistConnDetail == null) {
		    // A previous access-denied failure is rethrown as the same exception object, with no
		    // new login attempt.
		    if (isInvalidPassword) throw invalidPasswordException;
			try {
				assistConnDetail = (ConnectionDetailMYSQL) createConnection();
			} catch (SQLException e) {
			    int errorCode = e.getErrorCode();
			    // Only error code 1045 is remembered; other creation failures are rethrown and a
			    // later call tries again.
			    if (errorCode == 1045) {
			        isInvalidPassword = true;
			        invalidPasswordException = e;
			    }
			    throw e;
			}
			PluginInstance pluginInstance = PluginInstance.getInstance();

            LicenseInfo licenseInfo = pluginInstance.getLicenseInfo();
			connection = assistConnDetail.getConnection();
			// The license expiry is checked on the new connection before it is handed out; if the
			// server date is past it, the detail is closed and the caller gets an SQLException
			// with a localized message.
			if (isInExpirationDate(connection, licenseInfo.getExpireDate())) {
			    assistConnDetail.close();
			    connection = null;
			    throw new SQLException(NLS_Constants.EXCEPTION_ConnectionInfoMYSQL_0);
			}
			// Supports level to prevent dirty read.
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			// Binds the object browser iBatis config to this connection's detail; a failure here
			// is only printed, and the connection is still returned.
			try {
				getCatalogSqlMap(connection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			connection = assistConnDetail.getConnection();
			// A closed or missing connection is reset and its detail dropped, so the recursive
			// call takes the creation branch (with its license check) exactly once.
			if (connection == null || connection.isClosed()) {
				resetConnection(connection);
				assistConnDetail = null;
				connection = getAssistConnection();
				// When no database name was configured, the recreated connection is pointed at
				// information_schema so catalog queries have a default schema.
				if (connection != null && !connection.isClosed() && (super.database == null || super.database.trim().length() == 0)) {
				    setCurrentSchema(connection, "information_schema"); //$NON-NLS-1$
				}
			}
		}
		return connection;
	}
	
	/**
	 * Same flow as getAssistConnection, but for a separate catalog detail, so catalog queries and
	 * assist queries never share a connection.
	 */
	public synchronized Connection getCatalogConnection() throws SQLException {
		Connection connection = null;
		if (catalogConnDetail == null) {
            if (isInvalidPassword) throw invalidPasswordException;
			try {
				catalogConnDetail = (ConnectionDetailMYSQL) createConnection();
			} catch (SQLException e) {
                int errorCode = e.getErrorCode();
                if (errorCode == 1045) {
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
                throw new SQLException(NLS_Constants.EXCEPTION_ConnectionInfoMYSQL_0);
            }
			// Supports level to prevent dirty read.
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			try {
				getCatalogSqlMap(connection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			connection = catalogConnDetail.getConnection();
            if (connection == null || connection.isClosed()) {
                resetConnection(connection);
                catalogConnDetail = null;
                connection = getCatalogConnection();
                if (connection != null && !connection.isClosed() && (super.database == null || super.database.trim().length() == 0)) {
                    setCurrentSchema(connection, "information_schema"); //$NON-NLS-1$
                }
            }
		}
		return connection;
	}
	
	/**
	 * Looks up the detail that owns the connection; if none is found, the method returns null. The
	 * first SqlMapClient stored on a detail is kept, so a later call with another config path gets
	 * the cached one.
	 */
	private synchronized SqlMapClient getCatalogSqlMap(Connection connection) throws Exception {
		SqlMapClient sqlMap = null;
		ConnectionDetail connDetail = getConnectionDetail(connection);
		
		if (connDetail != null) {	
			sqlMap = connDetail.getSqlMapClient();
			if (sqlMap == null) {
				// The plugin version is passed to createIBatisSqlMap together with the object
				// browser config resource.
				String version = PluginUtils.getPluginVersion("org.zendarex.angelus.product"); //$NON-NLS-1$
				sqlMap = createIBatisSqlMap("/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigMYSQL.xml", version); //$NON-NLS-1$
				sqlMap.setUserConnection(connection);
				connDetail.setSqlMapClient(sqlMap);
			}
		}
		return sqlMap;
	}
	
	/**
	 * Opens at most one session per detail and caches it there; later calls return the cached
	 * session, and a connection with no detail yields null.
	 */
	public synchronized SqlMapSession getCatalogSqlMapSession(Connection connection) throws Exception {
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
	 * Unlike the assist, catalog and audit getters, this path does no license check and no fixed
	 * isolation; schema and isolation come from the history object instead.
	 */
	public synchronized Connection getSQLIteratorConnection() throws SQLException {
		Connection connection = null;
		if (sqlIteratorConnDetail == null) {
            if (isInvalidPassword) throw invalidPasswordException;
			try {
				sqlIteratorConnDetail = (ConnectionDetailMYSQL) createConnection();
			} catch (SQLException e) {
                int errorCode = e.getErrorCode();
                if (errorCode == 1045) {
                    isInvalidPassword = true;
                    invalidPasswordException = e;
                }
                throw e;
			}
			PluginInstance.getInstance();
			try {
				connection = sqlIteratorConnDetail.getConnection();
				// Binds the SQL iterator config first, so this detail's cached SqlMapClient is the
				// iterator one.
				getSQLIteratorSqlMap(connection);
				
				// With no stored iterator schema, the upper-cased user name is recorded; otherwise
				// the stored schema is applied to the connection right away.
				if (connHistoryInfo != null && connHistoryInfo instanceof ConnectionHistoryInfoMYSQL) {
					ConnectionHistoryInfoMYSQL connHistoryInfoMYSQL = (ConnectionHistoryInfoMYSQL)connHistoryInfo; 
					if (connHistoryInfoMYSQL.getSQLIteratorSchema() == null) {
						connHistoryInfoMYSQL.setSQLIteratorSchema(getUser().toUpperCase());
					} else {
						setCurrentSchema(connection, connHistoryInfoMYSQL.getSQLIteratorSchema());
					}
				}				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
			    // Reads through the field set by setConnectionHistory; if anything in this block
			    // throws, the error is printed and the connection is still returned.
			    String defaultSchema = connHistoryInfoMYSQL.getSQLIteratorSchema();
                // Fallback order: stored schema, then the server's current database, then the
                // configured database name, which is applied and recorded.
                if (defaultSchema == null) {
                    defaultSchema = getCurrentSchema(connection);
                    if (defaultSchema == null) {
    			        defaultSchema = getDatabase();
    			        setCurrentSchema(connection, defaultSchema);
                    }
                    connHistoryInfoMYSQL.setSQLIteratorSchema(defaultSchema);
			    }
			    // If USE fails for the chosen schema, the configured database name is applied
			    // instead and recorded so later connections start from it.
			    try {
			        setCurrentSchema(connection, defaultSchema);
			    } catch (Exception e) {
			        defaultSchema = getDatabase();
                    setCurrentSchema(connection, defaultSchema);
                    connHistoryInfoMYSQL.setSQLIteratorSchema(defaultSchema);
			    }
			} catch (Exception e) {
			    e.printStackTrace();
			}	
			
            try {
                // The isolation string from history, or else from the server, is recorded and then
                // applied through setCurrentIsolation; failures are only printed.
                String isolation = connHistoryInfoMYSQL.getSQLIteratorIsolationLevel();
                if (isolation == null) {
                    isolation = getCurrentIsolation(connection);
                    if (isolation == null) {
                        isolation = getDatabase();
                        setCurrentIsolation(connection, isolation);
                    }
                    connHistoryInfoMYSQL.setSQLIteratorIsolationLevel(isolation);
                }
                setCurrentIsolation(connection, isolation);
            } catch (Exception e) {
                e.printStackTrace();
            }           			
		} else {
			connection = sqlIteratorConnDetail.getConnection();
			if (connection == null || connection.isClosed()) {
				resetConnection(connection);
				sqlIteratorConnDetail = null;
				connection = getSQLIteratorConnection();
			}
		}
		return connection;
	}
	
	/**
	 * Expects getConnectionDetail to find a detail for the connection; the SqlMapClient is created
	 * once per detail and reused afterwards.
	 */
	private synchronized SqlMapClient getSQLIteratorSqlMap(Connection connection) throws Exception {
        SqlMapClient sqlMap = null;
        ConnectionDetail connDetail = getConnectionDetail(connection);
    
        if (connDetail.getSqlMapClient() == null) {
            String version = PluginUtils.getPluginVersion("org.zendarex.angelus.product"); //$NON-NLS-1$
            sqlMap = createIBatisSqlMap("/org/zendarex/angelus/product/functions/sqlIterator/data/ibatis/config/sqlMapConfigMYSQL.xml", version); //$NON-NLS-1$
            sqlMap.setUserConnection(connection);
            connDetail.setSqlMapClient(sqlMap);
        } else {
            sqlMap = connDetail.getSqlMapClient();
        }
        return sqlMap;
    }

	/**
	 * Same caching pattern as getCatalogSqlMapSession, but the first session is opened on the SQL
	 * iterator SqlMapClient.
	 */
	public synchronized SqlMapSession getSQLIteratorMapSession(Connection connection) throws Exception {
        SqlMapSession sqlMapSession = null;
        ConnectionDetail connDetail = getConnectionDetail(connection);
    
        if (connDetail != null) {
            sqlMapSession = connDetail.getSqlMapSession();
            if (sqlMapSession == null) {
                SqlMapClient sqlMap = getSQLIteratorSqlMap(connection);
                sqlMapSession = sqlMap.openSession(connection);
                connDetail.setSqlMapSession(sqlMapSession);
            }
        }
        return sqlMapSession;
    }
	
	/**
	 * Each connection id gets its own detail, so several workspace editors can hold separate
	 * connections and transactions.
	 */
	public synchronized Connection getSQLWorkspaceConnection(String connId) throws SQLException {
		Connection connection = null;
		if (connId == null) connId = "default"; //$NON-NLS-1$
		ConnectionDetailMYSQL connDetail = sqlWorkspaceConnMap.get(connId);
		if (connDetail == null) {
            if (isInvalidPassword) throw invalidPasswordException;
			try {
				connDetail = (ConnectionDetailMYSQL) createConnection();
			} catch (SQLException e) {
                int errCode = e.getErrorCode();
                if (errCode == 1045) {
                    isInvalidPassword = true;
                    invalidPasswordException = e;
                }
                throw e;
			}

			try {
				connection = connDetail.getConnection();
				// Binds the workspace config before the schema lookup; a failure anywhere in this
				// block is printed and the detail is still stored by the catch below.
				getSQLWorkspaceSqlMap(connection);
				
				String defaultSchema = connHistoryInfoMYSQL.getSQLWorkspaceSchema();
				// Fallback order: stored workspace schema, then the server's current database,
				// then the configured database name, which is applied and recorded in history.
				if (defaultSchema == null) {
				    defaultSchema = getCurrentSchema(connection);
				    if (defaultSchema == null) {
	                    defaultSchema = getDatabase();
	                    setCurrentSchema(connection, defaultSchema);
				    }
                    connHistoryInfoMYSQL.setSQLWorkspaceSchema(defaultSchema);
				}
				// The detail is stored once the SqlMap and the schema lookup are done. If an
				// earlier step throws, the error is printed and the detail is stored in the catch
				// below, so the next call for this id reuses it.
				sqlWorkspaceConnMap.put(connId, connDetail);
                // If USE fails for the chosen schema, the configured database name is applied
                // instead and written back to history.
                try {
                    setCurrentSchema(connection, defaultSchema);
                } catch (Exception e) {
                    defaultSchema = getDatabase();
                    setCurrentSchema(connection, defaultSchema);
                    connHistoryInfoMYSQL.setSQLWorkspaceSchema(defaultSchema);
                }
			} catch (Exception e) {
				e.printStackTrace();
				sqlWorkspaceConnMap.put(connId, connDetail);
			}			

            // Here the isolation level is only read and recorded in history; nothing in this
            // branch changes the connection's isolation.
            try {              
                String isolation = connHistoryInfoMYSQL.getSQLWorkspaceIsolationLevel();
                if (isolation == null) {
                    isolation = getCurrentIsolation(connection);
                    if (isolation != null) connHistoryInfoMYSQL.setSQLWorkspaceIsolationLevel(isolation);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }     			
		} else {
			connection = connDetail.getConnection();
			// For a closed connection the entry is removed and rebuilt by the recursive call;
			// connDetail still refers to the old detail, so the schema and isolation stored on it
			// are applied to the new connection.
			if (connection == null || connection.isClosed()) {
				resetConnection(connection);
				sqlWorkspaceConnMap.remove(connId);
				connection = getSQLWorkspaceConnection(connId);
				if (connDetail != null) {
				    if (connDetail.getSchema() != null) setCurrentSchema(connection, connDetail.getSchema());
				    if (connDetail.getIsolationLevel() != null) setCurrentIsolation(connection, connDetail.getIsolationLevel());
				}
			}
		}
		return connection;
	}
	
	/**
	 * Resets the connection if it is still open and always removes the id, so the next
	 * getSQLWorkspaceConnection for that id creates a fresh detail.
	 */
	public synchronized void releaseSQLWorkspaceConnection(String connId) {
		if (sqlWorkspaceConnMap != null) {
			ConnectionDetailMYSQL connDetail = sqlWorkspaceConnMap.get(connId);
			if (connDetail != null) {
				Connection conn = connDetail.getConnection();				
				try {
					if (conn != null && !conn.isClosed()) resetConnection(conn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
			sqlWorkspaceConnMap.remove(connId);
		}
	}
	
	/**
	 * An unknown id gives false; otherwise the detail's own isUsable decides.
	 */
	public boolean isSQLWorkspaceConnectionUsable(String connId) {
		if (sqlWorkspaceConnMap != null) {
			ConnectionDetail connDetail = (ConnectionDetail) sqlWorkspaceConnMap.get(connId);
			if (connDetail != null) return connDetail.isUsable();			
		}
		return false;
	}		

	public int getSQLWorkspaceConnectionCount() {
		if (sqlWorkspaceConnMap != null) return sqlWorkspaceConnMap.size();
		return 0;
	}	
				
	/**
	 * The savepoint name is concatenated into the SQL text, for example "sp1" gives SAVEPOINT sp1;
	 * the statement is closed in finally and SQL errors reach the caller.
	 */
	public void setSavepoint(Connection conn, String savePointName) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("SAVEPOINT " + savePointName);    //$NON-NLS-1$
			pstmt.execute();
		} finally {
			if (pstmt != null) pstmt.close();
		}
	}	
	
	/**
	 * Builds ROLLBACK TO followed by the name, so the name must match one given to setSavepoint on
	 * the same connection.
	 */
	public void rollbackToSavepoint(Connection conn, String savePointName) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("ROLLBACK TO " + savePointName); //$NON-NLS-1$
			pstmt.execute();
		} finally {
			if (pstmt != null) pstmt.close();
		}
	}

	public void deletePlanTable(Connection conn, HashMap<String, Object> param) throws SQLException {		
	}
	
    /**
     * Same caching pattern as the other session getters, but on the SQL workspace SqlMapClient; a
     * connection without a detail yields null.
     */
    public SqlMapSession getSQLWorkspaceSqlMapSession(Connection conn) throws Exception {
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
     * Creates the workspace SqlMapClient once per detail and binds it to the given connection;
     * later calls return the cached client.
     */
    protected SqlMapClient getSQLWorkspaceSqlMap(Connection conn) throws Exception {
        SqlMapClient sqlMap = null;
        ConnectionDetail connDetail = getConnectionDetail(conn);
        
        if (connDetail != null) {   
            sqlMap = connDetail.getSqlMapClient();
            if (sqlMap == null) {
                String version = PluginUtils.getPluginVersion("org.zendarex.angelus.product"); //$NON-NLS-1$
                sqlMap = createIBatisSqlMap("org/zendarex/angelus/product/functions/sqlWorkspace/data/ibatis/config/sqlMapConfigMYSQL.xml", version); //$NON-NLS-1$
                sqlMap.setUserConnection(conn);
                connDetail.setSqlMapClient(sqlMap);
            }
        }
        return sqlMap;
    }
    
    /**
     * Loads the common config only when the detail has no SqlMapClient yet; if another feature's
     * client is already cached, that one is returned.
     */
    protected synchronized SqlMapClient getCommonSqlMap(Connection connection) throws Exception {
        SqlMapClient sqlMap = null;
        ConnectionDetail connDetail = getConnectionDetail(connection);
    
        if (connDetail.getSqlMapClient() == null) {
            String version = PluginUtils.getPluginVersion("org.zendarex.angelus.product"); //$NON-NLS-1$
            sqlMap = createIBatisSqlMap("/org/zendarex/angelus/product/common/data/ibatis/config/sqlMapConfigMYSQL.xml", version); //$NON-NLS-1$
            sqlMap.setUserConnection(connection);
            connDetail.setSqlMapClient(sqlMap);
        } else {
            sqlMap = connDetail.getSqlMapClient();
        }
        return sqlMap;
    }
    
    /**
     * Opens and caches one session per detail on the common SqlMapClient; a connection without a
     * detail yields null.
     */
    public synchronized SqlMapSession getCommonSqlMapSession(Connection connection) throws Exception {
        SqlMapSession sqlMapSession = null;
        ConnectionDetail connDetail = getConnectionDetail(connection);
        if(connDetail != null){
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
	 * Mirrors getAssistConnection with its own detail and the statement storage config; on
	 * reconnect it does not switch schema.
	 */
	public synchronized Connection getStmtAuditConnection() throws SQLException {
		Connection connection = null;
		if (stmtAuditConnDetail == null) {
            if (isInvalidPassword) throw invalidPasswordException;
			try {
				stmtAuditConnDetail = (ConnectionDetailMYSQL) createConnection();
			} catch (SQLException e) {
			    int errorCode = e.getErrorCode();
			    if (errorCode == 1045) {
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
			    throw new SQLException(NLS_Constants.EXCEPTION_ConnectionInfoMYSQL_0);
			}
			// Supports level to prevent dirty read.
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			try {
				getStmtAuditSqlMap(connection);
			} catch (Exception e) {
				e.printStackTrace();
			}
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
	 * Binds the statement storage config to the detail; a connection with no detail yields null.
	 */
	private synchronized SqlMapClient getStmtAuditSqlMap(Connection connection) throws Exception {
		SqlMapClient sqlMap = null;
		ConnectionDetail connDetail = getConnectionDetail(connection);
		
		if (connDetail != null) {	
			sqlMap = connDetail.getSqlMapClient();
			if (sqlMap == null) {
				String version = PluginUtils.getPluginVersion("org.zendarex.angelus.product"); //$NON-NLS-1$
				sqlMap = createIBatisSqlMap("/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigStmtStorageMYSQL.xml", version); //$NON-NLS-1$
				sqlMap.setUserConnection(connection);
				connDetail.setSqlMapClient(sqlMap);
			}
		}
		return sqlMap;
	}
	
	/**
	 * Same caching pattern as the other session getters, with the statement audit SqlMapClient
	 * behind the first session.
	 */
	public synchronized SqlMapSession getStmtAuditSqlMapSession(Connection connection) throws Exception {
		SqlMapSession sqlMapSession = null;
		ConnectionDetail connDetail = getConnectionDetail(connection);
        if (connDetail != null) {   
        	sqlMapSession = connDetail.getSqlMapSession();        	
            if (sqlMapSession == null) {
            	SqlMapClient sqlMap = getStmtAuditSqlMap(connection);
                sqlMapSession = sqlMap.openSession(connection);
                connDetail.setSqlMapSession(sqlMapSession);
            }
        }
		return sqlMapSession;
	}
		
	/**
	 * Lists every schema name the server reports, trimmed, with null or blank names skipped. A
	 * query failure is printed and the list gathered so far, possibly empty, is returned.
	 */
	public List getSchemaList(Connection connection) throws SQLException {		
		ArrayList schemaList = new ArrayList();	
		Statement stmt = null;
		ResultSet rs = null;
		try {
			checkOut(connection);
			stmt = connection.createStatement();
			rs = stmt.executeQuery("SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA"); //$NON-NLS-1$
			String schema;
			while (rs.next()) {
			    schema = rs.getString(1);
				if (schema != null && schema.trim().length() > 0) schemaList.add(schema.trim());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
		    if (stmt != null) try { stmt.close(); } catch (SQLException e) {}
            if (rs != null) try { rs.close(); } catch (SQLException e) {}
            checkIn(connection);
		}
		return schemaList;
	}
	
	/**
	 * Runs the catalog table-list statement for one schema through the cached catalog session and
	 * returns the first column of each row, trimmed. Any exception is printed and yields an empty
	 * list.
	 */
	public List getTableList(Connection connection, String schema) throws SQLException {
		ArrayList tableList = new ArrayList();
		try {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			// The schema travels to the iBatis statement under the __SCHEMA__ key; getParameterMap
			// is called to add the base class's parameters.
			paramMap.put("__SCHEMA__", schema); //$NON-NLS-1$
			getParameterMap(paramMap);					
			
			IBatisSqlAction action = new IBatisSqlAction();
			action.setConnectionKey(getConnectionKey());
			action.setSqlMapSession(getCatalogSqlMapSession(connection));
			action.setParameterMap(paramMap);
			action.setSqlId("catalog.table.import.mysql.common.getTableList"); //$NON-NLS-1$
			action.setTarget(null);
			action.run();
			
			SqlResult result = action.getSqlResult();
			
			if (result != null) {			
				if (result.getException() == null) {
					Iterator<List<Object>> iter = result.getRows().iterator();
					String temp = null;
					while (iter.hasNext()) {
						temp = (String) iter.next().get(0);
						tableList.add(temp.trim());
					}		
				} else {
				    // An error reported in the SqlResult is shown in an SWT error dialog on the
				    // active shell instead of being thrown, and the list stays empty.
				    MessageDialog.openError(Display.getDefault().getActiveShell(),
                            NLS_Constants.LABEL_Error,
                            NLS_Constants.MESSAGE_ERROR_TABLE_LIST,
                            result.getException());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return tableList;
	}
	
	/**
	 * Starts from the user name: if the query throws, the user name comes back; if DATABASE()
	 * returns NULL because no database is selected, the result is null.
	 */
	public String getCurrentSchema(Connection connection) throws SQLException {
	    String schema = getUser();	    
		Statement stmt = null;
		ResultSet rs = null;
		try {
			checkOut(connection);
			stmt = connection.createStatement();
			rs = stmt.executeQuery("SELECT DATABASE()");    //$NON-NLS-1$
			if (rs.next()) schema = rs.getString(1);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
		    if (stmt != null) try { stmt.close(); } catch (SQLException e) {}
            if (rs != null) try { rs.close(); } catch (SQLException e) {}
			checkIn(connection);
		}
		return schema != null ? schema.trim() : null;
	}
		
	/**
	 * Null or empty schema is a no-op. Otherwise the name is pasted unquoted into a USE statement,
	 * for example "sales" gives USE sales; failures are printed and rethrown.
	 */
	public void setCurrentSchema(Connection connection, String schema) throws SQLException {
	    Statement stmt = null;
		ResultSet rs = null;
	    if (schema != null && schema.length() > 0) {
			try {
				checkOut(connection);
				stmt = connection.createStatement();
                String sqlStmt = null;
                sqlStmt = "USE $_SCHEMA_$".replace("$_SCHEMA_$", schema);   //$NON-NLS-1$ //$NON-NLS-2$
                if (sqlStmt != null) stmt.execute(sqlStmt);
			} catch (SQLException e) {
				e.printStackTrace();
				throw e;
			} finally {
				if (stmt != null) try { stmt.close(); } catch (SQLException e) {}
                if (rs != null) try { rs.close(); } catch (SQLException e) {}
				checkIn(connection);
			}
		}
	}
	
	/**
	 * Returns the server's isolation text in MySQL's hyphenated form, which setCurrentIsolation
	 * matches; any failure is printed and gives null.
	 */
	public String getCurrentIsolation(Connection connection) throws SQLException {
		String isolation = null;
		
		try {
			checkOut(connection);
				
			PreparedStatement pstmt = null;
			ResultSet rs  = null;
			try {
			    // The driver's reported major version selects which system variable is queried.
			    int majorVersion = connection.getMetaData().getDatabaseMajorVersion();
			    
			    // MySQL 8 removed @@TX_ISOLATION in favor of @@TRANSACTION_ISOLATION.
			    if (majorVersion < 8) {
			        pstmt = connection.prepareStatement("SELECT @@TX_ISOLATION"); //$NON-NLS-1$
			    } else {
	                pstmt = connection.prepareStatement("SELECT @@TRANSACTION_ISOLATION"); //$NON-NLS-1$
			    }		    
				rs = pstmt.executeQuery();
				if (rs != null && rs.next()) isolation = rs.getString(1);						
			} catch (Exception e){
				e.printStackTrace();
			} finally {
				if (rs != null) try { rs.close(); } catch (Exception e) {/*Explicit ignore*/}
				if (pstmt != null) try { pstmt.close(); } catch (Exception e) {/*Explicit ignore*/}
			}
		} finally {
			checkIn(connection);
		}
		return isolation;
	}
	
	/**
	 * Null or empty text does nothing. The hyphenated MySQL names are matched case-insensitively
	 * and mapped to the JDBC constants, for example "repeatable-read" gives
	 * TRANSACTION_REPEATABLE_READ.
	 */
	public void setCurrentIsolation(Connection connection, String isolation) throws SQLException {
		if (isolation != null && isolation.length() > 0) {
			try {
				checkOut(connection);
				int iso = 0;
				if (isolation.equalsIgnoreCase("READ-COMMITTED")) { //$NON-NLS-1$
					iso = Connection.TRANSACTION_READ_COMMITTED;
				} else if (isolation.equalsIgnoreCase("READ-UNCOMMITTED")) { //$NON-NLS-1$
					iso = Connection.TRANSACTION_READ_UNCOMMITTED;
				} else if (isolation.equalsIgnoreCase("REPEATABLE-READ")) { //$NON-NLS-1$
					iso = Connection.TRANSACTION_REPEATABLE_READ;
				} else if (isolation.equalsIgnoreCase("SERIALIZABLE")) { //$NON-NLS-1$
					iso = Connection.TRANSACTION_SERIALIZABLE;
				} 
				connection.setTransactionIsolation(iso);
			} catch (SQLException e) {
				e.printStackTrace();
				throw e;
			} finally {
				checkIn(connection);
			}
		}
	}	
	
	/**
	 * Always false for this class.
	 */
	public boolean isConnectedToZOS() {
		return false;
	}
	
	public boolean isFailover() {
		return false;
	}
	
	/**
	 * The schema accessors delegate to the typed history object; before setConnectionHistory runs,
	 * getters return null and setters change nothing.
	 */
	public String getCatalogSchema() {
		return connHistoryInfoMYSQL != null ? connHistoryInfoMYSQL.getCatalogSchema() : null;
	}
	
	public void setCatalogSchema(String catalogSchema) {
		if (connHistoryInfoMYSQL != null) connHistoryInfoMYSQL.setCatalogSchema(catalogSchema);
	}
		
	public String getDefaultSchema() {
		return connHistoryInfoMYSQL != null ? connHistoryInfoMYSQL.getDefaultSchema() : null;
	}
	
	public void setDefaultSchema(String defaultSchema) {
		if (connHistoryInfoMYSQL != null) connHistoryInfoMYSQL.setDefaultSchema(defaultSchema);
	}
	
	public String getSQLWorkspaceSchema() {
		return connHistoryInfoMYSQL != null ? connHistoryInfoMYSQL.getSQLWorkspaceSchema() : null;
	}
	
	public void setSQLWorkspaceSchema(String queryViewSchema) {
		if (connHistoryInfoMYSQL != null) connHistoryInfoMYSQL.setSQLWorkspaceSchema(queryViewSchema);
	}
	
	public String getSQLIteratorSchema() {
		return connHistoryInfoMYSQL != null ? connHistoryInfoMYSQL.getSQLIteratorSchema() : null;
	}
	
	public void setSQLIteratorSchema(String timerSQLSchema) {
		if (connHistoryInfoMYSQL != null) connHistoryInfoMYSQL.setSQLIteratorSchema(timerSQLSchema);
	}

	/**
	 * Created on first use with this instance's connection key and reused on later calls.
	 */
	public MetaDataMYSQL getMetaData() {
		if (metaData == null) metaData =  new MetaDataMYSQL(getConnectionKey());
		return metaData;
	}
		
    /**
     * Stores a schema on an existing workspace detail, which getSQLWorkspaceConnection reapplies
     * after recreating a closed connection; a null id uses the "SQLWorkspace default" key, and an
     * unknown id changes nothing.
     */
    public void setSchemaOfConnId(String connId, String schema) throws SQLException {
		if (connId == null) connId = "SQLWorkspace default"; //$NON-NLS-1$
		ConnectionDetailMYSQL connDetail = sqlWorkspaceConnMap.get(connId);
		if (connDetail != null) connDetail.setSchema(schema);
	}	
    
    /**
     * Stores an isolation level on an existing workspace detail for reuse after a reconnect; a
     * null id uses "SQLWorkspace default", and an unknown id changes nothing.
     */
    public void setIsolationOfConnId(String connId, String isoLevel) throws SQLException {
        if (connId == null) connId = "SQLWorkspace default"; //$NON-NLS-1$
        ConnectionDetailMYSQL connDetail = sqlWorkspaceConnMap.get(connId);
        if (connDetail != null) connDetail.setIsolationLevel(isoLevel);
    }
}
