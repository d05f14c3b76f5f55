/*
 * Callback through which a finished file fetch hands its result map to a receiver.
 */
package org.zendarex.angelus.product.angelus6.action;

public interface IResultTarget {
	
	/**
	 *  수신한 데이터를 수신객체에 전달.
	 */
	public void receive(ResultGetFileAction action, Object object);

}
