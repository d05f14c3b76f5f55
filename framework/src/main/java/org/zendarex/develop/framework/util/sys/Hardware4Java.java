/*
 * Classifies the operating system from the os.name property, which is read once at class load. It
 * also builds a machine identifier by trying an OS-specific source, then a network hardware
 * address, then the host name. The identifier is computed on the first call and kept in a static
 * field. The method is synchronized, so concurrent first callers do not both run the external
 * command.
 */
package org.zendarex.develop.framework.util.sys;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;

import org.zendarex.develop.framework.util.BytesUtils;

/**
 * The operating system and an identifier of the machine.
 */
public class Hardware4Java {

	/**
	 * An empty or unknown name makes every is* test false, so getSerialNumber takes the machine-id
	 * file branch.
	 */
	private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);

	private static String serialNumber = null;

	public static boolean isWindows() {
		return OS.startsWith("windows");
	}

	public static boolean isMac() {
		return OS.startsWith("mac");
	}

	public static boolean isSolaris() {
		return OS.contains("sunos") || OS.contains("solaris");
	}

	/**
	 * Linux, AIX, HP-UX and the BSDs.
	 */
	public static boolean isUnix() {
		return OS.contains("linux") || OS.contains("aix") || OS.contains("hp-ux") || OS.contains("bsd");
	}

	/**
	 * An identifier that stays the same on this machine: Windows' MachineGuid, the Mac's platform
	 * UUID, Solaris' host id or the Linux/Unix machine-id; where none can be read, the hardware
	 * address of the first network interface that has one, and last the host name.
	 */
	public static synchronized String getSerialNumber() {
		if (serialNumber == null) {
			String id = null;
			// The query output holds a line with the value name, the type REG_SZ and the data; the
			// text after REG_SZ is the identifier.
			if (isWindows())
				id = valueAfter(run("reg", "query", "HKLM\\SOFTWARE\\Microsoft\\Cryptography", "/v", "MachineGuid"), "REG_SZ");
			else if (isMac())
				id = quotedAfter(run("ioreg", "-rd1", "-c", "IOPlatformExpertDevice"), "\"IOPlatformUUID\"");
			else if (isSolaris())
				id = run("hostid");
			else
				id = firstLine(new File("/etc/machine-id"), new File("/var/lib/dbus/machine-id"));
			if (id == null || id.trim().length() == 0)
				id = hardwareAddress();
			if (id == null || id.trim().length() == 0)
				id = hostName();
			// When every source fails, an empty string is cached rather than null, so later calls
			// do not retry.
			serialNumber = id == null ? "" : id.trim();
		}
		return serialNumber;
	}

	private static String firstLine(File... files) {
		for (File file : files) {
			try {
				if (file.isFile()) {
					// The first non-blank line of the first readable file wins; a missing or
					// unreadable file moves on to the next.
					for (String line : Files.readAllLines(file.toPath(), StandardCharsets.US_ASCII)) {
						if (line.trim().length() > 0)
							return line.trim();
					}
				}
			} catch (IOException e) {
				// try the next file
			}
		}
		return null;
	}

	private static String hardwareAddress() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				// Loopback interfaces are skipped, and interfaces without an address return null
				// or empty. The result depends on the order in which the platform lists
				// interfaces.
				byte[] mac = nif.isLoopback() ? null : nif.getHardwareAddress();
				if (mac != null && mac.length > 0)
					return BytesUtils.bytesToHexa(mac);
			}
		} catch (IOException e) {
			// no interface to read
		}
		return null;
	}

	private static String hostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			return null;
		}
	}

	/** The output of a command, or null when it cannot be run or fails. */
	private static String run(String... command) {
		try {
			// Merging stderr into stdout lets one reader drain both, so the child cannot block on
			// a full error pipe. All output is read before waitFor for the same reason.
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			StringBuilder out = new StringBuilder();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null)
					out.append(line).append('\n');
			}
			// A non-zero exit discards the output and returns null.
			return process.waitFor() == 0 ? out.toString().trim() : null;
		} catch (IOException e) {
			return null;
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching InterruptedException cleared.
			Thread.currentThread().interrupt();
			return null;
		}
	}

	/** The rest of the line that holds marker, after the marker. */
	private static String valueAfter(String output, String marker) {
		if (output != null) {
			for (String line : output.split("\n")) {
				int at = line.indexOf(marker);
				if (at >= 0)
					return line.substring(at + marker.length()).trim();
			}
		}
		return null;
	}

	/** The quoted value on the line that holds key, as in "key" = "value". */
	private static String quotedAfter(String output, String key) {
		String rest = valueAfter(output, key);
		if (rest == null)
			return null;
		int start = rest.indexOf('"');
		int end = rest.lastIndexOf('"');
		// Takes the first and last quote on the rest of the line, so ' = "abc"' gives abc, and
		// fewer than two quotes give null.
		return start >= 0 && end > start ? rest.substring(start + 1, end) : null;
	}
}
