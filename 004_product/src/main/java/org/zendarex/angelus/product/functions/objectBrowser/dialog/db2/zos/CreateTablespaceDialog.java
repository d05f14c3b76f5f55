/*
 * Collects the options of a DB2 z/OS CREATE TABLESPACE statement in a modal form and either
 * previews or runs it. Labels sit in a left column and inputs in a right column, with the LARGE,
 * LOB and LOG NO boxes kept consistent by an inner selection listener. The Show button turns the
 * inputs into SQL text with makeSQL and opens it in a DDLViewDialog. The Apply button turns the
 * same inputs into a keyed parameter map with getParam, hands it to the SqlAction given through
 * setAction, and runs that action asynchronously. Both paths stop with an error dialog when
 * getParam rejects the input, and setAction must be called before Apply is pressed.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos;

import java.util.HashMap;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DDLViewDialog;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserComposite;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.IResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

//--------------------------------
/**
 * Description : CreateTablespaceDialog
 *
 * </pre>
 */
//--------------------------------
public class CreateTablespaceDialog extends Dialog
{

	//---------------------
	// Field
	private Text tableSpaceText = null;
	/**
	 * Optional; a blank or whitespace-only value leaves the IN clause out of both the preview and
	 * the parameter map.
	 */
	private Text inDatabaseText = null;
	/**
	 * Free text passed through untrimmed; only emptiness is checked, not the number.
	 */
	private Text dsSizeText = null;
	/**
	 * Parsed and range-checked in getParam; any text outside 0 to 254 blocks both Show and Apply.
	 */
	private Text numPartsText = null;
	private Button largeOptionCheck = null;
	private Button lobOptionCheck = null;
	/**
	 * Starts disabled and only becomes enabled while LOB is checked, as the RadioBtnListener rules
	 * below enforce.
	 */
	private Button logNoOptionCheck = null;
	/**
	 * Supplied by setAction; buttonPressed uses it without a null check, so Apply needs it set
	 * first.
	 */
	private SqlAction action = null;
	/**
	 * Holds this dialog so the anonymous result callback and the error dialogs can reach its
	 * shell.
	 */
	private CreateTablespaceDialog self = null;
	/**
	 * Refreshed after a successful create, but only when it is an ObjectBrowserComposite; any
	 * other value is kept and ignored.
	 */
	private Composite parentComposite = null;
	/**
	 * Read-only choice of blank, YES or NO; blank means no DEFINE clause is written.
	 */
	private Combo defineCombo;

	//---------------------
	// Constructor
	public CreateTablespaceDialog(Shell parentShell, int style)
	{

		// The style argument is not passed on; JFace Dialog takes only the parent shell here.
		super(parentShell);
		self = this;
	}

	//---------------------
	// Protected Method
	@Override
	protected Control createDialogArea(Composite parent)
	{

		// The composite from super is kept but its layout is replaced by a single column holding
		// the two-column form.
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 5;
		layout.marginBottom = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		composite.setLayout(layout);

		//------------------------------
		// create dialog default items composite
		this.createDialogItemCompo(composite);

		// set ThemeComposite Color
		ResourceFactory.applyThemeCompositeColor(parent);

		// set Font
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT"); //$NON-NLS-1$


		// Theme colour and font are applied to the parent only after all child widgets have been
		// created.
		return composite;
	}

	//---------------------
	// Private Method
	
	/**
	 * create dialog inner items
	 * @param parent
	 */
	private void createDialogItemCompo(Composite parent)
	{
		// Two columns: the left one holds the keyword labels and the right one holds one row of
		// inputs per keyword.
		Composite targetCompo = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		targetCompo.setLayoutData(gridData);
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 5;
		layout.marginBottom = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		targetCompo.setLayout(layout);

		// create dialog left items
		this.createDialogLeftItem(targetCompo);

		// create dialog right items
		this.createDialogRightItem(targetCompo);
	}
	
	/**
	 * create composite
	 * @param parent
	 * @return
	 */
	private Composite createComposite(Composite parent)
	{
		// Gives each right-hand row a bare two-column grid for an input and its hint label; every
		// caller here replaces the layout data afterwards to add its own vertical indent.
		Composite targetCompo = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		targetCompo.setLayout(layout);
		targetCompo.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false));

		return targetCompo;
	}
	
	/**
	 * create dialog right items
	 * @param parent
	 */
	private void createDialogRightItem(Composite parent)
	{
		GridData gridData = null;
		GridLayout layout = null;
		Label elementName = null;
		// Rows are spaced by this indent, while the left column uses 20, so the label and input
		// columns line up only as long as both sets of indents and widget heights are changed
		// together.
		final int SPACE_HEIGHT = 13;
		final int TXT_WIDTH = 120;

		Composite targetCompo = new Composite(parent, SWT.NONE);
		layout = new GridLayout(1, true);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 5;
		targetCompo.setLayout(layout);
		targetCompo.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		// Add Listener
		RadioBtnListener radioBtnListener = new RadioBtnListener();
		
		Composite composite = null;
		//----------------------------------
		// Table Space
		composite = this.createComposite(targetCompo);
		// The first row needs six columns: the name field, LARGE, LOB, an opening bracket, LOG NO
		// and a closing bracket.
		layout = new GridLayout(6, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		// The first row uses a smaller indent than the rows below it.
		gridData.verticalIndent = SPACE_HEIGHT -5;
		composite.setLayoutData(gridData);

		this.tableSpaceText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		this.tableSpaceText.setEditable(true);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.widthHint = TXT_WIDTH;
		this.tableSpaceText.setLayoutData(gridData);
		// set Font
		ResourceFactory.applyFont(this.tableSpaceText, "BASE_TEXT_FONT"); //$NON-NLS-1$

		// LARGE
		this.largeOptionCheck = new Button(composite, SWT.CHECK);
		this.largeOptionCheck.setText("LARGE"); //$NON-NLS-1$
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		gridData.verticalIndent = 2;
		gridData.horizontalIndent = 5;
		this.largeOptionCheck.setLayoutData(gridData);

		// One shared listener handles all three check boxes and tells them apart by their button
		// text.
		this.largeOptionCheck.addSelectionListener(radioBtnListener);
		// set Font
		ResourceFactory.applyFont(this.largeOptionCheck, "BASE_HEADER_FONT"); //$NON-NLS-1$

		// LOB
		this.lobOptionCheck = new Button(composite, SWT.CHECK);
		this.lobOptionCheck.setText("LOB"); //$NON-NLS-1$
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		gridData.verticalIndent = 2;
		gridData.horizontalIndent = 10;
		this.lobOptionCheck.setLayoutData(gridData);

		this.lobOptionCheck.addSelectionListener(radioBtnListener);
		// set Font
		ResourceFactory.applyFont(this.lobOptionCheck, "BASE_HEADER_FONT"); //$NON-NLS-1$

		elementName = new Label(composite, SWT.NONE);
		elementName.setText("("); //$NON-NLS-1$
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.horizontalIndent = 5;
		gridData.verticalIndent = 1;
		elementName.setLayoutData(gridData);
		// set Font
		ResourceFactory.applyFont(elementName, "BASE_HEADER_FONT"); //$NON-NLS-1$

		// LOG
		this.logNoOptionCheck = new Button(composite, SWT.CHECK);
		this.logNoOptionCheck.setText("LOG NO"); //$NON-NLS-1$
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.verticalIndent = 2;
		this.logNoOptionCheck.setLayoutData(gridData);

		this.logNoOptionCheck.addSelectionListener(radioBtnListener);
		// LOG NO starts disabled because LOB is unchecked at first.
		this.logNoOptionCheck.setEnabled(false);
		// set Font
		ResourceFactory.applyFont(this.logNoOptionCheck, "BASE_HEADER_FONT"); //$NON-NLS-1$

		elementName = new Label(composite, SWT.NONE);
		elementName.setText(")"); //$NON-NLS-1$
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.horizontalIndent = 0;
		gridData.verticalIndent = 1;
		elementName.setLayoutData(gridData);
		// set Font
		ResourceFactory.applyFont(elementName, "BASE_HEADER_FONT"); //$NON-NLS-1$

		//----------------------------------
		// IN Database
		composite = this.createComposite(targetCompo);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.verticalIndent = SPACE_HEIGHT;
		composite.setLayoutData(gridData);

		this.inDatabaseText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		this.inDatabaseText.setEditable(true);
		this.inDatabaseText.setEnabled(true);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.widthHint = TXT_WIDTH;
		this.inDatabaseText.setLayoutData(gridData);
		// set Font
		ResourceFactory.applyFont(this.inDatabaseText, "BASE_TEXT_FONT"); //$NON-NLS-1$
		this.inDatabaseText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		elementName = new Label(composite, SWT.NONE);
		elementName.setText(NLS_Constants.LABEL_CreateTablespaceDialog_0);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true,false);
		gridData.horizontalIndent = 5;
		gridData.verticalIndent = 3;
		elementName.setLayoutData(gridData);
		// set Font
		ResourceFactory.applyFont(elementName, "BASE_TEXT_FONT"); //$NON-NLS-1$

		//----------------------------------
		// DS SIZE
		composite = this.createComposite(targetCompo);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.verticalIndent = SPACE_HEIGHT;
		composite.setLayoutData(gridData);

		this.dsSizeText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		this.dsSizeText.setEditable(true);
		this.dsSizeText.setEnabled(true);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.widthHint = TXT_WIDTH;
		this.dsSizeText.setLayoutData(gridData);
		// set Font
		ResourceFactory.applyFont(this.dsSizeText, "BASE_TEXT_FONT"); //$NON-NLS-1$
		this.dsSizeText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		elementName = new Label(composite, SWT.NONE);
		elementName.setText(NLS_Constants.LABEL_CreateTablespaceDialog_1);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true,false);
		gridData.horizontalIndent = 5;
		gridData.verticalIndent = 3;
		elementName.setLayoutData(gridData);
		// set Font
		ResourceFactory.applyFont(elementName, "BASE_TEXT_FONT"); //$NON-NLS-1$

		//----------------------------------
		// DEFINE
		composite = this.createComposite(targetCompo);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.verticalIndent = SPACE_HEIGHT;
		composite.setLayoutData(gridData);

		this.defineCombo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		this.defineCombo.setEnabled(true);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		// Narrower than the text fields by 23 pixels.
		gridData.widthHint = TXT_WIDTH - 23;
		this.defineCombo.setLayoutData(gridData);
		// set Font
		ResourceFactory.applyFont(this.defineCombo, "BASE_TEXT_FONT"); //$NON-NLS-1$
		this.defineCombo.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		this.defineCombo.add(""); //$NON-NLS-1$
		this.defineCombo.add("YES"); //$NON-NLS-1$
		this.defineCombo.add("NO"); //$NON-NLS-1$
		// Selects the blank entry so that DEFINE is omitted unless the user picks YES or NO.
		this.defineCombo.select(this.defineCombo.indexOf("")); //$NON-NLS-1$

		elementName = new Label(composite, SWT.NONE);
		elementName.setText(NLS_Constants.LABEL_CreateTablespaceDialog_2);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true,false);
		gridData.horizontalIndent = 5;
		gridData.verticalIndent = 3;
		elementName.setLayoutData(gridData);
		// set Font
		ResourceFactory.applyFont(elementName, "BASE_TEXT_FONT"); //$NON-NLS-1$

		//----------------------------------
		// NUMPARTS
		composite = this.createComposite(targetCompo);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.verticalIndent = SPACE_HEIGHT;
		composite.setLayoutData(gridData);
		this.numPartsText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		this.numPartsText.setEditable(true);
		this.numPartsText.setEnabled(true);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gridData.widthHint = TXT_WIDTH;
		this.numPartsText.setLayoutData(gridData);
		// set Font
		ResourceFactory.applyFont(this.numPartsText, "BASE_TEXT_FONT"); //$NON-NLS-1$
		this.numPartsText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		elementName = new Label(composite, SWT.NONE);
		elementName.setText(NLS_Constants.TEXT_CreateTablespaceDialog_3);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true,false);
		gridData.horizontalIndent = 5;
		gridData.verticalIndent = 3;
		elementName.setLayoutData(gridData);
		// set Font
		ResourceFactory.applyFont(elementName, "BASE_TEXT_FONT"); //$NON-NLS-1$

	}

	/**
	 * create dialog left items
	 * @param parent
	 */
	private void createDialogLeftItem(Composite parent)
	{
		GridData gridData = null;
		Label elementName = null;
		// The first label uses half this indent, which matches the smaller first-row indent on the
		// right.
		final int SPACE_HEIGHT = 20;

		Composite targetCompo = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 5;
		targetCompo.setLayout(layout);
		targetCompo.setLayoutData(new GridData(SWT.NONE, SWT.FILL, true,true));

		elementName = new Label(targetCompo, SWT.NONE);
		gridData = new GridData(SWT.END, SWT.CENTER, false,false);
		// The left labels are right-aligned so that each keyword sits next to its input across the
		// column gap.
		gridData.verticalIndent = SPACE_HEIGHT - 10;
		elementName.setText("TABLESPACE"); //$NON-NLS-1$
		elementName.setLayoutData(gridData);
		ResourceFactory.applyFont(elementName, "BASE_HEADER_FONT"); //$NON-NLS-1$

		elementName = new Label(targetCompo, SWT.NONE);
		gridData = new GridData(SWT.END, SWT.CENTER, true,false);
		gridData.verticalIndent = SPACE_HEIGHT;
		elementName.setText("IN DATABASE"); //$NON-NLS-1$
		elementName.setLayoutData(gridData);
		ResourceFactory.applyFont(elementName, "BASE_HEADER_FONT"); //$NON-NLS-1$

		elementName = new Label(targetCompo, SWT.NONE);
		gridData = new GridData(SWT.END, SWT.CENTER, true,false);
		gridData.verticalIndent = SPACE_HEIGHT;
		elementName.setText("DSSIZE"); //$NON-NLS-1$
		elementName.setLayoutData(gridData);
		ResourceFactory.applyFont(elementName, "BASE_HEADER_FONT"); //$NON-NLS-1$

		elementName = new Label(targetCompo, SWT.NONE);
		gridData = new GridData(SWT.END, SWT.CENTER, true,false);
		gridData.verticalIndent = SPACE_HEIGHT;
		elementName.setText("DEFINE"); //$NON-NLS-1$
		elementName.setLayoutData(gridData);
		ResourceFactory.applyFont(elementName, "BASE_HEADER_FONT"); //$NON-NLS-1$

		elementName = new Label(targetCompo, SWT.NONE);
		gridData = new GridData(SWT.END, SWT.CENTER, true,false);
		gridData.verticalIndent = SPACE_HEIGHT;
		elementName.setText("NUMPARTS"); //$NON-NLS-1$
		elementName.setLayoutData(gridData);
		ResourceFactory.applyFont(elementName, "BASE_HEADER_FONT"); //$NON-NLS-1$
	}

	/**
	 * Show and Apply are both created as default buttons; in JFace the later call wins, so Apply
	 * ends up as the shell default. Close uses CANCEL_ID, so it is the only button that closes the
	 * dialog.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// ボタン作成
		// SHOWボタン
		this.createButton(parent, IDialogConstants.OPEN_ID,
				NLS_Constants.LABEL_SHOW_STATEMENT, true);
		// APPLYボタン
		this.createButton(parent, IDialogConstants.OK_ID,
				NLS_Constants.BUTTON_Apply, true);
		// CLOSEボタン
		this.createButton(parent, IDialogConstants.CANCEL_ID,
				NLS_Constants.BUTTON_CLOSE, false);

		// set ThemeComposite Color
		ResourceFactory.applyThemeCompositeColor(parent);
	}


	
	/**
	 * JFace normally closes the dialog on OK; this override only records the return code, so the
	 * user can create several tablespaces without reopening the dialog.
	 */
	@Override
	protected void okPressed()
	{
		// keep the dialog open after applying
		this.setReturnCode(IDialogConstants.OK_ID);
	}

	/**
	 * Apply and Show both call getParam first, so both apply the same validation, such as the
	 * required name and the NUMPARTS range, before anything else happens.
	 */
	@Override
	protected void buttonPressed(int buttonId)
	{
		if (buttonId == IDialogConstants.OK_ID)
		{
			// Raw HashMap keyed by fixed placeholder names such as __NAME__; the action receives
			// this map, not the text built by makeSQL.
			HashMap parameterMap = null;
			try
			{
				parameterMap = this.getParam();
			}
			//----------
			// invalid parameter
			catch (Exception exception)
			{
				// Validation messages are shown in an error dialog, and the return keeps the
				// dialog open with focus placed by getParam.
				MessageDialog.openError(
						self.getShell(),
						NLS_Constants.DIALOG_Information,
						exception.getMessage());
				return;
			}
			this.action.setParameterMap(parameterMap);
			// A new target is set on every Apply, which replaces any target left from an earlier
			// press.
			this.action.setTarget(new ISqlActionTarget()
			{

				@Override
				public void receive(ISqlAction action, Object object)
				{
					// Non-IResult objects are ignored without any message.
					if (object != null && object instanceof IResult)
					{
						IResult result = (IResult) object;
						if (result.isException())
						{
							Exception exception = result.getException();
							MessageDialog.openError(self.getShell(),
									NLS_Constants.DIALOG_Internal_Error,
									NLS_Constants.MESSAGE_Not_Normal_processing,
									exception);
						}
						else
						{	
							MessageDialog.openInformation(self.getShell(),
									NLS_Constants.DIALOG_Information,
									NLS_Constants.MESSAGE_Normal_processed);
							// A successful create triggers the browser's Go action so that the new
							// tablespace can show up in the object tree.
							if (parentComposite instanceof ObjectBrowserComposite)
							{
								((ObjectBrowserComposite)parentComposite).eventProcessGoButton();
							}
						}
					}
				}
			});
			try
			{
				// The action runs on a separate thread under the name CreateTablespace, so
				// buttonPressed returns at once and the outcome arrives later through receive.
				ThreadDispatcher.async(this.action, "CreateTablespace"); //$NON-NLS-1$
			}
			catch (Exception e)
			{
				// A failure to dispatch is only printed, and the user sees no dialog for it.
				e.printStackTrace();
			}

		}
		else if (buttonId == IDialogConstants.OPEN_ID)
		{
			HashMap parameterMap = null;
			try
			{
				parameterMap = this.getParam();
			}
			//----------
			// invalid parameter
			catch (Exception exception)
			{
				MessageDialog.openError(
						self.getShell(),
						NLS_Constants.DIALOG_Information,
						exception.getMessage());
				return;
			}
			// Called only after getParam succeeded, so NUMPARTS is known to be a valid number
			// here.
			String sql = this.makeSQL(parameterMap);
			DDLViewDialog dialog = new DDLViewDialog(this.self.getShell(), SWT.RESIZE | SWT.MAX);
			dialog.setTitle(NLS_Constants.LABEL_SHOW_STATEMENT);
			dialog.setInitialSize(400, 300);
			// The raw text has doubled spaces, so it is passed through SQLRealigner before it is
			// shown.
			sql = SQLRealigner.realign(sql);
			dialog.setTextString(sql);
			// Blocks until the preview is closed; this dialog then stays open.
			dialog.setBlockOnOpen(true);
			dialog.open();
		}
		// For OK_ID, super calls the overridden okPressed and does not close; for CANCEL_ID it
		// closes; for OPEN_ID it does nothing more.
		super.buttonPressed(buttonId);
	}

	/**
	 * The parameter map is accepted but not read; every clause comes straight from the widgets.
	 * Example: name TS1, LOB, database DB1, LOG NO, DEFINE YES and 4 parts give "CREATE  LOB
	 * TABLESPACE TS1 IN DB1 LOG NO  DEFINE YES NUMPARTS 4".
	 */
	private String makeSQL(HashMap parameterMap)
	{
		StringBuffer sb = new StringBuffer();

		sb.append("CREATE "); //$NON-NLS-1$

		if (this.largeOptionCheck.getSelection())
		{
		    sb.append(" LARGE"); //$NON-NLS-1$
		}
		// LOB is always enabled, so in practice only its selection decides this clause.
		if (this.lobOptionCheck.isEnabled())
		{
			if (this.lobOptionCheck.getSelection())
			{
				sb.append(" LOB "); //$NON-NLS-1$
			}
		}

		sb.append(" TABLESPACE "); //$NON-NLS-1$
		// The name is appended untrimmed, just as the user typed it.
		sb.append(this.tableSpaceText.getText());
		
		if (!this.inDatabaseText.getText().trim().equals("")) //$NON-NLS-1$
		{
			sb.append(" IN "); //$NON-NLS-1$
			sb.append(this.inDatabaseText.getText());
		}

		if (!this.dsSizeText.getText().trim().equals("")) //$NON-NLS-1$
		{
			sb.append(" DSSIZE "); //$NON-NLS-1$
			sb.append(this.dsSizeText.getText());
		}

		// Skipping a disabled LOG NO keeps a stale check mark from reaching the SQL, although the
		// listener already clears it when it disables the box.
		if (this.logNoOptionCheck.isEnabled())
		{
			if (this.logNoOptionCheck.getSelection())
			{
				sb.append(" LOG NO "); //$NON-NLS-1$
			}
		}

		if (!this.defineCombo.getText().equalsIgnoreCase("")) //$NON-NLS-1$
		{
			sb.append(" DEFINE "); //$NON-NLS-1$
			sb.append(this.defineCombo.getText());
		}

		if (!this.numPartsText.getText().trim().equals("")) //$NON-NLS-1$
		{
			sb.append(" NUMPARTS "); //$NON-NLS-1$
			// Only NUMPARTS is trimmed on output; the other text values keep surrounding spaces.
			sb.append(this.numPartsText.getText().trim());
		}
		
		return sb.toString();
	}

	/**
	 * get Param
	 * @return
	 */
	private HashMap getParam() throws Exception
	{
		// Only options that are set get a key, so a missing key stands for an omitted clause, and
		// the option values are the literal keywords.
		HashMap param = new HashMap();

		//-----------------------------------
		// name
		if (this.tableSpaceText.getText().trim().equals(""))//$NON-NLS-1$
		{
			// Focus moves to the name field before the throw, so after the error dialog the user
			// is on the field to fix.
			this.tableSpaceText.setFocus();
			throw new Exception(NLS_Constants.EXCEPTION_CreateTablespaceDialog_0);
		}
		param.put("__NAME__", this.tableSpaceText.getText()); //$NON-NLS-1$

		//-----------------------------------
		// LARGE
		if (this.largeOptionCheck.getSelection())
		{
			param.put("__LARGE_OPTION__", "LARGE"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		//-----------------------------------
		// LOB
		if (this.lobOptionCheck.getSelection())
		{
			param.put("__LOB_OPTION__", "LOB"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		//-----------------------------------
		// DB NAME
		if (!this.inDatabaseText.getText().trim().equals("")) //$NON-NLS-1$
		{
			param.put("__IN_DB_NAME__", this.inDatabaseText.getText()); //$NON-NLS-1$
		}

		//-----------------------------------
		// DS SIZE
		if (!this.dsSizeText.getText().trim().equals("")) //$NON-NLS-1$
		{
			param.put("__DS_SIZE__", this.dsSizeText.getText()); //$NON-NLS-1$
		}

		//-----------------------------------
		// LOG
		if (this.logNoOptionCheck.isEnabled())
		{
			if (this.logNoOptionCheck.getSelection())
			{
				// Added only while LOG NO is enabled, which means only while LOB is checked.
				param.put("__LOG_NO__", "LOG NO"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		//-----------------------------------
		// DEFINE
		if (!this.defineCombo.getText().equalsIgnoreCase("")) //$NON-NLS-1$
		{
			param.put("__DEFINE__", this.defineCombo.getText()); //$NON-NLS-1$
		}

		//-----------------------------------
		// NUMPARTS
		if (!this.numPartsText.getText().trim().equals("")) //$NON-NLS-1$
		{
			int num = 0;
			try
			{
				// Accepts only integer text, so "12" gives 12, while "12a" or "1.5" throws
				// NumberFormatException.
				num = Integer.parseInt(this.numPartsText.getText().trim());

				// "255" and "-1" are rejected here, while "0" and "254" pass.
				if(num <0 || num > 254)
				{
				    throw new Exception(NLS_Constants.EXCEPTION_CreateTablespaceDialog_1);
				}
			}
			catch(Exception e)
			{
			    // The catch also takes the range exception thrown just above, so a bad format and
			    // an out-of-range value both show this same message with the range added.
			    throw new Exception(NLS_Constants.EXCEPTION_CreateTablespaceDialog_2	+" (0 - 254)"); //$NON-NLS-1$
			}
			// Stored as an Integer through autoboxing, unlike the other values, which are strings.
			param.put("__NUMPARTS_NUM__", num); //$NON-NLS-1$

		}
		
		return param;
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		// The minimum size is also used as the size for centring, so the result is exact only when
		// the shell opens at that size.
		super.configureShell(newShell);
		newShell.setText(NLS_Constants.DIALOG_CREATE_TABLESPACE);

		// set Dialog min size
		Point inSize = new Point(570, 280);
		// Example: a parent at (100, 50) with size 1000 by 800 gives x = 100 + 500 - 285 = 315 and
		// y = 50 + 400 - 140 = 310.
		newShell.setMinimumSize(inSize);


		//---------
		// [begin] center display

		// get [parent location]
		Point inOuterLocationPoint = newShell.getParent().getLocation();
		// get [parent size]
		Point inOuterSize = newShell.getParent().getSize();
		// formula[x][parent location-x] + ([parent width] / 2) - ([dialog width] / 2)
		int newLocationX = inOuterLocationPoint.x + (inOuterSize.x / 2 - inSize.x / 2);
		// formula[y][parent location-y] + ([parent height] / 2) - ([dialog height] / 2)
		int newLocationY = inOuterLocationPoint.y + (inOuterSize.y / 2 - inSize.y / 2);
		// setup new location
		newShell.setLocation(newLocationX, newLocationY);

		// [end] center display
		//---------

	}


	//---------------------
	// Private Class

	/**
	 * Description : RadioBtnListener
	 * 
	 */
	private class RadioBtnListener extends SelectionAdapter
	{

		//--------------------
		// Constructor
		public RadioBtnListener()
		{

			// Makes LARGE and LOB mutually exclusive and enables LOG NO only while LOB is checked.
			super();
		}

		//---------------------
		// Public Method
		@Override
		public void widgetSelected(SelectionEvent event)
		{

			// Only Button sources are handled; any other source is ignored.
			Object sourceObj = event.getSource();

			if (sourceObj instanceof Button)
			{
				Button button = (Button) sourceObj;
				// Both boxes are now unchecked. Unchecking LOB lands here and disables LOG NO,
				// while unchecking LARGE changes nothing because LOG NO was already disabled when
				// LARGE was checked.
				if (!largeOptionCheck.getSelection() && !lobOptionCheck.getSelection())
				{
					// LARGE or LOB button是非選択状態の場合は、LOG NO(S)buttonは非活性にする
					if(!button.getText().equalsIgnoreCase(largeOptionCheck.getText()))
					{	
						logNoOptionCheck.setSelection(false);
						logNoOptionCheck.setEnabled(false);
					}
				}
				else
				{
					// LARGE was just checked, so LOB is cleared and LOG NO is disabled and
					// unchecked.
					if(button.getText().equalsIgnoreCase(largeOptionCheck.getText()))
					{	
						lobOptionCheck.setSelection(false);
						logNoOptionCheck.setEnabled(false);
						logNoOptionCheck.setSelection(false);
					}
					else
					{	
						// LOB was just checked, so LARGE is cleared and LOG NO becomes available
						// but stays unchecked.
						largeOptionCheck.setSelection(false);
						logNoOptionCheck.setEnabled(true);
					}
				}
			}
		}

	}
	/**
	 * Must be called before the dialog is opened and Apply is pressed, because the Apply handler
	 * sets parameters on this action and dispatches it.
	 */
	public void setAction(SqlAction action)
	{
		this.action = action;
	}

	/**
	 * Optional; when it is an ObjectBrowserComposite, its Go action runs after each successful
	 * create.
	 */
	public void setParentComposite(Composite parent)
	{
		this.parentComposite = parent;
	}
}
