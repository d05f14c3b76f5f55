/*
 * Manages the PostgreSQL JDBC connections for five uses: SQL assist, catalog browsing, the SQL
 * iterator, statement audit, and a map of workspace connections keyed by id. Each use holds a
 * ConnectionDetailPOSTGRES that is created lazily through createConnection and reused until its
 * connection is found null or closed. At that point it is reset, dropped and rebuilt by a
 * recursive call. After creation, the assist, catalog and audit paths compare the server's
 * current_date with the license expiry date, and every path attaches an iBATIS SqlMapClient to the
 * detail; the session getters open one SqlMapSession per detail and cache it there. The
 * invalid-password flag and its stored exception are shared by all creation paths. Chosen schemas
 * and isolation levels are read and saved through connHistoryInfoPOSTGRES, which
 * setConnectionHistory fills.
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
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoPOSTGRES;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.info.ConnectionDetail;
import org.zendarex.develop.plugin.info.ConnectionDetailPOSTGRES;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.utils.PluginUtils;
import org.eclipse.swt.widgets.Display;

/**
 * POSTGRE connection information
 */
public class ConnectionInfoPOSTGRES extends ConnectionInfo
    implements IAssistConnectionInfo, ICatalogConnectionInfo, ISQLIteratorConnectionInfo, IStmtAuditConnectionInfo {

    /**
     * Run by isInExpirationDate on a freshly created connection; only the first column of the
     * first non-null row is used.
     */
    private static final String GET_CURRENT_DATE = "select current_date"; //$NON-NLS-1$
    /**
     * Set by any of the five connection getters when createConnection fails with error code 1045.
     * Once true, every later creation attempt rethrows invalidPasswordException without contacting
     * the server, and nothing in this class clears it.
     */
    protected boolean isInvalidPassword = false;
    /**
     * The exception from the failed creation that set isInvalidPassword; it is rethrown unchanged,
     * so every caller sees the original error code and message.
     */
    protected SQLException invalidPasswordException = null;
    /**
     * Null until the first getAssistConnection call. It is set back to null when its connection is
     * found closed, which sends the next call down the creation path again. The catalog, iterator
     * and audit fields below follow the same rule.
     */
    private ConnectionDetailPOSTGRES assistConnDetail = null;
    private ConnectionDetailPOSTGRES catalogConnDetail = null;
    /**
     * Workspace connections keyed by the caller's id, with null ids stored under "default" by
     * getSQLWorkspaceConnection. LinkedHashMap keeps insertion order, and the map size is what
     * getSQLWorkspaceConnectionCount reports.
     */
    private LinkedHashMap<String, ConnectionDetailPOSTGRES> sqlWorkspaceConnMap = new LinkedHashMap<String, ConnectionDetailPOSTGRES>();
    private ConnectionDetailPOSTGRES sqlIteratorConnDetail = null;
    private ConnectionDetailPOSTGRES stmtAuditConnDetail = null;
    /**
     * Created on the first getMetaData call and then reused for the life of this object.
     */
    private MetaDataPOSTGRES metaData = null;

    /**
     * Typed view of the superclass history, assigned only in setConnectionHistory. While it is
     * null, the schema getters return null and the setters do nothing.
     */
    private ConnectionHistoryInfoPOSTGRES connHistoryInfoPOSTGRES = null;

    /**
     * Construct ConnectionInfo with ConnectionDetail
     * @param connName
     * @param dbAlias
     * @param user
     * @param password
     * @param isInit
     */
    public ConnectionInfoPOSTGRES(String connName, String dbAlias, String user, String password, boolean isInit) {
        super(connName, dbAlias, user, password, isInit);
        setKindOfDB(6);
    }

    /**
     * @param connName
     * @param ipAddress
     * @param port
     * @param database
     * @param properties
     * @param isInit
     */
    public ConnectionInfoPOSTGRES(String connName, String ipAddress, String port, String database, Properties properties, boolean isInit) {
        super(connName, ipAddress, port, database, properties, isInit);
        this.properties = properties;
        setKindOfDB(6);
    }

    /**
     * Gives the shared auth info the same connection key this object uses, so both resolve to the
     * same connection entry.
     */
    protected void init() {
        authInfo.setConnectionKey(this.getConnectionKey());
    }

    public void dispose() {
        super.dispose();
    }

    /**
     * No extra setup runs after createConnection for this database; each getter does its own
     * schema and map setup instead.
     */
    protected void postCreateConnection(ConnectionDetail connDetail) {
    }

    public void setConnectionHistory(ConnectionHistory connHistoryInfo) {
        super.setConnectionHistory(connHistoryInfo);
        // The superclass field is cast after super stores it. A non-null history of another type
        // throws ClassCastException here, and a null history leaves this field null.
        this.connHistoryInfoPOSTGRES = (ConnectionHistoryInfoPOSTGRES)super.connHistoryInfo;
    }

    /**
     * Returns the connection (java.sql.Connection) that is used for compile
     * SQL.
     * 
     * @return assistConnection to POSTGRES for SQL Assist.
     * @throws SQLException
     */
    public synchronized Connection getAssistConnection() throws SQLException {

        Connection connection = null;

        // Creation path: runs on the first call and again after the reuse branch below has cleared
        // the field.
        if ((this.assistConnDetail == null)) {
            // if password is invalid, It is not connect to DB
            if (isInvalidPassword) {
                // Fails fast with the stored exception, so a password already known to be rejected
                // does not reach the server again.
                throw this.invalidPasswordException;
            }
            try {
                assistConnDetail = (ConnectionDetailPOSTGRES) createConnection();
            }
            catch (SQLException e) {
                int errorCode = e.getErrorCode();
                // Only error code 1045 is remembered. Any other failure is rethrown but leaves the
                // flag false, so the next call tries to connect again.
                if (errorCode == 1045) {
                    this.isInvalidPassword = true;
                    this.invalidPasswordException = e;
                }
                throw e;
            }

            PluginInstance pluginInstance = PluginInstance.getInstance();
            LicenseInfo licenseInfo= pluginInstance.getLicenseInfo();

            // 현재 연결이 허용된 license일때만 연결
            connection = this.assistConnDetail.getConnection();

            // True means the server date is later than the license expiry date. The new detail is
            // closed and the call fails, but the field still refers to the closed detail, so the
            // next call takes the reuse branch.
            if (isInExpirationDate(connection, licenseInfo.getExpireDate())) {
                this.assistConnDetail.close();
                connection = null;
                throw new SQLException(NLS_Constants.EXCEPTION_ConnectionInfoPOSTGRES_0);
            }

            try {
                // Builds the catalog SqlMapClient (object browser config) and caches it on the new
                // detail. A failure is only printed, so the connection is still returned without a
                // map.
                this.getCatalogSqlMap(connection);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            connection = this.assistConnDetail.getConnection();

            if (connection == null || connection.isClosed()) {
                // A dead connection is reset and its detail dropped, then the method calls itself
                // to build a fresh one, including the license check. The search path is set to
                // information_schema only on this rebuild path, and only when no database name is
                // configured.
                this.resetConnection(connection);
                this.assistConnDetail = null;
                connection = this.getAssistConnection();// recall

                if (connection != null && !connection.isClosed()) {
                    // set default schema to information_schema
                    if (this.database == null || this.database.trim().length() == 0) {
                        
                        this.setCurrentSchema(connection, "information_schema"); //$NON-NLS-1$
                    }
                }
            }
        }
        return connection;
    }

    /**
     * 문자열 형태의 고정만료일자를 DB서버의 현재일자와 비교하여
     * 연결후 만료여부를 리턴한다.
     * 
     * @param connection
     * @param expireDate
     * @return
     * @throws SQLException
     */
    private boolean isInExpirationDate(Connection connection, String expireDate) throws SQLException {
        boolean timeout = false;
        Date dbDate = null;

        Statement stmt = null;
        ResultSet rs = null;
        try {
            // checkOut and checkIn bracket all statement use on the connection. checkIn sits in
            // finally, so it runs even when the query throws.
            checkOut(connection);
            stmt = connection.createStatement();

            rs = stmt.executeQuery(GET_CURRENT_DATE);

            // Takes the first non-null date the query returns; any later rows are not read.
            while (rs.next()) {
                dbDate = rs.getDate(1);
                if (dbDate != null) {
                    break;
                }
            }
        }
        catch (SQLException e) {
            throw e;
        }
        finally {
            if (rs != null) {
                try {
                    rs.close();
                }
                catch (SQLException e) {
                    /* ignore */
                }
            }

            if (stmt != null) {
                try {
                    stmt.close();
                }
                catch (SQLException e) {
                    /* ignore */
                }
            }

            this.checkIn(connection);
        }

        // When no date could be read, the result stays false and the connection is allowed.
        if (dbDate != null) {

            // Date.valueOf requires the yyyy-[m]m-[d]d form and throws IllegalArgumentException
            // otherwise. A server date equal to the expiry date is not after it and gives false,
            // while a server date one day later gives true.
            if (dbDate.after(Date.valueOf(expireDate))) {
                timeout = true;
            }
        }

        return timeout;
    }

    /**
     * 구현규칙 DB접속시 필요한 추가 parameterMap정보를 제공받을수 있다. Note: 단, parameterMap을
     * 새로 생선하지 않고 추가정보를 더하는 것이므로 paramMap != null이여야 한다.
     * 
     * @param paramMap
     * @return
     */
    public HashMap getParameterMap(HashMap paramMap) {
        // No POSTGRES-specific entries are added. The caller's map is passed to the superclass,
        // and whatever the superclass returns is returned.
        paramMap = super.getParameterMap(paramMap);

        return paramMap;
    }

    /**
     * Answer the connection (java.sql.Connection) that is used for object
     * browsing
     * 
     * @return catalog connection to POSTGRES.
     */
    public synchronized Connection getCatalogConnection() throws SQLException {
        Connection connection = null;

        // Same creation path as getAssistConnection: fail fast on a known bad password, record
        // error code 1045, check the license date, then cache the catalog map.
        if (this.catalogConnDetail == null) {
            // if password is invalid, It is not connect to DB
            if (isInvalidPassword) {
                throw this.invalidPasswordException;
            }

            // 사용자 password가 올바른 경우 ConnectionDetail을 생성
            try {
                catalogConnDetail = (ConnectionDetailPOSTGRES) createConnection();
            }
            catch (SQLException e) {
                int errorCode = e.getErrorCode();
                if (errorCode == 1045) {
                    this.isInvalidPassword = true;
                    this.invalidPasswordException = e;
                }
                throw e;
            }

            PluginInstance pluginInstance = PluginInstance.getInstance();
            LicenseInfo licenseInfo = pluginInstance.getLicenseInfo();

            // 현재 연결이 허용된 license일때만 연결
            connection = this.catalogConnDetail.getConnection();

            // An expired license closes the new catalog detail and throws. The field keeps the
            // closed detail, so the next call takes the reuse branch and rebuilds it.
            if (isInExpirationDate(connection, licenseInfo.getExpireDate())) {
                this.catalogConnDetail.close();
                connection = null;
                throw new SQLException(NLS_Constants.EXCEPTION_ConnectionInfoPOSTGRES_0);
            }

            try {
                this.getCatalogSqlMap(connection);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            connection = this.catalogConnDetail.getConnection();

            if (connection == null || connection.isClosed()) {
                // Resets the dead connection, clears the field so the recursive call creates a new
                // detail, and sets information_schema as search path when no database is
                // configured.
                this.resetConnection(connection);
                this.catalogConnDetail = null;
                connection = this.getCatalogConnection();// recall
                if (connection != null && !connection.isClosed()) {
                    // set default schema to information_schema
                    if (this.database == null || this.database.trim().length() == 0) {
                        
                        this.setCurrentSchema(connection, "information_schema");
                    }
                }
            }
        }
        return connection;
    }

    /**
     * Answer the SqlMapClient that is used for object browsing
     * 
     * @return SqlMapClient of the given connection.
     */
    private synchronized SqlMapClient getCatalogSqlMap(Connection connection) throws Exception {
        SqlMapClient sqlMap = null;

        // Finds the detail that owns this connection. When there is none, no map is built and null
        // is returned.
        ConnectionDetail connDetail = getConnectionDetail(connection);

        if (connDetail != null) {
            // 생성된 sqlMap이 없으면 새로 생성한다.
            sqlMap = connDetail.getSqlMapClient();

            // A detail holds only one SqlMapClient, and it is reused whatever config created it.
            // If a workspace or iterator map is already on the detail, this method returns that
            // map, not the object browser one.
            if (sqlMap == null) {
                String version = PluginUtils.getPluginVersion("org.zendarex.angelus.product"); //$NON-NLS-1$
                sqlMap = createIBatisSqlMap("/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigPOSTGRES.xml", version); //$NON-NLS-1$

                sqlMap.setUserConnection(connection);
                connDetail.setSqlMapClient(sqlMap);
            }
        }

        return sqlMap;
    }

    /**
     * Opens at most one session per detail and caches it there. A null detail gives null, and a
     * cached session is returned even if it was opened from another feature's map.
     */
    public synchronized SqlMapSession getCatalogSqlMapSession(Connection connection) throws Exception {
        SqlMapSession sqlMapSession = null;

        ConnectionDetail connDetail = getConnectionDetail(connection);

        if (connDetail != null) {
            sqlMapSession = connDetail.getSqlMapSession();

            if (sqlMapSession == null) {
                SqlMapClient sqlMap = getCatalogSqlMap(connection);
                

                // The session is opened on the same connection, so its statements run on the
                // connection the caller holds.
                sqlMapSession = sqlMap.openSession(connection);
                connDetail.setSqlMapSession(sqlMapSession);
                
            }
        }

        return sqlMapSession;
    }

    /**
     * Returns a SQL Iterator connection (java.sql.Connection) for the SQL Iterator
     * 
     * @return connection to POSTGRES for the SQL Iterator.
     */
    public synchronized Connection getSQLIteratorConnection() throws SQLException {
        Connection connection = null;

        // Same fail-fast and error code 1045 handling as the other getters. No license expiry
        // check runs on this path.
        if (sqlIteratorConnDetail == null) {
            // if password is invalid, It is not connect to DB
            if (isInvalidPassword) {
                throw this.invalidPasswordException;
            }

            try {
                sqlIteratorConnDetail = (ConnectionDetailPOSTGRES) createConnection();
            }
            catch (SQLException e) {
                int errorCode = e.getErrorCode();
                if (errorCode == 1045) {
                    this.isInvalidPassword = true;
                    this.invalidPasswordException = e;
                }
                throw e;
            }

            PluginInstance.getInstance();

            try {
                connection = sqlIteratorConnDetail.getConnection();
                // Caches the iterator SqlMapClient on the new detail before any schema work, so
                // the schema queries below can run even if later steps fail.
                this.getSQLIteratorSqlMap(connection);
                // When no iterator schema has been saved yet, the server's current schema is
                // recorded and the search path is left unchanged. When one has been saved, it is
                // applied right away.
                if (connHistoryInfo != null && connHistoryInfo instanceof ConnectionHistoryInfoPOSTGRES) {
                    ConnectionHistoryInfoPOSTGRES connHistoryInfoPOSTGRES = (ConnectionHistoryInfoPOSTGRES)connHistoryInfo;
                    if (connHistoryInfoPOSTGRES.getSQLIteratorSchema() == null) {
                        connHistoryInfoPOSTGRES.setSQLIteratorSchema(this.getCurrentSchema(connection));
                    } else {
                        this.setCurrentSchema(connection, connHistoryInfoPOSTGRES.getSQLIteratorSchema());
                    }
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Reads through connHistoryInfoPOSTGRES. If setConnectionHistory was never called,
                // this throws, the exception is only printed, and the connection is still
                // returned.
                String defaultSchema = this.connHistoryInfoPOSTGRES.getSQLIteratorSchema();
                // 작업영역에 할당된 schema
                if (defaultSchema == null) {
                    // Example: with no saved iterator schema and a server that reports "public",
                    // "public" is saved. The fallback to the database name is reached only when
                    // getCurrentSchema returns null.
                    defaultSchema = this.getCurrentSchema(connection);// current
                                                                      // schema
                                                                      // used
                                                                      // on
                                                                      // DBMS.
                    if (defaultSchema == null) {
                        defaultSchema = this.getDatabase();
                        this.setCurrentSchema(connection, defaultSchema);
                    }

                    this.connHistoryInfoPOSTGRES.setSQLIteratorSchema(defaultSchema);
                }

                // set current schema (defaultSchema) on SQL Iterator
                try {
                    // Applies the chosen schema. If SET fails, for example because the schema no
                    // longer exists, the database name is used and saved in its place. If that SET
                    // also fails, the outer catch prints the exception.
                    this.setCurrentSchema(connection, defaultSchema);
                }
                catch (Exception e) {
                    // fall back to the database name as schema
                    defaultSchema = this.getDatabase();
                    this.setCurrentSchema(connection, defaultSchema);
                    this.connHistoryInfoPOSTGRES.setSQLIteratorSchema(defaultSchema);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
        else {
            // Reuse path. A dead connection is reset and rebuilt by recursion, and the creation
            // path reapplies the saved iterator schema because the history still holds it.
            connection = sqlIteratorConnDetail.getConnection();
            if (connection == null || connection.isClosed()) {
                this.resetConnection(connection);
                sqlIteratorConnDetail = null;
                connection = this.getSQLIteratorConnection();
            }
        }

        return connection;
    }

    /**
     * @return IBATIS SQL Map used by the SQL Iterator
     * @throws Exception
     */
    private synchronized SqlMapClient getSQLIteratorSqlMap(Connection connection) throws Exception {
        SqlMapClient sqlMap = null;

        // There is no null check here, so the connection must belong to a detail known to
        // getConnectionDetail. A detail that already has a SqlMapClient returns it whatever its
        // config.
        ConnectionDetail connDetail = getConnectionDetail(connection);
        if (connDetail.getSqlMapClient() == null) {
            String version = PluginUtils.getPluginVersion("org.zendarex.angelus.product"); //$NON-NLS-1$
            sqlMap = createIBatisSqlMap("/org/zendarex/angelus/product/functions/sqlIterator/data/ibatis/config/sqlMapConfigPOSTGRES.xml", version); //$NON-NLS-1$
            sqlMap.setUserConnection(connection);
            connDetail.setSqlMapClient(sqlMap);
        }
        else {
            sqlMap = connDetail.getSqlMapClient();
        }

        return sqlMap;
    }

    /**
     * @param connection
     * @return
     * @throws Exception
     */
    public synchronized SqlMapSession getSQLIteratorMapSession(Connection connection) throws Exception {
        // Opens the session from the iterator map on first use, caches it on the detail, and
        // returns null for an unknown connection.
        SqlMapSession sqlMapSession = null;

        ConnectionDetail connDetail = getConnectionDetail(connection);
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
     * 작업영역의 연결 Id에 해당하는 연결을 리턴하고, 없으면 새로 생성하여 리턴해주는 함수
     *  
     * @param connId
     * @return
     * @throws SQLException
     */
    public synchronized Connection getSQLWorkspaceConnection(String connId) throws SQLException {

        Connection connection = null;
        // Callers that pass no id all share the single workspace connection stored under
        // "default".
        if (connId == null) {
            
            connId = "default";
        }

        // Any existing entry is reused; a missing one goes through creation, and the same id
        // always maps to at most one detail.
        ConnectionDetailPOSTGRES connDetail = sqlWorkspaceConnMap.get(connId);
        // ConnectionDetail가 널값인 경우 if문 진입을 함
        if (connDetail == null) {
            // if password is invalid, It is not connect to the DB.
            if (isInvalidPassword) {
                // A known bad password fails before createConnection is called, so no entry is
                // added to the map.
                throw this.invalidPasswordException;
            }

            try {
                //ConnectionDetail을 생성하기 위해 createConnection()함수 호출함
                connDetail = (ConnectionDetailPOSTGRES) createConnection();
            } catch (SQLException e) {
                //커넥션을 생성하는 과정에서 에러가 발생하였을 경우
                int errCode = e.getErrorCode();
                if (errCode == 1045) {
                    //해당사용자 계정이 존재하지 않을 경우
                    this.isInvalidPassword = true;
                    invalidPasswordException = e;
                }
                throw e;
            }

            // Steps that fail after this point are printed, not thrown, so a created detail is
            // always stored in the map and a connection is returned.
            try {
            	//커넥션 생성 후 DB로 부터 넘겨진 connection을 받음
                connection = connDetail.getConnection();
                //connection을 이용하여 커넥션에 따른 Sql Map정보를 가져옴
                this.getSQLWorkspaceSqlMap(connection);

                //연결이 종료된 후 나중에 재접속 시에도 이전에 사용하던 스키마를 사용하도록 하기위해 connectionHistoryInfoPOSTGRES
                //객체에 현재 스키마를 설정하도록 함
                String defaultSchema = connHistoryInfoPOSTGRES.getSQLWorkspaceSchema();
                //저장된 스키마가 없으면 DB의 현재 스키마를 사용하고, 그것도 없으면 데이터베이스 이름을 사용함
                if (defaultSchema == null) {
                    // Example: with no saved workspace schema and a server reporting "sales",
                    // "sales" is saved in the history. The database name is used only when the
                    // server gives null.
                    defaultSchema = this.getCurrentSchema(connection);
                    if (defaultSchema == null) {
                        defaultSchema = this.getDatabase();
                        this.setCurrentSchema(connection, defaultSchema);
                    }

                    connHistoryInfoPOSTGRES.setSQLWorkspaceSchema(defaultSchema);
                }

                // The detail enters the map after the schema lookup. If an exception occurs
                // before this line, it is printed and the detail is stored in the catch below, so
                // the next call with this id reuses it.
                sqlWorkspaceConnMap.put(connId, connDetail);

                // Re-applies the schema even when it was just read from the server. If SET fails,
                // the database name becomes both the search path and the saved workspace schema.
                try {
                    this.setCurrentSchema(connection, defaultSchema);
                }
                catch (Exception e) {
                    defaultSchema = this.getDatabase();
                    this.setCurrentSchema(connection, defaultSchema);
                    connHistoryInfoPOSTGRES.setSQLWorkspaceSchema(defaultSchema);
                }

            }
            catch (Exception e) {
                e.printStackTrace();
                sqlWorkspaceConnMap.put(connId, connDetail);
            }

            /* ****define isolation level***** */
            try {
                // A saved isolation level is kept as is. Otherwise the driver's level is read, for
                // example TRANSACTION_READ_COMMITTED saved as "READ COMMITTED". An unmapped level
                // gives null, and nothing is saved.
                String isolation = connHistoryInfoPOSTGRES.getSQLWorkspaceIsolationLevel();
                // 작업영역에 할당된 isolation level 이 없다면 DB의 current isolation
                // level 값을 가져와서
                // 설정한다.
                if (isolation == null) {
                    isolation = this.getCurrentIsolation(connection);
                    if (isolation != null) {
                        connHistoryInfoPOSTGRES.setSQLWorkspaceIsolationLevel(isolation);
                    }
                }
            }
            catch (Exception e) {
                // ignore
                e.printStackTrace();
            }
            /* ****define isolation level end***** */
        }
        else {
            // Reuse path for an existing id. A connection that is null or closed triggers a
            // rebuild.
            connection = connDetail.getConnection();
            if (connection == null || connection.isClosed()) {
                this.resetConnection(connection);
                // The entry is removed before the recursive call, so that call takes the creation
                // path and stores a new detail under the same id.
                sqlWorkspaceConnMap.remove(connId);
                connection = this.getSQLWorkspaceConnection(connId);
                // connDetail still refers to the removed detail. A schema recorded on it through
                // setSchemaOfConnId is applied to the new connection, so the workspace keeps its
                // last chosen schema.
                if (connDetail != null && connDetail.getSchema() != null) {
                    this.setCurrentSchema(connection, connDetail.getSchema());
                }
            }
        }
        return connection;
    }

    /**
     * 사용자가 더이상 사용을 하지 않을 때 커서를 해제하고 ConnectionDetail에 있는 관련
     * 연결정보를 초기화 함
     */
    public synchronized void releaseSQLWorkspaceConnection(String connId) {
        // Unknown ids are a no-op apart from the remove below.
        if (sqlWorkspaceConnMap != null) {
            ConnectionDetailPOSTGRES connDetail = sqlWorkspaceConnMap.get(connId);
            // 커서 해제
            if (connDetail != null) {
                // resetConnection runs only on a connection that is still open. The entry is
                // removed either way, so the next getSQLWorkspaceConnection with this id creates a
                // new detail.
                Connection conn = connDetail.getConnection();
                try {
                    if (conn != null && !conn.isClosed()) {
                        // 커서 해제
                        this.resetConnection(conn);
                    }
                }
                catch (Exception e) {
                    // ignore
                    e.printStackTrace();
                }
            }
            // 작업영역에 부여된 연결정보 삭제
            sqlWorkspaceConnMap.remove(connId);
        }
    }

    /**
     * @param connId
     * @return the current state of connection
     */
    public boolean isSQLWorkspaceConnectionUsable(String connId) {
        // An unknown id gives false; otherwise the detail's own isUsable decides.
        if (sqlWorkspaceConnMap != null) {
            ConnectionDetail connDetail = sqlWorkspaceConnMap.get(connId);
            if (connDetail != null) {
                return connDetail.isUsable();
            }
        }

        return false;
    }

    /**
     * @return start connection count
     */
    public int getSQLWorkspaceConnectionCount() {
        // Counts ids in the map, including entries whose connection has since closed but has not
        // yet been looked up again.
        if (sqlWorkspaceConnMap != null) {
            return sqlWorkspaceConnMap.size();
        }
        return 0;
    }

    /**
     * Sets a savepoint with the given name on the connection.
     */
    public void setSavepoint(Connection conn, String savePointName) throws SQLException {
        PreparedStatement pstmt = null;

        try {
            // The name is concatenated unquoted, so it must be a valid identifier; for example,
            // "sp1" gives SAVEPOINT sp1. Errors propagate to the caller, and the statement is
            // closed in finally.
            pstmt = conn.prepareStatement("SAVEPOINT " + savePointName); //$NON-NLS-1$

            pstmt.execute();
        }
        finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    /**
     * Rolls back to the savepoint with the given name.
     */
    public void rollbackToSavepoint(Connection conn, String savePointName) throws SQLException {
        PreparedStatement pstmt = null;

        try {
            // For example, "sp1" gives ROLLBACK TO sp1. PostgreSQL requires the savepoint to exist
            // in the current transaction, otherwise the SQLException reaches the caller.
            pstmt = conn.prepareStatement("ROLLBACK TO " + savePointName); //$NON-NLS-1$

            pstmt.execute();
        }
        finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    /**
     * Does nothing for POSTGRES.
     * 
     * @param conn
     * @param param
     * @throws SQLException
     */
    public void deletePlanTable(Connection conn, HashMap<String, Object> param) throws SQLException {
    }

    /**
     * @param conn
     * @return
     * @throws Exception
     */
    public SqlMapSession getSQLWorkspaceSqlMapSession(Connection conn) throws Exception {
        // Opens the session from the workspace map on first use and caches it on the detail. An
        // unknown connection gives null.
        SqlMapSession sqlMapSession = null;

        ConnectionDetail connDetail = getConnectionDetail(conn);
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

    /**
     * Answer the SqlMapClient that is used for SQL Workspace (=Query)
     * 
     * @return SqlMapClient of the given connection.
     */
    protected SqlMapClient getSQLWorkspaceSqlMap(Connection conn) throws Exception {
        SqlMapClient sqlMap = null;

        // A null detail gives a null map. Otherwise an existing SqlMapClient is reused, or one
        // built from the workspace config is cached on the detail.
        ConnectionDetail connDetail = getConnectionDetail(conn);

        if (connDetail != null) {
            // 생성된 sqlMap이 없으면 새로 생성한다.
            sqlMap = connDetail.getSqlMapClient();

            if (sqlMap == null) {
                String version = PluginUtils.getPluginVersion("org.zendarex.angelus.product"); //$NON-NLS-1$
                sqlMap = createIBatisSqlMap("org/zendarex/angelus/product/functions/sqlWorkspace/data/ibatis/config/sqlMapConfigPOSTGRES.xml", version); //$NON-NLS-1$

                sqlMap.setUserConnection(conn);
                connDetail.setSqlMapClient(sqlMap);
            }
        }

        return sqlMap;
    }

    /**
     * Answer the SqlMapClient that is used for common purposes.
     * 
     * @return SqlMapClient of the given connection.
     */
    protected synchronized SqlMapClient getCommonSqlMap(Connection connection) throws Exception {
        SqlMapClient sqlMap = null;

        // No null check: the connection must belong to a known detail. As with the other map
        // getters, a map already on the detail is returned whatever its config.
        ConnectionDetail connDetail = getConnectionDetail(connection);

        if (connDetail.getSqlMapClient() == null) {
            String version = PluginUtils.getPluginVersion("org.zendarex.angelus.product"); //$NON-NLS-1$
            sqlMap = createIBatisSqlMap("/org/zendarex/angelus/product/common/data/ibatis/config/sqlMapConfigPOSTGRES.xml", version); //$NON-NLS-1$
            sqlMap.setUserConnection(connection);
            connDetail.setSqlMapClient(sqlMap);
        }
        else {
            sqlMap = connDetail.getSqlMapClient();
        }

        return sqlMap;
    }

    /**
     * Returns the common SqlMapSession of the given connection.
     */
    public synchronized SqlMapSession getCommonSqlMapSession(Connection connection) throws Exception {
        // Opens and caches the session from the common map on first use. The session is bound to
        // the given connection and reused on later calls.
        SqlMapSession sqlMapSession = null;

        ConnectionDetail connDetail = getConnectionDetail(connection);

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

    /**
     * @return
     * @throws SQLException
     */
    public synchronized Connection getStmtAuditConnection() throws SQLException {
        Connection connection = null;

        // Same creation path as getAssistConnection, but the map built afterwards comes from the
        // statement storage config.
        if ((this.stmtAuditConnDetail == null)) {
            // if password is invalid, It is not connect to DB
            if (isInvalidPassword) {
                throw this.invalidPasswordException;
            }

            // 사용자 password가 올바른 경우 ConnectionDetail을 생성
            try {
                stmtAuditConnDetail = (ConnectionDetailPOSTGRES) createConnection();
            }
            catch (SQLException e) {
                int errorCode = e.getErrorCode();
                if (errorCode == 1045) {
                    this.isInvalidPassword = true;
                    this.invalidPasswordException = e;
                }
                throw e;
            }

            PluginInstance pluginInstance = PluginInstance.getInstance();
            LicenseInfo licenseInfo = pluginInstance.getLicenseInfo();

            // 현재 연결이 허용된 license일때만 연결
            connection = this.stmtAuditConnDetail.getConnection();

            // An expired license closes the new audit detail and throws. The field still refers to
            // the closed detail, so the next call rebuilds through the reuse branch.
            if (isInExpirationDate(connection, licenseInfo.getExpireDate())) {
                this.stmtAuditConnDetail.close();
                connection = null;
                throw new SQLException(NLS_Constants.EXCEPTION_ConnectionInfoMARIADB_0);
            }

            try {
                this.getStmtAuditSqlMap(connection);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            // Reuse path. A dead connection is reset and rebuilt recursively, and no schema is set
            // on the rebuilt connection.
            connection = this.stmtAuditConnDetail.getConnection();

            if (connection == null || connection.isClosed()) {
                this.resetConnection(connection);
                this.stmtAuditConnDetail = null;
                connection = this.getStmtAuditConnection();// recall
            }
        }
        return connection;
    }

    /**
     * @param connection
     * @return
     * @throws Exception
     */
    private synchronized SqlMapClient getStmtAuditSqlMap(Connection connection) throws Exception {
        SqlMapClient sqlMap = null;

        ConnectionDetail connDetail = getConnectionDetail(connection);

        // An unknown connection gives null. Otherwise the detail's existing map is reused, or a
        // statement storage map is created and cached on the detail.
        if (connDetail != null) {
            sqlMap = connDetail.getSqlMapClient();

            if (sqlMap == null) {

                String version = PluginUtils.getPluginVersion("org.zendarex.angelus.product"); //$NON-NLS-1$
                sqlMap = createIBatisSqlMap("/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigStmtStoragePOSTGRES.xml", version); //$NON-NLS-1$

                sqlMap.setUserConnection(connection);
                connDetail.setSqlMapClient(sqlMap);
            }
        }

        return sqlMap;
    }

    /**
     * @param connection
     * @return
     * @throws Exception
     */
    public synchronized SqlMapSession getStmtAuditSqlMapSession(Connection connection) throws Exception {
        SqlMapSession sqlMapSession = null;

        // Opens and caches the audit session on the detail on first use, bound to the given
        // connection.
        ConnectionDetail connDetail = getConnectionDetail(connection);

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

    /**
     * Example: rows " public ", "" and null give ["public"]. Blank and null names are dropped and
     * the rest are trimmed. An SQL error is printed and the rows read so far are returned.
     */
    public List getSchemaList(Connection connection) throws SQLException {
        ArrayList schemaList = new ArrayList();

        Statement stmt = null;
        ResultSet rs = null;
        try {
            this.checkOut(connection);
            stmt = connection.createStatement();
            rs = stmt.executeQuery("SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA"); //$NON-NLS-1$

            while (rs.next()) {
                String schema = rs.getString(1);

                if (schema != null && schema.trim().length() > 0) {
                    schemaList.add(schema.trim());
                }
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        finally {
            if (stmt != null) {
                try {
                    stmt.close();
                }
                catch (SQLException e) {
                    /* ignore */
                }
            }

            if (rs != null) {
                try {
                    rs.close();
                }
                catch (SQLException e) {
                    /* ignore */
                }
            }

            // Returns the connection to the pool state checkOut changed, even when the query
            // failed.
            this.checkIn(connection);
        }

        return schemaList;
    }

    public List getTableList(Connection connection, String schema) throws SQLException {
        ArrayList tableList = new ArrayList();

        try {
            HashMap<String, Object> paramMap = new HashMap<String, Object>();
            // The schema goes in under the __SCHEMA__ key that the catalog statement expects.
            // getParameterMap adds its entries to this same map instance, so its return value is
            // not needed.
            paramMap.put("__SCHEMA__", schema); //$NON-NLS-1$
            getParameterMap(paramMap);

            IBatisSqlAction action = new IBatisSqlAction();
            action.setConnectionKey(this.getConnectionKey());
            // The session comes from whatever map is cached on this connection's detail, so a
            // catalog connection is expected here.
            action.setSqlMapSession(this.getCatalogSqlMapSession(connection));
            action.setParameterMap(paramMap);
            action.setSqlId("catalog.table.import.postgres.common.getTableList");
            action.setTarget(null);
            action.run();

            SqlResult result = action.getSqlResult();

            if (result != null) {
                if (result.getException() == null) {
                    // Each row's first column must be a String; it is trimmed before being added.
                    // A non-String value throws, and the outer catch prints it.
                    Iterator<List<Object>> iter = result.getRows().iterator();

                    while (iter.hasNext()) {
                        List<Object> temp = iter.next();
                        tableList.add(((String)temp.get(0)).trim());
                    }
                }
                else {
                    // Statement errors are shown to the user in a dialog on the active shell, and
                    // the list returned is empty.
                    MessageDialog.openError(Display.getDefault().getActiveShell(),
                        NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_ERROR_TABLE_LIST,
                        result.getException());
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return tableList;
    }

    /**
     * Returns the current schema of the connection, or the user name if it cannot be read.
     */
    public String getCurrentSchema(Connection connection) throws SQLException {
        // Starts from the user name, so a failed query still returns a value. Example: the query
        // returns " app " and "app" is returned; it returns a SQL null and null is returned.
        String schema = getUser();

        Statement stmt = null;
        ResultSet rs = null;
        try {
            this.checkOut(connection);
            stmt = connection.createStatement();
            rs = stmt.executeQuery("select current_schema()"); //$NON-NLS-1$

            if (rs.next()) {
                schema = rs.getString(1);
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        finally {
            if (stmt != null) {
                try {
                    stmt.close();
                }
                catch (SQLException e) {
                    /* ignore */
                }
            }

            if (rs != null) {
                try {
                    rs.close();
                }
                catch (SQLException e) {
                    /* ignore */
                }
            }

            this.checkIn(connection);
        }

        return schema != null ? schema.trim() : null;
    }

    /**
     * Sets the search path of the connection to the given schema.
     * 
     * @param connection
     * @param schema
     * @throws SQLException
     */
    public void setCurrentSchema(Connection connection, String schema) throws SQLException {
        Statement stmt = null;
        ResultSet rs = null;

        // A null or empty schema runs no SQL and leaves the search path unchanged.
        if (schema != null && schema.length() > 0) {
            try {
                this.checkOut(connection);
                stmt = connection.createStatement();

                String sqlStmt = null;
                
                // escape single quotes of the schema literal
                sqlStmt = "SET SEARCH_PATH TO '$_SCHEMA_$'".replace("$_SCHEMA_$", schema.replace("'", "''"));

                if (sqlStmt != null) {
                    // Example: schema a'b becomes SET SEARCH_PATH TO 'a''b', because each single
                    // quote is doubled inside the string literal.
                    stmt.execute(sqlStmt);
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
                // Rethrown after printing, unlike getCurrentSchema, so the fallback catches in the
                // iterator and workspace getters can switch to the database name.
                throw e;
            }
            finally {
                if (stmt != null) {
                    try {
                        stmt.close();
                    }
                    catch (SQLException e) {
                        /* ignore */
                    }
                }

                if (rs != null) {
                    try {
                        rs.close();
                    }
                    catch (SQLException e) {
                        /* ignore */
                    }
                }

                this.checkIn(connection);
            }
        }
    }

    /**
     * Example: TRANSACTION_SERIALIZABLE gives "SERIALIZABLE". Levels outside the four JDBC
     * constants, or an SQL error (printed), give null, which callers treat as "not known".
     */
    public String getCurrentIsolation(Connection connection) throws SQLException {
        String isolation = null;
        try {
            this.checkOut(connection);
            int iso = connection.getTransactionIsolation();
            switch (iso) { 
            case Connection.TRANSACTION_READ_UNCOMMITTED: 
                isolation = "READ UNCOMMITTED"; //$NON-NLS-1$
                break; 
            case Connection.TRANSACTION_READ_COMMITTED: 
                isolation = "READ COMMITTED"; //$NON-NLS-1$
                break; 
            case Connection.TRANSACTION_REPEATABLE_READ: 
                isolation = "REPEATABLE READ"; //$NON-NLS-1$
                break; 
            case Connection.TRANSACTION_SERIALIZABLE: 
                isolation = "SERIALIZABLE"; //$NON-NLS-1$
                break; 
            default: 
                break;
            } // end of switch

        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        finally {
            this.checkIn(connection);
        }

        return isolation;
    }

    /**
     * @return boolean
     */
    public boolean isConnectedToZOS() {
        // Always false for this database.
        return false;
    }


    /**
     * Always false; this class has no failover handling.
     */
    public boolean isFailover() {
        return false;
    }

    /**
     * Each of the schema getters and setters below goes through the typed history. The getters
     * return null and the setters do nothing until setConnectionHistory has run.
     */
    public String getCatalogSchema() {
        return (connHistoryInfoPOSTGRES != null) ? connHistoryInfoPOSTGRES.getCatalogSchema() : null;
    }
    
    public void setCatalogSchema(String catalogSchema) {
        if (connHistoryInfoPOSTGRES != null) {
            connHistoryInfoPOSTGRES.setCatalogSchema(catalogSchema);
        }
    }

    public String getDefaultSchema() {
        return (connHistoryInfoPOSTGRES != null) ? connHistoryInfoPOSTGRES.getDefaultSchema() : null;
    }

    public void setDefaultSchema(String defaultSchema) {
        if (connHistoryInfoPOSTGRES != null) {
            connHistoryInfoPOSTGRES.setDefaultSchema(defaultSchema);
        }
    }

    public String getSQLWorkspaceSchema() {
        return (connHistoryInfoPOSTGRES != null) ? connHistoryInfoPOSTGRES.getSQLWorkspaceSchema() : null;
    }

    public void setSQLWorkspaceSchema(String queryViewSchema) {
        if (connHistoryInfoPOSTGRES != null) {
            connHistoryInfoPOSTGRES.setSQLWorkspaceSchema(queryViewSchema);
        }
    }

    public String getSQLIteratorSchema() {
        return (connHistoryInfoPOSTGRES != null) ? connHistoryInfoPOSTGRES.getSQLIteratorSchema() : null;
    }

    public void setSQLIteratorSchema(String timerSQLSchema) {
        if (connHistoryInfoPOSTGRES != null) {
            connHistoryInfoPOSTGRES.setSQLIteratorSchema(timerSQLSchema);
        }
    }

    /**
     * Not synchronized. It creates the metadata object once with this connection's key and returns
     * the same instance afterwards.
     */
    public MetaDataPOSTGRES getMetaData() {
        if (metaData == null)
            metaData = new MetaDataPOSTGRES(this.getConnectionKey());

        return metaData;
    }

	/**
	 * Records the schema on the workspace detail only, without running SQL;
	 * getSQLWorkspaceConnection applies it when it rebuilds a dead connection for this id. A null
	 * id looks up the key "SQLWorkspace default", and an unknown id does nothing.
	 */
	public void setSchemaOfConnId(String connId, String schema) throws SQLException {
		if (connId == null) {
			connId = "SQLWorkspace"+" default";
        }
		
		ConnectionDetailPOSTGRES connDetail = sqlWorkspaceConnMap.get(connId);
		if (connDetail != null) {
			connDetail.setSchema(schema);
		}
	}

	/**
	 * Stores the level on the workspace detail only; no SQL runs and this class does not apply it
	 * to the connection. A null id uses the key "SQLWorkspace default", and an unknown id does
	 * nothing.
	 */
	public void setIsolationOfConnId(String connId, String isoLevel) throws SQLException {
		if (connId == null) {
			connId = "SQLWorkspace"+" default";
        }
		
		ConnectionDetailPOSTGRES connDetail = sqlWorkspaceConnMap.get(connId);
		if (connDetail != null) {
			connDetail.setIsolationLevel(isoLevel);
		}
	}
}
