/*
 * Keeps the settings of one database connection and opens JDBC connections from them.
 * createConnection builds the ConnectionDetail for kindOfDB, gives it the target, connects,
 * records the server version and registers the connection in connectionMap. resetConnection,
 * checkOut/checkIn, isUsable and dispose later find the detail through that map. The static
 * createConnection runs the same steps on a throwaway anonymous subclass. createIBatisSqlMap is
 * independent of all this and builds an iBATIS client for sessions on the caller's connections.
 */
package org.zendarex.develop.plugin.info;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;

import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The settings of one connection as the connection dialog entered them (server, port, database
 * or catalogued alias, user, password and the driver / SSH properties) and the JDBC connections
 * opened with them. Every connection is opened through createConnection(), which picks the
 * ConnectionDetail for the kind of database, and is kept in connectionMap until it is reset.
 */
public abstract class ConnectionBaseInfo implements IConnectionBaseInfo {

	protected String ipAddress = null;
	protected String port = null;
	protected String database = null;
	protected String dbAlias = null;
	protected String user = null;
	protected String password = null;
	protected Properties properties = null;
	protected String applName = null;
	/**
	 * 0 matches no case in newConnectionDetail, so until setKindOfDB is called every connect
	 * attempt fails with an SQLException.
	 */
	protected int kindOfDB = 0;

	/** Every open connection and its detail. */
	protected Map<Connection, ConnectionDetail> connectionMap = Collections.synchronizedMap(new HashMap<Connection, ConnectionDetail>());

	private int connectedMajorVersion = 0;
	private int connectedMinorVersion = 0;
	private boolean isConnectedToZOS = false;

	public ConnectionBaseInfo() {
	}

	/**
	 * A connection to a catalogued database alias (DB2 type 2).
	 */
	public ConnectionBaseInfo(String dbAlias, String user, String password, boolean isAlias) {
		this.dbAlias = dbAlias;
		// The alias doubles as the database name so that getDatabase and toString show it.
		// ipAddress and port stay null, which makes toString leave out the address lines.
		this.database = dbAlias;
		this.user = user;
		this.password = password;
		this.properties = new Properties();
		if (user != null) {
			properties.put("user", user);
		}
		if (password != null) {
			properties.put("password", password);
		}
	}

	/**
	 * A connection to a server; user and password are the "user" and "password" properties.
	 */
	public ConnectionBaseInfo(String ipAddress, String port, String database, Properties properties) {
		this.ipAddress = ipAddress;
		this.port = port;
		this.database = database;
		// A given Properties object is kept as the same instance, so changes the caller makes to
		// it later reach connections opened afterwards.
		this.properties = (properties == null) ? new Properties() : properties;
		Object userValue = this.properties.get("user");
		Object passwordValue = this.properties.get("password");
		// String.valueOf turns any non-string value stored under these keys into text; a missing
		// key leaves the field null.
		this.user = (userValue == null) ? null : String.valueOf(userValue);
		this.password = (passwordValue == null) ? null : String.valueOf(passwordValue);
	}

	public ConnectionBaseInfo(String ipAddress, String port, String database, String user, String password) {
		this(ipAddress, port, database, new Properties());
		// The explicit arguments replace what the delegated constructor read from the empty
		// properties, and they are copied back as properties so the driver receives them.
		this.user = user;
		this.password = password;
		if (user != null) {
			properties.put("user", user);
		}
		if (password != null) {
			properties.put("password", password);
		}
	}

	public abstract String getConnName();

	public String getIpAddress() {
		return ipAddress;
	}

	public String getPort() {
		return port;
	}

	public String getDatabase() {
		return database;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	/** Program name the drivers report to the server. */
	public void setApplName(String applName) {
		this.applName = applName;
	}

	public int getKindOfDB() {
		return kindOfDB;
	}

	public void setKindOfDB(int kindOfDB) {
		this.kindOfDB = kindOfDB;
	}

	public String getKindOfDBString() {
		return getKindOfDBString(kindOfDB);
	}

	private static String getKindOfDBString(int kindOfDB) {
		switch (kindOfDB) {
			// Values 1 and 2 both map to DB2, as in newConnectionDetail; any other value reads
			// NONE instead of failing.
			case 1:
			case 2:
				return "DB2";
			case 3:
				return "ORACLE";
			case 4:
				return "MYSQL";
			case 5:
				return "MARIADB";
			case 6:
				return "POSTGRES";
			case 7:
				return "MSSQL";
			case 8:
				return "TIBERO";
			default:
				return "NONE";
		}
	}

	/** Major version of the server, known once a connection was opened (0 before). */
	public int getConnectedMajorVersion() {
		return connectedMajorVersion;
	}

	public int getConnectedMinorVersion() {
		return connectedMinorVersion;
	}

	public boolean isConnectedToZOS() {
		return isConnectedToZOS;
	}

	public void setConnectedToZOS(boolean isConnectedToZOS) {
		this.isConnectedToZOS = isConnectedToZOS;
	}

	/** The detail class for this kind of database. */
	protected ConnectionDetail newConnectionDetail() throws SQLException {
		switch (kindOfDB) {
			case 1:
			case 2:
				return new ConnectionDetailDB2();
			case 3:
				return new ConnectionDetailORACLE();
			case 4:
				return new ConnectionDetailMYSQL();
			case 5:
				return new ConnectionDetailMARIADB();
			case 6:
				return new ConnectionDetailPOSTGRES();
			case 7:
				return new ConnectionDetailMSSQL();
			case 8:
				return new ConnectionDetailTIBERO();
			default:
				// 08001 is the standard SQLState for a connection that could not be established,
				// so callers can treat this like any failed connect.
				throw new SQLException("No JDBC connection for kind of database " + kindOfDB, "08001");
		}
	}

	/**
	 * Opens a new connection with this info's settings and registers it. The server version is
	 * taken from it, then postCreateConnection lets the subclass read what it needs.
	 */
	public ConnectionDetail createConnection() throws SQLException {
		ConnectionDetail detail = newConnectionDetail();
		detail.setTarget(ipAddress, port, database, dbAlias, properties, applName);
		detail.connect();
		// The version is read only after connect succeeds; if connect throws, nothing is
		// registered and the previous version is kept.
		connectedMajorVersion = detail.getMajorVersion();
		connectedMinorVersion = detail.getMinorVersion();
		// The connection is registered before postCreateConnection runs, so the subclass can
		// already find it through getConnectionDetail or hand it to resetConnection.
		connectionMap.put(detail.getConnection(), detail);
		postCreateConnection(detail);
		return detail;
	}

	/**
	 * Opens a connection that belongs to no connection info (the caller registers it if needed).
	 * address is "host:port:database", or the catalogued alias when isAlias is set.
	 */
	public static ConnectionDetail createConnection(int kindOfDB, String address, Properties properties, boolean isAlias) throws SQLException {
		ConnectionBaseInfo info = new ConnectionBaseInfo() {
			public String getConnName() {
				return null;
			}
		};
		info.setKindOfDB(kindOfDB);
		info.properties = (properties == null) ? new Properties() : properties;
		if (isAlias) {
			info.dbAlias = address;
			info.database = address;
		} else if (address != null) {
			// The limit of 3 keeps any further colons in the database part: "host:50000:a:b" gives
			// host, port 50000 and database "a:b", while "host" alone leaves port and database
			// null.
			String[] parts = address.split(":", 3);
			info.ipAddress = parts[0];
			info.port = (parts.length > 1) ? parts[1] : null;
			info.database = (parts.length > 2) ? parts[2] : null;
		}
		ConnectionDetail detail = info.newConnectionDetail();
		detail.setTarget(info.ipAddress, info.port, info.database, info.dbAlias, info.properties, null);
		detail.connect();
		return detail;
	}

	/** Called after each new connection; the default does nothing. */
	protected void postCreateConnection(ConnectionDetail connDetail) {
	}

	/**
	 * A new connection of its own, for work outside the connections the subclass keeps; give it
	 * back with resetConnection.
	 */
	public Connection getConnection() throws SQLException {
		return createConnection().getConnection();
	}

	/**
	 * A new connection of its own with other login properties (another user or role): the given
	 * properties replace this info's ones of the same name. Give it back with resetConnection.
	 */
	public Connection getConnection(Properties loginProperties) throws SQLException {
		// Login properties are applied last and so win: if this info has user a and the login
		// properties have user b, the connection opens as b, and every other setting stays this
		// info's. Unlike createConnection, this path leaves the recorded version alone and does
		// not call postCreateConnection.
		Properties merged = new Properties();
		if (properties != null) {
			merged.putAll(properties);
		}
		if (loginProperties != null) {
			merged.putAll(loginProperties);
		}
		ConnectionDetail detail = newConnectionDetail();
		detail.setTarget(ipAddress, port, database, dbAlias, merged, applName);
		detail.connect();
		connectionMap.put(detail.getConnection(), detail);
		return detail.getConnection();
	}

	public ConnectionDetail getConnectionDetail(Connection conn) {
		if (conn == null) {
			return null;
		}
		return connectionMap.get(conn);
	}

	/**
	 * Closes the connection (rolling back what is pending), its iBATIS session and SSH tunnel, and
	 * forgets it. A null or unknown connection is only closed.
	 */
	public void resetConnection(Connection conn) {
		if (conn == null) {
			return;
		}
		// The entry is removed before closing, so a second reset of the same connection finds no
		// detail and only checks whether it is already closed.
		ConnectionDetail detail = connectionMap.remove(conn);
		if (detail != null) {
			detail.close();
		} else {
			try {
				if (!conn.isClosed()) {
					conn.close();
				}
			} catch (SQLException e) {
			}
		}
	}

	/** True when the connection is registered here and no statement runs on it. */
	public boolean isUsable(Connection conn) {
		ConnectionDetail detail = getConnectionDetail(conn);
		// A null or unregistered connection is never usable, because getConnectionDetail returns
		// null for it.
		return detail != null && detail.isUsable();
	}

	/** Marks the connection busy while a statement runs on it. */
	public void checkOut(Connection conn) {
		ConnectionDetail detail = getConnectionDetail(conn);
		// checkOut and checkIn do nothing for connections that are not registered here.
		if (detail != null) {
			detail.checkOut();
		}
	}

	/** Ends a checkOut. */
	public void checkIn(Connection conn) {
		ConnectionDetail detail = getConnectionDetail(conn);
		if (detail != null) {
			detail.checkIn();
		}
	}

	/** Closes every connection. */
	public void dispose() {
		List<ConnectionDetail> details;
		// Copying and clearing happen as one step under the map's own lock, so a connection
		// registered at the same moment ends up either in the copy or in the emptied map. Closing
		// runs outside the lock so that slow closes do not block other users of the map.
		synchronized (connectionMap) {
			details = new ArrayList<ConnectionDetail>(connectionMap.values());
			connectionMap.clear();
		}
		for (Iterator<ConnectionDetail> it = details.iterator(); it.hasNext();) {
			it.next().close();
		}
	}

	/** The connection's settings, one per line, as the connection properties dialog shows them; no password. */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Connection Name : ").append(getConnName()).append('\n');
		sb.append("Database Kind : ").append(getKindOfDBString()).append('\n');
		if (ipAddress != null) {
			sb.append("IP Address : ").append(ipAddress).append('\n');
			sb.append("Port : ").append(port).append('\n');
		}
		// An alias connection prints "Alias : " followed by the alias; otherwise the IP Address
		// and Port lines are followed by "Database : ". The server version line appears only once
		// a connection has recorded a major version above 0.
		sb.append(dbAlias != null ? "Alias : " : "Database : ").append(database).append('\n');
		sb.append("User : ").append(user);
		if (connectedMajorVersion > 0) {
			sb.append('\n').append("Server Version : ").append(connectedMajorVersion).append('.').append(connectedMinorVersion);
		}
		return sb.toString();
	}

	/**
	 * Builds an iBATIS client from the sqlMapConfig at resourcePath (a class path resource; a
	 * leading "/" is allowed). Sessions are opened on the caller's own connections, so the config
	 * needs no data source. The resources are read through this bundle's class loader. version is
	 * the version of the bundle that holds the config; it names the config in error messages.
	 */
	public SqlMapClient createIBatisSqlMap(String resourcePath, String version) throws Exception {
		// Class loader resource names take no leading slash, so "/sql/config.xml" becomes
		// "sql/config.xml".
		String path = resourcePath.startsWith("/") ? resourcePath.substring(1) : resourcePath;
		ClassLoader loader = ConnectionBaseInfo.class.getClassLoader();
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		Reader reader = null;
		try {
			// While iBATIS builds the client, the thread's context loader is switched to this
			// bundle's loader, so any lookup made through the context class loader during the
			// build uses it. The finally block restores the previous loader even when building
			// fails.
			thread.setContextClassLoader(loader);
			reader = Resources.getResourceAsReader(loader, path);
			return SqlMapClientBuilder.buildSqlMapClient(reader);
		} catch (IOException e) {
			// Only an IOException is wrapped with the path and version; other failures from the
			// builder propagate unchanged.
			throw new IOException("iBATIS config not found: " + path + " (" + version + ")", e);
		} finally {
			thread.setContextClassLoader(previous);
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
