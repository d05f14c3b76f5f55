/*
 * Reads one database's catalog row through an iBATIS SQL map session and turns it into a Database
 * object, or into DDL text via processRequest. The query runs only when the connection is an
 * ICatalogConnectionInfo; otherwise no Database is built and null is returned.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddlgen;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;

public class DatabaseOnlyHandlerZOS {
	
	private ConnectionInfo connInfo = null;
	
	public DatabaseOnlyHandlerZOS(ConnectionInfo connInfo){
		this.connInfo = connInfo;
	}
	
	public String processRequest(HashMap paramMap) throws Exception {
		return processRequest(null, (String) paramMap.get("__NAME__"));
	}

	public String processRequest(String creator, String name) throws Exception {
		String response = null;
		
		Database db = generateDatabase(creator, name);
		
		response = db.toString();

		return response;
	}

	Database generateDatabase(String creator, String name) throws Exception 
	{
		Database db = null;
		
		
		// enter the parameters
		HashMap paramMap = new HashMap();
		// A null creator or name leaves that key out of the parameter map rather than mapping it
		// to null.
		if(	creator != null )	paramMap.put("__CREATOR__", creator);
		if(	name != null )		paramMap.put("__NAME__", name);
		
		// Get the data required.
		if (connInfo instanceof ICatalogConnectionInfo) {
			try {
				SqlMapSession sqlMapSession =((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo)connInfo).getCatalogConnection());
				
				List resultList = sqlMapSession.queryForList("ZOS.catalog.object.Database.DDLGen", paramMap);
				
				Iterator iter = resultList.iterator();
				// Each row replaces db, so with several rows the last one wins, and with no rows
				// db stays null.
				while (iter.hasNext()) {
					LinkedHashMap row= (LinkedHashMap)iter.next();
					
					db = new Database();
					db.setDbname((String)row.get("NAME"));
					db.setBpool((String)row.get("BPOOL"));
					db.setIndexbp((String)row.get("INDEXBP"));
					db.setStgroup((String)row.get("STGROUP"));
					db.setEncoding((String)row.get("ENCODING_SCHEME"));
					db.setType((String)row.get("TYPE"));
					db.setGroup((String)row.get("GROUP_MEMBER"));
					
				}
			} catch (SQLException e) {
				// The SQLException propagates unchanged; other exceptions pass through the throws
				// clause.
				throw e;
			}
		}
		
		return db;
	}
}
