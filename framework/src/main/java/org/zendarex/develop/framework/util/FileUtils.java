package org.zendarex.develop.framework.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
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

	/**
	 * Writes the object, Java-serialised, to the file (its folder is made if missing).
	 */
	public static void writeObjectToFile(File file, Object object) throws IOException {
		readyToDir(file.getAbsoluteFile().getParentFile());
		try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
			out.writeObject(object);
		}
	}

	/**
	 * The object serialised in the file, or null when the file does not exist.
	 */
	public static Object readObjectFromFile(File file) throws IOException, ClassNotFoundException {
		return readObjectFromFile(file, null);
	}

	/**
	 * As readObjectFromFile, but a non-null pattern (the form of ObjectInputFilter.Config.createFilter)
	 * decides which classes the file may hold; another class fails the read with InvalidClassException.
	 */
	public static Object readObjectFromFile(File file, String classPattern) throws IOException, ClassNotFoundException {
		if (!file.isFile())
			return null;
		try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			if (classPattern != null)
				in.setObjectInputFilter(ObjectInputFilter.Config.createFilter(classPattern));
			return in.readObject();
		}
	}

	/**
	 * Writes the bytes to the file, replacing it (its folder is made if missing).
	 */
	public static void writeBytesToFile(File file, byte[] bytes) throws IOException {
		readyToDir(file.getAbsoluteFile().getParentFile());
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
	}

	/**
	 * The text of the file in the charset; with a null charset, the one getCharset finds, else
	 * the platform default.
	 */
	public static String readTextFromFile(File file, Charset charset) throws IOException {
		Charset cs = charset;
		if (cs == null) {
			String found = getCharset(file);
			cs = found != null ? Charset.forName(found) : Charset.defaultCharset();
		}
		String text = new String(Files.readAllBytes(file.toPath()), cs);
		// a byte order mark is not part of the text
		if (text.length() > 0 && text.charAt(0) == '\uFEFF')
			text = text.substring(1);
		return text;
	}

	/**
	 * Copies the file to target, replacing it (the target's folder is made if missing).
	 */
	public static void copyTo(File source, File target) throws IOException {
		readyToDir(target.getAbsoluteFile().getParentFile());
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Deletes the file, or the folder with everything in it. True when nothing is left.
	 */
	public static boolean deleteAll(File file) {
		if (file == null || !file.exists())
			return true;
		File[] children = file.isDirectory() ? file.listFiles() : null;
		if (children != null) {
			for (File child : children)
				deleteAll(child);
		}
		return file.delete();
	}

	/**
	 * Makes the folder and its parents if they do not exist.
	 */
	public static void readyToDir(File dir) throws IOException {
		if (dir != null && !dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory())
			throw new IOException("Cannot create folder " + dir);
	}

	/**
	 * Makes the file's folder and an empty file if they do not exist.
	 */
	public static void readyToFile(File file) throws IOException {
		readyToDir(file.getAbsoluteFile().getParentFile());
		if (!file.exists() && !file.createNewFile() && !file.exists())
			throw new IOException("Cannot create file " + file);
	}
}
