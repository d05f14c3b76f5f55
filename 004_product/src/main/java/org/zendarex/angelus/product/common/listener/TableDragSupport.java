/*
 * Adds SWT drag-and-drop to table-like controls. Drop targets pass dropped files or text to
 * listeners, and drag sources turn the current cell selection of a Nebula Grid or NatTable into
 * tab-separated text. For a drag, CopySourceListener.dragStart cancels when a Grid or NatTable has
 * nothing selected. Then dragSetData calls the matching copy method, which collects the selected
 * cells grouped by row, adds header lines only when asked and when the selection spans every
 * visible column, and joins cells with tabs and rows with CRLF. The Grid and NatTable paths run
 * side by side, each with its own row grouping, cell reading and visible-column count, and they
 * share maxRowSize. The class keeps no state of its own; everything is read from the widgets.
 */
package org.zendarex.angelus.product.common.listener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.zendarex.develop.plugin.NLS_Constants;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.zendarex.develop.plugin.nebula.nattable.layer.cell.DSCellDisplayConversionUtils;
import org.zendarex.develop.plugin.nebula.nattable.util.DSNatTableUtils;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.coordinate.PositionCoordinate;
import org.eclipse.nebula.widgets.nattable.hideshow.ColumnHideShowLayer;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.reorder.ColumnReorderLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.util.ArrayUtil;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Helper support class for adding Nat Table and DnD copy support to 
 * Table view controls (of the dialogs and views).
 */
public class TableDragSupport {

	/**
	 * Method to add file drop support to a control.
	 */
	public static void addFileDrop(final Control control, final String pluginId, final String viewId,
			final String subCompositeId) {
		// The drop target accepts only file transfers and hands them to a ViewDropListener bound
		// to the given plugin, view and sub-composite ids; a null pluginId makes that listener
		// skip routing the files to a view.
		DropTarget dt = new DropTarget(control, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
		dt.setTransfer(new Transfer[] { FileTransfer.getInstance() });
		dt.addDropListener(new ViewDropListener(pluginId, viewId, subCompositeId));
	}

	/**
	 * Method to add text drop support to styled text controls.
	 * 
	 * @param styledText
	 */
	public static void addTextDrop(final StyledText styledText, final String pluginId, final String viewId,
			final String subCompositeId) {
		DropTarget dt = new DropTarget(styledText, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
		// Text is listed before files; TextDropListener inserts dropped text into the styled text
		// and passes file lists on to the view routing of its superclass.
		dt.setTransfer(new Transfer[] { TextTransfer.getInstance(), FileTransfer.getInstance() });
		dt.addDropListener(new TextDropListener(pluginId, viewId, subCompositeId));
	}

	/**
	 * Method to add drag support to Table Views.
	 */
	public static void addDragSupport2(final Control control) {

		// A NatTable registers drag support through its own addDragSupport, with copy as the only
		// operation; a Grid gets a plain DragSource that also allows default and move; any other
		// control gets no drag support.
		if (control instanceof NatTable) {
			int operations = DND.DROP_COPY;
			Transfer[] transferTypes = new Transfer[] { TextTransfer.getInstance() };
			NatTable dsNATTable = (NatTable) control;
			dsNATTable.addDragSupport(operations, transferTypes, new CopySourceListener());
		} else if (control instanceof Grid) {
			DragSource dragSource = new DragSource(control, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
			dragSource.setTransfer(new Transfer[] { TextTransfer.getInstance() });
			dragSource.addDragListener(new CopySourceListener());
		}
	}

	/**
	 * Method to copy cells out of the Grid view
	 * 
	 * @param grid
	 * @param addColumns
	 * @throws OutOfMemoryError
	 */
	private static StringBuffer copyGridSelection(final Grid grid, final boolean addColumns) throws OutOfMemoryError {

		// Cells come back as one list per selected row, in the order the selection reports them.
		List<List<String>> rows = TableDragSupport.getGridRows(grid);

		int columnCount = countVisibleColumns(grid);
		int maxRowSize = maxRowSize(rows);

		StringBuffer sb = new StringBuffer(0);
		// Headers are written only when asked and when the widest selected row has as many cells
		// as there are visible columns, e.g. 6 visible columns and a row of 6 selected cells; a
		// partial-width selection gets no header lines.
		if (columnCount == maxRowSize && addColumns) {
			int[] columnStandardOrder = grid.getColumnOrder();
			GridColumn[] gridColumns = grid.getColumns();

			StringBuffer headerRow = new StringBuffer(0);
			StringBuffer subHeaderRow = new StringBuffer(0);

			// Columns are walked in display order via getColumnOrder; a grouped column writes the
			// group caption to the header line and each visible member's caption to the sub-header
			// line, with line breaks in captions turned into spaces.
			for (int i = 0; i < gridColumns.length; i++) {
				GridColumn gridColumn = gridColumns[columnStandardOrder[i]];

				if (gridColumn.getColumnGroup() != null) {
					headerRow.append(gridColumn.getColumnGroup().getText().trim());

					GridColumn[] groupColumns = gridColumn.getColumnGroup().getColumns();

					for (int j = 0; j < groupColumns.length; j++) {
						GridColumn subColumn = groupColumns[j];

						if (subColumn.isVisible()) {
							subHeaderRow.append((subColumn.getText().replaceAll("\r\n", " ").replaceAll("\n", " ").trim()));

							if (i + 1 < columnStandardOrder.length) {
								headerRow.append("\t");
							}

							if (i + 1 < columnStandardOrder.length) {
								subHeaderRow.append("\t");
							}
						}
					}

					// Jumps past the rest of the group: together with the loop's own increment, a
					// group of 3 met at i = 2 resumes at i = 5.
					i = i + (groupColumns.length - 1);

				} else {
					if (gridColumn.isVisible()) {
						headerRow.append((gridColumn.getText().replaceAll("\r\n", " ").replaceAll("\n", " ").trim()));

						if (i + 1 < columnStandardOrder.length) {
							headerRow.append("\t");
						}

						if (i + 1 < columnStandardOrder.length) {
							subHeaderRow.append("\t");
						}
					}
				}
			}

			sb.append(headerRow);
			sb.append("\r\n");

			// A sub-header line made only of tabs trims to empty and is left out, so a grid
			// without column groups gets a single header line.
			if (subHeaderRow.toString().trim().length() > 0) {
				sb.append(subHeaderRow);
				sb.append("\r\n");
			}
		}

		Iterator<List<String>> rowIterator = rows.iterator();
		boolean moreToFill = true;
		// sbLength starts at the header length and then grows only by cell text, so tabs and line
		// breaks do not count toward the size limit.
		int sbLength = sb.length();
		int rowNumber = 0;

		GridItem[] currentGridSelection = grid.getSelection();

		while (rowIterator.hasNext() && moreToFill) {
			List<String> row = rowIterator.next();

			for (int k = 0; k < row.size(); k++) {
				String string = row.get(k);
				sbLength = sbLength + string.length();
				sb.append(string);

				if (k + 1 < row.size()) {
					sb.append("\t"); //$NON-NLS-1$
				}
			}

			// No CRLF follows the last row.
			if (rowIterator.hasNext()) {
				sb.append("\r\n");
			}

			// goto next row
			rowNumber++;

			// stop copying once the text exceeds 10 MB of characters
			if (sbLength > 10485760) {
				MessageDialog.openInformation(Display.getDefault().getActiveShell(),
						NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_TEXT_COPY_MESSAGE);
				moreToFill = false;

				// reset selections on the last right row...
				int focusIndex = Math.min(rowNumber, currentGridSelection.length - 1);
				// The focus index is clamped to the last selected item, e.g. 40 copied rows with
				// 25 selected items focuses item 24; focus then moves to the first displayed
				// column and that item is scrolled into view.
				grid.setFocusItem(currentGridSelection[focusIndex]);
				grid.indexOf(currentGridSelection[focusIndex]);
				grid.setFocusColumn(grid.getColumns()[grid.getColumnOrder()[0]]);
				grid.showItem(grid.getFocusItem());
			}
		}

		return sb;
	}

	
	/**
	 * Method to copy cells out of the tabular view.
	 *  
	 * @param table
	 * @param addColumns
	 */
	private static StringBuffer copyTableSelection(final NatTable table,final boolean addColumns) {

		// Same flow as copyGridSelection, but column order and hidden columns come from the body
		// layer stack of the DSNatTable behind the widget.
		DSNatTable dsNATTable = DSNatTableUtils.getDSNatTable(table);

		List<List<String>> rows = TableDragSupport.getTableRows(table);

		int columnCount = countVisibleColumns(table);
		int maxRowSize = maxRowSize(rows);

		StringBuffer sb = new StringBuffer(0);
		if (columnCount == maxRowSize && addColumns) {

			ColumnReorderLayer columnReorderLayer = dsNATTable.getBodyLayerStack().getColumnReorderLayer();
			ColumnHideShowLayer filter = dsNATTable.getBodyLayerStack().getColumnHideShowLayer();

			Collection<Integer> hiddenColumns = null;
			// Either layer may be absent: without a hide/show layer no column counts as hidden,
			// and without a reorder layer no header lines are written.
			if (filter != null) {
				hiddenColumns = filter.getHiddenColumnIndexes();
			}

			if (columnReorderLayer != null) {
				int[] colIndexOrder = ArrayUtil.asIntArray(columnReorderLayer.getColumnIndexOrder());

				List<String> visibleColumnNames = dsNATTable.getColumnList();

				// rows
				StringBuffer headerRow = new StringBuffer(0);
				StringBuffer subHeaderRow = new StringBuffer(0);

				// The hidden test uses the loop position i, while the caption is taken from
				// colIndexOrder[i], the column index shown at that position.
				for (int i = 0; i < visibleColumnNames.size(); i++) {
					boolean isHidden = false;
					if (hiddenColumns == null) {
						isHidden = false;
					} else {
						isHidden = hiddenColumns.contains(i);
					}

					if (!isHidden) {
						headerRow.append(visibleColumnNames.get(colIndexOrder[i]).replaceAll("\r\n",
								" ").replaceAll("\n", " ").trim());

						if (i + 1 < colIndexOrder.length) {
							headerRow.append("\t"); //$NON-NLS-1$
						}

						// On this path only tabs ever go into subHeaderRow, so the trim test below
						// always leaves it out.
						if (i + 1 < colIndexOrder.length) {
							subHeaderRow.append("\t");
						}
					}
				}

				sb.append(headerRow);
				sb.append("\r\n");

				if (subHeaderRow.toString().trim().length() > 0) {
					sb.append(subHeaderRow);
					sb.append("\r\n");
				}
			}
		}

		Iterator<List<String>> rowIterator = rows.iterator();
		boolean moreToFill = true;
		int sbLength = sb.length();
		int rowNumber = 0;

		SelectionLayer selectionLayer = dsNATTable.getSelectionLayer();
		// Captured before the loop so the selection can be narrowed to one cell if the size limit
		// is reached.
		PositionCoordinate[] currentCellSelection = selectionLayer.getSelectedCellPositions();

		while (rowIterator.hasNext() && moreToFill) {
			List<String> row = rowIterator.next();

			for (int k = 0; k < row.size(); k++) {
				String string = row.get(k);
				sbLength = sbLength + string.length();
				sb.append(string);

				if (k + 1 < row.size()) {
					sb.append("\t"); //$NON-NLS-1$
				}
			}

			if (rowIterator.hasNext()) {
				sb.append("\r\n");
			}

			// goto next row
			rowNumber++;

			// stop copying once the text exceeds 10 MB of characters
			if (sbLength > 10485760) {
				MessageDialog.openInformation(Display.getDefault().getActiveShell(),
						NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_TEXT_COPY_MESSAGE);
				moreToFill = false;

				// reset selections on the last right row...
				int focusIndex = Math.min(rowNumber, currentCellSelection.length - 1);
				// Clamped the same way as the grid version; the selection is then replaced by that
				// single cell at its column and row position.
				selectionLayer.setSelectedCell(currentCellSelection[focusIndex].columnPosition,
						currentCellSelection[focusIndex].rowPosition);
			}
		}

		return sb;
	}

	/**
	 * Method to get the cells off the grid view
	 * 
	 * @param grid
	 * @return
	 */
	private static List<List<String>> getGridRows(final Grid grid) {
		// Groups come from getCellSelectionGroups; Point.x is the column index and Point.y the
		// item index, read back via getItem and getText.
		List<List<Point>> groups = getCellSelectionGroups(grid);
		List<List<String>> rows = new ArrayList<List<String>>();
		List<String> currentRow = null;

		// With no selection the result is an empty list, so maxRowSize is 0 and the copied body is
		// empty.
		if (grid.getSelectionCount() > 0 && groups.size() > 0) {
			Iterator<List<Point>> groupIterator = groups.iterator();

			while (groupIterator.hasNext()) {
				List<Point> group = groupIterator.next();
				currentRow = new ArrayList<String>();
				rows.add(currentRow);

				Iterator<Point> cellCoordinateIter = group.iterator();

				while (cellCoordinateIter.hasNext()) {
					Point point = cellCoordinateIter.next();
					GridItem gridItem = grid.getItem(point.y);
					// Cells whose item is missing are skipped, so a row can hold fewer entries
					// than its group.
					if (gridItem != null) {
						// Each occurrence of the string built from one zero byte is replaced with
						// a space.
						currentRow.add(gridItem.getText(point.x).replaceAll(new String(new byte[1]), " ")); //$NON-NLS-1$
					}
				}
			}
		}

		return rows;
	}

	
	/**
	 * Method to get the cells off the Table View.
	 * 
	 * @param table
	 * @return
	 */
	private static List<List<String>> getTableRows(final NatTable table) {

		// Selected positions come grouped by row from getSelectedCellGroups, and the
		// SelectionLayer resolves each position to a cell.
		DSNatTable dsNatTable =DSNatTableUtils.getDSNatTable(table);

		SelectionLayer selectionLayer = dsNatTable.getSelectionLayer();

		ConfigRegistry configRegistry = dsNatTable.getConfigRegistry();

		List<List<PositionCoordinate>> groups = getSelectedCellGroups(table);
		List<List<String>> rows = new ArrayList<List<String>>();
		List<String> currentRow = null;

		if (selectionLayer.getSelectedCells().size() > 0 && groups.size() > 0) {
			Iterator<List<PositionCoordinate>> groupIterator = groups.iterator();

			while (groupIterator.hasNext()) {
				List<PositionCoordinate> group = groupIterator.next();
				currentRow = new ArrayList<String>();
				rows.add(currentRow);

				Iterator<PositionCoordinate> cellCoordinateIter = group.iterator();

				while (cellCoordinateIter.hasNext()) {
					PositionCoordinate point = cellCoordinateIter.next();
					ILayerCell selectedCell = selectionLayer.getCellByPosition(point.columnPosition,point.rowPosition);
					
					if (selectedCell != null) {
						// The cell text is the display-converted value from
						// DSCellDisplayConversionUtils using the table's config registry, not the
						// raw data value.
						currentRow.add(DSCellDisplayConversionUtils.convertDataType(selectedCell, configRegistry)
								.replaceAll(new String(new byte[1]), " "));
					}
				}
			}
		}

		return rows;
	}

	/**
	 * Method to count the visible columns of the grid view.
	 * 
	 * @param grid
	 * @return
	 */
	private static int countVisibleColumns(final Grid grid) {
		// Counts every Grid column whose isVisible is true, including columns inside a group.
		int visibleColumns = 0;
		GridColumn[] gridColumns = grid.getColumns();

		for (int i = 0; i < gridColumns.length; i++) {
			if (gridColumns[i].isVisible()) {
				visibleColumns++;
			}
		}

		return visibleColumns;
	}

	
	/**
	 * Method to count the visible columns of the table view
	 * 
	 * @param table
	 * @return
	 */
	private static int countVisibleColumns(final NatTable table) {
		// The visible count is the size of the DSNatTable column list minus the number of hidden
		// indexes, e.g. 8 names with 2 hidden gives 6; a null list starts from 0.
		int visibleColumns = 0;

		DSNatTable dsNATTable = DSNatTableUtils.getDSNatTable(table);

		List<String> columnNames = dsNATTable.getColumnList();
		if (columnNames != null) {
			visibleColumns = columnNames.size();
		}

		ColumnHideShowLayer hiddenFilter = dsNATTable.getBodyLayerStack().getColumnHideShowLayer();
		if (hiddenFilter != null) {
			int hiddenColumns = hiddenFilter.getHiddenColumnIndexes().size();
			visibleColumns = visibleColumns - hiddenColumns;
		}
		return visibleColumns;
	}

	/**
	 * Returns the length of the longest row, e.g. rows of 2, 3 and 1 cells give 3; an empty list
	 * gives 0.
	 */
	private static int maxRowSize(final List<List<String>> rows) {
		int indexRow = 0;
		for (Iterator<List<String>> stringIterator = rows.iterator(); stringIterator.hasNext();) {
			List<String> list = stringIterator.next();
			int indexCol = list.size();

			if (indexRow < indexCol) {
				indexRow = indexCol;
			}
		}

		return indexRow;
	}

	/**
	 * GRID VIEW ONLY:
	 * 
	 * Method returns a listing containing all cell selections of
	 * the Grid view, grouped by row.
	 * 
	 * @param grid
	 * @return
	 */
	private static List<List<Point>> getCellSelectionGroups(final Grid grid) {
		// Grouping relies on consecutive points sharing y: points (0,2), (1,2), (0,5) give
		// [[(0,2),(1,2)],[(0,5)]], and a row whose cells are not adjacent in the array becomes
		// more than one group.
		Point[] selection = grid.getCellSelection();

		Point lastPoint = null;
		List<List<Point>> superList = new ArrayList<List<Point>>();
		List<Point> currentList = null;

		for (int i = 0; i < selection.length; i++) {
			if (lastPoint == null || lastPoint.y != selection[i].y) {
				currentList = new ArrayList<Point>();
				superList.add(currentList);
			}
			currentList.add(selection[i]);
			lastPoint = selection[i];
		}

		return superList;
	}

	/**
	 * TABLE VIEW ONLY:
	 * 
	 * Method returns a listing containing all cell selections of
	 * the Nat Table View, grouped by row.
	 * 
	 * @param table
	 * 
	 * @return
	 */
	private static List<List<PositionCoordinate>> getSelectedCellGroups(final NatTable table) {

		DSNatTable dsNATTable = DSNatTableUtils.getDSNatTable(table);

		SelectionLayer selectionLayer = dsNATTable.getSelectionLayer();
		// Groups by rowPosition in the same way; a null or empty selection yields an empty list.
		PositionCoordinate[] selection = selectionLayer.getSelectedCellPositions();

		PositionCoordinate lastPoint = null;
		List<List<PositionCoordinate>> superList = new ArrayList<List<PositionCoordinate>>();
		List<PositionCoordinate> currentList = null;

		if (selection != null && selection.length > 0) {
			for (int i = 0; i < selection.length; i++) {
				PositionCoordinate point = selection[i];

				if (lastPoint == null || lastPoint.rowPosition != point.rowPosition) {
					currentList = new ArrayList<PositionCoordinate>();
					superList.add(currentList);
				}
				currentList.add(point);
				lastPoint = point;
			}
		}

		return superList;
	}

	/**
	 * Drop listener for styled text controls, accepting text and files.
	 */
	private static class TextDropListener extends ViewDropListener {

		public TextDropListener(final String pluginId, final String viewId, final String subCompositeId) {
			super(pluginId, viewId, subCompositeId);
		}

		public void dropAccept(final DropTargetEvent event) {
			// do nothing, simply accept the drop..
		}

		public void drop(final DropTargetEvent event) {
			FileTransfer fileTransfer = FileTransfer.getInstance();
			TextTransfer textTransfer = TextTransfer.getInstance();

			// Handle file drop.
			if (fileTransfer.isSupportedType(event.currentDataType)) {
				// File lists go to ViewDropListener.drop, which routes them to the configured
				// view.
				super.drop(event);

			} else if (textTransfer.isSupportedType(event.currentDataType)) {
				// Text is inserted only when the target's control is a StyledText and the data is
				// not null; StyledText.insert replaces the current selection with the text.
				if (event.getSource() instanceof DropTarget) {
					Control control = ((DropTarget) event.getSource()).getControl();

					if (control instanceof StyledText) {
						StyledText text = (StyledText) control;
						String draggedData = (String) event.data;

						if (draggedData != null) {
							text.insert(draggedData);
						}
					}
				}
			}
		}

		public void dragOver(final DropTargetEvent event) {
			event.feedback = DND.FEEDBACK_SCROLL | DND.FEEDBACK_SELECT;
		}

		public void dragOperationChanged(final DropTargetEvent event) {
			// Forces a copy whatever the user's modifier keys, so a move is never reported back to
			// the drag source.
			event.detail = DND.DROP_COPY;
		}

		public void dragLeave(final DropTargetEvent event) {
			// do nothing
		}

		public void dragEnter(final DropTargetEvent event) {
			event.detail = DND.DROP_COPY;
		}
	}

	/**
	 * Drag source listener that supplies the selected cells as text.
	 */
	private static class CopySourceListener implements DragSourceListener {
		/**
		 * Cancels the drag by clearing doit when the Grid or NatTable has no selected cells; other
		 * controls are not checked.
		 */
		public void dragStart(final DragSourceEvent event) {
			if (event.getSource() instanceof DragSource) {
				Control control = ((DragSource) event.getSource()).getControl();

				if (control instanceof Grid) {
					Grid grid = (Grid) control;
					if (grid.getSelectionCount() == 0) {
						event.doit = false;
					}

				} else if (control instanceof NatTable) {
					DSNatTable dsNatTable = DSNatTableUtils.getDSNatTable((NatTable) control);
					if (dsNatTable.getSelectionLayer().getSelectedCells().size() == 0) {
						event.doit = false;
					}
				}
			}
		}

		public void dragSetData(final DragSourceEvent event) {
			if (event.getSource() instanceof DragSource) {
				Control control = ((DragSource) event.getSource()).getControl();

				if (control instanceof Grid) {
					Grid grid = (Grid) control;
					// The text is built with addColumns false, so dragged text never carries
					// header lines.
					if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
						event.data = copyGridSelection(grid, false).toString();
					}

				} else if (control instanceof NatTable) {
					NatTable natTable = (NatTable)control;
					if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
						event.data = copyTableSelection(natTable, false).toString();
					}
				}
			}
		}

		public void dragFinished(final DragSourceEvent event) {
			// do nothing
		}
	}
}
