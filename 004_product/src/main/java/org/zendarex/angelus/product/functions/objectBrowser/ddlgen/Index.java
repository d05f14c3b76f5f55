/*
 * Models one index read from the catalog and turns it into CREATE INDEX DDL text. The handler
 * fills it through the setters, adding columns with addColumn and storage parts with addPart. Both
 * lists are printed in the order they were filled. The setters trim their input and turn
 * one-letter catalog flags into the SQL words that toString prints. toString then writes a banner,
 * the CREATE statement, the storage clauses and, when remarks are set, a COMMENT ON INDEX
 * statement. equals matches only creator and name, so a list can find an index it already holds.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddlgen;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class Index{
  /**
   * Text fields start as "" so that toString's equals("") tests leave out any clause whose setter
   * was never called or was given null.
   */
  String  creator      = "";
  String  name         = "";
  String  indexType    = "";
  String  tbCreator    = "";
  String  tbName       = "";
  String  uniqueRule   = "";
  String  clustering   = "";
  String  compress     = "";
  String  bpname       = "";
  String  closeRule    = "";
  String  copy         = "";
  String  pieceSize    = "0 K";
  /**
   * null means no COMMENT ON INDEX statement is written; setRemarks never puts a blank value here.
   */
  String  remarks      = null;
  /**
   * Only when this is above zero does toString move include-flagged columns into a separate
   * INCLUDE list.
   */
  int     uniqueCount  = 0;
  /**
   * parts holds IndexPart objects and columns holds IndexColumn objects, both in the order they
   * were added.
   */
  ArrayList parts      = new ArrayList();
  ArrayList columns    = new ArrayList();
  
  /**
   * A column is either a named key column with ordering and include flag, or an expression held in
   * derived_from; toString prints the expression whenever derived_from is not blank.
   */
  class IndexColumn{
    String  colName    = "";
    int     colSeq;
    String  ordering    = "";
    String  derived_from    = "";
    boolean isIncludeColumn = false;
    
    IndexColumn(String columnName, int colSeqValue, String ordering, boolean isIncludeColumn){
      this.colName    = columnName.trim();
      this.colSeq = colSeqValue;
      
      // A null ordering returns before the include flag is stored, so such a column always keeps
      // isIncludeColumn false and ordering "".
      if (ordering == null){
        return;
      }
      
      this.ordering    = ordering.trim();
      this.isIncludeColumn = isIncludeColumn;
    }
    
    /**
     * Leaves colName as "", so only the derived_from text is ever printed for this column.
     */
    IndexColumn(String derived_from){
      this.derived_from    = derived_from.trim();
    }
    
    public boolean isIncludeColumn(){
      return this.isIncludeColumn;
    }
    
    public String toString(){
      StringBuffer sb = new StringBuffer();
        // For example, colName "ID" with ordering "D" gives "ID DESC"; an ordering other than A or
        // D prints the bare name.
        if(derived_from.trim().length()==0){
          sb.append(colName);
          if (ordering.equals("A")) {
            sb.append(" ASC");
          } else if (ordering.equals("D")) {
            sb.append(" DESC");
          }
        } else {
          sb.append(derived_from);
        }
      return sb.toString();
    }
  }
  
  /**
   * Builds the "creator.name" key that equals compares.
   */
  private String getKeys(){
    StringBuffer sb = new StringBuffer();
    
    sb.append(creator);
    sb.append(".");
    sb.append(name);
    
    return sb.toString();
  }
  
  public void addPart(IndexPart part){
    if (part == null) return;

    parts.add(part);
  }
  
  /**
   * The expression text is uppercased before it is stored and is later printed as it stands.
   */
  public void addColumn(String derived_from){
    if (derived_from == null) return;
    derived_from = derived_from.trim().toUpperCase();
    
    this.columns.add(new IndexColumn(derived_from));
  }
  
  public void addColumn(String colName, int colseq, String ordering, boolean isIncludeColumn){
    if (colName == null) return;
    
    colName = colName.trim().toUpperCase();
    
    this.columns.add(new IndexColumn(colName, colseq, ordering, isIncludeColumn));
  }
  
  /**
   * Two Index objects are equal when creator and name match, whatever their table or other fields;
   * generateIndexes relies on this to merge rows of one index.
   */
  public boolean equals(Object o){
    if(!(o instanceof Index)) return false;
    
    Index tmp = (Index)o;
    
    return this.getKeys().equals(tmp.getKeys());
  }
  
  public void setBpname(String bpname){
    if (bpname == null) return;
    this.bpname = bpname.trim();
  }
  
  /**
   * Only Y and N are mapped; any other value leaves the earlier value in place.
   */
  public void setCloseRule(String closeRule){
    if (closeRule == null) return;
    String tmpStr = closeRule.trim().toUpperCase();
    
    if (tmpStr.equals("Y")){
      this.closeRule = "YES";
    } else if (tmpStr.equals("N")){
      this.closeRule = "NO";
    }
  }
  
  /**
   * Only Y sets the "CLUSTER" marker that toString tests for being non-empty.
   */
  public void setClustering(String clustering) {
    if (clustering == null) return;
    String tmpStr = clustering.trim().toUpperCase();
    
    if (tmpStr.equals("Y")) {
      this.clustering = "CLUSTER";
    }
  }

  public void setCompress(String compress) {
    if (compress == null) return;
    String tmpStr = compress.trim().toUpperCase();
    
    if (tmpStr.equals("Y")) {
      this.compress = "COMPRESS YES";
    }
  }

  public void setCopy(String copy) {
    if (copy == null) return;
    String tmpStr = copy.trim().toUpperCase();
    
    if (tmpStr.equals("Y")){
      this.copy = "YES";
    } else if (tmpStr.equals("N")){
      this.copy = "NO";
    }
  }
  
  public void setCreator(String creator){
    if (creator == null) return;
    this.creator = creator.trim();
  }
  
  public void setIndexType(String indexType){
    if (indexType == null) return;
    this.indexType = indexType.trim();
  }
  
  public void setName(String name){
    if (name == null) return;
    this.name = name.trim();
  }
  
  /**
   * Divides by 1024 at most twice, truncating each time: 2097152 gives 2048 and then "2 G", 1536
   * gives "1 M", and 500 stays "500 K".
   */
  public void setPieceSize(int pieceSize){
    //pieceSize should be an integer in KBytes
    
    if (pieceSize/1024 > 0) {
      pieceSize = pieceSize/1024;
      if (pieceSize/1024 > 0) {
        pieceSize = pieceSize/1024;
        this.pieceSize = pieceSize + " G";
      } else {
        this.pieceSize = pieceSize + " M";
      }
    } else {
      this.pieceSize = pieceSize + " K";
    }
  }

  public void setTbCreator(String tbCreator){
    if (tbCreator == null) return;
    this.tbCreator = tbCreator.trim();
  }

  public void setTbName(String tbName){
    if (tbName == null) return;
    this.tbName = tbName.trim();
  }

  public void setUniqueRule(String uniqueRule){
    if (uniqueRule == null) return;
    this.uniqueRule = uniqueRule.trim();
  }

  public String getRemarks() {
    return remarks;
  }

  /**
   * Null or blank remarks are ignored, so an earlier value is kept.
   */
  public void setRemarks(String remarks) {
    if (remarks != null && remarks.trim().length() > 0){
      this.remarks = remarks;
    }
  }
  
  public int getUniqueCount() {
    return this.uniqueCount;
  }
  
  public void setUniqueCount(int uniqueCount){
    this.uniqueCount = uniqueCount;
  }

  /**
   * Assembles the full DDL in a fixed order: banner, CREATE line, key columns, INCLUDE list,
   * PARTITIONED, COMPRESS, CLUSTER and per-part storage, then BUFFERPOOL, CLOSE, COPY and
   * PIECESIZE, the terminating semicolon and finally the optional comment.
   */
  public String toString(){
    StringBuffer sb = new StringBuffer();

    sb.append("\r\n");
    sb.append("----------------------------------------------------------------------\r\n");
    sb.append("--");
    sb.append("   Index=");
    sb.append(creator);
    sb.append(".");
    sb.append(name);
    sb.append("        On ");
    sb.append(tbCreator);
    sb.append(".");
    sb.append(tbName);
    sb.append("\r\n");
    sb.append("----------------------------------------------------------------------");
    sb.append("\r\n");
    sb.append("\r\n");
    
    //IndexDDL
    sb.append("CREATE ");
    // uniqueRule "D" gives a plain index, "N" gives UNIQUE WHERE NOT NULL, and any other value, ""
    // included, gives UNIQUE.
    if (!uniqueRule.equals("D")){
      sb.append("UNIQUE ");
    }
    
    if(uniqueRule.equals("N")){
      sb.append("WHERE NOT NULL ");
    }
    
    sb.append("INDEX ");
    sb.append(creator);
    sb.append(".");
    sb.append(name);
    sb.append(" ON \n");
    sb.append(tbCreator);
    sb.append(".");
    sb.append(tbName);
    sb.append("(");
    List incColList = new ArrayList();
    Iterator i = this.columns.iterator();
    boolean firstColumn = true;
    while(i.hasNext()) {
      IndexColumn col = (IndexColumn) i.next();
      
      // A flagged column goes to INCLUDE only while uniqueCount is positive; otherwise it is
      // printed among the key columns.
      if (col.isIncludeColumn && this.uniqueCount > 0){
        incColList.add(col);
      } else {
        // separator goes before every key column but the first
        if (!firstColumn) sb.append(", ");
        firstColumn = false;
        sb.append("\n\t");
        sb.append(col);
      }
    }
    sb.append("\n) ");

    // Include columns print only their name, with no ASC or DESC.
    if (incColList != null && incColList.size() > 0) {
      sb.append(" INCLUDE (\n");
      
      i = incColList.iterator();
      while (i.hasNext()) {
        IndexColumn col = (IndexColumn) i.next();
        
        sb.append("\n\t");
        sb.append(col.colName);
        if (i.hasNext()) sb.append(", ");
      }
      
      sb.append("\n) ");
    }
    
    if (this.indexType.equals("P") || this.indexType.equals("D")){
	    sb.append("PARTITIONED ");
    }
    
    if (!this.compress.equals("")){
	    sb.append(compress + "\n");
    }
    
    // When the part count is not exactly one, every part is written in turn. The first part
    // decides the opening: "PARTITION BY (" if it has a limit key, "( " if not. The closing ")" is
    // added only if an opening was written. For example, two parts with keys k1 and k2 give
    // PARTITION 1 ENDING ( 'k1' ), PARTITION 2 ENDING ( 'k2' ) inside PARTITION BY ( ... ).
    if (parts.size() != 1) {  /*partition table*/
      if (!this.clustering.equals("")) {
        sb.append("\nCLUSTER");
      }
      
      i = parts.iterator();
      boolean firstString = true;
      
      while (i.hasNext()){
        IndexPart ip = (IndexPart)i.next();
        // Each part picks its own PARTITION or PART form, while the opening text was fixed by the
        // first part.
        if (!ip.limitkey.equals("")) {
          if (firstString) {
	          firstString = false;
            sb.append("\nPARTITION BY (");
          }
          sb.append("\n\t");
          sb.append("PARTITION ");
          sb.append(ip.partition);
          sb.append(" ENDING ( '");
          sb.append(ip.limitkey);
          sb.append("' )");
        } else {
          if (firstString) {
            sb.append("( ");
            firstString = false;
          }
          sb.append("\n\t");
          sb.append("PART ");
          sb.append(ip.partition);
        }
        
        //USING VCAT or STOGROUP
        if (ip.StorName.equals("")
             && !ip.vcatName.equals("")) {
          sb.append("\n\t\t");
          sb.append("USING VCAT ");
          sb.append(ip.vcatName);
        } else if (!ip.StorName.equals("")) {
          sb.append("\n\t\tUSING STOGROUP ");
          sb.append(ip.StorName);
          if (!ip.pqty.equals("")) {
            sb.append("\n\t\t\tPRIQTY ");
            sb.append(ip.pqty);
          }
          if (!ip.sqty.equals("")) {
            sb.append("\n\t\t\tSECQTY ");
            sb.append(ip.sqty);
          }
        }
        
        //Freepage
        if (!ip.freePage.equals("")) {
          sb.append("\n\t\tFREEPAGE ");
          sb.append(ip.freePage);
        }
        
        //PCTFREE
        if (!ip.pctFree.equals("")) {
          sb.append("\n\t\tPCTFREE ");
          sb.append(ip.pctFree);
        }

        //GBPCACHE
        if (!ip.gbpCache.equals("")) {
          sb.append("\n\t\tGBPCACHE ");
          sb.append(ip.gbpCache);
        }
        
        // Separates parts with a comma, with none after the last.
        if (i.hasNext()){
          sb.append(",");
        }
      } // end of while loop
      if (!firstString) sb.append("\n)");
    } else {  /*if not partitioned*/
      // With exactly one part, the same storage options are printed at top level with one less
      // indent and no PART wrapper.
      IndexPart ip = (IndexPart)parts.get(0);
      
      if (!this.clustering.equals("")) {
        sb.append("\nCLUSTER");
      }
      
      //USING VCAT or STOGROUP
      if (ip.StorName.equals("")
           && !ip.vcatName.equals("")) {
        sb.append("\nUSING VCAT ");
        sb.append(ip.vcatName);
      } else if (!ip.StorName.equals("")) {
        sb.append("\nUSING STOGROUP ");
        sb.append(ip.StorName);
        if (!ip.pqty.equals("")) {
          sb.append("\n\tPRIQTY ");
          sb.append(ip.pqty);
        }
        if (!ip.sqty.equals("")) {
          sb.append("\n\tSECQTY ");
          sb.append(ip.sqty);
        }
      }
        
      //Freepage
      if (!ip.freePage.equals("")) {
        sb.append("\nFREEPAGE ");
        sb.append(ip.freePage);
      }

      //PCTFREE
      if (!ip.pctFree.equals("")) {
        sb.append("\nPCTFREE ");
        sb.append(ip.pctFree);
      }

        //GBPCACHE
        if (!ip.gbpCache.equals("")) {
          sb.append("\nGBPCACHE ");
          sb.append(ip.gbpCache);
        }

    }// end of if-else
        
    //BufferPool.
    if (!bpname.equals("")){
      sb.append("\nBUFFERPOOL ");
      sb.append(bpname);
    }
    
    //CLOSE
    if (!closeRule.equals("")) {
      sb.append("\nCLOSE ");
      sb.append(closeRule);
    }
    
    //COPY
    if (!copy.equals("")){
      sb.append("\nCOPY ");
      sb.append(copy);
    }
    
    //PieceSize
    if (!pieceSize.equals("")){
      // Written as a "--" SQL comment line, so it is not executed; setPieceSize and the "0 K"
      // default keep it non-empty, so the line always appears.
      sb.append("\n-- PIECESIZE ");
      sb.append(pieceSize);
    }
    sb.append("\n;\r\n");
    
    //COMMENT ON INDEX
    if (this.remarks != null){
      sb.append("\r\n");
      sb.append("COMMENT ON INDEX ");
      sb.append(creator + "." + name);
      sb.append(" IS '");
      // quotes inside the remark are doubled for the SQL literal
      sb.append(remarks.replace("'", "''"));
      sb.append("';");
      sb.append("\r\n");
    }
    
    return sb.toString();
  }
}
