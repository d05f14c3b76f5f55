/*
 * Finds DetailItem definitions for a connection by id, parsing one XML file per connection and
 * keeping the parsed map in a static per-connection cache. getDetailItem picks the file from the
 * connection's kind of database. loadDetails wraps parseDetailFile so that any failure yields
 * null. parseDetailFile tries locale-specific variants of the file before the plain one and parses
 * it with DTD validation.
 */
package org.zendarex.angelus.product.functions.objectBrowser.core.xml.detail;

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

public class DetailLoader {

	/**
	 * Maps a connection name to the HashMap parsed from that connection's detail file; only
	 * non-null parse results are stored.
	 */
	private static HashMap cache = new HashMap();

	/**
	 * Synchronized on the class, so one caller at a time checks and fills the cache. Once a
	 * connection is cached, a missing id returns null without reloading.
	 */
	public synchronized static DetailItem getDetailItem(String connectionName, String id) {
		DetailItem info = null;

		if (cache.containsKey(connectionName)) {

			HashMap connection_cache = (HashMap) cache.get(connectionName);

			info = (DetailItem) connection_cache.get(id);

			return info;
		}

		HashMap connection_cache = null;

		IConnectionBaseInfo connectionInfo = WorkbenchManager.getInstance().getConnectionInfo(
				connectionName);

		// Kind 1 chooses between two files by isConnectedToZOS. Kinds without a branch leave
		// connection_cache null, so nothing is cached and every later call repeats this lookup.
		int whichDB = connectionInfo.getKindOfDB();

		if (whichDB == 1) {

			if (connectionInfo.isConnectedToZOS()){
				connection_cache = loadDetails("org/zendarex/angelus/product/functions/objectBrowser/data/detail/detailZOS.xml");
			}
			else {
				connection_cache = loadDetails("org/zendarex/angelus/product/functions/objectBrowser/data/detail/detailLUW.xml");
			}
			
		} else if (whichDB == 3) {

			connection_cache = loadDetails("org/zendarex/angelus/product/functions/objectBrowser/data/detail/detailORA.xml");
			
		} else if (whichDB == 4) {	

			connection_cache = loadDetails("org/zendarex/angelus/product/functions/objectBrowser/data/detail/detailMYSQL.xml");

		} else if (whichDB == 5) {	

			connection_cache = loadDetails("org/zendarex/angelus/product/functions/objectBrowser/data/detail/detailMARIADB.xml");

		} else if (whichDB == 6) {	

			connection_cache = loadDetails("org/zendarex/angelus/product/functions/objectBrowser/data/detail/detailPOSTGRES.xml");
			
		} else if (whichDB == 7) {	

			connection_cache = loadDetails("org/zendarex/angelus/product/functions/objectBrowser/data/detail/detailMSSQL.xml");

		} else if (whichDB == 8) {	

			connection_cache = loadDetails("org/zendarex/angelus/product/functions/objectBrowser/data/detail/detailTIBERO.xml");
		}

		if(connection_cache != null){
			cache.put(connectionName, connection_cache);

			info = (DetailItem) connection_cache.get(id);
		}

		return info;

	}

	/**
	 * Returns null instead of throwing when parsing fails in any way.
	 */
	private static HashMap loadDetails(String filename){

		HashMap statuses = null;

		try {
			statuses = parseDetailFile(filename);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return statuses;
	}

	@SuppressWarnings("rawtypes")
	private static HashMap parseDetailFile(String file) throws Exception {

		ClassLoader loader = Thread.currentThread().getContextClassLoader();

		Reader reader = null;

		HashMap statuses = null;

		try {
			String language = Locale.getDefault().getLanguage();

			String country = Locale.getDefault().getCountry();

			String filenameparts[] = Utils.getSplitFileName(file);

			// With default language de and country DE, this first tries part0 + "_de_DE" + part1,
			// then part0 + "_de" + part1, then the unchanged path.
			InputStream inputstream = loader.getResourceAsStream(filenameparts[0] + "_" + language + "_" + country
					+ filenameparts[1]);

			if (inputstream == null) {

				inputstream = loader.getResourceAsStream(filenameparts[0] + "_" + language + filenameparts[1]);
			}

			if (inputstream == null) {
				inputstream = loader.getResourceAsStream(file);
			}

			// If all three lookups found nothing, inputstream is null and this constructor throws,
			// which ends with loadDetails returning null.
			reader = new InputStreamReader(inputstream, "UTF-8");

			DetailXMLParser xmlParser = new DetailXMLParser();
			xmlParser.setValidation(true);
			// Validation needs the DTD, which this resolver supplies from the given classpath
			// location.
			xmlParser.setEntityResolver(new DefaultClasspathEntityResolver("org/zendarex/angelus/product/functions/objectBrowser/data/detail/detail.dtd"));

			statuses = (HashMap) xmlParser.parse(reader);

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				reader.close();
			} catch (IOException ioExc) {
				// do nothing
			}
		}

		return statuses;
	}

}
