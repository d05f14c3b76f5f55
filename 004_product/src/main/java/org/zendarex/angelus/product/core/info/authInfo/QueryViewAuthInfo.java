package org.zendarex.angelus.product.core.info.authInfo;

import org.zendarex.angelus.product.connections.models.AuthorityColInfo;

public class QueryViewAuthInfo extends AuthInfo{
    private boolean isUsable = false;						// Query View
    private boolean isUsableSelectOnly = false;

    /**
     * Select-only is read only when full use is not granted. This means isUsable() reflects either
     * mask.
     */
    public QueryViewAuthInfo(byte[] authCode){
    	this.isUsable = usableCheck(authCode, AuthorityColInfo.BYTE_USABLE_ALL);
    	if(!isUsable){
    		this.isUsableSelectOnly = usableCheck(authCode, AuthorityColInfo.BYTE_USABLE_SELECT_ONLY);
    	}
    }

	public boolean isUsable() {
		if(isUsable||isUsableSelectOnly){
			return true;
		}else{
			return false;
		}
	}

	public boolean isUsableSelectOnly() {
		return isUsableSelectOnly;
	}
}
