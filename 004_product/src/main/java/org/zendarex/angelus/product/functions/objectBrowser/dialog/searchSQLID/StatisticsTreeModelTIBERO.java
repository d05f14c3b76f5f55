/*
 * Turns the rows of an execution plan result into a tree of plan steps and also collects them as
 * flat plan text and predicate text. setData wraps each row, appends its text and predicate, then
 * hands the wrapped rows to setTreeList, which builds one root per call and links each row under
 * its parent as found by findTreeParent. The root list is created once and never cleared, so
 * repeated setData calls add further roots, while the two text buffers are replaced on every call.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;

public class StatisticsTreeModelTIBERO {
	
	private List<StatisticsTreeDataTIBERO> rootList = null;
	private StringBuffer planText = null;
	private StringBuffer predicateText = null;
	
	public StatisticsTreeModelTIBERO() {
	}
	
	public void setData(ISqlResult result) {
		List<PlanRawDataTIBERO> dataList = new ArrayList<PlanRawDataTIBERO>();
		List<List<Object>> rows = result.getRows();
		// Both text buffers are renewed on every call, so an empty result leaves them empty.
		planText = new StringBuffer(0);
		predicateText = new StringBuffer(0);
		if (rows != null && rows.size() > 0) {
			for (int i = 0; i < rows.size(); i++) {
				List<Object> row = rows.get(i);
				PlanRawDataTIBERO data = new PlanRawDataTIBERO(row);
				dataList.add(data);
				planText.append(data.toString());
				planText.append("\n");
				String predicate = data.getPredicateText();
				if (predicate != null) {
					predicateText.append(predicate);
					predicateText.append("\n");
				}
			}
		}
		setTreeList(dataList);
	}
	
	private void setTreeList(List<PlanRawDataTIBERO> dataList) {
		
		if (rootList == null) {
			rootList = new ArrayList<StatisticsTreeDataTIBERO>();
		}
		
		// The root carries a fixed caption and the SQL ID of the first row, and rows with no
		// parent ID hang directly under it.
		if (dataList.size() > 0) {
			PlanRawDataTIBERO rootData = dataList.get(0);
			StatisticsTreeDataTIBERO root = new StatisticsTreeDataTIBERO("#ORD [ID] Access Plan", rootData.getSqlId());
			for (int i = 0; i < dataList.size(); i++) {
				PlanRawDataTIBERO data = dataList.get(i);
				StatisticsTreeDataTIBERO treeData = new StatisticsTreeDataTIBERO(data, data.getId(), data.getParentId(), data.getDepth(), data.getPosition());
				
				if (data.getParentId() == null) {
					root.addChild(treeData);
				} else {
					// The search only covers nodes already added, so each row's parent must come
					// before it in the result order.
					StatisticsTreeDataTIBERO subParent = findTreeParent(root, data.getParentId().intValue());
					subParent.addChild(treeData);
				}
			}
			
			rootList.add(root);
		}
	}
	
	/**
	 * Searches depth first in child order, descending only into non-leaf children, and returns the
	 * first node whose ID equals parentId, or null when none matches.
	 */
	private StatisticsTreeDataTIBERO findTreeParent(StatisticsTreeDataTIBERO parent, int parentId) {
		StatisticsTreeDataTIBERO subParent = null;

		List<StatisticsTreeDataTIBERO> childs = parent.getChilds();
		for (int i = 0; i < childs.size(); i++) {
			StatisticsTreeDataTIBERO data = childs.get(i);
			if (data.getId() == parentId) {
				subParent = data;
				break;
			} else {
				if (!data.isLeaf()) {
					data = findTreeParent(data, parentId);
					if (data != null) {
						subParent = data;
						break;
					}
				}
			}	
		}
		
		return subParent;
	}
	
	public Object[] getRootArray() {
		return rootList.toArray();
	}
	
	public String getPlanText() {
		return planText.toString();
	}
	
	public String getPredicateText() {
		return predicateText.toString();
	}
}
