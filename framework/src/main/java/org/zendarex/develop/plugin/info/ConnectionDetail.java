/*
 * Each subclass supplies a driver class, a URL form and a default port, and this base class runs
 * the connection steps in a fixed order. setTarget stores the target first. connect then works out
 * the host and port, opening an SSH tunnel when asked. It goes through openConnection,
 * connect(url, props) and loadDriver, records the server version from metadata, and finally calls
 * the postConnect hook. close releases the iBATIS session, then the JDBC connection, then the
 * tunnel, and connect also calls it on any failure. The iBATIS client and session, the checkOut
 * counter and the schema, isolation and database values are only stored here, for other code to
 * set and read.
 */
package org.zendarex.develop.plugin.info;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapSession;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * One JDBC connection opened for a connection info, with what hangs on it: the iBATIS client and
 * session built for it, the SSH tunnel it goes through, its busy state and the session settings
 * the tool tracks (schema, isolation level, current database).
 *
 * The connection properties are the ones the connection dialog fills in: "user", "password",
 * driver-specific properties, and the SSH tunnel keys isSSH, sshAddress, sshPort, sshUser,
 * sshPassword and sshPrivateKey (a key file path), which are not passed to the driver.
 * Subclasses name the driver class and build the URL for their kind of database.
 */
public abstract class ConnectionDetail {

	/**
	 * Read from properties by these exact names; all six are also in SSH_KEYS, so
	 * getDriverProperties never hands them to the driver.
	 */
	private static final String PROP_IS_SSH = "isSSH";
	private static final String PROP_SSH_ADDRESS = "sshAddress";
	private static final String PROP_SSH_PORT = "sshPort";
	private static final String PROP_SSH_USER = "sshUser";
	private static final String PROP_SSH_PASSWORD = "sshPassword";
	private static final String PROP_SSH_PRIVATEKEY = "sshPrivateKey";

	/**
	 * Matched against String.valueOf of each property key, so only exact, case-sensitive names are
	 * stripped.
	 */
	private static final Set<String> SSH_KEYS = new HashSet<String>(Arrays.asList(PROP_IS_SSH, PROP_SSH_ADDRESS,
			PROP_SSH_PORT, PROP_SSH_USER, PROP_SSH_PASSWORD, PROP_SSH_PRIVATEKEY));
	/**
	 * Passed to JSch Session.connect, which takes milliseconds, so the SSH handshake may take up
	 * to 30 seconds.
	 */
	private static final int SSH_TIMEOUT = 30000;

	protected String ipAddress = null;
	protected String port = null;
	/**
	 * getUrl reads this field each time it runs, so setDatabase changes the database used by any
	 * later connect or retry.
	 */
	protected String database = null;
	protected String dbAlias = null;
	/**
	 * Kept as the caller's own object. A null value means no SSH and no driver properties;
	 * openTunnel and stringProperty read it without a check, which holds because they run only
	 * after isSSH found it non-null.
	 */
	protected Properties properties = null;
	protected String applName = null;

	protected Connection connection = null;
	/**
	 * Set only after the SSH session has connected, so close() disconnects only a live session.
	 */
	protected Session sshSession = null;
	private SqlMapClient sqlMapClient = null;
	private SqlMapSession sqlMapSession = null;
	/**
	 * Nesting depth of checkOut calls; read and written only inside the synchronized methods
	 * below.
	 */
	private int checkOutCount = 0;

	private String schema = null;
	private String isolationLevel = null;

	/**
	 * Filled from DatabaseMetaData by connect(); they stay 0 and null until a connection succeeds.
	 */
	private int majorVersion = 0;
	private int minorVersion = 0;
	private String productVersion = null;

	protected ConnectionDetail() {
	}

	/** Driver class of this kind of database. */
	protected abstract String getDriverClassName();

	/** JDBC URL for the given host and port (the tunnel's local end when SSH is used). */
	protected abstract String getUrl(String host, String port);

	/** Port used when the dialog gave none. */
	protected abstract int getDefaultPort();

	/**
	 * Must run before connect(). It stores the Properties reference itself, so later changes by
	 * the caller are seen by getDriverProperties and isSSH.
	 */
	void setTarget(String ipAddress, String port, String database, String dbAlias, Properties properties, String applName) {
		this.ipAddress = ipAddress;
		this.port = port;
		this.database = database;
		this.dbAlias = dbAlias;
		this.properties = properties;
		this.applName = applName;
	}

	/**
	 * Opens the connection (through the SSH tunnel when asked), with auto-commit off: the actions
	 * commit and roll back themselves.
	 */
	void connect() throws SQLException {
		String host = ipAddress;
		// A null or blank port falls back to the subclass default (e.g. "" becomes "5432" for
		// PostgreSQL), and " 1521 " is trimmed. Without SSH the text goes into the URL unparsed.
		String portText = (port == null || port.trim().length() == 0) ? String.valueOf(getDefaultPort()) : port.trim();
		if (isSSH()) {
			host = "127.0.0.1";
			portText = String.valueOf(openTunnel(ipAddress, parsePort(portText)));
		}
		try {
			connection = openConnection(host, portText, getDriverProperties());
			connection.setAutoCommit(false);
			DatabaseMetaData meta = connection.getMetaData();
			majorVersion = meta.getDatabaseMajorVersion();
			minorVersion = meta.getDatabaseMinorVersion();
			productVersion = meta.getDatabaseProductVersion();
			// Runs last, so subclasses can read getProductVersion() inside the hook.
			postConnect(connection);
		} catch (SQLException e) {
			// connection may still be null here; close() checks it, and it also takes down a
			// tunnel that opened before the JDBC step failed.
			close();
			throw e;
		} catch (RuntimeException e) {
			close();
			throw new SQLException(e.getMessage(), e);
		}
	}

	/** Opens the JDBC connection; subclasses may retry another URL form. */
	protected Connection openConnection(String host, String port, Properties driverProperties) throws SQLException {
		return connect(getUrl(host, port), driverProperties);
	}

	/** Hook after the connection is open (session settings, server kind). */
	protected void postConnect(Connection conn) throws SQLException {
	}

	/**
	 * Loads a fresh driver instance on every call; subclasses call this directly for their second
	 * URL.
	 */
	protected Connection connect(String url, Properties driverProperties) throws SQLException {
		Driver driver = loadDriver(getDriverClassName());
		Connection conn = driver.connect(url, driverProperties);
		// By the JDBC contract a driver returns null for a URL it does not handle. That case
		// becomes SQLState 08001, the standard code for a client unable to connect.
		if (conn == null) {
			throw new SQLException("The JDBC driver " + getDriverClassName() + " does not accept the URL " + url, "08001");
		}
		return conn;
	}

	/**
	 * Loads the driver through this bundle's class loader, so that drivers embedded in the bundle
	 * are found without DriverManager. A missing driver is reported as an SQLException.
	 */
	protected static Driver loadDriver(String className) throws SQLException {
		try {
			// The class is initialised and looked up through this class's loader rather than the
			// thread context loader.
			Class<?> cls = Class.forName(className, true, ConnectionDetail.class.getClassLoader());
			return (Driver) cls.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | NoClassDefFoundError e) {
			throw new SQLException("JDBC driver not found: " + className, "08001", e);
		} catch (ReflectiveOperationException e) {
			throw new SQLException("JDBC driver cannot be loaded: " + className, "08001", e);
		}
	}

	/**
	 * The dialog's properties as strings for the driver, without the SSH keys; the application
	 * name is added under the driver's own key when the subclass names one.
	 */
	protected Properties getDriverProperties() {
		// A new object on each call, so the additions made here and in subclasses never touch the
		// caller's properties. For example {user=scott, isSSH=true, sshPort=22} yields
		// {user=scott}.
		Properties driverProps = new Properties();
		if (properties != null) {
			for (Iterator<Map.Entry<Object, Object>> it = properties.entrySet().iterator(); it.hasNext();) {
				Map.Entry<Object, Object> entry = it.next();
				String key = String.valueOf(entry.getKey());
				if (SSH_KEYS.contains(key) || entry.getValue() == null) {
					continue;
				}
				driverProps.setProperty(key, String.valueOf(entry.getValue()));
			}
		}
		String applKey = getApplNameProperty();
		// A value the user gave under the same key wins over the generated application name.
		if (applKey != null && applName != null && !driverProps.containsKey(applKey)) {
			driverProps.setProperty(applKey, getApplNameValue());
		}
		return driverProps;
	}

	/** Driver property that carries the program name, or null. */
	protected String getApplNameProperty() {
		return null;
	}

	/** Value of that property. */
	protected String getApplNameValue() {
		return applName;
	}

	protected boolean isSSH() {
		if (properties == null) {
			return false;
		}
		Object value = properties.get(PROP_IS_SSH);
		// Accepts Boolean.TRUE or the text "true" in any case; anything else, including "yes",
		// means no tunnel.
		return value != null && Boolean.parseBoolean(String.valueOf(value));
	}

	/**
	 * Opens an SSH session and forwards a free local port to the database host and port as seen
	 * from the SSH server. Known hosts are read from ~/.ssh/known_hosts; a host not listed there is
	 * accepted, as the dialog has no way to ask.
	 */
	private int openTunnel(String dbHost, int dbPort) throws SQLException {
		String sshHost = stringProperty(PROP_SSH_ADDRESS);
		String sshUser = stringProperty(PROP_SSH_USER);
		String sshPassword = stringProperty(PROP_SSH_PASSWORD);
		String privateKey = stringProperty(PROP_SSH_PRIVATEKEY);
		// A blank sshPort means 22. Non-numeric text fails in parsePort before any SSH work
		// starts.
		int sshPort = 22;
		Object portValue = properties.get(PROP_SSH_PORT);
		if (portValue != null && String.valueOf(portValue).trim().length() > 0) {
			sshPort = parsePort(String.valueOf(portValue).trim());
		}
		try {
			JSch jsch = new JSch();
			File knownHosts = new File(System.getProperty("user.home"), ".ssh/known_hosts");
			if (knownHosts.isFile()) {
				jsch.setKnownHosts(knownHosts.getAbsolutePath());
			}
			if (privateKey != null && privateKey.length() > 0) {
				// A non-empty sshPassword serves twice: as the private key's passphrase and as the
				// login password below.
				if (sshPassword != null && sshPassword.length() > 0) {
					jsch.addIdentity(privateKey, sshPassword);
				} else {
					jsch.addIdentity(privateKey);
				}
			}
			Session session = jsch.getSession(sshUser, sshHost, sshPort);
			if (sshPassword != null && sshPassword.length() > 0) {
				session.setPassword(sshPassword);
			}
			// known_hosts lists non-standard ports as "[host]:port", e.g. host gw on port 2222 is
			// looked up as "[gw]:2222".
			String hostKeyName = sshPort == 22 ? sshHost : "[" + sshHost + "]:" + sshPort;
			HostKey[] listed = jsch.getHostKeyRepository().getHostKey(hostKeyName, null);
			// Strict checking is turned on only for listed hosts, so a listed host that offers a
			// different key fails session.connect.
			session.setConfig("StrictHostKeyChecking", listed != null && listed.length > 0 ? "yes" : "no");
			session.connect(SSH_TIMEOUT);
			// Stored before forwarding, so the close() in the catch also disconnects the session
			// if setPortForwardingL throws.
			sshSession = session;
			return session.setPortForwardingL("127.0.0.1", 0, dbHost, dbPort);
		} catch (JSchException e) {
			close();
			throw new SQLException("SSH tunnel " + sshUser + "@" + sshHost + ":" + sshPort + " failed: " + e.getMessage(), "08001", e);
		}
	}

	private String stringProperty(String key) {
		Object value = properties.get(key);
		// Non-string values are turned into text and trimmed; a missing key stays null.
		return value == null ? null : String.valueOf(value).trim();
	}

	private static int parsePort(String text) throws SQLException {
		try {
			// Any int is accepted. Bad text becomes an SQLException with state 08001, so connect
			// reports it like any other connection error.
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			throw new SQLException("Invalid port: " + text, "08001", e);
		}
	}

	public Connection getConnection() {
		return connection;
	}

	/**
	 * Closes the iBATIS session, the connection and the SSH tunnel; errors on the way are ignored.
	 */
	public void close() {
		// The iBATIS session is closed before the JDBC connection it may use, and the tunnel comes
		// last so the rollback can still reach the server.
		if (sqlMapSession != null) {
			try {
				sqlMapSession.close();
			} catch (Exception e) {
			}
			sqlMapSession = null;
		}
		if (connection != null) {
			try {
				if (!connection.isClosed()) {
					try {
						// With auto-commit off, uncommitted work is rolled back before closing. A
						// rollback error is ignored so the close still happens.
						connection.rollback();
					} catch (SQLException e) {
					}
					connection.close();
				}
			} catch (SQLException e) {
			}
		}
		if (sshSession != null) {
			sshSession.disconnect();
			// Cleared, so a second close() does not disconnect again.
			sshSession = null;
		}
	}

	public SqlMapClient getSqlMapClient() {
		return sqlMapClient;
	}

	public void setSqlMapClient(SqlMapClient sqlMapClient) {
		this.sqlMapClient = sqlMapClient;
	}

	public SqlMapSession getSqlMapSession() {
		return sqlMapSession;
	}

	public void setSqlMapSession(SqlMapSession sqlMapSession) {
		this.sqlMapSession = sqlMapSession;
	}

	/** Marks the connection busy; calls nest. */
	public synchronized void checkOut() {
		// Each checkOut needs a matching checkIn before isUsable() returns true again.
		checkOutCount++;
	}

	/** Ends one checkOut. */
	public synchronized void checkIn() {
		// Surplus checkIn calls leave the count at 0 instead of making it negative.
		if (checkOutCount > 0) {
			checkOutCount--;
		}
	}

	/** True when no statement is running on the connection. */
	public synchronized boolean isUsable() {
		return checkOutCount == 0;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		// Only recorded; nothing in this class applies it to the connection.
		this.schema = schema;
	}

	public String getIsolationLevel() {
		return isolationLevel;
	}

	public void setIsolationLevel(String isolationLevel) {
		this.isolationLevel = isolationLevel;
	}

	/** The database the connection currently uses (the configured one until changed). */
	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		// Only recorded, but getUrl reads this field, so it affects URLs built later.
		this.database = database;
	}

	int getMajorVersion() {
		return majorVersion;
	}

	int getMinorVersion() {
		return minorVersion;
	}

	/** Server version text, as the driver reports it. */
	protected String getProductVersion() {
		return productVersion;
	}
}
