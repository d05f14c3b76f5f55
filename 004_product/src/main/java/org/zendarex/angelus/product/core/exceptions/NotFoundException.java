/*
 * Checked exception for lookups that find nothing; each constructor only passes its message and
 * cause on to Exception.
 */
package org.zendarex.angelus.product.core.exceptions;

public class NotFoundException 
		extends Exception {

	
	public NotFoundException() {
		super();
	}
	
	public NotFoundException(String message) {
		super(message);
	}
	
	public NotFoundException(Throwable cause) {
		super(cause);
	}
	
	public NotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

}
