/*
 * Shows a modal dialog where the user enters FTP connection details, connects, browses the remote
 * tree and, if chosen, a local file tree, and picks a server file and optionally a local file.
 * Connection fields are prefilled from OptionsInstance styles. The connect button hands the remote
 * root to the server tree and opens the local pane only when the checkbox is ticked. One shared
 * selection listener copies a selected file's name into the matching name field. OK validates the
 * choices and stores them in four path and name fields that callers read through getters; setters
 * must run before open() to seed the view.
 */
package org.zendarex.angelus.product.dialog;

import java.io.File;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.common.listener.NumericVerifyListener;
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

public class FTP_TEST_Dialog extends Dialog {

	/**
	 * A single FTP_Action per dialog is shared by the server tree, the connect button, close() and
	 * the sash dispose listener; callers can reach it through getFtpAction.
	 */
	private FTP_Action					ftpAction = new FTP_Action();
	
	/**
	 * Handed to ftpAction only inside createDialogArea, so it must be set before the dialog opens
	 * to have any effect.
	 */
	private boolean						isDisplayFolderOnly = false;
	
	private SashForm					sashForm;
	private FTP_TreeViewerComposite		serverTreeViewerComposite;
	private LocalFileTreeViewerComposite	localTreeViewerComposite;
	
	private Text						serverText;
	private Text						portText;
	private Text						userText;
	private Text						passwordText;
	private Button						usedLocalFileButton;
	
	private Text						serverFileNameText;
	private Text						localFileNameText;
	
	/**
	 * Both trees share one listener, which tells them apart by element type: TreeObject for the
	 * server tree and File for the local tree.
	 */
	private SelectionChangeListener scListener = new SelectionChangeListener();
	
	/**
	 * These four fields hold the preset values before open() and the chosen values after a valid
	 * OK. Cancel leaves the presets untouched.
	 */
	private String serverFilePath = "";
	private String serverFileName = "";
	private String localFilePath = "";
	private String localFileName = "";

	public FTP_TEST_Dialog(Shell parentShell) {
		super(parentShell);
		
		setShellStyle(
				  SWT.PRIMARY_MODAL		// 블록킹 방식
				| SWT.RESIZE			// 크기변경가능
				| SWT.MAX				// 최대화 버튼 
		);
	}
	
	/**
	 * The caller's style replaces the whole style set by the other constructor, including the
	 * modal, resize and maximize bits.
	 */
	public FTP_TEST_Dialog(Shell parentShell, int style) {
		super(parentShell);
		setShellStyle(style);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		newShell.setText("FTP Dialog");
		newShell.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/FTP.png"));
		
		// 500x450 is both the minimum size and the size used for centering. For example, a parent
		// at (100,100) sized 1000x800 gives x = 100 + (500 - 250) = 350 and y = 100 + (400 - 225)
		// = 275.
		Point initSize = new Point(500, 450);
	    newShell.setMinimumSize(initSize);
	    
		Point parentPoint = newShell.getParent().getLocation();
	    Point parentSize = newShell.getParent().getSize();
	    int newLocationX = parentPoint.x + (parentSize.x / 2 - initSize.x / 2);
	    int newLocationY = parentPoint.y + (parentSize.y / 2 - initSize.y / 2);
	    newShell.setLocation(newLocationX, newLocationY);
	    
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createConnInfoComposite(composite);

		// The sash holds the server and local groups. Weights of 100/0 and a zero sash width keep
		// only the server pane visible until a connect with the local checkbox ticked.
		sashForm = new SashForm(composite, SWT.HORIZONTAL | SWT.SMOOTH);
		sashForm.setLayout(new GridLayout(2, false));
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sashForm.SASH_WIDTH = 0;
		
		// Disposing the sash as the dialog tears down also disconnects; this is in addition to the
		// disconnect in close(). Failures are only printed.
		sashForm.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if(ftpAction != null) {
					try {
						ftpAction.disconnect();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		});
		
		composite.layout();
		
		Group serverGroup = new Group(sashForm, SWT.NONE);
		ResourceFactory.applyFont(serverGroup, "BASE_TEXT_FONT");
		serverGroup.setLayout(new GridLayout(1, false));
		serverGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		serverGroup.setText("Server");
		
		// If building the FTP tree throws, the stack trace is printed and the rest of the dialog
		// is still built.
		try {
			serverTreeViewerComposite = new FTP_TreeViewerComposite(serverGroup, SWT.BORDER, false);
			serverTreeViewerComposite.setFtpAction(ftpAction);
			serverTreeViewerComposite.addSelectionChangeListener(scListener);
			// Passes the folder-only flag to the action once, at build time.
			ftpAction.setDisplayFolderOnly(isDisplayFolderOnly);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//#[s] 서버 파일명 컴포넌트
			Composite serverNameComposite = new Composite(serverGroup, SWT.NONE);
			GridLayout serverNameGridLayout = new GridLayout(2, false);
			serverNameGridLayout.marginHeight = 0;
			serverNameGridLayout.marginWidth = 0;
			serverNameComposite.setLayout(serverNameGridLayout);
			serverNameComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			Label label = new Label(serverNameComposite, SWT.NONE);
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			label.setText("File Name");
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
			
			serverFileNameText = new Text(serverNameComposite, SWT.BORDER);
			serverFileNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			ResourceFactory.applyFont(serverFileNameText, "BASE_TEXT_FONT");
			// Both file-name fields start disabled and read-only; only a successful connect
			// enables them.
			serverFileNameText.setEnabled(false);
			serverFileNameText.setEditable(false);
			// Seeded from serverFileName, so a name given through setServerFileName before open()
			// appears here.
			serverFileNameText.setText(serverFileName);
		//#[e] 서버 파일명 컴포넌트
		
		Group localGroup = new Group(sashForm, SWT.NONE);
		ResourceFactory.applyFont(localGroup, "BASE_TEXT_FONT");
		localGroup.setLayout(new GridLayout(1, false));
		localGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		localGroup.setText("Local");
		
		localTreeViewerComposite = new LocalFileTreeViewerComposite(localGroup, SWT.NONE, false);
		localTreeViewerComposite.addSelectionChangeListener(scListener);
		
		//#[s] 로컬 파일명 컴포넌트
			Composite localNameComposite = new Composite(localGroup, SWT.NONE);
			GridLayout localNameGridLayout = new GridLayout(2, false);
			localNameGridLayout.marginHeight = 0;
			localNameGridLayout.marginWidth = 0;
			localNameComposite.setLayout(localNameGridLayout);
			localNameComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			
			Label label1 = new Label(localNameComposite, SWT.NONE);
			ResourceFactory.applyFont(label1, "BASE_TEXT_FONT");
			label1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			label1.setText("File Name");
			ResourceFactory.applyFont(label1, "BASE_TEXT_FONT");
			
			localFileNameText = new Text(localNameComposite, SWT.BORDER);
			ResourceFactory.applyFont(localFileNameText, "BASE_TEXT_FONT");
			localFileNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			ResourceFactory.applyFont(localFileNameText, "BASE_TEXT_FONT");
			localFileNameText.setEnabled(false);
			localFileNameText.setEditable(false);
			localFileNameText.setText(localFileName);
		//#[e] 로컬 파일명 컴포넌트
		
		sashForm.setWeights(new int[] { 100, 0 });
		// Applied after all children exist so the theme colours reach every widget created above.
		ResourceFactory.applyThemeCompositeColor(parent);
		return composite;
	}
	
	/**
	 * 접속 정보 컴포넌트
	 * @param parent
	 */
	private void createConnInfoComposite(Composite parent) {
		FormToolkit formToolKit = new FormToolkit(parent.getDisplay());
		Form form = formToolKit.createForm(parent);
		form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		Composite composite = form.getBody();
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth  = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		// TWISTIE makes the connection section collapsible; it is expanded explicitly once its
		// client is set.
		Section section = formToolKit.createSection(composite, Section.TWISTIE | Section.CLIENT_INDENT | Section.COMPACT | Section.TITLE_BAR);
		section.setLayout(gridLayout);
		section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		section.setText(NLS_Constants.TEXT_FTPConnectInfo);
		final Composite contents = formToolKit.createComposite(section, SWT.NONE);
		gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		contents.setLayout(gridLayout);
		contents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		contents.setBackground(section.getBackground());
		
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		
		Composite userInputComposite = new Composite(contents, SWT.NONE);
		userInputComposite.setBackground(contents.getBackground());
		GridLayout groupLayout = new GridLayout(4, false);
		groupLayout.marginWidth = 2;
		groupLayout.marginHeight = 2;
		userInputComposite.setLayout(groupLayout);
		userInputComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		
		Label label = new Label(userInputComposite, SWT.NONE);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		label.setText(NLS_Constants.LABEL_SERVER);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		label.setLayoutData(gridData);
		
		serverText = new Text(userInputComposite, SWT.SINGLE | SWT.BORDER);
		ResourceFactory.applyFont(serverText, "BASE_TEXT_FONT");
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.widthHint = 90;
		serverText.setLayoutData(gridData);
		
		// Each connection field is prefilled from a stored option only when that option is a
		// String; any other type is ignored and the field stays empty.
		Object value = optionsInstance.getStyle("KEY_COMMON_OPTION_FTP_DIALOG_SERVER");
		if(value instanceof String) serverText.setText((String) value);
		
		label = new Label(userInputComposite, SWT.NONE);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		label.setText(NLS_Constants.LABEL_PORT);
		gridData = new GridData(SWT.END, SWT.CENTER, false, false);
		gridData.horizontalIndent = 10;
		label.setLayoutData(gridData);
		
		portText = new Text(userInputComposite, SWT.SINGLE | SWT.BORDER);
		ResourceFactory.applyFont(portText, "BASE_TEXT_FONT");
		gridData = new GridData(SWT.END, SWT.CENTER, false, false);
		gridData.widthHint = 90;
		portText.setLayoutData(gridData);
		// Port input passes through NumericVerifyListener; the text is still parsed with
		// Integer.parseInt at connect time.
		portText.addVerifyListener(new NumericVerifyListener());
		
		value = optionsInstance.getStyle("KEY_COMMON_OPTION_FTP_DIALOG_PORT");
		if(value instanceof String) {
			portText.setText((String) value);
		} else {
			// Falls back to 21 when no String port is stored.
			portText.setText("21");
		}
		
		label = new Label(userInputComposite, SWT.NONE);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		label.setText(NLS_Constants.LABEL_USER);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.horizontalIndent = 10;
		label.setLayoutData(gridData);
		
		userText = new Text(userInputComposite, SWT.SINGLE | SWT.BORDER);
		ResourceFactory.applyFont(userText, "BASE_TEXT_FONT");
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.widthHint = 90;
		userText.setLayoutData(gridData);
		
		value = optionsInstance.getStyle("KEY_COMMON_OPTION_FTP_DIALOG_USER");
		if(value instanceof String) userText.setText((String) value);
		
		label = new Label(userInputComposite, SWT.NONE);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		label.setText(NLS_Constants.TEXT_Password);
		gridData = new GridData(SWT.END, SWT.CENTER, false, false);
		gridData.horizontalIndent = 10;
		label.setLayoutData(gridData);
		
		passwordText = new Text(userInputComposite, SWT.SINGLE | SWT.BORDER);
		ResourceFactory.applyFont(passwordText, "BASE_TEXT_FONT");
		gridData = new GridData(SWT.END, SWT.CENTER, false, false);
		gridData.widthHint = 90;
		passwordText.setLayoutData(gridData);
		// Masks the password as it is typed.
		passwordText.setEchoChar('*');
		
		// close() writes an empty password whenever a connection was live, so after such a session
		// this prefill is blank.
		value = optionsInstance.getStyle("KEY_COMMON_OPTION_FTP_DIALOG_PASSWORD");
		if(value instanceof String) passwordText.setText((String) value);
		
		usedLocalFileButton = new Button(contents, SWT.CHECK);
		ResourceFactory.applyFont(usedLocalFileButton, "BASE_TEXT_FONT");
		usedLocalFileButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		usedLocalFileButton.setText(NLS_Constants.TEXT_UseLocalFile);
		
		Button button = new Button(contents, SWT.PUSH);
		ResourceFactory.applyFont(button, "BASE_TEXT_FONT");
		button.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/Connection.png"));
		button.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		button.setToolTipText(NLS_Constants.LABEL_CONNECTION);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String server = serverText.getText();
				String id = userText.getText();
				String password = passwordText.getText();
				String port = portText.getText();
				
				// All four fields must be non-empty; otherwise the click does nothing and shows no
				// message.
				if(server != null && server.length() > 0 && id != null && id.length() > 0 && password != null && password.length() > 0 && port != null && port.length() > 0) {
					try {
						// A port that does not fit in an int, such as 99999999999, makes parseInt
						// throw. The catch below reports it and nothing is enabled.
						ftpAction.connect(server, id, password, Integer.parseInt(port));
						serverFileNameText.setEnabled(true);
						serverFileNameText.setEditable(true);
						localFileNameText.setEnabled(true);
						localFileNameText.setEditable(true);
						
						// The remote root is loaded only after connecting, and serverFilePath, if
						// preset, is selected in the tree.
						serverTreeViewerComposite.setTreeInput(ftpAction.getInvisibleRoot());
						serverTreeViewerComposite.setSelectionPath(serverFilePath);
						serverTreeViewerComposite.getParent().layout();
						
						// The checkbox is read only at connect time, so toggling it afterwards
						// changes nothing until the next connect.
						if(usedLocalFileButton.getSelection()) {
							localTreeViewerComposite.setInput();
							localTreeViewerComposite.setSelectionPath(localFilePath);
							sashForm.setWeights(new int[] { 50, 50 });
							// A 5-pixel sash makes the divider between the two halves visible and
							// draggable.
							sashForm.SASH_WIDTH = 5;
						} else {
							sashForm.setWeights(new int[] { 100, 0 });
							sashForm.SASH_WIDTH = 0;
						}
						sashForm.layout();
						
					} catch (Exception e1) {
						// Any failure in connecting or loading the trees is shown in an error
						// dialog. Fields enabled before the failing step stay enabled.
						MessageDialog.openError(serverTreeViewerComposite.getShell(), "Error", e1);
					}
				}
			}
		});
		
		// The section client is set only after all of its contents have been built.
		section.setClient(contents);
		section.setExpanded(true);
		ResourceFactory.applyFont(section, "BASE_INPUT_TEXT_FONT");
		
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Passing false makes neither button the default button.
		createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_OK, false);
		createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.LABEL_CANCEL, false);
		
		ResourceFactory.applyThemeCompositeColor(parent);
		parent.getParent().layout();
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		
		// Only OK is validated; Cancel and any other id fall straight through to the superclass.
		switch (buttonId) {
		case IDialogConstants.OK_ID:
		{
			// These locals shadow the fields. The fields are updated only after every check
			// passes, so an early return keeps the previous values and leaves the dialog open,
			// because super.buttonPressed is never reached.
			String serverFilePath = serverTreeViewerComposite.getSelectionPath();
			String serverFileName = serverFileNameText.getText();
			// Because of trim(), a whitespace-only value counts as empty.
			if(serverFilePath == null || serverFilePath.trim().length() == 0) {
				MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Not_Selected_Server_File_Path);
				return;
			}
			if(serverFileName == null || serverFileName.trim().length() == 0) {
				MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Not_Selected_Server_File_Name);
				return;
			}
			
			String localFilePath = localTreeViewerComposite.getSelectionPath();
			String loaclFileName = localFileNameText.getText();
			
			// The local path and name are required only when the checkbox is ticked at OK time;
			// otherwise both results are reset to empty strings.
			if(usedLocalFileButton.getSelection()) {
				if(localFilePath == null || localFilePath.trim().length() == 0) {
					MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Not_Selected_Local_File_Path);
					return;
				}
				if(loaclFileName == null || loaclFileName.trim().length() == 0) {
					MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Not_Selected_Local_File_Name);
					return;
				}
				this.localFilePath = localFilePath;
				this.localFileName = loaclFileName;
			} else {
				this.localFilePath = "";
				this.localFileName = "";
			}
			
			this.serverFilePath = serverFilePath;
			this.serverFileName = serverFileName;
			
			break;
		}
		default:
			break;
		}
		
		// For OK, the JFace superclass goes on to okPressed, which sets the return code and closes
		// the dialog through close().
		super.buttonPressed(buttonId);
	}

	@Override
	public boolean close() {
		// Any exception from the options store or from disconnecting is swallowed, so
		// super.close() is always reached.
		try {
			OptionsInstance optionsInstance = OptionsInstance.getInstance();
			// Server, port and user are written back to the options only when a connection is
			// live, and any saved password is cleared then.
			// That happens on OK and Cancel alike, since both end in close().
			if(ftpAction.isConnected()) {
				optionsInstance.putStyle("KEY_COMMON_OPTION_FTP_DIALOG_SERVER", ftpAction.getServer());
				optionsInstance.putStyle("KEY_COMMON_OPTION_FTP_DIALOG_PORT", String.valueOf(ftpAction.getPort()));
				optionsInstance.putStyle("KEY_COMMON_OPTION_FTP_DIALOG_USER", ftpAction.getId());
				optionsInstance.putStyle("KEY_COMMON_OPTION_FTP_DIALOG_PASSWORD", "");
				
				if(ftpAction != null)
					ftpAction.disconnect();
			}
		} catch (Exception e) {
			// do nothing
		}
		
		return super.close();
	}

	/**
	 * Fills a file-name field from a tree selection. It is never called directly and runs for
	 * every selection change in either tree.
	 */
	private class SelectionChangeListener implements ISelectionChangedListener {

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			ISelection selection = event.getSelection();
			// Empty selections and selections that are not a TreeSelection are ignored; only the
			// first selected element counts.
			if(!selection.isEmpty()) {
				if(selection instanceof TreeSelection) {
					TreeSelection treeSelection = (TreeSelection) selection;
					Object firstElement = treeSelection.getFirstElement();
					if(firstElement instanceof TreeObject) {
						TreeObject treeObject = (TreeObject) firstElement;
						// Selecting a server directory leaves the server file-name field
						// unchanged.
						if(!treeObject.isDirectory()) {
							String name = treeObject.getName();
							serverFileNameText.setText(name);
						}
					} else if (firstElement instanceof File) {
						File file = (File) firstElement;
						// Likewise, selecting a local directory keeps the previous local file
						// name.
						if(!file.isDirectory()) {
							String name = file.getName();
							localFileNameText.setText(name);
						}
					}
				}
			}
		}
		
	}

	/**
	 * If a connection was live, close() has already disconnected this action by the time a caller
	 * reads it after the dialog ends.
	 */
	public FTP_Action getFtpAction() {
		return ftpAction;
	}

	/**
	 * @param isDisplayFolderOnly the isDisplayFolderOnly to set
	 */
	public void setDisplayFolderOnly(boolean isDisplayFolderOnly) {
		// Only read in createDialogArea, so this must be called before open().
		this.isDisplayFolderOnly = isDisplayFolderOnly;
	}

	/**
	 * @return the serverFilePath
	 */
	public String getServerFilePath() {
		// Returns the preset value unless OK passed validation; after a successful OK it holds the
		// tree path selected then.
		return serverFilePath;
	}

	/**
	 * @param serverFilePath the serverFilePath to set
	 */
	public void setServerFilePath(String serverFilePath) {
		// Used when connecting to preselect this path in the server tree.
		this.serverFilePath = serverFilePath;
	}

	/**
	 * @return the serverFileName
	 */
	public String getServerFileName() {
		return serverFileName;
	}

	/**
	 * @param serverFileName the serverFileName to set
	 */
	public void setServerFileName(String serverFileName) {
		// Seeds the server file-name field when the dialog area is built.
		this.serverFileName = serverFileName;
	}

	/**
	 * @return the localFilePath
	 */
	public String getLocalFilePath() {
		// Empty after an OK made with the local-file checkbox unticked.
		return localFilePath;
	}

	/**
	 * @param localFilePath the localFilePath to set
	 */
	public void setLocalFilePath(String localFilePath) {
		// Preselected in the local tree when a connect runs with the checkbox ticked.
		this.localFilePath = localFilePath;
	}

	/**
	 * @return the localFileName
	 */
	public String getLocalFileName() {
		return localFileName;
	}

	/**
	 * @param localFileName the localFileName to set
	 */
	public void setLocalFileName(String localFileName) {
		// Seeds the local file-name field when the dialog area is built.
		this.localFileName = localFileName;
	}
	
}
