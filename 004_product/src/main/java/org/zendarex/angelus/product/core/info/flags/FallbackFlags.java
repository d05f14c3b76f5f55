package org.zendarex.angelus.product.core.info.flags;

import org.zendarex.angelus.product.connections.models.ConnectionModelKind;

public class FallbackFlags extends FlagReader {

	private boolean enabled = false;
	private boolean fallbackAllowed = false;
	
	public FallbackFlags( byte[] data ) {
		this.enabled = readFlag( data , ConnectionModelKind.RUNSTATS_ENABLED );
		
		if ( this.enabled == false ) {
			// FALLBACK_ALLOWED is consulted only when RUNSTATS_ENABLED is clear.
			this.fallbackAllowed = readFlag( data, ConnectionModelKind.FALLBACK_ALLOWED );
		}
	}
	
	public boolean isAccessible() {
		// True when either flag is set; by construction the two are never both true.
		return this.enabled | this.fallbackAllowed;
	}
	
	/**
	 * isEnabled, isAllowed and isAvailable are the names the menus use for isAccessible: full or
	 * fallback (select only) use.
	 */
	public boolean isEnabled() {
		return isAccessible();
	}

	public boolean isAllowed() {
		return isAccessible();
	}

	public boolean isAvailable() {
		return isAccessible();
	}

	public boolean getFallbackAllowed() {
		return this.fallbackAllowed;
	}
}
