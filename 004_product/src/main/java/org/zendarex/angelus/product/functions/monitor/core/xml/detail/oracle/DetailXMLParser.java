/*
 * Turns the DOM of a detail file into objects by recursing through process. The object built for
 * an element is passed down as the parent of its children. Only detailInfos and detailItem
 * elements return a value. paramItem, detail and sqlItem attach themselves to the parent they are
 * handed.
 */
package org.zendarex.angelus.product.functions.monitor.core.xml.detail.oracle;

import java.util.ArrayList;
import java.util.HashMap;

import org.zendarex.angelus.product.core.xml.IParamItemUsable;
import org.zendarex.angelus.product.core.xml.ISqlItemUsable;
import org.zendarex.angelus.product.core.xml.ParamItem;
import org.zendarex.angelus.product.core.xml.SqlItem;
import org.zendarex.develop.framework.parser.xml.XMLParser;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DetailXMLParser extends XMLParser {
	
	public DetailXMLParser() {
	}
	
	public Object process(Node node, Object parentNode) {
		Object rtn = null;
		
		if (node instanceof Element) {
			if (node.getNodeName().equals("detailInfos")) {
				HashMap root = new HashMap();
				
				DetailItem child = null;
				NodeList children = node.getChildNodes();
				// Text and other non-element children return null and are skipped. An item whose
				// id repeats one already stored replaces it.
				for (int i=0; i<children.getLength(); i++) {
					child = (DetailItem)this.process(children.item(i), null);
					if (child != null) {
						root.put(child.getId(), child);
					}
				}
				rtn = root;
			} else if (node.getNodeName().equals("detailItem")) {
				DetailItem item = new DetailItem();
				NamedNodeMap attributes = node.getAttributes();
				item.loadFromXML(attributes);
				NodeList children = node.getChildNodes();
				for (int i=0; i<children.getLength(); i++) {
					this.process(children.item(i), item);
				}
				rtn = item;
			} else if (node.getNodeName().equals("paramItem")) {
				// Requires a parent implementing IParamItemUsable, such as a detailItem or detail.
				ParamItem item = new ParamItem();
				NamedNodeMap attributes = node.getAttributes();
				item.loadFromXML(attributes);
				((IParamItemUsable)parentNode).addParamItem(item);				
			} else if (node.getNodeName().equals("detail")) {
				Detail detail = new Detail();
				if (parentNode instanceof IParamItemUsable) {
					// Example: a detailItem with paramItems A and B, then a detail, gives the
					// detail [A, B]. A paramItem C after that detail reaches only the item,
					// because the clone was already taken.
					detail.setParamItems((ArrayList)((IParamItemUsable)parentNode).getParamItems().clone());
				}
				NamedNodeMap attributes = node.getAttributes();
				detail.loadFromXML(attributes);
				NodeList children = node.getChildNodes();
				for (int i=0; i<children.getLength(); i++) {
					this.process(children.item(i), detail);
				}
				((IDetailUsable)parentNode).addDetail(detail);
				// The detail is reachable only through the parent's list, so the parent must
				// implement IDetailUsable, as DetailItem does.
				return rtn;
			} else if (node.getNodeName().equals("sqlItem")) {
				SqlItem item = new SqlItem();
				if (parentNode instanceof IParamItemUsable) {
					// The parent must implement ISqlItemUsable, as Detail does.
					item.setParamItems((ArrayList)((IParamItemUsable)parentNode).getParamItems().clone());
		    	}
		    	NamedNodeMap attributes = node.getAttributes();
		    	item.loadFromXML(attributes);
		    	((ISqlItemUsable)parentNode).addSqlItem(item);
			}
		}		
		return rtn;
	}
}
