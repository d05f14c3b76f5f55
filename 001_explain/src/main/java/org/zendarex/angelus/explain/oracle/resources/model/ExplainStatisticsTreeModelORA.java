/*
 * Builds an Oracle explain-plan tree from result rows and keeps three text renderings of it.
 * setData wraps each row in ExplainRawData and tracks the largest ORDER value. It then passes the
 * list to setTreeList, which hangs every row under one synthetic root. A row with no parent id
 * goes straight under the root; any other row goes under the node whose ID matches, found by
 * searching the tree built so far. While building, each node's line is appended to the plan text
 * and its predicate to the predicate text. Afterwards the finished tree is walked depth-first to
 * fill the compare text.
 */
package org.zendarex.angelus.explain.oracle.resources.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.zendarex.angelus.explain.model.IExplainStatisticsTreeModel;

/**
 * EXPLAIN 문장에 대한 Tree를 만들어주기위해 사용되는 Model
 * 
 */
public class ExplainStatisticsTreeModelORA implements IExplainStatisticsTreeModel {
	/**
	 * Stays null until setData runs. It is created only once, so each further setData call adds
	 * another root beside the earlier ones.
	 */
	private List<ExplainTreeData> rootList   = null;
	private String                statementId= null;
	
	/**
	 * Rebuilt from scratch on every setData over all roots, with CRLF line ends. The plan and
	 * predicate buffers instead use LF and keep growing across calls.
	 */
	private StringBuffer          compareSb   = null;
	private StringBuffer          explainTreeText = null;
	private StringBuffer          predicateText   = null;
	/**
	 * Starts at -1, so with no rows or no ORDER values the getter reports -1; ORDER values 3, 7
	 * and 5 leave 7.
	 */
	private int                   maxOrder        = -1;
	
	
	public ExplainStatisticsTreeModelORA(String statementId) {
		this.statementId = statementId;
	}
	
	public Object[] getRootArray() {
		return rootList.toArray();
	}
	
	public void setData(ExplainSqlResultORA explainResult) {
		List dataList = new ArrayList();
		// Each row is expected to be a Map of column values; a null row list yields an empty
		// dataList, so no new root is added.
		List rows = (List)explainResult.getResult().getData();
		
        if ( rows != null ) {
        	Iterator iter = rows.iterator();
        	while ( iter.hasNext() ) {
        		Map row = (Map)iter.next();
        		ExplainRawData rawData = new ExplainRawData(row);
        		
        		dataList.add(rawData );
        		
        		BigDecimal bdOrder = rawData.getORDER();
        		// intValue drops any fraction, so an ORDER of 4.9 counts as 4.
        		if ( bdOrder != null && bdOrder.intValue() > maxOrder )
        			maxOrder = bdOrder.intValue();
        	}
        }
        
        setTreeList(dataList);
    }
	
	public List<ExplainTreeData> getRootList() {
		return rootList;
	}
	
	private void setTreeList(List dataList) {
		if ( rootList == null )
			rootList = new ArrayList<ExplainTreeData>();
		
		if ( dataList.size() > 0 ) {
			if ( explainTreeText == null ) explainTreeText = new StringBuffer();
			if ( predicateText == null ) predicateText = new StringBuffer();
			// The first row alone supplies the plan id and timestamp shown on the root label.
			ExplainRawData rootData = (ExplainRawData)dataList.get(0);
			ExplainTreeData root = new ExplainTreeData("#ORD [ID] Access Plan", rootData.getPLAN_ID(), rootData.getTIMESTAMP());
			
			Iterator iter = dataList.iterator();
			while ( iter.hasNext() ) {
				ExplainRawData data = (ExplainRawData)iter.next();
				ExplainTreeData treeData = new ExplainTreeData(data);
				// A top-level row with depth 0 is raised to depth 1, one level below the root.
				if ( data.getPARENT_ID() == null ) {
					if ( treeData.getDepth() == 0 )
						treeData.setDepth(1);
					
					treeData.setParent(root);
					root.addChild(treeData);
				} else {
					// The search only sees nodes already attached, so a parent row must come
					// before its children in the row list. A child left at depth 0 takes its
					// parent's depth plus one, e.g. parent 2 gives 3.
					ExplainTreeData subParent = findTreeParent(root, data.getPARENT_ID().intValue());
					if ( treeData.getDepth() == 0 )
						treeData.setDepth(subParent.getDepth() + 1);
					treeData.setParent(subParent);
					subParent.addChild(treeData);
				}
				
				
				// Plan가 담겨 있는 변수
				explainTreeText.append(treeData.toString());
				explainTreeText.append("\n");
				
				// Predicate 만 뽑아서 담겨 있는 변수
				String predicate = data.getPredicateText();
				if ( predicate != null ) {
					predicateText.append(predicate);
					predicateText.append("\n");
				}
			}
			
			rootList.add(root);
		}
		
		// The compare text covers every root in rootList, including those added by earlier calls.
		if ( rootList != null && rootList.size() > 0 ) {
			compareSb = new StringBuffer();
			makeCompareStr(rootList);
		}
	}
	
	
	/**
	 * Compare용 데이터
	 * @param list
	 */
	private void makeCompareStr(List list) {
		ExplainTreeData    data;
		
    	// Pre-order walk: a node's line is written before its children's lines, with one ". " per
    	// depth level. A depth-2 node gives e.g. ". . #3 [2] INDEX RANGE SCAN", since
    	// getTreeText() includes order and id.
    	for ( int i = 0; i < list.size(); i++ ) {
    		data = (ExplainTreeData)list.get(i);
    		for ( int j = 0; j < data.getDepth(); j++ )
    			compareSb.append(". ");
    		
    		compareSb.append(data.getTreeText());
    		compareSb.append("\r\n");
    		
    		List childrenList = data.getChilds();
    		if ( childrenList != null && childrenList.size() > 0 )
    			makeCompareStr(childrenList);
    	}
	}
	
	/**
	 * Depth-first search from the given node for the first descendant whose getId equals parentId.
	 * Leaves are skipped, and a subtree's match ends the loop at once; returns null when nothing
	 * matches.
	 */
	private ExplainTreeData findTreeParent(ExplainTreeData parent, int parentId) {
		ExplainTreeData subParent = null; 
		List childs = parent.getChilds();
		Iterator iter = childs.iterator();
		while ( iter.hasNext() ) {
			ExplainTreeData data = (ExplainTreeData)iter.next();
			if ( data.getId() == parentId ) {
				subParent = data;
				break;
			} else if ( data.isLeaf() ) {
				continue;
			} else {
				data = findTreeParent(data, parentId);
				if ( data != null ) {
					subParent = data;
					break;
				}
			}
		}
		return subParent;
	}
	
	/**
	 * Statement ID
	 */
	public String getStatementId() {
		return statementId;
	}

	/**
	 * Compare용 Tree 정보
	 */
	public String getCompareStr() {
		// Before any tree is built this returns an empty string rather than null; the two getters
		// below behave the same way.
		if(compareSb!=null)
		    return compareSb.toString();
		else
			return "";
	}

	/**
	 * Tree 정보
	 */
	public String getTreeText() {
		if ( explainTreeText != null )
			return explainTreeText.toString();
		else
			return "";
	}
	
	/**
	 * Predicate 정보만
	 * @return predicate data
	 */
	public String getPredicateText() {
		if ( predicateText != null )
			return predicateText.toString();
		else
			return "";
	}
	
	/**
	 * ORDER의 최대값
	 * @return Order 최대값
	 */
	public int getMaxOrder() {
		return maxOrder;
	}
}
