/*
 * Holds the key of a catalog connection registered with the WorkbenchManager singleton, plus a
 * close-on-exit flag, and can close that connection. closeCatalogConnection looks up the
 * connection info by key, disposes it, then removes it from the registry; a null or unregistered
 * key leaves everything as it was.
 */
package org.zendarex.angelus.product.connections.models;

import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;

public class CatalogConnectionKey implements IConnectionKey {
	private String connectionKey = null;
	private boolean closeOnExit = false;
	
	public String getConnectionKey() { return connectionKey; }
	public void setConnectionKey(String key) { this.connectionKey = key; }
	
	public void setCloseOnExit(boolean closeOnExit) { this.closeOnExit = closeOnExit; }
	public boolean isCloseOnExit() { return closeOnExit; }
	
	public void closeCatalogConnection() {
		WorkbenchManager hdl = WorkbenchManager.getInstance();
		
		if(getConnectionKey() != null){
			CatalogConnectionBase ci = hdl.getConnectionInfo(getConnectionKey());
			if(ci != null){
				ci.dispose();
				hdl.removeConnectionInfo(getConnectionKey());
				
				System.out.println("Catalog connection was closed.");
			}
		}
	}
}
