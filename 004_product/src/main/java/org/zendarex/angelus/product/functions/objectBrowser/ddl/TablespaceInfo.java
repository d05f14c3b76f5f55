/*
 * Holds one partition's storage attributes, read from a catalog result row, as text ready for
 * index DDL. IndexDdlGenerator fills one instance per row and passes it to IndexDef.addPartition.
 * Fields default to "". Setters ignore null, except setGbpCache, which resets to "". Code letters
 * become keywords, quantities are multiplied by four, and the limit key bytes are decoded to a
 * string.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddl;

import java.io.UnsupportedEncodingException;

class TablespaceInfo {

	String partition = "";

	String vcatName = "";

	String storName = "";

	String primaryQuantity = "";

	String secondaryQuantity = "";

	String freePage = "";

	String pctFree = "";

	String gbpCache = "";

	String limitKey = "";

	public TablespaceInfo() {
	}

	public void setFreePage(String freePage) {
		if (null == freePage) {
			return;
		}
		this.freePage = freePage.trim();
	}

	public void setGbpCache(String gbpCache) {
		if (null == gbpCache) {
			// A null cache code clears the field. Otherwise "A", "N" and "S" map to ALL, NONE and
			// SYSTEM, and a blank code maps to CHANGED. Any other code is kept as trimmed.
			this.gbpCache = "";
		} else {
		    gbpCache = gbpCache.trim();
			if( gbpCache.equals("A") ){
			    this.gbpCache = "ALL";
			}else if( gbpCache.equals("N") ){
	            this.gbpCache = "NONE";			    
			}else if( gbpCache.equals("S") ){
	            this.gbpCache = "SYSTEM";			    
			}else if( gbpCache.equals("") ){
	            this.gbpCache = "CHANGED";			    
			}else{
			    this.gbpCache = gbpCache;
			}
		}
	}

	public void setPartition(String partition) {
		if (null == partition) {
			return;
		}
		this.partition = partition.trim();
	}

	public void setPctFree(String pctFree) {
		if (null == pctFree) {
			return;
		}
		this.pctFree = pctFree.trim();
	}

	public void setPrimaryQuantity(String primaryQuantity) {
		// Null or "" is skipped. Otherwise the text is parsed and multiplied by four, so "10"
		// becomes "40". Non-numeric text throws NumberFormatException.
		if (null == primaryQuantity || primaryQuantity.equals("") ) {
			return;
		}
	
		Integer val = new Integer(primaryQuantity);
		this.primaryQuantity = new Integer(val.intValue() * 4).toString();
		
	}

	public void setSecondaryQuantity(String secondaryQuantity) {
		if (null == secondaryQuantity) {
			return;
		}
		this.secondaryQuantity = secondaryQuantity.trim();
		
		// The argument as passed is parsed and the product replaces the trimmed copy stored above.
		// For example, "12" is stored as "48", and non-numeric text throws NumberFormatException.
		Integer val = new Integer(secondaryQuantity);
		this.secondaryQuantity = new Integer(val.intValue() * 4).toString();
	}

	public void setStorName(String storName) {
		if (null == storName) {
			return;
		}
		this.storName = storName.trim();
	}

	public void setVcatName(String vcatName) {
		if (null == vcatName) {
			return;
		}
		this.vcatName = vcatName.trim();
	}

	/**
	 * Taking in a byte array, but would like a string.  The bytes are decoded
	 * with the hard-coded charset "933".
	 */
    public void setLimitKey(byte[] limitKey) {
        if (null == limitKey) {
            return;
        }
        // If the charset name is not supported, the stack trace is printed and the exception
        // message is stored as the limit key, so no exception reaches the caller.
        try {
            this.limitKey = new String(limitKey, "933");
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
            this.limitKey = e.getMessage();
        }
    }

}
