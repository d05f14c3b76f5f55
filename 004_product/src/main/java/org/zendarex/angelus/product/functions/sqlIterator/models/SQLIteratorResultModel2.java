/*
 * Like SQLIteratorResultModel, builds a comparison grid from repeated SQL runs, keeping the
 * history in gridModel and the headers in a shared column list. initResultRows must run before
 * deltaCalculateResult, because it creates gridModel, gridData and that list; setAction and
 * setResult supply the current run. Each row gets the run label, start timestamp and elapsed time,
 * then its values, with a delta cell after each Number. Deltas come from reading the previous
 * run's value as text and subtracting according to the new value's numeric type.
 */
package org.zendarex.angelus.product.functions.sqlIterator.models;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.functions.sqlIterator.actions.ISQLIteratorSqlAction;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.ListUtils;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.IResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.zendarex.develop.plugin.theme.ThemeManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class SQLIteratorResultModel2 implements IConnectionKey {
	private static Color BG1 = ThemeManager.getInstance().getGridTableViewerBackgroundColor1();
	private static Color BG2 = ThemeManager.getInstance().getGridTableViewerBackgroundColor2();
	private static Color DELTACOLOR1 = ColorFactory.getInstance().getColor("ColorGridDelta1");
	private static Color DELTACOLOR2 = ColorFactory.getInstance().getColor("ColorGridDelta2");
	private static final Integer gridMaxResult = 1000;
	private ISQLIteratorSqlAction action = null;
	private IResultSetSqlResult result = null;
	private SqlResult gridModel = null;
	private SqlResult gridData = null;
	private List numberIndex = null;
	private List column = null;
	private Object syncObj = new Object();
	private Color currentBG = null;

	public SQLIteratorResultModel2() {
	}

	public void initResultRows() {
		// Fresh models are created before the first use, on a first run, or in add-tab mode.
		// Otherwise gridData is cleared in place, so any holder of gridData sees the same
		// object, while the history in gridModel and its columns is kept.
		if (this.gridModel == null || (action != null && (action.isFirst() || action.isResultAddTab()))) {
			this.gridModel = new SqlResult();
			numberIndex = new ArrayList();
			gridData = new SqlResult();
			column = new ArrayList();
		} else {
			numberIndex.clear();
			gridData.setColumns(null);
			gridData.setRows(null);
		}
	}

  @Override
	public String getConnectionKey() {
  	return action.getConnectionKey();
	}
  

	public void deltaCalculateResult() {
		synchronized (syncObj) {
			// On a first run, initResultRows has just supplied an empty column list, so these
			// three headers land at indexes 0 to 2.
			if (action.isFirst()) {
				// 첫루프 - 결과 / 수행시간 / 경과시간 - 컬럼 추가
				column.add(0, "[" + NLS_Constants.LABEL_RESULT + "]");
				column.add(1, "[" + NLS_Constants.LABEL_ExecutionTime + "]");
				column.add(2, "[" + NLS_Constants.LABEL_Elapsed + "]");
			}

			Color color = DELTACOLOR1;
			if (currentBG != null && currentBG == BG1 || action.isResultAddTab()) {
				currentBG = BG2;
				color = DELTACOLOR2;
			} else {
				currentBG = BG1;
				color = DELTACOLOR1;
			}
			List resultRows = gridModel.getRows();
			if (resultRows == null) {
				resultRows = new ArrayList();
				gridModel.setRows(resultRows);
			}
			// resultRows was just made non-null, so oldSize is the history size before this run;
			// the trimming step below uses it.
			int oldSize = (resultRows == null) ? 0 : resultRows.size();
			int resultSize = (result.getRows() == null) ? 0 : result.getRows().size();
			// resultSize is taken before the placeholder row is added, so for an empty result it
			// stays 0.
			if (resultSize == 0) {
				Object[] tmep = new Object[result.getColumns().size() + 2];
				tmep[0] = NLS_Constants.LABEL_DATANOTFOUND + "(" + action.getExecuteNum() + ")";
				result.getRows().add(ListUtils.makeList(tmep));
			}
			List columnList = result.getColumns();
			List newRows = new ArrayList();
			List rows = result.getRows();
			for (int j = 0; j < rows.size(); j++) {
				List row = (List) rows.get(j);
				List newRow = new ArrayList();

				String resultCol = NLS_Constants.LABEL_RESULT + "(" + action.getExecuteNum() + ")";
				String executeTime = DateTimeUtil.getDB2Timestamp(new Timestamp(action.getStartTime()));
				String elapsedTime = DateTimeUtil.getElapsedSecondString(action.getElapsed(), 3);

				// 결과 / 수행시간 / 경과시간 추가
				newRow.add(resultCol);
				newRow.add(executeTime);
				newRow.add(elapsedTime);

				for (int i = 0; i < row.size(); i++) {
					Object obj = row.get(i);
					// In the first row of a first run, each value adds its header; a missing name
					// becomes an empty string.
					if (action.isFirst() && j == 0) {
						String columnNM = (columnList.size() > i) ? (String) columnList.get(i) : "";
						column.add(columnNM);
					}
					// column추가
					if (obj instanceof Number) {
						newRow.add(obj);
						// A first run has nothing to compare against, so its delta cell shows "-".
						if (action.isFirst()) {
							if (j == 0) {
								column.add("[\u25B3" + columnList.get(i) + "]");
							}
							DSGridCellModel model = new DSGridCellModel();
							model.setAlign(SWT.RIGHT);
							model.setValue("-");
							model.setBackground(color);
							newRow.add(model);
						} else {
							List oldRows = gridModel.getRows();
							List oldRow = (oldRows != null && j < oldRows.size()) ? (List) oldRows.get(j) : null;
							String columnNM = (String) columnList.get(i);
							// The index is looked up by column name in the stored headers. A
							// missing previous row, or -1, means there is no earlier value.
							int index = (oldRow == null) ? -1 : gridModel.getColumnIndex(columnNM);

							String oldString = null;
							// An old cell model gives its displayed value, with "-" read as 0. A
							// missing row, column or value counts as 0, so the delta then equals
							// the new value.
							if (index != -1 && oldRow.get(index) != null) {
								Object val = oldRow.get(index);
								if (val instanceof DSGridCellModel) {
									oldString = ((DSGridCellModel) val).getValue().toString();
									if (oldString.equals("-")) {
										oldString = "0";
									}
								} else {
									oldString = val.toString();
								}
							} else {
								oldString = "0";
							}
							String colString = (obj == null) ? "0" : obj.toString();
							Object newCol = null;
							// Subtraction follows the new value's type. With Integer 15 now and
							// "10" before, the delta is 5. Number types not listed, such as Float,
							// are parsed and subtracted as Double.
							if (obj instanceof Integer) {
								Integer oldCol = Integer.parseInt(oldString);
								Integer col = Integer.parseInt(colString);
								newCol = col - oldCol;
							} else if (obj instanceof Double) {
								Double d = (Double) obj;
								Double oldCol = Double.parseDouble(oldString);
								Double col = Double.parseDouble(colString);
								newCol = col - oldCol;
							} else if (obj instanceof Short) {
								Short oldCol = Short.parseShort(oldString);
								Short col = Short.parseShort(colString);
								newCol = col - oldCol;
							} else if (obj instanceof BigDecimal) {
								// BigDecimal reads the old value directly rather than through its
								// text, falling back to ZERO. For example, 2.50 minus 1.2 gives
								// 1.30.
								BigDecimal oldCol = (index != -1 && oldRow.get(index) != null) ? (BigDecimal) oldRow
										.get(index) : BigDecimal.ZERO;
								BigDecimal col = (BigDecimal) ((obj == null) ? "0" : obj);
								int newScale = 0;
								if (oldCol.scale() > col.scale()) {
									newScale = oldCol.scale();
								} else {
									newScale = col.scale();
								}
								newCol = (col).subtract(oldCol);
							} else if (obj instanceof Long) {
								Long oldCol = Long.parseLong(oldString);
								Long col = Long.parseLong(colString);
								newCol = col - oldCol;
							} else {
								Double oldCol = Double.parseDouble(oldString);
								Double col = Double.parseDouble(colString);
								newCol = col - oldCol;
							}

							DSGridCellModel model = new DSGridCellModel();
							model.setAlign(SWT.RIGHT);
							model.setBackground(color);
							model.setValue(newCol);
							newRow.add(model);
						}
					} else {
						newRow.add(obj);
					}
				}
				
				// Headers are stored once the first row is complete, so later rows and runs reuse
				// this list.
				if (action.isFirst() && j == 0) {
					gridModel.setColumns(column);
				}

				DSGridItemModel model = new DSGridItemModel();
				model.addAll(newRow);
				model.setBackground(currentBG);
				newRows.add(model);
			}

			// New rows go in front, so row j of the history belongs to the latest run when the
			// next run looks up its earlier values.
			resultRows.addAll(0, newRows);

			gridData.setColumns(gridModel.getColumns());

			// Trimming is judged on the size before this run. With 1000 stored rows and 5 new
			// ones, the list grows to 1005, and clearing the subList view removes the last 5,
			// bringing it back to 1000.
			if (oldSize >= gridMaxResult) {
				List newList = resultRows.subList(resultRows.size() - newRows.size(), resultRows.size());
				newList.clear();
			}

			// Add-tab mode shows only this run's first resultSize rows, as a view backed by the
			// history list. For an empty result this view is empty, although the placeholder row
			// was stored.
			if (action.isResultAddTab()) {
				gridData.setRows(resultRows.subList(0, resultSize));
			} else {
				gridData.setRows(resultRows);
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
