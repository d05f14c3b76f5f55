/*
 * Builds the twelve-column grid for the statement list of a trace result. getColInfoHashMap
 * supplies the column headers with their alignment and number formats. getInputRow turns one
 * STMTResult into a grid row whose values line up with those headers by position. Each row carries
 * its STMTResult as its data, and times are divided by 1,000,000 before display.
 */
package org.zendarex.angelus.product.functions.traceAnalyzer.models;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.oracle.tkprof.resullt.CURSORResult;
import org.zendarex.angelus.oracle.tkprof.resullt.EXECResult;
import org.zendarex.angelus.oracle.tkprof.resullt.FETCHResult;
import org.zendarex.angelus.oracle.tkprof.resullt.PARSEResult;
import org.zendarex.angelus.oracle.tkprof.resullt.STMTResult;
import org.zendarex.angelus.oracle.tkprof.resullt.WAITResult;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.eclipse.swt.SWT;

public class TraceAnalyzerResultSQLListModel {
	private static final DecimalFormat numFormat = new DecimalFormat("###,###,###,###,##0");
	private static final DecimalFormat csFormat = new DecimalFormat("###,###,###,###,##0.00");
	private static final DecimalFormat milliFormat = new DecimalFormat("###,###,###,###,##0.000");
	private static final DecimalFormat microsFormat = new DecimalFormat("###,###,###,###,##0.000000");

	/**
	 * Keys are the column names, and insertion order is the column order. Two equal names would
	 * merge into one entry and put every later value under the wrong header.
	 */
	public static LinkedHashMap<String, ColumnHeaderInfo> getColInfoHashMap() {
		LinkedHashMap<String , ColumnHeaderInfo> colInfoHashMap = null;

		ColumnHeaderInfo colHeaderInfo = null;

		colInfoHashMap = new LinkedHashMap<String, ColumnHeaderInfo>();

		colHeaderInfo = new ColumnHeaderInfo("SQLID", SWT.LEFT, null, null, null, null, true);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.TEXT_SQLText_Part, SWT.LEFT, null, null, null, null, true);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.TEXT_Recursive, SWT.CENTER, null, null, null, null, true);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.TEXT_Total_ExecCount, SWT.RIGHT, null, null, numFormat, null, true);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.TEXT_Total_CpuTime, SWT.RIGHT, null, null, microsFormat, null, true);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.TEXT_Total_Elapsed, SWT.RIGHT, null, null, microsFormat, null, true);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.TEXT_Total_FetchCount, SWT.RIGHT, null, null, numFormat, null, true);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.TEXT_Total_FetchCpuTime, SWT.RIGHT, null, null, microsFormat, null, true);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.TEXT_Total_FetchElapsed, SWT.RIGHT, null, null, microsFormat, null, true);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.TEXT_Total_WaitCount, SWT.RIGHT, null, null, numFormat, null, true);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.TEXT_Total_WaitElapsed, SWT.RIGHT, null, null, microsFormat, null, true);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.TEXT_Total_MaxWaitElapsed, SWT.RIGHT, null, null, microsFormat, null, true);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		return colInfoHashMap;
	}

	
	/**
	 * Returns null for a null statement. Otherwise it returns a row of twelve values added in
	 * header order, so a column added or moved in getColInfoHashMap needs the same change here.
	 */
	public static Object getInputRow(STMTResult result) {
		Object rtn = null;
	
		if(result != null) {
			PARSEResult parse = (PARSEResult)result.getParse();

			EXECResult exec = (EXECResult)result.getExec();
			FETCHResult fetch = (FETCHResult)result.getFetch();

			CURSORResult total = result.getTotal();

			long waitCnt = 0;
			long waitMaxElapsed = 0;
			long waitTotalElapsed = 0;

			List<WAITResult> waits = result.getWaits();

			// Wait counts and total elapsed are summed over all wait entries, while the maximum
			// keeps the largest per-entry maximum. For entries (count 2, total 300, max 200) and
			// (count 1, total 500, max 500) this gives 3, 800 and 500. No waits leaves all three
			// at zero.
			if(waits != null && waits.size() > 0) {
				Iterator<WAITResult> waitIter = waits.iterator();

				while(waitIter.hasNext()) {
					WAITResult waitResult = waitIter.next();

					waitCnt += waitResult.getMergeCnt();
					waitTotalElapsed += waitResult.getAccumTotalElapsed();

					if(waitMaxElapsed < waitResult.getAccumMaxElapsed()) {
						waitMaxElapsed = waitResult.getAccumMaxElapsed();
					}
				}
			}

			DSGridItemModel item = new DSGridItemModel();

			item.setData(result);

			String sqlStmt = result.getSql_stmt();

			item.add(result.getSqlid());
			// Statements shorter than 50 characters are kept whole. Longer ones are cut to their
			// first 50 characters and end with "...". Line breaks are removed after the cut, so a
			// cut text can show fewer than 50 characters.
			item.add((sqlStmt.length()<50? sqlStmt.replaceAll("[\n\r]", "") : sqlStmt.substring(0, 50).replaceAll("[\n\r]", "")+"..."));
			item.add(result.isRecursiveSQL()?"Y":"N");
			// A missing exec, total or fetch part yields 0 in its columns instead of an empty
			// cell.
			item.add(exec!= null? exec.getMergeCnt() : 0);
			// Times are divided by 1,000,000 and shown with six decimals, so 2,500,000 becomes
			// 2.500000.
			item.add(total != null? (total.getCpuTime()/1000000d) : 0);
			item.add(total != null? (total.getElapsedTime()/1000000d) : 0);
			item.add(fetch != null? fetch.getMergeCnt() : 0);
			item.add(fetch != null? (fetch.getCpuTime()/1000000d) : 0);
			item.add(fetch != null? (fetch.getElapsedTime()/1000000d) : 0);
			item.add(waitCnt);
			item.add(waitTotalElapsed/1000000d);
			item.add(waitMaxElapsed/1000000d);

			rtn = item;
		}

		return rtn;
	}
}
