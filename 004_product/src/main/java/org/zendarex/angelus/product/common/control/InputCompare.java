package org.zendarex.angelus.product.common.control;

/**
 * Input control comparable to its original value and readable as text.
 */
public interface InputCompare {

	/**
	 * 기존 내용과 비교
	 * @param origin
	 */
	public void compareToOrigin(Object origin);
	
	/**
	 * 입력내용 불러오기
	 */
	public String getText();
}
