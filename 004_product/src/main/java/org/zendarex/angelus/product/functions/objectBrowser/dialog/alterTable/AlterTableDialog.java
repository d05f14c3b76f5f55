/*
 * A modal dialog that builds and runs an ALTER TABLE statement for one table. Before open(), the
 * caller sets the connection key, schema and table name, and the header shows schema.name as
 * read-only text. Five tabs each hold a composite for one kind of change. toString joins "ALTER
 * TABLE ", the upper-cased name and the toString of the selected tab's composite, so only the
 * visible tab adds to the statement. Show Statement previews that text in a DDLViewDialog, and
 * Apply runs it asynchronously on the connection's catalog connection, reporting the outcome in a
 * message box while the dialog stays open.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.alterTable;

import java.sql.Connection;
import java.sql.SQLException;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.functions.actions.InputSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DDLViewDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.alterTable.column.ColumnComposite;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.alterTable.constraint.ConstraintComposite;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.alterTable.etc.AuditComposite;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.alterTable.etc.DataCaptureComposite;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.alterTable.etc.RestrictComposite;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.IResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AlterTableDialog extends Dialog {

	/**
	 * Lets the anonymous classes reach this dialog's shell, since inside them this refers to the
	 * anonymous object.
	 */
	private AlterTableDialog self;
	/**
	 * Must be set before Apply or Show Statement, because buttonPressed looks up the connection
	 * with it.
	 */
	private String connectionKey;
	/**
	 * Both schema and name must be set before open(); string concatenation shows an unset one as
	 * "null".
	 */
	private String schema;
	private String name;

	private Text tableNameText = null;
	private CTabFolder tabFolder = null;
	
	public AlterTableDialog(Shell parentShell) {
		super(parentShell);
		// Closable and primary modal, but not resizable, so the minimum size set in configureShell
		// also fixes the starting size.
		super.setShellStyle(SWT.CLOSE | SWT.PRIMARY_MODAL);
		self = this;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		GridLayout gridLayout = new GridLayout(1, false);
		composite.setLayout(gridLayout);
		
		createCompositeArea(composite);

		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
		return composite;
	}
	
	private void createCompositeArea(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
		
		Label label = new Label(composite, SWT.NONE);
		label.setText("Table Name");
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		tableNameText = new Text(composite, SWT.BORDER | SWT.LEFT);
		ResourceFactory.applyFont(tableNameText, "BASE_TEXT_FONT");
		tableNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Schema "HR" and name "EMP" show as "HR.EMP"; toString reads this widget, so the
		// read-only text is the name used in the statement.
		tableNameText.setText(schema+"."+name);
		tableNameText.setEditable(false);
		createOptions(parent);
	}
	
	private void createOptions(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		group.setText(NLS_Constants.LABEL_OPTION);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		group.setLayout(new GridLayout(1, false));
		
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		
		tabFolder = new CTabFolder(group, SWT.FLAT | SWT.BORDER | SWT.TOP);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
		
		tabFolder.setSimple(false);
		tabFolder.setTabHeight(20);
		tabFolder.setSimple(false);
		tabFolder.setTabHeight(20);
		tabFolder.setLayoutData(data);
		
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		
		// Tab indexes follow creation order, so index 0 selected below is the Column tab.
		createColumnTabItem();
		createConstraintTabItem();
		createDataCaptureTabItem();
		createRestrictOnDropTabItem();
		createAuditTabItem();
		
		tabFolder.setSelection(0);
	}
	
	private void createColumnTabItem() {
		final CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		
		tabItem.setText(NLS_Constants.LABEL_COLUMN);
		tabItem.setImage(PluginInstance.getInstance().getImage("icons/angelus/ObjectBrowser/Columns.png"));
		tabItem.setToolTipText(NLS_Constants.LABEL_COLUMN);
		// The control is a separate child of the folder, not of the tab item, so this listener
		// disposes the composite together with its tab; every tab below repeats this.
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem)e.getSource();
				Control control = item.getControl();
				
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});
		
		// The composite's parent is the folder itself, as CTabItem.setControl requires.
		tabItem.setControl(new ColumnComposite(tabFolder));
	}
	
	private void createConstraintTabItem() {
		final CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		
		tabItem.setText(NLS_Constants.TAB_CONSTRAINT);
		tabItem.setToolTipText(NLS_Constants.TOOLTIP_CONSTRAINT);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem)e.getSource();
				Control control = item.getControl();
				
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});
		
		tabItem.setControl(new ConstraintComposite(tabFolder));
	}
	
	private void createDataCaptureTabItem() {
		final CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		
		tabItem.setText(NLS_Constants.LABEL_CAPTURE);
		tabItem.setToolTipText(NLS_Constants.LABEL_CAPTURE);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem)e.getSource();
				Control control = item.getControl();
				
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});
		
		tabItem.setControl(new DataCaptureComposite(tabFolder));
	}
	
	private void createRestrictOnDropTabItem() {
		final CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		
		tabItem.setText(NLS_Constants.TAB_Restrict_On_Drop);
		tabItem.setToolTipText(NLS_Constants.TOOLTIP_Restrict_On_Drop);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem)e.getSource();
				Control control = item.getControl();
				
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});
		
		tabItem.setControl(new RestrictComposite(tabFolder));
	}
	
	private void createAuditTabItem() {
		final CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		
		tabItem.setText(NLS_Constants.TEXT_Audit);
		tabItem.setToolTipText(NLS_Constants.TEXT_Audit);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem)e.getSource();
				Control control = item.getControl();
				
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});
		
		tabItem.setControl(new AuditComposite(tabFolder));
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// 11 is this dialog's own id for Show Statement and is matched by the literal in
		// buttonPressed.
		createButton(parent, 11,
				NLS_Constants.LABEL_SHOW_STATEMENT, true);
		createButton(parent, OK,
				NLS_Constants.BUTTON_Apply, true);
		createButton(parent, CANCEL,
				NLS_Constants.BUTTON_CLOSE, false);
		ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	@Override
	protected void okPressed() {
		// Only records OK as the return code; it does not close the shell.
		setReturnCode(OK);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {

		// The connection is looked up on every button press, before the switch. If it is not
		// catalog-capable, or getCatalogConnection throws, conn stays null.
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
		Connection conn = null;
		if (connInfo instanceof ICatalogConnectionInfo) {
			try {
				conn = ((ICatalogConnectionInfo)connInfo).getCatalogConnection();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		
		switch (buttonId) {
		case OK:
			InputSqlAction action = new InputSqlAction();
			// The statement is built when the button is pressed, from whichever tab is selected at
			// that moment.
			action.setSql(this.toString());
			action.setConnection(conn);
			action.setConnectionKey(connectionKey);
			action.setTarget(new ISqlActionTarget() {
				@Override
				public void receive(ISqlAction action, Object object) {
					// Results that are null or not an IResult are ignored; an IResult carrying an
					// exception shows an error box, any other shows a success box.
					if(object != null && object instanceof IResult) {
						IResult result = (IResult)object;
						if(result.isException()) {
							Exception e = result.getException();
							MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Internal_Error,
									NLS_Constants.MESSAGE_Not_Normal_processing, e);
						}else {
							MessageDialog.openInformation(self.getShell(), NLS_Constants.DIALOG_Information,
									NLS_Constants.MESSAGE_Normal_processed);
						}
					}
				}
			});
			
			try {
				// Runs the action through ThreadDispatcher; failures to dispatch are only printed,
				// and the dialog stays open either way.
				ThreadDispatcher.async(action, "Alter Table");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case 11:
			DDLViewDialog dialog = new DDLViewDialog(self.getShell(), SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
			dialog.setTitle(NLS_Constants.LABEL_SHOW_COMMAND);
			dialog.setTextString(this.toString());
			// Blocking makes open() return only after the preview is closed.
			dialog.setBlockOnOpen(true);
			dialog.setConnectionKey(connectionKey);
			dialog.open();
			break;
			
		default:
			// Cancel (labelled Close) goes through JFace's default handling, which closes the
			// dialog.
			super.buttonPressed(buttonId);
			break;
		}

	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		// For "hr.emp" this starts "ALTER TABLE HR.EMP ", followed by the selected composite's
		// text.
		sb.append("ALTER TABLE "+tableNameText.getText().toUpperCase()+" ");
		
		CTabItem selectionTabFolder = tabFolder.getSelection();
		
		// A tab must be selected and have a control for this to produce text; createOptions
		// selects tab 0.
		sb.append(selectionTabFolder.getControl().toString());
		
		return sb.toString();
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(NLS_Constants.DIALOG_Alter_Talbe);
		
		Point thisSize = new Point(450, 400);
		newShell.setMinimumSize(thisSize);
		
		Point parentPoint = newShell.getParent().getLocation();
		Point parentSize = newShell.getParent().getSize();
		
		// A parent at (0,0) sized 1000x800 gives x = 0 + (500 - 225) = 275 and y = 0 + (400 - 200)
		// = 200.
		int newLocationX = parentPoint.x + ((parentSize.x / 2) - (thisSize.x / 2));
		int newLocationY = parentPoint.y + ((parentSize.y / 2) - (thisSize.y / 2));
		newShell.setLocation(newLocationX, newLocationY);
	}
	
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	public void setSchemaName(String schema) {
		this.schema = schema;
	}
	
	public void setTableName(String name) {
		this.name = name;
	}
}
