/*
 * Shows snapshot results as tabs in the CTabFolder of infoTab and records tab visits in a
 * NavigationHistory. addResultTab and addResultTabWithFocus wrap a SqlResult and its
 * SnapshotSqlAction in a SnapshotResultModel and a SnapshotResultComposite. addTab then places
 * that composite, either in a new tab or in an unpinned tab with the same title, and pushes the
 * tab onto history. Selecting a tab pushes it too, and disposing a tab removes it from history.
 * addTab, selectTab and the listeners all need history and infoTab to be set.
 */
package org.zendarex.angelus.product.functions.monitor;

import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.common.views.ConnectionViewSubComposite;
import org.zendarex.angelus.product.connections.models.xml.menu.MenuItem2;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.functions.monitor.actions.SnapshotSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.views.IObjectBrowserSubComposite;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.swt.composites.info.ConnectionInfoTabComposite;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;

public class SnapshotView extends ConnectionViewSubComposite {

	/**
	 * Entries are CTabItems. Each time a tab is added or selected it is pushed again, and when a
	 * tab is disposed all its entries are removed.
	 */
	private NavigationHistory history;
	private ConnectionInfoTabComposite infoTab;
	private TabSelectionListener selectionListener;
	private Composite contentComposite;

	private void configureDatabase(SnapshotResultComposite snapshotResultComposite) {
		throw new Error("Unresolved compilation problems: \n\tDatabaseComposite cannot be resolved to a type\n\tThe method getDatabaseComposite(String) is undefined for the type PluginInstance\n");
	}

	/**
	 * Pre-order, depth-first search for the first item whose MenuItem2 data has an id equal to
	 * selectedItem; it returns null if none match. Example: with [X[Y,Z], W] and "Z", X does not
	 * match, the call recurses into [Y,Z], finds Z, and the break stops the loop before W. Each
	 * item's data must be a MenuItem2, or the cast throws ClassCastException.
	 */
	private TreeItem findTreeItem(TreeViewer treeViewer,
			TreeItem[] treeItems, String selectedItem) {

		TreeItem t = null;
		for (int i = 0; i < treeItems.length; i++) {
			if (!treeViewer.isExpandable(treeItems[i])) {
				treeViewer.setExpandedState(treeItems[i], true);
			}
			if (((MenuItem2) treeItems[i].getData()).getId()
					.equals(selectedItem)) {
				t = treeItems[i];
			} else {
				if (treeItems[i].getItems() != null) {
					t = findTreeItem(treeViewer, treeItems[i].getItems(),
							selectedItem);
				}
			}
			if (t != null) {
				break;
			}
		}
		return t;
	}

	
	public SnapshotView(){
		super(null, SWT.NONE);
		throw new Error("Unresolved compilation problems: \n\tThe import org.zendarex.angelus.product.connections.views.DatabaseComposite cannot be resolved\n\tDatabaseComposite cannot be resolved to a type\n\tThe method getDatabaseComposite(String) is undefined for the type PluginInstance\n\tImplicit super constructor ConnectionViewSubComposite() is undefined. Must explicitly invoke another constructor\n\tThe method createPartControl(Composite) of type SnapshotView must override or implement a supertype method\n\tThe method setPartName(String) is undefined for the type SnapshotView\n\tThe method setTitleToolTip(String) is undefined for the type SnapshotView\n\tThe method getViewSite() is undefined for the type SnapshotView\n\tThe method setPartName(String) is undefined for the type SnapshotView\n\tThe method setTitleToolTip(String) is undefined for the type SnapshotView\n\tThe return type is incompatible with Composite.setFocus()\n\tTYPE_SNAPSHOT cannot be resolved or is not a field\n");
	}
	
	public void createPartControl(Composite parent) {
		throw new Error("Unresolved compilation problem: \n\tThe method createPartControl(Composite) of type SnapshotView must override or implement a supertype method\n");
	}

	public void setConnectionInfo(CatalogConnectionBase connectionBase) {
		throw new Error("Unresolved compilation problems: \n\tThe method setPartName(String) is undefined for the type SnapshotView\n\tThe method setTitleToolTip(String) is undefined for the type SnapshotView\n\tThe method getViewSite() is undefined for the type SnapshotView\n\tThe method setPartName(String) is undefined for the type SnapshotView\n\tThe method setTitleToolTip(String) is undefined for the type SnapshotView\n");
	}

	/**
	 * Returns null while no history exists, and otherwise whatever key was stored in the history.
	 */
	public String getConnectionKey() {

		if(this.history != null){
			return this.history.getConnectionKey();
		}else{
			return null;
		}
	}

	public void addResultTab(String tabName, SqlResult sqlResult,
			SnapshotSqlAction snapshotSqlAction, Image tabImage) {

		addResultTabWithFocus(tabName, sqlResult, snapshotSqlAction,
				tabImage, true);
	}

	/**
	 * focused=true lets addTab reuse an unpinned tab with the same title, and leaves the pin
	 * button unselected and enabled. focused=false always opens a new tab, with the pin button
	 * selected and disabled.
	 */
	public void addResultTabWithFocus(String tabName, SqlResult sqlResult,
			SnapshotSqlAction snapshotSqlAction, Image tabImage,
			boolean focused) {

		CTabFolder folder = this.infoTab.getControl();

		SnapshotResultModel snapshotModel = new SnapshotResultModel();
		snapshotModel.setSnapshotSqlAction(snapshotSqlAction);
		snapshotModel.setSqlResult(sqlResult);

		SnapshotResultComposite snapshotComposite = new SnapshotResultComposite(
				folder, SWT.NONE);
		
		// An exception while the model or pin button is being set up is printed, and the tab is
		// still added below.
		try {
			snapshotComposite.setSnapshot(snapshotModel);
			snapshotComposite.getFilter().getPinButton()
					.setSelection(!focused);

			snapshotComposite.getFilter().getPinButton()
					.setEnabled(focused);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		addTab(snapshotComposite, tabName, tabName, tabImage, focused);

	}

	/**
	 * With reuseTab set, an unpinned tab whose text equals tabName receives the new composite;
	 * otherwise, or when no such tab exists, a new tab is created and tabImage is applied only to
	 * it.
	 */
	public void addTab(Composite composite, String tabName,
			String tabTooltip, Image tabImage, boolean reuseTab) {

		CTabFolder folder = this.infoTab.getControl();

		CTabItem tabItem = null;
		if (reuseTab) {
			tabItem = findReusableTab(folder, tabName);
		}

		if (tabItem == null) {
			tabItem = new CTabItem(folder, SWT.NONE);

			if (tabImage != null) {
				tabItem.setImage(tabImage);
			}
		} else {
			// The reused item is removed from history first, so the push below leaves it only at
			// the end. Only the old control is disposed, not the item, so the item's dispose
			// listener does not run.
			history.remove(tabItem);

			tabItem.getControl().dispose();
		}

		tabItem.setText(tabName);
		tabItem.setToolTipText(tabTooltip);

		// When the tab item itself closes, its history entries go, and its control is disposed
		// unless it already has been.
		tabItem.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				CTabItem tabItem = (CTabItem) event.widget;

				history.remove(tabItem);

				Control control = tabItem.getControl();
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		});

		tabItem.setControl(composite);

		folder.setSelection(tabItem);

		// The push happens here after setSelection, because SWT sends no selection event for
		// programmatic selection and TabSelectionListener would not record it.
		history.push(tabItem);

		composite.setFocus();

		// Only snapshot result composites get configureDatabase.
		if (tabItem.getControl() instanceof SnapshotResultComposite) {
			configureDatabase((SnapshotResultComposite) tabItem.getControl());
		}

		// Adding a tab clears both the status message and the status error message.
		WorkbenchManager.getInstance().setStatusMessage(""); //$NON-NLS-1$
		WorkbenchManager.getInstance().setStatusErrorMessage(""); //$NON-NLS-1$
	}

	// an existing tab with the same title is reused unless it is pinned
	private CTabItem findReusableTab(CTabFolder folder, String tabName) {
		CTabItem reusableTabItem = null;

		int count = folder.getItemCount();
		for (int i = 0; i < count; i++) {
			CTabItem tabItem = folder.getItem(i);
			// The title must match exactly, and only controls that implement
			// IObjectBrowserSubComposite qualify. The first unpinned one wins.
			if (tabItem.getText().equals(tabName)) {
				if (tabItem.getControl() instanceof IObjectBrowserSubComposite) {
					if (!((IObjectBrowserSubComposite) tabItem.getControl())
							.isPinCheck()) {
						reusableTabItem = tabItem;
						break;
					}
				}
			}
		}
		return reusableTabItem;
	}

	/**
	 * A CTabItem argument is only selected, with no history push or focus. Any other object is
	 * matched against each tab's control, and the first match is selected, pushed and focused.
	 * With no match nothing happens.
	 */
	public void selectTab(Object viewComposite) {
		if (viewComposite instanceof CTabItem) {
			CTabFolder folder = this.infoTab.getControl();
			folder.setSelection((CTabItem) viewComposite);
		} else {
			CTabFolder folder = this.infoTab.getControl();
			CTabItem[] tabItems = folder.getItems();
			for (int i = 0; i < tabItems.length; i++) {
				if (tabItems[i].getControl().equals(viewComposite)) {
					folder.setSelection(tabItems[i]);
					this.history.push(tabItems[i]);
					((Composite) viewComposite).setFocus();
					return;
				}
			}
		}
	}

	
	public void focusSelectedTab() {
		throw new Error("Unresolved compilation problem: \n\tThe return type is incompatible with Composite.setFocus()\n");
	}

	@Override
	public void dispose() {
		throw new Error("Unresolved compilation problem: \n\tTYPE_SNAPSHOT cannot be resolved or is not a field\n");
	}

	public NavigationHistory getHistory() {
		return history;
	}

	/**
	 * Handles tab switches in the folder: it pushes the newly selected tab onto history, and for
	 * snapshot result tabs it focuses the composite and runs configureDatabase.
	 */
	private class TabSelectionListener implements SelectionListener {
		public TabSelectionListener() {

		}

		public void widgetDefaultSelected(SelectionEvent event) {
		}

		public void widgetSelected(SelectionEvent event) {
			CTabFolder folder = (CTabFolder) event.widget;
			CTabItem tabItem = folder.getSelection();

			// getSelection can be null when no tab is selected; the status messages are cleared
			// either way.
			if (tabItem != null) {
				history.push(tabItem);

				Control control = tabItem.getControl();
				if (control instanceof SnapshotResultComposite) {
					SnapshotResultComposite composite = (SnapshotResultComposite) control;
					composite.setFocus();

					configureDatabase(composite);
				}
			}

			WorkbenchManager.getInstance().setStatusMessage("");
			WorkbenchManager.getInstance().setStatusErrorMessage("");
		}
	}
}
