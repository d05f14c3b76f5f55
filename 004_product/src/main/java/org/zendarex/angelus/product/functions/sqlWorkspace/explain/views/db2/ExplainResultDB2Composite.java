/*
 * Shows a DB2 explain result as a horizontal split of two tab folders and keeps the selection
 * links between its views. receive() stores the action and result in the model and sets presence
 * flags from which result sets have rows. It then builds the split with fixed operator, detail and
 * summary tabs on the left, and the optional tabs plus a plan tab on the right, and feeds each
 * view, with dispatchResult() wiring the listeners. receiveStaticResult() later tears down and
 * rebuilds only the right folder for a new result. The presence flags, the composite fields and
 * the adapter fields are shared state: each remove method needs its composite and adapter fields
 * to still point at the live tab, and clears the composite field so dispatchResult() skips it.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2;

import java.util.LinkedHashMap;

import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.IStaticTarget;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2.ExplainSqlActionDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.ExplainResultModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.db2.ExplainResultModelDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener.ExplainHighlightListener;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener.IndexDetailSelectionListener;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener.IndexToSummaryListener;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener.ObjectDetailSelectionListener;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener.ObjectSelectionListener;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listeners.PredicateSelectionListener;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener.QueryBlockSelectionListener;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener.TableSelectionListener;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener.TreeObjectSelectionListener;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.ObservableComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.SqlWorkspaceComposite;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.info.IConnectionBaseInfo;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class ExplainResultDB2Composite extends ObservableComposite implements IStaticTarget, IExplainResultComposite, ISqlActionTarget {

    /**
     * Holds the operator, detail and summary tabs, which populateFolder() builds once per split
     * view.
     */
    private CTabFolder leftTabFolder = null;
    /**
     * Holds the optional result tabs and the plan tab; receiveStaticResult() rebuilds its contents
     * in place without recreating the folder.
     */
    private CTabFolder rightTabFolder = null;
    /**
     * Left-folder views; they stay null until receive() builds the split view, so every use checks
     * for null first.
     */
    private Db2ExplainResultComposite summaryComposite;
    private ExplainPlanTextComposite detailComposite;
    private ExplainStatisticsTableComposite operatorComposite;
    /**
     * Right-folder views; each optional one is non-null only while its tab exists, and its remove
     * method sets it back to null after disposing it.
     */
    private OriginalSqlViewDB2 planComposite;
    private ExplainArgumentComposite argumentComposite;
    private ExplainPredicateComposite predicateComposite;
    private ExplainDetCostComposite detCostComposite;
    private ExplainDetailObjectsComposite objectsComposite;
    private ExplainDetailIndexComposite indexComposite;
    private ExplainIndexComposite adviseComposite;
    private RewriteSqlViewDB2 rewriteComposite;
    private ExplainStmtComposite explainStmtComposite;
    private ExplainHelpPanel statementComposite;

    /**
     * Listeners created in dispatchResult() for the current tab composites; they are kept so the
     * matching remove method can detach the same instance from the summary and operator views.
     */
    private ObjectDetailSelectionListener objectsAdapter = null;
    private IndexDetailSelectionListener indexAdapter = null;
    private ExplainHighlightListener argumentAdapter = null;
    private PredicateSelectionListener predicateAdapter = null;
    private QueryBlockSelectionListener detCostAdapter = null;

    /**
     * Set by updatePresenceFlags() from the latest result and read by updateTabs() to decide which
     * right-folder tabs exist, and by createSplitView() to size the panes.
     */
    private boolean hasAccessPlan = false;
    private boolean hasArgument = false;
    private boolean hasPredicate = false;
    private boolean hasDetCost = false;
    private boolean hasObjects = false;
    private boolean hasIndex = false;
    private boolean hasAdvise = false;
    private boolean hasRewrite = false;
    private boolean hasExplainStmt = false;
    private LinkedHashMap<Integer, SqlResult> resultsByIndex = new LinkedHashMap<Integer, SqlResult>();
    private LinkedHashMap<Integer, SqlResult> secondaryResults = new LinkedHashMap<Integer, SqlResult>();
    private LinkedHashMap<Integer, SqlResult> tertiaryResults = new LinkedHashMap<Integer, SqlResult>();
    private LinkedHashMap<Integer, String> rowTexts = new LinkedHashMap<Integer, String>();
    private LinkedHashMap<Integer, String> textCache = new LinkedHashMap<Integer, String>();
    /**
     * Holds the current action and result and supplies the connection key used to look up
     * connection info; cleared in dispose().
     */
    private ExplainResultModelDB2 model;

    private ExplainResultDB2Composite self = null;
    private SashForm splitForm;
    private SqlWorkspaceComposite workspace;

    /**
     * The model and layout are set up immediately; the tab folders are not created until the first
     * receive() call.
     */
    public ExplainResultDB2Composite(Composite parent, int aStyle) {
        super(parent, aStyle);
        this.self = this;
        initComposite();
    }

    private void initComposite() {
        // A fresh model per composite; receive() fills it before any code reads its connection
        // key.
        model = new ExplainResultModelDB2();

        // Zero margins and spacing let the split view fill the whole area of this composite.
        GridLayout layout = new GridLayout(1, false);
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 2;
        layout.marginTop = 0;
        layout.marginBottom = 0;
        layout.marginLeft = 0;
        layout.marginRight = 0;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Each activation notifies observers through fireChange with no old or new value, so
        // listeners learn only that this view became active.
        addListener(SWT.Activate, new Listener() {
            public void handleEvent(Event e) {
                fireChange("PROP_SQLWORKSPACE_ACTIVATED", null, null);
                System.out.println("Activate ExplainResultModelMARIADB");
            }
        });
    }

    @Override
    public ExplainResultModel getModel() {
        return model;
    }

    @Override
    public void dispose() {
        if (model != null) {
            model.dispose();
        }
        model = null;
        super.dispose();
    }

    /**
     * Builds a SashForm with the fixed tabs on the left and the flag-driven tabs on the right; it
     * must run after updatePresenceFlags(), because both updateTabs() and the final weights read
     * the flags.
     */
    private void createSplitView(Composite aParent, String connectionKey) {
        splitForm = new SashForm(aParent, SWT.HORIZONTAL | SWT.SMOOTH);
        GridData formData = new GridData(SWT.FILL, SWT.FILL, true, true);

        splitForm.setLayoutData(formData);

        // Tabs sit at the bottom; the same height of 20, theme colors and font are applied to both
        // folders.
        leftTabFolder = new CTabFolder(splitForm, SWT.BOTTOM | SWT.FLAT | SWT.BORDER);

        leftTabFolder.setTabHeight(20);
        ResourceFactory.applyThemeTabfolderColor(leftTabFolder);
        ResourceFactory.applyFont(leftTabFolder, "BASE_TEXT_FONT");

        // The gray foreground is applied only when the color factory returns it; otherwise the
        // folder keeps its default color.
        Color colorGray = ColorFactory.getInstance().getColor("COLOR_GRAY");


        if (colorGray != null) {
            leftTabFolder.setForeground(colorGray);
        }

        // The left folder is created first, so it is the first sash pane and weights[0] in every
        // setWeights call refers to it.
        populateFolder(leftTabFolder, connectionKey);


        rightTabFolder = new CTabFolder(splitForm, SWT.BOTTOM | SWT.FLAT | SWT.BORDER);

        rightTabFolder.setTabHeight(20);
        rightTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        ResourceFactory.applyThemeTabfolderColor(rightTabFolder);
        ResourceFactory.applyFont(rightTabFolder, "BASE_TEXT_FONT");

        Color colorGray2 = ColorFactory.getInstance().getColor("COLOR_GRAY");


        if (colorGray2 != null) {
            rightTabFolder.setForeground(colorGray2);
        }
        updateTabs(rightTabFolder, connectionKey);


        // With any content flag set the panes split evenly; with none the right pane gets weight
        // 0. For example, a result with only predicate rows gives 50/50, and one with no optional
        // rows gives 100/0 even though the plan tab was still added.
        if (hasArgument || hasPredicate || hasDetCost || hasAccessPlan || hasObjects || hasIndex || hasAdvise || hasRewrite || hasExplainStmt) {
            splitForm.setWeights(new int[]{50, 50});
        } else {
            splitForm.setWeights(new int[]{100, 0});
        }
    }

    /**
     * Tab order depends on whether the connection targets z/OS: operator, detail, summary there,
     * the reverse elsewhere. Selecting index 0 therefore opens the operator tab on z/OS and the
     * summary tab otherwise.
     */
    private void populateFolder(CTabFolder folder, String connectionKey) {
        WorkbenchManager manager = WorkbenchManager.getInstance();
        // The key must resolve to connection info; a null lookup would fail on the next line.
        IConnectionBaseInfo connectionInfo = (IConnectionBaseInfo) manager.getConnectionInfo(connectionKey);
        boolean zdbFlag = connectionInfo.isConnectedToZOS();

        if (zdbFlag) {
            addOperatorTab(folder);
            addDetailTab(folder);
            addSummaryTab(folder);
        } else {
            addSummaryTab(folder);
            addDetailTab(folder);
            addOperatorTab(folder);
        }
        folder.setSelection(0);
    }

    /**
     * Adds each optional tab whose flag is set and removes it otherwise, then always appends the
     * plan tab, so the plan tab is last. The add methods don't look for an existing tab, so
     * callers must start from an empty folder or remove the tabs first, as receiveStaticResult()
     * does.
     */
    private boolean updateTabs(CTabFolder folder, String connectionKey) {

        boolean result = false;

        if (hasArgument) {
            addArgumentTab(folder);
        } else {
            removeArgumentTab(folder);
        }

        if (hasPredicate) {
            addPredicateTab(folder);
        } else {
            removePredicateTab(folder);
        }

        if (hasDetCost) {
            addDetCostTab(folder);
        } else {
            removeDetCostTab(folder);
        }

        if (hasObjects) {
            addObjectsTab(folder);
        } else {
            removeObjectsTab(folder);
        }

        if (hasIndex) {
            addIndexTab(folder);
        } else {
            removeIndexTab(folder);
        }

        if (hasAdvise) {
            addAdviseTab(folder);
        } else {
            removeAdviseTab(folder);
        }

        if (hasRewrite) {
            addRewriteTab(folder);
        } else {
            removeRewriteTab(folder);
        }

        if (hasExplainStmt) {
            addExplainStmtTab(folder);
        } else {
            removeExplainStmtTab(folder);
        }
        addPlanTab(folder);

        // The count comes from the folder's child controls, not getItemCount(); above one the
        // second item is selected, otherwise the first. A true result means only that the folder
        // and its child array exist, not that any optional tab was added.
        if (folder != null && folder.getChildren() != null) {
            result = true;

            int len = folder.getChildren().length;

            if (len > 1) {
                folder.setSelection(1);
            } else if (len > 0) {
                folder.setSelection(0);
            }
        }
        return result;
    }

    /**
     * Each add method follows the same pattern: the composite is created as a child of the folder,
     * then wrapped in a CTabItem whose dispose listener disposes that composite, so disposing the
     * item alone also frees its view.
     */
    private void addOperatorTab(CTabFolder folder) {
        operatorComposite =
                new ExplainStatisticsTableComposite(folder, SWT.NONE);

        CTabItem item = new CTabItem(folder, SWT.NONE);
        item.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                CTabItem item = (CTabItem) event.getSource();
                Control c = item.getControl();
                // The isDisposed check matters because the remove methods dispose the control
                // before the item; the listener then finds it already gone and does nothing.
                if (c != null && !c.isDisposed()) {
                    c.dispose();
                }
            }
        });
        item.setText(Messages2.operatorTabTitle);
        item.setToolTipText(Messages2.operatorTabTitle);
        item.setControl(operatorComposite);
    }

    private void addSummaryTab(CTabFolder folder) {
        // Stored in summaryComposite, on which dispatchResult() registers listeners and from which
        // getSummaryText() reads.
        summaryComposite =
                new Db2ExplainResultComposite(folder, SWT.NONE);

        CTabItem item = new CTabItem(folder, SWT.NONE);
        item.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                CTabItem item = (CTabItem) event.getSource();
                Control c = item.getControl();
                if (c != null && !c.isDisposed()) {
                    c.dispose();
                }
            }
        });
        item.setText(Messages2.summaryTabTitle);
        item.setToolTipText(Messages2.summaryTabTitle);
        item.setControl(summaryComposite);
    }

    private void addDetailTab(CTabFolder folder) {
        // getTreeText() reads its plan text.
        detailComposite =
                new ExplainPlanTextComposite(folder, SWT.NONE);

        CTabItem item = new CTabItem(folder, SWT.NONE);
        item.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                CTabItem item = (CTabItem) event.getSource();
                Control c = item.getControl();
                if (c != null && !c.isDisposed()) {
                    c.dispose();
                }
            }
        });
        item.setText(Messages2.detailTabTitle);
        item.setToolTipText(Messages2.detailTabTitle);
        item.setControl(detailComposite);
    }

    /**
     * Runs on every updateTabs() call and replaces planComposite with a new view;
     * receiveStaticResult() disposes the old plan item before calling updateTabs() again.
     */
    private void addPlanTab(CTabFolder folder) {
        planComposite =
                new OriginalSqlViewDB2(folder, SWT.NONE);

        CTabItem item = new CTabItem(folder, SWT.TOP);
        item.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                CTabItem item = (CTabItem) event.getSource();
                Control c = item.getControl();
                if (c != null && !c.isDisposed()) {
                    c.dispose();
                }
            }
        });
        item.setText(Messages2.planTabTitle);
        item.setToolTipText(Messages2.planTabTitle);
        item.setControl(planComposite);
    }

    /**
     * dispatchResult() later feeds this view and attaches argumentAdapter to the summary and
     * operator views.
     */
    private void addArgumentTab(CTabFolder folder) {

        argumentComposite =
                new ExplainArgumentComposite(folder, SWT.NONE);

        CTabItem item = new CTabItem(folder, SWT.NONE);
        item.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                CTabItem item = (CTabItem) event.getSource();
                Control c = item.getControl();
                if (c != null && !c.isDisposed()) {
                    c.dispose();
                }
            }
        });
        item.setText(Messages2.argumentTabTitle);
        item.setToolTipText(Messages2.argumentTabTitle);
        item.setControl(argumentComposite);
    }

    /**
     * Finds the item whose control is argumentComposite, detaches argumentAdapter from both left
     * views, then disposes the control and item and clears the field. Does nothing when the tab
     * was never created or the folder is empty; break stops at the first match, right after the
     * disposal.
     */
    private void removeArgumentTab(CTabFolder folder) {

        if (argumentComposite != null && folder.getItemCount() > 0) {

            int len = folder.getItemCount();

            for (int i = 0; i < len; i++) {
                CTabItem item = folder.getItem(i);
                if (item != null && !item.isDisposed()) {
                    Control c = item.getControl();
                    if (c.equals(argumentComposite)) {
                        // Detaching comes before disposal so selections in the left views no
                        // longer reach the disposed composite through this adapter.
                        if (summaryComposite != null) {
                            summaryComposite.removeViewSelectionListener(argumentAdapter);
                        }
                        if (operatorComposite != null) {
                            operatorComposite.removeSelectionListener(argumentAdapter);
                        }

                        // Control first, then item; the item's dispose listener then sees the
                        // control already disposed and skips it.
                        c.dispose();
                        item.dispose();
                        // Clearing the field makes dispatchResult() skip this view and makes a
                        // second remove call a no-op.
                        argumentComposite = null;
                        break;
                    }

                }
            }

        }
    }

    private void addPredicateTab(CTabFolder folder) {
        predicateComposite =
                new ExplainPredicateComposite(folder, SWT.NONE);

        CTabItem item = new CTabItem(folder, SWT.NONE);
        item.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                CTabItem item = (CTabItem) event.getSource();
                Control c = item.getControl();
                if (c != null && !c.isDisposed()) {
                    c.dispose();
                }
            }
        });
        item.setText(Messages2.predicateTabTitle);
        item.setToolTipText(Messages2.predicateTabTitle);
        item.setControl(predicateComposite);
    }

    /**
     * Same removal steps as removeArgumentTab(), detaching predicateAdapter from the summary and
     * operator views.
     */
    private void removePredicateTab(CTabFolder folder) {

        if (predicateComposite != null && folder.getItemCount() > 0) {

            int len = folder.getItemCount();

            for (int i = 0; i < len; i++) {
                CTabItem item = folder.getItem(i);
                if (item != null && !item.isDisposed()) {
                    Control c = item.getControl();
                    if (c.equals(predicateComposite)) {
                        if (summaryComposite != null) {
                            summaryComposite.removeViewSelectionListener(predicateAdapter);
                        }
                        if (operatorComposite != null) {
                            operatorComposite.removeSelectionListener(predicateAdapter);
                        }

                        c.dispose();
                        item.dispose();
                        predicateComposite = null;
                        break;
                    }

                }
            }

        }
    }

    /**
     * Unlike the other tabs here, the tooltip uses a separate message rather than repeating the
     * title.
     */
    private void addDetCostTab(CTabFolder folder) {
        detCostComposite =
                new ExplainDetCostComposite(folder, SWT.NONE);

        CTabItem item = new CTabItem(folder, SWT.NONE);
        item.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                CTabItem item = (CTabItem) event.getSource();
                Control c = item.getControl();
                if (c != null && !c.isDisposed()) {
                    c.dispose();
                }
            }
        });
        item.setText(Messages2.detCostTabTitle);
        item.setToolTipText(Messages2.detCostTabToolTip);
        item.setControl(detCostComposite);
    }

    /**
     * Same removal steps as removeArgumentTab(), detaching detCostAdapter.
     */
    private void removeDetCostTab(CTabFolder folder) {

        if (detCostComposite != null && folder.getItemCount() > 0) {

            int len = folder.getItemCount();

            for (int i = 0; i < len; i++) {
                CTabItem item = folder.getItem(i);
                if (item != null && !item.isDisposed()) {
                    Control c = item.getControl();
                    if (c.equals(detCostComposite)) {
                        if (summaryComposite != null) {
                            summaryComposite.removeViewSelectionListener(detCostAdapter);
                        }
                        if (operatorComposite != null) {
                            operatorComposite.removeSelectionListener(detCostAdapter);
                        }

                        c.dispose();
                        item.dispose();
                        detCostComposite = null;
                        break;
                    }

                }
            }

        }
    }

    /**
     * dispatchResult() links this view both ways: it receives selections from the left views and
     * sends its own back to them.
     */
    private void addObjectsTab(CTabFolder folder) {
        objectsComposite =
                new ExplainDetailObjectsComposite(folder, SWT.NONE);

        CTabItem item = new CTabItem(folder, SWT.NONE);
        item.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                CTabItem item = (CTabItem) event.getSource();
                Control c = item.getControl();
                if (c != null && !c.isDisposed()) {
                    c.dispose();
                }
            }
        });
        item.setText(Messages2.objectsTabTitle);
        item.setToolTipText(Messages2.objectsTabTitle);
        item.setControl(objectsComposite);
    }

    /**
     * Same removal steps as removeArgumentTab(), detaching objectsAdapter; the reverse listeners
     * live on the disposed composite itself.
     */
    private void removeObjectsTab(CTabFolder folder) {
        if (objectsComposite != null && folder.getItemCount() > 0) {

            int len = folder.getItemCount();

            for (int i = 0; i < len; i++) {
                CTabItem item = folder.getItem(i);
                if (item != null && !item.isDisposed()) {
                    Control c = item.getControl();
                    if (c.equals(objectsComposite)) {
                        if (summaryComposite != null) {
                            summaryComposite.removeViewSelectionListener(objectsAdapter);
                        }
                        if (operatorComposite != null) {
                            operatorComposite.removeSelectionListener(objectsAdapter);
                        }

                        c.dispose();
                        item.dispose();
                        objectsComposite = null;
                        break;
                    }

                }
            }

        }

    }

    /**
     * Set up like the objects tab but without a tooltip; dispatchResult() links it both ways with
     * the left views.
     */
    private void addIndexTab(CTabFolder folder) {
        indexComposite =
                new ExplainDetailIndexComposite(folder, SWT.NONE);

        CTabItem item = new CTabItem(folder, SWT.NONE);
        item.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                CTabItem item = (CTabItem) event.getSource();
                Control c = item.getControl();
                if (c != null && !c.isDisposed()) {
                    c.dispose();
                }
            }
        });
        item.setText(Messages2.indexTabTitle);
        item.setControl(indexComposite);
    }

    /**
     * Same removal steps as removeArgumentTab(), detaching indexAdapter.
     */
    private void removeIndexTab(CTabFolder folder) {

        if (indexComposite != null && folder.getItemCount() > 0) {

            int len = folder.getItemCount();

            for (int i = 0; i < len; i++) {
                CTabItem item = folder.getItem(i);
                if (item != null && !item.isDisposed()) {
                    Control c = item.getControl();
                    if (c.equals(indexComposite)) {
                        if (summaryComposite != null) {
                            summaryComposite.removeViewSelectionListener(indexAdapter);
                        }
                        if (operatorComposite != null) {
                            operatorComposite.removeSelectionListener(indexAdapter);
                        }

                        c.dispose();
                        item.dispose();
                        indexComposite = null;
                        break;
                    }

                }
            }

        }
    }

    /**
     * No adapter is attached to this view, so its remove method only disposes.
     */
    private void addAdviseTab(CTabFolder folder) {
        adviseComposite =
                new ExplainIndexComposite(folder, SWT.NONE);

        CTabItem item = new CTabItem(folder, SWT.NONE);
        item.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                CTabItem item = (CTabItem) event.getSource();
                Control c = item.getControl();
                if (c != null && !c.isDisposed()) {
                    c.dispose();
                }
            }
        });
        item.setText(Messages2.adviseTabTitle);
        item.setControl(adviseComposite);
    }

    /**
     * Only disposal and clearing of the field; there are no listeners to detach.
     */
    private void removeAdviseTab(CTabFolder folder) {

        if (adviseComposite != null && folder.getItemCount() > 0) {

            int len = folder.getItemCount();

            for (int i = 0; i < len; i++) {
                CTabItem item = folder.getItem(i);
                if (item != null && !item.isDisposed()) {
                    Control c = item.getControl();
                    if (c.equals(adviseComposite)) {
                        c.dispose();
                        item.dispose();
                        adviseComposite = null;
                        break;
                    }

                }
            }

        }
    }

    /**
     * Added when the result carries non-empty rewritten SQL text.
     */
    private void addRewriteTab(CTabFolder folder) {
        rewriteComposite =
                new RewriteSqlViewDB2(folder, SWT.NONE);

        CTabItem item = new CTabItem(folder, SWT.NONE);
        item.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                CTabItem item = (CTabItem) event.getSource();
                Control c = item.getControl();
                if (c != null && !c.isDisposed()) {
                    c.dispose();
                }
            }
        });
        item.setText(Messages2.rewriteTabTitle);
        item.setControl(rewriteComposite);
    }

    /**
     * Only disposal and clearing; the rewrite view has no selection links.
     */
    private void removeRewriteTab(CTabFolder folder) {

        if (rewriteComposite != null && folder.getItemCount() > 0) {

            int len = folder.getItemCount();

            for (int i = 0; i < len; i++) {
                CTabItem item = folder.getItem(i);
                if (item != null && !item.isDisposed()) {
                    Control c = item.getControl();
                    if (c.equals(rewriteComposite)) {
                        c.dispose();
                        item.dispose();
                        rewriteComposite = null;
                        break;
                    }

                }
            }

        }
    }

    /**
     * Added when the explain-statement result set has rows; it only receives data.
     */
    private void addExplainStmtTab(CTabFolder folder) {
        explainStmtComposite =
                new ExplainStmtComposite(folder, SWT.NONE);

        CTabItem item = new CTabItem(folder, SWT.NONE);
        item.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                CTabItem item = (CTabItem) event.getSource();
                Control c = item.getControl();
                if (c != null && !c.isDisposed()) {
                    c.dispose();
                }
            }
        });
        item.setText(Messages2.explainStmtTabTitle);
        item.setControl(explainStmtComposite);
    }

    /**
     * Only disposal and clearing; no listeners to detach.
     */
    private void removeExplainStmtTab(CTabFolder folder) {

        if (explainStmtComposite != null && folder.getItemCount() > 0) {

            int len = folder.getItemCount();

            for (int i = 0; i < len; i++) {
                CTabItem item = folder.getItem(i);
                if (item != null && !item.isDisposed()) {
                    Control c = item.getControl();
                    if (c.equals(explainStmtComposite)) {
                        c.dispose();
                        item.dispose();
                        explainStmtComposite = null;
                        break;
                    }

                }
            }

        }
    }

    /**
     * Builds a help panel tab; statementComposite is set only here, and dispatchResult() calls
     * showHelp on it when the field is non-null.
     */
    private void addStatementTab(CTabFolder folder) {
        statementComposite =
                new ExplainHelpPanel(folder, SWT.NONE);

        CTabItem item = new CTabItem(folder, SWT.NONE);
        item.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                CTabItem item = (CTabItem) event.getSource();
                Control c = item.getControl();
                if (c != null && !c.isDisposed()) {
                    c.dispose();
                }
            }
        });
        item.setText(Messages2.statementTabTitle);
        item.setControl(statementComposite);
    }

    /**
     * Same removal pattern as the other listener-free tabs.
     */
    private void removeStatementTab(CTabFolder folder) {

        if (statementComposite != null && folder.getItemCount() > 0) {

            int len = folder.getItemCount();

            for (int i = 0; i < len; i++) {
                CTabItem item = folder.getItem(i);
                if (item != null && !item.isDisposed()) {
                    Control c = item.getControl();
                    if (c.equals(statementComposite)) {
                        c.dispose();
                        item.dispose();
                        statementComposite = null;
                        break;
                    }

                }
            }

        }
    }

    /**
     * A set counts as present only when it is non-null and has at least one row; rewrite counts
     * when its SQL string is non-empty. The argument, predicate and det-cost flags are recomputed
     * both ways on each call. The objects, index, advise, explain-statement and rewrite flags are
     * only ever set to true here, so once set they stay true for later results on this composite.
     */
    private void updatePresenceFlags(ExplainSqlResultDB2 result) {
        SqlResult argument = result.getArgumentResult();

        if (argument != null && argument.getRows() != null && argument.getRows().size() > 0) {
            hasArgument = true;
        } else {
            hasArgument = false;
        }

        SqlResult predicate = result.getPredicateResult();
        if (predicate != null && predicate.getRows() != null && predicate.getRows().size() > 0) {
            hasPredicate = true;
        } else {
            hasPredicate = false;
        }

        SqlResult detCost = result.getDetCostResult();
        if (detCost != null && detCost.getRows() != null && detCost.getRows().size() > 0) {
            hasDetCost = true;
        } else {
            hasDetCost = false;
        }

        // No else branch: this flag and the ones below keep their previous value when the result
        // has no rows.
        SqlResult objects = result.getObjectResult();
        if (objects != null && objects.getRows() != null && objects.getRows().size() > 0) {
            hasObjects = true;
        }

        SqlResult indexArgument = result.getIndexResult();
        if (indexArgument != null && indexArgument.getRows() != null && indexArgument.getRows().size() > 0) {
            hasIndex = true;
        }

        SqlResult adviseIndexes = result.getAdviseIndexesResult();
        if (adviseIndexes != null && adviseIndexes.getRows() != null && adviseIndexes.getRows().size() > 0) {
            hasAdvise = true;
        }

        SqlResult explainStmt = result.getExplainStmtResult();
        if (explainStmt != null && explainStmt.getRows() != null && explainStmt.getRows().size() > 0) {
            hasExplainStmt = true;
        }

        // Rewrite presence is judged by text length rather than rows.
        if (result.getRewriteSQL() != null && result.getRewriteSQL().length() > 0) {
            hasRewrite = true;
        }
    }

    @Override
    public void receiveStaticResult(ISqlAction action, Object result) {
        if (result instanceof ExplainSqlResultDB2) {
            ExplainSqlResultDB2 r = (ExplainSqlResultDB2) result;

            updatePresenceFlags(r);

            // The optional tabs and the plan tab are always dropped and rebuilt so their composites
            // and selection listeners come from the new result. This ordering relies on
            // updatePresenceFlags() having run first.
            removeArgumentTab(rightTabFolder);
            removePredicateTab(rightTabFolder);
            removeDetCostTab(rightTabFolder);
            removeObjectsTab(rightTabFolder);
            removeIndexTab(rightTabFolder);
            removeAdviseTab(rightTabFolder);
            removeRewriteTab(rightTabFolder);
            removeExplainStmtTab(rightTabFolder);
            // The plan tab has no remove method; its item is disposed directly and the dispose
            // listener frees planComposite, which still points at the disposed view until
            // addPlanTab() replaces it.
            if (planComposite != null) {
                for (CTabItem item : rightTabFolder.getItems()) {
                    if (item.getControl() == planComposite) {
                        item.dispose();
                    }
                }
            }

            WorkbenchManager manager = WorkbenchManager.getInstance();
            // The connection key comes from the model filled by receive(); this method does not
            // store the new action or result in the model.
            String key = model.getConnectionKey();

            // Views are fed and relinked only when updateTabs() reports a usable folder;
            // dispatchResult() installs fresh adapters for the recreated composites.
            if (updateTabs(rightTabFolder, key)) {
                dispatchResult(action, r);
                if (planComposite != null) {
                    planComposite.showResult(action, r);
                }
            }


            // An empty right folder collapses its pane; otherwise a collapsed pane reopens at
            // 70/30 and weights the user already set are kept. For example, 100/0 becomes 70/30,
            // while 60/40 stays as it is.
            if (rightTabFolder != null && rightTabFolder.getItemCount() == 0) {
                splitForm.setWeights(new int[]{100, 0});
            } else {
                // weights[1] is the right folder because createSplitView() created it second.
                int[] weights = splitForm.getWeights();
                if (weights != null && weights.length > 1 && weights[1] == 0) {
                    splitForm.setWeights(new int[]{70, 30});
                }
            }
        }
    }

    @Override
    public void receive(ISqlAction action, Object result) {
        WorkbenchManager.getInstance().getInterfaceHandler();

        try {

            if (action instanceof ExplainSqlActionDB2 && result instanceof ExplainSqlResultDB2) {

                // The model is filled first because createSplitView() and dispatchResult() read
                // the connection key from it.
                model.setAction((ExplainSqlActionDB2) action);
                model.setResult((ExplainSqlResultDB2) result);

                ExplainSqlResultDB2 r = (ExplainSqlResultDB2) result;
                // Flags must be set before createSplitView(), which chooses the right-folder tabs
                // and initial weights from them.
                updatePresenceFlags(r);
                createSplitView(this, model.getConnectionKey());
                // The left views are fed directly here; dispatchResult() handles only right-folder
                // views and their listeners.
                if (operatorComposite != null) {
                    operatorComposite.receive(action, r);
                    operatorComposite.refresh();
                }
                if (summaryComposite != null) {
                    summaryComposite.receive(action, r);
                }
                if (detailComposite != null) {
                    detailComposite.receive(action, r);
                }

                if (planComposite != null) {
                    planComposite.showResult(action, r);
                }
                // Runs after the left views hold data, since it registers listeners on
                // summaryComposite and operatorComposite.
                dispatchResult(action, r);

                // Theme colors are applied last so the widgets created above also get them.
                ResourceFactory.applyThemeCompositeColor(this);

            }

        } catch (Exception e) {
            e.printStackTrace();
            MessageDialog.openError(this.getShell(), Messages2.errorDialogTitle, Messages2.errorDialogMessage, e);
        }
    }

    /**
     * Feeds each right-folder view that exists and links the navigable ones to the left views. For
     * the argument, predicate, det-cost, objects and index views an adapter is created, added to
     * the summary view, set on the operator view through replaceSelectionListener, and stored in
     * its field for the remove methods. Views whose field is null are skipped.
     */
    private void dispatchResult(ISqlAction action, Object result) {
        if (result instanceof ExplainSqlResultDB2) {

            WorkbenchManager manager = WorkbenchManager.getInstance();
            // Connection info supplies the z/OS flag passed to several listeners; the model's
            // connection key must resolve.
            CatalogConnectionBase connectionInfo = manager.getConnectionInfo(model.getConnectionKey());


            ExplainSqlResultDB2 r = (ExplainSqlResultDB2) result;

            if (argumentComposite != null) {
                argumentComposite.receive(action, r);
                // A new adapter on each call; when the tab was rebuilt, removeArgumentTab() had
                // already detached the previous one before its composite was disposed.
                argumentAdapter = new ExplainHighlightListener(argumentComposite);

                if (summaryComposite != null) {
                    summaryComposite.addViewSelectionListener(argumentAdapter);
                }
                if (operatorComposite != null) {
                    operatorComposite.replaceSelectionListener(argumentAdapter);
                }
            }

            if (predicateComposite != null) {
                predicateComposite.receive(action, r);
                // The z/OS flag is forwarded to this listener, as for the objects and index
                // listeners.
                predicateAdapter = new PredicateSelectionListener(predicateComposite, connectionInfo.isConnectedToZOS());

                if (summaryComposite != null) {
                    summaryComposite.addViewSelectionListener(predicateAdapter);
                }
                if (operatorComposite != null) {
                    operatorComposite.replaceSelectionListener(predicateAdapter);
                }
            }

            if (detCostComposite != null) {
                detCostComposite.receive(action, r);
                detCostAdapter = new QueryBlockSelectionListener(detCostComposite);

                if (summaryComposite != null) {
                    summaryComposite.addViewSelectionListener(detCostAdapter);
                }
                if (operatorComposite != null) {
                    operatorComposite.replaceSelectionListener(detCostAdapter);
                }
            }

            if (objectsComposite != null) {
                objectsComposite.receive(action, r);
                objectsAdapter = new ObjectDetailSelectionListener(objectsComposite, connectionInfo.isConnectedToZOS());

                if (summaryComposite != null) {
                    summaryComposite.addViewSelectionListener(objectsAdapter);
                    // Reverse link: selections in the objects view are sent to the summary view.
                    objectsComposite.addSelectionListener(new TreeObjectSelectionListener(summaryComposite, connectionInfo.isConnectedToZOS()));
                }
                if (operatorComposite != null) {
                    operatorComposite.replaceSelectionListener(objectsAdapter);
                    // Reverse link: selections in the objects view are sent to the operator view.
                    objectsComposite.addSelectionListener(new ObjectSelectionListener(operatorComposite, connectionInfo.isConnectedToZOS()));
                }
            }

            if (indexComposite != null) {
                indexComposite.receive(action, r);
                indexAdapter = new IndexDetailSelectionListener(indexComposite, connectionInfo.isConnectedToZOS());

                if (summaryComposite != null) {
                    summaryComposite.addViewSelectionListener(indexAdapter);
                    // Reverse link: selections in the index view are sent to the summary view.
                    indexComposite.addSelectionListener(new IndexToSummaryListener(summaryComposite, connectionInfo.isConnectedToZOS()));
                }
                if (operatorComposite != null) {
                    operatorComposite.replaceSelectionListener(indexAdapter);
                    // Reverse link: selections in the index view are sent to the operator view.
                    indexComposite.addSelectionListener(new TableSelectionListener(operatorComposite, connectionInfo.isConnectedToZOS()));
                }
            }

            // These views only receive data; they get no selection links.
            if (adviseComposite != null) {
                adviseComposite.receive(action, r);
            }

            if (rewriteComposite != null) {
                rewriteComposite.receive(action, r);
            }

            if (explainStmtComposite != null) {
                explainStmtComposite.receive(action, r);
            }

            if (statementComposite != null) {
                statementComposite.showHelp(action, r);
            }
        }
    }

    @Override
    public String getTreeText() {
        String plan = null;
        if (detailComposite != null) {
            plan = detailComposite.getPlanText();
        }
        return plan;
    }

    /**
     * Returns the summary view's comparison string, or null before the summary tab exists.
     */
    public String getSummaryText() {
        String html = null;
        if (summaryComposite != null) {
            html = summaryComposite.getCompareString();
        }
        return html;
    }

    public void setWorkspace(SqlWorkspaceComposite workspaceGroup) {
        this.workspace = workspaceGroup;
    }

}
