/*
 * Wraps a CTabItem created in the constructor, gives it a generated id, and keeps a static map
 * from CTabItem to TabItem that TabComposite uses to find the TabItem for a folder item. The
 * dispose listener added in the constructor removes the map entry and queues disposal of the tab's
 * control on its display, so the control lives on until the event loop runs that task. setControl
 * moves a control into the folder before handing it to the CTabItem and keeps its own copy in a
 * volatile field.
 */
package org.zendarex.develop.plugin.tabsash;

import java.util.Collections;
import java.util.Map;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;

/**
 * One tab of a {@link TabComposite}: a CTabItem (whose plain data is this object) with an id
 * unique in the running program. Keyed data set here is the CTabItem's keyed data. When the tab
 * goes away (closed or removed), its control is disposed after the tab's dispose listeners ran.
 */
public class TabItem {

	/**
	 * One counter is shared by all tabs, so two tabs made in the same millisecond still differ,
	 * for example "TAB_<ms>_1" and "TAB_<ms>_2".
	 */
	private static final AtomicLong SEQUENCE = new AtomicLong();

	/** the TabItem of each live CTabItem (removed when it is disposed); read without SWT calls, so callers may ask from any thread */
	private static final Map<CTabItem, TabItem> ITEMS = Collections.synchronizedMap(new HashMap<CTabItem, TabItem>());

	private final TabComposite tabFolder;

	private final CTabItem cTabItem;

	private final String id;

	/**
	 * volatile, so a read from another thread sees the last control set by setControl.
	 */
	private volatile Control control;

	/**
	 * Package-private, so tabs are made only by TabComposite, which supplies the index from
	 * addItem or addItemAtFirst.
	 */
	TabItem(TabComposite tabFolder, int style, int index) {
		this.tabFolder = tabFolder;
		this.cTabItem = new CTabItem(tabFolder.getControl(), style, index);
		this.id = "TAB_" + System.currentTimeMillis() + "_" + SEQUENCE.incrementAndGet();
		// The plain data points back to this object, so code that only holds the CTabItem, such as
		// an event's item, can reach the TabItem through getData().
		cTabItem.setData(this);
		ITEMS.put(cTabItem, this);
		cTabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// The entry is removed first, so of() returns null for this tab as soon as its
				// disposal starts.
				ITEMS.remove(cTabItem);
				final Control control = cTabItem.getControl();
				if (control != null && !control.isDisposed()) {
					// asyncExec puts off disposal until the current dispose event has finished, so
					// the listeners added through addDisposeListener can still use the control.
					control.getDisplay().asyncExec(new Runnable() {
						public void run() {
							// This is checked again because removeItem, or another caller, may
							// dispose the control before the queued task runs.
							if (!control.isDisposed()) {
								control.dispose();
							}
						}
					});
				}
			}
		});
	}

	/** the TabItem of a CTabItem made by a TabComposite, or null */
	static TabItem of(CTabItem item) {
		return item == null ? null : ITEMS.get(item);
	}

	public CTabItem getCTabItem() {
		return cTabItem;
	}

	public TabComposite getTabFolder() {
		return tabFolder;
	}

	public String getID() {
		return id;
	}

	/**
	 * Shows the control in this tab. A control made on the TabComposite (or elsewhere) is moved
	 * into the tab folder first.
	 */
	public void setControl(Control control) {
		CTabFolder folder = tabFolder.getControl();
		// A null control, or one already in the folder, is passed straight on; passing null clears
		// what the tab shows.
		if (control != null && !control.isDisposed() && control.getParent() != folder) {
			control.setParent(folder);
		}
		cTabItem.setControl(control);
		this.control = control;
	}

	/** the tab's control; like getSelection of the TabComposite, also answers off the UI thread */
	public Control getControl() {
		return control;
	}

	public void setText(String text) {
		// Null becomes "" because SWT's setText rejects a null argument.
		cTabItem.setText(text == null ? "" : text);
	}

	public String getText() {
		return cTabItem.getText();
	}

	public void setToolTipText(String text) {
		cTabItem.setToolTipText(text);
	}

	public void setImage(Image image) {
		cTabItem.setImage(image);
	}

	public Image getImage() {
		return cTabItem.getImage();
	}

	public void setShowClose(boolean close) {
		cTabItem.setShowClose(close);
	}

	public void setData(String key, Object value) {
		cTabItem.setData(key, value);
	}

	public Object getData(String key) {
		return cTabItem.getData(key);
	}

	public void addDisposeListener(DisposeListener listener) {
		cTabItem.addDisposeListener(listener);
	}

	public boolean isDisposed() {
		return cTabItem.isDisposed();
	}

	/** disposes the tab; its control follows (see the class comment) */
	public void dispose() {
		// Disposing a tab that is already disposed does nothing.
		if (!cTabItem.isDisposed()) {
			cTabItem.dispose();
		}
	}
}
