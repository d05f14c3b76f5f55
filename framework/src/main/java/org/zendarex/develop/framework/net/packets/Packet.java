/*
 * Pairs a transaction id and a request/response flag with a PacketData body, and hands reading and
 * writing of that body to it. load and store move only the body fields, never the id or the flag.
 * data must be set before either is called.
 */
package org.zendarex.develop.framework.net.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A packet of the protocol: the transaction it belongs to, whether it is a request or a response,
 * and its data fields. PacketTransfer frames packets on a stream.
 */
public class Packet<D extends PacketData> {

	private final int tranId;

	private final boolean response;

	private D data;

	public Packet(int tranId, boolean response, D data) {
		this.tranId = tranId;
		this.response = response;
		this.data = data;
	}

	public int getTranId() {
		return tranId;
	}

	public boolean isResponse() {
		return response;
	}

	public D getData() {
		return data;
	}

	public void setData(D data) {
		this.data = data;
	}

	/**
	 * Reads the data fields from the stream.
	 */
	public void load(InputStream in) throws IOException {
		// A DataInputStream passed in is used as it is rather than wrapped again.
		data.read(in instanceof DataInputStream ? (DataInputStream) in : new DataInputStream(in));
	}

	/**
	 * Writes the data fields to the stream.
	 */
	public void store(OutputStream out) throws IOException {
		DataOutputStream dataOut = new DataOutputStream(out);
		data.write(dataOut);
		// Flushing pushes the written fields through. The wrapper is not closed, so the underlying
		// stream stays open for later packets.
		dataOut.flush();
	}
}
