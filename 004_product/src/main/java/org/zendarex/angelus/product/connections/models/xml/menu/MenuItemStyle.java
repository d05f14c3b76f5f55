/*
 * Holds the foreground color, background color and icon of a menu item style, read from XML
 * attributes. readAttributes passes each value through StringUtils.getStrEncoding together with
 * the document's declared XML encoding.
 */
package org.zendarex.angelus.product.connections.models.xml.menu;

import org.zendarex.develop.framework.util.StringUtils;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class MenuItemStyle {
	
	private String fgColor	= null;
	private String bgColor	= null;
	private String icon			= null;
	
	public MenuItemStyle() {

	}
		
	public void readAttributes(NamedNodeMap attrList) {
		int cntAtt = attrList.getLength();
		for (int i = 0; i < cntAtt; i++) {
			Node attr = attrList.item(i);
			// getXmlEncoding returns null when the document declares no encoding, and that null is
			// passed on as is.
			String encoding = attr.getOwnerDocument().getXmlEncoding();
			// Unmatched attribute names are ignored; values are stored as strings, so colors are
			// not parsed here.
			if (attr.getNodeName().equals("fgColor")) {
				setFgColor(StringUtils.getStrEncoding(attr.getNodeValue(), encoding));
			}
			if (attr.getNodeName().equals("bgColor")) {
				setBgColor(StringUtils.getStrEncoding(attr.getNodeValue(), encoding));
			}
			if (attr.getNodeName().equals("icon")) {
				setIcon(StringUtils.getStrEncoding(attr.getNodeValue(), encoding));
			}
		}
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getFgColor() {
		return fgColor;
	}

	public void setFgColor(String fgColor) {
		this.fgColor = fgColor;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
	

}
