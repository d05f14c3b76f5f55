/*
 * Holds SQL Server-specific settings for a saved connection: a role, default and catalog schemas,
 * and schema and isolation-level choices for the SQL workspace and iterator. Both constructors
 * store kind code 7 and then load the shared state through the inherited setMap or setString,
 * which are not overridden here. The fields declared in this class change only through their
 * setters.
 */
package org.zendarex.angelus.product.connections.models;

import java.util.Map;

public class ConnectionHistoryInfoMSSQL extends ConnectionHistory {
	private static final long serialVersionUID = -6157429964565004884L;
	
	/**
	 * The role accessors are overridden to use this field; because field initializers run before
	 * the constructor body, a setRole call made from the base setMap or setString during
	 * construction keeps its value instead of reverting to "None".
	 */
	private String role = "None";
	private String defaultSchema = null;
	private String catalogSchema = null;

	private String sqlWorkspaceSchema = null;
	private String sqlWorkspaceIsolationLevel = null;

	private String sqlIteratorSchema = null;
	private String sqlIteratorIsolationlevel = null;

	public ConnectionHistoryInfoMSSQL(Map paramMap) {
		super.setKindOfDB(7);
		this.setMap(paramMap);
	}

	public ConnectionHistoryInfoMSSQL(String paramString) {
		super.setKindOfDB(7);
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

	public String getSQLWorkspaceIsolationLevel() {
		return sqlWorkspaceIsolationLevel;
	}

	public void setSQLWorkspaceIsolationLevel(String queryViewIsolationLevel) {
		this.sqlWorkspaceIsolationLevel = queryViewIsolationLevel;
	}

	public String getSQLIteratorSchema() {
		return sqlIteratorSchema;
	}

	public void setSQLIteratorSchema(String timerSQLSchema) {
		this.sqlIteratorSchema = timerSQLSchema;
	}

	public String getSQLIteratorIsolationLevel() {
		return sqlIteratorIsolationlevel;
	}

	public void setSQLIteratorIsolationLevel(String timerIsolationlevel) {
		this.sqlIteratorIsolationlevel = timerIsolationlevel;
	}

	public String getCatalogSchema() {
		return catalogSchema;
	}

	public void setCatalogSchema(String catalogSchema) {
		this.catalogSchema = catalogSchema;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// All instance fields declared here are Strings, so any field copy made by the base clone
		// shares only immutable values.
		return super.clone();
	}
}
