/*
 * Shows a table's rows in either a Nebula Grid or a NatTable, chosen once from the theme's table
 * mode, with a paging and filter bar above and a row-detail panel beside it. The static fetch and
 * check methods send catalog queries on background threads through ThreadDispatcher. Their
 * results, like refreshed data from a ShowDataAction, come back through receive, which fills the
 * ShowDataModel and rebinds the view. A right-click popup built from the model's popup
 * configuration opens an insert, update, delete or Show SQL dialog, and its outcome either
 * triggers a refetch or marks the edited row. A model must be set before data, catalog results or
 * menu events arrive, because each of those paths dereferences it.
 */
package org.zendarex.angelus.product.functions.objectBrowser.views;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.zendarex.angelus.product.EnvironmentLoader;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.ProductLicense;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.common.filter.PagingComposite;
import org.zendarex.angelus.product.core.gridkey.GridCopyKeyListener;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.ConnectionModelHolder;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.actions.ShowRowDetailAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ShowDataAction;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.PopupItem;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.ColumnWhereDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.ShowDataModifyDialog;
import org.zendarex.angelus.product.functions.objectBrowser.models.ShowDataModel;
import org.zendarex.angelus.product.functions.objectBrowser.showdata.session.SqlEditorSession;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.results.ResultGridComposite;
import org.zendarex.develop.framework.util.BytesUtils;
import org.zendarex.develop.framework.util.DateUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.link.ILinkSelection;
import org.zendarex.develop.plugin.nebula.grid.GridHeaderEventListener;
import org.zendarex.develop.plugin.nebula.grid.GridUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridTableLabelProvider;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridCellRenderer;
import org.zendarex.develop.plugin.nebula.grid.renderer.DSGridHeaderRenderer;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.zendarex.develop.plugin.nebula.nattable.util.DSNatTableUtils;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IEditableRule;
import org.eclipse.nebula.widgets.nattable.coordinate.PositionCoordinate;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ShowDataPane  extends Composite  implements IObjectBrowserSubComposite, ISqlActionTarget, ILinkSelection   {
	/**
	 * Used by the popup builder to look up the connection's cache and to load menu icons.
	 */
	private WorkbenchManager connectionManager = WorkbenchManager.getInstance();
	private ShowDataModel model = null;
	private PagingComposite filterPanel = null;
	private GridTableViewer gridViewer = null;
	private DSNatTable natTable = null;
	private ShowDataPane ownerView = null;
	/**
	 * Side panel next to the data control that shows detail for the selected row; the popup
	 * toggles its visibility.
	 */
	private ResultGridComposite workspaceListener = null;
	/**
	 * Object browser view that is asked to select this pane's tab when linkSelection fires; it
	 * stays null until setLinkListener is called.
	 */
	private ObjectBrowserView linkListener = null;
	/**
	 * Fixed in the constructor and never changed, so every branch on it always sees the same
	 * control kind for the pane's lifetime.
	 */
	private boolean useNatTable = false;
	
	public ShowDataPane(Composite parent, int style) {
		super(parent, style);
		// Kept as a field so the anonymous and inner listener classes can pass this pane to the
		// object browser.
		this.ownerView = this;
		
		// A table mode of -1 selects the Grid viewer, and any other value selects the NatTable.
		// This must be decided before createControls, which builds only the chosen control.
		if (ThemeManager.getInstance().getTableMode() == -1) {
			this.useNatTable = false;
		} else {
			this.useNatTable = true;
		}
		
		/** layout set for parent composite **/
		GridLayout gl = new GridLayout(1,false);
        gl.horizontalSpacing = 0;
        gl.verticalSpacing = 0;
        gl.marginTop = 0;
        gl.marginBottom = 0;
        gl.marginLeft = 0;
        gl.marginRight = 0;
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        this.setLayout(gl);
		
		createControls(this);
	}

	/**
	 * Builds the paging bar on top and a horizontal sash below it, with the data control on the
	 * left and the row-detail panel on the right. Only one of gridViewer or natTable is ever
	 * created, and the other stays null.
	 */
	private void createControls(Composite parent) {
		Composite mainComposite = new Composite(parent, SWT.NONE);
		/** layout set for main composite **/
		GridLayout gl = new GridLayout(1,false);
        gl.horizontalSpacing = 0;
        gl.verticalSpacing = 0;
        gl.marginTop = 0;
        gl.marginBottom = 0;
        gl.marginLeft = 0;
        gl.marginRight = 0;
        gl.marginHeight = 0;
        gl.marginWidth = 0;
		mainComposite.setLayout(gl);
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		/** control pane for data manipulation **/
		filterPanel = new PagingComposite(mainComposite, SWT.NONE);
		filterPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		SashForm sash = new SashForm(mainComposite, SWT.HORIZONTAL | SWT.SMOOTH);
		sash.setLayout(new GridLayout(2,false));
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		if (useNatTable == false) {
			/** panel for grid viewer **/
			gridViewer = createGridViewer(sash);
			gridViewer.setContentProvider(new GridContentProvider());
			gridViewer.setLabelProvider(new DSGridTableLabelProvider(gridViewer.getGrid(), (String)OptionManager.getInstance().getOption("KEY_DATE_TIME_FORMAT")));
			workspaceListener = new ResultGridComposite(sash, SWT.NONE);
			gridViewer.getGrid().addMouseListener(new ContextLMenuListener());	
			// The row-detail panel listens for grid selection so it can follow the selected row.
			gridViewer.getGrid().addSelectionListener(workspaceListener);
		} else {
			/** panel for NatTable **/
			natTable = createNatTable(sash);
			NatTable nt = natTable.getNatTable();
			nt.addMouseListener(new ContextLMenuListener());
			
			workspaceListener = new ResultGridComposite(sash, SWT.NONE);
			// In NatTable mode the detail panel follows selection through layer events instead of
			// SWT selection events.
			nt.addLayerListener(workspaceListener);
		}
		
		// Gives the data control 70 percent of the width and the detail panel 30 percent.
		sash.setWeights(new int[]{70,30});
		
		// One listener serves both buttons and tells them apart by comparing the event source with
		// each button.
		ButtonClickListener listener = new ButtonClickListener();
		filterPanel.getResetBtn().addMouseListener(listener);
		filterPanel.getRefreshBtn().addMouseListener(listener);
	}

	/**
	 * Returns the GridTableViewer or the DSNatTable, whichever this pane built, so callers have to
	 * check the type themselves.
	 */
	public Object getDataControl() {
		if (useNatTable == false) {
			return gridViewer;
		} else {
			return natTable;
		}
	}

	/**
	 * Rebinds the view to the model's current result; receive calls it again after each refresh.
	 * The view back-reference is set only when a different model instance arrives, while filter
	 * values and data are rebound on every call.
	 */
	public void setModel(ShowDataModel model) {
		if (this.model != model) {
			this.model = model;
			model.setView(this);
		}
		
		/** set filter value **/
		this.filterPanel.setFilterValues(model.getAction().getParameterMap());
		
		/** binding data to itemModel, covers grid data hold **/
		if (useNatTable == false) {
			// Grid mode only: raw rows are replaced with DSGridItemModel wrappers before binding,
			// so each row can later carry a background colour that marks it as updated or deleted.
			wrapRowsAsItems();			
			gridViewer.setInput(model.getResult());
			packGridColumns(gridViewer.getGrid());
		} else {
			SqlResult result = (SqlResult)model.getResult();
			// Clears every row label registered for an earlier result, so UPDATE or DELETE
			// highlights do not carry over to the new rows.
			natTable.unregisterRowOverridesAll();
			/** Set Columns to NatTable **/
			natTable.setColumnList(result.getColumns());
			/** bind data set **/
			natTable.setInput(result);
			
			DSNatTableUtils.columnPacks(natTable);
		}
	}

	public ShowDataModel getModel() {
		return model;
	}
	
	/**
	 * reset rows as itemModel
	 */
	@SuppressWarnings("unchecked")
	public void wrapRowsAsItems(){
		List<DSGridItemModel> list = new ArrayList<DSGridItemModel>();
		SqlResult result = (SqlResult)model.getResult();
		for (Object row : result.getRows() ){
			DSGridItemModel  irw = new DSGridItemModel ();
			irw.addAll((List<String>)row);
			list.add(irw);
		}
		result.setRows(list);
	}
	
	/**
	 * The viewer is registered with the preference listener so option changes can reach it; cell
	 * selection is on, so single cells can be selected and copied with the copy key listener.
	 */
	private GridTableViewer createGridViewer(Composite parent) {
		GridTableViewer v = new GridTableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		OptionManager.getInstance().getPreferenceListener().register(v);
		
		Grid grid = v.getGrid();
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		
		grid.addKeyListener(new GridCopyKeyListener());
		ResourceFactory.applyGridColor(grid);
		
		return v;
	}

	/**
	 * Registers cell styles for the "DELETE" and "UPDATE" labels. openEditDialog attaches these
	 * labels to rows later to show them as deleted or updated. The colours are the same ones the
	 * Grid mode stores as item backgrounds, so both modes mark rows the same way.
	 */
	private DSNatTable createNatTable(Composite parent) {
		
		DSNatTable natTable = new DSNatTable(parent, 62);
		natTable.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		natTable.applyTheme();
		
		OptionManager option = OptionManager.getInstance();
		option.getPreferenceListener().register(natTable);
		// Uses the same date and time format option as the Grid label provider, so timestamps look
		// the same in both modes.
		natTable.getDisplayConverter().setTimestampFormat((String)OptionManager.getInstance().getOption("KEY_DATE_TIME_FORMAT"));
		natTable.setIncludeColumnHeader(option.isIncludeHeaderColCopy());
		
		ConfigRegistry registry = natTable.getConfigRegistry();
		IEditableRule editRule = null;
		
		Style normal = new Style();
		normal.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, SqlEditorSession.getSystemWhiteColor());
		registry.registerConfigAttribute(
				CellConfigAttributes.CELL_STYLE, 
				normal, 
				DisplayMode.NORMAL, 
				"DELETE");

		Style edit = new Style();
		edit.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, SqlEditorSession.getModifiedEditorColor());
		registry.registerConfigAttribute(
				CellConfigAttributes.CELL_STYLE, 
				edit, 
				DisplayMode.NORMAL, 
				"UPDATE");
		
		// configure is called last so the style attributes registered above are already in the
		// registry when the table applies its configuration.
		natTable.configure();
		return natTable;
	}

	/**
	 * Creates one movable, left-aligned column per header text, with the custom header and cell
	 * renderers. It also attaches a header mouse listener, so it should run only once per grid;
	 * the content provider calls it only on the first input.
	 */
	private void addGridColumns(Grid grid, String[] columnTexts) {
		GridHeaderEventListener headerListener = new GridHeaderEventListener(gridViewer, SWT.DOWN, false);
		grid.addListener(SWT.MouseUp, headerListener);
		grid.addListener(SWT.MouseDown, headerListener);
		
		for (int i = 0; i < columnTexts.length; i++) {
			GridColumn col = new GridColumn(grid, SWT.LEFT);
			col.setText(columnTexts[i]);
			col.setMoveable(true);
			col.setHeaderRenderer(new DSGridHeaderRenderer());
			col.setCellRenderer(new DSGridCellRenderer());
		}
	}
	
	private void packGridColumns(Grid grid) {
		GridUtils.packColumns(grid);
	}
	
	/**
	 * Gives focus to whichever data control exists and returns that control's result.
	 */
	public boolean setFocus() {
		if (useNatTable == false) {
			return gridViewer.getControl().setFocus();
		} else {
			return natTable.getNatTable().setFocus();
		}
	}
	
	public void dispose() {
		super.dispose();
	}
	
	/**
	 * Queries the connection's catalog for unique key information and delivers the result to
	 * target.receive asynchronously. The SQL id is set only for database kinds 1 and 3, so other
	 * kinds dispatch an action with no id. Errors while building the action are ignored, and
	 * dispatch errors are only printed.
	 */
	public static void fetchUniqueKey(ISqlAction action, ISqlActionTarget  target) {
		CatalogConnectionBase ci = WorkbenchManager.getInstance().getConnectionInfo(action.getConnectionKey());
		// Connections that do not implement ICatalogConnectionInfo have no catalog session, so
		// nothing is sent for them.
		if (ci instanceof ICatalogConnectionInfo) {
			try{
				IBatisSqlAction ibAction = new IBatisSqlAction();
				ibAction.setParameterMap(action.getParameterMap());
				ibAction.setConnectionKey(action.getConnectionKey());
				// The catalog SQL map session is bound to the connection's catalog connection, not
				// to the connection the data was read from.
				ibAction.setSqlMapSession(((ICatalogConnectionInfo)ci).getCatalogSqlMapSession(((ICatalogConnectionInfo)ci).getCatalogConnection()));
				
				if (ci.getKindOfDB() == 1) {
					if (ci.isConnectedToZOS()) {
						ibAction.setSqlId("catalog.object.sql.GetUniqueKey"); // ZOS
					} else {
						ibAction.setSqlId("catalog.object.sql.GetUniqueKey");
					}
				} else if (ci.getKindOfDB() == 3) {
					ibAction.setSqlId("catalog.object.sql.GetUniqueKey");
				}
				
				ibAction.setTarget(target);
				try {
					ThreadDispatcher.async(ibAction, "GetUniqueKeyAction");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch(Exception e){
			}
		}
	}	

	/**
	 * get catalog column information
	 * 
	 * @param action
	 * @param target
	 */
	public static void fetchColumnInfo(ISqlAction action, ISqlActionTarget target) {
		ICatalogConnectionInfo ci = WorkbenchManager.getInstance().getConnectionInfo(action.getConnectionKey());
		
		if (ci instanceof ICatalogConnectionInfo) {
			try{
				IBatisSqlAction ibAction = new IBatisSqlAction();
				ibAction.setParameterMap(action.getParameterMap());
				ibAction.setConnectionKey(action.getConnectionKey());
				ibAction.setSqlMapSession(ci.getCatalogSqlMapSession(ci.getCatalogConnection()));
				
				ibAction.setSqlId("catalog.object.sql.GetColInfo");
				
				ibAction.setTarget(target);
				try {
					ThreadDispatcher.async(ibAction, "GetColumnInfoAction");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch(Exception e){
			}
		}
	}
	
	/**
	 * Asks the catalog for authorization information and returns it to target.receive, which fills
	 * the model's sort column and direction. Before sending, it adds the upper-cased user under
	 * "__UID__" and a catalog qualifier under "QUALIFIER" to the map returned by the action's
	 * getParameterMap.
	 */
	public static void fetchAdminInfo(ISqlAction action, ISqlActionTarget target) {
		CatalogConnectionBase ci = WorkbenchManager.getInstance().getConnectionInfo(action.getConnectionKey());
		if (ci instanceof ICatalogConnectionInfo) {
			try{
				/** add uid for catalog meta query **/
				HashMap<String, String> map = action.getParameterMap();
				map.put("__UID__", ci.getUser().toUpperCase());
				
				// The qualifier is chosen in order: a z/OS connection always gets the z/OS
				// qualifier; otherwise kind 1 gets the LUW qualifier, kind 3 gets the Oracle
				// qualifier, and any other kind keeps the default. For example, a non-z/OS
				// connection of kind 3 gets the Oracle qualifier.
				String catName = EnvironmentLoader.getDefaultQualifier();
				if (ci.isConnectedToZOS())
					catName = EnvironmentLoader.getZosQualifier();
				else {
					int kindOfDB = ci.getKindOfDB();
					if (kindOfDB == 1)
						catName = EnvironmentLoader.getLuwQualifier();
					else if (kindOfDB == 3)
						catName = EnvironmentLoader.getOracleQualifier();
				}
				map.put("QUALIFIER", catName);
				
				IBatisSqlAction ibAction = new IBatisSqlAction();
				ibAction.setParameterMap(map);
				ibAction.setConnectionKey(action.getConnectionKey());
				ibAction.setSqlMapSession(((ICatalogConnectionInfo)ci).getCatalogSqlMapSession(((ICatalogConnectionInfo)ci).getCatalogConnection()));
				
				ibAction.setSqlId("catalog.object.sql.showdata.GetAuthId");
				
				ibAction.setTarget(target);
				try {
					ThreadDispatcher.async(ibAction, "GetShowDataAdminInfo");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch(Exception e){
			}
		}
	}
	
	/**
	 * Sends the catalog query that decides whether the shown object may be modified. Besides the
	 * user and qualifier used by fetchAdminInfo, it adds the current date as yyyy-MM-dd and the
	 * time as HH:mm:ss. receive enables or disables editing in the model according to the answer.
	 */
	public static void checkModifiable(ISqlAction action, ISqlActionTarget target) {
		CatalogConnectionBase ci = WorkbenchManager.getInstance().getConnectionInfo(action.getConnectionKey());
		if (ci instanceof ICatalogConnectionInfo) {
			try{
				/** add uid for catalog meta query **/
				HashMap<String, String> map = action.getParameterMap();
				map.put("__UID__", ci.getUser().toUpperCase());
				map.put("__DATE__", DateUtils.getToDate("yyyy-MM-dd"));
				map.put("__TIME__", DateUtils.getNowTime("HH:mm:ss"));
				
				String catName = EnvironmentLoader.getDefaultQualifier();
				if (ci.isConnectedToZOS())
					catName = EnvironmentLoader.getZosQualifier();
				else {
					int kindOfDB = ci.getKindOfDB();
					if (kindOfDB == 1)
						catName = EnvironmentLoader.getLuwQualifier();
					else if (kindOfDB == 3)
						catName = EnvironmentLoader.getOracleQualifier();
				}
				map.put("QUALIFIER", catName);
				
				IBatisSqlAction ibAction = new IBatisSqlAction();
				ibAction.setParameterMap(map);
				ibAction.setConnectionKey(action.getConnectionKey());
				ibAction.setSqlMapSession(((ICatalogConnectionInfo)ci).getCatalogSqlMapSession(((ICatalogConnectionInfo)ci).getCatalogConnection()));
				
				ibAction.setSqlId("catalog.object.sql.showdata.isModifiable");
				
				ibAction.setTarget(target);
				try {
					ThreadDispatcher.async(ibAction, "GetShowDataAdminInfo");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch(Exception e){
			}
		}
	}
	
	/** ISqlActionTarget IF Methods 
	 * @see org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget#isPinCheck()
	 */
	public boolean isPinCheck() {
		return false;
	}

	/**
	 * receive SQL Action result data 
	 * @param action executed action
	 * @param data result data object
	 */
	@SuppressWarnings("unchecked")
	public void receive(ISqlAction action, Object data) {
		if (data != null) {
			if (action instanceof ShowDataAction) {
				if (data instanceof SqlResult) {
					SqlResult result = (SqlResult)data;
					if (result.getException() != null) {
						// A failed data query leaves the model and the displayed rows as they
						// were.
						MessageDialog.openError(Display.getDefault().getActiveShell(), Messages2.showDataErrorTitle, "Confirm 'Where Clause'.", result.getException());
					} else if (result.getRows() != null && result.getRows().size() > 0) {
						model.setAction((ShowDataAction)action);
						model.setResult(result);
						setModel(model);
					} else {
						// An empty result keeps the previous result object and its columns but
						// clears its rows, so the grid empties while its headers stay. The new
						// action is still stored, so its where clause is used for the next
						// refresh.
						MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages2.noDataTitle, Messages2.noDataMessage);
						
						SqlResult result2 = (SqlResult) model.getResult();
						result2.getRows().clear();
						model.setAction((ShowDataAction)action);
						model.setResult(result2);
						setModel(model);
					}
					
					// Clears the status line after any data result, including one with an error or
					// no rows.
					WorkbenchManager.getInstance().setStatusMessage("");
					WorkbenchManager.getInstance().setStatusErrorMessage("");
				}
			} else if(action instanceof IBatisSqlAction){
				/** detect action **/
				if (((IBatisSqlAction)action).getSqlId().equalsIgnoreCase("catalog.object.sql.GetUniqueKey")
						|| ((IBatisSqlAction)action).getSqlId().equalsIgnoreCase("catalog.object.sql.GetUniqueKey")
						|| ((IBatisSqlAction)action).getSqlId().equalsIgnoreCase("catalog.object.sql.GetUniqueKey")) {
					
					if (data instanceof SqlResult) {
						SqlResult result = (SqlResult)data;
						if (result.getException() != null) {
							MessageDialog.openError(Display.getDefault().getActiveShell(), Messages2.catalogErrorTitle, Messages2.uniqueKeyErrorMessage, "\n " + Messages2.uniqueKeyErrorDetail + "\n " + result.getException().getMessage());
							// A failed lookup or one with no rows stores a null meta result; the
							// edit dialog later receives this value.
							model.setMetaResult((ISqlResult)null);
						} else if (result.getRows() != null && result.getRows().size() > 0) {
							model.setMetaResult(result);
						} else {
							WorkbenchManager.getInstance().setStatusErrorMessage(Messages2.noUniqueKeyMessage);
							model.setMetaResult((ISqlResult)null);
						}
					}
					
				} else if (((IBatisSqlAction)action).getSqlId().equalsIgnoreCase("catalog.object.sql.GetColInfo")) {
					if (data instanceof SqlResult) {
						SqlResult result = (SqlResult)data;
						if (result.getException() != null) {
							MessageDialog.openError(Display.getDefault().getActiveShell(), Messages2.catalogErrorTitle, Messages2.columnInfoErrorMessage, "\n " + Messages2.columnInfoErrorDetail + "\n " + result.getException().getMessage());
							model.setDataResult((ISqlResult)null);
							// Without column information, editing is turned off in the model.
							model.setEnabled(false);
						} else if (result.getRows() != null && result.getRows().size() > 0) {
							model.setDataResult(result);
						} else {
							WorkbenchManager.getInstance().setStatusErrorMessage(Messages2.noColumnInfoMessage);
							model.setDataResult((ISqlResult)null);
							model.setEnabled(false);
						}
					}
				} else if (((IBatisSqlAction)action).getSqlId().equalsIgnoreCase("catalog.object.sql.showdata.isModifiable")) {
					if (data instanceof SqlResult) {
						SqlResult result = (SqlResult)data;
						if (result.getException() != null) {
							WorkbenchManager.getInstance().setStatusErrorMessage(Messages2.modifiableCheckErrorMessage);
							// If the check itself fails, only a status message is shown and
							// editing stays enabled.
							model.setEnabled(true);
						} else if (result.getRows() != null && result.getRows().size() > 0) {
							// Editing is allowed only when the returned rows contain the action's
							// trimmed schema and object name.
							if (SqlEditorSession.hasMatchingRow(
									(ISqlResult)data, 
									model.getAction().getObjectSchema().trim(), 
									model.getAction().getObjectName().trim()) == true) {
								model.setEnabled(true);
							} else {
								WorkbenchManager.getInstance().setStatusErrorMessage(Messages2.notModifiableMessage);
								model.setEnabled(false);
							}
						} else {
							WorkbenchManager.getInstance().setStatusErrorMessage(Messages2.modifiableInfoNotFoundMessage);
							model.setEnabled(false);
						}
					}
				} else if (((IBatisSqlAction)action).getSqlId().equalsIgnoreCase("catalog.object.sql.showdata.GetAuthId")) {
					if (data instanceof SqlResult) {
						SqlResult result = (SqlResult)data;
						if (result.getException() != null) {
							// If the query fails, the values fall back to the connection's own
							// user and password, and editing stays enabled.
							CatalogConnectionBase catalogConnection = WorkbenchManager.getInstance().getConnectionInfo(model.getConnectionKey());
							model.setSortColumn(catalogConnection.getUser());
							model.setSortDirection(catalogConnection.getPassword());
							model.setEnabled(true);
						} else if (result.getRows() != null && result.getRows().size() > 0) {
							// Only the first row is read: column 0 goes to the sort column and
							// column 1 to the sort direction.
							List<String> colList = (List<String>) result.getRows().get(0);
							model.setSortColumn(colList.get(0));
							
							// A non-null value in column 1 is read as a hex string, turned into
							// bytes and decrypted with the license vendor name. If that returns
							// null, it is decrypted again with the customer name. Without a
							// license instance the value is passed on unchanged.
							String pass = colList.get(1);
							if (pass != null) {
								ProductLicense prodLicense = ProductLicense.getInstance();
								if (prodLicense != null) {
									String passTmp = WorkbenchManager.decrypt(
											BytesUtils.getBytesOfHexaString(pass), 
											prodLicense.getVendorName());
									if (passTmp == null)
										passTmp = WorkbenchManager.decrypt(
												BytesUtils.getBytesOfHexaString(pass), 
												prodLicense.getCustomerName());
									
									pass = passTmp;
								}
							}
							
							model.setSortDirection(pass);
						} else {
							MessageDialog.openError(this.getShell(), Messages2.authIdErrorTitle, Messages2.authIdNotFoundMessage);
							model.setEnabled(true);
						}
					}
				}				
			}
		}
	}

	
	public void setLinkListener(ObjectBrowserView view) {
		this.linkListener = view;
	}
	
	/**
	 * Forwards a link selection to the object browser so it switches to this pane's tab; it does
	 * nothing until setLinkListener has been called.
	 */
	public void linkSelection(SelectionEvent event) {
		if (this.linkListener != null) {
			this.linkListener.selectTab(ownerView);
		}
	}
	
	/**
	 * Re-runs the model's current ShowDataAction in the background with this pane as its target,
	 * so the rows come back through receive. Nothing happens while the refresh button is disabled.
	 */
	private void refreshData() {
		if (filterPanel.getRefreshBtn().getEnabled()) {
			ShowDataAction action = model.getAction();
			action.setTarget(this);
			HashMap<String ,String> prameterMap = action.getParameterMap();
			
			/** add page row count to general execution properties **/
			String pageText = filterPanel.getPageSizeCombo().getText();
			// "ALL" in any case sets a row count of 0, and any other text is parsed as a number,
			// so "100" gives 100. Text that is neither makes parseInt throw a
			// NumberFormatException, which this method does not catch.
			if (pageText.equalsIgnoreCase("ALL")) {
				action.setRowCnt(0);
			} else {
				action.setRowCnt(Integer.parseInt(pageText));
			}
					
			try {
				ThreadDispatcher.async(action, "ShowDataRefresh");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * show colummn(s) of table to set where clause
	 */
	private void editWhereClause() {
		if (filterPanel.getResetBtn().getEnabled()) {
			ColumnWhereDialog whereDlg = new ColumnWhereDialog(this.getShell());
			whereDlg.setResult(model.getDataResult());
			
			HashMap<String, String> paramMap = model.getAction().getParameterMap();
			if (paramMap.get("__WHERE_CLAUSE__") != null)
				whereDlg.setWhereClause((String)paramMap.get("__WHERE_CLAUSE__"));
			
			// A return code of 0 is the dialog's OK result.
			if (whereDlg.open() == 0) {
				String whereClause = whereDlg.getWhereClause();
				model.getAction().getParameterMap().put("__WHERE_CLAUSE__", whereClause);
				refreshData();
			}
		}
	}
	
	/**
	 * edit row data
	 * @param int mode (0:Insert, 1:Update, 2:Delete, 3:Show SQL)
	 */
	@SuppressWarnings("unchecked")
	private void openEditDialog(int mode) {
		if (useNatTable == false) {
			Grid grid = gridViewer.getGrid();
			// This is the index of the selected grid item, that is, a row, even though it is named
			// col.
			int col = grid.getSelectionIndex();
			
			// A non-insert mode gets past this check only when something is selected, so gridItem
			// is never null in the mode check below.
			if (mode == 0 || col >= 0) {
				Object rows = null;
				GridItem gridItem = null;
				if (col >= 0) {
					gridItem = grid.getItem(col);
					rows = gridItem.getData();
				}
				
				if (mode != 0) {
					if (gridItem.getData() instanceof DSGridItemModel) {
						DSGridItemModel itemModel = (DSGridItemModel)gridItem.getData();
						// The row's background colour is the marker for earlier edits: the
						// modified-editor colour means updated and the system white means deleted.
						// These are the colours set at the end of this method.
						if (itemModel.getBackground() != null && itemModel.getBackground().equals(SqlEditorSession.getModifiedEditorColor())) {
							MessageDialog.openWarning(getShell(), Messages2.modifyWarningTitle, Messages2.rowAlreadyUpdatedMessage);
							return;
						} else if (itemModel.getBackground() != null && itemModel.getBackground().equals(SqlEditorSession.getSystemWhiteColor())) {
							MessageDialog.openWarning(getShell(), Messages2.modifyWarningTitle, Messages2.rowAlreadyDeletedMessage);
							return;
						}
					}
				}
				
				SqlEditorSession session = new SqlEditorSession(mode);
				session.setTableName(model.getAction().getObjectSchema());
				session.setColumnName(model.getAction().getObjectName());
				// Show SQL (mode 3) does not receive the values stored by the GetAuthId branch of
				// receive; every other mode does.
				if (mode != 3) {
					session.setOrderByClause(model.getSortColumn());
					session.setGroupByClause(model.getSortDirection());
				}
				session.setRows((List<String>)rows);
				
				session.setSqlText(model.getConnectionKey());
				session.setResult(model.getMetaResult());
				session.setOriginalResult(model.getDataResult());
				
				/** show dialog **/
				ShowDataModifyDialog editDialog = new ShowDataModifyDialog(this.getShell(), session);
				if (editDialog.open() == 0) {
					if (MessageDialog.openConfirm(this.getShell(), Messages2.refreshConfirmTitle, Messages2.refreshConfirmMessage)) {
						/** Re-fetching Current Page */
						refreshData();
					} else {
						// If the user declines the refetch, the row keeps its data but is marked
						// by background colour: initial mode 2 marks it deleted and mode 1 marks
						// it updated. The check above uses this mark to refuse a second edit of
						// the same row.
						if (gridItem != null) {
							if (gridItem.getData() instanceof DSGridItemModel) {
								DSGridItemModel itemModel = (DSGridItemModel)gridItem.getData();
								if (session.getInitialMode() == 2) {
									itemModel.setBackground(SqlEditorSession.getSystemWhiteColor());
								} else if (session.getInitialMode() == 1) {
									itemModel.setBackground(SqlEditorSession.getModifiedEditorColor());
								}
								
								gridViewer.refresh();
							}
						}
					}
				}  
			}
		} else {
			natTable.getNatTable();
			
			// Only the first selected cell counts: its row position gives the row to edit and,
			// through getRowIndexByPosition, the row index that the UPDATE or DELETE label is
			// registered on.
			SelectionLayer layer = natTable.getSelectionLayer();
			PositionCoordinate[] coor = layer.getSelectedCellPositions();
			
			PositionCoordinate coor0 = coor.length > 0 ? coor[0] : null;
			int rowIndex = coor0 != null ? coor0.rowPosition : -1;
			int idx = coor0 != null ? layer.getRowIndexByPosition(rowIndex) : -1;
			
			ILayerCell cell = coor0 != null ? layer.getCellByPosition(coor0.columnPosition, rowIndex) : null;
			// Labels from an earlier edit on this row decide whether another edit is refused; with
			// no selection the list is empty.
			List<String> labels = cell != null ? cell.getConfigLabels().getLabels() : new ArrayList<String>();
			
			List<?> rows = natTable.getTransformedList();
			
			List<String> rowList = null;
			
			// With no selected cell rowList stays null; for insert this means the dialog starts
			// without a source row.
			if (mode == 0 || coor.length > 0) {
				if (coor.length > 0)
					rowList = (List<String>)rows.get(rowIndex);
				
				if (mode != 0) {
					if (labels.contains("UPDATE")) {
						MessageDialog.openWarning(getShell(), Messages2.modifyWarningTitle, Messages2.rowAlreadyUpdatedMessage);
						return;
					} else if (labels.contains("DELETE")) {
						MessageDialog.openWarning(getShell(), Messages2.modifyWarningTitle, Messages2.rowAlreadyDeletedMessage);
						return;
					}
				}
			}
			
			SqlEditorSession session = new SqlEditorSession(mode);
			session.setTableName(model.getAction().getObjectSchema());
			session.setColumnName(model.getAction().getObjectName());
			if (mode != 3) {
				session.setOrderByClause(model.getSortColumn());
				session.setGroupByClause(model.getSortDirection());
			}
			session.setRows((List<String>)rowList);
			
			session.setSqlText(model.getConnectionKey());
			session.setResult(model.getMetaResult());
			session.setOriginalResult(model.getDataResult());
			
			/** show dialog **/
			ShowDataModifyDialog editDialog = new ShowDataModifyDialog(this.getShell(), session);
			if (editDialog.open() == 0) {
				if (MessageDialog.openConfirm(this.getShell(), Messages2.refreshConfirmTitle, Messages2.refreshConfirmMessage)) {
					/** Re-fetching Current Page */
					refreshData();
				} else {
					// Without a selection there is no row to label, so only the refetch path
					// changes what is shown. Registering "DELETE" or "UPDATE" applies the styles
					// set up in createNatTable after update.
					if (coor.length > 0) {
						if (session.getInitialMode() == 2) {
							natTable.registerRowOverrides(idx, "DELETE");
						} else if (session.getInitialMode() == 1) { 
							natTable.registerRowOverrides(idx, "UPDATE");
						}
						natTable.update();
					}
				}
			}
		}
	}
	
	/**
	 * Editor Handler for Action Buttons
	 */
	private class ButtonClickListener extends MouseAdapter {
		public ButtonClickListener() {
			super();
		}
		
		public void mouseUp(MouseEvent e) {
			super.mouseUp(e);
			Object source = e.getSource();
			if (source instanceof Button) {
				Button button = (Button)source;
				if (button.equals(filterPanel.getRefreshBtn())) {
					refreshData();
				} else if (button.equals(filterPanel.getResetBtn())) {
					editWhereClause();
				}
			}
		}
	}
	
	/**
	 * content provider for grid table
	 */
	private class GridContentProvider implements IPropertyChangeListener, IStructuredContentProvider {
		private StructuredViewer contentViewer;

		public GridContentProvider() {
		}

		@SuppressWarnings("rawtypes")
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Holds on to the first viewer it is attached to and uses it to reach the Grid control
			// when columns are created.
			if (contentViewer == null)
				contentViewer = (StructuredViewer) viewer;

			// Columns are created only when the first input arrives, that is, when there was no
			// old input. Later inputs, such as a refresh of the same table, reuse the existing
			// columns.
			if (oldInput != newInput && oldInput == null) {
				//Create column headings
				ISqlResult input = (ISqlResult) newInput;
				
				addGridColumns((Grid) contentViewer.getControl(), input.getColumnsArray());
			}

		}

		public void dispose() {
			contentViewer = null;
		}

		/**
		 * Each row becomes one grid element; in Grid mode these are DSGridItemModel instances
		 * produced by wrapRowsAsItems.
		 */
		public Object[] getElements(Object inputElement) {
			return ((ISqlResult)inputElement).getRows().toArray();
		}

		public void propertyChange(PropertyChangeEvent event) {
		}
	}
	
	//// POPUP MENU //////////////
	private class ContextLMenuListener extends MouseAdapter {
		Grid clickedGrid = null;
		public ContextLMenuListener() {
			super();
		}
		
		private SelectionListener menulistener = new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
			
			public void widgetSelected(SelectionEvent e) {
				// The selected item's PopupItem names a handler class, which is created through
				// reflection. If that fails, the error is printed and the handler stays null.
				if (e.getSource() instanceof MenuItem) {
					MenuItem item = (MenuItem)e.getSource();
					PopupItem popup = (PopupItem)item.getData();
				
					String classname = popup.getAction();
					Object handler = null;
					
					try {
						/** create popup handle instance **/
						Class<?> cls = Class.forName(classname);
						handler = cls.newInstance();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					
					// Menu text chooses the edit mode: INSERT 0, UPDATE 1, DELETE 2, Show SQL 3,
					// ignoring case. Any other item acts only when its handler is a
					// ShowRowDetailAction.
					if (item.getText().equalsIgnoreCase("INSERT")) {
						openEditDialog(0);
						
					} else if (item.getText().equalsIgnoreCase("UPDATE")) {
						openEditDialog(1);
						
					} else if (item.getText().equalsIgnoreCase("DELETE")) {
						openEditDialog(2);
						
					} else if (item.getText().equalsIgnoreCase("Show SQL")) {
						openEditDialog(3);
						
					} else {
						if (handler instanceof ShowRowDetailAction) {
							toggleResultGrid(popup, handler);
						}
					}
				}
			}

			// Hides the row-detail panel if it is visible, otherwise shows it for whichever data
			// control the pane built.
			private void toggleResultGrid(PopupItem popup, Object handler) {
				if (workspaceListener != null) {
					if (workspaceListener.isVisible()) {
						workspaceListener.hide();
					} else {
						if (gridViewer != null) {
							workspaceListener.show(gridViewer);
						} else if (natTable != null) {
							workspaceListener.show(natTable);
						}
					}
				}
			}
			
		};
		
		public void mouseDown(MouseEvent e) {
			super.mouseDown(e);
			// Button 3 is the right mouse button.
			if (e.button == 0x3) {
				if (e.getSource() instanceof Grid) {
					clickedGrid = (Grid)e.getSource();
					// A click on the header row is ignored; below it, or when no header is shown,
					// the current selection is set again.
					if ((clickedGrid.getHeaderVisible() && e.y > clickedGrid.getHeaderHeight()) || !clickedGrid.getHeaderVisible()) {
						clickedGrid.setSelection(clickedGrid.getSelectionIndex());
					}
				} else {
					boolean isNatTable = e.getSource() instanceof NatTable;
				}
			} 
		}

		public void mouseUp(MouseEvent e) {
			super.mouseUp(e);
			if (e.button == 0x3) {
				if (e.getSource() instanceof Grid) {
					clickedGrid = (Grid)e.getSource();
					if ((clickedGrid.getHeaderVisible() && e.y > clickedGrid.getHeaderHeight()) || !clickedGrid.getHeaderVisible()) {
						ISqlResult rs = model.getResult();
						
						if (rs != null) {
							Menu m = clickedGrid.getMenu();
							if (m != null) {
								// Any earlier menu is disposed and rebuilt, so items disabled by
								// the model's state earlier can appear once that state changes.
								m.dispose();
								m = null;
							}
							
							if (m == null) {
								/** Popup Menu list **/
								m = new Menu(clickedGrid.getShell(), SWT.POP_UP);
								PopupItem popupItem  = model.getPopupConfig();
								if (popupItem != null) {
									Vector<PopupItem> children = popupItem.getChildren();
									// If the popup configuration has no children, no menu is
									// attached and nothing pops up.
									if (children.size() > 0) { 
										/** build context menu recursive **/
										buildPopupMenu(m, children, menulistener);
										clickedGrid.setMenu(m);
										m.setVisible(true);
									}
								}
							} else {
								m.setVisible(true);
							}
						}
					}
					
				} else if (e.getSource() instanceof NatTable) {
					NatTable nt = (NatTable)e.getSource();
				    // NatTable menus are shown only for clicks in the body region, so header
				    // clicks get no menu.
				    if (DSNatTableUtils.isBodyRegion(nt, e.x, e.y)) {
				    	Menu m = nt.getMenu();
				    	if (m != null) {
				    		m.dispose();
				    		m = null;
				    	}
				    	
				    	if (m == null) {
				    		PopupItem popupItem  = model.getPopupConfig();
				    		Vector<PopupItem> children =null;
							if (popupItem != null) {
								children = popupItem.getChildren();
								if (children.size() > 0) {
									/** Popup Menu list **/
									m = new Menu(nt.getShell(), SWT.POP_UP);
									/** build context menu recursive **/
									buildPopupMenu(m, children, menulistener);
									nt.setMenu(m);
								}
							}
							if (m != null)
								m.setVisible(true);
						}
				    }
				}
			}
		}
		
		public void mouseDoubleClick(MouseEvent e) {
			super.mouseDoubleClick(e);
		}
		
		/**
		 * Adds menu items for each child that is a visible popup entry with text, descending into
		 * submenus. Separators become separator items. Check-style leaves show whether the detail
		 * panel is visible. Push leaves are added only for INSERT when the model has data, UPDATE
		 * with complete results, DELETE when ready, and Show SQL always; any other push leaf is
		 * left out.
		 */
		private void buildPopupMenu(Menu menu, Vector<PopupItem> children, SelectionListener listener) {
			if (children.size() > 0) {
				MenuItem menuItem = null;
				Iterator<PopupItem> iterator = children.iterator();
				
				/** list menu item **/
				PopupItem item = null;
								
				// The connection's cache holds the SQL workspace model that decides which menu
				// texts are enabled.
				ConnectionModelHolder cache = connectionManager.getConnectionInfo(model.getConnectionKey()).getCache();
				/** loop to compose context menu */
				while(iterator.hasNext()) {
					item = (PopupItem)iterator.next();
					if (item.isPopup() && item.isVisible() && item.getText() != null) {
						/** process zos ddl hidding */
						if (((item.getId() == null || !item.getId().equals("ZOS.catalog.object.DatabaseAll.DDLGen")) && 
								cache.getSqlWorkspaceModel().isEnabled() && 
								cache.getSqlWorkspaceModel().isMenuEnabled(item.getText())) || 
								(item.getId() != null && item.getId().equals("ZOS.catalog.object.DatabaseAll.DDLGen") && 
										WorkbenchManager.getInstance().getInterfaceHandler().isDdlGenEnabled())) {
							
							/** check vertical seperator **/
							if (item.isSeparator()) {
								new MenuItem(menu, SWT.SEPARATOR);
							} else {
								/** add menu contents **/
								String title = item.getText();
								String iconPath = item.getIcon();
								Image icon = null;
								if (iconPath != null && iconPath.length() > 0) {
									icon = connectionManager.loadImage(iconPath);
								}
								
								if (item.isLeaf()) {
									String accelKey = null;
									
									if (item.isCheckStyle()) {
										/** set MenuItem style to CHECK and SELECT and toggle listener to close Workspace. **/
										menuItem = new MenuItem(menu, SWT.CHECK);
										if (workspaceListener != null)
											menuItem.setSelection(workspaceListener.isVisible());
										menuItem.setText(title);
										if (icon != null)
											menuItem.setImage(icon);
										
										menuItem.setData(item);
										menuItem.addSelectionListener(listener);
									} else {
										if ((title.equalsIgnoreCase("INSERT") && model.hasData())
												|| (title.equalsIgnoreCase("UPDATE") && model.hasCompleteResults())
												|| (title.equalsIgnoreCase("DELETE") && model.isReady())
												|| (title.equalsIgnoreCase("Show SQL"))) {
											
											menuItem = new MenuItem(menu, SWT.PUSH);
											menuItem.setText(title);
											if (icon != null)
												menuItem.setImage(icon);
											
											menuItem.setData(item);
											menuItem.addSelectionListener(listener);
										} 
									}
									
								} else {
									// A non-leaf entry becomes a cascade item, and its children
									// are added to a new submenu by a recursive call.
									MenuItem menuItem2 = new MenuItem(menu, SWT.CASCADE);
									menuItem2.setText(title);
									if (icon != null)
										menuItem2.setImage(icon);
									
									Menu subMenu= new Menu(menuItem2);
									menuItem2.setMenu(subMenu);
									
									/** recursive invoke  */
									buildPopupMenu(subMenu, item.getChildren(), listener);
								}
							}
						}
					}
				}
			}
		}
		
	}

	/**
	 * apply the database kind of the connection to the data display
	 */
	public void applyDatabaseKind(String connectionKey) {
		
		CatalogConnectionBase ci = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
		if (ci != null) {
			if (useNatTable == false) {
				IBaseLabelProvider labelProvider = gridViewer.getLabelProvider();
				if (labelProvider instanceof DSGridTableLabelProvider) {
					((DSGridTableLabelProvider)labelProvider).setKindOfDB(ci.getKindOfDB());
				}
			} else {
				natTable.getDisplayConverter().setKindOfDB(ci.getKindOfDB());
			}
		}
	}
}
