/*
 * Holds one editor tab's title, id, content, label and workspace file. Title and tabId can be read
 * from the attributes of an XML DOM element through loadAttributes; all other fields are set
 * individually. Reading the title unescapes "&amp;", which pairs with the escaping done elsewhere
 * when titles are written out.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.model;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class EditorTab {

	private String title = null;

	private String tabId = null;

	private String content = null;

	private String label = null;

	private IFile file = null;


	//----------------------------------------------------------------
	//Methodendeﬁnitionen
	//----------------------------------------------------------------

	/**
	 * Liest die Attribute title und tabId aus.
	 * 
	 * @param attrs    NamedNodeMap
	 * 
	 */
	public void loadAttributes(NamedNodeMap attrs){
		// A null map leaves title and tabId unchanged. Name matching is case-sensitive, so an
		// attribute named "Title" is skipped, and attributes other than title and tabId are
		// ignored.
		Node currentNode = null;

		if (attrs != null) {
			//Cointainerattribute analysieren
			for (int i = 0; i < attrs.getLength(); i++) {
				currentNode = attrs.item(i);
				// A value read here overwrites any title set earlier through setTitle.
				if (currentNode.getNodeName().equals("title")) this.title = currentNode.getNodeValue();
				else if (currentNode.getNodeName().equals("tabId")) this.tabId = currentNode.getNodeValue();
			}	
		}
	}

	public void setTitle(String value){
		this.title = value;
	}

	public String getTitle(){
		// Each read rewrites the stored title. For example "&amp;amp;" becomes "&amp;" on the
		// first call and "&" on the second.
		if (this.title != null) this.title = this.title.replaceAll("&amp;", "&");
		return this.title;
	}

	public void setTabId(String value){
		this.tabId = value;
	}

	public String getTabId(){
		return this.tabId;
	}

	public void setContent(String value){
		this.content = value;
	}

	public String getContent(){
		return this.content;
	}

	public void setLabel(String value){
		this.label = value;
	}

	public String getLabel(){
		return this.label;
	}

	public IFile getFile() {
		return this.file;
	}

	public void setFile(IFile file) {
		this.file = file;
	}
}
