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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that builds and runs an UPDATE of SYSIBM.SYSTABLESPACE setting NACTIVE and NACTIVEF to
 * one entered value, for the tablespace named by "__DBNAME__" and "__NAME__" in the parameter map.
 */
public class UpdateRunstatsTablespaceDialog extends Dialog {

	/** text fields of the UPDATE tablespace dialog */
	private Text tablespaceNameText = null;
	private Text nactivefText       = null;

	/** this dialog and the composite that opened it */
	private UpdateRunstatsTablespaceDialog self = null;
	private Composite parentComposite = null;

	/** column values of the target tablespace */
	private HashMap parameterMap = null;

	/** Connection */
	private Connection conn;
	private String connectionKey;

	/**
	 * Constructor.
	 *
	 * @param parentShell
	 */
	public UpdateRunstatsTablespaceDialog(Shell parentShell, int style) {
		super(parentShell);
		// Lets the anonymous ISqlActionTarget below reach this dialog's shell.
		this.self = this;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// Two columns: labels are created first and fill the left column, inputs fill the right,
		// so swapping the calls below swaps the sides.
		Composite composite= (Composite) super.createDialogArea(parent);

		// setting parts of Composite and paint of background
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);

		this.createDialogItemCompo(composite);

		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");

		return composite;
	}

	/**
	 *
	 *
	 * @param parent
	 */
	private void createDialogItemCompo(Composite parent) {
		// create tableDialog left item
		this.tableDialogLeftItem(parent);
		// create tableDialog right item
		this.tableDialogRightInput(parent);
	}


	/**
	 * @param parent
	 */
	private void tableDialogRightInput(Composite parent) {
		// labal's vertical indent
		final int indentSize = 13;
		// labal's width size
		final int	widthHint = 100;

		// setting parts of Composite and paint of background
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
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// tablespace name text field
		tablespaceNameText = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
		tablespaceNameText.setEditable(false);
		tablespaceNameText.setEnabled(false);
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		// 100 + 50 = 150 px, wide enough for the "DBNAME.NAME" text.
		layoutData.widthHint = widthHint + 50;
		layoutData.verticalIndent = 7;
		tablespaceNameText.setLayoutData(layoutData);
		// setting parameters of Text
		ResourceFactory.applyFont(tablespaceNameText, "BASE_TEXT_FONT");
		// Keeps the disabled field on the same white background as the editable one. The text set
		// next reads parameterMap, so setParameterMap must run before the dialog opens.
		tablespaceNameText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// set value to tablespace name text field
		tablespaceNameText.setText((String)parameterMap.get("__DBNAME__") + "." + (String)parameterMap.get("__NAME__"));

		Composite pComposite = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		pComposite.setLayout(layout);
		GridData layoutData1 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		// indent of vertical
		layoutData1.verticalIndent = indentSize + 28;
		layoutData1.widthHint = 160;
		pComposite.setLayoutData(layoutData1);

		// nactivef text field
		nactivefText = new Text(pComposite, SWT.BORDER | SWT.SINGLE);
		nactivefText.setEditable(true);
		nactivefText.setEnabled(true);
		layoutData1 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		// 100 - 7 = 93 px, inside the 160 px parent composite.
		layoutData1.widthHint = widthHint - 7;
		nactivefText.setLayoutData(layoutData1);
		// setting parameters of Text
		ResourceFactory.applyFont(nactivefText, "BASE_TEXT_FONT");
		nactivefText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// set value to nactivef text field
		String value = this.getIntToString((String)parameterMap.get("__NACTIVEF__"));
		// The value is shown with grouping commas and one decimal, e.g. "10,000.0";
		// makeTableSpaceSQL strips the commas again before parsing.
		nactivefText.setText(value);

	}



	/**
	 * @param parent
	 */
	private void tableDialogLeftItem(Composite parent) {
		// labal's vertical indent
		final int indentSize = 18;

		// setting parts of Composite and paint of background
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
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// it is placed label object to dialog
		Label item = new Label(composite, SWT.NONE);
		// define of item parameter
		GridData gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		item.setText("DB.TSNAME");	// label is database.tablespace name
		// indent of vertical (pixel)
		gridData.verticalIndent = 10;
		// layout data
		item.setLayoutData(gridData);
		// setting font
		ResourceFactory.applyFont(item, "BASE_HEADER_FONT");

		// it is placed label object to dialog
		item = new Label(composite, SWT.NONE);
		// define of item parameter
		item.setText("SET");	// label of the SET clause
		// Vertical indent 10 + 18 = 28 px.
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		// indent of vertical (pixel)
		gridData.verticalIndent = 10 + indentSize;
		// layout data
		item.setLayoutData(gridData);
		// setting font
		ResourceFactory.applyFont(item, "BASE_HEADER_FONT");

		// it is placed label object to dialog
		item = new Label(composite, SWT.NONE);
		// define of item parameter
		item.setText("NACTIVEF");	// label is activepage of tablespace
		// Vertical indent 18 - 10 = 8 px.
		gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		// indent of vertical (pixel)
		gridData.verticalIndent = indentSize - 10;
		// layout data
		item.setLayoutData(gridData);
		// setting font
		ResourceFactory.applyFont(item, "BASE_HEADER_FONT");

	}


	/**
	 * Change number to number with comma and one decimal place.
	 *
	 * @param   origin    number before formatting. e.g. '10000'
	 * @return  result    number after formatting. e.g. '10,000.0'
	 */
	private String getIntToString(String origin){
		// Throws NullPointerException if "__NACTIVEF__" is absent, and NumberFormatException if it
		// is not numeric.
		double num = Double.parseDouble(origin);

		// setting format
		DecimalFormat result = new DecimalFormat("#,###,###,##0.0", new DecimalFormatSymbols(Locale.US));
		return result.format(num);
	}


	/**
	 * {@inheritDoc}
	 *
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(
	 *  org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// buttonPressed dispatches on these ids: 11 previews the SQL, 0 is OK_ID (Apply), and 1 is
		// CANCEL_ID (Close), which the superclass closes.
		this.createButton(parent, 11, NLS_Constants.LABEL_SHOW_STATEMENT, true);
		this.createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_Apply, true);
		this.createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);

		ResourceFactory.applyThemeCompositeColor(parent);
	}


	/**
	 * {@inheritDoc}
	 *
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		// Only sets the return code, so Apply leaves the dialog open for another update.
		this.setReturnCode(OK);

	}


	/**
	 * {@inheritDoc}
	 *
	 * @see org.eclipse.jface.dialog.Dialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		// Any exception, including empty or non-numeric input from makeTableSpaceSQL, ends in the
		// error message below, and the dialog stays open.
		try {

			// OK button
			if (buttonId == IDialogConstants.OK_ID) {
				// SqlAction
				InputSqlAction action = new InputSqlAction();

				// Set the Sql statement to be executed to SqlAction
				action.setSql(this.makeTableSpaceSQL());

				// Set Connection to SqlAction
				action.setConnection(this.conn);
				action.setConnectionKey(this.connectionKey);
				action.setParameterMap(this.parameterMap);

				// Set listener to SqlAction
				action.setTarget(new ISqlActionTarget() {
					@Override
					public void receive(ISqlAction action, Object object) {
						// Only IResult payloads are handled; anything else is ignored silently.
						if(object != null && (object instanceof IResult)) {
							IResult result = (IResult)object;
							// error is occurred
							if (result.isException()) {
								Exception e = result.getException();
								MessageDialog.openError(self.getShell(),
										NLS_Constants.DIALOG_Internal_Error,
										NLS_Constants.MESSAGE_Not_Normal_processing,
										e);
							// normality 
							} else {
								// On success the parent view is refreshed, so parentComposite must
								// be an ObjectBrowserComposite, or a ClassCastException occurs
								// here.
								MessageDialog.openInformation(self.getShell(),
										NLS_Constants.DIALOG_Information,
										NLS_Constants.MESSAGE_Normal_processed);
								// Activate the Tree View
								((ObjectBrowserComposite)parentComposite).eventProcessGoButton();
							}
						}
					}
				});
				try{
					// Runs in the background; buttonPressed returns before the update finishes,
					// and the outcome arrives through the target above.
					ThreadDispatcher.async(action, "Update Runstats");
				} catch (Exception e) {
					e.printStackTrace();
				}
			// 'Show Statement' button
			} else if (buttonId == 11) {
				String sql = null;

				// Built by the same method as Apply, so the preview shows exactly the statement
				// Apply would run.
				sql = this.makeTableSpaceSQL();

				// DDLViewDialog
				DDLViewDialog dialog = new DDLViewDialog(this.self.getShell(), SWT.MAX | SWT.RESIZE);

				// Setting the title
				dialog.setTitle(NLS_Constants.LABEL_SHOW_STATEMENT);
				// Setting the size of dialog
				dialog.setInitialSize(380, 300);

				// align SQL text
				sql = SQLRealigner.realign(sql);
				// Setting the SQL statement to display
				dialog.setTextString(sql);
				// Blocks until the preview is closed.
				dialog.setBlockOnOpen(true);
				// Open DDLViewDialog
				dialog.open();
			}
			// For id 0 this calls okPressed; for 1 it closes the dialog; 11 is not handled by the
			// superclass.
			super.buttonPressed(buttonId);
		// error is occurred
		} catch (Exception e) {
			// For empty input the message is NLS_Constants.EXCEPTION_No_Input.
			MessageDialog.openError(this.self.getShell(),
					NLS_Constants.DIALOG_Information,
					e.getMessage());
		}
	}


	/**
	 * Creating UPDATE tablespace SQL
	 * @return UPDATE tablespace SQL
	 * @throws Exception
	 */
	private String makeTableSpaceSQL() throws Exception {
		// Example: field "1,234.0", NAME TS1, DBNAME DB1 gives "UPDATE SYSIBM.SYSTABLESPACE SET
		// NACTIVE = 1234.0,NACTIVEF = 1234.0 WHERE NAME ='TS1' AND DBNAME ='DB1'".
		StringBuffer sb = new StringBuffer();
		// get NACTIVEF
		String str   = nactivefText.getText().trim().replaceAll(",", "");

		// statement is `UPDATE SYSIBM.SYSTABLESPACE SET '
		sb.append("UPDATE SYSIBM.SYSTABLESPACE SET ");
		StringBuffer strUpdateList = new StringBuffer();
		// BigDecimal throws NumberFormatException on non-numeric text. toPlainString turns
		// exponent forms such as "1E3" into "1000".
		if (!str.trim().equals("")){
			// only a plain number may enter the statement
			str = new BigDecimal(str).toPlainString();
			strUpdateList.append("NACTIVE = ");
			strUpdateList.append(str);
			strUpdateList.append(",");
			strUpdateList.append("NACTIVEF = ");
			strUpdateList.append(str);
			strUpdateList.append(",");
		}

		// There is the value in buffer?
		if(strUpdateList.length() != 0){
			// statement is update value
			sb.append(strUpdateList.toString());
			// Drops the comma after the last assignment.
			sb.deleteCharAt(sb.length() - 1); // retrieve last char - ","

			//statement is WHERE
			sb.append(" WHERE NAME ='");
			sb.append(parameterMap.get("__NAME__"));    // Table Space Name
			sb.append("' AND DBNAME ='");
			sb.append(parameterMap.get("__DBNAME__"));   // Database Name
			sb.append("'");
			return sb.toString();
		// error is occurred - dialog alert
		} else {
			// Empty input never yields a statement; the caller shows this message.
			throw new Exception(NLS_Constants.EXCEPTION_No_Input);
		}
	}


	/**
	 * Called after a Shell is created to configure it.
	 *
	 *  This method is used to configure a Shell's properties before its controls get created.
	 *  This implementation configures the shell to accommodate the button bar created by createButtonBar.
	 *
	 * @param newShell the Shell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		Point thisPoint = null;

		newShell.setText(NLS_Constants.DIALOG_UPDATE_RUNSTATS_TABLESPACE);

		// The centring below uses this minimum size, not the final shell size.
		thisPoint = new Point(350, 200);

		// Setting the size of dialog
		newShell.setMinimumSize(thisPoint);

		// setting location of dialog
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize  = newShell.getParent().getSize();
		// adjust position of this dialog to center with a parent window
		int newLocationX  = parentPoint.x + ((parentSize.x / 2) - (thisPoint.x / 2));
		int newLocationY  = parentPoint.y + ((parentSize.y / 2) - (thisPoint.y / 2));
		// setting parameter for location
		newShell.setLocation(newLocationX, newLocationY);
	}


	/**
	 * @param param HashMap for each columns value.
	 */
	public void setParameterMap (HashMap param) {
		// Keys read are "__DBNAME__", "__NAME__" and "__NACTIVEF__". It must be set before open.
		this.parameterMap = param;
	}

	/**
	 * @param conn Connection.
	 */
	public void setConnection (Connection conn) {
		this.conn = conn;
	}


	/**
	 * @param connectionKey Connection Key.
	 */
	public void setConnectionKey (String connectionKey) {
		this.connectionKey = connectionKey;
	}


	/**
	 * @param parentComposite Parent Composite.
	 */
	public void setParentComposite (Composite parentComposite) {
		// Must be an ObjectBrowserComposite; it is cast to one after a successful update.
		this.parentComposite = parentComposite;
	}
}
