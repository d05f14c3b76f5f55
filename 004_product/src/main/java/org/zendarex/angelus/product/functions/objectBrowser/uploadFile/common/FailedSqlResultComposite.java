/*
 * Shows a list of failed SQL statements in a Nebula grid whose first column holds checkboxes. The
 * caller sets batch mode and the failed list, then calls createResultViewer. That method builds
 * the viewer, creates columns from a header map, turns each FailedSqlModel into a row of cells,
 * sets the rows as input and packs the columns. Batch mode shows start and end lines; otherwise it
 * shows the line and the SQL text. Header order and cell order must match, and both branches
 * produce three of each.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.objectBrowser.uploadFile.FailedSqlModel;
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

public class FailedSqlResultComposite extends Composite {

	/** Data Grid */
	private GridTableViewer     resultViewer = null;

	/**
	 * Keyed by header name; insertion order fixes column order, so it must follow the cell order
	 * used in makeInputData.
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> columnHeaderInfoMap  = null;
	private List<FailedSqlModel> failedSqlList = null;
	/**
	 * Read by both makeColumnHeaderInfo and makeInputData, so it must be set before
	 * createResultViewer to keep headers and cells in step.
	 */
	private boolean isBatchResult = false;

	/**
	 * One column with every margin and spacing at zero, so the grid fills the composite edge to
	 * edge.
	 */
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
		setLayout( gridLayout );
	}


	/**
	 * Builds a fresh map on each call; the COLUMN_CHECK entry is the one setGridHeader turns into
	 * a checkbox column.
	 */
	private void makeColumnHeaderInfo() {

		columnHeaderInfoMap  = new LinkedHashMap<String, ColumnHeaderInfo>();

		ColumnHeaderInfo columnHeaderInfo = null;

		if (isBatchResult) {
			columnHeaderInfo = new ColumnHeaderInfo( NLS_Constants.COLUMN_CHECK      , SWT.CENTER	  , null, null, null, "" , true);
			columnHeaderInfoMap.put( columnHeaderInfo.getName(), columnHeaderInfo );
			columnHeaderInfo = new ColumnHeaderInfo( NLS_Constants.COLUMN_START_LINE , SWT.RIGHT , null, null, null, ""    , true);
			columnHeaderInfoMap.put( columnHeaderInfo.getName(), columnHeaderInfo );
			columnHeaderInfo = new ColumnHeaderInfo( NLS_Constants.COLUMN_END_LINE   , SWT.RIGHT , null, null, null, ""    , true);
		    columnHeaderInfoMap.put( columnHeaderInfo.getName(), columnHeaderInfo );
		}else{
			columnHeaderInfo = new ColumnHeaderInfo( NLS_Constants.COLUMN_CHECK      , SWT.CENTER	  , null, null, null, "" , true);
			columnHeaderInfoMap.put( columnHeaderInfo.getName(), columnHeaderInfo );
			columnHeaderInfo = new ColumnHeaderInfo( NLS_Constants.COLUMN_LINE       , SWT.RIGHT    , null, null, null, ""    , true);
			columnHeaderInfoMap.put( columnHeaderInfo.getName(), columnHeaderInfo );
			columnHeaderInfo = new ColumnHeaderInfo( NLS_Constants.LABEL_FAILED_SQL  , SWT.LEFT	  , null, null, null, "" , true);
		    columnHeaderInfoMap.put( columnHeaderInfo.getName(), columnHeaderInfo );
		}
	}


	/**
	 * Data Viewer Create.
	 */
	public void createResultViewer() {

		// Grid for Instance
		resultViewer  = createTableViewr( this );
		// Kept so the columns can be packed once the rows are loaded.
		Grid grid = resultViewer.getGrid();

		// Table Header 설정
		makeColumnHeaderInfo();

		// Columns are built before the input is set, so each column already carries its
		// DSGridColumnModel when rows are labelled.
		setGridHeader( resultViewer, columnHeaderInfoMap );

		// 입력 데이터 생성
		List rows = makeInputData();

		// The content provider casts this input to ArrayList, which is what makeInputData returns.
		resultViewer.setInput( rows );

		// Runs after setInput so that column widths fit the loaded cell text.
		GridUtils.packColumns( grid  );
	}



	/**
	 * Builds one DSGridItemModel per failed statement, with cells in header order. For example, a
	 * batch model with start 10 and end 14 becomes "", 10, 14. failedSqlList must already be set
	 * because it is read without a null check. An empty list gives an empty grid.
	 */
	private List makeInputData() {

		List rows = new ArrayList();

		ArrayList row = null;

		for (int i = 0; i < failedSqlList.size(); i++) {

			row = new ArrayList();

			FailedSqlModel model = failedSqlList.get( i );

			DSGridItemModel itemModel = new DSGridItemModel();

			DSGridCellModel cellModel = null;

			if (isBatchResult) {

				cellModel = new DSGridCellModel();
				// The check column gets an empty value; its checkbox comes from the SWT.CHECK
				// column style.
				cellModel.setValue( "" );
				itemModel.add( cellModel );

				cellModel = new DSGridCellModel();
				cellModel.setValue( model.getStartLineIndex() );
				itemModel.add( cellModel );

				cellModel = new DSGridCellModel();
				cellModel.setValue( model.getEndLineIndex() );
				itemModel.add( cellModel );

			}else{

				cellModel = new DSGridCellModel();
				cellModel.setValue( "" );
				itemModel.add( cellModel );

				cellModel = new DSGridCellModel();
				// Without batch mode only the start line is shown, under the single line header.
				cellModel.setValue( model.getStartLineIndex() );
				itemModel.add( cellModel );

				cellModel = new DSGridCellModel();
				cellModel.setValue( model.getFailedSql() );
				itemModel.add( cellModel );
			}

			rows.add( itemModel );
		}

		return rows;
	}



	/**
	 * Data Grid Create
	 *
	 * @param parent
	 * @return
	 */
	private GridTableViewer createTableViewr(Composite parent) {

		// Uses a border and both scrollbars, so long SQL text can be scrolled instead of clipped.
		GridTableViewer viewer = new GridTableViewer(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

		// Object Grid Content / Label Provider
		viewer.setContentProvider( new ObjectGridContentProvider() );
		viewer.setLabelProvider  ( new DSGridTableLabelProvider( viewer.getGrid() )    );

		Grid grid = viewer.getGrid();

		// With cell selection off, a click selects the whole row.
		grid.setCellSelectionEnabled(false);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);

		// Fills and grabs space both ways so the grid takes the whole one-column layout.
		grid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true , true ));

		ResourceFactory.applyGridColor(grid);
		ResourceFactory.applyFont(grid, "BASE_TEXT_FONT" );

		return viewer;
	}


	/**
	 * Table Column 생성
	 *
	 * @param viewer
	 * @param columnHeaderInfoMap
	 */
	private void setGridHeader( GridTableViewer viewer, LinkedHashMap<String, ColumnHeaderInfo> columnHeaderInfoMap ) {

		Grid grid = viewer.getGrid();

		// Always disposes index 0 because each disposal shifts the remaining columns down; cnt is
		// read first because the count shrinks during the loop.
		if( grid.getColumns().length > 0 ){
			int cnt = grid.getColumnCount();
			for( int i = 0; i < cnt; i++ ){
				grid.getColumns()[0].dispose();
			}
		}//End if

		// A null map leaves the grid with no columns.
		if( columnHeaderInfoMap != null ){
			// Column
			Iterator<String> iter = columnHeaderInfoMap.keySet().iterator();
			while( iter.hasNext() ){
				String key = iter.next();
				ColumnHeaderInfo columnHeaderInfo = columnHeaderInfoMap.get( key );
				int align = columnHeaderInfo.getAlign();
				GridColumn column =  null;

				// The checkbox column is found by key, so its header name must stay equal to
				// COLUMN_CHECK.
				if (key.equals( NLS_Constants.COLUMN_CHECK )) {
					column =  new GridColumn(grid,  align | SWT.CHECK );
				}else{
					column =  new GridColumn(grid,  align );
				}

				createColumn( column, columnHeaderInfo, null );
			}
		}//End if
	}


	/**
	 * Grid Column 생성
	 *
	 * @param column
	 * @param columnHeaderInfo
	 * @param background
	 */
	private void  createColumn( GridColumn column, ColumnHeaderInfo columnHeaderInfo, Color background ){

		// The header text is always centred, while the data alignment from the header info goes
		// into the column model below.
		column.setText( columnHeaderInfo.getName().trim() );
		column.setMoveable( true );
		column.setAlignment(SWT.CENTER);

		DSGridColumnModel columnModel = new DSGridColumnModel( columnHeaderInfo.getAlign() );

		columnModel.setFormat( columnHeaderInfo.getFormat() );
		// The only caller passes null, so the model keeps its default background.
		if( background != null ){
			columnModel.setBackground( background );
		}//End if

		// The prefix and suffix are copied only when present, so the model keeps its own defaults
		// otherwise.
		if( columnHeaderInfo.getSuffix() != null ){
			columnModel.setSuffix( columnHeaderInfo.getSuffix() );
		}//End if

		if( columnHeaderInfo.getPrefix() != null ){
			columnModel.setPrefix( columnHeaderInfo.getPrefix() );
		}//End if

		// Stores the column model on the column so that code holding the grid can reach it.
		column.setData( columnModel );

		column.setVisible( columnHeaderInfo.getisColVisible() );
	}


	/**
	 *
	 * Object Grid Table Content Provider
	 *
	 */
	private class ObjectGridContentProvider implements IStructuredContentProvider, IPropertyChangeListener {

		/**
		 * Taken from the first inputChanged call and not replaced by later inputs; dispose clears
		 * it.
		 */
		private StructuredViewer viewer;

		public ObjectGridContentProvider() {
		}

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (viewer == null) {
				viewer = (StructuredViewer) v;
			}//End if
		}

		/**
		 * Releases the viewer reference.
		 */
		public void dispose() {
			viewer = null;
		}

		/**
		 * Returns the rows of the input list.
		 */
		public Object[] getElements(Object parent) {
			// Any input that is not an ArrayList would fail this cast.
			ArrayList rows = (ArrayList) parent;
			return rows.toArray();
		}

		public void propertyChange(PropertyChangeEvent event) {
		}
	}


	/**
	 * Read only when createResultViewer builds the grid; changing it afterwards does not redraw.
	 */
	public void setBatchResult(boolean isBatchResult) {
		this.isBatchResult = isBatchResult;
	}

	/**
	 * Stores the caller's list as given; rows are built from it only when createResultViewer runs.
	 */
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
	 * Replacing the viewer does not rebuild its columns or input.
	 */
	public void setResultViewer(GridTableViewer resultViewer) {
		this.resultViewer = resultViewer;
	}

}
