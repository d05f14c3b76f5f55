/*
 * Collects schema-qualified functions or procedures and grantee names, then turns them into one
 * GRANT EXECUTE statement per object. Callers fill the object list with addSchemaNameList and the
 * grantees with addAuthorizationList. They set fromId to pick the object keyword, optionally set
 * withGrantOpt, and call makeGrantStatement. clearLists resets both lists for reuse, and the
 * connection key and current schema are only stored for callers.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.util.ArrayList;
import java.util.List;

public class GrantFunctionProcedureModel {
	
	private List<GrantObjectSchemaNameModel> objList = null;
	
	/**
	 * Stays null until addAuthorizationList first runs, so makeGrantStatement needs at least one
	 * grantee added whenever an object is listed.
	 */
	private List<String> authoList = null;
	
	private String fromId = null;
	
	private String currentSchema = "";
	
	private String connectionKey = null;
	
	private boolean withGrantOpt = false;
	
	// Constructor
	public GrantFunctionProcedureModel() {

		this.objList = new ArrayList<>();

	}	
	public void addSchemaNameList(String schema, String name) {

		GrantObjectSchemaNameModel model = new GrantObjectSchemaNameModel();
		model.setSchema(schema);
		model.setName(name);
		this.objList.add(model);

	}
	/**
	 * Returns each object as a two-element row of schema then name, or null rather than an empty
	 * list when no object has been added.
	 */
	public List<Object> getSchemaNameList() {

		List<Object> schemaNameList = null;
		if (this.objList != null && this.objList.size() > 0) {
			schemaNameList = new ArrayList<>();
			GrantObjectSchemaNameModel model = null;
			List<Object> row = null;
			for (int i = 0; i < this.objList.size(); i++) {
				model = this.objList.get(i);
				row = new ArrayList<>();
				row.add(model.getSchema());
				row.add(model.getName());
				schemaNameList.add(row);
			}
		}
		return schemaNameList;

	}
	public void addAuthorizationList(String autho) {

		if (this.authoList == null) {
			this.authoList = new ArrayList<>();
		}
		this.authoList.add(autho);

	}
	/**
	 * Builds one line per object, and fromId must be set. "Function" adds FUNCTION, "Procedure"
	 * adds PROCEDURE, and any other value adds no keyword. Example: object S.F1, grantees U1 and
	 * U2, fromId "Function" and the grant option on give GRANT EXECUTE ON SPECIFIC FUNCTION S.F1
	 * TO U1, U2 WITH GRANT OPTION;
	 */
	public String makeGrantStatement() {

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < this.objList.size(); i++) {
			sb.append("GRANT EXECUTE ON SPECIFIC ");
			if (this.fromId.equals("Function")) {
				sb.append("FUNCTION ");
			} else if (this.fromId.equals("Procedure")) {
				sb.append("PROCEDURE ");
			}
			GrantObjectSchemaNameModel model = this.objList.get(i);
			sb.append(model.getSchema()).append(".").append(model.getName()).append(" TO ");
			for (int j = 0; j < this.authoList.size(); j++) {
				sb.append(this.authoList.get(j));
				// The separator goes between grantees only, never after the last one.
				if (j < this.authoList.size() - 1) {
					sb.append(", ");
				}
			}					
			if (this.withGrantOpt) {
				sb.append(" WITH GRANT OPTION");
			}
			sb.append(";\n");
		}
		return sb.toString();
		
	}
	/**
	 * authoList may still be null here if no grantee was ever added.
	 */
	public void clearLists() {

		this.objList.clear();
		if (this.authoList != null) {
			this.authoList.clear();
		}

	}
	
	// getter and setter
	public String getFromId() {
		
		return this.fromId;
	}
	public void setFromId(String fromId) {
		
		this.fromId = fromId;
	}
	public void setCurrentSchema(String currentSchema) {
		
		this.currentSchema = currentSchema;
	}
	public String getCurrentSchema() {
		
		return this.currentSchema;
	}
	public void setConnectionKey(String connectionKey) {
		
		this.connectionKey = connectionKey;
	}	
	public String getConnectionKey() {
		
		return this.connectionKey;
	}		
	public void setWithGrantOpt(boolean withGrantOpt) {
		
		this.withGrantOpt = withGrantOpt;
	}
	public boolean isWithGrantOpt() {
		
		return this.withGrantOpt;
	}
}
