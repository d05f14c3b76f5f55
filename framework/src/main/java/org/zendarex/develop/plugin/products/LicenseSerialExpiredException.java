/*
 * A checked exception carrying one fixed message and no cause.
 */
package org.zendarex.develop.plugin.products;

/**
 * The licence serial is past its expiry date.
 */
public class LicenseSerialExpiredException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicenseSerialExpiredException() {
		super("The licence serial has expired.");
	}
}
