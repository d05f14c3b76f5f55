package org.zendarex.angelus.product.functions.sqlWorkspace.models;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class InputFileModel {
	
	private String title = null;
	private String tabId = null;
	private String sql = null;
	private String memo = null;
	
	private IFile file = null;

	public InputFileModel() {
		super();
	}

	/**
	 * Reads only the title and tabId attributes and ignores the rest. A null map leaves both
	 * fields unchanged.
	 */
	public void loadFromXml(NamedNodeMap attributes) {
		if (attributes != null) {
			for (int i=0; i<attributes.getLength(); i++) {
				Node att = attributes.item(i);
				if (att.getNodeName().equals("title")) {
					this.title = att.getNodeValue();
				} else if (att.getNodeName().equals("tabId")) {
					this.tabId = att.getNodeValue();
				}
			}
		}
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Turns "&amp;" back into "&" and stores the result in the field, so the title stays unescaped
	 * from this call on. This is the reverse of the replacement made in WorkReportModel.
	 */
	public String getTitle() {
		if (this.title != null)
			this.title = this.title.replaceAll("&amp;", "&");
		return this.title;
	}
	
	public void setTabId(String tabId) {
		this.tabId = tabId;
	}
	
	public String getTabId() {
		return this.tabId;
	}
	
	public void setSql(String sql) {
		this.sql = sql;
	}
	
	public String getSql() {
		return this.sql;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
	
	public String getMemo() {
		return this.memo;
	}
	
	public IFile getFile() {
		return file;
	}

	public void setFile(IFile file) {
		this.file = file;
	}
	
}
