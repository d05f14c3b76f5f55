/*
 * Builds DDL text for catalog objects on a catalog connection and hands it, labelled, to the
 * inherited target on the UI thread. run picks a branch from getId. The Table DDLAll branch
 * concatenates the table DDL, its index DDL, table and column privileges and synonyms, each under
 * its own "--" section header, while the other branches fetch a single piece. Each helper runs one
 * named mapped query through the SqlMapSession of connInfo and reads the DDL column of its first
 * row, turning errors into returned text. run owns the connection checkout, the commit or
 * rollback, and the checkin around all of them.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions.tibero;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.actions.DDLGenBaseAction;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.Result;

public class DDLGenTIBEROAction extends DDLGenBaseAction {

	/**
	 * Assigned in run before any helper runs; every helper casts it to ICatalogConnectionInfo to
	 * get a SqlMapSession for the checked-out connection.
	 */
	private ConnectionInfo connInfo = null;
	private static String[] TABLE_ALL_OBJECT_TYPE = {"COMMENT", "INDEX", "TRIGGER"};
	
	@Override
	public void run() {
		if(connectionKey != null) {
			PluginInstance pluginInstance = PluginInstance.getInstance();		
			connInfo = pluginInstance.getConnectionInfo(connectionKey);
			if(connInfo != null && (connInfo instanceof ICatalogConnectionInfo)) {
				
				try {
					Connection conn = ((ICatalogConnectionInfo)connInfo).getCatalogConnection();
					try {
						NLS_Constants.PROGRESS_Generating_DDL_statements = "...";
						pluginInstance.startProgress(this, "...");
						// The checkOut here is paired with checkIn in the finally block, so the
						// connection goes back whichever branch runs or fails.
						connInfo.checkOut(conn);
						
						String objectType = "";
						HashMap paramMap = getParameterMap();
						
						final Result ddlResult = new Result();
						
						String id = super.getId();
						
						// Ids are matched exactly. Any id not listed falls to the last branch,
						// which uses the generic getDDLInfo and leaves objectType empty.
						if (id.equals("TIBERO.catalog.object.Table.DDLAll")) {
							objectType = "Table All";
							StringBuffer sb = new StringBuffer();
							// The TABLE header is added unconditionally, unlike the helper
							// sections, which add their own header only when they return text.
							sb.append("  -- TABLE\n").append(getDDLInfo(conn, paramMap));
							sb.append(getIndexDDLForTable(conn, paramMap));
							
							// table
							sb.append(getTablePrivsDDLInfo(conn, paramMap));
							// column
							sb.append(getColumnPrivsDDLInfo(conn, paramMap));
							// synonym
							HashMap newParamMap = (HashMap)paramMap.clone();
							// The synonym query takes the object as __ORG_OBJECT_OWNER__ and
							// __ORG_OBJECT_NAME__. Because remove returns the old value, schema
							// and name move to the new keys on a clone, which leaves paramMap
							// intact for the label built below.
							newParamMap.put("__ORG_OBJECT_OWNER__", newParamMap.remove("__SCHEMA__"));
							newParamMap.put("__ORG_OBJECT_NAME__", newParamMap.remove("__NAME__"));
							sb.append(getSynonymDDLInfo(conn, newParamMap));
							
							ddlResult.setData(sb.toString());
						} else if (id.equals("TIBERO.catalog.object.Table.DDLOnly")) {
							objectType = "Table Only";
							String ddlInfo = getDDLInfo(conn, paramMap);							
							ddlResult.setData(ddlInfo);
						} else if (id.equals("TIBERO.catalog.object.Tablespace.DDLOnly")) {
							objectType = "Tablespace";
							String ddlInfo = getDDLInfo(conn, paramMap);							
							ddlResult.setData(ddlInfo);
						} else if (id.equals("TIBERO.catalog.object.Index.DDLOnly")) {
							objectType = "Index";
							String ddlInfo = getDDLInfo(conn, paramMap);							
							ddlResult.setData(ddlInfo);
						} else if (id.equals("TIBERO.catalog.object.View.DDLOnly")) {
							objectType = "View";
							String ddlInfo = getViewDDLInfo(conn, paramMap);							
							ddlResult.setData(ddlInfo);
						} else if (id.equals("TIBERO.catalog.object.MView.DDLOnly")) {
							objectType = "MView";
							String ddlInfo = getMViewDDLInfo(conn, paramMap);							
							ddlResult.setData(ddlInfo);
						} else if (id.equals("TIBERO.catalog.object.Synonym.DDLOnly")) {
							// synonym
							String ddlInfo = getSynonymDDLInfo(conn, paramMap);
							// This branch leaves objectType empty, so the label is just
							// (schema.name).
							ddlResult.setData(ddlInfo);
						} else {
							String ddlInfo = getDDLInfo(conn, paramMap);							
							ddlResult.setData(ddlInfo);
						}
						
						// The label is objectType(schema.name): the Table DDLOnly id with schema
						// S1 and name T1 gives Table Only(S1.T1), while the synonym and fallback
						// branches give (S1.T1).
						ddlResult.setMessage(objectType + "(" + paramMap.get("__SCHEMA__") + "." + paramMap.get("__NAME__") + ")");
						
						if(target != null) {
							final Result result = ddlResult;
							// asyncExec makes target.receive run on the display thread, after this
							// method may already have committed and checked the connection in.
							pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable(){
								public void run(){
									target.receive(self, result);
								}
							});
						}
						
						// Helper errors come back as text, so they still reach the target and lead
						// to a commit; the rollback below handles only exceptions thrown outside
						// the helpers.
						conn.commit();
					} catch (final Exception exception) {
						try { conn.rollback(); } catch(SQLException s) {;}					
						pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable(){
							public void run(){
								MessageDialog.openError(PluginInstance.getInstance().getPluginWindow().getShell(), NLS_Constants.LABEL_Error, exception.getMessage(), exception);
							}
						});									
					} finally {
						connInfo.checkIn(conn);
						pluginInstance.doneProgress(this);
					}
				} catch(final Exception e) {
					// Reached when getCatalogConnection itself fails, before any checkout, so
					// there is nothing to roll back or check in.
					pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
						public void run() {
							MessageDialog.openError(PluginInstance.getInstance().getPluginWindow().getShell(), NLS_Constants.LABEL_Error, e.getMessage(), e);
						}
					});
				}
			}
		}		
	}
	
	/**
	 * Runs the generic metadata query with paramMap as given, so the keys the caller puts in it,
	 * such as the __TYPE__ INDEX set by getIndexDDLForTable, select the object. A Clob DDL value
	 * is read through StringUtils.getStringFromClob, a String is used as is and any other type
	 * goes through String.valueOf. A null value gives an empty string, no rows give the not-found
	 * text and an exception gives its message.
	 */
	private String getDDLInfo(Connection conn, HashMap paramMap) {
		String ddlInfo = "";
		try {
			SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(conn);
			List resultList = sqlMapSession.queryForList("TIBERO.catalog.object.dbms.metadata.get.ddl", paramMap);
			if(resultList != null && resultList.size() > 0) {
				LinkedHashMap rowMap = (LinkedHashMap)resultList.get(0);
				Object value = rowMap.get("DDL");
				if(value != null) {
					if(value instanceof Clob) {
						ddlInfo = StringUtils.getStringFromClob((Clob)value);
					} else if(value instanceof String) {
						ddlInfo = (String)value;
					} else {
						ddlInfo = String.valueOf(value);
					}
				}
			} else {
				ddlInfo = NLS_Constants.TEXT_DATANOTFOUND;
			}
		} catch(Exception e) {
			ddlInfo = e.getMessage();
		}

		return ddlInfo;
	}
	
	/**
	 * Lists the table's indexes, then fetches each one's DDL through getDDLInfo with a clone of
	 * paramMap overlaid by that row's columns and with __TYPE__ set to INDEX. The table's own keys
	 * stay as defaults and the row's columns replace any keys they share.
	 */
	private String getIndexDDLForTable(Connection conn, HashMap paramMap) {

		StringBuffer sb = new StringBuffer();
		try{
			StringBuffer ddlInfo = new StringBuffer();				
			SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(conn);
			if(sqlMapSession != null ){
				List resultList = sqlMapSession.queryForList("TIBERO.catalog.object.get.index.table.ddl", paramMap);

				if(resultList != null && resultList.size() > 0 ){
					Iterator iter = resultList.iterator();

					while(iter.hasNext()){						
						HashMap row = (HashMap) iter.next();

						HashMap newParamMap = (HashMap)paramMap.clone();
						newParamMap.putAll(row);
						newParamMap.put("__TYPE__", "INDEX");

						ddlInfo.append(getDDLInfo(conn, newParamMap));

						// ddlInfo holds one index at a time: it is prefixed with its own INDEX
						// header, copied into sb and cleared, so two indexes yield two headed
						// sections. The length check skips an index whose DDL came back empty.
						if(ddlInfo.length() > 0 ) {

							ddlInfo.insert(0, "\n  -- INDEX\n");
							sb.append(ddlInfo);
							ddlInfo.setLength(0);
						}
					}
				}
			}		
		} catch (Exception e) {
			// An exception ends the loop; sections already collected are kept and the message is
			// appended after them.
			e.printStackTrace();
			sb.append(e.getMessage());
		} 

		return sb.toString();	
	}
	
	/**
	 * self is the inherited field passed to target.receive as the sender, so it has to be set here
	 * before run can deliver a result.
	 */
	public DDLGenTIBEROAction() {
		self = this;
	}
	
	/**
	 * Uses the same first-row DDL extraction as getDDLInfo but on the view query. With no rows it
	 * returns an empty string rather than the not-found text.
	 */
	private String getViewDDLInfo(Connection conn, HashMap paramMap){
		
		StringBuffer sb = new StringBuffer(0);
		
		try{
			SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(conn);
			
			List resultList = sqlMapSession.queryForList("TIBERO.catalog.object.get.view.ddl", paramMap);
			
			if(resultList != null && resultList.size() > 0){
				
				LinkedHashMap rowMap = (LinkedHashMap)resultList.get(0);
				
				Object value = rowMap.get("DDL");
				
				if(value != null) {
										
					if(value instanceof Clob) {
						sb.append(StringUtils.getStringFromClob((Clob)value));
					} else if(value instanceof String) {
						sb.append((String)value);
					} else {
						sb.append(String.valueOf(value));
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			sb.append(e.getMessage());
		}
		// The header is added only when there is text, which includes an exception message, so an
		// empty result adds nothing to the combined output.
		if(sb.length() > 0) {
			sb.insert(0, "\n  -- VIEW\n");
		}
		
		return sb.toString();
	}

	/**
	 * Reads the DDL column of the first row of the mview query, with the same empty and error
	 * handling as getViewDDLInfo.
	 */
	private String getMViewDDLInfo(Connection conn, HashMap paramMap){
		StringBuffer sb = new StringBuffer(0);

		try{
			SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(conn);
			List resultList = sqlMapSession.queryForList("TIBERO.catalog.object.get.mview.ddl", paramMap);

			if(resultList != null && resultList.size() > 0){

				LinkedHashMap rowMap = (LinkedHashMap)resultList.get(0);
				Object value = rowMap.get("DDL");

				if(value != null) {

					if(value instanceof Clob) {
						sb.append(StringUtils.getStringFromClob((Clob)value));
					} else if(value instanceof String) {
						sb.append((String)value);
					} else {
						sb.append(String.valueOf(value));
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			sb.append(e.getMessage());
		}

		if(sb.length() > 0) {
			sb.insert(0, "\n  -- VIEW\n");
		}

		return sb.toString();
	}

	/**
	 * Only the first row's DDL column is read, so any further rows of the table privilege query
	 * are ignored; an empty result gives an empty string and no header.
	 */
	private String getTablePrivsDDLInfo(Connection conn, HashMap paramMap)	{

		StringBuffer sb = new StringBuffer(0);
		try{
			SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(conn);
			List resultList = sqlMapSession.queryForList("TIBERO.catalog.object.get.privilege.table.ddl", paramMap);

			if(resultList != null && resultList.size() > 0) {
				LinkedHashMap rowMap = (LinkedHashMap)resultList.get(0);
				Object value = rowMap.get("DDL");

				if(value != null) {
					if(value instanceof Clob) {
						sb.append(StringUtils.getStringFromClob((Clob)value));
					} else if(value instanceof String) {
						sb.append((String)value);
					} else {
						sb.append(String.valueOf(value));
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			sb.append(e.getMessage());
		}
		if(sb.length() > 0) {
			sb.insert(0, "\n  -- TABLE PRIVILEGES\n");
		}

		return sb.toString() ;
	}

	/**
	 * Same single-row extraction as getTablePrivsDDLInfo, on the column privilege query and under
	 * a COLUMN PRIVILEGES header.
	 */
	private String getColumnPrivsDDLInfo(Connection conn, HashMap paramMap)	{

		StringBuffer sb = new StringBuffer(0);
		try{
			SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(conn);
			List resultList = sqlMapSession.queryForList("TIBERO.catalog.object.get.privilege.column.ddl", paramMap);

			if(resultList != null && resultList.size() > 0) {
				LinkedHashMap rowMap = (LinkedHashMap)resultList.get(0);
				Object value = rowMap.get("DDL");

				if(value != null) {
					if(value instanceof Clob) {
						sb.append(StringUtils.getStringFromClob((Clob)value));
					} else if(value instanceof String) {
						sb.append((String)value);
					} else {
						sb.append(String.valueOf(value));
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			sb.append(e.getMessage());
		}
		if(sb.length() > 0) {
			sb.insert(0, "\n  -- COLUMN PRIVILEGES\n");
		}

		return sb.toString() ;
	}

	/**
	 * Reads the first row's DDL from the synonym query. The Table DDLAll branch passes the renamed
	 * __ORG_OBJECT_ keys, and the Synonym DDLOnly branch passes the map unchanged.
	 */
	private String getSynonymDDLInfo(Connection conn, HashMap paramMap)	{

		StringBuffer sb = new StringBuffer(0);
		try{
			SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(conn);
			List resultList = sqlMapSession.queryForList("TIBERO.catalog.object.get.synonym.ddl", paramMap);

			if(resultList != null && resultList.size() > 0) {
				LinkedHashMap rowMap = (LinkedHashMap)resultList.get(0);
				Object value = rowMap.get("DDL");

				if(value != null) {
					if(value instanceof Clob) {
						sb.append(StringUtils.getStringFromClob((Clob)value));
					} else if(value instanceof String) {
						sb.append((String)value);
					} else {
						sb.append(String.valueOf(value));
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			sb.append(e.getMessage());
		}
		if(sb.length() > 0) {
			sb.insert(0, "\n  -- SYNONYM\n");
		}

		return sb.toString() ;
	}
}
