/*
 * Opens a trace analyzer connection with TraceAnalyzerAction2 in its default mode. The work is
 * queued on the workbench display, so it runs on the UI thread after execute has already returned
 * null.
 */
package org.zendarex.angelus.product.functions.traceAnalyzer.actions;

import org.zendarex.angelus.product.connections.actions.TraceAnalyzerAction2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;

public class TraceConnectionOpenHandler implements IHandler {

    public TraceConnectionOpenHandler() {
    }

    @Override
    public void addHandlerListener(IHandlerListener handlerListener) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Because of asyncExec, any failure inside the action happens later and cannot surface as
        // an ExecutionException from this method.
        WorkbenchManager.getInstance().getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {

            @Override
            public void run() {
                TraceAnalyzerAction2 action = new TraceAnalyzerAction2();
                // The action is run with a null argument, so it must not depend on an IAction.
                action.run(null);
            }
        });

        return null;
    }

    @Override
    public boolean isEnabled() {
        // Always enabled and handled, with no listener bookkeeping.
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
