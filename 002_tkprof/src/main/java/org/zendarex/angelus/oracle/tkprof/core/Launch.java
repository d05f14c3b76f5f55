package org.zendarex.angelus.oracle.tkprof.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;

import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.develop.framework.util.FileUtils;

/**
 * Command-line entry point that parses one trace file and can write and print the report.
 */
public class Launch {

	public static void main(String[] args) {
		String inFileName = null;
		String outFileName = null;
		boolean bDisplay = false;

		// Flags are matched case-insensitively. -in and -out take the next argument as their
		// value, and unknown arguments are ignored.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("-in")) {
				i++;
				inFileName = args[i];
			} else if (args[i].equalsIgnoreCase("-out")) {
				i++;
				outFileName = args[i];
			} else if (args[i].equalsIgnoreCase("-display")) {
				bDisplay = true;
			}
		}

		// Only -in is enforced. Without -out and -display, the run still parses and prints the
		// timings.
		if (args.length == 0 || inFileName == null) {
			System.err.println("usage: Launch [mandatory] [arguments]");
			System.err.println("       -------------- Mandatory --------------");
			System.err.println("       -in       [trace source file]");
			System.err.println("       -out      [output file]");
			System.err.println("       -display  : display result");

			System.err.println("       ---------- Arguments(Optional) --------");
			System.err
					.println("       [arguments]");
			System.exit(1);
		}

		// Set before fileProcess runs, so the value is already in place while parsing.
		System.setProperty("org.zendarex.db2pd.file.charset", "utf-8");

		TkprofResult result = null;
		long startTime = System.currentTimeMillis();
		try {
			result = fileProcess(inFileName);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		// Parse time covers only fileProcess. Report building, file writing and printing count as
		// display time.
		long endTime = System.currentTimeMillis();

		// A null result, caused by a parse exception, skips the report, but the timings are still
		// printed.
		if (result != null) {
			String text = result.getReportText(result.accumulate());
			if (outFileName != null)
				resultToFile(text, outFileName);

			if (bDisplay)
				System.out.println(text);
		}

		long displayTime = System.currentTimeMillis();

		System.out.println(new StringBuilder("Parse   ELAPSED(ms):").append(endTime - startTime).toString());
		System.out.println(new StringBuilder("Display ELAPSED(ms):").append(displayTime - endTime).toString());
		System.out.println(new StringBuilder("ALL     ELAPSED(ms):").append(displayTime - startTime).toString());
	}

	
	/**
	 * ファイル処理
	 * @param sFileName
	 */
	private static TkprofResult fileProcess(String sFileName) {
		// Returns the parsed result, or null if no pass produced one.
		File file = new File(sFileName);

		InputStream inStream = null;

		TkprofResult result = null;
		for (int i = 0; i < 1; i++) {

			// One pass: a second one would add every call to the same result again. It detects the
			// charset and opens its own stream, which is closed in finally. A failure is printed.
			try {
				String charset = FileUtils.getCharset(file);
				inStream = new FileInputStream(file);
				result = TkprofParser.parse(inStream, charset, result);
				result.accumulate();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (inStream != null)
						inStream.close();
				} catch (Exception e) {
				// NO handled
				}
			}
		}

		return result;
	}

	/**
	 * Writes the text as one writeUTF record, or, when its modified UTF-8 form is over 65535 bytes,
	 * as several records in a row, each as long as one may be. ObjectInputStream.readUTF reads them
	 * back, one after another until the stream ends.
	 */
	private static void resultToFile(String arg, String fileName) {

		File file = new File(fileName);

		ObjectOutputStream oStream = null;

		try {
			oStream = new ObjectOutputStream(new FileOutputStream(file));
			// writeUTF takes at most 65535 bytes of modified UTF-8 (1 byte a char for 1..0x7F, 2 up
			// to 0x7FF and for 0, else 3), so the text is cut where the next char would pass that.
			int start = 0, bytes = 0;
			for (int i = 0; i < arg.length(); i++) {
				char c = arg.charAt(i);
				int n = (c >= 0x0001 && c <= 0x007F) ? 1 : (c <= 0x07FF ? 2 : 3);
				if (bytes + n > 65535) {
					oStream.writeUTF(arg.substring(start, i));
					start = i;
					bytes = 0;
				}
				bytes += n;
			}
			oStream.writeUTF(arg.substring(start));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (oStream != null)
					oStream.close();
			} catch (Exception e) {
			// NO handled
			}
		}

	}

}
