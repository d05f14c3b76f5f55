/*
 * Shows a table's details in a dialog with two grid panes inside a sash. The left pane holds
 * skew-disparity counts and the right pane holds per-node card counts. Callers first pass the
 * query results to storeResults, which sorts each one by its query key into skewResult or
 * detailResult and reports failed or empty results in message boxes. They call setTitle next, then
 * open the dialog. When the dialog opens, configureShell reads the title, and createDialogArea
 * builds each grid from the stored results. The right pane is built only when detail rows exist.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.detail;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class TableDetailDialog extends Dialog {

	/** Grid viewer of SkewDisparity information. */
	private GridTableViewer skewViewer;

	/** SkewDisparity information. */
	private SqlResult skewResult;
	
	/** Grid viewer of database object's details. */
	private GridTableViewer detailViewer;

	/** ISqlResult of database object's details. */
	private SqlResult detailResult;

	/** Dialog title. */
	private String title;

	/**
	 * Constructor.
	 * 
	 * @param shell
	 *            Shell.
	 */
	public TableDetailDialog(Shell shell, int dialogStyle) {
		// Passing the caller's style after the super constructor replaces the style that Dialog
		// sets by default.
		super(shell);
		setShellStyle(dialogStyle);
	}

	// create dialog area.
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);

		// The sash's children sit side by side: the skew group first, then the details group if
		// one is built.
		SashForm sashForm = new SashForm(dialogArea, SWT.NONE);

		// One zero-margin, two-column layout object is shared by the sash and both groups.
		GridLayout gl = new GridLayout(2, false);
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginTop = 0;
		gl.marginBottom = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		sashForm.setLayout(gl);

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		sashForm.setLayoutData(gd);

		// create summary area.
		Group lGroup = new Group(sashForm, SWT.NONE);
		ResourceFactory.applyFont(lGroup, "BASE_TEXT_FONT");
		lGroup.setLayout(gl);
		lGroup.setLayoutData(gd);
		lGroup.setText(Messages2.skewDisparity);
		{
			skewViewer = new GridTableViewer(lGroup, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
			// Registers the viewer with the preference listener that OptionManager holds.
			OptionManager.getInstance().getPreferenceListener().addViewer(skewViewer);
			skewViewer.setContentProvider(new ResultContentProvider());
			skewViewer.setLabelProvider(new DSGridTableLabelProvider(skewViewer.getGrid()));
			// The four fixed columns are built before setInput. The content provider then finds a
			// non-zero column count and skips building columns from the result.
			createSkewColumns(skewViewer);

			Grid gd2 = skewViewer.getGrid();
			gd2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			gd2.setCellSelectionEnabled(true);
			gd2.setLinesVisible(true);
			gd2.setHeaderVisible(true);
			gd2.addKeyListener(new GridCopyKeyListener());
			ResourceFactory.applyGridColor(gd2);

			// skewResult stays null when its query failed, returned nothing or never arrived. In
			// that case getElements returns null.
			skewViewer.setInput(skewResult);
			// Columns are packed after the rows are loaded, so each width fits both the header and
			// the formatted values.
			packColumns(skewViewer.getGrid());
		}

		// create details area.
		if (detailResult != null && detailResult.getRows() != null) {
			// The details pane is built only when a details result was stored and has a non-null
			// row list. Otherwise the skew group fills the whole sash.
			Group rGroup = new Group(sashForm, SWT.NONE);
			ResourceFactory.applyFont(rGroup, "BASE_TEXT_FONT");
			rGroup.setLayout(gl);
			rGroup.setLayoutData(gd);
			rGroup.setText(Messages2.details);
			{
				detailViewer = new GridTableViewer(rGroup, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
				OptionManager.getInstance().getPreferenceListener().addViewer(detailViewer);
				detailViewer.setContentProvider(new ResultContentProvider());
				detailViewer.setLabelProvider(new DSGridTableLabelProvider(detailViewer.getGrid()));
				createDetailColumns(detailViewer);

				Grid gd2 = detailViewer.getGrid();
				gd2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				gd2.setCellSelectionEnabled(true);
				gd2.setLinesVisible(true);
				gd2.setHeaderVisible(true);
				gd2.addKeyListener(new GridCopyKeyListener());
				ResourceFactory.applyGridColor(gd2);

				detailViewer.setInput(detailResult);
				packColumns(detailViewer.getGrid());
			}

			// Gives the skew pane 75% and the details pane 25% of the sash width. Weights are set
			// only here, where the sash has both children.
			sashForm.setWeights(new int[] { 75, 25 });
		}

		// The theme colour and font go on the parent as well as on the dialog area.
		ResourceFactory.applyThemeCompositeColor(parent);
		ResourceFactory.applyFont(parent, "BASE_TEXT_FONT");

		return dialogArea;
	}

	/**
	 * Adjust the width of all columns.
	 * 
	 * @param grid
	 *            Grid control.
	 */
	private void packColumns(Grid grid) {
		int columnCount = grid.getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			GridColumn column = grid.getColumn(i);
			column.pack();
		}
	}

	/**
	 * Create columns for skew disparity information.
	 * 
	 * @param viewer
	 *            Grid viewer.
	 */
	private void createSkewColumns(GridTableViewer viewer) {
		Grid grid = viewer.getGrid();

		List<GridColumn> columns = new ArrayList<GridColumn>();
		String[] columnNames = new String[] { "TOTAL_COUNT", "MIN_COUNT", "MAX_COUNT", "DIFF_COUNT" };
		// Each pattern groups thousands and always shows at least one digit: 1234567 becomes
		// "1,234,567" and 0 becomes "0".
		String[] formats = new String[] { "#,###,###,###,##0", "#,###,###,###,##0", "#,###,###,###,##0", "#,###,###,###,##0", };
		SelectionListener listener = null;

		for (int i = 0; i < columnNames.length; i++) {
			GridColumn column = new GridColumn(grid, SWT.CENTER);
			column.setText(columnNames[i]);
			column.setResizeable(true);
			column.setMoveable(false);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());

			// Every skew format is non-null, so each skew column is right-aligned and formatted.
			if (formats[i] == null) {
				DSGridColumnModel model = new DSGridColumnModel(SWT.LEFT);
				model.setBackground(ColorFactory.getInstance().getColor("ColorTableLink"));
				column.setData(model);
			} else {
				DSGridColumnModel model = new DSGridColumnModel(SWT.RIGHT);
				model.setFormat(new DecimalFormat(formats[i]));
				column.setData(model);
			}

			column.pack();
			columns.add(column);
		}
	}

	/**
	 * Create columns for details(node, card).
	 * 
	 * @param viewer
	 *            Grid viewer.
	 */
	private void createDetailColumns(GridTableViewer viewer) {
		Grid grid = viewer.getGrid();

		List<GridColumn> columns = new ArrayList<GridColumn>();
		String[] columnNames = new String[] { "Node", "Card", };
		String[] formats = new String[] { null, "#,###,###,###,##0" };
		SelectionListener listener = null;

		// Add header event listener.
		GridHeaderEventListener headerEventListener = new GridHeaderEventListener(viewer, SWT.DOWN, false);
		// The header listener receives both mouse-down and mouse-up events on the details grid.
		grid.addListener(SWT.MouseUp, headerEventListener);
		grid.addListener(SWT.MouseDown, headerEventListener);

		for (int i = 0; i < columnNames.length; i++) {
			GridColumn column = new GridColumn(grid, SWT.CENTER);
			column.setText(columnNames[i]);
			column.setResizeable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());

			// The Node column has no format, so it is left-aligned. Card is right-aligned and uses
			// the thousands pattern.
			if (formats[i] == null) {
				DSGridColumnModel model = new DSGridColumnModel(SWT.LEFT);
				column.setData(model);
			} else {
				DSGridColumnModel model = new DSGridColumnModel(SWT.RIGHT);
				model.setFormat(new DecimalFormat(formats[i]));
				column.setData(model);
			}

			column.pack();
			columns.add(column);
		}
	}

	// configure Shell.
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);

		// The default size is used for centring and as the minimum size. configureShell runs when
		// the shell is created, so setTitle must be called before the dialog is opened.
		Point dialogDefaultSize = new Point(480, 300);
		shell.setText(this.title);
		shell.setMinimumSize(dialogDefaultSize);

		Point parentLoc = shell.getParent().getLocation();
		Point parentSize = shell.getParent().getSize();

		// Centres on the parent. With the parent at (100, 50) and sized 1280x720, x = 100 + (640 -
		// 240) = 500 and y = 50 + (360 - 150) = 260.
		int x = parentLoc.x + (parentSize.x / 2 - dialogDefaultSize.x / 2);
		int y = parentLoc.y + (parentSize.y / 2 - dialogDefaultSize.y / 2);

		shell.setLocation(x, y);
	}

	// create buttons.
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The only button is Close. It is mapped to CANCEL_ID, so closing returns the cancel code,
		// and because it is the default button, Enter also closes.
		createButton(parent, IDialogConstants.CANCEL_ID, Messages2.close, true);
		ResourceFactory.applyThemeCompositeColor(parent);
	}

	/**
	 * Stores the query results keyed by query id, reporting failed or empty ones.
	 */
	public void storeResults(HashMap resultMap) {
		// Keys are cast to String and values to SqlResult. Any key other than the skew-disparity
		// key counts as details, so with several such keys the last one iterated is kept.
		Set queryKeys = resultMap.keySet();

		for (Object object : queryKeys) {
			String queryKey = (String) object;
			SqlResult result = (SqlResult) resultMap.get(queryKey);

			String lblText = null;
			if (queryKey.equals("LUW.catalog.object.sql.Table.detail.SkewDisparity")) {
				lblText = Messages2.skewDisparity;
			} else {
				lblText = Messages2.details;
			}

			// A failed result shows an error box with the cause, prefixed by the pane name. The
			// matching field is left as it was.
			if (result.isException()) {
				Exception rethrow = result.getException();
				MessageDialog.openError(getShell(), Messages2.errorTitle, lblText + " " + Messages2.retrieveFailed, rethrow);
			} else if (result.isNull()) {
				MessageDialog.openInformation(getShell(), Messages2.informationTitle, Messages2.noData);
			} else {
				
				// store result.
				if (queryKey.equals("LUW.catalog.object.sql.Table.detail.SkewDisparity")) {
					skewResult = result;
				} else {
					detailResult = result;
				}
			}
		}
	}

	// ////////////////////////////////////////////////////////////////
	//
	// Inner class
	//
	// ////////////////////////////////////////////////////////////////
	private class ResultContentProvider implements IPropertyChangeListener, IStructuredContentProvider {

		/** Viewer. */
		private StructuredViewer viewer;

		/**
		 * Constructor.
		 */
		public ResultContentProvider() {
		}

		/**
		 * The viewer is captured on the first call and kept until dispose.
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

			// viewer.
			if (this.viewer == null) {
				this.viewer = (StructuredViewer) viewer;
			}

			// The same input set again, including null over null, changes nothing.
			if (oldInput == newInput) {
				return;
			}

			// create column.
			if (oldInput == null) {
				// Columns come from the result only on the first real input and only when the grid
				// has none yet. That means a first input must be an ISqlResult.
				ISqlResult isqlResult = (ISqlResult) newInput;
				Grid grid = (Grid) this.viewer.getControl();
				if (grid.getColumnCount() == 0) {
					addGridColumns((GridTableViewer) this.viewer, isqlResult.getColumnsArray());
				}
			}
		}

		/**
		 * Add grid columns.
		 * 
		 * @param viewer
		 *            Grid viewer.
		 * @param columnNames
		 *            Array of column name.
		 */
		private void addGridColumns(GridTableViewer viewer, Object[] columnNames) {
			// Builds left-aligned, movable columns titled by the result's column names, with
			// header mouse events sent to a new header listener.
			Grid grid = viewer.getGrid();

			// Add listeners for header.
			GridHeaderEventListener headerEventListener = new GridHeaderEventListener(viewer, SWT.DOWN, false);
			grid.addListener(SWT.MouseUp, headerEventListener);
			grid.addListener(SWT.MouseDown, headerEventListener);

			for (int i = 0; i < columnNames.length; i++) {
				GridColumn column = new GridColumn(grid, SWT.LEFT);
				column.setText((String) columnNames[i]);
				column.setMoveable(true);
				column.setHeaderRenderer(new DSGridHeaderRenderer());
				column.setCellRenderer(new DSGridCellRenderer());
			}
		}

		/**
		 * Releases the viewer so that a later inputChanged captures a new one.
		 */
		public void dispose() {
			this.viewer = null;
		}

		/**
		 * @param inputElement
		 *            ISqlResult
		 */
		@Override
		public Object[] getElements(Object inputElement) {
			Object[] elements = null;
			if (inputElement != null) {
				ISqlResult sqlResult = (ISqlResult) inputElement;
				// Each row object of the result becomes one grid row. A null input yields null,
				// not an empty array.
				elements = sqlResult.getRows().toArray();
			}
			return elements;
		}

		/**
		 * Preference changes need no action here.
		 */
		public void propertyChange(PropertyChangeEvent event) {
		}

	}

	/** Sets the dialog title to title. */
	public void setTitle(String title) {
		this.title = title;
	}
}
