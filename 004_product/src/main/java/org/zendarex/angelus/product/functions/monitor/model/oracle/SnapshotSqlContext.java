package org.zendarex.angelus.product.functions.monitor.model.oracle;

import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.functions.monitor.actions.SnapshotSqlAction;
import org.zendarex.angelus.product.functions.monitor.core.xml.filter.SnapshotFilterCache;
import org.zendarex.angelus.product.functions.monitor.core.xml.filter.SnapshotFilterItem;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.PopupItem;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.PopupSnapshotMenuLoader;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

/**
 * A tiny data container for the SQL Snapshot context.
 */
public class SnapshotSqlContext implements IConnectionKey
{

	/**
	 * The action and result belong to one run, and clearResults drops them.
	 */
	private SnapshotSqlAction sqlAction = null;
	private SqlResult result = null;
	
	private String connectionKey = null; 
	private String sqlId = null; 
	private String popupKey = null; 
	
	

	public SnapshotSqlContext()
	{
		super();
	}//Construtor

	

	
	/**
	 * @param connectionKey the connectionKey to set
	 */
	public void setConnectionKey(String connectionKey)
	{
		this.connectionKey = connectionKey;
	}


	/**
	 * @return the connectionKey
	 */
	@Override
	public String getConnectionKey()
	{
		return connectionKey;
	}

	
	public void reset()
	{
		
	}// reset();

	
	/**
	 * @param sqlAction the sqlAction to set
	 */
	public void setSqlAction(SnapshotSqlAction sqlAction)
	{
		this.sqlAction = sqlAction;
	}

	/**
	 * @return the sqlAction
	 */
	public SnapshotSqlAction getSqlAction()
	{
		return sqlAction;
	}

	
	/**
	 * @param result the result to set
	 */
	public void setResult(SqlResult result)
	{
		this.result = result;
	}


	/**
	 * @return the result
	 */
	public SqlResult getResult()
	{
		return result;
	}

	
	
	/**
	 * @param sqlId the sqlId to set
	 */
	public void setSqlId(String sqlId)
	{
		this.sqlId = sqlId;
	}

	/**
	 * @return the sqlId
	 */
	public String getSqlId()
	{
		return sqlId;
	}

		
	/**
	 * @param popupKey the popupKey to set
	 */
	public void setPopupKey(String popupKey)
	{
		this.popupKey = popupKey;
	}


	/**
	 * @return the popupKey
	 */
	public String getPopupKey()
	{
		return popupKey;
	}


	/**
	 * Keeps the connection key, SQL id and popup key, so the context can be reused for another run
	 * of the same snapshot.
	 */
	public void clearResults()
	{
		this.sqlAction = null;
		this.result = null;
	}


	public PopupItem getObjectBrowserPopup()
	{
		// Resolved on every call, so the connection key and popup key must be set first.
		return PopupSnapshotMenuLoader.getSnapshotPopupItem(getConnectionKey(), getPopupKey());
	}//getObjectBrowserPopup()
	
	
	public SnapshotFilterItem getFilterItem()
	{
		// The first call for a connection loads its filter file through the cache. Returns null
		// when no filter exists for this SQL id or database kind.
		return SnapshotFilterCache.getSnapshotFilter(getConnectionKey(), getSqlId());
	}//getFilterItem()
	
	 
	
}// class SnapshotSqlContext
