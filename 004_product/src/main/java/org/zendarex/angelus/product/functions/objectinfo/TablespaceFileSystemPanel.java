/*
 * Lists file-system usage for the connected database, optionally filtered to one tablespace, and
 * drills down to the containers on a chosen file system. setConnectionKey asks for the tablespace
 * names that fill the combo. load asks for file-system usage, whose rows go to the top grid and to
 * a stacked used/free bar chart. Selecting a file-system row asks for its containers, whose rows
 * go to the bottom grid and to a pie chart. Every query runs asynchronously and returns through
 * receive, which tells the replies apart by SQL id. setTbspSelection preselects a tablespace and a
 * file system, which are applied when those replies arrive.
 */
package org.zendarex.angelus.product.functions.objectinfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.base.AbstractCatalogPage;
import org.zendarex.angelus.product.functions.snapshot.columns.SpaceUsageColumns;
import org.zendarex.angelus.product.functions.snapshot.columns.TablespaceListColumns;
import org.zendarex.angelus.product.functions.storage.usage.FilesystemUsageData;
import org.zendarex.angelus.product.functions.storage.usage.TablespaceUsageData;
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

/**************************************************************************************
 * <pre>
 * 테이블 스페이스의 파일 시스템 정보를 표시한다.
 * </pre>
 * 
 * 
 */
public class TablespaceFileSystemPanel extends AbstractCatalogPage {

	/**
	 * Shows the time of the last load, after titlePrefix.
	 */
	private Label  timestampLabel;

	private Button refreshButton;
	private Combo  tbspCombo;
	
	private String selectedTbsp;		// 테이블스페이스 목록 조회시 이 값으로 Combo select를 지정한다.
	private Object selectedValue;		// load시에는 이 값에 매치되는 file system을 하이라이트
	
	private GridTableViewer		fsGrid;
	/**
	 * Stacked bar chart of used and free space per file system, rebuilt by fillUsageChart on every
	 * reply and on every clear.
	 */
	private CategoryPlotChart	usageChart;
	
	/**
	 * Frames the container grid and the pie chart in the bottom half of the panel.
	 */
	private Group				chartGroup;
	private GridTableViewer		containerGrid;
	private Chart				pieChart;

	
	
	//------------------------------------------------------------------------------
	// ID 정의 
	//------------------------------------------------------------------------------
	private static final String fsViewId = "FS_FS_VIEW_ID";
	/**
	 * View ids that keep the column setups of the two grids apart in applyColumnHeaders.
	 */
	private static final String containerViewId = "FS_CONTAINER_VIEW_ID";

	//------------------------------------------------------------------------------
	// 생성자
	//------------------------------------------------------------------------------
	public TablespaceFileSystemPanel(Composite parent, int style) {
		// The title row holds the tablespace combo, the timestamp and a refresh button. Below it,
		// sashes place the file-system grid beside the usage chart, and the container group
		// underneath.
		super(parent, style);
		
		GridLayout mainLayout = new GridLayout(1, false); 
		mainLayout.verticalSpacing = 2;
		GridData   mainLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true); 
		this.setLayout(mainLayout);
		this.setLayoutData(mainLayoutData);
		
		GridLayout titleLayout = new GridLayout(3, false);
		titleLayout.marginHeight = 0;
		titleLayout.marginWidth  = 3;
		Composite titleArea = new Composite(this, SWT.NONE);
		titleArea.setLayout(titleLayout);
		titleArea.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		
		tbspCombo = new Combo(titleArea, SWT.READ_ONLY);
		tbspCombo.setLayout(new GridLayout(1, false));
		tbspCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		// "ALL" is always the first entry and means no filter. load sends no TBSPACE_NAME while it
		// is chosen.
		tbspCombo.add("ALL");
		tbspCombo.select(0);
		tbspCombo.setToolTipText(Messages2.tablespaceFilterTooltip);		
		tbspCombo.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Every pick in the combo reloads the file-system data with the new filter.
				TablespaceFileSystemPanel.this.load();
			}

			public void widgetDefaultSelected(SelectionEvent e) {}				
		});
		ResourceFactory.applyFont(tbspCombo, "BASE_TEXT_FONT");
		
		timestampLabel = new Label(titleArea, SWT.NONE);
		timestampLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		timestampLabel.setText(titlePrefix);
		ResourceFactory.applyFont(timestampLabel, "BASE_TEXT_FONT");
		
		refreshButton = new Button(titleArea, SWT.PUSH);
		refreshButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		refreshButton.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/major/Refresh_16.png"));
		refreshButton.setToolTipText(Messages2.refreshTooltip);
		refreshButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				// Refresh reloads using whatever the combo currently shows.
				TablespaceFileSystemPanel.this.load();
			}
		});
		
		ResourceFactory.applyColor(titleArea, ColorFactory.getInstance().getColor("ColorThemeUnknownCompositeBG2"), true);
		
		//-------------------------------------------------------
		// main grid 생성
		//-------------------------------------------------------
		SashForm formLayout = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
		formLayout.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		SashForm topFormLayout = new SashForm(formLayout, SWT.HORIZONTAL | SWT.SMOOTH);
		topFormLayout.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		topFormLayout.SASH_WIDTH = 5;
		
		fsGrid = this.createGridTable(topFormLayout, Messages2.fileSystemGridTitle);
		// Only the file-system grid has a selection listener. Selecting rows in the container grid
		// triggers nothing.
		fsGrid.addSelectionChangedListener(new FileSystemSelectionListener());
		
		usageChart = this.createCategoryChart(topFormLayout, Messages2.fileSystemUsageChartTitle);
		usageChart.setLegendPos((short) 0, (short) 1);
		usageChart.setLegendVisible(true);

		
		chartGroup = new Group(formLayout, SWT.NONE);
		chartGroup.setText(Messages2.containerGroupTitle);
		chartGroup.setLayout(new GridLayout(1, false));
		ResourceFactory.applyFont(chartGroup, "BASE_TEXT_FONT");
		
		SashForm bottomFormLayout = new SashForm(chartGroup, SWT.HORIZONTAL | SWT.SMOOTH);
		bottomFormLayout.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		bottomFormLayout.SASH_WIDTH = 5;
		
		containerGrid = this.createGridTable(bottomFormLayout, Messages2.containerGridTitle);
		pieChart = this.createPieChart(bottomFormLayout, Messages2.containerChartTitle);
		pieChart.setLegendPos((short) 1, (short) 2);
		
	}
	
	//------------------------------------------------------------------------------
	// SQL 호출 
	//------------------------------------------------------------------------------
	@Override
	public void load() {
		try{
			// This clears all four views, including the container grid and pie chart. They come
			// back only if selectedValue is set or a file-system row is picked again.
			clearData();
			timestampLabel.setText(titlePrefix + DateUtils.getNowTime("yyyy-MM-dd HH:mm:ss"));
			timestampLabel.getParent().layout();
			
			HashMap<String,Object> params = new HashMap<String,Object>();
			
			// The filter is sent only when the combo exists, is not disposed, has items and does
			// not show "ALL". For example, a combo showing TS1 gives params {TBSPACE_NAME=TS1},
			// while "ALL" leaves the map empty.
			if(this.tbspCombo != null 
			   && tbspCombo.isDisposed() == false && tbspCombo.getItemCount() > 0
			   && tbspCombo.getText().equals("ALL") == false){
				params.put("TBSPACE_NAME", tbspCombo.getText());
			}
				
			IBatisSqlAction fsSql = this.createSqlAction();
			
			fsSql.setParameterMap(params);
			fsSql.setSqlId("tbsp.manager.fs.filesystem.luw");
			// The reply arrives through receive under the SQL id tbsp.manager.fs.filesystem.luw.
			ThreadDispatcher.async(fsSql,"Get File System Info.");
			
		}catch(Exception e){
			MessageDialog.openError(this.getShell(), Messages2.errorTitle, Messages2.internalExceptionMessage, e.getMessage());
		}
	}   
	

	//------------------------------------------------------------------------------
	// ConnectionKey 전달 
	//------------------------------------------------------------------------------
	/**
	 * 테이블스페이스명 리스트를 구하도록 SQL 호출 
	 */
	@Override
	public void setConnectionKey(String connectionKey) {
		try{
			// The base class gets the key before the label providers are updated and the
			// tablespace list is requested.
			super.setConnectionKey(connectionKey);
			CatalogConnectionBase connectionInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);

			if(connectionInfo != null){
				IBaseLabelProvider tableLabelProvider = fsGrid.getLabelProvider();			
				if(tableLabelProvider instanceof DSGridTableLabelProvider){
					((DSGridTableLabelProvider)tableLabelProvider).setKindOfDB(connectionInfo.getKindOfDB());				
				}
				IBaseLabelProvider tableLabelProvider2 = containerGrid.getLabelProvider();			
				if(tableLabelProvider2 instanceof DSGridTableLabelProvider){
					((DSGridTableLabelProvider)tableLabelProvider2).setKindOfDB(connectionInfo.getKindOfDB());				
				}
			}
			
			// The tablespace list query takes no parameters. Its reply rebuilds the combo in
			// receive.
			IBatisSqlAction fsSql = this.createSqlAction();
			
			fsSql.setSqlId("tbsp.manager.fs.filesystem.tbsp.list.luw");
			ThreadDispatcher.async(fsSql,"Get File System Info.");
		}catch(Exception e){
			MessageDialog.openError(this.getShell(), Messages2.errorTitle, Messages2.internalExceptionMessage, e.getMessage());
		}
	}
	
	//------------------------------------------------------------------------------
	// 컬럼 타이틀 초기화 
	//------------------------------------------------------------------------------
	@Override
	protected void onConnectionKeySet() {
		// The file-system grid uses SpaceUsageColumns, whose NAME_COLUMN header is also what the
		// selection listener and the reload highlight look up.
		applyColumnHeaders(fsViewId, 		fsGrid      , new SpaceUsageColumns().getColumns());
		applyColumnHeaders(containerViewId, containerGrid, new TablespaceListColumns().getColumns());
	}

	//------------------------------------------------------------------------------
	// grid, chart 초기화 
	//------------------------------------------------------------------------------
	private void clearData() {
		// fillUsageChart(null) leaves the bar chart with its two series but no categories, and a
		// new PieModel empties the pie.
		fsGrid.setInput(null);
		fillUsageChart(null);
		containerGrid.setInput(null);
		
		pieChart.setModel(new PieModel());
		pieChart.repaint();
	}

	
	//------------------------------------------------------------------------------
	// 아답터 결과값 리턴
	//------------------------------------------------------------------------------
	@Override
	public void receive(ISqlAction adapter, Object result) {
		// Anything that is not a SqlResult is ignored and leaves every view as it is.
		if(result == null || (result instanceof SqlResult) == false ) {
			return;
		}
		SqlResult sqlResult = (SqlResult) result;
		
		// An error from any of the three queries clears the grids and charts. The combo is left as
		// it was.
		if(sqlResult.getException() != null) {
			MessageDialog.openError(this.getShell(), Messages2.errorTitle, Messages2.internalExceptionMessage, sqlResult.getException());
			this.clearData();
		}else if(sqlResult.getRows() != null && sqlResult.getRows().size() > 0) {
			if(adapter.getSqlId().equals("tbsp.manager.fs.filesystem.luw")) {
				//-----------------------------------------------------------------
				// file system usage data 셋팅 
				//-----------------------------------------------------------------
				FilesystemUsageData fsUsage = new FilesystemUsageData(sqlResult);
				fsGrid.setInput(fsUsage.getUsageRows());
				
				//-----------------------------------------------------------------
				// file system 데이타 재로딩의 경우, 이전 선택 file system 처리를.. 
				//-----------------------------------------------------------------
				if(selectedValue != null){
					highlightMatchingRows(fsGrid, SpaceUsageColumns.NAME_COLUMN, selectedValue);
					loadContainers(selectedValue);
				}
				
				GridUtils.packColumns(fsGrid.getGrid());
				
				// The bar chart is redrawn after the grid, from the rows returned by getFreeRows.
				fillUsageChart(fsUsage.getFreeRows());
			}else if(adapter.getSqlId().equals("tbsp.manager.fs.filesystem.continer.luw")) {
				//-----------------------------------------------------------------
				// container usage data 셋팅 (Piechart)
				//-----------------------------------------------------------------
				TablespaceUsageData usageData = new TablespaceUsageData(sqlResult);
				containerGrid.setInput(usageData.getUsageRows());
				GridUtils.packColumns(containerGrid.getGrid());
				
				
				pieChart.setModel(usageData.getPieModel());
				pieChart.repaint();
			} else if (adapter.getSqlId().equals("tbsp.manager.fs.filesystem.tbsp.list.luw")) {
				// The combo is rebuilt from scratch: "ALL" first, then the first cell of each
				// non-empty List row, which must be a String. For example, rows [[TS1],[TS2]] give
				// ALL, TS1, TS2.
				Iterator rows = sqlResult.getRows().iterator();
				// removeAll runs first, so a second tablespace-list reply does not duplicate
				// entries.
				tbspCombo.removeAll();
				tbspCombo.add("ALL");
				
				while(rows.hasNext()){
					Object tmpRow = rows.next();
					
					if(tmpRow instanceof List){
						if(((List)tmpRow).size() > 0){
							tbspCombo.add((String) ((List)tmpRow).get(0));
						}
					}
				}
				
				
				// A preselected tablespace that is in the list is chosen, and the combo and
				// refresh button are disabled so the view stays on it. Otherwise "ALL" is chosen.
				// In SWT, select does not fire a selection event, so neither branch starts a load.
				if(this.selectedTbsp != null && tbspCombo.indexOf(selectedTbsp) != -1){
					tbspCombo.select(tbspCombo.indexOf(selectedTbsp));
					tbspCombo.setEnabled(false);
					refreshButton.setEnabled(false);
				}else{
					tbspCombo.select(0);
				}
				
				tbspCombo.getParent().layout();
			}
		}else {
			// An empty reply to any query, including the tablespace list, shows the not-found
			// message and clears the views.
			MessageDialog.openError(this.getShell(), Messages2.dataNotFoundTitle, Messages2.dataNotFoundMessage);
			this.clearData();
		}
	}
   
	//------------------------------------------------------------------------------
	// 파일 시스템 사용량 데이타 셋팅 
	//------------------------------------------------------------------------------
	private void fillUsageChart(List freeRows) {
		// Builds a new model on every call with two stacked bar series on the left axis. Each List
		// row gives a label at index 0, used space at 1 and free space at 2; for example, [fsA,
		// 30, 70] adds category fsA with a used bar of 30 topped by a free bar of 70. Rows that
		// are not Lists are skipped, and null input yields an empty chart.
		CategoryPlotModel indexModel = new CategoryPlotModel();
		indexModel.removeAllSeries();
		ArrayList<String> categories = new ArrayList<String>();
		CategoryPlotSeries usageSeries = new CategoryPlotSeries(Messages2.usedSeriesName, Messages2.usedSeriesName);
		usageSeries.setSeriesType(CategoryPlotSeries.STACKED_BAR);
		usageSeries.setParentYAxis(CategoryPlotSeries.Y_AXIS_LEFT);
		CategoryPlotSeries freeSeries  = new CategoryPlotSeries(Messages2.freeSeriesName, Messages2.freeSeriesName);
		freeSeries.setSeriesType(CategoryPlotSeries.STACKED_BAR);
		freeSeries.setParentYAxis(CategoryPlotSeries.Y_AXIS_LEFT);

		if(freeRows != null) {
			Iterator it = freeRows.iterator();
			while(it.hasNext()) {
				Object freeBlockObj = it.next();
				if(freeBlockObj instanceof List) {
					List<Object> freeBlock = (List<Object>) freeBlockObj;
					String label = (String) freeBlock.get(0);
					double usage = ((Number) freeBlock.get(1)).doubleValue();
					double free  = ((Number) freeBlock.get(2)).doubleValue();
					categories.add(label);
					usageSeries.insertValue(usage);
					freeSeries.insertValue(free);
				}
			}
		}

		// Both series are added under their own keys even when they have no values, so the legend
		// still shows used and free.
		indexModel.putSeries(usageSeries.getKey(), usageSeries);
		indexModel.putSeries(freeSeries.getKey(), freeSeries);					

		indexModel.setCategoryElements(categories);
		usageChart.setModel(indexModel);
		usageChart.repaint();
	}
   
	//------------------------------------------------------------------------------
	// file system grid selection listener
	//------------------------------------------------------------------------------
	private class FileSystemSelectionListener implements ISelectionChangedListener{
		/**
		 * Unlike lastSelection in the container panel, this one is reset on a non-row or multi-row
		 * selection, so picking the same row again after that reloads its containers.
		 */
		private List lastSelection = null;
		
		
		public void selectionChanged(SelectionChangedEvent event) {
			if((event.getSelection() instanceof StructuredSelection) == false) {
				return;
			}
			
			if((event.getSource() instanceof GridTableViewer) == false){
				return;
			}				
			
			StructuredSelection selection = (StructuredSelection) event.getSelection();
			
			if(selection.getFirstElement() instanceof List == false){
				lastSelection = null;
				return;
			}
			

			
			if(selection.size() != 1){
				lastSelection = null;
				return;
			}
			
			List selectionRow = (List) selection.getFirstElement();
			
			//----------------------------------------------------
			// 이전 선택과 비교 
			//----------------------------------------------------
			if(lastSelection != null && lastSelection.equals(selectionRow) == true){
				return;
			}else{
				this.lastSelection = selectionRow;
			}
			
			if((event.getSource() instanceof GridTableViewer) == false){
				return;
			}				
			
			GridTableViewer tableViewer = (GridTableViewer) event.getSource();
			 
			if(tableViewer.getGrid() == null){
				return;
			}
			
			//----------------------------------------------------
			// get file system id 
			//----------------------------------------------------
			GridColumn[] cols = tableViewer.getGrid().getColumns();
			Object fsId = null;
			
			for(int i = 0; i < cols.length; i++){
				if(cols[i].getText().equals(SpaceUsageColumns.NAME_COLUMN)){
					fsId = selectionRow.get(i);
					break;
				}
			}
			
			//----------------------------------------------------
			// container 로딩
			//----------------------------------------------------
			if(fsId != null){
				loadContainers(fsId);
			}
			
		}
	}		
	
	//------------------------------------------------------------------------------
	// container 조회 
	//------------------------------------------------------------------------------
	private void loadContainers(Object fsId){
		// Shared by the selection listener and the reload path in receive. The reply comes back
		// under the SQL id tbsp.manager.fs.filesystem.continer.luw.
		try{
			HashMap<String,Object> params = new HashMap<String,Object>();
			params.put("FS_ID", fsId);
			
			
			IBatisSqlAction fsSql = this.createSqlAction();
			
			fsSql.setSqlId("tbsp.manager.fs.filesystem.continer.luw");
			fsSql.setParameterMap(params);
			ThreadDispatcher.async(fsSql,"Get File System Container Info.");
		}catch(Exception e){
			MessageDialog.openError(this.getShell(), Messages2.errorTitle, Messages2.internalExceptionMessage, e.getMessage());
		}
	}
	
	//------------------------------------------------------------------------------
	// 파라메터 적용 
	//------------------------------------------------------------------------------
	public void setTbspSelection(String tablespaceName, Object fsName){
		// Only stores the two values. The tablespace is applied when the next tablespace-list
		// reply arrives, and the file system when each file-system reply arrives, so this must be
		// called before those replies.
		this.selectedTbsp  = tablespaceName;
		this.selectedValue = fsName;
	}
}
