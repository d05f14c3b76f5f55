/*
 * Runs two NGLS stored procedures through JDBC callable statements, each taking one string input
 * and returning one VARCHAR output. For each procedure, a key-based entry point looks up the
 * ConnectionInfo from the PluginInstance singleton and skips z/OS and non-DB2 connections. It then
 * borrows a connection, delegates to the Connection overload, and afterwards rolls back and passes
 * the connection to resetConnection. Exceptions from the calls are rethrown unchanged, and each
 * statement is closed in a finally block.
 */
package org.zendarex.angelus.product.core.action;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoDB2;

/***************************************************************************
 * Calls the NGLS stored procedures DB2LOOK and DB2HELP on DB2 connections.
 ***************************************************************************/ 
public class AngelusSP_DB2 {
	
	/**
	 * Parameter 1 is bound to the caller's argument string; parameter 2 is registered as a VARCHAR
	 * output and read after execute.
	 */
	private static String ANGELUSSP_DB2LOOK = "CALL NGLS.DB2LOOK(?,?)";
	private static String ANGELUSSP_DB2HELP = "CALL NGLS.DB2HELP(?,?)";
	
	/******************************************************
	 * Runs DB2LOOK on the connection registered under connectionKey.
	 * Only non-z/OS DB2 connections are used.
	 ******************************************************/
	public static String DB2LOOK(String connectionKey, String db2lookArgs) throws Exception {
		
		String 	outResult = null;
		
		if(connectionKey != null){
			PluginInstance 	instance = PluginInstance.getInstance();
			ConnectionInfo 	connInfo = instance.getConnectionInfo(connectionKey);
			if(connInfo != null){
				Connection conn = null;
				
				try{
					// A z/OS or non-DB2 connection leaves conn null, so the method returns null
					// without calling the procedure.
					if(!connInfo.isConnectedToZOS() && connInfo instanceof ConnectionInfoDB2 ){
					conn = connInfo.getConnection();
					outResult = DB2LOOK(conn, db2lookArgs);
					}
				}catch(Exception e){
					throw e;
				}finally{
					if(conn != null){
						// Rolling back ends any unit of work the call opened before the connection
						// is handed back; a failing rollback is ignored so resetConnection still
						// runs.
						try{ conn.rollback(); }catch(Exception e){ }
					}
					// Unlike DB2HELP, this runs even when conn is still null, for example on a
					// z/OS connection.
					connInfo.resetConnection(conn);
				}
			}
		}
		// Null when the key is null, no ConnectionInfo is registered for it, or the connection was
		// skipped.
		return outResult;
	}
	
	/******************************************************
	 * Runs DB2LOOK on the given connection; returns "" for an empty result.
	 ******************************************************/
	public static String DB2LOOK(Connection conn, String db2lookArgs) throws Exception {
		String outResult = null;
		CallableStatement callableStmt = null;
		if(conn != null){
			try{
				callableStmt = conn.prepareCall(ANGELUSSP_DB2LOOK);
				callableStmt.setString(1, db2lookArgs);
				callableStmt.registerOutParameter(2, Types.VARCHAR);
				
				callableStmt.execute();
				outResult = callableStmt.getString(2);
				// Blank output is normalised, so null or "   " becomes "", while any non-blank
				// text is returned untrimmed.
				if (outResult != null && outResult.trim().length() > 0) {
					
				}else{
					outResult = "";
				}
			}catch(Exception e){
				throw e;
			}finally{
				// If close throws, the exception is swallowed so it cannot hide the result or an
				// earlier exception.
				if(callableStmt != null)
					try{ callableStmt.close(); }catch(Exception e){ callableStmt = null; }
			}
		}
		return(outResult);
	}
	
	/******************************************************
	 * Runs DB2HELP on the connection registered under connectionKey.
	 * Only non-z/OS DB2 connections are used.
	 ******************************************************/
	public static String DB2HELP(String connectionKey, String errorCode) throws Exception {
		
		String 	outResult = null;
		
		if(connectionKey != null){
			PluginInstance 	instance = PluginInstance.getInstance();
			ConnectionInfo 	connInfo = instance.getConnectionInfo(connectionKey);
			if(connInfo != null){
				Connection conn = null;
				
				try{
					if(!connInfo.isConnectedToZOS() && connInfo instanceof ConnectionInfoDB2 ){
						conn = connInfo.getConnection();
						outResult = DB2HELP(conn, errorCode);
						if (outResult != null && outResult.trim().length() > 0) {
	
						}else{
							outResult = "";
						}
					}
				}catch(Exception e){
					throw e;
				}finally{
					// Here rollback and resetConnection both run only when a connection was
					// actually obtained.
					if(conn != null){
						try{ conn.rollback(); }catch(Exception e){ }
						connInfo.resetConnection(conn);
					}
				}
			}
		}
		// Null for a null key, an unknown key, or a skipped connection; otherwise the output text
		// or "".
		return outResult;
	}
	/**
	 * Calls DB2HELP with errorCode as input; returns null for a null conn, otherwise the output
	 * text, with blank or null output mapped to "".
	 */
	public static String DB2HELP(Connection conn, String errorCode) throws Exception {
		String outResult = null;
		if(conn != null){
		
			CallableStatement callableStmt = null;
			try{
				callableStmt = conn.prepareCall(ANGELUSSP_DB2HELP);
				callableStmt.setString(1, errorCode);
				callableStmt.registerOutParameter(2, Types.VARCHAR);
				
				callableStmt.execute();
				outResult = callableStmt.getString(2);
				if (outResult != null && outResult.trim().length() > 0) {
					
				}else{
					outResult = "";
				}
			}catch(Exception e){
				throw e;
			}finally{
				if(callableStmt != null)
					try{ callableStmt.close(); }catch(Exception e){ callableStmt = null; }
			}
		}
		return(outResult);
	}
}
