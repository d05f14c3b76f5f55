package org.zendarex.angelus.product.common.listener;

/**
 * Verify listener that upper-cases typed and pasted text: the name the object browser uses for
 * UpperCaseVerifier.
 */
public class UpperCaseVerifyListenerListener extends UpperCaseVerifier {
}
