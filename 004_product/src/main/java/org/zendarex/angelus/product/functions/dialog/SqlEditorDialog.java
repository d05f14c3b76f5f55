/*
 * Shows a block of SQL in an editable, optionally syntax-coloured viewer, with an optional second
 * viewer below it for extra text, and lets the user save both to a file or close with Apply.
 * Callers set the SQL, extra text, title, size, image, connection key and flags through setters
 * before open, since configureShell and createDialogArea read those fields only once while the
 * shell is built. F1 in either viewer calls runObjectQuery, which reads the word at the caret in
 * the SQL viewer, runs an object lookup asynchronously and shows the rows in an
 * ObjectResultDialog. getSql returns the SQL as it was given, while getSqlText(true) reads the
 * edited text from the live widget.
 */
package org.zendarex.angelus.product.functions.dialog;

import java.io.File;
import java.io.FileOutputStream;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.DB2ConnectionInfo;
import org.zendarex.angelus.product.functions.actions.ObjectGeneralDelegator;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.ObjectResultDialog;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.PluginInstance;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.zendarex.develop.plugin.swt.textViewer.listener.SqlStyledTextKeyManager;
import org.zendarex.develop.plugin.utils.StyledTextUtils;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * SQL 값을(실행 불필요) 받아, 보여주는 SQL 결과 보여주는 용도
 * 
 *
 */
public class SqlEditorDialog extends Dialog implements VerifyKeyListener
{
    /** As a result of #createDialogArea(), the SashForm, which is the parent 
     * of the SQL text viewer and the extra text viewer. 
     */ 
    private SashForm splitter = null;
    
    protected InputTextViewer sqlViewer;
    /** The text of the viewer that SQL text is dumped to */
    protected StyledText sqlText;

    /** The viewer that the extra text is dumped to */
    protected InputTextViewer statementViewer;
    
    /**
     * 부가메시지를 보여주기 위한 SWT
     */
    private StyledText statementText;
    
    /** SQL text reformatter (realigner) on/off */
    private Button realignButton;
    
    private SashForm unusedSplitter;
    
    /** Initial text for the SQL text */
    private String initialSql;
    
    /** Extra text for the SQL text */
    private String extraText;
    
    private String title = Messages2.sqlDialogTitle;
    private Image image = null;
    /**
     * Used both as the shell's minimum size and, through the public getInitialSize override, as
     * the size JFace gives the shell when it opens.
     */
    private Point initialSize = new Point(500,300);
    
    /** The key of the connection */
    private String connectionKey = null;
    
	/**
	 * 정렬 기능을 사용하여 값이 출력된다
	 */
	private boolean realignEnabled = false;

	/**
	 * Syntax Highlighting 사용 여부
	 */
	private boolean syntaxHighlighting = false;

	/** Whether the SQL text can be edited (setEditable) */
	private boolean editable = true;


	public SqlEditorDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
	}

	/**
	 * The given style replaces the default PRIMARY_MODAL, MAX and RESIZE combination entirely.
	 */
	public SqlEditorDialog(Shell parentShell, int style) {
		super(parentShell);
		setShellStyle(style);
	}

	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
		newShell.setMinimumSize(initialSize);
		if (image!=null)
			newShell.setImage(image);
		
		// Centres on the parent using initialSize. A parent at (0,0) sized 1000x800 with the
		// default 500x300 gives (250,250). Without a parent, the platform's placement is kept.
		if (newShell.getParent() != null)
		{
			Point parentLoc = newShell.getParent().getLocation();
			Point parentSize = newShell.getParent().getSize();
			
			newShell.setLocation(
					parentLoc.x + (parentSize.x/2 - initialSize.x/2)
					, parentLoc.y + (parentSize.y/2 - initialSize.y/2)
					);
		}
	}

	/**
     * SQL 텍스트 영역과 부가 텍스트 영역을 생성한다.
     */
	@Override
	protected Control createDialogArea(Composite parent) 
	{
		Composite composite = (Composite)super.createDialogArea(parent);
		
		// The layout from super is replaced by a margin-free single column so the viewers reach
		// the dialog edges; only a 3-pixel top margin remains.
		GridLayout gl_dialogArea = new GridLayout(1,false);
		gl_dialogArea.horizontalSpacing = 0;
		gl_dialogArea.verticalSpacing = 0;
		gl_dialogArea.marginTop = 3;
		gl_dialogArea.marginBottom = 0;
		gl_dialogArea.marginLeft = 0;
		gl_dialogArea.marginRight = 0;
		gl_dialogArea.marginHeight = 0;
		gl_dialogArea.marginWidth = 0;
		composite.setLayout(gl_dialogArea);

		// The checkbox exists only when setRealignEnabled(true) was called before open. Its
		// starting state comes from the shared option, and toggling it writes the option back. The
		// text already shown is not reformatted, so the change takes effect the next time a dialog
		// is built.
		if (this.realignEnabled)
		{
			final OptionManager optionManager = OptionManager.getInstance();
			
			realignButton = new Button(composite, SWT.CHECK);
			ResourceFactory.applyFont(realignButton, "BASE_TEXT_FONT");
			realignButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,false));
			realignButton.setText("SQL Format");
			
			Boolean isSelected  = (Boolean)optionManager.getOption("KEY_COMMON_SHOWSTATEMENT_REALIGN");
			realignButton.setSelection(isSelected);
			realignButton.addSelectionListener(
					new SelectionListener()
					{
						public void widgetDefaultSelected(SelectionEvent e){}

						public void widgetSelected(SelectionEvent e)
						{
							Button b = (Button)e.getSource();
							
							optionManager.setOption("KEY_COMMON_SHOWSTATEMENT_REALIGN",b.getSelection());
						}
					}
			);
		}
		
		// The horizontal outer SashForm holds the single vertical SashForm below, which stacks the
		// SQL viewer over the extra text viewer.
		splitter = new SashForm(composite, SWT.SMOOTH | SWT.HORIZONTAL);
		GridLayout glComposite = new GridLayout(2, false);
		splitter.setLayout(glComposite);
		GridData gd_splitter = new GridData(SWT.FILL, SWT.FILL, true, true);
		splitter.setLayoutData(gd_splitter);


		// SQL text (top) and extra text (bottom)
		SashForm upperComposite = new SashForm(splitter, SWT.SMOOTH | SWT.VERTICAL);
		
		GridLayout gl_upperComposite = new GridLayout(2, false);
		upperComposite.setLayout(gl_upperComposite);
		GridData gd_upperComposite = new GridData(SWT.FILL, SWT.FILL, true, true);
		upperComposite.setLayoutData(gd_upperComposite);
		
		// Shared by both text viewers
		GridData gdSqlText = new GridData(SWT.FILL, SWT.FILL, true, true);

		sqlViewer = new InputTextViewer(upperComposite,SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		sqlViewer.setLayoutData(gdSqlText);
		// Registers this dialog's verifyKey so that F1 in the SQL viewer starts an object lookup.
		sqlViewer.getStyledText().addVerifyKeyListener(this);
		
		FastPartitioner partitioner = new FastPartitioner(
				new SQLSyntaxPartitionScanner(),
	            new String[] 
				{ 
					"__sql_comment"
					, "__sql_content"
				});
		
		sqlViewer.setDocumentPartitioner(partitioner);	
		// Colouring is applied only when setSyntaxHighlighting(true) was called before open; the
		// partitioner above is set either way.
		if (syntaxHighlighting) 
			sqlViewer.setCongigure(new SQLSyntaxConfiguration());
		
		
		this.sqlText = sqlViewer.getStyledText();
		this.sqlText.setMargins(5,0,5,0);
		
	    final SqlStyledTextKeyManager keyManager = new SqlStyledTextKeyManager();
	    keyManager.setStyledText(this.sqlText);

	    
		// Null SQL shows as empty text. The realigner is applied once, here, and only when the
		// checkbox exists and is ticked.
		String sqlFormatted = this.initialSql == null?"":this.initialSql;
		if (realignButton!=null)
			sqlFormatted = realignButton.getSelection()? SQLRealigner.realign(sqlFormatted):sqlFormatted;

		this.sqlText.setText(sqlFormatted);
		// Only the SQL viewer becomes read-only; the extra text viewer stays editable.
		if (!editable)
			this.sqlText.setEditable(false);
		
        
		OptionManager.getInstance().getPreferenceListener().trackControl(this.sqlText);
		ResourceFactory.applyInputColor(this.sqlText);
		
		// Extra text viewer
		statementViewer = new InputTextViewer(upperComposite,SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		statementViewer.setLayoutData(gdSqlText);
		// F1 in the extra text viewer also calls runObjectQuery, which still reads the caret
		// position of the SQL viewer.
		statementViewer.getStyledText().addVerifyKeyListener(this);
		
		FastPartitioner partitioner2 = new FastPartitioner(
				new SQLSyntaxPartitionScanner(),
	            new String[] 
				{ 
					"__sql_comment"
					, "__sql_content"
				});
		
		statementViewer.setDocumentPartitioner(partitioner2);	
		if (syntaxHighlighting) 
			statementViewer.setCongigure(new SQLSyntaxConfiguration());
		
		
		statementText = statementViewer.getStyledText();
		statementText.setMargins(5,0,5,0);
		
	    final SqlStyledTextKeyManager keyManager2 = new SqlStyledTextKeyManager();
	    keyManager2.setStyledText(statementText);

	    
	    // Null extra text shows as empty. The same null-or-empty case gives this viewer a weight
	    // of 0 below, while any extra text splits the area 40:70, so the SQL viewer takes about
	    // 36% of the height.
	    String extraTextFormatted = this.extraText == null?"":this.extraText;

	    statementText.setText(extraTextFormatted);
        
		OptionManager.getInstance().getPreferenceListener().trackControl(statementText);
		ResourceFactory.applyInputColor(statementText);
		
		// Hide the extra text area when there is no extra text
		if (this.extraText == null || this.extraText.length() == 0)
    		upperComposite.setWeights(new int[]{100, 0});
		else  upperComposite.setWeights(new int[]{40, 70});


		ResourceFactory.applyThemeCompositeColor(parent);
		
		return composite;
	}

	/**
	 * 캐럿 위치의 객체 정보를 조회하여 보여준다.
	 */
	public void runObjectQuery()
	{
		String schema = null;
		
		CatalogConnectionBase con =WorkbenchManager.getInstance().getConnectionInfo(this.connectionKey);
		
    	StyledText sqlText = this.sqlText;
        // Reads the word around the caret in the SQL viewer only; an empty result means nothing is
        // queried.
        String text = StyledTextUtils.getCaretPositionText(sqlText,false);
        
        if (text.length() > 0)
        {
        	// A word with no dot takes the workspace schema as owner only when getKindOfDB()
        	// returns 1; otherwise the owner stays null. "SCOTT.EMP" gives owner SCOTT and name
        	// EMP. "A.B.C" gives owner A and name B, dropping C. "EMP." splits to one token, so
        	// the owner stays null and the name keeps the dot.
        	int dotMark = text.indexOf(".");
        	if (dotMark <0)
        	{
        		if (con.getKindOfDB() == 1)
        		{
        			schema = ((DB2ConnectionInfo)con).getWorkspaceSchema();
        		}
        	}
        	else
        	{
        		String[] tokens = text.split("\\.");
        		if (tokens.length > 1)
        		{
        			schema = tokens[0];
        			text = tokens[1];
        		}
        	}

            ObjectGeneralDelegator sqlAction = new ObjectGeneralDelegator();
            sqlAction.setObjectOwner(schema);
            sqlAction.setObjectName(text);
            sqlAction.setConnectionKey(connectionKey);
            // The callback ignores any result that is not a SqlResult. An exception is shown as an
            // error, no rows as a not-found message, and rows go to an ObjectResultDialog.
            sqlAction.setTarget(new ISqlActionTarget()
            {
				@Override
				public void receive(ISqlAction action, Object result)
				{
					SqlResult r = null;
					
					if (result != null && (result instanceof SqlResult))
					{
						r = (SqlResult)result;
						if (r.getException() != null)
						{
		                    MessageDialog.openError(
		                    		SqlEditorDialog.this.getShell(), Messages2.objectQueryErrorTitle
		                    		, Messages2.objectQueryErrorMessage, r.getException() );
						}
						else
						{
							if (r.getRows() !=null && r.getRows().size() > 0)
							{
								ObjectResultDialog rDlg = null;
								rDlg = ObjectResultDialog.getInstance(); 
								
								// An existing result dialog that reports itself not available is
								// reused unless its pin is checked, in which case a new one is
								// created. When none exists, or the existing one is available, a
								// new one is created.
								if ( rDlg != null && !rDlg.isAvailable())
								{
									if (rDlg.isPinChecked())
									{
										rDlg = ObjectResultDialog.createInstance(SqlEditorDialog.this.getShell());
									}
								}
								else
								{							
									rDlg = ObjectResultDialog.createInstance(SqlEditorDialog.this.getShell());
								}
								

								rDlg.receive(action, result);
								rDlg.open();
								
							}
							else
							{
								MessageDialog.openInformation(SqlEditorDialog.this.getShell(), Messages2.informationTitle, Messages2.objectNotFoundMessage);
							}
						}
					}
				}
            });
            
            try
			{
				// Dispatch failures are only printed, and the user sees no message in that case.
				ThreadDispatcher.async(sqlAction, "ObjectGeneralAction");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

        }		
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		Button button = null;

		// The super method is not called, so the bar holds only Save (id 11) and Apply (OK_ID),
		// with no Cancel. Both ask to be the default button, and the later Apply button ends up as
		// the shell's default.
		button = createButton(parent, 11, Messages2.saveLabel, true);	
		button.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/Workspace/Save.png"));

		button = createButton(parent, IDialogConstants.OK_ID, Messages2.applyLabel, true);
		button.setImage(PluginInstance.getInstance().getImage("icons/columnFilter/Apply.png"));
		
		ResourceFactory.applyThemeCompositeColor(parent);
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		switch (buttonId)
		{
		// Save keeps the dialog open. Other ids go to the JFace handler, which closes the dialog
		// on OK.
		case 11:
            saveToFile();
			break;
		default:
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * 기본 메시지를 저장하면서, 외부에서 설정된 메시지를 포함한다.
	 */
	protected void saveToFile() {
		// save 메뉴 처리
		FileDialog fileSelect = new FileDialog(this.getShell(), SWT.SAVE);
		fileSelect.setText("save");
		fileSelect.setFilterExtensions(new String[] {"*.txt","*.*"});
		// The title is offered as the file name and the root as the starting folder. A cancelled
		// file dialog returns null, and nothing is written.
		fileSelect.setFileName(getTitle());
		fileSelect.setFilterPath("/");


		String fileName = fileSelect.open();
		if (fileName == null) return;

		File file = new File(fileName);

		FileOutputStream foe = null;
		try
		{
			foe = new FileOutputStream(file);
			// The editor text, then the extra text after a blank line, all in the platform default
			// charset. With no extra text only the SQL is written.
			foe.write( getSqlText(true).getBytes());
			if (extraText!=null && extraText.length()>0)
				foe.write( getAppendedText().getBytes());
			foe.flush();
		}
		catch (Exception e1)
		{
			// Any failure to open or write the file shows one generic message, without the
			// exception details.
			MessageDialog.openError(getShell(), Messages2.saveErrorTitle, Messages2.saveErrorMessage);
		}
		finally
		{
			if (foe != null)	try{foe.close();}catch(Exception e){}
		}
	}	
    

	/**
	 * 
	 * @see #getSqlText(boolean)
	 */
	public String getSql()
	{
        // Returns the SQL passed in before open, not the user's edits; use getSqlText(true) for
        // those.
        return getSqlText(false);
	}
	
	/**
	 * 
	 * @param fromTextEditor	true 면 Text Editor에서 SQL 을 가져오고, false 면 초기 SQL 값을 반환한다.
	 */
	public String getSqlText(boolean fromTextEditor)
    {
		// true reads the StyledText, which exists only while the dialog is open; after close the
		// widget is disposed and cannot be read.
		if (fromTextEditor)	return sqlText.getText();
		else return this.initialSql;
    }
	
	
	public void setInitialSql(String initialSql) {
		this.initialSql = initialSql;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setInitialSize(Point initialSize) {
		this.initialSize = initialSize;
	}

	public void setImage2(Image image) {
		this.image = image;
	}

    public void setInitialSize(int x, int y) {
    	initialSize = new Point(x, y);
    }
	
    /**
     * A public override of the JFace hook, so the opening size equals initialSize and changes only
     * through the setters called before open.
     */
    public org.eclipse.swt.graphics.Point getInitialSize(){ return initialSize;}

    public Image getImage2() { return image; }
	public void setSyntaxHighlighting(boolean highlighting) {
		syntaxHighlighting = highlighting;
	}

	public String getAppendedText()
	{
		// Two CRLF line breaks separate the extra text. With no extra text the result ends in
		// "null", which is why saveToFile checks extraText first.
		return new StringBuilder( "\r\n\r\n" ).append( extraText ).toString();
	}

	public void setExtraText(String extraText) {
		this.extraText = extraText;
		
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
		
	}

	public void verifyKey(VerifyEvent e)
	{
		// Only F1 is handled; every other key passes through unchanged.
		switch (e.keyCode)
		{
			case SWT.F1:
				runObjectQuery();
				break;
			default:
		}
	}

	public void setRealignEnabled(boolean realignEnabled)
	{
		// Must be called before open, because createDialogArea decides once whether to build the
		// SQL Format checkbox.
		this.realignEnabled = realignEnabled;
	}

	/** Other names the SQL/DDL save dialogs' callers use for setTitle, setInitialSize and setInitialSql. */
	public void setDialogTitle(String title) { setTitle(title); }
	public void setTitleText(String title) { setTitle(title); }
	public void setHeader(String title) { setTitle(title); }
	public void setDialogSize(int x, int y) { setInitialSize(x, y); }
	public void setSql(String sql) { setInitialSql(sql); }
	public void setSqlText(String sql) { setInitialSql(sql); }
	public void setDdl(String ddl) { setInitialSql(ddl); }
	public void setDdlText(String ddl) { setInitialSql(ddl); }
	public void setScript(String script) { setInitialSql(script); }

	/** Read once in createDialogArea, so it must be set before open. */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}


}
