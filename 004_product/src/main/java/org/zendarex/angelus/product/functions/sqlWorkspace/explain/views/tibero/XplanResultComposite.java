/*
 * Shows the text of a Tibero Xplan run in a read-only viewer with SQL highlighting, and offers
 * that text for saving. Results arrive through receive. An ExplainSqlActionTIBERO result builds
 * the SQL viewer on first use, records the statement id, original SQL and action, then renders its
 * Xplan rows. An XplanSqlActionTIBERO result only re-renders rows into the same viewer. showResult
 * joins the first column of every row into the displayed text, and lets parseSqlId capture the SQL
 * id and child number from the first row. createGrid, ResultContentProvider and addGridColumns set
 * up a result grid whose columns are built from the first input it receives.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.tibero.resources.model.ExplainSqlResultTIBERO;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.functions.objectBrowser.views.GridCellLabelProvider;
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
 * Xplan 수행 결과를 보여주는 Composite라고 할 수 있다.
 * sqlText(StyledText)를 가지고 있다.
 * sqlIdInfo는 따로 Xplan시 리턴하는 sqlidInfo를 담기 위해서 만들었다.
 * Grid를 보여주기 위한 컴포넌트를 가지고 있다.
 */
public class XplanResultComposite extends Composite implements IExplainResultSaveComposite, ISqlActionTarget {

	private ToolBar         toolBar          = null;
	private ToolItem        firstToolItem    = null;
	private ToolItem        secondToolItem   = null;
	/**
	 * Set by createGrid; shows the rows of an ISqlResult through ResultContentProvider.
	 */
	private GridTableViewer gridViewer       = null;
	/**
	 * Created by createSqlViewer on the first explain result and null until then, which is why
	 * getSaveData checks it.
	 */
	private StyledText sqlText;
	private InputTextViewer sqlViewer; 
	private Text            filterText       = null;
	/**
	 * Replaced only when an explain result carries a non-null statement id, so the previous id
	 * survives a result without one.
	 */
	private String          statementId		 = null;
	private String          originalSql      = null;
	/**
	 * Holds the keys SQL_ID and CHILD_NUMBER; parseSqlId fills it at most once and nothing resets
	 * it, so later runs keep the first values.
	 */
	private HashMap         sqlIdInfo        = null;
	/**
	 * True until the SQL viewer is built; receive clears it so createSqlArea runs only once per
	 * composite.
	 */
	private boolean sqlHeader = true;
	private IExplainSqlAction explainAction = null;
	
	/**
	 * Only installs a one-column layout with no spacing and thin margins; child widgets are added
	 * later and stack vertically in creation order.
	 */
	public XplanResultComposite(Composite parent, int style){
		
		super(parent, style);
		
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing  = 0;
		layout.verticalSpacing    = 0;
		layout.marginTop          = 1;
		layout.marginBottom       = 2;
		layout.marginLeft         = 1;
		layout.marginRight        = 1;
		layout.marginHeight       = 0;
		layout.marginWidth        = 0;
		this.setLayout(layout);		
		
	}

	/**
	 * sql 텍스트를 보여주기 위해 스타일도 시켜주고 영역도 생성해주기 위해
	 * @param parent
	 */
	private void createSqlArea(Composite parent){
		createSqlViewer(parent);
	}

	/**
	 * Builds an InputTextViewer that fills the composite and splits its document into SQL comment
	 * and SQL content regions for highlighting; its StyledText becomes sqlText, the widget every
	 * later method reads or writes.
	 */
	private void createSqlViewer(Composite head) {
		sqlViewer = new InputTextViewer(head, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		sqlViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		FastPartitioner partitioner = new FastPartitioner(
                new SQLSyntaxPartitionScanner(), new String[] {
                        "__sql_comment",
                        "__sql_content" });
        sqlViewer.setDocumentPartitioner(partitioner);
        sqlViewer.setCongigure(new SQLSyntaxConfiguration());

        sqlText = sqlViewer.getStyledText();
        sqlText.setMargins(5, 0, 5, 0);
        // Read-only, so the text only changes when showResult replaces it.
        sqlText.setEditable(false);
        
        // Sql preference listener를 연결해준다.
        OptionManager.getInstance().getPreferenceListener().registerText(sqlText);
        
		// 컬러를 설정해준다.
		ResourceFactory.applyInputColor(sqlText);			
		ResourceFactory.applyFont(sqlText, "BASE_FIXED_FONT");
		
	}
	
   /**
    * Creates a multi-select grid with cell selection, grid lines, and row and column headers,
    * filling the available space; rows come from ResultContentProvider, cell text from
    * GridCellLabelProvider, and copy keys are handled by GridCopyKeyListener.
    */
   private void createGrid(Composite head) {
	   
		// Grid Viewer를 생성한다. 
		gridViewer = 
			new GridTableViewer(head, 
							SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | 
							SWT.BORDER);
		
		// Table Preference Listener를 연결한다.
		OptionManager.getInstance().getPreferenceListener().registerViewer(gridViewer);
		
		// Grid 를 GridViewer를 통해서 얻어온다.
		Grid grid = gridViewer.getGrid();		
		
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// 속성 설정
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);	
		grid.setRowHeaderVisible(true);
			
		// Key Listener를 붙임.
		grid.addKeyListener(new GridCopyKeyListener());
		
		gridViewer.setContentProvider(new ResultContentProvider());
		gridViewer.setLabelProvider(new GridCellLabelProvider(grid));
		
		// 색상 설정
		ResourceFactory.applyGridColor(grid);
		return;
	}
   
   /**
    * 쿼리 수행 결과(ISqlResult)의 행을 Grid에 제공하는 ContentProvider
    */
	class ResultContentProvider
		implements IStructuredContentProvider {

		/**
		 * Captured on the first inputChanged call and cleared by dispose, so a later inputChanged
		 * captures it again.
		 */
		private StructuredViewer   viewer;
		public  ResultContentProvider(){			
		}

		public void inputChanged(Viewer inViewer, 
								 Object oldInput, 
								 Object newInput) {
			if(viewer == null){				
				// 처음 불린경우나 dispose()를 호출한 후에 다시 불린 경우이다.
				viewer = (StructuredViewer)inViewer;
			}
	
			// 새로운 입력과 이전 입력이 다를 때만 열 추가를 수행한다.
			if(oldInput != newInput){
				
				// 한개의 쿼리 수행 결과를 저장하는 Object				
				ISqlResult result = (ISqlResult) newInput;
				
				// Grid에 Columns이 추가되지 않았다면 추가시킨다.
				if(result != null && ((GridTableViewer)viewer).getGrid().getColumnCount() == 0){
					addGridColumns((GridTableViewer)viewer, result.getColumnsArray());			
				}
			}		
		}
		
		public void dispose() {
			viewer = null;			
		}
		
		@Override
		public Object[] getElements(Object parent) {
			// Returns the row list as an array, one element per grid row; a null input yields null
			// rather than an empty array.
			ISqlResult result = (ISqlResult)parent;
			if(result != null)					
				return result.getRows().toArray();			
			return null;
		}
	}
	
	/***************************************************************************
	 * 그리드의 열을 추가하는 함수, 리스너도 등록 시켜준다. 
	 * @param gridViewer2 - Grid의 정보를 가지고 있은 Viewer 
	 * @param columns - 열의 이름을 담은 배열 
	 **************************************************************************/	
	private void addGridColumns(GridTableViewer gridViewer2, String columns[]){
		
		Grid grid = gridViewer2.getGrid();
		
        // Creates one left-aligned, movable column per name, in array order, each with its own
        // header and cell renderer.
        for(int i = 0; i < columns.length; i++){
			GridColumn gridColumn = new GridColumn(grid, SWT.LEFT);			
			
			gridColumn.setText(columns[i]);

			gridColumn.setMoveable(true);			
			gridColumn.setHeaderRenderer(new DSGridHeaderRenderer()); // Header 렌더러
			gridColumn.setCellRenderer(new DSGridCellRenderer()); // Cell 렌더러

		}		
        // Header에 리스너를 부착한다.
		GridHeaderEventListener headerListener = 
			new GridHeaderEventListener(gridViewer2, 
										SWT.DOWN, 
										false);	
		grid.addListener(SWT.MouseUp, headerListener);
		grid.addListener(SWT.MouseDown, headerListener);

	    return;
	}	


	/////////////////////////////////////////////////////////////////////////	
	//
	// Method
	//
	/////////////////////////////////////////////////////////////////////////	
	
	private void showResult(SqlResult result) {

		// A null or empty row list leaves the previous text on screen. Each row is a List whose
		// first element is one line of Xplan output; the lines are joined with newlines and
		// replace the whole viewer text.
		if ( result.getRows()!=null	&& result.getRows().size()>0) {
			StringBuffer sb = new StringBuffer();
			 List elements = result.getRows();
			 for ( int i=0;i<elements.size(); i++ ) {
			 	List list = (List)elements.get(i);
			 	String xplanText = (String)list.get(0);

			 	// 한번만 SqlId를 구한다.
			 	if ( i==0 )
			 		parseSqlId(xplanText);
			 	
				sb.append(xplanText).append("\n");				
			 }
			sqlText.setText(sb.toString());
		}		

	}
	
	/**
	 * Xplan Text에서 SqlId를 얻어낸다.
	 * @param xplanText
	 */
	private void parseSqlId(String xplanText) {
		// Accepts only a line that, after left trimming, starts with SQL_ID and splits into
		// exactly two comma-separated parts. For example, "SQL_ID: abc, child number: 0" gives "
		// abc" after the label and colon are removed, trimmed to "abc"; the second part gives "0".
		// Any other shape, or an already filled sqlIdInfo, leaves the map untouched.
		String xtext = StringUtils.ltrim(xplanText);
		if ( xtext.startsWith("SQL_ID")) {
			String strs[] = xtext.split(",");
			if ( strs.length==2 && sqlIdInfo==null ) {
				sqlIdInfo = new HashMap();
				String sqlid      = strs[0].replace("SQL_ID", "").replace(":", "");
				sqlid             = StringUtils.ltrim(sqlid);
				String childCount = StringUtils.ltrim(strs[1].replace("child number", "").replace(":", "").trim());
				sqlIdInfo.put("SQL_ID", sqlid);
				sqlIdInfo.put("CHILD_NUMBER", childCount);
			}
		 }		
	}

	@Override
	public String getSaveTitle() {
		return "Xplan";
	}

	@Override
	public LinkedHashMap<String, Object> getSaveData() {
		// Returns one entry holding the full displayed text, or an empty map when the SQL viewer
		// was never created; LinkedHashMap keeps the entries in insertion order.
		LinkedHashMap<String, Object> ret = new LinkedHashMap<String, Object>();
		if (  sqlText !=null )
			ret.put("", sqlText.getText());
		return ret;
	}
//////////////////////////////////////////////////////////////
//
//  ISqlActionTarget
//
//////////////////////////////////////////////////////////////

	@Override
	public void receive(ISqlAction actionResult, Object result) {

		if	( actionResult instanceof ExplainSqlActionTIBERO ) {
			// The action is kept for every ExplainSqlActionTIBERO, even when the result is not an
			// ExplainSqlResultTIBERO.
			explainAction = (IExplainSqlAction)actionResult;			
			if	( result instanceof ExplainSqlResultTIBERO) {
				ExplainSqlResultTIBERO rawList = (ExplainSqlResultTIBERO)result;
				SqlResult xplanResult = rawList.getXplanResult();
				// Replaced before the null check, so it updates even when the result has no Xplan
				// part.
				originalSql       = rawList.getOriginalSQL();		
				if ( xplanResult!=null ) {
					if ( rawList.getStatementId() !=null )
						statementId = rawList.getStatementId();
					if ( sqlHeader ) {
						// Sql Text 정보를 보여주고
						createSqlArea(this);
						// Clearing the flag keeps later explain results from adding a second
						// viewer to the composite.
						sqlHeader = false;
					}
					showResult(xplanResult);
				}
			}			
		} else if ( actionResult instanceof XplanSqlActionTIBERO) {
			// This branch writes into the viewer built by an earlier explain result and never
			// creates the SQL area itself, so sqlText must already exist.
			if ( result instanceof SqlResult ) {
				SqlResult tresult = (SqlResult)result;
				showResult(tresult);
			}
		}
		
	}

}
