/*
 * Splits a semicolon-separated batch of SQL text and runs each statement in turn on a checked-out
 * catalog connection, committing after every statement that succeeds. At the first failing
 * statement it rolls back, stops the loop and queues an error dialog. If no statement failed it
 * queues an information dialog instead. executeQuery turns each outcome (result set, update count
 * or SQLException) into a ResultSetSqlResult, so run can branch on isException() rather than
 * catching. setSqls and setConnectionKey must be called before run; progress is started before
 * checkout and ended in the outer finally on every path.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions.db2.luw;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.ResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;
import org.zendarex.develop.plugin.utils.sql.SQLReconstruct;
import org.eclipse.swt.widgets.Display;

public class GrantActionLUW extends SqlAction implements IReflect
{

	
	private String sqls = null;

	private String connectionKey = null;

	private ISqlActionTarget target = null;

	private PreparedStatement pstmt = null;

	private PluginInstance pluginInstance = PluginInstance.getInstance();
	private boolean isFail =false;	
	
	public void run()
	{

		if (sqls != null && sqls.length() > 0)
		{
			// isFail is a field that outlives one run, so it is reset here; otherwise a failure in
			// an earlier run would suppress the success dialog of this one.
			isFail =false;	
			SQLReconstruct recon = new SQLReconstruct(sqls, ";");

			int cnt = recon.getSqlSize();

			if (cnt > 0)
			{
				ConnectionInfo connInfo = pluginInstance
						.getConnectionInfo(connectionKey);
				try
				{
					Connection conn = connInfo.getCatalogConnection();
					pluginInstance.startProgress(this,
							NLS_Constants.PROGRESS_Executing + "...");
					try
					{

						connInfo.checkOut(conn);
						for (int i = 0; i < recon.getSqlSize(); i++)
						{

							String sql = recon.getSql(i).getSql();
							if (sql != null)
							{

								StringBuffer sb = new StringBuffer(sql.trim());

								// drop a leading '/' unless it opens a comment
								if (sb.length() > 0 && sb.charAt(0) == '/')
								{
									if (sb.length() > 1 && sb.charAt(1) != '*')
									{
										sb.deleteCharAt(0);
									}
								}

								sql = sb.toString();
							}

							// executeQuery executes nothing for null or empty text and returns a
							// fresh result object.
							final ResultSetSqlResult result = executeQuery(
									conn, sql);
							if (!result.isException())
							{
								// Each success is committed on its own, so when a later statement
								// fails the earlier grants stay applied and the rollback below
								// only affects the failing one.
								conn.commit();
							}
							else
							{
								isFail =true;
								try
								{
									conn.rollback();
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								
								// The dialog is posted with asyncExec so it opens on the UI
								// thread; result is final so the Runnable can read its message and
								// exception.
								pluginInstance.getPluginWindow().getWorkbench()
										.getDisplay().asyncExec(new Runnable()
										{
											public void run()
											{
												MessageDialog
														.openError(
																Display
																		.getDefault()
																		.getActiveShell(),
																NLS_Constants.LABEL_Error,
																NLS_Constants.MESSAGE_GRANT_STATEMENT_EXECUTING_WAS_FAIL,
																result
																		.getMessage(),
																result
																		.getException(),
																true);
											}
										});
								
								// Leaves the remaining statements unexecuted once one has failed.
								break;
							}
						}
						
						if(!isFail)
						{
							pluginInstance.getPluginWindow().getWorkbench()
							.getDisplay().asyncExec(new Runnable()
							{
								public void run()
								{
									MessageDialog
											.openInformation(
													Display
															.getDefault()
															.getActiveShell(),
													NLS_Constants.DIALOG_Information,
													NLS_Constants.MESSAGE_GRANT_STATEMENT_WAS_EXECUTED_SUCESSFULLY);
								}
							});
						}
					}
					catch (Exception e)
					{
						// An unexpected exception rolls back the open work, and the finally below
						// returns the connection whatever happens.
						conn.rollback();
					}
					finally
					{
						connInfo.checkIn(conn);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					pluginInstance.doneProgress(this);
				}
			}
		}

	}

	/**
	 * execute() handles both queries and non-queries. When it returns true the ResultSet is
	 * stored; otherwise the update count is stored, for example 0 for a GRANT. An SQLException is
	 * recorded in the result rather than thrown.
	 */
	private ResultSetSqlResult executeQuery(Connection conn, String sql)
	{

		ResultSetSqlResult result = new ResultSetSqlResult();

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		if (conn != null && sql != null && sql.length() > 0)
		{
			try
			{
				pstmt = conn.prepareStatement(sql);
				boolean isResult = pstmt.execute();
				if (isResult)
				{
					rs = pstmt.getResultSet();
					result.setData(rs);
				}
				else
				{
					int cnt = pstmt.getUpdateCount();
					result.setData(Integer.valueOf(cnt));
				}
			}
			catch (SQLException e)
			{
				result.setException(e);
			}
			finally
			{
				if (pstmt != null)
				{
					try
					{
						pstmt.close();
					}
					catch (SQLException e)
					{
						e.printStackTrace();
					}
				}
				if (rs != null)
				{
					try
					{
						rs.close();
					}
					catch (SQLException e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		return result;
	}

	/**
	 * Raw script text; run splits it on ';' into separate statements.
	 */
	public void setSqls(String sqls)
	{
		this.sqls = sqls;
	}

	public void setConnectionKey(String connectionKey)
	{
		this.connectionKey = connectionKey;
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
