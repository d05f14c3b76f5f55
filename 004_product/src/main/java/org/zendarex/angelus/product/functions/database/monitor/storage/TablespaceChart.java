/*
 * Produces a totals row per query result for a data-file table, and a per-tablespace chart of data
 * files. addResult() keeps the latest result and appends one summed row to rows. buildChart()
 * later reads that kept result, so it must follow at least one addResult() call and returns null
 * until then. clear() empties only rows and leaves the kept result for buildChart().
 */
package org.zendarex.angelus.product.functions.database.monitor.storage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.ui.chart.chart.model.CategoryPlotModel;
import org.zendarex.ui.chart.chart.model.CategoryPlotSeries;

public class TablespaceChart {

	private List<List<Object>> rows = new ArrayList<List<Object>>();
	/**
	 * Index positions in this array decide both which columns addResult() sums and where the
	 * computed USE_RATIO goes.
	 */
	private static String[] columnNames = new String[] { 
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

	public void clear() {
		if (rows != null) {
			rows.clear();
		}
	}

	/**
	 * The last result passed to addResult(), kept whether or not its data is a list; buildChart()
	 * filters it by tablespace name.
	 */
	private SqlResult result;
	@SuppressWarnings("unchecked")
	public void addResult(SqlResult sqlResult) {
		if (sqlResult == null || sqlResult.getRows() == null) {
			return;
		}

		//元素 - rows的结构为分组统计，与模型输入不一致
		this.result = sqlResult;
		
		//首先解析并统计
		Object obj = sqlResult.getData();
		if (obj instanceof List) {

			// 检测到List时，转成List<Object>
			List<Object> rows = (List<Object>) obj;
			
			LinkedHashMap<String, Double> tablespaceTotalValues = new LinkedHashMap<String, Double>();
			
			// 循环，解析出对象
			for (int i=0;i<rows.size();i++) {
				Object objRow = rows.get(i);
				if(objRow instanceof LinkedHashMap){
					LinkedHashMap<String,Object> row = (LinkedHashMap<String,Object>)objRow;
					//统计
					for(int j=0;j<columnNames.length;j++){
						// Only BLOCKS, INCREMENT_BY, TOTAL_BYTES, FREE_BYTES, USED_BYTES, PHYRDS,
						// PHYWRTS, READTIM and WRITETIM are summed. Non-numeric values are
						// skipped.
						if(j != 3 && j != 6 && j != 8 && j != 9 && j != 10 && j != 12 && j != 13 && j != 14 && j != 15){
							continue;
						}
						
						String key = columnNames[j];
						Object counterObj = row.get(key);
						Double totalValue = tablespaceTotalValues.get(key);
						if(counterObj != null && counterObj instanceof Number){
							if(totalValue != null){
								totalValue = totalValue + ((Number)counterObj).doubleValue();
							}else{
								totalValue = ((Number)counterObj).doubleValue();
							}
							tablespaceTotalValues.put(key, totalValue);
						}
					}
				}
			}
			
			//拼
			List<Object> tmpRow = new ArrayList<Object>();
			for(int i=0;i<columnNames.length;i++){
				String key = columnNames[i];
				Object counterObj = tablespaceTotalValues.get(key);
				
				// USE_RATIO is derived from the summed totals: 1000 total and 250 used bytes give
				// 25.0. A missing or zero total yields the string NaN.
				if(i == 11){
					Double totalBytes = tablespaceTotalValues.get(columnNames[8]);
					Double useBytes = tablespaceTotalValues.get(columnNames[10]);
					
					if(totalBytes == null || totalBytes.doubleValue()==0 || useBytes == null){
						counterObj = "NaN";
					}else{
						counterObj = (useBytes.doubleValue() / totalBytes.doubleValue()) * 100;
					}
				}
				
				// Columns that were never summed, such as names, IDs and statuses, are filled with
				// a dash.
				if(counterObj != null){
					tmpRow.add(counterObj);
				}else{
					tmpRow.add("-");
				}
			}
			
			
			this.rows.add(tmpRow);
			
			
		}
	}

	public CategoryPlotModel buildChart(String ownerName) {

		CategoryPlotModel model = null;
		
		// Without a successful addResult() there is nothing to plot, so null is returned.
		if(result==null || result.getRows() == null){
			return model;
		}
		
		model = new CategoryPlotModel();
		model.setYLeftTitle("Line" + "(%)");
		model.setYRightTitle("Bar(Bytes)");

		Object obj = result.getData();
		
		CategoryPlotSeries useSeries = new CategoryPlotSeries("USE_RATIO", "USE_RATIO");
		useSeries.setSeriesType(CategoryPlotSeries.LINE);
		useSeries.setParentYAxis(CategoryPlotSeries.Y_AXIS_LEFT);
		// The ratio line sits on the left percent axis with its maximum set to 100, while used
		// bytes are drawn as bars on the right axis.
		useSeries.setYMaxValue(100);
		
		CategoryPlotSeries usedSeries = new CategoryPlotSeries("USED_BYTES", "USED_BYTES");
		usedSeries.setSeriesType(CategoryPlotSeries.BAR);
		usedSeries.setParentYAxis(CategoryPlotSeries.Y_AXIS_RIGHT);
		
		if (obj instanceof List) {

			// 检测到List时，转成List<Object>
			List<Object> rows = (List<Object>) obj;
			
			// 循环，解析出对象
			ArrayList<String> categoryItems = new ArrayList<String>();
			for (int i=0;i<rows.size();i++) {
				Object objRow = rows.get(i);
				if(objRow instanceof LinkedHashMap){
					LinkedHashMap<String,Object> row = (LinkedHashMap<String,Object>)objRow;
					
					Object tabOwner = row.get("TABLESPACE_NAME");
					// Only data files of the named tablespace are kept, and each one becomes a
					// category.
					if(!tabOwner.equals(ownerName)){
						continue;
					}
					
					String categoryItem = (String) row.get("DATA_FILE_NAME");
					
					Object counterObj = row.get("USED_BYTES");
					// Missing values become NaN, so both series keep one entry per category.
					if(counterObj != null && counterObj instanceof Number){
						usedSeries.insertValue(((Number)counterObj).doubleValue());
					}else{
						usedSeries.insertValue(Double.NaN);
					}

					counterObj = row.get("USE_RATIO");
					if(counterObj != null && counterObj instanceof Number){
						useSeries.insertValue(((Number)counterObj).doubleValue());
					}else{
						useSeries.insertValue(Double.NaN);
					}
					
					categoryItems.add(categoryItem);
				}
				
			}
			
			model.putSeries(usedSeries.getKey(), usedSeries);
			model.putSeries(useSeries.getKey(), useSeries);
			model.setCategoryElements(categoryItems);
			
		}

		return model;
	}

	public List<List<Object>> getRows() {
		return rows;
	}
}
