/*
 * Produces the full DDL for one database: the database statement built by DatabaseOnlyHandlerZOS,
 * followed by the tablespaces that TablespaceOnlyHandler returns for the same name.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddlgen;

import java.util.HashMap;

import org.zendarex.angelus.product.core.info.ConnectionInfo;

public class DatabaseAllHandlerZOS {
	
	private ConnectionInfo connInfo = null;
	
	public DatabaseAllHandlerZOS(ConnectionInfo connInfo){
		this.connInfo = connInfo;
	}
	
	public String processRequest(HashMap paramMap) throws Exception {
		// The map form reads only the __NAME__ entry and passes no creator.
		return processRequest(null, (String) paramMap.get("__NAME__"));
	}

	public String processRequest(String creator, String name) throws Exception {
		String response = null;
		
		Database db = generateDatabaseAll(creator, name);
		
		response = db.toString();

		return response;
	}

	private Database generateDatabaseAll(String creator, String name) throws Exception {
		DatabaseOnlyHandlerZOS dbh = new DatabaseOnlyHandlerZOS(connInfo);
		TablespaceOnlyHandler tbsh = new TablespaceOnlyHandler(connInfo);
		
		Database db = dbh.generateDatabase(creator, name);
		
		// Tablespaces are looked up by database name alone; the creator is not passed on.
		db.tablespaces = tbsh.generateTablespaces(name);
		
		return db;
	}

}
