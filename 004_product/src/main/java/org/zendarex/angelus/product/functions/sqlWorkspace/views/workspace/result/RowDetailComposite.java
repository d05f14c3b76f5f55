/*
 * Shows the one selected row of a result table as a two-column table of column names and values.
 * The constructor picks the backing widget from the theme's table mode: a Grid viewer when the
 * mode is -1, otherwise a DSNatTable. The composite starts hidden. Grid selections arrive through
 * widgetSelected and NatTable cell selections through handleLayerEvent, and both go to
 * selectionProcess, which reads the column names and the selected row's cells and passes them to
 * setInput. Selection updates apply only while the composite is visible, and visibleTrue can fill
 * it from a given control as it is shown.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.result;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSTreeNodeData;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.zendarex.develop.plugin.nebula.nattable.data.convert.DSDisplayConverter;
import org.zendarex.develop.plugin.nebula.nattable.grid.layer.DSGridLayer;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.jface.gridviewer.GridTreeViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayerListener;
import org.eclipse.nebula.widgets.nattable.layer.event.ILayerEvent;
import org.eclipse.nebula.widgets.nattable.selection.event.CellSelectionEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class RowDetailComposite extends Composite implements
		SelectionListener, ILayerListener {
	private GridTableViewer detailViewer = null;
	private DSNatTable detailtNatTable = null;
	private Composite parent = null;
	/**
	 * Chooses the branch in setInput; only the widget matching this flag is created, so the other
	 * field stays null.
	 */
	private boolean isUsedNatTable = true;

	public RowDetailComposite(Composite parent, int style) {
		super(parent, style);

		// A table mode of -1 selects the Grid viewer; any other value selects the NatTable.
		if (ThemeManager.getInstance().getTableMode() == -1) {
			isUsedNatTable = false;
			detailViewer = createDetailView(this);
		} else {
			isUsedNatTable = true;
			detailtNatTable = createXMNatTable(this);
		}

		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		this.setLayout(layout);
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Starts hidden, so selectionProcess ignores selections until visibleTrue is called.
		this.setVisible(false);
		// Kept so that visibleTrue and visibleFalse can re-lay out the parent and give the space
		// to or take it from this composite.
		this.parent = parent;

		ResourceFactory.applyThemeCompositeColor(this);
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Selection events from sources other than a Grid are ignored.
		if (e.getSource() instanceof Grid) {
			Grid grid = (Grid) e.getSource();
			selectionProcess(grid);
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	@Override
	public void handleLayerEvent(ILayerEvent event) {
		if (event instanceof CellSelectionEvent) {
			CellSelectionEvent cellEvent = (CellSelectionEvent) event;
			// A position of -1 means no real cell was selected, so the current details are kept.
			if (cellEvent.getColumnPosition() == -1
					|| cellEvent.getRowPosition() == -1) {
				return;
			}

			ILayer layer = cellEvent.getLayer();
			// Only selections from a DSGridLayer can be traced back to their DSNatTable; other
			// layers are ignored.
			if (layer instanceof DSGridLayer) {
				DSGridLayer gridLayer = (DSGridLayer) cellEvent.getLayer();
				DSNatTable xmNatTable = gridLayer.getDSNatTable();
				selectionProcess(xmNatTable);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void selectionProcess(Object control) {
		// While hidden, selections are dropped rather than queued, so showing the panel later does
		// not replay them.
		if (isVisible()) {
			if (control instanceof Grid) {
				Grid grid = (Grid) control;
				// Only a single selected row is shown; with zero or several rows selected, the
				// previous details stay.
				if (grid.getSelectionCount() == 1) {
					GridColumn[] columns = grid.getColumns();
					List<String> colNameList = new ArrayList<String>();
					for (int i = 0; i < columns.length; i++) {
						colNameList.add(columns[i].getText());
					}

					// A table row holds a List of cells, and a tree row wraps that List in
					// DSTreeNodeData. Any other data leaves data null, and setInput then changes
					// nothing, because only one of its arguments is null.
					Object obj = grid.getSelection()[0].getData();
					List data = null;
					if (obj instanceof List) {
						data = (List) obj;
					} else if (obj instanceof DSTreeNodeData) {
						data = (List) ((DSTreeNodeData) obj).getData();
					}
					setInput(colNameList, data);
				}
			} else if (control instanceof DSNatTable) {
				DSNatTable xmNatTable = (DSNatTable) control;
				List<String> columnList = xmNatTable.getColumnList();
				List<Object> rows = xmNatTable.getSelectionRows();
				// A null selection, or a count other than one, leaves the current details
				// unchanged.
				if (rows != null && rows.size() == 1) {
					List data = (List) rows.get(0);
					setInput(columnList, data);
				}
			}
		}
	}

	public void visibleTrue() {
		this.visibleTrue(null);
	}

	public void visibleTrue(Object control) {
		// If the composite is already visible, nothing happens, and the given control is not read.
		if (!isVisible()) {
			this.setVisible(true);
			if (control != null) {
				// Viewers are unwrapped to their Grid. A StructuredViewer that is neither a
				// GridTableViewer nor a GridTreeViewer gives no grid, so the panel is shown
				// without refreshing its content.
				if (control instanceof StructuredViewer) {
					Grid grid = null;
					if (control instanceof GridTableViewer) {
						grid = ((GridTableViewer) control).getGrid();
					} else if (control instanceof GridTreeViewer) {
						grid = ((GridTreeViewer) control).getGrid();
					}
					if (grid != null) {
						selectionProcess(grid);
					}
				} else if (control instanceof DSNatTable) {
					selectionProcess(control);
				}
			}
			this.parent.layout();
		}
	}

	public void visibleFalse() {
		if (isVisible()) {
			this.setVisible(false);
			this.parent.layout();
		}
	}

	@SuppressWarnings("unchecked")
	public void setInput(List<String> colNameList, List selectionItem) {
		// Only the Grid viewer is cleared here; in NatTable mode a double-null call leaves the
		// table as it is.
		if (colNameList == null && selectionItem == null) {
			if (detailViewer != null) {
				detailViewer.setInput(null);
			}
		} else if (colNameList != null && selectionItem != null
				&& colNameList.size() == selectionItem.size()) {
			// Names and cells are paired by index, so both lists must be the same length;
			// otherwise the input is ignored. For example, columns [ID, NAME] and cells [7, "x"]
			// become the rows [ID, 7] and [NAME, "x"].
			List newResult = new ArrayList();
			for (int i = 0; i < colNameList.size(); i++) {
				List newRow = new ArrayList();
				newRow.add(colNameList.get(i));

				Object obj = selectionItem.get(i);
				Object value = null;
				
				// The Grid label provider is given DSGridCellModel values. An existing model is
				// the same object held in the source row, so a copy is cleared of its image and
				// left-aligned, and that row's cell is left as it is.
				if (!isUsedNatTable) {
					if (obj instanceof DSGridCellModel) {
						obj = ((DSGridCellModel) obj).copy();
						((DSGridCellModel) obj).setImage(null);
						((DSGridCellModel) obj).setAlign(SWT.LEFT);
						value = obj;
					} else {
						// Plain values are wrapped so that the Grid label provider always receives
						// a DSGridCellModel.
						DSGridCellModel cellModel = new DSGridCellModel();
						cellModel.setValue(obj);
						cellModel.setAlign(SWT.LEFT);
						value = cellModel;
					}
				} else {
					// NatTable cells take the raw value; formatting is left to its display
					// converter, whose timestamp format is set in createXMNatTable.
					value = obj;
				}
				
				newRow.add(value);
				newResult.add(newRow);
			}

			if (!isUsedNatTable) {
				detailViewer.setInput(newResult);
			} else {
				detailtNatTable.setInput(newResult);
			}
		}
	}

	/**
	 * Builds a virtual Grid viewer with fixed Column and Value columns. It registers the viewer
	 * with the style manager and sets a label provider that uses the configured date-time format.
	 */
	private GridTableViewer createDetailView(Composite parent) {
		GridTableViewer viewer = new GridTableViewer(parent, SWT.BORDER
				| SWT.V_SCROLL | SWT.H_SCROLL | SWT.VIRTUAL);

		OptionsInstance.getInstance().getResourceStyleManager()
				.addViewer(viewer);

		viewer.setContentProvider(new RunnerContentProvider());
		viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getGrid(),
				(String) OptionsInstance.getInstance().getStyle(
						"KEY_DATE_TIME_FORMAT")));
		// Starts with no items until setInput supplies rows.
		viewer.setItemCount(0);

		Grid grid = viewer.getGrid();
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grid.addKeyListener(new AdminGridKeyListener());

		GridColumn column = new GridColumn(grid, SWT.CENTER);
		column.setText(NLS_Constants.LABEL_COLUMN);
		column.setMoveable(false);
		column.setWidth(100);

		column = new GridColumn(grid, SWT.CENTER);
		column.setText(NLS_Constants.COLUMN_VALUE);
		column.setMoveable(false);
		column.setWidth(150);

		ResourceFactory.applyGridColor(grid);

		return viewer;
	}
	
	/**
	 * Builds the NatTable counterpart with the same two columns, widths and date-time format as
	 * the Grid viewer.
	 */
	private DSNatTable createXMNatTable(Composite parent) {
		List<String> columnList = new ArrayList<String>();
		columnList.add(NLS_Constants.LABEL_COLUMN);
		columnList.add(NLS_Constants.COLUMN_VALUE);
		
		DSNatTable xmNatTable = new DSNatTable(parent, true, 1, columnList);
		xmNatTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		xmNatTable.applyTheme();
		
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		
		optionsInstance.getResourceStyleManager().addNatTable(xmNatTable);
		
		DSDisplayConverter displayConverter = xmNatTable.getDisplayConverter();
		displayConverter.setTimestampFormat((String) optionsInstance.getStyle(
				"KEY_DATE_TIME_FORMAT"));
		
		xmNatTable.setColumnWidth(NLS_Constants.LABEL_COLUMN, 100);
		xmNatTable.setColumnWidth(NLS_Constants.COLUMN_VALUE, 150);
		
		// Left-aligns the value column, matching the SWT.LEFT alignment used for Grid cells in
		// setInput.
		xmNatTable.registerBodyOverrides(NLS_Constants.COLUMN_VALUE, 
				"ALIGN_LEFT");
		
		xmNatTable.configure();
		
		return xmNatTable;
	}

	/**
	 * Treats the viewer input as a List whose elements are the name and value pairs built in
	 * setInput, one per displayed row.
	 */
	private class RunnerContentProvider implements IStructuredContentProvider {
		@SuppressWarnings("unchecked")
		@Override
		public Object[] getElements(Object inputElement) {
			List result = (List) inputElement;
			return result.toArray();
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}
}
