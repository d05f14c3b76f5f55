/*
 * Holds the settings for navigating from a grid cell click, read from XML attributes: target name,
 * target id and a column list. loadFromXML() copies only the attributes named target_name,
 * target_id and columns, and ignores any others. Parameter items are added separately by callers
 * through addParamItem().
 */
package org.zendarex.angelus.product.functions.objectBrowser.core.xml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.zendarex.angelus.product.core.xml.ParamItem;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**Object Grid for cell click event of Object Navigation*/
public class ClickNaviItem {
    private String targetName = null;
    private String target_id = null;
    /**column names of target object*/
    private List<String> columns = null;

    /**
     * Starts as an empty list, so addParamItem() works before any setParamItems() call.
     */
    private ArrayList params = new ArrayList(1);

    /**
     * Default Constructor
     */
    public ClickNaviItem() {
    	// default constructor
    }
    
    /**
     * load parameter
     */
    public void loadFromXML(NamedNodeMap attributes) {
		Node att;
		String temp;
        String xmlEncoding;
        int n = attributes.getLength();

		for(int i = 0; i < n; i++) {
			att = attributes.item(i);

			xmlEncoding = att.getOwnerDocument().getXmlEncoding();
			if(att.getNodeName().equals("target_name")) {
				temp = att.getNodeValue();
				this.setTargetName(temp);
			}
			else if(att.getNodeName().equals("target_id")) {
				temp = att.getNodeValue();
				this.setTargetId(temp);
			}
			else if(att.getNodeName().equals("columns")) {
				temp = att.getNodeValue();
				this.setColumns(temp);
			}
		}
    }

    /**
     *  Target Name Setter
     */
    private void setTargetName(String targetName) {
    	this.targetName = targetName;
    }
    
    /**
     * Target Name Getter
     */
    public String getTargetName() {
		return this.targetName;
	}


	/**
	 * Target ID Setter
	 */
	private void setTargetId(String targetId) {
		this.target_id = targetId;
	}

	/**
	 * Target ID Getter
	 * @return
	 */
	public String getTargetId() {
		return this.target_id;
	}

	/**
	 * Column
	 */
	private void setColumns(String columns) {
		if(columns != null) {
			// Upper-cased and split on commas without trimming, so "id, name" gives "ID" and "
			// NAME"; Arrays.asList returns a fixed-size list, so adding to or removing from it
			// throws.
			this.columns = Arrays.asList(columns.toUpperCase().split(","));
		}
	}

	public List<String> getColumns() {
		// Null until a columns attribute has been loaded.
		return this.columns;
	}

    /**
     *  ParamItem Getter
     */
    public ArrayList getParamItems() {
    	return this.params;
    }
    
    /**
     *  ParamItem Setter
     */
    public void setParamItems(ArrayList params) {
    	// Replaces the list; later addParamItem() calls go to the new list, and passing null makes
    	// them throw.
    	this.params = params;
    }
    
    /**
     *  Add ParamItem
     */
    public void addParamItem(ParamItem item) {
    	this.params.add(item);
    }
}
