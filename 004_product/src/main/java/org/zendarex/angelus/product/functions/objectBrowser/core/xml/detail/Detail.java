/*
 * Describes one detail entry of a detail grid: its ids, name, action, icon, type, visibility and
 * the range of versions it applies to. loadFromXML() copies the known attributes from an XML
 * element. A null value leaves a field at its default, and unknown attributes are ignored. A
 * Detail is owned by a parent DetailItem and collects ParamItem and SqlItem lists.
 * isApplyVersion() decides whether the entry applies to a given target version.
 */
package org.zendarex.angelus.product.functions.objectBrowser.core.xml.detail;

import java.util.ArrayList;

import org.zendarex.angelus.product.core.xml.IParamItemUsable;
import org.zendarex.angelus.product.core.xml.ISqlItemUsable;
import org.zendarex.angelus.product.core.xml.ParamItem;
import org.zendarex.angelus.product.core.xml.SqlItem;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**Detail Grid Items*/
public class Detail implements IParamItemUsable, ISqlItemUsable {
	/**
	 * Owning item, null when built with the default constructor and never set.
	 */
	private DetailItem parentNode = null;
	private String nodeName = null;
    private String id = null;
    private String sqlid = null;
    private String name = null;
    private String action = null;

    private String icon = null;
    private String type = null;
    /**
     * Entries are visible unless the XML says otherwise.
     */
    private boolean visible = true;

    /**
     * An empty string means no lower bound; the version setters never store null.
     */
    private String applyFromVersion = "";
    private String applyToVersion = "";

    /**
     * Both lists start empty and non-null so the add methods work immediately.
     */
    private ArrayList params = new ArrayList(1);
    private ArrayList sqlItems = new ArrayList(1);

    /**
     * Default Constructor
     */
    public Detail() {
    	// default constructor
    }
    
    /**
     * Constructor
     */
    public Detail(DetailItem parentNode) {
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

		// Attributes are handled in document order; an attribute that appears twice keeps the last
		// value.
		for(int i = 0; i < n; i++) {
			att = attributes.item(i);

			xmlEncoding = att.getOwnerDocument().getXmlEncoding();
			if(att.getNodeName().equals("id")) {
				temp = att.getNodeValue();
                if(temp != null) {
                	this.setId(temp);
                }
			}
            else if(att.getNodeName().equals("sqlid")) {
				temp = att.getNodeValue();
                if(temp != null) {
                	this.setSqlId(temp);
                }
            }
            else if(att.getNodeName().equals("name")) {
				temp = att.getNodeValue();
                if(temp != null) {
                	this.setName(temp);
                }
            }
            else if(att.getNodeName().equals("action")) {
				temp = att.getNodeValue();
                if(temp != null) {
                	this.setAction(temp);
                }
            }
            else if(att.getNodeName().equals("icon")) {
				temp = att.getNodeValue();
                if(temp != null) {
                	this.setIcon(temp);
                }
            }
            else if(att.getNodeName().equals("type")) {
				temp = att.getNodeValue();
                if(temp != null) {
                	this.setType(temp);
                }
            }
            else if(att.getNodeName().equals("visible")) {
				temp = att.getNodeValue();
                if(temp != null) {
                	// Boolean.parseBoolean yields true only for "true" in any letter case, so
                	// "yes" or "1" hide the entry.
                	this.setVisible(Boolean.parseBoolean(temp));
                }
            }
            else if(att.getNodeName().equals("applyFromVersion")) {
				temp = att.getNodeValue();
                if(temp != null) {
                	// The setter trims the value, so " 5.0 " is stored as "5.0".
                	this.setApplyFromVersion(temp);
                }
            }
            else if(att.getNodeName().equals("applyToVersion")) {
				temp = att.getNodeValue();
                if(temp != null) {
                	this.setApplyToVersion(temp);
                }
            }
		}
    }

    /**
     * Node Name Getter
     * @return
     */
    public String getNodeName() {
   		return nodeName;
   	}

    /**
     * Node Name Setter
     * @param
     */
    public void setNodeName(String name) {
		this.nodeName = name;
	}
    
    /**
     * set parent
     */
    public void setParent(DetailItem parent) {
    	this.parentNode = parent;
    }
    
    /**
     * Get parent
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
     * Get sql ID
     * @return
     */
    public String getSqlId() {
    	return this.sqlid;
    }

    /**
     * Set sql ID
     * @param sqlid
     */
    public void setSqlId(String sqlid) {
    	this.sqlid = sqlid; 
    }
    
	/**
	 * Action
	 */
	public String getAction() {
		return action;
	}
	
	/**
	 * Action
	 */
	public void setAction(String action) {
		this.action = action;
	}

	
	/**
	 * Icon
	 * @return
	 */
	public String getIcon() {
		return icon;
	}
	
	/**
	 * Icon
	 * @param icon
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	/**
	 * Name Getter
	 * @return
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Name Setter
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Type Getter
	 * @return
	 */
	public String getType() {
		return type;
	}

	/**
	 * Type Setter
	 * @param type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Visible Getter
	 * @return
	 */
	public boolean isVisible() {
		return visible;
	}
	
	/**
	 * Visible Setter
	 * @param visible
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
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
     * Add SqlItem
     */
    public void addSqlItem(SqlItem sqlItem) {
    	// Items are kept in the order they are added.
    	this.sqlItems.add(sqlItem);
    }

    /**
     * SqlItems Getter
     */
	public ArrayList getSqlItems() {
		return this.sqlItems;
	}

	/**
	 * get the lowest version the object applies to
	 * @return version
	 */
	public String getApplyFromVersion() {
		return this.applyFromVersion;
	}

	/**
	 * set the lowest version the object applies to
	 * @param version
	 */
	public void setApplyFromVersion(String version) {
		// Null becomes the empty string, meaning no lower bound in isApplyVersion().
		this.applyFromVersion = (version != null)?version.trim(): "";
	}

	/**
	 * get the highest version the object applies to
	 * @return version
	 */
	public String getApplyToVersion() {
		return this.applyToVersion;
	}

	/**
	 * set the highest version the object applies to
	 * @param version
	 */
	public void setApplyToVersion(String version) {
		// Null becomes the empty string, meaning no upper bound in isApplyVersion().
		this.applyToVersion = (version != null)?version.trim(): "";
	}

	/**
	 * is apply version
	 * @return boolean
	 */
	public boolean isApplyVersion(String connectionTargetVersion) {
		boolean rtn = false;

		// Bounds are compared as strings, not numbers: with from "5" and to "7", target "6"
		// applies and "8" does not; with from "10.0", target "9.0" also applies, because
		// "10.0".compareTo("9.0") is negative. A null target version throws once a bound is set.
		if((applyFromVersion == null || applyFromVersion.length() == 0 || applyFromVersion.compareTo(connectionTargetVersion) <= 0)
		&& (applyToVersion == null || applyToVersion.length() == 0 || applyToVersion.compareTo(connectionTargetVersion) >= 0)) {
			rtn = true;
		}
		return rtn;
	}
}
