package org.zendarex.angelus.product.functions.monitor.model.oracle.plan;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;

/**
 *  Execution plan as a node tree and as plain text.
 */
public class PlanTree {

  private List roots = null;

  private StringBuffer planText = null;

  private StringBuffer accessText = null;


  /**
   *  Constructor for the PlanTree object
   */
  public PlanTree() {
  }


  /**
   *  Reads the plan rows, fills the plan and access texts and builds the tree.
   *
   *@param  source  ISqlResult
   */
  public void parse(ISqlResult source) {
    // source must be non-null.
    List planRows = new ArrayList();

    List rows = source.getRows();
    if (rows != null && rows.size() > 0) {
      // The texts are created only when there are rows. Without a parse that found rows,
      // getPlanText and getAccessText throw NullPointerException.
      this.planText = new StringBuffer(0);
      this.accessText = new StringBuffer(0);

      for (int i = 0; i < rows.size(); i++) {
        List row = (List) rows.get(i);
        PlanRow dataRow = new PlanRow(row);
        planRows.add(dataRow);
        // Each plan line ends with "\n". The access text gets a line only for rows that have
        // predicates.
        this.planText.append(dataRow.toString());
        this.planText.append("\n");
        String access = dataRow.describeAccess();
        if (access != null) {
          this.accessText.append(access);
          this.accessText.append("\n");
        }
      }
    }

    this.buildTree(planRows);
  }


  /**
   *  Builds a root node holding the plan rows, each under its parent row.
   *
   *@param  list  List
   */
  private void buildTree(List list) {
    // Created once and never cleared, so every parse adds its root to the earlier ones.
    if (this.roots == null) {
      this.roots = new ArrayList();
    }

    if (list.size() > 0) {
      // The first row's timestamp names the root node and must be non-null.
      PlanRow rootData = (PlanRow) list.get(0);
      PlanNode rootNode = new PlanNode(
          "#ORD [ID] Access Plan",
          rootData.getTimestamp().toString());

      for (int i = 0; i < list.size(); i++) {
        PlanRow currData = (PlanRow) list.get(i);

        PlanNode currNode = new PlanNode(
            currData, currData.getId(), currData.getParentId(),
            currData.getDepth(), currData.getPosition());
        // Rows with no parent id hang directly under the root.
        if (currData.getParentId() == null) {
          rootNode.addChild(currNode);
        }
        else {
          // The parent must come before its child in the rows, because only nodes already added
          // are searched. If no parent is found, findNode returns null and addChild throws
          // NullPointerException.
          PlanNode parNode = this.findNode(rootNode, currData.getParentId().intValue());
          parNode.addChild(currNode);
        }
      }

      this.roots.add(rootNode);
    }
  }


  /**
   *  Searches the subtree of a node for the node with the given id.
   *
   *@param  node   PlanNode
   *@param  parId  int
   *@return        PlanNode, or null if not found
   */
  private PlanNode findNode(PlanNode node, int parId) {
    PlanNode aNode = null;

    List children = node.getChildren();
    int numOfChild = children.size();
    for (int i = 0; i < numOfChild; i++) {
      PlanNode child = (PlanNode) children.get(i);
      // Depth-first search that checks a child before its subtree; the first match wins, so a
      // duplicate id goes to the earliest node. The starting node itself is never compared.
      if (child.getId() == parId) {
        aNode = child;
        break;
      }

      if (!child.isLeaf()) {
        PlanNode findResult = this.findNode(child, parId);
        if (findResult != null) {
          aNode = findResult;
          break;
        }
      }
    }

    return aNode;
  }


  /**
   *  Gets the roots attribute of the PlanTree object
   *
   *@return    The roots value
   */
  public Object[] getRoots() {
    // Throws NullPointerException before the first parse.
    return this.roots.toArray();
  }


  /**
   *  Gets the planText attribute of the PlanTree object
   *
   *@return    The planText value
   */
  public String getPlanText() {
    return this.planText.toString();
  }


  /**
   *  Gets the accessText attribute of the PlanTree object
   *
   *@return    The accessText value
   */
  public String getAccessText() {
    return this.accessText.toString();
  }
}
