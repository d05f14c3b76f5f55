/*
 * Serializes the target database's address, port and name as the leading fields of each angelus
 * request; subclasses call super.read and super.write first, so these always come before their own
 * fields.
 */
package org.zendarex.product.interfaces.angelus.datas;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.zendarex.develop.framework.net.packets.PacketData;

/**
 * The database a request is about: address, port and database name, as the open connections
 * are keyed ("ip:port/db/").
 */
public class DSIRQ_ANGELUS_COMMON_DATA extends PacketData {

	private String ipAddress;

	private int port;

	private String databaseName;

	public String getIPAddress() {
		return ipAddress;
	}

	public void setIPAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	@Override
	protected void read(DataInputStream in) throws IOException {
		ipAddress = readString(in);
		// The port is a four-byte big-endian int between two strings, so address, port and name
		// must be read in the order write emits them.
		port = in.readInt();
		databaseName = readString(in);
	}

	@Override
	protected void write(DataOutputStream out) throws IOException {
		writeString(out, ipAddress);
		out.writeInt(port);
		writeString(out, databaseName);
	}
}
