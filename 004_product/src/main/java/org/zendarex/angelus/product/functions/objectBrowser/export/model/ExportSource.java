/*
 * Plain holder for one export job: schema, table, query text, triggering action and output file
 * name, with buildSql able to derive the query.
 */
package org.zendarex.angelus.product.functions.objectBrowser.export.model;

import org.zendarex.angelus.product.functions.objectBrowser.export.action.ExportSelectAction;

public class ExportSource {

	private String schema;
	private String table;
	private String sql;
	private ExportSelectAction action;
	private String fileName;

	/**
	 * Writes only sql, leaving the schema and table fields as they were; a null argument returns
	 * early and keeps any earlier sql. Example: ("HR", "EMP") gives "SELECT * FROM HR.EMP".
	 */
	public void buildSql(String schema, String table) {
		if(schema == null || table == null) return;
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM ").append(schema).append(".").append(table);
		this.sql = sb.toString();
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getSchema() {
		return schema;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getTable() {
		return table;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getSql() {
		return sql;
	}

	public void setAction(ExportSelectAction action) {
		this.action = action;
	}

	public ExportSelectAction getAction() {
		return action;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

}
