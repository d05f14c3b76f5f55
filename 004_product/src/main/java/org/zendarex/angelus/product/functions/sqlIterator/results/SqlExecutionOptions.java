/*
 * Holds the settings for one SQL execution: connection key, SQL text, catalog and default schema,
 * isolation level, row and page limits, retry count, and commit and validation flags. All members
 * are plain getters and setters, except that the isolation level is set from a name and stored as
 * a JDBC constant.
 */
package org.zendarex.angelus.product.functions.sqlIterator.results;

import java.sql.Connection;

import org.zendarex.angelus.product.core.connection.IConnectionKey;

public class SqlExecutionOptions implements IConnectionKey
{
	private String connectionKey = null;
	private boolean enabled = false;
	private String text = "";
	private String catalog = null;
	private String defaultSchema = null;
	/**
	 * The default 1 is java.sql.Connection.TRANSACTION_READ_UNCOMMITTED, and the listed values
	 * match the JDBC constants that setIsolationLevel stores.
	 */
	private int isolationLevel = 1; // UR=1, CS=2, RR=4, SERIALIZABLE=8
	private int maxRows = 5;
	private String comment = null;
	private boolean validate = true; // 検証するか
	private int pageSize = 5;
	private int retryCount = 3; // 再試行回数
	private boolean autoCommit = false;

	@Override
	public String getConnectionKey()
	{
		return connectionKey;
	}

	public String getCatalog()
	{
		return catalog;
	}

	public void setCatalog(String catalog)
	{
		this.catalog = catalog;
	}

	public void setConnectionKey(String connectionKey)
	{
		this.connectionKey = connectionKey;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean getEnabled()
	{
		return enabled;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public String getText()
	{
		return text;
	}

	public String getDefaultSchema()
	{
		return defaultSchema;
	}

	public void setDefaultSchema(String defaultSchema)
	{
		this.defaultSchema = defaultSchema;
	}

	public int getIsolationLevel()
	{
		return isolationLevel;
	}

	public void setIsolationLevel(String isolationLevel)
	{

		// Names are matched without regard to case, either in short form (CS, UR, RR) or spelled
		// out with a hyphen or a space. For example, "rr", "Repeatable-Read" and "REPEATABLE READ"
		// all give 4. A name that matches none of them leaves the previous level unchanged, and
		// null throws NullPointerException.
		if (isolationLevel.equalsIgnoreCase("CS") // Cursor Stability
			|| isolationLevel.equalsIgnoreCase("READ-COMMITTED")
			|| isolationLevel.equalsIgnoreCase("READ COMMITTED"))
		{
			this.isolationLevel = Connection.TRANSACTION_READ_COMMITTED;
		}
		else if (isolationLevel.equalsIgnoreCase("UR")
			|| isolationLevel.equalsIgnoreCase("READ-UNCOMMITTED")
			|| isolationLevel.equalsIgnoreCase("READ UNCOMMITTED"))
		{
			this.isolationLevel = Connection.TRANSACTION_READ_UNCOMMITTED;
		}
		else if (isolationLevel.equalsIgnoreCase("RR")
			|| isolationLevel.equalsIgnoreCase("REPEATABLE-READ")
			|| isolationLevel.equalsIgnoreCase("REPEATABLE READ"))
		{
			this.isolationLevel = Connection.TRANSACTION_REPEATABLE_READ;
		}
		else if (isolationLevel.equalsIgnoreCase("SERIALIZABEL")
			|| isolationLevel.equalsIgnoreCase("SERIALIZABLE"))
		{
			this.isolationLevel = Connection.TRANSACTION_SERIALIZABLE;
		}
	}

	public int getMaxRows()
	{
		return maxRows;
	}

	/**
	 * This setter and the other int setters store any value as given, including zero or negative
	 * numbers; no limits are checked here.
	 */
	public void setMaxRows(int maxRows)
	{
		this.maxRows = maxRows;
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public int getPageSize()
	{
		return pageSize;
	}

	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}

	public int getRetryCount()
	{
		return retryCount;
	}

	public void setRetryCount(int retryCount)
	{
		this.retryCount = retryCount;
	}

	public boolean getAutoCommit()
	{
		return autoCommit;
	}

	public void setAutoCommit(boolean autoCommit)
	{
		this.autoCommit = autoCommit;
	}

	public boolean getValidate()
	{
		return this.validate;
	}

	public void setValidate(boolean validate)
	{
		this.validate = validate;
	}
}
