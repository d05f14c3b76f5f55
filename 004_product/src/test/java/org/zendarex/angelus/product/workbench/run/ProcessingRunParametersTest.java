/*
 * Starts the platform and a window, then writes two serialized files into a temporary folder. It
 * runs ProcessingRunParameters on a thread of its own with -data and three -args options, closing
 * every message dialog until that thread ends. It then checks that exactly one Information dialog
 * appeared and that both files are gone.
 */
package org.zendarex.angelus.product.workbench.run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.TestPlatform;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserTestSupport;

/**
 * A caller starts the program with "-args FILE", FILE holding a serialized String[] request
 * (here a catalog request for a database that is not connected); the program reads it once, deletes
 * it and hands the request to its transaction, which tells the user that there is no such
 * connection. A file that holds no String[] is removed as well.
 */
class ProcessingRunParametersTest {

	@Test
	void requestFileIsReadOnceAndDeleted() throws Exception {
		TestPlatform.start();
		ObjectBrowserTestSupport.window();
		File dir = Files.createTempDirectory("runargs").toFile();
		File request = write(new File(dir, "catalog.args"), new String[] { "-catalog", "-ip", "127.0.0.1", "-port", "5432",
				"-db", "not_connected", "-catalogid", "POSTGRES.catalog.object.Table", "-params", "SCHEMA=public,NAME=t1" });
		// A plain String rather than a String[], so this file is not taken as a request.
		File other = write(new File(dir, "other.args"), "not a request");
		assertTrue(request.isFile() && other.isFile());

		// The last -args has no file after it; the single title in the expected list shows that
		// neither it nor the other file adds a dialog.
		Thread thread = new Thread(new ProcessingRunParameters(new String[] { "-data", dir.getPath(), "-args", request.getPath(), "-args", other.getPath(), "-args" }));
		thread.start();
		List<String> titles = ObjectBrowserTestSupport.waitClosingMessages(() -> !thread.isAlive());

		assertEquals(List.of(NLS_Constants.DIALOG_Information), titles);
		assertFalse(request.exists());
		assertFalse(other.exists());
	}

	private static File write(File file, Object content) throws Exception {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(content);
		}
		return file;
	}
}
