/*
 * Shows a warning message dialog with a fixed size and a "do not show again" check box. Every
 * static show overload fills in defaults (no detail, interval 0, detail hidden) and calls the
 * six-argument version, which builds and opens a new dialog on each call. When OK is pressed with
 * the box ticked, the current time is stored under a fixed option key before the normal button
 * handling runs.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.dialogs;

import org.zendarex.angelus.product.Messages;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class WarningDialog extends MessageDialog 
{
	
	/**
	 * Applied after the base shell configuration, so it replaces any size set there.
	 */
	protected static final Point dialogSize = new Point(450,180);
	/**
	 * Created only in createDialogArea, so buttonPressed depends on the dialog area having been
	 * built first.
	 */
	private Button dontShowButton;
	
	//**************************************************
	// Constructor
	//**************************************************
	protected WarningDialog(Shell parentShell, short kindOf) {
		// kindOf selects the base dialog type; the show methods always pass TYPE_WARNING.
		super(parentShell, kindOf);
	}
	
	//**************************************************
	// static
	//**************************************************
	public static void show(Shell parentShell, String title, String message) {
		show( parentShell,  title, message, 
				(String)null, 0, false);
	}	
	public static void show(Shell parentShell, String title, String message,
			int secondInterval) {
		show(parentShell, title, message, (String)null, secondInterval, false);
	}
	public static void show(Shell parentShell, String title, String message,
			String detailMessage) {
		show(parentShell, title, message, detailMessage, 0, false);
	}
	public static void show(Shell parentShell, String title, String message,
			String detailMessage, boolean showDetail) {
		show(parentShell, title, message, detailMessage, 0, showDetail);
	}
	public static void show(Shell parentShell, String title, String message,
			String detailMessage, int secondInterval) {
		show(parentShell, title, message, detailMessage, secondInterval, false);
	}
	public static void show(Shell parentShell,
							String title, String message,
							String detailMessage, int secondInterval, 
							boolean showDetail) 
	{
		WarningDialog dialog 
			= new WarningDialog(parentShell, MessageDialog.TYPE_WARNING);
		dialog.setTitleString(title);
		dialog.setMessageString(message);
		dialog.setDetailMessageString(detailMessage);
		dialog.setIntervalSec( secondInterval );
		dialog.setShowDetail( showDetail );
		dialog.open();
	}
	
	//**************************************************
	// Override
	//**************************************************
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setSize(dialogSize);
	}
	protected Control createDialogArea(Composite parent) 
	{
		Composite dialogArea = (Composite)super.createDialogArea(parent);
		// Added to the base dialog area's composite, after whatever the base placed there.
		dontShowButton = new Button(dialogArea, SWT.CHECK);
		GridData gd = new GridData(SWT.LEFT, SWT.BOTTOM, true, true);
		// Spanning two columns assumes the base area uses a grid layout with at least two columns.
		// Bottom-left alignment with grabbed space keeps the box at the lower edge.
		gd.horizontalSpan = 2;
		dontShowButton.setLayoutData(gd);
		dontShowButton.setText(Messages.doNotShowAgainLabel);
		return dialogArea;
	} 
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case IDialogConstants.OK_ID:
			// Only OK with a ticked box records the time; Cancel, or OK with the box unticked,
			// stores nothing.
			if (dontShowButton.getSelection()) {
				// Stores milliseconds since the epoch under one fixed key, so every WarningDialog
				// shares this setting whatever its message.
				OptionManager.getInstance()
					.setDoNotShowAgainTime("KEY_WARNING_EXPLAIN_ACTIVE_LOG", 
						System.currentTimeMillis());
			}
			break;
		}
		// Called for every button, so the base dialog's handling, including closing, is kept.
		super.buttonPressed(buttonId);
	}

	
}
