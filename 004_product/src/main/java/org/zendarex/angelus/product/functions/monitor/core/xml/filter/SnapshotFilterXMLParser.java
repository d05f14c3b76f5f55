/*
 * Turns a parsed snapshot filter DOM into objects through recursive calls to process. The
 * snapshotFilterInfos element becomes a HashMap keyed by sqlid, and each snapshotFilterItem
 * becomes a SnapshotFilterItem. Each paramItem is attached to the object passed down as
 * parentNode.
 */
package org.zendarex.angelus.product.functions.monitor.core.xml.filter;

import java.util.HashMap;

import org.zendarex.angelus.product.core.xml.IParamItemUsable;
import org.zendarex.angelus.product.core.xml.ParamItem;
import org.zendarex.develop.framework.parser.xml.XMLParser;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * スナップショットフィルタ情報をパースするParser<br/>
 * 
 */
public class SnapshotFilterXMLParser extends XMLParser {
	
	/** 
	 * スナップショットフィルタ情報部分について処理を行うParser。
	 */
	public Object process(Node node,Object parentNode) {
		Object rtn = null;

    	// Text, comment and other non-element nodes fall through and return null, which the loop
    	// at the list level skips.
    	if (node instanceof Element) {
    		if (node.getNodeName().equals("snapshotFilterInfos")) {
				//
				// スナップショットフィルタ一覧のバインド
				//
				HashMap root = new HashMap();
				NodeList children = node.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					SnapshotFilterItem child = (SnapshotFilterItem)process(children.item(i),null);
					if (child!=null) {
						// A duplicate sqlid replaces the earlier item, and an item with no sqlid
						// is stored under the null key.
						root.put(child.getSqlId(),child);
					}
				}
				rtn = root;
			}
			else if(node.getNodeName().equals("snapshotFilterItem")) {
				//
				// スナップショットフィルタのバインド
				//
				SnapshotFilterItem item = new SnapshotFilterItem();
				NamedNodeMap attributes = node.getAttributes();
				item.loadFromXML(attributes);
				NodeList children = node.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					// Return values are discarded here; paramItem children take effect through
					// addParamItem on item.
					process(children.item(i),item);
				}
				rtn = item;
			}
			else if(node.getNodeName().equals("paramItem")) {
				//
				// パラメータのバインド
				//
				ParamItem item = new ParamItem();
				NamedNodeMap attributes = node.getAttributes();
				item.loadFromXML(attributes);
				((IParamItemUsable)parentNode).addParamItem(item);
			}
		}
		return rtn;
	}
}
