/*
 * Shows the result of one SQL iterator run inside a one-column composite. receive takes an action
 * and its result set, builds or reuses a virtual Nebula grid, hands the rows to the shared
 * SQLIteratorResultModel and writes a row-count and timing line beneath the grid.
 * setModel(SQLIteratorResultModel) must be called before any result arrives, because
 * setModel(result, action) uses the model directly. The grid's content provider builds the column
 * headers from its first input, and a selection listener writes the sum, average, max and min of
 * the selected cells into the calculation label. Errors and DML outcomes appear as read-only text
 * instead, and a failed SELECT that still returned rows shows the grid and the error side by side.
 */
package org.zendarex.angelus.product.functions.sqlIterator.views.result;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlIterator.actions.ISQLIteratorSqlAction;
import org.zendarex.angelus.product.functions.sqlIterator.models.SQLIteratorResultModel;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.IResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.utils.sql.SQLString;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SQLIteratorResultSubComposite extends Composite implements
		ISqlActionTarget {

	/**
	 * Null until the first SELECT with rows; receive creates a new viewer when it is null, on an
	 * action's first run or for a new result tab, and on the success path also when its grid is
	 * disposed.
	 */
	private GridTableViewer resultViewer = null;
	/**
	 * Read-only message text; each createMessage call adds a new control and points this field at
	 * it.
	 */
	private Text resultText = null;
	
	private SQLIteratorResultModel model = null;
	
	/**
	 * Same object as this, kept so the inner selection listener can relayout the whole composite.
	 */
	private Composite self = null;

	private Composite bottomComposite;
	private Label msgLabel = null;
	private Label calLabel = null;
	
	/**
	 * The constructor sets this to false, so every grid branch guarded by it runs.
	 */
	private boolean isUsedNatTable = true;
	/**
	 * Last SQL hash passed through setModel; it is only recorded here.
	 */
	private int currentHash = -1;

	public SQLIteratorResultSubComposite(Composite parent, int style) {
		super(parent, style);

		
		//SWT Table 使用
		isUsedNatTable = false;

		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		self = this;
	}


	/**
	 * Adds a scrolling read-only text to the given parent, styled with the input colour and the
	 * base text font; a null error leaves the text empty.
	 */
	private void createMessage(Composite parent, String error) {

		resultText = new Text(parent, SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		resultText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		if (error != null) {
			resultText.setText(error);
		}
		ResourceFactory.applyInputColor(resultText);
		ResourceFactory.applyFont(resultText, "BASE_TEXT_FONT");

		resultText.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				// Ctrl+A selects the whole message
				if (((e.stateMask & SWT.CTRL) > 0) && e.keyCode == 97) {

					resultText.selectAll();
				}

			}

		});

	}

	/**
	 * Builds a virtual grid viewer with cell selection, row headers and the shared grid key
	 * listener, and registers it with the style manager. Dates are formatted with the
	 * KEY_DATE_TIME_FORMAT style option.
	 */
	private GridTableViewer createTableView(Composite parent) {
		GridTableViewer viewer = new GridTableViewer(parent, SWT.VIRTUAL | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);

		viewer.setContentProvider(new TimerSQLContentProvider());

		viewer.setLabelProvider(new DSGridTableLabelProvider(
				viewer.getGrid(),  (String)OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT")));
		// The grid starts with no items; rows appear only after setModel sets the input.
		viewer.setItemCount(0);

		Grid grid = viewer.getGrid();
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		grid.addKeyListener(new AdminGridKeyListener());
		ResourceFactory.applyGridColor(grid);
		
		return viewer;
	}
	
	/**
	 * Creates the bottom bar and its two labels on first use only, so later results reuse them.
	 * The left label reads, for example, "25" + the returned-rows text + the start time as a DB2
	 * timestamp + the elapsed time in brackets.
	 */
	private void createRowCntElapsed(int rowCnt, ISQLIteratorSqlAction action) {
		if (bottomComposite == null) {
			bottomComposite = new Composite(this, SWT.NONE);
			GridLayout layout = new GridLayout(2, false);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			layout.horizontalSpacing = 20;
			bottomComposite.setLayout(layout);
			bottomComposite.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		}
			
		long elapsed = action.getElapsed();
		long startTime = action.getStartTime();
		if (msgLabel == null) {
			msgLabel = new Label(bottomComposite, SWT.LEFT);
			msgLabel.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, false, false));
		}
		String elapsedTime = DateTimeUtil.getElapseString(elapsed, 3);
		setMessage(rowCnt + NLS_Constants.TEXT_ReturndRows + "      "
				+ DateTimeUtil.getDB2Timestamp(new Timestamp(startTime)) + " (" + elapsedTime + ")");
		
		if (calLabel == null) {
			calLabel = new Label(bottomComposite, SWT.RIGHT);
			calLabel.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		}
		// Every new result resets the right label to its hint text; the selection listener later
		// replaces it with totals.
		setCalculate("* " + NLS_Constants.TEXT_CalculateDesc);
		
		bottomComposite.layout();

	}
	
	private void setMessage(String message) {
		if (msgLabel != null) msgLabel.setText(message);
	}
	
	private void setCalculate(String calMessage) {
		if (calLabel != null) calLabel.setText(calMessage);
	}

	/**
	 * Stores the result and action in the model, lets the model merge the new rows, then feeds the
	 * model's grid data to the viewer. Running out of memory clears both the model result and the
	 * viewer input and reports the error in a dialog.
	 */
	public void setModel(IResultSetSqlResult result, ISQLIteratorSqlAction sqlAction) {
		boolean isPack = false;
		
		int sqlHashCode = sqlAction.getSqlHashCode();
		
		if (result != null) {
			isPack = true;
		}
		
		model.setResult(result);
		model.setAction(sqlAction);
		
		int resultCnt = result.getRows().size();
		
		if (sqlHashCode != currentHash) {
			currentHash = sqlHashCode;
		}
			
		if (!isUsedNatTable) {
			try {
				model.deltaCalculateResult();
				resultViewer.setInput(model.getGridModel());
				
				// The first column is only shown while there are no rows
				Grid grid = resultViewer.getGrid();
				// With 0 rows the first column stays visible, so the empty grid still shows a
				// column.
				if (grid.getColumnCount() > 0) {
					GridColumn column = grid.getColumn(0);
					if (resultCnt > 0) column.setVisible(false);
					else column.setVisible(true);
				}

			} catch(OutOfMemoryError e) {
				model.setResult(null);
				resultViewer.setInput(null);
				
				MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Insufficitent_Memory, 
						NLS_Constants.MESSAGE_ResultSubComposite_0 + " " + e.getMessage(), e);
				
			}
		
			// Column widths are fitted to content whenever a result object was given.
			if (isPack) GridUtils.packColumns(resultViewer.getGrid());
	
			
			// Totals for selected cells are computed by CellUtilSelectionChangedListener on each
			// selection change.
			resultViewer.addSelectionChangedListener(new CellUtilSelectionChangedListener());
		}
		
		
	}
	
	public SQLIteratorResultModel getModel() {
		return model;
	}
	
	

	/**
	 * Ignores anything other than an iterator action paired with a result-set result. An error
	 * result shows its message text; a successful one fills the grid and the bottom bar.
	 */
	public void receive(ISqlAction action, Object object){
		
		if ((action instanceof ISQLIteratorSqlAction)
				&& (object instanceof IResultSetSqlResult)) {

			ISQLIteratorSqlAction sqlAction = (ISQLIteratorSqlAction) action;
			
			IResultSetSqlResult result = (IResultSetSqlResult) object;
			int rowcnt = 0;
		
			if (result.isException()) {
				
				Composite parent = this;
				int sqlType = sqlAction.getSqlType();
				//SELECT 의 경우 Exception 이 있더라도 일부 ROW 를 가져온 경우라면 그에 대해 보여준다.
				if (sqlType == SQLString.TYPE_SELECT) {
					List rows = result.getRows();
					if (rows != null && rows.size() > 0) {
						
						SashForm sashForm = new SashForm(this, SWT.HORIZONTAL);
						sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
						
						parent = sashForm;
						
						if (!isUsedNatTable) {
							// A viewer is created inside the sash only when none exists, on the
							// action's first run or for a new result tab; otherwise the existing
							// viewer receives the partial rows.
							if (resultViewer == null || sqlAction.isResultAddTab() || sqlAction.isFirst()) {
								resultViewer = createTableView(parent);
								
								// The database kind from the action's connection is passed to the
								// label provider, which uses it when rendering values.
								ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(action.getConnectionKey());
								if (connInfo != null) {
									IBaseLabelProvider baseProvider = resultViewer.getLabelProvider();
									if (baseProvider instanceof DSGridTableLabelProvider) {
										((DSGridTableLabelProvider)baseProvider).setKindOfDB(connInfo.getKindOfDB());
									}
								}
							}

							setModel(result, sqlAction);
						}

					} 
				} 
				
				
				// parent is the sash form when partial rows were shown, so the error text sits to
				// the right of the grid; otherwise it is added straight into this composite. An
				// IllegalArgumentException gets a fixed wrong-type message instead of its own
				// text.
				Exception excp = result.getException();
				if (excp instanceof IllegalArgumentException) {
					createMessage(parent, NLS_Constants.MESSAGE_INCORRECT_TYPE_OF_VALUE);
				} else {
					createMessage(parent, excp.getMessage());
				}

			} else {
				List rows = result.getRows();
				if (rows != null) {
					rowcnt = result.getRows().size();
					
					if (!isUsedNatTable) {
						long startTime = System.currentTimeMillis();
						if (resultViewer == null || sqlAction.isFirst()  || sqlAction.isResultAddTab() 
								|| resultViewer.getGrid().isDisposed()) {
							
							resultViewer = createTableView(this);
						}
						long endTime = System.currentTimeMillis();
						
						// Only an action's first run calls initResultRows before the rows are
						// passed on.
						if (sqlAction.isFirst()) model.initResultRows();
						
						setModel(result, sqlAction);
					}

				
				}

				// Also runs when rows is null, then reporting 0 rows.
				createRowCntElapsed(rowcnt, sqlAction);
				
			}

		}
	}
	
	/**
	 * For an Integer result, e.g. 3 with message "UPDATE", shows the success text followed by "
	 * (UPDATE:3) "; any other result type produces an empty text control.
	 */
	public void DMLMessage(Object resultData, String message) {

		String messages = "";

		if (resultData instanceof Integer) {
			int cnt = ((Integer) resultData).intValue();
			messages = NLS_Constants.TEXT_ProcessedSuccessfully + " (" + message
					+ ":" + cnt + ") ";
		}
		
		createMessage(this, messages);

	}

	/**
	 * Returns the grid viewer when one exists, otherwise the message text, which is null if
	 * neither has been created.
	 */
	public Object getResultTableViewer() {
		Object control = null;
		if (resultViewer != null) {
			control = resultViewer;
		} else {
			control = resultText;
		}
		return control;
	}

	/**
	 * Adds one left-aligned, resizable column per header entry, each carrying a DSGridColumnModel
	 * that shows null cells as "(null)". The mouse listener registered on the grid handles header
	 * clicks.
	 */
	private void setGridHeader(Object[] header)  {

		if (header != null) {
			Grid grid = resultViewer.getGrid();

			GridHeaderEventListener listener = new GridHeaderEventListener(resultViewer, SWT.DOWN, false);
			grid.addListener(SWT.MouseUp, listener);
			grid.addListener(SWT.MouseDown, listener);
			for (int i = 0; i < header.length; i++) {
				GridColumn gridColumn = new GridColumn(grid, SWT.LEFT);

				String columnString = header[i].toString();
				gridColumn.setText(columnString);
				gridColumn.setResizeable(true);
				DSGridColumnModel columnModel = new DSGridColumnModel(SWT.NONE);
				columnModel.setNullValue("(null)");
				
				gridColumn.setData(columnModel);

			}

		}

	}

	/**
	 * Treats the viewer input as a SqlResult and returns its row list as the grid elements.
	 */
	private class TimerSQLContentProvider implements IStructuredContentProvider {
		private StructuredViewer viewer;

		public Object[] getElements(Object inputElement) {

			SqlResult result = (SqlResult) inputElement;
			
			return result.getRows().toArray();

		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if (viewer == null)
				this.viewer = (StructuredViewer) viewer;

			// Build the column headers on the first input only
			if (oldInput != newInput) {
				// Columns are created only when input goes from null to a result, so later inputs
				// on the same viewer keep the existing headers.
				if (oldInput == null) {

					SqlResult result = (SqlResult) newInput;
					setGridHeader(result.getColumnsArray());

				}
			}

		}

	}

	

	/**
	 * Sums, averages and finds the extremes of the selected cells and writes them to the
	 * calculation label, or clears the label when nothing numeric is found.
	 */
	private class CellUtilSelectionChangedListener implements
			ISelectionChangedListener {

		public void selectionChanged(SelectionChangedEvent event) {
			
			Double sum = null;
			Double avg = null;
			Double max = null;
			Double min = null;
			int maxScale = 0;
			
			GridTableViewer tableViewer = (GridTableViewer) event.getSource();
			Grid grid = tableViewer.getGrid();
			Point[] cellSelection = grid.getCellSelection();
			if (cellSelection != null) {
				
				// Cell points use x as the column index; each column is recorded once, with its
				// header text kept for the elapsed-column check.
				ArrayList<Integer> pointList = new ArrayList<Integer>();
				ArrayList<String> colList = new ArrayList<String>();
				for (int i = 0; i < cellSelection.length; i++) {
					int x = cellSelection[i].x;
					if (pointList.indexOf(x) < 0) {
						pointList.add(x);
						colList.add(grid.getColumn(x).getText());
					}
				}

				// Each selected element is a row list, read at every selected column index.
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				Iterator iter = selection.iterator();
				while (iter.hasNext()) {
					List list = (List) iter.next();

					for (int i = 0; i < pointList.size(); i++) {
						int scale = 0;
						Object obj = list.get(pointList.get(i));

						// Integral types use scale 0 and BigDecimal keeps its own scale; the
						// largest scale decides how many decimals are shown.
						if (obj instanceof Number) {
							if (obj instanceof Short || obj instanceof Integer || obj instanceof Long) {
								scale = 0;
							} else if (obj instanceof BigDecimal) {
								scale = ((BigDecimal)obj).scale();
							}
							
							if (maxScale < scale) maxScale = scale;
							
							// Values are converted through their string form, so BigDecimal
							// precision beyond double is lost.
							Double num = Double.parseDouble(obj.toString());
							
							if (sum == null) sum = 0D; 
							if (avg == null) avg = 0D; 
							
							if (max == null) max = num;
							if (min == null) min = num;
							
							if (max < num) max = num;
							if (min > num) min = num;
							
							sum += num;
							avg += num;
						} else if (obj != null) {
							
							// Only the elapsed column holds numeric text; any other text cancels the calculation
							if (!colList.get(i).equals("<" + NLS_Constants.LABEL_Elapsed + ">")) {
								sum = null;
								avg = null;
								max = null;
								min = null;
								break;
							}
							
							
							// Text in the elapsed column is parsed as a decimal, so "1.250" gives
							// scale 3.
							BigDecimal temp = new BigDecimal((String)obj);
							scale = temp.scale();
							
							if (maxScale < scale) maxScale = scale;
							
							Double num = Double.parseDouble(temp.toString());
							
							if (sum == null) sum = 0D; 
							if (avg == null) avg = 0D; 
							
							if (max == null) max = num;
							if (min == null) min = num;
							
							if (max < num) max = num;
							if (min > num) min = num;
							
							sum += num;
							avg += num;
						} 
					}
				}
			}
			
			// All four totals are set together, so checking each confirms that at least one value
			// was added.
			if (sum != null && avg != null && max != null && min != null) {
				if (cellSelection != null) {
					// The average divides by every selected cell, including null ones: 10 and 2.5
					// with one null cell gives 12.5 / 3 = 4.1666.
					if (cellSelection.length  != 0) avg = avg / cellSelection.length;
				}
				
				// Digits are grouped in threes, with up to maxScale optional decimals. With
				// maxScale 1 the average 4.1666 prints as 4.2; with maxScale 0 any fraction is
				// rounded away. Separators follow the default locale.
				StringBuffer formatSb = new StringBuffer("###,###,###,###,###,###,###");
				if (maxScale > 0) {
					formatSb.append(".");
					for (int i = 0; i < maxScale; i++) {
						formatSb.append("#");
					}
				}
				DecimalFormat decFormat = new DecimalFormat(formatSb.toString());
				
				StringBuffer calSb = new StringBuffer("SUM:");
				calSb.append(decFormat.format(sum));
				calSb.append("  AVG:");
				calSb.append(decFormat.format(avg));
				calSb.append("  MAX:");
				calSb.append(decFormat.format(max));
				calSb.append("  MIN:");
				calSb.append(decFormat.format(min));
				
				setCalculate(calSb.toString());
			} else {
				setCalculate("");
			}
			
			self.layout();
		}

	}

	public void setModel(SQLIteratorResultModel model) {
		this.model = model;
	}

}
