/*
 * Shows the SQL statements that failed during a file upload as a read-only grid, one row per
 * failed statement. A caller sets the failed list and the batch flag, then calls
 * createResultViewer, which builds the viewer, then the column headers, then the row models, and
 * feeds the rows through a private content provider. The batch flag decides both the header set
 * and the cell layout, so the two always agree: three columns in either mode, with the third
 * holding the end line in batch mode and the SQL text otherwise.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.develop.framework.columnInfo.ColumnHeaderInfo;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Composite with a zero-margin, zero-spacing single-column layout, so the grid fills the whole
 * area.
 */
public class FailedSqlResultComposite extends Composite{

	/**
	 * Null until createResultViewer runs, or until a viewer is injected through setResultViewer.
	 */
	private GridTableViewer resultViewer = null;
	
	/**
	 * Insertion order of this map is the column order of the grid, and its keys are the header
	 * texts.
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> columnHeaderInfoMap = null;
	
	/**
	 * Must be set before createResultViewer; makeInputData reads its size directly.
	 */
	private List<FailedSqlModel> failedSqlList = null;
	
	/**
	 * Chooses between the batch layout (check, start line, end line) and the single-statement
	 * layout (check, line, failed SQL).
	 */
	private boolean  isBatchResult = false;
	
	public FailedSqlResultComposite(Composite parent, int style) {
		super(parent, style);
		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		
		setLayout(gridLayout);
		
	}
	

	/**
	 * Rebuilds the header map from scratch each call; both branches put the check column first and
	 * use "" as the last header argument with the final flag true, which createColumn later reads
	 * as the column's visibility.
	 */
	private void makeColumnHeaderInfo() {
		columnHeaderInfoMap = new LinkedHashMap<String, ColumnHeaderInfo>();
		ColumnHeaderInfo columnHeaderInfo = null;
		if(isBatchResult){
			columnHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_CHECK, SWT.CENTER, null, null, null, "", true);//0
			columnHeaderInfoMap.put(columnHeaderInfo.getName(), columnHeaderInfo);
			columnHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_START_LINE, SWT.RIGHT, null, null, null, "", true);//1
			columnHeaderInfoMap.put(columnHeaderInfo.getName(), columnHeaderInfo);
			columnHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_END_LINE, SWT.RIGHT, null, null, null, "", true);//2
			columnHeaderInfoMap.put(columnHeaderInfo.getName(), columnHeaderInfo);
		}else{
			columnHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_CHECK, SWT.CENTER, null, null, null, "", true);//0
			columnHeaderInfoMap.put(columnHeaderInfo.getName(), columnHeaderInfo);
			columnHeaderInfo = new ColumnHeaderInfo(NLS_Constants.COLUMN_LINE, SWT.RIGHT, null, null, null, "", true);//1
			columnHeaderInfoMap.put(columnHeaderInfo.getName(), columnHeaderInfo);
			columnHeaderInfo = new ColumnHeaderInfo(NLS_Constants.LABEL_FAILED_SQL, SWT.LEFT, null, null, null, "", true);//2
			columnHeaderInfoMap.put(columnHeaderInfo.getName(), columnHeaderInfo);
		}
	}
	
	/**
	 * Grid 영역 생성
	 * 
	 * @return void
	 */
	public void createResultViewer(){
		// Order matters: the viewer must exist before headers are added to its grid, and headers
		// must exist before the input is set so the label provider finds a column model for each
		// cell.
		this.resultViewer = createTableViewr(this);
		Grid grid = this.resultViewer .getGrid();
		
		makeColumnHeaderInfo();

		setGridHeader(this.resultViewer, this.columnHeaderInfoMap);
		List rows = this.makeInputData();
		this.resultViewer.setInput(rows);
		
		// Packing after setInput sizes columns to the loaded text rather than to the headers
		// alone.
		GridUtils.packColumns(grid);
	}
	
	
	/**
	 * Grid 데이터 만들기
	 * 
	 * @return List - Grid의 데이터 모델
	 */
	private List makeInputData(){

		//Grid에 들어갈 실제 data Row List
		List rows = new ArrayList();
		ArrayList rowData = null;
		
		// An empty list yields an empty row list and a grid with headers only.
		for(int i=0; i<this.failedSqlList.size(); i++){
			rowData = new ArrayList();
			
			FailedSqlModel model = this.failedSqlList.get(i);
			
			//한 Row 아이템
			DSGridItemModel itemModel = new DSGridItemModel();
			
			DSGridCellModel cellModel = null;
			
			// Each row gets exactly three cells in the same order as the headers from
			// makeColumnHeaderInfo; the first cell is "" because that column is drawn as an
			// SWT.CHECK column.
			if(isBatchResult){
				cellModel = new DSGridCellModel();
				cellModel.setValue("");
				itemModel.add(cellModel);
				
				cellModel = new DSGridCellModel();
				cellModel.setValue(model.getStartLineIndex());
				itemModel.add(cellModel);
				
				cellModel = new DSGridCellModel();
				cellModel.setValue(model.getEndLineIndex());
				itemModel.add(cellModel);
			}else{
				cellModel = new DSGridCellModel();
				cellModel.setValue("");
				itemModel.add(cellModel);
				
				cellModel = new DSGridCellModel();
				// In non-batch mode the start line index is shown under the single line column.
				cellModel.setValue(model.getStartLineIndex());
				itemModel.add(cellModel);
				
				cellModel = new DSGridCellModel();
				cellModel.setValue(model.getFailedSql());
				itemModel.add(cellModel);
			}
			
			//전체 Row Add
			rows.add(itemModel);
		}

		return rows;
	}
	
	
	/**
	 * Grid Table 생성
	 * 
	 * @return GridTableViewer
	 */
	private GridTableViewer createTableViewr(Composite parent){
		// Border plus both scroll bars, so long SQL text in the third column can be scrolled
		// horizontally.
		final GridTableViewer viewer = new GridTableViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);

		//데이터 provider 설정
		viewer.setContentProvider(new ObjectGridContentProvider());
		// The label provider is built on the same grid it renders, reading per-column formatting
		// from the DSGridColumnModel that createColumn attaches to each column.
		viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getGrid()));

		Grid grid = viewer.getGrid();
		
		// Kept false so clicking the row header (row number) still selects the row.
		grid.setCellSelectionEnabled(false);//셀 선택 모드 - true 일때는 행번호 클릭불가.
		grid.setLinesVisible(true);//라인보이기
		grid.setHeaderVisible(true);//상단 hedder visible
		grid.setRowHeaderVisible(true);//행번호 visible
		
		//GridData생성
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		//grid line color 설정
		ResourceFactory.applyGridColor(grid);
		//폰트 설정
		ResourceFactory.applyFont(grid, "BASE_TEXT_FONT");

        return viewer;
	}

	
	/**
	 * Grid Header정의
	 * 
	 * @param GridTableViewer - Grid Viewer
	 * @param LinkedHashMap<String, ColumnHeaderInfo> - Grid Header정보 Map
	 * @return void
	 */
	private void setGridHeader(GridTableViewer viewer, LinkedHashMap<String, ColumnHeaderInfo> columnHeaderInfoMap){
		Grid grid = viewer.getGrid();

		//컬럼 삭제
		if( grid.getColumns().length > 0){
			// Always disposes index 0, because each dispose shifts the rest left; with 3 columns
			// this removes columns 0, 0, 0 and leaves the grid empty.
			int cnt = grid.getColumnCount();
			
			for( int i=0; i<cnt; i++) {
				grid.getColumns()[0].dispose();
			}
		}
		
		//컬럼 추가
		if( columnHeaderInfoMap != null ){
			// A null map leaves the grid with no columns at all.
			Iterator<String> iter = columnHeaderInfoMap.keySet().iterator();

			while( iter.hasNext() ){

				String key = iter.next();
				ColumnHeaderInfo columnHeaderInfo = columnHeaderInfoMap.get(key);
				int align = columnHeaderInfo.getAlign();
				GridColumn column = null;
				
				// Only the column keyed by COLUMN_CHECK gets SWT.CHECK added to its alignment
				// bits, which makes its cells render as check boxes.
				if(key.equals(NLS_Constants.COLUMN_CHECK)){
					column = new GridColumn(grid, align | SWT.CHECK);
				}else{
					column = new GridColumn(grid, align);
				}
				
				// No background colour is passed here, so the column model keeps whatever default
				// it has.
				createColumn(column, columnHeaderInfo, null);
			}
		}
	}
	
	
	/**
	 * Grid Column 생성
	 * 
	 * @param GridColumn - Grid 컬럼
	 * @param ColumnHeaderInfo - 컬럼 Header정보
	 * @param Color     - 컬럼색
	 * 
	 * @return void
	 */
	private void createColumn(GridColumn column, ColumnHeaderInfo columnHeaderInfo, Color background){
		// Header text is the trimmed map key; SWT.CENTER on the next lines sets only the header
		// alignment, while the cell alignment travels in the column model.
		column.setText(columnHeaderInfo.getName().trim());
		column.setMoveable(true);
		column.setAlignment(SWT.CENTER);
		
		// The column model carries the cell alignment, format, prefix and suffix; prefix and
		// suffix are set only when non-null.
		DSGridColumnModel columnModel = new DSGridColumnModel(columnHeaderInfo.getAlign());
		columnModel.setFormat(columnHeaderInfo.getFormat());
		
		if(background != null){
			columnModel.setBackground(background);
		}
		if(columnHeaderInfo.getSuffix() != null){
			columnModel.setSuffix(columnHeaderInfo.getSuffix());	
		}
		if(columnHeaderInfo.getPrefix() != null){
			columnModel.setPrefix(columnHeaderInfo.getPrefix());
		}
		column.setData(columnModel);
		// Visibility comes from the header info's flag, which makeColumnHeaderInfo sets to true
		// for every column.
		column.setVisible(columnHeaderInfo.getisColVisible());
	}
	

	/**
	 * Grid Viewer에 데이터 입력을 위한 Provider 설정
	 */
	private class ObjectGridContentProvider implements IStructuredContentProvider, IPropertyChangeListener{


		/**
		 * Remembers the first viewer it is attached to; later input changes never replace it, and
		 * dispose clears it.
		 */
		private StructuredViewer viewer; 
		
		public ObjectGridContentProvider() {
		}
		
		@Override
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {	
			if(viewer == null){
				viewer = (StructuredViewer) v;	
			}
		}

		@Override
		public void dispose() {
			viewer = null;
		}
		
		@Override
		public Object[] getElements(Object parent) {
			// Expects the input to be an ArrayList of DSGridItemModel, which is what makeInputData
			// returns; each element becomes one grid row.
			ArrayList rows = (ArrayList) parent;
			return rows.toArray();			
		}

		@Override
		public void propertyChange(PropertyChangeEvent event) {
		}
	}

	public boolean isBatchResult() {
		return isBatchResult;
	}

	/**
	 * Must be called before createResultViewer to take effect; changing it later does not rebuild
	 * the columns.
	 */
	public void setBatchResult(boolean isBatchResult) {
		this.isBatchResult = isBatchResult;
	}

	public void setFailedSqlList(List<FailedSqlModel> failedSqlList) {
		this.failedSqlList = failedSqlList;
	}

	public List<FailedSqlModel> getFailedSqlList() {
		return failedSqlList;
	}

	public GridTableViewer getResultViewer() {
		return resultViewer;
	}


	/**
	 * Replaces the viewer reference only; it does not rebuild headers or rows for the new viewer.
	 */
	public void setResultViewer(GridTableViewer resultViewer) {
		this.resultViewer = resultViewer;
	}
	
}
