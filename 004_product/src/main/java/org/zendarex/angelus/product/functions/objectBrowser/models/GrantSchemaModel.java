/*
 * Collects schema names, privilege names and grantees, and builds one GRANT ... ON SCHEMA
 * statement per schema, each carrying the full privilege and grantee lists. Schemas are plain
 * names, not schema-qualified objects. makeGrantStatement reads all three lists, so privileges and
 * grantees must be added before it runs, and clearLists empties them for reuse.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.util.ArrayList;
import java.util.List;

public class GrantSchemaModel {
	
	private List<String> schemaList = null;
	
	private List<String> privList = null;
	
	private List<String> authoList = null;
	
	private String fromId = null;
	
	private String connectionKey = null;
	
	private boolean withGrantOpt = false;
	
	// Constructor
	public GrantSchemaModel() {

		this.schemaList = new ArrayList<>();

	}	
	public void addSchemaList(String schemaName) {
		
		this.schemaList.add(schemaName);
	}
	/**
	 * Returns the internal list itself, not a copy.
	 */
	public List<String> getSchemaList() {
		
		return this.schemaList;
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
	 * Example: schemas A and B, privilege CREATEIN and grantee U1 give GRANT CREATEIN ON SCHEMA A
	 * TO U1; then the same line for B, each ending in WITH GRANT OPTION when the flag is set. With
	 * no schemas the result is an empty string.
	 */
	public String makeGrantStatement() {

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < this.schemaList.size(); i++) {
			sb.append("GRANT ");
			for (int j = 0; j < this.privList.size(); j++) {
				sb.append(this.privList.get(j));
				if (j < this.privList.size() - 1) {
					sb.append(", ");
				}
			}
			sb.append(" ON SCHEMA ").append(this.schemaList.get(i)).append(" TO ");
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
	public void clearLists() {

		this.schemaList.clear();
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
