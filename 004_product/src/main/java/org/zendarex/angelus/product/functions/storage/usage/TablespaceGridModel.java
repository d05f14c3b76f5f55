/*
 * Turns per-partition tablespace rows into grid rows, a totals line and a pie chart of used pages
 * per partition group. buildGrid reduces the source rows to one row per TBSPACE_ID and adds a
 * DP<n> cell for every partition up to the highest partition number. It fills those cells with
 * used pages or used rate, sums page sizes per row and per partition, and colours the highest and
 * lowest cell of each row. The constructor runs it once and keeps the source rows so refresh can
 * run it again in the other mode. The pie model and the palette position are shared state,
 * rewritten on every build.
 */
package org.zendarex.angelus.product.functions.storage.usage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.ui.chart.chart.model.PieModel;
import org.zendarex.ui.chart.chart.model.PieSeries;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class TablespaceGridModel {



	private PieModel pieModel = new PieModel();
	private SqlResult gridResult = new SqlResult();
	
	/**
	 * Foreground colours that mark the largest (red) and smallest (blue) partition value in a row.
	 */
	private final Color redColor = new Color(Display.getDefault(), new RGB(255, 0, 0));
	private final Color blueColor = new Color(Display.getDefault(), new RGB(0, 0, 255));
	/**
	 * Background colours cycled each time the partition group changes while cells are filled;
	 * paletteIndex points at the current colour.
	 */
	private static final Color[] PALETTE = new Color[] {
		new Color(Display.getDefault(), new RGB(255, 205, 0)),
		new Color(Display.getDefault(), new RGB(255, 255, 0)),
		new Color(Display.getDefault(), new RGB(0, 204, 153)),
		new Color(Display.getDefault(), new RGB(203, 236, 222)),
		new Color(Display.getDefault(), new RGB(231, 246, 239)),
		new Color(Display.getDefault(), new RGB(133, 133, 224)),
		new Color(Display.getDefault(), new RGB(173, 173, 235)),
		new Color(Display.getDefault(), new RGB(213, 213, 239)),
	};
	private int paletteIndex = 0;
	private List sourceRows;
	/**
	 * Holds the single totals line from the last build: one '-' per static column plus two, then
	 * one value per partition key.
	 */
	private List<List<Object>> resultRows;
	private boolean showPercent;
	
	
	private static final String[] GRID_COLUMNS = {
		"TBSPACE_ID",
		"BUFFERPOOL_ID",
		"DBPG_NAME",
		"TBSP_NAME",
		"BPNAME",
		"TBSP_STATE",
		"TBSP_TYPE",
		"DATA_TYPE",
		"TABLE_COUNT",
		"INDEX_COUNT",
		"TBSP_REBALANCER_MODE",
		"FS_CACHING",
		"TBSP_AUTO_RESIZE_ENABLED",
		"TBSP_USING_AUTO_STORAGE",
		"AUTO_STORAGE_HYBRID",
	};
	
	
	
	
	/**
	 * showPage2 chooses the cell values: true puts TBSP_USED_RATE in the partition cells and
	 * percentages in the totals line, false puts USED_PAGE_SIZE and summed pages. If the data is
	 * not a List, nothing is built and sourceRows stays null, so refresh does nothing later.
	 */
	public TablespaceGridModel(SqlResult gridResult, boolean showPage2) {
		if ((gridResult != null) && (gridResult.getData() != null) && (gridResult.getData() instanceof List)) {
	

			List gridResultData = (List)gridResult.getData();
			this.sourceRows = gridResultData;
			this.showPercent = showPage2;
			this.gridResult.setData(buildGrid(gridResultData, showPage2));
			
			
			
		}
	}

	
	public void refresh(boolean showPage2) {
		// Skips the rebuild only when percent mode is already on and is requested again; every
		// other call rebuilds, including repeated calls in page mode. The palette restarts at its
		// first colour so each build colours the groups the same way.
		if (this.sourceRows != null && !(this.showPercent & showPage2)) {
			this.showPercent = showPage2;
			paletteIndex = 0;
			this.gridResult.setData(buildGrid(this.sourceRows, showPage2));
			
		}
	}
	
	
	// NOT THREAD SAFE - adition for TOTAL line
	private List buildGrid(List gridResultData, boolean showPage2) {
		
		// First pass: copies the fixed grid columns from each map row, keeps only the first row
		// seen for each TBSPACE_ID, and tracks the highest Integer DBPARTITIONNUM.
		Iterator iterator = gridResultData.iterator();
		int maxPartition = 0;
		
		LinkedHashMap finalRows = new LinkedHashMap();
		while (iterator.hasNext()) {
			Object nextObject = iterator.next();
			
			LinkedHashMap mapRow = new LinkedHashMap();
			
			if (
					(nextObject != null) &&
					(nextObject instanceof LinkedHashMap) 
					
			) {
				
				LinkedHashMap objectMap = (LinkedHashMap)nextObject;
				for (int index = 0; index < GRID_COLUMNS.length; index++) {
					String columnName = GRID_COLUMNS[index];
					Object data = objectMap.get(columnName);
					
					
					// Indexes 8 and 9 are TABLE_COUNT and INDEX_COUNT; a missing count becomes 0
					// instead of null.
					if (
							columnName.equals(GRID_COLUMNS[8]) || columnName.equals(GRID_COLUMNS[9])
					) {
						if (data == null) {
							data = 0;
						}
					}
					
					
					mapRow.put(columnName, data);
				}
				
				Object tablespaceId = mapRow.get("TBSPACE_ID");
				// Later rows for the same tablespace only supply partition values in the second
				// pass; their fixed columns are dropped.
				if (!finalRows.containsKey(tablespaceId)) {
					finalRows.put(tablespaceId, mapRow);
						
				}
				
				
				if ((objectMap.get("DBPARTITIONNUM") != null)  &&  (objectMap.get("DBPARTITIONNUM") instanceof Integer)) {
					if (maxPartition < ((Integer)objectMap.get("DBPARTITIONNUM"))) {
						maxPartition = ((Integer)objectMap.get("DBPARTITIONNUM"));
					}
				}
			}
		}

		// Inicialize partition datas
		Iterator keys = finalRows.keySet().iterator();
		LinkedHashMap mapPartitionTotalPageData = new LinkedHashMap();
		LinkedHashMap mapPartitionTotalPageUsed = new LinkedHashMap();
		// Inicialize sum of all pages
		while (keys.hasNext()) {
			Object objectRows = finalRows.get(keys.next());
			
			if (objectRows != null &&  objectRows instanceof LinkedHashMap) {
				LinkedHashMap mapRows = (LinkedHashMap)objectRows;
				mapRows.put("SUM_USED_PAGE_SIZE",0.0d);
				mapRows.put("SUM_TOTAL_PAGE_SIZE",0.0d);
				// Creates DP0 through DP<max> on every row, even for partitions a tablespace has
				// no data for. With a max of 3, each row gets DP0..DP3 set to null, and the
				// partition totals map gets the same keys in the same order.
				for (int index = 0; index <= maxPartition; index++) {
					mapRows.put("DP" + index, null);
					mapPartitionTotalPageData.put("DP" + index, null);
				}
			}
		}

		
		// Inicialize partition chart (pie model)
		// -------------------------------------------------------------------------------------------
		Iterator iterator2 = gridResultData.iterator();
		// Second pass over all source rows, duplicates included, because every source row adds the
		// values of its own DBPARTITIONNUM.
		Object lastPartitionName = null;
		pieModel.removeAllSeries();
		
		LinkedHashMap mapPieChart = new LinkedHashMap();
		while (iterator2.hasNext()) {
			Object nextObject = iterator2.next();
			
			if (nextObject != null && nextObject instanceof LinkedHashMap) {
				LinkedHashMap objectMap = (LinkedHashMap)nextObject;
				
				if ((objectMap.get("DBPARTITIONNUM") != null)  &&  (objectMap.get("DBPARTITIONNUM") instanceof Integer)) {
					
					int dbPartitionNum =  ((Integer)objectMap.get("DBPARTITIONNUM"));
					String partiotionColumnName = "DP" + dbPartitionNum;
					Object partitionData = null;
					if (showPage2) {
						partitionData = objectMap.get("TBSP_USED_RATE"); 						
					} else {
						partitionData = objectMap.get("USED_PAGE_SIZE");
						
					}
					

					Object partitionRow = finalRows.get(objectMap.get("TBSPACE_ID"));
							
					Object partitionName = objectMap.get("DBPG_NAME");
					
					// Partition page data
					Object dbUsedPageData  = objectMap.get("USED_PAGE_SIZE");
					Object dbTotalPageData = objectMap.get("TOTAL_PAGE_SIZE");
					
					// Partition used page sum
					if (dbUsedPageData != null && dbUsedPageData instanceof Number) {
						double partitionDataSum;
						Number partPageDataSum = (Number)mapPartitionTotalPageData.get(partiotionColumnName);
						if (partPageDataSum != null) {
							partitionDataSum = partPageDataSum.doubleValue() + ((Number)dbUsedPageData).doubleValue();	
						} else {
							partitionDataSum = ((Number)dbUsedPageData).doubleValue();
						}
						mapPartitionTotalPageData.put(partiotionColumnName, partitionDataSum);
					}

					// Partition total page sum 
					if (dbTotalPageData != null && dbTotalPageData instanceof Number) {
						double partitionPageSum;
						Number partTotalPageSum = (Number)mapPartitionTotalPageUsed.get(partiotionColumnName);
						if (partTotalPageSum != null) {
							partitionPageSum = partTotalPageSum.doubleValue() + ((Number)dbTotalPageData).doubleValue();	
						} else {
							partitionPageSum = ((Number)dbTotalPageData).doubleValue();
						}
						mapPartitionTotalPageUsed.put(partiotionColumnName, partitionPageSum);
					}

					
					// partition Pie Chart
					String partName = ((String)partitionName).trim();
					// Every partition row reaching here needs a String DBPG_NAME. Rows without a numeric
					// USED_PAGE_SIZE add nothing to the pie. Slices are keyed by the trimmed group name.
					if (dbUsedPageData instanceof Number) {
						Number pageSize = (Number)dbUsedPageData;
						Double sumPage = Double.valueOf(0);
						// Each slice sums used pages for its group name across all partitions and
						// tablespaces.
						if (mapPieChart.get(partName) == null) {
							sumPage = pageSize.doubleValue();
						} else {
							sumPage =  (Double)mapPieChart.get(partName) + pageSize.doubleValue();
						}
						mapPieChart.put(partName, sumPage);
					}
					
					if (partitionRow != null && partitionRow instanceof LinkedHashMap) {
						DSGridCellModel dataCell = new DSGridCellModel();
						dataCell.setValue(partitionData);
						
						// Switch to the next background color when the partition group changes
						boolean nextPaletteColor = false;
						// The first row seeds the last group name, so the first group keeps
						// palette colour 0. Each later change of DBPG_NAME, in source order,
						// advances one colour.
						if (lastPartitionName == null) {
							lastPartitionName = partitionName;
						}
						if (!lastPartitionName.equals(partitionName)) {
							lastPartitionName = partitionName;
							nextPaletteColor = true;
						}
						dataCell.setBackground(nextPaletteColor(nextPaletteColor));
						
						LinkedHashMap partitionRowMap = (LinkedHashMap)partitionRow; 
						// If two source rows share a tablespace and partition, the later cell
						// replaces the earlier one, but both still add to the page sums.
						partitionRowMap.put(partiotionColumnName, dataCell);
						
						// Sum page sizes into the tablespace row
						// -------------------------------------------------------------------------------------------
						if ((dbUsedPageData != null) && (dbUsedPageData instanceof Number)) {
							// Both sums were set to 0.0 in the initialisation pass, so the Number
							// read here is never null.
							Number partitionSum = (Number)partitionRowMap.get("SUM_USED_PAGE_SIZE");
							partitionRowMap.put("SUM_USED_PAGE_SIZE", partitionSum.doubleValue() + ((Number)dbUsedPageData).doubleValue());
						}

						if ((dbTotalPageData != null) && (dbTotalPageData instanceof Number)) {
							Number partitionSum = (Number)partitionRowMap.get("SUM_TOTAL_PAGE_SIZE");
							partitionRowMap.put("SUM_TOTAL_PAGE_SIZE", partitionSum.doubleValue() + ((Number)dbTotalPageData).doubleValue());
						}
					}
				}
			}
		}

		
		resultRows = new ArrayList<List<Object>>();
		List<Object> totalLine = new ArrayList<Object>();
		Iterator totalKeys = mapPartitionTotalPageData.keySet().iterator();
		
		// set empty line fo static columns and sum as last row for each partition
		for (int indexX = 0; indexX < GRID_COLUMNS.length + 2; indexX++ ) {
			totalLine.add("-");
		}
		
		while (totalKeys.hasNext()) {
			String keyPartition = (String)totalKeys.next();
	
			Double pageUsed  = (Double)mapPartitionTotalPageData.get(keyPartition); 
			if (pageUsed != null) {
				if (showPage2) {
					Double pageTotal = (Double)mapPartitionTotalPageUsed.get(keyPartition);
					if (pageTotal != null) {
						// In percent mode the total is used pages over total pages times 100, so
						// 150 used of 600 gives 25.0. A partition with no numeric total gets the
						// string NaN.
						double totalRow = (pageUsed / pageTotal) * 100;
						totalLine.add(totalRow);
					} else {
						totalLine.add("NaN");
					}
				} else {
					totalLine.add(pageUsed);
				}
			} else {
				// A partition key with no numeric used pages gets the string NaN in either mode.
				totalLine.add("NaN");
			}
		}
		resultRows.add(totalLine);
		
		
		
		// Partition total row to pie chart
		// -------------------------------------------------------------------------------------------
		for (String keyChart : (Set<String>)mapPieChart.keySet()) {
			Double pageSize = (Double)mapPieChart.get(keyChart);
			
			PieSeries series = new PieSeries(keyChart, keyChart);
			series.setValue(pageSize);
			pieModel.putSeries(series.getKey(), series);
		}


		// Find minimum and maximum of used partition space for each row
		// and mark him  with redColor for max 
		// and mark him  with blueColor for min
		// -------------------------------------------------------------------------------------------
		for (Object rowObject : finalRows.values()) {
			if (rowObject != null && rowObject instanceof LinkedHashMap) {
				LinkedHashMap datacell = (LinkedHashMap)rowObject;
				Double minData = null;
				Double maxData = null;
				
				
				Set keySet = datacell.keySet();
				for (Object key : keySet) {
					if (key != null && key instanceof String) {
						if (((String)key).startsWith("DP")) {
							Object valueObject = datacell.get(key);
							
							if (valueObject != null && valueObject instanceof DSGridCellModel) {
								Object value = ((DSGridCellModel)valueObject).getValue();
								
								if (value != null && value instanceof Number) {
									double valueDouble = ((Number)value).doubleValue();
									
									if (minData == null) minData = valueDouble;
									if (maxData == null) maxData = valueDouble;
									
									if (minData > valueDouble) minData = valueDouble;
									if (maxData < valueDouble) maxData = valueDouble;
								}

							}
						}
					}
				}
				
				
				
				for (Object key : keySet) {
					if (key != null && key instanceof String) {
						if (((String)key).startsWith("DP")) {
							Object valueObject = datacell.get(key);
							
							if (valueObject != null && valueObject instanceof DSGridCellModel) {
								DSGridCellModel value = (DSGridCellModel)valueObject;
								if ((value.getValue() != null) && (value.getValue() instanceof Number)) {
									Double double1 = ((Number)value.getValue()).doubleValue();
	
									// Double.equals compares exact values, so every cell tied for
									// the maximum or minimum is coloured.
									if (double1.equals(maxData)) {
										value.setForeground(redColor);
									} else {
										if (double1.equals(minData)) {
											value.setForeground(blueColor);
										}
									}
								}
							}
						}
					}
				}
			}
		}

		
		// Grid rows keep the first-seen tablespace order from the first pass.
		return new ArrayList<LinkedHashMap>(finalRows.values());
		
	}
	
	
	/**
	 * Advances one step only when asked, and wraps back to the first colour after the eighth.
	 */
	private Color nextPaletteColor(boolean nextPaletteColor) {
		
		if (nextPaletteColor) {
			paletteIndex++;
			if (paletteIndex >= PALETTE.length) paletteIndex = 0;
		}
		
		return PALETTE[paletteIndex];
	}

	public SqlResult getGridResult() {
		return gridResult;
	}

	public PieModel getPieModel() {
		return pieModel;
	}

	/**
	 * Null until a build has run.
	 */
	public List<List<Object>> getResultRows() {
		return resultRows;
	}
	

}
