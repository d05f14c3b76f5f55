/*
 * Binds transaction 300 to a new catalog data object and passes false, as every request type here
 * does, while the connect response passes true.
 */
package org.zendarex.product.interfaces.angelus.packets;

import org.zendarex.develop.framework.net.packets.Packet;
import org.zendarex.product.interfaces.angelus.datas.DSIRQ_ANGELUS_CATALOG_DATA;

/**
 * Catalog request, transaction 300: open the object browser on a catalog id.
 */
public class DSIRQ_ANGELUS_CATALOG extends Packet<DSIRQ_ANGELUS_CATALOG_DATA> {

	public DSIRQ_ANGELUS_CATALOG() {
		super(300, false, new DSIRQ_ANGELUS_CATALOG_DATA());
	}
}
