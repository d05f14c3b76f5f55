/*
 * Makes transaction 100 the connect request with a new auth id data object; the reply uses the
 * same number with the flag true.
 */
package org.zendarex.product.interfaces.common.packets;

import org.zendarex.develop.framework.net.packets.Packet;
import org.zendarex.product.interfaces.common.datas.DSIRQ_COMMON_CONNECT_DATA;

/**
 * Connect request, transaction 100: the first packet of every connection.
 */
public class DSIRQ_COMMON_CONNECT extends Packet<DSIRQ_COMMON_CONNECT_DATA> {

	public DSIRQ_COMMON_CONNECT() {
		super(100, false, new DSIRQ_COMMON_CONNECT_DATA());
	}
}
