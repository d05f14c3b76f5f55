/*
 * Holds one table check constraint and renders it as a DDL fragment; equality looks only at the
 * condition field, so name and sortOrder play no part in it.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddl;

/**
 * CheckConstraint class.
 *
 * This is a data holder class.
 *
 */
class CheckConstraint {

	String condition = "";
	String name = "";
	int sortOrder = 0;

	public boolean equals(Object obj) {
		if(!(obj instanceof CheckConstraint)) {
			return false;
		}
		CheckConstraint that = (CheckConstraint)obj;
		return this.condition.equals(that.condition);
	}

	public void setCondition(String condition) {
		this.name = condition;
	}


	public void setName(String name) {
		this.condition =  name;
	}


	public String toString() {
		StringBuffer result = new StringBuffer();
		// The CONSTRAINT prefix is written only when condition is non-empty; the CHECK clause is
		// always appended.
		if(!this.condition.equals(""))
		{
			result.append("CONSTRAINT ");
			result.append(condition);
		}
		result.append(" CHECK ( ").append(name).append(" )");
		return result.toString();
	}

}
