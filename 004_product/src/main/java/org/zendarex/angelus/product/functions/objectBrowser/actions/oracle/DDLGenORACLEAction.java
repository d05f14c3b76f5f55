/*
 * Builds Oracle DDL text for one catalog object on a checked-out catalog connection and hands it,
 * with a label, to a target on the UI thread. run() resolves connection info from connectionKey
 * and sets a DBMS_METADATA session transform. The action id then decides what is built: the
 * generic DDL query, synonym DDL alone, or for a full table the concatenation of table DDL,
 * dependent comment/index/trigger DDL, table and column privileges and synonyms. The helpers read
 * the connInfo field set by run(), so they only work after run() has assigned it. Each helper
 * returns failures as text instead of throwing.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions.oracle;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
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

public class DDLGenORACLEAction extends DDLGenBaseAction  {
	/**
	 * Set in run() and read by every helper to open the SQL map session on the same connection.
	 */
	private ConnectionInfo connInfo = null;
	/**
	 * Dependent object types queried in this order for a full table; each name also becomes the
	 * section header, e.g. "-- INDEX".
	 */
	private static String[] TABLE_ALL_OBJECT_TYPE = { "COMMENT","INDEX","TRIGGER"};
	public DDLGenORACLEAction() {
		// The inherited self reference is what the target receives as the sending action.
		this.self = this;
	}
	@Override
	public void run() {
		if(this.connectionKey != null) {
			PluginInstance pluginInstance = PluginInstance.getInstance();
			connInfo = pluginInstance.getConnectionInfo(this.connectionKey);
			if(connInfo != null && connInfo instanceof ICatalogConnectionInfo) {
				try {
					Connection conn = ((ICatalogConnectionInfo)connInfo).getCatalogConnection();
					try { 
						NLS_Constants.PROGRESS_Generating_DDL_statements = "...";
						pluginInstance.startProgress(this, NLS_Constants.PROGRESS_Generating_DDL_statements);
						connInfo.checkOut(conn);					
					
						CallableStatement cstmt = null;
						// Runs before any DDL query because the transform applies to the database
						// session, so every later DBMS_METADATA result on this connection ends
						// with its statement terminator.
						cstmt = conn.prepareCall("{call DBMS_METADATA.SET_TRANSFORM_PARAM(DBMS_METADATA.SESSION_TRANSFORM, 'SQLTERMINATOR', true)}");
						// The statement is closed even when execute fails; the exception then
						// reaches the catch below and rolls back.
						try { cstmt.execute(); } finally { cstmt.close(); }
						
						HashMap paramMap = this.getParameterMap();
						Result ddlResult = new Result();
						
						// The same id selects both the DDL to build and the object label in the
						// message.
						String id = ((DDLGenBaseAction)this).getId();			
						if(id.equals("ORA.catalog.object.Table.DDLAll")) {
							StringBuffer sb = new StringBuffer();
							// Section order is table, dependents, table privileges, column
							// privileges, synonyms; empty sections add nothing because the helpers
							// only add a header when they have text.
							sb.append("  -- TABLE").append(this.getDDLInfo(conn, paramMap));						
							sb.append(getDDLForTableAll(conn,paramMap));
							sb.append(getTablePrivsDDLInfo(conn,paramMap));
							sb.append(getColumnPrivsDDLInfo(conn,paramMap));							
							sb.append(this.getSynonymDDLInfo(conn, paramMap));	
							ddlResult.setData( sb.toString());
						} else if(id.equals("ORA.catalog.object.Synonym.DDLOnly")) {
							String ddlInfo = this.getSynonymDDLInfo(conn, paramMap);
							ddlResult.setData( ddlInfo);
						} else {
							String ddlInfo = this.getDDLInfo(conn, paramMap);
							ddlResult.setData( ddlInfo);						
						}
						// Ids matched by no branch leave the label empty, giving a message such as
						// "(HR.EMP)".
						String objectType = "";
						if(id.equals("ORA.catalog.object.Table.DDLAll")) {
							objectType = "Table All";
						} else if(id.equals("ORA.catalog.object.Table.DDLOnly")) {
							objectType = "Table Only";						
						} else if(id.equals("ORA.catalog.object.Index.DDLOnly")) {
							objectType = "Index";
						} else if(id.equals("ORA.catalog.object.View.DDLOnly")) {
							objectType = "View";
						} else if(id.equals("ORA.catalog.object.MView.DDLOnly")) {
							objectType = "MView";
						} else if(id.equals("ORA.catalog.object.Cluster.DDLOnly")) {
							objectType = "Cluster";
						} else if(id.equals("ORA.catalog.object.Sequence.DDLOnly")) {
							objectType = "Sequence";
						} else if(id.equals("ORA.catalog.object.Synonym.DDLOnly")) {
							objectType = "Synonym";
						} else if(id.equals("ORA.catalog.federation.DBLink.DDLOnly")) {
							objectType = "DB Link";
						} 
						// With __SCHEMA__ "HR" and __NAME__ "EMP_IDX" under the index id this
						// gives "Index(HR.EMP_IDX)"; a missing key prints as "null".
						ddlResult.setMessage(objectType+"("+paramMap.get("__SCHEMA__")+"."+paramMap.get("__NAME__")+")");
						if(this.target != null) {
							// Copied to a final local so the anonymous Runnable can capture it.
							final Result result = ddlResult;
							pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(
									new Runnable() {
										public void run() {
											DDLGenORACLEAction.this.target.receive(DDLGenORACLEAction.this.self, result);								
										}
									}
								);
						}
						conn.commit();			
					} catch (final Exception exception) {
						// A failing rollback is ignored so the dialog reports the original
						// exception.
						try {	conn.rollback(); } catch(SQLException sqle){}
						pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(
							new Runnable() {
								public void run() {
									MessageDialog.openError(PluginInstance.getInstance().getPluginWindow().getShell(), NLS_Constants.LABEL_Error, exception.getMessage(), exception);							
								}
							}
						);
					} finally {
						// Runs on success and failure alike, returning the connection checked out
						// above and ending the progress started for this action.
						connInfo.checkIn(conn);
						pluginInstance.doneProgress(this);
					}
				} catch (final Exception e) {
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
	 * Collects dependent DDL for each type in TABLE_ALL_OBJECT_TYPE, one query per type, taking
	 * the DDL column of the first row only.
	 */
	private String getDDLForTableAll(Connection conn, HashMap paramMap) {
		StringBuffer sb = new StringBuffer();
		try {		
			StringBuffer ddlInfo = new StringBuffer();
			SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)this.connInfo).getCatalogSqlMapSession(conn);
			for(int i = 0; i < TABLE_ALL_OBJECT_TYPE.length; i ++) {
				try {
					// The shared map keeps the last type ("TRIGGER") afterwards, and later helpers
					// receive it too.
					paramMap.put("__TYPE__", TABLE_ALL_OBJECT_TYPE[i]);
					List resultList = sqlMapSession.queryForList("ORA.catalog.object.dbms.metadata.get.dependent.ddl", paramMap);
					if(resultList != null && resultList.size()>0) {
						LinkedHashMap rowMap = (LinkedHashMap)resultList.get(0);
						Object value = rowMap.get("DDL");
						if(value instanceof Clob) {
							ddlInfo.append(StringUtils.getStringFromClob((Clob)value));						
						} else if(value instanceof String) {
							ddlInfo.append((String)value);
						} else {
							// A null DDL value lands here and appends the text "null".
							ddlInfo.append(String.valueOf(value));
						}
					}
				} catch(Exception e) {  
					// SQLExceptions with error code 31608 are not printed; any failure discards
					// the partial text so that type contributes no section.
					if(e instanceof SQLException && ((SQLException)e).getErrorCode() != 31608)
						e.printStackTrace();
					ddlInfo.setLength(0);
				}
				// The header is only added when text exists, e.g. "\n  -- COMMENT" followed by the
				// comment statements.
				if(ddlInfo.length()>0)		
					ddlInfo.insert(0, "\n  -- "+TABLE_ALL_OBJECT_TYPE[i]);
				sb.append(ddlInfo);
				// Cleared so the next type starts with an empty buffer.
				ddlInfo.setLength(0);
			}
		} catch(Exception e) {
			e.printStackTrace();
			// A failure outside the loop, such as opening the session, is returned as its message
			// text.
			sb.append(e.getMessage());									
		}
		return sb.toString();
	}
	/**
	 * Returns the DDL column of the first row, TEXT_DATANOTFOUND when there are no rows, an empty
	 * string when the column is null, or the exception message on failure.
	 */
	private String getDDLInfo(Connection conn, HashMap paramMap) {
		String ddlInfo = "";
		try {
			SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)this.connInfo).getCatalogSqlMapSession(conn);
			List resultList = sqlMapSession.queryForList("ORA.catalog.object.dbms.metadata.get.ddl", paramMap);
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
		} catch (Exception e) {
			ddlInfo = e.getMessage();
		}
		return ddlInfo;
	}
	/**
	 * Same pattern as the other helpers, using the table privilege query.
	 */
	private String getTablePrivsDDLInfo(Connection conn, HashMap paramMap) {
		StringBuffer sb = new StringBuffer(0);
		try {
			SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)this.connInfo).getCatalogSqlMapSession(conn);
			List resultList = sqlMapSession.queryForList("ORA.catalog.object.get.privilege.table.ddl", paramMap);
			if(resultList != null && resultList.size()>0) {
				LinkedHashMap rowMap = (LinkedHashMap)resultList.get(0);
				Object value = rowMap.get("DDL");
				if(value instanceof Clob) {
					sb.append(StringUtils.getStringFromClob((Clob)value));						
				} else if(value instanceof String) {
					sb.append((String)value);
				} else {
					sb.append(String.valueOf(value));
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			sb.append(e.getMessage());									
		}
		// An error message also gets the header, since only the buffer length is checked.
		if(sb.length()>0)		
			sb.insert(0, "\n  -- TABLE PRIVILEGES\n");
		return sb.toString();
	}	
	/**
	 * Same as getTablePrivsDDLInfo but runs the column privilege query and uses its own header.
	 */
	private String getColumnPrivsDDLInfo(Connection conn, HashMap paramMap) {
		StringBuffer sb = new StringBuffer(0);
		try {
			SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)this.connInfo).getCatalogSqlMapSession(conn);
			List resultList = sqlMapSession.queryForList("ORA.catalog.object.get.privilege.column.ddl", paramMap);
			if(resultList != null && resultList.size()>0) {
				LinkedHashMap rowMap = (LinkedHashMap)resultList.get(0);
				Object value = rowMap.get("DDL");
				if(value instanceof Clob) {
					sb.append(StringUtils.getStringFromClob((Clob)value));						
				} else if(value instanceof String) {
					sb.append((String)value);
				} else {
					sb.append(String.valueOf(value));
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			sb.append(e.getMessage());									
		}
		if(sb.length()>0)		
			sb.insert(0, "\n  -- COLUMN PRIVILEGES\n");
		return sb.toString();
	}
	/**
	 * Also used alone for the synonym-only id; returns an empty string when there are no rows.
	 */
	private String getSynonymDDLInfo(Connection conn, HashMap paramMap) {
		StringBuffer sb = new StringBuffer(0);
		try {
			SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)this.connInfo).getCatalogSqlMapSession(conn);
			List resultList = sqlMapSession.queryForList("ORA.catalog.object.get.synonym.ddl", paramMap);
			if(resultList != null && resultList.size()>0) {
				LinkedHashMap rowMap = (LinkedHashMap)resultList.get(0);
				Object value = rowMap.get("DDL");
				if(value instanceof Clob) {
					sb.append(StringUtils.getStringFromClob((Clob)value));						
				} else if(value instanceof String) {
					sb.append((String)value);
				} else {
					sb.append(String.valueOf(value));
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			sb.append(e.getMessage());									
		}
		if(sb.length()>0)		
			sb.insert(0, "\n  -- SYNONYM\n");
		return sb.toString();
	}
}
