/*
 * Carries the connect reply: the accepted flag as one boolean byte, then the message string.
 */
package org.zendarex.product.interfaces.common.datas;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.zendarex.develop.framework.net.packets.PacketData;

/**
 * Connect response: whether the client was accepted, and a message.
 */
public class DSIRS_COMMON_CONNECT_DATA extends PacketData {

	private boolean valid;

	private String message;

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	protected void read(DataInputStream in) throws IOException {
		// The flag comes first as a single byte, and any non-zero value reads as true, so write
		// must emit it before the message.
		valid = in.readBoolean();
		message = readString(in);
	}

	@Override
	protected void write(DataOutputStream out) throws IOException {
		out.writeBoolean(valid);
		writeString(out, message);
	}
}
