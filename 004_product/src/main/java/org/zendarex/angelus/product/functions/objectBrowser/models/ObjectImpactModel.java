/*
 * Builds the data behind an impact analysis view from one SQL result whose rows are positional
 * ObjectImpactTreeNode values. setAction must come first, because the connection key, SQL id and
 * id are all read through the action. setResult then stores the rows, reordering them into
 * depth-first tree order when the connection is z/OS. getImpactTreeData rebuilds a node tree from
 * the stored rows, and getStatsPieChartData and getImpactTableData turn such a tree into a pie
 * chart and a flat grid list.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.actions.IObjectBrowserSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.filter.FilterInfos;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.filter.FilterItem;
import org.zendarex.angelus.product.functions.objectBrowser.views.ImpactAnalysisComposite;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.zendarex.ui.chart.chart.model.PieModel;
import org.zendarex.ui.chart.chart.model.PieSeries;

/**
 * Object Impact Analysis Model
 */
public class ObjectImpactModel  implements IConnectionKey {

 
    //-------------------------------------------------------------------------
    // private members
    
	private ImpactAnalysisComposite view;
    /**
     * Source of the connection key, SQL id and id. It is null until setAction runs, so every
     * getter that delegates to it needs it set first.
     */
    private IObjectBrowserSqlAction action = null;
	private ISqlResult result = null;
	
	/**
	 * Every getStatsPieChartData call reuses this one instance, clearing and refilling it, so a
	 * reference returned by an earlier call changes too.
	 */
	private PieModel impactStatsPieModel = new PieModel();

    
    //-------------------------------------------------------------------------
    // methods

	public void setView(ImpactAnalysisComposite view) {
		this.view = view;
	}
	
	public void dispose(){
	}
	
	public void setAction(IObjectBrowserSqlAction action) {
		this.action = action;
	}

	public IObjectBrowserSqlAction getAction() {
		return action;
	}
		
    /**
     * Rewrites the rows so each top-level object is followed by its dependents in depth-first
     * order, the layout getImpactTreeData expects. A null result or one with no rows is left
     * untouched.
     */
    private void reArrangeResult(final ISqlResult result)
    {
    	if(result==null || result.getRows()==null || result.getRows().size()<=0) return;
    	
    	// Drops duplicate rows first. ObjectImpactTreeNode.equals compares creator, name, type and
    	// the three b fields but ignores seq, level and typeDesc, so an object listed at two
    	// levels keeps only its first row.
    	List<ObjectImpactTreeNode> originalRows = new ArrayList<ObjectImpactTreeNode>();
    	List<List> rows = result.getRows();
    	Iterator<List> iter=rows.iterator();
    	while(iter.hasNext()){
    		List row = iter.next();
    		ObjectImpactTreeNode child = new ObjectImpactTreeNode(null, row);
    		boolean isExist=false;
    		Iterator iter2 = originalRows.iterator();
    		while(iter2.hasNext()){
    			ObjectImpactTreeNode node = (ObjectImpactTreeNode)iter2.next();
    			if(node.equals(child)){
    				isExist=true;
    				break;
    			}
    		}
    		if(isExist==false) originalRows.add(child);
    	}
    	
    	List<ObjectImpactTreeNode> sortedRows = new ArrayList<ObjectImpactTreeNode>();
    	Iterator<ObjectImpactTreeNode> childIter=originalRows.iterator();
    	while(childIter.hasNext()){
    		ObjectImpactTreeNode child = childIter.next();
    		// A row with a non-empty bcreator or bname is hung under the first row whose creator,
    		// name and type equal its bcreator, bname and btype. Rows with neither stay
    		// unattached.
    		if(  ((child.bcreator!=null && child.bcreator.length()>0)||(child.bname!=null && child.bname.length()>0)  )){
    			Iterator<ObjectImpactTreeNode> parentIter=originalRows.iterator();
    			while(parentIter.hasNext()){
    				ObjectImpactTreeNode parent = parentIter.next();
    				if(parent.creator.equals(child.bcreator)
    				&& parent.name.equals(child.bname)
    				&& parent.type.equals(child.btype)) {
    					parent.addChild(child);
    					break;
    				}
    			}
    		}
    	}
    	
    	// Output starts only from level 0 rows, each followed by its subtree. A row that is not
    	// level 0 and cannot be reached from one through its parents is left out of the new
    	// result.
    	Iterator<ObjectImpactTreeNode> topIter=originalRows.iterator();
    	while(topIter.hasNext()){
    		ObjectImpactTreeNode child = topIter.next();
    		if(child.level==0L){
    			sortedRows.add(child);
    			if(!child.isLeaf()){
    				reArrangeResult(sortedRows, child.getChilds().iterator());
    			} 
    		}
    	}
    	
    	// seq is renumbered 0, 1, 2 and so on in output order, replacing the values the query
    	// returned. It starts again at 0 on each level 0 row, which getImpactTreeData takes as a
    	// top-level node.
    	List newRows = new ArrayList<List>();
    	int seq=0;
    	Iterator<ObjectImpactTreeNode> sortedIter=sortedRows.iterator();
    	while(sortedIter.hasNext()){
    		ObjectImpactTreeNode node = sortedIter.next();
    		if(node.level==0L) seq=0;
    		node.seq=seq++;
    		newRows.add(node.getList());
    	}
    	
    	((SqlResult)result).setRows(newRows);    		    	
    }


    /**
     * Appends each node and then, recursively, its children. For A with children B and C, where B
     * has child D, the order is A, B, D, C.
     */
    private void reArrangeResult(List<ObjectImpactTreeNode> sortedRows, Iterator<ObjectImpactTreeNode> iter) {
       	while(iter.hasNext()){
    		ObjectImpactTreeNode node = iter.next();
    		sortedRows.add(node); 			
			if(!node.isLeaf()){
				reArrangeResult(sortedRows, node.getChilds().iterator());
			}
    	}
    }


    
    public void setResult(ISqlResult result){
    	
    	// getConnectionKey reads through the action, so setAction must run before this.
    	ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(getConnectionKey());
    	// Only z/OS connections get their rows reordered; other connections keep the rows in the
    	// order the query returned them.
    	if (connInfo.isConnectedToZOS())
    	{
    		reArrangeResult(result);
    	}

    	this.result = result;
    }
    
	public ISqlResult getResult() {
		return result;
	}

	public String getConnectionKey(){
		return this.action.getConnectionKey();
	}
	
	public String getSqlId(){
		return this.action.getSqlId();
	}
	
    public String getId() 
    {
        return action.getId();
    }

    /**
     * 영향받는 객체를 유형별로 집계하여 차트 데이터로 만든다.
     * @param root
     */
    public PieModel getStatsPieChartData(ObjectImpactTreeNode root) {
    	impactStatsPieModel.removeAllSeries();
        // A TreeMap keeps the series in ascending order of type description.
        SortedMap<String, Integer> stats= new TreeMap<String, Integer>();

        makeImpactStats(root, stats);
        
        double total=0;
        
        if (root!=null) {
        	Iterator<String> iter=stats.keySet().iterator();
        	while(iter.hasNext()){
        		String key=iter.next();
        		Integer count = stats.get(key);
        		double value = (double)count;
	            // The label joins the type description and its count, e.g. key TABLE counted 3
	            // times gives TABLE:3.
	            PieSeries dataSeries = new PieSeries(key, new StringBuilder().append(key).append(":").append((int)value).toString());
	            dataSeries.setValue(value);
	            impactStatsPieModel.putSeries(dataSeries.getKey(), dataSeries);
	            total+=value;
        	}
        }
        
        // The total is the sum of all counts, and stays 0 when root is null.
        impactStatsPieModel.setTotalValue(total);
        
        return impactStatsPieModel;
    }

    /**
     * Counts every node below root by getTypeDesc, recursing into children; root itself is not
     * counted. A node with seq below 0 is skipped together with its subtree, since the continue
     * also bypasses the recursion.
     */
    public void makeImpactStats(ObjectImpactTreeNode root, SortedMap stats)
    {
    	if(root!=null)
    	{
        	Iterator<ObjectImpactTreeNode> iter=root.childs.iterator();
        	while(iter.hasNext()){
        		ObjectImpactTreeNode node = iter.next();
        		if(node.seq<0) continue;
        		String key = node.getTypeDesc();
        		int cnt=0;
        		if(stats.containsKey(key)){
        			cnt=(Integer)stats.get(key);
        		}
        		cnt++;
        		stats.put(key, cnt);
        		if(!node.isLeaf()){
        			makeImpactStats(node, stats);
        		}
        	}
    	}
    }

    
    /**
     * Flattens the tree below root into grid items in pre-order, each holding the node's raw row
     * values and the node itself as data. A node without a row is skipped along with its children,
     * and a null root gives an empty list.
     */
    public List getImpactTableData(ObjectImpactTreeNode root)
    {
    	List rtn = new ArrayList();
    	if(root!=null)
    	{
        	Iterator<ObjectImpactTreeNode> iter=root.childs.iterator();
        	while(iter.hasNext()){
        		ObjectImpactTreeNode value = iter.next();
        		if(value.getRow()!=null){
        			DSGridItemModel itemModel = new DSGridItemModel();
        			itemModel.addAll(value.getRow());
        			itemModel.setData(value);
        			rtn.add(itemModel);
        			if(!value.isLeaf()){
        				List temp = getImpactTableData(value);
        				rtn.addAll(temp);
        			}
        		}
        	}
        	return rtn;
    	} else {
        	return rtn;    		
    	}
    }

    
    /**
     * Rebuilds a tree under an empty root node, consuming rows from the front. A row with seq 0
     * and level 0 becomes a top-level child of the root, linked to the previous top node through
     * left and right. Any other row starts a nested run handled by makeImpactTreeData. The rows
     * must be in depth-first order, as reArrangeResult writes them.
     */
    public ObjectImpactTreeNode getImpactTreeData(){
    	ObjectImpactTreeNode rtn = new ObjectImpactTreeNode(null, null);
        if (result!=null) {
        	ObjectImpactTreeNode beforeRow=null;
        	ObjectImpactTreeNode impactRow=null;
        	// Works on a copy, so removing consumed rows leaves the stored result intact.
        	List rows=(ArrayList)((ArrayList)this.result.getRows()).clone();
        	while(rows.size()>0){
        		impactRow = new ObjectImpactTreeNode(rtn, (List)rows.get(0));
        		if(beforeRow==null) beforeRow=impactRow;

        		// reArrangeResult resets seq to 0 at each level 0 row, so this pair marks a
        		// top-level object.
        		if(impactRow.seq==0L && impactRow.level==0){
        			if(!beforeRow.equals(impactRow)){
            			beforeRow.right = impactRow;
            			impactRow.left = beforeRow;
        			}
        			rtn.addChild(impactRow);
        			rows.remove(0);
        			beforeRow = impactRow;
        		} else {
        			// The parent is searched among beforeRow and its linked siblings, matching
        			// their creator and name against the row's bcreator and bname.
        			ObjectImpactTreeNode parent = beforeRow.getFindParent(impactRow);
        			if(parent== null){
        				// parent 가 없는 경우는 data 가 이상한 경우이다. loop 에 빠지지 않도록 root 를 리턴한다.
        				return rtn;
        			} else {
                		impactRow = this.makeImpactTreeData(parent, rows);
                   		beforeRow = impactRow;
        			}
        		}
       		
        	}
        } 
        return rtn;

    }
    
    /**
     * Consumes rows while they stay at or below the level of the first row seen. Same-level rows
     * are linked as siblings and added to the sibling of parent that matches their bcreator and
     * bname. A deeper row recurses under the matching sibling of beforeRow, and a shallower row
     * ends the loop unconsumed. For levels 1, 2, 2, 1, the call takes the first 1, recurses for
     * both 2s, then takes the last 1.
     */
    private ObjectImpactTreeNode makeImpactTreeData(ObjectImpactTreeNode parent, List rows)
    {
    	ObjectImpactTreeNode impactRow=null;
    	ObjectImpactTreeNode beforeRow=null;
    	while(rows.size()>0){
    		impactRow = new ObjectImpactTreeNode(parent, (List)rows.get(0));
    		if(beforeRow==null) beforeRow=impactRow;
    		
    		if(beforeRow.level==impactRow.level){
    			if(!beforeRow.equals(impactRow)){
        			beforeRow.right = impactRow;
        			impactRow.left = beforeRow;
    			}
    			ObjectImpactTreeNode find = parent.getFindParent(impactRow);
    			find.addChild(impactRow);
    			rows.remove(0);
    			beforeRow = impactRow;
    		} else if(beforeRow.level<impactRow.level) {
    			ObjectImpactTreeNode find = beforeRow.getFindParent(impactRow);
    			impactRow = this.makeImpactTreeData(find, rows);
    		} else {
    			break;
    		}
    	}
    	// After a break, this is a node built from the first unconsumed row, which the caller then
    	// uses as its next beforeRow.
    	return impactRow;
    }
    

    /**
     * Looks up the filter settings stored for this connection key and SQL id.
     */
    public FilterItem getObjectFilterInfo(){
    	return FilterInfos.getFilterInfo(getConnectionKey(), getSqlId());
    }

}
