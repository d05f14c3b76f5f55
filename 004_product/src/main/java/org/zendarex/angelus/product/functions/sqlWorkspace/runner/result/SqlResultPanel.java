/*
 * Shows the outcome of one SQL run inside a composite: a NatTable of rows, an error, update-count
 * or no-result text, and optionally a syntax-highlighted copy of the SQL beside it in a horizontal
 * sash. The entry point is receive. A run action's result builds the widgets, and showResult
 * stores that result and action in resultModel, where the fetch, count and SQL-pane methods read
 * them later. When a NatTable next listener's performNext fires, fetchNext runs a reused
 * SqlNextFetchAction through ThreadDispatcher.async, with the volatile fetching flag preventing
 * overlapping fetches. The fetched result returns through receive, which swaps the table input and
 * row count, while selecting numeric cells puts a sum, average, maximum and minimum into the info
 * bar.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.runner.result;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.IRunnerSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.SqlNextFetchAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.SqlRunAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.execution.RunStatsDialog;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.models.RunnerSqlState;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.ObservableComposite;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.IResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.ResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridBottomNextListener;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.zendarex.develop.plugin.nebula.nattable.data.convert.DSDisplayConverter;
import org.zendarex.develop.plugin.nebula.nattable.scroll.NatTableBottomNextListener;
import org.zendarex.develop.plugin.nebula.nattable.util.DSNatTableUtils;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;
import org.zendarex.develop.plugin.utils.sql.SQLString;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.coordinate.PositionCoordinate;
import org.eclipse.nebula.widgets.nattable.layer.ILayerListener;
import org.eclipse.nebula.widgets.nattable.layer.event.ILayerEvent;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.selection.event.CellSelectionEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Implements ISqlActionTarget so results are delivered through receive; the panel is the
 * one-column root, and each run-result call to receive adds new child widgets to it rather than
 * replacing earlier ones.
 */
public class SqlResultPanel extends ObservableComposite implements ISqlActionTarget{

	private GridTableViewer gridViewer = null;
	private DSNatTable natTable = null;
	private Text plainText = null;
	/**
	 * Holds the result and action last passed to showResult; canFetchNext, countResultRows,
	 * fetchNext and setSqlShown read the action from here, so showResult must have run before
	 * them.
	 */
	private RunnerSqlState resultModel = new RunnerSqlState();
	private Composite root = null;
	private Composite infoBar;
	private Label timeLabel = null;
	private Label messageLabel = null;
	/**
	 * Created only in receive, for an error result or for a row result that has SQL text;
	 * setSqlShown does nothing while it is null.
	 */
	private SashForm splitter = null;
	private boolean sqlShown = false;
	/**
	 * Read when a NatTable or grid label provider is built, so setRemoveNewLine must be called
	 * before receive to affect the display.
	 */
	private boolean removeNewLine = false;
	private SqlNextFetchAction nextFetchAction = null;
	/**
	 * Volatile because the fetch runnable clears it inside the dispatcher while the next listeners
	 * read it from SWT events; true from dispatch until the fetch ends or fails.
	 */
	private volatile boolean fetching = false;
	private boolean tableMode = true;
	private RunStatsDialog actionHandler = null;

	public SqlResultPanel(Composite parent, int style) {
		super(parent, style);
		// A table mode of -1 asks for the grid viewer, but receive builds the NatTable in every mode.
		if(ThemeManager.getInstance().getTableMode()==-1)
			tableMode = false;
		else
			tableMode = true;

		// Zero margins on every side let the result widgets fill the panel edge to edge.
		GridLayout  containerLayout = new GridLayout(1,      false);
		containerLayout.marginHeight = 0;
		containerLayout.marginWidth = 0;
		containerLayout.marginTop = 0;
		containerLayout.marginBottom = 0;
		containerLayout.marginLeft = 0;
		containerLayout.marginRight = 0;

		setLayout(containerLayout);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// root is what the selection summary relays out after changing the message label text.
		root = this;

	}


	/**
	 * Adds a read-only, scrollable text filling the parent; null text leaves it empty. The
	 * plainText field is overwritten on each call, so getActiveWidget falls back to the most
	 * recent one.
	 */
	private void createPlainText(Composite parent, String puretext) {
		final Composite fparent = parent;
		plainText = new Text(fparent, SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		plainText.setLayoutData(gridData);
		if(puretext!=null) {
			plainText.setText(puretext);
		}

		ResourceFactory.applyInputColor(plainText);
		ResourceFactory.applyFont(plainText, "BASE_TEXT_FONT");

		plainText.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				// Checked on key release: the CTRL bit in stateMask together with the 'a' key code
				// selects the whole text.
				if ((e.stateMask & SWT.CTRL) > 0  && e.keyCode == 'a' ) {
					plainText.selectAll();
				}
			}
		});
	}

	/**
	 * Does nothing for null SQL. Otherwise stacks a highlighted viewer and a checkbox in one
	 * column; the checkbox starts checked, so the SQLRealigner output is shown first, and
	 * unchecking swaps in the SQL exactly as it was run.
	 */
	private void createSqlViewer(Composite parent, String sqlText) {
		if(sqlText!=null) {
			final String flowSql = sqlText;
			final String formatedSql = SQLRealigner.realign(flowSql);

			Composite pc = new Composite(parent, SWT.NONE);
			GridLayout pcContainerLayout = new GridLayout(1,      false);
			pcContainerLayout.marginHeight = 0;
			pcContainerLayout.marginWidth = 0;
			pcContainerLayout.horizontalSpacing = 20;
			pc.setLayout(pcContainerLayout);
			pc.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));


			InputTextViewer viewer = new InputTextViewer(pc, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
			// The partitioner splits the document into comment and content partitions, which the
			// SQL syntax configuration then styles.
			viewer.setDocumentPartitioner(
					new FastPartitioner(new SQLSyntaxPartitionScanner(),  new String[] {
							"__sql_comment",
							"__sql_content" }));
			viewer.setCongigure(new SQLSyntaxConfiguration());
			final StyledText textWidget = viewer.getStyledText();
			ResourceFactory.applyInputColor(textWidget);
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			viewer.setLayoutData(gridData);
			textWidget.setMargins(5, 0, 5, 0);
			textWidget.setText(formatedSql);

			ResourceFactory.applyFont(textWidget, "BASE_TEXT_FONT");

			textWidget.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					super.keyReleased(e);
					if ((e.stateMask & SWT.CTRL) > 0  && e.keyCode == 'a' ) {
						textWidget.selectAll();
					}
				}
			});

			final Button button = new Button (pc, SWT.CHECK);
			button.setText (Messages2.realignSqlLabel);
			GridData buttonGridData = new GridData(SWT.END, SWT.CENTER, true, false);
			button.setLayoutData(buttonGridData);
			button.setSelection(true);
			ResourceFactory.applyFontStyle(button, "BASE_TEXT_FONT_SIZE_8");
			button.addSelectionListener(new SelectionAdapter() { 
				public void widgetSelected(SelectionEvent event) {
					if (button.getSelection()) {
						textWidget.setText(formatedSql);
					} else {
						textWidget.setText(flowSql);
					}
				}
			});
			pc.layout();
		}
	}



	/**
	 * Builds the NatTable from current options: the date-time format, removeNewLine as it is at
	 * this call, and whether copies include the column header. configure runs last, after these
	 * settings are in place.
	 */
	private DSNatTable createNatTable(Composite parent) {
		DSNatTable natTable = new DSNatTable(parent, 62);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		natTable.setLayoutData(gridData);
		natTable.applyTheme();
		OptionManager optionMgr = OptionManager.getInstance();
		optionMgr.getPreferenceListener().registerNatTable(natTable);


		DSDisplayConverter converter = natTable.getDisplayConverter();
		converter.setTimestampFormat((String)optionMgr.getOption("KEY_DATE_TIME_FORMAT"));
		converter.setRemoveNewLine(removeNewLine);
		natTable.setIncludeColumnHeader(optionMgr.isIncludeHeaderColCopy());
		natTable.configure();
		return natTable;
	}

	/**
	 * Builds a virtual grid viewer with zero items; its content provider adds the columns when the
	 * first input arrives, and the label provider takes the date-time format and removeNewLine as
	 * they are at this call.
	 */
	private GridTableViewer createGridViewer(Composite parent) {
		final Composite fparent = parent;
		GridTableViewer gridViewer = new GridTableViewer(fparent, SWT.VIRTUAL | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		OptionManager.getInstance().getPreferenceListener().registerGridViewer(gridViewer);

		gridViewer.setContentProvider(new ResultContentProvider());
		DSGridTableLabelProvider labelProvider = new DSGridTableLabelProvider(gridViewer.getGrid(), (String)OptionManager.getInstance().getOption("KEY_DATE_TIME_FORMAT"));
		labelProvider.setRemoveNewLine(removeNewLine);
		gridViewer.setLabelProvider(labelProvider);
		gridViewer.setItemCount(0);
		Grid sqlGrid = gridViewer.getGrid();
		sqlGrid.setCellSelectionEnabled (true);
		sqlGrid.setLinesVisible(true);
		sqlGrid.setHeaderVisible(true);
		sqlGrid.setRowHeaderVisible(true);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		sqlGrid.setLayoutData(gridData);
		ResourceFactory.applyGridColor(sqlGrid);
		return gridViewer;
	}

	/**
	 * Adds a two-column bar under the results. The left label shows the row count, the run start
	 * formatted by DateTimeUtil.getDB2Timestamp and the elapsed time taken from the action; e.g.
	 * 120 rows give "120", the row suffix, six spaces, the timestamp and the elapsed text in
	 * parentheses. The right label starts with a hint that the selection summary later replaces.
	 */
	private void createInfoBar(int rowCount, final IRunnerSqlAction action) {
		infoBar = new Composite(this, SWT.NONE);
		GridLayout pcContainerLayout = new GridLayout(2,      false);
		pcContainerLayout.marginHeight = 0;
		pcContainerLayout.marginWidth = 0;
		pcContainerLayout.horizontalSpacing = 20;
		infoBar.setLayout(pcContainerLayout);
		infoBar.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));

		long elapsed = action.getElapsedTime();
		long startTime = action.getStartTime();

		timeLabel = new Label(infoBar, SWT.LEFT);
		timeLabel.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, false, false));
		String elapsedText = DateTimeUtil.getElapseString(elapsed, 3);
		StringBuilder sb = new StringBuilder()
		.append(rowCount).append(" ").append(Messages2.rowCountSuffix)
		.append("      ").append(DateTimeUtil.getDB2Timestamp(new Timestamp(startTime)))
		.append(" (").append(elapsedText).append(")");
		setTimeText(sb.toString());


		messageLabel = new Label(infoBar, SWT.RIGHT);
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		setMessageText(new StringBuilder().append("* ").append(Messages2.selectionSummaryHint).toString());
		infoBar.layout();
	}

	/**
	 * Both setters skip the update when their label is absent, as after an error result, where
	 * receive builds no info bar; the selection summary and the next-fetch row count then change
	 * nothing.
	 */
	private void setTimeText(String text) {
		if(timeLabel!=null) {
			timeLabel.setText(text);
		}
	}
	private void setMessageText(String text) {
		if(messageLabel!=null) {
			messageLabel.setText(text);
		}
	}

	/**
	 * Records result and action in resultModel first, even when no NatTable exists, because later
	 * calls read them from there. With a table, it hands the database kind of the action's
	 * connection to the display converter when that connection is known, sets columns and input,
	 * adds a SelectionSummaryListener to the table's layers and packs the columns.
	 */
	public void showResult(IResultSetSqlResult result, IRunnerSqlAction action) {
		resultModel.setResultSet(result);
		resultModel.setAction(action);

		if(result!=null && natTable!=null) {
			CatalogConnectionBase connectionInfo = WorkbenchManager.getInstance().getConnectionInfo(action.getConnectionKey());
			if(connectionInfo!=null) {
				natTable.getDisplayConverter().setKindOfDB(connectionInfo.getKindOfDB());
			}
			natTable.setColumnList(result.getColumns());
			natTable.setInput(result);

			natTable.getNatTable().addLayerListener(new SelectionSummaryListener());
			DSNatTableUtils.columnPacks(natTable);
		}
		 
	}

	public RunnerSqlState getResultModel() {
		return resultModel;
	}

	public boolean isSqlShown() {
		return sqlShown;
	}

	/**
	 * SASH_WIDTH 3 with weights 70/30 gives the results 70 percent of the width and shows the SQL
	 * pane; SASH_WIDTH 0 with 100/0 hides the pane and its divider. Without a splitter neither the
	 * flag nor the layout changes. The action is read from resultModel, so showResult must run
	 * first.
	 */
	public void setSqlShown(boolean sqlShown) {
		if(splitter!=null) {
			this.sqlShown = sqlShown;
			if(sqlShown) {
				splitter.SASH_WIDTH = 3;
				if(resultModel.getAction().isIBatisSQL())
					splitter.setWeights(new int[] {70, 30});
				else
					splitter.setWeights(new int[] {70, 30});
			} else {
				splitter.SASH_WIDTH = 0;
				if(resultModel.getAction().isIBatisSQL())
					splitter.setWeights(new int[] {100, 0});
				else
					splitter.setWeights(new int[] {100, 0});
			}
		}
	}

	/**
	 * Only an Integer data value produces text; e.g. 5 with sqlType "Update" gives the
	 * affected-rows message followed by " (Update:5) ". Any other value leaves an empty text.
	 */
	public void showAffectedMessage(Object data, String sqlType) {
		int updateCount = 0;
		String message = "";
		if(data instanceof Integer) {
			updateCount = ((Integer)data).intValue();
			message = Messages2.affectedRowsMessage + " (" + sqlType + ":" + updateCount + ") ";
		}
		createPlainText(this, message); 
	}

	/**
	 * Prefers the grid viewer, then the NatTable, then the plain text, which is still null if none
	 * of the three was built.
	 */
	public Object getActiveWidget() {
		Object widget = null;
		if(gridViewer!=null) {
			widget = gridViewer;
		} else if(natTable!=null) {
			widget = natTable;
		} else {
			widget = plainText;
		}
		return widget;
	}


	/**
	 * Adds one resizable left-aligned column per label, each carrying a column model that shows
	 * "(null)" for null cells, plus one header listener for mouse up and down. The content
	 * provider calls it only for the first input, so the columns are not added twice.
	 */
	private void setColumnHeaders(String shortLabelColumns[]) {
		final Grid grid  = gridViewer.getGrid();
		GridHeaderEventListener gridHeaderListener = new GridHeaderEventListener(gridViewer, SWT.DOWN, false);
		grid.addListener(SWT.MouseUp, gridHeaderListener);
		grid.addListener(SWT.MouseDown, gridHeaderListener);

		for (int i = 0; i < shortLabelColumns.length; i++) {
			final GridColumn gridColumn = new GridColumn(grid, SWT.LEFT);    
			gridColumn.setText(shortLabelColumns[i]);    
			gridColumn.setResizeable(true);  
			DSGridColumnModel model = new DSGridColumnModel(0);
			model.setNullValue("(null)");
			gridColumn.setData(model);
		}

	}




	/**
	 * Supplies the rows of an ISqlResult to the virtual grid as an array.
	 */
	private class ResultContentProvider implements IStructuredContentProvider {
		private StructuredViewer viewer;
		@Override
		public Object[] getElements(Object inputElement) {
			ISqlResult result = (ISqlResult) inputElement;
			return result.getRows().toArray();
		}

		@Override
		public void dispose() {

		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if (viewer == null) {
				this.viewer = (StructuredViewer) viewer;
			}
			// Headers are built only when the input goes from null to a result, so later inputs
			// from next fetches reuse the existing columns.
			if (oldInput != newInput) {
				if (oldInput == null) {
					ISqlResult result = (ISqlResult) newInput;
					setColumnHeaders(result.getColumnsArray());
				}
			}

		}
	}

 
	/**
	 * True only when the action allows next fetch and the JDBC ResultSet behind the result is
	 * still open; an exception from isClosed is swallowed and leaves the answer false.
	 */
	public boolean canFetchNext() {
		boolean can = false;
		if(resultModel!=null) {
			if(resultModel.getAction()!=null){
				if(resultModel.getAction().isEnableNextFetch()){
					ResultSetSqlResult gridData = (ResultSetSqlResult)resultModel.getResultSet();
					if(gridData!=null) {
						ResultSet prs = gridData.getResultSet();
						try {
							if(prs!=null && !prs.isClosed()) {
								can = true;
							}
						} catch(Exception ex){};
					}
				}
			}
		}
		 
		return can;
	}

	/**
	 * Returns the total row count of a scrollable result. It returns -1 when counting is not
	 * possible: no next fetch, no prepared statement, a forward-only result, or any exception,
	 * which is printed. It returns -999 when the connection has no SQL workspace for the action's
	 * connection id, which comes from casting the action to SqlRunAction. Progress is shown for
	 * the whole call and always ended in finally.
	 */
	public int countResultRows() {
		int count = -1;
		if(canFetchNext()) {
			WorkbenchManager mgr = WorkbenchManager.getInstance();
			try{
				mgr.startProgress(this, Messages2.countRowsProgressMessage);
				IRunnerSqlAction action = resultModel.getAction();
				ResultSetSqlResult gridData = (ResultSetSqlResult)resultModel.getResultSet();
				
				if(action!=null && gridData!=null) {
					String key = action.getConnectionKey();
					if(key!=null) {
						String connId = ((SqlRunAction)action).getConnId();
						CatalogConnectionBase connBase = WorkbenchManager.getInstance().getConnectionInfo(key);
						if(connBase!=null && connId!=null) {
							if(connBase.hasSqlWorkspace(connId)) {
								Connection conn = action.getConnection();
								try {
									 
										// The connection is checked out for the cursor moves and
										// checked in again in finally, even when they throw.
										connBase.checkOut(conn);
										PreparedStatement ppstmt = action.getPrepareStmt();
										if(ppstmt!=null) {
											// A forward-only result cannot jump to the last row,
											// so the count stays -1.
											if(ppstmt.getResultSetType() != ResultSet.TYPE_FORWARD_ONLY) {
												ResultSet rset = gridData.getResultSet();
												// The current row is remembered, last() moves to the
												// final row whose number is the count, and
												// absolute() puts the cursor back so the next fetch
												// continues from there; e.g. at row 200 of 5000, the
												// count is 5000 and absolute(200) returns to row
												// 200.
												int currentRowIndex = rset.getRow();
												if(rset.last()) {
													count = rset.getRow();
												}
												rset.absolute(currentRowIndex);
											}
										}  
								} finally { 
									connBase.checkIn(conn);
								}
							} else {
								count = -999;
							}
						}
					}
				}	 
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				mgr.doneProgress(this);
			}
		}
		
		return count;
	}

	/**
	 * Loads more rows through a SqlNextFetchAction, with allFetch asking for everything that
	 * remains. For a full fetch, when WorkbenchManager.checkMemoryUsage returns less than 10, the
	 * user must confirm first; the dialog shows Runtime.totalMemory in MB (536870912 bytes gives
	 * 512MB) and that usage value with a percent sign. Nothing runs unless the action allows next
	 * fetch.
	 */
	public void fetchNext(boolean allFetch) {
		boolean isRun = true;
		if(allFetch) {
			WorkbenchManager mgr = WorkbenchManager.getInstance();
			int memUsage = WorkbenchManager.checkMemoryUsage();
			if( memUsage < 10 ) {
				long maxMem = Runtime.getRuntime().totalMemory();
				isRun = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), Messages2.confirmDialogTitle, Messages2.memoryWarningMessage,
						new StringBuilder().append(Messages2.totalMemoryLabel).append(maxMem/1024/1024).append("MB").append("\n")
						.append(Messages2.memoryUsageLabel).append(memUsage).append("%").append("\n").append(Messages2.continueFetchQuestion).toString(), true);
			}

		}

		if(isRun) {
			if(resultModel.getAction().isEnableNextFetch()){
				// The fetch action is built once and reused, so the result captured on the first
				// call applies to every later call; the allFetch flag is set on each call.
				if(nextFetchAction==null) {
					nextFetchAction = new SqlNextFetchAction();
					nextFetchAction.setConnectionKey(resultModel.getConnectionKey());
					nextFetchAction.setAction(resultModel.getAction());
					nextFetchAction.setResult((ResultSetSqlResult)resultModel.getResultSet());
					nextFetchAction.setTarget(this);
				}
				nextFetchAction.setNextAllFetch(allFetch);
	 
				try{
	
					// Raised before dispatch so a listener firing meanwhile cannot start a second
					// fetch; the runnable lowers it when the run ends, and the catch below lowers
					// it if dispatch itself throws.
					fetching = true;
					ThreadDispatcher.async(new Runnable(){
	
						public void run() {
							try{
								nextFetchAction.run();
							}catch(Exception ex){
								ex.printStackTrace();
							}finally{
								fetching = false;
							}
						}
	
					}, "NextFetch");
	
	
				}catch(Exception ex){
	
					ex.printStackTrace();
					 
					fetching = false;
				}
			}
		}
	}


	/**
	 * Handles two kinds of delivery. A run action with its result builds the panel's content; a
	 * next-fetch action with a ResultSetSqlResult only swaps the table input and the row count.
	 * Any other pair is ignored.
	 */
	@Override
	public void receive(ISqlAction action, Object resultObject) {
		if(action instanceof IRunnerSqlAction && resultObject instanceof IResultSetSqlResult) {

			IRunnerSqlAction sqlAction = (IRunnerSqlAction)action;
			IResultSetSqlResult sqlResult = (IResultSetSqlResult)resultObject;

			// Error path: the table and the message share a horizontal splitter. The SQL, when
			// present, is shown open beside them, and no info bar is built.
			if(sqlResult.isException()){
				 
				SqlResultPanel cp = this;
				splitter = new SashForm(cp, SWT.HORIZONTAL);
				splitter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				Composite resultContainer = splitter;
				// Only a SELECT that returned at least one row before the error gets a table;
				// showResult still records the result without one.
				if(sqlAction.getSqlType() == SQLString.TYPE_SELECT) {
					List tableRows = sqlResult.getRows();
					if(tableRows!=null && tableRows.size()>0){
						natTable  = createNatTable(resultContainer);
						NatTableNextListener listener = new NatTableNextListener(); 
						natTable.getNatTable().addKeyListener(listener);
						natTable.getNatTable().getVerticalBar().addSelectionListener(listener);
					} 
				}
				showResult(sqlResult, sqlAction);

				Exception exception = sqlResult.getException();
				if(exception!=null) { 
					// An IllegalArgumentException shows a fixed message instead of the exception
					// text.
					if(exception instanceof IllegalArgumentException) {
						createPlainText(resultContainer, Messages2.invalidArgumentMessage);
					} else { 
						createPlainText(resultContainer, exception.getMessage());
					}
				}
				if(sqlAction.getSql()!=null) {
					createSqlViewer(resultContainer, sqlAction.getSql());
					setSqlShown(true);
				}

			} else {
				// Success path: null data with a row list means a query result, an Integer means
				// an update count, and null data with no row list means no result.
				Object result = sqlResult.getData();
				if(result==null) {
					if(sqlResult.getRows()==null) {
						createPlainText(this, Messages2.noResultMessage);
					} else {
						Composite resultContainer = null; 
						// Without SQL text the table goes straight into the panel and no splitter
						// exists, so setSqlShown has no effect for this result.
						if (sqlAction.getSql()!=null) {
							splitter = new SashForm(this, SWT.HORIZONTAL);
							splitter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
							resultContainer = splitter;
						} else {
							resultContainer = this;
						}
						natTable  = createNatTable(resultContainer);
						NatTableNextListener listener = new NatTableNextListener(); 
						natTable.getNatTable().addKeyListener(listener);
						natTable.getNatTable().getVerticalBar().addSelectionListener(listener);

						showResult(sqlResult, sqlAction);
						if (sqlAction.getSql()!=null) {
							createSqlViewer(resultContainer, sqlAction.getSql());
							// The SQL pane starts open for iBatis SQL and collapsed otherwise.
							if(sqlAction.isIBatisSQL()){
								setSqlShown(true);
							} else {
								setSqlShown(false);
							}
						}
					}
				} else if(result instanceof Integer) {

					// Delete, update and insert counts get the affected-rows text; any other
					// statement type with an Integer result gets the no-result text.
					switch(sqlAction.getSqlType()) {
					case SQLString.TYPE_DELETE: 
						showAffectedMessage(result, "Delete");
						break;
					case SQLString.TYPE_UPDATE: 
						showAffectedMessage(result, "Update");
						break;
					case SQLString.TYPE_INSERT: 
						showAffectedMessage(result, "Insert");
						break;
					default:
						createPlainText(this, Messages2.noResultMessage);
						break;
					}

				}  

				// Every success path gets an info bar, with 0 rows when the result has no row
				// list.
				int rowCount = 0;
				if(sqlResult.getRows()!=null) {
					rowCount = sqlResult.getRows().size();
				}
				createInfoBar(rowCount, sqlAction); 
			}


		} else if(action instanceof SqlNextFetchAction && resultObject instanceof ResultSetSqlResult) {

			// The size of the fetched result's row list replaces the count in the info bar, and
			// setInput replaces the table input rather than appending to it.
			ResultSetSqlResult realResult = (ResultSetSqlResult)resultObject;
			int rowCount = 0;
			
			if(realResult.getRows()!=null) {
				rowCount = realResult.getRows().size();
			}
			if(gridViewer!=null) {
				gridViewer.setInput(realResult);
				gridViewer.refresh();
			} else {
				// This branch needs the NatTable built by the earlier run result.
				natTable.setInput(realResult);
			}
			// Timing comes from the original run action held in resultModel, not from the fetch
			// action.
			updateElapsedText(rowCount, resultModel.getAction());

		} 
	}



	/**
	 * Rewrites the left info-bar label in the same format as createInfoBar, using the new row
	 * count.
	 */
	private void updateElapsedText(int rowCount, IRunnerSqlAction sqlAction) {
		long elapsed = sqlAction.getElapsedTime();
		long startTime = sqlAction.getStartTime();   

		String elapsedText = DateTimeUtil.getElapseString(elapsed, 3);
		StringBuilder sb = new StringBuilder()
		.append(rowCount).append(" ").append(Messages2.rowCountSuffix)
		.append("      ").append(DateTimeUtil.getDB2Timestamp(new Timestamp(startTime)))
		.append(" (").append(elapsedText).append(")");
		setTimeText(sb.toString());
	}

	/**
	 * Grid counterpart of NatTableNextListener: performNext starts a normal fetch unless one is
	 * already running.
	 */
	private class GridNextListener extends GridBottomNextListener {
		public GridNextListener() {
			super();
		}
		public GridNextListener(boolean isWheelScroll) {
			super(isWheelScroll);
		}
		public void performNext(Grid table) {
			if(!fetching)
				fetchNext(false);
		}
	}

	/**
	 * Takes effect only for tables and label providers built after this call.
	 */
	public void setRemoveNewLine(boolean value){
		removeNewLine = value;
	}

	/**
	 * Attached by receive to the table's key events and vertical scrollbar; when the base class
	 * calls performNext, a normal fetch starts unless fetching is already set.
	 */
	private class NatTableNextListener extends NatTableBottomNextListener {

		@Override
		public void performNext(NatTable table) {
			if(!fetching)
				fetchNext(false);
		}

	}

	public void setActionHandler(RunStatsDialog actionHandler) {
		this.actionHandler = actionHandler;
	}
	public RunStatsDialog getActionHandler() {
		return actionHandler;
	}


	/**
	 * Summarizes selected numeric cells for the info bar, from grid viewer selection events or
	 * from NatTable cell-selection layer events. Each numeric cell adds to the total and updates
	 * max and min. The display scale is the largest BigDecimal scale seen, and Short, Integer and
	 * Long count as scale 0.
	 */
	private class SelectionSummaryListener implements ISelectionChangedListener, ILayerListener {

		public void selectionChanged(SelectionChangedEvent event) {
			Double sum = null;
			Double avg = null;
			Double max = null;
			Double min = null;
			int scale = 0;

			// Only grid viewer events are summarized, but the panel is relaid out for any source.
			if(event.getSource() instanceof GridTableViewer) {
				GridTableViewer gridViewer = (GridTableViewer)event.getSource();
				Point points[] = gridViewer.getGrid().getCellSelection();
				if (points!= null) {
					// The x of each selected point is its column; duplicates are dropped so each
					// column is read once per selected row.
					ArrayList<Integer> columnIndexList = new ArrayList<Integer>();

					for (int i = 0; i < points.length; i++) {
						int index = (points[i].x);
						if(columnIndexList.indexOf(index)<0) {
							columnIndexList.add(index);
						}
					}

					for(Iterator<List>its = ((StructuredSelection)event.getSelection()).iterator();its.hasNext();) {
						List rowElement = its.next();
						for(int i=0;i<columnIndexList.size();i++) {

							Object value = rowElement.get(columnIndexList.get(i));
							if(value instanceof Number) {
								int valueScale = 0;
								if ((value instanceof Short ) || (value instanceof Integer) || (value instanceof Long)) { 
									valueScale = 0;
								} else if ((value instanceof BigDecimal)) {
									valueScale = ((BigDecimal)value).scale();
								} 
								if(scale<valueScale) {
									scale = valueScale;
								}

								// Values pass through their string form into a double, so every
								// Number type is added the same way.
								Double curr = Double.parseDouble(value.toString());
								if(sum==null)
									sum = 0d;
								if(avg==null)
									avg = 0d;
								if(max==null)
									max = curr;
								if(min==null)
									min = curr;

								if(max<curr)
									max = curr;
								if(min>curr)
									min = curr;
								sum = sum + curr;
								avg = avg + curr;
							} else { 
								// a non-numeric value disables the summary
								if(value!=null) {
									sum = null;
									avg = null;
									max = null;
									min = null;
									break; 
								}
							}
						}

					}
				} 
				// The average divides the total by the number of selected cell points, including
				// null cells.
				if( sum!=null && avg!=null && max!=null && min!=null && points!=null) {
					if(points.length!=0)
						avg = avg/points.length;

					// The pattern groups digits by three and gets one optional decimal place per
					// unit of scale; e.g. BigDecimal 1.5, Integer 2 and BigDecimal 3.25 give scale
					// 2 and "SUM:6.75  AVG:2.25  MAX:3.25  MIN:1.5".
					StringBuffer sb = new StringBuffer("###,###,###,###,###,###,###");
					if(scale>0) {
						sb.append(".");
						for(int i=0;i<scale;i++) {
							sb.append("#");
						}
					} 
					DecimalFormat df = new DecimalFormat(sb.toString());

					StringBuffer buf = new StringBuffer();
					buf.append("SUM:");
					buf.append(df.format(sum));
					buf.append("  ");
					buf.append("AVG:");
					buf.append(df.format(avg));
					buf.append("  ");
					buf.append("MAX:");
					buf.append(df.format(max));
					buf.append("  ");
					buf.append("MIN:");
					buf.append(df.format(min));

					setMessageText(buf.toString());

				} else {
					// With no numeric summary the message label is cleared, which also removes the
					// initial hint.
					setMessageText("");
				} 
			}
			root.layout();
		}

		/**
		 * NatTable path: only cell selection events with a real column and row position update the
		 * label; other layer events leave it unchanged.
		 */
		public void handleLayerEvent(ILayerEvent event) {

			Double sum = null;
			Double avg = null;
			Double max = null;
			Double min = null;
			int scale = 0;
			if (event instanceof CellSelectionEvent) {
				CellSelectionEvent selEvent = (CellSelectionEvent)event;
				if (selEvent.getColumnPosition() != -1 && selEvent.getRowPosition() != -1) {
					SelectionLayer selectionLayer = selEvent.getSelectionLayer();
					// Every selected cell in the selection layer is read by position, not only the
					// cell named by the event.
					PositionCoordinate positionL[] = selectionLayer.getSelectedCellPositions();
					if (positionL != null && positionL.length > 0) {
						for (int i = 0; i < positionL.length; i++) {
							PositionCoordinate point = positionL[i];
							Object value = selectionLayer.getDataValueByPosition(point.columnPosition, point.rowPosition);

							if(value instanceof Number) {
								int valueScale = 0;
								if ((value instanceof Short ) || (value instanceof Integer) || (value instanceof Long)) { 
									valueScale = 0;
								} else if ((value instanceof BigDecimal)) {
									valueScale = ((BigDecimal)value).scale();
								} 
								if(scale<valueScale) {
									scale = valueScale;
								}

								Double curr = Double.parseDouble(value.toString());
								if(sum==null)
									sum = 0d;
								if(avg==null)
									avg = 0d;
								if(max==null)
									max = curr;
								if(min==null)
									min = curr;

								if(max<curr)
									max = curr;
								if(min>curr)
									min = curr;
								sum = sum + curr;
								avg = avg + curr;
							}else { 
								// A non-null, non-numeric cell clears all four values and stops
								// the loop, so the label ends up empty; null cells are skipped.
								if(value!=null) {
									sum = null;
									avg = null;
									max = null;
									min = null;
									break; 
								}
							} 
						}
					} 


					// As in the grid path, the average divides by every selected position, nulls
					// included; e.g. 10, null and 20 give SUM:30 and AVG:10.
					if( sum!=null && avg!=null && max!=null && min!=null && positionL!=null) {
						if(positionL.length!=0)
							avg = avg/positionL.length;

						StringBuffer sb = new StringBuffer("###,###,###,###,###,###,###");
						if(scale>0) {
							sb.append(".");
							for(int i=0;i<scale;i++) {
								sb.append("#");
							}
						} 
						DecimalFormat df = new DecimalFormat(sb.toString());

						StringBuffer buf = new StringBuffer();
						buf.append("SUM:");
						buf.append(df.format(sum));
						buf.append("  ");
						buf.append("AVG:");
						buf.append(df.format(avg));
						buf.append("  ");
						buf.append("MAX:");
						buf.append(df.format(max));
						buf.append("  ");
						buf.append("MIN:");
						buf.append(df.format(min));

						setMessageText(buf.toString());

					} else {
						setMessageText("");
					}
				}
			} 
		}
	}
}
