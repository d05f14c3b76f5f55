package org.zendarex.angelus.product.functions.objectBrowser.views;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.common.filter.FilterComposite;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.core.xml.ParamItem;
import org.zendarex.angelus.product.functions.objectBrowser.actions.IObjectBrowserSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.db2ControlSystem.DB2ControlSystemAction;
import org.zendarex.angelus.product.functions.objectBrowser.core.result.IObjectBrowserBaseSqlResult;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.ClickNaviItem;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.detail.DetailItem;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.PopupItem;
import org.zendarex.angelus.product.functions.objectBrowser.models.ObjectBrowserCompositeModel;
import org.zendarex.angelus.product.functions.sub.SaveToExcel;
import org.zendarex.angelus.product.functions.sub.SaveToExcelModel;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.link.ILinkSelection;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.zendarex.develop.plugin.swt.columnfilter.TableGridColumnFilter;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.IStyle;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Shows one object-browser result either in a GridTableViewer or in a DSNatTable, depending on
 * isUsedNatTable. It also runs Go/Next fetches and saves to Excel.
 */
public class ObjectBrowserComposite  extends Composite implements IExported,IObjectBrowserSubComposite,ISqlActionTarget,ILinkSelection{

	protected PluginInstance pluginInstance = PluginInstance.getInstance();

	protected ObjectBrowserCompositeModel model = null;
	protected FilterComposite filterComposite = null;
	protected GridTableViewer viewer = null;

	protected TableGridColumnFilter columnInfo = null;

	protected DetailItem detailItem = null;
	protected DetailComposite detailComposite = null;

	/**
	 * Used as the dialog parent and as the tab to select, so it must be set before receive() or
	 * linkSelection() run.
	 */
	protected ObjectBrowserComposite self = null;

	protected boolean isUsedNatTable = true;
	protected DSNatTable dsNatTable = null;
	protected String connectionKey = null;

	protected ObjectBrowser objectBrowser = null;

	protected boolean isGeneral = false;

	@Override
	public void receive(ISqlAction action , Object object) {
		if (object != null && (object instanceof SqlResult)) {
			IObjectBrowserSqlAction catalogSqlAction = (IObjectBrowserSqlAction)action;
			String connectionKey = catalogSqlAction.getConnectionKey();
			PluginInstance.getInstance().getConnectionInfo(connectionKey);

			SqlResult result = (SqlResult)object;
			if (result.getException() != null) {
				MessageDialog.openError(
					self.getShell(),
					NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Receive_Catalog_Info, result.getException()
				);
			} else {

				IObjectBrowserBaseSqlResult catalogSqlResult = convertDataForZOS((IObjectBrowserSqlAction) action, (IObjectBrowserBaseSqlResult) result);

				if (catalogSqlAction.isNextRequest()) {
					// A bulk request fetches the earlier rows again; drop the ones already shown
					if (catalogSqlAction.isBulk()) {
						int fetchCount = result.getRows().size();
						int removeCnt = 0;

						if (catalogSqlResult.getNextRow() == null) {
							// With no further row this is the last page, so only the final partial
							// page is kept. For example, 250 rows gives a removal of 250 - 50 =
							// 200, leaving 50.
							removeCnt = fetchCount - (fetchCount % (101 -1));
						} else {
							// With more rows still pending, everything except the last 100 is
							// removed. For example, 301 rows gives a removal of 201, leaving 100.
							removeCnt = fetchCount - (101 -1);
						}


						Iterator iter = result.getRows().iterator();
						for(int i = 0; i < removeCnt && iter.hasNext(); i++) {
							iter.next();
							iter.remove();
						}
					}

					model.addResult(catalogSqlResult);
				} else {
					// A first response replaces the model's action and result, while next-page
					// responses are appended.
					model.setAction(catalogSqlAction);
					model.setResult(catalogSqlResult);

					setModel(model);
				}
			}
		}
	}

	/**
	 * doPrevSetInput and doPostSetInput bracket every input change on both table paths.
	 */
	public void setInput(ISqlAction action , IObjectBrowserBaseSqlResult result) {
		this.doPrevSetInput();

		if (isUsedNatTable == false) {
			viewer.setInput(result);

			PopupItem popupModel = model.getNavigationPopupInfo();
			boolean isRefresh = false;

			if (popupModel != null) {
				List<ClickNaviItem> clickNaviItems = popupModel.getClickNaviItems();
				for(int i = 0; i < clickNaviItems.size(); i++) {
					ClickNaviItem clickNaviItem = clickNaviItems.get(i);

					GridColumn[] gridColumns = viewer.getGrid().getColumns();
					for (int j = 0; j < gridColumns.length; j++) {
						// Headers are upper-cased before matching, so navigation column names only
						// match when written in upper case.
						if (clickNaviItem.getColumns().contains(gridColumns[j].getText().toUpperCase())) {
							DSGridColumnModel columnModel = null;
							if (gridColumns[j].getData() instanceof DSGridColumnModel) {
								columnModel = (DSGridColumnModel) gridColumns[j].getData();
							} else {
								// A column without its own model gets a new one, so the blue
								// foreground can still be applied.
								columnModel = new DSGridColumnModel(-1);
							}
							gridColumns[j].setData("KEY_GRID_NAVIGATION_DATA", clickNaviItem);
							columnModel.setForeground(ColorFactory.getInstance().getColor("COLOR_BLUE"));
							gridColumns[j].setData(columnModel);
							isRefresh = true;
						}
					}
				}
			}

			if (isRefresh == true) {
				viewer.refresh();
			}
		} else {
			// Columns, the navigation style and the filter listeners are set up only while the
			// table has no columns. Later inputs only replace the data, so the listeners are never
			// added twice.
			if (dsNatTable.getColumnList() == null || dsNatTable.getColumnList().size() == 0) {
				if (result != null) {
					dsNatTable.setColumnList(result.getColumns());
				}

				PopupItem popupModel = model.getNavigationPopupInfo();

				if (popupModel != null) {
					String configLabel = "KEY_GRID_NAVIGATION_DATA";

					IStyle style = new Style();
					style.setAttributeValue(CellStyleAttributes.FOREGROUND_COLOR, ColorFactory.getInstance().getColor("COLOR_BLUE"));

					dsNatTable.getConfigRegistry().registerConfigAttribute(
						CellConfigAttributes.CELL_STYLE,
						style,
						"NORMAL",
						configLabel
					);

					List<ClickNaviItem> clickNaviItems = popupModel.getClickNaviItems();
					for(int i = 0; i < clickNaviItems.size(); i++) {
						ClickNaviItem clickNaviItem = clickNaviItems.get(i);

						List<String> columnList = dsNatTable.getColumnList();
						for (int j = 0; j < columnList.size(); j++) {
							String column = columnList.get(j);

							if (clickNaviItem.getColumns().contains(column.toUpperCase())) {
								dsNatTable.registerBodyOverrides(j, configLabel);
							}
						}
					}
				}

				// The filter is keyed by the connection key joined with the model id, so each
				// browser per connection keeps its own column filter.
				columnInfo = org.zendarex.develop.plugin.PluginInstance.getInstance().getColumnFilter(model.getConnectionKey() + model.getId() , dsNatTable);
				columnInfo.apply(dsNatTable);

				dsNatTable.getNatTable().addListener(SWT.MouseDown, columnInfo);
				dsNatTable.getNatTable().addListener(SWT.MouseUp, columnInfo);
				dsNatTable.getNatTable().addListener(SWT.KeyUp, columnInfo);
			}

			dsNatTable.setInput(result);
		}

		// Details are refreshed only when the detail item runs from input and has at least one
		// detail.
		if (detailItem != null && detailItem.isExecuteFromInput() == true && detailItem.getDetails() != null && detailItem.getDetails().size() > 0) {
			if (action instanceof DB2ControlSystemAction) {
				HashMap paramMap = ((DB2ControlSystemAction)action).getExecutionParam();

				List columnList = new ArrayList();
				List selectedRow = new ArrayList();

				Iterator iter = detailItem.getParamItems().iterator();
				while(iter.hasNext()) {
					ParamItem item=(ParamItem)iter.next();
					String property = item.getProperty();
					String column = item.getName();
					String value = (String)paramMap.get(property);

					// Parameters without a value are skipped for both lists, so columnList and
					// selectedRow stay index-aligned.
					if (value != null) {
						columnList.add(column);
						// Only one trailing % is stripped, after trimming. For example, "ABC%  "
						// becomes "ABC".
						selectedRow.add(value.trim().replaceFirst("%$", ""));
					}
				}

				detailComposite.update(columnList, selectedRow);
			} else {
				HashMap paramMap = action.getParameterMap();
				detailComposite.update(paramMap);
			}
		}

		doPostSetInput();
	}

	public void setObjectBrowser(ObjectBrowser obComposite) {
		objectBrowser = obComposite;
	}

	@Override
	public void linkSelection(SelectionEvent e) {
		if (objectBrowser != null) {
			objectBrowser.setSelectionObjectTab(self);
		}
	}

	public void eventProcessGoButton(){
		if (filterComposite.getGoBtn().getEnabled()){

			IObjectBrowserSqlAction action = model.getAction();
			HashMap paramMap = action.getParameterMap();

			if (isGeneral == false) {
				// Outside general mode the navigation marker is dropped before the filter
				// parameters are re-applied.
				if (paramMap.containsKey("__IS_NAVI__")) {
					paramMap.remove("__IS_NAVI__");
				}

				filterComposite.addFilterParameters(paramMap);
				// A null next row starts paging from the beginning again.
				filterComposite.addNextParameters(null, paramMap);
			}

			String schema = (String)paramMap.get("__SCHEMA__");

			ConnectionInfo info = PluginInstance.getInstance().getConnectionInfo(action.getConnectionKey());
			if (info instanceof ICatalogConnectionInfo) {
				((ICatalogConnectionInfo)info).setCatalogSchema(schema);
			}

			//Option Fetch Count
			OptionsInstance optionsInstance = OptionsInstance.getInstance();
			String fetchCnt = (String)optionsInstance.getStyle("KEY_CATALOG_FETCH_CNT");

			if (fetchCnt != null) {
				// The row count is one more than the configured fetch count, so "50" gives 51 and
				// an unset option gives 101. A non-numeric option throws NumberFormatException
				// here.
				action.setRowCnt(Integer.parseInt(fetchCnt) + 1);
			} else {
				action.setRowCnt(101);
			}

			action.setNextRequest(false);

			action.setTarget(this);
			filterComposite.getNextBtn().setEnabled(false);
			// A new Go clears the last row, so paging restarts from the first page.
			model.setLastRow(null);

			try {
				ThreadDispatcher.async(action, "CatalogRefresh");
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void eventProcessNextButton(){
		// Next runs only while the current result reports more rows.
		if (filterComposite.getNextBtn().getEnabled()  && model.getResult().hasNext()) {
			IObjectBrowserSqlAction action = model.getAction();
			HashMap paramMap = action.getParameterMap();

			OptionsInstance optionsInstance = OptionsInstance.getInstance();
			String fetchCnt = (String)optionsInstance.getStyle("KEY_CATALOG_FETCH_CNT");

			// Same rule as the Go button: the fetch count plus one, or 101 when unset.
			int cnt = fetchCnt == null ? 101 : Integer.parseInt(fetchCnt) + 1;

			if (action.isBulk()) {
				// A bulk request asks again for every row already shown plus one more page. For
				// example, 100 shown and cnt 101 gives 201, and receive() then drops the repeated
				// rows.
				action.setRowCnt(model.getResult().getRows().size() + cnt);
			} else {
				action.setRowCnt(cnt);
			}

			filterComposite.addNextParameters(model.getResult().getNextRow() , paramMap);
			action.setNextRequest(true);

			action.setTarget(this);
			filterComposite.getNextBtn().setEnabled(false);

			try {
				ThreadDispatcher.async(action, "CatalogNext");
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void eventProcessSaveButton() {
		if (filterComposite.getSaveBtn().getEnabled()) {
			LinkedHashMap<String, SaveToExcelModel> saveDataMap = new LinkedHashMap<String, SaveToExcelModel>(1);

			SaveToExcelModel saveModel = new SaveToExcelModel();
			// The grid viewer is preferred whenever it exists, and the NatTable is used otherwise.
			if(viewer!= null && viewer instanceof GridTableViewer){
				saveModel.setSqlResultData(viewer);
			}else if(dsNatTable!= null && dsNatTable instanceof DSNatTable){
				saveModel.setSqlResultData(dsNatTable);
			}
			saveDataMap.put(model.getAction().getText(), saveModel);

			String fileName = null;
			boolean isExcelexists = false;
			FileDialog fileDialog = new FileDialog(this.getShell() , SWT.SAVE);
			fileDialog.setText(NLS_Constants.LABEL_SAVE_EXCEL);
			fileDialog.setFilterExtensions(new String [] {"*.xls", "*.*"});
			String defaultPath = PluginInstance.getInstance().getFilePath("CatalogFilePath");
			if (defaultPath != null) {
				fileDialog.setFilterPath(defaultPath);
			} else {
				fileDialog.setFilterPath("/");
			}
			String selected = fileDialog.open();
			// A cancelled dialog saves nothing.
			if(selected == null ) return;

			File file = new File(selected);

			isExcelexists = file.exists();
			fileName= selected;

			// The chosen folder becomes the default path for the next save dialog.
			PluginInstance.getInstance().putFilePath("CatalogFilePath", file.getParent());

			ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
			SaveToExcel saveToExcel = new SaveToExcel("ObjectBrowser Export" , fileName , null, saveDataMap);
			saveToExcel.setExcelexists(isExcelexists);
			saveToExcel.setIPAddress(connInfo.getIpAddress());
			saveToExcel.setPort(connInfo.getPort());
			saveToExcel.setDatabase(connInfo.getDatabase());
			saveToExcel.setUser(connInfo.getUser());
			// syncExec runs the export on the display thread and blocks until it finishes.
			PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().syncExec(saveToExcel);
		}
	}


	private void eventProcessSaveButtonAsDDE(){
		if (filterComposite.getSaveBtn().getEnabled()) {
			LinkedHashMap<String, SaveToExcelModel> saveDataMap = new LinkedHashMap<String, SaveToExcelModel>(1);

			SaveToExcelModel saveModel = new SaveToExcelModel();

			if(viewer!= null && viewer instanceof GridTableViewer){
				saveModel.setSqlResultData(viewer);
			}else if(dsNatTable!= null && dsNatTable instanceof DSNatTable){
				saveModel.setSqlResultData(dsNatTable);
			}
			saveDataMap.put(model.getAction().getText(), saveModel);

			if (saveDataMap.size() == 0) {
				MessageDialog.openError(
					Display.getCurrent().getActiveShell(),
					NLS_Constants.LABEL_Error,
					NLS_Constants.MESSAGE_nothing_save
				);
				return;
			}

			ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
			// This export takes no file name, unlike eventProcessSaveButton.
			SaveToExcel saveToExcel = new SaveToExcel("ObjectBrowser Export" , null, saveDataMap);
			saveToExcel.setIPAddress(connInfo.getIpAddress());
			saveToExcel.setPort(connInfo.getPort());
			saveToExcel.setDatabase(connInfo.getDatabase());
			saveToExcel.setUser(connInfo.getUser());
			PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().syncExec(saveToExcel);
		}
	}

	public boolean isGeneral() {
		return isGeneral;
	}
}
