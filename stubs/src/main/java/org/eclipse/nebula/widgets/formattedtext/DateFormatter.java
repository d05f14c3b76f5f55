/*
 * Stand-in for org.eclipse.nebula.widgets.formattedtext.DateFormatter (Nebula FormattedText), which
 * no registry serves. Own small implementation: formats and reads dates with a SimpleDateFormat
 * pattern.
 */
package org.eclipse.nebula.widgets.formattedtext;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

	private final String pattern;

	public DateFormatter(String pattern) {
		this.pattern = pattern;
	}

	/** The date as text in the pattern; "" for null. */
	public String format(Date date) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	/** The date the whole text gives in the pattern, or null when the text is empty or not such a date. */
	public Date parse(String text) {
		if (text == null || text.trim().length() == 0)
			return null;
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(text.trim(), position);
		return position.getIndex() == text.trim().length() ? date : null;
	}
}
