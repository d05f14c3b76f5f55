/*
 * Shows a modal two-tab dialog for granting index privileges. The first tab collects
 * schema-qualified object names and the second collects grantees, each into its own grid. Schema,
 * index and role lists are fetched by IBatisSqlAction runs queued on the display, and their
 * results come back through receive, which routes each one by the action's text label. setModel
 * and setGrantAction must be called before the dialog opens and before OK is pressed, because
 * building the tabs and granting both read those objects. On OK the grid rows are copied into the
 * model, turned into SQL, and handed to the grant action for dispatch.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.DB2ConnectionInfo;
import org.zendarex.angelus.product.core.info.OracleConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.luw.GrantActionLUW;
import org.zendarex.angelus.product.functions.objectBrowser.models.IndexGrant;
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
 * 인덱스 권한 부여 수행 화면
 */
public class GrantDialog2 extends Dialog implements ISqlActionTarget, SelectionListener {
	
	/**
	 * Supplies the connection key (getOwner), the object label text (getType) and the initial
	 * object rows (getEntries). Its remarks field holds the schema whose indexes were last
	 * requested. grant() clears the model and refills it from the grids.
	 */
	private IndexGrant model = null;
	
	/**
	 * Tab 0 is the object tab and tab 1 the grantee tab, in the order createDialogArea builds
	 * them; grant() selects tabs by these indexes.
	 */
	private CTabFolder tabFolder = null;
	
	// 객체 탭 자원
	private GridTableViewer objectViewer = null;
	/**
	 * Each row here is a single string such as PUBLIC or ROLE DBA, compared on its first column.
	 * The object grid's rows are two-element lists instead.
	 */
	private GridTableViewer authorizationViewer = null;
	
	/**
	 * Wraps the grantee-name label and combo. It is hidden while PUBLIC is selected, because
	 * PUBLIC needs no name.
	 */
	private Composite roleComposite = null;
	
	/**
	 * Editable, so a schema can be typed as well as picked. A change only takes effect on
	 * selection or on focus loss.
	 */
	private Combo schemaCombo = null;
	private Combo objectNameCombo = null;
	/**
	 * Read-only, filled from granteeTypes. The handlers rely on index 0 being PUBLIC and index 3
	 * being ROLE.
	 */
	private Combo granteeTypeCombo = null;
	private Combo granteeNameCombo = null;
	
	private Button addObjectButton = null;
	private Button removeObjectButton = null;
	private Button addRoleButton = null;
	private Button removeRoleButton = null;
	
	/**
	 * The same action object is reused for every OK press; grant() overwrites its SQL and
	 * connection key each time.
	 */
	private GrantActionLUW grantAction = null;
	
	/**
	 * Used to look up connection info by the model's owner key and to reach the workbench display
	 * that runs the queries.
	 */
	private WorkbenchManager context = WorkbenchManager.getInstance();
	
	// PUBLIC, USER, GROUP, ROLE
	private static final String[] granteeTypes = new String[] {"PUBLIC", "USER", "GROUP", "ROLE"};
	
	/**
	 * The dialog is modal only to its parent shell and can be resized or maximised. The model and
	 * grant action are not set here and must follow through the setters.
	 */
	public GrantDialog2(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
	}
	
	@Override
    protected void configureShell(Shell shell) {
    	super.configureShell(shell);
    	shell.setText("GRANT INDEX");
    	
    	// The same size serves as the minimum, so the window can grow but never shrink below
    	// 700x650.
    	Point shellSize = new Point(700, 650);
    	shell.setSize(shellSize);
    	shell.setMinimumSize(shellSize);
    	
    	// Center
    	if (shell.getParent() != null) {
    		Point parentLoc = shell.getParent().getLocation();
    		Point parentSize = shell.getParent().getSize();
    		// Centres on the parent. For a parent at (100,50) sized 1200x900, x = 100 + (600 -
    		// 350) = 350 and y = 50 + (450 - 325) = 175.
    		shell.setLocation(parentLoc.x + (parentSize.x / 2 - shellSize.x / 2), parentLoc.y + (parentSize.y / 2 - shellSize.y / 2));
    	}
    	
    	ResourceFactory.applyFont(shell, "BASE_TEXT_FONT");
    }
	
	@Override
    protected Control createDialogArea(Composite parent){
    	// Builds both tabs under the default dialog area. buildObjectTab reads the model at once,
    	// so setModel must already have been called.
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
    	
    	GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
    	composite.setLayoutData(gridData);
    	
    	tabFolder = new CTabFolder (composite, SWT.NONE);
    	ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
    	gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
    	gridData.horizontalSpan = 3;
    	tabFolder.setLayoutData(gridData);
    	tabFolder.setTabHeight (20);
    	
    	ResourceFactory.applyThemeTabfolderColor(tabFolder);
    	
    	// 객체 탭 구성
    	buildObjectTab();
    	
    	// 권한 부여 대상 탭 구성
    	buildAuthorizationTab();
    	
    	ResourceFactory.applyThemeCompositeColor(parent, true);
    	return composite;
    }
	
	// Dialog button 생성 후 색상, 폰트 적용하기 위해 override
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		Button button = null;
		
		// OK is the default button, so Enter in a focused control can trigger grant().
		button = createButton(parent, Dialog.OK, Messages2.okLabel, true);
		ResourceFactory.applyFont(button, "BASE_TEXT_FONT");
		
		button = createButton(parent, Dialog.CANCEL, Messages2.cancelLabel, false);
		ResourceFactory.applyFont(button, "BASE_TEXT_FONT");
		
		ResourceFactory.applyThemeCompositeColor(parent, true);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
        // OK runs grant() without calling super, so the dialog stays open after a grant is
        // dispatched. Only Cancel takes the default close path.
        if (buttonId == OK) {
        	grant();
        } else if (buttonId == CANCEL) {
        	super.buttonPressed(buttonId);
        }
	}
	
	private void buildObjectTab() {
		
		// The tab's control is created with the folder as its parent; createTabItem's dispose
		// listener disposes it along with the item.
		CTabItem tabItem = createTabItem(tabFolder);
		
		Composite composite = new Composite(tabFolder, SWT.NONE);
		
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
    	
    	GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
    	composite.setLayoutData(gridData);
    	
    	Group inputGroup = new Group(composite, SWT.NONE);
    	inputGroup.setText(Messages2.objectTab);
    	inputGroup.setLayout(new GridLayout(3, false));
    	gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
    	inputGroup.setLayoutData(gridData);
    	ResourceFactory.applyFont(inputGroup, "BASE_TEXT_FONT");
    	
    	// 스키마
    	Composite wrapComposite = new Composite(inputGroup, SWT.NONE);
    	
    	// Four columns on one row: the schema label, the schema combo, the object-type label and
    	// the object-name combo. Add and Remove fill the other two columns of the three-column
    	// group.
    	GridLayout wrapGridLayout = new GridLayout(4, false);
    	wrapGridLayout.horizontalSpacing = 0;
    	wrapGridLayout.verticalSpacing = 0;
    	wrapGridLayout.marginTop = 0;
    	wrapGridLayout.marginBottom = 0;
    	wrapGridLayout.marginLeft = 0;
    	wrapGridLayout.marginRight = 0;
    	wrapGridLayout.marginHeight = 0;
    	wrapGridLayout.marginWidth = 0;
    	wrapComposite.setLayout(wrapGridLayout);
    	wrapComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    	
    	Label label = new Label(wrapComposite, SWT.NONE);
    	label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    	label.setText(Messages2.schema);
    	ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
    	
    	schemaCombo = new Combo(wrapComposite, SWT.NONE);
    	gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
    	gridData.widthHint = 150;
    	gridData.horizontalIndent = 5;
    	schemaCombo.setLayoutData(gridData);
    	// The query is only queued here, so the combo is still empty when this returns. receive
    	// fills it later and then chains loadIndexes when a schema is shown.
    	loadSchemas();
    	
    	schemaCombo.addSelectionListener(this);
    	schemaCombo.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				// The typed schema is upper-cased before it is compared and stored, so a schema
				// typed in lower case still matches.
				String text = schemaCombo.getText().toUpperCase();
				// The remarks field acts as the last-loaded schema. The case-insensitive
				// comparison skips the reload when only the letter case changed or the same value
				// was re-entered.
				if (text.equalsIgnoreCase(model.getRemarks()) == false) {
					schemaCombo.setText(text);
					model.setRemarks(text);
					objectNameCombo.removeAll();
					objectNameCombo.setText("");
					// Must run after setText, because buildParameterMap reads the combo text as
					// the schema parameter.
					loadIndexes();
					objectNameCombo.setFocus();
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				
			}
		});
    	
    	ResourceFactory.applyFont(schemaCombo, "BASE_TEXT_FONT");
    	
    	// Object 명
    	label = new Label(wrapComposite, SWT.NONE);
    	// The label shows the model's type string in place of a fixed caption.
    	label.setText(model.getType());
    	gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    	gridData.horizontalIndent = 10;
    	label.setLayoutData(gridData);
    	ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
    	
    	objectNameCombo = new Combo(wrapComposite, SWT.NONE);
    	gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
    	gridData.widthHint = 150;
    	gridData.horizontalIndent = 5;
    	objectNameCombo.setLayoutData(gridData);
    	ResourceFactory.applyFont(objectNameCombo, "BASE_TEXT_FONT");
    	
    	// [Add] 버튼
    	addObjectButton = new Button(inputGroup, SWT.PUSH);
    	addObjectButton.setText(Messages2.addLabel);
    	gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
    	gridData.horizontalIndent = 10;
    	addObjectButton.setLayoutData(gridData);
    	addObjectButton.addSelectionListener(this);
    	ResourceFactory.applyFont(addObjectButton, "BASE_TEXT_FONT");
    	
    	// [Remove] 버튼
    	removeObjectButton = new Button(inputGroup, SWT.PUSH);
    	removeObjectButton.setText(Messages2.removeLabel);
    	gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
    	removeObjectButton.setLayoutData(gridData);
    	removeObjectButton.addSelectionListener(this);
    	ResourceFactory.applyFont(removeObjectButton, "BASE_TEXT_FONT");
    	
    	// 객체 목록 그룹
    	Group listGroup = new Group(composite, SWT.NONE);
    	listGroup.setText(Messages2.objectList);
    	listGroup.setLayout(new GridLayout(1, false));
    	gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
    	gridData.verticalIndent = 10;
    	listGroup.setLayoutData(gridData);
    	ResourceFactory.applyFont(listGroup, "BASE_TEXT_FONT");
    	
    	objectViewer = createGridViewer(listGroup);
    	
    	LinkedHashMap<String, ColumnHeaderInfo> colMap = objectColumns();
    	setGridColumns(objectViewer, colMap);
    	
    	tabItem.setControl(composite);
    	tabItem.setText(Messages2.objectTab);
    	
    	// The grid starts with whatever rows the model already holds. Rows added later go to the
    	// viewer only, not into this list.
    	List datas = model.getEntries();
    	objectViewer.setInput(datas);
    	
    	Grid grid = objectViewer.getGrid();
    	grid.addKeyListener(new GridCopyKeyListener());
    	GridUtils.fillTable(grid);
    	
    	ResourceFactory.applyThemeCompositeColor(composite, true);
	}

	private void buildAuthorizationTab() {
		CTabItem tabItem = createTabItem(tabFolder);
						
		Composite composite = new Composite(tabFolder, SWT.NONE);
						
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
    	
    	GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
    	composite.setLayoutData(gridData);
    	
    	Group authorizationGroup = new Group(composite, SWT.NONE);
    	authorizationGroup.setText(Messages2.granteeTab);
    	authorizationGroup.setLayout(new GridLayout(3, false));
    	gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
    	authorizationGroup.setLayoutData(gridData);
    	ResourceFactory.applyFont(authorizationGroup, "BASE_TEXT_FONT");
    	
    	// 권한 부여 대상 유형
    	// - PUBLIC, USER, GROUP, ROLE
    	Composite wrapComposite = new Composite(authorizationGroup, SWT.NONE);
    	
    	GridLayout wrapGridLayout = new GridLayout(4, false);
    	wrapGridLayout.horizontalSpacing = 0;
    	wrapGridLayout.verticalSpacing = 0;
    	wrapGridLayout.marginTop = 0;
    	wrapGridLayout.marginBottom = 0;
    	wrapGridLayout.marginLeft = 0;
    	wrapGridLayout.marginRight = 0;
    	wrapGridLayout.marginHeight = 0;
    	wrapGridLayout.marginWidth = 0;
    	wrapComposite.setLayout(wrapGridLayout);
    	wrapComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    	
    	Label label = new Label(wrapComposite, SWT.NONE);
    	label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    	label.setText(Messages2.granteeType);
    	ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
    	
    	granteeTypeCombo = new Combo(wrapComposite, SWT.READ_ONLY);
    	
    	// PUBLIC, USER, GROUP, ROLE
    	gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
    	gridData.horizontalIndent = 5;
    	granteeTypeCombo.setLayoutData(gridData);
    	// The add order defines the index positions that the handlers test (0 = PUBLIC, 3 = ROLE).
    	for (int i = 0; i < granteeTypes.length; i++) {
    		granteeTypeCombo.add(granteeTypes[i]);
    	}
    	// PUBLIC is the default, which matches the hidden roleComposite and the disabled name
    	// combo set further down.
    	granteeTypeCombo.select(0);
    	granteeTypeCombo.addSelectionListener(this);
    	granteeTypeCombo.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				String text = granteeTypeCombo.getText();
				// Repeats the selection logic so a type changed by keyboard is also applied when
				// focus leaves. Running it twice for the same type only clears and reloads the
				// names again.
				if (text.equals(granteeTypes[0])) {	// "PUBLIC"
					roleComposite.setVisible(false);
					granteeNameCombo.setEnabled(false);
				} else {
					// Clears names left from the previous type. Only ROLE refills the list from
					// the database; USER and GROUP names must be typed.
					granteeNameCombo.removeAll();
					roleComposite.setVisible(true);
					granteeNameCombo.setEnabled(true);
					if (text.equals(granteeTypes[3])) {	// "ROLE"
						loadRoles();
					}
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				
			}
		});
    	ResourceFactory.applyFont(granteeTypeCombo, "BASE_TEXT_FONT");
    	
    	// Fills the fourth column of the wrap row, next to the type combo.
    	roleComposite = new Composite(wrapComposite, SWT.NONE);
    	
    	GridLayout wrap2GridLayout = new GridLayout(2, false);
    	wrap2GridLayout.horizontalSpacing = 0;
    	wrap2GridLayout.verticalSpacing = 0;
    	wrap2GridLayout.marginTop = 0;
    	wrap2GridLayout.marginBottom = 0;
    	wrap2GridLayout.marginLeft = 0;
    	wrap2GridLayout.marginRight = 0;
    	wrap2GridLayout.marginHeight = 0;
    	wrap2GridLayout.marginWidth = 0;
    	roleComposite.setLayout(wrap2GridLayout);
    	roleComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    	
    	label = new Label(roleComposite, SWT.NONE);
    	label.setText(Messages2.granteeName);
    	gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    	gridData.horizontalIndent = 10;
    	label.setLayoutData(gridData);
    	ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
    	
    	granteeNameCombo = new Combo(roleComposite, SWT.NONE);
    	gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
    	gridData.widthHint = 150;
    	gridData.horizontalIndent = 5;
    	granteeNameCombo.setLayoutData(gridData);
    	ResourceFactory.applyFont(granteeNameCombo, "BASE_TEXT_FONT");
    	// Disabled and hidden together to match the PUBLIC default; both handlers toggle the two
    	// flags as a pair.
    	granteeNameCombo.setEnabled(false);
    	
    	// PUBLIC이 아닌 경우에는 보여지도록
    	roleComposite.setVisible(false);
    	
    	// [Add] 버튼
    	addRoleButton = new Button(authorizationGroup, SWT.PUSH);
    	addRoleButton.setText(Messages2.addLabel);
    	gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    	gridData.horizontalIndent = 10;
    	addRoleButton.setLayoutData(gridData);
    	addRoleButton.addSelectionListener(this);
    	ResourceFactory.applyFont(addRoleButton, "BASE_TEXT_FONT");
    	
    	// [Remove] 버튼
    	removeRoleButton = new Button(authorizationGroup, SWT.PUSH);
    	removeRoleButton.setText(Messages2.removeLabel);
    	gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
    	removeRoleButton.setLayoutData(gridData);
    	removeRoleButton.addSelectionListener(this);
    	ResourceFactory.applyFont(removeRoleButton, "BASE_TEXT_FONT");

    	// 권한 부여 대상 그룹
    	Group inputGroup = new Group(composite, SWT.NONE);
    	inputGroup.setText(Messages2.granteeList);
    	inputGroup.setLayout(new GridLayout(1, false));
    	gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
    	gridData.verticalIndent = 10;
    	inputGroup.setLayoutData(gridData);
    	ResourceFactory.applyFont(inputGroup, "BASE_TEXT_FONT");
    	
    	authorizationViewer = createGridViewer(inputGroup);
    	
    	LinkedHashMap<String, ColumnHeaderInfo> colMap = authorizationColumns();
    	setGridColumns(authorizationViewer, colMap);
    	
    	tabItem.setControl(composite);
    	tabItem.setText(Messages2.granteeTab);
    	
    	Grid grid = authorizationViewer.getGrid();
    	grid.addKeyListener(new GridCopyKeyListener());
    	
    	GridUtils.fillTable(grid);
    	
    	ResourceFactory.applyThemeCompositeColor(composite, true);
	}
	
	/**
	 * 스키마 조회
	 */
	private void loadSchemas() {
    	IBatisSqlAction action = new IBatisSqlAction();
    	// This text is also the routing key: receive compares it with "Schema list" to decide
    	// where the rows go.
    	action.setText("Schema list");
    	action.setConnectionKey(model.getOwner());
    	action.setSqlMapSession(openSqlSession());
    	action.setTarget(this);
    	// The statement id depends on the database kind. The connection key and the session both
    	// come from the model's owner.
    	action.setSqlId(schemaSqlId());
    	
    	Display display = context.getWorkbenchWindow().getWorkbench().getDisplay();
    	// asyncExec runs the action later on the UI thread, so the result is never available when
    	// this method returns.
    	display.asyncExec(action);
	}
	
	/**
	 * 인덱스 조회
	 */
	private void loadIndexes() {
		IBatisSqlAction action = new IBatisSqlAction();
    	// receive matches "Index list" to fill the object-name combo.
    	action.setText("Index list");
    	action.setConnectionKey(model.getOwner());
    	action.setSqlMapSession(openSqlSession());
    	// The parameter map is null when no schema text is present.
    	action.setParameterMap(buildParameterMap());
    	action.setTarget(this);
    	action.setSqlId(indexSqlId());
    	
    	Display display = context.getWorkbenchWindow().getWorkbench().getDisplay();
    	display.asyncExec(action);
	}
	
	/**
	 * 권한 부여 대상 Role 조회
	 */
	private void loadRoles() {
		IBatisSqlAction action = new IBatisSqlAction();
    	// receive matches "Role list" to fill the grantee-name combo.
    	action.setText("Role list");
    	action.setConnectionKey(model.getOwner());
    	action.setSqlMapSession(openSqlSession());
    	action.setTarget(this);
    	action.setSqlId(roleSqlId());
    	
    	Display display = context.getWorkbenchWindow().getWorkbench().getDisplay();
    	display.asyncExec(action);
	}
	
	private String schemaSqlId() {
		
		CatalogConnectionBase info = context.getConnectionInfo(model.getOwner());
		
		String sqlId = null;
		
		// Kinds 1 and 2 share the DB2 LUW query, and openSqlSession also treats both as DB2
		// connections. Kind 3 uses the Oracle query, kind 4 MySQL and kind 5 MariaDB. Any other
		// kind leaves the id null.
		switch (info.getKindOfDB()) {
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
	
	// DB2 LUW - 'catalog.common.grantRevoke.db2.luw.getIndexList'
	private String indexSqlId() {
		
		CatalogConnectionBase info = context.getConnectionInfo(model.getOwner());
		
		String sqlId = null;
		
		// Only kind 1 maps to an index query; every other kind returns null.
		switch (info.getKindOfDB()) {
		case 1:
			sqlId = "catalog.common.grantRevoke.db2.luw.getIndexList";
		break;
		}
		return sqlId;
	}
	
	// Role 조회
	private String roleSqlId() {
		
		CatalogConnectionBase info = context.getConnectionInfo(model.getOwner());
		
		String sqlId = null;
		
		// Kind 1 gets the DB2 LUW role query. Kinds 2 to 4 get an empty string, and any other kind
		// gets null.
		switch (info.getKindOfDB()) {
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
	
	// 파라미터
	private HashMap<String, Object> buildParameterMap() {
		// Returns null rather than an empty map when no schema is set. The only key is __SCHEMA__,
		// holding the combo text exactly as shown.
		HashMap<String, Object> pMap = null;
		
		// This can run from receive after the dialog has closed, so the disposed check guards the
		// widget read.
		if (schemaCombo.isDisposed() == false) {
			String pValue = schemaCombo.getText();
			if (pValue != null && pValue.length() > 0) {
				pMap = new HashMap<String, Object>();
				pMap.put("__SCHEMA__", pValue);
			}
		}
		
		return pMap;
	}
	
	/**
	 * GRANT 수행
	 */
	private void grant() {
		
		// Reads the grid widgets rather than the viewers' input, so rows added with viewer.add and
		// rows removed with grid.remove are both reflected.
		Grid objectGrid = objectViewer.getGrid();
		Grid authorizationGrid = authorizationViewer.getGrid();
		
		// At least one object row and at least one grantee row are needed; otherwise nothing is
		// built or dispatched.
		if (objectGrid.getItemCount() > 0 && authorizationGrid.getItemCount() > 0) {
			
			// model 초기화
			model.clear();
			
			// 객체 스키마, 객체 명 추출. [Schema.]
			GridItem[] items = objectGrid.getItems();
			// The columns are found by their header text, which configureColumn sets from the same
			// Messages2 strings. Renaming a header without changing this lookup breaks the match.
			int schemaIndex = GridUtils.getColumnIndex(objectGrid, Messages2.schema);
			int objectIndex = GridUtils.getColumnIndex(objectGrid, Messages2.objectName);
			
			String schema = null;
			String object = null;
			
			for (int i = 0; i < items.length; i++) {
				GridItem item = items[i];
				schema = item.getText(schemaIndex);
				object = item.getText(objectIndex);
				// Each row becomes one qualified name. For example, a row HR / IDX1 adds schema HR
				// and object IDX1 to the model.
				model.addQualifiedName(schema, object);
			}
			
			items = authorizationGrid.getItems();
			for (int i = 0; i < items.length; i++) {
				GridItem item = items[i];
				// getText() reads the first column, which holds the whole grantee string such as
				// PUBLIC or USER APP1.
				model.addGrantee(item.getText());
			}
			
			// The model turns the collected names and grantees into SQL text. The action also gets
			// the connection key so it runs against the same connection the lists came from.
			String sqls = model.buildSql();
			grantAction.setSqls(sqls);
			grantAction.setConnectionKey(model.getOwner());
			
			try {
				// The action is handed to ThreadDispatcher under the name Grant. A dispatch
				// exception is only printed, and the dialog shows nothing for it.
				ThreadDispatcher.async(grantAction, "Grant");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			MessageDialog.openInformation(getShell(), Messages2.information, Messages2.grantInputRequired);
			
			// 탭 focus
			if (objectGrid.getItemCount() == 0) {
				// When both grids are empty, the object tab is checked first and shown.
				tabFolder.setSelection(0);
			} else if (authorizationGrid.getItemCount() == 0) {
				tabFolder.setSelection(1);
			}
		}
	}
	
	private SqlMapSession openSqlSession() {
    	
		// Picks the concrete connection-info type from the database kind, then opens a catalog
		// SQL-map session on its catalog connection.
		CatalogConnectionBase info = context.getConnectionInfo(model.getOwner());
		CatalogConnectionBase connectionInfo = null;
    	
		SqlMapSession sqlMapSession = null;
    	
    	try {
    		
    		
        	// Kinds 1 and 2 are cast to DB2ConnectionInfo and kind 3 to OracleConnectionInfo.
        	switch (info.getKindOfDB()) {
        	case 1:
        	case 2:
        			connectionInfo = (DB2ConnectionInfo)info;
        		break;
        	case 3:
        			connectionInfo = (OracleConnectionInfo)info;
        		break;
        	}
  
    		// Any exception here is printed and the method returns null, which then goes to the
    		// action as its session.
    		sqlMapSession = connectionInfo.getCatalogSqlMapSession(connectionInfo.getCatalogConnection());
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return sqlMapSession;
    }
	
	private CTabItem createTabItem(CTabFolder tabFolder) {
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
    	// The tab's control is a child of the folder, not the item, so disposing the item disposes
    	// that control explicitly.
    	tabItem.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (e.getSource() instanceof CTabItem) {
					CTabItem ti = (CTabItem)e.getSource();
					ti.getControl().dispose();
				}
			}
		});
    	
    	return tabItem;
	}

	/**
	 * Grid viewer 생성
	 */
	private GridTableViewer createGridViewer(Composite parentComosite) {
		// MULTI selection lets the Remove buttons delete several selected rows in one call.
		GridTableViewer gridViewer = new GridTableViewer(parentComosite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
    	
    	// Registers the viewer with the shared preference listener, so option changes can reach
    	// this grid.
    	OptionManager.getInstance().getPreferenceListener().addViewer(gridViewer);
    	
    	// Content provider
    	gridViewer.setContentProvider(new ResultContentProvider());
    	
    	// Label provider
    	gridViewer.setLabelProvider(new DSGridTableLabelProvider(gridViewer.getGrid()));
    	
    	Grid grid = gridViewer.getGrid();
    	// Cell selection and row headers match the other result grids; GridCopyKeyListener is
    	// added to the grid by the callers.
    	grid.setCellSelectionEnabled(true);
    	grid.setLinesVisible(true);
    	grid.setHeaderVisible(true);
    	grid.setRowHeaderVisible(true);
    	grid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
    	
    	ResourceFactory.applyGridColor(grid);
    	ResourceFactory.applyFont(grid, "BASE_TEXT_FONT");
    	
    	return gridViewer;
	}
	
	/**
	 * 객체 리스트 컬럼
	 * Schema | Name
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> objectColumns() {
		
		// LinkedHashMap keeps insertion order, so the columns appear as Schema then Name. Each key
		// is the column's display name.
		LinkedHashMap<String, ColumnHeaderInfo> cMap = new LinkedHashMap<String, ColumnHeaderInfo>();
		
		ColumnHeaderInfo info = null;
		
		// 스키마
		info = new ColumnHeaderInfo(Messages2.schema, SWT.LEFT, null, null, null, "Schema", true);
		cMap.put(info.getName(), info);
		
		// 객체 명
		info = new ColumnHeaderInfo(Messages2.objectName, SWT.LEFT, null, null, null, "Name", true);
		cMap.put(info.getName(), info);
		
		return cMap;
	}
	
	/**
	 * Authorization 리스트 컬럼
	 * Authorization
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> authorizationColumns() {
		
		// A single column, which is why addRoleGrant and grant() can read each row with getText()
		// and no index.
		LinkedHashMap<String, ColumnHeaderInfo> cMap = new LinkedHashMap<String, ColumnHeaderInfo>();
		
		ColumnHeaderInfo info = null;
		
		// 권한 부여 대상
		info = new ColumnHeaderInfo(Messages2.authorization, SWT.LEFT, null, null, null, "Authorization", true);
		cMap.put(info.getName(), info);
		
		return cMap;
	}
	
	/**
	 * Replaces every existing column with one column per map entry, in map order.
	 */
	private void setGridColumns(GridTableViewer gridViewer, LinkedHashMap<String, ColumnHeaderInfo> columns) {
		
		Grid grid = gridViewer.getGrid();
		
		if (grid.getColumns().length > 0) {
			int columnCount = grid.getColumnCount();
			for (int i = 0; i < columnCount; i++) {
				// Each pass disposes index 0 because disposal shifts the rest left. The count is
				// read once beforehand, so every column is removed.
				GridColumn col = grid.getColumns()[0];
				col.dispose();
			}
		}
				
		if (columns != null) {
			GridColumn column = null;
			Color headerBgColor = null;
			ColumnHeaderInfo info = null;
			
			for (String key : columns.keySet()) {
				info = columns.get(key);
				headerBgColor = null;
					
				int align = info.getAlign();
					
				// A column whose SQL name is "Check" becomes a checkbox column; the columns this
				// dialog builds use other names.
				if (info.getSqlColName().equals("Check")) {
					column = new GridColumn(grid, align | SWT.CHECK);
				} else {
					column = new GridColumn(grid, align);
				}
					
				configureColumn(column, info, headerBgColor);
			}
		}
	}
		
	private void configureColumn(GridColumn column, ColumnHeaderInfo info, Color bgColor) {
		// The header is the trimmed display name, and grant() and addObjectGrant look columns up
		// by that text.
		column.setText(info.getName().trim());
		column.setMoveable(true);
			
		// Stores a per-column DSGridColumnModel in the column's data, carrying the alignment, the
		// format and any prefix or suffix.
		DSGridColumnModel model = new DSGridColumnModel(info.getAlign());
		model.setFormat(info.getFormat());
			
		if (bgColor != null) {
			model.setBackground(bgColor);
		}
			
		if (info.getSuffix() != null) {
			model.setSuffix(info.getSuffix());
		}
			
		if (info.getPrefix() != null) {
			model.setPrefix(info.getPrefix());
		}
			
		column.setData(model);
			
		column.setVisible(info.getisColVisible());
	}
	
	/**
	 * Must be called before OK is pressed, since grant() uses this action directly.
	 */
	public void setGrantAction(GrantActionLUW grantAction) {
		this.grantAction = grantAction;
	}
	
	/**
	 * Must be called before open(), because configureShell's dialog area, the tabs and every query
	 * read the model.
	 */
	public void setModel(IndexGrant model) {
		this.model = model;
	}

	@Override
	public void receive(ISqlAction sqlAction, Object resultObj) {
        
		// Anything other than a SqlResult is ignored.
		if (resultObj != null && resultObj instanceof SqlResult) {
        	
        	final SqlResult result = (SqlResult)resultObj;
        	
        	// Error dialogs are queued on the default display, so they open on the UI thread
        	// whichever thread delivered the result.
        	if (result.getException() != null) {
        		// 에러 알림창 open
        		final Display d = Display.getDefault();
        		d.asyncExec(new Runnable() {
					
					@Override
					public void run() {
						MessageDialog.openError(getShell(), Messages2.error, Messages2.queryError, result.getException());
					}
				});
        	} else {
        		List<?> dataList = result.getRows();
            	
            	// 데이터 List
            	if (dataList != null && dataList.size() > 0) {
            		// Routes by the label each load method set, so a new query type needs a
            		// matching label here.
            		if (sqlAction.getText().equals("Schema list")) {
            			// 스키마 리스트
            			fillSchemas(result);
            			
            			// After schemas load, indexes are fetched straight away for whatever
            			// schema the combo shows. With no text shown, the index list waits for a
            			// user choice.
            			if (schemaCombo.getText().trim().equals("") == false) {
            				loadIndexes();
            			}
            		} else if (sqlAction.getText().equals("Index list")) {
            			// 인덱스 리스트
            			fillObjectNames(result);
            		} else if (sqlAction.getText().equals("Role list")) {
            			// Role 리스트
            			fillRoles(result);
            		}
            	} else {
            		// An empty result gives a per-query information message and leaves the widgets
            		// unchanged.
            		if (sqlAction.getText().equals("Schema list")) {
            			final Display d = Display.getDefault();
            			d.asyncExec(new Runnable() {
							
							@Override
							public void run() {
								MessageDialog.openInformation(getShell(), Messages2.information, Messages2.noSchemaFound);
							}
						});
            		} else if (sqlAction.getText().equals("Index list")) {
            			final Display d = Display.getDefault();
            			d.asyncExec(new Runnable() {
							
							@Override
							public void run() {
								MessageDialog.openInformation(getShell(), Messages2.information, Messages2.noIndexFound);
							}
						});
            		} else if (sqlAction.getText().equals("Role list")) {
            			final Display d = Display.getDefault();
            			d.asyncExec(new Runnable() {
							
							@Override
							public void run() {
								MessageDialog.openInformation(getShell(), Messages2.information, Messages2.noRoleFound);
							}
						});
            		}
            	}	
        	}
        }
	}
	
	/**
	 * Adds the trimmed first column of each row. Existing entries are not cleared first.
	 */
	private void fillSchemas(SqlResult result) {
		
		if (schemaCombo.isDisposed() == false) {
			// The rows are taken to be lists of strings; any other element type would fail at
			// row.get(0) or trim().
			List<List<String>> rows = (List<List<String>>) result.getRows();
			String value = null;
			for (List<String> row : rows) {
				value = row.get(0);
				schemaCombo.add(value.trim());
			}
		}
	}
	
	private void fillObjectNames(SqlResult result) {
		
		if (objectNameCombo.isDisposed() == false) {
			// Clears the old names and text first, so the combo holds only the current schema's
			// indexes.
			objectNameCombo.removeAll();
			objectNameCombo.setText("");
			String name = null;
			for (List<String> row : (List<List<String>>) result.getRows()) {
				name = row.get(0);
				objectNameCombo.add(name.trim());
			}
		}
	}
	
	// Role 명 추출
	private void fillRoles(SqlResult result) {
		
		// Appends without clearing; the type handlers call removeAll before loadRoles, so the list
		// starts empty.
		if (granteeNameCombo.isDisposed() == false) {
			String name = null;
			for (List<String> row : (List<List<String>>) result.getRows()) {
				name = row.get(0);
				granteeNameCombo.add(name.trim());
			}
		}
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// One listener serves all four buttons and both combos; the source decides the action.
		if (e.getSource() instanceof Button) {
			Button button = (Button)e.getSource();
			
			if (button.equals(addObjectButton)) {
				addObjectGrant();
			} else if (button.equals(removeObjectButton)) {
				removeObjectGrant();
			} else if (button.equals(addRoleButton)) {
				addRoleGrant();
			} else if (button.equals(removeRoleButton)) {
				removeRoleGrant();
			}
			
		} else if (e.getSource() instanceof Combo) {
			Combo combo = (Combo)e.getSource();
			
			if (combo.equals(schemaCombo)) {
				String text = schemaCombo.getText();
				// Unlike the focus-loss path, a picked schema is stored as shown, not upper-cased.
				if (text.equalsIgnoreCase(model.getRemarks()) == false) {
					model.setRemarks(text);
					objectNameCombo.removeAll();
					objectNameCombo.setText("");
					loadIndexes();
					objectNameCombo.setFocus();
				}
			} else if (combo.equals(granteeTypeCombo)) {
				String text = granteeTypeCombo.getText();
				if (text.equals(granteeTypes[0])) {	// "PUBLIC"
					roleComposite.setVisible(false);
					granteeNameCombo.setEnabled(false);
				} else {
					granteeNameCombo.removeAll();
					roleComposite.setVisible(true);
					granteeNameCombo.setEnabled(true);
					if (text.equals(granteeTypes[3])) {	// "ROLE"
						loadRoles();
					}
				}
			}
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}
	
	
	/**
	 * 객체 grant 추가
	 */
	private void addObjectGrant() {
		
		// Both values are trimmed and upper-cased before the duplicate check, so "hr" and "idx1"
		// are stored as HR and IDX1.
		String schema = schemaCombo.getText().trim().toUpperCase();
		String objectName = objectNameCombo.getText().trim().toUpperCase();
		
		// An entry with an empty schema or an empty name is ignored without a message.
		if (schema.length() > 0 && objectName.length() > 0) {
			Grid grid = objectViewer.getGrid();
			GridItem[] items = grid.getItems();
			
			int schemaIndex = GridUtils.getColumnIndex(grid, Messages2.schema);
			int nameeIndex = GridUtils.getColumnIndex(grid, Messages2.objectName);
			
			boolean addCheck = false;	// 추가 여부 체크
			for (int i = 0; i < items.length; i++) {
				GridItem item = items[i];
				// A row counts as a duplicate only when both the schema and the name match. For
				// example, HR/IDX1 blocks a second HR/IDX1 but allows HR/IDX2.
				if (schema.equals(item.getText(schemaIndex).trim()) && objectName.equals(item.getText(nameeIndex).trim())) {
					addCheck = true;
					break;
				}
			}
			
			if (addCheck == false) {
				// The list order must follow the column order, Schema then Name.
				List<String> list = new ArrayList<String>();
				list.add(schema);
				list.add(objectName);
				
				objectViewer.add(list);
			} else {
				MessageDialog.openInformation(getShell(), Messages2.information, Messages2.alreadyAdded);
			}
		}
	}
	
	/**
	 * 객체 grant 삭제
	 */
	private void removeObjectGrant() {
		Grid grid = objectViewer.getGrid();
		if (grid.getSelectionCount() > 0) {
			// Rows are removed from the grid widget only; the viewer's input list is untouched,
			// which is enough because grant() reads the grid items.
			grid.remove(grid.getSelectionIndices());
		}
	}
	
	/**
	 * 권한 부여 대상 추가
	 */
	private void addRoleGrant() {
		
		String addTarget = null;	// 대상
		String type = null;			// PUBLIC, USER, GROUP, ROLE
		
		// PUBLIC is stored as is. Any other type becomes "TYPE NAME", with only the name
		// upper-cased.
		String grantee = granteeTypeCombo.getText();
		
		if (grantee.equals(granteeTypes[0])) {
			addTarget = grantee;	// "PUBLIC"
		} else {
			if (granteeNameCombo.getText().length() > 0) {
				StringBuffer sBuffer = new StringBuffer();
				// For example, ROLE plus "dba" gives "ROLE DBA".
				sBuffer.append(granteeTypeCombo.getText()).append(" ").append(granteeNameCombo.getText().toUpperCase());
				addTarget = sBuffer.toString();
			} else {
				MessageDialog.openInformation(getShell(), Messages2.information, Messages2.granteeNameRequired);
				return;
			}
		}
		
		GridItem[] items = authorizationViewer.getGrid().getItems();
		
		boolean addCheck = false;	// 추가 여부 체크
		for (int i = 0; i < items.length; i++) {
			// An exact string comparison, so the type and the name must both match an existing
			// row.
			if (addTarget.equals(items[i].getText())) {
				addCheck = true;
				break;
			}
		}
		
		if (addCheck == false) {
			authorizationViewer.add(addTarget);
		} else {
			MessageDialog.openInformation(getShell(), Messages2.information, Messages2.alreadyAdded);
		}
	}
	
	/**
	 * 권한 부여 대상 삭제
	 */
	private void removeRoleGrant() {
		Grid grid = authorizationViewer.getGrid();
		if (grid.getSelectionCount() > 0) {
			grid.remove(grid.getSelectionIndices());
		}
	}
	
	/**
	 * GRID 데이터 Content provider
	 */
	public class ResultContentProvider implements IPropertyChangeListener, IStructuredContentProvider {
		
		/**
		 * The first viewer seen in inputChanged is kept; later calls do not replace it.
		 */
		private StructuredViewer viewer; 
		
		@Override
		public void inputChanged(Viewer v, Object oldInput, Object newInput) { 
			if (viewer == null) { 
				viewer = (StructuredViewer) v; 
			} 
		} 
	 
	 	public void dispose() { 
	 		viewer = null; 
	 	} 
	 
	 	@Override
	 	public Object[] getElements(Object parent) {
	 		// Starts from an empty array, so an input that is neither an ISqlResult nor a List
	 		// shows no rows.
	 		Object[] objs = new Object[0];
	 		
	 		List<?> dataList = null;
	 		
	 		// An ISqlResult supplies its rows directly, and a List is used as the rows itself.
	 		if (parent instanceof ISqlResult) {
	 			ISqlResult result = (ISqlResult)parent;
	 			dataList = result.getRows();
	 		} else if (parent instanceof List) {
	 			dataList = (ArrayList<?>)parent;
	 		} 
 
	 		if (dataList != null) {
	 			objs = dataList.toArray();
	 		}
	 		
	 		return objs;	
	 	} 
	 	@Override
	 	public void propertyChange(PropertyChangeEvent event) { 
	 		
	 	} 
	}
}
