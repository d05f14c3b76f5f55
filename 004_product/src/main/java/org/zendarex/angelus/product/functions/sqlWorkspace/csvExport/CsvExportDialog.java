/*
 * Shows a modal dialog where the user edits SQL text, picks a target file and a text qualifier,
 * and then runs each statement on a background thread, writing each result set to its own CSV
 * file. createDialogArea builds the form and fills the editor from the values given through
 * setSql, setDelimiter and setConnectionName, so those setters must be called before the dialog
 * opens. Pressing Save checks the input, and startExport then dispatches a worker that opens a
 * connection, runs statements through executeQuery and streams rows through writeCsv, sending its
 * UI updates back with syncExec. The flags running, cancelled, closing and confirmingCancel are
 * shared between the UI thread and the worker: cancel sets them after a confirmation, and the
 * writer pauses while that confirmation is open. A timer task refreshes the elapsed-time label
 * from startTime while a statement runs.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.csvExport;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Save, Cancel and Close are routed by buttonPressed to save, cancel and close, so the JFace
 * default OK handling never closes this dialog.
 */
public class CsvExportDialog extends Dialog {
	private org.eclipse.swt.widgets.ProgressBar progressBar = null;
	private String title = Messages2.defaultDialogTitle;
	private org.eclipse.swt.graphics.Image image = null;


	
	/**
	 * Splits SQL text into statements using delimiter. It is built from sqlText in
	 * createDialogArea and rebuilt from the editor text in save, and the worker iterates whichever
	 * instance save left here.
	 */
	private org.zendarex.develop.plugin.utils.sql.SQLReconstruct sqlReconstruct = null;
	private String sqlText = null;
	private String connectionName = null;
	private int mode = -1;
	/**
	 * Statement separator handed to SQLReconstruct both when the editor is first filled and when
	 * Save re-splits the editor text.
	 */
	private String delimiter = null;
	/**
	 * Initial qualifier choice; createDialogArea reads it once, and after that the combo text is
	 * the value used.
	 */
	private String textQualifier = null;
	/**
	 * Holds the statement most recently prepared by executeQuery so that cancel, running on the UI
	 * thread, can call cancel on the query the worker is executing; it is closed before each new
	 * prepare and in the worker's finally block.
	 */
	private PreparedStatement statement = null;	

	private org.eclipse.swt.custom.StyledText sqlEditor = null;
	private org.eclipse.swt.widgets.Text filePathText = null;
	private org.eclipse.swt.widgets.Button browseButton = null;
	private org.eclipse.swt.widgets.Combo qualifierCombo = null;
	private org.eclipse.swt.widgets.Label statusLabel = null;
	private org.eclipse.swt.widgets.Label elapsedLabel = null;
	private org.eclipse.swt.widgets.Button encodingButton = null;

	/**
	 * True from save until the worker's finally block, and also cleared by a confirmed cancel;
	 * close and cancel use it to decide whether a confirmation is needed.
	 */
	private boolean running = false;
	/**
	 * Set by the user's answer in cancel; the worker checks it before each statement and after
	 * each one, and the writers check it at each buffer flush.
	 */
	private boolean cancelled = false;
	/**
	 * Set by close so that the worker skips its status, error and button updates while the dialog
	 * goes away; cancel clears it again when the user declines to stop.
	 */
	private boolean closing = false;
	/**
	 * True only while the cancel confirmation is open: the writers sleep in 200 ms steps and the
	 * timer task leaves the label alone until it drops.
	 */
	private boolean confirmingCancel = false;
	/**
	 * A new timer is created for each statement and cancelled in the worker's finally block, in
	 * cancel, and when no rows come back.
	 */
	private java.util.Timer elapsedTimer = null;
	/**
	 * Wall-clock start of the current statement; ElapsedTimerTask subtracts it from the current
	 * time, and it is recorded with endTime in the SQL history.
	 */
	private long startTime = 0;
	private long endTime   = 0;

	/**
	 * Default style: resizable, modal to the parent shell and maximizable.
	 */
	public CsvExportDialog(Shell parentShell) {
		super(parentShell);
		int shellStyle = SWT.RESIZE | SWT.PRIMARY_MODAL | SWT.MAX ;
		setShellStyle(shellStyle) ;
	}
	/**
	 * The given style replaces the default bits entirely, so callers must supply every flag they
	 * want.
	 */
	public CsvExportDialog(Shell parentShell, int style) {
		super(parentShell);
		int shellStyle = style ;
		setShellStyle(shellStyle) ;
	}
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages2.exportToCsvTitle);
		org.eclipse.swt.graphics.Point windowInitSize = new org.eclipse.swt.graphics.Point(600, 500);
		shell.setMinimumSize(windowInitSize);
		
		org.eclipse.swt.graphics.Point  p = shell.getParent().getLocation() ;
		org.eclipse.swt.graphics.Point  s = shell.getParent().getSize() ;
		shell.setLocation(p.x + (s.x/2 - windowInitSize.x/2), p.y + (s.y/2 - windowInitSize.y/2));

		// configureShell runs when the shell is created, so setImage must be called before open
		// for the icon to show.
		if(image != null) shell.setImage(image);
	}
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		composite.setLayout(new GridLayout(1, false));

		
		sqlEditor = this.createEditor(composite);
		
		// Looked up now because the loop at the end of this method needs to know whether the
		// connection is to z/OS.
		org.zendarex.angelus.product.core.info.CatalogConnectionBase connInfo = 
			WorkbenchManager.getInstance().getConnectionInfo(this.connectionName);
		
		Label lb0 = new org.eclipse.swt.widgets.Label(composite, org.eclipse.swt.SWT.HORIZONTAL | org.eclipse.swt.SWT.SEPARATOR);
		org.zendarex.develop.plugin.factory.ResourceFactory.applyFont(lb0 ,  "BASE_TEXT_FONT");
		lb0.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.layout.GridData.FILL_HORIZONTAL));

		// Three-column grid: the file row uses label, text and browse button; the qualifier row
		// gives the combo the last two cells; the encoding row spans the label over two cells and
		// puts its button last.
		Composite fgroup = new org.eclipse.swt.widgets.Composite(composite, 0);
		GridLayout layout = new org.eclipse.swt.layout.GridLayout(3, false);
		layout.marginWidth = 0 ;
		layout.marginHeight = 0 ;
		fgroup.setLayout(layout);
		fgroup.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.layout.GridData.FILL_HORIZONTAL));

		org.eclipse.swt.widgets.Label filePathLabel = new Label(fgroup  , SWT.NONE );
		filePathLabel.setText(Messages2.fileLabel);
		filePathLabel.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.layout.GridData.BEGINNING));
		org.zendarex.develop.plugin.factory.ResourceFactory.applyFont(filePathLabel  , "BASE_TEXT_FONT");

		filePathText = new Text(fgroup, SWT.BORDER );
		org.zendarex.develop.plugin.factory.ResourceFactory.applyFont(filePathText  , "BASE_TEXT_FONT");
		org.eclipse.swt.layout.GridData gridData = new org.eclipse.swt.layout.GridData(org.eclipse.swt.layout.GridData.FILL_HORIZONTAL);
		filePathText.setLayoutData(gridData);
		
		// Starts from the last directory stored by browseFile, or "/" if none, and appends a
		// backslash so the user only has to type a file name; for example a stored "C:\out" shows
		// as "C:\out\".
		String filepath = WorkbenchManager.getInstance().getFilePath("RunnerFilePath");
		if(filepath == null ) filepath = "/";
		filePathText.setText(filepath+"\\");
		filePathText.addVerifyListener(new VerifyListener() {
			// e.text is compared as a whole string, so only a single inserted character matches;
			// pasted text with several characters is never checked here.
			public void verifyText(VerifyEvent e) {
				Text text = (Text)e.getSource() ;
				String ch = e.text ;
				if(ch.equals("\\") || ch.equals("/") || ch.equals(":") || ch.equals("?") || ch.equals("*")
					|| ch.equals("\"") || ch.equals("<") || ch.equals(">") || ch.equals("|") )
				{
					// A new balloon tooltip listing the rejected characters is created for each
					// matching keystroke and hides itself.
					org.eclipse.swt.widgets.ToolTip tip = new org.eclipse.swt.widgets.ToolTip(text.getShell(), org.eclipse.swt.SWT.BALLOON );
					tip.setAutoHide(true);
					tip.setMessage(Messages2.invalidFileNameCharacters+"\n"+"\t \\, /, *, ?, \", <, >, | ");
					tip.setVisible(true);
					// ':' and '\' still show the tip but are let through so drive letters and
					// directory separators can be typed; the other listed characters are blocked
					// by setting doit to false.
					if(ch.equals(":") || ch.equals("\\") ) {
					}
					else e.doit = false ;
				}
			}
		});

		browseButton = new org.eclipse.swt.widgets.Button(fgroup, org.eclipse.swt.SWT.PUSH);
		org.zendarex.develop.plugin.factory.ResourceFactory.applyFont(browseButton  , "BASE_TEXT_FONT");
		gridData = new org.eclipse.swt.layout.GridData(3);
		browseButton.setLayoutData(gridData);
		browseButton.setText("...");
		browseButton.setToolTipText(Messages2.selectFileTooltip);
		browseButton.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {	
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				// browseFile returns null when the file dialog is dismissed, in which case the
				// current path text is kept.
				String filename = CsvExportDialog.this.browseFile() ;
				if(filename != null) filePathText.setText(filename);
			}
		});
		
		Label qualifierLabel = new org.eclipse.swt.widgets.Label(fgroup  , SWT.NONE);
		org.zendarex.develop.plugin.factory.ResourceFactory.applyFont(qualifierLabel  , "BASE_TEXT_FONT");
		qualifierLabel.setText(Messages2.textQualifierLabel);
		qualifierLabel.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.layout.GridData.BEGINNING));
		// A plain drop-down rather than read-only, so the user can type any qualifier besides the
		// four listed ones.
		qualifierCombo = new org.eclipse.swt.widgets.Combo(fgroup, SWT.DROP_DOWN    );
		org.zendarex.develop.plugin.factory.ResourceFactory.applyFont(qualifierCombo  , "BASE_TEXT_FONT");
		gridData = new org.eclipse.swt.layout.GridData(SWT.BEGINNING, SWT.CENTER,
				false, false, 2 , 1 );
		gridData.widthHint = 30 ;
		qualifierCombo.setLayoutData(gridData);
		qualifierCombo.add("\"");
		qualifierCombo.add("!");
		qualifierCombo.add("@");
		qualifierCombo.add("$");
		
		// Null or empty selects the first entry, the double quote; a listed value is selected by
		// index; any other value, such as "'", is shown as typed text.
		if(this.textQualifier == null || this.textQualifier.length()==0) qualifierCombo.select(0);
		else if(qualifierCombo.indexOf(this.textQualifier) >= 0 ) qualifierCombo.select(qualifierCombo.indexOf(this.textQualifier));
		else qualifierCombo.setText(this.textQualifier);
		
		Label encodingLabel = new org.eclipse.swt.widgets.Label(fgroup  , SWT.NONE );
		gridData =  new org.eclipse.swt.layout.GridData(SWT.BEGINNING, 
			SWT.CENTER, true , false) ;
		gridData.horizontalSpan = 2;		
		encodingLabel.setLayoutData(gridData);

		OptionManager optMgr = OptionManager.getInstance();
		
		// The label shows the configured write charset, with a BOM note when the BOM option is on,
		// or the default-encoding text plus the JVM default charset name when no charset is
		// configured.
		String  encodingType = (String)optMgr.getOption("KEY_FILE_WRITE_CHARSET");
		Boolean addBom       = (Boolean)optMgr.getOption("KEY_FILE_SAVE_IS_BOM");
		StringBuffer data = new StringBuffer();
		data.append(Messages2.encodingLabel).append(" : ");  
		if(encodingType != null) {
			data.append(encodingType);
			if(addBom) data.append("(").append(Messages2.bomLabel ).append(")");
		}
		else data.append(Messages2.defaultEncodingLabel).append("(").append(java.nio.charset.Charset.defaultCharset().name()).append(")");
		
		encodingLabel.setText(data.toString());
		org.zendarex.develop.plugin.factory.ResourceFactory.applyFont(encodingLabel, "BASE_TEXT_FONT");	
		
		encodingButton = new Button(fgroup, SWT.PUSH);
		encodingButton.setLayoutData(new org.eclipse.swt.layout.GridData(SWT.END, 
				SWT.CENTER, false, false ));
		encodingButton.setText("...");
		org.zendarex.develop.plugin.factory.ResourceFactory.applyFont(encodingButton, "BASE_TEXT_FONT");
		encodingButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			// Opens a one-page preference dialog for the file options, then re-reads the same two
			// options after it closes so the label reflects any change; pack resizes the label to
			// its new text.
			public void widgetSelected(SelectionEvent e) {
				org.eclipse.jface.preference.IPreferencePage p = 
					new org.zendarex.angelus.product.preferences.page.FileOptionsPreferencePage(Messages2.fileOptionsTitle);
				org.eclipse.jface.preference.PreferenceManager manager = new org.eclipse.jface.preference.PreferenceManager();
				manager.addToRoot(new org.eclipse.jface.preference.PreferenceNode("Encoding", p));
				org.eclipse.jface.preference.PreferenceDialog dialog = new org.eclipse.jface.preference.PreferenceDialog
				   (org.eclipse.swt.widgets.Display.getDefault().getActiveShell(), manager);
				dialog.create();
				dialog.setMessage(p.getTitle());
				dialog.open();
				
				String encodingType = (String)optMgr.getOption("KEY_FILE_WRITE_CHARSET");
				Boolean addBom      = (Boolean)optMgr.getOption("KEY_FILE_SAVE_IS_BOM");
				StringBuffer buffer = new StringBuffer();
				buffer.append(Messages2.encodingLabel).append(" : ");  
				if(encodingType != null) {
					buffer.append(encodingType);
					if(addBom == true) buffer.append("(").append(Messages2.bomLabel ).append(")");
				}
				else buffer.append(Messages2.defaultEncodingLabel).append("(").append(java.nio.charset.Charset.defaultCharset().name()).append(")");
				
				encodingLabel.setText(buffer.toString());
				encodingLabel.pack();
				
			}
		});
		
		Label lb1 = new org.eclipse.swt.widgets.Label(composite, org.eclipse.swt.SWT.HORIZONTAL | org.eclipse.swt.SWT.SEPARATOR);
		org.zendarex.develop.plugin.factory.ResourceFactory.applyFont(lb1 ,  "BASE_TEXT_FONT");
		lb1.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.layout.GridData.FILL_HORIZONTAL));

		// Indeterminate bar, hidden until the worker starts connecting and hidden again when it
		// finishes.
		progressBar = new org.eclipse.swt.widgets.ProgressBar(composite , org.eclipse.swt.SWT.HORIZONTAL | org.eclipse.swt.SWT.INDETERMINATE);
		org.zendarex.develop.plugin.factory.ResourceFactory.applyFont(progressBar, "BASE_TEXT_FONT");
		progressBar.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.layout.GridData.FILL_HORIZONTAL));
		progressBar.setVisible(false);
		statusLabel = new org.eclipse.swt.widgets.Label(composite, 0  ); 
		org.zendarex.develop.plugin.factory.ResourceFactory.applyFont(statusLabel, "BASE_TEXT_FONT");
		statusLabel.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.layout.GridData.FILL_HORIZONTAL));		
		elapsedLabel = new org.eclipse.swt.widgets.Label(composite, 0  ); 
		org.zendarex.develop.plugin.factory.ResourceFactory.applyFont(elapsedLabel, "BASE_TEXT_FONT");
		elapsedLabel.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.layout.GridData.FILL_HORIZONTAL));		
		

		
		org.zendarex.develop.plugin.factory.ResourceFactory.applyThemeCompositeColor(parent) ;

		// Splits the SQL passed to setSql and appends each piece to the editor; for z/OS
		// connections the comment-stripped form is used, and a null piece appends nothing.
		sqlReconstruct = new org.zendarex.develop.plugin.utils.sql.SQLReconstruct(sqlText , delimiter);
		
		for(int i = 0 ; i < sqlReconstruct.getSqlSize() ;i++) {
			String sqlString="" ;
			org.zendarex.develop.plugin.utils.sql.SQLString sql = sqlReconstruct.getSql(i) ;
			if(sql != null ) {
				if(connInfo.isConnectedToZOS()) sqlString = sql.getRmCommentSql();				
				else sqlString = sql.getSql();				
			}
			this.sqlEditor.append(sqlString) ;
		}
		return composite;
	}
	/**
	 * Wraps the editor in an InputTextViewer whose partitioner separates SQL comments from SQL
	 * content for syntax colouring, and registers the text widget with the option manager's
	 * preference listener.
	 */
	private org.eclipse.swt.custom.StyledText createEditor(Composite parent) {
		org.zendarex.develop.plugin.swt.textViewer.InputTextViewer viewer = 
			new org.zendarex.develop.plugin.swt.textViewer.InputTextViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		String partitions[] = new String[] { "__sql_comment"
				 , "__sql_content"       };		
		viewer.setDocumentPartitioner(new org.eclipse.jface.text.rules.FastPartitioner(
			new org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner(), partitions )) ;
		org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration configurer 
			= new org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration();
		viewer.setCongigure(configurer);
		org.eclipse.swt.custom.StyledText styledText = viewer.getStyledText();
		styledText.setMargins(5, 0, 5, 0 );
		OptionManager.getInstance().getPreferenceListener().registerStyledText(styledText) ;
		org.zendarex.develop.plugin.factory.ResourceFactory.applyInputColor(styledText) ;	
	
		org.eclipse.swt.layout.GridData gridData = new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.FILL, true, true);
		// Spans two cells although the parent grid has one column; GridLayout then treats the span
		// as the whole row.
		gridData.horizontalSpan = 2 ;
		viewer.setLayoutData(gridData);
		return styledText ;
	}
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID   , Messages2.saveButtonLabel , true  );
		createButton(parent, IDialogConstants.CANCEL_ID , Messages2.cancelButtonLabel  , false);	
		createButton(parent, IDialogConstants.CLOSE_ID  , Messages2.closeButtonLabel , false);
		getButton(IDialogConstants.CANCEL_ID).setEnabled(false);

		org.zendarex.develop.plugin.factory.ResourceFactory.applyThemeCompositeColor(parent) ;
	}

	/**
	 * OK runs save without closing, and Close goes through close so that a running export asks for
	 * confirmation first.
	 */
	protected void buttonPressed(int buttonId) {
		switch(buttonId) {   
		case IDialogConstants.CANCEL_ID:
			this.cancel() ;
			break ;
		case IDialogConstants.CLOSE_ID:
			this.close() ;
			break ;
		case IDialogConstants.OK_ID:
			this.save();			
			break ;
		default:
			super.buttonPressed(buttonId) ;
		}
	}
	/**
	 * Sets closing before calling cancel so the worker stops updating widgets. If an export is
	 * running and the user confirms, cancelled is true and the dialog closes; if the user
	 * declines, cancel resets closing and the dialog stays open. When nothing is running, cancel
	 * does nothing and the dialog closes.
	 */
	public boolean close() {
		closing = true ;
		this.cancel() ;
		if((closing == true && cancelled == true) || (running == false)) return super.close();
		return false ;
	}

	private void save() {
		// Re-splits the current editor text so edits made in the dialog are what gets executed,
		// and the worker reads this instance.
		this.sqlReconstruct = new org.zendarex.develop.plugin.utils.sql.SQLReconstruct(sqlEditor.getText() , this.delimiter);
		if(sqlReconstruct.getSqlSize() == 0) {
			org.zendarex.develop.plugin.dialog.MessageDialog.openInformation(getShell(), Messages2.messageTitle, 
				Messages2.noSqlToExecute);
			return ;
		}
		// With more than one statement each result goes to its own numbered file, so the user
		// confirms before continuing.
		if(sqlReconstruct.getSqlSize() > 1 ) {
			boolean okNext = org.zendarex.develop.plugin.dialog.MessageDialog.openConfirm(getShell(), Messages2.messageTitle, 
				Messages2.confirmMultipleSql );
			if(okNext == false ) return ;
		}		
			
		String filePath = filePathText.getText()  ;

		// Forces a .csv ending: with a split of ["out", ".txt"] the path becomes "out.txt.csv",
		// with ["out", ""] it becomes "out.csv", and ["out", ".CSV"] is left unchanged.
		String[] names = org.zendarex.develop.framework.util.Utils.getSplitFileName(filePath);
		if(names[1].length()==0 || !names[1].equalsIgnoreCase(".CSV")) {
			StringBuffer newFilePath = new StringBuffer();
			newFilePath.append(names[0]);
			if(!names[1].equalsIgnoreCase(".CSV")) newFilePath.append(names[1]);
			newFilePath.append(".csv");
			filePath = newFilePath.toString();
		}
		File file = new File(filePath);
		// An empty qualifier is reset to the double quote with a red warning, and the export still
		// goes ahead with it; in this branch the directory check below is not reached.
		if(qualifierCombo.getText().trim().length()==0) {
			qualifierCombo.setText("\"");
			statusLabel.setText(Messages2.emptyQualifierWarning);
			this.statusLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
		}
		else {
			// A path that names an existing directory stops the save with a red message; otherwise
			// any earlier message is cleared.
			if(file == null || file.isDirectory()) { 
				statusLabel.setText(Messages2.invalidFilePath);
				this.statusLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
				return ;
			}
			else {
				statusLabel.setText("");
				this.statusLabel.setForeground(null);
			}
		}
		if(file.exists()==true) { 
			boolean ok = org.zendarex.develop.plugin.dialog.MessageDialog.openConfirm(getShell(), Messages2.messageTitle,
					Messages2.confirmOverwriteFile );
			if(ok == false) return ;
		}
		// Flags are reset on the UI thread before dispatch, so a Cancel pressed before the worker
		// has started still finds running true and asks.
		cancelled = false ;
		this.running = true ;

		// Nothing is exported without a connection name; exceptions thrown while dispatching are
		// only printed.
		if(connectionName != null && sqlReconstruct != null ) {
			try {
				this.startExport(filePath, qualifierCombo.getText().trim());				
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An encoding string containing the default-encoding label maps to the JVM default charset;
	 * any other string is resolved by TextEncodings.
	 */
	private java.nio.charset.Charset resolveCharset(String encodingType) {
		java.nio.charset.Charset charset = null;
		if(encodingType.indexOf(Messages2.defaultEncodingLabel) != -1 ) { // default
			charset = java.nio.charset.Charset.defaultCharset();
		}
		else {
			charset = TextEncodings.toCharset(encodingType);
		}
		return charset;
	}
	/**
	 * Runs the export on a background thread named "Save CSV File". The worker locks the inputs,
	 * connects, runs each statement in order, writes its rows, records it in the SQL history, and
	 * commits at the end. On an exception it rolls back, and in all cases it releases the
	 * connection and restores the UI.
	 */
	private void startExport(final String filePath , final String qualifier) throws Exception {
		org.zendarex.develop.framework.util.ThreadDispatcher.async(new Runnable() {			
			public void run() {	
				org.zendarex.angelus.product.core.info.CatalogConnectionBase connInfo = 
					WorkbenchManager.getInstance().getConnectionInfo(CsvExportDialog.this.connectionName);
				Connection      conn      = null  ;
				ResultSet       rs        = null  ;
				// Inputs are disabled before connecting so the path, qualifier and encoding cannot
				// change while files are written.
				PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
					public void run() {
						getButton(IDialogConstants.OK_ID).setEnabled(false);
						getButton(IDialogConstants.CANCEL_ID).setEnabled(true);
						filePathText.setEnabled(false) ;
						browseButton.setEnabled(false) ;
						qualifierCombo.setEnabled(false);
						encodingButton.setEnabled(false);
						statusLabel.setText(Messages2.connectingStatus);	
						progressBar.setVisible(true);
					}
				});				
				try {
					conn = connInfo.getConnection();
					PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
						public void run() {
							statusLabel.setText("");	
							progressBar.setVisible(true);
						}
					});
					// Read-committed with autocommit off so that all statements share one
					// transaction that is committed or rolled back together; executeQuery may
					// lower the isolation for one kind of database.
					conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
					conn.setAutoCommit(false);
					connInfo.checkOut(conn);
					
					for(int i = 0 ; i < sqlReconstruct.getSqlSize() ;i++) {
						// Checked before each statement, so a cancel confirmed between statements
						// stops the loop.
						if(cancelled==true) break ;
						
						org.zendarex.develop.plugin.utils.sql.SQLString sql = sqlReconstruct.getSql(i);						
						if(sql == null ) continue ;
						startTime = 0;
						endTime   = 0;
							
						String sqlString = sql.getSql();									
						if(sqlString != null && sqlString.trim().length() > 0 ) {
							if(sqlString != null) {
						    	StringBuffer sqlBuffer = new StringBuffer( sqlString.trim() );	
								if(sqlBuffer.length() > 0 && sqlBuffer.charAt(0) == '/' 
									&& sqlBuffer.length() > 1 && sqlBuffer.charAt(1) != '*')
								sqlBuffer.deleteCharAt(0);							  
								sqlString = sqlBuffer.toString();
							}
			
							try {
								startTime = System.currentTimeMillis();
								// The timer first fires after 100 ms and then every 100 ms,
								// labelling the time with the 1-based statement number, such as
								// "SQL(2)".
								elapsedTimer = new java.util.Timer("Expert To CSV Timer");
								elapsedTimer.schedule(new ElapsedTimerTask("SQL("+(i+1)+")") , 100 , 100 );
								
								rs = executeQuery(conn, sqlString) ;							
								if(rs != null ) {
									String newFilePath = null ;
									// Statements after the first get "(i)" inserted before the
									// last dot of the path; for example "C:\out\a.csv" with i=1
									// gives "C:\out\a(1).csv", and a path without a dot gets "(1)"
									// appended.
									if(i > 0 ) {
										StringBuffer newFilePathBuffer = new StringBuffer(filePath);
										int index = newFilePathBuffer.lastIndexOf(".");
										if(index < 0 ) newFilePathBuffer.append("("+i+")");
										else newFilePathBuffer.insert(index, "("+i+")");
										newFilePath = newFilePathBuffer.toString();
									}
									else newFilePath = filePath ;
									CsvExportDialog.this.writeCsv(newFilePath, sqlString, rs , qualifier);
								}
							}
							catch(Exception e) {
								// The rethrow hands the error to the outer catch for rollback and
								// the error dialog, after the finally below has stamped endTime,
								// closed the result set and stopped the timer.
								throw e ;
							}
							finally {
								endTime = System.currentTimeMillis();							
								try {
									if(rs != null) rs.close();
								}
								catch(Exception e) {
								}
								try { if(elapsedTimer != null ) elapsedTimer.cancel(); } catch(Exception e) {}
							}
						}
						// A cancel seen after a statement reports it and returns, skipping the
						// commit, so the outer finally rolls nothing back but still releases the
						// connection.
						if(cancelled==true) {
							PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
								public void run() {
									statusLabel.setText(Messages2.exportCancelledStatus);								
								}
							});
							return ;
						}
						// One history entry per finished statement, keyed by the connection and
						// saved each time, so entries survive a later failure.
						org.zendarex.angelus.product.functions.sub.history.SqlHistoryCache sqlHistory = 
							org.zendarex.angelus.product.functions.sub.history.SqlHistoryRegistry.getInstance().getHistory(connInfo.getConnectionKey()) ;
						
						sqlHistory.recordEntry(Messages2.csvExportHistoryType , startTime, endTime , sqlString);
						sqlHistory.save();
					}
					// Commit failures are ignored, and the completed status is shown regardless.
					try { conn.commit(); } catch(Exception e) {}
					PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
						public void run() {
							statusLabel.setText(Messages2.exportCompletedStatus);								
						}
					});
				}
				catch(final Exception e) {
					try { 
						conn.rollback() ;
					} catch(Exception e1) {}
					if(!closing) {
						PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
							public void run() {
								statusLabel.setText(Messages2.exportFailedStatus );								
								org.zendarex.develop.plugin.dialog.MessageDialog.openError(getShell() , Messages2.errorTitle, Messages2.exportErrorMessage, e);
							}
						});
					}
				}
				finally {
					// running is cleared first so close and cancel stop asking; buttons and inputs
					// are restored only if the dialog is not closing.
					running = false ;					
					connInfo.checkIn(conn);

					if(!closing) {
						PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
							public void run() {
								getButton(IDialogConstants.OK_ID).setEnabled(true);
								getButton(IDialogConstants.CANCEL_ID).setEnabled(false);
								filePathText.setEnabled(true) ;
								browseButton.setEnabled(true) ;
								qualifierCombo.setEnabled(true);
								encodingButton.setEnabled(true);
								if(elapsedTimer != null ) elapsedTimer.cancel();
								progressBar.setVisible(false);
							}
						});
					}
										
					OptionManager optionMgr = OptionManager.getInstance() ;
					// The chosen qualifier is stored under the "KEY_CSV_DELIMITER" option after
					// each export, whether it succeeded or not.
					optionMgr.setOption("KEY_CSV_DELIMITER", qualifier);
	
					try { if(rs != null) rs.close(); } catch(Exception e) {}
					try { if(statement != null ) statement.close(); } catch(Exception e) {}
					// An open connection is handed back through resetConnection; a SQLException
					// from that step is ignored.
					try { if(conn != null && conn.isClosed()==false) connInfo.resetConnection(conn); } catch(SQLException e) {
					}
				}
			}
		}, "Save CSV File") ;
	}
	/**
	 * Same worker flow as startExport, but it takes a File, writes through writeCsvFile, restores
	 * only the OK and Cancel buttons, and does not store the qualifier option.
	 */
	private void startExportToFile(final File file, final String qualifier) throws Exception {
		org.zendarex.develop.framework.util.ThreadDispatcher.async(new Runnable() {			
			/**
			 * @see java.lang.Runnable#run()
			 */
			public void run() {	
				org.zendarex.angelus.product.core.info.CatalogConnectionBase connInfo = 
					WorkbenchManager.getInstance().getConnectionInfo(CsvExportDialog.this.connectionName);
				Connection      conn      = null  ;
				ResultSet       rs        = null  ;
				PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
					public void run() {
						getButton(IDialogConstants.OK_ID).setEnabled(false);
						getButton(IDialogConstants.CANCEL_ID).setEnabled(true);
						statusLabel.setText(Messages2.connectingStatus);	
						progressBar.setVisible(true);
					}
				});
				
				try {
					conn = connInfo.getConnection();
					PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
						public void run() {
							statusLabel.setText("");	
							progressBar.setVisible(true);
						}
					});					
					conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
					conn.setAutoCommit(false);
					connInfo.checkOut(conn);
					
					for(int i = 0 ; i < sqlReconstruct.getSqlSize() ;i++) {
						if(cancelled==true) break ;
						
						org.zendarex.develop.plugin.utils.sql.SQLString sql = sqlReconstruct.getSql(i);						
						if(sql == null ) continue ;
						startTime = 0;
						endTime   = 0;
							
						String sqlString = sql.getSql();									
						if(sqlString != null && sqlString.trim().length() > 0 ) {
							if(sqlString != null) {
						    	StringBuffer sqlBuffer = new StringBuffer( sqlString.trim() );	
								if(sqlBuffer.length() > 0 && sqlBuffer.charAt(0) == '/' 
									&& sqlBuffer.length() > 1 && sqlBuffer.charAt(1) != '*')
								sqlBuffer.deleteCharAt(0);							  
								sqlString = sqlBuffer.toString();
							}
			
							try {
								startTime = System.currentTimeMillis();
								elapsedTimer = new java.util.Timer("Expert To CSV Timer");
								elapsedTimer.schedule(new ElapsedTimerTask("SQL("+(i+1)+")") , 100 , 100 );
								
								rs = executeQuery(conn, sqlString) ;							
								if(rs != null ) {
									File newFile = null ;
									if(i > 0 ) {
										StringBuffer sb = new StringBuffer(file.getName());
										int index = sb.lastIndexOf(".");
										if(index < 0 ) sb.append("("+i+")");
										else sb.insert(index, "("+i+")");
										// Numbered names are built from the file name alone and
										// placed in the same parent directory; for example
										// "/tmp/a.csv" with i=2 gives "/tmp/a(2).csv".
										newFile = new File(file.getParent(), sb.toString());
									}
									else newFile = file ;
									CsvExportDialog.this.writeCsvFile(sqlString, rs ,qualifier, newFile);
								}
							}
							catch(Exception e) {
								throw e ;
							}
							finally {
								endTime = System.currentTimeMillis();
								// ResultSet close
								try {
									if(rs != null) rs.close();
								}
								catch(Exception e) {
								}
								try { if(elapsedTimer != null ) elapsedTimer.cancel(); } catch(Exception e) {}
							}
						}
						if(cancelled==true) {
							PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
								public void run() {
									statusLabel.setText(Messages2.exportCancelledStatus);								
								}
							});
							return ;
						}
						org.zendarex.angelus.product.functions.sub.history.SqlHistoryCache sqlHistory = 
							org.zendarex.angelus.product.functions.sub.history.SqlHistoryRegistry.getInstance().getHistory(connInfo.getConnectionKey()) ;
						
						sqlHistory.recordEntry(Messages2.csvExportHistoryType , startTime, endTime , sqlString);
						sqlHistory.save();
					}
					try { conn.commit(); } catch(Exception e) {}
					PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
						public void run() {
							statusLabel.setText(Messages2.exportCompletedStatus);								
						}
					});
				}
				catch(final Exception e) {
					try { 
						conn.rollback() ;
					} catch(Exception e1) {}
					if(!closing) {
						PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
							public void run() {
								statusLabel.setText(Messages2.exportFailedStatus );								
								org.zendarex.develop.plugin.dialog.MessageDialog.openError(getShell() , Messages2.errorTitle, Messages2.exportErrorMessage, e);
							}
						});
					}
				}
				finally {
					running = false ;					
					connInfo.checkIn(conn);
					if(!closing) {
						PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
							public void run() {
								getButton(IDialogConstants.OK_ID).setEnabled(true);
								getButton(IDialogConstants.CANCEL_ID).setEnabled(false);
								if(elapsedTimer != null ) elapsedTimer.cancel();
								progressBar.setVisible(false);
							}
						});
					}
					try { if(rs != null) rs.close(); } catch(Exception e) {}
					try { if(statement != null ) statement.close(); } catch(Exception e) {}
					try { if(conn != null && conn.isClosed()==false) connInfo.resetConnection(conn); } catch(SQLException e) {
					}
				}
			}
		}, "Save CSV File") ;
	}
	/**
	 * Writes one result set as CSV: the line "SQL :", the statement in double quotes, a blank
	 * line, a header of double-quoted column names, and then the data rows. Text collects in a
	 * buffer that is written each time it passes 256 KiB (262144 chars), and the file is opened
	 * only when the first row arrives. Exceptions are reported in a dialog here and not rethrown,
	 * so the caller goes on to record history and commit.
	 */
	private void writeCsv(String file , String sql, ResultSet rs , String qualifier)  throws Exception {
		  BufferedWriter    out = null ;
		  try {
				ResultSetMetaData md = rs.getMetaData();
			  
				StringBuffer   csv = new StringBuffer();
				csv.append("SQL :\r\n\""+sql+"\""+"\r\n\r\n");				
				List<String> orders = new ArrayList<String>();
				for(int i = 1 ; i <= md.getColumnCount() ; i++ ) {
					orders.add(md.getColumnName(i));
					csv.append("\""+md.getColumnName(i)+"\",") ;
				}
				// Turns the trailing comma of the header into CRLF; each data row is closed the
				// same way.
				csv.replace(csv.length()-1, csv.length(), "\r\n");
		
				int row = 0 ;
				OptionManager optMgr = OptionManager.getInstance() ;
				String  encoding    = (String)optMgr.getOption("KEY_FILE_WRITE_CHARSET");
				Boolean addEncoding = (Boolean)optMgr.getOption("KEY_FILE_SAVE_IS_BOM"); 
				// Uses the configured write charset if there is one, otherwise the JVM default.
				java.nio.charset.Charset charset = java.nio.charset.Charset.defaultCharset() ;
				if(encoding!=null) charset = TextEncodings.toCharset(encoding);
				
				while(rs.next()) {
					// hold the current row while the cancel confirmation is open
					while(confirmingCancel == true ) {
						Thread.sleep(200L);
					}
					// On the first row the file is created or truncated, the optional BOM U+FEFF
					// is written as the first character in the chosen charset, and the pending SQL
					// and header text is flushed.
					if(row == 0) {
						if(csv.length() > 0 ) {
							out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file) , charset ));
							if(addEncoding != null && addEncoding ==true) {
								out.write("\ufeff");
							}		
							out.write(csv.toString());
							csv.setLength(0);
						}
					}
					row ++;
					// A column whose read fails is written with the exception message, or a fixed
					// marker when there is none; null becomes (null) between qualifiers; numbers
					// are unquoted; CLOBs are read fully, byte arrays become hex, and timestamps
					// use the DB2 format.
					for(int i = 1 ; i <= md.getColumnCount() ; i++ ) {
						Object obj = null;
						try {
							obj = rs.getObject(i);
						}
						catch(Exception e) {
							obj = e.getMessage();
							if(obj == null) obj = "<MalformedInputException>" ;
						}
						if(obj == null) csv.append(qualifier+"(null)".toString()+qualifier+",");
						else {
							if(obj instanceof java.lang.Number) {
								csv.append(obj.toString()+",");
							}
							else {
								String str = null;
								if(obj instanceof java.sql.Clob ) {
									str = org.zendarex.develop.framework.util.StringUtils.getStringFromClob((java.sql.Clob)obj);
								}
								else if(obj instanceof byte[]){
									str = org.zendarex.develop.framework.util.BytesUtils.bytesToHexa((byte[])obj);
								}
								else if(obj instanceof java.sql.Timestamp) {
									str = org.zendarex.develop.framework.util.DateTimeUtil.getDB2Timestamp((java.sql.Timestamp)obj);
								}
								else {
									str = obj.toString();
								}
								// Qualifier characters inside a value are doubled; with '"', the
								// value He said "hi" is written as "He said ""hi""".
								csv.append(qualifier+str.replace(qualifier, qualifier+qualifier)+qualifier+",");
							}
						}
					}
					csv.replace(csv.length()-1, csv.length(), "\r\n");		
					// Cancellation is only checked at these flushes, so a cancel takes effect
					// after up to 256 KiB more output, and the running row count shown also only
					// changes here.
					if(csv.length() > 1024 * 256) {
						out.write(csv.toString());
						csv.setLength(0);
						if(this.cancelled == true && closing==false) {
							final int row2 = row ;
							PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
								public void run() {
									statusLabel.setText(Messages2.stoppedRowCountPrefix+" : "+row2+")");	
								}
							});
							return ;
						}
						final int row1 = row ;
						PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
							public void run() {
								statusLabel.setText(row1 + " " + Messages2.rowsWrittenSuffix);	
							}
						});
					}
				}
				// With no rows the file was never opened; on the UI thread the user is asked
				// whether to save a file holding only the SQL and header text still in the buffer.
				if(row == 0 ) {
					elapsedTimer.cancel();
					final java.nio.charset.Charset charset2 = charset ;
					PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
						public void run() {
							statusLabel.setText(Messages2.noDataStatus);	
							BufferedWriter out = null ;
							try {
								if(org.zendarex.develop.plugin.dialog.MessageDialog.openConfirm(getShell(), Messages2.messageTitle,
										  Messages2.noDataStatus+"\n"+Messages2.confirmSaveHeaderOnly )) {						
									out = new BufferedWriter(new OutputStreamWriter
										(new FileOutputStream(file), charset2 ));
									if(addEncoding != null && addEncoding ==true) {
										out.write("\ufeff");
									}		
									out.write(csv.toString());
									PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
										public void run() {
											statusLabel.setText(Messages2.savedRowCountPrefix+" : 0)");	
										}
									});
								}
							}
							catch(final Exception e) {
								PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
									public void run() {
										statusLabel.setText(Messages2.exportFailedStatus );									
										org.zendarex.develop.plugin.dialog.MessageDialog.openError(getShell() , Messages2.errorTitle, Messages2.exportFailedStatus, e);
									}
								});
							}
							finally {
								if(out != null ) try { out.close(); } catch(IOException e) {};
							}
						}
					});
				}
				else {
					// Writes whatever remains below the flush threshold and shows the final row
					// count.
					if(csv.length() > 0) {
						out.write(csv.toString());
						csv.setLength(0);
					}
					final int row1 = row ;
					PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
						public void run() {
							statusLabel.setText(Messages2.savedRowCountPrefix+" : "+row1+")");	
						}
					});
				}
		  }
		  catch(final Exception e) {
				PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
					public void run() {
						statusLabel.setText(Messages2.exportFailedStatus );									
						org.zendarex.develop.plugin.dialog.MessageDialog.openError(getShell() , Messages2.errorTitle, Messages2.exportFailedStatus, e);
					}
				});
		  }
		  finally {
			  // Also reached on the early return after a cancel, so the partially written file is
			  // closed.
			  if(out != null ) try { out.close(); } catch(IOException e) {}
		  }		
	}
	/**
	 * Same layout and row rendering as writeCsv, but it writes with FileWriter in the platform
	 * default encoding with no BOM, and for an empty result it only sets the status without
	 * creating a file.
	 */
	private void writeCsvFile(String sql, ResultSet rs , String qualifier, File file)  throws Exception {
		  FileWriter out = null ;
		  try {
				ResultSetMetaData md = rs.getMetaData();
				StringBuffer   csv = new StringBuffer();
				csv.append("SQL :\r\n\""+sql+"\""+"\r\n\r\n");				
				List<String> orders = new ArrayList<String>();
				for(int i = 1 ; i <= md.getColumnCount() ; i++ ) {
					orders.add(md.getColumnName(i));
					csv.append("\""+md.getColumnName(i)+"\",") ;
				}
				csv.replace(csv.length()-1, csv.length(), "\r\n");
				int row = 0 ;
				while(rs.next()) {
					// hold the current row while the cancel confirmation is open
					while(confirmingCancel == true ) {
						Thread.sleep(200L);
					}
					if(row == 0) {
						if(csv.length() > 0 ) {
							out = new FileWriter(file);
							out.write(csv.toString());
							csv.setLength(0);
						}
					}
					row ++;
					for(int i = 1 ; i <= md.getColumnCount() ; i++ ) {
						Object obj = null;
						try {
							obj = rs.getObject(i);
						}
						catch(Exception e) {
							obj = e.getMessage();
							if(obj == null) obj = "<MalformedInputException>" ;
						}
						if(obj == null) csv.append(qualifier+"(null)".toString()+qualifier+",");
						else {
							if(obj instanceof java.lang.Number) {
								csv.append(obj.toString()+",");
							}
							else {
								String str = null;
								if(obj instanceof java.sql.Clob ) {
									str = org.zendarex.develop.framework.util.StringUtils.getStringFromClob((java.sql.Clob)obj);
								}
								else if(obj instanceof byte[]){
									str = org.zendarex.develop.framework.util.BytesUtils.bytesToHexa((byte[])obj);
								}
								else if(obj instanceof java.sql.Timestamp) {
									str = org.zendarex.develop.framework.util.DateTimeUtil.getDB2Timestamp((java.sql.Timestamp)obj);
								}
								else {
									str = obj.toString();
								}
								csv.append(qualifier+str.replace(qualifier, qualifier+qualifier)+qualifier+",");
							}
						}
					}
					csv.replace(csv.length()-1, csv.length(), "\r\n");		
					if(csv.length() > 1024 * 256) {
						out.write(csv.toString());
						csv.setLength(0);
						if(this.cancelled == true && closing==false) {
							final int row2 = row ;
							PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
								public void run() {
									statusLabel.setText(Messages2.stoppedRowCountPrefix+" : "+row2+")");	
								}
							});
							return ;
						}
						final int row1 = row ;
						PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
							public void run() {
								statusLabel.setText(row1 + " " + Messages2.rowsWrittenSuffix);	
							}
						});
					}
				}
				if(row == 0 ) {
					PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
						public void run() {
							statusLabel.setText(Messages2.noDataStatus);									
						}
					});
				}
				else {
					if(csv.length() > 0) {
						out.write(csv.toString());
						csv.setLength(0);
					}
					final int row1 = row ;
					PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
						public void run() {
							statusLabel.setText(Messages2.savedRowCountPrefix+" : "+row1+")");	
						}
					});
				}
		  }
		  catch(final Exception e) {
				PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
					public void run() {
						statusLabel.setText(Messages2.exportFailedStatus );									
						org.zendarex.develop.plugin.dialog.MessageDialog.openError(getShell() , Messages2.errorTitle, Messages2.exportFailedStatus, e);
					}
				});
		  }
		  finally {
			  if(out != null ) try { out.close(); } catch(IOException e) {}
		  }		
	}	
	/**
	 * Prepares and runs one statement and returns its result set, or null when execute reports an
	 * update count so the caller writes no file. The previous statement is closed first, and the
	 * new one is kept in the field so cancel can interrupt it. startProgress and doneProgress
	 * bracket the execution through finally.
	 */
	private java.sql.ResultSet executeQuery(Connection conn, String sql) throws Exception {

		WorkbenchManager workbench = WorkbenchManager.getInstance();		
		org.zendarex.angelus.product.core.info.CatalogConnectionBase connInfo = workbench.getConnectionInfo(this.connectionName);

		ResultSet result = null;

		try {
			workbench.getInterfaceHandler() ;
			
			// For this kind of database the isolation is lowered to read-uncommitted; it stays so
			// for the remaining statements on the same connection.
			if(connInfo.getKindOfDB() == 1) {		
				conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);				
			}
			try { if(statement != null ) statement.close(); } catch(Exception e) {}
			statement = conn.prepareStatement(sql);
			workbench.startProgress(this , Messages2.executingQueryStatus + "...");
			if(statement.execute()) result = statement.getResultSet();
		}
		catch(OutOfMemoryError e) {
			// Rethrown with an out-of-memory message prefixed to the original text.
			throw new OutOfMemoryError(Messages2.outOfMemoryMessage+" ("+e.getMessage()+")");
		}
		catch(SQLException e) {
			SQLException se = e ;
			// A SQLException with error code -99999 is replaced by one carrying only the generic
			// query-error message; others are rethrown unchanged.
			if(se.getErrorCode() == -99999) {
				se = new SQLException(Messages2.queryErrorMessage + "\n") ;				
			} else if(connInfo.getKindOfDB() != 1) {
				connInfo.getKindOfDB();
			}
			throw se ;
		}
		catch(Exception e) { throw e ; }
		finally {
			workbench.doneProgress(this);
		}
		return result;
	}
	/**
	 * Opens a save dialog filtered to *.csv and all files, starting in the remembered
	 * "RunnerFilePath" or "/". The chosen file's parent directory is stored back so the next
	 * browse and the next dialog start there. Returns null when the user cancels.
	 */
	private String browseFile() {
		String path      = null ;
		Shell     parent = getShell() ;
		FileDialog fileDialog = 
			new FileDialog(parent , SWT.SAVE );
		fileDialog.setText("CSV Save");
		String[] filters = {"*.csv" , "*.*"} ;
		fileDialog.setFilterExtensions(filters);
		String oldPath = WorkbenchManager.getInstance().getFilePath("RunnerFilePath");
		if(oldPath != null) fileDialog.setFilterPath(oldPath);
		else fileDialog.setFilterPath("/");
		path = fileDialog.open();
		if(path != null ) {
			File file = new File(path);
			if(file != null ) WorkbenchManager.getInstance().putFilePath("RunnerFilePath", file.getParent());
		}
		return path ;
	}

	/**
	 * Only acts while an export runs. confirmingCancel is raised around the modal confirmation so
	 * the writer and the timer task wait. If the user confirms, the timer stops, running is
	 * cleared and the executing statement is cancelled through JDBC; if the user declines, closing
	 * is reset so any pending close is abandoned.
	 */
	public void cancel() {		
		if(running==true) {	
			confirmingCancel = true ;
			cancelled = org.zendarex.develop.plugin.dialog.MessageDialog.openConfirm(this.getShell(),
				Messages2.messageTitle,
				Messages2.confirmCancelExport) ;
			confirmingCancel = false ;
			if(cancelled == true) {
				if(elapsedTimer != null) elapsedTimer.cancel();
				elapsedTimer = null ;
				running = false ;
				if(this.statement != null ) {
					try {
						statement.cancel();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
			else closing = false ;
		}
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}	
	public void setImage(org.eclipse.swt.graphics.Image image) {
		this.image = image ;
	}	
	public org.eclipse.swt.graphics.Image getImage() {
		return image ;		
	}	
	
	/**
	 * Read by createDialogArea and by the worker to look up the connection, so it must be set
	 * before open.
	 */
	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}
	/**
	 * Initial editor text, split by delimiter in createDialogArea.
	 */
	public void setSql(String sql) {
		this.sqlText = sql;
	}
	public void setMode(int mode) {
		this.mode = mode ;
	}
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter ;
	}
	public void setTextQualifier(String qualifier) {
		this.textQualifier = qualifier ;
	}
	/**
	 * Timer-thread task that computes the time since the statement's startTime and shows it,
	 * through syncExec, with the statement prefix. No update is made while the dialog is closing
	 * or the cancel confirmation is open, or when the difference is not positive, such as after
	 * startTime is reset to 0. The last two characters of getElapseString's result are trimmed
	 * before display.
	 */
	private class ElapsedTimerTask extends TimerTask {
		private String prefix = "" ;
		public ElapsedTimerTask(String prefix) {
			this.prefix = prefix;
		}
		public void run() {
			long startTime = System.currentTimeMillis() ;
			long delayTimer = startTime - CsvExportDialog.this.startTime;
			if(delayTimer > 0 ) {
				final String elapsedTime = org.zendarex.develop.framework.util.DateTimeUtil.getElapseString(delayTimer, 3);
				PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
					public void run() {
						if(!closing && !confirmingCancel) elapsedLabel.setText(prefix+" "+Messages2.elapsedTimeLabel + "("+elapsedTime.substring(0 ,elapsedTime.length()-2 )+")");
					}
				});
			}
		}
	}
}
