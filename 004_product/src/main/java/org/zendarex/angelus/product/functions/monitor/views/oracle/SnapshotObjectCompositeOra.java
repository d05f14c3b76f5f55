/*
 * Oracle snapshot view built on AbstractSnapshotObjectCompoiste and IObjectBrowserSubComposite. It
 * declares a filter composite, a sash, a table viewer, a tree viewer, row and snapshot detail
 * panes, a column filter and a detail item as its state. Every constructor and method here throws
 * java.lang.Error, including those of the nested listeners and content providers. The outer
 * constructor throws while evaluating its argument to super, so no instance is ever produced and
 * none of these fields is ever assigned. Every other member throws either one of the two shared
 * message constants or a literal message of its own.
 */
package org.zendarex.angelus.product.functions.monitor.views.oracle;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.zendarex.angelus.product.functions.monitor.core.xml.detail.oracle.DetailItem;
import org.zendarex.angelus.product.functions.monitor.model.oracle.LockWaitRowModel;
import org.zendarex.angelus.product.functions.monitor.model.oracle.SnapshotObjectModelOra;
import org.zendarex.angelus.product.functions.monitor.views.oracle.detail.SnapshotDetailCompositeOra;
import org.zendarex.angelus.product.functions.monitor.views.oracle.filter.SnapshotFilterCompositeOra;
import org.zendarex.angelus.product.functions.objectBrowser.views.IObjectBrowserSubComposite;
import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.nebula.grid.model.DSTreeNodeData;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.jface.gridviewer.GridTreeViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.result.RowDetailComposite;

public class SnapshotObjectCompositeOra extends AbstractSnapshotObjectCompoiste implements IObjectBrowserSubComposite,
		IReflect {

	// Every member of this class fails with these errors, since its source could not be compiled.
	private static final String COMPILATION_PROBLEMS = "Unresolved compilation problems: \n\tThe import org.zendarex.angelus.product.constants.MessageConstants cannot be resolved\n\tThe import org.zendarex.angelus.product.runner cannot be resolved\n\tThe import org.zendarex.angelus.product.runner cannot be resolved\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tSaveToExcel cannot be resolved to a type\n\tSaveToExcel cannot be resolved to a type\n\tCUSTOMER_SAMPLECO cannot be resolved or is not a field\n\tMessageConstants cannot be resolved to a variable\n\tSaveToExcel cannot be resolved to a type\n\tSaveToExcel cannot be resolved to a type\n";

	/**
	 * Shorter message, thrown by the ordinary methods. The constructors throw the longer constant
	 * above.
	 */
	private static final String COMPILATION_PROBLEM = "Unresolved compilation problem: \n";

	private SnapshotFilterCompositeOra filterComposite;
	private SashForm sash;
	private GridTableViewer viewer;
	/**
	 * Its type matches createTreeViewer's return type. The lock-tree helpers further down work on
	 * DSTreeNodeData built from LockWaitRowModel rows.
	 */
	private GridTreeViewer treeViewer;
	private RowDetailComposite rowDetailComposite;
	private SnapshotDetailCompositeOra detailComposite;

	private SnapshotObjectModelOra model;

	private TableGridColumnFilter columnInfo;

	private DetailItem detailItem;

	/**
	 * The parent argument is never passed on. Java evaluates failBeforeCreation before the super
	 * call can run, and that method throws. As a result Composite's constructor never runs, no
	 * widget is attached to parent, and id is never stored by the base class.
	 */
	public SnapshotObjectCompositeOra(Composite parent, int style, String id) {
		// fails before the widget itself is created
		super(failBeforeCreation(), style, id);
	}

	/**
	 * Declared to return Composite only so it can sit in the super call's argument position. It
	 * throws before returning.
	 */
	private static Composite failBeforeCreation() {
		throw new Error(COMPILATION_PROBLEMS);
	}

	/**
	 * Its constructor completes the KeyAdapter super call and then throws, so no instance ever
	 * exists for keyPressed to run on.
	 */
	private class FilterCompositeKeyListener extends KeyAdapter {

		private FilterCompositeKeyListener() {
			super();
			throw new Error(COMPILATION_PROBLEMS);
		}

		@Override
		public void keyPressed(KeyEvent event) {
			throw new Error(COMPILATION_PROBLEM);
		}
	}

	/**
	 * Same shape as the key listener: super() completes, then the constructor throws, and mouseUp
	 * throws the shorter message.
	 */
	private class FilterCompositeMouseListener extends MouseAdapter {

		public FilterCompositeMouseListener() {
			super();
			throw new Error(COMPILATION_PROBLEMS);
		}

		public void mouseUp(MouseEvent event) {
			throw new Error(COMPILATION_PROBLEM);
		}
	}

	/**
	 * Combines the structured-content, tree-content and property-change contracts. Its
	 * StructuredViewer field is never assigned, because the constructor throws before any other
	 * statement.
	 */
	public class GridContentProvider implements IStructuredContentProvider, IPropertyChangeListener, ITreeContentProvider {

		private StructuredViewer viewer;

		public GridContentProvider() {
			throw new Error(COMPILATION_PROBLEMS);
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			throw new Error(COMPILATION_PROBLEM);
		}

		public void dispose() {
			throw new Error(COMPILATION_PROBLEM);
		}

		public Object[] getElements(Object inputElement) {
			throw new Error(COMPILATION_PROBLEM);
		}

		public void propertyChange(PropertyChangeEvent event) {
			throw new Error(COMPILATION_PROBLEM);
		}

		public Object[] getChildren(Object parentElement) {
			throw new Error(COMPILATION_PROBLEM);
		}

		public Object getParent(Object element) {
			throw new Error(COMPILATION_PROBLEM);
		}

		public boolean hasChildren(Object element) {
			throw new Error(COMPILATION_PROBLEM);
		}
	}

	/**
	 * Keeps a SelectionListener field. makePopupMenu takes a Menu, a raw Vector and a listener.
	 * The constructor throws after super(), and each mouse handler throws the shorter message.
	 * makePopupMenu throws a literal message instead of a shared constant.
	 */
	private class GridViewerMouseListener extends MouseAdapter {
		private SelectionListener listener;

		public GridViewerMouseListener() {
			super();
			throw new Error(COMPILATION_PROBLEMS);
		}

		public void mouseDown(MouseEvent event) {
			throw new Error(COMPILATION_PROBLEM);
		}

		public void mouseUp(MouseEvent event) {
			throw new Error(COMPILATION_PROBLEM);
		}

		public void mouseDoubleClick(MouseEvent event) {
			throw new Error(COMPILATION_PROBLEM);
		}

		private void makePopupMenu(Menu menu, Vector vector, SelectionListener listener) {
			throw new Error("Unresolved compilation problems: \n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n");
		}
	}

	/**
	 * An SWT Listener whose constructor throws the longer message and whose handleEvent throws the
	 * shorter one.
	 */
	private class LockTreeExpandCollapaseListener implements Listener {

		private LockTreeExpandCollapaseListener() {
			throw new Error(COMPILATION_PROBLEMS);
		}

		public void handleEvent(Event event) {
			throw new Error(COMPILATION_PROBLEM);
		}
	}

	/**
	 * Like GridContentProvider without the tree-content contract. It has the same never-assigned
	 * viewer field and the same throwing constructor.
	 */
	public class ObjectGridContentProvider implements IStructuredContentProvider, IPropertyChangeListener {

		private StructuredViewer viewer;

		public ObjectGridContentProvider() {
			throw new Error(COMPILATION_PROBLEMS);
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			throw new Error(COMPILATION_PROBLEM);
		}

		public void dispose() {
			throw new Error(COMPILATION_PROBLEM);
		}

		public Object[] getElements(Object inputElement) {
			throw new Error(COMPILATION_PROBLEM);
		}

		public void propertyChange(PropertyChangeEvent event) {
			throw new Error(COMPILATION_PROBLEM);
		}
	}

	/**
	 * Private helper taking the composite to build into. It throws a literal message rather than a
	 * shared constant.
	 */
	private void createCompositeControl(Composite composite) {
		throw new Error("Unresolved compilation problems: \n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n");
	}

	/**
	 * createFilterArea, createDetailComposite, init, execute, getModel, getViewer and
	 * setEnableFilterControl fulfil the base class's abstract methods. Every one of them throws
	 * here, and init does so with a literal message.
	 */
	public void createFilterArea() {
		throw new Error(COMPILATION_PROBLEM);
	}

	public void createDetailComposite(SnapshotObjectModelOra model) {
		throw new Error(COMPILATION_PROBLEM);
	}

	public void init() {
		throw new Error("Unresolved compilation problems: \n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n\tRowDetailComposite cannot be resolved to a type\n");
	}

	private GridTableViewer createObjectViewer(Composite composite) {
		throw new Error(COMPILATION_PROBLEM);
	}

	private GridTreeViewer createTreeViewer(Composite composite) {
		throw new Error(COMPILATION_PROBLEM);
	}

	/**
	 * receive takes an ISqlAction with a plain Object value. setInput and setInputForTreeViewer
	 * take an ISqlAction with a SqlResult, as final parameters. All three throw the shorter
	 * message.
	 */
	public void receive(ISqlAction action, Object value) {
		throw new Error(COMPILATION_PROBLEM);
	}

	private HashMap<String, Object> getParameter() {
		throw new Error(COMPILATION_PROBLEM);
	}

	public void setInput(final ISqlAction action, final SqlResult result) {
		throw new Error(COMPILATION_PROBLEM);
	}

	private void setInputForTreeViewer(final ISqlAction action, final SqlResult result) {
		throw new Error(COMPILATION_PROBLEM);
	}

	/**
	 * isDeadLock takes two LockWaitRowModel rows and a raw List. makeLockTreeNodeData takes a node
	 * plus two String-keyed LinkedHashMaps of rows. isExistDataInUpperNodes takes a node and one
	 * row. All three throw.
	 */
	private boolean isDeadLock(LockWaitRowModel model, LockWaitRowModel otherModel, List lockModels) {
		throw new Error(COMPILATION_PROBLEM);
	}

	private DSTreeNodeData makeLockTreeNodeData(DSTreeNodeData data, LinkedHashMap<String, LockWaitRowModel> lockModels,
			LinkedHashMap<String, LockWaitRowModel> waitModels) {
		throw new Error(COMPILATION_PROBLEM);
	}

	private boolean isExistDataInUpperNodes(DSTreeNodeData data, LockWaitRowModel model) {
		throw new Error(COMPILATION_PROBLEM);
	}

	public void setEnableFilterControl(boolean isEnable) {
		throw new Error(COMPILATION_PROBLEM);
	}

	/**
	 * doPostSetInput and isPinCheck are public. Both throw the shorter message.
	 */
	public void doPostSetInput() {
		throw new Error(COMPILATION_PROBLEM);
	}

	public boolean isPinCheck() {
		throw new Error(COMPILATION_PROBLEM);
	}

	public void execute() {
		throw new Error(COMPILATION_PROBLEM);
	}

	public SnapshotObjectModelOra getModel() {
		throw new Error(COMPILATION_PROBLEM);
	}

	public GridTableViewer getViewer() {
		throw new Error(COMPILATION_PROBLEM);
	}

	/**
	 * setViewer throws like its getter, so neither direction ever touches the viewer field.
	 */
	public void setViewer(GridTableViewer viewer) {
		throw new Error(COMPILATION_PROBLEM);
	}

	/**
	 * setGridHeader and makeGridHeader both take a Grid and an array of header names. Both throw
	 * the shorter message.
	 */
	private void setGridHeader(Grid grid, String[] headerColumns) {
		throw new Error(COMPILATION_PROBLEM);
	}

	private void makeGridHeader(Grid grid, String[] headerColumns) {
		throw new Error(COMPILATION_PROBLEM);
	}

	/**
	 * Public handler for the go action. The two save handlers below are private and throw literal
	 * messages rather than the shared constants.
	 */
	public void eventProcessGoButton() {
		throw new Error(COMPILATION_PROBLEM);
	}

	private void eventProcessSaveButton() {
		throw new Error("Unresolved compilation problems: \n\tSaveToExcel cannot be resolved to a type\n\tSaveToExcel cannot be resolved to a type\n");
	}

	private void eventProcessSaveButtonAsDDE() {
		throw new Error("Unresolved compilation problems: \n\tCUSTOMER_SAMPLECO cannot be resolved or is not a field\n\tMessageConstants cannot be resolved to a variable\n\tSaveToExcel cannot be resolved to a type\n\tSaveToExcel cannot be resolved to a type\n");
	}
}
