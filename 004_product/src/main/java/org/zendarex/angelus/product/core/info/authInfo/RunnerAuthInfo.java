/*
 * Derives SQL Runner permission from an authority code: full use, or select-only when full use is
 * missing.
 */
package org.zendarex.angelus.product.core.info.authInfo;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.connections.models.AuthorityColInfo;

public class RunnerAuthInfo extends AuthInfo{
    private boolean isUsableRunner = false; 				// SQL Runner
    private boolean isUsableRunnerSelectOnly = false;

    public RunnerAuthInfo(byte[] authCode){
    	this.isUsableRunner = usableCheck(authCode, AuthorityColInfo.BYTE_USABLE_ALL);
    	// Select-only is checked only when full use is denied, so at most one of the two flags is
    	// true.
    	if(!isUsableRunner){
    		this.isUsableRunnerSelectOnly = usableCheck(authCode, AuthorityColInfo.BYTE_RUNNER_USABLE_SELECT_ONLY);
    	}
    }

	/**
	 * Returns true for either full or select-only use. Callers need isUsableRunnerSelectOnly to
	 * tell the two apart.
	 */
	public boolean isUsableRunner() {
		PluginInstance.getInstance().getLicenseInfo();
		if(isUsableRunner || isUsableRunnerSelectOnly) {
			return true;
		}else {
			return false;
		}
	}

	public boolean isUsableRunnerSelectOnly() {
		return isUsableRunnerSelectOnly;
	}

}
