/*
 * Exposes SqlEditorDialog's title, initial size and initial SQL setters under public names.
 * setResultText and setSqlText both set the same initial SQL text, so whichever is called last
 * wins.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog;

import org.zendarex.angelus.product.functions.dialog.SqlEditorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows a generated statement (or another result text) in the SQL editor dialog, from where it can
 * be saved or run.
 */
public class ResultDialog extends SqlEditorDialog {

	public ResultDialog(Shell parentShell, int style) {
		super(parentShell, style);
	}

	public void setDialogTitle(String title) {
		setTitle(title);
	}

	public void setDialogSize(int width, int height) {
		setInitialSize(width, height);
	}

	public void setResultText(String text) {
		setInitialSql(text);
	}

	public void setSqlText(String sql) {
		setInitialSql(sql);
	}
}
