/*
 * Callers pair each startProgress with a doneProgress on the same key.
 */
package org.zendarex.develop.plugin.swt.progress;

/**
 * Shows work in progress (status line, wait cursor), one entry per key.
 */
public interface IPluginProgress {

	void startProgress(Object key, String taskName);

	void doneProgress(Object key);
}
