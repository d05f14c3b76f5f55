/*
 * Records one term matched in a text together with its start and end offsets, which callers read
 * back through the getters.
 */
package org.zendarex.develop.plugin.utils.sql;

/**
 * A term found in a text: the term and its range, startIdx inclusive and endIdx exclusive.
 * For a bracket pair "(a)" at offset 5 the range is 5..8.
 */
public class TermInfo {

	private String term;
	private int startIdx;
	private int endIdx;

	public TermInfo(String term, int startIdx, int endIdx) {
		this.term = term;
		this.startIdx = startIdx;
		this.endIdx = endIdx;
	}

	public int getStartIdx() {
		return startIdx;
	}

	public int getEndIdx() {
		return endIdx;
	}

	/**
	 * Prints the half-open range, so "(a)" at offset 5 appears as (a)[5, 8).
	 */
	public String toString() {
		return term + "[" + startIdx + ", " + endIdx + ")";
	}
}
