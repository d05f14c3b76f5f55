/*
 * Loads saved explain results from a list of file paths on a worker thread and hands each one to
 * the workspace on the UI thread. run() walks the paths in order. For each one it advances the
 * progress dialog and reads the file as a serialized object. Then, inside a syncExec block, it
 * checks that the saved action matches the connection's database kind before passing the action
 * and result to workspace.receive. The cancelled flag is shared between the dialog's cancel
 * listener and the loop, and the dialog is closed on the UI thread however the loop ends.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.zendarex.angelus.explain.model.IExplainSqlResult;
import org.zendarex.angelus.product.ConnectionInfoManager;
import org.zendarex.angelus.product.Messages;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2.ExplainSqlActionDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mariadb.ExplainSqlActionMARIADB;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mysql.ExplainSqlActionMYSQL;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.oracle.ExplainSqlActionORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.postgres.ExplainSqlActionPOSTGRES;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.ExplainResultModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.AbstractQueryViewSqlAction;
import org.zendarex.develop.framework.util.FileUtils;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.dialog.ProgressDialog;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class ExplainFileLoader implements Runnable {

	/**
	 * Target workspace; its workspaceModel connection key, shell and mainSash are read for every
	 * loaded file.
	 */
	final SqlWorkspaceComposite workspace;
	private final ProgressDialog dialog;
	private final Display display;
	/**
	 * Holds path strings, cast to String when read, and processed in list order.
	 */
	private final List files;

	//*****************
	// Constructor 
	//*****************
	ExplainFileLoader(SqlWorkspaceComposite workspace, ProgressDialog dialog,
			Display display, List files) {
		this.workspace = workspace;
		this.dialog = dialog;
		this.display = display;
		this.files = files;
		cancelled = false;
	}

	/**
	 * Set by the dialog's cancel button and tested before each file, so a file already being
	 * processed still finishes.
	 */
	boolean cancelled;

	public void run() {
		
		// Registered before the loop starts, so a cancel press during the first file is already
		// seen before the second.
		dialog.setCancelListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				cancelled = true;
			}
		});

		// Looked up once, so every file is compared against the same database kind and z/OS flag.
		final ConnectionInfo d 
			= ConnectionInfoManager.getInstance().getConnectionInfo(this.workspace.workspaceModel.getConnectionKey());
		try {
			
			for (int i = 0; i < files.size() && !cancelled; i++) {
				final int idx = i;
				display.syncExec(new Runnable() {
					public void run() {
						// Progress is set before the file is read; with 3 files it goes 33, 66,
						// then 100.
						dialog.setProgressSelection( (100 * (idx + 1)) / files.size());
					}
				});
				// A 300 ms pause per file; an interrupt here ends the whole loop, is only printed,
				// and the finally block still closes the dialog.
				Thread.sleep(300);
				try {
					final Object o 
						= FileUtils.readObjectFromFile( new File((String)files.get(i)));
					if (o != null) {
						display.syncExec(new Runnable() {
							public void run() {	
								if (o instanceof ExplainResultModel) {
									ExplainResultModel model = (ExplainResultModel)o;
									ISqlAction action = model.getAction();
									boolean bln = false;
									// the saved explain must match the kind of the connected database
									switch (d.getKindOfDB()) {
									case 1:
									case 2:
										if (!(action instanceof ExplainSqlActionDB2)) {
											bln = true;
										} else {
											if (d.isConnectedToZOS() 
												!= ((ExplainSqlActionDB2)action).isZOS())
											{
												bln = true;
											}
										}
										break;
									case 3:
										if (!(action instanceof ExplainSqlActionORACLE )) 
											bln = true;
										break;
									case 4:
										if (!(action instanceof ExplainSqlActionMYSQL ))
											bln = true;
										break;
									case 5:
										if (!(action instanceof ExplainSqlActionMARIADB))
											bln = true;
										break;
									case 6:
										if (!(action instanceof ExplainSqlActionPOSTGRES))
											bln = true;
										break;
									default:
										break;
									}
									if (bln) {
										MessageDialog.openError(workspace.getShell(),
												Messages.errorTitle, Messages.explainDbMismatchMessage);
										// Leaves only this UI runnable; the loop goes on with the
										// next file.
										return;
									}
									
									// Only AbstractQueryViewSqlAction actions are shown, and other
									// actions are dropped without a message. Append mode is
									// switched on before receive is called.
									if (action instanceof AbstractQueryViewSqlAction) {
										((AbstractQueryViewSqlAction)action).setAppendResult(true);
										// Records which file the result came from, only for
										// IExplainSqlResult results.
										if (model.getResult() != null) {
											if (model.getResult() instanceof IExplainSqlResult)
												((IExplainSqlResult)model.getResult())
												.setLoadFilePath((String)files.get(idx));
										}
										
										// A result saved under the same connection key is shown
										// directly; otherwise the user must confirm before it is
										// shown.
										if (model.getAction().getConnectionKey()
												.equals(workspace.workspaceModel.getConnectionKey())) 
										{
											workspace.receive(
														model.getAction(),
														model.getResult());
											// If the second sash pane has weight 0, it is reopened
											// at 40:60 so the received result becomes visible.
											if (workspace
													.mainSash.getWeights() != null 
												&& workspace
													.mainSash.getWeights().length > 1 
												&& workspace.mainSash.getWeights()[1] == 0) {
												workspace.mainSash
													.setWeights(new int[]{40,60});
											}
										} else if (MessageDialog.openConfirm(
													workspace.getShell(), Messages.confirmTitle,
													Messages.differentConnectionConfirmMessage))
										{
											workspace.receive(
													model.getAction(),
													model.getResult());
											if (workspace.mainSash.getWeights() != null
												&& workspace.mainSash.getWeights().length > 1
												&& workspace.mainSash.getWeights()[1] == 0) 
											{
												workspace.mainSash
													.setWeights(new int[] { 40, 60 });
											}
										}
									}
								}
							}
						});
					} 
				} catch (final FileNotFoundException err) {
					// A missing file gets a generic message without its path, and the loop
					// continues.
					display.syncExec(new Runnable() {
						public void run() {	
							MessageDialog.openError(workspace.getShell(), Messages.errorTitle,
								Messages.fileNotFoundMessage);
						}
					});
				} catch (final Exception err) {
					// Any other read failure names the path and passes the exception to the
					// dialog, and the loop continues.
					display.syncExec(new Runnable() {
						public void run() {
							MessageDialog.openError(workspace.getShell(), 
									Messages.errorTitle,
									(String)files.get(idx) + "\n" + Messages.loadFailedMessage, err);
						}
					});
				}
			}
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		} finally {
			// Runs for a normal end, a cancel and an interrupt alike.
			display.syncExec(new Runnable() {
				public void run() {
					dialog.close();
				}
			});
		}
	}

}
