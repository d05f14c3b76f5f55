/*
 * Reads ACTION_ENABLED from flag bytes at construction and, only when it is set, also reads the
 * session updatable and readable bits.
 */
package org.zendarex.angelus.product.core.info.flags;

import org.zendarex.angelus.product.connections.models.ConnectionModelKind;

public class SessionFlags extends FlagReader {

	private boolean enabled = false;
	private boolean updatable = false;
	private boolean readable = false;
	
	public SessionFlags( byte[] data ) {

		this.enabled = readFlag( data, ConnectionModelKind.ACTION_ENABLED );
		// With ACTION_ENABLED off, updatable and readable stay false whatever their own bits hold.
		if ( enabled )
		{
			this.updatable = readFlag( data, ConnectionModelKind.SESSION_UPDATABLE );
			this.readable = readFlag( data, ConnectionModelKind.SESSION_READABLE );
		}
	}
	
	public boolean getEnabled() {
		return this.enabled;
	}
		
	public boolean getUpdatable() {
		return this.updatable;
	}
	
	public boolean getReadable() {
		return this.readable;
	}
	
}
