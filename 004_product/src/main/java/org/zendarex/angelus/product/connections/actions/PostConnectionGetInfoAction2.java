/*
 * Collects the details shown after a connection opens by firing several asynchronous catalog
 * queries for one connection and waiting until every callback has finished. run() issues four
 * requests in order: the auth user and password, the authority table, the DB2 currently-committed
 * check, and the Angelus6 settings. Each request's callback writes into the shared ConnectionInfo
 * (its auth info, its Angelus6Info or the DB2 flag) and decrements runningCount in a finally
 * block. Each request that was issued raises runningCount, and run polls that counter until it
 * returns to zero.
 */
package org.zendarex.angelus.product.connections.actions;

import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.AngelusConstants;
import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.connections.models.AuthorityModel;
import org.zendarex.angelus.product.connections.views.ConnectionView;
import org.zendarex.angelus.product.core.info.Angelus6Info;
import org.zendarex.angelus.product.core.info.ConnectionAuthInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoDB2;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.develop.framework.util.BytesUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;

/**
 * 
 *         接続後に表示する情報を得るためのAction
 * 
 */
public class PostConnectionGetInfoAction2 implements Runnable {
	private PluginInstance	pluginInstance	= null;
	private String connectionKey = null;
	private ConnectionInfo	connInfo		= null;

	/**
	 * Counts issued requests whose callbacks have not yet finished. It is changed only while
	 * holding this instance's lock and is volatile so that the polling loop in run sees each
	 * decrement.
	 */
	private volatile int				runningCount	= 0;

	public PostConnectionGetInfoAction2( String connectionKey ) {
		pluginInstance = PluginInstance.getInstance();
		this.connectionKey = connectionKey;
		
		// A null key leaves connInfo null, and run then returns without issuing anything.
		if ( connectionKey != null ) {
			connInfo = pluginInstance.getConnectionInfo(connectionKey);
		}
	}

	@Override
	public void run() {
		if ((connectionKey == null) || (connInfo == null)) { return; }
		
		// Each request method may throw (for example when getUser() returns null). That skips the
		// requests after it and the wait loop, and the exception is only printed.
		try {
			requestGetAuthId();
			requestGetAuthFromTable();
			requestCheckCCforDB2();
			requestGetAngelus6Info();

			// 非同期の要求がすべて終わるまで待つ
			while (runningCount != 0) {
				// The loop has no timeout: it ends only once every counted callback has
				// decremented the counter.
				Thread.sleep(50);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * DB2(LUW 9.7以上)でCSwithCCが有効かどうかCHECK
	 * 
	 */
	private void requestCheckCCforDB2() {
		// 1 = DB2
		if ( connInfo.getKindOfDB() == 1 ) {
			// The cast relies on kind 1 connections being ConnectionInfoDB2 instances. A
			// ClassCastException here propagates to run.
			final ConnectionInfoDB2 connInfoDB2 = (ConnectionInfoDB2)connInfo;
			/*
			 * バージョンチェック
			 */
			int major = connInfoDB2.getConnectedMajorVersion();
			int minor = connInfoDB2.getConnectedMinorVersion();
			/*
			 * Z/OSは処理からはずす
			 */
			if ( connInfoDB2.isConnectedToZOS() ) {
				//ここでは処理しない
			} else {
				// Example: 9.7 and 10.1 pass, while 9.5 does not, so for 9.5 no query is issued
				// and nothing is counted.
				if (major > 9 || major == 9 && minor >= 7) {
					connInfoDB2.checkCSwithCC( new ISqlActionTarget() {
						@Override
						public void receive( ISqlAction action, Object object ) {
							try{
								if ( object instanceof SqlResult ) {
									SqlResult result = (SqlResult)object;
									
									// Any returned row sets the flag. An empty or non-SqlResult
									// reply leaves the flag as it was.
									if ( result.getRows() != null && result.getRows().size() > 0  ) {
										connInfoDB2.setCSwithCC(true);
									}
								}
							}finally{
								// The finally block makes a failing callback still release the
								// wait in run.
								synchronized (PostConnectionGetInfoAction2.this) { --runningCount; }
							}
						}
					});
					// The counter is raised only when the check is actually sent, so z/OS and
					// older versions add nothing to wait for.
					synchronized (this) { ++runningCount; }
				}
			}
		}
	}
	
	private void requestGetAngelus6Info() throws Exception{
		
		LicenseInfo licInfo = LicenseInfo.getLicenseInfo();
		// Without a license, or for a non-Angelus6 license, no query is sent and the view flag is
		// not touched.
		if ( licInfo != null ){
			if ( licInfo.isAngelus6() ){
				HashMap paramMap = new HashMap();
				
				// 1 = DB2, 3 = ORACLE, 4 = MYSQL, 5 = MARIADB
				String qualifier = null;
				// The z/OS test comes first, so a DB2 connection on z/OS gets the z/OS qualifier.
				// Kinds not listed, or an empty qualifier, fall back to the default qualifier.
				if ( connInfo.isConnectedToZOS() ){
					qualifier = AngelusConstants.getPackageQualifierZOS();
				}else if ( connInfo.getKindOfDB() == 1 ){
					qualifier = AngelusConstants.getPackageQualifierLUW();
				}else if ( connInfo.getKindOfDB() == 3 ){
					qualifier = AngelusConstants.getPackageQualifierORACLE();
				}else if ( connInfo.getKindOfDB() == 5 ){
					qualifier = AngelusConstants.getPackageQualifierMARIADB();
				}else if ( connInfo.getKindOfDB() == 4 ){
					qualifier = AngelusConstants.getPackageQualifierMYSQL();
				}
				if ( qualifier == null || qualifier.length() == 0 ){
					qualifier = AngelusConstants.getDefaultQualifier();
				}
				paramMap.put("QUALIFIER", qualifier);
				
				IBatisSqlAction action = new IBatisSqlAction();
				action.setParameterMap(paramMap);
				action.setConnectionKey(connectionKey);
				// The query runs through the SQL map session of the connection's catalog
				// connection, so connInfo must also implement ICatalogConnectionInfo.
				action.setSqlMapSession( 
						((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession( 
								((ICatalogConnectionInfo)connInfo).getCatalogConnection() ) );
				action.setSqlId("common.object.check.angelus6.GetInfo");
				action.setTarget( new ISqlActionTarget(){
					
					@Override
					public void receive( ISqlAction action, Object object ) {
						try{
							if ( action instanceof IBatisSqlAction ) {
								if ( object instanceof SqlResult ) {
									SqlResult result = (SqlResult)object;
									// Only a successful result with at least one row is used, and
									// only its first row is read.
									if ( result.getException() == null ){
										if ( result.getRows() != null && result.getRows().size() > 0  ) {
											List rows = result.getRows();
											List row = (List)rows.get(0);
											
											Angelus6Info ngls6Info = connInfo.getAngelus6Info();
											try{
												// Columns are looked up by name. DB_LEVEL falls back
												// to 0, and DB_SERVER and DB_INSTANCE fall back to
												// "SELF".
												ngls6Info.setDbLevel(Utils.getIntValue( row.get(result.getColumnIndex("DB_LEVEL")), 0));
												ngls6Info.setDbServer( Utils.getStringValue( row.get(result.getColumnIndex("DB_SERVER")), "SELF"));
												ngls6Info.setDbInstance( Utils.getStringValue( row.get(result.getColumnIndex("DB_INSTANCE")), "SELF"));

												/*
												 *  PDW情報取得
												 */
												ngls6Info.setPdwAddress(Utils.getStringValue( row.get(result.getColumnIndex("PDW_ADDRESS")), new Exception()));
												// The PDW and SERVICE_URI getters receive an
												// Exception object instead of a fallback value.
												// Anything thrown in this block lands in the catch
												// below, which leaves the info disabled and skips
												// the view update.
												ngls6Info.setPdwPort( Utils.getIntValue( row.get(result.getColumnIndex("PDW_PORT")), new Exception()) );
												ngls6Info.setPdwDatabase( Utils.getStringValue(row.get(result.getColumnIndex("PDW_DATABASE")), new Exception()));
												ngls6Info.setPdwUserID( Utils.getStringValue(row.get(result.getColumnIndex("PDW_USERID")), new Exception()));
												ngls6Info.setPdwPassword( Utils.getStringValue(row.get(result.getColumnIndex("PDW_PASSWORD")), new Exception()));
												ngls6Info.setServiceUri( Utils.getStringValue(row.get(result.getColumnIndex("SERVICE_URI")), new Exception()));

												// PDW_KIND is matched ignoring case: "DB2" gives 1,
												// "MySql" gives 4, "MARIADB" gives 5, and "ORACLE",
												// any other text or a missing value give 3.
												int kindOfDB = 3;
												String value = Utils.getStringValue(row.get(result.getColumnIndex("PDW_KIND")), "ORACLE");
												if ( value.equalsIgnoreCase("ORACLE") ) {
													kindOfDB = 3;
												}else if ( value.equalsIgnoreCase("DB2") ) {
													kindOfDB = 1;
												}else if ( value.equalsIgnoreCase("MYSQL") ) {
													kindOfDB = 4;
												}else if ( value.equalsIgnoreCase("MARIADB") ) {
													kindOfDB = 5;
												}
												ngls6Info.setPdwKindOfDB( kindOfDB );
												// Enable is set only after every field above was
												// read without an exception.
												ngls6Info.setEnable(true);

												if ( connectionKey != null ){
													// A failed view lookup or call also ends in the
													// catch, which flips enable back to false.
													ConnectionView connView = pluginInstance.getConnectionView(connectionKey);
													connView.setEnableForNLGS6(ngls6Info.isEnable());
												}
											}catch(Exception e ){
												ngls6Info.setEnable(false);
											}
										}
									}
								}
							}
						}finally{
							synchronized (PostConnectionGetInfoAction2.this) { --runningCount; }
						}
					}
				});
				
				try {
					// The counter is raised only after async returns normally. If dispatch throws,
					// the stack trace is printed and run does not wait for this query.
					ThreadDispatcher.async(action,"GetAngelus6Info");
					synchronized (this) { ++runningCount; }
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * AUTH_IDの取得
	 */
	private void requestGetAuthId() throws Exception{
		
		HashMap paramMap = new HashMap();
		// The upper-cased login user is bound as __UID__.
		paramMap.put("__UID__",  connInfo.getUser().toUpperCase());
		
		// 1 = DB2, 3 = ORACLE, 4 = MYSQL, 5 = MARIADB
		String qualifier = null;
		if ( connInfo.isConnectedToZOS() ){
			qualifier = AngelusConstants.getPackageQualifierZOS();
		}else if ( connInfo.getKindOfDB() == 1 ){
			qualifier = AngelusConstants.getPackageQualifierLUW();
		}else if ( connInfo.getKindOfDB() == 3 ){
			qualifier = AngelusConstants.getPackageQualifierORACLE();
		}else if ( connInfo.getKindOfDB() == 5 ){
			qualifier = AngelusConstants.getPackageQualifierMARIADB();
		}else if ( connInfo.getKindOfDB() == 4 ){
			qualifier = AngelusConstants.getPackageQualifierMYSQL();
		}
		if ( qualifier == null || qualifier.length() == 0 ){
			qualifier = AngelusConstants.getDefaultQualifier();
		}
		paramMap.put("QUALIFIER", qualifier);
		
		IBatisSqlAction action = new IBatisSqlAction();
		action.setParameterMap(paramMap);
		action.setConnectionKey(connectionKey);
		action.setSqlMapSession( 
				((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession( 
						((ICatalogConnectionInfo)connInfo).getCatalogConnection() ) );
		action.setSqlId("common.object.check.auth.GetAuthId");
		action.setTarget( new ISqlActionTarget(){
			
			@Override
			public void receive( ISqlAction action, Object object ) {
				try{
					if ( action instanceof IBatisSqlAction ) {
						if ( object instanceof SqlResult ) {
							SqlResult result = (SqlResult)object;
							if ( result.getException() == null ){
								if ( result.getRows() != null && result.getRows().size() > 0  ) {
									List rows = result.getRows();
									List row = (List)rows.get(0);
									
									ConnectionAuthInfo authInfo = connInfo.getAuthInfo();
									// The first column of the first row holds the auth user, and
									// the second holds the password as a hex string.
									authInfo.setAuthUser((String) row.get(0));
									
									String apwd = (String) row.get(1);
									
									// 暗号化されたパスワードをライセンスキー、だめなら顧客名で復号
									if ( apwd != null ){
										LicenseInfo licInfo = LicenseInfo.getLicenseInfo();
										if ( licInfo != null ){
											// Decryption is tried first with the license key, then
											// with the customer name when the first attempt
											// returns null. If both return null the stored
											// password becomes null. Without a license the hex
											// string is stored unchanged.
											String rtn = PluginInstance.decrypt( BytesUtils.getBytesOfHexaString(apwd), licInfo.getKey() );
											if ( rtn == null ){
												rtn = PluginInstance.decrypt( BytesUtils.getBytesOfHexaString(apwd), licInfo.getCustomerName() );
											}
											apwd = rtn;
										}
									}
									authInfo.setAuthPassword(apwd);
								}
							}
						}
					}
				}finally{
					synchronized (PostConnectionGetInfoAction2.this) { --runningCount; }
				}
			}
		});
		
		try {
			ThreadDispatcher.async(action,"GetAuthId");
			synchronized (this) { ++runningCount; }
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * AUTH情報の取得と格納
	 * 
	 */
	private void requestGetAuthFromTable() throws Exception{
		
		IBatisSqlAction action = new IBatisSqlAction();
		HashMap paramMap = new HashMap();
		// The upper-cased login user is bound as USER_ID.
		paramMap.put("USER_ID", connInfo.getUser().toUpperCase());
		action.setConnectionKey(connectionKey);
		
		// Unlike the other requests, kind 2 also selects the z/OS qualifier, and a z/OS connection
		// counts only when its kind is 1.
		String qualifier = null;
		
		// 1 = DB2, 2 = z/OS扱い, 3 = ORACLE, 4 = MYSQL, 5 = MARIADB
		if ( connInfo.getKindOfDB() == 2 || 
			( connInfo.getKindOfDB() == 1 && connInfo.isConnectedToZOS() ) ){
			qualifier = AngelusConstants.getPackageQualifierZOS();
		}else if ( connInfo.getKindOfDB() == 1 ){
			qualifier = AngelusConstants.getPackageQualifierLUW();
		}else if ( connInfo.getKindOfDB() == 3 ){
			qualifier = AngelusConstants.getPackageQualifierORACLE();
		}else if ( connInfo.getKindOfDB() == 4 ){
			qualifier = AngelusConstants.getPackageQualifierMYSQL();
		}else if ( connInfo.getKindOfDB() == 5 ){
			qualifier = AngelusConstants.getPackageQualifierMARIADB();
		}
		
		if ( qualifier == null || qualifier.length() == 0 ){
			qualifier = AngelusConstants.getDefaultQualifier();
		}
		paramMap.put("QUALIFIER", qualifier);

		action.setParameterMap( paramMap );
		action.setSqlMapSession( 
				( (ICatalogConnectionInfo) connInfo ).getCatalogSqlMapSession( 
						( (ICatalogConnectionInfo) connInfo ).getCatalogConnection() ) );
		action.setSqlId("common.object.check.auth.Table");
		action.setTarget( new ISqlActionTarget(){
			
			@Override
			public void receive( ISqlAction action, Object object ) {
				try{
					if ( action instanceof IBatisSqlAction ) {
						if ( object instanceof SqlResult ) {
							SqlResult result = (SqlResult)object;
							
							// This callback handles any SqlResult, failed or empty ones included,
							// and AuthorityModel decides what to store in the auth info for the
							// connection's DB kind.
							ConnectionAuthInfo authInfo = connInfo.getAuthInfo();
							
							AuthorityModel authModel = new AuthorityModel( authInfo );
							authModel.setAuthData(connInfo.getKindOfDB(), result);
						}
					}
				}finally{
					synchronized (PostConnectionGetInfoAction2.this) { --runningCount; }
				}
			}
		});
		
		try {
			// If dispatch throws, the request is not counted and run does not wait for it.
			ThreadDispatcher.async(action,"getAvailableCheckTable");
			synchronized (this) { ++runningCount; }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
