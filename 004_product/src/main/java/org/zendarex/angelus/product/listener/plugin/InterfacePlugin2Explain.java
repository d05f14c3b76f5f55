/*
 * Carries the parameters of an explain request. Connection details, SQL text, timestamp and
 * package go into one DSIRQ_ANGELUS_EXPLAIN_DATA record, while the login, SQL id, schema, query
 * number, SQL target and properties are kept in fields of this object. The constructor fixes the
 * connection fields of the record and clears the SQL text, timestamp and package, so those stay
 * null until the matching setters run.
 */
package org.zendarex.angelus.product.listener.plugin;

import java.sql.Timestamp;
import java.util.Properties;

import org.zendarex.angelus.product.Activator;
import org.zendarex.angelus.product.listener.transactions.InterfaceTran;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.log.RuntimeLog;
import org.zendarex.product.interfaces.angelus.datas.DSIRQ_ANGELUS_EXPLAIN_DATA;

public class InterfacePlugin2Explain extends InterfaceTran implements Runnable, IExported {

	private RuntimeLog runtimeLog = new RuntimeLog(Activator.getDefault(),"org.zendarex.angelus.product");

	/**
	 * Built once per instance; the constructor and the setSqlStmt, setTimeStamp and setPackage
	 * setters all write into this one record.
	 */
	private DSIRQ_ANGELUS_EXPLAIN_DATA explainData = new DSIRQ_ANGELUS_EXPLAIN_DATA();

	private String userid = null;
	private String passwd = null;

	private String sqlId = null;
	private String schema = null;
	
	private int queryNo = 0;

	private ISqlActionTarget target = null;
	private Properties properties = null;

	/**
	 * kindOfDB is stored on the record as given, without checks, while userid and passwd are kept
	 * only in this object's fields and never put on the record.
	 */
	public InterfacePlugin2Explain(String database, String ipAddress, int port, String userid, String passwd, int kindOfDB) {

		this.explainData.setDatabaseName(database);
		this.explainData.setIPAddress(ipAddress);
		this.explainData.setPort(port);
		this.explainData.setSqlText(null);
		this.explainData.setTimestamp(null);
		this.explainData.setPkgSchema(null);
		this.explainData.setPkgName(null);
		this.explainData.setKindOfDB(kindOfDB);
		
		this.userid = userid;
		this.passwd = passwd;

	}

	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public void setSqlStmt(String sqlStmt) {
		this.explainData.setSqlText(sqlStmt);
	}

	public void setTimeStamp(Timestamp explainTime) {
		this.explainData.setTimestamp(explainTime);
	}
	
	/**
	 * Schema and name are always written together, so each call overwrites both, even when one of
	 * them is null.
	 */
	public void setPackage(String pkgSchema, String pkgName) {
		this.explainData.setPkgSchema(pkgSchema);
		this.explainData.setPkgName(pkgName);
	}
	
	public void setQueryNo(int queryNo) {
		this.queryNo = queryNo;
	}	

	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public void run() {
	}

	private boolean gotoExplain() {
		return false;
	}


}
