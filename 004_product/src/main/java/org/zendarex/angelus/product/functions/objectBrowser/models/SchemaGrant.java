/*
 * Turns a list of schema names into GRANT ... ON SCHEMA statements, one per schema. Each statement
 * carries the same privileges and grantees, and optionally WITH GRANT OPTION. The schema list
 * exists from construction; the privilege and grantee lists are created on their first add call,
 * so buildSql needs both to have been filled whenever any schema is present.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.util.ArrayList;
import java.util.List;

public class SchemaGrant {
	/**
	 * Holds bare schema names, not qualified pairs, and is returned directly by getSchemas.
	 */
	private List<String> schemas = null;
	private List<String> privileges = null;
	private List<String> grantees = null;
	private String type = null;
	private String owner = null;
	
	private boolean withGrantOption = false;
	
	public SchemaGrant() {
		schemas = new ArrayList<String>();
	}
	
	public void addSchema(String aSchema) {
		schemas.add(aSchema);
	}
	
	public List<String> getSchemas() {
		return schemas;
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
	 * Example: schemas S1, S2, privilege P1, grantee U1 and no option give "GRANT P1 ON SCHEMA S1
	 * TO U1;" and then the same statement for S2, each on its own line. An empty schema list
	 * returns an empty string.
	 */
	public String buildSql() {
		StringBuffer sql = new StringBuffer();
		
		for (int i = 0; i < schemas.size(); i++) {
			sql.append("GRANT ");
			for (int j = 0; j < privileges.size(); j++) {
				sql.append(privileges.get(j));
						
				if (j < privileges.size() - 1) {
					sql.append(", ");
				}
			}
			// The schema name is appended exactly as stored, with no qualifier.
			sql.append(" ON SCHEMA ").append(schemas.get(i)).append(" TO ");
			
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
	 * Only the lists are emptied; type, owner and the grant-option flag remain as they were set.
	 */
	public void clear() {
		schemas.clear();
		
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

	public String getOwner() {
		return owner;
	}

	public void setOwner(String aOwner) {
		this.owner = aOwner;
	}

	public void setWithGrantOption(boolean withGrantOption) {
		this.withGrantOption = withGrantOption;
	}

	public boolean isWithGrantOption() {
		return withGrantOption;
	}
}
