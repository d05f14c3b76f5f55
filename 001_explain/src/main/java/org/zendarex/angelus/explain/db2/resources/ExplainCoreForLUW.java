/*
 * Runs DB2 EXPLAIN through JDBC and turns the rows of the explain tables into result models. A
 * caller first runs executeExplain or executeRecommendExplain and keeps the explain time it
 * returns, then passes that time to getExplainResult. getExplainResult queries each explain table
 * for that time, normalizes ids and values, and hands the rows to PlanBuilder, which derives the
 * tree rows and the table rows. The instance keeps state between calls: the explain schema once
 * found, the last query tag, the timing of the last EXPLAIN, and the running Statement that cancel
 * can interrupt. Every statement goes through execute or query, and both close what they open.
 */
package org.zendarex.angelus.explain.db2.resources;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.zendarex.angelus.explain.ExplainCore;
import org.zendarex.angelus.explain.NLS_Constants;
import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.explain.db2.resources.xml.advice.ExplainConstantsDB2;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.framework.util.JDBCUtils;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

/**
 * Runs EXPLAIN on DB2 for Linux, UNIX and Windows and reads the explain tables back into an
 * ExplainSqlResultDB2. The explain tables are looked up under the explain SQL id (the user), then
 * under SYSTOOLS, as DB2 itself does. The rows of the plan tree (main tree, positional) and of the
 * statistics table (main table, by name) are put together here from EXPLAIN_STREAM,
 * EXPLAIN_OPERATOR and EXPLAIN_ARGUMENT, in the order the LUW models walk them.
 */
public class ExplainCoreForLUW extends ExplainCore implements ICancelable, IExported {

	/** Simple explain: only the plan tree and the predicates are read. */
	public static final byte PLAN_TYPE_SIMPLE = 9;

	private static final String EXPLAIN_TABLE = "EXPLAIN_INSTANCE";
	private static final String SYSTOOLS = "SYSTOOLS";
	/**
	 * Levels that executeExplain will actually SET; any other requested level leaves CURRENT QUERY
	 * OPTIMIZATION untouched.
	 */
	private static final int[] OPTIMIZATION_LEVELS = { 0, 1, 2, 3, 5, 7, 9 };

	/**
	 * The Statement now running in execute, published so that cancel, called from another thread,
	 * can reach it; null between statements.
	 */
	private Statement globalStmt = null;
	private boolean isCancel = false;
	/** Schema that holds the explain tables; found on first use. */
	private String explainSchema = null;
	/** Query tag of the last executeExplain, e.g. "Q(-1234)". */
	private String queryTag = null;
	/**
	 * Wall-clock milliseconds around the EXPLAIN statement only; the level switch and the
	 * explain-time lookup fall outside this window.
	 */
	private long startTime = 0;
	private long endTime = 0;

	public ExplainCoreForLUW(Connection conn, String explainSqlId) {
		super(conn, explainSqlId, ExplainConstantsDB2.FILE_IBATIS_EXPLAIN_LUW);
	}

	/**
	 * Stops the EXPLAIN or recommend statement that is running, if any, and makes the next step
	 * stop.
	 */
	public void cancel() {
		// The flag is set before the statement is cancelled, so a caller waking from the cancelled
		// execute already sees it and returns early.
		isCancel = true;
		// Copied to a local because execute clears globalStmt in its finally; without the copy the
		// field could become null between the check and the call.
		Statement stmt = globalStmt;
		if (stmt != null) {
			try {
				stmt.cancel();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True when EXPLAIN_INSTANCE exists under the user's schema or SYSTOOLS.
	 */
	public boolean isExistExplainTable() throws Exception {
		// This also fills the cached explainSchema, so the later explain calls skip the catalog
		// lookup.
		return getExplainSchema(null) != null;
	}

	/**
	 * Explains the statement at the given optimization level (0, 1, 2, 3, 5, 7 or 9; any other
	 * value keeps the current level) and returns the explain time of the new plan, or null when
	 * none was written.
	 */
	public Timestamp executeExplain(String sqlStmt, int optLevel) throws Exception {
		String schema = getExplainSchema(null);
		if (schema == null) throw new SQLException(NLS_Constants.TEXT_DataNotFound);

		// The tag is kept in queryTag so that getExplainResult can put it into the result and the
		// lookup below can find the EXPLAIN_STATEMENT rows of this run.
		queryTag = getDosomeQueryTag(getUniqueHashByStmt(sqlStmt));
		String prevLevel = null;
		try {
			// Example: optLevel 5 reads the current level (say "3"), sets 5, and restores 3 in the
			// finally; optLevel 4 fails this check, so prevLevel stays null and nothing is reset.
			if (isOptimizationLevel(optLevel)) {
				prevLevel = queryString("VALUES CURRENT QUERY OPTIMIZATION", null);
				execute("SET CURRENT QUERY OPTIMIZATION = " + optLevel);
			}
			// The query tag is built from digits only; DB2 takes it as a string constant, not as
			// a parameter.
			startTime = System.currentTimeMillis();
			// If the EXPLAIN fails, endTime keeps its earlier value and the exception passes on
			// after the finally has run.
			execute("EXPLAIN PLAN SET QUERYTAG = '" + queryTag + "' FOR " + sqlStmt);
			endTime = System.currentTimeMillis();
		} finally {
			// The restore runs even when EXPLAIN throws. It only happens when the saved text
			// parses to one of the known levels, and a failure here is printed rather than thrown,
			// so it cannot hide the EXPLAIN error.
			if (prevLevel != null && isOptimizationLevel(Utils.getIntValue(prevLevel.trim(), -1))) {
				try {
					execute("SET CURRENT QUERY OPTIMIZATION = " + Integer.parseInt(prevLevel.trim()));
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		// After a cancel, null is returned instead of looking for an explain time that may never
		// have been written.
		if (isCancel) return null;

		List params = new ArrayList();
		params.add(queryTag);
		// MAX gives one row even when no statement matched; its null value makes queryTimestamp
		// return null.
		return queryTimestamp("SELECT MAX(EXPLAIN_TIME) FROM " + table(schema, "EXPLAIN_STATEMENT")
				+ " WHERE QUERYTAG = ?", params);
	}

	/**
	 * Compiles the statement in RECOMMEND INDEXES mode, so that DB2 writes its index advice to
	 * ADVISE_INDEX, and returns the explain time of that advice (null when nothing was advised).
	 */
	public Timestamp executeRecommendExplain(String sqlStmt) throws Exception {
		String schema = getExplainSchema(null);
		if (schema == null) throw new SQLException(NLS_Constants.TEXT_DataNotFound);

		// The server's time before the compile; only ADVISE_INDEX rows written from this moment on
		// count as this call's advice.
		Timestamp since = queryTimestamp("VALUES CURRENT TIMESTAMP", null);
		// The mode applies to the session, so every statement on this connection is compiled for
		// advice until it is set back to NO below.
		execute("SET CURRENT EXPLAIN MODE RECOMMEND INDEXES");
		try {
			try {
				execute(sqlStmt);
			} catch (SQLException e) {
				// SQL0217: the statement was only explained, which is what this mode asks for.
				if (Math.abs(e.getErrorCode()) != 217) throw e;
			}
		} finally {
			try {
				// This runs even when the statement fails, so the connection never stays in
				// recommend mode; a failure to reset is printed and does not replace the first
				// error.
				execute("SET CURRENT EXPLAIN MODE NO");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (isCancel) return null;

		List params = new ArrayList();
		params.add(since);
		// SESSION_USER limits the search to advice requested by this connection's user, so advice
		// written at the same time by other users is not picked up.
		return queryTimestamp("SELECT MAX(EXPLAIN_TIME) FROM " + table(schema, "ADVISE_INDEX")
				+ " WHERE EXPLAIN_REQUESTER = SESSION_USER AND EXPLAIN_TIME >= ?", params);
	}

	/**
	 * The EXPLAIN_MODE of a package from SYSCAT.PACKAGES (Y, N, A, R, ...), or null when the
	 * package is not found.
	 */
	public String getExplainMode(String pkgSchema, String pkgName) throws Exception {
		List params = new ArrayList();
		params.add(pkgSchema);
		params.add(pkgName);
		// Ordered by LAST_BIND_TIME DESC because a package can exist in several versions;
		// queryString keeps only the first row, the newest bind.
		String mode = queryString("SELECT EXPLAIN_MODE FROM SYSCAT.PACKAGES WHERE PKGSCHEMA = ? AND PKGNAME = ?"
				+ " ORDER BY LAST_BIND_TIME DESC", params);
		return mode != null ? mode.trim() : null;
	}

	/**
	 * The latest explain time written for a package when it was bound with EXPLAIN. The explain
	 * tables are looked up under the binder first. lastBindTime (text of a timestamp), version and
	 * sectNo narrow the search when given.
	 */
	public Timestamp getMaxExplainTime(String pkgSchema, String pkgName, String boundBy, String lastBindTime,
			String version, String sectNo) throws Exception {
		// The binder is tried before the explain SQL id and SYSTOOLS because bind-time explains
		// are written to the binder's tables. A match also becomes the cached schema that later
		// calls without a preferred schema return.
		String schema = getExplainSchema(boundBy);
		if (schema == null) return null;

		List params = new ArrayList();
		StringBuffer sql = new StringBuffer("SELECT MAX(I.EXPLAIN_TIME) FROM ");
		sql.append(table(schema, "EXPLAIN_INSTANCE")).append(" I WHERE I.SOURCE_SCHEMA = ? AND I.SOURCE_NAME = ?");
		params.add(pkgSchema);
		params.add(pkgName);
		// A blank binder adds no requester filter, so explains by any requester of this package
		// count.
		if (boundBy != null && boundBy.trim().length() > 0) {
			sql.append(" AND I.EXPLAIN_REQUESTER = ?");
			params.add(boundBy.trim());
		}
		// Text that cannot be parsed as a timestamp gives null and simply drops the lower bound
		// instead of failing.
		Timestamp bindTime = toTimestamp(lastBindTime);
		if (bindTime != null) {
			sql.append(" AND I.EXPLAIN_TIME >= ?");
			params.add(bindTime);
		}
		if (version != null) {
			sql.append(" AND I.SOURCE_VERSION = ?");
			params.add(version);
		}
		// A section number is kept in EXPLAIN_STATEMENT, not EXPLAIN_INSTANCE, so the filter is an
		// EXISTS on a statement row of the same explain time and package.
		if (sectNo != null) {
			sql.append(" AND EXISTS (SELECT 1 FROM ").append(table(schema, "EXPLAIN_STATEMENT"))
					.append(" S WHERE S.EXPLAIN_TIME = I.EXPLAIN_TIME AND S.SOURCE_NAME = I.SOURCE_NAME AND S.SECTNO = ?)");
			// Text that is not numeric becomes section 0.
			params.add(Integer.valueOf(Utils.getIntValue(sectNo.trim(), 0)));
		}
		return queryTimestamp(sql.toString(), params);
	}

	/**
	 * Reads the plan of the given explain time. stmtNo limits it to one statement; planType
	 * PLAN_TYPE_SIMPLE reads only the plan tree and the predicates. The index advice of
	 * recommendExplainTime is added when it is given. properties are not used by LUW.
	 */
	public ExplainSqlResultDB2 getExplainResult(Timestamp explainTime, Timestamp recommendExplainTime, String stmtNo,
			byte planType, Properties properties) throws Exception {
		ExplainSqlResultDB2 result = new ExplainSqlResultDB2();
		// This is called before the null check so the result's fields are filled even when no data
		// is found.
		String schema = getExplainSchema(null);
		result.setExplainTime(explainTime);
		result.setRecommendExplainTime(recommendExplainTime);
		result.setStmtNo(stmtNo);
		result.setSqlId(explainSqlId);
		result.setExplainSqlId(explainSqlId);
		result.setQueryTag(queryTag);
		// A missing schema or time still returns a result, carrying only the not-found message,
		// rather than throwing.
		if (schema == null || explainTime == null) {
			result.setMessage(NLS_Constants.TEXT_DataNotFound);
			return result;
		}

		// A non-numeric stmtNo becomes 0 and so usually matches no statement, which ends in the
		// not-found message below.
		Integer stmtFilter = stmtNo != null ? Integer.valueOf(Utils.getIntValue(stmtNo.trim(), 0)) : null;
		boolean isSimple = planType == PLAN_TYPE_SIMPLE;

		// Statements: cost per statement, and the optimized ("P") text as the rewritten SQL.
		List statements = queryPlan(schema, "EXPLAIN_STATEMENT", "EXPLAIN_LEVEL, STMTNO, SECTNO, QUERYNO, QUERYTAG,"
				+ " STATEMENT_TYPE, UPDATABLE, DELETABLE, TOTAL_COST, QUERY_DEGREE, SOURCE_SCHEMA, SOURCE_NAME,"
				+ " STATEMENT_TEXT", explainTime, stmtFilter, "STMTNO, SECTNO, EXPLAIN_LEVEL");
		// With no statement rows there is nothing to build a plan from, so the other explain
		// tables are not queried.
		if (statements.isEmpty()) {
			result.setMessage(NLS_Constants.TEXT_DataNotFound);
			return result;
		}
		// Each queryPlan call is ordered so that the rows reach PlanBuilder grouped by statement,
		// section and id.
		List operators = queryPlan(schema, "EXPLAIN_OPERATOR", "STMTNO, SECTNO, OPERATOR_ID, OPERATOR_TYPE, TOTAL_COST,"
				+ " IO_COST, CPU_COST, FIRST_ROW_COST, BUFFERS", explainTime, stmtFilter, "STMTNO, SECTNO, OPERATOR_ID");
		List streams = queryPlan(schema, "EXPLAIN_STREAM", "STMTNO, SECTNO, STREAM_ID, SOURCE_TYPE, SOURCE_ID,"
				+ " TARGET_TYPE, TARGET_ID, OBJECT_SCHEMA, OBJECT_NAME, STREAM_COUNT, COLUMN_NAMES, SINGLE_NODE",
				explainTime, stmtFilter, "STMTNO, SECTNO, STREAM_ID");
		List arguments = queryPlan(schema, "EXPLAIN_ARGUMENT", "STMTNO, SECTNO, OPERATOR_ID, ARGUMENT_TYPE,"
				+ " ARGUMENT_VALUE, LONG_ARGUMENT_VALUE", explainTime, stmtFilter, "STMTNO, SECTNO, OPERATOR_ID, ARGUMENT_TYPE");
		List predicates = queryPlan(schema, "EXPLAIN_PREDICATE", "STMTNO, SECTNO, OPERATOR_ID, PREDICATE_ID, HOW_APPLIED,"
				+ " WHEN_EVALUATED, RELOP_TYPE, SUBQUERY, FILTER_FACTOR, PREDICATE_TEXT", explainTime, stmtFilter,
				"STMTNO, SECTNO, OPERATOR_ID, PREDICATE_ID");
		List objects = queryPlan(schema, "EXPLAIN_OBJECT", "OBJECT_SCHEMA, OBJECT_NAME, OBJECT_TYPE", explainTime,
				stmtFilter, null);
		// A cancel between queries returns the result with only the header fields set.
		if (isCancel) return result;

		// Argument and predicate rows are normalized before PlanBuilder reads them, so its
		// argument maps already hold LONG_ARGUMENT_VALUE wherever ARGUMENT_VALUE was null.
		normalizeArguments(arguments);
		normalizePredicates(predicates);
		// A simple plan skips the index catalog query, so PlanBuilder gets no index-to-table map.
		// The table rows are not returned in that case, so nothing is lost.
		List indexes = isSimple ? new ArrayList() : queryCatalogIndexes(schema, explainTime);

		// PlanBuilder does all of its work in the constructor; treeRows, tableRows and rewriteSql
		// are ready as soon as it returns.
		PlanBuilder plan = new PlanBuilder(explainTime, statements, operators, streams, arguments, objects, indexes);
		result.setMainTreeResult(toSqlResult(plan.treeRows));
		result.setPredicateResult(toSqlResult(predicates));
		// A simple plan ends here with only the tree and the predicates set.
		if (isSimple) return result;

		result.setMainTableResult(toSqlResult(plan.tableRows));
		result.setArgumentResult(toSqlResult(arguments));
		result.setExplainStmtResult(toSqlResult(statements));
		result.setRewriteSQL(plan.rewriteSql);
		// These catalog queries run only for the full plan and look up every object listed in
		// EXPLAIN_OBJECT for this explain time.
		result.setObjectResult(toSqlResult(queryCatalogTables(schema, explainTime)));
		result.setIndexResult(toSqlResult(indexes));
		result.setColumnIndexesResult(toSqlResult(queryCatalogIndexColumns(schema, explainTime)));
		if (isCancel) return result;

		// Advice is only read when a recommend time is given. The same parameter list serves both
		// queries, the statistics one and the DDL one.
		if (recommendExplainTime != null) {
			List params = new ArrayList();
			params.add(recommendExplainTime);
			// EXISTS is quoted because it is a reserved word in SQL and would not parse as a bare
			// column name.
			result.setAdviseIndexesResult(toSqlResult(query("SELECT NAME, CREATOR, TBCREATOR, TBNAME, COLNAMES, COLCOUNT,"
					+ " UNIQUERULE, NLEAF, NLEVELS, FIRSTKEYCARD, FULLKEYCARD, CLUSTERRATIO, USE_INDEX, \"EXISTS\", EXPLAIN_TIME"
					+ " FROM " + table(schema, "ADVISE_INDEX") + " WHERE EXPLAIN_TIME = ? ORDER BY NAME", params)));
			result.setAdviseIndexesDDlResult(toSqlResult(query("SELECT NAME, CREATION_TEXT FROM "
					+ table(schema, "ADVISE_INDEX") + " WHERE EXPLAIN_TIME = ? ORDER BY NAME", params)));
		}
		return result;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	// --- plan rows ---------------------------------------------------------------------------

	/**
	 * Builds the two row lists of one explain from its streams. Each row stands for the stream's
	 * target operator: the tree rows in pre-order from the top operator (object inputs first, then
	 * operator inputs by operator id), the table rows in post-order (inputs before the stream that
	 * leaves them), so that every block of the statistics table starts at a base object.
	 */
	static class PlanBuilder {
		/**
		 * Positional rows in pre-order, one for each stream that feeds an operator.
		 */
		final List treeRows = new ArrayList();
		/**
		 * Named rows in post-order over the same streams.
		 */
		final List tableRows = new ArrayList();
		/**
		 * Text of the "P" (plan) level statements joined by blank lines, or null when there are
		 * none.
		 */
		String rewriteSql = null;

		private final Timestamp explainTime;
		/**
		 * All keys come from key(), for example "1/1/3" for statement 1, section 1, operator 3;
		 * keys of statements have no third part.
		 */
		private final Map operators = new HashMap();		// key -> operator row
		private final Map inputs = new HashMap();			// key of target -> streams into it
		private final Map argumentText = new HashMap();	// key -> "TYPE=VALUE, ..."
		/**
		 * For each operator, type to value in row order. When an argument type repeats, the map
		 * keeps the last value while argumentText keeps every entry.
		 */
		private final Map arguments = new HashMap();		// key -> (type -> value)
		private final Map objectTypes = new HashMap();		// schema.name -> OBJECT_TYPE
		private final Map indexTables = new HashMap();		// schema.name of index -> {schema, name}
		/**
		 * Holds the "O" row of each statement when there is one, otherwise the first row seen, so
		 * tableRow can read SOURCE_SCHEMA, SOURCE_NAME and STATEMENT_TYPE.
		 */
		private final Map statementInfo = new HashMap();	// stmt key -> statement row of level O
		/**
		 * Counts base-object rows across the whole build, all statements included; tableRow
		 * numbers them 1, 2, 3 and so on.
		 */
		private int joinOrder = 0;

		PlanBuilder(Timestamp explainTime, List statements, List operatorRows, List streams, List argumentRows,
				List objects, List indexes) {
			this.explainTime = explainTime;
			StringBuffer rewrite = new StringBuffer();
			for (int i = 0; i < statements.size(); i++) {
				Map row = (Map) statements.get(i);
				String level = trim(row.get("EXPLAIN_LEVEL"));
				Object stmtKey = key(row, null);
				// Each statement can have several "P" rows, one per statement and section; all of
				// them end up in rewriteSql.
				if ("P".equals(level)) {
					if (rewrite.length() > 0) rewrite.append("\n\n");
					rewrite.append(Utils.getStringValue(row.get("STATEMENT_TEXT"), ""));
				}
				// The original ("O") row describes the statement; the plan row stands in for it.
				if ("O".equals(level) || !statementInfo.containsKey(stmtKey)) statementInfo.put(stmtKey, row);
			}
			rewriteSql = rewrite.length() > 0 ? rewrite.toString() : null;

			for (int i = 0; i < operatorRows.size(); i++) {
				Map row = (Map) operatorRows.get(i);
				operators.put(key(row, row.get("OPERATOR_ID")), row);
			}
			for (int i = 0; i < argumentRows.size(); i++) {
				Map row = (Map) argumentRows.get(i);
				Object opKey = key(row, row.get("OPERATOR_ID"));
				String type = trim(row.get("ARGUMENT_TYPE"));
				String value = trim(row.get("ARGUMENT_VALUE"));
				Map byType = (Map) arguments.get(opKey);
				if (byType == null) {
					byType = new LinkedHashMap();
					arguments.put(opKey, byType);
				}
				byType.put(type, value);
				String text = (String) argumentText.get(opKey);
				// Example: PREFETCH then TQTYPE rows for operator 3 give "PREFETCH=NONE,
				// TQTYPE=LOCAL".
				argumentText.put(opKey, (text == null ? "" : text + ", ") + type + "=" + value);
			}
			for (int i = 0; i < objects.size(); i++) {
				Map row = (Map) objects.get(i);
				// Schema and name are trimmed before they form the key, because tableRow looks
				// them up with trimmed stream values.
				objectTypes.put(trim(row.get("OBJECT_SCHEMA")) + "." + trim(row.get("OBJECT_NAME")), trim(row.get("OBJECT_TYPE")));
			}
			for (int i = 0; i < indexes.size(); i++) {
				Map row = (Map) indexes.get(i);
				// Lets tableRow find the table behind an index that a stream reads from.
				indexTables.put(trim(row.get("INDSCHEMA")) + "." + trim(row.get("INDNAME")),
						new String[] { trim(row.get("TABSCHEMA")), trim(row.get("TABNAME")) });
			}

			// Streams of each statement and section, in statement order.
			TreeMap byStatement = new TreeMap(new Comparator() {
				public int compare(Object a, Object b) {
					int[] x = (int[]) a, y = (int[]) b;
					return x[0] != y[0] ? Integer.compare(x[0], y[0]) : Integer.compare(x[1], y[1]);
				}
			});
			for (int i = 0; i < streams.size(); i++) {
				Map row = (Map) streams.get(i);
				// Missing ids read as 0 through intOf, so only truly negative ids are skipped
				// here.
				int targetId = intOf(row.get("TARGET_ID"));
				// A stream into a data object (INSERT, UPDATE, DELETE targets) has no operator.
				if (targetId < 0) continue;
				int[] stmt = new int[] { intOf(row.get("STMTNO")), intOf(row.get("SECTNO")) };
				List list = (List) byStatement.get(stmt);
				if (list == null) {
					list = new ArrayList();
					byStatement.put(stmt, list);
				}
				list.add(row);
				// Inputs are indexed by target operator; the tree is then walked from each
				// operator down to its inputs.
				Object targetKey = key(row, Integer.valueOf(targetId));
				List in = (List) inputs.get(targetKey);
				if (in == null) {
					in = new ArrayList();
					inputs.put(targetKey, in);
				}
				in.add(row);
			}
			for (java.util.Iterator it = byStatement.values().iterator(); it.hasNext();) {
				List list = (List) it.next();
				Set sources = new HashSet();
				Set targets = new HashSet();
				for (int i = 0; i < list.size(); i++) {
					Map row = (Map) list.get(i);
					sources.add(Integer.valueOf(intOf(row.get("SOURCE_ID"))));
					targets.add(Integer.valueOf(intOf(row.get("TARGET_ID"))));
				}
				// Top operators are targets that feed no other operator. Example: streams 2→1, 3→2
				// and -1→3 give targets {1,2,3} and sources {-1,2,3}, so the only top is 1
				// (usually RETURN).
				List tops = new ArrayList(targets);
				tops.removeAll(sources);
				Collections.sort(tops);
				// Every stream in the list shares STMTNO and SECTNO, so the first stream supplies
				// them for the key of each top.
				Map first = (Map) list.get(0);
				for (int i = 0; i < tops.size(); i++) {
					Object topKey = key(first, tops.get(i));
					// Each top gets fresh visited sets. A shared operator, such as a TEMP that two
					// inputs read, is expanded only once per walk, and a cycle in the stream data
					// cannot recurse forever.
					addTreeRows(topKey, new HashSet());
					addTableRows(topKey, new HashSet());
				}
			}
		}

		/** Inputs of an operator: streams from data objects first, then operator inputs by id. */
		private List inputsOf(Object targetKey, final boolean objectsFirst) {
			List in = (List) inputs.get(targetKey);
			// Object scans such as a TBSCAN of a base table end the recursion here, because no
			// stream targets them.
			if (in == null) return Collections.EMPTY_LIST;
			List sorted = new ArrayList(in);
			Collections.sort(sorted, new Comparator() {
				public int compare(Object a, Object b) {
					int x = intOf(((Map) a).get("SOURCE_ID")), y = intOf(((Map) b).get("SOURCE_ID"));
					boolean ox = x < 0, oy = y < 0;
					// Streams from data objects (negative SOURCE_ID) go first when objectsFirst is
					// true and last when it is false. Among themselves they keep STREAM_ID order;
					// operator inputs follow the source operator id.
					if (ox != oy) return (ox == objectsFirst) ? -1 : 1;
					if (ox) return Integer.compare(intOf(((Map) a).get("STREAM_ID")), intOf(((Map) b).get("STREAM_ID")));
					return Integer.compare(x, y);
				}
			});
			return sorted;
		}

		private void addTreeRows(Object targetKey, Set visited) {
			// The visited check covers operators, not streams, so every stream into a newly
			// reached operator still gets its row.
			if (!visited.add(targetKey)) return;
			List in = inputsOf(targetKey, true);
			for (int i = 0; i < in.size(); i++) {
				Map stream = (Map) in.get(i);
				treeRows.add(treeRow(stream));
				int sourceId = intOf(stream.get("SOURCE_ID"));
				// Pre-order: the row of a stream is added before the subtree of its source
				// operator.
				if (sourceId >= 0) addTreeRows(key(stream, Integer.valueOf(sourceId)), visited);
			}
		}

		private void addTableRows(Object targetKey, Set visited) {
			if (!visited.add(targetKey)) return;
			List in = inputsOf(targetKey, false);
			for (int i = 0; i < in.size(); i++) {
				Map stream = (Map) in.get(i);
				int sourceId = intOf(stream.get("SOURCE_ID"));
				// Post-order: the whole subtree of an input is emitted before the stream that
				// leaves it, so base-object streams come out ahead of the joins above them.
				if (sourceId >= 0) addTableRows(key(stream, Integer.valueOf(sourceId)), visited);
				tableRows.add(tableRow(stream));
			}
		}

		/**
		 * Positional row of ExplainStatisticsTreeModelLUW (18 cells, no column names): stream id,
		 * source id, target id, row count, operator type and its text, object schema, name, type
		 * and its text, total cost, single node, arguments and their text, operator id, statement
		 * and section number, table queue type.
		 */
		private LinkedHashMap treeRow(Map stream) {
			int targetId = intOf(stream.get("TARGET_ID"));
			Object opKey = key(stream, Integer.valueOf(targetId));
			Map operator = (Map) operators.get(opKey);
			String opType = operator != null ? trim(operator.get("OPERATOR_TYPE")) : null;
			String objectSchema = trim(stream.get("OBJECT_SCHEMA"));
			String objectName = trim(stream.get("OBJECT_NAME"));
			// A stream with no object schema, which is an operator-to-operator stream, gets no
			// object type.
			String objectType = objectSchema != null ? (String) objectTypes.get(objectSchema + "." + objectName) : null;
			Map args = (Map) arguments.get(opKey);
			String argText = (String) argumentText.get(opKey);

			LinkedHashMap row = new LinkedHashMap();
			row.put("STREAM_ID", Integer.valueOf(intOf(stream.get("STREAM_ID"))));
			row.put("SOURCE_ID", Integer.valueOf(intOf(stream.get("SOURCE_ID"))));
			row.put("TARGET_ID", Integer.valueOf(targetId));
			row.put("STREAM_COUNT", Double.valueOf(Utils.getDoubleValue(stream.get("STREAM_COUNT"), 0.0)));
			row.put("OPERATOR_TYPE", opType != null ? opType : "");
			row.put("OPERATOR_TYPE_DESC", operatorText(opType));
			row.put("OBJECT_SCHEMA", objectSchema);
			row.put("OBJECT_NAME", objectName);
			row.put("OBJECT_TYPE", objectType);
			row.put("OBJECT_TYPE_DESC", objectText(objectType));
			row.put("TOTAL_COST", Double.valueOf(operator != null ? Utils.getDoubleValue(operator.get("TOTAL_COST"), 0.0) : 0.0));
			row.put("SINGLE_NODE", trim(stream.get("SINGLE_NODE")));
			// The raw argument values joined with ", ", while ARGUMENT_VALUE_DESC keeps them
			// paired with their types.
			row.put("ARGUMENT_VALUE", args != null ? join(args.values()) : null);
			row.put("ARGUMENT_VALUE_DESC", argText);
			row.put("OPERATOR_ID", Integer.valueOf(targetId));
			row.put("STMTNO", Integer.valueOf(intOf(stream.get("STMTNO"))));
			row.put("SECTNO", Integer.valueOf(intOf(stream.get("SECTNO"))));
			// The table queue code is only worked out for TQ operators.
			row.put("TABLE_QUEUE_TYPE", "TQ".equals(opType) ? tableQueueText(args) : null);
			return row;
		}

		/**
		 * Named row of ExplainStatisticsTableModelLUW: the stream with both operator types, the
		 * index (ACCRTR, ACNM) and table it reads, prefetch, join method and type, statement type,
		 * the target's cost and the order in which base objects are reached.
		 */
		private LinkedHashMap tableRow(Map stream) {
			// Each row describes the target operator reached by this stream; the source, when it
			// is an operator, supplies only SOURCE_TYPE.
			int sourceId = intOf(stream.get("SOURCE_ID"));
			int targetId = intOf(stream.get("TARGET_ID"));
			Object targetKey = key(stream, Integer.valueOf(targetId));
			Map target = (Map) operators.get(targetKey);
			Map source = sourceId >= 0 ? (Map) operators.get(key(stream, Integer.valueOf(sourceId))) : null;
			String targetType = target != null ? trim(target.get("OPERATOR_TYPE")) : null;
			Map args = (Map) arguments.get(targetKey);
			Map statement = (Map) statementInfo.get(key(stream, null));

			String objectSchema = trim(stream.get("OBJECT_SCHEMA"));
			String objectName = trim(stream.get("OBJECT_NAME"));
			String accrtr = null, acnm = null, tabSchema = null, tabName = null;
			// Index and table names are only filled for streams that come straight from a data
			// object.
			if (sourceId < 0 && objectSchema != null) {
				String objectKey = objectSchema + "." + objectName;
				String[] table = (String[]) indexTables.get(objectKey);
				// An object counts as an index when EXPLAIN_OBJECT types it IX or when the catalog
				// lists it as an index. Its table then comes from the catalog and stays null when
				// the catalog did not return it.
				if ("IX".equals(objectTypes.get(objectKey)) || table != null) {
					accrtr = objectSchema;
					acnm = objectName;
					if (table != null) {
						tabSchema = table[0];
						tabName = table[1];
					}
				} else {
					tabSchema = objectSchema;
					tabName = objectName;
				}
			}
			String prefetch = args != null ? (String) args.get("PREFETCH") : null;
			// NONE is dropped so that PF stays empty when no prefetch is used.
			if ("NONE".equalsIgnoreCase(prefetch)) prefetch = null;
			String outerJoin = args != null ? (String) args.get("OUTERJN") : null;
			String jtp = null;
			if (outerJoin != null) {
				// Any OUTERJN value starting with FULL gives F; every other value, the right-outer
				// ones included, gives L.
				jtp = outerJoin.toUpperCase().startsWith("FULL") ? "F" : "L";
			}

			LinkedHashMap row = new LinkedHashMap();
			row.put("EXPLAIN_TIME", explainTime);
			row.put("SCHEMA", statement != null ? trim(statement.get("SOURCE_SCHEMA")) : null);
			row.put("PROGNAME", statement != null ? trim(statement.get("SOURCE_NAME")) : null);
			row.put("STMTNO", Integer.valueOf(intOf(stream.get("STMTNO"))));
			row.put("SECTNO", Integer.valueOf(intOf(stream.get("SECTNO"))));
			row.put("STREAM_ID", Integer.valueOf(intOf(stream.get("STREAM_ID"))));
			row.put("SOURCE_ID", Integer.valueOf(sourceId));
			row.put("SOURCE_TYPE", source != null ? trim(source.get("OPERATOR_TYPE")) : null);
			row.put("TARGET_ID", Integer.valueOf(targetId));
			row.put("TARGET_TYPE", targetType);
			row.put("ACCRTR", accrtr);
			row.put("ACNM", acnm);
			row.put("COLUMN_NAMES", stream.get("COLUMN_NAMES"));
			row.put("PF", prefetch);
			// Only operator types ending in JOIN (NLJOIN, MSJOIN, HSJOIN, ZZJOIN) fill the join
			// method.
			row.put("MT", targetType != null && targetType.endsWith("JOIN") ? targetType : null);
			row.put("JTP", jtp);
			row.put("QBTP", statement != null ? trim(statement.get("STATEMENT_TYPE")) : null);
			row.put("TABSCHEMA", tabSchema);
			row.put("TABNAME", tabName);
			// The target's cost, turned from double to BigDecimal as the table model reads it; a
			// missing operator gives 0.
			row.put("COST", BigDecimal.valueOf(target != null ? Utils.getDoubleValue(target.get("TOTAL_COST"), 0.0) : 0.0));
			// Operator-sourced rows get 0. Base-object rows are numbered in emitted order, which
			// is the post-order above, so the first object reached gets 1.
			row.put("JOIN_ORDER", Integer.valueOf(sourceId < 0 ? ++joinOrder : 0));
			return row;
		}

		/** "BTQ", "DTQ", "MDTQ", "LTQ", ... from the TQ arguments; "TQ" when none is known. */
		private static String tableQueueText(Map args) {
			if (args == null) return "TQ";
			StringBuffer sb = new StringBuffer();
			// Example: TQTYPE LOCAL, TQMERGE TRUE and TQSEND "DIRECTED" give "LMDTQ"; a non-local,
			// non-merging queue with TQSEND "BROADCAST" gives "BTQ".
			if ("LOCAL".equalsIgnoreCase((String) args.get("TQTYPE"))) sb.append("L");
			if ("TRUE".equalsIgnoreCase((String) args.get("TQMERGE"))) sb.append("M");
			String send = (String) args.get("TQSEND");
			// SUBQUERY send modes add no letter.
			if (send != null && send.length() > 0 && !send.toUpperCase().startsWith("SUBQUERY")) {
				sb.append(Character.toUpperCase(send.charAt(0)));
			}
			return sb.append("TQ").toString();
		}

		private static Object key(Map row, Object id) {
			// Missing ids become 0 through intOf, so a row without SECTNO shares keys with section
			// 0.
			return intOf(row.get("STMTNO")) + "/" + intOf(row.get("SECTNO")) + (id != null ? "/" + intOf(id) : "");
		}
	}

	private static final String[][] OPERATOR_TEXTS = {
		{ "RETURN", "Return" }, { "TBSCAN", "Table Scan" }, { "IXSCAN", "Index Scan" }, { "FETCH", "Fetch" },
		{ "NLJOIN", "Nested Loop Join" }, { "MSJOIN", "Merge Scan Join" }, { "HSJOIN", "Hash Join" },
		{ "ZZJOIN", "Zigzag Join" }, { "SORT", "Sort" }, { "GRPBY", "Group By" }, { "TEMP", "Temporary Table" },
		{ "FILTER", "Filter" }, { "UNION", "Union" }, { "UNIQUE", "Unique" }, { "IXAND", "Index ANDing" },
		{ "RIDSCN", "Row ID Scan" }, { "INSERT", "Insert" }, { "UPDATE", "Update" }, { "DELETE", "Delete" },
		{ "GENROW", "Generate Row" }, { "TQ", "Table Queue" }, { "SHIP", "Ship" }, { "RQUERY", "Remote Query" },
		{ "RPD", "Remote PushDown" }, { "XSCAN", "XML Scan" }, { "XISCAN", "XML Index Scan" },
		{ "XANDOR", "XML Index ANDing/ORing" }, { "TBFUNC", "Table Function" }, { "CMPEXP", "Compute Expression" },
		{ "PIPE", "Pipe" }, { "EISCAN", "Extended Index Scan" }, { "CTQ", "Column Table Queue" },
	};

	/**
	 * A linear search over the table; an unknown operator type is returned as it is instead of
	 * null.
	 */
	private static String operatorText(String type) {
		if (type == null) return null;
		for (int i = 0; i < OPERATOR_TEXTS.length; i++) {
			if (OPERATOR_TEXTS[i][0].equals(type)) return OPERATOR_TEXTS[i][1];
		}
		return type;
	}

	private static String objectText(String type) {
		if (type == null) return null;
		if (type.equals("TA")) return "Table";
		if (type.equals("IX")) return "Index";
		if (type.equals("TF")) return "Table Function";
		if (type.equals("NK")) return "Nickname";
		if (type.equals("RX")) return "RCT Index";
		if (type.equals("DP")) return "Data Partition";
		if (type.equals("CO")) return "Column";
		// Unknown object type codes pass through unchanged.
		return type;
	}

	// --- queries -----------------------------------------------------------------------------

	/**
	 * The schema of the explain tables: the preferred one (a binder), the explain SQL id, or
	 * SYSTOOLS, the first that has EXPLAIN_INSTANCE. Null when none has it.
	 */
	private String getExplainSchema(String preferred) throws Exception {
		// The cache only answers calls without a preferred schema; a binder lookup always asks the
		// catalog again.
		if (explainSchema != null && preferred == null) return explainSchema;
		List candidates = new ArrayList();
		// Catalog names are stored in upper case for ordinary identifiers, so candidates are
		// trimmed and upper-cased to match SYSCAT.TABLES.
		if (preferred != null && preferred.trim().length() > 0) candidates.add(preferred.trim().toUpperCase());
		if (explainSqlId != null) candidates.add(explainSqlId.trim().toUpperCase());
		// SYSTOOLS is always the last resort, after the binder and the explain SQL id.
		candidates.add(SYSTOOLS);
		for (int i = 0; i < candidates.size(); i++) {
			List params = new ArrayList();
			params.add(candidates.get(i));
			params.add(EXPLAIN_TABLE);
			String count = queryString("SELECT COUNT(*) FROM SYSCAT.TABLES WHERE TABSCHEMA = ? AND TABNAME = ?", params);
			// Count text that cannot be parsed reads as 0, so that candidate is skipped.
			if (Utils.getIntValue(count, 0) > 0) {
				// A match is cached even when it came from a preferred binder schema.
				explainSchema = (String) candidates.get(i);
				return explainSchema;
			}
		}
		return null;
	}

	/** Rows of one explain table for the explain time (and statement), as maps. */
	private List queryPlan(String schema, String tableName, String columns, Timestamp explainTime, Integer stmtNo,
			String orderBy) throws SQLException {
		// The explain time is always the first parameter; the statement number, when given, is the
		// second.
		List params = new ArrayList();
		params.add(explainTime);
		StringBuffer sql = new StringBuffer("SELECT ").append(columns).append(" FROM ").append(table(schema, tableName))
				.append(" WHERE EXPLAIN_TIME = ?");
		if (stmtNo != null) {
			sql.append(" AND STMTNO = ?");
			params.add(stmtNo);
		}
		// A null orderBy leaves the row order to the server, as for EXPLAIN_OBJECT.
		if (orderBy != null) sql.append(" ORDER BY ").append(orderBy);
		return query(sql.toString(), params);
	}

	/** Catalog statistics of the tables the plan uses (SCHEMA, NAME, TYPE, CARD, ...). */
	private List queryCatalogTables(String schema, Timestamp explainTime) throws SQLException {
		List params = new ArrayList();
		params.add(explainTime);
		return query("SELECT T.TABSCHEMA AS SCHEMA, T.TABNAME AS NAME, T.TYPE, T.CARD, T.NPAGES, T.FPAGES, T.OVERFLOW,"
				+ " T.STATS_TIME, T.TBSPACE FROM SYSCAT.TABLES T WHERE EXISTS (SELECT 1 FROM "
				+ table(schema, "EXPLAIN_OBJECT") + " O WHERE O.EXPLAIN_TIME = ? AND O.OBJECT_SCHEMA = T.TABSCHEMA"
				+ " AND O.OBJECT_NAME = T.TABNAME) ORDER BY T.TABSCHEMA, T.TABNAME", params);
	}

	/** The indexes the plan uses and the other indexes of its tables, with their statistics. */
	private List queryCatalogIndexes(String schema, Timestamp explainTime) throws SQLException {
		List params = new ArrayList();
		params.add(explainTime);
		// The OR picks up both the indexes the plan names directly and every index of a table the
		// plan touches, so unused indexes are listed too.
		return query("SELECT I.INDSCHEMA, I.INDNAME, I.TABSCHEMA, I.TABNAME, I.COLNAMES, I.UNIQUERULE, I.COLCOUNT,"
				+ " I.NLEAF, I.NLEVELS, I.FIRSTKEYCARD, I.FULLKEYCARD, I.CLUSTERRATIO, I.STATS_TIME FROM SYSCAT.INDEXES I"
				+ " WHERE EXISTS (SELECT 1 FROM " + table(schema, "EXPLAIN_OBJECT") + " O WHERE O.EXPLAIN_TIME = ?"
				+ " AND ((O.OBJECT_SCHEMA = I.TABSCHEMA AND O.OBJECT_NAME = I.TABNAME)"
				+ " OR (O.OBJECT_SCHEMA = I.INDSCHEMA AND O.OBJECT_NAME = I.INDNAME)))"
				+ " ORDER BY I.TABSCHEMA, I.TABNAME, I.INDSCHEMA, I.INDNAME", params);
	}

	/** Key columns of the indexes of queryCatalogIndexes. */
	private List queryCatalogIndexColumns(String schema, Timestamp explainTime) throws SQLException {
		List params = new ArrayList();
		params.add(explainTime);
		// The join on SYSCAT.INDEXES repeats the index selection of queryCatalogIndexes, so these
		// columns belong to the same set of indexes.
		return query("SELECT C.INDSCHEMA, C.INDNAME, C.COLNAME, C.COLSEQ, C.COLORDER FROM SYSCAT.INDEXCOLUSE C"
				+ " WHERE EXISTS (SELECT 1 FROM SYSCAT.INDEXES I, " + table(schema, "EXPLAIN_OBJECT") + " O"
				+ " WHERE I.INDSCHEMA = C.INDSCHEMA AND I.INDNAME = C.INDNAME AND O.EXPLAIN_TIME = ?"
				+ " AND ((O.OBJECT_SCHEMA = I.TABSCHEMA AND O.OBJECT_NAME = I.TABNAME)"
				+ " OR (O.OBJECT_SCHEMA = I.INDSCHEMA AND O.OBJECT_NAME = I.INDNAME)))"
				+ " ORDER BY C.INDSCHEMA, C.INDNAME, C.COLSEQ", params);
	}

	/** Statement and operator ids as Integer, the long value in ARGUMENT_VALUE when it is empty. */
	private static void normalizeArguments(List rows) {
		for (int i = 0; i < rows.size(); i++) {
			Map row = (Map) rows.get(i);
			integers(row, new String[] { "STMTNO", "SECTNO", "OPERATOR_ID" });
			// The long value is copied in when the short one is null; the extra column is then
			// dropped so the argument table shows a single value column.
			if (row.get("ARGUMENT_VALUE") == null) row.put("ARGUMENT_VALUE", row.get("LONG_ARGUMENT_VALUE"));
			row.remove("LONG_ARGUMENT_VALUE");
		}
	}

	/** Ids as Integer and the filter factor as BigDecimal, as the LUW predicate models read them. */
	private static void normalizePredicates(List rows) {
		for (int i = 0; i < rows.size(); i++) {
			Map row = (Map) rows.get(i);
			integers(row, new String[] { "STMTNO", "SECTNO", "OPERATOR_ID", "PREDICATE_ID" });
			Object ff = row.get("FILTER_FACTOR");
			// Only non-BigDecimal numbers are converted, through double; values that are already
			// BigDecimal or null are left as they are.
			if (ff instanceof Number && !(ff instanceof BigDecimal)) {
				row.put("FILTER_FACTOR", BigDecimal.valueOf(((Number) ff).doubleValue()));
			}
		}
	}

	private static void integers(Map row, String[] keys) {
		for (int i = 0; i < keys.length; i++) {
			Object value = row.get(keys[i]);
			// Non-numeric values, null included, are left as they are.
			if (value instanceof Number) row.put(keys[i], Integer.valueOf(((Number) value).intValue()));
		}
	}

	/**
	 * The statement and the result set are closed in the finally even when binding or reading
	 * fails; errors on close are ignored so the first error is the one thrown.
	 */
	private List query(String sql, List params) throws SQLException {
		PreparedStatement pstmt = conn.prepareStatement(sql);
		ResultSet rs = null;
		try {
			bind(pstmt, params);
			rs = pstmt.executeQuery();
			return JDBCUtils.getResultRows(rs);
		} finally {
			if (rs != null) try { rs.close(); } catch (SQLException e) {}
			try { pstmt.close(); } catch (SQLException e) {}
		}
	}

	private String queryString(String sql, List params) throws SQLException {
		List rows = query(sql, params);
		if (rows.isEmpty()) return null;
		// Takes the first value the row map yields, which for these single-column selects is the
		// only column.
		Object value = ((Map) rows.get(0)).values().iterator().next();
		return value != null ? value.toString() : null;
	}

	private Timestamp queryTimestamp(String sql, List params) throws SQLException {
		List rows = query(sql, params);
		if (rows.isEmpty()) return null;
		Object value = ((Map) rows.get(0)).values().iterator().next();
		// A null MAX, or a column type other than Timestamp, gives null.
		return value instanceof Timestamp ? (Timestamp) value : null;
	}

	private void execute(String sql) throws SQLException {
		Statement stmt = conn.createStatement();
		// Published before execution so cancel can interrupt it, and cleared in the finally so
		// cancel never touches a closed statement.
		globalStmt = stmt;
		try {
			stmt.execute(sql);
		} finally {
			globalStmt = null;
			try { stmt.close(); } catch (SQLException e) {}
		}
	}

	private static void bind(PreparedStatement pstmt, List params) throws SQLException {
		if (params == null) return;
		for (int i = 0; i < params.size(); i++) {
			Object value = params.get(i);
			if (value == null) {
				// Null parameters are bound as typed VARCHAR nulls, because setObject cannot tell
				// a JDBC type from a null value.
				pstmt.setNull(i + 1, java.sql.Types.VARCHAR);
			} else {
				pstmt.setObject(i + 1, value);
			}
		}
	}

	private static SqlResult toSqlResult(List rows) {
		SqlResult result = new SqlResult();
		result.setData(rows);
		return result;
	}

	/** A schema-qualified, quoted table name. */
	private static String table(String schema, String tableName) {
		// Only the schema is quoted, with inner quotes doubled; the table names are fixed
		// upper-case constants. Example: SYSTOOLS and EXPLAIN_STATEMENT give
		// "SYSTOOLS".EXPLAIN_STATEMENT.
		return "\"" + schema.replace("\"", "\"\"") + "\"." + tableName;
	}

	private static boolean isOptimizationLevel(int level) {
		for (int i = 0; i < OPTIMIZATION_LEVELS.length; i++) {
			if (OPTIMIZATION_LEVELS[i] == level) return true;
		}
		return false;
	}

	/** A timestamp from "yyyy-mm-dd hh:mm:ss[.f]" or DB2's "yyyy-mm-dd-hh.mm.ss[.f]"; else null. */
	static Timestamp toTimestamp(String text) {
		if (text == null || text.trim().length() == 0) return null;
		String value = text.trim();
		// DB2's form has a '-' at index 10 where JDBC expects a space. The time part at indexes 11
		// to 18 has its dots turned into colons, and the fraction after index 19 is kept as it is,
		// so yyyy-mm-dd-hh.mm.ss.ffffff becomes yyyy-mm-dd hh:mm:ss.ffffff.
		if (value.length() >= 19 && value.charAt(10) == '-') {
			value = value.substring(0, 10) + " " + value.substring(11, 19).replace('.', ':') + value.substring(19);
		}
		try {
			// Timestamp.valueOf throws IllegalArgumentException on a bad format; that becomes
			// null, so callers treat the text as missing.
			return Timestamp.valueOf(value);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Anything unreadable as an int counts as 0, and so does null.
	 */
	private static int intOf(Object value) {
		return Utils.getIntValue(value, 0);
	}

	private static String trim(Object value) {
		// Null stays null, which callers use to tell a missing column from an empty one.
		return value != null ? value.toString().trim() : null;
	}

	/**
	 * Values join with ", " in iteration order; a null value appears as the text "null".
	 */
	private static String join(java.util.Collection values) {
		StringBuffer sb = new StringBuffer();
		for (java.util.Iterator it = values.iterator(); it.hasNext();) {
			if (sb.length() > 0) sb.append(", ");
			sb.append(it.next());
		}
		return sb.toString();
	}
}
