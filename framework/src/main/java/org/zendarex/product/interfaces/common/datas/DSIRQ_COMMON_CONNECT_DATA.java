/*
 * Carries a connect request whose whole body is the auth id string, with no other fields before or
 * after it.
 */
package org.zendarex.product.interfaces.common.datas;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.zendarex.develop.framework.net.packets.PacketData;

/**
 * Connect request: the id the client authenticates with.
 */
public class DSIRQ_COMMON_CONNECT_DATA extends PacketData {

	private String authId;

	public String getAuthId() {
		return authId;
	}

	@Override
	protected void read(DataInputStream in) throws IOException {
		// No superclass fields come before it, unlike the angelus requests.
		authId = readString(in);
	}

	@Override
	protected void write(DataOutputStream out) throws IOException {
		writeString(out, authId);
	}
}
