/*
 * Splits one filesystem usage result into two row sets: one with the total, used, ratio and id
 * columns, the other with the id, used and free columns. Both sets are filled in the same pass, so
 * their rows keep the same order and count.
 */
package org.zendarex.angelus.product.functions.storage.usage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

public class FilesystemUsageData {

	private static final String[] USAGE_COLUMNS =  {
		"FS_TOTAL_SIZE",
		"FS_USED_SIZE",
		"FS_USED_RATIO",
		"FS_ID",
	};
	
	private static final String[] FREE_COLUMNS = {
		"FS_ID",
		"FS_USED_SIZE",
		"FS_FREE_SIZE",
	};
	
	private SqlResult 	usageResult = new SqlResult();
	private SqlResult 	freeResult = new SqlResult();
	
	

	public FilesystemUsageData(SqlResult sqlResult) {
	
		List usageRows = new ArrayList();
		List freeRows = new ArrayList();
		
		// When the input is null or its data is not a List, both results stay as constructed, with
		// no data set.
		if ((sqlResult != null) && (sqlResult.getData() instanceof List)) {
			for (Object object : (List)sqlResult.getData()) {
				// Rows that are not LinkedHashMap instances are left out of both sets together,
				// which keeps the two sets aligned.
				if (object instanceof LinkedHashMap) {
					
					LinkedHashMap usageMap = new LinkedHashMap();
					LinkedHashMap freeMap = new LinkedHashMap();
					LinkedHashMap objectMap = (LinkedHashMap)object;
					
					for (int index = 0; index < USAGE_COLUMNS.length; index++) {
						usageMap.put(USAGE_COLUMNS[index], objectMap.get(USAGE_COLUMNS[index]));
					}
					
					for (int index = 0; index < FREE_COLUMNS.length; index++) {
						freeMap.put(FREE_COLUMNS[index], objectMap.get(FREE_COLUMNS[index]));
					}
					
					usageRows.add(usageMap);
					freeRows.add(freeMap);
				}
			}
			usageResult.setData(usageRows);
			freeResult.setData(freeRows);
		}		
		
	}

	public List getUsageRows() {
		
		return usageResult.getRows();
	}

	
	public List getFreeRows() {
		
		return freeResult.getRows();
	}
}
