/*
 * Hosts the result tab folder of an SQL workspace. Results enter through receive, which dispatches
 * on the action type and the result type: SQL run results go to grid or NatTable tabs, explain
 * results go to database-specific plan tabs, and trace results go to trace tabs. Every live result
 * is also appended to a text log on the first tab, linked back to the result tabs through a
 * ResultLinkListener. Tabs carrying a pinned ResultPinModel survive the clearing that starts a new
 * run, and closing or clearing tabs fires PROP_DIRTY on the shared PropertyChangeSupport. The
 * caller must call setObjectComposite, which builds the folder, and setPropertyChangeDelegator
 * before any result arrives.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.result;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.explain.mariadb.resources.model.ExplainSqlResultMARIADB;
import org.zendarex.angelus.explain.model.IExplainSqlResult;
import org.zendarex.angelus.explain.mysql.resources.model.ExplainSqlResultMYSQL;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainSqlResultORA;
import org.zendarex.angelus.explain.postgres.resources.model.ExplainSqlResultPOSTGRES;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainSqlResultTIBERO;
import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.IExplainSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.SimpleExplainSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2.ExplainEvaluateIndexesSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2.ExplainSqlActionDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mariadb.ExplainSqlActionMARIADB;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mysql.ExplainSqlActionMYSQL;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.oracle.ExplainSqlActionORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.postgres.ExplainSqlActionPOSTGRES;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.tibero.ExplainSqlActionTIBERO;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.db2.ExplainResultModelDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.SimpleExplainComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.ExplainResultCompositeDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.mariadb.ExplainResultCompositeMARIADB;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.mysql.ExplainResultCompositeMYSQL;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.ExplainResultCompositeORA;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.postgres.ExplainResultCompositePOSTGRES;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero.ExplainResultCompositeTIBERO;
import org.zendarex.angelus.product.functions.sqlWorkspace.listener.ResultLinkListener;
import org.zendarex.angelus.product.functions.sqlWorkspace.models.ConnectionModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.models.ObjectModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.models.WorkReportModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.AbstractQueryViewSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.SqlRunAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.dialog.MigrateDataDialog;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.models.ResultTraceModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.models.RunnerResultSubModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.views.RunnerResultSubComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.views.RunnerResultTraceComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.ObjectComposite;
import org.zendarex.angelus.product.functions.traceAnalyzer.actions.TraceAnalyzerAction;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.IResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.zendarex.develop.plugin.nebula.nattable.data.convert.DSDisplayConverter;
import org.zendarex.develop.plugin.nebula.nattable.util.DSNatTableUtils;
import org.zendarex.develop.plugin.tabsash.TabComposite;
import org.zendarex.develop.plugin.tabsash.TabItem;
import org.zendarex.develop.plugin.utils.sql.SQLString;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.freeze.action.FreezeGridAction;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectAllCommand;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectColumnCommand;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * List of sql results
 *
 */
public class ResultComposite extends Composite implements ISqlActionTarget {
    
    /**
     * Folder holding the All tab at index 0 when it exists, followed by closable result tabs. It
     * is created only by createResultArea through setObjectComposite, so every tab method needs
     * that call to have happened first.
     */
    private TabComposite tabComposite;
    /**
     * Workspace object pane this view works with. Its model supplies the remove-new-line option
     * and the current schema, its sash is reset when the last tab closes, and it opens the
     * insert-sentence dialog and supplies the connection key for DB2 explain tabs.
     */
    private ObjectComposite objectComposite;
    /**
     * Text log shown on the All tab. Its own dispose listener sets this field back to null, so
     * null means the tab is gone and receive must recreate it before writing to it.
     */
    private AllResultTextComposite allComposite = null;
    /**
     * Listener that links SQL and result ranges in the All text to the result tabs of the current
     * run. It is replaced on each first statement of a run, after the old one's listeners are
     * removed.
     */
    private ResultLinkListener linkListener = null;
    /**
     * Change-support object shared with every child composite. PROP_DIRTY and
     * PROP_SQLWORKSPACE_ACTIVATED go through it. receive, removeAllResultTab, removeAllTabItem and
     * the tab dispose listeners call it without a null check, so it must be set before results
     * arrive or tabs close.
     */
    private PropertyChangeSupport pcsDelegator = null;
    
    private static DecimalFormat decFormat = new DecimalFormat("###,###,###,###,###,###,###");
    
    /**
     * Sets only a one-column grid layout with every margin and spacing at zero, so the tab folder
     * fills the whole area. No tabs exist until setObjectComposite runs.
     */
    public ResultComposite(Composite parent, int style) {
        super(parent, style);
        
        GridLayout layout = new GridLayout(1, false);
        layout.horizontalSpacing = 0;
        layout.marginBottom = 0;
        layout.marginHeight = 0;
        layout.marginLeft = 0;
        layout.marginRight = 0;
        layout.marginTop = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        this.setLayout(layout);
    }
    
    /**
     * Stores the pane and then builds the tab folder, so this is the call that makes the view
     * usable. A second call creates another folder in the same composite.
     */
    public void setObjectComposite(ObjectComposite objectComposite){
        this.objectComposite = objectComposite;
        this.createResultArea(this);
    }
    
    /**
     *
     * @param pcsDelegator
     */
    public void setPropertyChangeDelegator(PropertyChangeSupport pcsDelegator){
        // Anonymous listeners read the field when their events fire, so they see later changes.
        // Child composites receive the value current when their tab is built, so tabs built
        // earlier keep the earlier object.
        this.pcsDelegator = pcsDelegator;
    }
    
    /**
     *
     * @param parent
     */
    private void createResultArea(Composite parent) {
        
        // The folder fills the single grid cell in both directions and takes the theme tab colors
        // and the base text font.
        this.tabComposite = new TabComposite(parent, SWT.BORDER | SWT.FLAT, true, true);
        this.tabComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        // One listener instance is both the folder's mouse listener, which builds the right-click
        // menu, and the selection listener of each menu item it creates. The tab recorded in
        // mouseUp is therefore the one widgetSelected acts on.
        this.tabComposite.addMouseListener(new ResultTabPopupMenuListener());
        ResourceFactory.applyThemeTabfolderColor(this.tabComposite);
        ResourceFactory.applyFont(this.tabComposite, "BASE_TEXT_FONT");
        
        ColorFactory colorF = ColorFactory.getInstance();
        // The gray foreground is applied only when the color factory has that key; otherwise the
        // theme colors stay as set above.
        Color color = colorF.getColor("COLOR_GRAY");
        if (color != null) {
            this.tabComposite.setForeground(color);
        }
        
        // Switching tabs announces that this workspace became active, with the object pane as the
        // event source rather than this view. Nothing fires while the delegator is unset.
        this.tabComposite.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                super.widgetSelected(e);
                
                if(pcsDelegator != null){
                    pcsDelegator.firePropertyChange(new PropertyChangeEvent(objectComposite, "PROP_SQLWORKSPACE_ACTIVATED", null, null));
                }
            }
        });
    }
    
    /**
     * Receive the action result and make the result tabs
     * @param action
     * @param object
     */
    @Override
    public void receive(ISqlAction action, Object object) {
        
        // A null action or a null object is ignored entirely. For any other pair, PROP_DIRTY fires
        // at the end even when no branch builds a tab, unless an explain branch returns early on a
        // no-data result.
        if (action != null && object != null) {
            // Only query-view actions are processed. Any other action type only marks the
            // workspace dirty.
            if (action instanceof AbstractQueryViewSqlAction){
                
                /* If the all tab doesn't exist */
                if(this.allComposite == null){
                    // The All tab is recreated lazily, for example after the user closed it,
                    // because the branches below write to allComposite directly.
                    this.addAllResultTab();
                }
                
                // The same action object is later tested against the concrete subclasses below;
                // this cast only gives access to the run-order flags and the All log.
                AbstractQueryViewSqlAction queryViewAction = (AbstractQueryViewSqlAction)action;
                
                // A plain String is a message for the All log only and never produces a result
                // tab.
                if(object instanceof String){
                    
                    this.allComposite.receive(queryViewAction, object);
                    
                }else{
                    /* Results loaded from files are not written to the all tab */
                    if(!((object instanceof IExplainSqlResult && ((IExplainSqlResult)object).getLoadFilePath() != null)
                    || (object instanceof ResultTraceModel && (action instanceof TraceAnalyzerAction && ((TraceAnalyzerAction)action).isLocalFile())))){
                        // On the first statement of a live run (trace actions excepted), the
                        // previous run's link listener is detached. Unless the action appends, all
                        // unpinned tabs and the old All tab are removed and a new empty All tab is
                        // placed first. The All log's result counter is then reset.
                        if (queryViewAction.isFirst() && !(action instanceof TraceAnalyzerAction)) {
                            if(this.linkListener != null)
                                this.linkListener.removeAllListeners();
                            
                            // The order matters. removeAllTabItem spares the All tab by its title,
                            // removeAllResultTab then drops it, and addAllResultTab puts a fresh
                            // one at index 0. An appending run keeps the earlier tabs and the log
                            // text.
                            if (!queryViewAction.isAppendResult()) {
                                this.removeAllTabItem(this.tabComposite);
                                this.removeAllResultTab();
                                this.addAllResultTab();
                            }
                            
                            this.allComposite.initResultCount();
                        }
                        
                        // Every live result of the run is appended to the log, not just the first,
                        // so the SQL and result range lists grow statement by statement.
                        this.allComposite.receive(queryViewAction, object);
                        
                        
                        // The new link listener is built only after the first result has been
                        // written. It reads the log's text widget and its range lists from
                        // allComposite, and later statements of the same run reuse it.
                        if (queryViewAction.isFirst() && !(action instanceof TraceAnalyzerAction)) {
                            
                            this.linkListener = new ResultLinkListener();
                            this.linkListener.setResultTabFolder(this.tabComposite);
                            // The object pane is handed over only when set; the folder, text and
                            // range lists are always given.
                            if(this.objectComposite != null){
                                this.linkListener.setObjectComposite(this.objectComposite);
                            }
                            this.linkListener.setResultAllStyledText(this.allComposite.getStyledText());
                            this.linkListener.setSqlRanges(this.allComposite.getSqlRanges());
                            this.linkListener.setResultRanges(this.allComposite.getResultRanges());
                        }
                    }
                    
                    // The action is dispatched by type: SQL run, DB2 index evaluation, explain,
                    // simple explain, trace. Because the branches form an else-if chain, the
                    // index-evaluation test must stay ahead of the general explain test to be
                    // reached for actions that could match both.
                    if (action instanceof SqlRunAction) {
                        
                        SqlRunAction sqlAction = (SqlRunAction) action;
                        
                        // Only result-set results are handled here. Other SqlRunAction objects get
                        // just the All log entry written above.
                        if(object instanceof IResultSetSqlResult) {
                            
                            /** If can add result to Tab **/
                            if(sqlAction.isAddResult()){
                                
                                // Make a tab for each result
                                IResultSetSqlResult result = (IResultSetSqlResult)object;
                                // A result can link to further results through getNextSqlResult.
                                // The loop follows the chain until it reaches null, so a chain of
                                // three results produces three tabs in order, all sharing one
                                // action.
                                this.addSqlResultTabItem(sqlAction, result);
                                while(result.getNextSqlResult() != null){
                                    result = result.getNextSqlResult();
                                    this.addSqlResultTabItem(sqlAction, result);
                                }
                                
                                List<Integer> errorLineList = sqlAction.getErrorLineList();
                                if(errorLineList != null){
                                    errorLineList.size();
                                }
                                
                            /** else can not add result to Tab **/
                            }else{
                                // When the action may not add a tab, the statement is checked as a
                                // session command instead, so that a schema switch updates the
                                // object pane. The connection is looked up from the plugin by the
                                // action's connection key.
                                String connectionKey = sqlAction.getConnectionKey();
                                ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
                                
                                // Kind values 4 and 5 go to the MySQL command handler and 6 to the
                                // PostgreSQL handler. Any other kind leaves the statement
                                // unprocessed.
                                switch(connInfo.getKindOfDB()){
                                    case 4 : 
                                    case 5 : this.procCommandMYSQL  (connInfo, sqlAction); break;
                                    case 6 : this.procCommandPOSTGRES(connInfo, sqlAction); break;
                                    default: break;
                                }
                            }
                        }
                        
                    /** If an ExplainEvaluate Indexes Action, add the result to an Explain Tab **/
                    }else if(action instanceof ExplainEvaluateIndexesSqlAction && object instanceof ExplainSqlResultDB2) {
                        
                        // The DB2 result leads to one of three outcomes: an error dialog, a
                        // warning showing the result's own message, or a new index-evaluation tab.
                        // The exception test comes first, so a result with both an exception and a
                        // message only shows the error.
                        ExplainEvaluateIndexesSqlAction explainAction = (ExplainEvaluateIndexesSqlAction)action;
                        ExplainSqlResultDB2 explainResult = (ExplainSqlResultDB2)object;
                        
                        if(explainResult == null){
                            MessageDialog.openError(Display.getDefault().getActiveShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Contact_Support);
                            
                        }else if(explainResult.isException()){
                            
                            Exception e = explainResult.getException();
                            
                            StringBuffer exceptSb = new StringBuffer(NLS_Constants.MESSAGE_Error_Explain_Running);
                            
                            // SQL exceptions get their localized text appended after a newline to
                            // the base message. Other exceptions show only the base message, but
                            // every exception is still passed to the dialog as its detail.
                            if(e instanceof SQLException){
                                exceptSb.append("\n");
                                exceptSb.append(((SQLException)e).getLocalizedMessage());
                            }
                            
                            MessageDialog.openError(Display.getDefault().getActiveShell(), NLS_Constants.LABEL_Error, exceptSb.toString(), e);
                            
                        }else if(explainResult.isContainsMessage()){
                            MessageDialog.openWarning(Display.getDefault().getActiveShell(), NLS_Constants.LABEL_Warning, explainResult.getMessage());
                            
                        }else{
                            
                            // The tab is built only when the plugin workbench's display is
                            // available.
                            Display display = PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay();
                            
                            // The index-evaluation action is passed where an ExplainSqlActionDB2
                            // is expected, so it goes through the DB2 tab builder and its title
                            // rules.
                            if(display != null){
                                String resultTabName = null;
                                resultTabName = NLS_Constants.LABEL_INDEX_EVALUATION;
                                
                                String s = resultTabName;
                                
                                /* Add the ExplainEvaluate Indexes Result to Tab */
                                this.addExplainResultTabItemDB2(explainAction, explainResult);
                            }
                        }
                        
                    /** else if an Explain Action, return result to Explain Tab **/
                    }else if(action instanceof IExplainSqlAction){
                        
                        // The object is cast to SqlResult without a type check, so explain actions
                        // must deliver SqlResult objects. A result marked as an exception becomes
                        // no tab here, and a result carrying a message is shown as a warning
                        // instead of a tab.
                        IExplainSqlAction explainAction = (IExplainSqlAction)action;
                        SqlResult result = (SqlResult) object;
                        
                        if(!result.isException()) {
                            if(result.isContainsMessage()){
                                MessageDialog.openWarning(Display.getDefault().getActiveShell(), NLS_Constants.LABEL_Warning, result.getMessage());
                            }else{
                                // As in the index-evaluation branch, tabs are built only when the
                                // workbench display exists.
                                Display display = PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay();

                                if(display != null){
                                    // Each database branch casts the result to its own type. When
                                    // there is no plan data it shows an information dialog and
                                    // returns, which also skips the PROP_DIRTY event at the end of
                                    // receive; otherwise it builds the matching explain tab.
                                    if(action instanceof ExplainSqlActionDB2){
                                        
                                        ExplainSqlResultDB2 explainResult = (ExplainSqlResultDB2)result;
                                        
                                        /* Check the result */
                                        if(explainResult.getMainTreeResult() == null && explainResult.getMainTableResult() == null){
                                            // A DB2 result counts as empty only when both the tree
                                            // result and the table result are null. The dialog
                                            // text ends with the explain time in square brackets.
                                            MessageDialog.openInformation(Display.getDefault().getActiveShell(), NLS_Constants.LABEL_DATANOTFOUND, new StringBuilder(String.valueOf(NLS_Constants.MESSAGE_ExplainView_3)).append("[").append(explainResult.getExplainTime()).append("]").toString());
                                            return;
                                        }
                                        
                                        /* Add result to the Explain tab */
                                        this.addExplainResultTabItemDB2((ExplainSqlActionDB2)explainAction, explainResult);
                                    }else if(action instanceof ExplainSqlActionORACLE){
                                        
                                        // The Oracle, MariaDB, MySQL, PostgreSQL and Tibero
                                        // branches each test a single getResult value and share
                                        // one not-found message.
                                        ExplainSqlResultORA explainResult = (ExplainSqlResultORA)result;
                                        
                                        /* Check the result */
                                        if(explainResult.getResult() == null){
                                            MessageDialog.openInformation(Display.getDefault().getActiveShell(), NLS_Constants.LABEL_DATANOTFOUND, NLS_Constants.MESSAGE_ORAExplainView_0);
                                            return;
                                        }
                                        
                                        /* Add result to the Explain tab */
                                        this.addExplainResultTabItemORACLE((ExplainSqlActionORACLE)action, explainResult);
                                    }else if(action instanceof ExplainSqlActionMARIADB){
                                        
                                        // Same check-then-build pattern as Oracle, using the
                                        // MariaDB result type and tab builder.
                                        ExplainSqlResultMARIADB explainResult = (ExplainSqlResultMARIADB)result;
                                        
                                        /* Check the result */
                                        if(explainResult.getResult() == null){
                                            MessageDialog.openInformation(Display.getDefault().getActiveShell(), NLS_Constants.LABEL_DATANOTFOUND, NLS_Constants.MESSAGE_ORAExplainView_0);
                                            return;
                                        }
                                        
                                        /* Add result to the Explain tab */
                                        this.addExplainResultTabItemMARIADB((ExplainSqlActionMARIADB)action, explainResult);
                                    }else if(action instanceof ExplainSqlActionMYSQL){
                                        
                                        // Same pattern for MySQL. Its tab uses the explain time as
                                        // tooltip rather than a statement id.
                                        ExplainSqlResultMYSQL explainResult = (ExplainSqlResultMYSQL)result;
                                        
                                        /* Check the result */
                                        if(explainResult.getResult() == null){
                                            MessageDialog.openInformation(Display.getDefault().getActiveShell(), NLS_Constants.LABEL_DATANOTFOUND, NLS_Constants.MESSAGE_ORAExplainView_0);
                                            return;
                                        }
                                        
                                        /* Add result to the Explain tab */
                                        this.addExplainResultTabItemMYSQL((ExplainSqlActionMYSQL)action, explainResult);
                                    }else if(action instanceof ExplainSqlActionPOSTGRES){
                                        
                                        // Same pattern for PostgreSQL, again with the explain time
                                        // as tooltip.
                                        ExplainSqlResultPOSTGRES explainResult = (ExplainSqlResultPOSTGRES)result;
                                        
                                        /* Check the result */
                                        if(explainResult.getResult() == null){
                                            MessageDialog.openInformation(Display.getDefault().getActiveShell(), NLS_Constants.LABEL_DATANOTFOUND, NLS_Constants.MESSAGE_ORAExplainView_0);
                                            return;
                                        }
                                        
                                        /* Add result to the Explain tab */
                                        this.addExplainResultTabItemPOSTGRES((ExplainSqlActionPOSTGRES)action, explainResult);
                                    }else if(action instanceof ExplainSqlActionTIBERO){
                                        
                                        // Same pattern for Tibero, which uses the statement id as
                                        // tooltip like Oracle.
                                        ExplainSqlResultTIBERO explainResult = (ExplainSqlResultTIBERO)result;
                                        
                                        /* Check the result */
                                        if(explainResult.getResult() == null){
                                            MessageDialog.openInformation(Display.getDefault().getActiveShell(), NLS_Constants.LABEL_DATANOTFOUND, NLS_Constants.MESSAGE_ORAExplainView_0);
                                            return;
                                        }
                                        
                                        /* Add result to the Explain tab */
                                        this.addExplainResultTabItemTIBERO((ExplainSqlActionTIBERO)action, explainResult);
                                    }
                                }
                            }
                        }
                    }else if(action instanceof SimpleExplainSqlAction){
                        
                        // Only SqlResult objects without an exception become a simple-plan tab.
                        // Exceptions and other object types produce nothing beyond the All log
                        // entry.
                        SimpleExplainSqlAction simpleExpAction = (SimpleExplainSqlAction)action;
                        
                        if(object != null && object instanceof SqlResult){
                            
                            SqlResult result = (SqlResult)object;
                            
                            /* Add result to the Simple Explain tab */
                            if(!result.isException()){
                                this.addSimpleExplainResultTabItem(simpleExpAction, result);
                            }
                        }
                    }else if(action instanceof TraceAnalyzerAction){
                        
                        if(object != null){
                            
                            // A raw TkprofResult is a live trace and gets a normal tab. A
                            // ResultTraceModel is unwrapped, and its tab is always built in loaded
                            // mode: titled with (Load) and pinned.
                            TraceAnalyzerAction traceAction = (TraceAnalyzerAction)action;
                            
                            if(object instanceof TkprofResult){
                                /* Add result to the Oracle Trace tab */
                                this.addTraceResultTabItem(traceAction, (TkprofResult)object);
                                
                            }else if(object instanceof ResultTraceModel){
                                
                                TkprofResult tkprofResult = ((ResultTraceModel)object).getResult();
                                
                                /* Add result to the Oracle Trace tab */
                                this.addTraceResultTabItem(traceAction, tkprofResult, true);
                            }
                        }
                    }
                }
            }
            // Fires with this view as the source, whichever branch ran, including results that
            // matched no branch.
            this.pcsDelegator.firePropertyChange(new PropertyChangeEvent(this, "PROP_DIRTY", null, null));
        }
    }
    
    /**
     * The command processor(MySQL)
     * @param connInfo
     * @param sqlAction
     */
    private void procCommandMYSQL(ConnectionInfo connInfo, SqlRunAction sqlAction){
        // Handles a MySQL USE command typed as the whole statement, case-insensitive, with one or
        // more spaces and a name made of word characters and backticks. For example, "use `sales`"
        // matches and stores `sales` with its backticks, while "use sales;" does not match because
        // the semicolon is outside the allowed characters.
        if(sqlAction != null){
            String sql = sqlAction.getSql();
            if(sql != null && sql.matches("(?i:use[ ]+[`\\w]+)")){
                String[] temp = sql.split("[ ]+");
                if(temp.length > 1){
                    // The regex guarantees at least two space-separated tokens, so index 1 is the
                    // schema name exactly as typed.
                    String schema = temp[1];
                    
                    if(this.objectComposite != null){
                        // The schema is stored on the connection model only when the pane has a
                        // model. The activation event fires whenever the pane exists, so listeners
                        // refresh even if nothing was stored.
                        ObjectModel objModel = objectComposite.getModel();
                        if(objModel != null){
                            ConnectionModel connModel = objModel.getConnectionModel();
                            connModel.setCurSchema(schema);
                        }
                        
                        this.objectComposite.firePropertyChange("PROP_SQLWORKSPACE_ACTIVATED", null, null);
                    }
                }
            }
        }
    }
    
    /**
     * The command processor(PostgreSQL)
     * @param connInfo
     * @param sqlAction
     */
    private void procCommandPOSTGRES(ConnectionInfo connInfo, SqlRunAction sqlAction){
        // Handles "set search_path to NAME" as the whole statement, case-insensitive, where NAME
        // may contain word characters and single or double quotes. A comma-separated list or a
        // trailing semicolon does not match. For "set search_path to 'hr'" the split yields four
        // tokens, and index 3 stores 'hr' with its quotes.
        if(sqlAction != null){
            String sql = sqlAction.getSql();
            if(sql != null && sql.matches("(?i:set[ ]+search_path[ ]+to[ ]+['\"\\w]+)")){
                String[] temp = sql.split("[ ]+");
                if(temp.length > 3){
                    String schema = temp[3];
                    
                    // The update and event follow the same rules as the MySQL handler.
                    if(this.objectComposite != null){
                        ObjectModel objModel = objectComposite.getModel();
                        if(objModel != null){
                            ConnectionModel connModel = objModel.getConnectionModel();
                            connModel.setCurSchema(schema);
                        }
                        
                        this.objectComposite.firePropertyChange("PROP_SQLWORKSPACE_ACTIVATED", null, null);
                    }
                }
            }
        }
    }
    
    /**
     * Puts the object pane's sash back to its default layout once the folder is empty. It is
     * called from the tab dispose listeners and after bulk removals, and it uses objectComposite
     * directly.
     */
    private void checkTabItemCount(){
        if(this.tabComposite.getItemCount() == 0){
            this.objectComposite.changeSashDefault();
        }
    }
    
    /*
     * Add all result tab
     */
    public void addAllResultTab(){
        // The All tab is always inserted at index 0 and selected. Builders that call
        // setSelectItem(0) during multi-statement runs therefore show this log whenever it exists.
        TabItem item = this.tabComposite.addItemAtFirst(SWT.NONE);
        this.allComposite = new AllResultTextComposite((Composite)item.getTabFolder().getControl(), SWT.NONE);
        // Clearing the field on dispose is what lets receive detect a closed All tab and rebuild
        // it.
        this.allComposite.addDisposeListener(new DisposeListener(){
            public void widgetDisposed(DisposeEvent e){
                allComposite = null;
            }
        });
        // The log receives the delegator current at creation time, so setPropertyChangeDelegator
        // must come first.
        this.allComposite.setPropertyChangeDelegator(this.pcsDelegator);
        
        item.setControl(this.allComposite);
        item.setText(NLS_Constants.TAB_Result_ALL);
        tabComposite.setSelection(item);
        
        // The pin image here is only an icon. No ResultPinModel is stored, so removeAllTabItem
        // spares this tab by its title, while the menu's close actions, which check pin models
        // only, do close it.
        Image pinImage = PluginInstance.getInstance().getImage("icons/angelus/common/pinTabItem.gif");
        item.setImage(pinImage);
        
        // Closing the All tab resets the sash when it was the last tab. Unlike the result tabs, it
        // does not fire PROP_DIRTY.
        item.addDisposeListener(new DisposeListener(){
            public void widgetDisposed(DisposeEvent e){
                if(tabComposite.getItemCount() == 0){
                    checkTabItemCount();
                }
            }
        });
    }
    
    /*
     * Remove the "All" result tab
     */
    private void removeAllResultTab(){
        // Finds the All tab by comparing each visible title with TAB_Result_ALL and removes only
        // the first match.
        TabItem[] items = this.tabComposite.getItems();
        for(int i = 0; i < items.length; i++){
            TabItem item = items[i];
            if(item.getText().equals(NLS_Constants.TAB_Result_ALL)){
                this.tabComposite.removeItem(item);
                break;
            }
        }
        if(tabComposite.getItemCount() == 0){
            checkTabItemCount();
        }
        
        // Fires PROP_DIRTY whether or not a tab was found.
        this.pcsDelegator.firePropertyChange(new PropertyChangeEvent(this, "PROP_DIRTY", null, null));
    }
    
    /**
     * Add the sql run result when the tab item is execution
     * @param action
     * @param result
     */
    private void addSqlResultTabItem(SqlRunAction action, IResultSetSqlResult result){
        // Builds one closable tab per result set. It holds a horizontal sash with the result
        // viewer on the left and a row-detail pane on the right, plus viewer-specific double-click
        // and right-click handling.
        TabItem item = this.tabComposite.addItem(SWT.CLOSE);
        // A single-statement run (first and last) jumps to its own tab. In a multi-statement run
        // the selection is held at index 0, so the user is not moved on every statement.
        if(action.isFirst() && action.isLast()){
            this.tabComposite.setSelection(item);
        } else {
            this.tabComposite.setSelectItem(0);
        }
        
        // Each result-tab builder stores the producing action under KEY_SAVED_ACTION on its tab.
        item.setData("KEY_SAVED_ACTION", action);
        
        // Closing a result tab resets the sash if it was the last tab and marks the workspace
        // dirty.
        item.addDisposeListener(new DisposeListener(){
            public void widgetDisposed(DisposeEvent e){
                if(tabComposite.getItemCount() == 0){
                    checkTabItemCount();
                }
                pcsDelegator.firePropertyChange(new PropertyChangeEvent(this, "PROP_DIRTY", null, null));
            }
        });
        
        String title = null;
        String toolTip = null;
        Image image = null;
        boolean isException = false;
        boolean isNoData = false;
        
        // Outcome priority: an exception comes first; then a SELECT whose row list is null or
        // empty counts as no data. Any other statement type without an exception is a normal
        // result, even when it affected zero rows.
        if (result.isException()){
            isException	= true;
        } else {
            switch (action.getSqlType()) {
                case SQLString.TYPE_SELECT:
                    List rows = result.getRows();
                    if (rows == null || rows.size() <= 0){ 
                        isNoData 	= true;
                    }
                    break;
                default:
                    break;
            }
        }
        
        if (isException) {
            String elapsedTime = DateTimeUtil.getElapseString(action.getElapsedTime(), 3);
            
            // Titles take the form label(execute number-statement number), with getSqlNo shown
            // plus one. For example, getSqlNo 2 in execute 5 with an error gives Error(5-3). The
            // tooltip is the DB2-format start timestamp followed by the elapsed time in
            // parentheses.
            title	= new StringBuilder(String.valueOf(NLS_Constants.LABEL_Error)).append("(").append(action.getExecuteNum()).append("-").append(action.getSqlNo()+1).append(")").toString();
            toolTip = new StringBuilder(String.valueOf(DateTimeUtil.getDB2Timestamp(new Timestamp(action.getStartTime())))).append(" (").append(elapsedTime).append(")").toString();
            image	= PluginInstance.getInstance().getImage("icons/angelus/common/Error.png");
            
        } else if (isNoData) {
            String elapsedTime = DateTimeUtil.getElapseString(action.getElapsedTime(), 3);
            
            // Same title and tooltip format as the error case, with the not-found label and the
            // NoData icon.
            title	= new StringBuilder(String.valueOf(NLS_Constants.LABEL_DATANOTFOUND)).append("(").append(action.getExecuteNum()).append("-").append(action.getSqlNo()+1).append(")").toString();
            toolTip = new StringBuilder(String.valueOf(DateTimeUtil.getDB2Timestamp(new Timestamp(action.getStartTime())))).append(" (").append(elapsedTime).append(")").toString();
            image	= PluginInstance.getInstance().getImage("icons/angelus/common/NoData.png");
            
        } else {
            String elapsedTime = DateTimeUtil.getElapseString(action.getElapsedTime(), 3);
            
            // Same format with the result label and the Information icon.
            title	= new StringBuilder(String.valueOf(NLS_Constants.LABEL_RESULT)).append("(").append(action.getExecuteNum()).append("-").append(action.getSqlNo()+1).append(")").toString();
            toolTip = new StringBuilder(String.valueOf(DateTimeUtil.getDB2Timestamp(new Timestamp(action.getStartTime())))).append(" (").append(elapsedTime).append(")").toString();
            image	= PluginInstance.getInstance().getImage("icons/angelus/common/Information.png");
        }
        
        item.setText(title);
        item.setToolTipText(toolTip);
        // The icon is set only when the plugin returns an image, leaving the item's default
        // otherwise.
        if(image != null){
            item.setImage(image);
        }
        
        // Make a sash form for action result
        SashForm sash = new SashForm((Composite)item.getTabFolder().getControl(), SWT.HORIZONTAL);
        // The sash is created as a child of the folder control and attached to the item by
        // setControl at the end, the same order addAllResultTab uses.
        sash.setLayout(new GridLayout(2, false));
        sash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        
        /* SQL Run Result */
        final RunnerResultSubComposite resultSubComposite = new RunnerResultSubComposite(sash, SWT.BORDER);
        // A new result takes the object pane's current remove-new-line option.
        // setRemoveNewLineResult changes it later for tabs already open.
        resultSubComposite.setRemoveNewLine(this.objectComposite.getModel().isRemoveNewLineResult());
        resultSubComposite.setPropertyChangeDelegator(this.pcsDelegator);
        // When the result pane is disposed, its open insert dialog is closed. For either viewer
        // kind, its result model is also closed to release the fetched data.
        resultSubComposite.addDisposeListener(new DisposeListener(){
            public void widgetDisposed(DisposeEvent e){
                
                // Destroy childs
                if(e.getSource() instanceof RunnerResultSubComposite){
                    RunnerResultSubComposite resultSubComposite = (RunnerResultSubComposite)e.getSource();
                    
                    // Close only ONE insert dialog
                    MigrateDataDialog dialog = resultSubComposite.getInsertDialog();
                    if(dialog != null){
                        dialog.close();
                    }
                    
                    // Release result data memory
                    Object obj = resultSubComposite.getResultTableViewer();
                    if(obj != null && (obj instanceof GridTableViewer || obj instanceof DSNatTable)){
                        RunnerResultSubModel resultModel = resultSubComposite.getModel();
                        if(resultModel != null){
                            resultModel.close();
                        }
                    }
                }
            }
        });
        // The pane receives its result before its viewer is inspected below. The listeners go onto
        // whichever viewer getResultTableViewer then returns.
        resultSubComposite.receive(action, result);
        ResourceFactory.applyThemeCompositeColor(resultSubComposite);
        
        /* Row Detail Composite */
        final RowDetailComposite detailComposite = new RowDetailComposite(sash, SWT.NONE);
        
        // Two viewer kinds are wired: a Nebula grid viewer and a NatTable wrapper. Each gets the
        // detail pane as selection or layer listener, a detail toggle and a right-click menu. Any
        // other viewer gets none of these.
        if(resultSubComposite.getResultTableViewer() instanceof GridTableViewer){

            final GridTableViewer resultTableViewer = (GridTableViewer)resultSubComposite.getResultTableViewer();
            /* Add listener */
            resultTableViewer.getGrid().addSelectionListener(detailComposite);
            // Double-click toggles the detail pane from anywhere in the grid. The NatTable branch
            // limits this to left double-clicks in the body.
            resultTableViewer.addDoubleClickListener(new IDoubleClickListener(){
                public void doubleClick(DoubleClickEvent event){
                    if(!detailComposite.isVisible()){
                        detailComposite.visibleTrue(resultTableViewer);
                    }else{
                        detailComposite.visibleFalse();
                    }
                }
            });
            
            // The menu opens only on a right-button release over a grid that has a selection, and
            // only below the header when a header is shown. A release on the header hides any open
            // menu; with no selection nothing happens.
            resultTableViewer.getGrid().addMouseListener(new MouseAdapter(){
                @Override
                public void mouseUp(MouseEvent mouseEvent){
                    if(mouseEvent.button == 3){ // When press mouse right button
                        if(mouseEvent.getSource() instanceof Grid && ((Grid)mouseEvent.getSource()).getSelectionCount() > 0){
                            Grid grid = (Grid)mouseEvent.getSource();
                            
                            if((grid.getHeaderVisible() && mouseEvent.y > grid.getHeaderHeight()) || !grid.getHeaderVisible()){
                                Menu popupMenu = resultTableViewer.getControl().getMenu();
                                // The grid menu is built on the first qualifying right-click and
                                // cached on the control. Later clicks only refresh the check mark
                                // of item 0, so the row-detail entry must stay first.
                                if(popupMenu == null){
                                    popupMenu = new Menu(resultTableViewer.getGrid().getShell(), SWT.POP_UP);
                                    
                                    MenuItem menuItem = new MenuItem(popupMenu, SWT.CHECK);
                                    menuItem.setText(NLS_Constants.POPUP_Row_Detail);
                                    menuItem.setSelection(detailComposite.isVisible());
                                    menuItem.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/RowDetail.png"));
                                    menuItem.addSelectionListener(new SelectionAdapter(){
                                        @Override
                                        public void widgetSelected(SelectionEvent e){
                                            MenuItem mi = (MenuItem)e.widget;
                                            if(mi.getSelection()){
                                                detailComposite.visibleTrue(resultTableViewer);
                                            }else{
                                                detailComposite.visibleFalse();
                                            }
                                        }
                                    });
                                    
                                    // Because the menu is cached, the fetch entries appear or not
                                    // depending on isCanNextAllFetch at the first right-click
                                    // only.
                                    if(resultSubComposite.isCanNextAllFetch()){
                                        
                                        menuItem = new MenuItem(popupMenu, SWT.SEPARATOR);
                                        
                                        menuItem = new MenuItem(popupMenu, SWT.PUSH);
                                        menuItem.setText(NLS_Constants.LABEL_TotalRowCount);
                                        menuItem.addSelectionListener(new SelectionAdapter(){
                                            public void widgetSelected(SelectionEvent e){
                                                try{
                                                    // The total count runs on a background thread named
                                                    // GetCountOfRunnerResult. The catch covers only
                                                    // failures to dispatch that thread, not errors
                                                    // inside getTotalCount.
                                                    ThreadDispatcher.async(new Runnable(){
                                                        public void run(){
                                                            resultSubComposite.getTotalCount();
                                                        }
                                                    }, "GetCountOfRunnerResult");
                                                }catch (Exception e1){
                                                    MessageDialog.openError(grid.getShell(), NLS_Constants.LABEL_Error, e1.getMessage(), e1);
                                                }
                                            }
                                        });
                                        
                                        menuItem = new MenuItem(popupMenu, SWT.PUSH);
                                        menuItem.setText(NLS_Constants.LABEL_ResultAllFetch);
                                        menuItem.addSelectionListener(new SelectionAdapter(){
                                            public void widgetSelected(SelectionEvent e){
                                                resultSubComposite.processNextFetch(true);
                                            }
                                        });
                                    }
                                    
                                    menuItem = new MenuItem(popupMenu, SWT.SEPARATOR);
                                    
                                    menuItem = new MenuItem(popupMenu, SWT.PUSH);
                                    menuItem.setText(NLS_Constants.LABEL_MIGRATION_DATA);
                                    menuItem.addSelectionListener(new SelectionAdapter(){
                                        public void widgetSelected(SelectionEvent e){
                                        	// Migration is refused with an information message
                                        	// when the licence customer name matches a fixed
                                        	// pattern, case-insensitive from the inline flag
                                        	// onward. Otherwise the dialog logic below runs.
                                        	LicenseInfo licInfo = PluginInstance.getInstance().getLicenseInfo();
                                        	
                                        	String customer = licInfo.getCustomerName();
                                        	
                                        	if(customer.matches(".*(?i)(Acmeco).*")){
                                        		MessageDialog.openInformation(getShell(), NLS_Constants.LABEL_Warning, NLS_Constants.MESSAGE_Disable_Function_bySecurity);
                                        		return;
                                        	}
                                        	
                                            // A dialog already attached to this pane is reopened.
                                            // Otherwise the object pane opens a new
                                            // insert-sentence dialog for this viewer and action.
                                            // setInsertDialogToSelection is the method in this
                                            // view that attaches a dialog to a pane.
                                            MigrateDataDialog dialog = resultSubComposite.getInsertDialog();
                                            if(dialog != null){
                                                dialog.open();
                                            }else if(objectComposite != null){
                                                objectComposite.openInsertSentenceDialog(resultTableViewer, action);
                                            }
                                        }
                                    });
                                    
                                    // Caching the menu on the viewer control is what makes the
                                    // null check above skip the rebuild next time.
                                    resultTableViewer.getControl().setMenu(popupMenu);
                                }
                                
                                // Item 0 is the row-detail check entry, resynced because the
                                // detail pane can also be toggled by double-click.
                                popupMenu.getItem(0).setSelection(detailComposite.isVisible());
                                
                                popupMenu.setVisible(true);
                            }else{
                                // This hides a menu opened earlier when the header is
                                // right-clicked.
                                Menu popupMenu = grid.getMenu();
                                if(popupMenu != null){
                                    popupMenu.setVisible(false);
                                }
                            }
                        }
                    }
                }
            });
        }else if(resultSubComposite.getResultTableViewer() instanceof DSNatTable){
            
            // Unlike the grid menu, the NatTable menu is disposed and rebuilt on every right-click
            // in the body, so its fetch entries always follow the current isCanNextAllFetch.
            final DSNatTable xmNatTable = (DSNatTable)resultSubComposite.getResultTableViewer();
            
            NatTable natTable = xmNatTable.getNatTable();
            
            /* Add listener */
            natTable.addLayerListener(detailComposite);
            natTable.addMouseListener(new MouseAdapter(){
                @Override
                public void mouseDoubleClick(MouseEvent e){
                    
                    // Only left double-clicks inside the body region toggle the detail pane;
                    // header and corner clicks are ignored.
                    if(e.button != 1) return;
                    
                    NatTable natTable = (NatTable)e.getSource();
                    boolean isBodyRegion = DSNatTableUtils.isBodyRegion(natTable, e.x, e.y);
                    
                    if(isBodyRegion){
                        if(!detailComposite.isVisible()){
                            detailComposite.visibleTrue(xmNatTable);
                        }else{
                            detailComposite.visibleFalse();
                        }
                    }
                }
                
                @Override
                public void mouseUp(MouseEvent e){
                    if(e.button == 3){
                        NatTable natTable = (NatTable)e.getSource();
                        // The region test decides between building and showing a menu, or hiding
                        // any existing one.
                        boolean isBodyRegion = DSNatTableUtils.isBodyRegion(natTable, e.x, e.y);
                        
                        Menu popupMenu = natTable.getMenu();
                        
                        if(isBodyRegion){
                            
                            if(popupMenu != null){
                                popupMenu.dispose();
                                popupMenu = null;
                            }
                            
                            if(popupMenu == null){
                                popupMenu = new Menu(natTable.getShell(), SWT.POP_UP);
                                
                                // Top-level item 0 is a cascade of table actions, and item 1 is
                                // the row-detail check. The refresh before showing reads sub-item
                                // 0 of item 0 and item 1, so these positions must not change.
                                MenuItem menuItem = new MenuItem(popupMenu, SWT.CASCADE);
                                menuItem.setText(NLS_Constants.POPUP_USEFUL);
                                menuItem.setSelection(xmNatTable.isFrozen());
                                
                                Menu subMenu = new Menu(menuItem);
                                menuItem.setMenu(subMenu);
                                
                                // The accelerator texts after a tab character are display only;
                                // this code registers no key bindings for them.
                                MenuItem subMenuItem = new MenuItem(subMenu, SWT.CHECK);
                                subMenuItem.setText(new StringBuilder(String.valueOf(NLS_Constants.POPUP_FROZEN)).append("\t").append("Shift+Ctrl+F").toString());
                                subMenuItem.addSelectionListener(new SelectionAdapter(){
                                	@Override
                                	public void widgetSelected(SelectionEvent e){
                                		// Freezing runs NatTable's FreezeGridAction directly
                                		// against the table with no key event.
                                		FreezeGridAction action = new FreezeGridAction(true);
                                		action.run(natTable, null);
                                	}
                                });
                                subMenuItem.setSelection(xmNatTable.isFrozen());
                                
                                subMenuItem = new MenuItem(subMenu, SWT.NONE);
                                subMenuItem.setText(new StringBuilder(String.valueOf(NLS_Constants.POPUP_SELECTALL)).append("\t").append("Ctrl+A").toString());
                                subMenuItem.addSelectionListener(new SelectionAdapter(){
                                    @Override
                                    public void widgetSelected(SelectionEvent e){
                                        natTable.doCommand(new SelectAllCommand());
                                    }
                                });
                                
                                subMenuItem = new MenuItem(subMenu, SWT.NONE);
                                subMenuItem.setText(new StringBuilder(String.valueOf(NLS_Constants.POPUP_SELECTCOLUMN)).append("\t").append("Ctrl+Click").toString());
                                subMenuItem.addSelectionListener(new SelectionAdapter(){
                                    @Override
                                    public void widgetSelected(SelectionEvent e){
                                        // When columns are selected, the first selected position
                                        // is selected as a whole column at row 0, with the
                                        // control-mask flag set and shift unset. With no selected
                                        // column the item does nothing.
                                        int[] columnPositions = xmNatTable.getSelectionLayer().getSelectedColumnPositions();
                                        if(columnPositions.length > 0){
                                            natTable.doCommand(new SelectColumnCommand(xmNatTable.getSelectionLayer(), columnPositions[0], 0, false, true));
                                        }
                                    }
                                });
                                
                                new MenuItem(subMenu, SWT.SEPARATOR);
                                subMenuItem = new MenuItem(subMenu, SWT.NONE);
                                subMenuItem.setText(new StringBuilder(String.valueOf(NLS_Constants.POPUP_MULTISORT)).append("\t").append("Alt+Click").toString());
                                // The multi-sort entry is disabled and has no listener; it only
                                // displays its Alt+Click text.
                                subMenuItem.setEnabled(false);
                                
                                
                                menuItem = new MenuItem(popupMenu, SWT.CHECK);
                                menuItem.setText(NLS_Constants.POPUP_Row_Detail);
                                menuItem.setSelection(detailComposite.isVisible());
                                menuItem.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/RowDetail.png"));
                                menuItem.addSelectionListener(new SelectionAdapter(){
                                    @Override
                                    public void widgetSelected(SelectionEvent e){
                                        MenuItem mi = (MenuItem)e.widget;
                                        if(mi.getSelection()){
                                            detailComposite.visibleTrue(xmNatTable);
                                        }else{
                                            detailComposite.visibleFalse();
                                        }
                                    }
                                });
                                
                                // The fetch entries work as in the grid menu, with errors shown on
                                // the NatTable's shell.
                                if(resultSubComposite.isCanNextAllFetch()){
                                    
                                    menuItem = new MenuItem(popupMenu, SWT.SEPARATOR);
                                    
                                    menuItem = new MenuItem(popupMenu, SWT.PUSH);
                                    menuItem.setText(NLS_Constants.LABEL_TotalRowCount);
                                    menuItem.addSelectionListener(new SelectionAdapter(){
                                        public void widgetSelected(SelectionEvent e){
                                            try{
                                                ThreadDispatcher.async(new Runnable(){
                                                    public void run(){
                                                        resultSubComposite.getTotalCount();
                                                    }
                                                }, "GetCountOfRunnerResult");
                                            }catch (Exception e1){
                                                MessageDialog.openError(natTable.getShell(), NLS_Constants.LABEL_Error, e1.getMessage(), e1);
                                            }
                                        }
                                    });
                                    
                                    menuItem = new MenuItem(popupMenu, SWT.PUSH);
                                    menuItem.setText(NLS_Constants.LABEL_ResultAllFetch);
                                    menuItem.addSelectionListener(new SelectionAdapter(){
                                        public void widgetSelected(SelectionEvent e){
                                            resultSubComposite.processNextFetch(true);
                                        }
                                    });
                                }
                                
                                menuItem = new MenuItem(popupMenu, SWT.SEPARATOR);
                                menuItem = new MenuItem(popupMenu, SWT.PUSH);
                                menuItem.setText(NLS_Constants.LABEL_MIGRATION_DATA);
                                menuItem.addSelectionListener(new SelectionAdapter(){
                                    public void widgetSelected(SelectionEvent e){
                                    	
                                    	// The same customer-name check as in the grid menu guards
                                    	// migration here.
                                    	LicenseInfo licInfo = PluginInstance.getInstance().getLicenseInfo();
                                    	
                                    	String customer = licInfo.getCustomerName();
                                    	
                                    	if(customer.matches(".*(?i)(Acmeco).*")){
                                    		MessageDialog.openInformation(getShell(), NLS_Constants.LABEL_Warning, NLS_Constants.MESSAGE_Disable_Function_bySecurity);
                                    		return;
                                    	}
                                    	
                                        // The dialog is reused or newly opened as in the grid
                                        // menu, with the NatTable wrapper passed as the viewer.
                                        MigrateDataDialog dialog = resultSubComposite.getInsertDialog();
                                        if(dialog != null){
                                            dialog.open();
                                        }else if(objectComposite != null){
                                            objectComposite.openInsertSentenceDialog(xmNatTable, action);
                                        }
                                    }
                                });
                                
                                natTable.setMenu(popupMenu);
                            }
                            
                            // Check marks are set from the current freeze and detail states just
                            // before the menu is shown.
                            popupMenu.getItem(0).getMenu().getItem(0).setSelection(xmNatTable.isFrozen());
                            popupMenu.getItem(1).setSelection(detailComposite.isVisible());
                            
                            popupMenu.setVisible(true);
                        }else{
                            // A right-click outside the body hides any menu left from an earlier
                            // click.
                            if(popupMenu != null){
                                popupMenu.setVisible(false);
                            }
                        }
                    }
                }
            });
        }
        // The weights split the width 70 to 30 between the result viewer and the detail pane, so a
        // 1000-pixel tab gives them 700 and 300 pixels.
        sash.setWeights(new int[] {70, 30});
        
        item.setControl(sash);
    }
    
    /**
     * Add the explain result for db2.
     * @param action
     * @param result
     */
    private void addExplainResultTabItemDB2(ExplainSqlActionDB2 action, ExplainSqlResultDB2 result){
        
        String title = null;
        String toolTip = null;
        String pkgName = null;
        
        // A file-loaded result is recognised by a non-null load path. It drives the (Load) title
        // suffix, pinning and forced selection below.
        boolean isLoadFile = false;
        if(result.getLoadFilePath() != null){
            isLoadFile 	= true;
        }
        
        // Dynamic explains are titled History, with "(QNO : n)" added when a query number exists,
        // or Virtual, or Dynamic. In all three cases the tooltip is the explain time.
        if(action.isDynamic()){
            if(action.isHistory()){
                title = "History";
                if(action.getQueryNo() != null){
                    title = new StringBuilder(String.valueOf(title)).append("(QNO : ").append(action.getQueryNo()).append(")").toString();
                }
                toolTip = result.getExplainTime().toString();
            }else if(action.isVirtual()){
                title = "Virtual";
                toolTip = result.getExplainTime().toString();
            }else{
                title = "Dynamic";
                toolTip = result.getExplainTime().toString();
            }
        }else{
            // Static explains use SCHEMA.NAME from the package parameters, each part trimmed, or
            // the trimmed __PROGNAME__ value when either part is missing. For example, ' APP ' and
            // 'PKG1' give APP.PKG1. The explain time becomes the tooltip only when it is not null.
            LinkedHashMap pkgParam = (LinkedHashMap)action.getPkgParamMap();
            if(pkgParam.get("PKG_SCHEMA") != null && pkgParam.get("PKG_NAME") != null){
                title = new StringBuilder(String.valueOf(pkgParam.get("PKG_SCHEMA").toString().trim())).append(".").append(pkgParam.get("PKG_NAME").toString().trim()).toString();
            }else{
                title = pkgParam.get("__PROGNAME__").toString().trim();
            }
            if(result.getExplainTime() != null){
                toolTip = result.getExplainTime().toString();
            }
        }
        // The package name is captured before the (Load) suffix is added, so the model receives
        // APP.PKG1 rather than APP.PKG1(Load).
        pkgName = title;
        
        if(isLoadFile){
            title = new StringBuilder(String.valueOf(title)).append("(Load)").toString();
        }
        
        // The DB2 composite is configured and filled before its tab exists. Its dynamic flag is
        // always set to true, while the other builders pass action.isDynamic(). Its connection key
        // comes from the object pane.
        ExplainResultCompositeDB2 explainResultComposite = new ExplainResultCompositeDB2(this.tabComposite, SWT.NONE);
        explainResultComposite.setPropertyChangeDelegator(this.pcsDelegator);
        explainResultComposite.getModel().setDynamic(true);
        ((ExplainResultModelDB2)explainResultComposite.getModel()).setPackageName(pkgName);
        explainResultComposite.getModel().setConnectionKey(objectComposite.getConnectionKey());
        explainResultComposite.setObjectComposite(this.objectComposite);
        explainResultComposite.receive(action, result);
        
        TabItem tabItem = this.tabComposite.addItem(SWT.CLOSE);
        tabItem.setText(title);
        tabItem.setToolTipText(toolTip);
        tabItem.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/Explain.png"));
        tabItem.setData("KEY_SAVED_ACTION", action);
        tabItem.setControl(explainResultComposite);
        tabItem.addDisposeListener(new DisposeListener(){
            public void widgetDisposed(DisposeEvent e){
                if(tabComposite.getItemCount() == 0){
                    checkTabItemCount();
                }
                pcsDelegator.firePropertyChange(new PropertyChangeEvent(this, "PROP_DIRTY", null, null));
            }
        });
        
        // File-loaded results are pinned when created: the pin image replaces the explain icon,
        // and a pinned ResultPinModel is stored, so removeAllTabItem keeps the tab on the next
        // run.
        if(isLoadFile){
            Image pinImage = PluginInstance.getInstance().getImage("icons/angelus/common/pinTabItem.gif");
            ResultPinModel model = new ResultPinModel(true, pinImage);
            tabItem.setImage(pinImage);
            tabItem.setData("KEY_TAB_PIN", model);
        }
        
        // The plain-text plan is stored on the tab's control under PLAN_COMPARE_KEY. The other
        // explain builders store their compare text under the same key.
        String textForCompate = explainResultComposite.getTextPlanForCompare();
        tabItem.getControl().setData("PLAN_COMPARE_KEY", textForCompate);
        
        // A loaded explain is always selected. A live one is selected only in a single-statement
        // run; otherwise index 0 is selected.
        if((action.isFirst() && action.isLast()) || isLoadFile){
            this.tabComposite.setSelection(tabItem);
        } else {
            this.tabComposite.setSelectItem(0);
        }
    }
    
    /**
     * Add the explain result for oracle.
     * @param action
     * @param result
     */
    private void addExplainResultTabItemORACLE(ExplainSqlActionORACLE action, ExplainSqlResultORA result){
        
        // The title is always Dynamic, plus (Load) for file results. The action's dynamic flag
        // only reaches the model. The tooltip is the statement id.
        String title = "Dynamic";
        String toolTip = result.getStatementId();
        
        boolean isLoadFile = false;
        if(result.getLoadFilePath() != null){
            isLoadFile 	= true;
            title = new StringBuilder(String.valueOf(title)).append("(Load)").toString();
        }
        
        // The composite is parented on the folder and filled before the tab item is created;
        // setControl then attaches it.
        ExplainResultCompositeORA composite = new ExplainResultCompositeORA(this.tabComposite, SWT.NONE);
        composite.setPropertyChangeDelegator(this.pcsDelegator);
        composite.getModel().setDynamic(action.isDynamic());
        composite.receive(action, result);
        
        TabItem item = this.tabComposite.addItem(SWT.CLOSE);
        item.setText(title);
        item.setToolTipText(toolTip);
        item.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/Explain.png"));
        item.setData("KEY_SAVED_ACTION", action);
        item.setControl(composite);
        
        // Closing the tab resets the sash when none remain and marks the workspace dirty, as for
        // SQL result tabs.
        item.addDisposeListener(new DisposeListener(){
            public void widgetDisposed(DisposeEvent e){
                if(tabComposite.getItemCount() == 0){
                    checkTabItemCount();
                }
                pcsDelegator.firePropertyChange(new PropertyChangeEvent(this, "PROP_DIRTY", null, null));
            }
        });
        
        // Loaded plans are pinned as in the DB2 builder.
        if(isLoadFile){
            Image pinImage = PluginInstance.getInstance().getImage("icons/angelus/common/pinTabItem.gif");
            ResultPinModel model = new ResultPinModel(true, pinImage);
            item.setImage(pinImage);
            item.setData("KEY_TAB_PIN", model);
        }
        
        item.getControl().setData("PLAN_COMPARE_KEY", composite.getPlanCompareString());
        
        // Selection follows the same rule as the DB2 builder.
        if((action.isFirst() && action.isLast()) || isLoadFile){
            this.tabComposite.setSelection(item);
        } else {
            this.tabComposite.setSelectItem(0);
        }
    }
    
    /**
     * Add the explain result for Maria DB.<br/>
     * @param action
     * @param result
     */
    private void addExplainResultTabItemMARIADB(ExplainSqlActionMARIADB action, ExplainSqlResultMARIADB result){
        
        // Same structure as the Oracle builder, except that the tooltip is the explain time, so a
        // MariaDB result must carry one.
        String title = "Dynamic";
        String toolTip = result.getExplainTime().toString();
        
        boolean isLoadFile = false;
        if(result.getLoadFilePath() != null){
            isLoadFile 	= true;
            title = new StringBuilder(String.valueOf(title)).append("(Load)").toString();
        }
        
        ExplainResultCompositeMARIADB composite = new ExplainResultCompositeMARIADB(this.tabComposite, SWT.NONE);
        composite.setPropertyChangeDelegator(this.pcsDelegator);
        // The model's dynamic flag comes from the action.
        composite.getModel().setDynamic(action.isDynamic());
        composite.receive(action, result);
        
        TabItem item = this.tabComposite.addItem(SWT.CLOSE);
        item.setText(title);
        item.setToolTipText(toolTip);
        item.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/Explain.png"));
        item.setData("KEY_SAVED_ACTION", action);
        item.setControl(composite);
        
        item.addDisposeListener(new DisposeListener(){
            public void widgetDisposed(DisposeEvent e){
                if(tabComposite.getItemCount() == 0){
                    checkTabItemCount();
                }
                pcsDelegator.firePropertyChange(new PropertyChangeEvent(this, "PROP_DIRTY", null, null));
            }
        });
        
        // Loaded plans get the pin image and a pinned model, so a new run keeps them.
        if(isLoadFile){
            Image pinImage = PluginInstance.getInstance().getImage("icons/angelus/common/pinTabItem.gif");
            ResultPinModel model = new ResultPinModel(true, pinImage);
            item.setImage(pinImage);
            item.setData("KEY_TAB_PIN", model);
        }
        
        // The compare string is stored under the same key as for the other databases.
        item.getControl().setData("PLAN_COMPARE_KEY", composite.getPlanCompareString());
        
        if((action.isFirst() && action.isLast()) || isLoadFile){
            this.tabComposite.setSelection(item);
        } else {
            this.tabComposite.setSelectItem(0);
        }
    }
    
    /**
     * Add the explain result for MySQL.<br/>
     * @param action
     * @param result
     */
    private void addExplainResultTabItemMYSQL(ExplainSqlActionMYSQL action, ExplainSqlResultMYSQL result){
        
        // MySQL tabs use the explain time as tooltip and the fixed Dynamic title, with (Load) for
        // file results.
        String title = "Dynamic";
        String toolTip = result.getExplainTime().toString();
        
        boolean isLoadFile = false;
        if(result.getLoadFilePath() != null){
            isLoadFile 	= true;
            title = new StringBuilder(String.valueOf(title)).append("(Load)").toString();
        }
        
        ExplainResultCompositeMYSQL composite = new ExplainResultCompositeMYSQL(this.tabComposite, SWT.NONE);
        composite.setPropertyChangeDelegator(this.pcsDelegator);
        composite.getModel().setDynamic(action.isDynamic());
        // The composite is filled from the action and result before its tab is created.
        composite.receive(action, result);
        
        TabItem item = this.tabComposite.addItem(SWT.CLOSE);
        item.setText(title);
        item.setToolTipText(toolTip);
        item.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/Explain.png"));
        item.setData("KEY_SAVED_ACTION", action);
        item.setControl(composite);
        
        item.addDisposeListener(new DisposeListener(){
            public void widgetDisposed(DisposeEvent e){
                if(tabComposite.getItemCount() == 0){
                    checkTabItemCount();
                }
                pcsDelegator.firePropertyChange(new PropertyChangeEvent(this, "PROP_DIRTY", null, null));
            }
        });
        
        // File results are pinned when created.
        if(isLoadFile){
            Image pinImage = PluginInstance.getInstance().getImage("icons/angelus/common/pinTabItem.gif");
            ResultPinModel model = new ResultPinModel(true, pinImage);
            item.setImage(pinImage);
            item.setData("KEY_TAB_PIN", model);
        }
        
        item.getControl().setData("PLAN_COMPARE_KEY", composite.getPlanCompareString());
        
        // A loaded plan is always selected; a live plan only when it is the only statement.
        if((action.isFirst() && action.isLast()) || isLoadFile){
            this.tabComposite.setSelection(item);
        } else {
            this.tabComposite.setSelectItem(0);
        }
    }
    
    /**
     * Add the explain result for PostgreSQL.<br/>
     * @param action
     * @param result
     */
    private void addExplainResultTabItemPOSTGRES(ExplainSqlActionPOSTGRES action, ExplainSqlResultPOSTGRES result){
        
        // PostgreSQL tabs follow the MySQL pattern: explain time as tooltip, Dynamic title, (Load)
        // suffix for file results.
        String title = "Dynamic";
        String toolTip = result.getExplainTime().toString();
        
        boolean isLoadFile = false;
        if(result.getLoadFilePath() != null){
            isLoadFile 	= true;
            title = new StringBuilder(String.valueOf(title)).append("(Load)").toString();
        }
        
        ExplainResultCompositePOSTGRES composite = new ExplainResultCompositePOSTGRES(this.tabComposite, SWT.NONE);
        composite.setPropertyChangeDelegator(this.pcsDelegator);
        composite.getModel().setDynamic(action.isDynamic());
        composite.receive(action, result);
        
        TabItem item = this.tabComposite.addItem(SWT.CLOSE);
        item.setText(title);
        item.setToolTipText(toolTip);
        item.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/Explain.png"));
        item.setData("KEY_SAVED_ACTION", action);
        item.setControl(composite);
        
        // The close handling matches the other result tabs.
        item.addDisposeListener(new DisposeListener(){
            public void widgetDisposed(DisposeEvent e){
                if(tabComposite.getItemCount() == 0){
                    checkTabItemCount();
                }
                pcsDelegator.firePropertyChange(new PropertyChangeEvent(this, "PROP_DIRTY", null, null));
            }
        });
        
        if(isLoadFile){
            Image pinImage = PluginInstance.getInstance().getImage("icons/angelus/common/pinTabItem.gif");
            ResultPinModel model = new ResultPinModel(true, pinImage);
            item.setImage(pinImage);
            item.setData("KEY_TAB_PIN", model);
        }
        
        // The plan compare string is kept on the control for later reading under PLAN_COMPARE_KEY.
        item.getControl().setData("PLAN_COMPARE_KEY", composite.getPlanCompareString());
        
        if((action.isFirst() && action.isLast()) || isLoadFile){
            this.tabComposite.setSelection(item);
        } else {
            this.tabComposite.setSelectItem(0);
        }
    }
    
    
    /**
     * Add the explain result for TIBERO.<br/>
     * @param action
     * @param result
     */
    private void addExplainResultTabItemTIBERO(ExplainSqlActionTIBERO action, ExplainSqlResultTIBERO result){
        
        // Tibero tabs follow the Oracle pattern, with the statement id as tooltip.
        String title = "Dynamic";
        String toolTip = result.getStatementId();
        
        boolean isLoadFile = false;
        if(result.getLoadFilePath() != null){
            isLoadFile 	= true;
            title = new StringBuilder(String.valueOf(title)).append("(Load)").toString();
        }
        
        ExplainResultCompositeTIBERO composite = new ExplainResultCompositeTIBERO(this.tabComposite, SWT.NONE);
        composite.setPropertyChangeDelegator(this.pcsDelegator);
        // The dynamic flag comes from the action, as in the Oracle builder.
        composite.getModel().setDynamic(action.isDynamic());
        composite.receive(action, result);
        
        TabItem item = this.tabComposite.addItem(SWT.CLOSE);
        item.setText(title);
        item.setToolTipText(toolTip);
        item.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/Explain.png"));
        item.setData("KEY_SAVED_ACTION", action);
        item.setControl(composite);
        
        item.addDisposeListener(new DisposeListener(){
            public void widgetDisposed(DisposeEvent e){
                if(tabComposite.getItemCount() == 0){
                    checkTabItemCount();
                }
                pcsDelegator.firePropertyChange(new PropertyChangeEvent(this, "PROP_DIRTY", null, null));
            }
        });
        
        // A file-loaded Tibero plan is pinned when created.
        if(isLoadFile){
            Image pinImage = PluginInstance.getInstance().getImage("icons/angelus/common/pinTabItem.gif");
            ResultPinModel model = new ResultPinModel(true, pinImage);
            item.setImage(pinImage);
            item.setData("KEY_TAB_PIN", model);
        }
        
        item.getControl().setData("PLAN_COMPARE_KEY", composite.getPlanCompareString());
        
        // Selection uses the shared rule: loaded or single-statement results are selected,
        // otherwise index 0.
        if((action.isFirst() && action.isLast()) || isLoadFile){
            this.tabComposite.setSelection(item);
        } else {
            this.tabComposite.setSelectItem(0);
        }
    }
    
    
    /**
     * Add the simple explain result.
     * @param action
     * @param result
     */
    private void addSimpleExplainResultTabItem(SimpleExplainSqlAction action, SqlResult result){
        
        // Title and tooltip are both the simple-plan label. The result must also implement
        // IExplainSqlResult, because it is cast to read its load path.
        String title = NLS_Constants.TAB_SimplePlan;
        String toolTip = NLS_Constants.TAB_SimplePlan;
        
        boolean isLoadFile = false;
        if(((IExplainSqlResult)result).getLoadFilePath() != null){
            isLoadFile = true;
            title = new StringBuilder(String.valueOf(title)).append("(Load)").toString();
        }
        
        // The composite gets only the delegator and the data; there is no model setup as in the
        // explain builders.
        SimpleExplainComposite composite = new SimpleExplainComposite(this.tabComposite, SWT.NONE);
        composite.setPropertyChangeDelegator(this.pcsDelegator);
        composite.receive(action, result);
        
        TabItem item = this.tabComposite.addItem(SWT.CLOSE);
        item.setText(title);
        item.setToolTipText(toolTip);
        item.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/SimpleExplain.png"));
        item.setData("KEY_SAVED_ACTION", action);
        item.setControl(composite);
        
        // The close handling matches the other result tabs.
        item.addDisposeListener(new DisposeListener(){
            public void widgetDisposed(DisposeEvent e){
                if(tabComposite.getItemCount() == 0){
                    checkTabItemCount();
                }
                pcsDelegator.firePropertyChange(new PropertyChangeEvent(this, "PROP_DIRTY", null, null));
            }
        });
        
        // Loaded simple plans are pinned like explain tabs.
        if(isLoadFile){
            Image pinImage = PluginInstance.getInstance().getImage("icons/angelus/common/pinTabItem.gif");
            ResultPinModel model = new ResultPinModel(true, pinImage);
            item.setImage(pinImage);
            item.setData("KEY_TAB_PIN", model);
        }
        
        // Unlike the explain builders, a loaded simple plan is not forced into selection; only the
        // single-statement rule applies.
        if(action.isFirst() && action.isLast()){
            this.tabComposite.setSelection(item);
        } else {
            this.tabComposite.setSelectItem(0);
        }
    }
    
    /**
     * Add the trace result for oracle.
     * @param action
     * @param result
     * @return the trace result composite
     */
    private RunnerResultTraceComposite addTraceResultTabItem(TraceAnalyzerAction action, TkprofResult result){
        
        // Live traces use the three-argument builder with loaded mode off.
        return addTraceResultTabItem(action, result, false);
    }
    
    /**
     * @param action
     * @param result
     * @param isLoadFile
     */
    private RunnerResultTraceComposite addTraceResultTabItem(TraceAnalyzerAction action, TkprofResult result, boolean isLoadFile){
        String title = NLS_Constants.TAB_QueryTrace_Result;
        // The tooltip is the trace start time, " ~ ", then the stop time, as returned by the
        // action.
        String toolTip = new StringBuilder().append(action.getTraceStartTime()).append(" ~ ").append(action.getTraceStopTime()).toString();
        
        if(isLoadFile){
            title = new StringBuilder(String.valueOf(title)).append("(Load)").toString();
        }
        
        // The trace composite is filled before its tab exists and attached by setControl.
        RunnerResultTraceComposite composite = new RunnerResultTraceComposite(this.tabComposite, SWT.NONE);
        composite.setPropertyChangeDelegator(this.pcsDelegator);
        composite.receive(action, result);
        
        TabItem item = this.tabComposite.addItem(SWT.CLOSE);
        item.setText(title);
        item.setToolTipText(toolTip);
        item.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/runTraceOff.png"));
        item.setData("KEY_SAVED_ACTION", action);
        item.setControl(composite);
        
        // The close handling matches the other result tabs.
        item.addDisposeListener(new DisposeListener(){
            public void widgetDisposed(DisposeEvent e){
                if(tabComposite.getItemCount() == 0){
                    checkTabItemCount();
                }
                pcsDelegator.firePropertyChange(new PropertyChangeEvent(this, "PROP_DIRTY", null, null));
            }
        });
        
        // Loaded traces are pinned when created.
        if(isLoadFile){
            Image pinImage = PluginInstance.getInstance().getImage("icons/angelus/common/pinTabItem.gif");
            ResultPinModel model = new ResultPinModel(true, pinImage);
            item.setImage(pinImage);
            item.setData("KEY_TAB_PIN", model);
        }
        
        // A trace tab is selected only for a single-statement action. Otherwise the selection is
        // left unchanged rather than moved to index 0.
        if(action.isFirst() && action.isLast()){
            this.tabComposite.setSelection(item);
        }
        
        // The composite is returned, but receive does not use the return value.
        return composite;
    }
    
    /**
     * Remove all tab items
     * @param tabComposite
     */
    private void removeAllTabItem(TabComposite tabComposite){
        // Removes every tab except the All tab, matched by title, and tabs whose pin model is
        // marked pinned. A tab without a pin model counts as unpinned.
        TabItem[] items = tabComposite.getItems();
        for(int i = 0; i < items.length; i++){
            TabItem item = items[i];
            
            ResultPinModel model = (ResultPinModel)item.getData("KEY_TAB_PIN");
            if(!item.getText().equals(NLS_Constants.TAB_Result_ALL) && (model == null || (model != null && !model.isPin()))){
                tabComposite.removeItem(item);
            }
        }
        // The sash is reset only when nothing remains. Pinned tabs or the All tab usually prevent
        // that.
        if(tabComposite.getItemCount() == 0){
            checkTabItemCount();
        }
        
        // PROP_DIRTY fires even when nothing was removed.
        this.pcsDelegator.firePropertyChange(new PropertyChangeEvent(this, "PROP_DIRTY", null, null));
    }
    
    public TabComposite getTabComposite(){
        return this.tabComposite;
    }
    
    /**
     * Collects the model of each explain and trace tab, in tab order. SQL result tabs and the All
     * tab add nothing. Returns null rather than an empty list when there is no such tab or the
     * folder is missing or disposed.
     */
    public List<Object> getResultDataList(){
        
        List<Object> list = null;
        
        if(this.tabComposite != null && !this.tabComposite.isDisposed()){
            
            TabItem[] items = this.tabComposite.getItems();
            
            if(items != null && items.length > 0){
                
                for(int i = 0; i < items.length; i++){
                    TabItem item = items[i];
                    Control control = item.getControl();
                    
                    Object result = null;
                    
                    // Explain composites of every database share the IExplainResultComposite
                    // interface, so one branch covers them all.
                    if(control instanceof IExplainResultComposite){
                        IExplainResultComposite resultComposite = (IExplainResultComposite)control;
                        result = resultComposite.getModel();
                    }else if(control instanceof RunnerResultTraceComposite){
                        RunnerResultTraceComposite resultComposite = (RunnerResultTraceComposite)control;
                        result = resultComposite.getModel();
                    }
                    
                    if(result != null){
                        if(list == null){
                            list = new ArrayList<Object>();
                        }
                        
                        list.add(result);
                    }
                }
                
            }
            
        }
        
        return list;
    }
    
    /**
     * Return the max execute num in result list.
     * @return lastExecuteNum
     */
    public int getLatestExecuteNum(){
        
        // Returns 0 when there is no All tab, for example after the user closed it; otherwise it
        // returns the execute number kept by the All log.
        int rtn = 0;
        
        if(this.allComposite == null){
            rtn = 0;
            
        }else{
            rtn = this.allComposite.getExecuteNum();
        }
        
        return rtn;
    }
    
    /**
     * Get result plan information to report
     * @param itemModel
     */
    public void workReport(WorkReportModel.WorkReportItemModel itemModel){
        
        // Adds one report entry per explain tab that has tree text, keyed by its explain time, and
        // one per trace tab, keyed by its trace start time. Explain tabs whose tree text is null
        // are skipped.
        TabItem[] items = this.tabComposite.getItems();
        
        if(items != null && items.length > 0){
            
            for(int i = 0; i < items.length; i++){
                TabItem item = items[i];
                Control control = item.getControl();
                
                if(control instanceof IExplainResultComposite){
                    
                    IExplainResultComposite resultComposite = (IExplainResultComposite)control;
                    
                    // Each explain model's result is read through the common IExplainSqlResult
                    // interface, whatever its database.
                    IExplainSqlResult resultDB2 = resultComposite.getModel().getResult();
                    String explainTime = resultDB2.getExplainTime().toString();
                    String planText = resultComposite.getTreeText();
                    
                    if(planText != null){
                        WorkReportModel.WorkReportItemModel.WorkReportItemResult result = itemModel.new WorkReportItemResult(explainTime);
                        result.setPlanText(planText);
                        itemModel.addResult(result);
                    }
                    
                }else if(control instanceof RunnerResultTraceComposite){
                    
                    RunnerResultTraceComposite resultComposite = (RunnerResultTraceComposite)control;
                    
                    String startTime = resultComposite.getModel().getAction().getTraceStartTime();
                    resultComposite.getModel().getAction().getParameterMap();
                    
                    WorkReportModel.WorkReportItemModel.WorkReportItemResult result = itemModel.new WorkReportItemResult(startTime);
                    
                    /* Get test trace result */
                    resultComposite.workReport(result);
                    
                    itemModel.addResult(result);
                }
            }
            
        }
    }
    
    
    /**
     * Set the insert dialog to the selected result tab.
     * @param dialog
     */
    public void setInsertDialogToSelection(MigrateDataDialog dialog){
        // Only SQL result tabs have a SashForm as their control. The dialog is set on each result
        // pane found in it, and addSqlResultTabItem creates one per tab. Explain, trace and All
        // tabs, or no selection, leave the dialog unset.
        TabItem item = this.tabComposite.getSelection();
        
        if(item != null && !item.isDisposed()){
            Control control = item.getControl();
            
            if(control != null && control instanceof SashForm){
                SashForm sash = (SashForm)control;
                
                Control[] sashChildren = sash.getChildren();
                
                for(int i = 0; i < sashChildren.length; i++){
                    Control sashChild = sashChildren[i];
                    
                    if(sashChild != null && sashChild instanceof RunnerResultSubComposite){
                        ((RunnerResultSubComposite)sashChild).setInsertDialog(dialog);
                    }
                }
            }
        }
    }
    
    /**
     * Apply the remove-new-line option to all sql result tabs
     * @param isRemoveNewLine
     */
    public void setRemoveNewLineResult(boolean isRemoveNewLine){
        
        // Walks every tab and, in each SQL result sash, finds the first child whose class is
        // exactly RunnerResultSubComposite, so subclasses would be skipped unlike the instanceof
        // checks elsewhere. It then switches the option on that pane's viewer.
        TabItem[] tabItems = this.tabComposite.getItems();
        
        // foreach all tabItems..
        for(int i=0; i<tabItems.length; i++){
            TabItem tabItem = tabItems[i];
            
            Control control = tabItem.getControl();
            if(control != null && control instanceof SashForm){
                SashForm sash = (SashForm)control;
                
                Control[] controls = sash.getChildren();
                if(controls != null && controls.length > 0){
                    for (int j=0; j<controls.length; j++){
                        if(controls[j].getClass().equals(RunnerResultSubComposite.class)){
                            RunnerResultSubComposite resultSubComposite = (RunnerResultSubComposite)controls[j];
                            
                            // Remove new line char at the contents
                            Object object = resultSubComposite.getResultTableViewer();
                            if(object instanceof GridTableViewer){
                                GridTableViewer viewer = (GridTableViewer)object;
                                IBaseLabelProvider labelProvider = viewer.getLabelProvider();
                                // A grid viewer whose label provider is not a
                                // DSGridTableLabelProvider is left unchanged.
                                if(labelProvider instanceof DSGridTableLabelProvider){
                                    DSGridTableLabelProvider tableLabelProvider = (DSGridTableLabelProvider)labelProvider;
                                    tableLabelProvider.setRemoveNewLine(isRemoveNewLine);
                                    // Setting the same input again makes the JFace viewer refresh,
                                    // so every row is relabelled with the new option.
                                    viewer.setInput(viewer.getInput());
                                }
                            }else if(object instanceof DSNatTable){
                                DSNatTable ksNatTable = (DSNatTable)object;
                                DSDisplayConverter displayConverter = ksNatTable.getDisplayConverter();
                                // For NatTable the option lives on the display converter, and
                                // update redraws the table with it.
                                displayConverter.setRemoveNewLine(isRemoveNewLine);
                                ksNatTable.update();
                            }
                            // Stops after the first result pane in each sash; the row-detail pane
                            // is never checked.
                            break;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Create menu of result tab
     *
     */
    private class ResultTabPopupMenuListener extends MouseAdapter implements SelectionListener {
        
        /**
         * The tab that was right-clicked, kept both as the folder's item and as the TabItem
         * wrapper stored in its data. Set in mouseUp and read by widgetSelected.
         */
        private CTabItem cTabItem = null;
        private TabItem tabItem = null;
        
        /**
         * Menu items are told apart by their visible text, so the labels used here must differ;
         * otherwise the first matching branch would run. Nothing happens if no tab was recorded.
         */
        public void widgetSelected(SelectionEvent e){
            if(e.getSource() instanceof MenuItem){
                MenuItem item = (MenuItem)e.getSource();
                String text = item.getText();
                if(this.tabItem != null){
                    if(text.equals(NLS_Constants.LABEL_SHOW_SQL)){
                        Object data = item.getData();
                        // The Show SQL item carries its result pane in its own data, set when the
                        // menu was built.
                        if(data != null && data instanceof RunnerResultSubComposite){
                            ((RunnerResultSubComposite)data).setShowSql(item.getSelection());
                        }
                        
                        /**
                         *
                         * Pin the Result
                         *
                         */
                    }else if(text.equals(NLS_Constants.TEXT_Pin_the_Result)){
                        
                        // The first toggle creates a pinned model that remembers the tab's current
                        // icon. Later toggles flip the flag and switch between the pin image and
                        // that remembered icon. For example, a result tab with the Information
                        // icon, pinned and then unpinned, shows Information again.
                        Image pinImage = PluginInstance.getInstance().getImage("icons/angelus/common/pinTabItem.gif");
                        ResultPinModel model = (ResultPinModel)this.tabItem.getData("KEY_TAB_PIN");
                        
                        if (model == null){
                            Image image = this.tabItem.getImage();
                            model = new ResultPinModel(true, image);
                            tabItem.setImage(pinImage);
                        }else {
                            model.setPin(!model.isPin());
                            tabItem.setImage(model.isPin() ? pinImage : model.getDefaultTabImage());
                        }
                        
                        this.tabItem.setData("KEY_TAB_PIN", model);
                        
                        /**
                         *
                         * Close This Result
                         *
                         */
                    }else if(text.equals(NLS_Constants.POPUP_Close_Result)){
                        // In SWT, disposing a CTabItem does not dispose its control, so the
                        // content is disposed first, then the item.
                        this.cTabItem.getControl().dispose();
                        this.cTabItem.dispose();
                        
                        /**
                         *
                         * Close another Result
                         *
                         */
                    }else if(text.equals(NLS_Constants.POPUP_Close_Result_Others)){
                        // Closes every other tab without a pinned model. The All tab has no pin
                        // model, so it is closed too.
                        if(this.cTabItem.getParent() != null){
                            CTabItem[] items = this.cTabItem.getParent().getItems();
                            for(int i = 0; i < items.length; i++){
                                
                                if(cTabItem != items[i]){
                                    ResultPinModel model = (ResultPinModel)items[i].getData("KEY_TAB_PIN");
                                    if(model == null || (model != null && !model.isPin())){ // dispose if have no pinModel or pinModel.isPin is false
                                        if(items[i].getControl() != null){
                                            items[i].getControl().dispose();
                                        }
                                        items[i].dispose();
                                    }
                                }
                            }
                        }
                        
                        /**
                         *
                         * Close All Result Tabs
                         *
                         */
                    }else if(text.equals(NLS_Constants.POPUP_Close_Result_All)){
                        // Same rule as closing the others, but the clicked tab is included.
                        if(this.cTabItem.getParent() != null){
                            CTabItem[] items = this.cTabItem.getParent().getItems();
                            for(int i = 0; i < items.length; i++){
                                
                                ResultPinModel model = (ResultPinModel)items[i].getData("KEY_TAB_PIN");
                                if(model == null || (model != null && !model.isPin())){ // dispose if have no pinModel or pinModel.isPin is false
                                    if(items[i].getControl() != null){
                                        items[i].getControl().dispose();
                                    }
                                    items[i].dispose();
                                }
                            }
                        }
                    }
                    
                }
            }
        }
        
        public void widgetDefaultSelected(SelectionEvent e){}
        
        @Override
        public void mouseUp(MouseEvent e){
            // Only right-clicks on a tab header open the menu. A click on empty folder space finds
            // no item and does nothing.
            if(e.button == 3){
                if(e.getSource() instanceof CTabFolder){
                    CTabFolder folder = (CTabFolder)e.getSource();
                    
                    this.cTabItem = folder.getItem(new Point(e.x, e.y));
                    
                    if(this.cTabItem != null){
                        // The TabItem wrapper is read from the folder item's data, so every tab in
                        // this folder must be added through TabComposite.
                        this.tabItem = (TabItem)this.cTabItem.getData();
                        
                        Menu menu = folder.getMenu();
                        if(menu != null){
                            // The menu is rebuilt on every right-click, so the Show SQL and pin
                            // entries match the tab that was clicked.
                            menu.dispose();
                            menu	= null;
                        }
                        
                        if(menu == null){
                            menu = new Menu(folder);
                            
                            Control control = this.tabItem.getControl();
                            
                            if(control != null && control instanceof SashForm){
                                Control[] childs = ((SashForm)control).getChildren();
                                for(int i = 0; i < childs.length; i++){
                                    // Show SQL is offered only for SQL result tabs, with its check
                                    // mark taken from the pane's current setting. It is added
                                    // once, followed by a separator.
                                    if(childs[i] instanceof RunnerResultSubComposite){
                                        MenuItem item = makeMenuItem(menu, SWT.CHECK, PluginInstance.getInstance().getImage("icons/angelus/Workspace/SQLInput.png"), NLS_Constants.LABEL_SHOW_SQL, this);
                                        item.setData(childs[i]);
                                        item.setSelection(((RunnerResultSubComposite)childs[i]).isShowSql());
                                        new MenuItem(menu, SWT.SEPARATOR);
                                        break;
                                    }
                                }
                            }
                            
                            /* Add option Pin the Result to selected tab */
                            MenuItem item = makeMenuItem(menu, SWT.CHECK, PluginInstance.getInstance().getImage("icons/angelus/common/pinTabItem.gif"), NLS_Constants.TEXT_Pin_the_Result, this);
                            
                            // The pin check reflects a stored model. Tabs without one, including
                            // the All tab with its pin icon, show it unchecked.
                            if(this.tabItem.getData("KEY_TAB_PIN") != null){
                                ResultPinModel model = (ResultPinModel)this.tabItem.getData("KEY_TAB_PIN");
                                item.setSelection(model.isPin());
                            }
                            
                            /* Add Menu */
                            makeMenuItem(menu, SWT.PUSH, null, NLS_Constants.POPUP_Close_Result, this);
                            // The close actions are always offered, whatever kind of tab was
                            // clicked.
                            makeMenuItem(menu, SWT.PUSH, null, NLS_Constants.POPUP_Close_Result_Others, this);
                            makeMenuItem(menu, SWT.PUSH, null, NLS_Constants.POPUP_Close_Result_All, this);
                            
                            folder.setMenu(menu);
                        }
                        
                        menu.setVisible(true);
                    }
                }
            }
        }
        
        /**
         * To generate Menu
         * @param menu
         * @param style
         * @param image
         * @param text
         * @param listener
         * @return
         */
        public MenuItem makeMenuItem(Menu menu, int style, Image image, String text, SelectionListener listener){
            // Adds the shared listener and the text, which widgetSelected later compares. The
            // image is optional.
            MenuItem item = new MenuItem(menu, style);
            item.addSelectionListener(listener);
            item.setText(text);
            if(image != null){
                item.setImage(image);
            }
            return item;
        }
    }
    
    /**
     *
     * Save the PinToggled result model
     *
     */
    private class ResultPinModel {
        
        /**
         * Whether clearing operations must keep this tab.
         */
        private boolean	isPin		= false;
        /**
         * Icon to restore when the tab is unpinned from the menu.
         */
        private Image	defaultTabImage = null;
        
        /**
         * Builders for file-loaded results pass the pin image itself as the default icon. The
         * menu's first pin passes the tab's current icon.
         */
        public ResultPinModel(boolean isPin, Image image){
            this.isPin = isPin;
            this.defaultTabImage = image;
        }
        
        public boolean isPin(){
            return this.isPin;
        }
        
        public void setPin(boolean isPin){
            this.isPin = isPin;
        }
        
        public Image getDefaultTabImage(){
            return this.defaultTabImage;
        }
    }
    
}
