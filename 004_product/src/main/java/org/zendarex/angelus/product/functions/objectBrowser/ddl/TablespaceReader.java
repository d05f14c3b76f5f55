/*
 * Reads tablespace attributes from catalog queries and builds `TablespaceDdl` objects from them.
 * Each result row describes one partition, so the tablespace-level fields are taken once and every
 * row adds a `TableDetail`. The partitions are then sorted. `loadDatabase` covers all tablespaces
 * of a database and also loads their tables, while `loadTablespace` covers a single tablespace.
 * Nothing is queried unless the connection implements `ICatalogConnectionInfo`.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;

public class TablespaceReader {

	private CatalogConnectionBase connectionInfo = null;
	
	public TablespaceReader(CatalogConnectionBase connectionInfo) {
		this.connectionInfo = connectionInfo;
	}	

	/**
	 * Reads the database from "__DBNAME__" and the name from "__NAME__". The returned DDL holds
	 * only the tablespace itself, with no tables or views attached.
	 */
	public String getDdl(HashMap parms) throws Exception {

		String dbSchema = ((String) parms.get("__DBNAME__"));
		String name = (String) parms.get("__NAME__");

		return this.getDdl(dbSchema, name);
	}

	public String getDdl(String db, String name) throws Exception{
		String ddlString= null;
		TablespaceDdl ddl = null;

		ddl = loadTablespace(db, name);

		return ddl.toString();
	}

	/**
	 * With a null schema the "__DBNAME__" parameter is left out of the query.
	 */
	public ArrayList loadDatabase(String schema) throws Exception {
        HashMap parms = new HashMap();

        if (schema != null) { parms.put("__DBNAME__", schema); }

        String queryId = "ZOS.catalog.object.Tablespace_DB.DDLGen";
        
        ArrayList list = new ArrayList();

        List rs = null;

        TablespaceDdl ddl    = null;

        // For any other connection type the result is an empty list.
        if (!(this.connectionInfo instanceof ICatalogConnectionInfo)) {
            return list;
        }
        TableDdlReader tDL = new TableDdlReader(connectionInfo);
        try {

            // Each row must hold every column read below, because a missing key makes `toString`
            // fail on null.
            rs = (List) ((ICatalogConnectionInfo)connectionInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo)connectionInfo).getCatalogConnection()).queryForList(queryId, parms);

            for (Iterator i = rs.iterator(); i.hasNext(); ) {
                HashMap result = (LinkedHashMap) i.next();
                ddl = new TablespaceDdl();

                ddl.setTablespaceType(result.get("TYPE").toString());
                ddl.setTablespaceName(result.get("NAME").toString());
                ddl.setDatabaseName(result.get("DBNAME").toString());
                ddl.setLogged(result.get("LOG").toString());
                ddl.setDsSize(result.get("DSSIZE").toString());
                ddl.setNumParts(result.get("PARTITIONS").toString());
                ddl.setSegSize(result.get("SEGSIZE").toString());
                ddl.setBufferPool(result.get("BPOOL").toString());
                ddl.setLockSize(result.get("LOCKRULE").toString());
                ddl.setLockMax(result.get("LOCKMAX").toString());
                ddl.setCloseRule(result.get("CLOSERULE").toString());
                ddl.setCcsid(result.get("ENCODING_SCHEME").toString());
                ddl.setLockPart(result.get("LOCKPART").toString());
                ddl.setMaxRows(result.get("MAXROWS").toString());
                ddl.setErase(result.get("ERASERULE").toString());

                // Rows for an already-seen database.tablespace reuse the stored object, matched by
                // `equals` on the qualified name. Its fields are not overwritten by the fresh
                // parse. Tables are loaded once, only for the first row of each tablespace.
                if (list.contains(ddl)) {
                	ddl = (TablespaceDdl)list.get(list.indexOf(ddl));
                } else {
                	list.add(ddl);

                	// Load in the tables
                    ddl.tables = tDL.loadTablespaces(ddl.databaseName, ddl.tablespaceName);
                }
                
                // Every row adds one partition, including the first row of a tablespace.
                TableDetail t = new TableDetail();
                t.setPartition(result.get("PARTITION").toString());
                t.setPriQty(result.get("PQTY").toString());
                t.setSecQty(result.get("SQTY").toString());
                t.setStorName(result.get("STORNAME").toString());
                t.setVcatName(result.get("VCATNAME").toString());
                t.setFreePage(result.get("FREEPAGE").toString());
                t.setPctFree(result.get("PCTFREE").toString());
                t.setGbpCache(result.get("GBPCACHE").toString());
                t.setTrackMod(result.get("TRACKMOD").toString());
                t.setCompress(result.get("COMPRESS").toString());

                ddl.partitions.add(t);
            }
            // Sorting runs after all rows are in, so each tablespace's partitions follow
            // `TableDetail`'s natural order.
            for (Iterator i = list.iterator(); i.hasNext(); ) {
                Collections.sort(((TablespaceDdl) i.next()).partitions);
            }
        } catch (SQLException sqle) {
            throw sqle;
        }
        return list;
	}
	
	/**
	 * Returns null when the connection is not a catalog connection or when the query returns no
	 * rows.
	 */
	TablespaceDdl loadTablespace(String db, String ts) throws Exception {
		TablespaceDdl tablespaceDdl = null;

		HashMap parms = new HashMap();	

		// Null arguments are left out of the query parameters.
		if(db != null) parms.put("__DBNAME__", db);
		if(ts != null) parms.put("__NAME__", ts);

		List rs = null;

		if (this.connectionInfo instanceof ICatalogConnectionInfo) {
			try {
				rs = (List) ((ICatalogConnectionInfo)connectionInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo)connectionInfo).getCatalogConnection()).queryForList("ZOS.catalog.object.Tablespace.DDLGen", parms);

				// Only the first row fills the tablespace-level fields. Later rows only add
				// partitions.
				boolean first = true;
				for (Iterator i = rs.iterator(); i.hasNext();) {
					LinkedHashMap element = (LinkedHashMap)i.next();

					if (tablespaceDdl == null) {
						tablespaceDdl = new TablespaceDdl();
					}

					if (first) {
                        tablespaceDdl.setTablespaceType((String)element.get("TYPE"));
                        // The name and database come from the arguments, not from the row.
                        tablespaceDdl.setTablespaceName(ts);
                        tablespaceDdl.setDatabaseName(db);
                        tablespaceDdl.setLogged(element.get("LOG").toString());
                        tablespaceDdl.setDsSize(element.get("DSSIZE").toString());
                        tablespaceDdl.setNumParts(element.get("PARTITIONS").toString());
                        tablespaceDdl.setSegSize(element.get("SEGSIZE").toString());
                        tablespaceDdl.setBufferPool(element.get("BPOOL").toString());
                        tablespaceDdl.setLockSize(element.get("LOCKRULE").toString());
                        tablespaceDdl.setLockMax(element.get("LOCKMAX").toString());
                        tablespaceDdl.setCloseRule(element.get("CLOSERULE").toString());
                        tablespaceDdl.setCcsid(element.get("ENCODING_SCHEME").toString());
                        tablespaceDdl.setLockPart(element.get("LOCKPART").toString());
                        tablespaceDdl.setMaxRows(element.get("MAXROWS").toString());
                        tablespaceDdl.setErase(element.get("ERASERULE").toString());

                        first = false;
					}
					TableDetail t = new TableDetail();

                    t.setPartition(element.get("PARTITION").toString());
                    t.setPriQty(element.get("PQTY").toString());
                    t.setSecQty(element.get("SQTY").toString());
                    t.setStorName(element.get("STORNAME").toString());
                    t.setVcatName(element.get("VCATNAME").toString());
                    t.setFreePage(element.get("FREEPAGE").toString());
                    t.setPctFree(element.get("PCTFREE").toString());
                    t.setGbpCache(element.get("GBPCACHE").toString());
                    t.setTrackMod(element.get("TRACKMOD").toString());
                    t.setCompress(element.get("COMPRESS").toString());

                    tablespaceDdl.partitions.add(t);
				}

				// This puts partitions into `TableDetail`'s natural order before rendering.
				Collections.sort(tablespaceDdl.partitions);

			} catch (SQLException sqle) {
				throw sqle;
			}

		}		

		return tablespaceDdl;
	}

}
