/*
 * Runs the tkprof entry points as the command line does, with a trace file from the test classpath
 * or one written to a temporary directory, and checks the report they print: per-statement call
 * rows, waits, overall totals, stops on error lines, continued lines, bind values, and a long
 * report read back from the -out file. run swaps System.out and System.err for buffers and stores
 * their text in out and err. Those fields hold only the most recent run, so each assertion reads
 * the latest launch.
 */
package org.zendarex.angelus.oracle.tkprof.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The trace command line, run as bin/tkprof runs it: Launch.main (and its twin TkprofLauncher.run) with -in, -out
 * and -display.
 */
class LaunchTest {

	/**
	 * Replaced on every run.
	 */
	private String out;
	private String err;

	/**
	 * Gives Launch::main and TkprofLauncher::run one type, so a test can loop over both.
	 */
	private interface Main {
		void main(String[] args) throws Exception;
	}

	private void launch(String trace) throws Exception {
		// The trace must be on the test classpath; the URI-to-File step yields a plain file path
		// for -in.
		String path = new File(getClass().getResource("/trace/" + trace).toURI()).getPath();
		run(Launch::main, "-in", path, "-display");
	}

	private void run(Main main, String... args) throws Exception {
		// Restoring in finally keeps an exception from main from leaving later tests writing into
		// these buffers.
		PrintStream oldOut = System.out, oldErr = System.err;
		ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(o, true, "UTF-8"));
			System.setErr(new PrintStream(e, true, "UTF-8"));
			main.main(args);
		} finally {
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
		// Decoded as UTF-8, the same charset the capture streams encode with.
		out = o.toString(StandardCharsets.UTF_8);
		err = e.toString(StandardCharsets.UTF_8);
	}

	/** The numbers of a report row such as "Parse   1  0.001000 ...", after the section header. */
	private static String row(String text, String header, String call) {
		// The row is searched only from the header onwards, so the first Parse after a statement's
		// SQL ID is that statement's row. call is a regex, hence "SQL\\*Net" at its call site.
		// Runs of spaces collapse, e.g. "Parse   1  0.001000" gives "1 0.001000".
		int from = text.indexOf(header);
		Matcher m = Pattern.compile("(?m)^" + call + " +(.*)$").matcher(text);
		assertTrue(from >= 0 && m.find(from), header + " / " + call);
		return m.group(1).trim().replaceAll(" +", " ");
	}

	@Test
	void reportsEachStatementAndTheTotals() throws Exception {
		launch("two_statements.trc");

		assertTrue(out.contains("SQL ID: 'abc123def4567'\nSELECT NAME FROM EMP WHERE ID=1"), out);
		assertTrue(out.contains("SQL ID: 'xyz987uvw6543'\nUPDATE EMP SET SAL=SAL+1"), out);
		// each call once: count, cpu, elapsed, disk, query, current, rows
		assertEquals("1 0.001000 0.002000 0 3 0 0", row(out, "abc123def4567", "Parse"));
		assertEquals("1 0.002000 0.003000 4 5 0 1", row(out, "abc123def4567", "Fetch"));
		assertEquals("1 0.003000 0.004000 2 6 7 14", row(out, "xyz987uvw6543", "Execute"));
		assertTrue(out.contains("TABLE ACCESS FULL EMP (cr=5 pr=4 pw=0 time=2900 us cost=3 size=20 card=1)"));
		// waits: times, max. wait, total waited
		assertEquals("2 0.001500 0.002000", row(out, "abc123def4567", "SQL\\*Net message from client"));

		String total = "OVERALL TOTALS FOR ALL STATEMENTS";
		assertEquals("2 0.001500 0.002600 0 3 0 0", row(out, total, "Parse"));
		assertEquals("2 0.003000 0.004050 2 6 7 14", row(out, total, "Execute"));
		// Total adds Parse, Execute and the first statement's single Fetch: count 2+2+1=5, cpu
		// 0.001500+0.003000+0.002000=0.006500, query 3+6+5=14, rows 0+14+1=15.
		assertEquals("5 0.006500 0.009650 6 14 7 15", row(out, total, "Total"));
		assertTrue(out.contains("ALL     ELAPSED(ms):"));
	}

	@Test
	void errorLinesStopTheReport() throws Exception {
		launch("error_size.trc");
		// The error goes to err and the statement is left out of the report, yet the elapsed
		// summary is still printed.
		assertTrue(err.contains("SizeOverException: *** ERROR SIZE 104857600"), err);
		assertFalse(out.contains("SELECT NAME FROM EMP"), out);
		assertTrue(out.contains("Parse   ELAPSED(ms):"));

		// Overwrites out and err from the first launch.
		launch("error_file_not_found.trc");
		assertTrue(err.contains("java.io.FileNotFoundException: *** ERROR FILE NOT FOUND ora_1234.trc"), err);
		assertFalse(out.contains("OVERALL TOTALS"), out);
	}

	@Test
	void markedLineContinuesOnTheNextLine() throws Exception {
		launch("continued_line.trc");
		assertTrue(out.contains("SQL ID: 'nl000000000001'\nSELECT 1 FROM DUAL"), out);
		assertEquals("1 0.000010 0.000020 0 0 0 0", row(out, "nl000000000001", "Execute"));
	}

	@Test
	void executeMissesAreCountedBesideParseMisses() throws Exception {
		launch("execute_misses.trc");
		assertTrue(out.contains("Misses in library cache during parse: 1\nMisses in library cache during execute: 1"), out);
	}

	@Test
	void bindValueKeepsItsEqualsSign() throws Exception {
		launch("bind_value.trc");
		assertTrue(out.contains("    0  \"a=b\"\n"), out);
	}

	@Test
	void longReportIsWrittenWhole(@TempDir File dir) throws Exception {
		StringBuilder trace = new StringBuilder("*** SESSION ID:(125.3) 2024-05-02 10:11:12.000\n");
		// 300 statements push the report past 65535 characters, the most a single writeUTF record
		// can carry.
		for (int i = 1; i <= 300; i++) {
			String sql = "SELECT NAME FROM EMP WHERE ID=" + i;
			trace.append("=====================\nPARSING IN CURSOR #" + i + " len=" + sql.length() + " dep=0 uid=64 oct=3 lid=64 tim=1000 hv=" + i
					+ " ad='80019adc8' sqlid='s" + i + "'\n" + sql + "\nEND OF STMT\n");
			trace.append("PARSE #" + i + ":c=1000,e=2000,p=0,cr=3,cu=0,mis=1,r=0,dep=0,og=1,plh=900,tim=1001\n");
		}
		File in = new File(dir, "long.trc");
		Files.write(in.toPath(), trace.toString().getBytes(StandardCharsets.UTF_8));
		// Both entry points get the same arguments and must write the same file.
		Main[] mains = { Launch::main, TkprofLauncher::run };
		for (Main main : mains) {
			File outFile = new File(dir, "long.out");
			run(main, "-in", in.getPath(), "-out", outFile.getPath(), "-display");
			// the report as -display printed it, read back from the -out file's writeUTF records
			StringBuilder text = new StringBuilder();
			try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(outFile))) {
				// Reads writeUTF records until the stream reports no more bytes, joining them into
				// one text.
				while (ois.available() > 0)
					text.append(ois.readUTF());
			}
			// The read-back text must be longer than one record allows, be exactly what -display
			// printed ahead of its final newline, and still hold the last statement.
			assertTrue(text.length() > 65535 && out.startsWith(text + "\n") && text.indexOf("SELECT NAME FROM EMP WHERE ID=300") > 0,
					text.length() + " chars read back; " + err);
		}
	}
}
