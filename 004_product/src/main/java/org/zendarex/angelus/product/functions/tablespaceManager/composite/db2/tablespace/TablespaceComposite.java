/*
 * Shows DB2 tablespace usage: a tablespace grid above a details area with a partition-group pie
 * chart, a buffer pool grid and a per-partition used-ratio bar chart. execute clears every pane
 * and starts two async SQL actions, and receive routes each returning result by its SQL id.
 * Selecting one tablespace row highlights its buffer pool row and starts a third query, whose
 * result fills the bar chart. The radio buttons rebuild the tablespace columns from the cached
 * TablespaceModel without querying again. Right-click menus forward to the listener given through
 * setNavigationListener.
 */
package org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace;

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
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.tablespaceManager.composite.TablespaceManagerComposite;
import org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace.header.BufferpoolHeader;
import org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace.header.TablespaceHeader;
import org.zendarex.angelus.product.functions.tablespaceManager.composite.db2.tablespace.model.TablespaceModel;
import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.zendarex.develop.framework.util.DateUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.nebula.grid.DSGridTableViewer;
import org.zendarex.develop.plugin.nebula.grid.DSGridTotalComposite;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.nebula.grid.providers.DSListContentProvider;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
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
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class TablespaceComposite extends TablespaceManagerComposite {
	
	/**
	 * View id passed to setGridHeader for the buffer pool grid; the tablespace grid is set up with
	 * a null id instead.
	 */
	private static final String TBSP_BP_VIEW_ID	= "TBSP_BP_VIEW_ID";
	/**
	 * Receives the selection of every popup menu item on both grids. Each item carries its grid as
	 * data, and its text tells which action was chosen. Items take this value when the menu is
	 * first built, so it has to be set through setNavigationListener before the first right-click;
	 * SWT rejects a null selection listener.
	 */
	private SelectionListener	navigationListener = null;
	
	private Label					searchTimeLabel;
	private Button					refreshButton;

	private GridTableViewer	tbspViewer;
	private GridTableViewer	bufferPoolViewer;
	
	private Chart			partitionGroupPie;
	private CategoryPlotChart usedRatioBarChart;
	/**
	 * Column filter currently hooked to the tablespace grid for MouseUp and KeyUp. It is kept so
	 * those listeners can be detached before the columns are rebuilt. It stays null until the
	 * first tablespace result arrives.
	 */
	private TableGridColumnFilter	tbspColumnInfo;
	
	/** 사용율 */
	private Button			usedRatioBtn;
	/** 사용용량 */
	private Button			usedSizeBtn;
	
	/** tbsp정보 */
	private TablespaceModel tbspModel;
	
	/**
	 * Builds the whole view once. A title row holds the search time label and a refresh button
	 * that reruns execute. Below it, a vertical sash puts the tablespace grid above a Details
	 * group. That group splits vertically again: its top is a horizontal sash with the pie chart
	 * and buffer pool grid, and its bottom is the used-ratio bar chart.
	 */
	public TablespaceComposite(Composite parent, int style) {
		super(parent, style);
		// ---------------------
		// Set LayoutManager
		// ---------------------
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 2;
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.setLayout(gridLayout);
		this.setLayoutData(gridData);
		// --------------------------------------------------------------------------
		// Title
		// --------------------------------------------------------------------------
		gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 3;

		Composite titleComposite = new Composite(this, SWT.NONE);
		titleComposite.setLayout(gridLayout);
		titleComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		// Search Time Label
		searchTimeLabel = new Label(titleComposite, SWT.NONE);
		searchTimeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		// Starts with the bare prefix; execute appends the query time each run.
		searchTimeLabel.setText(SEARCH_TIME_MESSAGE);
		ResourceFactory.applyFont(searchTimeLabel, "BASE_TEXT_FONT");

		// Refresh Button
		refreshButton = new Button(titleComposite, SWT.PUSH);
		refreshButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		refreshButton.setImage(PluginInstance.getInstance().getImage("icons/angelus/major/Refresh_16.png"));
		refreshButton.setToolTipText(NLS_Constants.LABEL_REFRESH);
		refreshButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				execute();
			}
		});
		ResourceFactory.applyColor(titleComposite, 
				ColorFactory.getInstance().getColor("ColorThemeUnknownCompositeBG2"), true);
		
		
		// --------------------------------------------------------------------------
		// Create SashForm
		// --------------------------------------------------------------------------
		SashForm mainSashForm = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
		mainSashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// --------------------------------------------------------------------------
		// Tablespace Grid
		// --------------------------------------------------------------------------
		tbspViewer = createTbspGridTableViewer(mainSashForm, NLS_Constants.LABEL_TABLESPACE);
		// --------------------------------------------------------------------------
		// Details (Partition Group, Buffer Pool, Used Ratio)
		// --------------------------------------------------------------------------
		Group compositeDetails = new Group(mainSashForm, SWT.NONE);
		compositeDetails.setText(NLS_Constants.GROUP_Details);
		compositeDetails.setLayout(new GridLayout(1, false));
		ResourceFactory.applyFont(compositeDetails, "BASE_TEXT_FONT");

		SashForm detailsSashForm = new SashForm(compositeDetails, SWT.VERTICAL | SWT.SMOOTH);
		detailsSashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// SASH_WIDTH is a public field of SashForm, read when the sashes are laid out.
		detailsSashForm.SASH_WIDTH = 5;
		
		SashForm detailLeftSashForm = new SashForm(detailsSashForm, SWT.HORIZONTAL | SWT.SMOOTH);
		detailLeftSashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		detailLeftSashForm.SASH_WIDTH = 5;
		/** PartitionGroup Pie차트 */
		partitionGroupPie = createPieChart(detailLeftSashForm, NLS_Constants.TEXT_PartitionGroupUsedRatio);
		partitionGroupPie.setLegendPos((short) 3, (short) 1);
		/** BufferPool 정보 */
		bufferPoolViewer = createGridTableViewer(detailLeftSashForm, "BufferPool");
		// BufferPool에 대한 Context Menu 설정
		bufferPoolViewer.getGrid().addMouseListener(new BpNavigationListener());
		// SWT needs one weight per child control, here the pie chart (55) and the buffer pool grid
		// (45); a different array length is rejected.
		detailLeftSashForm.setWeights(new int[]{55, 45});
		/** 선택된 테이블스페이스에 대한 사용율 차트 */
		usedRatioBarChart = createBarLineChart(detailsSashForm, NLS_Constants.LABEL_USED_RATIO);
		usedRatioBarChart.setYLeftTitleVisible(true);
	}
	
	/**
	 * 테이블스페이스 Grid 생성용
	 */
	protected GridTableViewer createTbspGridTableViewer(Composite parent, String title) {
		// --------------------------------------------------------------------------
		// Composite
		// --------------------------------------------------------------------------
		Composite composite = new Composite(parent, SWT.NONE);

		// A zero-margin column stacks the title row on top of the grid.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// --------------------------------------------------------------------------
		// Title
		// --------------------------------------------------------------------------
		Composite titleComposite = new Composite(composite, SWT.NONE);
		// Four columns hold the square icon, the title, and the two radio buttons. With a null
		// title only the buttons are created, so they fill the first two cells.
		GridLayout titleLayout = new GridLayout(4, false);
		titleLayout.marginHeight = 0;
		titleLayout.marginWidth = 0;
		titleLayout.verticalSpacing = 0;
		titleLayout.horizontalSpacing = 2;
		titleComposite.setLayout(titleLayout);
		titleComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// The icon and title label are skipped together when no title is given.
		if(title != null) {
			Label label = new Label(titleComposite, SWT.None);
			label.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/Square.png"));
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

			label = new Label(titleComposite, SWT.None);
			label.setText(title);
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			ResourceFactory.applyFont(label, "BASE_HEADER_FONT");
		}
		
		// 사용율 / 사용공간
		ButtonSelectionAdapter buttonSelectionAdapter = new ButtonSelectionAdapter();
		// The two radio buttons share a parent, so SWT keeps exactly one selected. Selecting one
		// also fires a deselection event on the other, which the adapter filters out. The grab
		// flag on this button pushes both buttons to the right edge.
		usedRatioBtn = new Button(titleComposite, SWT.RADIO);
		usedRatioBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		usedRatioBtn.setText(NLS_Constants.LABEL_USED_RATIO);
		// Ratio mode is the default; receive and the adapter read usedRatioBtn.getSelection() to
		// choose which columns the model and header show.
		usedRatioBtn.setSelection(true);
		ResourceFactory.applyFont(usedRatioBtn, "BASE_TEXT_FONT");
		usedRatioBtn.addSelectionListener(buttonSelectionAdapter);
		
		usedSizeBtn = new Button(titleComposite, SWT.RADIO);
		usedSizeBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		usedSizeBtn.setText(NLS_Constants.LABEL_USED_SPACE);
		usedSizeBtn.addSelectionListener(buttonSelectionAdapter);
		ResourceFactory.applyFont(usedSizeBtn, "BASE_TEXT_FONT");
		
		// --------------------------------------------------------------------------
		// DataViewer
		// --------------------------------------------------------------------------
		DSGridTableViewer viewer = new DSGridTableViewer(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI
				| SWT.FULL_SELECTION | SWT.BORDER);
		
		viewer.setContentProvider(new DSListContentProvider());
		viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getGrid(),	(String) OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT")));
		// Filter 설정
		TableGridColumnFilter columnInfo = new TableGridColumnFilter(viewer.getControl());
		columnInfo.apply(viewer.getControl());
		// Grid 설정
		Grid grid = viewer.getGrid();

		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Cell selection lets single cells be picked rather than whole rows only.
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		// 키 이벤트 설정
		grid.addKeyListener(new AdminGridKeyListener());

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		grid.setLayoutData(gridData);
		// Row headers are shown on the tablespace grid.
		grid.setRowHeaderVisible(true);

		ResourceFactory.applyGridColor(grid);
		ResourceFactory.applyFont(grid, "BASE_TEXT_FONT");

		return viewer;
	}

	/**
	 * Builds the same kind of title row as the tablespace grid, but the radio buttons are created
	 * only when a title is given. Below it is a DSGridTotalComposite whose data viewer and total
	 * viewer each get their own list content provider and a label provider using the configured
	 * date-time format.
	 */
	@Override
	protected DSGridTotalComposite createTotalTableComposite(Composite parent, String title) {
		// --------------------------------------------------------------------------
		// Composite
		// --------------------------------------------------------------------------
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// --------------------------------------------------------------------------
		// Title
		// --------------------------------------------------------------------------
		Composite titleComposite = new Composite(composite, SWT.NONE);
		gridLayout = new GridLayout(4, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 2;
		titleComposite.setLayout(gridLayout);
		titleComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		if(title != null) {
			Label label = new Label(titleComposite, SWT.None);
			label.setImage(PluginInstance.getInstance().getImage("icons/angelus/common/Square.png"));
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

			label = new Label(titleComposite, SWT.None);
			label.setText(title);
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			ResourceFactory.applyFont(label, "BASE_HEADER_FONT");
			
			// 사용율 / 사용공간
			ButtonSelectionAdapter buttonSelectionAdapter = new ButtonSelectionAdapter();
			// When this runs, it rebinds the usedRatioBtn and usedSizeBtn fields to these new
			// buttons, and receive and the adapter read those fields afterwards.
			usedRatioBtn = new Button(titleComposite, SWT.RADIO);
			usedRatioBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
			usedRatioBtn.setText(NLS_Constants.LABEL_USED_RATIO);
			usedRatioBtn.setSelection(true);
			usedRatioBtn.addSelectionListener(buttonSelectionAdapter);
			ResourceFactory.applyFont(usedRatioBtn, "BASE_TEXT_FONT");
			
			usedSizeBtn = new Button(titleComposite, SWT.RADIO);
			usedSizeBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
			usedSizeBtn.setText(NLS_Constants.LABEL_USED_SPACE);
			usedSizeBtn.addSelectionListener(buttonSelectionAdapter);
			ResourceFactory.applyFont(usedSizeBtn, "BASE_TEXT_FONT");
		}

		// --------------------------------------------------------------------------
		// DataViewer
		// --------------------------------------------------------------------------
		DSGridTotalComposite totalComposite = new DSGridTotalComposite(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI
				| SWT.FULL_SELECTION | SWT.BORDER);
		totalComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		GridTableViewer dataViewer = totalComposite.getDataViewer();
		dataViewer.setContentProvider(new DSListContentProvider());
		dataViewer.setLabelProvider(new DSGridTableLabelProvider(dataViewer.getGrid(),	(String) OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT")));
		
		ResourceFactory.applyGridColor(dataViewer.getGrid());
		ResourceFactory.applyFont(dataViewer.getGrid(), "BASE_TEXT_FONT");

		GridTableViewer totalViewer = totalComposite.getTotalViewer();
		totalViewer.setContentProvider(new DSListContentProvider());
		totalViewer.setLabelProvider(new DSGridTableLabelProvider(totalViewer.getGrid(),	(String) OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT")));
		// Only the total viewer gets cell selection enabled here.
		totalViewer.getGrid().setCellSelectionEnabled(true);

		ResourceFactory.applyGridColor(totalViewer.getGrid());
		ResourceFactory.applyFont(totalViewer.getGrid(), "BASE_TEXT_FONT");
		
		return totalComposite;
	}

	/**
	 * 그리드 컬럼 및 리스너 설정
	 */
	@Override
	protected void applyColumnFilter() {
		/** Tablespace Info. */
		LinkedHashMap<String, ColumnHeaderInfo> colHeaderInfoMap = new TablespaceHeader().getColInfoHashMap(null, true);
		
		// Grid Column 설정
		setGridHeader(null, tbspViewer, colHeaderInfoMap);
		// 선택 변화에 대한 리스너 설정
		tbspViewer.addSelectionChangedListener(new TbspSelectionChangeListener());
		// The initial tablespace columns come from TablespaceHeader with no result columns and
		// ratio mode on; receive later replaces them. The selection listener drives the buffer
		// pool highlight and the detail query, and the mouse listener builds the right-click menu.
		tbspViewer.getGrid().addMouseListener(new TbspNavigationListener());
		
		/** BufferPool Info. */
		setGridHeader(TBSP_BP_VIEW_ID, bufferPoolViewer, new BufferpoolHeader().getColInfoHashMap());
	}
	
	@Override
	public void execute() {
		try {
			initUI();
			// 조회시간 설정
			searchTimeLabel.setText(SEARCH_TIME_MESSAGE + DateUtils.getNowTime("yyyy-MM-dd HH:mm:ss"));
			// The label text grows, so the parent is re-laid out; otherwise the right-aligned
			// label keeps its old width and the time can be clipped.
			searchTimeLabel.getParent().layout();
			// 데이터 가져오기 수행
			IBatisSqlAction action = getNewSqlAction();
			action.setSqlId("tbsp.manager.tbsp.tbsp.luw");
			ThreadDispatcher.async(action, "Get Tablespace Info.");
			
			action = getNewSqlAction();
			action.setSqlId("tbsp.manager.tbsp.bufferpool.luw");
			ThreadDispatcher.async(action, "Get Bufferpool Info.");
		} catch (Exception e) {
			MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Internal_Exception, e.getMessage());
		}
	}
	
	/**
	 * Resets to an empty state: both grids lose their input, the pie chart gets an empty model,
	 * and the bar chart gets a model with no series.
	 */
	private void initUI() {
		tbspViewer.setInput(null);
		bufferPoolViewer.setInput(null);
		partitionGroupPie.setModel(new PieModel());
		setUsedRatioBarChartModel(null);
	}
	
	/**
	 * Builds a new bar model on every call. Each result row with at least two cells adds a
	 * category named "DP" plus the first cell and a bar whose value is the second cell cast to
	 * Double. For example, the row [0, 42.5] becomes category "DP0" with a bar of 42.5. Rows with
	 * fewer cells are skipped. A null result yields only the axis title and maximum, with no
	 * series.
	 */
	private void setUsedRatioBarChartModel(SqlResult result) {
		CategoryPlotModel barChartModel = new CategoryPlotModel();
		barChartModel.removeAllSeries();
		barChartModel.setYLeftTitle("(%)");
		
		CategoryPlotSeries barSeries1 = new CategoryPlotSeries(NLS_Constants.LABEL_USED_RATIO, NLS_Constants.LABEL_USED_RATIO);
		barSeries1.setSeriesType(CategoryPlotSeries.BAR);
		barSeries1.setParentYAxis(CategoryPlotSeries.Y_AXIS_LEFT);
		
		ArrayList<String> elements = new ArrayList<String>();
		
		if(result != null && result.getRows() != null ) {
			Iterator iter = result.getRows().iterator();
			List row;
			while(iter.hasNext()) {
				row = (List) iter.next();
				if(row.size() > 1) {
					elements.add("DP" + row.get(0));
					// The cast requires the query to return this column as a Double; any other
					// type throws ClassCastException here.
					barSeries1.insertValue((Double) row.get(1));
				}
			}
			// The series is added even when every row was skipped, so a non-null result with short
			// rows gives an empty series.
			barChartModel.putSolidBarSeries(barSeries1.getKey(), barSeries1);
			barChartModel.setCategoryElements(elements);
		}

		// The left axis is fixed at 0–100, matching the "(%)" title, so bars from different
		// selections stay comparable.
		barChartModel.setYLeftMax(100.0);
		usedRatioBarChart.setModel(barChartModel);
		usedRatioBarChart.repaint();
	}
	
	@Override
	public void receive(ISqlAction action, Object object) {
		if(object != null && object instanceof SqlResult) {
			SqlResult result = (SqlResult) object;
			if(result.getException() != null) {
				MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Internal_Exception, result.getException());
				initUI();
			} else if (result.getRows() != null && result.getRows().size() > 0) {
				/** 테이블스페이스 정보 */
				if(action.getSqlId().equals("tbsp.manager.tbsp.tbsp.luw")) { 
					// The model is built in the current display mode and cached, so the radio
					// buttons can rebuild the grid later without a new query.
					tbspModel = new TablespaceModel(result, usedRatioBtn.getSelection());
					SqlResult modelResult = tbspModel.getResult();
					if(modelResult != null && modelResult.getColumns() != null) {
						// 테이블스페이스 Grid의 컬럼을 Clear
						removeAllColumns(tbspViewer.getGrid());
						if(tbspColumnInfo != null) { 
							tbspViewer.getGrid().removeListener(SWT.MouseUp, tbspColumnInfo);
							tbspViewer.getGrid().removeListener(SWT.KeyUp, tbspColumnInfo); 
						}
						// Only result columns from index 17 onward are passed to the header
						// builder. The result needs at least 17 columns, or subList throws
						// IndexOutOfBoundsException.
						LinkedHashMap<String, ColumnHeaderInfo> colHeaderInfoMap 
							= new TablespaceHeader().getColInfoHashMap(modelResult.getColumns().subList(17, modelResult.getColumns().size()), usedRatioBtn.getSelection());
						// Grid Column 설정
						setGridHeader(null, tbspViewer, colHeaderInfoMap);
						// Filter 설정
						tbspColumnInfo = new TableGridColumnFilter(tbspViewer.getControl());
						tbspColumnInfo.apply(tbspViewer.getGrid());
						// 이벤트 추가
						tbspViewer.getGrid().addListener(SWT.MouseUp, tbspColumnInfo);
						tbspViewer.getGrid().addListener(SWT.KeyUp, tbspColumnInfo);

						// Data rows come first and the model's total rows are appended after them.
						// The selection listener relies on the grid's last item being the total
						// row.
						List<List<Object>> rows = new ArrayList<List<Object>>();
						rows.addAll(tbspModel.getResult().getRows());
						rows.addAll(setTotalColor(tbspModel.getTotalRow()));
						
						tbspViewer.setInput(rows);
						GridUtils.packColumns(tbspViewer.getGrid());
						
						// The pie chart model comes from the same TablespaceModel, so it changes
						// only when a new tablespace result arrives or the display mode switches.
						partitionGroupPie.setModel(tbspModel.getPieChartM());
						partitionGroupPie.repaint();
					}
				} else if(action.getSqlId().equals("tbsp.manager.tbsp.bufferpool.luw")) {
					// Buffer pool rows are shown as returned, with no model in between.
					bufferPoolViewer.setInput(result.getRows());
					GridUtils.packColumns(bufferPoolViewer.getGrid());
				/** 선택된 테이블스페이스의 사용율 정보 */
				} else if(action.getSqlId().equals("tbsp.manager.tbsp.usedRatio.luw")) {
					// The detail query started by the selection listener lands here and replaces
					// the bar chart.
					setUsedRatioBarChartModel(result);
				}
			} else {
				MessageDialog.openError(getShell(), NLS_Constants.LABEL_DATANOTFOUND, NLS_Constants.TEXT_DATANOTFOUND);
				initUI();
			}
		}
	}
	
	/**
	 * Grid Row를 선택시 이전 선택된 Row에 대한 반복 수행을 회피함
	 */
	private class TbspSelectionChangeListener implements ISelectionChangedListener {
		/**
		 * Last row acted on. It is compared with List.equals, so a row with the same cell values
		 * counts as the same selection even after a refresh.
		 */
		private List preSelectionRow = null;
		
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			// Only a single selected row that is a List goes on. Any other selection resets
			// preSelectionRow, so selecting the same row again afterwards fires once more.
			if(event.getSelection() instanceof StructuredSelection && event.getSource() instanceof GridTableViewer) {
				StructuredSelection selection = (StructuredSelection)event.getSelection();
				if(selection.getFirstElement() instanceof List && selection.size() == 1) {
					 List selectionRow = (List) selection.getFirstElement();
					 	
					 // 마지막 Row가 토탈 정보
					 GridItem gridItem = tbspViewer.getGrid().getItem(tbspViewer.getGrid().getItemCount() - 1);
					 // The total row is matched by identity with the last grid item's data, and
					 // selecting it does nothing.
					 Object obj = gridItem.getData();
					 if(selectionRow == obj) {
						 return;
					 }
					 
					 // Reselecting an equal row returns early, so moving the cursor within one row
					 // starts no repeated detail queries.
					 if(preSelectionRow == null || !preSelectionRow.equals(selectionRow) ) {
						 preSelectionRow = selectionRow;
					 } else {
						 return;
					 }
					 
					 if(event.getSource() instanceof GridTableViewer) {
						 // This local variable shadows the field but holds the event's viewer,
						 // which is the grid this listener is attached to.
						 GridTableViewer tbspViewer = (GridTableViewer)event.getSource();
						 if(tbspViewer.getGrid() != null) {
							 GridColumn[] gridColumns = tbspViewer.getGrid().getColumns();
							 Object bufferpool_ID = null, tbsp_ID = null;
							 // Headers are matched by their exact text, including the embedded
							 // line break. The cell is read at the matching column's index, so the
							 // grid column order must follow the row's cell order.
							 for(int i = 0; i < gridColumns.length; i++) {
								 String colText = gridColumns[i].getText();
								 if(colText.equals("BUFFERPOOL\nID")) {
									bufferpool_ID = selectionRow.get(i); 
								 } else if(colText.equals("TBSP\nID")) {
									tbsp_ID = selectionRow.get(i);
								 }
							 }
							 
							 // BufferPool에 설정할 Row 색상 처리
							 if(bufferpool_ID != null) setGridTableRowColor(bufferPoolViewer, "BUFFERPOOL ID", bufferpool_ID);
							 // 선택된 테이블스페이스 ID를 이용해서 상세 정보 조회
							 if(tbsp_ID != null) executeDetails(tbsp_ID);
						 }
					 }
				} else {
					 preSelectionRow = null;
				}
			}
		}
		
		/**
		 * 선택된 테이블스페이스에 대한 상세 정보를 조회함
		 */
		private void executeDetails(Object tbsp_ID) {
			// Passes the tablespace id under the TBSPACEID key and queues the used-ratio query.
			// The result reaches receive, which redraws the bar chart.
			try {
				HashMap param = new HashMap();
				param.put("TBSPACEID", tbsp_ID);
				
				IBatisSqlAction action = getNewSqlAction();
				action.setSqlId("tbsp.manager.tbsp.usedRatio.luw");
				action.setParameterMap(param);

				ThreadDispatcher.async(action, "Get TBSP Detail Info.");
			} catch (Exception e) {
				MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_Internal_Exception, e.getMessage());
			}
		}
		
	}
	
	/**
	 * 테이블스페이스 정보에 대한 마우스 이벤트 리스너 정의
	 */
	private class TbspNavigationListener implements MouseListener {

		@Override
		public void mouseDoubleClick(MouseEvent e) {}

		@Override
		public void mouseDown(MouseEvent e) {
			Grid grid = (Grid)e.getSource();

			// Acts only for the right mouse button (button 3) with exactly one row selected. When
			// the header is visible, clicks at or above its height are ignored.
			if (e.button == 3 && grid.getSelectionCount() == 1) {
				Menu popup = grid.getMenu();
				if (((grid.getHeaderVisible() && e.y > grid.getHeaderHeight()) || !grid.getHeaderVisible())) {
					// The menu is built once and attached to the grid, then reused on every later
					// click; it is rebuilt only after being disposed.
					if (popup == null || popup.isDisposed()) {
						popup = new Menu(grid.getShell(), SWT.POP_UP);

						MenuItem menuItem = null;
						// Items are added only for the tablespace grid. Each stores the grid as
						// data so navigationListener can read the selected row, and the item text
						// names the action.
						if (grid.equals(tbspViewer.getGrid())) {
							menuItem = new MenuItem(popup, SWT.PUSH);
							menuItem.setText("Object Infomation");
							menuItem.setData(grid);
							menuItem.addSelectionListener(navigationListener);

							menuItem = new MenuItem(popup, SWT.PUSH);
							menuItem.setText("Container");
							menuItem.setData(grid);
							menuItem.addSelectionListener(navigationListener);

							menuItem = new MenuItem(popup, SWT.SEPARATOR);

							menuItem = new MenuItem(popup, SWT.PUSH);
							menuItem.setText("Catalog Tablespace");
							menuItem.setData(grid);
							menuItem.addSelectionListener(navigationListener);
						}
						grid.setMenu(popup);
					}
					// Shows the popup right away on mouse down instead of waiting for the grid's
					// own menu-detect handling.
					popup.setVisible(true);
				}
			}
		}
		

		@Override
		public void mouseUp(MouseEvent e) {}
	}

	/**
	 * BufferPool에 대한 마우스 이벤트 리스너 정의
	 */
	private class BpNavigationListener implements MouseListener {

		@Override
		public void mouseDoubleClick(MouseEvent e) {}

		@Override
		public void mouseDown(MouseEvent e) {
			Grid grid = (Grid)e.getSource();

			// Same gating as the tablespace menu: right button, exactly one selected row, and a
			// click below the header when the header is visible.
			if (e.button == 3 && grid.getSelectionCount() == 1) {
				Menu popup = grid.getMenu();
				if (((grid.getHeaderVisible() && e.y > grid.getHeaderHeight()) || !grid.getHeaderVisible())) {
					if (popup == null || popup.isDisposed()) {
						popup = new Menu(grid.getShell(), SWT.POP_UP);

						MenuItem menuItem = null;
						// The buffer pool menu has a single catalog item, routed to the same
						// navigationListener as the tablespace items.
						if (grid.equals(bufferPoolViewer.getGrid())) {
							menuItem = new MenuItem(popup, SWT.PUSH);
							menuItem.setText("Catalog BufferPool");
							menuItem.setData(grid);
							menuItem.addSelectionListener(navigationListener);
						}
						grid.setMenu(popup);
					}
					popup.setVisible(true);
				}
			}
		}
		

		@Override
		public void mouseUp(MouseEvent e) {}
	}
	
	/**
	 * Must be called before the first right-click, because the menu items built then keep the
	 * value they were given.
	 */
	public void setNavigationListener(SelectionListener navigationListener) {
		this.navigationListener = navigationListener;
	}

	/**
	 * connection이 설정될 때 DB종류에 따라서 GridLable Provider의 DB종류를 다시 설정함
	 */
	@Override
	public void setConnectionKey(String connectionKey) {
		// After the base class stores the key, both viewers' label providers get the connection's
		// database kind. An unknown key, for which no ConnectionInfo is found, leaves the
		// providers unchanged.
		super.setConnectionKey(connectionKey);
		
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
		if(connInfo != null ) {
			IBaseLabelProvider baseProvider = bufferPoolViewer.getLabelProvider();
			if(baseProvider instanceof DSGridTableLabelProvider) 
				((DSGridTableLabelProvider)baseProvider).setKindOfDB(connInfo.getKindOfDB());
			
			baseProvider = tbspViewer.getLabelProvider();
			if(baseProvider instanceof DSGridTableLabelProvider) 
				((DSGridTableLabelProvider)baseProvider).setKindOfDB(connInfo.getKindOfDB());
		}
	}
	
	/**
	 * Switches the tablespace grid between ratio and size columns without a new query, repeating
	 * receive's rebuild from the cached model.
	 */
	private class ButtonSelectionAdapter extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			super.widgetSelected(e);
			Button btn = (Button)e.getSource();

			// 조회된 테이블스페이스 정보가 없으면 처리하지 않음
			if(btn.getSelection() && tbspModel != null) {
				SqlResult modelResult = tbspModel.getResult();
				// The mode is written into the model first, so the rows and pie chart read below
				// reflect the new choice.
				tbspModel.setUsedRatioVisible(usedRatioBtn.getSelection());
				
				if(modelResult != null && modelResult.getColumns() != null) {
					// 테이블스페이스 Grid의 컬럼을 Clear
					removeAllColumns(tbspViewer.getGrid());
					if(tbspColumnInfo != null) { 
						tbspViewer.getGrid().removeListener(SWT.MouseUp, tbspColumnInfo);
						tbspViewer.getGrid().removeListener(SWT.KeyUp, tbspColumnInfo); 
					}
					LinkedHashMap<String, ColumnHeaderInfo> colHeaderInfoMap 
						= new TablespaceHeader().getColInfoHashMap(modelResult.getColumns().subList(17, modelResult.getColumns().size()), usedRatioBtn.getSelection());
					// Grid Column 설정
					setGridHeader(null, tbspViewer, colHeaderInfoMap);
					// Filter 설정
					tbspColumnInfo = new TableGridColumnFilter(tbspViewer.getControl());
					tbspColumnInfo.apply(tbspViewer.getGrid());
					// 이벤트 추가
					tbspViewer.getGrid().addListener(SWT.MouseUp, tbspColumnInfo);
					tbspViewer.getGrid().addListener(SWT.KeyUp, tbspColumnInfo);

					List<List<Object>> rows = new ArrayList<List<Object>>();
					rows.addAll(tbspModel.getResult().getRows());
					// Total rows are appended last again, keeping the selection listener's
					// last-item check valid after the switch.
					rows.addAll(setTotalColor(tbspModel.getTotalRow()));
					
					tbspViewer.setInput(rows);
					GridUtils.packColumns(tbspViewer.getGrid());
					
					partitionGroupPie.setModel(tbspModel.getPieChartM());
					partitionGroupPie.repaint();
				}				
			}
		}
	}
}
