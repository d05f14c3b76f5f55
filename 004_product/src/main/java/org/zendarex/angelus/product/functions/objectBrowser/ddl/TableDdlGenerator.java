package org.zendarex.angelus.product.functions.objectBrowser.ddl;

import java.util.ArrayList;
import java.util.HashMap;

import org.zendarex.angelus.product.core.info.CatalogConnectionBase;

/**
 * Combines a table read and an index listing into one DDL string.
 */
public class TableDdlGenerator{
    
    private CatalogConnectionBase connectionInfo = null;

    /**
     * Constructor: creates an instance using the given connection info.
     * 
     * @param connectionInfo
     */
    public TableDdlGenerator(CatalogConnectionBase connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    /**
     * This creates DDL that creates the table defined by the key-value pairs in the HashMap. The HashMap should supply 
     * data using the keys "__SCHEMA__" and "__NAME__".
     * 
     * @param table_info HashMap containing key/value pairs for names space
     * and table name
     * @throws Exception
     */
    public String generateDdlFromMap( HashMap table_info ) throws Exception{
    	// A missing key passes null on to generateDdl.
    	return generateDdl(
    			(String)table_info.get("__SCHEMA__"), 
    			(String)table_info.get("__NAME__"));
    }

    /**
     * This creates DDL that creates the table named by the first two arguments. 
     * 
     * @param namespace 
     * @param tablename
     * @throws Exception
     */
    public String generateDdl(String namespace, String tablename) throws Exception{
    	
    	StringBuffer buff = null;
    	
    	TableDefinition tab = buildTableDefinition(namespace, tablename);
    	
    	return tab.toString();
    }

	/**
	 * Reads the table definition and attaches its indexes.
	 * 
	 * @param creator
	 * @param name
	 */
    TableDefinition buildTableDefinition(String creator, String name) throws Exception {
    	
		TableDefinition currTableDef = null;
		
		//Get table definition
		TableDdlReader tableReader = new TableDdlReader(this.connectionInfo);
		IndexDdlGenerator idxTester = new IndexDdlGenerator(this.connectionInfo);
		
		//Read the table definition and indexes to construct a really long string.
		currTableDef = tableReader.loadTable(creator, name);
		// The same creator and name are passed to listIndexes as the table filter. Each index
		// comes back with its partitions and columns loaded.
		ArrayList tableIndexes = idxTester.listIndexes(creator, name);
		// Replaces the null default, so toString appends the index DDL after the table statement.
		currTableDef.indexes = tableIndexes;
		
		return currTableDef;
	}	
}
