/*
 * Reads index definitions from the z/OS catalog through named iBATIS SqlMapSession queries and
 * builds Index objects from the rows. processRequest builds one index with generateIndex and
 * returns its toString DDL. generateIndexes collects every index of a table. Each returned row
 * describes one partition, so rows of the same index are merged by Index.equals, and columns are
 * loaded afterwards for each index. generateIndexColumns chooses between an expression-column
 * query and a plain column query, depending on the connected version.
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

public class IndexOnlyHandlerZOS {
  
  private ConnectionInfo connInfo = null;  
  
  public IndexOnlyHandlerZOS(ConnectionInfo connInfo) {
    super();
    this.connInfo = connInfo;
  }

  /**
   * Reads the creator from the __SCHEMA__ key and the name from __NAME__; a missing key becomes
   * null, and that parameter is then left out of the query map.
   */
  public String processRequest(HashMap paramMap) throws Exception{
    return processRequest((String)paramMap.get("__SCHEMA__"), (String)paramMap.get("__NAME__"));
  }
  
  public String processRequest(String ixcreator, String ixname) throws Exception{
    String response = null;
    Index ix = this.generateIndex(ixcreator, ixname);

    response = ix.toString();
    
    return response;
  }
  
  /**
   * Returns an empty list when the connection is not a catalog connection; otherwise each distinct
   * index of the table appears once, carrying every partition row as a part.
   */
  public ArrayList generateIndexes(String tbcreator, String tbname) throws Exception{
    ArrayList list = new ArrayList();
    HashMap paramMap = new HashMap();
    
    if(tbcreator != null){
      paramMap.put("__CREATOR__", tbcreator);
    }
    
    if(tbname != null){
      paramMap.put("__NAME__", tbname);
    }
    
    if (connInfo instanceof ICatalogConnectionInfo){
      Index ix = null;
      try {
        SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo)connInfo).getCatalogConnection());

        List resultList= sqlMapSession.queryForList("ZOS.catalog.object.SysIndexTBName.DDLGen", paramMap);

        Iterator iter = resultList.iterator();
        while(iter.hasNext()){
          LinkedHashMap row = (LinkedHashMap) iter.next();
          // A fresh Index is built for every row. If an equal one is already listed, the listed
          // one replaces it so that parts accumulate there. Remarks are taken only from the first
          // row of each index.
          ix = new Index();
          ix.setCreator((String)row.get("CREATOR"));
          ix.setName((String)row.get("NAME"));
          ix.setIndexType((String)row.get("INDEXTYPE"));
          ix.setTbCreator((String)row.get("TBCREATOR"));
          ix.setTbName((String)row.get("TBNAME"));
          ix.setUniqueRule((String)row.get("UNIQUERULE"));
          ix.setClustering((String)row.get("CLUSTERING"));
          ix.setCompress((String)row.get("COMPRESS"));
          ix.setBpname((String)row.get("BPOOL"));
          ix.setCloseRule((String)row.get("CLOSERULE"));
          ix.setCopy((String)row.get("COPY"));
          ix.setPieceSize((Integer)row.get("PIECESIZE"));
          ix.setUniqueCount((Integer)row.get("UNIQUE_COUNT"));
          if(list.contains(ix)) {
            int index = list.indexOf(ix);
            ix = (Index)list.get(index);
          } else {
            ix.setRemarks((String)row.get("REMARKS"));
            list.add(ix);
          }

          IndexPart ixp = new IndexPart();
          ixp.setPartition(row.get("PARTITION").toString());
          ixp.setVcatName(row.get("VCATNAME").toString());
          ixp.setStorName(row.get("STORNAME").toString());
          // PQTY and SQTY pass through setters that multiply them by 4 before they are stored as
          // text.
          ixp.setPqty(row.get("PQTY").toString());
          ixp.setSqty(row.get("SQTY").toString());
          ixp.setFreePage(row.get("FREEPAGE").toString());
          ixp.setPctFree(row.get("PCTFREE").toString());
          ixp.setGbpCache(row.get("GBPCACHE").toString());
          ixp.setLimitkey((byte[])row.get("LIMITKEY"));

          ix.addPart(ixp);
        }
        
        // Columns are fetched only after all rows are merged, so each index gets one column query.
        Iterator i = list.iterator();
        
        while(i.hasNext()){
          ix = (Index)i.next();
          generateIndexColumns(ix, ix.creator, ix.name);
        }
      } catch (Exception e) {
        throw e;
      }
    }
    return list;
  }
  
  /**
   * Returns null when the connection is not a catalog connection. Otherwise it returns an Index
   * even when no row comes back, with its fields left at their defaults.
   */
  public Index generateIndex(String ixcreator, String ixname) throws Exception {
    Index ix = null;
    HashMap paramMap = new HashMap();

    if(ixcreator != null){
      paramMap.put("__CREATOR__", ixcreator);
    }
    
    if(ixname != null){
      paramMap.put("__NAME__", ixname);
    }
    
    if (connInfo instanceof ICatalogConnectionInfo){
      try {
        SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo)connInfo).getCatalogConnection());
        
        List resultList= sqlMapSession.queryForList("ZOS.catalog.object.Index.DDLGen", paramMap);
        
        boolean isFirst = true;
        ix = new Index();
        Iterator iter = resultList.iterator();
        
        while(iter.hasNext()){
          LinkedHashMap row = (LinkedHashMap) iter.next();
            
          // Header fields come from the first row only; every row, the first included, adds one
          // part.
          if(isFirst){
            ix.setCreator((String)row.get("CREATOR"));
            ix.setName((String)row.get("NAME"));
            ix.setIndexType((String)row.get("INDEXTYPE"));
            ix.setTbCreator((String)row.get("TBCREATOR"));
            ix.setTbName((String)row.get("TBNAME"));
            ix.setUniqueRule((String)row.get("UNIQUERULE"));
            ix.setClustering((String)row.get("CLUSTERING"));
            ix.setCompress((String)row.get("COMPRESS"));
            ix.setBpname((String)row.get("BPOOL"));
            ix.setCloseRule((String)row.get("CLOSERULE"));
            ix.setCopy((String)row.get("COPY"));
            ix.setPieceSize((Integer)row.get("PIECESIZE"));
            ix.setRemarks((String)row.get("REMARKS"));
            ix.setUniqueCount((Integer)row.get("UNIQUE_COUNT"));
            isFirst = false;
          }
          IndexPart ixp = new IndexPart();
          ixp.setPartition(row.get("PARTITION").toString());
          ixp.setVcatName((String)row.get("VCATNAME"));
          ixp.setStorName((String)row.get("STORNAME"));
          ixp.setPqty(row.get("PQTY").toString());
          ixp.setSqty(row.get("SQTY").toString());
          ixp.setFreePage(row.get("FREEPAGE").toString());
          ixp.setPctFree(row.get("PCTFREE").toString());
          ixp.setGbpCache((String)row.get("GBPCACHE"));
          ixp.setLimitkey((byte[])row.get("LIMITKEY"));
        
          ix.addPart(ixp);
        }
      
        // The column query uses the creator and name the caller passed, not the values read from
        // the rows.
        this.generateIndexColumns(ix, ixcreator, ixname);
      } catch (Exception e) {
        throw e;
      }

    }
    
    return ix;
  }
  
  /**
   * Adds nothing unless there is a connection, it reports z/OS, and it is a catalog connection.
   */
  private void generateIndexColumns(Index ix, String ixcreator, String ixname) throws Exception {
    if (connInfo == null || !connInfo.isConnectedToZOS() || !(connInfo instanceof ICatalogConnectionInfo)) return;
    
    HashMap paramMap = new HashMap();
    
    if(ixcreator != null){
      paramMap.put("__CREATOR__", ixcreator);
    }
    
    if(ixname != null){
      paramMap.put("__NAME__", ixname);
    }

    try {
      SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo)connInfo).getCatalogConnection());
      List resultList = null;
      
      // From major version 9 up, the expression query is tried first; a null or empty result falls
      // back to the plain column query. Version 8, for example, leaves resultList null and goes
      // straight to SysIndexColumns.
      if (connInfo.getConnectedMajorVersion() >= 9) {
        resultList = sqlMapSession.queryForList("ZOS.catalog.object.ExtensionIndexColumns.DDLGen", paramMap);
      }
      
      if(resultList != null && resultList.size() > 0) {
        Iterator iter = resultList.iterator();
        
        while(iter.hasNext()){
          LinkedHashMap row = (LinkedHashMap) iter.next();
          String derived_from = (String)row.get("DERIVED_FROM");

          ix.addColumn(derived_from);
        }
      } else {
        resultList = sqlMapSession.queryForList("ZOS.catalog.object.SysIndexColumns.DDLGen", paramMap);

        Iterator iter = resultList.iterator();
        
        while(iter.hasNext()){
          LinkedHashMap row = (LinkedHashMap) iter.next();
          String colName = "";
          int colSeq = 0;
          String ordering = "";
          boolean isIncludeColumn = false;
        
          colName = (String)row.get("COLNAME");
          colSeq = ((Integer)row.get("COLSEQ")).intValue();
          ordering = (String)row.get("ORDERING");
          // A column is flagged as included when the index has a unique count and a blank
          // ordering. Because IndexColumn drops the flag when ordering is null, only a non-null
          // blank ordering keeps it.
          if (ix.getUniqueCount() > 0 && (ordering == null || ordering.trim().length() == 0)){
            isIncludeColumn = true;
          }
          
          ix.addColumn(colName, colSeq, ordering, isIncludeColumn);
        }
      }
    } catch (SQLException e) {
      throw e;
    }
  }
}
