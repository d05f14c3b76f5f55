/*
 * Provides the LOB tab of the import dialog: a remote directory and file name the user can type,
 * plus a read-only local directory and name that only the FTP picker fills. The FTP button opens
 * an FtpDialog seeded from the current fields and from a last-used local directory. On OK it
 * copies the chosen remote and local locations back, keeps the picker's FTP action for the later
 * upload, and stores the local directory. getSummary turns the remote fields into the LOB clause
 * of the import command, and the getters return trimmed text.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.importing;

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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class LobImportTab extends CTabItem {

	private Text pathText = null;
	private Text nameText = null;
	private Text resolvedPathText = null;
	private Text resolvedNameText = null;
	/**
	 * Stays null until the FTP picker is confirmed. The resolved local fields are filled in that
	 * same step, and ImportDialog uploads only when those fields are set.
	 */
	private FTP_Action ftpAction = null;

	public LobImportTab(final CTabFolder parent, int style) {
		super(parent, style);

		setText("LOB");
		setToolTipText("LOB");

		Composite rootPanel = new Composite(parent, SWT.NONE);
		GridLayout rootLayout = new GridLayout(1, false);
		rootLayout.verticalSpacing = 5;
		rootLayout.marginTop = 5;
		rootLayout.marginHeight = 5;
		rootLayout.marginWidth = 5;
		rootPanel.setLayout(rootLayout);
		rootPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		buildPathGroup(rootPanel);
		buildResolvedGroup(rootPanel);

		setControl(rootPanel);
	}

	private void buildPathGroup(Composite parent) {
		Group pathGroup = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(pathGroup, "BASE_TEXT_FONT");

		pathGroup.setText(Messages2.remoteFileGroupTitle);
		pathGroup.setLayout(new GridLayout(2, false));
		pathGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		CLabel pathLabel = new CLabel(pathGroup, SWT.SHADOW_NONE);
		pathLabel.setText(Messages2.pathLabel);
		ResourceFactory.applyFont(pathLabel, "BASE_TEXT_FONT");

		Composite pathComposite = new Composite(pathGroup, SWT.NONE);
		GridLayout pathLayout = new GridLayout(2, false);
		pathLayout.marginWidth = 0;
		pathLayout.marginHeight = 0;
		pathComposite.setLayout(pathLayout);
		pathComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		pathText = new Text(pathComposite, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(pathText, "BASE_TEXT_FONT");
		pathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Button selectButton = new Button(pathComposite, SWT.NONE);
		GridData buttonData = new GridData(SWT.END, SWT.NONE, false, false);
		selectButton.setLayoutData(buttonData);
		Image theImage = WorkbenchManager.getInstance().loadImage("icons/angelus/common/FTP.png");
		selectButton.setImage(theImage);
		selectButton.setToolTipText(Messages2.ftpButtonTooltip);
		selectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FtpDialog fileDialog = new FtpDialog(pathText.getShell());
				fileDialog.setDisplayFolderOnly(false);

				// Seeds the picker with the current remote values; the local file name defaults to
				// the remote name.
				fileDialog.setRemotePath(pathText.getText());
				fileDialog.setRemoteFileName(nameText.getText());

				// A workbench-wide key without a connection prefix, so the last local directory
				// chosen is offered again next time.
				fileDialog.setLocalPath(WorkbenchManager.getInstance().getFilePath("LocalFtpFilePath"));
				fileDialog.setLocalFileName(nameText.getText());

				// Cancelling leaves every field and ftpAction unchanged.
				if (fileDialog.open() == Window.OK) {
					pathText.setText(fileDialog.getRemotePath());
					nameText.setText(fileDialog.getRemoteFileName());

					resolvedPathText.setText(fileDialog.getLocalPath());
					resolvedNameText.setText(fileDialog.getLocalFileName());

					ftpAction = fileDialog.getFtpAction();

					WorkbenchManager.getInstance().putFilePath("LocalFtpFilePath", fileDialog.getLocalPath());
				}
			}
		});

		CLabel nameLabel = new CLabel(pathGroup, SWT.SHADOW_NONE);
		nameLabel.setText(Messages2.fileNameLabel);
		ResourceFactory.applyFont(nameLabel, "BASE_TEXT_FONT");

		nameText = new Text(pathGroup, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(nameText, "BASE_TEXT_FONT");
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	}

	private void buildResolvedGroup(Composite parent) {
		Group resolvedGroup = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(resolvedGroup, "BASE_TEXT_FONT");

		resolvedGroup.setText(Messages2.localFileGroupTitle);
		resolvedGroup.setLayout(new GridLayout(2, false));
		resolvedGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		CLabel pathLabel = new CLabel(resolvedGroup, SWT.SHADOW_NONE);
		pathLabel.setText(Messages2.pathLabel + " ");
		ResourceFactory.applyFont(pathLabel, "BASE_TEXT_FONT");
		resolvedPathText = new Text(resolvedGroup, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(resolvedPathText, "BASE_TEXT_FONT");
		resolvedPathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Disabled and read-only, so these fields change only through the FTP picker.
		resolvedPathText.setEnabled(false);
		resolvedPathText.setEditable(false);

		CLabel nameLabel = new CLabel(resolvedGroup, SWT.SHADOW_NONE);
		nameLabel.setText(Messages2.fileNameLabel + " ");
		ResourceFactory.applyFont(nameLabel, "BASE_TEXT_FONT");
		resolvedNameText = new Text(resolvedGroup, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(resolvedNameText, "BASE_TEXT_FONT");
		resolvedNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		resolvedNameText.setEnabled(false);
		resolvedNameText.setEditable(false);
	}

	public String getSummary() {
		StringBuffer summary = new StringBuffer();

		// Returns an empty string unless both the remote path and name are non-blank. A slash is
		// added only when the path does not already end with one: "/data" and "a.lob" give "LOBS
		// FROM /data/a.lob ", and "/data/" gives the same. The trailing space separates the next
		// clause.
		if (pathText.getText().trim().length() > 0 && nameText.getText().trim().length() > 0) {
			summary.append("LOBS FROM ");

			String selectedPath = pathText.getText().trim();
			summary.append(selectedPath);

			if (selectedPath.lastIndexOf("/") != selectedPath.length() - 1) {
				summary.append("/");
			}

			summary.append(nameText.getText().trim() + " ");
		}

		return summary.toString();
	}

	public void setConnectionKey(String connKey) {
		;
	}

	/**
	 * The getters return trimmed text, so an empty field yields an empty string.
	 */
	public String getPath() {
		return pathText.getText().trim();
	}

	public String getName() {
		return nameText.getText().trim();
	}

	public String getResolvedPath() {
		return resolvedPathText.getText().trim();
	}

	public String getResolvedName() {
		return resolvedNameText.getText().trim();
	}

	public FTP_Action getFtpAction() {
		return ftpAction;
	}
}
