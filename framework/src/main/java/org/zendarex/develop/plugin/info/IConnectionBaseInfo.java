/*
 * Read-only view that lets callers ask the same questions of every registered connection, whatever
 * the kind of database.
 */
package org.zendarex.develop.plugin.info;

/**
 * What every registered connection tells about itself: its server and kind of database.
 */
public interface IConnectionBaseInfo {

	public String getIpAddress();

	/**
	 * Text, like the port given to ConnectionDetail.setTarget.
	 */
	public String getPort();

	public String getDatabase();

	public String getUser();

	/** 1 DB2, 3 Oracle, 4 MySQL, 5 MariaDB, 6 PostgreSQL, 7 MSSQL, 8 Tibero. */
	public int getKindOfDB();

	public boolean isConnectedToZOS();

	public int getConnectedMajorVersion();

	public int getConnectedMinorVersion();
}
