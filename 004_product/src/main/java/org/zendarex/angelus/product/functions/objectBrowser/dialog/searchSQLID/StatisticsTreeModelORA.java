package org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;

/**
 * Builds a plan tree from a plan query result. Each setData call with rows adds another root, and
 * earlier roots are kept.
 */
public class StatisticsTreeModelORA {

	private List<StatisticsTreeDataORA> rootList = null;
	
	private StringBuffer planText = null;
	
	private StringBuffer predicateText = null;
	
	/**
	 * Every call replaces the plan and predicate texts; an empty result leaves them empty.
	 */
	public void setData(ISqlResult result) {
		List<PlanRawDataORA> dataList = new ArrayList<PlanRawDataORA>();
		List<List<Object>> rows = result.getRows();
		// Every call replaces the earlier texts, while roots keep accumulating.
		this.planText = new StringBuffer(0);
		this.predicateText = new StringBuffer(0);
		
		if(rows != null && rows.size() > 0) {
			for(int i = 0; i < rows.size(); i ++) {
				List<Object> row = rows.get(i);
				PlanRawDataORA data = new PlanRawDataORA(row);
				dataList.add(data);
				
				this.planText.append(data.toString());
				this.planText.append("\n");
				
				String predicate = data.getPredicateText();
				if(predicate != null) {
					this.predicateText.append(predicate);
					this.predicateText.append("\n");
				}
			}
		}
		
		setTreeList(dataList);
	}
	
	/**
	 * Plan Tree 구성 메인 메소드
	 * @param dataList PlanRawDataORA 리스트
	 */
	private void setTreeList(List<PlanRawDataORA> dataList) {
		if(this.rootList == null) {
			this.rootList = new ArrayList<StatisticsTreeDataORA>();
		}
		
		// 1. root type 생성
		if(dataList.size() > 0) {
			PlanRawDataORA rootData = dataList.get(0);
			// The header's date comes from the first row's timestamp, which must not be null.
			StatisticsTreeDataORA root = new StatisticsTreeDataORA("#ORD [ID] Access Plan", rootData.getTimestamp().toString());
			// 2. root type의 하위 children 생성
			for(int i = 0; i < dataList.size(); i ++) {
				PlanRawDataORA data = dataList.get(i);
				StatisticsTreeDataORA treeData = new StatisticsTreeDataORA(data, data.getId(), data.getParentId(), data.getDepth(), data.getPosition());
				
				if(data.getParentId() == null) {
					// parent id가 null이면 root의 바로 하위로 넣어주면 된다.
					root.addChild(treeData);
					
				} else {
					// parent id가 있으므로, parent id를 이용하여 해당 하위에 붙여 넣는다.
					StatisticsTreeDataORA subParent = findTreeParent(root, data.getParentId().intValue());
					subParent.addChild(treeData);
				}
			}
			
			this.rootList.add(root);
		}
		
		
	}
	
	/**
	 * 재귀호출을 통하여 해당 parent id에 해당하는 StatisticsTreeDataORA 객체를 찾아낸다.
	 * @param parent 비교 대상
	 * @param parentId 찾아야 하는 ID 
	 * @return parentId 로 검색된 결과
	 */
	private StatisticsTreeDataORA findTreeParent(StatisticsTreeDataORA parent, int parentId) {
		// Searches depth-first below parent, excluding parent itself, and returns the first id
		// match. With duplicate ids the earliest one in that order wins, and null means no match.
		StatisticsTreeDataORA subParent = null;
		List<StatisticsTreeDataORA> childs = parent.getChilds();
		for(int i = 0; i < childs.size(); i ++) {
			StatisticsTreeDataORA data = childs.get(i);
			if(data.getId() == parentId) {
				subParent = data;
				break;
				
			} else if (!data.isLeaf()) {
				data = findTreeParent(data, parentId);
				if(data != null) {
					subParent = data;
					break;
				}
			}
		}
		return subParent;
	}
	
	/**
	 * Needs setData first, because rootList is null until then.
	 */
	public Object[] getRootArray() {
		return this.rootList.toArray();
	}
	
	public String getPlanText() {
		return this.planText.toString();
	}
	
	public String getPredicateText() {
		return this.predicateText.toString();
	}
}
