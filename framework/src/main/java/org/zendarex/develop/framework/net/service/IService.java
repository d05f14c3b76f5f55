package org.zendarex.develop.framework.net.service;

/**
 * One step a listener runs for each accepted connection (handshake, dispatch, ...). A step that
 * throws ends the connection.
 */
public interface IService {

	/**
	 * @param connectObject the connection, a java.net.Socket for the TCP listener
	 * @param data what the listener hands to its services; null for the TCP listener
	 */
	void service(Object connectObject, Object data) throws Exception;
}
