/*
 * Runs one iBATIS delete, whose statement ID comes from getSqlId(), on the current connection of a
 * SqlMapSession. It hands the outcome to an optional ISqlActionTarget on the SWT UI thread.
 * connectionKey and a session from setSqlMapSession must be set before run(); setTaskName and
 * setTarget are optional.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.util.HashMap;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * 実行計画テーブルクリア アクション。
 * 
 */
public class DeletePlanTableAction extends SqlAction
{
    private static final long serialVersionUID = -3512591544337445902L;
  
    /** sqlAction */
	protected ISqlActionTarget target = null;
    /** sqlMapClient */
    protected SqlMapSession sqlMapSession = null;
    /** selfにアクセスする用 */
    private DeletePlanTableAction self = null;
    /** タスク名 */
    private String taskName = null;

    /**
     * コンストラクタ
     */
	public DeletePlanTableAction()
	{
		self = this;
	}
	
    /**
     * アクション実行定義。
     */
	public void run()
	{
		// A missing connection key, session or connection info ends run() silently, with no
		// progress, no result and no callback.
		if(connectionKey == null || sqlMapSession == null)
		{
			return;
		}

		final PluginInstance pluginInstance = PluginInstance.getInstance();
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
		if(connInfo == null)
		{
			return;
		}

		// DB別のキーを取得
		String sqlId = super.getSqlId();

		try
		{
	        // Progress is started inside the try so that the finally's doneProgress always
	        // balances it. A null task name falls back to the default query-execution text
	        // followed by "...".
	        pluginInstance.startProgress(this, (taskName == null) ? NLS_Constants.PROGRESS_Query_execution + "..." : taskName);

	        // 結果用オブジェクト生成
			final SqlResult result = new SqlResult();
			
			// パラメータマップを取得・引き継ぎ
  			HashMap paramMap = getParameterMap();
			// The connection info receives the action's parameter map before the delete, so
			// whatever it places there reaches the statement.
			connInfo.getParameterMap(paramMap);
  			
			Connection conn = sqlMapSession.getCurrentConnection();
  		
			try
			{
				connInfo.checkOut(conn);
				// A failing delete is caught and stored in the result rather than thrown, so the
				// target still gets its callback. checkIn in the finally pairs with checkOut
				// whatever happens.
				result.setData(sqlMapSession.delete(sqlId, paramMap));  			
			}
			catch (Exception e)
			{
				result.setException(e);
			}
			finally
			{
		        connInfo.checkIn(conn);
			}

			if(target != null)
			{
				// receive runs later on the UI thread. self is needed because this inside the
				// anonymous Runnable would be the Runnable, and result is final so it can be
				// captured.
				PlatformUI.getWorkbench().getDisplay().asyncExec(
                    new Runnable()
                    {
                        public void run()
                        {
                            target.receive(self, result);
                        }
                    }
                );
			}
		}
		catch(Exception e)
		{
			// Only failures outside the delete itself reach this dialog, such as those in progress
			// handling or parameter setup.
			MessageDialog.openError(Display.getDefault().getActiveShell(), NLS_Constants.DIALOG_Exception, e);
		}
		finally
		{
	        pluginInstance.doneProgress(this);            
		}
		
	}
	
	/**
	 * アクションターゲット設定。
	 * 
	 * @param sqlActionTarget
	 */
	public void setTarget(ISqlActionTarget sqlActionTarget)
	{
		this.target = sqlActionTarget;
	}
	
	/**
	 * アクションターゲットを取得する。
	 * 
	 * @return ISqlActionTarget
	 */
	public ISqlActionTarget getTarget()
	{
		return target;
	}
	
	/**
	 * sqlMapClient getter
	 * 
	 * @return sqlMapClient
	 */
	public SqlMapSession getSqlMapClient()
	{
		return sqlMapSession;
	}

	/**
	 * sqlMapSession setter
	 * 
	 * @param sqlMapClient
	 */
	public void setSqlMapSession(SqlMapSession sqlMapClient)
	{
		this.sqlMapSession = sqlMapClient;
	}

    /**
     * タスク名設定。
     * 
     * @param taskName タスク名
     */
    public void setTaskName(String taskName)
    {
        this.taskName = taskName;
    }
}
