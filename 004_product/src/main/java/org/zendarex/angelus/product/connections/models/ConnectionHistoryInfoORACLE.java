/*
 * Holds Oracle-specific settings for a saved connection: a role, default and catalog schemas,
 * workspace and iterator schemas, and plan table and XPLAN display and format strings for the SQL
 * workspace. Both constructors store kind code 3 and then load the shared state through the
 * inherited setMap or setString, which are not overridden here. Unlike the DB2 model, no setter
 * here substitutes the user for null, and no isolation-level fields are kept.
 */
package org.zendarex.angelus.product.connections.models;

import java.util.Map;

public class ConnectionHistoryInfoORACLE extends ConnectionHistory {
	private static final long serialVersionUID = 2315339889949523764L;

	/**
	 * The role accessors are overridden to read and write this field; because field initializers
	 * run before the constructor body, a setRole call reached from the base loader during
	 * construction keeps its value rather than being reset to "None".
	 */
	private String role = "None";
	private String defaultSchema = null;
	private String catalogSchema = null;
	
	private String sqlWorkspaceSchema = null;
	private String sqlIteratorSchema = null;

	//SQL WorkSpace Optimization XPLAN(M&D) Parameter
	private String planTable = null;
	private String xplanDisplay = null;
	/**
	 * Stays null until setXplanFormat is called; nothing in this class derives a default.
	 */
	private String xplanFormat = null;

	public ConnectionHistoryInfoORACLE(Map paramMap) {
		super.setKindOfDB(3);
		this.setMap(paramMap);
	}

	public ConnectionHistoryInfoORACLE(String paramString) {
		super.setKindOfDB(3);
		this.setString(paramString);
	}

	@Override
	public String getRole() {
		return role;
	}

	@Override
	public void setRole(String role) {
		this.role = role;
	}

	public String getDefaultSchema() {
		return defaultSchema;
	}

	public void setDefaultSchema(String defaultSchema) {
		this.defaultSchema = defaultSchema;
	}
	
	public String getSQLWorkspaceSchema() {
		return sqlWorkspaceSchema;
	}

	public void setSQLWorkspaceSchema(String queryViewSchema) {
		this.sqlWorkspaceSchema = queryViewSchema;
	}
	
	public String getSQLIteratorSchema() {
		return sqlIteratorSchema;
	}

	public void setSQLIteratorSchema(String timerSQLSchema) {
		this.sqlIteratorSchema = timerSQLSchema;
	}

	/**
	 * planTable 을 지정할 수 있음
	 * @param planTable
	 */
	public void setPlanTable(String planTable) {
		this.planTable = planTable;
	}
	
	/**
	 * planTable 정보를 얻을 수 있음
	 * @return planTable
	 */
	public String getPlanTable() {
		return this.planTable;
	}
	
	/**
	 * XPlan Display String을 지정할 수 있음
	 * @param xplanDisplay
	 */
	public void setXplanDisplay(String xplanDisplay) {
		this.xplanDisplay = xplanDisplay;
	}
	
	/**
	 * XPlan Display String을 얻을 수 있음
	 * @return xplanDisplay
	 */
	public String getXplanDisplay() {
		return this.xplanDisplay;
	}

	public String getXplanFormat() {
		return xplanFormat;
	}

	public void setXplanFormat(String format) {
		this.xplanFormat = format;
	}
	
	public String getCatalogSchema() {
		return catalogSchema;
	}

	public void setCatalogSchema(String catalogSchema) {
		this.catalogSchema = catalogSchema;
	}


	@Override
	public Object clone() throws CloneNotSupportedException {
		// Every instance field declared here is a String, so any field copy made by the base clone
		// shares only immutable values.
		return super.clone();
	}
}
