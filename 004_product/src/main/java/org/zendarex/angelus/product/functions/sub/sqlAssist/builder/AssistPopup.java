/*
 * Makes ContentAssistant's protected proposal-popup check public, so SqlAssistController can tell
 * whether a proposal list is already open.
 */
package org.zendarex.angelus.product.functions.sub.sqlAssist.builder;

import org.eclipse.jface.text.contentassist.ContentAssistant;

/**
 * Class for Content Assists. <br>
 */
public class AssistPopup extends ContentAssistant 	{
	
	
	public boolean isProposalPopupActive() {
				
		return super.isProposalPopupActive();
	}
	
	
}
