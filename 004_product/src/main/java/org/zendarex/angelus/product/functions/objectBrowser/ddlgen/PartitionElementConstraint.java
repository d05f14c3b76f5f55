/*
 * Holds one partition number and its limit key and renders them as a "PARTITION n ENDING ( key )"
 * clause; toString returns null until both are set. For example, 3 and 'X' give PARTITION 3 ENDING
 * ( 'X' ).
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddlgen;

class PartitionElementConstraint {
  Integer partitionNum = null;
  String limitKey = null;
  
  public void setPartitionNum(Integer partitionNum){
    // Null is ignored, so an earlier value is kept.
    if (partitionNum == null) return;
    this.partitionNum = partitionNum;
  }
  
  public void setLimitKey(String limitKey){
    if (limitKey == null) return;
    this.limitKey = limitKey.trim();
  }
  
  public String toString(){
    if (partitionNum == null || limitKey == null) return null;
    StringBuffer sb = new StringBuffer();
    
    sb.append("PARTITION ");
    sb.append(partitionNum + " ");
    sb.append("ENDING ");
    sb.append("( ");
    // The key is printed as given, with no added quotes.
    sb.append(limitKey + " ");
    sb.append(")");
    
    return sb.toString();
  }
}
