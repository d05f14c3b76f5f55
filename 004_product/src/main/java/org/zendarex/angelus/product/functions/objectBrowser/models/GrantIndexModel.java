/*
 * Collects schema-qualified indexes and grantee names and turns them into one GRANT CONTROL ON
 * INDEX statement per index. Indexes go in through addSchemaNameList and grantees through
 * addAuthorizationList. makeGrantStatement then builds the text, and clearLists empties both
 * lists. There is no privilege list or grant option, and fromId, current schema and connection key
 * are only held for callers.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.util.ArrayList;
import java.util.List;

public class GrantIndexModel {
	
	private List<GrantObjectSchemaNameModel> objList = null;
	
	/**
	 * Null until the first addAuthorizationList call, while makeGrantStatement reads it without a
	 * null check whenever any index is listed.
	 */
	private List<String> authoList = null;
	
	private String fromId = null;
	
	private String currentSchema = "";
	
	private String connectionKey = null;
	
	// Constructor
	public GrantIndexModel() {

		this.objList = new ArrayList<>();

	}	
	public void addSchemaNameList(String schema, String name) {

		GrantObjectSchemaNameModel model = new GrantObjectSchemaNameModel();
		model.setSchema(schema);
		model.setName(name);
		this.objList.add(model);

	}
	/**
	 * Rows are lists of schema then name in insertion order, and null is returned, not an empty
	 * list, when no index was added.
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
	 * Example: indexes S.I1 and S.I2 with grantee U1 yield two lines, GRANT CONTROL ON INDEX S.I1
	 * TO U1; and the same for S.I2. With no indexes the result is an empty string.
	 */
	public String makeGrantStatement() {

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < this.objList.size(); i++) {
			sb.append("GRANT CONTROL ON INDEX ");			
			GrantObjectSchemaNameModel model = this.objList.get(i);
			sb.append(model.getSchema()).append(".").append(model.getName()).append(" TO ");
			for (int j = 0; j < this.authoList.size(); j++) {
				sb.append(this.authoList.get(j));
				if (j < this.authoList.size() - 1) {
					sb.append(", ");
				}
			}					
			sb.append(";\n");
		}
		return sb.toString();
		
	}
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
}
