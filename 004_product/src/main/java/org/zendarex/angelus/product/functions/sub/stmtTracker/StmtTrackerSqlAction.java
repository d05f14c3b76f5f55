/*
 * Runs one insert through an iBATIS SqlMapSession on a connection's statement-audit connection and
 * reports back. run checks out the audit connection, inserts, commits and checks the connection
 * back in. It then posts target.receive with the SqlResult to the workbench display thread. Start
 * and end times bracket the insert and commit for getElapsed.
 */
package org.zendarex.angelus.product.functions.sub.stmtTracker;

import com.ibatis.common.jdbc.exception.NestedSQLException;
import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.IStmtAuditConnectionInfo;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;
import org.eclipse.swt.widgets.Display;

/**
 * StmtTracker 구문 저장용 SqlAction
 */
public class StmtTrackerSqlAction extends SqlAction implements ICancelable{

	/**
	 * Receiver of the result; when null, run performs the insert but sends no callback.
	 */
	private ISqlActionTarget target = null;
	private Exception exception = null;
	
	private ISqlAction self = null;
	private SqlResult result = null;
	
	private PluginInstance pluginInstance = PluginInstance.getInstance(); 	
	private PreparedStatement prepareStmt = null;
	private long startTime = 0;
	protected long endTime = 0;
	
	public StmtTrackerSqlAction() {
		super();
		// Kept so the anonymous Runnable in run can pass this action, not itself, to receive.
		self = this;		
	}
		
	@Override
	public void run() {
		// With no key, or connection info that lacks an audit connection, run returns before any
		// progress or callback.
		if( connectionKey == null ) return;
		
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
		if( connInfo == null || ! (connInfo instanceof IStmtAuditConnectionInfo) ){
			return;
		}
		
		
		IStmtAuditConnectionInfo connInfoAudit = (IStmtAuditConnectionInfo)connInfo;
		
		try {
			
			// Paired with doneProgress in the outer finally, so progress ends even when the audit
			// connection fails.
			pluginInstance.startProgress(this, "SQL...");
						
			Connection conn = connInfoAudit.getStmtAuditConnection();
			
			// 질의 수행
			try {
				
				result = new SqlResult();
				
				// Checked out before the session is built and checked in by the finally below,
				// even if insert or commit throws.
				connInfo.checkOut(conn);
				SqlMapSession sqlMapSession = connInfoAudit.getStmtAuditSqlMapSession(conn);
				
				startTime = System.currentTimeMillis();
				
				
				HashMap param = getParameterMap();

				// insert 처리
				Object list = insertExecute(sqlMapSession, getSqlId(), param);
	
				
				result.setData(list);
				// 오류가 돌았다면 반드시 정리하고 넘어간다.
				if( result.isException() ){
					exception = result.getException();
				}
				// The insert is committed explicitly before the connection goes back.
				conn.commit();
			} catch(Exception e){
				e.printStackTrace();
				// Errors are stored in result rather than rethrown, so the target still receives
				// them.
				result.setException(e);
			} finally {
				// 종료 시각 기록 후 Connection 반환
				endTime = System.currentTimeMillis();					
				connInfo.checkIn(conn);
			}   			

			if( target != null ){
				
				// receive runs later on the display thread; it reads the result field, not a copy.
				PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable(){
					@Override
					public void run() {
						long st = System.currentTimeMillis();
						target.receive(self, result);
						long ed = System.currentTimeMillis();
						
						System.err.println("####target.receive Elapsed(" + (ed -st) + ")");
					}					
				});
			}
			
		} catch (SQLException e) {
			// The inner catch handles everything from checkOut on, so only earlier SQLExceptions
			// such as getStmtAuditConnection failures reach this dialog.
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Exception", e);
		}finally{
			pluginInstance.doneProgress(this);
		}
	}

	
	@SuppressWarnings("deprecation")
	private Object insertExecute(SqlMapSession sqlMapSession,String sqlId,HashMap paramMap)throws SQLException{
		
		Object result = null;
		try {
							
			result = sqlMapSession.insert(sqlId, paramMap);

		} catch(NestedSQLException e){
			// The iBATIS wrapper is rethrown as is for internal licenses; otherwise a plain
			// SQLException keeps only the cause's message.
			if( pluginInstance.getLicenseInfo().isInternal() ) throw e;
			throw new SQLException(e.getCause().getMessage());
		} catch (Exception e) {
			// Other exceptions are printed and null is returned as the insert result.
			e.printStackTrace();
		}
		
		return result;
	}
		
	///////////////////// Cancel interface Implementation ///////////////
	
	@Override
	public void cancel() {
		if( prepareStmt != null ){
			try {
				prepareStmt.cancel();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	////////////////////////////////////////////////////////////////////
	@Override
	public void setTarget(ISqlActionTarget target){
		this.target = target;
	}	
	
	public ISqlActionTarget getTarget(){
		return this.target;
	}

	public boolean isException(){
		if( exception != null ){
			return true;
		}
		return false;
	}
	public Exception getException(){
		return this.exception;
	}

	public boolean isAddResult(){
		// False only when nothing failed and the result holds no rows.
		if( exception == null && result.getRows() == null ){
			return false;
		} 
		return true;
	}

		
	public long getStartTime() {
		return startTime;
	}
	
	public long getEndTime() {
		return endTime;
	}
	
	public long getElapsed(){
		// Stays 0 if run returned before the insert step, since neither time was set.
		return endTime-startTime;
	}
}
