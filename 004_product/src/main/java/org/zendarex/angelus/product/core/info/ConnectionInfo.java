/*
 * Holds the state and shared operations of one database connection profile, on top of a base
 * connection type, and leaves the vendor-specific pieces (sessions, workspace connections,
 * savepoints, schema lists, metadata) to subclasses. Subclasses must implement init(), which the
 * constructors run when asked to. Oracle DBMS_OUTPUT capture is tracked in two places: one flag
 * for connections passed in directly, and a per-id map for SQL workspace connections. To read
 * output, enable first, then read, then disable. Background jobs, the SQL assist action and an
 * ODBC detail are also kept here, and a connection key built from the profile fields ties them to
 * views.
 */
package org.zendarex.angelus.product.core.info;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapSession;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.connections.models.ConnectionHistory;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.sub.sqlAssist.AssistAction;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.info.ConnectionBaseInfo;
import org.zendarex.develop.plugin.info.ODBCConnectionDetail;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Each constructor sets the application name from the plugin's executing version before any
 * optional init(). The no-argument form does neither.
 */
public abstract class ConnectionInfo extends ConnectionBaseInfo implements ICatalogConnectionInfo {
	
	protected String connName = "";
	protected ConnectionHistory connHistoryInfo = null;
	protected ConnectionAuthInfo authInfo = new ConnectionAuthInfo();
	protected Angelus6Info ngls6Info = new Angelus6Info();
	protected AssistAction sqlAssistAction = null;
	protected ODBCConnectionDetail odbcConnectionDetail = null;
	protected boolean enableDBMS_OUTPUT = false;
	protected boolean isSaveStmtHistory = false;
	protected boolean isSaveExplainResult = false;
	/**
	 * Maps a workspace connection id to whether DBMS_OUTPUT is enabled there. It is created on the
	 * first successful enable, so null means no workspace connection was ever enabled.
	 */
	protected LinkedHashMap<String, Boolean> dbmsOutputStatusMap = null;
	/**
	 * Background jobs bound to this connection. Adding or removing through addBGjob and
	 * removeBGjob also tells the connection view to refresh.
	 */
	protected List<Job> bgJobList = new ArrayList<Job>();

	/**
	 * Guarded by the synchronized checkOutAssist and checkInAssist pair. isUsableAssist reports
	 * true only between a check-in and the next check-out.
	 */
	protected boolean isRunningAssist = false;
	
	public ConnectionInfo() {
	}	

	public ConnectionInfo(String connName, String dbAlias, String user, String password, boolean isInit) {
		super(dbAlias, user, password, true);
		this.connName = connName;
		if(PluginInstance.getInstance().getExecutingVersion()==PluginInstance.EXECUTING_ANGELUS){
			setApplName("Angelus");
		}else{
			setApplName("Angelus6");
		}
		if (isInit) {
			// init() runs inside the superclass constructor, so subclass field initializers have
			// not yet run when the override executes.
			init();
		}
	}
	
	public ConnectionInfo(String connName, String ipAddress, String port, String database, 
			Properties properties, boolean isInit) {
		super(ipAddress, port, database, properties);
		this.connName = connName;
		if(PluginInstance.getInstance().getExecutingVersion()==PluginInstance.EXECUTING_ANGELUS){
			setApplName("Angelus");
		}else{
			setApplName("Angelus6");
		}
		
		if (isInit) {
			init();
		}
	}
	
	@Override
	public String getConnName() {
		return connName;
	}
	
	protected abstract void init();
	
	@Override
	public void dispose() {
		super.dispose();
	}
	
	public synchronized boolean isUsableAssist(){
		return !this.isRunningAssist;
	}
	
	public synchronized void checkOutAssist(){
		this.isRunningAssist = true;
	}
	
	public synchronized void checkInAssist(){
		this.isRunningAssist = false;
	}
	
	/**
	 * Fills in only the keys that are absent or mapped to null, so values the caller set win. A
	 * null argument gives a new map. The version is left-padded with "0" to two digits: major 9
	 * and minor 7 give __DB_VERSION__ "09" and __DB_VERSION_FULL__ "0907".
	 */
	public HashMap getParameterMap(HashMap paramMap){
		if(paramMap==null){
			paramMap = new HashMap();
		}
		if(paramMap.get("__DB_VERSION__")==null){
			paramMap.put("__DB_VERSION__",  StringUtils.lPadding(String.valueOf(super.getConnectedMajorVersion()), 2, "0"));
		}
		if(paramMap.get("__DB_VERSION_FULL__")==null){
			paramMap.put("__DB_VERSION_FULL__",  
						StringUtils.lPadding(String.valueOf(super.getConnectedMajorVersion()), 2, "0")+
						StringUtils.lPadding(String.valueOf(super.getConnectedMinorVersion()), 2, "0"));
		}
		if(paramMap.get("__KINDOFDB__")==null){
			paramMap.put("__KINDOFDB__",  super.getKindOfDBString());
		}
		
		LicenseInfo licenseInfo = PluginInstance.getInstance().getLicenseInfo();
		if(paramMap.get("LICENSE_CUSTOMER_NAME")==null){
			paramMap.put("LICENSE_CUSTOMER_NAME",  licenseInfo.getCustomerName());
		}
		
		return paramMap;
	}
	
	/**
	 * Closes the session if it is not null. A failure to close is printed and swallowed, so
	 * callers can use this in finally blocks.
	 */
	public void closeSqlMapSession(SqlMapSession sqlMapSession){
		if(sqlMapSession!=null){
			try{sqlMapSession.close();}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The view is notified in finally, so it refreshes even if the list update throws. The view
	 * looked up by getConnectionKey() must exist, or the notification fails with a null pointer.
	 */
	public void addBGjob(Job job) {
		try{
			bgJobList.add(job);
		}finally{
			PropertyChangeListener pcl = PluginInstance.getInstance().getConnectionView(getConnectionKey());
			pcl.propertyChange(new PropertyChangeEvent(this, "PROP_DIRTY", null, null));
		}
	}
	
	public void removeBGjob(Job job) {
		try{
			bgJobList.remove(job);
		}finally{
			PropertyChangeListener pcl = PluginInstance.getInstance().getConnectionView(getConnectionKey());
			pcl.propertyChange(new PropertyChangeEvent(this, "PROP_DIRTY", null, null));
		}
	}
	
	public List<Job> getBGjobList() {
		return bgJobList;
	}
	
	/**
	 * Falls back to 0 when no connection history is attached.
	 */
	public int getColorIndex(){
		int idx = 0;
		if(connHistoryInfo!=null){
			idx = connHistoryInfo.getColorIndex();
		}
		return idx;
	}
	
	protected abstract SqlMapClient getCommonSqlMap(Connection conn) throws Exception;
	public abstract SqlMapSession getCommonSqlMapSession(Connection conn) throws Exception;
	
	public String getConnectionKey(){
		return getConnectionKey(getConnName(), getIpAddress(), getPort(), getDatabase(), getUser());
	}
	
	/**
	 * Joins the fields as connName/ip:port/database/user. For example, "c1", "host", "5000", "db",
	 * "u1" give "c1/host:5000/db/u1". Null parts appear as the text "null".
	 */
	public static String getConnectionKey(String connName, String ipAddress, String port, String databaseName, String user) {
		StringBuilder sb = new StringBuilder();
		
		sb.append(connName).append("/");
		sb.append(ipAddress).append(":").append(port).append("/");
		sb.append(databaseName).append("/");
		sb.append(user);
		return sb.toString();
	}

	public void setConnectionHistory(ConnectionHistory connHistoryInfo) {
		this.connHistoryInfo = connHistoryInfo;
	}
	
	public ConnectionHistory getConnectionHistory() {
		return connHistoryInfo;
	}

	/**
	 * Unlike the connection key, this leaves out the connection name and uses underscores, for
	 * example host_5000_db_u1.
	 */
	public String getFileName(){
		String fileName = new StringBuilder().append(ipAddress).append("_").append(port).append("_")
			.append(database).append("_").append(user).toString();
		return fileName;
	}
	
	public ConnectionAuthInfo getAuthInfo() {
		return authInfo;
	}
	
	public Angelus6Info getAngelus6Info() {
		return ngls6Info;
	}
	
	/**
	 * Created lazily once per instance. It is keyed by the connection key and database kind
	 * current at that first call.
	 */
	public synchronized AssistAction getSqlAssistAction(){
		if(sqlAssistAction==null){
			sqlAssistAction = new AssistAction(getConnectionKey(), getKindOfDB());
		}
		
		return sqlAssistAction;
	}
	
	/**
	 * Reuses the cached ODBC detail only when its file path equals filePath and its connection is
	 * still open. Otherwise a closed connection is reset and removed from connectionMap, the cache
	 * is cleared, and the method calls itself once. That second call takes the null branch,
	 * creates a new detail and registers its connection.
	 */
	public ODBCConnectionDetail getOdbcConnInfo(String filePath, int check) throws SQLException {
		if(odbcConnectionDetail==null){
			odbcConnectionDetail = new ODBCConnectionDetail();
			odbcConnectionDetail.createConnection(filePath, check);
			connectionMap.put(odbcConnectionDetail.getConnection(), odbcConnectionDetail);
		}else{
			String odbcFilePath = odbcConnectionDetail.getFilePath();
			Connection conn = odbcConnectionDetail.getConnection();
			
			if(odbcFilePath==null || conn==null || 
					(odbcFilePath!=null && !odbcFilePath.equals(filePath)) ||
					(conn!=null && conn.isClosed())){
				if(conn!=null && conn.isClosed()){
					resetConnection(conn);					
					connectionMap.remove(odbcConnectionDetail.getConnection());
				}
				
				odbcConnectionDetail = null;
				getOdbcConnInfo(filePath, check);
			}
		}
		
		return odbcConnectionDetail; 
	}
	
	public boolean isEnableDBMS_OUTPUT() {
		return enableDBMS_OUTPUT;
	}
	
	public boolean isEnableSQLWorkspaceDbmsOutput(String connId){
		if(this.dbmsOutputStatusMap!=null && this.dbmsOutputStatusMap.get(connId)!=null){
			return this.dbmsOutputStatusMap.get(connId);
		}
		
		return false;
	}
	
	/**
	 * A bufferSize of zero or less passes SQL NULL to DBMS_OUTPUT.ENABLE. A failure returns false
	 * and leaves the flag unchanged, unless the connection is closed, in which case the exception
	 * is rethrown.
	 */
	public boolean enableDBMS_OUTPUT(Connection conn, int bufferSize) throws Exception {
		boolean rtn = true;
		CallableStatement stmt = null;	
		try {
			stmt = conn.prepareCall("{CALL DBMS_OUTPUT.ENABLE(?)}");
			if(bufferSize>0){
				stmt.setInt(1,  bufferSize);
			}else{
				stmt.setNull(1,  java.sql.Types.INTEGER);
			}
			stmt.execute();
			
			enableDBMS_OUTPUT = true;
		} catch(Exception e){
			rtn = false;
			// only a closed connection is reported to the caller
			if(conn.isClosed()){
				throw e;
			}
		}finally {
			try{ if(stmt != null) stmt.close(); } catch(SQLException ignored){}
		}
		
		return rtn;
	}
	
	/**
	 * Same procedure as enableDBMS_OUTPUT, but on the workspace connection for connId, with the
	 * result recorded in dbmsOutputStatusMap. On failure an existing entry is set to false, but no
	 * new entry is added.
	 */
	public boolean enableSQLWorkspaceDbmsOutput(String connId, int bufferSize) throws Exception {
		boolean isEnable = true;
		CallableStatement stmt = null;
		
		if(connId!=null){
			Connection conn = null;
			try {
				conn = getSQLWorkspaceConnection(connId);
				stmt = conn.prepareCall("{CALL DBMS_OUTPUT.ENABLE(?)}");
				if(bufferSize>0){
					stmt.setInt(1,  bufferSize);
				}else{
					stmt.setNull(1,  java.sql.Types.INTEGER);
				}
				stmt.execute();
				
				if(this.dbmsOutputStatusMap==null){
					this.dbmsOutputStatusMap = new LinkedHashMap<String, Boolean>();
				}
				this.dbmsOutputStatusMap.put(connId, isEnable);
			} catch(Exception e){
				isEnable = false;
				if(this.dbmsOutputStatusMap!=null && this.dbmsOutputStatusMap.containsKey(connId)){
					this.dbmsOutputStatusMap.put(connId, isEnable);
				}
				// only a closed connection is reported to the caller
				if(conn!=null && conn.isClosed()){
					throw e;
				}
			}finally {
				try{ if(stmt != null) stmt.close(); } catch(SQLException ignored){}
			}			
		}
				
		return isEnable;
	}
	
	/**
	 * The flag is cleared before DISABLE runs, so the connection counts as disabled even when the
	 * call fails. When output was never enabled, no call is made and the result is true.
	 */
	public boolean disableDBMS_OUTPUT(Connection conn) throws Exception {
		boolean rtn = true;
		if(enableDBMS_OUTPUT){
			enableDBMS_OUTPUT = false;
			
			CallableStatement stmt = null;	
			try {
				stmt = conn.prepareCall("{CALL DBMS_OUTPUT.DISABLE}");
				stmt.execute();
			} catch(Exception e){
				rtn = false;
				// only a closed connection is reported to the caller
				if(conn.isClosed()){
					throw e;
				}
			}finally {
				try{ if(stmt != null) stmt.close(); } catch(SQLException ignored){}
			}
		}
		
		return rtn;
	}
	
	/**
	 * Acts only when the map holds true for connId. Otherwise nothing is sent and true is
	 * returned. The entry is set to false before DISABLE runs.
	 */
	public boolean disableSQLWorkspaceDbmsOutput(String connId) throws Exception {
		boolean isDisabled = true;
		if(connId!=null && this.dbmsOutputStatusMap!=null && this.dbmsOutputStatusMap.get(connId)!=null){
			if(this.dbmsOutputStatusMap.get(connId)){
				this.dbmsOutputStatusMap.put(connId, false);
				
				CallableStatement stmt = null;
				Connection conn = null;
				try {
					conn = getSQLWorkspaceConnection(connId);
					stmt = conn.prepareCall("{CALL DBMS_OUTPUT.DISABLE}");
					stmt.execute();
				} catch(Exception e){
					isDisabled = false;
					// only a closed connection is reported to the caller
					if(conn!=null && conn.isClosed()){
						throw e;
					}
				}finally {
					try{ if(stmt != null) stmt.close(); } catch(SQLException ignored){}
				}				
			}
		}
		
		return isDisabled;
	}
	
	/**
	 * Convenience form that collects output into a string. Any exception is printed and the result
	 * is null.
	 */
	public String getDBMS_OUTPUT(Connection conn){
		String rtn = null;
		try {
			rtn = getDBMS_OUTPUT(conn, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		return rtn;
	}
	
	/**
	 * Calls GET_LINE until its status parameter is nonzero; status 0 means a line was returned. A
	 * trailing "*** SKIP ***" is stripped with no newline, so the next line continues it. A
	 * trailing "*** NL ***" becomes "\n", so "ab*** NL ***" yields "ab\n". Any other line gets
	 * "\n" appended. With outFile set, lines are appended to that file and null is returned. Null
	 * is also returned when output is disabled or nothing was read. Read errors are printed, not
	 * thrown.
	 */
	public String getDBMS_OUTPUT(Connection conn, File outFile) throws Exception {
		StringBuffer sb = null;
		if(enableDBMS_OUTPUT){
			CallableStatement stmt = null;
			BufferedWriter bw = null;
			try {
				stmt = conn.prepareCall("{CALL DBMS_OUTPUT.GET_LINE(?,?)}");
				stmt.registerOutParameter(1, Types.VARCHAR);
				stmt.registerOutParameter(2, Types.NUMERIC);
				int status = 0;
				do {
					stmt.execute();
					status = stmt.getInt(2);
					
					if(status == 0){
						String readOutput = stmt.getString(1);
						if(readOutput!=null){
							if(readOutput.endsWith("*** SKIP ***")){
								readOutput = readOutput.substring(0, readOutput.length()-"*** SKIP ***".length());
							}else if(readOutput.endsWith("*** NL ***")){
								readOutput = readOutput.substring(0, readOutput.length()-"*** NL ***".length())+"\n";
							}else{
								readOutput = readOutput+"\n";
							}
							
							if(outFile!=null){
								if(bw==null) {
									bw = new BufferedWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(outFile, true))));
								}
								bw.write(readOutput);
							}else{
								if(sb==null){
									sb = new StringBuffer();
								}
								sb.append(readOutput);
							}
						}
					}
				}while(status == 0);
			} catch(Exception e) {
				e.printStackTrace();
			}finally {
				if(stmt!=null) try {stmt.close();} catch (SQLException e) {}
				if(bw!=null) try {bw.close();} catch (Exception e) {}
			}			
		}
		
		return sb!=null?sb.toString():null;
	}
	
	/**
	 * Workspace form of getDBMS_OUTPUT. It reads only when dbmsOutputStatusMap holds true for
	 * connId and uses the same loop and marker rules on that id's connection.
	 */
	public String getSQLWorkspaceDbmsOutput(String connId, File outFile) throws Exception {
		StringBuffer sb = null;
		if(connId!=null && this.dbmsOutputStatusMap!=null && this.dbmsOutputStatusMap.get(connId)!=null){
			if(this.dbmsOutputStatusMap.get(connId)){
				CallableStatement stmt = null;
				BufferedWriter bw = null;
				try {
					Connection conn = getSQLWorkspaceConnection(connId);
					stmt = conn.prepareCall("{CALL DBMS_OUTPUT.GET_LINE(?,?)}");
					stmt.registerOutParameter(1, Types.VARCHAR);
					stmt.registerOutParameter(2, Types.NUMERIC);
					int status = 0;
					do {
						stmt.execute();
						status = stmt.getInt(2);
						
						if(status == 0){
							String readOutput = stmt.getString(1);
							if(readOutput!=null){
								if(readOutput.endsWith("*** SKIP ***")){
									readOutput = readOutput.substring(0, readOutput.length()-"*** SKIP ***".length());
								}else if(readOutput.endsWith("*** NL ***")){
									readOutput = readOutput.substring(0, readOutput.length()-"*** NL ***".length())+"\n";
								}else{
									readOutput = readOutput+"\n";
								}
								
								if(outFile!=null){
									if(bw==null) {
										bw = new BufferedWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(outFile, true))));
									}
									bw.write(readOutput);
								}else{
									if(sb==null){
										sb = new StringBuffer(0);
									}
									sb.append(readOutput);
								}
							}
						}
					}while(status == 0);
				} catch(Exception e) {
					e.printStackTrace();
				}finally {
					if(stmt!=null) try {stmt.close();} catch (SQLException e) {}
					if(bw!=null) try {bw.close();} catch (Exception e) {}
				}							
			}
		}
		
		return sb!=null?sb.toString():null;
	}	
	
	/**
	 * Builds an iBatis action on the catalog connection with __SCHEMA__ and __NAME__ and
	 * dispatches it asynchronously. The existence answer reaches target through that action, and
	 * the returned value does not carry it.
	 */
	public boolean checkExistTable(String schema, String name, ISqlActionTarget target){
		boolean rtn = false;
				
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("__SCHEMA__", schema);
		param.put("__NAME__", name);
		
		try {
			IBatisSqlAction action = new IBatisSqlAction();
			action.setConnectionKey(getConnectionKey());
			action.setParameterMap(param);
			action.setSqlMapSession(getCatalogSqlMapSession(getCatalogConnection()));
			action.setTarget(target);
			action.setId("existTableCheck");
			
			String sqlID = "common.object.check.exist.TABLE";
			if(this instanceof ConnectionInfoORACLE){
				sqlID = "common.object.check.exist.TABLE";
			}else if(this.isConnectedToZOS()){
				sqlID = "common.object.check.exist.TABLE";
			}			
			action.setSqlId(sqlID);
			
			// the result is delivered asynchronously to the target
			try {
				ThreadDispatcher.async(action, "existTableCheck");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}
	
	public abstract Connection getSQLWorkspaceConnection(String connId) throws SQLException;
	
	public abstract void releaseSQLWorkspaceConnection(String connId);
	
	public abstract boolean isSQLWorkspaceConnectionUsable(String connId);
	
	public abstract int getSQLWorkspaceConnectionCount();
	
	public abstract void setSavepoint(Connection conn, String savepointName) throws SQLException;
	
	public abstract void rollbackToSavepoint(Connection conn, String savepointName) throws SQLException;
	
	public abstract void deletePlanTable(Connection conn, HashMap<String, Object> param) throws SQLException;
	
	public abstract SqlMapSession getSQLWorkspaceSqlMapSession(Connection conn) throws Exception;

	protected abstract SqlMapClient getSQLWorkspaceSqlMap(Connection conn) throws Exception;

	public abstract List getSchemaList(Connection conn) throws SQLException;
	
	public abstract List getTableList(Connection conn, String schema) throws SQLException;
	
	public abstract String getCurrentSchema(Connection conn) throws SQLException;
	
	public boolean isSaveStmtHistory() {
		return isSaveStmtHistory;
	}
	
	public void setSaveStmtHistory(boolean isStmtStorage) {
		this.isSaveStmtHistory = isStmtStorage;
	}
	
	public boolean isSaveExplainResult() {
		return isSaveExplainResult;
	}
	
	public void setSaveExplainResult(boolean isSaveExplainResult) {
		this.isSaveExplainResult = isSaveExplainResult;
	}
	
	public abstract MetaDataDB getMetaData();

	/**
	 * Where this connection points, for tool tips: the JDBC URL of an open connection, else
	 * host:port/database (or the catalogued alias).
	 */
	public String getUrl() {
		// Locks connectionMap while iterating it. The first connection whose metadata answers
		// supplies the URL, and map order decides which one that is.
		synchronized (connectionMap) {
			for (Connection conn : connectionMap.keySet()) {
				try {
					return conn.getMetaData().getURL();
				} catch (SQLException e) {
					// closed connection: try the next one
				}
			}
		}
		// With no IP address the database field holds the catalogued alias, so it is returned
		// alone.
		if (ipAddress == null || ipAddress.length() == 0) {
			return database;
		}
		return ipAddress + ":" + port + "/" + database;
	}

	/**
	 * Server version as the menu and popup XML files compare it: major and minor, two digits each.
	 */
	public String getConnectedVersion() {
		return Utils.fullVersion(getConnectedMajorVersion(), getConnectedMinorVersion());
	}
}
