/*
 * Builds the XML tab of the export dialog. It collects a target path and file name, an
 * XMLSAVESCHEMA checkbox and a read-only local copy location. An FTP button opens a dialog that
 * fills both the target fields and the local ones, and keeps the chosen FTP_Action. Callers read
 * command fragments from buildExportCommand and buildOptions, each ending with a space, and the
 * field values from the trimming getters.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.export;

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

public class XmlExportTab extends CTabItem {
	private Text filePath = null;
	private Text fileName = null;
	/**
	 * When ticked, buildOptions adds the XMLSAVESCHEMA clause.
	 */
	private Button xmlSaveSchema = null;
	private Text schema = null;
	private Text table = null;
	/**
	 * Stays null until the FTP dialog has been confirmed at least once.
	 */
	private FTP_Action ftpAction = null;
	
	public XmlExportTab(CTabFolder parent, int style){
		super(parent, style);
		this.setText("XML"); //$NON-NLS-1$
    	this.setToolTipText("XML"); //$NON-NLS-1$
    	
    	// The content composite is created on the folder and installed with setControl, so the tab
    	// shows it when selected.
    	Composite mCmp = new Composite(parent, SWT.NULL);
		GridLayout gl = new GridLayout(1,false);
		gl.verticalSpacing = 5;
		gl.marginTop = 5;
		gl.marginHeight = 5;
		gl.marginWidth = 5;
		mCmp.setLayout(gl);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		mCmp.setLayoutData(gd);
		
		this.createFileGroup(mCmp);
		this.createSchemaGroup(mCmp);
		
		this.setControl(mCmp);
	}
	
	private void createFileGroup(Composite owner){
		Group group = new Group(owner, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		group.setText(Messages2.xmlFileGroupTitle);
		GridLayout gl = new GridLayout(2, false);
		group.setLayout(gl);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.grabExcessHorizontalSpace = true;
		group.setLayoutData(gd);
		
		CLabel label = new CLabel(group, SWT.SHADOW_NONE);
		label.setText(Messages2.xmlPathLabel + " ");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		Composite cmp = new Composite(group, SWT.NULL);
		gl = new GridLayout(2, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		cmp.setLayout(gl);
		gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		cmp.setLayoutData(gd);
		
		this.filePath = new Text(cmp, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(this.filePath, "BASE_TEXT_FONT");
		gd = new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		this.filePath.setLayoutData(gd);
		this.filePath.setFocus();
		
		Button button = new Button(cmp, SWT.NULL);
		gd = new GridData(SWT.END, SWT.NONE, false, false);
		button.setLayoutData(gd);
		Image image = WorkbenchManager.getInstance().loadImage("icons/angelus/common/FTP.png");
		button.setImage(image);
		button.setToolTipText(Messages2.xmlFtpButtonToolTip);
		// Same exchange as the SQL tab. The dialog is seeded from these fields and the stored
		// local folder. Only OK writes the results back, filling the read-only local fields and
		// ftpAction.
		button.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				FtpDialog dialog = new FtpDialog(XmlExportTab.this.filePath.getShell());
				dialog.setDisplayFolderOnly(false);
				dialog.setRemotePath(XmlExportTab.this.filePath.getText());
				dialog.setRemoteFileName(XmlExportTab.this.fileName.getText());
				dialog.setLocalPath(WorkbenchManager.getInstance().getFilePath("LocalFtpFilePath"));
				dialog.setLocalFileName(XmlExportTab.this.fileName.getText());
				if(dialog.open() == Window.OK){
					XmlExportTab.this.filePath.setText(dialog.getRemotePath());
					XmlExportTab.this.fileName.setText(dialog.getRemoteFileName());
					
					XmlExportTab.this.schema.setText(dialog.getLocalPath());
			    	XmlExportTab.this.table.setText(dialog.getLocalFileName());
			    	XmlExportTab.this.ftpAction = dialog.getFtpAction();
			    	// Shares the "LocalFtpFilePath" key with SqlExportTab, so a folder chosen in
			    	// either tab seeds the next FTP dialog in both.
			    	WorkbenchManager.getInstance().putFilePath("LocalFtpFilePath", dialog.getLocalPath());
				}
			}
	    });
		
		label = new CLabel(group, SWT.SHADOW_NONE);
		label.setText(Messages2.xmlFileNameLabel + " ");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		this.fileName = new Text(group, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(this.fileName, "BASE_TEXT_FONT");
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.grabExcessHorizontalSpace = true;
		this.fileName.setLayoutData(gd);
		
		label = new CLabel(group, SWT.SHADOW_NONE);
		label.setText("XMLSAVESCHEMA "); //$NON-NLS-1$
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		this.xmlSaveSchema = new Button(group, SWT.CHECK);
		ResourceFactory.applyFont(this.xmlSaveSchema, "BASE_TEXT_FONT");
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.grabExcessHorizontalSpace = true;
		this.xmlSaveSchema.setLayoutData(gd);
		
	}
	
	private void createSchemaGroup(Composite owner){
		Group group = new Group(owner, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		group.setText(Messages2.localFileGroupTitle);
		GridLayout gl = new GridLayout(2, false);
		group.setLayout(gl);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.grabExcessHorizontalSpace = true;
		group.setLayoutData(gd);
		
		CLabel label = new CLabel(group, SWT.SHADOW_NONE);
		label.setText(Messages2.pathLabel + " ");
		
		// Holds the local path from the FTP dialog; table holds the local file name. Both are
		// read-only and filled only when the dialog returns OK.
		this.schema = new Text(group, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(this.schema, "BASE_TEXT_FONT");
		gd = new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		this.schema.setLayoutData(gd);
		this.schema.setEnabled(false);
		this.schema.setEditable(false);
		
		label = new CLabel(group, SWT.SHADOW_NONE);
		label.setText(Messages2.fileNameLabel + " ");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		this.table = new Text(group, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(this.table, "BASE_TEXT_FONT");
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.grabExcessHorizontalSpace = true;
		this.table.setLayoutData(gd);
		this.table.setEnabled(false);
		this.table.setEditable(false);
	}
	
	public void setTableName(String tableName){
	}
	
	public String getFilePath(){
		return this.filePath.getText().trim();
	}
	
	/**
	 * Each clause is emitted only when its field is non-blank after trimming, but the untrimmed
	 * text is appended. Path "/out" and name "a.xml" give "XML TO /out XMLFILE a.xml ". Two blank
	 * fields give an empty string.
	 */
	public String buildExportCommand(){
		StringBuffer buffer = new StringBuffer();
		if(this.filePath.getText().trim().length() > 0){
			buffer.append("XML TO " + this.filePath.getText() + " "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		if(this.fileName.getText().trim().length() > 0){
			buffer.append("XMLFILE " + this.fileName.getText() + " "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return buffer.toString();
	}
	
	/**
	 * Returns "XMLSAVESCHEMA " when the checkbox is ticked, otherwise an empty string.
	 */
	public String buildOptions(){
		StringBuffer buffer = new StringBuffer();
		if(this.xmlSaveSchema.getSelection()){
			buffer.append("XMLSAVESCHEMA ");
		}
		return buffer.toString();
	}
	
	/**
	 * Returns the same trimmed value as getFilePath.
	 */
	public String getOutputPath(){
		return this.filePath.getText().trim();
	}
	
	public String getFileName(){
		return this.fileName.getText().trim();
	}
	
	/**
	 * getSchema and getTable return empty strings until the FTP dialog has been confirmed.
	 */
	public String getSchema(){
		return this.schema.getText().trim();
	}
	
	public String getTable(){
		return this.table.getText().trim();
	}
	
	/**
	 * Returns null if the FTP dialog was never closed with OK.
	 */
	public FTP_Action getFtpAction(){
		return ftpAction;
	}
}
