package org.zendarex.angelus.product.functions.objectBrowser.views;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.functions.objectBrowser.actions.IObjectBrowserSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectBrowserSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.TableColumnCommentAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.CreateAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.DropAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.ZOSDDLGenAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.oracle.ShowPackageSourceActionORA;
import org.zendarex.angelus.product.functions.objectBrowser.actions.oracle.ShowSourceActionORA;
import org.zendarex.angelus.product.functions.objectBrowser.core.result.IObjectBrowserBaseSqlResult;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.PopupItem;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.DDLViewDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.TableColumnCommentDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.CreateDatabaseDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.CreateStorageGroupDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.CreateTableDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.zos.CreateTablespaceDialog;
import org.zendarex.angelus.product.functions.objectBrowser.export.action.ExportSelectAction;
import org.zendarex.angelus.product.functions.objectBrowser.export.model.ExportModel;
import org.zendarex.angelus.product.functions.objectBrowser.export.view.ExportDialog;
import org.zendarex.angelus.product.functions.objectBrowser.models.ObjectBrowserCompositeModel;
import org.zendarex.angelus.product.functions.objectBrowser.models.TableColumnCommentModel;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.IResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.link.ILinkSelection;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class ObjectBrowserComposite extends Composite implements IExported, IObjectBrowserSubComposite, ISqlActionTarget, ILinkSelection {

	protected PluginInstance pluginInstance = PluginInstance.getInstance();
	protected ObjectBrowserCompositeModel model = null;
	protected GridTableViewer viewer = null;
	protected ObjectBrowserComposite self = null;
	
	protected String connectionKey = null;
	protected ObjectBrowser objectBrowser = null;
	
	/**
	 * Handles popup menu items. Each handler casts actionObject to one fixed action type, so
	 * handing it the wrong type throws ClassCastException.
	 */
	private class PopupMenuSelectionListener implements SelectionListener {
		

		/**
		 * Opens the export dialog using the preview action's own parameter map, filled from the
		 * popup item.
		 */
		private void openExportDialog(PopupItem popupItem, Object actionObject) {
			ExportSelectAction action = (ExportSelectAction)actionObject;
			
			HashMap<String, Object> parameterMap = action.getParameterMap();
			
			makeFilterPopupParamMap(parameterMap, popupItem);
			
			String schema = (String)parameterMap.get("__SCHEMA__");
			String name = (String)parameterMap.get("__NAME__");
			
			ExportDialog dialog = new ExportDialog(ObjectBrowserComposite.this.getShell());
			
			ExportModel exportModel = new ExportModel();
			exportModel.setConnectionKey(connectionKey);
			exportModel.setPreviewAction(action);
			// __SCHEMA__ and __NAME__ must be present after the filter map is filled, because
			// trim() on a null throws before the dialog opens.
			exportModel.setSchema(schema.trim());
			exportModel.setName(name.trim());
			
			exportModel.generateInitSql(schema.trim(), name.trim());
			
			dialog.setModel(exportModel);
			dialog.open();
		}
		
		/**
		 * Opens the column comment dialog using a fresh parameter map, so the action's own map is
		 * left unchanged.
		 */
		private void tableColumnCommentAction(PopupItem popupItem, Object actionObject) {
			TableColumnCommentAction commentAction = (TableColumnCommentAction)actionObject;
			
			HashMap<String, Object> param = new HashMap<String, Object>();
			makeFilterPopupParamMap(param, popupItem);
			
			String schema = (String)param.get("__SCHEMA__");
			String name = (String)param.get("__NAME__");
			String column = (String)param.get("__COLUMN_NAME__");
			String comment = (String)param.get("__COMMENT__");
			
			TableColumnCommentModel commentModel = new TableColumnCommentModel();
			commentModel.setSchema(schema);
			commentModel.setName(name);
			commentModel.setColumn(column);
			commentModel.setComment(comment);
			commentModel.setConnectionKey(connectionKey);
			// contains() is case-sensitive, so only ids with "MView" in exactly that case set the
			// flag.
			if (popupItem.getId().contains("MView")) {
				commentModel.setMView(true);
			}
			
			TableColumnCommentDialog dialog = new TableColumnCommentDialog(ObjectBrowserComposite.this.getShell());
			dialog.setModel(commentModel);
			dialog.setAction(commentAction);
			int ret = dialog.open();
			
			// The list reloads only when the dialog returns 0 and the user then confirms.
			if (ret == 0 && MessageDialog.openConfirm(ObjectBrowserComposite.this.getShell(), NLS_Constants.DIALOG_Confirm, NLS_Constants.MESSAGE_COMMENT_COMPLETE)) {
				eventProcessGoButton();
			}
		}
		
		/**
		 * Asks for confirmation first. On "no", the action is left unconfigured and nothing runs.
		 */
		private void dropAction(PopupItem popupItem, Object actionObject) {
			DropAction dropAction = (DropAction)actionObject;
			
			boolean yesno = MessageDialog.openConfirm(self.getShell(), NLS_Constants.DIALOG_Confirm, NLS_Constants.MESSAGE_Drop_Object);
			if (yesno) {
				dropAction.setSqlId(popupItem.getSqlId());
				dropAction.setConnectionKey(model.getConnectionKey());
				
				HashMap parameterMap = dropAction.getParameterMap();
				
				makeFilterPopupParamMap(parameterMap, popupItem);
				
				// Ids are compared case-insensitively. An id matching none of these leaves
				// __OBJECT__ as whatever the map already held.
				if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Table.Drop")) { 
					parameterMap.put("__OBJECT__", "TABLE");
				} else if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Index.Drop")) { 
					parameterMap.put("__OBJECT__", "INDEX");
				} else if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.StorageGroup.Drop")) { 
					parameterMap.put("__OBJECT__", "STOGROUP");
				} else if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Database.Drop")) { 
					parameterMap.put("__OBJECT__", "DATABASE");
				} else if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.View.Drop")) { 
					parameterMap.put("__OBJECT__", "VIEW");
				} else if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Tablespace.Drop")) { 
					parameterMap.put("__OBJECT__", "TABLESPACE");
				} else if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Sequence.Drop")) { 
					parameterMap.put("__OBJECT__", "SEQUENCE");
				}
				
				dropAction.setTarget(new ISqlActionTarget() {

					@Override
					public void receive(ISqlAction action, Object object) {
						// Anything that is not an IResult is ignored. The list is reloaded only
						// after a drop that raised no exception.
						if (object != null && object instanceof IResult) {
							IResult result = (IResult)object;
								if (result.isException()) {
									Exception e = result.getException();
									MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_Not_Normal_processing, e);
							} else {						
								MessageDialog.openInformation(self.getShell(), NLS_Constants.DIALOG_Information, 
										NLS_Constants.MESSAGE_Normal_processed);
								
								//새로고침
								eventProcessGoButton();
							}
						}
					}
					
				});
				// Failures to start the job are only printed, so the user sees no message when the
				// drop never runs.
				try {
					ThreadDispatcher.async((dropAction), "Drop");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		private void createAction(PopupItem popupItem, Object actionObject) {
			CreateAction createAction = (CreateAction)actionObject;
			createAction.setId(popupItem.getId());
			createAction.setConnectionKey(model.getConnectionKey());
			createAction.setSqlId(popupItem.getSqlId());
			
			// Only the table dialog reads the filter parameters, which it uses as the schema and
			// name to copy. An id matching no branch opens nothing.
			if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Table.Create")) { 
				HashMap parameterMap = createAction.getParameterMap();
				makeFilterPopupParamMap(parameterMap, popupItem);
				CreateTableDialog ctDialog = new CreateTableDialog(self.getShell(), SWT.MAX | SWT.RESIZE);
				ctDialog.setParentComposite(self);
				ctDialog.setAction(createAction);
				ctDialog.setLikeStrings((String)parameterMap.get("__SCHEMA__"), (String)parameterMap.get("__NAME__"));
				ctDialog.open();
			} else if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.StorageGroup.Create")) {
				CreateStorageGroupDialog ctsgDialog = new CreateStorageGroupDialog(self.getShell(), SWT.MAX | SWT.RESIZE);
				ctsgDialog.setParentComposite(self);
				ctsgDialog.setAction(createAction);
				ctsgDialog.open();
			} else if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Database.Create")) {
				CreateDatabaseDialog dialog = new CreateDatabaseDialog(self.getShell(), SWT.MAX | SWT.RESIZE);
				dialog.setParentComposite(self);
				dialog.setAction(createAction);
				dialog.open();
			} else if (popupItem.getId().equalsIgnoreCase("ZOS.catalog.object.Tablespace.Create")) {
				CreateTablespaceDialog dialog = new CreateTablespaceDialog(self.getShell(), SWT.MAX | SWT.RESIZE);
				dialog.setParentComposite(self);
				dialog.setAction(createAction);
				dialog.open();
			}	
		}
		
		/**
		 * Generates DDL in the background and shows it in a modal dialog once the result arrives.
		 */
		private void zOSDDLGenAction(PopupItem popupItem, Object actionObject) {
			final ZOSDDLGenAction ddlAction = (ZOSDDLGenAction)actionObject;
			
			HashMap parameterMap = ddlAction.getParameterMap();
			makeFilterPopupParamMap(parameterMap, popupItem);
			
			ddlAction.setId(popupItem.getId());
			ddlAction.setConnectionKey(model.getConnectionKey());
			ddlAction.setTarget(new ISqlActionTarget() {

				@Override
				public void receive(ISqlAction action, Object object) {
					if (object != null && object instanceof IResult) {
						IResult result = (IResult)object;
						if (result.isException()) {
							Exception e = result.getException();			
							MessageDialog.openError(self.getShell(), NLS_Constants.DIALOG_Internal_Error,	NLS_Constants.MESSAGE_Not_Receive_DDL_Info, e);
						} else if (result.isNull()) {
							MessageDialog.openInformation(self.getShell(), NLS_Constants.DIALOG_Information, 
									NLS_Constants.TEXT_DATANOTFOUND);
						} else {
							Object ddlInfo = result.getData();
							// Data that is not a String opens no dialog and shows no message.
							if (ddlInfo instanceof String) {
								String title = NLS_Constants.DIALOG_DDL_Information + " : " + result.getMessage();
								
								DDLViewDialog dialog = new DDLViewDialog(self.getShell(), SWT.MAX | SWT.RESIZE);
								dialog.setTitle(title);
								dialog.setInitialSize(500, 400);
								dialog.setTextString((String)ddlInfo);
								dialog.setBlockOnOpen(true);
								
								//reference get ddl 임을 표시
								if (isReference(model.getAction().getText())) {
									dialog.setConnectionKey(model.getConnectionKey());
								}
								dialog.open();
							}
						}
					}
				}
				
			});
			try {
				ThreadDispatcher.async((Runnable)actionObject, "CatalogDDLGen");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}//end zOSDDLGenAction
		
		/**
		 * Queues one DDL job per grid row and writes each result to its own text file instead of
		 * showing it.
		 */
		private void allDDLSaveToTextFile(PopupItem popupItem) {
			int rowCnt = viewer.getGrid().getItemCount();

			// Each pass leaves only row i selected before its parameter map is built, so the last
			// row stays selected after the loop. Each row gets its own map and action, because the
			// jobs run asynchronously and must not share parameters.
			for (int i = 0; i < rowCnt; i++) {

				viewer.getGrid().deselectAll();
				viewer.getGrid().select(i);
							
				
				HashMap parameterMap = new HashMap();
				makeFilterPopupParamMap(parameterMap, popupItem);
							
				final ZOSDDLGenAction ddlAction = new ZOSDDLGenAction();	
				ddlAction.setId(popupItem.getId());
				ddlAction.setConnectionKey(model.getConnectionKey());
				ddlAction.setParameterMap(parameterMap);

				ddlAction.setTarget(new ISqlActionTarget() {
					@Override
					public void receive(ISqlAction action, Object object) {
						if (object != null && object instanceof IResult) {
							IResult result = (IResult) object;
							if (result.isException()) {
								Exception e = result.getException();
								MessageDialog
										.openError(
												self.getShell(),
												NLS_Constants.DIALOG_Internal_Error,
												NLS_Constants.MESSAGE_Not_Receive_DDL_Info,
												e);
							} else if (result.isNull()) {
								MessageDialog.openInformation(self.getShell(),
										NLS_Constants.DIALOG_Information, NLS_Constants.TEXT_DATANOTFOUND);
							} else {
								Object ddlInfo = result.getData();

								if (ddlInfo instanceof String) {
									// Save the DDL into a text file under the configured DDL path.
									String defaultPath = PluginInstance
											.getInstance().getFilePath("DDLFilePath");

									// With no configured DDL path the file name starts from "/".
									if(defaultPath == null) {
										defaultPath = "/";
									}
				                     
									// The file name is the configured path plus "\DDL Information
									// - " plus the result message. For example, "C:\ddl" and
									// message "EMP" give "C:\ddl\DDL Information - EMP.txt". Two
									// results with the same message write to the same file, and
									// the later one replaces the earlier.
									defaultPath += "\\DDL Information - " + result.getMessage() + ".txt";

									File file = new File(defaultPath);
									
									FileOutputStream foStream = null;
									try {
										foStream = new FileOutputStream(file);
										// getBytes() with no argument encodes the DDL in the
										// platform default charset.
										foStream.write(((String)ddlInfo).getBytes());
										foStream.flush();
									} catch (Exception e) {
										MessageDialog.openError(
												self.getShell(),
												NLS_Constants.LABEL_Error,
												NLS_Constants.MESSAGE_Error_Save_File);
									} finally {
										// The stream is closed even after a failed write. Errors
										// on close are dropped.
										if (foStream != null) {
											try { foStream.close(); } catch (Exception e) { }
										}
									}
								}
							}
						}
					}
				});
				try {
					ThreadDispatcher.async(ddlAction, "CatalogDDLGen");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		
		private void catalogAction(final PopupItem popupItem, Object actionObject) {

			// Without an ObjectBrowser to hold the result tab, the whole action is skipped and
			// nothing runs.
			if (objectBrowser != null) {
				IObjectBrowserSqlAction popupAction = (IObjectBrowserSqlAction)actionObject;
				((ObjectBrowserSqlAction)popupAction).setNextable(popupItem.isNextable());
				HashMap parameterMap = ((ObjectBrowserSqlAction)popupAction).getParameterMap();
				
				makeFilterPopupParamMap(parameterMap, popupItem);
	
				// Filtering is turned off for popup-driven catalog queries.
				popupAction.setFilterable(false);
				
				popupAction.setText(popupItem.getText());
				popupAction.setId(popupItem.getId());
				popupAction.setSqlId(popupItem.getSqlId());
				popupAction.setConnectionKey(model.getConnectionKey());
				popupAction.setTarget(new ISqlActionTarget() {
	
					@Override
					public void receive(ISqlAction action, Object object) {
						// Only SqlResult is handled here. A null or empty row list is reported as
						// no data instead of opening an empty tab.
						if (object != null && object instanceof SqlResult) {
							SqlResult result = (SqlResult) object;
							if (result.getException() != null) {
								MessageDialog
										.openError(
												self.getShell(),
												NLS_Constants.DIALOG_Internal_Error,
												NLS_Constants.MESSAGE_Not_Receive_Catalog_Info,
												result.getException());
							} else if (result.getRows() == null
									|| result.getRows().size() <= 0) {
								MessageDialog.openInformation(self.getShell(),
										NLS_Constants.DIALOG_Information, NLS_Constants.TEXT_DATANOTFOUND);
							} else {
								// The match is exact and case-sensitive: only the text "Import"
								// goes to uploadFile, and every other text opens a result tab.
								if(action.getText().equals("Import")) {
									HashMap parameterMap = action.getParameterMap();
									
									String schema = (String)parameterMap.get("__SCHEMA__");
									String name = (String)parameterMap.get("__NAME__");									
									uploadFile(schema, name, action, object);
								} else {
									Image image = null;
									String icon = popupItem.getIcon();
									// A null or empty icon name leaves the tab without an image.
									if (icon != null && icon.length() > 0) {
										image = pluginInstance.getImage(icon);
									}
									// The tab label is the action text in angle brackets. The
									// tooltip joins the current action text, " To " and the action
									// text with its spaces removed. For example, "Tables" and
									// "Show Columns" give "<Show Columns>" and "Tables To
									// ShowColumns".
									objectBrowser.addObjectTab("<" + action.getText() + ">",
											model.getAction().getText() + " To " + action.getText().replaceAll(" ", ""), 
											(IObjectBrowserBaseSqlResult) object,
											(IObjectBrowserSqlAction) action,
											image, false);
								}
							}
						}
					}
	
				});
				try {
					ThreadDispatcher.async((Runnable) actionObject, "CatalogPopupAction");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}

		/**
		 * Sets no target here, so results go wherever the action itself delivers them.
		 */
		private void showSourceActionORA(PopupItem popupItem, Object actionObject) {
			ShowSourceActionORA popupAction = (ShowSourceActionORA)actionObject;
			
			HashMap parameterMap = popupAction.getParameterMap();
			
			makeFilterPopupParamMap(parameterMap, popupItem);
			
			popupAction.setConnectionKey(model.getConnectionKey());

			try {
				ThreadDispatcher.async(popupAction, "ShowSourceAction");
			} catch (Exception e1) {
				e1.printStackTrace();
			}					
		}
		
		private void showPackageSourceActionORA(PopupItem popupItem, Object actionObject) {
			ShowPackageSourceActionORA popupAction = (ShowPackageSourceActionORA)actionObject;
			
			HashMap parameterMap = popupAction.getParameterMap();
			
			makeFilterPopupParamMap(parameterMap, popupItem);
			
			popupAction.setConnectionKey(model.getConnectionKey());

			try {
				// This uses the same thread name as showSourceActionORA.
				ThreadDispatcher.async(popupAction, "ShowSourceAction");
			} catch (Exception e1) {
				e1.printStackTrace();
			}					
		}
	}
}
