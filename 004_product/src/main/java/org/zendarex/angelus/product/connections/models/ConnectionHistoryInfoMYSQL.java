/*
 * Holds MySQL-specific settings for a saved connection: a role, default and catalog schemas, and
 * schema and isolation-level choices for the SQL workspace and iterator. Both constructors store
 * kind code 4 and then pass the map or saved line to the inherited setMap or setString, which are
 * not overridden here. The fields declared in this class are written only by their setters.
 */
package org.zendarex.angelus.product.connections.models;

import java.util.Map;

public class ConnectionHistoryInfoMYSQL extends ConnectionHistory {
	
	private static final long serialVersionUID = -7048600025781076451L;

	/**
	 * Backs the overridden getRole and setRole; a setRole call reached from the base loader during
	 * construction sticks, since this initializer runs before the constructor body.
	 */
	private String role = "None";

	private String defaultSchema = null;
	private String catalogSchema = null;
	private String sqlWorkspaceSchema = null;
	private String sqlWorkspaceIsolationLevel = null;

	private String sqlIteratorSchema = null;
	private String sqlIteratorIsolationlevel = null;

	public ConnectionHistoryInfoMYSQL(Map paramMap) {
		super.setKindOfDB(4);
		this.setMap(paramMap);
	}

	public ConnectionHistoryInfoMYSQL(String paramString) {
		super.setKindOfDB(4);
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
		// Every instance field declared here is a String, so any field copy made by the base clone
		// shares only immutable values.
		return super.clone();
	}
}
