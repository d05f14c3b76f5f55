/*
 * Base for explain classes. The constructor stores a JDBC connection, a statement id and an iBatis
 * config path, builds the SqlMapClient for that path into the shared static table if it is not
 * already there, and then calls the init hook. Subclasses then open sessions from that client,
 * bound to the stored connection or to another one, and run mapped statements through
 * getQueryResult. Two static helpers turn a statement into a time-mixed hash and that hash into a
 * tag string.
 */
package org.zendarex.angelus.explain;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;
import com.ibatis.sqlmap.client.SqlMapSession;

import java.io.Reader;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.zendarex.develop.framework.util.DateUtils2;

public abstract class ExplainCore {

	protected Connection conn = null;
	protected String explainSqlId = null;
	protected String explainIBatisFile = null;

	// one SqlMapClient per iBatis config file, shared by all instances
	protected static Hashtable<String, SqlMapClient> sqlMapClientTable = new Hashtable<String, SqlMapClient>();

	/**
	 * If loading the client fails, the error is only printed with a timestamp, so construction
	 * still succeeds and init still runs; getSqlMapSession then returns null because no client was
	 * stored under the path.
	 */
	public ExplainCore(Connection conn, String explainSqlId,
			String explainIBatisFile) {

		this.conn = conn;
		this.explainSqlId = explainSqlId;
		this.explainIBatisFile = explainIBatisFile;

		try {
			initIBatisSqlMap(explainIBatisFile);
		} catch (Exception e) {
			System.err.println(DateUtils2.getTime());
			e.printStackTrace();
		}
		init();
	}

	/**
	 * Hook run last in the base constructor, after the fields are set and client loading has been
	 * tried. Fields declared in a subclass are not yet initialised when this runs, because Java
	 * runs subclass field initialisers after the super constructor returns.
	 */
	protected void init() {
	}
	
	public String getExplainSqlId() {
		return explainSqlId;
	}

	protected List getQueryResult(SqlMapSession sqlMapSession, String sqlId,
			HashMap paramMap) throws Exception {
		List result = null;
		try {
			result = sqlMapSession.queryForList(sqlId, paramMap);
		} catch (Exception e) {
			throw e;
		}
		return result;
	}

	/**
	 * A client is built only on the first request for a path, with the config read from the
	 * classpath through iBatis Resources; later calls with the same path reuse the stored client.
	 */
	protected synchronized void initIBatisSqlMap(String sqlMapConfigFile)
			throws Exception {
		if (!sqlMapClientTable.containsKey(sqlMapConfigFile)) {
			Reader reader = Resources.getResourceAsReader(sqlMapConfigFile);
			SqlMapClient sqlMapClient = SqlMapClientBuilder
					.buildSqlMapClient(reader);
			sqlMapClientTable.put(sqlMapConfigFile, sqlMapClient);
		}
	}

	/**
	 * Each call opens a new session on the stored connection and does not keep it, so the caller
	 * owns the session. Returns null when no client is stored for explainIBatisFile.
	 */
	protected synchronized SqlMapSession getSqlMapSession() throws Exception {
		SqlMapSession sqlMapSession = null;
		if (sqlMapClientTable.containsKey(explainIBatisFile)) {
			if (sqlMapSession == null) {
				SqlMapClient sqlMapClient = sqlMapClientTable
						.get(explainIBatisFile);
				sqlMapSession = sqlMapClient.openSession(conn);
			}
		}
		return sqlMapSession;
	}

	/**
	 * Same lookup as the no-argument version, but the session is bound to targetConn, so the same
	 * mapped statements can run on another connection.
	 */
	protected synchronized SqlMapSession getSqlMapSession(Connection targetConn)
			throws Exception {
		SqlMapSession sqlMapSession = null;
		if (sqlMapClientTable.containsKey(explainIBatisFile)) {
			if (sqlMapSession == null) {
				SqlMapClient sqlMapClient = sqlMapClientTable
						.get(explainIBatisFile);
				sqlMapSession = sqlMapClient
						.openSession(targetConn);
			}
		}
		return sqlMapSession;
	}

	/**
	 * Prepends the current milliseconds so repeated calls with one statement usually differ. The
	 * same statement hashed within the same millisecond gives the same value, and different inputs
	 * can share a 32-bit String hash.
	 */
	public static int getUniqueHashByStmt(String sqlStmt) {

		return (String.valueOf(System.currentTimeMillis()) + sqlStmt)
				.hashCode();
	}

	/**
	 * For example, a hash of -12345 gives "Q(-12345)".
	 */
	public static String getDosomeQueryTag(int hash) {

		return "Q(" + String.valueOf(hash) + ")";
	}
	
	
}
