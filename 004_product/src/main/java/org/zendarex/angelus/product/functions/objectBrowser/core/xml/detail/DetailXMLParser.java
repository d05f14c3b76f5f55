/*
 * Builds objects from a parsed detail-definition DOM tree through recursive process calls, passing
 * the object being built down as parentNode. A detailInfos root becomes a HashMap keyed by each
 * child DetailItem's id. Each detailItem, detail or sqlItem is filled from its attributes, and
 * nested paramItem, detail and sqlItem elements are attached to whatever parent was passed down.
 * That parent must implement the matching interface for each child. Element order matters: a
 * detail or sqlItem copies only the paramItems its parent has collected so far. Text and comment
 * nodes fall through and return null.
 */
package org.zendarex.angelus.product.functions.objectBrowser.core.xml.detail;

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

	public Object process(Node node, Object parentNode) {
		Object rtn = null;
		if (node instanceof Element) {
			// The root map is the only value handed back to the caller of parse; every other
			// object is reachable only through it.
			if (node.getNodeName().equals("detailInfos")) {
					HashMap root = new HashMap();
					NodeList children = node.getChildNodes();
					for (int i = 0; i < children.getLength(); i++) {
						// Children are processed with a null parent, and a null result (whitespace
						// text, comments) is skipped rather than stored.
						DetailItem child = (DetailItem) this.process(children.item(i), null);
						if (child != null)
							root.put(child.getId(), child);
					}
				rtn = root;
			}
			else if (node.getNodeName().equals("detailItem")) {
				DetailItem item = new DetailItem();
				NamedNodeMap attributes = node.getAttributes(); 
				// Attributes are loaded before the children are walked, so the item's own values
				// are set when nested elements are attached to it.
				item.loadFromXML(attributes);
				NodeList children = node.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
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
			else if (node.getNodeName().equals("detail")) {
				Detail detail = new Detail();
				if(parentNode instanceof IParamItemUsable) {
					// The clone is a new list holding the same ParamItem objects. Params added to
					// the parent later do not appear in this detail, and params added to the
					// detail do not leak back into the parent.
					detail.setParamItems((ArrayList)((IParamItemUsable)parentNode).getParamItems().clone());
				}
				NamedNodeMap attributes = node.getAttributes(); 
				detail.loadFromXML(attributes);
				NodeList children = node.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					this.process(children.item(i), detail);
				}
				
				((IDetailUsable)parentNode).addDetail(detail);
				
				// Returns null on purpose: the detail is stored only through addDetail on its
				// parent, so the root loop never sees it.
				return rtn;
			}
			else if (node.getNodeName().equals("sqlItem")) {
				SqlItem item = new SqlItem();
				if(parentNode instanceof IParamItemUsable) {
					// Same snapshot as for detail: the sqlItem inherits only the parent's params
					// declared before it in the document.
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
