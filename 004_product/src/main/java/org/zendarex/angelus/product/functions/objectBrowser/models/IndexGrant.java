/*
 * Collects schema-qualified index names and grantee names, then renders one GRANT CONTROL ON INDEX
 * statement per index, each ending in a semicolon and newline. Callers add names through
 * addQualifiedName and addGrantee and then call buildSql. getEntries exposes the names as
 * schema/name rows, and clear empties both lists so the instance can be reused.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.util.ArrayList;
import java.util.List;

public class IndexGrant {
	/**
	 * Created in the constructor, so it is never null, whereas grantees stays null until the first
	 * addGrantee call.
	 */
	private List<QualifiedName> entries = null;
	private List<String> grantees = null;
	private String type = null;
	private String remarks = "";
	private String owner = null;
	
	public IndexGrant() {
		entries = new ArrayList<QualifiedName>();
	}
	
	public void addQualifiedName(String aSchema, String aName) {
		QualifiedName qualifiedName = new QualifiedName();
		qualifiedName.setSchema(aSchema);
		qualifiedName.setName(aName);
		entries.add(qualifiedName);
	}
	
	/**
	 * Returns null rather than an empty list when no name was added; otherwise it returns one
	 * two-element row per entry, schema before name, in insertion order.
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
	 * When there is at least one entry, addGrantee must have been called first, because grantees
	 * is null until then. Example: entries S1.IX1 and S1.IX2 with grantees U1, U2 give "GRANT
	 * CONTROL ON INDEX S1.IX1 TO U1, U2;" followed by the same line for S1.IX2. With no entries
	 * the result is an empty string.
	 */
	public String buildSql() {
		StringBuffer sql = new StringBuffer();
		
		for (int i = 0; i < entries.size(); i++) {
			sql.append("GRANT CONTROL ON INDEX ");
			
			QualifiedName qualifiedName = entries.get(i);
			sql.append(qualifiedName.getSchema()).append(".").append(qualifiedName.getName()).append(" TO ");
			for (int j = 0; j < grantees.size(); j++) {
				sql.append(grantees.get(j));
				
				// A comma goes only between grantees: with two names it follows index 0 and is
				// skipped after index 1.
				if (j < grantees.size() - 1) {
					sql.append(", ");
				}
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
}
