/*
 * Holds one snapshot filter entry read from XML: its sqlid, a rowLimit flag and the ParamItem list
 * attached through IParamItemUsable. SnapshotFilterXMLParser creates it with the no-arg
 * constructor, so the parent stays null on that path. The parser then fills the attributes through
 * loadFromXML and adds each child parameter with addParamItem.
 */
package org.zendarex.angelus.product.functions.monitor.core.xml.filter;

import java.util.ArrayList;

import org.zendarex.angelus.product.core.xml.IParamItemUsable;
import org.zendarex.angelus.product.core.xml.ParamItem;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SnapshotFilterItem implements IParamItemUsable {
	private SnapshotFilterItem parentNode	= null;
	private String nodeName					= null;
	private String sqlid					= null;
	private boolean rowLimit				= false;
	/**
	 * Starts with capacity 1; getParamItems returns this list itself, so callers see and change
	 * the same items.
	 */
	private ArrayList params				= new ArrayList(1);
	
	public SnapshotFilterItem() {
		super();
	}
	
	public SnapshotFilterItem(SnapshotFilterItem parent) {
		super();
		parentNode = parent;
	}
	
	/**
	 * Only the sqlid and rowLimit attributes are read and all others are ignored; a missing
	 * attribute leaves its field at the default of null or false.
	 */
	public void loadFromXML(NamedNodeMap attributes) {
			
		int n =  attributes.getLength();
    	for (int i=0 ; i<n ; i++) {
    		Node att = attributes.item(i);
    		att.getOwnerDocument().getXmlEncoding();
    		if(att.getNodeName().equals("sqlid")) {
				String temp = att.getNodeValue();
    			if(temp!=null) {
    				this.setSqlId(temp);
    			}
    		}
    		else if(att.getNodeName().equals("rowLimit")) {
				String temp = att.getNodeValue();
    			if(temp!=null) {
    				// Boolean.parseBoolean yields true only for "true" in any letter case, so
    				// values such as "yes" or "1" give false.
    				this.setRowLimit(Boolean.parseBoolean(temp));
    			}
    		}
    	}
	}
	
	
	public String getNodeName() {
		return nodeName;
	}
	public void setNodeName(String name) {
		this.nodeName = name;
	}
	
	public void setParent(SnapshotFilterItem parent) {
		this.parentNode = parent;
	}
	public SnapshotFilterItem getParent() {
		return this.parentNode;
	}
	
	
	public String getSqlId() {
		return sqlid;
	}
	public void setSqlId(String _sqlid) {
		this.sqlid = _sqlid;
	}
	public void setRowLimit(boolean rowLimit) {
		this.rowLimit = rowLimit;
	}
	public boolean getRowLimit() {
		return this.rowLimit;
	}
	
	/* (非 Javadoc)
	 * @see org.zendarex.angelus.product.core.xml.IParamItemUsable#addParamItem(org.zendarex.angelus.product.core.xml.ParamItem)
	 */
	public void addParamItem(ParamItem item) {
		this.params.add(item);
	}
	
	/* (非 Javadoc)
	 * @see org.zendarex.angelus.product.core.xml.IParamItemUsable#getParamItems()
	 */
	public ArrayList getParamItems() {
		return params;
	}

	/* (非 Javadoc)
	 * @see org.zendarex.angelus.product.core.xml.IParamItemUsable#setParamItems(java.util.ArrayList)
	 */
	public void setParamItems(ArrayList paramItems) {
		// Stores the given list by reference, so later changes to that list show up here.
		params = paramItems;
	}
}
