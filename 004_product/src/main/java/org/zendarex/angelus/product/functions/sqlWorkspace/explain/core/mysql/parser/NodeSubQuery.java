package org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.mysql.parser;

// 子查询类
public class NodeSubQuery {

	/*
	      "query_block": {
	        "select_id": 2,   			int			           
	        "table": { ... }			object
	      },
	      "materialized_from_subquery": {
	        "using_temporary_table": true,		bool
	        "dependent": false,					bool		false
	        "cacheable": true,					bool		true
	        "query_block": { ... },				object
	        "grouping_operation": { ... }		object
	      },

	rtn.queryBlock				query_block			查询块
	rtn.queryBlock.selectId		select_id			查询ID

	---------------------------------------------------------	
	rtn.usingTempTable			using_temporary_table	是否使用临时表				
	rtn.dependent				dependent				依赖关系的子查询 
	rtn.cachable				cacheable				可以缓存的子查询 
	---------------------------------------------------------	
	---------------------------------------------------------	
	rtn.queryBlock				query_block				查询块
	rtn.groupOperation			grouping_operation		分组操作
	---------------------------------------------------------	
	*/
	
	// 属性区
	private boolean isAttachedSubQuery;	// 是否是 attached_subquery, 由于3种subquery都用到 key: queryBlock 且内容各不相同, 因此需要区分一下
	private boolean usingTempTable;		// 是否使用临时表
	private boolean dependent;			// 依赖关系的子查询 
	private boolean cachable;			// 可以缓存的子查询
	
	private NodeQueryBlock	 queryBlock;		// 查询块
	private NodeGroupOperation groupOperation;	// 分组操作
	
	// 构造函数
	public NodeSubQuery(boolean isAttachedSubQuery) {
		// This is fixed at construction and has no setter. It is true for entries of
		// attached_subqueries and false for materialized_from_subquery, so readers of queryBlock
		// can tell the two shapes apart.
		this.isAttachedSubQuery	= isAttachedSubQuery;
		// These flags also stay false when the plan omits the key, so false may mean the key was
		// absent.
		this.usingTempTable		= false;
		this.dependent			= false;
		this.cachable			= false;
		// These stay null unless the subquery JSON holds a query_block or grouping_operation
		// object.
		this.queryBlock			= null;
		this.groupOperation		= null;
	}	
	
	
	
	// 方法区
	public boolean isAttachedSubQuery() {
		return isAttachedSubQuery;
	}

	public boolean isUsingTempTable() {
		return usingTempTable;
	}
	
	public void setUsingTempTable(boolean usingTempTable) {
		this.usingTempTable = usingTempTable;
	}
	
	public boolean isDependent() {
		return dependent;
	}
	
	public void setDependent(boolean dependent) {
		this.dependent = dependent;
	}
	
	public boolean isCachable() {
		return cachable;
	}
	
	public void setCachable(boolean cachable) {
		this.cachable = cachable;
	}
	
	public NodeQueryBlock getQueryBlock() {
		return queryBlock;
	}
	
	public void setQueryBlock(NodeQueryBlock queryBlock) {
		this.queryBlock = queryBlock;
	}
	
	public NodeGroupOperation getGroupOperation() {
		return groupOperation;
	}
	
	public void setGroupOperation(NodeGroupOperation groupOperation) {
		this.groupOperation = groupOperation;
	}
	
}
