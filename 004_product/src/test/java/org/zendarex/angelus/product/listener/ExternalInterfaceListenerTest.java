package org.zendarex.angelus.product.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.TestPlatform;
import org.zendarex.develop.framework.net.packets.PacketTransfer;
import org.zendarex.product.interfaces.angelus.packets.DSIRQ_ANGELUS_CATALOG;

/**
 * W7: started with org.zendarex.angelus.listen.port (TestPlatform sets it), the program listens
 * on that loopback port through its own services: a client first sends the connect request with
 * the auth id, gets the program's answer, then one transaction (here 300, a catalog request),
 * after which the program closes the connection. A wrong auth id gets the refusal and the end of
 * the connection.
 */
class ExternalInterfaceListenerTest {

	private static final String AUTH_ID = "LISTENER_AUTH_ID_PLACEHOLDER";

	@Test
	void clientIsAcceptedAndItsRequestTaken() throws Exception {
		try (Socket client = connect()) {
			DataOutputStream out = new DataOutputStream(client.getOutputStream());
			DataInputStream in = new DataInputStream(client.getInputStream());
			sendConnect(out, AUTH_ID.toLowerCase());
			in.readInt();
			assertTrue(in.readBoolean());
			assertEquals(NLS_Constants.LABEL_CONNECTION, readText(in));

			DSIRQ_ANGELUS_CATALOG request = new DSIRQ_ANGELUS_CATALOG();
			request.getData().setIPAddress("127.0.0.1");
			request.getData().setPort(5432);
			request.getData().setDatabaseName("angelus_test");
			request.getData().setCatalogId("POSTGRES.catalog.object.Table");
			request.getData().setParamMap(new HashMap());
			PacketTransfer.send(out, request, true);
			assertEquals(-1, in.read());
		}
	}

	@Test
	void wrongAuthIdIsRefused() throws Exception {
		try (Socket client = connect()) {
			DataInputStream in = new DataInputStream(client.getInputStream());
			sendConnect(new DataOutputStream(client.getOutputStream()), "somebody");
			in.readInt();
			assertFalse(in.readBoolean());
			assertEquals(NLS_Constants.RESULT_Failed_authenticate_DisConnected, readText(in));
			assertEquals(-1, in.read());
		}
	}

	/** The listener starts on a thread of its own once the program is up. */
	private static Socket connect() throws Exception {
		TestPlatform.start();
		int port = Integer.parseInt(System.getProperty(TestPlatform.LISTEN_PORT));
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			try {
				Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
				socket.setSoTimeout(20000);
				return socket;
			} catch (ConnectException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	/** The connect request frame: byte count, then the auth id as length and UTF-8 bytes. */
	private static void sendConnect(DataOutputStream out, String authId) throws IOException {
		byte[] id = authId.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream fields = new ByteArrayOutputStream();
		DataOutputStream f = new DataOutputStream(fields);
		f.writeInt(id.length);
		f.write(id);
		out.writeInt(fields.size());
		fields.writeTo(out);
		out.flush();
	}

	private static String readText(DataInputStream in) throws IOException {
		byte[] text = new byte[in.readInt()];
		in.readFully(text);
		return new String(text, StandardCharsets.UTF_8);
	}
}
