/*
 * Command handler that opens a trace file for analysis by running TraceAnalyzerOpenAction with a
 * null argument on the display thread. It is always enabled and handled.
 */
package org.zendarex.angelus.product.functions.traceAnalyzer.actions;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.connections.actions.TraceAnalyzerOpenAction;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;

public class TraceFileOpenHandler implements IHandler {
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	public void dispose() {
	}

	/**
	 * Returns null at once. The open action runs later, when the display processes the posted
	 * Runnable, so an error there never reaches this caller.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// 이벤트처리 스레드에서 비동기적으로 실행합니다.
		PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				TraceAnalyzerOpenAction openAction = new TraceAnalyzerOpenAction();
				openAction.run(null);
			}
		});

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
