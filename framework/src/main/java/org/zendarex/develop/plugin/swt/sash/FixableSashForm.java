/*
 * Keeps one pane of a two-pane SashForm at a set pixel size while the form is resized. Every
 * weight change, whether from the form's Resize listener or a caller's setWeights, goes through
 * applyFixedSize, which turns the fixed size into pixel weights. A Resize listener on the fixed
 * pane treats a size change during which the form's total stays the same as a sash drag, and
 * records the new size. The adjusting flag and lastTotal keep the form's own weight changes from
 * being taken for drags.
 */
package org.zendarex.develop.plugin.swt.sash;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;

/**
 * A sash form of two panes where one side (setFixed) keeps its size in pixels while the form is
 * resized; the other pane takes the rest. Dragging the sash sets the kept size anew. A fixed pane
 * of weight 0 stays hidden; when weights show it again it gets the kept size.
 */
public class FixableSashForm extends SashForm {

	private int fixedSide = SWT.NONE;
	private int fixedSize = 0;
	/**
	 * True while this class sets weights itself, so the pane's listener ignores the resizes that
	 * causes.
	 */
	private boolean adjusting = false;
	/**
	 * The total at the last weight change; -1 until the first one, so no drag can be recorded
	 * before it.
	 */
	private int lastTotal = -1;

	public FixableSashForm(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * side: SWT.LEFT or SWT.TOP for the first pane, SWT.RIGHT or SWT.BOTTOM for the last one;
	 * size: its size in pixels.
	 */
	public void setFixed(int side, int size) {
		this.fixedSide = side;
		this.fixedSize = size;
	}

	/** Starts keeping the fixed pane's size; call after the panes are made and setFixed. */
	public void init() {
		addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				applyFixedSize(getWeights());
			}
		});
		final Control pane = fixedPane();
		if (pane != null) {
			pane.addListener(SWT.Resize, new Listener() {
				public void handleEvent(Event event) {
					// a size change of the pane while the form keeps its size is a drag of the sash
					int total = total();
					if (!adjusting && total == lastTotal) {
						int size = extent(pane.getBounds());
						if (size > 0) {
							fixedSize = size;
						}
					}
				}
			});
		}
		applyFixedSize(getWeights());
	}

	@Override
	public void setWeights(int... weights) {
		applyFixedSize(weights);
	}

	private void applyFixedSize(int[] weights) {
		int index = fixedIndex(weights.length);
		int total = total();
		// Weights pass through unchanged when there is no fixed side, the form does not have
		// exactly two panes, the fixed pane is hidden by weight 0, the form has no room yet, or no
		// size is set.
		if (index < 0 || weights.length != 2 || weights[index] == 0 || total <= 0 || fixedSize <= 0) {
			adjusting = true;
			try {
				super.setWeights(weights);
			} finally {
				adjusting = false;
			}
			lastTotal = total;
			return;
		}
		// The fixed pane gets at most total - 1 pixels, so the other pane keeps at least one. With
		// total 500 and fixedSize 150 on the first side, the weights become {150, 350}.
		int size = Math.min(fixedSize, Math.max(total - 1, 1));
		int[] pixels = new int[2];
		pixels[index] = size;
		pixels[1 - index] = Math.max(total - size, 1);
		adjusting = true;
		try {
			super.setWeights(pixels);
		} finally {
			adjusting = false;
		}
		lastTotal = total;
	}

	private int fixedIndex(int count) {
		if (fixedSide == SWT.LEFT || fixedSide == SWT.TOP) {
			return 0;
		}
		if (fixedSide == SWT.RIGHT || fixedSide == SWT.BOTTOM) {
			return count - 1;
		}
		return -1;
	}

	private Control fixedPane() {
		List<Control> panes = new ArrayList<Control>();
		for (Control child : getChildren()) {
			if (!(child instanceof Sash)) {
				panes.add(child);
			}
		}
		int index = fixedIndex(panes.size());
		// Returns null when there is no fixed side or the form has no panes yet; init then adds no
		// drag listener.
		return index < 0 || panes.isEmpty() ? null : panes.get(index);
	}

	/** the room the panes share, without the sash */
	private int total() {
		return extent(getClientArea()) - SASH_WIDTH;
	}

	private int extent(Rectangle bounds) {
		return (getOrientation() & SWT.VERTICAL) != 0 ? bounds.height : bounds.width;
	}
}
