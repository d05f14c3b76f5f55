/*
 * Builds the main tab of an import dialog, which collects the parts of an IMPORT command: the
 * remote file location, name and format, a read-only local copy location filled by an FTP dialog,
 * the import mode with its target, and general options. Callers assemble the command by
 * concatenating the results of the build*Clause methods; each returns either an empty string or a
 * fragment ending in a space. Widgets depend on one another: the import mode rewrites the
 * access-mode choices, and the "into" combo swaps between a TableNamePanel and a TextInputPanel
 * inside the same group. External listeners can follow the file-format choice through
 * addModeSelectionListener.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.importing;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.ftp.FtpDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.ftp.FTP_Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class ImportTab extends CTabItem {

	// file group widgets
	private Text filePath = null;
	/**
	 * Holds the remote file name; the FTP dialog also reuses it as the suggested local file name.
	 */
	private Text fileName = null;
	/**
	 * Read-only format list whose item text ("DEL", "IXF", "ASC", "WSF") is matched literally by
	 * MethodOptionsTab.widgetSelected once that tab is registered through
	 * addModeSelectionListener.
	 */
	private Combo fileType = null;

	// import mode
	private Combo importMode = null;
	/**
	 * At most one of this panel and hierarchyPanel is alive at a time; the other is disposed and
	 * set to null. The tableName field below keeps the last value passed to setTableName, so a
	 * panel recreated by the "into" combo shows it again.
	 */
	private TableNamePanel tableNamePanel;
	private TextInputPanel hierarchyPanel;

	// options
	private Text modifiedBy = null;
	private Combo accessMode = null;
	private Combo commitCount = null;
	/**
	 * Sentinel item text; when a combo shows exactly this text, its clause is left out of the
	 * built command.
	 */
	private String noChoice = "(No Choice)";

	// import to
	private String tableName = null;
	private Text localPath = null;
	private Text localName = null;
	/**
	 * Stays null until an FTP dialog is closed with OK.
	 */
	private FTP_Action ftpAction = null;

	/**
	 * Creates the four groups top to bottom in a single-column grid, and each group stretches
	 * horizontally. The content composite is parented on the folder rather than the item, because
	 * a CTabItem can only display a control whose parent is its folder.
	 */
	public ImportTab(CTabFolder parent, int style) {
		super(parent, style);
		setText(Messages2.jP);
		setToolTipText(Messages2.jP);
		// layout
		Composite tabPanel = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 5;
		gridLayout.marginTop = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		tabPanel.setLayout(gridLayout);
		tabPanel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		// file options group
		createFileGroup(tabPanel);
		// local options group
		createLocalGroup(tabPanel);

		// import mode options
		createImportModeGroup(tabPanel);

		// options
		createOptionsGroup(tabPanel);

		// Without this the tab header would show an empty page.
		setControl(tabPanel);
	}

	/**
	 * Lays out label/control pairs in a two-column grid; the path cell holds a nested composite so
	 * that the text field and the FTP button share one cell.
	 */
	private void createFileGroup(Composite parent) {
		Group fileGroup = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(fileGroup, "BASE_TEXT_FONT");
		fileGroup.setText(Messages2.pb);
		GridLayout layout = new GridLayout(2, false);
		fileGroup.setLayout(layout);
		fileGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

		CLabel filePathLabel = new CLabel(fileGroup, SWT.SHADOW_NONE);
		filePathLabel.setText(Messages2.gI);
		ResourceFactory.applyFont(filePathLabel, "BASE_TEXT_FONT");

		// create text and button composite
		Composite compositeTextChooser = new Composite(fileGroup, SWT.NONE);
		GridLayout layoutComposite = new GridLayout(2, false);
		// Zero margins keep the nested text field aligned with the plain text fields in the rows
		// below.
		layoutComposite.marginWidth = 0;
		layoutComposite.marginHeight = 0;
		compositeTextChooser.setLayout(layoutComposite);
		compositeTextChooser.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		// text
		filePath = new Text(compositeTextChooser, SWT.SINGLE | SWT.BORDER);
		ResourceFactory.applyFont(filePath, "BASE_TEXT_FONT");
		GridData gridData = new GridData(GridData.FILL, GridData.CENTER, true, false);
		filePath.setLayoutData(gridData);

		// add button
		Button fileChooserButton = new Button(compositeTextChooser, SWT.NONE);
		GridData gridData2 = new GridData(SWT.END, SWT.NONE, false, false);
		fileChooserButton.setLayoutData(gridData2);
		Image imgFtpChooser = WorkbenchManager.getInstance().loadImage(
		    "icons/angelus/common/FTP.png"); //$NON-NLS-1$
		fileChooserButton.setImage(imgFtpChooser);
		fileChooserButton.setToolTipText(Messages2.tN);
		// Seeds the dialog from the current fields: remote path and name, a local directory
		// recalled from the workbench store under "LocalFtpFilePath", and the remote name as the
		// local name. Cancel leaves everything untouched.
		fileChooserButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FtpDialog fd = new FtpDialog(filePath.getShell());
				fd.setDisplayFolderOnly(false);
				fd.setRemotePath(filePath.getText());
				fd.setRemoteFileName(fileName.getText());
				fd.setLocalPath(WorkbenchManager.getInstance().getFilePath("LocalFtpFilePath"));
				fd.setLocalFileName(fileName.getText());
				// On OK the remote and local fields and the FTP action are all replaced together,
				// and the chosen local directory is stored under the same key, so the next dialog
				// starts there.
				if (fd.open() == Dialog.OK) {
					filePath.setText(fd.getRemotePath());
					fileName.setText(fd.getRemoteFileName());
					localPath.setText(fd.getLocalPath());
					localName.setText(fd.getLocalFileName());
					ftpAction = fd.getFtpAction();
					WorkbenchManager.getInstance().putFilePath("LocalFtpFilePath", fd.getLocalPath());
				}
			}
		});

		// file name
		CLabel nLabel = new CLabel(fileGroup, SWT.SHADOW_NONE);
		nLabel.setText(Messages2.gD);
		ResourceFactory.applyFont(nLabel, "BASE_TEXT_FONT");
		fileName = new Text(fileGroup, SWT.SINGLE | SWT.BORDER);
		GridData gData = new GridData(GridData.FILL, GridData.FILL, true, false);
		fileName.setLayoutData(gData);

		// file type
		CLabel fileTypeLabel = new CLabel(fileGroup, SWT.SHADOW_NONE);
		fileTypeLabel.setText(Messages2.gM);
		ResourceFactory.applyFont(fileTypeLabel, "BASE_TEXT_FONT");
		fileType = new Combo(fileGroup, SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(fileGroup, "BASE_TEXT_FONT");
		gData = new GridData(GridData.FILL, GridData.FILL, true, false);
		fileType.setLayoutData(gData);
		fileType.add("DEL");
		fileType.add("IXF");
		fileType.add("ASC");
		fileType.add("WSF");
		// Item 0, "DEL", is the default format.
		fileType.select(0);

	}

	/**
	 * Both fields are disabled and not editable, so the FTP dialog result is their only source of
	 * text.
	 */
	private void createLocalGroup(Composite parent) {
		Group localGroup = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(localGroup, "BASE_TEXT_FONT");
		localGroup.setText(Messages2.jL);
		GridLayout layout = new GridLayout(2, false);
		localGroup.setLayout(layout);
		localGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

		CLabel localPathLabel = new CLabel(localGroup, SWT.SHADOW_NONE);
		localPathLabel.setText(Messages2.gI + " ");
		ResourceFactory.applyFont(localPathLabel, "BASE_TEXT_FONT");
		localPath = new Text(localGroup, SWT.SINGLE | SWT.BORDER);
		ResourceFactory.applyFont(localPath, "BASE_TEXT_FONT");
		GridData gridData = new GridData(GridData.FILL, GridData.CENTER, true, false);
		localPath.setLayoutData(gridData);
		localPath.setEnabled(false);
		localPath.setEditable(false);

		// local file name
		CLabel nameLabel = new CLabel(localGroup, SWT.SHADOW_NONE);
		nameLabel.setText(Messages2.gD + " ");
		ResourceFactory.applyFont(nameLabel, "BASE_TEXT_FONT");
		localName = new Text(localGroup, SWT.SINGLE | SWT.BORDER);
		GridData gData = new GridData(GridData.FILL, GridData.FILL, true, false);
		localName.setLayoutData(gData);
		localName.setEnabled(false);
		localName.setEditable(false);
	}

	/**
	 * Holds the mode combo and the "into" combo side by side in two columns, with the target panel
	 * on a row below spanning both columns.
	 */
	private void createImportModeGroup(Composite parent) {
		Group importGroup = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(importGroup, "BASE_TEXT_FONT");
		importGroup.setText(Messages2.lK);
		GridLayout layout = new GridLayout(2, false);

		importGroup.setLayout(layout);
		importGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

		// mode
		importMode = new Combo(importGroup, SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(importMode, "BASE_TEXT_FONT");
		GridData gData = new GridData(GridData.FILL, GridData.FILL, true, false);
		importMode.setLayoutData(gData);
		importMode.add("INSERT");
		importMode.add("INSERT_UPDATE");
		importMode.add("REPLACE");
		importMode.add("REPLACE_CREATE");
		importMode.select(0);
		// Uses the access-mode item count as a marker of which list is loaded: 3 for the full list
		// and 2 for the reduced one. The list is rebuilt only when the mode family changes. For
		// example, INSERT to INSERT_UPDATE keeps the user's access choice, while INSERT to REPLACE
		// shrinks the list to (No Choice) and ALLOW NO ACCESS and resets it to item 0.
		importMode.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				Combo combo = (Combo) e.getSource();
				String comboText = combo.getText();
				if ((comboText.equals("REPLACE") || comboText.equals("REPLACE_CREATE"))
				    && (accessMode.getItemCount() == 3)) {
					accessMode.removeAll();
					accessMode.add(noChoice);
					accessMode.add("ALLOW NO ACCESS");
					accessMode.select(0);
				} else if ((comboText.equals("INSERT") || comboText.equals("INSERT_UPDATE"))
				    && (accessMode.getItemCount() == 2)) {
					accessMode.removeAll();
					accessMode.add(noChoice);
					accessMode.add("ALLOW NO ACCESS");
					accessMode.add("ALLOW WRITE ACCESS");
					accessMode.select(0);
				}

			}

		});

		// into
		Combo intoCombo = new Combo(importGroup, SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(intoCombo, "BASE_TEXT_FONT");
		gData = new GridData(GridData.FILL, GridData.FILL, true, false);
		intoCombo.setLayoutData(gData);
		intoCombo.add("table-name");
		intoCombo.add("hierarchy description");
		intoCombo.select(0);
		// Disposes the panel for the other choice and creates the wanted one only if it is absent.
		// Reselecting the current choice therefore keeps the panel and its typed text.
		intoCombo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				Combo combo = (Combo) e.getSource();
				if (combo.getText().equals("table-name")) {
					if (!(hierarchyPanel == null || hierarchyPanel.isDisposed())) {
						hierarchyPanel.dispose();
						hierarchyPanel = null;
					}
					if (tableNamePanel == null || tableNamePanel.isDisposed()) {
						// A new panel is appended as the last child of importGroup, so it lands on
						// the row below the two combos.
						tableNamePanel = new TableNamePanel(importGroup, SWT.NONE);
						tableNamePanel.setTableName(tableName);
					}
				} else if (combo.getText().equals("hierarchy description")) {
					if (!(tableNamePanel == null || tableNamePanel.isDisposed())) {
						tableNamePanel.dispose();
						tableNamePanel = null;
					}
					if (hierarchyPanel == null || hierarchyPanel.isDisposed()) {
						hierarchyPanel = new TextInputPanel(importGroup, SWT.NONE);
					}
				}
				// Relayout is required so that a panel created or disposed after the group was
				// shown becomes visible or leaves no gap.
				importGroup.layout();
			}

		});

		// Created after the two combos so that it occupies the second row; it matches the combo's
		// initial "table-name" selection.
		tableNamePanel = new TableNamePanel(importGroup, SWT.NONE);

	}

	private void createOptionsGroup(Composite parent) {
		Group optionsGroup = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(optionsGroup, "BASE_TEXT_FONT");
		optionsGroup.setText(Messages2.lK);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		optionsGroup.setLayout(layout);
		optionsGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

		// modified by
		CLabel modbyLabel = new CLabel(optionsGroup, SWT.SHADOW_NONE);
		modbyLabel.setText("MODIFIED BY");
		ResourceFactory.applyFont(modbyLabel, "BASE_TEXT_FONT");
		modifiedBy = new Text(optionsGroup, SWT.SINGLE | SWT.BORDER);
		ResourceFactory.applyFont(modifiedBy, "BASE_TEXT_FONT");
		GridData gData = new GridData(GridData.FILL, GridData.FILL, true, false);
		modifiedBy.setLayoutData(gData);

		// access mode
		CLabel accessModeLabel = new CLabel(optionsGroup, SWT.SHADOW_NONE);
		accessModeLabel.setText("ACCESS MODE");
		ResourceFactory.applyFont(accessModeLabel, "BASE_TEXT_FONT");
		accessMode = new Combo(optionsGroup, SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(accessMode, "BASE_TEXT_FONT");
		gData = new GridData(GridData.FILL, GridData.FILL, true, false);
		accessMode.setLayoutData(gData);
		accessMode.add(noChoice);
		accessMode.add("ALLOW NO ACCESS");
		accessMode.add("ALLOW WRITE ACCESS");
		accessMode.select(0);

		// COMMITCOUNT
		CLabel commitCountLabel = new CLabel(optionsGroup, SWT.SHADOW_NONE);
		commitCountLabel.setText("COMMITCOUNT");
		ResourceFactory.applyFont(commitCountLabel, "BASE_TEXT_FONT");
		// Unlike the other combos this one has no READ_ONLY style, so the user can type a value.
		// buildCommitCountClause sends whatever text is shown.
		commitCount = new Combo(optionsGroup, SWT.FLAT | SWT.BORDER);
		ResourceFactory.applyFont(commitCount, "BASE_TEXT_FONT");
		gData = new GridData(GridData.FILL, GridData.FILL, true, false);
		commitCount.setLayoutData(gData);
		commitCount.add(noChoice);
		commitCount.add("n");
		commitCount.add("AUTOMATIC");
		commitCount.select(0);
	}

	/**
	 * Looks up the key formed as method + "ImportFilePath". For example, method "X" reads
	 * "XImportFilePath". If no path is stored, the field falls back to "/".
	 */
	public void restoreFilePath(String method) {
		String path = WorkbenchManager.getInstance().getFilePath(method + "ImportFilePath");
		if (path != null)
			filePath.setText(path);
		else
			filePath.setText("/");
	}

	/**
	 * Same result as getImportFilePath.
	 */
	public String getFilePath() {
		return filePath.getText().trim();
	}

	/**
	 * Expects the table-name panel to be present; after switching to "hierarchy description" the
	 * panel field is null.
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
		tableNamePanel.setTableName(this.tableName);
	}

	/**
	 * The listener receives events from the file-format combo, whose source is a Combo.
	 */
	public void addModeSelectionListener(SelectionListener select) {
		fileType.addSelectionListener(select);
	}

	// The (SQL) IMPORT Clause
	public String buildImportClause() {
		// Example: path "/data", name "emp.del" and format DEL give "IMPORT FROM /data/emp.del OF
		// DEL ". With an empty path only "IMPORT " is returned, and the name and format are
		// dropped.
		StringBuffer sb = new StringBuffer();
		sb.append("IMPORT ");
		String fp = filePath.getText().trim();
		if (fp.length() > 0) {
			sb.append("FROM ");
			// A path of "/" already ends with the separator (lastIndexOf 0 equals length - 1), so
			// no second slash is added.
			sb.append(fp);
			// Be sure to have a trailing FileSeparator
			if (fp.lastIndexOf("/") != fp.length() - 1)
				sb.append("/");
			sb.append(fileName.getText().trim() + " ");
			sb.append("OF " + fileType.getText() + " ");
		}

		return sb.toString();
	}

	public String buildModifiedByClause() {
		StringBuffer sb = new StringBuffer();
		String text = modifiedBy.getText().trim();
		// Blank or whitespace-only input yields "".
		if (text.length() > 0) {
			sb.append("MODIFIED BY " + modifiedBy.getText() + " ");
		}
		return sb.toString();
	}

	/**
	 * Example: "ALLOW NO ACCESS" gives "ALLOW NO ACCESS ".
	 */
	public Object buildAccessModeClause() {
		StringBuffer sb = new StringBuffer();
		String text = accessMode.getText();
		if (!text.equals(noChoice)) {
			sb.append(accessMode.getText() + " ");
		}
		return sb.toString();
	}

	/**
	 * Example: "AUTOMATIC" gives "COMMITCOUNT AUTOMATIC ".
	 */
	public String buildCommitCountClause() {
		StringBuffer sb = new StringBuffer();
		String text = commitCount.getText();
		if (!text.equals(noChoice)) {
			sb.append("COMMITCOUNT ");
			sb.append(commitCount.getText() + " ");
		}
		return sb.toString();
	}

	/**
	 * Starts from the mode, e.g. "INSERT INTO ". The table panel's text is used when that panel is
	 * alive; otherwise the hierarchy panel's text is used if present; if neither is present the
	 * result ends after "INTO ".
	 */
	public String buildIntoClause() { // accepts a table name or a hierarchy description
		StringBuffer sb = new StringBuffer();
		sb.append(importMode.getText() + " INTO ");
		if (tableNamePanel == null || tableNamePanel.isDisposed()) {
			if (hierarchyPanel == null || hierarchyPanel.isDisposed())
				;
			else
				sb.append(hierarchyPanel.toString());
		} else
			sb.append(tableNamePanel.toString());
		return sb.toString();
	}

	public String getImportFilePath() {
		return filePath.getText().trim();
	}

	/**
	 * All these getters trim surrounding whitespace from the field text.
	 */
	public String getFileName() {
		return fileName.getText().trim();
	}

	public String getLocalPath() {
		return localPath.getText().trim();
	}

	public String getLocalName() {
		return localName.getText().trim();
	}

	/**
	 * Null until an FTP dialog has been confirmed.
	 */
	public FTP_Action getFtpAction() {
		return ftpAction;
	}

}
