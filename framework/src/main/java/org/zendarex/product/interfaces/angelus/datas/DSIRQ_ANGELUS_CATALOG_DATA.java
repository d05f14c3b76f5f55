/*
 * Carries a catalog request's id and parameter map on top of the common database fields, and read
 * and write keep one field order.
 */
package org.zendarex.product.interfaces.angelus.datas;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Catalog request: the catalog (object browser menu) id to open and its parameters, after the
 * common fields.
 */
public class DSIRQ_ANGELUS_CATALOG_DATA extends DSIRQ_ANGELUS_COMMON_DATA {

	private String catalogId;

	/**
	 * A raw HashMap, as readMap supplies it; setParamMap stores the caller's map by reference.
	 */
	@SuppressWarnings("rawtypes")
	private HashMap paramMap;

	public String getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	@SuppressWarnings("rawtypes")
	public HashMap getParamMap() {
		return paramMap;
	}

	@SuppressWarnings("rawtypes")
	public void setParamMap(HashMap paramMap) {
		this.paramMap = paramMap;
	}

	@Override
	protected void read(DataInputStream in) throws IOException {
		// super.read comes first because the stream holds the common fields before catalogId and
		// the map; write mirrors this order.
		super.read(in);
		catalogId = readString(in);
		paramMap = readMap(in);
	}

	@Override
	protected void write(DataOutputStream out) throws IOException {
		super.write(out);
		writeString(out, catalogId);
		writeMap(out, paramMap);
	}
}
