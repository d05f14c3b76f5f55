/*
 * Turns the rows of an impact analysis query into a tree of ResultNode objects and derives chart
 * and grid data from it. setResult stores the result, first reordering its rows into depth-first
 * tree order on z/OS connections. buildResultTree rebuilds a linked tree from the stored rows by
 * matching each row's reference columns to earlier rows. buildPieModel and buildGridItems walk a
 * subtree to count labels or flatten rows. The SQL action must be set first, because the
 * connection key and ids come from it.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.functions.objectBrowser.actions.IObjectBrowserSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.filter.FilterItem;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.filter.FilterLoader;
import org.zendarex.angelus.product.functions.objectBrowser.views.ImpactAnalysisComposite;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.zendarex.ui.chart.chart.model.PieModel;
import org.zendarex.ui.chart.chart.model.PieSeries;

public class ResultTreeModel implements IConnectionKey {

  private ImpactAnalysisComposite view;
  private IObjectBrowserSqlAction sqlAction = null;
  private ISqlResult result = null;
  /**
   * One instance is reused by every buildPieModel call; each call clears and refills it, so all
   * callers share the same object.
   */
  private PieModel chartModel = new PieModel();
  
  
  public ResultTreeModel() {
  }

  public void setView(ImpactAnalysisComposite view) {
    this.view = view;
  }

  public void reset() {
  }

  public void setSqlAction(IObjectBrowserSqlAction sqlAction) {
    this.sqlAction = sqlAction;
  }

  public IObjectBrowserSqlAction getSqlAction() {
    return sqlAction;
  }

  
  /**
   * Rewrites the rows of result in place; result must be a SqlResult for the final setRows cast.
   */
  private void buildTree(ISqlResult result) {
    
    // check data
    if(result == null){
      return;
    }
    List nodes = result.getRows();
    if(nodes == null || nodes.size() <= 0){
      return;
    }
    
    // build nodes
    List tree = new ArrayList();
    // Duplicates by ResultNode.equals are dropped and the first one is kept. The check scans every
    // kept node, so its cost grows with the square of the row count.
    for(Iterator it=nodes.iterator();it.hasNext();){
      List values = (List) it.next();
      ResultNode node = new ResultNode(null,values);
      // store tree nodes
      boolean flg = false;
      for(Iterator it2=tree.iterator();it2.hasNext();){
        ResultNode comp=(ResultNode) it2.next();
        if(comp.equals(node)){
          flg = true;
          break;
        }
      }
      if(!flg){
        tree.add(node);
      }
    }

    // build parent-child
    for(Iterator it = tree.iterator();it.hasNext();){
      ResultNode node = (ResultNode) it.next();
      String refSchemaX = node.refSchema;
      String refTableX = node.refTable;
      String refColumnX = node.refColumn;
      // Only nodes with neither a ref schema nor a ref table are skipped; either one is enough to
      // look for a parent.
      if(refSchemaX ==null || refSchemaX.length() <= 0){
        if(refTableX ==null || refTableX.length() <= 0){
          continue;
        }
      }
      for(Iterator it2 = tree.iterator();it2.hasNext();){
        ResultNode parent = (ResultNode) it2.next();
        String schema = parent.schema;
        String table = parent.table;
        String catalog = parent.catalog;
        // A parent is the first node whose schema, table and catalog equal this node's ref schema,
        // ref table and ref column; those parent fields must be non-null.
        if(schema.equals(refSchemaX) 
          && table.equals(refTableX)
          && catalog.equals(refColumnX) ){
          parent.addChild(node);
          break;
        }
      }
    }
    
    // Only level-0 nodes start the order, each followed by its descendants depth-first. Nodes not
    // reachable from a level-0 node are left out of the new rows.
    List _nodes = new ArrayList();
    
    // reorder nodes
    for(Iterator it = tree.iterator();it.hasNext();){
      ResultNode node = (ResultNode) it.next();
      if(node.level != 0){
        continue;
      }
      _nodes.add(node);
      if(!node.isLeaf()){
        addChildren(_nodes,node.getChildren().iterator());
      }
    }
    
    // set rows
    List rows = new ArrayList();
    int rowId = 0;
    for(Iterator it = _nodes.iterator();it.hasNext();){
      ResultNode data = (ResultNode) it.next();
      // Row ids are renumbered 0, 1, 2 and so on in the new order, so only the first row ends up
      // with id 0.
      data.nodeId = rowId++;
      rows.add(data.toValues());
    }
    ((SqlResult) result).setRows(rows);
  }

  private void addChildren(List _nodes, Iterator it) {
    while(it.hasNext()){
      ResultNode node = (ResultNode) it.next();
      _nodes.add(node);
      if(!node.isLeaf()){
        addChildren(_nodes,node.getChildren().iterator());
      }
    }
  }
  
  /**
   * Requires the SQL action to be set, because the connection lookup uses its key.
   */
  public void setResult(ISqlResult result) {
    
    // z/OS system
    if(WorkbenchManager.getInstance().getConnectionInfo(this.getConnectionKey()).isConnectedToZOS()){
      buildTree(result);
    }
    
    // store result
    this.result = result;
  }

  public ISqlResult getResult() {
    return result;
  }

  @Override
  public String getConnectionKey() {
    return sqlAction.getConnectionKey();
  }

  public String getSqlId() {
    return sqlAction.getSqlId();
  }

  public String getId() {
    return sqlAction.getId();
  }

  /**
   * Example: descendants labelled TABLE, TABLE and VIEW give series TABLE:2 and VIEW:1 in key
   * order and a total of 3. A null node leaves the model empty with a total of 0.
   */
  public PieModel buildPieModel(ResultNode node) {

    this.chartModel.removeAllSeries();
    
    SortedMap counts = new TreeMap();
    countChildTypes(node,counts);

    double totalValue = 0;
    if(node != null){
      Set keys = counts.keySet();
      for(Iterator it=keys.iterator();it.hasNext();){
        String key = (String) it.next();
        double value = ((Integer) counts.get(key)).doubleValue();
        PieSeries series = new PieSeries(key,key+":"+(int)value);
        series.setValue(value);
        this.chartModel.putSeries(series.getKey(),series);
        totalValue += value;
      }
    }
    this.chartModel.setTotalValue(totalValue);
    return this.chartModel;
  }
  
  /**
   * Counts descendants by label, recursing into non-leaf children; a child with a negative nodeId
   * is skipped together with its subtree. The child list of node must exist, since a leaf has null
   * children.
   */
  public void countChildTypes(ResultNode node,SortedMap counts) {
    if(node == null){
      return;
    }
    for(Iterator it = node.children.iterator();it.hasNext();){
      ResultNode child = (ResultNode) it.next();
      if(child.nodeId < 0){
        continue;
      }
      String key = child.getLabel(); 
      int value = 0;
      if(counts.containsKey(key)){
        value = ((Integer) counts.get(key)).intValue();
      }
      counts.put(key,++value);
      if(!child.isLeaf()){
        countChildTypes(child,counts);
      }
    }
  }
  
  /**
   * Flattens descendants in pre-order into grid items that hold the row values and carry the node
   * as data. A child without row values is skipped along with its subtree. This has the same
   * child-list requirement as countChildTypes.
   */
  public List buildGridItems(ResultNode node) {
    List items = new ArrayList();
    if(node == null){
      return items;
    }
    for(Iterator it = node.children.iterator();it.hasNext();){
      ResultNode child = (ResultNode) it.next();
      if(child.getRowValues() == null){
        continue;
      }
      DSGridItemModel item = new DSGridItemModel();
      item.addAll(child.getRowValues());
      item.setData(child);
      items.add(item);
      if(!child.isLeaf()){
        items.addAll(buildGridItems(child));
      }
    }
    return items;
  }
  
  /**
   * Consumes a copy of the rows from the front; the row list must be an ArrayList for the clone. A
   * row with nodeId 0 and level 0 joins the top-level sibling chain under root, and any other row
   * is placed under the sibling it references. If no sibling matches, building stops and the later
   * rows are left out.
   */
  public ResultNode buildResultTree() {
    ResultNode root = new ResultNode(null,null);
    if(this.result != null){
      ResultNode sibling = null;
      ResultNode parent = null;
      List rowValues = (List) ((ArrayList) this.result.getRows()).clone();
      while(rowValues.size() > 0){
        ResultNode node = new ResultNode(root,(List) rowValues.get(0));
        if(sibling == null){
          sibling = node;
        }
        if(node.nodeId == 0 && node.level ==0){
          if(!sibling.equals(node)){
            sibling.nextSibling = node;
            node.prevSibling = sibling;
          }
          root.addChild(node);
          rowValues.remove(0);
          sibling = node;
        }else{
          parent = sibling.findMatchingSibling(node);
          if(parent == null){
            break;
          }
          sibling = buildSubtree(parent,rowValues);
        }
      }
    }
    return root;
  }

  /**
   * Places rows while they stay at the level of the first one, chaining them as siblings and
   * adding each to the node in the parent's chain that it references. A deeper row recurses with
   * its referenced sibling as parent, and a shallower row ends the call. Example: rows A (level
   * 0), B and C (level 1, ref A) and D (level 2, ref C) put B and C under A and D under C. Returns
   * the last node built, for the caller to continue from.
   */
  private ResultNode buildSubtree(ResultNode parent,List rowValues) {

    ResultNode node = null;
    ResultNode sibling = null;
    
    while(rowValues.size() > 0){
      node = new ResultNode(parent,(List) rowValues.get(0));
      if(sibling == null){
        sibling = node;
      }
      if(sibling.level == node.level){
        if(!sibling.equals(node)){
          sibling.nextSibling = node;
          node.prevSibling = sibling;
        }
        parent.findMatchingSibling(node).addChild(node);
        rowValues.remove(0);
        sibling = node;
        continue;
      }
      if(sibling.level >= node.level){
        break;
      }
      node = buildSubtree(sibling.findMatchingSibling(node),rowValues);
    }
    
    return node;
  }
  
  public FilterItem getFilterConfig() {
    return FilterLoader.getFilterItem(getConnectionKey(),getSqlId());
  }
  

}
