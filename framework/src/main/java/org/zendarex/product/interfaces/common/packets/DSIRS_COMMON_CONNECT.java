/*
 * Builds the connect reply under transaction 100, the same number as the request, set apart by
 * passing true where the request passes false.
 */
package org.zendarex.product.interfaces.common.packets;

import org.zendarex.develop.framework.net.packets.Packet;
import org.zendarex.product.interfaces.common.datas.DSIRS_COMMON_CONNECT_DATA;

/**
 * Connect response, transaction 100.
 */
public class DSIRS_COMMON_CONNECT extends Packet<DSIRS_COMMON_CONNECT_DATA> {

	public DSIRS_COMMON_CONNECT() {
		super(100, true, new DSIRS_COMMON_CONNECT_DATA());
	}
}
