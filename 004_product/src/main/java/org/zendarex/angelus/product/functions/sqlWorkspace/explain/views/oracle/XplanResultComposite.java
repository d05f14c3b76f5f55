/*
 * Shows an Oracle statement's formatted execution plan as text and lets the user rerun it with a
 * different format string. receive is the entry point. An explain result stores the explain
 * action, original SQL and statement id, builds the toolbar and the read-only text area on first
 * use, and then prints the plan. A rerun result only reprints the plan. The run button copies the
 * format box into the connection's settings and starts a new xplan action whose result comes back
 * through receive, and getSaveData hands the current plan text to the save logic.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.oracle.resources.model.ExplainSqlResultORA;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.info.OracleConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.views.GridCellLabelProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.IExplainSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.oracle.ExplainSqlActionORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.oracle.XplanSqlActionORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.dialog.ExplainOptionsDialog;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class XplanResultComposite extends Composite implements IExplainResultSaveComposite, ISqlActionTarget {
	private ToolBar toolBar = null;
	private ToolItem explainTableItem = null;
	private ToolItem runItem = null;
	private GridTableViewer gridViewer = null;
	private StyledText planText;
	private InputTextViewer textViewer;
	private Text noteText = null;
	/**
	 * Statement id from the latest explain result; a result without one keeps the previous value,
	 * and runXplan passes it to every rerun.
	 */
	private String statementId = null;
	/**
	 * SQL text of the latest explain result, reused as the statement for each rerun.
	 */
	private String originalSql = null;
	/**
	 * Holds SQL_ID and CHILD_NUMBER from the first plan header that parses; once created it is not
	 * replaced by later results.
	 */
	private HashMap sqlIdMap = null;
	/**
	 * True until the first explain result with a plan arrives; the controls are built then,
	 * because the toolbar needs explainAction to find the connection.
	 */
	private boolean needsLayout = true;

	/**
	 * Last explain action received; it supplies connection key, connection and parameters to the
	 * toolbar and runXplan, so it must be set before any control is built.
	 */
	private IExplainSqlAction explainAction = null;

	/**
	 * Uses a one-column layout so the toolbar row and the plan text stack vertically; no child
	 * controls are created here, receive builds them later.
	 */
	public XplanResultComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 1;
		layout.marginBottom = 2;
		layout.marginLeft = 1;
		layout.marginRight = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		super.setLayout(layout);
	}

	/**
	 * Creation order is row order in the one-column layout, so the toolbar ends up above the text.
	 */
	private void createControls(Composite parent) {
		createToolBarArea(parent);
		createTextArea(parent);
	}

	/**
	 * Builds a two-column row with the toolbar at its natural size on the left and the format box
	 * filling the rest; both tool items share one listener that tells them apart by event source.
	 */
	private void createToolBarArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 3;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		ToolItemSelectionListener posL = new ToolItemSelectionListener();
		toolBar = new ToolBar(comp, SWT.FLAT | SWT.WRAP);
		toolBar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		// Explain 옵션변경
		explainTableItem = new ToolItem(toolBar, SWT.PUSH);
		explainTableItem.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/Workspace/ExplainTable.png"));
		explainTableItem.setToolTipText(Messages2.explainOptionToolTip);
		explainTableItem.addSelectionListener(posL);

		// 실행
		runItem = new ToolItem(toolBar, SWT.PUSH);
		runItem.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/Workspace/Run.png"));
		runItem.setToolTipText(Messages2.runToolTip);
		runItem.addSelectionListener(posL);

		// Explain Format 입력
		noteText = new Text(comp, SWT.BORDER);
		noteText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		ResourceFactory.applyFont(noteText, "BASE_TEXT_FONT");

		// Explain Format 변경
		OracleConnectionInfo cInfo = (OracleConnectionInfo)WorkbenchManager.getInstance().getConnectionInfo(explainAction.getConnectionKey());
		if ( cInfo.getXplanFormat() != null ) {
 			noteText.setText( cInfo.getXplanFormat() );
		}
	}

	/**
	 * The viewer grabs all space left below the toolbar; the text is read-only, so the only way to
	 * change it is through showResult.
	 */
	private void createTextArea(Composite parent) {
		textViewer = new InputTextViewer(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		textViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Splits the document into SQL comment and SQL content partitions so the syntax
		// configuration can style each one.
		FastPartitioner partitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(), new String[] { "__sql_comment", "__sql_content" });
		textViewer.setDocumentPartitioner(partitioner);
		textViewer.setCongigure(new SQLSyntaxConfiguration());

		planText = textViewer.getStyledText();
		planText.setMargins(5, 0, 5, 0);
		planText.setEditable(false);
		OptionManager.getInstance().getPreferenceListener().registerText(planText);
		ResourceFactory.applyInputColor(planText);
		ResourceFactory.applyFont(planText, "BASE_FIXED_FONT");
	}

	@SuppressWarnings("unused")
	private void createGridArea(Composite parent) {
		gridViewer = new GridTableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		OptionManager.getInstance().getPreferenceListener().registerViewer(gridViewer);
		Grid grid = gridViewer.getGrid();
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.addKeyListener(new GridCopyKeyListener());
		
		gridViewer.setContentProvider(new RowContentProvider());
		gridViewer.setLabelProvider(new GridCellLabelProvider(grid));
		ResourceFactory.applyGridColor(grid);

	}

	/**
	 * Adds one left-aligned, movable column per name, in order, and then one header listener for
	 * both mouse down and mouse up. A second call would duplicate the columns and listeners, so
	 * the content provider calls it only on an empty grid.
	 */
	private void addGridColumns(GridTableViewer gridViewer, String[] columns) {
		Grid grid = gridViewer.getGrid();
		for (int i = 0; i < columns.length; i++) {
			// Create column base on selected columns
			GridColumn column = new GridColumn(grid, SWT.LEFT);
			column.setText(columns[i]);
			column.setMoveable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
		}
		GridHeaderEventListener headerEventListener = new GridHeaderEventListener(gridViewer, SWT.DOWN, false);
		grid.addListener(SWT.MouseUp, headerEventListener);
		grid.addListener(SWT.MouseDown, headerEventListener);
	}

	/**
	 * Joins the first column of every row with newlines and passes only the first row to
	 * parseStatementId. A null or empty row list leaves the text unchanged. planText must already
	 * exist.
	 */
	private void showResult(SqlResult result) {
		if (result.getRows() != null && result.getRows().size() > 0) {
			StringBuffer sb = new StringBuffer();
			List list = result.getRows();
			for ( int i = 0 ; i < list.size() ; i++ ) {
				List line = (List)list.get(i);
				String item = (String)line.get(0);

				if ( i == 0 ) {
					// SQL_ID or Child_NUMBER
					parseStatementId(item);
				}
				
				sb.append(item);
				sb.append("\n");
			}
			planText.setText(sb.toString());
		}
	}

	/**
	 * SQL_ID: , child number 확보
	 */
	private void parseStatementId(String text) {
		// Example: for "  SQL_ID abc123, child number 0" the left trim exposes the SQL_ID prefix,
		// and the comma split gives two parts. The first part becomes "abc123" after the label,
		// colon and leading blanks are removed, and the second becomes "0".
		text = StringUtils.ltrim(text);
		if ( text.startsWith("SQL_ID") ) {
			String[] inf = text.split(",");
			// Only a header with exactly one comma is parsed, and only while the map is still
			// null, so the first match wins.
			if ( inf.length == 2 && sqlIdMap == null ) {
				sqlIdMap = new HashMap();
				
				String sqlId = inf[0].replace("SQL_ID", "");
				sqlId = StringUtils.ltrim(sqlId.replace(":", ""));
				
				String num = inf[1].replace("child number", "");
				num = num.replace(":", "");
				num = num.trim();
				num = StringUtils.ltrim(num);
				
				sqlIdMap.put("SQL_ID", sqlId);
				sqlIdMap.put("CHILD_NUMBER", num);
			}
			
		}
	}
	


	/* (non-Javadoc)
	 * @see org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite#getSaveTitle()
	 */
	public String getSaveTitle() {
		return "Xplan";
	}

	/* (non-Javadoc)
	 * @see org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite#getSaveData()
	 */
	public LinkedHashMap<String, Object> getSaveData() {
		
		// Insertion-ordered map whose single entry, keyed by the empty string, holds the whole
		// plan text; it stays empty while the controls don't exist.
		LinkedHashMap<String, Object> data = new LinkedHashMap<String, Object>();
		if (planText != null) {
			data.put("", planText.getText() );
		}
		
		return data;
	}
	


	/* (non-Javadoc)
	 * @see org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget#receive(org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction, java.lang.Object)
	 */
	public void receive(ISqlAction action, Object obj) {
		// The explain action is stored even when the result object has some other type.
		if ( action instanceof ExplainSqlActionORACLE ) {
			this.explainAction = (IExplainSqlAction)action;
			
			if (obj instanceof ExplainSqlResultORA) {
				ExplainSqlResultORA result = (ExplainSqlResultORA) obj;
				
				ISqlResult sqlResult = result.getXplanResult();
				// Taken before the null check, so a rerun uses the newest SQL even when this
				// result carried no xplan output.
				originalSql = result.getOriginalSQL();
				
				if ( sqlResult != null ) {
					// 최신의 statement_id 갖고 있을 것
					if (result.getStatementId() != null) {
						statementId = result.getStatementId();
					}
		
					// Built once; explainAction is already assigned here, which createToolBarArea
					// needs for the connection key.
					if ( needsLayout == true ) {
						this.createControls(this);
						needsLayout = false;
					}
		
					showResult( (SqlResult)sqlResult);
				}
			}
		} else if ( action instanceof XplanSqlActionORACLE ) {
			if ( obj instanceof SqlResult ) {
				showResult((SqlResult)obj);
			}
		}
	}
	
	/**
	 * Feeds a grid with the rows of an ISqlResult and creates the grid's columns from the result's
	 * column names on the first non-null input.
	 */
	class RowContentProvider implements IStructuredContentProvider {
		private StructuredViewer viewer;

		public RowContentProvider() {
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			// Keeps the first viewer it is attached to; later calls don't replace it.
			if (viewer == null) {
				viewer = (StructuredViewer)v;
			}

			// the input data had just changed.
			if (oldInput != newInput) {
				// Create header information.
				ISqlResult sqlResult = (ISqlResult)newInput;
				if (sqlResult != null) {
					GridTableViewer tableViewer = (GridTableViewer)viewer;
					Grid grid = tableViewer.getGrid();
					// this prevents from creating the columns all the time. the column must be created only once.
					if (grid.getColumnCount() == 0) {
						addGridColumns((GridTableViewer) viewer, sqlResult.getColumnsArray());
					}
				}
			}
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {
			viewer = null;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object inputElement) {
			// Each row becomes one grid element; a null input returns null.
			ISqlResult sqlResult = (ISqlResult) inputElement;
			if (sqlResult != null) {
				return sqlResult.getRows().toArray();
			}
			return null;
		}
	}


    
	/**
	 * ToolItemSelectionListener
	 */
	private class ToolItemSelectionListener extends SelectionAdapter {
		/**
		 * The options button opens the explain options dialog for the current connection with mode
		 * selection disabled and, on OK, reloads the format box from the connection. The run
		 * button stores the box text as the connection's format and then reruns.
		 */
		public void widgetSelected(SelectionEvent e) {
			Object o = e.getSource();

			if (o instanceof ToolItem) {
				if (o.equals(explainTableItem)) {

					// Explain Format 변경
					ExplainOptionsDialog dialog = new ExplainOptionsDialog(getShell());
					dialog.setConnectionName( explainAction.getConnectionKey() );
					dialog.setModeEnabled(false);
		
					if ( dialog.open() == Window.OK ) {
						OracleConnectionInfo cInfo = (OracleConnectionInfo)WorkbenchManager.getInstance().getConnectionInfo(explainAction.getConnectionKey());
						if ( cInfo.getXplanFormat() != null ) {
							noteText.setText( cInfo.getXplanFormat() );
						}
					}

				} else if (o.equals(runItem)) {
					
					OracleConnectionInfo cInfo = (OracleConnectionInfo)WorkbenchManager.getInstance().getConnectionInfo(explainAction.getConnectionKey());
					String dbFormat = cInfo.getXplanFormat();
					// Both branches lead to one outcome: a non-empty box becomes the stored
					// format, and an empty box clears it to null. Example: if the stored format is
					// "A" and the box is empty, the format becomes null; if both are "A", nothing
					// is written.
					if ( dbFormat != null ) {
						String noteFormat = noteText.getText();
						if ( !noteFormat.equals(dbFormat) ) {
							if ( noteFormat.length() > 0 ) {
								cInfo.setXplanFormat(noteFormat);
							} else {
								cInfo.setXplanFormat(null);
							}
						}
					} else {
						String noteFormat = noteText.getText();
						if ( noteFormat.length() > 0 ) {
							cInfo.setXplanFormat(noteFormat);
						} else {
							cInfo.setXplanFormat(null);
						}
					}
					
					// 실행
					runXplan();
				}
			}
		}
	}

	/**
	 * Run
	 */
	private void runXplan() {
		// Builds a fresh xplan action from the last explain action's connection and parameters
		// plus the stored statement id and SQL, with this composite as target so the result
		// returns through receive.
		XplanSqlActionORACLE action = new XplanSqlActionORACLE();
		action.setConnectionKey(explainAction.getConnectionKey());
		action.setConnection( explainAction.getConnection() );
		action.setStatementId( statementId );
		action.setSql( originalSql );
		action.setParameterMap( explainAction.getParameterMap() );
		action.setTarget(this);

		try {
			// Any exception thrown while dispatching is printed and not passed on.
			ThreadDispatcher.async(action, "Xplan");
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

}
