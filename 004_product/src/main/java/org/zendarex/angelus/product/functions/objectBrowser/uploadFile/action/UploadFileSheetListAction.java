/*
 * Lists the table names that a caller-supplied JDBC connection exposes, on a worker thread, and
 * hands them to an IUploadFileTarget on the UI thread. setConn must be called before run. cancel
 * sets a volatile flag that stops the reading loop and suppresses delivery.
 */
package org.zendarex.angelus.product.functions.objectBrowser.uploadFile.action;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.develop.framework.common.interfaces.ICancelable;

public class UploadFileSheetListAction implements Runnable, ICancelable {
	private Connection conn = null;
	private Statement stmt = null;
	private ResultSet resultSet = null;
	private List sheetList = null;
	private volatile boolean canceled = false;
	public IUploadFileTarget target = null;
	public UploadFileSheetListAction self = null;
	
	public UploadFileSheetListAction(){
		self = this;
	}
	
	public void run() {
		canceled = false;
		if(conn != null){
			try {
				stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
				// Null catalog and schema with the pattern "%" match every table; column 3 of
				// getTables is the table name.
				resultSet = conn.getMetaData().getTables(null, null, "%", null);
				if(resultSet != null){
					sheetList = new ArrayList();
					while(!canceled && resultSet.next()){
						String sheetName = resultSet.getString(3);
						sheetList.add(sheetName);
					}
				}
				// A cancel during reading suppresses delivery even though some names were
				// collected; a SQLException also leaves the target uncalled.
				if(this.target != null && !canceled){
					PluginInstance pluginInstance = PluginInstance.getInstance();
					pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
						public void run() {
							target.receive(self, sheetList);
						}
					});
				}
			}catch (SQLException e) {
				e.printStackTrace();
			}finally{
				
				// Only the result set and statement are closed; the connection stays open for
				// whoever passed it in.
				try {
					if(resultSet != null){
						resultSet.close();
					}
					if(stmt != null){
						stmt.close();
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void cancel() {
		canceled = true;
    	try {
			if(stmt != null){
				stmt.cancel();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void setConn(Connection conn){
		this.conn = conn;
	}
	
	public void setTarget(IUploadFileTarget target) {
		this.target = target;
	}

}
