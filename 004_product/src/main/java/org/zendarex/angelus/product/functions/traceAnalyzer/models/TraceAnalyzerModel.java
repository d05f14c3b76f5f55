/*
 * Bundles a trace action, its parsed TkprofResult and a report text built from the result, plus a
 * connection key that is assigned afterward through the setter.
 */
package org.zendarex.angelus.product.functions.traceAnalyzer.models;

import java.util.List;

import org.zendarex.angelus.oracle.tkprof.resullt.STMTResult;
import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.functions.traceAnalyzer.actions.TraceAnalyzerAction;

public class TraceAnalyzerModel implements IConnectionKey {
	private String connectionKey = null;

	private TraceAnalyzerAction action = null;
	private TkprofResult result = null;
	private String reportText = null;

	public TraceAnalyzerModel() {
	}

	/**
	 * Calls accumulate on the result and builds the report text from the returned statement list
	 * only when that list is non-empty. A null result, a null list or an empty list leaves the
	 * report text null, which getReportText turns into an empty string.
	 */
	public TraceAnalyzerModel(TraceAnalyzerAction action, TkprofResult result) {
		this.action = action;
		this.result = result;

		if(result != null) {
			long startTime = System.currentTimeMillis();

			List<STMTResult> childs = this.result.accumulate();

			if(childs != null && childs.size() > 0) {
				this.reportText = this.result.getReportText(childs);
			}

			long endTime = System.currentTimeMillis();
System.err.println("####accumulate Elapsed("+(endTime-startTime)+")");
		}
	}

	public void dispose() {
	}

	@Override
	public String getConnectionKey() {
		return this.connectionKey;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	public TraceAnalyzerAction getAction() {
		return action;
	}

	public TkprofResult getResult() {
		return result;
	}

	public String getReportText() {
		return (reportText != null? reportText.toString() : "");
	}
}
