/*
 * Lets the user edit one or more SQL statements, choose a target file, a value delimiter and the
 * file encoding, then runs each statement and writes each result set as a CSV file. Setters supply
 * the connection key, the SQL text and both delimiters before the dialog opens, and
 * createDialogArea reads them to build the widgets. Start (proecssSave) re-parses the edited text
 * and passes a worker Runnable to ThreadDispatcher.async. That worker drives getQurryResult and
 * saveResultSetToCSV for each statement and posts every widget change back through
 * Display.syncExec. Cancel and Close work with the running export only through the shared flags,
 * the shared prepareStmt and the timer.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.functions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sub.sqlHistory.HistorySQL;
import org.zendarex.angelus.product.functions.sub.sqlHistory.HistorySQLManager;
import org.zendarex.angelus.product.preferences.page.FileOptionsPreferencePage;
import org.zendarex.develop.framework.util.BytesUtils;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.zendarex.develop.plugin.utils.sql.SQLReconstruct;
import org.zendarex.develop.plugin.utils.sql.SQLString;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.ui.PlatformUI;

/**
 * A modal dialog whose Start button does not close it. The dialog stays open to show progress,
 * elapsed time and the outcome of each export, and it is dismissed through close().
 */
public class ExportToCsvDialog extends Dialog
{
	/**
	 * Hidden until an export starts, and hidden again in the worker's finally block.
	 */
	private ProgressBar progressBar = null;
	
	private String title = NLS_Constants.DIALOG_Dialog;
	private Image image = null;
	
	/**
	 * Built from the SQL given by setSqlStmt to fill the editor, then rebuilt from the edited text
	 * at Start. The worker reads the statements from it by index.
	 */
	private SQLReconstruct recon = null;
	private String sqlStmt = null;
	private String connectionKey = null;
	private int isolationLevel = -1;
	/**
	 * Separator between statements. It is used both to split the editor text and to join
	 * statements when the editor is filled, so both directions stay consistent.
	 */
	private String sqlDelimiterChar = null;
	/**
	 * Only chooses the combo's initial entry. The worker uses whatever text the combo holds at
	 * Start.
	 */
	private String csvDelimiterChar = null;
	/**
	 * Statement of the running query, kept in a field so cancel() on the UI thread can reach it
	 * while the worker waits in execute or next. getQurryResult closes the previous statement
	 * before preparing a new one.
	 */
	private PreparedStatement prepareStmt = null;
	
	private StyledText styledText = null;
	private Text filePathText = null;
	private Button filePathButton = null;
	private Combo delimiterCb = null;
	private Label textLabel = null;
	private Label elapsedLabel = null;
	private Button settingBtn = null;
	
	/**
	 * True while an export runs. proecssSave sets it; cancel() clears it on confirmation, and so
	 * does the worker's finally block. close() uses it to decide whether it may close at once.
	 */
	private boolean isStart = false;
	/**
	 * Set when the user confirms the cancel. The worker checks it before each statement, after
	 * each statement and at every buffer flush.
	 */
	private boolean isCancel = false;
	/**
	 * Set by close(). While it is true, the worker skips its widget updates and error popups, and
	 * ElapsedTimer stops touching the label.
	 */
	private boolean isClose = false;
	/**
	 * True only while the cancel confirmation is open. Row writing sleeps in 200 ms steps and the
	 * elapsed label freezes, so the export does not carry on past the question.
	 */
	private boolean isWait = false;
	/**
	 * A new Timer is created for each statement. It is cancelled in the worker's finally block, in
	 * cancel() and when a result has no rows.
	 */
	private Timer timer = null;
	/**
	 * Wall-clock milliseconds at the start and end of the current statement, reset to zero for
	 * each statement. ElapsedTimer reads startTime, and the SQL history entry records both values.
	 */
	private long startTime = 0;
	private long endTime = 0;
	
	public ExportToCsvDialog(Shell parentShell)
	{
		super(parentShell);
		// Default style: modal to the parent shell, resizable and maximizable.
		setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
	}
	
	public ExportToCsvDialog(Shell parentShell, int style)
	{
		// The caller's style replaces the default set entirely.
		super(parentShell);
		setShellStyle(style);
	}
	
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(NLS_Constants.LABEL_EXPORT_TO_CSV);
		
		// Centers a 600x500 window over the parent. For example, a parent at (100,50) sized
		// 1000x800 gives x = 100 + 500 - 300 = 300 and y = 50 + 400 - 250 = 200. The same size is
		// the minimum, so the editor and the option rows keep their room.
		Point thisSize = new Point(600, 500);
		newShell.setMinimumSize(thisSize);
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		
		int newLocationX = parentPoint.x + (parentSize.x / 2 - thisSize.x / 2);
		int newLocationY = parentPoint.y + (parentSize.y / 2 - thisSize.y / 2);
		newShell.setLocation(newLocationX, newLocationY);
		
		if (image != null) {
			newShell.setImage(image);
		}
	}
	
	/**
	 * Builds, from top to bottom, the SQL editor, the file row, the delimiter and encoding rows, a
	 * progress bar and two status labels, then fills the editor. The connection key, the SQL text
	 * and the SQL separator must be set before open(), because this method reads them.
	 */
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite)super.createDialogArea(parent);
		
		GridLayout gridLayout = new GridLayout(1, false);
		composite.setLayout(gridLayout);
		
		this.styledText = createTextViewer(composite);
		
		// connInfo only decides, in the loop at the end, whether the comment-stripped form of each
		// statement is shown.
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(this.connectionKey);
		
		Label tempLabel = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		ResourceFactory.applyFont(tempLabel, "BASE_TEXT_FONT");
		tempLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Composite subComposite = new Composite(composite, SWT.NONE);
		gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		subComposite.setLayout(gridLayout);
		subComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label label = new Label(subComposite, SWT.NONE);
		label.setText(NLS_Constants.LABEL_File_Name);
		label.setLayoutData(new GridData(SWT.BEGINNING));
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		this.filePathText = new Text(subComposite, SWT.BORDER);
		ResourceFactory.applyFont(this.filePathText, "BASE_TEXT_FONT");
		this.filePathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		String filePath = PluginInstance.getInstance().getFilePath("RunnerFilePath");
		
		if (filePath == null) {
			filePath = "/";
		}
		// Pre-fills the remembered directory plus a trailing backslash, so the user only types the
		// file name. With no remembered path, the text starts as "/" followed by a backslash.
		this.filePathText.setText(new StringBuilder(String.valueOf(filePath)).append("\\").toString());
		this.filePathText.addVerifyListener(new VerifyListener()
		{
			public void verifyText(VerifyEvent e)
			{
				Text text = (Text)e.getSource();
				String input = e.text;
				// Only an input that equals exactly one of these characters is inspected. Anything
				// else passes without a balloon.
				if ((input.equals("\\")) || (input.equals("/")) || (input.equals(":")) || (input.equals("?")) || (input.equals("*")) || (input.equals("\"")) || (input.equals("<")) || (input.equals(">")) || (input.equals("|")))
				{
					ToolTip toolTip = new ToolTip(text.getShell(), SWT.BALLOON);
					toolTip.setAutoHide(true);
					toolTip.setMessage(new StringBuilder(String.valueOf(NLS_Constants.MESSAGE_File_Name_Error)).append("\n\t \\, /, *, ?, \", <, >, | ").toString());
					toolTip.setVisible(true);
					// Path separators are still accepted, only the warning is shown
					if ((!input.equals(":")) && (!input.equals("\\"))) {
						e.doit = false;
					}
				}
			}
		});
		this.filePathButton = new Button(subComposite, SWT.PUSH);
		ResourceFactory.applyFont(this.filePathButton, "BASE_TEXT_FONT");
		this.filePathButton.setLayoutData(new GridData(3));
		this.filePathButton.setText("...");
		this.filePathButton.setToolTipText(NLS_Constants.LABEL_File_Path);
		this.filePathButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// A cancelled file dialog returns null, which leaves the typed path unchanged.
				String filePath = ExportToCsvDialog.this.getFilePath();
				if (filePath != null) {
					ExportToCsvDialog.this.filePathText.setText(filePath);
				}
			}
		});
		label = new Label(subComposite, SWT.NONE);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		label.setText(NLS_Constants.TEXT_Character_Delimiter);
		label.setLayoutData(new GridData(SWT.BEGINNING));
		// DROP_DOWN makes the combo editable, so text outside the four presets can be typed as the
		// delimiter.
		this.delimiterCb = new Combo(subComposite, SWT.DROP_DOWN);
		ResourceFactory.applyFont(this.delimiterCb, "BASE_TEXT_FONT");
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);
		gridData.widthHint = 30;
		this.delimiterCb.setLayoutData(gridData);
		this.delimiterCb.add("\"");
		this.delimiterCb.add("!");
		this.delimiterCb.add("@");
		this.delimiterCb.add("$");
		// With no preset, the double quote is selected. A preset found in the list is selected.
		// Any other preset is shown as typed text.
		if ((this.csvDelimiterChar == null) || (this.csvDelimiterChar.length() == 0))
		{
			this.delimiterCb.select(0);
		}
		else if (this.delimiterCb.indexOf(this.csvDelimiterChar) >= 0)
		{
			this.delimiterCb.select(this.delimiterCb.indexOf(this.csvDelimiterChar));
		}
		else
		{
			this.delimiterCb.setText(this.csvDelimiterChar);
		}
		final Label csLabel = new Label(subComposite, SWT.NONE);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.horizontalSpan = 2;
		csLabel.setLayoutData(gridData);
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		// Shows the write charset and BOM option saved in OptionsInstance, or the platform default
		// charset when no charset is stored. saveResultSetToCSV reads the same two keys at the
		// moment it writes.
		String encoding = (String)optionsInstance.getStyle("KEY_FILE_WRITE_CHARSET");
		Boolean isBom = (Boolean)optionsInstance.getStyle("KEY_FILE_SAVE_IS_BOM");
		StringBuffer sb = new StringBuffer();
		sb.append(NLS_Constants.TEXT_CURRENT_ENCODING).append(" : ");
		if (encoding != null)
		{
			sb.append(encoding);
			if (isBom.booleanValue()) {
				sb.append("(").append(NLS_Constants.TEXT_WITH_BOM).append(")");
			}
		}
		else
		{
			sb.append(NLS_Constants.LABEL_DEFAULT).append("(").append(Charset.defaultCharset().name()).append(")");
		}
		csLabel.setText(sb.toString());
		ResourceFactory.applyFont(csLabel, "BASE_TEXT_FONT");
		
		this.settingBtn = new Button(subComposite, SWT.PUSH);
		this.settingBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		this.settingBtn.setText("...");
		ResourceFactory.applyFont(this.settingBtn, "BASE_TEXT_FONT");
		this.settingBtn.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Opens the file options page in its own preference dialog. After the dialog
				// closes, the two options are re-read, so the label shows what the next export
				// will use. pack() resizes the label to fit the new text.
				IPreferencePage page = new FileOptionsPreferencePage(NLS_Constants.TITLE_FILE_OPTIONS);
				
				PreferenceManager mgr = new PreferenceManager();
				IPreferenceNode node = new PreferenceNode("Encoding", page);
				mgr.addToRoot(node);
				PreferenceDialog dialog = new PreferenceDialog(Display.getDefault().getActiveShell(), mgr);
				dialog.create();
				dialog.setMessage(page.getTitle());
				dialog.open();
				
				String csName = (String)optionsInstance.getStyle("KEY_FILE_WRITE_CHARSET");
				Boolean isBom = (Boolean)optionsInstance.getStyle("KEY_FILE_SAVE_IS_BOM");
				StringBuffer sb = new StringBuffer();
				sb.append(NLS_Constants.TEXT_CURRENT_ENCODING).append(" : ");
				if (csName != null)
				{
					sb.append(csName);
					if (isBom.booleanValue()) {
						sb.append("(").append(NLS_Constants.TEXT_WITH_BOM).append(")");
					}
				}
				else
				{
					sb.append(NLS_Constants.LABEL_DEFAULT).append("(").append(Charset.defaultCharset().name()).append(")");
				}
				csLabel.setText(sb.toString());
				csLabel.pack();
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		tempLabel = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		ResourceFactory.applyFont(tempLabel, "BASE_TEXT_FONT");
		tempLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Indeterminate, so it only signals activity. Row counts appear in textLabel and time
		// appears in elapsedLabel.
		this.progressBar = new ProgressBar(composite, SWT.HORIZONTAL | SWT.INDETERMINATE);
		ResourceFactory.applyFont(this.progressBar, "BASE_TEXT_FONT");
		this.progressBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.progressBar.setVisible(false);
		
		this.textLabel = new Label(composite, SWT.NONE);
		ResourceFactory.applyFont(this.textLabel, "BASE_TEXT_FONT");
		this.textLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		this.elapsedLabel = new Label(composite, SWT.NONE);
		ResourceFactory.applyFont(this.elapsedLabel, "BASE_TEXT_FONT");
		this.elapsedLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		ResourceFactory.applyThemeCompositeColor(parent);
		
		// Splits the preset SQL with the separator. On a z/OS connection each statement is shown
		// without comments; otherwise its text is shown as given. A null entry shows as an empty
		// statement.
		this.recon = new SQLReconstruct(this.sqlStmt, this.sqlDelimiterChar);
		for (int i = 0; (i < this.recon.getSqlSize()); i++)
		{
			String sqlStmt = null;
			SQLString sqlString = this.recon.getSql(i);
			if (sqlString != null)
			{
				if (connInfo.isConnectedToZOS()) {
					sqlStmt = sqlString.getRmCommentSql();
				} else {
					sqlStmt = sqlString.getSql();
				}
			}
			else {
				sqlStmt = "";
			}
			// statements stay apart, so the text parses into the same statements again at Start
			if (i > 0) {
				this.styledText.append(this.sqlDelimiterChar + "\n");
			}
			this.styledText.append(sqlStmt);
		}
		return composite;
	}
	
	private StyledText createTextViewer(Composite parent)
	{
		// Wraps the editor in an InputTextViewer with SQL comment and content partitions and SQL
		// syntax colouring. The StyledText is registered with the shared style manager so font and
		// colour options apply to it.
		InputTextViewer sourceViewer = new InputTextViewer(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		
		FastPartitioner partitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(), new String[] {"__sql_comment", "__sql_content"});
		
		sourceViewer.setDocumentPartitioner(partitioner);
		sourceViewer.setCongigure(new SQLSyntaxConfiguration());
		
		StyledText styledText = sourceViewer.getStyledText();
		styledText.setMargins(5, 0, 5, 0);
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		optionsInstance.getResourceStyleManager().addText(styledText);
		ResourceFactory.applyInputColor(styledText);
		
		// The fill flags let the editor take all spare space when the dialog grows.
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 2;
		sourceViewer.setLayoutData(gridData);
		return styledText;
	}
	
	protected void createButtonsForButtonBar(Composite parent)
	{
		Button bt = null;
		// Start is the default button. Cancel stays disabled until the worker enables it when an
		// export begins.
		bt = createButton(parent, IDialogConstants.OK_ID, NLS_Constants.LABEL_START, true);
		bt = createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.LABEL_CANCEL, false);
		bt = createButton(parent, IDialogConstants.CLOSE_ID, NLS_Constants.BUTTON_CLOSE, false);
		
		bt = getButton(IDialogConstants.CANCEL_ID);
		bt.setEnabled(false);
		
		ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	protected void buttonPressed(int buttonId)
	{
		// Start runs proecssSave instead of closing, Cancel only stops an export, and Close goes
		// through close(). Other ids fall back to the standard handling.
		switch (buttonId)
		{
		case IDialogConstants.CLOSE_ID: 
			close();
			
			break;
		case IDialogConstants.CANCEL_ID: 
			cancel();
			
			break;
		case IDialogConstants.OK_ID: 
			proecssSave();
			
			break;
		default: 
			super.buttonPressed(buttonId);
		}
	}
	
	/**
	 * When idle (isStart false), the dialog closes at once. During an export, cancel() asks for
	 * confirmation. If the user declines, cancel() clears isClose and this returns false, so the
	 * dialog stays open. If the user confirms, isCancel is set and the dialog closes while the
	 * worker winds down, skipping its widget updates because isClose stays true.
	 */
	public boolean close()
	{
		this.isClose = true;
		cancel();
		
		if (((this.isClose) && (this.isCancel)) || (!this.isStart)) {
			return super.close();
		}
		return false;
	}
	
	/**
	 * Validates the input, then starts the export. It re-parses the editor text, asks for
	 * confirmation when there are several statements, forces a .csv extension, checks the
	 * delimiter and the target, asks before overwriting, and sets isStart before handing off to
	 * the worker.
	 */
	private void proecssSave()
	{
		this.recon = new SQLReconstruct(this.styledText.getText(), this.sqlDelimiterChar);
		
		// An empty text, or a text holding only separators, parses to no statements. The user is
		// told and nothing starts.
		if (this.recon.getSqlSize() == 0)
		{
			MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Confirm, NLS_Constants.MESSAGE_Set_InputSQL);
			return;
		}
		
		if ((this.recon.getSqlSize() > 1) && 
			(!MessageDialog.openConfirm(getShell(), NLS_Constants.DIALOG_Confirm, NLS_Constants.MESSAGE_ExportToCsvDialog_0)))
		{
			return;
		}
		String filePath = this.filePathText.getText();
		String[] filePathStr = Utils.getSplitFileName(filePath);
		// The path is kept as typed when the second part from Utils.getSplitFileName is .CSV in
		// any letter case. Otherwise both parts are rejoined and ".csv" is appended.
		if ((filePathStr[1].length() == 0) || (!filePathStr[1].equalsIgnoreCase(".CSV")))
		{
			filePath = filePathStr[0];
			if (!filePathStr[1].equalsIgnoreCase(".CSV")) {
				filePath = new StringBuilder(String.valueOf(filePath)).append(filePathStr[1]).toString();
			}
			filePath = new StringBuilder(String.valueOf(filePath)).append(".csv").toString();
		}
		File file = new File(filePath);
		// An empty delimiter is replaced by a double quote with a red warning, and the export
		// still proceeds with it. The directory check in the other branch runs only when a
		// delimiter was given.
		if (this.delimiterCb.getText().trim().length() == 0)
		{
			this.delimiterCb.setText("\"");
			this.textLabel.setText(NLS_Constants.TEXT_NotSetCharDelimiter);
			this.textLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
		}
		else
		{
			if ((file == null) || (file.isDirectory()))
			{
				this.textLabel.setText(NLS_Constants.TEXT_NotSetFileName);
				this.textLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
				return;
			}
			this.textLabel.setText("");
			this.textLabel.setForeground(null);
		}
		if (file.exists()) {
			if (!MessageDialog.openConfirm(getShell(), NLS_Constants.DIALOG_Confirm, NLS_Constants.MESSAGE_Duplicate_file_Overwrite)) {
				return;
			}
		}
		this.isCancel = false;
		this.isStart = true;
		
		// Only failures of the hand-off itself land in this catch. Errors during the export are
		// reported by the worker.
		if ((this.connectionKey != null) && (this.recon != null)) {
			try
			{
				saveToCsvForCharset(filePath, this.delimiterCb.getText().trim());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private Charset getEncodingCharset(String charsetName)
	{
		Charset cs = null;
		if (charsetName.indexOf(NLS_Constants.LABEL_DEFAULT) != -1) {
			cs = Charset.defaultCharset();
		} else {
			cs = FileOptionsInfo.getCharset(charsetName);
		}
		return cs;
	}
	
	/**
	 * Runs all parsed statements in one transaction on a connection from ConnectionInfo. Each
	 * result set goes to its own file: the first to selected, and statement i (i > 0) to selected
	 * with "(i)" before the last dot. The work runs inside a Runnable named "Save CSV File", and
	 * every widget access inside it goes through syncExec.
	 */
	private void saveToCsvForCharset(final String selected, final String charDelimiter)
		throws Exception
	{
		ThreadDispatcher.async(new Runnable()
		{
			public void run()
			{
				ConnectionInfo tConnectionInfo = PluginInstance.getInstance().getConnectionInfo(ExportToCsvDialog.this.connectionKey);
				Connection conn = null;
				ResultSet resultset = null;
				// Locks the inputs and enables Cancel before the connection is made, so the file,
				// delimiter and encoding cannot change mid-export.
				PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
				{
					public void run()
					{
						ExportToCsvDialog.this.getButton(IDialogConstants.OK_ID).setEnabled(false);
						ExportToCsvDialog.this.getButton(IDialogConstants.CANCEL_ID).setEnabled(true);
						ExportToCsvDialog.this.filePathText.setEnabled(false);
						ExportToCsvDialog.this.filePathButton.setEnabled(false);
						ExportToCsvDialog.this.delimiterCb.setEnabled(false);
						ExportToCsvDialog.this.settingBtn.setEnabled(false);
						ExportToCsvDialog.this.textLabel.setText(NLS_Constants.TEXT_MakeNewConnection);
						ExportToCsvDialog.this.progressBar.setVisible(true);
					}
				});
				try
				{
					try
					{
						conn = tConnectionInfo.getConnection();
						PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
						{
							public void run()
							{
								ExportToCsvDialog.this.textLabel.setText("");
								ExportToCsvDialog.this.progressBar.setVisible(true);
							}
						});
						// Read-committed isolation with manual commit makes all statements share
						// one transaction, committed after the loop or rolled back on error.
						// checkOut marks the connection as in use until checkIn runs in the
						// finally block.
						conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
						conn.setAutoCommit(false);
						tConnectionInfo.checkOut(conn);
						// No new statement starts once isCancel is set. A statement already
						// running is interrupted only through prepareStmt.cancel() in cancel().
						for (int i = 0; (i < ExportToCsvDialog.this.recon.getSqlSize()) && (!ExportToCsvDialog.this.isCancel); i++)
						{
							SQLString sqlString = ExportToCsvDialog.this.recon.getSql(i);
							if (sqlString != null)
							{
								ExportToCsvDialog.this.startTime = 0L;
								ExportToCsvDialog.this.endTime = 0L;
								
								String sqlStmt = sqlString.getSql();
								if ((sqlStmt != null) && (sqlStmt.trim().length() > 0))
								{
									if (sqlStmt != null)
									{
										// Drop a leading '/' unless it opens a comment
										StringBuffer sb = new StringBuffer(sqlStmt.trim());
										if ((sb.length() > 0) && (sb.charAt(0) == '/') && (sb.length() > 1) && (sb.charAt(1) != '*')) {
											sb.deleteCharAt(0);
										}
										sqlStmt = sb.toString();
									}
									try
									{
										ExportToCsvDialog.this.startTime = System.currentTimeMillis();
										ExportToCsvDialog.this.timer = new Timer("Expert To CSV Timer");
										// Refreshes the elapsed label every 100 ms, prefixed
										// "SQL(n)" with n counting from 1.
										ExportToCsvDialog.this.timer.schedule(new ElapsedTimer(new StringBuilder("SQL(").append(i + 1).append(")").toString()), 100L, 100L);
										
										resultset = ExportToCsvDialog.this.getQurryResult(conn, sqlStmt);
										// A null result means execute() reported an update count.
										// No file is written for that statement, but it is still
										// recorded in the history.
										if (resultset != null)
										{
											// Further statements are written to "name(i).csv"
											String filePath = null;
											if (i > 0)
											{
												// For example, selected "C:\out\data.csv" with i = 2
												// gives "C:\out\data(2).csv". Because i starts at 0,
												// the second statement's file gets "(1)".
												StringBuffer sb = new StringBuffer(selected);
												int ptr = sb.lastIndexOf(".");
												if (ptr < 0) {
													sb.append(new StringBuilder("(").append(i).append(")").toString());
												} else {
													sb.insert(ptr, new StringBuilder("(").append(i).append(")").toString());
												}
												filePath = sb.toString();
											}
											else
											{
												filePath = selected;
											}
											// saveResultSetToCSV shows its own errors and does not
											// rethrow exceptions. A failed write therefore neither
											// rolls back the transaction nor stops the later
											// statements.
											ExportToCsvDialog.this.saveResultSetToCSV(filePath, sqlStmt, resultset, charDelimiter);
										}
									}
									catch (Exception e1)
									{
										throw e1;
									}
									finally
									{
										// endTime is taken here so the history entry covers both
										// execution and writing. It is set even when the statement
										// failed and the exception was rethrown.
										ExportToCsvDialog.this.endTime = System.currentTimeMillis();
										try
										{
											if (resultset != null) {
												resultset.close();
											}
										}
										catch (Exception ignored) {}
										try
										{
											if (ExportToCsvDialog.this.timer != null) {
												ExportToCsvDialog.this.timer.cancel();
											}
										}
										catch (Exception ignored) {}
									}
								}
								// A cancel returns before the history entry and before the commit.
								// The outer finally block still releases the connection and
								// restores the widgets.
								if (ExportToCsvDialog.this.isCancel)
								{
									PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
									{
										public void run()
										{
											ExportToCsvDialog.this.textLabel.setText(NLS_Constants.TEXT_CanceledByUserRequest);
										}
									});
									return;
								}
								// Each completed statement is logged to the connection's SQL
								// history with its start and end times, and the history is flushed
								// at once.
								HistorySQLManager sqlHistoryManager = HistorySQLManager.getInstance();
								HistorySQL sqlHistory = sqlHistoryManager.getHistorySQL(tConnectionInfo.getConnectionKey());
								sqlHistory.appendSql(NLS_Constants.LABEL_SQLNOTE, ExportToCsvDialog.this.startTime, ExportToCsvDialog.this.endTime, sqlStmt);
								sqlHistory.flush();
							}
						}
						try
						{
							// A failed commit is ignored, and the completion text is shown either
							// way.
							conn.commit();
						}
						catch (Exception ignored) {}
						PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
						{
							public void run()
							{
								ExportToCsvDialog.this.textLabel.setText(NLS_Constants.TEXT_COMPLETED);
							}
						});
					}
					catch (Exception e)
					{
						// Any failure rolls back the whole transaction. Files already written by
						// earlier statements stay on disk. The error popup is skipped when the
						// dialog is closing.
						try
						{
							conn.rollback();
						}
						catch (Exception ignored) {}
						if (!ExportToCsvDialog.this.isClose) {
							PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
							{
								public void run()
								{
									ExportToCsvDialog.this.textLabel.setText(NLS_Constants.MESSAGE_Error_Saved);
									MessageDialog.openError(ExportToCsvDialog.this.getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Error_SQL_Running, e);
								}
							});
						}
					}
				}
				finally
				{
					// Runs on every exit path, including cancel and error. It clears isStart and
					// returns the connection, restores the inputs unless the dialog is closing,
					// closes the last statement, and resets the connection if it is still open.
					ExportToCsvDialog.this.isStart = false;
					tConnectionInfo.checkIn(conn);
					if (!ExportToCsvDialog.this.isClose) {
						PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
						{
							public void run()
							{
								ExportToCsvDialog.this.getButton(IDialogConstants.OK_ID).setEnabled(true);
								ExportToCsvDialog.this.getButton(IDialogConstants.CANCEL_ID).setEnabled(false);
								ExportToCsvDialog.this.filePathText.setEnabled(true);
								ExportToCsvDialog.this.filePathButton.setEnabled(true);
								ExportToCsvDialog.this.delimiterCb.setEnabled(true);
								ExportToCsvDialog.this.settingBtn.setEnabled(true);
								if (ExportToCsvDialog.this.timer != null) {
									ExportToCsvDialog.this.timer.cancel();
								}
								ExportToCsvDialog.this.progressBar.setVisible(false);
							}
						});
					}
					// The delimiter used is stored under KEY_CSV_DELIMITER even after a failure or
					// a cancel.
					OptionsInstance.getInstance().putStyle("KEY_CSV_DELIMITER", charDelimiter);
					if (resultset != null) {
						try
						{
							resultset.close();
						}
						catch (Exception ignored) {}
					}
					if (ExportToCsvDialog.this.prepareStmt != null) {
						try
						{
							ExportToCsvDialog.this.prepareStmt.close();
						}
						catch (Exception ignored) {}
					}
					try
					{
						if ((conn != null) && (!conn.isClosed())) {
							tConnectionInfo.resetConnection(conn);
						}
					}
					catch (SQLException ignored) {}
				}
			}
		}, "Save CSV File");
	}
	
	private void saveToCsv(File file, final String charDelimiter)
		throws Exception
	{
		ThreadDispatcher.async(new Runnable()
		{
			public void run()
			{
				ConnectionInfo tConnectionInfo = PluginInstance.getInstance().getConnectionInfo(ExportToCsvDialog.this.connectionKey);
				
				Connection conn = null;
				ResultSet resultset = null;
				PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
				{
					public void run()
					{
						ExportToCsvDialog.this.getButton(IDialogConstants.OK_ID).setEnabled(false);
						ExportToCsvDialog.this.getButton(IDialogConstants.CANCEL_ID).setEnabled(true);
						ExportToCsvDialog.this.textLabel.setText(NLS_Constants.TEXT_MakeNewConnection);
						ExportToCsvDialog.this.progressBar.setVisible(true);
					}
				});
				try
				{
					try
					{
						conn = tConnectionInfo.getConnection();
						PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
						{
							public void run()
							{
								ExportToCsvDialog.this.textLabel.setText("");
								ExportToCsvDialog.this.progressBar.setVisible(true);
							}
						});
						conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
						conn.setAutoCommit(false);
						tConnectionInfo.checkOut(conn);
						for (int i = 0; (i < ExportToCsvDialog.this.recon.getSqlSize()) && (!ExportToCsvDialog.this.isCancel); i++)
						{
							SQLString sqlString = ExportToCsvDialog.this.recon.getSql(i);
							if (sqlString != null)
							{
								ExportToCsvDialog.this.startTime = 0L;
								ExportToCsvDialog.this.endTime = 0L;
								
								String sqlStmt = sqlString.getSql();
								if ((sqlStmt != null) && (sqlStmt.trim().length() > 0))
								{
									if (sqlStmt != null)
									{
										StringBuffer sb = new StringBuffer(sqlStmt.trim());
										
										if ((sb.length() > 0) && (sb.charAt(0) == '/') && (sb.length() > 1) && (sb.charAt(1) != '*')) {
											sb.deleteCharAt(0);
										}
										sqlStmt = sb.toString();
									}
									try
									{
										ExportToCsvDialog.this.startTime = System.currentTimeMillis();
										ExportToCsvDialog.this.timer = new Timer("Expert To CSV Timer");
										ExportToCsvDialog.this.timer.schedule(new ElapsedTimer(new StringBuilder("SQL(").append(i + 1).append(")").toString()), 100L, 100L);
										
										resultset = ExportToCsvDialog.this.getQurryResult(conn, sqlStmt);
										if (resultset != null)
										{
											File writeFile = null;
											if (i > 0)
											{
												StringBuffer nameSb = new StringBuffer(file.getName());
												int ptr = nameSb.lastIndexOf(".");
												if (ptr < 0) {
													nameSb.append(new StringBuilder("(").append(i).append(")").toString());
												} else {
													nameSb.insert(ptr, new StringBuilder("(").append(i).append(")").toString());
												}
												writeFile = new File(file.getParent(), nameSb.toString());
											}
											else
											{
												writeFile = file;
											}
											ExportToCsvDialog.this.saveResultSetToCSV(sqlStmt, resultset, charDelimiter, writeFile);
										}
									}
									catch (Exception e1)
									{
										throw e1;
									}
									finally
									{
										ExportToCsvDialog.this.endTime = System.currentTimeMillis();
										try
										{
											if (resultset != null) {
												resultset.close();
											}
										}
										catch (Exception ignored) {}
										try
										{
											if (ExportToCsvDialog.this.timer != null) {
												ExportToCsvDialog.this.timer.cancel();
											}
										}
										catch (Exception ignored) {}
									}
								}
								if (ExportToCsvDialog.this.isCancel)
								{
									PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
									{
										public void run()
										{
											ExportToCsvDialog.this.textLabel.setText(NLS_Constants.TEXT_CanceledByUserRequest);
										}
									});
									return;
								}
								HistorySQLManager sqlHistoryManager = HistorySQLManager.getInstance();
								HistorySQL sqlHistory = sqlHistoryManager.getHistorySQL(tConnectionInfo.getConnectionKey());
								sqlHistory.appendSql(NLS_Constants.LABEL_SQLNOTE, ExportToCsvDialog.this.startTime, ExportToCsvDialog.this.endTime, sqlStmt);
								sqlHistory.flush();
							}
						}
						try
						{
							conn.commit();
						}
						catch (Exception ignored) {}
						PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
						{
							public void run()
							{
								ExportToCsvDialog.this.textLabel.setText(NLS_Constants.TEXT_COMPLETED);
							}
						});
					}
					catch (Exception e)
					{
						try
						{
							conn.rollback();
						}
						catch (Exception ignored) {}
						if (!ExportToCsvDialog.this.isClose) {
							PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
							{
								public void run()
								{
									ExportToCsvDialog.this.textLabel.setText(NLS_Constants.MESSAGE_Error_Saved);
									MessageDialog.openError(ExportToCsvDialog.this.getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Error_SQL_Running, e);
								}
							});
						}
					}
				}
				finally
				{
					ExportToCsvDialog.this.isStart = false;
					tConnectionInfo.checkIn(conn);
					if (!ExportToCsvDialog.this.isClose) {
						PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
						{
							public void run()
							{
								ExportToCsvDialog.this.getButton(IDialogConstants.OK_ID).setEnabled(true);
								ExportToCsvDialog.this.getButton(IDialogConstants.CANCEL_ID).setEnabled(false);
								if (ExportToCsvDialog.this.timer != null) {
									ExportToCsvDialog.this.timer.cancel();
								}
								ExportToCsvDialog.this.progressBar.setVisible(false);
							}
						});
					}
					if (resultset != null) {
						try
						{
							resultset.close();
						}
						catch (Exception ignored) {}
					}
					if (ExportToCsvDialog.this.prepareStmt != null) {
						try
						{
							ExportToCsvDialog.this.prepareStmt.close();
						}
						catch (Exception ignored) {}
					}
					try
					{
						if ((conn != null) && (!conn.isClosed())) {
							tConnectionInfo.resetConnection(conn);
						}
					}
					catch (SQLException ignored) {}
				}
			}
		}, "Save CSV File");
	}
	
	/**
	 * Writes one result set as CSV to the path selected. The layout is "SQL :", then the SQL in
	 * double quotes and a blank line, then the quoted column names, then one line per row, all
	 * ending in CRLF. Numbers are written bare; every other value, including "(null)" for SQL
	 * NULL, is wrapped in the delimiter. For example, with delimiter " and columns ID and NAME,
	 * the header is "ID","NAME" and a row is 7,"abc". Exceptions are shown in a dialog instead of
	 * being thrown.
	 */
	private void saveResultSetToCSV(String selected, String sqlStmt, ResultSet resultset, String delimiter)
		throws Exception
	{
		Writer out = null;
		try
		{
			ResultSetMetaData metaData = resultset.getMetaData();
			
			StringBuffer sb = new StringBuffer();
			// The header stays in the buffer until the first row arrives, so a query with no rows
			// creates no file unless the user asks for one below.
			sb.append(new StringBuilder("SQL :\r\n\"").append(sqlStmt).append("\"").append("\r\n\r\n").toString());
			
			List<String> columnList = new ArrayList<>();
			for (int i = 1; i <= metaData.getColumnCount(); i++)
			{
				columnList.add(metaData.getColumnName(i));
				sb.append(new StringBuilder("\"").append(metaData.getColumnName(i)).append("\"").append(",").toString());
			}
			// Replaces the comma after the last column name with CRLF. Each row below ends the
			// same way.
			sb.replace(sb.length() - 1, sb.length(), "\r\n");
			
			int rowCnt = 0;
			
			OptionsInstance optionsInstance = OptionsInstance.getInstance();
			String csName = (String)optionsInstance.getStyle("KEY_FILE_WRITE_CHARSET");
			Boolean isBom = (Boolean)optionsInstance.getStyle("KEY_FILE_SAVE_IS_BOM");
			// With no charset option stored, the platform default charset is used.
			Charset charset = Charset.defaultCharset();
			if (csName != null) {
				charset = FileOptionsInfo.getCharset(csName);
			}
			while (resultset.next())
			{
				// Pause while the cancel confirmation is open
				while (this.isWait) {
					Thread.sleep(200L);
				}
				// The file is opened on the first row. The header always sits in sb at that point,
				// so out is set before any chunk flush needs it.
				if ((rowCnt == 0) && (sb.length() > 0))
				{
					out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(selected), charset));
					if ((isBom != null) && (isBom.booleanValue())) {
						out.write("\ufeff");
					}
					out.write(sb.toString());
					sb.setLength(0);
				}
				rowCnt++;
				for (int i = 1; i <= metaData.getColumnCount(); i++)
				{
					Object value = null;
					try
					{
						// A value that cannot be read does not stop the export. Its exception
						// message is written in its place, or a fixed placeholder when the message
						// is null.
						value = resultset.getObject(i);
					}
					catch (Exception e)
					{
						value = e.getMessage();
						if (value == null) {
							value = "<MalformedInputException>";
						}
					}
					if (value == null)
					{
						value = "(null)";
						sb.append(new StringBuilder(String.valueOf(delimiter)).append(value.toString()).append(delimiter).append(",").toString());
					}
					else if ((value instanceof Number))
					{
						// Numeric values such as Integer or BigDecimal are written with toString
						// and no delimiter.
						sb.append(new StringBuilder(String.valueOf(value.toString())).append(",").toString());
					}
					else
					{
						// A Clob is written as its text, a byte[] through BytesUtils.bytesToHexa,
						// and a Timestamp through DateTimeUtil.getDB2Timestamp. Any other type
						// uses toString.
						if ((value instanceof Clob))
						{
							value = StringUtils.getStringFromClob((Clob)value);
						}
						else if ((value instanceof byte[]))
						{
							value = BytesUtils.bytesToHexa((byte[])value);
						}
						else if ((value instanceof Timestamp))
						{
							value = DateTimeUtil.getDB2Timestamp((Timestamp)value);
						}
						else
						{
							value = value.toString();
						}
						sb.append(new StringBuilder(String.valueOf(delimiter)).append(value.toString()).append(delimiter).append(",").toString());
					}
				}
				sb.replace(sb.length() - 1, sb.length(), "\r\n");
				// Flush the buffer to the file in chunks
				if (sb.length() > 262144)
				{
					// Once the buffer passes 262144 characters it is written out. Cancel is
					// checked only at this point, so a cancelled export keeps every chunk written
					// so far in a partial file.
					out.write(sb.toString());
					sb.setLength(0);
					
					final int tmpCnt = rowCnt;
					if ((this.isCancel) && (!this.isClose))
					{
						PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
						{
							public void run()
							{
								ExportToCsvDialog.this.textLabel.setText(new StringBuilder(String.valueOf(NLS_Constants.TEXT_SaveCanceled)).append(" : ").append(tmpCnt).append(")").toString());
							}
						});
						return;
					}
					// The saved-row count on screen refreshes once per flush, not once per row.
					PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
					{
						public void run()
						{
							ExportToCsvDialog.this.textLabel.setText(new StringBuilder(String.valueOf(tmpCnt)).append(" ").append(NLS_Constants.TEXT_RowsSaved).toString());
						}
					});
				}
			}
			// With no rows, no file was opened. The timer stops, and the user is asked on the UI
			// thread whether to save only the SQL and column list. The worker waits until that
			// question is answered.
			if (rowCnt == 0)
			{
				this.timer.cancel();
				
				final String tmpSelected = selected;
				final Charset tmpCharset = charset;
				final Boolean tmpIsBom = isBom;
				final StringBuffer tmpSb = sb;
				PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
				{
					
					public void run()
					{
						ExportToCsvDialog.this.textLabel.setText(NLS_Constants.TEXT_DATANOTFOUND);
						Writer tmpOut = null;
						try
						{
							// No rows: optionally save only the SQL and the column list
							if (MessageDialog.openConfirm(ExportToCsvDialog.this.getShell(), NLS_Constants.DIALOG_Confirm, new StringBuilder(String.valueOf(NLS_Constants.TEXT_DATANOTFOUND)).append("\n").append(NLS_Constants.MESSAGE_SAVE_SQL_AND_COLUMN_LIST).toString()))
							{
								tmpOut = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpSelected), tmpCharset));
								if ((tmpIsBom != null) && (tmpIsBom.booleanValue())) {
									tmpOut.write("\ufeff");
								}
								tmpOut.write(tmpSb.toString());
								// This nested syncExec already runs on the UI thread, so SWT
								// executes it immediately.
								PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
								{
									
									public void run()
									{
										ExportToCsvDialog.this.textLabel.setText(new StringBuilder(String.valueOf(NLS_Constants.TEXT_SaveCompleted)).append(" : 0)").toString());
									}
								});
							}
						}
						catch (Exception e)
						{
							PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
							{
								public void run()
								{
									ExportToCsvDialog.this.textLabel.setText(NLS_Constants.MESSAGE_Error_Saved);
									MessageDialog.openError(ExportToCsvDialog.this.getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Error_Saved, e);
								}
							});
						}
						finally
						{
							if (tmpOut != null) {
								try
								{
									tmpOut.close();
								}
								catch (IOException ignored) {}
							}
						}
					}
				});
			}
			else
			{
				// Writes the last partial chunk before the final row count is shown. The writer is
				// closed in finally.
				if (sb.length() > 0)
				{
					out.write(sb.toString());
					sb.setLength(0);
				}
				final int tmpCnt = rowCnt;
				PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
				{
					public void run()
					{
						ExportToCsvDialog.this.textLabel.setText(new StringBuilder(String.valueOf(NLS_Constants.TEXT_SaveCompleted)).append(" : ").append(tmpCnt).append(")").toString());
					}
				});
			}
		}
		catch (Exception e)
		{
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
			{
				public void run()
				{
					ExportToCsvDialog.this.textLabel.setText(NLS_Constants.MESSAGE_Error_Saved);
					MessageDialog.openError(ExportToCsvDialog.this.getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Error_Saved, e);
				}
			});
		}
		finally
		{
			// Closing the BufferedWriter also flushes it. A failure during close is ignored.
			if (out != null) {
				try
				{
					out.close();
				}
				catch (IOException ignored) {}
			}
		}
	}
	
	private void saveResultSetToCSV(String sqlStmt, ResultSet resultset, String delimiter, File file)
		throws Exception
	{
		FileWriter fWriter = null;
		
		try
		{
			ResultSetMetaData metaData = resultset.getMetaData();
			
			StringBuffer sb = new StringBuffer();
			sb.append(new StringBuilder("SQL :\r\n\"").append(sqlStmt).append("\"").append("\r\n\r\n").toString());
			
			List<String> columnList = new ArrayList<>();
			for (int i = 1; i <= metaData.getColumnCount(); i++)
			{
				columnList.add(metaData.getColumnName(i));
				sb.append(new StringBuilder("\"").append(metaData.getColumnName(i)).append("\"").append(",").toString());
			}
			sb.replace(sb.length() - 1, sb.length(), "\r\n");
			
			int rowCnt = 0;
			while (resultset.next())
			{
				while (this.isWait) {
					Thread.sleep(200L);
				}
				if ((rowCnt == 0) && (sb.length() > 0))
				{
					fWriter = new FileWriter(file);
					fWriter.write(sb.toString());
					sb.setLength(0);
				}
				rowCnt++;
				for (int i = 1; i <= metaData.getColumnCount(); i++)
				{
					Object value = null;
					try
					{
						value = resultset.getObject(i);
					}
					catch (Exception e)
					{
						value = e.getMessage();
						if (value == null) {
							value = "<MalformedInputException>";
						}
					}
					if (value == null)
					{
						value = "(null)";
						sb.append(new StringBuilder(String.valueOf(delimiter)).append(value.toString()).append(delimiter).append(",").toString());
					}
					else if ((value instanceof Number))
					{
						sb.append(new StringBuilder(String.valueOf(value.toString())).append(",").toString());
					}
					else
					{
						if ((value instanceof Clob))
						{
							value = StringUtils.getStringFromClob((Clob)value);
						}
						else if ((value instanceof byte[]))
						{
							value = BytesUtils.bytesToHexa((byte[])value);
						}
						else if ((value instanceof Timestamp))
						{
							value = DateTimeUtil.getDB2Timestamp((Timestamp)value);
						}
						else
						{
							value = value.toString();
						}
						sb.append(new StringBuilder(String.valueOf(delimiter)).append(value.toString()).append(delimiter).append(",").toString());
					}
				}
				sb.replace(sb.length() - 1, sb.length(), "\r\n");
				if (sb.length() > 262144)
				{
					fWriter.write(sb.toString());
					sb.setLength(0);
					
					final int tmpCnt = rowCnt;
					if ((this.isCancel) && (!this.isClose))
					{
						PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
						{
							public void run()
							{
								ExportToCsvDialog.this.textLabel.setText(new StringBuilder(String.valueOf(NLS_Constants.TEXT_SaveCanceled)).append(" : ").append(tmpCnt).append(")").toString());
							}
						});
						return;
					}
					PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
					{
						public void run()
						{
							ExportToCsvDialog.this.textLabel.setText(new StringBuilder(String.valueOf(tmpCnt)).append(" ").append(NLS_Constants.TEXT_RowsSaved).toString());
						}
					});
				}
			}
			if (rowCnt == 0)
			{
				PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
				{
					public void run()
					{
						ExportToCsvDialog.this.textLabel.setText(NLS_Constants.TEXT_DATANOTFOUND);
					}
				});
			}
			else
			{
				if (sb.length() > 0)
				{
					fWriter.write(sb.toString());
					sb.setLength(0);
				}
				final int tmpCnt = rowCnt;
				PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
				{
					public void run()
					{
						ExportToCsvDialog.this.textLabel.setText(new StringBuilder(String.valueOf(NLS_Constants.TEXT_SaveCompleted)).append(" : ").append(tmpCnt).append(")").toString());
					}
				});
			}
		}
		catch (Exception e)
		{
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
			{
				public void run()
				{
					ExportToCsvDialog.this.textLabel.setText(NLS_Constants.MESSAGE_Error_Saved);
					MessageDialog.openError(ExportToCsvDialog.this.getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Error_Saved, e);
				}
			});
		}
		finally
		{
			if (fWriter != null) {
				try
				{
					fWriter.close();
				}
				catch (IOException ignored) {}
			}
		}
	}
	
	/**
	 * Prepares and executes one statement on the given connection and returns its result set, or
	 * null when execute() reports an update count. The plugin progress indicator is started before
	 * execution and stopped in finally on every path.
	 */
	private ResultSet getQurryResult(Connection conn, String sql)
		throws Exception
	{
		PluginInstance pluginInstance = PluginInstance.getInstance();
		ConnectionInfo tConnectionInfo = pluginInstance.getConnectionInfo(this.connectionKey);
		
		ResultSet resultSet = null;
		try
		{
			pluginInstance.getLicenseInfo();
			// For database kind 1, the connection's isolation is lowered to read-uncommitted. This
			// replaces the read-committed level the worker set, for this statement and the later
			// ones.
			if (tConnectionInfo.getKindOfDB() == 1) {
				conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			}
			try
			{
				// Closes the previous statement so that prepareStmt holds the current one, which
				// cancel() must reach.
				if (this.prepareStmt != null) {
					this.prepareStmt.close();
				}
			}
			catch (Exception ignored) {}
			this.prepareStmt = conn.prepareStatement(sql);
			pluginInstance.startProgress(this, new StringBuilder(String.valueOf(NLS_Constants.PROGRESS_Get_Result_Set)).append("...").toString());
			if (this.prepareStmt.execute()) {
				resultSet = this.prepareStmt.getResultSet();
			}
		}
		catch (OutOfMemoryError err)
		{
			// Rethrows the out-of-memory error with a localized prefix, keeping the original
			// message in parentheses.
			throw new OutOfMemoryError(new StringBuilder(String.valueOf(NLS_Constants.EXCEPTION_0)).append(" (").append(err.getMessage()).append(")").toString());
		}
		catch (SQLException e)
		{
			SQLException e1 = e;
			// A driver error with code -99999 is replaced by a localized message. Other SQL errors
			// are rethrown unchanged.
			if (e1.getErrorCode() == -99999) {
				e1 = new SQLException(new StringBuilder(String.valueOf(NLS_Constants.EXCEPTION_ExportToCsvDialog_1)).append("\n").toString());
			} else {
				if (tConnectionInfo.getKindOfDB() != 1) {
					tConnectionInfo.getKindOfDB();
				}
			}
			throw e1;
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			pluginInstance.doneProgress(this);
		}
		return resultSet;
	}
	
	/**
	 * Opens a native save dialog filtered to *.csv first, starting in the remembered
	 * "RunnerFilePath" directory or in "/". The chosen file's parent directory is stored back as
	 * the default for the next call and for the pre-filled path. Returns null when the user
	 * cancels.
	 */
	private String getFilePath()
	{
		String fileName = null;
		
		FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
		fileDialog.setText("CSV Save");
		fileDialog.setFilterExtensions(new String[] { "*.csv", "*.*" });
		
		String defaultPath = PluginInstance.getInstance().getFilePath("RunnerFilePath");
		if (defaultPath != null) {
			fileDialog.setFilterPath(defaultPath);
		} else {
			fileDialog.setFilterPath("/");
		}
		fileName = fileDialog.open();
		if (fileName != null)
		{
			File file = new File(fileName);
			if (file != null) {
				PluginInstance.getInstance().putFilePath("RunnerFilePath", file.getParent());
			}
		}
		return fileName;
	}
	
	/**
	 * Does nothing when idle. During an export it sets isWait so row writing pauses, asks for
	 * confirmation, then clears isWait. On confirmation it stops the timer, clears isStart and
	 * calls cancel() on the running statement. If the user declines, it clears isClose, so a Close
	 * that led here is undone.
	 */
	public void cancel()
	{
		if (this.isStart)
		{
			this.isWait = true;
			this.isCancel = MessageDialog.openConfirm(getShell(), NLS_Constants.DIALOG_Confirm, NLS_Constants.MESSAGE_Cancel_Save_File);
			this.isWait = false;
			if (this.isCancel)
			{
				if (this.timer != null) {
					this.timer.cancel();
				}
				this.timer = null;
				try
				{
					this.isStart = false;
					if (this.prepareStmt != null) {
						this.prepareStmt.cancel();
					}
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				this.isClose = false;
			}
		}
	}
	
	public String getTitle()
	{
		return this.title;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	/**
	 * configureShell applies the image, so it must be set before open().
	 */
	public void setImage(Image image)
	{
		this.image = image;
	}
	
	public Image getImage()
	{
		return this.image;
	}
	
	/**
	 * Must be set before open(). createDialogArea and the worker both look up the ConnectionInfo
	 * with this key.
	 */
	public void setConnectionKey(String connectionKey)
	{
		this.connectionKey = connectionKey;
	}
	
	public void setIsolationLevel(int isolationLevel)
	{
		this.isolationLevel = isolationLevel;
	}
	
	/**
	 * The initial editor text, split with the SQL separator. It should therefore be set together
	 * with setSqlDelimiterChar.
	 */
	public void setSqlStmt(String sqlStmt)
	{
		this.sqlStmt = sqlStmt;
	}
	
	public void setCsvDelimiterChar(String csvDelimiterChar)
	{
		this.csvDelimiterChar = csvDelimiterChar;
	}
	
	public void setSqlDelimiterChar(String sqlDelimiterChar)
	{
		this.sqlDelimiterChar = sqlDelimiterChar;
	}
	
	/**
	 * Timer task that shows how long the current statement has run. Each tick, on the Timer's
	 * thread, it measures the time since startTime and formats it with
	 * DateTimeUtil.getElapseString. It drops the last two characters of that text and posts
	 * "SQL(n) <label>(<time>)" through syncExec.
	 */
	private class ElapsedTimer
		extends TimerTask
	{
		private String preText = "";
		
		public ElapsedTimer(String preText)
		{
			this.preText = preText;
		}
		
		public void run()
		{
			long currentTime = System.currentTimeMillis();
			final long time = currentTime - ExportToCsvDialog.this.startTime;
			if (time > 0L)
			{
				final String tmp = DateTimeUtil.getElapseString(time, 3);
				PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable()
				{
					public void run()
					{
						// The flags are checked again on the UI thread, because they can change
						// between the tick and the syncExec running. Ticks are ignored while the
						// dialog closes or the cancel question is open.
						if (!ExportToCsvDialog.this.isClose)
						{
							if (ExportToCsvDialog.this.isWait) {
								return;
							}
							ExportToCsvDialog.this.elapsedLabel.setText(new StringBuilder(String.valueOf(ElapsedTimer.this.preText)).append(" ").append(NLS_Constants.LABEL_Elapse).append("(").append(tmp.substring(0, tmp.length() - 2)).append(")").toString());
						}
					}
				});
			}
		}
	}
}
