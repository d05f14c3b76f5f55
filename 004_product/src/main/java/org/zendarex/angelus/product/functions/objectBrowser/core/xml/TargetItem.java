/*
 * Holds one target read from XML attributes. parseAttributes fills the name, id and column list,
 * while param items are added or replaced from outside.
 */
package org.zendarex.angelus.product.functions.objectBrowser.core.xml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.zendarex.angelus.product.core.xml.ParamItem;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class TargetItem {

	private String targetName = null;

	private String targetId = null;

	private List<String> columns = null;

	// enthält Objekte vom Typ ParamItem
	private ArrayList paramItems = new ArrayList(1);



	/**
	 * Attributes other than target_name, target_id and columns are ignored, so fields with no
	 * matching attribute stay null.
	 */
	public void parseAttributes(NamedNodeMap atts) {

		Node node;

		int len = atts.getLength();
		for (int idx = 0; idx < len; idx++) {
			node = atts.item(idx);

			// get encoding from xml file
			node.getOwnerDocument().getXmlEncoding();

			if (node.getNodeName().equals("target_name")) {

				setTargetName(node.getNodeValue());

			} else if (node.getNodeName().equals("target_id")) {

				setTargetId(node.getNodeValue());

			} else if (node.getNodeName().equals("columns")) {
				
				setColumns(node.getNodeValue());
			}

		}// for
	}

	private void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getTargetName() {
		return this.targetName;
	}

	private void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getTargetId() {
		return this.targetId;
	}

	private void setColumns(String columns_str) {
		
		// Uppercases, then splits on commas without trimming, so "id, name" becomes ["ID", "
		// NAME"]. Arrays.asList returns a fixed-size list, and null input leaves columns
		// unchanged.
		if (columns_str!=null)
			this.columns = Arrays.asList(columns_str.toUpperCase().split(","));
	}

	public List<String> getColumns() {
		return columns;
	}


	
	/**
	 * Returns the paramItems.
	 * 
	 * @return ArrayList
	 */
	public ArrayList getParamItems() {
		return paramItems;
	}

	/**
	 * Sets the paramItems.
	 * 
	 * @param paramItems
	 *            The paramItems to set
	 */
	public void setParamItems(ArrayList paramItems) {
		this.paramItems = paramItems;
	}

	/**
	 * Appends to whichever list setParamItems last installed, or to the empty list created with
	 * the object.
	 */
	public void addParamItem(ParamItem paramItem) {
		this.paramItems.add(paramItem);
	}
}
