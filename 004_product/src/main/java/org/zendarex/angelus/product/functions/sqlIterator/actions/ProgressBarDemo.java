/*
 * Shows an SWT window with two progress bars: a 0–30 bar that a background thread advances, and an
 * indeterminate one. The main thread then runs the event loop until the window is closed.
 */
package org.zendarex.angelus.product.functions.sqlIterator.actions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class ProgressBarDemo {
	public static void main(String[] args) {

		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout());

		ProgressBar bar = new ProgressBar(shell, SWT.SMOOTH | SWT.HORIZONTAL);
		bar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		bar.setMinimum(0);
		// Thirty matches the thread's thirty one-second ticks, so the bar fills in about thirty
		// seconds.
		bar.setMaximum(30);

		ProgressBar bar2 = new ProgressBar(shell, SWT.INDETERMINATE | SWT.HORIZONTAL);
		bar2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		ProgressUpdateThread thread = new ProgressUpdateThread(display, bar);
		thread.start();

		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

	}

}
