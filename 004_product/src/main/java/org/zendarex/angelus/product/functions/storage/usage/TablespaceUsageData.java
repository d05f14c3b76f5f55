/*
 * Prepares tablespace container usage for display: a row set limited to the container columns, and
 * a pie chart of how the filesystem's space is split. The constructor projects the same source
 * rows twice through filterColumns. It reorders the filesystem projection with ListUtils.sort,
 * turns it back into map rows with zipColumns, and builds the pie from it in buildPieModel. Both
 * results are fixed at construction and read through the two getters.
 */
package org.zendarex.angelus.product.functions.storage.usage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.develop.framework.util.ListUtils;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.ui.chart.chart.model.PieModel;
import org.zendarex.ui.chart.chart.model.PieSeries;

public class TablespaceUsageData {

	
	
	private static final String[] TABLESPACE_COLUMNS =  {
		"PAGE_USED_RATIO",
		"CONTAINER_USED_SIZE",
		"CONTAINER_TOTAL_SIZE",
		"TBSP_ID",
		"CONTAINER_ID",
		"TBSP_NAME",
		"CONTAINER_NAME",
		"MEMBER",
		"CONTAINER_TYPE",
		"ACCESSIBLE",
	};

	private static final String[] FILESYSTEM_COLUMNS = {
		"TBSP_ID",
		"CONTAINER_ID",
		"CONTAINER_TOTAL_SIZE",
		"FS_FREE_SIZE",
		"FS_TOTAL_SIZE",
	};
	



	private SqlResult 	usageResult = new SqlResult();
	private PieModel 	pieModel;
	



	public TablespaceUsageData(SqlResult sqlResult) {

		
		// Both projections keep every source row, and non-map rows become empty maps, so the two
		// sets line up row for row.
		usageResult = filterColumns(sqlResult, TABLESPACE_COLUMNS);
		SqlResult filesystemResult = filterColumns(sqlResult, FILESYSTEM_COLUMNS);
		// Rows sorted by CONTAINER_TOTAL_SIZE
		filesystemResult.setData(zipColumns(filesystemResult.getColumns(), Arrays.asList(ListUtils.sort(filesystemResult.getRows(), 2, true))));
		this.pieModel = buildPieModel(filesystemResult);
	}
	


	/**
	 * Rebuilds map rows from positional rows by pairing column i with element i. Elements that are
	 * not Lists are dropped, and each row must hold at least as many values as there are columns.
	 */
	private List zipColumns(List columns, List rows) {

		List filteredData = new ArrayList();
		
		for (Object object : rows) {
			LinkedHashMap map = new LinkedHashMap();
			if (object instanceof List) {
				
				List row = (List)object;
				for (int index = 0; index < columns.size(); index++) {
					map.put(columns.get(index), row.get(index));
				}
				
				filteredData.add(map);
			}			
		}
		return filteredData;
	}



	/**
	 * Columns missing from a source row are kept with a null value, so every output map has all
	 * requested keys in the given order. A null or non-List input returns a SqlResult with no data
	 * set.
	 */
	private SqlResult filterColumns(SqlResult sqlResult, String[] columns) {
		SqlResult filteredResult = new SqlResult();
		
		if ((sqlResult != null) && (sqlResult.getData() instanceof List)) {
			List filteredData = new ArrayList();
			List sqlResultData = (List)sqlResult.getData();
			if (sqlResultData != null) {
				for (Object object : sqlResultData) {
					LinkedHashMap map = new LinkedHashMap();
					if (object instanceof LinkedHashMap) {
						LinkedHashMap mapCast = (LinkedHashMap)object;						
						for (int index = 0; index < columns.length; index++) {
							map.put(columns[index], mapCast.get(columns[index]));
						}
					}
					filteredData.add(map);
				}
			}
			filteredResult.setData(filteredData);
		}		
		
		return filteredResult;
	}



	/**
	 * Each container with a numeric tablespace id, container id and total size becomes one slice.
	 * The filesystem free and total sizes come from the first row that has them; later rows'
	 * values are ignored.
	 */
	private PieModel buildPieModel(SqlResult filesystemResult) {
		
		PieModel result = new PieModel();
		result.removeAllSeries();
		
		
		Double totalFreeSize	= null;
		Double totalSize 		= null;
		// Summed over every row with a numeric container total, including rows that make no slice
		// because an id is missing.
		Double containerSum		= 0d;
		


		if ((filesystemResult != null) && (filesystemResult.getData() instanceof List)) {
			for (Object object : (List)filesystemResult.getData()) {
		
				if (object instanceof LinkedHashMap) { // each row of mixed result
					LinkedHashMap map = (LinkedHashMap)object;
					
					
					// GET FILESYSTEM FREE SIZE
					// -----------------------------------------------------------------------------------
					Object filesystemFreeSize = map.get(FILESYSTEM_COLUMNS[3]);
					if ((totalFreeSize == null) && (filesystemFreeSize instanceof Number)) {
						
						totalFreeSize = ((Number)filesystemFreeSize).doubleValue();
					}
					
					// GET FILESYSTEM TOTAL SIZE 
					// -----------------------------------------------------------------------------------
					Object filesystemSize = map.get(FILESYSTEM_COLUMNS[4]);
					if ((totalSize == null) && (filesystemSize instanceof Number)) {
						
						totalSize = ((Number)filesystemSize).doubleValue();
					}

					
					
					
					// PIE MODEL BUILDING
					// -----------------------------------------------------------------------------------
					// Get model parts
					Number tablespaceId 					= null;
					Number containerId 						= null;
					Double containerTotalSpace 				= null;
				
					Object object1 			= map.get(FILESYSTEM_COLUMNS[0]);
					if (object1 instanceof Number) {
						tablespaceId 							= (Number)object1;
					}
					
					
					Object object2 			= map.get(FILESYSTEM_COLUMNS[1]);
					if (object2 instanceof Number) {
						containerId 						= (Number)object2;
					}
					
					Object object3 			= map.get(FILESYSTEM_COLUMNS[2]);
					if (object3 instanceof Number) {
						containerTotalSpace 				= ((Number)object3).doubleValue();
						containerSum = containerSum + containerTotalSpace;
					}
					
					if (
							(tablespaceId != null) &&
							(containerId != null) &&
							(containerTotalSpace != null)
					) {
						// Build pie model additional parts
						// ----------------------------------------------
						PieSeries series = new PieSeries("TBSP_ID:" + tablespaceId + " - CON_ID:" + containerId, "TBSP_ID:" + tablespaceId + " - CON_ID:" + containerId);
						series.setValue(containerTotalSpace);
						result.putSeries(series.getKey(), series);
					}
					
				}
			}
		
			// Free filesystem space to pie value
			// -----------------------------------------------------------------------------------
			if (totalFreeSize != null) {
				PieSeries series = new PieSeries("OTHER", "OTHER");
				series.setValue(totalSize - totalFreeSize - containerSum);
				result.putSeries(series.getKey(), series);
				
				series = new PieSeries("FREE", "FREE");
				series.setValue(totalFreeSize);
				result.putSeries(series.getKey(), series);
			}
		}
		

		// Total size 
		// -----------------------------------------------------------------------------------
		if (totalSize != null) {
			result.setTotalValue(totalSize);
		}
		
		
		
		return result;
	}




	public List getUsageRows() {
		
		return usageResult.getRows();
	}




	public PieModel getPieModel() {
		return pieModel;
	}


}
