/*
 * Opens the SQL workspace with automatic explain for an explain request. run reads a
 * DSIRQ_ANGELUS_EXPLAIN packet and passes its data to execute. execute validates it, finds an open
 * connection whose user matches the request's SQL id, brings the application forward, and calls
 * gotoExplain.
 */
package org.zendarex.angelus.product.listener.transactions;

import java.io.InputStream;
import java.net.Socket;

import org.zendarex.angelus.product.Activator;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.actions.GotoSQLWorkspaceAction;
import org.zendarex.develop.framework.net.packets.PacketTransfer;
import org.zendarex.develop.framework.net.packets.exceptions.ErrorException;
import org.zendarex.develop.framework.net.transaction.ITransaction;
import org.zendarex.develop.plugin.log.RuntimeLog;
import org.zendarex.product.interfaces.angelus.datas.DSIRQ_ANGELUS_EXPLAIN_DATA;
import org.zendarex.product.interfaces.angelus.packets.DSIRQ_ANGELUS_EXPLAIN;

public class InterfaceExplainTran extends InterfaceTran implements ITransaction {

	private RuntimeLog runtimeLog = new RuntimeLog(Activator.getDefault(),"org.zendarex.angelus.product");
	
	public void run(Object connectObject) throws Exception {

		InputStream iStream = null;
		
		if (connectObject instanceof Socket) {
			iStream = ((Socket) connectObject).getInputStream();
		}
		
		DSIRQ_ANGELUS_EXPLAIN req = new DSIRQ_ANGELUS_EXPLAIN();
		
		ErrorException error = PacketTransfer.receive(iStream, req, false);
		// On a receive error the request is dropped silently.
		if (error == null) {
			DSIRQ_ANGELUS_EXPLAIN_DATA reqData = req.getData();
			this.execute(reqData);
		}
		
	}
	
	public void execute(DSIRQ_ANGELUS_EXPLAIN_DATA reqData) {
		synchronized (lock) {
			if (!isValidCommon(reqData)) {
				tell(NLS_Constants.MESSAGE_Not_Appropriate_Input_Value);
				return;
			}
			// The SQL id is compared, ignoring case, with the user of each candidate connection; a
			// null id never matches, so the user is told there is no connection.
			String connectionKey = getConnectionKeyWithUserId(reqData, reqData.getSqlId());
			if (connectionKey == null) {
				tell(NLS_Constants.MESSAGE_NOT_DB_Connection);
				return;
			}
			show();
			gotoExplain(reqData, connectionKey);
		}
	}

	/**
	 * Protected so a subclass can replace how the explain is launched; the action runs directly on
	 * the calling thread, which still holds the lock taken in execute.
	 */
	protected void gotoExplain(DSIRQ_ANGELUS_EXPLAIN_DATA reqData, String connectionKey) {
		GotoSQLWorkspaceAction action = new GotoSQLWorkspaceAction();
		action.setConnectionKey(connectionKey);
		action.setSqlText(reqData.getSqlText());
		action.setAutoExplain(true);
		action.run();
	}

}
