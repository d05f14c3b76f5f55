/*
 * Keeps a connection's SQL history only on disk. Each addEntry call loads the whole serialized
 * map, adds one entry and writes the map back. loadHistory reads the file under the workspace
 * instance location, falls back to a file under the plugin state location when that file is
 * missing, and rewrites an empty map on other read errors. When replaceSameSql is set, entries are
 * keyed by SQL hash instead of execution time, so repeating a statement replaces its earlier
 * entry.
 */
package org.zendarex.angelus.product.functions.sub.history;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.LinkedHashMap;

import org.zendarex.angelus.product.Activator;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.FileUtils;
import org.zendarex.develop.framework.util.sys.Hardware4Java;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

public class SqlHistoryFile {
	
	private String connectionKey = null;			
	/**
	 * Chooses the key scheme for addEntry: the SQL hash when true, the execution millis otherwise.
	 */
	private boolean replaceSameSql = false; 		
	private int maxEntries = 10000;


	public SqlHistoryFile(String connKey, boolean replaceSameSql) {
		this.replaceSameSql = replaceSameSql;
		connectionKey = connKey;
	}
	
	public LinkedHashMap loadHistory() {
		String installDir = null;
		LinkedHashMap resultMap = new LinkedHashMap(); 
		
		ObjectInputStream ois = null;
		try {
			URL iUrl = Platform.getInstanceLocation().getURL();   
			installDir = iUrl.getFile();
			if (installDir == null) {
				installDir = "";
			} else {
				if (Hardware4Java.isWindows()) {
					if (installDir.startsWith("/")) {
					   installDir = installDir.substring(1);
					}
				}
			}
		    CatalogConnectionBase connInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
		    String historyFileName = connInfo.getIpAddress()+"_"+connInfo.getPort()+"_"+connInfo.getDatabase()+"_"+connInfo.getUser();

			File sqlHistoryObject = new File(installDir+".angelus/"+historyFileName+".sqlhistory");
			
            // The file's name comes from the connection's address, port, database and user, so
            // each connection has its own history.
            ois = new ObjectInputStream(new FileInputStream(sqlHistoryObject));
            Object resultObj = ois.readObject();

            if (resultObj instanceof LinkedHashMap) { 
                resultMap = (LinkedHashMap)resultObj;
	        }
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (FileNotFoundException fe) {
			// A missing file falls back to the state-location file.
			resultMap = loadHistoryFromState();
		} catch (IOException ie) {
			// Read errors other than a missing file overwrite the file with an empty map, and this
			// call returns an empty map.
			ie.printStackTrace();
			saveHistory(null);
		} finally {
			try {
			if (ois != null) ois.close();
			} catch (IOException ie2) {}
		}
		return resultMap;
	}
	
	/**
	 * @return LinkedHashMap
	 *      - <key=execute time millis or SQL hash, value={<keyName, keyValue>}>
	 *           - LOCATION, EXECUTE_TIME, ELAPSED_TIME, SQL_HASH, SQL_ORIGIN
	 */
	public LinkedHashMap loadHistoryFromState() {
		LinkedHashMap resultMap = new LinkedHashMap();
		
		ObjectInputStream ois = null;
		try {
			IPath installDir = Activator.getDefault().getStateLocation();
			
 		    CatalogConnectionBase connInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
		    String historyFileName = connInfo.getIpAddress()+"_"+connInfo.getPort()+"_"+connInfo.getDatabase()+"_"+connInfo.getUser();

 		    // The state location path string is joined to "." and the connection-based file name.
 		    File sqlHistoryObject = new File(installDir.toString()+"."+historyFileName+".sqlhistory");
		
            ois = new ObjectInputStream(new FileInputStream(sqlHistoryObject));
            Object resultObj = ois.readObject();

            if (resultObj instanceof LinkedHashMap) { 
                resultMap = (LinkedHashMap)resultObj;
            };
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
			// A failed read here also rewrites the instance-location file as empty, not the
			// state-location file.
			saveHistory(null);
		} finally {
			try {
			if (ois != null) ois.close();
			} catch (IOException ie2) {}
		}
		return resultMap;
	}


	public void addEntry(String location, long executeTimeMillis, long endTimeMillis, String data) {
		data = data.trim();
		
		// load history if exist
		LinkedHashMap history = loadHistory();
		
		LinkedHashMap aEntry = buildEntry(location, executeTimeMillis, endTimeMillis, data);
		
		// replace an entry having the same sql
		Number key = executeTimeMillis;
		if (replaceSameSql) {
			// Example: running the same trimmed SQL twice gives the same hashCode, so the old
			// entry is removed and the new one is added at the end of the order.
			key = data.hashCode();
			history.remove(key);
		} 
		
		// add new entry
		history.put(key, aEntry);
		
		// limit history size
		if (history.size() > maxEntries) {
			// Evicts the oldest entry by insertion order once the size passes 10000.
			history.remove(history.keySet().toArray()[0]);
		}
		
		// save history
		saveHistory(history);
	}
	
	private void saveHistory(Object historyData) {
		// A null argument writes an empty map, which is how the error paths reset the file.
		if (historyData == null) {
			historyData = new LinkedHashMap(); 
		}
		
	    CatalogConnectionBase connInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
	    String historyFileName = connInfo.getIpAddress()+"_"+connInfo.getPort()+"_"+connInfo.getDatabase()+"_"+connInfo.getUser();

	    String instanceDir = null;
		try {
			URL iUrl = Platform.getInstanceLocation().getURL();   
			instanceDir = iUrl.getFile();
			if (instanceDir == null) {
				instanceDir = "";
			} else {
				if (Hardware4Java.isWindows()) {
					if (instanceDir.startsWith("/")) {
					   instanceDir = instanceDir.substring(1);
					}
				}
			}
			FileUtils.writeObjectToFile(new File(instanceDir+".angelus/"+historyFileName+".sqlhistory"), historyData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private LinkedHashMap buildEntry(String location, long executeTimeMillis, long endTimeMillis, String data) {
		LinkedHashMap aEntry = new LinkedHashMap();
		aEntry.put("LOCATION", location);
		aEntry.put("EXECUTE_TIME", DateTimeUtil.getDB2Timestamp(new java.sql.Timestamp(executeTimeMillis)));
		aEntry.put("ELAPSED_TIME", DateTimeUtil.getElapseString(endTimeMillis-executeTimeMillis, 3));
		aEntry.put("SQL_HASH", Integer.valueOf(data.hashCode()).toString());
		aEntry.put("SQL_ORIGIN", data);		
		return aEntry;
	}

}
