/*
 * Keeps two pieces of state shared by every path: the column names in display order and the set of
 * hidden names. Events and menu choices update that state, and apply() then reads the table's
 * current columns, reorders them to the kept order, and hides by name. Hiding uses Grid
 * visibility, zero widths for an SWT Table, or NatTable show, hide and reorder commands. Because
 * the state is by name, one filter can be applied to a rebuilt table: the kept order is used only
 * when the names match, and a new name simply shows.
 */
package org.zendarex.develop.plugin.swt.columnfilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.hideshow.command.MultiColumnHideCommand;
import org.eclipse.nebula.widgets.nattable.hideshow.command.ShowAllColumnsCommand;
import org.eclipse.nebula.widgets.nattable.reorder.command.ColumnReorderCommand;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Which columns of a table (a Nebula Grid, an SWT Table or a NatTable) are shown, and in which
 * order, kept by column name so it outlives the table: apply() gives a table the choice made last.
 * As a listener on the table it offers the choice: a right click on the header (SWT.MouseUp) or
 * Shift+F10 (SWT.KeyUp) opens a menu with a check item per column and "Show All"; SWT.Move of a
 * column keeps the new order.
 */
public class TableGridColumnFilter implements Listener {

	private static final String SHOW_ALL = "Show All Columns";

	/** the column names, in the order last seen or set */
	private final List<String> columns = new ArrayList<String>();
	/**
	 * Names, not indexes, so every column carrying a hidden name is hidden.
	 */
	private final Set<String> hidden = new HashSet<String>();
	/** widths of hidden Table columns, to give back when shown */
	private final Map<String, Integer> tableWidths = new HashMap<String, Integer>();
	/**
	 * The last popup; it is disposed when the next one opens, so menus do not pile up on the
	 * shell.
	 */
	private Menu menu = null;

	public TableGridColumnFilter(Control table) {
		// Reading at once lets getColumnList answer before any event arrives.
		readColumns(table);
	}

	/** The column names, in the order last seen. */
	public String[] getColumnList() {
		return columns.toArray(new String[columns.size()]);
	}

	/** Hides the columns chosen hidden and restores the kept order. */
	public void apply(Control table) {
		if (table == null || table.isDisposed()) {
			return;
		}
		// Copied first because readColumns overwrites columns with the table's current order, and
		// the kept order would otherwise be lost.
		List<String> order = new ArrayList<String>(columns);
		readColumns(table);
		if (table instanceof Grid) {
			applyToGrid((Grid) table, order);
		} else if (table instanceof Table) {
			orderTable((Table) table, order);
			applyToTable((Table) table);
		} else if (table instanceof NatTable) {
			((NatTable) table).doCommand(new ShowAllColumnsCommand());
			orderNatTable((NatTable) table, order);
			applyToNatTable((NatTable) table);
		}
	}

	/** Fits the shown columns to their content. */
	public void pack(Control table) {
		if (table instanceof Grid) {
			for (GridColumn column : ((Grid) table).getColumns()) {
				// Grid columns that are hidden are skipped, so packing does not resize what the
				// user chose to hide.
				if (column.isVisible()) {
					column.pack();
				}
			}
		} else if (table instanceof Table) {
			for (TableColumn column : ((Table) table).getColumns()) {
				// Hidden Table columns have width 0; packing them would make them visible again.
				if (!hidden.contains(column.getText())) {
					column.pack();
				}
			}
		}
	}

	public void handleEvent(Event event) {
		// Move events come from a column, so the column is mapped to its table first.
		Control table = tableOf(event.widget);
		if (table == null || table.isDisposed()) {
			return;
		}
		switch (event.type) {
		case SWT.MouseUp:
			// Button 3 is the right button; only a click in the header row opens the menu.
			if (event.button == 3 && isHeader(table, event.x, event.y)) {
				showMenu(table, table.toDisplay(event.x, event.y));
			}
			break;
		case SWT.KeyUp:
			// The mask test requires Shift alone, so Ctrl+Shift+F10 does nothing; the menu opens
			// at the table's top-left corner.
			if (event.keyCode == SWT.F10 && (event.stateMask & SWT.MODIFIER_MASK) == SWT.SHIFT) {
				showMenu(table, table.toDisplay(0, 0));
			}
			break;
		case SWT.Move:
			// Keeps the order the user dragged, so a later apply restores it.
			readColumns(table);
			break;
		default:
			break;
		}
	}

	private Control tableOf(Object widget) {
		if (widget instanceof GridColumn) {
			return ((GridColumn) widget).getParent();
		}
		if (widget instanceof TableColumn) {
			return ((TableColumn) widget).getParent();
		}
		return widget instanceof Control ? (Control) widget : null;
	}

	private boolean isHeader(Control table, int x, int y) {
		if (table instanceof Grid) {
			Grid grid = (Grid) table;
			return grid.getHeaderVisible() && y >= 0 && y < grid.getHeaderHeight();
		}
		if (table instanceof Table) {
			Table t = (Table) table;
			return t.getHeaderVisible() && y >= 0 && y < t.getHeaderHeight();
		}
		if (table instanceof NatTable) {
			NatTable natTable = (NatTable) table;
			// The top row position of a NatTable counts as its header.
			return natTable.getRowPositionByY(y) == 0;
		}
		return false;
	}

	private void showMenu(final Control table, Point location) {
		// Reread so the menu lists the columns in their current order.
		readColumns(table);
		if (columns.isEmpty()) {
			return;
		}
		if (menu != null && !menu.isDisposed()) {
			menu.dispose();
		}
		menu = new Menu(table.getShell(), SWT.POP_UP);
		for (final String name : columns) {
			MenuItem item = new MenuItem(menu, SWT.CHECK);
			item.setText(name);
			item.setSelection(!hidden.contains(name));
			item.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Read after SWT has toggled the check, so this is the new state; with 3
					// columns and 2 hidden, unticking the third gives 2 + 1 >= 3, and the tick is
					// put back.
					boolean show = ((MenuItem) e.widget).getSelection();
					// the last shown column stays
					if (!show && hidden.size() + 1 >= columns.size()) {
						((MenuItem) e.widget).setSelection(true);
						return;
					}
					if (show) {
						hidden.remove(name);
					} else {
						hidden.add(name);
					}
					apply(table);
				}
			});
		}
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem showAll = new MenuItem(menu, SWT.PUSH);
		showAll.setText(SHOW_ALL);
		showAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing the set shows everything at the next apply, while the kept order stays.
				hidden.clear();
				apply(table);
			}
		});
		menu.setLocation(location);
		menu.setVisible(true);
	}

	/** Takes the column names from the table, in their shown order; a table without columns changes nothing. */
	private void readColumns(Control table) {
		List<String> names = new ArrayList<String>();
		if (table instanceof Grid) {
			Grid grid = (Grid) table;
			GridColumn[] gridColumns = grid.getColumns();
			int[] order = grid.getColumnOrder();
			for (int i = 0; i < order.length && i < gridColumns.length; i++) {
				// getColumnOrder lists creation indexes in display order, so the names come out as
				// shown on screen.
				names.add(gridColumns[order[i]].getText());
			}
		} else if (table instanceof Table) {
			Table t = (Table) table;
			TableColumn[] tableColumns = t.getColumns();
			int[] order = t.getColumnOrder();
			for (int i = 0; i < order.length && i < tableColumns.length; i++) {
				names.add(tableColumns[order[i]].getText());
			}
		} else if (table instanceof NatTable) {
			NatTable natTable = (NatTable) table;
			for (int position = 0; position < natTable.getColumnCount(); position++) {
				// Column names are read from the top row; positions whose top cell is null or
				// empty are skipped.
				Object header = natTable.getDataValueByPosition(position, 0);
				if (header != null && header.toString().length() > 0) {
					names.add(header.toString());
				}
			}
			// hidden columns are not in the NatTable's positions: keep them
			for (String name : columns) {
				if (hidden.contains(name) && !names.contains(name)) {
					names.add(name);
				}
			}
		}
		// An empty reading leaves the kept list untouched.
		if (!names.isEmpty()) {
			columns.clear();
			columns.addAll(names);
		}
	}

	private void applyToGrid(Grid grid, List<String> order) {
		GridColumn[] gridColumns = grid.getColumns();
		for (GridColumn column : gridColumns) {
			column.setVisible(!hidden.contains(column.getText()));
		}
		// the kept order, when it names the same columns
		String[] texts = new String[gridColumns.length];
		for (int k = 0; k < gridColumns.length; k++) {
			texts[k] = gridColumns[k].getText();
		}
		int[] newOrder = columnOrder(texts, order);
		// The order is set only when the Grid has no column groups; the reread afterwards keeps
		// columns in step with the real order.
		if (newOrder != null && grid.getColumnGroups().length == 0) {
			grid.setColumnOrder(newOrder);
			readColumns(grid);
		}
	}

	/**
	 * The column indexes in the kept order, or null when the order does not name the same columns.
	 */
	private static int[] columnOrder(String[] texts, List<String> order) {
		// A different count, or no columns at all, means the names cannot match and nothing is
		// reordered.
		if (order.size() != texts.length || texts.length == 0) {
			return null;
		}
		int[] newOrder = new int[texts.length];
		Set<Integer> used = new HashSet<Integer>();
		for (int i = 0; i < order.size(); i++) {
			int index = -1;
			for (int k = 0; k < texts.length; k++) {
				// Duplicates are matched to the first unused index: texts A, B, A with order A, A,
				// B give 0, 2, 1.
				if (!used.contains(Integer.valueOf(k)) && texts[k].equals(order.get(i))) {
					index = k;
					break;
				}
			}
			if (index < 0) {
				return null;
			}
			used.add(Integer.valueOf(index));
			newOrder[i] = index;
		}
		return newOrder;
	}

	private void orderTable(Table table, List<String> order) {
		TableColumn[] tableColumns = table.getColumns();
		String[] texts = new String[tableColumns.length];
		for (int k = 0; k < tableColumns.length; k++) {
			texts[k] = tableColumns[k].getText();
		}
		int[] newOrder = columnOrder(texts, order);
		if (newOrder != null) {
			table.setColumnOrder(newOrder);
			readColumns(table);
		}
	}

	private void orderNatTable(NatTable natTable, List<String> order) {
		// The target position; each name found is moved here, and the next name goes one place
		// further.
		int next = 0;
		for (String name : order) {
			// Positions with an empty header are passed over before the name is searched for.
			while (next < natTable.getColumnCount()) {
				Object header = natTable.getDataValueByPosition(next, 0);
				if (header != null && header.toString().length() > 0) {
					break;
				}
				next++;
			}
			// Names missing from the table leave next unchanged. For columns B, A and order A, B:
			// A is found at 1 and moved to 0, then B is already at 1.
			for (int position = next; position < natTable.getColumnCount(); position++) {
				Object header = natTable.getDataValueByPosition(position, 0);
				if (header != null && name.equals(header.toString())) {
					if (position != next) {
						natTable.doCommand(new ColumnReorderCommand(natTable, position, next));
					}
					next++;
					break;
				}
			}
		}
		readColumns(natTable);
	}

	private void applyToTable(Table table) {
		for (TableColumn column : table.getColumns()) {
			String name = column.getText();
			if (hidden.contains(name)) {
				// A column already at width 0 does not overwrite its saved width, so applying
				// twice still restores the real width.
				if (column.getWidth() > 0) {
					tableWidths.put(name, Integer.valueOf(column.getWidth()));
				}
				column.setWidth(0);
				// Not resizable, so the user cannot drag a hidden column back open.
				column.setResizable(false);
			} else if (column.getWidth() == 0) {
				// A shown column gets its saved width back, or is packed when none was saved.
				Integer width = tableWidths.remove(name);
				column.setResizable(true);
				if (width != null) {
					column.setWidth(width.intValue());
				} else {
					column.pack();
				}
			}
		}
	}

	private void applyToNatTable(NatTable natTable) {
		// Starting from all columns shown means earlier hides do not carry over.
		natTable.doCommand(new ShowAllColumnsCommand());
		List<Integer> positions = new ArrayList<Integer>();
		for (int position = 0; position < natTable.getColumnCount(); position++) {
			Object header = natTable.getDataValueByPosition(position, 0);
			if (header != null && hidden.contains(header.toString())) {
				positions.add(Integer.valueOf(position));
			}
		}
		if (!positions.isEmpty()) {
			int[] hide = new int[positions.size()];
			for (int i = 0; i < hide.length; i++) {
				hide[i] = positions.get(i).intValue();
			}
			// All positions are found before any column is hidden and then hidden in one command,
			// so no position shifts before it is used.
			natTable.doCommand(new MultiColumnHideCommand(natTable, hide));
		}
	}
}
