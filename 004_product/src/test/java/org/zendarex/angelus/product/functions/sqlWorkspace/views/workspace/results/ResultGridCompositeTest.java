/*
 * Checks that filling a ResultGridComposite in table mode -1 does not change the cell models
 * passed in: a right-aligned cell holding 42 must still report SWT.RIGHT afterwards.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.results;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.zendarex.angelus.product.TestPlatform;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.theme.ThemeManager;

/**
 * The row detail beside a result grid (Nebula grid mode) lists the selected row one column a line.
 */
class ResultGridCompositeTest {

	@Test
	void detailLeavesTheCellsOfTheResultGridAsTheyWere() throws Exception {
		TestPlatform.start();
		// The previous table mode is saved so that the finally block can restore it for the tests
		// that run later.
		int tableMode = ThemeManager.getInstance().getTableMode();
		ThemeManager.getInstance().setTableMode(-1);
		Shell shell = new Shell(Display.getDefault());
		try {
			DSGridCellModel number = new DSGridCellModel(SWT.RIGHT);
			number.setValue(42);
			new ResultGridComposite(shell, SWT.NONE).setRows(Arrays.asList("ANSWER"), Arrays.asList(number));
			assertEquals(SWT.RIGHT, number.getAlign());
		} finally {
			shell.dispose();
			// Restored after the shell is disposed, even when the assertion fails.
			ThemeManager.getInstance().setTableMode(tableMode);
		}
	}
}
