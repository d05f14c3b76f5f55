/*
 * Guesses a file's character set by trial decoding. The public method walks the candidate charset
 * names from FileOptionsInfo in list order. It returns the first charset whose decoder reads the
 * whole file without a malformed or unmappable sequence, or null when none does. The list order
 * therefore decides which charset wins when several accept the same bytes.
 */
package org.zendarex.angelus.product.common.views;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

import org.zendarex.angelus.product.functions.sqlWorkspace.functions.FileOptionsInfo;

public class CharsetDetector {

	public static Charset detectCharset(String filePath) {
		File f = new File(filePath);
		Charset charset = null;
		for (String charsetName : FileOptionsInfo.getCharsetCodeList()) {
			charset = detectCharset(f, Charset.forName(charsetName));
			if (charset != null) {
				break;
			}
		}
		return charset;
	}

	/**
	 * Streams the file through the decoder 32 bytes at a time into a 64-char buffer whose contents
	 * are thrown away, since only the CoderResult matters. Any exception, including an I/O
	 * failure, counts as no match.
	 */
	private static Charset detectCharset(File f, Charset charset) {

		FileInputStream in = null;
		try {
			CharsetDecoder decoder = charset.newDecoder();
			decoder.reset();
			CharBuffer charBuff = CharBuffer.allocate(64);
			ByteBuffer byteBuff = ByteBuffer.allocate(32);

			in = new FileInputStream(f);
			FileChannel channel = in.getChannel();

			// decoderで判定
			int len = -1;
			CoderResult result = null;
			boolean endOfInput = false;
			boolean identified = false;
			while (true) {
				len = channel.read(byteBuff);
				byteBuff.flip();
				if (len == -1) {
					endOfInput = true;
				}
				// Passing endOfInput true on the last call makes an incomplete sequence left at
				// the end of the file report as malformed rather than waiting for more bytes.
				result = decoder.decode(byteBuff, charBuff, endOfInput);
				if (result == CoderResult.UNDERFLOW && !endOfInput) {
					// Compacting keeps the undecoded tail, such as the first byte of a multi-byte
					// sequence split across two reads, so the next read appends to it.
					byteBuff.compact();
				}
				if (result == CoderResult.OVERFLOW) {
					// The decoded characters are not needed, so a full char buffer is simply
					// emptied and decoding continues.
					charBuff.clear();
					byteBuff.compact();
				}
				if (result.isError() || result.isMalformed()
						|| result.isUnmappable()) {
					identified = false;
					break;
				}
				if (endOfInput) {
					identified = true;
					break;
				}
			}

			// 判定完了
			if (identified) {
				return charset;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@SuppressWarnings("unused")
	private static boolean identify(byte[] bytes, CharsetDecoder decoder) {
		try {
			decoder.decode(ByteBuffer.wrap(bytes));
		} catch (CharacterCodingException e) {
			return false;
		}
		return true;
	}
}
