package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views;

import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.ExplainResultModel;

/**
 * 실행계획 Tree / Html 에 대한 Composite interface
 */
public interface IExplainResultComposite 
{

	/**
	 * 실행계획 모델 반환
	 */
	public ExplainResultModel getModel();

	/**
	 * 실행계획 결과 String 반환
	 */
	public String getTreeText();
}
