/*
 * Presents one tab of an import dialog where the user picks an XML source file and XML parse and
 * validation options, then turns those choices into command text. The constructor builds four
 * stacked groups into a composite that becomes the tab's control. The FTP button opens an
 * FtpDialog seeded from the current fields; when it is confirmed, the dialog fills all four path
 * fields and stores the FTP action. The getters and the two clause builders read the widgets when
 * called, so they reflect what is on screen at that moment. The combo listeners keep the schema
 * field enabled only for the validation choices that need it.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.importing;

import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.Messages2;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * Keeps no model of its own: every value the getters return is read straight from the widgets.
 */
public class XmlTab extends CTabItem {

	/**
	 * Typed by the user or filled with the remote path returned by the FTP dialog, and used as the
	 * directory in the XML FROM clause.
	 */
	private Text localPathText = null;
	private Text fileNameText = null;
	private Text sourceDirectoryText = null;
	private Text sourceNameText = null;
	private Combo parseModeCombo = null;
	private Combo validateCombo = null;
	private Text schemaText = null;
	/**
	 * Placeholder shown first in both combos; the clause builders treat it as "nothing selected"
	 * and emit no text for that combo.
	 */
	private String noChoice = "(No Choice)";
	
	/**
	 * Stays null until the FTP dialog is closed with OK at least once.
	 */
	private FTP_Action ftpAction = null;
	
	public XmlTab(CTabFolder parent, int style) {
		super(parent, style);
		
		this.setText("XML");
		this.setToolTipText("XML");
		
		// The composite is parented to the folder rather than to the tab item, as CTabItem
		// requires, and is attached through setControl at the end.
		Composite tabComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 5;
		gridLayout.marginTop = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		tabComposite.setLayout(gridLayout);
		tabComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// The groups appear top to bottom in this call order; the parse listener uses widgets
		// built later by createValidateGroup, which is fine because it only runs after
		// construction.
		this.createFileGroup(tabComposite);
		this.createPathGroup(tabComposite);
		this.createParseGroup(tabComposite);
		this.createValidateGroup(tabComposite);
		
		this.setControl(tabComposite);
	
	}
	
	private void createFileGroup(Composite parent) {
		
		Group group = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		group.setText(Messages2.remoteFileGroupTitle);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		CLabel label = new CLabel(group, SWT.SHADOW_NONE);
		label.setText(Messages2.pathLabel);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		Composite fileComposite = new Composite(group, SWT.NONE);
		GridLayout fileLayout = new GridLayout(2, false);
		fileLayout.marginWidth = 0;
		fileLayout.marginHeight = 0;
		fileComposite.setLayout(fileLayout);
		fileComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		localPathText = new Text(fileComposite, SWT.SINGLE | SWT.BORDER);
		ResourceFactory.applyFont(localPathText, "BASE_TEXT_FONT");
		localPathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Button ftpbutton = new Button(fileComposite, SWT.NONE);
		ftpbutton.setLayoutData(new GridData(SWT.END, SWT.NONE, false, false));
		ftpbutton.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/common/FTP.png"));
		ftpbutton.setToolTipText(Messages2.ftpButtonTooltip);
		// Seeds the FTP dialog with the remote path and name from this tab and the last local path
		// stored under the key "LocalFtpFilePath".
		ftpbutton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				
				FtpDialog ftpDialog = new FtpDialog( localPathText.getShell() );
				ftpDialog.setDisplayFolderOnly(false);
				ftpDialog.setRemotePath(localPathText.getText());
				ftpDialog.setRemoteFileName(fileNameText.getText());
				
				ftpDialog.setLocalPath(WorkbenchManager.getInstance().getFilePath("LocalFtpFilePath"));
				// The local file name defaults to the same name as the remote file.
				ftpDialog.setLocalFileName(fileNameText.getText());
				
				// On cancel nothing changes; on OK all four text fields, the FTP action and the
				// stored local path are replaced together.
				if (ftpDialog.open() == Dialog.OK ) {
					localPathText.setText(ftpDialog.getRemotePath());
					fileNameText.setText(ftpDialog.getRemoteFileName());
					sourceDirectoryText.setText(ftpDialog.getLocalPath());
					sourceNameText.setText(ftpDialog.getLocalFileName());
					ftpAction = ftpDialog.getFtpAction();
					// Remembers the chosen local directory so the next FTP dialog, in this tab or
					// any other that reads the same key, starts there.
					WorkbenchManager.getInstance().putFilePath("LocalFtpFilePath", ftpDialog.getLocalPath());
				}
			}
			
		});
		
		CLabel label1 = new CLabel(group, SWT.SHADOW_NONE);
		label1.setText(Messages2.fileNameLabel);
		ResourceFactory.applyFont(label1, "BASE_TEXT_FONT");
		
		fileNameText = new Text(group, SWT.SINGLE | SWT.BORDER);
		ResourceFactory.applyFont(fileNameText, "BASE_TEXT_FONT");
		fileNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
	}

    private void createPathGroup(Composite parent) {
		
		Group group = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		group.setText(Messages2.localFileGroupTitle);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		CLabel label = new CLabel(group, SWT.SHADOW_NONE);
		label.setText(Messages2.pathLabel + " ");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		sourceDirectoryText = new Text(group, SWT.SINGLE | SWT.BORDER);
		ResourceFactory.applyFont(sourceDirectoryText, "BASE_TEXT_FONT");
		sourceDirectoryText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Disabled and read-only, so the local directory can only come from the FTP dialog.
		sourceDirectoryText.setEnabled(false);
		sourceDirectoryText.setEditable(false);
		
		CLabel label1 = new CLabel(group, SWT.SHADOW_NONE);
		label1.setText(Messages2.fileNameLabel + " ");
		ResourceFactory.applyFont(label1, "BASE_TEXT_FONT");
		
		sourceNameText = new Text(group, SWT.SINGLE | SWT.BORDER);
		ResourceFactory.applyFont(sourceNameText, "BASE_TEXT_FONT");
		sourceNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		sourceNameText.setEnabled(false);
		// Same rule as the directory field: only the FTP dialog sets it.
		sourceNameText.setEditable(false);
		
    }

    private void createParseGroup(Composite parent) {
    	
    	Group group = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		group.setText(Messages2.xmlParseGroupTitle);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		CLabel label = new CLabel(group, SWT.SHADOW_NONE);
		label.setText("XMLPARSE");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		parseModeCombo = new Combo(group, SWT.READ_ONLY | SWT.FLAT);
		ResourceFactory.applyFont(parseModeCombo, "BASE_TEXT_FONT");
		parseModeCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		// The placeholder is index 0 and selected by default, so with no user action
		// getXmlOptionsClause emits no XMLPARSE text.
		parseModeCombo.add(noChoice);
		parseModeCombo.add("STRIP WHITESPACE");
		parseModeCombo.add("PRESERVE WHITESPACE");
		parseModeCombo.select(0);
		parseModeCombo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				super.widgetSelected(event);
				
				// The schema field follows the validate combo only, whatever the parse mode.
				if (validateCombo.getText().equals(noChoice) || validateCombo.getText().equals("SCHEMALOCATION HINTS")) {
					schemaText.setEnabled(false);
				} else {
					schemaText.setEnabled(true);
				}
			}
		
		});
		
    }

    private void createValidateGroup(Composite parent) {
    	
    	Group group = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		group.setText(Messages2.xmlValidateGroupTitle);
		// Three equal columns hold the blank label, the combo and the schema field on a single
		// row.
		group.setLayout(new GridLayout(3, true));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		CLabel label = new CLabel(group, SWT.SHADOW_NONE);
		// An empty label used only to fill the first grid cell.
		label.setText("");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		validateCombo = new Combo(group, SWT.READ_ONLY | SWT.FLAT);
		ResourceFactory.applyFont(validateCombo, "BASE_TEXT_FONT");
		validateCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		validateCombo.add(noChoice);
		validateCombo.add("XDS");
		validateCombo.add("SCHEMA");
		validateCombo.add("SCHEMALOCATION HINTS");
		validateCombo.select(0);
		validateCombo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				super.widgetSelected(event);
				
				Combo source = (Combo)event.getSource();
				
				// XDS and SCHEMA enable the schema field; the placeholder and SCHEMALOCATION HINTS
				// disable it.
				if (source.getText().equals(noChoice) || source.getText().equals("SCHEMALOCATION HINTS")) {
					schemaText.setEnabled(false);
				} else {
					schemaText.setEnabled(true);
				}
			}
		});
		
		schemaText = new Text(group, SWT.SINGLE | SWT.BORDER);
		schemaText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Starts disabled to match the placeholder selected in the validate combo.
		schemaText.setEnabled(false);
    	
    }

    public void setLocalPath(String localPath) {
    	
    }

    public String getLocalPath() {
    	return localPathText.getText().trim();
    }

    /**
     * Emits text only when both path and file name are non-blank; for example "/data/in" and
     * "a.xml" give "XML FROM /data/in/a.xml ", with a trailing space so the next clause can be
     * appended directly.
     */
    public String getXmlFromClause() {
		StringBuffer clause = new StringBuffer();
		
		if (localPathText.getText().trim().length() > 0 && fileNameText.getText().trim().length() > 0) {
			clause.append("XML FROM ");
			String path = localPathText.getText().trim();
			clause.append(path);
			// Adds a separator unless the path already ends in "/", so "/data/in/" and "/data/in"
			// give the same result.
			if (path.lastIndexOf("/") != path.length() - 1)
				clause.append("/");
			clause.append(fileNameText.getText().trim() + " ");
		}
		
		return clause.toString();
    }

    /**
     * For example, STRIP WHITESPACE plus SCHEMA with schema text "S1" gives "XMLPARSE STRIP
     * WHITESPACE XMLVALIDATE USING SCHEMA S1 "; with both combos on the placeholder the result is
     * empty.
     */
    public String getXmlOptionsClause() {
		StringBuffer clause = new StringBuffer();
		
		if (! parseModeCombo.getText().equals(noChoice)) {
			clause.append("XMLPARSE ");
			clause.append(parseModeCombo.getText() + " ");
		}
		
		if (! validateCombo.getText().equals(noChoice)) {
			clause.append("XMLVALIDATE USING ");
			clause.append(validateCombo.getText() + " ");
			// The schema text is added, untrimmed, only while the field is enabled, which follows
			// the validate combo.
			if (schemaText.isEnabled())
				clause.append(schemaText.getText() + " ");
		}
		
		return clause.toString();
    }

    /**
     * Returns the same trimmed value as getLocalPath.
     */
    public String getPrimaryPath() {
    	return localPathText.getText().trim();
    }

    public String getFileName() {
    	return fileNameText.getText().trim();
    }

    public String getSourceDirectory() {
    	return sourceDirectoryText.getText().trim();
    }

    public String getSourceName() {
    	return sourceNameText.getText().trim();
    }
    
    /**
     * Null if the FTP dialog was never confirmed.
     */
    public FTP_Action getFtpAction() {
    	return ftpAction;
    }
	
}
