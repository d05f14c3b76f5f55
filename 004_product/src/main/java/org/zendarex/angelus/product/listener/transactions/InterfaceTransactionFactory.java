/*
 * Maps a header transaction id to a new transaction instance on each call: 110 activate, 300
 * catalog, 310 runner and 320 explain.
 */
package org.zendarex.angelus.product.listener.transactions;

import org.zendarex.develop.framework.net.transaction.ITransaction;

/**
 * 트랜잭션을 생성하는 Factory
 * - int값으로 정의된 트랜잭션을 생성한다. 
 */
public class InterfaceTransactionFactory {

    public static ITransaction getTransaction(int tranid) { 
		ITransaction transaction = null;
		
		switch(tranid) {
		    case 110 :
		        transaction = new InterfaceActivateTran();
		        break;
		    case 300 :
		        transaction = new InterfaceCatalogTran();
		        break;
		    case 310 :
		        transaction = new InterfaceRunnerTran();
		        break;
		    case 320 :
		        transaction = new InterfaceExplainTran();
		        break;
		    // Any other id yields null, which the listener service handles by dropping the rest of
		    // the stream.
		    default :
		        transaction = null;
		        break;
		}

		return transaction;
	}
}
