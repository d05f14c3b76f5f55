/*
 * Extends ContentAssistant, overriding isProposalPopupActive only to return the inherited result
 * unchanged.
 */
package org.zendarex.angelus.product.functions.sub.sqlAssist.textAssist;

import org.eclipse.jface.text.contentassist.ContentAssistant;

public class InputTextContentAssistant extends ContentAssistant {

	@Override
	public boolean isProposalPopupActive() {
		return super.isProposalPopupActive();
	}

}
