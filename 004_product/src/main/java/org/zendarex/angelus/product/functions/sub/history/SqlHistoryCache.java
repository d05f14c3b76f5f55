/*
 * Holds one connection's SQL execution history in memory as an insertion-ordered map, loaded from
 * a serialized file when the object is created and written back only when save is called.
 * recordEntryReplacing builds an entry map, can first drop earlier entries with the same location
 * and SQL, then trims the map to maxEntries. findByLocation reads the same map. The file path is
 * built from the workspace instance location and the connection's address, port, database and
 * user; loading and saving use the same formula.
 */
package org.zendarex.angelus.product.functions.sub.history;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.FileUtils;
import org.zendarex.develop.framework.util.sys.Hardware4Java;
import org.eclipse.core.runtime.Platform;

public class SqlHistoryCache {

	/**
	 * The key is the execution time in milliseconds; insertion order decides which entry is
	 * evicted first.
	 */
	private LinkedHashMap<Long, LinkedHashMap> entries = new LinkedHashMap<Long, LinkedHashMap>();			// <sqlid[time], values={LOCATION, EXECUTE_TIME, ELAPSED_TIME, SQL_HASH, SQL_ORIGIN}
	private String connectionKey = null;			
	private int maxEntries = 10000;

	
	public SqlHistoryCache(String connKey) {
		connectionKey = connKey;
		// The file is read right away, so the connection info for connKey must already be
		// registered.
		entries = loadEntries();
	};
	
	public LinkedHashMap<Long, LinkedHashMap> getEntries() {
		return entries;
	}
	
	private LinkedHashMap loadEntries() {
		LinkedHashMap resultMap = new LinkedHashMap(); 
		
		String installDir = null;
		ObjectInputStream ois = null;
		try {
			URL iUrl = Platform.getInstanceLocation().getURL();   
			installDir = iUrl.getFile();
			if (installDir == null) {
				installDir = "";
			} else {
				// On Windows, URL.getFile returns paths like /C:/..., so the leading slash is
				// stripped to form a usable file path.
				if (Hardware4Java.isWindows()) {
					if (installDir.startsWith("/")) {
					   installDir = installDir.substring(1);
					}
				}
			}
		    CatalogConnectionBase connInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
		    String historyFileName = connInfo.getIpAddress()+"_"+connInfo.getPort()+"_"+connInfo.getDatabase()+"_"+connInfo.getUser();

			File sqlHistoryObject = new File(installDir+".angelus/"+historyFileName+".sqlhistory");
			
            ois = new ObjectInputStream(new FileInputStream(sqlHistoryObject));
            Object resultObj = ois.readObject();

            if (resultObj instanceof LinkedHashMap) { 
                resultMap = (LinkedHashMap)resultObj;
	        }
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
			// Any read failure, including a missing file, clears the field and rewrites the file;
			// the constructor then stores the empty map returned here.
			entries = null;
			save();
		} finally {
			try {
			if (ois != null) ois.close();
			} catch (IOException ie2) {}
		}
		return resultMap;
	}
	
	public synchronized void recordEntry(String location, long executeTimeMillis, long endTimeMillis, String data) {
		recordEntryReplacing(location, executeTimeMillis, endTimeMillis, data, false);
	}
	
	public synchronized void recordEntryReplacing(String location, long executeTimeMillis, long endTimeMillis, String data, boolean t_replaceSameSql) {
		
		// The SQL is trimmed before hashing and matching, so surrounding whitespace never makes
		// two statements differ.
		data = data.trim();
		LinkedHashMap aEntry = buildEntry(location, executeTimeMillis, endTimeMillis, data);

		// remove entries with the same sql at the same location
		if (t_replaceSameSql) {
			removeMatching(location, data);
		} 
		// Two executions in the same millisecond share a key, so the later entry replaces the
		// earlier one.
		Long key = executeTimeMillis;
		
		// add new entry
		entries.put(key, aEntry);

		
		// limit history size
		if (entries.size() > maxEntries) {
			// Removes the first key in insertion order; for example, the 10001st insert evicts the
			// oldest entry and brings the size back to 10000.
			entries.remove(entries.keySet().toArray()[0]);
		}
	}
	
	private void removeMatching(String targetLocation, String data) {
		if (targetLocation == null) return;
		Collection<Long> keyset = entries.keySet();
		if (keyset == null || keyset.size()==0) return;
		HashMap aEntry = null;
		String location = null;
		String sqlOrigin = null;
		// Removal goes through the iterator so the map can be changed while it is being walked.
		Iterator<Long> keyItors = keyset.iterator();
		while (keyItors.hasNext()) {
			Long key = keyItors.next();
			aEntry = entries.get(key);
			location = (String) aEntry.get("LOCATION");
			sqlOrigin = (String) aEntry.get("SQL_ORIGIN");
			// Both location and SQL text are compared without regard to case.
			if (location != null && location.equalsIgnoreCase(targetLocation)) {
				if (sqlOrigin != null && sqlOrigin.equalsIgnoreCase(data)) {
					keyItors.remove();
				}
				
			}
			
		}
		
		
	}
	
	public List<HashMap> findByLocation(String targetLocation) {
	    List<HashMap> matches = null;
		// Returns null, not an empty list, when the target is null, the history is empty or
		// nothing matches.
		if (targetLocation==null) return null;
		 
		Collection<LinkedHashMap> values = entries.values();
		if (values == null || values.size()==0) return null;
		String location = "";
		for(HashMap aEntry : values) {
			location = (String)aEntry.get("LOCATION");
			if (location != null && location.equalsIgnoreCase(targetLocation))  {
				if (matches==null) matches = new ArrayList<HashMap>();
				matches.add(aEntry);
			}
		}
		return matches;		
	}
	
	/**
	 * Writes the whole map; recording an entry does not save, so callers decide when to persist.
	 */
	public synchronized void save() {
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
			FileUtils.writeObjectToFile(new File(instanceDir+".angelus/"+historyFileName+".sqlhistory"), entries);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private LinkedHashMap buildEntry(String location, long executeTimeMillis, long endTimeMillis, String data) {
		LinkedHashMap aEntry = new LinkedHashMap();
		aEntry.put("LOCATION", location);
		aEntry.put("EXECUTE_TIME", DateTimeUtil.getDB2Timestamp(new java.sql.Timestamp(executeTimeMillis)));
		// The elapsed time is end minus start, formatted by DateTimeUtil with 3 as its second
		// argument.
		aEntry.put("ELAPSED_TIME", DateTimeUtil.getElapseString(endTimeMillis-executeTimeMillis, 3));
		aEntry.put("SQL_HASH", Integer.valueOf(data.hashCode()).toString());
		aEntry.put("SQL_ORIGIN", data);		
		return aEntry;
	}

}
