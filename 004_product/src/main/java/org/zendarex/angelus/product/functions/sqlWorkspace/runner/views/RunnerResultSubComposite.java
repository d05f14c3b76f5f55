/*
 * Builds and updates the result pane for one executed SQL statement: receive takes the action and
 * its result and chooses between a plain message, a NatTable of rows with the SQL text beside it
 * in a sash, or an error view, then adds a bottom strip with row count, start time, elapsed time
 * and paging buttons. The model holds the action and result that later calls read, so setModel
 * must run before setShowSql, isCanNextAllFetch, getTotalCount or processNextFetch. Further rows
 * come from a reused SqlNextFetchAction that runs on a worker thread with this composite as its
 * target, and receive handles its SqlNextFetchAction results. The isRunningNextFetch flag keeps
 * scroll and key events from starting a second fetch while one runs. Selecting numeric cells shows
 * their sum, average, maximum and minimum in the bottom strip.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.runner.views;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.IRunnerSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.SqlNextFetchAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.SqlRunAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.dialog.MigrateDataDialog;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.models.RunnerResultSubModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.ResultSubComposite;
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
import org.zendarex.develop.plugin.utils.sql.SqlUtils;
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
 * <p>  처리결과 표시</p>
 */
public class RunnerResultSubComposite extends ResultSubComposite implements
		ISqlActionTarget {

	
	/**
	 * 결과 표시 Viewer 
	 */
	private GridTableViewer resultViewer = null;
	
	/**
	 * 결과 표시 Viewer 
	 */
	private DSNatTable xmNatTable = null;
	/**
	 * Read-only text for messages and errors; getResultTableViewer falls back to it when neither
	 * table exists.
	 */
	private Text resultText = null;
	
	/**
	 * Holds the action and result of the last receive; created eagerly, but its action stays null
	 * until setModel runs.
	 */
	private RunnerResultSubModel model = new RunnerResultSubModel();
	/**
	 * Alias for this, used as the lock in getTotalCount and as the layout and shell source inside
	 * inner and anonymous classes.
	 */
	private Composite self = null;
	/**
	 * Bottom strip built by createRowCntElapsed holding the paging buttons, message label and
	 * calculation label in a four-column grid.
	 */
	private Composite bottomComposite;
	
	/**
	 * 메세지 표시용 Label
	 */
	private Label msgLabel = null;
	
	/**
	 * 계산결과 표시용 Label
	 */
	private Label calLabel = null;
	
    /**
     * SQL , Result Table Sash
     */	
	private SashForm sqlSash = null;
	
	/**
	 * SQL 보여지는 상태인지 여부
	 */
	private boolean isShowSql = false;
	/**
	 * Read when createXMNatTable or createTableView runs, so setRemoveNewLine must be called
	 * before receive builds the table.
	 */
	private boolean isRemoveNewLine = false;
	
	/**
	 * Created on the first processNextFetch and reused afterwards, so its connection key, action
	 * and result are those set on that first call.
	 */
	private SqlNextFetchAction nextFetchAction = null;
	
	/**
	 * Set on the UI thread before a fetch is dispatched and cleared by the worker thread, then
	 * read by the bottom-of-table listeners.
	 */
	private boolean isRunningNextFetch = false;
	
	private boolean isUsedNatTable = true;
	
	private MigrateDataDialog insertDialog = null;
	
	/**
	 * These buttons exist only if isCanNextAllFetch held when the bottom strip was built, which is
	 * why setNextFetchRowCnt checks each for null.
	 */
	private Button totalCountBtn = null;
	private Button nextFetchBtn = null;
	private Button allFetchBtn = null;
	
	/**
	 * Rows currently loaded, shown as the left part of the status message.
	 */
	private int rowCount = 0;
	
	/**
	 * Cached total from getTotalCount: 0 means not counted yet, a positive value is reused by
	 * later calls, and -999 records that the connection could not be used.
	 */
	private int totalRowCount = 0;

	/**
	 * Formatted once in createRowCntElapsed and reused each time the status line is rebuilt after
	 * a fetch or a count.
	 */
	private String elapsedTime = "";
	
	private String startTimeStamp = "";
	
	/**
	 * Constructor
	 * @param parent
	 * @param style
	 */
    public RunnerResultSubComposite(Composite parent, int style) {
        
    	super(parent, style);
    	
    	// A theme table mode of -1 selects the older grid table; any other value selects the
    	// NatTable.
    	if (ThemeManager.getInstance().getTableMode() == -1) {
    		isUsedNatTable = false; // Old Table
    	} else {
    		isUsedNatTable = true; //NatTable
    	}
    	
    	// 좌우상하 패딩 제거
    	GridLayout layout = new GridLayout(1, false);
    	// All margins are zeroed so the result widgets reach the edges of the composite.
    	layout.marginHeight = 0;
    	layout.marginWidth = 0;
    	layout.marginTop = 0;
    	layout.marginBottom = 0;
    	layout.marginLeft = 0;
    	layout.marginRight = 0;
    	
    	this.setLayout(layout);
    	GridData gridData = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL);
    	gridData.grabExcessHorizontalSpace = true;
    	gridData.grabExcessVerticalSpace = true;
    	this.setLayoutData(gridData);
    	
    	self = this;
    }

    /**
     * Message 참조 Text 생성
     * @param parent - Parent Composite
     * @param text - Input Text
     */
    private void createMessage(Composite parent, String text) {
	    
    	// Adds a read-only scrollable text that fills the parent; a null text leaves it empty.
    	// Each call creates a new widget and replaces the resultText reference.
    	resultText = new Text(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
	    GridData gd = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL);
	    gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
	    resultText.setLayoutData(gd);
	    
	    if (text != null) {
	        resultText.setText(text);
	    }
	    
	    ResourceFactory.applyInputColor(resultText);	    
	    ResourceFactory.applyFont(resultText, "BASE_TEXT_FONT");
	    
	    // CTRL+A 전체선택
        resultText.addKeyListener(new KeyAdapter() {
		    	@Override
				public void keyReleased(KeyEvent e) {
			    	super.keyReleased(e);
			    	// Any state mask with the Ctrl bit set counts, so Ctrl+Shift+A also selects
			    	// all; SWT reports letter keys by their lowercase character.
			    	if((e.stateMask & SWT.CTRL) > 0) {  // CTRL 전용
			    		if(e.keyCode == (int)'a') {
			    			resultText.selectAll();
			    		}
			    	}
			    }
            });
	}
    
    /**
     * SQL 문장 참조용 Viewer
     * @param parent - Parent Composite
     * @param sqlStmt - Input Sql
     */
    private void createSQLViewer(final Composite parent, final String sqlStmt) {
    	
    	// Does nothing for a null statement. Otherwise adds a syntax-highlighted viewer showing
    	// the realigned SQL and a check box, initially checked, that swaps between the realigned
    	// and the original text; both strings are computed once here.
    	if (sqlStmt != null) {
    		final String orgSqlStmt = sqlStmt;
    		final String realignSqlStmt = SQLRealigner.realign(orgSqlStmt);
    		
            Composite group = new Composite(parent, SWT.NONE);
            GridLayout layout = new GridLayout(1, false);
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            layout.horizontalSpacing = 20;
            
            group.setLayout(layout);
            
            GridData gd = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
            group.setLayoutData(gd);
    		
        	// SQL 표시 TextViewer ( 문법하이라이트 적용 )
        	InputTextViewer sourceViewer = new InputTextViewer(group, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        	
        	// Splits the document into comment and content partitions so the SQL configuration can
        	// style each kind separately.
        	FastPartitioner partitioner = new FastPartitioner(
        			new SQLSyntaxPartitionScanner(), 
        			new String[] { 
        					"__sql_comment", 
        					"__sql_content" 
        			});
        	
        	sourceViewer.setDocumentPartitioner(partitioner);
        	sourceViewer.setCongigure(new SQLSyntaxConfiguration());
        	
        	final StyledText styledText = sourceViewer.getStyledText(); 
    	    ResourceFactory.applyInputColor(styledText);
        	
    	    gd = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL);
    	    gd.grabExcessHorizontalSpace = true;
    	    gd.grabExcessVerticalSpace = true;
    	    sourceViewer.setLayoutData(gd);
        	styledText.setMargins(5, 0, 5, 0);
        	styledText.setText(realignSqlStmt);
        	
        	ResourceFactory.applyFont(styledText, "BASE_TEXT_FONT");
        	
    	    // CTRL+A 전체선택
    	    styledText.addKeyListener(new KeyAdapter() {
        			@Override
    				public void keyReleased(KeyEvent e) {
    					super.keyReleased(e);
    					if((e.stateMask & SWT.CTRL) > 0) { // CTRL 전용 
    						if(e.keyCode == (int)'a') {
    							styledText.selectAll();
    						}
    					}
    				}
                });
        	
			// SQL 재정렬
			final Button sqlRealignButton = new Button(group, SWT.CHECK);
			sqlRealignButton.setText(NLS_Constants.LABEL_SQLFORMAT);
			sqlRealignButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
			sqlRealignButton.setSelection(true);

			ResourceFactory.applyFontStyle(sqlRealignButton, "BASE_TEXT_FONT_SIZE_8");

			sqlRealignButton.addSelectionListener(new SelectionAdapter() {
	
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Replaces the whole viewer text with one of the two precomputed strings
					// rather than reformatting the current text.
					boolean selection = sqlRealignButton.getSelection();
					if(selection) {
						styledText.setText(realignSqlStmt);
					} else {
						styledText.setText(orgSqlStmt);
					}
				}
			});
    	    
            group.layout();
        }
    }

    /**
     * NatTable 생성
     * @param parent
     * @return NatTable
     */
    private DSNatTable createXMNatTable(Composite parent) {

    	// Builds a themed NatTable that fills the parent and registers it with the shared style
    	// manager. The date-time format, the remove-newline flag and whether copies include the
    	// column header are set from the options before configure is called.
    	DSNatTable xmNatTable = new DSNatTable(parent, 62);
    	
	    GridData gd = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL);
	    gd.grabExcessHorizontalSpace = true;
	    gd.grabExcessVerticalSpace = true;
	    xmNatTable.setLayoutData(gd);
	    xmNatTable.applyTheme();
	    
	    OptionsInstance optionsInstance = OptionsInstance.getInstance();
	    optionsInstance.getResourceStyleManager().addNatTable(xmNatTable);
	    
	    DSDisplayConverter displayConverter = xmNatTable.getDisplayConverter(); 
	    displayConverter.setTimestampFormat((String) optionsInstance.getStyle("KEY_DATE_TIME_FORMAT"));
	    displayConverter.setRemoveNewLine(isRemoveNewLine);
	    
	    xmNatTable.setIncludeColumnHeader(optionsInstance.isIncHeaderColCopy());

	    xmNatTable.configure();
	    
	    return xmNatTable;
    }
    
    /**
     * Grid 테이블 생성
     * @param parent
     * @return GridTableViewer
     */
	private GridTableViewer createTableView(Composite parent) {

		// Builds the alternative virtual grid viewer with cell selection, row and column headers,
		// and a RunnerContentProvider that creates the columns when the first input arrives; the
		// item count starts at zero.
		GridTableViewer viewer = new GridTableViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.VIRTUAL);
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);
		
		viewer.setContentProvider(new RunnerContentProvider());
		
		DSGridTableLabelProvider labelProvider = new DSGridTableLabelProvider(viewer.getGrid(), (String) OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT"));
		labelProvider.setRemoveNewLine(isRemoveNewLine);
		
		viewer.setLabelProvider(labelProvider);
		viewer.setItemCount(0);

		Grid grid = viewer.getGrid();
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);

	    GridData gd = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL);
	    gd.grabExcessHorizontalSpace = true;
	    gd.grabExcessVerticalSpace = true;
	    grid.setLayoutData(gd);
	    ResourceFactory.applyGridColor(grid);

		return viewer;
	}
	
	/**
	 * Thousands-grouped pattern with no fraction part, used for the total-row dialog; 1234567
	 * prints as 1,234,567 where the locale groups with commas.
	 */
	private static DecimalFormat decFormat = new DecimalFormat("###,###,###,###,###,###,###");
	
	/**
	 * 결과 건수/걸린시간 표시 Composite 생성
	 * @param rowCnt
	 * @param action 
	 */
	private void createRowCntElapsed(int rowCnt, IRunnerSqlAction action) {

		// Builds the bottom strip for a first result. The paging buttons are added only while
		// paging is enabled and the result set is open, so DML, plain messages and closed results
		// get none. It stores rowCnt, formats the start timestamp and elapsed time once, and
		// writes the status line: 100 rows with no known total shows 100, the returned-rows text,
		// the timestamp and the elapsed time in parentheses, and 100/5000 once a total of 5000 is
		// known.
		bottomComposite = new Composite(this, SWT.NONE);
		GridLayout layout = new GridLayout(4, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 20;
		bottomComposite.setLayout(layout);
		bottomComposite.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		
		// 전체 + Next 버튼
		
		Composite allBtnComposite = new Composite(bottomComposite, SWT.NONE);
		layout = new GridLayout(3, false);
		layout.horizontalSpacing = 3;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 3;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		
		allBtnComposite.setLayout(layout);
		GridData gd =  new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		allBtnComposite.setLayoutData(gd);
		
		if(isCanNextAllFetch()) {
			PluginInstance pluginInstance = PluginInstance.getInstance();

			totalCountBtn = new Button(allBtnComposite, SWT.FLAT);
			gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
			gd.heightHint = 20;
			totalCountBtn.setLayoutData(gd);
			totalCountBtn.setImage(pluginInstance.getImage("icons/angelus/ObjectBrowser/Reorg.png"));
			totalCountBtn.setToolTipText("결과의 전체 행(rows)수 확인");
			totalCountBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Runs on the UI thread; getTotalCount shows a progress indicator and posts
					// its result dialog with asyncExec.
					getTotalCount();
				}
			});
			
			ResourceFactory.applyFont(totalCountBtn, "BASE_TEXT_FONT");
			
			nextFetchBtn = new Button(allBtnComposite, SWT.FLAT);

			gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
			gd.heightHint = 20;
			
			nextFetchBtn.setLayoutData(gd);
			nextFetchBtn.setImage(pluginInstance.getImage("icons/angelus/Workspace/arrow_next.png"));
			nextFetchBtn.setToolTipText("다음데이터조회");
			nextFetchBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// false fetches one more block, while the all-fetch button below passes true
					// to read the rest after confirmation.
					processNextFetch(false);
				}
			});
			ResourceFactory.applyFont(nextFetchBtn, "BASE_TEXT_FONT");
			
			allFetchBtn = new Button(allBtnComposite, SWT.FLAT);

			gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
			gd.heightHint = 20;
			allFetchBtn.setLayoutData(gd);
			allFetchBtn.setImage(pluginInstance.getImage("icons/angelus/Workspace/arrow_end.png"));
			allFetchBtn.setToolTipText("나머지 결과 모두 조회");
			allFetchBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					processNextFetch(true);
				}
			});
			
			ResourceFactory.applyFont(allFetchBtn, "BASE_TEXT_FONT");
		}
		
		long elapsed = action.getElapsedTime();
		long startTime = action.getStartTime();
		
		msgLabel = new Label(bottomComposite, SWT.BEGINNING);
		msgLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		elapsedTime = DateTimeUtil.getElapseString(elapsed, 3);
		startTimeStamp = DateTimeUtil.getDB2Timestamp(new Timestamp(startTime));
		
		rowCount = rowCnt;
		
		setMessage(rowCount + (totalRowCount > 0 ? "/" + totalRowCount : "") + " " + NLS_Constants.TEXT_ReturndRows + "  " + startTimeStamp + " (" + elapsedTime + ")" );
		
		calLabel = new Label(bottomComposite, SWT.END); 
		calLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		// Starts with a hint text that the selection listener replaces with statistics or clears.
		setCalculate("* " + NLS_Constants.TEXT_CalculateDesc);

		bottomComposite.layout();
	}
	
	/**
	 * Guarded because the labels exist only after createRowCntElapsed; an update that arrives
	 * earlier changes nothing.
	 */
	private void setMessage(String message) {
		if (msgLabel != null) {
			msgLabel.setText(message);
		}
	}
	
	private void setCalculate(String calMessage) {
		if (calLabel != null) {
			calLabel.setText(calMessage);
		}
	}
	
    /**
     * Stores the result and action first, since isCanNextAllFetch, getTotalCount, processNextFetch
     * and setShowSql read them from the model. When a NatTable exists and the result is non-null,
     * the database kind of the action's connection goes to the display converter, then columns,
     * input, the selection-statistics listener and column packing are applied in that order.
     */
    public void setModel(IResultSetSqlResult result, IRunnerSqlAction sqlAction) {
        
    	model.setResult(result);
        model.setAction(sqlAction);
        
	        if (result != null && xmNatTable != null) {
	            // NAT Table
	        	ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(sqlAction.getConnectionKey());
	        	if (connInfo !=null){
		            DSDisplayConverter displayConverter = xmNatTable.getDisplayConverter();
		            
		            displayConverter.setKindOfDB(connInfo.getKindOfDB());	            	
	        	}
	        	
	            xmNatTable.setColumnList(result.getColumns());
	            xmNatTable.setInput(result);
	            // A new listener is added on every call; receive calls setModel once per result
	            // pane.
	            xmNatTable.getNatTable().addLayerListener(new CellUtilSelectionChangedListener());
	            
	            DSNatTableUtils.columnPacks(xmNatTable);
	        }
    }
    
    public RunnerResultSubModel getModel() {
        return model;
    }
    
    /**
     * SQL 보여지는 상태인지 여부
     * @return - SQL 보여지는 상태인지 여부
     */
    public boolean isShowSql() {
        return isShowSql;
    }
    
    /**
     * SQL 을 보여주는 영역의 사이즈를 조절
     * @param isShowSql - SQL 영역 표시 여부
     */
    public void setShowSql(boolean isShowSql) {
        // Has no effect, not even on the flag, until receive has created the sash, and needs an
        // action in the model. Showing gives the table 70 and the SQL viewer 30 with a 3-pixel
        // sash; hiding gives 100 and 0 with a zero-width sash, the same weights for iBatis and
        // other SQL.
        if (sqlSash != null) {
            this.isShowSql = isShowSql;
            
            if(isShowSql){
                sqlSash.SASH_WIDTH = 3;
                // IBatis SQL 이면
                if(model.getAction().isIBatisSQL()){
                    sqlSash.setWeights(new int[] {70, 30});
                } else {
                    sqlSash.setWeights(new int[] { 70,30 });
                }
            } else {
                sqlSash.SASH_WIDTH = 0;
                // IBatis SQL 이면
                if(model.getAction().isIBatisSQL()){
                    sqlSash.setWeights(new int[] {100,0});
                } else {
                    sqlSash.setWeights(new int[] {100,0});
                }
            }
        }
    }
    
    /**
     * A first result from an IRunnerSqlAction builds the pane, and a SqlNextFetchAction result
     * refreshes the existing table; any other pairing of action and object is ignored.
     */
    @Override
    public void receive(ISqlAction action, Object object) {
    	
    	// 처리 결과를 넘겨 받음
    	if (action instanceof IRunnerSqlAction && 
    			object instanceof IResultSetSqlResult) {
   
			IRunnerSqlAction sqlAction = (IRunnerSqlAction) action;
    		IResultSetSqlResult result = (IResultSetSqlResult) object;

    		// 오류 발생 시 결과와 오류 메세지 표시
    		if (result.isException()) {
    			// On error the pane holds a sash with an optional table of rows read before the
    			// failure, the error text and the SQL viewer.
    			Composite parent = this;
    			sqlSash = new SashForm(this, SWT.HORIZONTAL);
    			
    			GridData gd = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL);
    			gd.grabExcessHorizontalSpace = true;
    			gd.grabExcessVerticalSpace = true;
    			
    			sqlSash.setLayoutData(gd);
    			parent = sqlSash;
    			
    			// SELECT일 경우만 처리
    			if (sqlAction.getSqlType() == SQLString.TYPE_SELECT) {
    				List<?> rows = result.getRows();
    				if (rows != null && rows.size() > 0) {
    						xmNatTable = createXMNatTable(parent);

    						NatTableFetchListener nextFetchListener = new NatTableFetchListener();
    						xmNatTable.getNatTable().addKeyListener(nextFetchListener);
    						xmNatTable.getNatTable().getVerticalBar().addSelectionListener(nextFetchListener);
    				}
    			}
    			
    			// Called even without a table so the model holds the action that setShowSql reads
    			// below.
    			setModel(result, sqlAction);
    			
    			Exception excp = result.getException();
    			if (excp != null) {
					if (excp instanceof IllegalArgumentException) {
						// With a table the message goes on this composite below the sash; without
						// one it sits inside the sash beside the SQL viewer. An
						// IllegalArgumentException gets a fixed incorrect-value message instead of
						// its own text.
						createMessage(xmNatTable != null ? this : parent, NLS_Constants.MESSAGE_INCORRECT_TYPE_OF_VALUE);
					} else {
						createMessage(xmNatTable != null ? this : parent, excp.getMessage());
					}
    			}
    			
    			if (sqlAction.getSql() != null) {
					createSQLViewer(parent, sqlAction.getSql());

					// On error the SQL viewer is always opened, whatever kind of SQL it is.
					setShowSql(true);
    			}
    		} else {
    			// A null data object marks a query result: no rows list gives a plain success
    			// message, and a rows list, even an empty one, goes to a table.
    			Object resultData = result.getData();
    			if (resultData == null) {
    				List<?> rows = result.getRows(); 
    				
    				if (rows == null) {
    					createMessage(this, NLS_Constants.MESSAGE_Normal_processed);
    				} else {
    					Composite parent = null;
    					
    					// The sash is created only when there is SQL to show next to the table.
    					if(sqlAction.getSql() != null) {
    						sqlSash = new SashForm(this, SWT.HORIZONTAL);
    						
            				GridData gd = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL);
            				gd.grabExcessHorizontalSpace = true;
            				gd.grabExcessVerticalSpace = true;
            				
            				sqlSash.setLayoutData(gd);
            				parent = sqlSash;
    					} else {
    						parent = this;
    					}
    					
    						xmNatTable = createXMNatTable(parent);

    						NatTableFetchListener nextFetchListener = new NatTableFetchListener();
    						xmNatTable.getNatTable().addKeyListener(nextFetchListener);
    						xmNatTable.getNatTable().getVerticalBar().addSelectionListener(nextFetchListener);
    					
    					setModel(result, sqlAction);
    					
        			    if (sqlAction.getSql() != null) {
        			    	createSQLViewer(parent, sqlAction.getSql());
        			    	// iBatis SQL is shown at once; for other SQL the sash stays collapsed
        			    	// at 100 and 0 until setShowSql(true) is called.
        			    	if(sqlAction.isIBatisSQL()){
                                setShowSql(true);
                            } else {
    			    		    setShowSql(false);
                            }
        			    }
    					
    				}
    			} else if (resultData instanceof Integer) {
       				
    				// An Integer data object is an update count: the three DML types get a message
    				// with the count, and any other statement a generic success message.
    				switch (sqlAction.getSqlType()) {
    					case SQLString.TYPE_DELETE: //"DELETE"
    						DMLMessage(resultData, "Delete");
    						break;
    					case SQLString.TYPE_UPDATE: //"UPDATE"
    						DMLMessage(resultData, "Update");
    						break;
    					case SQLString.TYPE_INSERT: //"INSERT"
    						DMLMessage(resultData, "Insert");
    						break;
    					default : // 그외 처리 항목 
    						createMessage(this, NLS_Constants.MESSAGE_Normal_processed);// 정상처리가 되었습니다.
    				}
    			}
    			
    			// 처리행 수 표시
    			if(result.getRows() != null){
    				// Only results with a rows list update rowCount, so DML and messages keep its
    				// previous value, zero for a fresh pane.
    				rowCount = result.getRows().size();
    			}

    			// The bottom strip is built for every first result, including DML and plain
    			// messages.
    			createRowCntElapsed(rowCount, sqlAction);
    		} 
		} else if (action instanceof SqlNextFetchAction && object instanceof ResultSetSqlResult) {
			
			// Later blocks become the input of whichever table exists, and the status line is
			// refreshed with the new row count.
			ResultSetSqlResult result = (ResultSetSqlResult) object;
		
			if(result.getRows() != null) {
				rowCount = result.getRows().size();
			}
			
        	if(resultViewer != null) {
        		resultViewer.setInput(result);
        		resultViewer.refresh();
        	} else {
    			// Relies on the NatTable built for the first result, which exists when that result
    			// had a rows list.
    			xmNatTable.setInput(result);
        	}
        	
        	setNextFetchRowCnt(rowCount, model.getAction());
        }
    }
    
    /**
     * Rewrites the status line from the new count and the cached timestamp and elapsed time, then
     * disables all three paging buttons once isCanNextAllFetch turns false, that is when paging is
     * off or the result set is closed.
     */
    private void setNextFetchRowCnt(int rowCnt, IRunnerSqlAction action){
		rowCount = rowCnt;
		
		setMessage(rowCount + (totalRowCount > 0 ? "/" + totalRowCount : "") + " " + NLS_Constants.TEXT_ReturndRows + "  " + startTimeStamp + " (" + elapsedTime + ")" );
		
		if ( !isCanNextAllFetch() ) {
			if (totalCountBtn != null) {
				totalCountBtn.setEnabled(false);
			}
			
			if (nextFetchBtn != null) {
				nextFetchBtn.setEnabled(false);
			}
			
			if (allFetchBtn != null) {
				allFetchBtn.setEnabled(false);
			}
		}
    }
    
    /**
     * For an Integer count the text is the success message plus the type and count, so 3 deleted
     * rows gives the success text followed by (Delete:3); any other object yields a message widget
     * with empty text.
     */
    public void DMLMessage(Object resultData, String message) {
		int cnt;
		String messages = "";
		if(resultData instanceof Integer) {
			cnt = ((Integer)resultData).intValue();
			messages = NLS_Constants.TEXT_ProcessedSuccessfully + " (" + message + ":" + cnt + ") ";
		}
		createMessage(this, messages);
	}
    
    /**
     *  객체선택시 정보 파악을 위해 Object 돌려줌.
     * @return resultViewer
     */
    public Object getResultTableViewer(){
		// Returns the grid viewer if present, else the NatTable, else the message text, which is
		// still null if no message was ever created.
		Object control = null;

		if (resultViewer != null) { // GridTableViewer
			control = resultViewer;
			
		} else if (xmNatTable != null) {
			control = xmNatTable;
			
		} else {
			control = resultText;
		}
    	return control;
    }
  
    /**
     * grid테이블에 헤더 설정
     * @param header
     */
    private void setGridHeader(String[] header) {
    	
    	// Adds header mouse listeners and one resizable, left-aligned column for each header name;
    	// each column's model displays null cells as (null).
    	Grid grid = resultViewer.getGrid();
    	GridHeaderEventListener listener = new GridHeaderEventListener(resultViewer, SWT.DOWN, false);
    	grid.addListener(SWT.MouseUp, listener);
    	grid.addListener(SWT.MouseDown, listener);
    	
    	for (int i = 0 ;i < header.length ; i++) {
    		GridColumn gridColumn = new GridColumn(grid, SWT.LEFT);
    		gridColumn.setText(header[i]);
    		gridColumn.setResizeable(true);
    		
    		// null 값 처리
    		DSGridColumnModel columnModel =  new DSGridColumnModel(0);
    		columnModel.setNullValue("(null)");
    		gridColumn.setData(columnModel);
    	}
    }
    
    /**
     * True only when the model has an action that enables next fetch and its result holds a
     * non-null, open ResultSet. The result is cast to ResultSetSqlResult, and an exception from
     * isClosed leaves the answer false.
     */
    public boolean isCanNextAllFetch() {
    	boolean rtn = false;
    	
    	if (model != null) {
    		if (model.getAction() != null) {
    			if (model.getAction().isEnableNextFetch()) {
		    		ResultSetSqlResult rsResult = (ResultSetSqlResult) model.getResult();
		    		
		    		if (rsResult != null) {
		    			ResultSet rs = rsResult.getResultSet();
		    		
		    			try {
		    				if (rs != null) {
		    					if (!rs.isClosed()) {
		    						rtn = true;
		    					}
		    				}
		    			} catch (Exception ex) {
		    			}
		    		}
    			}
    		}
    	}
    	
    	return rtn;
    }
    
    /**
     * Returns the cached total when it is positive; otherwise counts only while more rows can be
     * fetched. It returns -1 when nothing was counted, the counted rows on success, or -999 when
     * the workspace connection cannot be used. Synchronizing on this composite keeps two requests
     * from counting at the same time.
     */
    public int getTotalCount() {
    	int cnt = -1;
    	
    	
    	// 다수 개 요청 방지 동기 처리
    	synchronized (self) {

    		if (totalRowCount > 0) {
    			cnt = totalRowCount;
    			
    		} else {
		    	if (isCanNextAllFetch()) {
		    		PluginInstance pluginInstance = PluginInstance.getInstance();
		    		
					try {
						pluginInstance.startProgress(this, NLS_Constants.PROGRESS_GET_TOTAL_COUNT);
						
			    		IRunnerSqlAction action = model.getAction();
			    		ResultSetSqlResult rsResult = (ResultSetSqlResult) model.getResult();
			    		
			    		if (action != null &&
			    				rsResult != null) {
			    			
			    			PreparedStatement pstmt = action.getPrepareStmt();
			    			 
			    			// 스크롤 가능한 ResultSet 이면 마지막 행으로 이동하여 건수를 구하고,
			    			// 그 외에는 COUNT 쿼리를 별도로 실행한다
			    			if ((pstmt != null) && 
			    					(pstmt.getResultSetType() != ResultSet.TYPE_FORWARD_ONLY)) {
			        			// The cursor goes to the last row to read its number and is then
			        			// put back on the saved row, so the next fetch continues from the
			        			// same place; at row 200 of 5000, last gives 5000 and
			        			// absolute(200) restores the cursor.
			        			ResultSet rs = rsResult.getResultSet();
			        			
				    			int curRow = rs.getRow();
				    			
		        				if (rs.last()) {
		        					cnt = rs.getRow(); 
		        				}
		        				
		        				rs.absolute(curRow);
		        				
			    			} else {
    							String connectionKey = action.getConnectionKey();
    							
    							if (connectionKey != null) {
    								
    								
    								// The action is cast to SqlRunAction to obtain the connection
    								// id.
    								String connId = ((SqlRunAction) action).getConnId();
    								ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
    								
			    					if (connInfo != null && connId != null) {

	    								// When the workspace connection is not usable no query
	    								// runs, and cnt becomes -999 so the user is asked to try
	    								// again.
	    								if (connInfo.isSQLWorkspaceConnectionUsable(connId)) {
						    				Connection conn = action.getConnection();
						    				
						    				try {
						    					// The connection is checked out for the count and
						    					// checked back in by the enclosing finally, even
						    					// when the query fails.
						    					connInfo.checkOut(conn);
			
		    				    				// The original statement becomes a derived table
		    				    				// after FOR FETCH ONLY, FOR READ ONLY and FOR UPDATE
		    				    				// are removed regardless of case, so SELECT * FROM T
		    				    				// FOR READ ONLY becomes SELECT COUNT(*) AS CNT FROM
		    				    				// (SELECT * FROM T ) A.
		    				    				String sql = action.getSql();
		    				    				
		    				    				// FOR READ ONLY 및 UPDATE 예약어는 제거한다
		    				    				sql = "SELECT COUNT(*) AS CNT FROM (" + sql.replaceAll("(?i)\\bfor\\s+(fetch\\s+only|read\\s+only|update)\\b", "") + ") A";
		    				    				
		    				    				ResultSet rs = null;
	    											try {
		    				    					// The original parameter values are bound again so
		    				    					// the count covers the same rows as the query.
		    				    					pstmt = conn.prepareStatement(sql);
		    				    					
		    				    					// 파라미터 설정
		    				    					SqlUtils.setParamMarkInfoToPreparedStatement(pstmt, action.getParameterMap());
		    				    					
			    									// 쿼리 실행
			    									rs = pstmt.executeQuery();
				    								if (rs.next()) {
														cnt = rs.getInt("CNT");
													}
	    											
	    										} finally {
	    											try {
	    												rs.close();
	    											} catch (Exception ex) {
	    											}
	    											
	    											try {
	    												pstmt.close();
	    											} catch (Exception ex) {
	    											}
	    										}
	    											
						    				} finally {
												connInfo.checkIn(conn);
						    				}
	    								} else {
											cnt = -999;
	    								}
	    							}
    							}
			    			}
			    		}
		    		} catch (Exception ex) {
		    			// A failure is only printed; cnt keeps its last value, and the progress
		    			// indicator is ended in the finally block.
		    			ex.printStackTrace();
		    		} finally {
		    			pluginInstance.doneProgress(this);
		    		}
		    	}
    		}
    		
    		// Only a positive count or the busy marker is cached; -1 and 0 are not, so the next
    		// request counts again.
    		if (cnt > 0 || cnt == -999) {

	    		totalRowCount = cnt; 
	    		
				if (totalRowCount >= 0) {
		    		// The label update and dialog are posted to the display thread with asyncExec
		    		// and may run after this method has returned.
		    		PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
		    			@Override
		    			public void run() {
		    				setMessage(rowCount + (totalRowCount > 0 ? "/" + totalRowCount : "") + " " + NLS_Constants.TEXT_ReturndRows + "  " + startTimeStamp + " (" + elapsedTime + ")" );
		    				String countText = decFormat.format(totalRowCount);
					        MessageDialog.openInformation(self.getShell(), NLS_Constants.LABEL_TOTAL_ROW_COUNT, NLS_Constants.LABEL_TOTAL_ROW_COUNT + " : " + countText);
		    			}
		    		});
		    		
				} else if (totalRowCount == -999) {
		    		PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
		    			@Override
		    			public void run() {
		    				MessageDialog.openWarning(self.getShell(), NLS_Constants.LABEL_Warning, NLS_Constants.MESSAGE_BUSY_CONNECTION_TRY_AGAIN);	        
		    			}
		    		});
				}
	    	}
    	}
    	
    	return cnt;
    }
     
    /**
     * 다음결과 조회처리
     * @param isNextAllFetch
     */
    public void processNextFetch(boolean isNextAllFetch) {
    	
    	// Fetching everything first checks free memory: below 10 percent after garbage collection
    	// the user must confirm, with total memory and the ratio shown, and every all-fetch then
    	// needs a second confirmation. Declining either one returns without fetching.
    	if (isNextAllFetch) {
    		
			// Memory 적정성 체크
			PluginInstance pluginInstance = PluginInstance.getInstance();
			
			int usableRatio = pluginInstance.getFreeMemRatioWithGC();
			
			if (usableRatio < 10) { // 여유율이 10% 미만일 경우
				long totalMemory = Runtime.getRuntime().totalMemory();
	
				boolean rc = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), 
						NLS_Constants.DIALOG_Confirm, 
						NLS_Constants.MESSAGE_Confirm_NotEnoughMemory_KeepGoing, 
						NLS_Constants.MESSAGE_Total_Memory + 
						totalMemory/1024/1024 + "MB" + "\n" +
						NLS_Constants.MESSAGE_Usable_Memory_Ratio + 
						usableRatio + "%" + "\n" + 
						NLS_Constants.MESSAGE_NotEnoughMemory, true);
				
				if (!rc) {
					return;
				}
			}
			
        	boolean rc = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), 
        			NLS_Constants.DIALOG_Confirm, 
        			NLS_Constants.DIALOG_WARNING_ResultAllFetch);
        	
        	if (!rc) {
        		return;
        	}
    	}
    	
    	// Nothing happens unless the action allows next fetch; the button state is not checked
    	// here.
    	if (model.getAction().isEnableNextFetch()) {
    		// Built once with this composite as its target; only the all-fetch flag is set again
    		// on later calls.
    		if (nextFetchAction == null) {
        		nextFetchAction = new SqlNextFetchAction();
           		nextFetchAction.setConnectionKey(model.getConnectionKey());
        		nextFetchAction.setAction(model.getAction());
        		nextFetchAction.setResult((ResultSetSqlResult) model.getResult());
        		nextFetchAction.setNextAllFetch(isNextAllFetch);
        		nextFetchAction.setTarget(this);
    		}
    		
    		// isRunningNextFetch stays true until the "NextFetch" thread has finished the fetch,
    		// so further bottom-of-table events do not start another fetch meanwhile.
    		try {
    			isRunningNextFetch = true;
    			
    			nextFetchAction.setNextAllFetch(isNextAllFetch);
    			
    			// Blocking 되지 않도록 ASYNC 로 실행
    	        ThreadDispatcher.async(new Runnable() {
    	            @Override
    	            public void run() {
    	                try {
    	                    nextFetchAction.run();
    	                } catch (Exception e) {
    	                    e.printStackTrace();
    	                } finally {
    	                    isRunningNextFetch = false;
    	                }
    	            }
    	        }, "NextFetch");
    	        
    		} catch (Exception ex) {
    			ex.printStackTrace();
    			// Reached only if dispatching the worker failed, so the flag is cleared here
    			// instead.
    			isRunningNextFetch = false;
    		}
    	}
    }
    
    /**
	 * 선택영역 합계/평균/최대값/최소값 계산
	 */
	private class CellUtilSelectionChangedListener implements ISelectionChangedListener, ILayerListener {
		
		/**
		 * Grid viewer path: collects the distinct selected column indexes, then reads those
		 * columns from each selected row list. Numbers feed sum, maximum and minimum, nulls are
		 * skipped, and any other non-null value resets all four totals to null and stops reading
		 * that row.
		 */
		public void selectionChanged(SelectionChangedEvent event) {
			
			Double sum = null;
			Double avg = null;
			Double max = null;
			Double min = null;
			int maxScale = 0;
			
			// GridTable 선택 이벤트 처리
			if (event.getSource() instanceof GridTableViewer) {
				
				GridTableViewer tableViewer = (GridTableViewer) event.getSource();
				
				Grid grid = tableViewer.getGrid();
				Point[] cellSelection = grid.getCellSelection();
				
				if (cellSelection != null) {
					ArrayList<Integer> pointList = new ArrayList<Integer>(); 
					
					// 선택한 x축 좌표 셋팅
					for (int i = 0; i < cellSelection.length; i++) {
						int x = cellSelection[i].x;
						
						if (pointList.indexOf(x) < 0) {
							pointList.add(x);
						}
					}
					
					// 해당 컬럼 데이터 추출 
					org.eclipse.jface.viewers.StructuredSelection selection = (StructuredSelection) event.getSelection();
						
					Iterator iter = selection.iterator();
					while (iter.hasNext()) {
						List list = (List) iter.next();
						
						for (int i = 0; i < pointList.size(); i++) {
							int scale = 0;
							Object obj = list.get(pointList.get(i));
							
							if (obj instanceof Number) {
								if (obj instanceof Short || 
										obj instanceof Integer || 
										obj instanceof Long) {
									scale = 0;
								} else if (obj instanceof BigDecimal) {
									scale = ((BigDecimal) obj).scale();
								}
								
								if (maxScale < scale) {
									maxScale = scale;
								}
								
								Double num = Double.parseDouble(obj.toString());
									
								if (sum == null) {
									sum = 0d;
								}
								
								if (avg == null) {
									avg = 0d;
								}
								
								if (max == null) {
									max = num;
								}
								
								if (min == null) {
									min = num;
								}
								
								if (max < num) {
									max = num;
								}
								
								if (min > num) {
									min = num;
								}
								
								sum += num;
								avg += num;
								
							} else {
								if (obj != null) {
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
				
				if (sum != null && avg != null && max != null && min != null && cellSelection != null) {
					if (cellSelection.length != 0) {
						// The average divides by the number of selected cells, nulls included; 2,
						// 4 and a null give sum 6 and average 2.
						avg = avg / cellSelection.length;	
					}
					
			       	// Fraction digits follow the largest BigDecimal scale seen, while Short,
			       	// Integer, Long and other number types add none; 1.5 and 2.25 give a pattern
			       	// ending in .## and print as 1.5 and 2.25.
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
			}
			
			// Lays out the composite again so the calculation label fits its new text.
			self.layout();
		}

		/**
		 * NatTable path: reacts only to cell selection events with a real column and row position,
		 * reading each selected value through the selection layer. Numbers are combined as in
		 * selectionChanged, nulls are skipped, and any other non-null value stops the loop with
		 * all four totals reset, which clears the label.
		 */
		public void handleLayerEvent(ILayerEvent iLayerEvent) {
			
			Double sum = null;
			Double avg = null;
			Double max = null;
			Double min = null;
			int maxScale = 0;
			
			if (iLayerEvent instanceof CellSelectionEvent) {
				CellSelectionEvent cellEvent = (CellSelectionEvent) iLayerEvent;
				
				if (cellEvent.getColumnPosition() != -1 && cellEvent.getRowPosition() != -1) {
				
					SelectionLayer selectionLayer = cellEvent.getSelectionLayer();
					PositionCoordinate[] positions = selectionLayer.getSelectedCellPositions();
					
					if (positions != null && positions.length > 0) {
						
						for (int i = 0; i < positions.length; i++) {
							PositionCoordinate position = positions[i];
							
							int scale = 0;
							Object obj = selectionLayer.getDataValueByPosition(position.columnPosition, position.rowPosition);
							
							if (obj instanceof Number) {
								if (obj instanceof Short || 
										obj instanceof Integer || 
										obj instanceof Long) {
									scale = 0;
								} else if (obj instanceof BigDecimal) {
									scale = ((BigDecimal) obj).scale();
								}
								
								if (maxScale < scale) {
									maxScale = scale;
								}
								
								Double num = Double.parseDouble(obj.toString());
									
								if (sum == null) {
									sum = 0d;
								}
								
								if (avg == null) {
									avg = 0d;
								}
								
								if (max == null) {
									max = num;
								}
								
								if (min == null) {
									min = num;
								}
								
								if (max < num) {
									max = num;
								}
								
								if (min > num) {
									min = num;
								}
								
								sum += num;
								avg += num;
								
							} else {
								if (obj != null) {
									sum = null;
									avg = null;
									max = null;
									min = null;
									
									break;
								}
							}
						}
					}
					
					if (sum != null && avg != null && max != null && min != null && positions != null) {
						if (positions.length != 0) {
							// BigDecimal 1.5 and 2.25 plus a null cell give maxScale 2, sum 3.75,
							// average 3.75 / 3 = 1.25, maximum 2.25 and minimum 1.5, shown as
							// SUM:3.75  AVG:1.25  MAX:2.25  MIN:1.5.
							avg = avg / positions.length;	
						}
						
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
			    		// Cleared when no numeric value was selected or a non-numeric value
			    		// stopped the loop.
			    		setCalculate("");
			    	}
				}
			}
		}
	}
	
	/**
	 * Supplies the grid viewer's rows: each entry of the result's rows list becomes one element.
	 */
	private class RunnerContentProvider implements IStructuredContentProvider {
	    private StructuredViewer viewer;

	    @Override
	    public Object[] getElements(Object inputElement) {
	        ISqlResult result = (ISqlResult) inputElement;
	        List<?> rows  = result.getRows();
	        return rows.toArray();
	    }

	    public void dispose() {
	    }

	    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	    	if (viewer == null) {
	    		this.viewer = (StructuredViewer) viewer;
	    	}
	    	
	    	// 결과가 변경되었을 경우에만
	    	if (oldInput != newInput && oldInput == null) {

				// Columns are created only for the first input, when the old input is null, so
				// later inputs such as next-fetch results keep the existing columns.
				ISqlResult result = (ISqlResult) newInput;
				setGridHeader(result.getColumnsArray());   
	    	}
	    }
	}

	/**
	 * Affects only tables created after this call, since the flag is read when a table is built.
	 */
	public void setRemoveNewLine(boolean isRemoveNewLine) {
		this.isRemoveNewLine = isRemoveNewLine;
	}

	public void setInsertDialog(MigrateDataDialog insertDialog) {
		this.insertDialog = insertDialog;
	}

	public MigrateDataDialog getInsertDialog() {
		return insertDialog;
	}

	
	/**
	 * Registered in receive for both key events and vertical scroll-bar selection of the NatTable.
	 */
	private class NatTableFetchListener extends NatTableBottomNextListener {
		@Override
		public void performNext(NatTable natTable) {  // 다음 행 조회  
			// Scrolling to the bottom or pressing a key there asks for the next block, unless a
			// fetch is still running.
			if (!isRunningNextFetch) {
				processNextFetch(false);  
			} 
		} 
	}

	
	@SuppressWarnings("unused")
	private class NextFetchListener extends GridBottomNextListener {
		
		public NextFetchListener() {
			super();
		}
		
		public NextFetchListener(boolean isOnce) { 
			super(isOnce);
		}

		@Override
		public void performNext(Grid grid) {  // 다음 행 조회  
			if (!isRunningNextFetch) {
				processNextFetch(false);  
			} 
		} 
	}

}
