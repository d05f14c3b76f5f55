/*
 * Holds an enable flag that starts as true and that run loops on other threads poll to know when
 * to stop.
 */
package org.zendarex.develop.framework.net.listeners;

/**
 * A listener runs on its own thread while it is enabled. Disabling it asks that thread to end.
 */
public abstract class Listener implements Runnable {

	private volatile boolean enable = true;

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
