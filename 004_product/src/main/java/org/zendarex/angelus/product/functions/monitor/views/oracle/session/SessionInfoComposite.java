/*
 * Shows one row of a session grid as two name/value tables stacked in a vertical sash: session
 * attributes on top and the current wait on the bottom. When a selection event comes from a Grid,
 * widgetSelected passes it to loadSelectedRow. That method reads the selected row, or else the
 * first row, by column header. It sorts the cells into session and wait label/value lists, and
 * setViewerInput turns each pair of lists into two-element rows for the viewers. clearViewers
 * empties both tables.
 */
package org.zendarex.angelus.product.functions.monitor.views.oracle.session;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class SessionInfoComposite extends Composite implements SelectionListener {
	private GridTableViewer sessionViewer = null;
	private GridTableViewer waitViewer = null;
	/**
	 * Headers looked up in the source grid; their order sets the row order in the top table, and
	 * headers the grid lacks are skipped.
	 */
	private String[] sessionColumns = {
			"SID", "SERIAL#", "USERNAME", "LOGON_TIME", "OS PID", "PGA_USE_MEM(mb)", "LAST_CALL_ET", "SQL_ID", "SQL_CHILD_NUMBER", "PHYSICAL_READ", "LOGICAL_READ", "TOTAL_PARSE", "HARD_PARSE",
			};
	/**
	 * loadSelectedRow depends on these positions: indexes 2, 4 and 6 hold the text that names the
	 * values at 3, 5 and 7, so reordering breaks the pairing.
	 */
	private String[] waitColumns = {
			"EVENT", "SEQ#", "P1TEXT", "P1", "P2TEXT", "P2", "P3TEXT", "P3", "SECONDS_IN_WAIT"
			};

	public SessionInfoComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout detailLayout = new GridLayout();
		detailLayout.marginHeight = 0;
		detailLayout.marginWidth = 0;
		this.setLayout(detailLayout);
		this.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// Children fill the sash in creation order, so the first viewer made below is the top
		// pane.
		SashForm sashForm = new SashForm(this, SWT.VERTICAL|SWT.SMOOTH);
		sashForm.setLayout(new GridLayout(2, false));
		sashForm.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		sessionViewer = createViewer(sashForm);
		waitViewer = createViewer(sashForm);

		// The weights match the two panes in creation order, giving the session table 60 percent
		// and the wait table 40 percent; the array length must equal the number of sash children.
		sashForm.setWeights(new int[] {60, 40});
	}

	public void clearViewers() {
		// Each viewer is checked separately so a disposed grid is skipped without affecting the
		// other.
		if (sessionViewer != null && sessionViewer.getGrid() != null && !sessionViewer.getGrid().isDisposed()) {
			sessionViewer.setInput(null);
		}
		if (waitViewer != null && waitViewer.getGrid() != null && !waitViewer.getGrid().isDisposed()) {
			waitViewer.setInput(null);
		}
	}
	
	private GridTableViewer createViewer(Composite parent) {
		final GridTableViewer viewer = new GridTableViewer(parent, SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL);
		OptionManager.getInstance().getPreferenceListener().trackViewer(viewer);
		
		// Input is expected to be a List whose elements are the two-item rows built by
		// setViewerInput.
		viewer.setContentProvider(new ListContentProvider());
		viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getGrid(), (String)OptionManager.getInstance().getOption("KEY_DATE_TIME_FORMAT")));
		viewer.setItemCount(0);

		Grid grid = viewer.getGrid();
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(false);
		grid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		grid.addKeyListener(new GridCopyKeyListener());
		
		// The two columns line up with the label and value positions of each row list.
		GridColumn key = new GridColumn(grid, SWT.CENTER);
		key.setText(Messages2.nameColumn);
		key.setMoveable(false);
		key.setWidth(100);
		GridColumn value = new GridColumn(grid, SWT.CENTER);
		value.setText(Messages2.valueColumn);
		value.setMoveable(false);
		value.setWidth(150);
		ResourceFactory.applyGridColor(grid);

		return viewer;
	}

	public void loadSelectedRow(Grid grid) {
		int index = -1;
		// An empty source grid leaves both tables showing their previous content.
		if (grid.getItemCount() > 0) {
			GridColumn[] gridColumns = grid.getColumns();
			GridItem selectedItem = null;
			GridItem item = null;
			if (grid.getSelectionCount() > 0) {
				selectedItem = grid.getSelection()[0];
			} else {
				selectedItem = grid.getItem(0);
			}

			List<String> sessionLabels = new ArrayList();
			List<Object> sessionValues = new ArrayList();
			List<String> waitLabels = new ArrayList();
			List<Object> waitValues = new ArrayList();
			String columnName;
			String temps;
			int tempIndex;
			int jackpot = 0;
			// Each found header adds one label and one value, so the session lists always stay the
			// same length.
			for (int i=0; i<sessionColumns.length; i++) {
				columnName = sessionColumns[i];
				tempIndex = GridUtils.getColumnIndex(grid, columnName);
				if (tempIndex != -1) {
					sessionLabels.add(sessionColumns[i]);
					sessionValues.add(selectedItem.getText(tempIndex));
				}
			}
			
			for (int i=0; i<waitColumns.length; i++) {
				columnName = waitColumns[i];
				tempIndex = GridUtils.getColumnIndex(grid, columnName);
				if (tempIndex != -1) {
					// The text cell becomes the label for the following value cell; for example
					// P1TEXT "file#" and P1 "4" give the wait row file# | 4.
					if (i == 2 || i == 4 || i == 6) {
						// P1TEXT, P2TEXT, P3TEXT 의 값을 레이블로 사용
						waitLabels.add(selectedItem.getText(tempIndex));
					} else if (i == 3 || i == 5 || i == 7) {
						waitValues.add(selectedItem.getText(tempIndex));
					} else {
						waitLabels.add(waitColumns[i]);
						waitValues.add(selectedItem.getText(tempIndex));
					}
				}
			}
			
			setViewerInput(sessionViewer, sessionLabels, sessionValues);
			setViewerInput(waitViewer, waitLabels, waitValues);
		}
	}
	
	/**
	 * 레이블(key 값)에 따른 값 설정
	 */
	private void setViewerInput(GridTableViewer viewer, List<String> labels, List<Object> values) {
		// If a text column is present without its value column, the lists differ in length and
		// this viewer keeps its old rows.
		if (labels.size() != values.size()) {
			return;
		}
		
		List<List<Object>> input = new ArrayList<List<Object>>();
		List<Object> inputList = null; 
		for (int i=0; i<labels.size(); i++) {
			inputList = new ArrayList<Object>();
			inputList.add(labels.get(i));
			inputList.add(values.get(i));
			input.add(inputList);
		}
		viewer.setInput(input);
	}
	
	
	/**
	 * getElements casts the input to List and returns its rows as an array.
	 */
	private class ListContentProvider implements IStructuredContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			return ((List)inputElement).toArray();
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Events from other widget types are ignored.
		if (e.getSource() instanceof Grid) {
			loadSelectedRow((Grid)(e.getSource()));
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}
}
