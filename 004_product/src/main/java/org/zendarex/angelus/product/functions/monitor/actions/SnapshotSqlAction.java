/*
 * Runs a named snapshot query through an iBATIS SqlMapSession on the snapshot connection of the
 * entry chosen by connectionKey. It delivers the resulting list to a target on the SWT display
 * thread. getParameterMap normalises the DBPARTITIONNUM value and adds the row limit. run then
 * adds the connected major version under __DB_VERSION__ before querying. The connection is checked
 * out, queried and committed, or rolled back on failure, then checked back in, with a progress
 * display around the work. Query errors are stored in the SqlResult for the target; failures
 * before the query starts are shown in an error dialog instead.
 */
package org.zendarex.angelus.product.functions.monitor.actions;

import com.ibatis.common.jdbc.exception.NestedSQLException;
import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.DB2ConnectionInfo;
import org.zendarex.angelus.product.core.info.ISnapshotConnectionInfo;
import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;
import org.eclipse.swt.graphics.Image;

public class SnapshotSqlAction extends SqlAction implements IReflect 
{
	private WorkbenchManager pluginInstance = null;
	
	/**
	 * Lets the anonymous Runnable in run hand this action to target.receive.
	 */
	private SnapshotSqlAction self = null;

    /**
     * 実行結果にアクセスするための実装
     */
	private ISqlActionTarget target = null;
	
	/**
	 * Only stored and returned through the accessors; run does not read it.
	 */
	private Image image = null;
	
	/**
	 * Default limit of 100 rows; getParameterMap sends it as __ROWCNT__ only while it is above
	 * zero.
	 */
	private int rowCnt = 100;
	
	public SnapshotSqlAction()
	{
		super();
		
		pluginInstance = WorkbenchManager.getInstance();
		
		self = this;
	}
	
	/**
	 * A NestedSQLException is rethrown as a plain SQLException that carries only its cause's
	 * message, or rethrown whole for an internal licence. Any other exception is printed and null is
	 * returned.
	 */
	private List queryList(SqlMapSession session, String sqlId, HashMap parameterMap) throws SQLException
	{
		List queryResult = null;

		try {
			queryResult = session.queryForList(sqlId, parameterMap);
		} catch (NestedSQLException nste) {
			if (!pluginInstance.getInterfaceHandler().isInternal()) {
				throw new SQLException(nste.getCause().getMessage());
			} else {
				throw nste;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		// Null when a non-nested exception was printed and swallowed, so the caller then stores
		// null as the result data.
		return queryResult;
	}

	public void run()
	{
		CatalogConnectionBase con = null;

		// Without a key or a matching connection entry nothing runs and the target is not
		// notified.
		if (connectionKey != null) {
        	con = pluginInstance.getConnectionInfo(connectionKey);
        	if (con != null) {
        		String sqlId = super.getSqlId();

				try {
					// 実行結果格納用インスタンス 
					SqlResult result = new SqlResult();

					if (result != null) {
						HashMap parameterMap = getParameterMap();
						// Put after getParameterMap, so any caller-supplied __DB_VERSION__ is
						// replaced by the connected major version.
						parameterMap.put("__DB_VERSION__", con.getConnectedMajorVersion());

						// SQL実行の主体となるConnection取得
						Connection connection = ((ISnapshotConnectionInfo) con).getSnapshotConnection();
						
						// スナップショットデータ取得 
						try {
				    		// Progress is started before checkOut, and the finally block both
				    		// checks the connection in and ends the progress, so neither is left
				    		// open on failure.
				    		pluginInstance.startProgress(this, Messages2.snapshotProgress + "...");
				    		
				    		// Connection処理開始 
							con.checkOut(connection);
							
							// クエリ実行
							result.setData(queryList(((ISnapshotConnectionInfo) con).getSnapshotSqlMapSession(connection), sqlId, parameterMap));
							
							// データベースの変更を確定させる 
							connection.commit();
							
						} catch (Exception exception) {
				    		// The exception goes into the result rather than a dialog, so the
				    		// target receives it in place of data.
				    		result.setException(exception);
							try {
								connection.rollback();
							} catch (SQLException sqle) {
							}
						} finally {
							con.checkIn(connection);
				    		pluginInstance.doneProgress(this);
						}
						
						//	終了処理
				    	if (target != null) {
				    		// Queued on the UI thread; the target gets the result whether it holds
				    		// data or an exception.
				    		pluginInstance.getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
				    			public void run() {
				    				target.receive(self, result);
				    			}
				    		});
				    	}
					}
				} catch (final Exception e) {
	        		// Reached only by failures outside the inner try, such as getting the
	        		// parameter map or the snapshot connection; these open an error dialog and the
	        		// target is never notified.
	        		pluginInstance.getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
	        			public void run() {
	                        MessageDialog.openError(pluginInstance.getWorkbenchWindow().getShell(), Messages2.errorTitle, e);
	            		}
	        		});
				}
        	}
        }
	}

	/**
     * オーバライドメソッド
     * 処理対象のデータベース情報を格納
     */
    public HashMap getParameterMap()
    {
        HashMap hashMap = null;

        hashMap = super.getParameterMap();
        if (hashMap == null) {
            hashMap = new HashMap();
        }

        // DBパーティション番号
        String dbpartitionnum = (String) hashMap.get("DBPARTITIONNUM");
        // For example, a missing value or "CURRENT" becomes "CURRENT DBPARTITIONNUM", and "ALL"
        // removes the key. "GLOBAL", or a blank value such as "  ", becomes "-2". Any other value,
        // such as "3", is passed on unchanged.
        if (dbpartitionnum == null || dbpartitionnum.equals("CURRENT")) {
            hashMap.put("DBPARTITIONNUM", "CURRENT DBPARTITIONNUM");
        } else if (dbpartitionnum.equals("ALL")) {
            hashMap.remove("DBPARTITIONNUM");
        } else if (dbpartitionnum.equals("GLOBAL") || dbpartitionnum.trim().length() == 0) {
            hashMap.put("DBPARTITIONNUM", "-2");
        }

        int rowcnt = getRowCnt();        
        // With rowCnt 100 the map gets __ROWCNT__ = 100; with 0 or a negative count the key is
        // removed so no limit is passed.
        if (rowcnt > 0) {
            hashMap.put("__ROWCNT__", rowcnt);
        } else {
            hashMap.remove("__ROWCNT__");
        }
        
        return hashMap;
    }

	public ISqlActionTarget getTarget()
	{
		return this.target;
	}

    public void setTarget(ISqlActionTarget target)
    {
    	this.target = target;
    }

    public void setImage(Image image)
    {
   		this.image = image;
    }

    public Image getImage()
    {
    	return this.image;
    }

    public int getRowCnt()
    {
    	return this.rowCnt;
    }

    public void setRowCnt(int rowCnt)
    {
    	this.rowCnt = rowCnt;
    }

    public String getDefaultDBpartitionNum()
	{
    	// Always returns null.
    	return null;
	}

	/**
	 * Casts the connection entry to DB2ConnectionInfo, so a connection of another kind throws
	 * ClassCastException; the given target is passed on, not this action's target field.
	 */
	public void getDbpartitionNumList(ISqlActionTarget target)
	{
        ((DB2ConnectionInfo) WorkbenchManager.getInstance().getConnectionInfo(connectionKey)).getAuxInfo().loadPartitionNumber(target);
	}
}
