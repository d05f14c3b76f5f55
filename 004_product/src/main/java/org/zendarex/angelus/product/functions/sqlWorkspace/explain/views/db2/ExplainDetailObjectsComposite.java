/*
 * Shows the database objects that an explained SQL statement uses, in a grid, with a second grid
 * for the columns of a chosen object. On non-z/OS DB2 connections a third panel shows the
 * distribution of a chosen column. The constructor builds no widgets; the first receive call
 * builds the two-pane z/OS layout or the three-pane layout, and it must set the connection first
 * because grid setup reads its authorisation flags. Object results reach receive from an
 * ExplainSqlActionDB2; double-clicking an object, or calling setObjectTableSelected, sends an
 * asynchronous IBatisSqlAction whose result comes back through the same receive to fill the column
 * grid. Content providers create column headers and per-connection column filters the first time a
 * grid gets non-null input.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.actions.GotoObjectBrowserAction;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoDB2;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.UpdateRunstatsTableDialog;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserGridLabelProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.IExplainSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2.ExplainSqlActionDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.db2.ExplainColumnHelpConstantsZOS;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Serves as the ISqlActionTarget for both the object query and the column query, and as the mouse
 * listener of its own object grid. getSaveData and getSaveTitle supply what is exported.
 */
public class ExplainDetailObjectsComposite extends Composite implements IExported, ISqlActionTarget, MouseListener, IExplainResultSaveComposite {

    /**
     * Shared plugin singleton, used to resolve connection keys, show status messages and load
     * icons.
     */
    private PluginInstance pluginInstance                 = PluginInstance.getInstance();

    /**
     * Reference to this composite that the anonymous menu listeners pass to the runstats dialog as
     * its parent and shell owner.
     */
    private ExplainDetailObjectsComposite self            = null;
    private GridTableViewer               objectGridViewer;
    private GridTableViewer               columnGridViewer;
    /**
     * Column filters for the two grids stay null until setObjectGridHeader or setColumnGridHeader
     * runs on the first non-null input, so pack must not be called before that.
     */
    private TableGridColumnFilter         objectColumnInfo   = null;
    private TableGridColumnFilter         columnColumnInfo   = null;
    private ExplainDetailDistOfColumnComposite distComposite       = null;
    /**
     * Last explain action delivered to receive. Column, distribution and runstats requests reuse
     * its connection key and JDBC connection, and refresh re-runs it, so it must be set before any
     * of those.
     */
    private IExplainSqlAction             objectAction       = null;
    /**
     * Latest object result, or null after an error or a result without rows. It is exposed through
     * getObjectResult.
     */
    private SqlResult                     objectResult       = null;
    private ISqlAction                    columnAction       = null;
    /**
     * Set only in receive, just before the widgets are built, so every creation method and mouse
     * handler that reads it runs after the first receive.
     */
    private ConnectionInfo                connInfo           = null;
    /**
     * When set, refresh passes the work to this listener instead of re-running objectAction.
     */
    private MouseListener                 refreshListener    = null;
    /**
     * Set by refresh so that the receive call it triggers does not try to rebuild the layout.
     * receive resets it to false on every call.
     */
    private boolean                       isRefreshTable     = false;
    /**
     * Outcome of the last setObjectTableSelected call: true only if at least one grid row matched
     * the requested schema and name.
     */
    private boolean                       isSelected         = false;

    /**
     * Only sets up a one-column GridLayout with tight margins. The sashes and grids are added
     * later by receive, once the connection type is known.
     */
    public ExplainDetailObjectsComposite( Composite parent, int nStyle ) {
        super( parent, nStyle );

        self = this;
        GridLayout layout = new GridLayout( 1, false );
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 2;
        layout.marginTop = 2;
        layout.marginBottom = 1;
        layout.marginLeft = 1;
        layout.marginRight = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        this.setLayout( layout );

    }
    
    /**
     * Returns null until a successful object result has arrived, and again after a failed one.
     */
    public SqlResult getObjectResult() {
    
        return this.objectResult;
    }

    /**
     * Layout for non-z/OS connections: objects on top (60 %), and below them the object's columns
     * (70 %) next to the column distribution (30 %).
     */
    private void createDetailObjectCompositeLUW() {

        SashForm topBottomSash = new SashForm( this, SWT.VERTICAL | SWT.SMOOTH );
        topBottomSash.setLayoutData( new GridData( GridData.FILL, GridData.FILL, true, true ) );

        // Object Browser
        createObjectGridViewer( topBottomSash );

        SashForm rightLeftSash = new SashForm( topBottomSash, SWT.HORIZONTAL | SWT.SMOOTH );
        rightLeftSash.setLayoutData( new GridData( GridData.FILL, GridData.FILL, true, true ) );

        // Columns of object
        createColumnGridViewer( rightLeftSash );

        // Distribution of column
        createDistComposite( rightLeftSash );
        // SashForm weights must have one entry per child, so they are set only after all child
        // groups exist.
        topBottomSash.setWeights( new int[] { 60, 40 } );
        rightLeftSash.setWeights( new int[] { 70, 30 } );

    }

    /**
     * z/OS layout: objects above columns with default sash weights and no distribution panel, so
     * distComposite stays null and every later use of it is null-checked.
     */
    private void createDetailObjectCompositeZOS() {

        SashForm topBottomSash = new SashForm( this, SWT.VERTICAL | SWT.SMOOTH );
        topBottomSash.setLayoutData( new GridData( GridData.FILL, GridData.FILL, true, true ) );

        // Object Browser
        createObjectGridViewer( topBottomSash );

        // Columns of object
        createColumnGridViewer( topBottomSash );

    }

    /**
     * Builds the object grid with multi-row cell selection, and registers this composite as its
     * mouse listener, so double-click and right-click are handled by mouseDoubleClick and
     * mouseDown.
     */
    private void createObjectGridViewer( Composite parent ) {

        String toolTipText;
        Group group = new Group( parent, SWT.SHADOW_IN | SWT.SHADOW_OUT );
        GridLayout gridLayout = new GridLayout( 1, false );
        group.setLayout( gridLayout );
        group.setLayoutData( new GridData( GridData.FILL, GridData.FILL, false, false ) );
        group.setText( NLS_Constants.LABEL_OBJECT_TABLEVIEW );
        ResourceFactory.applyFont( group, "BASE_TEXT_FONT" );

        objectGridViewer = new GridTableViewer( group, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER );
        OptionsInstance.getInstance().getResourceStyleManager().addViewer( objectGridViewer );
        objectGridViewer.setContentProvider( new ObjectGridContentProvider() );
        objectGridViewer.setLabelProvider( new ObjectBrowserGridLabelProvider( objectGridViewer.getGrid() ) );
        Grid grid = objectGridViewer.getGrid();
        grid.setLayoutData( new GridData( GridData.FILL, GridData.FILL, true, true ) );
        grid.setLinesVisible( true );
        grid.setHeaderVisible( true );
        grid.setRowHeaderVisible( true );
        grid.setCellSelectionEnabled( true );
        grid.addKeyListener( new AdminGridKeyListener() );

        // The tooltip lists the available gestures. The catalog right-click hint is added only
        // with catalog search authority, and the runstats line only on z/OS with runstats
        // authority, matching the menu built in mouseDown.
        toolTipText = "Double Click : Search Columns";
        if( connInfo.getAuthInfo().getCatalogAuthInfo().isUsableSearch() ) {
            toolTipText += "\n" + NLS_Constants.TOOLTIP_RightClick_ObjectCatalog;
            if( connInfo.isConnectedToZOS() && connInfo.getAuthInfo().getCatalogAuthInfo().isUsableRunstats()) {
                toolTipText += "\n\t      " + NLS_Constants.LABEL_UPDATE_RUNSTATS;
            }
        }
        grid.setToolTipText( toolTipText );
        ResourceFactory.applyGridColor( grid );
        grid.addMouseListener( this );

    }

    /**
     * Reads the schema and name of the first selected row and returns them as "__CREATOR__" or
     * "__SCHEMA__" plus "__NAME__". For example, a z/OS row with CREATOR "ABC " and NAME "T1"
     * gives {__CREATOR__=ABC, __NAME__=T1}. Returns null when the grid has no columns or no
     * selection.
     */
    private HashMap getSelectedObjectParamMap( Grid grid, boolean isLike ) {

        HashMap paramMap = null;

        GridColumn[] columns = grid.getColumns();
        GridItem[] item = grid.getSelection();

        // The object query labels the owner column CREATOR on z/OS and SCHEMA elsewhere; the name
        // column is NAME in both cases.
        String[] param = new String[2];
        if( connInfo.isConnectedToZOS() ) {
            param[0] = "CREATOR";
            param[1] = "NAME";
        } else {
            param[0] = "SCHEMA";
            param[1] = "NAME";
        }

        String schema = null;
        String name = null;
        if( columns != null && columns.length > 0 ) {
            if( item != null && item.length > 0 ) {
                // The map is created before the columns are searched, so if the key columns are
                // missing the caller gets an empty map rather than null.
                paramMap = new HashMap();
                for( int i = 0; i < columns.length; i++ ) {
                    if( columns[i].getText().equals( param[0] ) ) {
                        schema = item[0].getText( i ).trim();
                    }
                    if( columns[i].getText().equals( param[1] ) ) {
                        name = item[0].getText( i ).trim();
                    }
                    // Stops at the first column index where both values have been found; values
                    // are trimmed because catalog text may be blank-padded.
                    if( schema != null && name != null ) {
                        paramMap.put( "__" + param[0] + "__", schema );
                        paramMap.put( "__NAME__", name );
                        break;
                    }
                }
            }
        }
        return paramMap;
    }

    /**
     * Builds the grid for the selected object's columns. Its content arrives through receive from
     * requestObjectColumns.
     */
    private void createColumnGridViewer( Composite parent ) {

        Group group = new Group( parent, SWT.SHADOW_IN | SWT.SHADOW_OUT );
        GridLayout gridLayout = new GridLayout( 1, false );
        group.setLayout( gridLayout );
        group.setLayoutData( new GridData( GridData.FILL, GridData.FILL, false, false ) );
        group.setText( NLS_Constants.LABEL_COLUMNS_OF_OBJECT );
        ResourceFactory.applyFont( group, "BASE_TEXT_FONT" );

        columnGridViewer = new GridTableViewer( group, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER );
        OptionsInstance.getInstance().getResourceStyleManager().addViewer( columnGridViewer );
        columnGridViewer.setContentProvider( new ColumnGridContentProvider() );
        columnGridViewer.setLabelProvider( new ObjectBrowserGridLabelProvider( columnGridViewer.getGrid() ) );
        Grid grid = columnGridViewer.getGrid();

        grid = columnGridViewer.getGrid();
        grid.setLayoutData( new GridData( GridData.FILL, GridData.FILL, true, true ) );
        grid.setCellSelectionEnabled( true );
        grid.setLinesVisible( true );
        grid.setHeaderVisible( true );
        grid.setRowHeaderVisible( true );
        grid.addKeyListener( new AdminGridKeyListener() );
        // Column distribution is offered only off z/OS, since only the LUW layout has a
        // distribution panel.
        if( true != connInfo.isConnectedToZOS() ) {
            grid.setToolTipText( NLS_Constants.TOOLTIP_DoubleClick_Search_DistributionInfo );
        }
        ResourceFactory.applyGridColor( grid );

        if( true != connInfo.isConnectedToZOS() ) {
            // On double-click, reads TABSCHEMA, TABNAME and COLNAME from the first selected row
            // and requests that column's distribution.
            grid.addMouseListener( new MouseAdapter() {
                public void mouseDoubleClick( MouseEvent e ) {

                    super.mouseDoubleClick( e );
                    Grid grid = (Grid) e.getSource();
                    GridColumn[] columns = grid.getColumns();
                    GridItem[] item = grid.getSelection();
                    if( columns != null && columns.length > 0 ) {
                        if( item != null && item.length > 0 ) {
                            HashMap paramMap = new HashMap();
                            String schema = null;
                            String name = null;
                            String colname = null;
                            for( int i = 0; i < columns.length; i++ ) {
                                if( columns[i].getText().equals( "TABSCHEMA" ) ) {
                                    schema = item[0].getText( i ).trim();
                                }
                                if( columns[i].getText().equals( "TABNAME" ) ) {
                                    name = item[0].getText( i ).trim();
                                }
                                if( columns[i].getText().equals( "COLNAME" ) ) {
                                    colname = item[0].getText( i ).trim();
                                }
                                // All three values must be found before the map is filled;
                                // otherwise an empty map is sent.
                                if( schema != null && name != null && colname != null ) {
                                    paramMap.put( "__SCHEMA__", schema );
                                    paramMap.put( "__NAME__", name );
                                    paramMap.put( "__COLNAME__", colname );
                                    break;
                                }
                            }

                            // The request reuses the explain action's connection key, and below
                            // also its JDBC connection for the explain SQL map session, so
                            // objectAction must already be set.
                            String connectionKey = objectAction.getConnectionKey();

                            if( connectionKey != null ) {
                                ConnectionInfo connInfo = pluginInstance.getConnectionInfo( connectionKey );
                                if( connInfo != null ) {
                                    try {
                                        IBatisSqlAction action = new IBatisSqlAction();
                                        action.setConnectionKey( connectionKey );
                                        action.setParameterMap( paramMap );
                                        // The target is distComposite, not this composite, so the
                                        // result goes straight to the distribution panel and never
                                        // passes through receive.
                                        action.setTarget( distComposite );
                                        action.setSqlMapSession( ((ConnectionInfoDB2) connInfo).getExplainSqlMapSession( objectAction.getConnection() ) );
                                        action.setSqlId( "LUW.explain.sql.ExplainGetDistOfColumn" );
                                        // Runs the query off the UI thread; failures while setting
                                        // it up are reported in an error dialog.
                                        ThreadDispatcher.async( action, "getDistOfColumn" );
                                    } catch( Exception e1 ) {
                                        e1.printStackTrace();
                                        MessageDialog.openError( pluginInstance.getPluginWindow().getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Failed_Request_Column_Distribution, e1 );
                                    }
                                }
                            }
                        }
                    }
                }
            } );
        }
    }

    /**
     * Wraps the distribution panel in a titled group. It exists only in the LUW layout.
     */
    private void createDistComposite( Composite parent ) {

        Group group = new Group( parent, SWT.SHADOW_IN | SWT.SHADOW_OUT );
        GridLayout gridLayout = new GridLayout( 1, false );
        group.setLayout( gridLayout );
        group.setLayoutData( new GridData( GridData.FILL, GridData.FILL, false, false ) );
        group.setText( NLS_Constants.GROUP_Distribution_Column );
        ResourceFactory.applyFont( group, "BASE_TEXT_FONT" );

        distComposite = new ExplainDetailDistOfColumnComposite( group, SWT.NONE );
        distComposite.setLayoutData( new GridData( GridData.FILL, GridData.FILL, true, true ) );

    }

    /**
     * Handles results for both kinds of query. The first call builds the layout for the
     * connection. An ExplainSqlActionDB2 result fills the object grid, an IBatisSqlAction result
     * fills the column grid, and every call with a connection key then clears the distribution
     * grid. Nothing happens when the action has no connection key.
     */
    public void receive( ISqlAction action, Object object ) {

        String connectionKey = action.getConnectionKey();

        if( connectionKey != null ) {
            // The layout is built only when the object grid is missing or disposed and the call is
            // not one that refresh triggered.
            if( (!isRefreshTable) && (objectGridViewer == null || objectGridViewer.getGrid().isDisposed()) ) {
                this.connInfo = pluginInstance.getConnectionInfo( connectionKey );
                if( connInfo.isConnectedToZOS() ) {
                    this.createDetailObjectCompositeZOS();
                } else {
                    this.createDetailObjectCompositeLUW();
                }
            }

            // Resets the refresh flag whatever the result, so the next non-refresh receive checks
            // the widgets again.
            isRefreshTable = false;
            boolean isPack = false;

            // Object result path. The action is kept for later column, distribution, runstats and
            // refresh requests.
            if( action instanceof ExplainSqlActionDB2 ) {
                objectAction = (IExplainSqlAction) action;

                if( object instanceof ExplainSqlResultDB2 ) {
                    objectResult = ((ExplainSqlResultDB2) object).getObjectResult();
                    // Error handling: an exception opens a dialog and a result without rows puts
                    // an error in the status line; both null the result so the grid is cleared
                    // below.
                    if( objectResult != null ) {
                        if( objectResult.isException() ) {
                            MessageDialog.openError( this.getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Received_Object_Info, objectResult.getException() );
                            objectResult = null;

                        } else if( objectResult.getRows() == null ) {
                            pluginInstance.setErrorMessage( NLS_Constants.PROGRESS_ExplainDetail_2 );
                            objectResult = null;

                        } else {
                            pluginInstance.setMessage( NLS_Constants.LABEL_COMPLETED );
                        }

                        if( objectGridViewer != null ) {

                            if( objectResult != null ) {
                                isPack = true;
                                if( objectResult.getRows() != null && objectResult.getRows().size() > 0 ) {
                                    List rows = objectResult.getRows();
                                    if( rows != null && rows.size() > 0 ) {
                                        for( int i = 0; i < rows.size(); i++ ) {
                                            // Raw row lists are replaced in place by
                                            // DSGridItemModel copies. Rows that are already
                                            // DSGridItemModel instances, for example after a
                                            // selection rebuild, are left as they are.
                                            if( !(rows.get( i ) instanceof DSGridItemModel) ) {
                                                DSGridItemModel itemModel = new DSGridItemModel();
                                                itemModel.addAll( (List) rows.get( i ) );
                                                rows.set( i, itemModel );
                                            }
                                        }
                                    }
                                }
                            }
                            // setInput has to come before pack: on the first non-null input the
                            // content provider builds the headers and creates objectColumnInfo
                            // during this call.
                            objectGridViewer.setInput( objectResult );
                            if( isPack ) {
                                objectColumnInfo.pack( objectGridViewer.getGrid() );
                            }
                        }
                    } else {
                        // A result object without an embedded object result clears the object
                        // grid.
                        objectGridViewer.setInput( null );
                    }
                }
            } else if( action instanceof IBatisSqlAction ) {
                // Column result path, reached through requestObjectColumns, which sets this
                // composite as the target.
                columnAction = action;
                if( object != null ) {
                    if( object instanceof SqlResult ) {
                        SqlResult columnResult = (SqlResult) object;

                        if( columnResult.isException() ) {
                            MessageDialog.openError( this.getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Received_Object_Column, columnResult.getException() );
                            columnResult = null;

                        } else if( columnResult.getRows() == null ) {
                            pluginInstance.setErrorMessage( NLS_Constants.PROGRESS_ExplainDetailObjectsComposite_1 );
                            columnResult = null;
                        } else {
                            // Clears any earlier status error once columns load successfully.
                            pluginInstance.setErrorMessage( "" );
                        }

                        if( columnGridViewer != null ) {
                            if( columnResult != null ) {
                                isPack = true;
                            }
                            // As with the object grid, setting the input creates headers and
                            // columnColumnInfo on first use, so packing happens afterwards, and
                            // only for a non-null result.
                            columnGridViewer.setInput( columnResult );
                            if( isPack ) {
                                columnColumnInfo.pack( columnGridViewer.getGrid() );
                            }
                        }
                    }
                } else {
                    // A null payload clears the column grid.
                    if( columnGridViewer != null) {
                        columnGridViewer.setInput( null );
                    }
                }
            }

            // Any new object or column result makes the previous distribution out of date, so it
            // is cleared.
            if( distComposite != null && distComposite.getDistGridViewer() != null ) {
                distComposite.getDistGridViewer().setInput( null );
            }

        }

    }

    /**
     * Highlights the rows for the given table and then requests its columns. The column request is
     * sent even when no row matched; the match outcome is only recorded in isSelected.
     */
    public void setObjectTableSelected( String tableSchema, String tableName ) {

        if( objectGridViewer != null ) {

            isSelected = setSelectedTable( objectGridViewer, objectResult, tableSchema, tableName );
            this.requestObjectColumns( objectGridViewer.getGrid(), tableSchema, tableName );
        }

    }

    /**
     * Removes every highlight by rebuilding the rows with the range -1..-1, which no row index
     * falls in, then clears the column and distribution grids. The object grid viewer must already
     * exist.
     */
    public void setObjectTableNoneSelected() {

        List newRows;
        GridTableViewer viewer;
        SqlResult viewerResult;

        viewer = objectGridViewer;
        viewerResult = (SqlResult) objectGridViewer.getInput();

        if( viewerResult != null ) {

            newRows = this.makeObjectSelectionRow( viewerResult, -1, -1 );
            viewerResult.setRows( newRows );
            viewer.setInput( viewerResult );
        }
        if( columnGridViewer != null ) {
            columnGridViewer.setInput( null );
        }
        if( distComposite != null && distComposite.getDistGridViewer() != null ) {
            distComposite.getDistGridViewer().setInput( null );
        }

    }

    /**
     * Highlights the rows matching the given schema and name, selects the first one
     * and returns whether any row matched.
     */
    private boolean setSelectedTable( GridTableViewer gridViewer, SqlResult viewerResult, String schema, String name ) {

        // Starts false and becomes true only once a matching row has been highlighted and
        // selected.
        boolean rtn = false;

        List newRows;
        Grid grid = gridViewer.getGrid();

        // Empty or null schema or name, or a missing grid, leaves the selection untouched and
        // returns false.
        if( grid != null && (schema != null && schema.length() > 0) && (name != null && name.length() > 0) ) {

            int indexINDSCHEMA = -1;
            int indexINDNAME = -1;
            int startIndex = -1;
            int endIndex = -1;

            String[] param = new String[2];
            if( connInfo.isConnectedToZOS() ) {
                param[0] = "CREATOR";
                param[1] = "NAME";
            } else {
                param[0] = "SCHEMA";
                param[1] = "NAME";
            }

            GridColumn[] columns = grid.getColumns();

            // Uses the same CREATOR/SCHEMA and NAME headers as getSelectedObjectParamMap, and
            // stops once both indices are known.
            for( int i = 0; i < columns.length; i++ ) {
                if( columns[i].getText().equals( param[0] ) ) {
                    indexINDSCHEMA = i;
                }
                if( columns[i].getText().equals( param[1] ) ) {
                    indexINDNAME = i;
                }
                if( indexINDSCHEMA != -1 && indexINDNAME != -1 ) {
                    break;
                }
            }

            if( indexINDSCHEMA != -1 && indexINDNAME != -1 ) {
                // startIndex records the first matching row and endIndex the last. For example,
                // matches at rows 2 and 5 give 2..5, so rows 3 and 4 are highlighted too.
                for( int i = 0; i < grid.getItemCount(); i++ ) {
                    GridItem item = grid.getItem( i );
                    if( item.getText( indexINDSCHEMA ).trim().equals( schema ) && item.getText( indexINDNAME ).trim().equals( name ) ) {
                        if( startIndex == -1 ) {
                            startIndex = i;
                        } else {
                            endIndex = i;
                        }
                    }
                }
                if( startIndex != -1 ) {
                    // With a single match at row 3, endIndex is still -1 and becomes 3, giving a
                    // one-row range.
                    if( endIndex == -1 ) {
                        endIndex = startIndex;
                    }
                    // The rows are rebuilt with the new highlight and set again as input, then the
                    // first match gets focus, is selected and is scrolled into view.
                    newRows = this.makeObjectSelectionRow( (SqlResult) gridViewer.getInput(), startIndex, endIndex );
                    viewerResult.setRows( newRows );
                    gridViewer.setInput( viewerResult );
                    grid.setFocusItem( grid.getItem( startIndex ) );
                    grid.setSelection( startIndex );
                    grid.showItem( grid.getFocusItem() );
                    rtn = true;
                }
            }
        }
        return rtn;

    }

    public boolean isSelected() {

        return isSelected;
    }

    /**
     * Builds a new row list where each row is a DSGridItemModel copy of the original values. Rows
     * from startIndex to endIndex inclusive get the theme's focus-row colour and all others have
     * their background reset to null. Returns an empty list for a null result.
     */
    private List makeObjectSelectionRow( SqlResult viewerResult, int startIndex, int endIndex ) {

        ThemeManager themeMgr = ThemeManager.getInstance();
        List newRows;
        ArrayList rows = new ArrayList();
        if( viewerResult != null ) {

            List viewerRows = viewerResult.getRows();
            for( int i = 0; i < viewerRows.size(); i++ ) {
                Color backColor = null;
                List resultRow = (List) viewerRows.get( i );
                DSGridItemModel itemModel = new DSGridItemModel();
                itemModel.addAll( resultRow );
                // With -1, -1 as the range no non-negative row index qualifies, which is how
                // setObjectTableNoneSelected clears all highlights.
                if( i >= startIndex && i <= endIndex ) {
                    backColor = themeMgr.getGridTableViewerFocusRowColor();
                } else {
                    backColor = null;
                }
                itemModel.setBackground( backColor );
                rows.add( itemModel );
            }
            newRows = rows;
            return newRows;
        }
        return rows;
    }

    /**
     * Double-click entry point: passing null schema and name makes the request use the grid's
     * current selection.
     */
    private void requestObjectColumns( Grid grid ) {

        this.requestObjectColumns( grid, null, null );
    }

    /**
     * Asynchronously queries the columns of one object, using either the explicit schema and name
     * or the first selected row. The result comes back through receive as an IBatisSqlAction
     * result.
     */
    private void requestObjectColumns( Grid grid, String schema, String name ) {

        HashMap paramMap = null;
        // An explicit schema or name (either one non-null) is used as given. For example, LUW with
        // "S" and "T" gives {__SCHEMA__=S, __NAME__=T}.
        if( schema == null && name == null) {
        paramMap = this.getSelectedObjectParamMap( grid, false );
        } else {
            paramMap = new HashMap();
            String[] param = new String[2];
            if( connInfo.isConnectedToZOS() ) {
                param[0] = "CREATOR";
                param[1] = "NAME";
            } else {
                param[0] = "SCHEMA";
                param[1] = "NAME";
            }
            paramMap.put( "__" + param[0] + "__", schema );
            paramMap.put( "__" + param[1] + "__", name );
        }
        // A null map (no columns or no selection) sends no request.
        if( paramMap != null ) {
            String connectionKey = objectAction.getConnectionKey();

            if( connectionKey != null ) {
                ConnectionInfo connInfo = pluginInstance.getConnectionInfo( connectionKey );
                if( connInfo != null ) {
                    // A connection without a usable name sends no request either.
                    if( connInfo.getConnName() != null && connInfo.getConnName().trim().length() > 0 ) {
                        try {
                            IBatisSqlAction action = new IBatisSqlAction();
                            action.setConnectionKey( connectionKey );
                            action.setParameterMap( paramMap );
                            action.setTarget( this );
                            action.setSqlMapSession( ((ConnectionInfoDB2) connInfo).getExplainSqlMapSession( objectAction.getConnection() ) );
                            // The SQL map has separate statements for z/OS and LUW catalogs,
                            // chosen from the resolved connection.
                            if( connInfo.isConnectedToZOS() ) {
                                action.setSqlId( "ZOS.explain.sql.ExplainGetColumnsOfObject" );
                            } else {
                                action.setSqlId( "LUW.explain.sql.ExplainGetColumnsOfObject" );
                            }
                            ThreadDispatcher.async( action, "getColumnsForExplain" );
                        } catch( Exception e1 ) {
                            e1.printStackTrace();
                            MessageDialog.openError( pluginInstance.getPluginWindow().getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Failed_Request_Object_Column, e1 );
                        }
                    }
                }
            }
        }

    }

    /**
     * Creates one movable column per header name, adding help tooltips from the used-objects
     * category where one exists. Then it attaches a column filter whose saved state is keyed by
     * connection key plus "ExplainObjectList", so each connection keeps its own column layout.
     */
    private void setObjectGridHeader( GridTableViewer viewer, String[] header ) {

        Grid grid = viewer.getGrid();

        for( int i = 0; i < header.length; i++ ) {

            GridColumn column = new GridColumn( grid, SWT.LEFT );
            column.setText( header[i] );
            column.setMoveable( true );
            column.setHeaderRenderer( new DSGridHeaderRenderer() );
            column.setCellRenderer( new DSGridCellRenderer() );

        // An empty or null tooltip leaves the column without a DSGridColumnModel.
        String toolTip = ExplainColumnHelpConstantsZOS.getColumnToolTipText( header[i], ExplainColumnHelpConstantsZOS.USED_OBJECTS );
            if( toolTip != null && toolTip.length() > 0 ) {
                DSGridColumnModel columnModel = new DSGridColumnModel( 0 );
                columnModel.setToolTipText( toolTip );
                column.setData( columnModel );
            }

        }

        // Depends on objectAction, which receive always sets before it first sets the object
        // grid's input.
        String connectionKey = objectAction.getConnectionKey();
        objectColumnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter( connectionKey + "ExplainObjectList", grid );
        objectColumnInfo.apply( grid );
        grid.addListener( SWT.KeyUp, objectColumnInfo );

        // The filter is registered for key-up events, header mouse events through
        // GridHeaderEventListener, and the move event of each column, so its state follows user
        // changes to the columns.
        GridHeaderEventListener listener = new GridHeaderEventListener( viewer, SWT.DOWN, false, objectColumnInfo );
        grid.addListener( SWT.MouseUp, listener );
        grid.addListener( SWT.MouseDown, listener );
        GridColumn[] columns = grid.getColumns();
        for( int i = 0; i < columns.length; i++ ) {
            columns[i].addListener( SWT.Move, objectColumnInfo );
        }

    }

    /**
     * Same header setup as setObjectGridHeader for the column grid, using the columns-of-object
     * tooltip category and the filter key suffix "ExplainObjectColumnList".
     */
    private void setColumnGridHeader( GridTableViewer viewer, String[] header ) {

        Grid grid = viewer.getGrid();

        for( int i = 0; i < header.length; i++ ) {

            GridColumn column = new GridColumn( grid, SWT.LEFT );
            column.setText( header[i] );
            column.setMoveable( true );
            column.setHeaderRenderer( new DSGridHeaderRenderer() );
            column.setCellRenderer( new DSGridCellRenderer() );

            String toolTip = ExplainColumnHelpConstantsZOS.getColumnToolTipText( header[i], ExplainColumnHelpConstantsZOS.COLUMNS_OF_OBJECT );
            if( toolTip != null && toolTip.length() > 0 ) {
                DSGridColumnModel columnModel = new DSGridColumnModel( 0 );
                columnModel.setToolTipText( toolTip );
                column.setData( columnModel );
            }

        }

        // objectAction is already set here because column results only follow a column request,
        // which needs an object result first.
        String connectionKey = objectAction.getConnectionKey();
        columnColumnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter( connectionKey + "ExplainObjectColumnList", grid );
        columnColumnInfo.apply( grid );
        grid.addListener( SWT.KeyUp, columnColumnInfo );

        GridHeaderEventListener listener = new GridHeaderEventListener( viewer, SWT.DOWN, false, columnColumnInfo );
        grid.addListener( SWT.MouseUp, listener );
        grid.addListener( SWT.MouseDown, listener );
        GridColumn[] columns = grid.getColumns();
        for( int i = 0; i < columns.length; i++ ) {
            columns[i].addListener( SWT.Move, columnColumnInfo );
        }

    }

    /**
     * Removing the listener before adding it keeps repeated calls from registering the same
     * listener twice. Exceptions are swallowed, so a call made before the object grid exists does
     * nothing.
     */
    public void addSelectionListener( SelectionListener listener ) {

        try {
            objectGridViewer.getGrid().removeSelectionListener( listener );
        } catch( Exception e ) {
        }
        try {
            objectGridViewer.getGrid().addSelectionListener( listener );
        } catch( Exception e ) {
        }

    }

    /**
     * Double-click on the object grid requests columns for the first selected row.
     */
    public void mouseDoubleClick( MouseEvent e ) {
        Grid grid = (Grid) e.getSource();
        this.requestObjectColumns( grid );
    }

    /**
     * Right-click handling: it acts only below the header (or anywhere when the header is hidden)
     * and only with a selected row, and shows the context menu.
     */
    public void mouseDown( MouseEvent e ) {
        if( e.button == 3 && e.getSource() instanceof Grid ) {

            Grid grid = (Grid) e.getSource();

            if( (grid.getHeaderVisible() && e.y > grid.getHeaderHeight()) || (!grid.getHeaderVisible()) ) {

                if( grid.getSelectionCount() > 0 ) {

                    Menu popup = grid.getMenu();
                    MenuItem menuItem;

                    // A menu attached earlier is simply shown again. Without catalog search
                    // authority no menu is built, so right-click does nothing.
                    if( (popup != null && (!popup.isDisposed())) || (!connInfo.getAuthInfo().getCatalogAuthInfo().isUsableSearch()) ) {
                        if( popup != null && !popup.isDisposed() ) {
                            popup.setVisible( true );
                        }
                    } else {

                        // First right-click with authority: the popup is built once and attached
                        // with grid.setMenu below, so later clicks reuse it along with the
                        // listeners captured here.
                        popup = new Menu( grid.getShell(), SWT.POP_UP );
                        menuItem = new MenuItem( popup, SWT.PUSH );
                        menuItem.setText( NLS_Constants.TOOLTIP_OBJECT_BROWSER );
                        menuItem.setImage( pluginInstance.getImage( "icons/angelus/major/ObjectBrowser_16.png" ) );

                        menuItem.addSelectionListener( new SelectionAdapter() {

                            public void widgetSelected( SelectionEvent e ) {
                                super.widgetSelected( e );
                                GotoObjectBrowserAction action = new GotoObjectBrowserAction();
                                PluginInstance.getInstance();
                                String connectionKey = objectAction.getConnectionKey();
                                action.setConnectionKey( connectionKey );
                                // The catalog item opens the object browser for the first selected
                                // row's schema and name.
                                action.setParamMap( getSelectedObjectParamMap( grid, true ) );
                                if( connInfo.isConnectedToZOS() ) {
                                    action.setMenuId( "ZOS.catalog.object.Table" );
                                } else {
                                    GridItem[] item = grid.getSelection();
                                    // On LUW the third value of the row's data list is the object
                                    // type; "V" (any case) opens the view page, anything else the
                                    // table page.
                                    String type = ((List) item[0].getData()).get( 2 ).toString().trim();
                                    if( type.equalsIgnoreCase( "V" ) ) {
                                        action.setMenuId( "LUW.catalog.object.View" );
                                    } else {
                                        action.setMenuId( "LUW.catalog.object.Table" );
                                    }
                                }
                                action.run();
                            }

                        } );
                        // The runstats item exists only on z/OS with runstats authority, matching
                        // the tooltip set in createObjectGridViewer.
                        if( connInfo.isConnectedToZOS() ) {
                            if( connInfo.getAuthInfo().getCatalogAuthInfo().isUsableRunstats() ) {
                                menuItem = new MenuItem( popup, SWT.PUSH );
                                menuItem.setText( NLS_Constants.LABEL_UPDATE_RUNSTATS );
                                menuItem.setImage( pluginInstance.getImage( "icons/angelus/major/ObjectBrowser_16.png" ) );

                                menuItem.addSelectionListener( new SelectionAdapter() {

                                    public void widgetSelected( SelectionEvent e ) {
                                        super.widgetSelected( e );
                                        try {
                                            UpdateRunstatsTableDialog uprs = new UpdateRunstatsTableDialog( self.getShell(), SWT.RESIZE | SWT.MAX );
                                            uprs.setConnection( objectAction.getConnection() );
                                            uprs.setConnectionKey( connInfo.getConnectionKey() );
                                            // The dialog receives values read by position from the
                                            // first selected row; see getUpdateRunStatsParam.
                                            uprs.setParameterMap( getUpdateRunStatsParam( grid.getSelection() ) );
                                            uprs.setParentComposite( self );
                                            uprs.open();
                                        } catch( Exception e1 ) {
                                            e1.printStackTrace();
                                        }
                                    }

                                } );
                            }
                        }

                        // Attaching the menu to the grid is what lets the next right-click take
                        // the reuse branch above.
                        grid.setMenu( popup );
                        popup.setVisible( true );
                    }
                }
            }
        }
    }

    /**
     * Builds the runstats parameters from fixed positions in the first selected row's data list: 0
     * schema, 1 name, 3 __CARDF__, 4 __NPAGESF__, 9 __PCTPAGES__ and 8 __PCTROWCOMP__. Every value
     * is trimmed, and the row must have at least ten values.
     */
    private HashMap getUpdateRunStatsParam( GridItem[] item ) {

        HashMap param = new HashMap();
        param.put( "__SCHEMA__", ((List) item[0].getData()).get( 0 ).toString().trim() );
        param.put( "__NAME__", ((List) item[0].getData()).get( 1 ).toString().trim() );
        param.put( "__CARDF__", ((List) item[0].getData()).get( 3 ).toString().trim() );
        param.put( "__NPAGESF__", ((List) item[0].getData()).get( 4 ).toString().trim() );
        param.put( "__PCTPAGES__", ((List) item[0].getData()).get( 9 ).toString().trim() );
        param.put( "__PCTROWCOMP__", ((List) item[0].getData()).get( 8 ).toString().trim() );

        return param;
    }

    /**
     * Required by MouseListener; releasing the button does nothing.
     */
    public void mouseUp( MouseEvent e ) {

    }

    /**
     * Feeds the object grid from an ISqlResult and creates its headers and filter the first time a
     * non-null result is set on a grid with no columns.
     */
    class ObjectGridContentProvider implements IStructuredContentProvider {

        private StructuredViewer viewer;

        public ObjectGridContentProvider() {

        }

        public void inputChanged( Viewer v, Object oldInput, Object newInput ) {

            // Keeps the first viewer it is attached to for later header setup.
            if( viewer == null ) {
                viewer = (StructuredViewer) v;
            }
            if( oldInput != newInput ) {
                ISqlResult result = (ISqlResult) newInput;
                if( result != null ) {
                    // Later inputs reuse the existing columns, so a result with different columns
                    // would be shown under the first result's headers.
                    if( ((GridTableViewer) viewer).getGrid().getColumnCount() == 0 ) {
                        setObjectGridHeader( (GridTableViewer) viewer, result.getColumnsArray() );
                    }
                }
            }
        }

        public void dispose() {

            viewer = null;
        }

        /**
         * Returns the result's rows as the grid elements, or null when the input is null.
         */
        public Object[] getElements( Object parent ) {

            ISqlResult result = (ISqlResult) parent;
            if( result != null ) {
                List rows = result.getRows();
                return rows.toArray();
            } else {
                return null;
            }
        }

    };

    /**
     * Same role as ObjectGridContentProvider for the column grid, building its headers through
     * setColumnGridHeader.
     */
    class ColumnGridContentProvider implements IStructuredContentProvider {

        private StructuredViewer viewer;

        public ColumnGridContentProvider() {

        }

        public void inputChanged( Viewer v, Object oldInput, Object newInput ) {

            if( viewer == null ) {
                viewer = (StructuredViewer) v;
            }
            if( oldInput != newInput ) {
                ISqlResult result = (ISqlResult) newInput;
                if( result != null ) {
                    // Headers are built only while the grid has no columns, so later inputs reuse
                    // the first header set.
                    if( ((GridTableViewer) viewer).getGrid().getColumnCount() == 0 ) {
                        setColumnGridHeader( (GridTableViewer) viewer, result.getColumnsArray() );
                    }
                }
            }
        }

        public void dispose() {

            viewer = null;
        }

        /**
         * Returns the rows of the current column result, or null when the input has been cleared.
         */
        public Object[] getElements( Object parent ) {

            ISqlResult result = (ISqlResult) parent;
            if( result != null ) {
                List rows = result.getRows();
                return rows.toArray();
            } else {
                return null;
            }
        }

    };

    /**
     * Reloads the object list. It calls the refresh listener if one is set, otherwise re-runs the
     * last explain action asynchronously with this composite as target. The flag set afterwards
     * stops the following receive from rebuilding the layout.
     */
    public void refresh() {

        if( this.refreshListener != null ) {
            // The listener is called with a null event, so any listener set here must not read the
            // event.
            this.refreshListener.mouseDoubleClick( null );
        } else {
            // objectAction must be non-null here, so this branch works only after at least one
            // object result has arrived.
            objectAction.setTarget( this );
            try {
                ThreadDispatcher.async( objectAction, "Objects Refresh" );
            } catch( Exception e ) {
                e.printStackTrace();
                MessageDialog.openError( pluginInstance.getPluginWindow().getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Update_Object_Info, e );
            }
        }
        isRefreshTable = true;
    }

    /**
     * Returns the grid viewers to export, keyed by section title. The LinkedHashMap keeps objects
     * before columns, and viewers not yet created are left out.
     */
    public LinkedHashMap<String, Object> getSaveData() {

        LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();
        if( objectGridViewer != null ) {
            saveData.put( "Objects(Table/View)", objectGridViewer );
        }
        if( columnGridViewer != null ) {
            saveData.put( "Columns of Object", columnGridViewer );
        }

        return saveData;
    }

    /**
     * The title under which the saved data is grouped.
     */
    public String getSaveTitle() {

        return NLS_Constants.TAB_Used_Objects;
    }

    /**
     * Replaces the default refresh behaviour, see refresh; passing null restores it.
     */
    public void setRefreshListener( MouseListener refreshListener ) {

        this.refreshListener = refreshListener;
    }

    public MouseListener getRefreshListener() {

        return this.refreshListener;
    }
}
