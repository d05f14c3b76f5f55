package org.zendarex.angelus.product.core.info;

/**
 * Plain mutable holder. Setters store values as given, with no range or null checks.
 */
public class ConnectionSettings {


	private boolean autoCommit = false;

	private int timeout = 0;

	private String name = null;

	private String user = null;
	
	private String host = null;
	
	/**
	 * Stays 0 until set, and toString prints it as is.
	 */
	private int port = 0;
	
	private String database = null;

	private String password = null;

	private String schema = null;

	/**
	 * The only non-zero default, so a fresh instance reports three retries.
	 */
	private int retries = 3;

	private String url = null;

	/**
	 * The session repository is read through the Oracle SQL map only, so its kind is Oracle (3).
	 */
	private int kindOfDB = 3;
	
	/**
	 * Returns option 'Autocommit on or off'
	 * @return
	 */
	public boolean isAutoCommit() {
		return autoCommit;
	}

	/**
	 * Sets option 'Autocommit on or off'
	 * @param autoCommit
	 */
	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	/**
	 * Returns connection timeout
	 * @return
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * Sets connection timeout
	 * @param timeout
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Returns connection name
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets connection name
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns connection user
	 * @return
	 */
	public String getUser() {
		return user;
	}

	/**
	 * Sets connection user
	 * @param user
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * Returns connection host
	 * @return
	 */
	public String getHost() {
		return host;
	}

	/**
	 * Sets connection host
	 * @param host
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * Returns connection port
	 * @return
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Sets connection port
	 * @param port
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Returns connection database
	 * @return
	 */
	public String getDatabase() {
		return database;
	}

	/**
	 * Sets connection database
	 * @param database
	 */
	public void setDatabase(String database) {
		this.database = database;
	}

	/**
	 * Returns connection password
	 * @return
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Sets connection password
	 * @param password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Returns connection schema
	 * @return
	 */
	public String getSchema() {
		return schema;
	}

	/**
	 * Sets connection schema
	 * @param schema
	 */
	public void setSchema(String schema) {
		this.schema = schema;
	}

	/**
	 * Returns connection retries
	 * @return
	 */
	public int getRetries() {
		return retries;
	}

	/**
	 * Sets connection retries
	 * @param retries
	 */
	public void setRetries(int retries) {
		this.retries = retries;
	}

	/**
	 * Returns connection url
	 * @return
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Sets connection url
	 * @param url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * True once host and database are set, so that a connection URL can be built.
	 */
	public boolean isConfigured() {
		return host != null && host.length() > 0 && database != null && database.length() > 0;
	}

	public int getKindOfDB() {
		return kindOfDB;
	}

	public String getDatabaseName() {
		return database;
	}
	
	@Override
	public String toString() {
		// Built from host, port and database only, so password and url never appear. Unset fields
		// print as "null", e.g. "null:0/null"; a filled one reads like "db1:50000/SAMPLE".
		return new StringBuilder()
				.append(host)
				.append(":")
				.append(port)
				.append("/")
				.append(database)
				.toString();
	}
	
}
