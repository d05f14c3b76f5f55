/*
 * Collects schema-qualified packages, privilege names and grantees, and builds one GRANT ... ON
 * PACKAGE statement per package, applying the same privileges and grantees to each. Lists are
 * filled with addSchemaNameList, addPrivilegeList and addAuthorizationList. makeGrantStatement
 * then renders them, and clearLists empties them for reuse. The grant option flag appends WITH
 * GRANT OPTION to every line, while fromId, current schema and connection key are only stored.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.util.ArrayList;
import java.util.List;

public class GrantPackageModel {
	
	/**
	 * Created in the constructor, so it is never null; the privilege and grantee lists are created
	 * lazily on their first add.
	 */
	private List<GrantObjectSchemaNameModel> pkgList = null;
	
	private List<String> privList = null;
	
	private List<String> authoList = null;
	
	private String fromId = null;
	
	private String currentSchema = "";
	
	private String connectionKey = null;
	
	private boolean withGrantOpt = false;
	
	// Constructor
	public GrantPackageModel() {

		this.pkgList = new ArrayList<>();

	}	
	/**
	 * The seq parameter is stored as the package name.
	 */
	public void addSchemaNameList(String schema, String seq) {

		GrantObjectSchemaNameModel model = new GrantObjectSchemaNameModel();
		model.setSchema(schema);
		model.setName(seq);
		this.pkgList.add(model);

	}
	public List<Object> getSchemaNameList() {

		List<Object> schemaNameList = null;
		if (this.pkgList != null && this.pkgList.size() > 0) {
			schemaNameList = new ArrayList<>();
			GrantObjectSchemaNameModel model = null;
			List<Object> row = null;
			for (int i = 0; i < this.pkgList.size(); i++) {
				model = this.pkgList.get(i);
				row = new ArrayList<>();
				row.add(model.getSchema());
				row.add(model.getName());
				schemaNameList.add(row);
			}
		}
		return schemaNameList;

	}	
	public void addPrivilegeList(String priv) {

		if (this.privList == null) {
			this.privList = new ArrayList<>();
		}
		this.privList.add(priv);

	}
	public void addAuthorizationList(String autho) {

		if (this.authoList == null) {
			this.authoList = new ArrayList<>();
		}
		this.authoList.add(autho);

	}
	/**
	 * Needs at least one privilege and one grantee added whenever a package is listed, since both
	 * lists start null. Example: package S.P, privileges BIND and EXECUTE, and grantee U1 give
	 * GRANT BIND, EXECUTE ON PACKAGE S.P TO U1;
	 */
	public String makeGrantStatement() {

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < this.pkgList.size(); i++) {
			sb.append("GRANT ");
			for (int j = 0; j < this.privList.size(); j++) {
				sb.append(this.privList.get(j));
				if (j < this.privList.size() - 1) {
					sb.append(", ");
				}
			}
			sb.append(" ON PACKAGE ");
			GrantObjectSchemaNameModel model = this.pkgList.get(i);
			sb.append(model.getSchema()).append(".").append(model.getName()).append(" TO ");
			for (int j = 0; j < this.authoList.size(); j++) {
				sb.append(this.authoList.get(j));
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
	 * The null checks cover lists that were never created because nothing was added to them.
	 */
	public void clearLists() {

		this.pkgList.clear();
		if (this.privList != null) {
			this.privList.clear();
		}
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
	public String getCurrentSchema() {
		
		return this.currentSchema;
	}
	public void setCurrentSchema(String currentSchema) {
		
		this.currentSchema = currentSchema;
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
