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
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoMSSQL;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.info.ConnectionDetail;
import org.zendarex.develop.plugin.info.ConnectionDetailMSSQL;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.utils.PluginUtils;
import org.eclipse.swt.widgets.Display;

/**
 * Value object to store connection information for a MSSQL database.
 */
public class ConnectionInfoMSSQL extends ConnectionInfo implements
        IAssistConnectionInfo, ICatalogConnectionInfo,
        ISQLIteratorConnectionInfo, IStmtAuditConnectionInfo
{

    /**
     * CONVERT style 111 gives year/month/day with slashes; swapping the slashes for dashes gives
     * the year-month-day form that is read back with getDate and compared against
     * Date.valueOf(expireDate).
     */
    private static final String GET_CURRENT_DATE = "SELECT REPLACE" //$NON-NLS-1$
            + "(CONVERT(VARCHAR,GETDATE(),111),'/','-')"; //$NON-NLS-1$

    // Infos about invalid password detection
    protected boolean      isInvalidPassword                    = false;

    protected SQLException invalidPasswordException             = null;

    private ConnectionDetailMSSQL                              assistConnDetail                     = null;

    private ConnectionDetailMSSQL                              catalogConnDetail                    = null;

    private LinkedHashMap<String, ConnectionDetailMSSQL>       sqlWorkspaceConnMap                  = new LinkedHashMap<String, ConnectionDetailMSSQL>();

    private ConnectionDetailMSSQL                              sqlIteratorConnDetail                    = null;
    
    private ConnectionDetailMSSQL                              stmtAuditConnDetail                    = null;
    
    private MetaDataMSSQL									   metaData				= null;

    // Internal usable connHistoryInfoMSSQL object
    private ConnectionHistoryInfoMSSQL                         connHistoryInfoMSSQL                 = null;

    /**
     * Creates a connection information object and initializes it with the given
     * parameters.
     * 
     * @param connName The name of the connection to the database.
     * @param dbAlias The alias name of the database.
     * @param user The name of the user.
     * @param password The password of the user.
     * @param isInit Flag, to determine wether the connection should be directly
     *            established.
     */
    public ConnectionInfoMSSQL(String connName, String dbAlias, String user,
            String password, boolean isInit)
    {
        super(connName, dbAlias, user, password, isInit);
        setKindOfDB(7);
    }
    
    
    /**
     * Creates a connection information object and initializes it with the given
     * parameters.
     * 
     * @param connName The name of the connection to the database.
     * @param ipAddress The IP Address of the database instance on the server.
     * @param port The port number of the database instance on the server.
     * @param database The name of the database.					
     * @param properties
     * @param isInit Flag, to determine wether the connection should be directly
     *            established.
     */
    public ConnectionInfoMSSQL(String connName, String ipAddress,
            String port, String database, Properties properties, boolean isInit)
    {
        super(connName, ipAddress, port, database, properties, isInit);
        // The given properties are also kept on this object after the superclass constructor runs.
        this.properties = properties;
        setKindOfDB(7);
    }


    /**
     * Initializes the connection key of the authorization info.
     */
    @Override
    protected void init()
    {
    	// Set the connectionKey of the authorization info
    	authInfo.setConnectionKey(getConnectionKey());
    }
    
    
    /**
     * Should be called, when the ConnectionInfo-object is not needed anymore.
     */
    @Override
    public void dispose()
    {
    	 // Free all Connection related Resrource
    	super.dispose();   	
    }
    
    
    /**
     * Implementation hook function to be called immediately after a connection
     * to the database was created. Derived classes can override this method to
     * implement any additional actions to be done on the established
     * connection.
     * 
     * @param connDetail the connectionDetail object of the createConnection
     */
    protected void postCreateConnection(ConnectionDetail connDetail)
    {

    }
    
    
    /**
     * sets the ConnectionHistory object and performs other neccessary steps
     * @param connHistoryInfo, the connection history object to be used by
     *            ConnectionInfo
     */
    @Override
    public void setConnectionHistory(ConnectionHistory connHistoryInfo)
    {
        super.setConnectionHistory(connHistoryInfo);
        // The history must be a ConnectionHistoryInfoMSSQL or null, otherwise this cast throws
        // ClassCastException.
        this.connHistoryInfoMSSQL = (ConnectionHistoryInfoMSSQL) super.connHistoryInfo;
    }
    
    
    /**
     * This method compares the current date of the MSSQL database with the 
     * expiration date of the appliction.
     * @param connection. the connection used for the checking of the expiration date
     * @param expireDate. Expiration Date
     * @return boolean
     * @throws SQLException
     */
    private boolean isInExpirationDate(Connection connection, String expireDate) throws SQLException
	{		
		boolean timeout = false;
		Date dbDate = null;
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			// checkOut is always paired with the checkIn in the finally block, so the connection
			// is checked in again even when the query fails.
			checkOut(connection);
			stmt = connection.createStatement();
			rs = stmt.executeQuery(GET_CURRENT_DATE);		
			// Only the first non-null date is used; later rows are never read.
			while (rs.next())
			{
				dbDate = rs.getDate(1);
				if (dbDate != null)
				{
					break;
				}
			}			
		}
		catch (SQLException e)
		{			
			// The SQLException is rethrown unchanged. The finally block still closes the result
			// set and statement and checks the connection in.
			throw e;
		}
		finally 
		{
			if (rs != null)
			{
				try {
					rs.close();
				} catch (SQLException e) {
					// Ignore this exception
				}
			}
			
			if (stmt != null)
			{
				try {
					stmt.close();
				} catch (SQLException e) {
					// Ignore this exception
				}
			}
			
			checkIn(connection);
		}
		
		// When the query returns no row, or only null dates, dbDate stays null and the method
		// reports the license as not expired.
		if (dbDate != null)
		{
			// The comparison is strict, so a database date equal to the expiration date still
			// counts as valid. Date.valueOf needs expireDate in year-month-day form with dashes,
			// or it throws IllegalArgumentException. That exception is unchecked and leaves the
			// caller after checkIn has already run.
			if (dbDate.after(Date.valueOf(expireDate)))
			{
				timeout = true;
			}
		}
		return timeout;
	}
    
    
    /**
	 * Returns HashMap containing all the parameter and parameter values which our DBMS always used during working.
	 * @param HashMap to include the necessary parameters
	 * @return ParamMap
	 */
    @Override
    public HashMap getParameterMap(HashMap paramMap) {
    	paramMap = super.getParameterMap(paramMap);	
		return paramMap;
	}

    /**
     * Opens a temporary connection to MSSQL database module or returns an already
     * established temporary connection.
     * <p>
     * Note, that the temporary connection differs from a server connection in
     * the fact, that the user has no interactive control on the operations done
     * on the connection.
     * 
     * @return A connection for further operations on this connection.
     * @throws SQLException
     */
    public synchronized Connection getAssistConnection() throws SQLException
    {
        Connection connection = null;
        if (assistConnDetail == null)
        {
        	
            // Once a login has been rejected, every connection getter in this class rethrows the
            // stored exception without contacting the server. Nothing in this class clears the
            // flag.
            if (isInvalidPassword)
            {
                // Don't try to connect again -> password unchanged would cause block by user
                throw invalidPasswordException;
            }

            try
            {
                assistConnDetail = (ConnectionDetailMSSQL) createConnection();
            }
            catch (SQLException e)
            {
                // Check for wrong login by host
                int errorCode = e.getErrorCode();
                // Only this error code marks the password as invalid. Any other SQLException is
                // rethrown without setting the flag, so a later call tries to connect again.
                if (errorCode == 18456)
                {
                    isInvalidPassword = true;
                    invalidPasswordException = e;
                }
                throw e;
            }
            
            // Get the Infos of the license(expiration date)
		    PluginInstance pluginInstance = PluginInstance.getInstance();
		    LicenseInfo licenseInfo = pluginInstance.getLicenseInfo();
            
            connection = assistConnDetail.getConnection();
            
            // If Date of Database is out of Expiration date of the license, Disconnect from Database
			if (isInExpirationDate(connection, licenseInfo.getExpireDate()) == true)
			{
				// The license check runs before the isolation level and the SQL map are set up, so
				// an expired connection is closed before anything else uses it.
				assistConnDetail.close();
				connection = null;
				throw new SQLException(NLS_Constants.EXCEPTION_ConnectionInfoMSSQL_0);
			}
			// The isolation level is set only on a freshly created connection. A cached connection
			// keeps whatever level it was given since then.
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			// The MSSQL does not allow to always see all data of all database from one connection,
			// Therefore set the current database of the connection
			assistConnDetail.setDatabase(getCurrentDatabase(connection));
			// A failure to build the catalog SQL map is only printed. The connection is still
			// returned, and its detail may then have no SqlMapClient.
			try
			{
				getCatalogSqlMap(connection);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
        }
        else
        {
            connection = assistConnDetail.getConnection();

            // Look first, whether the connection is still valid
            if (connection == null || connection.isClosed())
            {            	
                // Resets all connection related attributes of the cached connection
                resetConnection(connection);
                assistConnDetail = null;
                // The replacement comes from getCatalogConnection, not from a new assist
                // connection. assistConnDetail stays null, so the next call to this method builds
                // a fresh assist connection.
                connection = getCatalogConnection();
                
                // information_schema is requested only when no database was configured.
                // setCurrentSchema in this class does nothing.
                if ((connection != null && !connection.isClosed()) && (super.database == null || super.database.trim().length() == 0))
    			{
    				setCurrentSchema(connection, "information_schema"); //$NON-NLS-1$
    			}
            }           
        }
       
        return connection;
    }

    
    /**
     * Gets a catalog connection to this MSSQL database.
     * 
     * @return A connection for further operations on this connection.
     * @throws SQLException
     */
    @Override
    public synchronized Connection getCatalogConnection() throws SQLException
    {
        Connection connection = null;
        if (catalogConnDetail == null)
        {
            if (isInvalidPassword)
            {
                // Don't try to connect again -> password unchanged would cause block by user
                throw invalidPasswordException;
            }

            try
            {
                catalogConnDetail = (ConnectionDetailMSSQL) createConnection();
            }
            catch (SQLException e)
            {
                // Check for wrong login by host
                int errorCode = e.getErrorCode();
                if (errorCode == 18456)
                {
                    isInvalidPassword = true;
                    invalidPasswordException = e;
                }
                throw e;
            }
            
            // Get the Infos of the license(expiration date)
		    PluginInstance pluginInstance = PluginInstance.getInstance();
		    LicenseInfo licenseInfo = pluginInstance.getLicenseInfo();
            
            connection = catalogConnDetail.getConnection();
            
            // If Date of Database is out of Expiration date of the license, Disconnect from Database
			if (isInExpirationDate(connection, licenseInfo.getExpireDate()) == true)
			{
				catalogConnDetail.close();
				connection = null;
				throw new SQLException(NLS_Constants.EXCEPTION_ConnectionInfoMSSQL_0);
			}
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			try
			{
				getCatalogSqlMap(connection);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
        }
        else
        {
            connection = catalogConnDetail.getConnection();

            // Look first, whether the connection is still valid
            if (connection == null || connection.isClosed())
            {
                // Resets all connection related attributes of the cached connection
                resetConnection(connection);
                catalogConnDetail = null;   
                
                // catalogConnDetail was cleared just above, so this call goes down the creation
                // path and does not recurse again.
                connection = getCatalogConnection();                
                if ((connection != null && !connection.isClosed()) && (super.database == null || super.database.trim().length() == 0))
    			{
    				setCurrentSchema(connection, "information_schema"); //$NON-NLS-1$
    			}
            }
        }

        return connection;
    }
    
    
    
    /**
	 * Creates a sqlMapClient for catalog functions of specific database and
	 * sets it to the Connection object stored in the PluginData object.
	 * <p>
	 * Does not close or commit the given connection, it's still open when
	 * return.
	 * 
	 */
	private synchronized SqlMapClient getCatalogSqlMap(Connection connection)
			throws Exception
	{
		SqlMapClient sqlMap = null;
		ConnectionDetail connDetail = getConnectionDetail(connection);

		if (connDetail != null)
		{
			// Each connection detail holds one SqlMapClient slot, shared by the catalog, iterator,
			// workspace, common and audit variants. Whichever map is created first on a connection
			// is the one the later variants get back.
			sqlMap = connDetail.getSqlMapClient();
			if (sqlMap == null)
			{
				String version = PluginUtils
						.getPluginVersion("org.zendarex.angelus.product");
				sqlMap = createIBatisSqlMap(
						"/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigMSSQL.xml", //$NON-NLS-1$
						version);
				sqlMap.setUserConnection(connection);				
				connDetail.setSqlMapClient(sqlMap);
			}
		}
		return sqlMap;
	}
	
	
	/**
	 * Creates a SqlMapSession for catalog iBATIS functions of specific
	 * database and sets it to the Connection object stored in the PluginData
	 * object.
	 * <p>
	 * Does not close or commit the given connection, it's still open when
	 * return.
	 * 
	 */
	@Override
	public synchronized SqlMapSession getCatalogSqlMapSession(
			Connection connection) throws Exception
	{
		SqlMapSession sqlMapSession = null;
		ConnectionDetail connDetail = getConnectionDetail(connection);

		if (connDetail != null)
		{
			sqlMapSession = connDetail.getSqlMapSession();
			if (sqlMapSession == null)
			{
				SqlMapClient sqlMap = getCatalogSqlMap(connection);
				// The session is opened on the given connection and cached on its detail. It is
				// reused until resetSqlMapSession clears it.
				sqlMapSession = sqlMap.openSession(connection);				
				connDetail.setSqlMapSession(sqlMapSession);
			}
		}
		return sqlMapSession;
	}
	
	
	/**
	 * After COMMIT or ROLLBACK of the connection, resets the SQL map session
	 * object.
	 * <p>
	 * Resets the map session of the given connection.
	 * @throws Exception 
	 */
	public synchronized void resetSqlMapSession(Connection connection) throws Exception
	{		
		ConnectionDetail connDetail = getConnectionDetail(connection);
		if (connDetail != null)
		{
			// After this, the next get...SqlMapSession call opens a new session on the same
			// connection and SqlMapClient.
			connDetail.setSqlMapSession(null);
		}	
	}
	

    /**
     * Gets a SQL Iterator connection to the MSSQL database.
     * 
     * @return A connection for further operations on this connection.
     * @throws SQLException
     */
    @Override
    public synchronized Connection getSQLIteratorConnection() throws SQLException
    {
        Connection connection = null;
        if (sqlIteratorConnDetail == null)
        {
            if (isInvalidPassword)
            {
                // Don't try to connect again -> password unchanged would cause block by user
                throw invalidPasswordException;
            }

            try
            {
                sqlIteratorConnDetail = (ConnectionDetailMSSQL) createConnection();
            }
            catch (SQLException e)
            {
                // Check for wrong login by host
                int errorCode = e.getErrorCode();
                if (errorCode == 18456)
                {
                    isInvalidPassword = true;
                    invalidPasswordException = e;
                }
                throw e;
            }

		    PluginInstance.getInstance();
            
            try
    		{
            	connection = sqlIteratorConnDetail.getConnection();            
		         		
                // The iterator SQL map must exist before any schema or isolation work, because
                // those steps run in separate try blocks that only print their failures.
                getSQLIteratorSqlMap(connection);
                
                // Get the Schema for this QueryView, if given
                if (this.connHistoryInfo != null && this.connHistoryInfo instanceof ConnectionHistoryInfoMSSQL)
                {
                    ConnectionHistoryInfoMSSQL connHistoryInfoMSSQL = (ConnectionHistoryInfoMSSQL) this.connHistoryInfo;
                    if (connHistoryInfoMSSQL.getSQLIteratorSchema() == null)
                    {
                        // Not yet set -> us the user's schema
                        connHistoryInfoMSSQL.setSQLIteratorSchema(getUser());
                    }
                    else
                    {
                    	setCurrentSchema(connection, connHistoryInfoMSSQL.getSQLIteratorSchema());
                       		
                    }
                }            	
                
            }
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
	                       
    		
	        // Set the default schema
    		try
    		{
	            // Look up in connection history, which schema was set
    			String defaultSchema = connHistoryInfoMSSQL.getSQLIteratorSchema();
	            if (defaultSchema == null)
	            {
	                // Not in the table, query the default schema
	                defaultSchema = getCurrentSchema(connection);
	                if (defaultSchema == null)
	                {
	                    // Couldn't query -> take the database
	                	defaultSchema = getDatabase();
	                	setCurrentSchema(connection, defaultSchema);
	                }
	                connHistoryInfoMSSQL.setSQLIteratorSchema(defaultSchema);
	            }
	            // Set the schema on the connection
	            try {	            	
	        	    // The stored schema is applied on every new iterator connection. If applying
	        	    // it fails, the configured database is stored in its place.
	        	    setCurrentSchema(connection, defaultSchema);	                
	            } catch (Exception e) {
	                // Fall back to the database
	            	defaultSchema = getDatabase();
                	setCurrentSchema(connection, defaultSchema);
	                connHistoryInfoMSSQL.setSQLIteratorSchema(defaultSchema);
	            }
	            
	            
            }catch(Exception e)
            {
            	e.printStackTrace();
            }
            
            
            // Isolation problems are printed and do not stop the connection from being returned.
            try {
            	// Set the CurrentIsolation
                String currentIsolation = this.connHistoryInfoMSSQL.getSQLIteratorIsolationLevel();
                if (currentIsolation == null)
                {
                	currentIsolation = getCurrentIsolation(connection);
                    if (currentIsolation == null)
                    {
                    	currentIsolation = getDatabase();
                    	setCurrentIsolation(connection, currentIsolation);
                    }
                    // Store the isolation in the connection history
                    this.connHistoryInfoMSSQL.setSQLIteratorIsolationLevel(currentIsolation);
                }
                // The stored isolation level is applied on every new iterator connection.
                // setCurrentIsolation ignores a null or empty level.
                setCurrentIsolation(connection, currentIsolation);
              
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
        else
        {
            connection = sqlIteratorConnDetail.getConnection();

            // Check whether the connection is still valid
            if (connection == null || connection.isClosed())
            {
                resetConnection(connection);
                sqlIteratorConnDetail = null;                 
                // sqlIteratorConnDetail was cleared just above, so this call creates a new
                // connection instead of looping.
                connection = getSQLIteratorConnection();               
            }           
        }
        return connection;
    }
    
    
    /**
	 * Creates a sqlMapClient for sqlIterator function of specific database and
	 * sets it to the Connection object stored in the PluginData object.
	 * <p>
	 * Does not close or commit the given connection, it's still open when
	 * return.
	 * 
	 */
	private synchronized SqlMapClient getSQLIteratorSqlMap(Connection connection)
			throws Exception
	{
		SqlMapClient sqlMap = null;
		ConnectionDetail connDetail = getConnectionDetail(connection);

		if (connDetail.getSqlMapClient() == null)
		{
			String version = PluginUtils
					.getPluginVersion("org.zendarex.angelus.product");
			sqlMap = createIBatisSqlMap(
					"/org/zendarex/angelus/product/functions/sqlIterator/data/ibatis/config/sqlMapConfigMSSQL.xml", //$NON-NLS-1$
					version);
			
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
	 * Creates a SqlMapSession for sql Iterator iBATIS functions of specific
	 * database and sets it to the Connection object stored in the PluginData
	 * object.
	 * <p>
	 * Does not close or commit the given connection, it's still open when
	 * return.
	 * 
	 */
	@Override
	public synchronized SqlMapSession getSQLIteratorMapSession(
			Connection connection) throws Exception
	{
		SqlMapSession sqlMapSession = null;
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
     * Returns the connection detail object for a SQL QueryView connection
     * identified by the given ID.
     * 
     * @param connId
     * @return The ConnectionDetail object or null, when not existent
     * @throws SQLException
     */
    public synchronized ConnectionDetail getSQLWorkspaceConnectionDetail(String connId) 
    throws SQLException
    {
        // A null ID maps to the same "default" key that getSQLWorkspaceConnection uses.
        if (connId == null)
        {
            connId = "default"; //$NON-NLS-1$
        }
        return sqlWorkspaceConnMap.get(connId);
    }

    
    /**
     * Gets a connection to the MSSQL database for the SQL QueryView with the
     * given connection ID. If no ID is given, a default connection is retrieved
     * to ensure backwards compatibility.
     * 
     * @return A connection for further operations on this connection.
     * @throws SQLException
     */
    @Override
    public synchronized Connection getSQLWorkspaceConnection(String connId) throws SQLException
    {
        Connection connection = null;

        // A null ID shares the "default" entry, so callers that pass no ID all get the same
        // workspace connection.
        if (connId == null)
        {
            connId = "default"; //$NON-NLS-1$
        }

        ConnectionDetailMSSQL connDetail = sqlWorkspaceConnMap.get(connId);

        if (connDetail == null)
        {
            if (isInvalidPassword)
            {
                // Don't try to connect again -> password unchanged would cause block by user
                throw invalidPasswordException;
            }

            // Try to open one to the database
            try
            {
                connDetail = (ConnectionDetailMSSQL) createConnection();
            }
            catch (SQLException e)
            {
                // Check for wrong login by host
                int errCode = e.getErrorCode();
                if (errCode == 18456)
                {
                    isInvalidPassword =  true;
                    invalidPasswordException = e;
                }
                throw e;
            }          
            
            try {
                connection = connDetail.getConnection();
                // The database reported by the server is stored on the detail before any schema is
                // chosen.
                connDetail.setDatabase(getCurrentDatabase(connection));
                
                getSQLWorkspaceSqlMap(connection);               
                
                // Set the default schema
            	String defaultSchema = this.connHistoryInfoMSSQL.getSQLWorkspaceSchema();

	            if (defaultSchema == null)
	            {
	                // Not in the table, query the default schema
	            	defaultSchema = getCurrentSchema(connection);
	                if (defaultSchema == null)
	                {
	                    // Couldn't query -> take the database
	                	defaultSchema = getDatabase();
	                	setCurrentSchema(connection, defaultSchema);    	                	
	                }
	                connHistoryInfoMSSQL.setSQLWorkspaceSchema(defaultSchema);
	            }
	            
	            // The detail is cached once the history schema is known. An exception before
	            // this point caches it in the catch below, so the next call for this ID reuses it.
	            sqlWorkspaceConnMap.put(connId, connDetail); 
	            
	            // Set the schema on the connection
	            try {	            	
	        	    // If applying the schema fails, the configured database is stored in the
	        	    // history instead.
	        	    setCurrentSchema(connection, defaultSchema);    	                
	            } catch (Exception e) {
	                // Fall back to the database
	            	defaultSchema = getDatabase();
                	setCurrentSchema(connection, defaultSchema);
	                connHistoryInfoMSSQL.setSQLWorkspaceSchema(defaultSchema);
	            }
            }
            catch (Exception e)
            {            	
            	e.printStackTrace();
            	sqlWorkspaceConnMap.put(connId, connDetail);
            }
            
            // Remember the CurrentIsolation
            try {
            	String currentIsolation = connHistoryInfoMSSQL.getSQLWorkspaceIsolationLevel();
                if (currentIsolation == null)
                {
                    currentIsolation = getCurrentIsolation(connection);
                    // Unlike the iterator path, the isolation level is only recorded in the
                    // history here and is not applied to the connection.
                    if (currentIsolation != null)
                    {
                        // Store the isolation in the connection history
                        connHistoryInfoMSSQL.setSQLWorkspaceIsolationLevel(currentIsolation);
                    }
                }                   
              
            } catch (Exception e) {
                e.printStackTrace();
            }               
        }
        else
        {
            connection = connDetail.getConnection();
            if (connection == null || connection.isClosed())
            {
                // Resets all connection related attributes of the cached connection
                resetConnection(connection);
                sqlWorkspaceConnMap.remove(connId);                
                // The map entry was removed just above, so this call opens a fresh connection for
                // the same ID.
                connection = getSQLWorkspaceConnection(connId);               
                // connDetail still refers to the old detail, so its schema and isolation level are
                // carried over to the replacement connection.
                if (connDetail != null)
                {
                    // Set schema and IsolationLevel before reuse
                    if (connDetail.getSchema() != null) {
                    	setCurrentSchema(connection, connDetail.getSchema());
                    }
                    if (connDetail.getIsolationLevel() != null) {
                    	setCurrentIsolation(connection, connDetail.getIsolationLevel());
                    }
                }              
            }
        }

        return connection;
    }

    
    /**
     * Closes (and removes) the connection to the SQLWorkspace for the given connection ID.
     * 
     * @param connId The connection ID to store and retrieve the connection from a map.
     */
    @Override
    public synchronized void releaseSQLWorkspaceConnection(String connId)
    {
        // resetConnection runs only for an open connection, but the map entry is removed in every
        // case, including unknown IDs.
        if (sqlWorkspaceConnMap != null)
        {
            ConnectionDetailMSSQL connDetail = sqlWorkspaceConnMap.get(connId);
            if (connDetail != null)
            {
                // Only check in connection
                Connection conn = connDetail.getConnection();
                try
                {
                    if (conn != null && !conn.isClosed())
                    {
                        resetConnection(conn);
                    }
                }
                catch (Exception e)
                {
                    // Should better not happen -> but ignore it in that case...
                	e.printStackTrace();
                }
            }

            // Remove from map
            sqlWorkspaceConnMap.remove(connId);
        }
    }


    /**
     * Returns true, when a sqlWorkspace connection for the id was established
     * already and is still usable.
     * 
     * @param connId
     * @return
     */
    @Override
    public boolean isSQLWorkspaceConnectionUsable(String connId)
    {
        if (sqlWorkspaceConnMap != null)
        {
            // The result reflects the detail's own isUsable check. An ID with no cached connection
            // gives false.
            ConnectionDetail connDetail = (ConnectionDetail) sqlWorkspaceConnMap.get(connId);
            if (connDetail != null)
            {
                return connDetail.isUsable();
            }
        }
        return false;
    }

    
    /**
     * Returns the number of connections for SQL QueryViews in this ConnectionInfo.
     * 
     * @return
     */
    @Override
    public int getSQLWorkspaceConnectionCount()
    {
        if (sqlWorkspaceConnMap != null)
        {
            return sqlWorkspaceConnMap.size();
        }
        return 0;
    }
    
    
    /**
	 * Sets a named savepoint to the connection.
	 * 
	 * @param conn
	 * @param savePointName
	 * @throws SQLException
	 */
	@Override
	public void setSavepoint(Connection conn, String savePointName) throws SQLException
	{
		PreparedStatement pstmt = null;
		try {			
			// The name is inserted into the SQL text as is, so it must already be a valid
			// identifier. A prepared statement cannot bind an identifier.
			pstmt = conn.prepareStatement("SAVE TRANSACTION " + savePointName); //$NON-NLS-1$
			pstmt.execute();
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}
	
	
	/** 
	 * Rolls back to the given savepoint (executes a 
	 * "ROLLBACK TRANSACTION" statement on the connection).
	 * 
	 * @param conn
	 * @param savePointName
	 * @throws SQLException
	 */
	@Override
	public void rollbackToSavepoint(Connection conn, String savePointName) throws SQLException
	{
		PreparedStatement pstmt = null;
		try
		{			
			// The savepoint name is inserted into the SQL text as is, as in setSavepoint.
			pstmt = conn.prepareStatement("ROLLBACK TRANSACTION " + savePointName); //$NON-NLS-1$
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
     * Delete specified records from the plan table.
     * <p>
     * For this database, this implementation does nothing.
     * 
     * @param connection
     * @param deleteParamMap
     * @throws SQLException
     */
    @Override
    public void deletePlanTable(Connection connection, HashMap<String, Object> deleteParamMap)
            throws SQLException
    {
        
    }
    
	
    /**
	 * Similar to <code>getSQLWorkspaceSqlMap(Connection)</code> but return a
	 * sql map session as result.
	 * 
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	@Override
	public SqlMapSession getSQLWorkspaceSqlMapSession(Connection conn)
			throws Exception
	{
		SqlMapSession sqlMapSession = null;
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
	 * Creates a sqlMapClient for SQL QueryView functions of specific database
	 * and sets it to the Connection object stored in the PluginData object.
	 * <p>
	 * Does not close or commit the given connection, it's still open when
	 * return.
	 * 
	 */
	@Override
	protected SqlMapClient getSQLWorkspaceSqlMap(Connection conn)
			throws Exception
	{
		SqlMapClient sqlMap = null;
		ConnectionDetail connDetail = getConnectionDetail(conn);

		if (connDetail != null)
		{
			sqlMap = connDetail.getSqlMapClient();

			if (sqlMap == null)
			{
				String version = PluginUtils
						.getPluginVersion("org.zendarex.angelus.product"); //$NON-NLS-1$
				
				sqlMap = createIBatisSqlMap(
						"org/zendarex/angelus/product/functions/sqlWorkspace/data/ibatis/config/sqlMapConfigMSSQL.xml", //$NON-NLS-1$
						version);
					
				sqlMap.setUserConnection(conn);
				connDetail.setSqlMapClient(sqlMap);
			}
		}
		return sqlMap;
	}
	
	
	
    /**
	 * Creates a sqlMapClient for common function of specific database and sets
	 * it to the Connection object stored in the PluginData object.
	 * <p>
	 * Does not close or commit the given connection, it's still open when
	 * return.
	 * 
	 */
	@Override
	protected synchronized SqlMapClient getCommonSqlMap(
			Connection connection) throws Exception
	{
		SqlMapClient sqlMap = null;
		ConnectionDetail connDetail = getConnectionDetail(connection);

		// There is no null check on the detail, so the connection must already have a detail
		// registered with this info.
		if (connDetail.getSqlMapClient() == null)
		{
			String version = PluginUtils
					.getPluginVersion("org.zendarex.angelus.product");
			
			sqlMap = createIBatisSqlMap(
					"/org/zendarex/angelus/product/common/data/ibatis/config/sqlMapConfigMSSQL.xml", //$NON-NLS-1$
					version);
			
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
	 * Creates a sqlMapSession for common function of specific database and sets
	 * it to the Connection object stored in the PluginData object.
	 * <p>
	 * Does not close or commit the given connection, it's still open when
	 * return.
	 * 
	 */
	@Override
	public synchronized SqlMapSession getCommonSqlMapSession(
			Connection connection) throws Exception
	{
		SqlMapSession sqlMapSession = null;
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
     * Gets a statement audit connection to this MSSQL database.
     * 
     * @return A connection for further operations on this connection.
     * @throws SQLException
     */
    @Override
    public synchronized Connection getStmtAuditConnection() throws SQLException
    {
        Connection connection = null;
        if (stmtAuditConnDetail == null)
        {
            if (isInvalidPassword)
            {
                // Don't try to connect again -> password unchanged would cause block by user
                throw invalidPasswordException;
            }

            try
            {
                stmtAuditConnDetail = (ConnectionDetailMSSQL) createConnection();
            }
            catch (SQLException e)
            {
                // Check for wrong login by host
                int errorCode = e.getErrorCode();
                if (errorCode == 18456)
                {
                    isInvalidPassword = true;
                    invalidPasswordException = e;
                }
                throw e;
            }
            
            // Get the Infos of the license(expiration date)
		    PluginInstance pluginInstance = PluginInstance.getInstance();
		    LicenseInfo licenseInfo = pluginInstance.getLicenseInfo();
            
            // The same license check as the other connection types runs before the audit SQL map
            // is built.
            connection = stmtAuditConnDetail.getConnection();
            
            // If Date of Database is out of Expiration date of the license, Disconnect from Database
			if (isInExpirationDate(connection, licenseInfo.getExpireDate()) == true)
			{
				stmtAuditConnDetail.close();
				connection = null;
				throw new SQLException(NLS_Constants.EXCEPTION_ConnectionInfoMARIADB_0);
			}
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			try
			{
				getStmtAuditSqlMap(connection);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
        }
        else
        {
            connection = stmtAuditConnDetail.getConnection();

            // Look first, whether the connection is still valid
            if (connection == null || connection.isClosed())
            {
                // Resets all connection related attributes of the cached connection
                resetConnection(connection);
                stmtAuditConnDetail = null; 
                // stmtAuditConnDetail was cleared just above, so this call creates a new
                // connection instead of looping.
                connection = getStmtAuditConnection();
            }
        }

        return connection;
    }
    
    
    /**
	 * Creates a sqlMapClient for statement audit functions of specific database and
	 * sets it to the Connection object stored in the PluginData object.
	 * <p>
	 * Does not close or commit the given connection, it's still open when
	 * return.
	 * 
	 */
	private synchronized SqlMapClient getStmtAuditSqlMap(Connection connection)
			throws Exception
	{
		SqlMapClient sqlMap = null;
		ConnectionDetail connDetail = getConnectionDetail(connection);

		if (connDetail != null)
		{
			sqlMap = connDetail.getSqlMapClient();
			if (sqlMap == null)
			{
				String version = PluginUtils
						.getPluginVersion("org.zendarex.angelus.product");
				sqlMap = createIBatisSqlMap(
						"/org/zendarex/angelus/product/functions/objectBrowser/data/ibatis/config/sqlMapConfigStmtStorageMSSQL.xml", //$NON-NLS-1$
						version);
				sqlMap.setUserConnection(connection);				
				connDetail.setSqlMapClient(sqlMap);
			}
		}
		return sqlMap;
	}
	
	
	/**
	 * Creates a SqlMapSession for statement audit iBATIS functions of specific
	 * database and sets it to the Connection object stored in the PluginData
	 * object.
	 * <p>
	 * Does not close or commit the given connection, it's still open when
	 * return.
	 * 
	 */
	@Override
	public synchronized SqlMapSession getStmtAuditSqlMapSession(
			Connection connection) throws Exception
	{
		SqlMapSession sqlMapSession = null;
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
     * Retrieves the list of schema for current connection
     * @param connection
     * @return
     * @throws SQLException
     */
    @Override
    public List getSchemaList(Connection connection) throws SQLException {
        ArrayList schemaList = new ArrayList();
        Statement stmt = null;
        ResultSet rs = null;
        try
		{
			checkOut(connection);
			stmt = connection.createStatement();
			rs = stmt.executeQuery("SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA"); //$NON-NLS-1$
			
			while (rs.next())
			{
				String schema = rs.getString(1);				
				// Null and blank schema names are dropped, and the rest are trimmed.
				if(schema != null && schema.trim().length()>0)
					{schemaList.add(schema.trim());}				
			}
		}
		catch (SQLException e)
		{
			// Errors are printed, not thrown, so a failure gives an empty or partial list.
			e.printStackTrace();
		}
		finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					/* ignore */
				}
			}
			
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					/* ignore */
				}
			}
			
        	checkIn(connection);
        	
        }		
		return schemaList;
    }
    
    
    /**
     * Retrieves the list of table for connection and schema
     * @param connection
     * @return
     * @throws SQLException
     */
    @Override
    public List getTableList(Connection connection, String schema) throws SQLException 
	{
        ArrayList tableList = new ArrayList();
        try
		{
        	HashMap<String, Object> paramMap = new HashMap<String, Object>();
			// __SCHEMA__ is the parameter name passed to the catalog SQL id below.
			paramMap.put("__SCHEMA__", schema); //$NON-NLS-1$
			getParameterMap(paramMap);
			
			// Clearing the stored session makes getCatalogSqlMapSession open a new session rather
			// than reuse one left on this connection by another function.
			resetSqlMapSession(connection);
			IBatisSqlAction action = new IBatisSqlAction();

			action.setConnectionKey(getConnectionKey());
			action.setSqlMapSession(getCatalogSqlMapSession(connection));
			action.setParameterMap(paramMap);
			action.setSqlId("catalog.table.import.mssql.common.getTableList"); //$NON-NLS-1$
			action.setTarget(null);
	
			//
			// Action ausfuehren
			//
			action.run();
			
			SqlResult result = action.getSqlResult();

			if (result != null)
			{
				if (result.getException() == null)
				{
					// Collect the table names
					Iterator<List<Object>> iter = result.getRows().iterator();
					while (iter.hasNext())
					{
						String temp = (String) iter.next().get(0);						
						// Table names are trimmed before they are returned.
						tableList.add(temp.trim());
					}										
				}
				else
				{
		            // A failed statement is shown to the user in a dialog, and the method returns
		            // an empty list.
		            MessageDialog.openError(Display.getDefault().getActiveShell(), 
		                    NLS_Constants.LABEL_Error, 
		            		NLS_Constants.MESSAGE_ERROR_TABLE_LIST,
		                    result.getException());						
				}
			}
		}
		catch (Exception e)
		{			
			// Any other failure is only printed, and the method returns the names collected so
			// far.
			e.printStackTrace();				
		}
		
		return tableList;	        
    }
    
    
    /**
     * Retrieves a list of all databases
     * @param connection
     * @return
     * @throws SQLException
     */
    public List getDatabaseList(Connection connection) throws SQLException {
        List rtnList = new ArrayList();
        Statement stmt = null;
        ResultSet rs = null;
        try {        	
        	checkOut(connection);
        	stmt = connection.createStatement();        	
        	rs = stmt.executeQuery(" SELECT NAME  " + //$NON-NLS-1$
        			 	"FROM sys.databases " + //$NON-NLS-1$
        			 	"ORDER BY 1"); //$NON-NLS-1$

	        // ORDER BY 1 sorts by NAME. Null names are skipped.
	        while (rs != null && rs.next()) {
	            String value = rs.getString(1);
	            if (value != null)
	            {
	                rtnList.add(value);
	            }
	        }
        } catch (SQLException e) {
            // something went wrong while retrieving the data
            e.printStackTrace();
        }  finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					/* ignore */
				}
			}
			
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					/* ignore */
				}
			}

			checkIn(connection);
		}
        
        return rtnList;
    }
    
    
    /**
     * Retrieves the current Database on this connection.
     * 
     * @param connection
     * @return the name of the current database
     * @throws SQLException
     */
    public String getCurrentDatabase(Connection connection) throws SQLException 
    {
        // The configured database is the result when the query returns no row or fails. Either way
        // the result is trimmed.
        String database = getDatabase();
        Statement stmt = null;
        ResultSet rs = null;
        try {
        	checkOut(connection);
        	stmt = connection.createStatement();
        	rs = stmt.executeQuery("SELECT DB_NAME()"); //$NON-NLS-1$
	        if (rs.next()) {
	            database = rs.getString(1);
	        }
        } catch (SQLException e) {
            // something went wrong while retrieving the data
            e.printStackTrace();
        }  finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					/* ignore */
				}
			}
			
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					/* ignore */
				}
			}

			checkIn(connection);
		}
        
        return database != null ? database.trim() : null;
    }
    
    
    /**
     * Sets the Database of the connection.
     * 
     * @param connection
     * @param database
     * @throws SQLException
     */
    public void setCurrentDatabase(Connection connection, String database) throws SQLException 
    {
        Statement stmt = null;
        ResultSet rs = null;
        try {
        	checkOut(connection);
        	stmt = connection.createStatement();
            // The database name is inserted into the USE statement as is.
            stmt.executeUpdate ("USE " + database); //$NON-NLS-1$
	        // The detail's database is updated only when USE succeeded, because a failure jumps
	        // straight to the catch block.
	        ConnectionDetail connDetail = getConnectionDetail(connection);
	        if (connDetail instanceof ConnectionDetailMSSQL)
	        {
	        	((ConnectionDetailMSSQL)connDetail).setDatabase(database);
	        }
        } catch (SQLException e) {
            // something went wrong while changing the database
            e.printStackTrace();
        }  finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					/* ignore */
				}
			}
			
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					/* ignore */
				}
			}

			checkIn(connection);
		}
    }
    
    /**
     * Retrieves the current Schema on this connection.
     * 
     * @param connection
     * @return the name of the current schema
     * @throws SQLException
     */
    @Override
    public String getCurrentSchema(Connection connection) throws SQLException {
        // The user name is the result when the query returns no row or fails.
        String schema = getUser();
        Statement stmt = null;
        ResultSet rs = null;
        try {
        	checkOut(connection);
        	stmt = connection.createStatement();
        	rs = stmt.executeQuery("SELECT SCHEMA_NAME()"); //$NON-NLS-1$
	        if (rs.next()) {
	        	schema = rs.getString(1);
	        }
        } catch (SQLException e) {
            // something went wrong while retrieving the data
            e.printStackTrace();
        }  finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					/* ignore */
				}
			}
			
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					/* ignore */
				}
			}

			checkIn(connection);
		}
        
        return schema != null ? schema.trim() : null;
    }
    
    /**
     * Sets the schema of the connection. Does nothing for this database.
     * 
     * @param connection
     * @param schema
     * @throws SQLException
     */
    public void setCurrentSchema(Connection connection, String schema) throws SQLException {
    }
    
    /**
     * Retrieves the current TransactionIsolation on this connection.
     * RR = SERIALIZABLE
     * RS = REPEATABLE READ
     * CS = READ COMMITTED
     * UR = READ UNCOMMITTED
     * @param connection
     * @return 
     * @throws SQLException
     */
    public String getCurrentIsolation(Connection connection) throws SQLException {
        String isolation = null;
        try {
        	checkOut(connection);
        	// Only the four standard JDBC levels are mapped. Any other value, such as
        	// TRANSACTION_NONE or a driver-specific level, yields null.
        	int iso = connection.getTransactionIsolation();
        	switch (iso)
        	{
        	case Connection.TRANSACTION_READ_COMMITTED: isolation = "READ COMMITTED";break;
        	case Connection.TRANSACTION_READ_UNCOMMITTED: isolation = "READ UNCOMMITTED";break;
        	case Connection.TRANSACTION_REPEATABLE_READ: isolation = "REPEATABLE READ";break;
        	case Connection.TRANSACTION_SERIALIZABLE: isolation = "SERIALIZABLE";break;
        	}
        } catch (SQLException e) {
            // something went wrong while retrieving the data
            e.printStackTrace();
        }  finally {
			checkIn(connection);
		}
        
        return isolation;
    }
    
    /**
     * Sets the isolation of the connection.
     * 
     * @param connection
     * @param isolation
     * @throws SQLException
     */
    public void setCurrentIsolation(Connection connection, String isolation) throws SQLException {
        if (isolation != null && isolation.length() > 0) {
            try{
            	checkOut(connection);
            	// An unrecognised name leaves iso at 0, which is Connection.TRANSACTION_NONE, and
            	// that value is passed to the driver.
            	int iso = 0;
            	// Names are matched without regard to case, using the same spellings
            	// getCurrentIsolation returns.
            	if (isolation.equalsIgnoreCase("READ COMMITTED")) iso = Connection.TRANSACTION_READ_COMMITTED;
            	else if (isolation.equalsIgnoreCase("READ UNCOMMITTED")) iso = Connection.TRANSACTION_READ_UNCOMMITTED;
            	else if (isolation.equalsIgnoreCase("REPEATABLE READ")) iso = Connection.TRANSACTION_REPEATABLE_READ;
            	else if (isolation.equalsIgnoreCase("SERIALIZABLE")) iso = Connection.TRANSACTION_SERIALIZABLE;
            	
            	connection.setTransactionIsolation(iso);
            } catch (SQLException e) {
                // something went wrong while setting the isolation
                e.printStackTrace();
                // Unlike the getters, this rethrows the failure; checkIn still runs in the finally
                // block.
                throw e;
            }  finally {
				checkIn(connection);
			}
        }       
    }
    
    @Override
    public boolean isConnectedToZOS() {
		// this is not a MVS-connection
		return false;
	}
    
    public boolean isFailover() {
		// this is not a failover-connection
		return false;
	}

    @Override
    public String getCatalogSchema() {   	
    	// This returns null while no connection history has been set.
    	return connHistoryInfoMSSQL != null ? connHistoryInfoMSSQL.getCatalogSchema() : null;
    }

    @Override
    public void setCatalogSchema(String catalogSchema) {   
    	// Without a connection history the value is dropped.
    	if (connHistoryInfoMSSQL != null) {
    		connHistoryInfoMSSQL.setCatalogSchema(catalogSchema);
    	} 	
    }
    
    public String getDefaultSchema() {
        return connHistoryInfoMSSQL != null ? connHistoryInfoMSSQL.getDefaultSchema() : null;
    }
    
    
    public void setDefaultSchema(String defaultSchema) {    	
    	if (connHistoryInfoMSSQL != null) {
    		connHistoryInfoMSSQL.setDefaultSchema(defaultSchema);
    	}    	
    }
    
    public String getSQLWorkspaceSchema() {
        return connHistoryInfoMSSQL != null ? connHistoryInfoMSSQL.getSQLWorkspaceSchema() : null;
    }

    /**
     * This setter does nothing. The workspace schema is stored only by getSQLWorkspaceConnection
     * through the history.
     */
    public void setSQLWorkspaceSchema(String queryViewSchema) {
    }

    public String getSQLIteratorSchema() {
        return connHistoryInfoMSSQL != null ? connHistoryInfoMSSQL.getSQLIteratorSchema() : null;
    }

    /**
     * Without a connection history the value is dropped.
     */
    public void setSQLIteratorSchema(String timerSQLSchema) {    	
    	if (connHistoryInfoMSSQL != null) {
    		connHistoryInfoMSSQL.setSQLIteratorSchema(timerSQLSchema);
    	}
    }

    @Override
    public MetaDataMSSQL getMetaData() {
    	// The metadata object is created on first use and then reused for the lifetime of this
    	// instance.
    	if (metaData == null){
    		metaData = new MetaDataMSSQL(getConnectionKey());
    	}
    	return metaData;
    }
    
    /**
     * This method does nothing. Schema changes for a workspace ID are not tracked here.
     */
    public void setSchemaOfConnId(String connId, String schema) throws SQLException {   	
    	//Not used
    }

    public void setIsolationOfConnId(String connId, String isoLevel) throws SQLException {   	
    	if (connId == null)
    	{
    		connId = "SQLWorkspace default"; //$NON-NLS-1$
    	}

        ConnectionDetailMSSQL connDetail = sqlWorkspaceConnMap.get(connId);

        // Only an existing cached detail is updated. An unknown ID is ignored, and the connection
        // itself is not changed.
        if (connDetail != null)
        {
        	connDetail.setIsolationLevel(isoLevel);
        }
    }
}
