package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views;

import java.util.LinkedHashMap;

/**
 * 실행계획 저장을 위한 Composite interface
 */
public interface IExplainResultSaveComposite 
{

	/**
	 * 저장시 화면 Title 반환
	 */
	public String getSaveTitle();
	
	/**
	 * 저장시 실행계획 Data 반환
	 */
	public LinkedHashMap<String, Object> getSaveData();
	
}
