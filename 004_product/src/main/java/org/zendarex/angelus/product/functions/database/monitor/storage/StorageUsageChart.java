/*
 * Builds the chart models and a summary table row for a tablespace storage view from query
 * results. loadSpace() turns per-tablespace used and free bytes into stacked percentage bars on
 * spaceModel and appends one totals row to rows. loadRatio() fills ratioModel with one used-ratio
 * bar per segment type, and loadPie() turns each column into a slice of pieModel. clear() resets
 * all of these, while clearRatio() resets only the ratio and pie models and keeps the space chart
 * and the table rows.
 */
package org.zendarex.angelus.product.functions.database.monitor.storage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.ui.chart.chart.model.CategoryPlotModel;
import org.zendarex.ui.chart.chart.model.CategoryPlotSeries;
import org.zendarex.ui.chart.chart.model.PieModel;
import org.zendarex.ui.chart.chart.model.PieSeries;

public class StorageUsageChart {

	/**
	 * Summary rows for a table view, one appended per loadSpace() call, each laid out in
	 * columnNames order.
	 */
	private List<List<Object>> rows = new ArrayList<List<Object>>();
	private CategoryPlotModel spaceModel = new CategoryPlotModel();
	private CategoryPlotModel ratioModel;
	private PieModel pieModel;
	/**
	 * Column order for the summary row. loadSpace() refers to entries by index, so reordering this
	 * array changes which columns are summed and where the ratio goes.
	 */
	private static String[] columnNames = new String[] { 
			"TABLESPACE_NAME", 
			"TOTALBYTES",
			"USEDBYTE", 
			"FREEBYTE", 
			"USED_RATIO", 
			"BLOCK_SIZE", 
			"STATUS",
			"CONTENTS", 
			"TAB_CNT", 
			"IDX_CNT" 
	};

	public StorageUsageChart(){
		// The space chart plots percentages, not bytes, so its left axis is titled as a percent.
		spaceModel.setYLeftTitle("(%)");
		ratioModel = new CategoryPlotModel();
		pieModel  = new PieModel();
	}
	
	public void clear() {
		if (rows != null) {
			rows.clear();
		}
		if(spaceModel != null){
			spaceModel.removeAllSeries();
			spaceModel.clearAllCategoryElements();
		}
		if(ratioModel != null){
			ratioModel.removeAllSeries();
			ratioModel.clearAllCategoryElements();
		}
		if(pieModel != null){
			pieModel.removeAllSeries();
		}
	}
	
	public void clearRatio() {
		if(ratioModel != null){
			ratioModel.removeAllSeries();
			ratioModel.clearAllCategoryElements();
		}
		
		if(pieModel != null){
			pieModel.removeAllSeries();
		}
	}

	@SuppressWarnings("unchecked")
	public void loadSpace(SqlResult sqlResult) {
		// 当查询未成功，不处理
		if (sqlResult == null || sqlResult.getRows() == null) {
			return;
		}

		// 元素 - rows的结构为分组统计，与模型输入不一致
		// 首先解析并统计
		Object obj = sqlResult.getData();
		if (obj instanceof List) {

			// 检测到List时，转成List<Object>
			List<Object> rows = (List<Object>) obj;

			LinkedHashMap<String, Double> totalValues = new LinkedHashMap<String, Double>();

			CategoryPlotSeries usedSeries = new CategoryPlotSeries("USEDBYTE", "USEDBYTE");
			usedSeries.setSeriesType(CategoryPlotSeries.STACKED_BAR);
			usedSeries.setParentYAxis(CategoryPlotSeries.Y_AXIS_LEFT);
			
			CategoryPlotSeries freeSeries = new CategoryPlotSeries("FREEBYTE", "FREEBYTE");
			freeSeries.setSeriesType(CategoryPlotSeries.STACKED_BAR);
			freeSeries.setParentYAxis(CategoryPlotSeries.Y_AXIS_LEFT);
			
			ArrayList<String> categoryItems = new ArrayList<String>();

			// 循环，解析出对象
			for (int i = 0; i < rows.size(); i++) {
				Object objRow = rows.get(i);
				if (objRow instanceof LinkedHashMap) {
					LinkedHashMap<String, Object> row = (LinkedHashMap<String, Object>) objRow;

					String categoryItem = (String) row.get("TABLESPACE_NAME");
					Object counterObj = row.get("USEDBYTE");
					Object counterObjFreeBytes = row.get("FREEBYTE");
					
					// Both byte values must be numeric. Otherwise the tablespace still gets a
					// category with NaN values, so the two series stay aligned with the category
					// list.
					if (counterObj != null && counterObj instanceof Number && counterObjFreeBytes != null && counterObjFreeBytes instanceof Number) {
						
						Double usedBytesObj = ((Number) counterObj).doubleValue();
						Double usedFreeObj = ((Number) counterObjFreeBytes).doubleValue();
						
						// For 30 used and 70 free bytes this gives 30.0 and 70.0, which stack to
						// 100. When both are zero, the double division gives NaN rather than
						// throwing.
						Double usedBytesRatioObj = (usedBytesObj / (usedBytesObj + usedFreeObj)) * 100;
						
						Double usedFreeRatio = (usedFreeObj / (usedBytesObj + usedFreeObj)) * 100;
						
						usedSeries.insertValue(usedBytesRatioObj);
						freeSeries.insertValue(usedFreeRatio);
					} else {
						usedSeries.insertValue(Double.NaN);
						freeSeries.insertValue(Double.NaN);
					}
					categoryItems.add(categoryItem);

					// 统计
					for (int j = 0; j < columnNames.length; j++) {
						// Only indexes 1, 2, 3, 8 and 9 (TOTALBYTES, USEDBYTE, FREEBYTE, TAB_CNT,
						// IDX_CNT) are summed across tablespaces. Non-numeric values are skipped
						// rather than counted as zero.
						if (j != 1 && j != 2 && j != 3 && j !=8 && j != 9) {
							continue;
						}

						String key = columnNames[j];
						Object counterObjTmp = row.get(key);
						Double totalValue = totalValues.get(key);
						if (counterObjTmp != null && counterObjTmp instanceof Number) {
							if (totalValue != null) {
								totalValue = totalValue + ((Number) counterObjTmp).doubleValue();
							} else {
								totalValue = ((Number) counterObjTmp).doubleValue();
							}
							totalValues.put(key, totalValue);
						}
					}
				}
			}

			// 拼合总行
			List<Object> tmpRow = new ArrayList<Object>();
			for (int i = 0; i < columnNames.length; i++) {
				String key = columnNames[i];
				Object counterObj = totalValues.get(key);

				// USED_RATIO is recomputed from the summed totals instead of being summed itself:
				// totals of 200 bytes with 50 used give 25.0, and a missing or zero total gives
				// the string NaN.
				if (i == 4) {
					Double totalBytes = totalValues.get(columnNames[1]);
					Double useBytes = totalValues.get(columnNames[2]);

					if (totalBytes == null || totalBytes.doubleValue() == 0 || useBytes == null) {
						counterObj = "NaN";
					} else {
						counterObj = (useBytes.doubleValue() / totalBytes.doubleValue()) * 100;
					}
				}

				// Columns with no total are shown as a dash; this always covers TABLESPACE_NAME,
				// BLOCK_SIZE, STATUS and CONTENTS.
				if (counterObj != null) {
					tmpRow.add(counterObj);
				} else {
					tmpRow.add("-");
				}
			}

			// this.rows is the field; the local rows above shadows it and holds the query data.
			this.rows.add(tmpRow);

			spaceModel.putSeries(usedSeries.getKey(), usedSeries);
			spaceModel.putSeries(freeSeries.getKey(), freeSeries);
			spaceModel.setCategoryElements(categoryItems);
			
		}
	}

	@SuppressWarnings("unchecked")
	public void loadRatio(SqlResult sqlResult) {
		// 当查询未成功，不处理
		if (sqlResult == null || sqlResult.getRows() == null) {
			return;
		}
		// 元素 - rows的结构为分组统计，与模型输入不一致
		// 首先解析并统计
		Object obj = sqlResult.getData();
		if (obj instanceof List) {

			// 检测到List时，转成List<Object>
			List<Object> rows = (List<Object>) obj;
			
			CategoryPlotSeries usedRatioSerie = new CategoryPlotSeries("USEDBYTE", "USEDBYTE");
			usedRatioSerie.setSeriesType(CategoryPlotSeries.BAR);
			usedRatioSerie.setParentYAxis(CategoryPlotSeries.Y_AXIS_LEFT);
			ArrayList<String> categoryItems = new ArrayList<String>();
			// 循环，解析出对象
			for (int i = 0; i < rows.size(); i++) {
				Object objRow = rows.get(i);
				if (objRow instanceof LinkedHashMap) {
					LinkedHashMap<String, Object> row = (LinkedHashMap<String, Object>) objRow;
					String categoryItem = (String) row.get("SEGMENT_TYPE");
					Object counterObj = row.get("USED_RATIO");
					// A non-numeric ratio becomes NaN, so each SEGMENT_TYPE category keeps a
					// matching value.
					if (counterObj != null && counterObj instanceof Number) {
						usedRatioSerie.insertValue(((Number)counterObj).doubleValue());
					}else{
						usedRatioSerie.insertValue(Double.NaN);
					}
					categoryItems.add(categoryItem);
				}
			}

			ratioModel.putSeries(usedRatioSerie.getKey(), usedRatioSerie);
			ratioModel.setCategoryElements(categoryItems);

		}
	}

	@SuppressWarnings("unchecked")
	public void loadPie(SqlResult sqlResult) {
		// 当查询未成功，不处理
		if (sqlResult == null || sqlResult.getRows() == null) {
			return;
		}

		// 首先解析并统计
		Object obj = sqlResult.getData();
		if (obj instanceof List) {

			// 检测到List时，转成List<Object>
			List<Object> rows = (List<Object>) obj;
			for (int i = 0; i < rows.size(); i++) {
				Object objRow = rows.get(i);
				if (objRow instanceof LinkedHashMap) {
					LinkedHashMap<String, Object> row = (LinkedHashMap<String, Object>) objRow;
					// Every column of every row becomes a slice named after the column. With
					// several rows, a column name seen again is put again under the same key.
					Set<String> keys = row.keySet();
					for (String object : keys) {
						// Non-numeric values give a NaN slice instead of being dropped.
						Double valueObj = Double.NaN;
						Object valueTmp = row.get(object);
						if (valueTmp != null && valueTmp instanceof Number) {
							valueObj = ((Number) valueTmp).doubleValue();
						}
						PieSeries pieSerie = new PieSeries(object, object);
						pieSerie.setValue(valueObj);
						pieModel.putSeries(pieSerie.getKey(), pieSerie);
					}
				}
			}
		}
	}

	public List<List<Object>> getRows() {
		return rows;
	}

	/**
	 * Setters replace the held objects; clear() checks each one for null before resetting it.
	 */
	public void setRows(List<List<Object>> rows) {
		this.rows = rows;
	}

	public CategoryPlotModel getSpaceModel() {
		return spaceModel;
	}

	public void setSpaceModel(CategoryPlotModel spaceModel) {
		this.spaceModel = spaceModel;
	}

	public CategoryPlotModel getRatioModel() {
		return ratioModel;
	}

	public void setRatioModel(CategoryPlotModel ratioModel) {
		this.ratioModel = ratioModel;
	}

	public PieModel getPieModel() {
		return pieModel;
	}

	public void setPieModel(PieModel pieModel) {
		this.pieModel = pieModel;
	}
}
