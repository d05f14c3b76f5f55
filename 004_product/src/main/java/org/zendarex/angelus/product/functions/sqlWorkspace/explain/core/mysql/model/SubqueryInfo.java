/*
 * Holds one explained subquery, either materialized into a table or attached to it, with its
 * flags, its own query block and its grouping step.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.mysql.model;

public class SubqueryInfo 
{
	/**
	 * Has no setter, so it is fixed at construction; the parser passes true for
	 * attached_subqueries entries and false for materialized_from_subquery.
	 */
	private boolean attached 				= false;
	private boolean usingTemporaryTable 	= false;
	private boolean dependent 				= false;
	private boolean cacheable 				= false;
	
	/**
	 * Null, like groupingOperation, when the subquery JSON lacks that key or it failed to build.
	 */
	private QueryBlock2 queryBlock 			= null;
	private GroupingOperation groupingOperation = null;
	
	public SubqueryInfo(boolean attached) {
		this.attached = attached;
	}
	
	public boolean isAttached() {
		return this.attached;
	}
	

	public boolean isUsingTemporaryTable() {
		return usingTemporaryTable;
	}


	public void setUsingTemporaryTable(boolean usingTemporaryTable) {
		this.usingTemporaryTable = usingTemporaryTable;
	}


	public boolean isDependent() {
		return dependent;
	}


	public void setDependent(boolean dependent) {
		this.dependent = dependent;
	}


	public boolean isCacheable() {
		return cacheable;
	}


	public void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}


	public QueryBlock2 getQueryBlock() {
		return queryBlock;
	}


	public void setQueryBlock(QueryBlock2 queryBlock) {
		this.queryBlock = queryBlock;
	}


	public GroupingOperation getGroupingOperation() {
		return groupingOperation;
	}


	public void setGroupingOperation(GroupingOperation groupingOperation) {
		this.groupingOperation = groupingOperation;
	}
	
}
