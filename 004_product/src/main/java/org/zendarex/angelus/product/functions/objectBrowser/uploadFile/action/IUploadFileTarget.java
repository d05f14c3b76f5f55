package org.zendarex.angelus.product.functions.objectBrowser.uploadFile.action;

import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.FailedSqlModel;

/**
 * Receives results from the upload actions. They call receive through the display's asyncExec, so
 * it runs on the UI thread.
 */
public interface IUploadFileTarget {

	/**
	 * データを受け取る関数を設定する
	 *
	 * @param datatype    非同期でデータを取得した送り元
	 * @param data 取得データ
	 */
	public void receive(Object datatype, Object data);
	
	/**
	 * log情報をセットする
	 * @param logMsg
	 */
	public void setLogMsg(String logMsg);
	
	/**
	 * failedSqlList情報をセットする
	 * @param failedSqlList
	 */
	public void setFailedSqlList(LinkedHashMap<String, List<FailedSqlModel>> failedSqlList);
	
	/**
	 * 既存データ分析情報をセットする。
	 * @param sqlCheckList
	 */
	public void setSqlCheckList(LinkedHashMap<String, List<FailedSqlModel>> sqlCheckList);
	
}
