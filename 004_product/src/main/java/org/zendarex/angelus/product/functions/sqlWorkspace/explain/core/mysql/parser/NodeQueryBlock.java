package org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.mysql.parser;

// 查询块信息
public class NodeQueryBlock {

	/*
	  "query_block": {
	    "select_id": 1, 			int
	    "cost_info": { ... }, 		object
	    "table": { ... }			object
	  }
	
	*/	
	

	// 属性区	
	private int 			selectId;	// 查询的ID号 即SELECT的ID
	private NodeCostInfo	costInfo;	// 执行计划费用信息 该对象没有SHOW COST时不存在
	private NodeTable		table;		// 表信息 目前只处理只有一个表的情况
	
	// 构造函数
	public NodeQueryBlock() {
		// The parser falls back to 0 when select_id is absent, so 0 means no id was read.
		this.selectId	= 0;
		this.costInfo	= null;
		// Both stay null when the matching key is missing.
		this.table		= null;
	}


	// 方法区
	public int getSelectId() {
		return selectId;
	}
	
	public void setSelectId(int selectId) {
		this.selectId = selectId;
	}
	
	public NodeCostInfo getCostInfo() {
		return costInfo;
	}
	
	public void setCostInfo(NodeCostInfo costInfo) {
		this.costInfo = costInfo;
	}
	
	public NodeTable getTable() {
		return table;
	}
	
	public void setTable(NodeTable table) {
		this.table = table;
	}	
	
}
