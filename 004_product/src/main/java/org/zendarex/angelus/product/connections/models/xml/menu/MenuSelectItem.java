package org.zendarex.angelus.product.connections.models.xml.menu;

import org.w3c.dom.NamedNodeMap;

/**
 * Colours and icon of a menu item in its selected or unselected state, read from the
 * "selected" / "unselected" element of a menu XML file.
 */
public class MenuSelectItem extends MenuItemStyle {

	public void load(NamedNodeMap attributes) {
		readAttributes(attributes);
	}
}
