/*
 * Holds a mutable connection key string for IConnectionKey consumers, which stays null until
 * setConnectionKey is called.
 */
package org.zendarex.angelus.product.angelus6.connection;

import org.zendarex.angelus.product.core.connection.IConnectionKey;

public class ConnectionKey implements IConnectionKey {
	private String connectionKey = null;

	@Override
	public String getConnectionKey() {
		return connectionKey;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

}
