/*
 * Reads the RUNSTATS_ENABLED and FALLBACK_ALLOWED bits from flag bytes once, at construction, and
 * answers whether the feature may be used; isEnabled and isAllowed both defer to
 * isAccessibleAfterRefresh.
 */
package org.zendarex.angelus.product.core.info.flags;

import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.connections.models.ConnectionModelKind;

public class RefreshingFlags extends FlagReader {

	private boolean enabled = false;
	private boolean fallbackAllowed = false;
	
	public RefreshingFlags( byte[] data ) {
		this.enabled = readFlag( data , ConnectionModelKind.RUNSTATS_ENABLED );
		
		// FALLBACK_ALLOWED is read only when RUNSTATS_ENABLED is off, so getFallbackAllowed is
		// false whenever enabled is true.
		if ( !this.enabled ) {
			this.fallbackAllowed = readFlag( data, ConnectionModelKind.FALLBACK_ALLOWED );
		}
	}
	
	public boolean isAccessibleAfterRefresh() {
		boolean isAllowed = true;
		WorkbenchManager wm = WorkbenchManager.getInstance();
		wm.getInterfaceHandler();

		// Denied only when both bits are off; either bit alone yields true.
		if( ! this.enabled ) {
			if ( !this.fallbackAllowed ) {
				isAllowed = false;
			}
		}
		return isAllowed;
	}
	
	/**
	 * isEnabled and isAllowed are the names the menus use for isAccessibleAfterRefresh.
	 */
	public boolean isEnabled() {
		return isAccessibleAfterRefresh();
	}

	public boolean isAllowed() {
		return isAccessibleAfterRefresh();
	}

	public boolean getFallbackAllowed() {
		return this.fallbackAllowed;
	}
	
}
