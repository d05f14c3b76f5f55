/*
 * Builds data-file views for Oracle tablespaces from one SqlResult whose data is a List of
 * LinkedHashMap rows keyed by the column names below. setResult keeps the result and appends a
 * single summary row. getUsedRatioChartModel later reads the kept result again to chart the files
 * of one tablespace. init must be called before a new setResult, or summary rows pile up across
 * results.
 */
package org.zendarex.angelus.product.functions.tablespaceManager.model.oracle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.ui.chart.chart.model.CategoryPlotModel;
import org.zendarex.ui.chart.chart.model.CategoryPlotSeries;

public class DataFileModelOra {

	private SqlResult result;
	
	/**
	 * One summary row per setResult call, each holding exactly columns.length cells in column
	 * order.
	 */
	private List<List<Object>> totalRow = new ArrayList<List<Object>>();
	
	/**
	 * Index positions matter: the summing loop and the ratio step below refer to these entries by
	 * number, so reordering the array changes which values are totalled.
	 */
	private static String[] columns = new String[] {
		"TABLESPACE_NAME", 
		"FILE_ID", 
		"DATA_FILE_NAME", 
		"BLOCKS", 
		"FILE_STATUS", 
		"AUTOEXTENSIBLE", 
		"INCREMENT_BY", 
		"TABLSPACE_STATUS", 
		"TOTAL_BYTES", 
		"FREE_BYTES", 
		"USED_BYTES", 
		"USE_RATIO", 
		"PHYRDS", 
		"PHYWRTS", 
		"READTIM", 
		"WRITETIM"
	};
	
	/**
	 * Empties the summary rows only; the kept result stays, so the chart still reflects the
	 * previous data.
	 */
	public void init() {
		if(this.totalRow != null) this.totalRow.clear();
	}
	
	/**
	 * A null result or null rows is ignored and leaves the earlier result and summary in place.
	 */
	public void setResult(SqlResult result) {
		if(result == null || result.getRows() == null) {
			return;
		}
		
		this.result = result;
		
		Object obj = this.result.getData();
		
		if(obj instanceof List) {
			List<Object> resultList = (List<Object>) obj;
			// Running sum per numeric column, keyed by column name; a column with no numeric value
			// in any row never gets an entry.
			LinkedHashMap<String, Double> totalRowMap = new LinkedHashMap<String, Double>();
			
			for(int i = 0; i < resultList.size(); i++) {
				Object tempRow = resultList.get(i);

				if(tempRow instanceof LinkedHashMap) {
					LinkedHashMap<String, Object> row = (LinkedHashMap<String, Object>) tempRow;
					
					for(int j = 0; j < columns.length; j++) {
						
						// only numeric columns are summed into the total row
						if(j == 3 || j == 6 || j == 8 || j == 9 || j == 10 || j == 12 || j == 13 || j == 14 || j == 15) {
							// Indices 3, 6, 8, 9, 10 and 12 to 15 are summed; a null or
							// non-numeric cell is skipped rather than counted as zero.
							String tempKey = columns[j];
							Object tempValue = row.get(tempKey);
							
							Double tempTotal = totalRowMap.get(tempKey);
							
							if(tempValue != null && tempValue instanceof Number) {
								if(tempTotal != null) tempTotal = tempTotal + ((Number) tempValue).doubleValue();
								else tempTotal = ((Number) tempValue).doubleValue();
								totalRowMap.put(tempKey, tempTotal);
							}
						}
						
					}
				}
			}
			
			List<Object> totalRowList = new ArrayList<Object>();
			
			// Second pass turns the sums into a list in column order; text columns have no sum and
			// end up as "-".
			for(int i = 0; i < columns.length; i++) {
				Object  value = totalRowMap.get(columns[i]);
				// USE_RATIO is recomputed from the summed bytes instead of summing per-file
				// ratios, e.g. TOTAL_BYTES 200 and USED_BYTES 50 give 50 / 200 * 100 = 25.0.
				if(i == 11) {
					Double totalByte = totalRowMap.get(columns[8]);
					Double usedByte = totalRowMap.get(columns[10]);
					
					// A missing or zero total, or no used-bytes sum, yields the text "NaN" so the
					// division never runs on zero.
					if(totalByte == null || totalByte.doubleValue() == 0.0 || usedByte == null) {
						value = "NaN";
					} else {
						value = usedByte / totalByte * 100;
					}
				}
				
				if(value != null) {
					totalRowList.add(value);
				} else {
					totalRowList.add("-");
				}
			}
			// Added even when the result list is empty, giving a row of "-" with "NaN" in the
			// ratio cell.
			this.totalRow.add(totalRowList);
		}
	}
	
	/**
	 * Returns null until setResult has stored a result; if the data is not a List the model comes
	 * back with axis titles but no series.
	 */
	public CategoryPlotModel getUsedRatioChartModel(String tbspName) {
		CategoryPlotModel usedRatioChartModel = null; 
		
		if(result == null || result.getRows() == null) {
			return usedRatioChartModel;
		}
		
		usedRatioChartModel = new CategoryPlotModel();
		usedRatioChartModel.setYLeftTitle("Line(%)");
		usedRatioChartModel.setYRightTitle("Bar(Bytes)");
		
		Object obj = this.result.getData();
		CategoryPlotSeries ratioSeries = new CategoryPlotSeries("USE_RATIO", "USE_RATIO");
		ratioSeries.setSeriesType(CategoryPlotSeries.LINE);
		ratioSeries.setParentYAxis(CategoryPlotSeries.Y_AXIS_LEFT);
		ratioSeries.setYMaxValue(100.0);
		
		CategoryPlotSeries bytesSeries = new CategoryPlotSeries("USED_BYTES", "USED_BYTES");
		bytesSeries.setSeriesType(CategoryPlotSeries.BAR);
		bytesSeries.setParentYAxis(CategoryPlotSeries.Y_AXIS_RIGHT);
		
		if(obj instanceof List) {
			List<Object> resultList = (List<Object>) obj;
			
			ArrayList<String> elements = new ArrayList<String>();
			
			for(int i = 0; i < resultList.size(); i++) {
				Object tempRow = resultList.get(i);

				if(tempRow instanceof LinkedHashMap) {
					LinkedHashMap<String, Object> row = (LinkedHashMap<String, Object>) tempRow;

					// Only rows of the requested tablespace become categories, one per data file,
					// named by DATA_FILE_NAME.
					if(row.get(columns[0]).equals(tbspName)) {
						String element = (String) row.get(columns[2]); 
						
						Object tempUsedBytes = row.get(columns[10]);
						
						// Each matching row adds exactly one value to both series, using NaN when
						// a cell is not numeric, so both series stay the same length as the
						// category list.
						if(tempUsedBytes != null && tempUsedBytes instanceof Number) {
							bytesSeries.insertValue(((Number) tempUsedBytes).doubleValue());
						} else {
							bytesSeries.insertValue(Double.NaN);
						}
						
						Object tempUsedRatio = row.get(columns[11]);
						
						if(tempUsedRatio != null && tempUsedRatio instanceof Number) {
							ratioSeries.insertValue(((Number) tempUsedRatio).doubleValue());
						} else {
							ratioSeries.insertValue(Double.NaN);
						}
						
						elements.add(element);
					}
				}
			}
			// USED_BYTES bars go on the right axis and the USE_RATIO line on the left axis, which
			// is capped at 100.
			usedRatioChartModel.putSeries(bytesSeries.getKey(), bytesSeries);
			usedRatioChartModel.putSeries(ratioSeries.getKey(), ratioSeries);
			usedRatioChartModel.setCategoryElements(elements);
		}
		return usedRatioChartModel;
	}

	public List<List<Object>> getTotalRow() {
		return totalRow;
	}
}
