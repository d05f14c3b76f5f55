/*
 * Runs the iterator twice on PostgreSQL, then checks three ways its output leaves the view. First
 * the history entry, then the DDE export, which fails without a workbench. Last, a workbook that
 * SaveToExcel writes from models built the way excelSave builds them. The workbook is read back
 * with jxl only after the shell is disposed and the writer has produced the file.
 */
package org.zendarex.angelus.product.functions.sqlIterator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.HostWindow;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserTestSupport;
import org.zendarex.angelus.product.functions.sqlIterator.views.SQLIterator;
import org.zendarex.angelus.product.functions.sqlIterator.views.SQLIteratorComposite;
import org.zendarex.angelus.product.functions.sqlIterator.views.result.SQLIteratorResultSubComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.TestConnections;
import org.zendarex.angelus.product.functions.sub.SaveToExcel;
import org.zendarex.angelus.product.functions.sub.SaveToExcelModel;
import org.zendarex.angelus.product.functions.sub.sqlHistory.HistorySQL;
import org.zendarex.develop.plugin.tabsash.TabComposite;

import jxl.Sheet;
import jxl.Workbook;

/**
 * After the SQL Iterator ran a SELECT (twice here), its SQL is in the connection's history
 * under "SQL Iterator" (the history dialog's list), and its results go to Excel: live by DDE (on a
 * machine without Excel the export stops with a message), or as a workbook file written through
 * jxl by SaveToExcel, one sheet of connection details and one per result tab.
 */
class SQLIteratorSaveTest {

	@Test
	void resultsGoToHistoryAndToAnExcelWorkbook() throws Exception {
		ConnectionInfo connInfo = TestConnections.postgres();
		// The SQL comment makes the text unique, so a history match can only come from this test,
		// not from another test's identical SELECT.
		String sql = "select 40 + 2 as answer /* iterator save */";
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		// A new temporary directory each time, so a file left by an earlier run cannot satisfy the
		// length wait.
		File file = new File(Files.createTempDirectory("iterxls").toFile(), "iterator.xls");
		try {
			HostWindow.install(shell);
			SQLIterator iterator = new SQLIterator(shell, SWT.BORDER);
			iterator.setPropertyChangeDelegator(new PropertyChangeSupport(iterator));
			iterator.setConnInfo(connInfo);
			// Two executions one second apart; the wait below expects two grid rows, one per
			// execution.
			iterator.getModel().setLoopCount(2);
			iterator.getModel().setLoopInterval(1);
			SQLIteratorComposite tab = iterator.addTab("answer", sql, null, null, null, false);
			tab.sqlRun();
			// Only the result tab folder is searched, so rows() sees result grids alone.
			TabComposite results = tab.getResultComposite().getResultTabFolder();
			// Waits for both the stop of the run and both executions in the grid before reading
			// history and exporting.
			ObjectBrowserTestSupport.waitUntil(() -> tab.isStop() && SQLIteratorJobTest.rows(results).size() == 2);
			ObjectBrowserTestSupport.settle();

			// History entries for the iterator, found by its location label; each entry is a raw
			// HashMap keyed by column names such as SQL_ORIGIN.
			List<HashMap> history = new HistorySQL(connInfo.getConnectionKey()).getSqlByLocation(NLS_Constants.TOOLTIP_SQL_ITERATOR);
			// anyMatch because the history also holds earlier runs; the list is printed when the
			// assert fails.
			assertTrue(history.stream().anyMatch(run -> sql.equals(run.get("SQL_ORIGIN"))), history.toString());

			// the tool bar's Excel button: DDE, which needs Excel on Windows; the message it then
			// gives is a dialog of the workbench, which the test has not
			assertThrows(IllegalStateException.class, iterator::excelSaveAsDDE);

			// SQLIterator.excelSave after its file dialog: the result tabs, by title
			LinkedHashMap<String, SaveToExcelModel> data = new LinkedHashMap<String, SaveToExcelModel>();
			for (int i = 0; i < results.getItemCount(); i++) {
				// Each result tab holds a SashForm whose first child is the result sub-composite;
				// a change in that layout makes these casts throw ClassCastException.
				SashForm sash = (SashForm) results.getItem(i).getControl();
				SQLIteratorResultSubComposite sub = (SQLIteratorResultSubComposite) sash.getChildren()[0];
				SaveToExcelModel model = new SaveToExcelModel();
				model.setSqlResultData((GridTableViewer) sub.getResultTableViewer());
				// Keyed by tab title; the LinkedHashMap keeps tab order, which the sheets then
				// follow.
				data.put(results.getItem(i).getText(), model);
			}
			SaveToExcel save = new SaveToExcel("SQLIterator Export", file.getPath(), sql, data);
			// These connection details land on the information sheet, checked below through the IP
			// line.
			save.setIPAddress(connInfo.getIpAddress());
			save.setPort(connInfo.getPort());
			save.setDatabase(connInfo.getDatabase());
			save.setUser(connInfo.getUser());
			save.run();
			// The file is polled until it has content; the extra half second lets writing finish
			// before the workbook is opened.
			ObjectBrowserTestSupport.waitUntil(() -> file.length() > 0);
			Thread.sleep(500);
		} finally {
			ObjectBrowserTestSupport.settle();
			shell.dispose();
		}

		Workbook workbook = Workbook.getWorkbook(file);
		try {
			// one result tab for the run, its grid one row per execution
			assertEquals(Arrays.asList(NLS_Constants.DIALOG_Information, "Result(1)"), Arrays.asList(workbook.getSheetNames()));
			List<String> info = new ArrayList<String>();
			Sheet main = workbook.getSheet(0);
			// Only column 0 of each row is read.
			for (int r = 0; r < main.getRows(); r++) info.add(main.getCell(0, r).getContents());
			assertTrue(info.contains(NLS_Constants.TEXT_IP + " : 127.0.0.1"), info.toString());
			assertTrue(info.contains(sql), info.toString());
			Sheet result = workbook.getSheet("Result(1)");
			List<String> rows = new ArrayList<String>();
			for (int r = 0; r < result.getRows(); r++) {
				StringBuilder row = new StringBuilder();
				for (int c = 0; c < result.getColumns(); c++) row.append(result.getCell(c, r).getContents()).append('|');
				rows.add(row.toString());
			}
			// A header row plus one row per execution: 1 + 2 = 3.
			assertEquals(3, rows.size(), rows.toString());
			assertTrue(rows.get(0).contains("answer|"), rows.toString());
			assertTrue(rows.get(1).contains("|42|") && rows.get(2).contains("|42|"), rows.toString());
		} finally {
			// Closed in finally so the workbook is released even when an assert fails.
			workbook.close();
		}
	}
}
