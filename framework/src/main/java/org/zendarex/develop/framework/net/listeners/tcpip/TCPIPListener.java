/*
 * Binds a loopback server socket in the constructor. run then accepts connections in a loop and
 * hands each one to a new daemon thread, which applies every service in order and closes the
 * socket. setEnable(false) clears the flag and closes the server socket. A blocked accept then
 * throws, so run sees the closed socket and exits.
 */
package org.zendarex.develop.framework.net.listeners.tcpip;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.zendarex.develop.framework.net.listeners.Listener;
import org.zendarex.develop.framework.net.service.IService;

/**
 * Accepts TCP connections on a port of the loopback address (programs on this machine only) and
 * runs the services in order for each connection on a thread of its own, then closes it. A
 * service that throws ends its connection. Disabling the listener closes the port.
 */
public class TCPIPListener extends Listener {

	private static final Logger LOG = Logger.getLogger(TCPIPListener.class.getName());

	/** A connection that sends nothing for this long is dropped. */
	private static final int READ_TIMEOUT_MILLIS = 60000;

	private final ServerSocket serverSocket;

	private final IService[] services;

	/**
	 * Binds the port at once.
	 *
	 * @throws BindException when the port is in use
	 */
	public TCPIPListener(int port, IService... services) throws BindException {
		// A copy, so later changes to the caller's array do not change the services.
		this.services = services.clone();
		try {
			// The backlog of 50 caps how many unaccepted connections can wait in the queue.
			this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		} catch (BindException e) {
			throw e;
		} catch (IOException e) {
			// Other I/O failures are wrapped unchecked, so the constructor declares only
			// BindException.
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Accepts connections until the listener is disabled.
	 */
	public void run() {
		while (isEnable()) {
			final Socket socket;
			try {
				socket = serverSocket.accept();
			} catch (IOException e) {
				// A closed socket can accept no further connections, so the loop ends. Other
				// accept errors are logged and the loop tries again.
				if (serverSocket.isClosed()) {
					// closed by setEnable(false), or broken: either way this listener is done
					super.setEnable(false);
					break;
				}
				LOG.log(Level.WARNING, "accept failed", e);
				continue;
			}
			Thread worker = new Thread(new Runnable() {
				public void run() {
					serve(socket);
				}
			}, "TCPIPListener-" + socket.getPort());
			// Daemon connection threads do not keep the JVM alive after the rest of the program
			// ends.
			worker.setDaemon(true);
			worker.start();
		}
	}

	private void serve(Socket socket) {
		try {
			// The timeout applies to every read the services make, so a silent client throws and
			// is dropped.
			socket.setSoTimeout(READ_TIMEOUT_MILLIS);
			for (IService service : services)
				service.service(socket, null);
		} catch (Exception e) {
			LOG.log(Level.INFO, "connection from " + socket.getInetAddress().getHostAddress() + " ended: " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// nothing left to release
			}
		}
	}

	/**
	 * Disabling also closes the port, which ends run.
	 */
	@Override
	public void setEnable(boolean enable) {
		super.setEnable(enable);
		if (!enable) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				LOG.log(Level.WARNING, "closing the port failed", e);
			}
		}
	}
}
