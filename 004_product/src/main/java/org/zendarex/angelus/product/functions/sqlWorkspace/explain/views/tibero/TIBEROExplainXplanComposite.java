/*
 * Shows the Tibero Xplan output of an explained SQL statement as read-only, SQL-highlighted text.
 * Results arrive through receive. An ExplainSqlActionTIBERO result carries the Xplan rows together
 * with the original SQL and statement id, while an XplanSqlActionTIBERO result carries bare rows.
 * The text viewer is built lazily on the first explain result that has Xplan rows, and later
 * refreshes write into that same widget. setXplanResult joins the first column of each row into
 * lines and parses SQL_ID and child number from the first row into paramMap, while getSaveTitle
 * and getSaveData hand the current text to the save feature.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.tibero.resources.model.ExplainSqlResultTIBERO;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserGridLabelProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.IExplainSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.tibero.ExplainSqlActionTIBERO;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.tibero.XplanSqlActionTIBERO;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.framework.util.StringUtils;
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
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * 
 * TIBEROExplainXplanComposite.java
 * Xplan 정보를 보여주는 View 의 Composite 클래스입니다.
 *
 */
public class TIBEROExplainXplanComposite extends Composite implements ISqlActionTarget, IExplainResultSaveComposite {

	private ToolBar toolBar = null;
	private ToolItem toolItemSetting = null;
	private ToolItem toolItemRun = null;
	private GridTableViewer tableViewer = null;
	private StyledText styledText;
	private InputTextViewer sourceViewer;
	private Text formatTx = null;
	/**
	 * Kept from the latest explain result; a null id in a later result leaves the earlier id in
	 * place.
	 */
	private String statementId = null;
	/**
	 * Overwritten by every explain result, even one that has no Xplan rows.
	 */
	private String originalSQL = null;
	/**
	 * Holds SQL_ID and CHILD_NUMBER parsed from the first plan line; it is created at most once
	 * per composite.
	 */
	private HashMap paramMap = null;

	// 첫 결과 수신 시에만 텍스트 영역을 생성하기 위한 플래그
	private boolean isFirst = true;

	/**
	 * The last ExplainSqlActionTIBERO that called receive, stored before the delivered object's
	 * type is checked.
	 */
	private IExplainSqlAction action = null;

	/**
	 * This is the default constructor
	 */
	public TIBEROExplainXplanComposite(Composite parent, int style) {
		super(parent, style);

		// One column with zero spacing, a 1-pixel margin on top, left and right and 2 pixels at
		// the bottom, so the text viewer added later fills nearly the whole composite.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 1;
		gridLayout.marginBottom = 2;
		gridLayout.marginLeft = 1;
		gridLayout.marginRight = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
	}

	private void createXplanComposite(Composite parent){

		createStyledText(parent);

	}

	/**
	 * This method initializes styledText
	 */
	private void createStyledText(Composite parent){
		// The viewer fills the composite in both directions and scrolls both ways.
		sourceViewer = new InputTextViewer(parent,SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		sourceViewer.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true));
		// Splits the document into the two named partition types used with
		// SQLSyntaxPartitionScanner, which the syntax configuration set below works on; the
		// partitioner is attached before the configuration.
		FastPartitioner partitioner =
			new FastPartitioner(
					new SQLSyntaxPartitionScanner(),
					new String[] {
							"__sql_comment",
							"__sql_content"
					});
		sourceViewer.setDocumentPartitioner(partitioner);
		sourceViewer.setCongigure(new SQLSyntaxConfiguration());

		styledText = sourceViewer.getStyledText();
		styledText.setMargins(5, 0, 5, 0);
		// Read-only for the user; in this class the text is only replaced by setXplanResult.
		styledText.setEditable(false);

		// Registers the widget with the shared resource style manager, then applies the input
		// colors and the fixed font.
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		optionsInstance.getResourceStyleManager().addText(styledText);
		ResourceFactory.applyInputColor(styledText);
		ResourceFactory.applyFont(styledText,"BASE_FIXED_FONT");


	}

	private void createGridTableViewer(Composite parent) {
		// Builds a multi-select grid with cell selection, visible lines and column and row
		// headers. No columns are created here; XplanTableContentProvider adds them when the first
		// input arrives.
		tableViewer = new GridTableViewer(parent, SWT.BORDER | SWT.V_SCROLL	| SWT.H_SCROLL | SWT.MULTI);
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(tableViewer);
		Grid grid = tableViewer.getGrid();
		grid.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true));
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		grid.addKeyListener(new AdminGridKeyListener());

		tableViewer.setContentProvider(new XplanTableContentProvider());
		tableViewer.setLabelProvider(new ObjectBrowserGridLabelProvider(grid));
		ResourceFactory.applyGridColor(grid);
	}

	/**
	 * Adds one left-aligned, movable column per header name in the given order, then attaches a
	 * single header listener to both mouse-up and mouse-down. A second call would append another
	 * full set of columns, which is why the content provider only calls it on an empty grid.
	 */
	private void setGridHeader(GridTableViewer viewer, String[] header) {
		Grid grid = viewer.getGrid();
		for (int i = 0; i < header.length; i++) {
			GridColumn column = new GridColumn(grid, SWT.LEFT);
			column.setText(header[i]);
			column.setMoveable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
		}

		GridHeaderEventListener listener = new GridHeaderEventListener(viewer, SWT.DOWN, false);
		grid.addListener(SWT.MouseUp, listener);
		grid.addListener(SWT.MouseDown, listener);
	}

	private void setXplanResult(SqlResult result){
		// A null or empty row list leaves the previous text untouched. Each row contributes its
		// first column, cast to String, followed by a newline. For example, rows ["A"] and ["B"]
		// produce "A\nB\n".
		if( result.getRows() != null && result.getRows().size() > 0 ) {
			StringBuffer sb = new StringBuffer();
			List rows = result.getRows();
			for (int i = 0; i < rows.size(); i++) {
				List row = (List)rows.get(i);
				String data = (String)row.get(0);
				// Only the first row is examined for the SQL_ID header line.
				if(i == 0){
					this.makeParameterMap(data);
				}
				sb.append(data);
				sb.append("\n");
			}

			styledText.setText(sb.toString());
		}
	}

	/**
	 * Recognises the header only after left-trimming. Trace: "  SQL_ID: x1, child number: 0"
	 * splits into "SQL_ID: x1" and " child number: 0". Removing the labels and colons, then
	 * trimming, yields "x1" and "0".
	 */
	private void makeParameterMap(String data){
		data = StringUtils.ltrim(data);
		if(data.startsWith("SQL_ID")){
			String[] temp = data.split(",");
			// A line with no comma or with more than one comma is ignored, and an existing map is
			// never replaced by a later plan.
			if(temp.length == 2 && paramMap == null){
				paramMap = new HashMap();
				String sqlId = temp[0].replace("SQL_ID", "");
				sqlId = sqlId.replace(":", "");
				sqlId = StringUtils.ltrim(sqlId);
				String childNumber = temp[1].replace("child number", "");
				childNumber = childNumber.replace(":", "");
				childNumber = StringUtils.ltrim(childNumber.trim());

				paramMap.put("SQL_ID", sqlId);
				paramMap.put("CHILD_NUMBER", childNumber);
			}
		}
	}

	public String getSaveTitle(){
		return "Xplan";
	}

	/**
	 * Returns an empty map until the first explain result has created the text area; after that it
	 * holds one entry with the full plan text.
	 */
	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();

		if(styledText != null){
			saveData.put("", styledText.getText()); 
		}

		return saveData;

	}

	/**
	 * Dispatches on the type of the sending action; results from any other action type are
	 * ignored.
	 */
	public void receive(ISqlAction action, Object object) {
		if( action instanceof ExplainSqlActionTIBERO) {
			this.action = (IExplainSqlAction)action;
			if(object instanceof ExplainSqlResultTIBERO) {
				ExplainSqlResultTIBERO explainResult = (ExplainSqlResultTIBERO)object;

				SqlResult result = explainResult.getXplanResult();
				originalSQL = explainResult.getOriginalSQL();

				// A missing Xplan result leaves the view and statement id as they were, although
				// originalSQL has already been replaced.
				if( result != null ) {
					if(explainResult.getStatementId() != null){
						statementId = explainResult.getStatementId();
					}					

					// The text viewer is created at most once, on the first explain result with
					// Xplan data, and before its text is set.
					if(isFirst){
						createXplanComposite(this);
						isFirst = false;
					}

					setXplanResult(result);
				}
			}
		} else

			if( action instanceof XplanSqlActionTIBERO ) {
				// This branch writes straight into styledText, so it relies on an earlier explain
				// result having created the text area.
				if(object instanceof SqlResult){
					SqlResult result = (SqlResult)object;

					setXplanResult(result);
				}

			}

	}

	/**
	 * Supplies the rows of an ISqlResult as grid elements and builds the grid columns from the
	 * result's column names.
	 */
	class XplanTableContentProvider implements IStructuredContentProvider {

		private StructuredViewer viewer;

		public XplanTableContentProvider() {
			super();
		}

		/**
		 * Keeps the first viewer it is attached to. Columns are added only when the input object
		 * changes and the grid still has none, so a later result with different columns keeps the
		 * first header set.
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (viewer == null)
				this.viewer = (StructuredViewer) v;

			if( oldInput != newInput ) {
				ISqlResult result = (ISqlResult)newInput;
				if( result != null ) {
					if( ((GridTableViewer)viewer).getGrid().getColumnCount() == 0 ) {
						setGridHeader((GridTableViewer)viewer, result.getColumnsArray());
					}
				}
			}
		}

		public void dispose() {
			viewer = null;
		}

		/**
		 * A null input yields null rather than an empty array.
		 */
		public Object[] getElements(Object parent) {
			ISqlResult result = (ISqlResult)parent;
			if( result != null ) {
				List rows = result.getRows();
				return rows.toArray();
			} else {
				return null;
			}
		}
	}



}
