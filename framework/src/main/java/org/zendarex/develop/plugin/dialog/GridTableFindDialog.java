/*
 * Searches the cell texts of a Nebula Grid for the typed string and moves selection and focus to
 * the first match. Pressing Find stores the text in the static lastFind. find() then takes a start
 * cell from the focus cell or the selected row and walks the cells in row-major order, forward or
 * backward, wrapping once and skipping hidden columns. select() marks and scrolls to the hit.
 * setGrid must be called before Find, otherwise Find does nothing.
 */
package org.zendarex.develop.plugin.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A modeless window that finds text in the cells of a grid, row by row from the focused cell,
 * and selects the cell found.
 */
public class GridTableFindDialog extends Dialog {

	/**
	 * CLIENT_ID + 1 gives an id that does not clash with the standard JFace button ids handled by
	 * the base class.
	 */
	private static final int FIND_ID = IDialogConstants.CLIENT_ID + 1;

	/**
	 * Static, so it is shared by all instances and a newly opened dialog starts with the last
	 * searched text.
	 */
	private static String lastFind = "";

	private Grid grid = null;

	private Text findText;

	private Button forwardButton;

	private Button caseButton;

	private Button wholeButton;

	private Label statusLabel;

	public GridTableFindDialog(Shell parentShell) {
		super(parentShell);
		// Modeless, and open() returns at once, so the user can keep working in the grid between
		// searches.
		setShellStyle(SWT.DIALOG_TRIM | SWT.MODELESS);
		setBlockOnOpen(false);
	}

	public void setGrid(Grid grid) {
		this.grid = grid;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Find");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		((GridLayout) composite.getLayout()).numColumns = 2;
		new Label(composite, SWT.NONE).setText("Find:");
		findText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 220;
		findText.setLayoutData(data);
		findText.setText(lastFind);
		findText.selectAll();

		Composite options = new Composite(composite, SWT.NONE);
		options.setLayout(new GridLayout(2, false));
		GridData span = new GridData(SWT.FILL, SWT.CENTER, true, false);
		span.horizontalSpan = 2;
		options.setLayoutData(span);
		forwardButton = new Button(options, SWT.RADIO);
		forwardButton.setText("Forward");
		forwardButton.setSelection(true);
		// This button is not kept; the direction is read from forwardButton alone, because radios
		// in one composite exclude each other.
		new Button(options, SWT.RADIO).setText("Backward");
		caseButton = new Button(options, SWT.CHECK);
		caseButton.setText("Case sensitive");
		wholeButton = new Button(options, SWT.CHECK);
		wholeButton.setText("Whole cell");

		statusLabel = new Label(composite, SWT.NONE);
		GridData statusData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		statusData.horizontalSpan = 2;
		statusLabel.setLayoutData(statusData);
		applyDialogFont(composite);
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, FIND_ID, "&Find", true);
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == FIND_ID) {
			lastFind = findText.getText();
			find();
		} else if (buttonId == IDialogConstants.CLOSE_ID) {
			close();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	/** searches from the cell after (or before) the focused one, wrapping round once */
	private void find() {
		if (grid == null || grid.isDisposed() || lastFind.length() == 0) {
			return;
		}
		int rows = grid.getItemCount();
		// A grid without columns counts as one column per row, so the cell arithmetic below never
		// divides by zero.
		int columns = Math.max(grid.getColumnCount(), 1);
		int total = rows * columns;
		if (total == 0) {
			statusLabel.setText("String not found.");
			return;
		}
		boolean forward = forwardButton.getSelection();
		int start = startCell(columns, forward);
		// step starts at 1, so the start cell itself is checked last (step == total lands on it
		// again). Example: 3 rows by 4 columns gives total 12; focus on row 1, column 2 gives
		// start 6; forward visits 7 to 11, then 0 to 6, and backward visits 5 to 0, then 11 to 6.
		for (int step = 1; step <= total; step++) {
			// The double modulo keeps a backward cell in range: start 0, step 1 gives (-1 % 12 +
			// 12) % 12 = 11, the last cell.
			int cell = forward ? (start + step) % total : ((start - step) % total + total) % total;
			int row = cell / columns;
			int column = cell % columns;
			// Hidden columns still use up steps, so the loop still ends after exactly total steps.
			if (grid.getColumnCount() > 0 && !grid.getColumn(column).isVisible()) {
				continue;
			}
			GridItem item = grid.getItem(row);
			if (matches(item.getText(column))) {
				select(item, row, column);
				statusLabel.setText("");
				return;
			}
		}
		statusLabel.setText("String not found.");
	}

	private int startCell(int columns, boolean forward) {
		// As in select(), x is the column and y is the row.
		Point focus = grid.getFocusCell();
		if (focus != null && focus.x >= 0 && focus.y >= 0) {
			return focus.y * columns + focus.x;
		}
		int row = grid.getSelectionIndex();
		if (row >= 0) {
			// With only a row selected, forward starts just before that row's first cell and
			// backward just past its last, so the whole row is searched first; row 2 with 4
			// columns gives start 7 forward (first checked 8) or 12 backward (first checked 11).
			return row * columns + (forward ? -1 : columns);
		}
		// With no focus and no selection, forward checks cell 0 first; backward wraps from 0 to
		// the last cell.
		return forward ? -1 : 0;
	}

	private boolean matches(String value) {
		if (value == null) {
			return false;
		}
		String find = lastFind;
		// Without the case option both sides are lowercased with the default locale.
		if (!caseButton.getSelection()) {
			value = value.toLowerCase();
			find = find.toLowerCase();
		}
		// Whole cell requires equality after the optional lowercasing; otherwise any substring
		// match counts.
		return wholeButton.getSelection() ? value.equals(find) : value.indexOf(find) >= 0;
	}

	private void select(GridItem item, int row, int column) {
		// With cell selection on, only the hit cell is selected; otherwise its whole row is.
		if (grid.getCellSelectionEnabled()) {
			grid.setCellSelection(new Point(column, row));
		} else {
			grid.setSelection(row);
		}
		grid.setFocusItem(item);
		if (grid.getColumnCount() > 0) {
			grid.setFocusColumn(grid.getColumn(column));
			grid.showColumn(grid.getColumn(column));
		}
		grid.showItem(item);
	}
}
