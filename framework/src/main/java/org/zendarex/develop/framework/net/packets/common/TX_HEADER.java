/*
 * Encodes and decodes the 9-byte transaction header that PacketTransfer writes before a framed
 * body. Each instance serves one direction. The one-argument constructor makes a header that
 * receive fills by loading it through getPacket. The three-argument constructor makes a filled
 * header that send stores. read and write are the PacketData hooks for its three fields.
 */
package org.zendarex.develop.framework.net.packets.common;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ProtocolException;

import org.zendarex.develop.framework.net.packets.Packet;
import org.zendarex.develop.framework.net.packets.PacketData;

/**
 * The transaction header that goes before a transaction's body: int transaction id, int length
 * of the body that follows (in bytes) and one byte, 0 for a request and 1 for a response.
 * Loading a header of the other direction than the one expected fails.
 */
public class TX_HEADER extends PacketData {

	/** The header itself belongs to no transaction. */
	private static final int NO_TRANSACTION = 0;

	/**
	 * Fixed at construction: read rejects a header whose direction byte differs from it, and write
	 * emits it.
	 */
	private final boolean response;

	/**
	 * Set by the constructor for sending and replaced by read when loading; length follows the
	 * same rule.
	 */
	private int tranId;

	private int length;

	/**
	 * Built once around this instance, so loading or storing it through PacketTransfer reads or
	 * writes this object's fields.
	 */
	private final Packet<TX_HEADER> packet;

	/**
	 * A header to be loaded; response tells which direction it must have.
	 */
	public TX_HEADER(boolean response) {
		this(response, 0, 0);
	}

	/**
	 * A header to be written.
	 */
	public TX_HEADER(boolean response, int tranId, int length) {
		this.response = response;
		this.tranId = tranId;
		this.length = length;
		this.packet = new Packet<TX_HEADER>(NO_TRANSACTION, response, this);
	}

	public Packet<TX_HEADER> getPacket() {
		return packet;
	}

	public int getTranId() {
		return tranId;
	}

	public int getLength() {
		return length;
	}

	@Override
	protected void read(DataInputStream in) throws IOException {
		// All three fields are read before any check, so a rejected header still consumes its 9
		// bytes.
		int id = in.readInt();
		int size = in.readInt();
		// readUnsignedByte yields 0 to 255, and any value other than the expected 0 or 1 fails.
		int direction = in.readUnsignedByte();
		if (direction != (response ? 1 : 0))
			throw new ProtocolException("Expected a " + (response ? "response" : "request") + " header");
		if (size < 0)
			throw new ProtocolException("Negative body length " + size);
		// The fields are set only after both checks pass, so a rejected header keeps its previous
		// values.
		this.tranId = id;
		this.length = size;
	}

	@Override
	protected void write(DataOutputStream out) throws IOException {
		// The write order mirrors read: id, length, then the direction byte.
		out.writeInt(tranId);
		out.writeInt(length);
		out.writeByte(response ? 1 : 0);
	}
}
