/*
 * Reads tablespace definitions through an iBATIS SqlMapSession on the catalog connection and turns
 * the result rows into Tablespace objects, with one Tablepart per row. It does any work only when
 * the ConnectionInfo also implements ICatalogConnectionInfo; otherwise generateTablespace returns
 * null and generateTablespaces returns an empty list. generateTablespace builds one named
 * tablespace, taking its options from the first row. generateTablespaces covers a whole database,
 * merges rows that share dbname and tsname, and attaches table DDL from TableOnlyHandler.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddlgen;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;

public class TablespaceOnlyHandler {

    private ConnectionInfo connInfo = null;

	public TablespaceOnlyHandler(ConnectionInfo connInfo) {
        this.connInfo = connInfo;
	}

	/**
	 * Entry Point
	 */
    public String processRequest(HashMap paramMap) throws Exception {
        // Uses the same parameter keys as TablespaceAllHandler. The response is null when the
        // catalog returned no rows.
        String ddlResponse = this.processRequest((String)paramMap.get("__DBNAME__")
                , (String)paramMap.get("__NAME__"));
        return ddlResponse;
    }
    
    public String processRequest(String creator, String name) throws Exception {
    	String response = null;
    	
    	Tablespace ts = this.generateTablespace(creator, name);

        if (ts != null) response = ts.toString();
        
        return response;
    }
    
    /** 
     * Generate all tablespace ddl for a given database
     */
    public ArrayList generateTablespaces(String dbname) throws Exception {
    	HashMap paramMap = new HashMap();
    	
    	// A null dbname leaves the key out of the map instead of mapping it to null, and the query
    	// decides what that means.
    	if(dbname != null) paramMap.put("__DBNAME__", dbname);

    	ArrayList list = new ArrayList();
    	Tablespace ts = null;
    	List resultList = null;

        if (this.connInfo instanceof ICatalogConnectionInfo) {
        	
        	TableOnlyHandler th = new TableOnlyHandler(this.connInfo);

        	try {
        		SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)this.connInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo)this.connInfo).getCatalogConnection());

            	resultList = sqlMapSession.queryForList("ZOS.catalog.object.Tablespace_DB.DDLGen", paramMap);
            	
            	// iterator
            	LinkedHashMap row = null;
            	Iterator iter = resultList.iterator();
            	
            	// Each row describes one partition. Every listed column must be present and
            	// non-null, because toString is called on each value.
            	while(iter.hasNext()) {
            		row = (LinkedHashMap) iter.next();
            		ts = new Tablespace();
            		
                    ts.setTstype(row.get("TYPE").toString());
            		ts.setTsname(row.get("NAME").toString());
            		ts.setDbname(row.get("DBNAME").toString());
            		ts.setLog(row.get("LOG").toString());
            		ts.setDsssize(row.get("DSSIZE").toString());
            		ts.setNumparts(row.get("PARTITIONS").toString());
            		ts.setSegsize(row.get("SEGSIZE").toString());
            		ts.setBpname(row.get("BPOOL").toString());
            		ts.setLocksize(row.get("LOCKRULE").toString());
            		ts.setLockmax(row.get("LOCKMAX").toString());
            		ts.setClose(row.get("CLOSERULE").toString());
            		ts.setCcsid(row.get("ENCODING_SCHEME").toString());
            		ts.setLockpart(row.get("LOCKPART").toString());
            		ts.setMaxrows(row.get("MAXROWS").toString());
            		
            		ts.setErase(row.get("ERASERULE").toString());

            		// check dups 
                	if (list.contains(ts)) {
            			int index = list.indexOf(ts);
                		ts = (Tablespace) list.get(index);
                	} else {
                		list.add(ts);
                		ts.tables = th.generateTables(ts.dbname, ts.tsname);
                	}

            		Tablepart tpart = new Tablepart();
            		tpart.setPart(row.get("PARTITION").toString());
            		tpart.setPriqty(row.get("PQTY").toString());
            		tpart.setSecqty(row.get("SQTY").toString());
            		tpart.setStogroup(row.get("STORNAME").toString());
            		tpart.setVcat(row.get("VCATNAME").toString());
                    tpart.setFreepage(row.get("FREEPAGE").toString());
                    tpart.setPctfree(row.get("PCTFREE").toString());
                    tpart.setGbpcache(row.get("GBPCACHE").toString());
                    tpart.setTrackmod(row.get("TRACKMOD").toString());
                    tpart.setCompress(row.get("COMPRESS").toString());
                    			                    
                    // The part goes to whichever object ts now points at, so the parts of one
                    // tablespace build up across rows.
                    ts.parts.add(tpart);
            	}
            	if (ts != null) {
            		Collections.sort(ts.parts);
            	}
            } catch (SQLException e) {
    			throw e;
            } 
        }
    	return list;
    }
    
    /**
     * Builds one tablespace from the catalog; each result row adds one partition.
     */
    Tablespace generateTablespace(String dbname, String name) throws Exception {
        Tablespace ts = null;
    	HashMap paramMap = new HashMap();
    	
    	// Null arguments leave their keys out of the map, as in generateTablespaces.
    	if(dbname != null) paramMap.put("__DBNAME__", dbname);
    	if(name != null) paramMap.put("__NAME__", name);
    	List resultList = null;

    	//
    	// Extract data from Catalog
    	//
        if (this.connInfo instanceof ICatalogConnectionInfo) {
        	
        	try {
        		SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)this.connInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo)this.connInfo).getCatalogConnection());
            	resultList = sqlMapSession.queryForList("ZOS.catalog.object.Tablespace.DDLGen", paramMap);
            	
            	// iterator
            	LinkedHashMap row = null;
            	Iterator iter = resultList.iterator();
            	boolean isFirst = true;
            	
            	while(iter.hasNext()) {
            		row = (LinkedHashMap) iter.next();
            		
            		if(ts == null) ts = new Tablespace();
            		
            		// tablespace
            		if(isFirst) {
            			ts.setTstype((String) row.get("TYPE"));
            			ts.setTsname(name);
            			ts.setDbname(dbname);
            			ts.setLog(row.get("LOG").toString());
            			ts.setDsssize(row.get("DSSIZE").toString());
            			ts.setNumparts(row.get("PARTITIONS").toString());
            			ts.setSegsize(row.get("SEGSIZE").toString());
            			ts.setBpname(row.get("BPOOL").toString());
            			ts.setLocksize(row.get("LOCKRULE").toString());
            			ts.setLockmax(row.get("LOCKMAX").toString());
            			ts.setClose(row.get("CLOSERULE").toString());
            			ts.setCcsid(row.get("ENCODING_SCHEME").toString());
            			ts.setLockpart(row.get("LOCKPART").toString());
            			ts.setMaxrows(row.get("MAXROWS").toString());
            			ts.setErase(row.get("ERASERULE").toString());
            			isFirst = false;
            		}
            		
            		// table part
            		Tablepart tpart = new Tablepart();
            		tpart.setPart(row.get("PARTITION").toString());
            		tpart.setPriqty(row.get("PQTY").toString());
            		tpart.setSecqty(row.get("SQTY").toString());
            		tpart.setStogroup(row.get("STORNAME").toString());
            		tpart.setVcat(row.get("VCATNAME").toString());
                    tpart.setFreepage(row.get("FREEPAGE").toString());
                    tpart.setPctfree(row.get("PCTFREE").toString());
                    tpart.setGbpcache(row.get("GBPCACHE").toString());
                    tpart.setTrackmod(row.get("TRACKMOD").toString());
                    tpart.setCompress(row.get("COMPRESS").toString());
                    ts.parts.add(tpart);
                    			                    
            	}
            	// Sorting fixes the order in which toString emits PART clauses. ts is still null
            	// when the query returned no rows.
            	if (ts != null) {
            		Collections.sort(ts.parts);
            	}
            } catch (SQLException e) {
    			throw e;
            } 
        }
        return ts;
    }
}
