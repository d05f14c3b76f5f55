/*
 * Turns an authority code into admin-view permissions: searching the DBM configuration and
 * updating the DBM and DB configurations.
 */
package org.zendarex.angelus.product.core.info.authInfo;

import org.zendarex.angelus.product.connections.models.AuthorityColInfo;

public class AdminViewAuthInfo extends AuthInfo{
    private boolean isUsableSearch = false; 				//DBM CFG Search
    private boolean isUsableUpdateDBMCFG = false; 	//DBM CFG Update
    private boolean isUsableUpdateDBCFG = false; 		// DB CFG Update

    public AdminViewAuthInfo(byte[] authCode){
    	this.isUsableSearch = usableCheck(authCode, AuthorityColInfo.BYTE_USABLE_SEARCH);
    	// Both update rights are checked only when search is granted. Without search they stay
    	// false, whatever the code holds.
    	if(isUsableSearch){
    		this.isUsableUpdateDBMCFG = usableCheck(authCode, AuthorityColInfo.BYTE_ADMIN_VIEW_USABLE_UPDATE_DBM_CFG);
    		this.isUsableUpdateDBCFG = usableCheck(authCode, AuthorityColInfo.BYTE_ADMIN_VIEW_USABLE_UPDATE_DB_CFG);
    	}
    }

	public boolean isUsableSearch() {
		return isUsableSearch;
	}

	public boolean isUsableUpdateDBMCFG() {
		return isUsableUpdateDBMCFG;
	}

	public boolean isUsableUpdateDBCFG() {
		return isUsableUpdateDBCFG;
	}
}
