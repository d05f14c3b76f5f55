/*
 * Wraps one row of the plan query as a TIBERO plan line plus Oracle-only columns read by position,
 * and renders it as text with the options spliced in after the operation. Fields are set only in
 * the constructor, so an instance never changes afterwards, and each getter returns what the row
 * held or null. isOptionWarning and toString both depend on options being present.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID;

import java.math.BigDecimal;
import java.util.List;

/**
 * One plan line of an Oracle cursor (ORA.common.get.planInfo). The row has the TIBERO plan layout
 * followed by TIMESTAMP at position 18 and, where the query gives them, OPTIMIZER and BYTES at
 * positions 19 and 20 and OPTIONS at position 21. With OPTIONS apart, OPERATION holds the operation
 * alone (as the plan tree's icons compare it); without it, OPERATION may hold both.
 */
public class PlanRawDataORA extends PlanRawDataTIBERO {

	private Object timestamp = null;
	private String optimizer = null;
	private BigDecimal bytes = null;
	private String options = null;

	/**
	 * A null row leaves every field null.
	 */
	public PlanRawDataORA(List<Object> row) {
		super(row);
		if (row != null) {
			// Each read is gated by the row's size. A row of 19 elements yields a timestamp only,
			// one of 21 adds optimizer and bytes, and one of 22 or more adds options.
			if (row.size() > 18) {
				timestamp = row.get(18);
			}
			// Position 19 is cast to String and position 20 to BigDecimal, so the query must give
			// those types or null there. A row of exactly 20 elements leaves both null.
			if (row.size() > 20) {
				optimizer = (String) row.get(19);
				bytes = (BigDecimal) row.get(20);
			}
			if (row.size() > 21) {
				options = (String) row.get(21);
			}
		}
	}

	/**
	 * When the plan line was made (Oracle DATE); null for a null row.
	 */
	public Object getTimestamp() {
		return timestamp;
	}

	/**
	 * Optimizer mode of the SELECT STATEMENT line, null when the row does not carry it.
	 */
	public String getOptimizer() {
		return optimizer;
	}

	/**
	 * Options of the operation (FULL, UNIQUE SCAN, ...), null when the row does not carry them.
	 */
	public String getOptions() {
		return options;
	}

	public BigDecimal getBytes() {
		return bytes;
	}

	/**
	 * Options are flagged by the same words as the operation (FULL, HASH, MERGE, CARTESIAN, SORT).
	 */
	public boolean isOptionWarning() {
		if (options == null) {
			return false;
		}
		// Matching is by substring, so "HASH GROUP BY" or "SORT ORDER BY" gives true while "UNIQUE
		// SCAN" gives false.
		return options.indexOf("FULL") != -1 || options.indexOf("HASH") != -1 || options.indexOf("MERGE") != -1
				|| options.indexOf("CARTESIAN") != -1 || options.indexOf("SORT") != -1;
	}

	/**
	 * The plan text line of the TIBERO layout, with the options after the operation.
	 */
	@Override
	public String toString() {
		String text = super.toString();
		String operation = getOperation();
		if (options == null || operation == null) {
			return text;
		}
		// Example: with text "TABLE ACCESS EMP", operation "TABLE ACCESS" and options "FULL", end
		// is 0 + 12 and the result is "TABLE ACCESS FULL EMP". Only the first occurrence of the
		// operation in the text is used.
		int end = text.indexOf(operation) + operation.length();
		return text.substring(0, end) + " " + options + text.substring(end);
	}
}
