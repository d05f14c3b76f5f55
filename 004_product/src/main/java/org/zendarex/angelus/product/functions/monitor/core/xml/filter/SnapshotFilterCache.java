/*
 * Looks up a snapshot filter item by connection key and SQL id. On first use for a key it parses
 * one database-specific filter XML into a map by SQL id and keeps that map per key.
 * getSnapshotFilter checks the static cache, otherwise picks the LUW file (kind 1, not z/OS) or
 * the Oracle file (kind 3) and loads it through loadFilterMap and parseFilterFile. The lookup is
 * static synchronized, so all callers share one cache one at a time.
 */
package org.zendarex.angelus.product.functions.monitor.core.xml.filter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Locale;

import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.develop.framework.parser.xml.entityResolver.DefaultClasspathEntityResolver;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.info.IConnectionBaseInfo;

public class SnapshotFilterCache
{

	/**
	 * Maps a connection key to its HashMap of filter items by SQL id; entries are only added,
	 * never removed.
	 */
	private static HashMap cache = new HashMap();

	public SnapshotFilterCache()
	{
		super();
	}// Constructor

	
	public static synchronized SnapshotFilterItem getSnapshotFilter(String connectionKey, String sqlId)
	{
		SnapshotFilterItem item = null;
		
		// check the cache
		if(cache.containsKey(connectionKey) == true)
		{
			// A cached connection answers from its map alone, so an unknown sqlId yields null
			// without reloading.
			HashMap map = (HashMap) cache.get(connectionKey);
			return (SnapshotFilterItem) map.get(sqlId);			
		}
		
		HashMap sqlMap = null;
		IConnectionBaseInfo connectInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
		// 1: LUW database
		if(connectInfo.getKindOfDB() == 1)
		{
			if(connectInfo.isConnectedToZOS() == false)
			{
				sqlMap = loadFilterMap("org/zendarex/angelus/product/functions/monitor/data/filter/snapshotFilterLUW.xml");
			}			
		}
		// 3: Oracle database
		else if(connectInfo.getKindOfDB() == 3)
		{
			sqlMap = loadFilterMap("org/zendarex/angelus/product/functions/monitor/data/filter/snapshotFilterORA.xml");
		}
		
		// A null map (another database kind, z/OS, or a parse failure) is not cached, so the next
		// call for that key tries to load again.
		if(sqlMap != null)
		{
			cache.put(connectionKey, sqlMap);
			item = (SnapshotFilterItem) sqlMap.get(sqlId);			
		}
		
		return item;
	}// getSnapshotFilter()
	
	
	// ------------------------------------------------------------------------
	
	
	private static HashMap loadFilterMap(String fileName)
	{
		HashMap map = null;
		try
		{
			map = parseFilterFile(fileName);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	
		return map;
	}// loadFilterMap()
	
	// ------------------------------------------------------------------------

	/**
	 * Runs the XML parser process for a snapshot filter XML file,
	 * preferring a localized variant of the file when one exists.
	 * 
	 * @param fileName the resource path of the filter file
	 * @return the parsed filter items by SQL id, or null on failure
	 * @throws Exception
	 */
	private static HashMap parseFilterFile(String fileName) throws Exception 
	{
		HashMap filterMap = null;

		ClassLoader loader			= Thread.currentThread().getContextClassLoader();
		InputStream input			= null;
		Reader in 					= null;
		
		try 
		{
			String language = Locale.getDefault().getLanguage();
			String country = Locale.getDefault().getCountry();
			// Tries the most specific resource first: for a default locale of en_US, "_en_US" and
			// then "_en" go between the two parts from getSplitFileName, and the plain name is the
			// last fallback.
			String[] fnElements = Utils.getSplitFileName(fileName);          
					           
			// fileName_en_US.xml?
			input = loader.getResourceAsStream(fnElements[0] + "_" + language + "_" + country + fnElements[1]);
			// fileName_en.xml?
			if (input == null)
				input = loader.getResourceAsStream(fnElements[0] + "_" + language + fnElements[1]);
			// fileName.xml?
			if (input == null)
				input = loader.getResourceAsStream(fileName);
			
			in 				= new InputStreamReader(input, "UTF-8");
				
			SnapshotFilterXMLParser menuparser = new SnapshotFilterXMLParser();
			// turn on validation:
			menuparser.setValidation(true);
			// Validation is on, so the file must match the snapshot filter DTD, whose classpath
			// path is given to the entity resolver.
			menuparser.setEntityResolver(new DefaultClasspathEntityResolver("org/zendarex/angelus/product/functions/monitor/data/filter/snapshotFilter.dtd"));
			filterMap = (HashMap) menuparser.parse(in);
		} 
		catch (Exception ex) 
		{
			// If no resource was found, the reader constructor fails on the null stream; that and
			// any parse error end here and null is returned.
			ex.printStackTrace();
		} 
		finally 
		{
			try
			{
				if (in != null)
					in.close();
			}
			catch (IOException ioe) {/* ignore */}
		}

		return filterMap;
	}// parseFilterFile()	
	
}// SnapshotFilterCache
