/*
 * Builds the text of a CREATE SEQUENCE statement from a name field and a group of optional
 * clauses, then either shows that text or runs it against a database connection. Each optional
 * clause has a checkbox whose listener enables or disables the matching input widget, and toString
 * emits a clause only when its widget is enabled, so widget enablement is the single record of
 * which options are on. Pressing a button looks up the connection by the key given through
 * setConnectionKey, so that key must be set before the dialog is used. Apply hands the generated
 * SQL to an InputSqlAction that runs asynchronously and reports back through a message box, while
 * the show-statement button displays the same text in a DDLViewDialog.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos;

import java.sql.Connection;
import java.sql.SQLException;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.functions.actions.InputSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DDLViewDialog;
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

public class SequenceCreateDialog extends Dialog
{
	/**
	 * Reference to the dialog used by the result callback and the show-statement branch to reach
	 * its shell as the parent of the dialogs they open.
	 */
	private SequenceCreateDialog self;

	/**
	 * Key resolved through PluginInstance on every button press; it stays null until
	 * setConnectionKey is called.
	 */
	private String connectionKey;

	private Text sequenceNameText;
	/**
	 * For these option widgets the enabled flag, not the checkbox, decides whether toString
	 * includes the clause.
	 */
	private Combo dataTypeCombo;
	private Text startWithText;
	private Text incrementByText;
	private Combo minValueCombo;
	private Combo maxValueCombo;
	private Combo cycleCombo;
	private Combo cacheCombo;
	private Combo orderCombo;

	public SequenceCreateDialog(Shell parentShell)
	{
		super(parentShell);
		// Modal to the parent shell, with only a close trim, so the window cannot be minimised or
		// maximised.
		super.setShellStyle(SWT.CLOSE | SWT.PRIMARY_MODAL);
		self = this;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		GridLayout gridLayout = new GridLayout(1, false);
		composite.setLayout(gridLayout);
		// Theme colour and font are applied to the parent after createCompositeArea has built the
		// child controls.
		createCompositeArea(composite);

		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");

		return composite;
	}

	private void createCompositeArea(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);

		Label label = new Label(composite, SWT.NONE);
		label.setText("Sequence Name");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

		sequenceNameText = new Text(composite, SWT.BORDER);
		ResourceFactory.applyFont(sequenceNameText, "BASE_TEXT_FONT");
		sequenceNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// The options group is added to the outer one-column composite rather than the two-column
		// name row, so it sits below the name and spans the full width.
		createOptions(parent);
	}

	private void createOptions(Composite parent)
	{
		Group group = new Group(parent, SWT.NULL);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		group.setText(NLS_Constants.GROUP_Create_Sequence_Options);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Two columns give each option one row: the checkbox on the left and its input on the
		// right.
		group.setLayout(new GridLayout(2, false));

		//DATA TYPE
		Button dataTypeCheck = new Button(group, SWT.CHECK);
		dataTypeCheck.setText("DATA TYPE");
		ResourceFactory.applyFont(dataTypeCheck, "BASE_TEXT_FONT");
		// DROP_DOWN, unlike READ_ONLY, lets the user type over an entry, such as replacing n and m
		// in "DECIMAL(n, m)"; whatever text is shown is emitted verbatim after AS.
		dataTypeCombo = new Combo(group, SWT.DROP_DOWN | SWT.LEFT);
		ResourceFactory.applyFont(dataTypeCombo, "BASE_TEXT_FONT");
		dataTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		dataTypeCombo.add("INTEGER");
		dataTypeCombo.add("SMALLINT");
		dataTypeCombo.add("BIGINT");
		dataTypeCombo.add("DECIMAL");
		dataTypeCombo.add("DECIMAL(n, m)");
		dataTypeCombo.add("NUMERIC");
		dataTypeCombo.add("NUMERIC(n, m)");
		dataTypeCombo.select(0);
		// Starts disabled so the clause is left out until its checkbox is ticked; the other
		// options below follow the same pattern.
		dataTypeCombo.setEnabled(false);

		// Ticking enables the combo and moves focus to it; unticking disables it, which is what
		// drops the AS clause from the generated statement.
		dataTypeCheck.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Button btn = (Button) e.getSource();
				if(btn.getSelection())
				{
					dataTypeCombo.setEnabled(true);
					dataTypeCombo.setFocus();
				}
				else
				{
					dataTypeCombo.setEnabled(false);
				}
			}
		});

		//START WITH
		Button startWithCheck = new Button(group, SWT.CHECK);
		ResourceFactory.applyFont(startWithCheck, "BASE_TEXT_FONT");
		startWithCheck.setText("START WITH");
		startWithText = new Text(group, SWT.BORDER | SWT.RIGHT);
		ResourceFactory.applyFont(startWithText, "BASE_TEXT_FONT");
		startWithText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// The placeholder is emitted literally if the option is enabled but not edited, giving
		// "START WITH n".
		startWithText.setText("n");
		startWithText.setEditable(false);
		startWithText.setEnabled(false);

		startWithCheck.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Button btn = (Button) e.getSource();
				if(btn.getSelection())
				{
					startWithText.setEditable(true);
					startWithText.setEnabled(true);
					startWithText.setFocus();
				}
				else
				{
					startWithText.setEditable(false);
					startWithText.setEnabled(false);
				}
			}
		});

		//INCREMENT BY
		Button incrementByCheck = new Button(group, SWT.CHECK);
		ResourceFactory.applyFont(incrementByCheck, "BASE_TEXT_FONT");
		incrementByCheck.setText("INCREMENT BY");
		incrementByText = new Text(group, SWT.BORDER | SWT.RIGHT);
		ResourceFactory.applyFont(incrementByText, "BASE_TEXT_FONT");
		incrementByText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Defaults to 1, so ticking the box without editing yields "INCREMENT BY 1".
		incrementByText.setText("1");
		incrementByText.setEditable(false);
		incrementByText.setEnabled(false);

		incrementByCheck.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Button btn = (Button) e.getSource();
				if(btn.getSelection())
				{
					incrementByText.setEditable(true);
					incrementByText.setEnabled(true);
					incrementByText.setFocus();
				}
				else
				{
					incrementByText.setEditable(false);
					incrementByText.setEnabled(false);
				}
			}
		});

		//MINVALUE
		Button minValueCheck = new Button(group, SWT.CHECK);
		ResourceFactory.applyFont(minValueCheck, "BASE_TEXT_FONT");
		minValueCheck.setText("MINVALUE");
		minValueCombo = new Combo(group, SWT.DROP_DOWN | SWT.LEFT);
		ResourceFactory.applyFont(minValueCombo, "BASE_TEXT_FONT");
		minValueCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// The combo text forms the whole clause, so "MINVALUE n" must be edited into a real value
		// such as "MINVALUE 0" before it makes valid SQL.
		minValueCombo.add("NO MINVALUE");
		minValueCombo.add("MINVALUE n");
		minValueCombo.select(0);
		minValueCombo.setEnabled(false);

		minValueCheck.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Button btn = (Button) e.getSource();
				if(btn.getSelection())
				{
					minValueCombo.setEnabled(true);
					minValueCombo.setFocus();
				}
				else
				{
					minValueCombo.setEnabled(false);
				}
			}
		});

		//MAXVALUE
		Button maxValueCheck = new Button(group, SWT.CHECK);
		ResourceFactory.applyFont(maxValueCheck, "BASE_TEXT_FONT");
		maxValueCheck.setText("MAXVALUE");
		maxValueCombo = new Combo(group, SWT.DROP_DOWN | SWT.LEFT);
		ResourceFactory.applyFont(maxValueCombo, "BASE_TEXT_FONT");
		maxValueCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		maxValueCombo.add("NO MAXVALUE");
		maxValueCombo.add("MAXVALUE n");
		maxValueCombo.select(0);
		maxValueCombo.setEnabled(false);

		maxValueCheck.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Button btn = (Button) e.getSource();
				if(btn.getSelection())
				{
					maxValueCombo.setEnabled(true);
					maxValueCombo.setFocus();
				}
				else
				{
					maxValueCombo.setEnabled(false);
				}
			}
		});

		//CYCLE
		Button cycleCheck = new Button(group, SWT.CHECK);
		ResourceFactory.applyFont(cycleCheck, "BASE_TEXT_FONT");
		cycleCheck.setText("CYCLE");
		// READ_ONLY restricts the choice to the two listed entries, so this clause is always
		// exactly "NO CYCLE" or "CYCLE".
		cycleCombo = new Combo(group, SWT.READ_ONLY | SWT.LEFT);
		ResourceFactory.applyFont(cycleCombo, "BASE_TEXT_FONT");
		cycleCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		cycleCombo.add("NO CYCLE");
		cycleCombo.add("CYCLE");
		cycleCombo.select(0);
		cycleCombo.setEnabled(false);

		cycleCheck.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Button btn = (Button) e.getSource();
				if(btn.getSelection())
				{
					cycleCombo.setEnabled(true);
					cycleCombo.setFocus();
				}
				else
				{
					cycleCombo.setEnabled(false);
				}
			}
		});

		//CACHE
		Button cacheCheck = new Button(group, SWT.CHECK);
		ResourceFactory.applyFont(cacheCheck, "BASE_TEXT_FONT");
		cacheCheck.setText("CACHE");
		cacheCombo = new Combo(group, SWT.DROP_DOWN | SWT.LEFT);
		ResourceFactory.applyFont(cacheCombo, "BASE_TEXT_FONT");
		cacheCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// "CACHE 20" is listed first and selected by default; the field is editable, so another
		// size can be typed in.
		cacheCombo.add("CACHE 20");
		cacheCombo.add("NO CACHE");
		cacheCombo.select(0);
		cacheCombo.setEnabled(false);

		cacheCheck.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Button btn = (Button) e.getSource();
				if(btn.getSelection())
				{
					cacheCombo.setEnabled(true);
					cacheCombo.setFocus();
				}
				else
				{
					cacheCombo.setEnabled(false);
				}
			}
		});

		//ORDER
		Button orderCheck = new Button(group, SWT.CHECK);
		ResourceFactory.applyFont(orderCheck, "BASE_TEXT_FONT");
		orderCheck.setText("ORDER");
		// Like CYCLE, a fixed two-way choice with "NO ORDER" preselected.
		orderCombo = new Combo(group, SWT.READ_ONLY | SWT.LEFT);
		ResourceFactory.applyFont(orderCombo, "BASE_TEXT_FONT");
		orderCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		orderCombo.add("NO ORDER");
		orderCombo.add("ORDER");
		orderCombo.select(0);
		orderCombo.setEnabled(false);

		orderCheck.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Button btn = (Button) e.getSource();
				if(btn.getSelection())
				{
					orderCombo.setEnabled(true);
					orderCombo.setFocus();
				}
				else
				{
					orderCombo.setEnabled(false);
				}
			}
		});
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// 11: show the generated statement
		createButton(parent, 11, NLS_Constants.LABEL_SHOW_STATEMENT, true);
		// Apply uses OK_ID but is handled in buttonPressed without calling super, so it runs the
		// statement and leaves the dialog open.
		createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_Apply, true);
		createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);

		ResourceFactory.applyThemeCompositeColor(parent);
	}

	@Override
	protected void okPressed()
	{
		// Only sets the return code without closing; buttonPressed handles OK_ID itself, so the
		// Apply button does not reach this method.
		this.setReturnCode(OK);
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		// The lookup runs for every button, including close and show-statement; if the info is not
		// an ICatalogConnectionInfo, or getting the connection throws, conn stays null and is
		// still passed to the action.
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
		Connection conn = null;
		if(connInfo instanceof ICatalogConnectionInfo)
		{
			try
			{
				conn = ((ICatalogConnectionInfo) connInfo).getCatalogConnection();
			}
			catch(SQLException e1)
			{
				e1.printStackTrace();
			}
		}

		switch(buttonId)
		{
		case IDialogConstants.OK_ID:
			InputSqlAction action = new InputSqlAction();
			// The SQL run is exactly the toString output, the same text that the show-statement
			// button displays.
			action.setSql(this.toString());
			action.setConnection(conn);
			action.setConnectionKey(connectionKey);
			// Only IResult payloads are reported: an exception result opens an error box carrying
			// the exception, and any other result opens an information box, both parented to this
			// dialog's shell.
			action.setTarget(new ISqlActionTarget()
			{
				public void receive(ISqlAction action, Object object)
				{
					if(object != null && object instanceof IResult)
					{
						IResult result = (IResult) object;
						if(result.isException())
						{
							Exception e = result.getException();
							MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Normal_processing, e);
						}
						else
						{
							MessageDialog.openInformation(self.getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_Normal_processed);
						}
					}
				}
			});
			try
			{
				// Dispatched asynchronously under the label "Alter Table", so the dialog stays
				// responsive and the outcome arrives later through the target above.
				ThreadDispatcher.async(action, "Alter Table");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			break;
		case 11:
			// Opens a resizable, blocking viewer on the statement text, so this handler returns
			// only after the viewer is closed.
			DDLViewDialog dialog = new DDLViewDialog(self.getShell(), SWT.RESIZE | SWT.MAX | SWT.PRIMARY_MODAL);
			dialog.setTitle(NLS_Constants.LABEL_SHOW_COMMAND);
			dialog.setTextString(this.toString());
			dialog.setBlockOnOpen(true);
			dialog.open();
			break;
		default:
			// The close button (CANCEL_ID) falls through to Dialog's default handling, which
			// cancels and closes the dialog.
			super.buttonPressed(buttonId);
			break;
		}
	}

	@Override
	public String toString()
	{
		// Clauses are appended in a fixed order, each followed by a space. For example, name SEQ1
		// with only START WITH ticked and set to 100 gives "CREATE SEQUENCE SEQ1 START WITH 100 "
		// with a trailing space. An empty name gives "CREATE SEQUENCE  ". The method reads the
		// widgets directly, so it must not be called before createDialogArea has created them.
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE SEQUENCE ");
		sb.append(sequenceNameText.getText() + " ");
		if(dataTypeCombo.isEnabled())
		{
			sb.append("AS ");
			sb.append(dataTypeCombo.getText() + " ");
		}
		if(startWithText.isEnabled())
		{
			sb.append("START WITH ");
			sb.append(startWithText.getText() + " ");
		}
		if(incrementByText.isEnabled())
		{
			sb.append("INCREMENT BY ");
			sb.append(incrementByText.getText() + " ");
		}
		if(minValueCombo.isEnabled())
		{
			sb.append(minValueCombo.getText() + " ");
		}
		if(maxValueCombo.isEnabled())
		{
			sb.append(maxValueCombo.getText() + " ");
		}
		if(cycleCombo.isEnabled())
		{
			sb.append(cycleCombo.getText() + " ");
		}
		if(cacheCombo.isEnabled())
		{
			sb.append(cacheCombo.getText() + " ");
		}
		if(orderCombo.isEnabled())
		{
			sb.append(orderCombo.getText() + " ");
		}
		return sb.toString();
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(NLS_Constants.DIALOG_Create_Sequence);
		// The fixed 360x330 size is used both as the minimum size and for centring.
		Point thisSize = new Point(360, 330);
		newShell.setMinimumSize(thisSize);
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		// Centres on the parent using that fixed size. For example, a parent at (100, 50) with
		// size 1000x800 gives x = 100 + (500 - 180) = 420 and y = 50 + (400 - 165) = 285.
		int newLocationX = parentPoint.x + ((parentSize.x / 2) - (thisSize.x / 2));
		int newLocationY = parentPoint.y + ((parentSize.y / 2) - (thisSize.y / 2));
		newShell.setLocation(newLocationX, newLocationY);
	}

	/**
	 * Must be called before the user presses any button, because buttonPressed resolves the
	 * connection from this key on each press.
	 */
	public void setConnectionKey(String connectionKey)
	{
		this.connectionKey = connectionKey;
	}

}
