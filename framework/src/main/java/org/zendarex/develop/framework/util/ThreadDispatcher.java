/*
 * Runs a Runnable either on a newly started named thread or inline on the caller's thread under a
 * temporary name.
 */
package org.zendarex.develop.framework.util;

/**
 * Runs work off the caller's flow on named threads, so long tasks (SQL, files, sockets) do not
 * hold up the UI thread. Work that touches widgets must go through Display.syncExec/asyncExec.
 */
public class ThreadDispatcher {

	/**
	 * Starts the work on a new thread with the given name and returns at once.
	 */
	public static void async(Runnable work, String name) {
		Thread thread = new Thread(work, name == null || name.length() == 0 ? "ThreadDispatcher" : name);
		// The caller gets no result or exception back; anything thrown goes to the new thread's
		// uncaught-exception handler.
		thread.start();
	}

	/**
	 * Runs the work to its end before returning. It runs on the calling thread, named for the
	 * time of the run, so a task that calls back into the UI thread cannot deadlock; its runtime
	 * exceptions reach the caller.
	 */
	public static void sync(Runnable work, String name) {
		Thread current = Thread.currentThread();
		String oldName = current.getName();
		if (name != null && name.length() > 0)
			current.setName(name);
		try {
			work.run();
		} finally {
			// finally restores the old name even when the work throws.
			current.setName(oldName);
		}
	}
}
