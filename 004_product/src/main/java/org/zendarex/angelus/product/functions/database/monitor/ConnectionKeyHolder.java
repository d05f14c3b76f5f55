/*
 * Holds one connection key string that callers set and then read through the IConnectionKey
 * contract; release() calls the workbench lookup only when a key has been set.
 */
package org.zendarex.angelus.product.functions.database.monitor;

import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.WorkbenchManager;

public class ConnectionKeyHolder implements IConnectionKey {
	
	private String connectionKey = null;

	@Override
	public String getConnectionKey() {
		return connectionKey;
	}
	
	public void setConnectionKey(String connectionKey){
		this.connectionKey = connectionKey;
	}
	
	public void release(){
		if(this.connectionKey != null){
			WorkbenchManager.getInstance().getConnectionInfo(this.connectionKey);
		}
	}
}
