package org.zendarex.angelus.product.workbench.run;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.TestPlatform;

/**
 * W6: a caller starts the program with "-args FILE", FILE holding a serialized String[] request
 * (here a catalog request for an open connection); the program reads it once and deletes it. The
 * request transactions' execute bodies are empty in this program, so reading and removing the file
 * is all the user sees. A file that holds no String[] is removed as well.
 */
class ProcessingRunParametersTest {

	@Test
	void requestFileIsReadOnceAndDeleted() throws Exception {
		TestPlatform.start();
		File dir = Files.createTempDirectory("runargs").toFile();
		File request = write(new File(dir, "catalog.args"), new String[] { "-catalog", "-ip", "127.0.0.1", "-port", "5432",
				"-db", "angelus_test", "-catalogid", "POSTGRES.catalog.object.Table", "-params", "SCHEMA=public,NAME=t1" });
		File other = write(new File(dir, "other.args"), "not a request");
		assertTrue(request.isFile() && other.isFile());

		new ProcessingRunParameters(new String[] { "-data", dir.getPath(), "-args", request.getPath(), "-args", other.getPath(), "-args" }).run();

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
