/*
 * Turns the first row of a catalog query result into display strings for tablespace attributes.
 * loadFromRows reads each value by column name, trims it, and passes the single-letter codes
 * through the expand helpers. Any code a helper does not know is returned unchanged. Space
 * quantities are multiplied by 4, and a negative lock max becomes an empty string. Fields stay
 * null until loadFromRows runs, and the getters only read them.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.util.LinkedHashMap;
import java.util.List;

public class TablespaceOptions {

	private String				bufferPool			= null;
	private String				lockRule			= null;
	private String				lockMax				= null;
	private String				closeRule			= null;
	private String				freePage			= null;
	private String				pctFree				= null;
	private String				primaryQuantity		= null;
	private String				secondaryQuantity	= null;
	private String				eraseRule			= null;
	private String				compress			= null;
	private String				gbpCache			= null;
	private String				lockPart			= null;
	private String				maxRows				= null;

	private String				trackModified		= null;

	@SuppressWarnings("rawtypes")
	public void loadFromRows(List rows) {
		LinkedHashMap map = (LinkedHashMap) rows.get(0);
		this.bufferPool = map.get("BPOOL").toString().trim();
		this.lockRule = expandLockRule(map.get("LOCKRULE").toString().trim());
		// LOCKMAX, PQTY and SQTY must arrive as Integer objects; any other type throws
		// ClassCastException at the cast.
		this.lockMax = formatLockMax((Integer) map.get("LOCKMAX"));
		this.closeRule = expandYesNo(map.get("CLOSERULE").toString().trim());
		this.freePage = map.get("FREEPAGE").toString().trim();
		this.pctFree = map.get("PCTFREE").toString().trim();
		// Example: a PQTY of 25 gives the string "100". Appending "" turns the int product into
		// text.
		this.primaryQuantity = ((Integer) map.get("PQTY")).intValue() * 4 + "";	// 1kb * 4
		this.secondaryQuantity = ((Integer) map.get("SQTY")).intValue() * 4 + "";	// 1kb * 4
		this.eraseRule = expandYesNo(map.get("ERASERULE").toString().trim());
		this.compress = expandYesNo(map.get("COMPRESS").toString().trim());
		this.gbpCache = expandGbpCache(map.get("GBPCACHE").toString().trim());
		this.lockPart = expandYesNo(map.get("LOCKPART").toString().trim());
		this.maxRows = map.get("MAXROWS").toString().trim();

		this.trackModified = expandYesNo(map.get("TRACKMOD").toString().trim());
	}

	/**
	 * Zero and positive values keep their digits, for example 0 gives "0", while any negative
	 * value gives "".
	 */
	private String formatLockMax(Integer lockMax) {
		Object o = null;
		if (lockMax.intValue() < 0) {
			return "";
		} else {
			return lockMax.toString();
		}
	}

	/**
	 * Case-insensitive single-letter lookup, for example "r" gives ROW. An empty or unknown code
	 * is returned as passed.
	 */
	private String expandLockRule(String lockRule) {
		Object o = null;
		if (lockRule.equalsIgnoreCase("A")) {
			return "ANY";
		} else if (lockRule.equalsIgnoreCase("L")) {
			return "LOB";
		} else if (lockRule.equalsIgnoreCase("P")) {
			return "PAGE";
		} else if (lockRule.equalsIgnoreCase("R")) {
			return "ROW";
		} else if (lockRule.equalsIgnoreCase("S")) {
			return "TABLESPACE";
		} else if (lockRule.equalsIgnoreCase("T")) {
			return "TABLE";
		} else {
			return lockRule;
		}
	}

	/**
	 * The empty code maps to CHANGED. Because the caller trims first, a value made only of blanks
	 * also gives CHANGED.
	 */
	private String expandGbpCache(String gbpCache) {
		Object o = null;
		if (gbpCache.equalsIgnoreCase("")) {
			return "CHANGED";
		} else if (gbpCache.equalsIgnoreCase("A")) {
			return "ALL";
		} else if (gbpCache.equalsIgnoreCase("N")) {
			return "NONE";
		} else if (gbpCache.equalsIgnoreCase("S")) {
			return "SYSTEM";
		} else {
			return gbpCache;
		}
	}

	/**
	 * Y and N in either case become YES and NO; every other value, including empty, passes
	 * through.
	 */
	private String expandYesNo(String yesNo) {
		if (yesNo.equalsIgnoreCase("Y")) {
			return "YES";
		} else if (yesNo.equalsIgnoreCase("N")) {
			return "NO";
		} else {
			return yesNo;
		}
	}

	public String getBufferPool() {
		return bufferPool;
	}

	public String getLockRule() {
		return lockRule;
	}

	public String getLockMax() {
		return lockMax;
	}

	public String getCloseRule() {
		return closeRule;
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

	public String getCompress() {
		return compress;
	}

	public String getGbpCache() {
		return gbpCache;
	}

	public String getLockPart() {
		return lockPart;
	}

	public String getMaxRows() {
		return maxRows;
	}

	public String getTrackModified() {
		return trackModified;
	}

}
