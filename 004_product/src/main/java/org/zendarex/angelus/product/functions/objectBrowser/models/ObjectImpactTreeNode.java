/*
 * Wraps one positional result row as a node of an impact tree. The row's values are read in fixed
 * order into seq, level, creator, name, type, typeDesc and the three b fields, with strings
 * trimmed. Nodes keep a child list plus left and right links to siblings, and getFindParent walks
 * those links to find the sibling whose creator and name match another node's bcreator and bname.
 * equals compares only the six name fields, which the model uses to drop duplicate rows.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ObjectImpactTreeNode
{
	/**
	 * Both stay -1 when the row is null or too short; the model skips nodes with seq below 0 when
	 * counting stats.
	 */
	protected long seq=-1;
	protected long level=-1;
	protected String creator=null;
	protected String name=null;
	protected String type=null;
	protected String typeDesc=null;
	/**
	 * The b fields hold the creator, name and type of the row this one hangs under in the tree.
	 */
	protected String bcreator=null;
	protected String bname=null;
	protected String btype=null;
	
	/**
	 * The row list exactly as passed in, without trimming; getList builds a fresh list instead.
	 */
	protected List row=null;
	
	protected ObjectImpactTreeNode parent=null;
	protected List<ObjectImpactTreeNode> childs=null;

	/**
	 * Sibling links set by the model while building the tree; they are null at either end of a
	 * run.
	 */
	protected ObjectImpactTreeNode left=null;
	protected ObjectImpactTreeNode right=null;
	
	/**
	 * Reads values in order and stops when the row runs out, so a row of five values leaves
	 * typeDesc and the b fields null. The first two values must be Numbers and the rest Strings,
	 * or the casts throw.
	 */
	public ObjectImpactTreeNode(ObjectImpactTreeNode parent, List row)
	{
		this.parent=parent;
		if(row!=null)
		{
			this.row = row;
			 
			Iterator iter = row.iterator();
			if(iter.hasNext()) this.seq = ((Number)iter.next()).longValue();
			if(iter.hasNext()) this.level = ((Number)iter.next()).longValue();
			if(iter.hasNext()) this.creator = (String)iter.next();
			if(creator!=null) creator = creator.trim();
			if(iter.hasNext()) this.name = (String)iter.next();
			if(name!=null) name = name.trim();
			if(iter.hasNext()) this.type = (String)iter.next();
			if(type!=null) type = type.trim();
			if(iter.hasNext()) this.typeDesc = (String)iter.next();
			if(typeDesc!=null) typeDesc = typeDesc.trim();
			if(iter.hasNext()) this.bcreator = (String)iter.next();
			if(bcreator!=null) bcreator = bcreator.trim();
			if(iter.hasNext()) this.bname = (String)iter.next();
			if(bname!=null) bname = bname.trim();
			if(iter.hasNext()) this.btype = (String)iter.next();
			if(btype!=null) btype = btype.trim();
		}	
	}
	
	/**
	 * Rebuilds the row in constructor order from the current fields, so a renumbered seq and the
	 * trimmed strings replace the original values.
	 */
	public List getList(){
		List rtn = new ArrayList();
		rtn.add(new Long(seq));
		rtn.add(new Long(level));
		rtn.add(creator);
		rtn.add(name);
		rtn.add(type);
		rtn.add(typeDesc);
		rtn.add(bcreator);
		rtn.add(bname);
		rtn.add(btype);
		return rtn;
	}
	
	
	/**
	 * 최상위 node 인가요?
	 */
	public boolean isTop(){
		if(parent==null) return true;
		return false;
	}
	public boolean isLeaf(){
		if(childs==null || childs.size()==0) return true;
		return false;
	}
	
	/**
	 * Matches on creator and name only, not type, and needs this node's creator and name to be
	 * non-null.
	 */
	public boolean isParent(ObjectImpactTreeNode child){
		if(this.creator.equals(child.bcreator) && this.name.equals(child.bname))
			return true;
		return false;
	}
	
	public ObjectImpactTreeNode getParent(){
		return parent;
	}

	
	/**
	 * Starts at the leftmost sibling and moves right, returning the first node that isParent
	 * accepts, or null if none does.
	 */
	public ObjectImpactTreeNode getFindParent(ObjectImpactTreeNode child){
		ObjectImpactTreeNode find=null;
		ObjectImpactTreeNode other=this.getFirst();
		while(other!=null){
			if(other.isParent(child)){
				find=other;
				break;
			} else {
				other = other.right;
			}
		}
		return find;
	}
	
	/**
	 * 가장 왼쪽에 있는 형제 노드인가요?
	 */
	public boolean isFirst(){
		if(left==null) return true;
		return false;
	}
	
	public ObjectImpactTreeNode getFirst(){
		return getFirst(this);
	}
	
	
	/**
	 * Follows left links recursively until none remains, returning the leftmost sibling.
	 */
	private ObjectImpactTreeNode  getFirst(ObjectImpactTreeNode curr){
		if(curr.left!=null){
			curr = getFirst(curr.left);
		}
		return curr;
	}
	
	/**
	 * 가장 오른쪽에 있는 형재 노드인가요?
	 */
	public boolean isLast(){
		if(right==null) return true;
		return false;
	}
	
	public ObjectImpactTreeNode getLast(){
		return getLast(this);
	}
	
	private ObjectImpactTreeNode  getLast(ObjectImpactTreeNode curr){
		if(curr.right!=null){
			curr = getLast(curr.right);
		} 
		return curr;
	}
	
	public void addChild(ObjectImpactTreeNode child){
		if(childs == null)
			childs = new ArrayList<ObjectImpactTreeNode>();
		childs.add(child);
	}
	
	public List<ObjectImpactTreeNode> getChilds(){
		return childs;
	}

	
	public long getSeq(){
		return seq;
	}
	public long getLevel(){
		return level;
	}
	public String getCreator(){
		return creator;
	}
	public String getName(){
		return name;
	}
	public String getType(){
		return type;
	}
	public String getTypeDesc(){
		return typeDesc;
	}
	public String getBcreator(){
		return bcreator;
	}
	public String getBname(){
		return bname;
	}
	public String getBtype(){
		return btype;
	}
	public List getRow(){
		return this.row;
	}
	
	
	/**
	 * Compares creator, name, type, bcreator, bname and btype, where null matches only null. seq,
	 * level and typeDesc are ignored, so the same object at two levels counts as equal.
	 */
	public boolean equals(Object obj){
		boolean rtn=false;
		if(obj!=null && obj instanceof ObjectImpactTreeNode)
		{
			ObjectImpactTreeNode t = (ObjectImpactTreeNode)obj;
			rtn = (  (this.creator==t.creator || (this.creator!=null && t.creator!=null && this.creator.equals(t.creator))) 
				  && (this.name==t.name || (this.name!=null && t.name!=null && this.name.equals(t.name))) 
				  && (this.type==t.type || (this.type!=null && t.type!=null && this.type.equals(t.type))) 
				  && (this.bcreator==t.bcreator || (this.bcreator!=null && t.bcreator!=null && this.bcreator.equals(t.bcreator))) 
				  && (this.bname==t.bname || (this.bname!=null && t.bname!=null && this.bname.equals(t.bname))) 
				  && (this.btype==t.btype || (this.btype!=null && t.btype!=null && this.btype.equals(t.btype))) 
				  ) 
				||
				( (this.creator==null && t.creator == null) 
				  && (this.name==null && t.name == null) 
				  && (this.type==null && t.type == null) 
				  && (this.bcreator==null && t.bcreator == null) 
				  && (this.bname==null && t.bname == null) 
				  && (this.btype==null && t.btype == null)
				  ) 
				;
		}
		return rtn;
	}
	
	/**
	 * Shows typeDesc in brackets when type is set, then creator.name; e.g. TABLE, U1 and T1 give
	 * [TABLE]  U1.T1. With no creator, the dot still follows the bracket: [TABLE]  .T1.
	 */
	public String toString(){
		StringBuffer rtn=new StringBuffer();
		if(type!=null){
			rtn.append("[").append(typeDesc).append("]  ");
		}
		if(creator!=null){
			rtn.append(creator);
		}
		if(name!=null){
			if(rtn.length()>0){
				rtn.append(".").append(name);
			} else {
				rtn.append(name);
			}
		}
		return rtn.toString();
		
	}
}
