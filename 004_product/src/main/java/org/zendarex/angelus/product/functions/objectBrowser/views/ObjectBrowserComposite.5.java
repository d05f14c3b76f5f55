package org.zendarex.angelus.product.functions.objectBrowser.views;

import com.ibatis.sqlmap.client.SqlMapSession;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.IObjectBrowserSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.StoredProcedureAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.AlterAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.CommentAction;
import org.zendarex.angelus.product.functions.objectBrowser.core.result.IObjectBrowserBaseSqlResult;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.PopupItem;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.AlterDatabaseDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.AlterIndexDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.AlterStorageGroupDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.AlterTablespaceDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.CommentColumnDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.CommentDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.UpdateRunstatsColumnDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.UpdateRunstatsIndexDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.UpdateRunstatsTableDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.UpdateRunstatsTablespaceDialog;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class ObjectBrowserComposite extends Composite implements IExported, IObjectBrowserSubComposite, ISqlActionTarget, ILinkSelection {
	
	protected PluginInstance pluginInstance = PluginInstance.getInstance();

	protected ObjectBrowserCompositeModel model = null;

	protected ObjectBrowserComposite self = null;

	protected ObjectBrowser objectBrowser = null;
	
	/**
	 * Handles the selection of the object browser popup menu items.
	 */
	private class PopupMenuSelectionListener implements SelectionListener {
		/**
		 * Fills the stored procedure action from the popup item, then runs it in the background
		 * and shows non-empty results in a new object browser tab. It does nothing when there is
		 * no object browser.
		 */
		private void storedProcedureAction(final PopupItem popupItem, Object actionObject) {
			if (objectBrowser != null) {
				StoredProcedureAction popupAction = (StoredProcedureAction)actionObject;

				HashMap parameterMap = popupAction.getParameterMap();

				// Runs before the id-specific changes below, so those changes work on the already
				// filled map.
				makeFilterPopupParamMap(parameterMap, popupItem);
				// A DataSet item reshapes the map into a database-level query. Of the other items,
				// only the StorageGroupToVolumeInfo SQL also gets the connected major version,
				// passed as a string.
				if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Database.DataSet")) {
					makeDataSetParamMap(parameterMap);
					popupAction.setParameterMap(parameterMap);
				} else {
					if (popupItem.getSqlId().equalsIgnoreCase("ZOS.catalog.object.sql.StorageGroupToVolumeInfo")) {
						ConnectionInfo conn = PluginInstance.getInstance().getConnectionInfo(model.getConnectionKey());
						String version = String.valueOf(conn.getConnectedMajorVersion());
						parameterMap.put("__DB_VERSION__", version);
					}
				}

				popupAction.setText(popupItem.getText());
				popupAction.setId(popupItem.getId());
				popupAction.setSqlId(popupItem.getSqlId());
				popupAction.setConnectionKey(model.getConnectionKey());

				// The target is set before the action is dispatched, so the query result always
				// comes back to this callback.
				popupAction.setTarget(new ISqlActionTarget() {
					public void receive(ISqlAction action, Object object) {
						if (object != null && object instanceof SqlResult) {
							SqlResult result = (SqlResult)object;

							if (result.getException() != null) {
								MessageDialog.openError(self.getShell(), 
										NLS_Constants.DIALOG_Internal_Error,
										NLS_Constants.MESSAGE_Not_Receive_Catalog_Info, result.getException());
							} else {
								// A result with no rows opens no tab and only reports that no data
								// was found. A non-empty result must also be an
								// IObjectBrowserBaseSqlResult, and the action must be an
								// IObjectBrowserSqlAction, for the casts below to succeed.
								if (result.getRows() != null && result.getRows().size() > 0) {
									Image image = null;
									String icon = popupItem.getIcon();
									if (icon != null && icon.length() > 0) {
										image = pluginInstance.getImage(icon);
									}
									objectBrowser.addObjectTab(action.getText(), (IObjectBrowserBaseSqlResult)object, (IObjectBrowserSqlAction)action, image);
								} else {
									MessageDialog.openInformation(self.getShell(),
											NLS_Constants.DIALOG_Information, 
											NLS_Constants.TEXT_DATANOTFOUND);
								}
							}
						}
					}
				});

				try {
					// The action object itself runs on a worker thread, so it must be a Runnable.
					// Its result arrives later through the target set above.
					ThreadDispatcher.async((Runnable)actionObject, "CatalogPopupAction");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}

		private void makeDataSetParamMap(HashMap parameterMap) {
			parameterMap.put("__TYPE_NAME__", "DB");
			// Reads __NAME__ into __DB_NAME__ before __NAME__ is cleared below, so these two puts
			// must stay in this order or the database name is lost.
			parameterMap.put("__DB_NAME__", parameterMap.get("__NAME__"));
			parameterMap.put("__TS_NAME__", "");
			parameterMap.put("__CREATOR__", "");
			parameterMap.put("__NAME__", "");
		}
		
		/**
		 * Opens the update runstats dialog for the selected object.
		 * @param popupItem 
		 * @param actionObject
		 * @throws Exception 
		 */
		private void updateRunstatsAction(PopupItem popupItem, Object actionObject) throws Exception {


			SqlAction action = (SqlAction)actionObject;

			ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());

			if(connInfo instanceof ICatalogConnectionInfo) {
				

				HashMap parameterMap = action.getParameterMap();

				makeFilterPopupParamMap(parameterMap,popupItem);
				
				if(popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Index.UpdateRunstats")) {
					
					// Every runstats dialog gets the same map, catalog connection, connection key
					// and parent before it opens. open() is called last.
					UpdateRunstatsIndexDialog uprs = new UpdateRunstatsIndexDialog(self.getShell(),SWT.MAX | SWT.RESIZE);
					uprs.setParameterMap(parameterMap);
					uprs.setConnection(((ICatalogConnectionInfo)connInfo).getCatalogConnection());
					uprs.setConnectionKey(model.getConnectionKey());
					uprs.setParentComposite(self);
					uprs.open();
				} else if(popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Table.UpdateRunstats")) {
					UpdateRunstatsTableDialog uprs = new UpdateRunstatsTableDialog(self.getShell(),SWT.MAX | SWT.RESIZE);
					uprs.setParameterMap(parameterMap);
					uprs.setConnection(((ICatalogConnectionInfo)connInfo).getCatalogConnection());
					uprs.setConnectionKey(model.getConnectionKey());
					uprs.setParentComposite(self);
					uprs.open();
				} else if(popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Tablespace.UpdateRunstats")) {
					UpdateRunstatsTablespaceDialog uprs = new UpdateRunstatsTablespaceDialog(self.getShell(),SWT.MAX | SWT.RESIZE);
					uprs.setParameterMap(parameterMap);
					uprs.setConnection(((ICatalogConnectionInfo)connInfo).getCatalogConnection());
					uprs.setConnectionKey(model.getConnectionKey());
					uprs.setParentComposite(self);
					uprs.open();
				} else if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Column.UpdateRunstats")) {
					UpdateRunstatsColumnDialog uprs = new UpdateRunstatsColumnDialog(self.getShell(),SWT.MAX | SWT.RESIZE);
					uprs.setParameterMap(parameterMap);
					uprs.setConnection(((ICatalogConnectionInfo)connInfo).getCatalogConnection());
					uprs.setConnectionKey(model.getConnectionKey());
					uprs.setParentComposite(self);
					uprs.open();
					
				}
			}
		}
		
		/**
		 * Database alter opens its dialog directly from the popup parameters. Every other alter
		 * first queries the catalog and opens its dialog from the callback, using the returned
		 * rows.
		 */
		private void alterAction(final PopupItem popupItem, Object actionObject) {
			final AlterAction alterAction = (AlterAction)actionObject;
			alterAction.setConnectionKey(model.getConnectionKey());
			if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Database.Alter")) {
				HashMap param = alterAction.getParameterMap();
				
				makeFilterPopupParamMap(param,popupItem);
				
				// Database alter runs only the popup item's own SQL id.
				List sqlidList = new ArrayList();
				sqlidList.add(popupItem.getSqlId());
				alterAction.setSqlIDList(sqlidList);
				
				AlterDatabaseDialog alterDialog = new AlterDatabaseDialog(self.getShell(),SWT.MAX | SWT.RESIZE);
				alterDialog.setDatabaseName((String)param.get("__NAME__"));
				alterDialog.setStorageGroupName((String)param.get("__STGROUP__"));
				alterDialog.setBufferPoolName((String)param.get("__BPOOL__"));
				alterDialog.setIndexBPIName((String)param.get("__INDEXBP__"));
				alterDialog.setCCSIDName((String)param.get("__CCSID__"));
				alterDialog.setParentComposite(self);
				alterDialog.setAction(alterAction);
				alterDialog.open();
			} else {
				alterAction.setId(popupItem.getId());
				final IBatisSqlAction action = new IBatisSqlAction();
				action.setConnectionKey(model.getConnectionKey());
				
				final ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
				SqlMapSession sqlMapSession = null;
				// Without a catalog connection, no query is made and no dialog opens.
				if(connInfo instanceof ICatalogConnectionInfo)
				{
					try {
						// use the catalog session
						sqlMapSession = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo)connInfo).getCatalogConnection());
						action.setSqlMapSession(sqlMapSession);
						HashMap param = alterAction.getParameterMap();
						
						makeFilterPopupParamMap(param,popupItem);
						action.setParameterMap(param);
						action.setSqlId(popupItem.getSqlId());
						// The same query action is handed to the storage group dialog as its
						// refresh action, so the dialog can run it again.
						final IBatisSqlAction refreshAction = action;
						action.setTarget(new ISqlActionTarget() {
							public void receive(ISqlAction action, Object object) {
								if (object != null && object instanceof IResult) {
									IResult result = (IResult)object;

									if (result.isException()) {
										Exception e = result.getException();
										MessageDialog.openError(self.getShell(),
												NLS_Constants.DIALOG_Internal_Error,
												e.getMessage(),
												e);
									} else if (result.isNull()) {
										MessageDialog.openInformation(self.getShell(),
												NLS_Constants.DIALOG_Information,
												NLS_Constants.TEXT_DATANOTFOUND);
									} else {
										// A new id list is built on each result, so repeated
										// alters never add to a previous list.
										List sqlidList = new ArrayList();
										if (alterAction.getId().equalsIgnoreCase("ZOS.catalog.object.IndexAlter")) {
											sqlidList.add("ZOS.catalog.object.IndexAlter");
											alterAction.setSqlIDList(sqlidList);
											AlterIndexDialog alterDialog = new AlterIndexDialog(self.getShell(),SWT.MAX | SWT.RESIZE);
											alterDialog.setAction(alterAction);
											alterDialog.setParentComposite(self);
											alterDialog.setResult((List)result.getData());
											alterDialog.open();
										} else if (alterAction.getId().equalsIgnoreCase("ZOS.catalog.object.StorageGroup.Alter")) {
											AlterStorageGroupDialog alterDialog = new AlterStorageGroupDialog(self.getShell(),SWT.MAX | SWT.RESIZE); //$NON-NLS-1$
											alterDialog.setAction(alterAction);
											alterDialog.setRefreshAction(refreshAction);
											List resultData = (List)result.getData();
											// Joins the VOLID of every returned row with ", " and
											// adds no separator after the last one.
											Iterator iter = resultData.iterator();
											StringBuffer sb = new StringBuffer();
											while (iter.hasNext()) {
												LinkedHashMap row = (LinkedHashMap)iter.next();
												sb.append(row.get("VOLID"));
												if (iter.hasNext()) sb.append(", ");
												// Inserts a line break once the text length modulo
												// 45 falls between 36 and 44. For example, a length
												// of 40 gives 40 % 45 = 40, which is over 35, so
												// "\r\n" is appended. Those two extra characters
												// shift every later check.
												if (sb.length()%45>35) sb.append("\r\n");
											}
											alterDialog.setCurrentVolString(sb.toString());
											alterDialog.open();
										} else if (alterAction.getId().equalsIgnoreCase("ZOS.catalog.object.Tablespace.Alter")) {
											sqlidList.add("ZOS.catalog.object.Tablespace.Alter"); //$NON-NLS-1$
											alterAction.setSqlIDList(sqlidList);
											AlterTablespaceDialog alterDialog = new AlterTablespaceDialog(self.getShell(),SWT.MAX | SWT.RESIZE); //$NON-NLS-1$
											alterDialog.setAction(alterAction);
											alterDialog.setParentComposite(self);
											alterDialog.setResult((List)result.getData());
											alterDialog.open();
										}
									}
								}

							}
						});
					}catch (Exception e1) {
						e1.printStackTrace();
					}
					try {
						ThreadDispatcher.async(action,"get Label and Comment"); //$NON-NLS-1$
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Loads the current label and remarks through the catalog session, then opens the comment
		 * dialog that matches the popup id. Ids other than Comment and Column.Comment open
		 * nothing.
		 */
		private void commentAction(final PopupItem popupItem, final Object actionObject) {
			final CommentAction commentAction = (CommentAction)actionObject;
			IBatisSqlAction action = new IBatisSqlAction();
			action.setConnectionKey(model.getConnectionKey());
			
			final ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(model.getConnectionKey());
			if(connInfo instanceof ICatalogConnectionInfo)
			{
				SqlMapSession sqlMapSession = null;
				try {
					// use the catalog session
					sqlMapSession = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo)connInfo).getCatalogConnection());
				}catch (Exception e1) {
					e1.printStackTrace();
				}
				action.setSqlMapSession(sqlMapSession);
				HashMap param = commentAction.getParameterMap();
				
				makeFilterPopupParamMap(param,popupItem);
				action.setParameterMap(param);
				action.setSqlId(popupItem.getSqlId());
				action.setTarget(new ISqlActionTarget() {
					public void receive(ISqlAction action, Object object) {
						if (object != null && object instanceof IResult) {
							IResult result = (IResult)object;

							if (result.isException()) {
								Exception e = result.getException();
								MessageDialog.openError(self.getShell(),
										NLS_Constants.DIALOG_Internal_Error,
										e.getMessage(),
										e);
							} else if (result.isNull()) {
								MessageDialog.openInformation(self.getShell(),
										NLS_Constants.DIALOG_Information,
										NLS_Constants.TEXT_DATANOTFOUND);
							} else {
								CommentAction commentAction = (CommentAction)actionObject;
								commentAction.setConnectionKey(model.getConnectionKey());
								HashMap parameterMap = commentAction.getParameterMap();
								// Each dialog kind sets its own label and comment SQL ids, which
								// the action uses when the dialog applies changes.
								if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Comment")) {
									CommentDialog commentDialog = new CommentDialog(self.getShell(),SWT.MAX | SWT.RESIZE); //$NON-NLS-1$
									commentAction.setLabelSqlID("ZOS.catalog.object.MarkingLabel");
									commentAction.setCommentSqlID("ZOS.catalog.object.MarkingComment");
									commentDialog.objectStrings((String)parameterMap.get("__SCHEMA__"),(String)parameterMap.get("__NAME__"));
									commentDialog.setAction(commentAction);
									// Reads only the first row. This relies on the isNull check
									// above and on LABEL and REMARKS both being non-null, since
									// toString() is called on each.
									commentDialog.setLabelString(((LinkedHashMap)((List)result.getData()).get(0)).get("LABEL").toString());//$NON-NLS-1$
									commentDialog.setCommentString(((LinkedHashMap)((List)result.getData()).get(0)).get("REMARKS").toString());//$NON-NLS-1$
									commentDialog.setParentComposite(self);
									commentDialog.open();
								} else if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Column.Comment")) {
									CommentColumnDialog commentDialog = new CommentColumnDialog(self.getShell(),SWT.MAX | SWT.RESIZE); //$NON-NLS-1$
									commentAction.setLabelSqlID("ZOS.catalog.object.Column.MarkingLabel");
									commentAction.setCommentSqlID("ZOS.catalog.object.Column.MarkingComment");
									// Column comments also need the table name, taken from
									// __TBNAME__.
									commentDialog.objectStrings((String)parameterMap.get("__SCHEMA__"),(String)parameterMap.get("__TBNAME__"),(String)parameterMap.get("__NAME__"));//$NON-NLS-1$
									commentDialog.setAction(commentAction);
									commentDialog.setLabelString(((LinkedHashMap)((List)result.getData()).get(0)).get("LABEL").toString());//$NON-NLS-1$
									commentDialog.setCommentString(((LinkedHashMap)((List)result.getData()).get(0)).get("REMARKS").toString());//$NON-NLS-1$
									commentDialog.setParentComposite(self);
									commentDialog.open();
								}
							}
						}						
					}
				});
				try {
					ThreadDispatcher.async(action,"get Label and Comment");
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


}
