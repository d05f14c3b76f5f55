/*
 * Shows the results of SQL iterator actions in a horizontal sash, with an assist tab folder on the
 * left (collapsed at first) and a result tab folder on the right. setIteratorView must run before
 * any result arrives, because that call builds both tab folders. receive accepts only
 * SQLIteratorSqlAction results, clears the result tabs when an action is the first of a run, and
 * passes result sets to showResult under a shared lock. showResult picks, creates or reuses one of
 * at most ten tabs and labels it with the execution number and timing. It fills the tab with a
 * sash holding a SqlResultPanel and a ResultGridComposite row-detail pane, which a double-click or
 * a right-click menu shows or hides.
 */
package org.zendarex.angelus.product.functions.sqlIterator.views.result;

import java.sql.Timestamp;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.functions.sqlIterator.actions.SQLIteratorSqlAction;
import org.zendarex.angelus.product.functions.sqlIterator.results.ResultGridBuilder;
import org.zendarex.angelus.product.functions.sqlIterator.results.SqlIteratorSettings;
import org.zendarex.angelus.product.functions.sqlIterator.views.SQLIteratorComposite2;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.results.ResultGridComposite;
import org.zendarex.angelus.product.functions.sub.sqlAssist.table.AssistTableView;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.IResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.tabsash.TabComposite;
import org.zendarex.develop.plugin.tabsash.TabItem;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class SqlIteratorResultView extends Composite implements ISqlActionTarget {

	private TabComposite resultTabs = null;
	private TabComposite assistTabs = null;
	private SashForm splitter = null;
	private AssistTableView assistView=null;

	private SqlIteratorSettings iteratorHandler = null;
	private MouseListener mouseListener=null;
	
	/**
	 * The layout has one column and zero margins and spacing, so the splitter added by buildLayout
	 * fills the composite edge to edge.
	 */
	public SqlIteratorResultView(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing=0;
		gridLayout.verticalSpacing=0;
		gridLayout.marginTop=0;
		gridLayout.marginBottom=0;
		gridLayout.marginLeft=0;
		gridLayout.marginRight=0;
		gridLayout.marginHeight=0;
		gridLayout.marginWidth=0;
		setLayout(gridLayout);
	}

	private SQLIteratorComposite2 iteratorView = null;

	public void setIteratorView(SQLIteratorComposite2 view)
	{
		this.iteratorView = view;
		// Building the layout here, not in the constructor, means resultTabs, assistTabs and
		// splitter stay null until this call; receive, hasAssistTab and removeAssistTab all
		// dereference them.
		buildLayout(this);
	}

	private void buildLayout(Composite composite)
	{
		splitter = new SashForm(composite, SWT.SMOOTH | SWT.HORIZONTAL);
		splitter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		assistTabs = new TabComposite(splitter, SWT.FLAT | SWT.BORDER,false,false);
		assistTabs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		ResourceFactory.applyThemeTabfolderColor(assistTabs);
		ResourceFactory.applyFont(assistTabs,"BASE_TEXT_FONT");
		
		// 生成TabFolder
		resultTabs = new TabComposite(splitter);
		resultTabs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		ResourceFactory.applyThemeTabfolderColor(resultTabs);
		ResourceFactory.applyFont(resultTabs,"BASE_TEXT_FONT");

		// Weights 0/100 with a zero-width sash hide the assist folder and give the result folder
		// the full width; removeAssistTab restores this same state.
		splitter.setWeights(new int[] { 0, 100 });
		splitter.setSashWidth(0);
	}

	@Override
	public void receive(ISqlAction action, Object result) {
		// Null results and results of any other action type are dropped without effect.
		if(result!=null && action instanceof SQLIteratorSqlAction) 
		{
			SQLIteratorSqlAction action1 = (SQLIteratorSqlAction) action;
			// Holding the lock keeps one delivery's clearing and tab building from interleaving
			// with another's.
			synchronized (lock) 
			{
				// The first action of a run removes every earlier result tab, so the new run
				// starts from an empty folder.
				if(action1.isFirst()){
					clearTabs(resultTabs);
				}
				if (result instanceof IResultSetSqlResult) 
				{					
					showResult(action1, (IResultSetSqlResult)result);
				}
			}
		}
	}


	private Object lock=new Object();

	private ResultGridBuilder resultContext=null;
	
	public void showResult(SQLIteratorSqlAction action,IResultSetSqlResult result) {
		TabItem item = null;
		String print = null;
		// A tab is created or relabelled when none exists, when ten exist, or when the action
		// wants one tab per result; otherwise the selected tab is reused and only its content is
		// replaced.
		if (resultTabs.getItemCount() == 0
				|| resultTabs.getItemCount() == 10
				|| action.isResultAddTab()) 
		{
			// 构建新的
			if (resultTabs.getItemCount() < 10) 
			{
				item = resultTabs.addItem(SWT.NONE);
			} 
			else
			{
				// 复用对象
				Integer num = action.getExecuteNum() % 10;
				num = (num > 0) ? num - 1 : 9;
				item = resultTabs.getItem(num);
			}

			Image image1 = null;
			Image image2 = null;
			Image image3 = null;
			boolean exec = false;

			if (result.isException()) 
			{
				exec = true;
			} 
			else 
			{
				switch (action.getSqlType()) 
				{
				default:
					break;
				}
			}
			// Failed results get the error icon and the Messages2.fo label, and all others get the
			// information icon and the Messages2.nD label; both add "(n)" and a tooltip holding
			// the DB2-format start time plus the elapsed string.
			if (exec) {
				print = DateTimeUtil.getElapseString(action.getElapsed(), 3);
				String s1 = "(" + action.getExecuteNum() + ")";
				String s2 = DateTimeUtil.getDB2Timestamp(new Timestamp(action.getStartTime()))
						+ " (" + print + ")";
				image1 = WorkbenchManager.getInstance().loadImage(
						"icons/angelus/common/Error.png");
				item.setText(Messages2.fo + s1);
				item.setToolTipText(s2);
				if (image1 != null)
					item.setImage(image1);
			} else {
				print = DateTimeUtil.getElapseString(action.getElapsed(), 3);
				String s1 = "(" + action.getExecuteNum() + ")";
				String s2 = DateTimeUtil.getDB2Timestamp(new Timestamp(action.getStartTime()))
						+ " (" + print + ")";
				image2 = WorkbenchManager.getInstance().loadImage(
						"icons/angelus/common/Information.png");
				item.setText(Messages2.nD + s1);
				item.setToolTipText(s2);
				if (image2 != null)
					item.setImage(image2);
			}

			resultTabs.setSelection(item);

		} 
		else 
		{
			item = resultTabs.getSelection();
		}

		// 生成一个空表格或者结果
		boolean isFirst=false;
		// The sash is rebuilt when it is missing or disposed, or when each result gets its own
		// tab; it is parented to the folder's control and attached to the item at the end of this
		// method.
		if (resultSplitter == null 
				|| action.isResultAddTab() 
				|| resultSplitter.isDisposed()) 
		{
			resultSplitter = new SashForm((Composite)item.getTabFolder().getControl(), SWT.HORIZONTAL); 
			resultSplitter.setLayout(new GridLayout(2,false));
			resultSplitter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,true));
		}
		// isFirst marks that a new panel is about to be built, so the listener block below also
		// runs for it.
		if(resultView==null|| resultSplitter.isDisposed()){
			isFirst=true;
		}
		
		if (resultView == null || action.isResultAddTab() || resultView.isDisposed()) 
		{
			resultView = new SqlResultPanel(resultSplitter, SWT.BORDER); 
		}
		// builder 存储着前一次执行的元素
		if(action.isFirst()){
			resultContext=new ResultGridBuilder();
		}
		resultView.setModel(resultContext);
		resultView.receive(action, result);
		
		ResourceFactory.applyThemeCompositeColor(resultView);
		
		// 细节
		if(rowDetailToggle==null || action.isResultAddTab() || rowDetailToggle.isDisposed()){
			rowDetailToggle=new ResultGridComposite(resultSplitter,SWT.NONE);
		}
		
		// 监控鼠标右键.
		if((action.isFirst() || action.isResultAddTab() || isFirst) && resultView.getCurrentViewer() instanceof GridTableViewer){
			final GridTableViewer tableViewer=(GridTableViewer) resultView.getCurrentViewer();
			// The local copy pins the pane that belongs to this grid, so the listeners keep
			// pointing at it after the field moves on to a later sash.
			final ResultGridComposite rowDetailToggle=this.rowDetailToggle;
			// The detail pane itself is registered as the grid's selection listener.
			tableViewer.getGrid().addSelectionListener(rowDetailToggle);
			
			tableViewer.addDoubleClickListener(new IDoubleClickListener() {
				@Override
				public void doubleClick(DoubleClickEvent event) {
					if(!rowDetailToggle.isVisible()){
						rowDetailToggle.show(tableViewer);
					}
					else{
						rowDetailToggle.hide();
					}
				}
			});
			
			tableViewer.getGrid().addMouseListener(new MouseAdapter()
			{
				public void mouseUp(MouseEvent e)
				{
					if(e.button==3 && e.getSource() instanceof Grid)
					{
						if(((Grid)e.getSource()).getSelectionCount()>0){
							Grid grid=((Grid)e.getSource());
							// Only clicks below the header row, or anywhere when the header is
							// hidden, open the menu; a right-click on the header hides any menu
							// already on the grid.
							if((grid.getHeaderVisible() && e.y>grid.getHeaderHeight()) || !grid.getHeaderVisible()){
								Menu menu=tableViewer.getControl().getMenu();
								// The menu is built once per grid and kept on the control through
								// setMenu, so later right-clicks reuse it.
								if(menu==null){
									menu=new Menu(tableViewer.getGrid().getShell(),SWT.POP_UP);
									MenuItem item_table_detail=new MenuItem(menu,SWT.CHECK);
									item_table_detail.setText(Messages2.nP);
									item_table_detail.setSelection(rowDetailToggle.isVisible());
									item_table_detail.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/common/RowDetail.png"));
									item_table_detail.addSelectionListener(new SelectionAdapter(){
										public void widgetSelected(SelectionEvent e) {
											if(((MenuItem)e.widget).getSelection()){
												rowDetailToggle.show(tableViewer);
											}
											else{
												rowDetailToggle.hide();
											}
										}
									});
									tableViewer.getControl().setMenu(menu);
								}
								// Item 0 is the check item built above; it is resynced on every
								// open because a double-click may have changed the pane's
								// visibility since.
								MenuItem tempItem = menu.getItem(0);
								tempItem.setSelection(rowDetailToggle.isVisible());
								menu.setVisible(true);
							}
							else{
								Menu dMenu=grid.getMenu();
								if(dMenu!=null){
									dMenu.setVisible(false);									
								}
							}
						}
					}
				}				
			});
		}
		
		long ll1=System.currentTimeMillis();
		// Setting the sash as the item's control makes it the visible content of that tab.
		item.setControl(resultSplitter);
		long ll2=System.currentTimeMillis();
		
	}


	/**
	 * Removes every item of the folder that is passed in (the parameter shadows the field),
	 * working over the item array fetched before any removal.
	 */
	public void clearTabs(TabComposite resultTabs) {
		TabItem[] items = resultTabs.getItems();
		for (int i = 0; i < items.length; i++) {
			TabItem tabItem = (TabItem) items[i];
			resultTabs.removeItem(tabItem);
		}
	}

	public TabComposite getResultTabs() {
		return this.resultTabs;
	}

	public void setIteratorHandler(SqlIteratorSettings handler) {
		this.iteratorHandler = handler;
	}

	/**
	 * 是否有生成的SQL assist 模块
	 * @return
	 */
	public boolean hasAssistTab() {
		boolean has = false;
		// Only item 0 is checked, because the assist view is expected to occupy the first assist
		// tab.
		if (assistTabs.getItemCount() > 0
				&& assistTabs.getItem(0).getControl() instanceof AssistTableView) 
		{
			has = true;
		}
		return has;
	}
	
	/**
	 * 删除SQL assist 
	 */
	public void removeAssistTab() {
		if (hasAssistTab()) 
		{
			TabItem item=assistTabs.getItem(0);
			if(item.getControl() instanceof AssistTableView){
				assistTabs.removeItem(item);
				// 还掉空间
				splitter.setWeights(new int[] { 0, 100 });
				splitter.setSashWidth(0);
			}
		}
	}
	
	public void runAssist(String sql) {
		// Does nothing while assistView is null; otherwise the SQL is queried and the first assist
		// tab is selected.
		if(assistView!=null){
			assistView.queryTable(sql);
			assistTabs.setSelectItem(0);
		}
	}

	/**
	 * Panel of the most recent result sash; showResult reuses it unless it is null or disposed, or
	 * the action wants one tab per result.
	 */
	private SqlResultPanel resultView=null;

	private SashForm resultSplitter=null;
	
	public void setMouseListener(MouseListener mouseListener) {
		this.mouseListener = mouseListener;
	}

	@Override
	public void dispose()
	{
		super.dispose();
	}

	public AssistTableView getAssistView() {
		return assistView;
	}
	
	/**
	 * Detail pane beside the most recent panel, replaced under the same conditions as the panel.
	 */
	private ResultGridComposite rowDetailToggle=null;
}
