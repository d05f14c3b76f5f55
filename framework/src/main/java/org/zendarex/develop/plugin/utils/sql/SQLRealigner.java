/*
 * Reflows SQL text for reading. realign(String) breaks the text into tokens: words, quoted texts,
 * comments and single marks. It rejoins them with single spaces, puts a line break before each
 * clause word, and puts a break plus three spaces before AND or OR. realign(String, String) first
 * cuts the text at delimiters that stand outside quotes and comments, realigns each part on its
 * own, and ends each part with the delimiter and a blank line. split and tokenize both step over
 * quotes and comments with skipQuotedOrComment, so nothing inside a quote or comment is cut or
 * reflowed.
 */
package org.zendarex.develop.plugin.utils.sql;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lays out SQL text for reading: white space is folded, and each clause starts a new line.
 * Quoted text and comments are kept as they are.
 */
public class SQLRealigner {

	/** Words that start a new line, at the statement's level. */
	private static final String[] CLAUSES = { "SELECT", "FROM", "WHERE", "GROUP", "HAVING", "ORDER", "UNION",
			"INTERSECT", "EXCEPT", "MINUS", "INSERT", "VALUES", "UPDATE", "SET", "DELETE", "MERGE", "WITH",
			"CONNECT", "START", "FETCH", "LEFT", "RIGHT", "INNER", "FULL", "CROSS", "JOIN" };

	/** Words that start a new, indented line. */
	private static final String[] CONDITIONS = { "AND", "OR" };

	public static String realign(String sql) {
		if (sql == null)
			return null;
		StringBuilder out = new StringBuilder();
		String prev = null;
		for (String token : tokenize(sql)) {
			String word = token.toUpperCase(Locale.ENGLISH);
			// A JOIN right after LEFT, OUTER or another modifier stays on the modifier's line, so
			// "LEFT OUTER JOIN" breaks only once, before LEFT.
			boolean joinPart = "JOIN".equals(word) && isJoinModifier(prev);
			if (out.length() > 0 && !joinPart && contains(CLAUSES, word)) {
				out.append('\n');
			} else if (out.length() > 0 && contains(CONDITIONS, word)) {
				out.append("\n   ");
			} else if (out.length() > 0 && !token.equals(",") && !token.equals(")") && !endsWith(out, '(')
					&& !endsWith(out, '\n')) {
				out.append(' ');
			}
			out.append(token);
			// A line comment runs to its line end, so a break must follow it, or the next token
			// would be read as part of the comment.
			if (token.startsWith("--"))
				out.append('\n');
			prev = word;
		}
		// The trim removes the break left after a trailing line comment. A text holding only
		// blanks gives "".
		return out.toString().trim();
	}

	/**
	 * Realigns each statement of a text whose statements are separated by delimiter, one after
	 * another, each ended by the delimiter.
	 */
	public static String realign(String sql, String delimiter) {
		// With no usable delimiter, the whole text is realigned as one statement.
		if (sql == null || delimiter == null || delimiter.length() == 0)
			return realign(sql);
		StringBuilder out = new StringBuilder();
		for (String stmt : split(sql, delimiter)) {
			// Parts holding only blanks are dropped, such as the empty rest after the last
			// delimiter or the gap between two delimiters in a row.
			if (stmt.trim().length() == 0)
				continue;
			List<String> tokens = tokenize(stmt);
			// realign has trimmed the break after a final line comment, so one is put back here;
			// otherwise the delimiter would land inside the comment.
			out.append(realign(stmt)).append(tokens.get(tokens.size() - 1).startsWith("--") ? "\n" : "")
					.append(delimiter).append("\n\n");
		}
		return out.toString().trim();
	}

	private static boolean isJoinModifier(String word) {
		return "LEFT".equals(word) || "RIGHT".equals(word) || "INNER".equals(word) || "FULL".equals(word)
				|| "CROSS".equals(word) || "OUTER".equals(word) || "NATURAL".equals(word);
	}

	private static boolean contains(String[] words, String word) {
		for (String w : words)
			if (w.equals(word))
				return true;
		return false;
	}

	private static boolean endsWith(StringBuilder sb, char c) {
		return sb.length() > 0 && sb.charAt(sb.length() - 1) == c;
	}

	/** Splits on the delimiter where it stands outside quotes and comments. */
	private static List<String> split(String sql, String delimiter) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		int i = 0;
		while (i < sql.length()) {
			int skip = skipQuotedOrComment(sql, i);
			if (skip > i) {
				i = skip;
			} else if (sql.startsWith(delimiter, i)) {
				parts.add(sql.substring(start, i));
				i += delimiter.length();
				start = i;
			} else {
				i++;
			}
		}
		// The rest after the last delimiter is always added, even when it is empty.
		parts.add(sql.substring(start));
		return parts;
	}

	/** The index after a quoted text or comment that starts at i, or i when none starts there. */
	private static int skipQuotedOrComment(String sql, int i) {
		char c = sql.charAt(i);
		if (c == '\'' || c == '"') {
			int j = i + 1;
			while (j < sql.length()) {
				if (sql.charAt(j) == c) {
					// A doubled quote character, as in 'it''s', is an escaped quote and does not
					// close the text.
					if (j + 1 < sql.length() && sql.charAt(j + 1) == c) {
						j += 2;
						continue;
					}
					return j + 1;
				}
				j++;
			}
			// An unclosed quote runs to the end of the text.
			return sql.length();
		}
		if (sql.startsWith("--", i)) {
			int j = sql.indexOf('\n', i);
			// A line comment ends before its line break, which is left to be read as white space.
			return j < 0 ? sql.length() : j;
		}
		if (sql.startsWith("/*", i)) {
			int j = sql.indexOf("*/", i + 2);
			return j < 0 ? sql.length() : j + 2;
		}
		return i;
	}

	/** Words, quoted texts, comments and single punctuation marks. */
	private static List<String> tokenize(String sql) {
		List<String> tokens = new ArrayList<String>();
		int i = 0;
		while (i < sql.length()) {
			char c = sql.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			}
			int end = skipQuotedOrComment(sql, i);
			if (end == i) {
				end = i + 1;
				// Words take letters, digits, _ $ # and ".", so "t.col" stays one token. A ":" may
				// only start a word, which keeps ":id" whole. Any other character is a token of
				// its own.
				if (Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' || c == '.' || c == ':') {
					while (end < sql.length()) {
						char d = sql.charAt(end);
						if (!(Character.isLetterOrDigit(d) || d == '_' || d == '$' || d == '#' || d == '.'))
							break;
						end++;
					}
				}
			}
			tokens.add(sql.substring(i, end));
			i = end;
		}
		return tokens;
	}
}
