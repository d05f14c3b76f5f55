/*
 * Frames packets on a byte stream in both directions. send stores a packet into memory, then
 * writes the optional TX_HEADER, the int byte count and the body. receive reads them back in the
 * same order, checks the header against the count, and loads the body from a buffer of exactly
 * that size. Both rely on Packet's load, store, isResponse and getTranId, so sender and receiver
 * must agree on withHeader and on which side sends responses.
 */
package org.zendarex.develop.framework.net.packets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.zendarex.develop.framework.net.packets.common.TX_HEADER;
import org.zendarex.develop.framework.net.packets.exceptions.ErrorException;

/**
 * Sends and receives packets on a stream. A packet goes as a frame: an int byte count, then the
 * packet's fields (see PacketData). With a header, a TX_HEADER goes before the frame, holding the
 * packet's transaction id, the frame's length (4 + byte count) and its direction.
 *
 * A connection to the program's listener runs: the client sends a connect request frame (no
 * header) with its auth id and reads the connect response frame; then it sends a TX_HEADER
 * followed by the transaction's request frame (110 has no frame; for 99 the header's length of
 * bytes is skipped), and closes.
 */
public class PacketTransfer {

	/** The largest frame accepted. */
	private static final int MAX_FRAME_BYTES = 16 * 1024 * 1024;

	/**
	 * Reads one packet into packet. Returns an ErrorException, rather than throwing it, when what
	 * arrived is not a valid packet of that kind; throws IOException when the stream fails or ends
	 * before a frame.
	 */
	public static ErrorException receive(InputStream in, Packet<?> packet, boolean withHeader) throws IOException {
		DataInputStream dataIn = new DataInputStream(in);
		TX_HEADER header = null;
		if (withHeader) {
			// The header is built for the direction the packet expects, so its load throws a
			// ProtocolException when the peer sent the other direction; that exception is an
			// IOException and is thrown, not returned.
			header = new TX_HEADER(packet.isResponse());
			header.getPacket().load(dataIn);
			// The header's id is compared with the id the caller already set on packet, so packet
			// must carry the expected transaction before the call.
			if (header.getTranId() != packet.getTranId())
				return new ErrorException("Transaction " + header.getTranId() + " where " + packet.getTranId() + " was expected");
		}
		int size = dataIn.readInt();
		// Bounding the count before allocating keeps a corrupt length from allocating up to 2 GB;
		// 0 is accepted and gives an empty body.
		if (size < 0 || size > MAX_FRAME_BYTES)
			return new ErrorException("Bad packet length " + size);
		// The header's length counts the 4-byte count field too, so a 10-byte body travels under a
		// header length of 14.
		if (header != null && header.getLength() != size + 4)
			return new ErrorException("Header length " + header.getLength() + " does not match the packet (" + (size + 4) + ")");
		byte[] body = new byte[size];
		// readFully throws EOFException to the caller if the stream ends inside the frame.
		dataIn.readFully(body);
		// Loading from a copy of exactly size bytes stops the packet from reading into the next
		// frame; running short here surfaces as the EOFException caught below.
		ByteArrayInputStream bodyIn = new ByteArrayInputStream(body);
		try {
			packet.load(bodyIn);
		} catch (EOFException e) {
			return new ErrorException("Packet shorter than its fields", e);
		} catch (IOException e) {
			return new ErrorException("Malformed packet: " + e.getMessage(), e);
		}
		// Bytes left over after the packet's fields mean the two sides disagree on the layout, so
		// the frame is refused.
		if (bodyIn.available() > 0)
			return new ErrorException(bodyIn.available() + " bytes after the packet's fields");
		// null signals a valid packet; every protocol fault above is returned, not thrown.
		return null;
	}

	/**
	 * Writes the packet as a frame, after a TX_HEADER when withHeader is true, and flushes.
	 */
	public static void send(OutputStream out, Packet<?> packet, boolean withHeader) throws IOException {
		// The body is stored in memory first because its size must be written before it, both in
		// the header and in the count.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		packet.store(body);
		// dataOut is never closed, so the caller's stream stays open for the next frame.
		DataOutputStream dataOut = new DataOutputStream(out);
		// The header's length is the body size plus the 4-byte count, which is the value receive
		// checks against.
		if (withHeader)
			new TX_HEADER(packet.isResponse(), packet.getTranId(), body.size() + 4).getPacket().store(dataOut);
		dataOut.writeInt(body.size());
		body.writeTo(dataOut);
		// Flushing pushes the frame through any buffering in out, so the peer can read it before
		// the next send.
		dataOut.flush();
	}
}
