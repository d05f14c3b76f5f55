/*
 * Collects role names and grantees and builds a single GRANT statement that covers all roles at
 * once, unlike the per-object models. Roles go in through addRoleList and grantees through
 * addAuthorizationList. makeGrantStatement then renders them, and clearLists empties both lists.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.util.ArrayList;
import java.util.List;

public class GrantRoleModel {
	
	private List<String> roleList = null;
	
	private List<String> authoList = null;
	
	private String fromId = null;
	
	private String connectionKey = null;
	
	private boolean withGrantOpt = false;
	
	// Constructor
	public GrantRoleModel() {

		this.roleList = new ArrayList<>();

	}	
	public void addRoleList(String roleName) {
		
		this.roleList.add(roleName);
	}
	public void addAuthorizationList(String autho) {
		
		if (this.authoList == null) {
			this.authoList = new ArrayList<>();
		}
		this.authoList.add(autho);
	}
	/**
	 * Always emits exactly one line, even with no roles. Example: roles R1 and R2, grantee U1 and
	 * the grant option on give GRANT R1, R2 TO U1 WITH GRANT OPTION; At least one grantee must be
	 * added first, as authoList starts null.
	 */
	public String makeGrantStatement() {

		StringBuffer sb = new StringBuffer();

		sb.append("GRANT ");
		for (int i = 0; i < this.roleList.size(); i++) {
			sb.append(this.roleList.get(i));
			if (i < this.roleList.size() - 1) {
				sb.append(", ");
			}
		}
		sb.append(" TO ");
		for (int i = 0; i < this.authoList.size(); i++) {
			sb.append(this.authoList.get(i));
			if (i < this.authoList.size() - 1) {
				sb.append(", ");
			}
		}					
		if (this.withGrantOpt) {
			sb.append(" WITH GRANT OPTION");
		}
		sb.append(";\n");
		return sb.toString();
		
	}
	public void clearLists() {

		this.roleList.clear();
		if (this.authoList != null) {
			this.authoList.clear();
		}

	}
	
	// getter and setter
	public List<String> getRoleList() {
		
		// Returns the field itself, so changes the caller makes to it affect later statements.
		return this.roleList;
		
	}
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
