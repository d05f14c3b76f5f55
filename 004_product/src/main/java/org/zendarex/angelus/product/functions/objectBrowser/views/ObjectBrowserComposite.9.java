package org.zendarex.angelus.product.functions.objectBrowser.views;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.functions.objectBrowser.actions.IObjectBrowserSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.RunstatsAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.luw.ReorgAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.ShowTextAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.StatementAction;
import org.zendarex.angelus.product.functions.objectBrowser.core.result.IObjectBrowserBaseSqlResult;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.PopupItem;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DDLViewDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.alterTable.AlterTableDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.AlterIndexTotalDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.AlterTableapaceTotalDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.SequenceAlterDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.SequenceCreateDialog;
import org.zendarex.angelus.product.functions.objectBrowser.models.ObjectBrowserCompositeModel;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.IResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;
import org.zendarex.develop.plugin.link.ILinkSelection;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.zendarex.develop.plugin.nebula.nattable.util.DSNatTableUtils;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * Composite for the object browser. Popup menu actions read the connection key and the action text
 * from the model and open their dialogs on this composite's shell.
 */
public class ObjectBrowserComposite extends Composite implements IExported, IObjectBrowserSubComposite, ISqlActionTarget,ILinkSelection
{
	protected PluginInstance pluginInstance = PluginInstance.getInstance();
	protected ObjectBrowserCompositeModel model = null;
	/**
	 * The popup listener uses self.getShell() as the parent of every dialog, so self must be set
	 * before any popup action runs.
	 */
	protected ObjectBrowserComposite self = null;
	protected ObjectBrowser objectBrowser = null;
	
	private class PopupMenuSelectionListener implements SelectionListener {
		/**
		 * The widget the popup was opened on. runStatsAction recognizes only Grid and NatTable
		 * here; with any other control it fills neither the parameter map nor the list.
		 */
		private Object control = null;
		
	    
		/**
		 * Builds one "COL = ? " term per key column of the first index in rows, joined by a
		 * newline and AND. For rows (S,IX1,A), (S,IX1,B), (S,IX2,C) the result is "A = ? \n  AND B
		 * = ? ". Empty rows give "". columns must name INDSCHEMA, INDNAME and COLNAME; a missing
		 * one leaves its index at -1, and row.get(-1) then throws.
		 */
		private String getGotoWorkspaceWhereClause(List columns,List rows){
			StringBuffer rtn = new StringBuffer();
			int indexColName = -1;
			int indexIndCreator = -1;
			int indexIndName = -1;
			for(int i = 0; i < columns.size(); i++){
				String colName = (String)columns.get(i);
				if(colName.equalsIgnoreCase("INDSCHEMA")){
					indexIndCreator = i;
				} else if(colName.equalsIgnoreCase("INDNAME")) {
					indexIndName = i;
				} else if(colName.equalsIgnoreCase("COLNAME")) {
					indexColName = i;
				}
				// Stop scanning once all three columns are found; names match case-insensitively.
				if(indexIndCreator>=0 && indexIndName>=0 && indexColName>=0){
					break;
				}
			}
			String indCreator = null;
			String indName = null;
			Iterator iter = rows.iterator();
			while(iter.hasNext()){
				List row = (List)iter.next();
				String rowIndCreator = (String)row.get(indexIndCreator);
				String rowIndName = (String)row.get(indexIndName);
				String rowColName = (String)row.get(indexColName);
				// The first row fixes the index; scanning ends at the first row of a different
				// index, so that index's rows must come first and be contiguous.
				if(indCreator==null){
					indCreator = rowIndCreator;
					indName = rowIndName;
				} else {
					// only the columns of the first index are used
					if(indCreator.equalsIgnoreCase(rowIndCreator) && 
					   indName.equalsIgnoreCase(rowIndName)){
					} else {
						break;
					}
				}
				if(rtn.length()>0){
					rtn.append("\n  AND ");
				}
				// Column names are trimmed because catalog values may carry padding.
				rtn.append(rowColName.trim() + " = ? ");
			}
			return rtn.toString();
		}
		    
		private void gotoExplainActionZOS(PopupItem popupItem,Object actionObject) {
		}
		
		/**
		 * Returns false and shows a dialog for an exception, a null result, or no rows, checked in
		 * that order, so an exception always wins over an empty result.
		 */
		private boolean isNormality(SqlResult result) {
			boolean isNormality = true;
			if (result.isException()) {
				Exception e = result.getException();
				MessageDialog.openError(self.getShell(),NLS_Constants.DIALOG_Exception,e.getMessage(),e);
				isNormality = false;
			} else if(result.isNull()){ 
				MessageDialog.openInformation(self.getShell(),NLS_Constants.LABEL_DATANOTFOUND,NLS_Constants.TEXT_DATANOTFOUND);
				isNormality = false;
			}else if (result.getRows() == null || result.getRows().size() == 0) {
				MessageDialog.openInformation(self.getShell(),NLS_Constants.LABEL_DATANOTFOUND,NLS_Constants.MESSAGE_Not_Explain_SQL);
				isNormality = false;
			}
			return isNormality;
		}
		
		
	
		private void gotoExplainAction(PopupItem popupItem,Object actionObject) {
		}
		private void showTextAction(PopupItem popupItem,Object actionObject) {
			ShowTextAction showTextAction = (ShowTextAction)actionObject;
			HashMap parameterMap = new HashMap();
			makeFilterPopupParamMap(parameterMap, popupItem);
			// With no __TEXT__ parameter, the query number and connection key are set so the
			// action can look the text up itself; setSqlText then receives null.
			String text = (String) parameterMap.get("__TEXT__");
			if (text == null) {
				Object qno = (String) parameterMap.get("__QUERYNO__");
				showTextAction.setQueryNo(qno);
				showTextAction.setConnectionKey(model.getConnectionKey());
			}
			showTextAction.setSqlText(text);
			// Queued on the display thread without waiting for it to finish.
			pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec((Runnable) actionObject);
		}

		
		private void ddlGenAction(PopupItem popupItem,Object actionObject) {
			pluginInstance.getConnectionInfo(model.getConnectionKey());
            SqlAction action = (SqlAction)actionObject;
		    
            HashMap parameterMap = action.getParameterMap();
			makeFilterPopupParamMap(parameterMap, popupItem);
			action.setId(popupItem.getId());
			action.setSqlId(popupItem.getSqlId());
			action.setConnectionKey(model.getConnectionKey());
		    // A custom target is set only when the popup parameters have no __GENERAL__ key;
		    // otherwise the action keeps the target it already has.
		    if(!parameterMap.containsKey("__GENERAL__")){
		    	action.setTarget(new ISqlActionTarget(){
					public void receive(ISqlAction action, Object object) {
						if (object != null && object instanceof IResult) {
							IResult result = (IResult) object;
							if (result.isException()) {
								Exception e = result.getException();
								MessageDialog.openError(self.getShell(),NLS_Constants.DIALOG_Internal_Error,
										NLS_Constants.MESSAGE_Not_Receive_DDL_Info,e);
							} else if(result.isNull()){
								MessageDialog.openInformation(self.getShell(),NLS_Constants.DIALOG_Information,NLS_Constants.TEXT_DATANOTFOUND);
							} else {
								Object ddlInfo = result.getData();
								// Only String DDL is shown; any other data type is dropped without
								// a message.
								if(ddlInfo instanceof String){
									String title = NLS_Constants.DIALOG_DDL_Information + " : " + result.getMessage();
									DDLViewDialog dialog = new DDLViewDialog(self.getShell(),SWT.MAX|SWT.RESIZE);
									dialog.setTitle(title);
									dialog.setInitialSize(700,600);
									dialog.setTextString((String)ddlInfo);
									// The connection key reaches the dialog only for the object
									// kinds listed in isReference.
									if(isReference(model.getAction().getText())){
										dialog.setConnectionKey(model.getConnectionKey());
									}
									dialog.setBlockOnOpen(true);
									dialog.open();
								}
							}
						}
					}
		    	});
		    }
			try {
				// Runs off the UI thread; a failure to dispatch is only printed.
				ThreadDispatcher.async((Runnable) actionObject,"CatalogDDLGen");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		/**
		 * Case-insensitive match against the model's action text; a null string throws.
		 */
		private boolean isReference(String string) {
			if(string.equalsIgnoreCase("Table")||
			   string.equalsIgnoreCase("View")||
			   string.equalsIgnoreCase("Function")||
			   string.equalsIgnoreCase("Package Statement")||
			   string.equalsIgnoreCase("Trigger")||
			   string.equalsIgnoreCase("Index")){
				return true;
			} else {
				return false;
			}
		}
		private void runStatsAction(PopupItem popupItem,Object actionObject) {
			RunstatsAction runStatsAction = (RunstatsAction)actionObject;
			HashMap parameterMap = runStatsAction.getParameterMap();
			List<HashMap<String,Object>> paramMapList = runStatsAction.getParamMapList();
			if(control instanceof Grid){
				Grid grid = (Grid)control;
				GridItem[] items = grid.getSelection();
				// With more than one selected row, one parameter map per row goes into the list;
				// with one row or none, the single parameter map is filled instead.
				if(items.length > 1){
					makeFilterPopupParamMapList(paramMapList, popupItem);
				} else {
					makeFilterPopupParamMap(parameterMap, popupItem);
				}
			} else if(control instanceof NatTable){
				NatTable natTable = (NatTable)control;	
				DSNatTable xmNatTable = DSNatTableUtils.getDSNatTable(natTable);
				List rows = xmNatTable.getSelectionRows();
				if(rows.size() > 1){
					makeFilterPopupParamMapList(paramMapList, popupItem);
				} else {
					makeFilterPopupParamMap(parameterMap, popupItem);										
				}
			}
			runStatsAction.setId(popupItem.getId());
			runStatsAction.setConnectionKey(model.getConnectionKey());
			// syncExec blocks this listener until the action has run on the display thread.
			pluginInstance.getPluginWindow().getWorkbench().getDisplay().syncExec((Runnable) actionObject);
		}
		
		private void alterTableAction(PopupItem popupItem,Object actionObject) {
			HashMap parameterMap = new HashMap();
			makeFilterPopupParamMap(parameterMap, popupItem);
			String schema = (String)parameterMap.get("__SCHEMA__");
			String name = (String)parameterMap.get("__NAME__");
			AlterTableDialog dialog = new AlterTableDialog(self.getShell());
			dialog.setConnectionKey(model.getConnectionKey());
			dialog.setSchemaName(schema);
			dialog.setTableName(name);
			dialog.open();
		}
		private void alterTablespaceAction(PopupItem popupItem,Object actionObject) {
			HashMap parameterMap = new HashMap();
			makeFilterPopupParamMap(parameterMap, popupItem);
			String dbName = (String)parameterMap.get("__DBNAME__");
			String tsName = (String)parameterMap.get("__TSNAME__");
			String partition = (String)parameterMap.get("__PARTITION__");
			AlterTableapaceTotalDialog dialog = new AlterTableapaceTotalDialog(self.getShell());
			dialog.setConnectionKey(model.getConnectionKey());
			dialog.setSqlId(popupItem.getSqlId());
			dialog.setParameter(parameterMap);
			dialog.setDatabaseName(dbName);
			dialog.setTablespaceName(tsName);
			// The dialog always gets a one-element list; the element is null when the popup has no
			// __PARTITION__ value.
			List partList = new ArrayList();
			partList.add(partition);
			dialog.setPartitionList(partList);
			dialog.open();
		}
		private void alterIndexAction(PopupItem popupItem,Object actionObject) {
			HashMap parameterMap = new HashMap();
			makeFilterPopupParamMap(parameterMap, popupItem);
			String indexCreator = (String) parameterMap.get("__IXCREATOR__");
			String indexName = (String) parameterMap.get("__IXNAME__");
			String partition = (String) parameterMap.get("__PARTITION__");
			AlterIndexTotalDialog dialog = new AlterIndexTotalDialog(self.getShell());
			dialog.setConnectionKey(model.getConnectionKey());
			dialog.setSqlId(popupItem.getSqlId());
			dialog.setParameter(parameterMap);
			dialog.setIndexCreator(indexCreator);
			dialog.setIndexName(indexName);
			List partList = new ArrayList();
			partList.add(partition);
			dialog.setPartitionList(partList);
			dialog.open();
		}
		private void sequenceCreateAction(PopupItem popupItem,Object actionObject){
			SequenceCreateDialog dialog = new SequenceCreateDialog(self.getShell());
			dialog.setConnectionKey(model.getConnectionKey());
			dialog.open();
		}
		private void sequenceAlterAction(PopupItem popupItem,Object actionObject){
			HashMap parameterMap = new HashMap();
			makeFilterPopupParamMap(parameterMap, popupItem);
			String schema = (String)parameterMap.get("__SCHEMA__");
			String name = (String)parameterMap.get("__NAME__");
			SequenceAlterDialog dialog = new SequenceAlterDialog(self.getShell());
			dialog.setConnectionKey(model.getConnectionKey());
			dialog.setSqlId(popupItem.getSqlId());
			dialog.setParam(parameterMap);
			dialog.open();
		}
		private void reorgAction(PopupItem popupItem,Object actionObject){
			ReorgAction reorgAction = (ReorgAction)actionObject;
			HashMap parameterMap = reorgAction.getParameterMap();
			makeFilterPopupParamMap(parameterMap, popupItem);
			reorgAction.setId(popupItem.getId());
			reorgAction.setConnectionKey(model.getConnectionKey());
			pluginInstance.getPluginWindow().getWorkbench().getDisplay().syncExec((Runnable) actionObject);
		}
		private void catalogStmtAction(PopupItem popupItem,Object actionObject) {
			// Nothing happens without an ObjectBrowser to receive the new tab.
			if(objectBrowser != null){
				StatementAction popupAction = (StatementAction)actionObject;
				HashMap parameterMap = popupAction.getParameterMap();
				makeFilterPopupParamMap(parameterMap, popupItem);
				popupAction.setText(popupItem.getText());
				popupAction.setId(popupItem.getId());
				popupAction.setSqlId(popupItem.getSqlId());
				popupAction.setConnectionKey(model.getConnectionKey());
				popupAction.setTarget(new ISqlActionTarget() {
					public void receive(ISqlAction action,Object object) {
						if (object != null && object instanceof SqlResult) {
							SqlResult result = (SqlResult) object;
							// The result and the action are cast to the object browser types when
							// a tab is added, so the StatementAction must produce an
							// IObjectBrowserBaseSqlResult and also implement
							// IObjectBrowserSqlAction.
							if (result.getException() != null) {
								MessageDialog.openError(self.getShell(),NLS_Constants.DIALOG_Internal_Error,
										NLS_Constants.MESSAGE_Not_Receive_Catalog_Info,result.getException());
							} else if(result.getRows() != null && result.getRows().size() > 0){
								Image image = null;
								String icon = popupItem.getIcon();
								// The tab gets an image only when the popup item names a non-empty
								// icon.
								if(icon != null && icon.length() > 0){
									image = pluginInstance.getImage(icon);
								}
								objectBrowser.addObjectTab(action.getText(),(IObjectBrowserBaseSqlResult)object,(IObjectBrowserSqlAction)action,image);
							} else {
								MessageDialog.openInformation(self.getShell(),NLS_Constants.DIALOG_Information,NLS_Constants.TEXT_DATANOTFOUND);
							}
						}
					}
				});
				try {
					ThreadDispatcher.async((Runnable) actionObject,"CatalogPopupAction");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}

	}
	
	
}
