/*
 * Builds a dialog that shows one table's stored statistics, lets the user edit them, and turns the
 * edits into an UPDATE of SYSIBM.SYSTABLES. The setters must run before the dialog opens, because
 * building the widgets reads the schema, name and four statistic values from parameterMap. Apply
 * hands the statement to an InputSqlAction that runs asynchronously on the stored connection. Its
 * callback reports the outcome and, on success, refreshes an ObjectBrowserComposite parent. Show
 * Statement builds the same SQL and displays it formatted in a DDLViewDialog without running it.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos;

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
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class UpdateRunstatsTableDialog  extends Dialog {
	
	/**
	 * Widgets
	 */
	private Text tableNameText=null;
	
	/**
	 * Editable statistic fields read by makeTableSQL; a field left blank keeps its column(s) out
	 * of the SET list.
	 */
	private Text cardF=null;
	private Text nPagesF=null;
	private Text pctPages=null;
	private Text pctRowComp=null;
	/**
	 * Reference to the dialog itself, used inside the anonymous ISqlActionTarget, where plain this
	 * would mean the inner class, to reach the shell for message boxes.
	 */
	private UpdateRunstatsTableDialog self = null;
	/**
	 * Refreshed after a successful update, but only when it is an ObjectBrowserComposite.
	 */
	private Composite parentComposite=null;

	
	/**
	 * Holds __SCHEMA__, __NAME__ and the four statistic strings; it is also passed unchanged to
	 * the SQL action.
	 */
	private HashMap parameterMap=null;
	
	//	For Execution
	private Connection conn;
	/**
	 * Handed to both the SQL action and the statement viewer.
	 */
	private String connectionKey;

	
	/**
	 * Stores self so the result callback can reach this dialog's shell.
	 */
	public UpdateRunstatsTableDialog(Shell parentShell, int style) {
		super(parentShell);
		self = this;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		
		Composite composite = (Composite)super.createDialogArea(parent);
	
		// Four columns, but only two children are added (left captions, right inputs), so both sit
		// side by side on one row.
		GridLayout gridLayout = new GridLayout(4,false);
		gridLayout.horizontalSpacing=0;
		gridLayout.verticalSpacing=0;
		
		//Top, Bottom, Left and Right Margin Value
		gridLayout.marginTop   =5;
		gridLayout.marginBottom=5;
		gridLayout.marginLeft  =5;
		gridLayout.marginRight =5;
		gridLayout.marginHeight=0;
		gridLayout.marginWidth =0;
		
		composite.setLayout(gridLayout);
		
		createDialogItemCompo(composite);
				
		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");

		return composite;
	}
	
	private void createDialogItemCompo(Composite parent){
		// The order matters: GridLayout fills cells in creation order, so the caption column must
		// be created first to appear on the left.
		tableDialogLeftItem(parent);					//	The left side part of the dialog
		tableDialogRightInput(parent);				//	The right side part of the dialog
	}
	
	/**
	 * Builds a read-only CREATOR.NAME field followed by four rows, each a two-column composite
	 * holding a Text and a caption Label. The first row is indented 53 pixels (13 + 40) and the
	 * others 13 each, so the rows leave space below the name field.
	 */
	private void tableDialogRightInput(Composite parent){
		int indentSize=13;
		int widthHint =100;
		GridData tempLD;
		Composite priLoadCompo = new Composite(parent,SWT.NONE);
		{
			GridLayout gridLayout = new GridLayout(1,true);
			gridLayout.horizontalSpacing=0;
			gridLayout.verticalSpacing=0;
			//Top,Bottom, left, and right Margin Value
			gridLayout.marginTop   =0;
			gridLayout.marginBottom=5;
			gridLayout.marginLeft  =5;
			gridLayout.marginRight =5;
			gridLayout.marginHeight=5;
			gridLayout.marginWidth =5;
			
			priLoadCompo.setLayout(gridLayout);
			priLoadCompo.setLayoutData(new GridData(SWT.FILL, SWT.FILL,true, false));
		}
		tableNameText = new Text(priLoadCompo,	SWT.READ_ONLY | SWT.BORDER );
		{
			tableNameText.setEditable(false);
			tableNameText.setEnabled(false);
			tempLD = new GridData(SWT.BEGINNING,SWT.CENTER, true, false);
			tempLD.widthHint=widthHint+50;
			tempLD.verticalIndent=7;
			tableNameText.setLayoutData(tempLD);
			ResourceFactory.applyFont( tableNameText, "BASE_TEXT_FONT");
			tableNameText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
			// Shows the table as schema and name joined by a dot, for example ADM.ORDERS.
			tableNameText.setText((String)parameterMap.get("__SCHEMA__")+"."+(String)parameterMap.get("__NAME__"));
		}
		Composite pComposite = new Composite(priLoadCompo,SWT.NONE);
		{
			GridLayout gridLayout = new GridLayout(2,false);
			gridLayout.horizontalSpacing =0;
			gridLayout.verticalSpacing   =0;
			
			//Top,Bottom, left, and right Margin Value
			gridLayout.marginTop   =0;
			gridLayout.marginBottom=0;
			gridLayout.marginLeft  =0;
			gridLayout.marginRight =0;
			gridLayout.marginHeight=0;
			gridLayout.marginWidth =0;
			pComposite.setLayout(gridLayout);
		
			tempLD = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			tempLD.verticalIndent = indentSize+40;
			tempLD.widthHint=320;
			
			pComposite.setLayoutData(tempLD);
		}
		
		cardF = new Text(pComposite, SWT.SINGLE | SWT.BORDER);
		{
			cardF.setEditable(true);
			cardF.setEnabled(true);
			tempLD = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			// 93 pixels wide, matching the other three statistic inputs.
			tempLD.widthHint=widthHint-7;
			cardF.setLayoutData(tempLD);
			ResourceFactory.applyFont( cardF, "BASE_TEXT_FONT");
			cardF.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
			// The stored value is shown with thousands separators, so "1234567" appears as
			// "1,234,567"; makeTableSQL strips the commas again before use.
			String value = getIntToString((String)parameterMap.get("__CARDF__"));
			cardF.setText(value);
		}
		
		Label text=new Label(pComposite,SWT.NONE);
		{
			text.setText("CARDF");
			tempLD = new GridData(SWT.BEGINNING,SWT.CENTER,false, false);
			tempLD.horizontalIndent=5;
			text.setLayoutData(tempLD);
			ResourceFactory.applyFont( text, "BASE_TEXT_FONT");

		}
		
		Composite pComposite1 = new Composite(priLoadCompo,SWT.NONE);
		{
			GridLayout gridLayout = new GridLayout(2,false);
			gridLayout.horizontalSpacing =0;
			gridLayout.verticalSpacing   =0;
			
			//Top,Bottom, left, and right Margin Value
			gridLayout.marginTop   =0;
			gridLayout.marginBottom=0;
			gridLayout.marginLeft  =0;
			gridLayout.marginRight =0;
			gridLayout.marginHeight=0;
			gridLayout.marginWidth =0;
			pComposite1.setLayout(gridLayout);
		
			tempLD = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			tempLD.verticalIndent = indentSize;
			tempLD.widthHint=320;
			
			pComposite1.setLayoutData(tempLD);
		}
		
		nPagesF = new Text(pComposite1, SWT.SINGLE | SWT.BORDER);
		{
			nPagesF.setEditable(true);
			nPagesF.setEnabled(true);
			tempLD = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			tempLD.widthHint=widthHint-7;
			nPagesF.setLayoutData(tempLD);
			ResourceFactory.applyFont( nPagesF, "BASE_TEXT_FONT");
			nPagesF.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
			String value = getIntToString((String)parameterMap.get("__NPAGESF__"));
			nPagesF.setText(value);
		}
		
		Label npagesLabel=new Label(pComposite1,SWT.NONE);
		{
			npagesLabel.setText("NPAGES");
			tempLD = new GridData(SWT.BEGINNING,SWT.CENTER,false, false);
			tempLD.horizontalIndent=5;
			npagesLabel.setLayoutData(tempLD);
			ResourceFactory.applyFont( npagesLabel, "BASE_TEXT_FONT");

		}
		
		Composite pComposite2 = new Composite(priLoadCompo,SWT.NONE);
		{
			GridLayout gridLayout = new GridLayout(2,false);
			gridLayout.horizontalSpacing =0;
			gridLayout.verticalSpacing   =0;
			
			//Top,Bottom, left, and right Margin Value
			gridLayout.marginTop   =0;
			gridLayout.marginBottom=0;
			gridLayout.marginLeft  =0;
			gridLayout.marginRight =0;
			gridLayout.marginHeight=0;
			gridLayout.marginWidth =0;
			pComposite2.setLayout(gridLayout);
		
			tempLD = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			tempLD.verticalIndent = indentSize;
			tempLD.widthHint=320;
			
			pComposite2.setLayoutData(tempLD);
		}
		
		pctPages = new Text(pComposite2, SWT.SINGLE | SWT.BORDER);
		{
			pctPages.setEditable(true);
			pctPages.setEnabled(true);
			tempLD = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			tempLD.widthHint=widthHint-7;
			pctPages.setLayoutData(tempLD);
			ResourceFactory.applyFont(pctPages, "BASE_TEXT_FONT");
			pctPages.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
			// PCTPAGES and PCTROWCOMP go through the same whole-number formatting, so a stored
			// fraction is rounded for display.
			String value = getIntToString((String)parameterMap.get("__PCTPAGES__"));
			pctPages.setText(value);
		}
		
		Label strDiscardNBLabel=new Label(pComposite2,SWT.NONE);
		{
			strDiscardNBLabel.setText("% PCTPAGES");
			tempLD = new GridData(SWT.BEGINNING,SWT.CENTER,true, false);
			tempLD.horizontalIndent=5;
			strDiscardNBLabel.setLayoutData(tempLD);
			ResourceFactory.applyFont(strDiscardNBLabel, "BASE_TEXT_FONT");

		}
		
				
		Composite pComposite3 = new Composite(priLoadCompo,SWT.NONE);
		{
			GridLayout gridLayout = new GridLayout(2,false);
			gridLayout.horizontalSpacing =0;
			gridLayout.verticalSpacing   =0;
			
			//Top,Bottom, left, and right Margin Value
			gridLayout.marginTop   =0;
			gridLayout.marginBottom=0;
			gridLayout.marginLeft  =0;
			gridLayout.marginRight =0;
			gridLayout.marginHeight=0;
			gridLayout.marginWidth =0;
			pComposite3.setLayout(gridLayout);
		
			tempLD = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			tempLD.verticalIndent = indentSize;
			tempLD.widthHint=320;
			
			pComposite3.setLayoutData(tempLD);
		}
		
		pctRowComp = new Text(pComposite3, SWT.SINGLE | SWT.BORDER);
		{
			pctRowComp.setEditable(true);
			pctRowComp.setEnabled(true);
			tempLD = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			tempLD.widthHint=widthHint-7;
			pctRowComp.setLayoutData(tempLD);
			ResourceFactory.applyFont(pctRowComp, "BASE_TEXT_FONT");
			pctRowComp.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
			String value = getIntToString((String)parameterMap.get("__PCTROWCOMP__"));
			pctRowComp.setText(value);
		}
		
		Label pctrowcompLabel=new Label(pComposite3,SWT.NONE);
		{
			pctrowcompLabel.setText("% PCTROWCOMP");
			tempLD = new GridData(SWT.BEGINNING,SWT.CENTER,false, false);
			tempLD.horizontalIndent=5;
			pctrowcompLabel.setLayoutData(tempLD);
			ResourceFactory.applyFont(pctrowcompLabel, "BASE_TEXT_FONT");

		}
	}
	
	/**
	 * Stacks the right-aligned captions that face the inputs; the vertical indents (10, 28, then
	 * 18 and 20) are chosen by hand and must change together with the indents in
	 * tableDialogRightInput to stay level.
	 */
	private void tableDialogLeftItem(Composite parent){
		int indentSize=18;
		GridData gridData;
		
		final Composite leftCompo = new Composite(parent,SWT.NONE);
		
		{
			GridLayout gridLayout = new GridLayout(1,false);
			gridLayout.horizontalSpacing =0;
			gridLayout.verticalSpacing   =0;
			
			
			//Top,Bottom, left, and right Margin Value
			gridLayout.marginTop   =0;
			gridLayout.marginBottom=5;
			gridLayout.marginLeft  =5;
			gridLayout.marginRight =5;		
			gridLayout.marginHeight=5;
			gridLayout.marginWidth =5;
		
			leftCompo.setLayout(gridLayout);
			leftCompo.setLayoutData(new GridData(SWT.FILL , SWT.FILL,false, false));
		}
		
		Label item = new Label(leftCompo,SWT.NONE);
		{
			gridData = new GridData(SWT.END,SWT.CENTER,false,false);
			item.setText("CREATOR.TBName");
			gridData.verticalIndent=10;
			item.setLayoutData(gridData);
			ResourceFactory.applyFont(item, "BASE_HEADER_FONT");
		}
		
		item = new Label(leftCompo,SWT.NONE);
		{
			item.setText("SET");
			gridData = new GridData(SWT.BEGINNING , SWT.CENTER, false, false);
			gridData.verticalIndent=indentSize+10;
			item.setLayoutData(gridData);
			ResourceFactory.applyFont(item,"BASE_HEADER_FONT");

		}
		
		item = new Label(leftCompo,SWT.NONE);
		{
			item.setText("CARDF");
			gridData = new GridData(SWT.END,SWT.CENTER,false, false);
			gridData.verticalIndent=indentSize;
			item.setLayoutData(gridData);
			ResourceFactory.applyFont( item, "BASE_HEADER_FONT");

		}
		
		item = new Label(leftCompo,SWT.NONE);
		{
			item.setText("NPAGESF");
			gridData = new GridData(SWT.END,SWT.CENTER,false, false);
			gridData.verticalIndent=indentSize+2;
			item.setLayoutData(gridData);
			ResourceFactory.applyFont( item, "BASE_HEADER_FONT");

		}
		
		item = new Label(leftCompo,SWT.NONE);
		{
			item.setText("PCTPAGES");
			gridData = new GridData(SWT.END,SWT.CENTER,false, false);
			gridData.verticalIndent=indentSize+2;
			item.setLayoutData(gridData);
			ResourceFactory.applyFont(item, "BASE_HEADER_FONT");

		}
		
		item = new Label(leftCompo,SWT.NONE);
		{
			item.setText("PCTROWCOMP");
			gridData = new GridData(SWT.END,SWT.CENTER,false, false);
			gridData.verticalIndent=indentSize+2;
			item.setLayoutData(gridData);
			ResourceFactory.applyFont(item, "BASE_HEADER_FONT");

		}
						

	}
	
	/**
	 * Parses the stored text as a double and formats it with no fraction digits. DecimalFormat's
	 * default HALF_EVEN rounding turns "12.5" into "12" and "13.5" into "14". Non-numeric text
	 * throws NumberFormatException, and a missing key throws NullPointerException, while the
	 * dialog area is being built.
	 */
	private String getIntToString(String origin){
		double num = Double.parseDouble(origin);
		
		// US symbols fix the grouping separator to a comma, the only character makeTableSQL
		// removes; a locale-dependent separator would be left inside the SQL value.
		DecimalFormat result = new DecimalFormat("#,###,###,##0", new DecimalFormatSymbols(Locale.US));
		
		
		return result.format(num);
	}
	
	/**
	 * SHOW, APPLY, CLOSE buttons
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// 11: show statement button
		createButton(parent, 11,	NLS_Constants.LABEL_SHOW_STATEMENT		, true);
		// Apply uses OK_ID, so buttonPressed routes it to the execution branch.
		createButton(parent, IDialogConstants.OK_ID,	NLS_Constants.BUTTON_Apply						 , true);
		createButton(parent, IDialogConstants.CANCEL_ID	,	NLS_Constants.BUTTON_CLOSE					, false);
		
		ResourceFactory.applyThemeCompositeColor(parent);

	}
	
	/**
	 * Only records OK and does not close, so the dialog stays open after Apply for further edits;
	 * Close still goes through the default cancel handling.
	 */
	protected void okPressed(){
		setReturnCode(Window.OK);
	}
	
	/**
	 * Both the Apply and the Show Statement branches call makeTableSQL. When all four fields are
	 * blank it throws the no-input exception, and the outer catch turns that into an error box, so
	 * no action is dispatched and no viewer opens.
	 */
	protected void buttonPressed(int buttonId) {
			
			try {
				if (buttonId == IDialogConstants.OK_ID) {
					//	Script Execution
					InputSqlAction action = new InputSqlAction();
					action.setSql(makeTableSQL());
					action.setConnection(conn);
		            action.setConnectionKey(connectionKey);
		            action.setParameterMap(parameterMap);
		            // Runs when the action completes; results that are null or not an IResult are
		            // ignored silently.
		            action.setTarget(new ISqlActionTarget() {
		                public void receive(ISqlAction action, Object result) {

		                    if (result != null && result instanceof IResult) {
		                        IResult rs = (IResult) result;
		                        if (rs.isException()) {
		                            Exception e = rs.getException();
		                            MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Normal_processing, e);
		                        } else {
                                    MessageDialog.openInformation(self.getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_Normal_processed);
                                    // Reruns the browser's query so the view reflects the new
                                    // statistics.
                                    if ( parentComposite instanceof ObjectBrowserComposite){
                                        ((ObjectBrowserComposite)parentComposite).eventProcessGoButton();
                                    }
		                        }
		                    }
		                }
		            });
		            try {
						// The statement runs off the calling thread under the name "Update
						// Runstats"; a dispatch failure is only printed, and no message box is
						// shown.
						ThreadDispatcher.async(action, "Update Runstats");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
				//	Show statement
				if (buttonId == 11) {
					String sql= null;
					// Rebuilt from the current field values each time, so it always matches what
					// Apply would send at that moment.
					sql = makeTableSQL();
					
					// DDL show
					DDLViewDialog dialog=  
						 	new DDLViewDialog(self.getShell(), SWT.RESIZE|SWT.MAX);
					{
						dialog.setTitle(NLS_Constants.LABEL_SHOW_STATEMENT);
						dialog.setInitialSize(380, 300);
						//	Format SQL
						sql = SQLRealigner.realign(sql);
						dialog.setTextString(sql);
				 		dialog.setConnectionKey(connectionKey);
				 		dialog.setBlockOnOpen(true);
						dialog.open();
					
					}
					
				}
				
				// Lets JFace handle the standard ids after the custom work: OK reaches the
				// overridden okPressed, and CANCEL closes the dialog. Id 11 has no default
				// handling.
				super.buttonPressed(buttonId);
			} catch (Exception e1) {
				// Catches every failure from either branch, including the no-input case and errors
				// from the statement viewer.
				MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Information, e1.getMessage());
			}
		
	}
	
	/**
	 * Appends "column = value," fragments for each non-blank field after removing commas, drops
	 * the final comma, then adds the WHERE clause. Example: cardF "1,000" with the other fields
	 * blank, schema ADM and name ORDERS gives UPDATE SYSIBM.SYSTABLES SET CARD = 1000,CARDF = 1000
	 * WHERE CREATOR= 'ADM' AND NAME = 'ORDERS'.
	 */
	private String makeTableSQL() throws Exception{
		StringBuffer sb = new StringBuffer();
 
		sb.append("UPDATE SYSIBM.SYSTABLES SET ");
		
		StringBuffer strUpdateList = new StringBuffer();
		
		// One entry sets both CARD and CARDF to the same number.
		if (!cardF.getText().trim().equals("")) {
			String str = cardF.getText().trim().replaceAll(",", "");
			strUpdateList.append("CARD = ");
			strUpdateList.append(str);
			strUpdateList.append(",");
			strUpdateList.append("CARDF = ");
			strUpdateList.append(str);
			strUpdateList.append(",");
		}
				
		// NPAGES and NPAGESF likewise receive the same value.
		if (!nPagesF.getText().trim().equals("")) {
			String str = nPagesF.getText().trim().replaceAll(",", "");
			strUpdateList.append(" NPAGES = ");
			strUpdateList.append(str);
			strUpdateList.append(",");
			strUpdateList.append(" NPAGESF = ");
			strUpdateList.append(str);
			strUpdateList.append(",");
		}
		
		if (!pctPages.getText().trim().equals("")) {
			String str = pctPages.getText().trim().replaceAll(",", "");
			strUpdateList.append(" PCTPAGES = ");
			strUpdateList.append(str);
			strUpdateList.append(",");
		}

		
		if (!pctRowComp.getText().trim().equals("")) {
			String str = pctRowComp.getText().trim().replaceAll(",", "");
			strUpdateList.append(" PCTROWCOMP = ");
			strUpdateList.append(str);
			strUpdateList.append(",");
		}

		
		// Every fragment ends with a comma, so removing the last character leaves a valid SET
		// list; an empty list means nothing was entered, and the method throws instead of
		// producing SQL.
		if (strUpdateList.length() != 0){
			sb.append(strUpdateList.toString());
			sb.deleteCharAt(sb.length()-1);
			// Quotes in names are doubled for the SQL literal
			sb.append(" WHERE CREATOR= '");
			// For example, a schema of A'B is written as 'A''B'.
			sb.append(String.valueOf(parameterMap.get("__SCHEMA__")).replace("'", "''"));
			sb.append("' AND NAME = '");
			sb.append(String.valueOf(parameterMap.get("__NAME__")).replace("'", "''"));
			sb.append("'");
		}
		else throw new Exception(NLS_Constants.EXCEPTION_No_Input);
		
		
		return sb.toString();
	}
	
	/**
	 * Sets the title and a 440x300 minimum size, then centres that 440x300 box on the parent. For
	 * a parent at (100,50) sized 1000x800: x = 100 + 500 − 220 = 380 and y = 50 + 400 − 150 = 300.
	 * The centring uses the minimum size, not the final size the dialog may open with.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		//	Shell Title
		Point thisSize = null;
		Point parentSize;
		Point parentPoint;
		newShell.setText(NLS_Constants.DIALOG_UPDATE_RUNSTATS_Table);
				
		thisSize = new Point(440,300);
		newShell.setMinimumSize(thisSize);
		
		parentPoint = newShell.getParent().getLocation();
		parentSize = newShell.getParent().getSize();
		
		int newLocationX = parentPoint.x + ((parentSize.x/2) -(thisSize.x/2));
		int newLocationY = parentPoint.y + ((parentSize.y/2) -(thisSize.y/2));
		 
		
		
		newShell.setLocation(newLocationX , newLocationY);
		
	}

	/**
	 * Must be set before open(), because createDialogArea reads the map directly.
	 */
	public void setParameterMap(HashMap param) {
		this.parameterMap = param;
	}
	
	/**
	 * Used only when Apply dispatches the action; the dialog itself never queries it.
	 */
	public void setConnection(Connection conn) {
	        this.conn = conn;
	    }
	    public void setConnectionKey(String connectionKey) {
	        this.connectionKey = connectionKey;
	    }
	    
	/**
	 * Optional; the post-update refresh happens only for an ObjectBrowserComposite.
	 */
	public void setParentComposite(Composite parentComposite) {
		this.parentComposite = parentComposite;
	}
}
