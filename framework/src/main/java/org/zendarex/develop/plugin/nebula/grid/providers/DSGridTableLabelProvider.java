/*
 * Turns grid rows into the text, image, colours and font of each cell for a JFace viewer. Each
 * call first pulls the cell out of the row with getCellObject, then looks up the column's
 * DSGridColumnModel by index on the target control. Text goes through formatText, which takes
 * formats and affixes from the cell, then the column. It converts awkward types in toDisplayValue
 * and hands the result to DSGridCellModel.getText. Colours and font also check the row's
 * DSGridItemModel between cell and column; images skip the row.
 */
package org.zendarex.develop.plugin.nebula.grid.providers;

import java.sql.Clob;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.List;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.zendarex.develop.framework.util.BytesUtils;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridColumnModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridItemModel;
import org.zendarex.develop.plugin.nebula.grid.model.DSTreeNodeData;

/**
 * Label provider of a grid whose rows are lists of cell values (plain values or DSGridCellModel),
 * possibly wrapped in DSTreeNodeData. Each setting comes from the cell first, then from the row
 * (DSGridItemModel), then from the column's DSGridColumnModel.
 */
public class DSGridTableLabelProvider extends AbstractDSGridTableLabelProvider implements ITableColorProvider,
		ITableFontProvider {

	/** Grouping format for whole numbers in a column that has no format of its own. */

	/** The Grid or Table whose columns hold the DSGridColumnModels. */
	protected Control target;
	/**
	 * Passed to DateTimeUtil with every Timestamp; it is 0 unless set.
	 */
	private int kindOfDB;
	private boolean removeNewLine;

	/**
	 * Leaves timestampFormat null and removeNewLine false.
	 */
	public DSGridTableLabelProvider(Control control) {
		this.target = control;
	}

	/** @param timestampFormat the pattern timestamps are shown in; null for the database's layout */
	public DSGridTableLabelProvider(Control control, String timestampFormat) {
		this.target = control;
		this.timestampFormat = timestampFormat;
	}

	public DSGridTableLabelProvider(Control control, String timestampFormat, int kindOfDB) {
		this(control, timestampFormat);
		this.kindOfDB = kindOfDB;
	}

	/** @param removeNewLine when true, line breaks and tabs are shown as spaces */
	public DSGridTableLabelProvider(Control control, boolean removeNewLine) {
		this.target = control;
		this.removeNewLine = removeNewLine;
	}

	/** The kind of database the values come from (1 DB2, 3 Oracle, ...); it decides the timestamp layout. */
	public void setKindOfDB(int kindOfDB) {
		this.kindOfDB = kindOfDB;
	}

	public void setRemoveNewLine(boolean removeNewLine) {
		this.removeNewLine = removeNewLine;
	}

	/**
	 * The value of the cell: the entry at columnIndex of a List row (null past its end), of the
	 * list of a DSTreeNodeData, or of an array; any other row object is the value of every column.
	 */
	protected Object getCellObject(Object element, int columnIndex) {
		// Uses the same extraction as GridSorter, but a DSGridCellModel comes back whole and
		// callers unwrap it themselves.
		Object row = element instanceof DSTreeNodeData ? ((DSTreeNodeData) element).getData() : element;
		if (row instanceof List) {
			List<?> list = (List<?>) row;
			return columnIndex >= 0 && columnIndex < list.size() ? list.get(columnIndex) : null;
		}
		if (row instanceof Object[]) {
			Object[] array = (Object[]) row;
			return columnIndex >= 0 && columnIndex < array.length ? array[columnIndex] : null;
		}
		// A row that is neither a List nor an array, such as a plain String, is returned for every
		// column.
		return row;
	}

	/** The row model of an element, when it has one. */
	private DSGridItemModel getItemModel(Object element) {
		Object row = element instanceof DSTreeNodeData ? ((DSTreeNodeData) element).getData() : element;
		// Only a row list of type DSGridItemModel has row-level colours and font; a plain List
		// gives null here.
		return row instanceof DSGridItemModel ? (DSGridItemModel) row : null;
	}

	/** The DSGridColumnModel kept as data of the column, or null. */
	protected DSGridColumnModel getColumnModel(int columnIndex) {
		if (target == null || target.isDisposed() || columnIndex < 0)
			return null;
		Item column = null;
		// Columns are taken in creation order, which matches the order of the values in each row.
		// An index past the last column gives null.
		if (target instanceof Grid && columnIndex < ((Grid) target).getColumnCount())
			column = ((Grid) target).getColumn(columnIndex);
		else if (target instanceof Table && columnIndex < ((Table) target).getColumnCount())
			column = ((Table) target).getColumn(columnIndex);
		return column != null && column.getData() instanceof DSGridColumnModel ? (DSGridColumnModel) column.getData()
				: null;
	}

	public String getColumnText(Object element, int columnIndex) {
		String text = formatText(getCellObject(element, columnIndex), getColumnModel(columnIndex));
		if (removeNewLine && text != null)
			text = text.replaceAll("[\r\n\t]", " ");
		return text;
	}

	/**
	 * The text of a cell value. A cell model's own format, prefix, suffix and null text win over
	 * the column's. A Clob is read and right-trimmed, bytes are shown in hexadecimal, a date in
	 * the cell's or column's date format, a timestamp otherwise in the timestamp format, a number
	 * in the number format; without one a double with up to ten fraction digits and whole numbers
	 * with digit grouping. A null value shows the null text, else the control's
	 * "KEY_NULL_STRING" text, else "".
	 */
	private String formatText(Object obj, DSGridColumnModel model) {
		DSGridCellModel cell = obj instanceof DSGridCellModel ? (DSGridCellModel) obj : null;
		Object raw = cell != null ? cell.getValue() : obj;
		// Each setting below is the cell's own when set, else the column's; the row model plays no
		// part in text.
		DecimalFormat numberFormat = cell != null && cell.getFormat() != null ? cell.getFormat()
				: model != null ? model.getFormat() : null;
		DateFormat dateFormat = cell != null && cell.getDateFormat() != null ? cell.getDateFormat()
				: model != null ? model.getDateFormat() : null;
		String prefix = cell != null && cell.getPrefix() != null ? cell.getPrefix() : model != null ? model.getPrefix() : null;
		String suffix = cell != null && cell.getSuffix() != null ? cell.getSuffix() : model != null ? model.getSuffix() : null;
		String nullValue = cell != null && cell.getNullValue() != null ? cell.getNullValue()
				: model != null ? model.getNullValue() : null;
		if (raw == null) {
			// A cell's own null text wins over the control's "KEY_NULL_STRING" data, which wins
			// over the column's null text. With only control data "(null)" and column null text
			// "-", the cell shows "(null)".
			if (cell != null && cell.getNullValue() != null)
				return nullValue;
			if (target != null && !target.isDisposed() && target.getData("KEY_NULL_STRING") instanceof String)
				return (String) target.getData("KEY_NULL_STRING");
			return nullValue != null ? nullValue : "";
		}
		// The value is converted before formatting, so a Double without a number format arrives as
		// text and is not grouped again below.
		Object value = toDisplayValue(raw, dateFormat, numberFormat);
		// Only Integer and Long get default grouping, so 1234567 shows as "1,234,567". Short,
		// BigInteger and BigDecimal without a format are shown by toString.
		if (numberFormat == null && (value instanceof Integer || value instanceof Long))
			numberFormat = new DecimalFormat(DSGridCellModel.INTEGER_PATTERN);
		// The value is non-null here, so nullValue is not used. Prefix and suffix are added even
		// to text made in toDisplayValue.
		return DSGridCellModel.getText(value, timestampFormat, numberFormat, prefix, suffix, nullValue);
	}

	/**
	 * Turns values that have no useful toString into the text or number to show. A date is shown
	 * in dateFormat when one is given; a double is left to numberFormat when one is given.
	 */
	private Object toDisplayValue(Object obj, DateFormat dateFormat, DecimalFormat numberFormat) {
		// Checked first, so a Timestamp, which is a java.util.Date, uses a given date format
		// rather than the database layout.
		if (obj instanceof java.util.Date && dateFormat != null)
			return dateFormat.format((java.util.Date) obj);
		if (obj instanceof Clob)
			return StringUtils.rtrim(StringUtils.getStringFromClob((Clob) obj));
		if (obj instanceof byte[])
			return BytesUtils.bytesToHexa((byte[]) obj);
		// Reached only without a date format. A plain java.util.Date in that case stays a Date,
		// and getText applies timestampFormat to it or falls back to toString.
		if (obj instanceof Timestamp)
			return DateTimeUtil.getStringTimestamp((Timestamp) obj, timestampFormat, kindOfDB);
		if ((obj instanceof Double || obj instanceof Float) && numberFormat == null)
			return DSGridCellModel.getDoubleText(((Number) obj).doubleValue());
		// Only the right side is trimmed: "  ab  " shows as "  ab".
		if (obj instanceof String)
			return StringUtils.rtrim((String) obj);
		return obj;
	}

	/** The cell's image, else the column's; a null cell has none. */
	public Image getColumnImage(Object element, int columnIndex) {
		Object obj = getCellObject(element, columnIndex);
		// The test is on the cell object, so a DSGridCellModel whose value is null can still show
		// an image.
		if (obj == null)
			return null;
		Image image = obj instanceof DSGridCellModel ? ((DSGridCellModel) obj).getImage() : null;
		if (image == null) {
			DSGridColumnModel model = getColumnModel(columnIndex);
			if (model != null)
				image = model.getImage();
		}
		return image;
	}

	public Color getBackground(Object element, int columnIndex) {
		Object obj = getCellObject(element, columnIndex);
		Color color = obj instanceof DSGridCellModel ? ((DSGridCellModel) obj).getBackground() : null;
		DSGridItemModel row = getItemModel(element);
		// Unlike text and images, colours check the row model between cell and column. If all are
		// null, the viewer's default colour is used.
		if (color == null && row != null)
			color = row.getBackground();
		DSGridColumnModel model = getColumnModel(columnIndex);
		if (color == null && model != null)
			color = model.getBackground();
		return color;
	}

	public Color getForeground(Object element, int columnIndex) {
		Object obj = getCellObject(element, columnIndex);
		Color color = obj instanceof DSGridCellModel ? ((DSGridCellModel) obj).getForeground() : null;
		DSGridItemModel row = getItemModel(element);
		if (color == null && row != null)
			color = row.getForeground();
		DSGridColumnModel model = getColumnModel(columnIndex);
		if (color == null && model != null)
			color = model.getForeground();
		return color;
	}

	public Font getFont(Object element, int columnIndex) {
		Object obj = getCellObject(element, columnIndex);
		// Uses the same cell, row, column order as the colours.
		Font font = obj instanceof DSGridCellModel ? ((DSGridCellModel) obj).getFont() : null;
		DSGridItemModel row = getItemModel(element);
		if (font == null && row != null)
			font = row.getFont();
		DSGridColumnModel model = getColumnModel(columnIndex);
		if (font == null && model != null)
			font = model.getFont();
		return font;
	}
}
