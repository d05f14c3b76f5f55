/*
 * Static byte array helpers with no shared state: hexadecimal text in both directions, bytewise
 * AND and OR of equal-length arrays, equality, and a raw copy. Null inputs give empty text, null
 * or false rather than an exception, except in bytesCopy and for malformed hexadecimal text.
 */
package org.zendarex.develop.framework.util;

/**
 * Byte array helpers: hexadecimal text, bitwise masks and copies.
 */
public class BytesUtils {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * The bytes as upper-case hexadecimal text, two digits a byte; "" for null.
	 */
	public static String bytesToHexa(byte[] bytes) {
		if (bytes == null)
			return "";
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// A negative byte sign-extends under >> 4, and & 0x0F keeps only the high nibble: byte
			// -1 gives (-1 >> 4) & 15 = 15, digit F.
			out[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
			out[i * 2 + 1] = HEX[bytes[i] & 0x0F];
		}
		return new String(out);
	}

	/**
	 * The bytes written as hexadecimal text (either case, surrounding white space ignored).
	 *
	 * @throws IllegalArgumentException when the text has an odd length or a non-hex character
	 */
	public static byte[] getBytesOfHexaString(String hexa) {
		// Null or blank text gives an empty array.
		String text = hexa == null ? "" : hexa.trim();
		if (text.length() % 2 != 0)
			throw new IllegalArgumentException("Hexadecimal text of odd length");
		byte[] out = new byte[text.length() / 2];
		for (int i = 0; i < out.length; i++) {
			// Character.digit returns -1 for a character that is not a base-16 digit, and the next
			// check rejects it; lower and upper case both parse.
			int high = Character.digit(text.charAt(i * 2), 16);
			int low = Character.digit(text.charAt(i * 2 + 1), 16);
			if (high < 0 || low < 0)
				throw new IllegalArgumentException("Not a hexadecimal digit at " + (i * 2));
			// Values above 127 wrap into Java's signed byte: FF gives 255, which is stored as -1.
			out[i] = (byte) ((high << 4) | low);
		}
		return out;
	}

	/**
	 * The text of the bytes in the platform's default charset.
	 */
	public static String getStringOfBytes(byte[] bytes) {
		// The result depends on the machine's default charset, since none is named.
		return bytes == null ? null : new String(bytes);
	}

	/**
	 * Copies length bytes from src at srcPos into dest at destPos.
	 */
	public static void bytesCopy(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
		// System.arraycopy throws for null arrays or for ranges outside either array, and copies
		// correctly when src and dest are the same array with overlapping ranges.
		System.arraycopy(src, srcPos, dest, destPos, length);
	}

	/**
	 * The bytewise AND of two arrays of the same length; null when either is null or their
	 * lengths differ.
	 */
	public static byte[] byteAndOperation(byte[] a, byte[] b) {
		// Unequal lengths give null rather than a result cut to the shorter array; byteOrOperation
		// follows the same rule.
		if (a == null || b == null || a.length != b.length)
			return null;
		byte[] out = new byte[a.length];
		for (int i = 0; i < a.length; i++)
			out[i] = (byte) (a[i] & b[i]);
		return out;
	}

	/**
	 * The bytewise OR of two arrays of the same length; null when either is null or their
	 * lengths differ.
	 */
	public static byte[] byteOrOperation(byte[] a, byte[] b) {
		if (a == null || b == null || a.length != b.length)
			return null;
		byte[] out = new byte[a.length];
		for (int i = 0; i < a.length; i++)
			out[i] = (byte) (a[i] | b[i]);
		return out;
	}

	/**
	 * Whether both arrays hold the same bytes; false when either is null.
	 */
	public static boolean byteEqualCheck(byte[] a, byte[] b) {
		// The null checks are needed because Arrays.equals counts two nulls as equal; here that
		// case gives false.
		return a != null && b != null && java.util.Arrays.equals(a, b);
	}
}
