/*
 * A checked exception with one fixed message, so callers must catch or declare it.
 */
package org.zendarex.develop.plugin.products;

/**
 * The licence serial was issued for another phase (version line) of the product.
 */
public class LicenseIncorrectPhaseException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicenseIncorrectPhaseException() {
		super("The licence serial is for another phase of the product.");
	}
}
