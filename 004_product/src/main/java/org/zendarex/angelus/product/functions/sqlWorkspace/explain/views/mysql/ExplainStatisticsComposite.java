/*
 * Shows the statistics rows of a MySQL explain result in a grid that is built only once a result
 * arrives. receive checks the action and result types, works out from the server version whether
 * the partition column applies, builds a viewer and an ExplainStatisticsTableModelMYSQL, and hands
 * that model to showResult. setInput makes StatisticsContentProvider.inputChanged run
 * createColumns, which sets the shared columnFilter. That is why showResult can pack through
 * columnFilter right after setInput. getSaveData and getResult expose the viewer and model for
 * saving.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.mysql;

import java.util.LinkedHashMap;

import org.zendarex.angelus.explain.mysql.resources.model.ExplainSqlResultMYSQL;
import org.zendarex.angelus.explain.mysql.resources.model.ExplainStatisticsTableModelMYSQL;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.functions.objectBrowser.views.GridCellLabelProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mysql.ExplainSqlActionMYSQL;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.plugin.PluginInstance;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ExplainStatisticsComposite extends Composite implements IExplainResultSaveComposite,ISqlActionTarget{
    
    /**
     * Stays null until receive gets a non-null explain result, so getViewer, getSaveData and the
     * selection-listener helpers must cope with null.
     */
    private GridTableViewer viewer		= null;
	/**
	 * Set only inside createColumns, which runs during the first setInput on the viewer.
	 */
	private TableGridColumnFilter 	columnFilter	 	= null;
	private ISqlResult 				 result				= null;
	private ISqlAction                action 		    = null;
	/**
	 * Part of the column-filter lookup key, so filters are looked up per connection.
	 */
	private String					    connectionKey	 = null;
	CatalogConnectionBase			connectionInfo		= null;
	
	public ExplainStatisticsComposite(Composite parent, int style) {
		super(parent, style);
		
		GridLayout layout=new GridLayout(1,false);
		
		layout.horizontalSpacing	= 0;
		layout.verticalSpacing		= 0;
		layout.marginTop		    = 1;
		layout.marginBottom		    = 2;
		layout.marginLeft		    = 1;
		layout.marginRight		    = 1;
		layout.marginHeight			= 0;
		layout.marginWidth			= 0;
		
		setLayout(layout);
	}
	
    //加了网格和序号
    private GridTableViewer createTable(Composite parent){
    	
        // SWT.MULTI together with cell selection below lets several cells be selected, and
        // GridCopyKeyListener copies them.
        GridTableViewer		statisticsViewer=new GridTableViewer(parent,SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
        OptionManager.getInstance().getPreferenceListener().registerGridViewer(statisticsViewer);
        Grid grid = statisticsViewer.getGrid();
        grid.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
        
		//设置内容提供者和标签提供者
        statisticsViewer.setContentProvider(new StatisticsContentProvider()); 
        statisticsViewer.setLabelProvider(new GridCellLabelProvider(grid));

		//设置样式
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);

		grid.addKeyListener(new GridCopyKeyListener());
		
		ResourceFactory.applyGridColor(grid);
		
		return statisticsViewer;
    }
    
    public GridTableViewer getViewer(){
    	return this.viewer;
    }

	/**
	 * Ignores any action that is not ExplainSqlActionMYSQL. It also ignores any result that is not
	 * an ExplainSqlResultMYSQL with a non-null inner result. In those cases the viewer and model
	 * stay as they were.
	 */
	public void receive(ISqlAction sqlAction, Object resultObj) {
		WorkbenchManager manager = WorkbenchManager.getInstance();
		connectionKey = sqlAction.getConnectionKey();
		// connectionKey has to be set before createColumns runs, because it is part of the
		// column-filter key.
		connectionInfo = manager.getConnectionInfo(connectionKey);

    	boolean isJsonResult = false;
		if (sqlAction instanceof ExplainSqlActionMYSQL){
        	
        	ExplainSqlActionMYSQL actionMysql = (ExplainSqlActionMYSQL)sqlAction;
        	
        	int major = connectionInfo.getConnectedMajorVersion();
    		int minor = connectionInfo.getConnectedMinorVersion();
    		// This is true for servers from 5.7 upward. For example, 5.7 and 8.0 give true, and
    		// 5.6 gives false.
    		boolean isIncPartition = ((major == 5 && minor >= 7) || major > 5);
    		isJsonResult = actionMysql.isJSonResult();
	        this.action = sqlAction;
			
			if (resultObj instanceof ExplainSqlResultMYSQL){
				ExplainSqlResultMYSQL	explainResultObj=(ExplainSqlResultMYSQL)resultObj;
				if (explainResultObj.getResult()!=null){
			         // Every call that reaches this point creates another grid inside this
			         // composite.
			         viewer = createTable(this);
			         result = new ExplainStatisticsTableModelMYSQL(isIncPartition, isJsonResult);
			         ((ExplainStatisticsTableModelMYSQL)result).setData(explainResultObj);
			         showResult(result);
				}
			}
		}
	}
	
	/**
	 * selection is true only for a non-null result. In that case packing relies on columnFilter,
	 * which inputChanged has already set during setInput.
	 */
	private void showResult(ISqlResult result){
		boolean selection=false;
		
		if (result!=null){
			selection=true;
		}
		
		viewer.setInput(result);
		
		if (selection) columnFilter.pack(viewer.getControl());
	}
    
    //使用columnFilter来显示（初始化用）
	private void createColumns(Grid grid,String[] colNames){
		
		// 再对每个列进行设置
		for (int i = 0; i < colNames.length; i++) {
			GridColumn column = new GridColumn(grid, SWT.LEFT);
			column.setText(colNames[i]);
			column.setMoveable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
		}
		
		// The key is the connection key plus a fixed suffix. If connectionKey is null, Java string
		// concatenation makes it start with "null".
		columnFilter = PluginInstance.getInstance().getColumnFilter(connectionKey+"ExplainStatisticsTable", grid);
		
		columnFilter.apply(grid);

		grid.addListener(SWT.KeyUp, columnFilter);
		
		GridHeaderEventListener listener=new GridHeaderEventListener(viewer,SWT.DOWN,false,columnFilter);
		
		grid.addListener(SWT.MouseUp,listener);
		grid.addListener(SWT.MouseDown,listener);
		
		GridColumn[] cols = grid.getColumns();
		
		// Move listeners go only on the columns that exist at this point, which are those created
		// above.
		for (int i=0;i<cols.length;i++){
			cols[i].addListener(SWT.Move, columnFilter);
		}
	}
	
	 /**
	  * Removes the listener and then adds it back, so repeated calls leave it registered once. Any
	  * exception from either step is swallowed, so a failure in one step does not stop the other.
	  */
	 public void replaceSelectionListener(SelectionListener listener){
	    	
	    	//先移除之前加上的，再重新加上
	    	//有一个判空，怕出错
	    	if (null!=this.viewer&&null!=this.viewer.getGrid()){
		    	
		    	try{
		    		this.viewer.getGrid().removeSelectionListener(listener);
		        }catch(Exception ex){
		        	
		        }
	    		
		        try{
		    	    this.viewer.getGrid().addSelectionListener(listener);
		        }catch(Exception ex){
	        	
		        }
	        }
	 }
	 
	 public void removeSelectionListener2(SelectionListener listener){
			//先移除之前加上的
	    	//有一个判空，怕出错
	    	if (null!=this.viewer&&null!=this.viewer.getGrid()){
		    	try{
		    		this.viewer.getGrid().removeSelectionListener(listener);
		        }catch(Exception ex){
		        	
		        }
	    		
	        }
	}
	
	/**
	 * Feeds the grid the rows of an ISqlResult and creates the grid's columns the first time it
	 * gets an input.
	 */
	class StatisticsContentProvider implements IPropertyChangeListener, IStructuredContentProvider {
		
        private StructuredViewer viewer = null;
        
        public StatisticsContentProvider(){
            
        }
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // Keeps the first viewer it is attached to. Later viewer arguments are ignored until
            // dispose clears the field.
            if (this.viewer==null){
                this.viewer=(StructuredViewer)viewer;
            }

			//首次设置输入时创建列
			if (oldInput!=newInput && oldInput==null){
				ExplainStatisticsTableModelMYSQL model=(ExplainStatisticsTableModelMYSQL)newInput;
				createColumns((Grid)this.viewer.getControl(), model.getColumnsArray());
			}
        }

        public void dispose() {
        	viewer = null;
        }

        public Object[] getElements(Object element) {
            // Each element is one row from getRows, in list order.
            return ((ISqlResult)element).getRows().toArray();
        }

		public void propertyChange(PropertyChangeEvent event) {
		}
		
    }
	
	public String getSaveTitle() {
		return Messages2.explainStatisticsTitle;
	}
	
	/**
	 * Returns an empty map before any result is shown. Otherwise it returns the grid viewer under
	 * an empty-string key.
	 */
	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String, Object> data = new LinkedHashMap<String, Object>();
		if(viewer !=null){
			data.put("", viewer);
		}
		return data;
	}
	public ISqlResult getResult(){
   		return result;
   	}
}
