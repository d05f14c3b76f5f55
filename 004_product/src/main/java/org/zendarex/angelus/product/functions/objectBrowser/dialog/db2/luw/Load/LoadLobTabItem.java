/*
 * Builds the LOB tab of a load dialog. It holds an editable server-side LOB path and name, a
 * button that opens an FTP browsing dialog, and a read-only pair showing the local copy chosen
 * there. The button handler seeds the dialog from the current fields and a remembered local
 * folder. On OK it writes all four fields back, keeps the dialog's FTP action and stores the local
 * folder for the next opening. Callers read trimmed field values through the getters, or ask for a
 * clause fragment that names the LOB location when both server fields are filled.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.luw.Load;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.dialog.FTP_TEST_Dialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.ftp.FTP_Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class LoadLobTabItem extends CTabItem {	
	private Text serverFilePathText = null;
	private Text serverFileNameText = null;
	private Text localFilePathText = null;
	private Text localFileNameText = null;
	/**
	 * Holds the FTP action from the last dialog closed with OK; it stays null until then, so
	 * getFtpAction returns null if the button was never used or every dialog was cancelled.
	 */
	private FTP_Action ftpAction = null;
	
	public LoadLobTabItem(CTabFolder cTabFolder, int style) {
		super(cTabFolder, style);
		setText("LOB");
		setToolTipText("LOB");
		
		// The content composite is a child of the folder, not of the tab item, and becomes the
		// tab's page only through setControl at the end of the constructor.
		Composite parent = new Composite(cTabFolder, SWT.NONE);		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 5;
		gridLayout.marginTop = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		parent.setLayout(gridLayout);
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Both groups are built before the constructor returns because the FTP button handler
		// created in createLobInfo also writes the server name field and both local fields, which
		// exist only once both methods have run.
		createLobInfo(parent);
		createLocalFileInfo(parent);
		setControl(parent);	
	}
	
	private void createLobInfo(Composite parent) {
		Group lobGroup_GP = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(lobGroup_GP, "BASE_TEXT_FONT");
		lobGroup_GP.setText(NLS_Constants.GROUP_Server_Lob_File_Info);
		lobGroup_GP.setLayout(new GridLayout(2, false));
		lobGroup_GP.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		CLabel lobFilePath_CLB = new CLabel(lobGroup_GP, SWT.SHADOW_NONE);
		lobFilePath_CLB.setText(NLS_Constants.LABEL_File_Path);
		ResourceFactory.applyFont(lobFilePath_CLB, "BASE_TEXT_FONT");
		
		// A nested two-column composite with zero margins puts the path field and the FTP button
		// together in the group's second cell, so the label column stays aligned with the file
		// name row below.
		Composite lobFilePath_CMST = new Composite(lobGroup_GP, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		lobFilePath_CMST.setLayout(gridLayout);
		GridData gd_lobFilePath_CMST = new GridData(SWT.FILL, SWT.FILL, true, true);
		lobFilePath_CMST.setLayoutData(gd_lobFilePath_CMST);
		
		serverFilePathText = new Text(lobFilePath_CMST, SWT.BORDER|SWT.SINGLE);
		ResourceFactory.applyFont(serverFilePathText, "BASE_TEXT_FONT");
		serverFilePathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Button lobFilePath_BTN = new Button(lobFilePath_CMST, SWT.NONE);
		lobFilePath_BTN.setLayoutData(new GridData(SWT.END, SWT.NONE, false, false));
		lobFilePath_BTN.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/FTP.png"));
		lobFilePath_BTN.setToolTipText(NLS_Constants.TEXT_FTP_FileBrowser);
		lobFilePath_BTN.addSelectionListener(new SelectionAdapter() {			
			@Override
			public void widgetSelected(SelectionEvent e) {
				FTP_TEST_Dialog ftpDialog = new FTP_TEST_Dialog(serverFilePathText.getShell());
				ftpDialog.setDisplayFolderOnly(false);
				ftpDialog.setServerFilePath(serverFilePathText.getText());
				ftpDialog.setServerFileName(serverFileNameText.getText());
				// The local folder is remembered under the "LocalFtpFilePath" key across openings,
				// and the local name is seeded from the server name so the local copy defaults to
				// the same name.
				String localFilePath = PluginInstance.getInstance().getFilePath("LocalFtpFilePath");
				ftpDialog.setLocalFilePath(localFilePath);
				ftpDialog.setLocalFileName(serverFileNameText.getText());
				// Fields and the FTP action change only when the dialog returns OK; on cancel the
				// previous values are kept.
				if (ftpDialog.open() == Window.OK) {
					serverFilePathText.setText(ftpDialog.getServerFilePath());
					serverFileNameText.setText(ftpDialog.getServerFileName());
					localFilePathText.setText(ftpDialog.getLocalFilePath());
					localFileNameText.setText(ftpDialog.getLocalFileName());
					ftpAction = ftpDialog.getFtpAction();
					PluginInstance.getInstance().putFilePath("LocalFtpFilePath", ftpDialog.getLocalFilePath());
				}				
			}
		});
				
		CLabel lobFileName_CLB = new CLabel(lobGroup_GP, SWT.SHADOW_NONE);
		lobFileName_CLB.setText(NLS_Constants.LABEL_File_Name);
		ResourceFactory.applyFont(lobFileName_CLB, "BASE_TEXT_FONT");
		
		serverFileNameText = new Text(lobGroup_GP, SWT.BORDER|SWT.SINGLE);
		ResourceFactory.applyFont(serverFileNameText, "BASE_TEXT_FONT");
		serverFileNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	}
	
	private void createLocalFileInfo(Composite parent) {
		Group localFileGroup_GP = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(localFileGroup_GP, "BASE_TEXT_FONT");
		localFileGroup_GP.setText(NLS_Constants.GROUP_Local_File_Info);
		localFileGroup_GP.setLayout(new GridLayout(2, false));
		localFileGroup_GP.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		CLabel localFilePath_CLB = new CLabel(localFileGroup_GP, SWT.SHADOW_NONE);
		localFilePath_CLB.setText(NLS_Constants.LABEL_File_Path+" ");
		ResourceFactory.applyFont(localFilePath_CLB, "BASE_TEXT_FONT");
		
		localFilePathText = new Text(localFileGroup_GP, SWT.BORDER|SWT.SINGLE);
		ResourceFactory.applyFont(localFilePathText, "BASE_TEXT_FONT");
		localFilePathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Local path and name are disabled and not editable, so their text comes only from the FTP
		// dialog result.
		localFilePathText.setEnabled(false);
		localFilePathText.setEditable(false);
		
		CLabel localFileName_CLB = new CLabel(localFileGroup_GP, SWT.SHADOW_NONE);
		localFileName_CLB.setText(NLS_Constants.LABEL_File_Name+" ");
		ResourceFactory.applyFont(localFileName_CLB, "BASE_TEXT_FONT");
		
		localFileNameText = new Text(localFileGroup_GP, SWT.BORDER|SWT.SINGLE);
		ResourceFactory.applyFont(localFileNameText, "BASE_TEXT_FONT");
		localFileNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		localFileNameText.setEnabled(false);
		localFileNameText.setEditable(false);
	}
	
	public void applidFilePath(String connectionKey) {
		
	}
	
	/**
	 * Returns an empty string unless both server path and name are non-blank after trimming. A
	 * slash is inserted only when the trimmed path does not already end in one: path "/data/lob"
	 * and name "img.bin" give "LOBS FROM /data/lob/img.bin ", and "/data/lob/" gives the same
	 * text. The trailing space lets the fragment be joined to other clause parts.
	 */
	public String getLobFileString() {
		StringBuffer lobInfoBuf = new StringBuffer();
		if (serverFilePathText.getText().trim().length() > 0 && serverFileNameText.getText().trim().length() > 0) {
			lobInfoBuf.append("LOBS FROM ");
			String lobPath = serverFilePathText.getText().trim();
			lobInfoBuf.append(lobPath);
			if (lobPath.lastIndexOf("/") != (lobPath.length()-1)) {
				lobInfoBuf.append("/");
			}
			lobInfoBuf.append(serverFileNameText.getText().trim()+" ");
		}
		return lobInfoBuf.toString();
	}

	/**
	 * Each getter returns the field text trimmed, so surrounding blanks typed by the user never
	 * reach the caller.
	 */
	public String getServerFilePath() {
		return serverFilePathText.getText().trim();
	}
	
	public String getServerFileName() {
		return serverFileNameText.getText().trim();
	}
	
	public String getLocalFilePath() {
		return localFilePathText.getText().trim();
	}
	
	public String getLocalFileName() {
		return localFileNameText.getText().trim();
	}
	
	public FTP_Action getFtpAction() {
		return ftpAction;
	}
}
