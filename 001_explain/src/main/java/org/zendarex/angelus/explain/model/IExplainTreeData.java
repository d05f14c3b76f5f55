/*
 * Contract for one tree node: its parent, its child list, a leaf flag and an order number.
 */
package org.zendarex.angelus.explain.model;

import java.util.List;

import org.zendarex.base.interfaces.IExported;

public interface IExplainTreeData extends IExported {
	
	public Object getParent();
	public List getChilds();
	public boolean isLeaf();
	public int getOrder();
}
