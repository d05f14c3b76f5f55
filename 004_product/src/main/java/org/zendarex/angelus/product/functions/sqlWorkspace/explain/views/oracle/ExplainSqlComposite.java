/*
 * Shows the SQL text of an Oracle explain result in a read-only, syntax-colored viewer and
 * highlights the FROM-clause table that matches the plan row selected in a grid. `showResult`
 * builds the controls the first time it is called and stores the result. It then shows the SQL
 * as-is or realigned, depending on the checkbox, and `reparse` refreshes the query-block model's
 * AST offsets against the displayed text. Registered as a grid `SelectionListener`, the class maps
 * the selected plan row ID to a query block and table, and those AST offsets drive
 * `highlightRange`. A right-click menu and Ctrl+R hand the text to workspace and execution
 * actions.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle;

import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.oracle.resources.model.ExplainSqlResultORA;
import org.zendarex.angelus.explain.oracle.resources.model.qblock.ParsedInfo;
import org.zendarex.angelus.explain.oracle.resources.model.qblock.QBlockItem;
import org.zendarex.angelus.explain.oracle.resources.model.qblock.QBlockSubItem;
import org.zendarex.angelus.explain.oracle.resources.model.qblock.SqlParsedQBlockModel;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.actions.GotoSQLWorkspaceAction;
import org.zendarex.angelus.product.connections.actions.TimerSqlAction;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.ConnectionModelHolder;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.oracle.ExplainSqlActionORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;
import org.zendarex.sql.parser.ParserFactory;
import org.zendarex.sql.parser.sql.core.ast.QueryBlock;
import org.zendarex.sql.parser.sql.core.ast.QueryTableExpression;
import org.zendarex.sql.parser.sql.core.ast.TableReference;
import org.zendarex.sql.parser.sql.core.ast.base.Node;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ExplainSqlComposite extends Composite implements IExplainResultSaveComposite,VerifyKeyListener,SelectionListener {
	/**
	 * Null until `createControls` runs; `showResult` checks this to decide whether to build the
	 * controls.
	 */
	private StyledText  sqlText;
	private InputTextViewer sqlViewer;
	private ISqlAction sqlAction = null;
	private ExplainSqlResultORA sqlResult = null;
	private Button realignButton = null;
	/**
	 * The unrealigned text is kept so toggling the realign checkbox always starts from the same
	 * source.
	 */
	private String originalSql = "";
	private String executeLabel = Messages2.explainExecuteSql;
	private String runInWorkspaceLabel = Messages2.explainRunInWorkspace;
	private String openInWorkspaceLabel = Messages2.explainOpenInWorkspace;

	/**
	 * Offsets of the current highlight, with -1 meaning none. They let the next grid selection
	 * clear it.
	 */
	private int selectionStart = -1;
	private int selectionEnd = -1;
	
	public ExplainSqlComposite(Composite parent, int style) {
		super(parent, style);
	}
	
	/**
	 * 执行后返回的结果
	 * @param result
	 */
	public void showResult(ISqlAction sqlAction, Object result){
		this.sqlAction = sqlAction;
		// The controls are built lazily on the first result and rebuilt if they were disposed.
		if(this.sqlText == null || this.sqlText.isDisposed()){
			this.createControls();
		}
		if(result instanceof ExplainSqlResultORA){
			if(result != null){
				this.sqlResult = (ExplainSqlResultORA)result;
				this.originalSql = ((ExplainSqlResultORA)result).getOriginalSQL();
				if(originalSql !=null && originalSql.length() > 0){
					try {
						String realignedSql = null;
						// The checkbox state decides whether the shown text is realigned or the
						// original.
						if(this.realignButton != null && !this.realignButton.isDisposed() && this.realignButton.getSelection()){
							realignedSql = SQLRealigner.realign(this.originalSql);
							this.sqlText.setText(realignedSql);//重新对齐SQL
						}else{
							realignedSql = this.originalSql;
							this.sqlText.setText(realignedSql);
						}
						// Reparsing after `setText` makes the model's offsets refer to the text
						// actually displayed, which `highlightFromGrid` depends on.
						this.reparse(realignedSql, this.sqlResult.getSqlParsedQBlockModel());//重新解析SQL
					} catch (Exception e) {
						// A realign or parse failure is only printed, and the text set just before
						// stays visible.
						e.printStackTrace();
					}
				}
			}else{
				this.sqlText.setText("");
			}
		}
	}
	
	/**
	 * init controls
	 */
	private void createControls(){
		// The same layout object is applied both to this composite and to the inner panel, giving
		// a 1-pixel top, bottom, left and right margin.
		GridLayout layout = new GridLayout(1,false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 1;
		layout.marginBottom = 1;
		layout.marginLeft = 1;
		layout.marginRight = 1;
		layout.marginHeight = 0;
		layout.marginWidth= 0;
		this.setLayout(layout);
		Composite panel = new Composite(this, SWT.NONE);
		panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		panel.setLayout(layout);
		
		this.sqlViewer = new InputTextViewer(panel,SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL);		
		this.sqlViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,true));				
		// Splits the document into comment and content partitions for syntax coloring.
		final FastPartitioner fp = new FastPartitioner( new SQLSyntaxPartitionScanner(), new String[] {"__sql_comment","__sql_content"});
		this.sqlViewer.setDocumentPartitioner(fp);
		this.sqlViewer.setCongigure(new SQLSyntaxConfiguration());
					
		this.sqlText = this.sqlViewer.getStyledText();
		this.sqlText.setMargins(5, 0, 5, 0);
		this.sqlText.setEditable(false);
		this.sqlText.addVerifyKeyListener(this);
		OptionManager.getInstance().getPreferenceListener().register(this.sqlText);
		ResourceFactory.applyInputColor(this.sqlText);
		this.sqlText.setToolTipText(Messages2.explainSqlTooltip);
		// The popup menu is built on the first right-click with non-blank text, then stored as the
		// StyledText's menu. Later right-clicks just show the stored menu, so item enabled states
		// are fixed from the connection options at build time.
		this.sqlText.addMouseListener(new MouseAdapter(){public void mouseDown(MouseEvent event){
				super.mouseDown(event);
				if(event.button == 3 && sqlText.getText().trim().length() > 0){	//add right menus：show事件过二次，
					Menu popMenu = sqlText.getMenu();//首次进来menu为空，第二次进来就有值，就需要把原ＭENU的值提取去用
					if(popMenu==null){
						popMenu = new Menu(sqlText.getShell(),SWT.POP_UP);
					}
					else{
						popMenu.setVisible(true);
						return;
					}
						MenuItem runInWorkspace = null;
						boolean isOracleExplain = false;
						// Only non-`ExplainSqlActionORACLE` actions get the open and run workspace
						// items; every action gets the execute item.
						if(sqlAction != null && sqlAction instanceof ExplainSqlActionORACLE){
							isOracleExplain = true;
						}
						// Requires `sqlAction` to have been set by `showResult` and the connection
						// key to resolve to a connection.
						String connectionKey = sqlAction.getConnectionKey();
						CatalogConnectionBase connection = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
						ConnectionModelHolder cache = connection.getCache();
						if(!isOracleExplain){					
							MenuItem showInTerminal = new MenuItem(popMenu,SWT.PUSH);
							showInTerminal.setText(openInWorkspaceLabel);
							showInTerminal.addSelectionListener(new SelectionAdapter(){
								public void widgetSelected(SelectionEvent e) {
									super.widgetSelected(e);
									String text = sqlText.getText().trim();
									if(text.length() > 0){
										openInWorkspace(text);
									}
								}
							});
							new MenuItem(popMenu,SWT.SEPARATOR);
							runInWorkspace = new MenuItem(popMenu,SWT.PUSH);
							runInWorkspace.setText(runInWorkspaceLabel);
							runInWorkspace.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/Workspace/Runner.png"));							
							runInWorkspace.setEnabled(connection.getCache().getWorkspaceOption().isEnabled());
							runInWorkspace.addSelectionListener(new SelectionAdapter(){
								public void widgetSelected(SelectionEvent e) {
									super.widgetSelected(e);
									runInWorkspace();
								}
							});
							runInWorkspace.setEnabled(cache.getWorkspaceOption().isEnabled());
							new MenuItem(popMenu,SWT.SEPARATOR);
						}
						MenuItem execute = null;
						execute = new MenuItem(popMenu,SWT.PUSH);
						execute.setText(executeLabel);
						execute.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/major/SQLIterator_16.png"));
						execute.setEnabled(connection.getCache().getWorkspaceOption().isEnabled());
						execute.addSelectionListener(new SelectionAdapter(){
							public void widgetSelected(SelectionEvent e) {
								super.widgetSelected(e);
								executeSql();
							}
						});
						execute.setEnabled(cache.getExecuteOption().isEnabled());					
						sqlText.setMenu(popMenu);	//使用ＳＰＵＴＥＸＴ的ＭＥＮＵ属性，把随便取到的Ｍｅｎｕ放进去
						popMenu.setVisible(true);	//这一下就是为了在ＳＰＵＴＥＸＴ内部能得到ＰＯＰＭＡＩＮＭＥＮＵ！
				}			
			}});
		// Check box that switches between the original and the realigned SQL.
		this.realignButton = new Button(panel,SWT.CHECK);
		this.realignButton.setText(Messages2.explainRealignSql);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.horizontalIndent = 5;
		this.realignButton.setLayoutData(gridData);
		// Uses `sqlResult`, so it relies on `showResult` having stored a result. Toggling realigns
		// `originalSql` again or restores it, then reparses so highlight offsets stay valid.
		this.realignButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				try {
					String realignedSql = null;
					if(realignButton.getSelection()){
						realignedSql = SQLRealigner.realign(originalSql);
						sqlText.setText(realignedSql);//重新对齐SQL
					}else{
						realignedSql = originalSql;
						sqlText.setText(realignedSql);
					}
					SqlParsedQBlockModel qblockModel = sqlResult.getSqlParsedQBlockModel();
					reparse(realignedSql, qblockModel);//重新解析SQL
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		});
	}
	
	/***
	 * 工作台中执行当前SQL，不自动运行
	 */
	private void runInWorkspace(){
		// Posts the trimmed text and connection key to the UI thread asynchronously, with auto-run
		// off so the workspace only receives the SQL.
		GotoSQLWorkspaceAction goToSQlAction = new GotoSQLWorkspaceAction();
		goToSQlAction.setSqlText(this.sqlText.getText().trim());
		goToSQlAction.setConnectionKey(this.sqlAction.getConnectionKey());
		goToSQlAction.setAutoRun(false);
		WorkbenchManager.getInstance().getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(goToSQlAction);
	}
	
	/***
	 * 执行当前SQL
	 */
	private void executeSql(){
		// Runs the trimmed text immediately through `TimerSqlAction`; no connection key is set
		// here.
		TimerSqlAction timerSql = new TimerSqlAction();
		timerSql.setSqlText(this.sqlText.getText().trim());
		timerSql.run(null);
	}
	
	/***
	 * 在终端中打开新标签
	 */
	private void openInWorkspace(String sql){
		// Sends the viewer's full untrimmed text with the connection key and leaves auto-run at
		// the action's default.
		GotoSQLWorkspaceAction goToSQlAction = new GotoSQLWorkspaceAction();		
		goToSQlAction.setConnectionKey(this.sqlAction.getConnectionKey());
		goToSQlAction.setSqlText(this.sqlViewer.getStyledText().getText());
		WorkbenchManager.getInstance().getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(goToSQlAction);			
	}
	
	/***
	 * 获取要保存的数据
	 */
	public LinkedHashMap<String, Object> getSaveData(){
		// Returns a single entry under the empty-string key, or an empty map if the controls were
		// never built.
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		if(sqlText != null){
			map.put("", sqlText.getText());
		}
		return map;
	}

	public String getSaveTitle() {
		return Messages2.explainSqlSaveTitle;
	}
	/**
	 * CTRL+R在工作台执行
	 */
	public void verifyKey(VerifyEvent e) {
		// Only Ctrl combined with key code 114, the character code of 'r', triggers an action;
		// every other key passes through untouched.
		if((e.stateMask & SWT.CTRL) != 0){
			switch(e.keyCode){
			case 114:
				this.runInWorkspace();
				break;
			}
		}
		
	}

	/**
	 * Called by the plan grid this composite listens to; non-grid sources are ignored downstream.
	 */
	public void widgetSelected(SelectionEvent e) {
		Object source = e.getSource();
		this.highlightFromGrid(source);
		
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		
	}
	
	/**
	 * Columns are located by header name. Only the ID of the first selected row drives the
	 * highlight, and rows whose data is not a `List` leave default array values.
	 */
	private void highlightFromGrid(Object source){
		if(source instanceof Grid){
			Grid grid = (Grid)source;
			GridItem[] items = grid.getSelection();

			if(items.length > 0){
				String[] qbnames = new String[items.length];
				int[] ids = new int[items.length];
				int[] depths = new int[items.length];
				String[] objectOwners = new String[items.length];
				String[] objectNames = new String[items.length];
								
				int qbnamesIndex = GridUtils.getColumnIndex(grid, "QBNAME");
				int idIndex = GridUtils.getColumnIndex(grid, "ID");
				int depthIndex = GridUtils.getColumnIndex(grid, "DEPTH");
				int objectOwnerIndex = GridUtils.getColumnIndex(grid, "OBJECT_OWNER");
				int objectNameIndex = GridUtils.getColumnIndex(grid, "OBJECT_NAME");
				
				for(int i = 0; i < items.length; i++){
					Object data = items[i].getData();
					if(data instanceof List){
						List row = (List)data;						
						String qbnamesValue = (String)((DSGridCellModel)row.get(qbnamesIndex)).getValue();
						int planValue = ((Number)((DSGridCellModel)row.get(idIndex)).getValue()).intValue();
						int depthValue = ((Number)((DSGridCellModel)row.get(depthIndex)).getValue()).intValue();
						String objectOwnerValue = (String)((DSGridCellModel)row.get(objectOwnerIndex)).getValue();
						String objectNameValue = (String)((DSGridCellModel)row.get(objectNameIndex)).getValue();
						qbnames[i] = qbnamesValue;
						ids[i] = planValue;
						depths[i] = depthValue;
						objectOwners[i] = objectOwnerValue;
						objectNames[i] = objectNameValue;
					}
				}
				
				String str = "";
				try {
					// Clears the caret selection and every highlight background, since
					// `highlightRange` always wipes backgrounds first. It then forgets the stored
					// range before searching for a new one.
					this.sqlText.setSelection(0,0);
					this.highlightRange(this.selectionStart,this.selectionEnd-this.selectionStart);
					selectionStart = -1;
					selectionEnd = -1;
					SqlParsedQBlockModel model = this.sqlResult.getSqlParsedQBlockModel();
					if(model != null){
						// Takes the first sub-item for this plan ID; its `select_seq` picks the
						// query block whose AST supplies the FROM clause.
						List<QBlockSubItem> subItems = model.getQBlockSubItemsByID(ids[0]);						
						if(subItems != null && subItems.size() > 0){
							QBlockSubItem subItem = subItems.get(0);
							QBlockItem blockItem = model.getQBlockItem(subItem.getParsedInfo().getSelect_seq());
							ParsedInfo parsedInfo = subItem.getParsedInfo();
							String owner = parsedInfo.getOwner();
							String table = parsedInfo.getObject_name();
							String tableAlias = parsedInfo.getAlias();
							Node node = blockItem.getASTNode();
							if(node instanceof QueryBlock){
								Node[] children = ((QueryBlock)node).getFromClause().getChildren();
								if(children != null && children.length > 0){
									for(int i = 0; i < children.length; i ++){
										str = "";
										if(children[i] instanceof TableReference){
											TableReference _table = ((TableReference)children[i]);											
											Node[] child = _table.getChildren();
											// The first child of a table reference is expected to
											// be a `QueryTableExpression`.
											QueryTableExpression table_express = (QueryTableExpression)child[0];
											if(table_express.getName() != null || _table.getAlias() != null){
												// With owner "SCOTT" and table "EMP", the candidate
												// is "SCOTT.EMP"; with a null owner, it is just
												// "EMP". The name is compared case-insensitively
												// first, then the alias, and the first FROM entry
												// that matches is highlighted.
												String prefix = owner != null? owner + "." : "";
												str = prefix+table;							
												if(table_express.getName() != null && table_express.getName().equalsIgnoreCase(str)){														
													this.highlightRange(_table.getAbsoluteOffsetStart(), _table.getAbsoluteOffsetEnd()-_table.getAbsoluteOffsetStart());
													this.selectionStart = _table.getAbsoluteOffsetStart();
													this.selectionEnd = _table.getAbsoluteOffsetEnd();
													break;
												}else{
													if(_table.getAlias() != null && _table.getAlias().equalsIgnoreCase(tableAlias)){
														this.highlightRange(_table.getAbsoluteOffsetStart(), _table.getAbsoluteOffsetEnd()-_table.getAbsoluteOffsetStart());
														this.selectionStart = _table.getAbsoluteOffsetStart();
														this.selectionEnd = _table.getAbsoluteOffsetEnd();
														break;
													}
												}
											}
										}
									}
								}
							}
						}
					}
				} catch (Exception e2) {
					// Any failure is only printed, which leaves the text with no highlight.
					e2.printStackTrace();
				}									
			}
		}
	}
	
	/**
	 * Redraw is paused while styles change. Every background is cleared, and if `start` is not -1
	 * and `count` is positive, that span gets the warning color and its line is scrolled to the
	 * top. For example, start 40 and count 9 colors offsets 40 to 48.
	 */
	private  void highlightRange(int start,int count){
		this.sqlText.setRedraw(false);
		StyleRange[] ranges = this.sqlText.getStyleRanges();
		for(int i = 0; i < ranges.length; i ++){			
			ranges[i].background = null;
		}
		this.sqlText.setStyleRanges(ranges);
		if(start != -1 && count > 0){
			ranges = this.sqlText.getStyleRanges(start, count);
			for(int i = 0; i < ranges.length; i ++){
				ranges[i].background = ColorFactory.getInstance().getColor("ColorWarning");
			}	
			this.sqlText.replaceStyleRanges(start, count, ranges);
			int lineIndex = this.sqlText.getLineAtOffset(start);
			this.sqlText.setTopIndex(lineIndex);
		}	
		this.sqlText.setRedraw(true);
	}
	
	/**
	 * Nothing happens if either argument is null. Otherwise the text is parsed with parser id 3,
	 * and `updateOffset` moves the model's offsets onto the new AST.
	 */
	private void reparse(String sql,SqlParsedQBlockModel model) throws Exception{
		if(sql != null && model != null){
			// 3: Oracle parser
			model.updateOffset(ParserFactory.getSqlParser(3).parse(sql));
		}
	}
}
