/*
 * A flag counts as set only when byteAndOperation of data and mask is non-null and byteEqualCheck
 * matches that result to the mask.
 */
package org.zendarex.angelus.product.core.info.flags;

import org.zendarex.develop.framework.util.BytesUtils;

public class FlagReader {

	
	protected boolean readFlag( byte[] data , byte[] visions ) {
		byte[] datapart = BytesUtils.byteAndOperation( data , visions );
		if ( datapart != null ) {
			return BytesUtils.byteEqualCheck( datapart , visions );
		}
		return false;
	}

}
