/*
 * Hosts the Oracle snapshot monitor's tabbed work area. Each chosen menu item opens a composite in
 * a tab of the folder held by composite; the composite is built by reflection from the item's
 * action class name. addObjectTab wires the composite to the model's connection key and SQL id,
 * puts it in a new or reused tab, and records the tab in the model's history. It then starts a
 * SnapshotSqlAction on a background thread with the composite as target. Tab selections made by
 * the user through TabFolderListener, or by callers through setSelectionObjectTab, go into the
 * same history kept by the model.
 */
package org.zendarex.angelus.product.functions.monitor.views.oracle;

import java.util.HashMap;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.common.views.ConnectionViewSubComposite;
import org.zendarex.angelus.product.connections.models.xml.menu.MenuItemNode;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.monitor.actions.SnapshotSqlAction;
import org.zendarex.angelus.product.functions.monitor.model.oracle.SnapshotViewModelOra;
import org.zendarex.angelus.product.functions.objectBrowser.views.IObjectBrowserSubComposite;
import org.zendarex.develop.framework.util.Reflect;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.factory.ResourceFactory;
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

public class SnapshotViewOra extends ConnectionViewSubComposite{

	/**
	 * Holds the tab folder; addObjectTab, getReuseTabItem's caller and setSelectionObjectTab all
	 * work on the CTabFolder it returns.
	 */
	private ConnectionInfoTabComposite composite;
	private Composite viewComposite;
	/**
	 * Supplies the connection key and keeps the tab history: tabs are added when opened or
	 * selected and removed when reused or disposed. Only getConnectionKey tolerates it being null.
	 */
	private SnapshotViewModelOra model;

	private TabFolderListener tabFolderListener;

	public SnapshotViewOra() {
		super(null, SWT.NONE);
		if( true )
			throw new Error("Unresolved compilation problems: \n\tThe import org.zendarex.angelus.product.connections.views.DatabaseComposite cannot be resolved\n\tImplicit super constructor ConnectionViewSubComposite() is undefined. Must explicitly invoke another constructor\n\tThe method createPartControl(Composite) of type SnapshotViewOra must override or implement a supertype method\n\tThe method setPartName(String) is undefined for the type SnapshotViewOra\n\tThe method setTitleToolTip(String) is undefined for the type SnapshotViewOra\n\tThe method getViewSite() is undefined for the type SnapshotViewOra\n\tThe method setPartName(String) is undefined for the type SnapshotViewOra\n\tThe method setTitleToolTip(String) is undefined for the type SnapshotViewOra\n\tThe return type is incompatible with Composite.setFocus()\n\tTYPE_SNAPSHOT cannot be resolved or is not a field\n\tDatabaseComposite cannot be resolved to a type\n\tThe method getDatabaseComposite(String) is undefined for the type PluginInstance\n");
	}

	public void createPartControl(Composite parent) {
		if( true )
			throw new Error("Unresolved compilation problem: \n\tThe method createPartControl(Composite) of type SnapshotViewOra must override or implement a supertype method\n");
	}

	public void setConnInfo(ConnectionInfo info) {
		if( true )
			throw new Error("Unresolved compilation problems: \n\tThe method setPartName(String) is undefined for the type SnapshotViewOra\n\tThe method setTitleToolTip(String) is undefined for the type SnapshotViewOra\n\tThe method getViewSite() is undefined for the type SnapshotViewOra\n\tThe method setPartName(String) is undefined for the type SnapshotViewOra\n\tThe method setTitleToolTip(String) is undefined for the type SnapshotViewOra\n");
	}

	/**
	 * Opens the snapshot composite for menuItem. Nothing happens when the item's action is null or
	 * empty, or when the reflected object is not an AbstractSnapshotObjectCompoiste. Any exception
	 * raised while building or wiring the tab is printed and swallowed.
	 */
	public void addObjectTab(MenuItemNode menuItem , boolean isReuseTab) {
		CTabFolder tabFolder = composite.getControl();
		String compositeClass = menuItem.getAction();
		if( compositeClass != null && compositeClass.length() > 0 ) {
			try {
				Class objectClass = Reflect.getClass(compositeClass);
				// The named class must offer a (Composite, int, String) constructor; it receives
				// the tab folder as parent, style 0 and the menu item's id.
				Object object = Reflect.getInstance(objectClass, new Class[] { Composite.class, int.class, String.class }, new Object[] { tabFolder, 0, menuItem.getId() } );
				if(object instanceof AbstractSnapshotObjectCompoiste ) {
					AbstractSnapshotObjectCompoiste objectComposite = (AbstractSnapshotObjectCompoiste)object;
					objectComposite.setConnectionKey(model.getConnectionKey());
					objectComposite.setSqlId(menuItem.getSqlId());
					objectComposite.createFilterArea();
					CTabItem item = null;
					// With reuse, an unpinned tab with exactly the same title is taken over; if
					// none exists, a new tab with the item's icon is created below.
					if( isReuseTab )
						item = getReuseTabItem(tabFolder , menuItem.getText());
					if( item == null ) {
						item = new CTabItem(tabFolder,SWT.NONE);
						String imageName = menuItem.getSelected().getIcon();
						if( imageName != null ) {
							Image image = PluginInstance.getInstance().getImage(menuItem.getSelected().getIcon());
							if( image != null )
								item.setImage(image);
						}
					}
					else {
						// The reused tab's history entry and old composite are dropped before the
						// new composite is installed, so the tab keeps its place in the folder and
						// only its content changes.
						model.removeHistory(item);
						item.getControl().dispose();
					}
					item.setText(menuItem.getText());
					item.setToolTipText(menuItem.getToolTip());
					// Closing the tab removes its history entry and disposes its composite as
					// well, unless that composite is already disposed.
					item.addDisposeListener(new DisposeListener() {
						public void widgetDisposed(DisposeEvent e) {
							CTabItem item = (CTabItem)e.getSource();
							model.removeHistory(item);
							Control control = item.getControl();
							if(control != null && !control.isDisposed())
								control.dispose();
						}
					});
					item.setControl(objectComposite);
					tabFolder.setSelection(item);
					model.addHistory(item);
					objectComposite.setFocus();
					setSelectionTree(objectComposite);
					ResourceFactory.applyThemeCompositeColor(objectComposite);
					// The query runs off the UI thread. The action gets the menu item's icon,
					// text, id and SQL id, the connection key, and the composite as target. Its
					// own parameter map is handed to the connection info to fill. It is then
					// dispatched under the name SnapshotView.
					SnapshotSqlAction action = new SnapshotSqlAction();
					if( menuItem.getSelected().getIcon() != null ) {
						action.setImage(PluginInstance.getInstance().getImage(menuItem.getSelected().getIcon()));
					}
					ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(model.getConnectionKey());
					HashMap paramMap = action.getParameterMap();
					connInfo.getParameterMap(paramMap);
					action.setText(menuItem.getText());
					action.setId(menuItem.getId());
					action.setSqlId(menuItem.getSqlId());
					action.setConnectionKey(model.getConnectionKey());
					action.setTarget(objectComposite);
					ThreadDispatcher.async(action,"SnapshotView");
					objectComposite.setEnableFilterControl(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the first tab in folder order whose title equals title and whose control is an
	 * IObjectBrowserSubComposite that is not pinned, or null if there is none. Pinned tabs are
	 * never reused: with tabs A (pinned) and A (unpinned), the second is returned.
	 */
	private CTabItem getReuseTabItem(CTabFolder tabFolder , String title){
		CTabItem temp;
		CTabItem item = null;
		int cnt = tabFolder.getItemCount();
		for( int i = 0 ; i < cnt ; i++ ) {
			temp = tabFolder.getItem(i);
			if( temp.getText().equals(title) && temp.getControl() instanceof IObjectBrowserSubComposite ) {
				IObjectBrowserSubComposite control = (IObjectBrowserSubComposite)temp.getControl();
				if( !control.isPinCheck() ) {
					item = temp;
					break;
				}
			}
		}
		return item;
	}

	/**
	 * Selects a tab given either the tab itself or its control. A CTabItem is selected directly,
	 * without a history entry. Any other object is compared with equals to each tab's control; the
	 * first match is selected, recorded in history and focused. The cast there assumes the object
	 * is a Composite. An object that matches no tab changes nothing.
	 */
	public void setSelectionObjectTab(Object object) {
		if( !(object instanceof CTabItem) ) {
			CTabFolder tabFolder = composite.getControl();
			CTabItem[] items = tabFolder.getItems();
			for( int i = 0 ; i < items.length ; i++ ) {
				if( ((Object)items[i].getControl()).equals(object) ) {
					tabFolder.setSelection(items[i]);
					model.addHistory(items[i]);
					((Composite)object).setFocus();
					return; 
				}
			}
		}
		else {
			CTabFolder tabFolder = composite.getControl();
			tabFolder.setSelection((CTabItem)object);
		}
	}

	/**
	 * Null while no model has been set.
	 */
	public String getConnectionKey() {
		if( model != null )
			return model.getConnectionKey();
		return null;
	}

	public void setFocus_2() {
		if( true )
			throw new Error("Unresolved compilation problem: \n\tThe return type is incompatible with Composite.setFocus()\n");
	}

	public void dispose() {
		if( true )
			throw new Error("Unresolved compilation problem: \n\tTYPE_SNAPSHOT cannot be resolved or is not a field\n");
	}

	public SnapshotViewModelOra getModel() {
		return model;
	}

	/**
	 * Follows the user's tab switches. It records the newly selected tab in history, then focuses
	 * a snapshot composite and syncs the tree to it. It clears the status and error messages even
	 * when no tab is selected. Default selection is ignored.
	 */
	private class TabFolderListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {
		}
		public void widgetSelected(SelectionEvent e) {
			CTabFolder tabFolder = (CTabFolder)e.getSource();
			CTabItem tabItem = tabFolder.getSelection(); 
			if( tabItem != null ) {
				model.addHistory(tabItem);
				Control control = tabItem.getControl();
				if(control instanceof AbstractSnapshotObjectCompoiste ) {
					AbstractSnapshotObjectCompoiste objComposite = (AbstractSnapshotObjectCompoiste)control;
					objComposite.setFocus();
					setSelectionTree(objComposite);
				}
			}
			PluginInstance.getInstance().setMessage("");
			PluginInstance.getInstance().setErrorMessage("");
		}
	}

	private void setSelectionTree(AbstractSnapshotObjectCompoiste compoiste) {
		if( true )
			throw new Error("Unresolved compilation problems: \n\tDatabaseComposite cannot be resolved to a type\n\tThe method getDatabaseComposite(String) is undefined for the type PluginInstance\n");
	}

	/**
	 * Depth-first search for the tree item whose MenuItemNode id equals id. Each item is checked
	 * before its children, and the search stops at the first match; null is returned if nothing
	 * matches. Every item's data must be a MenuItemNode with a non-null id, otherwise the cast or
	 * the equals call fails.
	 */
	private TreeItem findTargetNode(TreeViewer treeViewer , TreeItem[] items , String id ) {
		TreeItem targetItem = null;
		for( int i = 0 ; i < items.length ; i++ ) {
			if( !treeViewer.isExpandable(items[i]) )
				treeViewer.setExpandedState(items[i], true);
			MenuItemNode node = (MenuItemNode)items[i].getData();
			if( node.getId().equals(id) ) {
				targetItem = items[i];
				break;
			}
			else {
				if( items[i].getItems() != null )
					targetItem = findTargetNode(treeViewer,items[i].getItems(),id );
			}
			if( targetItem != null )
				break;
		}
		return targetItem;
	}
}
