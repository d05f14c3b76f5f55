/*
 * Builds a modal two-tab dialog for granting on functions or procedures. On the first tab the user
 * builds a grid of schema and specific-name pairs, and on the second a grid of grantees. The Grant
 * button copies both grids and the grant-option checkbox into the model, which builds the
 * statement that the injected GrantActionLUW runs. Catalog lookups for schemas, objects and roles
 * are IBatisSqlAction objects queued on the workbench display. Their results come back through
 * receive(), which routes them by the action's text label into the matching combo; a schema result
 * can chain into an object query. setModel must be called before the dialog opens, because shell
 * setup and tab creation read the model, and setAction must be called before Grant is pressed.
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
import org.zendarex.angelus.product.functions.objectBrowser.models.GrantFunctionProcedureModel;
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
 *
 * Dialog for granting privileges on functions and procedures
 *
 */
public class GrantFunctionProcedureDialog extends Dialog implements ISqlActionTarget,SelectionListener{

    /**
     * model
     */
    private GrantFunctionProcedureModel model = null;
    
    /**
     * Tab folder
     */
    private CTabFolder tabFolder = null;
    
    /**
     * for object list
     */
    private GridTableViewer objViewer = null;
    /**
     * for authorization list
     */
    private GridTableViewer authoViewer = null;
    /**
     * authorization list combo composite
     */
    private Composite authoListComposite = null;

    /**
     * Schema List Combo
     */
    private Combo schemaListCombo = null;
    /**
     * Function/Procedure list
     */
    private Combo objListCombo = null;
    /**
     * combo for authorization type
     */
    private Combo authoTypeCombo = null;
    /**
     * combo for authorization list
     */
    private Combo authoListCombo = null;
    
    /**
     * button for adding object list
     */
    private Button addObjBtn = null;
    /**
     * button for deleting object list
     */
    private Button delObjBtn = null;
    /**
     * button for adding authorization list
     */
    private Button addAuthoBtn = null;
    /**
     * Button that removes the selected rows from the authorization grid; widgetSelected routes its
     * clicks to deleteAuthoList by comparing the event source with this field.
     */
    private Button delAuthoBtn = null;
    
    /**
     * "with grant option" option button
     */
    private Button withGrantOptBtn = null;
    
    /**
     * Grant Action
     */
    private GrantActionLUW action = null;
    
    /** the instance of angelus plugin */
    private PluginInstance pluginInstance = PluginInstance.getInstance();
    
    /**
     * authorization user type
     */
    private static final String[] AUTHO_KEYWORD = {
        "PUBLIC","USER","GROUP","ROLE"
    };
    
    /**
     * Constructor
     * @param parentShell Parent shell 
     */
    public GrantFunctionProcedureDialog(Shell parentShell){
        // The parent shell becomes the dialog's owner; the model is not touched here, so
        // construction does not depend on setModel having been called yet.
        super(parentShell);

        // Primary modal blocks only the parent window, and MAX plus RESIZE let the user enlarge
        // the dialog; setShellStyle only affects a shell created after it, so it has to run in the
        // constructor, before open().
        int style = SWT.PRIMARY_MODAL | SWT.MAX | SWT.RESIZE;
        this.setShellStyle(style);
    }
    
    
    /**
     * 
     * @see Dialog#configureShell(Shell)
     */
    protected void configureShell(Shell newShell){
        super.configureShell(newShell);

        // The title comes from the model's fromId, so setModel must already have been called when
        // open() creates the shell.
        newShell.setText("Grant "+model.getFromId());

        // The same point is used as both the starting size and the minimum size, so the user can
        // enlarge the dialog but never shrink it below 700 by 650.
        Point initSize= new Point(700,650);
        newShell.setSize(initSize);
        newShell.setMinimumSize(initSize);
        
        // Centering is done only when the shell has a parent; otherwise the platform's default
        // placement is kept.
        if(newShell.getParent()!=null) {
            Point parentPoint=newShell.getParent().getLocation();
            Point parentSize=newShell.getParent().getSize();
            
            // Centers the dialog on its parent. For a parent at (100,50) with size 1000x800, x =
            // 100 + (500 - 350) = 250 and y = 50 + (400 - 325) = 125. A parent smaller than
            // 700x650 gives a negative offset, which places the dialog left of or above the
            // parent's origin.
            int newLocationX=parentPoint.x+((parentSize.x/2)-(initSize.x/2));
            int newLocationY=parentPoint.y+((parentSize.y/2)-(initSize.y/2));
            
            newShell.setLocation(newLocationX,newLocationY);
        }
        
        // Applies the shared base text font to the shell so that later children start from the
        // same font.
        ResourceFactory.applyFont(newShell, "BASE_TEXT_FONT");
    }
    
    
    /**
     * 
     * @see Dialog#createDialogArea(Composite)
     */
    protected Control createDialogArea(Composite parent){
        // Dialog's default area is a Composite, so the cast holds; the layout set below replaces
        // the one Dialog installed.
        Composite composite = (Composite)super.createDialogArea(parent);
        
        // A single column with zero spacing; marginHeight and marginWidth are zero, so only the
        // explicit 5-pixel top, bottom, left and right margins surround the tab folder.
        GridLayout gridLayout = new GridLayout(1,false);
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginTop = 5;
        gridLayout.marginBottom = 5;
        gridLayout.marginLeft = 5;
        gridLayout.marginRight = 5;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        composite.setLayout(gridLayout);
        composite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
        
        // The folder holds exactly two tabs, created below in a fixed order.
        tabFolder = new CTabFolder(composite,SWT.NONE);
        ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
        GridData gridData = new GridData(SWT.FILL,SWT.FILL,true,true);
        gridData.horizontalSpan = 3;
        tabFolder.setLayoutData(gridData);
        tabFolder.setTabHeight(20);

        ResourceFactory.applyThemeTabfolderColor(tabFolder);
        
        // The object tab is created first (index 0) and the authorization tab second (index 1);
        // executeGrantStmt switches tabs by these indices, so swapping the two calls would send
        // the user to the wrong tab.
        createObjectListArea();
        createAuthorizationArea();
        
        // The theme colour is applied to the parent after both tabs exist, so it reaches every
        // child created above.
        ResourceFactory.applyThemeCompositeColor(parent, true);
        
        return composite;
    }
    
    
    /**
     *
     * @see Dialog#createButtonsForButtonBar(Composite)
     */
    protected void createButtonsForButtonBar(Composite parent){
        Button button = null;
        
        // Button Grant
        button = this.createButton(parent, Dialog.OK, NLS_Constants.BUTTON_GRANT, true);
        // Grant reuses the OK id and is the default button, so pressing Enter in the dialog
        // triggers a grant.
        ResourceFactory.applyFont(button, "BASE_TEXT_FONT");
        
        // Button Close
        button = this.createButton(parent,Dialog.CANCEL, NLS_Constants.BUTTON_CLOSE, false);
        ResourceFactory.applyFont(button, "BASE_TEXT_FONT");
        
        // Themes the button bar after both buttons exist.
        ResourceFactory.applyThemeCompositeColor(parent, true);
    }
    
    
    /**
     * 
     * @see Dialog#buttonPressed(int)
     */
    protected void buttonPressed(int buttonId){
        // Only CANCEL is passed to super and closes the dialog. OK runs the grant and deliberately
        // skips super, so the dialog stays open and can grant again with the same or edited lists;
        // any other id is ignored.
        if(buttonId == Dialog.OK){
            // Grant
            executeGrantStmt();
        }else if(buttonId == Dialog.CANCEL){
            // Close
            super.buttonPressed(buttonId);
        }
    }
    
    
    /**
     * Object List tab
     * 
     */
    private void createObjectListArea(){
        // createTabItem also ties the tab's content composite to the tab's disposal.
        CTabItem tabItem = createTabItem(tabFolder);
        
        //////////////////////////////////////////
        // Dialog
        //////////////////////////////////////////
        Composite composite = new Composite(tabFolder, SWT.NONE);
        GridLayout gridLayout = new GridLayout(1,false);
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginTop = 5;
        gridLayout.marginBottom = 5;
        gridLayout.marginLeft = 5;
        gridLayout.marginRight = 5;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        composite.setLayout(gridLayout);
        composite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
        
        //////////////////////////////////////////
        // Schema List
        //////////////////////////////////////////
        Group group = new Group(composite, SWT.NONE);
        // The group title is the model's fromId, the same value that later decides whether
        // functions or procedures are queried.
        group.setText(model.getFromId());
        group.setLayout(new GridLayout(3, false));
        group.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
        ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
        
        // Schema Name
            
        Composite subComposite = new Composite(group, SWT.NONE);
        // Four columns hold, in order, the schema label, schema combo, specific-name label and
        // object combo; the group's three columns hold this sub-composite followed by the Add and
        // Delete buttons.
        gridLayout = new GridLayout(4,false);
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginTop = 0;
        gridLayout.marginBottom = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        subComposite.setLayout(gridLayout);
        subComposite.setLayoutData(new GridData(SWT.BEGINNING,SWT.CENTER, false,false));
        
        Label label = new Label(subComposite,SWT.NONE);
        label.setLayoutData(new GridData(SWT.BEGINNING,SWT.CENTER, false,false));
        label.setText(NLS_Constants.LABEL_SCHEMA);
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
        
        // An editable combo, so the user can type a schema that the catalog query did not return.
        schemaListCombo = new Combo(subComposite,SWT.NONE);
        GridData gridData = new GridData(SWT.BEGINNING,SWT.FILL,false,false);
        gridData.widthHint = 150;
        gridData.horizontalIndent = 5;
        schemaListCombo.setLayoutData(gridData);
        // The schema query is only queued here; the combo stays empty until receive() gets the
        // result and calls setSchemaComboData.
        executeSchemaListAction();
        // Selection events go to widgetSelected, which handles picking a schema from the drop-down
        // list; the focus listener below covers text typed by hand.
        schemaListCombo.addSelectionListener(this);
        
        // focus out : flush catalog of new schema name
        schemaListCombo.addFocusListener(
            new FocusListener(){

                /**
                 * @see FocusListener#focusGained(FocusEvent)
                 */
                public void focusGained(FocusEvent e){
                }

                /**
                 * @see FocusListener#focusLost(FocusEvent)
                 */
                public void focusLost(FocusEvent e){
                    // flush catalog
                    String schema = schemaListCombo.getText().toUpperCase();
                    // The comparison ignores case, so typing a lowercase form of the current
                    // schema keeps the loaded object list and leaves the typed text unchanged;
                    // only a different schema clears the object combo and queries again.
                    if(!schema.equalsIgnoreCase(model.getCurrentSchema())){
                        schemaListCombo.setText(schema);
                        model.setCurrentSchema(schema);
                        objListCombo.removeAll();
                        objListCombo.setText("");
                        // fromId picks which catalog query refills the object combo; for any other
                        // fromId the combo stays empty after being cleared.
                        if(model.getFromId().equals("Function")){
                            executeFunctionListAction();
                        }else if(model.getFromId().equals("Procedure")){
                            executeProcedureListAction();
                        }
                        // Focus moves to the object combo so the user can choose a name as soon as
                        // the asynchronous list arrives.
                        objListCombo.setFocus();
                    }
                }
            }
        );
        
        ResourceFactory.applyFont(schemaListCombo, "BASE_TEXT_FONT");
        
        // Specific name
        label = new Label(subComposite,SWT.NONE);
        label.setText(NLS_Constants.LABEL_SPECIFIC_NAME);
        gridData = new GridData(SWT.BEGINNING,SWT.CENTER, false,false);
        gridData.horizontalIndent = 10;
        label.setLayoutData(gridData);
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

        // Function list combo
        objListCombo = new Combo(subComposite,SWT.NONE);
        gridData = new GridData(SWT.BEGINNING,SWT.FILL,false,false);
        gridData.widthHint = 150;
        gridData.horizontalIndent = 5;
        objListCombo.setLayoutData(gridData);
        ResourceFactory.applyFont(objListCombo, "BASE_TEXT_FONT");
        
        // Add Button
        addObjBtn = new Button(group,SWT.PUSH);
        addObjBtn.setText(NLS_Constants.BUTTON_ADD);
        gridData = new GridData(SWT.BEGINNING,SWT.FILL,false,false);
        gridData.horizontalIndent = 10;
        addObjBtn.setLayoutData(gridData);
        addObjBtn.addSelectionListener(this);
        ResourceFactory.applyFont(addObjBtn, "BASE_TEXT_FONT");
        
        // Delete Button
        delObjBtn = new Button(group,SWT.PUSH);
        delObjBtn.setText(NLS_Constants.LABEL_DELETE);
        gridData = new GridData(SWT.BEGINNING,SWT.FILL,false,false);
        delObjBtn.setLayoutData(gridData);
        delObjBtn.addSelectionListener(this);
        ResourceFactory.applyFont(delObjBtn, "BASE_TEXT_FONT");
        
        //////////////////////////////////////////
        // Object List
        //////////////////////////////////////////
        group = new Group(composite, SWT.NONE);
        group.setText(NLS_Constants.GROUP_OBJECT_LIST);
        group.setLayout(new GridLayout(1, false));
        gridData = new GridData(SWT.FILL,SWT.FILL,true,true);
        gridData.verticalIndent = 10;
        group.setLayoutData(gridData);
        ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
        
        // The object grid has two columns, Schema then Specific name; the LinkedHashMap keeps that
        // insertion order when setGridHeader creates the columns.
        objViewer = createTableViewr(group);
        LinkedHashMap<String,ColumnHeaderInfo> columnHeaderMap =  createObjectColumnHeaderInfo();
        this.setGridHeader(objViewer, columnHeaderMap);
        
        tabItem.setControl(composite);
        tabItem.setText(model.getFromId());
        // The model's schema name list is the starting input; ViewerContentProvider turns any List
        // input into the row array, so rows already in the model show at once.
        List<Object> schemaNameList = model.getSchemaNameList();
        objViewer.setInput(schemaNameList);
        
        // allow moving through the table with keys
        Grid grid = objViewer.getGrid(); 
        // The key listener lets the user move between cells with the keyboard.
        grid.addKeyListener(new AdminGridKeyListener());
        
        GridUtils.fillTable(grid);
        ResourceFactory.applyThemeCompositeColor(composite, true);
    }
    
    
    /**
     * Authorization tab
     * 
     */
    private void createAuthorizationArea(){
        CTabItem tabItem = createTabItem(tabFolder);
        
        //////////////////////////////////////////
        // Dialog
        //////////////////////////////////////////
        Composite composite = new Composite(tabFolder, SWT.NONE);
        GridLayout gridLayout = new GridLayout(1,false);
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginTop = 5;
        gridLayout.marginBottom = 5;
        gridLayout.marginLeft = 5;
        gridLayout.marginRight = 5;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        composite.setLayout(gridLayout);
        composite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
        
        //////////////////////////////////////////
        // User, Auth type and Auth ID
        //////////////////////////////////////////
        Group group = new Group(composite, SWT.NONE);
        group.setText(NLS_Constants.LABEL_AUTHORIZATION);
        group.setLayout(new GridLayout(3, false));
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
            
        Composite subComposite = new Composite(group, SWT.NONE);
        gridLayout = new GridLayout(4,false);
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginTop = 0;
        gridLayout.marginBottom = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        subComposite.setLayout(gridLayout);
        subComposite.setLayoutData(new GridData(SWT.BEGINNING,SWT.CENTER,false,false));
        
        // grant authorization type
        Label label = new Label(subComposite, SWT.NONE);
        label.setLayoutData(new GridData(SWT.BEGINNING,SWT.CENTER,false,false));
        label.setText(NLS_Constants.TEXT_GRANT_AUTHORIZATION_TYPE);
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

        // Read-only, so the type can only be one of AUTHO_KEYWORD; select(0) starts on PUBLIC,
        // which matches the name composite being hidden and disabled further down.
        authoTypeCombo = new Combo(subComposite, SWT.NONE | SWT.READ_ONLY);
        GridData gridData = new GridData(SWT.BEGINNING,SWT.FILL,false,false);
        gridData.horizontalIndent = 5;
        authoTypeCombo.setLayoutData(gridData);
        for(int i=0; i<AUTHO_KEYWORD.length; i++){
             authoTypeCombo.add(AUTHO_KEYWORD[i]);
        }
        authoTypeCombo.select(0);
        authoTypeCombo.addSelectionListener(this);
        
        // focus out : refresh authorization name combo
        authoTypeCombo.addFocusListener(
            new FocusListener(){
                /**
                 * @see FocusListener#focusGained(FocusEvent)
                 */
                public void focusGained(FocusEvent e){
                }
                
                /**
                 * @see FocusListener#focusLost(FocusEvent)
                 */
                public void focusLost(FocusEvent e){
                    // authorization item ID
                    String authoType = authoTypeCombo.getText();
                    // PUBLIC needs no grantee name, so the name field is hidden and disabled.
                    if(authoType.equals(AUTHO_KEYWORD[0])){
                        authoListComposite.setVisible(false);
                        authoListCombo.setEnabled(false);
                    }else{
                        // Any other type clears the old names before showing the field, so names
                        // from a previous type never carry over.
                        authoListCombo.removeAll();
                        authoListComposite.setVisible(true);
                        authoListCombo.setEnabled(true);
                        // Only ROLE fetches candidates from the catalog; for USER and GROUP the
                        // combo stays empty and the name is typed by hand.
                        if(authoType.equals(AUTHO_KEYWORD[3])){
                            executeRoleListAction();
                        }
                    }
                }
            }
        );
        
        ResourceFactory.applyFont(authoTypeCombo, "BASE_TEXT_FONT");
        
        // authorization item combo
        authoListComposite = new Composite(subComposite, SWT.NONE);
        gridLayout = new GridLayout(2,false);
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginTop = 0;
        gridLayout.marginBottom = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        authoListComposite.setLayout(gridLayout);
        authoListComposite.setLayoutData(new GridData(SWT.BEGINNING,SWT.CENTER,false,false));
        
        // A two-column layout holds the label and the name combo side by side.
        label = new Label(authoListComposite,SWT.NONE);
        label.setText(NLS_Constants.TEXT_GRANT_AUTHORIZATION_NAME);
        gridData = new GridData(SWT.BEGINNING,SWT.CENTER, false,false);
        gridData.horizontalIndent = 10;
        label.setLayoutData(gridData);
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");

        // authorization item ID combo
        authoListCombo = new Combo(authoListComposite,SWT.NONE);
        gridData = new GridData(SWT.BEGINNING,SWT.FILL,false,false);
        gridData.widthHint = 150;
        gridData.horizontalIndent = 5;
        authoListCombo.setLayoutData(gridData);
        ResourceFactory.applyFont(authoListCombo, "BASE_TEXT_FONT");
        // Starts disabled and, two lines below, hidden, matching the initial PUBLIC selection.
        authoListCombo.setEnabled(false);
        
        authoListComposite.setVisible(false);
        
        
        // Add Button
        addAuthoBtn = new Button(group,SWT.PUSH);
        addAuthoBtn.setText(NLS_Constants.BUTTON_ADD);
        gridData = new GridData(SWT.BEGINNING,SWT.CENTER, false,false);
        gridData.horizontalIndent = 10;
        addAuthoBtn.setLayoutData(gridData);
        addAuthoBtn.addSelectionListener(this);
        ResourceFactory.applyFont(addAuthoBtn, "BASE_TEXT_FONT");
        
        // Delete Button
        delAuthoBtn = new Button(group,SWT.PUSH);
        delAuthoBtn.setText(NLS_Constants.LABEL_DELETE);
        gridData = new GridData(SWT.BEGINNING,SWT.CENTER, false,false);
        delAuthoBtn.setLayoutData(gridData);
        delAuthoBtn.addSelectionListener(this);
        ResourceFactory.applyFont(delAuthoBtn, "BASE_TEXT_FONT");
        
        //////////////////////////////////////////
        // Authorization list
        //////////////////////////////////////////
        group = new Group(composite, SWT.NONE);
        group.setText(NLS_Constants.GROUP_AUTHORIZATION_LIST);
        group.setLayout(new GridLayout(1, false));
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.verticalIndent = 10;
        group.setLayoutData(gridData);
        ResourceFactory.applyFont(group, "BASE_TEXT_FONT");
        
        // The authorization grid has a single column; each row is one grantee string such as
        // "PUBLIC" or "ROLE DEV".
        authoViewer = createTableViewr(group);
        LinkedHashMap<String,ColumnHeaderInfo> columnHeaderMap =  createAuthoColumnHeaderInfo();
        this.setGridHeader(authoViewer, columnHeaderMap);
        
        ////////////////////
        // With grant option check button
        ///////////////////
        subComposite = new Composite(group,SWT.NONE);
        gridLayout = new GridLayout(2,false);
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginTop = 0;
        gridLayout.marginBottom = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        subComposite.setLayout(gridLayout);
        subComposite.setLayoutData(new GridData(SWT.END,SWT.CENTER,false,false));
        
        // The checkbox is read only when Grant is pressed, through model.setWithGrantOpt in
        // executeGrantStmt.
        withGrantOptBtn = new Button(subComposite,SWT.CHECK);
        withGrantOptBtn.setText(NLS_Constants.BUTTON_WITH_GRANT_OPTION);
        gridData = new GridData(SWT.BEGINNING,SWT.FILL,false,false);
        gridData.horizontalIndent = 10;
        withGrantOptBtn.setLayoutData(gridData);
        ResourceFactory.applyFont(withGrantOptBtn, "BASE_TEXT_FONT");

        // Binding the composite to the tab also lets the tab's dispose listener dispose it.
        tabItem.setControl(composite);
        tabItem.setText(NLS_Constants.LABEL_AUTHORIZATION);
        
        // allow moving through the table with keys
        Grid grid = authoViewer.getGrid();
        grid.addKeyListener(new AdminGridKeyListener());
        
        GridUtils.fillTable(grid);
        ResourceFactory.applyThemeCompositeColor(composite, true);
    }
    
    /**
     * for schema list
     */
    private void executeSchemaListAction(){
        // The text label is what receive() compares to route the result, so it must stay exactly
        // "Schema list".
        IBatisSqlAction action = new IBatisSqlAction();
        action.setText("Schema list");
        action.setConnectionKey(model.getConnectionKey());
        // The catalog session comes from getSqlMapSession, which returns null when the session
        // cannot be obtained.
        action.setSqlMapSession(this.getSqlMapSession());
        action.setTarget(this);
        action.setSqlId(this.getSchemaListSqlId());
        // Runs the action later on the workbench display's thread; this method returns before any
        // result exists.
        pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
    }
    
    /**
     * for function list
     */
    private void executeFunctionListAction(){
        IBatisSqlAction action = new IBatisSqlAction();
        action.setText("Function list");
        action.setConnectionKey(model.getConnectionKey());
        action.setSqlMapSession(this.getSqlMapSession());
        // The schema filter comes from the combo's current text; the parameter map is null when
        // the combo is blank or disposed.
        action.setParameterMap(getSchemaParameter());
        action.setTarget(this);
        // Only one database kind has a function-list sql id; for the others the action gets a null
        // id.
        action.setSqlId(getFunctionListSqlId());
        pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
    }
    /**
     * for Procedure list
     */
    private void executeProcedureListAction(){
        // Same flow as executeFunctionListAction, but labeled "Procedure list" so receive()
        // reports an empty result with the procedure message.
        IBatisSqlAction action = new IBatisSqlAction();
        action.setText("Procedure list");
        action.setConnectionKey(model.getConnectionKey());
        action.setSqlMapSession(this.getSqlMapSession());
        action.setParameterMap(getSchemaParameter());
        action.setTarget(this);
        action.setSqlId(this.getProcedureListSqlId());
        pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
    }
    
    /**
     * for role list
     */
    private void executeRoleListAction(){
        // Role names are not filtered by schema, so no parameter map is set.
        IBatisSqlAction action = new IBatisSqlAction();
        action.setText("Role list");
        action.setConnectionKey(model.getConnectionKey());
        action.setSqlMapSession(this.getSqlMapSession());
        action.setTarget(this);
        action.setSqlId(this.getRoleListSqlId());
        pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
    }
    
    /**
     * get sql id of getting schema list<br>
     * @return sql id of schema list<br>
     */
    private String getSchemaListSqlId(){
        // The sql id is chosen from the connection's database kind, looked up by the model's
        // connection key.
        ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
        String sqlId = null;
        switch(connInfo.getKindOfDB()){
            // Kinds 1 and 2 share the same schema-list id; a kind not listed leaves the id null.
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
     * get sql id of getting function list<br>
     * @return sql id of function list<br>
     */
    private String getFunctionListSqlId(){
        ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
        String sqlId = null;
        // Only kind 1 maps to a function-list id; any other kind returns null.
        switch(connInfo.getKindOfDB()){
            case 1:
                sqlId = "catalog.common.grantRevoke.db2.luw.getFunctionList";
                break;
        }
        return sqlId;
    }
    
    /**
     * get sql id of getting procedure list<br>
     * @return sql id of procedure list<br>
     */
    private String getProcedureListSqlId(){
        ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
        String sqlId = null;
        // Only kind 1 maps to a procedure-list id; any other kind returns null.
        switch(connInfo.getKindOfDB()){
            case 1:
                sqlId = "catalog.common.grantRevoke.db2.luw.getProcedureList";
                break;
        }
        return sqlId;
    }
    
    /**
     * get sql id of getting role list<br>
     * @return sql id of role list<br>
     */
    private String getRoleListSqlId(){
        ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
        String sqlId = null;
        // Kind 1 gets the role-list id, kinds 2 to 4 get an empty string, and any other kind gets
        // null.
        switch(connInfo.getKindOfDB()){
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
        return (sqlId) ;
    }
    
    /**
     * get parameter of getting function list<br>
     * @return parameter with filtering schema name<br>
     */
    private HashMap<String, Object> getSchemaParameter(){
        // Returns a single-entry map only when the schema combo is alive and has non-empty text;
        // for "SALES" the result is {"__SCHEMA__"="SALES"}. The text is passed untrimmed and
        // without uppercasing. Otherwise null is returned.
        HashMap<String, Object> paramMap = null;
        if(!schemaListCombo.isDisposed()){
            String schema = schemaListCombo.getText();
            if(schema!=null && schema.length()>0){
                paramMap = new HashMap<String, Object>();
                paramMap.put("__SCHEMA__", schema);
            }
        }
        return paramMap;
        
    }
    
    /**
     * execute grant statement<br>
     * - build grant statement<br>
     * - execute action class<br>
     */
    private void executeGrantStmt(){
        // Both grids are read directly; the grid items, not the viewer input, are what the grant
        // is built from.
        Grid objGrid = objViewer.getGrid();
        Grid authoGrid = authoViewer.getGrid();
        
        // A grant needs at least one object and at least one grantee; otherwise the user is told
        // to check the lists.
        if(objGrid.getItemCount()>0 && authoGrid.getItemCount()>0){
            // Clears the model's lists first so that pressing Grant again does not add the
            // previous rows a second time.
            model.clearLists();
            // 1. schema name and specific name list
            GridItem[] gridItems = objGrid.getItems();
            // Columns are looked up by header label because setMoveable lets the user reorder
            // them, so their positions can differ from the order in which they were created.
            int schemaIndex = GridUtils.getColumnIndex(objGrid, NLS_Constants.LABEL_SCHEMA);
            int nameIndex = GridUtils.getColumnIndex(objGrid, NLS_Constants.LABEL_SPECIFIC_NAME);
            for(int i = 0; i < gridItems.length; i++) {
                GridItem gridItem = gridItems[i];
                String schema = gridItem.getText(schemaIndex);
                String name = gridItem.getText(nameIndex);
                // Each grid row becomes one schema and specific-name pair in the model, in grid
                // order.
                model.addSchemaNameList(schema, name);
            }
            
            // 2. authorization list
            gridItems = authoGrid.getItems();
            for(int i = 0; i < gridItems.length; i++) {
                GridItem gridItem = gridItems[i];
                // GridItem.getText() with no index reads the first column, which is the only
                // column in this grid.
                model.addAuthorizationList(gridItem.getText());
            }
            // The grant option applies to the whole statement, not to each grantee.
            model.setWithGrantOpt(withGrantOptBtn.getSelection());
            
            // 3. build grant statement
            String sql = model.makeGrantStatement();
            
            // 4. execute action class
            action.setSqls(sql);
            action.setConnectionKey(model.getConnectionKey());
            try{
                // Runs the grant on another thread under the name "Grant"; a failure to schedule
                // it is only printed, and the dialog stays open.
                ThreadDispatcher.async(action, "Grant");
            }catch(Exception e){
                // internal error
                e.printStackTrace();
            }
        }else{
            // Information
            MessageDialog.openInformation(getShell(),
                    NLS_Constants.DIALOG_Information,
                    NLS_Constants.MESSAGE_CHECK_THE_LIST);
            // Switches to the first empty tab; when both lists are empty the object tab (index 0)
            // wins.
            if(objGrid.getItemCount()==0){
                tabFolder.setSelection(0);
            }else if(authoGrid.getItemCount()==0){
                tabFolder.setSelection(1);
            }
        }
    }
    
    /**
     * SqlMapSession.<br>
     *   default: null
     * @return SqlMapSession
     */
     private SqlMapSession getSqlMapSession(){
        // Picks the catalog session by database kind. Kinds 1 and 2 are cast to ConnectionInfoDB2
        // and kind 3 to ConnectionInfoORACLE. For any other kind temp stays null, the call below
        // throws, and the catch returns null.
        ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
        ConnectionInfo temp = null;
        SqlMapSession sqlMapSession = null;
        try {
            switch(connInfo.getKindOfDB()){
                case 1:
                case 2:
                    temp = (ConnectionInfoDB2)connInfo;
                    break;
                case 3:
                    temp = (ConnectionInfoORACLE)connInfo;
                    break;
            }
            // The session is built from the connection's catalog connection, so catalog queries
            // use that connection.
            sqlMapSession = temp.getCatalogSqlMapSession(temp.getCatalogConnection());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sqlMapSession;
    }
    
    /**
     * create TabItem
     * @param folder CTabFolder
     * @return CTabItem
     */
    private CTabItem createTabItem(CTabFolder folder){
        // The dispose listener disposes the tab's control when the tab is disposed, so tab content
        // goes away together with its tab.
        CTabItem tabItem = new CTabItem(folder, SWT.NONE);
        
        tabItem.addDisposeListener(new DisposeListener(){
            public void widgetDisposed(DisposeEvent e){
                // The source check guards the cast; only CTabItem sources have their control
                // disposed.
                if( (e.getSource() instanceof CTabItem) ){
                    
                    CTabItem tabItem = (CTabItem)e.getSource();
                    
                    Control ctrl = tabItem.getControl();
                    ctrl.dispose();
                }
            }
        });

        return tabItem;
    }
    
    /**
     * 
     * @return GridTableViewer
     */
    private GridTableViewer createTableViewr(Composite parent){
        // MULTI selection lets several rows be removed at once through getSelectionIndices, and
        // FULL_SELECTION marks whole rows.
        GridTableViewer viewer = new GridTableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        
        // Registers the viewer with the shared style manager so it follows the options' look.
        OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);
        
        // The content provider accepts either an ISqlResult or a plain List as input, so the same
        // viewer type works for the model list and for rows added later.
        viewer.setContentProvider(new ViewerContentProvider());
        viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getGrid()));
        
        Grid grid = viewer.getGrid();
        
        // Enables per-cell selection together with grid lines, column headers and row headers.
        grid.setCellSelectionEnabled(true);
        grid.setLinesVisible(true);
        grid.setHeaderVisible(true);
        grid.setRowHeaderVisible(true);
        grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL,true,true));
        
        ResourceFactory.applyGridColor(grid);
        ResourceFactory.applyFont(grid, "BASE_TEXT_FONT");
        

        return viewer;
    }
    
    
    /**
     * 
     * @return LinkedHashMap
     */
    private LinkedHashMap<String,ColumnHeaderInfo> createObjectColumnHeaderInfo(){
        
        // Keyed by header name in insertion order, so the Schema column is created before the
        // Specific name column.
        LinkedHashMap<String,ColumnHeaderInfo> columnHeaderMap = new LinkedHashMap<String,ColumnHeaderInfo>();
        
        ColumnHeaderInfo colHeaderInfo = null;
        
        // colA
        colHeaderInfo = new ColumnHeaderInfo(
                NLS_Constants.LABEL_SCHEMA,SWT.LEFT, null, null,null ,"Schema",true);
        // Schema header, left-aligned and visible; the grant and add paths find this column by the
        // same NLS label.
        columnHeaderMap.put(colHeaderInfo.getName(), colHeaderInfo);
        // colB
        colHeaderInfo = new ColumnHeaderInfo(
                NLS_Constants.LABEL_SPECIFIC_NAME,SWT.LEFT, null, null,null ,"Specific name",true);
        // Specific-name header, left-aligned and visible, also found by its label later.
        columnHeaderMap.put(colHeaderInfo.getName(), colHeaderInfo);
        
        return columnHeaderMap;
    }
    
    /**
     * 
     * @return LinkedHashMap
     */
    private LinkedHashMap<String,ColumnHeaderInfo> createAuthoColumnHeaderInfo(){
        
        // A single entry, so the authorization grid gets exactly one column.
        LinkedHashMap<String,ColumnHeaderInfo> columnHeaderMap = new LinkedHashMap<String,ColumnHeaderInfo>();
        
        ColumnHeaderInfo colHeaderInfo = null;
        
        // colA
        colHeaderInfo = new ColumnHeaderInfo(
                NLS_Constants.COLUMN_AUTHORIZATION,SWT.LEFT, null, null,null ,"Authorization",true);
        columnHeaderMap.put(colHeaderInfo.getName(), colHeaderInfo);

        return columnHeaderMap;
    }
    
    
    /**
     * 
     * @param viewer GridTableViewer
     * @param colInfo ColumnHeaderInfo
     */
    private void setGridHeader(GridTableViewer viewer, LinkedHashMap<String,ColumnHeaderInfo> colInfo){
        
        Grid grid = viewer.getGrid();
        
        // ヘッダが存在した場合.
        if(grid.getColumns().length>0){
            // Each dispose shifts the remaining columns left, so disposing index 0 count times
            // clears them all; with 3 columns, index 0 is disposed three times.
            int cnt = grid.getColumnCount();
            
            for(int i=0;i<cnt;i++){
                grid.getColumns()[0].dispose();
            }
        }
        
        // A null map leaves the grid with no columns.
        if(colInfo!=null){
            Iterator<String> iter = colInfo.keySet().iterator();
            
            while(iter.hasNext()){
                String key = iter.next();
                
                ColumnHeaderInfo headerInfo = colInfo.get(key);
                
                GridColumn column = null;
                int align = headerInfo.getAlign();
                // A header whose sql column name is "Check" gets a checkbox column; every other
                // header gets a plain column with the header's alignment.
                if(headerInfo.getSqlColName().equals("Check")){
                    column = new GridColumn(grid,align|SWT.CHECK);
                }else{
                    column = new GridColumn(grid,align);
                }
                
                // No background colour is passed, so the column model keeps its default.
                createColumn(column, headerInfo,null);
            }
        }

    }
    
    /**
     * 
     * @param gridColumn GridColumn
     * @param headerInfo ColumnHeaderInfo
     * @param background Color
     */
    private void createColumn(GridColumn gridColumn, ColumnHeaderInfo headerInfo, Color background){

        // The header text is trimmed, and the column can be dragged to a new position, which is
        // why column lookups go by label rather than index.
        gridColumn.setText(headerInfo.getName().trim());
        gridColumn.setMoveable(true);
        
        // The column model carries the alignment, format and optional prefix and suffix, and is
        // attached to the column through setData.
        DSGridColumnModel columnModel = new DSGridColumnModel(headerInfo.getAlign());
        columnModel.setFormat( headerInfo.getFormat() );
        
        if( background!=null) {
            columnModel.setBackground(background);
        }
        
        // A prefix or suffix is set only when the header defines one.
        if(headerInfo.getSuffix()!=null){
            columnModel.setSuffix( headerInfo.getSuffix() );
        }
        if(headerInfo.getPrefix()!=null){
            columnModel.setPrefix( headerInfo.getPrefix() );
        }
        
        gridColumn.setData(columnModel);
        // Columns whose header info marks them hidden are created but not shown.
        gridColumn.setVisible(headerInfo.getisColVisible());
    }
    
    
    /**
     * set grant action
     * @param action grant action
     */
    public void setAction(GrantActionLUW action){
        // Stores the action that executeGrantStmt fills with the statement and runs; it must be
        // set before Grant is pressed.
        this.action = action;
    }
    
    /**
     * set data model
     * @param model data model
     */
    public void setModel(GrantFunctionProcedureModel model){
        // Must be called before open(), because configureShell and the tab builders read fromId,
        // the connection key and the schema list from the model.
        this.model = model;
    }
    
    /**
     * this method receive result of sql execute
     * @see ISqlActionTarget#receive(ISqlAction, Object)
     */
    public void receive(ISqlAction action, Object object){
        // Results that are not SqlResult instances are ignored without any message.
        if(object==null || !(object instanceof SqlResult)){
            return;
        }
        
        // Declared final so the error runnable below can read it.
        final SqlResult result = (SqlResult)object;
        
        // Query errors are shown in an error dialog posted to the default display, so the dialog
        // opens after this method returns.
        if(result.getException()!=null){
            Display.getDefault().asyncExec(new Runnable(){
                public void run(){
                    // Error
                    MessageDialog.openError(getShell(),
                            NLS_Constants.DIALOG_Internal_Error, 
                            NLS_Constants.MESSAGE_Not_Receive_Catalog_Info, 
                            result.getException());
                }
            });
        }else if(result.getRows()!=null && result.getRows().size()>0){
            // Routing is by the action's text label, which must match the strings set in the
            // execute methods exactly.
            if(action.getText().equals("Schema list")){
                // Adding items does not set the combo's text, so the chained object query below
                // runs only when a schema was already typed before the result arrived.
                setSchemaComboData(result);
                if(!schemaListCombo.getText().trim().equals("")){
                    if(this.model.getFromId().equals("Function")){
                        executeFunctionListAction();
                    }else if(this.model.getFromId().equals("Procedure")){
                        executeProcedureListAction();
                    }
                }
            }else if(action.getText().equals("Function list") || action.getText().equals("Procedure list")){
                // Function and procedure results both fill the same object combo.
                setObjectComboData(result);
            }else if(action.getText().equals("Role list")){
                setAuthoComboData(result);
            }
        }else{
            // An empty row list produces an information message matched to the query's label; a
            // label with no branch is silently ignored.
            if(action.getText().equals("Schema list")){
                Display.getDefault().asyncExec(new Runnable(){
                    public void run(){
                        MessageDialog.openInformation(getShell(),
                                NLS_Constants.DIALOG_Information,
                                NLS_Constants.MESSAGE_SCHEMA_DATA_NOT_FOUND);
                    }
                });
            }else if(action.getText().equals("Function list")){
                Display.getDefault().asyncExec(new Runnable(){
                    public void run(){
                        MessageDialog.openInformation(getShell(),
                                NLS_Constants.DIALOG_Information,
                                NLS_Constants.MESSAGE_FUNCTION_DATA_NOT_FOUND);
                    }
                });
            }else if(action.getText().equals("Procedure list")){
                Display.getDefault().asyncExec(new Runnable(){
                    public void run(){
                        MessageDialog.openInformation(getShell(),
                                NLS_Constants.DIALOG_Information,
                                NLS_Constants.MESSAGE_PROCEDURE_DATA_NOT_FOUND);
                    }
                });
            }else if(action.getText().equals("Role list")){
                Display.getDefault().asyncExec(new Runnable(){
                    public void run(){
                        MessageDialog.openInformation(getShell(),
                                NLS_Constants.DIALOG_Information,
                                NLS_Constants.MESSAGE_ROLE_DATA_NOT_FOUND);
                    }
                });
            }
        }
    }

    
    /**
     * 
     * @param result Query Result
     */
    private void setSchemaComboData(SqlResult result){
        // Each row's first column is taken as a String and trimmed; items are appended without
        // clearing the combo first.
        if(!schemaListCombo.isDisposed()){
            Iterator<List<Object>> iter = result.getRows().iterator();
            while(iter.hasNext()){
                String temp = (String)iter.next().get(0);
                schemaListCombo.add(temp.trim());
            }
        }
    }

    /**
     * 
     * @param result Query Result
     */
    private void setObjectComboData(SqlResult result){
        if(!objListCombo.isDisposed()){
            // Unlike the schema and role combos, the object combo is cleared here so that a new
            // schema's objects replace the old ones.
            objListCombo.removeAll();
            objListCombo.setText("");
            Iterator<List<Object>> iter = result.getRows().iterator();
            while(iter.hasNext()){
                String temp = (String)iter.next().get(0);
                objListCombo.add(temp.trim());
            }
        }
    }
    
    /**
     * 
     * @param result Query Result
     */
    private void setAuthoComboData(SqlResult result){
        // Appends role names; the callers clear this combo before each role query, so names do not
        // accumulate between type changes.
        if(!authoListCombo.isDisposed()){
            Iterator<List<Object>> iter = result.getRows().iterator();
            while(iter.hasNext()){
                String temp = (String)iter.next().get(0);
                authoListCombo.add(temp.trim());
            }
        }
    }
    
    /**
     * widgetSelected
     */
    public void widgetSelected(SelectionEvent e){
        // One listener serves all four buttons and both combos, so the source is compared by
        // identity with the fields.
        if(e.getSource() instanceof Button){
            Button btn = (Button)e.getSource();
            if(btn.equals(addObjBtn)){
                // add object list
                addObjectList();
            }else if(btn.equals(delObjBtn)){
                // delete object list
                deleteObjectList();
            }else if(btn.equals(addAuthoBtn)){
                // add authorization  list
                addAuthorizationList();
            }else if(btn.equals(delAuthoBtn)){
                // delete authorization  list
                deleteAuthoList();
            }
        }else if(e.getSource() instanceof Combo){
            Combo combo = (Combo)e.getSource();
            if(combo.equals(schemaListCombo)){
                // change schema list
                String schema = schemaListCombo.getText().toUpperCase();
                if(!schema.equalsIgnoreCase(model.getCurrentSchema())){
                    schemaListCombo.setText(schema);
                    model.setCurrentSchema(schema);
                    objListCombo.removeAll();
                    objListCombo.setText("");
                    if(model.getFromId().equals("Function")){
                        executeFunctionListAction();
                    }else if(model.getFromId().equals("Procedure")){
                        executeProcedureListAction();
                    }
                    objListCombo.setFocus();
                }
            }else if(combo.equals(authoTypeCombo)){
                // change authorization ID list
                String authoType = authoTypeCombo.getText();
                // The same branching as authoTypeCombo's focusLost: PUBLIC hides the name field,
                // ROLE also queries roles, and USER and GROUP only clear and show the field.
                if(authoType.equals(AUTHO_KEYWORD[0])){
                    authoListComposite.setVisible(false);
                    authoListCombo.setEnabled(false);
                }else{
                    authoListCombo.removeAll();
                    authoListComposite.setVisible(true);
                    authoListCombo.setEnabled(true);
                    if(authoType.equals(AUTHO_KEYWORD[3])){
                        executeRoleListAction();
                    }
                }
            }
        }
    }

    /**
     * widgetDefaultSelected
     */
    public void widgetDefaultSelected(SelectionEvent e){
    }
    
    /**
     * add object list(schema.specific_name)
     */
    private void addObjectList(){
        // Both inputs are trimmed and uppercased before the duplicate check; " sales " and "f1"
        // become "SALES" and "F1". Nothing is added when either is blank.
        String schema = schemaListCombo.getText().trim().toUpperCase();
        String obj = objListCombo.getText().trim().toUpperCase();
        if(schema.length()>0 && obj.length()>0){
            Grid grid = objViewer.getGrid();
            GridItem[] gridItems = grid.getItems();
            // Columns are found by header label because the user may have moved them.
            int schemaIndex = GridUtils.getColumnIndex(grid, NLS_Constants.LABEL_SCHEMA);
            int objIndex = GridUtils.getColumnIndex(grid, NLS_Constants.LABEL_SPECIFIC_NAME);
            boolean isAdded = false;
            for(int i = 0; i < gridItems.length; i++) {
                GridItem gridItem = gridItems[i];
                String addedSchema = gridItem.getText(schemaIndex).trim();
                // A row counts as a duplicate only when both the schema and the name match its
                // trimmed cell texts.
                if(schema.equals(addedSchema)){
                    String addedObj = gridItem.getText(objIndex).trim();
                    if(obj.equals(addedObj)){
                        isAdded = true;
                        break;
                    }
                }
            }
            if(!isAdded){
                // The row list holds schema then name, the order of the columns as first created.
                List<Object> row = new ArrayList<Object>();
                row.add(schema);
                row.add(obj);
                objViewer.add(row);
            }else{
                // A duplicate pair is rejected with an information message, and the grid is left
                // unchanged.
                MessageDialog.openInformation(getShell(), 
                        NLS_Constants.DIALOG_Information,
                        NLS_Constants.MESSAGE_ALREADY_ADDED_TO_THE_LIST);
            }
        }
    }
    
    /**
     * delete object list (schema.specific_name)
     */
    private void deleteObjectList(){
        // Removes the selected rows from the grid by their indices; nothing happens when no row is
        // selected.
        Grid grid = objViewer.getGrid();
        if(grid.getSelectionCount()>0){
            int[] indices = grid.getSelectionIndices();
            grid.remove(indices);
        }
    }
    
    /**
     * add authorization list
     */
    private void addAuthorizationList(){
        String autho = null;
        StringBuffer sb = null;
        // The type is read from the read-only combo, so it is always one of AUTHO_KEYWORD.
        String authoType = authoTypeCombo.getText();
        
        // PUBLIC stands alone without a name.
        if(authoType.equals(AUTHO_KEYWORD[0])){
            autho = authoType;
        }else{
            if(authoListCombo.getText().length()>0){
                sb = new StringBuffer();
                // Other types are stored as "TYPE NAME" with the name uppercased; type ROLE with
                // name "dev" becomes "ROLE DEV". The name itself is not trimmed.
                sb.append(authoTypeCombo.getText()).append(" ").append(authoListCombo.getText().toUpperCase());
                autho = sb.toString();
            }else{
                // A non-PUBLIC type with an empty name shows an information message and adds
                // nothing.
                MessageDialog.openInformation(getShell(), 
                        NLS_Constants.DIALOG_Information,
                        NLS_Constants.MESSAGE_INPUT_THE_AUTHORIZATION_NAME_ITEM);
                return;
            }
        }
        Grid grid = authoViewer.getGrid();
        GridItem[] gridItems = grid.getItems();
        boolean isAdded = false;
        for(int i = 0; i < gridItems.length; i++) {
            GridItem gridItem = gridItems[i];
            String addedAutho = gridItem.getText();
            // Duplicates are found by exact string equality with each row's first-column text.
            if(autho.equals(addedAutho)){
                isAdded = true;
                break;
            }
        }
        if(!isAdded){
            // The grantee string itself is the row element that the label provider displays.
            authoViewer.add(autho);
        }else{
            MessageDialog.openInformation(getShell(), 
                    NLS_Constants.DIALOG_Information,
                    NLS_Constants.MESSAGE_ALREADY_ADDED_TO_THE_LIST);
        }
    }
    
    /**
     * delete authorization list
     */
    private void deleteAuthoList(){
        // Same index-based removal as deleteObjectList, applied to the authorization grid.
        Grid grid = authoViewer.getGrid();
        if(grid.getSelectionCount()>0){
            int[] indices = grid.getSelectionIndices();
            grid.remove(indices);
        }
    }
    
    /**
     * ViewerContentProvider
     *
     */
    public class ViewerContentProvider implements IStructuredContentProvider, IPropertyChangeListener{
        /**
         * The viewer is captured on the first inputChanged call only and cleared on dispose.
         */
        private StructuredViewer viewer;
        
        /**
         * @see IContentProvider#inputChanged(Viewer, Object, Object)
         */
        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
            // Later input changes keep the first viewer, because only a null field is assigned.
            if( viewer==null){
                viewer = (StructuredViewer)v;
            }
        }
        
        /**
         * @see IContentProvider#dispose()
         */
        public void dispose() {
            viewer = null;
        }

        /**
         * 
         * @see IPropertyChangeListener#propertyChange(PropertyChangeEvent)
         */
        public void propertyChange(PropertyChangeEvent event) {
            
        }

        /**
         * 
         * @see IStructuredContentProvider#getElements(Object)
         */
        public Object[] getElements(Object parent){
            
            // Starts with an empty array, so an input that is neither an ISqlResult nor a List
            // shows no rows.
            Object[] rowsAL = new Object[0];
            List rows = null;
            if(parent instanceof ISqlResult){
                // A query result contributes its row list directly.
                rows = ((ISqlResult)parent).getRows();
            }else if(parent instanceof List){
                rows = (ArrayList)parent;
            }
            
            if(rows!=null){
                // Converts the rows to the array the viewer needs; a list of three rows gives an
                // array of three elements.
                rowsAL = rows.toArray();
            }
            return rowsAL;
        }

    }
    
}
