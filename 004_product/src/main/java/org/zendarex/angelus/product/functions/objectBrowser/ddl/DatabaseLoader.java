/*
 * Reads one database's catalog row through the connection's SQL map session and turns it into a
 * DatabaseDef; the query methods return that definition rendered as DDL. Only connections
 * implementing ICatalogConnectionInfo are queried; for any other connection loadDatabase returns
 * null.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddl;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;

public class DatabaseLoader {

	private CatalogConnectionBase info = null;
	public DatabaseLoader(CatalogConnectionBase info) {
		this.info = info;
	}

	public String query(HashMap querys) throws Exception {
		String db = (String)querys.get("__NAME__");
		return this.query(null, db);
	}

	public String query(String creator, String name) throws Exception {
		return this.loadDatabase(creator, name).toString();
	}

	DatabaseDef loadDatabase(String creator, String name) throws Exception {
		DatabaseDef db = null;

		// Creator and name are added only when non-null, so the mapped query sees missing keys
		// instead of null values.
		HashMap para = new HashMap();
		if(creator != null) {
			para.put("__CREATOR__", creator);
		}
		if(name != null) {
			para.put("__NAME__", name);
		}

		if(info instanceof ICatalogConnectionInfo){
			List rs = null;
			try {

				ICatalogConnectionInfo catalogInfo = (ICatalogConnectionInfo)info;
				rs = catalogInfo.getCatalogSqlMapSession(catalogInfo.getCatalogConnection()).queryForList("ZOS.catalog.object.Database.DDLGen", para);
				// Each row builds a new DatabaseDef that replaces the previous one, so with
				// several rows the last wins and with none the result stays null.
				for(int i=0;i<rs.size();i++) {
					LinkedHashMap  v = (LinkedHashMap)rs.get(i);

					db = new DatabaseDef();

					db.setName((String)v.get("NAME"));
					db.setBufferPool((String)v.get("BPOOL"));
					db.setIndexBufferPool((String)v.get("INDEXBP"));
					db.setStogroup((String)v.get("STGROUP"));
					db.setCcsid((String)v.get("ENCODING_SCHEME"));
					db.setStorageType((String)v.get("TYPE"));
					db.setGroupMember((String)v.get("GROUP_MEMBER"));

				}

			}
			catch(SQLException e) {
				throw e;
			}
		}
		return db;
	}
}
