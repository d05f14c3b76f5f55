/*
 * Parses a timestamp from text by first trying Timestamp.valueOf, then each SimpleDateFormat
 * pattern in order, strictly, accepting a parse only if it consumes the whole text. A
 * fractional-seconds part after a time is cut off before the pattern parsing and put back
 * afterwards as nanoseconds, because SimpleDateFormat holds at most milliseconds.
 */
package org.zendarex.develop.plugin.utils;

import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Timestamps given as text, for instance on the command line.
 */
public class TimestampUtils {

	/** accepted forms besides JDBC's "yyyy-MM-dd HH:mm:ss[.f...]" */
	private static final String[] PATTERNS = { "yyyy-MM-dd-HH.mm.ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyyMMddHHmmss",
			"yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyyMMdd" };

	private TimestampUtils() {
	}

	/**
	 * The timestamp written in text: JDBC form "yyyy-MM-dd HH:mm:ss[.fffffffff]", DB2 form
	 * "yyyy-MM-dd-HH.mm.ss[.ffffff]", "yyyy-MM-ddTHH:mm:ss", "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm",
	 * "yyyy-MM-dd" or "yyyyMMdd". Null when the text is none of these.
	 */
	public static Timestamp getTimestamp(String text) {
		if (text == null) {
			return null;
		}
		String value = text.trim();
		try {
			// The JDBC form is tried first; an IllegalArgumentException only means the text has
			// some other form.
			return Timestamp.valueOf(value);
		} catch (IllegalArgumentException e) {
			// another form
		}
		String fraction = null;
		int dot = value.lastIndexOf('.');
		// A fraction is split off only if it has 1 to 9 digits and the text before the dot ends in
		// a time like "10.20.30" or "10:20:30". For "...-10.20.30.123456" the fraction is
		// "123456". A plain "...-10.20.30" keeps its ".30", because the text before that dot ends
		// in only two groups.
		if (dot > 0 && value.length() - dot - 1 > 0 && value.substring(dot + 1).matches("\\d{1,9}")
				&& value.substring(0, dot).matches(".*\\d{2}[.:]\\d{2}[.:]\\d{2}")) {
			fraction = value.substring(dot + 1);
			value = value.substring(0, dot);
		}
		for (String pattern : PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
			// over.
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(value, position);
			// The ParsePosition form returns null instead of throwing, and the index check rejects
			// a match that leaves trailing text, such as "yyyy-MM-dd" matching only the start of a
			// longer value.
			if (date != null && position.getIndex() == value.length()) {
				Timestamp timestamp = new Timestamp(date.getTime());
				if (fraction != null) {
					StringBuilder nanos = new StringBuilder(fraction);
					// The fraction is padded to nine digits: "123456" becomes "123456000"
					// nanoseconds, that is 0.123456 s.
					while (nanos.length() < 9) {
						nanos.append('0');
					}
					// setNanos replaces the sub-second part of the parsed time; none of the
					// patterns reads milliseconds, so nothing is lost.
					timestamp.setNanos(Integer.parseInt(nanos.toString()));
				}
				return timestamp;
			}
		}
		return null;
	}
}
