/*
 * Represents one node of a statement's plan tree in two ways at once. The ArrayList contents are
 * the ten cells of a display row: statement number, operator id, order, label, queue type, cost,
 * object schema, name, type and argument description. A separate child list holds the tree
 * structure. One constructor makes a labelled header node for a statement, and the other wraps a
 * StatisticsTreeRawData operator row under a parent. Callers link nodes by passing the parent to
 * the constructor and then calling addChild on that parent.
 */
package org.zendarex.angelus.explain.db2.resources.model.luw;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.explain.model.IExplainTreeData;
import org.zendarex.develop.framework.util.StringUtils;

public class StatisticsTreeData extends ArrayList implements IExplainTreeData {
  private StatisticsTreeRawData data     = null;
  private StatisticsTreeData    parent   = null;
  private String                text     = null;
  /**
   * Holds the tree children, kept apart from the list contents, which are row cells; isLeaf looks
   * only at this list.
   */
  private List                  childs   = new ArrayList();
  private int                   stmtNo   = 0;
  private int                   depth    = 0;
  /**
   * Groups integer digits in threes and keeps at most six fraction digits, so 1234567.5 prints as
   * 1,234,567.5 with English locale symbols.
   */
  private static DecimalFormat  usFormat = new DecimalFormat("###,###,###,###,###,###,##0.######");

  /**
   * The stored label gets the statement number appended, so text "Statement " and 3 give
   * "Statement 3", while cell 3 keeps the bare text. The wrapped raw row holds only defaults, and
   * because text is set, both label methods return it unchanged.
   */
  public StatisticsTreeData(String text, int stmtNo, int depth) {
    this.depth = depth;
    this.stmtNo = stmtNo;
    this.text = new StringBuilder(String.valueOf(text)).append(stmtNo).toString();
    this.data = new StatisticsTreeRawData(null);
    this.parent = null;
    super.add(Integer.valueOf(stmtNo));
    super.add(Integer.valueOf(-1));
    super.add("");
    super.add(text);
    super.add("");
    super.add("");
    super.add("");
    super.add("");
    super.add("");
    super.add("");
  }

  /**
   * Cells follow the same ten positions as the header constructor, with null strings stored as
   * empty text. Cell 3 uses the label without the order and id prefix, since both values already
   * have their own cells.
   */
  public StatisticsTreeData(StatisticsTreeData parent, StatisticsTreeRawData data, int depth) {
    this.parent = parent;
    this.data = data;
    this.depth = depth;
    super.add(Integer.valueOf(data.stmtNo));
    super.add(data != null ? Integer.valueOf(data.operatorId) : "-1");
    super.add(Integer.valueOf(getOrder()));
    super.add(getTreeText(false));
    super.add(data == null || data.tabalQueueType == null ? "" : data.tabalQueueType);
    super.add(Double.valueOf(data != null ? data.totalCost : 0.0));
    super.add(data == null || data.objectSchema == null ? "" : data.objectSchema);
    super.add(data == null || data.objectName == null ? "" : data.objectName);
    super.add(data == null || data.objectType == null ? "" : data.objectType);
    super.add(data == null || data.argumentValueDesc == null ? "" : data.argumentValueDesc);
  }

  public Object getParent() {
    return parent;
  }

  public void addChild(StatisticsTreeData child) {
    childs.add(child);
  }

  public List getChilds() {
    return childs;
  }

  public int getSourceId() {
    return data.sourceId;
  }

  public int getTargetId() {
    return data.targetId;
  }

  public int getOrder() {
    return data.streamId;
  }

  public int getOperatorId() {
    return data.operatorId;
  }

  /**
   * A zero statement number in the raw row means it was never set, as in a header node, so the
   * number given to the constructor is used instead.
   */
  public int getStmtNo() {
    int rtnStmtNo = 0;
    if (data.stmtNo != 0) {
      rtnStmtNo = data.stmtNo;
    } else {
      rtnStmtNo = stmtNo;
    }
    return rtnStmtNo;
  }

  public String getOperatorType() {
    return data.operatorType;
  }

  public String getTreeText() {
    return getTreeText(true);
  }

  /**
   * Queue type takes precedence over the operator description, and cost and row count appear only
   * when positive. For example, stream 4, operator 2, TBSCAN on S.T, cost 12.5 and 100 rows give
   * "#4 [2] TBSCAN S.T (Cost:12.5, Rows:100)".
   */
  public String getTreeText(boolean hasOrder) {
    StringBuffer sb = new StringBuffer();
    if (text != null) {
      sb.append(text);
    } else {
      if (hasOrder) {
        sb.append(new StringBuilder("#").append(data.streamId).append(" ").toString());
        sb.append(new StringBuilder("[").append(data.operatorId).append("] ").toString());
      }
      if (data.tabalQueueType != null) {
        sb.append(data.tabalQueueType);
      } else if (data.operatorTypeDesc != null) {
        sb.append(data.operatorTypeDesc);
      }
      sb.append(" ");
      if (data.objectSchema != null) {
        sb.append(data.objectSchema.trim());
        sb.append(".");
        sb.append(data.objectName.trim());
        if (data.objectTypeDesc != null) {
          sb.append("(");
          sb.append(data.objectTypeDesc);
          sb.append(")");
        }
        sb.append(" ");
      }
      StringBuffer sb2 = new StringBuffer();
      // When neither cost nor rows is positive, sb2 stays empty and no parenthesised part is
      // added.
      if (data.totalCost > 0) {
        sb2.append("Cost:");
        sb2.append(usFormat.format(data.totalCost));
      }
      if (data.streamCount > 0) {
        if (sb2.length() > 0) {
          sb2.append(", ");
        }
        sb2.append("Rows:");
        sb2.append(usFormat.format(data.streamCount));
      }
      if (sb2.length() > 0) {
        sb.append("(");
        sb.append(sb2.toString().trim());
        sb.append(")");
      }
    }
    return sb.toString();
  }

  private static DecimalFormat cntFormat = new DecimalFormat("###,###,###,###,###,###,##0");
  /**
   * Operator id and stream id each pass through StringUtils.lPadding with width 5 and a space
   * filler, then the label follows without the prefix that getTreeText(true) adds.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    if (text == null) {
      sb.append(StringUtils.lPadding(String.valueOf(data.operatorId), 5, " "));
      sb.append("  ");
      sb.append(StringUtils.lPadding(String.valueOf(data.streamId), 5, " "));
      sb.append("  ");
      // Adds one ". " per level beyond the first, so depth 3 indents with ". . ".
      for (int i = 1; i < depth; i++) {
        sb.append(". ");
      }
      sb.append(getTreeText(false));
    } else {
      sb.append(text);
    }
    return sb.toString();
  }

  public boolean isLeaf() {
    if (childs.size() == 0) {
      return true;
    }
    return false;
  }

  public int getDepth() {
    return this.depth;
  }

  public StatisticsTreeRawData getData() {
    return data;
  }
}
