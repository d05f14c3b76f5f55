package org.zendarex.angelus.product.functions.objectBrowser.models;

/**
 * Holds a schema and an object name as a pair; both start as null and are set independently
 * through their setters.
 */
public class QualifiedName {
	private String schema = null;
	private String name = null;
	
	public void setSchema(String aSchema) {
		schema = aSchema;
	}
	
	public String getSchema() {
		return schema;
	}
	
	public void setName(String aName) {
		name = aName;
	}
	
	public String getName() {
		return name;
	}
}
