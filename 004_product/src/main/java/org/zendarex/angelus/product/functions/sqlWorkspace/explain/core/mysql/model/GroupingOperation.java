/*
 * Holds the grouping step of an explained subquery: temporary-table and filesort flags plus the
 * tables of its nested loop, in array order.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.mysql.model;

import java.util.List;

public class GroupingOperation 
{
	private boolean usingTemporaryTable = false;
	private boolean usingFilesort 		= false;
	
	/**
	 * Non-null exactly when the parser found a nested_loop array.
	 */
	private String nestedLoopName 		= null;
	private List<TableInfo2> nestedLoop = null;
	

	public boolean isUsingTemporaryTable() {
		return usingTemporaryTable;
	}

	public void setUsingTemporaryTable(boolean usingTemporaryTable) {
		this.usingTemporaryTable = usingTemporaryTable;
	}

	public boolean isUsingFilesort() {
		return usingFilesort;
	}

	public void setUsingFilesort(boolean usingFilesort) {
		this.usingFilesort = usingFilesort;
	}

	public String getNestedLoopName() {
		return nestedLoopName;
	}

	public void setNestedLoopName(String nestedLoopName) {
		this.nestedLoopName = nestedLoopName;
	}

	public List<TableInfo2> getNestedLoop() {
		return nestedLoop;
	}

	/**
	 * Stores the caller's list reference, not a copy, so later changes to that list show here.
	 */
	public void setNestedLoop(List<TableInfo2> nestedLoop) {
		this.nestedLoop = nestedLoop;
	}
}
