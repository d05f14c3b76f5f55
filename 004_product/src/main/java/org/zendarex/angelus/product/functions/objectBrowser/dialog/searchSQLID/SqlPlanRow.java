/*
 * Holds one execution-plan step read from a result row, with a getter and setter for each column,
 * and renders it as text. The list constructor copies 18 values by position, so the query feeding
 * it must return its columns in exactly this order and with these types; a null list leaves every
 * field null. isHeavyOperation backs LegacyPlanTreeNode.hasDetails. toString gives an indented
 * plan line, and describeAccessFilter gives the line's predicates.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID;

import java.math.BigDecimal;
import java.util.List;

import org.zendarex.develop.framework.util.StringUtils;

public class SqlPlanRow {

	private String sqlId = null;
	private String operation = null;
	private String objectOwner = null;
	private String objectName = null;
	private String objectAlias = null;
	private BigDecimal planStepId = null;
	private BigDecimal executionOrder = null;
	private BigDecimal parentId = null;
	private BigDecimal objectId = null;
	private BigDecimal depth = null;
	private BigDecimal partitionStart = null;
	private BigDecimal cost = null;
	private BigDecimal cardinality = null;
	private String optimizer = null;
	private BigDecimal bytes = null;
	private BigDecimal cpuCost = null;
	private String accessPredicates = null;
	private String filterPredicates = null;

	/**
	 * The order is sqlId, operation, owner, name, alias, step id, execution order, parent id,
	 * object id, depth, partition start, cost, cardinality, optimizer, bytes, CPU cost, then
	 * access and filter predicates; a shorter list throws IndexOutOfBoundsException and a wrong
	 * type throws ClassCastException.
	 */
	public SqlPlanRow(List<Object> row) {
		if (row != null ) {
			int j = 0;
			this.sqlId = (String)row.get(j++);
			this.operation = (String)row.get(j++);
			this.objectOwner = (String)row.get(j++);
			this.objectName = (String)row.get(j++);
			this.objectAlias = (String)row.get(j++);
			this.planStepId = (BigDecimal)row.get(j++);
			this.executionOrder = (BigDecimal)row.get(j++);
			this.parentId = (BigDecimal)row.get(j++);
			this.objectId = (BigDecimal)row.get(j++);
			this.depth = (BigDecimal)row.get(j++);
			this.partitionStart = (BigDecimal)row.get(j++);
			this.cost = (BigDecimal)row.get(j++);
			this.cardinality = (BigDecimal)row.get(j++);
			this.optimizer = (String)row.get(j++);
			this.bytes = (BigDecimal)row.get(j++);
			this.cpuCost = (BigDecimal)row.get(j++);
			this.accessPredicates = (String)row.get(j++);
			this.filterPredicates = (String)row.get(j++);
		}
	}

	public String getSqlId() {
		return sqlId;
	}

	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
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

	public BigDecimal getPlanStepId() {
		return planStepId;
	}

	public void setPlanStepId(BigDecimal planStepId) {
		this.planStepId = planStepId;
	}

	public BigDecimal getExecutionOrder() {
		return executionOrder;
	}

	public void setExecutionOrder(BigDecimal executionOrder) {
		this.executionOrder = executionOrder;
	}

	public BigDecimal getParentId() {
		return parentId;
	}

	public void setParentId(BigDecimal parentId) {
		this.parentId = parentId;
	}

	public BigDecimal getObjectId() {
		return objectId;
	}

	public void setObjectId(BigDecimal objectId) {
		this.objectId = objectId;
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

	public String getOptimizer() {
		return optimizer;
	}

	public void setOptimizer(String optimizer) {
		this.optimizer = optimizer;
	}

	public BigDecimal getBytes() {
		return bytes;
	}

	public void setBytes(BigDecimal bytes) {
		this.bytes = bytes;
	}

	public BigDecimal getCpuCost() {
		return cpuCost;
	}

	public void setCpuCost(BigDecimal cpuCost) {
		this.cpuCost = cpuCost;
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

	/**
	 * @return true if the operation contains a heavy keyword
	 */
	public boolean isHeavyOperation() {
		return matchesHeavyKeyword(this.operation);
	}

	/**
	 * A case-sensitive substring test: "HASH JOIN" and "SORT AGGREGATE" match, "TABLE ACCESS" and
	 * "hash join" do not, and null never matches.
	 */
	private boolean matchesHeavyKeyword(String property) {
		if (property != null
				&& (  property.indexOf("FULL") != -1
						|| property.indexOf("HASH") != -1
						|| property.indexOf("MERGE") != -1
						|| property.indexOf("CARTESIAN") != -1
						|| property.indexOf("SORT") != -1
						) ) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		StringBuffer out = new StringBuffer();

		// Execution order and parent id are each passed to StringUtils.lPadding with width 5 and a
		// space fill; a null value becomes the text "null".
		out.append( StringUtils.lPadding(String.valueOf(this.getExecutionOrder()), 5, " ") );
		out.append(  "  ");
		out.append( StringUtils.lPadding(String.valueOf(this.getParentId()), 5, " ") );
		out.append(  "  ");
		// depth must be non-null or this throws NullPointerException, which includes any row built
		// from null; each level adds ". ", so depth 2 gives ". . ".
		int dep = this.getDepth().intValue();
		for (int j=0; j<dep; j++) {
			out.append(  ". ");
		}

		out.append( this.getOperation() );
		// With owner SCOTT, name EMP and alias E this appends  of "SCOTT"."EMP"(E); without an
		// owner only the quoted name is used, and without a name nothing is added.
		if (this.objectOwner != null && this.objectName != null) {
			out.append( " of \"" );
			out.append( this.objectOwner );
			out.append( "\".\"" );
			out.append( this.objectName );
			out.append( "\"" );

			if (this.objectAlias != null) {
				out.append( "(" );
				out.append( this.objectAlias );
				out.append( ")" );
			}
		}
		else if (this.objectName != null) {
			out.append( " of \"" );
			out.append( this.objectName );
			out.append( "\"" );

			if (this.objectAlias != null) {
				out.append( "(" );
				out.append( this.objectAlias );
				out.append( ")" );
			}
		}

		// Each figure brings its own leading space, so cost 3 and cardinality 10 end the line with
		// " ( cost=3 card=10)"; with neither figure no group is added.
		StringBuffer sub2 = new StringBuffer();
		if (this.cost != null) {
			sub2.append( " cost=" );
			sub2.append( this.cost );
		}
		if (this.cardinality != null) {
			sub2.append( " card=" );
			sub2.append( this.cardinality );
		}
		if (sub2.length() > 0) {
			out.append( " (" );
			out.append( sub2 );
			out.append( ")" );
		}
		return out.toString();
	}

	// SQLの実行計画レコードをテキストで説明する
	public String describeAccessFilter() {
		// Null is returned when neither predicate is set.
		if (this.accessPredicates == null && this.filterPredicates == null) {
			return null;
		}
		StringBuffer out = new StringBuffer();

		out.append( StringUtils.lPadding(String.valueOf(this.getExecutionOrder()), 5, " ") );
		out.append(  "  ");

		if (this.accessPredicates != null) {
			out.append( "access( " );
			out.append( this.accessPredicates );
			out.append( ")" );
		}
		if (this.filterPredicates != null) {
			if (this.accessPredicates != null) {
				// The break plus seven spaces matches the width-5 order column and its two spaces,
				// so "filter(" lines up under "access(".
				out.append(  "\n       ");
			}

			out.append( "filter( " );
			out.append( this.filterPredicates );
			out.append( ")" );
		}
		return out.toString();
	}


}
