/*
 * Shows the recommended indexes of a DB2 explain result in a grid, with a read-only DDL viewer
 * beside it. receive is the entry point: an ExplainSqlActionDB2 delivering an ExplainSqlResultDB2
 * stores the action and the result and feeds the advise-index rows to the grid, whose content
 * provider builds the columns from the first non-null input. Selecting a row shows that index's
 * DDL, either cached in the explain result or fetched asynchronously, and the fetched result comes
 * back through receive under its SQL id. Right-click menus start index evaluation or pass the DDL
 * to the SQL workspace, and the mouse handlers read the action and explainResult fields that
 * receive sets.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2;

import java.sql.Clob;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.actions.GotoSQLWorkspaceAction;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoDB2;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserGridLabelProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2.ExplainSqlActionDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.db2.ExplainColumnHelpConstantsZOS;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.ObjectComposite;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * レコメンド・インデックス
 *
 */

public class ExplainDetailAdviseIndexComposite extends Composite implements ISqlActionTarget, IExplainResultSaveComposite {

	/** インデックス表示 */
	private GridTableViewer viewer;
	/**
	 * Column filter for the grid, created in setGridHeader when the first result arrives; receive
	 * packs columns through it only after setInput has built the headers.
	 */
	private TableGridColumnFilter columnInfo = null;

	/** DDL表示 */
	private StyledText styledText;

	/** SQLテキストビュアー */
	private InputTextViewer sourceViewer;

	/**
	 * Last explain action received; its connection key is reused for DDL queries, filter lookup
	 * and the workspace hand-off.
	 */
	private ExplainSqlActionDB2 action = null;
	/**
	 * Last explain result received; it supplies cached DDL, the evaluation result and the
	 * load-file check.
	 */
	private ExplainSqlResultDB2 explainResult = null;

	/**
	 * ExplainDetailAdviseIndexComposite
	 */
	public ExplainDetailAdviseIndexComposite(Composite parent, int nStyle) {
		// Uses a single-column layout with no margins so the sash fills the whole composite.
		super(parent, nStyle);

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

		initialize();
	}

	/**
	 * 画面の初期化
	 */
	private void initialize() {
		// The children are created grid first, then DDL group, and the weights below follow that
		// creation order.
		SashForm sash = new SashForm(this, SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 2;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		sash.setLayout(layout);

		// インデックス
		this.createIndexTable(sash);
		this.createDDLViewer(sash);

		// Gives 65% of the width to the index grid and 35% to the DDL viewer.
		sash.setWeights(new int[] {65, 35});
	}

	/**
	 * インデックスの表示領域作成
	 *
	 * @param parent
	 */
	private void createIndexTable(Composite parent) {

		viewer = new GridTableViewer(parent, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);
		// The content provider turns an ISqlResult into row elements and creates the column
		// headers on first input.
		viewer.setContentProvider(new IndexTableContentProvider());
		viewer.setLabelProvider(new ObjectBrowserGridLabelProvider(viewer.getGrid()));

		// テーブル要素の設定
		Grid grid = viewer.getGrid();
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		// With cell selection, showAdviseIndexDDL still reads the row through getSelectionIndex.
		grid.setCellSelectionEnabled(true);
		grid.addKeyListener(new AdminGridKeyListener());
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grid.setToolTipText(NLS_Constants.TOOLTIP_RightClick_Evaluate);

		ResourceFactory.applyGridColor(grid);
		// Left button shows the DDL of the selected row. Right button does the same and also opens
		// an evaluation popup, but only for results not loaded from a file. The popup is built
		// once and then reused.
		grid.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				super.mouseUp(e);
				Grid grid = (Grid)e.getSource();
				if (e.button == 1) {
					showAdviseIndexDDL(grid);
				} else if (e.button == 3) {
					showAdviseIndexDDL(grid);
					// A null load path means the result came from a live explain rather than a
					// saved file, so evaluation is offered only then.
					if (explainResult.getLoadFilePath() == null) {
						Menu popup = grid.getMenu();
						if (popup == null) {
							popup = new Menu(grid.getShell(), SWT.POP_UP);
							MenuItem menuItem = new MenuItem(popup, SWT.PUSH);
							menuItem.setText(NLS_Constants.LABEL_INDEX_EVALUATION);
							menuItem.addSelectionListener(new SelectionAdapter() {
								@Override
								public void widgetSelected(SelectionEvent e) {
									super.widgetSelected(e);
									// Passing true evaluates over every row instead of only the
									// selected ones.
									executeEvaluateIndexes(grid, true);
								}
							});
							grid.setMenu(popup);
							popup.setVisible(true);
						} else {
							popup.setVisible(true);
						}
					}
				}
			}
		});
	}

	/**
	 * Finds the EXPLAIN_TIME and NAME cells of the selected row by matching header text and stops
	 * once both are found. For example, with headers QUERYNO, EXPLAIN_TIME, NAME, the scan ends at
	 * the third column. DDL cached under that name is shown directly. Otherwise an async query is
	 * issued, and its result reaches receive.
	 */
	private void showAdviseIndexDDL(final Grid grid) {
		GridColumn[] columns = grid.getColumns();
		int selectionIndex = grid.getSelectionIndex();
		if (selectionIndex != -1) {
			GridItem item = grid.getItem(selectionIndex);
			String explainTime = null;
			String name = null;
			if (columns != null && columns.length > 0 && item != null) {
				for (int c = 0; c < columns.length; c++) {
					// Only the first EXPLAIN_TIME column counts, because a later match is skipped
					// once explainTime is non-null.
					if (explainTime == null && columns[c].getText().equals("EXPLAIN_TIME")) {
						explainTime = item.getText(c).trim();
					} else if (columns[c].getText().equals("NAME")) {
						name = item.getText(c).trim();
					}
					if (explainTime != null && name != null) {
						break;
					}
				}
			}
			if (explainTime != null && name != null) {
				String ddlStmt = explainResult.getAdviseIndexDDL(name);
				if (ddlStmt != null) {
					styledText.setText(SQLRealigner.realign(ddlStmt));
				}
				else {
					// These keys are the parameters used by the ExplainGetAdviseIndexDDL SQL map
					// statement, together with the login user added below.
					HashMap paramMap = new HashMap();
					paramMap.put("EXPLAIN_TIME", explainTime);
					paramMap.put("NAME", name);
					// セッションユーザ
					PluginInstance pluginInstance = PluginInstance.getInstance();
					String connectionKey = action.getConnectionKey();
					if (connectionKey != null) {
						ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
						if (connInfo != null) {
							try {
								// Prefers the SQL workspace SQLID and falls back to the connection
								// user when it is blank, then uppercases it. A failure here, such
								// as the cast, lands in the catch and shows an error dialog.
								String sessionUser = ((ConnectionInfoDB2)connInfo).getSQLWorkspaceSqlId();
								if (sessionUser == null || sessionUser.trim().length() == 0) {
									sessionUser = connInfo.getUser();
								}
								paramMap.put("__LOGIN_USER__", sessionUser.toUpperCase());

								IBatisSqlAction action = new IBatisSqlAction();
								action.setConnectionKey(connectionKey);
								action.setParameterMap(paramMap);
								// Targeting this composite routes the query result back to
								// receive, where it is recognised by its SQL id.
								action.setTarget(this);
								action.setSqlMapSession(((ConnectionInfoDB2)connInfo).getExplainSqlMapSession(action.getConnection()));
								action.setSqlId("LUW.explain.sql.ExplainGetAdviseIndexDDL");
								// Runs off the UI thread, so the DDL appears only later, when
								// receive handles the result.
								ThreadDispatcher.async(action, "getRecommendIndexDDL");
							} catch (Exception e1) {
								e1.printStackTrace();
								MessageDialog.openError(
									PluginInstance.getInstance().getPluginWindow().getShell(),
									NLS_Constants.DIALOG_Internal_Error,
									NLS_Constants.MESSAGE_Failed_Request_Column_Distribution,
									e1);
							}
						}
					}
				}
			}
		} else  {
			// With no selected row the DDL viewer is emptied.
			styledText.setText("");
		}
	}

	/**
	 * DDLの表示領域作成
	 *
	 * @param parent
	 */
	private void createDDLViewer(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 2;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		group.setLayout(layout);
		group.setText(NLS_Constants.GROUP_DDL_Statement);

		sourceViewer = new InputTextViewer(group, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		sourceViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Splits the document into comment and content partitions so SQLSyntaxConfiguration can
		// colour them differently.
		FastPartitioner partitioner = new FastPartitioner(
			new SQLSyntaxPartitionScanner(),
			new String[] { "__sql_comment", "__sql_content" });
		sourceViewer.setDocumentPartitioner(partitioner);
		sourceViewer.setCongigure(new SQLSyntaxConfiguration());

		styledText = sourceViewer.getStyledText();
		// Read-only: the DDL can only be viewed here or copied out through the popup.
		styledText.setEditable(false);
		styledText.setMargins(5, 0, 5, 0); //左,上,右,下

		// リソース
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		optionsInstance.getResourceStyleManager().addText(styledText);
		ResourceFactory.applyInputColor(styledText);
		styledText.setToolTipText(NLS_Constants.TOOLTIP_RightClick_Goto_Runner);

		// On right click, builds a single-item popup the first time and reuses it afterwards.
		styledText.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				super.mouseDown(e);
				// 右クリック検知
				if (e.button == 3) {
					Menu popup = styledText.getMenu();
					if (popup == null) {
						popup = new Menu(styledText.getShell(), SWT.POP_UP);
						MenuItem menuItem = new MenuItem(popup, SWT.PUSH);
						menuItem.setText(NLS_Constants.POPUP_GoToSQLWorkspace);
						menuItem.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								super.widgetSelected(e);
								// The text is trimmed, and an empty DDL is never sent to the
								// workspace.
								String ddlStmt = styledText.getText();
								if (ddlStmt != null) {
									ddlStmt = ddlStmt.trim();
									if (ddlStmt.length() > 0) {
										gotoRunner(ddlStmt);
									}
								}
							}
						});
						styledText.setMenu(popup);
						popup.setVisible(true);
					} else {
						popup.setVisible(true);
					}
				}
			}
		});

	}
	
	/**DDLをSQLワークスペースへ渡す（自動実行なし）*/
	private void gotoRunner(String ddlStmt) {
		// Opens the DDL in the SQL workspace on the explain action's connection without running
		// it, scheduled with asyncExec on the workbench display.
		GotoSQLWorkspaceAction gotoRunnerAction = new GotoSQLWorkspaceAction();
		gotoRunnerAction.setSqlText(ddlStmt);
		String connectionKey = action.getConnectionKey();
		gotoRunnerAction.setConnectionKey(connectionKey);
		gotoRunnerAction.setAutoRun(false);
		PluginInstance.getInstance().getPluginWindow().getWorkbench()
				.getDisplay().asyncExec(gotoRunnerAction);
	}
	
	/** 該当のStatementのインデックスの評価を実行する */
	private void executeEvaluateIndexes(Grid grid, boolean isAll) {
		// When the explain result already holds an evaluation result, it is replayed to the
		// action's target with appendResult set, and no new evaluation is started. Otherwise
		// EXPLAIN_TIME and index names are collected from the grid and handed to an
		// ObjectComposite target.
		ExplainSqlResultDB2 evaluateResult = explainResult.getEvaluateIndexesResult();
		if (action != null && action instanceof ExplainSqlActionDB2 && evaluateResult != null) {
			ExplainSqlActionDB2 evaluateAction = action;
			evaluateAction.setFirst(true);
			evaluateAction.setLast(true);
			ISqlActionTarget target = action.getTarget();
			if (target != null) {
				evaluateAction.setAppendResult(true);
				target.receive(evaluateAction, evaluateResult);
			}
		}
		else {
			GridColumn[] columns = grid.getColumns();
			GridItem[] items = null;
			ArrayList recommendIndexesName = new ArrayList();
			// isAll chooses every row, while false chooses only the selected rows.
			if (!isAll) {
				items = grid.getSelection();
			}
			else {
				items = grid.getItems();
			}
			String explainTime = null;
			if (columns != null && columns.length > 0 && items != null && items.length > 0) {
				// In isAll mode the first row's EXPLAIN_TIME breaks both loops, so
				// recommendIndexesName stays empty and only the timestamp is passed. Otherwise
				// EXPLAIN_TIME comes from the first row and each row adds its NAME. For example,
				// two selected rows named IX1 and IX2 give [IX1, IX2].
				for (int i = 0; i < items.length; i++) {
					String name = null;
					for (int c = 0; c < columns.length; c++) {
						if (explainTime == null && columns[c].getText().equals("EXPLAIN_TIME")) {
							explainTime = items[i].getText(c).trim();
							if (isAll) {break;}
						}
						if (columns[c].getText().equals("NAME")) {
							name = items[i].getText(c).trim();
						}
						if (explainTime != null && name != null) {
							break;
						}
					}
					if (isAll && explainTime != null) {break;}
					recommendIndexesName.add(name);
				}
			}
			// Evaluation needs a timestamp. In selected-rows mode it also needs at least one
			// collected name.
			if (explainTime != null &&
				(isAll || !isAll && recommendIndexesName.size() > 0)) {
				ISqlActionTarget target = action.getTarget();
				// Only an ObjectComposite target can run the evaluation; any other target is
				// ignored.
				if (target != null && target instanceof ObjectComposite) {
					ObjectComposite view = (ObjectComposite)target;
					// Passes the explain result's own time and SQL along with the grid's
					// EXPLAIN_TIME converted to a Java timestamp.
					view.evaluateIndexes(
						action,
						explainResult.getExplainTime(),
						explainResult.getOriginalSQL(),
						DateTimeUtil.getJavaTimestamp(explainTime),
						recommendIndexesName);
				}
			}
		}
		
	}
	
	// -----------------------------------------------------------
	// ISqlActionTarget
	// -----------------------------------------------------------

	public void receive(ISqlAction action, Object object) {
		// Handles two kinds of delivery: an explain action carrying the whole result, and the DDL
		// query started by showAdviseIndexDDL, which is identified by its SQL id.
		boolean isPack = false;
		if (action instanceof ExplainSqlActionDB2) {
			this.action = (ExplainSqlActionDB2)action;
			if (object instanceof ExplainSqlResultDB2) {
				this.explainResult = (ExplainSqlResultDB2)object;
				SqlResult result = explainResult.getAdviseIndexesResult();
				if (result != null) {
					// An exception shows an error dialog and null rows set an error message. In
					// both cases the grid input becomes null, which empties the grid.
					if (result.isException()) {
						MessageDialog.openError(getShell(),
							NLS_Constants.DIALOG_Internal_Exception,
							NLS_Constants.MESSAGE_Not_Received_Recommend_Index,
							result.getException());
						result = null;
					} else if (result.getRows() == null) {
						PluginInstance.getInstance().setErrorMessage(NLS_Constants.PROGRESS_ExplainDetail_1);
						result = null;
					}
					else {
						PluginInstance.getInstance().setMessage(NLS_Constants.LABEL_COMPLETED);
					}

					if (viewer != null) {
						if (result != null) {
							isPack = true;
						}
						// setInput triggers inputChanged, which creates headers and columnInfo on
						// the first non-null input, so pack below has a filter to use.
						this.viewer.setInput(result);
						if (isPack) {
							this.columnInfo.pack(viewer.getGrid());
						}
					}
				} else if (viewer != null) {
					this.viewer.setInput(null);
				}
			}
		} else if (action.getSqlId() != null && action.getSqlId().equalsIgnoreCase("LUW.explain.sql.ExplainGetAdviseIndexDDL")) {
			if (styledText != null) {
				// Clears stale DDL first, so an error or empty result leaves the viewer blank.
				styledText.setText("");
			}
			if (object instanceof SqlResult) {
				SqlResult result = (SqlResult)object;
				if (result != null) {
					if (result.isException()) {
						MessageDialog.openError(getShell(),
							NLS_Constants.DIALOG_Internal_Exception,
							NLS_Constants.MESSAGE_Not_Received_Recommend_Index_DDLInfo,
							result.getException());
					} else if (result.getRows() == null || result.getRows().size() == 0) {
						PluginInstance.getInstance().setErrorMessage(NLS_Constants.PROGRESS_ExplainDetailAdviseIndexComposite_1);
						result = null;
					}
					else {
						PluginInstance.getInstance().setMessage(NLS_Constants.LABEL_COMPLETED);
						List rows = result.getRows();
						// The DDL is the first column of the first row. A Clob is converted to
						// text, and any other value is cast to String.
						List row = (List)rows.get(0);
						Object value = row.get(0);
						if (value != null) {
							String ddlStmt = null;
							if (value instanceof Clob) {
								ddlStmt = StringUtils.getStringFromClob((Clob)value);
							}
							else {
								ddlStmt = (String)value;
							}
							if (styledText != null) {
								styledText.setText(SQLRealigner.realign(ddlStmt));
							}
						}
					}
				} else if (styledText != null) {
					styledText.setText("");
				}
			}
		}
	}

	/**
	 * Creates one movable column per header with the DS renderers and attaches tooltip text from
	 * the z/OS column help. It then fetches the column filter for this connection and hooks it to
	 * key, mouse and column-move events.
	 */
	private void setGridHeader(final GridTableViewer viewer, String [] header) {
		Grid grid = viewer.getGrid();
		for (int i = 0; i < header.length; i++) {
			GridColumn column = new GridColumn(grid, SWT.LEFT);
			column.setText(header[i]);
			column.setMoveable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());

			// Tool Tip
			String toolTip = ExplainColumnHelpConstantsZOS.getColumnToolTipText(header[i]);
			if (toolTip != null && toolTip.length() > 0) {
				// The column model is stored as column data so the tooltip text travels with each
				// column.
				DSGridColumnModel columnModel = new DSGridColumnModel(0);
				columnModel.setToolTipText(toolTip);
				column.setData(columnModel);
			}
		}
		// フィルタリング
		String connectionKey = action.getConnectionKey();
		// The filter key is the connection key plus a fixed suffix. Connection key conn1 gives
		// conn1ExplainRecommendIndexColumnList, so column settings are kept per connection.
		this.columnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter(connectionKey + "ExplainRecommendIndexColumnList", grid);
		this.columnInfo.apply(grid);
		grid.addListener(SWT.KeyUp, columnInfo);
		GridHeaderEventListener listener = new GridHeaderEventListener(viewer, SWT.DOWN, false, this.columnInfo);
		grid.addListener(SWT.MouseUp, listener);
		grid.addListener(SWT.MouseDown, listener);
		GridColumn[] columns = grid.getColumns();
		for (int i = 0; i < columns.length; i++) {
			// Each column's Move events go to the filter so that reordering reaches it.
			columns[i].addListener(SWT.Move, columnInfo);
		}
	}

	/**
	 * Supplies the result rows as grid elements and creates the headers the first time a non-null
	 * result arrives.
	 */
	class IndexTableContentProvider implements IStructuredContentProvider {
		private StructuredViewer viewer;

		public IndexTableContentProvider() {
		}

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			// Keeps the first viewer it is given and ignores any later one.
			if (viewer == null) {
				this.viewer = (StructuredViewer)v;
			}
			if (oldInput != newInput) {
				ISqlResult result = (ISqlResult)newInput;
				if (result != null) {
					// Headers are built only while the grid has no columns, so later results reuse
					// the first result's column set.
					if (((GridTableViewer)viewer).getGrid().getColumnCount() == 0) {
						// 列ヘッダの設定
						setGridHeader((GridTableViewer)viewer, result.getColumnsArray());
					}
				}
			}
		}

		public void dispose() {
			viewer = null;
		}

		public Object[] getElements(Object parent) {
			ISqlResult result = (ISqlResult)parent;
			if (result != null) {
				List rows = result.getRows();
				// Each row list becomes one grid element. A null input returns null instead of an
				// empty array.
				return rows.toArray();
			}
			return null;
		}

		public void propertyChange(PropertyChangeEvent event) {
			viewer.getControl();
		}

	}

	/**
	 * Returns a single entry holding the grid viewer for saving, or an empty map if the viewer
	 * does not exist.
	 */
	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();
		if (this.viewer != null) {
			saveData.put("", this.viewer);
		}
		return saveData;
	}

	/**
	 * The saved section is titled with the recommended-index label.
	 */
	public String getSaveTitle() {
		return NLS_Constants.LABEL_RECOMMENDED_INDEX;
	}

}
