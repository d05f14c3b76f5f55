/*
 * Turns the catalog's view records into DDL strings. `loadTablespaceViews` queries the views tied
 * to a database and tablespace, then calls `getViewDdl` for each one. `getViewDdl` runs a second
 * query for that view's text rows and joins them. The joined text passes through
 * `SQLParser.parser` and is wrapped in a comment banner and a statement terminator.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.develop.framework.parser.sql.SQLParser;

/**
 * ViewDdlReader builds the DDL of the views that belong to a tablespace.
 */


public class ViewDdlReader {
        
	private CatalogConnectionBase connectionInfo = null;
	
    public ViewDdlReader(CatalogConnectionBase connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    /**
     * Returns one DDL string per view row, in query order. The list is empty when the connection
     * is not a catalog connection.
     */
    public ArrayList loadTablespaceViews(String dName,
    		                             String tsName) throws Exception {

        ArrayList elements = new ArrayList();
        List rs = null;

        HashMap parms = new HashMap();

        if (dName != null) { parms.put("__DBNAME__", dName); } 
        if (tsName != null) { parms.put("__TSNAME__", tsName); } 

        if (this.connectionInfo instanceof ICatalogConnectionInfo) {

        	try {
        		rs = ((ICatalogConnectionInfo)connectionInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo)connectionInfo).getCatalogConnection()).queryForList("ZOS.catalog.object.Sysview_TS.DDLGen", parms);

        		for (Iterator i = rs.iterator(); i.hasNext();) {
        			LinkedHashMap rec = (LinkedHashMap)i.next();
        			String schemaKey = (String)rec.get("CREATOR");
        			String nameKey = (String)rec.get("NAME");

        			// Rows missing a creator or a name are skipped.
        			if ((schemaKey != null) && (nameKey != null)) {
        				elements.add(getViewDdl(schemaKey, nameKey));
        			}
        		}
        	} catch (Exception ex) {
        		throw ex;
        	}
        }

        return elements;

    }
    

    /**
     * Returns "" when the connection is not a catalog connection. Otherwise the result contains
     * the banner even if no text rows come back.
     */
    public String getViewDdl(String schemaKey, String name) throws Exception {
    	StringBuffer sb = new StringBuffer();
    	HashMap parms = new HashMap();

    	if (schemaKey != null) { parms.put("__SCHEMA__", schemaKey); }
    	if (name != null) { parms.put("__NAME__", name); }

    	if (this.connectionInfo instanceof ICatalogConnectionInfo) { 
    		try {
                List rs = ((ICatalogConnectionInfo)connectionInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo)connectionInfo).getCatalogConnection()).queryForList("ZOS.catalog.object.View.DDLGen", parms);

        		Iterator iter = rs.iterator();

        		sb.append("\n----------------------------------------------------------------------\n");
        		sb.append("--   View=");
        		sb.append(schemaKey + "." + name + "\n");
        		sb.append("----------------------------------------------------------------------\n\n");

        		StringBuffer viewText = new StringBuffer();
        		// The view text is split across rows and is joined in query order with no
        		// separator. Rows with a null TEXT are skipped.
        		while (iter.hasNext()) {
        			HashMap view = (HashMap)iter.next();

        			String line = (String)view.get("TEXT");
        			if (line != null) { viewText.append(line); }
        		}
        		// The parser receives the full joined text at once, not each piece separately.
        		sb.append(SQLParser.parser(viewText.toString()));
        		sb.append("\n;\r\n");

        	} catch (Exception ex) {
        		throw ex;
        	}
        }

    	return sb.toString();
    }
}
