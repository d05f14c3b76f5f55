/*
 * Holds one connection's SQL execution history in memory as a LinkedHashMap keyed by start time.
 * It is loaded once from the workspace .angelus file when constructed and written back only when
 * flush is called. appendSql builds a row with makeRow, optionally drops earlier rows with the
 * same location and SQL, stores the row and evicts the oldest past the limit. appendSql and flush
 * are synchronized on the instance, so appends and saves do not interleave with each other.
 */
package org.zendarex.angelus.product.functions.sub.sqlHistory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.FileUtils;
import org.zendarex.develop.framework.util.sys.Hardware4Java;
import org.eclipse.core.runtime.Platform;

/**
 * SQL 히스토리 최대 갯수는 10,000개 입니다.
 */
public class HistorySQL
{
	private String connectionKey;
	private int historyLimitCnt = 10000; // 10,000개 
	/**
	 * Insertion order is the eviction order: the first key is always the oldest row still held.
	 */
	@SuppressWarnings("rawtypes")
	private LinkedHashMap<Long, LinkedHashMap> data = new LinkedHashMap<Long, LinkedHashMap>();
	
	public HistorySQL (String connectionKey)
	{
		this.connectionKey = connectionKey;
		// readFile runs while data still holds the initializer's empty map, and its return value
		// then replaces it.
		this.data = readFile();
	}
	
	/**
	 * Store Map(size:10,000)<br>
	 * LinkedHashMap
	 * +---+---------+-------------------+---------+---------+-------------+--------------------------+
	 * |   |         | SQL execute hisory|         |         |             | execute time is key  (*) |
	 * +---+---------+-------------------+---------+---------+-------------+--------------------------+
	 * | 1 | key(*)  | val LOCATION      |         |         |             |                          |
	 * +---+---------+-------------------+---------+---------+-------------+--------------------------+
	 * | 2 |         |     EXECUTE_TIME  | val     |         |             |                          |
	 * +---+---------+-------------------+---------+---------+-------------+--------------------------+
	 * | 3 |         |     ELAPSED_TIME  |     val |         |             |                          |
	 * +---+---------+-------------------+---------+---------+-------------+--------------------------+
	 * | 4 |         |     SQL_HASH      |         |     val |             |                          |
	 * +---+---------+-------------------+---------+---------+-------------+--------------------------+
	 * | 5 |         |     SQL_ORIGIN    |         |         |         val |                          |
	 * +---+---------+-------------------+---------+---------+-------------+--------------------------+
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public LinkedHashMap<Long, LinkedHashMap> getData ()
	{
		// Returns the live map itself, so changes callers make to it are also written on the next
		// flush.
		return data;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private LinkedHashMap readFile()
	{
		LinkedHashMap rtnValue = new LinkedHashMap();
		ObjectInputStream instream = null;
		
		try
		{
			//Workspace의 홈폴더 위치
			String homePath = Platform.getInstanceLocation().getURL().getFile();
			if(homePath==null)
				homePath = "";
			else if(Hardware4Java.isWindows() && homePath.startsWith("/"))
				homePath = homePath.substring(1);//for only windows version 
			
			PluginInstance instance = PluginInstance.getInstance();
			ConnectionInfo connectionInfo = instance.getConnectionInfo(this.connectionKey);
			// The same ip_port_database_user name is rebuilt in flush, so both read and write
			// target one file per connection.
			String sqlHistoryFileName = connectionInfo.getIpAddress() +"_"+ connectionInfo.getPort() +"_"+ connectionInfo.getDatabase() +"_"+ connectionInfo.getUser();
			File file = new File(homePath +".angelus/"+ sqlHistoryFileName + ".sqlhistory");
			instream = new ObjectInputStream(new FileInputStream(file));
			Object obj = instream.readObject();
			// Any other serialized type is ignored, and the empty map is returned.
			if(obj instanceof LinkedHashMap)
				rtnValue = (LinkedHashMap)obj;
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			// On any I/O failure, including a missing file, data is cleared and flush writes the
			// .angelus file. The constructor then sets data to the empty map returned here.
			e.printStackTrace();
			//파일을 읽지 못하고 새로운 this.data 값을 만드는 과정
			data = null;
			this.flush();
		}
		finally
		{
			try
			{
				// instream is still null when the file could not be opened.
				if(instream!=null)
					instream.close();
			}
			catch (IOException e){}
		}
		
		return rtnValue;
	}

	/**
	 * Just put SQL information to History Map.<br>
	 * If you want to Unique Controll SQL, Use {@link HistorySQL#appendSql(String location, long startTime, long endTime, String sql, boolean isUpdateSameSQL) appendSql()}
	 * @param location
	 * @param startTime
	 * @param endTime
	 * @param sql
	 */
	public synchronized void appendSql(String location, long startTime, long endTime, String sql)
	{
		// Defaults to no duplicate removal, so the same SQL can appear once per start time.
		this.appendSql(location, startTime, endTime, sql, false);
		return;
	}
	
	/**
	 * Put SQL information to History Map.<br>
	 * If you don't want to Unique Controll SQL, Use {@link HistorySQL#appendSql(String location, long startTime, long endTime, String sql) appendSql()}
	 * @param location
	 * @param startTime
	 * @param endTime
	 * @param sql
	 * @param isUpdateSameSQL true : need SQL unique control
	 */
	@SuppressWarnings("unchecked")
	public synchronized void appendSql(String location, long startTime, long endTime, String sql, boolean isUpdateSameSQL)
	{
		// Trimmed text is what removeSameSQL later compares against, so whitespace around a
		// statement does not stop a match.
		sql = sql.trim();
		
		LinkedHashMap rowMap = makeRow(location, startTime, endTime, sql);
		// Removal runs before the put, so the new row lands at the end of insertion order as the
		// newest entry.
		if(isUpdateSameSQL)
			removeSameSQL(location, sql);
		//startTime is key
		data.put(startTime, rowMap);
		// Only one row is added per call, so dropping the first key restores the limit; for
		// example, 10,001 rows become 10,000.
		if(data.size() > this.historyLimitCnt)
		{
			this.data.remove(this.data.keySet().toArray()[0]);
		}
	}
	
	@SuppressWarnings({"rawtypes", "unchecked"})
	private void removeSameSQL(String location, String sql)
	{
		// A null location skips duplicate removal entirely.
		if(location!=null)
		{
			Collection keyColl = data.keySet();
			if(keyColl!=null && keyColl.size()>0)
			{
				// Removing through the iterator lets rows be dropped while the key set is being
				// walked.
				for(Iterator iters = keyColl.iterator() ; iters.hasNext() ; )
				{
					Object key = iters.next();
					// Stored rows are LinkedHashMap instances, so they can be read through the
					// HashMap type.
					HashMap map = data.get(key); 
					String rowLocation = (String)map.get("LOCATION");
					String rowSql = (String)map.get("SQL_ORIGIN");
					// Both location and SQL are compared case-insensitively, so "select 1" and
					// "SELECT 1" at the same location count as the same statement.
					if((rowLocation!=null && rowLocation.equalsIgnoreCase(location))
							&& (rowSql!=null && rowSql.equalsIgnoreCase(sql)))
						iters.remove();
				}
			}
			else
				return;
		}
		else
			return;
	}

	/**
	 * @param location
	 * @return 
	 * 0-base index
	 */
	@SuppressWarnings("rawtypes")
	public List<HashMap> getSqlByLocation(String location)
	{
		// Stays null when nothing matches, so callers get null rather than an empty list.
		List<HashMap> rtn = null;
		if(location!=null)
		{
			// Values come back in insertion order, so the list runs from oldest to newest.
			Collection valColl = data.values();
			if(valColl!=null && valColl.size()>0)
			{
				for(Iterator iters = valColl.iterator() ; iters.hasNext() ; )
				{
					HashMap map  = (HashMap)iters.next();
					String rowLocation = (String)map.get("LOCATION");
					if(rowLocation!=null && rowLocation.equalsIgnoreCase(location))
					{
						if(rtn==null)
							rtn = new ArrayList<HashMap>();
						rtn.add(map);
					}
				}
			}
		}
		return rtn;
	}
	
	
	synchronized public void flush()
	{
		// The connection must still be registered, or the file name cannot be built.
		PluginInstance instance = PluginInstance.getInstance();
		ConnectionInfo connectionInfo = instance.getConnectionInfo(this.connectionKey);
		String sqlHistoryFileName = connectionInfo.getIpAddress()+"_"+connectionInfo.getPort()+"_"+connectionInfo.getDatabase()+"_"+connectionInfo.getUser();
		try
		{
			//Workspace의 홈폴더 위치
			String homePath = Platform.getInstanceLocation().getURL().getFile();
			if(homePath==null)
				homePath = "";
			else if(Hardware4Java.isWindows() && homePath.startsWith("/"))
				homePath = homePath.substring(1);//for only windows version 
			
			File file = new File(homePath+".angelus/"+sqlHistoryFileName+".sqlhistory");
			// The whole map is rewritten each time, and failures are only printed.
			FileUtils.writeObjectToFile(file, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private LinkedHashMap makeRow(String location, long startTime, long endTime, String sql)
	{
		LinkedHashMap rowMap = new LinkedHashMap();
		rowMap.put("LOCATION", location);
		rowMap.put("EXECUTE_TIME", DateTimeUtil.getDB2Timestamp(new Timestamp(startTime)));
		// The elapsed span is endTime minus startTime, in milliseconds; for example, 1,000 and
		// 3,500 give 2,500.
		rowMap.put("ELAPSED_TIME", DateTimeUtil.getElapseString(endTime-startTime, 3));
		rowMap.put("SQL_HASH", Integer.valueOf(sql.hashCode()).toString());
		rowMap.put("SQL_ORIGIN", sql);

		return rowMap;
	}
	
}
