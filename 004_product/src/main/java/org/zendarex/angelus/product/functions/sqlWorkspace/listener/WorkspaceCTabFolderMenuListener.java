/*
 * Shows a right-click popup for a workspace CTabFolder with a rename item plus the base class's
 * default and custom items. Rename is passed to WorkspaceComposite.processRenameMenu. The
 * single-tab, others and all close variants each call tabCloseAutoSave on a tab before disposing
 * it. mouseUp stores the folder and the triggering event in the inherited fields source and
 * mouseEvent. makeRenameMenu and the close handlers then read those fields.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.listener;

import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.WorkspaceComposite;
import org.zendarex.angelus.product.listener.CompareCTabFolderMenuListener;
import org.zendarex.develop.plugin.NLS_Constants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * <code>WorkspaceCTabFolderMenuListener</code>.<br>
 * Popup menu listener for the workspace tab folder; adds a rename item and auto-saves tabs before closing them.
 */
public class WorkspaceCTabFolderMenuListener extends CompareCTabFolderMenuListener {
	
	public WorkspaceComposite workspaceComposite = null;
	
	/**
	 * @param workspaceComposite
	 */
	public WorkspaceCTabFolderMenuListener(WorkspaceComposite workspaceComposite) {
		super();
		this.workspaceComposite = workspaceComposite;
	}
	
	/**
	 * @see org.eclipse.swt.events.MouseListener#mouseUp(org.eclipse.swt.events.MouseEvent)
	 */
	public void mouseUp(MouseEvent event) {
		
		// Button 3 is the right mouse button, and other sources or buttons open no menu.
		if (event.button == 3 && event.getSource() instanceof CTabFolder) {
			
			source = (CTabFolder) event.getSource();
			mouseEvent = event;
			
			// No menu is shown unless the click lands on a tab.
			CTabItem tabItem = source.getItem(new Point(event.x, event.y));
			if (tabItem != null) {
				Menu popupMenu = new Menu(source.getShell(), SWT.POP_UP);
				makeRenameMenu(popupMenu);
				makeDefaultMenu(popupMenu);
				makeCustomMenu(popupMenu);
				popupMenu.setVisible(true);
			}
		}
	}
	
	/**
	 * @see org.zendarex.angelus.product.listener.CompareCTabFolderMenuListener#processCustomMenu
	 *      (java.lang.String, org.eclipse.swt.custom.CTabItem)
	 * 
	 * @param menuName
	 * @param sourceItem
	 */
	protected void processCustomMenu(String menuName, CTabItem sourceItem) {
		
		if (menuName != null && sourceItem != null) {
			
			if (menuName.equals(NLS_Constants.POPUPMENU_RENAME)) {
				workspaceComposite.processRenameMenu(sourceItem);
			}
		}
		// Rename is handled here, and every menu name, including rename, still goes to the base
		// implementation.
		super.processCustomMenu(menuName, sourceItem);
	}
	
	/**
	 * @see org.zendarex.angelus.product.listener.CompareCTabFolderMenuListener#processCloseMenu
	 *      (org.eclipse.swt.custom.CTabItem)
	 * 
	 * @param sourceItem
	 */
	protected void processCloseMenu(CTabItem sourceItem) {
		
		if (sourceItem != null) {
			// Autosave runs while the item is still alive, before dispose.
			workspaceComposite.tabCloseAutoSave(sourceItem);
			sourceItem.dispose();
		}
	}
	
	/**
	 * @see org.zendarex.angelus.product.listener.CompareCTabFolderMenuListener#processCloseOthersMenu
	 *      (org.eclipse.swt.custom.CTabItem)
	 * 
	 * @param sourceItem
	 */
	protected void processCloseOthersMenu(CTabItem sourceItem) {
		
		if (sourceItem != null) {
			// -- all items
			CTabItem[] items = source.getItems();
			for (int idx = 0; idx < items.length; ++idx) {
				CTabItem item = items[idx];
				// An identity comparison keeps only the clicked tab open.
				if (sourceItem != item) {
					workspaceComposite.tabCloseAutoSave(item);
					item.dispose();
				}
			}
		}
	}
	
	/**
	 * @see org.zendarex.angelus.product.listener.CompareCTabFolderMenuListener#processCloseAllMenu
	 *      (org.eclipse.swt.custom.CTabItem)
	 * 
	 * @param sourceItem
	 */
	protected void processCloseAllMenu(CTabItem sourceItem) {
		
		if (sourceItem != null) {
			// -- all items
			CTabItem[] items = source.getItems();
			// The item array is fetched once before the loop, so disposing tabs inside the loop
			// does not change which items are visited.
			for (int idx = 0; idx < items.length; ++idx) {
				CTabItem item = items[idx];
				workspaceComposite.tabCloseAutoSave(item);
				item.dispose();
			}
		}
	}
	
	/**
	 * Adds the rename item when the popup was opened on a tab.
	 * 
	 * @param popupMenu
	 */
	private void makeRenameMenu(Menu popupMenu) {
		if (popupMenu != null) {
			// Looks up the tab again at the stored event position, which mouseUp already found to
			// be non-null, so on that path the rename item is always added.
			CTabItem sourceItem = source.getItem(new Point(mouseEvent.x, mouseEvent.y));
			if (sourceItem != null) {
				MenuItem menuItem = new MenuItem(popupMenu, SWT.PUSH);
				menuItem.setText(NLS_Constants.POPUPMENU_RENAME);
				// Selecting the rename item is handled by this listener object.
				menuItem.addSelectionListener(this);
			}
		}
	}
	
}
