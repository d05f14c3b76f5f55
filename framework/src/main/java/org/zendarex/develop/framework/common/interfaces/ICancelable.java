package org.zendarex.develop.framework.common.interfaces;

/**
 * A running task that can be asked to stop.
 */
public interface ICancelable {

	/**
	 * Asks the task to stop; a task that runs a statement cancels it.
	 */
	void cancel() throws Exception;
}
