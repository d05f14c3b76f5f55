package org.zendarex.angelus.product.common.listener;

/**
 * Verify listener for numeric fields (ports, counts): the name the dialogs use for
 * NumericInputVerifier, which rejects non-numeric input and shows a hint.
 */
public class NumericVerifyListener extends NumericInputVerifier {
}
