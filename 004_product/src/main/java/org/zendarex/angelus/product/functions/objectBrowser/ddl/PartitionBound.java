/*
 * Holds one range-partition limit: a partition number and the ending value, both ignoring null
 * input. It renders the bound that TableDefinition lists inside the PARTITION BY clause.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddl;

/**
 * PartitionBound is a single bound of a range partition.
 * 
 * PartitionBound is mutable.  It ignores null values.
 *  
 */
class PartitionBound {

	Integer partitionNumber = null;
	
	String endingValue = null;
	
	public PartitionBound() {
    }

    public void setPartitionNumber(Integer num) {
		if (null == num) {
			return;
		}
		this.partitionNumber = num;
	}
    
    public void setEndingValue(String value) {
		if (null == value) {
			return;
		}
		this.endingValue = value.trim();
	}
    
	public String toString() {
	    String returnData = null;
	    
	    // Both parts are required; otherwise null is returned. Example: number 3 and ending
	    // "'2000'" give "PARTITION 3 ENDING ( '2000' )".
	    if( partitionNumber != null && endingValue != null ) {
    	    StringBuffer buff = new StringBuffer();
    
    	    buff.append("PARTITION ");
    	    buff.append(partitionNumber + " ");
    	    buff.append("ENDING ");
    	    buff.append("( ");
    	    buff.append(endingValue + " ");
    	    buff.append(")");
    	    
    	    returnData = buff.toString();
	    }
	    return returnData;
	}

}
