/*
 * Shows a primary-modal dialog with two tabs. In the first, the user lists routine targets as a
 * schema plus specific name; in the second, the user lists grantees. On OK the dialog turns both
 * lists into SQL for a grant action. Schema, routine and role names come from IBatisSqlAction
 * queries queued on the display. Each query reports back to receive(), which dispatches on the
 * action's text to fill the combos and starts the routine query once schemas arrive. The
 * RoutineGrant model supplies the connection key (getOwner) and the routine kind (getType), and
 * keeps the last chosen schema in its remarks. setModel must run before the dialog opens and
 * setGrantAction before OK is pressed; on OK the grid rows are copied into the model, whose
 * buildSql output goes to the grant action through ThreadDispatcher.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.DB2ConnectionInfo;
import org.zendarex.angelus.product.core.info.OracleConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.luw.GrantActionLUW;
import org.zendarex.angelus.product.functions.objectBrowser.models.RoutineGrant;
import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The dialog serves as the result target of every catalog query it starts and as the single
 * selection listener for its four push buttons and its schema and grantee-type combos, so both
 * receive() and widgetSelected() tell callers apart by action text or by widget identity.
 */
public class GrantDialog extends Dialog implements ISqlActionTarget, SelectionListener {
	
	/**
	 * Read from configureShell onward, so it must be set through setModel before open(); its
	 * remarks field holds the uppercased schema last applied, which keeps the routine list from
	 * reloading when the same schema is chosen again.
	 */
	private RoutineGrant model = null;
	private CTabFolder tabFolder = null;
	/**
	 * Viewer for the first tab's rows, each a two-element list of schema and specific name.
	 */
	private GridTableViewer grantViewer = null;
	/**
	 * Viewer for the second tab's rows, each a single grantee string such as PUBLIC or a type
	 * followed by a name.
	 */
	private GridTableViewer objectViewer = null;
	/**
	 * Holds the grantee-name label and combo; hidden while the grantee type is PUBLIC.
	 */
	private Composite specificNameComposite = null;
	private Combo schemaCombo = null;
	private Combo objectNameCombo = null;
	private Combo granteeTypeCombo = null;
	private Combo granteeCombo = null;
	private Button addGrantButton = null;
	private Button removeGrantButton = null;
	private Button addObjectButton = null;
	private Button removeObjectButton = null;
	private Button withGrantOptionButton = null;
	/**
	 * Supplied through setGrantAction and only used when OK is pressed; it receives the built SQL
	 * and the connection key.
	 */
	private GrantActionLUW grantAction = null;
	private WorkbenchManager registry = WorkbenchManager.getInstance();
	
	/**
	 * Order matters: index 0 is the only type that needs no name, and index 3 is the only one that
	 * triggers a catalog lookup of names; the combo lists these entries in this order and starts
	 * on index 0.
	 */
	private static final String[] GRANTEE_TYPES = new String[] { "PUBLIC", "USER", "GROUP", "ROLE" };
	
	public GrantDialog(Shell parentShell) {
		super(parentShell);
		// PRIMARY_MODAL blocks only the parent window; MAX and RESIZE let the grids grow with the
		// shell.
		setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// The model must already be set here, because JFace configures the shell before it creates
		// the dialog area.
		shell.setText("Grant " + this.model.getType());
		// The fixed 700x650 size doubles as the minimum, so the shell can grow but not shrink
		// below its initial size.
		Point size = new Point(700, 650);
		shell.setSize(size);
		shell.setMinimumSize(size);
		if (shell.getParent() != null) {
			Point parentLocation = shell.getParent().getLocation();
			Point parentSize = shell.getParent().getSize();
			
			// Centres the dialog on the parent. For example, with the parent at (100, 50) and size
			// 1000x800, x = 100 + (500 - 350) = 250 and y = 50 + (400 - 325) = 125.
			shell.setLocation(parentLocation.x + (parentSize.x / 2 - size.x / 2), parentLocation.y +(parentSize.y / 2 - size.y / 2));
		}
		ResourceFactory.applyFont(shell, "BASE_TEXT_FONT");
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		this.tabFolder = new CTabFolder(composite, SWT.NONE);
		ResourceFactory.applyFont(this.tabFolder, "ACTIVE_TAB_HEADER_FONT");
		GridData gridData2 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData2.horizontalSpan = 3;
		this.tabFolder.setLayoutData(gridData2);
		this.tabFolder.setTabHeight(20);
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		
		// Creation order fixes the tab indexes: the routine tab is index 0 and the grantee tab
		// index 1, which applyGrants uses to switch to whichever list is empty.
		createObjectTab();
		createGranteeTab();
		
		ResourceFactory.applyThemeCompositeColor(parent, true);
		return composite;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		Button button = null;
		button = createButton(parent, IDialogConstants.OK_ID, Messages2.okLabel, true);
		ResourceFactory.applyFont(button, "BASE_TEXT_FONT");
		button = createButton(parent, IDialogConstants.CANCEL_ID, Messages2.cancelLabel, false);
		ResourceFactory.applyFont(button, "BASE_TEXT_FONT");
		ResourceFactory.applyThemeCompositeColor(parent, true);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			applyGrants();
		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);
		}
	}
	
	/**
	 * Builds the first tab: schema and specific-name combos with Add and Remove buttons above a
	 * grid of chosen routines, fed initially from the model's entries.
	 */
	private void createObjectTab() {
		
		CTabItem tabItem = createTabItem(this.tabFolder);
		
		Composite tabComposite = new Composite(this.tabFolder, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		tabComposite.setLayout(gridLayout);
		tabComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Group objectGroup = new Group(tabComposite, SWT.NONE);
		objectGroup.setText(this.model.getType());
		objectGroup.setLayout(new GridLayout(3, false));
		objectGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		ResourceFactory.applyFont(objectGroup, "BASE_TEXT_FONT");
		
		Composite objectNameComposite = new Composite(objectGroup, SWT.NONE);
		GridLayout gl = new GridLayout(4, false);
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginTop = 0;
		gl.marginBottom = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		objectNameComposite.setLayout(gl);
		objectNameComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		Label schemaLabel = new Label(objectNameComposite, SWT.NONE);
		schemaLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		schemaLabel.setText(Messages2.schemaLabel);
		ResourceFactory.applyFont(schemaLabel, "BASE_TEXT_FONT");
		
		this.schemaCombo = new Combo(objectNameComposite, SWT.NONE);
		GridData gridData1 = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData1.widthHint = 150;
		gridData1.horizontalIndent = 5;
		this.schemaCombo.setLayoutData(gridData1);
		
		// Queues the schema query before the listeners are attached; the result arrives later
		// through receive(), which fills this combo.
		this.loadSchemaList();
		
		this.schemaCombo.addSelectionListener(this);
		// Typing a schema and tabbing away takes the same path as selecting one from the list: the
		// text is uppercased, compared case-insensitively with the stored schema, and only on a
		// change is the routine list cleared and reloaded for the model's type.
		this.schemaCombo.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				String currentSchema = schemaCombo.getText().toUpperCase();
				if (!currentSchema.equalsIgnoreCase(model.getRemarks())) {
					schemaCombo.setText(currentSchema);
					model.setRemarks(currentSchema);
					objectNameCombo.removeAll();
					objectNameCombo.setText("");
					// Only "Function" and "Procedure" trigger a reload; for any other model type
					// the routine combo is just cleared.
					if (model.getType().equals("Function")) {
						loadFunctionList();
					} else if (model.getType().equals("Procedure")) {
						loadProcedureList();
					}
					objectNameCombo.setFocus();
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {}
		});
		ResourceFactory.applyFont(this.schemaCombo, "BASE_TEXT_FONT");
		
		Label specificNameLabel = new Label(objectNameComposite, SWT.NONE);
		specificNameLabel.setText(Messages2.specificNameLabel);
		gridData1 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData1.horizontalIndent = 10;
		specificNameLabel.setLayoutData(gridData1);
		ResourceFactory.applyFont(specificNameLabel, "BASE_TEXT_FONT");
		
		this.objectNameCombo = new Combo(objectNameComposite, SWT.NONE);
		gridData1 = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData1.widthHint = 150;
		gridData1.horizontalIndent = 5;
		this.objectNameCombo.setLayoutData(gridData1);
		ResourceFactory.applyFont(this.objectNameCombo, "BASE_TEXT_FONT");
		
		// The Add and Remove buttons sit beside the name composite in the group's three-column
		// layout.
		this.addGrantButton = new Button(objectGroup, SWT.PUSH);
		this.addGrantButton.setText(Messages2.addLabel);
		gridData1 = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData1.horizontalIndent = 10;
		this.addGrantButton.setLayoutData(gridData1);
		this.addGrantButton.addSelectionListener(this);
		ResourceFactory.applyFont(this.addGrantButton, "BASE_TEXT_FONT");
		
		this.removeGrantButton = new Button(objectGroup, SWT.PUSH);
		this.removeGrantButton.setText(Messages2.removeLabel);
		gridData1 = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		this.removeGrantButton.setLayoutData(gridData1);
		this.removeGrantButton.addSelectionListener(this);
		ResourceFactory.applyFont(this.removeGrantButton, "BASE_TEXT_FONT");
		
		Group grantGroup = new Group(tabComposite, SWT.NONE);
		grantGroup.setText(Messages2.grantTargetsLabel);
		grantGroup.setLayout(new GridLayout(1, false));
		GridData grantGroupGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		grantGroupGridData.verticalIndent = 10;
		grantGroup.setLayoutData(grantGroupGridData);
		ResourceFactory.applyFont(grantGroup, "BASE_TEXT_FONT");
		
		this.grantViewer = createGridViewer(grantGroup);
		// The map's insertion order fixes the column order, Schema then Specific name, which
		// addGrantRow relies on when it adds a two-element list.
		LinkedHashMap<String, ColumnHeaderInfo> columnMap = createObjectColumnMap();
		setupColumns(this.grantViewer, columnMap);
		
		tabItem.setControl(tabComposite);
		tabItem.setText(this.model.getType());
		List<Object> input = this.model.getEntries();
		this.grantViewer.setInput(input);
		
		Grid grid = this.grantViewer.getGrid();
		grid.addKeyListener(new GridCopyKeyListener());
		// fillTable comes from GridUtils; it is called after the columns and input are in place.
		GridUtils.fillTable(grid);
		ResourceFactory.applyThemeCompositeColor(tabComposite, true);
	}

	/**
	 * Builds the second tab: a read-only grantee-type combo, a name combo shown only for
	 * non-PUBLIC types, Add and Remove buttons, the grantee grid and the WITH GRANT OPTION
	 * checkbox.
	 */
	private void createGranteeTab() {
		CTabItem tabItem = createTabItem(this.tabFolder);
		
		Composite tabComposite = new Composite(this.tabFolder, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		tabComposite.setLayout(gridLayout);
		tabComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Group objectGroup = new Group(tabComposite, SWT.NONE);
		objectGroup.setText(Messages2.granteeLabel);
		objectGroup.setLayout(new GridLayout(3, false));
		objectGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		ResourceFactory.applyFont(objectGroup, "BASE_TEXT_FONT");
		
		Composite objectNameComposite = new Composite(objectGroup, SWT.NONE);
		GridLayout gl = new GridLayout(4, false);
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginTop = 0;
		gl.marginBottom = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		objectNameComposite.setLayout(gl);
		objectNameComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		Label granteeLabel = new Label(objectNameComposite, SWT.NONE);
		granteeLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		granteeLabel.setText(Messages2.granteeTypeLabel);
		ResourceFactory.applyFont(granteeLabel, "BASE_TEXT_FONT");
		
		// READ_ONLY keeps the type limited to the four fixed entries, so the equality checks
		// against GRANTEE_TYPES always meet one of them.
		this.granteeTypeCombo = new Combo(objectNameComposite, SWT.READ_ONLY);
		GridData gridData1 = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData1.horizontalIndent = 5;
		this.granteeTypeCombo.setLayoutData(gridData1);
		
		for (int i=0;i<GRANTEE_TYPES.length;i++) {
			this.granteeTypeCombo.add(GRANTEE_TYPES[i]);
		}
		this.granteeTypeCombo.select(0);
		
		this.granteeTypeCombo.addSelectionListener(this);
		// Repeats the selection handler on focus loss. Leaving the combo on PUBLIC hides and
		// disables the name entry; any other type clears old names and shows the entry, and ROLE
		// also queries role names.
		this.granteeTypeCombo.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				String currentGranteeType = granteeTypeCombo.getText();
				if (currentGranteeType.equals(GRANTEE_TYPES[0])) {
					specificNameComposite.setVisible(false);
					granteeCombo.setEnabled(false);
				} else {
					granteeCombo.removeAll();
					specificNameComposite.setVisible(true);
					granteeCombo.setEnabled(true);
					if (currentGranteeType.equals(GRANTEE_TYPES[3])) {
						loadRoleList();
					}
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {}
		});
		
		ResourceFactory.applyFont(this.granteeTypeCombo, "BASE_TEXT_FONT");
		
		this.specificNameComposite = new Composite(objectNameComposite, SWT.NONE);
		gl = new GridLayout(2, false);
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginTop = 0;
		gl.marginBottom = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		this.specificNameComposite.setLayout(gl);
		this.specificNameComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		Label sptecificNameLabel = new Label(this.specificNameComposite, SWT.NONE);
		sptecificNameLabel.setText(Messages2.granteeNameLabel);
		gridData1 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData1.horizontalIndent = 10;
		sptecificNameLabel.setLayoutData(gridData1);
		ResourceFactory.applyFont(sptecificNameLabel, "BASE_TEXT_FONT");
		
		this.granteeCombo = new Combo(this.specificNameComposite, SWT.NONE);
		gridData1 = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData1.widthHint = 150;
		gridData1.horizontalIndent = 5;
		this.granteeCombo.setLayoutData(gridData1);
		ResourceFactory.applyFont(this.granteeCombo, "BASE_TEXT_FONT");
		// Matches the initial PUBLIC selection: the name entry starts disabled and hidden.
		this.granteeCombo.setEnabled(false);
		this.specificNameComposite.setVisible(false);
		
		this.addObjectButton = new Button(objectGroup, SWT.PUSH);
		this.addObjectButton.setText(Messages2.addLabel);
		gridData1 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData1.horizontalIndent = 10;
		this.addObjectButton.setLayoutData(gridData1);
		this.addObjectButton.addSelectionListener(this);
		ResourceFactory.applyFont(this.addObjectButton, "BASE_TEXT_FONT");
		
		this.removeObjectButton = new Button(objectGroup, SWT.PUSH);
		this.removeObjectButton.setText(Messages2.removeLabel);
		gridData1 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		this.removeObjectButton.setLayoutData(gridData1);
		this.removeObjectButton.addSelectionListener(this);
		ResourceFactory.applyFont(this.removeObjectButton, "BASE_TEXT_FONT");
		
		Group authorizationGroup = new Group(tabComposite, SWT.NONE);
		authorizationGroup.setText(Messages2.granteesLabel);
		authorizationGroup.setLayout(new GridLayout(1, false));
		GridData grantGroupGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		grantGroupGridData.verticalIndent = 10;
		authorizationGroup.setLayoutData(grantGroupGridData);
		ResourceFactory.applyFont(authorizationGroup, "BASE_TEXT_FONT");
		
		// The authorization map has one column, so addObjectRow and applyGrants can read a grantee
		// with the item's default getText().
		this.objectViewer = createGridViewer(authorizationGroup);
		LinkedHashMap<String, ColumnHeaderInfo> columnMap = createAuthorizationColumnMap();
		setupColumns(this.objectViewer, columnMap);
		
		Composite checkBoxComposite = new Composite(authorizationGroup, SWT.NONE);
		gl = new GridLayout(2, false);
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginTop = 0;
		gl.marginBottom = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		checkBoxComposite.setLayout(gl);
		checkBoxComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		
		this.withGrantOptionButton = new Button(checkBoxComposite, SWT.CHECK);
		this.withGrantOptionButton.setText(Messages2.withGrantOptionLabel);
		gridData1 = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData1.horizontalIndent = 10;
		this.withGrantOptionButton.setLayoutData(gridData1);
		ResourceFactory.applyFont(this.withGrantOptionButton, "BASE_TEXT_FONT");
		
		tabItem.setControl(tabComposite);
		tabItem.setText(Messages2.granteeLabel);
		
		Grid grid = this.objectViewer.getGrid();
		grid.addKeyListener(new GridCopyKeyListener());
		GridUtils.fillTable(grid);
		ResourceFactory.applyThemeCompositeColor(tabComposite, true);
	}
	
	/**
	 * The query is queued with Display.asyncExec, so it runs on the UI thread at a later turn of
	 * the event loop; the action's text is the key receive() matches on.
	 */
	private void loadSchemaList() {
		
		IBatisSqlAction action = new IBatisSqlAction();
		action.setText("Schema list");
		action.setConnectionKey(this.model.getOwner());
		action.setSqlMapSession(this.getCatalogSqlMapSession());
		action.setTarget(this);
		action.setSqlId(this.getSchemaListSqlId());
		
		this.registry.getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(action);
	}
	
	/**
	 * Filters by the schema currently in the combo through createSchemaParameters; when that text
	 * is empty the parameter map is null.
	 */
	private void loadFunctionList() {
		
		IBatisSqlAction action = new IBatisSqlAction();
		action.setText("Function list");
		action.setConnectionKey(this.model.getOwner());
		action.setSqlMapSession(this.getCatalogSqlMapSession());
		
		HashMap<String, Object> parameterMap = this.createSchemaParameters();
		action.setParameterMap(parameterMap);
		action.setTarget(this);
		action.setSqlId(this.getFunctionListSqlId());
		
		this.registry.getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(action);
	}
	
	/**
	 * Same as loadFunctionList but with its own text and SQL id, so receive() can report an empty
	 * result as "no procedures" rather than "no functions".
	 */
	private void loadProcedureList() {
		IBatisSqlAction action = new IBatisSqlAction();
		action.setText("Procedure list");
		action.setConnectionKey(this.model.getOwner());
		action.setSqlMapSession(this.getCatalogSqlMapSession());
		
		HashMap<String, Object> parameterMap = this.createSchemaParameters();
		action.setParameterMap(parameterMap);
		action.setTarget(this);
		action.setSqlId(this.getProcedureListSqlId());
		
		this.registry.getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(action);
	}
	
	/**
	 * Takes no parameters, so every role known to the connection's catalog query is listed.
	 */
	private void loadRoleList() {
		
		IBatisSqlAction action = new IBatisSqlAction();
		action.setText("Role list");
		action.setConnectionKey(this.model.getOwner());
		action.setSqlMapSession(this.getCatalogSqlMapSession());
		action.setTarget(this);
		action.setSqlId(this.getRoleListSqlId());
		
		this.registry.getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(action);
	}
	
	/**
	 * Maps the connection's database-kind code to a schema-list query id. Codes 1 and 2 share one
	 * id; codes outside 1 to 5 leave the id null.
	 */
	private String getSchemaListSqlId() {
		CatalogConnectionBase ci = this.registry.getConnectionInfo(this.model.getOwner());
		String sqlId = null;
		switch (ci.getKindOfDB()) {
		case 1:
		case 2:
			sqlId = "catalog.table.import.db2.luw.getSchemaList";
			break;
		case 3:
			sqlId = "catalog.table.import.ora.common.getSchemaList";
			break;
		case 4:
			sqlId = "catalog.table.import.mysql.common.getSchemaList";
			break;
		case 5:
			sqlId = "catalog.table.import.mariadb.common.getSchemaList";
			break;
		}
		return sqlId;
	}
	
	/**
	 * Only kind code 1 has a function-list query id here; every other code returns null.
	 */
	private String getFunctionListSqlId() {
		CatalogConnectionBase ci = this.registry.getConnectionInfo(this.model.getOwner());
		String sqlId = null;
		switch (ci.getKindOfDB()) {
		case 1:
			sqlId = "catalog.common.grantRevoke.db2.luw.getFunctionList";
			break;
		}
		return sqlId;
	}
	
	/**
	 * Only kind code 1 has a procedure-list query id here; every other code returns null.
	 */
	private String getProcedureListSqlId() {
		CatalogConnectionBase ci = this.registry.getConnectionInfo(this.model.getOwner());
		String sqlId = null;
		switch (ci.getKindOfDB()) {
		case 1:
			sqlId = "catalog.common.grantRevoke.db2.luw.getProcedureList";
			break;
		}
		return sqlId;
	}
	
	/**
	 * Only kind code 1 maps to a role-list query id; codes 2 to 4 give an empty string and any
	 * other code null.
	 */
	private String getRoleListSqlId() {
		CatalogConnectionBase ci = this.registry.getConnectionInfo(this.model.getOwner());
		String sqlId = null;
		switch (ci.getKindOfDB()) {
		case 1: 
			sqlId = "catalog.common.grantRevoke.db2.luw.getRoleList";
			break;
		case 2: 
			sqlId = "";
			break;
		case 3:
			sqlId = "";
			break;
		case 4:
			sqlId = "";
			break;
		}
		return sqlId;
	}
	
	/**
	 * Returns a map holding the combo text under "__SCHEMA__", or null when the combo is disposed
	 * or empty. The selection and focus handlers uppercase the combo before calling the loaders,
	 * so a typed "db2inst1" is sent as "DB2INST1".
	 */
	private HashMap<String, Object> createSchemaParameters() {
		HashMap<String, Object> parameterMap = null;
		if (!this.schemaCombo.isDisposed()) {
			String schema = this.schemaCombo.getText();
			
			if (schema != null && schema.length() > 0) {
				parameterMap = new HashMap<String, Object>();
				parameterMap.put("__SCHEMA__", schema);
			}
		}
		return parameterMap;
	}
	
	/**
	 * Runs only when both lists have rows. It then rebuilds the model from the grids and
	 * dispatches the grant action; otherwise it explains what is missing and switches to the empty
	 * tab.
	 */
	private void applyGrants() {
		Grid grantGrid = this.grantViewer.getGrid();
		Grid objectGrid = this.objectViewer.getGrid();
		
		if (grantGrid.getItemCount() > 0 && objectGrid.getItemCount() > 0) {
			
			// Clearing first makes the model reflect exactly the current grid contents, so
			// pressing OK twice does not add the same targets twice.
			this.model.clear();
			
			GridItem[] items = grantGrid.getItems();
			// Columns are found by header text, which configureColumn sets from these same labels;
			// this keeps the lookup correct even after a user drags a column to a new position.
			int iSchemaColumn = GridUtils.getColumnIndex(grantGrid, Messages2.schemaLabel);
			int iSpecificNameColumn = GridUtils.getColumnIndex(grantGrid, Messages2.specificNameLabel);
			
			for (int i=0;i<items.length;i++) {
				GridItem gridItem = items[i];
				String schemaName = gridItem.getText(iSchemaColumn);
				String objectName = gridItem.getText(iSpecificNameColumn);
				this.model.addQualifiedName(schemaName, objectName);
			}
			
			items = objectGrid.getItems();
			for (int i=0;i<items.length;i++) {
				GridItem gridItem = items[i];
				// Each grantee row stores a single string ("PUBLIC" or type plus name), so the
				// item's default text is the whole grantee.
				this.model.addGrantee(gridItem.getText());
			}
			
			this.model.setWithGrantOption(this.withGrantOptionButton.getSelection());
			
			// Build sqls
			String sqls = this.model.buildSql();
			// The action gets the SQL text and the connection key and then runs through
			// ThreadDispatcher; a failure to dispatch is only printed, and the dialog stays open
			// either way.
			this.grantAction.setSqls(sqls);
			this.grantAction.setConnectionKey(this.model.getOwner());
			
			try {
				ThreadDispatcher.async(this.grantAction, "Grant");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			MessageDialog.openInformation(this.getShell(), Messages2.informationTitle, Messages2.grantTargetRequiredMessage);
			// When both lists are empty, the routine tab (index 0) wins because it is checked
			// first.
			if (grantGrid.getItemCount() == 0) {
				this.tabFolder.setSelection(0);
			} else if (objectGrid.getItemCount() == 0) {
				this.tabFolder.setSelection(1);
			}
		}
	}
	
	/**
	 * Return the catalog session
	 */
	private SqlMapSession getCatalogSqlMapSession() {
		// Casts the connection info by kind code: 1 and 2 to DB2ConnectionInfo, 3 to
		// OracleConnectionInfo. For any other code cci stays null, the call below throws, the
		// exception is printed and null is returned, as it is on any failed cast or session error.
		CatalogConnectionBase ci = this.registry.getConnectionInfo(this.model.getOwner());
		CatalogConnectionBase cci = null;
		SqlMapSession catalogSqlMapSession = null;
		
		try {
			switch (ci.getKindOfDB()) {
			case 1:
			case 2:
				cci = (DB2ConnectionInfo)ci;
				break;
			case 3:
				cci = (OracleConnectionInfo)ci;
				break;
			}
			
			catalogSqlMapSession = cci.getCatalogSqlMapSession(cci.getCatalogConnection());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return catalogSqlMapSession;
	}
	
	/**
	 * Creates a new tab item for a given TabFolder
	 * 
	 * @param folder  The TabFolder to create an item for
	 */
	private CTabItem createTabItem(CTabFolder folder) {
		CTabItem tabItem = new CTabItem(folder, SWT.NULL);
		
		// Disposing a tab item also disposes the composite set as its control, so each tab's
		// widgets go away with the item.
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				if(event.getSource() instanceof CTabItem) {
					CTabItem tabItem = (CTabItem) event.getSource();
					tabItem.getControl().dispose();
				}
			}
		});
		
		return tabItem;
	}

	private GridTableViewer createGridViewer(Composite parent) {
		// MULTI with cell selection lets users pick several cells across rows; the remove handlers
		// take row indices from that selection.
		GridTableViewer tableViewer = new GridTableViewer(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER);
		// Registers the viewer with the preference listener from OptionManager.
		OptionManager.getInstance().getPreferenceListener().registerViewer(tableViewer);
		// Each viewer gets its own ContentProvider, which accepts either a SQL result or a plain
		// list as input.
		tableViewer.setContentProvider(new ContentProvider());
		tableViewer.setLabelProvider(new DSGridTableLabelProvider(tableViewer.getGrid()));
		Grid grid = tableViewer.getGrid();
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		ResourceFactory.applyGridColor(grid);
		ResourceFactory.applyFont(grid, "BASE_TEXT_FONT");
		return tableViewer;
	}

	private LinkedHashMap<String, ColumnHeaderInfo> createObjectColumnMap() {
		LinkedHashMap<String, ColumnHeaderInfo> columns = new LinkedHashMap<String, ColumnHeaderInfo>();
		ColumnHeaderInfo columnHeaderInfo = null;
		// The header label is also the map key, so a duplicated label would replace the earlier
		// column; the SQL column name "Schema" is not "Check", so this is a plain text column.
		columnHeaderInfo = new ColumnHeaderInfo(Messages2.schemaLabel, SWT.LEFT, null, null, null, "Schema", true);
		columns.put(columnHeaderInfo.getName(), columnHeaderInfo);
		
		columnHeaderInfo = new ColumnHeaderInfo(Messages2.specificNameLabel, SWT.LEFT, null, null, null, "Specific name", true);
		columns.put(columnHeaderInfo.getName(), columnHeaderInfo);
		
		return columns;
	}

	private LinkedHashMap<String, ColumnHeaderInfo> createAuthorizationColumnMap() {
		LinkedHashMap<String, ColumnHeaderInfo> columns = new LinkedHashMap<String, ColumnHeaderInfo>();
		ColumnHeaderInfo columnHeaderInfo = null;
		// A single column, read by the grantee code through GridItem.getText() with no index.
		columnHeaderInfo = new ColumnHeaderInfo(Messages2.authorizationLabel, SWT.LEFT, null, null, null, "Authorization", true);
		columns.put(columnHeaderInfo.getName(), columnHeaderInfo);
		return columns;
	}
	/**
	 * configure grid
	 * @param tableViewer
	 * @param columnMap
	 */
	private void setupColumns(GridTableViewer tableViewer, LinkedHashMap<String, ColumnHeaderInfo> columnMap) {
		// Removes any existing columns first so the viewer can be set up again from scratch.
		Grid grid = tableViewer.getGrid();
		if (grid.getColumns().length > 0) {
			int cols = grid.getColumnCount();
			// The count is read once, and index 0 is disposed each time because the column array
			// shifts after every dispose; three columns mean three disposals of index 0.
			for (int i=0; i<cols; i++) {
				grid.getColumns()[0].dispose();
			}
		}
		
		if (columnMap != null) {
			Set<String> keys = columnMap.keySet();
			
			for (String colName : keys) {
				ColumnHeaderInfo info = columnMap.get(colName);
				GridColumn column = null;
				Color columnBackgroundColor = null;
				int columnStyle = info.getAlign();
				
				// A SQL column name of exactly "Check" gives a checkbox column; the two maps built
				// in this dialog use other names, so their columns are plain text.
				if (info.getSqlColName().equals("Check")) {
					column = new GridColumn(grid, columnStyle | SWT.CHECK);
				} else {
					column = new GridColumn(grid, columnStyle);
				}
				
				// The background passed here is always null at this point, so configureColumn
				// leaves the model's background unset.
				configureColumn(column, info, columnBackgroundColor);
			}
		}
	}
	
	private void configureColumn(GridColumn column, ColumnHeaderInfo info, Color gridColumnBackground) {
		// Header text is the trimmed label, which applyGrants and addGrantRow later pass to
		// GridUtils.getColumnIndex to find the column.
		column.setText(info.getName().trim());
		column.setMoveable(true);
		
		// The column's display settings (alignment, format and optional prefix or suffix) travel
		// as a DSGridColumnModel stored in the column's data slot; the prefix and suffix are set
		// only when non-null.
		DSGridColumnModel m = new DSGridColumnModel(info.getAlign());
		m.setFormat(info.getFormat());
		if (gridColumnBackground != null) m.setBackground(gridColumnBackground);
		if (info.getSuffix() != null) m.setSuffix(info.getSuffix());
		if (info.getPrefix() != null) m.setPrefix(info.getPrefix());
		column.setData(m);
		
		column.setVisible(info.getisColVisible());
	}
	
	/**
	 * Must be called before OK is pressed, since applyGrants calls this action without checking
	 * it.
	 */
	public void setGrantAction(GrantActionLUW grantAction) {
		this.grantAction = grantAction;
	}
	
	/**
	 * Must be called before open(), because shell setup, tab titles, the grant grid's input and
	 * every query's connection key come from this model.
	 */
	public void setModel(RoutineGrant model) {
		this.model = model;
	}

	@Override
	public void receive(final ISqlAction action, final Object obj) {
		if (obj != null && (obj instanceof SqlResult)) {
			final SqlResult sqlResult = (SqlResult)obj;
			if (sqlResult.getException() != null) {
				// The error dialog is posted to the default display asynchronously, so it opens on
				// the UI thread in a later turn of the event loop.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openError(GrantDialog.this.getShell(), Messages2.errorTitle, Messages2.queryFailedMessage, sqlResult.getException());
					}
				}); 
			} else { // Exception == null
				if (sqlResult.getRows() != null && sqlResult.getRows().size() > 0) {
					// The text compared here must match what the load methods set on the action
					// exactly, or the result falls through unhandled.
					if (action.getText().equals("Schema list")) {
						this.populateSchemas(sqlResult);
						// Adding items does not set a combo's text, so the routine list loads here
						// only when the schema combo already holds text; otherwise it waits for
						// the user to pick a schema.
						if (!this.schemaCombo.getText().trim().equals("")) {
							if (this.model.getType().equals("Function")) {
								this.loadFunctionList();
							} else if (this.model.getType().equals("Procedure")) {
								this.loadProcedureList();
							}
						}
					} else if (action.getText().equals("Function list") || action.getText().equals("Procedure list")) {
						this.populateObjects(sqlResult);
					} else if (action.getText().equals("Role list")) {
						this.populateGrantees(sqlResult);
					}
				} else { // Row's size == 0 or Row's is null 
					if (action.getText().equals("Schema list")) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								MessageDialog.openInformation(GrantDialog.this.getShell(), Messages2.informationTitle, Messages2.noSchemaMessage);
							}
						}); 
					} else if (action.getText().equals("Function list")) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								MessageDialog.openInformation(GrantDialog.this.getShell(), Messages2.informationTitle, Messages2.noFunctionMessage);
							}
						}); 
					} else if (action.getText().equals("Procedure list")) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								MessageDialog.openInformation(GrantDialog.this.getShell(), Messages2.informationTitle, Messages2.noProcedureMessage);
							}
						}); 
					} else if (action.getText().equals("Role list")) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								MessageDialog.openInformation(GrantDialog.this.getShell(), Messages2.informationTitle, Messages2.noRoleMessage);
							}
						}); 
					}
				}
				
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void populateSchemas(SqlResult sqlResult) {
		if (!this.schemaCombo.isDisposed()) {
			for (List<String> row : (List<List<String>>) (List<?>) sqlResult.getRows()) {
				String schema = row.get(0);
				this.schemaCombo.add(schema.trim());
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void populateObjects(SqlResult sqlResult) {
		// Unlike schemas, routine names replace the previous list, so switching schemas never
		// mixes routines from two schemas.
		if (!this.objectNameCombo.isDisposed()) {
			this.objectNameCombo.removeAll();
			this.objectNameCombo.setText("");
			for (List<String> row : (List<List<String>>) (List<?>) sqlResult.getRows()) {
				String object = row.get(0);
				this.objectNameCombo.add(object.trim());
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void populateGrantees(SqlResult sqlResult) {
		if (!this.granteeCombo.isDisposed()) {
			for (List<String> row : (List<List<String>>) (List<?>) sqlResult.getRows()) {
				String grantee = row.get(0);
				this.granteeCombo.add(grantee.trim());
			}
		}
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (e.getSource() instanceof Button) {
			Button button = (Button)e.getSource();
			if (button.equals(this.addGrantButton)) {
				this.addGrantRow();
			} else if (button.equals(this.removeGrantButton)) {
				this.removeGrantRow();
			} else if (button.equals(this.addObjectButton)) {
				this.addObjectRow();
			} else if (button.equals(this.removeObjectButton)) {
				this.removeObjectRow();
			}
		} else if (e.getSource() instanceof Combo) {
			Combo combo = (Combo)e.getSource();
			if (combo.equals(this.schemaCombo)) {
				String currentSchema = this.schemaCombo.getText().toUpperCase();
				// The comparison ignores case and the stored value is uppercased, so reselecting
				// "db2inst1" after "DB2INST1" does nothing.
				if (!currentSchema.equalsIgnoreCase(this.model.getRemarks())) {
					this.schemaCombo.setText(currentSchema);
					this.model.setRemarks(currentSchema);
					this.objectNameCombo.removeAll();
					this.objectNameCombo.setText("");
					if (this.model.getType().equals("Function")) {
						this.loadFunctionList();
					} else if (this.model.getType().equals("Procedure")) {
						this.loadProcedureList();
					}
					this.objectNameCombo.setFocus();
				}
			} else if (combo.equals(this.granteeTypeCombo)) {
				String currentGranteeType = this.granteeTypeCombo.getText();
				// PUBLIC needs no name, so the name entry is hidden and disabled; USER and GROUP
				// show an empty combo for typing, and only ROLE fills it from the catalog.
				if (currentGranteeType.equals(GRANTEE_TYPES[0])) {
					this.specificNameComposite.setVisible(false);
					this.granteeCombo.setEnabled(false);
				} else {
					this.granteeCombo.removeAll();
					this.specificNameComposite.setVisible(true);
					this.granteeCombo.setEnabled(true);
					if (currentGranteeType.equals(GRANTEE_TYPES[3])) {
						this.loadRoleList();
					}
				}
			}
		}
		
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {}
	
	/**
	 * Both parts are trimmed and uppercased before use; if either is empty, the row is skipped
	 * without a message. For example, " sysibm " and "f1" become the row SYSIBM, F1.
	 */
	private void addGrantRow() {
		String schemaName = this.schemaCombo.getText().trim().toUpperCase();
		String specificName = this.objectNameCombo.getText().trim().toUpperCase();
		
		if (schemaName.length() > 0 && specificName.length() > 0) {
			Grid grid = this.grantViewer.getGrid();
			
			GridItem[] items = grid.getItems();
			int iSchemaColumn = GridUtils.getColumnIndex(grid, Messages2.schemaLabel);
			int iSpecificNameColumn = GridUtils.getColumnIndex(grid, Messages2.specificNameLabel);
			
			boolean isDuplicated = false;
			// A row is a duplicate only when both schema and specific name match the trimmed cell
			// text; the same name under another schema is allowed.
			for (int i=0;i<items.length;i++) {
				GridItem gridItem = items[i];
				if (schemaName.equals(gridItem.getText(iSchemaColumn).trim()) && specificName.equals(gridItem.getText(iSpecificNameColumn).trim())) {
					isDuplicated = true;
					break;
				}
			}
			
			if (!isDuplicated) {
				List<String> entry = new ArrayList<String>();
				entry.add(schemaName);
				entry.add(specificName);
				// The list's element order must follow the column order set in
				// createObjectColumnMap, Schema first.
				this.grantViewer.add(entry);
			} else {
				MessageDialog.openInformation(this.getShell(), Messages2.informationTitle, Messages2.alreadyAddedMessage);
			}
		}
	}
	
	private void removeGrantRow() {
		Grid grantGrid = this.grantViewer.getGrid();
		
		if (grantGrid.getSelectionCount() > 0) {
			// Removes rows from the grid widget directly, using the row indices of the current
			// selection.
			grantGrid.remove(grantGrid.getSelectionIndices());
		}
	}
	
	/**
	 * Builds a grantee string from the type and name combos. PUBLIC stays "PUBLIC"; any other type
	 * is joined with the uppercased name, so ROLE with "app_reader" becomes "ROLE APP_READER". An
	 * empty name shows a message and adds nothing.
	 */
	private void addObjectRow() {
		String granteeType = null;
		String grantee     = null;
		StringBuffer buf = null;
		
		String t = this.granteeTypeCombo.getText();
		if (t.equals(GRANTEE_TYPES[0])) {
			grantee = t;
		} else {
			if (this.granteeCombo.getText().length() > 0) {
				granteeType = this.granteeTypeCombo.getText();
				buf = new StringBuffer();
				// The name is uppercased but not trimmed, so surrounding spaces stay part of the
				// grantee string.
				buf.append(granteeType).append(" ").append(granteeCombo.getText().toUpperCase());
				grantee = buf.toString();
			} else {
				MessageDialog.openInformation(this.getShell(), Messages2.informationTitle, Messages2.granteeNameRequiredMessage);
				return;
			}
		}
		
		GridItem items[] = this.objectViewer.getGrid().getItems();
		boolean alreadyInserted = false;
		
		for(int j = 0; j < items.length; j++) {
			// Duplicates are found by exact string equality with the first column, so "USER X" and
			// "ROLE X" count as different grantees.
			if(grantee.equals(items[j].getText())) {
				alreadyInserted = true;
				break;
			}
		}
		if(!alreadyInserted) {
			this.objectViewer.add(grantee);
		} else {
			MessageDialog.openInformation(this.getShell(), Messages2.informationTitle, Messages2.alreadyAddedMessage);
		}
		
	}
	
	/**
	 * Same as removeGrantRow, applied to the grantee grid.
	 */
	private void removeObjectRow() {
		Grid grid = this.objectViewer.getGrid();
		
		if(grid.getSelectionCount() > 0 ) {
			grid.remove(grid.getSelectionIndices());
		}
	}

	/**
	 * Supplies the rows of an SQL result or a list as grid elements.
	 */
	public class ContentProvider implements IPropertyChangeListener, IStructuredContentProvider {
		/**
		 * Kept from the first inputChanged call; later calls do not replace it, and dispose clears
		 * it.
		 */
		private StructuredViewer viewer;
		
		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if (this.viewer == null) this.viewer = (StructuredViewer)viewer;
		}
		
		@Override
		public void dispose() {
			this.viewer = null;
		}
		
		@Override
		public Object[] getElements(Object element) {
			Object result[] = new Object[0];
			List<?> rows = null;
			
			if (element instanceof ISqlResult) {
				rows = ((ISqlResult)element).getRows();
			} else if (element instanceof List) {
				// A List input is cast to ArrayList before its elements are copied out.
				rows = (ArrayList<?>)element; 
			}
			if (rows != null) {
				result = rows.toArray();
			}
			return result;
		}
		
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			return;
		}
		
	}
}
