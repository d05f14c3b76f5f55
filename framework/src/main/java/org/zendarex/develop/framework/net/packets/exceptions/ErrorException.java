/*
 * A checked exception that PacketTransfer.receive returns rather than throws to report a protocol
 * fault, with the underlying read error as its cause when there is one.
 */
package org.zendarex.develop.framework.net.packets.exceptions;

/**
 * A received packet that breaks the protocol: wrong transaction, bad length or contents that do
 * not match the packet's fields.
 */
public class ErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	public ErrorException(String message) {
		super(message);
	}

	public ErrorException(String message, Throwable cause) {
		super(message, cause);
	}
}
