/*
 * Holds the target and text of a SQL COMMENT ON statement and renders it as one statement string.
 * buildCommentSql chooses the object kind in a fixed order: materialized view, then column when a
 * column is set, then table. Owner is stored and returned but is not used when building the SQL.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

public class CommentStatement {

	private String				schema			= null;
	private String				table			= null; 			// table or view name
	private String				column			= null; 			// column name
	private String				comment			= null;
	private boolean				materialized	= false;			// true for a materialized view
	private String				owner			= null;

	public String buildCommentSql() {
		StringBuffer sb = new StringBuffer();
		sb.append("COMMENT ON ");
		// The materialized flag wins over a set column, so a column name is ignored for
		// materialized views. Example: schema S, table T, column C, comment it's and flag false
		// gives COMMENT ON COLUMN S.T.C IS 'it''s'.
		if (this.materialized) {
			sb.append("MATERIALIZED VIEW ").append(this.schema).append(".").append(this.table).append(" IS ");
		} else {
			if (this.column != null) {
				sb.append("COLUMN ").append(this.schema).append(".").append(this.table).append(".").append(this.column).append(" IS ");
			} else {
				sb.append("TABLE ").append(this.schema).append(".").append(this.table).append(" IS ");
			}
		}
		// A null comment still yields a complete statement that sets the comment to an empty
		// literal.
		if (this.comment != null) {
			// quotes are doubled so the comment stays inside the SQL string literal
			sb.append("'").append(this.comment.replace("'", "''")).append("'");
		} else {
			sb.append("''");	// empty comment
		}
		return sb.toString();
	}

	public String getSchema() {
		return schema;
	}
	public void setSchema(String schema) {
		this.schema = schema;
	}
	public String getTable() {
		return table;
	}
	public void setTable(String table) {
		this.table = table;
	}
	public String getColumn() {
		return column;
	}
	public void setColumn(String column) {
		this.column = column;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setMaterialized(boolean materialized) {
		this.materialized = materialized;
	}

	public boolean isMaterialized() {
		return materialized;
	}

}
