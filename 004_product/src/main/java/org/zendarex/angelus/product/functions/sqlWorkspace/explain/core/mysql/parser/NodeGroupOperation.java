/*
 * Holds one grouping_operation node of a MySQL JSON execution plan as the plan parser fills it in:
 * the temporary-table and filesort flags, a grouping type label, and the tables read inside that
 * grouping. Every field starts false or null until a setter runs.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.mysql.parser;

import java.util.List;

// 分组操作类
public class NodeGroupOperation {

	// 属性区
	private boolean 	usingTempTable;	// 是否用到临时表
	private boolean		usingFileSort;	// 是否用到文件排序
	private String		groupingType;	// 分组类型 只取了Nested Loop
	
	
	/**
	 * Null when the node has no nested_loop array; an empty list when the array holds no entries
	 * with a table.
	 */
	private List<NodeTable> tables;		// 表列表
	
	
	
	// 构造函数
	public NodeGroupOperation() {
		this.usingTempTable = false;
		this.usingFileSort	= false;
		this.groupingType	= null;
		this.tables 		= null;
	}



	// 方法区
	public boolean isUsingTempTable() {
		return usingTempTable;
	}



	public void setUsingTempTable(boolean usingTempTable) {
		this.usingTempTable = usingTempTable;
	}



	public boolean isUsingFileSort() {
		return usingFileSort;
	}



	public void setUsingFileSort(boolean usingFileSort) {
		this.usingFileSort = usingFileSort;
	}



	public String getGroupingType() {
		return groupingType;
	}



	public void setGroupingType(String groupingType) {
		this.groupingType = groupingType;
	}



	public List<NodeTable> getTables() {
		return tables;
	}



	public void setTables(List<NodeTable> tables) {
		this.tables = tables;
	}

	

}
