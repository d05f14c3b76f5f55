/*
 * Shows DDL text in a read-only SQL editor dialog and lets the user write it to a file with a
 * chosen line ending. When the button bar is built, the editor is locked and a row with a label
 * and CR+LF/LF radio buttons is added, then a save button and an OK button that goes to the
 * default handling. Pressing save asks for a file, confirms an overwrite, rewrites the line
 * endings and writes the bytes. After a successful write it stores the folder under "DDLFilePath"
 * as the starting folder for the next save.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog;

import java.io.File;
import java.io.FileOutputStream;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.functions.dialog.SqlEditorDialog;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DdlSaveDialog extends SqlEditorDialog {
	/**
	 * Custom button id that buttonPressed routes to saveToFile2 instead of the inherited handling.
	 */
	private static final int SAVE_ID = 10;

	/**
	 * Read when saving to pick the line ending; it stays null until the button bar is built.
	 */
	private Button crlfButton = null;
	private Button lfButton= null;
	
	public DdlSaveDialog(Shell parentShell, int style) {
		super(parentShell);
		super.setShellStyle(style);
		super.setSyntaxHighlighting(true);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
		return super.createDialogArea(parent);
	}
	
	private void addLineEndingOptions(Composite buttonbar) {
		// The editor area is created before the button bar, so sqlText already exists here.
		sqlText.setEditable(false);
		
		buttonbar.setLayout(new GridLayout(3, false));
		
		Composite parent = new Composite(buttonbar, SWT.NONE);
		
		// Zero spacing and margins keep the label and radio buttons flush inside the button bar.
		GridLayout layout = new GridLayout(3, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		
		parent.setLayout(layout);
		parent.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label tip = new Label(parent, SWT.NONE);
		tip.setText(Messages2.kr);
		tip.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
		ResourceFactory.applyFont(tip, "BASE_TEXT_FONT");
		
		crlfButton = new Button(parent, SWT.RADIO);
		ResourceFactory.applyFont(crlfButton, "BASE_TEXT_FONT");

		GridData crlfData = new GridData(SWT.LEFT, SWT.CENTER, true, true);
		crlfData.horizontalIndent = 10;
		crlfButton.setLayoutData(crlfData);
		crlfButton.setText("CR+LF");
		// CR+LF is the default; both radios share one parent, so choosing LF clears it.
		crlfButton.setSelection(true);
		
		lfButton = new Button(parent, SWT.RADIO);
		ResourceFactory.applyFont(lfButton, "BASE_TEXT_FONT");
		lfButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
		lfButton.setText("LF");
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		addLineEndingOptions(parent);
		this.createButton(parent, SAVE_ID, Messages2.ok, true);
		// OK_ID is not caught in buttonPressed, so the base dialog handles it and closes with OK.
		this.createButton(parent, IDialogConstants.OK_ID, Messages2.bN, true);
		ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case SAVE_ID:
			this.saveToFile2();
			break;
			
		default:
			super.buttonPressed(buttonId);
			break;
		}
	}
	
	private void saveToFile2() {
		FileDialog dialog = new FileDialog(this.getShell(), SWT.SAVE);
		dialog.setText(Messages2.ok);
		dialog.setFilterExtensions(new String[] { "*.txt", "*.sql", "*.ddl", "*.*" });
		// Suggests the dialog title as the file name, with colons swapped out, e.g. "TABLE:EMP"
		// becomes "TABLE-EMP".
		dialog.setFileName(super.getTitle().replaceAll(":", "-"));
		
		// Reuses the folder of the last successful save, or starts at "/" when none is stored.
		String lastPath = WorkbenchManager.getInstance().getFilePath("DDLFilePath");
		if (lastPath != null)
			dialog.setFilterPath(lastPath);
		else
			dialog.setFilterPath("/");
		
		// Null means the user cancelled, and nothing is written.
		String filename = dialog.open();
		if (filename != null) {
			File file = new File(filename);
			FileOutputStream out = null;
			
			if (file.exists()) {
				// Declining the overwrite prompt returns before the file is opened, so the
				// existing file is kept.
				if (!MessageDialog.openConfirm(this.getShell(), Messages2.cy, Messages2.eV))
					return;
			}
			
			try {
				out = new FileOutputStream(file);
				
				// normalize to LF first, then convert to CR+LF if selected
				String str = super.getSql().replace("\r\n", "\n");
				if (this.crlfButton.getSelection()) {
					// For example "a\r\nb\nc" becomes "a\nb\nc" and then "a\r\nb\r\nc"; skipping
					// the first step would turn "\r\n" into "\r\r\n".
					str = str.replace("\n", "\r\n");
				}
				
				// getBytes() encodes with the platform default charset.
				out.write(str.getBytes());
				out.flush();
				
				// Only reached when the write succeeds, so a failed save leaves the stored folder
				// unchanged.
				WorkbenchManager.getInstance().putFilePath("DDLFilePath", file.getParent());
			} catch (Exception ex) {
				// Any failure while opening or writing shows one generic error message.
				MessageDialog.openError(this.getShell(), Messages2.aj, Messages2.ak);
			} finally {
				if (out != null) {
					// A failure while closing is ignored, since the data was already written and
					// flushed.
					try { out.close(); } catch (Exception ex) {}
				}
			}
		}
	}
}
