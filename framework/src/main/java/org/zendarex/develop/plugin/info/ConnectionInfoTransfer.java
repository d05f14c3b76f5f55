/*
 * Moves ConnectionInfoDND arrays through SWT drag and drop as one byte block. javaToNative writes
 * a count and then each entry's fields with DataOutputStream, and nativeToJava reads them back in
 * the same order. The two field sequences must stay identical, or every later value is misread. A
 * single shared instance registers the type name once.
 */
package org.zendarex.develop.plugin.info;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Drag-and-drop transfer of ConnectionInfoDND arrays (connection-history rows).
 */
public class ConnectionInfoTransfer extends ByteArrayTransfer {

	private static final String TYPE_NAME = "connection_info_dnd_transfer";
	/**
	 * Registered during class initialisation, before INSTANCE is created below.
	 */
	private static final int TYPE_ID = registerType(TYPE_NAME);
	private static final ConnectionInfoTransfer INSTANCE = new ConnectionInfoTransfer();

	private ConnectionInfoTransfer() {
	}

	public static ConnectionInfoTransfer getInstance() {
		return INSTANCE;
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	@Override
	protected boolean validate(Object object) {
		return object instanceof ConnectionInfoDND[];
	}

	@Override
	protected void javaToNative(Object object, TransferData transferData) {
		// Anything other than a ConnectionInfoDND array, or an unsupported type, is silently not
		// transferred.
		if (!validate(object) || !isSupportedType(transferData)) {
			return;
		}
		ConnectionInfoDND[] infos = (ConnectionInfoDND[]) object;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Layout: entry count, then per entry the ints, booleans and flagged strings in the
			// order below.
			out.writeInt(infos.length);
			for (ConnectionInfoDND info : infos) {
				out.writeInt(info.getHashCode());
				out.writeInt(info.getPrevIndex());
				out.writeInt(info.getKindofDB());
				writeString(out, info.getConnName());
				writeString(out, info.getAddress());
				out.writeInt(info.getPort());
				writeString(out, info.getDatabase());
				writeString(out, info.getUser());
				out.writeInt(info.getColorIx());
				out.writeBoolean(info.isAlternate());
				writeString(out, info.getAlternateServer());
				out.writeInt(info.getAlternatePort());
				out.writeInt(info.getPartNo());
				writeString(out, info.getRole());
			}
			// Closing flushes the data stream into the byte buffer before it is read out.
			out.close();
			super.javaToNative(bytes.toByteArray(), transferData);
		} catch (IOException e) {
			// nothing is transferred
		}
	}

	@Override
	protected Object nativeToJava(TransferData transferData) {
		if (!isSupportedType(transferData)) {
			return null;
		}
		// The superclass returns the raw bytes, or null when there is nothing to read.
		byte[] buffer = (byte[]) super.nativeToJava(transferData);
		if (buffer == null) {
			return null;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer));
			// A buffer shorter than its count promises ends in EOFException, so the method returns
			// null.
			int count = in.readInt();
			ConnectionInfoDND[] infos = new ConnectionInfoDND[count];
			for (int i = 0; i < count; i++) {
				ConnectionInfoDND info = new ConnectionInfoDND(in.readInt());
				info.setPrevIndex(in.readInt());
				info.setKindofDB(in.readInt());
				info.setConnName(readString(in));
				info.setAddress(readString(in));
				info.setPort(in.readInt());
				info.setDatabase(readString(in));
				info.setUser(readString(in));
				info.setColorIx(in.readInt());
				info.setalternate(in.readBoolean());
				info.setAlternateServer(readString(in));
				info.setAlternatePort(in.readInt());
				info.setPartNo(in.readInt());
				info.setRole(readString(in));
				infos[i] = info;
			}
			return infos;
		} catch (IOException e) {
			return null;
		}
	}

	private static void writeString(DataOutputStream out, String value) throws IOException {
		// The flag keeps null apart from "". writeUTF fails on strings over 65535 encoded bytes,
		// and javaToNative then transfers nothing.
		out.writeBoolean(value != null);
		if (value != null) {
			out.writeUTF(value);
		}
	}

	private static String readString(DataInputStream in) throws IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}
}
