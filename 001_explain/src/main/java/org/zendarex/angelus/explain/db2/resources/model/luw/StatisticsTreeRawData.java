/*
 * Holds one operator row of an explain plan, read from a list whose values come in a fixed order.
 * Every text value is trimmed, and an optional Clob of column names is detected by type; its
 * presence shifts the remaining positions. makeAdditionInfo then looks up table or index
 * statistics for the operator's object in an ExplainSqlResultDB2 and appends them as "KEY : value"
 * lines to a buffer read back through getAdditionalInfo. StatisticsTreeData wraps these records as
 * tree nodes and builds display labels from their fields.
 */
package org.zendarex.angelus.explain.db2.resources.model.luw;

import java.sql.Clob;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.explain.db2.resources.model.advice.ExplainAdviceForLUW;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.StringUtils;

public class StatisticsTreeRawData implements IExported {
  public int          streamId         = 0;
  public int          sourceId         = 0;
  public int          targetId         = 0;
  public double       streamCount      = 0;
  public String       operatorType     = null;
  public String       operatorTypeDesc = null;
  public String       objectSchema     = null;
  public String       objectName       = null;
  public String       objectType       = null;
  public String       objectTypeDesc   = null;
  public double       totalCost        = 0;
  public String       singleNode       = null;
  public String       argumentValue    = null;
  public String       argumentValueDesc= null;
  public int          operatorId       = 0;
  public String       columnNames      = null;
  public int          stmtNo           = 0;
  public int          sectNo           = 0;
  public String       tabalQueueType   = null;
  /**
   * Set and read only through its accessors; it is null until setWarningMessage is called.
   */
  private String      warningMessage;
  /**
   * Grows with each makeAdditionInfo call and is never cleared, so a second call appends the same
   * lines again.
   */
  private StringBuffer          additionalInfo   = new StringBuffer();

  /**
   * Positions 0 to 14 are stream id, source id, target id, row count, operator type and its
   * description, object schema, name, type and type description, total cost, single node, argument
   * value and its description, and operator id. Numeric cells are unboxed directly, so each must
   * be a non-null Integer, or a Double for row count and cost; text cells may be null.
   */
  public StatisticsTreeRawData(List row) {
    // A null row gives a record of defaults, which is how the header node in StatisticsTreeData
    // gets empty data with stmtNo 0.
    if (row == null) {
      return;
    }
    int index = 0;
    streamId = ((Integer) row.get(index++)).intValue();
    sourceId = ((Integer) row.get(index++)).intValue();
    targetId = ((Integer) row.get(index++)).intValue();
    streamCount = ((Double) row.get(index++)).doubleValue();
    operatorType = (String) row.get(index++);
    // Trimming removes surrounding blanks so labels and lookups see the bare value; each text
    // field below is treated the same way.
    if (operatorType != null) {
      operatorType = operatorType.trim();
    }
    operatorTypeDesc = (String) row.get(index++);
    if (operatorTypeDesc != null) {
      operatorTypeDesc = operatorTypeDesc.trim();
    }
    objectSchema = (String) row.get(index++);
    if (objectSchema != null) {
      objectSchema = objectSchema.trim();
    }
    objectName = (String) row.get(index++);
    if (objectName != null) {
      objectName = objectName.trim();
    }
    objectType = (String) row.get(index++);
    if (objectType != null) {
      objectType = objectType.trim();
    }
    objectTypeDesc = (String) row.get(index++);
    if (objectTypeDesc != null) {
      objectTypeDesc = objectTypeDesc.trim();
    }
    totalCost = ((Double) row.get(index++)).doubleValue();
    singleNode = (String) row.get(index++);
    if (singleNode != null) {
      singleNode = singleNode.trim();
    }
    argumentValue = (String) row.get(index++);
    if (argumentValue != null) {
      argumentValue = argumentValue.trim();
    }
    argumentValueDesc = (String) row.get(index++);
    if (argumentValueDesc != null) {
      argumentValueDesc = argumentValueDesc.trim();
    }
    operatorId = ((Integer) row.get(index++)).intValue();
    // Position 15 is told apart by type. If it is a Clob, the column names are read from it, and
    // statement number, section number and queue type sit at 16 to 18. Otherwise it is itself the
    // statement number, columnNames stays null, and the last two sit at 16 and 17.
    Object clob = row.get(index++);
    if (clob instanceof Clob) {
      columnNames = StringUtils.getStringFromClob((Clob) clob);
      stmtNo = ((Integer) row.get(index++)).intValue();
    } else {
      stmtNo = ((Integer) clob).intValue();
    }
    sectNo = ((Integer) row.get(index++)).intValue();
    tabalQueueType = (String) row.get(index++);
    if (tabalQueueType != null) {
      tabalQueueType = tabalQueueType.trim();
    }
  }

  /**
   * Only an object type of TA or IX, ignoring case and surrounding blanks, triggers a lookup,
   * against the object result or the index result respectively; a null lookup result appends
   * nothing. For a table with CARD 1000 and NPAGES 20, the buffer gains the lines "TABLE : S.T",
   * "CARD : 1000" and "NPAGES : 20".
   */
  public void makeAdditionInfo(ExplainSqlResultDB2 explainResult) {
    LinkedHashMap objectRow = null;
    LinkedHashMap indexRow = null;
    if (objectType != null && objectType.trim().equalsIgnoreCase("TA")) {
      objectRow = ExplainAdviceForLUW.getObjectInfo(explainResult.getObjectResult(), objectSchema, objectName);
    } else if (objectType != null && objectType.trim().equalsIgnoreCase("IX")) {
      indexRow = ExplainAdviceForLUW.getIndexInfo(explainResult.getIndexResult(), objectSchema, objectName);
    }
    if (objectRow != null) {
      // The TABLE header needs both schema and name, but the statistic lines are still added when
      // it is skipped.
      if (objectSchema != null && objectName != null) {
        additionalInfo.append(new StringBuilder("TABLE : ").append(objectSchema.trim()).append(".").append(objectName.trim()).append("\n").toString());
      }
      if (objectRow.get("CARD") != null) {
        additionalInfo.append(new StringBuilder("CARD : ").append(objectRow.get("CARD")).append("\n").toString());
      }
      if (objectRow.get("NPAGES") != null) {
        additionalInfo.append(new StringBuilder("NPAGES : ").append(objectRow.get("NPAGES")).append("\n").toString());
      }
      if (objectRow.get("OVERFLOW") != null) {
        additionalInfo.append(new StringBuilder("OVERFLOW : ").append(objectRow.get("OVERFLOW")).append("\n").toString());
      }
    } else if (indexRow != null) {
      additionalInfo.append(new StringBuilder("INDEX : ").append(objectSchema).append(".").append(objectName).append("\n").toString());
      // Each statistic line is written only when its key maps to a non-null value, and always in
      // this fixed order.
      if (indexRow.get("NLEAF") != null) {
        additionalInfo.append(new StringBuilder("NLEAF : ").append(indexRow.get("NLEAF")).append("\n").toString());
      }
      if (indexRow.get("NLEVELS") != null) {
        additionalInfo.append(new StringBuilder("NLEVELS : ").append(indexRow.get("NLEVELS")).append("\n").toString());
      }
      if (indexRow.get("FIRSTKEYCARD") != null) {
        additionalInfo.append(new StringBuilder("FIRSTKEYCARD : ").append(indexRow.get("FIRSTKEYCARD")).append("\n").toString());
      }
      if (indexRow.get("FULLKEYCARD") != null) {
        additionalInfo.append(new StringBuilder("FULLKEYCARD : ").append(indexRow.get("FULLKEYCARD")).append("\n").toString());
      }
      if (indexRow.get("CLUSTERRATIO") != null) {
        additionalInfo.append(new StringBuilder("CLUSTERRATIO : ").append(indexRow.get("CLUSTERRATIO")).append("\n").toString());
      }
    }
  }

  public void setWarningMessage(String warningMessage) {
    this.warningMessage = warningMessage;
  }

  public String getWarningMessage() {
    return warningMessage;
  }

  /**
   * Returns an empty string until makeAdditionInfo has found a matching table or index.
   */
  public String getAdditionalInfo() {
    return additionalInfo.toString();
  }

  /**
   * @return  streamId
   */
  public int getStreamId() {
    return this.streamId;
  }

  /**
   * @return  sourceId
   */
  public int getSourceId() {
    return this.sourceId;
  }

  /**
   * @return  targetId
   */
  public int getTargetId() {
    return this.targetId;
  }

  /**
   * @return  streamCount
   */
  public double getStreamCount() {
    return this.streamCount;
  }

  /**
   * @return  operatorType
   */
  public String getOperatorType() {
    return this.operatorType;
  }

  /**
   * @return  operatorTypeDesc
   */
  public String getOperatorTypeDesc() {
    return this.operatorTypeDesc;
  }

  /**
   * @return  objectSchema
   */
  public String getObjectSchema() {
    return this.objectSchema;
  }

  /**
   * @return  objectName
   */
  public String getObjectName() {
    return this.objectName;
  }

  /**
   * @return  objectType
   */
  public String getObjectType() {
    return this.objectType;
  }

  /**
   * @return  objectTypeDesc
   */
  public String getObjectTypeDesc() {
    return this.objectTypeDesc;
  }

  public double getTotalCost() {
    return this.totalCost;
  }

  public String getSingleNode() {
    return this.singleNode;
  }

  public String getArgumentValue() {
    return this.argumentValue;
  }

  public String getArgumentValueDesc() {
    return this.argumentValueDesc;
  }

  public int getOperatorId() {
    return this.operatorId;
  }

  public String getColumnNames() {
    return this.columnNames;
  }

  /**
   * Returns zero when the record came from a null row; StatisticsTreeData then falls back to its
   * own statement number.
   */
  public int getStmtNo() {
    return this.stmtNo;
  }

  public int getSectNo() {
    return this.sectNo;
  }

  /**
   * Returns the trimmed value or null; when present, StatisticsTreeData shows it in place of the
   * operator description.
   */
  public String getTabalQueueType() {
    return this.tabalQueueType;
  }

}
