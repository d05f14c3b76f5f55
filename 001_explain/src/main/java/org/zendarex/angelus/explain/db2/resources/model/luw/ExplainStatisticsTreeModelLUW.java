/*
 * Builds display trees from flat explain statistics rows. setData wraps each row in
 * StatisticsTreeRawData, groups consecutive rows by stmtNo and reconciles streamCount within each
 * group. setStmtTreeList then cuts each group into blocks and grafts them under one root per
 * group. While it builds, it fills compareSb, explainTreeText and maxOrder. setWarningMessage must
 * run after setData, because it walks the finished trees and copies caution text from matching
 * table rows. State builds up across setData calls: roots and tree text are appended rather than
 * replaced.
 */
package org.zendarex.angelus.explain.db2.resources.model.luw;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.explain.model.IExplainStatisticsTreeModel;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;

public class ExplainStatisticsTreeModelLUW implements IExplainStatisticsTreeModel {
	/**
	 * Holds one StatisticsTreeData root per statement group. It is created on the first build and
	 * only appended to afterwards, so a second setData adds roots instead of replacing them; it
	 * stays null until a non-null row list has been processed.
	 */
	private List 	  rootList  = null;
	private Timestamp explainTime = null;
	/**
	 * compareSb is rebuilt from scratch over all roots at the end of every tree build, while
	 * explainTreeText is never reset and keeps growing across calls.
	 */
	private StringBuffer compareSb = null;
	private StringBuffer explainTreeText = null;
	/**
	 * Largest streamId among all rows read so far; it stays -1 when no rows have been read.
	 */
	private int maxOrder = -1;
	
	public ExplainStatisticsTreeModelLUW(Timestamp explainTime) {
		this.explainTime = explainTime;
	}

	public List<StatisticsTreeData> getRootList() {
		return rootList;
	}

	public Object[] getRootArray() {
		// Returns null rather than an empty array before any build, which the public
		// setWarningMessage checks for.
		return rootList == null ? null : rootList.toArray();
	}
	public void setData(ExplainSqlResultDB2 explainResult) {
		// Takes the main tree result's rows and passes the same result on so that each row can be
		// enriched.
		setData(explainResult.getMainTreeResult().getRows(), explainResult);
	}
	
    public void setData(List rows, ExplainSqlResultDB2 explainResult) {
		// A null list leaves all state untouched; an empty list still calls setStmtTreeList, which
		// then only allocates rootList and builds nothing.
		if(rows != null) {
			
			int stmtNo = -1;
			List 		 stmtList = new ArrayList();
			List 		 rowList = new ArrayList();;
			Iterator 	 iter = null;
			
			iter = rows.iterator();
			
			while(iter.hasNext()) {
				List row =(List)iter.next();
				
				StatisticsTreeRawData data = new StatisticsTreeRawData(row);
				
				/**
				 * 수행 통계정보 STMNO가 다를 경우 QUEUE 비움.
				 */				
				if (stmtNo  == -1){
					stmtNo = data.stmtNo;
				}
				// Only consecutive rows are grouped, so stmtNo values 1,1,2,1 give three groups
				// [1,1], [2] and [1], each becoming its own root. Each group has its streamCount
				// reconciled before it is stored.
				if (stmtNo != data.stmtNo && rowList.size() > 0) {
					stmtNo = data.stmtNo;					
					setStreamCount(rowList);
					stmtList.add(rowList);
					rowList = new ArrayList();
				}
				// Enrichment is skipped when no result is supplied, as with setData(rows, null).
				if (explainResult != null) {
					data.makeAdditionInfo(explainResult);
				}
				if(data.streamId > maxOrder) {
					maxOrder = data.streamId;
				}
				
				rowList.add(data);
			}
			// Flushes the trailing group, which the loop never closes because it closes a group
			// only when a new stmtNo arrives.
			if (rowList.size() > 0) {
				setStreamCount(rowList);
				stmtList.add(rowList);				
			}
			setStmtTreeList(stmtList);
		}
	}
	// 조인후 array( 이전 데이터 : SOUCR_ID, 이후 데이터 : TARGET_ID)  수정.
	private void setStreamCount (List rowList) {
		// The map keeps the first row seen for each targetId. A later row with that targetId but a
		// different streamCount has both its own and the first row's streamCount set to that of
		// the first row whose sourceId equals the targetId; with no such row both stay as they
		// were. Example: A(target 5, count 2), B(target 5, count 3), C(source 5, count 4) leaves A
		// and B at 4.
		HashMap hashMap = new HashMap();
		
		for (int i = 0; i<rowList.size(); i++) {
			StatisticsTreeRawData row = (StatisticsTreeRawData) rowList.get(i);
			
			if (hashMap.containsKey(Long.valueOf(row.targetId))) {
				//이전 Source   =  target
				StatisticsTreeRawData containsRow = (StatisticsTreeRawData)hashMap.get(Long.valueOf(row.targetId)); 
				if (row.streamCount != containsRow.streamCount) {
					StatisticsTreeRawData temp = findRawTargetToSource(rowList, row.targetId);
					if (temp != null) {
						containsRow.streamCount = temp.streamCount;
						row.streamCount = temp.streamCount;
					}
				}
			} else {
				hashMap.put(Long.valueOf(row.targetId), row);				
			}
		}

	} 
	/**
	 * Splits each group into blocks of consecutive rows and grafts each block as a chain below the
	 * existing node whose targetId matches the block's first row, or below the root when no node
	 * matches.
	 */
	private void setStmtTreeList(List stmtList) {
		
		if(rootList == null) {
			rootList = new ArrayList();
		}
		Iterator stmtIter = stmtList.iterator();
		
		while(stmtIter.hasNext()) {
			List rowList = (List)stmtIter.next();
			
			if (rowList.size() > 0) {
				int stmtNo = ((StatisticsTreeRawData)rowList.get(0)).stmtNo;
				// The root sits at depth 0, so makeCompareStr prints it with no ". " prefix.
				StatisticsTreeData root = new StatisticsTreeData("#ORD [ID] Access Plan("+ explainTime 
															    +"), " 			
															    +"STMTNO : ", stmtNo, 0);
					
				boolean 		isBlockLast =   false;
				Iterator 	 	iter	    =   null;
				List 		 	blocks		=	new ArrayList();
				StatisticsTreeRawData 	firstDataOfBlock = null;
				StatisticsTreeRawData 	prevData 	= null;
					
				iter = rowList.iterator();
				while(iter.hasNext()) {
					
					StatisticsTreeRawData data = (StatisticsTreeRawData)iter.next();
					/**
					 * sourceId == -1  이면  Leaf Block
					 */
					if(data.sourceId == -1) {
						// Once a row with sourceId -1 has been seen, the next row with a real
						// sourceId closes the current block.
						isBlockLast = true;
					}
 
					// A block also closes when targetId falls below the previous row's, or at the
					// last row. The current row opens the next block, except that a last row
					// without a fall is appended to the closing block.
					if((isBlockLast && data.sourceId != -1) || 
							(prevData != null && prevData.targetId > data.targetId) || 
							!iter.hasNext()) {
						boolean dropLast = false;

						// On a fall, the row whose targetId equals the previous row's sourceId is
						// appended if its operator is TEMP, so that temporary table ends the
						// block. If the fall happens on the last row, dropLast places that row in
						// a block of its own afterwards.
						if(prevData != null && prevData.targetId > data.targetId) {
							/**
							 * 임시 테이블( ex, temp)  promise  처리
							 */
							StatisticsTreeRawData temp = findRawSourceToTarget(rowList, prevData.sourceId);
							
							if(temp != null && temp.operatorType.trim().equalsIgnoreCase("TEMP")) {
								blocks.add(temp);
							}
							dropLast = !iter.hasNext();
							prevData = null;
						} else if (!iter.hasNext()) {
							if(firstDataOfBlock == null) {
								firstDataOfBlock = data;
							}
							blocks.add(data);
						}
						
						/**
						 * 자신이(blocks) 전 block  속한 target 찿기
						 */
						StatisticsTreeData parent = findTreeParent(root, firstDataOfBlock.targetId);
						// When a node with the block's first targetId already exists, that first
						// row is removed from the block so it is not added twice, and the rest
						// hangs below the existing node.
						if(parent ==  null) {
							parent =  root;
						} else {
							blocks.remove(firstDataOfBlock);
						}
						makeSubTreeData(parent, blocks);
							
						/**
						 * 일때 마지막임으로  loop 탈피
						 */
						if(!iter.hasNext()) {
							// The last row, split off by a fall, is placed alone under its
							// matching node or the root; if a node with its targetId already
							// exists the block becomes empty and nothing is added.
							if(dropLast) {
								blocks = new ArrayList();
								blocks.add(data);
								parent = findTreeParent(root, data.targetId);
								if(parent == null) {
									parent = root;
								} else {
									blocks.remove(data);
								}
								makeSubTreeData(parent, blocks);
							}
							break;						}
												 
						isBlockLast =  false;
						blocks =  new ArrayList();
						firstDataOfBlock =  null;
					}
					 
					if(firstDataOfBlock == null) {
						firstDataOfBlock = data;
					}
					blocks.add(data);
					prevData = data;
				}
				rootList.add(root);
			}
		}
		/**
		 *  비교문자열 트리로 만들기(&&  COST로 비교된게 아니고  트리구성이 같고  FULLSCAN문제는 다 삭제되었는지 확인하자.
		 */
		if(rootList !=  null && rootList.size() > 0) {
			// Rebuilt from every root collected so far, not only the roots added by this call.
			compareSb = new StringBuffer();
			makeCompareStr(rootList);
		}
	}

	/**
	 * Pre-order walk that writes one line per node, with depth minus one ". " prefixes and CRLF
	 * endings; a depth-3 node gets ". . " before its text.
	 */
	private void makeCompareStr(List list) {
		
		for(int i =0;  i<list.size(); i++) {
			StatisticsTreeData  data = (StatisticsTreeData)list.get(i);
			
			for(int j =1; j<data.getDepth();  j++) {
				compareSb.append(". ");
			}
			compareSb.append(data.getTreeText());
			compareSb.append("\r\n");
			
			List childrenList = data.getChilds();
			if(childrenList != null && childrenList.size() > 0) {
				makeCompareStr(childrenList);
			}
		}
	}
	
	/**
	 * Depth-first search that returns the first node, in child order, whose targetId matches. Leaf
	 * nodes are not descended into, and null means no node below treeData matches.
	 */
	private   StatisticsTreeData findTreeParent(StatisticsTreeData treeData, long targetId) {
		StatisticsTreeData subParent = null;
		List 	   childs  =  treeData.getChilds();
		Iterator 	iter   =  childs.iterator();
		
		while (iter.hasNext())  {
			StatisticsTreeData data = (StatisticsTreeData)iter.next();
			/**
			 * targetId  구하기
			 */
			if(data.getTargetId()  == targetId) {
				subParent =  data;
				break;
			} else if(!data.isLeaf()) {
				data = findTreeParent(data, targetId);				
				if(data !=   null) {
					subParent = data;
					break;
				}
			}
		}
		
		return  subParent;
	}
	
	/**
	 * 
	 * @param rawList
	 * @param sourceId
	 * return Sorce  ->   target 
	 */
	private   StatisticsTreeRawData findRawSourceToTarget(List rawList, long sourceId) {
		// Returns the first row whose targetId equals the given id, or null.
		StatisticsTreeRawData rtn = null;
		Iterator iter = rawList.iterator();
		
		while(iter.hasNext()) {
			StatisticsTreeRawData data = (StatisticsTreeRawData)iter.next();
			
			if(data.targetId == sourceId) {
				rtn = data;
				break;
			}
		}
		
		return rtn;
	}
	
	/**
	 * 
	 * @param rawList
	 * @param targetId
	 * return SOURCE로   TARGET  찾기. (upDown)
	 */
	private   StatisticsTreeRawData findRawTargetToSource(List rawList, long targetId) {
		// Returns the first row whose sourceId equals the given id, or null; setStreamCount uses
		// it to find the row that consumes a target.
		StatisticsTreeRawData rtn = null;
		Iterator iter = rawList.iterator();
		
		while(iter.hasNext()) {
			StatisticsTreeRawData data = (StatisticsTreeRawData)iter.next();
			
			if(data.sourceId == targetId) {
				rtn = data;
				break;
			}
		}
		
		return rtn;
	}
	
	/**
	 * Adds the rows as one chain: each new node becomes a child of the node created just before
	 * it, starting below parent, and each added node's string is appended to explainTreeText.
	 */
	private void makeSubTreeData(StatisticsTreeData parent, List rows) {

		if(rows != null) {
			/**
			 * 최초일때만  root가 사용되고  그 다음부터는  subParent가  사용 
			 */
			StatisticsTreeData subParent = parent;
			
			StatisticsTreeData 	    treeData = null;
			StatisticsTreeRawData 	data	 = null;
			StatisticsTreeRawData 	nextData  = null;
			
			// tree text   작성
			if(explainTreeText == null) {
				explainTreeText = new StringBuffer();
			}
			
			Iterator iter = rows.iterator();
			while(iter.hasNext()) {
				
				data = (StatisticsTreeRawData)iter.next();
				/**
				 *  ps data ... TBSCAN...   SORT ....     TBSCAN + SORT 합친다. 
				 */
				if(data.operatorType.trim().equals("TBSCAN") && iter.hasNext()) {
					nextData = (StatisticsTreeRawData)iter.next();
					
					if(nextData.operatorType.trim().equals("SORT")) {
						data.operatorTypeDesc = "Sorted Table Data Scan";
						data.operatorType = "TBSCAN_SORT";
					} else {
						treeData =    new StatisticsTreeData(subParent, 
								  data, 
								  subParent.getDepth() + 1);
						subParent.addChild(treeData);	
						data  =  nextData;
						subParent  =  treeData;
						
						// make tree text
						explainTreeText.append(treeData.toString());
						explainTreeText.append("\n");
						
					}
				}
				treeData =    new StatisticsTreeData(subParent, 
													 data, 
													 subParent.getDepth() + 1);
				subParent.addChild(treeData);
				subParent =  treeData;
				
				// make  tree text
				explainTreeText.append(treeData.toString());
				explainTreeText.append("\n");
			}
		}
	}

	public Timestamp getBindTime() {
		return explainTime;
	}
	
	/**
	 * 설정된 treeData에 경고메세지(code)를 set.
	 * 추후 메세지 코드에 맞게 메세지를 매칭하자.
	 *
	 * @param statisticsTableModel - 경고메세지를 추가하기 위한 테이블 정보.
	 */
	public void setWarningMessage(ISqlResult statisticsTableModel) {
		
		// Only an ExplainStatisticsTableModelLUW argument has an effect; any other ISqlResult
		// leaves the trees unchanged. Call it after setData so that roots exist.
		if(getRootArray() != null) {
			for(int i=0; i<getRootArray().length; i++) {
				
				if(getRootArray()[i] instanceof StatisticsTreeData && statisticsTableModel instanceof ExplainStatisticsTableModelLUW) {
					StatisticsTreeData treeData = (StatisticsTreeData)getRootArray()[i];
					setWarningMessage(treeData, (ExplainStatisticsTableModelLUW)statisticsTableModel);
				}
			}
		}
	}
	
	/**
	 * caution이 발생한 sql 통계 정보(treeData)에 대해 
	 * 설정된 table별 통계정보 목록(statisticsData)에서
	 * 해당 caution을 찾아 treeData에 메시지를 설정함.
	 *  
	 * @param treeData - 경고메세지를 설정할 treeData
	 * @param statisticsTableModel - 경고메세지를 찾을 테이블 정보.
	 */
	private void setWarningMessage(StatisticsTreeData treeData, ExplainStatisticsTableModelLUW statisticsTableModel) {
		
		StatisticsTreeRawData treeRowData = treeData.getData();
		// A node whose getData returns null is skipped together with its whole subtree.
		if(treeRowData != null) {
			String warningMessage = getWarningMessage(treeRowData, statisticsTableModel);

			if(warningMessage != null) {
				treeRowData.setWarningMessage(warningMessage);
			}

			// 재귀호출 하위노드 검색 
			List<StatisticsTreeData> children = treeData.getChilds();
			for(int i = 0; i < children.size(); i++) {
				StatisticsTreeData child = children.get(i);
				setWarningMessage(child, statisticsTableModel);
			}
		}
	}

	/**
	 * Tree 각 row(노드)가 caution이 발생한 테이블 정보인지 체크함.
	 * 
	 * @param treeRowData - tree 각 row
	 * @param statisticsTableModel - caution이 발생한 테이블 정보.
	 * @return 경고메세지, 없으면 null
	 */
	private String getWarningMessage(StatisticsTreeRawData treeRowData, ExplainStatisticsTableModelLUW statisticsTableModel) {
		// Stops at the first table row whose stmtNo, sectNo and targetId match the node's stmtNo,
		// sectNo and operatorId. Its message is returned only when that row is flagged as a
		// caution, so a matching non-caution row yields null even if a later row would also match.
		String warningMessage = null;
		if(statisticsTableModel.getTableRowList() != null) {
			List<StatisticsTableData> tableRows = statisticsTableModel.getTableRowList();
			for(Iterator<StatisticsTableData> tableRowsIter = tableRows.iterator(); tableRowsIter.hasNext();) {
				StatisticsTableData row = tableRowsIter.next();
				if(row != null) {
					if(row != null && treeRowData.stmtNo == row.stmtNo && treeRowData.sectNo == row.sectNo && treeRowData.operatorId == row.targetId) {
						if(row != null && row.isCaution()) {
							warningMessage = row.getMessage();
						}
						break;
					}	
				}
			}
		}
		
		return warningMessage;
	}
	
	@Override
	public String getCompareStr() {
		// Returns an empty string, not null, before any tree has been built.
		if(compareSb != null) {
			return compareSb.toString();
		}
		return "";
	}
	
	@Override
	public String getTreeText(){
		if(explainTreeText != null) {
			return explainTreeText.toString();
		}
		return "";
	}

	@Override
	public int getMaxOrder() {
		return maxOrder;
	}
}
