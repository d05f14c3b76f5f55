/*
 * Shows the predicate rows of a DB2 explain result in a Nebula grid and lets other views highlight
 * or narrow those rows. receive takes an ExplainSqlResultDB2, keeps its predicate SqlResult, wraps
 * each raw row list in a DSGridItemModel and sets the result as viewer input. A non-null input
 * that follows a null one makes the content provider build the columns and the column filter
 * through setupColumns. highlightRows colours rows by QNO/QBNO pairs, filterRows swaps the input
 * for a subset chosen by OPERATOR_ID/STMTNO pairs, and getSaveData hands the viewer itself out for
 * saving.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.functions.objectBrowser.views.GridCellLabelProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.db2.ExplainColumnDescriptions;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.plugin.PluginInstance;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ExplainPredicateComposite extends Composite implements IExplainResultSaveComposite, ISqlActionTarget{

	private GridTableViewer gridViewer = null;
	private Grid grid = null;
	
	private TableGridColumnFilter columnFilter = null;
	private ISqlAction action = null;
	/**
	 * Last predicate result accepted by receive; it is null after an error or a result without a
	 * row list, and filterRows uses it as the unfiltered source.
	 */
	private SqlResult predicateResult = null;

	public ExplainPredicateComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		gl.horizontalSpacing = 0;
		gl.marginWidth = 1;
		gl.marginHeight = 1;
		gl.marginTop = 1;
		gl.marginBottom = 1;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		setLayout(gl);
		
		initGrid();
	}
	
	private void initGrid(){
		gridViewer = new GridTableViewer(this, SWT.BORDER|SWT.V_SCROLL|SWT.H_SCROLL|SWT.MULTI);
		OptionManager.getInstance().getPreferenceListener().addViewer(gridViewer);
		gridViewer.setContentProvider(new PredicateContentProvider());
		gridViewer.setLabelProvider(new GridCellLabelProvider(gridViewer.getGrid()));
		grid = gridViewer.getGrid();
		grid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		
		grid.addKeyListener(new GridCopyKeyListener());
		
		
		ResourceFactory.applyGridColor(grid);
		
		
		
	}
	


	public void receive(ISqlAction action, Object result) {
		boolean isSet = false;
		this.action = action;
		// Results of any other type leave the grid and predicateResult unchanged; only the action
		// is recorded.
		if(result instanceof ExplainSqlResultDB2){
			predicateResult = ((ExplainSqlResultDB2) result).getPredicateResult();
			
			// An exception result opens an error dialog, while a null row list only sets a status
			// message; both clear predicateResult, so the grid below gets a null input and shows
			// nothing.
			if(predicateResult.isException()){
				MessageDialog.openError(this.getShell(), Messages2.explainErrorTitle, Messages2.explainErrorMessage, predicateResult.getException());
				predicateResult = null;
			}else{	
				if(predicateResult.getRows() == null){
					WorkbenchManager.getInstance().setStatusErrorMessage(Messages2.noResultRowsMessage);
					predicateResult = null;
				}else{
					WorkbenchManager.getInstance().setStatusMessage(Messages2.resultLoadedMessage);
				}
			}
			
			if(gridViewer != null){
				if ( predicateResult!= null ){
					isSet = true;
					
					// Rows arrive as plain lists, and each one is replaced in place by a
					// DSGridItemModel holding the same values, so highlightRows can colour rows
					// later; rows already converted are skipped, so receiving the same result
					// twice wraps nothing twice.
					if(predicateResult.getRows() != null && predicateResult.getRows().size() > 0){
						List<Object> rows = predicateResult.getRows();
						if(rows != null && rows.size() > 0){
							for(int i = 0; i < rows.size(); i++){  
								if(!(rows.get(i) instanceof DSGridItemModel)){
									DSGridItemModel itemModel = new DSGridItemModel();
									itemModel.addAll((List)rows.get(i));
									rows.set(i , itemModel);
								}
							}
						}
					}
					
				}
				// Setting the input calls PredicateContentProvider.inputChanged, which creates
				// columnFilter on the first non-null input; that is why pack runs only after this
				// call and only when a result was set.
				gridViewer.setInput(predicateResult);
				if ( isSet ){
					columnFilter.pack(gridViewer.getControl());
				}
				
			}
		
			layout();
		}
	}
	

	/**
	 * Creates one movable column per result column name, attaching a tooltip model when
	 * ExplainColumnDescriptions has a non-empty predicate description, then fetches the column
	 * filter under the connection key plus a fixed suffix and wires it to key-up, header mouse and
	 * column-move events.
	 */
	private void setupColumns(GridTableViewer viewer, String[] columns){
		Grid table = viewer.getGrid();
		for(int i = 0; i < columns.length; i++){
			GridColumn tc = new GridColumn(table, SWT.LEFT);
			tc.setText(columns[i]);
			
			tc.setMoveable(true);
			tc.setHeaderRenderer(new DSGridHeaderRenderer());
			tc.setCellRenderer(new DSGridCellRenderer());
			String colDescription = ExplainColumnDescriptions.getDescription(columns[i], ExplainColumnDescriptions.predicateKey);
			if(colDescription != null && colDescription.length() > 0){
				DSGridColumnModel columnModel = new DSGridColumnModel(0);
				columnModel.setToolTipText(colDescription);
				tc.setData(columnModel);
			}
		}
		
		// action must already be set here; receive assigns it before setInput makes this method
		// run.
		String connectionKey = action.getConnectionKey();
		columnFilter = PluginInstance.getInstance().getColumnFilter(connectionKey + "ExplainPredicateTable", table); //$NON-NLS-1$
		columnFilter.apply(table);
		table.addListener(SWT.KeyUp, this.columnFilter);
		
		GridHeaderEventListener hl = new GridHeaderEventListener(viewer, SWT.DOWN, false, this.columnFilter);
		table.addListener(SWT.MouseUp, hl);
		table.addListener(SWT.MouseDown, hl);
	
    	GridColumn[] tableColumns = table.getColumns();
		for(int i = 0; i < tableColumns.length; i++){
			tableColumns[i].addListener(SWT.Move, this.columnFilter);
		}
	}

	
	class PredicateContentProvider implements IStructuredContentProvider {
		private StructuredViewer viewer;
		public PredicateContentProvider(){}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if ( this.viewer == null )
				this.viewer = (StructuredViewer) viewer;
			// Columns are built only when moving from no input to a result; switching between
			// results, as filterRows does, keeps the existing columns.
			if(oldInput != newInput){
				ISqlResult result = (ISqlResult)newInput;
				if(oldInput == null && result != null){
					setupColumns((GridTableViewer)this.viewer, ((ISqlResult)newInput).getColumnsArray());
				}
			}
		}

		public void dispose() {
			this.viewer = null;
		}
		
		/**
		 * Returns null when the result has no row list; the input must be an ISqlResult or the
		 * cast fails.
		 */
		public Object[] getElements(Object sqlResult) {
			List<Object> rowList = null;
			rowList = ((ISqlResult)sqlResult).getRows();
							
			Object[] rows = null;
			if(rowList != null){
				rows = rowList.toArray();
			}
			return rows;
		}
		
		public void onPropertyChanged(PropertyChangeEvent event) {
			viewer.getControl();
		}

	}
	
	
	/**
	 * Gives each grid row whose QNO and QBNO match a pair at the same index in qnos and qbnos the
	 * theme focus colour, and clears the colour on every other row. For example qnos {1,2} with
	 * qbnos {1,1} colours rows (1,1) and (2,1) but not (1,2). Pairs are read up to qnos' length,
	 * so qbnos must be at least as long; null arrays leave the grid untouched.
	 */
	public void highlightRows(int[] qnos, int[] qbnos){
		Color color = ThemeManager.getInstance().getGridTableViewerFocusRowColor();
		if(qnos != null && qbnos != null){
			Grid grid = gridViewer.getGrid();
			int qnoCol = GridUtils.getColumnIndex(grid, "QNO");  	//$NON-NLS-1$
			int qbnoCol = GridUtils.getColumnIndex(grid, "QBNO");  	//$NON-NLS-1$
			for(int i = 0; i < grid.getItemCount(); i++){
				GridItem item = grid.getItem(i);
				int qno = ((Number)((List)item.getData()).get(qnoCol)).intValue();
				int qbno = ((Number)((List)item.getData()).get(qbnoCol)).intValue();
				
				boolean isSet = false;
				for(int j = 0; j < qnos.length; j++){
					if(qnos[j] == qno && qbnos[j] == qbno){
						isSet = true;
						break;
					}
				}
				
				// Only DSGridItemModel rows can carry a colour; receive converts rows to that
				// type.
				if(item.getData() instanceof DSGridItemModel){
					DSGridItemModel itemModel = (DSGridItemModel)item.getData();
					if(isSet){
						itemModel.setBackground(color);
					}else{
						itemModel.setBackground(null);
					}
				}
			}
			gridViewer.refresh();
		}
	}
	
	
	/**
	 * Builds a result holding the predicate rows whose STMTNO and OPERATOR_ID match a pair at the
	 * same index: operIds {3} with stmtNos {1} keeps rows with STMTNO 1 and OPERATOR_ID 3, and an
	 * operator id of 0 matches nothing. Rows are collected pair by pair, so a row matching two
	 * pairs appears twice. Null arrays restore the full result, and missing columns leave the
	 * input as it is.
	 */
	public void filterRows(int[] operIds, int[] stmtNos){
		if(predicateResult != null){
			if(operIds != null  && stmtNos != null){
				SqlResult newResult = new SqlResult();
				newResult.setColumns(predicateResult.getColumns());
				int operIdCol = predicateResult.getColumnIndex("OPERATOR_ID"); //$NON-NLS-1$
				int stmtCol = predicateResult.getColumnIndex("STMTNO"); //$NON-NLS-1$
				if(operIdCol >= 0 && stmtCol >=0){
					List<Object> newRows = new ArrayList<Object>();
					
					for(int i = 0; i < operIds.length; i++){
						List<List<Object>> rows = (List<List<Object>>)predicateResult.getRows();
						for(List<Object> row : rows){ 
							int id = ((Number)row.get(operIdCol)).intValue();
							int stmtId = ((Number)row.get(stmtCol)).intValue();
							if(stmtId == stmtNos[i] && operIds[i] != 0){
								if(id == operIds[i]){
									newRows.add(row);
								} 
							}
						}
					}
					
					if(newRows.size() > 0){
						newResult.setRows(newRows);
					}else{
						// With no matches the result is rebuilt with no columns and an empty row
						// list, so the grid shows no rows while the columns built earlier stay.
						newResult = new SqlResult();
						newResult.setRows(new ArrayList<Object>());
					}
					
					if(!gridViewer.getInput().equals(newResult)){
						gridViewer.setInput(newResult);
					}
				}
			}else{
				gridViewer.setInput(predicateResult);
			}
		}
	}

	


	public String getSaveTitle() {
		return Messages2.predicateSaveTitle;
	}

	/**
	 * The single grid viewer is stored under an empty key, so callers receive the viewer itself
	 * rather than its rows.
	 */
	public LinkedHashMap<String, Object> getSaveData() {
		
		LinkedHashMap<String, Object> dataMap = new LinkedHashMap<String, Object>();
		
		if(gridViewer != null){
			dataMap.put("", gridViewer ); //$NON-NLS-1$
		}
		
		return dataMap;
	}



	
}
