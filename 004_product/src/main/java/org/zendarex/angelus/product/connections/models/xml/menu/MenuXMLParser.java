/*
 * Builds a MenuItemNode tree from a DOM menu definition by calling process recursively on each
 * element. A "menu" element becomes a root node with no parent, and each "menuItem" becomes a node
 * linked to the parentNode it was called with, loaded from its attributes. A "menuItem" is dropped
 * when its customer name differs from the license's. "selected", "unselected" and "action"
 * elements create no node; they set values on the MenuItemNode passed as parentNode. Text and
 * other non-element nodes return null, and every caller's null check skips them.
 */
package org.zendarex.angelus.product.connections.models.xml.menu;

import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.develop.framework.parser.xml.XMLParser;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 기능 메뉴 파서
 *
 */
public class MenuXMLParser extends XMLParser {

	/**
	 * 데이터 변환
	 * 
	 * @param node 입력 데이터
	 * @param parentNode 부모 노드 정보
	 */
	@SuppressWarnings("unchecked")
	public Object process(Node node, Object parentNode) {
		MenuItemNode menuItem = null;
		
		if (node instanceof Element) {
			if (node.getNodeName().equals("menu")) {
				menuItem = new MenuItemNode();
				
				NodeList children = node.getChildNodes();
				
				for (int j = 0; j < children.getLength(); j ++) {
					// The new node is passed down as parent, so nested selected, unselected and
					// action elements write onto it and return null instead of being added as
					// children.
					MenuItemNode child = (MenuItemNode) this.process(children.item(j), menuItem);
					if (child != null) {
						menuItem.addChild(child);
					}
				}
				return menuItem;
			} else if (node.getNodeName().equals("menuItem")) {
				menuItem = new MenuItemNode((MenuItemNode) parentNode);
				menuItem.setNodeName(node.getNodeName());
				
				NamedNodeMap attributes = node.getAttributes();
				menuItem.load(attributes);
				
				LicenseInfo licenseInfo = PluginInstance.getInstance().getLicenseInfo();
				
				// 고객사가 지정된 항목은 라이선스의 고객사와 일치할 때만 포함한다
				if (menuItem.getCustomerName() != null) {
					// Returning here, before the children loop, drops the whole subtree under a
					// non-matching menuItem, not just this node.
					if (!licenseInfo.getCustomerName().equals(menuItem.getCustomerName())) {
						return null;
					}
				}
				
				NodeList children = node.getChildNodes();
				
				for (int j = 0; j < children.getLength(); j ++) {
					MenuItemNode child = (MenuItemNode) this.process(children.item(j), menuItem);
					if (child != null) {
						menuItem.addChild(child);
					}
				}
				
				return menuItem;
			} else if (node.getNodeName().equals("selected") || node.getNodeName().equals("unselected")) {
				MenuSelectItem selectItem = new MenuSelectItem();
				
				NamedNodeMap attributes = node.getAttributes();
				selectItem.load(attributes);
				
				// The MenuSelectItem is stored on the parent rather than returned, so execution
				// falls through to the final return with menuItem still null.
				if (node.getNodeName().equals("selected")) {
					((MenuItemNode) parentNode).setSelected(selectItem);
				} else {
					((MenuItemNode) parentNode).setUnselected(selectItem);
				}
			} else if (node.getNodeName().equals("action")) {
				NamedNodeMap attributes = node.getAttributes();
				Node att;

				int n = attributes.getLength();

				for (int i = 0; i < n; i++) {
					att = attributes.item(i);
					if (att.getNodeName().equals("class")) {
						((MenuItemNode) parentNode).setAction(att.getNodeValue());
					}
				}
			}
		}
		
		// Reached only for selected, unselected and action elements and for non-element nodes, so
		// the result is null and the caller adds no child.
		return menuItem;
	}

}
