/*
 * Holds one advice entry whose id, title, text and enable flag come from an XML element's
 * attributes. loadFromXML decodes the string attributes with the document's declared encoding and
 * routes every value through the setters, so setText's escape handling applies to loaded text.
 */
package org.zendarex.angelus.explain.db2.resources.xml.advice;

import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.StringUtils;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AdviceItem implements IExported{
	private String id = null;
	private String title = null;
	private String text = null;
	private boolean enable = true;
	
	public void loadFromXML(NamedNodeMap attrs){
		Node item = null;
		String encoding =null;
		
		for (int i=0;i<attrs.getLength();i++){
			item = attrs.item(i);
			// Per the DOM API, getXmlEncoding returns null when the document declares no encoding.
			encoding = item.getOwnerDocument().getXmlEncoding();
			if (item.getNodeName().equals("id")){
				setId(StringUtils.getStrEncoding(item.getNodeValue(), encoding));
			}else if (item.getNodeName().equals("title")){
				setTitle(StringUtils.getStrEncoding(item.getNodeValue(), encoding));
			}else if (item.getNodeName().equals("text")){
				setText(StringUtils.getStrEncoding(item.getNodeValue(), encoding));
			}else if (item.getNodeName().equals("enable")){
				// Any value other than a case-insensitive "true" gives false. If the attribute is
				// absent, enable stays true.
				setEnable(Boolean.parseBoolean(item.getNodeValue()));
			}
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		// Turns the two-character sequences backslash-n and backslash-t into real newline and tab
		// characters. text must be non-null.
		this.text = text.replaceAll("\\\\n", "\n").replaceAll("\\\\t", "\t");
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
