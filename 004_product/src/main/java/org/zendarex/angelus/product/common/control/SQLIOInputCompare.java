package org.zendarex.angelus.product.common.control;

import java.sql.Timestamp;

/**
 * Same contract as InputCompare plus execution time; it does not extend InputCompare.
 */
public interface SQLIOInputCompare {

	/**
	 * 기존 내용과 비교
	 * @param origin
	 */
	public void compareToOrigin(Object origin);
	
	/**
	 * 입력내용 불러오기
	 */
	public String getText();
	
	/**
	 * SQL 실행일시 리턴
	 */
	public Timestamp getExecTime();
}
