/*
 * Builds a forest of display nodes from explain rows and renders it as tab-indented text. setData
 * walks the row descriptors in order. It opens a new root whenever the query number changes and a
 * query-block node whenever the query or block number changes. Under the current block node it
 * hangs a merged access node and one detail leaf per filled column. A root is added to rootList
 * only when it is replaced or when the loop ends, and the text that both getCompareStr and
 * getTreeText return is built once at the end of setData.
 */
package org.zendarex.angelus.explain.db2.resources.model.zos;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.model.IExplainStatisticsTreeModel;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

public class ExplainStatisticsTreeModelZOS implements IExplainStatisticsTreeModel
{
	//	root노드 list
	private List rootList = new ArrayList();
	//	ExplainTime
	private Timestamp explainTime = null;
	//	text기반 비교용 스트링버퍼 
	private StringBuffer compareSb = null;	//	트리 구조를 텍스트로 표현한 결과
	
	public ExplainStatisticsTreeModelZOS(
		Timestamp explainTime)
	{
		//	ExplainTime
		this.explainTime = explainTime;
	}
	
	public List getRootList() {
		return rootList;
	}
	
	/**
	 * Returns a new array on each call, so changes to the array do not touch rootList.
	 */
	public Object[] getRootArray() {
		return rootList.toArray();
	}
	
	/**
	 * treeResult and treeNodes are read in parallel by index. Element i of treeResult is a
	 * SqlResult whose data is a list of rows, and element i of treeNodes is a String[] of columns.
	 * The loop runs over treeNodes, so treeResult must be at least as long. If either list is
	 * null, no roots are built and the text stays empty.
	 */
	public void setData(List treeResult, List treeNodes)
	{
		// The "before" numbers start at -1, and i == 0 forces a root, so the first row always
		// opens a root.
		int currentQueryNo = -1;
		int beforeQueryNo = -1;
		int currentQueryBlockNo = -1;
		int beforeQueryBlockNo = -1; 

		if(treeResult == null || treeNodes == null){
			//	데이터가 없는 경우 빈트리를 생성한다.
		}
		else //	데이터가 있는경우 데이터를 한건씩 읽어 파싱한다.
		{
			SqlResult sqlResult = null;
			
			StatisticsTreeDataZOS root = null, subParent = null;
			String[] treeInfo = null;
 
			List bpTreeResult = null;
			for(int i = 0; i<treeNodes.size(); i++)
			{				
				sqlResult = (SqlResult)treeResult.get(i);
				bpTreeResult = (List)sqlResult.getData();
				treeInfo = (String[])treeNodes.get(i);				

				// Integer.parseInt throws NumberFormatException on a non-numeric query or block
				// number, which ends setData.
				currentQueryNo = Integer.parseInt(treeInfo[2]);
				currentQueryBlockNo = Integer.parseInt(treeInfo[3]);

				//	대표SQL이 변경되거나 첫번째 루프인경우
				if(i == 0 || (currentQueryNo != beforeQueryNo))
				{
					// For example, rows with query numbers 10, 10 and 12 give a root for 10
					// holding both of its rows. The root for 10 is pushed when 12 arrives, and the
					// root for 12 is pushed after the loop.
					root = createNewRoot(root, treeInfo);
					
					//	create Process Cost Node
					if(bpTreeResult != null && bpTreeResult.size()>0){
						String dsn = "Estimated Processor Cost : #procms# sec, Estimated Service Unit : #procsu# su";
						//	Get Sub data from result
						makeSubTreeData(root, bpTreeResult.get(0), dsn);
					}
				}
				
				//	대표SQL이 변경되거나 QueryBlockNo가 변경된 경우는 QBLOCK 노드를 추가한다.
				if(currentQueryNo != beforeQueryNo || beforeQueryBlockNo != currentQueryBlockNo)
				{
					String qblock = new StringBuilder("Query Block No : ").append(treeInfo[3]).append("(Statement Type : ").append(treeInfo[4]).append(")").toString();
					subParent = makeSubTreeData(root, qblock, 2);
				}

				// subParent carries over between iterations, so rows in the same block all attach
				// to the same block node.
				makeExplainTreeNode(subParent, treeInfo);

				beforeQueryNo = currentQueryNo;
				beforeQueryBlockNo = currentQueryBlockNo; 
			}
			
			//	마지막에 변경된 root added.
			if(root != null){
				rootList.add(root);
			}
		}
		
		//	비교용 문자열 생성
		if(rootList != null && rootList.size()>0){
			compareSb = new StringBuffer();
			makeCompareStr(rootList);
		}
	}

	//	Compare용 string 생성(depth만큼 tab으로 들여쓰기)
	private void makeCompareStr(List list)
	{
		// Walks the tree depth first in pre-order and writes each node's text on its own
		// CRLF-ended line, with one tab per depth level. A block node at depth 1 gets one tab and
		// its details at depth 2 get two.
		for(int i = 0; i<list.size(); i++)
		{
			StatisticsTreeDataZOS data = (StatisticsTreeDataZOS)list.get(i);
			
			for(int j = 0; j<data.getDepth(); j++){
				compareSb.append("\t");
			}
			compareSb.append(data.toString()).append("\r\n");
 
			List childrenList = data.getChilds();
			if(childrenList != null && childrenList.size()>0){
				makeCompareStr(childrenList);
			}
		}
	}
		
	/**
	 * Pushes the previous root, if any, before making the new one. The root has type 0 and depth
	 * 0.
	 */
	private StatisticsTreeDataZOS createNewRoot(StatisticsTreeDataZOS root, String[] treeInfo)
	{
		//	대표 SQL 이 변경되었만 기존 root는 rootList에 추가한다.
		if(root != null){
			rootList.add(root);
		}
		
		//	New Root create(Collid, Program)
		String collid = new StringBuilder("Collid : ").append(treeInfo[0]).append(", Program : ").append(treeInfo[1]).append(", QUERYNO : ").append(treeInfo[2]).toString();
		
		StatisticsTreeDataZOS newRoot = null;
		try{
			newRoot = new StatisticsTreeDataZOS(Integer.parseInt(treeInfo[2]), collid, 0, 0);
		}catch(Exception e){
			// Reached when treeInfo[2] does not parse, so the root keeps the default queryNo of
			// -1.
			newRoot = new StatisticsTreeDataZOS(collid, 0, 0);
		}
		
		return newRoot;
	}

	/*
		Explain Information에서 연결된 node만 표현한다.
		treeInfo[5]~[7]의 값은 하나의 node로 묶어서 표시하고,
		treeInfo[8] 이후 항목은 값이 있는 경우에만 하위 node로 추가한다.
	*/
	@SuppressWarnings("unused")
	private StatisticsTreeDataZOS makeExplainTreeNode(StatisticsTreeDataZOS subParent, String[] treeInfo)
	{
		//	COMMA 구분자가 들어가는 스트링 버퍼용
		boolean comma = false, existNode = false;
		
		StringBuffer strbuff = new StringBuffer();

		boolean mx = false, mimu = false, multiIndexScan = false;

		//	treeInfo[5]~[7] 데이터 처리
		if(!treeInfo[5].matches("")){
			strbuff.append(treeInfo[5]);
			comma = true;
			existNode = true;
		}
		if(!treeInfo[6].equals("")){
			if(comma){
				strbuff.append(", ");
			}
			strbuff.append(treeInfo[6]);
			comma = true;
			existNode = true;
		}
		if(!treeInfo[7].equals("")){
			if(comma){
				strbuff.append("(");
			}
			strbuff.append(treeInfo[7]);
			if(comma){
				strbuff.append(")");
			}
			if(!multiIndexScan){
				existNode = true;
			}
		}

		StatisticsTreeDataZOS parentNode = null;
		// If there is a label, it becomes a type-2 child of the block node and the details go
		// under it. Otherwise the details go straight under the block node.
		if(existNode){
			parentNode = makeSubTreeData(subParent, strbuff.toString(), 2);
		}else{
			parentNode = subParent;
		}		
		strbuff.delete(0, strbuff.length());

		comma = false;
		existNode = false;

		if(!multiIndexScan){
			if(!mimu){
				// Each non-empty column from index 8 onward becomes its own type-4 leaf, in column
				// order. Empty columns are skipped.
				for(int i = 8; i< treeInfo.length; i++)
				{
					if(!treeInfo[i].equals("")){
						existNode = true;
					}

					if(existNode){
						//	값이 있는 항목은 node로 추가한다.
						makeSubTreeData(parentNode, treeInfo[i], 4);
					}

					strbuff.delete(0, strbuff.length());
					existNode = false;
				}
			}else{
				// mimu인 경우 treeInfo[9]만 node로 추가한다.
				makeSubTreeData(parentNode, treeInfo[9], 4);
			}
		}else{
			if(!mx){
				//	treeInfo[9]를 하나의 node로 추가하고 나머지 항목은 그 밑단에 추가한다.
				strbuff.append(treeInfo[9]);
				if(!treeInfo[7].equals(""))
				{
					strbuff.append("(").append(treeInfo[9]).append(")");
				}
				
				StatisticsTreeDataZOS childNode = makeSubTreeData(parentNode, strbuff.toString(), 4);				
				strbuff.delete(0, strbuff.length());

				existNode = false;
				
				parentNode = childNode;
				
				for(int i = 8; i< treeInfo.length; i++)
				{
					if(i != 9)
					{
						if(!treeInfo[i].equals("")){
							existNode = true;
						}

						if(existNode){
							childNode = makeSubTreeData(parentNode, treeInfo[i], 4);
						}

						strbuff.delete(0, strbuff.length());
						existNode = false;						
					}
				}
			} else {
				// mx인 경우 treeInfo[9]만 node로 추가한다.
				makeSubTreeData(parentNode, treeInfo[9], 4);
			}			
		}

		// Returns the node that the details were attached to.
		return parentNode;
	}

	/**
	 * The map's "PROCMS" value is divided by 1000 to get seconds, and "PROCSU" is used as is. For
	 * example, PROCMS "2500" and PROCSU "12" give "Estimated Processor Cost : 2.5 sec, Estimated
	 * Service Unit : 12.0 su". A missing key or a non-numeric value throws.
	 */
	private void makeSubTreeData(StatisticsTreeDataZOS parent, Object rowData, String dsn)
	{
		//	결과는 1행으로 구성한다.
		LinkedHashMap row = (LinkedHashMap)rowData;

		if(row != null)
		{
			StatisticsTreeDataZOS subParent = parent, treeData = null;

			//  ms로 표현된 프로세서 코스트를 sec로 변환하여 표현한다.
			double procms = (Double.parseDouble(row.get("PROCMS").toString()))/1000;
			double procsu = Double.parseDouble(row.get("PROCSU").toString());

			String dsnString = dsn.replaceFirst("#procms#", "" + procms);
			dsnString = dsnString.replaceFirst("#procsu#", "" + procsu);
			
			treeData = new StatisticsTreeDataZOS(dsnString, 1, parent.getDepth() + 1);
			subParent.addChild(treeData);
		}
	}
	
	/**
	 * Adds a child one level deeper than parent with the given type and returns it, so callers can
	 * nest further nodes under it.
	 */
	private StatisticsTreeDataZOS makeSubTreeData(StatisticsTreeDataZOS parent, String qblockbuffer, int type)
	{
		StatisticsTreeDataZOS subParent = parent, treeData = null;

		treeData = new StatisticsTreeDataZOS(qblockbuffer, type, parent.getDepth() + 1);
		subParent.addChild(treeData);	
		
		return treeData;
	}
	
	/**
	 * Returns "" when setData built no roots.
	 */
	public String getCompareStr(){
		if(compareSb != null)
			return compareSb.toString();
		else
			return "";
	}

	/* (non-Javadoc)
	 * @see org.zendarex.angelus.explain.model.IExplainStatisticsTreeModel#getTreeText()
	 */
	public String getTreeText() {
		if(compareSb != null)
			return compareSb.toString();
		else 
			return "";
	}

	/**
	 * Always returns -1.
	 */
	public int getMaxOrder()
	{
		return -1;
	}
}
