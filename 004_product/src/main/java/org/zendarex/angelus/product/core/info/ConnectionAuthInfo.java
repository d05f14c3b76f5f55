/*
 * Holds per-connection authorization: a connection key, a user and password, and one auth-info
 * object per feature. Each object is prebuilt from an AuthorityColInfo byte code: the catalog uses
 * the search-usable code, the others the all-usable code. Each setter replaces its object with a
 * new one built from the given byte array. The tablespace-manager object alone also takes the
 * connection key, read at the moment it is rebuilt, so setConnectionKey has to run before
 * setTablespaceManagerAuth.
 */
package org.zendarex.angelus.product.core.info;

import org.zendarex.angelus.product.connections.models.AuthorityColInfo;
import org.zendarex.angelus.product.core.info.authInfo.AdminViewAuthInfo;
import org.zendarex.angelus.product.core.info.authInfo.CatalogAuthInfo;
import org.zendarex.angelus.product.core.info.authInfo.ExplainAuthInfo;
import org.zendarex.angelus.product.core.info.authInfo.QueryViewAuthInfo;
import org.zendarex.angelus.product.core.info.authInfo.RunnerAuthInfo;
import org.zendarex.angelus.product.core.info.authInfo.TbspManagerAuthInfo;
import org.zendarex.angelus.product.core.info.authInfo.TimerSQLAuthInfo;

public class ConnectionAuthInfo {

	private String              connectionKey			= null;
	private String 				authUser  = null;
	private String 				authPassword = null;
	private CatalogAuthInfo 	catalogAuthInfo 		= new CatalogAuthInfo(AuthorityColInfo.BYTE_USABLE_SEARCH);
	private QueryViewAuthInfo	queryViewAuthInfo		= new QueryViewAuthInfo(AuthorityColInfo.BYTE_USABLE_ALL);
	private RunnerAuthInfo		runnerAuthInfo			= new RunnerAuthInfo(AuthorityColInfo.BYTE_USABLE_ALL);
	private ExplainAuthInfo		explainAuthInfo			= new ExplainAuthInfo(AuthorityColInfo.BYTE_USABLE_ALL);
	/**
	 * The default tablespace-manager object is created with a null key, and setConnectionKey does
	 * not update it.
	 */
	private TbspManagerAuthInfo tbspManagerAuthInfo 	= new TbspManagerAuthInfo(AuthorityColInfo.BYTE_USABLE_ALL,null);
	private AdminViewAuthInfo	adminViewAuthInfo		= new AdminViewAuthInfo(AuthorityColInfo.BYTE_USABLE_ALL);
	private TimerSQLAuthInfo	timerSQLAuthInfo		= new TimerSQLAuthInfo(AuthorityColInfo.BYTE_USABLE_ALL);
	public ConnectionAuthInfo(){
		
	}
	
	/**
	 * A new object replaces the old one, so references taken earlier from getCatalogAuthInfo keep
	 * the previous code; the same holds for the other setters.
	 */
	public void setCatalogAuth(byte[] authCode){
		catalogAuthInfo = new CatalogAuthInfo(authCode);
	}
	
	public CatalogAuthInfo getCatalogAuthInfo(){
		return catalogAuthInfo;
	}

	public void setQueryViewAuth(byte[] authCode){
		queryViewAuthInfo = new QueryViewAuthInfo(authCode);
	}
	
	public QueryViewAuthInfo getQueryViewAuthInfo(){
		return queryViewAuthInfo;
	}

	public void setRunnerAuth(byte[] authCode){
		runnerAuthInfo = new RunnerAuthInfo(authCode);
	}
	
	public RunnerAuthInfo getRunnerAuthInfo(){
		return runnerAuthInfo;
	}

	public void setExplainAuth(byte[] authCode){
		explainAuthInfo = new ExplainAuthInfo(authCode);
	}
	
	public ExplainAuthInfo getExplainAuthInfo(){
		return explainAuthInfo;
	}

	public void setTablespaceManagerAuth(byte[] authCode){
		// Captures connectionKey as it is now; if setConnectionKey has not been called, null is
		// passed.
		tbspManagerAuthInfo = new TbspManagerAuthInfo(authCode,connectionKey);
	}
	
	public TbspManagerAuthInfo getTablespaceManagerAuthInfo(){
		return tbspManagerAuthInfo;
	}

	public void setAdminViewAuth(byte[] authCode){
		adminViewAuthInfo = new AdminViewAuthInfo(authCode);
	}
	
	public AdminViewAuthInfo getAdminViewAuthInfo(){
		return adminViewAuthInfo;
	}
	
	public TimerSQLAuthInfo getTimerSQLAuthInfo() {
		return timerSQLAuthInfo;
	}

	/**
	 * Despite the get/set naming, this rebuilds the timer SQL object from a byte code, like the
	 * other set*Auth methods.
	 */
	public void setTimerSQLAuthInfo(byte[] authCode) {
		timerSQLAuthInfo = new TimerSQLAuthInfo(authCode);
	}

	public String getAuthUser() {
		return authUser;
	}

	public void setAuthUser(String authUser) {
		this.authUser = authUser;
	}

	public String getAuthPassword() {
		return authPassword;
	}

	public void setAuthPassword(String authPassword) {
		this.authPassword = authPassword;
	}
	
	/**
	 * Only stores the key; auth objects built earlier keep the key they were given.
	 */
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
		
	}
}
