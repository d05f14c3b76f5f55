package org.zendarex.angelus.product.functions.objectBrowser.core.xml.detail;

import java.util.ArrayList;

import org.zendarex.angelus.product.core.xml.IParamItemUsable;
import org.zendarex.angelus.product.core.xml.ISqlItemUsable;
import org.zendarex.angelus.product.core.xml.ParamItem;
import org.zendarex.angelus.product.core.xml.SqlItem;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * One detail entry inside a detailItem. It holds its SQL items, its inherited and own param items,
 * and the version range it applies to.
 */
public class DetailDefinition implements IParamItemUsable, ISqlItemUsable {

	// Wert: DetailItem
	private DetailItem parent = null;

	private String caption = null;

	private String id = null;

	private String sqlId = null;

	private String name = null;

	private String action = null;

	private String icon = null;

	private String type = null;

	/**
	 * Stays true when the visible attribute is absent.
	 */
	private boolean visible = true;

	private String applyFromVersion = "";

	private String applyToVersion = "";

	// enthält Objekte vom Typ ParamItem
	private ArrayList paramItems = new ArrayList(1);

	// enthält Objekte vom Typ SqlItem
	private ArrayList sqlItems = new ArrayList(1);

	/**
	 * The parser uses this constructor, so parent stays null.
	 */
	public DetailDefinition() {

	}

	public DetailDefinition(DetailItem parent) {
		this.parent = parent;
	}

	/**
	 * Copies the known attributes, and null values leave the defaults. visible uses
	 * Boolean.parseBoolean, so any value other than "true" in any case sets it to false. Version
	 * bounds are trimmed by their setters.
	 */
	public void parseAttributes(NamedNodeMap atts) {

		String value;
		Node node;
			
		int len = atts.getLength();
		for (int idx = 0; idx < len; idx++) {
			node = atts.item(idx);

			// get encoding from xml file
			node.getOwnerDocument().getXmlEncoding();

			if (node.getNodeName().equals("id")) {
					value = node.getNodeValue();
					if(value != null){
						this.setId(value);
					}

				} else if (node.getNodeName().equals("sqlid")) {
					value = node.getNodeValue();
					if(value != null){
						this.setSqlId(value);
					}

				} else if (node.getNodeName().equals("name")) {
					value = node.getNodeValue();
					if(value != null){
						this.setName(value);
					}


				} else if (node.getNodeName().equals("action")) {
					value = node.getNodeValue();
					if(value != null){
						this.setAction(value);
					}
					
				} else if (node.getNodeName().equals("icon")) {

					value = node.getNodeValue();
					if(value != null){
						this.setIcon(value);
					}


			} else if (node.getNodeName().equals("type")) {
				value = node.getNodeValue();
				if(value != null){
					this.setType(value);
				}

			} else if (node.getNodeName().equals("visible")) {
				value = node.getNodeValue();
				if(value != null){
					this.setVisible(Boolean.parseBoolean(value));
				}
				
			} else if (node.getNodeName().equals("applyFromVersion")) {
				value = node.getNodeValue();
				if(value != null){
					this.setApplyFromVersion(value);
				}

			} else if (node.getNodeName().equals("applyToVersion")) {
				value = node.getNodeValue();
				if(value != null){
					this.setApplyToVersion(value);
				}

 			}

		}// for
	}



	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * Returns the parent.
	 * 
	 * @return DetailItem
	 */
	public DetailItem getParent() {
		return parent;
	}

	/**
	 * Sets the parent.
	 * 
	 * @param parent
	 *            The parent to set
	 */
	public void setParent(DetailItem parent) {
		this.parent = parent;
	}

	/**
	 * Returns the id.
	 * 
	 * @return String
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the id.
	 * 
	 * @param id
	 *            The id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getSqlId() {
		return sqlId;
	}

	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}

	/**
	 * Returns the action.
	 * 
	 * @return String
	 */
	public String getAction() {
		return action;
	}

	/**
	 * Sets the action.
	 * 
	 * @param action
	 *            The action to set
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Returns the name.
	 * 
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 * 
	 * @param name
	 *            The name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the icon.
	 * 
	 * @return String
	 */
	public String getIcon() {
		return icon;
	}

	/**
	 * Sets the icon.
	 * 
	 * @param icon
	 *            The icon to set
	 */
	public void setIcon(String icon) {
		this.icon = icon;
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

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void addParamItem(ParamItem paramItem) {
		this.paramItems.add(paramItem);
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
		// Stores the reference. The parser passes a copy of the parent's list, so additions here
		// do not reach the parent.
		this.paramItems = paramItems;
	}

	public void addSqlItem(SqlItem sqlItem) {
		this.sqlItems.add(sqlItem);
	}

	/**
	 * Returns the sqlItems.
	 * 
	 * @return ArrayList
	 */
	public ArrayList getSqlItems() {
		return sqlItems;
	}

	public String getApplyFromVersion() {
		return applyFromVersion;
	}

	public void setApplyFromVersion(String applyFromVersion) {
		// null becomes an empty string, which isApplicableTo reads as an open bound.
		this.applyFromVersion = (applyFromVersion==null) ? "" : applyFromVersion.trim();
	}

	public String getApplyToVersion() {
		return applyToVersion;
	}

	public void setApplyToVersion(String applyToVersion) {
		this.applyToVersion = (applyToVersion==null) ? "" : applyToVersion.trim();
	}
	
	/**
	 * Both bounds are inclusive and compared as strings, character by character. Example: from
	 * "09.7" to "11.1" accepts "10.5", but "10.1" sorts before "9.7", so version strings need
	 * parts of equal width. detailInfos_version must not be null while a bound is set.
	 */
	public boolean isApplicableTo(String detailInfos_version){
		boolean applicable = false;
		
		if (    (applyFromVersion==null || applyFromVersion.length()==0 || applyFromVersion.compareTo(detailInfos_version) <= 0)
		     && (applyToVersion==null   || applyToVersion.length() ==0 || applyToVersion.compareTo(detailInfos_version) >= 0) ) applicable = true;
		 
		return applicable;
	}
}
