/*
 * A modal two-tab GRANT dialog builds a list of tablespace names and a list of grantees in grids,
 * then passes a statement built from them to an injected action. setModel and setAction must be
 * called before the dialog opens and before Grant is pressed: building the dialog area reads the
 * model's connection key and tablespace list, and the Grant button uses both fields. Lookup
 * queries are queued as IBatisSqlAction runnables with this dialog as target, and their results
 * come back through receive, which tells them apart by the action's text and fills the matching
 * combo. On Grant, the text of every grid row is copied into the model, the model produces the
 * SQL, and the action runs it through ThreadDispatcher while the dialog stays open.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.util.ArrayList;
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
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantTablespaceModel;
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
 * Serves as the single selection listener for the four add and delete buttons and the
 * authorization type combo, and as the ISqlActionTarget that lookup results are delivered to.
 */
public class GrantTablespaceDialogLUW extends Dialog implements ISqlActionTarget, SelectionListener {

	/**
	 * Read as soon as the dialog area is built, so it must be set beforehand; executeGrantStmt
	 * also clears and refills its lists and asks it for the SQL text.
	 */
	private GrantTablespaceModel model = null;
	
	private CTabFolder tabFolder = null;			// Tab folder
		
	private GridTableViewer tbspViewer = null;		// Tablespace List
	private GridTableViewer authoViewer = null;		// Authorization List
	
	/**
	 * Holds the authorization name label and combo; it is hidden while PUBLIC is chosen, because a
	 * PUBLIC row carries no name.
	 */
	private Composite authoListComposite = null;
	/**
	 * Editable combo, so a tablespace can be typed as well as picked from the queried list.
	 */
	private Combo tbspListCombo = null;
	private Combo authoTypeCombo = null;
	/**
	 * Editable name combo; it is filled from a query only when ROLE is chosen, and for USER and
	 * GROUP the name is typed.
	 */
	private Combo authoListCombo = null;
	
	private Button addTbspBtn = null;
	private Button delTbspBtn = null;
	private Button addAuthoBtn = null;
	private Button delAuthoBtn = null;
	/**
	 * Its checked state is copied into the model on each Grant press, just before the statement is
	 * built.
	 */
	private Button withGrantOptBtn = null;
	
	/**
	 * Executes the generated GRANT SQL; executeGrantStmt dereferences it, so setAction must come
	 * before the Grant button is used.
	 */
	private GrantActionLUW action = null;
	private PluginInstance pluginInstance = PluginInstance.getInstance();
	
	/**
	 * The code compares against these entries by position: index 0 (PUBLIC) hides the name input
	 * and index 3 (ROLE) triggers the role query, so the order must not change; index 0 is also
	 * the initial selection.
	 */
	private static final String[] AUTHO_KEYWORD = new String[]{"PUBLIC", "USER", "GROUP", "ROLE"};
	
	/**
	 *	Constructor GrantTablespaceDialogLUW
	 *
	 *	@param parentShell Shell
	 */	
	public GrantTablespaceDialogLUW( Shell parentShell ) {
		super( parentShell );
		
		// PRIMARY_MODAL blocks the parent shell while the dialog is open; MAX and RESIZE let the
		// user enlarge it above the minimum set in configureShell.
		setShellStyle(SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE);
	}
	
	/**
	 *	Configure Shell
	 *
	 *	@see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);		
		
		newShell.setText( "GRANT TABLESPACE" );
		
		// Used as both the initial size and the minimum size, so the dialog can grow but never
		// shrink below 700 by 650.
		Point initSize = new Point( 700, 650 );
		
		newShell.setSize(initSize);
	    newShell.setMinimumSize( initSize );
		
	    // open the center position of parent shell
	    if( newShell.getParent() != null ) {
		    Point parentPoint = newShell.getParent().getLocation();
			Point parentSize = newShell.getParent().getSize();
			
			// Centres the dialog on the parent: with the parent at (100, 50) and size 1300x1000, x
			// = 100 + (650 - 350) = 400 and y = 50 + (500 - 325) = 225. A parent smaller than the
			// dialog gives negative offsets, placing the dialog up and to the left of the parent's
			// origin.
			int newLocationX = parentPoint.x + ((parentSize.x/2) - (initSize.x/2));
			int newLocationY = parentPoint.y + ((parentSize.y/2) - (initSize.y/2));
			
		    newShell.setLocation( newLocationX, newLocationY );
	    }
	    
	    ResourceFactory.applyFont(newShell, "BASE_TEXT_FONT");
	}
	
	/**
	 *	Create Dialog
	 *
	 *	@see Composite
	 */
	protected Control createDialogArea(Composite parent) {
		// create composite
		Composite composite = (Composite)super.createDialogArea(parent);
		
		GridLayout gridLayout = new GridLayout( 1, false );
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		
		composite.setLayout( gridLayout );
		composite.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		
		// tab folder
		tabFolder = new CTabFolder( composite, SWT.NONE );
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
		
		GridData gridData = new GridData( SWT.FILL, SWT.FILL, true, true );
		gridData.horizontalSpan = 3;
		tabFolder.setLayoutData( gridData );
		tabFolder.setTabHeight( 20 );
		
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		
		// create tab
		createTablespaceListArea();
		createAuthorizationArea();
		
		ResourceFactory.applyThemeCompositeColor(parent, true);
		
		return composite;
	}
	
	/**
	 *	Create button for grant
	 *
	 *	@param parent Composite
	 *
	 *	@see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		Button button = null;
				
		// Grant Button
		button = createButton( parent, OK, NLS_Constants.BUTTON_GRANT, true );
		ResourceFactory.applyFont(button, "BASE_TEXT_FONT");
		                    
		// Close Button
		button = createButton( parent, CANCEL, NLS_Constants.BUTTON_CLOSE, false );
		ResourceFactory.applyFont(button, "BASE_TEXT_FONT");
		
		ResourceFactory.applyThemeCompositeColor(parent, true);
	}
	
	/**
	 * Grant does not call super, so okPressed never runs and the dialog stays open after a grant;
	 * only Close goes to the superclass, which closes the dialog.
	 */
	protected void buttonPressed(int buttonId) {
		if( buttonId == OK ) {
			executeGrantStmt();
	    }
	    else if( buttonId == CANCEL ) super.buttonPressed(buttonId);
	}
	
	/**
	 *	Create Tablespace List Area
	 *
	 */
	private void createTablespaceListArea() {
		CTabItem tabItem = createTabItem(tabFolder);
		
		Composite composite = new Composite( tabFolder, SWT.NONE );
		GridLayout gridLayout = new GridLayout( 1, false );
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout( gridLayout );
		composite.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		
		// Tablespace input group
		Group group = new Group( composite, SWT.NONE );
		group.setText( NLS_Constants.LABEL_TABLESPACE );
		group.setLayout( new GridLayout( 3, false ) );
		group.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) );
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		Composite subComposite = new Composite( group, SWT.NONE );
		gridLayout = new GridLayout( 2, false );
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		subComposite.setLayout( gridLayout );
		subComposite.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, false ) );
		// tablespace label
		Label label = new Label( subComposite, SWT.NONE );
		label.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, false ) );
		label.setText( NLS_Constants.LABEL_TABLESPACE );
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		// tablespace combo
		tbspListCombo = new Combo( subComposite, SWT.NONE );
		GridData gridData = new GridData( SWT.BEGINNING, SWT.FILL, false, false );
		gridData.widthHint = 150;
		gridData.horizontalIndent = 5;
		tbspListCombo.setLayoutData( gridData );
		// Queued here rather than run inline: asyncExec runs the query later on the UI thread,
		// after the combo exists, and receive then adds the returned names to it.
		executeTablespaceListAction();
		ResourceFactory.applyFont(tbspListCombo, "BASE_TEXT_FONT");
		
		// Tablespace add button
		addTbspBtn = new Button( group, SWT.PUSH );
		addTbspBtn.setText( NLS_Constants.BUTTON_ADD );
		gridData = new GridData( SWT.BEGINNING, SWT.FILL, false, false );
		gridData.horizontalIndent = 10;
		addTbspBtn.setLayoutData( gridData );
		addTbspBtn.addSelectionListener( this );
		ResourceFactory.applyFont(addTbspBtn, "BASE_TEXT_FONT");
		
		// Tablespace delete button
		delTbspBtn = new Button( group, SWT.PUSH );
		delTbspBtn.setText( NLS_Constants.LABEL_DELETE );
		gridData = new GridData( SWT.BEGINNING, SWT.FILL, false, false );
		delTbspBtn.setLayoutData( gridData );
		delTbspBtn.addSelectionListener( this );
		ResourceFactory.applyFont(delTbspBtn, "BASE_TEXT_FONT");
		
		// Tablespace grid group
		group = new Group( composite, SWT.NONE );
		group.setText( NLS_Constants.GROUP_TABLESPACE_LIST );
		group.setLayout( new GridLayout( 1, false ) );
		gridData = new GridData( SWT.FILL, SWT.FILL, true, true );
		gridData.verticalIndent = 10;
		group.setLayoutData( gridData );
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		// create grid and set its columns
		tbspViewer = createTableViewr(group);
		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = createTablespaceColumnHeaderInfo();
		setGridHeader(tbspViewer, columnHeaderMap);
		
		// Tab set 
		tabItem.setControl(composite);
		tabItem.setText(NLS_Constants.LABEL_TABLESPACE);
		
		// Initial rows come from the model; a null list gives an empty grid, because the content
		// provider returns an empty array for input it does not recognise.
		List<String> tbspList = model.getTbspList();
		tbspViewer.setInput( tbspList );
		
		Grid grid = tbspViewer.getGrid();
		
		grid.addKeyListener(new AdminGridKeyListener());
		
		GridUtils.fillTable(grid);
		
		ResourceFactory.applyThemeCompositeColor(composite, true);
	}
	
	/**
	 *	Create Authorization Area
	 *
	 */
	private void createAuthorizationArea() {
		CTabItem tabItem = createTabItem(tabFolder);
		
		Composite composite = new Composite( tabFolder, SWT.NONE );
		GridLayout gridLayout = new GridLayout( 1, false );
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout( gridLayout );
		composite.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		
		// Grant target group
		Group group = new Group( composite, SWT.NONE );
		group.setText( NLS_Constants.LABEL_AUTHORIZATION );
		group.setLayout( new GridLayout( 3, false ) );
		group.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) );
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		Composite subComposite = new Composite( group, SWT.NONE );
		gridLayout = new GridLayout( 4, false );
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		subComposite.setLayout( gridLayout );
		subComposite.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, false ) );
		
		// authorization type label
		Label label = new Label( subComposite, SWT.NONE );
		label.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, false ) );
		label.setText( NLS_Constants.TEXT_GRANT_AUTHORIZATION_TYPE );
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		// combo for authorization type
		authoTypeCombo = new Combo( subComposite, SWT.READ_ONLY );
		GridData gridData = new GridData( SWT.BEGINNING, SWT.FILL, false, false );
		gridData.horizontalIndent = 5;
		authoTypeCombo.setLayoutData( gridData );
		for(int i = 0; i < AUTHO_KEYWORD.length; i++) {
			authoTypeCombo.add( AUTHO_KEYWORD[i] );
		}
		authoTypeCombo.select( 0 );
		authoTypeCombo.addSelectionListener(this);
		// Repeats the combo branch of widgetSelected so that leaving the field also brings the
		// name input in line with the chosen type; a change to one copy should be made to the
		// other.
		authoTypeCombo.addFocusListener(new FocusListener() {
		
			public void focusLost(FocusEvent e) {
				String authoType = authoTypeCombo.getText();
				
				if(authoType.equals(AUTHO_KEYWORD[0])) {
					authoListComposite.setVisible(false);
					authoListCombo.setEnabled(false);
				}
				else {
					// Clearing first drops any role names from an earlier ROLE query, so USER and
					// GROUP start with an empty name list.
					authoListCombo.removeAll();
					
					authoListComposite.setVisible(true);
					authoListCombo.setEnabled(true);
					
					// ROLE is the only type with a lookup query; the new names arrive later
					// through receive.
					if(authoType.equals(AUTHO_KEYWORD[3])) {
						executeRoleListAction();
					}
				}
			}
		
			public void focusGained(FocusEvent e) {} 
		});
		ResourceFactory.applyFont(authoTypeCombo, "BASE_TEXT_FONT");
		
		// authorization list composite
		authoListComposite = new Composite( subComposite, SWT.NONE );
		gridLayout = new GridLayout( 2, false );
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		authoListComposite.setLayout( gridLayout );
		authoListComposite.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, false, false ) );
		// authorization name label
		label = new Label( authoListComposite, SWT.NONE );
		label.setText( NLS_Constants.TEXT_GRANT_AUTHORIZATION_NAME );
		gridData = new GridData( SWT.BEGINNING, SWT.CENTER, false, false );
		gridData.horizontalIndent = 10;
		label.setLayoutData( gridData );
		ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		// combo for authorization list
		authoListCombo = new Combo( authoListComposite, SWT.NONE );
		gridData = new GridData( SWT.BEGINNING, SWT.FILL, false, false );
		gridData.widthHint = 150;
		gridData.horizontalIndent = 5;
		authoListCombo.setLayoutData( gridData );
		ResourceFactory.applyFont(authoListCombo, "BASE_TEXT_FONT");
		
		// Starts hidden and disabled to match the initial PUBLIC selection made by select(0).
		authoListCombo.setEnabled(false);
		authoListComposite.setVisible(false);
		
		// authorization add button
		addAuthoBtn = new Button( group, SWT.PUSH );
		addAuthoBtn.setText( NLS_Constants.BUTTON_ADD );
		gridData = new GridData( SWT.BEGINNING, SWT.CENTER, false, false );
		gridData.horizontalIndent = 10;
		addAuthoBtn.setLayoutData( gridData );
		addAuthoBtn.addSelectionListener( this );
		ResourceFactory.applyFont(addAuthoBtn, "BASE_TEXT_FONT");
		
		// authorization delete button
		delAuthoBtn = new Button( group, SWT.PUSH );
		delAuthoBtn.setText( NLS_Constants.LABEL_DELETE );
		gridData = new GridData( SWT.BEGINNING, SWT.CENTER, false, false );
		delAuthoBtn.setLayoutData( gridData );
		delAuthoBtn.addSelectionListener( this );
		ResourceFactory.applyFont(delAuthoBtn, "BASE_TEXT_FONT");
		
		// Authorization grid group
		group = new Group( composite, SWT.NONE );
		group.setText( NLS_Constants.GROUP_AUTHORIZATION_LIST );
		group.setLayout( new GridLayout( 1, false ) );
		gridData = new GridData( SWT.FILL, SWT.FILL, true, true );
		gridData.verticalIndent = 10;
		group.setLayoutData( gridData );
		ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
		
		// create grid and set its columns
		authoViewer = createTableViewr(group);
		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = createAuthoColumnHeaderInfo();
		setGridHeader(authoViewer, columnHeaderMap);
		
		// with grant option composite
		subComposite = new Composite( group, SWT.NONE );
		gridLayout = new GridLayout( 2, false );
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		subComposite.setLayout( gridLayout );
		subComposite.setLayoutData( new GridData( SWT.END, SWT.CENTER, false, false ) );
		// with grant option button
		withGrantOptBtn = new Button( subComposite, SWT.CHECK );
		withGrantOptBtn.setText( NLS_Constants.BUTTON_WITH_GRANT_OPTION );
		gridData = new GridData( SWT.BEGINNING, SWT.FILL, false, false );
		gridData.horizontalIndent = 10;
		withGrantOptBtn.setLayoutData( gridData );
		ResourceFactory.applyFont(withGrantOptBtn, "BASE_TEXT_FONT");
		
		// Tab set 
		tabItem.setControl( composite );
		tabItem.setText( NLS_Constants.LABEL_AUTHORIZATION );
		
		Grid grid = authoViewer.getGrid();
		
		grid.addKeyListener(new AdminGridKeyListener());
		
		GridUtils.fillTable( grid );
		
		ResourceFactory.applyThemeCompositeColor(composite, true);
	}
	
	/**
	 *	create action for tablespace list
	 */
	private void executeTablespaceListAction() {
		// The text set below is the tag receive uses to tell this result from the role list, so it
		// must stay equal to the string checked there.
		IBatisSqlAction action = new IBatisSqlAction();
		
		action.setText( "Tablespace list" );
		action.setConnectionKey( model.getConnectionKey() );
		action.setSqlMapSession( getSqlMapSession() );
		action.setTarget( this );
		action.setSqlId( getTablespaceListSqlId() );
		
		// asyncExec queues the action on the UI thread and returns at once, so the combo is still
		// empty when the dialog first appears.
		pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec( action );
	}
	
	/**
	 *	create action for role list
	 */
	private void executeRoleListAction() {
		IBatisSqlAction action = new IBatisSqlAction();
		
		action.setText( "Role list" );
		action.setConnectionKey( model.getConnectionKey() );
		action.setSqlMapSession( getSqlMapSession() );
		action.setTarget( this );
		action.setSqlId( getRoleListSqlId() );
		
		pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec( action );
	}
	
	/**
	 * get SQL ID for Tablespace list
	 * 
	 * @return String  
	 */
	private String getTablespaceListSqlId() {
		// Only database kind 1 gets a query ID; every other kind leaves sqlId null.
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo( model.getConnectionKey() );
		
		String sqlId = null;
		
		switch( connInfo.getKindOfDB() ) {
			case 1 :
				sqlId = "catalog.common.grantRevoke.db2.luw.getTablespaceList";
				break;
			
			default :
				break;
		}
		
		return sqlId;
	}
	
	/**
	 * get SQL ID for Role list
	 * 
	 * @return String
	 */
	private String getRoleListSqlId() {
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo( model.getConnectionKey() );
		
		String sqlId = null;
		
		// Kind 1 gets a query ID, kinds 2 to 4 get an empty string, and any other kind gets null.
		switch( connInfo.getKindOfDB() ) {			
			case 1 :
				sqlId = "catalog.common.grantRevoke.db2.luw.getRoleList";
				break;
				
			case 2 :
				sqlId = "";
				break;
				
			case 3 :
				sqlId = "";
				break;
				
			case 4 :
				sqlId = "";
				break;
				
			default :
				break;
		}
		
		return sqlId;
	}
	
	/**
	 * execute GRANT statement
	 */
	private void executeGrantStmt() {
		// The grids, not the model, are the source of truth for what gets granted: rows are read
		// back from their first-column text at the moment Grant is pressed.
		Grid tbspGrid = tbspViewer.getGrid();
		Grid authoGrid = authoViewer.getGrid();
		
		if( tbspGrid.getItemCount() > 0 && authoGrid.getItemCount() > 0 ) {
			// Clearing before refilling keeps repeated Grant presses from piling up entries from
			// earlier presses.
			model.clearLists();
			
			GridItem[] gridItems = tbspGrid.getItems();
			for(int i = 0; i < gridItems.length; i++) {
				GridItem gridItem = gridItems[i];
				model.addTablespaceList(gridItem.getText());
			}
			
			gridItems = authoGrid.getItems();
			for(int i = 0; i < gridItems.length; i++) {
				GridItem gridItem = gridItems[i];
				model.addAuthorizationList(gridItem.getText());
			}
			
			model.setWithGrantOpt( withGrantOptBtn.getSelection() );
			
			String sql = model.makeGrantStatement();
			
			action.setSqls(sql);
			action.setConnectionKey( model.getConnectionKey() );
			
			try {
				// Runs the statement through ThreadDispatcher with the name "Grant"; if
				// dispatching throws, the trace is printed and the dialog stays open with its
				// lists intact.
				ThreadDispatcher.async(action, "Grant");
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		else {
			// When both lists are empty, the tablespace tab wins and tab 0 is shown; tab 1 is
			// selected only when tablespaces exist but authorizations do not.
			MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information,
						NLS_Constants.MESSAGE_CHECK_THE_LIST);
			
			if(tbspGrid.getItemCount() == 0) {
				tabFolder.setSelection(0);
			}
			else if(authoGrid.getItemCount() == 0) {
				tabFolder.setSelection(1);
			}
		}
	}
	
	/**
	 * 	get SqlMapSession
	 * 
	 * 	@return SqlMapSession
	 */
	private SqlMapSession getSqlMapSession() {
		// Kinds 1 and 2 are cast to ConnectionInfoDB2 and kind 3 to ConnectionInfoORACLE. For any
		// other kind temp stays null, so the call below throws inside the try, the trace is
		// printed, and null is returned; a failed cast ends the same way.
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo( model.getConnectionKey() );
		
		ConnectionInfo temp = null;
		SqlMapSession sqlMapSession = null;
		
		try {
			switch( connInfo.getKindOfDB() ) {
				case 1 :
				case 2 :
					temp = (ConnectionInfoDB2)connInfo;
					break;
					
				case 3 :
					temp = (ConnectionInfoORACLE)connInfo;
					break;
					
				default :
					break;
			}
			
			sqlMapSession = temp.getCatalogSqlMapSession(temp.getCatalogConnection());
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return sqlMapSession;
	}
	
	/**
	 * Create tab item
	 * 
	 * @param folder		CTabFolder
	 */
	private CTabItem createTabItem(CTabFolder folder) {
		// The dispose listener disposes the tab's content along with the tab item, which relies on
		// setControl having been called first, as both tab-building methods do.
		CTabItem tabItem = new CTabItem(folder, SWT.NONE);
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
	 * Create a GridTableViewer
	 * 
	 * @param parent Composite
	 * 
	 * @return GridTableViewer
	 */
	private GridTableViewer createTableViewr(Composite parent) {
		// MULTI together with cell selection lets the user select several rows, so one delete
		// press can remove several entries.
		GridTableViewer viewer = new GridTableViewer(parent, SWT.FULL_SELECTION| SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);

		// The inner ViewerContentProvider accepts either a plain List, as both grids use, or an
		// ISqlResult.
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
	 * Create a column information of Tablespace list
	 * 
	 * @return LinkedHashMap
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> createTablespaceColumnHeaderInfo() {
		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = new LinkedHashMap<String, ColumnHeaderInfo>();
		
		ColumnHeaderInfo colHeaderInfo = null;
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.LABEL_NAME, 
				   						     SWT.LEFT, 
				   						     null,
				   						     null,
				   						     null,
				   						     "Name",
				   						     true);
		// Keyed by the header label; each grid here has just one column, so the map holds a single
		// entry.
		columnHeaderMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		return columnHeaderMap;
	}
	
	/**
	 * Create a column information of Authorization list
	 * 
	 * @return LinkedHashMap 
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> createAuthoColumnHeaderInfo() {
		LinkedHashMap<String, ColumnHeaderInfo> columnHeaderMap = new LinkedHashMap<String, ColumnHeaderInfo>();
		
		ColumnHeaderInfo colHeaderInfo = null;
		colHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_AUTHORIZATION, 
				   						     SWT.LEFT, 
				   						     null,
				   						     null,
				   						     null,
				   						     "Authorization",
				   						     true);
		columnHeaderMap.put(colHeaderInfo.getName(), colHeaderInfo);
		
		return columnHeaderMap;
	}
	
	/**
	 * set a grid Column
	 * 
	 * @param viewer GridTableViewer
	 * @param colInfo LinkedHashMap
	 */
	private void setGridHeader(GridTableViewer viewer, LinkedHashMap<String, ColumnHeaderInfo> colInfo) {
		Grid grid = viewer.getGrid();
		
		// remove existing columns
		if(grid.getColumns().length > 0 ) {
			int cnt = grid.getColumnCount();
			for(int i = 0; i < cnt; i++) {
				grid.getColumns()[0].dispose();
			}
		}
		
		if (colInfo != null) {
			Iterator<String> iter = colInfo.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				
				ColumnHeaderInfo headerInfo = colInfo.get(key);
				GridColumn column = null;
				
				int align = headerInfo.getAlign();
				
				// Only a column whose SQL column name is "Check" gets the SWT.CHECK style; both
				// grids here use other names, so their columns are plain text.
				if(headerInfo.getSqlColName().equals("Check")) {
					column = new GridColumn(grid, align | SWT.CHECK);
				}
				else {
					column = new GridColumn(grid, align);
				}
				
				// Passing null for the background leaves the column model without a background
				// color.
				createColumn(column, headerInfo, null);
			}
		}
	}
	
	/**
	 * create a gridColumn
	 *  
	 * @param gridColumn GridColumn
	 * @param headerInfo ColumnHeaderInfo
	 * @param background Color
	 */
	private void createColumn(GridColumn gridColumn, ColumnHeaderInfo headerInfo, Color background) {
		gridColumn.setText( headerInfo.getName().trim() );
		gridColumn.setMoveable( true );
		
		// Collects the column's alignment, format and any prefix or suffix in a DSGridColumnModel
		// that is stored as the column's data.
		DSGridColumnModel columnModel = new DSGridColumnModel( headerInfo.getAlign() );
		columnModel.setFormat(headerInfo.getFormat());
		
		if (background != null) 
			columnModel.setBackground(background);
		
		if(headerInfo.getSuffix() != null)
			columnModel.setSuffix(headerInfo.getSuffix());
		
		if(headerInfo.getPrefix() != null)
			columnModel.setPrefix(headerInfo.getPrefix());
		
		gridColumn.setData(columnModel);
		gridColumn.setVisible( headerInfo.getisColVisible() );
	}
	
	/**
	 * Must be called before the Grant button is pressed, since executeGrantStmt uses this action
	 * without a null check.
	 */
	public void setAction(GrantActionLUW action) {
		this.action = action;
	}

	/**
	 * Must be called before the dialog is opened, because createDialogArea reads the model's
	 * connection key and tablespace list.
	 */
	public void setModel(GrantTablespaceModel model) {
		this.model = model;
	}
	
	/**
	 *	implement ISqlActionTarget.receive()
	 *
	 *	@see org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget#receive(org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction, java.lang.Object)
	 */
	public void receive(ISqlAction action, Object object) {
		// Both message dialogs are queued through asyncExec so they open on the UI thread
		// whichever thread delivers the result; the data branches below update the combos
		// directly.
		if( object != null && object instanceof SqlResult) {
			final SqlResult result = (SqlResult)object;
			
			// exception occurred while executing the action
			if( result.getException() != null ) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Internal_Error,
								NLS_Constants.MESSAGE_Not_Receive_Catalog_Info, result.getException());
						return;
					}
				});
			}
			else {
				// action data
				if( result.getRows() != null && result.getRows().size() > 0 ) {
					// Results are matched to their request by the action text set in
					// executeTablespaceListAction and executeRoleListAction; results carrying any
					// other text are ignored.
					if( action.getText().equals("Tablespace list") ) {
						setTablespaceComboData(result);
					}
					else if( action.getText().equals("Role list") ) { 
						setAuthoComboData(result);
					}
				}
				else {
					// An empty tablespace result still leaves the combo editable, so names can be
					// typed in by hand.
					if( action.getText().equals("Tablespace list") ) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, 
										NLS_Constants.MESSAGE_TABLESPACE_DATA_NOT_FOUND);
								return;
							}
						});
					}
					else if( action.getText().equals("Role list") ) { 
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_ROLE_DATA_NOT_FOUND);
								return;
							}
						});
					}
				}
			}
		}
	}
	
	/**
	 *	set tablespace Combo data
	 */
	private void setTablespaceComboData(SqlResult result) {
		// The check covers a result that arrives after the dialog has closed. Each row's first
		// column is cast to String and trimmed before adding, so a padded value such as "ABC   "
		// appears as "ABC".
		if(!tbspListCombo .isDisposed() ) {
			Iterator<List<Object>> iter = result.getRows().iterator();
			
			while( iter.hasNext() ) {
				String temp = (String)iter.next().get(0);
				tbspListCombo.add( temp.trim() );
			}
		}
	}
	
	/**
	 *	set authorization Combo data
	 */
	private void setAuthoComboData(SqlResult result) {
		// Same row handling as the tablespace combo; rows are appended after whatever removeAll
		// left, which is an empty list.
		if(!authoListCombo .isDisposed() ) {
			Iterator<List<Object>> iter = result.getRows().iterator();
			
			while( iter.hasNext() ) {
				String temp = (String)iter.next().get(0);
				authoListCombo.add( temp.trim() );
			}
		}
	}
	
	/**
	 *	implement SelectionListener.widgetSelected()
	 *
	 *	@see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		// Buttons are told apart by identity against the four fields; any other button source does
		// nothing.
		if( e.getSource() instanceof Button ) {
			Button btn = (Button)e.getSource();
			
		    if( btn.equals( addTbspBtn ) ) addTablespaceList();
		    else if( btn.equals( delTbspBtn ) ) deleteTablespaceList();
		    else if( btn.equals( addAuthoBtn ) ) addAuthorizationList();
		    else if( btn.equals( delAuthoBtn ) ) deleteAuthoList();
		}
		else if( e.getSource() instanceof Combo ) {
			Combo combo = (Combo)e.getSource();
			
			if( combo.equals( authoTypeCombo ) ) {
				String authoType = authoTypeCombo.getText();
				
				if(authoType.equals(AUTHO_KEYWORD[0])) {
					authoListComposite.setVisible(false);
					authoListCombo.setEnabled(false);
				}
				else {
					authoListCombo.removeAll();
					
					authoListComposite.setVisible(true);
					authoListCombo.setEnabled(true);
					
					if(authoType.equals(AUTHO_KEYWORD[3])) {
						executeRoleListAction();
					}
				}
			}
		}
	}
	
	/**
	 *	implement SelectionListener.widgetDefaultSelected()
	 * 
	 * 	@see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {}
	
	/**
	 * add Tablespace list
	 */
	private void addTablespaceList() {
		// Trimmed and upper-cased before the duplicate check, so " ts1 " and "TS1" count as the
		// same entry. Blank input is ignored without a message.
		String tbsp = tbspListCombo.getText().trim().toUpperCase();
		
		if ( tbsp.length() > 0 ) {
			Grid grid = tbspViewer.getGrid();
			GridItem[] gridItems = grid.getItems();
			
			boolean isAdded = false;
			
			for(int i = 0; i < gridItems.length; i++) {
				GridItem gridItem = gridItems[i];
				
				String addedTbsp = gridItem.getText();
				
				// Exact comparison against each existing row's first-column text; a match shows a
				// notice instead of adding a second row.
				if(tbsp.equals(addedTbsp)) {
					isAdded = true;
					break;
				}
			}
			
			if(!isAdded) {
				tbspViewer.add(tbsp);
			}
			else {
				MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_ALREADY_ADDED_TO_THE_LIST);
				return;
			}
		}
	}
	
	/**
	 * delete Tablespace list
	 */
	private void deleteTablespaceList() {
		// Rows are removed straight from the Grid; since executeGrantStmt reads the grid items,
		// deleted rows are left out of the next grant.
		Grid grid = tbspViewer.getGrid();
		
		if( grid.getSelectionCount() > 0 ) {
			int[] indices = grid.getSelectionIndices();
			grid.remove(indices);
		}
	}
	
	/**
	 * add Authorization list
	 */
	private void addAuthorizationList() {
		// Builds the row text: PUBLIC alone, or the type, a space and the upper-cased name, so
		// USER with "bob" becomes "USER BOB".
		String autho = null;
		StringBuffer sb = null;
		
		String authoType = authoTypeCombo.getText();		
		if(authoType.equals(AUTHO_KEYWORD[0])) {
			autho = authoType;
		}
		else {
			if(authoListCombo.getText().length() > 0) {
				sb = new StringBuffer();
				sb.append(authoTypeCombo.getText()).append(" ").append(authoListCombo.getText().toUpperCase());
				
				autho = sb.toString();
			}
			else {			
				// Any type other than PUBLIC needs a name; with an empty name the user is told and
				// nothing is added.
				MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_INPUT_THE_AUTHORIZATION_NAME_ITEM);
				return;
			}
		}
		
		Grid grid = authoViewer.getGrid();
		GridItem[] gridItems = grid.getItems();
		
		boolean isAdded = false;
		
		for(int i = 0; i < gridItems.length; i++) {
			GridItem gridItem = gridItems[i];
			
			String addedAutho = gridItem.getText();
			
			// Duplicates are found by exact text, so "USER BOB" and "GROUP BOB" are different
			// entries.
			if(autho.equals(addedAutho)) {
				isAdded = true;
				break;
			}
		}
		
		if(!isAdded) {
			authoViewer.add(autho);
		}
		else {
			MessageDialog.openInformation(getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_ALREADY_ADDED_TO_THE_LIST);
		}
	}
	
	/**
	 * delete Authorization list
	 */
	private void deleteAuthoList() {
		// Same direct Grid removal as deleteTablespaceList, covering every selected row.
		Grid grid = authoViewer.getGrid();
		
		if( grid.getSelectionCount() > 0 ) {
			int[] indices = grid.getSelectionIndices();
			grid.remove(indices);
		}
	}
	
	/**
	 * Turns the viewer input into an array of rows: an ISqlResult supplies its rows and a List
	 * supplies itself; any other input, including null, yields an empty array.
	 */
	public class ViewerContentProvider implements IStructuredContentProvider, IPropertyChangeListener {

		/**
		 * Set on the first inputChanged and cleared in dispose; the content provider does not read
		 * it otherwise.
		 */
		private StructuredViewer viewer;

		/**
		 * get input object list
		 * 
		 * @param parent Object
		 * @return Object[]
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
		 * Releases the reference to the viewer
		 */
		public void dispose() {
			viewer = null;
		}

		/**
		 * Notifies this content provider that the given viewer's input has changed.
		 * 
		 * @param v Viewer
		 * @param oldInput Object
		 * @param newInput Object
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			// Only the first viewer is kept; later input changes leave the stored reference as it
			// is.
			if (viewer == null) {
				viewer = (StructuredViewer) v;
			}
		}

		/**
		 * Notifies this content provider that one or more of the viewer's properties has changed.
		 * 
		 * @param event PropertyChangeEvent
		 */
		public void propertyChange(PropertyChangeEvent event) {}
	}
}
