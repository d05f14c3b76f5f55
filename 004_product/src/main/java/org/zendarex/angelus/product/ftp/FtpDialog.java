/*
 * Shows a modal dialog for picking a file on an FTP server and, optionally, a file on the local
 * disk, then hands the chosen paths and names back to the caller. createDialogArea builds a
 * connection form above a two-pane splitter holding the server tree and a local tree. The connect
 * button opens the one shared FTP_Action, loads the server tree and reveals the local pane only
 * when its checkbox is ticked. A single FileNameUpdater copies picked file names into the two name
 * fields, and buttonPressed checks them before storing the results that the getters return. close
 * saves the connection settings, blanking the password, and disconnects; setDisplayFolderOnly and
 * the path setters take effect only if called before the dialog is opened.
 */
package org.zendarex.angelus.product.ftp;

import java.io.File;

import org.zendarex.angelus.product.Messages;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.common.listener.NumericInputVerifier;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.ftp.FTP_Action;
import org.zendarex.develop.plugin.ftp.FTP_TreeViewerComposite;
import org.zendarex.develop.plugin.ftp.provider.contentObject.TreeObject;
import org.zendarex.develop.plugin.swt.treeViewer.localFileTree.LocalFileTreeViewerComposite;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The remote and local path and name fields are both inputs and outputs: values set before opening
 * preselect the trees and fill the name fields, and after OK they hold what the user chose.
 */
public class FtpDialog extends Dialog {

	/**
	 * Created once per dialog and shared by the server tree, the connect button, the dispose
	 * listener and close(), so every part acts on the same connection.
	 */
	private FTP_Action ftpAction = new FTP_Action();

	/**
	 * Read only while createDialogArea runs, so changing it after the dialog is open does not
	 * reach the FTP action.
	 */
	private boolean displayFolderOnly = false;

	/**
	 * Default style: modal to its parent, and maximizable and resizable.
	 */
	public FtpDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
	}

	/**
	 * The given style replaces the whole shell style, so the caller must include modality and
	 * resize flags itself if it wants them.
	 */
	public FtpDialog(Shell parentShell, int style) {
		super(parentShell);
		setShellStyle(style);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("FTP Dialog");
		Image image = WorkbenchManager.getInstance().loadImage("icons/angelus/common/FTP.png");
		newShell.setImage(image);
		Point minimumSize = new Point(500, 450);
		newShell.setMinimumSize(minimumSize);

		// Centering uses the parent shell's bounds, so the dialog needs a parent shell.
		Point parentLocation = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();

		// Centres the minimum size, not the final size; e.g. a parent at (100, 50) of size
		// 1000x800 gives x = 100 + 500 - 250 = 350 and y = 50 + 400 - 225 = 225.
		newShell.setLocation(parentLocation.x + (parentSize.x / 2) - (minimumSize.x / 2), parentLocation.y + (parentSize.y / 2) - (minimumSize.y / 2));
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createConnectionForm(composite);

		// Created after the connection form so it fills the space below it; a sash width of 0
		// hides the divider while only the server pane is shown.
		splitter = new SashForm(composite, SWT.HORIZONTAL | SWT.SMOOTH);
		splitter.setLayout(new GridLayout(2, false));
		splitter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		splitter.SASH_WIDTH = 0;
		// Disconnects whenever the splitter is disposed, not only through close(); errors are
		// printed so disposal can carry on.
		splitter.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (null != ftpAction) {
					try {
						ftpAction.disconnect();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});

		composite.layout();

		Group serverGroup = new Group(splitter, SWT.NONE);
		ResourceFactory.applyFont(serverGroup, "BASE_TEXT_FONT");
		serverGroup.setLayout(new GridLayout(1, false));
		serverGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		serverGroup.setText("Server");
		// If building the server tree throws, the error is printed and the rest of the dialog is
		// still built.
		try {
			serverTree = new FTP_TreeViewerComposite(serverGroup, SWT.BORDER, false);
			serverTree.setFtpAction(ftpAction);
			serverTree.addSelectionChangeListener(fileNameUpdater);

			// The folder-only flag goes to the shared action that the tree was just given.
			ftpAction.setDisplayFolderOnly(displayFolderOnly);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		Composite remoteComposite = new Composite(serverGroup, SWT.NONE);
		GridLayout remoteCompositeLayout = new GridLayout(2, false);
		remoteCompositeLayout.marginHeight = 0;
		remoteCompositeLayout.marginWidth = 0;
		remoteComposite.setLayout(remoteCompositeLayout);
		remoteComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Label remoteFileNameLabel = new Label(remoteComposite, SWT.NONE);
		ResourceFactory.applyFont(remoteFileNameLabel, "BASE_TEXT_FONT");
		remoteFileNameLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		remoteFileNameLabel.setText("File Name");
		ResourceFactory.applyFont(remoteFileNameLabel, "BASE_TEXT_FONT");

		// Disabled and read-only until a connection succeeds; it starts with any remote file name
		// preset by the caller.
		remoteFileNameField = new Text(remoteComposite, SWT.BORDER);
		remoteFileNameField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		ResourceFactory.applyFont(remoteFileNameField, "BASE_TEXT_FONT");
		remoteFileNameField.setEnabled(false);
		remoteFileNameField.setEditable(false);
		remoteFileNameField.setText(remoteFileName);

		Group localGroup = new Group(splitter, SWT.NONE);
		ResourceFactory.applyFont(localGroup, "BASE_TEXT_FONT");
		localGroup.setLayout(new GridLayout(1, false));
		localGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		localGroup.setText("Local");

		// Shares the same listener as the server tree; the listener tells the two trees apart by
		// the type of the selected element.
		localTree = new LocalFileTreeViewerComposite(localGroup, SWT.NONE, false);
		localTree.addSelectionChangeListener(fileNameUpdater);

		Composite localComposite = new Composite(localGroup, SWT.NONE);
		GridLayout localCompositeLayout = new GridLayout(2, false);
		localCompositeLayout.marginHeight = 0;
		localCompositeLayout.marginWidth = 0;
		localComposite.setLayout(localCompositeLayout);
		localComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Label localFileNameLabel = new Label(localComposite, SWT.NONE);
		ResourceFactory.applyFont(localFileNameLabel, "BASE_TEXT_FONT");
		localFileNameLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		localFileNameLabel.setText("File Name");
		ResourceFactory.applyFont(localFileNameLabel, "BASE_TEXT_FONT");

		localFileNameField = new Text(localComposite, SWT.BORDER);
		ResourceFactory.applyFont(localFileNameField, "BASE_TEXT_FONT");
		localFileNameField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		ResourceFactory.applyFont(localFileNameField, "BASE_TEXT_FONT");
		localFileNameField.setEnabled(false);
		localFileNameField.setEditable(false);
		localFileNameField.setText(localFileName);

		// The local pane starts with no width; the connect handler widens it only when the local
		// checkbox is ticked.
		splitter.setWeights(new int[] { 100, 0 });

		ResourceFactory.applyThemeCompositeColor(parent);
		return composite;
	}

	/**
	 * One instance serves both trees: a selected TreeObject fills the remote name field and a
	 * selected File fills the local one. Empty selections and directories are ignored, so each
	 * field keeps the last file name picked.
	 */
	private class FileNameUpdater implements ISelectionChangedListener {

		public void selectionChanged(SelectionChangedEvent event) {

			ISelection selection = event.getSelection();
			if (!selection.isEmpty() && selection instanceof TreeSelection) {
				TreeSelection treeSelection = (TreeSelection) selection;
				Object select = treeSelection.getFirstElement();
				if (select instanceof TreeObject) {
					TreeObject treeObject = (TreeObject) select;
					boolean isDirectory = treeObject.isDirectory();
					if (!isDirectory) {
						String selectPath = treeObject.getName();
						remoteFileNameField.setText(selectPath);
					}
				} else if (select instanceof File) {
					File file = (File) select;
					boolean isDirectory = file.isDirectory();
					if (!isDirectory) {
						String selectPath = file.getName();
						localFileNameField.setText(selectPath);
					}
				}
			}
		}
	}

	/**
	 * Builds a collapsible section with server, port, user and password fields filled from saved
	 * options, a checkbox for showing the local pane, and the connect button.
	 */
	private void createConnectionForm(Composite parent) {
		FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		Form connectionForm = toolkit.createForm(parent);
		connectionForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Composite connectionBody = connectionForm.getBody();
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		connectionBody.setLayout(layout);
		connectionBody.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Section sesction = toolkit.createSection(connectionBody, Section.TITLE_BAR | Section.COMPACT | Section.CLIENT_INDENT | Section.TWISTIE);
		sesction.setLayout(layout);
		sesction.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		sesction.setText(Messages.Text_Server_Info);

		Composite fieldComposite = toolkit.createComposite(sesction, SWT.NONE);
		// Three columns: the field grid, the local checkbox and the connect button sit on one row.
		GridLayout fieldLayout = new GridLayout(3, false);
		fieldLayout.marginWidth = 0;
		fieldComposite.setLayout(fieldLayout);
		fieldComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fieldComposite.setBackground(sesction.getBackground());

		OptionManager optionManager = OptionManager.getInstance();

		Composite infoComposite = new Composite(fieldComposite, SWT.NONE);
		infoComposite.setBackground(fieldComposite.getBackground());
		// Four columns put two label and field pairs on each row: server and port, then user and
		// password.
		GridLayout infoCompositeLayout = new GridLayout(4, false);
		infoCompositeLayout.marginWidth = 2;
		infoCompositeLayout.marginHeight = 2;
		infoComposite.setLayout(infoCompositeLayout);
		infoComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		Label serverLabel = new Label(infoComposite, SWT.NONE);
		ResourceFactory.applyFont(serverLabel, "BASE_TEXT_FONT");
		serverLabel.setText(Messages.Text_Server);
		serverLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		serverField = new Text(infoComposite, SWT.SINGLE | SWT.BORDER);
		ResourceFactory.applyFont(serverField, "BASE_TEXT_FONT");
		GridData serverFieldData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		serverFieldData.widthHint = 90;
		serverField.setLayoutData(serverFieldData);
		// A saved value is used only if it is a String; anything else leaves the field blank.
		Object serverOption = optionManager.getOption("KEY_COMMON_OPTION_FTP_DIALOG_SERVER");
		if (serverOption instanceof String) {
			serverField.setText((String) serverOption);
		}

		Label portLabel = new Label(infoComposite, SWT.NONE);
		ResourceFactory.applyFont(portLabel, "BASE_TEXT_FONT");
		portLabel.setText(Messages.Text_Port);
		GridData portLabelData = new GridData(SWT.END, SWT.CENTER, false, false);
		portLabelData.horizontalIndent = 10;
		portLabel.setLayoutData(portLabelData);

		portField = new Text(infoComposite, SWT.SINGLE | SWT.BORDER);
		ResourceFactory.applyFont(portField, "BASE_TEXT_FONT");
		GridData portFieldData = new GridData(SWT.END, SWT.CENTER, false, false);
		portFieldData.widthHint = 90;
		portField.setLayoutData(portFieldData);
		portField.addVerifyListener(new NumericInputVerifier());
		// With no saved String the port falls back to "21".
		Object postOption = optionManager.getOption("KEY_COMMON_OPTION_FTP_DIALOG_PORT");
		if (postOption instanceof String) {
			portField.setText((String) postOption);
		} else {
			portField.setText("21");
		}

		Label userLabel = new Label(infoComposite, SWT.NONE);
		ResourceFactory.applyFont(userLabel, "BASE_TEXT_FONT");
		userLabel.setText(Messages.Text_User);
		GridData userLabelData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		userLabelData.horizontalIndent = 10;
		userLabel.setLayoutData(userLabelData);

		userField = new Text(infoComposite, SWT.SINGLE | SWT.BORDER);
		ResourceFactory.applyFont(userField, "BASE_TEXT_FONT");
		GridData userFieldData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		userFieldData.widthHint = 90;
		userField.setLayoutData(userFieldData);
		Object userOption = optionManager.getOption("KEY_COMMON_OPTION_FTP_DIALOG_USER");
		if (userOption instanceof String) {
			userField.setText((String) userOption);
		}

		Label passwordLabel = new Label(infoComposite, SWT.NONE);
		ResourceFactory.applyFont(passwordLabel, "BASE_TEXT_FONT");
		passwordLabel.setText(Messages.Text_Password);
		GridData passwordLabelData = new GridData(SWT.END, SWT.CENTER, false, false);
		passwordLabelData.horizontalIndent = 10;
		passwordLabel.setLayoutData(passwordLabelData);

		passwordField = new Text(infoComposite, SWT.SINGLE | SWT.BORDER);
		ResourceFactory.applyFont(passwordField, "BASE_TEXT_FONT");
		GridData passwordFieldData = new GridData(SWT.END, SWT.CENTER, false, false);
		passwordFieldData.widthHint = 90;
		passwordField.setLayoutData(passwordFieldData);
		passwordField.setEchoChar('*');
		// close() always saves an empty password, so after a connected session this field starts
		// blank.
		Object passwordOption = optionManager.getOption("KEY_COMMON_OPTION_FTP_DIALOG_PASSWORD");
		if (passwordOption instanceof String) {
			passwordField.setText((String) passwordOption);
		}

		// Read when connect is pressed and again when OK is pressed; ticking it after connecting
		// does not change the panes until connect is pressed again.
		localToggle = new Button(fieldComposite, SWT.CHECK);
		ResourceFactory.applyFont(localToggle, "BASE_TEXT_FONT");
		localToggle.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		localToggle.setText(Messages.Text_Display_Local);

		Button connectinsButton = new Button(fieldComposite, SWT.PUSH);
		ResourceFactory.applyFont(connectinsButton, "BASE_TEXT_FONT");
		connectinsButton.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/common/Connection.png"));
		connectinsButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		connectinsButton.setToolTipText(Messages.Text_Connection);
		connectinsButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Does nothing when any of the four fields is empty, and shows no message in that
				// case.
				String server = serverField.getText();
				String user = userField.getText();
				String password = passwordField.getText();
				String post = portField.getText();
				if ((null != server && 0 < server.length()) && (null != user && 0 < user.length()) && (null != password && 0 < password.length())
						&& (null != post && 0 < post.length())) {
					try {
						// A port that does not parse as an int, for example "99999999999", throws
						// here and ends in the error dialog below, with no field enabled.
						ftpAction.connect(server, user, password, Integer.parseInt(post));

						remoteFileNameField.setEnabled(true);
						remoteFileNameField.setEditable(true);
						localFileNameField.setEnabled(true);
						localFileNameField.setEditable(true);

						// The tree is loaded only after a successful connect, then reselects any
						// remote path preset by the caller or kept from an earlier OK.
						serverTree.setTreeInput(ftpAction.getInvisibleRoot());
						serverTree.setSelectionPath(remotePath);
						serverTree.getParent().layout();
						if (localToggle.getSelection()) {
							localTree.setInput();
							localTree.setSelectionPath(localPath);
							// Shows the local pane as an even split with a visible 5-pixel sash;
							// the other branch hides it again, so pressing connect again switches
							// the layout to match the checkbox.
							splitter.setWeights(new int[] { 50, 50 });
							splitter.SASH_WIDTH = 5;
						} else {
							splitter.setWeights(new int[] { 100, 0 });
							splitter.SASH_WIDTH = 0;
						}
						splitter.layout();
					} catch (Exception ex) {
						MessageDialog.openError(serverTree.getShell(), "Error", ex);
					}
				}
			}
		});

		// The client is set after all its children exist, and the section starts expanded.
		sesction.setClient(fieldComposite);
		sesction.setExpanded(true);
		ResourceFactory.applyFont(sesction, "BASE_INPUT_TEXT_FONT");
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Messages.Button_Confirm, false);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.Button_Cancel, false);
		ResourceFactory.applyThemeCompositeColor(parent);
		// Lays out the shell again so the themed button bar is sized correctly.
		parent.getParent().layout();
	}

	/**
	 * On OK the checks run in order: server path, server name, then the local path and name only
	 * if the local pane is on. The first failure shows an error and returns before super, so the
	 * dialog stays open and nothing is stored. Cancel skips straight to super.
	 */
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			// Taken from the tree's own selection, not from the name field, so the user must
			// select a path in the server tree.
			String serverFilepath = serverTree.getSelectionPath();
			String serverFilename = remoteFileNameField.getText();
			// A null or whitespace-only path, such as "  ", is rejected.
			if (serverFilepath == null || (serverFilepath != null && serverFilepath.trim().length() == 0)) {
				MessageDialog.openError(this.getShell(), Messages.Text_Error, Messages.Text_Select_Server_File_Path);
				return;
			}

			if (serverFilename == null || (serverFilename != null && serverFilename.trim().length() == 0)) {
				MessageDialog.openError(this.getShell(), Messages.Text_Error, Messages.Text_Enter_Server_File_Name);
				return;
			}

			String localFilepath = localTree.getSelectionPath();
			String localFilename = localFileNameField.getText();

			if (localToggle.getSelection()) {
				if (null == localFilepath || (null != localFilepath && localFilepath.trim().length() == 0)) {
					MessageDialog.openError(this.getShell(), Messages.Text_Error, Messages.Text_Select_Local_File_Path);
					return;
				} else if (null == localFilename || (null != localFilename && localFilename.trim().length() == 0)) {
					MessageDialog.openError(this.getShell(), Messages.Text_Error, Messages.Text_Enter_Local_File_Name);
					return;
				} else {
					this.localPath = localFilepath;
					this.localFileName = localFilename;
				}
			} else {
				// With the local pane off, earlier local values are cleared so the caller does not
				// get stale ones.
				this.localPath = "";
				this.localFileName = "";
			}
			// Remote results are stored last, only once every check has passed.
			this.remotePath = serverFilepath;
			this.remoteFileName = serverFilename;
		}

		super.buttonPressed(buttonId);
	}

	/**
	 * If connected, saves the server, port and user, writes an empty password, and disconnects.
	 * Exceptions are swallowed so the dialog always closes; when not connected, the saved options
	 * stay as they were.
	 */
	public boolean close() {
		try {
			OptionManager optionManager = OptionManager.getInstance();

			if (ftpAction.isConnected()) {
				optionManager.setOption("KEY_COMMON_OPTION_FTP_DIALOG_SERVER", ftpAction.getServer());
				optionManager.setOption("KEY_COMMON_OPTION_FTP_DIALOG_PORT", String.valueOf(ftpAction.getPort()));
				optionManager.setOption("KEY_COMMON_OPTION_FTP_DIALOG_USER", ftpAction.getId());
				optionManager.setOption("KEY_COMMON_OPTION_FTP_DIALOG_PASSWORD", "");

				if (null != ftpAction) {
					ftpAction.disconnect();
				}
			}

		} catch (Exception e) {
		}

		return super.close();
	}

	/**
	 * After close() the action has been disconnected if it was connected, but it still holds its
	 * settings.
	 */
	public FTP_Action getFtpAction() {
		return ftpAction;
	}

	/**
	 * Must be called before open(), since only createDialogArea passes it on to the FTP action.
	 */
	public void setDisplayFolderOnly(boolean displayFolderOnly) {
		this.displayFolderOnly = displayFolderOnly;
	}

	private SashForm splitter;
	private FTP_TreeViewerComposite serverTree;
	private LocalFileTreeViewerComposite localTree;

	private Text serverField;
	private Text portField;
	private Text userField;
	private Text passwordField;

	private Button localToggle;

	private Text remoteFileNameField;
	private Text localFileNameField;

	/**
	 * Created with the dialog so that both trees can register it while the dialog area is built.
	 */
	private FileNameUpdater fileNameUpdater = new FileNameUpdater();

	/**
	 * Start as empty strings so the name fields can be filled at build time even when the caller
	 * set nothing.
	 */
	private String remotePath = "";
	private String remoteFileName = "";
	private String localPath = "";
	private String localFileName = "";

	public String getRemotePath() {
		return remotePath;
	}

	/**
	 * Set before opening, this path is reselected in the server tree when connect succeeds.
	 */
	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}

	public String getRemoteFileName() {
		return remoteFileName;
	}

	/**
	 * Set before opening, this becomes the first text of the remote name field.
	 */
	public void setRemoteFileName(String remoteFileName) {
		this.remoteFileName = remoteFileName;
	}

	public String getLocalPath() {
		return localPath;
	}

	/**
	 * Set before opening, this path is reselected in the local tree when the local pane is shown
	 * on connect.
	 */
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getLocalFileName() {
		return localFileName;
	}

	/**
	 * Set before opening, this becomes the first text of the local name field.
	 */
	public void setLocalFileName(String localFileName) {
		this.localFileName = localFileName;
	}
}
