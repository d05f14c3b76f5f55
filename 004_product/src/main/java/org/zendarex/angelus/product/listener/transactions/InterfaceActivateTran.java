/*
 * Transaction that reads nothing from the connection and only brings the application forward
 * through the inherited show().
 */
package org.zendarex.angelus.product.listener.transactions;

import org.zendarex.develop.framework.net.transaction.ITransaction;

public class InterfaceActivateTran extends InterfaceTran implements ITransaction {

	public void run(Object connectObject) throws Exception {

		show();

	}

}
