/*
 * Holds the connection key, the action and a tkprof result for the trace analyzer, and builds the
 * report text once, in the constructor. The constructor calls accumulate and builds the report
 * only when that returns a non-empty list, then prints the time spent to stderr. getReportText
 * returns an empty string when no report was built.
 */
package org.zendarex.angelus.product.functions.traceAnalyzer.grid;

import java.util.List;

import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.functions.traceAnalyzer.actions.TraceAnalyzerAction;

public class TraceAnalyzerKey implements IConnectionKey {

	private String connectionKey = null;
	private TraceAnalyzerAction action = null;
	private TkprofResult tkprofResult = null;
	private String reportText = null;
	
	/**
	 * Leaves every field null, so getReportText returns "" and getTkprofResult returns null.
	 */
	public TraceAnalyzerKey() {
	}
	
	public TraceAnalyzerKey(TraceAnalyzerAction action, TkprofResult tkprofResult) {
		this.action = action;
		this.tkprofResult = tkprofResult;
		
		if (this.tkprofResult != null) {
			// Times accumulate and report building together; the figure is printed in
			// milliseconds.
			long start = System.currentTimeMillis();
			List resultList = this.tkprofResult.accumulate();
			if ((resultList != null) && (resultList.size() > 0)) {
				this.reportText = this.tkprofResult.getReportText(resultList);
			}
			long end = System.currentTimeMillis();
			System.err.println("####" + "accumulate Elapsed" + "(" + (end - start) + ")");
		}
	}
	
	public void reset() {
		
	}

	@Override
	public String getConnectionKey() {
		return this.connectionKey;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	public TraceAnalyzerAction getAction() {
		return this.action;
	}

	public TkprofResult getTkprofResult() {
		return this.tkprofResult;
	}

	public String getReportText() {
		// Returns "" rather than null for a null or empty tkprof result, or when accumulate gave
		// no rows.
		return (this.reportText != null)?this.reportText.toString():"";
	}

}
