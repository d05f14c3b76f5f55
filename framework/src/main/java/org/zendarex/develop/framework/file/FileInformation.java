/*
 * An immutable record of a text file that was read: its path, its name, its text and the charset
 * that decoded it, all fixed at construction.
 */
package org.zendarex.develop.framework.file;

import java.nio.charset.Charset;

/**
 * A text file that was read: where it is, its text and the charset it was read with.
 */
public class FileInformation {

	private final String filePath;

	private final String fileName;

	private final String text;

	private final Charset charset;

	/**
	 * Values are stored as given, with no null checks.
	 */
	public FileInformation(String filePath, String fileName, String text, Charset charset) {
		this.filePath = filePath;
		this.fileName = fileName;
		this.text = text;
		this.charset = charset;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public String getText() {
		return text;
	}

	public Charset getCharset() {
		return charset;
	}
}
