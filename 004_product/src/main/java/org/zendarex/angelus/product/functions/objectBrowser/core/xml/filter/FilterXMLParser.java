/*
 * Turns a validated filter XML document into a HashMap of FilterItems keyed by sqlid, using
 * recursive process calls. filterInfos builds the map, each filterItem becomes a FilterItem whose
 * attributes are read before its children, and each paramItem is appended to the parent passed
 * down. Text and other non-element nodes return null and are skipped.
 */
package org.zendarex.angelus.product.functions.objectBrowser.core.xml.filter;

import java.util.HashMap;

import org.zendarex.angelus.product.core.xml.IParamItemUsable;
import org.zendarex.angelus.product.core.xml.ParamItem;
import org.zendarex.develop.framework.parser.xml.XMLParser;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FilterXMLParser extends XMLParser {

	public Object process(Node node, Object parentNode) {
		Object rtn = null;
		if (node instanceof Element) {
			if (node.getNodeName().equals("filterInfos")) {
					HashMap root = new HashMap();
					NodeList children = node.getChildNodes();
					for (int i = 0; i < children.getLength(); i++) {
						FilterItem child = (FilterItem) this.process(children.item(i), null);
						if (child != null)
							root.put(child.getSqlId(), child);
					}
				rtn = root;
			}
			else if (node.getNodeName().equals("filterItem")) {
				FilterItem item = new FilterItem();
				NamedNodeMap attributes = node.getAttributes(); 
				item.loadFromXML(attributes);
				NodeList children = node.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					// The FilterItem itself is passed as parent, so its paramItem children land in
					// its own list.
					this.process(children.item(i), item);
				}
				rtn = item;
			}
			else if (node.getNodeName().equals("paramItem")) {
				ParamItem item = new ParamItem();
				NamedNodeMap attributes = node.getAttributes(); 
				item.loadFromXML(attributes);
				
				((IParamItemUsable)parentNode).addParamItem(item);
			}
		}
		return rtn;
	}
}
