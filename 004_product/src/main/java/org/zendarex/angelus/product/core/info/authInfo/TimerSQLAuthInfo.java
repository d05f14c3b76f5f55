/*
 * Derives Timer SQL permission from an authority code. When full use is denied, it falls back to
 * the runner's select-only mask.
 */
package org.zendarex.angelus.product.core.info.authInfo;

import org.zendarex.angelus.product.connections.models.AuthorityColInfo;

public class TimerSQLAuthInfo extends AuthInfo{
    private boolean isUsableTimerSQL = false; 				// Timer SQL
    private boolean isUsableTimerSQLSelectOnly = false; 

    public TimerSQLAuthInfo(byte[] authCode){
    	this.isUsableTimerSQL = usableCheck(authCode, AuthorityColInfo.BYTE_USABLE_ALL);
    	if(!isUsableTimerSQL){
    		this.isUsableTimerSQLSelectOnly = usableCheck(authCode, AuthorityColInfo.BYTE_RUNNER_USABLE_SELECT_ONLY);
    	}
    }

	/**
	 * True for either full or select-only use; the | simply ORs the two flags.
	 */
	public boolean isUsableTimerSQL() {
		return isUsableTimerSQL | isUsableTimerSQLSelectOnly;
	}

	public boolean isUsableTimerSQLSelectOnly() {
		return isUsableTimerSQLSelectOnly;
	}	
}
