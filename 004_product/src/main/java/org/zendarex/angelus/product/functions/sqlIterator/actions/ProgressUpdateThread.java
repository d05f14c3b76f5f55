/*
 * Background thread that once per second, thirty times, queues a one-step increment of the given
 * progress bar for the SWT UI thread to run.
 */
package org.zendarex.angelus.product.functions.sqlIterator.actions;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

class ProgressUpdateThread extends Thread {
	private Display display;

	private ProgressBar progressBar;

	public ProgressUpdateThread(Display display, ProgressBar progressBar) {
		this.display = display;
		this.progressBar = progressBar;
	}

	public void run() {
		for (int i = 0; i < 30; i++) {
			try {
				// An interrupt only ends this wait early; the loop still goes on to the next step.
				Thread.sleep(1000);
			} catch (InterruptedException e) {

			}

			// SWTウインドウ操作はUIスレッド上で実行しないとエラーになる。
			// Display.asyncExec(Runnable)を利用すると、指実行のタスクを
			// SWTのイベントキューに追加して、 順番に実行の処理を待つ。
			display.asyncExec(new Runnable() {
				public void run() {
					// The window may close before queued tasks run, and a disposed widget must not
					// be touched.
					if (progressBar.isDisposed()) {
						return;
					}
					progressBar.setSelection(progressBar.getSelection() + 1);
				}
			});
		}

	}
}
