/*
 * Builds one tab of an export dialog that gathers the pieces of an export-to-file SQL command. The
 * constructor stacks four groups: a target file with its format, a read-only local copy location,
 * options and an SQL query editor. An FTP button opens a dialog that fills both the remote and the
 * local fields and keeps the chosen FTP_Action. Callers seed the tab through setTableName and
 * loadExportPath, then read the command fragments from buildExportCommand, buildModifiedBy,
 * buildOptions and getSqlText. Each fragment ends with a space, so concatenating them gives
 * space-separated clauses.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.export;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.ftp.FtpDialog;
import org.zendarex.develop.framework.util.DateUtils;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.ftp.FTP_Action;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.eclipse.jface.text.rules.FastPartitioner;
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

public class SqlExportTab extends CTabItem{
	private Text filePath = null;
	private Text fileName = null;
	private Combo format = null;
	/**
	 * Holds the local path from the FTP dialog; table holds the local file name. Both are disabled
	 * and non-editable, so they change only when that dialog closes with OK.
	 */
	private Text schema = null;
	private Text table = null;
	private Text modifiedBy = null;
	private Text methodName = null;
	private Button messagesOnServer = null;
	private InputTextViewer sqlEditor = null;
	/**
	 * Stays null until the FTP dialog has been confirmed at least once; later confirmations
	 * replace it.
	 */
	private FTP_Action ftpAction = null;
	
	public SqlExportTab(CTabFolder parent, int style){
		super(parent, style);
		this.setText(Messages2.sqlExportTabTitle);
    	this.setToolTipText(Messages2.sqlExportTabTitle);
    	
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
		
		// The groups are created in this order, so they stack top to bottom in the one-column
		// grid.
		this.createFileGroup(mCmp);
		this.createSchemaGroup(mCmp);
		this.createOptionsGroup(mCmp);
		this.createSqlGroup(mCmp);
		
		this.setControl(mCmp);
	}
	
	private void createFileGroup(Composite owner){
		Group group = new Group(owner, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		group.setText(Messages2.exportFileGroupTitle);
		GridLayout gl = new GridLayout(2, false);
		group.setLayout(gl);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.grabExcessHorizontalSpace = true;
		group.setLayoutData(gd);
		
		CLabel label = new CLabel(group, SWT.SHADOW_NONE);
		label.setText(Messages2.pathLabel + " ");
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
		button.setToolTipText(Messages2.ftpButtonToolTip);
		// The dialog is seeded with the remote path and name from this tab, the last stored local
		// folder, and the remote file name reused as the local file name.
		button.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				FtpDialog dialog = new FtpDialog(SqlExportTab.this.filePath.getShell());
				dialog.setDisplayFolderOnly(false);
				dialog.setRemotePath(SqlExportTab.this.filePath.getText());
				dialog.setRemoteFileName(SqlExportTab.this.fileName.getText());
				dialog.setLocalPath(WorkbenchManager.getInstance().getFilePath("LocalFtpFilePath"));
				dialog.setLocalFileName(SqlExportTab.this.fileName.getText());
				// On cancel nothing changes, including ftpAction. On OK the remote values go back
				// into the editable fields and the local values into the read-only ones.
				if(dialog.open() == Window.OK){
					SqlExportTab.this.filePath.setText(dialog.getRemotePath());
					SqlExportTab.this.fileName.setText(dialog.getRemoteFileName());
					
					SqlExportTab.this.schema.setText(dialog.getLocalPath());
			    	SqlExportTab.this.table.setText(dialog.getLocalFileName());
			    	SqlExportTab.this.ftpAction = dialog.getFtpAction();
			    	// Stores the local folder under a shared key, which XmlExportTab reads too, so
			    	// the next FTP dialog in either tab starts there.
			    	WorkbenchManager.getInstance().putFilePath("LocalFtpFilePath", dialog.getLocalPath());
				}
			}
	    });
		
		label = new CLabel(group, SWT.SHADOW_NONE);
		label.setText(Messages2.fileNameLabel + " ");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		this.fileName = new Text(group, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(this.fileName, "BASE_TEXT_FONT");
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.grabExcessHorizontalSpace = true;
		this.fileName.setLayoutData(gd);
		
		label = new CLabel(group, SWT.SHADOW_NONE);
		label.setText(Messages2.fileFormatLabel + " ");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		this.format = new Combo(group, SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(this.format, "BASE_TEXT_FONT");
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.grabExcessHorizontalSpace = true;
		this.format.setLayoutData(gd);
		this.format.add("DEL");
		this.format.add("IXF");
		this.format.add("WSF");
		// DEL is the default. SWT sends no selection event for a programmatic select, so
		// methodName is disabled separately when it is created.
		this.format.select(0);
		// This listener touches methodName, which is created later in createOptionsGroup. That is
		// fine because it only runs on user selection after the constructor has finished.
		this.format.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// Choosing DEL disables the METHOD N field, and IXF or WSF enables it.
				// buildOptions checks that enabled state, so text left in the field is dropped
				// while DEL is chosen.
				if(((Combo)e.getSource()).getText().equals("DEL")){ //$NON-NLS-1$
					SqlExportTab.this.methodName.setEnabled(false);
				}else{
					SqlExportTab.this.methodName.setEnabled(true);
				}
			}
			
		});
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
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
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
	
	private void createOptionsGroup(Composite owner){
		Group group = new Group(owner, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		group.setText(Messages2.optionsGroupTitle);
		GridLayout gl = new GridLayout(2, false);
		group.setLayout(gl);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.grabExcessHorizontalSpace = true;
		group.setLayoutData(gd);
		
		CLabel label = new CLabel(group, SWT.SHADOW_NONE);
		label.setText("MODIFIED BY "); //$NON-NLS-1$
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		this.modifiedBy = new Text(group, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(this.modifiedBy, "BASE_TEXT_FONT");
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.grabExcessHorizontalSpace = true;
		this.modifiedBy.setLayoutData(gd);
		
		label = new CLabel(group, SWT.SHADOW_NONE);
		label.setText("METHOD N"); //$NON-NLS-1$
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		this.methodName = new Text(group, SWT.BORDER | SWT.SINGLE);
		ResourceFactory.applyFont(this.methodName, "BASE_TEXT_FONT");
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.grabExcessHorizontalSpace = true;
		this.methodName.setLayoutData(gd);
		// Starts disabled to match the DEL format selected by default.
		this.methodName.setEnabled(false);
		
		label = new CLabel(group, SWT.SHADOW_NONE);
		label.setText("MESSAGES ON SERVER "); //$NON-NLS-1$
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		this.messagesOnServer = new Button(group, SWT.CHECK);
		ResourceFactory.applyFont(this.messagesOnServer, "BASE_TEXT_FONT");
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.grabExcessHorizontalSpace = true;
		this.messagesOnServer.setLayoutData(gd);
	}
	
	private void createSqlGroup(Composite owner){
		Group group = new Group(owner, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		group.setText(Messages2.sqlGroupTitle);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		GridLayout gl = new GridLayout(1, false);
		group.setLayout(gl);
		group.setLayoutData(gd);
		
		this.sqlEditor = new InputTextViewer(group, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		// The scanner splits the document into the two listed content types, so comments and
		// statement text can be styled differently by the syntax configuration.
		FastPartitioner partitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(),
		        new String[] { "__sql_comment", "__sql_content" });
		this.sqlEditor.setDocumentPartitioner(partitioner);
		this.sqlEditor.setCongigure(new SQLSyntaxConfiguration());
		gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		this.sqlEditor.setLayoutData(gd);
		ResourceFactory.applyFont(this.sqlEditor, "BASE_INPUT_TEXT_FONT");
		
		// Registers the editor's text widget with the option manager's preference listener.
		OptionManager.getInstance().getPreferenceListener().register(this.sqlEditor.getStyledText());
	}
	
	/**
	 * Suggests a timestamped file name and a default query. For table ORDERS the name looks like
	 * ORDERS_yyyy-MM-dd_HH-mm-ss and the query is SELECT * FROM ORDERS, replacing any text the
	 * user typed.
	 */
	public void setTableName(String tableName){
		String dateVal = DateUtils.getToDate("yyyy-MM-dd");
		String timeVal = DateUtils.getNowTime("HH-mm-ss");
		
		this.fileName.setText(tableName + "_" + dateVal + "_" + timeVal);
		this.sqlEditor.getStyledText().setText("SELECT * FROM " + tableName);
	}
	
	public Button getMessagesOnServer(){
		return this.messagesOnServer;
	}
	
	/**
	 * Reads the stored path under key plus "ExportFilePath", so key "T" reads "TExportFilePath".
	 * When nothing is stored, the field falls back to the root "/".
	 */
	public void loadExportPath(String key){
		String path = WorkbenchManager.getInstance().getFilePath(key + "ExportFilePath");
		if(path != null){
			this.filePath.setText(path);
		}else{
			this.filePath.setText("/");  //$NON-NLS-1$
		}
	}
	
	/**
	 * Joins the trimmed path and name with a slash and adds the selected format. Path "/tmp", name
	 * "ORDERS" and format DEL give "EXPORT TO /tmp/ORDERS OF DEL ". A path ending in "/" produces
	 * a double slash.
	 */
	public String buildExportCommand(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("EXPORT TO "); //$NON-NLS-1$
		buffer.append(this.filePath.getText().trim() + "/" + this.fileName.getText().trim() + " "); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append("OF " + this.format.getText() + " "); //$NON-NLS-1$ //$NON-NLS-2$
		return buffer.toString();
	}
	
	/**
	 * Returns an empty string when the field is blank after trimming. Otherwise the untrimmed text
	 * is appended, so "X" gives "MODIFIED BY X ".
	 */
	public String buildModifiedBy(){
		StringBuffer buffer = new StringBuffer();
		if(this.modifiedBy.getText().trim().length() > 0){
			buffer.append("MODIFIED BY " + this.modifiedBy.getText() + " "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return buffer.toString();
	}
	
	/**
	 * METHOD N is added only when the field is enabled (format not DEL) and non-blank. With IXF,
	 * "1,2" and the checkbox ticked, the result is "METHOD N (1,2) MESSAGES ON SERVER ". With DEL
	 * and the box unticked it is empty.
	 */
	public String buildOptions(){
		StringBuffer buffer = new StringBuffer();
		
		if(this.methodName.isEnabled()){
			if(this.methodName.getText().trim().length() > 0){
				buffer.append("METHOD N (" + this.methodName.getText() + ") "); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		
		if(this.messagesOnServer.getSelection()){
			buffer.append("MESSAGES ON SERVER "); //$NON-NLS-1$
		}
		
		return buffer.toString();
	}	
	
	/**
	 * Returns the editor's full text as typed, untrimmed and possibly empty.
	 */
	public String getSqlText(){
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.sqlEditor.getStyledText().getText());
		return buffer.toString();
	}
	/**
	 * These getters trim their field. getSchema and getTable return empty strings until the FTP
	 * dialog has been confirmed.
	 */
	public String getFilePath(){
		return this.filePath.getText().trim();
	}
	public String getFileName(){
		return this.fileName.getText().trim();
	}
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
