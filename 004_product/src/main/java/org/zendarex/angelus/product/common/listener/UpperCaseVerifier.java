/*
 * Converts every inserted text, typed or pasted, to upper case before the control accepts it.
 */
package org.zendarex.angelus.product.common.listener;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

public class UpperCaseVerifier implements VerifyListener{

	public void verifyText(VerifyEvent e) {

		e.text = e.text.toUpperCase();
	}

}
