/*
 * Builds the five-column grid for wait events. getColInfoHashMap defines headers for the event
 * name, wait count, maximum, average and total elapsed. getInputRow fills one row per WAITResult
 * with the values in that same order and keeps the WAITResult as the row data.
 */
package org.zendarex.angelus.product.functions.traceAnalyzer.models;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;

import org.zendarex.angelus.oracle.tkprof.resullt.WAITResult;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.eclipse.swt.SWT;

public class TraceAnalyzerResultWAITListModel {
	private static final DecimalFormat numFormat = new DecimalFormat("###,###,###,###,##0");
	private static final DecimalFormat csFormat = new DecimalFormat("###,###,###,###,##0.00");
	private static final DecimalFormat milliFormat = new DecimalFormat("###,###,###,###,##0.000");
	private static final DecimalFormat microsFormat = new DecimalFormat("###,###,###,###,##0.000000");

	public static LinkedHashMap<String, ColumnHeaderInfo> getColInfoHashMap() {
		LinkedHashMap<String , ColumnHeaderInfo> colInfoHashMap = null;

		ColumnHeaderInfo colHeaderInfo = null;

		colInfoHashMap = new LinkedHashMap<String, ColumnHeaderInfo>();

		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.TEXT_EventWaited, SWT.LEFT, null, null, null, null, true);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.TEXT_Total_WaitCount, SWT.RIGHT, null, null, numFormat, null, true);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.TEXT_Total_MaxWaitElapsed, SWT.RIGHT, null, null, microsFormat, null, true);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.TEXT_Total_AvgWaitElapsed, SWT.RIGHT, null, null, microsFormat, null, true);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.TEXT_Total_WaitElapsed, SWT.RIGHT, null, null, microsFormat, null, true);
		colInfoHashMap.put(colHeaderInfo.getName(), colHeaderInfo);

		return colInfoHashMap;
	}

	
	/**
	 * Returns null for a null entry. The five values must stay in header order, since cells are
	 * matched to headers by position.
	 */
	public static Object getInputRow(WAITResult result) {
		Object rtn = null;
	
		if(result != null) {
			DSGridItemModel item = new DSGridItemModel();

			item.setData(result);

			item.add(result.getNam());
			item.add(result.getMergeCnt());
			// Maximum and total elapsed are divided by 1,000,000 for the six-decimal format, so
			// 450,000 shows as 0.450000.
			item.add(result.getAccumMaxElapsed()/1000000d);
			// The average is the accumulated total divided by the merge count, then divided by
			// 1,000,000. A total of 3,000,000 over 3 waits gives 1,000,000, shown as 1.000000.
			item.add((result.getAccumTotalElapsed()/result.getMergeCnt())/1000000d);
			item.add(result.getAccumTotalElapsed()/1000000d);

			rtn = item;
		}

		return rtn;
	}
}
