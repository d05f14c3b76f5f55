/*
 * Binds transaction 320 to a new explain data object, with the false flag that the request types
 * here pass to Packet.
 */
package org.zendarex.product.interfaces.angelus.packets;

import org.zendarex.develop.framework.net.packets.Packet;
import org.zendarex.product.interfaces.angelus.datas.DSIRQ_ANGELUS_EXPLAIN_DATA;

/**
 * Explain request, transaction 320: explain a SQL or package.
 */
public class DSIRQ_ANGELUS_EXPLAIN extends Packet<DSIRQ_ANGELUS_EXPLAIN_DATA> {

	public DSIRQ_ANGELUS_EXPLAIN() {
		super(320, false, new DSIRQ_ANGELUS_EXPLAIN_DATA());
	}
}
