/*
 * Hosts a database object browser for one connection. A horizontal sash holds a left folder (the
 * "Objects" menu and result-tree tabs) and a right tab strip of browser, data and general tabs.
 * SQL action results arrive through receive and become right-hand tabs, whose composite class is
 * chosen from the action id. An existing unpinned tab with the same label is reused rather than
 * duplicated. Every right-hand tab that is added or selected is recorded in a NavigationHistory,
 * which also holds the connection key. Switching to a browser tab moves the menu tree's selection
 * to the matching menu entry.
 */
package org.zendarex.angelus.product.functions.objectBrowser.views;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.common.views.ConnectionViewSubComposite;
import org.zendarex.angelus.product.connections.models.xml.menu.MenuItem2;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.functions.objectBrowser.actions.IObjectBrowserSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectGeneralAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ShowDataAction;
import org.zendarex.angelus.product.functions.objectBrowser.core.result.IObjectBrowserBaseSqlResult;
import org.zendarex.angelus.product.functions.objectBrowser.models.GeneralModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.NavigationHistory;
import org.zendarex.angelus.product.functions.objectBrowser.models.ObjectBrowserSession;
import org.zendarex.angelus.product.functions.objectBrowser.models.ResultTreeModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.ShowDataModel;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.swt.composites.info.ConnectionInfoNewTabComposite;
import org.zendarex.develop.plugin.swt.composites.info.ConnectionInfoTabComposite;
import org.zendarex.develop.plugin.swt.sash.FixableSashForm;
import org.zendarex.develop.plugin.tabsash.TabComposite;
import org.zendarex.develop.plugin.tabsash.TabItem;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;

public class ObjectBrowserView extends ConnectionViewSubComposite implements ISqlActionTarget {

    /**
     * Self reference used as the parent widget and link target of every composite created in the
     * right tab strip.
     */
    private ObjectBrowserView objectBrowser = null;
    /**
     * Holds the connection key set by applyConnectionInfo and the tab history that addTab,
     * selectTab and the selection listener push onto.
     */
    private NavigationHistory model;
    private ConnectionInfoNewTabComposite      newTabComposite;
    private ConnectionInfoTabComposite		   tabComposite;
    /**
     * Stays null until applyConnectionInfo receives a non-null connection, so getMenuRoot returns
     * null before then.
     */
    private ObjectBrowserMenuComposite menuComposite = null;
    /**
     * One shared instance listens to both tab containers, so history and menu sync react the same
     * way to either side.
     */
    private TabSelectionListener selectionListener = null;
    private FixableSashForm sashForm = null;

    /**
     * @wbp.parser.constructor
     */
    public ObjectBrowserView(Composite parent, int style) {
        super(parent, style);
        // The history is created before initLayout so the tab containers built there can report
        // selections into it.
        model = new NavigationHistory();

        objectBrowser = this;

        initLayout(this);
    }


    public void initLayout(Composite composite) {
        GridLayout layout = new GridLayout(1, false);

        int spacing = 0;
        layout.horizontalSpacing = spacing;
        layout.verticalSpacing = spacing;
        layout.marginTop = spacing;
        layout.marginBottom = spacing;
        layout.marginLeft = spacing;
        layout.marginRight = spacing;
        layout.marginHeight = spacing;
        layout.marginWidth = spacing;
        composite.setLayout(layout);

        selectionListener = new TabSelectionListener();
        sashForm = new FixableSashForm(composite, SWT.SMOOTH | SWT.HORIZONTAL);
        sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // The left folder that holds the menu and result-tree tabs, filled through addCTab.
        tabComposite = new ConnectionInfoTabComposite(sashForm, 0, 8390848);
        tabComposite.addSelectionListener(selectionListener);
        // The right tab strip that holds per-object tabs, filled through addTab.
        newTabComposite = new ConnectionInfoNewTabComposite(sashForm, 0, 8390848);
        newTabComposite.addSelectionListener(selectionListener);
        // Weights 0/100 and a zero sash width hide the left pane until addCTab puts the first item
        // into an empty left folder.
        sashForm.setWeights(new int[] {0, 100});
        sashForm.setSashWidth(0);
        sashForm.setFixed(SWT.LEFT, 200);
        sashForm.init();
    }
    

    public NavigationHistory getModel2() {
        return model;
    }
   
    /**
     * A null connection is ignored, leaving the key and menu unset; otherwise the key is stored
     * and the "Objects" menu tab is built.
     */
    public void applyConnectionInfo(CatalogConnectionBase connInfo) {
        if (connInfo != null) {
            model.setConnectionKey(connInfo.getConnectionKey());
            setupMenu(connInfo);		    
        }
    }
    
    @Override
    public String getConnectionKey() {
    	if(model != null) {
			return model.getConnectionKey();
		}
    	return null;
    }
    
    
    /**
     * Returns the loader's primary menu, or null when the menu tab or its loader does not exist
     * yet.
     */
    public org.zendarex.angelus.product.connections.models.xml.menu.MenuItem2 getMenuRoot() {
    	org.zendarex.angelus.product.connections.models.xml.menu.MenuItem2 root = null;
        
        if (menuComposite != null) {
           org.zendarex.angelus.product.functions.objectBrowser.models.MenuLoader model2 = menuComposite.getModel();
            if (model2 != null) {
                root = model2.getPrimaryMenu();
            }
        }
        
        
        return root;
    }
    
    
    /**
     * Refreshes an existing browser tab in place; composites that are not ObjectBrowserComposite
     * are left unchanged.
     */
    public void updateComposite( org.eclipse.swt.widgets.Composite composite, org.zendarex.angelus.product.functions.objectBrowser.core.result.IObjectBrowserBaseSqlResult result, org.zendarex.angelus.product.functions.objectBrowser.actions.IObjectBrowserSqlAction action ){
        
        if (composite instanceof ObjectBrowserComposite) {
            org.zendarex.angelus.product.functions.objectBrowser.models.ObjectBrowserSession orgSess = ( (ObjectBrowserComposite) composite ).getModel();

            // A "__NEXT__" parameter marks a follow-on page, so its rows are appended to the
            // session's current result; otherwise the action and result replace the old ones.
            if (action.getParameterMap().containsKey("__NEXT__")) {
                orgSess.appendResult(result);
            } else {
            orgSess.setSqlAction( action );
            // Setting the same session object back on the composite makes it redraw from the
            // replaced result.
            orgSess.setResult( result );
            ( (ObjectBrowserComposite) composite ).setModel( orgSess );
            }
        }
        

        
    }
    
    
    /**
     * Convenience entry that passes pinned as true.
     */
    public void openTab( String title, org.zendarex.angelus.product.functions.objectBrowser.core.result.IObjectBrowserBaseSqlResult result, org.zendarex.angelus.product.functions.objectBrowser.actions.IObjectBrowserSqlAction action, org.eclipse.swt.graphics.Image image ){
        openTabPinned( title, result, action, image, true );
    }
    
    
    /**
     * Uses the title both as the tab label and as the tooltip.
     */
    public void openTabPinned( String title, org.zendarex.angelus.product.functions.objectBrowser.core.result.IObjectBrowserBaseSqlResult result, org.zendarex.angelus.product.functions.objectBrowser.actions.IObjectBrowserSqlAction action, org.eclipse.swt.graphics.Image image, boolean pinned ){
        openTabWithTitle( title, title, result, action, image, true );
    }
    
    public void openTabWithTitle( String title, String tabTitle, org.zendarex.angelus.product.functions.objectBrowser.core.result.IObjectBrowserBaseSqlResult result, org.zendarex.angelus.product.functions.objectBrowser.actions.IObjectBrowserSqlAction action, org.eclipse.swt.graphics.Image image, boolean pinned ){
        openBrowserTab( title, tabTitle, result, action, image, pinned, true );
    }
    
    /**
     * Builds a fresh session for the action and result, wraps it in a composite chosen by action
     * id, then places it in the right strip through addTab.
     */
    public void openBrowserTab( String name, String title, org.zendarex.angelus.product.functions.objectBrowser.core.result.IObjectBrowserBaseSqlResult result, org.zendarex.angelus.product.functions.objectBrowser.actions.IObjectBrowserSqlAction action, org.eclipse.swt.graphics.Image image, boolean pinned, boolean execute ) {

        TabComposite tab = newTabComposite.getControl();

        ObjectBrowserComposite comp = null;
        ObjectBrowserSession sess = new ObjectBrowserSession();
        sess.setSqlAction(action);
        sess.setResult(result);

        String actionId = action.getId();
        // Function, procedure and trigger actions for the listed database kinds get a composite
        // with a viewer; "catalog.search" gets the search composite; any other id gets the plain
        // browser composite.
        if (    actionId.equals("LUW.catalog.object.Function")||     actionId.equals("LUW.catalog.object.Procedure")||    actionId.equals("LUW.catalog.object.Trigger")
        	||  actionId.equals("ORA.catalog.object.Function")||     actionId.equals("ORA.catalog.object.Procedure")||    actionId.equals("ORA.catalog.object.Trigger")
        	||  actionId.equals("MYSQL.catalog.object.Function")||   actionId.equals("MYSQL.catalog.object.Procedure")||  actionId.equals("MYSQL.catalog.object.Trigger")
        	||  actionId.equals("MARIADB.catalog.object.Function")|| actionId.equals("MARIADB.catalog.object.Procedure")||   actionId.equals("MARIADB.catalog.object.Trigger")
        	||  actionId.equals("POSTGRES.catalog.object.Function")||   actionId.equals("POSTGRES.catalog.object.Procedure")||  actionId.equals("POSTGRES.catalog.object.Trigger")
        	||  actionId.equals("TIBERO.catalog.object.Function")||   actionId.equals("TIBERO.catalog.object.Procedure")||  actionId.equals("TIBERO.catalog.object.Trigger")
        ) {
			comp = new ObjectBrowserCompositeWithViewer(objectBrowser, SWT.NONE,action.getConnectionKey(), objectBrowser);
		} else if (actionId.equals("catalog.search")) {
			comp = new ObjectBrowserCompositeForSearch(objectBrowser, SWT.NONE,action.getConnectionKey(), objectBrowser);
		} else {
			comp = new ObjectBrowserComposite(objectBrowser, SWT.NONE,action.getConnectionKey(), objectBrowser);
		}
        // Model or pin-button failures are only printed, so the tab is still added even if the
        // composite is half set up.
        try {
			 comp.setModel(sess);
			 // The pin button mirrors the flag inverted: with pinned true it is shown unchecked
			 // and enabled, so findTabItem may still reuse this tab later.
			 comp.getFilterComposite().getPinBtn().setSelection(!pinned);
			 comp.getFilterComposite().getPinBtn().setEnabled(pinned);
		} catch (Exception e) {
			e.printStackTrace();
		}
        addTab( comp, name, title, image, pinned);

        // With execute false (no result was supplied), the filter area shows its execute prompt
        // instead of rows.
        if(!execute) {
        	comp.getFilterComposite().setExecuteMessage();
        }
        
    }
    
    
    /**
     * CATALOG Tab 생성
     */
    private void setupMenu(CatalogConnectionBase connectionInfo) {
        CTabFolder ctab = this.tabComposite.getControl();
        menuComposite = new ObjectBrowserMenuComposite(ctab, SWT.NONE);
        menuComposite.setTarget(this);
        menuComposite.setConnInfo(connectionInfo);
        addCTab(menuComposite, "Objects", "Objects Browser Menu", null);        
    }
    
    
    @Override
    public void receive(ISqlAction action, Object data) {
        
        if (data != null) {
            if (data instanceof SqlResult ) {
            	SqlResult result = (SqlResult)data;
                if (result.getException() != null) {
                    MessageDialog.openError( getShell(), Messages2.errorTitle, Messages2.errorMessage, result.getException() );
                } else {
                    this.openActionTab((IObjectBrowserSqlAction) action,(IObjectBrowserBaseSqlResult) result, true);
                }
            }
        } else {
        	this.openActionTab((IObjectBrowserSqlAction) action, null, false);
        }        
    }
    
    
    /**
     * Uses the action's text as both label and tooltip and its image as the tab icon, always with
     * pinned set to true.
     */
    private void openActionTab( IObjectBrowserSqlAction action, IObjectBrowserBaseSqlResult result, boolean execute )	{
        String title = action.getText();
        Image image = null;
        WorkbenchManager.getInstance().getWorkbenchWindow().getActivePage().getActivePart();
        boolean pinned = true;
        if(action instanceof IObjectBrowserSqlAction) {
            image = action.getImage();
        }
        
        openBrowserTab( title, title, result, action, image, pinned, execute );
    }
    
    

    /**
     * Puts a tree of results into an ImpactAnalysisComposite in the left folder rather than the
     * right strip; grid or model failures are only printed.
     */
    public void openSqlResultTab(String title,ISqlResult result, IObjectBrowserSqlAction action, Image img) {

        CTabFolder ctab = this.tabComposite.getControl();
        ResultTreeModel model = new ResultTreeModel();
        model.setSqlAction(action);
        model.setResult(result);
        ImpactAnalysisComposite comp = new ImpactAnalysisComposite(ctab, SWT.NONE);
        try {
        	comp.createGrid(objectBrowser);
			comp.setModel(model);
		} catch (Exception e) {
			e.printStackTrace();
		}
        addCTab(comp, title, title, img);

    }

    
    /**
     * Adds the tab first and then passes the action and result to the composite through receive,
     * so the composite already sits in its tab when it handles the result.
     */
    public void openGeneralTab( String title, ISqlResult result, ObjectGeneralAction action, Image image ){
        
        TabComposite tab = newTabComposite.getControl();

        
        GeneralModel model = new GeneralModel();
        model.setAction(action);
        model.setResult(result);
        GeneralComposite comp = new GeneralComposite(objectBrowser, SWT.NONE);
        
        try {
        	comp.setObjectBrowser(objectBrowser);
			comp.setModel(model);
		} catch (Exception e) {
			e.printStackTrace();
		}
        // The tooltip is the action's "__FILTER_PARAM__" parameter, which must be a String or
        // absent.
        addTab(comp, title, (String) action.getParameterMap().get("__FILTER_PARAM__"), image, true);
		comp.receive(action, result);
    }
    


    /**
     * ShowData Tab 생성
     * @param title
     * @param result
     * @param action
     * @param image
     */
    public void openShowDataTab(String title, ISqlResult result, ShowDataAction action, Image image){
        
        TabComposite tab = newTabComposite.getControl();

        ShowDataModel model = new ShowDataModel();
        model.setAction(action);
        model.setResult(result);
        // Column, key, admin and modifiability information is fetched onto the pane before its
        // model is set, so the grid can be built with that metadata.
        ShowDataPane comp = new ShowDataPane(objectBrowser, SWT.NONE);
        comp.applyDatabaseKind(action.getConnectionKey() );
        comp.setLinkListener(objectBrowser);
        ShowDataPane.fetchUniqueKey(action, comp);
        ShowDataPane.fetchColumnInfo(action, comp);
        ShowDataPane.fetchAdminInfo(action, comp);
        ShowDataPane.checkModifiable(action, comp);
        try {
            comp.setModel(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String stt = action.getObjectSchema()+ "." + action.getObjectName();
        // Tooltip is "schema.name". Passing pinned false means a new data tab is always created,
        // never one reused by label.
        addTab(comp, title, stt, image, false);
    }


    
    
    /**
     * CTabItem
     * @param tabFolder
     * @param tabName
     * @return
     */
    private CTabItem findCTabItem(CTabFolder tabFolder, String tabName) {
        int cnt = tabFolder.getItemCount();
        CTabItem ctabItem = null;
        for (int i = 0; i < cnt; i++) {
            CTabItem temp = tabFolder.getItem(i);
            if (temp.getText().equals(tabName)) {
                if ((temp.getControl() instanceof IObjectBrowserSubComposite)){
                    IObjectBrowserSubComposite comp = (IObjectBrowserSubComposite)temp.getControl();
                    if (!comp.isPinCheck() ) {
                        ctabItem = temp;
                        break;
                    }
                }
            }
        }
        return ctabItem;
    }


    /**
     * TabItem 
     * @param tabFolder
     * @param tabName
     * @return
     */
    private TabItem findTabItem(TabComposite tabFolder, String tabName) {
        int cnt = tabFolder.getItemCount();
        TabItem tabItem = null;
        for (int i = 0; i < cnt; i++) {
            TabItem temp = tabFolder.getItem(i);
            if (temp.getText().equals(tabName)) {
                if ((temp.getControl() instanceof IObjectBrowserSubComposite)){
                    IObjectBrowserSubComposite comp = (IObjectBrowserSubComposite)temp.getControl();
                    if (!comp.isPinCheck() ) {
                        tabItem = temp;
                        break;
                    }
                }
            }
        }
        return tabItem;
    }



    /**
     * TabItem 생성 메소드 
     * @param comp
     * @param label
     * @param hint
     * @param img
     */
    void addTab( org.eclipse.swt.widgets.Composite comp, String label, String hint, org.eclipse.swt.graphics.Image img, boolean pinned) {

        TabComposite ctab = newTabComposite.getControl();
        TabItem ctabItem = null;
        
        // Tab Item 찾기              
        if (pinned) {
            ctabItem = findTabItem(ctab, label);
        }

        if (ctabItem == null) {

            // Tab Item 생성
            ctabItem = ctab.addItem(SWT.CLOSE);
            // The image is applied only to new items; a reused item keeps its old icon.
            if (img != null) {
                ctabItem.setImage(img);
            }
        } else {
            model.removeItem(ctabItem);
            ctabItem.getControl().dispose();
        }
        ctabItem.setText(label);
        ctabItem.setToolTipText(hint);
        
        // Composite 디자인 설정
        GridLayout layout = new GridLayout(1, false);

        int spacing = 0;
        layout.horizontalSpacing = spacing;
        layout.marginBottom = 1;
        layout.marginHeight = 0;
        layout.marginLeft = 1;
        layout.marginRight = 1;
        layout.marginTop = 2;
        layout.marginWidth = 0;
        layout.verticalSpacing = spacing;
        comp.setLayout(layout);
        //Screen Background Color
        ColorFactory.getInstance();
        // The system title-background color is applied before the theme color, which is applied
        // after the control is placed.
        Color backColor = comp.getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND);
        if(null!=backColor) comp.setBackground(backColor);        
        ctabItem.setControl(comp);
        model.push(ctabItem);
        comp.setFocus();
 
        // Only browser composites carry an object id, so only they move the menu tree's selection.
        if (ctabItem.getControl() instanceof ObjectBrowserComposite) {
            syncMenuSelection( (ObjectBrowserComposite) ctabItem.getControl() );
        }
        ResourceFactory.applyThemeCompositeColor(comp);
        WorkbenchManager.getInstance().setStatusMessage("");
        WorkbenchManager.getInstance().setStatusErrorMessage("");
        // Selecting last lets the tab appear after its layout, colors and status reset are done.
        ctab.setSelection(ctabItem);
    }
  
    
    
    
    /**
     * Left-folder counterpart of addTab. It reuses a same-label unpinned item or creates a
     * non-closable one, and it does not push the item onto the history.
     */
    public void addCTab(org.eclipse.swt.widgets.Composite comp, String label, String hint, org.eclipse.swt.graphics.Image img) {

        CTabFolder ctab = this.tabComposite.getControl();
        
        // The first item opens the hidden left pane to a 15/85 split with a 3-pixel sash.
        if (ctab.getItemCount() == 0) {
            sashForm.setWeights(new int[] {15, 85});
            sashForm.setSashWidth(3);
        }

        CTabItem ctabItem = findCTabItem(ctab, label);
        if (ctabItem == null) {            
            ctabItem = new CTabItem(ctab, SWT.NONE);
            if (img != null) {
                ctabItem.setImage(img);
            }
        } else {
            model.removeItem(ctabItem);
            ctabItem.getControl().dispose(); 
        }
        ctabItem.setText(label);
        ctabItem.setToolTipText(hint);
        // Disposing an item also disposes its control, and once the folder has no items left the
        // pane is hidden again with the 0/100 weights.
        ctabItem.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent arg0) {
                CTabItem item = (CTabItem)arg0.getSource();
                Control control = item.getControl();
                if (  control != null) {
                    if ( ! control.isDisposed () ) {
                        control.dispose();
                    }
                }
                if (item.getParent().getItemCount() == 0) {
                    sashForm.setWeights(new int[] {0, 100});
                    sashForm.setSashWidth(0);
                }
                
            }
        });
        GridLayout layout = new GridLayout(1, false);
        int spacing = 0;
        layout.horizontalSpacing = spacing;
        layout.marginBottom = 1;
        layout.marginHeight = 0;
        layout.marginLeft = 1;
        layout.marginRight = 1;
        layout.marginTop = 2;
        layout.marginWidth = 0;
        layout.verticalSpacing = spacing;
        comp.setLayout(layout);

        ColorFactory.getInstance();
        Color backColor = comp.getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND);
        if(null!=backColor) comp.setBackground(backColor);        
        ctabItem.setControl(comp);
        ctab.setSelection(ctabItem);
        comp.setFocus();

        ResourceFactory.applyThemeCompositeColor(comp);

        WorkbenchManager.getInstance().setStatusMessage("");
        WorkbenchManager.getInstance().setStatusErrorMessage("");
    }


    /**
     * NavigationTree등의 제어로 부터 tab을 활성화 시키는 method
     * ( Composite - active cTabItem, Composite - active TabItem )
     * @param composite
     */
    public void selectTab(Object composite) {
        boolean flag = false;
        if (composite instanceof TabItem ) {
            TabComposite ctab = newTabComposite.getControl();
            ctab.setSelection((TabItem) composite);
            flag = true;
        } else if (composite instanceof CTabItem) {
    		// A CTabItem leaves flag false, so its selection is done in the fallback branch
    		// further down.
    		System.out.println("catalog view ctabitem");
        } else {
            TabComposite ctab = newTabComposite.getControl();
            TabItem[] items = ctab.getItems();
            for(int i = 0, cnt = items.length; i < cnt; i++){
                if (items[i].getControl() != null)
                {
                    if (items[i].getControl().equals(composite)) {
                        ctab.setSelection(items[i]);
                        model.push(items[i]);
                        flag = true;
                        ((Composite)composite).setFocus();
                        break;
                    }
                }
            }
        }
        // Reached for CTabItems and for controls not found among the right-hand tabs; a control
        // found in neither place is left unselected.
        if (!flag) {
            if (!(composite instanceof CTabItem)) {
                CTabFolder ctab = this.tabComposite.getControl();
                CTabItem[] items = ctab.getItems();
                for(int i = 0, cnt = items.length; i < cnt; i++){
                    if (items[i].getControl().equals(composite)) {
                        ctab.setSelection(items[i]);
                        ((Composite)composite).setFocus();
                        break;
                    }
                }
            } else {
            	this.tabComposite.getControl().setSelection(((CTabItem) composite));
            }
        }
        
    }


    /**
     * '.' 으로 구분된 마지막 부분을 반환한다. 
     * @param subject
     * @return
     */
    private String lastSegment(String subject) {
        String[] tokens = subject.split("\\."); //$NON-NLS-1$
        int len = tokens.length;
        return tokens[len - 1];
    }


    /**
     * Class Initiate 
     */
    private void init() {
        // nothing for this moment 
    }
    
    
    /**
     * Refreshing only clears the workbench status text.
     */
    @Override
    public void refresh() {
        WorkbenchManager.getInstance().setStatusText(null);
    }
    
    /**
     * Clears the navigation history before the widget tree is released.
     */
    @Override
    public void dispose() {
        model.clear();
        System.out.println("Object Browser Disposed");
        super.dispose();
    }

    /**
     * Selects the menu tree item whose menu id equals the session's id, or clears the tree
     * selection when none matches. A disposed or missing tree is skipped.
     */
    private void syncMenuSelection(ObjectBrowserComposite composite) {
        if (composite != null) {
            String connKey = composite.getModel().getConnectionKey();
            String objectId = composite.getModel().getId();

            TreeViewer treeViewer = this.menuComposite.getMenuTreeViewer();
            if (treeViewer != null && ! treeViewer.getTree().isDisposed()) {
                TreeItem item = findMenuItem( treeViewer, treeViewer.getTree().getItems(), objectId );
                if (item != null) {
                    treeViewer.getTree().setSelection(item);
                } else {
                    treeViewer.getTree().deselectAll();
                }
            }
        }
    }
    

    /**
     * Depth-first search for the first item whose MenuItem2 id equals id. Each item's data must be
     * a MenuItem2.
     */
    private TreeItem findMenuItem(TreeViewer treeViewer, TreeItem[] items, String id) {
        TreeItem item  = null;
        for (int i = 0; i < items.length; i++) {

            // Load lazy
            if (treeViewer.isExpandable(items[i].getData())) {
                treeViewer.setExpandedState(items[i].getData(), true);
            }
            
            // Find on me
            org.zendarex.angelus.product.connections.models.xml.menu.MenuItem2 menu = (org.zendarex.angelus.product.connections.models.xml.menu.MenuItem2)items[i].getData();
            if (((MenuItem2) menu).getId().equals(id)) {
                // Found on this item
                item = items[i];
            } else if (items[i].getItems() != null) {
                // Children are searched only when this item does not match, and the first hit from
                // any subtree ends the loop.
                item = findMenuItem(treeViewer, items[i].getItems(), id);
            }
            
            // 찾아졌으면 중지한다.
            if (item != null) {
                break;
            }
        }
        return item;
    }


  

	/**
	 * Treats the event source as a CTabFolder, pushes the newly selected item onto the history,
	 * and for browser tabs focuses the composite and syncs the menu tree. Status messages are
	 * cleared even when nothing is selected.
	 */
	private class TabSelectionListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent arg0) {
		}
		public void widgetSelected(SelectionEvent selectEvent) {
			// Tab이 바뀌면 활성화 되는 Tab을 기억합니다. 
			CTabFolder ctab  = (CTabFolder) selectEvent.getSource();
			CTabItem tabItem = ctab.getSelection();
			if ( tabItem != null ) {
				model.push(tabItem);
				Control ctrl = tabItem.getControl();
				if (ctrl instanceof ObjectBrowserComposite) {
					ObjectBrowserComposite sdbc = (ObjectBrowserComposite) ctrl;
					sdbc.setFocus();
					syncMenuSelection( sdbc );
				}				
			}
			WorkbenchManager.getInstance().setStatusMessage("");
			WorkbenchManager.getInstance().setStatusErrorMessage("");
		}
	}
}
