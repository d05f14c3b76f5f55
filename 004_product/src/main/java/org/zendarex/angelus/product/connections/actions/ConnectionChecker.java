/*
 * Runs a set of background checks against one registered connection and writes what it learns back
 * into that connection's info object. The constructor resolves the info from WorkbenchManager by
 * key. run then builds three iBATIS catalog queries for the auth id, the available check tables
 * and the Angelus6 settings, plus a DB2 catalog check. Each is handed to ThreadDispatcher.async or
 * checkCsWithCatalog along with a callback. The connection's AuthInfo, Angelus6Info and dirty flag
 * are filled in by those callbacks, not by run itself. Each query picks a QUALIFIER from
 * EnvironmentLoader by database kind and falls back to the default qualifier.
 */
package org.zendarex.angelus.product.connections.actions;

import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.EnvironmentLoader;
import org.zendarex.angelus.product.LicenseManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.info.Angelus6Info;
import org.zendarex.angelus.product.core.info.AuthInfo;
import org.zendarex.angelus.product.core.info.Db2ConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.develop.framework.util.BytesUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;

public class ConnectionChecker implements Runnable {

	private WorkbenchManager connectionManager = null;
	private String connectionKey = null;
	/**
	 * Resolved once in the constructor and left null when the key is null, in which case run does
	 * nothing.
	 */
	private org.zendarex.angelus.product.core.info.DatabaseConnectionInfo connectionInfo = null;

	public ConnectionChecker(String connectionKey) {
		super();
		connectionManager = WorkbenchManager.getInstance();
		this.connectionKey = connectionKey;
		if(connectionKey != null) connectionInfo = connectionManager.getConnectionInfo(connectionKey);
	}

	public void run() {
		
		// Both must be set, or nothing runs. The four steps share one try, so an exception thrown
		// by an earlier step skips every later step. Examples are a null user name reaching
		// toUpperCase, or a ClassCastException when the info does not implement
		// ICatalogConnectionInfo.
		if(this.connectionKey != null && this.connectionInfo != null){
			try {
				this.fetchAuthId();
				this.fetchAvailableTables();
				this.checkVersion();
				this.fetchAngelus6Info();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	private void checkVersion(){
		
		// Only kind 1, which the comment below marks as DB2, is checked; other kinds leave the
		// info untouched.
		if(connectionInfo.getKindOfDB() == 1){
			/*
			 * DB2
			 */
			final Db2ConnectionInfo db2Info = ((Db2ConnectionInfo)connectionInfo);
			int majorVersion = db2Info.getConnectedMajorVersion();
			int minorVersion = db2Info.getConnectedMinorVersion();

			if(!db2Info.isConnectedToZOS()){
				// Accepts DB2 at 9.7 or later: 9.7 and 10.1 pass, 9.5 and 8.2 do not. z/OS
				// connections never reach this test.
				if(majorVersion > 9 || (majorVersion == 9 && minorVersion >= 7)){
					
					db2Info.checkCsWithCatalog(new ISqlActionTarget(){
						
						public void receive(ISqlAction target, Object returned) {
							if(returned instanceof SqlResult){
								SqlResult result = (SqlResult)returned;
								if(result.getRows() != null && result.getRows().size() > 0){
									// Any returned row marks the connection dirty; an empty
									// result, or a reply that is not a SqlResult, changes nothing.
									db2Info.setDirty(true);
								}
							}
						}
						
					});
				}
			}
		}

	}

	
	/**
	 * fetch Angelus6 Info.
	 * 
	 * @throws Exception 
	 */
	private void fetchAngelus6Info() throws Exception {
		
		LicenseManager license = LicenseManager.getInstance();
		// With no license instance, or Angelus6 disabled, no query is sent and Angelus6Info keeps
		// whatever it held.
		if(license == null || !license.isAngelus6Enabled()) return;
		
		HashMap<Object, Object> params = new HashMap<Object, Object>();

		String qualifier = null;

		// z/OS is tested before kind, so a z/OS connection gets the z/OS qualifier whatever its
		// kind. A kind with no branch, or an empty configured qualifier, ends up with the default
		// qualifier.
		if(connectionInfo.isConnectedToZOS()){
			qualifier = EnvironmentLoader.getZosQualifier();
		}else if(connectionInfo.getKindOfDB() == 1){
			qualifier = EnvironmentLoader.getDb2Qualifier();
		}else if(connectionInfo.getKindOfDB() == 3){
			qualifier = EnvironmentLoader.getOracleQualifier();
		}else if(connectionInfo.getKindOfDB() == 5){
			qualifier = EnvironmentLoader.getMariaDbQualifier();
		}else if(connectionInfo.getKindOfDB() == 4){
			qualifier = EnvironmentLoader.getMySqlQualifier();
		}
			
		if(qualifier == null || qualifier.length() == 0) qualifier = EnvironmentLoader.getDefaultQualifier();
		
		params.put("QUALIFIER", qualifier);
		
		/*
		 * make request
		 */
		IBatisSqlAction batchSqlAction = new IBatisSqlAction();
		batchSqlAction.setParameterMap(params);
		batchSqlAction.setConnectionKey(this.connectionKey);
		// The query runs on the connection's catalog session, so the casts require connectionInfo
		// to implement ICatalogConnectionInfo.
		batchSqlAction.setSqlMapSession(((org.zendarex.angelus.product.core.info.ICatalogConnectionInfo)connectionInfo).getCatalogSqlMapSession(((org.zendarex.angelus.product.core.info.ICatalogConnectionInfo)connectionInfo).getCatalogConnection()));
		batchSqlAction.setSqlId("common.object.check.angelus6.GetInfo");
		batchSqlAction.setTarget(new ISqlActionTarget(){

			public void receive(ISqlAction target, Object returned) {
				if(target instanceof IBatisSqlAction && returned instanceof SqlResult){
					SqlResult result = (SqlResult)returned;
					if(result.getException() == null){
						if(result.getRows() != null && result.getRows().size() > 0){
							// Only the first row is read; any further rows are ignored.
							List row = (List)result.getRows().get(0);
							/*
							 * if integrated with Angelus6, set it.
							 */
							Angelus6Info a6Info = connectionInfo.getAngelus6Info();
							// setEnabled(true) is reached only when every lookup and setter above
							// it succeeds. Any exception in this block marks Angelus6 disabled and
							// leaves the connection view's flag unchanged.
							try{
								// DB_LEVEL falls back to 0, and DB_SERVER and DB_INSTANCE fall
								// back to "SELF". The PDW and service fields get an Exception as
								// their fallback instead of a value.
								a6Info.setDbLevel(Utils.getIntValue(row.get(result.getColumnIndex("DB_LEVEL")), 0));
								
								a6Info.setDbServer(Utils.getStringValue(row.get(result.getColumnIndex("DB_SERVER")), "SELF"));
										
								a6Info.setDbInstance(Utils.getStringValue(row.get(result.getColumnIndex("DB_INSTANCE")), "SELF"));
								
								a6Info.setPdwAddress(Utils.getStringValue(row.get(result.getColumnIndex("PDW_ADDRESS")), new Exception()));
								a6Info.setPdwPort(Utils.getIntValue(row.get(result.getColumnIndex("PDW_PORT")), new Exception()));
								a6Info.setPdwDatabase(Utils.getStringValue(row.get(result.getColumnIndex("PDW_DATABASE")), new Exception()));
								
								a6Info.setPdwUserId(Utils.getStringValue(row.get(result.getColumnIndex("PDW_USERID")), new Exception()));
								a6Info.setPdwPassword(Utils.getStringValue(row.get(result.getColumnIndex("PDW_PASSWORD")), new Exception()));
								
								a6Info.setServiceUri(Utils.getStringValue(row.get(result.getColumnIndex("SERVICE_URI")), new Exception()));
								
								// The kind is matched without regard to case, so "mariadb" gives 5
								// and "Db2" gives 1. A missing PDW_KIND, and any unrecognised
								// text, both leave the code at 3, the ORACLE code.
								int database = 3;
								
								String kind = Utils.getStringValue(row.get(result.getColumnIndex("PDW_KIND")), "ORACLE");
								
								if(kind.equalsIgnoreCase("ORACLE")){
									database = 3;
								} else if(kind.equalsIgnoreCase("DB2")){
									database = 1;
								} else if(kind.equalsIgnoreCase("MYSQL")){
									database = 4;
								} else if(kind.equalsIgnoreCase("MARIADB")){
									database = 5;
								}
								
								a6Info.setPdwKind(database);
								
								a6Info.setEnabled(true);
								
								if(connectionKey != null) connectionManager.getConnectionView(connectionKey).setEnableForNLGS6(a6Info.isEnabled());
							}catch(Exception e){
								a6Info.setEnabled(false);
							}
						}
					}
					
				}
			}});

		try {
			// A dispatch failure is only printed, so it does not stop anything else.
			ThreadDispatcher.async(batchSqlAction, "GetAngelus6Info");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * fetch auth id.
	 * 
	 * @throws Exception 
	 */
	private void fetchAuthId() throws Exception {

		HashMap<Object, Object> params = new HashMap<Object, Object>();
		
		// The login name is upper-cased for the lookup; a null user throws here and run's
		// remaining steps are skipped.
		params.put("__UID__", this.connectionInfo.getUser().toUpperCase());
		
		String qualifier = null;

		if(connectionInfo.isConnectedToZOS()){
			qualifier = EnvironmentLoader.getZosQualifier();
		}else if(connectionInfo.getKindOfDB() == 1){
			qualifier = EnvironmentLoader.getDb2Qualifier();
		}else if(connectionInfo.getKindOfDB() == 3){
			qualifier = EnvironmentLoader.getOracleQualifier();
		}else if(connectionInfo.getKindOfDB() == 5){
			qualifier = EnvironmentLoader.getMariaDbQualifier();
		}else if(connectionInfo.getKindOfDB() == 4){
			qualifier = EnvironmentLoader.getMySqlQualifier();
		}
			
		if(qualifier == null || qualifier.length() == 0) qualifier = EnvironmentLoader.getDefaultQualifier();
		
		params.put("QUALIFIER", qualifier);
		
		/*
		 * make request
		 */
		IBatisSqlAction batchSqlAction = new IBatisSqlAction();
		batchSqlAction.setParameterMap(params);
		batchSqlAction.setConnectionKey(this.connectionKey);
		batchSqlAction.setSqlMapSession(((org.zendarex.angelus.product.core.info.ICatalogConnectionInfo)connectionInfo).getCatalogSqlMapSession(((org.zendarex.angelus.product.core.info.ICatalogConnectionInfo)connectionInfo).getCatalogConnection()));
		batchSqlAction.setSqlId("common.object.check.auth.GetAuthId");
		batchSqlAction.setTarget(new ISqlActionTarget(){

			public void receive(ISqlAction target, Object returned) {
				if(target instanceof IBatisSqlAction && returned instanceof SqlResult){
					SqlResult result = (SqlResult)returned;
					if(result.getException() == null){
						if(result.getRows() != null && result.getRows().size() > 0){
							String authId = null;
							String authValue = null;
							// Column 0 of the first row is stored as the auth id. Column 1 is a
							// hex string; it is turned into bytes and decrypted with the license
							// key, and the fallback key is tried when the first attempt returns
							// null.
							List row = (List)result.getRows().get(0);
							AuthInfo auth = connectionInfo.getAuthInfo();
							authId = (String)row.get(0);
							auth.setAuthId(authId);
							String facade = (String)row.get(1);
							authValue = facade;
							if(facade != null){
								LicenseManager license = LicenseManager.getInstance();
								// If there is no license instance, the raw hex text is stored as
								// is. If both keys yield null, null is stored. A null column 1
								// also stores null.
								if(license != null){
									authValue = WorkbenchManager.decrypt(BytesUtils.getBytesOfHexaString(facade),
											license.getEncryptionKey());
									if(authValue == null) {
										authValue = WorkbenchManager.decrypt(BytesUtils.getBytesOfHexaString(facade), license.getFallbackEncryptionKey());
									}
								}
							}
							
							auth.setAuthValue(authValue);
						}
					}
					
				}
			}});

		try {
			// As in fetchAngelus6Info, a dispatch failure is printed and swallowed.
			ThreadDispatcher.async(batchSqlAction, "GetAuthId");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * fetch check tables.
	 * 
	 * @throws Exception 
	 */
	private void fetchAvailableTables() throws Exception {

		IBatisSqlAction batchSqlAction = new IBatisSqlAction();
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("USER_ID", this.connectionInfo.getUser().toUpperCase());
		batchSqlAction.setConnectionKey(connectionKey);
		
		String qualifier = null;

		// Here kind 2, or kind 1 on z/OS, selects the z/OS qualifier. The z/OS flag on any other
		// kind does not, unlike fetchAuthId and fetchAngelus6Info, which test the flag first.
		if(this.connectionInfo.getKindOfDB() == 2 || 
			(this.connectionInfo.getKindOfDB() == 1 && this.connectionInfo.isConnectedToZOS())){
			qualifier = EnvironmentLoader.getZosQualifier();
		}else if(this.connectionInfo.getKindOfDB() == 1){
			qualifier = EnvironmentLoader.getDb2Qualifier();
		}else if(this.connectionInfo.getKindOfDB() == 3){
			qualifier = EnvironmentLoader.getOracleQualifier();
		}else if(this.connectionInfo.getKindOfDB() == 4){
			qualifier = EnvironmentLoader.getMySqlQualifier();
		}else if(this.connectionInfo.getKindOfDB() == 5){
			qualifier = EnvironmentLoader.getMariaDbQualifier();
		}
			
		if(qualifier == null || qualifier.length() == 0) qualifier = EnvironmentLoader.getDefaultQualifier();
		
		params.put("QUALIFIER", qualifier);
			
		batchSqlAction.setParameterMap(params);
		batchSqlAction.setSqlMapSession(((org.zendarex.angelus.product.core.info.ICatalogConnectionInfo)connectionInfo).getCatalogSqlMapSession(((org.zendarex.angelus.product.core.info.ICatalogConnectionInfo)connectionInfo).getCatalogConnection()));
		batchSqlAction.setSqlId("common.object.check.auth.Table");
		batchSqlAction.setTarget(new ISqlActionTarget(){

			public void receive(ISqlAction target, Object returned) {
				if(target instanceof IBatisSqlAction && returned instanceof SqlResult){
					SqlResult result = (SqlResult)returned;

					// The result goes to AvailableTables together with the connection's kind,
					// whether or not it carries an exception. The tables object is built around
					// the shared AuthInfo instance.
					AuthInfo authInfo = connectionInfo.getAuthInfo();
					
					org.zendarex.angelus.product.connections.models.AvailableTables availableTables = 
						new org.zendarex.angelus.product.connections.models.AvailableTables(authInfo);
					
					availableTables.update(connectionInfo.getKindOfDB(), result);

				}
			}});

		// This call is not wrapped in try, so a dispatch failure reaches run and skips
		// checkVersion and fetchAngelus6Info.
		ThreadDispatcher.async(batchSqlAction, "getAvailableCheckTable");

	}

}
