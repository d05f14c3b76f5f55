/*
 * Calls SaveToCsv directly with two results. One is a grid result, a map of column names and row
 * lists; the other is a plan result passed as plain text. The whole file is then compared exactly.
 * run ends with IllegalStateException when it tries to show its outcome dialog, but by then the
 * file and the remembered folder are already written.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.TestPlatform;

/**
 * "Save CSV" of the workspace writes the SQL and each result tab (grid rows or plan text)
 * to the chosen file, as ObjectComposite hands them to SaveToCsv.
 */
class SaveToCsvTest {

	@Test
	void writesTheSqlAndEveryResultTab() throws Exception {
		TestPlatform.start();
		File file = new File(Files.createTempDirectory("savecsv").toFile(), "result.csv");

		HashMap grid = new HashMap();
		grid.put("COLUMNS", Arrays.asList("ID", "NAME", "NOTE"));
		List items = new ArrayList();
		// A null cell is written as the quoted text "(null)".
		items.add(new ArrayList(Arrays.asList(Integer.valueOf(1), "one", null)));
		// Embedded quotes are doubled: a "b" becomes "a ""b""".
		items.add(new ArrayList(Arrays.asList(Integer.valueOf(1000), "a \"b\"", "x")));
		grid.put("ITEMS", items);

		// The last argument is the quote character; the CRLF inside the SQL comes out as a single
		// LF within the quoted SQL.
		SaveToCsv save = new SaveToCsv(file.getPath(), "select *\r\nfrom t", Arrays.asList("Result 1", "Plan"),
				Arrays.asList(grid, "1  Seq Scan on t"), "\"");
		// The outcome is then shown in a dialog of the workbench, which the test does not start.
		assertThrows(IllegalStateException.class, save::run);
		// The folder of the file is remembered under "RunnerFilePath".
		assertEquals(file.getParent(), PluginInstance.getInstance().getFilePath("RunnerFilePath"));

		String csv = new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
		// Numbers are left unquoted and strings quoted; each section ends in a blank line, and the
		// plan text is written as it is.
		assertEquals("SQL :\r\n\"select *\nfrom t\"\r\n\r\n"
				+ "Result 1 : \r\n\"ID\",\"NAME\",\"NOTE\"\r\n1,\"one\",\"(null)\"\r\n1000,\"a \"\"b\"\"\",\"x\"\r\n\r\n"
				+ "Plan : \r\n1  Seq Scan on t\r\n\r\n", csv);
	}
}
