/*
 * Holds the attributes of one parameter element read from an XML definition: display data such as
 * name, tool tip and size, and flags such as enable, visible and isCheck. loadFromXML copies each
 * recognised attribute into its field through the matching setter. It converts numbers and
 * booleans and resolves ENV: values from system properties, and it ignores attributes it does not
 * recognise. Fields absent from the XML keep their initial values, so enable, visible and
 * isLabelNeed default to true and the other flags to false.
 */
package org.zendarex.angelus.product.core.xml;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ParamItem {
	/**
	 * Also serves as the tool tip when no tool tip is set.
	 */
	private String  name            = null;
	private String  columnName      = null;
	private String  toolTip         = null;
	private String  property        = null;
	private String  value           = null;
	/**
	 * Filled by splitting the values attribute on commas with no trimming, so "a, b" gives "a" and
	 * " b".
	 */
	private String[] values         = null;
	/**
	 * Stays 0 when the attribute is absent and becomes 100 when it is present but not an integer.
	 */
	private int     size            = 0;
	private boolean isCheck        = false;
	private boolean isNextParam    = false;
	private boolean enable	       = true;
	private boolean visible        = true;
	private String  applyCustomerName = null;
	private boolean subSearch       = false;
	private boolean needOperator    = false;
	/**
	 * type and subType are stored as raw strings from the XML, with no check against a fixed set.
	 */
	private String  type            = null;
	private String  subType         = null;
	private boolean isLabelNeed     = true;

	/** 
	 * XMLファイルの属性値を保持
	 * @param attributes
	 */
	public void loadFromXML(NamedNodeMap attributes) {
		// Only fields whose attribute is present are written, so calling this on an already filled
		// item keeps the earlier values of the others.
		int n = attributes.getLength();

		for(int i=0; i<n; i++) {
			Node att = attributes.item(i);
			
			att.getOwnerDocument().getXmlEncoding();

			if(att.getNodeName().equals("name")) {
				String temp = att.getNodeValue();
				this.setName(temp);		
									
			} else if(att.getNodeName().equals("columnName")) {
				String temp = att.getNodeValue();
				this.setColumnName(temp);				
				
			} else if(att.getNodeName().equals("toolTip")) {
				String temp = att.getNodeValue();
				this.setToolTip(temp);						

			} else if(att.getNodeName().equals("property")) {
				String temp = att.getNodeValue();
				this.setProperty(temp);
				
			} else if(att.getNodeName().equals("values")) {
				String temp = att.getNodeValue();
				// Trailing empty pieces are dropped by split, so "a,b," gives two entries.
				this.setValues(temp.split(","));

			} else if(att.getNodeName().equals("value")) {
				String temp = att.getNodeValue();
				// "ENV:<key>" takes the value from the system property <key>
				if(temp.matches("ENV:.*")) {
					// Skips the four-character "ENV:" prefix, so "ENV:user.home" reads the system
					// property user.home.
					String propertyKey = temp.substring(4);
					temp = System.getProperty(propertyKey);
				}
				// An unset system property gives null, and value then keeps whatever it held
				// before.
				if(temp!=null)
					this.setValue(temp);
				
			} else if(att.getNodeName().equals("size")) {
				String temp = att.getNodeValue();
				
				try {
					this.setSize(Integer.parseInt(temp));
				} catch(NumberFormatException e) {
					// A non-numeric or empty size falls back to 100, so "abc" gives 100.
					this.setSize(100);
				}
				
			} else if(att.getNodeName().equals("isCheck")) {
				String temp = att.getNodeValue();
				// Boolean.parseBoolean gives true only for "true" in any letter case; "yes", "1"
				// or anything else gives false. The other boolean attributes below follow the same
				// rule.
				this.setCheckBox(Boolean.parseBoolean(temp));
				
			} else if(att.getNodeName().equals("isNextParam")) {
				String temp = att.getNodeValue();
				this.setNextParam(Boolean.parseBoolean(temp));
				
			} else if(att.getNodeName().equals("enable")) {
				String temp = att.getNodeValue();
				this.setEnable(Boolean.parseBoolean(temp));

			} else if(att.getNodeName().equals("visible")) {
				String temp = att.getNodeValue();
				this.setVisible(Boolean.parseBoolean(temp));
				
			} else if(att.getNodeName().equals("applyCustomerName")) {
				// The XML attribute is applyCustomerName, while the accessors are named
				// setCustomerName and getCustomerName.
				this.setCustomerName(att.getNodeValue());


			} else if(att.getNodeName().equals("subSearch")) {
				String temp = att.getNodeValue();
				this.setSubSearch(Boolean.parseBoolean(temp));
				
			} else if(att.getNodeName().equals("needOperator")) {
				String temp = att.getNodeValue();
				this.setNeedOperator(Boolean.parseBoolean(temp));
				
			} else if(att.getNodeName().equals("type")) {
				String temp = att.getNodeValue();
				this.setType(temp);
				
			} else if(att.getNodeName().equals("subType")) {
				String temp = att.getNodeValue();
				this.setSubType(temp);
			} else if(att.getNodeName().equals("isLabelNeed")) {
				String temp = att.getNodeValue();
				this.setLabelNeed(Boolean.parseBoolean(temp));
			}
		}
	}	

	/**
	 * @return the tool tip, or the name when no tool tip is set
	 */
	public String getToolTip() {
		if(toolTip == null) {
			return this.name;
		} else {
			return toolTip;
		}
	}
	
	/**
	 * @param toolTip
	 */
	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return Returns the columnName.
	 */
	public String getColumnName() {
		return columnName;
	}
	/**
	 * @param columnName The columnName to set.
	 */
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	/**
	 * @return Returns the property.
	 */
	public String getProperty() {
		return property;
	}
	/**
	 * @param property The property to set.
	 */
	public void setProperty(String property) {
		this.property = property;
	}
	/**
	 * @return Returns the size.
	 */
	public int getSize() {
		return size;
	}
	/**
	 * @param size The size to set.
	 */
	public void setSize(int size) {
		this.size = size;
	}
	/**
	 * @return Returns the value.
	 */
	public String getValue() {
		return value;
	}
	/**
	 * @param value The value to set.
	 */
	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * @return Returns the values.
	 */
	public String[] getValues() {
		return values;
	}
	/**
	 * @param values The values to set.
	 */
	public void setValues(String[] values) {
		this.values = values;
	}

	/**
	 * Backed by the isCheck field, which is filled from the isCheck attribute.
	 */
	public boolean isCheckBox() {
		return isCheck;
	}
	/**
	 * @param isCheck
	 */
	public void setCheckBox(boolean isCheck) {
		this.isCheck = isCheck;
	}
	
	public boolean isNextParam() {
		return this.isNextParam;
	}
	
	public void setNextParam(boolean nextParam) {
		this.isNextParam = nextParam;	
	}

	public boolean isEnable() {
		return this.enable;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}


	public boolean isVisible() {
		return this.visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
  public void setCustomerName(String applyCustomerName) {
    this.applyCustomerName = applyCustomerName;
  }	
  
  public String getCustomerName() {
    return this.applyCustomerName;
  }
  
  public boolean isSubSearch() {
    return subSearch;
  }
  public void setSubSearch(boolean subSearch) {
    this.subSearch = subSearch;
  }

  /**
   * Private, so needOperator can only be set from the needOperator XML attribute.
   */
  private void setNeedOperator(boolean needOperator) {
    this.needOperator = needOperator;
  }
  
  public boolean isNeedOperator() {
    return needOperator;
  }

  public void setType(String type) {
    this.type = type;
  }
  public String getType() {
    return this.type;
  }
  
  public void setSubType(String subType) {
    this.subType = subType;
  }
  public String getSubType() {
    return this.subType;
  }

	/**
	 * Defaults to true when the isLabelNeed attribute is absent.
	 */
	public boolean isLabelNeed() {
		return this.isLabelNeed;
	}
	
	public void setLabelNeed(boolean isLabelNeed) {
		this.isLabelNeed = isLabelNeed;
	}
	
}
