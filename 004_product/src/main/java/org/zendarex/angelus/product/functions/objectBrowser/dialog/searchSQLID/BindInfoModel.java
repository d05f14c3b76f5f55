/*
 * Groups captured bind-variable rows by their capture timestamp. setResult first clears the map,
 * wraps each raw row in BindInfoRowModel, and appends its name/value pair to the list kept under
 * that row's timestamp. Rows whose timestamp is null are dropped. The map keeps timestamps in the
 * order they first appear, and getDataMap hands out this same map, which the next setResult
 * clears.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class BindInfoModel {

	private LinkedHashMap<Timestamp, List<List<String>>> dataMap = new LinkedHashMap<Timestamp, List<List<String>>>(0);

	public BindInfoModel() {
	}

	/**
	 * 指定された結果でモデルを設定します
	 *
	 * @param rows 結果データ
	 */
	public void setResult(List rows) {
		init();

		// A null or empty input leaves the map empty, because init has already run.
		if (rows == null || rows.size() <= 0) {
			return;
		}

		for (int i = 0; i < rows.size(); i ++) {
			List row = (List)rows.get(i);

			BindInfoRowModel rowModel = new BindInfoRowModel(row);
			Timestamp lastCaptured    = rowModel.getLastCaptured();
			if (lastCaptured != null) {
				List<List<String>> dataRows = dataMap.get(lastCaptured);
				if (dataRows == null) {
					dataRows = new ArrayList<List<String>>();
					dataMap.put(lastCaptured, dataRows);
				}
				dataRows.add(rowModel.getRow());
			}

		}

	}


	/**
	 * 内部変数のクリア
	 */
	private void init() {
		if (dataMap != null) {
			dataMap.clear();
		}
	}

	/**
	 * バインド変数情報群の取得
	 *
	 * @return
	 */
	public LinkedHashMap<Timestamp, List<List<String>>> getDataMap() {
		return dataMap;
	}
}
