/*
 * Shows the file systems behind the tablespaces of one connection: a tablespace filter combo, a
 * search-time label and a refresh button on top, a file-system grid beside a stacked used/free bar
 * chart, and a details group with a container grid and a pie chart. Every query is started with
 * ThreadDispatcher.async, and receive handles each result by checking the SQL id of the finished
 * action. setConnectionKey loads the tablespace names into the combo, execute loads the file
 * systems (filtered unless "ALL" is selected), and choosing a file-system row loads its
 * containers. Values stored by setParameter take effect only when a later tablespace-list or
 * file-system result arrives, so it must be called before those queries return.
 */
package org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.tablespaceManager.composite.TablespaceManagerComposite;
import org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace.header.FileSystemHeader;
import org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace.header.FileSystem_ContainerHeader;
import org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace.model.FileSystemDetailModel;
import org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace.model.FileSystemMainModel;
import org.zendarex.develop.framework.util.DateUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.ui.chart.chart.CategoryPlotChart;
import org.zendarex.ui.chart.chart.Chart;
import org.zendarex.ui.chart.chart.model.CategoryPlotModel;
import org.zendarex.ui.chart.chart.model.CategoryPlotSeries;
import org.zendarex.ui.chart.chart.model.PieModel;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class FileSystemComposite extends TablespaceManagerComposite {
	/**
	 * Distinct view IDs handed to setGridHeader in applyColumnFilter, one for each of the two
	 * grids.
	 */
	private static final String	FS_FS_VIEW_ID			= "FS_FS_VIEW_ID";
	private static final String	FS_CONTAINER_VIEW_ID	= "FS_CONTAINER_VIEW_ID";

	/** Search Time */
	private Label				searchTimeLabel;

	private Button				refreshButton;

	private Combo				tbspCombo;

	/**
	 * Tablespace name preset by setParameter; if it appears in the loaded tablespace list, the
	 * combo is set to it and both the combo and the refresh button are disabled.
	 */
	private String				tbspParamName;
	/**
	 * File-system ID preset by setParameter; after every file-system result its row is colored and
	 * its containers are queried again.
	 */
	private Object				fsParamID;

	private GridTableViewer		fsViewer;

	private CategoryPlotChart	fsBarChart;

	private Group				detailGroup;
	private GridTableViewer		containerViewer;

	private Chart				pieChart;

	public FileSystemComposite(Composite parent, int style) {
		super(parent, style);

		// Layout
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 2;
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		setLayout(layout);
		setLayoutData(layoutData);

		// Comboボタン・更新ボタンコンポジット
		layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 3;
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		// tablespace選択リスト
		{
			// Index 0 is always "ALL", which execute treats as no filter; receive rebuilds the
			// list but re-adds "ALL" first.
			tbspCombo = new Combo(composite, SWT.READ_ONLY);
			tbspCombo.setLayout(new GridLayout(1, false));
			tbspCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
			tbspCombo.add("ALL");
			tbspCombo.select(0);
			tbspCombo.setToolTipText(NLS_Constants.LABEL_TABLESPACE);
			tbspCombo.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					// Every selection reruns the full file-system query with the new filter.
					execute();
				}

				// Default selection is ignored, so only widgetSelected starts a query.
				public void widgetDefaultSelected(SelectionEvent e) {
				}

			});
			ResourceFactory.applyFont(tbspCombo, "BASE_TEXT_FONT");
		}

		// Search Time 表示用ラベル
		{
			searchTimeLabel = new Label(composite, SWT.NONE);
			searchTimeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
			searchTimeLabel.setText(SEARCH_TIME_MESSAGE);
			ResourceFactory.applyFont(searchTimeLabel, "BASE_TEXT_FONT");
		}

		// Refresh Button
		{
			refreshButton = new Button(composite, SWT.PUSH);
			refreshButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
			refreshButton.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/Refresh_16.png"));
			refreshButton.setToolTipText(NLS_Constants.LABEL_REFRESH);
			refreshButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					super.widgetSelected(e);
					// Refresh reruns execute with whatever tablespace the combo currently shows.
					execute();
				}
			});
		}

		// コンボボタンの背景色を変更
		ResourceFactory.applyColor(composite, ColorFactory.getInstance().getColor(
				"ColorThemeUnknownCompositeBG2"), true);

		// 上欄・下欄を分けるSashForm
		final SashForm sashForm = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// 表・グラフを分けるSashForm
		final SashForm topSashForm = new SashForm(sashForm, SWT.HORIZONTAL | SWT.SMOOTH);
		topSashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The sash width is set through the public field on this instance, not through a setter.
		topSashForm.SASH_WIDTH = 5;

		// ファイルシステム一覧
		fsViewer = createGridTableViewer(topSashForm, NLS_Constants.LABEL_FileSystem);
		// Selecting a single row here is what starts the container query for the details pane.
		fsViewer.addSelectionChangedListener(new FileSystemSelectionChangeListener());

		// ファイルシステムサイズグラフ
		fsBarChart = createBarLineChart(topSashForm, NLS_Constants.CHART_FS_ID_Size);
		fsBarChart.setLegendPos((short) 0, (short) 1);
		fsBarChart.setLegendVisible(true);

		// ファイルシステム詳細コンポジット
		detailGroup = new Group(sashForm, SWT.NULL);
		// The details group is the lower pane of the vertical sash, below the grid and the bar
		// chart.
		detailGroup.setText(NLS_Constants.GROUP_Details);
		detailGroup.setLayout(new GridLayout(1, false));
		ResourceFactory.applyFont(detailGroup, "BASE_TEXT_FONT");

		// コンテナ一覧・コンテナグラフを分けるSashForm
		final SashForm downSashForm = new SashForm(detailGroup, SWT.HORIZONTAL | SWT.SMOOTH);
		downSashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		downSashForm.SASH_WIDTH = 5;

		// コンテナ一覧
		containerViewer = createGridTableViewer(downSashForm, NLS_Constants.LABEL_CONTAINER);

		// コンテナグラフ
		pieChart = createPieChart(downSashForm, NLS_Constants.CHART_FS_Used);
		pieChart.setLegendPos((short) 1, (short) 2);
	}

	/**
	 * Clears all four views first, so earlier data is not shown while the new query runs, stamps
	 * the search time, then starts the query; the result comes back in receive under
	 * "tbsp.manager.fs.filesystem.luw". Errors while building the query open an error dialog.
	 */
	public void execute() {
		try {
			/* 画面初期化 */
			initUI();

			// Update query start time
			searchTimeLabel.setText(SEARCH_TIME_MESSAGE + DateUtils.getNowTime("yyyy-MM-dd HH:mm:ss"));
			// Re-layout is needed because the label's text length changes and the label does not
			// grab extra space.
			searchTimeLabel.getParent().layout();

			// ﾊﾟﾗﾒｰﾀの作成
			HashMap param = new HashMap();

			// Selecting "TS1" puts TBSPACE_NAME=TS1 into the map; with "ALL", or a disposed or
			// empty combo, the map stays empty and the query is sent without TBSPACE_NAME.
			if (this.tbspCombo != null && !this.tbspCombo.isDisposed() && tbspCombo.getItemCount() > 0
					&& !tbspCombo.getText().equals("ALL")) {
				param.put("TBSPACE_NAME", this.tbspCombo.getText());
			}

			// SQL実行
			IBatisSqlAction action = getNewSqlAction();
			action.setParameterMap(param);
			action.setSqlId("tbsp.manager.fs.filesystem.luw");
			ThreadDispatcher.async(action, "Get File System Info.");

		} catch (Exception e) {
			MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Internal_Exception, e
					.getMessage());
		}
	}

	/**
	 * KindOfDBをセットする
	 */
	public void setConnectionKey(String connectionKey) {
		try {
			// The parent's connection key is set before any label provider is updated or any query
			// is created.
			super.setConnectionKey(connectionKey);

			ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
			// With no connection info the label providers keep their current database kind, but
			// the tablespace-list query is still sent.
			if (connInfo != null) {
				IBaseLabelProvider baseProvider = fsViewer.getLabelProvider();
				if (baseProvider instanceof DSGridTableLabelProvider) {
					((DSGridTableLabelProvider) baseProvider).setKindOfDB(connInfo.getKindOfDB());
				}
				baseProvider = containerViewer.getLabelProvider();
				if (baseProvider instanceof DSGridTableLabelProvider) {
					((DSGridTableLabelProvider) baseProvider).setKindOfDB(connInfo.getKindOfDB());
				}
			}

			// No parameter map is set, so the tablespace list is queried for the whole connection;
			// receive fills the combo from it.
			IBatisSqlAction action = getNewSqlAction();
			action.setSqlId("tbsp.manager.fs.filesystem.tbsp.list.luw");
			ThreadDispatcher.async(action, "Get File System Info.");
		} catch (Exception e) {
			MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Internal_Exception, e
					.getMessage());
		}
	}

	protected void applyColumnFilter() {
		// Builds new header column maps on every call and applies one to each grid under its own
		// view ID.
		setGridHeader(FS_FS_VIEW_ID, fsViewer, new FileSystemHeader().getColInfoHashMap());
		setGridHeader(FS_CONTAINER_VIEW_ID, containerViewer, new FileSystem_ContainerHeader()
				.getColInfoHashMap());
	}

	/**
	 * 画面初期化
	 */
	private void initUI() {
		// ファイルシステム一覧
		fsViewer.setInput(null);

		// ファイルシステムサイズグラフ
		setSizeChartModel(null);

		// コンテナ一覧
		containerViewer.setInput(null);

		// コンテナグラフ
		pieChart.setModel(new PieModel());
		// setSizeChartModel(null) above has already replaced the bar chart with empty series; the
		// pie chart gets an empty model and is redrawn the same way.
		pieChart.repaint();
	}

	/**
	 * 処理結果の受信
	 */
	public void receive(ISqlAction action, Object object) {
		// Results that are null or not a SqlResult are dropped without any message.
		if ((object == null) || !(object instanceof SqlResult)) {
			return;
		}

		SqlResult result = (SqlResult) object;

		// A failed query of any kind opens an error dialog and clears every view, but the combo
		// keeps its earlier items.
		if (result.getException() != null) {
			MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Internal_Exception,
					result.getException());
			initUI();
		} else if ((result.getRows() == null) || result.getRows().size() <= 0) {
			// An empty result is also reported with a dialog and clears the views; for the
			// tablespace list this leaves the combo unchanged.
			MessageDialog.openError(getShell(), NLS_Constants.LABEL_DATANOTFOUND, NLS_Constants.TEXT_DATANOTFOUND);
			initUI();
		} else {
			if (action.getSqlId().equals("tbsp.manager.fs.filesystem.luw")) {
				FileSystemMainModel mainModel = new FileSystemMainModel(result);
				fsViewer.setInput(mainModel.getFsViewerResult());

				// Main部分のテーブルで選択された行を色つける
				if (fsParamID != null) {
					// The preset ID is reapplied on every refresh, so its row is colored again and
					// its containers are queried again each time.
					setGridTableRowColor(fsViewer, FileSystemHeader.FS_ID, fsParamID);
					executeDetails(fsParamID);
				}
				// Columns are packed after setInput so their widths fit the new rows.
				GridUtils.packColumns(fsViewer.getGrid());

				setSizeChartModel(mainModel.getFsChartResult());

			} else if (action.getSqlId().equals("tbsp.manager.fs.filesystem.continer.luw")) {
				FileSystemDetailModel mainModel = new FileSystemDetailModel(result);
				// Container rows and pie data both come from the same detail result, so the grid
				// and the chart stay consistent.
				containerViewer.setInput(mainModel.getContainerResult());
				GridUtils.packColumns(containerViewer.getGrid());
				pieChart.setModel(mainModel.getPieChartData());
				pieChart.repaint();
			} else if (action.getSqlId().equals("tbsp.manager.fs.filesystem.tbsp.list.luw")) {
				// Rebuilds the combo as "ALL" followed by the first column of each row; rows that
				// are not Lists, or are empty, are skipped. Rows ["SYSCATSPACE"] and
				// ["USERSPACE1"] give ALL, SYSCATSPACE, USERSPACE1. The first column must be a
				// String.
				Iterator iter = result.getRows().iterator();
				Object obj = null;
				tbspCombo.removeAll();
				tbspCombo.add("ALL");
				while (iter.hasNext()) {
					obj = iter.next();
					if (obj instanceof List) {
						if (((List) obj).size() > 0)
							tbspCombo.add((String) ((List) obj).get(0));
					}
				}
				// A preset name that is not in the list is ignored, and the combo goes back to
				// "ALL", losing any earlier selection.
				if ((tbspParamName != null) && (tbspCombo.indexOf(tbspParamName) != -1)) {
					tbspCombo.select(tbspCombo.indexOf(tbspParamName));
					tbspCombo.setEnabled(false);
					refreshButton.setEnabled(false);
				} else {
					tbspCombo.select(0);
				}
				tbspCombo.getParent().layout();
				// Return right away, since the tablespace list has nothing to show in the grids or
				// charts.
				return;
			}
		}
	}

	/**
	 * Builds a new model on every call, with one category for each row and two stacked series. A
	 * row ["FS1", 40, 60] adds category FS1 with 40 used stacked on 60 free. Column 0 must be a
	 * String and columns 1–2 Numbers. With null, both series are empty and the chart is blank.
	 */
	private void setSizeChartModel(List chartResult) {
		// グラフ要素をセット
		CategoryPlotModel stackedBarChartModel = new CategoryPlotModel();

		stackedBarChartModel.removeAllSeries();

		ArrayList elements = new ArrayList();

		CategoryPlotSeries barSeries1 = new CategoryPlotSeries(NLS_Constants.LABEL_USED_SPACE,
				NLS_Constants.LABEL_USED_SPACE);
		barSeries1.setSeriesType(CategoryPlotSeries.STACKED_BAR);
		barSeries1.setParentYAxis(CategoryPlotSeries.Y_AXIS_LEFT);
		CategoryPlotSeries barSeries2 = new CategoryPlotSeries(NLS_Constants.CHART_ITEM_FREE_SIZE,
				NLS_Constants.CHART_ITEM_FREE_SIZE);
		barSeries2.setSeriesType(CategoryPlotSeries.STACKED_BAR);
		barSeries2.setParentYAxis(CategoryPlotSeries.Y_AXIS_LEFT);

		if (chartResult != null) {
			Iterator iter = chartResult.iterator();
			while (iter.hasNext()) {
				Object obj = iter.next();
				if (obj instanceof List) {
					List row = (List) obj;
					String fsID = (String) row.get(0);
					double value1 = ((Number) row.get(1)).doubleValue();
					double value2 = ((Number) row.get(2)).doubleValue();

					elements.add(fsID);
					// Values are inserted in row order, so each value's index lines up with its
					// category in elements.
					barSeries1.insertValue(value1);
					barSeries2.insertValue(value2);
				}
			}
		}
		stackedBarChartModel.putSeries(barSeries1.getKey(), barSeries1);
		stackedBarChartModel.putSeries(barSeries2.getKey(), barSeries2);
		stackedBarChartModel.setCategoryElements(elements);
		fsBarChart.setModel(stackedBarChartModel);
		fsBarChart.repaint();
	}

	/**
	 * preSelectionRow blocks repeat queries: choosing a row that equals the last one, including an
	 * identical row after a refresh, does nothing.
	 */
	private class FileSystemSelectionChangeListener implements ISelectionChangedListener {
		private List	preSelectionRow	= null;

		public void selectionChanged(SelectionChangedEvent event) {
			if ((event.getSelection() instanceof StructuredSelection) && (event.getSource() instanceof GridTableViewer)) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				// A multi-row selection, an empty selection or a non-List element clears the
				// memory, so the next single selection always queries.
				if ((selection.getFirstElement() instanceof List) && (selection.size() == 1)) {
					List selectionRow = (List) selection.getFirstElement();
					if ((preSelectionRow == null) || !(preSelectionRow.equals(selectionRow))) {
						preSelectionRow = selectionRow;
						if (event.getSource() instanceof GridTableViewer) {
							GridTableViewer viewer = (GridTableViewer) event.getSource();
							if (viewer.getGrid() == null)
								return;
							// Finds the FS_ID column by its header text and reads the value at
							// that column's index in the row, so row element order must match
							// column order; with no such column, nothing is queried.
							GridColumn[] gridColumns = viewer.getGrid().getColumns();
							// 行の要素カラムを取得する
							Object fs_ID = null;
							for (int i = 0; i < gridColumns.length; i++) {
								String colText = gridColumns[i].getText();
								if (colText.equals(FileSystemHeader.FS_ID)) {
									fs_ID = selectionRow.get(i);
									break;
								}
							}
							if (fs_ID != null) {
								executeDetails(fs_ID);
							}
						}
					}
				} else {
					preSelectionRow = null;
				}
			}
		}
	}

	/**
	 * Sends the container query for one file system; receive handles the result under
	 * "tbsp.manager.fs.filesystem.continer.luw", and errors here open a dialog.
	 */
	private void executeDetails(Object fs_ID) {
		try {
			// パラメータを作成
			HashMap param = new HashMap();
			param.put("FS_ID", fs_ID);

			IBatisSqlAction action = getNewSqlAction();
			action.setSqlId("tbsp.manager.fs.filesystem.continer.luw");
			action.setParameterMap(param);
			ThreadDispatcher.async(action, "Get File System Container Info.");
		} catch (Exception e) {
			MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Internal_Exception, e
					.getMessage());
		}
	}

	/**
	 * Only stores the values; the tablespace name is applied when the next tablespace list
	 * arrives, and the ID when the next file-system result arrives.
	 */
	public void setParameter(String tbspName, Object fs_ID) {
		this.tbspParamName = tbspName;
		this.fsParamID = fs_ID;
	}
}
