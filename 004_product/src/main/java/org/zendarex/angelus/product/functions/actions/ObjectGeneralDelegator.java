/*
 * Takes an object owner and name, looks up the object's catalog row in the background, and then
 * opens the general view of the source object that row names. run checks its inputs and fills a
 * blank owner from the workspace schema for kind 1 connections. It then starts an IBatisSqlAction
 * whose statement id depends on the database kind. That action's callback reads the first row,
 * builds a label, chooses an ObjectGeneralAction id and SQL id from the kind and the source type,
 * and dispatches that action with the caller's target. Set the connection key, name and target
 * before run; the connection is optional and is fetched from the connection info when absent.
 */
package org.zendarex.angelus.product.functions.actions;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoDB2;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectGeneralAction;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.NavigationPopupMenus;
import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;

public class ObjectGeneralDelegator 
	implements Runnable
				, IReflect
				, IConnectionKey
{
	/**
	 * Required; run returns without doing anything while it is null.
	 */
	private String connectionKey = null;
	private String objectOwner = null;
	private String objectName = null;

	/**
	 * Optional; when null, run fills it with the catalog connection, and the lookup and the
	 * follow-on action then share that same connection.
	 */
	private Connection connection = null;
	/**
	 * Not given to the lookup action; it is forwarded to the ObjectGeneralAction, and in the error
	 * path it only decides whether the dialog appears.
	 */
	private ISqlActionTarget target = null;
	private ObjectGeneralDelegator self = null;

	public ObjectGeneralDelegator() {
		super();
		self = this;
	}

	public void run() {
		// A null key, or a null or empty name, ends run silently with no lookup and no error
		// shown.
		if (connectionKey == null) {
			return;
		}

		if (objectName == null) {
			return;
		}

		if (objectName.length() == 0) {
			return;
		}

		PluginInstance pluginInstance = PluginInstance.getInstance();
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);

		// Only for kind 1 connections is a blank owner replaced with the workspace schema, and the
		// field itself is overwritten; for other kinds the owner stays blank and __SCHEMA__ is
		// left out of the map.
		if (objectOwner == null 
				|| objectOwner.length() == 0) {
			if (connInfo.getKindOfDB() == 1) {
				objectOwner = ((ConnectionInfoDB2)connInfo)
						.getSQLWorkspaceSchema();
			}
		}

		// Parameters for the mapped lookup statement; __NAME__ is always present, __SCHEMA__ only
		// when an owner is known, and __GENERAL__ carries its own name as its value.
		HashMap paramMap = new HashMap();
		if (objectOwner != null
				&& objectOwner.length() > 0) {
			paramMap.put("__SCHEMA__", objectOwner);
		}
		paramMap.put("__NAME__", objectName);
		paramMap.put("__GENERAL__", "__GENERAL__");

		try {
			IBatisSqlAction action = new IBatisSqlAction(false);
			// Kind 1 picks the ZOS or LUW statement according to isConnectedToZOS, and kinds 3 to
			// 8 share common.get.assist.object; any other kind sets no statement id.
			if (connInfo.getKindOfDB() == 1) {
				if (connInfo.isConnectedToZOS()) {
					action.setSqlId("ZOS.common.get.assist.object");
				} else {
					action.setSqlId("LUW.common.get.assist.object");
				}
			} else if (connInfo.getKindOfDB() == 3) {
				action.setSqlId("common.get.assist.object");
			} else if (connInfo.getKindOfDB() == 4) {
				action.setSqlId("common.get.assist.object");
			} else if (connInfo.getKindOfDB() == 5) {
				action.setSqlId("common.get.assist.object");
			} else if (connInfo.getKindOfDB() == 6) {
				action.setSqlId("common.get.assist.object");
			} else if (connInfo.getKindOfDB() == 7) {
				action.setSqlId("common.get.assist.object");
			} else if (connInfo.getKindOfDB() == 8) {
				action.setSqlId("common.get.assist.object");
			}
			action.setConnectionKey(connectionKey);
			// Fetched only once; later runs reuse the stored connection.
			if (connection == null)
				connection = connInfo.getCatalogConnection();
			action.setSqlMapSession(connInfo.getCatalogSqlMapSession(connection));
			action.setTaskName("Request Object General");
			action.setParameterMap(paramMap);
			// Runs when the lookup finishes. A null result, a non-SqlResult, a result carrying an
			// exception, or one with no rows is dropped with no message, and only the first row is
			// used.
			action.setTarget(new ISqlActionTarget() {
				@Override
				public void receive(ISqlAction action, Object object) {
					if (object != null) {
						if (object instanceof SqlResult) {
							SqlResult result = (SqlResult)object;
							if (result.getException() == null) {
								if (result.getRows() != null && result.getRows().size() > 0) {
									List datas = (List)result.getData();
									if (datas != null && datas.size() > 0) {
										HashMap row = (HashMap)datas.get(0);
										// These locals shadow the objectOwner and objectName
										// fields, so the fields keep the values the caller passed
										// in.
										String objectOwner = (String)row.get("OBJECT_OWNER");
										String objectName = (String)row.get("OBJECT_NAME");
										String objectType = (String)row.get("OBJECT_TYPE");
										String sourceOwner = (String)row.get("SOURCE_OWNER");
										String sourceName = (String)row.get("SOURCE_NAME");
										String sourceType = (String)row.get("SOURCE_TYPE");
										// Reuses the lookup's parameter map, or a new map when
										// that is null, and then overwrites __SCHEMA__ and
										// __NAME__ with the source values.
										HashMap paramMap = action.getParameterMap();
										if (paramMap == null) {
											paramMap = new HashMap();
										}

										// Label example: object HR.EMP_SYN of type S whose source
										// is HR.EMPLOYEES of type T gives "HR.EMP_SYN(S) ->
										// HR.EMPLOYEES(T)"; when owner and name equal the source,
										// only the first part is kept.
										StringBuffer filterDesc = new StringBuffer();
										filterDesc.append(objectOwner);
										filterDesc.append(".");
										filterDesc.append(objectName);
										filterDesc.append("(");
										filterDesc.append(objectType);
										filterDesc.append(")");
										if (!objectOwner.equals(sourceOwner)
												|| !objectName.equals(sourceName)) {
											filterDesc.append(" -> ");
											filterDesc.append(sourceOwner);
											filterDesc.append(".");
											filterDesc.append(sourceName);
											filterDesc.append("(");
											filterDesc.append(sourceType);
											filterDesc.append(")");
										}
										paramMap.put("__FILTER_LABEL__", filterDesc.toString());
										// From here on, the follow-on action targets the source
										// object, not the name the caller supplied.
										paramMap.put("__SCHEMA__", sourceOwner);
										paramMap.put("__NAME__", sourceName);

										ObjectGeneralAction objectGeneralAction 
												= new ObjectGeneralAction();
										objectGeneralAction.setConnectionKey(connectionKey);
										objectGeneralAction.setConnection(connection);
										objectGeneralAction.setParameterMap(paramMap);

										// Id and SQL id depend on the kind first and then on the
										// source type, compared ignoring case. Kinds 1, 4, 5, 6
										// and 7 match single letters, with kind 1 on ZOS accepting
										// only T and V. Kinds 3 and 8 match full words such as
										// TABLE or MATERIALIZED VIEW. For example, kind 1 without
										// ZOS and type "i" gives LUW.catalog.object.Index and
										// LUW.catalog.object.sql.Index, while an unmatched type
										// leaves both unset.
										if (connInfo.getKindOfDB() == 1) {
											if (connInfo.isConnectedToZOS()) {
												if (sourceType.equalsIgnoreCase("T")) {
													objectGeneralAction.setId(
															"ZOS.catalog.object.Table");
													objectGeneralAction.setSqlId(
															"ZOS.catalog.object.sql.Table");
												} else if (sourceType.equalsIgnoreCase("V")) {
													objectGeneralAction.setId(
															"ZOS.catalog.object.View");
													objectGeneralAction.setSqlId(
															"ZOS.catalog.object.sql.View");
												}
											} else {
												if (sourceType.equalsIgnoreCase("T")) {
													objectGeneralAction.setId(
															"LUW.catalog.object.Table");
													objectGeneralAction.setSqlId(
															"LUW.catalog.object.sql.Table");
												} else if (sourceType.equalsIgnoreCase("V")) {
													objectGeneralAction.setId(
															"LUW.catalog.object.View");
													objectGeneralAction.setSqlId(
															"LUW.catalog.object.sql.View");
												} else if (sourceType.equalsIgnoreCase("I")) {
													objectGeneralAction.setId(
															"LUW.catalog.object.Index");
													objectGeneralAction.setSqlId(
															"LUW.catalog.object.sql.Index");
												}
											}
										} else if (connInfo.getKindOfDB() == 3) {
											if (sourceType.equalsIgnoreCase("TABLE")) {
												objectGeneralAction.setId(
														"ORA.catalog.object.Table");
												objectGeneralAction.setSqlId(
														"ORA.catalog.object.sql.Table");
											} else if (sourceType.equalsIgnoreCase("VIEW")) {
												objectGeneralAction.setId(
														"ORA.catalog.object.View");
												objectGeneralAction.setSqlId(
														"ORA.catalog.object.sql.View");
											} else if (sourceType.equalsIgnoreCase("MATERIALIZED VIEW")) {
												objectGeneralAction.setId(
														"ORA.catalog.object.MView");
												objectGeneralAction.setSqlId(
														"ORA.catalog.object.sql.MView");
											} else if (sourceType.equalsIgnoreCase("INDEX")) {
												objectGeneralAction.setId(
														"ORA.catalog.object.Index");
												objectGeneralAction.setSqlId(
														"ORA.catalog.object.sql.Index");
											} else if (sourceType.equalsIgnoreCase("SEQUENCE")) {
												objectGeneralAction.setId(
														"ORA.catalog.object.Sequence");
												objectGeneralAction.setSqlId(
														"ORA.catalog.object.sql.Sequence");
											} else if (sourceType.equalsIgnoreCase("FUNCTION")) {
												objectGeneralAction.setId(
														"ORA.catalog.object.Function");
												objectGeneralAction.setSqlId(
														"ORA.catalog.object.sql.Function");
											} else if (sourceType.equalsIgnoreCase("PROCEDURE")) {
												objectGeneralAction.setId(
														"ORA.catalog.object.Procedure");
												objectGeneralAction.setSqlId(
														"ORA.catalog.object.sql.Procedure");
											} else if (sourceType.equalsIgnoreCase("PACKAGE")) {
												objectGeneralAction.setId(
														"ORA.catalog.object.Package");
												objectGeneralAction.setSqlId(
														"ORA.catalog.object.sql.Package");
											} else if (sourceType.equalsIgnoreCase("TRIGGER")) {
												objectGeneralAction.setId(
														"ORA.catalog.object.Trigger");
												objectGeneralAction.setSqlId(
														"ORA.catalog.object.sql.Trigger");
											}
										} else if (connInfo.getKindOfDB() == 4) {
											if (sourceType.equalsIgnoreCase("T")) {
												objectGeneralAction.setId(
														"MYSQL.catalog.object.Table");
												objectGeneralAction.setSqlId(
														"MYSQL.catalog.object.sql.Table");
											} else if (sourceType.equalsIgnoreCase("V")) {
												objectGeneralAction.setId(
														"MYSQL.catalog.object.View");
												objectGeneralAction.setSqlId(
														"MYSQL.catalog.object.sql.View");
											} else if (sourceType.equalsIgnoreCase("I")) {
												objectGeneralAction.setId(
														"MYSQL.catalog.object.Index");
												objectGeneralAction.setSqlId(
														"MYSQL.catalog.object.sql.Index");
											}
										} else if (connInfo.getKindOfDB() == 5) {
											if (sourceType.equalsIgnoreCase("T")) {
												objectGeneralAction.setId(
														"MARIADB.catalog.object.Table");
												objectGeneralAction.setSqlId(
														"MARIADB.catalog.object.sql.Table");
											} else if (sourceType.equalsIgnoreCase("V")) {
												objectGeneralAction.setId(
														"MARIADB.catalog.object.View");
												objectGeneralAction.setSqlId(
														"MARIADB.catalog.object.sql.View");
											} else if (sourceType.equalsIgnoreCase("I")) {
												objectGeneralAction.setId(
														"MARIADB.catalog.object.Index");
												objectGeneralAction.setSqlId(
														"MARIADB.catalog.object.sql.Index");
											}
										} else if (connInfo.getKindOfDB() == 6) {
											if (sourceType.equalsIgnoreCase("T")) {
												objectGeneralAction.setId(
														"POSTGRES.catalog.object.Table");
												objectGeneralAction.setSqlId(
														"POSTGRES.catalog.object.sql.Table");
											} else if (sourceType.equalsIgnoreCase("V")) {
												objectGeneralAction.setId(
														"POSTGRES.catalog.object.View");
												objectGeneralAction.setSqlId(
														"POSTGRES.catalog.object.sql.View");
											} else if (sourceType.equalsIgnoreCase("I")) {
												objectGeneralAction.setId(
														"POSTGRES.catalog.object.Index");
												objectGeneralAction.setSqlId(
														"POSTGRES.catalog.object.sql.Index");
											}
										} else if (connInfo.getKindOfDB() == 7) {
											if (sourceType.equalsIgnoreCase("T")) {
												objectGeneralAction.setId(
														"MSSQL.catalog.object.Table");
												objectGeneralAction.setSqlId(
														"MSSQL.catalog.object.sql.Table");
											} else if (sourceType.equalsIgnoreCase("V")) {
												objectGeneralAction.setId(
														"MSSQL.catalog.object.View");
												objectGeneralAction.setSqlId(
														"MSSQL.catalog.object.sql.View");
											} else if (sourceType.equalsIgnoreCase("I")) {
												objectGeneralAction.setId(
														"MSSQL.catalog.object.Index");
												objectGeneralAction.setSqlId(
														"MSSQL.catalog.object.sql.Index");
											}
										} else if (connInfo.getKindOfDB() == 8) {
											if (sourceType.equalsIgnoreCase("TABLE")) {
												objectGeneralAction.setId(
														"TIBERO.catalog.object.Table");
												objectGeneralAction.setSqlId(
														"TIBERO.catalog.object.sql.Table");
											} else if (sourceType.equalsIgnoreCase("VIEW")) {
												objectGeneralAction.setId(
														"TIBERO.catalog.object.View");
												objectGeneralAction.setSqlId(
														"TIBERO.catalog.object.sql.View");
											} else if (sourceType.equalsIgnoreCase("MATERIALIZED VIEW")) {
												objectGeneralAction.setId(
														"TIBERO.catalog.object.MView");
												objectGeneralAction.setSqlId(
														"TIBERO.catalog.object.sql.MView");
											} else if (sourceType.equalsIgnoreCase("INDEX")) {
												objectGeneralAction.setId(
														"TIBERO.catalog.object.Index");
												objectGeneralAction.setSqlId(
														"TIBERO.catalog.object.sql.Index");
											} else if (sourceType.equalsIgnoreCase("SEQUENCE")) {
												objectGeneralAction.setId(
														"TIBERO.catalog.object.Sequence");
												objectGeneralAction.setSqlId(
														"TIBERO.catalog.object.sql.Sequence");
											} else if (sourceType.equalsIgnoreCase("FUNCTION")) {
												objectGeneralAction.setId(
														"TIBERO.catalog.object.Function");
												objectGeneralAction.setSqlId(
														"TIBERO.catalog.object.sql.Function");
											} else if (sourceType.equalsIgnoreCase("PROCEDURE")) {
												objectGeneralAction.setId(
														"TIBERO.catalog.object.Procedure");
												objectGeneralAction.setSqlId(
														"TIBERO.catalog.object.sql.Procedure");
											} else if (sourceType.equalsIgnoreCase("PACKAGE")) {
												objectGeneralAction.setId(
														"TIBERO.catalog.object.Package");
												objectGeneralAction.setSqlId(
														"TIBERO.catalog.object.sql.Package");
											} else if (sourceType.equalsIgnoreCase("TRIGGER")) {
												objectGeneralAction.setId(
														"TIBERO.catalog.object.Trigger");
												objectGeneralAction.setSqlId(
														"TIBERO.catalog.object.sql.Trigger");
											}
										}

										// Popup menus are looked up by connection key and the id
										// chosen just above, so this step has to follow the id
										// selection.
										objectGeneralAction.setPopupInfo(
									    		NavigationPopupMenus.getPopupInfo(
									    				objectGeneralAction.getConnectionKey()
												    	, objectGeneralAction.getId()));

										// The caller's target receives the results of this
										// follow-on action, not those of the lookup.
										objectGeneralAction.setTarget(target);
										try {
											// Started on another thread from inside the callback;
											// a dispatch failure is only printed.
											ThreadDispatcher.async(objectGeneralAction, "ObjectGeneralAction");
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					}
				}
			});
			
			try {
				// The lookup runs asynchronously, so run returns at once and everything after it
				// happens in the callback above.
				ThreadDispatcher.async(action, "Request Object General");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			// Exceptions thrown while setting up the lookup, such as while getting the connection
			// or its session, are shown in an error dialog on the display thread, and only when a
			// target has been set.
			final SqlResult result = new SqlResult();
			result.setException(e);
			if (target != null) {
				pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(
						new Runnable() {
							public void run() {
								MessageDialog.openError(
										pluginInstance.getPluginWindow().getShell()
										, NLS_Constants.DIALOG_Internal_Error
										, result.getException().getMessage());
							}
						});
			}
		}
	}
	
	public String getObjectOwner() {
		return objectOwner;
	}

	/**
	 * During run, a blank owner on a kind 1 connection is replaced with the workspace schema, so
	 * getObjectOwner may afterwards return that schema.
	 */
	public void setObjectOwner(String objectOwner) {
		this.objectOwner = objectOwner;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	/**
	 * Set this to run the lookup and the follow-on action on a specific connection instead of the
	 * catalog connection.
	 */
	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public String getConnectionKey() {
		return connectionKey;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}
}
