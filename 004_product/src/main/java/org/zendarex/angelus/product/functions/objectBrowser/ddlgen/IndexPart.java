/*
 * Holds one index partition's storage settings as display strings that Index.toString reads field
 * by field, with "" meaning the clause is left out. Setters trim their input, expand GBPCACHE
 * codes, multiply space quantities by 4 and decode the limit-key bytes into text.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddlgen;

import java.io.UnsupportedEncodingException;

class IndexPart {
  String partition = "";
  String vcatName = "";
  String StorName = "";
  String pqty = "";
  String sqty = "";
  String freePage = "";
  String pctFree = "";
  String gbpCache = "";
  String limitkey = "";
  
  public void setFreePage(String freePage){
    if (freePage == null) return;
    this.freePage = freePage.trim();
  }
  
  /**
   * Null clears the value; A, N and S become ALL, NONE and SYSTEM, a blank code becomes CHANGED,
   * and any other code is kept as given.
   */
  public void setGbpCache(String gbpCache){
    if (gbpCache == null) {
      this.gbpCache = "";
      return;
    }
    
    String tmpstr = gbpCache.trim();
    
    if (tmpstr.equals("A")) {
      this.gbpCache = "ALL";
    } else if (tmpstr.equals("N")) {
      this.gbpCache = "NONE";
    } else if (tmpstr.equals("S")) {
      this.gbpCache = "SYSTEM";
    } else if (tmpstr.equals("")) {
      this.gbpCache = "CHANGED";
    } else {
      this.gbpCache = tmpstr;
    }
  }

  public void setPartition(String partition){
    if (partition == null) return;
    this.partition = partition.trim();
  }

  public void setPctFree(String pctFree){
    if (pctFree == null) return;
    this.pctFree = pctFree.trim();
  }

  /**
   * Parses the value and multiplies it by 4, so "10" is stored as "40"; null or "" leaves the
   * field empty, and non-numeric text throws NumberFormatException.
   */
  public void setPqty(String pqty){
    if (pqty == null || pqty.equals("")) return;
    Integer i = new Integer(pqty);
    i = new Integer(i.intValue() * 4);
    this.pqty = i.toString();
  }

  public void setSqty(String sqty){
    if (sqty == null) return;
    this.sqty = sqty.trim();
    Integer i = new Integer(sqty);
    i = new Integer(i.intValue() * 4);
    this.sqty = i.toString();
  }

  public void setStorName(String storName){
    if (storName == null) return;
    this.StorName = storName.trim();
  }
  
  public void setVcatName(String vcatName){
    if (vcatName == null) return;
    this.vcatName = vcatName.trim();
  }
  
  /**
   * Decodes the bytes with the charset named "933"; if that charset is unsupported, the exception
   * message itself becomes the limit key and is printed in the ENDING clause.
   */
  public void setLimitkey(byte[] limitkey){
    if (limitkey == null) return;
    try {
      this.limitkey = new String(limitkey, "933");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      this.limitkey = e.getMessage();
    }
  }

}
