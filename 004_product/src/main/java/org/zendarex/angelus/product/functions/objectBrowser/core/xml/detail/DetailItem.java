/*
 * One node of the detail grid configuration: an id, two execution flags, parameter items and the
 * child Detail entries it owns. loadFromXML() copies only the attributes named id, executeFromGrid
 * and executeFromInput. Null values leave the defaults, and any other attribute is ignored. Child
 * Detail objects and parameter items are attached by callers through addDetail() and
 * addParamItem(). The optional parent link lets a node reach the item that contains it.
 */
package org.zendarex.angelus.product.functions.objectBrowser.core.xml.detail;

import java.util.ArrayList;

import org.zendarex.angelus.product.core.xml.IParamItemUsable;
import org.zendarex.angelus.product.core.xml.ParamItem;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**Detail Grid Item*/
public class DetailItem implements IParamItemUsable, IDetailUsable {
	private DetailItem parentNode = null;
	private String nodeName = null;
    private String id = null;
    /**
     * Both execution flags are false unless the XML enables them.
     */
    private boolean executeFromGrid = false;
    private boolean executeFromInput = false;

    /**
     * Both lists start empty and non-null, so the add methods work before any setter call.
     */
    private ArrayList params = new ArrayList(1);
    private ArrayList details = new ArrayList(1);

    /**
     * Default Constructor
     */
    public DetailItem() {
    	// default constructor
    }

    /**
     * Constructor
     */
    public DetailItem(DetailItem parentNode) {
		this.parentNode = parentNode;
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
			if(att.getNodeName().equals("id")) {
				temp = att.getNodeValue();
                if(temp != null) {
                	this.setId(temp);
                }
			}
            else if(att.getNodeName().equals("executeFromGrid")) {
				temp = att.getNodeValue();
                if(temp != null) {
                	// Only "true" in any letter case enables the flag; any other text sets it to
                	// false.
                	this.setExecuteFromGrid(Boolean.parseBoolean(temp));
                }
            }
            else if(att.getNodeName().equals("executeFromInput")) {
				temp = att.getNodeValue();
                if(temp != null) {
                	this.setExecuteFromInput(Boolean.parseBoolean(temp));
                }
            }
		}
    }

    /**
     * Node Name Getter
     * @return
     */
    public String getNodeName() {
   		return this.nodeName;
   	}

    /**
     * Node Name Setter
     * @param
     */
    public void setNodeName(String name) {
		this.nodeName = name;
	}
    
    /**
     * Set Parent
     */
    public void setParent(DetailItem parent) {
    	this.parentNode = parent;
    }
    
    /**
     * Get Parent
     */
    public DetailItem getParent() {
    	return this.parentNode;
    }
    
    /**
     * id
     * @return
     */
    public String getId() {
    	return this.id;
    }

    /**
     * id
     * @param id
     */
    public void setId(String id) {
    	this.id = id; 
    }

    /**
     * Set Execute from Grid
     * @param
     */
    public void setExecuteFromGrid(boolean executeFromGrid) {
		this.executeFromGrid = executeFromGrid;
	}
    
    /**
     * Is Execute from Grid
     * @return
     */
    public boolean isExecuteFromGrid() {
		return executeFromGrid;
	}


    /**
     * Set Execute from Input
     * @param
     */
    public void setExecuteFromInput(boolean executeFromInput) {
		this.executeFromInput = executeFromInput;
	}
    
    /**
     * Is Execute from Input
     * @return
     */
    public boolean isExecuteFromInput() {
		return executeFromInput;
	}
    
    /**
     *  Add ParamItem
     */
    public void addParamItem(ParamItem item) {
    	this.params.add(item);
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
    	// Replacing the list redirects later addParamItem() calls; passing null makes them throw.
    	this.params = params;
    }
    
    /**
     *  Add Detail
     */
    public void addDetail(Detail item) {
    	// Details keep the order in which they were added.
    	this.details.add(item);
    }
    
    /**
     *  Detail Items Getter
     */
    public ArrayList getDetails() {
    	return this.details;
    }
}
