/*
 * Runs a TCPIPListener on a free loopback port with two handlers written in the test. The first
 * reads the connect request and answers it; the second reads a transaction header and a catalog
 * request and puts a summary on a queue. The client writes and reads raw bytes, so the test pins
 * down the frame layout. A second test feeds a malformed frame straight to PacketTransfer.receive.
 */
package org.zendarex.develop.framework.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.zendarex.develop.framework.net.listeners.tcpip.TCPIPListener;
import org.zendarex.develop.framework.net.packets.PacketTransfer;
import org.zendarex.develop.framework.net.packets.common.TX_HEADER;
import org.zendarex.product.interfaces.angelus.packets.DSIRQ_ANGELUS_CATALOG;
import org.zendarex.product.interfaces.common.packets.DSIRQ_COMMON_CONNECT;
import org.zendarex.product.interfaces.common.packets.DSIRS_COMMON_CONNECT;

/**
 * The external-interface protocol as a client speaks it, byte by byte: connect request frame,
 * connect response frame, then a transaction header and the transaction's frame.
 */
class PacketProtocolTest {

	/**
	 * Text on the wire is the UTF-8 byte count as an int, then the bytes; "me" becomes 0, 0, 0, 2
	 * followed by its two bytes.
	 */
	private static void writeText(DataOutputStream out, String text) throws Exception {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		out.writeInt(b.length);
		out.write(b);
	}

	/**
	 * A frame is the count of the field bytes as an int, then the fields; a 6-byte field block
	 * gives a 10-byte frame.
	 */
	private static byte[] frame(byte[] fields) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(fields.length);
		out.write(fields);
		return bytes.toByteArray();
	}

	@Test
	void clientConnectsAndSendsACatalogRequest() throws Exception {
		BlockingQueue<String> seen = new ArrayBlockingQueue<String>(4);
		int port;
		try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = probe.getLocalPort();
		}
		TCPIPListener listener = new TCPIPListener(port, (connection, data) -> {
			Socket socket = (Socket) connection;
			DSIRQ_COMMON_CONNECT req = new DSIRQ_COMMON_CONNECT();
			// receive returns null when it reads the packet without error, as the short-frame test
			// shows by its non-null result.
			assertNull(PacketTransfer.receive(socket.getInputStream(), req, false));
			DSIRS_COMMON_CONNECT res = new DSIRS_COMMON_CONNECT();
			res.getData().setValid(true);
			res.getData().setMessage("hello " + req.getData().getAuthId());
			PacketTransfer.send(socket.getOutputStream(), res, false);
		}, (connection, data) -> {
			Socket socket = (Socket) connection;
			TX_HEADER header = new TX_HEADER(false);
			// The header is loaded from the stream before the catalog packet's frame.
			header.getPacket().load(socket.getInputStream());
			DSIRQ_ANGELUS_CATALOG req = new DSIRQ_ANGELUS_CATALOG();
			assertNull(PacketTransfer.receive(socket.getInputStream(), req, false));
			seen.add(header.getTranId() + " " + req.getData().getIPAddress() + ":" + req.getData().getPort() + "/"
					+ req.getData().getDatabaseName());
		});
		Thread thread = new Thread(listener);
		thread.start();
		try (Socket client = new Socket(InetAddress.getLoopbackAddress(), port)) {
			DataOutputStream out = new DataOutputStream(client.getOutputStream());
			ByteArrayOutputStream fields = new ByteArrayOutputStream();
			// The connect request's only field is the auth id, which the handler echoes back as
			// "hello me".
			writeText(new DataOutputStream(fields), "me");
			out.write(frame(fields.toByteArray()));

			DataInputStream in = new DataInputStream(client.getInputStream());
			// The response frame's byte count is skipped; the valid flag and the message text
			// follow.
			in.readInt();
			assertTrue(in.readBoolean());
			byte[] message = new byte[in.readInt()];
			in.readFully(message);
			assertEquals("hello me", new String(message, StandardCharsets.UTF_8));

			fields.reset();
			DataOutputStream f = new DataOutputStream(fields);
			writeText(f, "127.0.0.1");
			f.writeInt(50000);
			writeText(f, "SAMPLE");
			f.writeInt(-1); // catalog id: null
			f.writeInt(0); // no parameters
			byte[] body = frame(fields.toByteArray());
			// The transaction header is tran id 300 for a catalog, the body's byte count, then one
			// 0 byte; the catalog frame follows.
			out.writeInt(300);
			out.writeInt(body.length);
			out.writeByte(0);
			out.write(body);
			out.flush();
			// poll waits up to 10 seconds for the handler; the summary shows that the tran id and
			// the three address fields came through.
			assertEquals("300 127.0.0.1:50000/SAMPLE", seen.poll(10, TimeUnit.SECONDS));
		} finally {
			// Stops the listener, then waits up to 10 seconds for its thread to end.
			listener.setEnable(false);
			thread.join(10000);
		}
	}

	@Test
	void aShortFrameIsAnError() throws Exception {
		// The frame claims 5 field bytes, and all are present, but inside them the text length
		// says 9 while only one byte follows. The read therefore fails, and receive returns a
		// non-null result.
		byte[] body = frame(new byte[] { 0, 0, 0, 9, 'x' });
		assertNotNull(PacketTransfer.receive(new ByteArrayInputStream(body), new DSIRQ_COMMON_CONNECT(), false));
	}
}
