/*
 * Runs a mapped SQL query on the session's current connection and delivers the rows, or the
 * failure, to a receiver asynchronously. run checks out the connection, executes the query,
 * commits or rolls back, and always checks the connection back in. Query failures travel inside
 * the SqlResult, while failures outside that block open an error dialog. Progress is started
 * before the work and always marked done.
 */
package org.zendarex.angelus.product.core.sql;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.eclipse.swt.widgets.Display;

public class IBatisSqlActionForNoneUI extends IBatisSqlAction {

	public void run() {
		// Returns quietly, with no progress or callback.
		if ( this.connectionKey == null || this.sqlMapSession == null ) {
			return;
		}

		WorkbenchManager wmanager = WorkbenchManager.getInstance();
		CatalogConnectionBase connectionBase = wmanager.getConnectionInfo( this.connectionKey );
		if ( connectionBase == null ) {
			return;
		}
		
		String sqlId = super.getSqlId();
		Connection con = null;

		try {
			wmanager.startProgress( this, (this.taskName == null) ? Messages2.DEFAULT_TASK_NAME  + "..." : this.taskName );

			// Declared final so the anonymous Runnable below can capture it.
			final SqlResult threadSafeResult = new SqlResult();
			
			HashMap bindParameter = super.getParameterMap();
			connectionBase.withDefaultParameters( bindParameter );

			long tstamp=System.currentTimeMillis(); 

			con = this.sqlMapSession.getCurrentConnection();
			try {		
				connectionBase.checkOut( con );
				
				long ts1 = System.currentTimeMillis();

				List resultData = getQueryResult( this.sqlMapSession, sqlId, bindParameter );

				long ts2 = System.currentTimeMillis();
				threadSafeResult.setData( resultData );
				long ts3 = System.currentTimeMillis();
				System.out.println("iBatisSqlAction (33333:" + sqlId + ":" + (ts2-ts1) + ":" + (ts3-ts2) + ")");

				con.commit();
			} catch ( Exception ex ) {
				try {
					con.rollback();
				} catch( Exception xx) {}
				threadSafeResult.setException( ex );
			} finally {
				// Runs on success and failure alike, so the checked-out connection is always
				// returned.
				connectionBase.checkIn( con );
				long tstamp_end=System.currentTimeMillis(); 
				System.out.println("iBatisSqlAction (" + sqlId + ":" + (tstamp_end-tstamp) + ")");
			}

			// With no target, the result and any stored exception are discarded.
			if ( this.target != null ) {
				ThreadDispatcher.async(new Runnable() {
					public void run() {
						target.receive(self, threadSafeResult);
					}
				}, this.taskName );
			}
		} catch ( Exception ex ) {
			MessageDialog.openError(Display.getDefault().getActiveShell(), Messages2.ERROR_TITLE, ex);
		} finally {
			wmanager.doneProgress(this);
		}
	}
}
