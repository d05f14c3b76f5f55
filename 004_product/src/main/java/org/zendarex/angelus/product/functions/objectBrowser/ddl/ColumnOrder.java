package org.zendarex.angelus.product.functions.objectBrowser.ddl;

/**
 * ColumnOrder is the ordering for a column used in a partition definition.
 * 
 * <code>
 * Example output
 * <br><pre>
 *   columnName ordering
 * <br><i>ex.</i>
 * <br>  ORDERNUM DESC
 * </pre>
 * </code>
 * 
 * <code>
 * Minimum Constructor
 * <br><pre>
 *   columnName and ordering are not null
 * </pre>
 * </code>
 *  
 */
class ColumnOrder {

	String columnName = null;
	
	String ordering = null;
	
	public ColumnOrder() {
    }

    public void setColumnName(String columnName) {
		if (null == columnName) {
			return;
		}
		this.columnName = columnName.trim();
	}
    
    /**
     * Only "A" and "D" map to ASC and DESC. Any other code leaves ordering unchanged, so toString
     * keeps returning null if no valid code was ever set.
     */
    public void setOrdering(String ordering) {
		if (null == ordering) {
			return;
		}
		ordering = ordering.trim();
		
		if( ordering.equals( "A" ) ) {
			this.ordering = "ASC";
		}else if( ordering.equals( "D" ) ) {
			this.ordering = "DESC";
		}
	}
    
	/**
	 * Returns null until both fields are set. The output ends with a trailing space, as in
	 * "ORDERNUM DESC ".
	 */
	public String toString() {
	    String returnData = null;
	    
	    if( columnName != null && ordering != null ) {
    	    StringBuffer buff = new StringBuffer();
    
    	    buff.append(columnName + " ");
    	    buff.append(ordering + " ");
    	    
    	    returnData = buff.toString();
	    }
	    return returnData;
	}

}
