/*
 * Manages MariaDB connections for one configured connection. Each role (main, catalog, SQL
 * iterator, statement audit, and one workspace connection per key name) gets its own JDBC
 * connection, created on first request and held in a ConnectionDetailMARIADB. A held connection
 * that is later found null or closed is reset, dropped and rebuilt by the same method calling
 * itself. Each connection lazily gets one iBatis SqlMapClient built from a config resource, and
 * one SqlMapSession opened from that client, both cached on its detail. Schema and isolation
 * choices are saved to history2 and restored when a connection is created, and public connection
 * methods are synchronized on this instance.
 */
package org.zendarex.angelus.product.core.info;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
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
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoMARIADB;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.info.ConnectionDetail;
import org.zendarex.develop.plugin.info.ConnectionDetailMARIADB;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.utils.PluginUtils;
import org.eclipse.swt.widgets.Display;

public class MariaDbConnectionInfo extends CatalogConnectionBase implements
    IAssistConnectionInfo, ICatalogConnectionInfo,
    ISQLIteratorConnectionInfo, IStmtAuditConnectionInfo {

  /**
   * Reads the date from the database server, not the client, so the expiry check in isExpired uses
   * the server's clock. The yyyy-mm-dd text is read back with getDate.
   */
  private static final String CURRENT_DATE_QUERY = "SELECT DATE_FORMAT(NOW(), '%Y-%m-%d')";

  /**
   * Shared by every connection role. A creation failure with error code 1045 sets this flag and
   * stores the exception. After that, each getter that would create a connection rethrows the
   * stored exception without contacting the server. Nothing in this class clears the flag.
   */
  protected boolean accessDenied = false;
  protected SQLException accessDeniedError = null;

  /**
   * Detail for the main connection. It is null until getMainConnection first runs, and set back to
   * null when its connection is found closed so it can be rebuilt.
   */
  private ConnectionDetailMARIADB mainDetail = null;

  private ConnectionDetailMARIADB catalogDetail = null;

  /**
   * Workspace connections by key name, where a null key is stored as "default". An entry is added
   * when the connection is created and removed by closeSqlWorkspaceConnection or when its
   * connection is found closed.
   */
  private LinkedHashMap<String, ConnectionDetailMARIADB> workspaceDetails = new LinkedHashMap<String, ConnectionDetailMARIADB>();

  private ConnectionDetailMARIADB sqlIteratorDetail = null;

  private ConnectionDetailMARIADB stmtAuditDetail = null;

  /**
   * Created on first use by getStateHolder, and also returned by getConnectionModel.
   */
  private GenericAssistInfo stateHolder = null;


  /**
   * The inherited history cast to the MariaDB type, assigned only in setHistory. The schema and
   * isolation accessors below treat null as "no history". The connection setup blocks use it
   * inside try blocks that only print errors.
   */
  private ConnectionHistoryInfoMARIADB history2 = null;

  public MariaDbConnectionInfo(final String aName, final String aUrl,
      final String aPort, final String aUsername, boolean showPass) {
    super(aName, aUrl, aPort, aUsername, showPass);
    this.setKindOfDB(5);
  }


  public MariaDbConnectionInfo(final String aName, final String aUrl,
      final String aPort, final String aUsername, final String aPassword,
      final String aDatabase, Properties aProperties, boolean showPass) {
    super(aName, aUrl, aPort, aUsername, aPassword, aDatabase, showPass);
    this.properties = aProperties;
    this.setKindOfDB(5);
  }

  @Override
  protected void initialize() {
    // Keys the cache's secondary id to this connection's key.
    cache.setSecondaryId(getConnectionKey());
  }

  @Override
  public void dispose() {
    super.dispose();
  }


  protected void postCreateConnection(final ConnectionDetail connectionDetail) {
  }

  @Override
  public void setHistory(final ConnectionHistory ch) {
    super.setHistory(ch);
    // The cast throws ClassCastException if the history passed in is not the MariaDB kind.
    history2 = (ConnectionHistoryInfoMARIADB) super.history;
  }

  /**
   * Runs CURRENT_DATE_QUERY between checkOut and checkIn, using the first non-null date row. It
   * commits on success and rolls back and rethrows on SQL failure. It returns true only when the
   * server date is strictly after aExpireDate, so equal dates are not expired. It returns false
   * when the query yields no date.
   */
  private boolean isExpired(Connection aConnection, String aExpireDate)
      throws SQLException {
    boolean expired = false;
    java.sql.Date currentDate = null;
    Statement statement = null;
    ResultSet rs = null;
    try {
      checkOut(aConnection);
      statement = aConnection.createStatement();
      rs = statement.executeQuery(CURRENT_DATE_QUERY);
      while (rs.next()) {
        currentDate = rs.getDate(1);
        if (currentDate != null) {
          break;
        }
      }
      aConnection.commit();
    } catch (final SQLException e) {
      aConnection.rollback();
      throw e;
    } finally {
      if (rs != null) {
        try {
          rs.close();
        } catch (final SQLException e) {
          // ignore this
        }
      }
      if (statement != null) {
        try {
          statement.close();
        } catch (final SQLException e) {
          // ignore this
        }
      }
      checkIn(aConnection);
    }

    // expired when the server date is after aExpireDate
    if (currentDate != null) {
      // Date.valueOf accepts only yyyy-[m]m-[d]d text, and throws IllegalArgumentException for
      // null or any other format.
      final java.sql.Date expireDate = java.sql.Date.valueOf(aExpireDate);
      if (currentDate.after(expireDate)) {
        expired = true;
      }
    }
    return expired;
  }

  @Override
  @SuppressWarnings("unchecked")
  public HashMap withDefaultParameters(final HashMap map) {
    return super.withDefaultParameters(map);
  }

  /**
   * Returns the main connection, creating it on the first call. A new connection must pass the
   * license date check, is set to READ COMMITTED, and gets its object-browser SqlMapClient. If a
   * held connection has closed, it is reset and rebuilt through a recursive call, which runs the
   * whole creation path again.
   */
  public synchronized Connection getMainConnection() throws SQLException {
    Connection mainConnection = null;
    if (mainDetail == null) {
      // The stored error from an earlier rejected login is thrown before any new login attempt.
      if (accessDenied) {
        throw accessDeniedError;
      }

      try {
        mainDetail = (ConnectionDetailMARIADB) createConnection();
      } catch (final SQLException e) {
        if (e.getErrorCode() == 1045) {
          accessDenied = true;
          accessDeniedError = e;
        }
        throw e;
      }

      ProductLicense pl = WorkbenchManager
          .getInstance().getInterfaceHandler();
      mainConnection = mainDetail.getConnection();

      // The expiry check runs on the new connection itself, so the query uses that connection's
      // server date.
      boolean expired = isExpired(mainConnection, pl.getExpireDate());
      if (expired) {
        mainDetail.close();
        throw new SQLException(Messages2.licenseExpired);
      }

      // we use 'READ COMMITTED' for the main connection
      mainConnection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
      // first create an instance of the SqlMapClient Framework
      try {
        // A failure to build the SqlMapClient is only printed. The connection is still returned,
        // and later session calls try again to build the client.
        getObjectBrowserClient(mainConnection);
      } catch (Exception e) {
        e.printStackTrace();
      }

    } else {
      mainConnection = mainDetail.getConnection();
      // A missing or closed connection is reset and replaced by a new main connection. When no
      // database is configured, that connection is switched to information_schema.
      if (mainConnection == null || mainConnection.isClosed()) {
        // The dead connection is reset and the detail cleared before recursing, so the recursive
        // call takes the creation branch.
        this.resetConnection(mainConnection);
        mainDetail = null;
        mainConnection = getMainConnection();
        // USE information_schema runs only on this reconnect path. A first-time connection with no
        // configured database keeps whatever schema the driver selected.
        if (mainConnection != null && !mainConnection.isClosed()) {
          if (super.database == null || super.database.trim().length() == 0) {
            useSchema(mainConnection, "information_schema");

          }
        }
      }
    }
    return mainConnection;

  }

  /**
   * Same steps as getMainConnection on a separate detail, so catalog reads run in their own
   * transaction with their own SqlMapClient and session.
   */
  @Override
  public synchronized Connection getCatalogConnection() throws SQLException {
    Connection mainConnection = null;
    if (catalogDetail == null) {
      if (accessDenied) {
        throw accessDeniedError;
      }

      try {
        catalogDetail = (ConnectionDetailMARIADB) createConnection();
      } catch (final SQLException e) {
        if (e.getErrorCode() == 1045) {
          accessDenied = true;
          accessDeniedError = e;
        }
        throw e;
      }

 
      ProductLicense pl = WorkbenchManager.getInstance().getInterfaceHandler();
      mainConnection = catalogDetail.getConnection();

      // As with the main connection, an expired license closes the fresh detail and throws,
      // leaving catalogDetail set.
      boolean expired = isExpired(mainConnection, pl.getExpireDate());
      if (expired) {
        catalogDetail.close();
        throw new SQLException(Messages2.licenseExpired);
      }

      // we use 'READ COMMITTED' for the catalog connection
      mainConnection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

      // first create an instance of the SqlMapClient Framework
      try {
        getObjectBrowserClient(mainConnection);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      mainConnection = catalogDetail.getConnection();
      if (mainConnection == null || mainConnection.isClosed()) {
        this.resetConnection(mainConnection);
        catalogDetail = null;
        mainConnection = getCatalogConnection();
        if (mainConnection != null && !mainConnection.isClosed()) {
          if (super.database == null || super.database.trim().length() == 0) {
            useSchema(mainConnection, "information_schema");

          }
        }
      }
    }
    return mainConnection;

  }

  /**
   * Returns the SqlMapClient cached on aConnection's detail, or builds one from the object-browser
   * MariaDB config and binds it to aConnection. A detail holds one client, so if another builder
   * already set it, that client is returned and this config is not loaded. It returns null when
   * aConnection has no detail.
   */
  private synchronized SqlMapClient getObjectBrowserClient(
      Connection aConnection) throws Exception {
    SqlMapClient sqlMap = null;
    ConnectionDetail connectionDetail = this.getConnectionDetail(aConnection);
    if (connectionDetail != null) {
      sqlMap = connectionDetail.getSqlMapClient();
      if (sqlMap == null) {
        String configFilePath = "/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigMARIADB.xml";

        String version = PluginUtils
            .getPluginVersion("org.zendarex.angelus.product");
        sqlMap = createIBatisSqlMap(configFilePath, version);
        sqlMap.setUserConnection(aConnection);
        connectionDetail.setSqlMapClient(sqlMap);
      }
    }
    return sqlMap;
    
  }


  /**
   * Opens a session on the catalog client once per connection and caches it on the detail. Later
   * calls return the same session, and the result is null when the connection has no detail.
   */
  @Override
  public synchronized SqlMapSession getCatalogSqlMapSession(
      Connection aConnection) throws Exception {
    SqlMapSession sqlSession = null;
    ConnectionDetail connectionDetail = this.getConnectionDetail(aConnection);
    if (connectionDetail != null) {
      sqlSession = connectionDetail.getSqlMapSession();
      if (sqlSession == null) {

        SqlMapClient sqlMap = getObjectBrowserClient(aConnection);
        sqlSession = sqlMap.openSession(aConnection);
        connectionDetail.setSqlMapSession(sqlSession);
      }
    }
    return sqlSession;
   
  }


  /**
   * Creates the SQL iterator connection without the license check or the READ COMMITTED setting.
   * Schema and isolation level are restored from history, and if none is stored, the connection's
   * current values are recorded in history. Errors in these setup steps are printed, and the
   * connection is returned anyway.
   */
  @Override
  public synchronized Connection getSQLIteratorConnection() throws SQLException {
    Connection sqlIteratorConnection = null;
    if (sqlIteratorDetail == null) {
      if (accessDenied) {
        throw accessDeniedError;
      }

      try {
        sqlIteratorDetail = (ConnectionDetailMARIADB) createConnection();
      } catch (final SQLException e) {
        if (e.getErrorCode() == 1045) {
          accessDenied = true;
          accessDeniedError = e;
        }
        throw e;
      }

      WorkbenchManager.getInstance();
      try {
        sqlIteratorConnection = sqlIteratorDetail.getConnection();

        getSQLIteratorClient(sqlIteratorConnection);
        // With MariaDB history and no stored iterator schema, the upper-cased user name is
        // recorded. When a schema is already stored, it is applied here and applied again below.
        if (history != null
            && history instanceof ConnectionHistoryInfoMARIADB) {
          ConnectionHistoryInfoMARIADB historyMARIADB = (ConnectionHistoryInfoMARIADB) history;
          if (historyMARIADB.getSQLIteratorSchema() == null) {
            historyMARIADB.setSQLIteratorSchema(getUser().toUpperCase());
          } else {
            useSchema(sqlIteratorConnection, historyMARIADB.getSQLIteratorSchema());
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Special handling for Schema
      try {
        // If no schema is stored, the current database reported by getDatabaseVersionString is
        // used. If that is null, the configured database is used, and the result is saved so later
        // connections reuse it.
        String currentSchema = history2.getSQLIteratorSchema();
        if (currentSchema == null) {
          currentSchema = getDatabaseVersionString(sqlIteratorConnection);
          if (currentSchema == null) {
            currentSchema = getDatabase();
            useSchema(sqlIteratorConnection, currentSchema);
          }
          history2.setSQLIteratorSchema(currentSchema);
        }
        useSchema(sqlIteratorConnection, currentSchema);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Special handling for Isolation Level Validation
      try {
        // A stored level is applied directly. If none is stored, the level is read from the
        // connection, saved in history and reapplied.
        String levelName = history2.getSQLIteratorIsolationLevel();
        if (levelName == null) {
          levelName = getIsolationLevelName(sqlIteratorConnection);
          if (levelName == null) {
            levelName = getDatabase();
            applyIsolationLevel(sqlIteratorConnection, levelName);
          }
          history2.setSQLIteratorIsolationLevel(levelName);
        }
        applyIsolationLevel(sqlIteratorConnection, levelName);
      } catch (Exception e) {
        e.printStackTrace();
      }

    } else {
      // Reconnecting re-runs the full setup through recursion, so the stored schema and isolation
      // level are applied again to the new connection.
      sqlIteratorConnection = sqlIteratorDetail.getConnection();
      if (sqlIteratorConnection == null || sqlIteratorConnection.isClosed()) {
        this.resetConnection(sqlIteratorConnection);
        sqlIteratorDetail = null;
        sqlIteratorConnection = getSQLIteratorConnection();
      }
    }
    return sqlIteratorConnection;
  }


  /**
   * Returns the client cached on aConnection's detail, or builds one from the SQL iterator config.
   * As with the other builders, any client already on the detail is returned unchanged.
   */
  private synchronized SqlMapClient getSQLIteratorClient(
      final Connection aConnection) throws Exception {
    SqlMapClient sqlMap = null;
    final ConnectionDetail connectionDetail = this
        .getConnectionDetail(aConnection);
    if (connectionDetail.getSqlMapClient() == null) {
      final String configFilePath = "/org/zendarex/angelus/product/functions/sqlIterator/data/ibatis/config/sqlMapConfigMARIADB.xml";
      final String version = PluginUtils
          .getPluginVersion("org.zendarex.angelus.product");
      sqlMap = createIBatisSqlMap(configFilePath, version);
      sqlMap.setUserConnection(aConnection);
      connectionDetail.setSqlMapClient(sqlMap);
    } else {
      sqlMap = connectionDetail.getSqlMapClient();
    }
    return sqlMap;
  }


  /**
   * Opens and caches one session per connection from the SQL iterator client, or returns the
   * cached one.
   */
  @Override
  public synchronized SqlMapSession getSQLIteratorMapSession(Connection aConnection)
      throws Exception {
    SqlMapSession sqlSession = null;
    ConnectionDetail connectionDetail = this.getConnectionDetail(aConnection);
    if (connectionDetail != null) {
      sqlSession = connectionDetail.getSqlMapSession();
      if (sqlSession == null) {
        SqlMapClient sqlMap = getSQLIteratorClient(aConnection);
        sqlSession = sqlMap.openSession(aConnection);
        connectionDetail.setSqlMapSession(sqlSession);
      }
    }
    return sqlSession;
    
  }


  /**
   * One connection per key name, created on first request. The detail is registered in
   * workspaceDetails after the schema step, and also when that step throws, so the next call for
   * the key reuses the connection.
   */
  @Override
  public synchronized Connection getSQLWorkspaceConnection(
      String aKeyName) throws SQLException {

    Connection sqlConnection = null;
    // The same "default" mapping is used by setSchemaFor and setIsolationLevelFor, so a null key
    // means the same entry in all three methods.
    if (aKeyName == null) {
      aKeyName = "default";
    }

    ConnectionDetailMARIADB detail = workspaceDetails.get(aKeyName);
    if (detail == null) {
      if (accessDenied) {
        throw accessDeniedError;
      }

      try {
        detail = (ConnectionDetailMARIADB) createConnection();
      } catch (final SQLException e) {
        if (e.getErrorCode() == 1045) {
          accessDenied = true;
          accessDeniedError = e;
        }
        throw e;
      }


      try {
        sqlConnection = detail.getConnection();
        this.createWorkspaceSqlMapClient(sqlConnection);
        // Schema order: the stored workspace schema, otherwise the current database from SELECT
        // DATABASE(), otherwise the configured database. The chosen value is saved to history and
        // then applied with USE.
        String currentSchema = history2.getSQLWorkspaceSchema();
        if (currentSchema == null) {
          currentSchema = getDatabaseVersionString(sqlConnection);
          if (currentSchema == null) {
            currentSchema = getDatabase();
            useSchema(sqlConnection, currentSchema);
          }
          history2.setSQLWorkspaceSchema(currentSchema);
        }
        useSchema(sqlConnection, currentSchema);
        this.workspaceDetails.put(aKeyName, detail);
      } catch (Exception e) {
        e.printStackTrace();
        this.workspaceDetails.put(aKeyName, detail);
      }
      // Special handling for Isolation Level Validation
      try {
        // On a new workspace connection, the isolation level is only read and recorded when
        // history has none. It is never applied here.
        String levelName = history2.getSQLWorkspaceIsolationLevel();
        if (levelName == null) {
          levelName = getIsolationLevelName(sqlConnection);
          if (levelName != null) {
            history2.setSQLWorkspaceIsolationLevel(levelName);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

    } else {
      // Reconnect path. The old entry is removed and a fresh connection is created recursively.
      // Then the schema and level set on the old detail through setSchemaFor and
      // setIsolationLevelFor are applied on top of the history-based setup.
      sqlConnection = detail.getConnection();
      if (sqlConnection == null || sqlConnection.isClosed()) {
        this.resetConnection(sqlConnection);
        this.workspaceDetails.remove(aKeyName);
        sqlConnection = getSQLWorkspaceConnection(aKeyName);

        if (detail != null) {
          if (detail.getSchema() != null) {
            useSchema(sqlConnection, detail.getSchema());
          }
          if (detail.getIsolationLevel() != null) {
            applyIsolationLevel(sqlConnection, detail.getIsolationLevel());
          }
        }

      }
    }
    return sqlConnection;
 
  }


  /**
   * Resets the key's connection if it is still open, then always removes the entry, even when the
   * reset fails or the connection was already closed. An unknown key removes nothing.
   */
  @Override
  public synchronized void closeSqlWorkspaceConnection(String aKeyName) {
    if (this.workspaceDetails != null) {
      ConnectionDetailMARIADB detail = this.workspaceDetails.get(aKeyName);
      if (detail != null) {
        Connection con = detail.getConnection();
        try {
          if (con != null && !con.isClosed()) {
            this.resetConnection(con);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      this.workspaceDetails.remove(aKeyName);
    }
  }


  /**
   * True only when the key has a registered detail that reports itself usable. A key that was
   * never opened, or was closed, gives false.
   */
  @Override
  public boolean hasSqlWorkspace(final String aKeyName) {
    if (this.workspaceDetails != null) {
      ConnectionDetail detail = this.workspaceDetails.get(aKeyName);
      if (detail != null) {
        return detail.isUsable();
      }
    }

    return false;
  }

  /**
   * Returns the number of registered workspace connections, for example 2 after opening keys "a"
   * and "b". The map is assigned at construction, so the zero branch is reached only through an
   * empty map.
   */
  @Override
  public int getServerVersionCode() {
    if (this.workspaceDetails != null) {
      return this.workspaceDetails.size();
    }

    return 0;
  }

  /**
   * Runs SAVEPOINT with aSchemaName as the savepoint name on aConnection. setSessionProperty rolls
   * back to a savepoint by name. Errors propagate after the statement is closed.
   */
  @Override
  public void setCurrentSchema(Connection aConnection, String aSchemaName)
       throws SQLException {
   
    PreparedStatement pStmt = null;
    try {
      pStmt = aConnection.prepareStatement("SAVEPOINT "
          + aSchemaName);
      pStmt.execute();
      System.out.println("Set SAVEPOINT");

    } finally {
      if (pStmt != null)
        pStmt.close();
    }

  }


  /**
   * Rolls back to the savepoint named by aSessionValue.
   */
  @Override
  public void setSessionProperty(Connection aConnection, String aSessionValue)
      throws SQLException {
    // The name is joined into the statement text, so it must be an existing savepoint on the same
    // connection and transaction.
    PreparedStatement pStmt = null;
    try {
      pStmt = aConnection.prepareStatement("ROLLBACK TO "
          + aSessionValue);
      pStmt.execute();
      System.out.println("Rollback to SAVEPOINT");

    } finally {
      if (pStmt != null)
        pStmt.close();
    }

  }


  /**
   * Session parameters are ignored for MariaDB. The method never touches the connection.
   */
  @Override
  public void applySessionParameters(Connection aConnection, HashMap<String, Object> parameters)
      throws SQLException {
    // DO nothing for this implementation
  }


  /**
   * Opens one session per connection from the workspace client and caches it on the detail. Unlike
   * the other session getters, it is not synchronized.
   */
  @Override
  public SqlMapSession getSQLWorkspaceSqlMapSession(
      Connection aConnection) throws Exception {
    SqlMapSession sqlSession = null;
    ConnectionDetail connectionDetail = this.getConnectionDetail(aConnection);
    if (connectionDetail != null) {
      sqlSession = connectionDetail.getSqlMapSession();
      if (sqlSession == null) {

        SqlMapClient sqlMap = this
            .createWorkspaceSqlMapClient(aConnection);
        sqlSession = sqlMap.openSession(aConnection);
        connectionDetail.setSqlMapSession(sqlSession);
      }
    }
    return sqlSession;
  }

  /**
   * Builds the workspace client from the SQL workspace config unless the detail already holds a
   * client, and returns null when the connection has no detail.
   */
  @Override
  protected SqlMapClient createWorkspaceSqlMapClient(Connection aConnection) throws Exception {
    SqlMapClient sqlMap = null;
    ConnectionDetail connectionDetail = this.getConnectionDetail(aConnection);
    if (connectionDetail != null) {
      sqlMap = connectionDetail.getSqlMapClient();
      if (sqlMap == null) {
        final String configFilePath = "org/zendarex/angelus/product/functions/sqlWorkspace/data/ibatis/config/sqlMapConfigMARIADB.xml";
        final String version = PluginUtils.getPluginVersion("org.zendarex.angelus.product");
        sqlMap = createIBatisSqlMap(configFilePath, version);
        sqlMap.setUserConnection(aConnection);
        connectionDetail.setSqlMapClient(sqlMap);
      }
    }
    return sqlMap;
 
  }

  /**
   * Builds the client from the common MariaDB config, or returns whichever client the detail
   * already holds.
   */
  @Override
  protected synchronized SqlMapClient createSqlMapClient(Connection aConnection) throws Exception {
    SqlMapClient sqlMap = null;
    final ConnectionDetail connectionDetail = this.getConnectionDetail(aConnection);
    if (connectionDetail.getSqlMapClient() == null) {
      final String configFilePath = "/org/zendarex/angelus/product/common/data/ibatis/config/sqlMapConfigMARIADB.xml";
      final String version = PluginUtils.getPluginVersion("org.zendarex.angelus.product");
      sqlMap = createIBatisSqlMap(configFilePath, version);
      sqlMap.setUserConnection(aConnection);
      connectionDetail.setSqlMapClient(sqlMap);
    } else {
      sqlMap = connectionDetail.getSqlMapClient();
    }
    return sqlMap;
   }

  
  /**
   * Returns the session cached on the connection's detail, or opens one from createSqlMapClient
   * and caches it.
   */
  @Override
  public synchronized SqlMapSession createSqlMapSession(Connection aConnection) throws Exception {

    SqlMapSession sqlSession = null;
    ConnectionDetail connectionDetail = this.getConnectionDetail(aConnection);
    if (connectionDetail != null) {
      sqlSession = connectionDetail.getSqlMapSession();
      if (sqlSession == null) {
        SqlMapClient sqlMap = this.createSqlMapClient(aConnection);
        sqlSession = sqlMap.openSession(aConnection);
        connectionDetail.setSqlMapSession(sqlSession);
      }
    }
    return sqlSession;
 }

 /**
  * Same creation steps as getMainConnection, using the statement-storage config for its client. On
  * reconnect it only rebuilds, and does not switch schema.
  */
 @Override
  public synchronized Connection getStmtAuditConnection() throws SQLException {
    Connection statementStorageConnection = null;
    if (stmtAuditDetail == null) {
      if (accessDenied) {
        throw accessDeniedError;
      }

      try {
        stmtAuditDetail = (ConnectionDetailMARIADB) createConnection();
      } catch (final SQLException e) {
        if (e.getErrorCode() == 1045) {
          accessDenied = true;
          accessDeniedError = e;
        }
        throw e;
      }

     

      ProductLicense pl = WorkbenchManager
          .getInstance().getInterfaceHandler();
      statementStorageConnection = stmtAuditDetail.getConnection();

      boolean expired = isExpired(statementStorageConnection,
          pl.getExpireDate());
      if (expired) {
        stmtAuditDetail.close();
        throw new SQLException(Messages2.licenseExpired);
      }

      // we use 'READ COMMITTED' for the statement audit connection
      statementStorageConnection
          .setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

      // first create an instance of the SqlMapClient Framework
      try {
        getStmtAuditClient(statementStorageConnection);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      statementStorageConnection = stmtAuditDetail.getConnection();
      if (statementStorageConnection == null
          || statementStorageConnection.isClosed()) {
        this.resetConnection(statementStorageConnection);
        stmtAuditDetail = null;
        statementStorageConnection = getStmtAuditConnection();
      }
    }
    return statementStorageConnection;
   
  }

  /**
   * Builds the client from the statement-storage config unless one is already cached on the
   * detail, and returns null when the connection has no detail.
   */
  private synchronized SqlMapClient getStmtAuditClient(Connection aConnection)
      throws Exception {
    SqlMapClient sqlMap = null;
    ConnectionDetail connectionDetail = this.getConnectionDetail(aConnection);
    if (connectionDetail != null) {
      sqlMap = connectionDetail.getSqlMapClient();
      if (sqlMap == null) {
        String configFilePath = "/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigStmtStorageMARIADB.xml";

        String version = PluginUtils.getPluginVersion("org.zendarex.angelus.product");
        sqlMap = createIBatisSqlMap(configFilePath, version);
        sqlMap.setUserConnection(aConnection);
        connectionDetail.setSqlMapClient(sqlMap);
      }
    }
    return sqlMap;
    
  }


  /**
   * Caches one session per connection, opened from the statement-audit client.
   */
  @Override
  public synchronized SqlMapSession getStmtAuditSqlMapSession(Connection aConnection)
      throws Exception {
    SqlMapSession sqlSession = null;
    ConnectionDetail connectionDetail = this.getConnectionDetail(aConnection);
    if (connectionDetail != null) {
      sqlSession = connectionDetail.getSqlMapSession();
      if (sqlSession == null) {
        SqlMapClient sqlMap = getStmtAuditClient(aConnection);
        sqlSession = sqlMap.openSession(aConnection);
        connectionDetail.setSqlMapSession(sqlSession);
      }
    }
    return sqlSession;
    
  }


  /**
   * Lists schema names from INFORMATION_SCHEMA.SCHEMATA, trimmed, skipping null or blank names. On
   * an SQL error the error is printed, the transaction rolled back, and the names read so far are
   * returned. Only an error during rollback propagates.
   */
  @Override
  public List listDatabaseObjects(Connection connection) throws SQLException {
    List objectList = new ArrayList();
  
    Statement statement = null;
    ResultSet rs = null;
    try {
      checkOut(connection);
      statement = connection.createStatement();
      rs = statement.executeQuery("SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA");
      while (rs.next()) {
        String schemaName = rs.getString(1);
        if (schemaName != null && schemaName.trim().length() > 0) {
          objectList.add(schemaName.trim());
        }
      }
      connection.commit();
    } catch (final SQLException e) {
      e.printStackTrace();
      connection.rollback();
    } finally {
      if (statement != null) {
        try {
          statement.close();
        } catch (final SQLException e) {
          // ignore this
        }
      }
      if (rs != null) {
        try {
          rs.close();
        } catch (final SQLException e) {
          // ignore this
        }
      }
      checkIn(connection);
    }
    
    return objectList;
  }

 
  /**
   * Runs the mapped table-list query for objectPath on the catalog connection's session and
   * returns the trimmed first column of each row. An error reported in the result opens an error
   * dialog and yields an empty list. Any thrown exception is printed and the rows collected so far
   * are returned.
   */
  @Override
  public List listObjectsInSchema(Connection connection, String objectPath) throws SQLException {
    List objectList = new ArrayList();
    try {

        HashMap tableInput = new HashMap();
        // The schema is passed under __SCHEMA__, then default parameters are merged into the same
        // map before the action runs.
        tableInput.put("__SCHEMA__", objectPath);
        withDefaultParameters(tableInput);

        IBatisSqlAction action = new IBatisSqlAction();
        action.setConnectionKey(this.getConnectionKey());
        action.setSqlMapSession(getCatalogSqlMapSession(getCatalogConnection()));

        action.setParameterMap(tableInput);
        action.setSqlId("catalog.table.import.mariadb.common.getTableList");
        action.setTarget(null);

        action.run();
        SqlResult result = action.getSqlResult();
        if (result != null) {

          if (result.getException() != null) {
            // something went wrong!
            MessageDialog.openError(
                Display.getDefault().getActiveShell(),
                 Messages2.errorTitle,
                Messages2.tableListError,
                result.getException());
          } else {
            for (Iterator iterator = result
                .getRows().iterator(); iterator.hasNext();) {
              List row = (List) iterator.next();
              objectList.add(((String) row.get(0)).trim());
            }

          }

        }

    } catch (Exception e) {
      e.printStackTrace();
    }

    return objectList;
    
  }

  @Override
  public String getDatabaseVersionString(Connection connection) throws SQLException {
    // Starts from the user name, so that name is returned when SELECT DATABASE() gives no row. A
    // row with SQL NULL, meaning no database is selected, makes the result null. The callers above
    // check for that null before falling back to the configured database.
    String rv = this.getUser();
    
    Statement statement = null;
    ResultSet rs = null;
    try {
      checkOut(connection);
      statement = connection.createStatement();
      rs = statement.executeQuery("SELECT DATABASE()");
      if (rs.next()) {
        rv = rs.getString(1);
      }
      connection.commit();

    } catch (final SQLException e) {
      // On failure the error is printed and rolled back, and the user name is returned instead of
      // the exception.
      e.printStackTrace();
      connection.rollback();

    } finally {
      if (statement != null) {
        try {
          statement.close();
        } catch (final SQLException e) {
          // ignore this
        }
      }
      if (rs != null) {
        try {
          rs.close();
        } catch (final SQLException e) {
          // ignore this
        }
      }
      checkIn(connection);
    }
    if (rv != null) {
      rv = rv.trim();
    }
    return rv;
    
  }


  /**
   * Switches the connection's default schema with USE, between checkOut and checkIn. A null or
   * empty schemaPath does nothing. A failed USE is rolled back and rethrown.
   */
  public void useSchema(Connection connection, String schemaPath)
      throws SQLException {
    Statement statement = null;
    ResultSet rs = null;
    if (schemaPath != null && schemaPath.length() > 0) {

      try {
        checkOut(connection);
        statement = connection.createStatement();
        String useStatement = null;
        useStatement = "USE $_SCHEMA_$";
        // schemaPath is put into the statement text as is, so names needing quoting must arrive
        // already quoted.
        useStatement = useStatement.replace("$_SCHEMA_$", schemaPath);
        if (useStatement != null) {
          statement.execute(useStatement);
        }
        connection.commit();
      } catch (final SQLException e) {
        e.printStackTrace();
        connection.rollback();
        throw e;

      } finally {
        if (statement != null) {
          try {
            statement.close();
          } catch (final SQLException e) {
            // ignore this
          }
        }
        if (rs != null) {
          try {
            rs.close();
          } catch (final SQLException e) {
            // ignore this
          }
        }
        checkIn(connection);
      }
    }

  }

  /**
   * Maps the connection's JDBC isolation constant to the hyphenated names used by
   * applyIsolationLevel. TRANSACTION_NONE or any unknown value gives null, and an SQL error is
   * printed and also gives null.
   */
  public String getIsolationLevelName(Connection connection) throws SQLException {

    String rv = null;
    
    try {
      checkOut(connection);
      int isolationLevel = connection.getTransactionIsolation();
      switch (isolationLevel) {
      case Connection.TRANSACTION_READ_COMMITTED:
        rv = "READ-COMMITTED";
        break;
      case Connection.TRANSACTION_READ_UNCOMMITTED:
        rv = "READ-UNCOMMITTED";
        break;
      case Connection.TRANSACTION_REPEATABLE_READ:
        rv = "REPEATABLE-READ";
        break;
      case Connection.TRANSACTION_SERIALIZABLE:
        rv = "SERIALIZABLE";
        break;

      }

    } catch (final SQLException e) {
      e.printStackTrace();
      return rv;
    } finally {
      checkIn(connection);
    }
    return rv;
   
  }

  /**
   * Maps a hyphenated name, ignoring case, back to its JDBC constant and sets it. For example
   * "read-committed" sets TRANSACTION_READ_COMMITTED, and getIsolationLevelName then returns
   * "READ-COMMITTED". Null or empty input does nothing.
   */
  public void applyIsolationLevel(Connection connection, String isolationName) throws SQLException {

    if (isolationName != null && isolationName.length() > 0) {
      try {
        checkOut(connection);
        // An unrecognized name leaves 0, which is Connection.TRANSACTION_NONE, and that value is
        // passed to the driver.
        int isolationLevel = 0;
        if (isolationName.equalsIgnoreCase("READ-COMMITTED")) {
          isolationLevel = Connection.TRANSACTION_READ_COMMITTED;
        } else if (isolationName.equalsIgnoreCase("READ-UNCOMMITTED")) {
          isolationLevel = Connection.TRANSACTION_READ_UNCOMMITTED;
        } else if (isolationName.equalsIgnoreCase("REPEATABLE-READ")) {
          isolationLevel = Connection.TRANSACTION_REPEATABLE_READ;
        } else if (isolationName.equalsIgnoreCase("SERIALIZABLE")) {
          isolationLevel = Connection.TRANSACTION_SERIALIZABLE;
        }
        connection.setTransactionIsolation(isolationLevel);

      } catch (final SQLException e) {
        e.printStackTrace();
        throw e;

      } finally {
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
   * Schema accessors delegate to history2. Before setHistory, the getters return null and the
   * setters do nothing.
   */
  @Override
  public String getCatalogSchema() {
    return this.history2 != null ? this.history2.getCatalogSchema() : null;
  }

  @Override
  public void setCatalogSchema(String aSchema) {
    if (this.history2 != null) {
      this.history2.setCatalogSchema(aSchema);
    }
    
  }


  public String getDefaultSchema() {
    return this.history2 != null ? this.history2.getDefaultSchema() : null;
  }

  public void setDefaultSchema(String defaultSchema) {
    if (this.history2 != null) {
      this.history2.setDefaultSchema(defaultSchema);
    }
    
  }


  public String getWorkspaceSchema() {
    return this.history2 != null ? this.history2.getSQLWorkspaceSchema() : null;
  }

  public void setWorkspaceSchema(String aSchema) {
    if (this.history2 != null) {
      this.history2.setSQLWorkspaceSchema(aSchema);
    }
    
  }


  public String getIteratorSchema() {
    return this.history2 != null ? this.history2.getSQLIteratorSchema() : null;
  }

  public void setIteratorSchema(String aSchema) {
    if (this.history2 != null) {
      this.history2.setSQLIteratorSchema(aSchema);
    }
    
  }

  /**
   * Created on first call with this connection's key and reused afterwards.
   */
  public GenericAssistInfo getStateHolder() {
    if (stateHolder == null) {
      stateHolder = new GenericAssistInfo(getConnectionKey());
    }
    return stateHolder;
  }

  /**
   * Records a schema on an existing workspace detail. It is applied only when that key's
   * connection is found closed and rebuilt in getSQLWorkspaceConnection. An unknown key is
   * ignored.
   */
  public void setSchemaFor(String keyName, String schema) throws SQLException {
    if (keyName == null) {
      keyName = "default";
    }

    ConnectionDetailMARIADB detail = this.workspaceDetails.get(keyName);
    if (detail != null) {
      detail.setSchema(schema);
    }
    
  }

  /**
   * Records an isolation level on an existing workspace detail, to be applied on that key's next
   * reconnect. An unknown key is ignored.
   */
  public void setIsolationLevelFor(String keyName, String level)
      throws SQLException {
    if (keyName == null) {
      keyName = "default";
    }
    ConnectionDetailMARIADB detail = this.workspaceDetails.get(keyName);
    if (detail != null) {
      detail.setIsolationLevel(level);
    }
  }

  @Override
  public AbstractAssistInfo getConnectionModel() {
    return this.getStateHolder();
  }

}
