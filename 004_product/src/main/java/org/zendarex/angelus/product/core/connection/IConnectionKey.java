/*
 * Contract for objects that expose a connection key as a string.
 */
package org.zendarex.angelus.product.core.connection;

public interface IConnectionKey {

	public String getConnectionKey();

}
