/*
 * Collects sequences, privileges (USAGE or ALTER) and grantees (PUBLIC, USER, GROUP or ROLE) in
 * three tabbed grids, then builds a GRANT statement from them through the model and runs it with
 * the injected action. setModel must be called before the dialog's contents are created, because
 * the area builders and the first catalog query read the model at once; setAction must be called
 * before Grant is pressed. The schema, sequence and role combos are filled by catalog queries
 * posted as IBatisSqlAction runnables that name this dialog as their target, and receive routes
 * each result back by the action's text label. A finished schema list chains into a sequence list
 * query, and changing the schema queries sequences again. While the dialog is open the grids hold
 * the working lists; they are copied into the model only when Grant is pressed.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoDB2;
import org.zendarex.angelus.product.core.info.ConnectionInfoORACLE;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.luw.GrantActionLUW;
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantSequenceModel;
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
 * GRANT SEQUENCE Dialog Class   
 * 
 *
 */
public class GrantSequenceDialog extends Dialog implements ISqlActionTarget, SelectionListener {
	/**
	 * Supplies the connection key, current schema, sequence tab title and initial sequence rows,
	 * and builds the GRANT text. createDialogArea reads it, so it must be set before the dialog
	 * contents are created.
	 */
	private GrantSequenceModel model = null;
	private CTabFolder tabFolder = null;
	private GridTableViewer seqViewer = null;
	private GridTableViewer privViewer = null;
	private GridTableViewer authoViewer = null;
	private Composite authoListComposite = null;
	private Combo schemaListCombo = null;
	private Combo seqListCombo = null;
	private	Combo stmtListCombo = null;
	private Combo authoTypeCombo = null;
	private Combo authoListCombo = null;
	private Button addSeqBtn = null;
	private Button delSeqBtn = null;
	private Button addPrivBtn = null;
	private Button delPrivBtn = null;
	private Button addAuthoBtn = null;
	private Button delAuthoBtn = null;
	private Button withGrantOptBtn = null;
	/**
	 * Runs the generated GRANT. It is set through setAction and used only when Grant is pressed,
	 * so it has to be assigned before then.
	 */
	private GrantActionLUW action = null;
	private PluginInstance pluginInstance = PluginInstance.getInstance();
	
	/**
	 * Choices for the read-only privileges combo, in display order; index 0 (USAGE) is
	 * preselected.
	 */
	private static final String[] PRIV_KEYWORD ={"USAGE", "ALTER"};
	/**
	 * Grantee types. The code relies on index 0 (PUBLIC) needing no name and on index 3 (ROLE)
	 * triggering the role catalog query.
	 */
	private static final String[] AUTHO_KEYWORD ={"PUBLIC", "USER", "GROUP", "ROLE"}; 

	public GrantSequenceDialog(Shell parentShell) {
		super(parentShell);
		// PRIMARY_MODAL blocks only the parent shell, while MAX and RESIZE let the grids grow with
		// the window.
		setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
	}
	/**
	 * 다이어로그 쉘 설정   
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("GRANT SEQUENCE");
		
		// The same point serves as initial and minimum size, so the window can be enlarged but
		// never shrunk below 700 by 650.
		Point initSize = new Point(700, 650);
		newShell.setSize(initSize);
		newShell.setMinimumSize(initSize);
		
		 // 부모창에 위치
        if( newShell.getParent() != null ){ 
            Point parentPoint = newShell.getParent().getLocation();
            Point parentSize = newShell.getParent().getSize();
           
            // Centers the dialog over the parent. With the parent at (100, 50) and sized 1000 by
            // 800, x = 100 + (500 - 350) = 250 and y = 50 + (400 - 325) = 125. A parent smaller
            // than the dialog gives a position left of or above the parent.
            int newLocationX = parentPoint.x + ((parentSize.x/2) - (initSize.x/2));
            int newLocationY = parentPoint.y + ((parentSize.y/2) - (initSize.y/2));
            
            newShell.setLocation( newLocationX, newLocationY );
        	}
      
        ResourceFactory.applyFont(newShell, "BASE_TEXT_FONT");
	}
	/**
	 * 다이어로그 컨트롤 생성 
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		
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
		
		tabFolder = new CTabFolder(composite, SWT.NONE);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 3;
		tabFolder.setLayoutData(gridData);
		tabFolder.setTabHeight(20); 
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		
		// Creation order fixes the tab indices: sequences 0, privileges 1, authorization 2.
		// executeGrantStmt relies on these indices when it opens the tab that holds an empty list.
		createSequenceListArea();
		createPrivilegesArea();
		createAuthorizationArea();
		
		ResourceFactory.applyThemeCompositeColor(parent, true);

		return composite;
	}
	/**
	 * 그룹버튼 생성
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		Button button = null;

		// Grant uses OK_ID and is the default button, so Enter in the dialog also leads to
		// executeGrantStmt.
		button = createButton(parent, IDialogConstants.OK_ID, NLS_Constants.BUTTON_GRANT, true);
		ResourceFactory.applyFont(button, "BASE_TEXT_FONT");
		
		button = createButton(parent, IDialogConstants.CANCEL_ID, NLS_Constants.BUTTON_CLOSE, false);
		ResourceFactory.applyFont(button, "BASE_TEXT_FONT");

		ResourceFactory.applyThemeCompositeColor(parent, true);
	}
	/**
	 * 버튼 클릭 처리
	 */
	protected void buttonPressed(int buttonId) {
		// Grant does not pass on to super.buttonPressed, so the dialog stays open after the
		// statement is dispatched and further grants can be issued. Only Close ends the dialog.
		if (buttonId == IDialogConstants.OK_ID) {
			
			executeGrantStmt();

		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);

		}
	}
	/**
	 * Sequence Tab Composite 생성
	 */
	private void createSequenceListArea() {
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
	    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

	    Group group = new Group(composite, SWT.NONE);
	    group.setText(NLS_Constants.LABEL_SEQUENCE);
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		Composite subComposite = new Composite(group, SWT.NONE);
		gridLayout = new GridLayout(4, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		subComposite.setLayout(gridLayout);
		subComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		Label label = new Label(subComposite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label.setText(NLS_Constants.LABEL_SCHEMA);
	    ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		schemaListCombo = new Combo(subComposite, SWT.NONE);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData.widthHint = 150;
		gridData.horizontalIndent = 5;
		schemaListCombo.setLayoutData(gridData);
		// Posts the schema query while the dialog is still being built. asyncExec runs it later,
		// and receive fills this combo from the result.
		executeSchemaListAction();
		schemaListCombo.addSelectionListener(this);
		// A typed schema is handled on focus loss. The text is upper-cased and compared
		// case-insensitively with the model's current schema; if it differs, it is stored as
		// current and the sequence combo is cleared and reloaded. Typing "app" while the current
		// schema is "SYS" stores "APP" and queries its sequences; typing "sys" changes nothing.
		schemaListCombo.addFocusListener( new FocusListener() {
			public void focusLost(FocusEvent e) {
				String schema = schemaListCombo.getText().toUpperCase();
				if (!schema.equalsIgnoreCase(model.getCurrentSchema())) {
					schemaListCombo.setText(schema);
					model.setCurrentSchema(schema);
					seqListCombo.removeAll();
					seqListCombo.setText("");
					executeSequenceListAction();	
					seqListCombo.setFocus();
				}
			}
			public void focusGained(FocusEvent e) {  }
		});
		ResourceFactory.applyFont(schemaListCombo, "BASE_TEXT_FONT");
		
		label = new Label(subComposite, SWT.NONE);
		label.setText(NLS_Constants.LABEL_SEQUENCE);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.horizontalIndent = 10;
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		// Editable, so a sequence name can be typed as well as picked; addSequenceList upper-cases
		// whatever it holds.
		seqListCombo = new Combo(subComposite, SWT.NONE);
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData.widthHint = 150;
		gridData.horizontalIndent = 5;
		seqListCombo.setLayoutData(gridData);	
		ResourceFactory.applyFont(seqListCombo, "BASE_TEXT_FONT");

		addSeqBtn = new Button(group, SWT.PUSH);
		addSeqBtn.setText(NLS_Constants.BUTTON_ADD);
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData.horizontalIndent = 10;
		addSeqBtn.setLayoutData(gridData);
		addSeqBtn.addSelectionListener(this);
		ResourceFactory.applyFont(addSeqBtn, "BASE_TEXT_FONT");
		
		delSeqBtn = new Button(group, SWT.PUSH);
		delSeqBtn.setText(NLS_Constants.LABEL_DELETE);
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		delSeqBtn.setLayoutData(gridData);
		delSeqBtn.addSelectionListener(this);
		ResourceFactory.applyFont(delSeqBtn, "BASE_TEXT_FONT");
		
		group = new Group(composite, SWT.NONE);
	    group.setText(NLS_Constants.GROUP_SEQUENCE_LIST);
	    group.setLayout(new GridLayout(1, false));
	    gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
	    gridData.verticalIndent = 10;
	    group.setLayoutData(gridData);
	    ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
	    
	    // Each row in this grid is a two-element list of schema and name, matching the two columns
	    // set up next.
	    seqViewer = createTableViewr(group);
	    LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = createSchemaColumnHeaderInfo();
	    setGridHeader(seqViewer, columnHeaderMap);
		
		tabItem.setControl(composite);
		// The tab title comes from the model, so this line fails if setModel was not called first.
		tabItem.setText(model.getFromId());
		
		// The model's schema/name list becomes the initial rows; ViewerContentProvider turns the
		// list into one element per row.
		seqViewer.setInput(model.getSchemaNameList());
		
		Grid grid = seqViewer.getGrid();
		grid.addKeyListener(new AdminGridKeyListener());
		GridUtils.fillTable(grid);
		
		ResourceFactory.applyThemeCompositeColor(composite, true);
	    
	}
	/**
	 * Privileges Tab Composite 생성
	 */
	private void createPrivilegesArea() {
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
	    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    
	    Group group = new Group(composite, SWT.NONE);
	    group.setText(NLS_Constants.LABEL_PRIVILEGES);
		group.setLayout(new GridLayout(4, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		
		// Read-only, so only USAGE or ALTER can be added.
		stmtListCombo = new Combo(group, SWT.READ_ONLY);
		stmtListCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, false));
		for(int i=0; i<PRIV_KEYWORD.length; i++) {
			stmtListCombo.add(PRIV_KEYWORD[i]);
		}
		stmtListCombo.select(0);
		stmtListCombo.addSelectionListener(this);
		ResourceFactory.applyFont(stmtListCombo, "BASE_TEXT_FONT");
		
		addPrivBtn = new Button(group, SWT.PUSH);
		addPrivBtn.setText(NLS_Constants.BUTTON_ADD);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.horizontalIndent = 10;
		addPrivBtn.setLayoutData(gridData);
		addPrivBtn.addSelectionListener(this);
		ResourceFactory.applyFont(addPrivBtn, "BASE_TEXT_FONT");
		
		delPrivBtn = new Button(group, SWT.PUSH);
		delPrivBtn.setText(NLS_Constants.LABEL_DELETE);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		delPrivBtn.setLayoutData(gridData);
		delPrivBtn.addSelectionListener(this);
		ResourceFactory.applyFont(delPrivBtn, "BASE_TEXT_FONT");
		
		group = new Group(composite, SWT.NONE);
	    group.setText(NLS_Constants.GROUP_PRIVILEGES_LIST);
	    group.setLayout(new GridLayout(1, false));
	    gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
	    gridData.verticalIndent = 10;
	    group.setLayoutData(gridData);
	    ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
	    
	    // Each row here is a plain string holding one privilege; executeGrantStmt reads it back
	    // with GridItem.getText(), which returns the first column.
	    privViewer = createTableViewr(group);
	    LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = createPrivColumnHeaderInfo();
	    setGridHeader(privViewer, columnHeaderMap);
		
		tabItem.setControl(composite);
		tabItem.setText(NLS_Constants.LABEL_PRIVILEGES);
		
		Grid grid = privViewer.getGrid();
		grid.addKeyListener(new AdminGridKeyListener());
		GridUtils.fillTable(grid);
		
		ResourceFactory.applyThemeCompositeColor(composite, true);
	    
	}
	/**
	 * Authorization Tab Composite 생성
	 */
	private void createAuthorizationArea() {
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
	    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    
	    Group group = new Group(composite, SWT.NONE);
	    group.setText(NLS_Constants.LABEL_AUTHORIZATION);
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		Composite subComposite = new Composite(group, SWT.NONE);
		gridLayout = new GridLayout(4, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		subComposite.setLayout(gridLayout);
		subComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		Label label = new Label(subComposite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label.setText(NLS_Constants.TEXT_GRANT_AUTHORIZATION_TYPE);
	    ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		authoTypeCombo = new Combo(subComposite, SWT.READ_ONLY);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData.horizontalIndent = 5;
		authoTypeCombo.setLayoutData(gridData);
		for(int i=0; i<AUTHO_KEYWORD.length; i++) {
			authoTypeCombo.add(AUTHO_KEYWORD[i]);
		}
		// PUBLIC is preselected, which is why the name field below starts hidden and disabled.
		authoTypeCombo.select(0);
		authoTypeCombo.addSelectionListener(this);
		// On focus loss this repeats the authoTypeCombo branch of widgetSelected. PUBLIC hides and
		// disables the name field; any other type clears and shows it, and ROLE also queries roles
		// into it.
		authoTypeCombo.addFocusListener( new FocusListener() {
			public void focusLost(FocusEvent e) {
				String authoType = authoTypeCombo.getText();

				if (authoType.equals(AUTHO_KEYWORD[0])) {
					authoListComposite.setVisible(false);
					authoListCombo.setEnabled(false);
				} else {
					authoListCombo.removeAll();
					authoListComposite.setVisible(true);
					authoListCombo.setEnabled(true);

					if (authoType.equals(AUTHO_KEYWORD[3])) {
						executeRoleListAction();
					}
				}
			}
			public void focusGained(FocusEvent e) {  }
		});
		ResourceFactory.applyFont(authoTypeCombo, "BASE_TEXT_FONT");
		
		// Holds the name label and the name combo together, so one setVisible call shows or hides
		// both.
		authoListComposite = new Composite(subComposite, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		authoListComposite.setLayout(gridLayout);
		authoListComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		label = new Label(authoListComposite, SWT.NONE);
		label.setText(NLS_Constants.TEXT_GRANT_AUTHORIZATION_NAME);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);	
		gridData.horizontalIndent = 10;
		label.setLayoutData(gridData);
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		// Editable: for USER and GROUP the name is typed, and for ROLE it can also be picked from
		// the queried list.
		authoListCombo = new Combo(authoListComposite, SWT.NONE);
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData.widthHint = 150;
		gridData.horizontalIndent = 5;
		authoListCombo.setLayoutData(gridData);	
		ResourceFactory.applyFont(authoListCombo, "BASE_TEXT_FONT");
		authoListCombo.setEnabled(false);
		
		authoListComposite.setVisible(false);
		
		addAuthoBtn = new Button(group, SWT.PUSH);
		addAuthoBtn.setText(NLS_Constants.BUTTON_ADD);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.horizontalIndent = 10;
		addAuthoBtn.setLayoutData(gridData);
		addAuthoBtn.addSelectionListener(this);
		ResourceFactory.applyFont(addAuthoBtn, "BASE_TEXT_FONT");
		
		delAuthoBtn = new Button(group, SWT.PUSH);
		delAuthoBtn.setText(NLS_Constants.LABEL_DELETE);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		delAuthoBtn.setLayoutData(gridData);
		delAuthoBtn.addSelectionListener(this);
		ResourceFactory.applyFont(delAuthoBtn, "BASE_TEXT_FONT");
		
		group = new Group(composite, SWT.NONE);
	    group.setText(NLS_Constants.GROUP_AUTHORIZATION_LIST);
	    group.setLayout(new GridLayout(1, false));
	    gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
	    gridData.verticalIndent = 10;
	    group.setLayoutData(gridData);
	    ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
	    
	    // Each row is a string such as "PUBLIC" or "USER APP", built in addAuthorizationList.
	    authoViewer = createTableViewr(group);
	    LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = createAuthoColumnHeaderInfo();
	    setGridHeader(authoViewer, columnHeaderMap);
	    
	    subComposite = new Composite(group, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		subComposite.setLayout(gridLayout);
		subComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		
		// Its state is copied into the model's with-grant-option flag when Grant is pressed.
		withGrantOptBtn = new Button(subComposite, SWT.CHECK);
		withGrantOptBtn.setText(NLS_Constants.BUTTON_WITH_GRANT_OPTION);
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData.horizontalIndent = 10;
		withGrantOptBtn.setLayoutData(gridData);
		ResourceFactory.applyFont(withGrantOptBtn, "BASE_TEXT_FONT");
		
		
		tabItem.setControl(composite);
		tabItem.setText(NLS_Constants.LABEL_AUTHORIZATION);
		
		Grid grid = authoViewer.getGrid();
		grid.addKeyListener(new AdminGridKeyListener());
		GridUtils.fillTable(grid);
		
		ResourceFactory.applyThemeCompositeColor(composite, true);
	    
	}
	/**
	 * 스키마 list 가져오는 SQL 을 실행
	 */
	private void executeSchemaListAction() {
		IBatisSqlAction action = new IBatisSqlAction();
		// receive tells results apart by this label, so it must match the string compared there
		// exactly.
		action.setText("Schema list");
		action.setConnectionKey(model.getConnectionKey());
		action.setSqlMapSession(getSqlMapSession());
		action.setTarget(this);
		action.setSqlId(getSchemaListSqlId());
		// asyncExec queues the action on the workbench display thread instead of running it
		// inline, so the combo is filled only after this method has returned.
		pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
	}
	/**
	 * 시퀀스 list 가져오는 SQL 을 실행
	 */
	private void executeSequenceListAction() {
		IBatisSqlAction action = new IBatisSqlAction();
		action.setText("Sequence list");
		action.setConnectionKey(model.getConnectionKey());
		action.setSqlMapSession(getSqlMapSession());
		// The parameter map is null when the schema combo is empty or disposed.
		action.setParameterMap(getSchemaParameter());
		action.setTarget(this);
		action.setSqlId(getSequenceListSqlId());
		pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
	}
	/**
	 * Role list 가져오는 SQL 을 실행
	 */
	private void executeRoleListAction() {
		IBatisSqlAction action = new IBatisSqlAction();
		action.setText("Role list");
		action.setConnectionKey(model.getConnectionKey());
		action.setSqlMapSession(getSqlMapSession());
		action.setTarget(this);
		action.setSqlId(getRoleListSqlId());
		pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
	}
	/**
	 * 스키마 list SELECT 문 ID 획득
	 * @return sqlId 스키마 list SELECT 문 ID
	 */
	private String getSchemaListSqlId() {
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
		String sqlId = null;
		
		// Kinds 1 and 2 share the db2.luw schema query. Any kind not matched leaves sqlId null.
		switch(connInfo.getKindOfDB()){
			case 1 :	
			case 2 : 
				sqlId ="catalog.table.import.db2.luw.getSchemaList";
				break;
			case 3 :
				sqlId ="catalog.table.import.ora.common.getSchemaList";
				break;
			case 4 :
				sqlId ="catalog.table.import.mysql.common.getSchemaList";
				break;			
			case 5 :
				sqlId ="catalog.table.import.mariadb.common.getSchemaList";
				break;
		}
		return sqlId;
	}
	/**
	 * Sequence list SELECT 문 ID 획득
	 * @return sqlId Sequence list SELECT 문 ID
	 */
	private String getSequenceListSqlId() {
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
		String sqlId = null;
		
		// Only kind 1 maps to the grantRevoke sequence query. Kind 2 has no case here, so it and
		// any other unmatched kind leave sqlId null.
		switch(connInfo.getKindOfDB()){
			case 1 :	
				sqlId ="catalog.common.grantRevoke.db2.luw.getSequenceList";
				break;
			case 3 :
				sqlId ="catalog.table.import.ora.common.getSchemaList";
				break;
			case 4 :
				sqlId ="catalog.table.import.mysql.common.getSchemaList";
				break;
			case 5 :
				sqlId ="catalog.table.import.mariadb.common.getSchemaList";
				break;
		}
		return sqlId;
	}	
	/**
	 * 롤 list SELECT 문 ID 리턴
	 * @return sqlId 롤 list SELECT 문 ID
	 */
	private String getRoleListSqlId() {
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
		String sqlId = null;
		
		// Only kind 1 maps to a named role catalog query.
		switch(connInfo.getKindOfDB()){
			case 1 :	
				sqlId ="catalog.common.grantRevoke.db2.luw.getRoleList";
				break;
			case 2 :
				sqlId ="";			
				break;
			case 3 :
				sqlId ="";
				break;
			case 4 :
				sqlId ="";
				break;
		}
		return sqlId;
	}
	/**
	 * 스키마 list SELECT 문용 파라미터 셋업 
	 * @return paramMap 파라미터 MAP
	 */
	private HashMap<String, Object> getSchemaParameter() {
		HashMap<String, Object> paramMap = null;
		
		// Returns null rather than an empty map when the combo is disposed or blank. A non-empty
		// schema is bound, as typed, under the key __SCHEMA__.
		if(!schemaListCombo.isDisposed()) {
			String schema = schemaListCombo.getText();
			if(schema != null && schema.length() > 0) {
				paramMap = new HashMap<String, Object>();
				paramMap.put("__SCHEMA__", schema);
			}
		}
		return paramMap;
	}
	/**
	 * GRANT 문 실행
	 */
	private void executeGrantStmt() {
		Grid seqGrid = seqViewer.getGrid();
		Grid privGrid = privViewer.getGrid();
		Grid authoGrid = authoViewer.getGrid();
		
		// All three lists need at least one row; otherwise no statement is built and the user is
		// sent to the list that is empty.
		if((seqGrid.getItemCount() > 0) && (privGrid.getItemCount() > 0) && 
				(authoGrid.getItemCount() > 0) ) {
			// Clearing first makes the model mirror the grids exactly, so rows deleted since an
			// earlier grant are not carried over.
			model.clearLists();
			GridItem[] gridItems = seqGrid.getItems();
			// Columns are found by header text, which must equal the names set in
			// createSchemaColumnHeaderInfo. Because columns are moveable, lookup by name still
			// works after the user reorders them.
			int schemaIndex = GridUtils.getColumnIndex(seqGrid, NLS_Constants.LABEL_SCHEMA);
			int nameIndex = GridUtils.getColumnIndex(seqGrid, NLS_Constants.LABEL_NAME);
			for(int i=0; i<gridItems.length; i++) {
				GridItem gridItem = gridItems[i];
				String schema = gridItem.getText(schemaIndex);
				String name = gridItem.getText(nameIndex);
				model.addSchemaNameList(schema, name);
			}
			
			gridItems = privGrid.getItems();
			for(int i=0; i<gridItems.length; i++) {
				GridItem gridItem = gridItems[i];
				model.addPrivilegeList(gridItem.getText());
			}
			
			gridItems = authoGrid.getItems();
			for(int i=0; i<gridItems.length; i++) {
				GridItem gridItem = gridItems[i];
				model.addAuthorizationList(gridItem.getText());
			}
			model.setWithGrantOpt(withGrantOptBtn.getSelection());
			// The statement is built from the lists just filled from the three grids and the
			// grant-option flag.
			String sql = model.makeGrantStatement();
			action.setSqls(sql);
			action.setConnectionKey(model.getConnectionKey());
			try {
				// Hands the action to ThreadDispatcher under the name "Grant". An exception thrown
				// while dispatching is only printed, so the user sees no message from this path.
				ThreadDispatcher.async(action, "Grant");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information,
					NLS_Constants.MESSAGE_CHECK_THE_LIST);
			// Opens the first tab whose grid is empty, checked in tab order.
			if (seqGrid.getItemCount() == 0) {
				tabFolder.setSelection(0);
			} else if(privGrid.getItemCount() == 0) {
				tabFolder.setSelection(1);
			} else if(authoGrid.getItemCount() == 0) {
				tabFolder.setSelection(2);
			}
		}

	}
	/**
	 * SQL 실행용 SQL MAP Session 가져옴
	 * @return sqlMapSession SQL MAP Session 
	 */
	private SqlMapSession getSqlMapSession() {
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
		
		ConnectionInfo temp = null;
		SqlMapSession sqlMapSession = null;
		try {
			// Kinds 1 and 2 are cast to the DB2 connection type and kind 3 to the Oracle type.
			// Both paths then use the same two ConnectionInfo calls to get the catalog session.
			switch (connInfo.getKindOfDB()) {
			case 1 :	
			case 2 : 
				temp = (ConnectionInfoDB2) connInfo;
				break;
				
			case 3 :		
				temp = (ConnectionInfoORACLE) connInfo;
				break;
			}
				
			sqlMapSession = temp.getCatalogSqlMapSession(temp.getCatalogConnection());
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sqlMapSession;	
	}	
	/**
	 * 탭아이템 생성
	 * @param folder 탭폴더 객체
	 * @return tabItem  탭아이템
	 */
	private CTabItem createTabItem(CTabFolder folder) {
		CTabItem tabItem = new CTabItem(folder , SWT.NONE );
		// Disposing a tab also disposes its page composite. This assumes setControl has been
		// called, which each area builder does before returning.
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (e.getSource() instanceof CTabItem) {
					CTabItem tabItem = (CTabItem) e.getSource();
					tabItem.getControl().dispose();
				}
			}
		});
		return tabItem;
	}
	/**
	 * 그리드 테이블 뷰어 생성
	 * @param parent 부모 컴포지트
	 * @return viewer 그리드 테이블 뷰어
	 */
	private GridTableViewer createTableViewr(Composite parent) {
		// MULTI with cell selection lets several rows be selected at once; the delete buttons
		// remove every selected index.
		GridTableViewer viewer = new GridTableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);
		viewer.setContentProvider(new ViewerContentProvider());
		viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getGrid()));
		Grid grid = viewer.getGrid();
	    grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true); 
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		ResourceFactory.applyGridColor(grid);
		ResourceFactory.applyFont(grid, "BASE_TEXT_FONT");
		
		return viewer;
	}
	/**
	 * 스키마 grid header 셋업(Sequence Grid)
	 * @return columnHeaderMap 컬럼 헤더 map
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> createSchemaColumnHeaderInfo() {
		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = new LinkedHashMap<String, ColumnHeaderInfo>();
		ColumnHeaderInfo colHeaderInfo = null;
		
		// The header name serves as both the map key and the column text. executeGrantStmt and
		// addSequenceList look columns up by these same names.
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.LABEL_SCHEMA, SWT.LEFT, null, null, null, "Schema", true);
		columnHeaderMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.LABEL_NAME, SWT.LEFT, null, null, null, "Name", true);
		columnHeaderMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		return columnHeaderMap;
	}
	/**
	 * 권한 grid header 셋업(Privileges Grid) 
	 * @return columnHeaderMap 컬럼 헤더 map
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> createPrivColumnHeaderInfo() {
		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = new LinkedHashMap<String, ColumnHeaderInfo>();
		ColumnHeaderInfo colHeaderInfo = null;
		
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_PRIVILEGES, SWT.LEFT, null, null, null, "Privileges", true);
		columnHeaderMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		return columnHeaderMap;
	}
	/**
	 * 권한 부여 header 셋업(Authorization Grid) 
	 * @return columnHeaderMap 컬럼 헤더 map
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> createAuthoColumnHeaderInfo() {
		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = new LinkedHashMap<String, ColumnHeaderInfo>();
		ColumnHeaderInfo colHeaderInfo = null;
		
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_AUTHORIZATION, SWT.LEFT, null, null, null, "Authorization", true);
		columnHeaderMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		return columnHeaderMap;
	}
	/**
	 * 그리드 헤더 셋업
	 * @param viewer 그리드 테이블 뷰어 오브젝트
	 * @param colInfo 컬럼 헤더 정보
	 */
	private void setGridHeader(GridTableViewer viewer, LinkedHashMap<String, ColumnHeaderInfo> colInfo){
		Grid grid = viewer.getGrid();
		// The count is taken first and index 0 is disposed that many times, because each dispose
		// shifts the remaining columns down. For 2 columns: dispose [0], then the former [1]
		// becomes [0] and is disposed.
		if(grid.getColumns().length > 0){ 
			int cnt = grid.getColumnCount();
			for(int i=0; i<cnt; i++) {
				grid.getColumns()[0].dispose();
			}
		}
		if (colInfo != null) {
			Iterator<String> iter = colInfo.keySet().iterator();
			GridColumn column = null;
			int align = 0;
	
			
			// LinkedHashMap keeps insertion order, so columns appear in the order the
			// create*ColumnHeaderInfo method added them.
			while (iter.hasNext()) {
				String key = iter.next();
				ColumnHeaderInfo headerInfo = colInfo.get(key);
				column = null;
				
				align = headerInfo.getAlign();
				// A header whose SQL column name is "Check" becomes a check-box column; none of
				// this dialog's headers use that name.
				if (headerInfo.getSqlColName().equals("Check"))  {
					column = new GridColumn(grid, align|SWT.CHECK);
				} else {
					column = new GridColumn(grid, align);	
				}	
			createColumn(column, headerInfo, null);	
				
			}
		}
	}
	/**
	 * Grid Column 생성
	 * @param gridColumn grid column 정보
	 * @param headerInfo 헤더 정보
	 * @param background 셀 백그라운드 정보 
	 */
	private void createColumn(GridColumn gridColumn, ColumnHeaderInfo headerInfo, Color background) {
		gridColumn.setText(headerInfo.getName().trim());
		gridColumn.setMoveable(true);

		// The column model carries alignment, format, prefix, suffix and background for the label
		// provider to apply. setGridHeader always passes a null background, so none is set.
		DSGridColumnModel columnModel = new DSGridColumnModel(headerInfo.getAlign());
		
		columnModel.setFormat(headerInfo.getFormat());
		
		if(background != null) {
			columnModel.setBackground(background);
		}
		
		if(headerInfo.getSuffix() != null) {
			columnModel.setSuffix(headerInfo.getSuffix());
		}
		
		if(headerInfo.getPrefix() != null) {
			columnModel.setPrefix(headerInfo.getPrefix());
		}

		gridColumn.setData(columnModel);
		gridColumn.setVisible(headerInfo.getisColVisible());
	}
	/**
	 * 액션 객체 셋업 
	 * @param action GrantActionLUW 액션빈 
	 */
	public void setAction(GrantActionLUW action) {
		this.action = action;
	}
	/**
	 * 모델 객체 셋업
	 * @param model GrantSequenceModel Sequence용 모델빈 
	 */
	public void setModel(GrantSequenceModel model) {
		this.model = model;
	}
	/**
	 * SQL 결과를 받음
	 */
	public void receive(ISqlAction action, Object object) {
		 // A null object, or anything other than a SqlResult, is ignored.
		 if (object != null && object instanceof SqlResult) {
	            final SqlResult result = (SqlResult) object;            
	            
	            if (result.getException() != null) {
	                // The error dialog is queued on the default display, so it opens after receive
	                // has returned.
	                Display.getDefault().asyncExec(new Runnable() {
	                    public void run() {
	                        MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Internal_Error,
	                                NLS_Constants.MESSAGE_Not_Receive_Catalog_Info, result.getException());
	                    }
	                });
	            } else if (result.getRows() != null && result.getRows().size() > 0) {
				
					// Non-empty results are routed by action text, using the labels set in the
					// execute*ListAction methods.
					if (action.getText().equals("Schema list")) {
						setSchemaComboData(result);
						// The sequence query runs only when the schema combo already holds text,
						// because that query is built from the combo's text. Adding items to an
						// editable combo does not set its text.
						if(!schemaListCombo.getText().trim().equals("")) {
							executeSequenceListAction();
						}
					} else if(action.getText().equals("Sequence list")) {
						setSequenceComboData(result);
					}else if(action.getText().equals("Role list")) {
						setAuthoComboData(result);
					}
				
				
			} else {
				 // When the row list is null or empty, each query shows its own not-found message.
				 if (action.getText().equals("Schema list")) {
	                     Display.getDefault().asyncExec(new Runnable() {
	                         public void run() {
	                             MessageDialog.openInformation(getShell(),
	                            		 NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_SCHEMA_DATA_NOT_FOUND);
	                         }
	                     });
	             } else if (action.getText().equals("Sequence list")) {
	                     Display.getDefault().asyncExec(new Runnable() {
	                         public void run() {
	                             MessageDialog.openInformation(getShell(),
	                            		 NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_SEQUENCE_DATA_NOT_FOUND);
	                         }
	                     });
	             } else if (action.getText().equals("Role list")) {
	                     Display.getDefault().asyncExec(new Runnable() {
	                         public void run() {
	                             MessageDialog.openInformation(getShell(),
	                            		 NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_ROLE_DATA_NOT_FOUND);
	                         }
	                     });
	             } 
			}
		 }
	}
	/**
	 * 스키마 콤보 셋업
	 * @param result one SQL 결과값 
	 */
	private void setSchemaComboData(SqlResult result) {
		// Appends without clearing, so a second schema result adds to the items already present.
		if (!schemaListCombo.isDisposed()) {
			Iterator<List<Object>> iter = result.getRows().iterator();
			while (iter.hasNext()) {
				List<Object> rowItem = iter.next();

				// The first cell of each row is cast to String and trimmed; a null or non-string
				// first cell throws here.
				String temp = (String) rowItem.get(0);
				
				schemaListCombo.add(temp.trim());
			}
		}
	}
	/**
	 * 시퀀스 콤보 셋업
	 * @param result one SQL 결과값 
	 */
	private void setSequenceComboData(SqlResult result) {
		if (!seqListCombo.isDisposed()) {
			// Unlike the schema and role combos, this one is cleared before filling, and any typed
			// sequence text is cleared too.
			seqListCombo.removeAll();
			seqListCombo.setText("");
			Iterator<List<Object>> iter = result.getRows().iterator();
			while (iter.hasNext()) {
				List<Object> rowItem = iter.next();

				String temp = (String) rowItem.get(0);
				seqListCombo.add(temp.trim());
			}
			
		}
	}
	/**
	 * 권한부여 콤보 셋업(롤용)
	 * @param result one SQL 결과값 
	 */
	private void setAuthoComboData(SqlResult result) {
		// Appends without clearing here; the type-change handlers clear the combo before they post
		// the role query.
		if (!authoListCombo.isDisposed()) {
			Iterator<List<Object>> iter = result.getRows().iterator();
			while (iter.hasNext()) {
				List<Object> rowItem = iter.next();

				String temp = (String) rowItem.get(0);
				
				authoListCombo.add(temp.trim());
			}
		}
	}
	/**
	 * 버튼과 콤보 선택 이벤트 처리
	 */
	public void widgetSelected(SelectionEvent e) {
		// Buttons are matched by identity against the six add and delete fields.
		if(e.getSource() instanceof Button) {
			Button btn = (Button) e.getSource();
			if (btn.equals(addSeqBtn)) {
				addSequenceList();
			} else if (btn.equals(delSeqBtn)) {
				deleteSequenceList();
			} else if (btn.equals(addPrivBtn)) {
				addPrivilegesList();
			} else if (btn.equals(delPrivBtn)) {
				deletePrivilegesList();
			} else if (btn.equals(addAuthoBtn)) {
				addAuthorizationList();
			} else if (btn.equals(delAuthoBtn)) {
				deleteAuthoList();
			}
		} else if (e.getSource() instanceof Combo) {
			Combo combo = (Combo) e.getSource();
			if (combo.equals(schemaListCombo)) {
				// Unlike the focus listener, a picked schema is stored as shown, not upper-cased.
				// The comparison ignores case, so picking the current schema again does nothing.
				String schema = schemaListCombo.getText();
				if (!schema.equalsIgnoreCase(model.getCurrentSchema())) {
						model.setCurrentSchema(schema);
						
						seqListCombo.removeAll();
						seqListCombo.setText("");
						executeSequenceListAction();	
						seqListCombo.setFocus();
				}
			} else if (combo.equals(authoTypeCombo)) {
				String authoType = authoTypeCombo.getText();

				if (authoType.equals(AUTHO_KEYWORD[0])) {
					authoListComposite.setVisible(false);
					authoListCombo.setEnabled(false);
				} else {
					authoListCombo.removeAll();
					authoListComposite.setVisible(true);
					authoListCombo.setEnabled(true);

					if (authoType.equals(AUTHO_KEYWORD[3])) {
						executeRoleListAction();
					}
				}
			}
		}
	}
	/**
	 * Default selection (such as Enter in a combo) is ignored; typed schemas are handled by the
	 * focus listener instead.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}
	/**
	 * 시퀀스 추가 기능 처리
	 */
	private void addSequenceList() {	
		// Both inputs are trimmed and upper-cased, so " app " and "APP" count as the same entry.
		// If either is empty, nothing happens and no message is shown.
		String schema=schemaListCombo.getText().trim().toUpperCase();
		String seq=seqListCombo.getText().trim().toUpperCase();
		
		if (schema.length()>0 && seq.length()>0) {
			Grid grid = seqViewer.getGrid();
			GridItem[] gridItems = grid.getItems();
			int schemaIndex = GridUtils.getColumnIndex(grid, NLS_Constants.LABEL_SCHEMA);
			int seqIndex = GridUtils.getColumnIndex(grid, NLS_Constants.LABEL_NAME);
			boolean isAdded = false;
			for(int i=0; i<gridItems.length; i++) {
				GridItem gridItem = gridItems[i];
				
				String addedSchema = gridItem.getText(schemaIndex).trim();
				if (schema.equals(addedSchema)) {
					String addedSeq = gridItem.getText(seqIndex).trim();
					// A row is a duplicate only when both schema and name match, so (APP, S1) and
					// (SYS, S1) can both be listed.
					if (seq.equals(addedSeq)) {
						isAdded = true;
						break;
					}
				}
			}
			if(!isAdded) {
				List<Object> row = new ArrayList<Object>();
				row.add(schema);
				row.add(seq);
				// viewer.add appends this one row without re-reading the viewer's input.
				seqViewer.add(row);
			} else {
				MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_ALREADY_ADDED_TO_THE_LIST);
			}
		}
	}
	/**
	 * 시퀀스 삭제 기능 처리 
	 */
	private void deleteSequenceList() {
		Grid grid = seqViewer.getGrid();
		if (grid.getSelectionCount()>0) {
			int[] indices = grid.getSelectionIndices();
			// Removes rows directly on the Grid. executeGrantStmt reads Grid items, so deleted
			// rows drop out of the next statement.
			grid.remove(indices);
		}
	}
	/**
	 * 권한 추가 기능 처리
	 */
	private void addPrivilegesList() {
		// The combo is read-only, so the text is always USAGE or ALTER and the length check passes
		// whenever an item is selected.
		String priv = stmtListCombo.getText().trim().toUpperCase();
		if (priv.length() > 0) {
			Grid grid = privViewer.getGrid();
			GridItem[] gridItems = grid.getItems();
			boolean isAdded = false;
			for(int i=0; i<gridItems.length; i++) {
				GridItem gridItem = gridItems[i];
				
				String addedPriv = gridItem.getText().trim();
				if (priv.equals(addedPriv)) {
					isAdded = true;
					break;
				}
				
			}
			if(!isAdded) {
				privViewer.add(priv);
			} else {
				MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_ALREADY_ADDED_TO_THE_LIST);
			}
		}		
	}
	/**
	 * 권한 삭제 기능 처리
	 */
	private void deletePrivilegesList() {
		Grid grid = privViewer.getGrid();
		if (grid.getSelectionCount()>0) {
			int[] indices = grid.getSelectionIndices();
			grid.remove(indices);
		}
	}
	/**
	 * 권한부여 추가 기능 처리
	 */
	private void addAuthorizationList() {
		String autho = null;
		StringBuffer sb = null;
		
		String authoType = authoTypeCombo.getText();
		
		// PUBLIC is stored on its own. Any other type becomes the type, a space and the
		// upper-cased name; ROLE with "dev" gives "ROLE DEV".
		if (authoType.equals(AUTHO_KEYWORD[0])) {
			autho = authoType;			
		} else {
			// An empty name is refused with a message. The text is not trimmed, so a name made of
			// spaces passes this check.
			if (authoListCombo.getText().length() <= 0) {
				MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information,
						NLS_Constants.MESSAGE_INPUT_THE_AUTHORIZATION_NAME_ITEM);
	
				return;	
			}
			sb = new StringBuffer();
			sb.append(authoTypeCombo.getText()).append(" ").append(authoListCombo.getText().toUpperCase());
			autho = sb.toString();
		}
		Grid grid = authoViewer.getGrid();
		GridItem[] gridItems = grid.getItems();
		boolean isAdded = false;
		for(int i=0; i<gridItems.length; i++) {
			GridItem gridItem = gridItems[i];
			
			String addedAutho = gridItem.getText();
			// Uses exact string comparison against the first column. The grid text is not trimmed
			// here, unlike in the other add methods.
			if (autho.equals(addedAutho)) {
				isAdded = true;
				break;
			}
			
		}
		if(!isAdded) {
			authoViewer.add(autho);
		} else {
			MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_ALREADY_ADDED_TO_THE_LIST);
		}
		
	}
	/**
	 * 권한부여 삭제 기능 처리
	 */
	private void deleteAuthoList() {
		Grid grid = authoViewer.getGrid();
		if (grid.getSelectionCount()>0) {
			int[] indices = grid.getSelectionIndices();
			grid.remove(indices);
		}
	}
	/**
	 * ViewerContentProvider
	 *
	 */
	public class ViewerContentProvider implements IStructuredContentProvider, IPropertyChangeListener {

		/**
		 * Holds the first viewer this provider is attached to. Later inputChanged calls leave it
		 * unchanged until dispose sets it back to null.
		 */
		private StructuredViewer viewer;

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (viewer == null) {
				viewer = (StructuredViewer) v;
			}
		}

		public void dispose() {
			viewer = null;
		}

		/**
		 * Accepts either a SQL result or a list of rows; any other input, null included, gives no
		 * elements. A list of two schema/name rows yields two elements, each of them a row list.
		 */
		public Object[] getElements(Object parent) {
			Object[] rowsAL = new Object[0];
			List rows = null;

			if (parent instanceof ISqlResult) {
				rows = ((ISqlResult) parent).getRows();
			} else if (parent instanceof List) {
				
				rows = (ArrayList) parent;
			}
				
			if (rows != null) {
				rowsAL = rows.toArray();
			}
			
			return rowsAL;
		}

		/**
		 * Required by IPropertyChangeListener; nothing here reacts to property changes.
		 */
		public void propertyChange(PropertyChangeEvent event) {
		}
	}
}
