/*
 * Produces CREATE DDL for one database and its tablespaces. DatabaseLoader reads the database row,
 * TablespaceReader supplies the tablespace list stored into the definition, and
 * DatabaseDef.toString renders both.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddl;

import java.util.HashMap;

import org.zendarex.angelus.product.core.info.CatalogConnectionBase;

public class DatabaseDdlGenerator {

		private CatalogConnectionBase info = null;
		public DatabaseDdlGenerator(CatalogConnectionBase info) {
			this.info = info;
		}

		/**
		 * The map form takes the database name from the __NAME__ key and passes no creator.
		 */
		public String generate(HashMap querys) throws Exception {
			String db = (String)querys.get("__NAME__");
			return this.generate(null, db);
		}

		public String generate(String creator, String name) throws Exception {
			return this.buildDatabaseDef(creator, name).toString();
		}

		private DatabaseDef buildDatabaseDef(String creator, String name) throws Exception {
			DatabaseLoader db = new DatabaseLoader(info);
			TablespaceReader ts = new TablespaceReader(info);

			DatabaseDef def = db.loadDatabase(creator, name);
			def.tables = ts.loadDatabase(name);

			return def;
		}
	}
