/*
 * Handles one request on a listener connection by reading a TX_HEADER from the socket. It then
 * skips the body, hands the connection to the transaction the factory maps the header's id to, or
 * drops the rest of the stream when no transaction matches. Any exception, IOException included,
 * reaches the caller unchanged.
 */
package org.zendarex.angelus.product.listener.services;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import org.zendarex.angelus.product.listener.transactions.InterfaceTransactionFactory;
import org.zendarex.develop.framework.net.packets.common.TX_HEADER;
import org.zendarex.develop.framework.net.service.IService;
import org.zendarex.develop.framework.net.transaction.ITransaction;
import org.zendarex.develop.framework.util.StreamUtils;

/**
 * Single Listener를 위한 Service
 */
public class InterfaceMajorListenerService implements IService {

    public void service(Object obj, Object data) throws Exception {

        Object connectObject = obj;

		if (connectObject instanceof Socket) {
	        ((Socket) connectObject).getInetAddress().getHostAddress();
		}
		
		try {
            InputStream iStream = null;
            ITransaction transaction = null;

			// Only a Socket supplies a stream; for any other object iStream is still null when the
			// header is loaded.
			if (connectObject instanceof Socket) {
                iStream = ((Socket) connectObject).getInputStream();
                ((Socket) connectObject).getOutputStream();
			}

			// Thread.interrupted() also clears the interrupt flag, and an interrupted thread
			// returns without reading anything.
			if (!Thread.interrupted()) {
				TX_HEADER header = new TX_HEADER(false);
				header.getPacket().load(iStream);

				// Id 99 carries no transaction: its body of header.getLength() bytes is read and
				// discarded.
				if (header.getTranId() == 99) { 
					StreamUtils.read(iStream, header.getLength());
				} else {
					transaction = InterfaceTransactionFactory.getTransaction(header.getTranId());

					if (transaction != null) {
						System.currentTimeMillis();
						// The transaction gets the raw connection object and reads its own request
						// packet from the same stream, right after the header.
						transaction.run(connectObject);
						System.currentTimeMillis();
					} else {
						StreamUtils.readAndDrop(iStream);
					}
				}
			}
			return;

		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}
}
