package org.zendarex.angelus.product.functions.traceAnalyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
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
import org.zendarex.angelus.product.functions.traceAnalyzer.actions.TraceAnalyzerAction;
import org.zendarex.angelus.product.functions.traceAnalyzer.views.TraceAnalyzer;
import org.zendarex.angelus.product.functions.traceAnalyzer.views.TraceAnalyzerResultComposite;

/**
 * Job R1: a local trace file is parsed by TraceAnalyzerAction, as the tab's Open does, and the
 * result tab of the trace analyzer shows the SQL list, the wait events and the tkprof text.
 */
class TraceAnalyzerJobTest {

	private static <T> void find(Control control, Class<T> type, List<T> found) {
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				find(child, type, found);
	}

	private static List<String> column(Grid grid, String header) {
		int index = -1;
		for (int i = 0; i < grid.getColumnCount(); i++)
			if (header.equals(grid.getColumn(i).getText()))
				index = i;
		List<String> values = new ArrayList<String>();
		for (int i = 0; index >= 0 && i < grid.getItemCount(); i++)
			values.add(grid.getItem(i).getText(index).trim());
		return values;
	}

	@Test
	void openedTraceShowsStatementsWaitsAndReport() throws Exception {
		File trace = new File(getClass().getResource("/trace/two_statements.trc").toURI());
		TraceAnalyzerAction action = new TraceAnalyzerAction();
		action.setLocalFile(true);
		action.setFile(trace);
		action.run();
		assertFalse(action.isException(), String.valueOf(action.getException()));

		Shell shell = new Shell(Display.getDefault());
		try {
			TraceAnalyzer analyzer = new TraceAnalyzer(shell, SWT.NONE);
			analyzer.addTab(trace.getName(), action, action.getResult());
			TraceAnalyzerResultComposite tab = analyzer.getSelectTab();

			List<Grid> grids = new ArrayList<Grid>();
			find(tab, Grid.class, grids);
			List<String> sqlIds = column(grids.get(0), "SQLID");
			assertEquals(2, sqlIds.size(), sqlIds.toString());
			assertTrue(sqlIds.contains("abc123def4567") && sqlIds.contains("xyz987uvw6543"), sqlIds.toString());

			boolean waitShown = false;
			for (Grid grid : grids)
				for (int i = 0; i < grid.getItemCount(); i++)
					for (int c = 0; c < grid.getColumnCount(); c++)
						waitShown |= grid.getItem(i).getText(c).contains("SQL*Net message from client");
			assertTrue(waitShown, "wait event listed");

			List<StyledText> texts = new ArrayList<StyledText>();
			find(tab, StyledText.class, texts);
			String report = "";
			for (StyledText text : texts)
				report += text.getText();
			assertTrue(report.contains("SELECT NAME FROM EMP WHERE ID=1"), report);
			assertTrue(report.contains("OVERALL TOTALS FOR ALL STATEMENTS"), report);
		} finally {
			shell.dispose();
		}
	}
}
