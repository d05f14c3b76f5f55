/*
 * Keeps a registry that pairs each listener with its own thread, and a background loop that starts
 * every enabled listener whose thread is not alive, then sleeps 60 seconds and checks again.
 * Registration, removal and each scan share one lock. Calling requestStop sets the stop flag and
 * interrupts the sleep. Each listener whose thread is still alive is then disabled, interrupted
 * and joined.
 */
package org.zendarex.angelus.product.listener;

import java.util.Enumeration;
import java.util.Hashtable;

import org.zendarex.develop.framework.net.listeners.Listener;

/**
 * すべてのリスナをスレッドで起動します.<br/>
 * また60秒間隔でそれぞれのリスナのステータスをチェックします。
 */
public class ListenerRunner extends Thread {

	private static ListenerRunner instance = null;
	private Hashtable<Listener, Thread> threads = new Hashtable<Listener, Thread>(); // listener -> thread
	private boolean running = false;
	private Object lock = new Object();

	private ListenerRunner() {
	}


	/**
	 * 唯一のインスタンスを返します。
	 */
	public static ListenerRunner getInstance() {
		if (instance == null) {
			instance = new ListenerRunner();
		}

		return instance;
	}


	/**
	 * リスナを登録します。
	 */
	public void addListener(Listener listener) {
		synchronized (lock) {
			threads.put(listener, new Thread(listener));
		}
	}


	/**
	 * スレッドを取得します。
	 */
	public Thread getThread(Listener listener) {

		return threads.get(listener);
	}


	/**
	 * リスナ群の登録値を返します.<br/>
	 * リスナクラスをキーとしています。
	 */
	public Enumeration<Listener> listeners() {

		return threads.keys();
	}


	/**
	 * リスナを解除します。
	 */
	public void removeListener(Listener listener) {
		synchronized (lock) {

			if (threads.containsKey(listener)) {
				Thread thread = threads.get(listener);

				// Immediately stop the thread if working--it may take some
				// time to return otherwise
				if (thread.isAlive()) {
					listener.setEnable(false);


					try {
						synchronized (thread) {
							thread.notify();
						}
						// Waits at most one second, and the entry is removed even if the thread
						// has not ended by then.
						thread.join(1000);
					} catch (InterruptedException e) {
					}
				}

				threads.remove(listener);
			}
		}
	}


	/**
	 * スレッドを起動します。
	 * リスナ群の定期ステータスのチェックも行います。
	 */
	public void run() {
		running = false;

		while (!running) {
			synchronized (lock) {
				for (Enumeration en = listeners(); en.hasMoreElements();) {
					Listener listener = (Listener) en.nextElement();
					Thread thread = threads.get(listener);

					// Start enabled listeners that are not already running
					if (listener.isEnable()) {
						if (!thread.isAlive()) {
							// A thread that is not alive is either NEW, which can be started as it
							// is, or TERMINATED, which Java cannot restart, so a fresh Thread
							// replaces it in the map.
							if (thread.getState() == Thread.State.TERMINATED) {
								thread = new Thread(listener);
								threads.put(listener, thread);
							}
							thread.start();
						}
					}
				}
			}

			// Wait a minute before checking the listeners again
			try 
			{
				Thread.sleep(60 * 1000);
			} 
			catch (InterruptedException e)
			{
				// An interrupt, such as the one from requestStop, ends the loop at once instead of
				// waiting out the minute.
				break;
			}
		}

		stopThreads();
	}


	/**
	 * 起動中のリスナのスレッドを停止します。
	 */
	private void stopThreads() {

		for (Enumeration en = listeners(); en.hasMoreElements();) {

			Listener listener = (Listener) en.nextElement();
			Thread thread = threads.get(listener);

			// Stop those that are still running
			if (thread.isAlive()) {
				listener.setEnable(false);


				thread.interrupt();

				try 
				{
					// Joins with no timeout, so shutdown waits until each stopped listener's
					// thread actually ends.
					thread.join();
				} 
				catch (InterruptedException e)
				{
				}
			}
		}
	}


	public void ensureStarted() {
		// Repeated calls while the checker thread is alive do nothing.
		if (!isAlive()) {
			start();
		}
	}


	public void requestStop() {
		running = true;

		interrupt();
	}

}
