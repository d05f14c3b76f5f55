/*
 * Finds Excel through the default value of its App Paths registry key, strips surrounding quotes,
 * and starts Excel as a separate process, with or without a file argument. Both execute methods
 * read the registry again on each call and throw IOException when no path is registered.
 */
package org.zendarex.develop.framework.misc;

import java.io.File;
import java.io.IOException;

import org.zendarex.develop.framework.misc.win32.registry.RegQuery;

/**
 * Starts Microsoft Excel on Windows, where it registers its program path under App Paths.
 */
public class MSOfficeExcel {

	private static final String APP_PATH_KEY = "HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\excel.exe";

	/**
	 * Whether Excel is installed: its registered program file exists.
	 */
	public static boolean isInstalled() {
		String program = getRegisteredProgram();
		// A registered path that no longer points at a file counts as not installed.
		return program != null && new File(program).isFile();
	}

	/**
	 * Starts Excel with an empty workbook.
	 */
	public static void execute() throws IOException {
		new ProcessBuilder(getProgram()).start();
	}

	/**
	 * Starts Excel opening the given file.
	 */
	public static void execute(String fileName) throws IOException {
		new ProcessBuilder(getProgram(), fileName).start();
	}

	private static String getProgram() throws IOException {
		String program = getRegisteredProgram();
		// Unlike isInstalled, this does not check that the file exists, so a missing file fails in
		// ProcessBuilder.start.
		if (program == null)
			throw new IOException("Microsoft Excel is not installed");
		return program;
	}

	/** The registered program path without surrounding quotes. */
	private static String getRegisteredProgram() {
		String program = RegQuery.getWin32Registry(APP_PATH_KEY, null);
		// The length check keeps a lone quote mark from being stripped. A path wrapped in one pair
		// of quotes loses only those two characters.
		if (program != null && program.length() > 1 && program.startsWith("\"") && program.endsWith("\""))
			program = program.substring(1, program.length() - 1);
		return program;
	}
}
