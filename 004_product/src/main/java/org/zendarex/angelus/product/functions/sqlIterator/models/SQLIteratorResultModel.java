/*
 * Builds a growing comparison grid from repeated runs of one SQL statement. Each
 * deltaCalculateResult call takes the latest result, puts the run label, start timestamp and
 * elapsed time in front of each row, and adds a cell after each numeric value holding its change
 * from the same row of the previous run. New rows are placed in front of the stored history in
 * totalResult, and gridData shows either the whole history or only the latest rows. setAction and
 * setResult must be called first, because the method and getConnectionKey read both without
 * checks.
 */
package org.zendarex.angelus.product.functions.sqlIterator.models;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.functions.sqlIterator.actions.ISQLIteratorSqlAction;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.ListUtils;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.IResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class SQLIteratorResultModel implements IConnectionKey {
	private static Color BG1 = ThemeManager.getInstance().getGridTableViewerBackgroundColor1();
	private static Color BG2 = ThemeManager.getInstance().getGridTableViewerBackgroundColor2();
	private static Color DELTACOLOR1 = ColorFactory.getInstance().getColor("ColorGridDelta1");
	private static Color DELTACOLOR2 = ColorFactory.getInstance().getColor("ColorGridDelta2");
	/**
	 * Upper bound on stored history rows; once it is reached, the oldest rows are dropped from the
	 * end.
	 */
	private static final Integer gridMaxResult = 1000;
	private ISQLIteratorSqlAction action = null;
	private IResultSetSqlResult result = null;
	private SqlResult totalResult = new SqlResult();
	private SqlResult gridData = new SqlResult();
	private Object syncObj = new Object();
	private Color currentBG = null;

	public SQLIteratorResultModel() {
	}

  @Override
	public String getConnectionKey() {
  	return action.getConnectionKey();
	}
  
	public void initResultRows() {
	}

	/**
	 * Builds the data-column headers: each column name, followed by a delta header "[△name]" when
	 * the value in the given row is a Number. With columns A, B and row (3, "x"), the result is A,
	 * [△A], B.
	 */
	private List getColumnsByFirstRow(List resultColumns, List resultRow) {
		List columns = new ArrayList();
		// 나머지 컬럼 정보 추가
		for (int i = 0; i < resultColumns.size(); i++) {
			String colName = (String) resultColumns.get(i);
			columns.add(colName);
			Object value = resultRow.get(i);
			if (value != null && value instanceof Number) {
				columns.add("[\u25B3" + colName + "]");
			}
		}
		return columns;
	}

	public void deltaCalculateResult() {
		synchronized (syncObj) {
			Color color = DELTACOLOR1;
			// Because && binds tighter than ||, add-tab mode always picks BG2. Otherwise runs
			// switch between BG1 and BG2, so each run's rows are shaded as one band.
			if (currentBG != null && currentBG == BG1 || action.isResultAddTab()) {
				currentBG = BG2;
				color = DELTACOLOR2;
			} else {
				currentBG = BG1;
				color = DELTACOLOR1;
			}
			int resultSize = (result.getRows() == null) ? 0 : result.getRows().size();
			// An empty result still gives one row, with the run label in the first slot and nulls
			// elsewhere, so every run stays visible in the history.
			if (resultSize == 0) {
				Object[] tmep = new Object[result.getColumns().size() + 2];
				tmep[0] = NLS_Constants.LABEL_DATANOTFOUND + "(" + action.getExecuteNum() + ")";
				result.getRows().add(ListUtils.makeList(tmep));
			}
			List newRows = new ArrayList();
			List resultColumns = result.getColumns();
			List resultRows = result.getRows();
			for (int j = 0; j < resultRows.size(); j++) {
				List resultRow = (List) resultRows.get(j);
				// Headers are rebuilt only for the first row of a first run. Which delta columns
				// exist therefore depends on which values were numbers in that row, and later runs
				// reuse those headers.
				if (action.isFirst() && j == 0) {
					// 첫루프 - 결과 / 수행시간 / 경과시간 - 컬럼 추가
					ArrayList columns = new ArrayList();
					columns.add(0, "[" + NLS_Constants.LABEL_RESULT + "]");
					columns.add(1, "[" + NLS_Constants.LABEL_ExecutionTime + "]");
					columns.add(2, "[" + NLS_Constants.LABEL_Elapsed + "]");
					List colList = getColumnsByFirstRow(resultColumns, resultRow);
					if (colList != null) {
						columns.addAll(colList);
					}
					totalResult.setColumns(columns);
				}
				List newRow = new ArrayList();
				String resultCol = NLS_Constants.LABEL_RESULT + "(" + action.getExecuteNum() + ")";
				String executeTime = DateTimeUtil.getDB2Timestamp(new Timestamp(action.getStartTime()));
				String elapsedTime = DateTimeUtil.getElapsedSecondString(action.getElapsed(), 3);
				List columns = totalResult.getColumns();
				int colIndex = 0;
				// 결과 / 수행시간 / 경과시간 추가
				newRow.add(resultCol);
				++colIndex;
				newRow.add(executeTime);
				++colIndex;
				newRow.add(elapsedTime);
				++colIndex;
				// 나머지 컬럼 정보 추가
				for (int i = 0; i < resultRow.size(); i++) {
					Object value = resultRow.get(i);
					newRow.add(value);
					++colIndex;
					// 비교결과 추가
					if (columns.size() > colIndex) {
						String colName = (String) columns.get(colIndex);
						if (colName != null && colName.startsWith("[\u25B3")) {
							List prevRow = null;
							// The history's first rows belong to the last run, so row j is
							// compared with row j of that run. When no earlier row exists, the
							// cell shows "-".
							if (totalResult.getRows() != null && j < totalResult.getRows().size()) {
								prevRow = (List) totalResult.getRows().get(j);
							}
							DSGridCellModel model = new DSGridCellModel();
							model.setAlign(SWT.RIGHT);
							model.setBackground(color);
							model.setPrefix("\u25B3");
							Object deltaValue = null;
							if (prevRow != null) {
								Object prevValue = prevRow.get(colIndex - 1);
								if (prevValue == null) {
									prevValue = 0;
								}
								deltaValue = Utils.getDeltaValue(prevValue, value);
							} else {
								deltaValue = "-";
							}
							model.setValue(deltaValue);
							newRow.add(model);
							++colIndex;
						}
					}
				}
				DSGridItemModel model = new DSGridItemModel();
				model.addAll(newRow);
				model.setBackground(currentBG);
				newRows.add(model);
			}

			List totalRows = totalResult.getRows();
			if (totalRows == null) {
				totalRows = new ArrayList();
			} else if ((totalRows.size() + newRows.size()) >= gridMaxResult) {
				totalRows = new ArrayList(totalRows.subList(0, Math.max(0, totalRows.size() - newRows.size())));
			}

			totalRows.addAll(0, newRows);
			totalResult.setRows(totalRows);
			gridData.setColumns(totalResult.getColumns());

			if (action.isResultAddTab()) {
				gridData.setRows(newRows);
			} else {
				gridData.setRows(totalRows);
			}
		}
	}

	public void dispose() {
	}

	public void setAction(ISQLIteratorSqlAction action) {
		this.action = action;
	}

	public ISQLIteratorSqlAction getAction() {
		return action;
	}

	public SqlResult getGridModel() {
		return gridData;
	}

	public void setResult(IResultSetSqlResult result) {
		this.result = result;
	}

	public IResultSetSqlResult getResult() {
		return result;
	}
}
