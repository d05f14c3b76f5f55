/*
 * Extends the compare tab menu for editor tabs in a connection view. On each right-click over a
 * tab it builds a new pop-up with Rename, the default close entries and any compare entries.
 * Rename and close actions are routed to the owning ConnectionViewSubComposite, which auto-saves
 * each tab before the tab is disposed. Close Others and Close All ask for confirmation only when
 * isExistModifiedTab finds another dirty tab, including tabs nested one level inside a single
 * TabComposite.
 */
package org.zendarex.angelus.product.listener;

import org.zendarex.angelus.product.common.views.ConnectionViewSubComposite;
import org.zendarex.develop.plugin.NLS_Constants;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.swt.listeners.IModifyCheck;
import org.zendarex.develop.plugin.tabsash.TabComposite;
import org.zendarex.develop.plugin.tabsash.TabItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class EditorCTabFolderMenuListener extends CompareCTabFolderMenuListener {

	/**
	 * The constructor sets this, and it is used without a null check by rename and every close
	 * action.
	 */
	private ConnectionViewSubComposite viewPart = null;
	
	@Override
	public void mouseUp(MouseEvent e) {
		
		// Button 3 is the right mouse button. source and mouseEvent are stored so that
		// makeRenameMenu and the inherited makeCustomMenu can find the tab under the click.
		if (e.button == 3 && e.getSource() instanceof CTabFolder) {
            source = (CTabFolder)e.getSource();
            mouseEvent = e;

            CTabItem cTabItem = source.getItem(new Point(e.x, e.y));                     
            Menu menu = source.getMenu();

            if (cTabItem != null) {
                // The menu is rebuilt and attached to the folder on each right-click on a tab,
                // so entries from makeCustomMenu reflect the tabs at the current click.
                if (menu != null) {
                    // The menu is detached from the folder before it is disposed, so the folder
                    // never holds a disposed menu.
                    source.setMenu(null);
                    menu.dispose();
                    menu = null;
                }
                if (menu == null) {
                    menu = new Menu(source.getShell(), SWT.POP_UP);

                    // Rename 추가
                    makeRenameMenu( menu);

                    // Close, CloseOthers, CloseAll 추가
                    makeDefaultMenu( menu);

                    // Rename, Close, CloseOthers, CloseAll을 제외한 나머지 사용자 메뉴 추가
                    makeCustomMenu( menu);

                	// Entries end up ordered as Rename, then the default close entries, then the
                	// compare entries.
                	source.setMenu(menu);

                	// Menu 보이기 
                    menu.setVisible(true);
                } else {
                    // Menu 보이기 
                    menu.setVisible(true);
                }
            } else {
                // A right-click on the folder outside any tab only hides a visible menu.
                if (menu != null && menu.isVisible()) menu.setVisible(false);
            }
        }		
	}

	public EditorCTabFolderMenuListener(ConnectionViewSubComposite viewPart) {
		this.viewPart = viewPart;
	}
	
	@Override
	protected void processCustomMenu(String menuName, CTabItem sourceItem) {
		// After a rename, the call still reaches the parent, which does nothing for the rename
		// text because it matches only the compare entries.
		if (menuName != null && sourceItem != null && menuName.equals(NLS_Constants.POPUPMENU_RENAME)) {
            processRenameMenu(sourceItem);
        } 
		
		super.processCustomMenu(menuName, sourceItem);
	}

	@Override
    protected void processCloseMenu (CTabItem sourceItem) {
        if (sourceItem!=null) {
        	
            // A single close always asks for confirmation, whether or not the tab is dirty, and
            // auto-save runs before dispose while the tab is still valid.
            if (MessageDialog.openConfirm(
            		 source.getShell(), 
                     NLS_Constants.DIALOG_CONFIRM, 
                     NLS_Constants.MESSAGE_CONFIRM_CLOSE)) {
            	viewPart.tabCloseAutoSave(sourceItem);
                sourceItem.dispose();
            } 
        }
	}

	@Override
    protected void processCloseOthersMenu (CTabItem sourceItem) {
		if (sourceItem != null) {
			// The item array is a snapshot taken before any disposal, so disposing tabs inside the
			// loop does not change what is iterated.
			CTabItem[] items = source.getItems();
			
			// 수정된 탭이 있으면 닫기 전에 확인
			if (this.isExistModifiedTab(items, sourceItem) && 
				!MessageDialog.openConfirm(source.getShell(), NLS_Constants.DIALOG_CONFIRM, NLS_Constants.MESSAGE_CONFIRM_CLOSE)){
					return;
			}

			for(int i = 0; i < items.length; i++) {
				CTabItem item = items[i];
				// The comparison is by identity, so only the clicked tab survives; for example,
				// with tabs A, B and C and a click on B, the view auto-saves and closes A and C.
				if (sourceItem != item) {
					viewPart.tabCloseAutoSave(item);
					item.dispose();
				}
			}
		}
	}

	@Override
    protected void processCloseAllMenu (CTabItem sourceItem) {
		if (sourceItem!=null) {
			// Unlike a single close, the prompt appears only if a tab other than the clicked one
			// is dirty; otherwise every tab is auto-saved and disposed without asking.
			CTabItem[] items = source.getItems();
			// 수정된 탭이 있으면 닫기 전에 확인
			if (this.isExistModifiedTab(items,sourceItem) && 
				!MessageDialog.openConfirm(source.getShell(), NLS_Constants.DIALOG_CONFIRM, NLS_Constants.MESSAGE_CONFIRM_CLOSE)){
				return;
			}
			for(int i = 0; i < items.length; i++) {
				CTabItem item = items[i];
				viewPart.tabCloseAutoSave(item);
				item.dispose();
			}
		}
	}
	
	protected void processRenameMenu(CTabItem sourceItem) {
        if (sourceItem!=null) {
            viewPart.processRename(sourceItem);
        }
    }

	protected void makeRenameMenu(Menu menu) {
        if (menu!=null) {
	        // Rename is added only when the stored click position lies over a tab.
	        CTabItem cTabItem = source.getItem(new Point(mouseEvent.x, mouseEvent.y));                     
			if (cTabItem != null) {
	            // Rename 추가  
	            MenuItem item = new MenuItem(menu, SWT.PUSH);
	            item.setText (NLS_Constants.POPUPMENU_RENAME);
	            item.addSelectionListener (this);
			}
        }
    }

	/*
	 * sourceItem 이외에 수정된(dirty) 탭이 있는지 확인
	 */
	private boolean isExistModifiedTab(CTabItem[] items, CTabItem sourceItem){
		
		// The method returns true as soon as one qualifying dirty tab is found, and false for null
		// arguments.
		boolean bRet = false;
		
		if (items != null && sourceItem != null){
			for(int i = 0; i < items.length; i++) {
				
				// A tab whose control reports its own dirty state is checked directly, skipping
				// the clicked tab.
				if(items[i].getControl() instanceof IModifyCheck){
	
					if(!sourceItem.equals(items[i]) && ((IModifyCheck)items[i].getControl()).isDirty() ){
						bRet = true;
						break;
					}
					
				}else {
					// 컨트롤이 TabComposite 하나를 감싸는 경우 내부 TabItem들의 수정 여부 확인
					Control control = items[i].getControl();
					if(  control instanceof Composite){
						Control[] children = ((Composite)control).getChildren();
						
						// Only a composite with exactly one child that is a TabComposite is looked
						// into; any other control counts as unmodified.
						if(children.length == 1 && children[0] instanceof TabComposite){
							TabItem[] tabItems = ((TabComposite)children[0]).getItems();

							for(int j = 0; j < tabItems.length; j++) {
								if(tabItems[j].getControl() instanceof IModifyCheck){
					
									if(sourceItem != null){
										// The exclusion tests the outer tab, so nested tabs inside
										// the clicked tab are never counted as dirty.
										if(!sourceItem.equals(items[i]) && ((IModifyCheck)tabItems[j].getControl()).isDirty() ){
											bRet = true;
											break;
										}
									}
									
								}								
							}
							
							// This stops the outer loop once a nested tab has been found dirty.
							if(bRet)
								break;
						}
					}
				
				}
			}
		}
		return bRet;
	}
}
