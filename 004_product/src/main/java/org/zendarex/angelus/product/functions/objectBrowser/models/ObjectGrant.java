/*
 * Builds GRANT statements for schema-qualified objects. Every entry receives the same privilege
 * list and grantee list, and WITH GRANT OPTION is added when the flag is set. Names, privileges
 * and grantees are added one at a time, buildSql renders them, and getEntries returns the names as
 * schema/name rows. clear resets the three lists but keeps type, owner, remarks and the
 * grant-option flag.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.util.ArrayList;
import java.util.List;

public class ObjectGrant {
	/**
	 * Allocated by the constructor; privileges and grantees are allocated lazily, on their first
	 * add call.
	 */
	private List<QualifiedName> entries = null;
	private List<String> privileges = null;
	private List<String> grantees = null;
	private String type = null;
	private String remarks = "";
	private String owner = null;
	
	private boolean withGrantOption = false;
	
	public ObjectGrant() {
		entries = new ArrayList<QualifiedName>();
	}
	
	public void addQualifiedName(String aSchema, String aName) {
		QualifiedName qualifiedName = new QualifiedName();
		qualifiedName.setSchema(aSchema);
		qualifiedName.setName(aName);
		entries.add(qualifiedName);
	}
	
	/**
	 * Yields null when no entry exists; otherwise one [schema, name] row per entry, in the order
	 * the entries were added.
	 */
	public List<Object> getEntries() {
		List<Object> model = null;
		if ((entries != null) && (entries.size() > 0)) {
			model = new ArrayList<Object>();
			
			for (int i = 0; i < entries.size(); i++) {
				QualifiedName qualifiedName = entries.get(i);
				
				List<Object> row = new ArrayList<Object>();
				row.add(qualifiedName.getSchema());
				row.add(qualifiedName.getName());
				
				model.add(row);
			}
		}
		
		return model;
	}
	
	public void addPrivilege(String aPrivilege) {
		if (privileges == null) {
			privileges = new ArrayList<String>();
		}
		
		privileges.add(aPrivilege);
	}
	
	public void addGrantee(String aGrantee) {
		if (grantees == null) {
			grantees = new ArrayList<String>();
		}
		
		grantees.add(aGrantee);
	}
	
	/**
	 * Emits one statement per entry, so with at least one entry both addPrivilege and addGrantee
	 * must already have run, since those lists start as null. No object keyword follows ON, so the
	 * qualified name comes directly after it. Example: privileges SELECT, UPDATE, entry S1.T1,
	 * grantee U1 and the flag set give "GRANT SELECT, UPDATE ON S1.T1 TO U1 WITH GRANT OPTION;".
	 */
	public String buildSql() {
		StringBuffer sql = new StringBuffer();
		
		for (int i = 0; i < entries.size(); i++) {
			sql.append("GRANT ");
			for (int j = 0; j < privileges.size(); j++) {
				sql.append(privileges.get(j));
						
				// The separator is skipped after the last privilege, so a single privilege
				// produces no comma.
				if (j < privileges.size() - 1) {
					sql.append(", ");
				}
			}
			sql.append(" ON ");
					
			QualifiedName qualifiedName = entries.get(i);
			sql.append(qualifiedName.getSchema()).append(".").append(qualifiedName.getName()).append(" TO ");
			for (int j = 0; j < grantees.size(); j++) {
				sql.append(grantees.get(j));
				
				if (j < grantees.size() - 1) {
					sql.append(", ");
				}
			}
			
			// The option goes after the whole grantee list and before the terminating semicolon.
			if (withGrantOption) {
				sql.append(" WITH GRANT OPTION");
			}
			sql.append(";\n");
		}
		
		return sql.toString();
	}
	
	public void clear() {
		entries.clear();
		
		if (privileges != null) {
			privileges.clear();
		}
		
		if (grantees != null) {
			grantees.clear();
		}
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String aType) {
		type = aType;
	}

	public void setRemarks(String aRemarks) {
		remarks = aRemarks;
	}

	public String getRemarks() {
		return remarks;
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
