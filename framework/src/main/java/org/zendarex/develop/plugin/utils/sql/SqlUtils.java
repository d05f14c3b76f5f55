/*
 * Gives the lexical rules of the SQL code. skipQuoteOrComment and isDelimiterAt decide where
 * quotes, comments and delimiters stand, and the searches here scan from the text's start with
 * them, so a delimiter inside a string or comment is never found.
 * setParamMarkInfoToPreparedStatement binds marker values to a PreparedStatement by JDBC type.
 * Each public search takes a document or a text, and a given text wins over the document.
 */
package org.zendarex.develop.plugin.utils.sql;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.IDocument;

/**
 * Helpers on SQL text: delimiters and brackets outside quotes and comments, parameter binding.
 * The lexical rules (quotes '..' "..", `..`, $tag$..$tag$, comments -- and /* *&#47;) are the ones
 * SQLReconstruct splits statements with.
 */
public class SqlUtils {

	private SqlUtils() {
	}

	/**
	 * The offset of the last character of the last delimiter (keyword) that ends before offset,
	 * outside quotes and comments, or -1 when there is none. The text after it starts the
	 * statement that holds offset.
	 */
	public static int getLastMeaningfulWordIndex(IDocument document, String text, String keyword, int offset) {
		// The scan starts at 0, not near offset, because only a scan from the start knows whether
		// offset lies inside a quote or comment.
		text = textOf(document, text);
		if (text == null || keyword == null || keyword.length() == 0)
			return -1;
		int limit = Math.min(offset, text.length());
		int last = -1;
		int i = 0;
		while (i < limit) {
			int skip = skipQuoteOrComment(text, i, text.length());
			if (skip > i) {
				i = skip;
			} else if (isDelimiterAt(text, i, keyword)) {
				// A delimiter that reaches past offset does not count. With "GO" at 8..9 and
				// offset 9, 8 + 2 > 9, so last keeps its earlier value.
				if (i + keyword.length() <= limit)
					last = i + keyword.length() - 1;
				i += keyword.length();
			} else {
				i++;
			}
		}
		return last;
	}

	/**
	 * The offset of the first delimiter (keyword) at or after offset, outside quotes and
	 * comments, or -1 when there is none. It ends the statement that holds offset.
	 */
	public static int getMeaningfulWordIndex(IDocument document, String text, String keyword, int offset) {
		text = textOf(document, text);
		if (text == null || keyword == null || keyword.length() == 0)
			return -1;
		int i = 0;
		while (i < text.length()) {
			int skip = skipQuoteOrComment(text, i, text.length());
			if (skip > i) {
				i = skip;
			} else if (isDelimiterAt(text, i, keyword)) {
				// A delimiter that starts before offset is stepped over whole. With "GO" at 5..6
				// and offset 6, the search goes on past it.
				if (i >= offset)
					return i;
				i += keyword.length();
			} else {
				i++;
			}
		}
		return -1;
	}

	/**
	 * The pairs of open and close words between start and end, outside quotes and comments, in
	 * the order they close, so an inner pair comes before the pair around it. Each range runs
	 * from the open word to just after the close word. An open word without its close word runs
	 * to end; a close word without its open word runs from start.
	 */
	public static List<TermInfo> getMatchingWordInfo(IDocument document, String text, String open, String close,
			int start, int end) {
		List<TermInfo> result = new ArrayList<TermInfo>();
		text = textOf(document, text);
		if (text == null || open == null || close == null || open.length() == 0 || close.length() == 0)
			return result;
		start = Math.max(0, start);
		end = Math.min(end, text.length());
		List<Integer> opened = new ArrayList<Integer>();
		int i = start;
		while (i < end) {
			int skip = skipQuoteOrComment(text, i, end);
			if (skip > i) {
				i = skip;
			} else if (text.startsWith(open, i)) {
				opened.add(Integer.valueOf(i));
				i += open.length();
			} else if (text.startsWith(close, i)) {
				// Matching works as a stack: each close word takes the latest open word. For
				// "(a(b))" from 0, the pairs come out as 2..5 "(b)", then 0..6.
				int from = opened.isEmpty() ? start : opened.remove(opened.size() - 1).intValue();
				result.add(new TermInfo(text.substring(from, i + close.length()), from, i + close.length()));
				i += close.length();
			} else {
				i++;
			}
		}
		// Unclosed open words are reported innermost first, each one running to end.
		for (int k = opened.size() - 1; k >= 0; k--) {
			int from = opened.get(k).intValue();
			result.add(new TermInfo(text.substring(from, end), from, end));
		}
		return result;
	}

	/**
	 * A routine (procedure, function, package, trigger) keeps the ";" after its last END, which
	 * PL/SQL needs; DB2 rejects it. Returns the text without trailing delimiters, or null when
	 * there is nothing to remove.
	 */
	public static String getPlSqlForDB2(String sql, String delimiter) {
		if (sql == null)
			return null;
		String result = sql.trim();
		boolean changed = true;
		// The loop strips stacked endings. "END;\nGO" with delimiter "GO" loses "GO" (matched in
		// any case), then ";", and leaves "END".
		while (changed) {
			changed = false;
			if (result.endsWith(";")) {
				result = result.substring(0, result.length() - 1).trim();
				changed = true;
			} else if (delimiter != null && delimiter.length() > 0 && endsWithIgnoreCase(result, delimiter)) {
				result = result.substring(0, result.length() - delimiter.length()).trim();
				changed = true;
			}
		}
		// null tells the caller the text needs no change.
		return result.equals(sql.trim()) ? null : result;
	}

	/**
	 * Binds parameters: keys are 1-based indexes, values a ParamMarkInfo (value typed by its
	 * type; a null type, "Auto", binds numbers as numbers and other text as text) or a plain
	 * object (bound as it is).
	 */
	@SuppressWarnings("rawtypes")
	public static void setParamMarkInfoToPreparedStatement(PreparedStatement ps, HashMap paramMap)
			throws SQLException {
		if (ps == null || paramMap == null)
			return;
		Iterator iter = paramMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			// Keys are cast to Number, so each must be an Integer or another Number.
			int index = ((Number) entry.getKey()).intValue();
			Object value = entry.getValue();
			if (value instanceof ParamMarkInfo) {
				setParam(ps, index, (ParamMarkInfo) value);
			} else if (value == null) {
				ps.setNull(index, Types.NULL);
			} else {
				ps.setObject(index, value);
			}
		}
	}

	private static void setParam(PreparedStatement ps, int index, ParamMarkInfo info) throws SQLException {
		Integer type = info.getParamMarkType();
		String value = info.getParamMarkValue();
		if (info.isNull() || value == null) {
			// SQL NULL is bound with the chosen type, or with Types.NULL under Auto.
			ps.setNull(index, type != null ? type.intValue() : Types.NULL);
			return;
		}
		// Values that do not parse become an SQLException naming the index and marker. These are
		// NumberFormatException, and IllegalArgumentException from Date, Time and
		// Timestamp.valueOf.
		try {
			if (type == null) {
				String v = value.trim();
				// Under Auto, "12", "-3.5" and "1e3" bind as BigDecimal, and " 12 " does too once
				// trimmed. "1." and "0x1F" bind as text, unchanged.
				if (v.matches("[-+]?\\d+(\\.\\d+)?([eE][-+]?\\d+)?"))
					ps.setBigDecimal(index, new BigDecimal(v));
				else
					ps.setString(index, value);
				return;
			}
			switch (type.intValue()) {
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				ps.setInt(index, Integer.parseInt(value.trim()));
				break;
			case Types.BIGINT:
				ps.setLong(index, Long.parseLong(value.trim()));
				break;
			case Types.DECIMAL:
			case Types.NUMERIC:
				ps.setBigDecimal(index, new BigDecimal(value.trim()));
				break;
			case Types.DOUBLE:
			case Types.FLOAT:
				ps.setDouble(index, Double.parseDouble(value.trim()));
				break;
			case Types.REAL:
				ps.setFloat(index, Float.parseFloat(value.trim()));
				break;
			case Types.DATE:
				ps.setDate(index, Date.valueOf(value.trim()));
				break;
			case Types.TIME:
				ps.setTime(index, Time.valueOf(value.trim()));
				break;
			case Types.TIMESTAMP:
				ps.setTimestamp(index, Timestamp.valueOf(value.trim()));
				break;
			case Types.BIT:
			case Types.BOOLEAN:
				String b = value.trim();
				// Only "1", "true" and "Y", in any case, are true; every other text, "yes"
				// included, binds false.
				ps.setBoolean(index, "1".equals(b) || "true".equalsIgnoreCase(b) || "Y".equalsIgnoreCase(b));
				break;
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				// The bytes come from the platform default charset.
				ps.setBytes(index, value.getBytes());
				break;
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.CLOB:
				ps.setString(index, value);
				break;
			default:
				// Other types go to setObject with the target type, and the driver does the
				// conversion.
				ps.setObject(index, value, type.intValue());
			}
		} catch (IllegalArgumentException e) {
			// NumberFormatException included: the value does not read as the chosen type
			throw new SQLException("Parameter " + index + " (" + info.getParamMarkString() + "): '" + value
					+ "' is not a valid value of the chosen type", e);
		}
	}

	private static String textOf(IDocument document, String text) {
		if (text == null && document != null)
			return document.get();
		return text;
	}

	private static boolean endsWithIgnoreCase(String text, String suffix) {
		return text.length() >= suffix.length()
				&& text.regionMatches(true, text.length() - suffix.length(), suffix, 0, suffix.length());
	}

	// ---- lexical rules shared with SQLReconstruct ----

	static boolean isIdentChar(char c) {
		// Because "$" is a word character, "a$b" is one word, and a "$" right after a letter opens
		// no dollar quote.
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}

	static boolean isCommentStart(String text, int i) {
		return text.startsWith("--", i) || text.startsWith("/*", i);
	}

	/**
	 * The index after the quoted text or comment that starts at i, or i when none starts there.
	 * An unclosed one runs to end.
	 */
	static int skipQuoteOrComment(String text, int i, int end) {
		char c = text.charAt(i);
		if (c == '\'' || c == '"' || c == '`') {
			int j = i + 1;
			while (j < end) {
				if (text.charAt(j) == c) {
					// A doubled quote character is an escaped quote inside the text.
					if (j + 1 < end && text.charAt(j + 1) == c) {
						j += 2;
						continue;
					}
					return j + 1;
				}
				j++;
			}
			return end;
		}
		if (text.startsWith("--", i)) {
			int j = text.indexOf('\n', i);
			// A line comment ends before its line break; one that runs past end is clipped at end.
			return j < 0 || j > end ? end : j;
		}
		if (text.startsWith("/*", i)) {
			int j = text.indexOf("*/", i + 2);
			return j < 0 || j + 2 > end ? end : j + 2;
		}
		// A "$" opens a dollar quote only at a word start, as "$$" or "$tag$". In "$1" the digit
		// cannot start a tag, so it is no quote.
		if (c == '$' && (i == 0 || !isIdentChar(text.charAt(i - 1)))) {
			// dollar quote $$..$$ or $tag$..$tag$ (a tag does not start with a digit)
			int j = i + 1;
			while (j < end && (Character.isLetter(text.charAt(j)) || text.charAt(j) == '_'
					|| (j > i + 1 && Character.isDigit(text.charAt(j)))))
				j++;
			if (j < end && text.charAt(j) == '$') {
				String tag = text.substring(i, j + 1);
				int close = text.indexOf(tag, j + 1);
				// An unclosed dollar quote runs to end, like other quotes.
				return close < 0 || close + tag.length() > end ? end : close + tag.length();
			}
		}
		return i;
	}

	/**
	 * Whether the delimiter stands at i. A delimiter that is a word (GO) counts only alone on its
	 * line; other delimiters count anywhere.
	 */
	static boolean isDelimiterAt(String text, int i, String delimiter) {
		// Matching ignores case, so "go" counts for "GO".
		if (!text.regionMatches(true, i, delimiter, 0, delimiter.length()))
			return false;
		// Delimiters that start with a non-letter, such as ";" or "//", count anywhere.
		if (!Character.isLetter(delimiter.charAt(0)))
			return true;
		// A word delimiter must stand alone on its line: "  GO  " counts, but "GOTO" and "SELECT 1
		// GO" do not.
		for (int k = i - 1; k >= 0 && text.charAt(k) != '\n'; k--) {
			if (!Character.isWhitespace(text.charAt(k)))
				return false;
		}
		for (int k = i + delimiter.length(); k < text.length() && text.charAt(k) != '\n'; k++) {
			if (!Character.isWhitespace(text.charAt(k)))
				return false;
		}
		return true;
	}
}
