/*
 * Holds navigation parameters for a database: address, port, database name, user, password, and a
 * free data object. It converts the first four to and from an "address:port/name/user" key; the
 * password and the data object are never part of the key.
 */
package org.zendarex.angelus.product.actions;

public class NavigationToAdminTool {
	
	private String			dbAddress = null;//네비게이션 파라미터
	private String			dbPort = null;
	private String			dbName = null;
	private String			dbUser = null;
	private String			dbPswd = null;
	
	private Object			data = null;//네비게이션 파라미터2
	
	public NavigationToAdminTool() {
		super();
	}
	
	/**
	 * Null parts are skipped along with their separators. For example, address "db1", port null,
	 * and name "orcl" give "db1/orcl", which setConnectionKey would read back as address "db1" and
	 * port "orcl".
	 */
	public String getConnectionKey() {//주소:포트/디비명/사용자 형식
		StringBuffer connectionKey = new StringBuffer();
		if (dbAddress != null) connectionKey.append(dbAddress);
		if (dbPort != null) connectionKey.append(":" + dbPort);
		if (dbName != null) connectionKey.append("/" + dbName);
		if (dbUser != null) connectionKey.append("/" + dbUser);
		
		return connectionKey.toString();
	}

	/**
	 * Splits on either ':' or '/'. For example, "host:5432/app/admin" fills all four fields.
	 * Fields beyond the number of pieces keep their old values, and a null or empty key changes
	 * nothing.
	 */
	public void setConnectionKey(String connectionKey) {
		if (connectionKey != null && connectionKey.length() > 0) {
			String[] split = connectionKey.split("[:/]");
			if (split.length > 0) dbAddress = split[0];
			if (split.length > 1) dbPort = split[1];
			if (split.length > 2) dbName = split[2];
			if (split.length > 3) dbUser = split[3];
		}
	}

	public String getDbAddress() {
		return dbAddress;
	}

	public void setDbAddress(String dbAddress) {
		this.dbAddress = dbAddress;
	}

	public String getDbPort() {
		return dbPort;
	}

	public void setDbPort(String dbPort) {
		this.dbPort = dbPort;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getDbUser() {
		return dbUser;
	}

	public void setDbUser(String dbUser) {
		this.dbUser = dbUser;
	}
	
	public String getDbPassword() {
		return dbPswd;
	}

	public void setDbPassword(String dbPswd) {
		this.dbPswd = dbPswd;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
	
}
