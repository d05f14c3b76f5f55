/*
 * Shows a three-column grid that maps upload columns: a check column, an index column, and then
 * either the load column text or, in extended mode, a second index. The caller sets items and the
 * extended flag, then calls refresh. refresh drops any earlier grid, builds the header map for the
 * current mode and creates one Grid column per header. It then turns each ColumnLoadInfo into a
 * row of three cells and passes the rows in through the inner content provider. Headers and row
 * cells are built in the same order, so the n-th cell of a row lands under the n-th column
 * created.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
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

public class ColumnMappingComposite extends Composite {

	/**
	 * The current viewer, replaced on each refresh; setViewer can put in a different one, and
	 * refresh disposes that one's grid only if it is a child of this composite.
	 */
	private GridTableViewer viewer = null;

	/**
	 * Maps each header name to its info and is rebuilt on each refresh; the LinkedHashMap's
	 * insertion order fixes the column order, and the name is how rebuildColumns finds the check
	 * column.
	 */
	private LinkedHashMap<String, ColumnHeaderInfo> headerInfos = null;
	
	/**
	 * The rows to show; must be set before refresh, because buildRows reads its size directly.
	 */
	private List<ColumnLoadInfo> items = null;

	/**
	 * Chooses which header set and which third cell refresh builds; a change takes effect only on
	 * the next refresh.
	 */
	private boolean extended = false;

	public ColumnMappingComposite(Composite parent, int style) {
		super(parent, style);
		// Zero margins and spacing let the single grid, which fills and grabs space in both
		// directions, use the whole composite.
		GridLayout l = new GridLayout(1, false);
		l.horizontalSpacing = 0;
		l.verticalSpacing = 0;
		l.marginTop = 0;
		l.marginBottom = 0;
		l.marginLeft = 0;
		l.marginRight = 0;
		l.marginHeight = 0;
		l.marginWidth = 0;

		setLayout(l);
	}

	/**
	 * Both branches start with the same centred check column; they differ in the second header's
	 * label and in the third column, which is right-aligned for the index value in extended mode
	 * and left-aligned for the load column text otherwise.
	 */
	private void buildHeaders() {
		headerInfos = new LinkedHashMap<String, ColumnHeaderInfo>();
		ColumnHeaderInfo info = null;
		if (extended) {
			info = new ColumnHeaderInfo(Messages2.checkColumnHeader	, SWT.CENTER	, null, null		, null, "",true);					
			headerInfos.put(info.getName(), info);
			
			info = new ColumnHeaderInfo(Messages2.extendedIndexHeader		, SWT.RIGHT			, null, null, null, "",true);
			headerInfos.put(info.getName(), info);

			info = new ColumnHeaderInfo(Messages2.extendedValueHeader	, SWT.RIGHT			, null, null		, null, "",true);
			headerInfos.put(info.getName(), info);
		} else {
			info = new ColumnHeaderInfo(Messages2.checkColumnHeader	, SWT.CENTER			, null, null		, null, "",true);
			headerInfos.put(info.getName(), info);
			
			info = new ColumnHeaderInfo(Messages2.loadIndexHeader		, SWT.RIGHT			, null, null, null, "",true);
			headerInfos.put(info.getName(), info);

			info = new ColumnHeaderInfo(Messages2.loadColumnTitle	, SWT.LEFT		, null, null		, null, "",true);
			headerInfos.put(info.getName(), info);
		}
	}

	public void refresh() {
		// The old grid is disposed only while it is alive and still a child of this composite, so
		// a grid handed in through setViewer from elsewhere is left alone.
		if (viewer != null && !viewer.getGrid().isDisposed() && viewer.getGrid().getParent() == this) {
			viewer.getGrid().dispose();
		}
		viewer = createViewer(this);
		Grid grid = viewer.getGrid();
		// Headers are rebuilt on every refresh, so the columns always follow the current extended
		// flag.
		buildHeaders();
		rebuildColumns(viewer, headerInfos);;
		List rows = buildRows();
		viewer.setInput(rows);
		// Columns are packed after the input is set, so their widths are measured against the
		// actual cell values.
		GridUtils.packColumns(grid);
		
	}
	/**
	 * Each item becomes one DSGridItemModel with three cells in header order: an empty check cell,
	 * getLoadColIndex, then getColIndex in extended mode or getLoadColumn otherwise. An empty
	 * items list gives an empty grid.
	 */
	private List buildRows() {
		List dataRows = new ArrayList();
		List cells = null;
		ColumnLoadInfo info = null;
		for (int index = 0, max = items.size(); index < max; index++) {
			cells = new ArrayList();
			info = items.get(index);
			DSGridItemModel model = new DSGridItemModel();
			if (extended) {
				DSGridCellModel cell = new DSGridCellModel();
				cell.setValue("");
				model.add(cell);
				
				cell = new DSGridCellModel();
				cell.setValue(info.getLoadColIndex());
				model.add(cell);

				cell = new DSGridCellModel();
				cell.setValue(info.getColIndex());
				model.add(cell);
			} else {
				DSGridCellModel cell = new DSGridCellModel();
				cell.setValue("");
				model.add(cell);
				
				cell = new DSGridCellModel();
				cell.setValue(info.getLoadColIndex());
				model.add(cell);

				cell = new DSGridCellModel();
				cell.setValue(info.getLoadColumn());
				model.add(cell);

			}
			dataRows.add(model);
		}
		return dataRows;
	}
	/**
	 * Builds a grid with cell selection off, visible lines and both column and row headers; it
	 * fills the composite's single layout column.
	 */
	private GridTableViewer createViewer(Composite parent) {
		GridTableViewer viewer = new GridTableViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.setContentProvider(new GridContentProvider());
		viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getGrid()));
		Grid grid = viewer.getGrid();
		grid.setCellSelectionEnabled(false);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		ResourceFactory.applyGridColor(grid);
		ResourceFactory.applyFont(grid, "BASE_TEXT_FONT");
		return viewer;
	}
	private void rebuildColumns(GridTableViewer viewer, LinkedHashMap<String, ColumnHeaderInfo> infos) {
		Grid grid = viewer.getGrid();
		// Disposing index 0 colCount times removes every column, because the array shifts down
		// after each dispose; the count is read first since getColumnCount drops as columns go.
		if (grid.getColumns().length > 0) {
			int colCount = grid.getColumnCount();
			for (int i = 0; i < colCount; i++) {
				grid.getColumns()[0].dispose();
			}
		}
		if (infos != null) {
			int alignment = 0;
			GridColumn gridColumn = null;
			Iterator<String> keys = infos.keySet().iterator();
			ColumnHeaderInfo info = null;
			while (keys.hasNext()) {
				String name = keys.next();
				info = infos.get(name);
				alignment = info.getAlign();
				gridColumn = null;
				// The check column is recognised by its header text and gets SWT.CHECK so that its
				// cells carry check boxes.
				if (name.equals(Messages2.checkColumnHeader)) {
					gridColumn = new GridColumn(grid, SWT.CHECK | alignment);
				} else {
					gridColumn = new GridColumn(grid, alignment);
				}

				// No background colour is passed, so the column models keep their default
				// background.
				configureColumn(gridColumn, info, null);
			}
		}
	}
	/**
	 * The header text is always centred, while the header info's own alignment goes into the
	 * DSGridColumnModel stored as the column data. Suffix and prefix are set only when they are
	 * non-null, but the format is set even when it is null.
	 */
	private void configureColumn(GridColumn column, ColumnHeaderInfo info, Color bgColor) {
		column.setText(info.getName().trim());
		column.setMoveable(true);
		column.setAlignment(SWT.CENTER);
		DSGridColumnModel model = new DSGridColumnModel(info.getAlign());
		model.setFormat(info.getFormat());
		if (bgColor != null) {
			model.setBackground(bgColor);
		}
		if (info.getSuffix() != null) {
			model.setSuffix(info.getSuffix());
		}
		if (info.getPrefix() != null) {
			model.setPrefix(info.getPrefix());
		}
		column.setData(model);
		column.setVisible(info.getisColVisible());
	}
	/**
	 * Content provider that hands the viewer its row list; getElements casts the input to
	 * ArrayList, which is what buildRows returns. It keeps only the first viewer it receives and
	 * ignores property changes.
	 */
	private class GridContentProvider implements IPropertyChangeListener, IStructuredContentProvider {
		private StructuredViewer viewer;

		public GridContentProvider() {
		}

		public void inputChanged(Viewer viewer, Object oldInput,Object newInput) {
			if (this.viewer == null) {
				this.viewer = (StructuredViewer) viewer;
			}
		}

		public void dispose() {
			viewer = null;
		}

		public Object[] getElements(Object inputElement) {
			ArrayList<?> rowSet = (ArrayList<?>) inputElement;
			return rowSet.toArray();
		}

		public void propertyChange(PropertyChangeEvent event) {
		}
	}

	public boolean getExtended() {
		return extended;
	}

	public void setExtended(boolean extended) {
		this.extended = extended;
	}

	public void setItems(List<ColumnLoadInfo> items) {
		this.items = items;
	}

	public List<ColumnLoadInfo> getItems() {
		return items;
	}
	public GridTableViewer getViewer() {
		return viewer;
	}
	public void setViewer(GridTableViewer viewer) {
		this.viewer = viewer;
	}
	
}
