/*
 * Shows a DB2 explain result as two tab folders side by side in a horizontal sash. The left folder
 * holds the plan views: tree, graphic tree, text tree and table. The right folder holds detail
 * tabs, and each is built only when the result has rows or text for it. receive stores the action
 * and result in the model and runs preCheckResult to set the exist flags. It then builds the sash
 * and both folders from those flags, feeds the plan views, and hands off to receive2. receive2
 * feeds the detail tabs and wires selection listeners between the plan views and the detail tabs.
 * receiveStaticResult reuses the folders that receive built: it recomputes the flags, disposes and
 * rebuilds the detail tabs for the new result, and rewires them.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2;

import java.util.LinkedHashMap;

import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.IStaticTarget;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2.ExplainSqlActionDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.ExplainResultModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.db2.ExplainResultModelDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener.ExplainSelectionListenerIndexToGefTree;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener.ExplainSelectionListenerIndexToTable;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener.ExplainSelectionListenerIndexToTree;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener.ExplainSelectionListenerObjectToGefTree;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener.ExplainSelectionListenerObjectToTable;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener.ExplainSelectionListenerObjectToTree;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener.ExplainSelectionListenerTreeToArguments;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener.ExplainSelectionListenerTreeToCost;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener.ExplainSelectionListenerTreeToIndex;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener.ExplainSelectionListenerTreeToObject;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.listener.ExplainSelectionListenerTreeToPredicates;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.ResultSubComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.ObjectComposite;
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

/**
 * Acts as the action target for explain runs and as the static-result target. It owns every plan
 * and detail composite, the listeners that link them, and the exist flags that decide which detail
 * tabs appear.
 */
public class ExplainResultCompositeDB2 extends ResultSubComposite implements ISqlActionTarget, IStaticTarget, IExplainResultComposite {

	// left control
	private CTabFolder leftTabFolder = null;
	/**
	 * Holds the detail tabs and the Original SQL tab. receiveStaticResult disposes and re-creates
	 * tabs inside this folder, and expects receive to have created it first.
	 */
	private CTabFolder rightTabFolder = null;

	/**
	 * The plan view composites below stay null until createResultLeftComposite builds them. Every
	 * feed and listener step checks for null, so a view that this connection never gets is simply
	 * skipped.
	 */
	private ExplainStatisticsTreeComposite explainTreeComposite;
	private ExplainStatisticsGefTreeComposite explainGefTreeComposite;
	private ExplainStatisticsTreeTextComposite explainTreeTextComposite;
	private ExplainStatisticsTableComposite explainTableComposite;
	private ExplainDetailOriginalSQLComposite explainOriginalSQLComposite;
	private ExplainStatisticsArgumentComposite explainArgumentComposite;
	private ExplainStatisticsPredicateComposite explainPredicateComposite;
	private ExplainStatisticsDetCostComposite explainDetCostComposite;
	private ExplainDetailObjectsComposite explainObjectsComposite;
	private ExplainDetailIndexComposite explainIndexComposite;
	private ExplainDetailAdviseIndexComposite explainAdviseIndexComposite;
	private ExplainDetailRewriteSQLComposite explainRewriteSqlComposite;
	private ExplainDetailStatementCostComposite explainStmtCostComposite;
	private ExplainDetailSQLHelpCompositeZOS explainDetailSqlHelpComposite;

	/**
	 * Kept in fields so the matching dispose method can detach the same instance from each plan
	 * view before its detail tab is destroyed. receive2 replaces the instance each time it wires
	 * the tab.
	 */
	private ExplainSelectionListenerTreeToObject treeToObjectListener = null;
	private ExplainSelectionListenerTreeToIndex treeToIndexListener = null;
	private ExplainSelectionListenerTreeToArguments treeToArgumentsListener = null;
	private ExplainSelectionListenerTreeToPredicates treeToPredicatesListener = null;
	private ExplainSelectionListenerTreeToCost treeToCostListener = null;

	/**
	 * Set by preCheckResult and read by createResultComposite and createResultRightComposite, so
	 * preCheckResult has to run before either one. Nothing in the shown code sets or reads
	 * existCriteriaResult except the weight test.
	 */
	private boolean existCriteriaResult = false;
	private boolean existArgumentsResult = false;
	private boolean existPredicatesResult = false;
	private boolean existDetCostResult = false;

	/**
	 * preCheckResult only ever sets these flags to true. Once a result turns one on, it stays on
	 * for later results on this composite.
	 */
	private boolean existObjectsData = false;
	private boolean existIndexData = false;
	private boolean existAdviseIndexData = false;
	private boolean existRewriteSQLData = false;
	private boolean existStmtCostData = false;

	private LinkedHashMap<Integer, SqlResult> objResultOfStmtNo = new LinkedHashMap<Integer, SqlResult>();
	private LinkedHashMap<Integer, SqlResult> idxResultOfStmtNo = new LinkedHashMap<Integer, SqlResult>();
	private LinkedHashMap<Integer, SqlResult> colIdxResultOfStmtNo = new LinkedHashMap<Integer, SqlResult>();
	private LinkedHashMap<Integer, String> originSqlOfStmtNo = new LinkedHashMap<Integer, String>();
	private LinkedHashMap<Integer, String> rewriteSqlOfStmtNo = new LinkedHashMap<Integer, String>();

	private ExplainResultModelDB2 model;
	private ExplainResultCompositeDB2 self = null;

	private SashForm sash;
	
	private org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.ObjectComposite objectComposite;

	/**
	 * init runs in the constructor, so the model and layout exist before any result arrives. The
	 * folders are not built until receive.
	 */
	public ExplainResultCompositeDB2(Composite parent, int style) {
		super(parent, style);

		self = this;
		init();
	}

	/**
	 * Lays out children in one column with no margins and a 2-pixel vertical gap. The sash that
	 * receive adds then fills the whole area.
	 */
	private void init() {
		model = new ExplainResultModelDB2();

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 2;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		this.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Each SWT.Activate on this composite is passed on as the PROP_SQLWORKSPACE_ACTIVATED
		// property change, with null old and new values.
		addListener(SWT.Activate, new Listener() {
			public void handleEvent(Event event) {
				firePropertyChange("PROP_SQLWORKSPACE_ACTIVATED", null, null); //$NON-NLS-1$
			}
		});
	}

	public ExplainResultModel getModel() {
		return model;
	}

	/**
	 * The model is disposed and cleared before super.dispose tears down the child widgets. After
	 * that, getModel returns null.
	 */
	public void dispose() {
		// disposing models
		if (model != null)
			model.dispose();

		model = null;

		super.dispose();
	}

	/**
	 * The left folder is created before the right one, so it takes the first sash pane. The weight
	 * arrays are listed in that order.
	 */
	private void createResultComposite(final Composite parent, String connectionKey) {
		sash = new SashForm(parent, SWT.HORIZONTAL | SWT.SMOOTH);
		sash.setLayoutData(new GridData(GridData.FILL_BOTH));

		leftTabFolder = new CTabFolder(sash, SWT.BOTTOM | SWT.BORDER | SWT.FLAT);
		leftTabFolder.setTabHeight(20);

		// The tab folders are given the theme tab colours and the BASE_TEXT_FONT. The gray
		// foreground is applied only if the colour factory returns one, otherwise the folder keeps
		// its default.
		ResourceFactory.applyThemeTabfolderColor(leftTabFolder);
		ResourceFactory.applyFont(leftTabFolder, "BASE_TEXT_FONT"); //$NON-NLS-1$
		ColorFactory leftColorFactory = ColorFactory.getInstance();
		Color leftColor = leftColorFactory.getColor("COLOR_GRAY"); //$NON-NLS-1$
		if (leftColor != null) {
			leftTabFolder.setForeground(leftColor);
		}
		createResultLeftComposite(leftTabFolder, connectionKey);

		rightTabFolder = new CTabFolder(sash, SWT.BOTTOM | SWT.BORDER | SWT.FLAT);
		rightTabFolder.setTabHeight(20);
		rightTabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		ResourceFactory.applyThemeTabfolderColor(rightTabFolder);
		ResourceFactory.applyFont(rightTabFolder, "BASE_TEXT_FONT"); //$NON-NLS-1$
		ColorFactory rightColorFactory = ColorFactory.getInstance();
		Color rightColor = rightColorFactory.getColor("COLOR_GRAY"); //$NON-NLS-1$
		if (rightColor != null) {
			rightTabFolder.setForeground(rightColor);
		}
		createResultRightComposite(rightTabFolder, connectionKey);

		// If any flag is set, the sash is split evenly. If none is set, the right pane gets weight
		// 0, which hides it even though the Original SQL tab exists. For example, a result with
		// only predicate rows gets 50/50, and a result with no detail data gets 100/0.
		if (existArgumentsResult || existPredicatesResult || existDetCostResult || existCriteriaResult || existObjectsData
				|| existIndexData || existAdviseIndexData || existRewriteSQLData || existStmtCostData) {
			sash.setWeights(new int[] { 50, 50 });
		} else {
			sash.setWeights(new int[] { 100, 0 });
		}
	}

	/**
	 * The connection info is looked up by key. The order of the tabs depends on whether that
	 * connection is to z/OS.
	 */
	private void createResultLeftComposite(CTabFolder tabFolder, String connectionKey) {
		final PluginInstance pluginInstance = PluginInstance.getInstance();
		final IConnectionBaseInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);

		// z/OS
		if (connInfo.isConnectedToZOS()) {
			createStatisticsTableComposite(tabFolder);
			createStatisticsTreeTextComposite(tabFolder);
			createStatisticsTreeComposite(tabFolder);
		}
		// other platforms
		else {
			createStatisticsTreeComposite(tabFolder); // Summary Tree
			createStatisticsGraphicTreeComposite(tabFolder); // Graphic Tree
			createStatisticsTreeTextComposite(tabFolder); // Text Tree
			createStatisticsTableComposite(tabFolder); // Table
		}
		// Selects the first tab built: the table on z/OS, the summary tree on other platforms.
		tabFolder.setSelection(0);
	}

	/**
	 * Builds one tab for each exist flag set by preCheckResult and removes the tab for each flag
	 * that is off. The Original SQL tab is created once, after the other tabs of the first build. Returns true whenever the folder
	 * is present, which tells the caller to feed the tabs.
	 */
	private boolean createResultRightComposite(CTabFolder tabFolder, String connectionKey) {
		if (existArgumentsResult) {
			createArgumentComposite(tabFolder);
		} else {
			disposeArgumentComposite(tabFolder);
		}

		if (existPredicatesResult) {
			createPredicateComposite(tabFolder);
		} else {
			disposePredicateComposite(tabFolder);
		}

		if (existDetCostResult) {
			createDetailCostComposite(tabFolder);
		} else {
			disposeDetailCostComposite(tabFolder);
		}

		if (existObjectsData) {
			createObjectsComposite(tabFolder);
		} else {
			disposeObjectsComposite(tabFolder);
		}

		if (existIndexData) {
			createIndexComposite(tabFolder);
		} else {
			disposeIndexComposite(tabFolder);
		}

		if (existAdviseIndexData) {
			createAdviseIndexComposite(tabFolder);
		} else {
			disposeAdviseIndexComposite(tabFolder);
		}

		if (existRewriteSQLData) {
			createRewriteSqlComposite(tabFolder);
		} else {
			disposeRewriteSqlComposite(tabFolder);
		}

		if (existStmtCostData) {
			createStmtCostComposite(tabFolder);
		} else {
			disposeStmtCostComposite(tabFolder);
		}
		
		// The Original SQL tab is disposed by none of the dispose methods. It is re-created only
		// if it is missing or its widget has been disposed, so a rebuild keeps the existing tab
		// and its content.
		if (explainOriginalSQLComposite == null || explainOriginalSQLComposite.isDisposed())
			createOriginalSQLComposite(tabFolder);

		boolean rtn = false;
		
		// getChildren returns the folder's page controls, not its tab items.
		if (tabFolder != null && tabFolder.getChildren() != null) {
			rtn = true;
			
			// Selects the second page when there are at least two, otherwise the only one. On the
			// first build the detail tabs come before Original SQL, so one detail tab plus
			// Original SQL selects Original SQL. On a rebuild, Original SQL already sits at index
			// 0, so index 1 is the first re-created detail tab.
			if (tabFolder.getChildren().length > 1)
				tabFolder.setSelection(1);
			else if (tabFolder.getChildren().length > 0)
				tabFolder.setSelection(0);
		}
		
		return rtn;
	}

	/**
	 * Each create method follows the same pattern. It builds the page composite inside the folder,
	 * adds a tab item, and ties the page to the tab.
	 */
	private void createStatisticsTableComposite(CTabFolder parent) {
		explainTableComposite = new ExplainStatisticsTableComposite(parent, SWT.NONE);

		CTabItem tabItem = new CTabItem(parent, SWT.NONE);
		// Disposing the tab also disposes its page, so closing a tab frees the composite. The
		// isDisposed check skips pages that a dispose method has already destroyed.
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});

		tabItem.setText(NLS_Constants.LABEL_PLAN_ANALYSIS_TABLE);
		tabItem.setToolTipText(NLS_Constants.LABEL_PLAN_ANALYSIS_TABLE);
		tabItem.setControl(explainTableComposite);
	}

	private void createStatisticsTreeComposite(CTabFolder parent) {
		explainTreeComposite = new ExplainStatisticsTreeComposite(parent, SWT.NONE);

		CTabItem tabItem = new CTabItem(parent, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});

		tabItem.setText(NLS_Constants.LABEL_PLANTREE);
		tabItem.setToolTipText(NLS_Constants.LABEL_PLANTREE);
		tabItem.setControl(explainTreeComposite);
	}

	private void createStatisticsGraphicTreeComposite(CTabFolder parent) {
		explainGefTreeComposite = new ExplainStatisticsGefTreeComposite(parent, SWT.NONE);

		CTabItem tabItem = new CTabItem(parent, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});

		// The graphic tree tab reuses the plan tree label with a fixed "(Graphic)" suffix added,
		// instead of using a label of its own.
		tabItem.setText(NLS_Constants.LABEL_PLANTREE + "(Graphic)"); //$NON-NLS-1$
		tabItem.setToolTipText(NLS_Constants.LABEL_PLANTREE + "(Graphic)"); //$NON-NLS-1$
		tabItem.setControl(explainGefTreeComposite);
	}

	private void createStatisticsTreeTextComposite(CTabFolder parent) {
		explainTreeTextComposite = new ExplainStatisticsTreeTextComposite(parent, SWT.NONE);

		CTabItem tabItem = new CTabItem(parent, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});

		tabItem.setText(NLS_Constants.LABEL_PLANTREE_TEXT);
		tabItem.setToolTipText(NLS_Constants.LABEL_PLANTREE_TEXT);
		tabItem.setControl(explainTreeTextComposite);
	}

	private void createOriginalSQLComposite(CTabFolder parent) {
		explainOriginalSQLComposite = new ExplainDetailOriginalSQLComposite(parent, SWT.NONE);

		// Unlike the other tabs, this item is created with the SWT.TOP style.
		CTabItem tabItem = new CTabItem(parent, SWT.TOP);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});

		tabItem.setText(NLS_Constants.LABEL_ORIGINAL_SQL);
		tabItem.setToolTipText(NLS_Constants.LABEL_ORIGINAL_SQL);
		tabItem.setControl(explainOriginalSQLComposite);
	}

	private void createArgumentComposite(CTabFolder parent) {
		explainArgumentComposite = new ExplainStatisticsArgumentComposite(parent, SWT.NONE);

		CTabItem tabItem = new CTabItem(parent, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});

		tabItem.setText(NLS_Constants.TEXT_Arguments);
		tabItem.setToolTipText(NLS_Constants.TEXT_Arguments);
		tabItem.setControl(explainArgumentComposite);
	}

	/**
	 * Looks up the tab whose page is the current argument composite. It detaches
	 * treeToArgumentsListener from each plan view, so a plan selection no longer reaches the page
	 * being destroyed. It then disposes the page before the tab, so the tab's dispose listener
	 * finds it already gone, and clears the field so createArgumentComposite builds a fresh page.
	 * Nothing happens if the field is null or the folder has no tabs.
	 */
	private void disposeArgumentComposite(CTabFolder parent) {
		if (explainArgumentComposite != null && parent.getItemCount() > 0) {
			int cnt = parent.getItemCount();
			for (int i = 0; i < cnt; i++) {
				CTabItem item = parent.getItem(i);
				if (item != null && !item.isDisposed()) {
					Control control = item.getControl();
					if (control.equals(explainArgumentComposite)) {
						if (explainTreeComposite != null) {
							explainTreeComposite.removeSelectionListener(treeToArgumentsListener);
						}
						if (explainGefTreeComposite != null) {
							explainGefTreeComposite.removeSelectionChangedListener(treeToArgumentsListener);
						}
						if (explainTableComposite != null) {
							explainTableComposite.removeSelectionListener(treeToArgumentsListener);
						}
						control.dispose();
						item.dispose();
						explainArgumentComposite = null;
						// At most one tab can hold this page, so the scan stops at the first
						// match. It also stops before any more index lookups on a folder whose
						// item count has just changed.
						break;
					}
				}
			}
		}
	}

	private void createPredicateComposite(CTabFolder parent) {
		explainPredicateComposite = new ExplainStatisticsPredicateComposite(parent, SWT.NONE);

		CTabItem tabItem = new CTabItem(parent, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});

		tabItem.setText(NLS_Constants.LABEL_PREDICATES);
		tabItem.setToolTipText(NLS_Constants.LABEL_PREDICATES);
		tabItem.setControl(explainPredicateComposite);
	}

	/**
	 * Same removal as disposeArgumentComposite, but it detaches treeToPredicatesListener and
	 * clears the predicate page.
	 */
	private void disposePredicateComposite(CTabFolder parent) {
		if (explainPredicateComposite != null && parent.getItemCount() > 0) {
			int cnt = parent.getItemCount();
			for (int i = 0; i < cnt; i++) {
				CTabItem item = parent.getItem(i);
				if (item != null && !item.isDisposed()) {
					Control control = item.getControl();
					if (control.equals(explainPredicateComposite)) {
						if (explainTreeComposite != null) {
							explainTreeComposite.removeSelectionListener(treeToPredicatesListener);
						}
						if (explainGefTreeComposite != null) {
							explainGefTreeComposite.removeSelectionChangedListener(treeToPredicatesListener);
						}
						if (explainTableComposite != null) {
							explainTableComposite.removeSelectionListener(treeToPredicatesListener);
						}
						control.dispose();
						item.dispose();
						explainPredicateComposite = null;
						break;
					}
				}
			}
		}
	}

	private void createDetailCostComposite(CTabFolder parent) {
		explainDetCostComposite = new ExplainStatisticsDetCostComposite(parent, SWT.NONE);

		CTabItem tabItem = new CTabItem(parent, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});

		tabItem.setText(NLS_Constants.LABEL_COST);
		tabItem.setToolTipText(NLS_Constants.TOOLTIP_Detail_Cost);
		tabItem.setControl(explainDetCostComposite);
	}

	/**
	 * Same removal pattern, but it detaches treeToCostListener from the tree, graphic tree and
	 * table before destroying the cost page.
	 */
	private void disposeDetailCostComposite(CTabFolder parent) {
		if (explainDetCostComposite != null && parent.getItemCount() > 0) {
			int cnt = parent.getItemCount();
			for (int i = 0; i < cnt; i++) {
				CTabItem item = parent.getItem(i);
				if (item != null && !item.isDisposed()) {
					Control control = item.getControl();
					if (control.equals(explainDetCostComposite)) {
						if (explainTreeComposite != null) {
							explainTreeComposite.removeSelectionListener(treeToCostListener);
						}
						if (explainGefTreeComposite != null) {
							explainGefTreeComposite.removeSelectionChangedListener(treeToCostListener);
						}
						if (explainTableComposite != null) {
							explainTableComposite.removeSelectionListener(treeToCostListener);
						}
						control.dispose();
						item.dispose();
						explainDetCostComposite = null;
						break;
					}
				}
			}
		}
	}

	private void createObjectsComposite(CTabFolder parent) {
		explainObjectsComposite = new ExplainDetailObjectsComposite(parent, SWT.NONE);

		CTabItem tabItem = new CTabItem(parent, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});

		tabItem.setText(NLS_Constants.TAB_Used_Objects);
		tabItem.setToolTipText(NLS_Constants.TAB_Used_Objects);
		tabItem.setControl(explainObjectsComposite);
	}

	/**
	 * Removes the objects tab and detaches treeToObjectListener from the plan views. The reverse
	 * object-to-plan listeners are not held in fields; they are attached to this objects page.
	 */
	private void disposeObjectsComposite(CTabFolder parent) {
		if (explainObjectsComposite != null && parent.getItemCount() > 0) {
			int cnt = parent.getItemCount();
			for (int i = 0; i < cnt; i++) {
				CTabItem item = parent.getItem(i);
				if (item != null && !item.isDisposed()) {
					Control control = item.getControl();
					if (control.equals(explainObjectsComposite)) {
						if (explainTreeComposite != null) {
							explainTreeComposite.removeSelectionListener(treeToObjectListener);
						}
						if (explainGefTreeComposite != null) {
							explainGefTreeComposite.removeSelectionChangedListener(treeToObjectListener);
						}
						if (explainTableComposite != null) {
							explainTableComposite.removeSelectionListener(treeToObjectListener);
						}
						control.dispose();
						item.dispose();
						explainObjectsComposite = null;
						break;
					}
				}
			}
		}
	}

	private void createIndexComposite(CTabFolder parent) {
		explainIndexComposite = new ExplainDetailIndexComposite(parent, SWT.NONE);

		CTabItem tabItem = new CTabItem(parent, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});

		tabItem.setText(NLS_Constants.LABEL_USABLE_INDEXES);
		tabItem.setControl(explainIndexComposite);
	}

	/**
	 * Removes the usable-index tab and detaches treeToIndexListener. Like the objects tab, its
	 * reverse index-to-plan listeners are attached to the page itself.
	 */
	private void disposeIndexComposite(CTabFolder parent) {
		if (explainIndexComposite != null && parent.getItemCount() > 0) {
			int cnt = parent.getItemCount();
			for (int i = 0; i < cnt; i++) {
				CTabItem item = parent.getItem(i);
				if (item != null && !item.isDisposed()) {
					Control control = item.getControl();
					if (control.equals(explainIndexComposite)) {
						if (explainTreeComposite != null) {
							explainTreeComposite.removeSelectionListener(treeToIndexListener);
						}
						if (explainGefTreeComposite != null) {
							explainGefTreeComposite.removeSelectionChangedListener(treeToIndexListener);
						}
						if (explainTableComposite != null) {
							explainTableComposite.removeSelectionListener(treeToIndexListener);
						}
						control.dispose();
						item.dispose();
						explainIndexComposite = null;
						break;
					}
				}
			}
		}
	}

	private void createAdviseIndexComposite(CTabFolder parent) {
		explainAdviseIndexComposite = new ExplainDetailAdviseIndexComposite(parent, SWT.NONE);

		CTabItem tabItem = new CTabItem(parent, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});

		tabItem.setText(NLS_Constants.LABEL_RECOMMENDED_INDEX);
		tabItem.setControl(explainAdviseIndexComposite);
	}

	/**
	 * Only receive2's data feed points at the recommended-index page, with no selection listeners,
	 * so this removal just disposes the page and its tab and clears the field.
	 */
	private void disposeAdviseIndexComposite(CTabFolder parent) {
		if (explainAdviseIndexComposite != null && parent.getItemCount() > 0) {
			int cnt = parent.getItemCount();
			for (int i = 0; i < cnt; i++) {
				CTabItem item = parent.getItem(i);
				if (item != null && !item.isDisposed()) {
					Control control = item.getControl();
					if (control.equals(explainAdviseIndexComposite)) {
						control.dispose();
						item.dispose();
						explainAdviseIndexComposite = null;
						break;
					}
				}
			}
		}
	}

	private void createRewriteSqlComposite(CTabFolder parent) {
		explainRewriteSqlComposite = new ExplainDetailRewriteSQLComposite(parent, SWT.NONE);

		CTabItem tabItem = new CTabItem(parent, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});

		tabItem.setText(NLS_Constants.TAB_Rewrite_SQL);
		tabItem.setControl(explainRewriteSqlComposite);
	}

	/**
	 * The rewrite SQL page has no selection links, so removing it only disposes the page and tab
	 * and clears the field.
	 */
	private void disposeRewriteSqlComposite(CTabFolder parent) {
		if (explainRewriteSqlComposite != null && parent.getItemCount() > 0) {
			int cnt = parent.getItemCount();
			for (int i = 0; i < cnt; i++) {
				CTabItem item = parent.getItem(i);
				if (item != null && !item.isDisposed()) {
					Control control = item.getControl();
					if (control.equals(explainRewriteSqlComposite)) {
						control.dispose();
						item.dispose();
						explainRewriteSqlComposite = null;
						break;
					}
				}
			}
		}
	}

	private void createStmtCostComposite(CTabFolder parent) {

		explainStmtCostComposite = new ExplainDetailStatementCostComposite(parent, SWT.NONE);

		CTabItem tabItem = new CTabItem(parent, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});

		tabItem.setText(NLS_Constants.LABEL_STATEMENT_COST);
		tabItem.setControl(explainStmtCostComposite);
	}

	/**
	 * The statement cost page has no selection links, so removing it only disposes the page and
	 * tab and clears the field.
	 */
	private void disposeStmtCostComposite(CTabFolder parent) {
		if (explainStmtCostComposite != null && parent.getItemCount() > 0) {
			int cnt = parent.getItemCount();

			for (int i = 0; i < cnt; i++) {
				CTabItem item = parent.getItem(i);

				if (item != null && !item.isDisposed()) {
					Control control = item.getControl();

					if (control.equals(explainStmtCostComposite)) {
						control.dispose();
						item.dispose();
						explainStmtCostComposite = null;
						break;
					}
				}
			}
		}
	}

	/**
	 * Builds the SQL help tab in the same way as the other detail tabs. receive2 feeds it whenever
	 * the field is set.
	 */
	private void createDetailSqlHelpComposite(CTabFolder parent) {
		explainDetailSqlHelpComposite = new ExplainDetailSQLHelpCompositeZOS(parent, SWT.NONE);

		CTabItem tabItem = new CTabItem(parent, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});

		tabItem.setText(NLS_Constants.TEXT_SQLHelp);
		tabItem.setControl(explainDetailSqlHelpComposite);
	}

	/**
	 * Removal follows the same pattern as the other detail tabs that have no selection links.
	 */
	private void disposeDetailSqlHelpComposite(CTabFolder parent) {
		if (explainDetailSqlHelpComposite != null && parent.getItemCount() > 0) {
			int cnt = parent.getItemCount();
			for (int i = 0; i < cnt; i++) {
				CTabItem item = parent.getItem(i);
				if (item != null && !item.isDisposed()) {
					Control control = item.getControl();
					if (control.equals(explainDetailSqlHelpComposite)) {
						control.dispose();
						item.dispose();
						explainDetailSqlHelpComposite = null;
						break;
					}
				}
			}
		}
	}

	/**
	 * A result part counts as present only when it is non-null, its row list is non-null, and that
	 * list has at least one row. Rewrite SQL counts as present when the string is non-null and not
	 * empty. The argument, predicate and cost flags are set to false for absent parts. The other
	 * flags are never cleared here.
	 */
	private void preCheckResult(ExplainSqlResultDB2 explainResult) {
		SqlResult result = explainResult.getArgumentResult();
		if (result != null && result.getRows() != null && result.getRows().size() > 0) {
			existArgumentsResult = true;
		} else {
			existArgumentsResult = false;
		}
		result = explainResult.getPredicateResult();
		if (result != null && result.getRows() != null && result.getRows().size() > 0) {
			existPredicatesResult = true;
		} else {
			existPredicatesResult = false;
		}
		result = explainResult.getDetCostResult();
		if (result != null && result.getRows() != null && result.getRows().size() > 0) {
			existDetCostResult = true;
		} else {
			existDetCostResult = false;
		}
		result = explainResult.getObjectResult();
		if (result != null && result.getRows() != null && result.getRows().size() > 0) {
			existObjectsData = true;
		}
		result = explainResult.getIndexResult();
		if (result != null && result.getRows() != null && result.getRows().size() > 0) {
			existIndexData = true;
		}
		result = explainResult.getAdviseIndexesResult();
		if (result != null && result.getRows() != null && result.getRows().size() > 0) {
			existAdviseIndexData = true;
		}
		result = explainResult.getExplainStmtResult();
		if (result != null && result.getRows() != null && result.getRows().size() > 0) {
			existStmtCostData = true;
		}
		if (explainResult.getRewriteSQL() != null && explainResult.getRewriteSQL().length() > 0) {
			existRewriteSQLData = true;
		}
	}

	/**
	 * Only ExplainSqlResultDB2 values are handled; any other object is ignored. The model keeps
	 * its current action and result. Only the right folder is rebuilt, while the plan views keep
	 * their data.
	 */
	public void receiveStaticResult(ISqlAction action, Object result) {
		if (result instanceof ExplainSqlResultDB2) {
			ExplainSqlResultDB2 explainResult = (ExplainSqlResultDB2) result;
			this.preCheckResult(explainResult);

			// The detail tabs are torn down first, so each is re-created once. The argument,
			// predicate, cost, object and index dispose methods also detach the tree, graphic-tree
			// and table selection listeners. receive2 then attaches fresh listener instances to the
			// re-created tabs, so no plan view keeps calling a disposed tab.
			disposeArgumentComposite(this.rightTabFolder);
			// These calls run before createResultRightComposite, so every data tab is rebuilt from
			// scratch. createResultRightComposite's own dispose branches then find the fields
			// already null and do nothing.
			disposePredicateComposite(this.rightTabFolder);
			disposeDetailCostComposite(this.rightTabFolder);
			disposeObjectsComposite(this.rightTabFolder);
			disposeIndexComposite(this.rightTabFolder);
			disposeAdviseIndexComposite(this.rightTabFolder);
			disposeRewriteSqlComposite(this.rightTabFolder);
			disposeStmtCostComposite(this.rightTabFolder);

			// The instance returned here is not used. The connection key comes from the model that
			// receive filled.
			PluginInstance.getInstance();
			String connectionKey = this.model.getConnectionKey();

			// receive2 runs only when createResultRightComposite reports the folder is present. It
			// feeds the tabs and wires new listener instances to the plan views that are still
			// alive.
			if (createResultRightComposite(this.rightTabFolder, connectionKey))
				receive2(action, explainResult);

			// With no tabs left, the right pane is collapsed to 100/0. If it has tabs but was
			// collapsed (second weight 0), it is opened to 70/30. Otherwise the user's current
			// split is kept.
			if (this.rightTabFolder != null && this.rightTabFolder.getItemCount() == 0)
				this.sash.setWeights(new int[] { 100, 0 });
			else {
				int weight[] = this.sash.getWeights();
				if (weight != null && weight.length > 1 && weight[1] == 0)
					this.sash.setWeights(new int[] { 70, 30 });
			}
		}
	}

	/**
	 * The action and result must be stored in the model before the connection key is read from it,
	 * and preCheckResult must run before the folders are built from its flags.
	 */
	public void receive(ISqlAction action, Object object) {
		// The license info is fetched and the return value is dropped.
		PluginInstance.getInstance().getLicenseInfo();

		try {
			if (action instanceof ExplainSqlActionDB2 && object instanceof ExplainSqlResultDB2) {
				this.model.setAction((ExplainSqlActionDB2) action);
				this.model.setResult((ExplainSqlResultDB2) object);

				ExplainSqlResultDB2 explainResult = (ExplainSqlResultDB2) object;
				this.preCheckResult(explainResult);

				String connectionKey = this.model.getConnectionKey();
				createResultComposite(this, connectionKey);

				// The plan views are fed before receive2, so each already holds this result when
				// the selection listeners are attached to it.
				if (explainTableComposite != null) {
					explainTableComposite.receive(action, explainResult);
					explainTableComposite.getStatisticsTableModel();
				}

				if (explainTreeComposite != null) {
					explainTreeComposite.receive(action, explainResult);
				}

				if (explainGefTreeComposite != null) {
					explainGefTreeComposite.receive(action, explainResult);
				}

				if (explainTreeTextComposite != null) {
					explainTreeTextComposite.receive(action, explainResult);
				}

				if (explainOriginalSQLComposite != null) {
					explainOriginalSQLComposite.receive(action, explainResult);
				}

				// The detail tabs and their links to the plan views are handled in receive2, which
				// receiveStaticResult also uses.
				receive2(action, explainResult);

				ResourceFactory.applyThemeCompositeColor(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openError(this.getShell(), NLS_Constants.DIALOG_Internal_Error,
					NLS_Constants.MESSAGE_ExplainResultComposite_0, e);
		}
	}

	/**
	 * For each detail tab that exists, the tab is fed first. Then a new plan-to-tab listener is
	 * created and added to each plan view present: the tree and table through
	 * addSelectionListener, the graphic tree through addSelectionChangedListener. The connection
	 * is looked up from the model's key so the z/OS flag can be passed to the listeners that take
	 * it.
	 */
	private void receive2(ISqlAction action, Object object) {
		if (object instanceof ExplainSqlResultDB2) {
			ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(this.model.getConnectionKey());

			ExplainSqlResultDB2 explainResult = (ExplainSqlResultDB2) object;

			if (explainArgumentComposite != null) {
				explainArgumentComposite.receive(action, explainResult);

				// This new instance replaces the field value, and the dispose method later
				// detaches the field value. Wiring the same tab twice without a dispose in between
				// would leave the older instance attached.
				treeToArgumentsListener = new ExplainSelectionListenerTreeToArguments(explainArgumentComposite);

				if (explainTreeComposite != null) {
					explainTreeComposite.addSelectionListener(treeToArgumentsListener);
				}
				if (explainGefTreeComposite != null) {
					explainGefTreeComposite.addSelectionChangedListener(treeToArgumentsListener);
				}
				if (explainTableComposite != null) {
					explainTableComposite.addSelectionListener(treeToArgumentsListener);
				}
			}
			if (explainPredicateComposite != null) {
				explainPredicateComposite.receive(action, explainResult);

				treeToPredicatesListener = new ExplainSelectionListenerTreeToPredicates(explainPredicateComposite, connInfo
						.isConnectedToZOS());

				if (explainTreeComposite != null) {
					explainTreeComposite.addSelectionListener(treeToPredicatesListener);
				}
				if (explainGefTreeComposite != null) {
					explainGefTreeComposite.addSelectionChangedListener(treeToPredicatesListener);
				}
				if (explainTableComposite != null) {
					explainTableComposite.addSelectionListener(treeToPredicatesListener);
				}
			}
			if (explainDetCostComposite != null) {
				explainDetCostComposite.receive(action, explainResult);

				this.treeToCostListener = new ExplainSelectionListenerTreeToCost(explainDetCostComposite);
				if (explainTreeComposite != null) {
					explainTreeComposite.addSelectionListener(this.treeToCostListener);
				}
				if (explainGefTreeComposite != null) {
					explainGefTreeComposite.addSelectionChangedListener(this.treeToCostListener);
				}
				if (explainTableComposite != null) {
					explainTableComposite.addSelectionListener(this.treeToCostListener);
				}
			}
			// The objects tab is linked both ways. Plan selections update it through
			// treeToObjectListener, and its own selections are sent back to each plan view through
			// a new per-view listener.
			if (explainObjectsComposite != null) {
				explainObjectsComposite.receive(action, explainResult);

				treeToObjectListener = new ExplainSelectionListenerTreeToObject(explainObjectsComposite, connInfo
						.isConnectedToZOS());

				if (explainTreeComposite != null) {
					explainTreeComposite.addSelectionListener(treeToObjectListener);
					explainObjectsComposite.addSelectionListener(new ExplainSelectionListenerObjectToTree(explainTreeComposite,
							connInfo.isConnectedToZOS()));
				}
				if (explainGefTreeComposite != null) {
					explainGefTreeComposite.addSelectionChangedListener(treeToObjectListener);
					explainObjectsComposite.addSelectionListener(new ExplainSelectionListenerObjectToGefTree(explainGefTreeComposite,
							connInfo.isConnectedToZOS()));
				}
				if (explainTableComposite != null) {
					explainTableComposite.addSelectionListener(treeToObjectListener);
					explainObjectsComposite.addSelectionListener(new ExplainSelectionListenerObjectToTable(explainTableComposite,
							connInfo.isConnectedToZOS()));
				}
			}
			// The usable-index tab is linked both ways, like the objects tab, with one reverse
			// listener for each plan view present.
			if (explainIndexComposite != null) {
				explainIndexComposite.receive(action, explainResult);

				treeToIndexListener = new ExplainSelectionListenerTreeToIndex(explainIndexComposite, connInfo.isConnectedToZOS());

				if (explainTreeComposite != null) {

					explainTreeComposite.addSelectionListener(treeToIndexListener);
					explainIndexComposite.addSelectionListener(new ExplainSelectionListenerIndexToTree(explainTreeComposite,
							connInfo.isConnectedToZOS()));
				}
				if (explainGefTreeComposite != null) {
					explainGefTreeComposite.addSelectionChangedListener(treeToIndexListener);
					explainIndexComposite.addSelectionListener(new ExplainSelectionListenerIndexToGefTree(explainGefTreeComposite,
							connInfo.isConnectedToZOS()));
				}
				if (explainTableComposite != null) {

					explainTableComposite.addSelectionListener(treeToIndexListener);
					explainIndexComposite.addSelectionListener(new ExplainSelectionListenerIndexToTable(explainTableComposite,
							connInfo.isConnectedToZOS()));
				}
			}
			// The recommended-index, rewrite SQL, statement cost and SQL help tabs are only fed
			// the result. They are not linked to plan selection.
			if (explainAdviseIndexComposite != null) {
				explainAdviseIndexComposite.receive(action, explainResult);
			}
			if (explainRewriteSqlComposite != null) {
				explainRewriteSqlComposite.receive(action, explainResult);
			}
			if (explainStmtCostComposite != null) {
				explainStmtCostComposite.receive(action, explainResult);
			}
			if (explainDetailSqlHelpComposite != null) {
				explainDetailSqlHelpComposite.receive(action, explainResult);
			}
		}
	}

	/**
	 * Returns null until the text tree tab has been built by receive.
	 */
	public String getTreeText() {
		String rtn = null;

		if (explainTreeTextComposite != null)
			rtn = explainTreeTextComposite.getTreeText();

		return rtn;
	}

	/**
	 * Reads the plan text from the summary tree view, which both platform layouts build. Returns
	 * null before receive has run.
	 */
	public String getTextPlanForCompare() {
		String rtn = null;

		if (explainTreeComposite != null) {
			rtn = explainTreeComposite.getPlanText();
		}

		return rtn;
	}

	/**
	 * Stores the workspace object composite; no other code shown here reads it.
	 */
	public void setObjectComposite(org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.ObjectComposite workspaceObjectComposite) {
		this.objectComposite = workspaceObjectComposite;
	}
}
