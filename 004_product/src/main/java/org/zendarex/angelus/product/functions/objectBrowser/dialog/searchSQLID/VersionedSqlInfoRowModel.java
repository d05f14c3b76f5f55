/*
 * Holds one row of per-SQL statistics whose layout depends on a version number, and turns it into
 * name/value pairs for display. setVersion must be called before setResult, because setResult
 * reads version to decide whether the sqlProfile and sqlPlanName columns are present. getRows
 * checks version again to rebuild the values in the same order, then pairs them by index with the
 * column names kept by setResult.
 */
package org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID;

import java.math.BigDecimal;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.List;

import org.zendarex.develop.framework.util.StringUtils;

public class VersionedSqlInfoRowModel implements ISqlInfoRowModel {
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
	private BigDecimal diskReads;
	private BigDecimal directWrites;
	private BigDecimal userIoWaitTime;
	private BigDecimal sorts;
	private String moduleName;
	private BigDecimal invalidations;
	private BigDecimal parsesTotal;
	private String sqlProfile;
	private String firstLoadTime;
	private String lastActiveTime;
	private String lastLoadTime;
	private String sqlPlanName;
	private BigDecimal physicalReads;
	private BigDecimal logicalReads;
	private BigDecimal cpuTimeMs;
	private BigDecimal elapsedTimeMs;
	private BigDecimal rowsReturned;
	private BigDecimal userIoWaitMs;
	private BigDecimal optimizerCostTotal;
	private BigDecimal optimizerCpuCost;
	private String sqlTextPreview;
	private BigDecimal childNumber;
	private String sqlFullText;
	private BigDecimal planVersion;

	private List columnNames;

	/**
	 * The default -1 counts as 10 or lower, so unless setVersion runs first the two optional
	 * columns are neither read nor listed.
	 */
	private int version=-1;

	/**
	 * コンストラクタ
	 */
	public VersionedSqlInfoRowModel() {
		super();
	}

	/*
	 * (非 Javadoc)
	 * @see org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID.ISqlInfoRowModel#setResult(java.util.List, java.util.List)
	 */
	@Override
	public void setResult(List list, List columnNames) {
		this.columnNames = columnNames;

		int j=0;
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
		this.diskReads = (BigDecimal) list.get(j++);
		this.directWrites = (BigDecimal) list.get(j++);
		this.userIoWaitTime = (BigDecimal) list.get(j++);
		this.sorts = (BigDecimal) list.get(j++);
		this.moduleName = (String) list.get(j++);
		this.invalidations = (BigDecimal) list.get(j++);
		this.parsesTotal = (BigDecimal) list.get(j++);

		// Above 10 the row has 34 values, otherwise 32: with version 11 sqlProfile is index 17 and
		// firstLoadTime index 18, while with version 10 firstLoadTime is index 17.
		if(version > 10)
		{
			this.sqlProfile = (String) list.get(j++);
		}

		// The three load and active times are cast to String here, so a non-text value throws
		// ClassCastException.
		this.firstLoadTime = (String) list.get(j++);
		this.lastActiveTime = (String) list.get(j++);
		this.lastLoadTime = (String) list.get(j++);

		if(version > 10)
		{
			this.sqlPlanName = (String) list.get(j++);
		}



		this.physicalReads = (BigDecimal) list.get(j++);
		this.logicalReads = (BigDecimal) list.get(j++);
		this.cpuTimeMs = (BigDecimal) list.get(j++);
		this.elapsedTimeMs = (BigDecimal) list.get(j++);
		this.rowsReturned = (BigDecimal) list.get(j++);
		this.userIoWaitMs = (BigDecimal) list.get(j++);
		this.optimizerCostTotal = (BigDecimal) list.get(j++);
		this.optimizerCpuCost = (BigDecimal) list.get(j++);
		this.sqlTextPreview = (String) list.get(j++);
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
	 * (非 Javadoc)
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
		list.add(this.diskReads);
		list.add(this.directWrites);
		list.add(this.userIoWaitTime);
		list.add(this.sorts);
		list.add(this.moduleName);
		list.add(this.invalidations);
		list.add(this.parsesTotal);
		// These checks mirror setResult; changing version between the two calls shifts every later
		// value against its column name.
		if (version > 10) {
			list.add(this.sqlProfile);
		}
		list.add(this.firstLoadTime);
		list.add(this.lastActiveTime);
		list.add(this.lastLoadTime);
		if (version > 10) {
			list.add(this.sqlPlanName);
		}
		list.add(this.physicalReads);
		list.add(this.logicalReads);
		list.add(this.cpuTimeMs);
		list.add(this.elapsedTimeMs);
		list.add(this.rowsReturned);
		list.add(this.userIoWaitMs);
		list.add(this.optimizerCostTotal);
		list.add(this.optimizerCpuCost);
		list.add(this.sqlTextPreview);
		list.add(this.childNumber);
		list.add(this.sqlFullText);
		list.add(this.planVersion);

		// Each output entry is a two-element list of name and value; names equal to SQL_FULLTEXT
		// are skipped, and a names list longer than the value list throws
		// IndexOutOfBoundsException.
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
		// Must come before setResult, since the version set here fixes how the row is read and
		// listed.
		this.version = version;
	}

	/*
	 * (非 Javadoc)
	 * @see org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID.ISqlInfoRowModel#getParsingSchema()
	 */
	@Override
	public String getParsingSchema() {
		return parsingSchema;
	}

	/*
	 * (非 Javadoc)
	 * @see org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID.ISqlInfoRowModel#getChildNumber()
	 */
	@Override
	public BigDecimal getChildNumber() {
		return this.childNumber;
	}

	/*
	 * (非 Javadoc)
	 * @see org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID.ISqlInfoRowModel#getSqlFullText()
	 */
	@Override
	public String getSqlFullText() {
		return sqlFullText;
	}
}
