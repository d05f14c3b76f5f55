/*
 * Builds a dialog that collects the options of a CREATE TABLESPACE statement, then either previews
 * the generated DDL or runs it through an injected SqlAction. createDialogArea lays out a
 * two-column form: createLabels fills the left column with keyword labels, and createFieldRows
 * fills the right column with matching input rows. buttonPressed validates the input with
 * collectParameters; the show-DDL button formats buildCommand's text in a DdlSaveDialog, while OK
 * passes the parameter map to the SqlAction and dispatches it asynchronously. setSqlAction must be
 * called before OK is pressed, and setBrowser optionally lets a successful run refresh an
 * ObjectBrowserComposite.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.grantrevoke;

import java.util.HashMap;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DdlSaveDialog;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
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

/**
 * Modal JFace dialog whose widget fields are filled in by createFieldRows and read back by
 * buildCommand and collectParameters, so those fields are null until the dialog area has been
 * created.
 */
public class CreateTablespaceDialog
	extends Dialog {

	private Text nameText = null;
	private Text inDbText = null;
	private Text dsSizeText = null;
	private Text numPartsText = null;
	
	private Button largeButton = null;
	private Button lobButton = null;
	private Button logNoButton = null;
	private Combo defineCombo = null;
	
	private SqlAction sqlAction = null;
	/**
	 * Holds this instance so the anonymous ISqlActionTarget can reach the dialog's shell when a
	 * result arrives.
	 */
	private CreateTablespaceDialog dialog = null;
	
	/**
	 * Only used after a successful execution, and only when it is an ObjectBrowserComposite, to
	 * trigger that browser's refresh.
	 */
	private Composite browser = null;
	
	public CreateTablespaceDialog(Shell parentShell, int style) {
		super(parentShell);
		dialog = this;
	}

	/**
	 * Theme colour and font are applied after buildContent, so the form's controls already exist
	 * when parent is styled.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		
		composite.setLayout(new GridLayout(1, false));
		((GridLayout)composite.getLayout()).horizontalSpacing    = 0;
		((GridLayout)composite.getLayout()).verticalSpacing      = 0;
		((GridLayout)composite.getLayout()).marginTop            = 5;
		((GridLayout)composite.getLayout()).marginBottom         = 5;
		((GridLayout)composite.getLayout()).marginLeft           = 5;
		((GridLayout)composite.getLayout()).marginRight          = 5;
		((GridLayout)composite.getLayout()).marginHeight         = 5;
		((GridLayout)composite.getLayout()).marginWidth          = 5;
		
		buildContent(composite);
		
		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");

		return composite;
	}

	/**
	 * Labels must be created before the field rows because GridLayout fills its two columns in
	 * creation order: the label column goes left and the field column goes right.
	 */
	private void buildContent(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(2, false));
		((GridLayout)composite.getLayout()).horizontalSpacing    = 0;
		((GridLayout)composite.getLayout()).verticalSpacing      = 0;
		((GridLayout)composite.getLayout()).marginTop            = 5;
		((GridLayout)composite.getLayout()).marginBottom         = 5;
		((GridLayout)composite.getLayout()).marginLeft           = 5;
		((GridLayout)composite.getLayout()).marginRight          = 5;
		((GridLayout)composite.getLayout()).marginHeight         = 0;
		((GridLayout)composite.getLayout()).marginWidth          = 0;
		
		createLabels(composite);
		createFieldRows(composite);
	}
	
	/**
	 * Returns a margin-free two-column row. Callers replace its layout data with their own
	 * indents, and row 1 widens it to six columns.
	 */
	private Composite createRow(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		
		composite.setLayout(new GridLayout(2, false));
		((GridLayout)composite.getLayout()).horizontalSpacing    = 0;
		((GridLayout)composite.getLayout()).verticalSpacing      = 0;
		((GridLayout)composite.getLayout()).marginTop            = 0;
		((GridLayout)composite.getLayout()).marginBottom         = 0;
		((GridLayout)composite.getLayout()).marginLeft           = 0;
		((GridLayout)composite.getLayout()).marginRight          = 0;
		((GridLayout)composite.getLayout()).marginHeight         = 0;
		((GridLayout)composite.getLayout()).marginWidth          = 0;
		
		composite.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false));
		
		return composite;
	}
	
	/**
	 * Each row's vertical indent is tuned so the row lines up with its keyword label in
	 * createLabels: 8 pixels for the first row and vSpace (13) for the rest. The labels use 10 and
	 * 20.
	 */
	private void createFieldRows(Composite parent) {
		int vSpace = 13;
		int fieldWidth = 120;
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, true));
		((GridLayout)composite.getLayout()).horizontalSpacing    = 0;
		((GridLayout)composite.getLayout()).verticalSpacing      = 0;
		((GridLayout)composite.getLayout()).marginTop            = 0;
		((GridLayout)composite.getLayout()).marginBottom         = 0;
		((GridLayout)composite.getLayout()).marginLeft           = 0;
		((GridLayout)composite.getLayout()).marginRight          = 0;
		((GridLayout)composite.getLayout()).marginHeight         = 0;
		((GridLayout)composite.getLayout()).marginWidth          = 5;
		composite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		
		ButtonSelectionListener bsl = new ButtonSelectionListener();
		
		// row #1
		Composite fieldContainer = createRow(composite);
		((GridLayout)fieldContainer.getLayout()).numColumns = 6;
		// The first row gets a smaller indent than the later rows, matching the smaller first
		// label indent (indent - 10) in createLabels.
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.verticalIndent = 8;
			fieldContainer.setLayoutData(gd);

			nameText = new Text(fieldContainer, SWT.SINGLE | SWT.BORDER);
			nameText.setEditable(true);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			gd.widthHint = fieldWidth;
			nameText.setLayoutData(gd);
			ResourceFactory.applyFont(nameText, "BASE_TEXT_FONT");
			
			// LARGE, LOB and LOG NO share one ButtonSelectionListener, which keeps the three
			// checkboxes consistent after every click.
			largeButton = new Button(fieldContainer, SWT.CHECK);
			largeButton.setText("LARGE");
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
			gd.verticalIndent   = 2;
			gd.horizontalIndent = 5;
			largeButton.setLayoutData(gd);
			largeButton.addSelectionListener(bsl);
			ResourceFactory.applyFont(largeButton, "BASE_HEADER_FONT");
			
			lobButton = new Button(fieldContainer, SWT.CHECK);
			lobButton.setText("LOB");
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
			gd.verticalIndent   = 2;
			gd.horizontalIndent = 10;
			lobButton.setLayoutData(gd);
			lobButton.addSelectionListener(bsl);
			ResourceFactory.applyFont(lobButton, "BASE_HEADER_FONT");
			
			Label lb = new Label(fieldContainer, SWT.NONE);
			lb.setText("(");
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			gd.horizontalIndent = 5;
			gd.verticalIndent   = 1;
			lb.setLayoutData(gd);
			ResourceFactory.applyFont(lb, "BASE_HEADER_FONT");
			
			// LOG NO starts disabled; the listener enables it only when LOB is checked, and
			// buildCommand and collectParameters ignore it while it is disabled.
			logNoButton = new Button(fieldContainer, SWT.CHECK);
			logNoButton.setText("LOG NO");
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			gd.verticalIndent   = 2;
			logNoButton.setLayoutData(gd);
			logNoButton.addSelectionListener(bsl);
			logNoButton.setEnabled(false);
			ResourceFactory.applyFont(logNoButton, "BASE_HEADER_FONT");
			
			lb = new Label(fieldContainer, SWT.NONE);
			lb.setText(")");
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			gd.horizontalIndent = 0;
			gd.verticalIndent   = 1;
			lb.setLayoutData(gd);
			ResourceFactory.applyFont(lb, "BASE_HEADER_FONT");
			
		// row #2
		fieldContainer = createRow(composite);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.verticalIndent= vSpace;
			fieldContainer.setLayoutData(gd);

			inDbText = new Text(fieldContainer, SWT.SINGLE | SWT.BORDER);
			inDbText.setEditable(true);
			inDbText.setEnabled(true);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
			gd.widthHint = fieldWidth;
			inDbText.setLayoutData(gd);
			ResourceFactory.applyFont(inDbText, "BASE_TEXT_FONT");
			// Display.getCurrent() requires this to run on the UI thread, which holds during
			// dialog creation.
			Color col = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
			inDbText.setBackground(col);
			
			lb = new Label(fieldContainer, SWT.NONE);
			lb.setText(org.zendarex.angelus.product.Messages2.inDatabaseHint);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
			gd.horizontalIndent  = 5;
			gd.verticalIndent    = 3;
			lb.setLayoutData     (gd);
			ResourceFactory.applyFont(lb, "BASE_TEXT_FONT");
			
		// row #3
		fieldContainer = createRow(composite);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.verticalIndent = vSpace;
			fieldContainer.setLayoutData(gd);

			dsSizeText = new Text(fieldContainer, SWT.SINGLE | SWT.BORDER);
			dsSizeText.setEditable(true);
			dsSizeText.setEnabled(true);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
			gd.widthHint = fieldWidth;
			dsSizeText.setLayoutData(gd);
			ResourceFactory.applyFont(dsSizeText, "BASE_TEXT_FONT");
			col = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
			dsSizeText.setBackground(col);
			
			lb = new Label(fieldContainer, SWT.NONE);
			lb.setText(org.zendarex.angelus.product.Messages2.dsSizeHint);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
			gd.horizontalIndent  = 5;
			gd.verticalIndent    = 3;
			lb.setLayoutData     (gd);
			ResourceFactory.applyFont(lb, "BASE_TEXT_FONT");
			
		// row #4
		fieldContainer = createRow(composite);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.verticalIndent = vSpace;
			fieldContainer.setLayoutData(gd);

			defineCombo = new Combo(fieldContainer, SWT.BORDER | SWT.READ_ONLY);
			defineCombo.setEnabled(true);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
			// The combo's width hint is 23 pixels less than the text fields' width, so 120 - 23 =
			// 97 pixels.
			gd.widthHint = fieldWidth - 23;
			defineCombo.setLayoutData(gd);
			ResourceFactory.applyFont(defineCombo, "BASE_TEXT_FONT");
			col = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
			defineCombo.setBackground(col);
			// The empty first entry is the default and means no DEFINE clause: buildCommand and
			// collectParameters both skip an empty combo text.
			defineCombo.add("");
			defineCombo.add("YES");
			defineCombo.add("NO");
			defineCombo.select(defineCombo.indexOf(""));
			
			lb = new Label(fieldContainer, SWT.NONE);
			lb.setText(org.zendarex.angelus.product.Messages2.defineHint);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
			gd.horizontalIndent  = 5;
			gd.verticalIndent    = 3;
			lb.setLayoutData     (gd);
			ResourceFactory.applyFont(lb, "BASE_TEXT_FONT");
			
		// row #5
		fieldContainer = createRow(composite);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.verticalIndent    = vSpace;
			fieldContainer.setLayoutData(gd);
			
			numPartsText = new Text(fieldContainer, SWT.SINGLE | SWT.BORDER);
			numPartsText.setEditable(true);
			numPartsText.setEnabled(true);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
			gd.widthHint = fieldWidth;
			numPartsText.setLayoutData(gd);
			ResourceFactory.applyFont(numPartsText, "BASE_TEXT_FONT");
			col  = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
			numPartsText.setBackground(col);
			
			lb = new Label(fieldContainer, SWT.NONE);
			lb.setText(org.zendarex.angelus.product.Messages2.numPartsHint);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
			gd.horizontalIndent  = 5;
			gd.verticalIndent    = 3;
			lb.setLayoutData     (gd);
			ResourceFactory.applyFont(lb, "BASE_TEXT_FONT");
	}
	
	/**
	 * Labels are stacked top to bottom in the same order as the field rows (name, database,
	 * DSSIZE, DEFINE, NUMPARTS). Adding or reordering a row here needs the same change in
	 * createFieldRows.
	 */
	private void createLabels(Composite parent) {
		int indent = 20;

		Composite master = new Composite(parent, SWT.NONE);
		master.setLayout(new GridLayout(1, true));
		((GridLayout)master.getLayout()).horizontalSpacing    = 0;
		((GridLayout)master.getLayout()).verticalSpacing      = 0;
		((GridLayout)master.getLayout()).marginTop            = 0;
		((GridLayout)master.getLayout()).marginBottom         = 0;
		((GridLayout)master.getLayout()).marginLeft           = 0;
		((GridLayout)master.getLayout()).marginRight          = 0;
		((GridLayout)master.getLayout()).marginHeight         = 0;
		((GridLayout)master.getLayout()).marginWidth          = 5;
		
		master.setLayoutData(new GridData(SWT.NONE, SWT.FILL, true, true));
		
		Label lb = new Label(master, SWT.NONE);
		GridData gd = new GridData(SWT.END, SWT.CENTER, false, false);
		gd.verticalIndent    = indent - 10;
		lb.setText("TABLESPACE");
		lb.setLayoutData(gd);
		ResourceFactory.applyFont(lb, "BASE_HEADER_FONT");
		
		lb = new Label(master, SWT.NONE);
		lb.setText("IN DATABASE");
		gd = new GridData(SWT.END, SWT.CENTER, true, false);
		gd.verticalIndent    = indent;
		lb.setLayoutData     (gd);
		ResourceFactory.applyFont(lb, "BASE_HEADER_FONT");
		
		lb = new Label(master, SWT.NONE);
		lb.setText("DSSIZE");
		gd = new GridData(SWT.END, SWT.CENTER, true, false);
		gd.verticalIndent    = indent;
		lb.setLayoutData     (gd);
		ResourceFactory.applyFont(lb, "BASE_HEADER_FONT");
		
		lb = new Label(master, SWT.NONE);
		lb.setText("DEFINE");
		gd = new GridData(SWT.END, SWT.CENTER, true, false);
		gd.verticalIndent    = indent;
		lb.setLayoutData     (gd);
		ResourceFactory.applyFont(lb, "BASE_HEADER_FONT");
		
		lb = new Label(master, SWT.NONE);
		lb.setText("NUMPARTS");
		gd = new GridData(SWT.END, SWT.CENTER, true, false);
		gd.verticalIndent    = indent;
		lb.setLayoutData     (gd);
		ResourceFactory.applyFont(lb, "BASE_HEADER_FONT");
	}
	
	/**
	 * Id 11 is a custom button id that buttonPressed routes to the DDL preview.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		/* Create standard buttons */
		createButton(parent, 11, Messages2.showDdl, true);
		createButton(parent, OK, Messages2.ok, true);
		createButton(parent, CANCEL, Messages2.cancel, false);
		ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	/**
	 * Only records the OK return code without closing, so the dialog stays open after executing
	 * and the user can issue further statements.
	 */
	protected void okPressed() {
		setReturnCode(OK);
	}
	
	/**
	 * Both action paths validate first. On a validation error an error box is shown and the method
	 * returns before super.buttonPressed, so the dialog neither executes nor changes its return
	 * code.
	 */
	protected void buttonPressed(int buttonId) {
		if (buttonId == OK) {
			Object t = null;
			
			HashMap parameterMap = null;
			try {
				// collectParameters throws with a user-facing message, such as a missing name or a
				// bad NUMPARTS value, and that message becomes the error box text.
				parameterMap = collectParameters();
			} catch (Exception e) {
				MessageDialog.openError(dialog.getShell(), Messages2.messageTitle, e.getMessage());
				return;
			}
			// sqlAction must already have been set through setSqlAction; there is no null check
			// here.
			sqlAction.setParameterMap(parameterMap);

			// The target is replaced on every OK press. It reports failure or success, and on
			// success asks an ObjectBrowserComposite browser to rerun its query so the new
			// tablespace shows up.
			sqlAction.setTarget(new ISqlActionTarget() {
				public void receive(ISqlAction source, Object in) {
					if (in != null && in instanceof IResult) {
						IResult input = (IResult) in;
						if (input.isException()) {
							Exception e = input.getException();
							MessageDialog.openError(dialog.getShell(), Messages2.errorTitle, Messages2.executionFailed, e);
						} else {
							MessageDialog.openInformation(dialog.getShell(), Messages2.messageTitle, Messages2.executionSucceeded);
							
							if (browser instanceof ObjectBrowserComposite)
								((ObjectBrowserComposite)browser).eventProcessGoButton();
						}
					}
				}
			});
			try {
			  // Runs the statement off the UI thread under the task name "CreateTablespace". The
			  // result reaches the target above, and a dispatch failure is only printed to the
			  // console.
			  ThreadDispatcher.async(sqlAction, "CreateTablespace");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (buttonId == 11) {
			Object t = null;

			HashMap parameterMap = null;
			try {
				parameterMap = collectParameters();
			} catch (Exception e) {
				MessageDialog.openError(dialog.getShell(), Messages2.messageTitle, e.getMessage());
				return;
			}
			// The map here only serves as validation. buildCommand reads the widgets directly, so
			// the preview shows exactly what the form currently holds.
			String sql = this.buildCommand(parameterMap);

      DdlSaveDialog sss = new DdlSaveDialog(dialog.getShell(), SWT.MAX | SWT.RESIZE);
      sss.setTitle(Messages2.showDdl);
      sss.setInitialSize(400, 300);
      // The raw statement is passed through SQLRealigner.realign before display, and the preview
      // blocks until the user closes it.
      sss.setInitialSql(SQLRealigner.realign(sql));
      sss.setBlockOnOpen(true);
      sss.open();
		}
		// For OK this ends in okPressed. For the custom id 11, JFace's Dialog.buttonPressed does
		// nothing, so the preview leaves the dialog open.
		super.buttonPressed(buttonId);
	}
	
	/**
	 * Appends clauses in a fixed order: LARGE or LOB, name, IN, DSSIZE, LOG NO, DEFINE, NUMPARTS.
	 * For example, name TS1 with LOB, LOG NO and DSSIZE 4G yields "CREATE  LOB  TABLESPACE TS1
	 * DSSIZE 4G LOG NO ". The doubled spaces come from the padded fragments. Emptiness is tested
	 * on trimmed text, but only the NUMPARTS value is appended trimmed.
	 */
	private String buildCommand(HashMap parameterMap) {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE ");
		if (largeButton.getSelection())
			sql.append(" LARGE");
		if (lobButton.isEnabled() && lobButton.getSelection())
			sql.append(" LOB ");
		sql.append(" TABLESPACE ");
		sql.append(nameText.getText());
		if (!inDbText.getText().trim().equals("")) {
			sql.append(" IN ");
			sql.append(inDbText.getText());
		}
		if (!dsSizeText.getText().trim().equals("")) {
			sql.append(" DSSIZE ");
			sql.append(dsSizeText.getText());
		}
		if (logNoButton.isEnabled() && logNoButton.getSelection()) {
			sql.append(" LOG NO ");
		}
		if (!defineCombo.getText().equalsIgnoreCase("")) {
			sql.append(" DEFINE ");
			sql.append(defineCombo.getText());
		}
		if (!numPartsText.getText().trim().equals("")) {
			sql.append(" NUMPARTS ");
			sql.append(numPartsText.getText().trim());
		}
		return sql.toString();
	}
	
	/**
	 * Builds the map of placeholder keys handed to the SqlAction, adding an entry only for each
	 * option the user supplied. A blank name moves the focus to the name field and throws with the
	 * nameRequired message.
	 */
	private HashMap collectParameters() throws Exception {
		HashMap result = new HashMap();
		
		if (nameText.getText().trim().equals("")) {
			nameText.setFocus();
			throw new Exception(Messages2.nameRequired);
		} else {
			result.put("__NAME__", nameText.getText());
		}
		if (largeButton.getSelection())
			result.put("__LARGE_OPTION__", "LARGE");
		if (lobButton.getSelection())
			result.put("__LOB_OPTION__", "LOB");
		if (!inDbText.getText().trim().equals(""))
			result.put("__IN_DB_NAME__", inDbText.getText());
		if (!dsSizeText.getText().trim().equals(""))
			result.put("__DS_SIZE__", dsSizeText.getText());
		if (logNoButton.isEnabled() && logNoButton.getSelection())
			result.put("__LOG_NO__", "LOG NO");
		if (!defineCombo.getText().equalsIgnoreCase(""))
			result.put("__DEFINE__", defineCombo.getText());
		// Any parse failure or out-of-range value is reported as numPartsInvalid, because the
		// range exception is thrown inside the same try and caught by its catch. For example,
		// "300" and "abc" both produce the "(0 - 254)" message. A valid value is stored as an
		// Integer, not as text.
		if (!numPartsText.getText().trim().equals("")) {
			int i = 0;
			try {i = Integer.parseInt(numPartsText.getText().trim());
				if (i < 0 || i > 254)
					throw new Exception(Messages2.numPartsOutOfRange);
			} catch (Exception e) {
				throw new Exception(Messages2.numPartsInvalid + " (0 - 254)");
			}
			result.put("__NUMPARTS_NUM__", i);
		}
    return result;
	}
	
	/**
	 * Sets the title, enforces a 570x280 minimum size and centres on the parent using that minimum
	 * size as the dialog size. For example, a parent at (100,100) sized 1000x800 gives x = 100 +
	 * 500 - 285 = 315 and y = 100 + 400 - 140 = 360.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages2.createTablespaceTitle);
		
		Point sp = new Point(570, 280);
		newShell.setMinimumSize(sp);
		
		// center the dialog over its parent shell
		Point pa = newShell.getParent().getLocation();
		Point ps = newShell.getParent().getSize();
		newShell.setLocation(pa.x + (ps.x / 2 - sp.x / 2), pa.y + (ps.y / 2 - sp.y / 2));
	}
	
	/**
	 * Runs after the clicked checkbox has toggled. Checking LARGE clears LOB and clears and
	 * disables LOG NO; checking LOB clears LARGE and enables LOG NO. Unchecking LOB while LARGE is
	 * also unchecked clears and disables LOG NO, and unchecking LARGE changes nothing else. A
	 * click on LOG NO only happens while LOB is checked, which lands in the LOB branch and leaves
	 * the state unchanged.
	 */
	private class ButtonSelectionListener extends SelectionAdapter {
	  public ButtonSelectionListener() {
	  }
	  
	  public void widgetSelected(SelectionEvent e) {
	    Object o = e.getSource();
	    if (o instanceof Button) {
	      Button b = (Button)o;
	      if (!largeButton.getSelection() && !lobButton.getSelection()) {
	        // Buttons are told apart by their label text, so renaming the LARGE checkbox's text
	        // would change which branch is taken.
	        if (!b.getText().equalsIgnoreCase(largeButton.getText())) {
	          logNoButton.setSelection(false);
	          logNoButton.setEnabled(false);
	        }
	      } else {
	        // LARGE and LOB exclude each other; LOG NO is only available with LOB
	        if (b.getText().equalsIgnoreCase(largeButton.getText())) {
	          lobButton.setSelection(false);
	          logNoButton.setEnabled(false);
	          logNoButton.setSelection(false);
	        } else {
	          largeButton.setSelection(false);
	          logNoButton.setEnabled(true);
	        }
	      }
	    }
	  }
	}

  /**
   * Must be called before OK is pressed; buttonPressed sets the parameter map and result target on
   * this action each time it executes.
   */
  public void setSqlAction(SqlAction sqlAction) {
    this.sqlAction = sqlAction;
  }

	/**
	 * Optional: only an ObjectBrowserComposite gets a refresh after a successful creation, and any
	 * other composite is ignored.
	 */
	public void setBrowser(Composite composite) {
		this.browser = composite;
	}

}
