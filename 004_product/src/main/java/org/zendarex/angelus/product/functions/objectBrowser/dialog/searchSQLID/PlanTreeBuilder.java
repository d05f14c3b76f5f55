/*
 * Builds the same text dump and node tree as the explain-row builder, but from SqlPlanRow rows and
 * LegacyPlanTreeNode nodes. load converts each result row, appends its text and any filter
 * description, then buildTree attaches every node under a root labelled with the first row's SQL
 * id, using findNode to locate the parent. Roots accumulate in nodes across calls, and the getters
 * expect load to have run.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;

public class PlanTreeBuilder {

    private List<LegacyPlanTreeNode> nodes = null;
    private StringBuffer planText = null;
    private StringBuffer idText = null;

    public void load(ISqlResult result) {

        List<SqlPlanRow> rows = new ArrayList<SqlPlanRow>();

        List list = result.getRows();
        if (list != null && list.size() > 0) {

            planText = new StringBuffer(0);
            idText = new StringBuffer(0);


            for (int i = 0; i < list.size(); i++) {

                // row
                List line = (List) list.get(i);
                SqlPlanRow planRow = new SqlPlanRow(line);
                rows.add(planRow);

                planText.append(planRow.toString());
                planText.append("\n");

                // Only non-null descriptions are written, each followed by a newline.
                String operatorInformation = planRow.describeAccessFilter();
                if (operatorInformation != null) {
                    idText.append(operatorInformation);
                    idText.append("\n");
                }
			}
		}

		buildTree(rows);

	}

    private void buildTree(List<SqlPlanRow> rows) {

        if (nodes == null) {
            nodes = new ArrayList<LegacyPlanTreeNode>();
        }

        if (rows.size() > 0) {
            LegacyPlanTreeNode rootNode;

            SqlPlanRow firstRow = rows.get(0);
            rootNode = new LegacyPlanTreeNode("#ORD [ID] Access Plan", firstRow.getSqlId());

            for (int i = 0; i < rows.size(); i++) {
                SqlPlanRow row = rows.get(i);
                LegacyPlanTreeNode node = new LegacyPlanTreeNode(row, row.getExecutionOrder(),
                        row.getObjectId(), row.getDepth(), row.getPartitionStart());
                // A row with no object id sits at the top level; otherwise getObjectId names the
                // planId of its parent, which must already be in the tree, so input order matters.
                if (row.getObjectId() == null) {
                    rootNode.addChild(node);
                } else {
                    LegacyPlanTreeNode parentNode = findNode(rootNode, row.getObjectId().intValue());
                    parentNode.addChild(node);
                }
			}
			nodes.add(rootNode);
		}
	}

	/**
	 * 1. 자신이 부모면  2. 자신의 children이 부모 3. 자신의 children의 children이...
	 */
    private LegacyPlanTreeNode findNode(LegacyPlanTreeNode parent, int parentId) {

        // Depth-first: a child is checked and then fully searched before its next sibling, and the
        // first hit in that order wins. Searching 5 in root→A(3)→C(5), B(5) returns C, not B.
        LegacyPlanTreeNode candidate = null;

    	List children = parent.getChildren();
    	for(int i = 0; i < children.size(); i++) {
            LegacyPlanTreeNode node = (LegacyPlanTreeNode) children.get(i);
    		if(node.getPlanId() ==  parentId) {
    			candidate = node;
    			break;
    		}
    		if(!node.isLeaf()) {
                LegacyPlanTreeNode addedNode = findNode(node, parentId);
    			if(addedNode != null) return addedNode;
    		}
    	}

    	return candidate;
	}

	/**
	 * One array element per load that saw rows, each element being a root node.
	 */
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
