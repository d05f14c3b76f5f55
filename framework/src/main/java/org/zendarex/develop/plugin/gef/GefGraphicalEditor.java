/*
 * Turns a HierarchyModel tree into a laid-out diagram in a GEF ScrollingGraphicalViewer.
 * makeGraphicalElement walks the tree depth first and adds one ElementModel per node to an
 * ElementDiagram. setContents measures every node box with the control's font, sums subtree widths
 * and row heights, writes each element's bounds and hands the diagram to a new
 * ElementDiagramEditPart. Bounds live on the shared ElementModel objects, so each layout
 * overwrites the previous one; the context menu's window lays the same diagram out again in a
 * fresh editor.
 */
package org.zendarex.develop.plugin.gef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.zendarex.develop.plugin.gef.edit.ElementDiagramEditPart;
import org.zendarex.develop.plugin.gef.edit.ElementModelEditPart;
import org.zendarex.develop.plugin.gef.model.ElementDiagram;
import org.zendarex.develop.plugin.gef.model.ElementModel;
import org.zendarex.develop.plugin.gef.model.HierarchyModel;

/**
 * A tree diagram in a scrolling graphical viewer filling the parent: build the elements with
 * makeGraphicalElement, then setContents lays them out top-down (each parent centred over its
 * children, one row per tree level) and shows them. The viewer's context menu opens the same
 * diagram in a window of its own, titled with the tree dialog title.
 */
public class GefGraphicalEditor {

	private static final int H_GAP = 16;
	private static final int V_GAP = 36;
	private static final int MARGIN = 20;

	private final ScrollingGraphicalViewer viewer = new ScrollingGraphicalViewer();
	private final ElementDiagram diagram = new ElementDiagram();
	private String gefTreeDialogTitle = "";

	public GefGraphicalEditor(Composite parent) {
		Control control = viewer.createControl(parent);
		// GridData only has meaning under a GridLayout, so the control's layout data is left unset
		// for any other parent.
		if (parent.getLayout() instanceof GridLayout) {
			control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		Menu menu = new Menu(control);
		MenuItem openItem = new MenuItem(menu, SWT.PUSH);
		openItem.setText("Open in Window");
		openItem.addListener(SWT.Selection, e -> openInWindow());
		control.setMenu(menu);
	}

	public ElementDiagram getDiagram() {
		return diagram;
	}

	public GraphicalViewer getGraphicalViewer() {
		return viewer;
	}

	/** Adds the element of model (linked under parent, null for a root) and of its subtree. */
	public void makeGraphicalElement(ElementDiagram target, HierarchyModel model, ElementModel parent) {
		// Pre-order walk: a node's element is added before those of its subtree, so with an empty
		// target the root lands at index 0 of the diagram, which getRootPart depends on.
		ElementModel element = new ElementModel(model, parent);
		target.addChild(element);
		for (HierarchyModel child : model.getChildren()) {
			makeGraphicalElement(target, child, element);
		}
	}

	/** Lays the elements of the diagram out and shows them in the viewer. */
	public void setContents(ElementDiagram contents) {
		layout(contents);
		viewer.setContents(new ElementDiagramEditPart(contents));
	}

	/** Scrolls the viewer to the root node. */
	public void setFocusRoot() {
		if (viewer.getContents() instanceof ElementDiagramEditPart) {
			ElementModelEditPart root = ((ElementDiagramEditPart) viewer.getContents()).getRootPart();
			if (root != null) {
				viewer.reveal(root);
			}
		}
	}

	public void setgefTreeDialogTitle(String title) {
		this.gefTreeDialogTitle = title == null ? "" : title;
	}

	private void openInWindow() {
		Control control = viewer.getControl();
		Shell shell = new Shell(control.getShell(), SWT.SHELL_TRIM);
		shell.setText(gefTreeDialogTitle);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		shell.setLayout(layout);
		// The copy lays out the very same ElementModel objects, so giving its control this
		// control's font keeps the measured sizes, and with them the bounds, identical to this
		// viewer's.
		GefGraphicalEditor copy = new GefGraphicalEditor(shell);
		copy.setgefTreeDialogTitle(gefTreeDialogTitle);
		copy.viewer.getControl().setFont(control.getFont());
		copy.setContents(diagram);
		Rectangle size = copy.viewer.getContents().getBounds();
		Rectangle screen = control.getDisplay().getPrimaryMonitor().getClientArea();
		// The window is the diagram plus room for the frame, capped at 90% of the primary
		// monitor's client area; a 1000x500 diagram on a 1920x1080 screen gives min(1040,1728) by
		// min(560,972) = 1040x560.
		shell.setSize(Math.min(size.width + 40, screen.width * 9 / 10), Math.min(size.height + 60, screen.height * 9 / 10));
		shell.open();
	}

	private void layout(ElementDiagram contents) {
		Map<ElementModel, Point> sizes = new HashMap<ElementModel, Point>();
		// All sizes are measured first, because the width and row-height passes below only read
		// them from the map; the GC uses the control's font and is disposed even if measuring
		// throws.
		GC gc = new GC(viewer.getControl());
		try {
			gc.setFont(viewer.getControl().getFont());
			for (ElementModel element : contents.getChildren()) {
				sizes.put(element, ElementModelEditPart.measure(gc, element.getData()));
			}
		} finally {
			gc.dispose();
		}
		List<ElementModel> roots = new ArrayList<ElementModel>();
		for (ElementModel element : contents.getChildren()) {
			if (element.getParent() == null) {
				roots.add(element);
			}
		}
		List<Integer> rowHeights = new ArrayList<Integer>();
		Map<ElementModel, Integer> widths = new HashMap<ElementModel, Integer>();
		for (ElementModel root : roots) {
			measureTree(root, 0, sizes, rowHeights, widths);
		}
		List<Integer> rowTops = new ArrayList<Integer>();
		// Rows stack down from the top margin: row heights 30 and 40 give row tops 20 and 20+30+36
		// = 86.
		int top = MARGIN;
		for (int height : rowHeights) {
			rowTops.add(top);
			top += height + V_GAP;
		}
		int left = MARGIN;
		for (ElementModel root : roots) {
			place(root, left, 0, sizes, widths, rowTops);
			left += widths.get(root) + H_GAP;
		}
	}

	/** Width of the subtree of element; collects the height of each tree row. */
	private static int measureTree(ElementModel element, int row, Map<ElementModel, Point> sizes,
			List<Integer> rowHeights, Map<ElementModel, Integer> widths) {
		// A row's height is the tallest box at that depth across all trees, so rowHeights gains an
		// entry the first time any tree reaches a new depth.
		Point size = sizes.get(element);
		if (rowHeights.size() <= row) {
			rowHeights.add(0);
		}
		rowHeights.set(row, Math.max(rowHeights.get(row), size.y));
		int childrenWidth = 0;
		for (ElementModel child : element.getChildren()) {
			if (childrenWidth > 0) {
				childrenWidth += H_GAP;
			}
			childrenWidth += measureTree(child, row + 1, sizes, rowHeights, widths);
		}
		// Example: a 40-wide node whose children have subtree widths 30 and 50 gets 30+16+50 = 96,
		// the wider of its own box and its children's span.
		int width = Math.max(size.x, childrenWidth);
		widths.put(element, width);
		return width;
	}

	/** Centres element in its subtree's span starting at left, its children side by side below. */
	private static void place(ElementModel element, int left, int row, Map<ElementModel, Point> sizes,
			Map<ElementModel, Integer> widths, List<Integer> rowTops) {
		Point size = sizes.get(element);
		int width = widths.get(element);
		// With left 20 and width 96, a 40-wide box goes to x = 20+(96-40)/2 = 48; its children
		// also span 96, so they start at x = 20 and x = 20+30+16 = 66.
		element.setBounds(new Rectangle(left + (width - size.x) / 2, rowTops.get(row), size.x, size.y));
		// Starts at -H_GAP so n children add only n-1 gaps; for a leaf it stays at -16, and
		// Math.max below treats that as 0.
		int childrenWidth = -H_GAP;
		for (ElementModel child : element.getChildren()) {
			childrenWidth += widths.get(child) + H_GAP;
		}
		int x = left + (width - Math.max(0, childrenWidth)) / 2;
		for (ElementModel child : element.getChildren()) {
			place(child, x, row + 1, sizes, widths, rowTops);
			x += widths.get(child) + H_GAP;
		}
	}
}
