/*
 * Runs "reg query" for one key and value and reads its output line by line. It takes the data of
 * the first value line and returns it only when reg exits with status 0. Off Windows, with a null
 * key, or on any I/O failure, the result is null.
 */
package org.zendarex.develop.framework.misc.win32.registry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.zendarex.develop.framework.util.sys.Hardware4Java;

/**
 * Reads values from the Windows registry with the system's reg.exe.
 */
public class RegQuery {

	/**
	 * The data of a value under a registry key, for example
	 * ("HKLM\\SOFTWARE\\...\\App Paths\\excel.exe", "Path"); an empty or null value name reads the
	 * key's default value. Null when not on Windows or when the key or value does not exist.
	 */
	public static String getWin32Registry(String key, String valueName) {
		// Off Windows this returns null without starting a process.
		if (!Hardware4Java.isWindows() || key == null)
			return null;
		// "/ve" asks reg for the key's default value instead of a named one.
		boolean isDefault = valueName == null || valueName.length() == 0;
		String[] command = isDefault ? new String[] { "reg", "query", key, "/ve" }
				: new String[] { "reg", "query", key, "/v", valueName };
		try {
			// Merging standard error into the output means reading one stream drains everything
			// reg prints.
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			String data = null;
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null) {
					// a value line reads "    <name>    REG_SZ    <data>"
					int typeAt = line.indexOf("REG_");
					// A four-space indent and a "REG_" after position 0 mark a value line, which
					// skips the key header line. Only the first value line is used.
					if (data == null && typeAt > 0 && line.startsWith("    ")) {
						int dataAt = line.indexOf("    ", typeAt);
						// The data begins at the space run after the type. A value with no data
						// gives "".
						data = dataAt < 0 ? "" : line.substring(dataAt).trim();
					}
				}
			}
			// The exit status is waited for only after the output has been fully read. A non-zero
			// status, as when the key is missing, gives null.
			return process.waitFor() == 0 ? data : null;
		} catch (IOException e) {
			return null;
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers can still see it.
			Thread.currentThread().interrupt();
			return null;
		}
	}
}
