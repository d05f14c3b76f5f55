/*
 * Holds one foreign-key constraint and renders it as the DDL clause that goes inside a CREATE
 * TABLE column list. Setters trim their input and ignore nulls, so every string field keeps its ""
 * default until a value is given. Column pairs are appended in order to two parallel lists, and
 * toString walks both lists to build the FOREIGN KEY and REFERENCES parts. Only the one-letter
 * delete rule code is turned into SQL words; the update rule is stored but not printed by
 * toString.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddl;

import java.util.ArrayList;
import java.util.Iterator;

class ForeignKey {

	String constraintName = "";

	String tableName = "";

	String updateRule = "";

	String referencedCreator = "";

	String referencedTableName = "";

	String deleteRule = "";

	ArrayList columns = new ArrayList();

	ArrayList referencedColumns = new ArrayList();

	public ForeignKey() {
	}

    /**
     * Keys are equal when their trimmed constraint names match, whatever their columns. Two keys
     * that were never named both hold "" and so compare equal.
     */
    public boolean equals(Object o){
        if( !(o instanceof ForeignKey ) ) return false;
        
        ForeignKey other = (ForeignKey)o;
        return this.constraintName.equals(other.constraintName);
    }
    
    /**
     * Adds a new column & referenced column pairing to this foreign 
     * key definition.
     * 
     * @param column
     * @param rColumn
     */
    public void addColumnPair(String column, String rColumn){
        // Rejecting the whole pair when either side is null keeps columns and referencedColumns
        // the same length, so the nth local column stays matched with the nth referenced column.
        if(column == null || rColumn == null) return;
        
        this.columns.add(column.trim());
        this.referencedColumns.add(rColumn.trim());
    }

	public void setTableName(String tableName) {
		if (null == tableName) {
			return;
		}
		this.tableName = tableName.trim();
	}

	public void setDeleteRule(String deleteRule) {
		if (null == deleteRule) {
			return;
		}
		this.deleteRule = deleteRule.trim();
	}

	public void setReferencedCreator(String referencedCreator) {
		if (null == referencedCreator) {
			return;
		}
		this.referencedCreator = referencedCreator.trim();
	}

	public void setReferencedTableName(String referencedTableName) {
		if (null == referencedTableName) {
			return;
		}
		this.referencedTableName = referencedTableName.trim();
	}

	public void setConstraintName(String constraintName) {
		if (null == constraintName) {
			return;
		}
		this.constraintName = constraintName.trim();
	}

	public void setUpdateRule(String updateRule) {
		if (null == updateRule) {
			return;
		}
		this.updateRule = updateRule.trim();
	}
	
	public String toString() {
		StringBuffer buff = new StringBuffer();
        
        //If no columns are set, return blank.
		boolean needsFKWord = true;
		// An empty string is returned only when both column lists are empty. The caller in
		// TableDefinition still appends it after a separator.
		if( columns.isEmpty() && referencedColumns.isEmpty() ){
			return buff.toString();
		}
		
		// With a name, the clause starts "CONSTRAINT FK1 FOREIGN KEY"; without one it starts
		// "FOREIGN KEY" with no leading space.
		if ( !this.constraintName.equals("") ) {
		    buff.append("CONSTRAINT ");
		    buff.append(this.constraintName);
	        needsFKWord = false;
		}

		if (!needsFKWord) buff.append(" ");

		buff.append("FOREIGN KEY ( ");

		for (Iterator iter = columns.iterator(); iter.hasNext();) {
			buff.append(((String) iter.next()));
			if (iter.hasNext()) buff.append(", ");
		}
		buff.append(" ) ");

		buff.append("REFERENCES ");
		buff.append(this.referencedCreator);
		buff.append(".");
		buff.append(this.referencedTableName);
		buff.append(" ( ");

		for (Iterator iter = referencedColumns.iterator(); iter.hasNext();) {
			buff.append(((String) iter.next()));
			if (iter.hasNext()) buff.append(", ");
		}
		buff.append(" ) ");

		// Example: name FK1, pairs (A,X) and (B,Y), creator S, table T, rule "C" gives "CONSTRAINT
		// FK1 FOREIGN KEY ( A, B ) REFERENCES S.T ( X, Y ) ON DELETE CASCADE". For any other code
		// no ON DELETE text is added, and the result ends with "( X, Y ) ".
		if (this.deleteRule.equals("C")) {
			buff.append("ON DELETE CASCADE");
		} else if (this.deleteRule.equals("R")) {
			buff.append("ON DELETE RESTRICT");
		} else if (this.deleteRule.equals("N")) {
			buff.append("ON DELETE SET NULL");
		} else if (this.deleteRule.equals("A")) {
			buff.append("ON DELETE NO ACTION");
		}
		
		return buff.toString();
	}

}
