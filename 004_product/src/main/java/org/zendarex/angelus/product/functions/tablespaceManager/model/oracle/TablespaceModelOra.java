/*
 * Shapes Oracle tablespace query results into table and chart models for a tablespace manager
 * screen. makeTablespaceInfo fills the summary row and the used/free stacked bar chart from the
 * tablespace list. makeObjectInfo and makeFragInfo fill the detail charts for a selected
 * tablespace, with per-segment-type used ratios and a fragment-count pie. init clears all of these
 * and initDetail only the detail charts, because each make method adds to the existing models
 * rather than replacing them.
 */
package org.zendarex.angelus.product.functions.tablespaceManager.model.oracle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.ui.chart.chart.model.CategoryPlotModel;
import org.zendarex.ui.chart.chart.model.CategoryPlotSeries;
import org.zendarex.ui.chart.chart.model.PieModel;
import org.zendarex.ui.chart.chart.model.PieSeries;

public class TablespaceModelOra {

	/**
	 * Receives one summary row per makeTablespaceInfo call, each holding columns.length cells.
	 */
	private List<List<Object>> totalRow = new ArrayList<List<Object>>();
	
	/**
	 * Created once in the constructor and filled in place, so views that hold these references see
	 * updates.
	 */
	private CategoryPlotModel usedRatioChartModel;
	private CategoryPlotModel usedRatioByObjChartModel;
	
	private PieModel fragCntPieModel;
	
	/**
	 * Summing and ratio code below refer to these entries by index, so their order is fixed.
	 */
	static private String[] columns = new String[] {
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
		
	
	/**
	 * The left-axis title marks the used-ratio chart as percentages.
	 */
	public TablespaceModelOra() {
		super();
		this.usedRatioChartModel = new CategoryPlotModel();
		this.usedRatioChartModel.setYLeftTitle("(%)");
		this.usedRatioByObjChartModel = new CategoryPlotModel();
		this.fragCntPieModel = new PieModel();
	}
	
	/**
	 * Call before makeTablespaceInfo for a new result, since rows and series would otherwise
	 * accumulate.
	 */
	public void init() {
		if(this.totalRow != null) this.totalRow.clear();
		if(this.usedRatioChartModel != null) {
			this.usedRatioChartModel.removeAllSeries();
			this.usedRatioChartModel.clearAllCategoryElements();
		}
		if(this.usedRatioByObjChartModel != null) {
			this.usedRatioByObjChartModel.removeAllSeries();
			this.usedRatioByObjChartModel.clearAllCategoryElements();
		}
		if(this.fragCntPieModel != null) {
			this.fragCntPieModel.removeAllSeries();
		}
	}
	
	/**
	 * Leaves the summary row and the used-ratio chart alone, so a new tablespace can be selected
	 * without reloading the list.
	 */
	public void initDetail() {
		if(this.usedRatioByObjChartModel != null) {
			this.usedRatioByObjChartModel.removeAllSeries();
			this.usedRatioByObjChartModel.clearAllCategoryElements();
		}
		if(this.fragCntPieModel != null) {
			this.fragCntPieModel.removeAllSeries();
		}
	}
	
	/**
	 * A null result or null rows changes nothing; otherwise it writes to usedRatioChartModel
	 * without a null check, so that model must be set.
	 */
	public void makeTablespaceInfo(SqlResult result) {
		
		if(result == null || result.getRows() == null) {
			return;
		}

		Object obj = result.getData();
		
		if(obj instanceof List) {
			List<Object> resultList = (List<Object>) obj;
			LinkedHashMap<String, Double> totalRowMap = new LinkedHashMap<String, Double>();
			
			// Both series share the left axis as stacked bars, so each tablespace shows a used and
			// a free share adding up to 100.
			CategoryPlotSeries usedSeries = new CategoryPlotSeries(columns[2], columns[2]);
			usedSeries.setSeriesType(CategoryPlotSeries.STACKED_BAR);
			usedSeries.setParentYAxis(CategoryPlotSeries.Y_AXIS_LEFT);
			
			CategoryPlotSeries freeSeries = new CategoryPlotSeries(columns[3], columns[3]);
			freeSeries.setSeriesType(CategoryPlotSeries.STACKED_BAR);
			freeSeries.setParentYAxis(CategoryPlotSeries.Y_AXIS_LEFT);
			
			
			ArrayList<String> element = new ArrayList<String>();
			
			for(int i = 0; i < resultList.size(); i++) {
				Object tempRow = resultList.get(i);

				if(tempRow instanceof LinkedHashMap) {
					LinkedHashMap<String, Object> row = (LinkedHashMap<String, Object>) tempRow;
					
					String key = (String) row.get(columns[0]);
					
					Object tempUsedByte = row.get(columns[2]);
					Object tempFreeByte = row.get(columns[3]);
					
					// Both byte counts must be numeric; otherwise both series get NaN, so they
					// always stay aligned with the category list.
					if(tempUsedByte != null && tempUsedByte instanceof Number &&
							tempFreeByte != null && tempFreeByte instanceof Number) {
						Double usedByte = ((Number) tempUsedByte).doubleValue();
						Double freeByte = ((Number) tempFreeByte).doubleValue();
						
						// Used 30 and free 70 give 30 / 100 * 100 = 30.0 and 70.0; if both are 0
						// the double division gives NaN, not an exception.
						Double usedRatio = usedByte / (usedByte + freeByte) * 100;
						Double freeRatio = freeByte / (usedByte + freeByte) * 100;
						
						usedSeries.insertValue(usedRatio);
						freeSeries.insertValue(freeRatio);
					} else {
						usedSeries.insertValue(Double.NaN);
						freeSeries.insertValue(Double.NaN);
					}

					// Each map row becomes a category, even one whose bytes were not numeric.
					element.add(key);
					
					// TOTALBYTES, USEDBYTE, FREEBYTE, TAB_CNT and IDX_CNT are summed across
					// tablespaces; null or non-numeric cells are skipped.
					for(int j = 0; j < columns.length; j++) {
						// only numeric columns are summed into the total row
						if(j == 1 || j == 2 || j == 3 || j == 8 || j == 9) {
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
			
			// Columns with no sum, such as names and status, become "-" in the summary.
			List<Object> totalRowList = new ArrayList<Object>();
			
			for(int i = 0; i < columns.length; i++) {
				Object  value = totalRowMap.get(columns[i]);
				// The overall ratio comes from the summed bytes, e.g. totals 100 and 300 with used
				// 40 and 60 give 100 / 400 * 100 = 25.0; a missing or zero total gives the text
				// "NaN".
				if(i == 4) {
					Double totalByte = totalRowMap.get(columns[1]);
					Double usedByte = totalRowMap.get(columns[2]);
					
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
			
			this.totalRow.add(totalRowList);
			
			// Series are added to the existing model, so init must run first to avoid stale
			// series.
			this.usedRatioChartModel.putSeries(usedSeries.getKey(), usedSeries);
			this.usedRatioChartModel.putSeries(freeSeries.getKey(), freeSeries);
			this.usedRatioChartModel.setCategoryElements(element);
		}
	}
	
	/**
	 * Builds one bar per SEGMENT_TYPE row with its USED_RATIO value, or NaN when that is not
	 * numeric.
	 */
	public void makeObjectInfo(SqlResult result) {
		if(result == null || result.getRows() == null) {
			return;
		}
		
		Object obj = result.getData();

		if(obj instanceof List) {
			
			List<Object> resultList = (List<Object>) obj;
			// The series is keyed by the USEDBYTE column name even though it carries ratios.
			CategoryPlotSeries series = new CategoryPlotSeries(columns[2], columns[2]);
			series.setSeriesType(CategoryPlotSeries.BAR);
			series.setParentYAxis(CategoryPlotSeries.Y_AXIS_LEFT);
			
			ArrayList<String> element = new ArrayList<String>();
			
			for(int i = 0; i < resultList.size(); i++) {
				Object tmpRow = resultList.get(i);

				if(tmpRow instanceof LinkedHashMap) {
					LinkedHashMap<String, Object> row = (LinkedHashMap<String, Object>) tmpRow;
					
					// A row missing SEGMENT_TYPE still adds a null category so the series stays
					// aligned.
					String key = (String) row.get("SEGMENT_TYPE");
					
					Object tempUsedRatio = row.get("USED_RATIO");
					
					if(tempUsedRatio != null && tempUsedRatio instanceof Number) {
						Double usedRatio = ((Number) tempUsedRatio).doubleValue();
						series.insertValue(usedRatio);
					} else {
						series.insertValue(Double.NaN);
					}
					
					element.add(key);
				}
			}
			this.usedRatioByObjChartModel.putSeries(series.getKey(), series);
			this.usedRatioByObjChartModel.setCategoryElements(element);
		}
	}
	
	/**
	 * Every column of every row becomes a pie slice labelled by its column name, with NaN for
	 * non-numeric values.
	 */
	public void makeFragInfo(SqlResult result) {
		if(result == null || result.getRows() == null) {
			return;
		}
		
		Object obj = result.getData();
		
		if(obj instanceof List) {
			List<Object> resultList = (List<Object>) obj;
			
			for(int i = 0; i < resultList.size(); i++) {
				Object tmpRow = resultList.get(i);

				if(tmpRow instanceof LinkedHashMap) {
					LinkedHashMap<String, Object> row = (LinkedHashMap<String, Object>) tmpRow;
					
					// Column order of the row decides slice order because rows are LinkedHashMaps.
					Iterator<String> iter = row.keySet().iterator();
					while(iter.hasNext()) {
						String key = iter.next();
						
						Double value = Double.NaN;
						
						Object tempValue = row.get(key);
						if(tempValue != null && tempValue instanceof Number) {
							value = ((Number) tempValue).doubleValue();
						}
						
						// Slices go under their column name, so a reused label across rows is put
						// under the same key.
						PieSeries series = new PieSeries(key, key);
						series.setValue(value);
						this.fragCntPieModel.putSeries(series.getKey(), series);
					}
				}
			}
		}
	}

	public List<List<Object>> getTotalRow() {
		return totalRow;
	}

	public void setTotalRow(List<List<Object>> totalRow) {
		this.totalRow = totalRow;
	}

	public CategoryPlotModel getUsedRatioChartModel() {
		return usedRatioChartModel;
	}

	/**
	 * The replacement is what the make methods and init write to from then on.
	 */
	public void setUsedRatioChartModel(CategoryPlotModel usedRatioChartModel) {
		this.usedRatioChartModel = usedRatioChartModel;
	}

	public CategoryPlotModel getUsedRatioByObjChartModel() {
		return usedRatioByObjChartModel;
	}

	public void setUsedRatioByObjChartModel(CategoryPlotModel usedRatioByObjChartModel) {
		this.usedRatioByObjChartModel = usedRatioByObjChartModel;
	}

	public PieModel getFragCntPieModel() {
		return fragCntPieModel;
	}

	public void setFragCntPieModel(PieModel fragCntPieModel) {
		this.fragCntPieModel = fragCntPieModel;
	}
}
