/*
 * Saves the trace analyzer panel of a connection view when the command runs. The handler first
 * picks a target view. When no part is active, it falls back to a shared view under the key
 * "None-Connection" and opens that view if needed. It then looks up the view's trace analyzer
 * sub-composite and calls its save method. The handler always reports itself enabled and handled.
 */
package org.zendarex.angelus.product.functions.traceAnalyzer.actions;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.common.views.ConnectionViewSubComposite;
import org.zendarex.angelus.product.connections.actions.ConnectionViewOpenAction;
import org.zendarex.angelus.product.connections.views.ConnectionView;
import org.zendarex.angelus.product.functions.traceAnalyzer.views.TraceAnalyzer;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class SaveTraceAnalyzerHandler implements IHandler {
	private ConnectionView view = null;
	
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	public void dispose() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPart viewPart = null;

		// The field is checked first. When it is null, the active part is used, and the
		// "None-Connection" view is looked up or opened only when there is no active part at all.
		// An active part of another type is not replaced, so nothing is saved.
		if(view == null) {
			viewPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();

			if(viewPart == null) {
				PluginInstance pluginInstance = PluginInstance.getInstance();
				viewPart = pluginInstance.getConnectionView("None-Connection");

				if(viewPart == null) {
					ConnectionViewOpenAction noneAction = new ConnectionViewOpenAction();
					noneAction.run(null);

					viewPart = pluginInstance.getConnectionView("None-Connection");
				}
			}
		} else {
			viewPart = view;
		}

		if(viewPart != null && viewPart instanceof ConnectionView) {
			ConnectionViewSubComposite connViewSubComposite = ((ConnectionView)viewPart).getSubComposite("angelus.Connection.TraceAnalyzer", false);

			if(connViewSubComposite != null && connViewSubComposite instanceof TraceAnalyzer) {
				TraceAnalyzer traceAnalyzer = (TraceAnalyzer)connViewSubComposite;
				traceAnalyzer.save();
			}
		}

		return null;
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
