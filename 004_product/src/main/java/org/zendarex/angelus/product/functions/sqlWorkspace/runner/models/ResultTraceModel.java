/*
 * Holds the pairing of a trace analyzer action and the tkprof result it produced. TkprofResultView
 * creates it on its first TraceAnalyzerAction, then replaces only the result on later deliveries.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.runner.models;

import java.io.Serializable;

import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.angelus.product.functions.traceAnalyzer.actions.TraceAnalyzerAction;

/**
 * <pre>
 * ResultTraceModel.java
 * - Trace 결과와 액션을 보관한다.
 */
public class ResultTraceModel implements Serializable {
	
	private static final long serialVersionUID = 8577304722616564210L;
	
	private TraceAnalyzerAction action = null;
	private TkprofResult result = null;
	
	public void setAction(TraceAnalyzerAction action) {
		this.action = action;
	}
	
	public TraceAnalyzerAction getAction() {
		return action;
	}
	
	public void setResult(TkprofResult result) {
		this.result = result;
	}
	
	public TkprofResult getResult() {
		return result;
	}
}
