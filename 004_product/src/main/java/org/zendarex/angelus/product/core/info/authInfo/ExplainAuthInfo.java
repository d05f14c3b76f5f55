/*
 * Grants Explain only when the authority code satisfies the full-use mask; this class has no
 * select-only fallback.
 */
package org.zendarex.angelus.product.core.info.authInfo;

import org.zendarex.angelus.product.connections.models.AuthorityColInfo;

public class ExplainAuthInfo extends AuthInfo{
    private boolean isUsableExplain = false; //Explain

    public ExplainAuthInfo(byte[] authCode){
    	this.isUsableExplain = usableCheck(authCode, AuthorityColInfo.BYTE_USABLE_ALL);
    }

	public boolean isUsableExplain() {
		return isUsableExplain;
	}
}
