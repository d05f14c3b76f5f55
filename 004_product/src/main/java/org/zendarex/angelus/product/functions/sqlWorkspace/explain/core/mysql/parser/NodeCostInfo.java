package org.zendarex.angelus.product.functions.sqlWorkspace.explain.core.mysql.parser;

// 计划费用信息类
public class NodeCostInfo {

	/*
		"cost_info": {
	          "query_cost": "5521.20",
	          "read_cost": "3427.00",
	          "eval_cost": "2094.20"
	        },
	 
       "cost_info": {
      "read_cost": "13694710.00",
      "eval_cost": "4158563.05",
      "prefix_cost": "17853273.05"
    },   	
	 	        
	        
	rtn.costInfo.queryCost		double		5521.20			总费用
	rtn.costInfo.readCost		double		3427.00			读费用
	rtn.costInfo.evalCost		double		2094.20			评估费用
	rtn.costInfo.prefixCost		double		17853273.05		前缀费用
	rtn.costInfo.dataReadPerJoin String		6.35Kb			每次Join时读取的数据字节数
	
	
	*/	
     


	
	// 属性区
	private double queryCost;		// 总费用
	private double readCost;		// 读费用
	private double evalCost;		// 评估费用
	private double prefixCost;		// 前缀费用
	private String dataReadPerJoin;	// 每次JOIN读取的数据
	
	
	// 构造函数
	public NodeCostInfo() {
		// The parser also falls back to 0 when a key is missing, so a zero cost cannot be told
		// apart from one the plan never reported.
		this.queryCost			= 0;
		this.readCost			= 0;
		this.evalCost			= 0;
		this.prefixCost			= 0;
		// This is the raw text from the plan with its unit suffix, as in 6.35Kb, and is not
		// converted to a number. It stays null when the key is absent.
		this.dataReadPerJoin	= null;
	}


	
	// 方法区
	public double getQueryCost() {
		return queryCost;
	}


	public void setQueryCost(double queryCost) {
		this.queryCost = queryCost;
	}


	public double getReadCost() {
		return readCost;
	}


	public void setReadCost(double readCost) {
		this.readCost = readCost;
	}


	public double getEvalCost() {
		return evalCost;
	}


	public void setEvalCost(double evalCost) {
		this.evalCost = evalCost;
	}


	public double getPrefixCost() {
		return prefixCost;
	}


	public void setPrefixCost(double prefixCost) {
		this.prefixCost = prefixCost;
	}


	public String getDataReadPerJoin() {
		return dataReadPerJoin;
	}


	public void setDataReadPerJoin(String dataReadPerJoin) {
		this.dataReadPerJoin = dataReadPerJoin;
	}
	
}
