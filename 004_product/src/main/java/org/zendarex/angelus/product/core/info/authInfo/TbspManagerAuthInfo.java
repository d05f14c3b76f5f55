/*
 * Derives tablespace-manager permissions from an authority code, but only when the connection for
 * the given key exists, isConnectedToZOS is false and the connected version is 9.7 or later. In
 * every other case, including a null key or an unknown connection, every permission stays false.
 * Inside that gate, search is checked first, and the create, drop and container rights depend on
 * it.
 */
package org.zendarex.angelus.product.core.info.authInfo;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.connections.models.AuthorityColInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfo;

public class TbspManagerAuthInfo extends AuthInfo{
    private boolean isUsableSearch = false; 					// Tablespace Manager Contents Search
    private boolean isUsableCreateTBS = false; 			// Create Tablespace
    private boolean isUsableDropTBS = false; 				// Drop Tablespace
    private boolean isUsableAddContainer = false; 		// Add Container
    private boolean isUsableDropContainer = false; 	// Drop Container
    private boolean isUsableAlterContainer = false; 	// Alter Containers

    public TbspManagerAuthInfo(byte[] authCode, String connectionKey){
    	if(connectionKey != null){
    		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
    		// Version gate: major version 9 needs minor version 7 or above, and any higher major
    		// version passes. For example, 9.5 fails, while 9.7 and 10.1 pass.
    		if( connInfo != null
    				&&
    					!connInfo.isConnectedToZOS()
    					&&
    						((connInfo.getConnectedMajorVersion() == 9 && connInfo.getConnectedMinorVersion() >= 7) 
    								|| 
    						connInfo.getConnectedMajorVersion() > 9) ){
	        	this.isUsableSearch = usableCheck(authCode, AuthorityColInfo.BYTE_USABLE_SEARCH);
		        // The create and drop tablespace rights and the three container rights are
		        // evaluated only when search is granted; otherwise they keep their false defaults.
		        if(isUsableSearch){
		        	this.isUsableCreateTBS = usableCheck(authCode, AuthorityColInfo.BYTE_TBS_USABLE_CREATE_TABLESPACE);
			        this.isUsableDropTBS = usableCheck(authCode, AuthorityColInfo.BYTE_TBS_USABLE_DROP_TABLESPACE);
			        this.isUsableAddContainer = usableCheck(authCode, AuthorityColInfo.BYTE_TBS_USABLE_ADD_CONTAINER);
			        this.isUsableDropContainer = usableCheck(authCode, AuthorityColInfo.BYTE_TBS_USABLE_DROP_CONTAINER);
			        this.isUsableAlterContainer = usableCheck(authCode, AuthorityColInfo.BYTE_TBS_USABLE_ALTER_CONTAINER);
		        }
        	}
		}
    }


	public boolean isUsableSearch() {
		return isUsableSearch;
	}


	public boolean isUsableCreateTBS() {
		return isUsableCreateTBS;
	}


	public boolean isUsableDropTBS() {
		return isUsableDropTBS;
	}


	public boolean isUsableAddContainer() {
		return isUsableAddContainer;
	}


	public boolean isUsableDropContainer() {
		return isUsableDropContainer;
	}


	public boolean isUsableAlterContainer() {
		return isUsableAlterContainer;
	}
}
