/*
 * Builds the tab that collects the method and count options of the IMPORT command. It implements
 * SelectionListener so it can be registered on ImportTab's file-format combo, and its
 * widgetSelected reloads the method choices for the chosen format. The column text fields are
 * enabled only while their combo holds a real choice. buildMethodClause and buildCountClause
 * return space-terminated fragments, or an empty string, for the caller to concatenate.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.importing;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class MethodOptionsTab extends CTabItem implements SelectionListener {

	// Method widgets - apply to ASC, DEL, IXF
	private Combo methodCombo = null;
	private Text methodColumns = null;

	// Count widgets
	private Combo countCombo = null;
	/**
	 * The column text field beside this combo is enabled only when RESTARTCOUNT or SKIPCOUNT is
	 * selected.
	 */
	private Text countColumns = null;
	private Text rowCount = null;
	private Text warningCount = null;
	private Button noTimeout = null;
	private Button messagesOnServer = null;

	/**
	 * Sentinel item meaning the option is omitted from the built clause.
	 */
	private String noChoice = "(No Choice)";

	public MethodOptionsTab(CTabFolder parent, int style) {
		super(parent, style);
		setText(Messages2.lK);
		setToolTipText(Messages2.lK);
		// layout
		Composite tabPanel = new Composite(parent, SWT.NONE);
		// The two-column grid is shared: the method group spans both columns, and each later row
		// is a label plus its control placed directly on the tab panel.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.verticalSpacing = 5;
		gridLayout.marginTop = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		tabPanel.setLayout(gridLayout);
		tabPanel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		createMethodGroup(tabPanel);
		setControl(tabPanel);
	}

	private void createMethodGroup(Composite parent) {
		Group group = new Group(parent, SWT.SHADOW_IN | SWT.SHADOW_OUT);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		group.setText(Messages2.jW);
		GridLayout layout = new GridLayout(2, false);
		group.setLayout(layout);
		GridData gData = new GridData(GridData.FILL, GridData.FILL, true, false);
		// Spans both columns so that the label/control rows that follow start on a fresh row.
		gData.horizontalSpan = 2;
		group.setLayoutData(gData);

		CLabel methodLabel = new CLabel(group, SWT.SHADOW_NONE);
		methodLabel.setText("USE METHOD");
		ResourceFactory.applyFont(methodLabel, "BASE_TEXT_FONT");
		methodCombo = new Combo(group, SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(methodCombo, "BASE_TEXT_FONT");
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
		methodCombo.setLayoutData(gridData);
		methodCombo.add(noChoice);
		methodCombo.add("L");
		methodCombo.select(0);
		// Enables the columns field only when the combo is enabled and not on (No Choice); every
		// other case disables it.
		methodCombo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				Combo source = (Combo) e.getSource();
				if (!(source.getEnabled() && !source.getText().equals(noChoice)))
					methodColumns.setEnabled(false);
				else
					methodColumns.setEnabled(true);
			}
		});

		CLabel colLabel = new CLabel(group, SWT.SHADOW_NONE);
		colLabel.setText("METHOD COLUMNS");
		ResourceFactory.applyFont(colLabel, "BASE_TEXT_FONT");
		methodColumns = new Text(group, SWT.SINGLE | SWT.BORDER);
		ResourceFactory.applyFont(methodColumns, "BASE_TEXT_FONT");
		gData = new GridData(GridData.FILL, GridData.FILL, true, false);
		methodColumns.setLayoutData(gData);
		// Starts disabled because the initial selection is (No Choice).
		methodColumns.setEnabled(false);

		// count combo
		CLabel countLabel = new CLabel(parent, SWT.SHADOW_NONE);
		countLabel.setText("Count Option");
		ResourceFactory.applyFont(countLabel, "BASE_TEXT_FONT");
		// Equal-width two-column composite that puts the count combo and its columns field in one
		// grid cell.
		Composite cTmp = new Composite(parent, SWT.NONE);
		layout = new GridLayout(2, true);
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		cTmp.setLayout(layout);
		cTmp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		countCombo = new Combo(cTmp, SWT.FLAT | SWT.READ_ONLY);
		ResourceFactory.applyFont(countCombo, "BASE_TEXT_FONT");
		gData = new GridData(GridData.FILL, GridData.FILL, true, false);
		countCombo.setLayoutData(gData);
		countCombo.add(noChoice);
		countCombo.add("RESTARTCOUNT");
		countCombo.add("SKIPCOUNT");
		countCombo.select(0);
		countCombo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				Combo cb = (Combo) e.getSource();
				// Selecting (No Choice) disables the columns field, but text already typed there
				// stays in it.
				if (cb.getText().equals(noChoice))
					countColumns.setEnabled(false);
				else
					countColumns.setEnabled(true);
			}

		});

		countColumns = new Text(cTmp, SWT.SINGLE | SWT.BORDER);
		ResourceFactory.applyFont(countColumns, "BASE_TEXT_FONT");
		gData = new GridData(GridData.FILL, GridData.FILL, true, false);
		countColumns.setLayoutData(gData);
		countColumns.setEnabled(false);

		// row count
		CLabel rowCountLabel = new CLabel(parent, SWT.SHADOW_NONE);
		rowCountLabel.setText("ROWCOUNT");
		ResourceFactory.applyFont(rowCountLabel, "BASE_TEXT_FONT");
		rowCount = new Text(parent, SWT.SINGLE | SWT.BORDER);
		ResourceFactory.applyFont(rowCount, "BASE_TEXT_FONT");
		gData = new GridData(GridData.FILL, GridData.FILL, true, false);
		rowCount.setLayoutData(gData);

		// warning count
		CLabel warningCountLabel = new CLabel(parent, SWT.SHADOW_NONE);
		warningCountLabel.setText("WARNINGCOUNT");
		ResourceFactory.applyFont(warningCountLabel, "BASE_TEXT_FONT");
		warningCount = new Text(parent, SWT.SINGLE | SWT.BORDER);
		ResourceFactory.applyFont(warningCount, "BASE_TEXT_FONT");
		gData = new GridData(GridData.FILL, GridData.FILL, true, false);
		warningCount.setLayoutData(gData);

		// notimeout
		CLabel noTimeoutLabel = new CLabel(parent, SWT.SHADOW_NONE);
		noTimeoutLabel.setText("NOTIMEOUT");
		ResourceFactory.applyFont(noTimeoutLabel, "BASE_TEXT_FONT");
		noTimeout = new Button(parent, SWT.CHECK);
		ResourceFactory.applyFont(noTimeout, "BASE_TEXT_FONT");

		// messages on server
		CLabel msgLabel = new CLabel(parent, SWT.SHADOW_NONE);
		msgLabel.setText("MESSAGES ON SERVER");
		ResourceFactory.applyFont(msgLabel, "BASE_TEXT_FONT");
		messagesOnServer = new Button(parent, SWT.CHECK);
		ResourceFactory.applyFont(messagesOnServer, "BASE_TEXT_FONT");

	}

	/**
	 * Required by SelectionListener; a default selection causes no change.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		// NOP
	}

	/**
	 * Casts the event source to Combo, so it must be registered on a Combo such as ImportTab's
	 * format list. ASC offers L, DEL offers P, and IXF offers N and P, each after (No Choice). WSF
	 * disables the method combo and empties it. Any other text leaves the items as they are.
	 */
	public void widgetSelected(SelectionEvent e) {
		Combo c = (Combo) e.getSource();
		if (c.getText().equals("ASC")) {
			methodCombo.setEnabled(true);
			methodCombo.removeAll();
			methodCombo.add(noChoice);
			methodCombo.add("L");
			methodCombo.select(0);
		} else if (c.getText().equals("DEL")) {
			methodCombo.setEnabled(true);
			methodCombo.removeAll();
			methodCombo.add(noChoice);
			methodCombo.add("P");
			methodCombo.select(0);
		} else if (c.getText().equals("WSF")) {
			methodCombo.setEnabled(false);
			methodColumns.setEnabled(false);
			methodCombo.removeAll();
		} else if (c.getText().equals("IXF")) {
			methodCombo.setEnabled(true);
			methodCombo.removeAll();
			methodCombo.add(noChoice);
			methodCombo.add("N");
			methodCombo.add("P");
			methodCombo.select(0);
		}
		// Runs after every branch because each branch resets or empties the method selection, so
		// stale column text cannot stay enabled.
		methodColumns.setEnabled(false);
	}

	/**
	 * Exposes the checkbox so the owner can observe or change it directly.
	 */
	public Button getMessagesButton() {
		return messagesOnServer;
	}

	public String buildMethodClause() {
		StringBuffer sb = new StringBuffer();
		String mc = methodCombo.getText();
		// The length test covers the empty combo left by WSF. The columns text is appended even
		// when blank, e.g. "METHOD L  ".
		if (!mc.equals(noChoice) && mc.length() > 0) {
			sb.append("METHOD " + methodCombo.getText() + " ");
			sb.append(methodColumns.getText() + " ");
		}

		return sb.toString();
	}

	/**
	 * Appends in a fixed order: count option, ROWCOUNT, WARNINGCOUNT, NOTIMEOUT, MESSAGES ON
	 * SERVER. Example: SKIPCOUNT with "10", row count "500" and NOTIMEOUT checked give "SKIPCOUNT
	 * 10 ROWCOUNT 500 NOTIMEOUT ".
	 */
	public String buildCountClause() {
		StringBuffer sb = new StringBuffer();
		String cc = countCombo.getText();
		if (!cc.equals(noChoice)) {
			sb.append(countCombo.getText() + " ");
			sb.append(countColumns.getText() + " ");
		}

		String rt = rowCount.getText();
		if (rt.length() > 0) {
			sb.append("ROWCOUNT ");
			sb.append(rowCount.getText() + " ");

		}
		String wt = warningCount.getText();
		if (wt.length() > 0) {
			sb.append("WARNINGCOUNT ");
			sb.append(warningCount.getText() + " ");
		}

		boolean noTimeoutSelected = noTimeout.getSelection();
		if (noTimeoutSelected)
			sb.append("NOTIMEOUT ");

		boolean msgOnServerSelected = messagesOnServer.getSelection();
		if (msgOnServerSelected)
			sb.append("MESSAGES ON SERVER ");

		return sb.toString();
	}

}
