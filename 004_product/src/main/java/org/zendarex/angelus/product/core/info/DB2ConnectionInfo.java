/*
 * Manages one DB2 connection profile by opening a separate JDBC connection for each tool that uses
 * it: assist, catalog, monitoring snapshot, statement audit, SQL iterator, and one connection per
 * SQL workspace source. Each getter creates its connection lazily and recreates it when it finds
 * the connection closed. Most getters also compare the server date with the license expiry. Each
 * getter then sets session registers (isolation, SQLID, schema, path, degree) from the saved
 * connection history and tags the connection with a DB2 client application name. Every connection
 * detail caches one iBATIS client and one session, built from z/OS or LUW config files. The small
 * helpers each run one statement between checkOut and checkIn, then commit or roll back that
 * statement on its own.
 */
package org.zendarex.angelus.product.core.info;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapSession;
import com.ibm.db2.jcc.DB2Connection;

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

public class DB2ConnectionInfo extends CatalogConnectionBase implements IAssistConnectionInfo, IStmtAuditConnectionInfo, ISnapshotConnectionInfo,
    ISQLWorkspaceConnectionInfo, ISQLIteratorConnectionInfo, ICatalogConnectionInfo {

  /**
   * Reads the server's date rather than the local clock. FOR FETCH ONLY WITH UR keeps the query
   * read-only and uncommitted-read, so it does not wait on row locks. isServerDateAfter uses the
   * first non-null row.
   */
  private static final String currentDateSql = "SELECT CURRENT DATE FROM SYSIBM.SYSDUMMY1 FOR FETCH ONLY WITH UR";

  /**
   * Copied from the connection detail in postCreateConnection. It decides between z/OS and LUW
   * config files and SQL forms throughout the class.
   */
  protected boolean connectedToZOS = false;
  protected boolean failover = false;
  /**
   * Set together with blockingError by any connection getter whose createConnection fails with one
   * of the two listed error codes. Nothing in this class clears it, so from then on all six
   * getters rethrow the same stored exception instead of connecting.
   */
  protected boolean connectionBlocked = false;
  protected SQLException blockingError = null;

  /**
   * One lazily created detail per purpose. Null means the next getter call opens a new connection,
   * and a getter nulls its field when it finds the cached connection closed.
   */
  private ConnectionDetailDB2 assistDetail = null;
  private ConnectionDetailDB2 catalogDetail = null;
  private ConnectionDetailDB2 snapshotDetail = null;
  /**
   * Workspace connections keyed by source id, with a null id stored under the key "SQLWorkspace
   * default". Insertion order is kept, and getServerVersionCode reports the map's size.
   */
  private LinkedHashMap<String, ConnectionDetailDB2> workspaceDetails = new LinkedHashMap<String, ConnectionDetailDB2>();
  private ConnectionDetailDB2 iteratorDetail = null;
  private ConnectionDetailDB2 stmtAuditDetail = null;
  private boolean dirty = false;
  private LuwAssistInfo auxInfo = null;

  /**
   * DB2-typed view of the connection history, filled by initialize when the history has kind 1 and
   * by setHistory. The schema, SQL id and isolation accessors below read and write through it and
   * do nothing while it is null.
   */
  private ConnectionHistoryInfoDB2 historyInfo = null;

  /**
   * Instantiates a new DB2 connection info.
   * 
   * @param connName
   *          the conn name
   * @param connectionKey
   *          the connection key
   * @param connectionName
   *          the connection name
   * @param secondaryId
   *          the secondary id
   * @param trace
   *          the trace
   */
  public DB2ConnectionInfo(String connName, String connectionKey, String connectionName, String secondaryId, boolean trace) {
    super(connName, connectionKey, connectionName, secondaryId, trace);

    // Marks this profile with the same kind value 1 that initialize compares against the stored
    // history.
    this.setKindOfDB(1);
  }

  /**
   * Instantiates a new DB2 connection info.
   * 
   * @param connName
   *          the conn name
   * @param connectionKey
   *          the connection key
   * @param connectionName
   *          the connection name
   * @param secondaryId
   *          the secondary id
   * @param catalogKey
   *          the catalog key
   * @param schemaKey
   *          the schema key
   * @param properties
   *          the properties
   * @param trace
   *          the trace
   */
  public DB2ConnectionInfo(String connName, String connectionKey, String connectionName, String secondaryId, String catalogKey, String schemaKey,
      Properties properties, boolean trace) {
    super(connName, connectionKey, connectionName, secondaryId, catalogKey, schemaKey, trace);
    this.properties = properties;

    this.setKindOfDB(1);
  }

  /**
   * Initialize for connection.
   */
  @Override
  protected void initialize() {

    {
      // The history is looked up by connection name. Only a history of kind 1 is cast to the DB2
      // type; otherwise historyInfo stays null and its accessors return null until setHistory is
      // called.
      this.history = WorkbenchManager.getInstance().findConnectionHistory(this.getConnName());
      if (this.history != null) {
        if (this.history.getKindOfDB() == 1) {
          this.historyInfo = (ConnectionHistoryInfoDB2) history;
        }
      }
      else {
        System.out.println("1111");
      }
    }

    // The authority models learn the connection key (the statement model checks its version).
    cache.setSecondaryId(this.getConnectionKey());
  }

  @Override
  public void dispose() {
    super.dispose();
  }

  /**
   * Expects a ConnectionDetailDB2, or the cast throws. The copied z/OS flag then decides which
   * config files and SQL forms every later step uses.
   */
  protected void postCreateConnection(ConnectionDetail connectionDetail) {
    ConnectionDetailDB2 db2ConnectionDetail = (ConnectionDetailDB2) connectionDetail;

    this.failover = db2ConnectionDetail.isFaileover();

    this.setConnectedToZOS(db2ConnectionDetail.isConnectedToZOS());
  }

  @Override
  public void setHistory(ConnectionHistory history) {
    super.setHistory(history);
    // The cast is unconditional, so a history that is not a ConnectionHistoryInfoDB2 throws
    // ClassCastException here, after the base class has already stored it.
    this.historyInfo = (ConnectionHistoryInfoDB2) super.history;
  }

  @Override
  public void closeSqlMapSession(SqlMapSession sqlSession) {
    // A null session is ignored, and close failures are printed and swallowed, so cleanup code can
    // call this without handling exceptions.
    if (sqlSession != null) {
      try {
        sqlSession.close();
      }
      catch (Exception exce) {
        exce.printStackTrace();
      }
    }
  }

  public void setConnectedToZOS(boolean connectedToZOS) {
    this.connectedToZOS = connectedToZOS;
  }

  @Override
  public boolean isConnectedToZOS() {
    return connectedToZOS;
  }

  public boolean isFailover() {
    return failover;
  }

  public boolean isDirty() {
    return dirty;
  }

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  /**
   * Builds the catalog-consistency query on the catalog connection's session and hands it to
   * ThreadDispatcher.async. The answer reaches target, not the return value: the returned local
   * flag stays false on every path. Failures while building the action or getting the catalog
   * connection are printed and also give false.
   */
  public boolean checkCsWithCatalog(ISqlActionTarget target) {
    boolean inconsistence = false;
    HashMap paramMap = new HashMap();

    try {
      IBatisSqlAction sqlAction = new IBatisSqlAction();
      sqlAction.setConnectionKey(this.getConnectionKey());
      sqlAction.setParameterMap(paramMap);

      sqlAction.setSqlMapSession(this.getCatalogSqlMapSession(this.getCatalogConnection()));

      sqlAction.setTarget(target);
      sqlAction.setId("checkDB2CSwithCC");
      sqlAction.setSqlId("common.object.check.CSCC");
      try {
        ThreadDispatcher.async(sqlAction, "checkDB2CSwithCC");
      }
      catch (Exception exce) {
        exce.printStackTrace();
      }
    }
    catch (Exception exce) {
      exce.printStackTrace();
    }

    return inconsistence;
  }

  /**
   * Returns true only when the server date is strictly after ed. ed must be in the
   * java.sql.Date.valueOf form yyyy-[m]m-[d]d, or an IllegalArgumentException escapes after the
   * finally block. On the expiry day itself the server date equals ed, so the result is false. No
   * non-null date from the query also gives false.
   */
  private boolean isServerDateAfter(Connection connection, String ed) throws SQLException {
    boolean expired = false;

    java.sql.Date serverDate = null;

    Statement stmt = null;
    ResultSet rs = null;
    try {
      checkOut(connection);
      stmt = connection.createStatement();

      rs = stmt.executeQuery(DB2ConnectionInfo.currentDateSql);
      while (rs.next()) {
        serverDate = rs.getDate(1);
        if (serverDate != null) break;
      }

      // Commit ends the read-only unit of work. On failure the rollback below is attempted and its
      // own error ignored, so the original SQLException is the one rethrown.
      connection.commit();
    }
    catch (SQLException sqle) {
      try {
        connection.rollback();
      }
      catch (SQLException e) {
      }

      throw sqle;
    }
    finally {
      if (rs != null) {
        try {
          rs.close();
        }
        catch (SQLException sqle) {
        }
      }

      if (stmt != null) {
        try {
          stmt.close();
        }
        catch (SQLException sqle) {
        }
      }

      this.checkIn(connection);
    }

    // Example: with ed as the expiry day, a server date one day later gives true, and each calling
    // getter closes its new detail and throws the license-expired SQLException.
    if (serverDate != null && serverDate.after(java.sql.Date.valueOf(ed))) {
      expired = true;
    }

    return expired;
  }

  /**
   * Returns the iBATIS client cached on the connection's detail, creating it on first use from the
   * object browser config that matches the server. z/OS major 7 and 8 get their own files and
   * every other z/OS version gets v9; LUW 8 gets v8 and every other LUW version gets v9. For
   * example, z/OS major 10 loads sqlMapConfigZOSv9.xml. Returns null when the connection has no
   * detail.
   */
  @SuppressWarnings("null")
  private synchronized SqlMapClient getCatalogSqlMapClient(Connection con) throws Exception {
    SqlMapClient sqlMap = null;

    ConnectionDetail connectionDetail = this.getConnectionDetail(con);
    if (connectionDetail != null) {
      sqlMap = connectionDetail.getSqlMapClient();
      if (sqlMap == null) {
        String bundleVersion = PluginUtils.getPluginVersion("org.zendarex.angelus.product");

        if (this.isConnectedToZOS()) {
          if (this.getConnectedMajorVersion() == 7)
            sqlMap = this.createIBatisSqlMap("/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigZOSv7.xml", bundleVersion);
          else if (this.getConnectedMajorVersion() == 8)
            sqlMap = this.createIBatisSqlMap("/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigZOSv8.xml", bundleVersion);
          else
            sqlMap = this.createIBatisSqlMap("/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigZOSv9.xml", bundleVersion);
        }
        else {
          if (this.getConnectedMajorVersion() == 8)
            sqlMap = this.createIBatisSqlMap("/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigLUWv8.xml", bundleVersion);
          else
            sqlMap = this.createIBatisSqlMap("/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigLUWv9.xml", bundleVersion);
        }

        // The client is bound to this connection and stored on its detail. Later calls for the
        // same connection reuse it, whichever builder created it.
        sqlMap.setUserConnection(con);

        connectionDetail.setSqlMapClient(sqlMap);
      }
    }

    return sqlMap;
  }

  /**
   * Same caching as the catalog client, but with the fixed statement-storage config for every
   * server. con must have a detail, because the detail is used without a null check.
   */
  @SuppressWarnings("null")
  private synchronized SqlMapClient getStmtSqlMapClient(Connection con) throws Exception {
    SqlMapClient sqlMap = null;

    ConnectionDetail connectionDetail = this.getConnectionDetail(con);
    if (connectionDetail.getSqlMapClient() == null) {
      sqlMap = this.createIBatisSqlMap("/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigStmtStorageDB2.xml", PluginUtils
          .getPluginVersion("org.zendarex.angelus.product"));

      sqlMap.setUserConnection(con);

      connectionDetail.setSqlMapClient(sqlMap);
    }
    else {
      sqlMap = connectionDetail.getSqlMapClient();
    }

    return sqlMap;
  }

  /**
   * Opens the assist connection on first call and reuses it afterwards. The order is: fail fast on
   * a stored blocking error, create the connection, reject it if the server date is past the
   * license expiry, set READ COMMITTED, build the catalog iBATIS client, apply the catalog SQLID
   * from the history, then set the DB2 client application name.
   */
  @SuppressWarnings("unused")
  public synchronized Connection getAssistConnection() throws SQLException {
    Connection con = null;

    if (assistDetail == null) {
      if (this.connectionBlocked) {
        throw blockingError;
      }

      try {
        assistDetail = (ConnectionDetailDB2) this.createConnection();
      }
      catch (SQLException sqle) {
        int errorCode = sqle.getErrorCode();
        // remember these failures so later calls fail without reconnecting
        if (errorCode == -4214 || errorCode == -1001) {
          this.connectionBlocked = true;
          this.blockingError = sqle;
        }

        throw sqle;
      }

      ProductLicense productLicense = WorkbenchManager.getInstance().getLicenseInfo();
      con = assistDetail.getConnection();
      if (isServerDateAfter(con, productLicense.getExpireDate())) {
        assistDetail.close();
        throw new SQLException(Messages2.licenseExpired);
      }

      con.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

      try {
        // Client and SQLID failures are only printed, so the connection is still returned without
        // them.
        this.getCatalogSqlMapClient(con);
        if (this.history != null && this.history instanceof ConnectionHistoryInfoDB2) {
          this.applySqlId(con, ((ConnectionHistoryInfoDB2) this.history).getCatalogSqlId());
        }
      }
      catch (Exception exce) {
        exce.printStackTrace();
      }

      // The cast needs the IBM JCC driver's connection class. The name set here lets the server
      // tell this tool's connection apart from the others this profile opens.
      DB2Connection db2Con = (DB2Connection) con;
      db2Con.setDB2ClientApplicationInformation("Assist");
    }
    else {
      // A cached detail whose connection is null or closed is reset and dropped. The recursive
      // call then takes the create branch, so it recurses at most one level, but it can throw the
      // stored blocking error or a fresh connection error.
      con = assistDetail.getConnection();
      if (con == null || con.isClosed()) {
        resetConnection(con);
        assistDetail = null;
        con = this.getAssistConnection();
      }
    }

    return con;
  }

  /**
   * Same sequence as getAssistConnection, with its own detail and the client application name
   * "Catalog". listObjectsInSchema and checkCsWithCatalog get their sessions through this
   * connection.
   */
  @Override
  @SuppressWarnings("unused")
  public synchronized Connection getCatalogConnection() throws SQLException {
    Connection con = null;

    if (catalogDetail == null) {
      if (this.connectionBlocked) {
        throw blockingError;
      }

      try {
        catalogDetail = (ConnectionDetailDB2) this.createConnection();
      }
      catch (SQLException sqle) {
        int errorCode = sqle.getErrorCode();
        // remember these failures so later calls fail without reconnecting
        if (errorCode == -4214 || errorCode == -1001) {
          this.connectionBlocked = true;
          this.blockingError = sqle;
        }

        throw sqle;
      }

      ProductLicense productLicense = WorkbenchManager.getInstance().getLicenseInfo();
      con = catalogDetail.getConnection();
      if (isServerDateAfter(con, productLicense.getExpireDate())) {
        catalogDetail.close();
        throw new SQLException(Messages2.licenseExpired);
      }

      con.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

      try {
        this.getCatalogSqlMapClient(con);
        if (this.history != null && this.history instanceof ConnectionHistoryInfoDB2) {
          this.applySqlId(con, ((ConnectionHistoryInfoDB2) this.history).getCatalogSqlId());
        }
      }
      catch (Exception exce) {
        exce.printStackTrace();
      }

      DB2Connection db2Con = (DB2Connection) con;
      db2Con.setDB2ClientApplicationInformation("Catalog");
    }
    else {
      con = catalogDetail.getConnection();
      if (con == null || con.isClosed()) {
        resetConnection(con);
        catalogDetail = null;
        con = this.getCatalogConnection();
      }
    }

    return con;
  }

  /**
   * Opens one session per connection detail and caches it, so repeated calls for the same
   * connection return the same session; the client is built first if missing. Returns null when
   * con has no detail.
   */
  @Override
  @SuppressWarnings("null")
  public synchronized SqlMapSession getCatalogSqlMapSession(Connection con) throws Exception {
    SqlMapSession sqlSession = null;

    ConnectionDetail connectionDetail = this.getConnectionDetail(con);
    if (connectionDetail != null) {
      sqlSession = connectionDetail.getSqlMapSession();
      if (sqlSession == null) {
        SqlMapClient sqlMap = this.getCatalogSqlMapClient(con);
        sqlSession = sqlMap.openSession(con);
        connectionDetail.setSqlMapSession(sqlSession);
      }
    }

    return sqlSession;
  }

  /**
   * Same sequence as the catalog getter, but it builds the snapshot client and tags the connection
   * "Monitoring". The SQLID applied still comes from the history's catalog SQLID.
   */
  @Override
  @SuppressWarnings("unused")
  public Connection getSnapshotConnection() throws SQLException {
    Connection con = null;

    if (snapshotDetail == null) {
      if (this.connectionBlocked) {
        throw blockingError;
      }

      try {
        snapshotDetail = (ConnectionDetailDB2) this.createConnection();
      }
      catch (SQLException sqle) {
        int errorCode = sqle.getErrorCode();
        // remember these failures so later calls fail without reconnecting
        if (errorCode == -4214 || errorCode == -1001) {
          this.connectionBlocked = true;
          this.blockingError = sqle;
        }

        throw sqle;
      }

      ProductLicense productLicense = WorkbenchManager.getInstance().getLicenseInfo();
      con = snapshotDetail.getConnection();
      if (isServerDateAfter(con, productLicense.getExpireDate())) {
        snapshotDetail.close();
        throw new SQLException(Messages2.licenseExpired);
      }

      con.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

      try {
        this.getSnapshotSqlMapClient(con);
        if (this.history != null && this.history instanceof ConnectionHistoryInfoDB2) {
          this.applySqlId(con, ((ConnectionHistoryInfoDB2) this.history).getCatalogSqlId());
        }
      }
      catch (Exception exce) {
        exce.printStackTrace();
      }

      DB2Connection db2Con = (DB2Connection) con;
      db2Con.setDB2ClientApplicationInformation("Monitoring");
    }
    else {
      con = snapshotDetail.getConnection();
      if (con == null || con.isClosed()) {
        resetConnection(con);
        snapshotDetail = null;
        con = this.getSnapshotConnection();
      }
    }

    return con;
  }

  /**
   * Picks config files with the same version rules as the catalog client. Since the client is
   * cached per detail, each purpose's connection only ever carries the client it built first.
   */
  @SuppressWarnings("null")
  private synchronized SqlMapClient getSnapshotSqlMapClient(Connection con) throws Exception {
    SqlMapClient sqlMap = null;

    ConnectionDetail connectionDetail = this.getConnectionDetail(con);
    if (connectionDetail != null) {
      sqlMap = connectionDetail.getSqlMapClient();
      if (sqlMap == null) {
        String bundleVersion = PluginUtils.getPluginVersion("org.zendarex.angelus.product");

        if (this.isConnectedToZOS()) {
          if (this.getConnectedMajorVersion() == 7)
            sqlMap = this.createIBatisSqlMap("/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigZOSv7.xml", bundleVersion);
          else if (this.getConnectedMajorVersion() == 8)
            sqlMap = this.createIBatisSqlMap("/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigZOSv8.xml", bundleVersion);
          else
            sqlMap = this.createIBatisSqlMap("/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigZOSv9.xml", bundleVersion);
        }
        else {
          if (this.getConnectedMajorVersion() == 8)
            sqlMap = this.createIBatisSqlMap("/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigLUWv8.xml", bundleVersion);
          else
            sqlMap = this.createIBatisSqlMap("/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigLUWv9.xml", bundleVersion);
        }

        sqlMap.setUserConnection(con);

        connectionDetail.setSqlMapClient(sqlMap);
      }
    }

    return sqlMap;
  }

  /**
   * Same lazy per-detail session caching as getCatalogSqlMapSession, over the snapshot client.
   */
  @Override
  public SqlMapSession getSnapshotSqlMapSession(Connection con) throws Exception {
    SqlMapSession sqlSession = null;

    ConnectionDetail connectionDetail = this.getConnectionDetail(con);
    if (connectionDetail != null) {
      sqlSession = connectionDetail.getSqlMapSession();
      if (sqlSession == null) {
        SqlMapClient sqlMap = this.getSnapshotSqlMapClient(con);
        sqlSession = sqlMap.openSession(con);
        connectionDetail.setSqlMapSession(sqlSession);
      }
    }

    return sqlSession;
  }

  /**
   * The explain config is chosen by platform only, not by version. Its paths are passed to
   * createIBatisSqlMap without the leading slash the object browser paths have.
   */
  @SuppressWarnings("null")
  private synchronized SqlMapClient getExplainSqlMapClient(Connection con) throws Exception {
    SqlMapClient sqlMap = null;

    ConnectionDetail connectionDetail = this.getConnectionDetail(con);
    if (connectionDetail.getSqlMapClient() == null) {
      String bundleVersion = PluginUtils.getPluginVersion("org.zendarex.angelus.product");

      if (this.isConnectedToZOS()) {
        sqlMap = this.createIBatisSqlMap("org/zendarex/angelus/explain/db2/resources/data/ibatis/config/sqlMapConfigZOS.xml", bundleVersion);
      }
      else {
        sqlMap = this.createIBatisSqlMap("org/zendarex/angelus/explain/db2/resources/data/ibatis/config/sqlMapConfigLUW.xml", bundleVersion);
      }

      sqlMap.setUserConnection(con);

      connectionDetail.setSqlMapClient(sqlMap);
    }
    else {
      sqlMap = connectionDetail.getSqlMapClient();
    }

    return sqlMap;
  }

  /**
   * If the detail already holds a session or a client built by another getter, that one is
   * returned or reused instead of the explain config.
   */
  public synchronized SqlMapSession getExplainSqlMapSession(Connection con) throws Exception {
    SqlMapSession sqlSession = null;

    ConnectionDetail connectionDetail = this.getConnectionDetail(con);
    if (connectionDetail != null) {
      sqlSession = connectionDetail.getSqlMapSession();
      if (sqlSession == null) {
        SqlMapClient sqlMap = this.getExplainSqlMapClient(con);
        sqlSession = sqlMap.openSession(con);
        connectionDetail.setSqlMapSession(sqlSession);
      }
    }

    return sqlSession;
  }

  /**
   * The SQL iterator config is chosen by platform only. Like the other per-purpose clients it is
   * cached on the detail, and the detail must exist.
   */
  @SuppressWarnings("null")
  private synchronized SqlMapClient getSqlIteratorSqlMapClient(Connection con) throws Exception {
    SqlMapClient sqlMap = null;

    ConnectionDetail connectionDetail = this.getConnectionDetail(con);
    if (connectionDetail.getSqlMapClient() == null) {
      String bundleVersion = PluginUtils.getPluginVersion("org.zendarex.angelus.product");
      if (this.isConnectedToZOS()) {
        sqlMap = this.createIBatisSqlMap("/org/zendarex/angelus/product/functions/sqlIterator/data/ibatis/config/sqlMapConfigZOS.xml", bundleVersion);
      }
      else {
        sqlMap = this.createIBatisSqlMap("/org/zendarex/angelus/product/functions/sqlIterator/data/ibatis/config/sqlMapConfigLUW.xml", bundleVersion);
      }

      sqlMap.setUserConnection(con);

      connectionDetail.setSqlMapClient(sqlMap);
    }
    else {
      sqlMap = connectionDetail.getSqlMapClient();
    }

    return sqlMap;
  }

  /**
   * Iterator setup differs from the other getters. No isolation is forced up front, the session
   * registers come from the iterator fields of the history, and both schema and isolation level
   * fall back to values read from the server, which are saved into historyInfo for later calls.
   */
  @Override
  @SuppressWarnings("unused")
  public synchronized Connection getSQLIteratorConnection() throws SQLException {
    Connection con = null;
    if (iteratorDetail == null) {
      if (this.connectionBlocked) {
        throw blockingError;
      }

      try {
        iteratorDetail = (ConnectionDetailDB2) this.createConnection();
      }
      catch (SQLException sqle) {
        int errorCode = sqle.getErrorCode();
        // remember these failures so later calls fail without reconnecting
        if (errorCode == -4214 || errorCode == -1001) {
          this.connectionBlocked = true;
          this.blockingError = sqle;
        }

        throw sqle;
      }

      WorkbenchManager.getInstance().getLicenseInfo();

      try {
        con = iteratorDetail.getConnection();

        this.getSqlIteratorSqlMapClient(con);
        if (this.history != null && this.history instanceof ConnectionHistoryInfoDB2) {
          ConnectionHistoryInfoDB2 db2History = (ConnectionHistoryInfoDB2) this.history;

          // A first-time history gets the upper-cased user as its iterator schema, without
          // applying registers here. The block below reads it back from historyInfo and applies
          // it.
          if (db2History.getSQLIteratorSchema() == null) {
            db2History.setSQLIteratorSchema(this.getUser().toUpperCase());
          }
          else {
            // On z/OS above version 7 the schema becomes CURRENT SCHEMA and CURRENT PATH; version
            // 7 only gets CURRENT SQLID. The degree comes from the master history found by
            // connection name, which must be a DB2 history or the cast throws into the catch
            // below.
            if (this.isConnectedToZOS()) {
              if (this.getConnectedMajorVersion() > 7) {
                this.applySchema(con, db2History.getSQLIteratorSchema());
                this.applyPath(con, db2History.getSQLIteratorSchema());
              }
              else {
                this.applySqlId(con, db2History.getSQLIteratorSchema());
              }
          
              ConnectionHistoryInfoDB2 db2MasterHistory = (ConnectionHistoryInfoDB2) WorkbenchManager.getInstance().findConnectionHistory(this.getConnName());
              this.applyDegree(con, db2MasterHistory.getSQLIteratorDegree(), "angelus.Connection.TimerSQL");
            }
            else {
              this.applySchema(con, db2History.getSQLIteratorSchema());
              this.applyPath(con, db2History.getSQLIteratorSchema());
            }
          }
        }
      }
      catch (Exception exce) {
        exce.printStackTrace();
      }

      DB2Connection db2Con = (DB2Connection) con;
      db2Con.setDB2ClientApplicationInformation("SQLIterator");

      // With no stored iterator schema, the current schema read from the server (CURRENT SQLID on
      // z/OS 7) is saved into historyInfo; either way the stored value is then applied. A null
      // historyInfo makes this block throw, and the exception is printed.
      try {
        String catShcem = historyInfo.getSQLIteratorSchema();
        if (catShcem == null) {
          catShcem = this.getDatabaseVersionString(con);
          if (catShcem == null) {
            catShcem = getDatabase();
            this.applySchema(con, catShcem);
          }
          historyInfo.setSQLIteratorSchema(catShcem);
        }
        this.applySchema(con, catShcem);
      }
      catch (Exception exce) {
        exce.printStackTrace();
      }

      // Isolation follows the same pattern: when none is stored, the server's current level as UR,
      // CS or RR is saved, then applied. A level outside those three reads as null, and
      // applyIsolationLevel ignores names it does not know.
      try {
        String isolationLevel = historyInfo.getSQLIteratorIsolationLevel();
        if (isolationLevel == null) {
          isolationLevel = this.getIsolationLevel(con);
          if (isolationLevel == null) {
            isolationLevel = this.getDatabase();
            this.applyIsolationLevel(con, isolationLevel);
          }
          historyInfo.setSQLIteratorIsolationLevel(isolationLevel);
        }
        this.applyIsolationLevel(con, isolationLevel);
      }
      catch (Exception exce) {
        exce.printStackTrace();
      }
    }
    else {
      con = iteratorDetail.getConnection();
      if (con == null || con.isClosed()) {
        resetConnection(con);
        iteratorDetail = null;
        con = this.getSQLIteratorConnection();
      }
    }

    return con;
  }

  /**
   * Same per-detail session caching, over the iterator client.
   */
  @Override
  @SuppressWarnings("null")
  public synchronized SqlMapSession getSQLIteratorMapSession(Connection con) throws Exception {
    SqlMapSession sqlSession = null;

    ConnectionDetail connectionDetail = this.getConnectionDetail(con);
    if (connectionDetail != null) {
      sqlSession = connectionDetail.getSqlMapSession();
      if (sqlSession == null) {
        SqlMapClient sqlMap = this.getSqlIteratorSqlMapClient(con);
        sqlSession = sqlMap.openSession(con);
        connectionDetail.setSqlMapSession(sqlSession);
      }
    }

    return sqlSession;
  }

  /**
   * Gives each workspace source its own connection. A null sourceId shares the connection stored
   * under "SQLWorkspace default"; any other id opens a new connection the first time it is seen.
   */
  @Override
  @SuppressWarnings("unused")
  public synchronized Connection getSQLWorkspaceConnection(String sourceId) throws SQLException {
    Connection con = null;

    String sourceKey = sourceId;
    if (sourceKey == null) {
      sourceKey = "SQLWorkspace default";
    }

    ConnectionDetailDB2 sqlWorkspaceDetail = workspaceDetails.get(sourceKey);
    if (sqlWorkspaceDetail == null) {
      if (this.connectionBlocked) {
        throw blockingError;
      }

      try {
        sqlWorkspaceDetail = (ConnectionDetailDB2) this.createConnection();
      }
      catch (SQLException sqle) {
        int errorCode = sqle.getErrorCode();
        // remember these failures so later calls fail without reconnecting
        if (errorCode == -4214 || errorCode == -1001) {
          this.connectionBlocked = true;
          this.blockingError = sqle;
        }

        throw sqle;
      }

      try {
        con = sqlWorkspaceDetail.getConnection();

        this.createWorkspaceSqlMapClient(con);
        // On z/OS above version 7 the workspace schema becomes CURRENT SCHEMA and CURRENT PATH,
        // and on version 7 CURRENT SQLID; LUW always sets schema and path. A null schema turns
        // each of these calls into a no-op.
        if (this.isConnectedToZOS()) {
          if (this.getConnectedMajorVersion() > 7) {
            this.applySchema(con, historyInfo.getSQLWorkspaceSchema());
            this.applyPath(con, historyInfo.getSQLWorkspaceSchema());
          }
          else {
            this.applySqlId(con, historyInfo.getSQLWorkspaceSchema());
          }

          ConnectionHistoryInfoDB2 db2MasterHistory = (ConnectionHistoryInfoDB2) WorkbenchManager.getInstance().findConnectionHistory(this.getConnName());
          this.applyDegree(con, db2MasterHistory.getSQLWorkspaceDegree(), "angelus.Connection.SQLWorkspace");
        }
        else {
          this.applySchema(con, historyInfo.getSQLWorkspaceSchema());
          this.applyPath(con, historyInfo.getSQLWorkspaceSchema());
        }

        // The detail is stored after the setup above. If any step throws, it is still kept for
        // this key so the next call reuses this connection.
        workspaceDetails.put(sourceKey, sqlWorkspaceDetail);
      }
      catch (Exception exce) {
        exce.printStackTrace();
        workspaceDetails.put(sourceKey, sqlWorkspaceDetail);
      }

      // When the history has no workspace schema, the server's current schema is stored so that
      // later workspace connections apply the same one. Unlike the iterator, the fallback here is
      // the upper-cased user.
      try {
        String catShcem = historyInfo.getSQLWorkspaceSchema();
        if (catShcem == null) {
          catShcem = this.getDatabaseVersionString(con);
          if (catShcem == null) {
            catShcem = this.getUser().toUpperCase();
            this.applySchema(con, catShcem);
          }
          historyInfo.setSQLWorkspaceSchema(catShcem);
        }
        this.applySchema(con, catShcem);
      }
      catch (Exception exce) {
        exce.printStackTrace();
      }

      // The client name is set even when setup above failed, because those failures are only
      // printed.
      DB2Connection db2Con = (DB2Connection) con;
      db2Con.setDB2ClientApplicationInformation("SQLWorkspace");
    }
    else {
      // A closed connection is replaced by a fresh one under the same key. The overrides saved on
      // the old detail by the setWorkspace...For methods are then replayed in the order schema,
      // isolation, SQLID, degree, so per-source settings survive a reconnect.
      con = sqlWorkspaceDetail.getConnection();
      if (con == null || con.isClosed()) {
        resetConnection(con);
        workspaceDetails.remove(sourceKey);
        con = this.getSQLWorkspaceConnection(sourceKey);

        if (sqlWorkspaceDetail != null) {
          if (sqlWorkspaceDetail.getSchema() != null) {
            this.applySchema(con, sqlWorkspaceDetail.getSchema());
          }

          if (sqlWorkspaceDetail.getIsolationLevel() != null) {
            this.applyIsolationLevel(con, sqlWorkspaceDetail.getIsolationLevel());
          }

          if (sqlWorkspaceDetail.getSqlId() != null) {
            this.applySqlId(con, sqlWorkspaceDetail.getSqlId());
          }

          if (sqlWorkspaceDetail.getDegree() != null) {
            this.applyDegree(con, sqlWorkspaceDetail.getDegree(), "angelus.Connection.SQLWorkspace");
          }
        }
      }
    }

    return con;
  }

  /**
   * Resets the connection only while it is still open, and always drops the entry. The id is used
   * as given: entries opened with a null id live under "SQLWorkspace default", so that key is what
   * closes them.
   */
  @Override
  public synchronized void closeSqlWorkspaceConnection(String sourceId) {
    if (workspaceDetails != null) {
      ConnectionDetailDB2 sqlWSDetail = workspaceDetails.get(sourceId);
      if (sqlWSDetail != null) {
        Connection con = sqlWSDetail.getConnection();
        try {
          if (con != null && !con.isClosed()) {
            resetConnection(con);
          }
        }
        catch (Exception sqle) {
          sqle.printStackTrace();
        }
      }

      workspaceDetails.remove(sourceId);
    }
  }

  /**
   * Gives true only when an entry exists for this exact id and its detail reports usable; unknown
   * ids give false.
   */
  @Override
  public boolean hasSqlWorkspace(String sourceId) {
    if (workspaceDetails != null) {
      ConnectionDetail sqlWSDetail = (ConnectionDetail) workspaceDetails.get(sourceId);
      if (sqlWSDetail != null) {
        return sqlWSDetail.isUsable();
      }
    }

    return false;
  }

  /**
   * Returns the number of stored workspace entries, not a value read from the server. For example,
   * two opened sources give 2.
   */
  @Override
  public int getServerVersionCode() {
    int code = 0;

    if (workspaceDetails != null) {
      code = workspaceDetails.size();
    }

    return code;
  }

  /**
   * Runs SAVEPOINT with the given name concatenated straight into the SQL, so it must be a valid
   * savepoint identifier. ON ROLLBACK RETAIN CURSORS keeps open cursors across a later rollback to
   * it. Errors are printed and rethrown.
   */
  @Override
  public void setCurrentSchema(Connection con, String schema) throws SQLException {
    PreparedStatement pstmt = null;
    String sql = null;

    try {
      checkOut(con);

      sql = "SAVEPOINT " + schema + " ON ROLLBACK RETAIN CURSORS";
      pstmt = con.prepareStatement(sql);
      pstmt.execute();

      System.out.println("Set SAVEPOINT");
    }
    catch (SQLException sqle) {
      sqle.printStackTrace();
      throw sqle;
    }
    finally {
      if (pstmt != null) {
        pstmt.close();
      }

      this.checkIn(con);
    }
  }

  /**
   * Rolls back to the savepoint set through setCurrentSchema. Work done after that savepoint is
   * undone while the transaction itself stays open.
   */
  @Override
  public void setSessionProperty(Connection con, String name) throws SQLException {
    PreparedStatement pstmt = null;
    String sql = null;

    try {
      checkOut(con);

      sql = "ROLLBACK TO SAVEPOINT " + name;
      pstmt = con.prepareStatement(sql);
      pstmt.execute();

      System.out.println("Rollback to SAVEPOINT");
    }
    catch (SQLException sqle) {
      sqle.printStackTrace();
      throw sqle;
    }
    finally {
      if (pstmt != null) {
        pstmt.close();
      }

      this.checkIn(con);
    }
  }

  /**
   * Issues RELEASE TO SAVEPOINT for the name. Like the other two savepoint helpers it neither
   * commits nor rolls back, leaving transaction control to the caller.
   */
  public void releaseSavepoint(Connection con, String name) throws SQLException {
    PreparedStatement pstmt = null;
    String sql = null;

    try {
      checkOut(con);

      sql = "RELEASE TO SAVEPOINT " + name;
      pstmt = con.prepareStatement(sql);
      pstmt.execute();

      System.out.println("Release to SAVEPOINT");
    }
    catch (SQLException sqle) {
      sqle.printStackTrace();
      throw sqle;
    }
    finally {
      if (pstmt != null) {
        pstmt.close();
      }

      this.checkIn(con);
    }
  }

  /**
   * Nineteen SQL map statement ids, one per z/OS explain table. applySessionParameters dispatches
   * a delete for each of them after the PLAN_TABLE delete.
   */
  private String[] planTableNames = { "ZOS.queryView.sql.deletePlanTable.dsnColdistTable", "ZOS.queryView.sql.deletePlanTable.dsnDetcostTable",
      "ZOS.queryView.sql.deletePlanTable.dsnFilterTable", "ZOS.queryView.sql.deletePlanTable.dsnFunctionTable",
      "ZOS.queryView.sql.deletePlanTable.dsnKeytgtdistTable", "ZOS.queryView.sql.deletePlanTable.dsnPgrangeTable",
      "ZOS.queryView.sql.deletePlanTable.dsnPgroupTable", "ZOS.queryView.sql.deletePlanTable.dsnPredicatTable",
      "ZOS.queryView.sql.deletePlanTable.dsnPredicateSelectivity", "ZOS.queryView.sql.deletePlanTable.dsnPtaskTable",
      "ZOS.queryView.sql.deletePlanTable.dsnQueryinfoTable", "ZOS.queryView.sql.deletePlanTable.dsnQueryTable",
      "ZOS.queryView.sql.deletePlanTable.dsnSortkeyTable", "ZOS.queryView.sql.deletePlanTable.dsnSortTable",
      "ZOS.queryView.sql.deletePlanTable.dsnStatementCacheTable", "ZOS.queryView.sql.deletePlanTable.dsnStatemntTable",
      "ZOS.queryView.sql.deletePlanTable.dsnStatFeedback", "ZOS.queryView.sql.deletePlanTable.dsnStructTable",
      "ZOS.queryView.sql.deletePlanTable.dsnViewrefTable" };

  /**
   * Clears explain data selected by params. On z/OS that is one PLAN_TABLE delete plus one per
   * entry in planTableNames, 20 actions in all; on LUW it is the explain instance and advise index
   * deletes. Each action goes to ThreadDispatcher.async, its result is not read here, and failures
   * are printed rather than thrown.
   */
  @Override
  public void applySessionParameters(Connection con, HashMap<String, Object> params) throws SQLException {
    if (this.isConnectedToZOS()) {
      this.deletePlanTable(con, params);

      for (int index = 0; index < planTableNames.length; index++) {
        this.deleteDnsTable(con, planTableNames[index], params);
      }
    }
    else {
      this.deleteExplainInstance(con, params);
      this.deleteAdviseIndex(con, params);
    }
  }

  /**
   * Builds a DeletePlanTableAction on the workspace session of con, so the delete runs on the
   * caller's workspace connection. Build and dispatch errors are printed separately, and neither
   * stops applySessionParameters from dispatching the next delete.
   */
  private void deletePlanTable(Connection con, HashMap<String, Object> params) {
    try {
      DeletePlanTableAction sqlAction = new DeletePlanTableAction();
      sqlAction.setConnectionKey(this.getConnectionKey());

      sqlAction.setParameterMap(params);

      sqlAction.setSqlMapSession(this.getSQLWorkspaceSqlMapSession(con));

      sqlAction.setId("Delete PLAN_TABLE");
      sqlAction.setSqlId("ZOS.queryView.sql.deletePlanTable.planTable");

      try {
        ThreadDispatcher.async(sqlAction, "Delete PLAN_TABLE");
      }
      catch (Exception exce) {
        exce.printStackTrace();
      }
    }
    catch (Exception exce) {
      exce.printStackTrace();
    }
  }

  /**
   * Same as deletePlanTable, with the statement id taken from planTableNames; every one of these
   * actions carries the id "Delete DNS_TABLE".
   */
  private void deleteDnsTable(Connection con, String dnsName, HashMap<String, Object> params) {
    try {
      DeletePlanTableAction sqlAction = new DeletePlanTableAction();
      sqlAction.setConnectionKey(this.getConnectionKey());

      sqlAction.setParameterMap(params);

      sqlAction.setSqlMapSession(this.getSQLWorkspaceSqlMapSession(con));

      sqlAction.setId("Delete DNS_TABLE");
      sqlAction.setSqlId(dnsName);

      try {
        ThreadDispatcher.async(sqlAction, "Delete DNS_TABLE");
      }
      catch (Exception exce) {
        exce.printStackTrace();
      }
    }
    catch (Exception exce) {
      exce.printStackTrace();
    }
  }

  /**
   * LUW counterpart that dispatches the explain instance delete with the same parameter map and
   * workspace session.
   */
  private void deleteExplainInstance(Connection con, HashMap<String, Object> params) {
    try {
      DeletePlanTableAction sqlAction = new DeletePlanTableAction();
      sqlAction.setConnectionKey(this.getConnectionKey());

      sqlAction.setParameterMap(params);

      sqlAction.setSqlMapSession(this.getSQLWorkspaceSqlMapSession(con));

      sqlAction.setId("Delete EXPLAIN_INSTANCE");
      sqlAction.setSqlId("LUW.queryView.sql.deletePlanTable.explainInstance");

      try {
        ThreadDispatcher.async(sqlAction, "Delete EXPLAIN_INSTANCE");
      }
      catch (Exception exce) {
        exce.printStackTrace();
      }
    }
    catch (Exception exce) {
      exce.printStackTrace();
    }
  }

  /**
   * Second LUW delete, dispatched right after the explain instance one; no ordering between the
   * two is enforced in this code.
   */
  private void deleteAdviseIndex(Connection con, HashMap<String, Object> params) {
    try {
      DeletePlanTableAction sqlAction = new DeletePlanTableAction();
      sqlAction.setConnectionKey(this.getConnectionKey());

      sqlAction.setParameterMap(params);

      sqlAction.setSqlMapSession(this.getSQLWorkspaceSqlMapSession(con));

      sqlAction.setId("Delete ADVISE_INDEX");
      sqlAction.setSqlId("LUW.queryView.sql.deletePlanTable.adviseIndex");

      try {
        ThreadDispatcher.async(sqlAction, "Delete ADVISE_INDEX");
      }
      catch (Exception exce) {
        exce.printStackTrace();
      }
    }
    catch (Exception exce) {
      exce.printStackTrace();
    }
  }

  /**
   * Returns the session cached on con's detail, opening one over the workspace client on first
   * use. The SQL workspace and the explain delete helpers both go through here.
   */
  @Override
  public SqlMapSession getSQLWorkspaceSqlMapSession(Connection con) throws Exception {
    SqlMapSession sqlSession = null;

    ConnectionDetail connectionDetail = this.getConnectionDetail(con);
    if (connectionDetail != null) {
      sqlSession = connectionDetail.getSqlMapSession();
      if (sqlSession == null) {
        SqlMapClient sqlMap = this.createWorkspaceSqlMapClient(con);
        sqlSession = sqlMap.openSession(con);
        connectionDetail.setSqlMapSession(sqlSession);
      }
    }

    return sqlSession;
  }

  /**
   * Workspace client from the z/OS or LUW workspace config, cached per detail.
   * getSQLWorkspaceConnection calls it during setup, so later session calls find it ready. Returns
   * null when con has no detail.
   */
  @Override
  @SuppressWarnings("null")
  protected synchronized SqlMapClient createWorkspaceSqlMapClient(Connection con) throws Exception {
    SqlMapClient sqlMap = null;

    ConnectionDetail connectionDetail = this.getConnectionDetail(con);
    if (connectionDetail != null) {
      sqlMap = connectionDetail.getSqlMapClient();
      if (sqlMap == null) {
        String bundleVersion = PluginUtils.getPluginVersion("org.zendarex.angelus.product");

        if (this.isConnectedToZOS()) {
          sqlMap = this.createIBatisSqlMap("org/zendarex/angelus/product/functions/sqlWorkspace/data/ibatis/config/sqlMapConfigZOS.xml", bundleVersion);
        }
        else {
          sqlMap = this.createIBatisSqlMap("org/zendarex/angelus/product/functions/sqlWorkspace/data/ibatis/config/sqlMapConfigLUW.xml", bundleVersion);
        }

        sqlMap.setUserConnection(con);

        connectionDetail.setSqlMapClient(sqlMap);
      }
    }

    return sqlMap;
  }

  /**
   * Statement-storage connection with the same blocking and license checks as the catalog getter.
   * No SQLID is applied; it builds the statement-storage client and tags the connection
   * "StmtStorage".
   */
  @Override
  @SuppressWarnings("unused")
  public synchronized Connection getStmtAuditConnection() throws SQLException {
    Connection con = null;

    if (stmtAuditDetail == null) {
      if (this.connectionBlocked) {
        throw blockingError;
      }

      try {
        stmtAuditDetail = (ConnectionDetailDB2) this.createConnection();
      }
      catch (SQLException sqle) {
        int errorCode = sqle.getErrorCode();
        // remember these failures so later calls fail without reconnecting
        if (errorCode == -4214 || errorCode == -1001) {
          this.connectionBlocked = true;
          this.blockingError = sqle;
        }

        throw sqle;
      }

      ProductLicense productInfo = WorkbenchManager.getInstance().getLicenseInfo();
      con = stmtAuditDetail.getConnection();
      if (isServerDateAfter(con, productInfo.getExpireDate())) {
        stmtAuditDetail.close();
        throw new SQLException(Messages2.licenseExpired);
      }

      // READ COMMITTED is set before the client is built; a client failure is printed, and the
      // connection is still returned.
      con.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

      try {
        this.getStmtSqlMapClient(con);
      }
      catch (Exception exce) {
        exce.printStackTrace();
      }

      DB2Connection db2Con = (DB2Connection) con;
      db2Con.setDB2ClientApplicationInformation("StmtStorage");
    }
    else {
      con = stmtAuditDetail.getConnection();
      if (con == null || con.isClosed()) {
        resetConnection(con);
        stmtAuditDetail = null;
        con = this.getStmtAuditConnection();
      }
    }

    return con;
  }

  @Override
  @SuppressWarnings("null")
  public synchronized SqlMapSession getStmtAuditSqlMapSession(Connection con) throws Exception {
    SqlMapSession sqlSession = null;

    ConnectionDetail connectionDetail = this.getConnectionDetail(con);
    if (connectionDetail != null) {
      sqlSession = connectionDetail.getSqlMapSession();
      if (sqlSession == null) {
        SqlMapClient sqlMap = this.getStmtSqlMapClient(con);
        sqlSession = sqlMap.openSession(con);
        connectionDetail.setSqlMapSession(sqlSession);
      }
    }

    return sqlSession;
  }

  /**
   * General-purpose client from the common z/OS or LUW config. Like the other builders, it returns
   * whatever client is already cached on the detail.
   */
  @Override
  @SuppressWarnings("null")
  protected synchronized SqlMapClient createSqlMapClient(Connection con) throws Exception {
    SqlMapClient sqlMap = null;

    ConnectionDetail connectionDetail = this.getConnectionDetail(con);
    if (connectionDetail.getSqlMapClient() == null) {
      String bundleVersion = PluginUtils.getPluginVersion("org.zendarex.angelus.product");

      if (this.isConnectedToZOS()) {
        sqlMap = this.createIBatisSqlMap("/org/zendarex/angelus/product/common/data/ibatis/config/sqlMapConfigZOS.xml", bundleVersion);
      }
      else {
        sqlMap = this.createIBatisSqlMap("/org/zendarex/angelus/product/common/data/ibatis/config/sqlMapConfigLUW.xml", bundleVersion);
      }

      sqlMap.setUserConnection(con);

      connectionDetail.setSqlMapClient(sqlMap);
    }
    else {
      sqlMap = connectionDetail.getSqlMapClient();
    }

    return sqlMap;
  }

  /**
   * Opens and caches the session over createSqlMapClient's client, and returns null when con has
   * no detail.
   */
  @Override
  public synchronized SqlMapSession createSqlMapSession(Connection con) throws Exception {
    SqlMapSession sqlSession = null;

    ConnectionDetail connectionDetail = this.getConnectionDetail(con);
    if (connectionDetail != null) {
      sqlSession = connectionDetail.getSqlMapSession();
      if (sqlSession == null) {
        SqlMapClient sqlMap = this.createSqlMapClient(con);
        sqlSession = sqlMap.openSession(con);
        connectionDetail.setSqlMapSession(sqlSession);
      }
    }

    return sqlSession;
  }

  /**
   * Lists the distinct creators that own a table named PLAN_TABLE, trimmed and with blanks
   * skipped. Only z/OS runs a query; on LUW rs stays null and an empty list comes back. An SQL
   * error is printed and rolled back, and whatever was collected so far is returned.
   */
  public List listPlanTableCreators(Connection con) throws SQLException {
    List planTableCreators = new ArrayList();

    Statement stmt = null;
    ResultSet rs = null;
    String sql = null;
    try {
      checkOut(con);
      stmt = con.createStatement();
      if (this.isConnectedToZOS()) {
        sql = "SELECT CREATOR FROM SYSIBM.SYSTABLES WHERE NAME = 'PLAN_TABLE' GROUP BY CREATOR ORDER BY CREATOR FOR FETCH ONLY WITH UR";
        rs = stmt.executeQuery(sql);
      }

      while (rs != null && rs.next()) {
        String item = rs.getString(1);
        if (item != null && item.trim().length() > 0) {
          planTableCreators.add(item.trim());
        }
      }

      con.commit();
    }
    catch (SQLException sqle) {
      sqle.printStackTrace();
      con.rollback();
    }
    finally {
      if (stmt != null) {
        try {
          stmt.close();
        }
        catch (SQLException sqle) {
        }
      }

      if (rs != null) {
        try {
          rs.close();
        }
        catch (SQLException sqle) {
        }
      }

      this.checkIn(con);
    }

    return planTableCreators;
  }

  /**
   * Lists schema names: table creators on z/OS, SYSCAT.SCHEMATA on LUW, trimmed and with blanks
   * dropped. GROUP BY gives one row per name in no promised order. Errors are printed and rolled
   * back, and the partial list is returned.
   */
  @Override
  public List listDatabaseObjects(Connection con) throws SQLException {
    List items = new ArrayList();

    Statement stmt = null;
    ResultSet rs = null;
    String sql = null;
    try {
      checkOut(con);
      stmt = con.createStatement();
      if (this.isConnectedToZOS()) {
        sql = "SELECT CREATOR FROM SYSIBM.SYSTABLES GROUP BY CREATOR FOR FETCH ONLY WITH UR";
        rs = stmt.executeQuery(sql);
      }
      else {
        sql = "SELECT SCHEMANAME FROM SYSCAT.SCHEMATA GROUP BY SCHEMANAME FOR FETCH ONLY WITH UR";
        rs = stmt.executeQuery(sql);
      }

      while (rs.next()) {
        String item = rs.getString(1);
        if (item != null && item.trim().length() > 0) {
          items.add(item.trim());
        }
      }

      con.commit();
    }
    catch (SQLException sqle) {
      sqle.printStackTrace();
      con.rollback();
    }
    finally {
      if (stmt != null) {
        try {
          stmt.close();
        }
        catch (SQLException sqle) {
        }
      }

      if (rs != null) {
        try {
          rs.close();
        }
        catch (SQLException sqle) {
        }
      }

      this.checkIn(con);
    }

    return items;
  }

  /**
   * Runs the table-list statement on the catalog connection, with __SCHEMA__ set to catalog plus
   * whatever withDefaultParameters adds. The first column of each row is trimmed into the list. An
   * error in the result opens an error dialog and returns an empty list; any thrown exception is
   * printed and returns what was collected.
   */
  @Override
  public List listObjectsInSchema(Connection con, String catalog) throws SQLException {
    List items = new ArrayList();

    try {
      HashMap params = new HashMap();
      params.put("__SCHEMA__", catalog);
      this.withDefaultParameters(params);

      IBatisSqlAction sqlAction = new IBatisSqlAction();
      sqlAction.setConnectionKey(this.getConnectionKey());

      sqlAction.setSqlMapSession(this.getCatalogSqlMapSession(this.getCatalogConnection()));
      sqlAction.setParameterMap(params);
      sqlAction.setSqlId("catalog.table.import.db2.common.getTableList");
      sqlAction.setTarget(null);
      // run() is called directly rather than through ThreadDispatcher.async, so the result can be
      // read right afterwards.
      sqlAction.run();

      SqlResult sqlResult = sqlAction.getSqlResult();
      if (sqlResult != null) {
        if (sqlResult.getException() == null) {
          // Each row is a list whose first value must be a non-null String; anything else throws
          // into the outer catch.
          List<List> rs = (List<List>) sqlResult.getRows();
          for (List row : rs) {
            items.add(((String) row.get(0)).trim());
          }
        }
        else {
          MessageDialog.openError(Display.getDefault().getActiveShell(), Messages2.errorDialogTitle, Messages2.tableListErrorMessage, sqlResult.getException());
        }
      }
    }
    catch (Exception exce) {
      exce.printStackTrace();
    }

    return items;
  }

  /**
   * Reads CURRENT DEGREE, defaulting to "1" when there is no row or the query fails; a failure is
   * rolled back and printed, not thrown. The value is trimmed so applyDegree can compare it with a
   * saved setting.
   */
  public String getCurrentDegree(Connection con) throws SQLException {
    String currentDegree = "1";

    Statement stmt = null;
    ResultSet rs = null;
    String sql = null;
    try {
      checkOut(con);
      stmt = con.createStatement();
      sql = "SELECT CURRENT DEGREE FROM SYSIBM.SYSDUMMY1 FOR FETCH ONLY WITH UR";
      rs = stmt.executeQuery(sql);

      if (rs.next()) {
        currentDegree = rs.getString(1);
      }

      con.commit();
    }
    catch (SQLException sqle) {
      con.rollback();

      sqle.printStackTrace();
    }
    finally {
      if (stmt != null) {
        try {
          stmt.close();
        }
        catch (SQLException sqle) {
        }
      }

      if (rs != null) {
        try {
          rs.close();
        }
        catch (SQLException sqle) {
        }
      }

      this.checkIn(con);
    }

    return currentDegree.trim();
  }

  /**
   * Sets CURRENT DEGREE only when needed: a non-null degree equal to the current one is skipped.
   * Example: degree "4" with current "1" runs SET CURRENT DEGREE = '4' and, for the TimerSQL type,
   * stores "4" as the master history's iterator degree. A null degree re-applies the current value
   * and records it the same way.
   */
  public void applyDegree(Connection con, String degree, String type) throws SQLException {
    String currentDegree = this.getCurrentDegree(con);
    if (degree == null || !degree.equals(currentDegree)) {
      Statement stmt = null;
      ResultSet rs = null;

      String apply = degree;
      if (apply == null) {
        apply = currentDegree;
      }

      if (apply != null && apply.length() > 0) {
        try {
          checkOut(con);
          stmt = con.createStatement();
          String sql = null;

          // quotes are doubled so the value stays inside the SQL string literal
          sql = "SET CURRENT DEGREE = '$_EXPLAIN_DEGREE_$'".replace("$_EXPLAIN_DEGREE_$", apply.replace("'", "''"));

          if (sql != null) {
            stmt.execute(sql);

            // The type string decides which history field remembers the applied degree: the
            // TimerSQL key updates the iterator degree, the SQLWorkspace key the workspace degree.
            // Other types, or no master history, store nothing.
            if (type != null) {
              ConnectionHistoryInfoDB2 db2MasterHistory = (ConnectionHistoryInfoDB2) WorkbenchManager.getInstance().findConnectionHistory(this.getConnName());
              if (db2MasterHistory != null) {
                if (type.equals("angelus.Connection.TimerSQL")) {
                  db2MasterHistory.setSQLIteratorDegree(apply);
                }
                else if (type.equals("angelus.Connection.SQLWorkspace")) {
                  db2MasterHistory.setSQLWorkspaceDegree(apply);
                }
              }
            }

            con.commit();
          }
        }
        catch (SQLException sqle) {
          sqle.printStackTrace();
          con.rollback();
          throw sqle;
        }
        finally {
          if (stmt != null) {
            try {
              stmt.close();
            }
            catch (SQLException sqle) {
            }
          }

          if (rs != null) {
            try {
              rs.close();
            }
            catch (SQLException sqle) {
            }
          }

          this.checkIn(con);
        }
      }
    }
  }

  /**
   * Returns the trimmed CURRENT SCHEMA, or CURRENT SQLID on z/OS version 7. With no row or a
   * failed query it returns the connection user instead, printing the error rather than throwing
   * it. The iterator and workspace getters use this as their schema fallback.
   */
  @Override
  public String getDatabaseVersionString(Connection con) throws SQLException {
    String version = this.getUser();

    Statement stmt = null;
    ResultSet rs = null;
    String sql = null;
    try {
      checkOut(con);
      stmt = con.createStatement();

      if (this.isConnectedToZOS() && this.getConnectedMajorVersion() == 7) {
        sql = "SELECT CURRENT SQLID FROM SYSIBM.SYSDUMMY1 FOR FETCH ONLY WITH UR";
        rs = stmt.executeQuery(sql);
      }
      else {
        sql = "SELECT CURRENT SCHEMA FROM SYSIBM.SYSDUMMY1 FOR FETCH ONLY WITH UR";
        rs = stmt.executeQuery(sql);
      }

      if (rs.next()) {
        version = rs.getString(1);
      }

      con.commit();
    }
    catch (SQLException sqle) {
      sqle.printStackTrace();
      con.rollback();
    }
    finally {
      if (stmt != null) {
        try {
          stmt.close();
        }
        catch (SQLException sqle) {
        }
      }

      if (rs != null) {
        try {
          rs.close();
        }
        catch (SQLException sqle) {
        }
      }

      this.checkIn(con);
    }

    return version.trim();
  }

  /**
   * Sets the default schema; a null or empty schema does nothing. On z/OS the name is upper-cased,
   * and version 7 sets CURRENT SQLID instead of CURRENT SCHEMA. Example: z/OS 9 with "dev" runs
   * SET CURRENT SCHEMA = 'DEV'. Each call commits, and a failure is rolled back and rethrown.
   */
  public void applySchema(Connection con, String schema) throws SQLException {
    Statement stmt = null;
    ResultSet rs = null;
    String sql = null;

    if (schema != null && schema.length() > 0) {
      try {
        checkOut(con);
        stmt = con.createStatement();

        sql = null;
        String currentSchema = schema;
        if (this.isConnectedToZOS()) {
          currentSchema = currentSchema.toUpperCase();
        }

        // quotes are doubled so the value stays inside the SQL string literal
        if (this.isConnectedToZOS() && this.getConnectedMajorVersion() == 7) {
          sql = "SET CURRENT SQLID = '$_EXPLAIN_SQLID_$'".replace("$_EXPLAIN_SQLID_$", currentSchema.replace("'", "''"));
        }
        else {
          sql = "SET CURRENT SCHEMA = '$_EXPLAIN_SCHEMA_$'".replace("$_EXPLAIN_SCHEMA_$", currentSchema.replace("'", "''"));
        }

        if (sql != null) {
          stmt.execute(sql);
        }

        con.commit();
      }
      catch (SQLException sqle) {
        sqle.printStackTrace();
        con.rollback();
        throw sqle;
      }
      finally {
        if (stmt != null) {
          try {
            stmt.close();
          }
          catch (SQLException sqle) {
          }
        }

        if (rs != null) {
          try {
            rs.close();
          }
          catch (SQLException sqle) {
          }
        }

        this.checkIn(con);
      }
    }
  }

  /**
   * Sets CURRENT QUERY OPTIMIZATION, with the level bound as a parameter, only on LUW and only for
   * a positive level. Zero, a negative level or a z/OS connection leaves the register unchanged.
   * No commit is issued.
   */
  public void applyOptimizationLevel(Connection con, int level) throws SQLException {
    PreparedStatement pstmt = null;
    String sql = null;

    if (!this.isConnectedToZOS() && level > 0) {
      try {
        checkOut(con);

        sql = "SET CURRENT QUERY OPTIMIZATION ?";
        pstmt = con.prepareStatement(sql);
        pstmt.setInt(1, level);
        pstmt.execute();
      }
      catch (SQLException sqle) {
        sqle.printStackTrace();
        throw sqle;
      }
      finally {
        if (pstmt != null) {
          try {
            pstmt.close();
          }
          catch (SQLException sqle) {
          }
        }

        this.checkIn(con);
      }
    }
  }

  /**
   * Sets CURRENT PATH to the four system schemas followed by the given schema, upper-cased on
   * z/OS; a null or empty schema does nothing. Example: "app" on z/OS ends the statement with
   * 'SYSIBMADM', 'APP'.
   */
  public void applyPath(Connection con, String schema) throws SQLException {
    Statement stmt = null;
    ResultSet rs = null;
    String sql = null;

    if (schema != null && schema.length() > 0) {
      try {
        checkOut(con);
        stmt = con.createStatement();

        sql = null;
        String currentSchema = schema;
        if (this.isConnectedToZOS()) {
          currentSchema = currentSchema.toUpperCase();
        }

        // system schemas are already on the path, so only the fixed part is kept
        if (currentSchema.equals("SYSIBM") || currentSchema.equals("SYSFUN") || currentSchema.equals("SYSPROC") || currentSchema.equals("SYSIBMADM")) {
          // The first 61 characters end right after 'SYSIBMADM': the 19-character prefix plus 42
          // for the quoted names and separators (8+2+8+2+9+2+11). That cuts off the trailing comma
          // and the placeholder.
          sql = "SET CURRENT PATH = 'SYSIBM', 'SYSFUN', 'SYSPROC', 'SYSIBMADM', '$_EXPLAIN_PATH_$'".substring(0, 61);
        }
        else {
          sql = "SET CURRENT PATH = 'SYSIBM', 'SYSFUN', 'SYSPROC', 'SYSIBMADM', '$_EXPLAIN_PATH_$'".replace("$_EXPLAIN_PATH_$", currentSchema.replace("'", "''"));
        }

        if (sql != null) {
          stmt.execute(sql);
        }

        con.commit();
      }
      catch (SQLException sqle) {
        sqle.printStackTrace();
        con.rollback();
        throw sqle;
      }
      finally {
        if (stmt != null) {
          try {
            stmt.close();
          }
          catch (SQLException sqle) {
          }
        }

        if (rs != null) {
          try {
            rs.close();
          }
          catch (SQLException sqle) {
          }
        }

        this.checkIn(con);
      }
    }
  }

  /**
   * Returns the trimmed CURRENT SQLID, or the user when no row comes back. Unlike
   * getDatabaseVersionString, a failed query is rolled back and rethrown.
   */
  public String getCurrentSqlId(Connection con) throws SQLException {
    String currentSqlId = this.getUser();

    Statement stmt = null;
    ResultSet rs = null;
    String sql = null;
    try {
      checkOut(con);
      stmt = con.createStatement();

      sql = "SELECT CURRENT SQLID FROM SYSIBM.SYSDUMMY1 FOR FETCH ONLY WITH UR";
      rs = stmt.executeQuery(sql);

      if (rs.next()) {
        currentSqlId = rs.getString(1);
      }

      con.commit();
    }
    catch (SQLException sqle) {
      sqle.printStackTrace();
      con.rollback();
      throw sqle;
    }
    finally {
      if (stmt != null) {
        try {
          stmt.close();
        }
        catch (SQLException sqle) {
        }
      }

      if (rs != null) {
        try {
          rs.close();
        }
        catch (SQLException sqle) {
        }
      }

      this.checkIn(con);
    }

    return currentSqlId.trim();
  }

  /**
   * Sets CURRENT SQLID; a null id does nothing, but an empty one is still sent. The statement is
   * committed, and a failure is rolled back and rethrown, which the connection getters catch and
   * print.
   */
  public void applySqlId(Connection con, String sqlId) throws SQLException {
    if (sqlId != null) {
      Statement stmt = null;
      ResultSet rs = null;
      String sql = null;

      try {
        checkOut(con);
        stmt = con.createStatement();

        // quotes are doubled so the value stays inside the SQL string literal
        sql = "SET CURRENT SQLID = '$_EXPLAIN_SQLID_$'".replace("$_EXPLAIN_SQLID_$", sqlId.replace("'", "''"));

        stmt.execute(sql);

        con.commit();
      }
      catch (SQLException sqle) {
        sqle.printStackTrace();
        con.rollback();
        throw sqle;
      }
      finally {
        if (stmt != null) {
          try {
            stmt.close();
          }
          catch (SQLException sqle) {
          }
        }

        if (rs != null) {
          try {
            rs.close();
          }
          catch (SQLException sqle) {
          }
        }

        this.checkIn(con);
      }
    }
  }

  /**
   * Maps the JDBC isolation to DB2 names: READ_UNCOMMITTED to UR, READ_COMMITTED to CS,
   * REPEATABLE_READ to RR. SERIALIZABLE or any other value gives null, and a failed lookup is
   * printed and also gives null.
   */
  public String getIsolationLevel(Connection con) throws SQLException {
    String isolationLevel = null;

    try {
      checkOut(con);
      int currentIsolationLevel = con.getTransactionIsolation();
      switch (currentIsolationLevel) {
      case Connection.TRANSACTION_READ_UNCOMMITTED:
        isolationLevel = "UR";

        break;
      case Connection.TRANSACTION_READ_COMMITTED:
        isolationLevel = "CS";

        break;
      case Connection.TRANSACTION_REPEATABLE_READ:
        isolationLevel = "RR";

        break;
      default:
        break;
      }
    }
    catch (SQLException sqle) {
      sqle.printStackTrace();
    }
    finally {
      this.checkIn(con);
    }

    return isolationLevel;
  }

  /**
   * Reverse of getIsolationLevel, matched case-insensitively, so "cs" sets READ_COMMITTED. Names
   * other than CS, UR and RR leave the level at NONE, and the check below then skips the call, so
   * unknown names change nothing. Errors are printed and rethrown.
   */
  public void applyIsolationLevel(Connection con, String isolationLevel) throws SQLException {
    if (isolationLevel != null && isolationLevel.length() > 0) {
      try {
        checkOut(con);

        int level = Connection.TRANSACTION_NONE;
        if (isolationLevel.equalsIgnoreCase("CS")) {
          level = Connection.TRANSACTION_READ_COMMITTED;
        }
        else if (isolationLevel.equalsIgnoreCase("UR")) {
          level = Connection.TRANSACTION_READ_UNCOMMITTED;
        }
        else if (isolationLevel.equalsIgnoreCase("RR")) {
          level = Connection.TRANSACTION_REPEATABLE_READ;
        }

        if (level > Connection.TRANSACTION_NONE) {
          con.setTransactionIsolation(level);
        }
      }
      catch (SQLException sqle) {
        sqle.printStackTrace();
        throw sqle;
      }
      finally {
        this.checkIn(con);
      }
    }
  }

  /**
   * These history accessors return null and ignore updates while historyInfo is null, so before
   * initialize or setHistory fills it they read as unset.
   */
  @Override
  public String getCatalogSchema() {
    return historyInfo != null ? historyInfo.getCatalogSchema() : null;
  }

  @Override
  public void setCatalogSchema(String catalogSchema) {
    if (historyInfo != null) {
      historyInfo.setCatalogSchema(catalogSchema);
    }
  }

  public String getCatalogSqlId() {
    return historyInfo != null ? historyInfo.getCatalogSqlId() : null;
  }

  public void setCatalogSqlId(String catalogSqlId) {
    if (historyInfo != null) {
      historyInfo.setCatalogSqlId(catalogSqlId);
    }
  }

  public String getDefaultSchema() {
    return historyInfo != null ? historyInfo.getDefaultSchema() : null;
  }

  public void setDefaultSchema(String defaultSchema) {
    if (historyInfo != null) {
      historyInfo.setDefaultSchema(defaultSchema);
    }
  }

  public String getWorkspaceSqlId() {
    return historyInfo != null ? historyInfo.getSQLWorkspaceSqlId() : null;
  }

  public void setWorkspaceSqlId(String workspaceSqlId) {
    if (historyInfo != null) {
      historyInfo.setSQLWorkspaceSqlId(workspaceSqlId);
    }
  }

  public String getWorkspaceSchema() {
    return historyInfo != null ? historyInfo.getSQLWorkspaceSchema() : null;
  }

  public void setWorkspaceSchema(String workspaceSchema) {
    if (historyInfo != null) {
      historyInfo.setSQLWorkspaceSchema(workspaceSchema);
    }
  }

  public String getIteratorSchema() {
    return historyInfo != null ? historyInfo.getSQLIteratorSchema() : null;
  }

  public void setIteratorSchema(String iteratorSchema) {
    if (historyInfo != null) {
      historyInfo.setSQLIteratorSchema(iteratorSchema);
    }
  }

  /**
   * Created on first call from the connection key and kept for the life of this object;
   * getConnectionModel returns the same instance.
   */
  public LuwAssistInfo getAuxInfo() {
    if (this.auxInfo == null) {
      this.auxInfo = new LuwAssistInfo(this.getConnectionKey());
    }

    return this.auxInfo;
  }

  /**
   * The setWorkspace...For methods only record per-source overrides on an existing workspace
   * detail, mapping a null id to the default key. They run no SQL and do nothing when that source
   * has no connection yet. getSQLWorkspaceConnection replays schema, isolation, SQLID and degree
   * after it reconnects.
   */
  public void setWorkspaceSqlIdFor(String sourceId, String sqlId) throws SQLException {
    String sourceKey = sourceId;
    if (sourceKey == null) {
      sourceKey = "SQLWorkspace default";
    }

    ConnectionDetailDB2 sqlWorkspaceDetail = workspaceDetails.get(sourceKey);
    if (sqlWorkspaceDetail != null) {
      sqlWorkspaceDetail.setSqlId(sqlId);
    }
  }

  public void setWorkspaceSchemaFor(String sourceId, String schema) throws SQLException {
    String sourceKey = sourceId;
    if (sourceKey == null) {
      sourceKey = "SQLWorkspace default";
    }

    ConnectionDetailDB2 sqlWorkspaceDetail = workspaceDetails.get(sourceKey);
    if (sqlWorkspaceDetail != null) {
      sqlWorkspaceDetail.setSchema(schema);
    }
  }

  public void setWorkspaceDegreeFor(String sourceId, String degree) throws SQLException {
    String sourceKey = sourceId;
    if (sourceKey == null) {
      sourceKey = "SQLWorkspace default";
    }

    ConnectionDetailDB2 sqlWorkspaceDetail = workspaceDetails.get(sourceKey);
    if (sqlWorkspaceDetail != null) {
      sqlWorkspaceDetail.setDegree(degree);
    }
  }

  public void setWorkspaceOptimizerLevelFor(String sourceId, int optimizationLevel) throws SQLException {
    String sourceKey = sourceId;
    if (sourceKey == null) {
      sourceKey = "SQLWorkspace default";
    }

    ConnectionDetailDB2 sqlWorkspaceDetail = workspaceDetails.get(sourceKey);
    if (sqlWorkspaceDetail != null) {
      sqlWorkspaceDetail.setOptimizerLevel(optimizationLevel);
    }
  }

  public void setWorkspaceIsolationLevelFor(String sourceId, String isolationLevel) throws SQLException {
    String sourceKey = sourceId;
    if (sourceKey == null) {
      sourceKey = "SQLWorkspace default";
    }

    ConnectionDetailDB2 sqlWorkspaceDetail = workspaceDetails.get(sourceKey);
    if (sqlWorkspaceDetail != null) {
      sqlWorkspaceDetail.setIsolationLevel(isolationLevel);
    }
  }

  /**
   * Delegates to getAuxInfo, so repeated calls share one lazily created instance.
   */
  @Override
  public AbstractAssistInfo getConnectionModel() {
    return this.getAuxInfo();
  }

}
