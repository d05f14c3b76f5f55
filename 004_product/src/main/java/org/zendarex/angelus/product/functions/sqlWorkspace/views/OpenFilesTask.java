/*
 * Opens workspace files one by one on a background thread, sending every UI step to the display
 * thread and updating a progress dialog. Files already open as a tab are selected with a notice
 * instead of being reloaded. Others are loaded on the worker thread and restored on the UI thread.
 * Cancel sets a flag that is checked before each file, and the dialog is closed on the UI thread
 * however the loop ends.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.views;

import java.io.File;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.functions.sqlWorkspace.model.ProjectContainer;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.dialog.ProgressDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

/**
 * Open files in background, update progress dialog.
 */
class OpenFilesTask implements Runnable {
	/**
	 * Set from the cancel listener; checked only at the start of each iteration.
	 */
	boolean cancelled;
	/**
	 * Written inside the syncExec block and read by the worker right after; reset before each
	 * file.
	 */
	boolean itemSelected;

	final WorkspaceTabComposite owner;
	private final ProgressDialog progressDialog;
	private final Display display;
	private final String[] paths;

	OpenFilesTask(WorkspaceTabComposite owner_, ProgressDialog progressDialog,
			Display display, String[] paths) {
		this.owner = owner_;
		this.progressDialog = progressDialog;
		this.display = display;
		this.paths = paths;
		this.cancelled = false;
		this.itemSelected = false;
	}

	public void run() {
		progressDialog.setCancelListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				cancelled = true;
			}
		});
		File lastSelectedFile = null;
		try {
			for (int i = 0; i < paths.length && !cancelled; i++) {
				itemSelected = false;
				final int index = i;
				display.syncExec(new Runnable() {
					public void run() {
						final int selectIx = owner.indexOfWorkspaceNamed(paths[index]);
						// Integer progress: with 3 paths, 100 / 3 = 33, giving 33, 66, 99.
						progressDialog.setProgressSelection(100 / paths.length * (index + 1));
						if (selectIx != -1) {
							owner.workspaceTabs.getControl().setSelectItem(selectIx);
							MessageDialog.openInformation(owner.selfReference.getShell(),
									Messages2.workspaceAlreadyOpenTitle,
									Messages2.workspaceAlreadyOpenMessage);
							itemSelected = true;
						}
					}
				});
				// 다음 파일 처리 전 잠시 대기
				Thread.sleep(300l);
				if (itemSelected) {
					// The item has been selected.
					continue;
				}
				File selectedFile = new File(paths[i]);
				lastSelectedFile = selectedFile;
				if (selectedFile == null) {
					continue;
				}
				// Loading runs on this worker thread; only the restore, which touches widgets,
				// goes through syncExec.
				final ProjectContainer result = WorkspaceTabComposite.loadWorkspaceFile(owner, selectedFile);
				if (result != null) {
					display.syncExec(new Runnable() {
						public void run() {
							WorkspaceTabComposite.restoreAutoSaveWorkspace(owner, result);
						}
					});
				}
			}
			// The folder saved under "TextFilePath" is that of the last path that was not already
			// open.
			if (lastSelectedFile != null) {
				WorkbenchManager.getInstance().putFilePath("TextFilePath", lastSelectedFile.getParent());	
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			// The dialog is closed in finally so it also goes away after an interrupt.
			display.syncExec(new Runnable() {
				public void run() {
					progressDialog.close();
				}
			});
		}
	}
}
