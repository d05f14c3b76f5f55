/*
 * Abstract base for catalog database connections: it builds identifying keys, fills default SQL
 * parameters, tracks background jobs, keeps a single reusable ODBC connection, and switches and
 * reads the DBMS_OUTPUT buffer. Subclasses supply the SQL map clients, the per-key SQL workspace
 * connections and the session setup, and initialize() runs from the constructors once the name and
 * application name are set. DBMS_OUTPUT has two parallel paths that share one ordering rule,
 * enable before read or disable. The catalog path is gated by the single dbmsOutputEnabled flag,
 * and the workspace path is gated by a true entry in dbmsOutputByConnection for the workspace key.
 * Adding or removing a job always sends a PROP_DIRTY event to the connection view registered under
 * this connection's key.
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

import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.connections.models.ConnectionHistory;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.sub.sqlAssist.AssistAction;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.info.ConnectionBaseInfo;
import org.zendarex.develop.plugin.info.ODBCConnectionDetail;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Shared state and behaviour for a named catalog connection; concrete subclasses implement the
 * abstract methods that create sessions, open workspace connections and list objects.
 */
public abstract class CatalogConnectionBase extends ConnectionBaseInfo implements
ICatalogConnectionInfo {

	/**
	 * Name part of getConnectionKey(); stays empty when the no-argument constructor is used.
	 */
	protected String connName = "";
	/**
	 * Source of getColorIndex(); while it is null the color index is 0.
	 */
	protected ConnectionHistory history = null;
	/**
	 * The same holder object is returned by both getCache() and getModelHolder().
	 */
	protected ConnectionModelHolder cache = new ConnectionModelHolder();
	protected ConnectionSettings sessionStore = new ConnectionSettings();

	/**
	 * Created lazily by getAssistAction() from the connection key and kind of DB at the time of
	 * the first call.
	 */
	protected AssistAction assistAction = null;
	/**
	 * The one ODBC connection of this instance; openOdbcConnection reuses it while its file path
	 * matches and its connection is open.
	 */
	protected ODBCConnectionDetail odbcDetail = null;

	/**
	 * Set only by a successful enableDbmsOutput and cleared by disableDbmsOutput; readDbmsOutput
	 * reads nothing while it is false, whichever connection is passed.
	 */
	protected boolean dbmsOutputEnabled = false;
	/**
	 * traceEnabled and verbose are only stored and returned through their accessors in this class.
	 */
	protected boolean traceEnabled = false;
	protected boolean verbose = false;
	/**
	 * Per-workspace DBMS_OUTPUT state keyed by workspace key; null until the first successful
	 * workspace enable, and an entry of false means disabled.
	 */
	protected LinkedHashMap<String,Boolean> dbmsOutputByConnection = null;

	/**
	 * Live list shared with callers of getJobs(); every change through addJob/removeJob marks the
	 * connection view dirty.
	 */
	protected List<Job> jobs = new ArrayList<Job>();

	public CatalogConnectionBase() {
		super();
	}

	public CatalogConnectionBase(String aConnName,
			String aIpAddress, String aDatabase,
			String aUser,
			boolean aInitialize) {
		super(aIpAddress, aDatabase, aUser, true);
		connName = aConnName;

		// The application name depends only on whether the workbench default interval equals 30.
		if (WorkbenchManager.getInstance().getDefaultInterval() == 30) {
			setApplName("Angelus");
		} else {
			setApplName("Angelus6");
		}
		// initialize() is called from the superclass constructor, so field initializers declared
		// in the subclass have not run yet when it executes.
		if (aInitialize) {
			initialize();
		}
	}

	public CatalogConnectionBase(String aConnName, String aIpAddress, String aPort, String aDatabase,
			String aUser, String aPassword, boolean aInitialize)
	{
		super(aIpAddress, aPort, aDatabase, aUser, aPassword);
		connName = aConnName;

		// Same application-name rule as the other initializing constructor, applied after the
		// five-argument super call.
		if (WorkbenchManager.getInstance().getDefaultInterval() == 30) {
			setApplName("Angelus");
		} else {
			setApplName("Angelus6");
		}

		if (aInitialize) {
			initialize();
		}
	}


	@Override
	public String getConnName(){
		return connName;
	}

	protected abstract void initialize();

	@Override
	public void dispose() {
		super.dispose();
	}

	// Add common default parameters (DB version, kind of DB, license customer) to the given parameters when missing.
	public HashMap withDefaultParameters(HashMap aParameterMap) {
		// The given map is changed in place and returned; a null map is replaced by a new one.
		// Only missing or null-valued keys are filled, so caller values win.
		HashMap finalParameterMap = aParameterMap;
		if (finalParameterMap==null) {
			finalParameterMap = new HashMap();
		}

		if (finalParameterMap.get("__DB_VERSION__")==null) {
			finalParameterMap.put("__DB_VERSION__", StringUtils.lPadding(String.valueOf(super.getConnectedMajorVersion()), 2, "0"));
		}

		if (finalParameterMap.get("__DB_VERSION_FULL__")==null) {
			// __DB_VERSION_FULL__ is the lPadding result of the major version followed by that of
			// the minor version, each padded with width 2 and "0", making the major part the same
			// text as __DB_VERSION__.
			finalParameterMap.put("__DB_VERSION_FULL__", StringUtils.lPadding(String.valueOf(super.getConnectedMajorVersion()), 2, "0")
					+ StringUtils.lPadding(String.valueOf(super.getConnectedMinorVersion()), 2, "0"));
		}

		if (finalParameterMap.get("__KINDOFDB__")==null) {
			finalParameterMap.put("__KINDOFDB__", super.getKindOfDBString());
		}

		// The license object is fetched even when LICENSE_CUSTOMER_NAME is already present in the
		// map.
		LicenseInfo licObj = LicenseInfo.getLicenseInfo();
		if (finalParameterMap.get("LICENSE_CUSTOMER_NAME")==null) {
			finalParameterMap.put("LICENSE_CUSTOMER_NAME", licObj.getCustomerName());
		}

		return finalParameterMap;
	}

	public void closeSqlMapSession(SqlMapSession aSqlMapSession) {
		// A null session is ignored, and a failure while closing is printed rather than thrown, so
		// callers can call this from finally blocks.
		if (aSqlMapSession != null) {
			try {
				aSqlMapSession.close();
			}
			catch (Exception closeException) {
				closeException.printStackTrace();
			}
		}
	}


	public void addJob(Job job) {
		// The finally block sends the dirty event even when the add throws; the view registered
		// for getConnectionKey() must exist and be a PropertyChangeListener, or the cast or call
		// fails.
		try {
			jobs.add(job);
		} finally {
			((PropertyChangeListener) WorkbenchManager.getInstance().getConnectionView(
					this.getConnectionKey())).propertyChange(
							new PropertyChangeEvent(this, "PROP_DIRTY", null, null));
		}
	}

	public void removeJob(Job job) {
		// Mirrors addJob: the view is notified whether or not the job was in the list.
		try {
			jobs.remove(job);
		} finally {
			((PropertyChangeListener) WorkbenchManager.getInstance().getConnectionView(
					this.getConnectionKey())).propertyChange(
							new PropertyChangeEvent(this, "PROP_DIRTY", null, null));
		}

	}

	public List<Job> getJobs(){
		// Returns the internal list itself, so changes made by callers bypass the dirty
		// notification.
		return this.jobs;
	}

	/**
	 * The color index of the connection history, 0 when there is none.
	 * @return int the color
	 **/
	public int getColorIndex() {
		int colorIndex = 0;
		if (history != null) {
			colorIndex = history.getColorIndex();
		}
		return colorIndex;
	}

	protected abstract SqlMapClient createSqlMapClient(Connection aConnection)
	throws Exception;

	public abstract SqlMapSession createSqlMapSession(Connection aConnection)
	throws Exception ;


	/**
	 * Joins the parts as name/ip:port/database/user; for example ("main", "dbhost", "5432",
	 * "sales", "u1") gives "main/dbhost:5432/sales/u1". Null parts are appended as the text
	 * "null".
	 */
	public static String buildConnectionKey(String aConnName, String aIpAddress, String aPort, String aDatabase, String aUser){
		StringBuilder connectionId = new StringBuilder();
		connectionId.append(aConnName).append("/");
		connectionId.append(aIpAddress);
		connectionId.append(":").append(aPort);
		connectionId.append("/");
		connectionId.append(aDatabase);
		connectionId.append("/");
		connectionId.append(aUser);
		return connectionId.toString();
	}

	public String getConnectionKey(){
		// This key is what the connection view, the assist action and catalog SQL actions are
		// looked up by.
		return CatalogConnectionBase.buildConnectionKey(this.getConnName(), this.getIpAddress(),  this.getPort(), this.getDatabase(), this.getUser());
	}

	public void setHistory(ConnectionHistory aHistory) {
		history = aHistory;
	}

	public ConnectionHistory getHistory() {
		return history;
	}

	public String getConnectionId() {
		// Unlike getConnectionKey, the name is left out and parts are joined with "_", e.g.
		// "dbhost_5432_sales_u1", so two named connections to the same target share this id.
		StringBuilder connectionId = new StringBuilder();
		connectionId.append(ipAddress);
		connectionId.append("_").append(port);
		connectionId.append("_");
		connectionId.append(database);
		connectionId.append("_");
		connectionId.append(user);

		return connectionId.toString();
	}

	public ConnectionModelHolder getCache()	{
		return cache;
	}

	public ConnectionModelHolder getModelHolder() {
		return cache;
	}

	public ConnectionSettings getSessionStore()
	{
		return sessionStore;
	}

	/**
	 * Synchronized so concurrent first calls create only one AssistAction; later changes to the
	 * key or kind of DB do not affect the cached instance.
	 */
	public synchronized AssistAction getAssistAction() {
		if (assistAction==null) {
			assistAction = new AssistAction(getConnectionKey(), getKindOfDB());
		}
		return assistAction;
	}

	public ODBCConnectionDetail openOdbcConnection(String aFilePath,
			int aFileType) throws SQLException {
		String currentFilePath = "";

		// No connection yet: create one for the file and register it in the inherited
		// connectionMap keyed by its JDBC Connection.
		if (odbcDetail == null) {
			// New connection:
			odbcDetail = new ODBCConnectionDetail();
			odbcDetail.createConnection(aFilePath, aFileType);

			connectionMap.put(odbcDetail.getConnection(), odbcDetail);
		}
		else {
			currentFilePath = odbcDetail.getFilePath();
			Connection currentConnection = odbcDetail.getConnection();

			boolean reopenRequired = false;

			// A reopen is needed when the stored path or connection is null, the path differs from
			// aFilePath, or the connection is closed.
			if (currentFilePath==null) {
				reopenRequired = true;
			}
			else if (currentConnection==null) {
				reopenRequired = true;
			}
			else if ((currentFilePath!=null) && (!currentFilePath.equals(aFilePath))) {
				reopenRequired = true;
			}
			else if ((currentConnection!=null) && (currentConnection.isClosed())) {
				reopenRequired = true;
			}

			// A closed connection is reset and unregistered here, before odbcDetail is cleared
			// below, because the removal reads the connection from odbcDetail.
			if ((currentConnection != null) && currentConnection.isClosed()) {
				resetConnection(currentConnection);
				connectionMap.remove(odbcDetail.getConnection());
			}

			if (reopenRequired) {
				odbcDetail = null;
				// With odbcDetail null the recursive call takes the new-connection branch and
				// stores the fresh detail in the field, which is what the return below hands back.
				openOdbcConnection(aFilePath, aFileType);
			}
		}
		return odbcDetail;
	}

	public boolean isDbmsOutputEnabled() {
		return dbmsOutputEnabled;
	}

	public boolean isDbmsOutputEnabledFor(String aDbmsOutputKey) {
		// A null map or a missing key both count as disabled.
		if (dbmsOutputByConnection != null && dbmsOutputByConnection.get(aDbmsOutputKey) != null) {
			return dbmsOutputByConnection.get(aDbmsOutputKey);
		}
		return false;
	}

	public boolean enableDbmsOutput(Connection aSegregatedSqlConnection, int aSqlWorkspaceDbmsOutputApplet_buffer_size) throws Exception {
			boolean isSuccess = true;
			CallableStatement call1 = null;
			try {
				// The buffer size is sent only when positive; zero or a negative size binds SQL
				// NULL instead.
				call1 = aSegregatedSqlConnection.prepareCall("{CALL DBMS_OUTPUT.ENABLE(?)}");

				if (aSqlWorkspaceDbmsOutputApplet_buffer_size>0) {
					call1.setInt(1,aSqlWorkspaceDbmsOutputApplet_buffer_size);
				}
				else {
					call1.setNull(1,Types.INTEGER);
				}
				call1.execute();
				
				// The flag is set only after execute succeeds, so a failed enable leaves
				// readDbmsOutput returning null.
				dbmsOutputEnabled = true;
			}
			catch (Exception dbmsException) {
				isSuccess = false;
				// The exception is re-raised only when the connection has been closed.
				if (aSegregatedSqlConnection.isClosed()) {
					throw dbmsException;
				}
			}
			finally {
				try {
					if (call1 != null)
					{
						call1.close();
					}
				}
				catch (SQLException sqle)
				{
				}
			}
		return isSuccess;
	}

	public boolean enableSqlWorkspaceDbmsOutput(String aDbmsOutputKey, int aSqlWorkspaceDbmsOutputApplet_buffer_size) throws Exception {
		boolean isSuccess = true;

		// A null key does nothing and returns true.
		if (aDbmsOutputKey != null) {
			CallableStatement call1 = null;
			Connection newConnection1 = null;

			try {
				// If getting the workspace connection throws, newConnection1 stays null and the
				// error is swallowed below with a false result.
				newConnection1 = this.getSQLWorkspaceConnection(aDbmsOutputKey);

				call1 = newConnection1.prepareCall("{CALL DBMS_OUTPUT.ENABLE(?)}");

				if (aSqlWorkspaceDbmsOutputApplet_buffer_size>0) {
					call1.setInt(1,aSqlWorkspaceDbmsOutputApplet_buffer_size);
				}
				else {
					call1.setNull(1,Types.INTEGER);
				}
				call1.execute();

				if (dbmsOutputByConnection==null) {
					dbmsOutputByConnection = new LinkedHashMap<String, Boolean>();
				}
				// The map is created on the first success; isSuccess is always true at this point.
				dbmsOutputByConnection.put(aDbmsOutputKey, isSuccess);
			}
			catch (Exception dbmsException) {
				isSuccess = false;
				// On failure an existing entry is turned to false, but no entry is added for a key
				// that was never enabled.
				if ((dbmsOutputByConnection != null) && dbmsOutputByConnection.containsKey(aDbmsOutputKey)) {
					dbmsOutputByConnection.put(aDbmsOutputKey, isSuccess);
				}

				// The exception is re-raised only when the connection has been closed.
				if ((newConnection1 != null) && newConnection1.isClosed()) {
					throw dbmsException;
				}
			}
			finally {
				try {
					if (call1 != null) {
						call1.close();
					}
				}
				catch (SQLException sqle) {
				}
			}
		}
		return isSuccess;
	}

	public boolean disableDbmsOutput(Connection aConnection) throws Exception {
		boolean isSuccess = true;
		// Does nothing and returns true when output was not enabled through enableDbmsOutput.
		if (dbmsOutputEnabled) {

			// The flag is cleared before the call, so output counts as disabled here even if the
			// DISABLE call fails.
			dbmsOutputEnabled = false;
			CallableStatement call1 = null;
			try {
				call1 =  aConnection.prepareCall("{CALL DBMS_OUTPUT.DISABLE}");
				call1.execute();
			}
			catch (Exception dbmsException) {

				isSuccess = false;
				// The exception is re-raised only when the connection has been closed.
				if (aConnection.isClosed()) {
					throw dbmsException;
				}
			}
			finally {
				try {
					if (call1 != null) {
						call1.close();
					}
				}
				catch (SQLException sqle) {
				}
			}
		}
		return isSuccess;
	}

	public boolean disableSqlWorkspaceDbmsOutput(String aDbmsOutputKey) throws Exception  {
		boolean isSuccess = true;
		// Acts only when the key has an entry of true; otherwise returns true without calling the
		// database.
		if (aDbmsOutputKey != null && dbmsOutputByConnection!=null && dbmsOutputByConnection.get(aDbmsOutputKey) != null && dbmsOutputByConnection.get(aDbmsOutputKey))
		{
			// Marked false before the call, so a failed DISABLE still leaves the workspace counted
			// as disabled.
			dbmsOutputByConnection.put(aDbmsOutputKey, false);

			CallableStatement call1 = null;
			Connection newConnection1 = null;
			try {
				newConnection1 = this.getSQLWorkspaceConnection(aDbmsOutputKey);

				call1 =  newConnection1.prepareCall("{CALL DBMS_OUTPUT.DISABLE}");
				call1.execute();
			}
			catch (Exception dbmsException) {

				isSuccess = false;
				// The exception is re-raised only when the connection has been closed.
				if ((newConnection1 != null) && newConnection1.isClosed()) {
					throw dbmsException;
				}
			}
			finally {
				try {
					if (call1 != null) {
						call1.close();
					}
				}
				catch (SQLException sqle) {
				}
			}
		}
		return isSuccess;
	}

	/**
	 * getDbmsOutput:The statement: Call DBMS_OUTPUT.GET_LINE(?,?); require a connection
	 * to get the dbms out returned by previous pl/sql statements on this connection, which<br>
	 * is why we require that a connection should be passed to retrieve the dbms
	 * output.
	 * @param aConnection
	 * @return the dbms output, or null if there is none or reading failed
	 */
	public String getDbmsOutput(Connection aConnection) {
		// Passing no file makes readDbmsOutput collect the lines into the returned string; any
		// exception is printed and null is returned.
		String dbmsLine = null;
		try {
			dbmsLine = readDbmsOutput(aConnection, null);
		}
		catch (Exception dbmsException) {
			dbmsException.printStackTrace();
		}
		return dbmsLine;
	}
			
	/**
	 * readDbmsOutput: The statement: Call DBMS_OUTPUT.GET_LINE(?,?); require a connection
	 * to display the dbms output returned by previous pl/sql statements on this connection, which<br>
	 * is why we require that a connection should be passed to retrieve the dbms
	 * output.
	 * Note: if anOutputDbmsFile != null, the lines are appended to this file and null is returned,
	 * else the read dbms output is returned as a string.
	 * @param aConnection
	 * @param anOutputDbmsFile
	 * @return the dbms output, or null
	 */
	public String readDbmsOutput(Connection aConnection, File anOutputDbmsFile)
	throws Exception {
		final String postfix="*** NL ***";
		final String skip="*** SKIP ***";

		StringBuffer allDbmsLines = null;
		System.out.println("getDBMS_OUTPUT start.");

		// Nothing is read while dbmsOutputEnabled is false, and null is returned.
		if (dbmsOutputEnabled) {

			CallableStatement call2 = null;

			BufferedWriter outputFileWriter = null ;

			try
			{

				call2 = aConnection.prepareCall("{CALL DBMS_OUTPUT.GET_LINE(?,?)}");

				call2.registerOutParameter(1,Types.VARCHAR);
				call2.registerOutParameter(2,Types.NUMERIC);

				// GET_LINE is called repeatedly until its status out-parameter is non-zero,
				// draining the buffered lines one per call.
				for (int i = 0; true ; i++)
				{
					call2.execute();

					int status = call2.getInt(2);

					if (status != 0) {
						break;
					}
					String dbmsLine = call2.getString(1);
					if (dbmsLine != null)
					{
						String dbmsLineNew = null;
						// A line ending in the skip marker loses the marker and gets no newline,
						// so it joins the next line; "ab*** SKIP ***" then "cd" yields "abcd\n".
						// The NL marker is replaced by a newline, and other lines get one
						// appended.
						if (dbmsLine.endsWith(skip)) {
							dbmsLineNew = dbmsLine.substring(0,dbmsLine.length()-skip.length());
						}
						else if (dbmsLine.endsWith(postfix)) {
							dbmsLineNew = dbmsLine.substring(0,dbmsLine.length()-postfix.length()) + "\n";
						}
						else {
							dbmsLineNew = dbmsLine + "\n";
						}

						if (anOutputDbmsFile != null) {
							if (outputFileWriter == null) {
								// The file is opened lazily in append mode with the platform
								// default charset, so it is neither created nor touched when no
								// line is read.
								outputFileWriter =  new BufferedWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(anOutputDbmsFile,true))));
							}
							outputFileWriter.write(dbmsLineNew);
						}
						else {
							if (allDbmsLines == null) {
								allDbmsLines = new StringBuffer();
							}
							allDbmsLines.append(dbmsLineNew);
						}
					}
				}
			}
			catch (Exception dbmsException) {
				// A failure mid-loop is printed, and the lines gathered so far are still returned.
				dbmsException.printStackTrace();
			}
			finally {
				if (call2 != null) {
					try {
						call2.close();
					}
					catch (SQLException sqle) {
					}
				}

				if (outputFileWriter != null) {
					try {
						outputFileWriter.close();
					}
					catch (Exception e) {

					}
				}
				System.out.println("getDBMS_OUTPUT completed.");
			}
		}

		// Null is returned when output is disabled, no line was read, or the lines went to a file.
		String result = null;
		if (allDbmsLines != null) {
			result = allDbmsLines.toString();
		}

		return result;
	}

	/**
	 * readSqlWorkspaceDbmsOutput: The statement: Call DBMS_OUTPUT.GET_LINE(?,?); require a connection
	 * to display the dbms output returned by previous pl/sql statements on this connection, which<br>
	 * is why the SQL workspace connection of the given key is used to retrieve the dbms
	 * output.
	 * Note: if anOutputDbmsFile != null, the lines are appended to this file and null is returned,
	 * else the read dbms output is returned as a string.
	 * @param aDbmsOutputKey
	 * @param anOutputDbmsFile
	 * @return the dbms output, or null
	 */
	public String readSqlWorkspaceDbmsOutput(String aDbmsOutputKey, File anOutputDbmsFile)
	throws Exception {
		final String postfix="*** NL ***";
		final String skip="*** SKIP ***";

		StringBuffer allDbmsLines = null;
		System.out.println("SQLWorkspace getDBMS_OUTPUT start.");

		// Same reading rules as readDbmsOutput, but gated on the key's map entry being true and
		// using the SQL workspace connection for that key.
		if (aDbmsOutputKey != null && dbmsOutputByConnection!=null && dbmsOutputByConnection.get(aDbmsOutputKey) != null && dbmsOutputByConnection.get(aDbmsOutputKey)) {
			CallableStatement call2 = null;

			BufferedWriter outputFileWriter = null ;
			Connection newConnection2 = null;

			try
			{
				// If this lookup throws, the exception is printed and null is returned.
				newConnection2 = this.getSQLWorkspaceConnection(aDbmsOutputKey);

				call2 = newConnection2.prepareCall("{CALL DBMS_OUTPUT.GET_LINE(?,?)}");

				call2.registerOutParameter(1,Types.VARCHAR);
				call2.registerOutParameter(2,Types.NUMERIC);

				for (int i = 0; true ; i++) {
					call2.execute();

					int status = call2.getInt(2);

					if (status != 0) {
						break;
					}
					String dbmsLine = call2.getString(1);
					if (dbmsLine != null) {
						String dbmsLineNew = null;
						if (dbmsLine.endsWith(skip)) {
							dbmsLineNew = dbmsLine.substring(0,dbmsLine.length()-skip.length());
						}
						else if (dbmsLine.endsWith(postfix)) {
							dbmsLineNew = dbmsLine.substring(0,dbmsLine.length()-postfix.length()) + "\n";
						}
						else {
							dbmsLineNew = dbmsLine + "\n";
						}

						if (anOutputDbmsFile != null) {
							if (outputFileWriter == null) {
								outputFileWriter =  new BufferedWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(anOutputDbmsFile,true))));
							}
							outputFileWriter.write(dbmsLineNew);
						}
						else {
							if (allDbmsLines == null) {
								// Same lazy buffer as readDbmsOutput, created with initial
								// capacity 0.
								allDbmsLines = new StringBuffer(0);
							}
							allDbmsLines.append(dbmsLineNew);
						}
					}
				}
			}
			catch (Exception dbmsException) {
				dbmsException.printStackTrace();
			}
			finally {
				try {
					if (call2 != null) {
						call2.close();
					}
				}
				catch (SQLException sqle) {
				}

				try {
					if (outputFileWriter != null) {
						outputFileWriter.close();
					}
				}
				catch (Exception e) {
				}
				System.out.println("SQLWorkspace getDBMS_OUTPUT completed.");
			}
		}

		String result = null;
		if (allDbmsLines != null) {
			result = allDbmsLines.toString();
		}

		return result;
	}

	public boolean checkTableExists(String aSchema, String aName, ISqlActionTarget aSqlActionTarget) {
		boolean result = false;
		// The schema and name reach the mapped SQL statement through the __SCHEMA__ and __NAME__
		// keys.
		HashMap parameterMap = new HashMap();
		parameterMap.put("__SCHEMA__", aSchema);
		parameterMap.put("__NAME__", aName);

		try {
			IBatisSqlAction action = new IBatisSqlAction();
			action.setConnectionKey(this.getConnectionKey());
			action.setParameterMap(parameterMap);

			// The action runs on the catalog connection's SQL map session and reports to
			// aSqlActionTarget.
			action.setSqlMapSession(this.getCatalogSqlMapSession(this.getCatalogConnection()));
			action.setTarget(aSqlActionTarget);

			action.setId("existTableCheck");
			// Every branch here selects the same statement id.
			String sqlId = "common.object.check.exist.TABLE";
			if (this instanceof OracleConnectionInfo) {
				sqlId = "common.object.check.exist.TABLE";
			}
			else if (this.isConnectedToZOS()) {
				sqlId = "common.object.check.exist.TABLE";
			}
			action.setSqlId(sqlId);

			try {
				// The check runs asynchronously, so its answer reaches aSqlActionTarget through
				// the action; the value returned by this method stays at its initial false.
				ThreadDispatcher.async(action, "existTableCheck");
			}
			catch (Exception dispatchException) {
				dispatchException.printStackTrace();
			}
		}
		catch (Exception preparationException) {
			preparationException.printStackTrace();
		}

		return result;
	}


	/**
	 * Used by every workspace DBMS_OUTPUT method to find the connection for a workspace key; the
	 * same key must give the same session for enable, read and disable to see one buffer.
	 */
	public abstract Connection getSQLWorkspaceConnection(String aConnectionKey) throws SQLException;

	public abstract void closeSqlWorkspaceConnection(String aConnectionKey);

	public abstract boolean hasSqlWorkspace(String aSqlWorkspaceKey);

	public abstract int getServerVersionCode();

	public abstract void setCurrentSchema(Connection aConnection, String aCurrentSchema) throws SQLException;

	public abstract void setSessionProperty(Connection aConnection, String aSessionProperty) throws SQLException;

	public abstract void applySessionParameters(Connection aConnection, HashMap<String, Object> someSessionParameters)  throws SQLException;

	public abstract SqlMapSession getSQLWorkspaceSqlMapSession(Connection aSqlWorkspaceConnection) throws Exception;

	protected abstract SqlMapClient createWorkspaceSqlMapClient(Connection aSqlWorkspaceConnection) throws Exception;

	public abstract List listDatabaseObjects(Connection aSegregatedSqlConnection) throws SQLException;

	public abstract List listObjectsInSchema(Connection aSegregatedSqlConnection, String aSchema) throws SQLException;

	public abstract String getDatabaseVersionString(Connection aSegregatedSqlConnection) throws SQLException;

	public boolean isTraceEnabled() {
		return traceEnabled;
	}

	public void setTraceEnabled(boolean aTraceEnabled) {
		this.traceEnabled = aTraceEnabled;
	}

	public boolean isVerbose() {
		return this.verbose;
	}

	public void setVerbose(boolean isVerbose) {
		this.verbose = isVerbose;
	}

	public abstract AbstractAssistInfo getConnectionModel();
}
