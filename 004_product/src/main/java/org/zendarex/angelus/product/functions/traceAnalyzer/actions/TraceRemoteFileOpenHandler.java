/*
 * Command handler that opens a remote trace file for analysis by running TraceAnalyzerOpenAction
 * on the display thread with the remote-file flag set. It is always enabled and handled.
 */
package org.zendarex.angelus.product.functions.traceAnalyzer.actions;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.connections.actions.TraceAnalyzerOpenAction;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;

public class TraceRemoteFileOpenHandler implements IHandler {
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	public void dispose() {
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		// 이벤트처리 스레드에서 비동기적으로 실행합니다.
		PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				TraceAnalyzerOpenAction openAction = new TraceAnalyzerOpenAction();
				// Set before run so the action starts already marked for a remote file. Without
				// this line the handler behaves like the local open handler.
				openAction.setOpenRemoteFile(true);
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
