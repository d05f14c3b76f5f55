/*
 * Action for a view menu that asks its ConnectionView for the object browser sub-composite. The
 * view set by init is its only state.
 */
package org.zendarex.angelus.product.connections.actions;

import org.zendarex.angelus.product.connections.views.ConnectionView;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionFactory;

public class ObjectBrowserOpenAction extends Action implements
		IViewActionDelegate, ActionFactory.IWorkbenchAction {

	private ConnectionView view = null;

	public ObjectBrowserOpenAction() {
		super("Object Browser Open");
		this.setId("openObjectBrowser");
	}

	public void init(IViewPart view) {
		// A view that isn't a ConnectionView fails this cast with a ClassCastException.
		this.view = (ConnectionView) view;
	}

	public void run(IAction action) {
		if (view == null || !(view instanceof ConnectionView)) {
			return;
		}

		// The returned sub-composite is not used here.
		view.getSubComposite("angelus.Connection.ObjectBrowser");

	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}

}
