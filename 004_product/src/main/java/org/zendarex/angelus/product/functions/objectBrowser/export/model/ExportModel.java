/*
 * Adapts ExportSource to the object browser's vocabulary. The object name is stored as the table,
 * the preview action as the source's action, and the starting SQL is built by buildSql from the
 * schema and name. The connection key is the only state kept here.
 */
package org.zendarex.angelus.product.functions.objectBrowser.export.model;

import org.zendarex.angelus.product.functions.objectBrowser.export.action.ExportSelectAction;

/**
 * What the export dialog exports: the object (schema and name) chosen in the object browser, the
 * SELECT it starts from, the connection and the action that runs the preview.
 */
public class ExportModel extends ExportSource {

	private String connectionKey;

	public String getConnectionKey() {
		return connectionKey;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	public String getName() {
		return getTable();
	}

	public void setName(String name) {
		setTable(name);
	}

	public ExportSelectAction getPreviewAction() {
		return getAction();
	}

	public void setPreviewAction(ExportSelectAction action) {
		setAction(action);
	}

	/**
	 * Sets the SELECT of the whole object as the starting SQL.
	 */
	public void generateInitSql(String schema, String name) {
		buildSql(schema, name);
	}
}
