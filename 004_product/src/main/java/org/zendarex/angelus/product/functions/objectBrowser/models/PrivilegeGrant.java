/*
 * Renders a single GRANT statement that lists privileges and grantees but names no object.
 * Privileges are held in a list created up front, while the grantee list is created on the first
 * addGrantee call. buildSql must therefore follow at least one addGrantee call.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeGrant {
	private List<String> privileges = null;
	private List<String> grantees = null;
	private String type = null;
	private String owner = null;
	
	private boolean withGrantOption = false;
	
	public PrivilegeGrant() {
		privileges = new ArrayList<String>();
	}
	
	public void addPrivilege(String aPrivilege) {
		// No lazy check is needed here, because the constructor already allocated the list.
		privileges.add(aPrivilege);
	}
	
	public void addGrantee(String aGrantee) {
		if (grantees == null) {
			grantees = new ArrayList<String>();
		}
		
		grantees.add(aGrantee);
	}
	
	/**
	 * Unlike the per-object grants, this produces exactly one statement. Example: privileges P1,
	 * P2, grantee U1 and the flag set give "GRANT P1, P2 TO U1 WITH GRANT OPTION;" followed by a
	 * newline.
	 */
	public String buildSql() {
		StringBuffer sql = new StringBuffer();
		
		sql.append("GRANT ");
		for (int i = 0; i < privileges.size(); i++) {
			sql.append(privileges.get(i));
					
			if (i < privileges.size() - 1) {
				sql.append(", ");
			}
		}
		sql.append(" TO ");
		
		for (int i = 0; i < grantees.size(); i++) {
			sql.append(grantees.get(i));
					
			if (i < grantees.size() - 1) {
				sql.append(", ");
			}
		}
		
		if (withGrantOption) {
			sql.append(" WITH GRANT OPTION");
		}
		
		sql.append(";\n");
		
		return sql.toString();
	}
	
	public void clear() {
		privileges.clear();
		
		if (grantees != null) {
			grantees.clear();
		}
	}
	
	/**
	 * Hands back the field itself, so a caller that changes this list changes what buildSql emits.
	 */
	public List<String> getPrivileges() {
		return privileges;
	}
	
	public void setType(String aType) {
		type = aType;
	}
	
	public String getType() {
		return type;
	}

	public void setOwner(String aOwner) {
		this.owner = aOwner;
	}

	public String getOwner() {
		return owner;
	}

	public void setWithGrantOption(boolean withGrantOption) {
		this.withGrantOption = withGrantOption;
	}

	public boolean isWithGrantOption() {
		return withGrantOption;
	}
}
