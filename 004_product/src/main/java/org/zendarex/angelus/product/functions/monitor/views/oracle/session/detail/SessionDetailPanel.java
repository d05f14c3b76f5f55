/*
 * Shows one Oracle session detail at a time inside a vertical sash, either as a read-only text box
 * or as a grid of ISqlResult rows. The field activeControl holds whichever of the two is currently
 * shown. showRows and showText dispose it and build the other kind when the kind changes, or reuse
 * it when it already matches. showGridRows keeps a separate lazily built grid viewer that showText
 * removes. In every grid, ResultContentProvider turns the result's rows into elements and rebuilds
 * the columns through addColumns.
 */
package org.zendarex.angelus.product.functions.monitor.views.oracle.session.detail;

import java.util.List;

import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.functions.objectBrowser.views.GridCellLabelProvider;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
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

public class SessionDetailPanel extends Composite {
	/**
	 * Holds either a Text or a GridTableViewer; it stays null until the first showRows or showText
	 * call, and that first call builds the control without disposing anything.
	 */
	private Object activeControl = null;
	/**
	 * Separate from activeControl, so both it and a showRows grid can sit in the sash together;
	 * showText disposes it only when it is switching away from a grid.
	 */
	private GridTableViewer gridViewer = null;
	private SashForm  sashForm   = null;
	public SessionDetailPanel(Composite parent, int style) {
		super(parent, style);

		GridLayout layout;
		// With all spacing and margins at zero, the sash fills the panel right to the edge.
		layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		sashForm = new SashForm(this, SWT.SMOOTH | SWT.VERTICAL);
		sashForm.setLayout(new GridLayout(2, false));
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
	}

	/**
	 * Switches the panel to the text view with an empty message, so any grid is disposed.
	 */
	public void clear(){
		showText("");
	}
	
	/**
	 * Every grid viewer the panel shows is built here, so selection, headers, copy keys and
	 * colours are the same for showRows and showGridRows.
	 */
	private GridTableViewer createTableViewer(Composite composite){
		GridTableViewer gridTableViewer =  new GridTableViewer(composite, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		// Registers the viewer with the shared preference listener so that option changes reach
		// it.
		OptionManager.getInstance().getPreferenceListener().trackViewer(gridTableViewer);
		final Grid grid = gridTableViewer.getGrid();
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.addKeyListener(new GridCopyKeyListener());
		ResourceFactory.applyGridColor(grid);
		return gridTableViewer;
	}
	
	private Text createTextViewer(Composite composite){
		Text txt = new Text(composite, SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		// The background comes from the shared colour factory by key, so no Color is created here.
		Color color = ColorFactory.getInstance().getColor("ColorWhite");
		txt.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		txt.setBackground(color);
		return txt;
	}	

	/**
	 * Input must be an ISqlResult or null, because the content provider casts it.
	 */
	public void showRows(final Object input){
		///////////////////////////////////////////////////////////
		// 생성/설정된 컨트롤을 삭제하고 재사용할 수없는 경우에만 한다.
		if ( activeControl != null ){
			// 텍스트뷰를 그리드뷰어로 바꿔야 한다.
			if ( activeControl instanceof Text ){
				((Text)activeControl).dispose();
				// The sash now holds a new child, so sashForm.layout() is needed to give it
				// bounds.
				activeControl = createTableViewer(sashForm);
				((GridTableViewer)activeControl).setContentProvider(new ResultContentProvider());
				((GridTableViewer)activeControl).setLabelProvider(
								new GridCellLabelProvider(((GridTableViewer)activeControl).getGrid(), (String)OptionManager.getInstance().getOption("KEY_DATE_TIME_FORMAT")));
				sashForm.layout();
			}
			
			// Reached for both an existing grid and a freshly replaced text. setInput runs
			// inputChanged, which rebuilds the columns only when the column count changes, and
			// packColumns then sizes them to the new rows.
			final GridTableViewer tableViewer = (GridTableViewer)activeControl;
			tableViewer.setInput(input);
			GridUtils.packColumns(tableViewer.getGrid());
		}
		///////////////////////////////////////////////////////////
		// 컨트롤이 최초 생성일 경우
		else{
			GridTableViewer tableViewer = createTableViewer(sashForm);
			tableViewer.setContentProvider(new ResultContentProvider());
			tableViewer.setLabelProvider(
					new GridCellLabelProvider(tableViewer.getGrid(), (String)OptionManager.getInstance().getOption("KEY_DATE_TIME_FORMAT")));
			tableViewer.setInput(input);
			GridUtils.packColumns(tableViewer.getGrid());
			sashForm.layout();
			activeControl = tableViewer;
		}
	}

	
	/**
	 * Unlike showRows, it never touches activeControl; repeated calls reuse the same viewer and
	 * only swap the input.
	 */
	public void showGridRows(final Object input){		
		if(gridViewer == null){
			gridViewer= createTableViewer(sashForm);
			gridViewer.setContentProvider(new ResultContentProvider());
			gridViewer.setLabelProvider(new GridCellLabelProvider(gridViewer.getGrid(), (String)OptionManager.getInstance().getOption("KEY_DATE_TIME_FORMAT")));			
			sashForm.layout();
		}		 
		gridViewer.setInput(input);
		GridUtils.packColumns(gridViewer.getGrid());
	}

	public void showText(String msg){
		if ( activeControl != null ){
			// Disposing the grid's control is enough, because the viewer itself is dropped when
			// activeControl is reassigned.
			if ( activeControl instanceof GridTableViewer ){
				((GridTableViewer)activeControl).getControl().dispose();
				if(gridViewer != null){
					gridViewer.getControl().dispose();
					gridViewer = null;
				}
				activeControl = createTextViewer(sashForm);
				sashForm.layout();
			}
			((Text)activeControl).setText(msg);
		}
		else{
			Text text = createTextViewer(sashForm);
			text.setText(msg);
			sashForm.layout();
			activeControl = text;
		}
	}	
	
	// Supplies the rows of an ISqlResult and adds the grid columns when the column count differs.
	private class ResultContentProvider implements IPropertyChangeListener, IStructuredContentProvider {
		private StructuredViewer viewer;
		public ResultContentProvider() {}
		/**
		 * The viewer is captured on the first call and kept until dispose, so later inputChanged
		 * calls reuse it.
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if ( viewer == null )
				this.viewer = (StructuredViewer)v;
			// The check uses identity, so passing the same ISqlResult object again leaves the
			// columns as they are.
			if ( oldInput != newInput ){
				Grid grid = (Grid)viewer.getControl();
				ISqlResult sqlResult = ( newInput == null ) ? null : (ISqlResult)newInput;
				// Columns are replaced only when the result's column count differs from the grid's; a
				// result with the same count keeps the existing headers.
				if ( sqlResult != null && sqlResult.getColumns() != null && sqlResult.getColumns().size() != grid.getColumnCount()){
					for (GridColumn column : grid.getColumns()) {
						column.dispose();
					}
					addColumns((GridTableViewer)viewer, sqlResult.getColumnsArray());
				}
			}
		}
		public void dispose() {
			viewer = null;
		}
		/**
		 * Returns null when the input or its row list is null, so no rows come from such a result.
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement != null){
				final List rows = ((org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult)inputElement).getRows();
				if ( rows != null ){
					return rows.toArray();
				}
			}
			return null;
		}
		public void propertyChange(PropertyChangeEvent event) {}
	}
	
	/**
	 * Example: a result with columns ID and NAME yields two left-aligned, movable columns with the
	 * custom renderers. Each element is cast to String, so the column array must hold strings.
	 */
	private void addColumns(GridTableViewer gridViewer, Object columns[] ) {
		Grid grid = gridViewer.getGrid();
		// Each call replaces the grid's header listener for both mouse up and mouse down.
		final GridHeaderEventListener listener = new GridHeaderEventListener(gridViewer, SWT.DOWN, false);
		GridHeaderEventListener.replacePrevious(grid, listener);
		grid.addListener(SWT.MouseUp, listener);
		grid.addListener(SWT.MouseDown, listener);
		GridColumn gridColumn = null;
		for (int i = 0; i < columns.length; i++) {
			gridColumn = new GridColumn(grid, SWT.LEFT);
			gridColumn.setText((String)columns[i]);
			gridColumn.setMoveable(true);
			gridColumn.setHeaderRenderer(new DSGridHeaderRenderer());
			gridColumn.setCellRenderer(new DSGridCellRenderer());
		}
	}
	
}
