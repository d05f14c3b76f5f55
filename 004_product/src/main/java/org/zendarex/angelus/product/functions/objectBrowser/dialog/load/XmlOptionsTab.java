/*
 * Builds an XML tab holding a remote XML source, its local copy, and XMLPARSE and XMLVALIDATE
 * choices, and turns these into command fragments. The constructor stacks four groups in a
 * one-column grid: source, local file, parse and validate. The source button opens an FtpDialog
 * seeded from the fields. On OK, the dialog's remote and local paths, its file names and its FTP
 * action are copied back, and the local path is stored in WorkbenchManager under
 * "LocalFtpFilePath". buildSourceOptions and buildParseOptions return space-terminated fragments
 * or empty strings, and the getters return trimmed field text.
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class XmlOptionsTab extends CTabItem {

	private	Text					sourcePath		=	null; // remote
	private	Text					sourceName		=	null; // remote

	/**
	 * Non-editable and disabled, and within this class only the FTP dialog's OK handler writes
	 * them.
	 */
	private Text					localPath		=	null;
	private Text					localName		=	null;

	private Combo					parseMode		=	null;
	private Combo					validateMode	=	null;
	/**
	 * Appended by buildParseOptions only while enabled, and the validate combo's listener controls
	 * that state.
	 */
	private Text					schemaLocation	=	null;
	private String					noChoice		=	"(No Choice)";
	/**
	 * Stays null until the FTP dialog is closed with OK. getFtpAction returns it as is.
	 */
	private	FTP_Action				ftpAction		=	null;

	public XmlOptionsTab(CTabFolder parent, int style) {
		super(parent, style);
		this.setText("XML");
		this.setToolTipText("XML");
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 5;
		layout.marginTop = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createSourceGroup(composite);

		createLocalGroup(composite);
		
		createParseGroup(composite);

		createValidateGroup(composite);
		
		this.setControl(composite);
	}

	private void createSourceGroup(Composite parent) {
		Group xmlSourceGroup = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(xmlSourceGroup, "BASE_TEXT_FONT");
		xmlSourceGroup.setText(Messages2.xmlSourceGroupTitle);
		xmlSourceGroup.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		xmlSourceGroup.setLayoutData(gridData);

		CLabel	pathLabel = new CLabel(xmlSourceGroup, SWT.SHADOW_NONE);
		pathLabel.setText(Messages2.path);
		ResourceFactory.applyFont(pathLabel, "BASE_TEXT_FONT");

		Composite	composite = new Composite(xmlSourceGroup, SWT.NONE);
		GridLayout	layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		sourcePath = new Text(composite, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(sourcePath, "BASE_TEXT_FONT");
		sourcePath.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Button	openBtn = new Button(composite, SWT.NONE);
		openBtn.setLayoutData(new GridData(SWT.END, SWT.NONE, false, false)); // not fill in horizontal
		openBtn.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/common/FTP.png"));
		openBtn.setToolTipText(Messages2.ftpTooltip);
		// The handler reads sourceName and localName, which are created after this listener is
		// attached. That works because the listener only runs on a click, after construction has
		// finished.
		openBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FtpDialog ftpDialog = new FtpDialog(sourcePath.getShell());
				ftpDialog.setDisplayFolderOnly(false);
				ftpDialog.setRemotePath(sourcePath.getText());
				ftpDialog.setRemoteFileName(sourceName.getText());
				// The local path is seeded from the value last stored in WorkbenchManager, and the
				// local file name defaults to the remote name.
				ftpDialog.setLocalPath(WorkbenchManager.getInstance().getFilePath("LocalFtpFilePath"));
				ftpDialog.setLocalFileName(sourceName.getText());
				// 0: the dialog was closed with OK
				if (ftpDialog.open() == Window.OK) {
					sourcePath.setText(ftpDialog.getRemotePath());
					sourceName.setText(ftpDialog.getRemoteFileName());
					localPath.setText(ftpDialog.getLocalPath());
					localName.setText(ftpDialog.getLocalFileName());
					ftpAction = ftpDialog.getFtpAction();
					// Stores the chosen local path so the next dialog opened through this key
					// starts from it.
					WorkbenchManager.getInstance().putFilePath("LocalFtpFilePath", ftpDialog.getLocalPath()); 
				}
			}
		});

		CLabel	nameLabel = new CLabel(xmlSourceGroup, SWT.SHADOW_NONE);
		nameLabel.setText(Messages2.fileName);

		// The file-name field sits in the group's second column, beside its label, under the path
		// row's inner composite.
		sourceName = new Text(xmlSourceGroup, SWT.BORDER | SWT.SINGLE);
		sourceName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	}

	private void createLocalGroup(Composite parent) {
		Group localGroup = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(localGroup, "BASE_TEXT_FONT");
		localGroup.setText(Messages2.localFileGroupTitle);
		localGroup.setLayout(new GridLayout(2, false));
		localGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		CLabel	pathLabel = new CLabel(localGroup, SWT.SHADOW_NONE);
		pathLabel.setText(Messages2.path + " ");
		ResourceFactory.applyFont(pathLabel, "BASE_TEXT_FONT");

		localPath = new Text(localGroup, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(localPath, "BASE_TEXT_FONT");
		localPath.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Disabled as well as non-editable, so the user cannot focus or type into the local path.
		// Only the FTP dialog fills it.
		localPath.setEnabled(false);
		localPath.setEditable(false);

		CLabel	nameLabel = new CLabel(localGroup, SWT.SHADOW_NONE);
		nameLabel.setText(Messages2.fileName + " ");
		ResourceFactory.applyFont(nameLabel, "BASE_TEXT_FONT");

		localName = new Text(localGroup, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(localName, "BASE_TEXT_FONT");
		localName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		localName.setEnabled(false);
		localName.setEditable(false);
	}
	
	private void createParseGroup(Composite parent) {
		Group xmlParseGroup = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(xmlParseGroup, "BASE_TEXT_FONT");
		xmlParseGroup.setText(Messages2.xmlParseGroupTitle);
		xmlParseGroup.setLayout(new GridLayout(2, false));
		xmlParseGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		CLabel parseLabel = new CLabel(xmlParseGroup, SWT.SHADOW_NONE);
		parseLabel.setText("XMLPARSE");
		ResourceFactory.applyFont(parseLabel, "BASE_TEXT_FONT");

		parseMode = new Combo(xmlParseGroup, SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(parseMode, "BASE_TEXT_FONT");
		parseMode.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		parseMode.add(this.noChoice);
		parseMode.add("STRIP WHITESPACE");
		parseMode.add("PRESERVE WHITESPACE");
		parseMode.select(0);
	}
	
	private void createValidateGroup(Composite parent) {
		Group xmlValidateGroup = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(xmlValidateGroup, "BASE_TEXT_FONT");
		xmlValidateGroup.setText(Messages2.xmlValidateGroupTitle);
		// Three equal columns put the label, the combo and the schema field on one row.
		xmlValidateGroup.setLayout(new GridLayout(3, true));
		xmlValidateGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		CLabel validateLabel = new CLabel(xmlValidateGroup, SWT.SHADOW_NONE);
		validateLabel.setText("XMLVALIDATE USING");
		ResourceFactory.applyFont(validateLabel, "BASE_TEXT_FONT");

		validateMode = new Combo(xmlValidateGroup, SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(validateMode, "BASE_TEXT_FONT");
		validateMode.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		validateMode.add(this.noChoice);
		validateMode.add("XDS");
		validateMode.add("SCHEMA");
		validateMode.add("SCHEMALOCATION HINTS");
		validateMode.select(0);
		// Enables schemaLocation only for "XDS" and "SCHEMA". "(No Choice)" and "SCHEMALOCATION
		// HINTS" disable it. This enabled state is what decides whether buildParseOptions appends
		// the location text.
		validateMode.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				
				Combo combo = (Combo)e.getSource();
				
				if (combo.getText().equals(noChoice)) {
					schemaLocation.setEnabled(false);
				} else if (combo.getText().equals("SCHEMALOCATION HINTS")) {
					schemaLocation.setEnabled(false);
				} else {
					schemaLocation.setEnabled(true);
				}
			}
		});
		
		schemaLocation = new Text(xmlValidateGroup, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(schemaLocation, "BASE_TEXT_FONT");
		schemaLocation.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Starts disabled to match the combo's initial "(No Choice)" entry. A programmatic
		// select(0) fires no listener, so this is not set for us.
		schemaLocation.setEnabled(false);
	}
	
	public void setSourcePath(String path) {
	}

	public String getSourcePath() {
		return  sourcePath.getText().trim();
	}

	/**
	 * Emits a fragment only when both the path and the name are non-blank after trimming. A "/" is
	 * inserted unless the trimmed path already ends with one. For example, "/data/in" and "a.xml"
	 * give "XML FROM /data/in/a.xml ", and "/data/in/" gives the same result.
	 */
	public String buildSourceOptions() {
		StringBuffer options = new StringBuffer();
		
		if (sourcePath.getText().trim().length() > 0 && sourceName.getText().trim().length() > 0) {
			options.append("XML FROM ");
			String s = sourcePath.getText().trim();
			options.append(s);
			// lastIndexOf equals length minus one exactly when the last character is "/".
			if (s.lastIndexOf("/") != s.length() -1) {
				options.append("/");
			}
			options.append(sourceName.getText().trim() + " ");
		}
		
		return options.toString();
	}

	/**
	 * Parse and validate fragments are joined in that order. For example, STRIP WHITESPACE with
	 * validation by SCHEMA and location text "s1" gives "XMLPARSE STRIP WHITESPACE XMLVALIDATE
	 * USING SCHEMA s1 ".
	 */
	public String buildParseOptions() {
		StringBuffer options = new StringBuffer();
		
		if (this.parseMode.getText() != null && !this.parseMode.getText().equals(this.noChoice)) {
			options.append("XMLPARSE ");
			options.append(this.parseMode.getText() + " ");
		}
		
		if (this.validateMode != null && !this.validateMode.getText().equals(this.noChoice)) {
			options.append("XMLVALIDATE USING ");
			options.append(this.validateMode.getText() + " ");
			// The location text is appended untrimmed, and even when empty, whenever the field is
			// enabled.
			if (this.schemaLocation.isEnabled()) {
				options.append(this.schemaLocation.getText() + " ");
			}
		}
		
		return options.toString();
	}

	/**
	 * Returns the same trimmed sourcePath text as getSourcePath.
	 */
	public String getSourceLocation() {
		return  sourcePath.getText().trim();
	}

	public String getSourceName() {
		return  sourceName.getText().trim();
	}

	public String getLocalPath() {
		return  localPath.getText().trim();
	}

	public String getLocalName() {
		return  localName.getText().trim();
	}

	/**
	 * Returns null until a dialog has been closed with OK, and otherwise the action from the most
	 * recent such dialog.
	 */
	public FTP_Action getFtpAction() {
		return this.ftpAction;
	}
	
}
