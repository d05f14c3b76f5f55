/*
 * Records executed SQL statements into a tracking table through an asynchronous insert. The
 * constructor resolves a package qualifier once from the connection's DB kind. insertSQL fills a
 * parameter map with that qualifier, the caller's data, the local host address and an elapsed
 * value, then hands it to a StmtTrackerSqlAction. That action runs the insert and calls receive
 * back with its SqlResult. insertSQL is synchronized because it replaces the shared insertParm
 * field before each dispatch.
 */
package org.zendarex.angelus.product.functions.sub.stmtTracker;

import java.net.InetAddress;
import java.util.HashMap;

import org.zendarex.angelus.product.AngelusConstants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;

/**
 * StmtTracker 구문을 테이블에 저장하기 위한 Class<p>
 *
 */
public class StmtTracker implements ISqlActionTarget{	

	private String connectionKey = null;
	/**
	 * Resolved once in the constructor and sent with every insert under the literal key QUALIFIER.
	 */
	private String qualifier = null;
	
	private String tableName = "STMT_TRACKER";     
	/**
	 * Parameter-map keys; together with QUALIFIER they make up all eight entries built in
	 * insertSQL.
	 */
	private String KEY_USER      = "USER";  		   
	private String KEY_IP        = "IP";      		   
	private String KEY_CLASSIFY  = "CLASSIFY";      		   
	private String KEY_CLIENT_IP = "CLIENT_IP";      		   
	private String KEY_ELAPSED   = "ELAPSED";       
	private String KEY_STATEMENT = "STATEMENT";     
	private String KEY_RESULT_CNT= "RESULT_CNT";      
	/**
	 * Replaced by a new map on every insertSQL call, so a map already handed to an earlier action
	 * is never refilled.
	 */
	private HashMap insertParm = null;
		
	private PluginInstance pluginInstance = PluginInstance.getInstance(); 	
		
	/**
	 * Constructor
	 * 
	 * @param connectionKey 접속 key
	 */
	public StmtTracker( String connectionKey ){
		
		this.connectionKey = connectionKey;
		
		// The returned info is used without a null check, so the key must already resolve to a
		// registered connection.
		ConnectionInfo info = pluginInstance.getConnectionInfo(connectionKey);
		info.getDatabase();
		// DB 종류에 따른 Qualifier 결정
		if(info.isConnectedToZOS()){
			// The z/OS test runs before the kind is read, so a z/OS connection gets the z/OS
			// qualifier whatever its kind number.
			qualifier = AngelusConstants.getPackageQualifierZOS();
		}else{
			// Kinds 1, 3, 4, 5, 6, 7 and 8 each select one qualifier getter; any other kind leaves
			// qualifier null.
			if(info.getKindOfDB() == 1){
				qualifier = AngelusConstants.getPackageQualifierLUW();
			}else if(info.getKindOfDB() == 3){
				qualifier = AngelusConstants.getPackageQualifierORACLE();
			}else if(info.getKindOfDB() == 5){
				qualifier = AngelusConstants.getPackageQualifierMARIADB();
			}else if(info.getKindOfDB() == 4){
				qualifier = AngelusConstants.getPackageQualifierMYSQL();
			}else if(info.getKindOfDB() == 6){
				qualifier = AngelusConstants.getPackageQualifierPOSTGRES();
			}else if(info.getKindOfDB() == 7){
				qualifier = AngelusConstants.getPackageQualifierMSSQL();
			}else if(info.getKindOfDB() == 8){
				qualifier = AngelusConstants.getPackageQualifierTIBERO();
			}
		}
		
		// Fallback for unmapped kinds or a getter returning null or empty, e.g. kind 2 off z/OS
		// ends here with the default qualifier.
		if(qualifier == null || qualifier.length() == 0){
			qualifier = AngelusConstants.getDefaultQualifier();
		}
		
	}
	
	@Override
	public void receive(ISqlAction action, Object object) {
		// Called back by StmtTrackerSqlAction on the display thread; only results carrying the
		// insert's SQL id are examined.
		String sqlID = action.getSqlId();
		
		SqlResult obj = (SqlResult)object;
		// 저장 결과 처리
		if( sqlID.equals("common.object.insert.stmtTracker.Table") ){
			// 오류가 발생하지 않았으면 정상처리
			if( ! obj.isException() ){
				
			// 오류가 발생되었으면 오류 표시	
			}else{
				if( obj.getException() == null ){
				}else{
					// 저장오류
					obj.getException();
				}
			}
		}
	}
	
	/**
	 * SQL 정보를 테이블에 저장
	 * 
	 * @param user 구문을 실행한 사용자 계정
	 * @param ip   접속 대상 Host의 IP
	 * @param classify 구문 분류
	 * @param request_Time 구문 요청 시각 (소요시간 계산 기준)
	 * @param statmeent 구문
	 * @param resultCnt 결과 건수
	 */
	synchronized public void insertSQL(String user, String ip, String classify, long request_Time, String statmeent, Integer resultCnt){
		try {
			
		      // getLocalHost can throw UnknownHostException; the catch below then drops this
		      // record without any insert.
		      InetAddress inetAddress = InetAddress.getLocalHost();
			
		      insertParm = new HashMap();
		      insertParm.put("QUALIFIER", qualifier);
		      insertParm.put(KEY_USER, user);
		      insertParm.put(KEY_IP, ip);
		      insertParm.put(KEY_CLIENT_IP, inetAddress.getHostAddress());
		      insertParm.put(KEY_CLASSIFY, classify);
		      // DateTimeUtil turns the request time into a string with argument 6; parseDouble
		      // throws on a non-numeric result, which also skips the insert.
		      String tmp = DateTimeUtil.getElapseString(request_Time, 6);
		      insertParm.put(KEY_ELAPSED, Double.parseDouble(tmp) );		      
		      insertParm.put(KEY_STATEMENT, statmeent);
		      insertParm.put(KEY_RESULT_CNT, resultCnt);
		      
		      // executeInsert reads insertParm, so it must come after all puts; synchronization
		      // stops another caller from swapping the map in between.
		      executeInsert();
		      
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * 저장 파라미터로 Insert 를 비동기 수행
	 */
	private void executeInsert(){
		// Insert 수행
		StmtTrackerSqlAction action = new StmtTrackerSqlAction();    		
		action.setConnectionKey(connectionKey);
		action.setParameterMap(insertParm);
		action.setTarget(this);
		action.setId("StmtStorage.Insert");   			
		// This SQL id is the one receive compares against, so the two must change together.
		action.setSqlId("common.object.insert.stmtTracker.Table");
		try {
			// Dispatch errors are printed and swallowed, so the caller of insertSQL never sees
			// them.
			ThreadDispatcher.async(action, "StmtStorage.Insert" );
		} catch (Exception e1) {
			e1.printStackTrace();
		}	
	}

	/**
	 * Connection Key 를 설정
	 * 
	 * @param connectionKey 
	 */
	public void setConnectionKey(String connectionKey) {
		// Only later inserts use the new key; the qualifier stays the one resolved from the
		// constructor's key.
		this.connectionKey = connectionKey;		
	}	

}
