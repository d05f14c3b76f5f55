package org.zendarex.angelus.explain;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;
import com.ibatis.sqlmap.client.SqlMapSession;

import java.io.Reader;
import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.zendarex.develop.framework.util.DateUtils2;
import org.zendarex.develop.plugin.utils.PluginUtils;
import org.zendarex.obfuscate.Obfuscate4SQLClassLoader;

/**
 * The common base class for the data access layer.
 */
public abstract class ExplainSqlMapBase {

	protected Connection conn = null;
	protected String explainSqlId = null;
	protected String explainIBatisFile = null;
	/**
	 * One SqlMapClient is kept per sql-map resource path, built once and shared by every instance
	 * in the JVM. A path whose build failed stays absent, so its sessions come back null.
	 */
	protected static Hashtable<String, SqlMapClient> sqlMapClientTable = new Hashtable<String, SqlMapClient>();

	/**
	 * The constructor
	 */
	public ExplainSqlMapBase(Connection conn, String explainSqlId, String explainIBatisFile) {
		super();
		this.conn = conn;
		this.explainSqlId = explainSqlId;
		this.explainIBatisFile = explainIBatisFile;
		// A failed sql-map load is printed and swallowed. Construction still succeeds, init()
		// still runs, and callers then get null sessions.
		try {
			initIBatisSqlMap(this.explainIBatisFile);
		} catch (Exception e) {
			System.err.println(DateUtils2.getTime());
			e.printStackTrace();
		}
		// This is called from the constructor, so an override runs before the subclass's own field
		// initializers have been applied.
		init();
	}

	/**
	 * The method that would be overridden for the initialization procedure.
	 */
	protected void init() {
	}

	/**
	 * Get the SQL ID for the Sql Execution Plan.
	 * 
	 * @return the SQL ID for the Sql Execution Plan.
	 */
	public String getExplainSqlId() {
		return explainSqlId;
	}

	/**
	 * Runs the given mapped statement and returns its result list.
	 * 
	 * @param session
	 *            The session to query with.
	 * @param procedureName
	 *            The id of the mapped statement.
	 * @param map
	 *            The statement parameters.
	 * @return The result list.
	 * @throws Exception
	 */
	protected List getQueryResult(SqlMapSession session, String procedureName, HashMap map) throws Exception {
		List lst = null;
		try {
			lst = session.queryForList(procedureName, map);
		} catch (Exception e) {
			throw e;
		}
		return lst;
	}

	/**
	 * init the ibatis sql map
	 * 
	 * @throws Exception
	 */
	protected synchronized void initIBatisSqlMap(String ibatisFile) throws Exception {
		if (!sqlMapClientTable.containsKey(ibatisFile)) {
			// The decrypting class loader is skipped when running unobfuscated or under a debugger/profiler.
			if (ManagementFactory.getRuntimeMXBean().getInputArguments().toString().indexOf("_NOOF_") >= 0
					|| ManagementFactory.getRuntimeMXBean().getInputArguments().toString().indexOf("jdwp") >= 0
					|| ManagementFactory.getRuntimeMXBean().getInputArguments().toString().indexOf("JPIBootLoader") >= 0) {
			} else {
				// The replacement loader wraps this class's loader and takes the resources
				// plug-in's version. It becomes the default for the resource lookup below and for
				// later Resources lookups.
				ClassLoader cl = this.getClass().getClassLoader();
				String plugin = "org.zendarex.angelus.explain.resources";
				String version = PluginUtils.getPluginVersion(plugin);
				com.ibatis.common.resources.Resources
						.setDefaultClassLoader(new org.zendarex.obfuscate.Obfuscate4SQLClassLoader(cl, version));
			}

			Reader reader = Resources.getResourceAsReader(ibatisFile);
			SqlMapClient aSqlMapClient = SqlMapClientBuilder.buildSqlMapClient(reader);
			// The client is stored only after a successful build, so a failure leaves the path
			// unregistered and a later instance retries it.
			sqlMapClientTable.put(ibatisFile, aSqlMapClient);
		}
	}

	/**
	 * get the SqlMapClient by connection
	 * 
	 * @throws Exception
	 */
	protected synchronized SqlMapSession getSqlMapSession() throws Exception {
		SqlMapSession session = null;
		if (sqlMapClientTable.containsKey(explainIBatisFile)) {
			if (session == null) {
				session = sqlMapClientTable.get(explainIBatisFile).openSession(conn);
			}
		}
		return session;

	}

	/**
	 * get the SqlMapClient by conn
	 * 
	 * @throws Exception
	 */
	protected synchronized SqlMapSession getSqlMapSession(Connection conn) throws Exception {
		// This uses the given connection instead of the instance's. It returns null when the sql
		// map was never loaded.
		SqlMapSession session = null;
		if (sqlMapClientTable.containsKey(explainIBatisFile)) {
			if (session == null) {
				session = sqlMapClientTable.get(explainIBatisFile).openSession(conn);
			}
		}
		return session;
	}

	/**
	 * @param stmt
	 *            The Sql statement that is valid for explanation.
	 * @return A unique hash code that is valid with a specified SQL statement.
	 */
	public static int getUniqueHashByStmt(String stmt) {
		StringBuilder builder = new StringBuilder();
		// The current time is prepended, so the same statement gives different values in different
		// milliseconds. The result is only a String hash, so two inputs can collide.
		builder.append(String.valueOf(System.currentTimeMillis()));
		builder.append(stmt);
		return builder.toString().hashCode();
	}

	/**
	 * @param queryIndex
	 *            The identification number of a specific Sql statement.
	 * @return The String that is an identification number of a specific Sql
	 *         statement.
	 */
	public static String getDosomeQueryTag(int queryIndex) {
		StringBuilder builder = new StringBuilder();
		// For example, queryIndex 7 gives "Q(7)".
		builder.append("Q(");
		builder.append(String.valueOf(queryIndex));
		builder.append(")");
		return builder.toString();
	}

}
