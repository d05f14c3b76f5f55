/*
 * Adds the explain parameters to the common database fields and sends all six every time, so a
 * field that a request leaves unset still takes its place in the stream.
 */
package org.zendarex.product.interfaces.angelus.datas;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.Timestamp;

/**
 * Explain request, after the common fields: the kind of database, the SQL id and text (dynamic
 * SQL) or the package schema and name (static SQL), and the explain time.
 */
public class DSIRQ_ANGELUS_EXPLAIN_DATA extends DSIRQ_ANGELUS_COMMON_DATA {

	/**
	 * Only a setter is shown for the kind code; it is sent as a four-byte int right after the
	 * common fields.
	 */
	private int kindOfDB;

	private String sqlId;

	private String sqlText;

	private String pkgSchema;

	private String pkgName;

	private Timestamp timestamp;

	public void setKindOfDB(int kindOfDB) {
		this.kindOfDB = kindOfDB;
	}

	public String getSqlId() {
		return sqlId;
	}

	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}

	public String getSqlText() {
		return sqlText;
	}

	public void setSqlText(String sqlText) {
		this.sqlText = sqlText;
	}

	public void setPkgSchema(String pkgSchema) {
		this.pkgSchema = pkgSchema;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	protected void read(DataInputStream in) throws IOException {
		// Read order is kind, SQL id, SQL text, package schema, package name, timestamp; write
		// must match it field for field, or every later value is misread.
		super.read(in);
		kindOfDB = in.readInt();
		sqlId = readString(in);
		sqlText = readString(in);
		pkgSchema = readString(in);
		pkgName = readString(in);
		timestamp = readTimestamp(in);
	}

	@Override
	protected void write(DataOutputStream out) throws IOException {
		super.write(out);
		out.writeInt(kindOfDB);
		writeString(out, sqlId);
		writeString(out, sqlText);
		writeString(out, pkgSchema);
		writeString(out, pkgName);
		writeTimestamp(out, timestamp);
	}
}
