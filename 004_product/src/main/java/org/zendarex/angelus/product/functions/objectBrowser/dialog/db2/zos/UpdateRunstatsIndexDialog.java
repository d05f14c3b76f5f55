/*
 * Edits the index statistics in the Db2 for z/OS catalog table SYSIBM.SYSINDEXES and writes them
 * back with an UPDATE statement. Before opening, the caller sets the parameter map, the connection
 * and the connection key, and optionally the browser composite; createDialogArea reads the map to
 * build a column of captions and a column of prefilled inputs. makeIndexSQL turns the inputs back
 * into SET clauses. Show Statement previews that text in a DDLViewDialog. Apply runs it
 * asynchronously through an InputSqlAction, reports the outcome and refreshes the browser
 * composite on success.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos;

import java.math.BigDecimal;
import java.sql.Connection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.actions.InputSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DDLViewDialog;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserComposite;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.IResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The dialog is built in the order configureShell, createDialogArea, createButtonsForButtonBar, so
 * every input widget exists before buttonPressed can call makeIndexSQL.
 */
public class UpdateRunstatsIndexDialog extends Dialog {
	
	/**
	 * Shows SCHEMA.NAME for reference only; makeIndexSQL reads the index identity from the
	 * parameter map, not from this field.
	 */
	private Text indexNameText = null;
	private Text firstKey = null;
	private Text fullKey = null;
	private Text nLeaf = null;
	private Text nLevels = null;
	private Text clusterRatioF = null;
	/**
	 * Read-only choice whose selection index, not its text, decides the CLUSTERED value written.
	 */
	private Combo clustered = null;
	/**
	 * Holds string values under keys such as __SCHEMA__, __NAME__ and __NLEAF__; it must be set
	 * before the dialog opens, because createDialogArea reads it and fails on a null map or a
	 * missing key.
	 */
	private HashMap parameterMap = null;
	/**
	 * Lets the anonymous result target and the catch blocks reach this dialog's shell.
	 */
	private UpdateRunstatsIndexDialog self = null;
	/**
	 * Only refreshed after a successful update, and only when it is an ObjectBrowserComposite.
	 */
	private Composite parentComposite = null;
	
	/**
	 * Passed unchanged to the InputSqlAction together with connectionKey; this class never opens
	 * or closes it.
	 */
	private Connection conn;
	private String connectionKey;
	
	
	/**
	 * The style argument is not read; the shell style comes from the Dialog defaults.
	 */
	public UpdateRunstatsIndexDialog(Shell parentShell, int style) {
		super(parentShell);
		this.self = this;
	}
	
	protected Control createDialogArea(Composite parent){
		Composite composite = (Composite)super.createDialogArea(parent);
		// Four columns are declared, but only two child composites are added: the caption column
		// and the input column.
		GridLayout gridLayout = new GridLayout(4, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		createDialogItemCompo(composite);
		
		// Theme colour and font are applied to the parent after the children exist, so the child
		// widgets are already in place when they are styled.
		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
		
		return composite;
	}
	
	/**
	 * Captions go in first so they take the left column, with the inputs to their right.
	 */
	private void createDialogItemCompo(Composite parent) {
		indexDialogLeftItem(parent);
		indexDialogRightInput(parent);
	}

	/**
	 * Builds six numeric or choice rows, each a two-column composite with an input and a short
	 * caption, under a read-only name field. Rows line up with the left-hand captions only through
	 * their verticalIndent values, so changing one indent or font shifts every row below it.
	 */
	private void indexDialogRightInput(Composite parent) {
		int indentSize = 13;
		int widthHint = 100;
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		composite.setLayout(gridLayout);		
		// Grabs horizontal space but not vertical, so the input rows keep their natural height.
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		// SWT.READ_ONLY, setEditable(false) and setEnabled(false) together keep the user from
		// changing or focusing the name.
		this.indexNameText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		this.indexNameText.setEditable(false);
		this.indexNameText.setEnabled(false);
		GridData labelData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		labelData.widthHint = widthHint + 50;
		labelData.verticalIndent = 7;
		this.indexNameText.setLayoutData(labelData);
		ResourceFactory.applyFont(this.indexNameText, "BASE_TEXT_FONT");
		this.indexNameText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		
		// A null schema or name shows as "null" here rather than failing, because string
		// concatenation converts null.
		this.indexNameText.setText((String)this.parameterMap.get("__SCHEMA__") + "."
				                 + (String)this.parameterMap.get("__NAME__"));
		
		Composite pComposite = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
	    layout.horizontalSpacing = 0;
	    layout.verticalSpacing = 0;
	    layout.marginTop = 0;
	    layout.marginBottom = 0;
	    layout.marginLeft = 0;
	    layout.marginRight= 0;
	    layout.marginHeight = 0;
	    layout.marginWidth = 0;
	    pComposite.setLayout(layout);
	    
	    labelData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
	    // The first row gets a larger indent (13 + 40 = 53) so it sits below the name field and
	    // the SET caption on the left.
	    labelData.verticalIndent = indentSize+40;
	    labelData.widthHint = 320;
	    pComposite.setLayoutData(labelData);
	    
	    
	    firstKey = new Text(pComposite, SWT.BORDER | SWT.SINGLE);
	    firstKey.setEditable(true);
	    firstKey.setEnabled(true);
	    labelData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		labelData.widthHint = widthHint - 7;
		firstKey.setLayoutData(labelData);
		ResourceFactory.applyFont(firstKey, "BASE_TEXT_FONT");
		firstKey.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	    // getIntToString rounds the stored value to a whole number with grouping, so the field
	    // shows, for example, 1,234,568 rather than 1234567.6.
	    String value = this.getIntToString((String)parameterMap.get("__FIRSTKEYCARDF__"));
	    firstKey.setText(value);
	    
	    Label text = new Label(pComposite, SWT.NONE);
        text.setText("FIRSTKEYCARD");
        labelData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        labelData.horizontalIndent = 5;
        text.setLayoutData(labelData);
        ResourceFactory.applyFont(text, "BASE_TEXT_FONT");
		
        
		Composite pComposite1 = new Composite(composite, SWT.NONE);
		GridLayout layout1 = new GridLayout(2, false);
	    layout1.horizontalSpacing = 0;
	    layout1.verticalSpacing = 0;
	    layout1.marginTop = 0;
	    layout1.marginBottom = 0;
	    layout1.marginLeft = 0;
	    layout1.marginRight= 0;
	    layout1.marginHeight = 0;
	    layout1.marginWidth = 0;
	    pComposite1.setLayout(layout1);
	    
	    GridData labelData1= new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
	    labelData1.verticalIndent = indentSize;
	    labelData1.widthHint = 320;
	    pComposite1.setLayoutData(labelData1);
	    
	    
	    fullKey = new Text(pComposite1, SWT.BORDER | SWT.SINGLE);
	    fullKey.setEditable(true);
	    fullKey.setEnabled(true);
	    labelData1 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
	    labelData1.widthHint = widthHint - 7;
	    fullKey.setLayoutData(labelData1);
		ResourceFactory.applyFont(fullKey, "BASE_TEXT_FONT");
		fullKey.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	    String value1 = this.getIntToString((String)parameterMap.get("__FULLKEYCARDF__"));
	    fullKey.setText(value1);
	    
	    Label text1 = new Label(pComposite1, SWT.NONE);
        text1.setText("FULLKEYCARD");
        labelData1 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
        labelData1.horizontalIndent = 5;
        text1.setLayoutData(labelData1);
        ResourceFactory.applyFont(text1, "BASE_TEXT_FONT");
		
        
        
        Composite pComposite2 = new Composite(composite, SWT.NONE);
		GridLayout layout2 = new GridLayout(2, false);
	    layout2.horizontalSpacing = 0;
	    layout2.verticalSpacing = 0;
	    layout2.marginTop = 0;
	    layout2.marginBottom = 0;
	    layout2.marginLeft = 0;
	    layout2.marginRight= 0;
	    layout2.marginHeight = 0;
	    layout2.marginWidth = 0;
	    pComposite2.setLayout(layout2);
	    
	    GridData labelData2= new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
	    labelData2.verticalIndent = indentSize;
	    labelData2.widthHint = 320;
	    pComposite2.setLayoutData(labelData2);
	    
	    
	    nLeaf = new Text(pComposite2, SWT.BORDER | SWT.SINGLE);
	    nLeaf.setEditable(true);
	    nLeaf.setEnabled(true);
	    labelData2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
	    labelData2.widthHint = widthHint - 7;
	    nLeaf.setLayoutData(labelData2);
		ResourceFactory.applyFont(nLeaf, "BASE_TEXT_FONT");
		nLeaf.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	    String value2 = this.getIntToString((String)parameterMap.get("__NLEAF__"));
	    nLeaf.setText(value2);
		
	    Label text2 = new Label(pComposite2, SWT.NONE);
        text2.setText("NLEAF");
        labelData2 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
        labelData2.horizontalIndent = 5;
        text2.setLayoutData(labelData2);
        ResourceFactory.applyFont(text2, "BASE_TEXT_FONT");
        
        
        
        Composite pComposite3 = new Composite(composite, SWT.NONE);
		GridLayout layout3 = new GridLayout(2, false);
	    layout3.horizontalSpacing = 0;
	    layout3.verticalSpacing = 0;
	    layout3.marginTop = 0;
	    layout3.marginBottom = 0;
	    layout3.marginLeft = 0;
	    layout3.marginRight= 0;
	    layout3.marginHeight = 0;
	    layout3.marginWidth = 0;
	    pComposite3.setLayout(layout3);
	    
	    GridData labelData3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
	    labelData3.verticalIndent = indentSize;
	    labelData3.widthHint = 320;
	    pComposite3.setLayoutData(labelData3);
	    
	    
	    nLevels = new Text(pComposite3, SWT.BORDER | SWT.SINGLE);
	    nLevels.setEditable(true);
	    nLevels.setEnabled(true);
	    labelData3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
	    labelData3.widthHint = widthHint - 7;
	    nLevels.setLayoutData(labelData3);
		ResourceFactory.applyFont(nLevels, "BASE_TEXT_FONT");
		nLevels.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	    String value3 = this.getIntToString((String)parameterMap.get("__NLEVELS__"));
	    nLevels.setText(value3);
	    
	    Label text3 = new Label(pComposite3, SWT.NONE);
        // Unlike the rows above, this caption is descriptive text rather than a column name.
        text3.setText("number of index levels");
        labelData3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        labelData3.horizontalIndent = 5;
        text3.setLayoutData(labelData3);
        ResourceFactory.applyFont(text3, "BASE_TEXT_FONT");
		
        
        Composite pComposite4 = new Composite(composite, SWT.NONE);
		GridLayout layout4 = new GridLayout(2, false);
	    layout4.horizontalSpacing = 0;
	    layout4.verticalSpacing = 0;
	    layout4.marginTop = 0;
	    layout4.marginBottom = 0;
	    layout4.marginLeft = 0;
	    layout4.marginRight= 0;
	    layout4.marginHeight = 0;
	    layout4.marginWidth = 0;
	    pComposite4.setLayout(layout4);
	    
	    GridData labelData4 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
	    labelData4.verticalIndent = indentSize;
	    labelData4.widthHint = 320;
	    pComposite4.setLayoutData(labelData4);
	    
	    
	    clusterRatioF = new Text(pComposite4, SWT.BORDER | SWT.SINGLE);
	    clusterRatioF.setEditable(true);
	    clusterRatioF.setEnabled(true);
	    labelData4 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
	    labelData4.widthHint = widthHint - 7;
	    clusterRatioF.setLayoutData(labelData4);
		ResourceFactory.applyFont(clusterRatioF, "BASE_TEXT_FONT");
		clusterRatioF.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	    // Read from __CLUSTERRATIO__ and shown rounded to a whole number; makeIndexSQL writes the
	    // field back to the CLUSTERRATIO column.
	    String value4 = this.getIntToString((String)parameterMap.get("__CLUSTERRATIO__"));
	    clusterRatioF.setText(value4);
	    
	    Label text4 = new Label(pComposite4, SWT.NONE);
        text4.setText("% of rows in clustering order");
        labelData4 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        labelData4.horizontalIndent = 5;
        text4.setLayoutData(labelData4);
        ResourceFactory.applyFont(text4, "BASE_TEXT_FONT");
		
        
		Composite pComposite5 = new Composite(composite, SWT.NONE);
		GridLayout layout5 = new GridLayout(2, false);
	    layout5.horizontalSpacing = 0;
	    layout5.verticalSpacing = 0;
	    layout5.marginTop = 0;
	    layout5.marginBottom = 0;
	    layout5.marginLeft = 0;
	    layout5.marginRight= 0;
	    layout5.marginHeight = 0;
	    layout5.marginWidth = 0;
	    pComposite5.setLayout(layout5);
	    
	    GridData labelData5= new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
	    // Two pixels less than the other rows, presumably because the combo is taller than a text
	    // field.
	    labelData5.verticalIndent = indentSize-2;
	    labelData5.widthHint = 320;
	    pComposite5.setLayoutData(labelData5);
	    
	    
	    clustered = new Combo(pComposite5, SWT.BORDER | SWT.READ_ONLY);
	    clustered.setEnabled(true);
	    labelData5 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
	    // The combo is 29 pixels narrower than the base width, compared with 7 for the text
	    // fields.
	    labelData5.widthHint = widthHint - 29;
	    clustered.setLayoutData(labelData5);
		ResourceFactory.applyFont(clustered, "BASE_TEXT_FONT");
		clustered.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	    
	    // YES at index 0 and NO at index 1 are the positions makeIndexSQL relies on when it maps
	    // the selection to 'Y' or 'N'.
	    this.clustered.add("YES");
	    this.clustered.add("NO");
	    String value5 = (String)parameterMap.get("__CLUSTERED__");
	    // The catalog holds single-letter flags, so "Y" and "y" map to YES and "N" and "n" map to
	    // NO. A null map value throws here.
	    if(value5.equalsIgnoreCase("Y")) {
	    	value5 = "YES";
	    }else if(value5.equalsIgnoreCase("N")) {
	    	value5 = "NO";
	    }
	    // Any other stored value is appended as a third item, so the following select always finds
	    // a match and the combo never starts empty.
	    if(this.clustered.indexOf(value5) == -1) {
	    	this.clustered.add(value5);
	    }
	    this.clustered.select(this.clustered.indexOf(value5));
	    
	}
	
	/**
	 * Parses the string as a double and formats it with US grouping and no decimals. DecimalFormat
	 * rounds half-even, so "2.5" becomes "2" and "3.5" becomes "4". A non-numeric string throws
	 * NumberFormatException; null throws NullPointerException.
	 */
	private String getIntToString(String origin) {
		
		double num = Double.parseDouble(origin);		
		
		// A fixed US locale keeps the comma as the grouping character, which toNumericLiteral
		// strips again before building the SQL.
		DecimalFormat result = new DecimalFormat("#,###,###,##0", new DecimalFormatSymbols(Locale.US));
		return result.format(num);
	}
	

	/**
	 * Stacks the right-aligned captions in one column. verticalIndent values based on 18 space
	 * them to match the input rows built in indexDialogRightInput.
	 */
	private void indexDialogLeftItem(Composite parent){
		int indentSize = 18;
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		composite.setLayout(gridLayout);		
		// Unlike the input column, this column grabs vertical space as well.
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Label item = new Label(composite, SWT.NONE);
		GridData gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		item.setText("CREATOR.IXName");
		gridData.verticalIndent = 10;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item, "BASE_HEADER_FONT");
		
		// SET is left-aligned and given an extra 10 pixels, so it reads as a heading above the
		// statistic captions.
		item = new Label(composite, SWT.NONE);
		item.setText("SET");
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.verticalIndent = indentSize+10;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item, "BASE_HEADER_FONT");
		
		
		item = new Label(composite, SWT.NONE);
		item.setText("FIRSTCARDF");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = indentSize;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item, "BASE_HEADER_FONT");
		
		
		item = new Label(composite, SWT.NONE);
		item.setText("FULLCARDF");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = indentSize + 2;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item, "BASE_HEADER_FONT");
		
		
		item = new Label(composite, SWT.NONE);
		item.setText("NLEAF");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = indentSize + 2;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item, "BASE_HEADER_FONT");

		
		item = new Label(composite, SWT.NONE);
		item.setText("NLEVELS");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = indentSize + 2;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item, "BASE_HEADER_FONT");
		
		item = new Label(composite, SWT.NONE);
		item.setText("CLUSTERRATIOF");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = indentSize;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item, "BASE_HEADER_FONT");
		
		item = new Label(composite, SWT.NONE);
		item.setText("CLUSTERED");
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		gridData.verticalIndent = indentSize;
		item.setLayoutData(gridData);
		ResourceFactory.applyFont(item, "BASE_HEADER_FONT");
	}
	
	
	
	/**
	 * Show Statement and Apply are both created as default buttons; Close uses CANCEL_ID, so the
	 * base class closes the dialog.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OPEN_ID, NLS_Constants.LABEL_SHOW_STATEMENT, true);
		createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_Apply, true);
		createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);
	    ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	/**
	 * Only records return code 0 and does not call close, so the dialog stays open after Apply and
	 * the user can apply again or close it.
	 */
	protected void okPressed() {
		setReturnCode(0);
	}
	
	/**
	 * Every button press passes through here before the base handler. An exception from
	 * makeIndexSQL jumps to the outer catch and shows its message, so no action is dispatched and
	 * the base handler is skipped.
	 */
	protected void buttonPressed(int buttonId) {
		try {
		// The SQL is built on the UI thread before dispatch, so invalid number input fails here
		// and never reaches the database.
		if(buttonId == IDialogConstants.OK_ID) {
			InputSqlAction action = new InputSqlAction();
			action.setSql(makeIndexSQL());
			action.setConnection(conn);
			action.setConnectionKey(connectionKey);
			action.setParameterMap(this.parameterMap);
			// The target receives the action's result object. Only an IResult is acted on: an
			// exception result opens an error dialog, and any other result reports success.
			action.setTarget(new ISqlActionTarget() {
				public void receive(ISqlAction action, Object object) {
					if(object != null && object instanceof IResult){
						IResult result = (IResult)object;
						if(result.isException()) {
							Exception e = result.getException();
							MessageDialog.openError(self.getShell() ,
									NLS_Constants.DIALOG_Internal_Error , 
									NLS_Constants.MESSAGE_Not_Normal_processing ,
									e);
						}else {
							MessageDialog.openInformation(self.getShell(), 
									NLS_Constants.DIALOG_Information, 
									NLS_Constants.MESSAGE_Normal_processed);
							// On success, eventProcessGoButton reruns the browser's query so it
							// shows the updated statistics.
							if(parentComposite instanceof ObjectBrowserComposite) {
								((ObjectBrowserComposite)parentComposite).eventProcessGoButton();
							}
						}
					}
				}	
			});
			try{
				// Runs the action off the UI thread under the name "Update Runstats". This catch
				// only covers failures to dispatch, not SQL errors, which arrive through the
				// target.
				ThreadDispatcher.async(action, "Update Runstats");				
			}catch (Exception e) {
				e.printStackTrace();
			}
		} else
			if(buttonId == IDialogConstants.OPEN_ID) {
				
				// Show Statement builds the same text Apply would run, so an invalid entry is
				// reported here as well.
				String sql = null;
				sql = makeIndexSQL();
				DDLViewDialog dialog = new DDLViewDialog(self.getShell(), SWT.RESIZE | SWT.MAX);
				dialog.setTitle(NLS_Constants.LABEL_SHOW_STATEMENT);
				dialog.setInitialSize(380, 300);
				// SQLRealigner.realign reformats the single-line statement before it is shown; the
				// text sent by Apply is not reformatted.
				sql = SQLRealigner.realign(sql);
				dialog.setTextString(sql);
				dialog.setConnectionKey(this.connectionKey);
				// Blocking open means the base handler and any later press wait until the preview
				// is closed.
				dialog.setBlockOnOpen(true);
				dialog.open();
			}
		// For OK_ID this reaches okPressed, for CANCEL_ID it closes the dialog, and for OPEN_ID
		// the base handler does nothing.
		super.buttonPressed(buttonId);
		}catch(Exception e) {
			// Shown under the Information title even though it reports a failure, with the
			// exception's message as the text.
			MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Information, e.getMessage());
		}
	}
	
	/**
	 * Each non-blank numeric field adds one or two "COLUMN = value," clauses, the combo adds
	 * CLUSTERED, and the final comma is removed. For example, NLEAF 1,200 with YES selected gives
	 * UPDATE SYSIBM.SYSINDEXES SET  NLEAF = 1200, CLUSTERED = 'Y' WHERE NAME = 'IX' AND CREATOR =
	 * 'S'.
	 */
	private String makeIndexSQL() throws Exception{
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE SYSIBM.SYSINDEXES SET ");
		
		// A blank field leaves its columns out of the statement, so the catalog keeps their
		// current values.
		if(!this.firstKey.getText().trim().equals("")) {
			sb.append(" FIRSTKEYCARDF = ");
			sb.append(toNumericLiteral(this.firstKey));
			sb.append(",");
			// The same input fills both FIRSTKEYCARDF and FIRSTKEYCARD, and FULLKEYCARDF and
			// FULLKEYCARD below, so the two columns of each pair are written with one value.
			sb.append(" FIRSTKEYCARD = ");
			sb.append(toNumericLiteral(this.firstKey));
			sb.append(",");
		}
		
		if(!this.fullKey.getText().trim().equals("")) {
			sb.append(" FULLKEYCARDF = ");
			sb.append(toNumericLiteral(this.fullKey));
			sb.append(",");
			sb.append(" FULLKEYCARD = ");
			sb.append(toNumericLiteral(this.fullKey));
			sb.append(",");
		}
		
		if(!this.nLeaf.getText().trim().equals("")) {
			sb.append(" NLEAF = ");
			sb.append(toNumericLiteral(this.nLeaf));
			sb.append(",");
		}
		
		if(!this.nLevels.getText().trim().equals("")) {
			sb.append(" NLEVELS = ");
			sb.append(toNumericLiteral(this.nLevels));
			sb.append(",");
		}
		
		if(!this.clusterRatioF.getText().trim().equals("")) {
			sb.append(" CLUSTERRATIO = ");
			sb.append(toNumericLiteral(this.clusterRatioF));
			sb.append(",");
		}
		
		// The selection index is never -1 after indexDialogRightInput, so CLUSTERED is always part
		// of the SET list.
		int clusted_index = this.clustered.getSelectionIndex();
		if(clusted_index >= 0) {
			sb.append(" CLUSTERED = ");
			sb.append("'");
			// Only index 0 (YES) writes 'Y'; any other index writes 'N', including a third value
			// added from the map.
			if(clusted_index == 0) {
				sb.append("Y");
			}else {
				sb.append("N");
			}
			sb.append("'");
			sb.append(",");
		}
		
		// Removes the comma after the last clause; this relies on at least one clause having been
		// appended.
		sb.deleteCharAt(sb.length() - 1);
		
		// Quotes inside identifiers are doubled to keep the literals intact
		sb.append(" WHERE NAME = '");
		// String.valueOf turns a missing key into the text "null", so the WHERE clause would then
		// match no index rather than throw.
		sb.append(String.valueOf(this.parameterMap.get("__NAME__")).replace("'", "''"));
		sb.append("' AND CREATOR = '");
		sb.append(String.valueOf(this.parameterMap.get("__SCHEMA__")).replace("'", "''"));
		sb.append("'");
			
		return sb.toString();
	}
	
	/**
	 * Removes grouping commas and reparses with BigDecimal, so "1,234,568" becomes 1234568 and
	 * "1.5E3" becomes 1500. Anything else that is not a number throws NumberFormatException, so
	 * only a plain numeric literal reaches the SQL.
	 */
	private String toNumericLiteral(Text field) {
		return new BigDecimal(field.getText().trim().replaceAll(",", "")).toPlainString();
	}
	
	
	
	/**
	 * The minimum size doubles as the size used for centring, so the dialog is centred on the
	 * parent from 500 by 355 even if it later opens larger.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		Point  thisSize = null;
		
		newShell.setText(NLS_Constants.DIALOG_UPDATE_RUNSTATS_Index);		
		thisSize = new Point(500, 355);
		newShell.setMinimumSize(thisSize);		
		
		// Locate Dialog at Parent Middle 
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		// With the parent at (100, 50) and sized 1000 by 800, x = 100 + 500 - 250 = 350 and y = 50
		// + 400 - 177 = 273, using integer division.
		int newLocationX = parentPoint.x + (parentSize.x / 2 - thisSize.x / 2);
		int newLocationY = parentPoint.y + (parentSize.y / 2 - thisSize.y / 2);
		newShell.setLocation(newLocationX, newLocationY);
	}
	
	/**
	 * Stored by reference and also handed to the InputSqlAction on Apply, so the caller and the
	 * action share the same map.
	 */
	public void setParameterMap(HashMap param) {
		this.parameterMap = param;
	}

	/**
	 * @param parentComposite the parentComposite to set
	 */
	public void setParentComposite(Composite parentComposite) {
		// Only used after a successful Apply, and only if it is an ObjectBrowserComposite.
		this.parentComposite = parentComposite;
	}
	
	/**
	 * @param conn the conn to set
	 */
	public void setConnection(Connection conn) {
		// Not checked here; the InputSqlAction receives it as given.
		this.conn = conn;
	}


	/**
	 * @param connectionKey the connectionKey to set
	 */
	public void setConnectionKey(String connectionKey) {
		// Passed both to the InputSqlAction and to the statement preview dialog.
		this.connectionKey = connectionKey;
	}

}
