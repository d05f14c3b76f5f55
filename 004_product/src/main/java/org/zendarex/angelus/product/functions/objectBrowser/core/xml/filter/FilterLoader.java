/*
 * Loads, per database connection, the filter definitions used by the object browser and returns
 * single FilterItem entries by id. getFilterItem first checks a static cache keyed by connection
 * ID. On a miss it reads the connection's kind code from the workbench, picks one XML resource
 * path for that kind, and has loadFilterMap parse it through parseFilterMap. parseFilterMap
 * prefers a locale-specific copy of the resource and parses it with validation into a map of id to
 * FilterItem; any failure gives null. Only non-null maps are cached, so a failed load or an
 * unmatched kind is looked up again on the next call.
 */
package org.zendarex.angelus.product.functions.objectBrowser.core.xml.filter;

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

public class FilterLoader {

    /**
     * Maps connection ID to that connection's id-to-FilterItem map; it is read and written only
     * inside the synchronized getFilterItem, whose class-wide lock serializes access.
     */
    private static HashMap cache = new HashMap();

    public static synchronized FilterItem getFilterItem(final String connectionID, final String id) {

        HashMap rtnMap = null;
        if(cache.containsKey(connectionID)) {
            // A cached connection is answered from its stored map without touching the workbench
            // or reparsing; an id missing from that map gives null.
            return ((HashMap)cache.get(connectionID)).get(id) != null ? (FilterItem)((HashMap)cache.get(connectionID)).get(id) : null;
        }
        IConnectionBaseInfo info = WorkbenchManager.getInstance().getConnectionInfo(connectionID);
        // Each kind code selects one fixed resource, and kind 1 is further split on
        // isConnectedToZOS; a code with no branch leaves rtnMap null.
        if(info.getKindOfDB() == 1) {

            if(info.isConnectedToZOS())
                rtnMap = loadFilterMap("org/zendarex/angelus/product/functions/objectBrowser/data/filter/filterZOS.xml");
            else
                rtnMap = loadFilterMap("org/zendarex/angelus/product/functions/objectBrowser/data/filter/filterLUW.xml");

        }	else if(info.getKindOfDB() == 3) {

            rtnMap = loadFilterMap("org/zendarex/angelus/product/functions/objectBrowser/data/filter/filterORA.xml");

        }	else if(info.getKindOfDB() == 4) {

            rtnMap = loadFilterMap("org/zendarex/angelus/product/functions/objectBrowser/data/filter/filterMYSQL.xml");

        }	else if(info.getKindOfDB() == 5) {

            rtnMap = loadFilterMap("org/zendarex/angelus/product/functions/objectBrowser/data/filter/filterMARIADB.xml");

        }	else if(info.getKindOfDB() == 6) {

            rtnMap = loadFilterMap("org/zendarex/angelus/product/functions/objectBrowser/data/filter/filterPOSTGRES.xml");

        } else if(info.getKindOfDB() == 7) {

            rtnMap = loadFilterMap("org/zendarex/angelus/product/functions/objectBrowser/data/filter/filterMSSQL.xml");

		} else if(info.getKindOfDB() == 8) {

			rtnMap = loadFilterMap("org/zendarex/angelus/product/functions/objectBrowser/data/filter/filterTIBERO.xml");

		}

        // The whole map is cached, not just the requested item, so later calls for other ids on
        // the same connection reuse it.
        if(rtnMap != null) {
            cache.put(connectionID, rtnMap);
            return (FilterItem)rtnMap.get(id);
        } else {
            return null;
        }
    }

    /**
     * Parses one resource directly, without a connection or the cache, and discards the result.
     */
    public static void main(String[] args) {
        loadFilterMap("org/zendarex/angelus/product/functions/objectBrowser/data/filter/filterLUW.xml");
    }

    @SuppressWarnings("unchecked")
    private static HashMap<Object, Object> loadFilterMap(String fileName) {
        HashMap<Object, Object> filterMap= null;
        try {
            filterMap = parseFilterMap(fileName);
        } catch (Exception e) {
            // Any failure is printed and turned into null, which getFilterItem treats as nothing
            // to cache.
            e.printStackTrace();
        }
        return filterMap;
    }

    @SuppressWarnings("unchecked")
    private static HashMap<Object, Object> parseFilterMap(String fileName) throws Exception {

        Reader reader = null;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();

        HashMap<Object, Object>  filterMap = null;
        try {

            // 다국어를 위해 우선 현재 설정된 locale 정보를 추출한다.
            String lang = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            // ex) org/zendarex/angelus/data/query/querySelectMenu_ko_KR.xml 와 같은 패턴
            String splitName[] = Utils.getSplitFileName(fileName);
            // 특정 언어셋 적용 파일 조회
            InputStream is = loader.getResourceAsStream(splitName[0] + "_" + lang + "_" + country + splitName[1]);
            // With a default locale of language ko and country KR, the lookups try the first split
            // part plus _ko_KR, then plus _ko, each followed by the second split part, and finally
            // the unchanged name; the first resource found is used.
            if(is == null) {
                // 간이언어셋 적용 파일 다시 조회
                is = loader.getResourceAsStream(splitName[0] + "_" + lang + splitName[1]);
            }
            if(is == null) {
                // 국제용 파일 조회
                is = loader.getResourceAsStream(fileName);
            }
            // The resource is decoded as UTF-8 whatever the platform default charset is.
            reader = new InputStreamReader(is, "UTF-8");

            FilterXMLParser prsr = new FilterXMLParser();
            // Validation is on, and the resolver is given the classpath location of the DTD that
            // the document is checked against.
            prsr.setValidation(true);
            prsr.setEntityResolver(new DefaultClasspathEntityResolver("org/zendarex/angelus/product/functions/objectBrowser/data/filter/filter.dtd"));
            // The parser's result is cast to the id-keyed map that getFilterItem stores and reads.
            filterMap = (HashMap)prsr.parse(reader);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing runs on success and failure alike; an IOException from close is ignored.
                reader.close();
            } catch (IOException e1) {}
        }
        return filterMap;
    }

}
