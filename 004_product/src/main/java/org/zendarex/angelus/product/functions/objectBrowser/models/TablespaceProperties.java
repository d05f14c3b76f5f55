/*
 * Reads one catalog result row into display-ready strings. Each column value is trimmed, Y/N flags
 * become YES/NO, the GBPCACHE code is spelled out, and PQTY and SQTY are multiplied by four.
 * loadProperties must run before the getters are used, since every property starts as null and is
 * set only there.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.util.LinkedHashMap;
import java.util.List;

public class TablespaceProperties {
	private List results = null;
	private String bufferPool = null;
	private String closeRule = null;
	private String copy = null;
	private String pieceSize = null;
	private String freePage = null;
	private String pctFree = null;
	private String primaryQuantity = null;
	private String secondaryQuantity = null;
	private String eraseRule = null;
	private String catalogName = null;
	private String storageGroupName = null;
	private String gbpCache = null;
	private String storageType = null;
	
	/**
	 * Only the first element of someResults is read, and it must be a LinkedHashMap keyed by
	 * column name. An empty list throws IndexOutOfBoundsException, and every key read here must
	 * map to a non-null value because toString is called on it.
	 */
	public void loadProperties(List someResults) {
		LinkedHashMap map = (LinkedHashMap) someResults.get(0);
		
		bufferPool = map.get("BPOOL").toString().trim();
		closeRule = translateYesNo(map.get("CLOSERULE").toString().trim());
		copy = translateYesNo(map.get("COPY").toString().trim());
		pieceSize = map.get("PIECESIZE").toString().trim();
		freePage = map.get("FREEPAGE").toString().trim();
		pctFree = map.get("PCTFREE").toString().trim();
		// PQTY must hold an Integer, since it is cast directly. The product is formatted as
		// decimal text, so a PQTY of 25 becomes "100"; SQTY on the next line follows the same
		// rule.
		primaryQuantity = (new Integer((((Integer) map.get("PQTY")).intValue() * 4))).toString().trim();
		secondaryQuantity = (new Integer((((Integer) map.get("SQTY")).intValue() * 4))).toString().trim();
		eraseRule = translateYesNo(map.get("ERASERULE").toString().trim());
		catalogName = map.get("VCATNAME").toString().trim();
		storageGroupName = map.get("STORNAME").toString().trim();
		// The value is trimmed before translation, so a blank code reaches the empty-string
		// branch.
		gbpCache = translateGbpCache(map.get("GBPCACHE").toString().trim());
		storageType = map.get("STORTYPE").toString().trim();
	}
	
	/**
	 * An empty value maps to CHANGED, and A, N and S in either case map to ALL, NONE and SYSTEM.
	 * Any other code is returned unchanged, so unknown codes still display.
	 */
	private String translateGbpCache(String aValue) {
		String gbpCache = null;
		
		if (aValue.equalsIgnoreCase("")) {
			gbpCache = "CHANGED";
		}
		else if (aValue.equalsIgnoreCase("A")) {
			gbpCache = "ALL";
		}
		else if (aValue.equalsIgnoreCase("N")) {
			gbpCache = "NONE";
		}
		else if (aValue.equalsIgnoreCase("S")) {
			gbpCache = "SYSTEM";
		} else {
			gbpCache = aValue;
		}
		
		return gbpCache;
	}
	
	/**
	 * Y and N in either case become YES and NO; any other value, including a blank one, passes
	 * through unchanged.
	 */
	private String translateYesNo(String aValue) {
		String value = null;
		
		if (aValue.equalsIgnoreCase("Y")) {
			value = "YES";
		}
		else if (aValue.equalsIgnoreCase("N")) {
			value = "NO";
		}
		else {
			value = aValue;
		}
		
		return value;
	}

	public List getResults() {
		return results;
	}

	public String getBufferPool() {
		return bufferPool;
	}

	public String getCloseRule() {
		return closeRule;
	}

	public String getCopy() {
		return copy;
	}

	public String getPieceSize() {
		return pieceSize;
	}

	public String getFreePage() {
		return freePage;
	}

	public String getPctFree() {
		return pctFree;
	}

	public String getPrimaryQuantity() {
		return primaryQuantity;
	}

	public String getSecondaryQuantity() {
		return secondaryQuantity;
	}

	public String getEraseRule() {
		return eraseRule;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public String getStorageGroupName() {
		return storageGroupName;
	}

	public String getGbpCache() {
		return gbpCache;
	}

	public String getStorageType() {
		return storageType;
	}
}
