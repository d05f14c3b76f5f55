/*
 * Builds Table descriptions of catalog tables for DDL generation by running named iBATIS
 * statements through the catalog SqlMapSession of the connection given at construction.
 * processRequest hands one schema and name to generateTable, which reads the base row and then
 * runs further queries for columns, check, unique and reference constraints and, on a connected
 * major version of 8 or more, partition expression and partition element data, all appended into
 * the same Table. generateTables does the same for every table of a database and table space, and
 * also attaches indexes through IndexOnlyHandlerZOS. Queries run only when the connection is an
 * ICatalogConnectionInfo, and any failure propagates to the caller.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddlgen;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;

public class TableOnlyHandler {
	
	/**
	 * Connection whose catalog session every query uses; the instanceof check against
	 * ICatalogConnectionInfo in each method decides whether anything is loaded at all.
	 */
	private ConnectionInfo connInfo = null;

	public TableOnlyHandler(ConnectionInfo connInfo) {
		this.connInfo = connInfo;
	}
	

	/**
	 * Process Request
	 */
    public String processRequest(HashMap paramMap) throws Exception {
        // Reads the schema from the __SCHEMA__ key and the table name from __NAME__; a missing key
        // yields null, which the lower methods turn into an absent __CREATOR__ or __NAME__
        // parameter rather than a null one.
        String ddlResponse = processRequest(
        		(String)paramMap.get("__SCHEMA__"),
        		(String)paramMap.get("__NAME__")
        	);
			
		return ddlResponse;
    }
	
	/**
	 * Returns the DDL text as produced by Table.toString for the table that generateTable loads.
	 */
	public String processRequest(String creator, String name) throws Exception {		
		String response = null;

		Table ts = generateTable(creator, name);
		
		response = ts.toString();
			
		return response;
	}
	
	
	/**
	 * Returns a single Table filled from the catalog, or null when the connection is not an
	 * ICatalogConnectionInfo, because the Table is only created inside that branch. It has package
	 * access, unlike the two public entry points.
	 */
	Table generateTable(String creator, String name) throws Exception {
		Table tab = null;
		
         HashMap paramMap = new HashMap();
         
         // Null arguments are left out of the map instead of being mapped to null, so the
         // statement sees the key as absent; every helper below follows the same pattern.
         if(creator != null) {
        	 paramMap.put("__CREATOR__", creator);
         }
         
         if(name != null) {
        	 paramMap.put("__NAME__", name);
         }
       
         if(connInfo instanceof ICatalogConnectionInfo) {
	             try {
	
	            	 // The session is looked up from the catalog connection on every call; each
	            	 // helper below repeats this lookup for its own query.
	            	 SqlMapSession sqlMapSession = 
	
	                     ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(
	                    		 ((ICatalogConnectionInfo)connInfo).getCatalogConnection());
	
	             	List resultList = 
	            	 	sqlMapSession.queryForList("ZOS.catalog.object.Table.DDLGen", paramMap);
	
	            	 // One Table is created before the loop. If the query returns several rows,
	            	 // each row overwrites the same fields and the last row's values remain. With
	            	 // no rows the Table keeps its defaults but still goes on to the detail
	            	 // queries.
	            	 tab  = new Table();
	            	
	            	 Iterator iter = resultList.iterator();
	            	 while(iter.hasNext()) {
	            		// Each row is a LinkedHashMap keyed by the upper-case column names read
	            		// below.
	            		LinkedHashMap row = (LinkedHashMap)iter.next();
	            		
	            		tab.setCreator((String)row.get("CREATOR"));
	            		tab.setName((String)row.get("NAME"));
	            		tab.setDbname((String)row.get("DBNAME"));
	            		tab.setTsname((String)row.get("TSNAME"));	            			            		  	            	      
	            	 	tab.setEdproc((String)row.get("EDPROC"));
	            	 	tab.setValproc((String)row.get("VALPROC"));
	            	 	tab.setAduiting((String)row.get("AUDITING"));
	            	 	// OBID is converted with toString rather than a cast, so any value type is
	            	 	// accepted, but it must be non-null.
	            	 	tab.setObid(row.get("OBID").toString());
	            	 	tab.setDataCapture((String)row.get("DATACAPTURE"));
	            	 	tab.setClusterType((String)row.get("CLUSTERTYPE"));
	            	 	tab.setEndcodingSchema((String)row.get("ENCODING_SCHEME"));
            	 		
	            	 	// PARENTS, CHECKS, CHILDREN and KEYCOLUMNS must arrive as Integer objects
	            	 	// for these casts to succeed.
	            	 	tab.setParents((Integer)row.get("PARENTS"));
	            	 	tab.setChecks((Integer)row.get("CHECKS"));
	            	 	tab.setChildren((Integer)row.get("CHILDREN"));
	            	 	tab.setKeyColumns((Integer)row.get("KEYCOLUMNS"));
	            	 	tab.setType((String)row.get("TYPE"));

	            	 	tab.setRemarks((String)row.get("REMARKS"));
	            	 	
	            	 }
	            	 
	            	 // The detail queries use the caller's creator and name, not the values read
	            	 // from the row, and each appends into tab.
	            	 generateTableColumns(tab, creator, name);
	            	 generateCheckConstraint(tab, creator, name);
	            	 generateUniqueConstraint(tab, creator, name);
	            	 generateReferenceConstraint(tab, creator, name);
	            	 
	            	 // Partition data is loaded only for a connected major version of 8 or higher;
	            	 // on lower versions the partition collections stay as Table initialises them.
	            	 if(connInfo.getConnectedMajorVersion() >= 8) {
		            	 generatePartitionExpressionConstraint(tab, creator, name);
		            	 generatePartitionElementConstraint(tab, creator, name);
	            	 }
	             } catch(Exception e) {
	                 // throw exception to the caller
	                 throw e;
	            }
         }
         
		return tab;
			
	}
	
	
	/**
	 * Loads every table in the given database and table space. Each table comes with its columns,
	 * check, unique and reference constraints, partition data (version 8 or later) and indexes.
	 */
	public ArrayList generateTables(String dbname, String tsname) throws Exception {
		// Accumulates one Table per row of the table-space query, in result order.
		ArrayList list = new ArrayList();
		
		Table tab = null;
         HashMap paramMap = new HashMap();
       
         if(dbname != null) {
        	 paramMap.put("__DBNAME__", dbname);
         }
         
         if(tsname != null) {
        	 paramMap.put("__TSNAME__", tsname);
         }
         
         // When the connection is not an ICatalogConnectionInfo nothing is queried and an empty
         // list is returned.
         if(connInfo instanceof ICatalogConnectionInfo) {
             
        	// Created once and reused for every table in the list to load its indexes.
        	IndexOnlyHandlerZOS ix = new IndexOnlyHandlerZOS(connInfo);
         	
	             try {
	
	            	 SqlMapSession sqlMapSession = 
	
	                     ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(
	                    		 ((ICatalogConnectionInfo)connInfo).getCatalogConnection());
	
	             	List resultList = 
	            	 	sqlMapSession.queryForList("ZOS.catalog.object.Systable_TS.DDLGen", paramMap);
	
	            	 
	            	 Iterator iter = resultList.iterator();
	            	 while(iter.hasNext()) {
	            		LinkedHashMap row = (LinkedHashMap)iter.next();
	            	 	  
	            		// Unlike generateTable, a fresh Table is built per row, and the string
	            		// fields are converted with toString, so each of those columns must be
	            		// non-null in every row; only REMARKS is cast and may be null.
	            		tab = new Table();
	            		
	            		tab.setCreator(row.get("CREATOR").toString());
	            		tab.setName(row.get("NAME").toString());
	            		tab.setDbname(row.get("DBNAME").toString());
	            		tab.setTsname(row.get("TSNAME").toString());	            			            		  	            	      
	            	 	tab.setEdproc(row.get("EDPROC").toString());
	            	 	tab.setValproc(row.get("VALPROC").toString());
	            	 	tab.setAduiting(row.get("AUDITING").toString());
	            	 	tab.setObid(row.get("OBID").toString());
	            	 	tab.setDataCapture(row.get("DATACAPTURE").toString());
	            	 	tab.setClusterType(row.get("CLUSTERTYPE").toString());
	            	 	tab.setEndcodingSchema(row.get("ENCODING_SCHEME").toString());
            	 						 
	            	 	tab.setParents((Integer)row.get("PARENTS"));
	            	 	tab.setChecks((Integer)row.get("CHECKS"));
	            	 	tab.setChildren((Integer)row.get("CHILDREN"));
	            	 	tab.setKeyColumns((Integer)row.get("KEYCOLUMNS"));

	            	 	tab.setRemarks((String)row.get("REMARKS"));
	            	 	
	            	 	list.add(tab);
	            	 }
	            	 
	            	 // Details are loaded in a second pass over the finished list, using each
	            	 // table's own creator and name; for N tables this runs N rounds of the
	            	 // column, constraint and index queries after the single list query.
	            	 Iterator it = list.iterator();
	            	 while(it.hasNext()) {
	            		 tab = (Table)it.next();
		            	 generateTableColumns(tab, tab.creator, tab.name);
		            	 generateCheckConstraint(tab, tab.creator, tab.name);
		            	 generateUniqueConstraint(tab, tab.creator, tab.name);
		            	 generateReferenceConstraint(tab, tab.creator, tab.name);
		            	 
		            	 if(connInfo.getConnectedMajorVersion() >= 8) {
			            	 generatePartitionExpressionConstraint(tab, tab.creator, tab.name);			            	 
			            	 generatePartitionElementConstraint(tab, tab.creator, tab.name);
		            	 }
		            	 
		            	 // Replaces the indexes field with the list produced for this table.
		            	 tab.indexes = ix.generateIndexes(tab.creator, tab.name);
	            	 }
	            	 
	             } catch(Exception e) {
	                 // throw exception to the caller
	                 throw e;
	            }
        	
         }
         
         
		return list;
			
	}
	
	/**
	 * Appends one Column per row of the column query to tab.columns, in the order the statement
	 * returns them; anything already in tab.columns is kept.
	 */
	private void generateTableColumns(Table tab, String creator, String name) throws Exception {
		
        List resultList = null;

       
        HashMap paramMap = new HashMap();
        if(creator != null) {
       	 paramMap.put("__CREATOR__", creator);
        }
        if(name != null) {
       	 paramMap.put("__NAME__", name);
        }

		if(connInfo instanceof ICatalogConnectionInfo) {
	            
	            try {

	                SqlMapSession sqlMapSession = 
	                	
	                    ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(
	                    		((ICatalogConnectionInfo)connInfo).getCatalogConnection());
	                
	                resultList = sqlMapSession.queryForList("ZOS.catalog.object.Syscolumns.DDLGen", paramMap);
	       	
	                 Iterator iter = resultList.iterator();
	            	 while(iter.hasNext()) {
	            		LinkedHashMap row = (LinkedHashMap)iter.next();
	            	 			            		
	            		Column c = new Column();
	            		
	                    c.setName((String)row.get("NAME"));
	                    c.setColNo((Integer)row.get("COLNO"));
	                    c.setColType((String)row.get("COLTYPE"));
	                    c.setLength((Integer)row.get("LENGTH"));
	                    c.setLenght2((Integer)row.get("LENGTH2"));
	                    c.setScale((Integer)row.get("SCALE"));
	                    c.setNulls((String)row.get("NULLS"));
	                    c.setUpdates((String)row.get("UPDATES"));
	                    
	                    // The DEFAULT column goes to setColAtrribute; DEFAULTVALUE is stored
	                    // separately through setDefaultValue.
	                    c.setColAtrribute((String)row.get("DEFAULT"));
	                    
	                    c.setForeignKey((String)row.get("FOREIGNKEY"));
	                    c.setFldProc((String)row.get("FLDPROC"));
	                    c.setDefaultValue((String)row.get("DEFAULTVALUE"));

	                    c.setKeyseq((Integer)row.get("KEYSEQ"));
	                    
	                    c.setSeqType((String)row.get("SEQTYPE"));
	                    // START, INCREMENT, MINVALUE and MAXVALUE become 0.0 when null; otherwise
	                    // any Number subtype is widened with doubleValue, e.g. a BigDecimal 1
	                    // gives 1.0.
	                    if(row.get("START") == null) {
	                    	c.setStart(0.0);
	                    } else {
	                    	c.setStart(((Number)row.get("START")).doubleValue()); 
	                    }
	                    
	                    if(row.get("INCREMENT") == null) {
	                    	c.setIncrease(0.0);
	                    } else {
	                    	c.setIncrease(((Number)row.get("INCREMENT")).doubleValue()); 
	                    }
	                    
	                    // CACHE defaults to 0 when null, but a non-null value must be an Integer,
	                    // unlike the Number-based fields around it.
	                    if(row.get("CACHE") == null) {
	                    	c.setCache(0);
	                    } else {
	                    	c.setCache((Integer)row.get("CACHE"));
	                    }
	                    
	                    c.setCycle((String)row.get("CYCLE"));
	                    
	                    if(row.get("MINVALUE") == null) {
	                    	c.setMinvalue(0.0);
	                    } else {
	                    	c.setMinvalue(((Number)row.get("MINVALUE")).doubleValue());
	                    }
	                    
	                    if(row.get("MAXVALUE") == null) {
	                    	c.setMaxvalue(0.0);
	                    } else {
	                    	c.setMaxvalue(((Number)row.get("MAXVALUE")).doubleValue());
	                    }

	                    c.setRemarks((String)row.get("REMARKS"));
	                    
	                    tab.columns.add(c);
	            	 }
            	 
	            } catch(SQLException e) {
	                // throw sql exception to the caller
	                throw e;
	            }
		}
		
		
	}
	
	/**
	 * Adds each check constraint found for the table into tab.checkConstraints, keyed by its
	 * checkName.
	 */
	private void generateCheckConstraint(Table tab, String creator, String name) throws Exception {

		
        HashMap paramMap = new HashMap();
        if(creator != null) {
       	 paramMap.put("__CREATOR__", creator);
        }
        if(name != null) {
       	 paramMap.put("__NAME__", name);
        }

        
        if(connInfo instanceof ICatalogConnectionInfo) {
            
            try {

                SqlMapSession sqlMapSession = 
                	
                    ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(
                    		((ICatalogConnectionInfo)connInfo).getCatalogConnection());
                
                List resultList = sqlMapSession.queryForList("ZOS.catalog.object.Syscheckcons.DDLGen", paramMap);
       	
                 Iterator iter = resultList.iterator();
            	 while(iter.hasNext()) {
            		LinkedHashMap row = (LinkedHashMap)iter.next();
        	 			            		
            		String checkName = (String)row.get("CHECKNAME");
            		// Rows without a CHECKNAME add nothing.
            		if(checkName != null) {
	            		CheckConstraint cc = new CheckConstraint();
	            		
	            		cc.setCheckName(checkName);
	                    cc.setCheckCondition((String)row.get("CHECKCONDITION"));
	                    
	                    tab.checkConstraints.put(cc.checkName, cc);
            		}
                 }

            } catch(SQLException e) {
                // throw sql exception to the caller
                throw e;
            }
        }
        
	}
	
	
	/**
	 * Builds unique constraints with their columns; several rows can describe one constraint, one
	 * column per row.
	 */
	private void generateUniqueConstraint(Table tab, String creator, String name) throws Exception {

		
        HashMap paramMap = new HashMap();
        if(creator != null) {
       	 paramMap.put("__CREATOR__", creator);  
        }
        if(name != null) {
       	 paramMap.put("__NAME__", name);
        }

        
        if(connInfo instanceof ICatalogConnectionInfo) {
            
            try {

                SqlMapSession sqlMapSession = 
                	
                    ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(
                    		((ICatalogConnectionInfo)connInfo).getCatalogConnection());
                
                List resultList = sqlMapSession.queryForList("ZOS.catalog.object.SysUniqueConst.DDLGen", paramMap);
       	
                Iterator iter = resultList.iterator();
                
                UniqueConstraint uc = null;
                String colName = null;
                int colSeq = 0;
                
            	 while(iter.hasNext()) {
            		LinkedHashMap row = (LinkedHashMap)iter.next();
	 			            		
            		// A new candidate is built for every row and kept only if no equal constraint
            		// is already in tab.uniqueConstraints; matching uses contains and indexOf, so
            		// it depends on UniqueConstraint.equals.
            		uc = new UniqueConstraint();
            		
            		uc.setConstName((String)row.get("CONSTNAME"));
            		uc.setType((String)row.get("TYPE"));
            		uc.setCreator((String)row.get("CREATOR"));
            		uc.setName((String)row.get("NAME"));
            		uc.setUniqueRule((String)row.get("UNIQUERULE"));
            		colName = (String)row.get("COLNAME");
            		// COLSEQ is unboxed into an int, so it must be a non-null Integer.
            		colSeq = (Integer)row.get("COLSEQ");
            		
            		// rows of one constraint share an entry; each row adds a column
            		if(tab.uniqueConstraints.contains(uc)) {

            			int index = tab.uniqueConstraints.indexOf(uc);
            			uc = (UniqueConstraint)tab.uniqueConstraints.get(index);	    
            			uc.addColumns(colName, colSeq);
            			continue;
            		} else {
            			uc.addColumns(colName, colSeq);
            			tab.uniqueConstraints.add(uc);
            		}
           	 }            
            } catch(SQLException e) {
                // throw sql exception to the caller
                throw e;
            }
        }
        
	}
	
	/**
	 * Collects referential constraints in tab.referenceConstarints, merging rows that describe the
	 * same constraint so that each row contributes one pair of a COLNAME column and its REFCOL
	 * column.
	 */
	private void generateReferenceConstraint(Table tab, String creator, String name) throws Exception {

        
        HashMap paramMap = new HashMap();
        if(creator != null) {
       	 paramMap.put("__CREATOR__", creator);
        }
        if(name != null) {
       	 paramMap.put("__NAME__", name);
        }

        
        if(connInfo instanceof ICatalogConnectionInfo) {
            
            try {

                SqlMapSession sqlMapSession = 
                	
                    ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(
                    		((ICatalogConnectionInfo)connInfo).getCatalogConnection());
                
                List resultList = sqlMapSession.queryForList("ZOS.catalog.object.SysRefernceCons.DDLGen", paramMap);
       	
                Iterator iter = resultList.iterator();
                
                ReferenceConstraint rc = null;
        		String fkname = null;
        		String rkname = null;
        		
            	 while(iter.hasNext()) {
            		LinkedHashMap row = (LinkedHashMap)iter.next();
            		
            		rc = new ReferenceConstraint();
            		rc.setRelName((String)row.get("RELNAME"));
            		rc.setCreator((String)row.get("CREATOR"));
            		rc.setTbname((String)row.get("TBNAME"));
            		rc.setRefTBCreator((String)row.get("REFTBCREATOR"));
            		rc.setRefTBname((String)row.get("REFTBNAME"));
            		rc.setDeleteRule((String)row.get("DELETERULE"));
            		
            		fkname = (String)row.get("COLNAME");
            		rkname = (String)row.get("REFCOL");
	            		
            		// Finding an existing entry relies on ReferenceConstraint.equals; when one is
            		// found the pair goes to the stored object and the new candidate is discarded.
            		// Example: two rows of one relationship with COLNAME A, B and REFCOL X, Y give
            		// one entry with pairs (A, X) and (B, Y), provided equals matches them.
            		if(tab.referenceConstarints.contains(rc)) {

            			int index = tab.referenceConstarints.indexOf(rc);
            			rc = (ReferenceConstraint)tab.referenceConstarints.get(index);   			
            			rc.addColumn(fkname, rkname);
            			
            		} else {
            			rc.addColumn(fkname, rkname);
            			tab.referenceConstarints.add(rc);
            		}
           	 }
            } catch(SQLException e) {
                // throw sql exception to the caller
                throw e;
            }
        }
        
	}
	

	/**
	 * Adds one PartitionExpressionConstraint per row, carrying the column NAME and its
	 * PARTKEY_ORDERING, in result order.
	 */
	private void generatePartitionExpressionConstraint(Table tab, String creator, String name) throws Exception {
		
        HashMap paramMap = new HashMap();
        if(creator != null) {
       	 paramMap.put("__CREATOR__", creator);
        }
        if(name != null) {
       	 paramMap.put("__NAME__", name);
        }

        
        if(connInfo instanceof ICatalogConnectionInfo) {
            
            try {

                SqlMapSession sqlMapSession = 
                    ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(
                    		((ICatalogConnectionInfo)connInfo).getCatalogConnection());
                
                List resultList = sqlMapSession.queryForList("ZOS.catalog.object.Partition_Expression.DDLGen", paramMap);
                
                Iterator iter = resultList.iterator();
                
            	 while(iter.hasNext()) {
            		LinkedHashMap row = (LinkedHashMap)iter.next();
            		
            		PartitionExpressionConstraint rec = new PartitionExpressionConstraint();
	
            		rec.setColName((String)row.get("NAME"));
            		rec.setPartKeyColOrdering((String)row.get("PARTKEY_ORDERING"));

            		// A record is kept only when its toString returns non-null, so that method
            		// decides which rows are dropped.
            		if(rec.toString() != null) tab.partitionExpressionConstarints.add(rec);
           	 }
            } catch(SQLException e) {
                // throw sql exception to the caller
                throw e;
            }
        }		
	}
	
	
	/**
	 * Adds one PartitionElementConstraint per row with its PARTITION number and LIMITKEY text, in
	 * result order, under the same toString filter as the expression records.
	 */
	private void generatePartitionElementConstraint(Table tab, String creator, String name) throws Exception {
		
        HashMap paramMap = new HashMap();
        if(creator != null) {
       	 paramMap.put("__CREATOR__", creator);
        }
        if(name != null) {
       	 paramMap.put("__NAME__", name);
        }

        
        if(connInfo instanceof ICatalogConnectionInfo) {
            
            try {

                SqlMapSession sqlMapSession = 
                    ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(
                    		((ICatalogConnectionInfo)connInfo).getCatalogConnection());
                
                List resultList = sqlMapSession.queryForList("ZOS.catalog.object.Partition_Element.DDLGen", paramMap);
                
                Iterator iter = resultList.iterator();
                
            	 while(iter.hasNext()) {
            		LinkedHashMap row = (LinkedHashMap)iter.next();
            		
            		PartitionElementConstraint rec = new PartitionElementConstraint();
	
            		// The cast requires PARTITION to arrive as an Integer.
            		rec.setPartitionNum((Integer)row.get("PARTITION"));
            		rec.setLimitKey((String)row.get("LIMITKEY"));

            		if(rec.toString() != null) tab.partitionElementConstarints.add(rec);
           	 }
            } catch(SQLException e) {
                // throw sql exception to the caller
                throw e;
            }
        }		
	}	
}
