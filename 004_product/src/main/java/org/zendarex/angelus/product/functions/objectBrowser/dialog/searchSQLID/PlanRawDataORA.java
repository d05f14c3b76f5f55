package org.zendarex.angelus.product.functions.objectBrowser.dialog.searchSQLID;

import java.math.BigDecimal;
import java.util.List;

/**
 * One plan line of an Oracle cursor (ORA.common.get.planInfo). The row has the TIBERO plan layout
 * (OPERATION holds the operation and its options) followed by TIMESTAMP at position 18 and, where
 * the query gives them, OPTIMIZER and BYTES at positions 19 and 20.
 */
public class PlanRawDataORA extends PlanRawDataTIBERO {

	private Object timestamp = null;
	private String optimizer = null;
	private BigDecimal bytes = null;

	/**
	 * A null row leaves every field null.
	 */
	public PlanRawDataORA(List<Object> row) {
		super(row);
		if (row != null) {
			if (row.size() > 18) {
				timestamp = row.get(18);
			}
			if (row.size() > 20) {
				optimizer = (String) row.get(19);
				bytes = (BigDecimal) row.get(20);
			}
		}
	}

	/**
	 * When the plan line was made (Oracle DATE); null for a null row.
	 */
	public Object getTimestamp() {
		return timestamp;
	}

	/**
	 * Optimizer mode of the SELECT STATEMENT line, null when the row does not carry it.
	 */
	public String getOptimizer() {
		return optimizer;
	}

	/**
	 * Options of the operation. This layout has them inside OPERATION, so there is none apart.
	 */
	public String getOptions() {
		return null;
	}

	public BigDecimal getBytes() {
		return bytes;
	}

	/**
	 * Options are checked as part of the operation (isOperationWarning).
	 */
	public boolean isOptionWarning() {
		return false;
	}
}
