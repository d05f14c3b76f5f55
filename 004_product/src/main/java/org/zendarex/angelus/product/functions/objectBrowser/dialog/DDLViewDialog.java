/*
 * Shows generated DDL in a read-only SQL text dialog and lets the user save it to a file. The
 * button bar holds a line-ending choice (CR+LF or LF), a Save button and a Close button. Save
 * opens a file dialog that starts in the last folder used, asks before overwriting, writes the
 * text with the chosen line endings and remembers the folder for next time. The SWT shell style is
 * passed in by the caller.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog;

import java.io.File;
import java.io.FileOutputStream;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.functions.dialog.ShowTextDialog;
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

public class DDLViewDialog extends ShowTextDialog {
	private Button crlfBT = null; 
	private Button lfBT = null;
	
	public DDLViewDialog(Shell parentShell, int style){
		super(parentShell);
		super.setShellStyle(style);
		// Turns on SQL highlighting in the text widget of ShowTextDialog.
		setSqlSyntax(true);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		ResourceFactory.applyFont(parent,"BASE_TEXT_FONT");
		return super.createDialogArea(parent);
	}

	/**
	 * Runs during button-bar creation; JFace builds the dialog area first, so styledText already
	 * exists and can be made read-only here.
	 */
	private void createCRLFButton(Composite parent){
		super.styledText.setEditable(false);
		parent.setLayout(new GridLayout(3,false));
		// A borderless inner composite holds the label and both radio buttons in one row, so they
		// lay out as one cell of the button bar.
		Composite cp = new Composite(parent,SWT.NONE);
		GridLayout gridLayout = new GridLayout(3,false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		cp.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL,SWT.CENTER,true,false);
		cp.setLayoutData(gridData);
		
		Label label = new Label(cp,SWT.NONE);
		label.setText(NLS_Constants.LABEL_Show_NL);
		gridData = new GridData(SWT.LEFT,SWT.CENTER,true,true);
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label,"BASE_TEXT_FONT");
		
		crlfBT = new Button(cp,SWT.RADIO); 
		ResourceFactory.applyFont(crlfBT,"BASE_TEXT_FONT");
		gridData = new GridData(SWT.LEFT,SWT.CENTER,true,true);
		gridData.horizontalIndent=10;
		crlfBT.setLayoutData(gridData);
		crlfBT.setText("CR+LF");
		// CR+LF starts selected; the two radios share a parent, so SWT keeps exactly one of them
		// chosen.
		crlfBT.setSelection(true);
		
		lfBT = new Button(cp,SWT.RADIO);
		ResourceFactory.applyFont(lfBT,"BASE_TEXT_FONT");
		gridData = new GridData(SWT.LEFT,SWT.CENTER,true,true);
		lfBT.setLayoutData(gridData);
		lfBT.setText("LF");
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createCRLFButton(parent);
		// Id 10 is a custom button id that buttonPressed routes to saveDDL.
		super.createButton(parent,10,NLS_Constants.LABEL_SAVE,true);
		super.createButton(parent,IDialogConstants.OK_ID,NLS_Constants.BUTTON_CLOSE,true);
		ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// Any id other than 10 goes to the default JFace handling, so Close ends the dialog as
		// usual.
		switch(buttonId){
		case 10:
			saveDDL();
			break;
		default:
			super.buttonPressed(buttonId);
			break;
		}
	}

	private void saveDDL(){
		FileDialog fileDialog = new FileDialog(getShell(),SWT.SAVE);
		fileDialog.setText(NLS_Constants.LABEL_SAVE);
		fileDialog.setFilterExtensions(new String[]{"*.txt","*.sql","*.ddl","*.*"});
		// The default file name is the dialog title with ':' replaced by '-', since colons are not
		// allowed in file names on some platforms.
		fileDialog.setFileName(super.getTitle().replaceAll(":","-"));
		String defaultPath = PluginInstance.getInstance().getFilePath("DDLFilePath");
		if (defaultPath!=null){
			fileDialog.setFilterPath(defaultPath);
		} else {
			// Without a remembered folder, the dialog starts at the file-system root.
			fileDialog.setFilterPath("/");
		}
		// open returns null when the user cancels, and nothing is written then.
		String selected = fileDialog.open();
		if (selected!=null){
			File file = new File(selected);
			if (file.exists()==true){
				if (MessageDialog.openConfirm(getShell(),NLS_Constants.DIALOG_Confirm,NLS_Constants.MESSAGE_Duplicate_file_Overwrite)==false){
					return;
				}
			}
			FileOutputStream foStream = null;
			try {
				foStream = new FileOutputStream(file);
				String getTextString = super.getTextString();
				// Line endings are first collapsed to LF so that switching to CR+LF cannot double
				// them: "a\r\nb\n" becomes "a\nb\n", then "a\r\nb\r\n".
				getTextString = getTextString.replace("\r\n", "\n");
				if (this.crlfBT.getSelection() == true){
					getTextString = getTextString.replace("\n","\r\n");
				}
				// getBytes with no argument encodes with the platform default charset.
				foStream.write(getTextString.getBytes());
				foStream.flush();
				// The folder is saved only after a successful write, so a failed save leaves the
				// remembered path unchanged.
				PluginInstance.getInstance().putFilePath("DDLFilePath",file.getParent());
			} catch (Exception e){
				MessageDialog.openError(getShell(),NLS_Constants.DIALOG_FILE_WRITE_ERROR,NLS_Constants.MESSAGE_Error_Save_File);
			} finally {
				if (foStream!=null){
					try{
						foStream.close();
					}catch(Exception e){
					}
				}
			}
		}
	}
}
