/*
 * Turns JDBC Timestamps into text and back, and formats elapsed milliseconds. The two microsecond
 * patterns are recognised by exact string match and routed to getDB2Timestamp or
 * getOracleTimestamp. Those methods format the whole seconds with SimpleDateFormat and append the
 * nanos cut to six digits by micros. Every other pattern goes to SimpleDateFormat as it is.
 */
package org.zendarex.develop.framework.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * Timestamp and elapsed-time texts. The timestamp format options are SimpleDateFormat patterns;
 * the DB2 and Oracle ones are written with microseconds by getDB2Timestamp / getOracleTimestamp,
 * since SimpleDateFormat knows only milliseconds.
 */
public class DateTimeUtil {

	/** DB2's timestamp form, 2024-01-31-13.45.10.123456. */
	public static final String db2TimestampFormat = "yyyy-MM-dd-HH.mm.ss.SSSSSS";

	/** Oracle's (and JDBC's) timestamp form, 2024-01-31 13:45:10.123456. */
	public static final String oraTimestampFormat = "yyyy-MM-dd HH:mm:ss.SSSSSS";

	/** The DB2 form as earlier option files stored it; read as db2TimestampFormat. */
	public static final String db2TimestampFormatOLD = "YYYY-MM-DD-HH24.MI.SS.NNNNNN";

	/** The Oracle form as earlier option files stored it; read as oraTimestampFormat. */
	public static final String oraTimestampFormatOLD = "YYYY-MM-DD HH24:MI:SS.FF6";

	/** The formats offered in the preferences, the default first. */
	public static final String[] timestampFormats = { db2TimestampFormat, oraTimestampFormat, "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd HH:mm:ss.SSS", "yyyy/MM/dd HH:mm:ss" };

	/**
	 * The timestamp in DB2's form with microseconds, or "" for none.
	 */
	public static String getDB2Timestamp(Timestamp ts) {
		if (ts == null)
			return "";
		// Given to SimpleDateFormat, the SSSSSS of the full pattern would print milliseconds
		// padded to six digits, so 123 ms would show as 000123. For that reason the seconds are
		// formatted alone and micros is appended.
		return new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss").format(ts) + "." + micros(ts);
	}

	/**
	 * The timestamp in Oracle's form with microseconds, or "" for none.
	 */
	public static String getOracleTimestamp(Timestamp ts) {
		if (ts == null)
			return "";
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ts) + "." + micros(ts);
	}

	/**
	 * The timestamp in a format option: the DB2 and Oracle forms with microseconds, any other
	 * pattern through SimpleDateFormat. "" for none.
	 */
	public static String getStringTimestamp(Timestamp ts, String pattern) {
		if (ts == null)
			return "";
		// A null pattern falls back to DB2's form. Matching is exact, so the same pattern written
		// any other way goes to SimpleDateFormat, which prints milliseconds in the fraction.
		if (pattern == null || pattern.equals(db2TimestampFormat))
			return getDB2Timestamp(ts);
		if (pattern.equals(oraTimestampFormat))
			return getOracleTimestamp(ts);
		return new SimpleDateFormat(pattern).format(ts);
	}

	/**
	 * The timestamp in a format option; without one, in the layout of the database kind: DB2's
	 * for kinds 0 and 1, Oracle's for the others.
	 */
	public static String getStringTimestamp(Timestamp ts, String pattern, int kindOfDB) {
		// Only the default layout depends on the kind. A given pattern always wins, and a null
		// pattern with kind 0 or 1 reaches the DB2 fallback of the two-argument form; a null ts
		// gives "" on both paths.
		if (pattern == null && kindOfDB != 0 && kindOfDB != 1)
			return getOracleTimestamp(ts);
		return getStringTimestamp(ts, pattern);
	}

	/**
	 * The timestamp written as text in DB2's form (2024-01-31-13.45.10.123456) or JDBC's form
	 * (2024-01-31 13:45:10.123456); the fraction may be left out. Null for null text.
	 *
	 * @throws IllegalArgumentException when the text is in neither form
	 */
	public static Timestamp getJavaTimestamp(String text) {
		if (text == null)
			return null;
		String value = text.trim();
		// The DB2 form is rewritten into JDBC's: characters 0-9 stay as the date, the dash at 10
		// becomes a space, the dots in the time at 11-18 become colons, and the fraction from 19
		// on is kept.
		if (value.matches("\\d{4}-\\d{2}-\\d{2}-\\d{2}\\.\\d{2}\\.\\d{2}(\\.\\d{1,9})?"))
			value = value.substring(0, 10) + " " + value.substring(11, 19).replace('.', ':') + value.substring(19);
		// Timestamp.valueOf parses the JDBC form and throws IllegalArgumentException for anything
		// else, including DB2 text with more than nine fraction digits, which the regex leaves
		// unconverted.
		return Timestamp.valueOf(value);
	}

	/**
	 * An elapsed time as HH:mm:ss with precision fraction digits of a second (0-3), for example
	 * 3723456 ms with precision 3 gives "01:02:03.456". A precision above 3 gives the seconds as a
	 * plain number with that many fraction digits (4 ms with 6 gives "0.004000"), the form the
	 * statement audit stores in its numeric ELAPSED column.
	 */
	public static String getElapseString(long millis, int precision) {
		// Above 3, the seconds are written with three fraction digits and zeros are appended for
		// the rest, since milliseconds carry no finer digits.
		if (precision > 3)
			return getElapsedSecondString(millis, 3) + StringUtils.lPadding("", precision - 3, "0");
		// Precision is clamped to 0-3, so a negative precision gives no fraction.
		int digits = Math.max(0, Math.min(3, precision));
		// The absolute value is split into fields and the sign is written once in front, so -61000
		// ms gives -00:01:01.
		long total = Math.abs(millis);
		long hours = total / 3600000;
		// Minutes wrap at 60 but hours do not wrap at 24 and may take more than two digits. For
		// example, 3723456 ms is 3723456 / 60000 = 62 minutes in all, and 62 % 60 = 2 is shown.
		long minutes = total / 60000 % 60;
		long seconds = total / 1000 % 60;
		StringBuilder sb = new StringBuilder();
		if (millis < 0)
			sb.append('-');
		sb.append(StringUtils.lPadding(String.valueOf(hours), 2, "0")).append(':');
		sb.append(StringUtils.lPadding(String.valueOf(minutes), 2, "0")).append(':');
		sb.append(StringUtils.lPadding(String.valueOf(seconds), 2, "0"));
		// The fraction is truncated, not rounded: 456 ms with precision 1 shows .4, and 5 ms with
		// precision 2 shows .00 after padding to 005.
		if (digits > 0)
			sb.append('.').append(StringUtils.lPadding(String.valueOf(total % 1000), 3, "0").substring(0, digits));
		return sb.toString();
	}

	/**
	 * An elapsed time in seconds with precision fraction digits (0-3), for example 3723456 ms
	 * with precision 3 gives "3723.456".
	 */
	public static String getElapsedSecondString(long millis, int precision) {
		int digits = Math.max(0, Math.min(3, precision));
		long total = Math.abs(millis);
		StringBuilder sb = new StringBuilder();
		if (millis < 0)
			sb.append('-');
		// Whole seconds are not split into minutes or hours, so 3723456 ms gives 3723.
		sb.append(total / 1000);
		if (digits > 0)
			sb.append('.').append(StringUtils.lPadding(String.valueOf(total % 1000), 3, "0").substring(0, digits));
		return sb.toString();
	}

	private static String micros(Timestamp ts) {
		// Nanos are cut to microseconds and left-padded, so 5000 ns gives 000005 and 123456789 ns
		// gives 123456.
		return StringUtils.lPadding(String.valueOf(ts.getNanos() / 1000), 6, "0");
	}
}
