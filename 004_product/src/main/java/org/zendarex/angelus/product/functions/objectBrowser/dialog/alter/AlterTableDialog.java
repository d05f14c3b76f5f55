/*
 * A tabbed dialog for building and running an ALTER TABLE statement on one table chosen by
 * connection key, schema and table name. The caller sets those three values, then opens it; the
 * name field shows them as read-only text. The five tabs each host an option composite, and
 * toString builds the statement from the table name plus the toString of whichever tab's control
 * is selected. The save button shows that text in a DDL save dialog, while OK runs it
 * asynchronously and reports success or failure in a message box.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.alter;

import java.sql.Connection;
import java.sql.SQLException;

import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.functions.actions.InputSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DdlSaveDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.column.ColumnActionsComposite;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.alterTable.constraint.ConstraintComposite;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.option.AuditOption;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.option.DataCaptureOption;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.option.RestrictOnDropOption;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.IResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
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

/*
 * 테이블 편집 다이얼로그 
 */
public class AlterTableDialog extends Dialog{

	/**
	 * Reference to this dialog used inside the SQL action callback and the save path to reach the
	 * shell.
	 */
	private AlterTableDialog self;
	
	/**
	 * Looks up the catalog connection and is handed on to both the save dialog and the SQL action.
	 */
	private String connectionKey;
	/**
	 * Schema and table are joined as "schema.table" in the name field, so both must be set before
	 * open.
	 */
	private String schemaName;
	private String tableName;
	
	/* Component */
	private Text nameText = null;
	private CTabFolder tabFolder = null;
	
	/**
	 * Constructor
	 * @param parentShell
	 */
	public AlterTableDialog(Shell parentShell) {
		// Modal to the parent shell with only a close box, so the window cannot be resized.
		super(parentShell);
		super.setShellStyle(SWT.PRIMARY_MODAL | SWT.CLOSE);
		this.self = this;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// The client fills the dialog and holds the name row above the tab group.
		Composite cmpClient = (Composite) super.createDialogArea(parent);
		cmpClient.setLayoutData(new GridData(GridData.FILL , GridData.FILL , true , true));
		cmpClient.setLayout(new GridLayout(1, false));
		
		createNameArea(cmpClient);
		
		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");
		
		return cmpClient;
	}

	private void createNameArea(Composite parent){
		Composite physicalNameComposite = new Composite(parent, SWT.NONE);
		physicalNameComposite.setLayoutData(new GridData(GridData.FILL , GridData.FILL , true , false));
		physicalNameComposite.setLayout(new GridLayout(2, false));
		     
		Label physicalNamelabel = new Label(physicalNameComposite, SWT.NONE);
		physicalNamelabel.setText("Table Name");
		ResourceFactory.applyFont(physicalNamelabel, "BASE_TEXT_FONT");
		
		nameText = new Text(physicalNameComposite, SWT.BORDER | SWT.LEFT);
		ResourceFactory.applyFont(nameText, "BASE_TEXT_FONT");
		nameText.setLayoutData(new GridData(GridData.FILL , GridData.FILL , true , false));
		// Read-only, so the target table cannot be changed here; toString upper-cases this text.
		nameText.setText(schemaName + "." + tableName);
		nameText.setEditable(false);
		
		createTabArea(parent);
	}
	
	/**
	 * Builds the options group and its tab folder, then selects the first tab.
	 */
	private void createTabArea(Composite parent){
		Group grpColumns = new Group(parent, SWT.NONE);
		ResourceFactory.applyFont(grpColumns, "BASE_TEXT_FONT");
		grpColumns.setText(Messages2.alterTableOptionsGroup);
		grpColumns.setLayoutData(new GridData(GridData.FILL , GridData.FILL , true , true));
		grpColumns.setLayout(new GridLayout(1, false));
		
		GridData tabFolderGridData = new GridData(GridData.FILL , GridData.FILL , true  , true);
		
		tabFolder = new CTabFolder(grpColumns, SWT.TOP | SWT.BORDER | SWT.FLAT);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
		tabFolder.setSimple(false);
		tabFolder.setTabHeight(20);
		tabFolder.setSimple(false);
		tabFolder.setTabHeight(20);
		tabFolder.setLayoutData(tabFolderGridData);
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		
		// Tab creation order sets the tab indexes; index 0, the columns tab, is shown first.
		addColumnsTab();		//	1.컬럼탭
		addKeysTab();			//	2.키탭
		addConstraintsTab();	//	3.제약조건
		addTriggersTab();		//	4.트리거
		addPreviewTab();		//	5.미리보기
		
		tabFolder.setSelection(0);
	}
	
	/**
	 * Each tab-adding method follows the same pattern: create the item, label it, dispose its
	 * control with it and attach one option composite.
	 */
	private void addColumnsTab() {
		CTabItem columnsTab = new CTabItem(tabFolder, SWT.NONE);
		
		columnsTab.setText(Messages2.columnsTab);
		columnsTab.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/ObjectBrowser/Columns.png"));
		columnsTab.setToolTipText(Messages2.columnsTab);
		// Disposing a CTabItem does not dispose its control, so this listener removes the attached
		// composite together with its tab.
		columnsTab.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem tabItem = (CTabItem)e.getSource();
				Control tabControl = tabItem.getControl();
				if (tabControl != null && !tabControl.isDisposed())
					tabControl.dispose();
			}
		});
		
		columnsTab.setControl(new ColumnActionsComposite(tabFolder));
	}
	
	private void addKeysTab(){
		CTabItem keysTab = new CTabItem(tabFolder, SWT.NONE);
		keysTab.setText(Messages2.keysTab);
		keysTab.setToolTipText(Messages2.keysTabTooltip);
		keysTab.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem tabItem = (CTabItem)e.getSource();
				Control tabControl = tabItem.getControl();
				if (tabControl != null && !tabControl.isDisposed())
					tabControl.dispose();
			}
		});
		
		// The keys tab hosts a ConstraintComposite.
		keysTab.setControl(new ConstraintComposite(tabFolder));
	}
	
	private void addConstraintsTab(){
		CTabItem constraintTab = new CTabItem(tabFolder, SWT.NONE);
		constraintTab.setText(Messages2.constraintsTab);
		constraintTab.setToolTipText(Messages2.constraintsTab);
		constraintTab.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem tabItem = (CTabItem)e.getSource();
				Control tabControl = tabItem.getControl();
				if (tabControl != null && !tabControl.isDisposed())
					tabControl.dispose();
			}
		});
		
		// The constraints tab hosts a DataCaptureOption composite.
		constraintTab.setControl(new DataCaptureOption(tabFolder));
	}
	
	private void addTriggersTab(){
		CTabItem constraintTab = new CTabItem(tabFolder, SWT.NONE);
		constraintTab.setText(Messages2.triggersTab);
		constraintTab.setToolTipText(Messages2.triggersTabTooltip);
		constraintTab.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem tabItem = (CTabItem)e.getSource();
				Control tabControl = tabItem.getControl();
				if (tabControl != null && !tabControl.isDisposed())
					tabControl.dispose();
			}
		});
		
		// The triggers tab hosts a RestrictOnDropOption composite.
		constraintTab.setControl(new RestrictOnDropOption(tabFolder));
	}
	
	private void addPreviewTab(){
		CTabItem previewTab = new CTabItem(tabFolder, SWT.NONE);
		previewTab.setText(Messages2.previewTab);
		previewTab.setToolTipText(Messages2.previewTab);
		previewTab.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem tabItem = (CTabItem)e.getSource();
				Control tabControl = tabItem.getControl();
				if (tabControl != null && !tabControl.isDisposed())
					tabControl.dispose();
			}
		});
		
		// The preview tab hosts an AuditOption composite.
		previewTab.setControl(new AuditOption(tabFolder));
	}
	
	/**
	 * The save button uses the OPEN id so buttonPressed can route it to the DDL save dialog.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OPEN_ID, Messages2.saveDdlButton, true);
		createButton(parent, IDialogConstants.OK_ID, Messages2.alterTableOkButton, true);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages2.alterTableCancelButton, false);
		
		ResourceFactory.applyThemeCompositeColor(parent);
	}
	
	protected void okPressed() {
		setReturnCode(OK);
    }

	protected void buttonPressed(int buttonId) {
		// A catalog connection is fetched for every button, Cancel included; a SQLException is
		// printed and leaves conn null.
		ICatalogConnectionInfo connectionInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
		Connection conn = null;
		
		if(connectionInfo instanceof ICatalogConnectionInfo){
			try {
				conn = connectionInfo.getCatalogConnection();
			} catch (SQLException e) { e.printStackTrace(); }
		}
		
		
		switch(buttonId){
		case IDialogConstants.OPEN_ID:
			// Opens a blocking save dialog showing the statement built by toString; this dialog
			// stays open afterwards.
			DdlSaveDialog saveDialog = new DdlSaveDialog(self.getShell(), SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
			saveDialog.setTitle(Messages2.saveDdlTitle);
			saveDialog.setDdl(this.toString());
			saveDialog.setBlockOnOpen(true);
			saveDialog.setConnectionKey(connectionKey);
			saveDialog.open();
			
			break;
		case IDialogConstants.OK_ID:
			// Runs the built statement on the fetched connection; the dialog is not closed here,
			// so it stays open while the action runs.
			InputSqlAction sqlAction = new InputSqlAction();
			sqlAction.setSql(toString());
			sqlAction.setConnection(conn);
			sqlAction.setConnectionKey(this.connectionKey);
			sqlAction.setTarget(new ISqlActionTarget() {
				@Override
				public void receive(ISqlAction action, Object data) {
					if(data != null && data instanceof IResult) {
						IResult result = (IResult)data;
						if(result.isException()) {
							Exception e = result.getException();
							MessageDialog.openError(self.getShell(), Messages2.alterTableErrorTitle, Messages2.alterTableErrorMessage, e);
						} else {
							MessageDialog.openInformation(self.getShell(), Messages2.alterTableSuccessTitle, Messages2.alterTableSuccessMessage);
						}
					}
				}
			});
			try {
				// Hands the action to a background thread named "Alter Table"; a failure to
				// dispatch is only printed.
				ThreadDispatcher.async(sqlAction, "Alter Table");
			} catch (Exception e) { e.printStackTrace(); }
			
			break;
		// Cancel and any other id go to the base handler.
		default:
			super.buttonPressed(buttonId);
		}
	}
	
	/*
	 * Table DDL 생성
	 */
	public String toString(){
		StringBuffer buff = new StringBuffer();
		
		buff.append("ALTER TABLE ");
		buff.append(nameText.getText().toUpperCase() + " ");
		
		// The result depends on which tab is selected at the moment of the call.
		buff.append(tabFolder.getSelection().getControl().toString());
		
		return buff.toString();
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages2.alterTableTitle);
		
		
		// The 450x400 size is both the minimum and the size used for centring; e.g. a parent at
		// (0,0) sized 1050x800 places the shell at (300, 200).
		Point minimumShellSize = new Point(450, 400);
		newShell.setMinimumSize(minimumShellSize);
		
		Point pntParentShell = newShell.getParent().getLocation();
		Point pntParentSize  = newShell.getParent().getSize();
		
		newShell.setLocation(pntParentShell.x + ((pntParentSize.x/2) - (minimumShellSize.x/2)), pntParentShell.y + ((pntParentSize.y/2) - (minimumShellSize.y/2)));
	}

	/**
	 * The three setters must all be called before open, since the dialog area and button handlers
	 * read them.
	 */
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}
	
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}
	
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}
