package org.zendarex.angelus.product.core.info.flags;

import org.zendarex.angelus.product.connections.models.ConnectionModelKind;

public class RunstatsDetailFlags extends FlagReader {

	private boolean enabled = false;
	private boolean detailAllowed = false;
	
	public RunstatsDetailFlags( byte[] data ) {
		this.enabled = readFlag( data , ConnectionModelKind.RUNSTATS_ENABLED );
		if( !this.enabled )
		{
			// detailAllowed is read only when not enabled, so at most one of the two is true.
			this.detailAllowed = readFlag( data, ConnectionModelKind.RUNSTATS_DETAIL_ALLOWED );
		}
	}
	
	public boolean isAccessible() {
		// True for either flag.
		if( this.enabled || this.detailAllowed ) {
			return true;
		}
		return false;
	}
	
	public boolean getDetailAllowed() {
		return this.detailAllowed;
	}
}
