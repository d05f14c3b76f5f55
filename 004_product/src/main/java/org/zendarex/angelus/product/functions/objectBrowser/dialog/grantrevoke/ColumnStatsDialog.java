/*
 * Shows one column's statistics read from a parameter map and builds an UPDATE of
 * SYSIBM.SYSCOLUMNS from whatever the user types into the COLCARDF, HIGH2KEY and LOW2KEY fields.
 * The caller sets the parameters, connection, connection key and browser before opening, because
 * the dialog area reads the map while it is built. View SQL shows the realigned statement in a
 * DdlSaveDialog. Execute hands the statement to an InputSqlAction that runs on another thread,
 * reports the outcome in a message box and, on success, refreshes the browser when it is an
 * ObjectBrowserComposite. Errors from building the statement appear as an error box.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.grantrevoke;

import java.sql.Connection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.actions.InputSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DdlSaveDialog;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ColumnStatsDialog extends Dialog {
	private Text schemaTableText = null;
	private Text nameText = null;
	private Text colcardfText = null;
	private Text high2keyText = null;
	private Text low2keyText = null;
	
	/**
	 * Holds this dialog so the anonymous result target can reach the dialog's shell; inside that
	 * class, this refers to the target.
	 */
	private ColumnStatsDialog dialogSelf = null;
	private Composite browser = null;
	/**
	 * Expected keys are __SCHEMA__, __TBNAME__, __NAME__, __COLCARDF__, __HIGH2KEY__ and
	 * __LOW2KEY__. It must be set before open(), since createValueFields dereferences it. The same
	 * map is also passed to the SQL action.
	 */
	private HashMap parameters = null;
	private Connection connection;
	private String connectionKey;

	public ColumnStatsDialog(Shell parent, int style) {
		super(parent);
		dialogSelf = this;
	}

	/**
	 * The grid declares four columns but receives only two children: the label column from
	 * createHeaderLabels and the value column from createValueFields.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite)super.createDialogArea(parent);
		
		GridLayout layout = new GridLayout(4, false);
		
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 5;
		layout.marginBottom = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		
		dialogArea.setLayout(layout);

		createFieldArea(dialogArea);
		
		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
		
		return dialogArea;
	}

	private void createFieldArea(Composite leftComposite) {
		createHeaderLabels(leftComposite);
		createValueFields(leftComposite);
	}

	/**
	 * Builds the value column top to bottom in the same order as the header labels. Each vertical
	 * indent places a field across from its label in the other column.
	 */
	private void createValueFields(Composite leftComposite) {
		int fieldTop = 14;
		
		int fieldWidth = 100;
		
		Composite valuesGroup = new Composite(leftComposite, SWT.NONE);
		
		GridLayout gridLayout = new GridLayout(1, true);
		
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		
		valuesGroup.setLayout(gridLayout);
		
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		
		valuesGroup.setLayoutData(data);

		// Read-only and disabled, so only the three statistic fields can be edited.
		schemaTableText = new Text(valuesGroup, SWT.BORDER | SWT.READ_ONLY);
		schemaTableText.setEditable(false);
		schemaTableText.setEnabled(false);
		
		GridData data1 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		
		data1.widthHint = fieldWidth;
		data1.verticalIndent = 7;
		
		schemaTableText.setLayoutData(data1);
		ResourceFactory.applyFont(schemaTableText, "BASE_TEXT_FONT");
		schemaTableText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		
		// Joins the table's schema and name with a dot, for example "HR" and "EMP" give "HR.EMP".
		// A missing key shows as the text "null".
		schemaTableText.setText((String)parameters.get("__SCHEMA__") + "." + (String)parameters.get("__TBNAME__"));
		
		nameText = new Text(valuesGroup, SWT.BORDER | SWT.READ_ONLY);
		nameText.setEditable(false);
		nameText.setEnabled(false);
		
		GridData data2 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		
		data2.widthHint = fieldWidth;
		data2.verticalIndent = fieldTop;
		
		nameText.setLayoutData(data2);
		ResourceFactory.applyFont(nameText, "BASE_TEXT_FONT");
		nameText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		
		nameText.setText((String)parameters.get("__NAME__"));
		
		GridData data3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		// The extra 37 pixels leave the gap that the SET heading occupies in the label column.
		data3.verticalIndent = fieldTop + 37;
		data3.widthHint = fieldWidth;
		
		colcardfText = new Text(valuesGroup, SWT.BORDER | SWT.SINGLE);
		colcardfText.setEditable(true);
		colcardfText.setEnabled(true);
		colcardfText.setLayoutData(data3);
		ResourceFactory.applyFont(colcardfText, "BASE_TEXT_FONT");
		colcardfText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		
		// COLCARDF is shown with US grouping commas; buildUpdateSql strips those commas again. A
		// missing or non-numeric value throws here while the dialog is being built.
		String colcardfNumber = formatNumber((String)parameters.get("__COLCARDF__"));
		colcardfText.setText(colcardfNumber);
		
		// A two-column row that puts the input and its "(Hex Value)" hint side by side; the
		// LOW2KEY row below uses the same layout.
		Composite highComposite = new Composite(valuesGroup, SWT.NONE);
		
		GridLayout layout = new GridLayout(2, false);
		
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		
		highComposite.setLayout(layout);
		
		GridData data4 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		data4.verticalIndent = fieldTop;
		data4.widthHint = 350;
		
		highComposite.setLayoutData(data4);
		
		high2keyText = new Text(highComposite, SWT.BORDER | SWT.SINGLE);
		high2keyText.setEditable(true);
		high2keyText.setEnabled(true);
		
		GridData data5 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		
		data5.widthHint = fieldWidth;
		
		high2keyText.setLayoutData(data5);
		
		ResourceFactory.applyFont(high2keyText, "BASE_TEXT_FONT");
		high2keyText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		
		// SWT's Text.setText rejects null, so the map must contain this key.
		high2keyText.setText((String)parameters.get("__HIGH2KEY__"));
		
		Label high2keyLabel = new Label(highComposite, SWT.NONE);
		high2keyLabel.setText("HIGH2KEY(Hex Value)");
		
		GridData data6 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		
		data6.horizontalIndent = 5;
		high2keyLabel.setLayoutData(data6);
		
		ResourceFactory.applyFont(high2keyLabel, "BASE_TEXT_FONT");

		Composite lowComposite = new Composite(valuesGroup, SWT.NONE);
		
		GridLayout layout1 = new GridLayout(2, false);
		layout1.horizontalSpacing = 0;
		layout1.verticalSpacing = 0;
		layout1.marginTop = 0;
		layout1.marginBottom = 0;
		layout1.marginLeft = 0;
		layout1.marginRight = 0;
		layout1.marginHeight = 0;
		layout1.marginWidth = 0;
		
		lowComposite.setLayout(layout1);
		GridData data7 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		
		data7.verticalIndent = fieldTop;
		data7.widthHint = 320;
		
		lowComposite.setLayoutData(data7);
		
		low2keyText = new Text(lowComposite, SWT.BORDER | SWT.SINGLE);
		low2keyText.setEditable(true);
		low2keyText.setEnabled(true);
		
		GridData data8 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		data8.widthHint = fieldWidth;
		
		low2keyText.setLayoutData(data8);
		ResourceFactory.applyFont(low2keyText, "BASE_TEXT_FONT");
		low2keyText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		
		low2keyText.setText((String)parameters.get("__LOW2KEY__"));
		
		Label low2keyLabel = new Label(lowComposite, SWT.NONE);
		low2keyLabel.setText("LOW2KEY(Hex Value)");
		
		GridData data9 = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		
		data9.horizontalIndent = 5;
		low2keyLabel.setLayoutData(data9);
		
		ResourceFactory.applyFont(low2keyLabel, "BASE_TEXT_FONT");
	}

	/**
	 * Builds the right-aligned heading column. "SET" is the only left-aligned label, so it reads
	 * as a section heading over the editable fields.
	 */
	private void createHeaderLabels(Composite leftComposite) {
		int fieldTop=20;

		Composite labelGroup = new Composite(leftComposite, SWT.NONE);
		
		GridLayout gridLayout = new GridLayout(1, false);
		
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		
		labelGroup.setLayout(gridLayout);
		
		GridData data = new GridData(SWT.FILL, SWT.FILL, false, false);
		
		labelGroup.setLayoutData(data);

		String mName = null;
		String mFamily = null;

		Label nameLabel = new Label(labelGroup, SWT.NONE);
		nameLabel.setText("CREATOR.TBName");
		
		GridData data1 = new GridData(SWT.END, SWT.CENTER, false, false);
		
		data1.verticalIndent = 10;
		
		nameLabel.setLayoutData(data1);
		
		ResourceFactory.applyFont(nameLabel, "BASE_HEADER_FONT");

		Label nameValue = new Label(labelGroup, SWT.NONE);
		nameValue.setText("Column Name");
		GridData data2 = new GridData(SWT.END, SWT.CENTER, false, false);
		
		data2.verticalIndent = fieldTop;
		
		nameValue.setLayoutData(data2);
		ResourceFactory.applyFont(nameValue, "BASE_HEADER_FONT");

		Label typeLabel = new Label(labelGroup, SWT.NONE);
		typeLabel.setText("SET");
		
		GridData data3 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		
		data3.verticalIndent = fieldTop+15;
		
		typeLabel.setLayoutData(data3);
		
		ResourceFactory.applyFont(typeLabel, "BASE_HEADER_FONT");

		Label colcardfLabel = new Label(labelGroup, SWT.NONE);
		colcardfLabel.setText("COLCARDF");
		
		GridData data4 = new GridData(SWT.END, SWT.CENTER, false, false);
		
		data4.verticalIndent = fieldTop-10;
		
		colcardfLabel.setLayoutData(data4);
		
		ResourceFactory.applyFont(colcardfLabel, "BASE_HEADER_FONT");

		Label high2keyLabel = new Label(labelGroup, SWT.NONE);
		high2keyLabel.setText("HIGH2KEY");
		
		GridData data5 = new GridData(SWT.END, SWT.CENTER, false, false);
		
		data5.verticalIndent = fieldTop;
		
		high2keyLabel.setLayoutData(data5);
		
		ResourceFactory.applyFont(high2keyLabel, "BASE_HEADER_FONT");

		Label low2keyLabel = new Label(labelGroup, SWT.NONE);
		low2keyLabel.setText("LOW2KEY");
		GridData data6 = new GridData(SWT.END, SWT.CENTER, false, false);
		
		data6.verticalIndent = fieldTop;
		
		low2keyLabel.setLayoutData(data6);
		
		ResourceFactory.applyFont(low2keyLabel, "BASE_HEADER_FONT");

	}
	
	/**
	 * Parses the text as a double and formats it with comma grouping and no decimals. For example
	 * "1234567" gives "1,234,567" and "12345.6" rounds to "12,346". A fixed Locale.US keeps the
	 * separator a comma whatever the platform locale.
	 */
	private String formatNumber(String number){
		double formattingNumber = Double.parseDouble(number); 
		DecimalFormat formatter = new DecimalFormat("#,###,###,##0", new DecimalFormatSymbols(Locale.US));
		return formatter.format(formattingNumber); 
	}

	/**
	 * OPEN_ID is used for View SQL. Both it and Execute ask to be the default button, and Execute
	 * is created last.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OPEN_ID, Messages2.viewSql, true);
		createButton(parent, IDialogConstants.OK_ID, Messages2.execute, true);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages2.cancel, false);

		//buttonBar의 배경색과 dialog의 배경색을 맞춘다.
		ResourceFactory.applyThemeCompositeColor(parent);
	}

	/**
	 * Sets the return code without closing, so the dialog stays open while the statement runs and
	 * the result boxes can use its shell.
	 */
	protected void okPressed() {
		setReturnCode(OK);
	}

	/**
	 * Execute and View SQL both call buildUpdateSql first. If it throws, for example when nothing
	 * was entered or COLCARDF is not a number, the outer catch shows the message and
	 * super.buttonPressed is skipped.
	 */
	protected void buttonPressed(int buttonId) {
		try {
			if (buttonId == IDialogConstants.OK_ID) { //실행
				InputSqlAction action = new InputSqlAction();
				action.setConnectionKey(connectionKey);
				action.setSql(buildUpdateSql());
				action.setConnection(connection);
				action.setParameterMap(parameters);
				
				// Acts only on an IResult. A result with an exception opens an error box; any
				// other result opens a success box and reruns the browser's search so it reflects
				// the new statistics.
				action.setTarget(new ISqlActionTarget() {
					public void receive(ISqlAction action, Object input) {
						if(input != null && input instanceof IResult) {
							IResult result = (IResult)input;
							if(result.isException()) {
								Exception exception = result.getException();
								
								MessageDialog.openError(dialogSelf.getShell(), 
										Messages2.executeErrorTitle, 
										Messages2.executeFailed,
										exception);								
							}
							else {
								MessageDialog.openInformation(dialogSelf.getShell(), 
										Messages2.informationTitle, 
										Messages2.executeSucceeded);
								
								if(browser instanceof ObjectBrowserComposite) {
									((ObjectBrowserComposite)browser).eventProcessGoButton();
								}								
							}
						}
					}
				});
				try {
					// Runs the action off the calling thread. A failure to dispatch is only
					// printed, and the dialog stays open.
					ThreadDispatcher.async(action, "Update Runstats");
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			else if (buttonId == IDialogConstants.OPEN_ID) {
				String sql = null;				
				sql = buildUpdateSql();
				
				// Opens modally because block-on-open is set, so open() returns only after that
				// dialog is closed.
				DdlSaveDialog ddlSaveDialog = new DdlSaveDialog(dialogSelf.getShell(), SWT.MAX | SWT.RESIZE);
				ddlSaveDialog.setDialogTitle(Messages2.viewSql);
				ddlSaveDialog.setDialogSize(380, 300);
				
				ddlSaveDialog.setSql(SQLRealigner.realign(sql));
				ddlSaveDialog.setConnectionKey(connectionKey);
				
				ddlSaveDialog.setBlockOnOpen(true);
				ddlSaveDialog.open();
			}
			// For OK_ID this calls the overridden okPressed, which leaves the dialog open. For
			// CANCEL_ID the base class closes the dialog. OPEN_ID is not handled by the base
			// class.
			super.buttonPressed(buttonId);
		} catch(Exception e){
			MessageDialog.openError(dialogSelf.getShell(), Messages2.errorTitle, e.getMessage());
		}
	}
	
	// Doubles single quotes so a value cannot end the SQL string literal it is placed in
	private String quoteLiteral(Object value) {
		// For example O'BRIEN becomes O''BRIEN. A null value becomes the text "null".
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Appends one SET item, with a trailing comma, for each non-blank field, then drops the last
	 * comma and adds the key match. For example COLCARDF "1,234", HIGH2KEY "C1C2", an empty
	 * LOW2KEY and column EMPNO of HR.EMP give UPDATE SYSIBM.SYSCOLUMNS SET COLCARDF = 1234,COLCARD
	 * = 1234,HIGH2KEY = X'C1C2' WHERE NAME = 'EMPNO' AND TBCREATOR = 'HR' AND TBNAME = 'EMP'.
	 */
	private String buildUpdateSql() throws Exception{
		StringBuffer buf = new StringBuffer();
		
		buf.append("UPDATE SYSIBM.SYSCOLUMNS SET ");
		
		StringBuffer setBuf = new StringBuffer();
		
		if(!colcardfText.getText().trim().equals("")) { //COLCARDF값을 입력한 경우만 쿼리생성
			// Removes the grouping commas that formatNumber put into the field.
			String colcardf = colcardfText.getText().trim().replaceAll(",","");
			// Only a number may be written unquoted into the statement
			Double.parseDouble(colcardf);
			
			setBuf.append("COLCARDF = ");
			setBuf.append(colcardf);
			setBuf.append(",");
			
			// COLCARD receives the same value as COLCARDF.
			setBuf.append("COLCARD = ");
			setBuf.append(colcardf);
			setBuf.append(",");
		}
		
		if(!high2keyText.getText().trim().equals("")) { //HIGH2KEY값을 입력한 경우만 쿼리생성
			setBuf.append("HIGH2KEY = ");
			// The key text goes inside a hex string literal, with its quotes doubled.
			setBuf.append("X'");
			setBuf.append(quoteLiteral(high2keyText.getText().trim()));
			setBuf.append("'");
			setBuf.append(",");
		}
		
		if(!low2keyText.getText().trim().equals("")) { //LOW2KEY값을 입력한 경우만 쿼리생성
			setBuf.append("LOW2KEY = ");
			setBuf.append("X'");
			setBuf.append(quoteLiteral(low2keyText.getText().trim()));
			setBuf.append("'");
			setBuf.append(",");
		}

		// If all three fields are blank, no statement is produced and the exception message
		// reaches the user through buttonPressed.
		if(setBuf.length()!= 0){ //set 할 내용이 있는 경우에만 쿼리 완성
			buf.append(setBuf.toString());
			// Drops the comma after the last SET item.
			buf.deleteCharAt(buf.length()-1);
			buf.append(" WHERE NAME = '");
			buf.append(quoteLiteral(parameters.get("__NAME__")));
			buf.append("' AND TBCREATOR = '");
			buf.append(quoteLiteral(parameters.get("__SCHEMA__")));
			buf.append("' AND TBNAME = '");
			buf.append(quoteLiteral(parameters.get("__TBNAME__")));
			buf.append("'");
		}else{ //set 할 내용이 없는 경우에는 예외 throw 
			throw new Exception(Messages2.noValueToUpdate);
		}
		return buf.toString();
	}


	/**
	 * Sets the title and a 480x300 minimum size, then centres a 480x300 window on the parent
	 * shell. For example, a parent at (100,50) sized 1000x700 gives x = 100+(500-240) = 360 and y
	 * = 50+(350-150) = 250.
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);

		Object objectImage = null;

		shell.setText(Messages2.columnStatsTitle);

		Point windowSize = new Point(480, 300);

		shell.setMinimumSize(windowSize);
		Point parentLocation = shell.getParent().getLocation();
		Point parentSize = shell.getParent().getSize();
		
		shell.setLocation(parentLocation.x + (parentSize.x/2 - windowSize.x/2),
				parentLocation.y + (parentSize.y/2 - windowSize.y/2));
	}
	
	/**
	 * Must be called before open(), because createValueFields and buildUpdateSql read the map.
	 */
	public void setParameters(HashMap parameters) {
		this.parameters = parameters;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Only an ObjectBrowserComposite is refreshed after a successful run; any other Composite is
	 * ignored.
	 */
	public void setBrowser(Composite browser) {
		this.browser = browser;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}
}
