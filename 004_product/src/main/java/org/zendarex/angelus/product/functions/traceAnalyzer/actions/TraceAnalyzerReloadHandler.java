/*
 * Saves the trace analyzer panel of a connection view when its command runs. The target view is
 * the stored connectionView field if it is set. Otherwise it is the workbench's active part. If
 * there is no active part, it is the view registered under "None-Connection", which is opened
 * first if it is missing. Anything that is not a ConnectionView ends the command without effect.
 */
package org.zendarex.angelus.product.functions.traceAnalyzer.actions;

import org.zendarex.angelus.product.common.views.ConnectionViewSubComposite;
import org.zendarex.angelus.product.connections.actions.ConnectionViewOpenAction;
import org.zendarex.angelus.product.connections.views.ConnectionView;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.functions.traceAnalyzer.views.TraceAnalyzer;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class TraceAnalyzerReloadHandler implements IHandler {

    /**
     * When non-null, execute uses this view directly and skips the workbench lookup.
     */
    private ConnectionView connectionView = null;

    @Override
    public void addHandlerListener(IHandlerListener handlerListener) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWorkbenchPart activePart = null;
        if (connectionView == null) {
            // A non-null active part that is not a ConnectionView, such as an editor, is not
            // replaced by the fallback, so the command then does nothing.
            activePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
            if (activePart == null) {
                PluginInstance workbenchManager = PluginInstance.getInstance();
                activePart = workbenchManager.getConnectionView("None-Connection");
                if (activePart == null) {
                    // The open action is run with a null IAction and the view is looked up again;
                    // if it is still missing, activePart stays null and nothing is saved.
                    ConnectionViewOpenAction connection = new ConnectionViewOpenAction();
                    connection.run((IAction) null);
                    activePart = workbenchManager.getConnectionView("None-Connection");
                }
            }
        }
        else {
            activePart = connectionView;
        }

        if (activePart != null && activePart instanceof ConnectionView) {
            ConnectionView connectionView = (ConnectionView) activePart;
            // The panel is looked up by the id "angelus.Connection.TraceAnalyzer" on the chosen
            // connection view.
            ConnectionViewSubComposite subComposite = connectionView.getSubComposite("angelus.Connection.TraceAnalyzer", false);
            // Only an existing TraceAnalyzer is saved. If there is none, nothing happens.
            if (subComposite != null && subComposite instanceof TraceAnalyzer) {
                TraceAnalyzer dtc = (TraceAnalyzer) subComposite;
                dtc.save();
            }
        }

        // Every path returns null; the result of the command is not used.
        return null;
    }

    @Override
    public boolean isEnabled() {
        // No listeners are stored, so the command stays enabled and handled and no state change is
        // ever reported.
        return true;
    }

    @Override
    public boolean isHandled() {
        return true;
    }

    @Override
    public void removeHandlerListener(IHandlerListener handlerListener) {
    }
}
