/*
 * Shows DB2 explain advise-index results as a grid of recommended indexes beside a read-only SQL
 * pane that holds the selected index's DDL. receive handles two deliveries: an ExplainSqlActionDB2
 * with an ExplainSqlResultDB2 fills the grid, and the iBatis query that showIndexDdl starts
 * asynchronously returns its DDL to the same method, matched by SQL id. Clicking a row reads its
 * EXPLAIN_TIME and NAME cells and uses DDL the explain result already holds, or else queries for
 * it. Context menus send the indexes for evaluation through the explain action's target, or open
 * the DDL in a SQL workspace. explainAction and explainResult are set only by receive and are read
 * by these handlers.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2;

import java.sql.Clob;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.product.Messages;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.actions.GotoSQLWorkspaceAction;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.DB2ConnectionInfo;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.views.GridCellLabelProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2.ExplainSqlActionDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.db2.ExplainColumnDescriptions;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.SqlWorkspaceComposite;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.PluginInstance;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**<p>
 * 该类用于显示SQL语句优化索引的结果
 * </p>
 * <p>
 * Class name: org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.ExplainIndexComposite
 * </p>
 */
public class ExplainIndexComposite extends Composite implements IExplainResultSaveComposite, ISqlActionTarget {
	
	/*==============================================================================================================
	 * Nested classes declaration
	 *============================================================================================================*/
	
	/**<p>
	 * 索引内容提供者
	 * </p>
	 * <p>
	 * Class name: org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2.ExplainIndexComposite$IndexContentProvider
	 * </p>
	 */
	class IndexContentProvider implements IStructuredContentProvider {

		/**
		 * Captured on the first inputChanged call and cleared by dispose.
		 */
		private StructuredViewer viewer;
		
		public IndexContentProvider(){}
		
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if(this.viewer == null) {
				this.viewer = (StructuredViewer) viewer;
			}
			
			// Identity check, so re-setting the same result does nothing. Columns are built only
			// while the grid is empty, so later results reuse the first result's headers.
			if(oldInput != newInput) {
				ISqlResult result = (ISqlResult) newInput;
				
				if( result != null &&
				   ((GridTableViewer)this.viewer).getGrid().getColumnCount() == 0) {
					createColumns((GridTableViewer)this.viewer, result.getColumnsArray());
				}
			}
		}

		public void dispose() {
			this.viewer = null;
		}

		@Override
		public Object[] getElements(Object inputElement) {
			ISqlResult sqlResult = (ISqlResult) inputElement;
			
			if(sqlResult != null) {
				// Each element of the row list becomes one grid row; a null input returns null
				// below.
				return sqlResult.getRows().toArray();
			}
			
			return null;
		}
		
		public void onPropertyChanged(PropertyChangeEvent event) {
			viewer.getControl();
		}
		
	}
	
	/*==============================================================================================================
	 * Instance fields declaration
	 *============================================================================================================*/
	
	/**
	 * 显示建议索引的表格视图
	 */
	private GridTableViewer gridViewer;
	
	/**
	 * 列过滤器
	 */
	private TableGridColumnFilter columnFilter = null;
	
	/**
	 * 显示建议索引DDL的文本控件
	 */
	private StyledText sqlText;
	
	/**
	 * Hosts sqlText and gives it SQL partitioning and syntax coloring; sqlText is its StyledText.
	 */
	private InputTextViewer inputViewer;
	
	/**
	 * 通过SQLAction传进来的ExplainSQLAction对象, 保存explain的连接信息
	 */
	private ExplainSqlActionDB2 explainAction = null;
	
	/**
	 * The last explain result received. The grid click handlers read its load file path and cached
	 * DDL, and sendToWorkspace reads its evaluation result, explain time and original SQL.
	 */
	private ExplainSqlResultDB2 explainResult = null;
	
	/*==============================================================================================================
	 * Constructors declaration
	 *============================================================================================================*/
	
	public ExplainIndexComposite(Composite parent, int style) {
		super(parent, style);
		
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 2;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		
		setLayout(layout);
		createContents();
	}
	
	/*==============================================================================================================
	 * Instance methods declaration
	 *============================================================================================================*/

	/**<p>
	 * 创建界面内容
	 * </p>
	 * <p>
	 * Method名称: createContents
	 * </p>
	 *
	 */
	private void createContents() {
		//使用SashForm分隔两个区域
		SashForm sashForm = new SashForm(this, SWT.HORIZONTAL);
		// With a HORIZONTAL sash the grid and the DDL group sit side by side; their order follows
		// the order in which they are created below.
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout sashLayout = new GridLayout(1, false);
		sashLayout.horizontalSpacing = 0;
		sashLayout.verticalSpacing = 2;
		sashLayout.marginTop = 0;
		sashLayout.marginBottom = 0;
		sashLayout.marginLeft = 0;
		sashLayout.marginRight = 0;
		sashLayout.marginHeight = 0;
		sashLayout.marginWidth = 0;
		sashForm.setLayout(sashLayout);
		
		//第一个区域的Grid显示建议索引的内容
		createIndexGrid(sashForm);
		//第二个区域显示建议索引的DDL
		createSqlArea(sashForm);
		
		//指定分隔后两个区域的比例
		sashForm.setWeights(new int[]{65, 35});
	}
	
	/**<p>
	 * 生成一个表格显示建议索引的内容
	 * </p>
	 * <p>
	 * Method名称: createIndexGrid
	 * </p>
	 * @param parent
	 */
	private void createIndexGrid(final Composite parent) {
		// MULTI allows several selected rows; only showIndexDdl's single selection index and the
		// full item list are read by this class.
		gridViewer = new GridTableViewer(parent, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		
			//新增监听偏好设置修改后的更新UI效果
			OptionManager.getInstance().getPreferenceListener().register(gridViewer);
			
			//新增ContentProvider
			gridViewer.setContentProvider(new IndexContentProvider());
			
			//新增LabelProvider
			gridViewer.setLabelProvider(new GridCellLabelProvider(gridViewer.getGrid()));
			
			//设置数据区域和列头区域可见
			final Grid grid = gridViewer.getGrid();
			grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			grid.setLinesVisible(true);
			grid.setHeaderVisible(true);
			grid.setRowHeaderVisible(true);
			grid.setCellSelectionEnabled(true);
			grid.addKeyListener(new GridCopyKeyListener());
			
			grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			//为Grid增加Tooltip
			grid.setToolTipText(Messages.adviseIndexGridToolTip);
			
			//应用表格颜色
			ResourceFactory.applyGridColor(grid);
			
			//为Grid增加鼠标事件, 获取其中选中的建议索引的名称, 并且获取其DDL, 并显示到Text中
			grid.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent e) {
					super.mouseUp(e);
					
					Grid grid = (Grid) e.getSource();
					
					// Button 1 is the left button and 3 the right one. Both show the clicked row's
					// DDL first, so the right-click menu acts after the DDL pane has been updated.
					if(e.button == 1) {
						//如果是单击鼠标左键, 显示该Index的DDL语句
						showIndexDdl(grid);
					}else if(e.button == 3) {
						//如果是单击鼠标右键, 显示指定Index的DDL语句并显示Menu
						showIndexDdl(grid);
						
						// The send-to-workspace menu is offered only when the result has no load
						// file path; otherwise a right click only shows the DDL.
						if(explainResult.getLoadFilePath() == null ) { //非加载文件模式 
							Menu menu = grid.getMenu();
							
							// The menu is built once and attached to the grid, and later right
							// clicks just show it again. Its item always sends every row.
							if(menu == null) {
								//设置Grid的Menu
								menu = new Menu(grid.getShell(), SWT.POP_UP);
								
								//发送到工作区的菜单项
								MenuItem item = new MenuItem(menu, SWT.PUSH);
								item.setText(Messages.sendToWorkspaceMenuText);
								item.addSelectionListener(new SelectionAdapter() {
									@Override
									public void widgetSelected(SelectionEvent e) {
										super.widgetSelected(e);
										sendToWorkspace(grid, true);
									}
								});
								
								grid.setMenu(menu);
								menu.setVisible(true);
							}else {
								menu.setVisible(true);
							}
						}
					}
				}
			});
	}
	
	/**<p>
	 * 用于显示指定建议索引的DDL语句
	 * </p>
	 * <p>
	 * Method名称: showIndexDdl
	 * </p>
	 * @param grid
	 */
	private void showIndexDdl(Grid grid) {
		// Column positions are found by header text, so this works whatever order the user has
		// moved the columns into.
		GridColumn[] columns = grid.getColumns();
		
		//得到选中的建议索引
		int selects = grid.getSelectionIndex();
		
		// -1 means no row is selected, which clears the DDL pane in the else branch.
		if(selects != -1) {
			GridItem item = (GridItem) grid.getItem(selects);
			
			String explainTime = null;
			String indexName = null;
			
			//得到选中建议索引的EXPLAIN_TIME及NAME列的内容
			if( columns != null && 
				columns.length > 0 && 
				item != null) {
				for(int i = 0; i < columns.length; i++) {
					// The first EXPLAIN_TIME column wins, and the scan stops as soon as both cells
					// are found. Example: headers [EXPLAIN_TIME, NAME, ...] stop after index 1.
					if(explainTime == null && columns[i].getText().equals("EXPLAIN_TIME")) {
						explainTime = item.getText(i).trim();
					}else if(columns[i].getText().equals("NAME")) {
						indexName = item.getText(i).trim();
					}
					
					if(explainTime != null && indexName != null) {
						break;
					}
				}
			}
			
			//如果成功获取的EXPLAIN_TIME及NAME的内容, 则取得该建议索引的DDL语句
			if(explainTime != null && indexName != null) {
				// DDL already held by the explain result is shown directly, which avoids a
				// database round trip.
				String indexDdl = explainResult.getAdviseIndexDDL(indexName);
				if( indexDdl != null ){
					sqlText.setText(SQLRealigner.realign(indexDdl));
				}else{
					// The query parameters name the index by its explain time and name.
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					
					parameters.put("EXPLAIN_TIME", explainTime);
					parameters.put("NAME", indexName);
					
					String user = null;
					WorkbenchManager workbenchManager = WorkbenchManager.getInstance();
					
					String connectionKey = explainAction.getConnectionKey();
					if (connectionKey != null) {
						CatalogConnectionBase baseInfo = workbenchManager.getConnectionInfo(connectionKey);
						if(baseInfo != null) {
							try {
								// The workspace SQL id of the DB2 connection is preferred as the
								// schema user, and the login user is used when it is null or
								// blank; it is upper-cased before use.
								user = ((DB2ConnectionInfo)baseInfo).getWorkspaceSqlId();
								if(user == null || user.trim().length() == 0){
									user = baseInfo.getUser();
								}
								parameters.put("__LOGIN_USER__", user.toUpperCase());
								
								IBatisSqlAction action = new IBatisSqlAction();
								action.setConnectionKey(connectionKey);
								action.setParameterMap(parameters);
								// The target is this composite, so the query result comes back
								// through receive, where the SQL id selects the DDL branch.
								action.setTarget(this);
								action.setSqlMapSession(((DB2ConnectionInfo)baseInfo).getExplainSqlMapSession(action.getConnection()));
								action.setSqlId("LUW.explain.sql.ExplainGetAdviseIndexDDL");
								// Runs off the UI thread; the pane is updated only when receive
								// gets the result.
								ThreadDispatcher.async(action, "getRecommendIndexDDL");
							}catch (Exception e) {
								e.printStackTrace();
								MessageDialog.openError(WorkbenchManager.getInstance().getWorkbenchWindow().getShell(),
														Messages.errorDialogTitle,
														Messages.getAdviseIndexDdlError,
														e);
							}
						}
					}
				}
			}
		}else {
			//没有成功选中建议索引, 清空Text的内容
			sqlText.setText("");
		}
	}
	
	/**<p>
	 * 该方法用于创建显示创建建议索引的DDL的文本域
	 * </p>
	 * <p>
	 * Method名称: createSqlArea
	 * </p>
	 * @param parent
	 */
	private void createSqlArea(final Composite parent) {
		final Group group = new Group(parent, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		GridLayout groupLayout = new GridLayout(1, false);
		groupLayout.horizontalSpacing = 0;
		groupLayout.verticalSpacing = 2;
		groupLayout.marginTop = 0;
		groupLayout.marginBottom = 0;
		groupLayout.marginLeft = 0;
		groupLayout.marginRight = 0;
		groupLayout.marginHeight = 0;
		groupLayout.marginWidth = 0;
		
		group.setLayout(groupLayout);
		
		group.setText(Messages.adviseIndexDdlGroupTitle);
		
		inputViewer = new InputTextViewer(group, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		inputViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// The partitioner splits the document into SQL comment and SQL content partitions for the
		// syntax configuration set next.
		FastPartitioner partitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(), 
														  new String[] {"__sql_comment",
																	    "__sql_content"});
		inputViewer.setDocumentPartitioner(partitioner);
		inputViewer.setCongigure(new SQLSyntaxConfiguration());
		sqlText = inputViewer.getStyledText();
		
		// Read-only: text reaches this pane only through setText from showIndexDdl or receive.
		sqlText.setEditable(false);
		// Left and right margins of 5 pixels, with none at the top or bottom.
		sqlText.setMargins(5, 0, 5, 0);
		
		//新增监听偏好设置修改后的更新UI效果
		OptionManager.getInstance().getPreferenceListener().register(sqlText);
		
		//初始化UI效果
		ResourceFactory.applyInputColor(sqlText);
		
		sqlText.setToolTipText(Messages.adviseIndexDdlToolTip);
		
		//为控件增加右键菜单, 在工作区中打开SQL
		sqlText.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				super.mouseDown(e);
				if(e.button == 3) {
					//如果是单击鼠标右键, 显示Menu
					Menu menu = sqlText.getMenu();
					
					// The menu is built lazily on the first right click and reused afterwards.
					if(menu == null) {
						//设置文本控件的Menu
						menu = new Menu(sqlText.getShell(), SWT.POP_UP);
						
						//在工作区中打开的菜单项
						MenuItem item = new MenuItem(menu, SWT.PUSH);
						item.setText(Messages.openInWorkspaceMenuText);
						item.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								super.widgetSelected(e);
								
								// The text is trimmed, and only non-empty SQL is opened in a
								// workspace.
								String strSql = sqlText.getText();
								if( strSql != null ) { 
									strSql = strSql.trim();
									if( strSql.length() > 0 ) {
										//在工作区中打开SQL
										openInWorkspace(strSql);
									}
								}
							}
						});
						
						sqlText.setMenu(menu);
						menu.setVisible(true);
					}else {
						menu.setVisible(true);
					}
				}
			}
		});
	}
	
	/**<p>
	 * 该方法用于在工作区中增加新的SQL(不自动运行)
	 * </p>
	 * <p>
	 * Method名称: openInWorkspace
	 * </p>
	 * @param strSql
	 */
	private void openInWorkspace(String strSql) {
		// Opens the SQL on the explain action's connection with auto-run off. asyncExec queues it
		// on the display thread instead of running it inside the menu handler.
		GotoSQLWorkspaceAction action = new GotoSQLWorkspaceAction();
		action.setSqlText(strSql);
		action.setConnectionKey(explainAction.getConnectionKey());
		action.setAutoRun(false);
		
		WorkbenchManager.getInstance().getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(action);
	}
	
	/**
	 * 将建议索引发送到工作区进行评估
	 * @param parent
	 * @param sendAll
	 */
	private void sendToWorkspace(Grid parent, boolean sendAll) {
		// When the explain result already holds an evaluation result, it is delivered again to the
		// explain action's target, flagged as first, last and appended, and no new evaluation is
		// requested.
		ExplainSqlResultDB2 explainResultDSA = explainResult.getEvaluateIndexesResult(); 
		if( explainAction != null && explainAction instanceof ExplainSqlActionDB2 &&
			explainResultDSA != null ) {
			ExplainSqlActionDB2 dsAction = (ExplainSqlActionDB2)explainAction;
			dsAction.setFirst(true);
			dsAction.setLast(true);
			
			ISqlActionTarget explainTarget = explainAction.getTarget();
			
			if(explainTarget != null ) {
				dsAction.setAppendResult(true);
				explainTarget.receive(dsAction, explainResultDSA);
			}
			
		}else {
			GridColumn[] columns = parent.getColumns();
			String explainTime = null;
			String indexName = null;
			ArrayList<String> indexNames = new ArrayList<String>();
			
			// sendAll takes every grid row; otherwise only the selected rows are used.
			GridItem[] items = sendAll ? parent.getItems() : parent.getSelection();
			if( columns != null && 
				columns.length > 0 &&
				items != null &&
				items.length > 0 ) {
				
				for(int j = 0; j < items.length; j++) {
					indexName = null;
					for(int i = 0; i < columns.length; i++) {
						// The explain time comes from the first row that has the column. With
						// sendAll the inner loop breaks at once and the outer loop breaks just
						// after, so no names are collected. Example: headers [NAME, EXPLAIN_TIME]
						// set indexName at index 0 and the time at index 1, then both loops end
						// with indexNames still empty.
						if(explainTime == null && columns[i].getText().equals("EXPLAIN_TIME")) {
							explainTime = items[j].getText(i).trim();
							if(sendAll) {
								break;
							}
						}
						
						if(columns[i].getText().equals("NAME")) {
							indexName = items[j].getText(i).trim();
						}
						
						if(explainTime != null && indexName != null) {
							break;
						}
					}
					
					if(sendAll && explainTime != null) {
						break;
					}
					// Only without sendAll does each selected row add its name. A row without a
					// NAME column adds null.
					indexNames.add(indexName);
				}
			}

			// With sendAll only the explain time is needed and the name list is empty; without it
			// at least one name is required.
			if( explainTime != null && ((sendAll) || (!sendAll && indexNames.size() > 0)) ) {
				ISqlActionTarget explainTarget = explainAction.getTarget();
				// Evaluation is requested only when the target is a SqlWorkspaceComposite. It
				// passes the original explain time and SQL, and the grid's EXPLAIN_TIME cell
				// converted to a timestamp.
				if(explainTarget != null && 
				   (explainTarget instanceof SqlWorkspaceComposite)) {
					((SqlWorkspaceComposite)explainTarget).evaluateIndexes(
							explainAction, 
							explainResult.getExplainTime(),
							explainResult.getOriginalSQL(),
							DateTimeUtil.getJavaTimestamp(explainTime), 
							indexNames);
				}
			}
		}
	}
	
	@Override
	public void receive(ISqlAction sqlAction, Object sqlResult) {
		if(sqlAction instanceof ExplainSqlActionDB2) { 
			// Stored before setInput because createColumns reads its connection key.
			explainAction = (ExplainSqlActionDB2)sqlAction; 

			//将explain的内容加到gridviewer之中
			if(sqlResult instanceof ExplainSqlResultDB2) {
				explainResult = (ExplainSqlResultDB2) sqlResult;
				boolean containsData = false;
				SqlResult adviseIndexResult = explainResult.getAdviseIndexesResult();
				if(adviseIndexResult != null) {
					// An error or a null row list shows a message and clears the grid. A non-null
					// but empty list counts as data.
					if(adviseIndexResult.isException()) {
						MessageDialog.openError(getShell(),
												Messages.explainErrorDialogTitle,
												Messages.adviseIndexQueryError,
												adviseIndexResult.getException());
						adviseIndexResult = null;
					}else if(adviseIndexResult.getRows() == null) {
						WorkbenchManager.getInstance().setStatusErrorMessage(Messages.adviseIndexNoResult);
						adviseIndexResult = null;
					}else {
						containsData = true;
						WorkbenchManager.getInstance().setStatusMessage(Messages.querySucceeded);
					}

					if(gridViewer != null) {
						gridViewer.setInput(adviseIndexResult);
						
						if(containsData) {
							// Packed only when data was loaded. The filter already exists because
							// loading a non-null result into an empty grid runs createColumns.
							columnFilter.pack(gridViewer.getGrid());
						}
					}
				}else {
					if(gridViewer != null) {
						gridViewer.setInput(null);
					}
				}
				
			}
		} else {
			// Any other action is treated as a DDL reply only when its SQL id matches the query
			// started by showIndexDdl; other replies are ignored.
			if(sqlAction.getSqlId() != null &&
			   sqlAction.getSqlId().equalsIgnoreCase("LUW.explain.sql.ExplainGetAdviseIndexDDL")) {
				//清空上次的DDL语句
				if(sqlText != null) {
					// Cleared first, so an error or empty reply leaves the pane blank instead of
					// showing the previous index's DDL.
					sqlText.setText("");
				}
				
				//对Action的结果进行判断
				if(sqlResult instanceof SqlResult) {
					SqlResult result = (SqlResult) sqlResult;
					if(result != null) {
						if(result.isException()) {
							//弹出错误对话框
							MessageDialog.openError(getShell(),
													Messages.explainErrorDialogTitle,
													Messages.adviseIndexDdlQueryError,
													result.getException());
						}else if(result.getRows() == null ||
								 result.getRows().size() == 0) {
							//修改状态栏的内容
							WorkbenchManager.getInstance().setStatusErrorMessage(Messages.adviseIndexDdlNoResult);
						}else {
							WorkbenchManager.getInstance().setStatusMessage(Messages.querySucceeded);
							
							List<?> rows = result.getRows();
							// The DDL is the first column of the first row. A Clob is read into a
							// string, and any other value is cast to String.
							Object element = ((List<?>)rows.get(0)).get(0);
							if(element != null) {
								String ddl = null;
								if(element instanceof Clob) {
									ddl = StringUtils.getStringFromClob((Clob) element);
								}else {
									ddl = (String) element;
								}
								
								//在Text中显示相应的DDL语句
								if(sqlText != null) {
									// The DDL is realigned before display, the same way as DDL
									// taken from the explain result.
									sqlText.setText(SQLRealigner.realign(ddl));
								}
							}
						}
					}else {
						if(sqlText != null) {
							sqlText.setText("");
						}
					}
				}
			}
		}
	}
	
	/**
	 * Like the distribution grid's version, but also sets each column's tooltip from its explain
	 * column description when one exists and is non-empty.
	 */
	private void createColumns(final GridTableViewer tableViewer, String[] columnArray) {
		Grid parent = tableViewer.getGrid();
		for(int i = 0; i < columnArray.length; i++) {
			GridColumn column = new GridColumn(parent, SWT.LEFT);
			column.setText(columnArray[i]);
			column.setMoveable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
			String columnDescription = ExplainColumnDescriptions.getDescription(columnArray[i]);
			if( columnDescription != null && columnDescription.length() > 0 ) {
				DSGridColumnModel dsColumnModel = new DSGridColumnModel(SWT.NONE);
				dsColumnModel.setToolTipText(columnDescription);
				column.setData(dsColumnModel);
			}
		}
		
		String connectionKey = explainAction.getConnectionKey();
		
		// The filter is looked up under the connection key plus a suffix specific to this grid, so
		// its settings differ from the distribution grid's.
		columnFilter = PluginInstance.getInstance().getColumnFilter(connectionKey + "ExplainRecommendIndexColumnList", parent);
		columnFilter.apply(parent);
		parent.addListener(SWT.KeyUp, columnFilter);
		
		GridHeaderEventListener sortListener = new GridHeaderEventListener(tableViewer, SWT.DOWN, false, columnFilter);
		parent.addListener(SWT.MouseUp, sortListener);
		parent.addListener(SWT.MouseDown, sortListener);
		
		GridColumn[] columns = parent.getColumns();
		for( int i=0; i<columns.length; i++ ) {
			// Move listeners cover only the columns present now, which is all of them since this
			// method runs once per grid.
			columns[i].addListener(SWT.Move, columnFilter);
		}
	}

	@Override
	public LinkedHashMap<String, Object> getSaveData() {
		// Insertion-ordered map; it holds the grid viewer as its only entry, or is empty when
		// there is no viewer.
		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();
		if( gridViewer != null ) {
			saveData.put("", gridViewer);
		}
		
		return saveData;
	}
	
	@Override
	public String getSaveTitle() {
		return Messages.adviseIndexSaveTitle;
	}
	
}
