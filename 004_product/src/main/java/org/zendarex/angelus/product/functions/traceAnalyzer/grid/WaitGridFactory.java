/*
 * Defines the column layout of a grid of wait events and turns one WAITResult into a row of that
 * grid. getColumnHeaders lists five columns in a LinkedHashMap keyed by header name.
 * createWaitModel adds five values in the same order, so the two methods must be changed together.
 * Time values are divided by 1E06 for the six-decimal columns.
 */
package org.zendarex.angelus.product.functions.traceAnalyzer.grid;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.zendarex.angelus.oracle.tkprof.resullt.WAITResult;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.eclipse.swt.SWT;

public class WaitGridFactory {

	private static final DecimalFormat integerFormat = new DecimalFormat("###,###,###,###,##0");
	private static final DecimalFormat twoDecimalFormat = new DecimalFormat("###,###,###,###,##0.00");
	private static final DecimalFormat threeDecimalFormat = new DecimalFormat("###,###,###,###,##0.000");
	private static final DecimalFormat sixDecimalFormat = new DecimalFormat("###,###,###,###,##0.000000");

	/**
	 * Insertion order is column order: event name, count, then the maximum, average and total
	 * times.
	 */
	public static LinkedHashMap<String, ColumnHeaderInfo> getColumnHeaders() {
		Vector columnName = null;
		Vector columnToolTip = null;

		LinkedHashMap<String, ColumnHeaderInfo> columnHeadersInfo = new LinkedHashMap<String, ColumnHeaderInfo>();

		ColumnHeaderInfo columnInfo = null;

		columnInfo = new ColumnHeaderInfo(Messages2.waitEventName,
				SWT.LEFT, null, null, null, null, true);
		columnHeadersInfo.put(columnInfo.getName(), columnInfo);

		columnInfo = new ColumnHeaderInfo(Messages2.waitCount,
				SWT.RIGHT, null, null, integerFormat, null, true);
		columnHeadersInfo.put(columnInfo.getName(), columnInfo);

		columnInfo = new ColumnHeaderInfo(Messages2.maxWaitElapsed,
				SWT.RIGHT, null, null, sixDecimalFormat, null, true);
		columnHeadersInfo.put(columnInfo.getName(), columnInfo);

		columnInfo = new ColumnHeaderInfo(Messages2.averageWaitElapsed,
				SWT.RIGHT, null, null, sixDecimalFormat, null, true);
		columnHeadersInfo.put(columnInfo.getName(), columnInfo);

		columnInfo = new ColumnHeaderInfo(Messages2.totalWaitElapsed,
				SWT.RIGHT, null, null, sixDecimalFormat, null, true);
		columnHeadersInfo.put(columnInfo.getName(), columnInfo);

		return columnHeadersInfo;
	}

	/**
	 * Returns null for a null result. Otherwise it returns a row whose data is the result itself,
	 * with values in header order.
	 */
	public static Object createWaitModel(WAITResult result) {
		DSGridItemModel itemModel = null;
		if (result != null) {
			DSGridItemModel item = new DSGridItemModel();
			item.setData(result);
			item.add(result.getNam());
			item.add(result.getMergeCnt());
			item.add(result.getAccumMaxElapsed()/1E06);
			// The average is the total divided by the count, then scaled like the other times. A
			// total of 900 over a count of 3 gives 300, shown as 0.000300.
			item.add((result.getAccumTotalElapsed()/result.getMergeCnt())/1E06);
			item.add(result.getAccumTotalElapsed()/1E06);
			itemModel = item;
		}
		return itemModel;
	}
}
