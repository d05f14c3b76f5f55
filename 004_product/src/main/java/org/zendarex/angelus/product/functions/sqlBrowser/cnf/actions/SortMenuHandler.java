/*
 * Handles the SQL Browser view's sort-mode radio command, turning the sorter's custom
 * drag-and-drop order on or off. It reads the CustomOrder parameter. Only when that value differs
 * from the sorter's current mode does it update drop feedback, the sorter and the viewer.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.actions;

import org.zendarex.angelus.product.functions.sqlBrowser.SQLBrowserView;
import org.zendarex.angelus.product.functions.sqlBrowser.SQLBrowserViewer;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.sorter.SQLResourceSorter;
import org.zendarex.base.interfaces.IExported;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 *
 * 排序菜单处理
 *
 */
public class SortMenuHandler implements IHandler, IExported {

	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	public void dispose() {
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPart part = HandlerUtil.getActivePart(event);

		// Any other active part leaves everything unchanged, and the handler returns false.
		if (part instanceof SQLBrowserView){
			SQLBrowserView navigator = (SQLBrowserView) part;

			SQLResourceSorter sorter = navigator.getSorter();
			boolean isSortByDNDPrevious = sorter.isSortByDND();
			boolean isSortByDND = false;

			String param = event.getParameter("SQLBrowserView.SortMenuCommand.SortMode.CustomOrder");
			if(param != null){
				isSortByDND = Boolean.parseBoolean(param);
				if(isSortByDND != isSortByDNDPrevious){
					if(navigator.getCommonViewer() instanceof SQLBrowserViewer){
						SQLBrowserViewer viewer = (SQLBrowserViewer) navigator.getCommonViewer();
						// Drop feedback follows the new mode: on for custom order, off otherwise.
						viewer.getCommonDropAdapter().setFeedbackEnabled(isSortByDND);
					}
					sorter.setSortByDND(isSortByDND);

					// The refresh reapplies the sorter, so the tree shows the new order at once.
					navigator.getCommonViewer().refresh();
				}
			}

			// The radio state records the requested mode. With no parameter it is set to "false"
			// and false is returned, while the sorter is left as it was.
			HandlerUtil.updateRadioState(event.getCommand(), Boolean.toString(isSortByDND));
			return isSortByDND;
		}

		return false;
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean isHandled() {
		return true;
	}

	public void removeHandlerListener(IHandlerListener handlerListener) {
	}
}
