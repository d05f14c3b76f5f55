/*
 * Holds one filter definition read from XML: its sqlid attribute and the ParamItem list gathered
 * from child paramItem elements. It also offers a parent link and node name, which FilterXMLParser
 * does not set. Implementing IParamItemUsable lets the parser append parameters to it.
 */
package org.zendarex.angelus.product.functions.objectBrowser.core.xml.filter;

import java.util.ArrayList;

import org.zendarex.angelus.product.core.xml.IParamItemUsable;
import org.zendarex.angelus.product.core.xml.ParamItem;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class FilterItem implements IParamItemUsable {

	private FilterItem parentNode = null;
	private String nodeName = null;
	private String sqlid = null;
	/**
	 * getParamItems hands out this live list and setParamItems replaces it outright, so callers
	 * share the list rather than receiving a copy.
	 */
	private ArrayList params = new ArrayList(1);
	
	public FilterItem () {
	}

	public FilterItem (FilterItem parentNode) {
		this.parentNode = parentNode;
	}

	/**
	 * Reads only the sqlid attribute and ignores all others. Without one, sqlid stays null and the
	 * item is stored under a null key in the filter map.
	 */
	public void loadFromXML(NamedNodeMap attributes) {
		int n = attributes.getLength();
		for (int i = 0; i < n; i++) {
			Node att = attributes.item(i);
			att.getOwnerDocument().getXmlEncoding();
			if (att.getNodeName().equals("sqlid")) {
				String temp = att.getNodeValue();
				if(temp != null)
					this.setSqlId(temp);
			}
		}
	}
	
	public String getNodeName() {
		return nodeName;
	}
	public void setNodeName(String name) {
		this.nodeName = name;
	}
	public void setParent(FilterItem parent) {
		this.parentNode = parent;
	}
	public FilterItem getParent() {
		return this.parentNode;
	}
	public String getSqlId() {
		return sqlid;
	}
	public void setSqlId(String sqlid) {
		this.sqlid = sqlid;
	}
	public void addParamItem(ParamItem item) {
		this.params.add(item);
	}
	public ArrayList getParamItems() {
		return this.params;
	}
	public void setParamItems(ArrayList paramItems) {
		this.params = paramItems;
	}
}
