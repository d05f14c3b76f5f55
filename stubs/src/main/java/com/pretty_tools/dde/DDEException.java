/*
 * Stand-in for com.pretty_tools.dde.DDEException of the Windows DDE client library (JavaDDE):
 * thrown when a DDE conversation can not be opened or a transaction fails.
 */
package com.pretty_tools.dde;

public class DDEException extends Exception {

	private static final long serialVersionUID = 1L;

	public DDEException(String message) {
		super(message);
	}
}
