/*
 * Builds the search variant of the object browser panel: a filter bar above a result table that is
 * either a Nebula Grid viewer or a wrapped NatTable, chosen by the inherited isUsedNatTable flag.
 * Double-clicking a body row, or choosing the detail item in the NatTable right-click popup, reads
 * the owner, name and type of the first selected row. Those values are mapped per database kind
 * and object type to a view id, SQL id and icon. A view action is then dispatched asynchronously,
 * and its callback opens a new object tab in the owning ObjectBrowser or shows an error dialog.
 * The connectionKey and self fields set in the constructor are what the listeners and the callback
 * later rely on.
 */
package org.zendarex.angelus.product.functions.objectBrowser.views;

import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.common.filter.FilterComposite;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.actions.IObjectBrowserSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectBrowserViewAction;
import org.zendarex.angelus.product.functions.objectBrowser.core.result.IObjectBrowserBaseSqlResult;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.zendarex.develop.plugin.nebula.nattable.data.convert.DSDisplayConverter;
import org.zendarex.develop.plugin.nebula.nattable.util.DSNatTableUtils;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.freeze.action.FreezeGridAction;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectAllCommand;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectColumnCommand;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * <pre>
 * org.zendarex.angelus.product.functions.objectBrowser.views
 *        |_ ObjectBrowserCompositeForSearch.java
 * </pre>
 *
 */
public class ObjectBrowserCompositeForSearch extends ObjectBrowserComposite 
{
    /**
     * Object Browser Composite
     * @param parent Composite
     * @param style int
     * @param connectionKey String
     * @param objectBrowser ObjectBrowser
     */
    public ObjectBrowserCompositeForSearch(final Composite parent, final int style, final String connectionKey, final ObjectBrowser objectBrowser) {
        // The superclass builds the base state first. The two assignments below run only after it
        // returns.
        super(parent, style, connectionKey, objectBrowser);
        // connectionKey is read later by the filter bar, the double-click handler, the popup's
        // detail item and the view action. All of them therefore see the key passed to this
        // constructor.
        super.connectionKey = connectionKey;
        // self is the composite whose shell the asynchronous result callback uses as the parent of
        // its error dialog.
        super.self = this;
    }
    
    /**
     * 화면 UI를 구성한다.
     * 
     * @param parent Parent Composite
     */
    @Override
    protected void createCompositeControl(final Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // A single column with every margin and spacing set to zero stacks the filter bar directly
        // on top of the result table, with no gap between them.
        GridLayout layout = new GridLayout(1, false);
        layout.horizontalSpacing = 0;
        layout.marginBottom = 0;
        layout.marginHeight = 0;
        layout.marginLeft = 0;
        layout.marginRight = 0;
        layout.marginTop = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        
        composite.setLayout(layout);
        // The wrapper composite grabs all spare space in both directions, so the table created
        // inside it can stretch to the panel's full size.
        composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        
        // The filter bar is created before the table, so in the one-column layout it is placed
        // above it. It receives the same connection key as this panel.
        filterComposite = new FilterComposite(composite, SWT.NONE);
        filterComposite.setConnectionKey(super.connectionKey);
        
        // Exactly one of the two table kinds is built here. Either viewer or dsNatTable is
        // assigned, and the other is left as the superclass set it.
        if (!isUsedNatTable) {
            this.viewer = createGridTableViewer(composite);
            this.viewer.setContentProvider(new ObjectGridContentProvider());
            // The label provider formats date-time cells with the KEY_DATE_TIME_FORMAT style from
            // the options. The NatTable path uses the same key, so both modes show timestamps
            // alike.
            this.viewer.setLabelProvider(new ObjectBrowserGridLabelProvider(this.viewer.getGrid(), (String) OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT")));
        } else {
            this.dsNatTable = createXMNatTable(composite);
            this.dsNatTable.getNatTable();
        }
        
        // One listener instance is shared by the go, next, save and init-filter buttons of the
        // filter bar.
        MouseListener mouseListener = new FilterCompositeMouseListener();
        filterComposite.getGoBtn().addMouseListener(mouseListener);
        filterComposite.getNextBtn().addMouseListener(mouseListener);
        filterComposite.getSaveBtn().addMouseListener(mouseListener);
        filterComposite.getInitFilterBtn().addMouseListener(mouseListener);
    }
    
    /**
     * Get object table for grid
     * @param parent Parent Composite
     * @return GridTableViewer
     */
    private GridTableViewer createGridTableViewer(final Composite parent) {
        // MULTI together with FULL_SELECTION allows several rows to be selected. Double-click
        // navigation still reads only the first of them.
        GridTableViewer viewer = new GridTableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        Grid grid = viewer.getGrid();
        // Table Layout Data 설정
        grid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        
        // Cell selection is enabled together with visible lines, the column header and the row
        // header. The column header text is what GridUtils.getColumnIndex later matches by name.
        grid.setCellSelectionEnabled(true);
        grid.setLinesVisible(true);
        grid.setHeaderVisible(true);
        grid.setRowHeaderVisible(true);
        
        // key listener 등록
        // 1. Admin Grid Key Listener
        // 2. 다음 이동 관련 Listener
        grid.addKeyListener(new AdminGridKeyListener());
        // The same listener instance is attached both as a key listener and to the vertical scroll
        // bar. It therefore reacts to keystrokes and to scrolling alike.
        ObjectGridNextProformedListener nextPerformListener = new ObjectGridNextProformedListener();
        grid.addKeyListener(nextPerformListener);
        grid.getVerticalBar().addSelectionListener(nextPerformListener);
        
        // This listener supplies double-click navigation for the grid. Its right-click popup skips
        // Grid sources, so the grid gets no popup from it.
        GridViewerMouseListener mouseListener = new GridViewerMouseListener();
        grid.addMouseListener(mouseListener);
        
        // The viewer is registered with the options' style manager, and the grid colors are then
        // applied once from ResourceFactory.
        OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);
        ResourceFactory.applyGridColor(grid);
        return viewer;
    }
    
    /**
     * XMeta nebula NatTable 생성
     * @param parent Parent Composite
     * @return DSNatTable
     */
    private DSNatTable createXMNatTable(final Composite parent) {
        DSNatTable xmNatTable = new DSNatTable(parent, 62);
        // The wrapper fills its cell and has its theme applied before the display converter and
        // the listeners are set up.
        xmNatTable.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        xmNatTable.applyTheme();
        OptionsInstance optionsInstance = OptionsInstance.getInstance();
        optionsInstance.getResourceStyleManager().addNatTable(xmNatTable);
        // The timestamp format comes from the same KEY_DATE_TIME_FORMAT option that the grid label
        // provider uses.
        DSDisplayConverter displayConverter = xmNatTable.getDisplayConverter();
        displayConverter.setTimestampFormat((String) optionsInstance.getStyle("KEY_DATE_TIME_FORMAT"));
        // Whether copying includes the column header follows the options' isIncHeaderColCopy
        // setting at the time the table is built.
        xmNatTable.setIncludeColumnHeader(optionsInstance.isIncHeaderColCopy());
        
        // key listener 등록
        // 다음 이동 관련 Listener
        ObjectNatTableNextProformedListener nextPerformListener = new ObjectNatTableNextProformedListener();
        // As in the grid path, a single listener instance receives both key events and vertical
        // scroll-bar selection events from the inner NatTable.
        xmNatTable.getNatTable().addKeyListener(nextPerformListener);
        xmNatTable.getNatTable().getVerticalBar().addSelectionListener(nextPerformListener);
        
        GridViewerMouseListener viewerListener = new GridViewerMouseListener();
        // The shared mouse listener handles both double-click navigation and the right-click popup
        // for the inner NatTable.
        xmNatTable.getNatTable().addMouseListener(viewerListener);
        // configure() is called last, after the theme, the converter, the header-copy flag and the
        // listeners have all been set on the wrapper.
        xmNatTable.configure();
        return xmNatTable;
    }
    
    /**
     * GridViewer Mouse Listener
     */
    private class GridViewerMouseListener extends MouseAdapter {
        
        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.swt.events.MouseAdapter#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
         */
        @Override
        public void mouseDoubleClick(final MouseEvent e) {
            // The handler turns a double-click on a result row into navigation to that object's
            // detail view. The source widget decides how the row is read.
            super.mouseDoubleClick(e);
            // The connection info is looked up on each click from the current connectionKey. If
            // there is no connection info, the double-click does nothing.
            ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
            if (connInfo != null) {
                // For a Grid the row is read through the column header names. For a NatTable the
                // work is delegated to navigationToObjectDetail, which reads from the wrapper's
                // selection model.
                if (e.getSource() instanceof Grid) {
                    Grid grid = (Grid) e.getSource();
                    int schemaIdx, typeIdx, nameIdx;
                    String owner, name, type;
                    GridItem[] items;
                    // getKindOfDB codes 1, 3 and 8 are the DB2, Oracle and Tibero cases labelled
                    // below. Any other code falls to default and does nothing.
                    switch (connInfo.getKindOfDB()) {
                    // DB2
                    case 1:
                        // DB2 rows are handled only when the connection is not to z/OS. On z/OS
                        // the case breaks without navigating.
                        if (!connInfo.isConnectedToZOS()) {
                            // Column positions are found by exact header text. The DB2 result set
                            // names its schema column OBJECT_SCHEMA, while the Oracle and Tibero
                            // cases use OWNER.
                            schemaIdx = GridUtils.getColumnIndex(grid, "OBJECT_SCHEMA");
                            nameIdx = GridUtils.getColumnIndex(grid, "OBJECT_NAME");
                            typeIdx = GridUtils.getColumnIndex(grid, "OBJECT_TYPE");
                            // Only the first selected item is read. The cell texts are passed on
                            // as they are, without trimming.
                            items = grid.getSelection();
                            owner = items[0].getText(schemaIdx);
                            name = items[0].getText(nameIdx);
                            type = items[0].getText(typeIdx);
                            makePameterForDB2(owner, name, type);
                        }
                        break;
                    // Oracle
                    case 3:
                        // owner, name and type first hold the column header names used for the
                        // index lookups. They are then overwritten with the cell texts of the
                        // first selected item.
                        owner = "OWNER";
                        name = "OBJECT_NAME";
                        type = "OBJECT_TYPE";
                        schemaIdx = GridUtils.getColumnIndex(grid, owner);
                        nameIdx = GridUtils.getColumnIndex(grid, name);
                        typeIdx = GridUtils.getColumnIndex(grid, type);
                        items = grid.getSelection();
                        owner = items[0].getText(schemaIdx);
                        name = items[0].getText(nameIdx);
                        type = items[0].getText(typeIdx);
                        makePameterForORACLE(owner, name, type);
                        break;
                    // Tibero
                    case 8:
                        // Tibero reads the same OWNER, OBJECT_NAME and OBJECT_TYPE columns as
                        // Oracle. Only the mapping method called at the end differs.
                        owner = "OWNER";
                        name = "OBJECT_NAME";
                        type = "OBJECT_TYPE";
                        schemaIdx = GridUtils.getColumnIndex(grid, owner);
                        nameIdx = GridUtils.getColumnIndex(grid, name);
                        typeIdx = GridUtils.getColumnIndex(grid, type);
                        items = grid.getSelection();
                        owner = items[0].getText(schemaIdx);
                        name = items[0].getText(nameIdx);
                        type = items[0].getText(typeIdx);
                        makePameterForTIBERO(owner, name, type);
                        break;
                    default:
                        break;
                    }
                } else if (e.getSource() instanceof NatTable) {
                    NatTable natTable = (NatTable) e.getSource();
                    // Navigation starts only when the click coordinates fall in the body region.
                    // Double-clicks on column or row headers are ignored.
                    boolean isBodyRegion = DSNatTableUtils.isBodyRegion(natTable, e.x, e.y);
                    if (isBodyRegion) {
                        navigationToObjectDetail((NatTable) e.getSource(), connInfo);
                    }
                }
            }
        }
        
        @Override
        public void mouseUp(final MouseEvent e) {
            // The right-click popup is built only for NatTable sources. Grid sources and other
            // buttons pass through with no effect.
            super.mouseUp(e);
            // Button 3 is the secondary mouse button.
            if (e.button == 3 && !(e.getSource() instanceof Grid)) {
                if (e.getSource() instanceof NatTable) {
                    final NatTable natTable = (NatTable) e.getSource();
                    boolean isBodyRegion = DSNatTableUtils.isBodyRegion(natTable, e.x, e.y);
                    // Any menu already set on the NatTable is fetched so it can be disposed before
                    // a fresh one is built.
                    Menu menu = natTable.getMenu();
                    if (isBodyRegion) {
                        // After the dispose and the reset to null, the following null check always
                        // holds. The whole popup is therefore rebuilt on every right-click in the
                        // body region.
                        if (menu != null) {
                            menu.dispose();
                            menu = null;
                        }
                        
                        if (menu == null) {
                            // The popup belongs to the table's shell. It is built with one cascade
                            // holding the table utilities, a separator, and then the object-detail
                            // item.
                            menu = new Menu(natTable.getShell(), SWT.POP_UP);
                            MenuItem menuItem = new MenuItem(menu, SWT.CASCADE);
                            menuItem.setText(NLS_Constants.POPUP_USEFUL);
                            // The cascade's selection mirrors the wrapper's current frozen state.
                            menuItem.setSelection(dsNatTable.isFrozen());
                            Menu subMenu = new Menu(menuItem);
                            menuItem.setMenu(subMenu);
                            MenuItem subMenuItem = new MenuItem(subMenu, SWT.CHECK);
                            subMenuItem.setText(NLS_Constants.POPUP_FROZEN + "\tShift+Ctrl+F");
                            // The check item runs a NatTable FreezeGridAction against this table.
                            // A null key event is passed because the action is triggered from the
                            // menu, not from a keystroke.
                            subMenuItem.addSelectionListener(new SelectionAdapter() {
                                @Override
                                public void widgetSelected(final SelectionEvent e) {
                                    // FreezeGridAction
                                    FreezeGridAction action = new FreezeGridAction(true);
                                    action.run(natTable, null);
                                }
                            });
                            // The check mark is set from isFrozen() when the popup is built, so it
                            // reflects the freeze state at the moment of the right-click.
                            subMenuItem.setSelection(dsNatTable.isFrozen());
                            subMenuItem = new MenuItem(subMenu, SWT.NONE);
                            subMenuItem.setText(NLS_Constants.POPUP_SELECTALL + "\tCtrl+A");
                            // Select all is issued as a NatTable SelectAllCommand on the table
                            // itself.
                            subMenuItem.addSelectionListener(new SelectionAdapter() {
                                @Override
                                public void widgetSelected(final SelectionEvent e) {
                                    natTable.doCommand(new SelectAllCommand());
                                }
                            });
                            subMenuItem = new MenuItem(subMenu, SWT.NONE);
                            subMenuItem.setText(NLS_Constants.POPUP_SELECTCOLUMN + "\tCtrl+Click");
                            subMenuItem.addSelectionListener(new SelectionAdapter() {
                                @Override
                                public void widgetSelected(final SelectionEvent e) {
                                    // Only the first selected column position is used. If no
                                    // column is selected the item does nothing.
                                    int[] columnPositions = dsNatTable.getSelectionLayer().getSelectedColumnPositions();
                                    if (columnPositions.length > 0) {
                                        // The SelectColumnCommand is built on the selection layer
                                        // at row position 0, with the shift flag off and the
                                        // control flag on.
                                        natTable.doCommand(new SelectColumnCommand(dsNatTable.getSelectionLayer(), columnPositions[0], 0, false, true));
                                    }
                                }
                            });
                            new MenuItem(subMenu, SWT.SEPARATOR);
                            subMenuItem = new MenuItem(subMenu, SWT.NONE);
                            subMenuItem.setText(NLS_Constants.POPUP_MULTISORT + "\tAlt+Click");
                            // The multi-sort entry only advertises the Alt+Click shortcut. It is
                            // disabled, so choosing it from the menu does nothing.
                            subMenuItem.setEnabled(false);
                            menuItem = new MenuItem(menu, SWT.SEPARATOR);
                            
                            // The detail item follows the same path as a body double-click. It
                            // looks up the connection info again when it is chosen, not when the
                            // popup is built.
                            menuItem = new MenuItem(menu, SWT.PUSH);
                            menuItem.setText(NLS_Constants.POPUP_OBJECT_DETAIL);
                            menuItem.addSelectionListener(new SelectionAdapter() {
                                @Override
                                public void widgetSelected(final SelectionEvent e) {
                                    navigationToObjectDetail(natTable, pluginInstance.getConnectionInfo(connectionKey));
                                }
                            });
                            
                            // The popup is shown right away, at the end of the same mouse-up event
                            // that built it.
                            menu.setVisible(true);
                        }
                        // FreezeStatus Update
                        menu.getItem(0).getMenu().getItem(0).setSelection(dsNatTable.isFrozen());
                    } else {
                        // A right-click outside the body region only hides an existing menu. No
                        // new menu is built.
                        if (menu != null) menu.setVisible(false);
                    }
                }
            }
        }
        
        /**
         * Make a paramter for DB2
         * @param owner String
         * @param name String
         * @param type String
         */
        private void makePameterForDB2(final String owner, final String name, final String type) {
            // This method maps a DB2 object type to the label, view id, SQL id and icon of a
            // detail view. It then navigates, but only if the type is known.
            String text = null;
            String id = null;
            String sqlId = null;
            String icon = null;

            // parameterMap 생성
            HashMap<String, Object> parameterMap = new HashMap<>();
            // The parameter map always carries the schema and name under the __SCHEMA__ and
            // __NAME__ keys, plus __IS_NAVI__ set to true. navigationByObjectType hands the map to
            // the view action unchanged.
            parameterMap.put("__SCHEMA__", owner);
            parameterMap.put("__NAME__", name);
            parameterMap.put("__IS_NAVI__", true);
            
            // The type is matched exactly and case-sensitively against mixed-case DB2 labels. For
            // example "table" or "Table " matches nothing, and no navigation happens.
            if (type.equals("Alias")) {
                text = "Alias";
                id = "LUW.catalog.object.Alias";
                sqlId = "LUW.catalog.object.sql.Alias";
                icon = "icons/angelus/ObjectBrowser/Alias.png";
            } else if (type.equals("Function")) {
                text = "Function";
                id = "LUW.catalog.object.Function";
                sqlId = "LUW.catalog.object.sql.Function";
                icon = "icons/angelus/ObjectBrowser/Function.png";
            } else if (type.equals("Index")) {
                text = "Index";
                id = "LUW.catalog.object.Index";
                sqlId = "LUW.catalog.object.sql.Index";
                icon = "icons/angelus/ObjectBrowser/Index.png";
            } else if (type.equals("Nickname")) {
                // The Nickname type is shown with the label text "NickName". Only the label
                // differs; the id, SQL id and icon are spelled "Nickname".
                text = "NickName";
                id = "LUW.catalog.object.Nickname";
                sqlId = "LUW.catalog.object.sql.Nickname";
                icon = "icons/angelus/ObjectBrowser/Nickname.png";
            } else if (type.equals("Package")) {
                text = "Package";
                id = "LUW.catalog.object.Package";
                sqlId = "LUW.catalog.object.sql.Package";
                icon = "icons/angelus/ObjectBrowser/Package.png";
            } else if (type.equals("Procedure")) {
                text = "Procedure";
                id = "LUW.catalog.object.Procedure";
                sqlId = "LUW.catalog.object.sql.Procedure";
                icon = "icons/angelus/ObjectBrowser/Procedure.png";
            } else if (type.equals("Sequence")) {
                text = "Sequence";
                id = "LUW.catalog.object.Sequence";
                sqlId = "LUW.catalog.object.sql.Sequence";
                icon = "icons/angelus/ObjectBrowser/Sequence.png";
            } else if (type.equals("Table")) {
                text = "Table";
                id = "LUW.catalog.object.Table";
                sqlId = "LUW.catalog.object.sql.Table";
                icon = "icons/angelus/ObjectBrowser/Table.png";
            } else if (type.equals("Trigger")) {
                text = "Trigger";
                id = "LUW.catalog.object.Trigger";
                sqlId = "LUW.catalog.object.sql.Trigger";
                icon = "icons/angelus/ObjectBrowser/Trigger.png";
            } else if (type.equals("View")) {
                text = "View";
                id = "LUW.catalog.object.View";
                sqlId = "LUW.catalog.object.sql.View";
                icon = "icons/angelus/ObjectBrowser/View.png";
            }
            // If no branch matched, all three values stay null and the method returns quietly. For
            // example type "Table" with owner "APP" navigates with label "Table", id
            // LUW.catalog.object.Table and a map holding __SCHEMA__=APP.
            if (text != null && id != null && sqlId != null) {
                // 화면 이동
                this.navigationByObjectType(text, id, sqlId, parameterMap, icon);
            }
        }
        
        /**
         * Make a paramter for Oracle
         * @param owner String
         * @param name String
         * @param type String
         */
        private void makePameterForORACLE(final String owner, final String name, final String type) {
            // This method is the Oracle counterpart of the DB2 mapping. It compares type against
            // upper-case object type names and builds the same three-key parameter map.
            String text = null;
            String id = null;
            String sqlId = null;
            String icon = null;

            // parameterMap 생성
            HashMap<String, Object> parameterMap = new HashMap<>();
            parameterMap.put("__SCHEMA__", owner);
            parameterMap.put("__NAME__", name);
            parameterMap.put("__IS_NAVI__", true);
            
            // Many recognised types, such as CONTEXT, JOB, QUEUE or WINDOW, have empty branches.
            // They leave text null, so the final check skips navigation.
            if (type.equals("CLUSTER")) {
                // 클러스터
                text = "Cluster";
                id = "ORA.catalog.object.Cluster";
                sqlId = "ORA.catalog.object.sql.Cluster";
                icon = "icons/angelus/ObjectBrowser/Cluster.png";
            } else if (type.equals("CONSUMER GROUP") || type.equals("CONTEXT")) {
                // Consumer Group, Context
            } else if (type.equals("DATABASE LINK")) {
                // Databse Link
                text = "DBLink";
                // A database link uses the ORA.catalog.federation ids instead of
                // ORA.catalog.object, and takes the Federation icon.
                id = "ORA.catalog.federation.DBLink";
                sqlId = "ORA.catalog.federation.sql.DBLink";
                icon = "icons/angelus/ObjectBrowser/Federation.png";
            } else if (type.equals("DESTINATION") || type.equals("DIMENSION")) {
                // Destination, Dimension
            } else if (type.equals("DIRECTORY")) {
                // Directory
                text = "Directory";
                id = "ORA.catalog.object.Directory";
                sqlId = "ORA.catalog.object.sql.Directory";
                icon = "icons/angelus/ObjectBrowser/Directory.png";
            } else if (type.equals("EDITION") || type.equals("EVALUATION CONTEXT")) {
                // Edition, Evaluation Context
            } else if (type.equals("FUNCTION")) {
                // Function
                text = "Function";
                id = "ORA.catalog.object.Function";
                sqlId = "ORA.catalog.object.sql.Function";
                icon = "icons/angelus/ObjectBrowser/Function.png";
            } else if (type.equals("INDEX")) {
                // Index
                text = "Index";
                id = "ORA.catalog.object.Index";
                sqlId = "ORA.catalog.object.sql.Index";
                icon = "icons/angelus/ObjectBrowser/Index.png";
            } else if (type.equals("INDEX PARTITION") || type.equals("INDEXTYPE") 
                    || type.equals("JAVA CLASS") || type.equals("JAVA DATA")
                    || type.equals("JAVA RESOURCE") || type.equals("JAVA SOURCE") 
                    || type.equals("JOB") || type.equals("JOB CLASS") 
                    || type.equals("LIBRARY") || type.equals("LOB") 
                    || type.equals("LOB PARTITION")) {
                
            } else if (type.equals("MATERIALIZED VIEW")) {
                // Materialized Views
                text = "MView";
                id = "ORA.catalog.object.MView";
                sqlId = "ORA.catalog.object.sql.MView";
                icon = "icons/angelus/ObjectBrowser/MView.png";
            } else if (type.equals("OPERATOR")) {
                
            } else if (type.equals("PACKAGE") || type.equals("PACKAGE BODY")) {
                // Package, Package Body
                text = "Package";
                // PACKAGE and PACKAGE BODY both open the same Package detail view, with the owner
                // and name taken from the row.
                id = "ORA.catalog.object.Package";
                sqlId = "ORA.catalog.object.sql.Package";
                icon = "icons/angelus/ObjectBrowser/Package.png";
            } else if (type.equals("PACKAGE BODY")) {
                // Package Body
            } else if (type.equals("PROCEDURE")) {
                // Procedure
                text = "Procedure";
                id = "ORA.catalog.object.Procedure";
                sqlId = "ORA.catalog.object.sql.Procedure";
                icon = "icons/angelus/ObjectBrowser/Procedure.png";
            } else if (type.equals("PROGRAM")) {
                // Scheduler Program
                text = "Scheduler Pgm";
                // The PROGRAM type is shown under the label "Scheduler Pgm", with SchedulerProgram
                // ids.
                id = "ORA.catalog.object.SchedulerProgram";
                sqlId = "ORA.catalog.object.sql.SchedulerProgram";
                icon = "icons/angelus/ObjectBrowser/SchedulerProgram.png";
            } else if (type.equals("QUEUE") || type.equals("RESOURCE PLAN") 
                    || type.equals("RULE") || type.equals("RULE SET")) {
                
            } else if (type.equals("SCHEDULE")) {
                // Scheduler
                text = "Scheduler";
                id = "ORA.catalog.object.Schedule";
                sqlId = "ORA.catalog.object.sql.Schedule";
                icon = "icons/angelus/ObjectBrowser/Scheduler.png";
            } else if (type.equals("SCHEDULER GROUP")) {
                
            } else if (type.equals("SEQUENCE")) {
                // Sequence
                text = "Sequence";
                id = "ORA.catalog.object.Sequence";
                sqlId = "ORA.catalog.object.sql.Sequence";
                icon = "icons/angelus/ObjectBrowser/Sequence.png";
            } else if (type.equals("SYNONYM")) {
                // Synonym
                text = "Synonym";
                id = "ORA.catalog.object.Synonym";
                sqlId = "ORA.catalog.object.sql.Synonym";
                icon = "icons/angelus/ObjectBrowser/Synonym.png";
            } else if (type.equals("TABLE")) {
                // Table
                text = "Table";
                id = "ORA.catalog.object.Table";
                sqlId = "ORA.catalog.object.sql.Table";
                icon = "icons/angelus/ObjectBrowser/Table.png";
            } else if (type.equals("TABLE PARTITION") || type.equals("TABLE SUBPARTITION")) {
                
            } else if (type.equals("TRIGGER")) {
                // Trigger
                text = "Trigger";
                id = "ORA.catalog.object.Trigger";
                sqlId = "ORA.catalog.object.sql.Trigger";
                icon = "icons/angelus/ObjectBrowser/Trigger.png";
            } else if (type.equals("TYPE") || type.equals("TYPE BODY")) {
                // Type, Type Body
                text = "Type";
                // TYPE and TYPE BODY both resolve to the Type detail view.
                id = "ORA.catalog.object.Type";
                sqlId = "ORA.catalog.object.sql.Type";
                icon = "icons/angelus/ObjectBrowser/Type.png";
            } else if (type.equals("TYPE BODY")) {
                // Type Body
            } else if (type.equals("UNDEFINED")) {
                
            } else if (type.equals("VIEW")) {
                // View
                text = "View";
                id = "ORA.catalog.object.View";
                sqlId = "ORA.catalog.object.sql.View";
                icon = "icons/angelus/ObjectBrowser/View.png";
            } else if (type.equals("WINDOW")) {
                
            } else if (type.equals("XML SCHEMA")) {
                
            }
            
            // Navigation needs text, id and sqlId all to be set. The icon may stay null, in which
            // case the new tab simply gets no image.
            if (text != null && id != null && sqlId != null) {
                // 화면 이동
                this.navigationByObjectType(text, id, sqlId, parameterMap, icon);
            }
        }
        
        /**
         * Make a paramter for TIBERO
         * @param owner String
         * @param name String
         * @param type String
         */
        private void makePameterForTIBERO(final String owner, final String name, final String type) {
            // This is the Tibero mapping. It has the same shape as the Oracle one, with
            // TIBERO.catalog ids and a smaller set of type names.
            String text = null;
            String id = null;
            String sqlId = null;
            String icon = null;

            // parameterMap 생성
            HashMap<String, Object> parameterMap = new HashMap<>();
            parameterMap.put("__SCHEMA__", owner);
            parameterMap.put("__NAME__", name);
            parameterMap.put("__IS_NAVI__", true);
            
            // Partition, LOB and JAVA types are recognised but have empty branches, so they
            // produce no navigation.
            if (type.equals("DIRECTORY")) {
                // Directory
                text = "Directory";
                id = "TIBERO.catalog.object.Directory";
                sqlId = "TIBERO.catalog.object.sql.Directory";
                icon = "icons/angelus/ObjectBrowser/Directory.png";
            } else if (type.equals("FUNCTION")) {
                // Function
                text = "Function";
                id = "TIBERO.catalog.object.Function";
                sqlId = "TIBERO.catalog.object.sql.Function";
                icon = "icons/angelus/ObjectBrowser/Function.png";
            } else if (type.equals("INDEX")) {
                // Index
                text = "Index";
                id = "TIBERO.catalog.object.Index";
                sqlId = "TIBERO.catalog.object.sql.Index";
                icon = "icons/angelus/ObjectBrowser/Index.png";
            } else if (type.equals("INDEX PARTITION") || type.equals("INDEX SUBPARTITION") 
                    || type.equals("JAVA") || type.equals("LOB") 
                    || type.equals("LOB PARTITION") || type.equals("LOB SUBPARTITION")) {
                
            } else if (type.equals("MATERIALIZED VIEW")) {
                // Materialized Views
                text = "MView";
                id = "TIBERO.catalog.object.MView";
                sqlId = "TIBERO.catalog.object.sql.MView";
                icon = "icons/angelus/ObjectBrowser/MView.png";
            } else if (type.equals("PACKAGE") || type.equals("PACKAGE BODY")) {
                // Package, Package Body
                text = "Package";
                // As with Oracle, a Tibero PACKAGE BODY opens the Package detail view.
                id = "TIBERO.catalog.object.Package";
                sqlId = "TIBERO.catalog.object.sql.Package";
                icon = "icons/angelus/ObjectBrowser/Package.png";
            } else if (type.equals("PROCEDURE")) {
                // Procedure
                text = "Procedure";
                id = "TIBERO.catalog.object.Procedure";
                sqlId = "TIBERO.catalog.object.sql.Procedure";
                icon = "icons/angelus/ObjectBrowser/Procedure.png";
            } else if (type.equals("SEQUENCE")) {
                // Sequence
                text = "Sequence";
                id = "TIBERO.catalog.object.Sequence";
                sqlId = "TIBERO.catalog.object.sql.Sequence";
                icon = "icons/angelus/ObjectBrowser/Sequence.png";
            } else if (type.equals("SYNONYM")) {
                // Synonym
                text = "Synonym";
                id = "TIBERO.catalog.object.Synonym";
                sqlId = "TIBERO.catalog.object.sql.Synonym";
                icon = "icons/angelus/ObjectBrowser/Synonym.png";
            } else if (type.equals("TABLE")) {
                // Table
                text = "Table";
                id = "TIBERO.catalog.object.Table";
                sqlId = "TIBERO.catalog.object.sql.Table";
                icon = "icons/angelus/ObjectBrowser/Table.png";
            } else if (type.equals("TABLE PARTITION") || type.equals("TABLE SUBPARTITION")) {
                
            } else if (type.equals("TRIGGER")) {
                // Trigger
                text = "Trigger";
                id = "TIBERO.catalog.object.Trigger";
                sqlId = "TIBERO.catalog.object.sql.Trigger";
                icon = "icons/angelus/ObjectBrowser/Trigger.png";
            } else if (type.equals("TYPE") || type.equals("TYPE BODY")) {
                // Type, Type Body
                text = "Type";
                id = "TIBERO.catalog.object.Type";
                sqlId = "TIBERO.catalog.object.sql.Type";
                icon = "icons/angelus/ObjectBrowser/Type.png";
            } else if (type.equals("UNDEFINED")) {
                
            } else if (type.equals("VIEW")) {
                // View
                text = "View";
                id = "TIBERO.catalog.object.View";
                sqlId = "TIBERO.catalog.object.sql.View";
                icon = "icons/angelus/ObjectBrowser/View.png";
            }
            
            // Unmatched or unmapped types leave the three values null, and the method ends without
            // dispatching any action.
            if (text != null && id != null && sqlId != null) {
                // 화면 이동
                this.navigationByObjectType(text, id, sqlId, parameterMap, icon);
            }
            
        }
        
        /**
         * 객체의 세부 화면으로 이동하는 method
         * 
         * @param natTable NatTable
         * @param connInfo ConnectionInfo
         */
        private void navigationToObjectDetail(final NatTable natTable, final ConnectionInfo connInfo) {
            // The raw NatTable is resolved back to its DSNatTable wrapper. If it has none, nothing
            // happens.
            DSNatTable xmNatTable = DSNatTableUtils.getDSNatTable(natTable);
            if (xmNatTable != null) {
                int schemaIdx, nameIdx, typeIdx;
                String owner, name, type;
                List selectionRows;
                List row;
                // The same three database kinds as in the Grid path are handled, and here too DB2
                // is skipped on z/OS.
                switch (connInfo.getKindOfDB()) {
                // DB2
                case 1:
                    if (!connInfo.isConnectedToZOS()) {
                        // Column indexes are looked up by column name through the wrapper rather
                        // than by header widgets.
                        schemaIdx = DSNatTableUtils.getColumnIndex(xmNatTable, "OBJECT_SCHEMA");
                        nameIdx = DSNatTableUtils.getColumnIndex(xmNatTable, "OBJECT_NAME");
                        typeIdx = DSNatTableUtils.getColumnIndex(xmNatTable, "OBJECT_TYPE");
                        // getSelectionRows returns each row as a List indexed by column position.
                        // Only the first selected row is used, and a null list means nothing
                        // happens.
                        selectionRows = xmNatTable.getSelectionRows();
                        if (selectionRows != null) {
                            row = (List) selectionRows.get(0);
                            // The cells are cast to String before trimming.
                            owner = (String) row.get(schemaIdx);
                            name = (String) row.get(nameIdx);
                            type = (String) row.get(typeIdx);
                            // Trimming matters because the mapping methods compare type with
                            // equals. For example a cell "Table " is trimmed to "Table", so it can
                            // match.
                            if (owner != null) owner = owner.trim();
                            if (name != null) name = name.trim();
                            if (type != null) type = type.trim();
                            this.makePameterForDB2(owner, name, type);
                        }
                        
                    }
                    break;
                // Oracle
                case 3:
                    // The header-name strings are reused as variables, exactly as in the Grid
                    // branch, before being replaced by the row values.
                    owner = "OWNER";
                    name = "OBJECT_NAME";
                    type = "OBJECT_TYPE";
                    schemaIdx = DSNatTableUtils.getColumnIndex(xmNatTable, owner);
                    nameIdx = DSNatTableUtils.getColumnIndex(xmNatTable, name);
                    typeIdx = DSNatTableUtils.getColumnIndex(xmNatTable, type);
                    selectionRows = xmNatTable.getSelectionRows();
                    if (selectionRows != null) {
                        row = (List) selectionRows.get(0);
                        owner = (String) row.get(schemaIdx);
                        name = (String) row.get(nameIdx);
                        type = (String) row.get(typeIdx);
                        if (owner != null) owner = owner.trim();
                        if (name != null) name = name.trim();
                        if (type != null) type = type.trim();
                        this.makePameterForORACLE(owner, name, type);
                    }                    
                    break;
                // Tibero
                case 8:
                    // The Tibero path reads the same columns as Oracle and differs only in the
                    // mapping method it calls.
                    owner = "OWNER";
                    name = "OBJECT_NAME";
                    type = "OBJECT_TYPE";
                    schemaIdx = DSNatTableUtils.getColumnIndex(xmNatTable, owner);
                    nameIdx = DSNatTableUtils.getColumnIndex(xmNatTable, name);
                    typeIdx = DSNatTableUtils.getColumnIndex(xmNatTable, type);
                    selectionRows = xmNatTable.getSelectionRows();
                    if (selectionRows != null) {
                        row = (List) selectionRows.get(0);
                        owner = (String) row.get(schemaIdx);
                        name = (String) row.get(nameIdx);
                        type = (String) row.get(typeIdx);
                        if (owner != null) owner = owner.trim();
                        if (name != null) name = name.trim();
                        if (type != null) type = type.trim();
                        this.makePameterForTIBERO(owner, name, type);
                    }
                    break;
                default:
                    break;
                }
            }
        }
        
        /**
         * client에서 선택한 객체 유형에 따라 하단의 결과 화면으로 이동하는 method
         * 
         * @param text  Label에 보여질 내용 
         * @param id    이동할 화면의 identification
         * @param sqlId 이동 후, 실행될 SQL identifaction
         * @param parameterMap 실행될 SQL 문에 설정될 Parameter Map
         * @param icon  Label에 설정될 이미지
         */
        private void navigationByObjectType(final String text, final String id, final String sqlId, final HashMap<String, Object> parameterMap, final String icon) {
            // Without an owning ObjectBrowser there is no place to open a tab, so nothing is
            // dispatched.
            if (objectBrowser != null) {
                // The action receives the label, the view id, the SQL id, the connection key and
                // the parameter map it will run with.
                final ObjectBrowserViewAction action = new ObjectBrowserViewAction();
                action.setText(text);
                action.setId(id);
                action.setSqlId(sqlId);
                action.setConnectionKey(connectionKey);
                action.setParameterMap(parameterMap);
                // The target's receive method is the callback that consumes the action's result.
                // It acts only when the result is a SqlResult.
                action.setTarget(new ISqlActionTarget() {
                    @Override
                    public void receive(final ISqlAction action, final Object object) {
                        if (object != null && object instanceof SqlResult) {
                            SqlResult result = (SqlResult) object;
                            
                            // Exception이 발생한 경우, Error Message 보여줌
                            if (result.getException() != null) {
                                // If the result carries an exception, the error dialog is shown on
                                // self's shell together with that exception, and no tab is opened.
                                MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Receive_Catalog_Info, result.getException());
                            } else {
                                Image image = null;
                                // An image is loaded only for a non-empty icon path. Otherwise the
                                // tab is added with a null image.
                                if (icon != null && icon.length() > 0) {
                                    image = pluginInstance.getImage(icon);
                                }
                                // The tab is titled with the text of the action passed back to the
                                // callback. That action and the result object are cast to the
                                // ObjectBrowser result and action interfaces that addObjectTab
                                // expects.
                                objectBrowser.addObjectTab(action.getText(), (IObjectBrowserBaseSqlResult) object, (IObjectBrowserSqlAction) action, image, false);
                            }
                        }
                    }
                });
                try {
                    // The action runs through ThreadDispatcher.async under the name
                    // "CatalogPopupAction". This method returns before any result arrives.
                    ThreadDispatcher.async(action, "CatalogPopupAction");
                } catch (Exception e1) {
                    // A failure to dispatch is only printed. No dialog appears and no tab is
                    // opened.
                    e1.printStackTrace();
                }
            }
        }
    }
}
