/*
 * Gives CommentStatement the names the object browser uses: name maps to the table, the
 * materialized-view flag to setMaterialized, and the COMMENT ON text comes from buildCommentSql.
 * Only the connection key is held here.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

/**
 * The comment of one table, view, materialized view or column being edited, with the connection
 * it is applied on.
 */
public class TableColumnCommentModel extends CommentStatement {

	private String connectionKey = null;

	public String getName() {
		return getTable();
	}

	public void setName(String name) {
		setTable(name);
	}

	public void setMView(boolean isMView) {
		setMaterialized(isMView);
	}

	/**
	 * The COMMENT ON statement that sets the current comment.
	 */
	public String getCommentCommand() {
		return buildCommentSql();
	}

	public String getConnectionKey() {
		return connectionKey;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}
}
