/*
 * Reshapes one container query result into two views: a row list for a container detail table, and
 * a pie chart of how a file system's space splits among containers, other use and free space. The
 * constructor projects the input rows onto two fixed column sets and sorts the chart projection on
 * container total size. It then rebuilds the sorted rows as maps and derives the pie model from
 * them. Both outputs are computed once at construction and are only read afterwards through the
 * getters.
 */
package org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.develop.framework.util.ListUtils;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.ui.chart.chart.model.PieModel;
import org.zendarex.ui.chart.chart.model.PieSeries;

public class FileSystemDetailModel {

	/**
	 * Projection for the detail table; the order of these names is the key order of each projected
	 * row.
	 */
	private static final String[] CONTAINER_DETAIL_VIEWER_COLUMNS = {
		"PAGE_USED_RATIO", "CONTAINER_USED_SIZE", "CONTAINER_TOTAL_SIZE", "TBSP_ID", "CONTAINER_ID", "TBSP_NAME", "CONTAINER_NAME", "MEMBER", "CONTAINER_TYPE", "ACCESSIBLE"
	};

	/**
	 * Chart projection; getPieChartData reads its values by index into this array, so the order
	 * must stay in step with those indexes.
	 */
	private static final String[] FILE_SYSTEM_CHART_COLUMNS = {
		"TBSP_ID", "CONTAINER_ID", "CONTAINER_TOTAL_SIZE", "FS_FREE_SIZE", "FS_TOTAL_SIZE"
	};

	private SqlResult containerResult;
	private PieModel pieChartData;

	public FileSystemDetailModel(SqlResult sqlResult) {
		this.containerResult = new SqlResult();	
		this.containerResult = makeNewResult(sqlResult, CONTAINER_DETAIL_VIEWER_COLUMNS);

		SqlResult fsChartResult = makeNewResult(sqlResult, FILE_SYSTEM_CHART_COLUMNS);

		// Position 2 in this column order is CONTAINER_TOTAL_SIZE, so the sort is on container
		// size; ListUtils.sort returns an array, which Arrays.asList wraps as a fixed-size list.
		List sortList = Arrays.asList(ListUtils.sort(fsChartResult.getRows(), 2, true));

		fsChartResult.setData(makeNewRows(fsChartResult.getColumns(), sortList));

		this.pieChartData = getPieChartData(fsChartResult);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private List makeNewRows(List columns, List rows) {

		List newRows = new ArrayList();

		Iterator iter = rows.iterator();
		while(iter.hasNext()) {

			LinkedHashMap newRow = new LinkedHashMap();

			Object obj = iter.next();
			if(obj instanceof List) {
				List row = (List)obj;

				for(int i = 0; i < columns.size(); i++) {
					newRow.put(columns.get(i), row.get(i));
				}

				newRows.add(newRow);
			}
		}

		return newRows;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private SqlResult makeNewResult(SqlResult sqlResult, String[] columns) {

		SqlResult newResult = new SqlResult();

		if(sqlResult == null) return newResult;
		
		if(sqlResult.getData() instanceof List) {

			List newRows = new ArrayList();

			List rows = (List)sqlResult.getData();

			if (rows != null) {

				Iterator iter = rows.iterator();

				while (iter.hasNext()) {

					LinkedHashMap newRow = new LinkedHashMap();

					Object obj = iter.next();
					if (obj instanceof LinkedHashMap) {
						LinkedHashMap row = (LinkedHashMap) obj;

						for (int i = 0; i < columns.length; i++) {
							newRow.put(columns[i], row.get(columns[i]));
						}
					}

					newRows.add(newRow);
				}
			}

			newResult.setData(newRows);
		}

		return newResult;
	}

	@SuppressWarnings({ "rawtypes", "unused" })
	private PieModel getPieChartData(SqlResult sqlResult) {

		PieModel pieModel = new PieModel();
		pieModel.removeAllSeries();
		
		// File-system free and total sizes are taken from the first row that carries a Number for
		// each, since each row repeats them.
		Double freeFsSize = null;
		Double totalFsSize = null;

		Double sumOfcontainerTotalSize = 0d;

		if(sqlResult == null) return pieModel;

		if (sqlResult.getData() instanceof List) {

			Iterator iter = ((List)sqlResult.getData()).iterator();

			while(iter.hasNext()) {

				Object obj = iter.next();

				if(obj instanceof LinkedHashMap) {

					LinkedHashMap row = (LinkedHashMap)obj;

					Object tmp = row.get(FILE_SYSTEM_CHART_COLUMNS[3]);
					if(freeFsSize == null && tmp instanceof Number) freeFsSize = ((Number)tmp).doubleValue();

					tmp = row.get(FILE_SYSTEM_CHART_COLUMNS[4]);

					if(totalFsSize == null && tmp instanceof Number) totalFsSize = ((Number)tmp).doubleValue();

					Number tbspID = null;
					Number containerID = null;
					Double containerTotalSize = null;

					tmp = row.get(FILE_SYSTEM_CHART_COLUMNS[0]);
					if(tmp instanceof Number) tbspID = (Number)tmp;

					tmp = row.get(FILE_SYSTEM_CHART_COLUMNS[1]);
					if(tmp instanceof Number) containerID = (Number)tmp;

					tmp = row.get(FILE_SYSTEM_CHART_COLUMNS[2]);
					if(tmp instanceof Number) {
						containerTotalSize = ((Number)tmp).doubleValue();

						// Added even when the row lacks a tablespace or container ID and so gets
						// no slice of its own, which keeps that size out of OTHER.
						sumOfcontainerTotalSize += containerTotalSize;
					}

					if(tbspID != null && containerID != null && containerTotalSize != null) {
						// Slice key and label combine both IDs, e.g. "TBSP_ID:2 - CON_ID:0".
						PieSeries dataSeries = new PieSeries("TBSP_ID:"+tbspID+" - CON_ID:"+containerID, "TBSP_ID:"+tbspID+" - CON_ID:"+containerID);
						dataSeries.setValue(containerTotalSize);
						pieModel.putSeries(dataSeries.getKey(), dataSeries);
					}
				}
			}

			if(freeFsSize != null) {

				PieSeries dataSeries = new PieSeries("OTHER", "OTHER");
				// OTHER is used space not held by the listed containers: with total 100, free 30
				// and containers summing to 50, OTHER is (100 - 30) - 50 = 20.
				dataSeries.setValue((totalFsSize - freeFsSize) - sumOfcontainerTotalSize);
				pieModel.putSeries(dataSeries.getKey(), dataSeries);

				dataSeries = new PieSeries("FREE", "FREE");
				dataSeries.setValue(freeFsSize);
				pieModel.putSeries(dataSeries.getKey(), dataSeries);
			}
		}

		// Set whenever a total was found, whether or not any slices were added.
		if(totalFsSize != null) pieModel.setTotalValue(totalFsSize);

		return pieModel;
	}

	public List getContainerResult() {
		return this.containerResult.getRows();
	}

	public PieModel getPieChartData() {
		return this.pieChartData;
	}

}
