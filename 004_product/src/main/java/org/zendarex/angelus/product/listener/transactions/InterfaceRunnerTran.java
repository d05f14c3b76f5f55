/*
 * Opens the SQL workspace and runs the request's SQL for a runner request. run reads a
 * DSIRQ_ANGELUS_RUNNER packet and passes its data to execute. execute validates it, looks up an
 * open connection at the same address, port and database whose user matches the SQL id, brings the
 * application forward, and starts GotoSQLWorkspaceAction with auto-run on.
 */
package org.zendarex.angelus.product.listener.transactions;

import java.io.InputStream;
import java.net.Socket;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.actions.GotoSQLWorkspaceAction;
import org.zendarex.develop.framework.net.packets.PacketTransfer;
import org.zendarex.develop.framework.net.packets.exceptions.ErrorException;
import org.zendarex.develop.framework.net.transaction.ITransaction;
import org.zendarex.product.interfaces.angelus.datas.DSIRQ_ANGELUS_RUNNER_DATA;
import org.zendarex.product.interfaces.angelus.packets.DSIRQ_ANGELUS_RUNNER;

public class InterfaceRunnerTran extends InterfaceTran implements ITransaction {

	public void run(Object connectObject) throws Exception {

		InputStream iStream = null;
		
		if (connectObject instanceof Socket) {
			iStream = ((Socket) connectObject).getInputStream();
		}
		
		DSIRQ_ANGELUS_RUNNER req = new DSIRQ_ANGELUS_RUNNER();
		
		ErrorException error = PacketTransfer.receive(iStream, req, false);
		// A receive error drops the request without notice.
		if (error == null) {
			DSIRQ_ANGELUS_RUNNER_DATA reqData = req.getData();
			this.execute(reqData);
		}
		
	}
	
	public void execute(DSIRQ_ANGELUS_RUNNER_DATA reqData) {
		// Shared static lock: only one interface request is handled at a time across all
		// transaction types.
		synchronized (lock) {
			if (!isValidCommon(reqData)) {
				tell(NLS_Constants.MESSAGE_Not_Appropriate_Input_Value);
				return;
			}
			String connectionKey = getConnectionKeyWithUserId(reqData, reqData.getSqlId());
			if (connectionKey == null) {
				tell(NLS_Constants.MESSAGE_NOT_DB_Connection);
				return;
			}
			show();
			GotoSQLWorkspaceAction action = new GotoSQLWorkspaceAction();
			action.setConnectionKey(connectionKey);
			action.setSqlText(reqData.getSqlText());
			action.setAutoRun(true);
			// Called directly on the listener thread, unlike the catalog action, which goes
			// through syncExec.
			action.run();
		}
	}

}
