package org.zendarex.angelus.product.autoSave;

import java.util.LinkedHashMap;

import org.zendarex.angelus.product.autoSave.queryView.models.WorkspaceAutoSaveDataModel;

/**
 * 접속 단위 키 값으로 된 파일안에 지정 문자열을 Set 형태로 관리한다.
 */
public class AutoSaveModel {
	
	/**
	 * DB2 Timer Title(String) : DB2 Timer SQL(String)
	 */
	public LinkedHashMap<String, AutoSaveDataModel> getTimerSQLs(){ return null; }
	
	/**
	 * Query Viewer SQL
	 */
	public LinkedHashMap<String, WorkspaceAutoSaveDataModel> getQueryViewSqls(){ return null; }
}
