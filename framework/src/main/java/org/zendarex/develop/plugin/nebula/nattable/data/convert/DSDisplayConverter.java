/*
 * Turns cell values into display text for NatTable. Cell models are unwrapped first, the format is
 * then chosen by the value's runtime type, and line breaks may be flattened last. The three
 * setters configure the timestamp format, the database kind and the flattening, and they take
 * effect from the next conversion.
 */
package org.zendarex.develop.plugin.nebula.nattable.data.convert;

import java.sql.Clob;
import java.sql.Timestamp;
import java.text.DecimalFormat;

import org.eclipse.nebula.widgets.nattable.data.convert.DisplayConverter;
import org.eclipse.swt.widgets.Control;
import org.zendarex.develop.framework.util.BytesUtils;
import org.zendarex.develop.framework.util.DateTimeUtil;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;

/**
 * Shows result values in a NatTable the way the grids show them: a Clob read and right-trimmed,
 * bytes in hexadecimal, a timestamp in the timestamp format (without one, in the layout of the
 * database kind), a double with up to ten fraction digits, whole numbers with digit grouping.
 * Null shows the owner's "KEY_NULL_STRING" text, else "". Values are not edited, so a display
 * value converts back unchanged.
 */
public class DSDisplayConverter extends DisplayConverter {

	/**
	 * May be null, and it is checked for disposal before its data is read, because SWT throws when
	 * a disposed widget is queried.
	 */
	private final Control owner;
	private String timestampFormat;
	private int kindOfDB;
	/**
	 * False by default, so multi-line text keeps its breaks unless a caller turns this on.
	 */
	private boolean removeNewLine;

	/** @param owner the control whose "KEY_NULL_STRING" data is shown for null; may be null */
	public DSDisplayConverter(Control owner) {
		this.owner = owner;
	}

	public void setTimestampFormat(String timestampFormat) {
		this.timestampFormat = timestampFormat;
	}

	/** The kind of database the values come from (1 DB2, 3 Oracle, ...); it decides the timestamp layout. */
	public void setKindOfDB(int kindOfDB) {
		this.kindOfDB = kindOfDB;
	}

	/** When true, line breaks and tabs are shown as spaces. */
	public void setRemoveNewLine(boolean removeNewLine) {
		this.removeNewLine = removeNewLine;
	}

	@Override
	public Object canonicalToDisplayValue(Object canonicalValue) {
		// Unwrapping here makes a cell model and the plain value it holds convert to the same
		// text.
		Object value = canonicalValue instanceof DSGridCellModel ? ((DSGridCellModel) canonicalValue).getValue()
				: canonicalValue;
		if (value == null) {
			// An entry that is missing or is not a String falls through to "", so a wrongly typed
			// entry never reaches the cell.
			if (owner != null && !owner.isDisposed() && owner.getData("KEY_NULL_STRING") instanceof String)
				return owner.getData("KEY_NULL_STRING");
			return "";
		}
		String text;
		if (value instanceof Clob) {
			text = StringUtils.rtrim(StringUtils.getStringFromClob((Clob) value));
		} else if (value instanceof byte[]) {
			text = BytesUtils.bytesToHexa((byte[]) value);
		} else if (value instanceof Timestamp) {
			text = DateTimeUtil.getStringTimestamp((Timestamp) value, timestampFormat, kindOfDB);
		} else if (value instanceof Double || value instanceof Float) {
			text = DSGridCellModel.getDoubleText(((Number) value).doubleValue());
		} else if (value instanceof Integer || value instanceof Long || value instanceof Short) {
			// A new DecimalFormat is built on each call, so no formatter is shared between calls.
			text = new DecimalFormat(DSGridCellModel.INTEGER_PATTERN).format(value);
		} else if (value instanceof String) {
			text = StringUtils.rtrim((String) value);
		} else {
			text = value.toString();
		}
		// Each carriage return, line feed and tab becomes one space, so "a\r\nb" shows as "a  b"
		// with two spaces; the null check lets a null from the helpers pass through unchanged.
		if (removeNewLine && text != null)
			text = text.replaceAll("[\r\n\t]", " ");
		return text;
	}

	@Override
	public Object displayToCanonicalValue(Object displayValue) {
		// Identity: the display text is handed back as the canonical value.
		return displayValue;
	}
}
