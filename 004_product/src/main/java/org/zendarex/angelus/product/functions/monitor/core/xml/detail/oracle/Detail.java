/*
 * Holds one detail entry read from the detail XML. loadFromXML copies the recognized attributes
 * into string fields and the visible flag. The parser fills the parameter and SQL lists through
 * setParamItems, addParamItem and addSqlItem as it reads the child elements. The parameter list
 * starts as a copy of the enclosing item's list, so it holds the enclosing parameters declared
 * before this entry plus the entry's own.
 */
package org.zendarex.angelus.product.functions.monitor.core.xml.detail.oracle;

import java.util.ArrayList;

import org.zendarex.angelus.product.core.xml.IParamItemUsable;
import org.zendarex.angelus.product.core.xml.ISqlItemUsable;
import org.zendarex.angelus.product.core.xml.ParamItem;
import org.zendarex.angelus.product.core.xml.SqlItem;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Detail implements IParamItemUsable, ISqlItemUsable { 
	private DetailItem parentNode = null;
	
	private String nodeName = null;
	private String id = null;
	private String sqlid = null;
	
	private String name = null; 
	private String action = null;
	private String icon = null;
	private String type = null;		
	/**
	 * Stays true unless a visible attribute is present and parses to false.
	 */
	private boolean visible = true; 
	
	private String className = null;
	
	/**
	 * The parser replaces this with a shallow copy of the enclosing item's parameters before
	 * reading child elements, so additions here leave the enclosing list unchanged.
	 */
	private ArrayList params = new ArrayList(1);
	
	private ArrayList sqlItems = new ArrayList(1);
	
	public Detail() {
	}
	
	public Detail(DetailItem parent) {
		this.parentNode = parent;
	}
	
	/**
	 * Unrecognized attribute names are ignored, and fields without a matching attribute keep their
	 * defaults. nodeName is not set here.
	 */
	public void loadFromXML(NamedNodeMap attributes) {
		int n = attributes.getLength();
		
		for (int i = 0; i < n; i++) {
			Node att = attributes.item(i);
			att.getOwnerDocument().getXmlEncoding();
			if (att.getNodeName().equals("id")) {
				String temp = att.getNodeValue();
				if (temp != null) this.setId(temp);
			} else if (att.getNodeName().equals("sqlid")) {
				String temp = att.getNodeValue();
				if (temp != null) this.setSqlId(temp);
			} else if (att.getNodeName().equals("name")) {
				String temp = att.getNodeValue();
				if (temp != null) this.setName(temp);				
			} else if (att.getNodeName().equals("action")) {
				String temp = att.getNodeValue();
				if (temp != null) this.setAction(temp);				
			} else if (att.getNodeName().equals("icon")) {
				String temp = att.getNodeValue();
				if (temp != null) this.setIcon(temp);				
			} else if (att.getNodeName().equals("type")) {
				String temp = att.getNodeValue();
				if (temp != null) this.setType(temp);
			} else if (att.getNodeName().equals("visible")) {
				String temp = att.getNodeValue();
				// Boolean.parseBoolean yields true only for "true" in any letter case, so a value
				// such as "yes" or "1" sets the flag to false.
				if (temp != null) this.setVisible(Boolean.parseBoolean(temp));
			} else if (att.getNodeName().equals("className")) {
				String temp = att.getNodeValue();
				if (temp != null) this.setClassName(temp);
			}
		}
	}
	
	public String getNodeName() {
		return this.nodeName;
	}
	
	public void setNodeName(String name) {
		this.nodeName = name;
	}
	
	public void setParent(DetailItem parent) {
		this.parentNode = parent;
	}
	public DetailItem getParent() {
		return this.parentNode;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSqlId() {
		return sqlid;
	}

	public void setSqlId(String sqlid) {
		this.sqlid = sqlid;
	}
	
	public String getAction() {
		return action;
	}
	
	public void setAction(String action) {
		this.action = action;
	}

	public String getIcon() {
		return icon;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String title) {
		this.name = title;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public void setClassName(String className) {
		this.className = className;
	}
	
	public String getClassName() {
		return className;
	}
	
	

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void addParamItem (ParamItem item) {
		params.add(item);
	}
	
	/**
	 * Returns the live list, not a copy, so changes made by callers affect this entry.
	 */
	public ArrayList getParamItems() {
		return params;
	}
	
	public void setParamItems(ArrayList paramItems){
		this.params = paramItems;
	}
	
	
	/**
	 * Each SqlItem carries its own copy of the parameters this entry held when the sqlItem element
	 * was reached.
	 */
	public void addSqlItem(SqlItem sqlItem) {
		sqlItems.add(sqlItem);
	}
	
	public ArrayList getSqlItems() {
		return sqlItems;
	}	
}
