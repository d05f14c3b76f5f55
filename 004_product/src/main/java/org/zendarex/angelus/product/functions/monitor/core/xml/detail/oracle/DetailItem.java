/*
 * Represents one detailItem element. loadFromXML reads its id and subDetail attributes. The parser
 * adds parameters and nested Detail entries as it reads the child elements. The id becomes the
 * item's key in the map that DetailInfos caches.
 */
package org.zendarex.angelus.product.functions.monitor.core.xml.detail.oracle;

import java.util.ArrayList;

import org.zendarex.angelus.product.core.xml.IParamItemUsable;
import org.zendarex.angelus.product.core.xml.ParamItem;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DetailItem implements IParamItemUsable, IDetailUsable {	
	private DetailItem parentNode = null;
	
	private String nodeName = null;
	private String id = null;
	/**
	 * Set only from a subDetail attribute. Boolean.parseBoolean turns any value other than "true",
	 * in any letter case, into false.
	 */
	private boolean subDetail = false;
		
	/**
	 * Parameters added before a detail or sqlItem child is parsed are copied into that child;
	 * parameters added later are not.
	 */
	private ArrayList params = new ArrayList(1);
	
	private ArrayList details = new ArrayList(1);
	
	public DetailItem() {
	}
	
	public DetailItem(DetailItem parent) {
		this.parentNode = parent;
	}
	
	public void loadFromXML(NamedNodeMap attributes) {
		int n = attributes.getLength();
		
		for (int i = 0; i < n; i++) {
			Node att = attributes.item(i);
			if (att.getNodeName().equals("id")) {
				String temp = att.getNodeValue();
				if (temp != null) this.setId(temp);
			} else if (att.getNodeName().equals("subDetail")) {
				String temp = att.getNodeValue();
				if (temp != null) this.setSubDetail(Boolean.parseBoolean(temp));				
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
	
	public void setSubDetail(boolean subDetail) {
		this.subDetail = subDetail;
	}
	
	public boolean isSubDetail() {
		return subDetail;
	}
	
	public void addParamItem (ParamItem item) {
		params.add(item);
	}
	
	public ArrayList getParamItems() {
		return params;
	}
	
	public void setParamItems(ArrayList paramItems){
		this.params = paramItems;
	}
	
	public void addDetail(Detail detail) {
		details.add(detail);
	}
	
	/**
	 * Returns the live list, in the order the details appear in the document.
	 */
	public ArrayList getDetails() {
		return details;
	}
}
