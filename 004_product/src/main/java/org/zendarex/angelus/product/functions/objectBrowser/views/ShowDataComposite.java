/*
 * Shows the rows of a database object's Show Data result in either a Nebula Grid viewer or a
 * NatTable, with a filter bar above the table and a row detail panel beside it. The constructor
 * picks one of the two tables from the theme's table mode and builds only that one. The Go and
 * Where Clause buttons rerun the model's ShowDataAction asynchronously with this composite as its
 * target. receive then feeds that result, and the results of the static catalog requests for
 * unique keys, column info, modifiability and authorization ids, into the shared ShowDataModel. A
 * right-click popup menu, built from the model's navigation popup info, opens the modify dialog
 * for insert, update, delete or Show SQL, or toggles the row detail panel. After a completed
 * modify the user either reruns the query or the edited row is marked with the modified or
 * disabled color.
 */
package org.zendarex.angelus.product.functions.objectBrowser.views;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.zendarex.angelus.product.AngelusConstants;
import org.zendarex.angelus.product.LicenseInfo;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.common.filter.ShowDataFilterComposite;
import org.zendarex.angelus.product.core.Listener.AdminGridKeyListener;
import org.zendarex.angelus.product.core.info.ConnectionAuthInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.actions.ShowRowDetailAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ShowDataAction;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.PopupItem;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.ShowDataModifyDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.WhereClauseInputDialog;
import org.zendarex.angelus.product.functions.objectBrowser.models.ShowDataModel;
import org.zendarex.angelus.product.functions.objectBrowser.showdata.model.ShowDataModifyModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.result.RowDetailComposite;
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
import org.zendarex.develop.plugin.nebula.nattable.data.convert.DSDisplayConverter;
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
import org.eclipse.nebula.widgets.nattable.coordinate.PositionCoordinate;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.IStyle;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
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

/**
 * ObjectBrowser Show Data 用コンポジット
 * 
 */

public class ShowDataComposite extends Composite implements IObjectBrowserSubComposite, ISqlActionTarget, ILinkSelection{
	/** PluginInstance */
	private PluginInstance pluginInstance = PluginInstance.getInstance();
	/** モデルクラス */
	private ShowDataModel model = null;
	/** フィルター用コンポジット */
	private ShowDataFilterComposite filterComposite = null;
	/** GridViewer */
	private GridTableViewer viewer  = null;
	/** XMNatTable */
	private DSNatTable xmNatTable = null;
	/**
	 * Holds this composite so that linkSelection can hand it to the object browser when the tab
	 * title is selected.
	 */
	private ShowDataComposite self = null;
	/** RowDetailComposite */
	private RowDetailComposite rowDetailComposite = null;
	/** オブジェクト・ブラウザー */
	private ObjectBrowser objectBrowser = null;
	
	/**
	 * True when rows are shown in the NatTable and false when the Grid viewer is used. It is set
	 * once in the constructor and checked by every method that touches the table. Only the
	 * matching one of viewer and xmNatTable is ever created, so the other stays null.
	 */
	private boolean isUsedNatTable = false;
	/**
	 * コンストラクター
	 * @param parent
	 * @param style
	 */
	public ShowDataComposite(Composite parent, int style) {
		super(parent, style);
		this.self = this;
		/* テーブルモードに応じてNatTableを使用するか決定する */
		if (ThemeManager.getInstance().getTableMode() == -1) {
			// A table mode of -1 keeps the Grid viewer, and any other mode value selects the
			// NatTable.
			isUsedNatTable = false;
		} else {
			isUsedNatTable = true;
		}
		
		// A single-column layout with every spacing and margin set to zero, so the inner composite
		// fills this control edge to edge.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		// Must run after isUsedNatTable is set, because createCompositeControl builds only the
		// table widget that the flag selects.
		createCompositeControl(this);
	}
	/**
	 * コントロールの作成
	 * @param parent
	 */
	private void createCompositeControl(Composite parent) {
		// Stacks the filter bar, which does not grow vertically, above a horizontal sash that
		// takes the rest of the space and holds the table and the row detail panel.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		this.filterComposite = new ShowDataFilterComposite(composite, SWT.NONE);
		this.filterComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		
		// The sash's children are laid out in creation order, so the table must be created before
		// the row detail panel for the weights set below to apply to them in that order.
		SashForm sash = new SashForm(composite, SWT.HORIZONTAL | SWT.SMOOTH);
		sash.setLayout(new GridLayout(2, false));
		sash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// Grid mode. The content provider unwraps an SqlResult into rows and creates the column
		// headers on the first input. The row detail panel follows the grid's selection events.
		if (!isUsedNatTable) {
			viewer = createObjectViewer(sash);
			viewer.setContentProvider(new ObjectGridContentProvider());
			// The label provider formats date and time values with the KEY_DATE_TIME_FORMAT style
			// taken from the options.
			viewer.setLabelProvider(new DSGridTableLabelProvider(viewer.getGrid(), (String) OptionsInstance.getInstance().getStyle("KEY_DATE_TIME_FORMAT")));
			this.rowDetailComposite = new RowDetailComposite(sash, SWT.NONE);
			viewer.getGrid().addMouseListener(new GridViewerMouseListener());
			viewer.getGrid().addSelectionListener(this.rowDetailComposite);
		} else {
			xmNatTable = createXMNatTable(sash);
			NatTable natTable = xmNatTable.getNatTable();
			// The same popup-menu mouse listener class serves both table kinds; it tells them
			// apart by the event source.
			natTable.addMouseListener(new GridViewerMouseListener());

			this.rowDetailComposite = new RowDetailComposite(sash, SWT.NONE);
			// In NatTable mode the row detail panel follows the NatTable's layer events instead of
			// grid selection.
			natTable.addLayerListener(this.rowDetailComposite);
		}
		
		// The table gets 70 parts of the sash width and the row detail panel gets 30, in the order
		// the two children were created above.
		sash.setWeights(new int[] {70, 30});
		// One listener instance is attached to both buttons; its mouseUp tells them apart by
		// comparing the event source with each button.
		MouseListener mouseListener = new FilterCompositeMouseListener();
		this.filterComposite.getWhereClauseBtn().addMouseListener(mouseListener);
		this.filterComposite.getGoBtn().addMouseListener(mouseListener);
	}

	/**
	 * Returns whichever table widget this composite built: a GridTableViewer in Grid mode or a
	 * DSNatTable otherwise, so callers must check the type.
	 */
	public Object getViewer(){
		if (!isUsedNatTable) {
			return viewer;
		} else {
			return xmNatTable;
        }
	}
	/**
	 * Binds the model, registering this view with it only when the model instance changes. It then
	 * reloads the filter values and the table from the model's current action and result. receive
	 * calls this again with the same model after every refresh, so the re-binding is skipped but
	 * the reload still runs.
	 */
	public void setModel(ShowDataModel model) {
		if (this.model != model){
			this.model = model;
			model.setView(this);
		}
		// The filter bar is refilled from the action's parameter map, so a where clause or other
		// parameter stored there shows up after every refresh.
		this.filterComposite.setFilterValues(model.getAction().getParameterMap());
		if (!isUsedNatTable) {
			// The rows must be wrapped into DSGridItemModel objects before setInput, because the
			// label provider and the row coloring in openModifyDialog work on that type.
			doPrevSetInput();
			this.viewer.setInput(model.getResult());
			packColumn(viewer.getGrid());
		} else {
			SqlResult result = (SqlResult) model.getResult();
			// Row overrides mark rows as UPDATE or DELETE by row index. They are all cleared here
			// because the indexes of the new result no longer refer to the rows that were marked.
			xmNatTable.unregisterRowOverridesAll();
			xmNatTable.setColumnList(result.getColumns());
			xmNatTable.setInput(result);
			DSNatTableUtils.columnPacks(xmNatTable);
        }
	}
	public ShowDataModel getModel() {
		return model;
	}
	/**
	 * Wraps each raw row List of the model's SqlResult into a new DSGridItemModel holding the same
	 * cell values. It then replaces the result's rows with the new list, keeping their order. For
	 * example, a result with 3 rows afterwards holds 3 DSGridItemModel objects, and an empty row
	 * list becomes an empty list.
	 */
	public void doPrevSetInput() {
		ArrayList resultRows = new ArrayList();
		SqlResult result = (SqlResult) model.getResult();
		/* Grid表用にLabelProvider対応可能クラスに変換 */
		for (Iterator iter=result.getRows().iterator();iter.hasNext();) {
			DSGridItemModel itemModel = new DSGridItemModel();
			List row = (List) iter.next();
			itemModel.addAll(row);
			resultRows.add(itemModel);
		}
		/* RowsをDSGridItemModel型に変換しきったのでセットしなおし */
		result.setRows(resultRows);
	}
	// -------------------------------------------------------------
	// Create Show Data Composite Control
	// -------------------------------------------------------------
	
	/**
	 * GridViewerの作成
	 * @param parent
	 * @return GridViewer
	 */
	private GridTableViewer createObjectViewer(Composite parent) {
		// Multi-selection with full-row selection style and scroll bars in both directions. The
		// grid additionally enables cell selection, lines, column headers and row headers.
		GridTableViewer viewer = new GridTableViewer(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
		/* Add Object */
		OptionsInstance.getInstance().getResourceStyleManager().addViewer(viewer);

		Grid grid = viewer.getGrid();
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grid.setCellSelectionEnabled(true);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);
		grid.setRowHeaderVisible(true);
		// AdminGridKeyListener supplies the grid's keyboard handling.
		grid.addKeyListener(new AdminGridKeyListener());
		
		ResourceFactory.applyGridColor(grid);

		return viewer;
	}

	/**
	 * XMNatTableの作成
	 * @param parent
	 * @return XMNatTable
	 */
	private DSNatTable createXMNatTable(Composite parent) {
		// Creates the NatTable, applies the theme and registers it with the resource style
		// manager. It sets the timestamp format and whether copies include the column header,
		// registers background styles for rows labeled DELETE and UPDATE, and finally calls
		// configure.
		DSNatTable xmNatTable = new DSNatTable(parent, 62);
		xmNatTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		xmNatTable.applyTheme();
		/* Add Object */
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		optionsInstance.getResourceStyleManager().addNatTable(xmNatTable);
		
		/* Set Data Format */
		DSDisplayConverter displayConverter = xmNatTable.getDisplayConverter();
		// Timestamps use the same KEY_DATE_TIME_FORMAT option as the Grid label provider, so both
		// table kinds show dates alike.
		displayConverter.setTimestampFormat((String) optionsInstance.getStyle("KEY_DATE_TIME_FORMAT"));
		/* Set ShowData Copy */
		xmNatTable.setIncludeColumnHeader(optionsInstance.isIncHeaderColCopy());
		
		/* セルスタイル登録用のRegistry */
		ConfigRegistry configRegistry = xmNatTable.getConfigRegistry();
		/* 行の状態ごとのセルスタイルを登録する */
		IStyle style = null;
		/* Delete */
		//Deleteした行の背景色
		style = new Style();
		// Cells whose row carries the DELETE label, added through registerRowOverrides in
		// openModifyDialog, get the disabled background color. The same label also stops that row
		// from being modified again.
		style.setAttributeValue( CellStyleAttributes.BACKGROUND_COLOR, ShowDataModifyModel.getColorDisable() );
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, style, "NORMAL", "DELETE" );
		/* Update */
		//Updateした行の背景色
		style = new Style();
		style.setAttributeValue( CellStyleAttributes.BACKGROUND_COLOR, ShowDataModifyModel.getColorModified() );
		// Rows labeled UPDATE get the modified background color. openModifyDialog refuses further
		// updates or deletes on a row with this label.
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, style, "NORMAL", "UPDATE" );
		
		// Called last, after the theme, the display converter and both cell styles are set up.
		xmNatTable.configure();
		
		return xmNatTable;
	}	
	/**
	 * GridViewerのヘッダーを設定する
	 * @param grid
	 * @param header
	 */
	private void setGridHeader(Grid grid, String[] header) {
		// Adds one header mouse listener for MouseUp and MouseDown, then one left-aligned, movable
		// column per header name, in array order. Only the content provider calls this, on the
		// first input, so the columns and listener are created once for the viewer's lifetime.
		GridHeaderEventListener listener = new GridHeaderEventListener(viewer, SWT.DOWN, false);
		grid.addListener(SWT.MouseUp, listener);
		grid.addListener(SWT.MouseDown, listener);
		for(int i=0; i < header.length; i++){
			GridColumn column = new GridColumn(grid, SWT.LEFT);
			column.setText(header[i]);
			column.setMoveable(true);
			column.setHeaderRenderer(new DSGridHeaderRenderer());
			column.setCellRenderer(new DSGridCellRenderer());
		}
	}
	private void packColumn(Grid grid) {
		// Sizes every grid column to its content after new input is set.
		GridUtils.packColumns(grid);
	}
	// -------------------------------------------------------------
	// IObjectBrowserSubComposite の実装
	// -------------------------------------------------------------
    
	/** オブジェクトにフォーカスを設定する */
	@Override
	public boolean setFocus() {
		// Gives focus to whichever table widget was built for the current mode.
		if (!isUsedNatTable) {
			return viewer.getControl().setFocus();
        } else {
    		return xmNatTable.getNatTable().setFocus();
        }
	}
	/** オブジェクトの破棄処理 */
	@Override
	public void dispose() {
		// Only delegates to Composite.dispose, which also disposes the child widgets created in
		// createCompositeControl.
		super.dispose();
	}
	/**
	 * ShowData実行後にキー情報を取得
	 * @param action
	 * @param target 結果の受信先
	 */
	static public void requestGetUniqueKeyInfoForShowData(ISqlAction action, ISqlActionTarget target){
		// Acts only when the connection implements ICatalogConnectionInfo; otherwise nothing is
		// sent. It builds an IBatisSqlAction on the catalog connection's SQL map session, with the
		// original action's parameters and connection key, and dispatches it asynchronously. The
		// target later receives the result through receive, which matches it by SQL id. Any
		// exception while building the action is swallowed, so the target then never gets a
		// result.
		PluginInstance pluginInstance = PluginInstance.getInstance();
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(action.getConnectionKey());
		if (connInfo instanceof ICatalogConnectionInfo) {
			try {
				IBatisSqlAction subAction = new IBatisSqlAction();
				subAction.setParameterMap(action.getParameterMap());
				subAction.setConnectionKey(action.getConnectionKey());
				subAction.setSqlMapSession(((ICatalogConnectionInfo) connInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo) connInfo).getCatalogConnection()));
				
				if (connInfo.getKindOfDB() == 1) {
					if (connInfo.isConnectedToZOS()){
						subAction.setSqlId("catalog.object.sql.GetUniqueKey");
					} else {
						subAction.setSqlId("catalog.object.sql.GetUniqueKey");
					}
				} else {
					// Every kind's catalog map has this statement.
					subAction.setSqlId("catalog.object.sql.GetUniqueKey");
				}
				// receive on the target tells this result apart from the others by the SQL id set
				// just above.
				subAction.setTarget(target);
				try {
					ThreadDispatcher.async(subAction, "GetUniqueKeyAction");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}catch (Exception e) {
				// ここでは何もしない
			}
		}
	}

	/**
	 * ShowData実行後にテーブル情報を取得
	 * @param action
	 * @param target 結果の受信先
	 */
	static public void requestGetColumnInfoForShowData(ISqlAction action, ISqlActionTarget target){
		// Same flow as the unique-key request, but runs the GetColInfo statement. receive stores
		// its result as the model's column info, which the where-clause and modify dialogs use.
		PluginInstance pluginInstance = PluginInstance.getInstance();
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(action.getConnectionKey());
		if (connInfo instanceof ICatalogConnectionInfo) {
			try {
				IBatisSqlAction subAction = new IBatisSqlAction();
				subAction.setParameterMap(action.getParameterMap());
				subAction.setConnectionKey(action.getConnectionKey());
				subAction.setSqlMapSession(((ICatalogConnectionInfo) connInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo) connInfo).getCatalogConnection()));
				
				subAction.setSqlId("catalog.object.sql.GetColInfo");
				subAction.setTarget(target);
				try {
					ThreadDispatcher.async(subAction, "GetColumnInfoAction");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} catch (Exception e) {
				// ここでは何もしない
			}
		}
	}
	
	/**
	 * ShowData実行後に修正用の権限ID情報を取得
	 * @param action
	 * @param target 結果の受信先
	 */
	static public void requestGetAdminInfoForShowData(ISqlAction action, ISqlActionTarget target){
		PluginInstance pluginInstance = PluginInstance.getInstance();
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(action.getConnectionKey());
		if (connInfo instanceof ICatalogConnectionInfo) {
			try {
				HashMap paramMap = action.getParameterMap();
				// The connection user is put into the parameter map in upper case under __UID__
				// for the authorization-id query.
				paramMap.put("__UID__", connInfo.getUser().toUpperCase());
				
				// z/OS is tested first, so a z/OS connection gets the z/OS qualifier whatever its
				// kind. Otherwise kind 1 gets the LUW qualifier, kind 3 the ORACLE qualifier, and
				// any other kind keeps the default qualifier.
				String qualifier = AngelusConstants.getDefaultQualifier();
				if(connInfo.isConnectedToZOS())
					qualifier = AngelusConstants.getPackageQualifierZOS();
				else if(connInfo.getKindOfDB() == 1) 
					qualifier = AngelusConstants.getPackageQualifierLUW();
				else if(connInfo.getKindOfDB() == 3) 
					qualifier = AngelusConstants.getPackageQualifierORACLE();
		        
		        paramMap.put("QUALIFIER", qualifier);

				IBatisSqlAction subAction = new IBatisSqlAction();
				subAction.setParameterMap(paramMap);
				subAction.setConnectionKey(action.getConnectionKey());
				subAction.setSqlMapSession(((ICatalogConnectionInfo) connInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo) connInfo).getCatalogConnection()));
				// Its result arrives in receive as the GetAuthId branch, which fills AID and APWD
				// on the model.
				subAction.setSqlId("catalog.object.sql.showdata.GetAuthId");
				subAction.setTarget(target);
				try {
					ThreadDispatcher.async(subAction, "GetShowDataAdminInfo");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}catch (Exception e) {
				// ここでは何もしない
			}
		}
	}
	/**
	 * ShowData実行後に修正可否を取得
	 * @param action
	 * @param target 結果の受信先
	 */
	static public void requestGetModifiableForShowData(ISqlAction action, ISqlActionTarget target){
		PluginInstance pluginInstance = PluginInstance.getInstance();
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(action.getConnectionKey());
		if (connInfo instanceof ICatalogConnectionInfo) {
			try {
				HashMap paramMap = action.getParameterMap();
				paramMap.put("__UID__", connInfo.getUser().toUpperCase());
				// Besides the upper-cased user and the qualifier, the current date as yyyy-MM-dd
				// and time as HH:mm:ss are passed to the modifiability query.
				paramMap.put("__DATE__", DateUtils.getToDate("yyyy-MM-dd"));
				paramMap.put("__TIME__", DateUtils.getNowTime("HH:mm:ss"));
				
				String qualifier = AngelusConstants.getDefaultQualifier();
				if(connInfo.isConnectedToZOS())
					qualifier = AngelusConstants.getPackageQualifierZOS();
				else if(connInfo.getKindOfDB() == 1) 
					qualifier = AngelusConstants.getPackageQualifierLUW();
				else if(connInfo.getKindOfDB() == 3) 
					qualifier = AngelusConstants.getPackageQualifierORACLE();
		        
		        paramMap.put("QUALIFIER", qualifier);

				IBatisSqlAction subAction = new IBatisSqlAction();
				subAction.setParameterMap(paramMap);
				subAction.setConnectionKey(action.getConnectionKey());
				subAction.setSqlMapSession(((ICatalogConnectionInfo) connInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo) connInfo).getCatalogConnection()));
				// receive turns this result into the model's modifiable flag by matching the
				// catalog rows against the shown object's schema and name.
				subAction.setSqlId("catalog.object.sql.showdata.isModifiable");
				subAction.setTarget(target);
				try {
					ThreadDispatcher.async(subAction, "GetShowDataAdminInfo");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}catch (Exception e) {
				// ここでは何もしない
			}
		}
	}
	// -------------------------------------------------------------
	// ISqlActionTarget の実装
	// -------------------------------------------------------------
	@Override
	public boolean isPinCheck() {
		// Returns false unconditionally.
		return false;
	}
	@Override
	public void receive(ISqlAction action, Object object) {
		if (object != null){
			if (action instanceof ShowDataAction){
				if (object instanceof SqlResult){
					SqlResult result = (SqlResult) object;
					if (result.getException() != null){
						// On a query error only the error dialog is shown, with a hint to check
						// the where clause; the model and the table keep their previous contents.
						MessageDialog.openError(Display.getDefault().getActiveShell(), NLS_Constants.LABEL_Error, "Confirm 'Where Clause'.", result.getException());
					} else if (result.getRows() != null && result.getRows().size() > 0){
						// The new action is stored as well as the result, so later Go clicks and
						// the filter bar use the parameters that produced these rows.
						this.model.setAction((ShowDataAction) action);
						this.model.setResult(result);
						this.setModel(model);
					} else {
						MessageDialog.openInformation(Display.getDefault().getActiveShell(), NLS_Constants.DIALOG_Information, NLS_Constants.TEXT_DATANOTFOUND);
						/* 戻り値０件のときは、既存のResultの行をクリアしてセットしなおす */
						result = (SqlResult) this.model.getResult();
						result.getRows().clear();
						this.model.setAction((ShowDataAction) action);
						this.model.setResult(result);
						this.setModel(model);
					}
					/* Clear Message Area */
					PluginInstance.getInstance().setMessage("");
					PluginInstance.getInstance().setErrorMessage("");
				}
			} else if (action instanceof IBatisSqlAction){
				// Unique-key result: an error shows a dialog and an empty result sets an error
				// message, and both store null. Only a non-empty result is kept for the modify
				// dialog.
				if (((IBatisSqlAction)action).getSqlId().equalsIgnoreCase("catalog.object.sql.GetUniqueKey") ||
					((IBatisSqlAction)action).getSqlId().equalsIgnoreCase("catalog.object.sql.GetUniqueKey") ||
					((IBatisSqlAction)action).getSqlId().equalsIgnoreCase("catalog.object.sql.GetUniqueKey")) {
					if (object instanceof SqlResult){
						SqlResult result = (SqlResult) object;
						if (result.getException() != null){
							MessageDialog.openError(Display.getDefault().getActiveShell(), NLS_Constants.DIALOG_Internal_Exception, NLS_Constants.MESSAGE_Failed_gathering_Unique_key_info,
									new StringBuilder("\n ").append(NLS_Constants.MESSAGE_CatalogShowDataComposite_0).append("\n").append(" ").append(result.getException().getMessage()).toString());
							/* 情報の初期化(念のため) */
							model.setUniqueKeyResult(null);
						} else if (result.getRows() != null && result.getRows().size() > 0){
							model.setUniqueKeyResult(result);
						} else {
							PluginInstance.getInstance().setErrorMessage(NLS_Constants.PROGRESS_CatalogShowDataComposite_0);
							model.setUniqueKeyResult(null);
						}
					}
				} else if (((IBatisSqlAction)action).getSqlId().equalsIgnoreCase("catalog.object.sql.GetColInfo")) {
					/* 表のカラム情報を取得する */
					if (object instanceof SqlResult) {
						SqlResult result = (SqlResult) object;
						if (result.getException() != null){
							MessageDialog.openError(Display.getDefault().getActiveShell(),
									NLS_Constants.DIALOG_Internal_Exception,
									NLS_Constants.MESSAGE_Failed_gathering_Column_Information,
									new StringBuilder("\n ").append(NLS_Constants.MESSAGE_CatalogShowDataComposite_2)
															.append("\n").append(" ").append(result.getException().getMessage()).toString());
							/* 情報の初期化(念のため) */
							model.setColumnInfoResult(null);
							// Missing column information also switches modifying off, because the
							// modify dialog is given this column info.
							model.setModifiable(false);
						} else if (result.getRows() != null && result.getRows().size() > 0){
							model.setColumnInfoResult(result);
						} else {
							PluginInstance.getInstance().setErrorMessage(NLS_Constants.PROGRESS_CatalogShowDataComposite_1);
							model.setColumnInfoResult(null);
							model.setModifiable(false);
						}
                    }
				} else if (((IBatisSqlAction)action).getSqlId().equalsIgnoreCase("catalog.object.sql.showdata.isModifiable")) {
					/* Modify Modeが可能かを判定する */
					if (object instanceof SqlResult) {
						SqlResult result = (SqlResult) object;
						if (result.getException() != null){
							/* 修正可能のまま */
							PluginInstance.getInstance().setErrorMessage(NLS_Constants.PROGRESS_CatalogShowDataComposite_2);
							// A failed modifiability query only shows a message and leaves
							// modifying allowed. By contrast, an empty result forbids it.
							model.setModifiable(true);
						} else if (result.getRows() != null && result.getRows().size() > 0){
							// Schema and name are trimmed before ShowDataModifyModel compares them
							// with the catalog rows.
							String showDataSchema = this.model.getAction().getObjectSchema().trim();
							String showDataName = this.model.getAction().getObjectName().trim();
							if (ShowDataModifyModel.isModifiableObject(result, showDataSchema, showDataName)) {
								model.setModifiable(true);
							} else {
								/* 修正不可のオブジェクト */
								PluginInstance.getInstance().setErrorMessage(NLS_Constants.PROGRESS_CatalogShowDataComposite_4);
								model.setModifiable(false);
							}
						} else {
							/* データなし */
							PluginInstance.getInstance().setErrorMessage(NLS_Constants.PROGRESS_CatalogShowDataComposite_3);
							model.setModifiable(false);
						}
                    }
				} else if (((IBatisSqlAction)action).getSqlId().equalsIgnoreCase("catalog.object.sql.showdata.GetAuthId")) {
					/* AID, APWD情報を取得する */
					if (object instanceof SqlResult) {
						SqlResult result = (SqlResult) object;
						if (result.getException() != null){
							/* 例外が発生した場合は接続情報を使用する */
							PluginInstance pluginInstance = PluginInstance.getInstance();
							// If the authorization-id query fails, the connection's own user and
							// password become AID and APWD, and modifying stays allowed.
							ConnectionInfo connInfo = pluginInstance.getConnectionInfo(this.model.getConnectionKey());
							/* AID, APWDは、接続情報のもの */
							model.setAID(connInfo.getUser());
							model.setAPWD(connInfo.getPassword());
							model.setModifiable(true);
						} else if (result.getRows() != null && result.getRows().size() > 0){
							// Only the first row is read: column 0 is taken as the id and column 1
							// as a hexadecimal string holding the encrypted password.
							List rows = result.getRows();
							List row = (List)rows.get(0);
							model.setAID((String) row.get(0));
							String apwd = (String) row.get(1);
							if (apwd != null) {
								LicenseInfo licInfo = LicenseInfo.getLicenseInfo();
								if (licInfo != null) {
									/* ライセンスキーで復号し、失敗した場合は顧客名で復号する */
									String rtn = PluginInstance.decrypt(BytesUtils.getBytesOfHexaString(apwd), licInfo.getKey());
									if(rtn == null)
										rtn = PluginInstance.decrypt(BytesUtils.getBytesOfHexaString(apwd), licInfo.getCustomerName());
									apwd = rtn;
                                }
                            }
							model.setAPWD(apwd);
						} else {
							/* データなし */
							MessageDialog.openError(this.getShell(), 
													NLS_Constants.DIALOG_Privilege_Error, 
													NLS_Constants.MESSAGE_CatalogShowDataComposite_3);
							// An empty authorization result shows a privilege error but still
							// leaves modifying allowed, with AID and APWD left as they were.
							model.setModifiable(true);
						}
                    }
				}
			}
		}
	}
	
	// -------------------------------------------------------------
	// ILinkSelection の実装
	// -------------------------------------------------------------
	/**
	 * @param obComposite
	 */
	public void setObjectBrowser(ObjectBrowser obComposite){
		// Set by the owner; without it linkSelection does nothing.
		this.objectBrowser = obComposite;
	}
	
	/**
	 * タブのタイトルバー選択時に呼び出される
	 */
	@Override
	public void linkSelection(SelectionEvent e) {
		// When a tab title is selected, the object browser is told to select the tab holding this
		// composite.
		if (this.objectBrowser != null) {
			this.objectBrowser.setSelectionObjectTab(this.self);
        }
	}

	// -------------------------------------------------------------
	// 子クラス インナークラスの定義
	// -------------------------------------------------------------

	/**
	 * IStructuredContentProvider の実装クラス
	 */
	private class ObjectGridContentProvider implements IStructuredContentProvider, IPropertyChangeListener{
		/**
		 * Captured from the first inputChanged call and cleared on dispose. It is used to reach
		 * the Grid when the column headers are created.
		 */
		private StructuredViewer viewer = null;
		
		public ObjectGridContentProvider(){
			
		}
		@Override
		public void inputChanged(Viewer inputViewer, Object oldInput, Object newInput) {
			if (this.viewer == null) {
				this.viewer = (StructuredViewer) inputViewer;
            }
			// Headers are built only when the viewer goes from no input to an input, which is the
			// first setInput. Later results, including the reused result for zero rows, keep the
			// columns already created.
			if (oldInput != newInput && oldInput == null){
				ISqlResult result = (ISqlResult) newInput;
				setGridHeader((Grid)this.viewer.getControl(), result.getColumnsArray());
			}
		}
		@Override
		public void dispose() {
			this.viewer = null;
		}

		@Override
		public Object[] getElements(Object parent) {
			// Returns the result's rows, which doPrevSetInput has already turned into
			// DSGridItemModel objects.
			ISqlResult result = (ISqlResult) parent;
			List rows = result.getRows();
			return rows.toArray();
		}

		@Override
		public void propertyChange(PropertyChangeEvent event) {
		}
	}

	/**
	 * コントロール用 MouseAdapterのクラス
	 */
	private class FilterCompositeMouseListener extends MouseAdapter{
		public FilterCompositeMouseListener(){
		}
		@Override
		public void mouseUp(MouseEvent e) {
			// Only the Go and Where Clause buttons are registered with this listener; clicks from
			// any other source are ignored.
			super.mouseUp(e);
			Object source = e.getSource();
			if (source instanceof Button){
				Button sourceBtn = (Button) source;
				if (sourceBtn.equals(filterComposite.getGoBtn())){
					eventProcessGoButton();
				} else if (sourceBtn.equals(filterComposite.getWhereClauseBtn())){
					eventProcessWhereClauseButton();
				}
			}
			
		}
	}
	/**
	 * Does nothing while the Go button is disabled. Otherwise it reruns the model's ShowDataAction
	 * asynchronously with this composite as target, so the rows arrive in receive. A dispatch
	 * failure is only printed.
	 */
	private void eventProcessGoButton(){
		if (this.filterComposite.getGoBtn().getEnabled()){
			
			ShowDataAction action = this.model.getAction();
			action.setTarget(this);
			action.getParameterMap();
			String strFetchCount = this.filterComposite.getFetchFirst().getText();
			// The fetch-first text "ALL", in any case, becomes a row count of 0. Any other text is
			// parsed as an integer, so "100" gives 100, while non-numeric text throws
			// NumberFormatException before the action is dispatched.
			if (strFetchCount.equalsIgnoreCase("ALL")) {
				action.setRowCnt(0);
			} else {
				action.setRowCnt(Integer.parseInt(strFetchCount));
			}
			try{
				ThreadDispatcher.async(action, "ShowDataRefresh");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Opens the where-clause dialog with the model's column info and any clause stored earlier
	 * under __WHERE_CLAUSE__. It does nothing while the button is disabled.
	 */
	private void eventProcessWhereClauseButton(){
		if (this.filterComposite.getWhereClauseBtn().getEnabled()){
			WhereClauseInputDialog dialog = new WhereClauseInputDialog(this.getShell());
			/* カラム情報をダイアログに渡す */
			dialog.setColumnInfoResult(this.model.getColumnInfoResult());
			HashMap paramMap = this.model.getAction().getParameterMap();
			if (paramMap.get("__WHERE_CLAUSE__") != null) {
				dialog.setText((String) paramMap.get("__WHERE_CLAUSE__"));
            }
			int rc = dialog.open();
			// A return code of 0 means the dialog was confirmed. The text is stored in the
			// action's parameter map and the query is rerun, so the filter bar shows the new
			// clause after receive calls setModel.
			if (rc == 0) {
				/* WhereClauseを設定して再描画を行えばよい */
				String whereClause = dialog.getText();
				this.model.getAction().getParameterMap().put("__WHERE_CLAUSE__", whereClause);
				this.eventProcessGoButton();
            }
        }
	}
	/**
	 * データ修正用ダイアログの表示
	 * @param process ダイアログのモード 0:'Insert', 1:'Update', 2:'Delete', 3:'ShowSQL' 
	 */
	@SuppressWarnings("unchecked")
	private void openModifyDialog(int process){
		// Grid path: the selected GridItem's DSGridItemModel carries the row values, and its
		// background color records whether the row was already updated or deleted in this result.
		if (!isUsedNatTable) {
			Grid grid = this.viewer.getGrid();
			// getSelectionIndex returns -1 when no row is selected. Insert (0) may continue
			// without a selection, but update, delete and Show SQL return early.
			int selectedIndex = grid.getSelectionIndex();
			/* INSERT以外で、何も選択していなければOpenしない */
			if (process != 0) {
				/* 選択行なし(-1) なら、Updateとしてダイアログを呼び出さない */
				if (selectedIndex < 0) {
					return;
				}
			}
			Object selectedRow = null;
			GridItem selectedItem = null;
			// For an insert with no selection, selectedRow stays null and is passed to the dialog
			// model as null.
			if (selectedIndex >= 0) {
				selectedItem = grid.getItem(selectedIndex);
				selectedRow = selectedItem.getData();
			} 
			// When process is not 0 a row is selected, because of the early return above, so
			// selectedItem is set. A row colored as modified gets one warning and a row colored as
			// disabled gets another, and neither can be updated, deleted or shown as SQL again.
			if (process != 0 && selectedItem.getData() instanceof DSGridItemModel) { 
				DSGridItemModel itemModel = (DSGridItemModel) selectedItem.getData();
				/* Modify済みデータはUpdateの対象外とする(Delete済みレコードと同様) */
				if (itemModel.getBackground() != null && itemModel.getBackground().equals(ShowDataModifyModel.getColorModified())){
					/* Open Error Message for Selected Data */
					MessageDialog.openWarning(this.getShell(), NLS_Constants.LABEL_Warning, NLS_Constants.MESSAGE_CatalogShowDataComposite_4);
					return;
				} else if (itemModel.getBackground() != null && itemModel.getBackground().equals(ShowDataModifyModel.getColorDisable())){
					/* Open Error Message for Selected Data */
					MessageDialog.openWarning(this.getShell(), NLS_Constants.LABEL_Warning, NLS_Constants.MESSAGE_CatalogShowDataComposite_5);
					return;
				}  
			}
			/* Make Dialog Model */
			ShowDataModifyModel dialogModel = new ShowDataModifyModel(process);
			dialogModel.setObjectSchema(this.model.getAction().getObjectSchema());
			dialogModel.setObjectName(this.model.getAction().getObjectName());
			// Show SQL (3) only builds the statement text, so the authorization id and password
			// are not handed to its dialog model.
			if (process != 3) {
				dialogModel.setAID(this.model.getAID());
				dialogModel.setAPWD(this.model.getAPWD());
			}
			dialogModel.setSelectedRow((List) selectedRow);
			dialogModel.setConnectionKey(this.model.getConnectionKey());
			dialogModel.setUniqueKeyResult(this.model.getUniqueKeyResult());
			dialogModel.setColumnInfoResult(this.model.getColumnInfoResult());
			
			ShowDataModifyDialog dialog = new ShowDataModifyDialog(getShell(), dialogModel);
			// A return code of 0 means the dialog finished its work, and the user is then asked
			// whether to refresh. Refreshing reruns the query. Declining keeps the old rows and
			// colors the edited one: disabled for a delete, modified for an update, and nothing
			// for an insert.
			if (dialog.open() == 0){
				if (MessageDialog.openConfirm(this.getShell(), NLS_Constants.LABEL_COMPLETED, NLS_Constants.MESSAGE_CatalogShowDataComposite_6)){
					eventProcessGoButton();
				} else {
					/* Set Disable Color */
					if (selectedItem != null && selectedItem.getData() instanceof DSGridItemModel) {
						DSGridItemModel itemModel = (DSGridItemModel) selectedItem.getData();
						if (dialogModel.getModifyMode() == ShowDataModifyModel.MODE_DELETE) {
							itemModel.setBackground(ShowDataModifyModel.getColorDisable());
						} else if (dialogModel.getModifyMode() == ShowDataModifyModel.MODE_UPDATE) {
							itemModel.setBackground(ShowDataModifyModel.getColorModified());
						}
						// Repaints the grid so the new background color shows.
						viewer.refresh();
					}
				}
			}
        } else {
        	xmNatTable.getNatTable();
        	SelectionLayer selectionLayer = xmNatTable.getSelectionLayer();
        	// NatTable path: only the first selected cell is used. Its row position indexes the
        	// displayed, transformed list, while the row index derived from it keys the row
        	// override, so the mark stays with the underlying row when the view is sorted or
        	// filtered.
        	PositionCoordinate[] positions = selectionLayer.getSelectedCellPositions();
        	int rowPosition = -1;
        	int rowIndex = -1;
        	List<String> labels = new ArrayList<String>();
        	/* 選択セルがある場合のみ行情報を取得する */
        	if (positions.length > 0) {
        		PositionCoordinate position = positions[0];
        		rowPosition = position.rowPosition;
        		rowIndex = selectionLayer.getRowIndexByPosition(rowPosition);
        		ILayerCell cell = selectionLayer.getCellByPosition(position.columnPosition, rowPosition);
        		// The cell's config labels include DELETE or UPDATE when an earlier modify
        		// registered a row override for that row.
        		LabelStack labelStack = cell.getConfigLabels();
        		labels = labelStack.getLabels();
        	}
			
			/* 表示中の行リスト */
			List rows = xmNatTable.getTransformedList();
			List selectedRow = null;
			// Insert proceeds with or without a selected cell; any other mode needs one, and
			// otherwise the method returns without opening a dialog.
			if (process == 0 || positions.length > 0) {
				if (positions.length > 0) {
					selectedRow = (List)rows.get(rowPosition);
				}
				/* 修正済み・削除済みの行は対象外 */
				if (process != 0) {
					// As in the Grid path, a row labeled UPDATE or DELETE is refused with the
					// matching warning.
					if (labels.contains("UPDATE")) {
						/* Open Error Message for Selected Data */
						MessageDialog.openWarning(this.getShell(), NLS_Constants.LABEL_Warning, NLS_Constants.MESSAGE_CatalogShowDataComposite_4);
						return;
					} else if (labels.contains("DELETE")) {
						/* Open Error Message for Selected Data */
						MessageDialog.openWarning(this.getShell(), NLS_Constants.LABEL_Warning, NLS_Constants.MESSAGE_CatalogShowDataComposite_5);
						return;
					} 
				}
			} else {
				/* INSERT以外で、何も選択していなければOpenしない */
				return;
			}
			/* Make Dialog Model */
			ShowDataModifyModel dialogModel = new ShowDataModifyModel(process);
			dialogModel.setObjectSchema(this.model.getAction().getObjectSchema());
			dialogModel.setObjectName(this.model.getAction().getObjectName());
			if (process != 3) {
				dialogModel.setAID(this.model.getAID());
				dialogModel.setAPWD(this.model.getAPWD());
			}
			dialogModel.setSelectedRow(selectedRow);
			dialogModel.setConnectionKey(this.model.getConnectionKey());
			dialogModel.setUniqueKeyResult(this.model.getUniqueKeyResult());
			dialogModel.setColumnInfoResult(this.model.getColumnInfoResult());
			
			ShowDataModifyDialog dialog = new ShowDataModifyDialog(getShell(), dialogModel);
			if (dialog.open() == 0){
				if (MessageDialog.openConfirm(this.getShell(), NLS_Constants.LABEL_COMPLETED, NLS_Constants.MESSAGE_CatalogShowDataComposite_6)){
					eventProcessGoButton();
                }  else {
    				/* Set Disable Color */
    				if (positions.length > 0) {
    					// The row is marked by row index with a label whose cell style was
    					// registered in createXMNatTable, and update repaints the table. setModel
    					// clears these marks on the next refresh.
    					if (dialogModel.getModifyMode() == ShowDataModifyModel.MODE_DELETE) {
    						xmNatTable.registerRowOverrides(rowIndex, "DELETE");
						} else if (dialogModel.getModifyMode() == ShowDataModifyModel.MODE_UPDATE) {
							xmNatTable.registerRowOverrides(rowIndex, "UPDATE");
                        }
						xmNatTable.update();
                    }
                }
            }
        }
	}

	/**
	 * GridViewer/NatTable用 Mouse Event(ポップアップメニュー)
	 */
	private class GridViewerMouseListener extends MouseAdapter{
		/**
		 * The Grid that last received a right click; its popup menu is replaced on every
		 * right-button release.
		 */
		Grid grid = null;
		public GridViewerMouseListener(){
		}
		/**
		 * Handles popup menu selections. The item text picks the modify mode, compared ignoring
		 * case: INSERT is 0, UPDATE 1, DELETE 2 and Show SQL 3. Any other item toggles the row
		 * detail panel when its PopupItem's action class is a ShowRowDetailAction.
		 */
		private SelectionListener listener = new SelectionListener(){
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object source = e.getSource();
				if (source instanceof MenuItem) {
					MenuItem menuItem = (MenuItem) e.getSource();
					PopupItem popupItem = (PopupItem) menuItem.getData();
					String actionClass = popupItem.getAction();
					Object actionObject = null;
					try{
						// The action class named by the PopupItem is created by reflection and
						// only used to test its type. If creation fails the object stays null, and
						// the final branch then does nothing.
						actionObject = Class.forName(actionClass).newInstance();
					} catch (Exception e1){
						e1.printStackTrace();
					}
					if (menuItem.getText().equalsIgnoreCase("INSERT")) {
						ShowDataComposite.this.openModifyDialog(0);
						
					} else if (menuItem.getText().equalsIgnoreCase("UPDATE")) {
						ShowDataComposite.this.openModifyDialog(1);
						
					} else if (menuItem.getText().equalsIgnoreCase("DELETE")) { 
						ShowDataComposite.this.openModifyDialog(2);

					} else if (menuItem.getText().equalsIgnoreCase("Show SQL")) { 
						ShowDataComposite.this.openModifyDialog(3);

					} else {
						if (actionObject instanceof ShowRowDetailAction){
							showRowDetailAction(popupItem, actionObject);
						}
					}
				}
			}
			// Hides the row detail panel if it is visible. Otherwise it shows the panel bound to
			// whichever table exists, with the Grid viewer checked first.
			private void showRowDetailAction(PopupItem popupItem, Object actionObject) {
				if (rowDetailComposite != null){
					if (rowDetailComposite.isVisible()){
						rowDetailComposite.visibleFalse();
					} else {
						if (viewer != null) {
							rowDetailComposite.visibleTrue(viewer);
						} else if (xmNatTable != null) {
							rowDetailComposite.visibleTrue(xmNatTable);
						}
					}
				}
			}
		};

		/**
		 * Mouse Down Event
		 * @param e
		 */
		@Override
		public void mouseDown(MouseEvent e) {
			super.mouseDown(e);
			// Button 3 is the right mouse button; all other buttons are ignored.
			if (e.button == 3) {
				if (e.getSource() instanceof Grid) {
					this.grid = (Grid) e.getSource();
					// A right click below the header, or anywhere when the header is hidden,
					// re-applies the grid's current selection index.
					if ((this.grid.getHeaderVisible() && (e.y > grid.getHeaderHeight())) || this.grid.getHeaderVisible() == false){
						this.grid.setSelection(this.grid.getSelectionIndex());
                    }
                    
                } else {
					boolean isNatTable = e.getSource() instanceof NatTable;
                }
            }
		}
		
		@Override
		public void mouseUp(org.eclipse.swt.events.MouseEvent e) {
			super.mouseUp(e);
			// Rebuilds the popup menu on every right-button release. Any menu already attached is
			// disposed, then a new one is filled from the model's navigation popup info. For the
			// Grid this happens only once the model holds a result.
			if (e.button == 3){
				if (e.getSource() instanceof Grid) {
					this.grid = (Grid) e.getSource();
					if (((this.grid.getHeaderVisible() && (e.y > this.grid.getHeaderHeight())) || this.grid.getHeaderVisible() == false) ){
						if (model.getResult() != null) {
							Menu popup = this.grid.getMenu();
							if (popup != null) {
								popup.dispose();
    							popup = null;
                            }
							if (popup == null){
								popup = new Menu(this.grid.getShell(), SWT.POP_UP);
								PopupItem popupModel = model.getNavigationPopupInfo(); 
								if (popupModel != null){
									Vector childs = popupModel.getChilds();
									// The menu is attached and shown only when the popup info has
									// children. Otherwise the new empty menu is neither set nor
									// shown.
									if (childs.size() > 0) {
										makePopupMenu(popup, childs, listener);
										this.grid.setMenu(popup);
										popup.setVisible(true);
									}
								}
							} else {
								popup.setVisible(true);
							}
                        }
					}
				} else if (e.getSource() instanceof NatTable) {
					final NatTable natTable = (NatTable) e.getSource(); 
					/* ボディ領域のみポップアップを表示する */
					boolean isBodyRegion = DSNatTableUtils.isBodyRegion(natTable, e.x, e.y);
					if (isBodyRegion) {
						Menu popup = natTable.getMenu();
						if (popup != null) {
							popup.dispose();
    						popup = null;
                        }
						if (popup == null) {
							PopupItem popupModel = model.getNavigationPopupInfo(); 
							if (popupModel != null){
								Vector childs = popupModel.getChilds();
								if (childs.size() > 0) {
									// Unlike the Grid path, the NatTable menu is created only when
									// there are children to add, so no empty menu is made.
									popup = new Menu(natTable.getShell(), SWT.POP_UP);
									makePopupMenu(popup, childs, listener);
									natTable.setMenu(popup);
								}
                            }
							if (popup != null) {
								popup.setVisible(true);
							}
						} 
                    }
                }
			}
        }
		
        @Override
        public void mouseDoubleClick(MouseEvent e) {
            super.mouseDoubleClick(e);
        }
		
		/**
		 * Recursively adds one menu entry for each PopupItem flagged as a popup that passes the
		 * authorization check. Separators become separator items, non-leaf items become cascades
		 * filled by recursion, and leaves become check or push items wired to the shared selection
		 * listener.
		 */
		private void makePopupMenu(Menu parent, Vector list, SelectionListener listener) {
			if (list.size() > 0) {
				Iterator iter = list.iterator();
				// The connection's auth info is looked up again on every call, including each
				// recursive call for a submenu.
				ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
				ConnectionAuthInfo authInfo = connInfo.getAuthInfo();
			
				while (iter.hasNext()) {
					PopupItem item = (PopupItem) iter.next();
					if (item.isPopup()){
						/* Check Authorization */
						if (item.isVisible() && (item.getText() != null) && 
								(((item.getId() == null || !item.getId().equals("ZOS.catalog.object.DatabaseAll.DDLGen")) && 
								authInfo.getCatalogAuthInfo().isUsableSearch() && authInfo.getCatalogAuthInfo().isUsablePopup(item.getText())) ||
								(item.getId() != null && item.getId().equals("ZOS.catalog.object.DatabaseAll.DDLGen") && PluginInstance.getInstance().getLicenseInfo().isInternal()))) {
							// The DDLGen item id is shown only under an internal license. Every
							// other item needs search permission plus popup permission for its own
							// text, and every shown item must be visible and have text.
							if (item.isVisible() && item.isSeparator()) {
								new MenuItem(parent, SWT.SEPARATOR);
							} else {
								String text = item.getText();
								Image image = null;
								String icon = item.getIcon();
								if (icon != null && icon.length() > 0) {
									image = pluginInstance.getImage(icon);
								}
								if (item.isLeaf()) {
									MenuItem menuItem = null;
									// A check-style leaf shows whether the row detail panel is
									// currently visible, so its tick matches the toggle that
									// showRowDetailAction performs.
									if (item.isCheckStyle()){
										menuItem = new MenuItem(parent, SWT.CHECK);
										if (rowDetailComposite != null) {
											menuItem.setSelection(rowDetailComposite.isVisible());
                                        }
										menuItem.setText(text);
										if (image != null) {
											menuItem.setImage(image);
										}
										menuItem.setData(item);
										menuItem.addSelectionListener(listener);
									} else {
										// INSERT, UPDATE and DELETE appear only when the model
										// allows that operation, and Show SQL always appears. Any
										// other push-style leaf gets no menu item at all.
										if ((text.equalsIgnoreCase("INSERT") && model.isCanInsert()) ||
												(text.equalsIgnoreCase("UPDATE") && model.isCanUpdate()) ||
												(text.equalsIgnoreCase("DELETE") && model.isCanDelete()) ||
												(text.equalsIgnoreCase("Show SQL"))){
											/* MenuItem */
											menuItem = new MenuItem(parent, SWT.PUSH);
											menuItem.setText(text);
											if (image != null) {
												menuItem.setImage(image);
											}
											menuItem.setData(item);
											menuItem.addSelectionListener(listener);
                                        }
									}
								} else {
									MenuItem menuItem = new MenuItem(parent, SWT.CASCADE);
									menuItem.setText(text);
									if (image != null) {
										menuItem.setImage(image);
									}
									Menu subMenu = new Menu(menuItem);
									menuItem.setMenu(subMenu);
									makePopupMenu(subMenu, item.getChilds(), listener);
								}
							}
						}
					}
				}
			}
		}
	}
	/**
	 * 接続先DBの種類を、ラベルプロバイダーまたは表示コンバーターに設定する。
	 * @param connectionKey
	 */
	public void setConnectionKey(String connectionKey){
		// Passes the connection's kind of DB to the Grid label provider or to the NatTable display
		// converter, depending on the mode. An unknown connection key leaves both unchanged, and
		// in Grid mode only a DSGridTableLabelProvider is updated.
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
		if (connInfo != null) {
			if (!isUsedNatTable) {
				IBaseLabelProvider baseProvider = this.viewer.getLabelProvider();
				if (baseProvider instanceof DSGridTableLabelProvider) {
					((DSGridTableLabelProvider) baseProvider).setKindOfDB(connInfo.getKindOfDB());
                }
            } else {
            	xmNatTable.getDisplayConverter().setKindOfDB(connInfo.getKindOfDB());
            }
		}
	}

}
