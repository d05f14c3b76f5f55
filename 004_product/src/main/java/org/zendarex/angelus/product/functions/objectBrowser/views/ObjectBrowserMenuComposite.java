/*
 * Builds an SWT panel that shows a catalog menu tree for one database connection and turns a
 * double-clicked menu entry into an SQL action. setConnInfo drives the rest: it stores the
 * connection in the model, lays out the widgets, picks a menu XML resource by database kind and
 * connected version, loads it into the tree, and fills the database combo (MSSQL) or SQLID combo
 * (DB2). A double-click creates the entry's action class by reflection, copies schema, ids,
 * connection key, target and row count into it, then runs it in the background or hands it to the
 * target. The tree's selection listener and the label provider share the selected flag on each
 * MenuItemNode to switch foreground colors, and the combo listeners push user changes back to the
 * catalog connection.
 */
package org.zendarex.angelus.product.functions.objectBrowser.views;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.common.listener.UpperCaseVerifyListenerListener;
import org.zendarex.angelus.product.connections.models.xml.menu.MenuItemNode;
import org.zendarex.angelus.product.connections.models.xml.menu.MenuSelectItem;
import org.zendarex.angelus.product.connections.views.NextVisibleDisplayInfo;
import org.zendarex.angelus.product.core.info.ConnectionAuthInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoDB2;
import org.zendarex.angelus.product.core.info.ConnectionInfoMSSQL;
import org.zendarex.angelus.product.core.info.ConnectionInfoORACLE;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.actions.IObjectBrowserSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectBrowserViewAction;
import org.zendarex.angelus.product.functions.objectBrowser.models.ObjectBrowserMenuModel;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.info.IConnectionBaseInfo;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class ObjectBrowserMenuComposite extends Composite implements IExported {
	
	private static final String MENU_INDICATOR = "TARGET_VIEWID";
	
	/**
	 * Points at this composite so the inner listener classes can reach its shell when they open
	 * error dialogs.
	 */
	private ObjectBrowserMenuComposite self = null;
	private ObjectBrowserMenuModel model 	= null;		
	private ISqlActionTarget	target 		= null;
	private TreeViewer 			catalogMenuTreeViewer = null;
	/**
	 * Node last flagged as selected by the post-selection listener, kept so its flag can be
	 * cleared when the selection moves to another node.
	 */
	private MenuItemNode		menuTreeSelectedItem = null;
	/**
	 * Created only for DB2 connections and null otherwise; setConnInfo skips SQLID handling while
	 * it is null.
	 */
	private Combo				sqlIDCombo			= null;		
	/**
	 * Created only when init sees an MSSQL connection; setConnInfo fills it only when it is not
	 * null.
	 */
	private Combo				databaseCombo		= null;		//MSSQL	
	/**
	 * True until the first double-click; on that click an Oracle connection's catalog schema is
	 * set to its upper-cased user, and later clicks keep whatever catalog schema is then recorded.
	 */
	private boolean				isFirst				= true; 	

	/**
	 * Creates the composite; its widgets are built when a connection is set.
	 */
	public ObjectBrowserMenuComposite(Composite parent, int style) {
		super(parent, style);
		this.self 	= this;
		model 		= new ObjectBrowserMenuModel();	
	}

	/**
	 * Every action built here gets this target, and entries that are not executed right away are
	 * passed to target.receive, so this must be set before the user double-clicks an entry.
	 */
	public void setTarget(ISqlActionTarget target){
		this.target = target;
	}

	/**
	 * Reads the database kind from the model, so model.setConnectionInfo must run first. Children
	 * are stacked in one column with no margins: the database combo on top for MSSQL, then the
	 * tree, then the SQLID combo for DB2.
	 */
	private void init(Composite parent) {
				
		GridLayout gridLayout = new GridLayout(1, false); 
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing  = 2;
		gridLayout.marginTop	= 0;
		gridLayout.marginBottom	= 0;
		gridLayout.marginLeft	= 0;
		gridLayout.marginRight	= 0;  		
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		
		parent.setLayout(gridLayout);

		// For MSSQL...
		if ( this.model.getConnectionInfo().getKindOfDB() == 7) {
			// Created before the tree so it appears above it in the single-column layout.
			this.createDatabaseCombo(parent);
		}
		// Make Object Browser Menu Composite
		this.makeObjectBrowserMenuComposite(parent);
		
		// Create SQL ID Combo Box if the connection to DB2 Database Server.
		if ( this.model.getConnectionInfo().getKindOfDB() == 1) { 
			// Created after the tree so it appears below it.
			this.createSqlIDCombo(parent);
		}

		ResourceFactory.applyThemeDarkCompositeColor(parent);
		
	}
	
	/**
	 * Editable drop-down, so the user can type an SQLID that is not listed. One listener instance
	 * receives both selection and focus events; only losing focus applies the typed value.
	 */
	private void createSqlIDCombo(Composite parent) {
		
		SqlIdComboListener listener= new SqlIdComboListener();
				
		this.sqlIDCombo = new Combo(parent,SWT.DROP_DOWN);
		this.sqlIDCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		this.sqlIDCombo.addVerifyListener(new UpperCaseVerifyListenerListener());
		this.sqlIDCombo.addSelectionListener(listener);
		this.sqlIDCombo.addFocusListener(listener);		
		this.sqlIDCombo.setToolTipText("SQLID");
		ResourceFactory.applyFont(this.sqlIDCombo,"BASE_TEXT_FONT");
		
	}

	/**
	 * Read-only, so only listed database names can be chosen; both a selection and losing focus
	 * call selectDatabase.
	 */
	private void createDatabaseCombo(Composite parent) {
		
		DatabaseComboListener listener= new DatabaseComboListener();
				
		this.databaseCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		this.databaseCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		this.databaseCombo.addSelectionListener(listener);
		this.databaseCombo.addFocusListener(listener);		
		this.databaseCombo.setToolTipText("Database");
		ResourceFactory.applyFont(this.databaseCombo,"BASE_TEXT_FONT");
		
	}
	
	/**
	* Creates the object browser menu tree and its listeners.
	*/
	private void makeObjectBrowserMenuComposite(Composite parent) {
			
		// The tree gets its own composite that grabs extra space both ways, while the combos grab
		// only horizontally, so they keep their natural height and the tree takes the rest.
		Composite composite = new Composite(parent, SWT.NONE);

		//Sets Parent Composite Layout Information.
			GridLayout layout = new GridLayout(1, false);
			layout.horizontalSpacing = 0;
			layout.marginBottom = 1;
			layout.marginHeight = 0;
			layout.marginLeft = 1;
			layout.marginRight = 1;
			layout.marginTop = 0;
			layout.marginWidth = 0;
			layout.verticalSpacing = 0;

			composite.setLayout(layout);
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Uses the system title background color only when the display returns one.
		Color c = composite.getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND);
		if (c != null){
			composite.setBackground(c);
		}

		
		this.catalogMenuTreeViewer = new TreeViewer(composite, SWT.NULL);
		this.catalogMenuTreeViewer.setContentProvider(new MenuTreeViewerContentProvider());
		this.catalogMenuTreeViewer.setLabelProvider(new MenuTreeViewerLabelProvider());
		this.catalogMenuTreeViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	
		ResourceFactory.applyTreeColor(this.catalogMenuTreeViewer.getControl());		
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(this.catalogMenuTreeViewer);
		
		// Clears the selected flag on the previous node and sets it on the new one; getForeground
		// in the label provider reads this flag to choose the selected or unselected color. If the
		// new selection is not a MenuItemNode, the old node stays cleared but remains in the
		// field.
		this.catalogMenuTreeViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
		    public void selectionChanged(SelectionChangedEvent event) {
				if ( menuTreeSelectedItem != null ) {
					menuTreeSelectedItem.setSelected(false);
				}
		        Object obj = ((IStructuredSelection)event.getSelection()).getFirstElement();
				if ( obj instanceof MenuItemNode ) {
					menuTreeSelectedItem = (MenuItemNode)obj;
					menuTreeSelectedItem.setSelected(true);
				}
		    }
		});			
		
		// Turns a double-clicked menu entry into a configured IObjectBrowserSqlAction; entries
		// with no action class name, or with a class that does not implement that interface, do
		// nothing.
		this.catalogMenuTreeViewer.addDoubleClickListener(new IDoubleClickListener(){
		    PluginInstance pluginInstance = PluginInstance.getInstance();
			public void doubleClick(DoubleClickEvent event){
				Object obj = ((IStructuredSelection)event.getSelection()).getFirstElement();		    
		    	if ( obj instanceof MenuItemNode ) {
		    		MenuItemNode menuItem = (MenuItemNode)obj;
		    		String actionClass = menuItem.getAction();
		    		if ( actionClass != null && actionClass.length()> 0) {
		    			try {
		    				// Needs an accessible no-argument constructor; a missing class or a
		    				// failed instantiation is only printed to standard error.
		    				Object object = Class.forName(actionClass).newInstance();
		    				if ( object instanceof IObjectBrowserSqlAction ) {
		    					IObjectBrowserSqlAction action = (IObjectBrowserSqlAction) object;
		    						if ( menuItem.getSelected() != null && menuItem.getSelected().getIcon() != null)
		    							action.setImage(pluginInstance.getImage(menuItem.getSelected().getIcon()));
		    					
		    					ConnectionInfo connInfo = model.getConnectionInfo();
					    		String schema = null;		
					    		// Runs once per composite: for Oracle the schema defaults to the
					    		// upper-cased user and is also written back as the catalog schema.
					    		if( isFirst) {
					    			if ( connInfo instanceof ConnectionInfoORACLE) {
					    				schema = ((ConnectionInfoORACLE)connInfo).getUser().toUpperCase();
					    				((ConnectionInfoORACLE)connInfo).setCatalogSchema(schema);
					    			}
					    			isFirst = false;
					    		}
					    		// For any connection implementing ICatalogConnectionInfo, the
					    		// recorded catalog schema replaces the value chosen above.
					    		if ( connInfo instanceof ICatalogConnectionInfo) {
					    			schema = ((ICatalogConnectionInfo)connInfo).getCatalogSchema();	    			
					    		}				    		
					    		// The schema key is put only when a non-empty schema is known and
					    		// removed otherwise, so the action never carries an empty schema
					    		// entry.
					    		HashMap param = action.getParameterMap();
						    	if ( schema != null && schema.length()> 0 ){
									param.put("__SCHEMA__", schema);	
						    	} else {
									param.remove("__SCHEMA__");					    		
						    	}
		    					action.setText(menuItem.getText());
						    	action.setId(menuItem.getId());								    							    							    							    	
						    	action.setSqlId(menuItem.getSqlId());		
						    	action.setBulk(menuItem.isBulk());
						    	action.setConnectionKey(connInfo.getConnectionKey());
						    	action.setTarget(target);							    	
						    	OptionsInstance optionsInstance = OptionsInstance.getInstance();						    	
						    	// The row count is one more than the configured catalog fetch
						    	// count, for example "100" gives 101; with no setting it is 101. A
						    	// non-numeric setting throws NumberFormatException, which none of
						    	// the catch clauses here handle.
						    	String fetchCnt = (String)optionsInstance.getStyle("KEY_CATALOG_FETCH_CNT");
						    	if ( fetchCnt != null) {
						    		action.setRowCnt(Integer.parseInt(fetchCnt)+1);
						    	} else {
						    		action.setRowCnt(101);					    		
						    	}
						    	// Entries flagged for execution run on a background thread named
						    	// "Object Browser"; the rest are passed to the target with a null
						    	// second argument.
						    	if ( menuItem.isExecute() ) {
							    	try {
							    		ThreadDispatcher.async(action,"Object Browser");	
									} catch (Exception e) {
										e.printStackTrace();
									}		    			
						    	} else {
						    		target.receive(action,null);
						    	}
		    				}
		    			} catch (InstantiationException e1) {
							e1.printStackTrace();
						} catch (IllegalAccessException e1) {
							e1.printStackTrace();
						} catch (ClassNotFoundException e1) {
							e1.printStackTrace();
						}
		    		}
		    	}
			}
		});					
	}

	/**
	 * Sets Database Connection Information and Create Interface Catalog Menu
	 * @param  connInfo connInfo
	 */
	public void setConnInfo(ConnectionInfo connInfo) {
		// A null connection only empties the tree. Otherwise the model is set before init because
		// init reads the database kind from it.
		if (connInfo != null ) {
			ConnectionAuthInfo authInfo = connInfo.getAuthInfo();
			model.setConnectionInfo(connInfo);
			init(this);
			
			// The menu is loaded only when catalog search is usable for this connection, and only
			// then is a pending next display checked against the freshly loaded menu.
			if ( authInfo.getCatalogAuthInfo().isUsableSearch() ){
				makeCatalogMenuTree(connInfo);
				this.showNextVisibleDisplay();
			} else {
				clearCatalogMenuTree();				
			}
			
			// For Database...
			if (  databaseCombo != null ) {
				// Starts from the lower-cased configured database name; for MSSQL it is replaced
				// by the server's current database, and if reading the list or current name
				// throws, the configured name stays.
				String database = connInfo.getDatabase().toLowerCase();
				if ( connInfo.getKindOfDB() == 7) { // MSSQL
					ConnectionInfoMSSQL connInfoMSSQL =  (ConnectionInfoMSSQL)connInfo;
					Connection conn = null;
					List dbList = null;
					try {
						conn = connInfoMSSQL.getCatalogConnection();
						dbList =connInfoMSSQL.getDatabaseList(conn);
						database = connInfoMSSQL.getCurrentDatabase(conn);
					} catch (Exception e) {
							e.printStackTrace();
						} 
					
					if ( dbList != null && dbList.size() > 0) {
						Iterator iter = dbList.iterator();
						while ( iter.hasNext() ){
							String dbName = (String)iter.next();		
							databaseCombo.add(dbName);
						}
					}
				} else {
					if ( database == null && connInfo.getDatabase().toLowerCase() != null ){
						database = connInfo.getDatabase().toLowerCase();
					}					
				}

				// A name that is not listed is appended and then selected, so the combo shows the
				// current database; for example, list [master, sales] with current "sales" selects
				// index 1.
				if ( database != null ) {
					if ( databaseCombo.indexOf(database) < 0)
						databaseCombo.add(database);
					if (databaseCombo != null && databaseCombo.indexOf(database)!= -1 ) {
						databaseCombo.select(databaseCombo.indexOf(database));
					}
				}							
			}

			// For SQLID...
			if ( sqlIDCombo  != null ) {
				// For DB2 the recorded catalog SQL ID wins; when none is recorded the upper-cased
				// user is used. The value is added if missing and then selected.
				String sqlId = connInfo.getUser().toUpperCase();
				if ( connInfo.getKindOfDB() == 1) { // DB2
					ConnectionInfoDB2 connInfoDB2 =  (ConnectionInfoDB2)connInfo;
					sqlId = connInfoDB2.getCatalogSqlId();
					if ( sqlId == null && connInfoDB2.getUser() != null ){
						sqlId = connInfoDB2.getUser().toUpperCase();
					}					
				} else {
					if ( sqlId == null&& connInfo.getUser() != null ){
						sqlId = connInfo.getUser();
					}
					
				}
	
				if ( sqlId != null ) {
					if ( sqlIDCombo.indexOf(sqlId) < 0)
						sqlIDCombo.add(sqlId);
					if (sqlIDCombo != null && sqlIDCombo.indexOf(sqlId)!= -1 ) {
						sqlIDCombo.select(sqlIDCombo.indexOf(sqlId));
					}
				}
			}
					
		} else {
			clearCatalogMenuTree();			
		}
		
	}

	/**
	 * Show Automatically next catalog selected display.
	 */
	private void showNextVisibleDisplay(){
		// Consumes a pending next-display request from PluginInstance, clearing it right away so
		// it runs at most once, even when its id matches no menu entry. The node found by that id
		// in the loaded menu supplies text, icon, id and SQL id for an ObjectBrowserViewAction,
		// which then runs on a background thread with the request's parameters.
		PluginInstance pluginInstance = PluginInstance.getInstance();
		NextVisibleDisplayInfo nextDisplayInfo = pluginInstance.getNextDisplayInfo();
		if ( nextDisplayInfo != null ){
			String nextVisibleId = nextDisplayInfo.getDisplayID();
			final HashMap nextVisibleParam = nextDisplayInfo.getDisplayParam();
			pluginInstance.setNextDisplayInfo(null);
			if ( nextVisibleId != null ){
				MenuItemNode root = model.getCatalogMenuItem();	
				final String connectionKey = model.getConnectionInfo().getConnectionKey();				
				if ( root != null ){
					final MenuItemNode menuItemNode = root.getMenuItem(nextVisibleId);		
					if ( menuItemNode != null ){
						final ObjectBrowserViewAction action = new ObjectBrowserViewAction();
						if ( nextVisibleParam != null ){
							action.setParameterMap(nextVisibleParam);
						}
						action.setConnectionKey(connectionKey);						
						action.setText(menuItemNode.getText());
						action.setImage(pluginInstance.getImage(menuItemNode.getSelected().getIcon()));		
						action.setId(menuItemNode.getId());								    							    							    							    	
						action.setSqlId(menuItemNode.getSqlId());								    	
						action.setTarget(this.target);								    							    	
						try {
							ThreadDispatcher.async(new Runnable() {
								public void run() {
									action.run();									
								}
							}, "InterfaceCatalog");
						} catch (Exception e) {
							e.printStackTrace();
						}		    			
					}
				}
			}
		}
	}

	/**
	 * Returns the object browser menu model.
	 * @return     ObjectBrowserMenuModel
	 */
	public ObjectBrowserMenuModel getModel(){
		return this.model;
	}

	/**
	 * Returns Interface Catalog Menu TreeViewer.
	 * @return     TreeViewer
	 */
	public TreeViewer getMenuTreeViewer(){
		return this.catalogMenuTreeViewer;
	}
	
	/**
	 * Make Interface Catalog Menu Tree Viewer 
	 * with selected target product and database server type. 
	 * @param  connInfo IConnectionBaseInfo  
	 */
	private void makeCatalogMenuTree(IConnectionBaseInfo connInfo) {
		
		// DB2 picks z/OS, LUW before 9.5, or LUW 9.5 and later: version 9.1 gives menuLUW, while
		// 9.5 or 10.1 gives menuLUW_V95. Oracle picks the DBA menu when DBA is granted. Any other
		// kind leaves the path null, and it is passed to loadCatalogMenu as is.
		String catalogMenuXMLFile = null;
		if ( connInfo.getKindOfDB() == 1) { //DB2
			
			if ( connInfo.isConnectedToZOS()) {
				catalogMenuXMLFile = "org/zendarex/angelus/product/connections/data/menu/menuZOS.xml";
			} else if ( connInfo.getConnectedMajorVersion() < 9 
						|| ( connInfo.getConnectedMajorVersion() == 9 && connInfo.getConnectedMinorVersion() < 5) ) {
				catalogMenuXMLFile = "org/zendarex/angelus/product/connections/data/menu/menuLUW.xml";
			} else {
				catalogMenuXMLFile = "org/zendarex/angelus/product/connections/data/menu/menuLUW_V95.xml";
			}
		} else if ( connInfo.getKindOfDB() == 3) { //Oracle
			ConnectionInfoORACLE  connInfoORACLE = (ConnectionInfoORACLE)connInfo;
			if ( connInfoORACLE.isGrantedDBA() ) {
				catalogMenuXMLFile = "org/zendarex/angelus/product/connections/data/menu/menuORA_DBA.xml";
			} else {
				catalogMenuXMLFile = "org/zendarex/angelus/product/connections/data/menu/menuORA.xml";
			}
		} else if ( connInfo.getKindOfDB() == 4) { //MySQL
			catalogMenuXMLFile = "org/zendarex/angelus/product/connections/data/menu/menuMYSQL.xml";
		} else if ( connInfo.getKindOfDB() == 5) { //MariaDB
			catalogMenuXMLFile = "org/zendarex/angelus/product/connections/data/menu/menuMARIADB.xml";
		} else if ( connInfo.getKindOfDB() == 6) { //Postgres
			catalogMenuXMLFile = "org/zendarex/angelus/product/connections/data/menu/menuPOSTGRES.xml";
		} else if ( connInfo.getKindOfDB() == 7) { //MSSQL
			catalogMenuXMLFile = "org/zendarex/angelus/product/connections/data/menu/menuMSSQL.xml";
		} else if ( connInfo.getKindOfDB() == 8) { //Tibero
			catalogMenuXMLFile = "org/zendarex/angelus/product/connections/data/menu/menuTIBERO.xml";
		} 
			
		if( this.catalogMenuTreeViewer != null ) {
			// Expands every level so all entries are visible without clicking.
			this.catalogMenuTreeViewer.setInput(this.model.loadCatalogMenu(catalogMenuXMLFile));
			this.catalogMenuTreeViewer.expandAll();
		}
		
	}

	
	/**
	 * Clear Interface Catalog Menu Tree Viewer. 
	 */
	private void clearCatalogMenuTree() {
			
		// A null input makes the content provider return no elements, so the tree shows nothing.
		if( this.catalogMenuTreeViewer != null ) {
			this.catalogMenuTreeViewer.setInput(null);
		}
		
	}

	/**
	 * Serves the menu as a tree whose input node itself is hidden: getElements returns the input's
	 * children, not the input.
	 */
	class MenuTreeViewerContentProvider implements IStructuredContentProvider, ITreeContentProvider {
		
		private MenuItemNode invisibleRoot;

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if ( oldInput == null || !oldInput.equals(newInput) ){
				invisibleRoot = (MenuItemNode)newInput;
			}
		}
		public void dispose() {
		}
		public Object[] getElements(Object parent) {
			return getChildren(parent);
		}
		public Object getParent(Object child) {
			return null;
		}
		/**
		 * Keeps only children marked visible whose version rule accepts the connection's connected
		 * version; any non-node parent yields an empty array.
		 */
		public Object[] getChildren(Object parent) {
			
			if ( parent instanceof MenuItemNode ) {
				ArrayList visibleChilds = new ArrayList(1);				
				List list = ((MenuItemNode)parent).getChilds();
				Iterator iter = list.iterator();
				while ( iter.hasNext()) {
					MenuItemNode menuItem = (MenuItemNode)iter.next(); 
					ConnectionInfo connInfo = model.getConnectionInfo();
					if ( menuItem.isVisible() && menuItem.isApplyVersion(connInfo.getConnectedVersion()) ) {
						visibleChilds.add(menuItem);
					}
				}
				return visibleChilds.toArray();
			}			
			
			return new Object[0];
		}
		/**
		 * Uses isLeaf rather than the visibility filter, so a node whose children are all filtered
		 * out may still show an expand indicator and then list nothing.
		 */
		public boolean hasChildren(Object parent) {
			if( parent instanceof MenuItemNode ) {
				return !((MenuItemNode)parent).isLeaf();
			}
			return false;
		}
	}

	/**
	 * Label text and icon come from the node; the icon comes from its selected-state item, and the
	 * foreground color follows the node's selected flag.
	 */
	class MenuTreeViewerLabelProvider extends LabelProvider implements IColorProvider{
	     
		PluginInstance pluginInstance = PluginInstance.getInstance();
		
		public MenuTreeViewerLabelProvider(){}		
		
		public String getText(Object obj) {
			if ( obj instanceof MenuItemNode) 
				return ((MenuItemNode)obj).getText();			
			return obj.toString();
		}
		public Image getImage(Object obj) {
			 
			Image image = null;
			if ( obj instanceof MenuItemNode ) {
				MenuSelectItem item = ((MenuItemNode)obj).getSelected();
				if ( item != null ) {
					String icon = item.getIcon();
					if ( icon != null ) {
						image =  pluginInstance.getImage(icon);
					}
				}				
			}
			return image;			
		}
		public void dispose(){
			super.dispose();
		}
		/**
		 * Returning null keeps the tree's default background.
		 */
		public Color getBackground(Object element) {
			return null;
		}
		/**
		 * A color is looked up only when the node has a selected-state item; it then takes the
		 * selected or unselected item's color string, and an empty string leaves the default
		 * color.
		 */
		public Color getForeground(Object element) {
			Color color = null;
			if ( element instanceof MenuItemNode ) {
				MenuItemNode menuItem = (MenuItemNode)element;
				String fgColor = null;
				if ( menuItem != null && menuItem.getSelected() != null ) {
						if ( menuItem.isSelected() ){
							fgColor = menuItem.getSelected().getFgColor();
						} else {
							fgColor = menuItem.getUnselected().getFgColor();
						}
					}
				if ( fgColor != null && fgColor.length() >0) {
					color = ColorFactory.getInstance().getColor(fgColor,fgColor);
				}
			}
			return color;
		}
		
	}
	
	/**
	 * Listener for the SQLID combo box; the SQLID is applied when focus is lost.
	 */
	private class SqlIdComboListener implements SelectionListener, FocusListener {

	     public void widgetDefaultSelected(SelectionEvent e) {
	     }
	     
	     public void widgetSelected(SelectionEvent e) {
	     	
	    	 boolean isCombo = (e.getSource() instanceof Combo) ? true : false;
	     }

	     public void focusGained(FocusEvent e) {
	     }

	     /**
	      * Applying the SQLID on focus loss covers both typed text and a value picked from the
	      * list.
	      */
	     public void focusLost(FocusEvent e) {
		 	if ( (e.getSource() instanceof Combo) ){ 	
		 			setSqlId((Combo)e.getSource());		
		 	}
	     }	

	     /**
	      * Trims and upper-cases the text and does nothing when it equals the recorded catalog SQL
	      * ID or the connection is not DB2. The SQLID is set on the catalog connection before it
	      * is recorded, so a failing statement leaves the recorded value unchanged; a new value is
	      * then added to the list and selected.
	      */
	     private void setSqlId(Combo combo){
		 	String sqlId = combo.getText().trim().toUpperCase();
	     	ConnectionInfo connInfo = model.getConnectionInfo();
	     	if ( connInfo.getKindOfDB() == 1) { // DB2
	     		ConnectionInfoDB2 connInfoDB2 = (ConnectionInfoDB2)connInfo;				     										
	     		if ( connInfoDB2 != null
	     			&& !sqlId.equals(connInfoDB2.getCatalogSqlId()) ){
	     			try {
	     				Connection conn = connInfoDB2.getCatalogConnection();
	     				connInfoDB2.setCurrentSqlId(conn,sqlId);	
	     				connInfoDB2.setCatalogSqlId(sqlId);
						int index = combo.indexOf(sqlId);
						if ( index == -1){
							combo.add(sqlId);
							combo.select(combo.indexOf(sqlId));  
						} else {   						
							combo.select(index);  
						}     				
					} catch (SQLException e) {
						MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Change_Catalog_SQLID_Error, e.getMessage(), e);
						// On failure the combo goes back to the recorded catalog SQL ID, or the
						// upper-cased user when none is recorded, which is added first if it is missing.
						sqlId = connInfoDB2.getCatalogSqlId();
						if ( sqlId == null && connInfoDB2.getUser() != null ){
							sqlId = connInfoDB2.getUser().toUpperCase();
						}
						if ( sqlId == null ){
							combo.setText("");
							return;
						}
						int index = combo.indexOf(sqlId);
						if ( index == -1){
							combo.add(sqlId);
							combo.select(combo.indexOf(sqlId));  
						} else {   						
							combo.select(index);  
						}
					} 	     		
	     		}
			}
	     }	
	}
	
	/**
	 * Listener for the database combo box.
	 */
	private class DatabaseComboListener implements SelectionListener, FocusListener {
	     public void widgetDefaultSelected(SelectionEvent e) {
	     }
	     
	     public void widgetSelected(SelectionEvent e) {
		 	if ( (e.getSource() instanceof Combo) ){ 	
		 			selectDatabase((Combo)e.getSource());		
		 	}
	     }
	     
	  
	     public void focusGained(FocusEvent e) {
	     }

	     public void focusLost(FocusEvent e) {
		 	if ( (e.getSource() instanceof Combo) ){ 	
		 			selectDatabase((Combo)e.getSource());		
		 	}
	     }	

	     /**
	      * Selection and focus loss both land here, so the same database can be applied twice in a
	      * row. Each call switches the catalog connection's current database and resets its SQL
	      * map session; on any failure an error dialog is shown and the combo keeps the chosen
	      * text.
	      */
	     private void selectDatabase(Combo combo){
		 	String database = combo.getText().trim();
	     	ConnectionInfo connInfo = model.getConnectionInfo();
	     	if ( connInfo.getKindOfDB() == 7) { // MSSQL
	     		ConnectionInfoMSSQL connInfoMSSQL = (ConnectionInfoMSSQL)connInfo;				     										
	     		if ( database != null
	     				&&  connInfoMSSQL != null ){ 	     			
	     			try {						
	     				java.sql.Connection conn = connInfoMSSQL.getCatalogConnection();	
	     				connInfoMSSQL.setCurrentDatabase(conn, database);
		     			connInfoMSSQL.resetSqlMapSession(conn);		     			
	     				int index = combo.indexOf(database);
						if ( index == -1){
							combo.add(database);
							combo.select(combo.indexOf(database));  
						} else {   						
							combo.select(index);  
						}	
					} catch (SQLException e) {
						MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Change_Database_Error, e.getMessage(), e);
					} catch (Exception e) {
						MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Change_Database_Error, e.getMessage(), e);
					}
	     		}
			}
	     }	
	}		


}
