/*
 * Splits one file-system query result into two row sets, one for a table viewer and one for a
 * chart, each keeping only its own columns. The work happens once in the constructor, and the
 * getters return the projected rows.
 */
package org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

public class FileSystemMainModel {

	/**
	 * These names fix both which columns are kept and the key order in each viewer row.
	 */
	private static final String[] FILE_SYSTEM_VIEWER_COLUMNS = {
		"FS_TOTAL_SIZE", "FS_USED_SIZE", "FS_USED_RATIO", "FS_ID"
	};

	private static final String[] FILE_SYSTEM_CHART_COLUMNS = {
		"FS_ID", "FS_USED_SIZE", "FS_FREE_SIZE"
	};

	private SqlResult fsViewerResult;
	private SqlResult fsChartResult;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public FileSystemMainModel(SqlResult sqlReuslt) {
		this.fsViewerResult = new SqlResult();
		this.fsChartResult = new SqlResult();

		List newFsViewerRows = new ArrayList();
		List newFsChartRows = new ArrayList();

		if(sqlReuslt == null) return;
		
		if(sqlReuslt.getData() instanceof List) {

			List rows = (List)sqlReuslt.getData();

			Iterator iter = rows.iterator();

			while(iter.hasNext()) {
				Object obj = iter.next();

				if(obj instanceof LinkedHashMap) {
					LinkedHashMap newFsViewerRow = new LinkedHashMap();
					LinkedHashMap newFsChartRow = new LinkedHashMap();

					LinkedHashMap row = (LinkedHashMap)obj;

					for(int i = 0; i < FILE_SYSTEM_VIEWER_COLUMNS.length; i++) {
						newFsViewerRow.put(FILE_SYSTEM_VIEWER_COLUMNS[i], row.get(FILE_SYSTEM_VIEWER_COLUMNS[i]));
					}
					
					for(int i = 0; i < FILE_SYSTEM_CHART_COLUMNS.length; i++) {
						newFsChartRow.put(FILE_SYSTEM_CHART_COLUMNS[i], row.get(FILE_SYSTEM_CHART_COLUMNS[i]));
					}

					newFsViewerRows.add(newFsViewerRow);
					newFsChartRows.add(newFsChartRow);
				}
			}

			this.fsViewerResult.setData(newFsViewerRows);
			this.fsChartResult.setData(newFsChartRows);

			return;
		}
	}

	public List getFsViewerResult() {
		return this.fsViewerResult.getRows();
	}

	public List getFsChartResult() {
		return this.fsChartResult.getRows();
	}

}
