/*
 * Shows progress in a plain SWT Shell, not a JFace window. Every setter stores its value in a
 * field and then, on the UI thread, copies it to the widgets if the window is open. open() builds
 * the widgets from those fields, so values set before open() also take effect. runInUI uses
 * syncExec, so a worker thread waits until the UI has applied each change. close() disposes the
 * shell, and a later open() builds a new one.
 */
package org.zendarex.develop.plugin.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * A small progress window: a message, a progress bar and, when a cancel listener is set, a
 * Cancel button. open() shows it and returns at once; the worker updates it (setters may be
 * called from any thread) and closes it.
 */
public class ProgressDialog {

	private final Shell parent;

	private final int shellStyle;

	private final int barStyle;

	private Shell shell = null;

	private Label messageLabel = null;

	private ProgressBar progressBar = null;

	private String title = "";

	private String message = "";

	private int minimum = 0;

	private int maximum = 100;

	private int selection = 0;

	private SelectionListener cancelListener = null;

	/**
	 * @param shellStyle style of the window (e.g. SWT.APPLICATION_MODAL | SWT.TITLE)
	 * @param barStyle style of the progress bar (SWT.HORIZONTAL, SWT.INDETERMINATE)
	 */
	public ProgressDialog(Shell parent, int shellStyle, int barStyle) {
		this.parent = parent;
		this.shellStyle = shellStyle;
		// Only the INDETERMINATE bit is kept from barStyle; HORIZONTAL and SMOOTH are always
		// added, so a passed SWT.VERTICAL is dropped.
		this.barStyle = (barStyle & SWT.INDETERMINATE) | SWT.HORIZONTAL | SWT.SMOOTH;
	}

	public void setTitle(final String title) {
		this.title = title == null ? "" : title;
		runInUI(new Runnable() {
			public void run() {
				if (isOpen()) {
					shell.setText(ProgressDialog.this.title);
				}
			}
		});
	}

	public void setMessageString(final String message) {
		this.message = message == null ? "" : message;
		runInUI(new Runnable() {
			public void run() {
				if (isOpen()) {
					messageLabel.setText(ProgressDialog.this.message);
				}
			}
		});
	}

	public void setProgressMinimum(int minimum) {
		this.minimum = minimum;
		// Minimum, maximum and selection can be set in any order, since setBar clamps them each
		// time.
		updateBar();
	}

	public void setProgressMaximum(int maximum) {
		this.maximum = maximum;
		updateBar();
	}

	public void setProgressSelection(int selection) {
		this.selection = selection;
		updateBar();
	}

	/** called when Cancel is pressed; the dialog gets a Cancel button only with a listener */
	public void setCancelListener(SelectionListener listener) {
		// Read only when open() builds the window, so a listener set later adds no button.
		this.cancelListener = listener;
	}

	/** shows the window and returns */
	public void open() {
		runInUI(new Runnable() {
			public void run() {
				// A second open() while the window is open does nothing.
				if (isOpen()) {
					return;
				}
				// With no usable parent the window becomes a top-level shell on the default
				// display.
				Shell owner = parent != null && !parent.isDisposed() ? parent : null;
				shell = owner != null ? new Shell(owner, shellStyle) : new Shell(Display.getDefault(), shellStyle);
				shell.setText(title);
				GridLayout layout = new GridLayout(1, false);
				layout.marginWidth = 12;
				layout.marginHeight = 12;
				layout.verticalSpacing = 8;
				shell.setLayout(layout);

				messageLabel = new Label(shell, SWT.WRAP);
				messageLabel.setText(message);
				GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
				data.widthHint = 360;
				messageLabel.setLayoutData(data);

				progressBar = new ProgressBar(shell, barStyle);
				progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

				if (cancelListener != null) {
					final Button cancel = new Button(shell, SWT.PUSH);
					cancel.setText(IDialogConstants.CANCEL_LABEL);
					GridData buttonData = new GridData(SWT.END, SWT.CENTER, false, false);
					// The button is at least 80 pixels wide, or wider when its label needs it.
					buttonData.widthHint = Math.max(80, cancel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
					cancel.setLayoutData(buttonData);
					cancel.addSelectionListener(cancelListener);
				}
				setBar();
				// Packing before centering lets center() use the final size.
				shell.pack();
				center(owner);
				shell.open();
			}
		});
	}

	/** closes the window; true once it is closed (as JFace's Window.close) */
	public boolean close() {
		runInUI(new Runnable() {
			public void run() {
				if (isOpen()) {
					shell.dispose();
				}
				// shell is cleared even when it was already disposed, so a later open() builds a
				// fresh window.
				shell = null;
			}
		});
		// runInUI finishes the runnable before returning, and the runnable clears shell, so this
		// returns true.
		return shell == null;
	}

	private boolean isOpen() {
		return shell != null && !shell.isDisposed();
	}

	private void updateBar() {
		runInUI(new Runnable() {
			public void run() {
				if (isOpen()) {
					setBar();
				}
			}
		});
	}

	private void setBar() {
		progressBar.setMinimum(minimum);
		// The maximum is kept above the minimum: minimum 5 with maximum 5 becomes maximum 6.
		progressBar.setMaximum(Math.max(maximum, minimum + 1));
		// The selection is clamped to the range: 150 with 0 to 100 shows 100, and -3 shows 0.
		progressBar.setSelection(Math.max(minimum, Math.min(selection, maximum)));
	}

	private void center(Shell owner) {
		Rectangle area = owner != null ? owner.getBounds() : shell.getDisplay().getPrimaryMonitor().getClientArea();
		Point size = shell.getSize();
		// Centered horizontally and a third of the way down: a 1000 by 900 area at 0,0 and a 400
		// by 150 shell give 300,250.
		shell.setLocation(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 3);
	}

	private static void runInUI(Runnable runnable) {
		if (Display.getCurrent() != null) {
			runnable.run();
		} else {
			Display.getDefault().syncExec(runnable);
		}
	}
}
