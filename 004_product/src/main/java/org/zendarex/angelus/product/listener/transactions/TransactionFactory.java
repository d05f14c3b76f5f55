/*
 * Picks a transaction handler from a numeric code.
 */
package org.zendarex.angelus.product.listener.transactions;

import org.zendarex.develop.framework.net.transaction.ITransaction;

public class TransactionFactory {
	// Maps a transaction id to its handler; unknown ids give null.
	public static ITransaction create (int tranCode) {
		ITransaction tran = null;
		switch (tranCode) {
			// Each call builds a new handler, so no instance is shared between calls.
			case 110 : tran = new InterfaceActivateTran(); break;
			case 300 : tran = new InterfaceCatalogTran(); break;
			case 320 : tran = new InterfaceExplainTran(); break;
			case 310 : tran = new InterfaceRunnerTran(); break;
			default : break;
		}
		return tran;
	}
}
