/*
 * Holds the key bindings every StyledText shares. setStyledText adds a verify listener that sorts
 * keys into ctrlButton, altButton and key. That listener skips keys whose doit is already false,
 * and goes silent once a StyledTextKeyListener takes over forwarding. Subclasses extend these
 * methods and call up for keys they do not bind.
 */
package org.zendarex.develop.plugin.swt.textViewer.listener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.zendarex.develop.plugin.PluginInstance;
import org.zendarex.develop.plugin.dialog.TextFindReplaceDialog;

/**
 * The keys every text of the program shares: Ctrl+A selects all, Ctrl+F opens the find/replace
 * dialog on the text. setStyledText hooks the manager to the text; once a StyledTextKeyListener
 * passes keys on to it (setTextKeyManager), the manager acts only through that listener, so the
 * listener's own keys come first.
 */
public class StyledTextKeyManager {

	protected StyledText styledText = null;
	/**
	 * Once true it stays true, and the manager's own listener ignores every key from then on.
	 */
	private boolean forwarded = false;

	public void setStyledText(StyledText styledText) {
		this.styledText = styledText;
		styledText.addVerifyKeyListener(new VerifyKeyListener() {
			public void verifyKey(VerifyEvent e) {
				if (forwarded || !e.doit) {
					return;
				}
				// Ctrl alone and Alt alone have their own methods; every other modifier set, Shift
				// included, goes to key.
				int modifiers = e.stateMask & SWT.MODIFIER_MASK;
				if (modifiers == SWT.CTRL) {
					ctrlButton(e);
				} else if (modifiers == SWT.ALT) {
					altButton(e);
				} else {
					key(e);
				}
			}
		});
	}

	/** A listener passes the keys on from now. */
	void setForwarded() {
		forwarded = true;
	}

	/** Keys without Ctrl or Alt alone, and combinations a listener does not handle itself. */
	public void key(VerifyEvent e) {
		// no such key is bound for plain texts
	}

	public void ctrlButton(VerifyEvent e) {
		// Does nothing until setStyledText has given the manager a text.
		if (styledText == null || styledText.isDisposed()) {
			return;
		}
		// SWT reports letter keys in lower case, so 'a' and 'f' match whether or not Shift or Caps
		// Lock is on.
		switch (e.keyCode) {
		case 'a':
			styledText.selectAll();
			// Clearing doit keeps the text from also handling the key.
			e.doit = false;
			break;
		case 'f':
			TextFindReplaceDialog dialog = PluginInstance.getInstance().getTextFindReplaceDialog(styledText.getShell());
			dialog.setStyledText(styledText);
			dialog.open();
			e.doit = false;
			break;
		default:
			break;
		}
	}

	public void altButton(VerifyEvent e) {
		// no Alt key is bound for plain texts
	}
}
