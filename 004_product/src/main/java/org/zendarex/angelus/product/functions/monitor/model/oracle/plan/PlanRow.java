package org.zendarex.angelus.product.functions.monitor.model.oracle.plan;

import java.util.List;

import org.zendarex.develop.framework.util.StringUtils;

/**
 *  One row of an execution plan.
 */
public class PlanRow {

  /**
   * Fields in the order the constructor reads them from a plan row.
   */
  private String statementId = null;

  private java.sql.Timestamp timestamp = null;

  private String planName = null;

  private String operation = null;

  private String options = null;

  private String objectType = null;

  private String objectOwner = null;

  private String objectName = null;

  private String objectInstance = null;

  private String objectAlias = null;

  private String optimizer = null;

  private java.math.BigDecimal ordinal = null;

  private java.math.BigDecimal id = null;

  private java.math.BigDecimal executions = null;

  private java.math.BigDecimal parentId = null;

  private java.math.BigDecimal depth = null;

  private java.math.BigDecimal position = null;

  private java.math.BigDecimal cost = null;

  private java.math.BigDecimal cardinality = null;

  private java.math.BigDecimal bytes = null;

  private String projection = null;

  private String qualifier = null;

  private String schemaName = null;

  private java.math.BigDecimal time = null;

  private String partitionRange = null;

  private String otherInfo = null;

  private java.math.BigDecimal ioCost = null;

  private java.math.BigDecimal cpuCost = null;

  private java.math.BigDecimal tempSpace = null;

  private String accessPredicates = null;

  private String filterPredicates = null;

  private String searchColumns = null;

  private java.math.BigDecimal cpuTime = null;

  private String remarks = null;


  /**
   *  Constructor for the PlanRow object
   *
   *@param  data  List
   */
  public PlanRow(List<Object> data) {
    // Columns are read by position, 34 in all, in exactly this order and with these types. A row
    // with fewer values throws IndexOutOfBoundsException, and a reordered or retyped column throws
    // ClassCastException. Null data leaves every field null, which the title node in PlanNode
    // relies on.
    if (data != null) {
      int i = 0;
      this.setStatementId((String) data.get(i++));
      this.setTimestamp((java.sql.Timestamp) data.get(i++));
      this.setPlanName((String) data.get(i++));
      this.setOperation((String) data.get(i++));
      this.setOptions((String) data.get(i++));
      this.setObjectType((String) data.get(i++));
      this.setObjectOwner((String) data.get(i++));
      this.setObjectName((String) data.get(i++));
      this.setObjectInstance((String) data.get(i++));
      this.setObjectAlias((String) data.get(i++));
      this.setOptimizer((String) data.get(i++));
      this.setOrdinal((java.math.BigDecimal) data.get(i++));
      this.setId((java.math.BigDecimal) data.get(i++));
      this.setExecutions((java.math.BigDecimal) data.get(i++));
      this.setParentId((java.math.BigDecimal) data.get(i++));
      this.setDepth((java.math.BigDecimal) data.get(i++));
      this.setPosition((java.math.BigDecimal) data.get(i++));
      this.setCost((java.math.BigDecimal) data.get(i++));
      this.setCardinality((java.math.BigDecimal) data.get(i++));
      this.setBytes((java.math.BigDecimal) data.get(i++));
      this.setProjection((String) data.get(i++));
      this.setQualifier((String) data.get(i++));
      this.setSchemaName((String) data.get(i++));
      this.setTime((java.math.BigDecimal) data.get(i++));
      this.setPartitionRange((String) data.get(i++));
      this.setOtherInfo((String) data.get(i++));
      this.setIoCost((java.math.BigDecimal) data.get(i++));
      this.setCpuCost((java.math.BigDecimal) data.get(i++));
      this.setTempSpace((java.math.BigDecimal) data.get(i++));
      this.setAccessPredicates((String) data.get(i++));
      this.setFilterPredicates((String) data.get(i++));
      this.setSearchColumns((String) data.get(i++));
      this.setCpuTime((java.math.BigDecimal) data.get(i++));
      this.setRemarks((String) data.get(i++));
    }
  }


  /**
   *  Gets the statementId attribute of the PlanRow object
   *
   *@return    The statementId value
   */
  public String getStatementId() {
    return this.statementId;
  }


  /**
   *  Sets the statementId attribute of the PlanRow object
   *
   *@param  newStatementId  The new statementId value
   */
  public void setStatementId(String newStatementId) {
    this.statementId = newStatementId;
  }


  /**
   *  Gets the timestamp attribute of the PlanRow object
   *
   *@return    The timestamp value
   */
  public java.sql.Timestamp getTimestamp() {
    return this.timestamp;
  }


  /**
   *  Sets the timestamp attribute of the PlanRow object
   *
   *@param  newTimestamp  The new timestamp value
   */
  public void setTimestamp(java.sql.Timestamp newTimestamp) {
    this.timestamp = newTimestamp;
  }


  /**
   *  Gets the planName attribute of the PlanRow object
   *
   *@return    The planName value
   */
  public String getPlanName() {
    return this.planName;
  }


  /**
   *  Sets the planName attribute of the PlanRow object
   *
   *@param  newPlanName  The new planName value
   */
  public void setPlanName(String newPlanName) {
    this.planName = newPlanName;
  }


  /**
   *  Gets the operation attribute of the PlanRow object
   *
   *@return    The operation value
   */
  public String getOperation() {
    return this.operation;
  }


  /**
   *  Sets the operation attribute of the PlanRow object
   *
   *@param  newOperation  The new operation value
   */
  public void setOperation(String newOperation) {
    this.operation = newOperation;
  }


  /**
   *  Gets the options attribute of the PlanRow object
   *
   *@return    The options value
   */
  public String getOptions() {
    return this.options;
  }


  /**
   *  Sets the options attribute of the PlanRow object
   *
   *@param  newOptions  The new options value
   */
  public void setOptions(String newOptions) {
    this.options = newOptions;
  }


  /**
   *  Gets the objectType attribute of the PlanRow object
   *
   *@return    The objectType value
   */
  public String getObjectType() {
    return this.objectType;
  }


  /**
   *  Sets the objectType attribute of the PlanRow object
   *
   *@param  newObjectType  The new objectType value
   */
  public void setObjectType(String newObjectType) {
    this.objectType = newObjectType;
  }


  /**
   *  Gets the objectOwner attribute of the PlanRow object
   *
   *@return    The objectOwner value
   */
  public String getObjectOwner() {
    return this.objectOwner;
  }


  /**
   *  Sets the objectOwner attribute of the PlanRow object
   *
   *@param  newObjectOwner  The new objectOwner value
   */
  public void setObjectOwner(String newObjectOwner) {
    this.objectOwner = newObjectOwner;
  }


  /**
   *  Gets the objectName attribute of the PlanRow object
   *
   *@return    The objectName value
   */
  public String getObjectName() {
    return this.objectName;
  }


  /**
   *  Sets the objectName attribute of the PlanRow object
   *
   *@param  newObjectName  The new objectName value
   */
  public void setObjectName(String newObjectName) {
    this.objectName = newObjectName;
  }


  /**
   *  Gets the objectInstance attribute of the PlanRow object
   *
   *@return    The objectInstance value
   */
  public String getObjectInstance() {
    return this.objectInstance;
  }


  /**
   *  Sets the objectInstance attribute of the PlanRow object
   *
   *@param  newObjectInstance  The new objectInstance value
   */
  public void setObjectInstance(String newObjectInstance) {
    this.objectInstance = newObjectInstance;
  }


  /**
   *  Gets the objectAlias attribute of the PlanRow object
   *
   *@return    The objectAlias value
   */
  public String getObjectAlias() {
    return this.objectAlias;
  }


  /**
   *  Sets the objectAlias attribute of the PlanRow object
   *
   *@param  newObjectAlias  The new objectAlias value
   */
  public void setObjectAlias(String newObjectAlias) {
    this.objectAlias = newObjectAlias;
  }


  /**
   *  Gets the optimizer attribute of the PlanRow object
   *
   *@return    The optimizer value
   */
  public String getOptimizer() {
    return this.optimizer;
  }


  /**
   *  Sets the optimizer attribute of the PlanRow object
   *
   *@param  newOptimizer  The new optimizer value
   */
  public void setOptimizer(String newOptimizer) {
    this.optimizer = newOptimizer;
  }


  /**
   *  Gets the ordinal attribute of the PlanRow object
   *
   *@return    The ordinal value
   */
  public java.math.BigDecimal getOrdinal() {
    return this.ordinal;
  }


  /**
   *  Sets the ordinal attribute of the PlanRow object
   *
   *@param  newOrdinal  The new ordinal value
   */
  public void setOrdinal(java.math.BigDecimal newOrdinal) {
    this.ordinal = newOrdinal;
  }


  /**
   *  Gets the id attribute of the PlanRow object
   *
   *@return    The id value
   */
  public java.math.BigDecimal getId() {
    return this.id;
  }


  /**
   *  Sets the id attribute of the PlanRow object
   *
   *@param  newId  The new id value
   */
  public void setId(java.math.BigDecimal newId) {
    this.id = newId;
  }


  /**
   *  Gets the executions attribute of the PlanRow object
   *
   *@return    The executions value
   */
  public java.math.BigDecimal getExecutions() {
    return this.executions;
  }


  /**
   *  Sets the executions attribute of the PlanRow object
   *
   *@param  newExecutions  The new executions value
   */
  public void setExecutions(java.math.BigDecimal newExecutions) {
    this.executions = newExecutions;
  }


  /**
   *  Gets the parentId attribute of the PlanRow object
   *
   *@return    The parentId value
   */
  public java.math.BigDecimal getParentId() {
    return this.parentId;
  }


  /**
   *  Sets the parentId attribute of the PlanRow object
   *
   *@param  newParentId  The new parentId value
   */
  public void setParentId(java.math.BigDecimal newParentId) {
    this.parentId = newParentId;
  }


  /**
   *  Gets the depth attribute of the PlanRow object
   *
   *@return    The depth value
   */
  public java.math.BigDecimal getDepth() {
    return this.depth;
  }


  /**
   *  Sets the depth attribute of the PlanRow object
   *
   *@param  newDepth  The new depth value
   */
  public void setDepth(java.math.BigDecimal newDepth) {
    this.depth = newDepth;
  }


  /**
   *  Gets the position attribute of the PlanRow object
   *
   *@return    The position value
   */
  public java.math.BigDecimal getPosition() {
    return this.position;
  }


  /**
   *  Sets the position attribute of the PlanRow object
   *
   *@param  newPosition  The new position value
   */
  public void setPosition(java.math.BigDecimal newPosition) {
    this.position = newPosition;
  }


  /**
   *  Gets the cost attribute of the PlanRow object
   *
   *@return    The cost value
   */
  public java.math.BigDecimal getCost() {
    return this.cost;
  }


  /**
   *  Sets the cost attribute of the PlanRow object
   *
   *@param  newCost  The new cost value
   */
  public void setCost(java.math.BigDecimal newCost) {
    this.cost = newCost;
  }


  /**
   *  Gets the cardinality attribute of the PlanRow object
   *
   *@return    The cardinality value
   */
  public java.math.BigDecimal getCardinality() {
    return this.cardinality;
  }


  /**
   *  Sets the cardinality attribute of the PlanRow object
   *
   *@param  newCardinality  The new cardinality value
   */
  public void setCardinality(java.math.BigDecimal newCardinality) {
    this.cardinality = newCardinality;
  }


  /**
   *  Gets the bytes attribute of the PlanRow object
   *
   *@return    The bytes value
   */
  public java.math.BigDecimal getBytes() {
    return this.bytes;
  }


  /**
   *  Sets the bytes attribute of the PlanRow object
   *
   *@param  newBytes  The new bytes value
   */
  public void setBytes(java.math.BigDecimal newBytes) {
    this.bytes = newBytes;
  }


  /**
   *  Gets the projection attribute of the PlanRow object
   *
   *@return    The projection value
   */
  public String getProjection() {
    return this.projection;
  }


  /**
   *  Sets the projection attribute of the PlanRow object
   *
   *@param  newProjection  The new projection value
   */
  public void setProjection(String newProjection) {
    this.projection = newProjection;
  }


  /**
   *  Gets the qualifier attribute of the PlanRow object
   *
   *@return    The qualifier value
   */
  public String getQualifier() {
    return this.qualifier;
  }


  /**
   *  Sets the qualifier attribute of the PlanRow object
   *
   *@param  newQualifier  The new qualifier value
   */
  public void setQualifier(String newQualifier) {
    this.qualifier = newQualifier;
  }


  /**
   *  Gets the schemaName attribute of the PlanRow object
   *
   *@return    The schemaName value
   */
  public String getSchemaName() {
    return this.schemaName;
  }


  /**
   *  Sets the schemaName attribute of the PlanRow object
   *
   *@param  newSchemaName  The new schemaName value
   */
  public void setSchemaName(String newSchemaName) {
    this.schemaName = newSchemaName;
  }


  /**
   *  Gets the time attribute of the PlanRow object
   *
   *@return    The time value
   */
  public java.math.BigDecimal getTime() {
    return this.time;
  }


  /**
   *  Sets the time attribute of the PlanRow object
   *
   *@param  newTime  The new time value
   */
  public void setTime(java.math.BigDecimal newTime) {
    this.time = newTime;
  }


  /**
   *  Gets the partitionRange attribute of the PlanRow object
   *
   *@return    The partitionRange value
   */
  public String getPartitionRange() {
    return this.partitionRange;
  }


  /**
   *  Sets the partitionRange attribute of the PlanRow object
   *
   *@param  newPartitionRange  The new partitionRange value
   */
  public void setPartitionRange(String newPartitionRange) {
    this.partitionRange = newPartitionRange;
  }


  /**
   *  Gets the otherInfo attribute of the PlanRow object
   *
   *@return    The otherInfo value
   */
  public String getOtherInfo() {
    return this.otherInfo;
  }


  /**
   *  Sets the otherInfo attribute of the PlanRow object
   *
   *@param  newOtherInfo  The new otherInfo value
   */
  public void setOtherInfo(String newOtherInfo) {
    this.otherInfo = newOtherInfo;
  }


  /**
   *  Gets the ioCost attribute of the PlanRow object
   *
   *@return    The ioCost value
   */
  public java.math.BigDecimal getIoCost() {
    return this.ioCost;
  }


  /**
   *  Sets the ioCost attribute of the PlanRow object
   *
   *@param  newIoCost  The new ioCost value
   */
  public void setIoCost(java.math.BigDecimal newIoCost) {
    this.ioCost = newIoCost;
  }


  /**
   *  Gets the cpuCost attribute of the PlanRow object
   *
   *@return    The cpuCost value
   */
  public java.math.BigDecimal getCpuCost() {
    return this.cpuCost;
  }


  /**
   *  Sets the cpuCost attribute of the PlanRow object
   *
   *@param  newCpuCost  The new cpuCost value
   */
  public void setCpuCost(java.math.BigDecimal newCpuCost) {
    this.cpuCost = newCpuCost;
  }


  /**
   *  Gets the tempSpace attribute of the PlanRow object
   *
   *@return    The tempSpace value
   */
  public java.math.BigDecimal getTempSpace() {
    return this.tempSpace;
  }


  /**
   *  Sets the tempSpace attribute of the PlanRow object
   *
   *@param  newTempSpace  The new tempSpace value
   */
  public void setTempSpace(java.math.BigDecimal newTempSpace) {
    this.tempSpace = newTempSpace;
  }


  /**
   *  Gets the accessPredicates attribute of the PlanRow object
   *
   *@return    The accessPredicates value
   */
  public String getAccessPredicates() {
    return this.accessPredicates;
  }


  /**
   *  Sets the accessPredicates attribute of the PlanRow object
   *
   *@param  newAccessPredicates  The new accessPredicates value
   */
  public void setAccessPredicates(String newAccessPredicates) {
    this.accessPredicates = newAccessPredicates;
  }


  /**
   *  Gets the filterPredicates attribute of the PlanRow object
   *
   *@return    The filterPredicates value
   */
  public String getFilterPredicates() {
    return this.filterPredicates;
  }


  /**
   *  Sets the filterPredicates attribute of the PlanRow object
   *
   *@param  newFilterPredicates  The new filterPredicates value
   */
  public void setFilterPredicates(String newFilterPredicates) {
    this.filterPredicates = newFilterPredicates;
  }


  /**
   *  Gets the searchColumns attribute of the PlanRow object
   *
   *@return    The searchColumns value
   */
  public String getSearchColumns() {
    return this.searchColumns;
  }


  /**
   *  Sets the searchColumns attribute of the PlanRow object
   *
   *@param  newSearchColumns  The new searchColumns value
   */
  public void setSearchColumns(String newSearchColumns) {
    this.searchColumns = newSearchColumns;
  }


  /**
   *  Gets the cpuTime attribute of the PlanRow object
   *
   *@return    The cpuTime value
   */
  public java.math.BigDecimal getCpuTime() {
    return this.cpuTime;
  }


  /**
   *  Sets the cpuTime attribute of the PlanRow object
   *
   *@param  newCpuTime  The new cpuTime value
   */
  public void setCpuTime(java.math.BigDecimal newCpuTime) {
    this.cpuTime = newCpuTime;
  }


  /**
   *  Gets the remarks attribute of the PlanRow object
   *
   *@return    The remarks value
   */
  public String getRemarks() {
    return this.remarks;
  }


  /**
   *  Sets the remarks attribute of the PlanRow object
   *
   *@param  newRemarks  The new remarks value
   */
  public void setRemarks(String newRemarks) {
    this.remarks = newRemarks;
  }


  /**
   *  Tells whether the operation contains a join, full scan or sort keyword.
   *
   *@return    boolean
   */
  public boolean hasJoinOperation() {
    return this.containsJoinKeyword(this.operation);
  }


  /**
   *  Tells whether the options contain a join, full scan or sort keyword.
   *
   *@return    boolean
   */
  public boolean hasJoinOptions() {
    return this.containsJoinKeyword(this.options);
  }


  /**
   *  Tells whether the text contains FULL, HASH, MERGE, CARTESIAN or SORT.
   *
   *@return    boolean
   */
  private boolean containsJoinKeyword(String source) {
    // Case-sensitive substring match, so an operation such as "SORT AGGREGATE" or options of
    // "FULL" count. Null text gives false.
    if (source != null
        && (source.indexOf("FULL") != -1
          || source.indexOf("HASH") != -1
          || source.indexOf("MERGE") != -1
          || source.indexOf("CARTESIAN") != -1
          || source.indexOf("SORT") != -1)) {
      return true;
    }
    return false;
  }


  /**
   *  Formats the row as one line of a text execution plan.
   *
   *@return    String
   */
  @Override
  public String toString() {
    // Example line for id 3, 1 execution and depth 2: "    3      1  . . TABLE ACCESS FULL of
    // "OWNER"."TABLE"(ALIAS) (cost=2 card=14 bytes=518)".
    StringBuffer buffer = new StringBuffer();
    // Id and executions each go in a padded field followed by two spaces, so the operation text
    // starts in the same column on every line. A null id or count prints as "null".
    buffer.append(StringUtils.lPadding(String.valueOf(this.getId()), 5, " "));
    buffer.append("  ");
    buffer.append(StringUtils.lPadding(String.valueOf(this.getExecutions()), 5, " "));
    buffer.append("  ");

    // Depth must be non-null here, or intValue throws NullPointerException.
    int depth = this.getDepth().intValue();
    // Each level of depth adds ". " to indent the operation; depth 2 gives ". . ".
    for (int i = 0; i < depth; i++) {
      buffer.append(". ");
    }

    buffer.append(this.getOperation());
    // The top row (depth 0) shows its optimizer instead of its options when it has one. Every
    // other row shows its options.
    if (depth == 0 && this.optimizer != null) {
      buffer.append(" Optimizer=");
      buffer.append(this.optimizer);
    }
    else if (this.options != null) {
      buffer.append(" ");
      buffer.append(this.options);
    }

    // The owner is printed only together with a name; an owner with no name prints no object at
    // all.
    if (this.objectOwner != null && this.objectName != null) {
      buffer.append(" of \"");
      buffer.append(this.objectOwner);
      buffer.append("\".\"");
      buffer.append(this.objectName);
      buffer.append("\"");
      if (this.objectAlias != null) {
        buffer.append("(");
        buffer.append(this.objectAlias);
        buffer.append(")");
      }
    }
    else if (this.objectName != null) {
      buffer.append(" of \"");
      buffer.append(this.objectName);
      buffer.append("\"");
      if (this.objectAlias != null) {
        buffer.append("(");
        buffer.append(this.objectAlias);
        buffer.append(")");
      }
    }

    // Cost, cardinality and bytes are collected first, so the bracket appears only when at least
    // one of them is set.
    StringBuffer tail = new StringBuffer();
    if (this.cost != null) {
      tail.append(" cost=");
      tail.append(this.cost);
    }
    if (this.cardinality != null) {
      tail.append(" card=");
      tail.append(this.cardinality);
    }
    if (this.bytes != null) {
      tail.append(" bytes=");
      tail.append(this.bytes);
    }
    if (tail.length() > 0) {
      buffer.append(" (");
      buffer.append(tail);
      buffer.append(")");
    }

    if (this.projection != null) {
      buffer.append(" (");
      buffer.append(this.projection);
      buffer.append(")");
    }

    if (this.otherInfo != null) {
      buffer.append(" (");
      buffer.append(this.otherInfo);
      buffer.append(")");
    }

    return buffer.toString();
  }


  /**
   *  Formats the access and filter predicates of the row.
   *
   *@return    String, or null if the row has no predicates
   */
  public String describeAccess() {
    // Returns null so that PlanTree can skip rows without predicates in the access text.
    if (this.accessPredicates == null && this.filterPredicates == null) {
      return null;
    }

    StringBuffer buffer = new StringBuffer();
    buffer.append(StringUtils.lPadding(String.valueOf(this.getId()), 5, " "));
    buffer.append("  ");

    if (this.accessPredicates != null) {
      buffer.append("access( ");
      buffer.append(this.accessPredicates);
      buffer.append(")");
    }

    if (this.filterPredicates != null) {
      if (this.accessPredicates != null) {
        // Seven spaces put the filter under the access text, after the 5-wide id field and its two
        // spaces (5 + 2 = 7).
        buffer.append("\n       ");
      }
      buffer.append("filter( ");
      buffer.append(this.filterPredicates);
      buffer.append(")");
    }

    return buffer.toString();
  }
}
