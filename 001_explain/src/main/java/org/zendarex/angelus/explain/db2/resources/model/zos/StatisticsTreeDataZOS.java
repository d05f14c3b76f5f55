/*
 * A tree node that holds display text, a numeric type, a depth and an ordered list of children,
 * plus the query number for root nodes. getParent always returns null, so the tree can only be
 * walked from the top down through getChilds.
 */
package org.zendarex.angelus.explain.db2.resources.model.zos;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.explain.model.IExplainTreeData;

public class StatisticsTreeDataZOS implements IExplainTreeData
{
	//	QUERYNO
	private int queryNo = -1;
	//	tree node에 표시될 text
	private String text = null;
	//	자식 노드 list
	private List childs = new ArrayList();
	//	노드 type
	private int type = 0;
	//	depth(root = 0)
	private int depth = 0;
	
	/**
	 * Leaves text null, so toString returns null.
	 */
	public StatisticsTreeDataZOS(){
		
	}
		
	/**
	 * 
	 * @param queryNo
	 * @param text
	 * @param type
	 * @param depth
	 */
	public StatisticsTreeDataZOS(
		int queryNo,
		String text, 
		int type,
		int depth)
	{
		this.queryNo = queryNo;
		this.type = type;
		this.text = text;
		this.depth = depth;
	}
	
	/**
	 * queryNo stays at -1.
	 */
	public StatisticsTreeDataZOS(
		String text, 
		int type,
		int depth)
	{
		this.type = type;
		this.text = text;
		this.depth = depth;
	}
	
	public Object getParent() {
		return null;
	}
 
	public void addChild(StatisticsTreeDataZOS child){
		childs.add(child);
	}
		
	public List getChilds() {
		// Returns the live list, so changes made through it change this node.
		return childs;
	}

	public int getQueryNo(){
		return queryNo;
	}
	
	public int getOrder(){
		return -1;
	}
	
	/**
	 * Supplies the line text used when the tree is rendered.
	 */
	public String toString() {
		return text;
	}
		
	/**
	 * A node counts as a leaf only when it has no children.
	 */
	public boolean isLeaf(){
		if(childs.size() == 0){
			return true;
		}
		return false;
	}

	public int getType() {
		return type;
	}
	
	public int getDepth() {
		return depth;
	}
}
