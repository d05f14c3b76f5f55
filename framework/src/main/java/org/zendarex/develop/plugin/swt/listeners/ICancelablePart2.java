/*
 * Lets the code that closes a part cancel the part's running work first.
 */
package org.zendarex.develop.plugin.swt.listeners;

/**
 * A part that runs work which closing the part has to cancel.
 */
public interface ICancelablePart2 {

	/**
	 * True while the part's work is still going.
	 */
	boolean isRunning();

	/** Cancels the running work. */
	void doCancel();

	/** Whether closing the part now needs the work cancelled first. */
	boolean isCancelOnCloseNeeded();

	/** Asks the user whether to cancel the work and close; true to go on. */
	boolean promptToCancelOnClose();
}
