/*
 * Check-box action that toggles the SQL browser view and stores the choice in OptionManager. Its
 * starting checked state comes from the saved option. run hides the view if it was shown earlier
 * and is visible, otherwise it shows it, and then records the new visibility.
 */
package org.zendarex.angelus.product.workbench.actions;

import org.zendarex.angelus.product.OptionManager;
import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public class SqlBrowserAction extends Action implements ActionFactory.IWorkbenchAction {
	/**
	 * This field is static, so every instance shares the last view shown. It stays null until run
	 * first shows the view.
	 */
	static IViewPart browserView = null;
	public SqlBrowserAction() {
		super("SQL Browser", IAction.AS_CHECK_BOX);
		setId("showSQLBrowser");
		setChecked(OptionManager.getInstance().isShowSqlBrowser());
		// 이미지 설정 
		try {
			setImageDescriptor(ImageFactory.getInstance().getImageDescriptor("icons/angelus/major/SQLBrowser_16.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void dispose() {
	}

	public void run() {
		try {
			OptionManager optionManager = OptionManager.getInstance();
			IWorkbenchWindow workbenchwindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			// While browserView is null the view is always shown. Hiding it needs both an earlier
			// showView and a part that is visible now.
			if( browserView != null && (( browserView == null ) || ( workbenchwindow.getActivePage().isPartVisible ( browserView) )) ) {
				workbenchwindow.getActivePage().hideView(browserView);
				optionManager.setShowSqlBrowser(false);
			}else {
				browserView =  workbenchwindow.getActivePage().showView("Angelus.SQLBrowserView");
				optionManager.setShowSqlBrowser(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

}
