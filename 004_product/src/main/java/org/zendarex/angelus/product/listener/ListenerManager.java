/*
 * Keeps one thread per registered Listener and, as a thread itself, restarts enabled listeners
 * whose threads are not running about once a minute. The table maps each listener to its current
 * thread, and add, remove and each scan change it while holding lock. startManager begins the scan
 * loop and stopManager ends it. After the loop ends, each live listener thread is disabled,
 * interrupted and joined.
 */
package org.zendarex.angelus.product.listener;

import java.util.Enumeration;
import java.util.Hashtable;

import org.zendarex.develop.framework.net.listeners.Listener;

public class ListenerManager extends Thread {
	private static ListenerManager self = null;
	/**
	 * Registering the same listener again replaces its table entry with a new, unstarted thread.
	 */
	private Hashtable<Listener, Thread> listeners = new Hashtable<Listener, Thread>();

	private boolean bStop = false;

	private Object lock = new Object();

	private ListenerManager() {
		super();
	}

	public static ListenerManager getInstance() {
		if (self == null) {
			self = new ListenerManager();
		}
		return self;
	}
	
	public void addListener(Listener listener) {
		synchronized (lock) {
			// The thread is not started here; the next scan starts it if the listener is enabled,
			// so a listener added just after a scan can wait up to a minute.
			listeners.put(listener, new Thread(listener));
		}
	}
	
	public Thread getThread(Listener listener) {
		return listeners.get(listener);
	}

	public Enumeration<Listener> getListeners() {
		return listeners.keys();
	}
	
	public void removeListener(Listener listener) {
		synchronized (lock) {
			if (listeners.containsKey(listener)) {
				Thread thread=listeners.get(listener);
				// The listener is disabled and its thread is notified, in case it waits on its own
				// thread object. The thread then gets at most 1000 ms to finish, and the entry is
				// removed even if the thread is still alive afterwards.
				if ( thread.isAlive()) {
					listener.setEnable(false);
					try {
						// wake the listener thread
						synchronized (thread) {
							thread.notify();
						}
						thread.join(1000);
					} catch (InterruptedException e) {						
					}
				}
				listeners.remove(listener);
			}
		}
	}
	
	@Override
	public void run() {
		bStop = false;
		while(!bStop) {
			synchronized (lock) {
				Enumeration<Listener> en = this.getListeners();
				while (en.hasMoreElements()) {
					Listener listener = en.nextElement();
					Thread thread = listeners.get(listener);
					if (listener.isEnable() && !thread.isAlive()) {
						// A thread that is not alive is either NEW or TERMINATED. A terminated
						// Thread cannot be started again, so a new one replaces it in the table.
						if (thread.getState() == Thread.State.TERMINATED) {
							thread = new Thread(listener);
							listeners.put(listener, thread);
						}
						thread.start();
					}
				}
			}
			try {
				// 1000*60*1 is 60,000 ms, so there is one scan per minute.
				Thread.sleep(1000*60*1);
			} catch (InterruptedException e) {
				// stopManager interrupts this sleep, so the loop ends immediately instead of
				// waiting out the minute.
				break;
			}
		}
		stopAll();
	}

	private void stopAll() {
		Enumeration<Listener> en = this.getListeners();
		while (en.hasMoreElements()) {
			Listener listener = en.nextElement();
			Thread thread = listeners.get(listener);
			if (thread.isAlive()) {
				listener.setEnable(false);
				thread.interrupt();
				try {
					// The join has no timeout, so shutdown waits until each interrupted listener
					// thread actually ends.
					thread.join();
				} catch (InterruptedException e) {
				}
			}
		}		
	}

	public void startManager() {
		// A second call while the manager is running does nothing. A Thread can be started only
		// once, so this single instance cannot run again after it has stopped.
		if (!this.isAlive()) start();
	}
	
	public void stopManager() {
		bStop = true;
		this.interrupt();
	}
}
