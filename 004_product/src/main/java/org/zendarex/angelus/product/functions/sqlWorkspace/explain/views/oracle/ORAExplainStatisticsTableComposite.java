/*
 * Shows an Oracle explain plan's statistics rows in a Nebula grid and lets callers highlight rows
 * by query block name and ID, or by object owner and name. Rows arrive through receive(), which
 * builds the grid viewer and fills an ExplainStatisticsTableModelORA from the explain result.
 * Calling setInput makes the inner content provider's inputChanged run, which calls setGridHeader
 * to build the columns and the shared column filter. Only after that can setStatisticsTableModel
 * pack the columns. The selection helpers then scan the filled grid, and getSaveData hands the
 * viewer out for saving.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle;

import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.oracle.resources.model.ExplainSqlResultORA;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainStatisticsTableModelORA;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserGridLabelProvider;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.oracle.ExplainSqlActionORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.info.IConnectionBaseInfo;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class ORAExplainStatisticsTableComposite extends Composite implements ISqlActionTarget, IExplainResultSaveComposite {
	//클래스 멤버 ======================================================================================
	private GridTableViewer tableViewer = null;
	/**
	 * Stays null until setGridHeader runs from the content provider's first inputChanged;
	 * setStatisticsTableModel calls pack on it right after setInput, so that order must hold.
	 */
	private TableGridColumnFilter columnInfo = null;

	/**
	 * Holds the ExplainStatisticsTableModelORA built in receive; it is also the viewer's input.
	 */
	private ISqlResult model = null;		//Explain Data Model
	/**
	 * Set on every receive; it is joined to a fixed suffix to form the column-filter key, so
	 * filter settings are kept per connection.
	 */
	private String connectionKey = null;
	IConnectionBaseInfo connInfo = null;
	//=================================================================================================


	
	public ORAExplainStatisticsTableComposite(Composite parent, int style) {
		super(parent, style);

		//TABLE-COMPOSITE COMPOSITE============================================
		GridLayout gridLayout = new GridLayout(1,false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop 	=  1;
		gridLayout.marginBottom =  2;//board bottom
		gridLayout.marginLeft 	=  1;
		gridLayout.marginRight 	=  1;

		// With marginHeight and marginWidth at zero, only the per-side margins apply: 1 pixel at
		// the top, left and right, and 2 at the bottom.
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;

		setLayout(gridLayout);
		//====================================================================
	}
	
	


	//====================================================================================
	//Explain Plan Criteria ANALYSIS TABLE viewer 생성
	//====================================================================================
	private GridTableViewer createStatisticsTableComposite(Composite parent)
	{
		// Builds a multi-select grid viewer with scroll bars. Its content provider builds the
		// columns once the first input arrives, so no columns exist until setInput is called.
		final GridTableViewer tempViewer = new GridTableViewer(parent, SWT.BORDER 
			| SWT.H_SCROLL
			| SWT.V_SCROLL
			| SWT.MULTI
		);
		
    	OptionsInstance options = OptionsInstance.getInstance();
    	// Registering the viewer with the resource style manager lets the shared option styles
    	// (fonts, colours) apply to this grid.
    	options.getResourceStyleManager().addViewer(tempViewer);

		final Grid grid = tempViewer.getGrid();
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		grid.setLayoutData(gridData);		
		// With cell selection and a visible row header, users can pick single cells, and the
		// AdminGridKeyListener below handles key actions on them.
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);

		grid.addKeyListener(new AdminGridKeyListener());
				
		// The content provider needs the enclosing instance, because its inputChanged calls
		// setGridHeader on this composite.
		tempViewer.setContentProvider(new ORACLEStatisticsTableContentProvider());
		tempViewer.setLabelProvider(new ObjectBrowserGridLabelProvider(grid));
		
		ResourceFactory.applyGridColor(grid);
		return tempViewer;
	}
	//=================================================================================================
	
	@Override
	public String getSaveTitle() {
		return NLS_Constants.LABEL_PLAN_ANALYSIS_TABLE;
	}

	@Override
	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();
		
		// Before any result has been received there is no viewer, and the map comes back empty.
		if(this.tableViewer != null) {
			// The map holds a single entry, the viewer itself, under an empty key, because this
			// view has only one grid to save.
			saveData.put("", this.tableViewer);
		}
		
		return saveData;
	}
	
	@Override
	public void receive(ISqlAction action, Object object) {
		PluginInstance pluginInstance = PluginInstance.getInstance();

		// The connection key is taken from every action, even one that is ignored below, so the
		// column-filter key always follows the latest action.
		this.connectionKey = action.getConnectionKey();
		this.connInfo = pluginInstance.getConnectionInfo(this.connectionKey);		
		
		// Only an Oracle explain action carrying an Oracle explain result, with a non-null SQL
		// result inside, builds the grid; any other pair changes nothing past the connection
		// fields.
		if((action instanceof ExplainSqlActionORACLE)&&(object instanceof ExplainSqlResultORA)) {
			ExplainSqlResultORA explainResult = (ExplainSqlResultORA)object;
			SqlResult result = explainResult.getResult();			
			if(result != null) {
				// tableViewer must be assigned before setStatisticsTableModel, because
				// setGridHeader, reached through setInput, passes tableViewer to the header
				// listener. Each qualifying call builds a new viewer under this composite.
				this.tableViewer = createStatisticsTableComposite(this);
				this.model = new ExplainStatisticsTableModelORA();
				
				//Data model설정
				((ExplainStatisticsTableModelORA)this.model).setData(explainResult);
				
				setStatisticsTableModel(this.model);
			}
		}
	}
	
	private void setStatisticsTableModel(ISqlResult result) {				
		// Columns are packed only for a non-null input, since a null input never reaches
		// setGridHeader and columnInfo would still be unset.
		boolean isPack = false;

		if(result != null) {			
			isPack = true;
		}

		tableViewer.setInput(result);

		if(isPack) {
			columnInfo.pack(tableViewer.getControl());
		}
	}	
	
	//====================================================
	/**
	 * QBNAME, ID 기준 ROW 선택함.
	 * @param selectedQBNAME
	 * @param selectedID -1 이면 QBNAME 만 비교
	 */
	//====================================================
	public void selectCriteriaQbNameID(String selectedQBNAME, int selectedID) {
		ThemeManager themeMgr = ThemeManager.getInstance();
		Color selectedColor = themeMgr.getGridTableViewerFocusRowColor();

		Grid grid = tableViewer.getGrid();
		// Columns are found by header text, so the lookups keep working after the user moves
		// columns, which setGridHeader allows.
		int qbnameIndex = GridUtils.getColumnIndex(grid, "QBNAME");
		int idIndex = GridUtils.getColumnIndex(grid, "ID");
		
		int itemCnt = grid.getItemCount();
		for(int i=0; i<itemCnt; i++) {
			GridItem item = grid.getItem(i);
			Object itemData = item.getData();
			if(itemData instanceof DSGridItemModel) {
				DSGridItemModel itemModel = (DSGridItemModel)itemData;

				String qbname = null;
				int id = -1;

				
				// If a cell is missing or has the wrong type, the exception is ignored, qbname
				// stays null and id stays -1, and the row is treated as a non-match.
				try {
					qbname = Utils.getStringValue(((DSGridCellModel)itemModel.get(qbnameIndex)).getValue(), null);
					id = Utils.getIntValue(((DSGridCellModel)itemModel.get(idIndex)).getValue(), -1);
				} catch(Exception e) {
				}
					
				// A selectedID of -1 compares QBNAME only. Otherwise the row's ID must be
				// non-negative and equal. For example, with QBNAME SEL$1 and ID 3, a row with
				// SEL$1 and 3 matches, but one with SEL$1 and 4 does not.
				if((qbname != null)&&(qbname.equals(selectedQBNAME))&&(selectedID == -1 || (id >= 0 && id == selectedID))) {
					itemModel.setBackground(selectedColor);
					// setSelection replaces the current selection, so when several rows match, all
					// of them are coloured but only the last one is left selected and focused.
					grid.setSelection(i);
					grid.setFocusItem(item);
					grid.showItem(grid.getFocusItem());
					
					// A Selection event with its widget set to the grid is sent, so registered
					// selection listeners react to this selection made in code.
					Event e = new Event();
					e.widget = grid;
					grid.notifyListeners(SWT.Selection, e);
					
				} else {
					// Rows that do not match lose any colour left over from an earlier call.
					itemModel.setBackground(null);
				}
			}
		}

		// The viewer is refreshed so the changed row backgrounds are repainted.
		tableViewer.refresh();
	}
	
	//====================================================
	/**
	 * OBJECT_OWNER, OBJECT_NAME 기준 ROW 선택함.
	 * @param selectedOwner
	 * @param selectedName
	 */
	//====================================================
	public void selectObjectOwnerName(String selectedOwner, String selectedName) {
		ThemeManager themeMgr = ThemeManager.getInstance();
		Color selectedColor = themeMgr.getGridTableViewerFocusRowColor();

		Grid grid = tableViewer.getGrid();
		int ownerIdx = GridUtils.getColumnIndex(grid, "OBJECT_OWNER");
		int nameIdx = GridUtils.getColumnIndex(grid, "OBJECT_NAME");		
		int itemCnt = grid.getItemCount();
		
		for(int i=0; i<itemCnt; i++) {
			GridItem item = grid.getItem(i);
			Object itemData = item.getData();
			if(itemData instanceof DSGridItemModel) {
				DSGridItemModel itemModel = (DSGridItemModel)itemData;

				String owner = null;
				String name = null;

				try {
					owner = Utils.getStringValue(((DSGridCellModel)itemModel.get(ownerIdx)).getValue(), null);
					name =Utils.getStringValue(((DSGridCellModel)itemModel.get(nameIdx)).getValue(), null);
				} catch(Exception e) {
				}
					
				// Both owner and name must be present and equal to the requested values. A row
				// whose cells cannot be read never matches.
				if((owner != null)&&(owner.equals(selectedOwner))&&(name != null)&&(name.equals(selectedName))) {
					itemModel.setBackground(selectedColor);
					grid.setSelection(i);
					grid.setFocusItem(item);
					grid.showItem(grid.getFocusItem());
					// This sends a plain Selection event without setting its widget, unlike the
					// QBNAME helper.
					grid.notifyListeners(SWT.Selection, new Event());
				} else {
					itemModel.setBackground(null);
				}
			}
		}

		tableViewer.refresh();
	}	
	
	
	/**
	 * Creates the grid columns and registers the column filter and header listeners.
	 * 
	 * @param grid Grid
	 * @param header String[]
	 */
	private void setGridHeader(Grid grid, String[] header){
		// Every header becomes a left-aligned, movable column with the DS header and cell
		// renderers.
		for (int i = 0; i < header.length; i++)	{
		
			GridColumn column = new GridColumn(grid,SWT.LEFT);
			column.setText(header[i]);
			column.setMoveable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
		}		
		
		// The filter is fetched by connection key plus a fixed table suffix. This runs after the
		// columns exist, because apply works on them.
		columnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter(this.connectionKey + "ORAExplainStatisticsTable", grid);

		columnInfo.apply(grid);

		// Grid Column filter 
		grid.addListener(SWT.KeyUp, columnInfo);
		
		// Mouse down and mouse up on the header go to this listener, which is given the viewer and
		// the column filter.
		GridHeaderEventListener listener = new GridHeaderEventListener(tableViewer, SWT.DOWN, false, columnInfo);
		
		grid.addListener(SWT.MouseUp, listener);
		grid.addListener(SWT.MouseDown	, listener);
		
		GridColumn[] columns = grid.getColumns();
		// A Move listener on every column lets the column filter follow column reordering.
		for(int i=0; i<columns.length; i++) {
			columns[i].addListener(SWT.Move, columnInfo);
		}
	}
	
	/**
	 * 
	 *	Grid 선택 리스너 등록 (중복 등록 방지)
	 * 
	 * @param listener SelectionListener
	 */
	public void addSelectionListener(final SelectionListener listener){
		
		// Before receive has built the viewer, this does nothing.
		if (this.tableViewer == null || this.tableViewer.getGrid() == null)
			return;
		
		// Removing first keeps the same listener from being registered twice when this is called
		// again. Failures of either call are ignored.
		try {this.tableViewer.getGrid().removeSelectionListener(listener); } catch (Exception e){}
		
		try { this.tableViewer.getGrid().addSelectionListener(listener); } catch (Exception e) {}
	}
	
	public void removeSelectionListener(final SelectionListener listener)
	{

		if (this.tableViewer == null || this.tableViewer.getGrid() == null)
			return;

		try {this.tableViewer.getGrid().removeSelectionListener(listener); } catch (Exception e){}
	}

	
	//=================================================================================================	
	class ORACLEStatisticsTableContentProvider implements
			IStructuredContentProvider, IPropertyChangeListener {
		/**
		 * Cached from the first inputChanged call and cleared on dispose.
		 */
		private StructuredViewer viewer;

		public ORACLEStatisticsTableContentProvider() {
			super();
		}


		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			
			// Only the first viewer is kept. Later calls reuse it.
			if (this.viewer == null)
				this.viewer = (StructuredViewer) v;
		
			if(oldInput != newInput) {

				// Headers are built only when going from no input to an input; a later input
				// change keeps the columns already made. The new input must be an
				// ExplainStatisticsTableModelORA, or the cast fails.
				if(oldInput == null) {
					ExplainStatisticsTableModelORA result = (ExplainStatisticsTableModelORA)newInput;
					setGridHeader((Grid)viewer.getControl(), result.getColumnsArray());
				}
			}
		}

		public void dispose() {
			this.viewer = null;
		}

		public Object[] getElements(Object parent) {
			
			ISqlResult result = (ISqlResult) parent;
			// Every row of the result becomes one grid element, in the order the result lists
			// them.
			List rows = result.getRows();

			return rows.toArray();
		}

		public void propertyChange(PropertyChangeEvent event) {

		}
	}
	//=================================================================================================	
	
}
