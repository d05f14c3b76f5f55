/*
 * Turns the rows of an explain result into a plain-text dump and a tree of plan nodes. load wraps
 * each row in ExplainPlanRow, fills the plan and filter buffers, then passes the rows to
 * buildTree, which hangs every node under a label root by locating its parent with findNode. The
 * roots list survives between loads, so each load with rows adds one more root, and the getters
 * read whatever load left behind.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;

public class AccessPlanBuilder {

    private List<PlanTreeNode> nodes = null;
    private StringBuffer planText = null;
    private StringBuffer idText = null;

    public void load(ISqlResult result) {

        List<ExplainPlanRow> listPlanRow = new ArrayList<ExplainPlanRow>();

        List list = result.getRows();
        if (list != null && list.size() > 0) {

            // The buffers are created only when the result has rows, replacing those from any
            // earlier load.
            planText = new StringBuffer(0);
            idText = new StringBuffer(0);


            for (int i = 0; i < list.size(); i++) {

                // row
                List line = (List) list.get(i);
                ExplainPlanRow planRow = new ExplainPlanRow(line);
                listPlanRow.add(planRow);

                planText.append(planRow.toString());
                planText.append("\n");

                // Rows with no filter text add nothing here, so idText lines do not line up one to
                // one with planText lines.
                String operatorInformation = planRow.formatAccessFilter();
                if (operatorInformation != null) {
                    idText.append(operatorInformation);
                    idText.append("\n");
                }
			}
		}

		buildTree(listPlanRow);

	}

	private void buildTree(List<ExplainPlanRow> list) {

		if(nodes == null) {
			nodes = new ArrayList<PlanTreeNode>();
		}

		if(list.size() > 0){
			PlanTreeNode rootNode = null;

			ExplainPlanRow firstRow = list.get(0);
			rootNode = new PlanTreeNode("#ORD [ID] Access Plan", firstRow.getTimestamp().toString());

			for(int i = 0; i < list.size(); i++) {
				ExplainPlanRow row = list.get(i);
				PlanTreeNode node = new PlanTreeNode(row, row.getParentId(),
						row.getSearchColumns(), row.getDepth(), row.getPartitionStart());
				// A null getSearchColumns makes the row a direct child of the root; otherwise its
				// value is matched against the planId of a node already attached, so a parent row
				// must come before its children.
				if(row.getSearchColumns() == null) {
					rootNode.addChild(node);
				} else {
					PlanTreeNode parentNode = findNode(rootNode, row.getSearchColumns().intValue());
					parentNode.addChild(node);
				}
			}
			nodes.add(rootNode);
		}
	}

	/**
	 * 1. 자신이 부모면  2. 자신의 children이 부모 3. 자신의 children의 children이...
	 */
	private PlanTreeNode findNode(PlanTreeNode parent, int parentId) {

		// Pre-order search that never tests parent itself: each child is compared, then its
		// subtree is searched before the next sibling. For root→A(1)→B(2), looking for 2 fails on
		// A, descends into A and returns B; null means no match.
		PlanTreeNode candidate = null;

    	List children = parent.getChildren();
    	for(int i = 0; i < children.size(); i++) {
    		PlanTreeNode node = (PlanTreeNode)children.get(i);
    		if(node.getPlanId() ==  parentId) {
    			candidate = node;
    			break;
    		}
    		if(!node.isLeaf()) {
    			PlanTreeNode addedNode = findNode(node, parentId);
    			if(addedNode != null) return addedNode;
    		}
    	}

    	return candidate;
	}

	public Object[] getNodes() {
		return nodes.toArray();
	}


	public String getPlanText() {
		return planText.toString();
	}

	public String getIdText() {
		return idText.toString();
	}

}
