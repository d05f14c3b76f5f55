/*
 * Holds the connection key for the analyzer view and exposes it through IConnectionKey; the key
 * stays null until setConnectionKey is called.
 */
package org.zendarex.angelus.product.angelus6.models;

import org.zendarex.angelus.product.core.connection.IConnectionKey;

public class Angelus6AnalyzerModel implements IConnectionKey {

	private String 							connectionKey 	= null;
	
	public Angelus6AnalyzerModel() {
		super();
	}
	
	// Interface method define
	public String getConnectionKey() {
		return connectionKey;
	}
	
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

}
