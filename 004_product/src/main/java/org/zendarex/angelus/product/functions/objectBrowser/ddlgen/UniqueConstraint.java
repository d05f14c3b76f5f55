/*
 * Models a unique or primary-key constraint and its ordered columns, and renders the CONSTRAINT,
 * PRIMARY KEY or UNIQUE clause used in table DDL. Fields start as empty strings. Setters trim
 * their input but ignore null, so a null keeps whatever value was set before.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddlgen;

import java.util.ArrayList;
import java.util.Iterator;

class UniqueConstraint {

	static class UniqueColumn {
		String colName;
		int colSeq;
		
		UniqueColumn(String colName, int colSeq) {
			this.colName = colName;
			this.colSeq = colSeq;
		}
	}
	
	String constName = "";
	String type = "";
	String creator = "";
	String name = "";
	String uniqueRule = "";
	
	// list of UniqueColumn objs
	ArrayList columns = new ArrayList();

    public void setConstName(String constName) {
		if(constName == null) return;
		this.constName = constName.trim();
    }
    public void setCreator(String creator) {
		if(creator == null) return;
		this.creator = creator.trim();
    }
    public void setName(String name) {
		if(name == null) return;
		this.name = name.trim();
    }
    public void setType(String type) {
		if(type == null) return;
		this.type = type.trim();
    }
    public void setUniqueRule(String uniqueRule) {
		if(uniqueRule == null) return;
		this.uniqueRule = uniqueRule.trim();
    }
    
    /**
     * Joins the five identity fields into one string. equals compares only this string, so the
     * columns play no part in equality.
     */
    private String getHashKey() {
		StringBuffer sb = new StringBuffer();

		sb.append(this.constName);
		sb.append(this.type);
		sb.append(this.creator);
		sb.append(this.name);
		sb.append(this.uniqueRule);

		return sb.toString();
    }

    /**
     * add unique column
     */
    public void addColumns(String colName, int colSeq) {
		// colName must be non-null because it is trimmed. Columns are rendered in the order they
		// are added.
		UniqueColumn uColumn = new UniqueColumn(colName.trim(), colSeq);
		this.columns.add(uColumn);
    }
    
	public boolean equals(Object o) {
		if(!(o instanceof UniqueConstraint)) return false;
		UniqueConstraint uc = (UniqueConstraint) o;
		
		return this.getHashKey().equals(uc.getHashKey());
	}
	/**
	 * Example: constName PK1, uniqueRule P and columns A then B give "CONSTRAINT PK1 PRIMARY KEY (
	 * A ,B ) ". Any rule other than P yields UNIQUE. With no rule or no columns, only the
	 * constraint name clause is written, or nothing at all if the name is empty.
	 */
	public String toString() {
		boolean isFirst = true;
		StringBuffer sb = new StringBuffer();
		
		if(!this.constName.equals("")) {
			sb.append("CONSTRAINT ");
			sb.append(this.constName);

			isFirst = false;
		}
		
		if(!this.uniqueRule.equals("") && columns.size() > 0) {
			if(!isFirst) sb.append(" ");
			
			if(this.uniqueRule.equals("P")) {
				sb.append("PRIMARY KEY ( ");
			} else {
				sb.append("UNIQUE (");
			}
			
			// add the columns
			UniqueColumn uc = null;
			
			for(Iterator i=this.columns.iterator(); i.hasNext();) {
				uc = (UniqueColumn) i.next();
				sb.append(uc.colName);
				
				if(i.hasNext()) sb.append(" ,");
			}
			
			sb.append(" ) ");
		}
		
		return sb.toString();
	}
}
