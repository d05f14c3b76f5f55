/*
 * Wraps one CTabFolder that fills the composite and pairs each CTabItem it creates with a TabItem.
 * addItem and addItemAtFirst create TabItems, which register themselves so that getItem, getItems
 * and getSelection can map the folder's CTabItems back to them. Listener, font, colour and focus
 * calls are forwarded to the folder. removeItem disposes a tab together with its control; a tab
 * closed from its close button is cleaned up by the dispose listener in TabItem instead.
 */
package org.zendarex.develop.plugin.tabsash;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Listener;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A composite holding one CTabFolder whose tabs are {@link TabItem}s. Listeners, font and colours
 * given to this composite go to the folder, so listeners see the CTabFolder and its CTabItems as
 * event source and item. Controls of the tabs may be created on this composite or on
 * {@link #getControl()}; {@link TabItem#setControl} moves them into the folder.
 */
public class TabComposite extends Composite {

	private final CTabFolder folder;

	public TabComposite(Composite parent) {
		// The defaults give a flat, bordered folder with tabs on top, square tabs, and close
		// buttons on unselected tabs.
		this(parent, SWT.FLAT | SWT.TOP | SWT.BORDER, true, true);
	}

	/**
	 * @param style style of the tab folder (SWT.TOP, SWT.BOTTOM, SWT.FLAT, SWT.BORDER, SWT.CLOSE)
	 * @param simple square (true) or curved (false) tabs
	 * @param unselectedCloseVisible whether tabs that are not selected show their close button
	 */
	public TabComposite(Composite parent, int style, boolean simple, boolean unselectedCloseVisible) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		folder = new CTabFolder(this, style);
		folder.setSimple(simple);
		folder.setUnselectedCloseVisible(unselectedCloseVisible);
		// Unselected tabs keep showing their images.
		folder.setUnselectedImageVisible(true);
	}

	/** the tab folder */
	public CTabFolder getControl() {
		return folder;
	}

	/** a new tab at the end; style as for CTabItem (SWT.CLOSE, SWT.NONE) */
	public TabItem addItem(int style) {
		// The current item count used as the index appends the new tab after the existing ones.
		return new TabItem(this, style, folder.getItemCount());
	}

	/** a new tab in front of the others */
	public TabItem addItemAtFirst(int style) {
		return new TabItem(this, style, 0);
	}

	public int getItemCount() {
		return folder.getItemCount();
	}

	public TabItem getItem(int index) {
		// An index out of range makes CTabFolder throw. A CTabItem that was not made through
		// TabItem gives null.
		return TabItem.of(folder.getItem(index));
	}

	public TabItem[] getItems() {
		CTabItem[] items = folder.getItems();
		List<TabItem> list = new ArrayList<TabItem>(items.length);
		// CTabItems created directly on getControl() have no TabItem and are skipped, so the
		// returned array can be shorter than getItemCount().
		for (CTabItem item : items) {
			TabItem tabItem = TabItem.of(item);
			if (tabItem != null) {
				list.add(tabItem);
			}
		}
		return list.toArray(new TabItem[list.size()]);
	}

	/** the selected tab, or null */
	public TabItem getSelection() {
		return TabItem.of(folder.getSelection());
	}

	public void setSelection(TabItem item) {
		// A null or disposed item is ignored.
		if (item != null && !item.isDisposed()) {
			folder.setSelection(item.getCTabItem());
		}
	}

	/** selects the tab at index, if there is one */
	public void setSelectItem(int index) {
		// Unlike getItem, an index out of range is ignored here without any error.
		if (index >= 0 && index < folder.getItemCount()) {
			folder.setSelection(index);
		}
	}

	/** removes the tab and disposes its control (at once, after the tab's dispose listeners ran) */
	public void removeItem(TabItem item) {
		if (item != null) {
			// The control is read before the tab goes away and is disposed right here, so it is
			// gone before removeItem returns. The task that the tab's dispose listener queues then
			// finds it disposed and does nothing.
			Control control = item.getControl();
			item.dispose();
			if (control != null && !control.isDisposed()) {
				control.dispose();
			}
		}
	}

	public void setTabHeight(int height) {
		folder.setTabHeight(height);
	}

	public void addCTabFolder2Listener(CTabFolder2Listener listener) {
		folder.addCTabFolder2Listener(listener);
	}

	public void addSelectionListener(SelectionListener listener) {
		folder.addSelectionListener(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		folder.removeSelectionListener(listener);
	}

	@Override
	public void addMouseListener(MouseListener listener) {
		folder.addMouseListener(listener);
	}

	@Override
	public void removeMouseListener(MouseListener listener) {
		folder.removeMouseListener(listener);
	}

	@Override
	public void setFont(Font font) {
		// The composite keeps the same font and colours as the folder, so its own getters report
		// the values that were set.
		super.setFont(font);
		folder.setFont(font);
	}

	@Override
	public void setForeground(Color color) {
		super.setForeground(color);
		folder.setForeground(color);
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		folder.setBackground(color);
	}

	@Override
	public boolean setFocus() {
		// Focus goes to the folder, and the folder's result is returned.
		return folder.setFocus();
	}
}
