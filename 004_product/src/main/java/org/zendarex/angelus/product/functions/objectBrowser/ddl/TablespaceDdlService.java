/*
 * Produces the complete DDL script for one tablespace. It first loads the tablespace, then
 * attaches that tablespace's table definitions and view DDL, and finally renders the whole thing
 * as text.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddl;

import java.util.HashMap;

import org.zendarex.angelus.product.core.info.CatalogConnectionBase;

public class TablespaceDdlService {

	private CatalogConnectionBase connectionInfo = null;
	
	public TablespaceDdlService(CatalogConnectionBase connectionInfo) {
		this.connectionInfo = connectionInfo;
	}	

	/**
	 * Reads the database from "__DBNAME__" and the tablespace from "__NAME__".
	 */
	public String getDdl(HashMap parms) throws Exception {

		String dbSchema = ((String) parms.get("__DBNAME__"));
		String name = (String) parms.get("__NAME__");

		return this.getDdl(dbSchema, name);
	}

	public String getDdl(String db, String name) throws Exception{
		String ddlString= null;
		TablespaceDdl ddl = null;

		ddl = buildTablespace(db, name);

		return ddl.toString();
	}

	/**
	 * The tablespace must load first, because the table list and the view list are then stored on
	 * the object it returns.
	 */
	TablespaceDdl buildTablespace(String db, String ts) throws Exception {
		TablespaceDdl tablespaceDdl = null;
		TablespaceReader tablespaceReader = new TablespaceReader(connectionInfo);
        TableDdlReader tableReader = new TableDdlReader(connectionInfo);
        ViewDdlReader viewReader = new ViewDdlReader(connectionInfo);
		
		
		tablespaceDdl = tablespaceReader.loadTablespace(db, ts);
        tablespaceDdl.tables = tableReader.loadTablespaces(db, ts);
        tablespaceDdl.trailingStatements = viewReader.loadTablespaceViews(db, ts);

        return tablespaceDdl;
	}

}
