/*
 * The port is set once by the constructor and is only read afterwards.
 */
package org.zendarex.develop.plugin.products;

/**
 * An installed product: the TCP port on which it listens for other products (0: none).
 */
public class InstalledInfo {

	private final int listenPort;

	public InstalledInfo(int listenPort) {
		this.listenPort = listenPort;
	}

	public int getListenPort() {
		return listenPort;
	}
}
