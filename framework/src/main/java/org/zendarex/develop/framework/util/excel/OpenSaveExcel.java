/*
 * Builds an .xls file through JExcelApi in a fixed order. First create the workbook and a sheet,
 * then write the title, then the header row at the row the title returns, then the data rows at
 * the row the header returns. Columns may then be autosized, and the workbook is closed last. Each
 * write method returns the next free row so that calls chain. Nothing reaches the file until
 * closeWorkbook calls write, and every call builds its own cell formats.
 */
package org.zendarex.develop.framework.util.excel;

import java.io.File;
import java.io.IOException;
import java.sql.Clob;
import java.sql.Timestamp;
import java.util.List;

import jxl.CellView;
import jxl.Workbook;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import org.zendarex.develop.framework.util.BytesUtils;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.StringUtils;

/**
 * Writes result tables into an Excel (.xls) workbook with JExcelApi: a title, a header row and
 * the rows below it, one cell per column value.
 */
public class OpenSaveExcel {

	/**
	 * A new workbook that will be written to the file, or null when the file cannot be created.
	 */
	public WritableWorkbook createWorkbook(String fileName) {
		try {
			return Workbook.createWorkbook(new File(fileName));
		} catch (IOException e) {
			e.printStackTrace();
			// Callers must check for null, since the exception is only printed.
			return null;
		}
	}

	/**
	 * A new sheet named name at position index.
	 */
	public WritableSheet createSheet(WritableWorkbook workbook, String name, int index) {
		return workbook.createSheet(name, index);
	}

	/**
	 * Writes the title in bold in the first cell; returns the next free row.
	 */
	public int writeTitleToExcel(WritableSheet sheet, String title) throws WriteException {
		WritableCellFormat format = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 14, WritableFont.BOLD));
		// The title always goes to column 0, row 0, whatever the table position, so the header
		// belongs at the returned row 1 or below.
		sheet.addCell(new Label(0, 0, title, format));
		return 1;
	}

	/**
	 * Writes the column names as a header row from (col, row); returns the row below it, where
	 * the data rows begin.
	 */
	public int writeTableHeaderToExcel(WritableSheet sheet, List<?> columnNames, int col, int row) throws WriteException {
		WritableCellFormat format = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD));
		format.setBackground(Colour.GREY_25_PERCENT);
		format.setBorder(Border.ALL, BorderLineStyle.THIN);
		for (int i = 0; i < columnNames.size(); i++) {
			Object name = columnNames.get(i);
			sheet.addCell(new Label(col + i, row, name == null ? "" : name.toString(), format));
		}
		return row + 1;
	}

	/**
	 * Writes each row (a list of column values) from (col, row) down, as many columns as there
	 * are column names: numbers as numeric cells, timestamps in DB2 form, binary values as
	 * hexadecimal text, null as an empty cell. Returns the row below the last.
	 */
	public int writeTableRowsToExcel(WritableSheet sheet, int col, int row, List<?> columnNames, List<?> rows)
			throws WriteException {
		WritableCellFormat format = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10));
		format.setBorder(Border.ALL, BorderLineStyle.THIN);
		int r = row;
		for (Object item : rows) {
			// Each row must be a List, or a ClassCastException stops the write. Short rows leave
			// their trailing cells empty, and values beyond the column count are not written.
			List<?> values = (List<?>) item;
			for (int c = 0; c < columnNames.size() && c < values.size(); c++) {
				Object value = values.get(c);
				// jxl.write.Number is written in full because java.lang.Number, used in the
				// instanceof test, has the same simple name. Every Number is stored as a double.
				if (value instanceof Number)
					sheet.addCell(new jxl.write.Number(col + c, r, ((Number) value).doubleValue(), format));
				else
					sheet.addCell(new Label(col + c, r, toText(value), format));
			}
			r++;
		}
		return r;
	}

	/**
	 * Lets Excel size the column to its content.
	 */
	public void columnAutoSize(int col, WritableSheet sheet) {
		CellView view = sheet.getColumnView(col);
		view.setAutosize(true);
		sheet.setColumnView(col, view);
	}

	/**
	 * Writes the workbook to its file and closes it; a failure is printed, since this runs in
	 * finally blocks. Does nothing for null.
	 */
	public void closeWorkbook(WritableWorkbook workbook) {
		if (workbook == null)
			return;
		try {
			// write must come before close, because the cells exist only in memory until then.
			workbook.write();
			workbook.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}

	private static String toText(Object value) {
		if (value == null)
			return "";
		// Timestamp is tested first so it takes the DB2 form instead of its own toString;
		// java.sql.Date and Time fall through to toString.
		if (value instanceof Timestamp)
			return DateTimeUtil.getDB2Timestamp((Timestamp) value);
		if (value instanceof byte[])
			return BytesUtils.bytesToHexa((byte[]) value);
		// A CLOB is read completely, and a read failure escapes from writeTableRowsToExcel as
		// IllegalStateException.
		if (value instanceof Clob)
			return StringUtils.getStringFromClob((Clob) value);
		return value.toString();
	}
}
