/*
 * Holds one SQL entry from an XML definition: its sqlid, a display name and the list of ParamItem
 * entries it owns. loadFromXML reads only the sqlid and name attributes. Parameters are added
 * separately through addParamItem, which appends them in call order.
 */
package org.zendarex.angelus.product.core.xml;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SqlItem implements IParamItemUsable {
	private String    sqlid     = null;
	private String    name      = null;
	private ArrayList params = null;

	public SqlItem() {
		// Starts with an empty list, so addParamItem works before any setParamItems call.
		params = new ArrayList(1);
	}	
	
	/** 
	 * XMLファイルの属性値を保持
	 * @param attributes
	 */
	public void loadFromXML(NamedNodeMap attributes) {
		int n = attributes.getLength();

		for(int i=0; i<n; i++) {
			Node att = attributes.item(i);
			
			att.getOwnerDocument().getXmlEncoding();

			if(att.getNodeName().equals("sqlid")) {
				String temp = att.getNodeValue();
				this.setSqlId(temp);
				
			} else if (att.getNodeName().equals("name")) {
				String temp = att.getNodeValue();
        this.setName(temp);
			}
		}
	}
	
	public String getSqlId() {
		return sqlid;
	}
	
	/**
	 * @param sqlid
	 */
	public void setSqlId(String sqlid) {
		this.sqlid = sqlid;
	}
  
  public String getName() {
    return name;
  }
  
  public void setName(String name) {
    this.name = name;
  }
	
  @Override
  public void addParamItem(ParamItem paramInfo) {
    params.add(paramInfo);
    
  }

  @Override
  public ArrayList getParamItems() {
    // Returns the live list, so changes made by the caller show up in this item.
    return params;
  }

  @Override
  public void setParamItems(ArrayList paramItems) {
    // Replaces the list by reference; after a null argument, addParamItem throws
    // NullPointerException.
    this.params = paramItems;
  }
}
