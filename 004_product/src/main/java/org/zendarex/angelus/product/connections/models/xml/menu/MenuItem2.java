/*
 * Models one node of a menu tree read from XML, holding display text, ids, styles, version bounds
 * and flags. readAttributes fills the fields from a DOM element's attributes, addChild and the
 * parent constructor link nodes into a tree, and findItemById and isInVersionRange query it.
 * Children sit in a lazily created Vector, so a node's list stays null until addChild or
 * setChildren is called.
 */
package org.zendarex.angelus.product.connections.models.xml.menu;

import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class MenuItem2 {

	private MenuItem2 parent 		= null;
	private String nodeType			= null;
	private Vector children			= null;
	/**
	 * When an attribute is absent these defaults hold: not visible, execute on, and empty version
	 * bounds meaning no limit.
	 */
	private boolean visible			= false;
	private String text				= null;
	private String tooltip			= null;
	private String id				= null;
	private String sqlId			= null;
	private boolean bulk			= false;
	private String actionClass		= null;
	private MenuItemStyle selectedStyle		= null;
	private MenuItemStyle unselectedStyle		= null;
	private boolean checkable		= false;
	private String applyFromVersion	= "";
	private String applyToVersion	= "";
	private String applyCustomerName= null;
	private boolean execute			= true;

	
	public MenuItem2() {

	}
	
	public MenuItem2(MenuItem2 parent) {
		this.parent = parent;
	}

	/**
	 * Attribute names must match exactly and unknown ones are ignored; visible, bulk and isExecute
	 * become true only for the text true in any letter case, anything else gives false.
	 */
	public void readAttributes(NamedNodeMap attrList) {
		int cntAtt = attrList.getLength();
		for (int i = 0; i < cntAtt; i++) {
			Node attr = attrList.item(i);
			attr.getOwnerDocument().getXmlEncoding();
			if (attr.getNodeName().equals("text")) {
				setText(attr.getNodeValue());
			} else if (attr.getNodeName().equals("tooltip")) {
				setTooltip(attr.getNodeValue());
			} else if (attr.getNodeName().equals("visible")) {
				setVisible(Boolean.parseBoolean(attr.getNodeValue()));
			} else if (attr.getNodeName().equals("id")) {
				setId(attr.getNodeValue());
			} else if (attr.getNodeName().equals("sqlid")) {
				setSqlId(attr.getNodeValue());
			} else if(attr.getNodeName().equals("bulk")) {
				setBulk(new Boolean(attr.getNodeValue()).booleanValue());
			} else if(attr.getNodeName().equals("applyFromVersion")) {
				setApplyFromVersion(attr.getNodeValue());
			} else if(attr.getNodeName().equals("applyToVersion")) {
				setApplyToVersion(attr.getNodeValue());
			} else if(attr.getNodeName().equals("applyCustomerName")) {
				setApplyCustomerName(attr.getNodeValue());
			} else if(attr.getNodeName().equals("isExecute")) {
				setExecute(Boolean.parseBoolean(attr.getNodeValue()));
			}
		}
	}
	
	public String getNodeType() {
		return this.nodeType;
	}
	
	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}
	
	public void setParent(MenuItem2 parent) {
		this.parent = parent;
	}

	public MenuItem2 getParent() {
		return this.parent;
	}
	
	/**
	 * Depth-first search that compares ids only on leaves, so an inner node carrying the wanted id
	 * is never returned itself; the first match in child order wins, and null means no leaf
	 * matched.
	 */
	public MenuItem2 findItemById(String itemId) {
		MenuItem2 rst = null;
		if (!isLeaf()) {
			for (Iterator mils = getChildren().iterator(); mils.hasNext();) {
				MenuItem2 tmp = ((MenuItem2) mils.next()).findItemById(itemId);

				if (tmp != null) {
					rst = tmp;

					break;
				}
			}
		} else {
			if (getId().equals(itemId)) {
				rst = this;
			}
		}
		
		return rst;
	}
	
	/**
	 * Needs the children list to exist; returns -1 when the item is not a direct child.
	 */
	public int indexOfChild(MenuItem2 child) {
		return this.children.indexOf(child);
	}
	
	/**
	 * Creates the list on first use; it does not set the child's parent, which must come from the
	 * constructor or setParent.
	 */
	public synchronized void addChild(MenuItem2 child) {
		if (this.children == null) 
			this.children = new Vector();
		this.children.add(child);
	}
	
	public Vector getChildren() {
		return this.children;
	}
	
	public void setChildren(Vector children) {
		this.children = children;
	}
	
	/**
	 * A null list and an empty list both count as a leaf.
	 */
	public boolean isLeaf() {
		return (this.children == null || this.children.size() <= 0) ? true : false; 
	}
	
	public String getActionClass() {
		return this.actionClass;
	}
	
	public void setActionClass(String actionClass) {
		this.actionClass = actionClass;
	}
	
	public MenuItemStyle getSelectedStyle() {
		return selectedStyle;
	}

	public void setSelectedStyle(MenuItemStyle selectedStyle) {
		this.selectedStyle = selectedStyle;
	}
	
	public MenuItemStyle getUnselectedStyle() {
		return unselectedStyle;
	}

	public void setUnselectedStyle(MenuItemStyle unselectedStyle) {
		this.unselectedStyle = unselectedStyle;
	}
	
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSqlId() {
		return sqlId;
	}

	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public boolean isCheckable() {
		return checkable;
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}	
	
	public boolean isBulk() {
		return bulk;
	}

	public void setBulk(boolean bulk) {
		this.bulk = bulk;
	}
	
	public String getApplyFromVersion() {
		return applyFromVersion;
	}

	/**
	 * Trims the value and turns null into an empty string, so the field is never null.
	 */
	public void setApplyFromVersion(String applyVersion) {
		this.applyFromVersion = applyVersion==null? "":applyVersion.trim();
	}
	
	public String getApplyToVersion() {
		return applyToVersion;
	}

	public void setApplyToVersion(String applyVersion) {
		this.applyToVersion = applyVersion==null? "":applyVersion.trim();
	}
	
	/**
	 * Both bounds are inclusive and compared as plain strings, character by character: from 1.2 to
	 * 1.9 accepts 1.5, but rejects 1.10 because 1.10 sorts before 1.2.
	 */
	public boolean isInVersionRange(String version) {
		boolean result = false;
		if(	(this.applyFromVersion==null || this.applyFromVersion.length()==0 || this.applyFromVersion.compareTo(version)<=0)
				&& (this.applyToVersion==null || this.applyToVersion.length()==0 || this.applyToVersion.compareTo(version)>=0) ){
			result = true;
		}
		return result;
	}

	public void setApplyCustomerName(String applyCustomerName) {
		this.applyCustomerName = applyCustomerName;
	}

	public String getApplyCustomerName() {
		return applyCustomerName;
	}

	public void setExecute(boolean execute) {
		this.execute = execute;
	}
	
	/**
	 * Defaults to true unless the isExecute attribute says otherwise.
	 */
	public boolean isExecute() {
		return execute;
	}
}
