/*
 * Carries one table's schema name, table name, remark and column name list through plain getters
 * and setters that do no checking.
 */
package org.zendarex.angelus.product.functions.sub.sqlAssist.model;

import java.util.List;

/**
 * 어시스트 정보
*/
public class AssistInfo {

	/**
	 * 칼럼 리스트
	 */
	private List<String> columns;
	
	/**
	 * 스키마 이름
	 */
	private String schemaName;
	
	/**
	 * 테이블 이름
	 */
	private String tableName;
	
	/**
	 * 설명
	 */
	private String remark;
	
	
	/**
	 * The list is stored and returned as given, so later changes made through either reference
	 * show up in both.
	 */
	public List<String> getColumns() {
		return columns;
	}
	public void setColumns(List<String> columns) {
		this.columns = columns;
	}
	public String getSchemaName() {
		return schemaName;
	}
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getRemark() {
		return remark;
	}
}
