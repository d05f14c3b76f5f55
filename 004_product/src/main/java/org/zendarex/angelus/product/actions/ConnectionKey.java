/*
 * Builds and splits a key string of the form connection:database/schema/table. The alias and an
 * arbitrary user object travel alongside it but are never written into the key. format and parse
 * reverse each other when every part is present.
 */
package org.zendarex.angelus.product.actions;

/**
 * ConnectionKey
 */

public class ConnectionKey {

	private String connectionKey = null;
	private String database		= null;
	private String schema      	= null;
	private String table       	= null;
	private String alias		= null;
	
	// ユーザデータ
	private Object userData		= null;
	
	public ConnectionKey(){}

	//フォーマット
	public String format(){
		// Each null part is skipped together with its separator; for example, connection "c1",
		// database "db", schema null and table "t" give "c1:db/t".
		StringBuffer key = new StringBuffer();
		if(connectionKey != null){
			key.append(connectionKey);
		}

		if(database != null){
			key.append(":" + database);
		}

		if(schema != null){
			key.append("/" + schema);
		}
		
		if(table != null){
			key.append("/" + table);
		}
		
		return key.toString();
	}
	
	//Parse
	public void parse(String key){
// connectionKey + ":" + database + "/" + schema + "/" + table
		
		if(key != null && key.length() > 0){
			// Splitting on either separator assigns the parts by position, so "c1:db/t" sets
			// schema to "t". Fields beyond the element count keep their previous values.
			String[] elements = key.split("[:/]");
			if(elements.length > 0){
				connectionKey = elements[0];
			}
			if(elements.length > 1){
				database = elements[1];
			}
			if(elements.length > 2){
				schema = elements[2];
			}
			if(elements.length > 3){
				table = elements[3];
			}
		}
	}
	
	
	
	//getter setter
	public String getConnectionKey() {
		return connectionKey;
	}
	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}
	public String getDatabase() {
		return database;
	}
	public void setDatabase(String database) {
		this.database = database;
	}
	public String getSchema() {
		return schema;
	}
	public void setSchema(String schema) {
		this.schema = schema;
	}
	public String getTable() {
		return table;
	}
	public void setTable(String table) {
		this.table = table;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public Object getUserData() {
		return userData;
	}
	public void setUserData(Object userData) {
		this.userData = userData;
	}
	
}
