/*
 * Carries the SQL id and text of a runner request after the common database fields, and reads and
 * writes them in that order.
 */
package org.zendarex.product.interfaces.angelus.datas;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Runner request: the SQL id and text to run, after the common fields.
 */
public class DSIRQ_ANGELUS_RUNNER_DATA extends DSIRQ_ANGELUS_COMMON_DATA {

	private String sqlId;

	private String sqlText;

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

	@Override
	protected void read(DataInputStream in) throws IOException {
		// super.read consumes address, port and database name first, which leaves the stream
		// positioned at the SQL id.
		super.read(in);
		sqlId = readString(in);
		sqlText = readString(in);
	}

	@Override
	protected void write(DataOutputStream out) throws IOException {
		super.write(out);
		writeString(out, sqlId);
		writeString(out, sqlText);
	}
}
