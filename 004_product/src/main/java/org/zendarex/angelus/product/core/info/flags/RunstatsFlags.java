/*
 * Holds whether the RUNSTATS_ENABLED bit is set in the given flag bytes, read once at
 * construction; getEnabled and isEnabled return the same value.
 */
package org.zendarex.angelus.product.core.info.flags;

import org.zendarex.angelus.product.connections.models.ConnectionModelKind;

public class RunstatsFlags extends FlagReader {

	private boolean enabled = false;
	
	public RunstatsFlags( byte[] data ) {
		this.enabled = readFlag( data , ConnectionModelKind.RUNSTATS_ENABLED );

	}
	
	public boolean getEnabled() {
		return this.enabled;
	}

	public boolean isEnabled() {
		return this.enabled;
	}
	
}
