/*
 * Blocking helpers that read a stream up to a fixed byte count or up to its end.
 */
package org.zendarex.develop.framework.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream reading helpers.
 */
public class StreamUtils {

	/**
	 * Reads exactly length bytes.
	 *
	 * @throws EOFException when the stream ends first
	 */
	public static byte[] read(InputStream in, int length) throws IOException {
		byte[] out = new byte[length];
		int n = 0;
		while (n < length) {
			// One read may return fewer bytes than asked, so the loop advances by what arrived. A
			// length of 0 returns an empty array without reading.
			int r = in.read(out, n, length - n);
			if (r < 0)
				throw new EOFException("Stream ended after " + n + " of " + length + " bytes");
			n += r;
		}
		return out;
	}

	/**
	 * Reads and discards everything up to the end of the stream.
	 */
	public static void readAndDrop(InputStream in) throws IOException {
		byte[] buf = new byte[8192];
		while (in.read(buf) >= 0) {
		}
	}
}
