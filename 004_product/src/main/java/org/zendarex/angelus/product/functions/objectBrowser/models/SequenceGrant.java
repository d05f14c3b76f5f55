/*
 * Generates GRANT ... ON SEQUENCE statements, one for each schema-qualified sequence added. All
 * sequences share the privilege list, the grantee list and the WITH GRANT OPTION flag. The usual
 * order is addQualifiedName, addPrivilege and addGrantee calls followed by buildSql. getEntries
 * exposes the sequences as schema/name rows, and clear resets the three lists for reuse without
 * touching type, owner, remarks or the flag.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.util.ArrayList;
import java.util.List;

public class SequenceGrant {
	/**
	 * Always present after construction; the privilege and grantee lists appear only on their
	 * first add call.
	 */
	private List<QualifiedName> entries = null;
	private List<String> privileges = null;
	private List<String> grantees = null;
	private String type = null;
	private String remarks = "";
	private String owner = null;
	
	private boolean withGrantOption = false;
		
	public SequenceGrant() {
		entries = new ArrayList<QualifiedName>();
	}
	
	public void addQualifiedName(String aSchema, String aName) {
		QualifiedName qualifiedName = new QualifiedName();
		qualifiedName.setSchema(aSchema);
		qualifiedName.setName(aName);
		entries.add(qualifiedName);
	}
	
	/**
	 * Returns null when no sequence was added; otherwise each row lists the schema, then the name.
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
	 * Any entry causes privileges and grantees to be read, so each must have received at least one
	 * value. Example: privileges USAGE, ALTER, sequence S1.SQ1, grantee U1 and the flag set give
	 * "GRANT USAGE, ALTER ON SEQUENCE S1.SQ1 TO U1 WITH GRANT OPTION;".
	 */
	public String buildSql() {
		StringBuffer sql = new StringBuffer();
		
		for (int i = 0; i < entries.size(); i++) {
			sql.append("GRANT ");
			for (int j = 0; j < privileges.size(); j++) {
				sql.append(privileges.get(j));
						
				if (j < privileges.size() - 1) {
					sql.append(", ");
				}
			}
			sql.append(" ON SEQUENCE ");
					
			QualifiedName qualifiedName = entries.get(i);
			// The dot joins schema and name as stored, with no quoting.
			sql.append(qualifiedName.getSchema()).append(".").append(qualifiedName.getName()).append(" TO ");
			for (int j = 0; j < grantees.size(); j++) {
				sql.append(grantees.get(j));
				
				if (j < grantees.size() - 1) {
					sql.append(", ");
				}
			}
			
			// Appended after the grantees so that it closes each statement before the semicolon.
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
