/*
 * Builds GRANT EXECUTE ON SPECIFIC statements for schema-qualified routines, one statement per
 * routine added. The routine kind keyword is taken from the type field, all routines share one
 * grantee list, and a flag adds WITH GRANT OPTION. Callers set the type, add names and grantees,
 * and then call buildSql. clear resets the names and grantees but keeps the type and the flag.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.util.ArrayList;
import java.util.List;

public class RoutineGrant {
	/**
	 * Allocated in the constructor; grantees is left null until addGrantee is first called.
	 */
	private List<QualifiedName> entries = null;
	private List<String> grantees = null;
	private String type = null;
	private String remarks = "";
	private String owner = null;
	
	private boolean withGrantOption = false;
		
	public RoutineGrant() {
		entries = new ArrayList<QualifiedName>();
	}
	
	public void addQualifiedName(String aSchema, String aName) {
		QualifiedName qualifiedName = new QualifiedName();
		qualifiedName.setSchema(aSchema);
		qualifiedName.setName(aName);
		entries.add(qualifiedName);
	}
	
	/**
	 * Returns null if nothing was added; otherwise one [schema, name] row per routine.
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
	
	public void addGrantee(String aGrantee) {
		if (grantees == null) {
			grantees = new ArrayList<String>();
		}
		
		grantees.add(aGrantee);
	}
	
	/**
	 * Requires a non-null type and at least one addGrantee call whenever there is an entry,
	 * because both are dereferenced inside the loop. Example: type "Procedure", routine S1.P1 and
	 * grantee U1 give "GRANT EXECUTE ON SPECIFIC PROCEDURE S1.P1 TO U1;".
	 */
	public String buildSql() {
		StringBuffer sql = new StringBuffer();
		
		for (int i = 0; i < entries.size(); i++) {
			sql.append("GRANT EXECUTE ON SPECIFIC ");
			// The match is case-sensitive. "Function" selects FUNCTION and "Procedure" selects
			// PROCEDURE. Any other type appends no keyword, so the name follows SPECIFIC directly.
			if (type.equals("Function")) {
				sql.append("FUNCTION ");
			}
			else if (type.equals("Procedure")) {
				sql.append("PROCEDURE ");
			}
				
			QualifiedName qualifiedName = entries.get(i);
			sql.append(qualifiedName.getSchema()).append(".").append(qualifiedName.getName()).append(" TO ");
			for (int j = 0; j < grantees.size(); j++) {
				sql.append(grantees.get(j));
				
				if (j < grantees.size() - 1) {
					sql.append(", ");
				}
			}
			
			// Applies to every routine statement in the batch.
			if (withGrantOption) {
				sql.append(" WITH GRANT OPTION");
			}
			sql.append(";\n");
		}
		
		return sql.toString();
	}
	
	public void clear() {
		entries.clear();
		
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
