/*
 * Sorts each key a StyledText verifies by its exact set of modifiers and calls one overridable
 * method per set. Combinations with other modifiers, such as Alt+Shift, reach none of them. The
 * default methods pass the key to the text key manager, but only when one is set and no earlier
 * handler has cleared doit.
 */
package org.zendarex.develop.plugin.swt.textViewer.listener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;

/**
 * Sorts the keys of a text by their modifiers: key (none), ctrlButton, altButton, shiftButton,
 * ctrlShiftButton, ctrlAltButton. Subclasses bind keys there; by default a key goes on to the
 * text key manager (Ctrl keys to its ctrlButton, the others to its key). altButton passes nothing
 * on: subclasses pass the Alt keys they leave unbound themselves.
 */
public class StyledTextKeyListener implements VerifyKeyListener {

	/**
	 * While this is null, the default methods pass nothing on.
	 */
	protected StyledTextKeyManager textKeyManager = null;

	public void setTextKeyManager(StyledTextKeyManager textKeyManager) {
		this.textKeyManager = textKeyManager;
		if (textKeyManager != null) {
			// Silences the manager's own verify listener, so each key reaches the manager once,
			// through this listener.
			textKeyManager.setForwarded();
		}
	}

	public void verifyKey(VerifyEvent e) {
		int modifiers = e.stateMask & SWT.MODIFIER_MASK;
		if (modifiers == 0) {
			key(e);
		} else if (modifiers == SWT.CTRL) {
			ctrlButton(e);
		} else if (modifiers == SWT.ALT) {
			altButton(e);
		} else if (modifiers == SWT.SHIFT) {
			shiftButton(e);
		} else if (modifiers == (SWT.CTRL | SWT.SHIFT)) {
			ctrlShiftButton(e);
		} else if (modifiers == (SWT.CTRL | SWT.ALT)) {
			ctrlAltButton(e);
		}
	}

	public void key(VerifyEvent e) {
		if (e.doit && textKeyManager != null) {
			textKeyManager.key(e);
		}
	}

	public void ctrlButton(VerifyEvent e) {
		if (e.doit && textKeyManager != null) {
			textKeyManager.ctrlButton(e);
		}
	}

	public void altButton(VerifyEvent e) {
		// Alt keys reach the manager through the subclass that leaves them unbound
	}

	/**
	 * Shift, Ctrl+Shift and Ctrl+Alt keys all go to the manager's key method, not to ctrlButton.
	 */
	public void shiftButton(VerifyEvent e) {
		if (e.doit && textKeyManager != null) {
			textKeyManager.key(e);
		}
	}

	public void ctrlShiftButton(VerifyEvent e) {
		if (e.doit && textKeyManager != null) {
			textKeyManager.key(e);
		}
	}

	public void ctrlAltButton(VerifyEvent e) {
		if (e.doit && textKeyManager != null) {
			textKeyManager.key(e);
		}
	}
}
