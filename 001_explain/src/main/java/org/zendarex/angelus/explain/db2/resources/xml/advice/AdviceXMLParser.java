/*
 * Turns an advice XML element into a LinkedHashMap of AdviceItem objects keyed by their id, in
 * document order. process calls itself on each child of an "advice" element. An "adviceItem"
 * element is loaded from its attributes, and any other node yields null and is skipped.
 */
package org.zendarex.angelus.explain.db2.resources.xml.advice;

import java.util.LinkedHashMap;

import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.parser.xml.XMLParser;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdviceXMLParser extends XMLParser implements IExported
{
	public AdviceXMLParser()
	{
	}
	
	public Object process(Node node, Object parentNode)
	{
		LinkedHashMap adviceList = null;

		if(node instanceof Element)
		{
			//	parse advice item information
			if(node.getNodeName().equals("advice"))	//	부모
			{
				adviceList = new LinkedHashMap();
				NodeList children = node.getChildNodes();
				// Child text and whitespace nodes are not elements, so they return null and are
				// dropped. A repeated id replaces the earlier item but keeps the earlier position
				// in the map.
				for(int i = 0; i < children.getLength(); i++){
					AdviceItem child = (AdviceItem) process(children.item(i), node);
					if(child != null){
						adviceList.put(child.getId(), child);
					}
				}
				return adviceList;
			}
			else if (node.getNodeName().equals("adviceItem"))	//	자식
			{
				AdviceItem adviceItem = new AdviceItem();
				NamedNodeMap attributes = node.getAttributes();
				adviceItem.loadFromXML(attributes);
				return adviceItem;
			}
		}

		// Reached for non-elements and for elements with other names, and returns null.
		return adviceList;
	}
}
