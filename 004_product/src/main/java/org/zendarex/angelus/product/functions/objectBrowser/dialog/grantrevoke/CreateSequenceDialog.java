/*
 * Shows a modal SWT dialog that builds a CREATE SEQUENCE statement from a name field and a group
 * of optional clauses, each switched on by its own check box. A clause's input widget is enabled
 * only while its check box is ticked, and toString turns exactly the enabled widgets into SQL
 * text. The DDL button shows that text in a DdlSaveDialog. Execute sends it through an
 * InputSqlAction on the catalog connection found under the key given to setConnectionKey, and
 * reports the outcome in a message box.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.grantrevoke;

import java.sql.Connection;
import java.sql.SQLException;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.functions.actions.InputSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DdlSaveDialog;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.IResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CreateSequenceDialog extends Dialog {
	/**
	 * Holds this dialog so the anonymous result target below can reach the shell as the parent of
	 * its message boxes.
	 */
	private CreateSequenceDialog dialog;
	/**
	 * Key under which WorkbenchManager holds the catalog connection info; stays null until
	 * setConnectionKey is called.
	 */
	private String connectionKey;
	private Text sequenceName;
	private Combo dataType;
	private Text startWith;
	private Text incrementBy;
	private Combo minValue;
	private Combo maxValue;
	private Combo cycle;
	private Combo cache;
	private Combo order;

	public CreateSequenceDialog(Shell shell) {
		super(shell);
		// Blocks input to the parent shell only; with no resize or maximize style, the user cannot
		// resize the shell.
		super.setShellStyle(SWT.PRIMARY_MODAL | SWT.CLOSE);
		this.dialog = this;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The composite from the base Dialog gets a one-column layout, so the name row and the
		// options group stack vertically.
		final Composite comp = (Composite) super.createDialogArea(parent);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		GridLayout gridLayout = new GridLayout(1, false);
		comp.setLayout(gridLayout);

		// Builds both the name row and, through its last call, the options group.
		this.createNameArea(comp);

		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");

		return comp;
	}

	private void createNameArea(Composite parent) {
		final Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout gridLayout = new GridLayout(2, false);
		comp.setLayout(gridLayout);

		Label label = new Label(comp, SWT.NONE);
		label.setText("Sequence Name");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

		this.sequenceName = new Text(comp, SWT.BORDER);
		ResourceFactory.applyFont(this.sequenceName, "BASE_TEXT_FONT");
		this.sequenceName
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// Passes the outer composite rather than the name row, so the options group sits below the
		// name row in the one-column layout, not inside its two columns.
		this.createOptionsArea(parent);
	}

	/**
	 * Fills a two-column group where each row is a check box and its input. Every input starts
	 * disabled with a default item or text. Its check box listener only toggles enabled, and
	 * toString reads enabled state, so the check box alone decides whether a clause is emitted.
	 */
	private void createOptionsArea(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		group.setText(Messages2.sequenceOptions);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		GridLayout gridLayout = new GridLayout(2, false);
		group.setLayout(gridLayout);

		Button dataTypeButton = new Button(group, SWT.CHECK);
		dataTypeButton.setText("DATA TYPE");
		ResourceFactory.applyFont(dataTypeButton, "BASE_TEXT_FONT");

		// DROP_DOWN without READ_ONLY lets the user type. The chosen item's text is copied into
		// the SQL as is, so with "DECIMAL(n, m)" the n and m appear literally unless the user
		// types over them.
		this.dataType = new Combo(group, SWT.LEFT | SWT.DROP_DOWN);
		ResourceFactory.applyFont(this.dataType, "BASE_TEXT_FONT");
		this.dataType
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		this.dataType.add("INTEGER");
		this.dataType.add("SMALLINT");
		this.dataType.add("BIGINT");
		this.dataType.add("DECIMAL");
		this.dataType.add("DECIMAL(n, m)");
		this.dataType.add("NUMERIC");
		this.dataType.add("NUMERIC(n, m)");
		// Defaults to INTEGER, the first item, so ticking the box without choosing gives "AS
		// INTEGER".
		this.dataType.select(0);
		this.dataType.setEnabled(false);

		dataTypeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				if (button.getSelection()) {
					dataType.setEnabled(true);
					dataType.setFocus();
				} else
					dataType.setEnabled(false);
			}
		});

		// START WITH
		Button startWithButton = new Button(group, SWT.CHECK);
		ResourceFactory.applyFont(startWithButton, "BASE_TEXT_FONT");
		startWithButton.setText("START WITH");

		this.startWith = new Text(group, SWT.BORDER | SWT.RIGHT);
		ResourceFactory.applyFont(this.startWith, "BASE_TEXT_FONT");
		this.startWith
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// The default text is the letter n, so ticking START WITH without typing gives "START WITH
		// n" in the statement.
		this.startWith.setText("n");
		// Both editable and enabled are switched together here and in the listener; toString
		// checks only isEnabled.
		this.startWith.setEditable(false);
		this.startWith.setEnabled(false);

		startWithButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				if (button.getSelection()) {
					startWith.setEditable(true);
					startWith.setEnabled(true);
					startWith.setFocus();
				} else {
					startWith.setEditable(false);
					startWith.setEnabled(false);
				}
			}
		});

		// INCREMENT BY
		Button incrementByButton = new Button(group, SWT.CHECK);
		ResourceFactory.applyFont(incrementByButton, "BASE_TEXT_FONT");
		incrementByButton.setText("INCREMENT BY");

		this.incrementBy = new Text(group, SWT.BORDER | SWT.RIGHT);
		ResourceFactory.applyFont(this.incrementBy, "BASE_TEXT_FONT");
		this.incrementBy
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Defaults to 1, so ticking the box alone yields "INCREMENT BY 1".
		this.incrementBy.setText("1");
		this.incrementBy.setEditable(false);
		this.incrementBy.setEnabled(false);

		incrementByButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				if (button.getSelection()) {
					incrementBy.setEditable(true);
					incrementBy.setEnabled(true);
					incrementBy.setFocus();
				} else {
					incrementBy.setEditable(false);
					incrementBy.setEnabled(false);
				}
			}
		});

		// MINVALUE
		Button minValueButton = new Button(group, SWT.CHECK);
		ResourceFactory.applyFont(minValueButton, "BASE_TEXT_FONT");
		minValueButton.setText("MINVALUE");

		this.minValue = new Combo(group, SWT.LEFT | SWT.DROP_DOWN);
		ResourceFactory.applyFont(this.minValue, "BASE_TEXT_FONT");
		this.minValue
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Each item is a whole clause, so toString appends the text with no keyword of its own;
		// "MINVALUE n" must be edited to a number by typing.
		this.minValue.add("NO MINVALUE");
		this.minValue.add("MINVALUE n");
		this.minValue.select(0);
		this.minValue.setEnabled(false);

		minValueButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				if (button.getSelection()) {
					minValue.setEnabled(true);
					minValue.setFocus();
				} else
					minValue.setEnabled(false);
			}
		});

		// MAXVALUE
		Button maxValueButton = new Button(group, SWT.CHECK);
		ResourceFactory.applyFont(maxValueButton, "BASE_TEXT_FONT");
		maxValueButton.setText("MAXVALUE");

		this.maxValue = new Combo(group, SWT.LEFT | SWT.DROP_DOWN);
		ResourceFactory.applyFont(this.maxValue, "BASE_TEXT_FONT");
		this.maxValue
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Same pattern as MINVALUE: the item text is the full clause and "MAXVALUE n" needs its n
		// replaced.
		this.maxValue.add("NO MAXVALUE");
		this.maxValue.add("MAXVALUE n");
		this.maxValue.select(0);
		this.maxValue.setEnabled(false);

		maxValueButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				if (button.getSelection()) {
					maxValue.setEnabled(true);
					maxValue.setFocus();
				} else
					maxValue.setEnabled(false);
			}
		});

		// CYCLE
		Button cycleButton = new Button(group, SWT.CHECK);
		ResourceFactory.applyFont(cycleButton, "BASE_TEXT_FONT");
		cycleButton.setText("CYCLE");

		// READ_ONLY limits CYCLE to its two items; the user cannot type other text.
		this.cycle = new Combo(group, SWT.LEFT | SWT.READ_ONLY);
		ResourceFactory.applyFont(this.cycle, "BASE_TEXT_FONT");
		this.cycle
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		this.cycle.add("NO CYCLE");
		this.cycle.add("CYCLE");
		this.cycle.select(0);
		this.cycle.setEnabled(false);

		cycleButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				if (button.getSelection()) {
					cycle.setEnabled(true);
					cycle.setFocus();
				} else
					cycle.setEnabled(false);
			}
		});

		// CACHE
		Button cacheButton = new Button(group, SWT.CHECK);
		ResourceFactory.applyFont(cacheButton, "BASE_TEXT_FONT");
		cacheButton.setText("CACHE");

		// Editable, so a cache size other than 20 can be typed as "CACHE 50", for example.
		this.cache = new Combo(group, SWT.LEFT | SWT.DROP_DOWN);
		ResourceFactory.applyFont(this.cache, "BASE_TEXT_FONT");
		this.cache
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		this.cache.add("CACHE 20");
		this.cache.add("NO CACHE");
		this.cache.select(0);
		this.cache.setEnabled(false);

		cacheButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				if (button.getSelection()) {
					cache.setEnabled(true);
					cache.setFocus();
				} else
					cache.setEnabled(false);
			}
		});

		// ORDER
		Button orderButton = new Button(group, SWT.CHECK);
		ResourceFactory.applyFont(orderButton, "BASE_TEXT_FONT");
		orderButton.setText("ORDER");

		// READ_ONLY, so ORDER yields only "NO ORDER" or "ORDER".
		this.order = new Combo(group, SWT.LEFT | SWT.READ_ONLY);
		ResourceFactory.applyFont(this.order, "BASE_TEXT_FONT");
		this.order
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		this.order.add("NO ORDER");
		this.order.add("ORDER");
		this.order.select(0);
		this.order.setEnabled(false);

		orderButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				if (button.getSelection()) {
					order.setEnabled(true);
					order.setFocus();
				} else
					order.setEnabled(false);
			}
		});
	}

	/**
	 * DDL uses OPEN_ID and Execute uses OK_ID; buttonPressed routes on these IDs, so changing them
	 * means changing its switch too.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// DDL and Execute pass true for default, and every call replaces the shell's default
		// button, so Execute, the last of them, ends up as the default.
		this.createButton(parent, IDialogConstants.OPEN_ID,
				Messages2.ddlLabel, true);

		this.createButton(parent, IDialogConstants.OK_ID, Messages2.executeLabel,
				true);

		this.createButton(parent, IDialogConstants.CANCEL_ID, Messages2.cancelLabel,
				false);

		ResourceFactory.applyThemeCompositeColor(parent);
	}

	/**
	 * Sets the return code without calling close, so reaching this method leaves the shell open.
	 */
	@Override
	protected void okPressed() {
		setReturnCode(OK);
	}

	/**
	 * Resolves the connection before looking at the button, so the lookup runs for DDL and Cancel
	 * as well as Execute. A failing getCatalogConnection is only printed, and connection then
	 * stays null and is still passed to the action.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		ICatalogConnectionInfo info = WorkbenchManager
				.getInstance().getConnectionInfo(this.connectionKey);
		Connection connection = null;
		// instanceof is false for null, so when no info exists for the key the connection simply
		// stays null.
		if (info instanceof ICatalogConnectionInfo) {
			try {
				connection = info.getCatalogConnection();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		switch (buttonId) {
		case IDialogConstants.OPEN_ID: { // show the generated DDL
			DdlSaveDialog saveDialog = new DdlSaveDialog(this.dialog.getShell(),
					SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
			saveDialog.setHeader(Messages2.ddlDialogTitle);
			// The preview and the Execute path both take their SQL from toString, so the shown DDL
			// is exactly what would be run.
			saveDialog.setDdl(this.toString());
			// With blocking on, open returns only after the preview is closed, and this dialog
			// stays open behind it.
			saveDialog.setBlockOnOpen(true);
			saveDialog.open();
			break;
		}
		case IDialogConstants.OK_ID: {
			// EXECUTE
			InputSqlAction sqlAction = new InputSqlAction();
			sqlAction.setSql(this.toString());
			sqlAction.setConnection(connection);
			sqlAction.setConnectionKey(this.connectionKey);

			// The outcome comes back through this target. Data that is null or not an IResult is
			// ignored, so no message box appears in that case.
			sqlAction.setTarget(new ISqlActionTarget() {
				@Override
				public void receive(ISqlAction event, Object data) {
					if (data != null && data instanceof IResult) {
						IResult res = (IResult) data;
						if (res.isException()) {
							Exception e = res.getException();
							MessageDialog.openError(dialog.getShell(),
									Messages2.errorTitle, Messages2.executeFailedMessage, e);
						} else {
							MessageDialog.openInformation(dialog.getShell(),
									Messages2.informationTitle, Messages2.executeSucceededMessage);
						}
					}
				}
			});

			try {
				// Hands the action to ThreadDispatcher.async and breaks out at once, so the dialog
				// stays open and the result arrives later through the target. If dispatching
				// throws, the error is only printed.
				ThreadDispatcher.async(sqlAction, "Alter Table");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		}
		default:
			// Cancel and any other IDs fall to the base Dialog; for CANCEL_ID that closes the
			// dialog.
			super.buttonPressed(buttonId);
			break;
		}
	}

	@Override
	public String toString() {
		// Clauses are appended in a fixed order, each followed by one space, so the result always
		// ends with a space. Example: name SEQ1, only INCREMENT BY ticked with 5 gives "CREATE
		// SEQUENCE SEQ1 INCREMENT BY 5 ". An empty name gives "CREATE SEQUENCE  " with nothing
		// else checked.
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE SEQUENCE ");
		sql.append(this.sequenceName.getText() + " ");

		// isEnabled mirrors the check box, since only the listeners change it after creation.
		if (this.dataType.isEnabled()) {
			sql.append("AS ");
			sql.append(this.dataType.getText() + " ");
		}

		if (this.startWith.isEnabled()) {
			sql.append("START WITH ");
			sql.append(this.startWith.getText() + " ");
		}

		if (this.incrementBy.isEnabled()) {
			sql.append("INCREMENT BY ");
			sql.append(this.incrementBy.getText() + " ");
		}

		// No keyword is added here because the combo text already holds the full clause, e.g. "NO
		// MINVALUE".
		if (this.minValue.isEnabled())
			sql.append(this.minValue.getText() + " ");

		if (this.maxValue.isEnabled())
			sql.append(this.maxValue.getText() + " ");

		if (this.cycle.isEnabled())
			sql.append(this.cycle.getText() + " ");

		if (this.cache.isEnabled())
			sql.append(this.cache.getText() + " ");

		if (this.order.isEnabled())
			sql.append(this.order.getText() + " ");

		return sql.toString();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages2.createSequenceTitle);

		// Create Dialog Size
		Point size = new Point(360, 330);
		// Only a minimum is set; the same 360 by 330 point is reused below as the assumed size
		// when centering.
		shell.setMinimumSize(size);

		// modalでDialogを中央配置にする
		Point parentLocation = shell.getParent().getLocation();
		// Centers using the minimum size. Example: parent at (100, 50) with size (800, 600) gives
		// x = 100 + 400 − 180 = 320 and y = 50 + 300 − 165 = 185.
		Point parentSize = shell.getParent().getSize();

		shell.setLocation(
				parentLocation.x + ((parentSize.x / 2) - (size.x / 2)),
				parentLocation.y + ((parentSize.y / 2) - (size.y / 2)));
	}

	/**
	 * Must be called before the user presses any button, because buttonPressed looks up the
	 * connection with this key every time.
	 */
	public void setConnectionKey(String key) {
		this.connectionKey = key;
	}
}
