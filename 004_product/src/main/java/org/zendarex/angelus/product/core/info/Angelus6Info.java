/*
 * A mutable settings bean holding an enable flag, a database level, and server and instance names.
 * It also holds the address, port, database, user ID, password and kind of a PDW target, plus a
 * service URI. Fields start as null, false or 0, except pdwKindOfDB, which starts at 3. toString
 * renders only the PDW target.
 */
package org.zendarex.angelus.product.core.info;

public class Angelus6Info {
	
	private boolean		isEnable		= false;
	private int    		dbLevel			= 0;
	private	String 	dbServer		= null;
	private	String 	dbInstance		= null;
	
	private	String 	pdwAddress 		= null;
	private	int	 	pdwPort		= 0;
	private	String 	pdwDatabase		= null;
	private	String 	pdwUserID		= null;
	private	String 	pdwPassword		= null;
	/**
	 * Starts at 3 rather than 0, so an instance that never calls setPdwKindOfDB reports 3.
	 */
	private	int	 	pdwKindOfDB		= 3;
	private String	serviceUri		= null;

	
	public boolean isEnable() {
		return isEnable;
	}
	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}
	public int getDbLevel() {
		return dbLevel;
	}
	public void setDbLevel(int dbLevel) {
		this.dbLevel = dbLevel;
	}
	public String getDbServer() {
		return dbServer;
	}
	public void setDbServer(String dbServer) {
		this.dbServer = dbServer;
	}
	public String getDbInstance() {
		return dbInstance;
	}
	public void setDbInstance(String dbInstance) {
		this.dbInstance = dbInstance;
	}

	public String getPdwAddress(){
		return pdwAddress;
	}

	public void setPdwAddress(String pdwAddress){
		this.pdwAddress = pdwAddress;
	}

	public int getPdwPort(){
		return pdwPort;
	}
	
	public void setPdwPort(int pdwPort){
		this.pdwPort = pdwPort;
	}

	public String getPdwDatabase(){
		return pdwDatabase;
	}
	public void setPdwDatabase(String pdwDatabase){
		this.pdwDatabase = pdwDatabase;
	}
	
	public String getPdwUserID(){
		return pdwUserID;
	}
	public void setPdwUserID(String pdwUserID){
		this.pdwUserID = pdwUserID;
	}
	
	public String getPdwPassword(){
		return pdwPassword;
	}
	public void setPdwPassword(String pdwPassword){
		this.pdwPassword = pdwPassword;
	}
	
	public int getPdwKindOfDB(){
		return pdwKindOfDB;
	}
	public void setPdwKindOfDB(int pdwKindOfDB){
		this.pdwKindOfDB = pdwKindOfDB;
	}
	
	public String getServiceUri(){
		return serviceUri;
	}
	public void setServiceUri(String serviceUri){
		this.serviceUri = serviceUri;
	}
	
	@Override
	public String toString(){
		return pdwAddress + ":" + pdwPort + "/" + pdwDatabase;
	}

}
