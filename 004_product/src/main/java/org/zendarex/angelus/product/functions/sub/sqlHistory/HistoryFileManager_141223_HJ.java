/*
 * Keeps a per-connection SQL execution history in a serialized LinkedHashMap on disk, with no copy
 * held in memory. Each writeSql call reads the whole file, adds one row built by makeRow, trims
 * the map to the limit and writes it all back through writeFile. readFile looks under the
 * workspace's .angelus folder and, when that file is missing, falls back to
 * readFile_before20101213, which reads from the plugin state location. An I/O read failure, or a
 * file missing from both places, leaves an empty map written to the .angelus file.
 */
package org.zendarex.angelus.product.functions.sub.sqlHistory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Timestamp;
import java.util.LinkedHashMap;

import org.zendarex.angelus.product.Activator;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.FileUtils;
import org.zendarex.develop.framework.util.sys.Hardware4Java;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

/**
 * SQL 히스토리 최대 갯수는 10,000개 입니다.
 */
public class HistoryFileManager_141223_HJ
{
	/**
	 * Looked up through PluginInstance on every read and write to rebuild the file name, so the
	 * connection must still be registered whenever a method runs.
	 */
	private String connectionKey;
	/**
	 * When true, rows are keyed by the SQL text's hashCode, so re-running a statement replaces its
	 * row; otherwise rows are keyed by execution start time.
	 */
	private boolean isUniqueSQL = false;
	private int historyLimitCnt = 10000; // 10,000개 
	
	public HistoryFileManager_141223_HJ (String connectionKey, boolean isUniqueSQL)
	{
		this.isUniqueSQL = isUniqueSQL;
		this.connectionKey = connectionKey;
	}
	
	@SuppressWarnings("unchecked")
	public LinkedHashMap readFile()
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
			// For example, host "dbhost", port 50000, database "SAMPLE" and user "u1" give
			// "dbhost_50000_SAMPLE_u1", so each server, database and user combination has its own
			// history file.
			String sqlHistoryFileName = connectionInfo.getIpAddress()+"_"+connectionInfo.getPort()+"_"+connectionInfo.getDatabase()+"_"+connectionInfo.getUser();
			File file = new File(homePath +".angelus/"+ sqlHistoryFileName + ".sqlhistory");
			instream = new ObjectInputStream(new FileInputStream(file));
			Object obj = instream.readObject();
			// Any other serialized type is ignored, and the empty map is returned.
			if(obj instanceof LinkedHashMap)
				rtnValue = (LinkedHashMap)obj;
		}
		catch (ClassNotFoundException e)
		{
			// A class that cannot be resolved leaves the file untouched and returns an empty map.
			e.printStackTrace();
		}
		catch (FileNotFoundException e)
		{
			//이전 버전의 history file 처리를 위한 부분
			//2010-12-13이전 버전에서는 plugin state location 아래에
			//".현재 DB Info".sqlhistory의 파일명으로 이력을 저장
			//이럴 경우 파일을 못 찾으면 20101213이전 위치에서 파일을 찾아서 읽음.
			rtnValue = readFile_before20101213();
		}
		catch (IOException e)
		{
			// FileNotFoundException is a subclass of IOException, so its catch must come first.
			// Reaching here means the file exists but could not be read as a serialized object,
			// and it is overwritten with an empty map.
			e.printStackTrace();
			writeFile(null); // file이 손상된 경우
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
	
	@SuppressWarnings("unchecked")
	public LinkedHashMap readFile_before20101213()
	{
		LinkedHashMap rtnValue = new LinkedHashMap();
		ObjectInputStream instream = null;
		
		try
		{
			IPath folder = Activator.getDefault().getStateLocation();

			PluginInstance instance = PluginInstance.getInstance();
			ConnectionInfo connectionInfo = instance.getConnectionInfo(this.connectionKey);
			String sqlHistoryFileName = connectionInfo.getIpAddress()+"_"+connectionInfo.getPort()+"_"+connectionInfo.getDatabase()+"_"+connectionInfo.getUser();
			// The path is the state location string followed directly by "." and the connection
			// name, with no separator added.
			File file = new File(folder.toString() +"."+ sqlHistoryFileName + ".sqlhistory");

			instream = new ObjectInputStream(new FileInputStream(file));
			Object obj = instream.readObject();
			if(obj instanceof LinkedHashMap)
				rtnValue = (LinkedHashMap)obj;
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Any IOException here, including a missing file, writes an empty map to the .angelus
			// location rather than to this old one, so later readFile calls find that file and
			// stop falling back.
			writeFile(null); // file이 손상된 경우
		}
		finally
		{
			try
			{
				if(instream!=null)
					instream.close();
			}
			catch (IOException e){}
		}
		
		return rtnValue;
	}	
	
	public void writeSql(String location, long exeTime, long executedTime, String sql)
	{
		// Trimming first means surrounding whitespace changes neither the stored text nor the hash
		// used as a key.
		sql = sql.trim();
		LinkedHashMap dataMap = readFile();
		LinkedHashMap rowMap = makeRow(location, exeTime, executedTime, sql);
		
		Object key = null;
		if(this.isUniqueSQL)
		{
			// Removing before putting moves the row to the end of insertion order, so a repeated
			// statement becomes the newest entry instead of keeping its old place.
			key = sql.hashCode();
			//이전에 같은 SQL이 있었으면 remove시킨다.
			dataMap.remove(key);
		}
		else 
		{
			// Two executions that start in the same millisecond share this key, and the later one
			// overwrites the earlier in its original position.
			key = exeTime;
		}
		
		dataMap.put(key, rowMap);
		// Only one entry is added per call, so removing the first key restores the limit; for
		// example, 10,001 entries drop back to 10,000. The first key is the oldest by insertion
		// order.
		if(dataMap.size() > this.historyLimitCnt)
			dataMap.remove(dataMap.keySet().toArray()[0]);
		
		writeFile(dataMap);
	}
	
	private void writeFile(Object data)
	{
		// A null argument resets the file to an empty map.
		if(data==null)//정상적으로 readFile이 수행 안되서 null인 경우 
			data = new LinkedHashMap();
		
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
			
			// Failures are only printed, so a row that fails to save is lost without the caller
			// being told.
			FileUtils.writeObjectToFile(file, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private LinkedHashMap makeRow(String location, long exeTime, long executedTime, String sql)
	{
		LinkedHashMap rowMap = new LinkedHashMap();
		rowMap.put("LOCATION", location);
		rowMap.put("EXECUTE_TIME", DateTimeUtil.getDB2Timestamp(new Timestamp(exeTime)));
		// The span is executedTime minus exeTime. For example, 1,000 and 3,500 give 2,500 ms.
		rowMap.put("ELAPSED_TIME", DateTimeUtil.getElapseString(executedTime-exeTime, 3));
		// Stored as the decimal string of the same hashCode that unique mode uses as the key.
		rowMap.put("SQL_HASH", Integer.valueOf(sql.hashCode()).toString());
		rowMap.put("SQL_ORIGIN", sql);

		return rowMap;
	}
	
}
