package org.zendarex.develop.framework.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * File helpers.
 */
public class FileUtils {

	/**
	 * The charset of a text file: from its byte order mark, else UTF-8 when its first 64 KB hold
	 * non-ASCII text that decodes as UTF-8; null when that can't be told (the caller's default
	 * applies).
	 */
	public static String getCharset(File file) throws IOException {
		byte[] head = new byte[65536];
		int n = 0;
		try (InputStream in = new FileInputStream(file)) {
			int r;
			while (n < head.length && (r = in.read(head, n, head.length - n)) > 0)
				n += r;
		}
		if (n >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF)
			return "UTF-8";
		if (n >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF)
			return "UTF-16BE";
		if (n >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE)
			return "UTF-16LE";

		boolean ascii = true;
		for (int i = 0; i < n && ascii; i++)
			ascii = head[i] >= 0;
		if (ascii)
			return null;
		// a multi-byte character cut at the end of the sample is not an error
		int end = n;
		if (n == head.length) {
			while (end > 0 && n - end < 3 && (head[end - 1] & 0xC0) == 0x80)
				end--;
			if (end > 0 && (head[end - 1] & 0xC0) == 0xC0)
				end--;
		}
		try {
			StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(head, 0, end));
			return "UTF-8";
		} catch (CharacterCodingException e) {
			return null;
		}
	}
}
