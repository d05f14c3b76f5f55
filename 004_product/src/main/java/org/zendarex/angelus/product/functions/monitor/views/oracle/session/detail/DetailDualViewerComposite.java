/*
 * Shows the results of several snapshot queries in a vertical split pane. execute starts one
 * asynchronous SnapshotSqlAction per comma-separated SQL id, and each result comes back through
 * receive, which places it in the upper pane for the first id and in the lower pane otherwise. For
 * each SQL id, viewerMap holds the one widget currently shown: a grid viewer for rows, or
 * read-only text for an error or empty result. receive swaps one kind for the other when needed,
 * and init blanks the widgets without removing them.
 */
package org.zendarex.angelus.product.functions.monitor.views.oracle.session.detail;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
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
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * 2개의 viewer를 갖는다
 */
public class DetailDualViewerComposite extends AbstractDetailComposite implements IReflect{
	
	/**
	 * Upper and lower children of the sash; receive picks between them by SQL id.
	 */
	private Composite composite = null;
	private Composite subComposite = null;
	
	/**
	 * Keyed by SQL id in insertion order; values are either GridTableViewer or Text, so every read
	 * checks or relies on the type.
	 */
	private LinkedHashMap<String, Object> viewerMap=null;
	private SashForm sash= null;
	
	public DetailDualViewerComposite(Composite parent, int style) {
		super(parent, style);
		// This one zero-margin, zero-spacing layout is set on this composite, the sash and both
		// panes, so the nested widgets fill their space without gaps.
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
		
		// A vertical sash stacks its children in creation order, so composite ends up on top and
		// subComposite below.
		sash = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
		sash.setLayout(gridLayout);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		composite = new Composite(sash, SWT.NONE);
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		subComposite = new Composite(sash, SWT.NONE);
		subComposite.setLayout(gridLayout);
		subComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		viewerMap = new LinkedHashMap<String, Object>();
	}
	

	@Override
	public void init() {
		// Clears content but keeps the widgets and map entries, so the next receive reuses them;
		// widgets that are already disposed are skipped.
		Iterator<String> iter = viewerMap.keySet().iterator();
		while(iter.hasNext()) {
			String key = iter.next();
			Object viewer = viewerMap.get(key);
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
	}
	
	/**
	 * create object list viewer
	 * @param parent
	 * @return
	 */
	private GridTableViewer createObjectViewer(Composite parent) {
		// Registers the viewer with the style manager and sets up a cell-selectable grid with
		// headers, lines and row headers; callers must still attach content and label providers
		// before setInput.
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
		// Read-only text with a white background, used for the exception text or the not-found
		// message.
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
		// Sorts the result into three cases: an exception (the message is its text), no rows (the
		// message is the not-found constant), or rows to show. Anything null or not a SqlResult is
		// ignored.
		boolean isDataNotFound= false;
		boolean isException= false;
		String message = null;
		if(object != null && (object instanceof SqlResult)) {
			// 정상 수신
			SqlResult result= (SqlResult)object;
			if(result.getException() != null) {
				// exception발생
				isException= true;
				message = result.getException().toString();
			}else if(result.getRows() == null || result.getRows().size() <= 0) {
				// 데이터 없음
				isDataNotFound= true;
				message = NLS_Constants.TEXT_DATANOTFOUND;
			}else if(action.getSqlId().equals("ORA.snap.object.Session.detail.IOTimeModel.TimeModel")) {
				result= makeTimeModelData(result);
			}
			
			String key = action.getSqlId();
			Object temp = viewerMap.get(key);
			Composite parent = null;
			// the first sql id goes to the upper pane, the others to the lower one
			if(action.getSqlId().equals(sqlId.split(",")[0].trim())) {
				parent= composite;
			}else {
				parent= subComposite;
			}
			
			// A widget of the wrong kind is disposed and replaced in the same pane, and the map
			// entry is overwritten, so afterwards the key points at a live widget of the right
			// kind.
			if(temp != null) {
				if(!isDataNotFound && !isException) {
					if(temp instanceof Text) {
						((Text)temp).dispose();
						GridTableViewer viewer = createObjectViewer(parent);
						viewer.setContentProvider(new DetailObjectTableContentProvider());
						viewer.setLabelProvider(new ObjectBrowserGridLabelProvider(viewer.getGrid(),(String)OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT")));
						
						parent.layout();
						layout();
						viewerMap.put(key, viewer);
					}
					// Read back from the map so a freshly created viewer and a reused one follow
					// the same path.
					GridTableViewer viewer = (GridTableViewer)viewerMap.get(key);
					
					
					viewer.setInput(result);
					// Columns are packed after each new input so their widths fit the new data.
					GridUtils.packColumns(viewer.getGrid());
					
				}else {
					if(temp instanceof GridTableViewer) {
						((GridTableViewer)temp).getControl().dispose();
						Text text= createMessageText(parent);
						
						parent.layout();
						layout();
						viewerMap.put(key, text);
					}
					Text text = (Text)viewerMap.get(key);
					text.setText(message);
				}
			}else {
				// First result for this SQL id: create the widget that fits the case and store it.
				// Here the label provider is built without the date-time format style.
				if(!isDataNotFound && !isException) {
					GridTableViewer viewer = createObjectViewer(parent);
					viewer.setContentProvider(new DetailObjectTableContentProvider());
					viewer.setLabelProvider(new ObjectBrowserGridLabelProvider(viewer.getGrid()));
					viewer.setInput(result);
					GridUtils.packColumns(viewer.getGrid());
					
					parent.layout();
					layout();
					viewerMap.put(key, viewer);
				}else {
					Text text = createMessageText(parent);
					text.setText(message);
					
					parent.layout();
					layout();
					viewerMap.put(key, text);
				}
			}
		}
	}
	
	/**
	 * Action실행,target (dualviewer) 반드시 지정
	 */
	@Override
	public void execute() {
		// Does nothing unless both parameter and sqlId are set. Each trimmed, comma-separated id
		// gets its own action with this composite as target; for example, "A, B" starts two
		// actions, and receive is called once per result. A dispatch failure is printed and the
		// loop continues.
		if(parameter != null && sqlId != null) {
			String[] sqlIds= sqlId.split(",");
			for(int i= 0 ; i<sqlIds.length ; i++) {
				SnapshotSqlAction action = new SnapshotSqlAction();
				action.setConnectionKey(connectionKey);
				action.setSqlId(sqlIds[i].trim());
				action.setParameterMap(parameter);
				action.setTarget(this);
				try {
					ThreadDispatcher.async(action, sqlIds[i].trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Time Model 측정 Data모델 표현
	 * @param result
	 * @return
	 */
	private SqlResult makeTimeModelData(SqlResult result) {
		// Joins pairs of source rows into one grid row and doubles the column list so the headers
		// line up. For example, rows r0..r4 become [r0+r1], [r2+r3] and [r4,"",""]. The same
		// result object is modified and returned.
		List<List<Object>> rows= result.getRows();
		if(rows != null && rows.size()>0) {
			List<String> columnList = result.getColumns();
			columnList.addAll(columnList);
			List<List<Object>> datas= new ArrayList<List<Object>>();
			
			// two source rows are shown side by side in one grid row
			for(int i= 0 ; i<rows.size() ; i++) {
				List<Object> data = new ArrayList<Object>();
				// The inner i++ means each pass consumes two rows; the loop increment then moves
				// on to the next pair.
				data.addAll(rows.get(i++));
				if(i<rows.size()) {
					data.addAll(rows.get(i));
				}else {
					// With an odd row count, the last grid row is padded with two empty cells.
					data.add("");
					data.add("");
				}	
				datas.add(data);
			}
			result.setColumns(columnList);
			result.setRows(datas);
			return result;
			
		}else {
			return result;
		}
	}
	
	/**
	 * Table content provider
	 */
	private class DetailObjectTableContentProvider implements IStructuredContentProvider, IPropertyChangeListener{
		private StructuredViewer viewer;
		
		public DetailObjectTableContentProvider(){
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
			// Drops the viewer reference so a later inputChanged picks the viewer up again.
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
		// Hooks a header listener to mouse up and down on the grid, then adds one left-aligned,
		// movable column with the custom renderers per header entry. The entries are cast, so they
		// must be Strings.
		Grid grid = viewer.getGrid();
		
		GridHeaderEventListener listener = new GridHeaderEventListener(viewer, SWT.DOWN, false);
		grid.addListener(SWT.MouseUp, listener);
		grid.addListener(SWT.MouseDown, listener);
		for(int i = 0; i<header.length; i++) {
			GridColumn column = new GridColumn(grid, SWT.LEFT);
			column.setText((String)header[i]);
			column.setMoveable(true);
			
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
			
		}
	}
}
