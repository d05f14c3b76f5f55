package org.zendarex.angelus.product.functions.objectBrowser.ddlgen;

class CheckConstraint {
	
	String checkName = "";	// Check constraint NAME.
	String checkCondition = "";	// Check constraint CONDITION.
	
	int associtateColumnCount = 0;
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		// Equality compares only checkName, so constraints with the same name but different
		// conditions count as equal.
		if(!(o instanceof CheckConstraint)) return false;
		CheckConstraint cc = (CheckConstraint)o;
		return this.checkName.equals(cc.checkName);
	}

	/**
	 * @param checkCondition The checkCondition to set.
	 */
	public void setCheckCondition(String checkCondition) {
		this.checkCondition = checkCondition;
	}
	
	/**
	 * @param checkName The checkName to set.
	 */
	public void setCheckName(String checkName) {
		this.checkName = checkName;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// An empty name gives an unnamed clause, " CHECK ( cond )", with no CONSTRAINT keyword.
		if(!checkName.equals(""))
		{
			sb.append("CONSTRAINT ");	
			sb.append(checkName);
		}
		sb.append(" CHECK ( ");
		sb.append(checkCondition);
		sb.append(" )");
		return sb.toString();
	}
}
