/*
 * Reads ACTION_ENABLED and five feature bits from flag bytes, but only for a named connection that
 * WorkbenchManager knows, for which isConnectedToZOS is false and whose connected version passes a
 * major/minor check. In every other case all six fields keep their false defaults, and the getters
 * return them unchanged after construction.
 */
package org.zendarex.angelus.product.core.info.flags;

import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.connections.models.ConnectionModelKind;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;

public class VersionedFlags extends FlagReader {

	private boolean enabled = false;
	private boolean featureOne = false;
	private boolean featureTwo = false;
	private boolean featureThree = false;
	private boolean featureFour = false;
	private boolean featureFive = false;
	
	public VersionedFlags(byte[] data, String connectionName ) {
		// A null name or an unknown connection skips all reads rather than failing.
		if (connectionName != null) {
			WorkbenchManager wm = WorkbenchManager.getInstance();
			CatalogConnectionBase conn = wm.getConnectionInfo(connectionName);
			if (conn != null) {
				if (!conn.isConnectedToZOS()) {
					// Passes for major 9 with minor 7 or higher, or for any major above 9: 9.7 and
					// 10.0 pass, while 9.6 and 8.9 do not.
					if ( (conn.getConnectedMajorVersion() == 9 && conn.getConnectedMinorVersion() >= 7) || conn.getConnectedMajorVersion() > 9) {
						this.enabled = readFlag( data , ConnectionModelKind.ACTION_ENABLED );
						if( this.enabled )
						{
							this.featureOne = readFlag( data , ConnectionModelKind.FEATURE_ONE );
							this.featureTwo = readFlag( data , ConnectionModelKind.FEATURE_TWO );
							this.featureThree = readFlag( data , ConnectionModelKind.FEATURE_THREE );
							this.featureFour = readFlag( data , ConnectionModelKind.FEATURE_FOUR );
							this.featureFive = readFlag( data , ConnectionModelKind.FEATURE_FIVE );
						}
					}
				}
			}
		}
	}
	
	public boolean getEnabled() {
		return this.enabled;
	}
	
	public boolean getFeatureOne() {
		return this.featureOne;
	}
	
	public boolean getFeatureTwo() {
		return this.featureTwo;
	}
	
	public boolean getFeatureThree() {
		return this.featureThree;
	}
	
	public boolean getFeatureFour() {
		return this.featureFour;
	}
	
	public boolean getFeatureFive() {
		return this.featureFive;
	}
	
}
