/*
 * Wraps each message in an IStatus that carries the given plug-in id and routes it to the plug-in
 * log, or prints it when that log cannot be used.
 */
package org.zendarex.develop.plugin.log;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Writes to the log of a plug-in (the workbench error log); without a running plug-in, to
 * standard error.
 */
public class RuntimeLog {

	private final Plugin plugin;

	private final String pluginId;

	public RuntimeLog(Plugin plugin, String pluginId) {
		this.plugin = plugin;
		this.pluginId = pluginId;
	}

	public void logInfo(String message) {
		log(new Status(IStatus.INFO, pluginId, message));
	}

	public void logError(String message, Throwable t) {
		log(new Status(IStatus.ERROR, pluginId, message, t));
	}

	public void logError(Throwable t) {
		// A throwable without a message is logged with the text "null".
		log(new Status(IStatus.ERROR, pluginId, String.valueOf(t.getMessage()), t));
	}

	private void log(IStatus status) {
		// Falls back to standard error when there is no plugin or it has no bundle, and prints the
		// stack trace after the message line.
		if (plugin != null && plugin.getBundle() != null) {
			plugin.getLog().log(status);
		} else {
			System.err.println("[" + pluginId + "] " + status.getMessage());
			if (status.getException() != null) {
				status.getException().printStackTrace();
			}
		}
	}
}
