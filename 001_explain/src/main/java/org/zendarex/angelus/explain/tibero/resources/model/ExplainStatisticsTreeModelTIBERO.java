/*
 * Builds a plan tree from explain rows, plus three text renderings of it. setData wraps each row
 * in ExplainRawData, tracks the highest ORD, and hands the list to setTreeList. That method links
 * the nodes under a synthetic root: rows without a PARENT_ID hang off the root, and the rest go
 * under the node found by id search, so a parent row must come before its children. While linking,
 * it appends each node's text and predicate line; afterwards makeCompareStr walks the tree
 * depth-first to build the compare string. The text getters return an empty string before any data
 * is set.
 */
package org.zendarex.angelus.explain.tibero.resources.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.zendarex.angelus.explain.model.IExplainStatisticsTreeModel;

public class ExplainStatisticsTreeModelTIBERO implements IExplainStatisticsTreeModel {

    private List<ExplainTreeData> rootList = null;
    private String statementId = null;

    private StringBuffer compareSb = null;
    private StringBuffer explainTreeText = null;
    private StringBuffer predicateText = null;
    /**
     * Stays -1 when no row carries an ORD value.
     */
    private int maxOrder = -1;

    public ExplainStatisticsTreeModelTIBERO(String statementId) {
        this.statementId = statementId;
    }

    public Object[] getRootArray() {
        return rootList.toArray();
    }

    /**
     * maxOrder is not reset, so across repeated calls it only grows.
     */
    public void setData(ExplainSqlResultTIBERO explainResult) {
        List dataList = new ArrayList();
        List rows = (List) explainResult.getResult().getData();
        if (rows != null) {
            Iterator iter = rows.iterator();
            while (iter.hasNext()) {
                Map row = (Map) iter.next();

                ExplainRawData rawData = new ExplainRawData(row);
                dataList.add(rawData);

                BigDecimal bdOrder = rawData.getORDER();
                if (bdOrder != null) {
                    // intValue drops any fraction, so an ORD of 3.7 counts as 3.
                    if (bdOrder.intValue() > maxOrder) {
                        maxOrder = bdOrder.intValue();
                    }
                }
            }
        }

        setTreeList(dataList);
    }

    public List<ExplainTreeData> getRootList() {
        return rootList;
    }

    @SuppressWarnings("unchecked")
    private void setTreeList(List dataList) {
        // The list is reused, so each call with rows adds one more root, and the compare string is
        // rebuilt over all of them.
        if (rootList == null) {
            rootList = new ArrayList<ExplainTreeData>();
        }

        if (dataList.size() > 0) {
            if (explainTreeText == null) {
                explainTreeText = new StringBuffer();
            }

            if (predicateText == null) {
                predicateText = new StringBuffer();
            }

            ExplainRawData rootData = (ExplainRawData) dataList.get(0);

            // The synthetic root takes its statement id and timestamp from the first row.
            ExplainTreeData root = new ExplainTreeData("#ORD [ID] Access Plan", rootData.getSTATEMENT_ID(), rootData.getTIMESTAMP());

            Iterator iter = dataList.iterator();
            while (iter.hasNext()) {
                ExplainRawData data = (ExplainRawData) iter.next();
                ExplainTreeData treeData = new ExplainTreeData(data);
                if (data.getPARENT_ID() == null) {
                    // A depth of 0 is replaced: top-level nodes get 1, and children get their
                    // parent's depth plus one, so a child under a depth-2 parent gets 3.
                    if (treeData.getDepth() == 0) {
                        treeData.setDepth(1);
                    }
                    treeData.setParent(root);
                    root.addChild(treeData);
                } else {
                    // The search covers only the tree under this call's root, so a PARENT_ID
                    // pointing at a row from an earlier call or a later row finds nothing.
                    ExplainTreeData subParent = findTreeParent(root, data.getPARENT_ID().intValue());
                    if (treeData.getDepth() == 0) {
                        treeData.setDepth(subParent.getDepth() + 1);
                    }
                    treeData.setParent(subParent);
                    subParent.addChild(treeData);
                }

                // Node text is appended in row order, not tree order, with newline separators.
                explainTreeText.append(treeData.toString());
                explainTreeText.append("\n");

                String predicate = data.getPredicateText();
                if (predicate != null) {
                    predicateText.append(predicate);
                    predicateText.append("\n");
                }
            }

            rootList.add(root);
        }

        if (rootList != null && rootList.size() > 0) {
            // A fresh buffer each time keeps earlier compare text from being repeated.
            compareSb = new StringBuffer();
            makeCompareStr(rootList);
        }
    }

    @SuppressWarnings("unchecked")
    private void makeCompareStr(List list) {
        for (int i = 0; i < list.size(); i++) {
            ExplainTreeData data = (ExplainTreeData) list.get(i);
            // Each depth level adds ". ", so depth 2 gives ". . " before the node text. Lines end
            // in CRLF here, unlike the tree and predicate text.
            for (int j = 0; j < data.getDepth(); j++) {
                compareSb.append(". ");
            }

            compareSb.append(data.getTreeText());
            compareSb.append("\r\n");
            List childrenList = data.getChilds();
            if (childrenList != null && childrenList.size() > 0) {
                makeCompareStr(childrenList);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private ExplainTreeData findTreeParent(ExplainTreeData parent, int parentId) {
        ExplainTreeData subParent = null;

        List childs = parent.getChilds();
        Iterator iter = childs.iterator();

        while (iter.hasNext()) {
            ExplainTreeData data = (ExplainTreeData) iter.next();
            if (data.getId() == parentId) {
                subParent = data;
                break;
            } else {
                if (data.isLeaf()) {
                    continue;
                } else {
                    data = findTreeParent(data, parentId);

                    if (data != null) {
                        subParent = data;
                        break;
                    }
                }
            }
        }

        return subParent;
    }

    public String getStatementId() {
        return statementId;
    }

    public String getCompareStr() {
        if (compareSb != null) {
            return compareSb.toString();
        } else {
            return "";
        }
    }

    public String getTreeText() {
        if (explainTreeText != null) {
            return explainTreeText.toString();
        } else {
            return "";
        }
    }

    public String getPredicateText() {
        if (predicateText != null) {
            return predicateText.toString();
        } else {
            return "";
        }
    }

    /**
     * Holds the highest ORD seen by setData, or -1 when none was seen.
     */
    public int getMaxOrder() {
        return maxOrder;
    }
}
