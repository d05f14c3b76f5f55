/*
 * Shows the shared SQLFormatOption in a spinner and two radio buttons when the page is built, and
 * copies them back on OK, which also writes the settings file through SQLFormatter.storeInfo.
 * Restore Defaults only resets the widgets; nothing is kept until OK.
 */
package org.zendarex.sql.parser.ui.preference;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.zendarex.sql.parser.sql.formatter.SQLFormatOption;
import org.zendarex.sql.parser.sql.formatter.SQLFormatter;

/** Edits the SQL formatter settings: indent width and where commas of a list go. */
public class SQLFormatPreferencePage extends PreferencePage {

	private Spinner spacesSpinner;
	private Button commaAfterButton;
	private Button commaBeforeButton;

	public SQLFormatPreferencePage(String title) {
		super(title);
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label label = new Label(composite, SWT.NONE);
		label.setText("Indent spaces:");
		spacesSpinner = new Spinner(composite, SWT.BORDER);
		// The arguments are selection, minimum, maximum, digits, increment and page increment; 0
		// to 16 matches the range SQLFormatOption.setSpaces keeps.
		spacesSpinner.setValues(SQLFormatOption.DEFAULT_SPACES, 0, 16, 0, 1, 4);

		Group commaGroup = new Group(composite, SWT.NONE);
		commaGroup.setText("Comma position");
		commaGroup.setLayout(new GridLayout(1, false));
		GridData groupData = new GridData(SWT.FILL, SWT.TOP, true, false);
		groupData.horizontalSpan = 2;
		commaGroup.setLayoutData(groupData);
		commaAfterButton = new Button(commaGroup, SWT.RADIO);
		commaAfterButton.setText("At the end of the line (a,)");
		commaBeforeButton = new Button(commaGroup, SWT.RADIO);
		commaBeforeButton.setText("At the start of the next line (, b)");

		SQLFormatOption option = SQLFormatOption.getInstance();
		// Fills the widgets from the current settings, replacing the defaults set above.
		show(option.getSpaces(), option.isAfterComma());
		return composite;
	}

	private void show(int spaces, boolean afterComma) {
		spacesSpinner.setSelection(spaces);
		commaAfterButton.setSelection(afterComma);
		// The two radio buttons always show opposite states, so afterComma can be read from the
		// first alone.
		commaBeforeButton.setSelection(!afterComma);
	}

	@Override
	protected void performDefaults() {
		show(SQLFormatOption.DEFAULT_SPACES, SQLFormatOption.DEFAULT_AFTER_COMMA);
		super.performDefaults();
	}

	@Override
	public boolean performOk() {
		// OK on a page whose controls were never created or are already disposed changes nothing.
		if (spacesSpinner != null && !spacesSpinner.isDisposed()) {
			SQLFormatOption option = SQLFormatOption.getInstance();
			option.setSpaces(spacesSpinner.getSelection());
			option.setAfterComma(commaAfterButton.getSelection());
			SQLFormatter.storeInfo();
		}
		return true;
	}
}
