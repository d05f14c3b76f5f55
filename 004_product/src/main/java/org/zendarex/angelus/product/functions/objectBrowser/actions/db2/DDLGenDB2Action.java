/*
 * Builds DDL text for a DB2 LUW catalog object picked in an object browser and hands it to a UI
 * receiver. run gets a catalog connection (the one already set on the action, or one from the
 * connection info) and checks it out. It then calls getDDLInfo with the id from the base class and
 * posts the Result to the target on the display thread, committing on success and rolling back on
 * failure. getDDLInfo dispatches on that id to one generator per object type. A generator either
 * assembles SQL text from the parameter map, reads stored text through an iBATIS SqlMapSession
 * catalog query, or runs db2look through a stored procedure and keeps only the statements that
 * contain every filter string.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions.db2;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.action.AngelusSP_DB2;
import org.zendarex.angelus.product.core.exceptions.NotFoundException;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.actions.DDLGenBaseAction;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.Result;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;

/**
 * 현재 객체의 DDL을 생성하여 보여주는 기능을 수행함.
 */
public class DDLGenDB2Action extends DDLGenBaseAction {

	/**
	 * Set by run from connectionKey before getDDLInfo is called. The generators read the database
	 * name and the SqlMapSession from it, so they depend on run having assigned it first.
	 */
	private ConnectionInfo connInfo = null;

	/**
	 * Returns without any progress, receiver call or dialog when connectionKey is null or the
	 * connection info does not implement ICatalogConnectionInfo. The receiver call and error
	 * dialogs are posted with asyncExec, so they run later on the display thread rather than on
	 * the thread running this method.
	 */
	@SuppressWarnings("unchecked")
	public void run() {
		// parameter check
		if (connectionKey == null)
			return;
		// plug-in instance setting
		PluginInstance pluginInstance = PluginInstance.getInstance();
		// set connected information
		this.connInfo = pluginInstance.getConnectionInfo(this.connectionKey);
		// connection object check
		if (this.connInfo == null || !(this.connInfo instanceof ICatalogConnectionInfo))
			return;
		// generate statements
		try {
			// DB2 standard connection object setting
			Connection conn = ((this.connection != null) ? this.connection : ((ICatalogConnectionInfo) this.connInfo)
					.getCatalogConnection());
			// The inner try covers everything after the connection is obtained. The outer catch at
			// the end only sees failures from getting the connection itself, or from the finally
			// block.
			try {
				pluginInstance.startProgress(this, NLS_Constants.PROGRESS_Generating_DDL_statements + "...");
				// Checked out before any catalog work. The finally block checks it back in on
				// every path, including when commit or the progress call throws.
				this.connInfo.checkOut(conn);
				// select the ddlinfo generate sql id
				String id = super.getId();
				// getDDLInfo catches its own exceptions and stores them in the Result, so a
				// generator failure reaches the receiver as result data rather than the catch
				// below. That catch handles failures in progress reporting, check-out, posting or
				// commit.
				final Result result = this.getDDLInfo(id, conn);
				// result is final so the anonymous Runnable can capture it. The receiver may run
				// after commit and checkIn have already happened, since asyncExec only queues it.
				if (this.target != null) {
					pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
						public void run() {
							target.receive(self, result);
						}
					});
				}
				// Commit runs whether or not a target exists, ending the transaction opened by the
				// catalog reads.
				conn.commit();
			} catch (final Exception exception) {
				try {
					// A failing rollback is ignored so that the original exception is the one
					// shown in the dialog.
					conn.rollback();
				} catch (SQLException e2) {
				}
				// show error message
				pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openError(PluginInstance.getInstance().getPluginWindow().getShell(),
								NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_DDLGenAction_0, exception);
					}
				});
			} finally {
				// Check-in comes before doneProgress, so the connection is returned even if the
				// progress call fails.
				this.connInfo.checkIn(conn);
				pluginInstance.doneProgress(this);
			}
		} catch (final Exception e) {
			// Reached when getting the catalog connection fails. No connection was checked out
			// then, so nothing is checked in; the error is only shown on the display thread.
			pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openError(PluginInstance.getInstance().getPluginWindow().getShell(),
							NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_DDLGenAction_0, e);
				}
			});
		}
	}

	/**
	 * Cuts the db2look output at every semicolon and keeps each piece that contains all filters,
	 * dropping blank lines and lines that begin with "--". Example: "-- c\nCREATE TABLE
	 * \"S\".\"T\" (A INT);\nCOMMIT WORK;" with filters ["CREATE TABLE ", "S"] yields "\nCREATE
	 * TABLE \"S\".\"T\" (A INT);\n". The COMMIT piece lacks "CREATE TABLE ", and String.split
	 * drops the trailing empty piece. When nothing matches, the result is an empty string, which
	 * callers turn into NotFoundException.
	 */
	private String getFilteredDDLInfo(String ddlInfo, ArrayList filters) {
		StringBuffer matchesDDL = new StringBuffer();
		String[] ddls = ddlInfo.split(";");
		for (int i = 0; i < ddls.length; i++) {
			if (isMatches(ddls[i], filters)) {
				// Splits on single CR or LF characters, so a CRLF pair produces an empty line
				// between them; the blank test below drops it.
				String[] lines = ddls[i].split("[\r\n]");
				for (int j = 0; j < lines.length; j++) {
					// Only lines whose very first characters are "--" are dropped. An indented
					// comment line or a trailing comment after code is kept as is.
					if (lines[j].trim().length() > 0 && lines[j].indexOf("--") != 0) {
						matchesDDL.append("\n");
						matchesDDL.append(lines[j]);
					}
				}
				// Each matching piece is closed with ";\n" even if all its lines were comments, so
				// a match never yields an empty string.
				matchesDDL.append(";\n");
			}
		}
		return matchesDDL.toString();
	}

	/**
	 * Case-sensitive substring test: every filter must appear somewhere in the piece, in any order
	 * and not as a whole word. An empty filter list matches every piece. A short schema filter
	 * such as "S" matches any piece containing a capital S anywhere.
	 */
	private boolean isMatches(String ddls, ArrayList filters) {
		boolean matches = true;

		Iterator iter = filters.iterator();
		while (iter.hasNext()) {
			String filter = (String) iter.next();
			if (ddls.indexOf(filter) < 0) {
				matches = false;
				break;
			}
		}
		return matches;
	}

	/**
	 * get ddl information with id
	 */
	private Result getDDLInfo(String id, Connection conn) {
		// return result
		Result result = new Result();
		// Both stay null when the id matches no branch, so the Result then carries null data and a
		// null message without any exception.
		String ddlInfo = null;
		String title = null;
		try {
			// Ids are compared exactly and case-sensitively. Each branch reads and trims
			// __SCHEMA__ and/or __NAME__ for the title; a missing key throws NullPointerException,
			// which the last catch stores in the Result.
			if (id.equals("LUW.catalog.object.Alias.DDLGen")) {
				ddlInfo = this.getDDLForAlias(conn);
				HashMap paramMap = this.getParameterMap();
				String schema = ((String) paramMap.get("__SCHEMA__")).trim();
				String name = ((String) paramMap.get("__NAME__")).trim();
				title = "Alias(" + schema + "." + name + ")";
			} else if (id.equals("LUW.catalog.object.Bufferpool.DDLGen")) {
				ddlInfo = this.getDDLForBufferpool(conn);
				HashMap paramMap = this.getParameterMap();
				String BPName = ((String) paramMap.get("__NAME__")).trim();
				title = "Bufferpool(" + BPName + ")";
			} else if (id.equals("LUW.catalog.object.Checks.DDLGen")) {
				ddlInfo = this.getDDLForChecks(conn);
				HashMap paramMap = this.getParameterMap();
				String schema = ((String) paramMap.get("__SCHEMA__")).trim();
				String name = ((String) paramMap.get("__NAME__")).trim();
				title = "Checks(" + schema + "." + name + ")";
			} else if (id.equals("LUW.catalog.object.Function.DDLGen")) {
				ddlInfo = this.getDDLForFunction(conn);
				HashMap paramMap = this.getParameterMap();
				String schema = ((String) paramMap.get("__SCHEMA__")).trim();
				String name = ((String) paramMap.get("__NAME__")).trim();
				title = "Function(" + schema + "." + name + ")";
			} else if (id.equals("LUW.catalog.object.Index.DDLGen")) {
				ddlInfo = this.getDDLForIndex(conn);
				HashMap paramMap = this.getParameterMap();
				String schema = ((String) paramMap.get("__SCHEMA__")).trim();
				String name = ((String) paramMap.get("__NAME__")).trim();
				title = "Index(" + schema + "." + name + ")";
			} else if (id.equals("LUW.catalog.object.Nickname.DDLGen")) {
				ddlInfo = this.getDDLForNickname(conn);
				HashMap paramMap = this.getParameterMap();
				String schema = ((String) paramMap.get("__SCHEMA__")).trim();
				String name = ((String) paramMap.get("__NAME__")).trim();
				title = "Nickname(" + schema + "." + name + ")";
			} else if (id.equals("LUW.catalog.object.PartitionGroup.DDLGen")) {
				ddlInfo = this.getDDLForPartitionGroup(conn);
				HashMap paramMap = this.getParameterMap();
				String name = ((String) paramMap.get("__NAME__")).trim();
				title = "PartitionGroup(" + name + ")";
			} else if (id.equals("LUW.catalog.object.Procedure.DDLGen")) {
				ddlInfo = this.getDDLForProcedure(conn);
				HashMap paramMap = this.getParameterMap();
				String schema = ((String) paramMap.get("__SCHEMA__")).trim();
				String name = ((String) paramMap.get("__NAME__")).trim();
				title = "Procedure(" + schema + "." + name + ")";
			} else if (id.equals("LUW.catalog.object.Reference.DDLGen")) {
				ddlInfo = this.getDDLForReference(conn);
				HashMap paramMap = this.getParameterMap();
				String schema = ((String) paramMap.get("__SCHEMA__")).trim();
				String name = ((String) paramMap.get("__NAME__")).trim();
				title = "Reference(" + schema + "." + name + ")";
			} else if (id.equals("LUW.catalog.object.Sequence.DDLGen")) {
				ddlInfo = this.getDDLForSequence(conn);
				HashMap paramMap = this.getParameterMap();
				String schema = ((String) paramMap.get("__SCHEMA__")).trim();
				String name = ((String) paramMap.get("__NAME__")).trim();
				title = "Sequence(" + schema + "." + name + ")";
			} else if (id.equals("LUW.catalog.object.Server.DDLGen")) {
				ddlInfo = this.getDDLForServer(conn);
				HashMap paramMap = this.getParameterMap();
				String name = ((String) paramMap.get("__NAME__")).trim();
				title = "Server(" + name + ")";
			} else if (id.equals("LUW.catalog.object.Table.DDLAll")) {
				HashMap paramMap = this.getParameterMap();
				ddlInfo = this.getDDLForTableAll(conn);
				String schema = ((String) paramMap.get("__SCHEMA__")).trim();
				String name = ((String) paramMap.get("__NAME__")).trim();
				title = "Table All(" + schema + "." + name + ")";
			} else if (id.equals("LUW.catalog.object.Table.DDLOnly")) {
				HashMap paramMap = this.getParameterMap();
				ddlInfo = this.getDDLForTableOnly(conn);
				String schema = ((String) paramMap.get("__SCHEMA__")).trim();
				String name = ((String) paramMap.get("__NAME__")).trim();
				title = "Table Only(" + schema + "." + name + ")";
			} else if (id.equals("LUW.catalog.object.Tablespace.DDLGen")) {
				ddlInfo = this.getDDLForTablespace(conn);
				HashMap paramMap = this.getParameterMap();
				String schema = ((String) paramMap.get("__SCHEMA__")).trim();
				String name = ((String) paramMap.get("__NAME__")).trim();
				title = "Tablespace(" + name + ")";
			} else if (id.equals("LUW.catalog.object.Trigger.DDLGen")) {
				ddlInfo = this.getDDLForTrigger(conn);
				HashMap paramMap = this.getParameterMap();
				String schema = ((String) paramMap.get("__SCHEMA__")).trim();
				String name = ((String) paramMap.get("__NAME__")).trim();
				title = "Trigger(" + schema + "." + name + ")";
			} else if (id.equals("LUW.catalog.object.UserMapping.DDLGen")) {
				ddlInfo = this.getDDLForUserMapping(conn);
				HashMap paramMap = this.getParameterMap();
				String name = ((String) paramMap.get("__NAME__")).trim();
				title = "UserMapping(" + name + ")";
			} else if (id.equals("LUW.catalog.object.View.DDLGen")) {
				ddlInfo = this.getDDLForView(conn);
				HashMap paramMap = this.getParameterMap();
				String schema = ((String) paramMap.get("__SCHEMA__")).trim();
				String name = ((String) paramMap.get("__NAME__")).trim();
				title = "View(" + schema + "." + name + ")";
			} else if (id.equals("LUW.catalog.object.Wrapper.DDLGen")) {
				ddlInfo = this.getDDLForWrapper(conn);
				HashMap paramMap = this.getParameterMap();
				String name = ((String) paramMap.get("__NAME__")).trim();
				title = "Wrapper(" + name + ")";
			}

			// The message carries a title such as "Index(S.IX1)" for the receiver to use beside
			// the DDL text.
			result.setData(ddlInfo);
			result.setMessage(title);
		} catch (NotFoundException e) {
			result.setData(null);
		} catch (Exception e) {
			// Any other failure, including NullPointerException from a missing parameter, is
			// handed to the receiver inside the Result instead of being thrown.
			result.setException(e);
		}
		return result;
	}

	/*
	 * DB2 ddl information generation for each object type.
	 */

	/**
	 * Alias (CREATE ALIAS문 생성)
	 */
	private String getDDLForAlias(Connection conn) throws Exception {
		// return ddl information
		String ddlInfo = null;
		// parameters
		HashMap paramMap = this.getParameterMap();
		// The trimmed values are not used in the output, but trimming still requires both keys to
		// be present. The statement uses the raw map values, so any padding in them ends up inside
		// the quotes.
		String schema = ((String) paramMap.get("__SCHEMA__")).trim();
		String name = ((String) paramMap.get("__NAME__")).trim();

		StringBuffer sbDDLInfo = new StringBuffer();
		// Example with schema S, name A and base table S2.T: "CREATE ALIAS \n\t\"S\".\"A\"\n\tFOR
		// \n\tS2.T".
		sbDDLInfo.append("CREATE ALIAS ");
		sbDDLInfo.append("\n\t");
		sbDDLInfo.append("\"");
		sbDDLInfo.append(paramMap.get("__SCHEMA__"));
		sbDDLInfo.append("\".\"");
		sbDDLInfo.append(paramMap.get("__NAME__"));
		sbDDLInfo.append("\"");
		sbDDLInfo.append("\n\t");
		sbDDLInfo.append("FOR ");
		sbDDLInfo.append("\n\t");
		// The base schema and table are appended unquoted; an absent key is printed as the text
		// "null" by StringBuffer.append.
		sbDDLInfo.append(paramMap.get("__BASE_TBSCHEMA__"));
		sbDDLInfo.append(".");
		sbDDLInfo.append(paramMap.get("__BASE_TBNAME__"));
		ddlInfo = sbDDLInfo.toString();
		return ddlInfo;
	}

	/**
	 * Bufferpool (CREATE BUFFERPOOL문 생성)
	 */
	private String getDDLForBufferpool(Connection conn) throws Exception {
		// return ddl information
		String ddlInfo = null;
		// parameters
		HashMap paramMap = this.getParameterMap();
		String BPName = ((String) paramMap.get("__NAME__")).trim();
		// Only IBMDEFAULTBP is assembled from map values; every other bufferpool is taken from
		// db2look output.
		if (BPName.equals("IBMDEFAULTBP")) {
			StringBuffer sbDDLInfo = new StringBuffer();
			sbDDLInfo.append("CREATE BUFFERPOOL IBMDEFAULTBP ");
			sbDDLInfo.append("\n\t");
			sbDDLInfo.append("SIZE ");
			sbDDLInfo.append(paramMap.get("__NPAGES__"));
			sbDDLInfo.append("\n\t");
			sbDDLInfo.append("PAGESIZE ");
			sbDDLInfo.append(paramMap.get("__PAGESIZE__"));
			sbDDLInfo.append("\n\t");
			// Only "N" gives NOT EXTENDED STORAGE; any other value gives EXTENDED STORAGE, and a
			// missing key throws NullPointerException.
			if (((String) paramMap.get("__ESTORE__")).trim().equals("N")) {
				sbDDLInfo.append("NOT ");
			}
			sbDDLInfo.append("EXTENDED STORAGE ");
			ddlInfo = sbDDLInfo.toString();
		} else {
			StringBuffer command = new StringBuffer();
			// Only the database and -l are passed, so db2look reports storage layout for the whole
			// database and the filter below picks out one bufferpool.
			command.append(" -d " + connInfo.getDatabase());
			command.append(" -l ");

			try {
				// This command is trimmed before the call, unlike the other generators, which pass
				// their leading space through.
				ddlInfo = this.CallANGELUSSP_DB2LOOK(command.toString().trim(), conn);

				// Empty db2look output is reported as NotFoundException, which getDDLInfo turns
				// into null data.
				if (ddlInfo == null || ddlInfo.length() <= 0)
					throw new NotFoundException(NLS_Constants.TEXT_DATANOTFOUND);
				ArrayList filter = new ArrayList();
				// The name is matched inside double quotes. BP1 matches only CREATE BUFFERPOOL
				// "BP1", and not "BP10", because the closing quote is part of the filter.
				filter.add("CREATE BUFFERPOOL \"" + BPName + "\"");
				ddlInfo = getFilteredDDLInfo(ddlInfo, filter);
				if (ddlInfo == null || ddlInfo.length() <= 0)
					throw new NotFoundException(NLS_Constants.TEXT_DATANOTFOUND);
			} catch (Exception e) {
				throw e;
			}

		}

		return ddlInfo;
	}

	/**
	 * Checks (CHECK 제약조건 구문 생성)
	 */

	private String getDDLForChecks(Connection conn) throws Exception {
		// return ddl information
		String ddlInfo = null;
		// parameters
		HashMap paramMap = this.getParameterMap();
		String schema = ((String) paramMap.get("__SCHEMA__")).trim();
		String name = ((String) paramMap.get("__NAME__")).trim();
		// The constraint name and definer must be present in the map; trim throws
		// NullPointerException otherwise.
		String constname = ((String) paramMap.get("__CONSTNAME__")).trim();
		String definer = ((String) paramMap.get("__DEFINER__")).trim();

		// Example for database DB, definer U, schema S, table T: " -d DB -u U -e  -z S -t T
		// -noview -nofed ". This requests DDL for that one table, from which the constraint is
		// filtered.
		StringBuffer command = new StringBuffer();
		command.append(" -d " + connInfo.getDatabase());
		command.append(" -u ".concat(definer));
		command.append(" -e ");
		command.append(" -z ".concat(schema));
		command.append(" -t ".concat(name));
		command.append(" -noview -nofed ");

		try {
			ddlInfo = this.CallANGELUSSP_DB2LOOK(command.toString(), conn);

			if (ddlInfo == null || ddlInfo.length() <= 0)
				throw new NotFoundException(NLS_Constants.TEXT_DATANOTFOUND);

			// A piece must contain the named CHECK clause, the schema text and the quoted table
			// name; all three are required.
			ArrayList filter = new ArrayList();
			filter.add("CONSTRAINT \"" + constname + "\" CHECK");
			filter.add(schema);
			filter.add("\"" + name + "\"");
			ddlInfo = getFilteredDDLInfo(ddlInfo, filter);
			if (ddlInfo == null || ddlInfo.length() <= 0)
				throw new NotFoundException(NLS_Constants.TEXT_DATANOTFOUND);
		} catch (Exception e) {
			throw e;
		}

		return ddlInfo;
	}

	/**
	 * Function (TEXT(BODY) 구문 가져옴)
	 */
	private String getDDLForFunction(Connection conn) throws Exception {
		// return ddl information
		String ddlInfo = null;
		// parameters
		HashMap paramMap = this.getParameterMap();
		try {
			// Schema and name are only read here, so the trim forces both keys to be present even
			// though the query receives the whole map.
			String schema = ((String) paramMap.get("__SCHEMA__")).trim();
			String name = ((String) paramMap.get("__NAME__")).trim();
			// execute statement
			SqlMapSession sqlMapSession = ((ICatalogConnectionInfo) connInfo).getCatalogSqlMapSession(conn);
			// Only the first returned row is used. No rows or a null BODY gives NotFoundException,
			// and a BODY that is neither String nor Clob leaves the result null.
			List resultList = sqlMapSession.queryForList("LUW.catalog.object.sql.ddlgen.Function", paramMap);
			if (resultList == null || resultList.size() <= 0)
				throw new NotFoundException(NLS_Constants.TEXT_DATANOTFOUND);
			// get a result
			LinkedHashMap row = (LinkedHashMap) resultList.get(0);
			Object bodyObject = row.get("BODY");
			if (bodyObject == null)
				throw new NotFoundException(NLS_Constants.TEXT_DATANOTFOUND);
			if (bodyObject instanceof String)
				ddlInfo = ((String) bodyObject).trim();
			else if (bodyObject instanceof java.sql.Clob)
				ddlInfo = (StringUtils.getStringFromClob((Clob) bodyObject)).trim();
		} catch (Exception e) {
			throw e;
		}
		return ddlInfo;
	}

	/**
	 * Index (CREATE INDEX문 생성)
	 */
	private String getDDLForIndex(Connection conn) throws Exception {
		// return ddl information
		String ddlInfo = null;
		// parameters
		HashMap paramMap = this.getParameterMap();
		// The table name, not the index name, goes into the db2look command; the index is picked
		// out of that table's DDL by the filters.
		String schema = ((String) paramMap.get("__SCHEMA__")).trim();
		String name = ((String) paramMap.get("__NAME__")).trim();
		String tabname = ((String) paramMap.get("__TBNAME__")).trim();
		String definer = ((String) paramMap.get("__DEFINER__")).trim();

		StringBuffer command = new StringBuffer();
		command.append(" -d " + connInfo.getDatabase());
		command.append(" -u ".concat(definer));
		command.append(" -e ");
		command.append(" -t ".concat(tabname));
		command.append(" -noview -nofed ");

		try {
			ddlInfo = this.CallANGELUSSP_DB2LOOK(command.toString(), conn);

			if (ddlInfo == null || ddlInfo.length() <= 0)
				throw new NotFoundException(NLS_Constants.TEXT_DATANOTFOUND);

			// Unique and plain indexes are searched separately. "CREATE INDEX" is not a substring
			// of "CREATE UNIQUE INDEX", so each statement lands in only one of the two lists.
			ArrayList filter = new ArrayList();
			filter.add("CREATE UNIQUE INDEX");
			filter.add(schema);
			filter.add("\"" + name + "\"");
			filter.add("\"" + tabname + "\"");
			String uniqueIndexDDL = getFilteredDDLInfo(ddlInfo, filter);

			filter = new ArrayList();
			filter.add("CREATE INDEX");
			filter.add(schema);
			filter.add("\"" + name + "\"");
			filter.add("\"" + tabname + "\"");
			String indexDDL = getFilteredDDLInfo(ddlInfo, filter);

			// When both lists are empty, the joined string is just "\n", which has zero length
			// after trim and so takes the branch below.
			ddlInfo = uniqueIndexDDL + "\n" + indexDDL;
			if (ddlInfo.trim().length() == 0) {
				filter = new ArrayList();
				filter.add("ALTER TABLE");
				filter.add("CONSTRAINT \"" + tabname + "\" PRIMARY KEY");
				filter.add(schema);
				filter.add("\"" + name + "\"");
				ddlInfo = getFilteredDDLInfo(ddlInfo, filter);
			}

			if (ddlInfo == null || ddlInfo.length() <= 0)
				throw new NotFoundException(NLS_Constants.TEXT_DATANOTFOUND);
		} catch (Exception e) {
			throw e;
		}

		return ddlInfo;
	}

	/**
	 * Nickname (CREATE NICKNAME문 생성)
	 */
	private String getDDLForNickname(Connection conn) throws Exception {
		// return ddl information
		String ddlInfo = null;
		// parameters
		HashMap paramMap = this.getParameterMap();
		// The definer is used as the -u option, limiting the db2look output to objects created by
		// that user.
		String schema = ((String) paramMap.get("__SCHEMA__")).trim();
		String name = ((String) paramMap.get("__NAME__")).trim();
		String definer = ((String) paramMap.get("__DEFINER__")).trim();

		StringBuffer command = new StringBuffer();
		command.append(" -d " + connInfo.getDatabase());
		command.append(" -u ".concat(definer));
		command.append(" -e ");
		command.append(" -z ".concat(schema));
		command.append(" -t ".concat(name));
		// Unlike the table commands, -nofed is left off here, since nickname DDL belongs to
		// federated objects.
		command.append(" -noview");

		try {
			ddlInfo = this.CallANGELUSSP_DB2LOOK(command.toString(), conn);

			if (ddlInfo == null || ddlInfo.length() <= 0)
				throw new NotFoundException(NLS_Constants.TEXT_DATANOTFOUND);

			ArrayList filter = new ArrayList();
			// The spaces around NICKNAME keep it from matching inside longer words; the schema
			// text and quoted name must also appear.
			filter.add(" NICKNAME ");
			filter.add(schema);
			filter.add("\"" + name + "\"");
			ddlInfo = getFilteredDDLInfo(ddlInfo, filter);
			if (ddlInfo == null || ddlInfo.length() <= 0)
				throw new NotFoundException(NLS_Constants.TEXT_DATANOTFOUND);
		} catch (Exception e) {
			throw e;
		}

		return ddlInfo;
	}

	/**
	 * PartitionGroup (CREATE DATABASE PARTITION GROUP문 생성)
	 */

	private String getDDLForPartitionGroup(Connection conn) throws Exception {
		// return ddl information
		String ddlInfo = null;
		// parameters
		HashMap paramMap = this.getParameterMap();
		try {
			String name = ((String) paramMap.get("__NAME__")).trim();
			// execute statement
			SqlMapSession sqlMapSession = ((ICatalogConnectionInfo) connInfo).getCatalogSqlMapSession(conn);
			// One row is expected per database partition. Example: rows with DBPARTITIONNUM 0 and
			// 1 give "CREATE DATABASE PARTITION GROUP \"PG\"\n\tON NODES ( 0, 1 ) ", while a
			// single row 0 gives "ON NODE ( 0 )".
			List resultList = sqlMapSession.queryForList("LUW.catalog.object.sql.ddlgen.PartitionGroup", paramMap);
			if (resultList != null && resultList.size() > 0) {
				StringBuffer sbDDLInfo = new StringBuffer();
				sbDDLInfo.append("CREATE DATABASE PARTITION GROUP ");
				sbDDLInfo.append("\"");
				sbDDLInfo.append(paramMap.get("__NAME__"));
				sbDDLInfo.append("\"");
				sbDDLInfo.append("\n\t");
				sbDDLInfo.append("ON ");
				// Singular NODE is used for exactly one partition and NODES for more.
				if (resultList.size() == 1)
					sbDDLInfo.append("NODE ( ");
				else
					sbDDLInfo.append("NODES ( ");
				for (Iterator iter = resultList.iterator(); iter.hasNext();) {
					// get a row
					LinkedHashMap row = (LinkedHashMap) iter.next();
					sbDDLInfo.append(row.get("DBPARTITIONNUM"));
					if (iter.hasNext())
						sbDDLInfo.append(", ");
				}
				sbDDLInfo.append(" ) ");
				// set result
				ddlInfo = sbDDLInfo.toString();
			} else
				ddlInfo = "NO PARTITION INFORMATION ";
		} catch (Exception e) {
			throw e;
		}
		return ddlInfo;
	}

	/**
	 * Procedure (CREATE PROCEDURE문 생성)
	 */
	private String getDDLForProcedure(Connection conn) throws Exception {
		// return ddl information
		String ddlInfo = null;
		// parameters
		HashMap paramMap = this.getParameterMap();
		try {
			// execute statement
			SqlMapSession sqlMapSession = ((ICatalogConnectionInfo) connInfo).getCatalogSqlMapSession(conn);
			// 프로시저 객체의 기본 정보를 가져옵니다.
			List resultList = sqlMapSession.queryForList("LUW.catalog.object.sql.ddlgen.Procedure", paramMap);
			// The first row holds the procedure's catalog attributes; no rows gives
			// NotFoundException.
			if (resultList == null || resultList.size() <= 0)
				throw new NotFoundException(NLS_Constants.TEXT_DATANOTFOUND);
			// get a result
			LinkedHashMap procInfo = (LinkedHashMap) resultList.get(0);
			String schema = ((String) paramMap.get("__SCHEMA__")).trim();
			String name = ((String) paramMap.get("__NAME__")).trim();
			// LANGUAGE must be present as a String. SQL procedures return their stored TEXT
			// directly (null if TEXT is null or of another type); every other language gets a
			// CREATE PROCEDURE assembled from catalog columns.
			String language = ((String) procInfo.get("LANGUAGE")).trim();
			if (language.equals("SQL")) {
				// get a result

				Object textObject = procInfo.get("TEXT");
				if (textObject != null) {
					if (textObject instanceof String)
						ddlInfo = ((String) textObject).trim();
					else if (textObject instanceof java.sql.Clob)
						ddlInfo = (StringUtils.getStringFromClob((Clob) textObject)).trim();
				}
			} else {
				String specific = ((String) procInfo.get("SPECIFICNAME")).trim();
				// RESULT_SETS and the parameter LENGTH values must come back as Integer. Any other
				// type throws ClassCastException, which ends up in the Result.
				String result_sets = ((Integer) procInfo.get("RESULT_SETS")).toString();
				String containsSql = ((String) procInfo.get("CONTAINS_SQL")).trim();
				// C, M and N map to their SQL data access clauses; any other code, or an empty
				// one, becomes READS SQL DATA.
				if (containsSql.equals("C"))
					containsSql = "CONTAINS SQL ";
				else if (containsSql.equals("M"))
					containsSql = "MODIFY SQL DATA ";
				else if (containsSql.equals("N"))
					containsSql = "NO SQL ";
				else
					containsSql = "READS SQL DATA ";
				String deterministic = ((String) procInfo.get("DETERMINISTIC")).trim();
				if (deterministic.equals("Y"))
					deterministic = "DETERMINISTIC ";
				else
					deterministic = "NOT DETERMINISTIC ";
				String fenced = ((String) procInfo.get("FENCED")).trim();
				if (fenced.equals("Y"))
					fenced = "FENCED ";
				else
					fenced = "NOT FENCED ";
				String implementation = ((String) procInfo.get("IMPLEMENTATION")).trim();
				String parm_style = ((String) procInfo.get("PARM_STYLE")).trim();
				String programType = ((String) procInfo.get("PROGRAM_TYPE")).trim();
				if (programType.equals("S"))
					programType = "SUB ";
				else
					programType = "MAIN ";
				String dbInfo = ((String) procInfo.get("DBINFO")).trim();
				if (dbInfo.equals("Y"))
					dbInfo = "DBINFO ";
				else
					dbInfo = "NO DBINFO ";
				// 프로시저 객체에 매개변수 정보를 가져옵니다.
				resultList = sqlMapSession.queryForList("LUW.catalog.object.sql.ddlgen.Procedure.Parms", paramMap);
				if (resultList == null || resultList.size() <= 0)
					throw new NotFoundException(NLS_Constants.TEXT_DATANOTFOUND);
				StringBuffer sbDDLInfo = new StringBuffer();
				sbDDLInfo.append("CREATE PROCEDURE ");
				sbDDLInfo.append("\"");
				sbDDLInfo.append(schema);
				sbDDLInfo.append("\"");
				sbDDLInfo.append(".");
				sbDDLInfo.append("\"");
				sbDDLInfo.append(name);
				sbDDLInfo.append("\"");
				sbDDLInfo.append("\n\t");

				sbDDLInfo.append(" ( ");
				String parmMode, parmName, typeName, length;
				for (Iterator iter = resultList.iterator(); iter.hasNext();) {
					// get a row
					LinkedHashMap row = (LinkedHashMap) iter.next();
					parmMode = ((String) row.get("PARM_MODE")).trim();
					parmName = ((String) row.get("PARMNAME")).trim();
					typeName = ((String) row.get("TYPENAME")).trim();
					length = ((Integer) row.get("LENGTH")).toString();

					sbDDLInfo.append("\t");
					sbDDLInfo.append(parmMode + " ");
					sbDDLInfo.append(parmName + " ");
					sbDDLInfo.append(typeName);
					// A length is appended only for the listed types, and DECIMAL gets the single
					// LENGTH value. Example row IN, P1, VARCHAR, 20 gives "\tIN P1 VARCHAR(20) ".
					if (typeName.equals("CHAR") || typeName.equals("CHARACTER") || typeName.equals("VARCHAR")
							|| typeName.equals("DECIMAL") || typeName.equals("FLOAT") || typeName.equals("CLOB")
							|| typeName.equals("DBCLOB") || typeName.equals("BLOB") || typeName.equals("GRAPHIC")
							|| typeName.equals("VARGRAPHIC")) {

						sbDDLInfo.append("(" + length + ") ");
					}
					// A comma follows every parameter except the last, and each parameter ends
					// with a newline and tab.
					if (iter.hasNext())
						sbDDLInfo.append(",");
					sbDDLInfo.append("\n\t");
				}
				sbDDLInfo.append(" ) ");
				sbDDLInfo.append("\n\t");
				// The attribute clauses follow in fixed order, each on its own tab-indented line.
				// SPECIFIC, EXTERNAL NAME and PARAMETER STYLE take the catalog values as they are.
				sbDDLInfo.append(" SPECIFIC " + specific);
				sbDDLInfo.append("\n\t");
				sbDDLInfo.append(" DYNAMIC RESULT SETS " + result_sets);
				sbDDLInfo.append("\n\t");
				sbDDLInfo.append(" " + containsSql);
				sbDDLInfo.append("\n\t");
				sbDDLInfo.append(" " + deterministic);
				sbDDLInfo.append("\n\t");
				sbDDLInfo.append(" " + fenced);
				sbDDLInfo.append("\n\t");
				sbDDLInfo.append(" LANGUAGE " + language);
				sbDDLInfo.append("\n\t");
				sbDDLInfo.append(" EXTERNAL NAME " + implementation);
				sbDDLInfo.append("\n\t");
				sbDDLInfo.append(" PARAMETER STYLE " + parm_style);
				sbDDLInfo.append("\n\t");
				sbDDLInfo.append(" PROGRAM TYPE " + programType);
				sbDDLInfo.append("\n\t");
				sbDDLInfo.append(" " + dbInfo);
				ddlInfo = sbDDLInfo.toString();
			}

		} catch (Exception e) {
			throw e;
		}
		return ddlInfo;
	}

	/**
	 * Reference (REFERENCES 제약조건 구문 생성)
	 */
	private String getDDLForReference(Connection conn) throws Exception {
		// return ddl information
		String ddlInfo = null;
		// parameters
		HashMap paramMap = this.getParameterMap();
		// Same db2look command as for checks; only the filters below differ.
		String schema = ((String) paramMap.get("__SCHEMA__")).trim();
		String name = ((String) paramMap.get("__NAME__")).trim();
		String constname = ((String) paramMap.get("__CONSTNAME__")).trim();
		String definer = ((String) paramMap.get("__DEFINER__")).trim();

		StringBuffer command = new StringBuffer();
		command.append(" -d " + connInfo.getDatabase());
		command.append(" -u ".concat(definer));
		command.append(" -e ");
		command.append(" -z ".concat(schema));
		command.append(" -t ".concat(name));
		command.append(" -noview -nofed ");

		try {
			ddlInfo = this.CallANGELUSSP_DB2LOOK(command.toString(), conn);

			if (ddlInfo == null || ddlInfo.length() <= 0)
				throw new NotFoundException(NLS_Constants.TEXT_DATANOTFOUND);

			// A piece must contain REFERENCES, the named constraint, the schema text and the
			// quoted table name.
			ArrayList filter = new ArrayList();
			filter.add("REFERENCES ");
			filter.add("CONSTRAINT \"" + constname + "\"");
			filter.add(schema);
			filter.add("\"" + name + "\"");
			ddlInfo = getFilteredDDLInfo(ddlInfo, filter);
			if (ddlInfo == null || ddlInfo.length() <= 0)
				throw new NotFoundException(NLS_Constants.TEXT_DATANOTFOUND);
		} catch (Exception e) {
			throw e;
		}

		return ddlInfo;
	}

	/**
	 * Sequence (CREATE SEQUENCE 생성)
	 */
	private String getDDLForSequence(Connection conn) throws Exception {
		// return ddl information
		String ddlInfo = null;
		// parameters
		HashMap paramMap = this.getParameterMap();
		String schema = ((String) paramMap.get("__SCHEMA__")).trim();
		String name = ((String) paramMap.get("__NAME__")).trim();
		String definer = ((String) paramMap.get("__DEFINER__")).trim();
		// The key is ORIGIN without underscores and must be present. Only "U" (any case) builds a
		// statement; for any other origin null is returned, so the Result gets null data but still
		// a title.
		String origin = ((String) paramMap.get("ORIGIN")).trim();
		if (origin.equalsIgnoreCase("U")) {
			// INTEGER is the default type, used when no PRECISION key is present; it drives the NO
			// MAXVALUE checks below.
			int dataType = Types.INTEGER;
			StringBuffer sbDDLInfo = new StringBuffer();
			sbDDLInfo.append("CREATE SEQUENCE ");
			if (paramMap.containsKey("SEQSCHEMA"))
				sbDDLInfo.append("\"" + Utils.getStringValue(paramMap.get("SEQSCHEMA"), null) + "\".");
			if (paramMap.containsKey("SEQNAME"))
				sbDDLInfo.append("\"" + Utils.getStringValue(paramMap.get("SEQNAME"), null) + "\" ");
			if (paramMap.containsKey("PRECISION")) {
				int value = Utils.getIntValue(paramMap.get("PRECISION"), -1);
				// Precision 5, 10 and 19 map to SMALLINT, INTEGER and BIGINT. Any other value,
				// such as 31, gives "AS DECIMAL(31) " and type DECIMAL.
				switch (value) {
					case 5:
						sbDDLInfo.append("AS SMALLINT ");
						dataType = Types.SMALLINT;
						break;
					case 10:
						sbDDLInfo.append("AS INTEGER ");
						dataType = Types.INTEGER;
						break;
					case 19:
						sbDDLInfo.append("AS BIGINT ");
						dataType = Types.BIGINT;
						break;
					default:
						sbDDLInfo.append("AS DECIMAL(" + value + ") ");
						dataType = Types.DECIMAL;
						break;
				}
			}
			sbDDLInfo.append("\n\t");
			if (paramMap.containsKey("START")) {
				long value = Utils.getLongValue(paramMap.get("START"), -1);
				// Only non-negative start values are written; a negative one leaves the START WITH
				// clause out.
				if (value >= 0) {
					sbDDLInfo.append("START WITH ");
					sbDDLInfo.append(value);
					sbDDLInfo.append("\n\t");
				}
			}
			if (paramMap.containsKey("INCREMENT")) {
				// The value must be a non-null numeric String. Otherwise parseLong or the cast
				// throws, and the error goes into the Result.
				long value = Long.parseLong((String) paramMap.get("INCREMENT"));
				sbDDLInfo.append("INCREMENT BY ");
				sbDDLInfo.append(value);
				sbDDLInfo.append("\n\t");
			}
			if (paramMap.containsKey("MINVALUE")) {
				Object obj = paramMap.get("MINVALUE");
				if (obj == null)
					sbDDLInfo.append("NO MINVALUE");
				else {
					long value = Long.parseLong((String) obj);
					sbDDLInfo.append("MINVALUE ");
					sbDDLInfo.append(value);
				}
				sbDDLInfo.append("\n\t");
			}
			if (paramMap.containsKey("MAXVALUE")) {
				Object obj = paramMap.get("MAXVALUE");
				if (obj == null)
					sbDDLInfo.append("NO MAXVALUE");
				else {
					long value = Long.parseLong((String) obj);
					// A maximum at or above the type's upper limit prints NO MAXVALUE. Example:
					// SMALLINT with 32767 gives NO MAXVALUE, while 32766 gives MAXVALUE 32766.
					// DECIMAL sequences always print the value.
					if ((dataType == Types.SMALLINT) && (value >= Short.MAX_VALUE))
						sbDDLInfo.append("NO MAXVALUE");
					else if ((dataType == Types.INTEGER) && (value >= Integer.MAX_VALUE))
						sbDDLInfo.append("NO MAXVALUE");
					else if ((dataType == Types.BIGINT) && (value >= Long.MAX_VALUE))
						sbDDLInfo.append("NO MAXVALUE");
					else {
						sbDDLInfo.append("MAXVALUE ");
						sbDDLInfo.append(value);
					}
				}
				sbDDLInfo.append("\n\t");
			}
			if (paramMap.containsKey("CYCLE")) {
				Object obj = paramMap.get("CYCLE");
				// A null or "N" value gives NO CYCLE; any other value gives CYCLE. The same rule
				// applies to ORDER below.
				if (obj == null || ((String) obj).equalsIgnoreCase("N"))
					sbDDLInfo.append("NO CYCLE");
				else
					sbDDLInfo.append("CYCLE");
				sbDDLInfo.append("\n\t");
			}
			if (paramMap.containsKey("CACHE")) {
				Object obj = paramMap.get("CACHE");
				if (obj == null)
					sbDDLInfo.append("NO CACHE");
				else {
					int value = Integer.parseInt((String) obj);
					// Cache sizes below 2 print NO CACHE. Example: 1 gives NO CACHE, 20 gives
					// CACHE 20.
					if (value < 2)
						sbDDLInfo.append("NO CACHE");
					else {
						sbDDLInfo.append("CACHE ");
						sbDDLInfo.append(value);
					}
				}
				sbDDLInfo.append("\n\t");
			}
			// ORDER is the last clause, so it has no trailing newline and tab.
			if (paramMap.containsKey("ORDER")) {
				Object obj = paramMap.get("ORDER");
				if (obj == null || ((String) obj).equalsIgnoreCase("N"))
					sbDDLInfo.append("NO ORDER");
				else
					sbDDLInfo.append("ORDER");
			}
			if (paramMap.containsKey("REMARKS")) {
				Object obj = paramMap.get("REMARKS");
				// A non-empty remark ends the CREATE with ";" and appends a COMMENT ON SEQUENCE
				// statement. The remark text is placed between double quotes as it is.
				if (obj != null && ((String) obj).length() > 0) {
					sbDDLInfo.append(";");
					sbDDLInfo.append("\n" + "\n");
					sbDDLInfo.append("COMMENT ON SEQUENCE ");
					if (paramMap.containsKey("SEQSCHEMA"))
						sbDDLInfo.append("\"" + Utils.getStringValue(paramMap.get("SEQSCHEMA"), null) + "\".");
					if (paramMap.containsKey("SEQNAME"))
						sbDDLInfo.append("\"" + Utils.getStringValue(paramMap.get("SEQNAME"), null) + "\" ");
					sbDDLInfo.append("\n\tIS \"");
					sbDDLInfo.append(obj);
					sbDDLInfo.append("\"; ");
				}
			}

			ddlInfo = sbDDLInfo.toString();
		}

		return ddlInfo;
	}

	/**
	 * Server (CREATE SERVER문 생성)
	 */
	private String getDDLForServer(Connection conn) throws Exception {
		// return ddl information
		String ddlInfo = null;
		// parameters
		HashMap paramMap = this.getParameterMap();
		// Only the server name is passed with -t; no schema or definer applies.
		String name = ((String) paramMap.get("__NAME__")).trim();

		StringBuffer command = new StringBuffer();
		command.append(" -d " + connInfo.getDatabase());
		command.append(" -e ");
		command.append(" -t ".concat(name));
		command.append(" -noview");

		try {
			ddlInfo = this.CallANGELUSSP_DB2LOOK(command.toString(), conn);

			if (ddlInfo == null || ddlInfo.length() <= 0)
				throw new NotFoundException(NLS_Constants.TEXT_DATANOTFOUND);

			ArrayList filter = new ArrayList();
			// Only the statement that creates exactly this quoted server name is kept.
			filter.add("CREATE SERVER \"" + name + "\"");
			ddlInfo = getFilteredDDLInfo(ddlInfo, filter);
			if (ddlInfo == null || ddlInfo.length() <= 0)
				throw new NotFoundException(NLS_Constants.TEXT_DATANOTFOUND);
		} catch (Exception e) {
			throw e;
		}

		return ddlInfo;
	}

	/**
	 * Table All (CREATE TABLE 이후 전체 구문 생성)
	 */
	private String getDDLForTableAll(Connection conn) throws Exception {
		// return ddl information
		String ddlInfo = null;
		// parameters
		HashMap paramMap = this.getParameterMap();
		String schema = ((String) paramMap.get("__SCHEMA__")).trim();
		String name = ((String) paramMap.get("__NAME__")).trim();
		// Schema, name and definer must all be present, and trim throws otherwise.
		String definer = ((String) paramMap.get("__DEFINER__")).trim();

		StringBuffer command = new StringBuffer();
		command.append(" -d " + connInfo.getDatabase());
		command.append(" -u ".concat(definer));
		// -x is only added for Table All, so authorization statements for the table also reach the
		// text kept below.
		command.append(" -x ");
		command.append(" -e ");
		command.append(" -z ".concat(schema));
		command.append(" -t ".concat(name));
		command.append(" -noview -nofed ");

		try {
			ddlInfo = this.CallANGELUSSP_DB2LOOK(command.toString(), conn);

			// Only empty output counts as not found here. If neither marker below is found, the
			// whole db2look output is returned unchanged.
			if (ddlInfo == null || ddlInfo.length() <= 0)
				throw new NotFoundException(NLS_Constants.TEXT_DATANOTFOUND);

			// keep the text from the first CREATE TABLE up to COMMIT WORK
			int index = -1;
			// Cuts everything before the first "CREATE TABLE " and everything from the first
			// "COMMIT WORK" on. Example: "-- hdr\nCREATE TABLE X;\nGRANT ...;\nCOMMIT WORK;"
			// becomes "CREATE TABLE X;\nGRANT ...;\n". Comment lines between the two markers stay,
			// since the statement filter is not used.
			StringBuffer sb = new StringBuffer(ddlInfo);
			index = sb.indexOf("CREATE TABLE ");
			if (index != -1) {
				sb.replace(0, index, "");
			}
			index = sb.indexOf("COMMIT WORK");
			if (index != -1) {
				sb.replace(index, sb.length(), "");
			}

			ddlInfo = sb.toString();
		} catch (Exception e) {
			throw e;
		}

		return ddlInfo;
	}

	/**
	 * Table Only (CREATE TABLE문만 생성)
	 */
	private String getDDLForTableOnly(Connection conn) throws Exception {
		// return ddl information
		String ddlInfo = null;
		// parameters
		HashMap paramMap = this.getParameterMap();
		String schema = ((String) paramMap.get("__SCHEMA__")).trim();
		String name = ((String) paramMap.get("__NAME__")).trim();
		String definer = ((String) paramMap.get("__DEFINER__")).trim();

		StringBuffer command = new StringBuffer();
		command.append(" -d " + connInfo.getDatabase());
		command.append(" -u ".concat(definer));
		command.append(" -e ");
		command.append(" -z ".concat(schema));
		command.append(" -t ".concat(name));
		command.append(" -noview -nofed ");

		try {
			ddlInfo = this.CallANGELUSSP_DB2LOOK(command.toString(), conn);

			if (ddlInfo == null || ddlInfo.length() <= 0)
				throw new NotFoundException(NLS_Constants.TEXT_DATANOTFOUND);

			// Only statements containing "CREATE TABLE " and the schema text remain, so indexes,
			// constraints added by ALTER TABLE, and grants are dropped.
			ArrayList filter = new ArrayList();
			filter.add("CREATE TABLE ");
			filter.add(schema);
			ddlInfo = getFilteredDDLInfo(ddlInfo, filter);
			if (ddlInfo == null || ddlInfo.length() <= 0)
				throw new NotFoundException(NLS_Constants.TEXT_DATANOTFOUND);
		} catch (Exception e) {
			throw e;
		}

		return ddlInfo;
	}

	/**
	 * Tablespace (CREATE TABLESPACE문 생성)
	 */
	private String getDDLForTablespace(Connection conn) throws Exception {
		// return ddl information
		String ddlInfo = null;
		// parameters
		HashMap paramMap = this.getParameterMap();
		// db2look is called with -l for the whole database, not per tablespace, and the filter
		// picks out the statement.
		String name = ((String) paramMap.get("__NAME__")).trim();
		String definer = ((String) paramMap.get("__DEFINER__")).trim();

		StringBuffer command = new StringBuffer();
		command.append(" -d " + connInfo.getDatabase());
		command.append(" -u ".concat(definer));
		command.append(" -l ");

		try {
			ddlInfo = this.CallANGELUSSP_DB2LOOK(command.toString(), conn);

			if (ddlInfo == null || ddlInfo.length() <= 0)
				throw new NotFoundException(NLS_Constants.TEXT_DATANOTFOUND);

			ArrayList filter = new ArrayList();
			// A piece must contain "CREATE " and "TABLESPACE " followed directly by the name
			// without quotes, e.g. "TABLESPACE USERSPACE1".
			filter.add("CREATE ");
			filter.add("TABLESPACE ".concat(name));
			ddlInfo = getFilteredDDLInfo(ddlInfo, filter);
			if (ddlInfo == null || ddlInfo.length() <= 0)
				throw new NotFoundException(NLS_Constants.TEXT_DATANOTFOUND);
		} catch (Exception e) {
			throw e;
		}

		return ddlInfo;
	}

	/**
	 * Trigger (TEXT(BODY) 구문 가져옴)
	 */
	private String getDDLForTrigger(Connection conn) throws Exception {
		// return ddl information
		String ddlInfo = null;
		// parameters
		HashMap paramMap = this.getParameterMap();
		try {
			// execute statement
			SqlMapSession sqlMapSession = ((ICatalogConnectionInfo) connInfo).getCatalogSqlMapSession(conn);
			// Only the first row's TEXT is used, trimmed. When the query returns no rows, a fixed
			// placeholder string is returned as data instead of NotFoundException.
			List resultList = sqlMapSession.queryForList("LUW.catalog.object.sql.ddlgen.Trigger", paramMap);
			if (resultList != null && resultList.size() > 0) {
				// get a result
				LinkedHashMap row = (LinkedHashMap) resultList.get(0);
				Object textObject = row.get("TEXT");
				if (textObject != null) {
					if (textObject instanceof String)
						ddlInfo = ((String) textObject).trim();
					else if (textObject instanceof java.sql.Clob)
						ddlInfo = (StringUtils.getStringFromClob((Clob) textObject)).trim();
				}
			} else
				ddlInfo = " NO PARTITION INFORMATION ";

		} catch (Exception e) {
			throw e;
		}
		return ddlInfo;
	}

	/**
	 * UserMapping (CREATE USER MAPPING 생성)
	 */
	private String getDDLForUserMapping(Connection conn) throws Exception {
		// return ddl information
		String ddlInfo = null;
		// parameters
		HashMap paramMap = this.getParameterMap();
		String name = ((String) paramMap.get("__NAME__")).trim();
		// The authorization id is matched unquoted, while the server name is matched inside
		// quotes.
		String authid = ((String) paramMap.get("__AUTHID__")).trim();

		StringBuffer command = new StringBuffer();
		command.append(" -d " + connInfo.getDatabase());
		command.append(" -e ");
		command.append(" -t ".concat(name));
		command.append(" -noview");

		try {
			ddlInfo = this.CallANGELUSSP_DB2LOOK(command.toString(), conn);

			if (ddlInfo == null || ddlInfo.length() <= 0)
				throw new NotFoundException(NLS_Constants.TEXT_DATANOTFOUND);

			ArrayList filter = new ArrayList();
			// Both the CREATE USER MAPPING FOR clause with the authid and the quoted server name
			// must appear in the same piece.
			filter.add("CREATE USER MAPPING FOR ".concat(authid));
			filter.add("SERVER \"" + name + "\"");
			ddlInfo = getFilteredDDLInfo(ddlInfo, filter);
			if (ddlInfo == null || ddlInfo.length() <= 0)
				throw new NotFoundException(NLS_Constants.TEXT_DATANOTFOUND);
		} catch (Exception e) {
			throw e;
		}

		return ddlInfo;
	}

	/**
	 * View (TEXT(생성 쿼리문) 가져옴)
	 */
	private String getDDLForView(Connection conn) throws Exception {
		// return ddl information
		String ddlInfo = null;
		// parameters
		HashMap paramMap = this.getParameterMap();
		try {
			// execute statement
			SqlMapSession sqlMapSession = ((ICatalogConnectionInfo) connInfo).getCatalogSqlMapSession(conn);
			// No rows leaves the result null without an exception. Otherwise the first row's TEXT
			// is read and then passed through SQLRealigner.realign for display layout.
			List resultList = sqlMapSession.queryForList("LUW.catalog.object.sql.ddlgen.View", paramMap);

			if (resultList != null && resultList.size() > 0) {
				// get a result
				LinkedHashMap row = (LinkedHashMap) resultList.get(0);
				Object textObject = row.get("TEXT");
				if (textObject != null) {
					if (textObject instanceof String)
						ddlInfo = ((String) textObject).trim();
					else if (textObject instanceof java.sql.Clob)
						ddlInfo = (StringUtils.getStringFromClob((Clob) textObject)).trim();
				}

				// SQL 쿼리 구문을 재정렬함
				ddlInfo = SQLRealigner.realign(ddlInfo);
			}

		} catch (Exception e) {
			throw e;
		}
		return ddlInfo;
	}

	/**
	 * Wrapper (CREATE WRAPPER 생성)
	 */
	private String getDDLForWrapper(Connection conn) throws Exception {
		// return ddl information
		String ddlInfo = null;
		// parameters
		HashMap paramMap = this.getParameterMap();
		// Only the wrapper name is passed with -t, in the same command shape as the server and
		// user mapping generators.
		String name = ((String) paramMap.get("__NAME__")).trim();

		StringBuffer command = new StringBuffer("");
		command.append(" -d " + connInfo.getDatabase());
		command.append(" -e ");
		command.append(" -t ".concat(name));
		command.append(" -noview");

		try {
			ddlInfo = this.CallANGELUSSP_DB2LOOK(command.toString(), conn);

			if (ddlInfo == null || ddlInfo.length() <= 0)
				throw new NotFoundException(NLS_Constants.TEXT_DATANOTFOUND);

			ArrayList filter = new ArrayList();
			// Only the statement that creates exactly this quoted wrapper name is kept.
			filter.add("CREATE WRAPPER \"" + name + "\"");
			ddlInfo = getFilteredDDLInfo(ddlInfo, filter);
			if (ddlInfo == null || ddlInfo.length() <= 0)
				throw new NotFoundException(NLS_Constants.TEXT_DATANOTFOUND);
		} catch (Exception e) {
			throw e;
		}

		return ddlInfo;
	}

	/**
	 * Every db2look-based generator goes through this helper. It passes the option string and the
	 * checked-out connection to AngelusSP_DB2.DB2LOOK and returns its text output; exceptions
	 * propagate to getDDLInfo, which stores them in the Result.
	 */
	private String CallANGELUSSP_DB2LOOK(String command, Connection conn) throws Exception {
		String outResult = null;
		try {
			// run db2look through the stored procedure wrapper
			outResult = AngelusSP_DB2.DB2LOOK(conn, command);
		} catch (Exception e) {
			throw e;
		}
		return outResult;
	}
}
