/*
 * Supplies SQL assist data for one connection key, and works only when that key maps to a
 * PostgresConnectionInfo. executeAction and loadFunctions hand their work to ThreadDispatcher and
 * return at once, while getColumnList runs its query on the calling thread. executeAction,
 * getColumnList and loadFunctions catch and print their own exceptions, so a failure reaches
 * callers only as a null result, an empty list or no delivery.
 */
package org.zendarex.angelus.product.core.info;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.sub.sqlAssist.action.GetColumnListAction;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.ui.PlatformUI;

public class MySqlAssistProvider extends AbstractAssistInfo {

	public MySqlAssistProvider(String connectionKey) {
		super(connectionKey);		
	}

	/**
	 * Gives the caller's action a catalog SQL map session over the main connection, the target and
	 * no progress bar, then queues it on a background thread; when the key maps to null or another
	 * connection type, the exception is printed and the action never runs.
	 */
	@Override
	public void executeAction(IBatisSqlAction action, ISqlActionTarget target){
		try {			
			CatalogConnectionBase operator = connections.getConnectionInfo(connectionKey);
			if(!(operator instanceof PostgresConnectionInfo)){
				throw new Exception(Messages2.invalidConnectionMessage+" ");
			}			
			PostgresConnectionInfo source = (PostgresConnectionInfo) operator;
						
			action.setConnectionKey(connectionKey);
			action.setSqlMapSession(source.getCatalogSqlMapSession(source.getMainConnection()));
			action.setTarget(target);
			action.setProgressBar(false);
			
			ThreadDispatcher.async(action, "Get Assist List");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Requests schemas, objects, procedures and functions through the inherited queries in that
	 * order; the driver function list is added only when functionsLoaded is true.
	 */
	@Override
	public void loadAssistInfo(ISqlActionTarget target, HashMap parameter, boolean functionsLoaded){
		querySchemas(target, parameter);
		queryObjects(target, parameter);
		queryProcedures(target, parameter);
		queryFunctions(target, parameter);
		if(functionsLoaded) loadFunctions(target);
	}
	
	/**
	 * Runs the column query on the caller's thread over the catalog connection and returns its
	 * SqlResult, or null when the connection has another type or the query throws.
	 */
	@Override
	public SqlResult getColumnList(HashMap parameter){
		SqlResult result = null;
		try {
			CatalogConnectionBase operator = connections.getConnectionInfo(connectionKey);
			if(!(operator instanceof PostgresConnectionInfo)){
				throw new Exception(Messages2.invalidConnectionMessage+" ");
			}			
			PostgresConnectionInfo source = (PostgresConnectionInfo) operator;
						
			GetColumnListAction action = new GetColumnListAction();
			action.setSqlId("common.get.assist.column.info");
			action.setParameterMap(parameter);
			action.setTaskName(Messages2.assistTaskPrefix+"Columns");
			
			action.setConnectionKey(connectionKey);
			action.setSqlMapSession(source.getCatalogSqlMapSession(source.getCatalogConnection()));
			action.run();
			
			result = action.getResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	// Collects the driver's built-in function names from the JDBC metadata
	@Override
	protected void loadFunctions(final ISqlActionTarget target){		
		try {
			ThreadDispatcher.async(new Runnable() {
				@Override
				public void run() {
					if(connectionKey==null) return;
					
					CatalogConnectionBase operator = connections.getConnectionInfo(connectionKey);
					if(operator==null || !(operator instanceof PostgresConnectionInfo)) return;
					
					PostgresConnectionInfo source = (PostgresConnectionInfo) operator;
										
					try {
						// Progress is keyed by this Runnable, and the outer finally passes the
						// same key to doneProgress even when the body throws.
						connections.startProgress(this, Messages2.assistTaskPrefix+"(Functions)");
						
						final List items = new ArrayList();
						final IBatisSqlAction sqlAction = new IBatisSqlAction();
						sqlAction.setSqlId("DEFAULTFUNCTION_LIST");						
						
				    	Connection connection = source.getCatalogConnection();						
						try {
							source.checkOut(connection);
							
							DatabaseMetaData metaData = source.getCatalogConnection().getMetaData();						
							
							List elements = new ArrayList();
						    // Each call returns one comma-separated string and split does not
						    // trim, so "ABS, CEILING" yields "ABS" and " CEILING"; the sort keeps
						    // duplicates.
						    elements.addAll(Arrays.asList(metaData.getStringFunctions().split(",")));
						    elements.addAll(Arrays.asList(metaData.getNumericFunctions().split(",")));
						    elements.addAll(Arrays.asList(metaData.getTimeDateFunctions().split(",")));
						    
						    String[] strings = (String[]) elements.toArray( new String[elements.size()] );
							Arrays.sort(strings);
							
							// items is filled only after all three reads and the sort succeed, so
							// any failure above leaves it empty.
							items.addAll(Arrays.asList(strings));
							
							connection.commit();
						} catch(Exception e){
							e.printStackTrace();
							try {
								connection.rollback();
							} catch(Exception x){								
							}
						} finally {
							source.checkIn(connection);	
						}
							
						// The target is told even after a failed read, then receiving an empty
						// list; delivery runs on the display thread, hence the final locals.
						if(target != null){							
							PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
								@Override
								public void run() {
									target.receive(sqlAction, items);
								}
							});
						}
					} catch(Exception e){
						e.printStackTrace();
					} finally {
						connections.doneProgress(this);
					}					
					return;
				}
			}, "getSchemaList");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
