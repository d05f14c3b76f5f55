/*
 * Builds the same kind of execution-history grid, but places each numeric column's delta cell
 * right after it. Old values are matched by position rather than by column name, and deltas are
 * computed with Utils.getDeltaValue. appendRows builds the header list on the first row of the
 * first execution, puts each execution's rows in front of gridResult, trims the history near 1000
 * rows and publishes through outputResult. Both results exist from construction, so no preparation
 * call is needed, but action and result must be set before appendRows.
 */
package org.zendarex.angelus.product.functions.sqlIterator.results;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.Messages2;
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

public class ResultGridBuilder implements IConnectionKey
{
	private static Color backgroundColor1 = ThemeManager
			.getInstance().getGridTableViewerBackgroundColor1();
	private static Color backgroundColor2 = ThemeManager
			.getInstance().getGridTableViewerBackgroundColor2();
	private static Color deltaColor1 = ColorFactory.getInstance().getColor("ColorGridDelta1");
	private static Color deltaColor2 = ColorFactory.getInstance().getColor("ColorGridDelta2");

	private static final Integer maxRowCount = 1000;

	private ISQLIteratorSqlAction action = null;
	private IResultSetSqlResult result = null;

	private SqlResult gridResult = new SqlResult();
	private SqlResult outputResult = new SqlResult();

	private Object lock = new Object();
	private Color currentColor = null;

	public void reset()
	{
	}

	// 数値列の後ろに差分列のヘッダを追加する
	private List buildColumnHeaders(List resultColumns, List rows)
	{
		// Reads the first row's value at each column's index, so that row needs at least as many
		// cells as there are columns. Example: columns ID and NAME with row 3, "a" give ID, the
		// delta header for ID, then NAME.
		List<String> columns = new ArrayList<String>();

		for (int i = 0; i < resultColumns.size(); i++)
		{
			String c = (String) resultColumns.get(i);
			columns.add(c);
			Object value = rows.get(i);
			if (value != null && value instanceof Number)
			{
				// Delta headers get a fixed bracketed prefix, and appendRows finds delta positions
				// by that prefix.
				columns.add("[\ufffd\ufffd" + c + "]");
			}
		}
		return columns;

	}

	public void appendRows()
	{
		synchronized (lock)
		{

			// Alternates the row background on each call (null or the second color gives the
			// first) and picks the matching delta color. Add-tab mode always uses the second pair.
			Color currentDeltaColor = deltaColor1;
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

			int resultRowCount = result.getRows() == null ? 0 : result.getRows().size();
			// An empty result gets one placeholder row with the no-rows label and the execution
			// number in its first cell.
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

				// Headers are built once, from the first row of the first execution. Later
				// executions reuse them even if their values differ in type.
				if (action.isFirst() == true && rowIndex == 0)
				{
					List<String> headerList = new ArrayList<String>();
					headerList.add(0, "[" + Messages2.executionLabel + "]");
					headerList.add(1, "[" + Messages2.startTimeLabel + "]");
					headerList.add(2, "[" + Messages2.elapsedTimeLabel + "]");

					List<String> headerList2 = buildColumnHeaders(columns, row);
					if (headerList2 != null)
					{
						headerList.addAll(headerList2);
					}

					gridResult.setColumns(headerList);
				}

				List<Object> rowModelList = new ArrayList<Object>();
				String executionMsg = Messages2.executionLabel + "(" + action.getExecuteNum() + ")";
				String startTm = DateTimeUtil.getDB2Timestamp(new Timestamp(action.getStartTime()));
				String elapsedTm = DateTimeUtil.getElapsedSecondString(action.getElapsed(), 3);
				List gridResultColumns = gridResult.getColumns();

				// columnIndex tracks the header position where the next cell lands, starting after
				// the three fixed cells.
				int columnIndex = 0;
				// モデルリストに行INDEXと行開始日時を追加
				rowModelList.add(executionMsg);
				columnIndex += 1;
				rowModelList.add(startTm);
				columnIndex += 1;
				rowModelList.add(elapsedTm);
				columnIndex += 1;

				// 実行結果を追加
				for (int colIndex = 0; colIndex < row.size(); colIndex++)
				{
					Object value = row.get(colIndex);
					{
						rowModelList.add(value);
						columnIndex += 1;
						// After a value is added, columnIndex points at the next header; if that
						// header carries the delta prefix, a delta cell follows. Example: with
						// headers exec, start, elapsed, ID, delta-ID, NAME and row 3, "a", the 3
						// lands at position 3, header 4 is a delta so the delta cell fills 4, and
						// "a" lands at 5.
						if (gridResultColumns.size() > columnIndex)
						{
							String headerName = (String) gridResultColumns.get(columnIndex);
							if (headerName != null && headerName.startsWith("[\ufffd\ufffd"))
							{
								List gridResultrow = null;
								// The previous row is taken at the same rowIndex, because the
								// history is newest-first and this execution's rows haven't been
								// inserted yet.
								if (gridResult.getRows() != null && rowIndex < gridResult.getRows().size())
								{
									gridResultrow = (List) gridResult.getRows().get(rowIndex);
								}
								DSGridCellModel gridCellModel = new DSGridCellModel();
								gridCellModel.setAlign(SWT.RIGHT);
								gridCellModel.setBackground(currentDeltaColor);
								gridCellModel.setPrefix("\ufffd\ufffd");

								Object obj = null;
								if (gridResultrow != null)
								{
									// columnIndex - 1 is the value cell just before the delta in
									// the previous row, and a null there counts as 0. With no
									// previous row the cell shows "-".
									obj = gridResultrow.get(columnIndex - 1);
									if (obj == null)
										obj = 0;
									obj = Utils.getDeltaValue(obj, value);
								}
								else
								{
									obj = "-";
								}
								gridCellModel.setValue(obj);
								rowModelList.add(gridCellModel);
								columnIndex += 1;
								continue;
							}
						}
					}
				}

				DSGridItemModel columnModel = new DSGridItemModel();
				columnModel.addAll(rowModelList);
				columnModel.setBackground(currentColor);

				rowsModelList.add(columnModel);
			}// for

			List rowsModelGridList = gridResult.getRows();
			if (rowsModelGridList == null)
			{
				// The first call starts an empty history.
				rowsModelGridList = new ArrayList<DSGridItemModel>();
			}
			else
			{
				// 上限に達した場合は末尾の古い行を削る
				if (rowsModelGridList.size() + rowsModelList.size() >= maxRowCount)
				{
					// When existing plus new rows reach 1000, as many old rows as are being added
					// are cut from the end, never going below zero. Example: 998 existing and 3
					// new keep 995, which becomes 998 after insertion.
					rowsModelGridList = new ArrayList<DSGridItemModel>(rowsModelGridList.subList(0,
						Math.max(0, rowsModelGridList.size() - rowsModelList.size())));
				}
			}

			// The newest rows go first, so the next execution's rowIndex lookups find these rows.
			rowsModelGridList.addAll(0, rowsModelList);

			gridResult.setRows(rowsModelGridList);

			outputResult.setColumns(gridResult.getColumns());

			// Add-tab mode publishes only this execution's rows; otherwise the full history is
			// published.
			if (action.isResultAddTab())
			{
				outputResult.setRows(rowsModelList);
			}
			else
			{
				outputResult.setRows(rowsModelGridList);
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
