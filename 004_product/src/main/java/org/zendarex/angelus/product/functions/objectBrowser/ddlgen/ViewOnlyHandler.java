/*
 * Builds CREATE VIEW DDL text from the DB2 for z/OS catalog through iBATIS SQL maps. generateViews
 * looks up the views tied to a database and table space, then calls generateView for each
 * creator/name pair. generateView fetches the view's stored text rows, joins them, formats them
 * through SQLParser and wraps them in a banner and terminator. Both methods query only when the
 * connection also implements ICatalogConnectionInfo; otherwise they return empty results.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddlgen;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.develop.framework.parser.sql.SQLParser;

public class ViewOnlyHandler {
	/**
	 * Any connection type is accepted, but only an ICatalogConnectionInfo instance yields output.
	 */
	private ConnectionInfo connInfo = null;
	
	public ViewOnlyHandler(ConnectionInfo connInfo){
		this.connInfo=connInfo;
	}
	
	public ArrayList generateViews(String dbname, String tsname) throws Exception {
		ArrayList list = new ArrayList();
		HashMap paramMap = new HashMap();
		
		// A null argument leaves its key out of the parameter map rather than mapping it to null.
		if (dbname!=null){
			paramMap.put("__DBNAME__", dbname);
		}
		if (tsname!=null){
			paramMap.put("__TSNAME__", tsname);
		}
		if (connInfo instanceof ICatalogConnectionInfo){
			try {
				// A catalog session is opened from the catalog connection on each call;
				// generateView does the same for every view.
				SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo)connInfo).getCatalogConnection());
				List resultList = sqlMapSession.queryForList("ZOS.catalog.object.Sysview_TS.DDLGen",paramMap);
				Iterator iter = resultList.iterator();
				while(iter.hasNext()) {
					// Each row is a column-name map; rows with a null CREATOR or NAME are skipped,
					// so the list can be shorter than the result.
					LinkedHashMap row = (LinkedHashMap)iter.next();
					String creator = (String)row.get("CREATOR");
					String name = (String)row.get("NAME");
					if (creator!=null && name!=null){
						list.add(generateView(creator, name));
					}
				}
				return list;
			} catch (Exception e) {
				throw e;
			}
		} else {
			// Without catalog access the empty list is returned, not null.
			return list;
		}
	}

	public String generateView(String creator, String name) throws Exception {
		StringBuffer sb = new StringBuffer();
		HashMap paramMap = new HashMap();
		
		if (creator!=null){
			paramMap.put("__SCHEMA__", creator);
		}
		if (name!=null){
			paramMap.put("__NAME__", name);
		}
		if (connInfo instanceof ICatalogConnectionInfo){
			try {
				SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo)connInfo).getCatalogConnection());
				// The view text may come back as several rows, and they are appended in result
				// order to rebuild one statement.
				List resultList = sqlMapSession.queryForList("ZOS.catalog.object.View.DDLGen",paramMap);
				Iterator iter = resultList.iterator();
				
				sb.append("\n----------------------------------------------------------------------\n");
				sb.append("--   View=");
				sb.append(creator+"."+name+"\n");
				sb.append("----------------------------------------------------------------------\n\n");
				
				StringBuffer sqlBuff = new StringBuffer();
				while(iter.hasNext()) {
					HashMap row = (HashMap)iter.next();
					String text = (String)row.get("TEXT");
					if (text!=null){
						sqlBuff.append(text);
					}
				}
				// The joined text is reformatted before it is added; the section ends with a line
				// holding only ';' and a CRLF.
				sb.append(SQLParser.parser(sqlBuff.toString()));
				sb.append("\n;\r\n");
			} catch (Exception e) {
				throw e;
			}
		}
		// Without catalog access this returns an empty string, not the banner.
		return sb.toString();
	}
}
