/*
 * Builds the XML tab of a DB2 LUW import dialog and turns what the user enters there into clause
 * text for the caller to assemble. The constructor stacks four groups in one composite: the server
 * file location with an FTP browse button, read-only local file fields, an XMLPARSE choice, and an
 * XMLVALIDATE choice with an argument field. The FTP button's listener fills the server and local
 * fields and stores the FTP action for the caller to read later. getXmlFileString and
 * getXmlOptionString read the widgets when called, so they return empty strings until the user
 * fills them in.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.luw.Import;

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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class ImportXmlTabItem extends CTabItem
{
	private Text serverFilePathText = null;
	private Text serverFileNameText = null;
	private Text localFilePathText = null;
	private Text localFileNameText = null;
	private Combo useXmlParseCombo = null;
	private Combo useXmlValiDateCombo = null;
	private Text xmlValiDateText = null;
	/**
	 * Marker entry placed first in both combos and selected at start; getXmlOptionString compares
	 * against it with equals to leave a clause out.
	 */
	private String noChoice = "(No Choice)";

	/**
	 * Stays null until the FTP dialog closes with OK, and is replaced by the dialog's action on
	 * each later OK.
	 */
	private FTP_Action ftpAction = null;


	/**
	 * The listeners registered here refer to fields built by later create calls, which works only
	 * because they run on user selection after the constructor has finished.
	 */
	public ImportXmlTabItem(CTabFolder parent, int style)
	{
		super(parent, style);
		this.setText("XML");
		this.setToolTipText("XML");

		// The composite's parent is the folder itself, because SWT requires a CTabItem's control
		// to be a child of its folder.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		gl.verticalSpacing = 5;
		gl.marginTop = 5;
		gl.marginHeight = 5;
		gl.marginWidth = 5;
		composite.setLayout(gl);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

	    this.createServerFileInfo(composite);
	    this.createLocalFileInfo(composite);
	    this.createXmlParseFileInfo(composite);
	    this.createXmlValidateFileInfo(composite);

	    this.setControl(composite);
	}

	private void createServerFileInfo(Composite parent)
	{
		Group group = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		group.setText(NLS_Constants.GROUP_Server_XML_File_Info);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		CLabel serverFilePathLabel = new CLabel(group, SWT.SHADOW_NONE);
		serverFilePathLabel.setText(NLS_Constants.LABEL_File_Path);
		ResourceFactory.applyFont(serverFilePathLabel, "BASE_TEXT_FONT");

		// A nested zero-margin composite puts the text and the FTP button together in the group's
		// second column, so both labels stay in the first column.
		Composite filePathFtpComposite = new Composite(group, SWT.NONE);
		GridLayout fl = new GridLayout(2, false);
		fl.marginWidth = 0;
		fl.marginHeight = 0;
		filePathFtpComposite.setLayout(fl);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		filePathFtpComposite.setLayoutData(gd);

		this.serverFilePathText = new Text(filePathFtpComposite, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(this.serverFilePathText, "BASE_TEXT_FONT");
		this.serverFilePathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Button ftpButton = new Button(filePathFtpComposite, SWT.NONE);
		ftpButton.setLayoutData(new GridData(SWT.END, SWT.NONE, false, false));
		Image ftpImage = PluginInstance.getInstance().getImage("icons/angelus/common/FTP.png");
		ftpButton.setImage(ftpImage);
		ftpButton.setToolTipText(NLS_Constants.TOOLTIP_FTP_File_browser);
		ftpButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// The dialog starts from the current server path and name; the local path comes
				// from the value stored under "LocalFtpFilePath", and the local name defaults to
				// the server file name.
				FTP_TEST_Dialog ftpDialog = new FTP_TEST_Dialog(ImportXmlTabItem.this.serverFilePathText.getShell());
				ftpDialog.setDisplayFolderOnly(false);

				ftpDialog.setServerFilePath(ImportXmlTabItem.this.serverFilePathText.getText());
				ftpDialog.setServerFileName(ImportXmlTabItem.this.serverFileNameText.getText());
				String ftpToLocalFilePath = PluginInstance.getInstance().getFilePath("LocalFtpFilePath");
		    	ftpDialog.setLocalFilePath(ftpToLocalFilePath);
		    	ftpDialog.setLocalFileName(ImportXmlTabItem.this.serverFileNameText.getText());


				// On OK all four fields are overwritten and the chosen local path is stored for
				// the next browse; on cancel nothing changes.
				if(ftpDialog.open() == Window.OK)
				{
					ImportXmlTabItem.this.serverFilePathText.setText(ftpDialog.getServerFilePath());
					ImportXmlTabItem.this.serverFileNameText.setText(ftpDialog.getServerFileName());
					ImportXmlTabItem.this.localFilePathText.setText(ftpDialog.getLocalFilePath());
					ImportXmlTabItem.this.localFileNameText.setText(ftpDialog.getLocalFileName());
					ImportXmlTabItem.this.ftpAction = ftpDialog.getFtpAction();
					PluginInstance.getInstance().putFilePath("LocalFtpFilePath", ftpDialog.getLocalFilePath());
				}
			}
		});

		CLabel serverFileNameLabel = new CLabel(group, SWT.SHADOW_NONE);
		serverFileNameLabel.setText(NLS_Constants.LABEL_File_Name);
		ResourceFactory.applyFont(serverFileNameLabel, "BASE_TEXT_FONT");

		this.serverFileNameText = new Text(group, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(this.serverFileNameText, "BASE_TEXT_FONT");
		this.serverFileNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	}

	private void createLocalFileInfo(Composite parent)
	{
		Group localGroup = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(localGroup, "BASE_TEXT_FONT");
		localGroup.setText(NLS_Constants.GROUP_Local_File_Info);
		localGroup.setLayout(new GridLayout(2, false));
		localGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		CLabel localFilePathLabel = new CLabel(localGroup, SWT.SHADOW_NONE);
		localFilePathLabel.setText(NLS_Constants.LABEL_File_Path + " ");
		ResourceFactory.applyFont(localFilePathLabel, "BASE_TEXT_FONT");

		this.localFilePathText = new Text(localGroup, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(this.localFilePathText, "BASE_TEXT_FONT");
		this.localFilePathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Both local fields are disabled and not editable, so only the FTP dialog's OK result can
		// set them.
		this.localFilePathText.setEnabled(false);
		this.localFilePathText.setEditable(false);

		CLabel localFileNameLabel = new CLabel(localGroup, SWT.SHADOW_NONE);
		localFileNameLabel.setText(NLS_Constants.LABEL_File_Name + " ");
		ResourceFactory.applyFont(localFileNameLabel, "BASE_TEXT_FONT");

		this.localFileNameText = new Text(localGroup, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(this.localFileNameText, "BASE_TEXT_FONT");
		this.localFileNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		this.localFileNameText.setEnabled(false);
		this.localFileNameText.setEditable(false);
	}

	private void createXmlParseFileInfo(Composite parent)
	{
		Group xmlParseGroup = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(xmlParseGroup, "BASE_TEXT_FONT");
		xmlParseGroup.setText(NLS_Constants.GROUP_XMLPARSE_Option);
		xmlParseGroup.setLayout(new GridLayout(2, false));
		xmlParseGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		CLabel xmlParseLabel = new CLabel(xmlParseGroup, SWT.SHADOW_NONE);
		xmlParseLabel.setText("XMLPARSE");
		ResourceFactory.applyFont(xmlParseLabel, "BASE_TEXT_FONT");

		this.useXmlParseCombo = new Combo(xmlParseGroup, SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(this.useXmlParseCombo, "BASE_TEXT_FONT");
		this.useXmlParseCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		useXmlParseCombo.add(noChoice);
		useXmlParseCombo.add("STRIP WHITESPACE");
		useXmlParseCombo.add("PRESERVE WHITESPACE");
		useXmlParseCombo.select(0);
		// This listener sets the argument field from the XMLVALIDATE combo, not from its own
		// selection; for example, with XMLVALIDATE on SCHEMA the field is enabled whatever
		// XMLPARSE option is chosen.
		this.useXmlParseCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				super.widgetSelected(e);
				Combo cm = ImportXmlTabItem.this.useXmlValiDateCombo;
				if(cm.getText().equals(noChoice) || cm.getText().equals("SCHEMALOCATION HINTS"))
				{
					ImportXmlTabItem.this.xmlValiDateText.setEnabled(false);
				}
				else
				{
					ImportXmlTabItem.this.xmlValiDateText.setEnabled(true);
				}
			}



		});
	}

	private void createXmlValidateFileInfo(Composite parent)
	{
		Group xmlValiDateGroup = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(xmlValiDateGroup, "BASE_TEXT_FONT");
		xmlValiDateGroup.setText(NLS_Constants.GROUP_XMLVALIDATE_Option);
		// Three equal columns hold a blank label, the combo and the argument field, in creation
		// order.
		xmlValiDateGroup.setLayout(new GridLayout(3, true));
		xmlValiDateGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));


		CLabel xmlValiDateLabel = new CLabel(xmlValiDateGroup, SWT.SHADOW_NONE);
		xmlValiDateLabel.setText("");
		ResourceFactory.applyFont(xmlValiDateLabel, "BASE_TEXT_FONT");

		this.useXmlValiDateCombo = new Combo(xmlValiDateGroup, SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(this.useXmlValiDateCombo, "BASE_TEXT_FONT");
		this.useXmlValiDateCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		useXmlValiDateCombo.add(noChoice);
		useXmlValiDateCombo.add("XDS");
		useXmlValiDateCombo.add("SCHEMA");
		useXmlValiDateCombo.add("SCHEMALOCATION HINTS");
		useXmlValiDateCombo.select(0);
		this.useXmlValiDateCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				super.widgetSelected(e);
				Combo cm = (Combo) e.getSource();
				// SCHEMALOCATION HINTS takes no extra argument
				if(cm.getText().equals(noChoice) || cm.getText().equals("SCHEMALOCATION HINTS"))
				{
					ImportXmlTabItem.this.xmlValiDateText.setEnabled(false);
				}
				else
				{
					ImportXmlTabItem.this.xmlValiDateText.setEnabled(true);
				}
			}



		});
		// The field is created after the combo so it takes the third column, and it starts
		// disabled to match the initial "(No Choice)" selection.
		this.xmlValiDateText = new Text(xmlValiDateGroup, SWT.BORDER | SWT.SINGLE);
		this.xmlValiDateText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		this.xmlValiDateText.setEnabled(false);

	}

	/**
	 * The body is empty, so connectionKey is ignored and no field changes.
	 */
	public void applidFilePath(String connectionKey)
	{
	}

	/**
	 * Returns the same trimmed server path as getServerFilePath.
	 */
	public String getFilePath()
	{
		return this.serverFilePathText.getText().trim();
	}

	/**
	 * Returns an empty string unless both the trimmed server path and name are non-empty; for
	 * example, path "/home/db" and name "a.xml" give "XML FROM /home/db/a.xml ", with a trailing
	 * space to separate the next clause.
	 */
	public String getXmlFileString()
	{
		StringBuffer fileBuffer = new StringBuffer();

		if(this.serverFilePathText.getText().trim().length() > 0 && this.serverFileNameText.getText().trim().length() > 0)
		{
			fileBuffer.append("XML FROM ");
			String filePath = this.serverFilePathText.getText().trim();
			fileBuffer.append(filePath);
			// lastIndexOf equals length minus one only when the path ends in '/', so "/home/db/"
			// gets no second slash; a path with no slash returns -1 and always gets one.
			if (filePath.lastIndexOf("/") != (filePath.length() - 1))
			{
				fileBuffer.append("/");
			}
			fileBuffer.append(this.serverFileNameText.getText().trim() + " ");
		}

		return fileBuffer.toString();
	}

	/**
	 * Each clause is added only when its combo is off the marker, so both on "(No Choice)" yield
	 * an empty string; for example, STRIP WHITESPACE with SCHEMA and argument "x" give "XMLPARSE
	 * STRIP WHITESPACE XMLVALIDATE USING SCHEMA x ".
	 */
	public String getXmlOptionString()
	{
		StringBuffer xmlOptionBuffer = new StringBuffer();

		if(!useXmlParseCombo.getText().equals(this.noChoice))
		{
			xmlOptionBuffer.append("XMLPARSE ");
			xmlOptionBuffer.append(this.useXmlParseCombo.getText() + " ");
		}
		if(!useXmlValiDateCombo.getText().equals(this.noChoice))
		{
			xmlOptionBuffer.append("XMLVALIDATE USING ");
			xmlOptionBuffer.append(this.useXmlValiDateCombo.getText() + " ");
			// The validate argument is appended only while the text field is enabled. Both the
			// XMLPARSE and XMLVALIDATE listeners set that flag from the XMLVALIDATE selection.
			// The text is appended untrimmed.
			if(xmlValiDateText.isEnabled())
				xmlOptionBuffer.append(this.xmlValiDateText.getText() + " ");
		}

		return xmlOptionBuffer.toString();
	}

	/**
	 * Trimmed text as typed or as set by the FTP dialog.
	 */
	public String getServerFilePath() {
		return serverFilePathText.getText().trim();
	}

	public String getServerFileName() {
		return serverFileNameText.getText().trim();
	}

	/**
	 * Empty until an FTP dialog closes with OK, since the field cannot be edited.
	 */
	public String getLocalFilePath() {
		return localFilePathText.getText().trim();
	}

	public String getLocalFileName() {
		return localFileNameText.getText().trim();
	}

	/**
	 * Null when the FTP dialog has never been confirmed with OK.
	 */
	public FTP_Action getFtpAction() {
		return ftpAction;
	}

}
