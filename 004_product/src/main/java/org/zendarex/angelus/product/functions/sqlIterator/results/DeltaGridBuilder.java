/*
 * Builds a grid model of repeated SQL executions in which each numeric column is followed by a
 * cell holding its change against the same row of the previous execution. Callers set the action
 * and the result, call prepare, then call appendRows. appendRows puts the new rows in front of a
 * history kept in gridResult, trims that history near a thousand rows, and publishes either the
 * whole history or only the new rows through outputResult. The header list built on the first
 * execution is shared with gridResult, and later executions use it to find each column's previous
 * value. appendRows runs under a private lock.
 */
package org.zendarex.angelus.product.functions.sqlIterator.results;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.Messages2;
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

public class DeltaGridBuilder implements IConnectionKey
{
	/**
	 * Alternating row backgrounds: each appendRows call paints all of its rows in one of the two,
	 * so that executions can be told apart by color.
	 */
	private static Color backgroundColor1 = ThemeManager
.getInstance()
			.getGridTableViewerBackgroundColor1();
	private static Color backgroundColor2 = ThemeManager
.getInstance()
			.getGridTableViewerBackgroundColor2();
	/**
	 * Delta cell backgrounds, chosen together with the row background: deltaColor1 goes with
	 * backgroundColor1 and deltaColor2 with backgroundColor2.
	 */
	private static Color deltaColor1 = ColorFactory.getInstance().getColor("ColorGridDelta1");
	private static Color deltaColor2 = ColorFactory.getInstance().getColor("ColorGridDelta2");

	/**
	 * History size at which appendRows starts dropping the oldest rows.
	 */
	private static final Integer maxRowCount = 1000;

	private ISQLIteratorSqlAction action = null;
	private IResultSetSqlResult result = null;

	private SqlResult gridResult = null;
	private SqlResult outputResult = null;

	private List previousRows = null;
	private List headers = null;

	/**
	 * Monitor held for the whole of appendRows, so two calls can't interleave their changes to the
	 * history and the headers.
	 */
	private Object lock = new Object();
	/**
	 * Row background used by the latest appendRows call; it is null until the first call.
	 */
	private Color currentColor = null;

	/**
	 * Creates fresh results on first use, on the first execution, and in result-add-tab mode.
	 * Otherwise it clears outputResult in place, so callers that hold it keep the same instance,
	 * while the history in gridResult and its headers is kept for the delta lookup.
	 */
	public void prepare()
	{

		// A null gridResult means prepare has never run, so the history is built even before an
		// action has been set.
		if (gridResult == null
			|| (action != null && (action.isFirst() == true || action.isResultAddTab() == true)))
		{
			gridResult = new SqlResult();
			// 前回の行
			previousRows = new ArrayList();
			// 出力用
			outputResult = new SqlResult();
			// ヘダー用
			headers = new ArrayList();
		}
		else
		{
			previousRows.clear();
			outputResult.setColumns(null);
			outputResult.setRows(null);
		}

	}

	public void appendRows()
	{
		synchronized (lock)
		{
			// On the first execution the header list is new, so the three fixed headers go at
			// positions 0 to 2, ahead of the column names that the row loop appends.
			if (action.isFirst() == true)
			{
				headers.add(0, "[" + Messages2.executionLabel + "]");
				headers.add(1, "[" + Messages2.startTimeLabel + "]");
				headers.add(2, "[" + Messages2.elapsedTimeLabel + "]");
			}

			Color currentDeltaColor = deltaColor1;
			// Toggles the background on each call: null or backgroundColor2 gives
			// backgroundColor1, and backgroundColor1 gives backgroundColor2, so three calls give
			// 1, 2, 1. Add-tab mode always uses the second pair.
			if ((currentColor != null && currentColor == backgroundColor1)
				|| (action.isResultAddTab() == true))
			{
				currentColor = backgroundColor2;
				currentDeltaColor = deltaColor2;
			}
			else
			{
				currentColor = backgroundColor1;
				currentDeltaColor = deltaColor1;
			}

			List gridResultRows = gridResult.getRows();
			if (gridResultRows == null)
			{
				gridResultRows = new ArrayList();
				gridResult.setRows(gridResultRows);
			}
			// Taken before this call's rows are inserted, so the trimming check further down sees
			// the history size as it was before the call.
			int rowns = gridResultRows == null ? 0 : gridResultRows.size();
			int resultRowCount = result.getRows() == null ? 0 : result.getRows().size();
			// An empty result still gets one row, sized two cells past the column count, with the
			// no-rows label and the execution number in its first cell and nulls elsewhere, so
			// each execution leaves a visible line.
			if (resultRowCount == 0)
			{
				Object[] row = new Object[result.getColumns().size() + 2];
				row[0] = Messages2.noRowsLabel + "(" + action.getExecuteNum() + ")";
				result.getRows().add(ListUtils.makeList(row));
			}

			List columns = result.getColumns();
			List<DSGridItemModel> rowsModelList = new ArrayList<DSGridItemModel>();
			List rows = result.getRows();
			for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++)
			{
				List row = (List) rows.get(rowIndex);

				List<Object> rowModelList = new ArrayList<Object>();

				String executionMsg = Messages2.executionLabel + "(" + action.getExecuteNum() + ")";
				String startTm = DateTimeUtil.getDB2Timestamp(new Timestamp(action.getStartTime()));
				String elapsedTm = DateTimeUtil.getElapsedSecondString(action.getElapsed(), 3);

				// モデルリストに行INDEXを追加
				rowModelList.add(executionMsg);
				rowModelList.add(startTm);
				rowModelList.add(elapsedTm);

				for (int colIndex = 0; colIndex < row.size(); colIndex++)
				{

					Object value = row.get(colIndex);

					// Headers come only from the first row of the first execution. Cells past the
					// result's column list, such as the two extra placeholder cells, get an empty
					// header.
					if (action.isFirst() == true && rowIndex == 0)
					{
						if (columns.size() > colIndex)
						{
							String columnName = (String) columns.get(colIndex);
							headers.add(columnName);
						}
						else
						{
							headers.add("");
						}
					}

					// 数値型マッチング
					if (value instanceof Number)
					{
						rowModelList.add(value);
						// The first execution has no previous row, so it shows "-" and adds the
						// delta column's header; later executions compute the actual difference.
						if (action.isFirst() == false)
						{
							// 前回の値との差分を求める
							List gridResultrow = rowIndex < gridResult.getRows().size() ? (List) gridResult
									.getRows().get(rowIndex) : null;
							// The previous row is taken at the same rowIndex. Because the history
							// is newest-first, that index still holds the matching row of the
							// previous execution at this point. The column is then found by name
							// in the headers.
							String columnName = (String) columns.get(colIndex);
							int idx = gridResult.getColumnIndex(columnName);
							Object obj = null;
							// The old value is turned into a string. A "-" left by a
							// first-execution cell counts as zero, and so does a missing row or
							// column. Example: old "5" and new Integer 8 give a delta of 3.
							if (gridResultrow != null && idx != -1 && gridResultrow.get(idx) != null)
							{
								obj = gridResultrow.get(idx);
								if (obj instanceof DSGridCellModel)
								{
									obj = ((DSGridCellModel) obj).getValue().toString();
									if (obj.equals("-"))
									{
										obj = "0";
									}
								}
								else
								{
									obj = obj.toString();
								}
							}
							else
							{
								obj = "0";
							}

							String oldval = obj.toString();
							String newval = value == null ? "0" : value.toString();
							BigDecimal oldbigval = null;
							BigDecimal newbigval = null;
							// Each branch parses both strings as the new value's type and
							// subtracts old from new. Number types not listed here, such as Float,
							// go through Double.
							if (value instanceof Integer)
							{
								Integer oldInt = Integer.parseInt(oldval);
								Integer newInt = Integer.parseInt(newval);
								obj = new Integer(newInt - oldInt);
								value = obj;
							}
							else if (value instanceof Double)
							{
								Double oldDouble = Double.parseDouble(oldval);
								Double newDouble = Double.parseDouble(newval);
								obj = new Double(newDouble - oldDouble);
								value = obj;
							}
							else if (value instanceof Short)
							{
								Short oldShort = Short.parseShort(oldval);
								Short newShort = Short.parseShort(newval);
								obj = newShort - oldShort;
								value = obj;
							}
							else if (value instanceof BigDecimal)
							{
								// The BigDecimal branch takes the stored object itself rather than
								// its string form, and uses zero when there is no previous value.
								oldbigval = gridResultrow != null && idx != -1 && gridResultrow.get(idx) != null ? (BigDecimal) gridResultrow
										.get(idx) : BigDecimal.ZERO;
								newbigval = (BigDecimal) (value == null ? "0" : value);
								int position = oldbigval.scale() > newbigval.scale() ? oldbigval
										.scale() : newbigval.scale();

								obj = newbigval.subtract(oldbigval);
								value = obj;
							}
							else if (value instanceof Long)
							{
								Long oldLong = Long.parseLong(oldval);
								Long newLong = Long.parseLong(newval);
								obj = new Long(newLong - oldLong);
								value = obj;
							}
							else
							{
								Double oldDouble = Double.parseDouble(oldval);
								Double newDouble = Double.parseDouble(newval);
								obj = new Double(newDouble - oldDouble);
								value = obj;
							}

							DSGridCellModel gridCellModel = new DSGridCellModel();
							gridCellModel.setAlign(SWT.RIGHT);
							gridCellModel.setBackground(currentDeltaColor);
							gridCellModel.setValue(value);
							rowModelList.add(gridCellModel);
						}
						else
						{
							if (rowIndex == 0)
							{
								Object columnName = columns.get(colIndex);
								// The delta header follows the value column's header and is added
								// only once, on the first row.
								headers.add("[\ufffd\ufffd" + columnName + "]");
							}

							DSGridCellModel gridCellModel = new DSGridCellModel();
							gridCellModel.setAlign(SWT.RIGHT);
							gridCellModel.setValue("-");
							gridCellModel.setBackground(currentDeltaColor);
							rowModelList.add(gridCellModel);
						}
					}
					else
					{
						rowModelList.add(value);
					}
				}

				// Set after the first row's cells have been processed, so gridResult carries the
				// complete header list. It is the same list object, so its positions serve
				// getColumnIndex on later executions.
				if (action.isFirst() == true)
				{
					// 最初の行はヘダーを設定
					if (rowIndex == 0)
					{
						gridResult.setColumns(headers);
					}
				}

				DSGridItemModel columnModel = new DSGridItemModel();
				columnModel.addAll(rowModelList);

				{
					columnModel.setBackground(currentColor);
				}
				rowsModelList.add(columnModel);
			}// for
			// Inserting at the front keeps the newest execution on top and lines its rows up with
			// index 0 onward for the next delta lookup.
			gridResultRows.addAll(0, rowsModelList);
			outputResult.setColumns(gridResult.getColumns());

			// 上限に達した場合は末尾の古い行を削る
			if (rowns >= maxRowCount)
			{
				// Once the history held 1000 rows or more, as many rows as were just added are cut
				// from the end. Example: 1000 rows plus 3 new gives 1003, which is cut back to
				// 1000.
				List trimmedRows = new ArrayList(gridResultRows.subList(0, gridResultRows.size()
					- rowsModelList.size()));
				gridResult.setRows(trimmedRows);
				gridResultRows = trimmedRows;
			}

			// Add-tab mode publishes only this execution's rows, which sit first in the history;
			// otherwise the whole history is published.
			if (action.isResultAddTab())
			{
				outputResult.setRows(gridResultRows.subList(0, resultRowCount));
			}
			else
			{
				outputResult.setRows(gridResultRows);
			}
		}
	}

	public void dispose()
	{
	}

	// 自身のアクション
	public void setAction(ISQLIteratorSqlAction action)
	{
		this.action = action;
	}

	public ISQLIteratorSqlAction getAction()
	{
		return action;
	}

	public SqlResult getOutputResult()
	{
		return outputResult;
	}

	public void setResult(IResultSetSqlResult result)
	{
		this.result = result;
	}

	public IResultSetSqlResult getResult()
	{
		return result;
	}

	/**
	 * Delegates to the action, so setAction must have been called first.
	 */
	@Override
	public String getConnectionKey()
	{
		return action.getConnectionKey();
	}
}
