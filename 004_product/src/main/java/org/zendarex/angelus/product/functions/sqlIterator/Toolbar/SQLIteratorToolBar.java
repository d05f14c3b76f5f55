/*
 * Builds and drives the toolbar of an SQL iterator view, with file, editing, layout and
 * per-database session controls (schema, isolation, degree, optimization level). The constructor
 * only creates an empty bar; `createToolBar` must run next to add the items, and the per-database
 * helper it picks adds the session combos. One shared `TimerSelectListener` routes every button
 * click to the matching `SQLIterator` action, and a `TimerFocusListener` pushes text typed into a
 * combo when the combo loses focus. Property-change events from the editor composites resync the
 * check states and enabled states of the items.
 */
package org.zendarex.angelus.product.functions.sqlIterator.Toolbar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.connections.models.ConnectionHistory;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlIterator.models.SQLIteratorCompositeModel;
import org.zendarex.angelus.product.functions.sqlIterator.views.SQLIterator;
import org.zendarex.angelus.product.functions.sqlIterator.views.SQLIteratorComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.functions.FileOptionsInfo;
import org.zendarex.angelus.product.preferences.page.FileOptionsPreferencePage;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.sql.parser.ui.preference.SQLFormatPreferencePage;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Listens for property changes so the editor composites can ask it to refresh, and also forwards
 * some commands (new tab, open, save, history) to the iterator.
 */
public class SQLIteratorToolBar implements PropertyChangeListener {
	/**
	 * The iterator view that owns this toolbar; every action and combo change is sent to it.
	 */
	private SQLIterator      sqlIterator = null;
    private ToolBar          toolBar     = null;
    private ToolItem         newInput    = null;
	private ToolItem	     openFile    = null;
    private ToolItem 		 saveFile    = null;
	private ToolItem 		 saveAsExcel = null;
	private ToolItem		 sqlFormatting = null;
	private ToolItem         refresh     = null;
	private ToolItem         quickRef    = null;
	private ToolItem         paramSetting = null;
	private ToolItem         sqlOutline  = null;  
	private ToolItem         changeResultSash = null;
	private ToolItem         blockSelection = null;
	private ToolItem         sqlHistory = null;
	private ToolItem         highlightMarker = null;
	private ToolItem		 toUpperCase = null;
	private ToolItem		 toLowerCase = null;
	private ToolItem		 lineUtils = null;
	/**
	 * Created for every database kind except MSSQL, and stays null for kinds that have no helper.
	 */
	private Combo            cbSchema    = null;
	/**
	 * Created for MySQL, MariaDB, PostgreSQL and MSSQL, and for DB2 only when the license check
	 * passes; it stays null for Oracle and Tibero.
	 */
	private Combo            cbIsolation = null;
	/**
	 * Created only for DB2 connected to z/OS.
	 */
	private Combo            cbDegree    = null;
	/**
	 * Created only for DB2 not connected to z/OS.
	 */
	private Combo            cbLevel     = null;
	private ToolItem         editorSplitV = null;
	private ToolItem         editorSplitH = null;
	
	/**
	 * Creates the flat, wrapping toolbar, fills the parent's width and applies the base text font.
	 * No items are added until `createToolBar` is called.
	 */
	public SQLIteratorToolBar(Composite toolbarComp, SQLIterator timerSQL) {
		sqlIterator = timerSQL;		
		toolBar = new ToolBar(toolbarComp, SWT.FLAT | SWT.WRAP );
		
		GridData gdata = new GridData(SWT.FILL, SWT.FILL, true, false);
		toolBar.setLayoutData(gdata);	
		ResourceFactory.applyFont(toolBar, "BASE_TEXT_FONT");
	}
	
	/**
	 * Adds the items in display order: the file group, the database-specific session controls, the
	 * panel toggles, the reference and history group, then the editing and layout toggles. Each
	 * call appends a new set of items and replaces the field references. All items share one
	 * selection listener, which tells them apart by comparing the event source with these fields.
	 */
	public void createToolBar(){
		TimerSelectListener itemListener = new TimerSelectListener(sqlIterator);
		PluginInstance pluginInstance = PluginInstance.getInstance();
		// The connection decides which database helper runs, and for DB2 whether z/OS-only widgets
		// are used.
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(sqlIterator.getConnectionKey());
		newInput = new ToolItem(toolBar, SWT.PUSH);
		newInput.setImage(pluginInstance.getImage("icons/angelus/Workspace/New.png"));
		newInput.setToolTipText( NLS_Constants.TEXT_NEW_EDITOR+ " "+"(Ctrl+N)");
		newInput.addSelectionListener(itemListener);
		
		openFile = new ToolItem(toolBar, SWT.PUSH);
		openFile.setImage(pluginInstance.getImage("icons/angelus/Workspace/Open.png"));
		openFile.setToolTipText(NLS_Constants.TEXT_SQL_FILE + " " +"(Ctrl+O)");
		openFile.addSelectionListener(itemListener);
		
		// Drop-down items fire the same listener for both the button and its arrow; the handler
		// checks `event.detail` to tell them apart.
		saveFile = new ToolItem(toolBar, SWT.DROP_DOWN);
		saveFile.setImage(pluginInstance.getImage("icons/angelus/Workspace/Save.png"));
		saveFile.setToolTipText(NLS_Constants.LABEL_SAVE + " "+"(Ctrl+S)");
		saveFile.addSelectionListener(itemListener);
		
		saveAsExcel = new ToolItem(toolBar, SWT.DROP_DOWN);
		saveAsExcel.setImage(pluginInstance.getImage("icons/angelus/Workspace/ExcelSave.png"));
		saveAsExcel.setToolTipText(NLS_Constants.TOOLTIP_Save_To_Excel + " "+"(Shift+Ctrl+S)");
		saveAsExcel.addSelectionListener(itemListener);
		
	    // A connection whose kind matches none of the branches gets no schema, refresh or
	    // isolation controls, so those fields stay null.
	    new ToolItem(toolBar, SWT.SEPARATOR);
		
		// DB kind: 1=DB2, 3=ORACLE, 4=MYSQL, 5=MARIADB, 6=POSTGRES, 7=MSSQL, 8=TIBERO
		if(connInfo.getKindOfDB() == 1){
			createToolBarDB2(toolBar, itemListener);			
		}else if(connInfo.getKindOfDB() == 3){
			createToolBarORACLE(toolBar, itemListener);
		}else if(connInfo.getKindOfDB() == 4){
			createToolBarMYSQL(toolBar, itemListener);
		}else if(connInfo.getKindOfDB() == 5){
			createToolBarMARIADB(toolBar, itemListener);
		}else if(connInfo.getKindOfDB() == 6){
			createToolBarPOSTGRES(toolBar, itemListener);
		}else if(connInfo.getKindOfDB() == 7){
			createToolBarMSSQL(toolBar, itemListener);
		}else if(connInfo.getKindOfDB() == 8){
			createToolBarTIBERO(toolBar, itemListener);
		}

		paramSetting = new ToolItem(toolBar, SWT.CHECK);
		paramSetting.setImage(pluginInstance.getImage("icons/angelus/Workspace/ParamSetting.png"));
		paramSetting.setToolTipText(NLS_Constants.LABEL_SETTING_PARAMETERS);
		paramSetting.addSelectionListener(itemListener);
			
		sqlOutline = new ToolItem(toolBar, SWT.CHECK);
		sqlOutline.setImage(pluginInstance.getImage("icons/angelus/Workspace/SqlOutline.png"));
		sqlOutline.setToolTipText(NLS_Constants.LABEL_SQL_OUTLINE);
		sqlOutline.addSelectionListener(itemListener);
			
		new ToolItem(toolBar, SWT.SEPARATOR);
			
		// On DB2 for z/OS the quick reference item is a toggle; on every other connection it is a
		// plain button. The listener handles both styles the same way.
		if(connInfo.getKindOfDB() == 1 && connInfo.isConnectedToZOS()) {
			quickRef = new ToolItem(toolBar, SWT.CHECK);			
		}
		else {
			quickRef = new ToolItem(toolBar, SWT.PUSH);
		}
		quickRef.setImage(pluginInstance.getImage("icons/angelus/Workspace/ReferenceOfTable.png"));
		quickRef.setToolTipText(NLS_Constants.LABEL_QUICK_REFERENCE + " (F1)");
		quickRef.addSelectionListener(itemListener);
		
		// SQL History Related Code
		sqlHistory = new ToolItem(toolBar, SWT.PUSH);
		sqlHistory.setImage(pluginInstance.getImage("icons/angelus/Workspace/SQLHistory.png"));
		sqlHistory.setToolTipText(NLS_Constants.LABEL_SQL_HISTORY + " (Ctrl+H)");
		sqlHistory.addSelectionListener(itemListener);
				
		new ToolItem(toolBar, SWT.SEPARATOR);
			
		blockSelection = new ToolItem(toolBar, SWT.CHECK);
		blockSelection.setImage(pluginInstance.getImage("icons/angelus/Workspace/BlockSelection.png"));
		blockSelection.setToolTipText(NLS_Constants.TEXT_Block_Selection_Mode+" (Alt+C)");
		blockSelection.addSelectionListener(itemListener);
		
		sqlFormatting = new ToolItem(toolBar, SWT.DROP_DOWN);
		sqlFormatting.setImage(pluginInstance.getImage("icons/angelus/Workspace/Realign.png"));
		sqlFormatting.setToolTipText(NLS_Constants.LABEL_SQLFORMAT + " (Ctrl+L)");
		sqlFormatting.addSelectionListener(itemListener);
		
		toUpperCase = new ToolItem(toolBar, SWT.PUSH);
		toUpperCase.setImage(pluginInstance.getImage("icons/angelus/Workspace/ToUpperCase.png"));
		toUpperCase.setToolTipText(NLS_Constants.TEXT_Upper_Case +" (Shift+Ctrl+U)");
		toUpperCase.addSelectionListener(itemListener);
			
		toLowerCase = new ToolItem(toolBar, SWT.PUSH);
		toLowerCase.setImage(pluginInstance.getImage("icons/angelus/Workspace/ToLowerCase.png"));
		toLowerCase.setToolTipText(NLS_Constants.TEXT_Lower_Case +" (Shift+Ctrl+L)");
		toLowerCase.addSelectionListener(itemListener);
				
		lineUtils = new ToolItem(toolBar, SWT.PUSH);
		lineUtils.setImage(pluginInstance.getImage("icons/angelus/Workspace/Rtrim.png"));
		lineUtils.setToolTipText(NLS_Constants.TEXT_Line_Utils+" (Ctrl+U)");
		lineUtils.addSelectionListener(itemListener);
		
		highlightMarker = new ToolItem(toolBar, SWT.CHECK);
		highlightMarker.setImage(pluginInstance.getImage("icons/angelus/Workspace/HighlightMarker.png"));
		highlightMarker.setToolTipText(NLS_Constants.TOOLTIP_Highlight_Marker);
		highlightMarker.addSelectionListener(itemListener);
			
		editorSplitV = new ToolItem(toolBar, SWT.CHECK);
		editorSplitV.setImage(pluginInstance.getImage("icons/angelus/Workspace/SplitVertical.png"));
		editorSplitV.setToolTipText(NLS_Constants.TOOLTIP_EditorSplit_Vertical);
		editorSplitV.addSelectionListener(itemListener);
			
		editorSplitH = new ToolItem(toolBar, SWT.CHECK);
		editorSplitH.setImage(pluginInstance.getImage("icons/angelus/Workspace/SplitHorizontal.png"));
		editorSplitH.setToolTipText(NLS_Constants.TOOLTIP_EditorSplit_Horizontal);
		editorSplitH.addSelectionListener(itemListener);
			
		changeResultSash = new ToolItem(toolBar, SWT.CHECK);
		changeResultSash.setImage(pluginInstance.getImage("icons/angelus/Workspace/HorozontalSash.png"));
		changeResultSash.setToolTipText(NLS_Constants.TEXT_Sash_Change);
		changeResultSash.addSelectionListener(itemListener);
	}
	
	/**
	 * Adds the DB2 session controls. An optimization-level combo is added off z/OS, a degree combo
	 * on z/OS, and the schema combo and refresh button in both cases. An isolation combo is added
	 * unless the license customer name matches the pattern below. The `toolbarComp` parameter is
	 * not read; all widgets go onto the `toolBar` field.
	 */
	private void createToolBarDB2(Composite toolbarComp, SelectionListener listener) {
		TimerFocusListener focusListener = new TimerFocusListener();
		PluginInstance pluginInstance = PluginInstance.getInstance();
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(sqlIterator.getConnectionKey());
		
		ToolItem item = null;		
		// OPTIMIZATION LEVEL COMBO BOX
		if(connInfo.isConnectedToZOS() == false) {
			// A SEPARATOR tool item is used as a holder: setting its width and control embeds the
			// combo in the toolbar.
			item = new ToolItem(toolBar, SWT.SEPARATOR);
			cbLevel = new Combo(toolBar, SWT.READ_ONLY);
			cbLevel.setItems(new String[]{"0", "1", "2", "3", "5", "7", "9"});
			// Index 4 of the list above preselects "5".
			cbLevel.select(4);
			cbLevel.addSelectionListener(listener);
			// Read-only combo, so the text read on focus loss or selection is always one of the
			// listed numbers, and `Integer.parseInt` gets a valid value.
			cbLevel.addFocusListener(focusListener);
			cbLevel.setToolTipText(NLS_Constants.TOOLTIP_Optimization_level);
			item.setWidth(40);
			item.setControl(cbLevel);
			ResourceFactory.applyFont(cbLevel, "BASE_TEXT_FONT");
		}
		
		// CURRENT SCHEMA COMBO BOX
		item = new ToolItem(toolBar, SWT.SEPARATOR);
		// `DROP_DOWN` without `READ_ONLY` lets the user type a schema name. Typed text reaches the
		// iterator through the focus listener, not only through selection.
		cbSchema = new Combo(toolBar, SWT.DROP_DOWN);
		// Placeholder entry until `setSchemaList` replaces the contents.
		cbSchema.add("--------");
		cbSchema.pack();		
		cbSchema.addSelectionListener(listener);
		cbSchema.addFocusListener(focusListener);
		cbSchema.setToolTipText("Current Schema");
		item.setWidth(150);	
		item.setControl(cbSchema);
		ResourceFactory.applyFont(cbSchema, "BASE_TEXT_FONT");
		
		// DEGREE COMBO BOX
		if(connInfo.isConnectedToZOS()) {
			item = new ToolItem(toolBar, SWT.SEPARATOR);
			// Editable, so a value other than "1" or "ANY" can be typed. `setDegree` also appends
			// unknown values.
			cbDegree = new Combo(toolBar, SWT.DROP_DOWN);
			cbDegree.getLayout();
			cbDegree.add("1");
			cbDegree.add("ANY");
			cbDegree.select(0);
			cbDegree.pack();
			cbDegree.addSelectionListener(listener);
			cbDegree.addFocusListener(focusListener);
			cbDegree.setToolTipText("Current DEGREE");
			item.setWidth(50);
			item.setControl(cbDegree);
			ResourceFactory.applyFont(cbDegree, "BASE_TEXT_FONT");
		}	
		
		refresh = new ToolItem(toolBar, SWT.PUSH);
		refresh.setImage(pluginInstance.getImage("icons/angelus/major/Refresh_16.png"));
		refresh.setToolTipText(NLS_Constants.TOOLTIP_Schema_List_Refresh);
		refresh.addSelectionListener(listener);
		
		new ToolItem(toolBar, SWT.SEPARATOR);
		
		// The regex is case-insensitive and matches anywhere in the customer name. When it
		// matches, no isolation combo is created, so `getIsolation` returns -1 and
		// `setIsolationLevel` returns early.
		if( !pluginInstance.getLicenseInfo().getCustomerName().matches(".*(?i)(ExampleCustomer).*") ) {
			item = new ToolItem(toolBar, SWT.SEPARATOR);
			cbIsolation = new Combo(toolBar, SWT.DROP_DOWN | SWT.READ_ONLY);
			cbIsolation.add("CS");
			cbIsolation.add("UR");
			cbIsolation.pack();
			cbIsolation.addSelectionListener(listener);
			cbIsolation.addFocusListener(focusListener);
			cbIsolation.setToolTipText("Isolation Level");
			item.setWidth(50);	
			item.setControl(cbIsolation);
			cbIsolation.select(0);
			ResourceFactory.applyFont(cbIsolation, "BASE_TEXT_FONT");
			
			// Isolation Level 적용을 위한 Listener 추가
			cbIsolation.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					super.widgetSelected(e);
					
					String isoLevel = cbIsolation.getText().trim();
					sqlIterator.setCurrentIsolationLevel(isoLevel);
				}			
			});	
		}
	}
	
	/**
	 * Oracle gets only the editable schema combo and its refresh button; no isolation combo is
	 * created.
	 */
	private void createToolBarORACLE(Composite toolbarComp, SelectionListener listener) {		
		ToolItem item = null;
		
		// CURRENT SCHEMA COMBO BOX
		item = new ToolItem(toolBar, SWT.SEPARATOR);
		cbSchema = new Combo(toolBar, SWT.DROP_DOWN);
		cbSchema.add("--------");
		cbSchema.pack();		
		cbSchema.addSelectionListener(listener);
		// Each Oracle, MySQL, MariaDB, PostgreSQL and Tibero helper gives the schema combo its own
		// focus listener instance. The listener keeps no state, so separate instances behave the
		// same.
		cbSchema.addFocusListener(new TimerFocusListener());
		cbSchema.setToolTipText("Current Schema");
		item.setWidth(150);	
		item.setControl(cbSchema);
		ResourceFactory.applyFont(cbSchema, "BASE_TEXT_FONT");
		
		refresh = new ToolItem(toolBar, SWT.PUSH);
		refresh.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/Refresh_16.png"));
		refresh.setToolTipText(NLS_Constants.TOOLTIP_Schema_List_Refresh);
		refresh.addSelectionListener(listener);		
	}
	
	/**
	 * MySQL adds the schema combo, refresh button and a read-only isolation combo using the
	 * hyphenated spellings, which `getIsolation` recognizes.
	 */
	private void createToolBarMYSQL(Composite toolbarComp, SelectionListener listener) {		
		ToolItem item = null;
		
		// CURRENT SCHEMA COMBO BOX
		item = new ToolItem(toolBar, SWT.SEPARATOR);
		cbSchema = new Combo(toolBar, SWT.DROP_DOWN);
		cbSchema.add("--------");
		cbSchema.pack();		
		cbSchema.addSelectionListener(listener);
		cbSchema.addFocusListener(new TimerFocusListener());
		cbSchema.setToolTipText("Current Schema");
		item.setWidth(150);	
		item.setControl(cbSchema);
		ResourceFactory.applyFont(cbSchema, "BASE_TEXT_FONT");
		
		refresh = new ToolItem(toolBar, SWT.PUSH);
		refresh.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/Refresh_16.png"));
		refresh.setToolTipText(NLS_Constants.TOOLTIP_Schema_List_Refresh);
		refresh.addSelectionListener(listener);		
		
		new ToolItem(toolBar, SWT.SEPARATOR);
		
		TimerFocusListener focusListener = new TimerFocusListener();

		item = new ToolItem(toolBar, SWT.SEPARATOR);
		cbIsolation = new Combo(toolBar, SWT.DROP_DOWN | SWT.READ_ONLY);
		cbIsolation.add("READ-COMMITTED");
		cbIsolation.add("READ-UNCOMMITTED");
		cbIsolation.add("REPEATABLE-READ");
		cbIsolation.add("SERIALIZABLE");
		cbIsolation.pack();
		cbIsolation.addSelectionListener(listener);
		cbIsolation.addFocusListener(focusListener);
		cbIsolation.setToolTipText("Isolation Level");
		item.setWidth(150);	
		item.setControl(cbIsolation);
		// Selecting index 0 shows "READ-COMMITTED" as the starting value. `select` does not fire a
		// selection event, so the iterator is not told until the user changes it or
		// `setIsolationLevel` runs.
		cbIsolation.select(0);
		ResourceFactory.applyFont(cbIsolation, "BASE_TEXT_FONT");
		
		// Isolation Level 적용을 위한 Listener 추가
		cbIsolation.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				
				String isoLevel = cbIsolation.getText().trim();
				sqlIterator.setCurrentIsolationLevel(isoLevel);
			}			
		});	
	}
	
	/**
	 * Same controls and isolation spellings as the MySQL helper.
	 */
	private void createToolBarMARIADB(Composite toolbarComp, SelectionListener listener) {		
		ToolItem item = null;
		
		// CURRENT SCHEMA COMBO BOX
		item = new ToolItem(toolBar, SWT.SEPARATOR);
		cbSchema = new Combo(toolBar, SWT.DROP_DOWN);
		cbSchema.add("--------");
		cbSchema.pack();		
		cbSchema.addSelectionListener(listener);
		cbSchema.addFocusListener(new TimerFocusListener());
		cbSchema.setToolTipText("Current Schema");
		item.setWidth(150);	
		item.setControl(cbSchema);
		ResourceFactory.applyFont(cbSchema, "BASE_TEXT_FONT");
		
		refresh = new ToolItem(toolBar, SWT.PUSH);
		refresh.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/Refresh_16.png"));
		refresh.setToolTipText(NLS_Constants.TOOLTIP_Schema_List_Refresh);
		refresh.addSelectionListener(listener);		
		
		new ToolItem(toolBar, SWT.SEPARATOR);
		
		TimerFocusListener focusListener = new TimerFocusListener();

		item = new ToolItem(toolBar, SWT.SEPARATOR);
		cbIsolation = new Combo(toolBar, SWT.DROP_DOWN | SWT.READ_ONLY);
		cbIsolation.add("READ-COMMITTED");
		cbIsolation.add("READ-UNCOMMITTED");
		cbIsolation.add("REPEATABLE-READ");
		cbIsolation.add("SERIALIZABLE");
		cbIsolation.pack();
		cbIsolation.addSelectionListener(listener);
		cbIsolation.addFocusListener(focusListener);
		cbIsolation.setToolTipText("Isolation Level");
		item.setWidth(150);	
		item.setControl(cbIsolation);
		cbIsolation.select(0);
		ResourceFactory.applyFont(cbIsolation, "BASE_TEXT_FONT");
		
		// Isolation Level 적용을 위한 Listener 추가
		cbIsolation.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				
				String isoLevel = cbIsolation.getText().trim();
				sqlIterator.setCurrentIsolationLevel(isoLevel);
			}			
		});	
	}
	
	
	/**
	 * PostgreSQL adds the schema combo, refresh button and an isolation combo whose entries use
	 * spaces rather than hyphens.
	 */
	private void createToolBarPOSTGRES(Composite toolbarComp, SelectionListener listener) {		
		ToolItem item = null;
		
		// CURRENT SCHEMA COMBO BOX
		item = new ToolItem(toolBar, SWT.SEPARATOR);
		cbSchema = new Combo(toolBar, SWT.DROP_DOWN);
		cbSchema.add("--------");
		cbSchema.pack();		
		cbSchema.addSelectionListener(listener);
		cbSchema.addFocusListener(new TimerFocusListener());
		cbSchema.setToolTipText("Current Schema");
		item.setWidth(150);	
		item.setControl(cbSchema);
		ResourceFactory.applyFont(cbSchema, "BASE_TEXT_FONT");
		
		refresh = new ToolItem(toolBar, SWT.PUSH);
		refresh.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/Refresh_16.png"));
		refresh.setToolTipText(NLS_Constants.TOOLTIP_Schema_List_Refresh);
		refresh.addSelectionListener(listener);		
		
		new ToolItem(toolBar, SWT.SEPARATOR);
		
		TimerFocusListener focusListener = new TimerFocusListener();

		item = new ToolItem(toolBar, SWT.SEPARATOR);
		cbIsolation = new Combo(toolBar, SWT.DROP_DOWN | SWT.READ_ONLY);
		cbIsolation.add("READ COMMITTED");
		cbIsolation.add("READ UNCOMMITTED");
		cbIsolation.add("REPEATABLE READ");
		cbIsolation.add("SERIALIZABLE");
		cbIsolation.pack();
		cbIsolation.addSelectionListener(listener);
		cbIsolation.addFocusListener(focusListener);
		cbIsolation.setToolTipText("Isolation Level");
		item.setWidth(150);	
		item.setControl(cbIsolation);
		cbIsolation.select(0);
		ResourceFactory.applyFont(cbIsolation, "BASE_TEXT_FONT");
		
		// Isolation Level 적용을 위한 Listener 추가
		cbIsolation.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				
				String isoLevel = cbIsolation.getText().trim();
				sqlIterator.setCurrentIsolationLevel(isoLevel);
			}			
		});	
	}

	/**
	 * MSSQL gets no schema combo or refresh button, only an isolation combo with five entries that
	 * include SNAPSHOT.
	 */
	private void createToolBarMSSQL(Composite toolbarComp, SelectionListener listener) {		
		ToolItem item = null;
				
		TimerFocusListener focusListener = new TimerFocusListener();

		item = new ToolItem(toolBar, SWT.SEPARATOR);
		cbIsolation = new Combo(toolBar, SWT.DROP_DOWN | SWT.READ_ONLY);
		cbIsolation.add("READ COMMITTED");
		cbIsolation.add("READ UNCOMMITTED");
		cbIsolation.add("REPEATABLE READ");
		cbIsolation.add("SERIALIZABLE");
		cbIsolation.add("SNAPSHOT");
		cbIsolation.pack();
		cbIsolation.addSelectionListener(listener);
		cbIsolation.addFocusListener(focusListener);
		cbIsolation.setToolTipText("Isolation Level");
		item.setWidth(150);	
		item.setControl(cbIsolation);
		cbIsolation.select(0);
		ResourceFactory.applyFont(cbIsolation, "BASE_TEXT_FONT");
		
		// Isolation Level 적용을 위한 Listener 추가
		cbIsolation.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				
				String isoLevel = cbIsolation.getText().trim();
				sqlIterator.setCurrentIsolationLevel(isoLevel);
			}			
		});	
	}
	
	/**
	 * Tibero gets only the schema combo and refresh button.
	 */
	private void createToolBarTIBERO(Composite toolbarComp, SelectionListener listener) {
		ToolItem item = null;
		
		// CURRENT SCHEMA COMBO BOX
		item = new ToolItem(toolBar, SWT.SEPARATOR);
		cbSchema = new Combo(toolBar, SWT.DROP_DOWN);
		cbSchema.add("--------");
		cbSchema.pack();		
		cbSchema.addSelectionListener(listener);
		cbSchema.addFocusListener(new TimerFocusListener());
		cbSchema.setToolTipText("Current Schema");
		item.setWidth(150);	
		item.setControl(cbSchema);
		ResourceFactory.applyFont(cbSchema, "BASE_TEXT_FONT");
		
		refresh = new ToolItem(toolBar, SWT.PUSH);
		refresh.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/Refresh_16.png"));
		refresh.setToolTipText(NLS_Constants.TOOLTIP_Schema_List_Refresh);
		refresh.addSelectionListener(listener);	
	}
		
	/**
	 * Shows the given degree and pushes it to the iterator. It does nothing when there is no
	 * degree combo (any setup other than DB2 on z/OS) or the value is null or empty. For example,
	 * "4" is not among ["1", "ANY"], so it is appended and shown as the text; "ANY" is found at
	 * index 1 and selected.
	 */
	public void setDegree(String curDegree) {
		if(cbDegree == null || curDegree == null || curDegree.length() <= 0)
			return;
		
		int index = cbDegree.indexOf(curDegree);
		if(index == -1) {
			cbDegree.add(curDegree);
			cbDegree.setText(curDegree);
		}else {
			cbDegree.select(index);
		}
		
		sqlIterator.setCurrentDegree(curDegree);
	}
		
	/**
	 * Selects the matching isolation entry, or falls back to the first entry when the text is not
	 * listed (for example "RR" on a DB2 list of CS and UR shows CS). It only updates the combo and
	 * does not call the iterator.
	 */
	public void setIsolationLevel(String isoLevel) {
		if(cbIsolation == null || isoLevel == null || isoLevel.length() <= 0)
			return;
		
		int index = cbIsolation.indexOf(isoLevel);
		if(index == -1) {
			isoLevel = cbIsolation.getItem(0);
			cbIsolation.select(0);
		}else {
			cbIsolation.select(index);
		}
	}
	
	/**
	 * Replaces the schema list with trimmed names, then selects the current schema and pushes it
	 * to the iterator. A null list leaves the combo empty and skips the current schema. A current
	 * schema missing from the list is appended and selected: for example, [" A ", "B"] with "C "
	 * gives items A, B, C with C selected. A null or empty current schema leaves nothing selected
	 * and does not notify the iterator.
	 */
	public void setSchemaList(List<String> list, String currentSchema) {
		cbSchema.removeAll();
		if(list == null)
			return;
		
		Iterator iter = list.iterator();
		while(iter.hasNext()) {
			cbSchema.add(((String)iter.next()).trim());
		}
		
		if(currentSchema != null && currentSchema.length() > 0) {
			currentSchema = currentSchema.trim();
			int index = cbSchema.indexOf(currentSchema);
			if(index == -1) {
				cbSchema.add(currentSchema);
				cbSchema.select(cbSchema.indexOf(currentSchema));
			}
			else
				cbSchema.select(index);
			
			sqlIterator.setCurrentSchema(currentSchema);
		}
	}
	
	// CS=2, UR=1, RR=4, SERIALIZABLE=8, otherwise -1
	public int getIsolation() {
		int rtn = -1;
		if(cbIsolation != null) {
			if(cbIsolation.getText().equalsIgnoreCase("CS") || cbIsolation.getText().equalsIgnoreCase("READ-COMMITTED"))
				rtn = Connection.TRANSACTION_READ_COMMITTED;
			else if(cbIsolation.getText().equalsIgnoreCase("UR") || cbIsolation.getText().equalsIgnoreCase("READ-UNCOMMITTED"))
				rtn = Connection.TRANSACTION_READ_UNCOMMITTED;
			else if(cbIsolation.getText().equalsIgnoreCase("RR") || cbIsolation.getText().equalsIgnoreCase("REPEATABLE-READ"))
				rtn = Connection.TRANSACTION_REPEATABLE_READ;
			else if(cbIsolation.getText().equalsIgnoreCase("SERIALIZABLE"))
				rtn = Connection.TRANSACTION_SERIALIZABLE;			
		}
		
		return rtn;
	}
	
	//작업 스레드 실행시 각부 툴바 사용 가부를 결정한다.
	public void enableToolBarStatus(){
		Display.getDefault().syncExec(new Runnable(){
			public void run(){				
				boolean applyEnabled = true;
				if(sqlIterator.getSelectObjectComposite() == null) {
					applyEnabled = false;
				}
				
				// Each widget is checked for null and disposal because the set of widgets depends
				// on the database kind, and the view may be closed before the runnable executes.
				if(quickRef != null && !quickRef.isDisposed())
					quickRef.setEnabled(applyEnabled);
				
				if(sqlOutline != null && !sqlOutline.isDisposed())
					sqlOutline.setEnabled(applyEnabled);
				
				if(highlightMarker != null && !highlightMarker.isDisposed())
					highlightMarker.setEnabled(applyEnabled);
				
				if(blockSelection != null && !blockSelection.isDisposed())
					blockSelection.setEnabled(applyEnabled);
				
				if(sqlFormatting != null && !sqlFormatting.isDisposed())
					sqlFormatting.setEnabled(applyEnabled);
				
				if(toUpperCase != null && !toUpperCase.isDisposed())
					toUpperCase.setEnabled(applyEnabled);
				
				if(toLowerCase != null && !toLowerCase.isDisposed())
					toLowerCase.setEnabled(applyEnabled);
				
				if(lineUtils != null && !lineUtils.isDisposed())
					lineUtils.setEnabled(applyEnabled);
				
				if(sqlHistory != null && !sqlHistory.isDisposed())
					sqlHistory.setEnabled(applyEnabled);
				
				if(changeResultSash != null && !changeResultSash.isDisposed())
					changeResultSash.setEnabled(applyEnabled);
				
				if(editorSplitV != null && !editorSplitV.isDisposed())
					editorSplitV.setEnabled(applyEnabled);
				
				if(editorSplitH != null && !editorSplitH.isDisposed())
					editorSplitH.setEnabled(applyEnabled);

				// The second group reuses the flag, and adds the not-running condition only when a
				// composite exists.
				if(applyEnabled){
					applyEnabled = !sqlIterator.isRunning();
				}
				
				if(saveFile != null && !saveFile.isDisposed())
					saveFile.setEnabled(applyEnabled);
				
				if(saveAsExcel != null && !saveAsExcel.isDisposed())
					saveAsExcel.setEnabled(applyEnabled);
				
				if(paramSetting != null && !paramSetting.isDisposed())
					paramSetting.setEnabled(applyEnabled);
				
				if(cbDegree != null && !cbDegree.isDisposed())
					cbDegree.setEnabled(applyEnabled);
				
				if(cbIsolation != null && !cbIsolation.isDisposed())
					cbIsolation.setEnabled(applyEnabled);
				
				if(cbLevel != null && !cbLevel.isDisposed())
					cbLevel.setEnabled(applyEnabled);
				
				if(cbSchema != null && !cbSchema.isDisposed())
					cbSchema.setEnabled(applyEnabled);
				
				if(refresh != null && !refresh.isDisposed())
					refresh.setEnabled(applyEnabled);
			}
		});
	}
		
	/** SQL EDIT VIEW에서 ActiveEditorChange 속성에 대해서 각부 버튼의 상태를 설정한다.*/
	private void applyToolBarStatus(SQLIteratorCompositeModel objectModel){	
		if(objectModel == null)
			objectModel = new SQLIteratorCompositeModel(null);
		
		if(paramSetting != null && !paramSetting.isDisposed())
			paramSetting.setSelection(objectModel.isShowParamSetting());
		
		if(sqlOutline != null && !sqlOutline.isDisposed())
			sqlOutline.setSelection(objectModel.isShowSQLOutline());
		
		if(highlightMarker != null && !highlightMarker.isDisposed())
			highlightMarker.setSelection(objectModel.isHighlightMarker());
		
		if(blockSelection != null && !blockSelection.isDisposed())
			blockSelection.setSelection(objectModel.isBlockSelection());
		
		// 방향변경 스위치에 대해 active 상태에 따른 image 변화
		if(changeResultSash != null && !changeResultSash.isDisposed()) {
			boolean isHorizontal = objectModel.isResultHorizontal();
			changeResultSash.setSelection(isHorizontal);
			// Uses the same image rule as the click handler, so the icon matches the restored
			// selection after switching editors.
			if(isHorizontal) {
		    	changeResultSash.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/VerticalSash.png"));
		    }
		    else {
		    	changeResultSash.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/HorozontalSash.png"));
		    }				
		}
		
		if(editorSplitH != null && !editorSplitH.isDisposed())
			editorSplitH.setSelection(objectModel.isEditorSplitH());
		
		if(editorSplitV != null && !editorSplitV.isDisposed())
			editorSplitV.setSelection(objectModel.isEditorSplitV());

		enableToolBarStatus();		
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {		
		String property = evt.getPropertyName();

		if(property != null){
			if(property.equals("PROP_SQLITERATOR_EANBLE_TOOLBAR")){
				enableToolBarStatus();
				
			}else if(property.equals("PROP_SQLITERATOR_UPDATE_TOOLBAR")){
				Object source = evt.getSource();				
				if(source != null && source instanceof SQLIteratorComposite){
					SQLIteratorComposite objComposite = (SQLIteratorComposite)source;
					SQLIteratorCompositeModel objModel = objComposite.getModel();
					if(objModel != null){
						applyToolBarStatus(objModel);
					}
				}	
				
			}else if(property.equals("PROP_SQLITERATOR_ACTIVATED")){
				Object source = evt.getSource();
				if(source != null && source instanceof SQLIteratorComposite) {
					SQLIteratorComposite objComposite = (SQLIteratorComposite)source;
					SQLIteratorCompositeModel objModel = objComposite.getModel();
					if(objModel != null){
						applyToolBarStatus(objModel);
					}					
					enableToolBarStatus();
				}
			}else if(property.equals("PROP_SQLITERATOR_ADD_TAB")){
				if(sqlIterator != null) {
					sqlIterator.addTab();
				}
			}else if(property.equals("PROP_SQLITERATOR_OPEN_FILE")){
				if(sqlIterator != null) {
					sqlIterator.openFile();
				}
			}else if(property.equals("PROP_SQLITERATOR_SAVE_FILE")){
				if(sqlIterator != null) {
					sqlIterator.saveFile(false, null);
				}
				
			}else if(property.equals("PROP_SQLITERATOR_SQLHISTORY_DIALOG")){
				if(sqlIterator != null) {
					sqlIterator.openSqlHistoryDialog();
				}

			}
 		}
	}	
	
	/**
	 * One instance is shared by every item and combo, so `widgetSelected` tells them apart by
	 * comparing the source with the outer fields. It also lazily builds and caches the drop-down
	 * menus of the save, Excel and formatting items. The constructor argument is not stored; the
	 * listener reads the outer `sqlIterator` field.
	 */
	private class TimerSelectListener extends SelectionAdapter{
		private Menu sqlSaveMenu = null;
		private Menu excelsqlSaveMenu = null;
		private Menu sqlRealignMenu = null;
		
		public TimerSelectListener(SQLIterator timerSQL){
		}
		
		@Override
		public void widgetSelected(SelectionEvent event) {
			Object source = event.getSource();
			
			// The chain uses `equals` against each field. Fields that stay null for this database
			// kind never match, and the first match wins.
			if(source.equals(newInput)){
				sqlIterator.addTab();				
			}else if(source.equals(openFile)){
				sqlIterator.openFile();
			}else if(source.equals(saveFile)){
				sqlSave(event);				
			}else if(source.equals(saveAsExcel)){
				saveAsExcel(event);				
			}else if(source.equals(refresh)) {
				sqlIterator.refreshSchemaList();
			}else if(source.equals(quickRef)){
				sqlIterator.showObjectGeneralDialog();				
			}else if(source.equals(paramSetting)){
				// Assumes a selected composite exists. `enableToolBarStatus` disables this item
				// when there is none.
				sqlIterator.getSelectObjectComposite().showParamMarkSetting();				
			}else if(source.equals(sqlOutline)){
				sqlIterator.getSelectObjectComposite().showSqlOutline();			
			}else if(source.equals(changeResultSash)){
				// A check item has already toggled when this fires, so its selection is the new
				// orientation.
				boolean isHorizontal = changeResultSash.getSelection();
				sqlIterator.changeResultSash(isHorizontal);
				// 방향변경 스위치에 대해 active 상태에 따른 image 변화
			    if(isHorizontal) {
			    	changeResultSash.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/VerticalSash.png"));
			    }
			    else {
			    	changeResultSash.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/HorozontalSash.png"));
			    }
			}else if(source.equals(blockSelection)){
				sqlIterator.setBlockSelection(blockSelection.getSelection());
			}else if(source.equals(sqlFormatting)) {				
				sqlFormatting(event);
				
			}else if(source.equals(sqlHistory)){
				sqlIterator.openSqlHistoryDialog();
			}else if(source.equals(lineUtils)){
				sqlIterator.lineUtils();	
			}else if(source.equals(toUpperCase)){
				sqlIterator.toUpperCase();	
			}else if(source.equals(toLowerCase)){
				sqlIterator.toLowerCase();	
			}else if(source.equals(cbSchema)){				
				String schema = cbSchema.getText().trim();
				sqlIterator.setCurrentSchema(schema);	
			}else if(source.equals(cbDegree)){				
				String curDegree = cbDegree.getText().trim();
				sqlIterator.setCurrentDegree(curDegree);	
			}else if(source.equals(cbLevel)){				
				String optLevel = cbLevel.getText().trim();
				// The level combo is read-only, so its text is always one of the numeric entries
				// and parses.
				sqlIterator.setCurrentOptLevel(Integer.parseInt(optLevel));	
			}else if(source.equals(cbIsolation)){
				String isoLevel = cbIsolation.getText().trim();
				sqlIterator.setCurrentIsolationLevel(isoLevel);
	        }else if(source.equals(editorSplitH) || source.equals(editorSplitV)){
	        	// Keeps the two split toggles exclusive. For example, with vertical checked,
	        	// clicking horizontal leaves horizontal selected, clears vertical and sends
	        	// HORIZONTAL. Unchecking whichever was on leaves both off, and CLOSE is sent.
	        	int type = -1;
	        	
	        	// SWT.CLOSE = no split, SWT.HORIZONTAL = horizontal split, SWT.VERTICAL = vertical split
	        	if( editorSplitH.getSelection()==false && editorSplitV.getSelection()==false){
	        		type = SWT.CLOSE;
	        	}else if(source.equals(editorSplitH)){
	        		editorSplitV.setSelection(false);
	        		type = SWT.HORIZONTAL;
	        	}else if(source.equals(editorSplitV)){
	        		editorSplitH.setSelection(false);
	        		type = SWT.VERTICAL;
	        	}
	        	
	        	sqlIterator.editorSplit(type);
	        }else if(source.equals(highlightMarker)){
        		sqlIterator.setHighlightMarker(highlightMarker.getSelection());
        	}			
		}
		
		/**
		 * On the first call, builds the Excel drop-down menu with one check item backed by the
		 * connection's history entry. That call also pushes the stored preference to the iterator.
		 * Later toggles update both the history entry and the iterator. The arrow opens the menu
		 * just below the item; a click on the button runs the DDE export.
		 */
		private void saveAsExcel(SelectionEvent event){			
			if(excelsqlSaveMenu == null){
				PluginInstance pluginInstance = PluginInstance.getInstance();
				ConnectionInfo connInfo = pluginInstance.getConnectionInfo(sqlIterator.getConnectionKey());
				final ConnectionHistory connHistInfo = 
						pluginInstance.getConnectionHistoryInfo(connInfo.getConnName());				
				
				excelsqlSaveMenu = new Menu(toolBar.getShell());
		
				MenuItem menuItem = new MenuItem(excelsqlSaveMenu, SWT.CHECK);
				menuItem.setText(NLS_Constants.POPUP_With_Save_SQL);
				boolean isExcelSaveSQL = connHistInfo.isRunnerExcelSaveSQL();
				menuItem.setSelection( isExcelSaveSQL);
				sqlIterator.setExcelSaveWithSQL(isExcelSaveSQL);
				menuItem.addSelectionListener(new SelectionAdapter(){
					@Override
					public void widgetSelected(SelectionEvent e){
						MenuItem item = (MenuItem)e.getSource();
						connHistInfo.setRunnerExcelSaveSQL(item.getSelection());
						sqlIterator.setExcelSaveWithSQL( item.getSelection());
					}
				});
			}
						
			if(event.detail == SWT.ARROW){
				ToolItem toolItem = (ToolItem) event.widget;
				ToolBar toolBar = toolItem.getParent();
				Rectangle toolItemBounds = toolItem.getBounds();
				// The item's bounds are relative to the toolbar, so they are converted to display
				// coordinates. Adding the item height places the menu directly under the button.
				Point point = toolBar.toDisplay(new Point(toolItemBounds.x, toolItemBounds.y));
				excelsqlSaveMenu.setLocation(point.x, point.y + toolItemBounds.height);
				excelsqlSaveMenu.setVisible(true);				
			}else{
				sqlIterator.excelSaveAsDDE();
			}
		}
		
		/**
		 * Builds the save drop-down menu once. It has five entries in this order: Save As,
		 * separator, the disabled encoding label, the disabled newline label, and File Options. On
		 * each arrow click the two labels at indexes 2 and 3 are rebuilt from the current options,
		 * so changes made through File Options show up the next time the menu opens. A click on
		 * the button saves in place.
		 */
		private void sqlSave(SelectionEvent event){
			if(sqlSaveMenu == null){
				sqlSaveMenu = new Menu(toolBar.getShell());				
				MenuItem menuItem = new MenuItem(sqlSaveMenu, SWT.NONE);
				menuItem.setText(NLS_Constants.POPUP_Save_AS + "...");
				menuItem.addSelectionListener(new SelectionAdapter(){
					@Override
					public void widgetSelected(SelectionEvent e){						
						sqlIterator.saveFile(true, null);						
					}					
				});
				//구분선
				menuItem = new MenuItem(sqlSaveMenu, SWT.SEPARATOR);
				
				OptionsInstance optionsInstance = OptionsInstance.getInstance();
				
				String csName = (String)optionsInstance.getStyle("KEY_FILE_WRITE_CHARSET");
				Boolean isBom = (Boolean)optionsInstance.getStyle("KEY_FILE_SAVE_IS_BOM");
				StringBuffer sb = new StringBuffer();
				sb.append(NLS_Constants.TEXT_CURRENT_ENCODING).append(" : ");				
				// With no charset option set, the label shows "default" plus the JVM default
				// charset name. A BOM note is added only when a charset is set.
				if( csName != null) {
					sb.append( csName );
					if(isBom)
						sb.append("(").append(NLS_Constants.TEXT_WITH_BOM).append(")");
				}else{				
					sb.append(NLS_Constants.LABEL_DEFAULT).append("(").append(Charset.defaultCharset().name()).append(")");					
				}
				
				menuItem = new MenuItem(sqlSaveMenu, SWT.NONE);
				menuItem.setText(sb.toString());
				menuItem.setEnabled(false);
				
				String lineSepa = (String)optionsInstance.getStyle("KEY_FILE_WRITE_LINE_SEPA");
				sb = new StringBuffer();
				sb.append(NLS_Constants.TEXT_CURRENT_NEWLINE).append(" : ");
				// With no separator option set, the label names the system line separator through
				// `FileOptionsInfo`.
				if( lineSepa != null ) {
					sb.append( lineSepa );
				}else{					
					sb.append(NLS_Constants.LABEL_DEFAULT).append("(")
					.append(FileOptionsInfo.getLineSepaName(System.getProperty("line.separator"))).append(")");
				}
				
				menuItem = new MenuItem(sqlSaveMenu, SWT.NONE);
				menuItem.setText(sb.toString());
				menuItem.setEnabled(false);
							
				menuItem = new MenuItem(sqlSaveMenu, SWT.NONE);
				menuItem.setText(NLS_Constants.TITLE_FILE_OPTIONS);
				menuItem.addSelectionListener(new SelectionListener(){
					public void widgetSelected(SelectionEvent e) {
						// Opens a one-page preference dialog holding only the file options page,
						// parented to the toolbar's shell.
						IPreferencePage page = new FileOptionsPreferencePage(NLS_Constants.TITLE_FILE_OPTIONS);					
						PreferenceManager mgr = new PreferenceManager();
						IPreferenceNode node = new PreferenceNode("Encoding", page);
						mgr.addToRoot(node);
						PreferenceDialog dialog = new PreferenceDialog(toolBar.getShell(), mgr);
						dialog.create();
						dialog.setMessage(page.getTitle());
						dialog.open();						
					}

					public void widgetDefaultSelected(SelectionEvent e) {						
					}					
				});
			}
			if(event.detail == SWT.ARROW){
				
				// The count check confirms the menu still has the layout built above, so indexes 2
				// and 3 are the encoding and newline labels.
				if(sqlSaveMenu.getItemCount() == 5){
					OptionsInstance optionsInstance = OptionsInstance.getInstance();
					
					String csName = (String)optionsInstance.getStyle("KEY_FILE_WRITE_CHARSET");
					Boolean isBom = (Boolean)optionsInstance.getStyle("KEY_FILE_SAVE_IS_BOM");
					StringBuffer sb = new StringBuffer();
					sb.append(NLS_Constants.TEXT_CURRENT_ENCODING).append(" : ");				
					if( csName != null) {
						sb.append( csName );
						if(isBom)
							sb.append("(").append(NLS_Constants.TEXT_WITH_BOM).append(")");
					}else{				
						sb.append(NLS_Constants.LABEL_DEFAULT).append("(").append(Charset.defaultCharset().name()).append(")");					
					}		
					sqlSaveMenu.getItem(2).setText(sb.toString());
					
					String lineSepa = (String)optionsInstance.getStyle("KEY_FILE_WRITE_LINE_SEPA");
					sb = new StringBuffer();
					sb.append(NLS_Constants.TEXT_CURRENT_NEWLINE).append(" : ");
					if( lineSepa != null ) {
						sb.append( lineSepa );
					}else{					
						sb.append(NLS_Constants.LABEL_DEFAULT).append("(")
						.append(FileOptionsInfo.getLineSepaName(System.getProperty("line.separator"))).append(")");
					}
					sqlSaveMenu.getItem(3).setText(sb.toString() );
				}
				ToolItem toolItem = (ToolItem) event.widget;
				ToolBar toolBar = toolItem.getParent();
				Rectangle toolItemBounds = toolItem.getBounds();
				Point point = toolBar.toDisplay(new Point(toolItemBounds.x, toolItemBounds.y));
				sqlSaveMenu.setLocation(point.x, point.y + toolItemBounds.height);
				sqlSaveMenu.setVisible(true);				
			}else{
				sqlIterator.saveFile(false, null);
			}
		}
		
		/**
		 * Caches a drop-down menu whose single entry opens the SQL format preference page. The
		 * arrow shows that menu; a click on the button formats the SQL.
		 */
		private void sqlFormatting(SelectionEvent event){
			if(sqlRealignMenu == null){
				sqlRealignMenu = new Menu(toolBar.getShell());				
				MenuItem menuItem = new MenuItem(sqlRealignMenu, SWT.NONE);
				menuItem.setText(NLS_Constants.LABEL_SETTING);
				menuItem.addSelectionListener(new SelectionAdapter(){					
					@Override
					public void widgetSelected(SelectionEvent e){
						IPreferencePage page = new SQLFormatPreferencePage("SQL Format");					
						PreferenceManager mgr = new PreferenceManager();
						IPreferenceNode node = new PreferenceNode("1", page);
						mgr.addToRoot(node);
						PreferenceDialog dialog = new PreferenceDialog(toolBar.getShell(), mgr);
						dialog.create();
						dialog.setMessage(page.getTitle());
						dialog.open();
					}
				});
			}
			if(event.detail == SWT.ARROW){
				ToolItem toolItem = (ToolItem) event.widget;
				ToolBar toolBar = toolItem.getParent();
				Rectangle toolItemBounds = toolItem.getBounds();
				Point point = toolBar.toDisplay(new Point(toolItemBounds.x, toolItemBounds.y));
				sqlRealignMenu.setLocation(point.x, point.y + toolItemBounds.height);
				sqlRealignMenu.setVisible(true);				
			}else{
				sqlIterator.sqlFormatting();
			}
		}		
	}
	
	/**
	 * Commits combo text when a combo loses focus, so a typed schema or degree reaches the
	 * iterator without a selection event. It keeps no state, which is why the helpers can create
	 * several instances.
	 */
	private class TimerFocusListener implements FocusListener {		
		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
		 */
		public void focusGained(FocusEvent e) {
			
		}

		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
		 */
		public void focusLost(FocusEvent e) {
			Object source = e.getSource();
			
			if(source.equals(cbSchema)) {
				String curSchema = cbSchema.getText().trim();
				sqlIterator.setCurrentSchema(curSchema);
			}else if(source.equals(cbDegree)) {
				String curDegree = cbDegree.getText().trim();
				sqlIterator.setCurrentDegree(curDegree);	
			}else if(source.equals(cbIsolation)) {
				String curIsoLevel = cbIsolation.getText().trim();
				sqlIterator.setCurrentIsolationLevel(curIsoLevel);	
			}else if(source.equals(cbLevel)) {
				// As in the selection listener, the level text comes from a read-only numeric
				// list, so parsing succeeds.
				String curOptLevel = cbLevel.getText().trim();
				sqlIterator.setCurrentOptLevel(Integer.parseInt(curOptLevel));	
			}
		}
	}
}
