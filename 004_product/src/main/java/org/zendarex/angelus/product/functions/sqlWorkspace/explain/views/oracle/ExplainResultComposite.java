/*
 * Shows an Oracle explain result as two tab folders split side by side. receive accepts only an
 * ExplainSqlActionORACLE paired with an ExplainSqlResultORA. It stores both in the model, raises
 * flags from the result, and builds the split panes: fixed tree, overview and summary tabs on the
 * left, and on the right graph, objects, index and SQL-text tabs chosen by those flags. It then
 * passes the result to each tab and adds an Xplan tab on the left when the result has one. Finally
 * it links selection listeners, so that picking a row in the tree or statistics tab selects the
 * matching entry in the detail tabs, and the reverse. Each accepted receive call builds a new
 * SashForm inside this composite.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle;

import org.zendarex.angelus.explain.oracle.resources.model.ExplainSqlResultORA;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.oracle.ExplainSqlActionORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.ExplainResultModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.oracle.ExplainResultModelORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.listeners.IndexGridSelectionListener;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.listeners.IndexDetailSelectionListener;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.listeners.IndexTreeSelectionListener;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.listeners.TableGridSelectionListener;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.listeners.TableTreeSelectionListener;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.listeners.ObjectSelectionListener;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle.listeners.ExplainIdSelectionListener;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.ObservableComposite;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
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

/**
 * ORACLE用分析結果View
 */
public class ExplainResultComposite extends ObservableComposite implements
		IExplainResultComposite, ISqlActionTarget {

	/**
	 * Holds the tree, overview and summary tabs, plus the Xplan tab when a result carries one.
	 */
	private CTabFolder leftFolder = null;
	/**
	 * Holds the flag-driven graph, objects and index tabs and the SQL text tab, which is always
	 * added.
	 */
	private CTabFolder rightFolder = null;

	/**
	 * Set by addTreeTab and shown under the tree tab title; getSummaryText reads it, and
	 * updateDetailViews rebinds the detail views' listeners on it.
	 */
	private OracleExplainComposite tabSummary; // サマリー

	/**
	 * Set by addOverviewTab under the overview title; getTreeText reads its plan text.
	 */
	private ExplainPlanTextView tabTree; // ツリー

	/**
	 * Set by addSummaryTab under the summary title; it receives selection listeners for the SQL
	 * text and detail tabs.
	 */
	private ExplainStatisticsView tabOverview; // 概要

	private XplanResultComposite tabXplan; // Xplan

	private ExplainSqlComposite tabRawText; // Explain文

	private ExplainPredicateView tabGraph; // グラフ

	/**
	 * Null when the objects tab was not built or was removed; updateDetailViews skips it then, and
	 * indexView and tabGraph follow the same rule.
	 */
	private ORAExplainDetailObjectsComposite objectsView; // 詳細Object View

	private ORAExplainDetailIndexComposite indexView; // 詳細Index View

	private SashForm splitter;

	/**
	 * Raised by updateFlags before the panes are built; updateTabs reads all three to choose the
	 * right-hand tabs. Only updateFlags writes them, and it only ever sets them to true.
	 */
	private boolean hasResult = false;

	private boolean hasObjectResult = false;

	private boolean hasIndexResult = false;

	// モデル
	private ExplainResultModelORACLE explainModel = null;

	/**
	 * コンストラクタ
	 */
	public ExplainResultComposite(Composite parent, int style) {
		super(parent, style);
		initLayout();
	}

	/**
	 * Viewのレイアウト設定
	 */
	private void initLayout() {
		// Created once here and reused by every receive call; getModel returns this same instance.
		explainModel = new ExplainResultModelORACLE();
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 2;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		this.setLayout(layout);
		// GridData only takes effect when the parent uses a GridLayout.
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	/**
	 * 左右の分割ペインを作成します。<BR>
	 * 
	 * 左：結果確認タブ 右：分析結果タブ
	 */
	private void createSplitPanes(Composite pareant) {
		// 左右スプリッタ
		splitter = new SashForm(pareant, SWT.HORIZONTAL | SWT.SMOOTH);

		splitter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// タブウィジェットの作成
		leftFolder = new CTabFolder(splitter, SWT.FLAT | SWT.BOTTOM
				| SWT.BORDER);
		leftFolder.setTabHeight(20);
		leftFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Configure the look of the SQL EditorのtabFolder色
		ResourceFactory.applyThemeTabfolderColor(leftFolder);
		// フォントセット
		ResourceFactory.applyFont(leftFolder, "BASE_TEXT_FONT");
		Color lineColorClassicText = ColorFactory.getInstance().getColor(
				"COLOR_GRAY");
		if (lineColorClassicText != null) {
			leftFolder.setForeground(lineColorClassicText);
		}

		// The left folder is created first, so it becomes the first SashForm child and takes the
		// first weight.
		populateTabs(leftFolder);

		// タブウィジェットの作成
		rightFolder = new CTabFolder(splitter, SWT.FLAT | SWT.BOTTOM
				| SWT.BORDER);
		rightFolder.setTabHeight(20);
		rightFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Configure the look of the SQL EditorのtabFolder色
		ResourceFactory.applyThemeTabfolderColor(rightFolder);
		// フォントセット
		ResourceFactory.applyFont(rightFolder, "BASE_TEXT_FONT");
		// Configure the look of the SQL EditorのtabFolder色

		Color lineColorClassicRightText = ColorFactory.getInstance().getColor(
				"COLOR_GRAY");
		if (lineColorClassicRightText != null) {
			rightFolder.setForeground(lineColorClassicRightText);
		}
		updateTabs(rightFolder);

		// Gives both folders equal widths; the array length must match the two children created
		// above.
		splitter.setWeights(new int[] { 50, 50 });
	}

	/**
	 * タブの作成と追加
	 */
	private void populateTabs(CTabFolder aFolder) {
		// ツリー
		addTreeTab(aFolder);
		// 概要
		addOverviewTab(aFolder);
		// サマリー
		addSummaryTab(aFolder);
		// Opens on the first tab, the tree tab.
		aFolder.setSelection(0);
	}

	/**
	 * タブの作成と追加
	 */
	private boolean updateTabs(CTabFolder aFolder) {
		// グラフ
		if (hasResult) {
			// When called from receive, hasResult is already true, so the graph tab is always
			// added on that path.
			addGraphTab(aFolder);
		} else {
			removeGraphTab(aFolder);
		}
		// Objects
		if (hasObjectResult) {
			addObjectsTab(aFolder);
		} else {
			removeObjectsTab(aFolder);
		}
		// Index
		if (hasIndexResult) {
			addIndexTab(aFolder);
		} else {
			removeIndexTab(aFolder);
		}
		// Sql文(常に表示)
		addRawTextTab(aFolder);

		boolean result = false;

		// Returns true whenever the folder and its child array are non-null; createSplitPanes
		// ignores the value. It selects the second tab when the folder has more than one child
		// control, else the first. For example, with only the graph and SQL text tabs, index 1
		// selects the SQL text tab.
		if (aFolder != null && aFolder.getChildren() != null) {
			result = true;
			if (aFolder.getChildren().length > 1) {
				aFolder.setSelection(1);
			} else {
				if (aFolder.getChildren().length > 0) {
					aFolder.setSelection(0);
				}
			}
		}

		return result;
	}

	/**
	 * Creates the statistics view, stored in tabOverview, under the summary title.
	 */
	private void addSummaryTab(CTabFolder aFolder) {
		tabOverview = new ExplainStatisticsView(aFolder, SWT.NONE);

		CTabItem tabItem = new CTabItem(aFolder, SWT.NONE);
		// Disposing a CTabItem leaves its control alive, so this listener disposes the control
		// together with the item; the other tab builders use the same listener.
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(final DisposeEvent event) {
				Control control = ((CTabItem) event.getSource()).getControl();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});
		tabItem.setText(Messages2.EXPLAIN_RESULT_TAB_SUMMARY);
		tabItem.setToolTipText(Messages2.EXPLAIN_RESULT_TAB_SUMMARY);
		tabItem.setControl(tabOverview);
	}

	/**
	 * Creates the explain composite, stored in tabSummary, under the tree title.
	 */
	private void addTreeTab(CTabFolder aFolder) {
		tabSummary = new OracleExplainComposite(aFolder, SWT.NONE);

		CTabItem tabItem = new CTabItem(aFolder, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(final DisposeEvent event) {
				Control control = ((CTabItem) event.getSource()).getControl();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});
		tabItem.setText(Messages2.EXPLAIN_RESULT_TAB_TREE);
		tabItem.setToolTipText(Messages2.EXPLAIN_RESULT_TAB_TREE);
		tabItem.setControl(tabSummary);
	}

	/**
	 * テキスト概要タブ
	 * @param aFolder
	 */
	private void addOverviewTab(CTabFolder aFolder) {
		// Creates the plan text view, stored in tabTree, under the overview title.
		tabTree = new ExplainPlanTextView(aFolder, SWT.NONE);

		CTabItem tabItem = new CTabItem(aFolder, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(final DisposeEvent event) {
				Control control = ((CTabItem) event.getSource()).getControl();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});
		tabItem.setText(Messages2.EXPLAIN_RESULT_TAB_OVERVIEW);
		tabItem.setToolTipText(Messages2.EXPLAIN_RESULT_TAB_OVERVIEW);
		tabItem.setControl(tabTree);
	}

	/**
	 * テキスト詳細タブ
	 * @param aFolder
	 */
	private void addXplanTab(CTabFolder aFolder) {
		// Called only from receive, after the left folder's three fixed tabs exist, so the Xplan
		// tab is appended as the fourth.
		tabXplan = new XplanResultComposite(aFolder, SWT.NONE);

		CTabItem tabItem = new CTabItem(aFolder, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(final DisposeEvent event) {
				Control control = ((CTabItem) event.getSource()).getControl();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});
		tabItem.setText(Messages2.EXPLAIN_RESULT_TAB_XPLAN);
		tabItem.setToolTipText(Messages2.EXPLAIN_RESULT_TAB_XPLAN);
		tabItem.setControl(tabXplan);
	}

	/**
	 * Explain文章
	 * @param aFolder
	 */
	private void addRawTextTab(CTabFolder aFolder) {
		tabRawText = new ExplainSqlComposite(aFolder, SWT.NONE);

		CTabItem tabItem = new CTabItem(aFolder, SWT.TOP);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(final DisposeEvent event) {
				Control control = ((CTabItem) event.getSource()).getControl();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});
		tabItem.setText(Messages2.EXPLAIN_RESULT_TAB_RAW_TEXT);
		tabItem.setToolTipText(Messages2.EXPLAIN_RESULT_TAB_RAW_TEXT);
		tabItem.setControl(tabRawText);
	}

	/**
	 * 実行プランの条件タブ
	 * @param aFolder
	 */
	private void addGraphTab(CTabFolder aFolder) {
		tabGraph = new ExplainPredicateView(aFolder, SWT.NONE);

		CTabItem tabItem = new CTabItem(aFolder, SWT.NONE);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(final DisposeEvent event) {
				Control control = ((CTabItem) event.getSource()).getControl();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});
		tabItem.setText(Messages2.EXPLAIN_RESULT_TAB_GRAPH);
		tabItem.setToolTipText(Messages2.EXPLAIN_RESULT_TAB_GRAPH);
		tabItem.setControl(tabGraph);
	}

	/**
	 * 実行プランの条件タブ
	 * @param aFolder
	 */
	private void removeGraphTab(CTabFolder aFolder) {
		// Does nothing when the graph view was never created or the folder is empty. Otherwise it
		// scans the items for the one holding tabGraph, disposes its control and the item, clears
		// the field and stops at the first match.
		if (tabGraph == null || aFolder.getItemCount() <= 0) {
			return;
		} else {
			int number = aFolder.getItemCount();
			for (int i = 0; i < number; i++) {
				CTabItem tabItem = aFolder.getItem(i);
				if (tabItem != null && !tabItem.isDisposed()) {
					Control control = tabItem.getControl();
					if (control.equals(tabGraph)) {
						control.dispose();
						tabItem.dispose();
						tabGraph = null;
						break;
					}
				}
			}
		}
	}

	/**
	 * オブジェクトタブ
	 * @param aFolder
	 */
	private void addObjectsTab(CTabFolder aFolder) {
		objectsView = new ORAExplainDetailObjectsComposite(aFolder, SWT.NONE);
		CTabItem tabItem = new CTabItem(aFolder, SWT.TOP);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(final DisposeEvent event) {
				Control control = ((CTabItem) event.getSource()).getControl();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});
		tabItem.setText(Messages2.EXPLAIN_RESULT_TAB_OBJECTS);
		tabItem.setToolTipText(Messages2.EXPLAIN_RESULT_TAB_OBJECTS);
		tabItem.setControl(objectsView);
	}

	/**
	 * オブジェクトタブ
	 * @param aFolder
	 */
	private void removeObjectsTab(CTabFolder aFolder) {
		// Same scan as removeGraphTab, matching objectsView.
		if (objectsView == null || aFolder.getItemCount() <= 0) {
			return;
		} else {
			int number = aFolder.getItemCount();
			for (int i = 0; i < number; i++) {
				CTabItem tabItem = aFolder.getItem(i);
				if (tabItem != null && !tabItem.isDisposed()) {
					Control control = tabItem.getControl();
					if (control.equals(objectsView)) {
						control.dispose();
						tabItem.dispose();
						objectsView = null;
						break;
					}
				}
			}
		}
	}

	/**
	 * Indexタブ
	 * @param aFolder
	 */
	private void addIndexTab(CTabFolder aFolder) {
		indexView = new ORAExplainDetailIndexComposite(aFolder, SWT.NONE);

		CTabItem tabItem = new CTabItem(aFolder, SWT.TOP);
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(final DisposeEvent event) {
				Control control = ((CTabItem) event.getSource()).getControl();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});
		tabItem.setText(Messages2.EXPLAIN_RESULT_TAB_INDEX);
		tabItem.setControl(indexView);
	}

	/**
	 * Indexタブ
	 * @param aFolder
	 */
	private void removeIndexTab(CTabFolder aFolder) {
		// Same scan as removeGraphTab, matching indexView.
		if (indexView == null || aFolder.getItemCount() <= 0) {
			return;
		} else {
			int number = aFolder.getItemCount();
			for (int i = 0; i < number; i++) {
				CTabItem tabItem = aFolder.getItem(i);
				if (tabItem != null && !tabItem.isDisposed()) {
					Control control = tabItem.getControl();
					if (control.equals(indexView)) {
						control.dispose();
						tabItem.dispose();
						indexView = null;
						break;
					}
				}
			}
		}
	}

	@Override
	public void receive(ISqlAction action, Object result) {
		try {
			// Any other action or result type is ignored, and nothing is built.
			if (action instanceof ExplainSqlActionORACLE
					&& result instanceof ExplainSqlResultORA) {

				// -----------
				// ORACLEの機能

				// モデルにActionをセットします。
				explainModel.setAction(action);
				// モデルにResultをセットします。
				explainModel.setResult((ExplainSqlResultORA) result);
				// ExplainSqlResult
				ExplainSqlResultORA explainResult = (ExplainSqlResultORA) result;

				// ExplainSqlResult内のフラグセット
				updateFlags(explainResult);
				// スプリットペインの作成
				createSplitPanes(this);

				// 概要更新
				if (tabOverview != null) {
					// The tab fields used here are filled by createSplitPanes above, which needs
					// updateFlags to run first so it can pick the right-hand tabs.
					tabOverview.receive(action, result);
				}
				// サマリー更新
				if (tabSummary != null) {
					tabSummary.receive(action, result);
				}
				// ツリー更新
				if (tabTree != null) {
					tabTree.receive(action, result);
				}

				// Xplan
				// Xplanの中身を持っている/タブを作成
				if (explainResult.getXplanResult() != null) {
					// Each result with Xplan content appends a fresh Xplan tab to the left folder
					// before that tab receives the result.
					addXplanTab(leftFolder);
					tabXplan.receive(action, result);
				}

				// 詳細
				if (tabRawText != null) {
					// addRawTextTab always runs inside updateTabs, so this branch is taken after
					// createSplitPanes; tabOverview is likewise always set by populateTabs.
					tabRawText.showResult(action, result);
					// Selecting statistics rows highlights them in the SQL text composite.
					tabOverview.attachSelectionListener(tabRawText);
				}

				// 詳細ビュー更新
				updateDetailViews(action, result);

				// View自体のバックグランド
				ResourceFactory.applyThemeCompositeColor(this);
			}
		} catch (Exception e) {
			// Any exception in the block is printed and shown in an error dialog; tabs built
			// before the failure stay in place.
			e.printStackTrace();
			MessageDialog.openError(this.getShell(), Messages2.ERROR_DIALOG_TITLE,
					Messages2.EXPLAIN_ERROR_MESSAGE, e);
		}
	}

	/**
	 * 詳細ビューを更新し、選択リスナーを連携します。
	 * 
	 * @param action
	 * @param result
	 */
	private void updateDetailViews(final ISqlAction action, final Object result) {

		// For each detail view that exists, it passes the result to the view and then links
		// selection both ways. A listener wrapping the view is attached to tabSummary and
		// tabOverview so that their selections drive it. Listeners wrapping tabSummary and
		// tabOverview are added to the view so that its selection drives them back.
		if (result instanceof ExplainSqlResultORA) {
			ExplainSqlResultORA explainResult = (ExplainSqlResultORA) result;

			// テーブル更新
			if (objectsView != null) {
				objectsView.receive(action, result);

				ObjectSelectionListener listener = new ObjectSelectionListener(
						objectsView);

				if (tabSummary != null) {
					tabSummary.rebindSelectionListener(listener);

					objectsView
							.addSelectionListener(new TableTreeSelectionListener(
									tabSummary));

				}

				if (tabOverview != null) {
					tabOverview.attachSelectionListener(listener);

					objectsView
							.addSelectionListener(new TableGridSelectionListener(
									tabOverview));
				}

			}

			// 索引
			if (indexView != null) {
				indexView.receive(action, result);

				IndexDetailSelectionListener indexDetailListener = new IndexDetailSelectionListener(
						indexView);

				if (tabSummary != null) {
					tabSummary.rebindSelectionListener(indexDetailListener);

					indexView
							.addSelectionListener(new IndexTreeSelectionListener(
									tabSummary));

				}

				if (tabOverview != null) {
					tabOverview.attachSelectionListener(indexDetailListener);

					indexView
							.addSelectionListener(new IndexGridSelectionListener(
									tabOverview));
				}
			}

			// グラフ
			if (tabGraph != null) {
				// The graph view only listens; nothing is added to it to drive the other tabs
				// back.
				tabGraph.receive(action, result);

				ExplainIdSelectionListener explainLister = new ExplainIdSelectionListener(
						tabGraph);

				if (tabSummary != null) {
					tabSummary.rebindSelectionListener(explainLister);

				}

				if (tabOverview != null) {
					tabOverview.attachSelectionListener(explainLister);
				}

			}
		}
	}

	/*
	 * Flagのセット
	 */
	private void updateFlags(ExplainSqlResultORA explainResult) {
		// 分析結果有り
		hasResult = true;
		// The objects and index flags follow whether the result carries those parts; a null part
		// leaves the flag as it was.
		if (explainResult.getObjectResult() != null) {
			hasObjectResult = true;

		}
		if (explainResult.getIndexResult() != null) {
			hasIndexResult = true;
		}
	}

	@Override
	public ExplainResultModel getModel() {
		return explainModel;
	}

	/**
	 * ツリーフォーマット
	 */
	@Override
	public String getTreeText() {
		// Null until the first accepted receive has created the tabs.
		String treeStr = null;
		if (tabTree != null) {
			treeStr = tabTree.getPlanText();
		}
		return treeStr;
	}

	/**
	 * リレーションツリー
	 */
	public String getSummaryText() {
		// Likewise null before the first accepted receive.
		String summaryStr = null;
		if (tabSummary != null) {
			summaryStr = tabSummary.getCompareStr();
		}
		return summaryStr;
	}
}
