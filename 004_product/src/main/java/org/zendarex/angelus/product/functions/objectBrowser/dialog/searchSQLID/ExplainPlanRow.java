/*
 * Holds one row of an explain plan result as typed fields, filled either from a positional list of
 * 34 column values or through the setters. toString renders the row as an indented plan line with
 * parent id, position, operation, object and cost figures. formatAccessFilter renders the row's
 * access and filter predicates as a separate block aligned under that line. isExpensiveOperation
 * and isExpensiveOptions share hasExpensiveKeyword, a case-sensitive substring test for FULL,
 * HASH, MERGE, CARTESIAN and SORT.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID;

import java.math.BigDecimal;
import java.util.List;

import org.zendarex.develop.framework.util.StringUtils;

/**
 * One row of SQL Explain Result by explain plan
 */
public class ExplainPlanRow {

	/** Statement ID */
	private String statementId = null;
	/** timestamp */
	private java.sql.Timestamp timestamp = null;
	/** remarks */
	private String remarks  = null;
	/** Operation */
	private String operation  = null;   
	/** Options */
	private String options  = null;
	/**owner */
	private String objectOwner  = null;
	/**name */
	private String objectName  = null; 
	/**alias */
	private String objectAlias  = null; 
	/**instance */
	private String objectInstance  = null; 
	/**type */
	private String objectType  = null; 
	/** Optimizer */
	private String optimizer  = null;       
	/** id */
	private BigDecimal id  = null;          
	/** parent id */
	private BigDecimal parentId  = null;    
	/** position */
	private BigDecimal position  = null;    
	/** search_columns */
	private BigDecimal searchColumns = null;
	/** depth */
	private BigDecimal depth  = null;       
	/**partition start */
	private BigDecimal partitionStart  = null;              
	/** cost */
	private BigDecimal cost  = null;        
	/** cardinality */
	private BigDecimal cardinality  = null; 
	/** bytes */
	private BigDecimal bytes  = null;  
	/** other tag */
	private String otherTag  = null; 
	/**partition stop */
	private String partitionStop  = null; 
	/**partition id */
	private String partitionId  = null; 
	/**io cost */
	private BigDecimal ioCost  = null; 
	/**distribution */
	private String distribution  = null; 
	/** qblock name */    
	private String qblockName  = null;  
	/** cpucost */
	private BigDecimal cpuCost  = null; 
	/** temp_sapace */
	private BigDecimal tempSpace  = null; 
	/** temp */
	private BigDecimal temp  = null; 
	/**access_predicates */
	private String accessPredicates = null;
	/**filter_predicates */
	private String filterPredicates  = null;
	/**projection */
	private String projection  = null; 
	/**time */
	private BigDecimal time  = null;  
	/**other */
	private String other  = null; 


	/**
	 * Constructor
	 */
	public ExplainPlanRow(List<Object> rowList) {
		// Reads the values strictly by position, so the list must hold at least 34 elements of the
		// matching types, otherwise get throws IndexOutOfBoundsException or a cast throws
		// ClassCastException. Extra elements are ignored, and a null list leaves every field null.
		if (rowList != null)  {
			int i=0;
			// The order of these assignments defines the expected column order, so inserting a
			// column shifts every later cast.
			this.statementId = (String) rowList.get(i++);
			this.timestamp = (java.sql.Timestamp) rowList.get(i++);
			
			this.remarks = (String) rowList.get(i++);
			this.operation = (String) rowList.get(i++);
			this.options = (String) rowList.get(i++);
			this.objectOwner = (String) rowList.get(i++);
			this.objectName = (String) rowList.get(i++);
			this.objectAlias = (String) rowList.get(i++);
			this.objectInstance = (String) rowList.get(i++);
			this.objectType = (String) rowList.get(i++);
			this.optimizer = (String) rowList.get(i++);
			// Numeric columns must already be BigDecimal elements; an Integer or Long here throws
			// ClassCastException.
			this.id = (BigDecimal) rowList.get(i++);
			this.parentId = (BigDecimal) rowList.get(i++);
			this.position = (BigDecimal) rowList.get(i++);
			this.searchColumns = (BigDecimal) rowList.get(i++);			
			this.depth = (BigDecimal) rowList.get(i++);
			this.partitionStart = (BigDecimal) rowList.get(i++);
			this.cost = (BigDecimal) rowList.get(i++);
			this.cardinality = (BigDecimal) rowList.get(i++);			
			this.bytes = (BigDecimal) rowList.get(i++);
			this.otherTag = (String) rowList.get(i++);
			this.partitionStop = (String) rowList.get(i++);
			this.partitionId = (String) rowList.get(i++);			
			this.ioCost = (BigDecimal) rowList.get(i++);
			this.distribution = (String) rowList.get(i++);
			this.qblockName = (String) rowList.get(i++);
			this.cpuCost = (BigDecimal) rowList.get(i++);			
			this.tempSpace = (BigDecimal) rowList.get(i++);
			this.temp = (BigDecimal) rowList.get(i++);
			this.accessPredicates = (String) rowList.get(i++);
			this.filterPredicates = (String) rowList.get(i++);			
			this.projection = (String) rowList.get(i++);
			this.time = (BigDecimal) rowList.get(i++);
			this.other = (String) rowList.get(i++);
		}
	}
	

	/**
	 * @return Returns the statementId.
	 */
	public String getStatementId() {
		return statementId;
	}

	/**
	 * @param sqlId The statementId to set.
	 */
	public void setStatementId(String sqlId) {
		this.statementId = sqlId;
	}

	public java.sql.Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(java.sql.Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	
	public String getObjectOwner() {
		return objectOwner;
	}

	public void setObjectOwner(String objectOwner) {
		this.objectOwner = objectOwner;
	}
	
	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;		
	}

	public String getObjectAlias() {
		return objectAlias;
	}

	public void setObjectAlias(String objectAlias) {
		this.objectAlias = objectAlias;
	}
	
	public String getObjectInstance() {
		return objectInstance;
	}

	public void setObjectInstance(String objectInstance) {
		this.objectInstance = objectInstance;
	}
	
	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getOptimizer() {
		return optimizer;
	}

	public void setOptimizer(String optimizer) {
		this.optimizer = optimizer;
	}
	

	public BigDecimal getId() {
		return id;
	}

	public void setId(BigDecimal id) {
		this.id = id;
	}	
	
	public BigDecimal getParentId() {
		return parentId;
	}

	public void setParentId(BigDecimal parentId) {
		this.parentId = parentId;
	}

	public BigDecimal getPosition() {
		return position;
	}

	public void setPosition(BigDecimal position) {
		this.position = position;
	}

	public BigDecimal getSearchColumns() {
		return searchColumns;
	}

	public void setSearchColumns(BigDecimal searchColumns) {
		this.searchColumns = searchColumns;
	}

	public BigDecimal getDepth() {
		return depth;
	}

	public void setDepth(BigDecimal depth) {
		this.depth = depth;
	}

	public BigDecimal getPartitionStart() {
		return partitionStart;
	}

	public void setPartitionStart(BigDecimal partitionStart) {
		this.partitionStart = partitionStart;
	}
	
	public BigDecimal getCost() {
		return cost;
	}

	public void setCost(BigDecimal cost) {
		this.cost = cost;
	}

	public BigDecimal getCardinality() {
		return cardinality;
	}

	public void setCardinality(BigDecimal cardinality) {
		this.cardinality = cardinality;
	}	

	public BigDecimal getBytes() {
		return bytes;
	}

	public void setBytes(BigDecimal bytes) {
		this.bytes = bytes;
	}	
	
	public String getOtherTag() {
		return otherTag;
	}
	
	public void setOtherTag(String otherTag) {
		this.otherTag = otherTag;
	}
	
	public String getPartitionStop() {
		return partitionStop;
	}
	
	public void setPartitionStop(String partitionStop) {
		this.partitionStop = partitionStop;
	}	
	
	public String getPartitionId() {
		return partitionId;
	}
	
	public void setPartitionId(String partitionId) {
		this.partitionId = partitionId;
	}	

	public BigDecimal getIoCost() {
		return ioCost;
	}

	public void setIoCost(BigDecimal ioCost) {
		this.ioCost = ioCost;		
	}
	
	public String getDistribution() {
		return distribution;
	}

	public void setDistribution(String distribution) {
		this.distribution = distribution;		
	}
	
	public String getQblockName() {
		return qblockName;
	}

	public void setQblockName(String qblockName) {
		this.qblockName = qblockName;		
	}
	
	public BigDecimal getCpuCost() {
		return cpuCost;
	}

	public void setCpuCost(BigDecimal cpuCost) {
		this.cpuCost = cpuCost;		
	}
	
	public BigDecimal getTempSpace() {
		return tempSpace;
	}

	public void setTempSpace(BigDecimal tempSpace) {
		this.tempSpace = tempSpace;		
	}
	
	public BigDecimal getTemp() {
		return temp;
	}

	public void setTemp(BigDecimal temp) {
		this.temp = temp;		
	}	
	
	public String getAccessPredicates() {
		return accessPredicates;
	}

	public void setAccessPredicates(String accessPredicates) {
		this.accessPredicates = accessPredicates;		
	}
	
	public String getFilterPredicates() {
		return filterPredicates;
	}

	public void setFilterPredicates(String filterPredicates) {
		this.filterPredicates = filterPredicates;		
	}
	
	public String getProjection() {
		return projection;
	}

	public void setProjection(String projection) {
		this.projection = projection;		
	}
	
	public BigDecimal getTime() {
		return time;
	}

	public void setTime(BigDecimal time) {
		this.time = time;		
	}
	
	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;		
	}
	
	/**
	 * check whether this operation is one of expensive operations
	 * 
	 * The operations are
	 * <ul>
	 * <li> * FULL *
	 * <li> * HASH *
	 * <li> * MERGE *
	 * <li> * SORT *
	 * <li> CARTESIAN
	 * </ul>
	 * @return true if it is one of expensive operations
	 */
	public boolean isExpensiveOperation() {
		// Tests only the operation column; isExpensiveOptions applies the same test to the options
		// column.
		return hasExpensiveKeyword(operation);
	}

	/**
	 * check whether this option is one of expensive operations
	 * 
	 * The operations are
	 * <ul>
	 * <li> * FULL *
	 * <li> * HASH *
	 * <li> * MERGE *
	 * <li> * SORT *
	 * <li> CARTESIAN
	 * </ul>
	 * @return true if it is one of expensive operations
	 */

	public boolean isExpensiveOptions() {
		return hasExpensiveKeyword(options);
	}
	
	/**
	 * The operations are
	 * <ul>
	 * <li> * FULL *
	 * <li> * HASH *
	 * <li> * MERGE *
	 * <li> * SORT *
	 * <li> CARTESIAN
	 * </ul>
	 * @return true if it is one of expensive operations
	 */	
	private boolean hasExpensiveKeyword(String str) {
		// Matches substrings case-sensitively, so HASH JOIN and SORT AGGREGATE give true, while
		// lower-case hash join and INDEX RANGE SCAN give false. A null string gives false, and any
		// word merely containing a keyword also matches.
		if (str != null
			&&
				(str.indexOf("FULL") != -1
				|| str.indexOf("HASH") != -1
				|| str.indexOf("MERGE") != -1
				|| str.indexOf("CARTESIAN") != -1
				|| str.indexOf("SORT") != -1
				)
			) {
			return true;
		}
		return false;
	}

	/**
	 * Return a representation of this row as a string for display or debug.
	 * A the format of the string is self-explanatory, it may change.
	 */
	public String toString() {
		// The line is built as padded parent id, two spaces, padded position, two spaces, one ". "
		// per depth level and the operation, followed by optimizer or options, object, cost
		// figures, other tag and query block, each added only when its field is non-null.
		StringBuffer buffer = new StringBuffer();
		// parent id, position and depth
		buffer.append(StringUtils.lPadding(String.valueOf(getParentId()), 5, " "));
		buffer.append("  ");
		buffer.append(StringUtils.lPadding(String.valueOf(getPosition()), 5, " "));
		buffer.append("  ");
		
		// Depth must be non-null here, or intValue throws NullPointerException; depth 2 adds ". .
		// " before the operation.
		int dep = getDepth().intValue();
		for (int i = 0;i<dep;i++) {
			buffer.append(". ");
		}

		// 3. Operation
		buffer.append(getOperation());
		
		// On the root row (depth 0) a non-null optimizer is shown instead of the options, which
		// are then dropped; on other rows, or when optimizer is null, the options are shown.
		if(dep == 0 && optimizer != null){
			buffer.append(" Optimizer=");
			buffer.append(optimizer);
		}
		else if (options != null) {
			buffer.append(" ");	
			buffer.append(options);
		}
		
		// 4. Object
		if (objectName != null && objectAlias != null) {
			// Reached only when both name and alias are set, giving for example of
			// "EMP"."E"(TABLE); a name without an alias falls through both branches and shows no
			// object.
			buffer.append(" of \"");
			buffer.append(objectName);
			buffer.append("\".\"");
			buffer.append(objectAlias);
			buffer.append("\"");
			if (objectType != null) {
				buffer.append("(");
				buffer.append(objectType);
				buffer.append(")");
			}
		}
		else if (objectAlias != null) {
			// Alias-only rows show just the alias, for example of "E".
			buffer.append(" of \"");
			buffer.append(objectAlias);
			buffer.append("\"");
			if (objectType != null) {
				buffer.append("(");
				buffer.append(objectType);
				buffer.append(")");
			}	
		}
		
		// cost, card, bytes
		StringBuffer rowAnd = new StringBuffer();
		// The figures are gathered first so the parentheses appear only when at least one is set,
		// and each item begins with a space, so cost 3 and card 14 give ( cost=3 card=14).
		if (cost != null) {
			rowAnd.append(" cost=");
			rowAnd.append(cost);
		}
		if (cardinality != null) {
			rowAnd.append(" card=");
			rowAnd.append(cardinality);
		}
		if (bytes != null) {
			rowAnd.append(" bytes=");
			rowAnd.append(bytes);
		}
		if (rowAnd.length() > 0) {
			buffer.append(" (");
			buffer.append(rowAnd);
			buffer.append(")");
		}
		
		// 5. Other 
		if (otherTag != null) {
			// The other tag and the query block name each get their own parenthesised suffix.
			buffer.append(" (");
			buffer.append(otherTag);
			buffer.append(")");
		}
		// 6. Qblock
		if (qblockName != null){
			buffer.append(" (");
			buffer.append(qblockName);
			buffer.append(")");		
		}
		
		return buffer.toString();
	}
	
	
	/**
	 * Return a formatted string for the predicates,
	 * or null if no predicates
	 */
	public String formatAccessFilter() {
		// Returns null only when both predicates are null, so callers can skip the block entirely.
		if (accessPredicates == null && filterPredicates == null) {
			return null;
		}

		StringBuffer buffer = new StringBuffer();
		// Begins with the same padded parent id as toString, so the predicates can be matched to
		// their plan line.
		buffer.append(StringUtils.lPadding(String.valueOf(getParentId()), 5, " "));
		buffer.append("  ");
		
		if (accessPredicates != null) {
			buffer.append("access( ");
			buffer.append(accessPredicates);
			buffer.append(")");
		}
		if (filterPredicates != null) {
			if (accessPredicates != null) {
				// Seven spaces equal the width 5 passed to lPadding plus the two-space gap, so
				// filter( starts in the same column as access( when both are present.
				buffer.append("\n       ");
			}
			buffer.append("filter( ");
			buffer.append(filterPredicates);
			buffer.append(")");			
		}
		
		return buffer.toString();
	}
}
