package org.zendarex.angelus.product.functions.objectBrowser.views;

import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.actions.GotoSQLWorkspaceAction;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.IObjectBrowserSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.MigrateDataAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectBrowserViewAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectGeneralAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ShowDataAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.PackageStatementAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.tibero.ShowPackageSourceActionTIBERO;
import org.zendarex.angelus.product.functions.objectBrowser.actions.tibero.ShowSourceActionTIBERO;
import org.zendarex.angelus.product.functions.objectBrowser.core.result.IObjectBrowserBaseSqlResult;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.PopupItem;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.ShowDataModifyDialog;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.ShowSQLMessageDialog;
import org.zendarex.angelus.product.functions.objectBrowser.models.ObjectBrowserCompositeModel;
import org.zendarex.angelus.product.functions.objectBrowser.showdata.model.ShowDataModifyModel;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.link.ILinkSelection;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Composite that runs the object browser's popup actions; model is null until set, and every
 * handler reads model.getConnectionKey(), so model must be assigned before any popup item is
 * handled.
 */
public class ObjectBrowserComposite extends Composite implements
		IExported, IObjectBrowserSubComposite, ISqlActionTarget, ILinkSelection {
	
	protected 	PluginInstance 					pluginInstance 		= PluginInstance.getInstance();

 	protected   ObjectBrowserCompositeModel		model				= null;
	protected 	ObjectBrowserComposite 			self 				= null;
	protected 	String 							connectionKey 		= null;
	protected 	ObjectBrowser 					objectBrowser 		= null;
	

	
	/**
	 * This Class is a Listener class for Popup Menu Items
	 * If the Popup Menu is clicked, PopupMenuSelectionListener class
	 * creates action objects which implement Runnable and runs them
	 * asynchronously.
	 *
	 */
	private class PopupMenuSelectionListener implements SelectionListener {

		/**
		 * Unlike the tab-producing handlers, this one runs without an ObjectBrowser and sets no
		 * result target.
		 */
		private void showSourceActionTIBERO(PopupItem popupItem, Object actionObject) {
			ShowSourceActionTIBERO popupAction = (ShowSourceActionTIBERO) actionObject;
			HashMap parameterMap = popupAction.getParameterMap();
			makeFilterPopupParamMap(parameterMap, popupItem);
			popupAction.setConnectionKey(model.getConnectionKey());
			try {
				ThreadDispatcher.async(popupAction, "ShowSourceAction");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}	
		
		private void showPackageSourceActionTIBERO(PopupItem popupItem, Object actionObject) {
			ShowPackageSourceActionTIBERO popupAction = (ShowPackageSourceActionTIBERO) actionObject;
			HashMap parameterMap = popupAction.getParameterMap();
			makeFilterPopupParamMap(parameterMap, popupItem);
			popupAction.setConnectionKey(model.getConnectionKey());
			try {
				// Both source handlers dispatch under the same thread name.
				ThreadDispatcher.async(popupAction, "ShowSourceAction");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		private void catalogPkgStmtAction(PopupItem popupItem, Object actionObject) {
			// Without an ObjectBrowser there is nowhere to add the result tab, so the action is
			// not configured or run at all.
			if (objectBrowser != null) {
				final PackageStatementAction popupAction = (PackageStatementAction) actionObject;
				HashMap parameterMap = popupAction.getParameterMap();
				makeFilterPopupParamMap(parameterMap, popupItem);
				popupAction.setText(popupItem.getText());
				popupAction.setId(popupItem.getId());
				popupAction.setSqlId(popupItem.getSqlId());
				popupAction.setConnectionKey(model.getConnectionKey());
				popupAction.setTarget(new ISqlActionTarget() {
					@Override
					public void receive(ISqlAction action, Object object) {
						// Only SqlResult objects are handled; null or any other result is dropped
						// without a message.
						if (object != null) {
							if (object instanceof SqlResult) {
								SqlResult result = (SqlResult) object;
								// An exception takes precedence over rows; a tab is added only for
								// a non-empty row list, otherwise the user is told no data was
								// found.
								if (result.getException() != null) {
									MessageDialog.openError(
											self.getShell(), 
											NLS_Constants.DIALOG_Internal_Error,
											NLS_Constants.MESSAGE_Not_Receive_Catalog_Info,
											result.getException());
								}
								else if (result.getRows()!= null && result.getRows().size() > 0) {
									org.eclipse.swt.graphics.Image image = null;
									// An icon is looked up only for a non-empty name; otherwise
									// the tab is added with a null image.
									String icon = popupItem.getIcon();
									if (icon != null && icon.length() > 0) {
										image = pluginInstance.getImage(icon);
									}
									objectBrowser.addObjectTab(action.getText(), (IObjectBrowserBaseSqlResult) object, (IObjectBrowserSqlAction) action, image);
								}
								else {
									MessageDialog.openInformation(
											self.getShell(),
											NLS_Constants.DIALOG_Information,
											NLS_Constants.TEXT_DATANOTFOUND
											);
								}
							}
						}
					}
				});
				// If dispatching fails the stack trace is printed and the click has no further
				// effect.
				try {
					ThreadDispatcher.async((Runnable) actionObject, "CatalogPopupAction");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		
		private void showDataAction(PopupItem popupItem, Object actionObject) {
			if (objectBrowser != null) {
				ShowDataAction popupAction = (ShowDataAction) actionObject;
				HashMap parameterMap = popupAction.getParameterMap();
				makeFilterPopupParamMap(parameterMap, popupItem);
				// The where-clause key is set to null explicitly so no filter held in the map is
				// applied to this show-data query.
				parameterMap.put("_WHERE_CLAUSE_", null);
				// The row count is fixed at 100 for every show-data request started from the
				// popup.
				popupAction.setRowCnt(100);
				popupAction.setText(popupItem.getText());
				popupAction.setId(popupItem.getId());
				popupAction.setSqlId(popupItem.getSqlId());
				popupAction.setConnectionKey(model.getConnectionKey());
				popupAction.setTarget(new ISqlActionTarget() {
					@Override
					public void receive(ISqlAction action, Object object) {
						if (object != null) {
							if (object instanceof SqlResult) {
								SqlResult result = (SqlResult) object;
								if (result.getException() != null) {
									MessageDialog.openError(
											self.getShell(), 
											NLS_Constants.DIALOG_Internal_Error,
											NLS_Constants.MESSAGE_Not_Receive_Data,
											result.getException());
								}
								else if (result.getRows() != null && result.getRows().size() > 0) {
									org.eclipse.swt.graphics.Image image = null;
									String icon = popupItem.getIcon();
									if (icon != null && icon.length() > 0) {
										image = pluginInstance.getImage(icon);
									}
									objectBrowser.addShowDataTab(
											action.getText(), (ISqlResult) object, (ShowDataAction) action, image);
								}
								else {
									// The connection info is looked up again here, at the time the
									// result arrives, not when the action was started.
									ConnectionInfo ci = pluginInstance.getConnectionInfo(model.getConnectionKey());
									// Without data-change rights an empty result ends with an
									// error, and no offer to add rows is made.
									if (!ci.getAuthInfo().getCatalogAuthInfo().isUsableDataChange()) {
										MessageDialog.openError(
												self.getShell(),
												NLS_Constants.LABEL_DATANOTFOUND,
												NLS_Constants.TEXT_DATANOTFOUND
												);
										return;
									}
									// The dialog is opened modally here and its return value
									// decides which modify dialog, if any, follows.
									ShowSQLMessageDialog dialog = new ShowSQLMessageDialog(self.getShell(), (short) 0);
									dialog.setTitleString(NLS_Constants.LABEL_DATANOTFOUND);
									dialog.setMessageString(NLS_Constants.MESSAGE_Data_Not_Found_Add_Data);
									int mode = dialog.open();
									// Only dialog results 1025 and 0 continue; any other value
									// ends the flow without requesting column info.
									if (mode == 1025
											|| mode == 0) {
										ShowDataComposite.requestGetColumnInfoForShowData(action,
												new ISqlActionTarget() {
													public void receive(ISqlAction action, Object object) {
														// This target reacts only to the column-info query
														// result; results for any other sql id, or objects
														// that are not a SqlResult, are ignored.
														if ((((IBatisSqlAction) action).getSqlId()).equalsIgnoreCase("catalog.object.sql.GetColInfo") && object instanceof SqlResult) {
															SqlResult result = (SqlResult) object;
															if(result.getException() != null) {
																MessageDialog.openError(self.getShell(),
																		NLS_Constants.DIALOG_Internal_Exception,
																		NLS_Constants.MESSAGE_Failed_gathering_Column_Information,
																		"\n "+NLS_Constants.MESSAGE_CatalogObjectComposite_0+"\n"+result.getException().getMessage());
															}
															else if (result.getRows() != null && result.getRows().size() > 0) {
																// Result 0 builds a modify model of type 0 and
																// issues the modifiable and admin-info requests
																// before open() is called on the dialog.
																if (mode == 0) {
																	ShowDataModifyModel dialogModel = new ShowDataModifyModel(0);
																	dialogModel.setObjectSchema((String) action.getParameterMap().get("__SCHEMA__"));
																	dialogModel.setObjectName((String) action.getParameterMap().get("__NAME__"));
																	dialogModel.setConnectionKey(model.getConnectionKey());
																	dialogModel.setColumnInfoResult(result);
																	ShowDataModifyDialog dialog = new ShowDataModifyDialog(self.getShell(), dialogModel);
																	ShowDataComposite.requestGetModifiableForShowData(action, dialog);
																	ShowDataComposite.requestGetAdminInfoForShowData(action, dialog);
																	dialog.open();
																}
																else if (mode == 1025) {
																	ShowDataModifyModel dialogModel = new ShowDataModifyModel(3);
																	dialogModel.setObjectSchema((String) action.getParameterMap().get("__SCHEMA__"));
																	dialogModel.setObjectName((String) action.getParameterMap().get("__NAME__"));
																	dialogModel.setConnectionKey(model.getConnectionKey());
																	dialogModel.setColumnInfoResult(result);
																	ShowDataModifyDialog dialogs = new ShowDataModifyDialog(self.getShell(), dialogModel);
																	dialogs.open();
																	ShowDataComposite.requestGetColumnInfoForShowData(action, dialogs);
																}
															} else {
																MessageDialog.openError(self.getShell(),
																		NLS_Constants.LABEL_DATANOTFOUND,
																		NLS_Constants.MESSAGE_CatalogObjectComposite_1);
															}
														}
													}
												});
									}
								}
							}
						}
					}
				});
				try {
					ThreadDispatcher.async(popupAction, "ShowDataAction");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}	
		
		private void migrateDataAction(PopupItem popupItem, Object actionObject) {
			if (objectBrowser != null) {
				MigrateDataAction popupAction = (MigrateDataAction) actionObject;
				HashMap parameterMap = popupAction.getParameterMap();
				makeFilterPopupParamMap(parameterMap, popupItem);
				String connectionKey = model.getConnectionKey();
				popupAction.setConnectionKey(connectionKey);
				// The map handed back is the same one read from the action after the popup filter
				// values were added.
				popupAction.setParameterMap(parameterMap);
				try {
					ThreadDispatcher.async(popupAction, "MigrateDataAction");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}	
	
		private void objectGeneralAction(PopupItem popupItem, Object actionObject) {
			if (objectBrowser != null) {
				final ObjectGeneralAction popupAction = (ObjectGeneralAction) actionObject;
				popupAction.setId(popupItem.getId());
				popupAction.setSqlId(popupItem.getSqlId());
				popupAction.setConnectionKey(model.getConnectionKey());
				HashMap parameterMap = popupAction.getParameterMap();
				makeFilterPopupParamMap(parameterMap, popupItem);
				popupAction.setParameterMap(parameterMap);
				popupAction.setText(popupItem.getText());
				// Only this handler also hands the model's navigation popup info to its action.
				popupAction.setPopupInfo(model.getNavigationPopupInfo());
				popupAction.setTarget(new ISqlActionTarget() {
					@Override
					public void receive(ISqlAction action, Object object) {
						if (object != null) {
							if (object instanceof SqlResult) {
								SqlResult result = (SqlResult) object;
								if (result.getException() != null) {
									MessageDialog.openError(
											self.getShell(), 
											NLS_Constants.DIALOG_Internal_Error,
											NLS_Constants.MESSAGE_Not_Receive_Catalog_Info,
											result.getException());
								}
								else if (result.getRows()!= null && result.getRows().size() > 0) {
									org.eclipse.swt.graphics.Image image = null;
									String icon = popupItem.getIcon();
									if (icon != null && icon.length() > 0) {
										image = pluginInstance.getImage(icon);
									}
									objectBrowser.addObjectGeneralTab(action.getText(), result, (ObjectGeneralAction) action, image);
								}
								else {
									MessageDialog.openInformation(
											self.getShell(),
											NLS_Constants.DIALOG_Information,
											NLS_Constants.TEXT_DATANOTFOUND
											);
								}
							}
						}
					}
				});
				try {
					ThreadDispatcher.async((Runnable) actionObject, "ObjectGeneralAction");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}	
		
		
		private void objectImpactAnalysisAction(PopupItem popupItem, Object actionObject) {
			if (objectBrowser != null) {
				// A new action is built on each call instead of using the action object passed in.
				ObjectBrowserViewAction popupAction = new ObjectBrowserViewAction();
				HashMap parameterMap = popupAction.getParameterMap();
				makeFilterPopupParamMap(parameterMap, popupItem);
				popupAction.setText(popupItem.getText());
				popupAction.setId(popupItem.getId());
				popupAction.setSqlId(popupItem.getSqlId());
				popupAction.setConnectionKey(model.getConnectionKey());
				model.getConnectionKey();
				popupAction.setTarget(new ISqlActionTarget() {
					@Override
					public void receive(ISqlAction action, Object object) {
						if (object != null) {
							if (object instanceof SqlResult) {
								SqlResult result = (SqlResult) object;
								if (result.getException() != null) {
									MessageDialog.openError(
											self.getShell(), 
											NLS_Constants.DIALOG_Internal_Error,
											NLS_Constants.MESSAGE_Not_Receive_Data,
											result.getException());
								}
								else if (result.getRows() != null && result.getRows().size() > 0) {
									// add result tab
									org.eclipse.swt.graphics.Image image = null;
									String icon = popupItem.getIcon();
									if (icon != null && icon.length() > 0) {
										image = pluginInstance.getImage(icon);
									}
									objectBrowser.addObjectImpactAnalysisTab(action.getText(), (ISqlResult) object, (IObjectBrowserSqlAction) action, image);
								}
								else {
									// Unlike the other handlers, an empty impact-analysis result
									// is reported with an error dialog.
									MessageDialog.openError(
											self.getShell(),
											NLS_Constants.LABEL_DATANOTFOUND,
											NLS_Constants.TEXT_DATANOTFOUND
											);
								}
							}
						}
					}
				});
				try {
					ThreadDispatcher.async(popupAction, "Impact Analysis");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		private void gotoSQLWorkspaceAction(final PopupItem popupItem, final Object actionObject) {

	        final GotoSQLWorkspaceAction gotoSQLWorkspaceAction = (GotoSQLWorkspaceAction) actionObject;

	        // A fresh map is used instead of the action's own, so only the popup filter values
	        // reach the index-column query.
	        HashMap parameterMap = new HashMap();

	        // The map stays empty when popupItem is null.
	        if (popupItem != null)
	            makeFilterPopupParamMap(parameterMap, popupItem);
	        
            ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());

            // Without a catalog connection nothing is queried and the workspace action is never
            // run.
            if (connInfo != null && connInfo instanceof ICatalogConnectionInfo) {
                // Any exception while setting up or dispatching the query is printed, and the
                // workspace action is not run.
                try {
                    IBatisSqlAction action = new IBatisSqlAction();

                    action.setConnectionKey(model.getConnectionKey());

                    action.setSqlMapSession(((ICatalogConnectionInfo) connInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo) connInfo).getCatalogConnection()));

                    action.setParameterMap(parameterMap);

                    action.setSqlId("catalog.object.sql.GetIndexesColumns");

                    action.setTarget(new ISqlActionTarget() {
                        @Override
                        public void receive(ISqlAction action, Object actionResult) {
                            HashMap paramMap = action.getParameterMap();
                            String schema = (String) paramMap.get("__SCHEMA__");
                            String name = (String) paramMap.get("__NAME__");
                            StringBuffer sbSQLText = new StringBuffer("SELECT * FROM ");
                            // The schema prefix is added only for a non-empty schema; schema "HR"
                            // and name "EMP" give SELECT * FROM HR.EMP.
                            if (schema != null && schema.length() > 0) {
                                sbSQLText.append(schema.trim()).append(".");
                            }
                            // trim() is called on the name directly, so __NAME__ has to be present
                            // in the parameter map.
                            sbSQLText.append(name.trim());

                            // The SELECT is built even when the index-column query failed or
                            // returned no rows; only the WHERE part depends on rows being present.
                            if (actionResult != null && actionResult instanceof ISqlResult) {
                                ISqlResult result = (ISqlResult) actionResult;
                                List rows = result.getRows();
                                if (rows != null && rows.size() > 0) {
                                    List columns = result.getColumns();
                                    String whereClause = PopupMenuSelectionListener.this.getGotoWorkspaceWhereClause(columns, rows);
                                    if (whereClause != null)
                                        sbSQLText.append("\nWHERE ").append(whereClause);
                                }
                            }
                            ConnectionInfo connInfo = pluginInstance.getConnectionInfo(model.getConnectionKey());
                            // For database kind 1 the DB2 read-only and uncommitted-read clauses
                            // are appended; other kinds get the plain statement.
                            if(connInfo.getKindOfDB() == 1)
                                sbSQLText.append("\nFOR FETCH ONLY\nWITH UR");
                            gotoSQLWorkspaceAction.setSqlText(sbSQLText.toString());
                            gotoSQLWorkspaceAction.setConnectionKey(model.getConnectionKey());
                            // asyncExec queues the workspace action on the workbench display's UI
                            // thread and returns without waiting for it.
                            pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(gotoSQLWorkspaceAction);
                        }
                    });
                    ThreadDispatcher.async(action, "GetIndexesColumnsAction");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
	    }
	}

}
