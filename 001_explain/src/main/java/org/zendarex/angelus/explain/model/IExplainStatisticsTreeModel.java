/*
 * Contract for a statistics tree model that exposes its roots as a list or an array, a maximum
 * order value, a comparison string and a text rendering.
 */
package org.zendarex.angelus.explain.model;

import java.util.List;

import org.zendarex.base.interfaces.IExported;

public interface IExplainStatisticsTreeModel extends IExported {
	public List getRootList();
	public Object[] getRootArray();
	public int getMaxOrder();
	public String getCompareStr();
	/**
	 * Information data in text format 
	 * @return
	 */
	public String getTreeText();
}
