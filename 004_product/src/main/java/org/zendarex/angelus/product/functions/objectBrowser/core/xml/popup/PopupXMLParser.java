/*
 * Builds a tree of PopupItem objects from a DOM by calling process recursively, where the second
 * argument is the object the current element belongs to. A "popup" element becomes the root, and
 * each "popupItem" element becomes a child that reads its own attributes and starts with a copy of
 * its parent's parameters. "paramItem" and "clickNaviItem" elements attach themselves to their
 * parent and return null, so the loops add only PopupItem results as children.
 */
package org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup;

import java.util.ArrayList;

import org.zendarex.angelus.product.core.xml.IParamItemUsable;
import org.zendarex.angelus.product.core.xml.ParamItem;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.ClickNaviItem;
import org.zendarex.develop.framework.parser.xml.XMLParser;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PopupXMLParser extends XMLParser {

    @Override
	public Object process(Node node, Object parentNode) {
        PopupItem popupItem = null;

        if ((node instanceof Element)) {
			// The root item reads no attributes; only its child elements are processed.
			if (node.getNodeName().equals("popup")) {
                popupItem = new PopupItem();
                NodeList children = node.getChildNodes();

                for (int i = 0; i < children.getLength(); i++) {
                    PopupItem child = (PopupItem) process(children.item(i), popupItem);

                    if (child != null) {
                        popupItem.addChild(child);
                    }   // end if
                }   // end for

                return popupItem;
			} else if (node.getNodeName().equals("paramItem")) {
                ParamItem item = new ParamItem();
                NamedNodeMap attributes = node.getAttributes();

                item.loadFromXML(attributes);

                // A paramItem is stored on whichever holder encloses it and is never returned as a
                // child.
                if (parentNode instanceof PopupItem) {
                    ((PopupItem) parentNode).addParamItem(item);
                } else if(parentNode instanceof ClickNaviItem){
                	((ClickNaviItem) parentNode).addParamItem(item);
                }   // end if
			} else if (node.getNodeName().equals("popupItem")) {
                popupItem = new PopupItem((PopupItem) parentNode);

                if (parentNode instanceof IParamItemUsable) {
                    // The copy is shallow: ParamItem objects are shared, but items added to this
                    // child stay off the parent's list. Only paramItems that come before this
                    // element in the parent are inherited.
                    popupItem.setParamItems((ArrayList<?>) ((IParamItemUsable) parentNode).getParamItems().clone());
                }   // end if

                popupItem.setNodeName(node.getNodeName());

                NamedNodeMap attributes = node.getAttributes();

                popupItem.loadFromXML(attributes);

                NodeList children = node.getChildNodes();

                for (int i = 0; i < children.getLength(); i++) {
                    PopupItem child = (PopupItem) process(children.item(i), popupItem);

                    if (child != null) {
                        popupItem.addChild(child);
                    }   // end if
                }   // end for

                return popupItem;
			} else if (node.getNodeName().equals("clickNaviItem")) {
				ClickNaviItem item = new ClickNaviItem();
				NamedNodeMap attributes = node.getAttributes();
				item.loadFromXML(attributes);
				((PopupItem) parentNode).addClickNaviitem(item);
				NodeList children = node.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					// Child paramItems go to this ClickNaviItem, because it is passed as their
					// parent.
					process(children.item(i), item);
				}   // end for
			}   // end if
		}   // end if (node instanceof Element)

        // Null here means no child to add: text or comment nodes, paramItem, clickNaviItem, or any
        // unknown element.
        return popupItem;
    }   // end public Object process(Node node, Object parentNode)
}   // end public class PopupXMLParser extends XMLParser
