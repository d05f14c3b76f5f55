/*
 * Checks a new listener connection by reading a DSIRQ_COMMON_CONNECT request and comparing its
 * auth id with a fixed value. It always answers with a DSIRS_COMMON_CONNECT carrying a valid flag
 * and a message before deciding. A match returns normally. A mismatch throws with the failure
 * message after the reply is sent, so the client learns the reason and the caller sees the
 * rejection as an exception.
 */
package org.zendarex.angelus.product.listener.services;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.develop.framework.net.packets.PacketTransfer;
import org.zendarex.develop.framework.net.packets.exceptions.ErrorException;
import org.zendarex.develop.framework.net.service.IService;
import org.zendarex.product.interfaces.common.datas.DSIRQ_COMMON_CONNECT_DATA;
import org.zendarex.product.interfaces.common.datas.DSIRS_COMMON_CONNECT_DATA;
import org.zendarex.product.interfaces.common.packets.DSIRQ_COMMON_CONNECT;
import org.zendarex.product.interfaces.common.packets.DSIRS_COMMON_CONNECT;

public class InterfacePostConnectService implements IService {

	public void service(Object obj, Object data) throws Exception {

		Object connectObject = obj;
		// Used only in the unknown-client message; "OTHER" marks a connection object that is not a
		// Socket.
		String clientAddress = "";

		try {
            InputStream iStream = null;
            OutputStream oStream = null;

			if (connectObject instanceof Socket) {
                iStream = ((Socket) connectObject).getInputStream();
                oStream = ((Socket) connectObject).getOutputStream();
				clientAddress = ((Socket) connectObject).getInetAddress().getHostAddress();
			} else
				clientAddress = "OTHER";

			DSIRQ_COMMON_CONNECT req = new DSIRQ_COMMON_CONNECT();

			// A receive error is rethrown as a plain Exception carrying the error's message, so it
			// passes through the last catch, not the ErrorException one.
			ErrorException error = PacketTransfer.receive(iStream, req, false);
			if (error != null)
				throw new Exception(error.getMessage());
            boolean isAuthValid = false;

			DSIRQ_COMMON_CONNECT_DATA reqData = req.getData();
			DSIRS_COMMON_CONNECT_DATA resData = new DSIRS_COMMON_CONNECT_DATA();

			// A null id is rejected first, and the comparison ignores case, so an id that differs
			// only in letter case is accepted.
			if (reqData.getAuthId() != null && reqData.getAuthId().equalsIgnoreCase("LISTENER_AUTH_ID_PLACEHOLDER")) {
				isAuthValid = true;
				resData.setValid(true);
				resData.setMessage(NLS_Constants.LABEL_CONNECTION);
			} else {
				isAuthValid = false;
				resData.setValid(false);
				resData.setMessage(NLS_Constants.RESULT_Failed_authenticate_DisConnected);
			}

			DSIRS_COMMON_CONNECT res = new DSIRS_COMMON_CONNECT();
			res.setData(resData);

			// The reply is sent on both outcomes; on failure it goes out before the exception is
			// thrown.
			PacketTransfer.send(oStream, res, false);
			if (isAuthValid)
				return;
			else
				throw new Exception(resData.getMessage());

		} catch (ErrorException e) {
			throw new Exception(NLS_Constants.EXCEPTION_Unknown_CLIENT + " : " +clientAddress);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}
}
