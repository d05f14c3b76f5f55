/*
 * Shows the predicate entries of one explain plan node in a two-column COLUMN/VALUE grid. receive
 * stores the action and indexes the result rows as ExplainRawData by their integer ID.
 * showDataByID then looks up a node, wraps its predicate map in a new SqlResult and sets it as the
 * grid input. The first input makes the content provider create the columns and the column filter,
 * which needs the stored action's connection key, so receive must run before the first
 * showDataByID.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zendarex.angelus.explain.tibero.resources.model.ExplainRawData;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainSqlResultTIBERO;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserGridLabelProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class TIBEROExplainStatisticsPredicateComposite extends Composite
	implements ISqlActionTarget, IExplainResultSaveComposite
{
	/**
	 * Header texts; the order decides the grid column order.
	 */
	private final static String[] columns= {"COLUMN","VALUE"};
	private GridTableViewer predicateGridViewer;
	private Grid predicateGrid;
	private TableGridColumnFilter columnInfo = null;
	private ISqlAction action = null;
	private SqlResult result =null;
	/**
	 * Becomes true after the first pack, so column widths are packed only for the first input
	 * shown.
	 */
	private boolean isPack = false;
	
	/**
	 * Maps Integer IDs from getID().intValue() to their rows, in the order the rows were read.
	 */
	private LinkedHashMap<Object, ExplainRawData> resultMap = null;
	public TIBEROExplainStatisticsPredicateComposite(Composite parent, int style)
	{
		super(parent, style);
		
		GridLayout layout = new GridLayout();
		layout.numColumns=1;
		layout.horizontalSpacing=0;
		layout.marginWidth=1;
		layout.marginHeight=1;
		layout.marginTop=1;
		layout.marginBottom=1;
		layout.marginLeft=0;
		layout.marginRight=0;
		this.setLayout(layout);

		initialize();
	}

	private void initialize()
	{
		// Only the viewer and grid styling are set up here; the columns are added later, when the
		// first input arrives.
		predicateGridViewer = new GridTableViewer(this, SWT.MULTI|SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER);
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(predicateGridViewer);

		predicateGridViewer.setContentProvider(new DistTableContentProvider());
		predicateGridViewer.setLabelProvider(new ObjectBrowserGridLabelProvider(predicateGridViewer.getGrid()));
		
		predicateGrid = predicateGridViewer.getGrid();
		predicateGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		predicateGrid.setCellSelectionEnabled(true);
		predicateGrid.setLinesVisible(true);
		predicateGrid.setHeaderVisible(true);
		predicateGrid.setRowHeaderVisible(false);
		predicateGrid.addKeyListener(new AdminGridKeyListener());
		ResourceFactory.applyGridColor(predicateGrid);
	}
	
	/**
	 * Adds one left-aligned, movable column per header name. Another call would add the columns
	 * again, so the content provider calls it only on the first non-null input. It needs action to
	 * have been set by receive.
	 */
	private void setGridHeader(GridTableViewer viewer, String[] header)
	{
		Grid grid = viewer.getGrid();
			
		for (int i=0;i<header.length;i++)
		{
			GridColumn column = new GridColumn(grid, SWT.LEFT);
			column.setText(header[i]);
			column.setMoveable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer()); 
			column.setCellRenderer(new DSGridCellRenderer());	
		}
		
		
		//Column Filter
		PluginInstance.getInstance();
		String connectionKey = action.getConnectionKey();
		// The filter key is the connection key plus a fixed suffix, so filter settings are looked
		// up for each connection.
		columnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter(connectionKey+"ORAExplainPredicateTable", grid);		
		columnInfo.apply(grid);
		grid.addListener(SWT.KeyUp, columnInfo);
		
		GridHeaderEventListener listener = new GridHeaderEventListener(viewer, SWT.DOWN, false, columnInfo);

		grid.addListener(SWT.MouseUp, listener);
		grid.addListener(SWT.MouseDown, listener);
		

		// add listener for column ordering
		GridColumn[] column = grid.getColumns();
		for (int i = 0; i < column.length; i++)
		{
			column[i].addListener(SWT.Move, columnInfo);
		}

	}
	
	/**
	 * 
	 *  Shows the predicate info of the tree node with the given ID
	 * 
	 */
	public void showDataByID(int id)
	{
		// The int id is boxed to Integer to match the map keys. An id missing from the map leaves
		// rawData null, and the next line then throws; resultMap is also null until receive has
		// run.
		SqlResult newResult = new SqlResult();
		ExplainRawData rawData = resultMap.get(id);
		newResult.setRows(rawData.getPredicateMap());
		if (this.predicateGridViewer.getInput() == null || !this.predicateGridViewer.getInput().equals(newResult)){
			predicateGridViewer.setInput(newResult);
			// Packs column widths once, after the first data is set.
			if (isPack ==false){
				columnInfo.pack(predicateGridViewer.getControl());
				isPack=true;
			}
		}
		
	}
	
	
	/**
	 * Supplies grid rows from an ISqlResult input and creates the grid columns the first time a
	 * non-null input replaces a null one.
	 */
	class DistTableContentProvider implements IStructuredContentProvider
	{
		private StructuredViewer viewer;
		public DistTableContentProvider()
		{
		}
		public void inputChanged(Viewer v, Object oldInput, Object newInput)
		{
			if(viewer == null)
			{
				viewer = (StructuredViewer)v;
			}
			// Columns are created only on the change from no input to an input, so later inputs
			// reuse them.
			if(oldInput != newInput)
			{
				ISqlResult result = (ISqlResult)newInput;
				
				if(oldInput == null && result  != null)
				{
					setGridHeader((GridTableViewer)viewer, columns);	
				}
			}
		}
		public void dispose()
		{
			viewer = null;
		}

		public Object[] getElements(Object parent)
		{
			ISqlResult result = (ISqlResult)parent;
			List rows = result.getRows();
			Object[] element = null;
			if(rows != null)
			{
				element = rows.toArray();
			}
			// A result with no rows yields null instead of an empty array.
			return element;
		}

		public void propertyChange(PropertyChangeEvent event)
		{
			viewer.getControl();

		}
	}
	//IExplainResultSaveComposite --------------------------
	public String getSaveTitle()
	{
		return null;
	}
	
	/**
	 * Holds a single entry under an empty-string key. Its value is the viewer itself, where the
	 * tree composite stores controls.
	 */
	public LinkedHashMap<String, Object> getSaveData()
	{
		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();
		if(predicateGridViewer != null)
		{
			saveData.put("",predicateGridViewer);
		}
		return saveData;	
	}
	
	/**
	 * 
	 *  Stores the explain rows by their ID
	 *  
	 */
	public void receive(ISqlAction action, Object object)
	{
		// The action is stored before the type check, so any call replaces it, whatever object it
		// carries.
		this.action = action;
		if(object instanceof ExplainSqlResultTIBERO)
		{
			 result = ((ExplainSqlResultTIBERO)object).getResult();
			 // A new map replaces the old one on each explain result. If the result has no rows,
			 // the map stays empty and later lookups find nothing.
			 resultMap = new LinkedHashMap<>();
			 if (result.getRows() != null && result.getRows().size()>0){
				 // Iterates getData cast to a List whose elements must be Maps, even though the
				 // check above reads getRows.
				 Iterator iter = ((List)result.getData()).iterator();
				 while (iter.hasNext()){
					Map row = (Map) iter.next();
					ExplainRawData rawData = new ExplainRawData(row);
					// A later row with the same ID replaces the earlier entry.
					resultMap.put(rawData.getID().intValue(), rawData);
				 }
				 
			 }else{
				 return;
			 }
			
		}
	}
}
