/*
 * Turns a DB2 tablespace query result, with one raw row per tablespace per database partition,
 * into a grid with one row per tablespace. Each grid row has the fixed columns plus one "DP<n>"
 * cell per partition, and the build also makes a totals row and a pie chart of used pages per
 * partition group. The constructor and setUsedRatioVisible both call makeNewRows on the kept raw
 * rows, which rebuilds the result data, totalRow and pie model in one pass. Cell backgrounds come
 * from getPartitionColor, whose colorIndex carries over between calls, so setUsedRatioVisible
 * resets it before rebuilding.
 */
package org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.ui.chart.chart.model.PieModel;
import org.zendarex.ui.chart.chart.model.PieSeries;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class TablespaceModel {

	/**
	 * The same instance is cleared and refilled on every build, so a holder of the getter's return
	 * sees each rebuild.
	 */
	private PieModel pieChartM = new PieModel();
	
	/**
	 * Holds the grid rows; the instance stays the same and only its data is replaced on a rebuild.
	 */
	private SqlResult result = new SqlResult();

	private final Color maxColor = new Color(Display.getDefault(), new RGB(255, 0, 0));

	private final Color minColor = new Color(Display.getDefault(), new RGB(0, 0, 255));

	/**
	 * Static palette cycled through for the backgrounds of partition groups, shared by every
	 * instance.
	 */
	private static final Color[] colorArray = new Color[]{
		new Color(Display.getDefault(), new RGB(255, 205, 0)),
		new Color(Display.getDefault(), new RGB(255, 255, 0)),
		new Color(Display.getDefault(), new RGB(0, 204, 153)),
		new Color(Display.getDefault(), new RGB(203, 236, 222)),
		new Color(Display.getDefault(), new RGB(231, 246, 239)),
		new Color(Display.getDefault(), new RGB(133, 133, 224)),
		new Color(Display.getDefault(), new RGB(173, 173, 235)),
		new Color(Display.getDefault(), new RGB(213, 213, 239)),
	};

	/**
	 * Index into colorArray; it moves on when the partition group differs from the previous raw
	 * row's, and wraps back to 0.
	 */
	private int colorIndex = 0;
	
	/**
	 * Raw input rows kept so a mode switch can rebuild without a new query; if they stay null,
	 * setUsedRatioVisible does nothing and totalRow stays null.
	 */
	private List rows;

	private List<List<Object>> totalRow;

	private boolean isUsedRatioVisible;

	/**
	 * Columns copied into each grid row in this order; positions 8 and 9, TABLE_COUNT and
	 * INDEX_COUNT, are replaced with 0 when null.
	 */
	private static final String[] columns = new String[]{
		"TBSPACE_ID", "BUFFERPOOL_ID",
		"DBPG_NAME", "TBSP_NAME", "BPNAME", "TBSP_STATE", "TBSP_TYPE", "DATA_TYPE",
		"TABLE_COUNT", "INDEX_COUNT",
		"TBSP_REBALANCER_MODE", "FS_CACHING",
		"TBSP_AUTO_RESIZE_ENABLED", "TBSP_USING_AUTO_STORAGE",
		"AUTO_STORAGE_HYBRID",
	};

	/**
	 * When result is null or its data is not a List, nothing is built: getResult returns an empty
	 * SqlResult and getTotalRow returns null.
	 */
	public TablespaceModel(SqlResult result, boolean isUsedRatioVisible){
		if(result != null &&
				result.getData() != null &&
				result.getData() instanceof List){

			List rows = (List)result.getData();

			this.rows = rows;
			this.isUsedRatioVisible = isUsedRatioVisible;
			this.result.setData(makeNewRows(rows, isUsedRatioVisible));
		}
	}

	public void setUsedRatioVisible(boolean isUsedRatioVisible){
		// Rebuilds when rows exist, unless the used-ratio view is already on and is requested on again.
		if(rows != null && !(this.isUsedRatioVisible & isUsedRatioVisible)){
			this.isUsedRatioVisible = isUsedRatioVisible;
			this.colorIndex = 0;
			this.result.setData(makeNewRows(rows, isUsedRatioVisible));
		}
	}

	/**
	 * Works in passes over the data: collect one row per tablespace and the highest partition
	 * number, add the sum and DP keys, fill the partition cells and totals from the raw rows, then
	 * build the totals row and pie series and mark each row's maximum and minimum values.
	 */
	private List makeNewRows(List rows, boolean isUsedRatioVisible){
		Iterator iter = rows.iterator();
		int maxPartNum = 0;
		LinkedHashMap newRows = new LinkedHashMap();

		while(iter.hasNext()){
			Object obj = iter.next();
			
			LinkedHashMap newRow = new LinkedHashMap();
			
			if(obj != null && obj instanceof LinkedHashMap){
				LinkedHashMap row = (LinkedHashMap)obj;
				
				for(int i = 0; i < columns.length; i++){
					String columnNM = columns[i];		

					Object value = row.get(columnNM);
					
					if(columnNM.equals(columns[8]) || columnNM.equals(columns[9])){
						if(value == null){
							value = 0;
						}
					}
					newRow.put(columnNM, value);
					
				}
				
				
				// When a TBSPACE_ID appears more than once, the first raw row's fixed columns are
				// kept; later rows only add partition cells in the third pass.
				Object key = newRow.get("TBSPACE_ID");
				if(!newRows.containsKey(key)){
					newRows.put(key, newRow);
				}
				
				// The highest partition number sets the DP columns. For example, partitions 0 and
				// 2 give DP0, DP1 and DP2, and DP1 stays null.
				if(row.get("DBPARTITIONNUM") != null &&
						row.get("DBPARTITIONNUM") instanceof Integer &&
						maxPartNum < (Integer)row.get("DBPARTITIONNUM")){
					maxPartNum = (Integer)row.get("DBPARTITIONNUM");
				}
			}
		
		}

		iter = newRows.keySet().iterator();
		LinkedHashMap<String, Double> totalUsedSizeMapByDp = new LinkedHashMap<String, Double>();
		LinkedHashMap<String, Double> totalSizeMapByDp = new LinkedHashMap<String, Double>();
		while(iter.hasNext()){
			Object key = iter.next();
			
			Object value = newRows.get(key);
			
			if(value != null && value instanceof LinkedHashMap){
				LinkedHashMap row = (LinkedHashMap)value;
				
				// Starting the sums at 0.0 lets the later additions unbox them without a null
				// check.
				row.put("SUM_USED_PAGE_SIZE", (double)0);
				row.put("SUM_TOTAL_PAGE_SIZE", (double)0);
				// Adding the DP keys now fixes their position after the sums in every row, and
				// orders the totals map as DP0 to DPmax.
				for(int i = 0; i <= maxPartNum; i++){
					row.put("DP" + i, null);
					totalUsedSizeMapByDp.put("DP"+i, null);
				}
			}
		}

		iter = rows.iterator();
		Object prePartitionGroup = null;
		// The series are cleared because the pie model is reused across rebuilds.
		this.pieChartM.removeAllSeries();
		LinkedHashMap<String, Double> partitionGroupUS = new LinkedHashMap<String, Double>();
		
		while(iter.hasNext()){
			Object obj = iter.next();
			
			if(obj != null && obj instanceof LinkedHashMap){
				LinkedHashMap row = (LinkedHashMap)obj;
				
				if(row.get("DBPARTITIONNUM") != null &&
						row.get("DBPARTITIONNUM") instanceof Integer){

					String colText = "DP" + row.get("DBPARTITIONNUM");
					Object colValue = null;
					// Only the cell value depends on the mode; the totals and sums always use the
					// page sizes.
					if(isUsedRatioVisible){
						colValue = row.get("TBSP_USED_RATE");
					}else{
						colValue = row.get("USED_PAGE_SIZE");
					}
					
					Object key = row.get("TBSPACE_ID");
					Object value = newRows.get(key);
					Object partitionGroup = row.get("DBPG_NAME");

					Object usedPageSize = row.get("USED_PAGE_SIZE");
					Object totalPageSize = row.get("TOTAL_PAGE_SIZE");
					
					if(usedPageSize != null &&
							usedPageSize instanceof Number){
						Number temp = totalUsedSizeMapByDp.get(colText);
						double totalUsedSize;
						
						if(temp != null){
							totalUsedSize = temp.doubleValue() + 
								((Number)usedPageSize).doubleValue();
						}else{
							totalUsedSize = ((Number)usedPageSize).doubleValue();
						}
						
						totalUsedSizeMapByDp.put(colText, totalUsedSize);
					}

					if(totalPageSize != null &&
							totalPageSize instanceof Number){
						Number temp = totalSizeMapByDp.get(colText);
						
						double totalSize;
						if(temp != null){
							totalSize = temp.doubleValue() + 
								((Number)totalPageSize).doubleValue();
						}else{
							totalSize = ((Number)totalPageSize).doubleValue();
						}
						totalSizeMapByDp.put(colText, totalSize);
					}
				
					if(usedPageSize instanceof Number){
						// DBPG_NAME is cast to String whenever the used size is numeric. Trimming
						// merges padded names into one pie slice.
						String partitionG = ((String)partitionGroup).trim();
						Number usedPageSizeV = (Number)usedPageSize;
						Double totalValue = (double)0;
						if(partitionGroupUS.get(partitionG) == null){
							totalValue = usedPageSizeV.doubleValue();
						}else{
							totalValue = partitionGroupUS.get(partitionG);
							totalValue =  totalValue + usedPageSizeV.doubleValue();
						}
						partitionGroupUS.put(partitionG, totalValue);
					}
					
					if(value != null && value instanceof LinkedHashMap){

						DSGridCellModel cellModel = new DSGridCellModel();
						cellModel.setValue(colValue);

						// The background advances only on a change between consecutive raw rows. A
						// group that comes back after another one gets the next palette color, not
						// its earlier one.
						boolean isPartitionChanged = false;
						if(prePartitionGroup == null){
							prePartitionGroup = partitionGroup;
						}
						if(!prePartitionGroup.equals(partitionGroup)){
							prePartitionGroup = partitionGroup;
							isPartitionChanged = true;
						}
						cellModel.setBackground(getPartitionColor(isPartitionChanged));


						LinkedHashMap hashMap = (LinkedHashMap)value;
						hashMap.put(colText, cellModel);
						
						if(usedPageSize != null &&
								usedPageSize instanceof Number){
							
							double sumUsedPageSize = ((Number)hashMap.get("SUM_USED_PAGE_SIZE")).doubleValue() + 
								((Number)usedPageSize).doubleValue();
							
							hashMap.put("SUM_USED_PAGE_SIZE", sumUsedPageSize);
						}

						if(totalPageSize != null &&
								totalPageSize instanceof Number){
							
							double sumTotalPageSize = ((Number)hashMap.get("SUM_TOTAL_PAGE_SIZE")).doubleValue() +
								((Number)totalPageSize).doubleValue();
							
							hashMap.put("SUM_TOTAL_PAGE_SIZE", sumTotalPageSize);
						}
					}
				}
			}
		}

		this.totalRow = new ArrayList<List<Object>>();
		List<Object> totalRowList = new ArrayList<Object>();
		
		Iterator<String> totalRowIter = totalUsedSizeMapByDp.keySet().iterator();
		
		// placeholders for the fixed columns preceding the per-partition totals
		for(int i = 0; i < columns.length + 2; i++){
			// Fifteen fixed columns plus the two SUM_ columns give 17 placeholders, so the first
			// total lines up under DP0.
			totalRowList.add("-");
		}

		while(totalRowIter.hasNext()){
			String dp = totalRowIter.next();
			Double totalUsedSize = totalUsedSizeMapByDp.get(dp);
			// A partition with no numeric used size shows "NaN". In ratio mode, 300 used of 1200
			// total pages gives 25.0.
			if(totalUsedSize != null){
				if(isUsedRatioVisible){
					Double totalSize = totalSizeMapByDp.get(dp);
					if(totalSize != null){
						totalRowList.add(totalUsedSize / totalSize * 100);
					}else{
						totalRowList.add("NaN");
					}
				}else{
					totalRowList.add(totalUsedSize);
				}
			}else{
				totalRowList.add("NaN");
			}
		}
		this.totalRow.add(totalRowList);
		
		// One slice per trimmed group name, in first-seen order, holding the used pages summed
		// over all of its tablespaces and partitions.
		Iterator<String> piechartIter = partitionGroupUS.keySet().iterator();

		while(piechartIter.hasNext()){
			String partitionGroup = piechartIter.next();
			Double value = partitionGroupUS.get(partitionGroup);
			PieSeries dataSeries = new PieSeries(partitionGroup, partitionGroup);
			dataSeries.setValue(value);
			this.pieChartM.putSeries(dataSeries.getKey(), dataSeries); 
		}

		// For each tablespace, the first key scan finds the smallest and largest numeric DP values
		// and the second scan colors the matching cells.
		iter = newRows.values().iterator();

		while(iter.hasNext()){
			
			Object obj = iter.next();
			if(obj != null && obj instanceof LinkedHashMap){
				LinkedHashMap row = (LinkedHashMap)obj;
				Double minValue = null;
				Double maxValue = null;

				Iterator keyIter = row.keySet().iterator();
				while(keyIter.hasNext()){
					Object key = keyIter.next();
					if(key != null &&
							key instanceof String &&
							((String)key).startsWith("DP")){
						Object value = row.get(key);
						if(value != null && value instanceof DSGridCellModel){
							Object modelValue = ((DSGridCellModel)value).getValue();
							if(modelValue != null &&
									modelValue instanceof Number){
								double modelDoubleValue = ((Number)modelValue).doubleValue();
								if(minValue == null){
									minValue = modelDoubleValue;
								}

								if(maxValue == null){
									maxValue = modelDoubleValue;
								}

								if(minValue > modelDoubleValue){
									minValue = modelDoubleValue;
								}

								if(maxValue < modelDoubleValue){
									maxValue = modelDoubleValue;
								}
							}
						}
					}
				}

				keyIter = row.keySet().iterator();
				while(keyIter.hasNext()){
					Object key = keyIter.next();
					if(key != null &&
							key instanceof String &&
							((String)key).startsWith("DP")){
						Object value = row.get(key);
						if(value != null && value instanceof DSGridCellModel){
							DSGridCellModel model = (DSGridCellModel)value;
							if(model.getValue() != null &&
									model.getValue() instanceof Number){

								Double doubleValue = ((Number)model.getValue()).doubleValue();
								// The maximum is tested first, so when all of a row's values are
								// equal every cell gets maxColor. Tied extremes color every
								// matching cell.
								if(doubleValue.equals(maxValue)){
									model.setForeground(this.maxColor);
								}else if(doubleValue.equals(minValue)){
									model.setForeground(this.minColor);
								}
							}
						}
					}
				}
			}
		}

		// Rows come back in first-seen TBSPACE_ID order, because newRows is a LinkedHashMap.
		return new ArrayList<LinkedHashMap>(newRows.values());
	}

	/**
	 * Advances the index before returning the color, so the first group keeps index 0. A change
	 * while at index 7 wraps to 0.
	 */
	private Color getPartitionColor(boolean isPartitionChanged){
		if(isPartitionChanged){
			this.colorIndex++;
			if(this.colorIndex
					>= colorArray.length){
				this.colorIndex = 0;
			}
		}

		return colorArray[this.colorIndex];
	}

	public SqlResult getResult() {
		return this.result;
	}

	public PieModel getPieChartM() {
		return this.pieChartM;
	}

	public List<List<Object>> getTotalRow() {
		return this.totalRow;
	}
}
