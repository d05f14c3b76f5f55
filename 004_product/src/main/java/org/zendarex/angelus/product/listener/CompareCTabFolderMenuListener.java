/*
 * Adds a compare entry to a tab folder's pop-up menu, and runs the comparison when that entry is
 * chosen. The entry appears only when the selected tab and the tab under the mouse both hold
 * controls tagged with the same compare data key. makeCustomMenu reads the source folder and
 * mouseEvent fields, so these must be set before the menu is built. processCustomMenu receives the
 * chosen entry's text and the clicked tab.
 */
package org.zendarex.angelus.product.listener;

import org.zendarex.angelus.ui.compare.plugin.utils.CompareUtils;
import org.zendarex.develop.plugin.NLS_Constants;
import org.zendarex.develop.plugin.swt.listeners.BaseCTabFolderMenuListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class CompareCTabFolderMenuListener extends BaseCTabFolderMenuListener {

    @Override
	protected void makeCustomMenu(Menu menu) {
		if (menu!=null) {
			CTabItem selectedItem = source.getSelection();
			
			// This is the tab under the right-click, which may differ from the selected tab; the
			// two become the pair to compare.
			CTabItem cTabItem = source.getItem(new Point(mouseEvent.x, mouseEvent.y));                     

			if (selectedItem != null && selectedItem.getControl() != null && cTabItem != null && cTabItem.getControl() != null) {
                // The text-compare key is checked first, so when both tabs carry it the
                // plan-compare key is never considered.
                if (selectedItem.getControl().getData("COMPARE_OBJECT_KEY") != null && cTabItem.getControl().getData("COMPARE_OBJECT_KEY") != null) {
                	// A separator is added only after existing entries, which keeps a menu from
                	// starting with a separator.
                	if (menu.getItemCount() > 0) {
		                // 분리자 추가
		                makeSeparator(menu);
                	}
                	
                    // 텍스트 비교 메뉴 추가  
                    makeCompareTextMenu(menu, NLS_Constants.POPUPMENU_COMPARE_TEXT);
                } else if (selectedItem.getControl().getData("PLAN_COMPARE_KEY") != null && cTabItem.getControl().getData("PLAN_COMPARE_KEY") != null) {
                	if (menu.getItemCount() > 0) {
		                // 분리자 추가
		                makeSeparator(menu);
                	}
                	
                    // 플랜 비교 메뉴 추가  
                    makeCompareTextMenu(menu, NLS_Constants.POPUPMENU_COMPARE_PLAN);
                } 
            }			
		}
	}
	
	/**
	 * The text set here is the value processCustomMenu later compares against the menu-name
	 * constants.
	 */
	protected void makeCompareTextMenu(Menu menu, String menuName) {
		if (menu!=null) {
			MenuItem item = new MenuItem(menu, SWT.PUSH);
		    item.setText (menuName);
		    item.addSelectionListener (this);			
		}
	}
	
	protected void processCustomMenu(String menuName, CTabItem sourceItem) {
		if (menuName != null && sourceItem != null) {
			// Both the text and plan entries lead to the same call, with the selected tab first
			// and the clicked tab second.
			if (menuName.equals(NLS_Constants.POPUPMENU_COMPARE_TEXT) ||  menuName.equals(NLS_Constants.POPUPMENU_COMPARE_PLAN)) {
				CTabItem selectedItem = source.getSelection();
				if (selectedItem!=null) {
					CompareUtils.compareStyledText(selectedItem, sourceItem);
				}
			}
		}
	}

}
