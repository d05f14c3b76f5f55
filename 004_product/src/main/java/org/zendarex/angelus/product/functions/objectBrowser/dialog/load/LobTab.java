/*
 * Builds the "LOB" tab of a load dialog, where the user picks a remote large-object file through
 * an FTP dialog and sees the local copy it maps to. The source group holds an editable remote path
 * and file name beside an FTP button, and the target group shows a read-only local path and name.
 * Confirming the FTP dialog fills all four fields, keeps the chosen FTP action and stores the
 * local directory for the next session. Callers read the trimmed values through the getters, and
 * getSummary turns the source pair into a "LOBS FROM" clause.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.load;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.ftp.FtpDialog;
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

/**
 * LOB Object (Large objects file)
 * 
 */
public class LobTab extends CTabItem {

	/**
	 * Remote directory of the LOB file, typed by the user or set from the FTP dialog.
	 */
	private Text sourcePathField = null;
	
	private Text lobNameField = null;
	
	private Text targetPathField = null;
	
	private Text targetNameField = null;
	
	/**
	 * Stays null until the FTP dialog is closed with OK, then is replaced on each confirmation.
	 */
	private FTP_Action ftpAction = null;
	
	public LobTab(CTabFolder parent, int style) {
		super(parent, style);
		this.setText("LOB");
		this.setToolTipText("LOB");
		
		// The content composite is made on the folder, not on the item, since a CTabItem holds no
		// children; setControl below makes the folder show it when the tab is selected.
		Composite main = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 5;
		layout.marginTop = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		main.setLayout(layout);
		main.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// The one-column layout stacks the groups in call order, so the source group sits above
		// the target group.
		this.buildSourceGroup(main);
		this.buildTargetGroup(main);
		
		this.setControl(main);
		
	}

	private void buildSourceGroup(Composite parent) {
		Group propFileGroup = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(propFileGroup, "BASE_TEXT_FONT");
		propFileGroup.setText(Messages2.sourceGroupTitle);
		propFileGroup.setLayout(new GridLayout(2, false));
		GridData fileGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		propFileGroup.setLayoutData(fileGridData);
		
		// File path of source
		CLabel filePathLabel = new CLabel(propFileGroup, SWT.SHADOW_NONE);
		filePathLabel.setText(Messages2.filePathLabel);
		ResourceFactory.applyFont(filePathLabel, "BASE_TEXT_FONT");
		
		// Text and button share one cell of the two-column group, so the label column stays
		// aligned with the file name row below.
		Composite left = new Composite(propFileGroup, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		left.setLayout(layout);
		left.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		sourcePathField = new Text(left, SWT.SINGLE | SWT.BORDER);
		ResourceFactory.applyFont(sourcePathField, "BASE_TEXT_FONT");
		GridData fileTextGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		sourcePathField.setLayoutData(fileTextGridData);
		
		// Choose Button
		Button button = new Button(left, SWT.NONE);
		GridData btnGrid = new GridData(SWT.END, SWT.NONE, false, false);
		button.setLayoutData(btnGrid);
		button.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/common/FTP.png"));
		button.setToolTipText(Messages2.ftpTooltip);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The listener reads lobNameField, which is assigned later in this method; that
				// works because it only runs on a click, after construction ends.
				FtpDialog ftpDialog = new FtpDialog(sourcePathField.getShell());
				// Lets the user pick a file, not just a folder.
				ftpDialog.setDisplayFolderOnly(false);
				
				// remote path and file name
				ftpDialog.setRemotePath(sourcePathField.getText());
				ftpDialog.setRemoteFileName(lobNameField.getText());
				
				// local path and file name (target)
				ftpDialog.setLocalPath(WorkbenchManager.getInstance().getFilePath("LocalFtpFilePath"));
				// The local file name starts out equal to the remote LOB name.
				ftpDialog.setLocalFileName(lobNameField.getText());
				
				if (ftpDialog.open() == Window.OK) {
					sourcePathField.setText(ftpDialog.getRemotePath());
					lobNameField.setText(ftpDialog.getRemoteFileName());
					
					// local directory update
					targetPathField.setText(ftpDialog.getLocalPath());
					targetNameField.setText(ftpDialog.getLocalFileName());
					
					ftpAction = ftpDialog.getFtpAction();
					// Stored under the same key read above, so the next dialog opens in the last
					// local directory.
					WorkbenchManager.getInstance().putFilePath("LocalFtpFilePath", ftpDialog.getLocalPath());
				}
			}
		});
		
		// Lob file name
		CLabel lobNameLabel = new CLabel(propFileGroup, SWT.SHADOW_NONE);
		lobNameLabel.setText(Messages2.fileNameLabel);
		ResourceFactory.applyFont(lobNameLabel, "BASE_TEXT_FONT");

		lobNameField = new Text(propFileGroup, SWT.SINGLE | SWT.BORDER);
		ResourceFactory.applyFont(lobNameField, "BASE_TEXT_FONT");
		GridData lobFileGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		lobNameField.setLayoutData(lobFileGridData);

	}
	
	private void buildTargetGroup(Composite parent) {
		Group targetGroup = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(targetGroup, "BASE_TEXT_FONT");
		targetGroup.setText(Messages2.targetGroupTitle);
		targetGroup.setLayout(new GridLayout(2, false));
		GridData targetGroupGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		targetGroup.setLayoutData(targetGroupGridData);
		
		// Path of target
		CLabel filePathLabel = new CLabel(targetGroup, SWT.SHADOW_NONE);
		filePathLabel.setText(Messages2.filePathLabel + " ");
		ResourceFactory.applyFont(filePathLabel, "BASE_TEXT_FONT");
		
		targetPathField = new Text(targetGroup, SWT.SINGLE | SWT.BORDER);
		ResourceFactory.applyFont(targetPathField, "BASE_TEXT_FONT");
		GridData fileTextGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		targetPathField.setLayoutData(fileTextGridData);
		// Disabled and read-only, so these target fields change only through a confirmed FTP
		// dialog.
		targetPathField.setEnabled(false);
		targetPathField.setEditable(false);
		
		// Lob file name
		CLabel lobNameLabel = new CLabel(targetGroup, SWT.SHADOW_NONE);
		lobNameLabel.setText(Messages2.fileNameLabel + " ");
		ResourceFactory.applyFont(lobNameLabel, "BASE_TEXT_FONT");

		targetNameField = new Text(targetGroup, SWT.SINGLE | SWT.BORDER);
		ResourceFactory.applyFont(targetNameField, "BASE_TEXT_FONT");
		GridData lobFileGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		targetNameField.setLayoutData(lobFileGridData);
		targetNameField.setEnabled(false);
		targetNameField.setEditable(false);
	}

	public void setSourcePath(String path) {
		// does nothing
	}
	
	public String getSummary() {
		StringBuffer buffer = new StringBuffer();
		
		// Builds a clause only when both path and name are non-blank after trimming; otherwise the
		// result is an empty string.
		if (sourcePathField.getText().trim().length() > 0 && lobNameField.getText().trim().length() > 0) {
			buffer.append("LOBS FROM ");
			String remotePath = sourcePathField.getText().trim();
			buffer.append(remotePath);
			// Adds a separator unless the path already ends with "/": "/data/lob" and "a.dat" give
			// "LOBS FROM /data/lob/a.dat ", and "/data/lob/" gives the same text.
			if (remotePath.lastIndexOf("/") != remotePath.length()-1)
				buffer.append("/");
			// The trailing space lets a caller append further text directly.
			buffer.append(lobNameField.getText().trim() + " ");
		}
		
		return buffer.toString();
	}
	
	public String getSourcePath() {
		return sourcePathField.getText().trim();
	}
	
	public String getLobName() {
		return lobNameField.getText().trim();
	}
	
	/**
	 * Returns an empty string until an FTP dialog has been confirmed, since only that fills the
	 * target fields.
	 */
	public String getTargetPath() {
		return targetPathField.getText().trim();
	}
	
	public String getTargetName() {
		return targetNameField.getText().trim();
	}

	public FTP_Action getFtpAction() {
		return ftpAction;
	}
}
