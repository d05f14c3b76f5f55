/*
 * Runs the export actions against fresh PostgreSQL tables and checks what they write. exportToCsv
 * creates and fills a table, then runs ExportActionForCsvTxt on its own thread with a comma
 * delimiter. It waits for that thread to end while collecting closing messages, then returns the
 * file's text, which the two CSV tests compare. The clipboard test does the same with
 * ExportActionForClipboard and reads the clipboard instead.
 */
package org.zendarex.angelus.product.functions.objectBrowser.export.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserTestSupport;
import org.zendarex.angelus.product.functions.sqlWorkspace.TestConnections;
import org.zendarex.develop.plugin.swt.clipboard.ClipBoard;

/**
 * The export dialog's CSV export writes the rows of the table's SELECT to the chosen file
 * (header line, delimiter, "(null)" for NULL) and ends with the information "export completed".
 */
class ExportActionForCsvTxtTest {

	@Test
	void csvFileHoldsTheSelectedRows() throws Exception {
		// Lines end in CRLF with no line break after the last row, and the NULL name is written as
		// (null).
		assertEquals("id,name\r\n1,one\r\n2,(null)", exportToCsv("ob_export_item", "(1, 'one'), (2, NULL)"));
	}

	/** A value holding the delimiter or a double quote is enclosed in quotes, its quotes doubled. */
	@Test
	void csvFileQuotesAValueHoldingTheDelimiterOrAQuote() throws Exception {
		// Row 1 is quoted because its value holds a comma. Row 2 is quoted, and each of its two
		// inner quotes is doubled.
		assertEquals("id,name\r\n1,\"a,b\"\r\n2,\"say \"\"hi\"\"\"", exportToCsv("ob_export_quote", "(1, 'a,b'), (2, 'say \"hi\"')"));
	}

	/** The file that the CSV export writes for a new table (id integer, name varchar(20)) with the given rows. */
	private static String exportToCsv(String table, String rows) throws Exception {
		ConnectionInfo connInfo = TestConnections.postgres();
		ObjectBrowserTestSupport.window();
		ObjectBrowserTestSupport.execute(connInfo, "DROP TABLE IF EXISTS " + table,
				"CREATE TABLE " + table + " (id integer, name varchar(20))",
				"INSERT INTO " + table + " VALUES " + rows);
		// createTempFile makes an empty file under a fresh name. The action writes into it, and
		// the file is deleted once read.
		File file = File.createTempFile(table, ".csv");

		// As the export dialog sets it up for "CSV" and runs it off the UI thread.
		ExportActionForCsvTxt action = new ExportActionForCsvTxt();
		action.setFilePath(file.getPath());
		action.setDelimiter(",");
		action.setConnectionKey(connInfo.getConnectionKey());
		action.setSql("SELECT * FROM public." + table + " ORDER BY id");
		Thread thread = new Thread(action, "Export data");
		thread.start();

		List<String> messages = ObjectBrowserTestSupport.waitClosingMessages(() -> !thread.isAlive());

		// Exactly one closing message, the completion information, is expected. If the count
		// differs, the messages are shown in the failure.
		assertEquals(1, messages.size(), messages.toString());
		String csv = new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
		file.delete();
		return csv;
	}

	/** The same rows to the clipboard (the dialog's "Clipboard" with a delimiter): the clipboard holds them afterwards. */
	@Test
	void clipboardHoldsTheSelectedRows() throws Exception {
		ConnectionInfo connInfo = TestConnections.postgres();
		ObjectBrowserTestSupport.window();
		ObjectBrowserTestSupport.execute(connInfo, "DROP TABLE IF EXISTS ob_export_clip",
				"CREATE TABLE ob_export_clip (id integer, name varchar(20))",
				"INSERT INTO ob_export_clip VALUES (1, 'one'), (2, NULL)");
		// Putting known text on the clipboard first ensures the later assertion sees what the
		// export wrote, not text left from before.
		ClipBoard.transferTextToClipboard("before");

		ExportActionForClipboard action = new ExportActionForClipboard();
		action.setDelimiter(",");
		action.setConnectionKey(connInfo.getConnectionKey());
		action.setSql("SELECT * FROM public.ob_export_clip ORDER BY id");
		Thread thread = new Thread(action, "Export data");
		thread.start();

		List<String> messages = ObjectBrowserTestSupport.waitClosingMessages(() -> !thread.isAlive());

		assertEquals(1, messages.size(), messages.toString());
		assertEquals("id,name\r\n1,one\r\n2,(null)", ClipBoard.getClipboardText());
	}
}
