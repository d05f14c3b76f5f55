/*
 * Rejects inserted text that is not numeric in any control it listens to, and shows a balloon
 * tooltip with the numeric-only message when it rejects input. The tooltip is created once, from
 * the source control's shell, on the first non-blank insert. It is hidden again on the next
 * accepted insert.
 */
package org.zendarex.angelus.product.common.listener;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.develop.framework.util.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolTip;

public class NumericInputVerifier implements VerifyListener{

	ToolTip numericHint = null;
	
	@Override
	public void verifyText(VerifyEvent event) {
		
		// Delete and Backspace skip the check, so removing characters is never blocked.
		if(event.keyCode == SWT.DEL || event.keyCode == SWT.BS) return;

		if(event.text.trim().length() > 0){
			
			if(numericHint == null && event.getSource() instanceof Control){
				
				Control control = (Control)event.getSource();
				
				numericHint = new ToolTip(control.getShell(), SWT.BALLOON);
				numericHint.setMessage(Messages2.numericOnlyMessage);
				numericHint.setVisible(false);
			}
			
			if (!StringUtils.isNumeric(event.text)) {
				event.doit = false;
				if (numericHint != null)
					numericHint.setVisible(true);
			} else {
				if (numericHint != null)
					numericHint.setVisible(false);
			}
		}
	}

}
