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

import org.zendarex.angelus.product.EnvironmentLoader;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.ProductLicense;
import org.zendarex.angelus.product.WorkbenchManager;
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

public class OracleConnectionInfo extends CatalogConnectionBase implements IAngelus6ConnectionInfo, IAssistConnectionInfo,
                                                                           ICatalogConnectionInfo, ISQLIteratorConnectionInfo,
                                                                           ISnapshotConnectionInfo,IStmtAuditConnectionInfo {

    private static  final String sysdateQuery = "SELECT TO_CHAR(SYSDATE,'YYYY-MM-DD') FROM DUAL";
    private static  final String grantedRolesQuery = "SELECT GRANTED_ROLE, ADMIN_OPTION, DEFAULT_ROLE, OS_GRANTED FROM USER_ROLE_PRIVS ";
    private static final String dictionaryPrivilegeQuery = "SELECT COUNT(*) AS COUNT  FROM SESSION_PRIVS WHERE PRIVILEGE = 'SELECT ANY DICTIONARY'";
    private String instanceNumQuery = "SELECT TO_NUMBER(SYS_CONTEXT('USERENV', 'INSTANCE')) FROM DUAL";

    /** login failures **/
    protected boolean          loginFailed        = false;
    protected SQLException     loginException     = null;

    private ConnectionDetailORACLE mainConnectionDetail = null;
    private ConnectionDetailORACLE catalogConnectionDetail = null;
    private ConnectionDetailORACLE snapshotConnectionDetail = null;
    private LinkedHashMap<String,ConnectionDetailORACLE> sqlWorkspaceDetails = new LinkedHashMap<String, ConnectionDetailORACLE>();
    private ConnectionDetailORACLE sqlIteratorConnectionDetail = null;
    private ConnectionDetailORACLE stmtAuditConnectionDetail = null;
    private ConnectionDetail ngls6ConnectionDetail = null;

    private OracleAssistProvider traceSession = null;

    private boolean dbaGranted = false;
    private ConnectionHistoryInfoORACLE  connectionHistoryInfo = null;

    private String internalLogon = null;
    private boolean sysdbaConnection = false;
    private String connectUser = null;
    private String connectPassword = null;

    private LinkedHashMap<String,Boolean> traceEnabledByConnection = null;
    private LinkedHashMap<String,String> traceStartTimes = null;
    private LinkedHashMap<String,String> traceStopTimes = null;

    private boolean dictionaryAccess = false;
    private Integer instanceNumber = null;

    private static String traceOnSql = "{ CALL /* NGLS */ $QUALIFIER$.TRACE.PROCTRC('NGLS_UDUMP','ON',NULL,NULL,FALSE) }";
    private static String traceOffSql = "{ CALL /* NGLS */ $QUALIFIER$.TRACE.PROCTRC('NGLS_UDUMP','OFF',NULL,NULL,FALSE) }";
    private static String traceDumpSql = "{ CALL /* NGLS */ $QUALIFIER$.TRACE.DISPTRC('NGLS_UDUMP',#FILENAME#,NULL,NULL) }";
    private static String tracePackageCountSql = "SELECT COUNT(*) FROM ALL_OBJECTS WHERE OWNER = #QUALIFIER# AND OBJECT_NAME = 'TRACE' AND OBJECT_TYPE LIKE 'PACKAGE%' AND STATUS = 'VALID' ";

                
    /**
     * Instantiates a new OracleConnectionInfo
     *
     * @param connName
     * @param connectionKey
     * @param connectionName
     * @param secondaryId
     * @param autoConnect
     */
    public OracleConnectionInfo(String connName, String connectionKey, String connectionName, String secondaryId, boolean autoConnect) {
        super(connName, connectionKey, connectionName, secondaryId, autoConnect);
        this.setKindOfDB(3);
        initFromPreferences();
    }

    /**
     * Instantiates a new OracleConnectionInfo
     *
     * @param connName
     * @param connectionKey
     * @param connectionName
     * @param secondaryId
     * @param host
     * @param port
     * @param properties
     * @param autoConnect
     */
    public OracleConnectionInfo(String connName, String connectionKey, String connectionName, String secondaryId, String host,
                                String port, Properties properties, boolean autoConnect) {
        super(connName, connectionKey, connectionName, secondaryId, host, port, autoConnect);
        this.properties = properties;
        this.internalLogon = (String) this.properties.get("internal_logon");
        this.setKindOfDB(3);
        initFromPreferences();
    }

    /**
    * initialize
    */
    @Override
    protected void initialize() {
        history = WorkbenchManager.getInstance().findConnectionHistory(getConnName());
        if ((history!=null) && (history.getKindOfDB()== 3)) {
            connectionHistoryInfo = (ConnectionHistoryInfoORACLE) history;
        }
        cache.setSecondaryId(getConnectionKey());
    }

	 /**
    * Disposes all connection-related ressources
    *
    */
    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * postCreateConnection
     * no implementation required
     * @param detail
     */
    @SuppressWarnings("unused")
    protected void postCreateConnection(ConnectionDetail detail) {
        // NOOP
    }

    /**
     * setHistory
     * @param history
     */
    @Override
    public void setHistory(ConnectionHistory history) {
        super.setHistory(history);
        this.connectionHistoryInfo = (ConnectionHistoryInfoORACLE) super.history;
    }

    /**
     * closeSqlMapSession
     * @param session
     */
    @Override
    public void closeSqlMapSession(SqlMapSession session) {
        try {
            if (null != session) {
                session.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isExpired
     * @param connection
     * @param expireDate
     * @return true if expired
     * @throws SQLException
     */
    @SuppressWarnings("deprecation")
	private boolean isExpired(Connection connection, String expireDate) throws SQLException {
        boolean expired = false;
        Date date = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            checkOut(connection);
            stmt = connection.createStatement();
            rs = stmt.executeQuery(sysdateQuery);
            while (rs.next()) {
                date = rs.getDate(1);
                if (null != date) {
                    break;
                }
            }
            connection.commit();
        }
        catch (SQLException sqle) {
            connection.rollback();
            throw sqle;
        }
        finally {
            if (null != rs) {
                try {
                    rs.close();
                }
                catch (SQLException sqle) {
                    // IGNORE
                }
            }
            if (null != stmt) {
                try {
                    stmt.close();
                }
                catch (SQLException sqle) {
                    // IGNORE
                }
            }
            checkIn(connection);
        }
        try {
            if ((null != date) && (date.after(java.sql.Date.valueOf(expireDate)))) {
                expired = true;
            }
        }
        catch (IllegalArgumentException iae) {
            System.out.println("ExpireDate: " + expireDate);
            System.out.println("DatabaseDate: " + date);
            throw iae;
        }
        return expired;
    }

    /**
     * withDefaultParameters
     * @param parameterMap
     * @return HashMap
     */
    @Override
    @SuppressWarnings("unchecked")
    public HashMap withDefaultParameters(HashMap parameterMap) {
        HashMap result = super.withDefaultParameters(parameterMap);
        if (super.getKindOfDB() == 3) {
            if (isGrantedDba()) {
                result.put("ISGRANTEDDBA", "true");
            }
            else {
                result.remove("ISGRANTEDDBA");            	
            }
        }
        return result;
    }

    /**
     * loadGrantedRoles
     * @param con
     * @throws SQLException
     */
    private void loadGrantedRoles(Connection con) throws SQLException {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            checkOut(con);
            stmt = con.createStatement();
            rs = stmt.executeQuery(grantedRolesQuery);
            while (rs.next()) {
                if (rs.getString("GRANTED_ROLE").equalsIgnoreCase("DBA")) {
                    dbaGranted = true;
                    break;
                }
            }
            con.commit();
        }
        catch (SQLException sqle) {
            con.rollback();
            throw sqle;
        }
        finally {
            if (null != rs) {
                try {
                    rs.close();
                }
                catch (SQLException sqle) {
                    // IGNORE
                }
            }
            if (null != stmt) {
                try {
                    stmt.close();
                }
                catch (SQLException sqle) {
                    // IGNORE
                }
            }
            checkIn(con);
        }
    }
    
    /**
     * checkDictionaryAccess
     * @param con
     * @throws SQLException
     */
    private void checkDictionaryAccess(Connection con) throws SQLException {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            checkOut(con);
            stmt = con.createStatement();
            rs = stmt.executeQuery(dictionaryPrivilegeQuery);
            while (rs.next()) {
                if (rs.getInt("COUNT") > 0) {
                    dictionaryAccess = true;
                    break;
                }
            }
            con.commit();
        }
        catch (SQLException sqle) {
            con.rollback();
            throw sqle;
        }
        finally {
            if (null != rs) {
                try {
                    rs.close();
                }
                catch (SQLException sqle) {
                    // IGNORE
                }
            }
            if (null != stmt) {
                try {
                    stmt.close();
                }
                catch (SQLException sqle) {
                    // IGNORE
                }
            }
            checkIn(con);
        }
    }
    
    /**
     * loadInstanceNumber
     * @param con
     * @throws SQLException
     */
    private void loadInstanceNumber(Connection con) throws SQLException {
    	System.out.println(dbaGranted);
        Statement stmt = null;
        ResultSet rs = null;
        try {
            checkOut(con);
            stmt = con.createStatement();
            rs = stmt.executeQuery(instanceNumQuery);
            while (rs.next()) {
                Object res = rs.getObject(1);
                if (res != null && res instanceof BigDecimal) {
                	instanceNumber = ((BigDecimal)res).intValue();
                    break;
                }                
            }
        }
        catch (SQLException sqle) {
            con.rollback();
            throw sqle;
        }
        finally {
            if (null != rs) {
                try {
                    rs.close();
                }
                catch (SQLException sqle) {
                    // IGNORE
                }
            }
            if (null != stmt) {
                try {
                    stmt.close();
                }
                catch (SQLException sqle) {
                    // IGNORE
                }
            }
            checkIn(con);
        }
    }

    /**
     * getMainConnection
     */
    public synchronized Connection getMainConnection() throws SQLException {
        Connection result = null;
        if (null == this.mainConnectionDetail) {
            if (this.loginFailed) {
                throw this.loginException;
            }
            try {
                this.mainConnectionDetail = (ConnectionDetailORACLE) createConnection();
            }
            catch (SQLException sqle) {
                int errorCode = sqle.getErrorCode();
                if ((errorCode == 1017) || (errorCode == 12514)) {
                    this.loginFailed = true;
                    this.loginException = sqle;
                }
                throw sqle;
            }
            ProductLicense license = WorkbenchManager.getInstance().getInterfaceHandler();
            Connection connection = this.mainConnectionDetail.getConnection();
            if (isExpired(connection, license.getExpireDate())) {
            	this.mainConnectionDetail.close();
            	throw new SQLException(Messages2.licenseExpired);
			}
            connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            loadGrantedRoles(connection);
            checkDictionaryAccess(connection);	
            loadInstanceNumber(connection);
            
            try {
                getCatalogSqlMapClient(connection);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            ((oracle.jdbc.OracleConnection)connection).setEndToEndMetrics(new String[] { null, null, null, "Catalog"}, (short)0);
            result = connection;
        }
        else {
            result = this.mainConnectionDetail.getConnection();
            if ((null == result) || (result.isClosed())) {
                resetConnection(result);
                this.mainConnectionDetail = null;
                result = getMainConnection();
            }
        }
        return result;
    }

    /**
     * getCatalogConnection
     */
    @Override
    public synchronized Connection getCatalogConnection() throws SQLException {
        Connection result = null;
        if (null == this.catalogConnectionDetail) {
            if (this.loginFailed) {
                throw this.loginException;
            }
            try {
                this.catalogConnectionDetail = (ConnectionDetailORACLE) createConnection();
            }
            catch (SQLException sqle) {
                int errorCode = sqle.getErrorCode();
                if ((errorCode == 1017) || (errorCode == 12514)) {
                    this.loginFailed = true;
                    this.loginException = sqle;
                }
                throw sqle;
            }
            ProductLicense license = WorkbenchManager.getInstance().getInterfaceHandler();
            Connection connection = this.catalogConnectionDetail.getConnection();
            if (isExpired(connection, license.getExpireDate())) {
            	this.catalogConnectionDetail.close();
            	throw new SQLException(Messages2.licenseExpired);
			}
            connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            loadGrantedRoles(connection);
            checkDictionaryAccess(connection);	            
            loadInstanceNumber(connection);	            
            try {
                getCatalogSqlMapClient(connection);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            ((oracle.jdbc.OracleConnection)connection).setEndToEndMetrics(new String[] { null, null, null, "Catalog"}, (short)0);
            result = connection;
        }
        else {
            result = this.catalogConnectionDetail.getConnection();
            if ((null == result) || (result.isClosed())) {
                resetConnection(result);
                this.catalogConnectionDetail = null;
                result = getCatalogConnection();
            }
        }
        return result;
    }

    /**
     * getCatalogSqlMapClient
     * @param con
     *
     * @return SqlMapClient
     * @throws Exception
     */
    private synchronized SqlMapClient getCatalogSqlMapClient(Connection con) throws Exception {
        SqlMapClient sqlMap = null;
        ConnectionDetail detail = getConnectionDetail(con);
        if (null != detail) {
            sqlMap = detail.getSqlMapClient();
            if (null == sqlMap) {
                sqlMap = createIBatisSqlMap("/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigORA.xml",
                                              PluginUtils.getPluginVersion("org.zendarex.angelus.product"));
                sqlMap.setUserConnection(con);
                detail.setSqlMapClient(sqlMap);
            }
        }
        return sqlMap;
    }

    /**
     * getCatalogSqlMapSession
     * @param con
     *
     * @return SqlMapSession
     * @throws Exception
     */
    @Override
    public synchronized SqlMapSession getCatalogSqlMapSession(Connection con) throws Exception {
        SqlMapSession result = null;
        ConnectionDetail detail = getConnectionDetail(con);
        if (null != detail) {
            result = detail.getSqlMapSession();
            if (null == result) {
                result = getCatalogSqlMapClient(con).openSession(con);
                detail.setSqlMapSession(result);
            }
        }
        return result;
    }

    /**
     * getSnapshotConnection
     */
    @Override
    public Connection getSnapshotConnection() throws SQLException {
        Connection result = null;
        if (null == this.snapshotConnectionDetail) {
            if (this.loginFailed) {
                throw this.loginException;
            }
            try {
                this.snapshotConnectionDetail = (ConnectionDetailORACLE) createConnection();
            }
            catch (SQLException sqle) {
                int errorCode = sqle.getErrorCode();
                if ((errorCode == 1017) || (errorCode == 12514)) {
                    this.loginFailed = true;
                    this.loginException = sqle;
                }
                throw sqle;
            }
            ProductLicense license = WorkbenchManager.getInstance().getInterfaceHandler();
            Connection connection = this.snapshotConnectionDetail.getConnection();
            if (isExpired(connection, license.getExpireDate())) {
            	this.snapshotConnectionDetail.close();
            	throw new SQLException(Messages2.licenseExpired);
			}
            connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            loadGrantedRoles(connection);
            checkDictionaryAccess(connection);	            
            try {
                getSnapshotSqlMapClient(connection);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            ((oracle.jdbc.OracleConnection)connection).setEndToEndMetrics(new String[] { null, null, null, "Monitoring"}, (short)0);
            result = connection;
        }
        else {
            result = this.snapshotConnectionDetail.getConnection();
            if ((null == result) || (result.isClosed())) {
                resetConnection(result);
                this.snapshotConnectionDetail = null;
                result = getSnapshotConnection();
            }
        }
        return result;
    }

    /**
     * getSnapshotSqlMapClient
     * @param con
     *
     * @return SqlMapClient
     * @throws Exception
     */
    private synchronized SqlMapClient getSnapshotSqlMapClient(Connection con) throws Exception {
        SqlMapClient sqlMap = null;
        ConnectionDetail detail = getConnectionDetail(con);
        if (null != detail) {
            sqlMap = detail.getSqlMapClient();
            if (null == sqlMap) {
                sqlMap = createIBatisSqlMap("/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigORA.xml",
                                              PluginUtils.getPluginVersion("org.zendarex.angelus.product"));
                sqlMap.setUserConnection(con);
                detail.setSqlMapClient(sqlMap);
            }
        }
        return sqlMap;
    }

    /**
     * getSnapshotSqlMapSession
     * @param con
     *
     * @return SqlMapSession
     * @throws Exception
     */
    @Override
    public SqlMapSession getSnapshotSqlMapSession(Connection con) throws Exception {
        SqlMapSession result = null;
        ConnectionDetail detail = getConnectionDetail(con);
        if (null != detail) {
            result = detail.getSqlMapSession();
            if (null == result) {
                result = getSnapshotSqlMapClient(con).openSession(con);
                detail.setSqlMapSession(result);
            }
        }
        return result;
    }

    /**
     * getExplainSqlMapClient
     * @param con
     *
     * @return SqlMapClient
     * @throws Exception
     */
    private synchronized SqlMapClient getExplainSqlMapClient(Connection con) throws Exception {
        SqlMapClient sqlMap = null;
        ConnectionDetail detail = getConnectionDetail(con);
        if (detail.getSqlMapClient() == null) {
            sqlMap = createIBatisSqlMap("org/zendarex/angelus/explain/oracle/resources/data/ibatis/config/sqlMapConfigORA.xml",
                                          PluginUtils.getPluginVersion("org.zendarex.angelus.explain.resources"));
            sqlMap.setUserConnection(con);
            detail.setSqlMapClient(sqlMap);
        }
        else {
            sqlMap = detail.getSqlMapClient();
        }
        return sqlMap;
    }

    /**
     * getExplainSqlMapSession
     * @param con
     *
     * @return SqlMapSession
     * @throws Exception
     */
    public synchronized SqlMapSession getExplainSqlMapSession(Connection con) throws Exception {
        SqlMapSession result = null;
        ConnectionDetail detail = getConnectionDetail(con);
        if (null != detail) {
            result = detail.getSqlMapSession();
            if (null == result) {
                result = getExplainSqlMapClient(con).openSession(con);
                detail.setSqlMapSession(result);
            }
        }
        return result;
    }

    /**
     * getSQLIteratorConnection
     */
    @Override
    public synchronized Connection getSQLIteratorConnection() throws SQLException {
        Connection result = null;
        if (null == this.sqlIteratorConnectionDetail) {
            if (this.loginFailed) {
                throw this.loginException;
            }
            try {
                this.sqlIteratorConnectionDetail = (ConnectionDetailORACLE) createConnection();
            }
            catch (SQLException sqle) {
                int errorCode = sqle.getErrorCode();
                if ((errorCode == 1017) || (errorCode == 12514)) {
                    this.loginFailed = true;
                    this.loginException = sqle;
                }
                throw sqle;
            }
            WorkbenchManager.getInstance().getInterfaceHandler();
            try {
                result = this.sqlIteratorConnectionDetail.getConnection();
                getSQLIteratorSqlMapClient(result);
        		if (history != null && history instanceof ConnectionHistoryInfoORACLE) {
    				ConnectionHistoryInfoORACLE ohInfo = ((ConnectionHistoryInfoORACLE)history);
    				if (ohInfo.getSQLIteratorSchema() == null) {
    					ohInfo.setSQLIteratorSchema(getUser().toUpperCase());
    				} else {
    					setCurrentSchema3(result, ohInfo.getSQLIteratorSchema());
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            ((oracle.jdbc.OracleConnection)result).setEndToEndMetrics(new String[] { null, null, null, "Repeater"}, (short)0);
            try {
                String schema = connectionHistoryInfo.getSQLIteratorSchema();
                if (schema == null) {
                    schema = getDatabaseVersionString(result);
                    if (schema == null) {
                        schema = getDatabase();
                        setCurrentSchema3(result, schema);
                    }
                    connectionHistoryInfo.setSQLIteratorSchema(schema);
                }            
                setCurrentSchema3(result, schema);
            } catch (Exception e) {
                e.printStackTrace();
            }
        	
        }
        else {
            result = this.sqlIteratorConnectionDetail.getConnection();
            if ((null == result) || (result.isClosed())) {
                resetConnection(result);
                this.sqlIteratorConnectionDetail = null;
                result = getSQLIteratorConnection();
            }
        }
        return result;
    }

    /**
     * getSQLIteratorSqlMapClient
     * @param con
     *
     * @return SqlMapClient
     * @throws Exception
     */
    private synchronized SqlMapClient getSQLIteratorSqlMapClient(Connection con) throws Exception {
        SqlMapClient sqlMap = null;
        ConnectionDetail detail = getConnectionDetail(con);
        if (detail.getSqlMapClient() == null) {
            sqlMap = createIBatisSqlMap("/org/zendarex/angelus/product/functions/sqlIterator/data/ibatis/config/sqlMapConfigORA.xml",
                                          PluginUtils.getPluginVersion("org.zendarex.angelus.product"));
            sqlMap.setUserConnection(con);
            detail.setSqlMapClient(sqlMap);
        }
        else {
            sqlMap = detail.getSqlMapClient();
        }
        return sqlMap;
    }

    /**
     * getSQLIteratorMapSession
     * @param con
     *
     * @return SqlMapSession
     * @throws Exception
     */
    @Override
    public synchronized SqlMapSession getSQLIteratorMapSession(Connection con) throws Exception {
        SqlMapSession result = null;
        ConnectionDetail detail = getConnectionDetail(con);
        if (null != detail) {
            result = detail.getSqlMapSession();
            if (null == result) {
                result = getSQLIteratorSqlMapClient(con).openSession(con);
                detail.setSqlMapSession(result);
            }
        }
        return result;
    }

    /**
     * getSQLWorkspaceConnection
     */
    @Override
    public synchronized Connection getSQLWorkspaceConnection(String sqlWorkspaceId) throws SQLException {
        Connection result = null;
        if (sqlWorkspaceId == null) {
            sqlWorkspaceId = "SQLWorkspace default";
        }
        ConnectionDetailORACLE workspacedetail = this.sqlWorkspaceDetails.get(sqlWorkspaceId);
        if (null == workspacedetail) {
            if (this.loginFailed) {
                throw this.loginException;
            }
            try {
			      workspacedetail = (ConnectionDetailORACLE) createConnection();
            }
            catch (SQLException sqle) {
                int errorCode = sqle.getErrorCode();
                if ((errorCode == 1017) || (errorCode == 12514)) {
                    this.loginFailed = true;
                    this.loginException = sqle;
                }
                throw sqle;
            }
            try {
                result = workspacedetail.getConnection();
                createWorkspaceSqlMapClient(result);
                String schema = connectionHistoryInfo.getSQLWorkspaceSchema();
                if (schema == null) {
                    schema = getDatabaseVersionString(result);
                    if (schema == null) {
                        schema = getUser().toUpperCase();
                        setCurrentSchema3(result, schema);
                    }
                    connectionHistoryInfo.setSQLWorkspaceSchema(schema);
                }
                setCurrentSchema3(result, schema);
                this.sqlWorkspaceDetails.put(sqlWorkspaceId, workspacedetail);
            }
            catch (Exception e) {
                e.printStackTrace();
                this.sqlWorkspaceDetails.put(sqlWorkspaceId, workspacedetail);
            }
            ((oracle.jdbc.OracleConnection)result).setEndToEndMetrics(new String[] { null, null, null, "SQLWorkspace"}, (short)0);
        }
        else {
            result = workspacedetail.getConnection();
            if ((null == result) || (result.isClosed())) {
                resetConnection(result);
                this.sqlWorkspaceDetails.remove(sqlWorkspaceId);
                result = getSQLWorkspaceConnection(sqlWorkspaceId);
                if (null != workspacedetail && null != workspacedetail.getSchema()) {
                    setCurrentSchema3(result, workspacedetail.getSchema());
                }
            }
        }
        return result;
    }

    /**
     * closeSqlWorkspaceConnection
     */
    @Override
    public synchronized void closeSqlWorkspaceConnection(String sqlWorkspaceId) {
        if (sqlWorkspaceDetails != null) {
            ConnectionDetailORACLE connectionDetail = this.sqlWorkspaceDetails.get(sqlWorkspaceId);
            if (connectionDetail != null) {
                Connection connection = connectionDetail.getConnection();
                try {
                    if (connection != null && !connection.isClosed()) {
                        resetConnection(connection);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            deleteTraceFiles(sqlWorkspaceId);
            this.sqlWorkspaceDetails.remove(sqlWorkspaceId);
        }
	}
	
    /**
     * hasSqlWorkspace
     * @param sqlWorkspaceId
     * @return true if the workspace connection is usable, otherwise false
     */
    @Override
    public boolean hasSqlWorkspace(String sqlWorkspaceId) {
        if (sqlWorkspaceDetails != null) {
            ConnectionDetail detail = sqlWorkspaceDetails.get(sqlWorkspaceId);
            if (detail != null) {
                return detail.isUsable();
            }
        }
        return false;
    }

    /**
     * getServerVersionCode
     * @return number of SQL workspace connections
     */
    @Override
    public int getServerVersionCode() {
        if (sqlWorkspaceDetails != null) {
            return sqlWorkspaceDetails.size();
        }
        return 0;
    }

    /**
     * setDefaultSavepoint
     *
     * @param connection
     * @throws SQLException
     */
    public void setDefaultSavepoint(Connection connection) throws SQLException {
        setCurrentSchema(connection, "KEY_DEFAULT_SAVEPOINT");
    }

    /**
     * setCurrentSchema sets a savepoint
     *
     * @param connection
     * @param savepointName
     * @throws SQLException
     */
    @Override
    public void setCurrentSchema(Connection connection, String savepointName) throws SQLException {
        PreparedStatement preparedStatement = null;
        try {
            preparedStatement = connection.prepareStatement("SAVEPOINT " + savepointName);
            preparedStatement.execute();
            System.out.println("Set SAVEPOINT");
        }
        finally {
            if (preparedStatement != null) {
            	preparedStatement.close();
            }
        }
    }
    
    /**
     * rollbackDefaultSavepoint
     * 
     * @param connection
     * @throws SQLException
     */
    public void rollbackDefaultSavepoint(Connection connection) throws SQLException {
    	setSessionProperty(connection, "KEY_DEFAULT_SAVEPOINT");
    }

    /**
     * setSessionProperty rolls back to a savepoint
     *
     * @param connection
     * @param savepointName
     * @throws SQLException
     */
    @Override
    public void setSessionProperty(Connection connection, String savepointName) throws SQLException {
        PreparedStatement preparedStatement = null;
        try {
            preparedStatement = connection.prepareStatement("ROLLBACK TO " + savepointName);
            preparedStatement.execute();
            System.out.println("Rollback to SAVEPOINT");
        }
        finally {
            if (preparedStatement != null) {
            	preparedStatement.close();
            }
        }
    }

    /**
     * applySessionParameters
     * @param connection
     * @param parameterMap
     * @throws SQLException
     */
    @Override
    public void applySessionParameters(Connection connection, HashMap<String, Object> parameterMap) throws SQLException {
        try {
            DeletePlanTableAction action = new DeletePlanTableAction();
            action.setConnectionKey(getConnectionKey());
            action.setParameterMap(parameterMap);
            SqlMapSession session = getSQLWorkspaceSqlMapSession(connection);
            action.setSqlMapSession(session);
            action.setId("Delete PLAN_TABLE");
            action.setSqlId("ORA.queryView.sql.deletePlanTable");
            try {
                ThreadDispatcher.async(action, "Delete PLAN_TABLE");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getSQLWorkspaceSqlMapSession
     *
     * @param con
     * @return SqlMapSession
     * @throws Exception
     */
    @Override
    public SqlMapSession getSQLWorkspaceSqlMapSession(Connection con) throws Exception {
        SqlMapSession result = null;
        ConnectionDetail detail = getConnectionDetail(con);
        if (null != detail) {
            result = detail.getSqlMapSession();
            if (null == result) {
                result = createWorkspaceSqlMapClient(con).openSession(con);
                detail.setSqlMapSession(result);
            }
        }
        return result;
    }

    /**
     * createWorkspaceSqlMapClient
     */
    @Override
    protected SqlMapClient createWorkspaceSqlMapClient(Connection connection) throws Exception {
        SqlMapClient sqlMap = null;
        ConnectionDetail connectionDetail = getConnectionDetail(connection);
        if (null != connectionDetail) {
            sqlMap = connectionDetail.getSqlMapClient();
            if (null == sqlMap) {
                sqlMap = createIBatisSqlMap("org/zendarex/angelus/product/functions/sqlWorkspace/data/ibatis/config/sqlMapConfigORACLE.xml",
                                              PluginUtils.getPluginVersion("org.zendarex.angelus.product"));
                sqlMap.setUserConnection(connection);
                connectionDetail.setSqlMapClient(sqlMap);
            }
        }
        return sqlMap;
    }

    /**
     * createSqlMapClient
     * @param con
     *
     * @return SqlMapClient
     * @throws Exception
     */
    @Override
    protected synchronized SqlMapClient createSqlMapClient(Connection con) throws Exception {
        SqlMapClient sqlMap = null;
        ConnectionDetail detail = getConnectionDetail(con);
        if (detail.getSqlMapClient() == null) {
            sqlMap = createIBatisSqlMap("/org/zendarex/angelus/product/common/data/ibatis/config/sqlMapConfigORA.xml",
                                          PluginUtils.getPluginVersion("org.zendarex.angelus.product"));
            sqlMap.setUserConnection(con);
            detail.setSqlMapClient(sqlMap);
        }
        else {
            sqlMap = detail.getSqlMapClient();
        }
        return sqlMap;
    }

    /**
     * createSqlMapSession
     * @param con
     *
     * @return SqlMapSession
     * @throws Exception
     */
    @Override
    public synchronized SqlMapSession createSqlMapSession(Connection con) throws Exception {
        SqlMapSession result = null;
        ConnectionDetail detail = getConnectionDetail(con);
        if (null != detail) {
            result = detail.getSqlMapSession();
            if (null == result) {
                result = createSqlMapClient(con).openSession(con);
                detail.setSqlMapSession(result);
            }
        }
        return result;
    }

    /**
     * getStmtAuditConnection
     */
    @Override
    public synchronized Connection getStmtAuditConnection() throws SQLException {
        Connection result = null;
        if (null == this.stmtAuditConnectionDetail) {
            if (this.loginFailed) {
                throw this.loginException;
            }
            try {
                this.stmtAuditConnectionDetail = (ConnectionDetailORACLE) createConnection();
            }
            catch (SQLException sqle) {
                int errorCode = sqle.getErrorCode();
                if ((errorCode == 1017) || (errorCode == 12514)) {
                    this.loginFailed = true;
                    this.loginException = sqle;
                }
                throw sqle;
            }
            ProductLicense license = WorkbenchManager.getInstance().getInterfaceHandler();
            Connection connection = this.stmtAuditConnectionDetail.getConnection();
            if (isExpired(connection, license.getExpireDate())) {
            	this.stmtAuditConnectionDetail.close();
            	throw new SQLException(Messages2.licenseExpired);
			}
            connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            try {
                getStmtAuditSqlMapClient(connection);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            ((oracle.jdbc.OracleConnection)connection).setEndToEndMetrics(new String[] { null, null, null, "StmtStorage"}, (short)0);
            result = connection;
        }
        else {
            result = this.stmtAuditConnectionDetail.getConnection();
            if ((null == result) || (result.isClosed())) {
                resetConnection(result);
                this.stmtAuditConnectionDetail = null;
                result = getStmtAuditConnection();
            }
        }
        return result;
    }

    /**
     * getStmtAuditSqlMapClient
     * @param con
     *
     * @return SqlMapClient
     * @throws Exception
     */
    private synchronized SqlMapClient getStmtAuditSqlMapClient(Connection con) throws Exception {
        SqlMapClient sqlMap = null;
        ConnectionDetail detail = getConnectionDetail(con);
        if (null != detail) {
            sqlMap = detail.getSqlMapClient();
            if (null == sqlMap) {
                sqlMap = createIBatisSqlMap("/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigStmtStorageORA.xml",
                                              PluginUtils.getPluginVersion("org.zendarex.angelus.product"));
                sqlMap.setUserConnection(con);
                detail.setSqlMapClient(sqlMap);
            }
        }
        return sqlMap;
    }

    /**
     * getStmtAuditSqlMapSession
     * @param con
     *
     * @return SqlMapSession
     * @throws Exception
     */
    @Override
    public synchronized SqlMapSession getStmtAuditSqlMapSession(Connection con) throws Exception {
        SqlMapSession result = null;
        ConnectionDetail detail = getConnectionDetail(con);
        if (null != detail) {
            result = detail.getSqlMapSession();
            if (null == result) {
                result = getStmtAuditSqlMapClient(con).openSession(con);
                detail.setSqlMapSession(result);
            }
        }
        return result;
    }

    /**
     * getNGLS6Connection
     */
    @Override
    public synchronized Connection getNGLS6Connection() throws SQLException {
        Connection result = null;
        if (null == this.ngls6ConnectionDetail) {
            if ((this.sessionStore != null) && (this.sessionStore.isConfigured())) {
                try {
                	int kdb = this.sessionStore.getKindOfDB();
                    String hostname = "";
                    StringBuffer buffer = new StringBuffer(this.sessionStore.getHost());
                    buffer.append(":");
                    buffer.append(this.sessionStore.getPort());
                    buffer.append(":");
                    buffer.append(this.sessionStore.getDatabaseName());
                    String url = buffer.toString();
                    Properties props = new Properties();
                    props.put("user", this.sessionStore.getUser());
                    props.put("password", this.sessionStore.getPassword());
                    this.ngls6ConnectionDetail = CatalogConnectionBase.createConnection(kdb, url, props, false);
                    connectionMap.put(this.ngls6ConnectionDetail.getConnection(),this.ngls6ConnectionDetail);
                }
                catch (SQLException sqle) {
                    throw sqle;
                }
                result = this.ngls6ConnectionDetail.getConnection();
                result.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
                try {
                    getNGLS6SqlMapClient(result);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                if (this.kindOfDB == 3) {
                    ((oracle.jdbc.OracleConnection)result).setEndToEndMetrics(new String[] { null, null, null, "Angelus6"}, (short)0);
                }
            }
        }
        else {
            result = this.ngls6ConnectionDetail.getConnection();
            if ((null == result) || (result.isClosed())) {
                resetConnection(result);
                this.ngls6ConnectionDetail = null;
                result = getNGLS6Connection();
            }
        }
        return result;
    }

    /**
     * getNGLS6SqlMapClient
     * @param con
     *
     * @return SqlMapClient
     * @throws Exception
     */
    private synchronized SqlMapClient getNGLS6SqlMapClient(Connection con) throws Exception {
        SqlMapClient sqlMap = null;
        ConnectionDetail detail = getConnectionDetail(con);
        if (null != detail) {
            sqlMap = detail.getSqlMapClient();
            if (null == sqlMap) {
            	String pluginVersion = PluginUtils.getPluginVersion("org.zendarex.angelus.product");
            	String MAPPINGFILE = "/org/zendarex/angelus/product/angelus6/data/ibatis/config/sqlMapConfigORA.xml";
            	
            	// only Oracle is supported for the Angelus6 repository
            	if (this.sessionStore.getKindOfDB() == 3) {
                    sqlMap = createIBatisSqlMap(MAPPINGFILE, pluginVersion);
            	}
                sqlMap.setUserConnection(con);
                detail.setSqlMapClient(sqlMap);
            }
        }
        return sqlMap;
    }

    /**
     * getNGLS6SqlMapSession
     * @param con
     *
     * @return SqlMapSession
     * @throws Exception
     */
    @Override
    public synchronized SqlMapSession getNGLS6SqlMapSession(Connection con) throws Exception {
        SqlMapSession result = null;
        ConnectionDetail detail = this.ngls6ConnectionDetail;
        if (null != detail) {
            result = detail.getSqlMapSession();
            if (null == result) {
                result = getNGLS6SqlMapClient(con).openSession(con);
                detail.setSqlMapSession(result);
            }
        }
        return result;
    }

    /**
     * listDatabaseObjects
     * @param connection
     * @return List
     * @throws SQLException
     */
    @Override
    public List listDatabaseObjects(Connection connection) throws SQLException {
        List result = new ArrayList();
        Statement s = null;
        ResultSet rs = null;
        try {
            checkOut(connection);
            s = connection.createStatement();
            rs = s.executeQuery("SELECT USERNAME FROM SYS.ALL_USERS GROUP BY USERNAME ORDER BY USERNAME");
            while (rs.next()) {
                String schema = rs.getString(1);
                if ((null != schema) && (schema.trim().length() > 0)) {
                    result.add(schema.trim());
                }
            }
            connection.commit();
        }
        catch (SQLException sqle) {
            sqle.printStackTrace();
            connection.rollback();
        }
        finally {
            if (null != s) {
                try {
                    s.close();
                }
                catch (SQLException sqle) {
                    // IGNORE
                }
            }
            if (null != rs) {
                try {
                    rs.close();
                }
                catch (SQLException sqle) {
                    // IGNORE
                }
            }
            checkIn(connection);
        }
        return result;
    }
    
    
    /**
     * listObjectsInSchema
     * @param connection
     * @param owner
     * @return List
     * @throws SQLException
     */
    @SuppressWarnings("unchecked")
	@Override
    public List listObjectsInSchema(Connection connection, String owner) throws SQLException {
        List result = new ArrayList();
        try {
            HashMap param = new HashMap();
            param.put("__SCHEMA__", owner);
            withDefaultParameters(param);
            IBatisSqlAction action = new IBatisSqlAction();
            action.setConnectionKey(getConnectionKey());
            action.setSqlMapSession(getCatalogSqlMapSession((getCatalogConnection())));
            action.setParameterMap(param);
            action.setSqlId("catalog.table.import.ora.common.getTableList");
            action.setTarget(null);
            action.run();
            SqlResult sqlResult = action.getSqlResult();
            if (sqlResult != null) {
                Exception exception = sqlResult.getException();
                if (exception != null) {
                    MessageDialog.openError(Display.getDefault().getActiveShell(), Messages2.errorTitle, Messages2.loadTableListFailed, exception);
                }
                else {
                    Iterator iter = sqlResult.getRows().iterator();
                    while (iter.hasNext()) {
                        List item = (List) iter.next();
                        result.add(((String) item.get(0)).trim());
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * getDatabaseVersionString
     * @param connection
     * @return the current schema of the session
     */
    @Override
    public String getDatabaseVersionString (Connection connection) throws SQLException {
        String result = getUser();
        Statement s = null;
        ResultSet rs = null;
        try {
            checkOut(connection);
            s = connection.createStatement();
            rs = s.executeQuery("SELECT SYS_CONTEXT('USERENV', 'CURRENT_SCHEMA') FROM DUAL");

            if (rs.next()) {
                result = rs.getString(1);
            }
            connection.commit();
        }
        catch (SQLException sqle) {
            sqle.printStackTrace();
            connection.rollback();
        }
        finally {
            if (null != s) {
                try {
                    s.close();
                }
                catch (SQLException sqle) {
                    // IGNORE
                }
            }
            if (null != rs) {
                try {
                    rs.close();
                }
                catch (SQLException sqle) {
                    // IGNORE
                }
            }
            checkIn(connection);
        }
        return result.trim();
    }

    /**
     * setCurrentSchema3 sets the current schema and looks up its PLAN_TABLE
     * @param connection
     * @param schema
     */
    public void setCurrentSchema3 (Connection connection, String schema) throws SQLException {
        String owner = schema;
        Statement s = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        if (schema!=null && schema.length()>0) {
            try {
                checkOut(connection);
                s = connection.createStatement();
                String sql = "ALTER SESSION SET CURRENT_SCHEMA = $_EXPLAIN_SQLID_$";
                sql = sql.replace("$_EXPLAIN_SQLID_$",quoteSchemaIdentifier(owner));
                if (sql != null) {
                    s.execute(sql);
                }

                String planTable = connectionHistoryInfo.getPlanTable();
                if (planTable ==null || planTable.equals("")) {
                    sql = "SELECT OBJECT_NAME AS PLANTB_CNT FROM ALL_OBJECTS WHERE OWNER = ? AND OBJECT_NAME = 'PLAN_TABLE' AND ROWNUM <= 1";
                    if (sql != null) {
                        ps = connection.prepareStatement(sql);
                        ps.setString(1, schema);
                        rs = ps.executeQuery();
                        String plantableCount = null;
                        if (rs.next()) {
                          plantableCount = rs.getString(1);
                        }
                        if (plantableCount != null && !plantableCount.equals("")) {
                          connectionHistoryInfo.setPlanTable(owner+"."+plantableCount);
                        } else if (plantableCount == null) {
                          connectionHistoryInfo.setPlanTable(null);
                        }           
                    }
                }
                connection.commit();
            }
            catch (SQLException sqle) {
                sqle.printStackTrace();
                connection.rollback();
                throw sqle;
            }
            finally {
                if (null != s) {
                    try {
                        s.close();
                    }
                    catch (SQLException sqle) {
                        // IGNORE
                    }
                }
                if (null != rs) {
                    try {
                        rs.close();
                    }
                    catch (SQLException sqle) {
                        // IGNORE
                    }
                }
                if (null != ps) {
                    try {
                        ps.close();
                    }
                    catch (SQLException sqle) {
                        // IGNORE
                    }
                }
                checkIn(connection);
            }
        }
    }

    /**
     * quoteSchemaIdentifier renders a schema name as a quoted Oracle identifier.
     * Names given without quotes are upper-cased as Oracle does for unquoted identifiers.
     * @param schema
     * @return quoted identifier
     * @throws SQLException
     */
    private static String quoteSchemaIdentifier(String schema) throws SQLException {
        String name = schema.trim();
        if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
            name = name.substring(1, name.length() - 1);
        }
        else {
            name = name.toUpperCase();
        }
        if (name.length() == 0 || name.indexOf('"') >= 0 || name.indexOf('\u0000') >= 0) {
            throw new SQLException("Invalid schema name: " + schema);
        }
        return "\"" + name + "\"";
    }

    /**
     * enableStatisticsLevel
     * @param connection
     * @throws SQLException
     */
    public void enableStatisticsLevel (Connection connection) throws SQLException {
        Statement s = null;
        ResultSet rs = null;
        try {
            checkOut(connection);
            s = connection.createStatement();
            String sql = "ALTER SESSION SET STATISTICS_LEVEL = ALL";
            if (sql != null) {
                s.execute(sql);
            }
            connection.commit();
        }
        catch (SQLException sqle) {
            sqle.printStackTrace();
            connection.rollback();
            throw sqle;
        }
        finally {
            if (null != s) {
                try {
                    s.close();
                }
                catch (SQLException sqle) {
                    // IGNORE
                }
            }
            if (null != rs) {
                try {
                    rs.close();
                }
                catch (SQLException sqle) {
                    // IGNORE
                }
            }
            checkIn(connection);
        }
    }

    /**
     * isGrantedDba
     * @return is granted DBA Role
     */
    public boolean isGrantedDba() {
       return dbaGranted;
    }

    /**
     * hasDictionaryAccess
     * @return has Dictionary Access
     */
    public boolean hasDictionaryAccess() {
       return dictionaryAccess;
    }

    /**
     * getInstanceNumber
     * @return instance number
     */
    public Integer getInstanceNumber() {
       return instanceNumber;
    }
    
	 /**
	 * isConnectedToZOS
	 * @return true if connected, otherwise false
	 */
	@Override
	public boolean isConnectedToZOS() {
		return false;
	}

    /**
     * isFailover
     * @return boolean
     */
	public boolean isFailover() {
        return false;
    }

    /**
     * getCatalogSchema
     * @return String
     */
    @Override
    public String getCatalogSchema() {
        return connectionHistoryInfo!=null ? connectionHistoryInfo.getCatalogSchema() : null;
    }

    /**
     * setCatalogSchema
     * @param schema (owner)
     */
    @Override
    public void setCatalogSchema(String schema) {
        if (connectionHistoryInfo != null) {
	         connectionHistoryInfo.setCatalogSchema(schema);
        }
    }

    /**
     * getDefaultSchema
     */
	public String getDefaultSchema() {
        return connectionHistoryInfo!=null ? connectionHistoryInfo.getDefaultSchema() : null;
    }

    /**
     * setDefaultSchema
     * @param schema
     */
    public void setDefaultSchema(String schema) {
        if (connectionHistoryInfo != null) {
            connectionHistoryInfo.setDefaultSchema(schema);
        }
    }
    
    /**
     * getSQLWorkspaceSchema
     * @return current schema from SQLWorkspace
     */
    public String getSQLWorkspaceSchema() {
        return connectionHistoryInfo!=null ? connectionHistoryInfo.getSQLWorkspaceSchema() : null;
    }
    
    /**
     * setSQLWorkspaceSchema
     * @param schema
     */
    public void setSQLWorkspaceSchema(String schema) {
        if (connectionHistoryInfo != null) {
            connectionHistoryInfo.setSQLWorkspaceSchema(schema);
        }
    }
    
    /**
     * getSQLIteratorSchema
     * @return current schema from SQLIterator
     */
    public String getSQLIteratorSchema() {
        return connectionHistoryInfo!=null ? connectionHistoryInfo.getSQLIteratorSchema() : null;
    }
    
    /**
     * setSQLIteratorSchema
     * @param schema
     */
    public void setSQLIteratorSchema(String schema) {
        if (connectionHistoryInfo != null) {
            connectionHistoryInfo.setSQLIteratorSchema(schema);
        }
    }    

    /**
     * getPlanTable
     */
    public String getPlanTable() {
        return connectionHistoryInfo!=null ? connectionHistoryInfo.getPlanTable() : null;
    }

    /**
     * setPlanTable
     * @param planTable
     */
    public void setPlanTable(String planTable) {
        if (connectionHistoryInfo != null) {
            connectionHistoryInfo.setPlanTable(planTable);
        }
    }

    /**
     * getXplanDisplay
     */
    public String getXplanDisplay() {
        return connectionHistoryInfo!=null ? connectionHistoryInfo.getXplanDisplay() : null;
    }

    /**
     * setXplanDisplay
     * @param xplanDisplay
     */
    public void setXplanDisplay(String xplanDisplay) {
        if (connectionHistoryInfo != null) {
            connectionHistoryInfo.setXplanDisplay(xplanDisplay);
        }
    }

    /**
     * getXplanFormat
     */
    public String getXplanFormat() {
        return connectionHistoryInfo!=null ? connectionHistoryInfo.getXplanFormat() : null;
    }

    /**
     * setXplanFormat
     * @param xplanFormat
     */
    public void setXplanFormat(String xplanFormat) {
        if (connectionHistoryInfo != null) {
            connectionHistoryInfo.setXplanFormat(xplanFormat);
        }
    }

    /**
     * getTraceSession
     * @return OracleAssistProvider
     */
    public OracleAssistProvider getTraceSession() {
        if (traceSession == null) {
            traceSession = new OracleAssistProvider(getConnectionKey());
        }
        return traceSession;
    }

    /**
     * getInternalLogon
     * @return String
     */
    public String getInternalLogon() {
        return internalLogon;
    }

    /**
     * isSysdbaConnection
     * @return boolean
     */
    public boolean isSysdbaConnection() {
        return this.sysdbaConnection;
    }

    /**
     * isTraceEnabled
     * @return boolean
     */
    public boolean isTraceEnabled(String connectionKey) {
        if ((traceEnabledByConnection!=null) &&
            (traceEnabledByConnection.get(connectionKey)!=null)) {
            return (traceEnabledByConnection.get(connectionKey)).booleanValue();
        }
        return false;
    }

    /**
     * hasTracePackage
     * @return boolean
     */
    public boolean hasTracePackage() {
        String qualifier = EnvironmentLoader.getDefaultQualifier();
        boolean result = false;
        try {
            Connection connection = getCatalogConnection();
            PreparedStatement preparedStatement = null;
            ResultSet rs = null;
            try {
                checkOut(connection);
                try {
                    enableDbmsOutput(connection,0);
                    HashMap parameterMap = new HashMap();
                    parameterMap.put("QUALIFIER",qualifier);
                    preparedStatement = JDBCUtils.getPreparedStatement(connection, tracePackageCountSql, parameterMap);
                    rs = preparedStatement.executeQuery();
                    if (rs != null) {
                        if (rs.next()) {
                            if (rs.getInt(1)>=2) {
                                result = true;
                            }
                        }
                    }
                }
                finally {
                    disableDbmsOutput(connection);
                }
            }
            finally {
                if (rs != null) {
                    try {
                        rs.close();
                    }
                    catch (Exception e) {
                        // IGNORE
                    }
                }
                if (preparedStatement != null) {
                    try {
                        preparedStatement.close();
                    }
                    catch (Exception e) {
                        // IGNORE
                    }
                }
                checkIn(connection);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * dumpTrace
     * @return File
     */
    public File dumpTrace(String dumpTarget) {
        String qualifier = EnvironmentLoader.getDefaultQualifier();
        File result = null;
        try {
            Connection connection = getCatalogConnection();
            PreparedStatement preparedStatement = null;
            try {
                checkOut(connection);
                try {
                    enableDbmsOutput(connection,0);
                    HashMap parameterMap = new HashMap();
                    parameterMap.put("QUALIFIER",qualifier);
                    parameterMap.put("FILENAME",dumpTarget);
                    preparedStatement = JDBCUtils.getPreparedStatement(connection, traceDumpSql, parameterMap);
                    preparedStatement.execute();
                    result = getTraceDumpFile(dumpTarget);
                    if (result.exists()) {
                        result.delete();
                    }
                    readDbmsOutput(connection, result);
                }
                finally {
                    disableDbmsOutput(connection);
                }
            }
            finally {
                if (preparedStatement != null) {
                    try {
                        preparedStatement.close();
                    }
                    catch (Exception e) {
                        // IGNORE
                    }
                }
                checkIn(connection);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * getConnectUser
     * @return String
     */
    public String getConnectUser() {
        return connectUser;
    }

    /**
     * getConnectPassword
     * @return String
     */
    public String getConnectPassword() {
        return connectPassword;
    }

    /**
     * enableTrace
     * @param connectionKey
     * @return boolean
     */
    public boolean enableTrace(String connectionKey) throws Exception {
        String qualifier = EnvironmentLoader.getDefaultQualifier();
        boolean result = false;
        if (connectionKey != null) {
            try {
                Connection connection = getSQLWorkspaceConnection(connectionKey);
                PreparedStatement preparedStatement = null;
                try {
                    checkOut(connection);
                    HashMap parameterMap = new HashMap();
                    parameterMap.put("QUALIFIER",qualifier);
                    preparedStatement = JDBCUtils.getPreparedStatement(connection, traceOnSql, parameterMap);
                    preparedStatement.execute();
                    result = true;
                    if (traceEnabledByConnection == null) {
                        traceEnabledByConnection = new LinkedHashMap<String,Boolean>();
                    }
                    traceEnabledByConnection.put(connectionKey,result);
                    if (traceStartTimes == null) {
                        traceStartTimes = new LinkedHashMap<String,String>();
                    }
                    traceStartTimes.put(connectionKey, DateUtils.getNowTime("yyyy-MM-dd HH:mm:ss"));

                }
                finally {
                    if (preparedStatement != null) {
                        try {
                            preparedStatement.close();
                        }
                        catch (Exception e) {
                            // IGNORE
                        }
                    }
                    checkIn(connection);
                }
            }
            catch (Exception e) {
                throw e;   
            }
        }
        return result;
    }

    /**
     * disableTrace
     * @param connectionKey
     * @return File
     */
    public File disableTrace(String connectionKey, boolean preserveDbmsOutput) throws Exception {
        String qualifier = EnvironmentLoader.getDefaultQualifier();
        File result = null;
        if ((connectionKey != null) && (traceEnabledByConnection!=null) &&
             (traceEnabledByConnection.get(connectionKey)!=null) && ((traceEnabledByConnection.get(connectionKey)).booleanValue())) {
            try {
                Connection connection = getSQLWorkspaceConnection(connectionKey);
                PreparedStatement preparedStatement = null;
                try {
                    checkOut(connection);
                    try {
                        if (preserveDbmsOutput==true) {
                            enableSqlWorkspaceDbmsOutput(connectionKey,0);
                        }
                        HashMap parameterMap = new HashMap();
                        parameterMap.put("QUALIFIER",qualifier);
                        preparedStatement = JDBCUtils.getPreparedStatement(connection, traceOffSql, parameterMap);
                        preparedStatement.execute();
                        traceEnabledByConnection.put(connectionKey,false);
                        if (traceStopTimes == null) {
                            traceStopTimes = new LinkedHashMap<String,String>();
                        }
                        traceStopTimes.put(connectionKey, DateUtils.getNowTime("yyyy-MM-dd HH:mm:ss"));
                        if ((preserveDbmsOutput==true) &&
                            (isDbmsOutputEnabledFor(connectionKey))) {
                            result = getTraceTempFile(connectionKey);
                            if (result.exists()) {
                                result.delete();
                            }
                            final File traceCacheFile = getTraceCacheFile(connectionKey);
                            if (traceCacheFile.exists()) {
                                FileUtils.copyTo(traceCacheFile,result);
                            }
                            readSqlWorkspaceDbmsOutput(connectionKey,result);
                            if (result != null) {
                                final File resultFile = result;
                                ThreadDispatcher.async(new Runnable() {
                                    @Override
                                    public void run() {
                                        convertTrace(traceCacheFile,resultFile);
                                      }
                                    },
                                    "OracleTraceCache");
                            }
                        }
                    }
                    finally {
                        if (preserveDbmsOutput==true) {
                            disableSqlWorkspaceDbmsOutput(connectionKey);
                        }
                    }
                }
                finally {
                    if (preparedStatement != null) {
                        try {
                            preparedStatement.close();
                        }
                        catch (Exception e) {
                            // IGNORE
                        }
                    }
                    checkIn(connection);
                }
            }
            catch (Exception e) {
                throw e;
            }
        }
        return result;
    }

    /**
     * getTraceStartTime
     * @param connectionKey
     * @return String
     */
    public String getTraceStartTime(String connectionKey) {
        String result = null;
        if (traceStartTimes != null) {
            result = traceStartTimes.get(connectionKey);
        }
        return result;
    }

    /**
     * getTraceStopTime
     * @param connectionKey
     * @return String
     */
    public String getTraceStopTime(String connectionKey) {
        String result = null;
        if (traceStopTimes != null) {
            result = traceStopTimes.get(connectionKey);
        }
        return result;
    }

    /**
     * deleteTraceFiles
     * @param connectionKey
     */
    private void deleteTraceFiles(String connectionKey) {
        try {
            File traceCacheFile = getTraceCacheFile(connectionKey);
            if (traceCacheFile.exists()) {
                traceCacheFile.delete();
            }
        }
        catch (Exception e) {
            // IGNORE
        }
        try {
            File traceTempFile = getTraceTempFile(connectionKey);
            if (traceTempFile.exists()) {
                traceTempFile.delete();
            }
        }
        catch (Exception e) {
            // IGNORE
        }
    }

    /**
     * getTraceDumpFile
     * @param filename
     * @return File
     */
    private File getTraceDumpFile(String filename) {
        String file = Platform.getInstanceLocation().getURL().getFile();
        if (file == null) {
           file = "";
        }
        else {
           if (Hardware4Java.isWindows()) {
              if (file.startsWith("/")) {
                 file = file.substring(1);
              }
           }
        }
        return new File(file+".angelus/"+filename);
    }

    /**
     * getTraceTempFile
     * @param connectionKey
     * @return File
     */
    private File getTraceTempFile(String connectionKey) {
        String file = Platform.getInstanceLocation().getURL().getFile();
        if (file == null) {
           file = "";
        }
        else {
           if (Hardware4Java.isWindows()) {
              if (file.startsWith("/")) {
                 file = file.substring(1);
              }
           }
        }
        return new File(file+".angelus/"+"."+connName+"."+connectionKey+".traceTemp");
    }

    /**
     * getTraceCacheFile
     * @param connectionKey
     * @return File
     */
    private File getTraceCacheFile(String connectionKey) {
        String file = Platform.getInstanceLocation().getURL().getFile();
        if (file == null) {
           file = "";
        }
        else {
           if (Hardware4Java.isWindows()) {
              if (file.startsWith("/")) {
                 file = file.substring(1);
              }
           }
        }
        return new File(file+".angelus/"+"."+connName+"."+connectionKey+".traceCache");
    }

    /**
     * convertTrace
     * @param targetFile
     * @param cacheFile
     */
    private void convertTrace(File targetFile, File cacheFile) {
        if (cacheFile.exists()) {
            BufferedReader in = null;
            BufferedWriter out = null;
            try {
                in = new BufferedReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(cacheFile), 32*1024)));
                out = new BufferedWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(targetFile), 32*1024)));
                String line = null;
                boolean statementFound = false;
                while((line = in.readLine()) != null) {
                    if (line.matches("PARSING[ ]+IN[ ]+CURSOR[ ]+#[0-9]+[ ]+.*")) {
                        out.write(line);
                        out.write("\n");
                        statementFound = true;
                    }
                    else if ((statementFound==true) && (line.matches("END[ ]+OF[ ]+STMT.*"))) {
                        out.write(line);
                        out.write("\n");
                        statementFound = false;
                    }
                    else if (statementFound) {
                        out.write(line);
                        out.write("\n");
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (in != null) {
                    try { in.close(); } catch (Exception e) { /* IGNORE */}
                }
                if (out != null) {
                    try { out.close(); } catch (Exception e) { /* IGNORE */}
                }
            }
        }
    }

    /**
     * initFromPreferences
     */
    private void initFromPreferences() {
    	String planEntry = WorkbenchManager.getInstance().getPlanEntry(this.getConnectionKey());
    	if (planEntry != null && planEntry.length()>0) {
        	this.setPlanTable(planEntry);
    	}
    }
    
    public void setWorkspaceSchema(String sqlWorkspaceId, String currentSchema) throws SQLException {
        if (sqlWorkspaceId == null) {
            sqlWorkspaceId = "SQLWorkspace default";
        }
        ConnectionDetailORACLE workspacedetail = this.sqlWorkspaceDetails.get(sqlWorkspaceId);
        if (null != workspacedetail) {
            workspacedetail.setSchema(currentSchema);
        }  
    }
    
    public void setWorkspaceIsolationLevel(String sqlWorkspaceId, String isolationLevel) throws SQLException {
        if (sqlWorkspaceId == null) {
            sqlWorkspaceId = "SQLWorkspace default";
        }
        ConnectionDetailORACLE workspacedetail = this.sqlWorkspaceDetails.get(sqlWorkspaceId);
        if (null != workspacedetail) {
        	workspacedetail.setIsolationLevel(isolationLevel);
        }  
    }

	/**
	 * getConnectionModel
	 */
	@Override
	public AbstractAssistInfo getConnectionModel() {
		return getTraceSession();
	}	
	
}
