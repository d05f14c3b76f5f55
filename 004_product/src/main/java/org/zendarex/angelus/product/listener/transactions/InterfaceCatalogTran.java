/*
 * Opens the Object Browser for a catalog request. run reads a DSIRQ_ANGELUS_CATALOG packet from
 * the socket and passes its data to execute. execute validates the data, finds an open connection
 * by address, port and database, brings the application forward, and runs GotoObjectBrowserAction
 * with the catalog id and parameter map.
 */
package org.zendarex.angelus.product.listener.transactions;

import java.io.InputStream;
import java.net.Socket;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.actions.GotoObjectBrowserAction;
import org.zendarex.develop.framework.net.packets.PacketTransfer;
import org.zendarex.develop.framework.net.packets.exceptions.ErrorException;
import org.zendarex.develop.framework.net.transaction.ITransaction;
import org.zendarex.product.interfaces.angelus.datas.DSIRQ_ANGELUS_CATALOG_DATA;
import org.zendarex.product.interfaces.angelus.packets.DSIRQ_ANGELUS_CATALOG;
import org.eclipse.swt.widgets.Display;

public class InterfaceCatalogTran extends InterfaceTran implements ITransaction {

	public void run(Object connectObject) throws Exception {

		InputStream iStream = null;
		
		if (connectObject instanceof Socket) {
			iStream = ((Socket) connectObject).getInputStream();
		}
		
		DSIRQ_ANGELUS_CATALOG req = new DSIRQ_ANGELUS_CATALOG();
		
		ErrorException error = PacketTransfer.receive(iStream, req, false);
		// A request whose receive reports an error is dropped with no message to the user or the
		// client.
		if (error == null) {
			DSIRQ_ANGELUS_CATALOG_DATA reqData = req.getData();
			this.execute(reqData);
		}
		
	}
	
	public void execute(DSIRQ_ANGELUS_CATALOG_DATA reqData) {
		// The lock is static in InterfaceTran, so catalog, runner and explain requests are handled
		// one at a time, including their dialogs.
		synchronized (lock) {
			if (!isValidCommon(reqData)) {
				tell(NLS_Constants.MESSAGE_Not_Appropriate_Input_Value);
				return;
			}
			// Matches on address, port and database only; the connection's user is not compared.
			String connectionKey = getConnectionKey(reqData);
			if (connectionKey == null) {
				tell(NLS_Constants.MESSAGE_NOT_DB_Connection);
				return;
			}
			show();
			GotoObjectBrowserAction action = new GotoObjectBrowserAction();
			action.setConnectionKey(connectionKey);
			action.setMenuId(reqData.getCatalogId());
			action.setParamMap(reqData.getParamMap());
			// The action builds the Object Browser's controls, so it runs on the UI thread.
			Display.getDefault().syncExec(action);
		}
	}

}
