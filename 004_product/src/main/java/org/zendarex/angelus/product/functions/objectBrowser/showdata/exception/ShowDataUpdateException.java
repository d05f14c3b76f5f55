/*
 * Checked exception that carries only a text message and no cause.
 */
package org.zendarex.angelus.product.functions.objectBrowser.showdata.exception;

public class ShowDataUpdateException extends Exception {

	public ShowDataUpdateException(String msg) {
		super(msg);
	}
}
