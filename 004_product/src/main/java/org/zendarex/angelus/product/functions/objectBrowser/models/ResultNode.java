/*
 * Represents one row of an object-dependency result as a tree node. The constructor reads fixed
 * column positions into fields, and toValues writes them back in the same order. Nodes link upward
 * to a parent, downward to a lazily created child list and sideways through prev/next sibling
 * pointers, and ResultTreeModel sets those links while building trees. A node matches another when
 * its schema and table equal the other's referenced schema and table; that test drives the sibling
 * search used to attach children.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResultNode {
  
  /**
   * -1 marks a value not read from a row; ResultTreeModel renumbers nodeId directly.
   */
  protected long nodeId = -1;
  protected long level = -1;
  protected String schema = null;
  protected String table = null;
  protected String catalog = null; 
  protected String label = null;
  protected String refSchema = null;
  protected String refTable = null;
  protected String refColumn = null;
  protected List rowValues = null;
  
  protected ResultNode parent = null;
  protected List<ResultNode> children = null;
  protected ResultNode prevSibling = null;
  protected ResultNode nextSibling = null;
  
  /**
   * A null row gives an empty node with null rowValues, used as a tree root. Columns are read by
   * position, and a short row leaves the remaining fields at their defaults. The first two columns
   * must be Numbers and the rest Strings, which are trimmed.
   */
  public ResultNode(ResultNode parent,List rowValues) {
    this.parent = parent;
    
    if(rowValues == null){
      return;
    }
    
    this.rowValues = rowValues;
    // row columns: node id, level, schema, table, catalog, label, ref schema, ref table, ref column
    Iterator it = rowValues.iterator();
    if(it.hasNext()) this.nodeId = ((Number) it.next()).longValue();
    if(it.hasNext()) this.level = ((Number) it.next()).longValue();
    if(it.hasNext()) this.schema = (String) it.next(); if(schema!=null)schema=schema.trim();
    if(it.hasNext()) this.table = (String) it.next(); if(table!=null)table=table.trim();
    if(it.hasNext()) this.catalog = (String) it.next(); if(catalog!=null)catalog=catalog.trim();
    if(it.hasNext()) this.label = (String) it.next(); if(label!=null)label=label.trim();
    if(it.hasNext()) this.refSchema = (String) it.next(); if(refSchema!=null)refSchema=refSchema.trim();
    if(it.hasNext()) this.refTable = (String) it.next(); if(refTable!=null)refTable=refTable.trim();
    if(it.hasNext()) this.refColumn = (String) it.next(); if(refColumn!=null)refColumn=refColumn.trim();
  }
  
  /**
   * Always nine entries in constructor order, using the current nodeId, so a renumbered node
   * writes its new id.
   */
  public List toValues() {
    
    List list = new ArrayList();
    
    list.add(new Long(this.nodeId));
    list.add(new Long(this.level));
    list.add(this.schema);
    list.add(this.table);
    list.add(this.catalog);
    list.add(this.label);
    list.add(this.refSchema);
    list.add(this.refTable);
    list.add(this.refColumn);

    return list;
  }
  
  public boolean isRoot() {
    if(this.parent == null){
      return true;
    }
    return false;
  }
  
  public boolean isLeaf() {
    if(this.children == null || this.children.size() == 0){
      return true;
    }
    return false;
  }
  
  /**
   * True when e references this node, that is, when this schema and table equal e's ref schema and
   * ref table. This node's schema and table must not be null.
   */
  public boolean matchesReference(ResultNode e) {
    if(this.schema.equals(e.refSchema)
      && this.table.equals(e.refTable)){
      return true;
    }
    return false;
  }
  
  public ResultNode getParent() {
    return this.parent;
  }

  /**
   * Walks the chain from the first sibling through nextSibling and returns the first sibling that
   * node references, or null when none does. This node itself is included in the walk.
   */
  public ResultNode findMatchingSibling(ResultNode node) {
    ResultNode sibling = null;
    for(ResultNode e=this.getFirstSibling();e != null; e = e.nextSibling){
      if(e.matchesReference(node)){
        sibling = e;
        break;
      }
    }
    return sibling;
  }
  
  public boolean isFirstSibling() {
    if(this.prevSibling == null){
      return true;
    }
    return false;
  }
  public ResultNode getFirstSibling() {
    return findFirstSibling(this);
  }
  /**
   * Follows prevSibling recursively to the head of the chain; a node with no previous sibling is
   * its own first sibling.
   */
  private ResultNode findFirstSibling(ResultNode node) {
    if(node.prevSibling !=null){
      node = findFirstSibling(node.prevSibling);
    }
    return node;
  }
  
  public boolean isLastSibling() {
    if(this.nextSibling == null){
      return true;
    }
    return false;
  }
  public ResultNode getFirstNode() {
    return findFirstSibling(this);
  }
  private ResultNode findLastSibling(ResultNode node) {
    if(node.nextSibling !=null){
      node = findFirstSibling(node.nextSibling);
    }
    return node;
  }

  /**
   * The child list is created on the first add, so getChildren returns null for a node that never
   * had children.
   */
  public void addChild(ResultNode node) {
    if(this.children == null){
      this.children = new ArrayList();
    }
    this.children.add(node);
  }
  public List<ResultNode> getChildren() {
    return this.children;
  }

  public long getRowId() {
    return nodeId;
  }

  public long getLevel() {
    return level;
  }

  public String getSchema() {
    return schema;
  }

  public String getTable() {
    return table;
  }

  public String getCatalog() {
    return catalog;
  }

  public String getLabel() {
    return label;
  }

  public String getRefSchema() {
    return refSchema;
  }

  public String getRefTable() {
    return refTable;
  }
  public String getRefColumn() {
    return refColumn;
  }

  public List getRowValues() {
    return rowValues;
  }
  
  /**
   * Compares schema, table, catalog and the three reference fields; each pair is equal when both
   * are null or both are equal strings. nodeId, level and label are ignored, so the same object
   * found at different depths counts as equal.
   */
  @Override
  public boolean equals(Object obj) {
    boolean flg = false;

    if(obj != null && obj instanceof ResultNode){
      
      ResultNode node = (ResultNode) obj;
      flg = ((this.schema == node.schema)
            || (this.schema !=null && node.schema!=null && this.schema.equals(node.schema)))
          && ((this.table == node.table)
            || (this.table !=null && node.table!=null && this.table.equals(node.table)))
          && ((this.catalog == node.catalog)
            || (this.catalog !=null && node.catalog!=null && this.catalog.equals(node.catalog)))
          && ((this.refSchema == node.refSchema)
            || (this.refSchema !=null && node.refSchema!=null && this.refSchema.equals(node.refSchema))) 
          && ((this.refTable == node.refTable)
            || (this.refTable !=null && node.refTable!=null && this.refTable.equals(node.refTable)))
          && ((this.refColumn == node.refColumn)
            || (this.refColumn !=null && node.refColumn!=null && this.refColumn.equals(node.refColumn)))
          
           || ((this.schema == null && node.schema == null)
            && (this.table == null && node.table == null)
            && (this.catalog == null && node.catalog == null)
            && (this.refSchema == null && node.refSchema == null) 
            && (this.refTable == null && node.refTable == null)
            && (this.refColumn == null && node.refColumn == null)
           );   
    }
    
    return flg;
  }

  /**
   * Example: catalog C, label VIEW, schema S and table T give [VIEW]  S.T. The label prefix
   * appears only when catalog is non-null, and the table stands alone only when both catalog and
   * schema are null.
   */
  @Override
  public String toString() {

    StringBuffer sb = new StringBuffer();
    if(this.catalog !=null){
      sb.append("["+this.label+"]  ");
    }
    if(this.schema !=null){
      sb.append(this.schema);
    }
    if(this.table !=null){
      if(sb.length() > 0){
        sb.append("."+this.table);
      }else{
        sb.append(this.table);
      }
    }
    return sb.toString();
  }
  
}
