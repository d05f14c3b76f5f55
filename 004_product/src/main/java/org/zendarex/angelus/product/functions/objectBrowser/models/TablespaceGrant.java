/*
 * Emits GRANT USE OF TABLESPACE statements, one per tablespace name, each addressed to every
 * grantee and optionally ending in WITH GRANT OPTION. Tablespace names are held in a list created
 * up front, and grantees are collected lazily, so at least one addGrantee call must precede
 * buildSql whenever a tablespace is present.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.util.ArrayList;
import java.util.List;

public class TablespaceGrant {
	private List<String> tablespaces = null;
	private List<String> grantees = null;
	private String type = null;
	private String owner = null;
	
	private boolean withGrantOption = false;
	
	public TablespaceGrant() {
		tablespaces = new ArrayList<String>();
	}
	
	public void addTablespace(String aTablespace) {
		tablespaces.add(aTablespace);
	}
	
	public void addGrantee(String aGrantee) {
		if (grantees == null) {
			grantees = new ArrayList<String>();
		}
		
		grantees.add(aGrantee);
	}
	
	public String buildSql() {
		StringBuffer sql = new StringBuffer();
		
		for (int i = 0; i < tablespaces.size(); i++) {
			// Example: tablespace TS1, grantee U1 and the flag set give "GRANT USE OF TABLESPACE
			// TS1 TO U1 WITH GRANT OPTION;".
			sql.append("GRANT USE OF TABLESPACE ").append(tablespaces.get(i)).append(" TO ");
			for (int j = 0; j < grantees.size(); j++) {
				sql.append(grantees.get(j));
				
				if (j < grantees.size() - 1) {
					sql.append(", ");
				}
			}
			
			if (withGrantOption) {
				sql.append(" WITH GRANT OPTION");
			}
			
			sql.append(";\n");
		}
		
		return sql.toString();
	}
	
	/**
	 * Resets the names and grantees but keeps the flag, so a reused instance still adds the
	 * option.
	 */
	public void clear() {
		tablespaces.clear();
		
		if (grantees != null) {
			grantees.clear();
		}
	}
	
	/**
	 * Returns the stored list itself; adding to it affects buildSql.
	 */
	public List<String> getTablespaces() {
		return tablespaces;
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
