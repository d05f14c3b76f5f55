/*
 * Collects data-skew information for a table over the catalog connection and delivers it to the
 * registered target. It first runs a named SqlMap query and stores the first column of its first
 * row in the action's parameter map under "__BEFORE_RESULT__". It then runs the disparity and list
 * queries with getParameterMap() and collects both results keyed by query id. That first query
 * must come before the other two. After a commit the results go to target on the UI thread; on
 * failure the connection is rolled back and an internal-error dialog is queued.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions.db2.luw;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;

public class SkewCheckAction extends SqlAction implements IReflect
{
	private ISqlActionTarget target = null;

	private ConnectionInfo connInfo = null;
	/**
	 * Inside the anonymous Runnable, this refers to the Runnable, so this reference lets it pass
	 * the action itself to target.receive.
	 */
	private SkewCheckAction self = null;

	public SkewCheckAction()
	{
		this.self = this;
	}

	public void run()
	{

		if (connectionKey != null)
		{
			PluginInstance pluginInstance = PluginInstance.getInstance();

			connInfo = pluginInstance.getConnectionInfo(connectionKey);

			if (connInfo != null)
			{
				// Only catalog-capable connection info can supply the connection and SqlMap
				// session, so other kinds are skipped without feedback.
				if (connInfo instanceof ICatalogConnectionInfo)
				{
					try
					{

						Connection conn = ((ICatalogConnectionInfo) connInfo)
								.getCatalogConnection();

						try
						{
							pluginInstance.startProgress(this,
									NLS_Constants.PROGRESS_Get_Skew_Check_Info
											+ "...");

							connInfo.checkOut(conn);

							// add param into param map

							String sqlid = "LUW.catalog.object.sql.Table.detail.Skew.SelectionColName";

							addParamForSkewChk(sqlid, conn);

							// Final so the Runnable can hand it over; keys are the query ids set
							// just below.
							final HashMap<String, SqlResult> resultHM = new HashMap<String, SqlResult>();

							sqlid = "LUW.catalog.object.sql.Table.detail.SkewDisparity";

							SqlResult result = executeSql(sqlid, conn);
							resultHM.put(sqlid, result);

							sqlid = "LUW.catalog.object.sql.Table.detail.SkewList";

							result = executeSql(sqlid, conn);
							resultHM.put(sqlid, result);

							// Ends the read transaction before the connection is checked back in.
							conn.commit();

							// With no target registered the collected results are discarded.
							if (target != null)
							{
								pluginInstance.getPluginWindow().getWorkbench()
										.getDisplay().asyncExec(new Runnable()
										{
											public void run()
											{
												target.receive(self, resultHM);
											}
										});
							}

						}
						catch (final Exception exception)
						{
							try
							{
								conn.rollback();
							}
							catch (SQLException e)
							{
							}

							pluginInstance.getPluginWindow().getWorkbench()
									.getDisplay().asyncExec(new Runnable()
									{
										public void run()
										{
											MessageDialog
													.openError(
															PluginInstance
																	.getInstance()
																	.getPluginWindow()
																	.getShell(),
															NLS_Constants.DIALOG_Internal_Error,
															exception);
										}
									});
						}
						finally
						{
							// Runs after both success and failure, returning the connection and
							// closing the progress indicator.
							connInfo.checkIn(conn);
							pluginInstance.doneProgress(this);
						}
					}
					catch (Exception e)
					{

					}
				}
			}
		}
	}

	
	/**
	 * Runs the named iBATIS statement through queryForList with the action's parameter map and
	 * wraps the row list in a SqlResult. It returns null when the connection info is not
	 * catalog-capable; exceptions propagate to run.
	 */
	private SqlResult executeSql(String sqlid, Connection conn)
			throws Exception
	{
		SqlResult result = null;
		
		try
		{
			HashMap paramMap = getParameterMap();
			ConnectionInfo connInfo = PluginInstance.getInstance()
					.getConnectionInfo(connectionKey);
			if (connInfo instanceof ICatalogConnectionInfo)
			{
				SqlMapSession sqlMapSession = ((ICatalogConnectionInfo) connInfo)
						.getCatalogSqlMapSession(((ICatalogConnectionInfo) connInfo).getCatalogConnection());

				List resultList = sqlMapSession.queryForList(sqlid, paramMap);

				result = new SqlResult();
				result.setData(resultList);

			}
		}
		catch (Exception e)
		{
			throw e;
		}
		return result;
	}
	
	
	/**
	 * Each row is read as a List of column values, and only column 0 of row 0 is kept, in
	 * parameterMap under "__BEFORE_RESULT__".
	 */
	private void addParamForSkewChk(String sqlid, Connection conn)
			throws Exception
	{
		SqlResult result = executeSql(sqlid, conn);

		Object value = ((List) result.getRows().get(0)).get(0);
		parameterMap.put("__BEFORE_RESULT__", value);
	}

	public ISqlActionTarget getTarget()
	{
		return target;
	}

	public void setTarget(ISqlActionTarget target)
	{
		this.target = target;

	}

}
