/*
 * Shows the result of one snapshot query in a single widget that fills this composite. execute
 * starts an asynchronous SnapshotSqlAction targeting this composite. receive shows rows in a grid
 * viewer, or an error or not-found message in read-only text, replacing the current widget when
 * the kind has to change. Process and Statistics results, selected by id, are first reshaped into
 * a four-column name/value layout. init blanks the current widget without disposing it.
 */
package org.zendarex.angelus.product.functions.monitor.views.oracle.session.detail;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.functions.monitor.actions.SnapshotSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserGridLabelProvider;
import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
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
import org.eclipse.swt.widgets.Text;

/**
 * 한개의 viewer를 갖는다
 */
public class DetailViewerComposite extends AbstractDetailComposite implements IReflect{
	
	/**
	 * Current child widget: null before the first result, then a GridTableViewer or a Text.
	 */
	private Object viewer= null;
	
	public DetailViewerComposite(Composite parent, int style) {
		super(parent, style);
		// Zero spacing and margins let the single child widget fill the whole composite.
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
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}
	
	@Override
	public void init() {
		// Clears the content but keeps the widget, so the next receive reuses it; a disposed
		// widget is skipped.
		if(viewer != null) {
			if(viewer instanceof GridTableViewer) {
				GridTableViewer tableViewer = (GridTableViewer)viewer;
				if(tableViewer.getGrid() != null && !tableViewer.getGrid().isDisposed()) {
					tableViewer.setInput(null);
				}
			} else if(viewer instanceof Text) {
				Text text = (Text)viewer;
				if(!text.isDisposed()) {
					text.setText("");
				}
			}
		}
	}
	
	/**
	 * create object list viewer
	 * @param parent
	 * @return
	 */
	private GridTableViewer createObjectViewer(Composite parent) {
		// Registers the viewer with the style manager and sets up a cell-selectable grid with
		// headers, lines and row headers; callers attach the providers before setInput.
		GridTableViewer viewer = new GridTableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);
		Grid grid = viewer.getGrid();
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.addKeyListener(new AdminGridKeyListener());
		
		// grid color 적용
		ResourceFactory.applyGridColor(grid);
		return viewer;
	}
	
	/**
	 * create read-only message text
	 * @param parent
	 * @return
	 */
	private Text createMessageText(Composite parent) {
		// Read-only text with a white background for the exception text or the not-found message.
		Text resultText = new Text(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		Color color = ColorFactory.getInstance().getColor("ColorWhite");
		resultText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		resultText.setBackground(color);
		return resultText;
	}
	
	/**
	 * Action에 target적용 후 callback data rec method
	 */
	@Override
	public void receive(ISqlAction action, Object object) {
		// Sorts the result into an exception, no rows, or rows to show; null or non-SqlResult
		// input is ignored. The reshaping is chosen by id, not sqlId, so id must be set before a
		// result with rows arrives.
		boolean isDataNotFound= false;
		boolean isException= false;
		String message = null;
		if(object != null && (object instanceof SqlResult)) {
			SqlResult result= (SqlResult)object;
			if(result.getException() != null) {
				// exception발생
				isException= true;
				message = result.getException().toString();
			}else if(result.getRows() == null || result.getRows().size() <= 0) {
				// 데이터 없음
				isDataNotFound= true;
				message = NLS_Constants.TEXT_DATANOTFOUND;
			}else if(id.equals("ORA.snap.object.Session.detail.Process")) {
				// Process detail 전용
				result= makeProcessData(result);
			}else if(id.equals("ORA.snap.object.Session.detail.Statistics")) {
				// statistics detail
				result= makeStatisticsData(result);
			}
			
			// An existing widget of the wrong kind is disposed, and its replacement is created
			// directly in this composite; layout() then sizes the new child.
			if(viewer != null) {
				if(!isDataNotFound && !isException) {
					if(viewer instanceof Text) {
						((Text)viewer).dispose();
						viewer = createObjectViewer(this);
						((GridTableViewer)viewer).setContentProvider(new DetailObjectTableContentProvider());
						((GridTableViewer)viewer).setLabelProvider(new ObjectBrowserGridLabelProvider(((GridTableViewer)viewer).getGrid(),(String)OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT")));
						layout();
					}
					
					GridTableViewer tableViewer = (GridTableViewer)viewer;
					
					// Setting the input lets the content provider build columns when the column
					// count changed; packing then fits the widths.
					tableViewer.setInput(result);
					GridUtils.packColumns(tableViewer.getGrid());
					
				}else {
					if(viewer instanceof GridTableViewer) {
						((GridTableViewer)viewer).getControl().dispose();
						viewer = createMessageText(this);
						layout();
					}
					
					((Text)viewer).setText(message);
				}
			}else {
				// First result: create the widget that fits the case, lay it out and remember it
				// in viewer.
				if(!isDataNotFound && !isException) {
					GridTableViewer tableViewer = createObjectViewer(this);
					tableViewer.setContentProvider(new DetailObjectTableContentProvider());
					tableViewer.setLabelProvider(new ObjectBrowserGridLabelProvider(tableViewer.getGrid(),(String)OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT")));
					tableViewer.setInput(result);
					GridUtils.packColumns(tableViewer.getGrid());
					
					layout();
					viewer = tableViewer;
				}else {
					Text text = createMessageText(this);
					text.setText(message);
					
					layout();
					viewer = text;
				}
			}
		}
	}
	
	/**
	 * Action실행,target 반드시 지정
	 */
	@Override
	public void execute() {
		// Requires only parameter to be set. sqlId is passed unsplit to one action, and the result
		// returns through receive.
		if(parameter != null) {
			SnapshotSqlAction action = new SnapshotSqlAction();
			action.setConnectionKey(connectionKey);
			action.setSqlId(sqlId);
			action.setParameterMap(parameter);
			action.setTarget(this);
			try {
				ThreadDispatcher.async(action, sqlId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Process detail 측정 Data모델 표현
	 * @param result
	 * @return
	 */
	private SqlResult makeProcessData(SqlResult result) {
		// Uses only the first row, which receive has already checked exists, and turns it into
		// column-name/value pairs, two pairs per grid row. For example, columns A..E with values
		// a..e become [A,a,B,b], [C,c,D,d] and [E,e,"",""], under label/value headers repeated
		// twice.
		List<String> colList= result.getColumns();
		List<Object> datas= null;
		List<Object> row= (List<Object>)result.getRows().get(0);
		
		if(row != null && row.size()>0) {
			datas= new ArrayList<Object>();
			// the single row is turned into column/value pairs, two pairs per grid row
			for(int i= 0 ; i < colList.size() ; i++) {
				List<Object> data= new ArrayList<Object>();
				data.add(colList.get(i));
				data.add(row.get(i));
				// The ++i below takes the next column in the same pass, and the loop increment
				// then skips past it.
				if(i + 1 < colList.size()) {
					// 이후 컬럼이 있음
					data.add(colList.get(++i));
					data.add(row.get(i));
				}else {
					// With an odd column count, the last pair slot is padded with empty cells.
					data.add("");
					data.add("");
				}
				datas.add(data);
			}
			List<String> gridColList = new ArrayList<String>();
			gridColList.add(NLS_Constants.LABEL_COLUMN);
			gridColList.add(NLS_Constants.COLUMN_VALUE);
			gridColList.add(NLS_Constants.LABEL_COLUMN);
			gridColList.add(NLS_Constants.COLUMN_VALUE);
			
			result.setColumns(gridColList);
			result.setRows(datas);
			return result;
		}else {
			return result;
		}
	}

	/**
	 * statistics 측정 Data모델 표현
	 * @param result
	 * @return
	 */
	private SqlResult makeStatisticsData(SqlResult result) {
		// Places two source rows side by side under label/value headers repeated twice; the four
		// headers and the two-cell padding fit source rows of two cells. For example, three rows
		// give [r0+r1] and [r2,"",""]. The same result object is modified and returned.
		List<List<Object>> rows= result.getRows();
		if(rows != null && rows.size()>0) {
			List<Object> datas= new ArrayList<Object>();
			
			// two source rows are shown side by side in one grid row
			for(int i= 0 ; i<rows.size() ; i++) {
				List<Object> data = new ArrayList<Object>();
				// The inner i++ means each pass consumes two rows.
				data.addAll(rows.get(i++));
				if(i<rows.size()) {
					data.addAll(rows.get(i));
				}else {
					data.add("");
					data.add("");
				}
				datas.add(data);
			}
			List<String> gridColList = new ArrayList<String>();
			gridColList.add(NLS_Constants.LABEL_COLUMN);
			gridColList.add(NLS_Constants.COLUMN_VALUE);
			gridColList.add(NLS_Constants.LABEL_COLUMN);
			gridColList.add(NLS_Constants.COLUMN_VALUE);
			
			result.setColumns(gridColList);
			result.setRows(datas);
			return result;
		}else {
			return result;
		}
	}
	
	/**
	 * Keeps the first viewer it is given and adds grid columns when the new input's column count
	 * differs from the grid's; for example, an empty grid given a 4-column result gets 4 columns.
	 */
	private class DetailObjectTableContentProvider implements IStructuredContentProvider, IPropertyChangeListener{
		private StructuredViewer viewer;
		
		public DetailObjectTableContentProvider() {
		}
		
		@Override
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if(viewer == null){
				viewer = (StructuredViewer)v;
			}
			if (oldInput != newInput) {
				Grid grid = (Grid) viewer.getControl();
	            ISqlResult result = newInput == null ? null : (ISqlResult) newInput;
	            if(result != null){
	            	// recreate header when the column count changes
	            	if(result.getColumns() != null && result.getColumns().size() != grid.getColumnCount()) {
	            		setGridHeader((GridTableViewer) viewer, result.getColumnsArray());
	            	}
	            }
			}
	        
		}

		@Override
		public void dispose() {
			// Drops the viewer reference so a later inputChanged takes the viewer again.
			viewer= null;
		}
		
		@Override
		public Object[] getElements(Object parent) {
			// Each row list of the ISqlResult becomes one grid element; a null input yields null.
			if(parent != null) {
				ISqlResult result = (ISqlResult)parent;
		        List rows = result.getRows();
		        return rows.toArray();
			}
	        return null;
		}

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			
		}
	}
	
	/**
	 * grid header 동적 생성
	 * @param viewer
	 * @param header
	 */
	private void setGridHeader(GridTableViewer viewer, Object[] header) {
		// Hooks a header listener to mouse up and down, then adds one left-aligned, movable column
		// with the custom renderers per header entry; the entries are cast to String.
		Grid grid = viewer.getGrid();
		
		GridHeaderEventListener listener = new GridHeaderEventListener(viewer, SWT.DOWN, false);
		grid.addListener(SWT.MouseUp, listener);
		grid.addListener(SWT.MouseDown, listener);
		
		for(int i = 0 ; i < header.length; i++) {
			GridColumn column = new GridColumn(grid, SWT.LEFT);
			column.setText((String)header[i]);
			column.setMoveable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
		}
	}
}
