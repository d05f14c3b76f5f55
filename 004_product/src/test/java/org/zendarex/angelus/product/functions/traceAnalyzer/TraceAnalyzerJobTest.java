/*
 * Tests TraceAnalyzerAction on a local trace file and the TraceAnalyzer tab that shows its result.
 * parse runs the action synchronously; its result goes to addTab, and the tests then walk the
 * selected tab's widget tree with find and read grid columns by header text with column. The first
 * Grid in tree order is taken as the SQL list. A plain text file checks the failure path, where
 * the action reports an exception instead of a result.
 */
package org.zendarex.angelus.product.functions.traceAnalyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.HostWindow;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.TestPlatform;
import org.zendarex.angelus.product.functions.traceAnalyzer.actions.TraceAnalyzerAction;
import org.zendarex.angelus.product.functions.traceAnalyzer.views.TraceAnalyzer;
import org.zendarex.angelus.product.functions.traceAnalyzer.views.TraceAnalyzerResultComposite;

/**
 * A local trace file is parsed by TraceAnalyzerAction, as the tab's Open does, and the
 * trace analyzer's result tab shows the SQL list, the wait events and the tkprof report.
 */
class TraceAnalyzerJobTest {

	/**
	 * Depth-first and pre-order: a control is added before its children, so the list follows
	 * widget tree order and get(0) is the first match from the top. The caller's list is filled
	 * and returned.
	 */
	static <T> List<T> find(Control control, Class<T> type, List<T> found) {
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				find(child, type, found);
		return found;
	}

	/**
	 * The header must match exactly. If several columns share a header, their values are appended
	 * one after another; with no match the list is empty. Cell texts are trimmed before they are
	 * compared.
	 */
	static List<String> column(Grid grid, String header) {
		List<String> values = new ArrayList<String>();
		for (int c = 0; c < grid.getColumnCount(); c++)
			if (header.equals(grid.getColumn(c).getText()))
				for (int i = 0; i < grid.getItemCount(); i++)
					values.add(grid.getItem(i).getText(c).trim());
		return values;
	}

	static TraceAnalyzerAction parse(File file) {
		TraceAnalyzerAction action = new TraceAnalyzerAction();
		action.setLocalFile(true);
		action.setFile(file);
		// The action runs on the calling thread, so its result or exception is ready as soon as
		// parse returns.
		action.run();
		return action;
	}

	@Test
	void openedTraceShowsStatementsWaitsAndReport() throws Exception {
		TestPlatform.start();
		// Converting the URI with new File works only while the resource is a plain file on disk,
		// not an entry inside a jar.
		File trace = new File(getClass().getResource("/trace/two_statements.trc").toURI());
		Shell shell = new Shell(Display.getDefault());
		try {
			HostWindow.install(shell);
			TraceAnalyzerAction action = parse(trace);
			assertFalse(action.isException(), String.valueOf(action.getException()));

			TraceAnalyzer analyzer = new TraceAnalyzer(shell, SWT.NONE);
			analyzer.addTab(trace.getName(), action, action.getResult());
			TraceAnalyzerResultComposite tab = analyzer.getSelectTab();

			List<Grid> grids = find(tab, Grid.class, new ArrayList<Grid>());
			List<String> sqlIds = column(grids.get(0), "SQLID");
			// Sorting makes the check independent of the order in which the grid lists the
			// statements.
			assertEquals(List.of("abc123def4567", "xyz987uvw6543"), sqlIds.stream().sorted().toList());
			// Every cell of every grid is searched, because the test does not fix which grid lists
			// the wait events.
			boolean waitListed = false;
			for (Grid grid : grids)
				for (int i = 0; i < grid.getItemCount(); i++)
					for (int c = 0; c < grid.getColumnCount(); c++)
						waitListed |= grid.getItem(i).getText(c).contains("SQL*Net message from client");
			assertTrue(waitListed, "wait event listed");

			String report = "";
			// The texts of all styled text widgets in the tab are joined, so the report is found
			// wherever the tab places it.
			for (StyledText text : find(tab, StyledText.class, new ArrayList<StyledText>()))
				report += text.getText();
			assertTrue(report.contains("SELECT NAME FROM EMP WHERE ID=1"), report);
			assertTrue(report.contains("OVERALL TOTALS FOR ALL STATEMENTS"), report);
		} finally {
			shell.dispose();
		}
	}

	/** A wait event seen twice (1500 and 500 microseconds) counts with both times in the SQL list's total wait. */
	@Test
	void sqlListTotalsEveryWaitOfAStatement() throws Exception {
		TestPlatform.start();
		File trace = new File(getClass().getResource("/trace/two_statements.trc").toURI());
		Shell shell = new Shell(Display.getDefault());
		try {
			HostWindow.install(shell);
			TraceAnalyzerAction action = parse(trace);
			TraceAnalyzer analyzer = new TraceAnalyzer(shell, SWT.NONE);
			analyzer.addTab(trace.getName(), action, action.getResult());
			Grid sqlList = find(analyzer.getSelectTab(), Grid.class, new ArrayList<Grid>()).get(0);
			List<String> sqlIds = column(sqlList, "SQLID");
			List<String> waits = column(sqlList, NLS_Constants.TEXT_Total_WaitElapsed);
			// Both values are looked up at the row index of the same SQLID, so row order does not
			// matter. They are compared as the grid's trimmed text, which makes the six-decimal
			// format part of the check.
			assertEquals("3", column(sqlList, NLS_Constants.TEXT_Total_WaitCount).get(sqlIds.indexOf("abc123def4567")));
			assertEquals("0.002003", waits.get(sqlIds.indexOf("abc123def4567")));
		} finally {
			shell.dispose();
		}
	}

	/** A file that is not a trace gives no tab: the action reports an unknown format. */
	@Test
	void fileWithoutTraceLinesIsAnUnknownFormat() throws Exception {
		TestPlatform.start();
		// A temporary file is used; the finally block deletes it.
		File file = Files.createTempFile("notes", ".txt").toFile();
		Files.writeString(file.toPath(), "just some notes\nnothing traced here\n");
		Shell shell = new Shell(Display.getDefault());
		try {
			HostWindow.install(shell);
			TraceAnalyzerAction action = parse(file);
			assertTrue(action.isException());
			// The message must match exactly, including the trailing period.
			assertEquals("UnknownDocumentFormat.", action.getException().getMessage());
		} finally {
			shell.dispose();
			file.delete();
		}
	}
}
