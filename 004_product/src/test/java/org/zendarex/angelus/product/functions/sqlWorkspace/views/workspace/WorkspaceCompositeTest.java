/*
 * Builds a WorkspaceComposite in a bare shell, adds two editor tabs, points its model at a file in
 * a fresh temp directory and saves. It then reads the raw bytes back to check the layout. The
 * first 100 bytes are a right-trimmed header of the form "#BINARY_POS:" plus a length, and the
 * text of that length starts at byte 100.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.TestConnections;
import org.zendarex.develop.framework.util.StringUtils;

/**
 * "Save workspace" writes every editor tab of the workspace (title, tab id, SQL, memo) to
 * the .wksp file after a 100-byte header that gives the length of that text, the layout
 * SQLWorkspace reads back when the file is opened.
 */
class WorkspaceCompositeTest {

	@Test
	void savesTheTabsOfTheWorkspace() throws Exception {
		ConnectionInfo connInfo = TestConnections.postgres();
		File file = new File(Files.createTempDirectory("wksp").toFile(), "work.wksp");
		Shell shell = new Shell(Display.getDefault());
		try {
			shell.setLayout(new FillLayout());
			WorkspaceComposite workspace = new WorkspaceComposite(shell, SWT.NONE);
			workspace.setPropertyChangeDelegator(new PropertyChangeSupport(workspace));
			workspace.setConnectionKey(connInfo.getConnectionKey());
			// The second tab has an empty memo, which must come out as an empty line between the
			// memo tag and the closing workspace tag.
			workspace.addInputTab("First", "select 1;\nselect 2", "memo one", (String) null, null);
			workspace.addInputTab("Second", "select 3", "", (String) null, null);
			// The model's file path is what the save writes to; processSaveWorkspaces returns that
			// path, which is asserted.
			workspace.getModel().setFilePath(file.getPath());

			assertEquals(file.getPath(), workspace.processSaveWorkspaces("work", false));
		} finally {
			// The shell is disposed before the file is read; the save has already returned its
			// path by then.
			shell.dispose();
		}

		byte[] bytes = Files.readAllBytes(file.toPath());
		// The 100-byte header is decoded with the default charset and its padding removed by
		// rtrim, leaving for example "#BINARY_POS:187".
		String header = StringUtils.rtrim(new String(bytes, 0, 100));
		assertTrue(header.startsWith("#BINARY_POS:"), header);
		// split(":")[1] takes the number after the marker, e.g. "#BINARY_POS:187" gives 187 bytes
		// of text from offset 100.
		int length = Integer.parseInt(header.split(":")[1]);
		String text = new String(bytes, 100, length);
		// (?s) lets . span newlines; the generated tab id is matched with \S+, and everything
		// between the second title and its SQL (its tab id) with .*, while titles, SQL, memos and
		// tag order are pinned exactly, including the leading newline.
		assertTrue(text.matches("(?s)\n<workspace>\n<ANGELUS-TITLE------>\nFirst\n<ANGELUS-TABID------>\n\\S+\n"
				+ "<ANGELUS-SQLNOTE------>\nselect 1;\nselect 2\n<ANGELUS-MEMO------>\nmemo one\n"
				+ "<ANGELUS-TITLE------>\nSecond\n.*<ANGELUS-SQLNOTE------>\nselect 3\n<ANGELUS-MEMO------>\n\n</workspace>\n"), text);
	}
}
