package org.zendarex.develop.framework.net.transaction;

/**
 * One transaction of the packet protocol: reads its request from the connection and does the
 * work.
 */
public interface ITransaction {

	/**
	 * @param connectObject the connection, a java.net.Socket for the TCP listener
	 */
	void run(Object connectObject) throws Exception;
}
