/*
 * Defines the column layout of a grid of trace statements and turns one STMTResult into a row of
 * that grid. getColumnHeaders lists twelve columns in a LinkedHashMap keyed by header name.
 * createStmtModel adds twelve values in the same order, so the two methods must be changed
 * together. Time values from the result are divided by 1E06 before the six-decimal columns show
 * them. Wait figures are combined across every WAITResult of the statement.
 */
package org.zendarex.angelus.product.functions.traceAnalyzer.grid;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.zendarex.angelus.oracle.tkprof.resullt.CURSORResult;
import org.zendarex.angelus.oracle.tkprof.resullt.EXECResult;
import org.zendarex.angelus.oracle.tkprof.resullt.FETCHResult;
import org.zendarex.angelus.oracle.tkprof.resullt.PARSEResult;
import org.zendarex.angelus.oracle.tkprof.resullt.STMTResult;
import org.zendarex.angelus.oracle.tkprof.resullt.WAITResult;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.eclipse.swt.SWT;

public class StmtGridFactory {

	/**
	 * Grouping patterns used by the headers: integerFormat shows 1234567 as "1,234,567", and
	 * sixDecimalFormat shows 0.0013 as "0.001300".
	 */
	private static final DecimalFormat integerFormat = new DecimalFormat("###,###,###,###,##0");
	private static final DecimalFormat twoDecimalFormat = new DecimalFormat("###,###,###,###,##0.00");
	private static final DecimalFormat threeDecimalFormat = new DecimalFormat("###,###,###,###,##0.000");
	private static final DecimalFormat sixDecimalFormat = new DecimalFormat("###,###,###,###,##0.000000");

	/**
	 * Insertion order is column order. A name that repeats would overwrite the earlier entry in
	 * its first position, leaving fewer columns than the row values.
	 */
	public static LinkedHashMap<String, ColumnHeaderInfo> getColumnHeaders() {
		Vector columnName = null;
		Vector columnToolTip = null;

		LinkedHashMap<String, ColumnHeaderInfo> columnHeadersInfo = new LinkedHashMap<String, ColumnHeaderInfo>();

		ColumnHeaderInfo columnInfo = null;

		columnInfo = new ColumnHeaderInfo("SQLID",
				SWT.LEFT, null, null, null, null, true);
		columnHeadersInfo.put(columnInfo.getName(), columnInfo);

		columnInfo = new ColumnHeaderInfo(Messages2.statement,
				SWT.LEFT, null, null, null, null, true);
		columnHeadersInfo.put(columnInfo.getName(), columnInfo);

		columnInfo = new ColumnHeaderInfo(Messages2.recursive,
				SWT.CENTER, null, null, null, null, true);
		columnHeadersInfo.put(columnInfo.getName(), columnInfo);

		// Count columns use integerFormat and time columns use sixDecimalFormat, matching the Long
		// and Double values createStmtModel adds.
		columnInfo = new ColumnHeaderInfo(Messages2.executeCount,
				SWT.RIGHT, null, null, integerFormat, null, true);
		columnHeadersInfo.put(columnInfo.getName(), columnInfo);

		columnInfo = new ColumnHeaderInfo(Messages2.cpuTime,
				SWT.RIGHT, null, null, sixDecimalFormat, null, true);
		columnHeadersInfo.put(columnInfo.getName(), columnInfo);

		columnInfo = new ColumnHeaderInfo(Messages2.elapsedTime,
				SWT.RIGHT, null, null, sixDecimalFormat, null, true);
		columnHeadersInfo.put(columnInfo.getName(), columnInfo);

		columnInfo = new ColumnHeaderInfo(Messages2.fetchCount,
				SWT.RIGHT, null, null, integerFormat, null, true);
		columnHeadersInfo.put(columnInfo.getName(), columnInfo);

		columnInfo = new ColumnHeaderInfo(Messages2.fetchCpuTime,
				SWT.RIGHT, null, null, sixDecimalFormat, null, true);
		columnHeadersInfo.put(columnInfo.getName(), columnInfo);

		columnInfo = new ColumnHeaderInfo(Messages2.fetchElapsedTime,
				SWT.RIGHT, null, null, sixDecimalFormat, null, true);
		columnHeadersInfo.put(columnInfo.getName(), columnInfo);

		columnInfo = new ColumnHeaderInfo(Messages2.waitCount,
				SWT.RIGHT, null, null, integerFormat, null, true);
		columnHeadersInfo.put(columnInfo.getName(), columnInfo);

		columnInfo = new ColumnHeaderInfo(Messages2.totalWaitElapsed,
				SWT.RIGHT, null, null, sixDecimalFormat, null, true);
		columnHeadersInfo.put(columnInfo.getName(), columnInfo);

		columnInfo = new ColumnHeaderInfo(Messages2.maxWaitElapsed,
				SWT.RIGHT, null, null, sixDecimalFormat, null, true);
		columnHeadersInfo.put(columnInfo.getName(), columnInfo);

		return columnHeadersInfo;
	}

	/**
	 * Returns null for a null result. Otherwise it returns a row whose data is the result itself
	 * and whose values follow getColumnHeaders in order.
	 */
	public static Object createStmtModel(STMTResult result) {
		DSGridItemModel itemModel = null;
		if (result != null) {
			PARSEResult parseResult = (PARSEResult) result.getParse();
			EXECResult execResult = (EXECResult) result.getExec();
			FETCHResult fetchResult = (FETCHResult) result.getFetch();
			CURSORResult cursorResult = result.getTotal();

			// The accumulators start at zero, so a statement with no waits shows 0 in the last
			// three columns.
			long waitCount = 0;
			long accumMaxElapsed = 0;
			long accumDiffElapsed = 0;
			
			List waitList = result.getWaits();
			if ((waitList != null) && (waitList.size() > 0)) {
				Iterator iter = waitList.iterator();
				while (iter.hasNext()) {
					WAITResult waitResult = (WAITResult)iter.next();
					// Counts and total times are summed, and the largest single maximum is kept.
					// For example, waits (count 3, total 900, max 500) and (count 2, total 400,
					// max 700) give 5, 1300 and 700.
					waitCount = waitCount + waitResult.getMergeCnt();
					accumDiffElapsed = accumDiffElapsed + waitResult.getAccumTotalElapsed(); 
					if (accumMaxElapsed < waitResult.getAccumMaxElapsed()) {
						accumMaxElapsed = waitResult.getAccumMaxElapsed();
					}
				}
			}

			DSGridItemModel item = new DSGridItemModel();
			item.setData(result);
			
			String sql_stmt = result.getSql_stmt();
			item.add(result.getSqlid());
			// A statement shorter than 50 characters is shown whole. Anything longer, or exactly
			// 50, keeps its first 50 characters plus "...". CR and LF are removed after the cut,
			// so the shown text can be shorter than 50.
			item.add((sql_stmt.length() < 50)?sql_stmt.replaceAll("[\n\r]", ""):sql_stmt.substring(0, 50).replaceAll("[\n\r]", "") + "...");
			item.add((result.isRecursiveSQL())?"Y":"N");
			// A missing phase result shows 0L or 0.0, keeping each column's value type the same as
			// when data is present.
			item.add((execResult != null)?execResult.getMergeCnt():0L);
			// CPU and elapsed times come from the statement's total cursor result, not from the
			// exec phase.
			item.add((cursorResult != null)?cursorResult.getCpuTime()/1E06:0.0);
			item.add((cursorResult != null)?cursorResult.getElapsedTime()/1E06:0.0);
			item.add((fetchResult != null)?fetchResult.getMergeCnt():0L);
			item.add((fetchResult != null)?fetchResult.getCpuTime()/1E06:0.0);
			item.add((fetchResult != null)?fetchResult.getElapsedTime()/1E06:0.0);
			item.add(waitCount);
			// Long divided by 1E06 yields a double; 1300 becomes 0.0013.
			item.add(accumDiffElapsed/1E06);
			item.add(accumMaxElapsed/1E06);
			itemModel = item;
		}
		return itemModel;
	}
}
