/*
 * Gives subclasses matching read and write helpers for text, timestamps and text maps over Data
 * streams. Each reader mirrors its writer's byte layout, so a subclass's read must call them in
 * exactly the order its write did. Readers check lengths and counts before allocating, so a
 * corrupt stream fails with UTFDataFormatException instead of a huge allocation.
 */
package org.zendarex.develop.framework.net.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * The fields of a packet, read and written in a fixed order. Field encodings (big-endian):
 * int 4 bytes; boolean 1 byte (0 or 1); text as an int byte count (-1 for null) and that many
 * UTF-8 bytes; timestamp as a boolean "present", then the long epoch milliseconds and the int
 * nanoseconds; a map as an int entry count (-1 for null), then key and value texts.
 */
public abstract class PacketData {

	/** No text field may be longer than this many bytes. */
	private static final int MAX_TEXT_BYTES = 8 * 1024 * 1024;

	protected abstract void read(DataInputStream in) throws IOException;

	protected abstract void write(DataOutputStream out) throws IOException;

	protected static String readString(DataInputStream in) throws IOException {
		// For example, "abc" arrives as 00 00 00 03 61 62 63, and null arrives as FF FF FF FF,
		// which is -1.
		int length = in.readInt();
		if (length == -1)
			return null;
		// Rejects other negative lengths and any length over 8 MiB before the array is allocated.
		if (length < 0 || length > MAX_TEXT_BYTES)
			throw new UTFDataFormatException("Bad text length " + length);
		byte[] bytes = new byte[length];
		// readFully throws EOFException if the stream ends before the stated length.
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	protected static void writeString(DataOutputStream out, String value) throws IOException {
		if (value == null) {
			out.writeInt(-1);
			return;
		}
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		// The count is in UTF-8 bytes, not characters. For example, "é" writes a length of 2.
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	protected static Timestamp readTimestamp(DataInputStream in) throws IOException {
		if (!in.readBoolean())
			return null;
		// The long already carries the milliseconds. setNanos then replaces the whole fractional
		// second, so the round trip is exact down to the nanosecond.
		Timestamp ts = new Timestamp(in.readLong());
		int nanos = in.readInt();
		// Only 0 to 999999999 is a valid fraction of a second.
		if (nanos < 0 || nanos > 999999999)
			throw new UTFDataFormatException("Bad nanoseconds " + nanos);
		ts.setNanos(nanos);
		return ts;
	}

	protected static void writeTimestamp(DataOutputStream out, Timestamp value) throws IOException {
		out.writeBoolean(value != null);
		if (value != null) {
			out.writeLong(value.getTime());
			out.writeInt(value.getNanos());
		}
	}

	protected static HashMap<String, String> readMap(DataInputStream in) throws IOException {
		int count = in.readInt();
		if (count == -1)
			return null;
		// The entry count is bounded by the same limit as a text length.
		if (count < 0 || count > MAX_TEXT_BYTES)
			throw new UTFDataFormatException("Bad entry count " + count);
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < count; i++) {
			String key = readString(in);
			// The key is read first, matching the write order. A repeated key keeps its last
			// value, and a null key written as -1 comes back as a null HashMap key.
			map.put(key, readString(in));
		}
		return map;
	}

	/** Writes a map of texts; keys and values are written as their text. */
	protected static void writeMap(DataOutputStream out, Map<?, ?> value) throws IOException {
		if (value == null) {
			out.writeInt(-1);
			return;
		}
		out.writeInt(value.size());
		for (Map.Entry<?, ?> entry : value.entrySet()) {
			// Keys and values are written as their toString text, so any map reads back as
			// Strings.
			writeString(out, entry.getKey() == null ? null : entry.getKey().toString());
			writeString(out, entry.getValue() == null ? null : entry.getValue().toString());
		}
	}
}
