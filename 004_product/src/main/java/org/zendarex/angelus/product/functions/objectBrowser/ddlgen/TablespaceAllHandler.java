/*
 * Produces DDL for a tablespace together with its tables and views. It gets the tablespace from
 * TablespaceOnlyHandler, then attaches the results of TableOnlyHandler and ViewOnlyHandler, so a
 * single toString renders everything. All three handlers share one ConnectionInfo. A null result
 * means no tablespace was found, and in that case no table or view lookup runs.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddlgen;

import java.util.HashMap;

import org.zendarex.angelus.product.core.info.ConnectionInfo;

public class TablespaceAllHandler  {
	
    private ConnectionInfo connInfo = null;

	public TablespaceAllHandler(ConnectionInfo connInfo) {
        this.connInfo = connInfo;
	}

	/**
	 * Entry Point
	 */
    public String processRequest(HashMap paramMap) throws Exception {
        // The __DBNAME__ value goes into the parameter named creator, which the lookups below pass
        // on as the database name.
        String ddlResponse = this.processRequest((String)paramMap.get("__DBNAME__")
                , (String)paramMap.get("__NAME__"));
        
        return ddlResponse;
    }
    
    public String processRequest(String creator, String name) throws Exception {
    	String response = null;
    	
    	Tablespace ts = this.generateTablespaceAll(creator, name);

        if (ts != null) response = ts.toString();
        
        return response;
    }

    /**
     * generate tablespace + tables + views ddl
     */
    Tablespace generateTablespaceAll(String creator, String name) throws Exception {

    	TablespaceOnlyHandler tsh = new TablespaceOnlyHandler(this.connInfo);
    	TableOnlyHandler th = new TableOnlyHandler(this.connInfo);
    	ViewOnlyHandler vh = new ViewOnlyHandler(this.connInfo);

    	// ts is null without a catalog connection or catalog rows. Tables and views are attached
    	// so toString appends them after CREATE TABLESPACE.
    	Tablespace ts = tsh.generateTablespace(creator, name);
    	if (ts == null) return null;

    	ts.tables = th.generateTables(creator, name);
    	ts.views = vh.generateViews(creator, name);

        return ts;
    }
}
