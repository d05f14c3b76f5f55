/*
 * Shows the stored size statistics of one table in an editable form and writes the edited values
 * back with an UPDATE against SYSIBM.SYSTABLES, or shows that statement in a DDL dialog instead.
 * The caller must set the parameter map, connection, connection key and optionally the browser
 * composite before open(), because building the dialog area reads the map at once. Values flow
 * from the map through formatNumber into the text fields, and back out through buildUpdateSql,
 * which strips the grouping commas again. The Update path hands an InputSqlAction to
 * ThreadDispatcher.async, and its anonymous target reports the outcome and refreshes the browser
 * composite on success.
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
import org.eclipse.swt.graphics.Image;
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
 * Lays out two columns side by side: bold header labels on the left and the read-only table name
 * plus four editable statistic fields on the right.
 */
public class RunstatsDialog extends Dialog {

	private Text tableNameText = null;
	private Text cardfText = null;
	private Text npagesfText = null;
	private Text pctpagesText = null;
	private Text pctrowcompText = null;
	/**
	 * Holds this instance so the anonymous result target and the error handling in buttonPressed
	 * can reach the dialog's shell.
	 */
	private RunstatsDialog dialog = null;
	private Composite browserComposite = null;
	/**
	 * Read for the keys __SCHEMA__, __NAME__, __CARDF__, __NPAGESF__, __PCTPAGES__ and
	 * __PCTROWCOMP__, and passed unchanged to the update action; the four statistic values are
	 * cast to String before formatting.
	 */
	private HashMap parameterMap = null;
	private Connection connection;
	private String connectionKey;

	public RunstatsDialog(final Shell shell, final int style) {
		super(shell);
		this.dialog = this;
	}

	/**
	 * The grid has four columns but only two children are added, so the header column and the
	 * field column share one row; createContent adds the labels first so they land on the left.
	 */
	protected Control createDialogArea(final Composite parent) {
		final Composite myParent = (Composite) super.createDialogArea(parent);

		final GridLayout compositeLayout = new GridLayout(4, false);
		compositeLayout.horizontalSpacing = 0;
		compositeLayout.verticalSpacing = 0;
		compositeLayout.marginTop = 5;
		compositeLayout.marginBottom = 5;
		compositeLayout.marginLeft = 5;
		compositeLayout.marginRight = 5;
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;

		myParent.setLayout(compositeLayout);

		createContent(myParent);

		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");

		return myParent;
	}

	private void createContent(final Composite mainComposite) {
		createHeaderLabels(mainComposite);
		createStatisticsFields(mainComposite);

	}

	/**
	 * Precondition: parameterMap is set and holds parseable numbers for the four statistic keys,
	 * since each field is filled through formatNumber while the widgets are being built.
	 */
	private void createStatisticsFields(final Composite mainComposite) {
		final int CONTROL_INDENT = 13;
		final int TEXT_WIDTH = 100;

		final Composite csColumn = new Composite(mainComposite, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		csColumn.setLayout(gridLayout);
		csColumn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// // TABLE
		tableNameText = new Text(csColumn, SWT.BORDER | SWT.READ_ONLY);
		tableNameText.setEditable(false);
		tableNameText.setEnabled(false);

		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.widthHint = TEXT_WIDTH + 50;
		gd.verticalIndent = 7;
		tableNameText.setLayoutData(gd);
		ResourceFactory.applyFont(tableNameText, "BASE_TEXT_FONT");

		tableNameText.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));

		// Shown as schema dot name; the same two map values form the WHERE clause in
		// buildUpdateSql.
		tableNameText.setText((String) parameterMap.get("__SCHEMA__") + "."
				+ (String) parameterMap.get("__NAME__"));

		// // CARDF
		final Composite cardfComposite = new Composite(csColumn, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		cardfComposite.setLayout(gridLayout);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		// The first row gets 13 + 40 = 53 pixels of indent and later rows 13, matched by hand to
		// the indents in createHeaderLabels so each field stays level with its header; changing
		// one column means adjusting the other.
		gd.verticalIndent = CONTROL_INDENT + 40;
		gd.widthHint = 320;
		cardfComposite.setLayoutData(gd);

		cardfText = new Text(cardfComposite, SWT.BORDER | SWT.SINGLE);
		cardfText.setEditable(true);
		cardfText.setEnabled(true);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.widthHint = TEXT_WIDTH - 7;
		cardfText.setLayoutData(gd);
		ResourceFactory.applyFont(cardfText, "BASE_TEXT_FONT");

		cardfText.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));

		// Displayed with grouping commas; buildUpdateSql removes commas again, so a shown value
		// like 1,500 goes into the SQL as 1500.
		String number = (String) parameterMap.get("__CARDF__");

		number = formatNumber(number);

		cardfText.setText(number);

		final Label cardfLabel = new Label(cardfComposite, SWT.NONE);
		cardfLabel.setText("CARDF");
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.horizontalIndent = 5;
		cardfLabel.setLayoutData(gd);
		ResourceFactory.applyFont(cardfLabel, "BASE_TEXT_FONT");

		// // NPAGESF

		final Composite npagesfComposite = new Composite(csColumn, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		npagesfComposite.setLayout(gridLayout);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.verticalIndent = CONTROL_INDENT;
		gd.widthHint = 320;
		npagesfComposite.setLayoutData(gd);

		npagesfText = new Text(npagesfComposite, SWT.BORDER | SWT.SINGLE);
		npagesfText.setEditable(true);
		npagesfText.setEnabled(true);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.widthHint = TEXT_WIDTH - 7;
		npagesfText.setLayoutData(gd);
		ResourceFactory.applyFont(npagesfText, "BASE_TEXT_FONT");

		npagesfText.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));

		number = formatNumber((String) parameterMap.get("__NPAGESF__"));
		npagesfText.setText(number);

		final Label npagesfLabel = new Label(npagesfComposite, SWT.NONE);
		npagesfLabel.setText("NPAGES");

		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.horizontalIndent = 5;
		npagesfLabel.setLayoutData(gd);
		ResourceFactory.applyFont(npagesfLabel, "BASE_TEXT_FONT");

		// // PCTPAGES
		final Composite pctpagesComposite = new Composite(csColumn, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		pctpagesComposite.setLayout(gridLayout);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.verticalIndent = CONTROL_INDENT;
		gd.widthHint = 320;
		pctpagesComposite.setLayoutData(gd);

		pctpagesText = new Text(pctpagesComposite, SWT.BORDER | SWT.SINGLE);
		pctpagesText.setEditable(true);
		pctpagesText.setEnabled(true);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.widthHint = TEXT_WIDTH - 7;
		pctpagesText.setLayoutData(gd);
		ResourceFactory.applyFont(pctpagesText, "BASE_TEXT_FONT");

		pctpagesText.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));

		number = formatNumber((String) parameterMap.get("__PCTPAGES__"));
		pctpagesText.setText(number);

		final Label pctpagesLabel = new Label(pctpagesComposite, SWT.NONE);
		pctpagesLabel.setText("% PCTPAGES");

		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.horizontalIndent = 5;
		pctpagesLabel.setLayoutData(gd);
		ResourceFactory.applyFont(pctpagesLabel, "BASE_TEXT_FONT");

		// // PCTROWCOMP
		final Composite pctrowcompComposite = new Composite(csColumn, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		pctrowcompComposite.setLayout(gridLayout);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.verticalIndent = CONTROL_INDENT;
		gd.widthHint = 320;
		pctrowcompComposite.setLayoutData(gd);

		pctrowcompText = new Text(pctrowcompComposite, SWT.BORDER | SWT.SINGLE);
		pctrowcompText.setEditable(true);
		pctrowcompText.setEnabled(true);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.widthHint = TEXT_WIDTH - 7;
		pctrowcompText.setLayoutData(gd);
		ResourceFactory.applyFont(pctrowcompText, "BASE_TEXT_FONT");

		pctrowcompText.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));

		number = formatNumber((String) parameterMap.get("__PCTROWCOMP__"));
		pctrowcompText.setText(number);

		final Label pctrowcompLabel = new Label(pctrowcompComposite, SWT.NONE);
		pctrowcompLabel.setText("% PCTROWCOMP");

		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.horizontalIndent = 5;
		pctrowcompLabel.setLayoutData(gd);
		ResourceFactory.applyFont(pctrowcompLabel, "BASE_TEXT_FONT");

	}

	/**
	 * Builds the left column; every label except SET is right-aligned so the names sit flush
	 * against the field column, and the indents (10, 28, 18, then 20) are tuned to the field rows.
	 */
	private void createHeaderLabels(Composite mainComposite) {

		final int CONTROL_INDENT = 18;

		final Composite labelsComposite = new Composite(mainComposite, SWT.NONE);
		GridLayout labelsLayout = new GridLayout(1, false);
		labelsLayout.horizontalSpacing = 0;
		labelsLayout.verticalSpacing = 0;
		labelsLayout.marginTop = 0;
		labelsLayout.marginBottom = 5;
		labelsLayout.marginLeft = 5;
		labelsLayout.marginRight = 5;
		labelsLayout.marginHeight = 5;
		labelsLayout.marginWidth = 5;
		labelsComposite.setLayout(labelsLayout);
		labelsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				false, false));

		/*
		 * CREATOR.TBName
		 */
		Label lab = new Label(labelsComposite, SWT.NONE);
		GridData gd = new GridData(SWT.END, SWT.CENTER, false, false);
		lab.setText("CREATOR.TBName");
		gd.verticalIndent = 10;
		lab.setLayoutData(gd);
		ResourceFactory.applyFont(lab, "BASE_HEADER_FONT");

		/*
		 * SET
		 */
		lab = new Label(labelsComposite, SWT.NONE);
		lab.setText("SET");
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.verticalIndent = CONTROL_INDENT + 10;
		lab.setLayoutData(gd);
		ResourceFactory.applyFont(lab, "BASE_HEADER_FONT");

		/*
		 * CARDF
		 */
		lab = new Label(labelsComposite, SWT.NONE);
		lab.setText("CARDF");
		gd = new GridData(SWT.END, SWT.CENTER, false, false);
		gd.verticalIndent = CONTROL_INDENT;
		lab.setLayoutData(gd);
		ResourceFactory.applyFont(lab, "BASE_HEADER_FONT");

		/*
		 * NPAGESF
		 */
		lab = new Label(labelsComposite, SWT.NONE);
		lab.setText("NPAGESF");
		gd = new GridData(SWT.END, SWT.CENTER, false, false);
		gd.verticalIndent = CONTROL_INDENT + 2;
		lab.setLayoutData(gd);
		ResourceFactory.applyFont(lab, "BASE_HEADER_FONT");

		/*
		 * PCTPAGES
		 */
		lab = new Label(labelsComposite, SWT.NONE);
		lab.setText("PCTPAGES");
		gd = new GridData(SWT.END, SWT.CENTER, false, false);
		gd.verticalIndent = CONTROL_INDENT + 2;
		lab.setLayoutData(gd);
		ResourceFactory.applyFont(lab, "BASE_HEADER_FONT");

		/*
		 * PCTROWCOMP
		 */
		lab = new Label(labelsComposite, SWT.NONE);
		lab.setText("PCTROWCOMP");
		gd = new GridData(SWT.END, SWT.CENTER, false, false);
		gd.verticalIndent = CONTROL_INDENT + 2;
		lab.setLayoutData(gd);
		ResourceFactory.applyFont(lab, "BASE_HEADER_FONT");

	}

	/**
	 * Turns a stored statistic into display text for a field.
	 */
	private String formatNumber(final String number) {

		// A null entry or non-numeric text makes parseDouble throw, and nothing here catches it,
		// so the dialog area is not finished for that map.
		double doubleValue = Double.parseDouble(number);
		// The pattern has no fraction digits, so values are rounded with DecimalFormat's default
		// half-even rule and grouped with commas whatever the default locale: "1234567.6" shows as
		// "1,234,568", and "12.5" shows as "12".
		DecimalFormat decimalFormat = new DecimalFormat("#,###,###,##0",
				new DecimalFormatSymbols(Locale.US));

		return decimalFormat.format(doubleValue);

	}

	/**
	 * Button id 11 is Generate DDL and 0 is Update; 0 equals IDialogConstants.OK_ID, so
	 * super.buttonPressed routes it to okPressed. Both are passed as default buttons, and the
	 * later call sets the shell's default, so Update ends up the default button.
	 */
	protected void createButtonsForButtonBar(Composite parent) {

		/*
		 * Button im Footer für generate DDL
		 */
		createButton(parent, 11, Messages2.generateDdlLabel, true);

		/*
		 * Button im Footer für update
		 */
		createButton(parent, 0, Messages2.updateLabel, true);

		/*
		 * Button im Footer für close
		 */
		createButton(parent, IDialogConstants.CANCEL_ID,
				Messages2.closeLabel, false);

		ResourceFactory.applyThemeCompositeColor(parent);

	}

	/**
	 * Only sets the return code and does not close, so the dialog stays open after an update; only
	 * the Close (cancel) button closes it.
	 */
	protected void okPressed() {

		setReturnCode(OK);

	}

	/**
	 * Any exception thrown before super.buttonPressed, such as the no-values error from
	 * buildUpdateSql, is shown in an error box and skips the superclass handling.
	 */
	protected void buttonPressed(int buttonId) {

		try {

			if (buttonId == 0) {

				InputSqlAction action = new InputSqlAction();

				// The SQL is built first, so an empty form throws here before any action is
				// configured or dispatched.
				action.setSql(buildUpdateSql());

				action.setConnection(connection);
				action.setConnectionKey(connectionKey);

				action.setParameterMap(parameterMap);

				// Non-IResult results are ignored; on failure the exception is shown, and on
				// success an info box opens and the browser is refreshed only when it is an
				// ObjectBrowserComposite, which a null composite never is.
				action.setTarget(new ISqlActionTarget() {
					public void receive(ISqlAction sender, Object result) {
						if (result != null
								&& (result instanceof IResult)) {
							final IResult iResult = (IResult) result;
							if (iResult.isException()) {
								Exception e = iResult.getException();
								MessageDialog.openError(dialog.getShell(),
										Messages2.errorTitle,
										Messages2.updateFailedMessage, e);

							} else {

								MessageDialog.openInformation(dialog
										.getShell(), Messages2.informationTitle,
										Messages2.updateSuccessMessage);

								/*
								 * BrowserComposite aktualisieren
								 */
								if (browserComposite instanceof ObjectBrowserComposite) {

									((ObjectBrowserComposite) browserComposite)
											.eventProcessGoButton();

								}

							}
						}
					}
				});

				try {
					// A failure to dispatch is only printed to the console; the user sees no
					// message for it.
					ThreadDispatcher.async(action, "Update Runstats");
				} catch (Exception e) {

					e.printStackTrace();
				}

			} else if (buttonId == 11) {

				Connection connection = null;

				// Builds exactly the statement the Update button would run, so the DDL shown
				// matches what would be executed.
				String sqlText = buildUpdateSql();

				final DdlSaveDialog resultDialog = new DdlSaveDialog(dialog
						.getShell(), SWT.MAX | SWT.RESIZE);

				resultDialog.setTitle(Messages2.generateDdlLabel);

				resultDialog.setInitialSize(380, 300);

				// SQLRealigner only reformats the text for display; the one-line form is what the
				// update action receives.
				resultDialog.setSqlText(SQLRealigner.realign(sqlText));

				resultDialog.setConnectionKey(connectionKey);

				// Blocking open means buttonPressed continues only after the DDL dialog is closed.
				resultDialog.setBlockOnOpen(true);

				resultDialog.open();

			}

			// For Update this reaches okPressed, for Close it cancels and closes the dialog, and
			// for id 11 the superclass does nothing.
			super.buttonPressed(buttonId);

		} catch (Exception e) {
			MessageDialog.openError(dialog.getShell(), Messages2.informationTitle, e
					.getMessage());
		}

	}

	/**
	 * Trace: CARDF "1,500" with the other fields empty, schema S and name T gives UPDATE
	 * SYSIBM.SYSTABLES SET CARD = 1500,CARDF = 1500 WHERE CREATOR= 'S' AND NAME = 'T'. Field text
	 * is inserted as typed after trimming and removing commas.
	 */
	private String buildUpdateSql() throws Exception {

		StringBuffer update = new StringBuffer();

		/*
		 * Statement
		 */
		update.append("UPDATE SYSIBM.SYSTABLES SET ");

		StringBuffer tempBuff = new StringBuffer();

		// CARDF / CARD
		if (!cardfText.getText().trim().equals("")) {

			String cardf = cardfText.getText().trim().replaceAll(",", "");
			tempBuff.append("CARD = ");
			tempBuff.append(cardf);
			tempBuff.append(",");

			tempBuff.append("CARDF = ");
			tempBuff.append(cardf);
			tempBuff.append(",");
		}

		// NPAGESF NPAGES
		if (!npagesfText.getText().trim().equals("")) {

			String npagesf = npagesfText.getText().trim().replaceAll(",", "");
			tempBuff.append(" NPAGES = ");
			tempBuff.append(npagesf);
			tempBuff.append(",");

			tempBuff.append(" NPAGESF = ");
			tempBuff.append(npagesf);
			tempBuff.append(",");

		}

		// PCTPAGES
		if (!pctpagesText.getText().trim().equals("")) {

			String pctpages = pctpagesText.getText().trim().replaceAll(",", "");
			tempBuff.append(" PCTPAGES = ");
			tempBuff.append(pctpages);
			tempBuff.append(",");

		}

		// PCTROWCOMP
		if (!pctrowcompText.getText().trim().equals("")) {

			String pctrowcomp = pctrowcompText.getText().trim().replaceAll(
					",", "");
			tempBuff.append(" PCTROWCOMP = ");
			tempBuff.append(pctrowcomp);
			tempBuff.append(",");

		}

		// All four fields empty leaves nothing to set; the thrown message is shown by
		// buttonPressed.
		if (tempBuff.length() == 0) {

			throw new Exception(Messages2.noValuesMessage);
		}

		// Every appended clause ends with a comma, so removing the last character of the whole
		// buffer drops exactly the final one.
		update.append(tempBuff.toString());

		// Kill last , from dialog
		update.deleteCharAt(update.length() - 1);

		// Where part; quotes in the literals are doubled
		update.append(" WHERE CREATOR= '");
		// A missing map entry becomes the text null through String.valueOf; a name such as O'B
		// becomes the literal 'O''B'.
		update.append(String.valueOf(parameterMap.get("__SCHEMA__")).replace("'", "''"));
		update.append("' AND NAME = '");
		update.append(String.valueOf(parameterMap.get("__NAME__")).replace("'", "''"));
		update.append("'");

		return update.toString();

	}

	/**
	 * Centres the shell on its parent using the minimum size rather than the final size: parent at
	 * (100, 50) sized 1000 x 800 puts the dialog at x = 100 + 500 - 220 = 380, y = 50 + 400 - 150
	 * = 300.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		Image image = (Image) null;
		newShell.setText(Messages2.runstatsDialogTitle);

		Point minSize = new Point(440, 300);

		newShell.setMinimumSize(minSize);

		// center dialog
		Point ppt = newShell.getParent().getLocation();
		Point psz = newShell.getParent().getSize();
		newShell.setLocation(ppt.x + (psz.x / 2 - minSize.x / 2), ppt.y
				+ (psz.y / 2 - minSize.y / 2));

	}

	/**
	 * Must be called before open(), because createDialogArea reads this map immediately.
	 */
	public void setParameterMap(HashMap parameterMap) {
		this.parameterMap = parameterMap;
	}

	/**
	 * Passed to the update action; the DDL path passes only the connection key.
	 */
	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	/**
	 * Refreshed after a successful update only if it is an ObjectBrowserComposite; any other
	 * composite or null is left alone.
	 */
	public void setBrowserComposite(Composite browserComposite) {
		this.browserComposite = browserComposite;
	}

}
