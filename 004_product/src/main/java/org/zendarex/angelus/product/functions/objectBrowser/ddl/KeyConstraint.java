/*
 * Models a primary-key or unique constraint and renders it as a DDL clause. The setters fill in
 * its identity fields, `addColumn` appends key columns in call order, and `toString` joins them
 * into a `CONSTRAINT ... PRIMARY KEY (...)` or `UNIQUE (...)` fragment.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddl;

import java.util.ArrayList;
import java.util.Iterator;

class KeyConstraint {

	String constraintName = "";
	String tableName = "";
	String schemaName = "";
	String ownerName = "";
	String constraintType = ""; // P - Primary, otherwise Unique
	/**
	 * Holds `KeyColumn` entries in the order `addColumn` was called; `toString` emits them in that
	 * order.
	 */
	ArrayList columns = new ArrayList();

	/**
	 * Pairs a key column name with its sequence number. Rendering never reads `sequence`.
	 */
	static class KeyColumn {

		KeyColumn(String cn, int seq) { 
			this.columnName = cn;
			this.sequence = seq;
		}

		String columnName;
		int sequence;
	}


	public KeyConstraint() { }

	/**
	 * Each setter ignores null and keeps the previous value, which starts as "".
	 */
	public void setConstraintName(String s) {
		if (s == null) {
			return;
		}
		this.constraintName = s.trim();
	}

	public void setSchemaName(String s) {
		if (s == null) { return; } 
		this.schemaName = s.trim();
	}

	public void setOwnerName(String s) {
		if (s == null) { return; } 
		this.ownerName = s.trim();
	}

	public void setTableName(String s) {
		if (s == null) { return; } 
		this.tableName = s.trim();
	}

	public void setConstraintType(String s) {
		if (s == null) { return; } 
		this.constraintType = s.trim();

	}

	/**
	 * Equality key made by joining the name, table, schema, owner and type fields with no
	 * separator. Columns take no part in it.
	 */
	private String identityKey() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.constraintName);
		sb.append(this.tableName);
		sb.append(this.schemaName);
		sb.append(this.ownerName);
		sb.append(this.constraintType);

		return sb.toString();


	}

	/**
	 * The name must be non-null, because it is trimmed before being stored.
	 */
	public void addColumn(String cn, int seq) {
		KeyColumn kc = new KeyColumn(cn.trim(), seq);

		this.columns.add(kc);
	}

	/**
	 * Two constraints are equal when their `identityKey` strings match, even if their column lists
	 * differ.
	 */
	@Override
	public boolean equals(Object obj) {

		if (!(obj instanceof KeyConstraint)) {
			return false;
		}

		KeyConstraint check = (KeyConstraint)obj;
		return this.identityKey().equals(check.identityKey());

	}

	/**
	 * Example: name "PK1", type "P" and columns A, B give "CONSTRAINT PK1 PRIMARY KEY ( A ,B ) ".
	 * With an empty type or no columns, only the "CONSTRAINT PK1" part is returned.
	 */
	@Override
	public String toString() { 

		// This becomes false once a name has been written, so a space is placed before the key
		// clause.
		boolean haveName = true;
		StringBuffer sb = new StringBuffer();

		if (!this.constraintName.equals("")) {
			sb.append("CONSTRAINT ");
			sb.append(this.constraintName);
			haveName = false;
		}

		// The key clause needs both a type and at least one column.
		if (!this.constraintType.equals("") && (this.columns.size() > 0)) {
			if (haveName == false) {
				sb.append(" ");
			}

			if (this.constraintType.equals("P")) {
				sb.append("PRIMARY KEY ( ");
			} else {
				// Any type other than "P" renders as UNIQUE.
				sb.append("UNIQUE (");
			}

			Iterator iter = this.columns.iterator();
			while (iter.hasNext()) {
				KeyColumn elem = (KeyColumn) iter.next();
				sb.append(elem.columnName);
				if (iter.hasNext()) {
					sb.append(" ,");
				}
			}	
			sb.append(" ) ");
		}

		return sb.toString();

	}

}
