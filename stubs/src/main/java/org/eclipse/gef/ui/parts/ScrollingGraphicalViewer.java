/*
 * Stand-in for GEF classic's org.eclipse.gef.ui.parts.ScrollingGraphicalViewer: a scrollable
 * SWT canvas that paints the contents edit part, selects parts by mouse (Ctrl adds or removes a
 * part, a click on the background selects the contents part) and tells selection listeners with
 * this viewer as the event source.
 */
package org.eclipse.gef.ui.parts;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;

public class ScrollingGraphicalViewer implements GraphicalViewer {

	private static final Color SELECTION = new Color(0, 120, 215);

	private Canvas canvas;
	private GraphicalEditPart contents;
	private final List<EditPart> selection = new ArrayList<EditPart>();
	private final ListenerList<ISelectionChangedListener> listeners = new ListenerList<ISelectionChangedListener>();
	private int originX;
	private int originY;

	public Control createControl(Composite parent) {
		canvas = new Canvas(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND);
		canvas.addListener(SWT.Paint, e -> paint(e.gc));
		canvas.addListener(SWT.Resize, e -> updateScrollBars());
		canvas.addListener(SWT.MouseDown, this::mouseDown);
		canvas.addListener(SWT.MouseMove, e -> {
			GraphicalEditPart part = findPartAt(e.x + originX, e.y + originY);
			String tip = part == null ? null : part.getToolTipText();
			if (tip == null ? canvas.getToolTipText() != null : !tip.equals(canvas.getToolTipText())) {
				canvas.setToolTipText(tip);
			}
		});
		canvas.getHorizontalBar().addListener(SWT.Selection, e -> {
			originX = canvas.getHorizontalBar().getSelection();
			canvas.redraw();
		});
		canvas.getVerticalBar().addListener(SWT.Selection, e -> {
			originY = canvas.getVerticalBar().getSelection();
			canvas.redraw();
		});
		return canvas;
	}

	public Control getControl() {
		return canvas;
	}

	public void setContents(GraphicalEditPart contents) {
		this.contents = contents;
		selection.clear();
		originX = 0;
		originY = 0;
		if (canvas != null && !canvas.isDisposed()) {
			updateScrollBars();
			canvas.redraw();
		}
	}

	public GraphicalEditPart getContents() {
		return contents;
	}

	public void reveal(EditPart part) {
		if (!(part instanceof GraphicalEditPart) || canvas == null || canvas.isDisposed()) {
			return;
		}
		Rectangle bounds = ((GraphicalEditPart) part).getBounds();
		Rectangle client = canvas.getClientArea();
		if (bounds.x < originX || bounds.x + bounds.width > originX + client.width) {
			originX = Math.max(0, bounds.x + bounds.width / 2 - client.width / 2);
		}
		if (bounds.y < originY || bounds.y + bounds.height > originY + client.height) {
			originY = Math.max(0, bounds.y - 10);
		}
		updateScrollBars();
		canvas.redraw();
	}

	public ISelection getSelection() {
		return new StructuredSelection(new ArrayList<EditPart>(selection));
	}

	public void setSelection(ISelection newSelection) {
		selection.clear();
		if (newSelection instanceof IStructuredSelection) {
			for (Object element : ((IStructuredSelection) newSelection).toList()) {
				if (element instanceof EditPart) {
					selection.add((EditPart) element);
				}
			}
		}
		if (canvas != null && !canvas.isDisposed()) {
			canvas.redraw();
		}
		fireSelectionChanged();
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

	private void fireSelectionChanged() {
		SelectionChangedEvent event = new SelectionChangedEvent(this, getSelection());
		for (ISelectionChangedListener listener : listeners) {
			listener.selectionChanged(event);
		}
	}

	/**
	 * Here the left button alone selects, on press. GEF's own viewer passes mouse events to its
	 * edit domain's active tool instead.
	 */
	private void mouseDown(Event e) {
		if (e.button != 1 || contents == null) {
			return;
		}
		canvas.setFocus();
		GraphicalEditPart part = findPartAt(e.x + originX, e.y + originY);
		if (part == null) {
			part = contents;
		}
		if ((e.stateMask & SWT.MOD1) != 0 && part != contents) {
			selection.remove(contents);
			if (!selection.remove(part)) {
				selection.add(part);
			}
		} else {
			selection.clear();
			selection.add(part);
		}
		canvas.redraw();
		fireSelectionChanged();
	}

	/** The front-most descendant of the contents under the point, or null. */
	private GraphicalEditPart findPartAt(int x, int y) {
		return contents == null ? null : findPartAt(contents, x, y);
	}

	/**
	 * Hit testing uses bounds only, and it searches a child's descendants even when the point lies
	 * outside that child, so a descendant outside its parent's bounds can be hit. draw2d's figure
	 * lookup first requires the point to be inside the figure.
	 */
	private static GraphicalEditPart findPartAt(EditPart parent, int x, int y) {
		List<? extends EditPart> children = parent.getChildren();
		for (int i = children.size() - 1; i >= 0; i--) {
			EditPart child = children.get(i);
			if (child instanceof GraphicalEditPart) {
				GraphicalEditPart deeper = findPartAt(child, x, y);
				if (deeper != null) {
					return deeper;
				}
				if (((GraphicalEditPart) child).getBounds().contains(x, y)) {
					return (GraphicalEditPart) child;
				}
			}
		}
		return null;
	}

	private void updateScrollBars() {
		if (canvas == null || canvas.isDisposed()) {
			return;
		}
		Rectangle client = canvas.getClientArea();
		Rectangle size = contents == null ? new Rectangle(0, 0, 0, 0) : contents.getBounds();
		originX = setBar(canvas.getHorizontalBar(), size.x + size.width, client.width, originX);
		originY = setBar(canvas.getVerticalBar(), size.y + size.height, client.height, originY);
	}

	private static int setBar(ScrollBar bar, int content, int visible, int origin) {
		int max = Math.max(0, content - visible);
		origin = Math.max(0, Math.min(origin, max));
		bar.setValues(origin, 0, Math.max(content, 1), Math.max(1, Math.min(visible, Math.max(content, 1))), 10,
				Math.max(1, visible - 20));
		bar.setVisible(content > visible);
		return origin;
	}

	private void paint(GC gc) {
		Rectangle client = canvas.getClientArea();
		gc.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		gc.fillRectangle(client);
		if (contents == null) {
			return;
		}
		gc.setAntialias(SWT.ON);
		gc.setTextAntialias(SWT.ON);
		gc.setFont(canvas.getFont());
		Transform transform = new Transform(canvas.getDisplay());
		try {
			transform.translate(-originX, -originY);
			gc.setTransform(transform);
			contents.paint(gc);
			gc.setForeground(SELECTION);
			gc.setLineWidth(2);
			for (EditPart part : selection) {
				if (part != contents && part instanceof GraphicalEditPart) {
					Rectangle r = ((GraphicalEditPart) part).getBounds();
					gc.drawRectangle(r.x - 2, r.y - 2, r.width + 4, r.height + 4);
				}
			}
			gc.setLineWidth(1);
			gc.setTransform(null);
		} finally {
			transform.dispose();
		}
	}
}
