/*
 * Opens a trace analyzer connection like the default open handler, but first switches
 * TraceAnalyzerAction2 into detailed mode. The action is queued with asyncExec on the workbench
 * display, so it runs on the UI thread after execute returns null.
 */
package org.zendarex.angelus.product.functions.traceAnalyzer.actions;

import org.zendarex.angelus.product.connections.actions.TraceAnalyzerAction2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;

public class TraceConnectionOpenNewHandler implements IHandler {

    @Override
    public void addHandlerListener(IHandlerListener handlerListener) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Errors thrown inside the queued runnable occur after execute has returned and are not
        // reported through ExecutionException.
        WorkbenchManager.getInstance().getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {

            @Override
            public void run() {
                TraceAnalyzerAction2 action = new TraceAnalyzerAction2();
                // setDetailed must be called before run so that this run uses the detailed
                // setting.
                action.setDetailed(true);
                action.run(null);
            }
        });

        return null;
    }

    @Override
    public boolean isEnabled() {
        // Enablement is constant, so no listeners are kept.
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
