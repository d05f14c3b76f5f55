/*
 * An SWT composite that SnapshotView puts into a tab to show one SnapshotResultModel through a
 * Nebula grid viewer, with a FilterPanel and a column filter beside it. SnapshotView builds it
 * with the tab folder as parent, hands it the model through setSnapshot, sets the state of the
 * filter's pin button, and then adds it as the control of a CTabItem. It also takes part in three
 * shared contracts: IObjectBrowserSubComposite through isPinCheck, which decides whether its tab
 * can be replaced; ISqlActionTarget through receive; and ILinkSelection through linkSelection. Its
 * inner classes are the key, mouse and context-menu listeners and the JFace content provider for
 * the grid.
 */
package org.zendarex.angelus.product.functions.monitor;

import java.util.Vector;

import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.common.filter.FilterPanel;
import org.zendarex.angelus.product.functions.objectBrowser.views.IObjectBrowserSubComposite;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.link.ILinkSelection;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.result.RowDetailComposite;

public class SnapshotResultComposite extends Composite implements
		IObjectBrowserSubComposite, ISqlActionTarget, ILinkSelection {
	private WorkbenchManager plugin;

	/**
	 * The model passed in by SnapshotView before the composite is placed into a tab, and read back
	 * through getSnapshot.
	 */
	private SnapshotResultModel snapshot;
	/**
	 * Returned by getFilter; SnapshotView selects its pin button for tabs added without focus and
	 * disables the button for them.
	 */
	private FilterPanel filter;
	private GridTableViewer gridViewer;
	private TableGridColumnFilter columnFilter;
	/**
	 * Holds another instance of this same composite type.
	 */
	private SnapshotResultComposite linkedComposite;

	private RowDetailComposite rowDetailComposite;

	/**
	 * SnapshotView calls this with its CTabFolder as parent and SWT.NONE as style, so the
	 * composite becomes the control of a tab in that folder.
	 */
	public SnapshotResultComposite(Composite parent, int style) {
		super(parent, style);
		throw new Error("Unresolved compilation problems: \n\tThe import org.zendarex.angelus.product.runner cannot be resolved\n\tThe import org.zendarex.angelus.product.runner cannot be resolved\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tTYPE_SNAPSHOT cannot be resolved or is not a field\n\tSaveToExcel cannot be resolved to a type\n\tSaveToExcel cannot be resolved to a type\n\tTYPE_SNAPSHOT cannot be resolved or is not a field\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n");
	}

	/**
	 * Keyboard handler; KeyAdapter lets it override keyPressed alone.
	 */
	private class SnapshotKeyAdapter extends KeyAdapter {
		private SnapshotKeyAdapter() {
			throw new Error("Unresolved compilation problems: \n\tThe import org.zendarex.angelus.product.runner cannot be resolved\n\tThe import org.zendarex.angelus.product.runner cannot be resolved\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tTYPE_SNAPSHOT cannot be resolved or is not a field\n\tSaveToExcel cannot be resolved to a type\n\tSaveToExcel cannot be resolved to a type\n\tTYPE_SNAPSHOT cannot be resolved or is not a field\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n");
		}

		@Override
		public void keyPressed(KeyEvent e) {
			throw new Error("Unresolved compilation problem: \n");
		}
	}

	/**
	 * Mouse handler that acts only on button release, through mouseUp.
	 */
	private class MouseReleaseListener extends MouseAdapter {
		public MouseReleaseListener() {
			throw new Error("Unresolved compilation problems: \n\tThe import org.zendarex.angelus.product.runner cannot be resolved\n\tThe import org.zendarex.angelus.product.runner cannot be resolved\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tTYPE_SNAPSHOT cannot be resolved or is not a field\n\tSaveToExcel cannot be resolved to a type\n\tSaveToExcel cannot be resolved to a type\n\tTYPE_SNAPSHOT cannot be resolved or is not a field\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n");
		}

		@Override
		public void mouseUp(MouseEvent event) {
			throw new Error("Unresolved compilation problem: \n");
		}
	}

	/**
	 * Context-menu handler for the grid, reacting to both mouseDown and mouseUp. It keeps the
	 * Grid, the owning composite and the SelectionListener that addMenuItems attaches to each item
	 * it builds from the Vector of menu objects.
	 */
	private class GridContextMenuListener extends MouseAdapter {

		Grid grid;
		private SelectionListener selectionListener;
		SnapshotResultComposite owner;

		public GridContextMenuListener() {
			throw new Error("Unresolved compilation problems: \n\tThe import org.zendarex.angelus.product.runner cannot be resolved\n\tThe import org.zendarex.angelus.product.runner cannot be resolved\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tTYPE_SNAPSHOT cannot be resolved or is not a field\n\tSaveToExcel cannot be resolved to a type\n\tSaveToExcel cannot be resolved to a type\n\tTYPE_SNAPSHOT cannot be resolved or is not a field\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n");
		}

		@Override
		public void mouseDown(MouseEvent e) {
			throw new Error("Unresolved compilation problem: \n");
		}

		@Override
		public void mouseUp(MouseEvent e) {
			throw new Error("Unresolved compilation problem: \n");
		}

		private void addMenuItems(Menu menu, Vector menuObj,
				SelectionListener selectionListener) {
			throw new Error("Unresolved compilation problems: \n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n");
		}

	}

	/**
	 * JFace content provider for the grid viewer: the viewer calls inputChanged when its input is
	 * replaced, getElements to fetch the rows for that input, and dispose when it goes away. As an
	 * IPropertyChangeListener it also takes property change events.
	 */
	private class GridContentProvider implements IPropertyChangeListener,
			IStructuredContentProvider {
		private StructuredViewer viewer;

		SnapshotResultComposite owner;

		public GridContentProvider() {
			throw new Error("Unresolved compilation problems: \n\tThe import org.zendarex.angelus.product.runner cannot be resolved\n\tThe import org.zendarex.angelus.product.runner cannot be resolved\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tTYPE_SNAPSHOT cannot be resolved or is not a field\n\tSaveToExcel cannot be resolved to a type\n\tSaveToExcel cannot be resolved to a type\n\tTYPE_SNAPSHOT cannot be resolved or is not a field\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n");
		}

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			throw new Error("Unresolved compilation problem: \n");
		}

		public void dispose() {
			throw new Error("Unresolved compilation problem: \n");
		}

		@Override
		public Object[] getElements(Object parent) {
			throw new Error("Unresolved compilation problem: \n");
		}

		public void propertyChange(PropertyChangeEvent event) {
			throw new Error("Unresolved compilation problem: \n");
		}
	}

	/**
	 * Lays out the child widgets inside the given parent.
	 */
	private void buildLayout(Composite parent) {
		throw new Error("Unresolved compilation problems: \n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n");
	}

	public FilterPanel getFilter() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Gives access to the grid viewer that shows the result rows.
	 */
	public GridTableViewer getGridViewer() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * SnapshotView calls this first in addResultTabWithFocus, inside a try block whose Exception
	 * is printed while the tab is still added.
	 */
	public void setSnapshot(SnapshotResultModel snapshot) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public SnapshotResultModel getSnapshot() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void refresh() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Builds the GridTableViewer inside the given parent.
	 */
	private GridTableViewer createGridViewer(Composite parent) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Sets up one grid column for each entry of the names array.
	 */
	private void configureColumns(Grid grid, String[] columnNames) {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	public boolean setFocus() {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	public void dispose() {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	public void receive(ISqlAction action, Object arg) {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	public void linkSelection(SelectionEvent event) {
		throw new Error("Unresolved compilation problem: \n\tTYPE_SNAPSHOT cannot be resolved or is not a field\n");
	}

	public void reload() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void exportToExcel() {
		throw new Error("Unresolved compilation problems: \n\tSaveToExcel cannot be resolved to a type\n\tSaveToExcel cannot be resolved to a type\n");
	}

	@Override
	public boolean isPinCheck() {
		throw new Error("Unresolved compilation problem: \n");
	}
}
