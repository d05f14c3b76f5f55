/*
 * Builds and caches the separate database connections that one Oracle connection entry hands out:
 * assist, catalog, snapshot, SQL iterator, statement audit, an optional ngls6 link, and one per
 * SQLWorkspace worksheet id. Each getter creates its connection lazily through the inherited
 * createConnection and remembers a failed login so later calls fail fast. It then checks the
 * license expiry against the database date, records privilege flags, and attaches an iBATIS
 * SqlMapClient and SqlMapSession cached on that connection's ConnectionDetail. Schema and
 * PLAN_TABLE preferences live in the shared ConnectionHistoryInfoORACLE, and the trace methods
 * turn server-side trace output into per-worksheet files under the Eclipse instance location.
 */
package org.zendarex.angelus.product.core.info;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapSession;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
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

import oracle.jdbc.OracleConnection;

import org.zendarex.angelus.product.AngelusConstants;
import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.connections.models.ConnectionHistory;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoORACLE;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.DeletePlanTableAction;
import org.zendarex.develop.framework.util.DateUtils;
import org.zendarex.develop.framework.util.FileUtils;
import org.zendarex.develop.framework.util.JDBCUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.framework.util.sys.Hardware4Java;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.info.ConnectionDetail;
import org.zendarex.develop.plugin.info.ConnectionDetailORACLE;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.utils.PluginUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;

/**
 * Oracleにおける接続情報
 */
public class ConnectionInfoORACLE extends ConnectionInfo
  implements IAssistConnectionInfo,
  		ICatalogConnectionInfo,
		ISQLIteratorConnectionInfo,
		ISnapshotConnectionInfo,
		IStmtAuditConnectionInfo,
		IAngelus6ConnectionInfo
{
  /**
   * Sticky failure flag shared by every connection getter. It becomes true when a login fails with
   * error code 1017 or 12514, and this class never sets it back to false, so later getters rethrow
   * the stored exception instead of trying to log in again.
   */
  protected boolean		isInvalidPassword = false;
  /**
   * The SQLException from the login that set isInvalidPassword; getters rethrow this same object.
   */
  protected SQLException	invalidPasswordException = null;


  //	アシスト用接続情報詳細
  private ConnectionDetailORACLE	assistConnDetail = null;

  //	カタログ用接続情報詳細
  private ConnectionDetailORACLE	catalogConnDetail = null;
  
  //	スナップショット用接続情報詳細
  private ConnectionDetailORACLE	snapshotConnDetail = null;
  
  //	SQLWorkspaceコンソール用接続情報詳細Map
  //		キー：ワークシート接続名
  private LinkedHashMap<String, ConnectionDetailORACLE>	sqlWorkspaceConnMap = new LinkedHashMap<String, ConnectionDetailORACLE>();

  //	SQL反復用接続情報詳細
  private ConnectionDetailORACLE	sqlIteratorConnDetail = null;
  
  //	文監査保存用接続情報詳細
  private ConnectionDetailORACLE	stmtAuditConnDetail = null;
  
  //	Angelus 6連携用接続情報詳細
  private ConnectionDetail		ngls6ConnDetail = null;
  
  
  /**
   * Created lazily by getMetaData and then reused for the life of this object.
   */
  private MetaDataORACLE		metaData = null;

  /**
   * Set only by getUserRolePrivs and only ever to true, so once any new connection sees a DBA role
   * the flag stays on; getParameterMap turns it into the ISGRANTEDDBA parameter.
   */
  private boolean		isGrantedDBA = false;
  
  /**
   * Typed view of the inherited connHistoryInfo, assigned in init and setConnectionHistory. The
   * property getters and setters below tolerate null, but setCurrentSchema and the schema setup in
   * the SQLWorkspace and SQL iterator getters dereference it directly.
   */
  private ConnectionHistoryInfoORACLE	connHistoryInfoORACLE = null;
  
  /**
   * Filled only by the Properties constructor, from the "internal_logon" entry; it stays null for
   * the user/password constructor.
   */
  private String		role = null;
  
  /**
   * Returned by isTraceOn; the per-worksheet trace state is kept separately in the maps below.
   */
  private boolean		isRunnerTraceOn = false;
  /**
   * Returned unchanged by getTraceStartTime and getTraceStopTime; the per-worksheet start and stop
   * times are kept in traceStartTimeMap and traceStopTimeMap.
   */
  private String		traceStartTime = null;
  private String		traceStopTime = null;
  //	SQLWorkspaceConsoleトレースステータスMap
  //		キー：ワークシート接続名
  private LinkedHashMap<String, Boolean>	traceStatusMap = null;
  //	SQLWorkspaceConsoleトレース開始日時Map
  //		キー：ワークシート接続名
  private LinkedHashMap<String, String>	traceStartTimeMap = null;
  //	SQLWorkspaceConsoleトレース終了日時Map
  //		キー：ワークシート接続名
  private LinkedHashMap<String, String>	traceStopTimeMap = null;

  /**
   * Set to true by getSelectAnyDicPriv when the session holds SELECT ANY DICTIONARY; like
   * isGrantedDBA, it is never cleared.
   */
  private boolean		isSelectAnyDic = false;
  
  /**
   * Database instance number from getCurrentInst; it stays null until an assist or catalog
   * connection has been created, because only those two getters query it.
   */
  private Integer		instId = null;
  
  /**
   * Gives the database server's current day, so the license comparison in isInExpirationDate uses
   * the database clock rather than the client clock.
   */
  private static final String	GET_CURRENT_DATE = "SELECT TO_CHAR(SYSDATE,'YYYY-MM-DD') FROM DUAL";
  /**
   * Lists the roles granted to the logged-in user; getUserRolePrivs scans GRANTED_ROLE for DBA.
   */
  private static final String	GET_ROLE_PRIVS =
  	"SELECT GRANTED_ROLE, ADMIN_OPTION, DEFAULT_ROLE, OS_GRANTED FROM USER_ROLE_PRIVS ";
  /**
   * COUNT(*) always yields exactly one row, so getSelectAnyDicPriv decides purely on whether that
   * count is above zero.
   */
  private static final String	GET_SELECT_ANY_DIC_PRIV =
  	"SELECT COUNT(*) AS COUNT  FROM SESSION_PRIVS WHERE PRIVILEGE = 'SELECT ANY DICTIONARY'";
  /**
   * The value comes back as an Oracle NUMBER, which getObject returns as a BigDecimal;
   * getCurrentInst accepts only that type.
   */
  private String 		GET_CURRENT_INST =
  	 "SELECT TO_NUMBER(SYS_CONTEXT('USERENV', 'INSTANCE')) FROM DUAL";
  
  /**
   * コンストラクタ
   * @param connName		接続名
   * @param dbAlias			データベースエイリアス
   * @param user			ユーザ名
   * @param password		パスワード
   * @param isInit			初期化フラグ
   */
  public ConnectionInfoORACLE(
  	String connName,
  	String dbAlias,
  	String user,
  	String password,
  	boolean isInit)
  {
    // The base constructor receives the alias/user/password form; the kind code and PLAN_TABLE
    // loading follow once it returns.
    super(
      connName,
      dbAlias,
      user,
      password,
      isInit);

    // Kind code 3 is the value that init and getParameterMap test for before applying
    // Oracle-specific handling. It is set before loadPlanTableInfo so the plan table is loaded for
    // an object whose kind is already fixed.
    setKindOfDB(3);
    
    // PLAN_TABLE情報の読込
    loadPlanTableInfo();
  }
  
  /**
   * Alternative constructor for host, port and database name plus driver Properties, as opposed to
   * a database alias with a separate user and password.
   */
  public ConnectionInfoORACLE(
	  	String connName,
	  	String ipAddress,
	  	String port,
	  	String databaseName,
	  	Properties properties,
	  	boolean isInit)
  {
    super(
      connName,
      ipAddress,
      port,
      databaseName,
      properties,
      isInit);

    // Keeps this class's own reference to the Properties so the role can be read from them on the
    // next line.
    this.properties = properties;
    // The cast assumes the "internal_logon" entry, if present, is a String; an absent entry gives
    // a null role.
    this.role = (String)this.properties.get("internal_logon");
    
    setKindOfDB(3);
    
    // PLAN_TABLE情報の読込
    loadPlanTableInfo();
  }

  /**
   * 接続ヒストリー情報の初期化
   */
  protected void init()
  {
    // 接続ヒストリー情報のロード
    connHistoryInfo = PluginInstance.getInstance().getConnectionHistoryInfo(getConnName());
    
    // With no saved history for this connection name, connHistoryInfoORACLE stays null and the
    // schema and PLAN_TABLE accessors fall back to null or do nothing.
    if (connHistoryInfo != null)
    {
    	// Only history recorded with kind 3 is cast to the Oracle type; history of any other kind
    	// leaves the typed field null instead of raising a ClassCastException.
    	if (connHistoryInfo.getKindOfDB() == 3)
    	{
    		connHistoryInfoORACLE = (ConnectionHistoryInfoORACLE)connHistoryInfo;
    	}
    }
    
    //	拡張情報の設定
    authInfo.setConnectionKey(getConnectionKey());
  }

  /**
   * 破棄処理
   */
  public void dispose()
  {
	// No Oracle-specific teardown is done here; the cached connection details are left to the base
	// class.
	super.dispose();
  }

  protected void postCreateConnection(ConnectionDetail connDetail)
  {
  }

  /**
   * ConnectionDetailに設定された接続ヒストリー情報をマッピング
   */
  public void setConnectionHistory(ConnectionHistory connHistoryInfo)
  {
    // The base class stores the history first, and the typed field is then taken from that stored
    // value.
    super.setConnectionHistory(connHistoryInfo);
    // The cast has no kind check, so the caller must pass a ConnectionHistoryInfoORACLE or this
    // line throws ClassCastException.
    connHistoryInfoORACLE = (ConnectionHistoryInfoORACLE)super.connHistoryInfo; 
  }

  /**
   * SqlMapClientセッションをクローズする
   */
  public void closeSqlMapSession(SqlMapSession sqlMapSession)
  {
    // Null is accepted and ignored. A failure while closing is printed but not rethrown, so
    // callers can use this in cleanup paths.
    if (sqlMapSession != null)
    {
      try
      {
        sqlMapSession.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * 期限が切れているかをチェックする
   */
  private boolean
  isInExpirationDate(
    Connection connection, String expireDate)
    throws SQLException
  {
    // Stays false unless a database date is read and is strictly later than the expiry date.
    boolean		timeout = false;
    Date		dbDate = null;
    Statement		stmt = null;
    ResultSet		rs = null;
    
    try
    {
      // Every checkOut in this class is paired with a checkIn in a finally block, so the pair
      // stays balanced even when the query throws.
      checkOut(connection);
    	
      stmt = connection.createStatement();
      rs = stmt.executeQuery(GET_CURRENT_DATE);
      // Takes the first row that has a non-null date; if no such row exists, dbDate stays null and
      // the method returns false.
      while (rs.next())
      {
        dbDate = rs.getDate(1);
        if (dbDate != null)
          break;
      }
    }
    catch (SQLException e)
    {
      throw e;
    }
    finally
    {
      if (rs != null)
      {
        try
        {
          rs.close();
        }
        catch (SQLException e)
        {
        }
      }
      if (stmt != null)
      {
        try
        {
          stmt.close();
        }
        catch (SQLException e)
        {
        }
      }
      // Runs after the statement and result set are closed, whether or not the query succeeded.
      checkIn(connection);
    }

    try
    {
      // When no database date was read, the license is treated as not expired.
      if (dbDate != null)
      {
        // Date.valueOf needs a yyyy-[m]m-[d]d string. Because after() is strict, the expiry day
        // itself still counts as valid and only the following day returns true.
        if (dbDate.after(Date.valueOf(expireDate)))
          timeout = true;
      }
    }
    catch (IllegalArgumentException e)
    {
      // Prints both values so a malformed expiry string can be identified, then rethrows the
      // IllegalArgumentException from Date.valueOf to the connection getter.
      System.out.println("ExpireDate: " + expireDate);
      System.out.println("DatabaseDate: " + dbDate);
      throw e;
    }

    return timeout;
  }

  /**
   * 接続情報からパラメータ情報を生成する
   * @return パラメータ
   */
  public HashMap
  getParameterMap(HashMap paramMap)
  {
    // The base class fills the common parameters first; the DBA flag is then added or removed on
    // the same map.
    paramMap = super.getParameterMap(paramMap);
    // Only kind code 3 connections get the DBA flag adjusted; for other kinds the map is returned
    // exactly as the base class built it.
    if (super.getKindOfDB() == 3)
    {
      if (isGrantedDBA())
      {
        // The value is the string "true" rather than a Boolean.
        paramMap.put("ISGRANTEDDBA", "true");
      }
      else
      {
        // The key is removed when the flag is off, so a map reused from an earlier call cannot
        // carry a stale ISGRANTEDDBA entry.
        paramMap.remove("ISGRANTEDDBA");
      }
    }

    return paramMap;
  }
  
  /**
   * Scans the user's granted roles and sets isGrantedDBA as soon as a role named DBA appears,
   * comparing without regard to case.
   */
  private void
  getUserRolePrivs(
    Connection connection)
    throws SQLException
  {
    Statement		stmt = null;
    ResultSet		rs = null;
    
    try
    {
      checkOut(connection);
    	
      stmt = connection.createStatement();
      rs = stmt.executeQuery(GET_ROLE_PRIVS);
      while (rs.next())
      {
    	  // The column is read by name, so the query's column list must keep GRANTED_ROLE.
    	  String GRANTED_ROLE = rs.getString("GRANTED_ROLE");
    	  if (GRANTED_ROLE.equalsIgnoreCase("DBA"))
    	  {
    		  isGrantedDBA = true;
    		  // Stops at the first DBA role, since the remaining rows cannot change the result.
    		  break;
    	  }
      }
    }
    catch (SQLException e)
    {
      throw e;
    }
    finally
    {
      if (rs != null)
      {
        try
        {
          rs.close();
        }
        catch (SQLException e)
        {
        }
      }
      if (stmt != null)
      {
        try
        {
          stmt.close();
        }
        catch (SQLException e)
        {
        }
      }
      
      checkIn(connection);
    }
  }
  
  /**
   * Sets isSelectAnyDic when the current session's privileges include SELECT ANY DICTIONARY. It
   * never clears the flag, so a later session without the privilege does not turn it off.
   */
  private void
  getSelectAnyDicPriv(
	    Connection connection)
	    throws SQLException
  {
	Statement		stmt = null;
	ResultSet		rs = null;
	    
	try
	{
      checkOut(connection);
	    	
	  stmt = connection.createStatement();
	  rs = stmt.executeQuery(GET_SELECT_ANY_DIC_PRIV);
	  while (rs.next())
      {
	    // "COUNT" is the column alias given in GET_SELECT_ANY_DIC_PRIV; changing the alias there
	    // breaks this lookup.
	    int count = rs.getInt("COUNT");
		if (count > 0) 
		{
		  isSelectAnyDic = true;
		  break;
		}
      }
	}
	catch (SQLException e)
	{
		throw e;
	}
	finally
	{
	  if (rs != null)
	  {
	    try
	    {
	    	rs.close();
	    }
        catch (SQLException e)
        {
        }
	  }
      if (stmt != null)
      {
        try
        {
          stmt.close();
        }
        catch (SQLException e)
        {
        }
      }
      
      checkIn(connection);
    }
  }
  
  /**
   * Stores the session's database instance number in instId so getInstId can report it.
   */
  private void
  getCurrentInst(
			Connection conn)
			throws SQLException
  {
    Statement stmt = null;
    ResultSet rs   = null;
    try 
	{
      checkOut(conn);
    	  
      stmt = conn.createStatement();
      rs = stmt.executeQuery(GET_CURRENT_INST);
      while (rs.next()) 
      {
    	Object obj = rs.getObject(1);
    	if(obj != null)
    	{
    		// Only a BigDecimal is converted; a null or any other type leaves instId as it was.
    		if(obj instanceof BigDecimal)
    		{
    			instId = ((BigDecimal)obj).intValue();
    			break;
    		}
    	}
      }
	} 
    catch (SQLException e) 
	{
			      	
      // The connection is rolled back before the exception is rethrown to the connection getter.
      conn.rollback();
      throw e;
	}
    finally
    {
      if (rs != null)
      {
      	try 
      	{
      		rs.close();
        } 
        catch (SQLException e) 
        {
        }
      }
      if (stmt != null)
      {
        try
        {
          stmt.close();
        } 
        catch (SQLException e) 
        {
        }
      }
        
      checkIn(conn);
	}
  }
  /**
   * アシスト用接続を取得する
   * @return アシスト用接続
   */
  public synchronized Connection
  getAssistConnection()
    throws SQLException
  {
    Connection connection = null;

    // A null detail means no assist connection exists yet, or the previous one was found closed
    // and discarded in the else branch below.
    if (assistConnDetail == null)
    {
      // Fails fast after an earlier login failure instead of sending the same credentials again.
      if (isInvalidPassword)
      {
        throw invalidPasswordException;
      }
      
      try
      {
        assistConnDetail = (ConnectionDetailORACLE)createConnection();
      }
      catch (SQLException e)
      {
        // Only these two codes, which the inline comments mark as invalid password and invalid
        // service name, make the failure sticky. Any other SQLException is thrown without being
        // remembered, so the next call tries to log in again.
        int errCode = e.getErrorCode();
        if (errCode == 1017 /* パスワード無効 */ ||
        	errCode == 12514 /* SERVICE NAME不正 */)
        {
          isInvalidPassword = true;
          invalidPasswordException = e;
        }
        
        throw e;
      }
      PluginInstance pluginInstance = PluginInstance.getInstance();
      LicenseInfo licenseInfo = pluginInstance.getLicenseInfo();
      connection = assistConnDetail.getConnection();
      // The license check runs only when a new connection is built, not on each reuse. On expiry,
      // the new connection is closed and a localized SQLException is thrown.
      if (isInExpirationDate(connection, licenseInfo.getExpireDate()))
      {
      	assistConnDetail.close();
      	connection = null;
        throw new SQLException(NLS_Constants.EXCEPTION_ConnectionInfoORACLE_0);
      }
      // Every connection built by this getter runs at READ COMMITTED.
      connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
      
      // Privilege and instance lookups run on the new session before the SqlMapClient is attached.
      // They update the object-wide flags and instId, not state kept per connection.
      getUserRolePrivs(connection);
      getSelectAnyDicPriv(connection);
      
      getCurrentInst(connection);
      
      try
      {
        // A failure to build the SqlMapClient is only printed, so the connection is still
        // returned; getCatalogSqlMapSession will try to build it again later.
        getCatalogSqlMap(connection);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      //	エンドツーエンドメトリック値の設定
      String[] metrics = new String[4];
      // Only slot 3 of the end-to-end metrics array gets a fixed tag, the other slots stay null,
      // and the driver is passed sequence number 0, so server-side monitoring can attribute this
      // session to the tool.
      metrics[3] = "Angelus";
      ((OracleConnection)connection).setEndToEndMetrics(metrics,(short)0);
    }
    else
    {
      // Reuses the cached connection. If that connection is missing or closed, the detail is
      // dropped and this method calls itself to build a replacement; the recursion is safe because
      // synchronized locks are reentrant.
      connection = assistConnDetail.getConnection();
      if (connection == null || connection.isClosed())
      {
        // Called before the detail is cleared, and possibly with a null connection, so
        // resetConnection receives whatever the detail held.
        resetConnection(connection);
        assistConnDetail = null;
        connection = getAssistConnection();
      }
    }

    return connection;
  }

  /**
   * カタログ用接続を取得する
   * @return カタログ用接続
   */
  public synchronized Connection
  getCatalogConnection()
    throws SQLException
  {
    Connection connection = null;

    // Follows the same creation, license, privilege, instance and metrics sequence as
    // getAssistConnection. The result is cached in its own catalogConnDetail with a separate
    // createConnection call, so catalog work does not run on the assist connection.
    if (catalogConnDetail == null)
    {
      if (isInvalidPassword)
      {
        throw invalidPasswordException;
      }

      try
      {
        catalogConnDetail = (ConnectionDetailORACLE)createConnection();
      }
      catch (SQLException e)
      {
        int errCode = e.getErrorCode();
        if (errCode == 1017 /* パスワード無効 */ ||
        	errCode == 12514 /* SERVICE NAME不正 */)
        {
          isInvalidPassword = true;
          invalidPasswordException = e;
        }
        
        throw e;
      }
      PluginInstance pluginInstance = PluginInstance.getInstance();
      LicenseInfo licenseInfo = pluginInstance.getLicenseInfo();
      connection = catalogConnDetail.getConnection();
      if (isInExpirationDate(connection, licenseInfo.getExpireDate()))
      {
      	catalogConnDetail.close();
      	connection = null;
        throw new SQLException(NLS_Constants.EXCEPTION_ConnectionInfoORACLE_0);
      }
      connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
      
      getUserRolePrivs(connection);
      getSelectAnyDicPriv(connection);
      
      getCurrentInst(connection);
      
      try
      {
        getCatalogSqlMap(connection);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      //	エンドツーエンドメトリック値の設定
      String[] metrics = new String[4];
      metrics[3] = "Angelus";
      ((OracleConnection)connection).setEndToEndMetrics(metrics,(short)0);
    }
    else
    {
      connection = catalogConnDetail.getConnection();
      if (connection == null || connection.isClosed())
      {
        resetConnection(connection);
        catalogConnDetail = null;
        connection = getCatalogConnection();
      }
    }

    return connection;
  }

  /**
   * カタログ用のSqlMapClientを取得する
   * @param connection 接続インタンス
   * @return カタログ用SqlMapClient
   * @throws Exception IBatis関連の例外
   */
  private synchronized SqlMapClient 
  getCatalogSqlMap(Connection connection)
		  throws Exception
  {
    // The SqlMapClient is cached on the ConnectionDetail found for this connection. Whichever
    // getXxxSqlMap method runs first for a connection therefore decides which config file is
    // bound, and later calls on that connection get that client back.
    SqlMapClient sqlMap = null;
    ConnectionDetail connDetail = getConnectionDetail(connection);
    // With no detail registered for the connection, null is returned and nothing is cached.
    if (connDetail != null) 
    {    
		sqlMap = connDetail.getSqlMapClient();
		if (sqlMap == null)
		{
        // The plugin version is handed to createIBatisSqlMap along with the config path.
        String version = PluginUtils.getPluginVersion(
          "org.zendarex.angelus.product");

        String  fileCatalog = "/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigORA.xml";

        sqlMap = createIBatisSqlMap(fileCatalog, version);
        // Binds the client to this existing JDBC connection instead of letting iBATIS open its own
        // connections.
        sqlMap.setUserConnection(connection);
        connDetail.setSqlMapClient(sqlMap);
		}
    }
    return sqlMap;
  }
  
  /**
   * カタログ用のSqlMapClient（既存のconnection使用）
   * @param connection
   * @return SQLMapSessionインスタンス
   * @throws Exception
   */
  public synchronized SqlMapSession
  getCatalogSqlMapSession(Connection connection)
		  throws Exception
  {
    // The session is cached on the same ConnectionDetail as the client, so repeated calls for one
    // connection return the same SqlMapSession.
    SqlMapSession  sqlMapSession = null;
    ConnectionDetail connDetail = getConnectionDetail(connection);
    if (connDetail != null)
    {
	  sqlMapSession = connDetail.getSqlMapSession();
      if (sqlMapSession == null)
      {
    	SqlMapClient sqlMap = getCatalogSqlMap(connection);
        // The session is opened on the caller's connection, so statements run through it share
        // that connection's transaction and current schema.
        sqlMapSession = sqlMap.openSession(connection);
        connDetail.setSqlMapSession(sqlMapSession);
      }
    }
    return sqlMapSession;
  }
  
  /**
   * スナップショット用接続を取得する
   * @return スナップショット用接続
   */
  public Connection
  getSnapshotConnection()
    throws SQLException
  {
    // Same lazy build and license check as the assist connection, but this method is not
    // synchronized and does not query the instance number.
    Connection connection = null;

    if (snapshotConnDetail == null)
    {
      if (isInvalidPassword)
      {
        throw invalidPasswordException;
      }
      
      try
      {
        snapshotConnDetail = (ConnectionDetailORACLE)createConnection();
      }
      catch (SQLException e)
      {
        int errCode = e.getErrorCode();
        if (errCode == 1017 /* パスワード無効 */ ||
        	errCode == 12514 /* SERVICE NAME不正 */)
        {
          isInvalidPassword = true;
          invalidPasswordException = e;
        }
        
        throw e;
      }
      PluginInstance pluginInstance = PluginInstance.getInstance();
      LicenseInfo licenseInfo = pluginInstance.getLicenseInfo();
      connection = snapshotConnDetail.getConnection();
      if (isInExpirationDate(connection, licenseInfo.getExpireDate()))
      {
      	snapshotConnDetail.close();
      	connection = null;
        throw new SQLException(NLS_Constants.EXCEPTION_ConnectionInfoORACLE_0);
      }
      connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
      
      getUserRolePrivs(connection);
      getSelectAnyDicPriv(connection);
      
      try
      {
        getSnapshotSqlMap(connection);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      //	エンドツーエンドメトリック値の設定
      String[] metrics = new String[4];
      metrics[3] = "Angelus";
      ((OracleConnection)connection).setEndToEndMetrics(metrics,(short)0);
    }
    else
    {
      connection = snapshotConnDetail.getConnection();
      if (connection == null || connection.isClosed())
      {
        resetConnection(connection);
        snapshotConnDetail = null;
        connection = getSnapshotConnection();
      }
    }

    return connection;
  }

  /**
   * スナップショット用のSqlMapClientを取得する
   * @param connection 接続インタンス
   * @return スナップショット用SqlMapClient
   * @throws Exception IBatis関連の例外
   */
  private synchronized SqlMapClient 
  getSnapshotSqlMap(Connection connection)
		  throws Exception
  {
    // Loads the same catalog config file as getCatalogSqlMap, but on the snapshot connection's own
    // detail.
    SqlMapClient sqlMap = null;
    ConnectionDetail connDetail = getConnectionDetail(connection);
    if (connDetail != null) 
    {    
		sqlMap = connDetail.getSqlMapClient();
		if (sqlMap == null)
		{
        String version = PluginUtils.getPluginVersion(
          "org.zendarex.angelus.product");

        String  fileCatalog = "/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigORA.xml";

        sqlMap = createIBatisSqlMap(fileCatalog, version);
        sqlMap.setUserConnection(connection);
        connDetail.setSqlMapClient(sqlMap);
		}
    }
    return sqlMap;
  }
  
  /**
   * スナップショット用のSqlMapClient（既存のconnection使用）
   * @param connection
   * @return SQLMapSessionインスタンス
   * @throws Exception
   */
  public SqlMapSession
  getSnapshotSqlMapSession(Connection connection)
		  throws Exception
  {
    SqlMapSession  sqlMapSession = null;
    ConnectionDetail connDetail = getConnectionDetail(connection);
    if (connDetail != null)
    {
	  sqlMapSession = connDetail.getSqlMapSession();
      if (sqlMapSession == null)
      {
    	SqlMapClient sqlMap = getSnapshotSqlMap(connection);
        sqlMapSession = sqlMap.openSession(connection);
        connDetail.setSqlMapSession(sqlMapSession);
      }
    }
    return sqlMapSession;
  }
  
  /**
   * 実行計画用のSqlMapClient（既存のconnection使用）
   * @param connection
   * @return SqlMapClientインスタンス
   * @throws Exception
   */
  private synchronized SqlMapClient 
  getExplainSqlMap(Connection connection)
		  throws Exception
  {
    // The version comes from a different plugin id than the other SqlMapClients, and the config
    // path has no leading slash.
    SqlMapClient sqlMap = null;
    ConnectionDetail connDetail = getConnectionDetail(connection);

    // If another getter already put a client on this detail, that client is returned unchanged,
    // even though it was built from a different config file.
    if (connDetail.getSqlMapClient() == null)
    {
      String version = PluginUtils.getPluginVersion(
    		  "org.zendarex.angelus.explain.resources");

      String fileExplain = "org/zendarex/angelus/explain/oracle/resources/data/ibatis/config/sqlMapConfigORA.xml";

      sqlMap = createIBatisSqlMap(fileExplain, version);
      sqlMap.setUserConnection(connection);
      connDetail.setSqlMapClient(sqlMap);
    }
    else
    {
      sqlMap = connDetail.getSqlMapClient();
    }

    return sqlMap;  
  }
  
  /**
   * 実行計画用のSqlMapSessionを取得する
   * @param connection データベース接続
   * @return SQLMapSessionインスタンス
   * @throws Exception IBatis関連の例外
   */
  public synchronized SqlMapSession
  getExplainSqlMapSession(Connection connection)
		  throws Exception
  {
    // Opens and caches the session with the explain client, unless a session already exists on
    // this connection's detail.
    SqlMapSession  sqlMapSession = null;
    ConnectionDetail connDetail = getConnectionDetail(connection);
    if (connDetail != null)
    {
	  sqlMapSession = connDetail.getSqlMapSession();
      if (sqlMapSession == null)
      {
    	SqlMapClient sqlMap = getExplainSqlMap(connection);
        sqlMapSession = sqlMap.openSession(connection);
        connDetail.setSqlMapSession(sqlMapSession);
      }
    }
    return sqlMapSession;
  }
  
  /**
   * SQL反復用接続を取得する
   * @return SQL反復用接続
   */
  public synchronized Connection
  getSQLIteratorConnection()
    throws SQLException
  {
    // Unlike the assist and catalog getters, this path performs no license expiry check and no
    // explicit isolation level setting.
    Connection connection = null;
    
    if (sqlIteratorConnDetail == null)
    {
      if (isInvalidPassword)
      {
        throw invalidPasswordException;
      }
      
      try
      {
        sqlIteratorConnDetail = (ConnectionDetailORACLE)createConnection();
      }
      catch (SQLException e)
      {
        int errCode = e.getErrorCode();
        if (errCode == 1017 /* パスワード無効 */ ||
        	errCode == 12514 /* SERVICE NAME不正 */)
        {
          isInvalidPassword = true;
          invalidPasswordException = e;
        }
        
        throw e;
      }
      PluginInstance pluginInstance = PluginInstance.getInstance();
      pluginInstance.getLicenseInfo();
      try 
      {
        connection = sqlIteratorConnDetail.getConnection();
       
        getSQLIteratorSqlMap(connection);
        //	Oracle用接続情報ヒストリーからの場合
        if (connHistoryInfo != null && 
        	connHistoryInfo instanceof ConnectionHistoryInfoORACLE)
        {
          ConnectionHistoryInfoORACLE connHistoryInfoORACLE =
          	(ConnectionHistoryInfoORACLE)connHistoryInfo; 
          // The first time, the user name in upper case is recorded as the SQL iterator schema; on
          // later connections the saved schema is applied to the session.
          if (connHistoryInfoORACLE.getSQLIteratorSchema() == null)
          {
          	connHistoryInfoORACLE.setSQLIteratorSchema(
          	  getUser().toUpperCase());
          }
          else
          {
            setCurrentSchema(connection,
              connHistoryInfoORACLE.getSQLIteratorSchema());
          }
        }
      }
      catch (Exception e) 
      {
		// Errors from the map setup or the schema setup are printed only, so a connection is still
		// returned.
		e.printStackTrace();
      }
      
      //	エンドツーエンドメトリック値の設定
      String[] metrics = new String[4];
      metrics[3] = "Angelus";
      ((OracleConnection)connection).setEndToEndMetrics(metrics,(short)0);

      // Explicitly set the default schema.
      // if cannot do that  (e.g. if the user logging in does not have an
      // associated current schema at
      // all Oracle (or DB2) Implicitly sets it to be the same as the user
      // name.
      // In this case, we will try to set the current schema to be the db
      // user name the ALTER SESSION
      // statement will fail. 
      //

      try 
      {
       // Resolves the schema in three steps: the saved value, then the session's current schema,
       // then the upper-cased user name. Whatever is chosen is saved back to the history.
       String defaultSchema = 
         connHistoryInfoORACLE.getSQLIteratorSchema();
	
       if (defaultSchema == null)
       {
		  // getCurrentSchema already falls back to the user name when its query fails, so the null
		  // branch below is reached only when the query itself returns null.
		  defaultSchema = getCurrentSchema(connection);
		  if (defaultSchema == null)
		  {
		    defaultSchema = getUser().toUpperCase();
		    setCurrentSchema(connection, defaultSchema);
		  }	
		  connHistoryInfoORACLE.setSQLIteratorSchema(defaultSchema);
       }
       try 
	   {
		// Applies the schema even if it was applied earlier in this call, so the session always
		// ends on the resolved value.
		setCurrentSchema(connection, defaultSchema);
	   }
	   catch (Exception e) 
	   {
		// if we can't set the current schema to be value we would
		// like set it to
		// set it to the db user name (which is what Oracle set it to
		// implicitly
		// anyway.
		defaultSchema = getUser().toUpperCase();
		// If the chosen schema cannot be set, the user name is applied and saved instead, so the
		// history does not keep a schema that fails.
		setCurrentSchema(connection, defaultSchema);
		connHistoryInfoORACLE.setSQLIteratorSchema(defaultSchema);
	   }
	 }
	 catch (Exception e) 
	 {
	    e.printStackTrace();
	 }
    }
    else
    {
      // The reuse path does not reapply the schema; a replacement connection gets it through the
      // creation branch above.
      connection = sqlIteratorConnDetail.getConnection();
      if (connection == null || connection.isClosed())
      {
        resetConnection(connection);
        sqlIteratorConnDetail = null;
        connection = getSQLIteratorConnection();
      }
    }
    
    return connection;
  }

  /**
   * SQL反復用のSqlMapClientを取得する
   * @param connection 接続インタンス
   * @return SQL反復用SqlMapClient
   * @throws Exception IBatis関連の例外
   */
  private synchronized SqlMapClient 
  getSQLIteratorSqlMap(Connection connection)
		  throws Exception
  {
	// Config is loaded from the sqlIterator map file, unless a client already exists on this
	// connection's detail.
	SqlMapClient sqlMap = null;
    ConnectionDetail connDetail = getConnectionDetail(connection);
    if (connDetail.getSqlMapClient() == null)
    {
      String version = PluginUtils.getPluginVersion(
      "org.zendarex.angelus.product");

      String fileSQLIterator = "/org/zendarex/angelus/product/functions/sqlIterator/data/ibatis/config/sqlMapConfigORA.xml";

      sqlMap = createIBatisSqlMap(fileSQLIterator, version);
      sqlMap.setUserConnection(connection);
      connDetail.setSqlMapClient(sqlMap);
    }
    else
    {
      sqlMap = connDetail.getSqlMapClient();
    }

    return sqlMap;  
  }
  
  /**
   * ＳＱＬ反復用のSqlMapClient（既存のconnection使用）
   * @param connection
   * @return SQLMapSessionインスタンス
   * @throws Exception
   */
  public synchronized SqlMapSession
  getSQLIteratorMapSession(Connection connection)
		  throws Exception
  {
    SqlMapSession  sqlMapSession = null;
    ConnectionDetail connDetail = getConnectionDetail(connection);
    if (connDetail != null)
    {
	  sqlMapSession = connDetail.getSqlMapSession();
      if (sqlMapSession == null)
      {
    	SqlMapClient sqlMap = getSQLIteratorSqlMap(connection);
        sqlMapSession = sqlMap.openSession(connection);
        connDetail.setSqlMapSession(sqlMapSession);
      }
    }
    return sqlMapSession;
  }

  /**
   * SQLWorkspaceコンソール用接続の取得
   * @param connId SQLWorkspaceコンソール用接続ID
   * @return SQLWorkspaceコンソール用接続
   */
  public synchronized Connection
  getSQLWorkspaceConnection(
    String connId)
    throws SQLException
  {
    Connection		connection = null;
	
    if (connId == null)
    {
      // A null id selects one shared default entry. setSchemaOfConnId and setIsolationOfConnId use
      // the same key, so all three refer to the same worksheet.
      connId = "SQLWorkspace default";
    }
    
    // Each worksheet id owns its own connection detail. Two ids therefore never share a JDBC
    // session or its current schema.
    ConnectionDetailORACLE connDetail = sqlWorkspaceConnMap.get(connId);
    if (connDetail == null)
    {
      if (isInvalidPassword)
      {
        throw invalidPasswordException;
      }
      
      try
      {
        connDetail = (ConnectionDetailORACLE)createConnection();
      }
      catch (SQLException e)
      {
        int errCode = e.getErrorCode();
        if (errCode == 1017 /* パスワード無効 */ ||
        	errCode == 12514 /* SERVICE NAME不正 */)
        {
          isInvalidPassword = true;
          invalidPasswordException = e;
        }
        
        throw e;
      }
      
      try
      {
        connection = connDetail.getConnection();
        
        // The SQLWorkspace client is attached before the schema is set, because setCurrentSchema
        // later depends on connHistoryInfoORACLE rather than on the client.
        getSQLWorkspaceSqlMap(connection);
		
		// Explicitly set the default schema.
		// if cannot do that  (e.g. if the user logging in does not have an
		// associated current schema at
		// all Oracle (or DB2) Implicitly sets it to be the same as the user
		// name.
		// In this case, we will try to set the current schema to be the db
		// user name the ALTER SESSION
		// statement will fail. 
		//

		String defaultSchema = 
		  connHistoryInfoORACLE.getSQLWorkspaceSchema();
		
		if (defaultSchema == null)
		{
		  defaultSchema = getCurrentSchema(connection);
		  if (defaultSchema == null)
		  {
			defaultSchema = getUser().toUpperCase();
			setCurrentSchema(connection, defaultSchema);
		  }	
		  // A schema discovered for the first time is saved in the history. Later worksheets start
		  // from it instead of querying the session again.
		  connHistoryInfoORACLE.setSQLWorkspaceSchema(defaultSchema);
		}
		
		// The detail is registered before the schema is applied, so even a failed ALTER SESSION
		// leaves the id mapped to this connection.
		sqlWorkspaceConnMap.put(connId, connDetail);		
		try 
		{
		  setCurrentSchema(connection, defaultSchema);
		}
		catch (Exception e) 
		{
		  // if we can't set the current schema to be value we would
		  // like set it to
		  // set it to the db user name (which is what Oracle set it to
		  // implicitly
		  // anyway.
		  defaultSchema = getUser().toUpperCase();
		  // Falls back to the upper-cased user name and saves it. For example, a saved schema that
		  // has been dropped is replaced by the login user's own schema.
		  setCurrentSchema(connection, defaultSchema);
		  connHistoryInfoORACLE.setSQLWorkspaceSchema(defaultSchema);
		}
      }
      catch (Exception e) 
      {
        e.printStackTrace();
        // Registers the detail after any failure too, so the next call for this id reuses the
        // connection instead of logging in again.
        sqlWorkspaceConnMap.put(connId, connDetail);
      }
		
      //	エンドツーエンドメトリック値の設定
      String[] metrics = new String[4];
      metrics[3] = "Angelus";
      ((OracleConnection)connection).setEndToEndMetrics(metrics,(short)0);
    }
    else
    {
      connection = connDetail.getConnection();
      if (connection == null || connection.isClosed() )
      {
        resetConnection(connection);
        sqlWorkspaceConnMap.remove(connId);
        // Recursion rebuilds the connection under the same id. The removal just above is what
        // sends the call into the creation branch.
        connection = getSQLWorkspaceConnection(connId);
        // connDetail still points at the discarded detail, so a schema set through
        // setSchemaOfConnId survives a reconnect. For example, worksheet WS1 set to HR gets HR
        // applied again to its new session.
        if (connDetail != null && connDetail.getSchema() != null) {
          setCurrentSchema(connection,connDetail.getSchema());
        }
      }
    }
    
    return connection;
  }
  
  /**
   * 指定されたSQLWorkspaceコンソール用接続の
   * 開放を行い、内部Mapから削除する
   * @param connId SQLWorkspaceコンソール用接続ID
   */
  public synchronized void
  releaseSQLWorkspaceConnection(
    String connId)
  {
    if (sqlWorkspaceConnMap != null)
    {
      ConnectionDetailORACLE connDetail = sqlWorkspaceConnMap.get(connId);
      if (connDetail != null)
      {
        Connection conn = connDetail.getConnection();
        try 
        {
          // Only an open connection is reset; a closed or missing one is simply removed from the
          // map.
          if (conn != null && !conn.isClosed())
          {
            resetConnection(conn);
          }
        }
        catch (Exception e) 
        {
          e.printStackTrace();
        }
      }
      // The worksheet's trace files are deleted even when the id had no connection, so a reused id
      // starts without old trace output.
      initSQLWorkspaceTraceFile(connId);
      sqlWorkspaceConnMap.remove(connId);
    }
  }
  
  /**
   * 指定されたSQLWorkspaceコンソール用接続が
   * 使用可能かの判定
   * @param connId SQLWorkspaceコンソール用接続ID
   * @return true：使用可、false：使用不可
   */
  public boolean
  isSQLWorkspaceConnectionUsable(
    String connId)
  {
    // Unknown ids report false rather than throwing.
    if (sqlWorkspaceConnMap != null)
    {
      ConnectionDetail connDetail = sqlWorkspaceConnMap.get(connId);
      if (connDetail != null)
      {
        // Usability is decided by the connection detail itself, not by a query on the connection.
        return connDetail.isUsable();
      }
    }
    return false;
  }
  
  /**
   * 内部Mapに格納されたSQLWorkspaceコンソール用接続数の返却
   * @return SQLWorkspaceコンソール用接続数
   */
  public int
  getSQLWorkspaceConnectionCount()
  {
    // Counts every worksheet id registered so far, including ids whose connection failed during
    // schema setup.
    if (sqlWorkspaceConnMap != null)
    {
      return sqlWorkspaceConnMap.size();
    }
    return 0;
  }
  
  /**
   * セーブポイントの設定（デフォルト名で設定）
   * @param conn
   * @throws SQLException
   */
  public void 
  setSavepoint(Connection conn)
    throws SQLException 
  {
    // Uses a fixed savepoint name, so nested calls with the default name reuse one savepoint.
    setSavepoint(conn, "KEY_DEFAULT_SAVEPOINT");
  }
  
  /**
   * セーブポイントの設定
   * @param conn
   * @param savePointName
   * @throws SQLException
   */
  public void
  setSavepoint(
		Connection conn,
		String savePointName)
		throws SQLException
  {
    PreparedStatement pstmt = null;

    try
    {
      // The name is concatenated into the SQL text because a savepoint name cannot be a bind
      // parameter, so callers must pass a valid identifier.
      pstmt = conn.prepareStatement("SAVEPOINT " + savePointName);
      pstmt.execute();
    }
    finally
    {
      if (pstmt != null)
      {
        // Closes the statement even when the SAVEPOINT fails; the SQLException still reaches the
        // caller.
        pstmt.close();
      }
    }
  }
  
  /**
   * セーブポイントへのロールバック（デフォルト名で実行）
   * @param conn
   * @throws SQLException
   */
  public void 
  rollbackToSavepoint(Connection conn)
    throws SQLException 
  {
    // Rolls back to the same fixed name that the one-argument setSavepoint uses.
    rollbackToSavepoint(conn, "KEY_DEFAULT_SAVEPOINT");
  }
  
  /**
   * セーブポイントへのロールバック
   * @param conn
   * @param savePointName
   * @throws SQLException
   */
  public void
  rollbackToSavepoint(
		Connection conn,
		String savePointName)
		throws SQLException
  {
    PreparedStatement pstmt = null;

    try
    {
      // Issues ROLLBACK TO with the given name. Work done before the savepoint stays in the
      // transaction, and the name is concatenated into the SQL just as in setSavepoint.
      pstmt = conn.prepareStatement("ROLLBACK TO " + savePointName);
      pstmt.execute();
    }
    finally
    {
      if (pstmt != null)
      {
        pstmt.close();
      }
    }
  }
  
  /**
   * 実行計画テーブルの削除
   * @param conn 接続インスタンス
   * @param param 実行パラメータ
   * @throws SQLException
   */
  public void
  deletePlanTable(
    Connection  conn,
	HashMap<String,Object>	param)
  	throws SQLException
  {
    // The delete is dispatched to another thread, so this method returns before PLAN_TABLE is
    // cleared. Any failure is printed rather than thrown, despite the throws clause.
    try
    {
      DeletePlanTableAction action = new DeletePlanTableAction();
      action.setConnectionKey(getConnectionKey());
      action.setParameterMap(param);
      // Runs through the SQLWorkspace session of the given connection, so it uses that
      // connection's client and transaction.
      action.setSqlMapSession(getSQLWorkspaceSqlMapSession(conn));
      action.setId("Delete PLAN_TABLE");
      // The statement comes from the SQLWorkspace map config; the id must exist in whichever
      // client is bound to this connection.
      action.setSqlId("ORA.queryView.sql.deletePlanTable");

      // 別スレッドで実行
      try
      {
        ThreadDispatcher.async(action, "Delete PLAN_TABLE");
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
 
  /**
   * SQLWorkspaceコンソール用SqlMapSession（既存のconnection使用）を返すメソッド
   * @param conn
   * @return SqlMapSessionインスタンス
   * @throws Exception
   */
  public SqlMapSession
  getSQLWorkspaceSqlMapSession(Connection conn)
	      throws Exception
  {
    // Same caching as the other session getters, but not synchronized.
    SqlMapSession  sqlMapSession = null;
    ConnectionDetail connDetail = getConnectionDetail(conn);
    if (connDetail != null)
    {
  	  sqlMapSession = connDetail.getSqlMapSession();
      if (sqlMapSession == null)
	  {
    	  SqlMapClient sqlMap = getSQLWorkspaceSqlMap(conn);
          sqlMapSession = sqlMap.openSession(conn);
          connDetail.setSqlMapSession(sqlMapSession);
	  }
    }
    return sqlMapSession;
  }
  
  /**
   * SQLWorkspaceコンソール用SqlMapClient（既存のconnection使用）を返すメソッド
   * @param conn
   * @return SqlMapClientインスタンス
   * @throws Exception
   */
  protected SqlMapClient
  getSQLWorkspaceSqlMap(Connection conn)
    throws Exception
  {
    // Loads the sqlWorkspace config file, whose name ends in ORACLE.xml rather than ORA.xml like
    // the other maps.
    SqlMapClient sqlMap = null;
    ConnectionDetail connDetail = getConnectionDetail(conn);
    if (connDetail != null)
    {
 	  sqlMap = connDetail.getSqlMapClient();
	  if (sqlMap == null)
	  {
       String version = PluginUtils.getPluginVersion(
         "org.zendarex.angelus.product");

       String	fileSQLWorkspace = "org/zendarex/angelus/product/functions/sqlWorkspace/data/ibatis/config/sqlMapConfigORACLE.xml";

       sqlMap = createIBatisSqlMap(fileSQLWorkspace, version);
       sqlMap.setUserConnection(conn);
       connDetail.setSqlMapClient(sqlMap);
	  }
    }
    return sqlMap;
  }
  
  /**
   * 共通処理のSqlMapClientの取得
   * @param connection 接続インスタンス
   * @return SqlMapClientインスタンス
   * @throws Exception
   */
  protected synchronized SqlMapClient 
  getCommonSqlMap(Connection connection)
		  throws Exception
  {
    // Builds the client from the common config, unless the detail already holds a client, in which
    // case that one is returned.
    SqlMapClient sqlMap = null;
    ConnectionDetail connDetail = getConnectionDetail(connection);
    if (connDetail.getSqlMapClient() == null)
    {
      String version = PluginUtils.getPluginVersion(
    		  "org.zendarex.angelus.product");

      String fileCommon = "/org/zendarex/angelus/product/common/data/ibatis/config/sqlMapConfigORA.xml";

      sqlMap = createIBatisSqlMap(fileCommon, version);
      sqlMap.setUserConnection(connection);
      connDetail.setSqlMapClient(sqlMap);
    }
    else
    {
      sqlMap = connDetail.getSqlMapClient();
    }
    return sqlMap;  
  }
  
  /**
   * 共通処理のSqlMapClient（既存のconnection使用）
   * @param connection
   * @return SQLMapSessionインスタンス
   * @throws Exception
   */
  public synchronized SqlMapSession
  getCommonSqlMapSession(Connection connection)
	      throws Exception
{
    // Opens and caches the session with the common client, unless this connection's detail already
    // has a session.
    SqlMapSession  sqlMapSession = null;
    ConnectionDetail connDetail = getConnectionDetail(connection);
    if (connDetail != null)
    {
	  sqlMapSession = connDetail.getSqlMapSession();
      if (sqlMapSession == null)
      {
    	SqlMapClient sqlMap = getCommonSqlMap(connection);
        sqlMapSession = sqlMap.openSession(connection);
        connDetail.setSqlMapSession(sqlMapSession);
      }
    }
    return sqlMapSession;
  }
  /**
   * 文監査保存用接続を取得する
   * @return 文監査保存用接続
   */
  public synchronized Connection
  getStmtAuditConnection()
    throws SQLException
  {
    Connection connection = null;
    
    // Builds like the assist connection, with the license check and READ COMMITTED, but skips the
    // privilege and instance queries.
    if (stmtAuditConnDetail == null)
    {
      if (isInvalidPassword)
      {
        throw invalidPasswordException;
      }
      
      try
      {
        stmtAuditConnDetail = (ConnectionDetailORACLE)createConnection();
      }
      catch (SQLException e)
      {
        int errCode = e.getErrorCode();
        if (errCode == 1017 /* パスワード無効 */ ||
        	errCode == 12514 /* SERVICE NAME不正 */)
        {
          isInvalidPassword = true;
          invalidPasswordException = e;
        }
        
        throw e;
      }
      PluginInstance pluginInstance = PluginInstance.getInstance();
      LicenseInfo licenseInfo = pluginInstance.getLicenseInfo();
      connection = stmtAuditConnDetail.getConnection();
      if (isInExpirationDate(connection, licenseInfo.getExpireDate()))
      {
      	stmtAuditConnDetail.close();
      	connection = null;
        throw new SQLException(NLS_Constants.EXCEPTION_ConnectionInfoORACLE_0);
      }
      connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

      try
      {
        getStmtAuditSqlMap(connection);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      
      //	エンドツーエンドメトリック値の設定
      String[] metrics = new String[4];
      metrics[3] = "Angelus";
      ((OracleConnection)connection).setEndToEndMetrics(metrics,(short)0);
    }
    else
    {
      connection = stmtAuditConnDetail.getConnection();
      if (connection == null || connection.isClosed())
      {
        resetConnection(connection);
        stmtAuditConnDetail = null;
        connection = getStmtAuditConnection();
      }
    }
    
    return connection;
  }

  /**
   * 文監査保存用のSqlMapClientを取得する
   * @param connection 接続インタンス
   * @return 文監査保存用SqlMapClient
   * @throws Exception IBatis関連の例外
   */
  private synchronized SqlMapClient 
  getStmtAuditSqlMap(Connection connection)
		    throws Exception
  {
    SqlMapClient sqlMap = null;
    ConnectionDetail connDetail = getConnectionDetail(connection);
    if (connDetail != null) 
    {  
      sqlMap = connDetail.getSqlMapClient();
      if (sqlMap == null)
      {
        String version = PluginUtils.getPluginVersion(
          "org.zendarex.angelus.product");

        // The audit connection gets its own statement-storage config file instead of the catalog
        // map.
        String  fileCatalog = "/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigStmtStorageORA.xml";

        sqlMap = createIBatisSqlMap(fileCatalog, version);
        sqlMap.setUserConnection(connection);
        connDetail.setSqlMapClient(sqlMap);
      }
    }
    return sqlMap;
  }

  /**
   * 文監査保存用のSqlMapClient（既存のconnection使用）
   * @param connection
   * @return SQLMapSessionインスタンス
   * @throws Exception
   */
  public synchronized SqlMapSession
  getStmtAuditSqlMapSession(Connection connection)
		  throws Exception
  {
    SqlMapSession  sqlMapSession = null;
    ConnectionDetail connDetail = getConnectionDetail(connection);
    if (connDetail != null)
    {
	  sqlMapSession = connDetail.getSqlMapSession();
      if (sqlMapSession == null)
      {
    	SqlMapClient sqlMap = getStmtAuditSqlMap(connection);
        sqlMapSession = sqlMap.openSession(connection);
        connDetail.setSqlMapSession(sqlMapSession);
      }
    }
    return sqlMapSession;
  }

  /**
   * Angelus 6用の接続を取得する
   * @return Angelus 6用の接続
   */
  public synchronized Connection
  getNGLS6Connection()
    throws SQLException
  {
    Connection	connection = null;
    
    if (ngls6ConnDetail == null)
    {
      // Returns null, and leaves the detail null, when ngls6Info is absent or disabled; each later
      // call checks again.
      if (ngls6Info != null && ngls6Info.isEnable())
      {
        try
        {
          int kindOfDB = ngls6Info.getPdwKindOfDB();

          String url = "";
          // Builds the URL as address, port and database joined by colons. For example, host, 1521
          // and DB1 give "host:1521:DB1".
          StringBuffer sb = new StringBuffer(
            ngls6Info.getPdwAddress());
          sb.append(":");
          sb.append(ngls6Info.getPdwPort());
          sb.append(":");
          sb.append(ngls6Info.getPdwDatabase());
          url = sb.toString();
          Properties prop = new Properties();
          prop.put("user", ngls6Info.getPdwUserID());
          prop.put("password",
        	ngls6Info.getPdwPassword());
          // Uses the static factory with the kind from ngls6Info, so this connection can be a
          // different database kind from this entry.
          ngls6ConnDetail =
        	ConnectionInfo.createConnection(
        		kindOfDB,
        	  	url,
        	  	prop,
        	  	false);

          // Registers the detail under its connection in connectionMap; getNGLS6SqlMap then looks
          // the detail up by that connection.
          connectionMap.put(
            ngls6ConnDetail.getConnection(),
            ngls6ConnDetail);
        }
        catch (SQLException e)
        {
          throw e;
        }

        // No license expiry check or privilege query is run for this link, only READ COMMITTED.
        connection = ngls6ConnDetail.getConnection();
        connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
        
        try
        {
          getNGLS6SqlMap(connection);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        
        // Metrics are set only when this entry is kind code 3 and the driver connection is an
        // OracleConnection. They carry a tag that differs from the other connections.
        if (this.kindOfDB == 3 &&
        	connection instanceof OracleConnection)
        {
          //	エンドツーエンドメトリック値の設定
          String[] metrics = new String[4];
          metrics[3] = "Angelus6";
          ((OracleConnection)connection).setEndToEndMetrics(metrics,(short)0);
        }
      }
    }
    else
    {
      // If the cached link is closed, the detail is dropped and this method calls itself to
      // rebuild it from ngls6Info.
      connection = ngls6ConnDetail.getConnection();
      if (connection == null || connection.isClosed())
      {
        resetConnection(connection);
        ngls6ConnDetail = null;
        connection = getNGLS6Connection();
      }
    }
    
    return connection;
  }

  /**
   * Angelus 6用のSqlMapClientを取得する
   * @param connection 接続インタンス
   * @return Angelus 6用SqlMapClient
   * @throws Exception IBatis関連の例外
   */
  private synchronized SqlMapClient 
  getNGLS6SqlMap(Connection connection)
		  throws Exception
  {
    // Loads the ngls6 config file, unless a client already exists for this connection's detail.
    SqlMapClient sqlMap = null;
    ConnectionDetail connDetail = getConnectionDetail(connection);
    if (connDetail != null) 
    {
      sqlMap = connDetail.getSqlMapClient();
      if (sqlMap == null)
      {
        String version = PluginUtils.getPluginVersion(
          "org.zendarex.angelus.product");

        String fileAngelus6Report = "/org/zendarex/angelus/product/angelus6/data/ibatis/config/sqlMapConfigORA.xml";

        ngls6Info.getPdwKindOfDB();
        
        sqlMap = createIBatisSqlMap(fileAngelus6Report, version);
        sqlMap.setUserConnection(connection);
        connDetail.setSqlMapClient(sqlMap);
      }
    }
    return sqlMap;
  }

  /**
   * Angelus 6用のSqlMapClient（既存のconnection使用）
   * @param connection
   * @return SQLMapSessionインスタンス
   * @throws Exception
   */
  public synchronized SqlMapSession
  getNGLS6SqlMapSession(Connection connection)
		  throws Exception
  {
    SqlMapSession  sqlMapSession = null;
    // Uses the cached ngls6ConnDetail instead of looking up the argument. Before
    // getNGLS6Connection has built the link, this returns null.
    ConnectionDetail connDetail = ngls6ConnDetail;
    if (connDetail != null)
    {
	  sqlMapSession = connDetail.getSqlMapSession();
      if (sqlMapSession == null)
      {
    	SqlMapClient sqlMap = getNGLS6SqlMap(connection);
        sqlMapSession = sqlMap.openSession(connection);
        connDetail.setSqlMapSession(sqlMapSession);
      }
    }
    return sqlMapSession;
  }
  
  /**
   * スキーマ一覧を取得
   * @return スキーマ一覧情報リスト(List<String>)
   * @throws SQLException
   */
  public List
  getSchemaList(Connection conn)
    throws SQLException
  {
    // Returns every user name as a schema, trimmed and de-duplicated by GROUP BY, with blank names
    // skipped.
    ArrayList  schemaList = new ArrayList();

    Statement stmt = null;
    ResultSet rs = null;

    try
    {
      // Query failures are printed and an empty or partial list is returned, so callers cannot
      // tell a failure from a database with no visible schemas.
      checkOut(conn);
    	
      stmt = conn.createStatement();
      String sqlStmt = "SELECT USERNAME FROM SYS.ALL_USERS " +
                      "GROUP BY USERNAME ORDER BY USERNAME";
      rs = stmt.executeQuery(sqlStmt);
      while (rs.next())
      {
        String schema = rs.getString(1);
        if (schema != null && schema.trim().length() > 0)
        {
          schemaList.add(schema.trim());
        }
      }
    }
    catch (SQLException e)
    {
      //	スキーマ対応のRDBMSでのスキーマがアクセス出来ない場合に参照出来るスキーマが無い
      //	ケースがあるので以下のように対応。
      e.printStackTrace();
    }
    finally
    {
      if (stmt != null)
        try { stmt.close(); } catch (SQLException e) { ; }
      if (rs != null)
        try { rs.close(); } catch (SQLException e) { ; }

      checkIn(conn);
    }
    
    return schemaList;
  }

  public List
  getTableList(
    Connection conn,
    String schema)
    throws SQLException
  {
    // Runs the catalog table-list statement on the given connection and returns the first column
    // of each row, trimmed.
    ArrayList  tableList = new ArrayList();

    try
    {
      HashMap<String,  Object> paramMap = new HashMap<String,  Object>();
      // The schema travels under the __SCHEMA__ key alongside the common parameters.
      paramMap.put("__SCHEMA__", schema);
      // The returned map is discarded, so this call is relied on to add its entries to paramMap
      // itself.
      getParameterMap(paramMap);

      IBatisSqlAction action = new IBatisSqlAction();
      action.setConnectionKey(getConnectionKey());
      action.setSqlMapSession(getCatalogSqlMapSession(conn));
      action.setParameterMap(paramMap);
      action.setSqlId("catalog.table.import.ora.common.getTableList");
      action.setTarget(null);
      // run() executes on the calling thread, so the result is ready as soon as it returns.
      action.run();

      SqlResult result = action.getSqlResult();
      if (result != null)
      {
        if (result.getException() != null)
        {
          // An error reported by the action is shown in a dialog on the default display, and the
          // list returned is empty.
          MessageDialog.openError(Display.getDefault().getActiveShell(),
                                  NLS_Constants.LABEL_Error,
                                  NLS_Constants.MESSAGE_ERROR_TABLE_LIST,
                                  result.getException());
        }
        else
        {
          Iterator<List<Object>> iter = result.getRows().iterator();
          while (iter.hasNext())
          {
            // Each row's first value is cast to String, so the statement must return the table
            // name in its first column.
            String temp = (String)iter.next().get(0);
            tableList.add(temp.trim());
          }
         }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return tableList;
  }

  /**
   * 現在のスキーマ名を取得
   * @return スキーマ名
   * @throws SQLException
   */
  public String
  getCurrentSchema(Connection conn)
    throws SQLException
  {
    // Starts from the login user, so a failed query still returns the user name.
    String schema = getUser();

    Statement stmt = null;
    ResultSet rs = null;

    try
    {
      checkOut(conn);
    	
      stmt = conn.createStatement();
      String sqlStmt = "SELECT SYS_CONTEXT('USERENV', 'CURRENT_SCHEMA') FROM DUAL";
      rs = stmt.executeQuery(sqlStmt);
      if (rs.next())
      {
        schema = rs.getString(1);
      }
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (stmt != null)
        try { stmt.close(); } catch (SQLException e) { ; }
      if (rs != null)
        try { rs.close(); } catch (SQLException e) { ; }

      checkIn(conn);
    }
    
    // Trims the result; the same value is used when the SQLWorkspace and SQL iterator getters
    // decide the default schema.
    return schema.trim();
  }

  /**
   * 現在のスキーマ名を設定
   * @param conn 接続インスタンス
   * @param schema スキーマ名
   * @throws SQLException
   */
  public void
  setCurrentSchema(
    Connection conn,
    String schema)
    throws SQLException
  {
    Statement stmt = null;
    ResultSet rs = null;

    String planTable = null;

    // A null or empty schema makes this a no-op, with no checkOut and no query.
    if (schema != null &&
        schema.length() > 0)
    {
      try
      {
        checkOut(conn);
    	  
        stmt = conn.createStatement();

        // CURRENT SCHEMA 設定用SQL
        String sqlStmt = null;
        // The placeholder is replaced with the raw schema text. For example, HR gives "ALTER
        // SESSION SET CURRENT_SCHEMA = HR", so the value must be a valid identifier.
        sqlStmt = "ALTER SESSION SET CURRENT_SCHEMA = $_EXPLAIN_SQLID_$";
        sqlStmt = sqlStmt.replace(
          "$_EXPLAIN_SQLID_$", schema);
        if (sqlStmt != null)
        {
          stmt.execute(sqlStmt);
        }

        // PLAN_TABLE取得用SQL
        planTable = connHistoryInfoORACLE.getPlanTable();
        // The PLAN_TABLE is looked up only while none is stored. Once one is recorded, later
        // schema switches keep the first schema's plan table.
        if ((planTable == null) ||
        	planTable.equals(""))
        {
          // ROWNUM <= 1 limits the lookup to one row; the owner comparison is exact, so the schema
          // text must match the stored owner's case.
          sqlStmt = "SELECT OBJECT_NAME AS PLANTB_CNT FROM ALL_OBJECTS WHERE OWNER = '#_OWNER_#' AND OBJECT_NAME = 'PLAN_TABLE' AND ROWNUM <= 1";
          sqlStmt = sqlStmt.replace(
            "#_OWNER_#", schema);
          if (sqlStmt != null)
          {
            rs = stmt.executeQuery(sqlStmt);
            if (rs.next())
            {
            	planTable = rs.getString(1);
            }
            else
            {
              planTable = null;
            }

            // A found table is saved qualified with its schema, for example "HR.PLAN_TABLE".
            if (planTable != null && !planTable.equals(""))
            {
              // PLAN_TABLE存在の場合、スキーマとの'.'区切り名で設定
              connHistoryInfoORACLE.setPlanTable(schema + "." + planTable);
            }
            else if (planTable == null)
            {
              // PLAN_TABLE未存在の場合、NULLを登録
              connHistoryInfoORACLE.setPlanTable(null);
            }
          }
        }
      }
      catch (SQLException e)
      {
        e.printStackTrace();
        // The failure is printed and then rethrown, so callers such as the SQLWorkspace getter can
        // fall back to the user name.
        throw e;
      }
      finally
      {
        if (stmt != null)
          try { stmt.close(); } catch (SQLException e) { ; }
        if (rs != null)
          try { rs.close(); } catch (SQLException e) { ; }
      
        checkIn(conn);
      }
    }
  }
  
  /**
   * STATISTICS_LEVELにALLを設定
   * @param conn 接続インスタンス
   * @throws SQLException
   */
  public void
  setStatisticsLevelAll(
    Connection conn)
    throws SQLException
  {
    // Switches only the given session to STATISTICS_LEVEL ALL; other connections of this entry
    // keep their own setting.
    Statement stmt = null;
    ResultSet rs = null;
    
    try
    {
      checkOut(conn);
    	  
      stmt = conn.createStatement();

      // STATISTICS_LEVEL設定用SQL
      String sqlStmt = null;
      sqlStmt = "ALTER SESSION SET STATISTICS_LEVEL = ALL";
      if (sqlStmt != null)
      {
        stmt.execute(sqlStmt);
      }
    }
    catch (SQLException e)
    {
      e.printStackTrace();
      throw e;
    }
    finally
    {
      if (stmt != null)
        try { stmt.close(); } catch (SQLException e) { ; }
      if (rs != null)
        try { rs.close(); } catch (SQLException e) { ; }
   
      checkIn(conn);
    }
  }
  
  /**
   * DBA権限判定
   * @return true：DBA権限有、false：DBA権限無
   */
  public boolean
  isGrantedDBA()
  {
    // Reflects roles seen by any connection built so far; it is false until an assist, catalog or
    // snapshot connection exists.
    return isGrantedDBA;
  }
  
  /**
   * select any Dic判定
   * @return true:select any Dic権限あり　、false:select any Dic権限なし
   */
  public boolean isSelectAnyDic() 
  {
	// Reflects SELECT ANY DICTIONARY as seen by any session built so far; it is never cleared.
	return isSelectAnyDic;
  }

  /**
   * Null until an assist or catalog connection has been created, or when the instance number did
   * not come back as a BigDecimal.
   */
  public Integer getInstId() 
  {
	return instId;
  }
//  ZOS接続判定(Oracleは対応外)

	public boolean isConnectedToZOS() {
	  // Always false for this connection type.
	  return false;
	}

	// ＲＡＣ環境時のＦailover実行判定(Oracleは対応外)

	public boolean isFailover() { return false; }

  /**
   * カタログ用スキーマを取得する
   * @return カタログ用スキーマ
   */
  public String getCatalogSchema()
  {
	// All of the schema, PLAN_TABLE and xplan accessors below read from or write to the shared
	// history object. Without Oracle history the getters return null and the setters do nothing.
	return connHistoryInfoORACLE != null ? connHistoryInfoORACLE.getCatalogSchema() : null;
  }

  /**
   * カタログ用スキーマを設定する
   * @param catalogSchema カタログ用スキーマ
   */
  public void setCatalogSchema(String catalogSchema)
  {
	if (connHistoryInfoORACLE != null)
	{
	  connHistoryInfoORACLE.setCatalogSchema(catalogSchema);
	}
  }
  
  /**
   * デフォルトスキーマを取得する
   * @return デフォルトスキーマ
   */
  public String getDefaultSchema()
  {
	return connHistoryInfoORACLE != null ? connHistoryInfoORACLE.getDefaultSchema() : null;
  }

  /**
   * デフォルトスキーマを設定する
   * @param defaultSchema デフォルトスキーマ
   */
  public void setDefaultSchema(String defaultSchema)
  {
    if (connHistoryInfoORACLE != null)
    {
      connHistoryInfoORACLE.setDefaultSchema(defaultSchema);
    }
  }

  /**
   * SQLWorkspace用スキーマを取得する
   * @return SQLWorkspace用スキーマ
   */
  public String getSQLWorkspaceSchema()
  {
	return connHistoryInfoORACLE != null ? connHistoryInfoORACLE.getSQLWorkspaceSchema() : null;
  }

  /**
   * SQLWorkspace用スキーマを設定する
   * @param sqlWorkspaceSchema SQLWorkspace用スキーマ
   */
  public void setSQLWorkspaceSchema(String sqlWorkspaceSchema)
  {
    if (connHistoryInfoORACLE != null)
    {
      connHistoryInfoORACLE.setSQLWorkspaceSchema(sqlWorkspaceSchema);
    }
  }

  /**
   * ＳＱＬ反復用スキーマを取得する
   * @return ＳＱＬ反復用スキーマ
   */
  public String getSQLIteratorSchema()
  {
	return connHistoryInfoORACLE != null ? connHistoryInfoORACLE.getSQLIteratorSchema() : null;
  }

  /**
   * ＳＱＬ反復用スキーマを設定する
   * @param timerSQLSchema ＳＱＬ反復用スキーマ
   */
  public void setSQLIteratorSchema(String timerSQLSchema)
  {
    if (connHistoryInfoORACLE != null)
    {
      connHistoryInfoORACLE.setSQLIteratorSchema(timerSQLSchema);
    }
  }

  /**
   * PLAN_TABLEを取得する
   * @return PLAN_TABLE
   */
  public String getPlanTable()
  {
	// Returns the schema-qualified name stored by setCurrentSchema or loadPlanTableInfo, or null
	// when none is known.
	return connHistoryInfoORACLE != null ? connHistoryInfoORACLE.getPlanTable() : null;
  }

  /**
   * PLAN_TABLEを設定する
   * @param planTable PLAN_TABLE
   */
  public void setPlanTable(String planTable)
  {
    if (connHistoryInfoORACLE != null)
    {
      connHistoryInfoORACLE.setPlanTable(planTable);
    }
  }

  /**
   * xplan表示種類を取得する
   * @return xplan表示種類
   */
  public String getXplanDisplay()
  {
    return connHistoryInfoORACLE != null ? connHistoryInfoORACLE.getXplanDisplay() : null;
  }

  /**
   * xplan表示種類を設定する
   * @param xplanDisplay xplan表示種類
   */
  public void setXplanDisplay(String xplanDisplay)
  {
    if (connHistoryInfoORACLE != null)
    {
      connHistoryInfoORACLE.setXplanDisplay(xplanDisplay);
    }
  }

  /**
   * xplanフォーマット種類を取得する
   * @return xplanフォーマット種類
   */
  public String getXplanFormat()
  {
    return connHistoryInfoORACLE != null ? connHistoryInfoORACLE.getXplanFormat() : null;
  }

  /**
   * xplanフォーマット種類を設定する
   * @param xplanFormat xplanフォーマット種類
   */
  public void setXplanFormat(String xplanFormat)
  {
    if (connHistoryInfoORACLE != null)
    {
      connHistoryInfoORACLE.setXplanFormat(xplanFormat);
    }
  }

  /**
   * MetaDataクラスを取得する
   * @return MetaDataクラス
   */
  public MetaDataORACLE getMetaData()
  {
    // Created lazily without synchronization, keyed by this entry's connection key.
    if (metaData == null)
    {
      metaData = new MetaDataORACLE(getConnectionKey());
    }

    return metaData;
  }
  
  /**
   * Null when this object was built with the user/password constructor or the properties had no
   * "internal_logon" entry.
   */
  public String getRole()
  {
	return role;
  }

  public boolean 
  isTraceOn()
  {
    return isRunnerTraceOn;
  }
  
  public boolean 
  isSQLWorkspaceTraceOn(String connId) 
  {
    // Unknown ids, or a state where no trace has ever been started, report false.
    if (traceStatusMap != null)
    {
      if (traceStatusMap.get(connId) != null)
      {
        return traceStatusMap.get(connId);
      }
    }
    return false;
  }
  
  
  /**
   * The $QUALIFIER$ placeholder is filled through JDBCUtils.getPreparedStatement from a map whose
   * QUALIFIER entry is the default qualifier.
   */
  private static String	traceOnSQL = 
    "{ CALL /* NGLS */ " +
    "$QUALIFIER$.TRACE.PROCTRC('NGLS_UDUMP','ON',NULL,NULL,FALSE)" +
    " }";
  
  /**
   * Same call as traceOnSQL with OFF, so start and stop target the same trace name.
   */
  private static String	traceOffSQL = 
    "{ CALL /* NGLS */ " +
    "$QUALIFIER$.TRACE.PROCTRC('NGLS_UDUMP','OFF',NULL,NULL,FALSE)" +
    " }";
  
  /**
   * Asks the server to emit the named trace file, whose name is supplied under the FILENAME key.
   * The text is then collected through DBMS_OUTPUT.
   */
  private static String	traceDispSQL = 
	"{ CALL /* NGLS */ " +
	"$QUALIFIER$.TRACE.DISPTRC('NGLS_UDUMP',#FILENAME#,NULL,NULL) }";
  
  //	NGLS_TRACEパッケージチェック用SQL
  private static String	existTracePackageSQL = 
  	"SELECT COUNT(*) FROM ALL_OBJECTS " +
  	"WHERE OWNER = #QUALIFIER# " +
    "AND OBJECT_NAME = 'TRACE' " +
  	"AND OBJECT_TYPE LIKE 'PACKAGE%' " +
  	"AND STATUS = 'VALID' ";
  
  /**
   * NGLS_TRACEパッケージの存在チェック
   * @return true：有効なパッケージが存在する、false：存在しない
   */
  public boolean
  existPackage_NGLS_TRACE()
  {
    // Reports whether the TRACE package is present and valid under the default qualifier, using
    // the catalog connection.
    String defaultQ = AngelusConstants.getDefaultQualifier();
    boolean rtn = false;
    try
    {
      Connection conn = getCatalogConnection();

      PreparedStatement pstmt = null;
      ResultSet rs = null;
      try
      {
        checkOut(conn);
        try
        {
          // DBMS_OUTPUT is enabled for the check and always disabled again in the inner finally,
          // before the statement is closed and the connection checked in.
          enableDBMS_OUTPUT(conn, 0);
          
          HashMap paramMap = new HashMap();
          paramMap.put("QUALIFIER", defaultQ);
          pstmt = JDBCUtils.getPreparedStatement(conn, existTracePackageSQL, paramMap);
          rs = pstmt.executeQuery();
          if (rs != null && rs.next())
          {
            int validPackageCnt = rs.getInt(1);
            // LIKE 'PACKAGE%' matches both the package spec and its body, so both must be VALID.
            // For example, a valid spec with an invalid body counts 1 and gives false.
            if (validPackageCnt >= 2)
            {
              rtn = true;
            }
          }
        }
        finally
        {
          disableDBMS_OUTPUT(conn);
        }
      }
      finally
      {
        if (rs != null) { try { rs.close(); } catch (Exception ignore) {}; }
        if (pstmt != null) { try { pstmt.close(); } catch (Exception ignore) {}; }
        checkIn(conn);
      }
    }
    catch (Exception e)
    {
      // Any failure, including failure to get the catalog connection, is printed and reported as
      // no package.
      e.printStackTrace();
    }

    return rtn;
  }

  /**
   * DBMS_OUTPUTの結果をファイルに出力
   * @param remoteFileName リモート（サーバ上）のトレースファイル名
   * @return 出力先ファイル
   */
  public File
  getRemoteTraceFile(String remoteFileName)
  {
    // Pulls a server trace file into a local file of the same name, using the catalog connection.
    String defaultQ = AngelusConstants.getDefaultQualifier();
    
    File rtnFile = null;
    try
    {
      Connection conn = getCatalogConnection();

      PreparedStatement pstmt = null;
      try
      {
        checkOut(conn);
        try
        {
          enableDBMS_OUTPUT(conn, 0);
          
          HashMap paramMap = new HashMap();
          paramMap.put("QUALIFIER", defaultQ);
          paramMap.put("FILENAME", remoteFileName);
          pstmt = JDBCUtils.getPreparedStatement(conn, traceDispSQL, paramMap);
          // DISPTRC writes the trace through DBMS_OUTPUT, which was enabled just before, so
          // getDBMS_OUTPUT below can read it.
          pstmt.execute();
          
          rtnFile = getLocalTraceFile(remoteFileName);
          // An old local copy is deleted before getDBMS_OUTPUT is given the file.
          if (rtnFile.exists())
            rtnFile.delete();

          getDBMS_OUTPUT(conn, rtnFile);
        }
        finally
        {
          disableDBMS_OUTPUT(conn);
        }
      }
      finally
      {
        if (pstmt != null) { try { pstmt.close(); } catch (Exception ignore) {}; }
        checkIn(conn);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Any failure returns null rather than a partial file.
      rtnFile = null;
    }

    return rtnFile;
  }
  
  /**
   * 起動時のトレース日付を取得する
   * @return トレース日付
   */
  public String
  getTraceStartTime()
  {
    return traceStartTime;
  }
  
  /**
   * 停止時のトレース日付を取得する
   * @return トレース日付
   */
  public String
  getTraceStopTime()
  {
    return traceStopTime;
  }
  
  /**
   * SQLWorkspaceコンソールトレースの起動を行う
   * @param connId SQLWorkspaceコンソール接続ID
   * @return true：ステータスON、false：ステータスOFF
   * @throws Exception 
   */
  public boolean
  sqlWorkspaceTraceStart(String connId)
    throws Exception
  {
    String defaultQ = AngelusConstants.getDefaultQualifier();
    
    boolean isTraceOn = false;
    // A null id starts nothing and returns false.
    if (connId != null)
    {
      try
      {
        // May create the worksheet connection if it does not exist yet, so the trace starts on the
        // same session the worksheet will use.
        Connection conn = getSQLWorkspaceConnection(connId);
        PreparedStatement pstmt = null;
        try
        {
          checkOut(conn);
                
          HashMap paramMap = new HashMap();
          paramMap.put("QUALIFIER", defaultQ);
          pstmt = JDBCUtils.getPreparedStatement(conn, traceOnSQL, paramMap);
          pstmt.execute();
          // The status is recorded only after the ON call succeeds; a failure propagates without
          // marking the worksheet as traced.
          isTraceOn = true;
              
          // The status and time maps are created on first use, which is why every reader checks
          // them for null.
          if (traceStatusMap == null)
          {
            traceStatusMap = new LinkedHashMap<String, Boolean>();
          }
          traceStatusMap.put(connId, isTraceOn);
              
          if (traceStartTimeMap == null)
          {
            traceStartTimeMap = new LinkedHashMap<String, String>();
          }
          // Records the start time as text in yyyy-MM-dd HH:mm:ss form.
          traceStartTimeMap.put(
            connId, DateUtils.getNowTime("yyyy-MM-dd HH:mm:ss"));
        }
        finally
        {
          if (pstmt != null) 
          { 
            try 
            { 
        	  pstmt.close(); 
            } 
            catch (Exception ignore) {}; 
          }
          checkIn(conn);
        }
      }
      catch (Exception e)
      {
        throw e;
      }
    }
    
    return isTraceOn;
  }
  
  /**
   * SQLWorkspaceコンソールトレースの停止を行う
   * @param connId SQLWorkspaceコンソール接続ID
   * @param isNeedResult true:結果を取得する
   * @return SQLWorkspaceコンソールトレース結果ファイル
   * @throws Exception
   */
  public File
  sqlWorkspaceTraceStop(
    String connId,
    boolean isNeedResult)
    throws Exception
  {
    String defaultQ = AngelusConstants.getDefaultQualifier();

    File rtnFile = null;
    // Only a worksheet whose trace is currently on is stopped; otherwise nothing runs and null is
    // returned.
    if (connId != null &&
        traceStatusMap != null &&
        traceStatusMap.get(connId) != null &&
        traceStatusMap.get(connId).booleanValue() == true)
    {
      try
      {
        Connection conn = getSQLWorkspaceConnection(connId);
        PreparedStatement pstmt = null;
        try
        {
          checkOut(conn);
          try
          {
            if (isNeedResult)
            {
              // Output is enabled before the OFF call so that the trace text produced by stopping
              // can be collected.
              enableSQLWorkspaceDbmsOutput(connId, 0);
            }
          
            HashMap paramMap = new HashMap();
            paramMap.put("QUALIFIER", defaultQ);
            pstmt = JDBCUtils.getPreparedStatement(conn, traceOffSQL, paramMap);
            pstmt.execute();

            // The status is set to false before the output is collected, so a later failure still
            // leaves the worksheet marked as stopped.
            traceStatusMap.put(connId, false);
            if (traceStopTimeMap == null)
            {
              traceStopTimeMap = new LinkedHashMap<String, String>();
            }
            traceStopTimeMap.put(
              connId, DateUtils.getNowTime("yyyy-MM-dd HH:mm:ss"));
              
            if (isNeedResult &&
                isEnableSQLWorkspaceDbmsOutput(connId))
            {
              // The previous result file is deleted so the new result starts fresh.
              rtnFile = getSQLWorkspaceLocalTraceFile(connId);
              if (rtnFile.exists())
              {
                rtnFile.delete();
              }
              
              File cacheFile = getSQLWorkspaceLocalTraceCacheFile(connId);
              if (cacheFile.exists())
              {
                // The result file is seeded with the cached statements before
                // getSQLWorkspaceDbmsOutput is given the same file, so earlier statements can
                // appear alongside the new output.
                FileUtils.copyTo(cacheFile, rtnFile);
              }
              
              getSQLWorkspaceDbmsOutput(connId, rtnFile);
              
              if (rtnFile != null)
              {
            	final File fCacheFile = cacheFile;
            	final File fTraceFile = rtnFile;
            	// The cache is rebuilt from the new result on another thread, so this method
            	// returns before the cache is updated.
            	ThreadDispatcher.async(
            	  new Runnable() {
            		@Override
            	    public void
                    run()
            		{
                      reCreateLocalTraceCache(fCacheFile, fTraceFile);
            		}
                  }, "OracleTraceCache");
              }
            }
          }
          finally
          {
            if (isNeedResult)
            {
              // Disabled in finally only if it was enabled above, matching the isNeedResult check.
              disableSQLWorkspaceDbmsOutput(connId);
            }
          }
        }
        finally
        {
          if (pstmt != null) { try { pstmt.close(); } catch (Exception ignore) {}; }
          checkIn(conn);
        }
      }
      catch (Exception e)
      {
        throw e;
      }
    }

    return rtnFile;
  }
  
  /**
   * SQLWorkspaceコンソールのトレース開始日時を取得する
   * @param connId SQLWorkspaceコンソール接続ID
   * @return トレース開始日時
   */
  public String
  getSQLWorkspaceTraceStartTime(String connId)
  {
    // Null when no trace has ever been started or the id is unknown.
    if (traceStartTimeMap != null)
    {
      return traceStartTimeMap.get(connId);
    }
    return null;
  }
  
  /**
   * SQLWorkspaceコンソールのトレース終了日時を取得する
   * @param connId SQLWorkspaceコンソール接続ID
   * @return トレース終了日時
   */
  public String
  getSQLWorkspaceTraceStopTime(String connId)
  {
    if (traceStopTimeMap != null)
    {
      return traceStopTimeMap.get(connId);
    }
    return null;
  }
  
  /**
   * SQLWorkspaceコンソールのトレースファイルの初期化
   * @param connId SQLWorkspaceコンソール接続ID
   */
  private void
  initSQLWorkspaceTraceFile(String connId)
  {
    // Deletes both the cache and result files of a worksheet; each deletion ignores its own
    // errors, so one failure does not skip the other.
    try
    {
      File traceCacheFile = getSQLWorkspaceLocalTraceCacheFile(connId);
      if (traceCacheFile.exists())
      {
        traceCacheFile.delete();
      }
    }
    catch(Exception e)
    {
    }
    
    try
    {
      File traceFile = getSQLWorkspaceLocalTraceFile(connId);
      if (traceFile.exists())
      {
        traceFile.delete();
      }
    }
    catch(Exception e)
    {
    }
  }
  
  /**
   * ローカルファイルシステムでのトレースファイルの取得
   * （.angelus/{トレースファイル名} という名称）
   * @param remoteName リモート（サーバ上）のファイル名
   * @return トレースファイル
   */
  private File
  getLocalTraceFile(String remoteName)
  {
    // Uses the path part of the Eclipse instance location URL and appends the subdirectory and
    // name directly, so the path is expected to end with a slash.
    String workspacePath =
        Platform.getInstanceLocation().getURL().getFile();
      if (workspacePath == null)
      {
        workspacePath = "";
      }
      else if (Hardware4Java.isWindows())
      {
      //	ドライブレターまでの「/」を取っぱらう
        if (workspacePath.startsWith("/"))
        {
          // A Windows file URL path looks like "/C:/work/"; dropping the leading slash gives
          // "C:/work/", so the result is a valid drive path.
          workspacePath = workspacePath.substring(1);
        }
      }
      
      return new File(
        workspacePath + ".angelus/" +
        remoteName);
    }

  /**
   * SQLWorkspaceコンソール用のローカルファイルシステムでのトレースファイルの取得
   * （.angelus/.{接続名}.{ワークシート接続名}.traceTemp という名称）
   * @param connId SQLWorkspaceコンソール用のワークシート接続名
   * @return トレースファイル
   */
  private File
  getSQLWorkspaceLocalTraceFile(String connId)
  {
    // Same workspace path handling as getLocalTraceFile, with a hidden per-worksheet name.
    String workspacePath =
      Platform.getInstanceLocation().getURL().getFile();
    if (workspacePath == null)
    {
      workspacePath = "";
    }
    else if (Hardware4Java.isWindows())
    {
      //	ドライブレターまでの「/」を取っぱらう
      if (workspacePath.startsWith("/"))
      {
        workspacePath = workspacePath.substring(1);
      }
    }
    
	// Builds the name from the entry and worksheet. For example, connName DB1 and id WS1 give
	// ".DB1.WS1.traceTemp", so worksheets of different entries never collide.
	return new File(
	  workspacePath + ".angelus/" +
	  "." + connName + "." + connId + ".traceTemp");
  }
  
  /**
   * SQLWorkspaceコンソール用のローカルファイルシステムでのトレースファイルキャッシュの
   * 取得（.angelus/.{接続名}.{ワークシート接続名}.traceCache という名称）
   * @param connId SQLWorkspaceコンソール用のワークシート接続名
   * @return トレースファイル
   */
  private File
  getSQLWorkspaceLocalTraceCacheFile(String connId)
  {
    // Resolves the path the same way as the .traceTemp file, but with the .traceCache suffix.
    String workspacePath =
      Platform.getInstanceLocation().getURL().getFile();
    if (workspacePath == null)
    {
      workspacePath = "";
    }
    else if (Hardware4Java.isWindows())
    {
      //	ドライブレターまでの「/」を取っぱらう
      if (workspacePath.startsWith("/"))
      {
        workspacePath = workspacePath.substring(1);
      }
    }
    
	return new File(
	  workspacePath + ".angelus/" +
	  "." + connName + "." + connId + ".traceCache");
  }
  
  /**
   * トレース情報から必要な箇所を抜き出し、キャッシュ情報とする
   * @param fCacheFile キャッシュファイル
   * @param fTraceFile トレースファイル
   */
  private void
  reCreateLocalTraceCache(
	File fCacheFile,
	File fTraceFile)
  {
    // Rewrites the cache to hold only the statement blocks of the trace. A missing trace file
    // leaves the old cache untouched.
    if (fTraceFile.exists())
    {
      BufferedReader reader = null;
      BufferedWriter writer = null;

      try
      {
        // Reader and writer use the platform default charset, so the cache keeps the trace's
        // encoding only when both use the same default.
        reader = new BufferedReader(
            new InputStreamReader(
              new BufferedInputStream(new FileInputStream(fTraceFile),
            	32768)));
        writer = new BufferedWriter(
          new OutputStreamWriter(
            new BufferedOutputStream(new FileOutputStream(fCacheFile),
          	32768)));

        boolean isSTMT = false;
        String line = null;
        while ((line = reader.readLine()) != null)
        {
          // A line such as "PARSING IN CURSOR #3 len=40 dep=0" starts a block. The pattern needs a
          // space after the cursor number, so a bare "PARSING IN CURSOR #3" does not match.
          if (line.matches("PARSING[ ]+IN[ ]+CURSOR[ ]+#[0-9]+[ ]+.*"))
          {
            writer.write(line);
            writer.write("\n");
            isSTMT = true;
          }
          else if (isSTMT &&
        		    line.matches("END[ ]+OF[ ]+STMT.*"))
          {
            writer.write(line);
            writer.write("\n");
            isSTMT = false;
          }
          else if (isSTMT)
          {
            // Lines inside a block are copied as they are; everything between blocks is discarded.
            writer.write(line);
            writer.write("\n");
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        // Both streams are closed independently, so a failure closing the reader still lets the
        // writer flush.
        if (reader != null)
          try { reader.close(); } catch (Exception ignore) {}
		  	if (writer != null)
		  	  try { writer.close(); } catch (Exception ignore) {}
      }
    }
  }
  
  /**
   * PLAN_TABLE情報を読み込みインスタンス変数に設定する
   */
  private void
  loadPlanTableInfo()
  {
    // Called from both constructors. setPlanTable ignores the value while connHistoryInfoORACLE is
    // still null, so the stored table applies only if the history is already in place.
    String planTable = PluginInstance.getInstance().getPlanTable(getConnectionKey());
    // A null or empty stored name leaves the history's PLAN_TABLE unchanged.
    if (planTable != null &&
        planTable.length() > 0)
    {
      setPlanTable(planTable);
    }
  }
  
  /**
   * 指定接続IDのスキーマ設定
   * @param connId
   * @param schema
   */
  public void setSchemaOfConnId
  (String connId,String schema) throws SQLException
  {
    // Null selects the same default id as getSQLWorkspaceConnection.
    if (connId == null)
    {
      connId = "SQLWorkspace default";
    }    
    ConnectionDetailORACLE connDetail = sqlWorkspaceConnMap.get(connId);
    if (connDetail != null)
    {
        // Only records the schema on the detail; the open session is not altered. It is applied
        // when getSQLWorkspaceConnection rebuilds a closed connection, and an unknown id is
        // ignored.
        connDetail.setSchema(schema);
    }
  }
  
/**
 * 指定された接続の分離レベルを設定する
 */
  public void setIsolationOfConnId
  (String connId,String isoLevel) throws SQLException
  {
    if (connId == null)
    {
      connId = "SQLWorkspace default";
    }    
    ConnectionDetailORACLE connDetail = sqlWorkspaceConnMap.get(connId);
    if (connDetail != null)
    {
    	// Stores the level string on the worksheet's detail without touching the session here; an
    	// unknown id is ignored.
    	connDetail.setIsolationLevel(isoLevel);
    }
  }
}
