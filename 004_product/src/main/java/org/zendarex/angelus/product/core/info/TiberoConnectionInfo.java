/*
 * Manages the JDBC connections of one saved Tibero connection: separate, lazily opened physical
 * connections for the main use, the catalog browser, the SQL iterator, statement audit and any
 * number of keyed SQL workspaces. Each getter reuses its held ConnectionDetailTIBERO while the
 * connection is open. Otherwise it creates a new one and, for main, catalog and audit, checks the
 * database date against the license expiry and sets READ COMMITTED. Main and catalog also probe
 * the DBA role, the dictionary privilege and the instance number. Each detail holds one iBATIS
 * client and one session, built on first request from a role-specific mapping file, while schema
 * and plan-table settings live in the connection history record.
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

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.ProductLicense;
import org.zendarex.angelus.product.WorkbenchManager;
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

/**
 * Every connection getter and most client and session factories are synchronized on this instance,
 * so two roles are never opened for it at the same time.
 */
public class TiberoConnectionInfo extends CatalogConnectionBase implements IAssistConnectionInfo,
    ICatalogConnectionInfo, ISQLIteratorConnectionInfo, IStmtAuditConnectionInfo {
  
  /**
   * isExpired reads this with getDate, so the license expiry is compared with the database
   * server's date rather than the client clock.
   */
  private final static String sysdateQuery = "SELECT TO_CHAR(SYSDATE,'YYYY-MM-DD') FROM DUAL";
  
  /**
   * checkDbaRole scans every row and stops at the first GRANTED_ROLE equal to DBA, ignoring case.
   */
  private final static String rolesQuery = "SELECT GRANTED_ROLE, ADMIN_OPTION, DEFAULT_ROLE FROM USER_ROLE_PRIVS ";

  /**
   * A count above zero means the session holds the privilege; checkDictionaryPrivilege then sets
   * anyDictionaryGranted.
   */
  private final static String dbaPrivilegeQuery = "SELECT COUNT(*) AS COUNT  FROM SESSION_PRIVS WHERE PRIVILEGE = 'SELECT ANY DICTIONARY'";

  /**
   * loadInstanceNumber takes the first BigDecimal value in column 1 and keeps its int value.
   */
  private String instanceNumberQuery = "SELECT INSTANCE_NUMBER AS INSTANCE_NUM FROM V$INSTANCE";

  /**
   * Set only when a connect attempt fails with error code -17001 or -90401, and nothing here
   * clears it. From then on, any getter that needs a new connection rethrows lastError instead of
   * trying again.
   */
  protected boolean unavailable = false;
  
  /**
   * The failure that set unavailable, rethrown as-is by later getters.
   */
  protected SQLException lastError = null;

    /**
     * Main connection from openConnection; it is set back to null when its connection is found
     * closed, so the next call opens a fresh one.
     */
    private ConnectionDetailTIBERO mainConnection = null;

    /**
     * Detail behind getCatalogConnection; it is replaced in the same way as mainConnection.
     */
    private ConnectionDetailTIBERO catalogConnection = null;
    
    /**
     * Workspace connections by key, where a null key becomes "SQLWorkspace default".
     * getServerVersionCode reports how many entries there are, and entries whose setup threw are
     * kept too.
     */
    private LinkedHashMap<String, ConnectionDetailTIBERO> workspaceConnections = new LinkedHashMap<String, ConnectionDetailTIBERO>();
    
    /**
     * Detail behind getSQLIteratorConnection, created without the license check.
     */
    private ConnectionDetailTIBERO sqlIteratorConnection = null;
    
    /**
     * Detail behind getStmtAuditConnection, which is license-checked but skips the privilege
     * probes.
     */
    private ConnectionDetailTIBERO statementAuditConnection = null;

  /**
   * Created on first getSettings call and reused after that.
   */
  private Db2AssistProvider settings = null;
  
  /**
   * Only ever set to true, so once any main or catalog connection has seen the DBA role, it stays
   * true for the life of this object.
   */
  private boolean dbaGranted = false;
  
  /**
   * Typed view of the history record. While it is null, the schema and plan-table accessors below
   * return null and drop writes.
   */
  private ConnectionHistoryInfoTIBERO historyInfo = null;
  
  /**
   * Taken from the "internal_logon" property at construction and not read again by this class.
   */
  private String internalLogon = null;
  
  private boolean anyDictionaryGranted = false;

  /**
   * Null until a main or catalog connection loads it; each such open may overwrite it.
   */
  private Integer instanceNumber = null;
  
  
  /**
   * The order matters: properties must be non-null before get is called, and loadPlanTable runs
   * last. It only keeps the plan entry if historyInfo is already set, because setPlanTable ignores
   * writes while historyInfo is null.
   */
  public TiberoConnectionInfo(String connectionName,
      String host,
      String port,
      String database,
      String user,
      String password, 
      Properties properties, boolean temporal) {
    
    super(connectionName, host, port, database, user, password, temporal);
    
    this.properties = properties;
    
    internalLogon = (String) this.properties.get("internal_logon");
    
    // 8 is the same kind that initialize and withDefaultParameters test for.
    this.setKindOfDB(8);
    
    this.loadPlanTable();
  }

  /**
   * historyInfo is set only when the found history reports kind 8. The authority models learn the
   * connection key.
   */
  @Override
  protected void initialize() {
    history = WorkbenchManager.getInstance().findConnectionHistory(getConnName());
    
    if(history != null) {
    	if(history.getKindOfDB() == 8) {
    		historyInfo = (ConnectionHistoryInfoTIBERO) history;
    	}
    }
    
	  cache.setSecondaryId(getConnectionKey());
  }
  
  @Override
  public void dispose() {
    super.dispose();
  }
  
  /**
   * Hook that does nothing for this database.
   */
  protected void postCreateConnection(ConnectionDetail conn) {
    // nothing to do
  }

  
  
  @Override
  public void setHistory(ConnectionHistory conn) {
    super.setHistory(conn);
    // The cast is not checked, so a history of another kind throws ClassCastException here,
    // whereas initialize simply skips such histories.
    historyInfo = (ConnectionHistoryInfoTIBERO) super.history;
  }
  
  @Override
  public void closeSqlMapSession(SqlMapSession session) {
    // A null session is ignored, and a failure to close is printed and not rethrown.
    if(session != null) {
      try {
        session.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Runs the date query inside its own checkOut/checkIn bracket and returns true only when the
   * database date is strictly after the expiry. For example, a server date equal to the expiry day
   * gives false. If no row has a non-null date, the result is false.
   */
  private boolean isExpired(Connection connection, String expireDate) throws SQLException {
    boolean expired = false;
    
  	Date cDate = null;

    Statement stmt = null;
    ResultSet rs = null;
    
    try {
    	checkOut(connection);
    	
    	stmt = connection.createStatement();
    	rs = stmt.executeQuery(sysdateQuery);
    	
    	while(rs.next()) {
    		cDate = rs.getDate(1);
    		
    		if(cDate != null) {
    			break;
    			
    		}
    	}
    	
    	// The commit ends the query's transaction on the shared connection; on failure the
    	// rollback does the same before rethrowing.
    	connection.commit();
    	
    } catch (SQLException se) {
    	connection.rollback();

    	throw se;

    } finally {
    	
    	if(rs != null) {
    		try {
    			rs.close();
    		} catch(SQLException se) {
    		}    		
    	}
    	
    	if(stmt != null) {
    		try {
    			stmt.close();
    		} catch(SQLException se) {
    		}    		
    	}
    	
    	// checkIn sits in finally so that every checkOut is paired even when the query throws.
    	checkIn(connection);
    }
    
    try {
      if(cDate != null) {
    		// Date.valueOf accepts only yyyy-[m]m-[d]d text, and any other expiry format throws
    		// IllegalArgumentException.
    		if(cDate.after(Date.valueOf(expireDate))) {
    			expired = true;
    		}
      }
      
    } catch (IllegalArgumentException ia) {
    	// Both values are logged before the format error is rethrown to the caller.
    	System.out.println("ExpireDate: " + expireDate);
    	System.out.println("DatabaseDate: " + cDate);
    	
    	throw ia;
    } 
    
    return expired;
  }

  @Override
  public HashMap withDefaultParameters(HashMap parameterMap) {
    // The flag is put when the DBA role was seen and removed otherwise, so a map reused from an
    // earlier call cannot keep a stale ISGRANTEDDBA entry.
    HashMap pmap = super.withDefaultParameters(parameterMap);
    
    if(super.getKindOfDB() == 8) {
  	  if(isDbaGranted()) {
    	  pmap.put("ISGRANTEDDBA", "true");
    	  
    	} else {
    	  pmap.remove("ISGRANTEDDBA");
    	}
    }

    return pmap;
  }

  /**
   * Never resets dbaGranted to false; a connection without the role leaves an earlier true value
   * in place.
   */
  private void checkDbaRole(Connection connection) throws SQLException {
    Statement stmt = null;
    ResultSet rs = null;
    
    try {
    	checkOut(connection);
    	
    	stmt = connection.createStatement();
    	rs = stmt.executeQuery(rolesQuery);
    	
    	while(rs.next()) {
    		if(rs.getString("GRANTED_ROLE").equalsIgnoreCase("DBA")) {
    			dbaGranted = true;
    			
    			break;
    		}
    	}
    	
    	connection.commit();
    	
    } catch (SQLException se) {
    	connection.rollback();

    	throw se;

    } finally {
    	
    	if(rs != null) {
    		try {
    			rs.close();
    		} catch(SQLException se) {
    		}    		
    	}
    	
    	if(stmt != null) {
    		try {
    			stmt.close();
    		} catch(SQLException se) {
    		}    		
    	}
    	
    	checkIn(connection);
    }
  }

  /**
   * Like checkDbaRole, this can only set its flag, never clear it.
   */
  private void checkDictionaryPrivilege(Connection connection) throws SQLException {
    Statement stmt = null;
    ResultSet rs = null;
    
    try {
    	checkOut(connection);
    	
    	stmt = connection.createStatement();
    	rs = stmt.executeQuery(dbaPrivilegeQuery);
    	
    	while(rs.next()) {
    		if(rs.getInt("COUNT") > 0) {
    			anyDictionaryGranted = true;
    			
    			break;
    		}
    	}
    	
    	connection.commit();
    	
    } catch (SQLException se) {
    	connection.rollback();

    	throw se;

    } finally {
    	
    	if(rs != null) {
    		try {
    			rs.close();
    		} catch(SQLException se) {
    		}    		
    	}
    	
    	if(stmt != null) {
    		try {
    			stmt.close();
    		} catch(SQLException se) {
    		}    		
    	}
    	
    	checkIn(connection);
    }
  }

  /**
   * Values that are not BigDecimal are skipped, which leaves instanceNumber unchanged, possibly
   * null.
   */
  private void loadInstanceNumber(Connection connection) throws SQLException {
  	System.out.println(dbaGranted);

  	Statement stmt = null;
    ResultSet rs = null;
    
    try {
    	checkOut(connection);
    	
    	stmt = connection.createStatement();
    	rs = stmt.executeQuery(instanceNumberQuery);

    	while(rs.next()) {
    		Object data = rs.getObject(1);
    		if(data !=null && data instanceof BigDecimal) {
    			instanceNumber = ((BigDecimal)data).intValue();
    			break;
    		}
    	}
    	
    } catch (SQLException se) {
    	connection.rollback();

    	throw se;

    } finally {
    	
    	if(rs != null) {
    		try {
    			rs.close();
    		} catch(SQLException se) {
    		}    		
    	}
    	
    	if(stmt != null) {
    		try {
    			stmt.close();
    		} catch(SQLException se) {
    		}    		
    	}
    	
    	checkIn(connection);
    }
  }

  /**
   * On the first call it creates the connection, checks the license, sets isolation, runs the
   * three probes in order and builds the object-browser client. Later calls reuse the connection
   * while it is open. A closed one is reset and the detail dropped, and the method calls itself
   * once, taking the creation branch.
   */
  public synchronized Connection openConnection() throws SQLException {
    Connection connection = null;

    if(mainConnection == null) {
    	
    	if(unavailable) {
    		throw lastError;
    	}
    	
    	try {
    		mainConnection = (ConnectionDetailTIBERO) (Object) createConnection();
    	} catch(SQLException se) {
    		int errorCode = se.getErrorCode();
    		
    		// Only these two codes make the failure sticky. Any other error is rethrown, and the
    		// next call tries again.
    		if(errorCode == -17001 || errorCode == -90401) {
    			unavailable = true;
    			
    			lastError = se;
    		}
    		
    		throw se;
    	}
    	
    	ProductLicense license = WorkbenchManager.getInstance().getInterfaceHandler();
    	
    	connection = mainConnection.getConnection();
    	
    	// On expiry the detail is closed and an exception thrown, but the field keeps the closed
    	// detail. The next call therefore goes through the closed-connection branch and checks the
    	// license again.
    	if(isExpired(connection, license.getExpireDate())) {
    		mainConnection.close();
    		
    		throw new SQLException(Messages2.expiredLicense);
    	}
    	
    	// Isolation is set before the probes, so they already run under READ COMMITTED.
    	connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
    	
    	// An SQLException from any probe propagates with mainConnection already set, and a later
    	// call just reuses the connection.
    	checkDbaRole(connection);

    	checkDictionaryPrivilege(connection);

    	loadInstanceNumber(connection);

    	// A failure to build the client is only printed; the connection is still returned.
    	try {
    		createObjectBrowserClient(connection);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    } else {
    	connection = mainConnection.getConnection();
      // resetConnection receives the dead or null connection before the field is cleared, and the
      // recursive call then builds its replacement.
      if(connection == null || connection.isClosed()) {
    	  resetConnection(connection);

        mainConnection = null;
        
        connection = openConnection();
      }
    }
    
    return connection;
  }
  
  @Override
  public synchronized Connection getCatalogConnection() throws SQLException {
	  Connection connection = null;
	  
	  if(catalogConnection == null) {
		  if(unavailable) {
			  throw lastError;
		  }

	      try {
	    	  catalogConnection = (ConnectionDetailTIBERO) (Object) createConnection();
	      } catch (SQLException se) {
	          int errorCode = se.getErrorCode();
	            
	          if(errorCode == -17001 || errorCode == -90401) {
	        	  unavailable = true;
	        	  
	        	  lastError = se;
	          }
	          
	          throw se;
	      }

		  ProductLicense license = WorkbenchManager.getInstance().getInterfaceHandler();
		  
		  connection = catalogConnection.getConnection();

		  if(isExpired(connection, license.getExpireDate())) {
			  catalogConnection.close();
			  
			  throw new SQLException(Messages2.expiredLicense);
		  }
		  
		  connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		  
		  checkDbaRole(connection);

		  checkDictionaryPrivilege(connection);

		  loadInstanceNumber(connection);

	      try {
	        createObjectBrowserClient(connection);
	      } catch (Exception e) {
	        e.printStackTrace();
	      }
	      
	  } else {
      connection = catalogConnection.getConnection();
		  if((connection == null) || connection.isClosed()) {
    	  resetConnection(connection);
		  
		  catalogConnection = null;

		  connection = getCatalogConnection();
	  }
	  }
	  
	  return connection;
  }
  
  /**
   * Returns null when no detail is registered for the connection. A client already on the detail
   * is returned whatever mapping file built it, so the first factory called on a connection
   * decides its mapping.
   */
  private synchronized SqlMapClient createObjectBrowserClient(Connection connection) throws Exception {
	  SqlMapClient client = null;
	  
    ConnectionDetail conn = getConnectionDetail(connection);
    
    if(conn == null)
      return client;
    
    client = conn.getSqlMapClient();
    
    if(client == null) {
      client = createIBatisSqlMap("/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigTIBERO.xml",
    		  PluginUtils.getPluginVersion("org.zendarex.angelus.product"));
      client.setUserConnection(connection);
      
      conn.setSqlMapClient(client);
    }
    
    return client;
  }
  
  @Override
  public synchronized SqlMapSession getCatalogSqlMapSession(Connection conn) throws Exception {
	  SqlMapSession session = null;
	  
	  ConnectionDetail cd = getConnectionDetail(conn);

	  if(cd == null)
		  return session;
	  
	  session = cd.getSqlMapSession();
	  
	  if(session == null) {
		  session = createObjectBrowserClient(conn).openSession(conn);
		  cd.setSqlMapSession(session);
	  }
	  
	  return session;
  }
  
  /**
   * Explain mappings come from the explain resources plugin, whose version is passed instead of
   * the product's.
   */
  private synchronized SqlMapClient createExplainClient(Connection connection) throws Exception {
	  SqlMapClient client = null;
	  
	  ConnectionDetail conn = getConnectionDetail(connection);
	    
	  if(conn.getSqlMapClient() == null) {
	      client = createIBatisSqlMap("org/zendarex/angelus/explain/tibero/resources/data/ibatis/config/sqlMapConfigTIBERO.xml",
	    		  PluginUtils.getPluginVersion("org.zendarex.angelus.explain.resources"));
	      client.setUserConnection(connection);
	      
	      conn.setSqlMapClient(client);
	    } else {
	      client = conn.getSqlMapClient();
	    }
	  
	  return client;
  }
  
  /**
   * If the detail already holds a session made by another factory, that session is returned as it
   * is.
   */
  public synchronized SqlMapSession getExplainSqlMapSession(Connection conn) throws Exception {
	  SqlMapSession session = null;
	  
	  ConnectionDetail cd = getConnectionDetail(conn);

	  if(cd == null)
		  return session;
	  
	  session = cd.getSqlMapSession();
	  
	  if(session == null) {
		  session = createExplainClient(conn).openSession(conn);
		  cd.setSqlMapSession(session);
	  }
	  
	  return session;
  }
  
  @Override
  public synchronized Connection getSQLIteratorConnection() throws SQLException {
	  Connection connection = null;
	  
	  if(sqlIteratorConnection == null) {

		  if(unavailable) {
			  throw lastError;
		  }

		  try {
			  sqlIteratorConnection = (ConnectionDetailTIBERO) (Object) createConnection();
		  } catch (SQLException se) {
			  int errorCode = se.getErrorCode();

			  if(errorCode == -17001 || errorCode == -90401) {
				  unavailable = true;

				  lastError = se;
			  }
			  
			  throw se;
		  }

		  // The returned license object is not examined here, so this role opens without an expiry
		  // check.
		  WorkbenchManager.getInstance().getInterfaceHandler();
		  
		  try {
			  connection = sqlIteratorConnection.getConnection();
			  
			  createSqlIteratorClient(connection);
			  
			  if(history != null && history instanceof ConnectionHistoryInfoTIBERO) {
				  ConnectionHistoryInfoTIBERO chInfo = (ConnectionHistoryInfoTIBERO) history;
				  
				  if(chInfo.getSQLIteratorSchema() == null) {
					  chInfo.setSQLIteratorSchema(this.getUser().toUpperCase());
				  } else {
					  setCurrentSchema4(connection, chInfo.getSQLIteratorSchema());
				  }
			  }
		  } catch (Exception e) {
			  e.printStackTrace();
		  }

		  try {
			  String sqlIteratorSchema = historyInfo.getSQLIteratorSchema();
			  
			  if(sqlIteratorSchema == null) {
				  // The current schema reported by the session serves as the default, with the
				  // database name as a second fallback.
				  sqlIteratorSchema = this.getDatabaseVersionString(connection);
				  
				  if(sqlIteratorSchema == null) {
					  sqlIteratorSchema = this.getDatabase();
					  
					  setCurrentSchema4(connection, sqlIteratorSchema);
				  }
				  
		          historyInfo.setSQLIteratorSchema(sqlIteratorSchema);
			  } 
			  
			  setCurrentSchema4(connection, sqlIteratorSchema);
	      } catch (Exception e) {
	          e.printStackTrace();
	      }
	      
	  } else {
	      connection = sqlIteratorConnection.getConnection();
			  if ((connection == null) || connection.isClosed()) {
	    	  resetConnection(connection);

	    	  sqlIteratorConnection = null;
	        
			  connection = getSQLIteratorConnection();
		  }
	  }
	  
	  return connection;
  }
  
  /**
   * Uses the SQL iterator mapping file only when the detail has no client yet.
   */
  private synchronized SqlMapClient createSqlIteratorClient(Connection connection) throws Exception {
    SqlMapClient client = null;
    
    ConnectionDetail conn = getConnectionDetail(connection);
    
    if(conn.getSqlMapClient() == null) {
      client = createIBatisSqlMap("/org/zendarex/angelus/product/functions/sqlIterator/data/ibatis/config/sqlMapConfigTIBERO.xml",
    		  PluginUtils.getPluginVersion("org.zendarex.angelus.product"));
      client.setUserConnection(connection);
      
      conn.setSqlMapClient(client);
    } else {
      client = conn.getSqlMapClient();
    }
    
    return client;
  }
  
  @Override
  public synchronized SqlMapSession getSQLIteratorMapSession(Connection conn) throws Exception {
    SqlMapSession session = null;
    
    ConnectionDetail cd = getConnectionDetail(conn);

    if(cd == null)
      return session;
    
    session = cd.getSqlMapSession();
    
    if(session == null) {
      session = createSqlIteratorClient(conn).openSession(conn);
      cd.setSqlMapSession(session);
    }
    
    return session;
  }

  
  @Override
  public synchronized Connection getSQLWorkspaceConnection(String key) throws SQLException {
	  Connection connection = null;
	  
	  if(key == null)
		  key = "SQLWorkspace default"; 

	  ConnectionDetailTIBERO conn = workspaceConnections.get(key);
	  
	  if(conn == null) {

		  if(unavailable) {
			  throw lastError;
		  }

		  try {
			  conn = (ConnectionDetailTIBERO) (Object) createConnection();
		  } catch (SQLException se) {
			  int errorCode = se.getErrorCode();

			  if(errorCode == -17001 || errorCode == -90401) {
				  unavailable = true;

				  lastError = se;
			  }
			  
			  throw se;
		  }
	      
		  try {
			  connection = conn.getConnection();
			  
			  createWorkspaceSqlMapClient(connection);
			  
			  String sqlWorkspaceSchema = historyInfo.getSQLWorkspaceSchema();
			  if(sqlWorkspaceSchema == null) {
				  sqlWorkspaceSchema = this.getDatabaseVersionString(connection);
				  
				  if(sqlWorkspaceSchema == null) {
					  sqlWorkspaceSchema = this.getUser().toUpperCase();
					  
					  setCurrentSchema4(connection, sqlWorkspaceSchema);
				  }
				  
		          historyInfo.setSQLWorkspaceSchema(sqlWorkspaceSchema);
			  } 
			  
			  setCurrentSchema4(connection, sqlWorkspaceSchema);
	      
		      // The connection is stored after client and schema setup. If a step throws, it is
		      // stored in the catch below, so the next call for this key reuses it.
		      workspaceConnections.put(key, conn);
		      
		  } catch (Exception e) {
		      workspaceConnections.put(key, conn);
		      e.printStackTrace();
		  }
		  
		  
	  } else {
      connection = conn.getConnection();
		  if ((connection == null) || connection.isClosed()) {
    	  resetConnection(connection);

		  workspaceConnections.remove(key);
		  
		  connection = getSQLWorkspaceConnection(key);
		  
		  // conn still points to the old detail, so a schema set through setWorkspaceSchema
		  // survives reconnection and overrides the history schema applied during creation.
		  if(conn != null && conn.getSchema() != null)
				setCurrentSchema4(connection, conn.getSchema());
	  }
	  }
	  
	  return connection;
  }
  
  @Override
  public synchronized void closeSqlWorkspaceConnection(String key) {
  	if(workspaceConnections != null) {
		  ConnectionDetailTIBERO cd = workspaceConnections.get(key);
  		
  		if(cd != null) {
  			Connection connection = cd.getConnection();
  			
  			try {
  				if(connection != null && !connection.isClosed()) {
  					resetConnection(connection);
  				}
  			} catch(Exception e) {
  				e.printStackTrace();
  			}
  		}
  		
  		workspaceConnections.remove(key);
  	}
  }
  
  @Override
  public boolean hasSqlWorkspace(String key) {
  	if(workspaceConnections != null) {
  		ConnectionDetail cd = workspaceConnections.get(key);
  		if(cd != null)
  			return cd.isUsable();
  	}
  	
  	return false;
  }
  
  @Override
  public int getServerVersionCode() {
  	if(workspaceConnections != null)
  		return workspaceConnections.size();

  	return 0;
  }
  
  /**
   * setCurrentSchema issues SAVEPOINT with the given name, so this marks KEY_DEFAULT_SAVEPOINT for
   * rollbackDefaultSavepoint to return to.
   */
  public void createDefaultSavepoint(Connection connection) throws SQLException {
    setCurrentSchema(connection, "KEY_DEFAULT_SAVEPOINT");
  }

  @Override
  public void setCurrentSchema(Connection connection, String sessionProperty) throws SQLException {
    PreparedStatement pStmt = null;
    
    try {
          // The name is spliced into the statement text, so it has to be a valid savepoint
          // identifier.
          pStmt = connection.prepareStatement("SAVEPOINT " + sessionProperty);
          pStmt.execute();
          System.out.println("Set SAVEPOINT");
    } finally {
      if(pStmt != null) {
        pStmt.close();
      }
    }
  }
  
  public void rollbackDefaultSavepoint(Connection connection) throws SQLException {
    // setSessionProperty issues ROLLBACK TO, which requires createDefaultSavepoint to have run
    // earlier in the same transaction.
    setSessionProperty(connection, "KEY_DEFAULT_SAVEPOINT");
  }

  @Override
  public void setSessionProperty(Connection connection, String sessionProperty) throws SQLException {
    PreparedStatement pStmt = null;
    
    try {
          pStmt = connection.prepareStatement("ROLLBACK TO " + sessionProperty);
          pStmt.execute();
          System.out.println("Rollback to SAVEPOINT");
    } finally {
      if(pStmt != null) {
        pStmt.close();
      }
    }
  }

  /**
   * Deletes the plan table through a DeletePlanTableAction run asynchronously on the workspace
   * session, with variables as its parameter map. The method returns before the delete finishes,
   * and any error is printed, not thrown.
   */
  @Override
  public void applySessionParameters(Connection connection, HashMap<String, Object> variables) throws SQLException {
    try {
      DeletePlanTableAction action = new DeletePlanTableAction();
      
      action.setConnectionKey(this.getConnectionKey());
      action.setParameterMap(variables);
      // Fetching the session may create the workspace client on this connection's detail as a side
      // effect.
      action.setSqlMapSession(this.getSQLWorkspaceSqlMapSession(connection));
      action.setId("Delete PLAN_TABLE");
      action.setSqlId("TIBERO.queryView.sql.deletePlanTable");
      
      try {
      	ThreadDispatcher.async(action, "Delete PLAN_TABLE");
      } catch(Exception e) {
        e.printStackTrace();
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public SqlMapSession getSQLWorkspaceSqlMapSession(Connection conn) throws Exception {
	  SqlMapSession session = null;
	  
	  ConnectionDetail cd = getConnectionDetail(conn);

	  if(cd == null)
		  return session;
	  
	  session = cd.getSqlMapSession();
	  
	  if(session == null) {
		  session = createWorkspaceSqlMapClient(conn).openSession(conn);
		  cd.setSqlMapSession(session);
	  }
	  
	  return session;
  }
  
  @Override
  protected SqlMapClient createWorkspaceSqlMapClient(Connection connection) throws Exception {
	  SqlMapClient client = null;
	  
	  ConnectionDetail conn = getConnectionDetail(connection);
    
    if(conn == null)
      return client;
    
    client = conn.getSqlMapClient();
    
    if(client == null) {
      client = createIBatisSqlMap("org/zendarex/angelus/product/functions/sqlWorkspace/data/ibatis/config/sqlMapConfigTIBERO.xml",
    		  PluginUtils.getPluginVersion("org.zendarex.angelus.product"));
      client.setUserConnection(connection);
      
      conn.setSqlMapClient(client);
      
    }
    
    return client;
  }
  
  @Override
  protected synchronized SqlMapClient createSqlMapClient(Connection connection) throws Exception {
    SqlMapClient client = null;
    
    ConnectionDetail conn = getConnectionDetail(connection);
    
    if(conn.getSqlMapClient() == null) {
      client = createIBatisSqlMap("/org/zendarex/angelus/product/common/data/ibatis/config/sqlMapConfigTIBERO.xml",
    		  PluginUtils.getPluginVersion("org.zendarex.angelus.product"));
      
      client.setUserConnection(connection);
      conn.setSqlMapClient(client);
    } else {
      client = conn.getSqlMapClient();
    }
    
    return client;
  }
  
  @Override
  public synchronized SqlMapSession createSqlMapSession(Connection conn) throws Exception {
	  SqlMapSession session = null;
	  
	  ConnectionDetail cd = getConnectionDetail(conn);

	  if(cd == null)
		  return session;
	  
	  session = cd.getSqlMapSession();
	  
	  if(session == null) {
		  session = createSqlMapClient(conn).openSession(conn);
		  cd.setSqlMapSession(session);
	  }
	  
	  return session;
  }
  
  
  @Override
  public synchronized Connection getStmtAuditConnection() throws SQLException {
    Connection connection = null;
    
    if(statementAuditConnection == null) {
      if(unavailable) {
        throw lastError;
      }

      try {
    	  statementAuditConnection = (ConnectionDetailTIBERO) (Object) createConnection();
      } catch (SQLException se) {
          int errorCode = se.getErrorCode();
            
          if(errorCode == -17001 || errorCode == -90401) {
            unavailable = true;
            
            lastError = se;
          }
          
          throw se;
      }

      ProductLicense license = WorkbenchManager.getInstance().getInterfaceHandler();
      
      connection = statementAuditConnection.getConnection();

      if(isExpired(connection, license.getExpireDate())) {
        statementAuditConnection.close();
        
        throw new SQLException(Messages2.expiredLicense);
      }
      
      connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
      
      try {
        createStmtAuditClient(connection);
      } catch (Exception e) {
        e.printStackTrace();
      }
      
    } else {
      connection = statementAuditConnection.getConnection();
      if(connection == null || connection.isClosed()) {
    	  resetConnection(connection);

        statementAuditConnection = null;

        connection = getStmtAuditConnection();
      }
    }
    
    return connection;
  }
  
  /**
   * Statement-storage mapping file, used only when the detail has no client yet.
   */
  private synchronized SqlMapClient createStmtAuditClient(Connection connection) throws Exception {
	  SqlMapClient client = null;
	  
	  ConnectionDetail conn = getConnectionDetail(connection);
	    
	    if(conn == null) {
	      return client; 
	    }
	    
    client = conn.getSqlMapClient();
    
    if(client == null) {
      client = createIBatisSqlMap("/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigStmtStorageTIBERO.xml",
    		  PluginUtils.getPluginVersion("org.zendarex.angelus.product"));
      client.setUserConnection(connection);
      
      conn.setSqlMapClient(client);
    }
    
    return client;
  }
  
  @Override
  public synchronized SqlMapSession getStmtAuditSqlMapSession(Connection conn) throws Exception {
	  SqlMapSession session = null;
	  
	  ConnectionDetail cd = getConnectionDetail(conn);

	  if(cd == null)
		  return session;
	  
	  session = cd.getSqlMapSession();
	  
	  if(session == null) {
		  session = createStmtAuditClient(conn).openSession(conn);
		  cd.setSqlMapSession(session);
	  }
	  
	  return session;
  }

  @Override
  public List listDatabaseObjects(Connection conn) throws SQLException {
  	List outputs = new ArrayList();
  	
  	Statement stmt = null;
  	ResultSet rs = null;
  	
  	try {
  		checkOut(conn);
  		
  		stmt = conn.createStatement();
  		
    	StringBuffer sBuffer = new StringBuffer("SELECT USERNAME FROM ALL_USERS GROUP BY USERNAME ORDER BY USERNAME");
    	
    	rs = stmt.executeQuery(sBuffer.toString());

    	String tmp = null;
			while(rs.next()) {
				tmp = rs.getString(1);
				
				if(tmp != null && tmp.trim().length() > 0)
					outputs.add(tmp.trim());
			}
  		
  		conn.commit();
  	} catch(SQLException se) {
  		se.printStackTrace();
  		
  		conn.rollback();
  		
  	} finally {
  		if(stmt != null) {
  			try {
  				stmt.close();
  			} catch(SQLException se) {
  			}
  		}
  		
  		if(rs != null) {
  			try {
  				rs.close();
  			} catch(SQLException se) {
  			}
  		}
  		
  		checkIn(conn);
  	}

  	return outputs;
  }
  
  @Override
  public List listObjectsInSchema(Connection conn, String schema) throws SQLException {
    List outputs = new ArrayList();
    
  	try {
    		HashMap<String, Object> pMap = new HashMap<String, Object>();
        pMap.put("__SCHEMA__", schema);
        // DBA state enters the map here as ISGRANTEDDBA; the returned map is not used.
        this.withDefaultParameters(pMap);
    	
    		IBatisSqlAction action = new IBatisSqlAction();

    		action.setConnectionKey(this.getConnectionKey());
    		action.setSqlMapSession(this.getCatalogSqlMapSession(getCatalogConnection()));
  
    		action.setParameterMap(pMap);
    		action.setSqlId("catalog.table.import.tibero.common.getTableList");
    		action.setTarget(null);
    		
    		action.run();
  
    		SqlResult sResult = action.getSqlResult();
    		
    		if(sResult == null)
    			return outputs;
    		
    		if(sResult.getException() == null){
    			List aResult = sResult.getRows();
    			
    			String temp = null;
    			for(Iterator iter = aResult.iterator(); iter.hasNext();) {
    				List elementList = (List) iter.next();

    				temp = (String) elementList.get(0);

    				outputs.add(temp.trim());
    			}
    		} else {
    	    	MessageDialog.openError(Display.getDefault().getActiveShell(), Messages2.errorTitle, 
    	    			Messages2.tableListError, sResult.getException());
    		}
    	} catch(Exception se) {
    		se.printStackTrace();
    	}
    	
    	return outputs;
    }
  

  
  @Override
  public String getDatabaseVersionString(Connection conn) throws SQLException {
    String version = this.getUser();
    
  	Statement stmt = null;
  	ResultSet rs = null;
  	
  	try {
  		checkOut(conn);
  		
  		stmt = conn.createStatement();
  		
    	StringBuffer sBuffer = new StringBuffer("SELECT SYS_CONTEXT('USERENV', 'CURRENT_SCHEMA') FROM DUAL");
    	
    	rs = stmt.executeQuery(sBuffer.toString());

			if(rs.next()) {
				version = rs.getString(1);
			}
  		
  		conn.commit();
  	} catch(SQLException se) {
  		se.printStackTrace();
  		
  		conn.rollback();
  	} finally {
  		if(stmt != null) {
  			try {
  				stmt.close();
  			} catch(SQLException se) {
  			}
  		}
  		
  		if(rs != null) {
  			try {
  				rs.close();
  			} catch(SQLException se) {
  			}
  		}
  		
  		checkIn(conn);
  	}

  	return version.trim();
  }

  /**
   * Does nothing for a null or empty schema. Otherwise it switches the session schema. If history
   * has no plan table yet, it looks for a PLAN_TABLE owned by that schema and stores it as
   * schema-qualified, for example APP.PLAN_TABLE. Once a plan table is recorded, later schema
   * switches leave it alone.
   */
  public void setCurrentSchema4(Connection conn, String currentSchema) throws SQLException {
	  Statement stmt = null;
	  ResultSet rs = null;
	  String planTable = null;
	  
	  if(currentSchema != null && currentSchema.length() > 0) {
		  try {
			  checkOut(conn);
			  
			  stmt = conn.createStatement();
			  String sql = null;
			  sql = "ALTER SESSION SET CURRENT_SCHEMA = $_EXPLAIN_SQLID_$";
			  
			  // toSchemaIdentifier decides whether the name goes into the statement bare or
			  // double-quoted.
			  sql = sql.replace("$_EXPLAIN_SQLID_$",toSchemaIdentifier(currentSchema));
			  if(sql != null) {
				  stmt.execute(sql);
			  }
			  
			  //schem이 바뀌었기 때문에 Plan Table을 다시 한번 확인한다. 
		       planTable = historyInfo.getPlanTable();
		       
		       if(planTable== null || planTable.equals("")){

			       sql = "SELECT OBJECT_NAME AS PLANTB_CNT FROM ALL_OBJECTS WHERE OWNER = '#_OWNER_#' AND OBJECT_NAME = 'PLAN_TABLE' AND ROWNUM <= 1";
			       // Single quotes are doubled so the schema name stays one string literal in the
			       // owner filter.
			       sql = sql.replace("#_OWNER_#", currentSchema.replace("'", "''"));
				       
				       if(sql != null) {
				    	   rs = stmt.executeQuery(sql);
						   
						   if(rs.next()){
							   planTable = rs.getString(1);
						   }else{
							   planTable = null;
						   }
	
						  //조회 결과가 없으면 Plan Table 설정을 지운다.
						 if(planTable != null && !planTable.equals("")){
							  planTable = currentSchema + "."+planTable;
							  historyInfo.setPlanTable(planTable);
						  }else if(planTable == null){
							  historyInfo.setPlanTable(null);
						  }
				       }
		       }

			  conn.commit();
		  } catch(SQLException se) {
			  se.printStackTrace();

			  conn.rollback();

			  // SQL errors are rolled back and rethrown, so callers see a failed schema switch.
			  throw se;
		  } finally {
			  if(stmt != null) {
				  try {
					  stmt.close();
				  } catch(SQLException se) {
				  }
			  }
			  
			  if(rs != null) {
				  try {
					  rs.close();
				  } catch(SQLException se) {
				  }
			  }
			  
			  checkIn(conn);
		  }
	  }
  }

  /**
   * Names of a letter followed by letters, digits, _, $ or # pass unchanged, as does text already
   * wrapped in one pair of quotes with none inside. Everything else is quoted with inner quotes
   * doubled: my schema becomes "my schema", and a"b becomes "a""b".
   */
  private static String toSchemaIdentifier(String schema) {
    if(schema.matches("[A-Za-z][A-Za-z0-9_$#]*")) {
      return schema;
    }
    if(schema.length() > 2 && schema.startsWith("\"") && schema.endsWith("\"")
        && schema.indexOf('"', 1) == schema.length() - 1) {
      return schema;
    }
    return "\"" + schema.replace("\"", "\"\"") + "\"";
  }

  public boolean isDbaGranted() {
    return dbaGranted;
  }

	public boolean isAnyDictionaryGranted() {
		return anyDictionaryGranted;
	}

    /**
     * Null until a main or catalog connection has loaded it.
     */
    public Integer getInstanceNumber() {
      return instanceNumber;
    }
  
  /**
   * Always false for this database.
   */
  @Override
  public boolean isConnectedToZOS() {
    return false;
  }
  
  public boolean isFailover() {
    return false;
  }
  
  /**
   * This and the accessors below read and write the history record. They return null, or ignore
   * the write, while no TIBERO history is attached.
   */
  @Override
  public String getCatalogSchema() {
    return (historyInfo != null ? historyInfo.getCatalogSchema() : null);
  }

  @Override
  public void setCatalogSchema(String schema) {
    if(historyInfo != null)
      historyInfo.setCatalogSchema(schema);
  }
  
  public String getDefaultSchema() {
    return (historyInfo != null ? historyInfo.getDefaultSchema() : null);
  }

  public void setDefaultSchema(String schema) {
    if(historyInfo != null)
      historyInfo.setDefaultSchema(schema);
  }
  
  public String getSQLWorkspaceSchema() {
    return (historyInfo != null ? historyInfo.getSQLWorkspaceSchema() : null);
  }

  public void setSQLWorkspaceSchema(String schema) {
    if(historyInfo != null)
      historyInfo.setSQLWorkspaceSchema(schema);
  }
  
  public String getSQLIteratorSchema() {
    return (historyInfo != null ? historyInfo.getSQLIteratorSchema() : null);
  }

  public void setSQLIteratorSchema(String schema) {
    if(historyInfo != null)
      historyInfo.setSQLIteratorSchema(schema);
  }
  
	public String getPlanTable() {
    return (historyInfo != null ? historyInfo.getPlanTable() : null);
	}

	public void setPlanTable(String planTable) {
    if(historyInfo != null)
      historyInfo.setPlanTable(planTable);
	}
	
  public String getXplanDisplay() {
    return (historyInfo != null ? historyInfo.getXplanDisplay() : null);
  }

  public void setXplanDisplay(String xplanTable) {
    if(historyInfo != null)
      historyInfo.setXplanDisplay(xplanTable);
  }
  
  public String getXplanFormat() {
    return (historyInfo != null ? historyInfo.getXplanFormat() : null);
  }

  public void setXplanFormat(String xplanTable) {
    if(historyInfo != null)
      historyInfo.setXplanFormat(xplanTable);
  }
  
  /**
   * Created once on first call, keyed by the connection key, and then reused.
   */
  public Db2AssistProvider getSettings() {
    if(settings == null) {
      settings = new Db2AssistProvider(getConnectionKey());
    }
    
    return settings;
  }

	public String getInternalLogon() {
		return internalLogon;
	}

	/**
	 * Looks up the plan entry the workbench keeps for this connection key; a null or empty entry
	 * leaves the setting untouched.
	 */
	private void loadPlanTable() {
		String planTable = WorkbenchManager.getInstance().getPlanEntry(this.getConnectionKey());

		if(planTable!= null && planTable.length() > 0)
			this.setPlanTable(planTable);
	}

	/**
	 * Only records the schema on an existing workspace detail, and unknown keys are ignored.
	 * getSQLWorkspaceConnection reads it back with getSchema when it replaces a closed connection.
	 */
	public void setWorkspaceSchema(String key, String schema) throws SQLException {
	  if(key == null)
		  key = "SQLWorkspace default";

	  ConnectionDetailTIBERO conn = workspaceConnections.get(key);
	  
		  if(conn != null) {
			  conn.setSchema(schema);
		  }
	}
	 
	/**
	 * Passes the level to an existing workspace detail only; an unknown key is ignored without
	 * error.
	 */
	public void setWorkspaceIsolationLevel(String key, String level) throws SQLException {
	  if(key == null)
		  key = "SQLWorkspace default";

	  ConnectionDetailTIBERO conn = workspaceConnections.get(key);
	  
		  if(conn != null) {
			  conn.setIsolationLevel(level);
		  }

	}
	  
	/**
	 * Returns the lazily created settings object.
	 */
	@Override
	public AbstractAssistInfo getConnectionModel() {
		return getSettings();
	}
 
}
