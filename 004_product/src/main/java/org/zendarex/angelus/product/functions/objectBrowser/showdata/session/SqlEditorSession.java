/*
 * Mutable state for one table-editing session. It holds connection and object names, query
 * clauses, the fetched result and rows, separate lists of inserted, updated and deleted rows, and
 * generated SQL statements. mode starts equal to the constructor argument and may change later,
 * while initialMode keeps that first value. The colors are static fields read when the class
 * loads. Because SYSTEM_WHITE_COLOR calls Display.getCurrent(), the class must first be loaded on
 * an SWT UI thread, where a current display exists. The static hasMatchingRow tests a result
 * against a schema and table name.
 */
package org.zendarex.angelus.product.functions.objectBrowser.showdata.session;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class SqlEditorSession {

	public static final String	INSERT_OPERATION	= "INSERT";
	public static final String	UPDATE_OPERATION	= "UPDATE";
	public static final String	DELETE_OPERATION	= "DELETE";

	public static final String	SHOWSQL_OPERATION	= "SHOWSQL";

	/**
	 * Values kept in mode and initialMode. setMode accepts any int without checking it against
	 * these.
	 */
	public static final int		STATE_NONE			= 0;
	public static final int		STATE_INSERTED		= 1;
	public static final int		STATE_UPDATED		= 2;
	public static final int		STATE_DELETED		= 3;

	public static final int		MAX_FETCH_ROWS		= 1025;

	public static final Color	MODIFIED_EDITOR_COLOR = ColorFactory.getInstance().getColor("ColorModifiedGridEditor");
	public static final Color	NORMAL_EDITOR_COLOR	= ColorFactory.getInstance().getColor("ColorNormalGridEditor");

	/**
	 * Despite the name, this holds the current display's system gray.
	 */
	public static final Color	SYSTEM_WHITE_COLOR	= Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);

	/**
	 * mode reflects later setMode calls, while initialMode is written only by the constructor.
	 */
	private int					mode				= STATE_NONE;
	private int					initialMode			= STATE_NONE;

	private String				sqlText				= null;
	/**
	 * The name fields start as empty strings. Their trimming setters throw NullPointerException on
	 * a null argument. setConnectionName and setSqlText store their value untrimmed.
	 */
	private String				databaseName		= "";
	private String				connectionName		= "";
	private String				ownerName			= "";

	private String				lastStatement		= null;

	/**
	 * The schema is ADM until setSchemaName replaces it.
	 */
	private String				schemaName			= "ADM";
	private String				tableName			= null;
	private String				columnName			= null;
	/**
	 * The where clause starts empty. The order and group clauses stay null until set, so readers
	 * must handle null for those two.
	 */
	private String				whereClause			= "";
	private String				orderByClause		= null;
	private String				groupByClause		= null;

	/**
	 * Stays null until setRows, unlike the change lists, which start empty.
	 */
	private List				rows				= null;

	/**
	 * Two independent result slots. Nothing in this class copies one into the other.
	 */
	private ISqlResult			result				= null;
	private ISqlResult			originalResult		= null;

	/**
	 * Ten fixed grid labels. getColumnHeaders returns this same array, so a caller's changes to it
	 * alter the session.
	 */
	private String[]			columnHeaders		= { "NO", "NAME", "WHERE", "NULLS", "VALUE", "TYPE", "LENGTH", "SCALE", "DEFAULT", "ORGVALUE" };

	/**
	 * The change lists start empty. Their setters store the given list object, so the caller and
	 * the session share it.
	 */
	private List				insertedRows		= new ArrayList();
	private List				updatedRows			= new ArrayList();
	private List				deletedRows			= new ArrayList();

	private List				sqlStatements		= new ArrayList();

	private List				primaryKeys			= new ArrayList();
	private List				columnMetadata		= new ArrayList();
	private List				conditions			= new ArrayList();

	public SqlEditorSession(int mode) {
		this.initialMode = mode;
		this.mode = mode;
	}

	public static Color getModifiedEditorColor() {
		return MODIFIED_EDITOR_COLOR;
	}

	public static Color getNormalEditorColor() {
		return NORMAL_EDITOR_COLOR;
	}

	public static Color getSystemWhiteColor() {
		return SYSTEM_WHITE_COLOR;
	}

	public int getInitialMode() {
		return initialMode;
	}

	public String getSqlText() {
		return sqlText;
	}

	public void setSqlText(String sqlText) {
		this.sqlText = sqlText;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName.trim();
	}

	public String getConnectionName() {
		return connectionName;
	}

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName.trim();
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName.trim();
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName.trim();
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName.trim();
	}

	public String getWhereClause() {
		return whereClause;
	}

	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause.trim();
	}

	public String getOrderByClause() {
		return orderByClause;
	}

	public void setOrderByClause(String orderByClause) {
		this.orderByClause = orderByClause.trim();
	}

	public String getGroupByClause() {
		return groupByClause;
	}

	public void setGroupByClause(String groupByClause) {
		this.groupByClause = groupByClause.trim();
	}

	public List getRows() {
		return rows;
	}

	public void setRows(List rows) {
		this.rows = rows;
	}

	public ISqlResult getResult() {
		return result;
	}

	public void setResult(ISqlResult result) {
		this.result = result;
	}

	public ISqlResult getOriginalResult() {
		return originalResult;
	}

	public void setOriginalResult(ISqlResult originalResult) {
		this.originalResult = originalResult;
	}

	public String[] getColumnHeaders() {
		return this.columnHeaders;
	}

	public List getInsertedRows() {
		return insertedRows;
	}

	public void setInsertedRows(List insertedRows) {
		this.insertedRows = insertedRows;
	}

	public List getUpdatedRows() {
		return updatedRows;
	}

	public void setUpdatedRows(List updatedRows) {
		this.updatedRows = updatedRows;
	}

	public List getDeletedRows() {
		return deletedRows;
	}

	public void setDeletedRows(List deletedRows) {
		this.deletedRows = deletedRows;
	}

	public List getSqlStatements() {
		return sqlStatements;
	}

	public void setSqlStatements(List sqlStatements) {
		this.sqlStatements = sqlStatements;
	}

	public List getPrimaryKeys() {
		return primaryKeys;
	}

	public void setPrimaryKeys(List primaryKeys) {
		this.primaryKeys = primaryKeys;
	}

	public List getColumnMetadata() {
		return columnMetadata;
	}

	public void setColumnMetadata(List columnMetadata) {
		this.columnMetadata = columnMetadata;
	}

	public List getConditions() {
		return conditions;
	}

	public void setConditions(List conditions) {
		this.conditions = conditions;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	// a row matches when its first two columns equal the schema and table name or are "*"
	public static boolean hasMatchingRow(ISqlResult result, String schemaName, String tableName) {

		// Rows are scanned in order and the loop stops at the first match; an empty result gives
		// false. Each row needs at least two String values. Row values are trimmed and compared
		// ignoring case, while the arguments are used as passed. Example: row ("*", "ORDERS ")
		// matches schema ADM and table orders.
		boolean hasSchema = false;
		boolean hasTable = false;
		boolean bResult = false;
		List list = result.getRows();
		for (Iterator it = list.iterator(); it.hasNext();) {
			List row = (List) it.next();
			String key1 = ((String) row.get(0)).trim();
			String key2 = ((String) row.get(1)).trim();
			hasSchema = key1.equalsIgnoreCase("*") || key1.equalsIgnoreCase(schemaName);
			hasTable = key2.equalsIgnoreCase("*") || key2.equalsIgnoreCase(tableName);
			if (hasSchema && hasTable) {
				bResult = true;
				break;
			}
		}

		return bResult;
	}

	/**
	 * Only stored for later reading; nothing here runs or checks the statement.
	 */
	public void setLastStatement(String lastStatement) {
		this.lastStatement = lastStatement;
	}

	public String getLastStatement() {
		return lastStatement;
	}
}
