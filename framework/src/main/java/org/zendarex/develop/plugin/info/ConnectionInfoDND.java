/*
 * Plain holder for the values of one dragged history row. ConnectionInfoTransfer writes and reads
 * every field in a fixed order, so a new field must be added to both of its methods. Apart from
 * the constructor argument, fields keep their defaults until set.
 */
package org.zendarex.develop.plugin.info;

/**
 * One connection-history entry carried by drag and drop between history lists. hashCode names the
 * list it was dragged from, prevIndex its row there.
 */
public class ConnectionInfoDND {

	/**
	 * Given only through the constructor and read through getHashCode(). It is an ordinary field
	 * and does not override Object.hashCode().
	 */
	private int hashCode = 0;
	/**
	 * -1 until setPrevIndex is called.
	 */
	private int prevIndex = -1;

	private int kindofDB = 0;
	private String connName = null;
	private String address = null;
	/**
	 * Held as a number here, while IConnectionBaseInfo returns the port as text.
	 */
	private int port = 0;
	private String database = null;
	private String user = null;
	private int colorIx = 0;

	/**
	 * Alternate-server values; alternatePort is 0 until set.
	 */
	private boolean alternate = false;
	private String alternateServer = null;
	private int alternatePort = 0;
	private int partNo = 0;
	private String role = null;

	public ConnectionInfoDND(int hashCode) {
		this.hashCode = hashCode;
	}

	public int getHashCode() {
		return hashCode;
	}

	public int getPrevIndex() {
		return prevIndex;
	}

	public void setPrevIndex(int prevIndex) {
		this.prevIndex = prevIndex;
	}

	public int getKindofDB() {
		return kindofDB;
	}

	public void setKindofDB(int kindofDB) {
		this.kindofDB = kindofDB;
	}

	public String getConnName() {
		return connName;
	}

	public void setConnName(String connName) {
		this.connName = connName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public int getColorIx() {
		return colorIx;
	}

	public void setColorIx(int colorIx) {
		this.colorIx = colorIx;
	}

	public boolean isAlternate() {
		return alternate;
	}

	/**
	 * Lower-case name kept as it stands; ConnectionInfoTransfer.nativeToJava calls it by this
	 * name.
	 */
	public void setalternate(boolean alternate) {
		this.alternate = alternate;
	}

	public String getAlternateServer() {
		return alternateServer;
	}

	public void setAlternateServer(String alternateServer) {
		this.alternateServer = alternateServer;
	}

	public int getAlternatePort() {
		return alternatePort;
	}

	public void setAlternatePort(int alternatePort) {
		this.alternatePort = alternatePort;
	}

	public int getPartNo() {
		return partNo;
	}

	public void setPartNo(int partNo) {
		this.partNo = partNo;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
