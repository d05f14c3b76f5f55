/*
 * Holds the connection key for a tablespace manager view so it can serve as an IConnectionKey, and
 * on dispose passes that key, only if one was set, to the plugin's getConnectionInfo lookup.
 */
package org.zendarex.angelus.product.functions.tablespaceManager.model;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.connection.IConnectionKey;

public class TBSPManagerViewModel implements IConnectionKey {

	private String connectionKey = null;
	
	@Override
	public String getConnectionKey() {
		return connectionKey;
	}
	
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}
	
	public void dispose() {
		if(connectionKey != null) {
			PluginInstance.getInstance().getConnectionInfo(connectionKey);
		}
	}
}
