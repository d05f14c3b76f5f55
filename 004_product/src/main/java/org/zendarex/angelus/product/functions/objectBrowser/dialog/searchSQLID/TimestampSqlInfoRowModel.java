/*
 * Holds one row of per-SQL statistics and turns it into name/value pairs for display. setResult
 * copies 21 values by position and keeps the caller's column-name list. getRows rebuilds the
 * values in the same order and pairs each with the column name at the same index. setResult must
 * therefore run before getRows, and the column names must follow the value order.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.zendarex.develop.framework.util.StringUtils;

public class TimestampSqlInfoRowModel implements ISqlInfoRowModel {
	private BigDecimal hashValue;
	private String parsingSchema;
	private BigDecimal parseCalls;
	private BigDecimal loads;
	private BigDecimal executions;
	private BigDecimal fetches;
	private BigDecimal rowsProcessed;
	private BigDecimal cpuTime;
	private BigDecimal elapsedTime;
	private BigDecimal bufferGets;
	private Timestamp firstLoadTime;
	private BigDecimal diskReads;
	private BigDecimal directWrites;
	private BigDecimal userIoWaitTime;
	private BigDecimal sorts;
	private BigDecimal invalidations;
	private BigDecimal parsesTotal;
	private String moduleName;
	private BigDecimal childNumber;
	private String sqlFullText;
	private BigDecimal planVersion;

	private List columnNames;

	private int version=-1;

	/**
	 * コンストラクタ
	 */
	public TimestampSqlInfoRowModel() {
		super();
	}

	/*
	 * （非 Javadoc）
	 * @see org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID.ISqlInfoRowModel#setResult(java.util.List, java.util.List)
	 */
	@Override
	public void setResult(List list, List columnNames) {
		// Stored for getRows, which pairs its entries with the values by index.
		this.columnNames = columnNames;

		int j=0;
		// Positions are fixed: index 10 must be a Timestamp, index 19 the SQL text and index 20
		// the plan version; a wrong type throws ClassCastException.
		this.hashValue = (BigDecimal) list.get(j++);
		this.parsingSchema = (String) list.get(j++);
		this.parseCalls = (BigDecimal) list.get(j++);
		this.loads = (BigDecimal) list.get(j++);
		this.executions = (BigDecimal) list.get(j++);
		this.fetches = (BigDecimal) list.get(j++);
		this.rowsProcessed = (BigDecimal) list.get(j++);
		this.cpuTime = (BigDecimal) list.get(j++);
		this.elapsedTime = (BigDecimal) list.get(j++);
		this.bufferGets = (BigDecimal) list.get(j++);
		this.firstLoadTime = (Timestamp) list.get(j++);
		this.diskReads = (BigDecimal) list.get(j++);
		this.directWrites = (BigDecimal) list.get(j++);
		this.userIoWaitTime = (BigDecimal) list.get(j++);
		this.sorts = (BigDecimal) list.get(j++);
		this.invalidations = (BigDecimal) list.get(j++);
		this.parsesTotal = (BigDecimal) list.get(j++);
		this.moduleName = (String) list.get(j++);
		this.childNumber = (BigDecimal) list.get(j++);

		// The full SQL text may come as a Clob, converted through StringUtils.getStringFromClob,
		// or as a String; any other type, or null, leaves sqlFullText as it was.
		Object v = list.get(j++);
		if (v != null) {
			if (v instanceof Clob) {
				this.sqlFullText = StringUtils.getStringFromClob((Clob) v);
			}
			else if (v instanceof String) {
				this.sqlFullText = (String) v;
			}
		}

		this.planVersion = (BigDecimal) list.get(j++);
	}

	/*
	 * （非 Javadoc）
	 * @see org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID.ISqlInfoRowModel#getRows()
	 */
	@Override
	public List getRows()  {
		List outList = new ArrayList();

		List list = new ArrayList();
		list.add(this.hashValue);
		list.add(this.parsingSchema);
		list.add(this.parseCalls);
		list.add(this.loads);
		list.add(this.executions);
		list.add(this.fetches);
		list.add(this.rowsProcessed);
		list.add(this.cpuTime);
		list.add(this.elapsedTime);
		list.add(this.bufferGets);
		list.add(this.firstLoadTime);
		list.add(this.diskReads);
		list.add(this.directWrites);
		list.add(this.userIoWaitTime);
		list.add(this.sorts);
		list.add(this.invalidations);
		list.add(this.parsesTotal);
		list.add(this.moduleName);
		list.add(this.childNumber);
		list.add(this.sqlFullText);
		list.add(this.planVersion);

		// Each output entry is a two-element list of name and value. Names equal to SQL_FULLTEXT
		// are skipped, so 21 names give 20 pairs; more than 21 names throws
		// IndexOutOfBoundsException, and fewer drop the trailing values.
		for (int j=0; j<this.columnNames.size(); j++ ) {

			List row = new ArrayList();
			if ( !this.columnNames.get(j).equals("SQL_FULLTEXT")  ) {
				row.add(this.columnNames.get(j));
				row.add(list.get(j));
				outList.add(row);
			}
		}
		return outList;
	}


	/**
	 * バージョンを設定する
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	/*
	 * （非 Javadoc）
	 * @see org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID.ISqlInfoRowModel#getParsingSchema()
	 */
	@Override
	public String getParsingSchema() {
		return parsingSchema;
	}

	/*
	 * （非 Javadoc）
	 * @see org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID.ISqlInfoRowModel#getChildNumber()
	 */
	@Override
	public BigDecimal getChildNumber() {
		return this.childNumber;
	}

	/*
	 * （非 Javadoc）
	 * @see org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID.ISqlInfoRowModel#getSqlFullText()
	 */
	@Override
	public String getSqlFullText() {
		return sqlFullText;
	}
}
