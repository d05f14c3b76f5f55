/*
 * Builds and keeps current the SQL workspace toolbar. It always has the workspace buttons. Once a
 * connection exists it adds connection buttons, a connection picker, session controls that depend
 * on the database kind, commit and rollback, and a unit-of-work scope picker. createToolBar looks
 * up the ConnectionInfo for the workspace's connection key and hands off to one builder per
 * database kind; each builder stores its widgets in shared fields, and every later reader checks
 * those fields for null. User actions go from the two inner listeners to SQLWorkspace calls, and
 * the workspace pushes values back through setters such as setSchemaList, setDegree and
 * applyConnectionModel. As a PropertyChangeListener it recomputes enablement and the save tooltip
 * when toolbar-enable or activation events arrive.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.toolBar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.AngelusConstants;
import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.connections.models.ConnectionHistory;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoDB2;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoMARIADB;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoMSSQL;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoMYSQL;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoDB2;
import org.zendarex.angelus.product.core.info.ConnectionInfoNONE;
import org.zendarex.angelus.product.functions.sqlWorkspace.models.ConnectionModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.models.WorkspaceModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.SQLWorkspace;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.ObjectComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.WorkspaceComposite;
import org.zendarex.develop.framework.util.ListUtils;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.zendarex.develop.plugin.nebula.tableCombo.DSTableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class SQLWorkspaceToolBar implements PropertyChangeListener{

	/**
	 * Holds every item; each database builder checks its item count to decide whether to start
	 * with a separator.
	 */
	private ToolBar toolBar;
	/**
	 * The four workspace buttons are created only while newWkspc is null, so calling createToolBar
	 * again does not add them twice.
	 */
	private ToolItem newWkspc;
	private ToolItem openWkspc;
	private ToolItem saveWkspc;
	private ToolItem saveWorkReport;
	/**
	 * The connection-section buttons are created only when a connection exists; while they are
	 * null, enableToolBarStatus skips them.
	 */
	private ToolItem newConn;
	private ToolItem resetConn;
	private ToolItem refresh;
	
	private ToolItem commit;
	private ToolItem rollback;
	
	/**
	 * Lists connection IDs added through addNewConnection; its text is what a selection passes to
	 * setConnectionToWorkspace, and an empty list counts as no connection in enableToolBarStatus.
	 */
	private DSTableCombo connCombo;
	/**
	 * Created only for DB2 on z/OS at connected major version 8 or later; addSqlId uses it without
	 * a null check, so call that method only when this combo exists.
	 */
	private Combo sqlIdCombo;
	/**
	 * Created by every builder except the MSSQL one; setSchemaList uses it without a null check.
	 */
	private Combo schemaCombo;
	/**
	 * Created only by the two DB2 builders, as a read-only list of levels 0, 1, 2, 3, 5, 7 and 9.
	 */
	private Combo optCombo;  //optimizer level
	/**
	 * Created by the DB2 LUW, MySQL/MariaDB and MSSQL builders, each with its own item texts.
	 */
	private Combo isoCombo;  //isolation level
	/**
	 * Created only for DB2 on z/OS, seeded with 1 and ANY; setDegree appends any other value it is
	 * given.
	 */
	private Combo degreeCombo;
	
	/**
	 * Its selection index is the mode passed to setUowScope and returned by getUowScope, so the
	 * order of its rows defines the mode.
	 */
	private DSTableCombo uowScopeCombo;

	
	/**
	 * The owning view: every user action and every pushed value goes through it.
	 */
	private SQLWorkspace sqlWorkspace = null;

	/**
	 * The parent must be the SQLWorkspace itself, because the cast throws ClassCastException for
	 * any other Composite. Only the empty toolbar is made here; items appear when createToolBar
	 * runs.
	 */
	public SQLWorkspaceToolBar(Composite parent) {
		sqlWorkspace = (SQLWorkspace)parent;
		toolBar = new ToolBar(parent, SWT.FLAT| SWT.WRAP); 
		toolBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		ResourceFactory.applyFont(toolBar, "BASE_TEXT_FONT");
	}

	/**
	 * Call this after the workspace model holds its connection key, since the ConnectionInfo found
	 * for that key decides which sections are built. All items share one selection listener and
	 * one focus listener, and the selection listener keeps this connInfo for its PostgreSQL
	 * tooltip choice.
	 */
	public void createToolBar() {
		PluginInstance pluginInstance = PluginInstance.getInstance();
		String connectionKey = sqlWorkspace.getModel().getConnectionKey();
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
		
		QueryViewToolBarSelectionListener selectionListener = new QueryViewToolBarSelectionListener(connInfo);
		QueryViewToolBarFocusListener focusListener = new QueryViewToolBarFocusListener();

		//Icons
		if(newWkspc==null) {
			// The null check above this block means these buttons are built once, on the first
			// call.
			newWkspc = new ToolItem(toolBar, SWT.PUSH);
			newWkspc.setImage(pluginInstance.getImage("icons/angelus/SQLWorkspace/newWorkspace.png"));
			newWkspc.setToolTipText(NLS_Constants.TOOLTIP_NEW_WORKSPACE);
			newWkspc.addSelectionListener(selectionListener);
			
			openWkspc = new ToolItem(toolBar, SWT.PUSH);
			openWkspc.setImage(pluginInstance.getImage("icons/angelus/SQLWorkspace/openWorkspace.png"));
			openWkspc.setToolTipText(NLS_Constants.LABEL_OPEN_WORKSPACE);
			openWkspc.addSelectionListener(selectionListener);
			
			saveWkspc = new ToolItem(toolBar, SWT.PUSH);
			saveWkspc.setImage(pluginInstance.getImage("icons/angelus/SQLWorkspace/saveWorkspace.png"));
			saveWkspc.setToolTipText(NLS_Constants.LABEL_SAVE_WORKSPACE);
			saveWkspc.addSelectionListener(selectionListener);
			
			saveWorkReport = new ToolItem(toolBar, SWT.PUSH);
			saveWorkReport.setImage(pluginInstance.getImage("icons/angelus/SQLWorkspace/workReport.png"));
			saveWorkReport.setToolTipText(NLS_Constants.TEXT_SAVE_WORK_REPORT);
			saveWorkReport.addSelectionListener(selectionListener);
		}
		
		// ConnectionInfoNONE marks the unconnected state. In that case only the workspace buttons
		// exist, and no connection, session or scope widget is created by this call.
		if (!(connInfo instanceof ConnectionInfoNONE)) {  //Check if connected
			new ToolItem(toolBar, SWT.SEPARATOR);  //Devider
	
			newConn = new ToolItem(toolBar, SWT.PUSH);
			newConn.setImage(pluginInstance.getImage("icons/angelus/SQLWorkspace/ConnectionAppend.png"));
			newConn.setToolTipText(NLS_Constants.TEXT_ADD_CONNECTION);
			newConn.addSelectionListener(selectionListener);
			
			resetConn = new ToolItem(toolBar, SWT.PUSH);
			resetConn.setImage(pluginInstance.getImage("icons/angelus/SQLWorkspace/ConnectionRemove.png"));
			resetConn.setToolTipText(NLS_Constants.TOOLTIP_RESET_CONNECTION);
			resetConn.addSelectionListener(selectionListener);

			//ConnectionCombo
			connCombo = new DSTableCombo(toolBar, SWT.BORDER| SWT.READ_ONLY);
			connCombo.setLayout(new GridLayout());
			connCombo.setLayoutData(new GridData());
			connCombo.setToolTipText(NLS_Constants.TOOLTIP_CONNECTION_LIST);
			connCombo.addSelectionListener(selectionListener);
			ResourceFactory.applyFont(connCombo, "BASE_TEXT_FONT");
			
			// A SEPARATOR ToolItem with setControl is how a control is hosted inside an SWT
			// ToolBar; the width of 200 fixes the picker's span.
			ToolItem item = new ToolItem(toolBar, SWT.SEPARATOR);
			item.setWidth(200);
			item.setControl(connCombo);

			// Create toolbar item depending on the type of DB
			switch (connInfo.getKindOfDB()) {
				// Each case calls exactly one builder. A kind with no case, for example 2, gets no
				// session controls, schema picker or commit/rollback buttons, but it still gets
				// the scope picker below.
				case 3:  //Oracle
					createToolBarOracle(selectionListener, focusListener); 
					break;
				case 7:  //MSSQL
					createToolBarMSSQL(selectionListener, focusListener); 
					break;
				case 1:  //DB2
					// DB2 is split by platform: z/OS gets SQLID, degree and optimizer controls,
					// while other platforms get optimizer and isolation controls.
					if (connInfo.isConnectedToZOS() == true) {
						createToolBarDB2ZOS(selectionListener, focusListener);
					} else {
						createToolBarDB2LUW(selectionListener, focusListener);
					}
					break;			
				case 4:  //MySQL
					createToolBarMYSQL(selectionListener, focusListener); 
					break;
				// The MariaDB builder delegates to the MySQL one, which tells the two apart by
				// kind when it reads the stored isolation level.
				case 5:  //MariaDB
					createToolBarMARIADB(selectionListener, focusListener); 
					break;
				case 6:  //PostgreSQL
					createToolBarPOSTGRES(selectionListener, focusListener); 
					break;
				case 8:  //Tibero
					createToolBarTIBERO(selectionListener, focusListener); 
					break;
			}
			
			new ToolItem(toolBar, SWT.SEPARATOR);  //Devider
			
			//  UOW Scope Combo (AutoCommit SQL|COMMIT)
			uowScopeCombo = new DSTableCombo(toolBar, SWT.BORDER| SWT.READ_ONLY);
			uowScopeCombo.setLayout(new GridLayout());
			uowScopeCombo.setLayoutData(new GridData());
			uowScopeCombo.setToolTipText(NLS_Constants.TEXT_AutoCommit);
			uowScopeCombo.addSelectionListener(selectionListener);

			// Must run after uowScopeCombo is assigned, because it adds TableItems to that combo's
			// table and then selects the default row.
			setUowScopeCombo(pluginInstance, connInfo);  //Add items

			ResourceFactory.applyFont(uowScopeCombo, "BASE_TEXT_FONT");			
			item = new ToolItem(toolBar, SWT.SEPARATOR);
			// A width of 140 fits the longest scope label in the toolbar.
			item.setWidth(140);
			item.setControl(uowScopeCombo);
		}		
	}
	

	/**
	 * Toolbar for DB2 on z/OS
	 * @param selectionListener
	 * @param focusListener
	 */
	private void createToolBarDB2ZOS(SelectionListener selectionListener, FocusListener focusListener) {
		// When this builder is reached from createToolBar, the toolbar already holds the
		// connection items, so a separator is added first.
		if(toolBar.getItemCount()>0) {
			new ToolItem(toolBar, SWT.SEPARATOR);  //Devider
		}
		PluginInstance pluginInstance = PluginInstance.getInstance();
		// The connection is looked up again here rather than passed in, so it comes from the same
		// key createToolBar used.
		String connectionKey = sqlWorkspace.getModel().getConnectionKey();
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);	
		ToolItem item = null;
		
		//SQLID (V8 and later)
		//Text
		if(connInfo.getConnectedMajorVersion() >= 8) {
			// The SQLID label and combo exist only for major version 8 or higher; below that
			// sqlIdCombo is not created, and createConnectionModel skips it if it is null.
			Composite composite = new Composite(toolBar, SWT.NONE);
			composite.setLayout(new GridLayout());

			// The label is wrapped in a composite so it can be hosted in a 43-pixel separator item
			// and take the dark theme colour.
			Label label = new Label(composite, SWT.NONE);
			label.setText("SQLID");
			ResourceFactory.applyFont(label, "BASE_TEXT_FONT");				
			ResourceFactory.applyThemeDarkCompositeColor(composite);
			
			item = new ToolItem(toolBar, SWT.SEPARATOR);
			item.setWidth(43);
			item.setControl(composite);

			// A second separator item is created first; it receives the SQLID combo below at width
			// 100.
			item = new ToolItem(toolBar, SWT.SEPARATOR);
			
			// DROP_DOWN allows any typed SQLID. The focus listener sends typed text to the
			// workspace when the combo loses focus, and the selection listener does so when an
			// item is chosen.
			sqlIdCombo = new Combo(toolBar, SWT.DROP_DOWN);					
			sqlIdCombo.getLayout();
			sqlIdCombo.pack();
			 
			sqlIdCombo.addSelectionListener(selectionListener);
			sqlIdCombo.addFocusListener(focusListener);

			sqlIdCombo.setToolTipText(NLS_Constants.TOOLTIP_Current_SQLID);
			item.setWidth(100);
			item.setControl(sqlIdCombo);
			ResourceFactory.applyFont(sqlIdCombo, "BASE_TEXT_FONT");	
		}			

		//Schema list
		schemaCombo = new Combo(toolBar, SWT.DROP_DOWN);
		schemaCombo.setLayout(new GridLayout());
		schemaCombo.setLayoutData(new GridData());
		schemaCombo.setToolTipText("Current schema");
		schemaCombo.addSelectionListener(selectionListener);
		schemaCombo.addFocusListener(focusListener);
		ResourceFactory.applyFont(schemaCombo, "BASE_TEXT_FONT");
		
		item = new ToolItem(toolBar, SWT.SEPARATOR);
		item.setWidth(150);
		item.setControl(schemaCombo);
		
		//Degree
		degreeCombo = new Combo(toolBar, SWT.DROP_DOWN);
		degreeCombo.setLayout(new GridLayout());
		degreeCombo.setLayoutData(new GridData());
		degreeCombo.setToolTipText("Current degree");
		degreeCombo.addSelectionListener(selectionListener);
		degreeCombo.addFocusListener(focusListener);
		// Only these two are offered at first; setDegree appends any other value it receives.
		degreeCombo.add("1");
		degreeCombo.add("ANY");
		ResourceFactory.applyFont(degreeCombo, "BASE_TEXT_FONT");
		
		item = new ToolItem(toolBar, SWT.SEPARATOR);
		item.setWidth(50);
		item.setControl(degreeCombo);

		refresh = new ToolItem(toolBar, SWT.PUSH);
		refresh.setImage(pluginInstance.getImage("icons/angelus/major/Refresh_16.png"));
		refresh.setToolTipText(NLS_Constants.TOOLTIP_Schema_List_Refresh);
		refresh.addSelectionListener(selectionListener);
		
		new ToolItem(toolBar, SWT.SEPARATOR);
		// READ_ONLY limits the choice to the listed levels, so the selection handler's parseInt
		// always sees one of these numeric strings.
		optCombo = new Combo(toolBar, SWT.READ_ONLY);
		optCombo.setLayout(new GridLayout());
		optCombo.setLayoutData(new GridData());
		optCombo.setToolTipText("Optimizer level");
		optCombo.addSelectionListener(selectionListener);
		
		optCombo.setItems(new String[] {"0", "1", "2", "3", "5", "7", "9"});
		
		// Level 5 is used unless the connection history is a DB2 history, whose stored level then
		// wins. For example, no history shows "5", and a history storing 2 shows "2".
		int optLevel = 5;
		// The cast requires connInfo to be a ConnectionInfoDB2; any other class throws
		// ClassCastException.
		ConnectionHistory connHistory = ((ConnectionInfoDB2)connInfo).getConnectionHistory();
		if (connHistory != null) {
			if (connHistory instanceof ConnectionHistoryInfoDB2) {
				optLevel = ((ConnectionHistoryInfoDB2)connHistory).getSQLWorkspaceOptimizerLevel();
			}
		}
		// The stored level should be one of the listed items so that the read-only combo can show
		// it.
		optCombo.setText(String.valueOf(optLevel));
		ResourceFactory.applyFont(optCombo, "BASE_TEXT_FONT");
		
		item = new ToolItem(toolBar, SWT.SEPARATOR);
		item.setWidth(50);
		item.setControl(optCombo);
		
		new ToolItem(toolBar, SWT.SEPARATOR);
 		
		// Commit and rollback end every builder; enableToolBarStatus disables them while the
		// active object runs or no connection exists.
		commit = new ToolItem(toolBar, SWT.PUSH);
		commit.setImage(pluginInstance.getImage("icons/angelus/SQLWorkspace/commit.png"));
		commit.setToolTipText("Commit");
		commit.addSelectionListener(selectionListener);
 		
		rollback = new ToolItem(toolBar, SWT.PUSH);
		rollback.setImage(pluginInstance.getImage("icons/angelus/SQLWorkspace/rollback.png"));
		rollback.setToolTipText("Rollback");
		rollback.addSelectionListener(selectionListener);
	}	
	
	
	/**
	 * Toolbar for DB2 on platforms other than z/OS
	 * @param selectionListener
	 * @param focusListener
	 */
	private void createToolBarDB2LUW(SelectionListener selectionListener, FocusListener focusListener) {
		// Unlike the z/OS builder, this one has no SQLID or degree controls and adds an isolation
		// picker.
		if(toolBar.getItemCount()>0) {
			new ToolItem(toolBar, SWT.SEPARATOR);  //Devider
		}
		PluginInstance pluginInstance = PluginInstance.getInstance();
		String connectionKey = sqlWorkspace.getModel().getConnectionKey();
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
		ToolItem item;
		
		//Schema list
		schemaCombo = new Combo(toolBar, SWT.DROP_DOWN);
		schemaCombo.setLayout(new GridLayout());
		schemaCombo.setLayoutData(new GridData());
		schemaCombo.setToolTipText("Current schema");
		schemaCombo.addSelectionListener(selectionListener);
		schemaCombo.addFocusListener(focusListener);
		ResourceFactory.applyFont(schemaCombo, "BASE_TEXT_FONT");
		
		item = new ToolItem(toolBar, SWT.SEPARATOR);
		item.setWidth(150);
		item.setControl(schemaCombo);
		
		refresh = new ToolItem(toolBar, SWT.PUSH);
		refresh.setImage(pluginInstance.getImage("icons/angelus/major/Refresh_16.png"));
		refresh.setToolTipText(NLS_Constants.TOOLTIP_Schema_List_Refresh);
		refresh.addSelectionListener(selectionListener);

		new ToolItem(toolBar, SWT.SEPARATOR);
		
		optCombo = new Combo(toolBar, SWT.READ_ONLY);
		optCombo.setLayout(new GridLayout());
		optCombo.setLayoutData(new GridData());
		optCombo.setToolTipText("Optimizer level");
		optCombo.addSelectionListener(selectionListener);

		optCombo.setItems(new String[] {"0", "1", "2", "3", "5", "7", "9"});

		int optLevel = 5;
		// The optimizer default works as in the z/OS builder: 5 unless a DB2 history supplies a
		// stored level.
		ConnectionHistory connHistory = ((ConnectionInfoDB2)connInfo).getConnectionHistory();
		if (connHistory != null) {
			if (connHistory instanceof ConnectionHistoryInfoDB2) {
				optLevel = ((ConnectionHistoryInfoDB2)connHistory).getSQLWorkspaceOptimizerLevel();
			}
		}
		optCombo.setText(String.valueOf(optLevel));		
		ResourceFactory.applyFont(optCombo, "BASE_TEXT_FONT");
		
		item = new ToolItem(toolBar, SWT.SEPARATOR);
		item.setWidth(50);
		item.setControl(optCombo);

		isoCombo = new Combo(toolBar, SWT.READ_ONLY);
		isoCombo.setLayout(new GridLayout());
		isoCombo.setLayoutData(new GridData());
		isoCombo.setToolTipText("Isolation level");
		isoCombo.addSelectionListener(selectionListener);
		
		// Only UR is offered to a specific licensed customer; others may choose CS or UR (UR selected)
		LicenseInfo licInfo = PluginInstance.getInstance().getLicenseInfo();
		// The (?i) flag makes the rest of the pattern case-insensitive, so a customer name
		// containing it in any letter case gets a list with only UR, and select(0) picks it. Any
		// other name gets CS and UR, and select(1) picks UR.
		if (licInfo.getCustomerName().matches(".*(?i)(Acmecorp).*")) {  //Specific customer
			isoCombo.add("UR");
			isoCombo.select(0);			
		}
		else {  //General cases
			isoCombo.add("CS");
			isoCombo.add("UR");
			isoCombo.select(1);
		}
		ResourceFactory.applyFont(isoCombo, "BASE_TEXT_FONT");

		item = new ToolItem(toolBar, SWT.SEPARATOR);
		item.setWidth(50);
		item.setControl(isoCombo);
		
		new ToolItem(toolBar, SWT.SEPARATOR);
		commit = new ToolItem(toolBar, SWT.PUSH);
		commit.setImage(pluginInstance.getImage("icons/angelus/SQLWorkspace/commit.png"));
		commit.setToolTipText("Commit");
		commit.addSelectionListener(selectionListener);
 		
		rollback = new ToolItem(toolBar, SWT.PUSH);
		rollback.setImage(pluginInstance.getImage("icons/angelus/SQLWorkspace/rollback.png"));
		rollback.setToolTipText("Rollback");
		rollback.addSelectionListener(selectionListener);
	}
	
	/**
	 * Create toolbar for Oracle db
	 * @param selectionListener
	 * @param focusListener
	 */
	private void createToolBarOracle(SelectionListener selectionListener, FocusListener focusListener) {
		// Oracle gets only a schema picker, a refresh button, commit and rollback; it has no
		// isolation or optimizer controls.
		if(toolBar.getItemCount()>0) {
			new ToolItem(toolBar, SWT.SEPARATOR);  //Devider
		}
		PluginInstance pluginInstance = PluginInstance.getInstance();
		
		//Schema list
		schemaCombo = new Combo(toolBar, SWT.DROP_DOWN);
		schemaCombo.setLayout(new GridLayout());
		schemaCombo.setLayoutData(new GridData());
		schemaCombo.setToolTipText("Current schema");
		schemaCombo.addSelectionListener(selectionListener);
		schemaCombo.addFocusListener(focusListener);
		ResourceFactory.applyFont(schemaCombo, "BASE_TEXT_FONT");
		
		ToolItem item = new ToolItem(toolBar, SWT.SEPARATOR);
		item.setWidth(150);
		item.setControl(schemaCombo);
		
		refresh = new ToolItem(toolBar, SWT.PUSH);
		refresh.setImage(pluginInstance.getImage("icons/angelus/major/Refresh_16.png"));
		refresh.setToolTipText(NLS_Constants.TOOLTIP_Schema_List_Refresh);
		refresh.addSelectionListener(selectionListener);
		
		//Devider
		new ToolItem(toolBar, SWT.SEPARATOR);
 		
		commit = new ToolItem(toolBar, SWT.PUSH);
		commit.setImage(pluginInstance.getImage("icons/angelus/SQLWorkspace/commit.png"));
		commit.setToolTipText("Commit");
		commit.addSelectionListener(selectionListener);
 		
		rollback = new ToolItem(toolBar, SWT.PUSH);
		rollback.setImage(pluginInstance.getImage("icons/angelus/SQLWorkspace/rollback.png"));
		rollback.setToolTipText("Rollback");
		rollback.addSelectionListener(selectionListener);
	}
	

	/**
	 * Create toolbar for MARIA db
	 * @param selectionListener
	 * @param focusListener
	 */
	private void createToolBarMARIADB(SelectionListener selectionListener, FocusListener focusListener) {
		// Produces exactly the MySQL layout; only the history read for the isolation default
		// differs by kind.
		createToolBarMYSQL(selectionListener, focusListener);
	}

	
	/**
	 * Create toolbar for Mysql db
	 * @param selectionListener
	 * @param focusListener
	 */
	private void createToolBarMYSQL(SelectionListener selectionListener, FocusListener focusListener) {
		// Shared by MySQL and MariaDB: schema picker, refresh, an isolation picker, then commit
		// and rollback.
		if(toolBar.getItemCount()>0) {
			new ToolItem(toolBar, SWT.SEPARATOR);  //Devider
		}
		PluginInstance pluginInstance = PluginInstance.getInstance();
		String connectionKey = sqlWorkspace.getModel().getConnectionKey();
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
		
		//Schema list
		schemaCombo = new Combo(toolBar, SWT.DROP_DOWN);
		schemaCombo.setLayout(new GridLayout());
		schemaCombo.setLayoutData(new GridData());
		schemaCombo.setToolTipText("Current schema");
		schemaCombo.addSelectionListener(selectionListener);
		schemaCombo.addFocusListener(focusListener);
		ResourceFactory.applyFont(schemaCombo, "BASE_TEXT_FONT");
		
		ToolItem item = new ToolItem(toolBar, SWT.SEPARATOR);
		item.setWidth(150);
		item.setControl(schemaCombo);
		
		refresh = new ToolItem(toolBar, SWT.PUSH);
		refresh.setImage(pluginInstance.getImage("icons/angelus/major/Refresh_16.png"));
		refresh.setToolTipText(NLS_Constants.TOOLTIP_Schema_List_Refresh);
		refresh.addSelectionListener(selectionListener);
		
		//Devider
		new ToolItem(toolBar, SWT.SEPARATOR);
 		
		isoCombo = new Combo(toolBar, SWT.READ_ONLY);
		isoCombo.setLayout(new GridLayout());
		isoCombo.setLayoutData(new GridData());
		isoCombo.setToolTipText("Isolation level");
		isoCombo.addSelectionListener(selectionListener);
		
		// These texts use the hyphenated level names. setIsolationLevel matches incoming values
		// against them without regard to case.
		isoCombo.add("READ-COMMITTED");
		isoCombo.add("READ-UNCOMMITTED");
		isoCombo.add("REPEATABLE-READ");
		isoCombo.add("SERIALIZABLE");
		
		// Kinds 5 and 4 each read the stored level from their own history class, and the cast
		// requires the history to be of that class. A null stored level falls back to index 0,
		// READ-COMMITTED.
		if(connInfo.getKindOfDB() == 5){  //MariaDB
			String iso = ((ConnectionHistoryInfoMARIADB)connInfo.getConnectionHistory()).getSQLWorkspaceIsolationLevel();
			if(iso != null) isoCombo.setText(iso);
			else isoCombo.select(0);
		}else if(connInfo.getKindOfDB() == 4){  //MySQL
			String iso = ((ConnectionHistoryInfoMYSQL)connInfo.getConnectionHistory()).getSQLWorkspaceIsolationLevel();
			if(iso != null) isoCombo.setText(iso);
			else isoCombo.select(0);
		}else isoCombo.select(0);
			
		ResourceFactory.applyFont(isoCombo, "BASE_TEXT_FONT");

		// Width 150, rather than 50 as on DB2, fits the longer level names.
		item = new ToolItem(toolBar, SWT.SEPARATOR);
		item.setWidth(150);
		item.setControl(isoCombo);
		
		new ToolItem(toolBar, SWT.SEPARATOR);
 		
		commit = new ToolItem(toolBar, SWT.PUSH);
		commit.setImage(pluginInstance.getImage("icons/angelus/SQLWorkspace/commit.png"));
		commit.setToolTipText("Commit");
		commit.addSelectionListener(selectionListener);
 		
		rollback = new ToolItem(toolBar, SWT.PUSH);
		rollback.setImage(pluginInstance.getImage("icons/angelus/SQLWorkspace/rollback.png"));
		rollback.setToolTipText("Rollback");
		rollback.addSelectionListener(selectionListener);
	}
	
	/**
	 * Create toolbar for PostgreSQL db
	 * @param selectionListener
	 * @param focusListener
	 */
	private void createToolBarPOSTGRES(SelectionListener selectionListener, FocusListener focusListener) {
		// Same layout as Oracle: schema picker, refresh, commit and rollback.
		if(toolBar.getItemCount()>0) {
			new ToolItem(toolBar, SWT.SEPARATOR);  //Devider
		}
		PluginInstance pluginInstance = PluginInstance.getInstance();
		String connectionKey = sqlWorkspace.getModel().getConnectionKey();
		pluginInstance.getConnectionInfo(connectionKey);
		
		//Schema list
		schemaCombo = new Combo(toolBar, SWT.DROP_DOWN);
		schemaCombo.setLayout(new GridLayout());
		schemaCombo.setLayoutData(new GridData());
		schemaCombo.setToolTipText("Current schema");
		schemaCombo.addSelectionListener(selectionListener);
		schemaCombo.addFocusListener(focusListener);
		ResourceFactory.applyFont(schemaCombo, "BASE_TEXT_FONT");
		
		ToolItem item = new ToolItem(toolBar, SWT.SEPARATOR);
		item.setWidth(150);
		item.setControl(schemaCombo);
		
		refresh = new ToolItem(toolBar, SWT.PUSH);
		refresh.setImage(pluginInstance.getImage("icons/angelus/major/Refresh_16.png"));
		refresh.setToolTipText(NLS_Constants.TOOLTIP_Schema_List_Refresh);
		refresh.addSelectionListener(selectionListener);
		
		//Devider
		new ToolItem(toolBar, SWT.SEPARATOR);
 		
		commit = new ToolItem(toolBar, SWT.PUSH);
		commit.setImage(pluginInstance.getImage("icons/angelus/SQLWorkspace/commit.png"));
		commit.setToolTipText("Commit");
		commit.addSelectionListener(selectionListener);
 		
		rollback = new ToolItem(toolBar, SWT.PUSH);
		rollback.setImage(pluginInstance.getImage("icons/angelus/SQLWorkspace/rollback.png"));
		rollback.setToolTipText("Rollback");
		rollback.addSelectionListener(selectionListener);
	}
	
	/**
	 * Create toolbar for Mssql db
	 * @param selectionListener
	 * @param focusListener
	 */
	private void createToolBarMSSQL(SelectionListener selectionListener, FocusListener focusListener) {
		// MSSQL gets no schema picker or refresh button, so schemaCombo is not created here and
		// setSchemaList must not be called for it.
		if(toolBar.getItemCount()>0) {
			new ToolItem(toolBar, SWT.SEPARATOR);  //Devider
		}
		PluginInstance pluginInstance = PluginInstance.getInstance();
		String connectionKey = sqlWorkspace.getModel().getConnectionKey();
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
		
		isoCombo = new Combo(toolBar, SWT.READ_ONLY);
		isoCombo.setLayout(new GridLayout());
		isoCombo.setLayoutData(new GridData());
		isoCombo.setToolTipText("Isolation level");
		isoCombo.addSelectionListener(selectionListener);

		//Add all isolation level items
		isoCombo.add("READ COMMITTED");
		isoCombo.add("READ UNCOMMITTED");
		isoCombo.add("REPEATABLE READ");
		isoCombo.add("SERIALIZABLE");
		isoCombo.add("SNAPSHOT");


		// The history must be a ConnectionHistoryInfoMSSQL. A null stored level selects index 0,
		// READ COMMITTED.
		String iso = ((ConnectionHistoryInfoMSSQL)connInfo.getConnectionHistory()).getSQLWorkspaceIsolationLevel();
		if(iso != null) isoCombo.setText(iso);
		else isoCombo.select(0);

		ResourceFactory.applyFont(isoCombo, "BASE_TEXT_FONT");

		ToolItem item = new ToolItem(toolBar, SWT.SEPARATOR);
		item.setWidth(150);
		item.setControl(isoCombo);
		
		new ToolItem(toolBar, SWT.SEPARATOR);
 		
		commit = new ToolItem(toolBar, SWT.PUSH);
		commit.setImage(pluginInstance.getImage("icons/angelus/SQLWorkspace/commit.png"));
		commit.setToolTipText("Commit");
		commit.addSelectionListener(selectionListener);
 		
		rollback = new ToolItem(toolBar, SWT.PUSH);
		rollback.setImage(pluginInstance.getImage("icons/angelus/SQLWorkspace/rollback.png"));
		rollback.setToolTipText("Rollback");
		rollback.addSelectionListener(selectionListener);
	}
	
	
	/**
	 * Create toolbar for Tibero db
	 * @param selectionListener
	 * @param focusListener
	 */
	private void createToolBarTIBERO(SelectionListener selectionListener, FocusListener focusListener) {
		// Same layout as Oracle: schema picker, refresh, commit and rollback.
		if(toolBar.getItemCount()>0) {
			new ToolItem(toolBar, SWT.SEPARATOR);  //Devider
		}
		PluginInstance pluginInstance = PluginInstance.getInstance();

		//Schema list
		schemaCombo = new Combo(toolBar, SWT.DROP_DOWN);
		schemaCombo.setLayout(new GridLayout());
		schemaCombo.setLayoutData(new GridData());
		schemaCombo.setToolTipText("Current schema");
		schemaCombo.addSelectionListener(selectionListener);
		schemaCombo.addFocusListener(focusListener);
		ResourceFactory.applyFont(schemaCombo, "BASE_TEXT_FONT");

		ToolItem item = new ToolItem(toolBar, SWT.SEPARATOR);
		item.setWidth(150);
		item.setControl(schemaCombo);

		refresh = new ToolItem(toolBar, SWT.PUSH);
		refresh.setImage(pluginInstance.getImage("icons/angelus/major/Refresh_16.png"));
		refresh.setToolTipText(NLS_Constants.TOOLTIP_Schema_List_Refresh);
		refresh.addSelectionListener(selectionListener);

		//Devider
		new ToolItem(toolBar, SWT.SEPARATOR);

		commit = new ToolItem(toolBar, SWT.PUSH);
		commit.setImage(pluginInstance.getImage("icons/angelus/SQLWorkspace/commit.png"));
		commit.setToolTipText("Commit");
		commit.addSelectionListener(selectionListener);

		rollback = new ToolItem(toolBar, SWT.PUSH);
		rollback.setImage(pluginInstance.getImage("icons/angelus/SQLWorkspace/rollback.png"));
		rollback.setToolTipText("Rollback");
		rollback.addSelectionListener(selectionListener);
	}


	/**
	 * Create ConnectionModel
	 */
	public ConnectionModel createConnectionModel() {
		// Snapshots the current widget values into a new model. Any combo that is null is skipped,
		// so the model field stays at the ConnectionModel default. The scope is stored as the
		// selected index, with null as the first argument.
		ConnectionModel connModel = new ConnectionModel();
		//sqlId
		if(sqlIdCombo!=null) {
			connModel.setSqlId(sqlIdCombo.getText());
		}
		//Schema
		if(schemaCombo!=null) {
			connModel.setCurSchema(schemaCombo.getText());
		}
		//Optimizer level
		if(optCombo!=null) {
			connModel.setOptLevel(optCombo.getText());
		}
		//Isolation level
		if(isoCombo!=null) {
			connModel.setIsolationLevel(isoCombo.getText());
		}
		//Degree
		if(degreeCombo!=null) {
			connModel.setCurDegree(degreeCombo.getText());
		}
		//UOW Scope
		if(uowScopeCombo!=null) {
			connModel.setUowScope(null, uowScopeCombo.getSelectionIndex());
		}		
		
		return connModel;
	}
	

	/**
	 * Add new connectionID
	 * @param connId
	 */
	public void addNewConnection(String connId, ConnectionModel connModel) {
		// Null or empty IDs are ignored. Otherwise a row with the ID and the model's icon is
		// appended and selected. connCombo must exist, meaning createToolBar found a connection.
		if(connId!=null && connId.length()>0) {
			TableItem ti = new TableItem(connCombo.getTable(), SWT.NONE);
			TableEditor editor = new TableEditor(connCombo.getTable());
			ti.setText(connId);
			ti.setImage(ImageFactory.getInstance().getImage(connModel.getIcon()));
			editor.setEditor( null, ti, 0 );
			connCombo.select(connCombo.indexOf(connId));
		}
	}
	
	
	/**
	 * Remove selected connectionID
	 * @param connId
	 */
	public String removeConnectionList(String connId) {
		// Returns the connection ID selected after removal, or null when the ID is absent or the
		// list ends up empty. For example, removing B from A, B, C leaves A, C and selects the
		// last row, returning "C"; removing the only entry returns null. Exceptions are printed
		// and also yield null.
		String rtn = null;
		try {
			int index = connCombo.indexOf(connId);
			if(index!=-1) {
				connCombo.getTable().remove(index);
				
				if(connCombo.getItemCount()>0) {
					connCombo.select(connCombo.getItemCount() - 1);
					rtn =connCombo.getText();
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}		
		return rtn;
	}
	

	/**
	 * Set commit scope combo (AutoCommit SQL|COMMIT)
	 * @param pluginInstance
	 */
	private void setUowScopeCombo(PluginInstance pluginInstance, ConnectionInfo connInfo) {
		String strAutoCommit = AngelusConstants.getRunnerAutoCommit();
		boolean isAutoCommit = false;		
		boolean isNoneCommitDefault = true;

		// When the runner auto-commit setting is present it alone decides the default:
		// parseBoolean returns true only for "true" in any case, giving All, and any other text
		// gives None.
		if (strAutoCommit != null) {
			try {
				isAutoCommit = Boolean.parseBoolean(strAutoCommit);
			} catch (Exception e) {
				isAutoCommit = false;
			}
			if (isAutoCommit) {
				isNoneCommitDefault = false;
			}
		}
		else {
			// With no setting, a DB2 connection defaults to None only when isCSwithCC is true, and
			// otherwise to All. A connection of any other class keeps the initial true and
			// defaults to None.
			if (connInfo instanceof ConnectionInfoDB2) {
			   if (((ConnectionInfoDB2)connInfo).isCSwithCC() == true) {  //CS with CC;
				   isNoneCommitDefault = true;
			   }
			   else {  //No CS or CS without CC
				   isNoneCommitDefault = false;
			   }
			}
		}
	   		    
	   // Starts from All and switches the text and tooltip to None when the flag above is set.
	   String uowScopeDefault = NLS_Constants.COMBO_AUTOCOMMIT_ALL;	   
	   String uowScopeToolTip = NLS_Constants.TOOLTIP_AUTO_COMMIT_ALL;	   
	   if (isNoneCommitDefault == true) {
		   uowScopeDefault = NLS_Constants.COMBO_AUTOCOMMIT_NONE;
		   uowScopeToolTip = NLS_Constants.TOOLTIP_AUTO_COMMIT_NONE;		   
	   }
		
	   //0 - All, 1 - SQL, 2 - None
	   TableItem ti = new TableItem(uowScopeCombo.getTable(), SWT.NONE);
	   TableEditor editor = new TableEditor(uowScopeCombo.getTable());
	   ti.setText(NLS_Constants.COMBO_AUTOCOMMIT_ALL);
	   ti.setImage(pluginInstance.getImage("icons/angelus/SQLWorkspace/uowALL.png"));
	   editor.setEditor( null, ti, 0 );
	   	   
	   TableItem ti1 = new TableItem(uowScopeCombo.getTable(), SWT.NONE);
	   TableEditor editor1 = new TableEditor(uowScopeCombo.getTable());
	   // For PostgreSQL (kind 6) the middle row gets a different label; the selection handler
	   // chooses the matching tooltip for the same kind.
	   if(connInfo.getKindOfDB() == 6){  //PostgreSQL
		   ti1.setText(NLS_Constants.COMBO_AUTOCOMMIT_SQL_ON);
	   }else {
		   ti1.setText(NLS_Constants.COMBO_AUTOCOMMIT_SQL);
	   }
	   ti1.setImage(pluginInstance.getImage("icons/angelus/SQLWorkspace/uowSQL.png"));
	   editor1.setEditor( null, ti1, 0 );
	   
	   TableItem ti2 = new TableItem(uowScopeCombo.getTable(), SWT.NONE);
	   TableEditor editor2 = new TableEditor(uowScopeCombo.getTable());
	   ti2.setText(NLS_Constants.COMBO_AUTOCOMMIT_NONE);	   
	   ti2.setImage(pluginInstance.getImage("icons/angelus/SQLWorkspace/uowNONE.png"));	   
	   editor2.setEditor( null, ti2, 0 );	  
	   
	   // Selects by text. The default is either the first or the third row's text, so this picks
	   // index 0 or 2.
	   uowScopeCombo.select(uowScopeCombo.indexOf(uowScopeDefault));
	   uowScopeCombo.setToolTipText(uowScopeToolTip);	   
	}

	/**
	 * Get UOW scope(AutoCommit) mode
	 * @return 0 - All, 1 - SQL, 2 - None
	 */
	public int getUowScope() {
		// Returns -1 when no scope combo was built, that is, when no connection existed at
		// createToolBar time.
		int rtn = -1;
		if(uowScopeCombo!=null) {
			rtn = uowScopeCombo.getSelectionIndex();
		}
		return rtn;
	}

	
	/**
	 * Refresh SQLID list & Add current SQLID
	 * @param curSqlId
	 */
	public void addSqlId(String curSqlId) {
		// Rebuilds the SQLID list with curSqlId merged in and then selects it. The membership
		// check uses the untrimmed value, items are re-added trimmed, and the trimmed value is
		// looked up again. For example, items SYSADM with curSqlId " DEV" become SYSADM, DEV, and
		// index 1 is selected.
		List<String> list = ListUtils.makeList(sqlIdCombo.getItems());
		if(list!=null && !list.contains(curSqlId)) {
			list.add(curSqlId);
		}

		// The combo is cleared and refilled from the list, so every existing item comes back
		// trimmed.
		sqlIdCombo.removeAll();
		if(list!=null) {
			Iterator iter = list.iterator();
			while(iter.hasNext()) {
				sqlIdCombo.add(((String) iter.next()).trim());
			}
			
			// The workspace is told only about a non-empty value, and it receives the trimmed
			// form.
			if(curSqlId!=null && curSqlId.length()>0) {
				curSqlId = curSqlId.trim();
				int index = sqlIdCombo.indexOf(curSqlId);
				if(index==-1) {
					sqlIdCombo.add(curSqlId);
					sqlIdCombo.setText(curSqlId);
				}else {
					sqlIdCombo.select(index);
				}
				sqlWorkspace.setConnSqlID(curSqlId);
			}
		}
	}

	
	/**
	 * Set schema list and current schema
	 * @param list
	 * @param curSchema
	 */
	public void setSchemaList(List<String> list, String curSchema) {
		// Replaces the schema items. If curSchema is not among them it is appended and shown. For
		// example, list A, B with "C " gives items A, B, C, shows C and calls setConnSchema("C").
		// A null list just empties the combo.
		schemaCombo.removeAll();
		if(list!=null) {
			Iterator iter = list.iterator();
			while(iter.hasNext()) {
				schemaCombo.add(((String) iter.next()).trim());
			}
			
			if(curSchema!=null && curSchema.length()>0) {
				curSchema = curSchema.trim();
				int index = schemaCombo.indexOf(curSchema);
				if(index==-1) {
					schemaCombo.add(curSchema);
					schemaCombo.setText(curSchema);
				}else {
					schemaCombo.select(index);
				}
				sqlWorkspace.setConnSchema(curSchema);
			}
		}
	}
	
	
	public void setDegree(String curDegree) {
		// The comparison is exact, unlike isolation level. An unknown value is appended, so "4"
		// makes the items 1, ANY, 4. Does nothing when the combo is missing or the value is empty.
		if(degreeCombo!=null && curDegree!=null && curDegree.length()>0) {
			int index = degreeCombo.indexOf(curDegree);
			
			if(index==-1) {
				degreeCombo.add(curDegree);
				degreeCombo.setText(curDegree);
			}else {
				degreeCombo.select(index);
			}
			sqlWorkspace.setConnDegree(curDegree);
		}
	}
	
	public void setOptimizerLevel(String optLevel) {
		// A level not in the list is replaced by "5", both on the combo and in what the workspace
		// receives. So "4" shows and sends "5", while "7" selects index 5 and sends "7".
		if(optCombo!=null && optLevel!=null && optLevel.length()>0) {
			int index = optCombo.indexOf(optLevel);
			if(index==-1) {
				optLevel = "5";
				optCombo.setText("5");
			}else {
				optCombo.select(index);
			}
			sqlWorkspace.setConnOptimizerLevel(optLevel);
		}
	}

	/**
	 * Matches ignoring case against the current item texts. On a match the value is sent to the
	 * workspace exactly as given, so "serializable" selects SERIALIZABLE but sends "serializable".
	 * An unknown value falls back to item 0, and that item's text is sent.
	 */
	public void setIsolationLevel(String isoLevel) {
		if(isoCombo != null && isoLevel != null && isoLevel.length() > 0) {
			int index = -1;
			int itemCnt = isoCombo.getItemCount();
			
			for (int i = 0; i < itemCnt; i++) {
				String item = isoCombo.getItem(i);
				if (item.equalsIgnoreCase(isoLevel)) {
					index = i;
					break;
				}
			}
			
			if(index == -1) {
				// getItem(0) needs at least one item; each builder that creates isoCombo adds one
				// or more.
				isoLevel = isoCombo.getItem(0);
				isoCombo.select(0);
				} else {
					isoCombo.select(index);
				}
			sqlWorkspace.setConnIsolationLevel(isoLevel);
		}
	}

	
	/**
	 * Only two property names are handled, and they must match the exact strings the publisher
	 * fires, including their spelling.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String property = evt.getPropertyName();
		
		if(property!=null) {
			if(property.equals("PROP_SQLWORKSPACE_EANBLE_TOOLBAR")) {  //Update toolbar enablement
				Object source = evt.getSource();
				// The two type checks are independent, so a source of either composite type
				// recomputes enablement.
				if(source!=null && source instanceof WorkspaceComposite) {
					enableToolBarStatus((WorkspaceComposite) source);
				}
				if(source!=null && source instanceof ObjectComposite) {
					enableToolBarStatus((ObjectComposite) source);
				}
			}else if(property.equals("PROP_SQLWORKSPACE_ACTIVATED")) {  //WorkspaceItem actiation occured
				Object source = evt.getSource();
				if(source!=null) {
					// Activating an SQL object does four things: it records its connection as the
					// activated one, re-applies that connection's saved model to the widgets, sets
					// the save tooltip from the parent workspace, and then recomputes enablement
					// for this object.
					if(source instanceof ObjectComposite) {  
						ObjectComposite objComposite = (ObjectComposite)source;
						
						//SQL Object activated
						String connId = objComposite.getModel().getConnId();
						if(connId!=null) {
							sqlWorkspace.getModel().setActivatedConnId(connId);
							ConnectionModel connModel = sqlWorkspace.getModel().getConnectionModel(connId);
							if(connModel!=null) {
								// false means only the widgets change; no value is sent back to
								// the workspace session.
								applyConnectionModel(connModel, false);  //Apply latest workspace's connection Model
							}
						}
						
						WorkspaceComposite wkspComposite = objComposite.getWorkspaceComposite(); 
						if(wkspComposite!=null) {
							WorkspaceModel wkspModel = wkspComposite.getModel();
							if(wkspModel!=null) {
								applyToolBarStatus(wkspModel);  //Apply workspace model
							}

							//Update enablement for the activated SQL object
							enableToolBarStatus(objComposite);
						}
					}else if(source instanceof WorkspaceComposite) {
						// Activating a whole workspace only refreshes the save tooltip; enablement
						// is not recomputed on this path.
						WorkspaceComposite wkspComposite = (WorkspaceComposite)source; 
						WorkspaceModel wkspModel = wkspComposite.getModel();
						if(wkspModel!=null) {
							applyToolBarStatus(wkspModel);  //Apply workspace model
						}
					}
				}
			}
		}
	}

	
	/**
	 * The object may be a Boolean forcing enable or disable, a WorkspaceComposite whose active
	 * object is used, or an ObjectComposite; null does nothing.
	 */
	public void enableToolBarStatus(final Object object) {
		if(object!=null) {
			// syncExec runs the update on the UI thread and blocks the caller until it finishes,
			// so this method can also be called from a background thread.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					String connectionKey = sqlWorkspace.getModel().getConnectionKey();
					ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
					
					ObjectComposite objComposite = null;
					
					//Enable flag
					boolean isEnable = true;
					// A Boolean leaves objComposite null, so isNoInput becomes true. For example,
					// Boolean.TRUE with a live connection enables newConn and the connection
					// controls but disables both save buttons.
					if(object instanceof Boolean) {  //Explicit enable/disable
						isEnable = (Boolean)object;
					}else if(object instanceof WorkspaceComposite) {
						// The workspace's active object may be null, which counts as no input.
						objComposite = (((WorkspaceComposite)object).getActivateObjectComposite()); 
					}else if(object instanceof ObjectComposite) {
						objComposite = (ObjectComposite)object;
					}

					//Workspace status
					boolean isNoInput = false;
					boolean isRunningActiveWksp = false;
					if(objComposite!=null) {
						if(objComposite!=null) {
							// A running object blocks the connection buttons and all session
							// controls until it ends.
							isRunningActiveWksp = objComposite.isRunning();
						}else {
							isNoInput = true;
						}
					}else {
						isNoInput = true;
					}
					
					//Connection status
					boolean isNoConnection = false;
					// No connection means no info, the NONE info, or an empty connection picker.
					if(connInfo==null || connInfo instanceof ConnectionInfoNONE || (connCombo!=null && connCombo.getItemCount()==0)) {
						isNoConnection = true;
					}
					
					//Enable/Diable
					if(saveWkspc!=null) {
						// Saving needs an input object but neither a connection nor an idle
						// object.
						saveWkspc.setEnabled(isEnable && !isNoInput);
					}
					
					if(saveWorkReport!=null) {
						saveWorkReport.setEnabled(isEnable && !isNoInput);
					}
					if(newConn!=null) {
						// Adding a connection is blocked only while the active object runs; it
						// does not need an existing connection.
						newConn.setEnabled(isEnable && !isRunningActiveWksp);
					}
					if(resetConn!=null) {
						// This and every control below need all three conditions: enabled, not
						// running and connected.
						resetConn.setEnabled(isEnable && !isRunningActiveWksp && !isNoConnection);
					}
					
					if(connCombo!=null) {
						connCombo.setEnabled(isEnable && !isRunningActiveWksp && !isNoConnection);
					}
					if(refresh!=null) {
						refresh.setEnabled(isEnable && !isRunningActiveWksp && !isNoConnection);
					}
					if(commit!=null) {
						commit.setEnabled(isEnable && !isRunningActiveWksp && !isNoConnection);
					}
					if(rollback!=null) {
						rollback.setEnabled(isEnable && !isRunningActiveWksp && !isNoConnection);
					}

					//Connection properties
					if(sqlIdCombo!=null) {
						sqlIdCombo.setEnabled(isEnable && !isRunningActiveWksp && !isNoConnection);
					}
					if(schemaCombo!=null) {
						schemaCombo.setEnabled(isEnable && !isRunningActiveWksp && !isNoConnection);
					}
					if(optCombo!=null) {
						optCombo.setEnabled(isEnable && !isRunningActiveWksp && !isNoConnection);
					}

					if(isoCombo!=null) {
						isoCombo.setEnabled(isEnable && !isRunningActiveWksp && !isNoConnection);
					}
					
					if(degreeCombo!=null) {
						degreeCombo.setEnabled(isEnable && !isRunningActiveWksp && !isNoConnection);
					}
					if(uowScopeCombo!=null) {
						uowScopeCombo.setEnabled(isEnable && !isRunningActiveWksp && !isNoConnection);
					}
				}
			});
		}
	}
	
	
	/**
	 * Apply connection model to toolbar
	 */
	public void applyConnectionModel(ConnectionModel connModel, boolean isSetConnection) {
		// Each non-empty model value sets its widget when that widget exists and is not disposed.
		// With isSetConnection true the value is also sent to the workspace even if the widget is
		// absent. In that case optLevel must parse as an int.
		if(connModel!=null) {
			//ConnectionId
			String connId = connModel.getConnId();
			if(connId!=null && connId.length()>0) {
				if(connCombo!=null && !connCombo.isDisposed()) {
					connCombo.select(connCombo.indexOf(connId));
				}
			}
			
			//sqlId
			String sqlId = connModel.getSqlId();
			if(sqlId!=null && sqlId.length()>0) {
				if(sqlIdCombo!=null && !sqlIdCombo.isDisposed()) {
					sqlIdCombo.setText(sqlId);
				}
				if(isSetConnection) {
					// With isSetConnection true, each non-empty value is also sent to the
					// workspace session here and for the schema, optimizer, isolation and degree
					// values below.
					sqlWorkspace.setCurrentSqlId(sqlId);
				}
			}
			
			//Schema
			String curSchema = connModel.getCurSchema();
			if(curSchema!=null && curSchema.length()>0) {
				if(schemaCombo!=null && !schemaCombo.isDisposed()) {
					schemaCombo.setText(curSchema);
				}
				if(isSetConnection) {
					sqlWorkspace.setCurrentSchema(curSchema);
				}
			}
			
			//Optimizer level
			String optLevel = connModel.getOptLevel();
			if(optLevel!=null && optLevel.length()>0) {
				if(optCombo!=null && !optCombo.isDisposed()) {
					optCombo.setText(optLevel);
				}
				if(isSetConnection) {
					sqlWorkspace.setCurrentOptimizerLevel(Integer.parseInt(optLevel));
				}
			}
			
			//Isolation level
			String isoLevel = connModel.getIsoLevel();
			if(isoLevel!=null && isoLevel.length()>0) {
				if(isoCombo!=null && !isoCombo.isDisposed()) {
					isoCombo.setText(isoLevel);
				}
				if(isSetConnection) {
					sqlWorkspace.setCurrentIsolationLevel(isoLevel);
				}
			}
			
			//Degree
			String curDegree = connModel.getCurDegree();
			if(curDegree!=null && curDegree.length()>0) {
				if(degreeCombo!=null && !degreeCombo.isDisposed()) {
					degreeCombo.setText(curDegree);
				}
				if(isSetConnection) {
					sqlWorkspace.setCurrentDegree(curDegree);
				}
			}
		}
	}

	
	/**
	 * The tooltip gains the Ctrl+S hint only when the workspace model has a non-empty file path; a
	 * null model or an empty path shows the plain label.
	 */
	private void applyToolBarStatus(WorkspaceModel workspaceModel) {
	   	if(saveWkspc!=null && !saveWkspc.isDisposed()) {
	   		if(workspaceModel!=null) {
	   			String filePath = workspaceModel.getFilePath();
	   			if(filePath!=null && filePath.length()>0) {
	   				saveWkspc.setToolTipText(NLS_Constants.LABEL_SAVE_WORKSPACE+" (Ctrl+S)");
	   			}else {
	   				saveWkspc.setToolTipText(NLS_Constants.LABEL_SAVE_WORKSPACE);
	   			}
	   		}else {
				saveWkspc.setToolTipText(NLS_Constants.LABEL_SAVE_WORKSPACE);
	   		}
	   	}
	}
	

	
	/**
	 * SelectionAdapdter for SQL workspace
	 */
	class QueryViewToolBarSelectionListener extends SelectionAdapter{
		/**
		 * Rebuilt on every save click; the previous menu is disposed first.
		 */
		private Menu saveWkspFileMenu = null; 
		/**
		 * The connection as it was when createToolBar built this listener; used only to pick the
		 * PostgreSQL scope tooltip.
		 */
		private ConnectionInfo connInfo = null;
		
		public QueryViewToolBarSelectionListener(ConnectionInfo connInfo){
			this.connInfo = connInfo;
		}
		
		/**
		 * Compares the source with each field in turn and the first match wins. A null field never
		 * matches, because equals is called on the non-null source.
		 */
		public void widgetSelected(final SelectionEvent e) {
			Object source = e.getSource();
			//New SQL workspace 
			if(source.equals(newWkspc)) {
				sqlWorkspace.addWorkspaceTab(null, null, null);
			//Open SQL workspace 
			}else if(source.equals(openWkspc)) {
				sqlWorkspace.openWorkspace();
			//Save SQL wokspace 
			}else if(source.equals(saveWkspc)) {
				saveWorkspace(e);
			//Save SQL work report 
			}else if(source.equals(saveWorkReport)) {
				sqlWorkspace.saveWorkReport(true);
			//Add new connection
			}else if(source.equals(newConn)) {
				sqlWorkspace.addNewConnection();
			//Reset connection
			}else if(source.equals(resetConn)) {
				sqlWorkspace.resetConnection();
			//Selected connection ID 
			}else if(source.equals(connCombo)) {
				String connId = connCombo.getText();
				// The picker's text is the connection ID the workspace switches to.
				sqlWorkspace.setConnectionToWorkspace(connId);

			//sqlId change 
			}else if(source.equals(sqlIdCombo)) {
				// Values are trimmed before they are sent. Unlike the focus listener, an empty
				// selection text is still passed on here.
				String sqlId =sqlIdCombo. getText().trim();
				sqlWorkspace.setCurrentSqlId(sqlId);

			//Schema list change
			}else if(source.equals(schemaCombo)) {
				String schema = schemaCombo.getText().trim();
				sqlWorkspace.setCurrentSchema(schema);
			//Refresh schema list
			}else if(source.equals(refresh)) {
				sqlWorkspace.refreshSchemaList();
			//Degree list change
			}else if(source.equals(degreeCombo)) {
				String curDegree = degreeCombo.getText().trim();
				sqlWorkspace.setCurrentDegree(curDegree);
			//Optimizer level change
			}else if(source.equals(optCombo)) {
				String optLevel = optCombo.getText().trim();
				// parseInt is safe here only because the read-only combo offers numeric items
				// alone.
				sqlWorkspace.setCurrentOptimizerLevel(Integer.parseInt(optLevel));
			}else if(source.equals(isoCombo)) {
				String isoLevel = isoCombo.getText().trim();
				sqlWorkspace.setCurrentIsolationLevel(isoLevel);
			//Commit
			}else if(source.equals(commit)) {
				sqlWorkspace.commit();
			//Rollback
			}else if(source.equals(rollback)) {
				sqlWorkspace.rollback();
			//UOW scope (AutoCommit) mode
			}else if(source.equals(uowScopeCombo)) {
				String uowScope = uowScopeCombo.getText();
				if(uowScope!=null && uowScope.length()>0) {
					// The selection index is compared with the ConnectionModel scope constants, so
					// the row order in setUowScopeCombo must stay aligned with them.
					int uowScopeMode = uowScopeCombo.getSelectionIndex();
					String uowScopeToolTip = uowScopeCombo.getToolTipText();					
					switch (uowScopeMode) {
						case ConnectionModel.AUTO_COMMIT_ALL:
							uowScopeToolTip = NLS_Constants.TOOLTIP_AUTO_COMMIT_ALL;
							break;
						case ConnectionModel.AUTO_COMMIT_SQL:	
							if(connInfo.getKindOfDB() == 6){  //PostgreSQL
								uowScopeToolTip = NLS_Constants.TOOLTIP_AUTO_COMMIT_SQL_ON;
							}else {
								uowScopeToolTip = NLS_Constants.TOOLTIP_AUTO_COMMIT_SQL;
							}
							break;
						case ConnectionModel.AUTO_COMMIT_NONE:
							uowScopeToolTip = NLS_Constants.TOOLTIP_AUTO_COMMIT_NONE;
							break;
					}
					// The tooltip is updated before the mode is sent, so it reflects the new
					// choice even if the workspace call fails.
					uowScopeCombo.setToolTipText(uowScopeToolTip);					
					sqlWorkspace.setUowScope(uowScopeMode);
				}
			}						
		}
		
		private void saveWorkspace(SelectionEvent e) {
			if(saveWkspFileMenu!=null){
				// Disposing the old menu keeps earlier menus from piling up on the shell.
				saveWkspFileMenu.dispose();
			}
			saveWkspFileMenu = new Menu(toolBar.getShell());
			
			MenuItem menuItem = new MenuItem(saveWkspFileMenu, SWT.NONE);
			menuItem.setText(NLS_Constants.POPUP_Save_AS+"...");
			menuItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					sqlWorkspace.saveWorkspace(true, null);  //Show selection dialog
				}
			});
			menuItem.setEnabled(false);  //Disable for now.
			
			// For the dropdown arrow, the item's top-left corner is converted to display
			// coordinates, and adding the item's height places the menu just below the item.
			if( e.detail == SWT.ARROW ) {  // if dropdown clicked
				ToolItem toolItem = (ToolItem) e.widget;
				
				ToolBar toolBar = toolItem.getParent(); 
				
				Rectangle toolItemBounds = toolItem.getBounds();
				Point point = toolBar.toDisplay(new Point(toolItemBounds.x,toolItemBounds.y));
				
				saveWkspFileMenu.setLocation( point.x, point.y + toolItemBounds.height );
				saveWkspFileMenu.setVisible( true );
			} else {
				// A plain click saves without showing the file dialog.
				sqlWorkspace.saveWorkspace(false, null);  //Normal save
			}
		}
	}
	
	
	/**
	 * FocusAdapter
	 */
	class QueryViewToolBarFocusListener extends FocusAdapter {
		/**
		 * Sends typed text for the three editable combos to the workspace when they lose focus.
		 * Empty text is ignored, so leaving a blank field does not clear the session value.
		 */
		public void focusLost(FocusEvent e) {
			Object source = e.getSource();
			if(source.equals(sqlIdCombo)) {
				String sqlId = sqlIdCombo. getText().trim();
				if(sqlId!=null && sqlId.length()>0) {
					sqlWorkspace.setCurrentSqlId(sqlId);
				}
				
			//Schema list change
			}else if(source.equals(schemaCombo)) {
				String curSchema = schemaCombo.getText().trim();
				if(curSchema!=null && curSchema.length()>0) {
					sqlWorkspace.setCurrentSchema(curSchema);
				}
			//Degree list change
			}else if(source.equals(degreeCombo)) {
				String curDegree = degreeCombo.getText().trim();
				if(curDegree!=null && curDegree.length()>0) {
					sqlWorkspace.setCurrentDegree(curDegree);
				}
			}
		}
	}
	
	
}
