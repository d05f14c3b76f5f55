/*
 * Applies one insert, update or delete from a ShowDataModifyModel on a new connection opened with
 * the model's own user and password. The connection runs at READ COMMITTED with auto-commit off.
 * Column types are loaded before any statement runs, and for an update or delete the key must
 * first match exactly one row. The connection is handed to resetConnection in finally whenever one
 * was obtained.
 */
package org.zendarex.angelus.product.functions.objectBrowser.showdata.process;

import java.sql.Connection;
import java.util.List;
import java.util.Properties;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.showdata.exception.ShowDataUpdateException;
import org.zendarex.angelus.product.functions.objectBrowser.showdata.model.ShowDataModifyModel;
import org.zendarex.develop.framework.util.Utils;

public class ShowDataUpdateProecss {
	
	public static void process(ShowDataModifyModel model) throws Exception
	{
		String user = model.getAID();
		String password = model.getAPWD();
		Utils.getLocalIP();
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(model.getConnectionKey());

		Connection con = null;
		Properties prop = new Properties();
		prop.put("user", user);
		prop.put("password", password);

		// Kind 3 also gets a logon role when the model has one, plus two fetch properties.
		if(connInfo.getKindOfDB() == 3)
		{
			String role = model.getRole();
			if ( ! (role == null) )
			{
				prop.put("internal_logon", role);
			}
			prop.put("defaultRowPrefetch", "200");
			prop.put("useFetchSizeWithLongColumn", "true");
		}
		con = connInfo.getConnection(prop);
		try
		{
			con.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			con.setAutoCommit(false);
			RunSQL runSql = new RunSQL(model);
			// Must come before any query, since RunSQL's WHERE and binding code reads the types it
			// loads.
			runSql.getTableColumnTypes(con);
			if (model.getModifyMode() == ShowDataModifyModel.MODE_INSERT)
			{
				runSql.insertQuery(con);
			}
			// update / delete  
			else
			{
				List updatedData = runSql.selectQuery(con, model.getObjectSchema() + "." + model.getObjectName());
				int rowCnt = updatedData.size();
				// Zero or several matching rows abort with ShowDataUpdateException before anything
				// is changed.
				if (rowCnt != 1)
				{
					if (rowCnt == 0 ){
				    	throw new ShowDataUpdateException("Can't found a row of apply.");
				    }
					else {
				    	throw new ShowDataUpdateException("Found multiple rows target of apply.");
				    }
				}
				else{
					if (model.getModifyMode() == ShowDataModifyModel.MODE_UPDATE)
					{
						runSql.updateQuery(con);
					}
					else if (model.getModifyMode() == ShowDataModifyModel.MODE_DELETE)
					{
						runSql.deleteQuery(con);
					}

				}
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if ( con != null)
			{
				connInfo.resetConnection(con);
			}
		}
		
		
		
	}
}
