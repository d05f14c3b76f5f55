/*
 * Builds an execution-plan tree and two plain-text views from one plan query result. setData wraps
 * each row in a PlanRawDataORA and appends its text and any predicate to the two buffers.
 * setTreeList then links the rows by parent id under a root labelled with a timestamp. setData
 * must run before the getters, which read the list and buffers it creates.
 */
package org.zendarex.angelus.product.functions.monitor.model.oracle.session;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID.PlanRawDataORA;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;

public class StatisticsTreeModel {
	
	/**
	 * Created once and never cleared, so each setData call with rows adds another root to what
	 * getRootArray returns.
	 */
	private List<StatisticsTreeData> rootList = null;
	private StringBuffer planText = null;
	private StringBuffer predicateText = null;
	
	public StatisticsTreeModel(){
		
	}
	
	public void setData(ISqlResult result){
		List<PlanRawDataORA> dataList = new ArrayList<PlanRawDataORA>();
		List<List<Object>> rows = result.getRows();
		// Both buffers are renewed on every call, so an empty result leaves them empty.
		planText = new StringBuffer(0);
		predicateText = new StringBuffer(0);
		if (rows != null && rows.size() > 0){
			for (int i=0; i<rows.size(); i++){
				List<Object> row = rows.get(i);
				PlanRawDataORA data = new PlanRawDataORA(row);
				
				// attach all plan data
				dataList.add(data);
				
				// attach plan text
				planText.append(data.toString());
				planText.append("\n");
				// attach predicate info.
				String predicate = data.getPredicateText();
				if (predicate != null){
					predicateText.append(predicate);
					predicateText.append("\n");
				}
			}
		}
		setTreeList(dataList);
	}
	
	private void setTreeList(List<PlanRawDataORA> dataList){
		if (rootList == null){
			rootList = new ArrayList<StatisticsTreeData>();
		}
		if (dataList.size() > 0){
			
			PlanRawDataORA rootData = dataList.get(0); 
			// The root label takes the first row's timestamp, so that row must carry one.
			StatisticsTreeData root = new StatisticsTreeData("#ORD [ID] Access Plan",
											rootData.getTimestamp().toString());
			for (int i=0; i<dataList.size(); i++){
				PlanRawDataORA data = dataList.get(i);
				StatisticsTreeData treeData = new StatisticsTreeData(data, data.getId(),
																data.getParentId(),
																data.getDepth(),
																data.getPosition());
				// findTreeParent only sees nodes already added, so each parent must come before
				// its children; e.g. ids 0, 1, 2, 3 with parents none, 0, 1, 1 put 0 under the
				// root, 1 under 0, and 2 and 3 under 1.
				if (data.getParentId() == null){
					root.addChild(treeData);
				} else {
					StatisticsTreeData subParent = findTreeParent(root, data.getParentId().intValue());
					subParent.addChild(treeData);
				}
			}
			rootList.add(root);
		}
	}
	
	/**
	 * Depth-first search over the subtree below parent, excluding parent itself, returning the
	 * first node whose id matches, or null when none does.
	 */
	private StatisticsTreeData findTreeParent(StatisticsTreeData parent, int parentId){
		StatisticsTreeData subParent = null;
		List<StatisticsTreeData> childs = parent.getChilds();
		for (int i=0; i<childs.size(); i++){
			StatisticsTreeData data = childs.get(i);
			if (data.getId() == parentId){
				subParent = data;
				break;
			} else {
				if (!data.isLeaf()){
					data = findTreeParent(data, parentId);
					if (data != null){
						subParent = data;
						break;
					}
				}
			}
		}
		
		return subParent;
	}
	
	public Object[] getRootArray(){
		return rootList.toArray();
	}
	
	public String getPlanText(){
		return planText.toString();
	}
	
	public String getPredicateText(){
		return predicateText.toString();
	}
}
