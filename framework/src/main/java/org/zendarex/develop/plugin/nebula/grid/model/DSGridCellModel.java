package org.zendarex.develop.plugin.nebula.grid.model;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

/**
 * One cell of a grid row: its value, any object the caller keeps with it, and how it is shown.
 * Settings left null fall back to the row and then to the column.
 */
public class DSGridCellModel extends AbstractDSGridModel implements Cloneable {

	/** Format for fractional numbers: digit grouping and up to ten fraction digits. */
	public static final DecimalFormat scaleFormat = new DecimalFormat("###,###,###,###,###,###,##0.##########");

	/** Pattern for whole numbers: digit grouping. */
	public static final String INTEGER_PATTERN = "###,###,###,###,###,###,###,###,##0";

	private Object value;
	private Object data;

	public DSGridCellModel() {
		super(SWT.NONE);
	}

	public DSGridCellModel(int align) {
		super(align);
	}

	/** A copy with the same value, data and settings, which can then be changed on its own. */
	public DSGridCellModel copy() {
		try {
			return (DSGridCellModel) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * The text of a double: up to ten fraction digits are shown grouped, a smaller fraction in its
	 * exact form; "infinite" and "NaN" for those values.
	 */
	public static String getDoubleText(double d) {
		if (Double.isInfinite(d))
			return "infinite";
		if (Double.isNaN(d))
			return "NaN";
		BigDecimal decimal = BigDecimal.valueOf(d);
		return decimal.scale() <= 10 ? scaleFormat.format(decimal) : decimal.toPlainString();
	}

	/** The text of the value with this cell's own number or date format, prefix, suffix and null text. */
	public String getText() {
		Object shown = value instanceof Date && getDateFormat() != null ? getDateFormat().format((Date) value) : value;
		return getText(shown, null, getFormat(), getPrefix(), getSuffix(), getNullValue());
	}

	/**
	 * The text of a value: null gives nullValue (or ""); a number is formatted with format when
	 * one is given; a date with the timestampFormat pattern when one is given; anything else by
	 * toString. Prefix and suffix surround the text of a non-null value.
	 */
	public static String getText(Object value, String timestampFormat, DecimalFormat format, String prefix, String suffix,
			String nullValue) {
		if (value == null)
			return nullValue == null ? "" : nullValue;
		String text;
		if (value instanceof Number && format != null)
			text = format.format(value);
		else if (value instanceof Date && timestampFormat != null)
			text = new SimpleDateFormat(timestampFormat).format((Date) value);
		else
			text = value.toString();
		return (prefix == null ? "" : prefix) + text + (suffix == null ? "" : suffix);
	}

	/**
	 * The text of a value shown beside an image: null gives "" when there is an image, else
	 * nullValue (or ""). format may be any java.text.Format (a number or a date format); a
	 * String format is a date pattern.
	 */
	public static String getText(Object value, Image image, String timestampFormat, Object format, String nullValue) {
		if (value == null)
			return image != null || nullValue == null ? "" : nullValue;
		if (format instanceof Format) {
			try {
				return ((Format) format).format(value);
			} catch (IllegalArgumentException e) {
				// the value is not of the kind the format handles
			}
		}
		if (value instanceof Date && timestampFormat != null)
			return new SimpleDateFormat(timestampFormat).format((Date) value);
		return value.toString();
	}
}
