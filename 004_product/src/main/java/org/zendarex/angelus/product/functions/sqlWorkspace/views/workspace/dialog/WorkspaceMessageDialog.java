/*
 * Shows a warning dialog with a "do not show again" check box and records when the user ticked it.
 * Every openWarning overload fills in defaults and calls the six-argument one, which builds the
 * dialog, sets its title, message, detail text, interval and detail flag, then opens it. The
 * superclass drives the rest: configureShell fixes the size, createDialogArea adds the box, and
 * buttonPressed reads it before passing the click on.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.dialog;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * <pre>
 * "다시 보지 않기" 선택이 가능한 경고 Dialog
 * </pre>
 *
 */
@SuppressWarnings("restriction")
public class WorkspaceMessageDialog extends MessageDialog {

	/**
	 * Fixed window size in pixels, 450 wide by 180 high, used for every dialog of this class.
	 */
	protected final static Point normalSize = new Point(450, 180);
	
	/**
	 * Created in createDialogArea, so it is null until the dialog area exists.
	 */
	private Button	doNotShowAgainBtn;
	
	protected WorkspaceMessageDialog(Shell parentShell, short openType) {
		super(parentShell, openType);
	}

	public static void openWarning(Shell shell, String title, String message) {
		// The shorter overloads default to no detail text, an interval of 0 and details hidden.
		openWarning(shell, title, message, null, 0, false);
	}
	
	public static void openWarning(Shell shell, String title, String message, int intervalSec) {
		openWarning(shell, title, message, null, intervalSec, false);
	}

	public static void openWarning(Shell shell, String title, String message, String detailMessage) {
		openWarning(shell, title, message, detailMessage, 0, false);
	}

	public static void openWarning(Shell shell, String title, String message, String detailMessage, boolean isShowDetail) {
		openWarning(shell, title, message, detailMessage, 0, isShowDetail);
	}

	public static void openWarning(Shell shell, String title, String message, String detailMessage, int intervalSec) {
		openWarning(shell, title, message, detailMessage, intervalSec, false);
	}

	public static void openWarning(Shell shell, String title, String message, String detailMessage, int intervalSec, boolean isShowDetail) {
		// 경고 유형
		WorkspaceMessageDialog dialog = new WorkspaceMessageDialog(shell, MessageDialog.TYPE_WARNING);
		
		// 설정
		dialog.setTitleString(title);
		dialog.setMessageString(message);
		dialog.setDetailMessageString(detailMessage);
		dialog.setIntervalSec(intervalSec);
		dialog.setShowDetail(isShowDetail);
		
		// 수행
		dialog.open();
	}

	/**
	 * 윈도우 표시모양 설정
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Set after the superclass call so this is the size the shell ends up with.
		newShell.setSize(normalSize);
	}

	/**
	 * Dialog 영역에 "다시 보지 않기" 체크박스 추가
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		doNotShowAgainBtn = new Button(composite, SWT.CHECK);
		GridData data = new GridData(SWT.LEFT, SWT.BOTTOM, true, true);
		// GridData only takes effect under a GridLayout; a span of 2 gives the box a full row of a
		// two-column grid.
		data.horizontalSpan = 2;
		doNotShowAgainBtn.setLayoutData(data);
		doNotShowAgainBtn.setText(NLS_Constants.BUTTON_DO_NOT_SHOW_AGAIN);
		return composite;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case IDialogConstants.OK_ID :
			if (doNotShowAgainBtn.getSelection()) {
				// Only OK with the box ticked stores the current time in milliseconds, under one
				// fixed key shared by every message this class shows.
				OptionsInstance.getInstance().putDoNotShowAgainTime("KEY_WARNING_EXPLAIN_ACTIVE_LOG",System.currentTimeMillis());
			}
			break;
		}
		
		// Runs for every button, after any time is stored, so the superclass still handles the
		// click.
		super.buttonPressed(buttonId);
	}

}
