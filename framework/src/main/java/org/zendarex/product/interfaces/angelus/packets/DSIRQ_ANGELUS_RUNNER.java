/*
 * Binds transaction 310 to a new runner data object, with the same false flag as the other request
 * packets.
 */
package org.zendarex.product.interfaces.angelus.packets;

import org.zendarex.develop.framework.net.packets.Packet;
import org.zendarex.product.interfaces.angelus.datas.DSIRQ_ANGELUS_RUNNER_DATA;

/**
 * Runner request, transaction 310: run a SQL in the SQL workspace.
 */
public class DSIRQ_ANGELUS_RUNNER extends Packet<DSIRQ_ANGELUS_RUNNER_DATA> {

	public DSIRQ_ANGELUS_RUNNER() {
		super(310, false, new DSIRQ_ANGELUS_RUNNER_DATA());
	}
}
