/*
 * Cuts an editor text, or a selected range of it, into SQLString statements while the constructor
 * runs. split walks the characters once and feeds words, marks and quotes to a Block that follows
 * the current statement. addStatement turns each finished Block into an SQLString with its type,
 * markers and a copy with comments blanked. allSqlList keeps every statement found. sqlList is the
 * working subset: at first all of them, later whatever setMeaningfulSqlList picks.
 * markFirstAndLast must run after each change to sqlList, and all offsets stay those of the whole
 * text.
 */
package org.zendarex.develop.plugin.utils.sql;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Splits an editor text into statements.
 * <ul>
 * <li>The delimiter ends a statement where it stands outside quotes and comments; a delimiter
 * that is a word (GO) only alone on its line. A line holding only "/" also ends a statement.</li>
 * <li>With the delimiter ";", a routine (CREATE PROCEDURE / FUNCTION / PACKAGE / TRIGGER) or an
 * anonymous block (DECLARE / BEGIN) whose body has begun keeps its inner ";" and ends at the ";"
 * after its last END, which stays part of the statement.</li>
 * <li>An iBatis statement element (&lt;select ...&gt;...&lt;/select&gt;) ends with its closing
 * tag.</li>
 * <li>A statement starts at its first character that is no blank or comment; parts holding only
 * blanks and comments are no statements.</li>
 * </ul>
 * Markers of a statement are "?" and ":name" outside quotes and comments (not "::", not ":="),
 * none in routines and blocks, and the #name# / $name$ properties of an iBatis statement.
 */
public class SQLReconstruct {

	/**
	 * Reads the encoding attribute of an XML declaration at the very start of an element, e.g.
	 * "ISO-8859-1" from <?xml version="1.0" encoding="ISO-8859-1"?>.
	 */
	private static final Pattern ENCODING = Pattern.compile("^\\s*<\\?xml[^>]*encoding\\s*=\\s*[\"']([^\"']+)[\"']");

	private final String text;
	private final String delimiter;
	private final boolean isSelection;
	private final String orgText;
	private final List<SQLString> allSqlList = new ArrayList<SQLString>();
	private List<SQLString> sqlList;
	private String historySql;
	private boolean iBatisParsingError;

	/** All statements of text. */
	public SQLReconstruct(String text, String delimiter) {
		this(text, delimiter, 0, text == null ? 0 : text.length(), false);
	}

	/** The statements of the selected range start..end of text; offsets stay those of text. */
	public SQLReconstruct(String text, String delimiter, int start, int end) {
		this(text, delimiter, start, end, true);
	}

	private SQLReconstruct(String text, String delimiter, int start, int end, boolean isSelection) {
		this.text = text == null ? "" : text;
		// The delimiter is trimmed, so " ; " splits like ";". A null delimiter becomes "", and
		// then only lone "/" lines end statements.
		this.delimiter = delimiter == null ? "" : delimiter.trim();
		this.isSelection = isSelection;
		// The offsets are ordered and clamped to the text. On a 30-character text, start 50 and
		// end 10 give 10..30. Start 40 and end 35 give 30..30, an empty orgText and no statements.
		int from = Math.max(0, Math.min(start, end));
		int to = Math.min(this.text.length(), Math.max(start, end));
		from = Math.min(from, to);
		this.orgText = this.text.substring(from, to);
		split(from, to);
		// sqlList starts out as allSqlList itself. setMeaningfulSqlList later puts a new list in
		// its place and leaves allSqlList whole.
		this.sqlList = allSqlList;
		markFirstAndLast();
	}

	public String getDelimiter() {
		return delimiter;
	}

	public boolean isSelection() {
		return isSelection;
	}

	/** The text that was split: the selection, or the whole text. */
	public String getOrgText() {
		return orgText;
	}

	public List<SQLString> getSqlList() {
		return sqlList;
	}

	public int getSqlSize() {
		return sqlList.size();
	}

	/** The statement at index, or null past the end. */
	public SQLString getSql(int index) {
		if (index < 0 || index >= sqlList.size())
			return null;
		return sqlList.get(index);
	}

	public boolean isIBatisParsingError() {
		return iBatisParsingError;
	}

	public void setHistorySql(String historySql) {
		this.historySql = historySql;
	}

	/** The text recorded in the history: the one set, or else the text that was split. */
	public String getHistorySql() {
		return historySql != null ? historySql : orgText;
	}

	/**
	 * Keeps only the statements of start..end. For a single offset (start == end) that is the
	 * statement holding it; between two statements, the next one; after the last, the last one.
	 * For a range, every statement it overlaps.
	 */
	public void setMeaningfulSqlList(int start, int end) {
		List<SQLString> result = new ArrayList<SQLString>();
		if (start != end) {
			int from = Math.min(start, end);
			int to = Math.max(start, end);
			for (SQLString s : allSqlList) {
				// This overlap test works on half-open ranges. A range 10..20 takes a statement at
				// 18..30 but not one at 20..30, which would need a fromIndex below 20.
				if (s.getFromIndex() < to && s.getToIndex() > from)
					result.add(s);
			}
		}
		// This branch covers a single offset, and also a range that overlaps no statement (blanks
		// or comments only); both go by start as given.
		if (result.isEmpty()) {
			SQLString hit = null;
			for (SQLString s : allSqlList) {
				// Statements are in text order, so the first one whose end is at or after start
				// either holds start or is the next one. With statements at 0..8 and 12..20,
				// offset 10 picks the second, offset 8 the first, and offset 25 none, so it falls
				// back to the last.
				if (start <= s.getToIndex()) {
					hit = s;
					break;
				}
			}
			if (hit == null && !allSqlList.isEmpty())
				hit = allSqlList.get(allSqlList.size() - 1);
			if (hit != null)
				result.add(hit);
		}
		sqlList = result;
		markFirstAndLast();
	}

	private void markFirstAndLast() {
		for (int i = 0; i < sqlList.size(); i++) {
			sqlList.get(i).setFirstSql(i == 0);
			sqlList.get(i).setLastSql(i == sqlList.size() - 1);
		}
	}

	// ---- splitting ----

	private void split(int from, int to) {
		// Only ";" gets the routine and block handling; any other delimiter ends whatever
		// statement it stands in.
		boolean semicolon = ";".equals(delimiter);
		Block block = new Block();
		int i = from;
		while (i < to) {
			char c = text.charAt(i);
			// An XML element is looked for only before the statement has begun, so a "<" inside
			// SQL stays an operator.
			if (c == '<' && block.start < 0) {
				int xmlEnd = skipXmlElement(i, to);
				if (xmlEnd > i) {
					block.begins(i);
					block.xml = true;
					i = xmlEnd;
					continue;
				}
			}
			int skip = SqlUtils.skipQuoteOrComment(text, i, to);
			if (skip > i) {
				// Comments do not begin a statement, so a comment before a statement is left out
				// of it. A quote begins one and settles a pending END or IS / AS.
				if (!SqlUtils.isCommentStart(text, i)) {
					block.begins(i);
					block.quote();
				}
				i = skip;
				continue;
			}
			if (delimiter.length() > 0 && SqlUtils.isDelimiterAt(text, i, delimiter)) {
				// Inside an open routine or block the ";" stays, and the same Block goes on. Here
				// i++ steps over exactly the one-character ";".
				if (semicolon && block.holdsSemicolon()) {
					i++;
					continue;
				}
				// The ";" after a routine's last END belongs to it: "BEGIN NULL; END;" ends just
				// after its second ";", while "SELECT 1;" ends before its ";".
				int end = semicolon && block.keepsSemicolon() ? i + 1 : i;
				addStatement(end, block);
				i += delimiter.length();
				block = new Block();
				continue;
			}
			// A "/" alone on its line ends a statement whatever the delimiter, and the "/" itself
			// is left out.
			if (c == '/' && isAloneOnLine(i, to)) {
				addStatement(i, block);
				i++;
				block = new Block();
				continue;
			}
			// A word starts only at an identifier character that does not follow one. Upper-casing
			// with the English locale makes "begin" match "BEGIN" whatever the default locale.
			if (SqlUtils.isIdentChar(c) && (i == 0 || !SqlUtils.isIdentChar(text.charAt(i - 1)))) {
				int j = i + 1;
				while (j < to && SqlUtils.isIdentChar(text.charAt(j)))
					j++;
				block.begins(i);
				block.word(text.substring(i, j).toUpperCase(Locale.ENGLISH));
				i = j;
				continue;
			}
			// Any other non-blank mark begins the statement and settles pending state, so an IS or
			// AS followed by a mark instead of a word opens no body.
			if (!Character.isWhitespace(c)) {
				block.begins(i);
				block.symbol(c);
			}
			i++;
		}
		// The text after the last delimiter becomes the last statement if it holds more than
		// blanks and comments.
		addStatement(to, block);
	}

	private boolean isAloneOnLine(int i, int to) {
		// The search runs back to the line start even in a selection. So "  /  " on its own line
		// counts, while "a / b" does not.
		for (int k = i - 1; k >= 0 && text.charAt(k) != '\n'; k--) {
			if (!Character.isWhitespace(text.charAt(k)))
				return false;
		}
		for (int k = i + 1; k < to && text.charAt(k) != '\n'; k++) {
			if (!Character.isWhitespace(text.charAt(k)))
				return false;
		}
		return true;
	}

	/** The statement from the first character of block that is no blank or comment up to end. */
	private void addStatement(int end, Block block) {
		// A Block never begun held only blanks and comments, so it yields no statement.
		if (block.start < 0)
			return;
		int start = block.start;
		// Only trailing white space is cut, so toIndex sits just after the last non-blank
		// character, and a trailing comment stays in the statement.
		while (end > start && Character.isWhitespace(text.charAt(end - 1)))
			end--;
		if (start >= end)
			return;
		String sql = text.substring(start, end);
		// type holds {type, subtype}. Elements are typed by their tag, other statements by their
		// words.
		int[] type = block.xml ? iBatisType(sql) : block.type();
		String encoding = null;
		List<ParamMarkInfo> marks;
		if (block.xml) {
			encoding = iBatisEncoding(sql);
			marks = findIBatisMarks(start, end);
			// The flag is only ever set, never cleared, so one malformed element marks the whole
			// split.
			if (!isWellFormed(sql))
				iBatisParsingError = true;
		} else if (type[0] == SQLString.TYPE_ROUTINE || type[0] == SQLString.TYPE_BLOCK) {
			// Routines and blocks get no markers, so bind-like text in their bodies, such as :NEW
			// in a trigger, is not asked for.
			marks = new ArrayList<ParamMarkInfo>();
		} else {
			marks = findMarks(start, end);
		}
		String execSql = null;
		if (type[0] == SQLString.TYPE_EXEC) {
			// Drops leading comments, blanks and the first word: "EXEC p 1" gives "p 1;". A ";"
			// already at the end is kept, not doubled.
			String body = sql.replaceFirst("(?s)^(--[^\\n]*\\n|/\\*.*?\\*/|\\s)*\\w+", "").trim();
			execSql = body.endsWith(";") ? body : body + ";";
		}
		allSqlList.add(new SQLString(sql, blankComments(start, end), start, end, type[0], type[1], execSql,
				marks, block.xml, encoding));
	}

	/** The text start..end with each comment character blanked (line breaks kept). */
	private String blankComments(int start, int end) {
		// The copy keeps the statement's length, so any offset in it matches the same place in
		// getSql().
		StringBuilder sb = new StringBuilder(text.substring(start, end));
		int i = start;
		while (i < end) {
			// Quotes are skipped too, so a "--" inside a string is not blanked.
			int skip = SqlUtils.skipQuoteOrComment(text, i, end);
			if (skip > i) {
				if (SqlUtils.isCommentStart(text, i)) {
					for (int k = i; k < skip; k++) {
						// Line breaks are kept so that lines and columns stay the same as in the
						// statement.
						if (text.charAt(k) != '\n' && text.charAt(k) != '\r')
							sb.setCharAt(k - start, ' ');
					}
				}
				i = skip;
			} else {
				i++;
			}
		}
		return sb.toString();
	}

	/** "?" and ":name" outside quotes and comments. */
	private List<ParamMarkInfo> findMarks(int start, int end) {
		List<ParamMarkInfo> marks = new ArrayList<ParamMarkInfo>();
		int i = start;
		while (i < end) {
			int skip = SqlUtils.skipQuoteOrComment(text, i, end);
			if (skip > i) {
				i = skip;
				continue;
			}
			char c = text.charAt(i);
			if (c == '?') {
				marks.add(new ParamMarkInfo("?", i, start));
			} else if (c == ':' && i + 1 < end && SqlUtils.isIdentChar(text.charAt(i + 1))
					&& (i == 0 || (text.charAt(i - 1) != ':' && !SqlUtils.isIdentChar(text.charAt(i - 1))))) {
				int j = i + 1;
				while (j < end && SqlUtils.isIdentChar(text.charAt(j)))
					j++;
				// The whole ":name" is the marker text, and scanning goes on after it.
				marks.add(new ParamMarkInfo(text.substring(i, j), i, start));
				i = j;
				continue;
			}
			i++;
		}
		return marks;
	}

	/** The #name# and $name$ properties of an iBatis statement, by property name. */
	private List<ParamMarkInfo> findIBatisMarks(int start, int end) {
		List<ParamMarkInfo> marks = new ArrayList<ParamMarkInfo>();
		int i = start;
		while (i < end) {
			// XML comments hold no properties; an unclosed one hides the rest of the element.
			if (text.startsWith("<!--", i)) {
				int close = text.indexOf("-->", i + 4);
				i = close < 0 || close > end ? end : close + 3;
				continue;
			}
			char c = text.charAt(i);
			if (c == '#' || c == '$') {
				int close = text.indexOf(c, i + 1);
				// "##" (nothing between the marks) is no property, and a property must close
				// before end.
				if (close > i + 1 && close < end) {
					String inner = text.substring(i + 1, close);
					// Only the part before the first ":" or "," is the name: "#id:INTEGER#" gives
					// id, and "#list[0].name#" gives list[0].name.
					String name = inner.split("[:,]", 2)[0].trim();
					if (name.length() > 0 && name.matches("[\\w.\\[\\]]+")) {
						marks.add(new ParamMarkInfo(name, i, start));
						i = close + 1;
						continue;
					}
				}
			}
			// When no name is found, the scan moves on one character, so the closing mark may
			// start the next property.
			i++;
		}
		return marks;
	}

	/**
	 * The index after the XML element (with its prolog) that starts at i, or i when no element
	 * starts there. An element without its end tag runs to end.
	 */
	private int skipXmlElement(int i, int end) {
		int k = i;
		while (true) {
			while (k < end && Character.isWhitespace(text.charAt(k)))
				k++;
			// A declaration, DOCTYPE or comment before the element is skipped and belongs to the
			// element's range. An unclosed one runs to end.
			if (text.startsWith("<?", k) || text.startsWith("<!DOCTYPE", k)) {
				int close = text.indexOf('>', k);
				if (close < 0 || close >= end)
					return end;
				k = close + 1;
			} else if (text.startsWith("<!--", k)) {
				int close = text.indexOf("-->", k);
				if (close < 0 || close + 3 > end)
					return end;
				k = close + 3;
			} else {
				break;
			}
		}
		if (k >= end || text.charAt(k) != '<')
			return i;
		int n = k + 1;
		while (n < end && (Character.isLetterOrDigit(text.charAt(n)) || "_-.:".indexOf(text.charAt(n)) >= 0))
			n++;
		// The name must start with a letter, so "< 5" and "<=" are no elements.
		if (n == k + 1 || !Character.isLetter(text.charAt(k + 1)))
			return i;
		String name = text.substring(k + 1, n);
		int tagEnd = text.indexOf('>', n);
		if (tagEnd < 0 || tagEnd >= end)
			return end;
		// A self-closed tag such as "<select/>" is the whole element.
		if (text.charAt(tagEnd - 1) == '/')
			return tagEnd + 1;
		int p = tagEnd + 1;
		while (true) {
			// An end tag counts only when its name is followed by blanks and ">". So
			// "</selectKey>" does not close "select", and the first matching end tag closes the
			// element.
			int close = text.indexOf("</" + name, p);
			if (close < 0 || close >= end)
				return end;
			int q = close + 2 + name.length();
			while (q < end && Character.isWhitespace(text.charAt(q)))
				q++;
			if (q < end && text.charAt(q) == '>')
				return q + 1;
			p = q;
		}
	}

	private static int[] iBatisType(String xml) {
		// The first such tag found decides. The match is case-sensitive, and "statement" or an
		// unknown tag gives TYPE_OTHER.
		Matcher m = Pattern.compile("<\\s*(select|insert|update|delete|procedure|statement)\\b").matcher(xml);
		if (m.find()) {
			String tag = m.group(1);
			if ("select".equals(tag))
				return new int[] { SQLString.TYPE_SELECT, 0 };
			if ("insert".equals(tag))
				return new int[] { SQLString.TYPE_INSERT, 0 };
			if ("update".equals(tag))
				return new int[] { SQLString.TYPE_UPDATE, 0 };
			if ("delete".equals(tag))
				return new int[] { SQLString.TYPE_DELETE, 0 };
			if ("procedure".equals(tag))
				return new int[] { SQLString.TYPE_CALL, 0 };
		}
		return new int[] { SQLString.TYPE_OTHER, 0 };
	}

	private static String iBatisEncoding(String xml) {
		Matcher m = ENCODING.matcher(xml);
		// Without a declaration that names an encoding, UTF-8 is reported.
		return m.find() ? m.group(1) : "UTF-8";
	}

	private static boolean isWellFormed(String xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.setValidating(false);
			factory.setExpandEntityReferences(false);
			try {
				// No external DTD is fetched, since well-formedness does not need one.
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (Exception e) {
				// a parser without this feature loads no DTD for a non-validating parse anyway
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Warnings and recoverable errors are ignored. Only a fatal error, such as a broken
			// tag structure, makes the text not well-formed.
			builder.setErrorHandler(new ErrorHandler() {
				public void warning(SAXParseException e) {
				}

				public void error(SAXParseException e) {
				}

				public void fatalError(SAXParseException e) throws SAXException {
					throw e;
				}
			});
			builder.parse(new InputSource(new StringReader(xml)));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * What a statement is, from its words, and whether a ";" ends it: a routine or block whose
	 * body has begun holds its inner ";" until the ";" after the END that closes it.
	 */
	private static class Block {
		private static final Set<String> ROUTINE_WORDS = new HashSet<String>(
				Arrays.asList("PROCEDURE", "FUNCTION", "PACKAGE", "TRIGGER", "TYPE"));
		/**
		 * A CREATE that reaches one of these object words before a routine word is no routine,
		 * e.g. "CREATE TABLE".
		 */
		private static final Set<String> OBJECT_WORDS = new HashSet<String>(Arrays.asList("TABLE", "VIEW",
				"INDEX", "SEQUENCE", "SYNONYM", "SCHEMA", "DATABASE", "USER", "ROLE", "TABLESPACE", "ALIAS",
				"EVENT", "MATERIALIZED", "UNIQUE", "GLOBAL", "TEMPORARY", "EXTENSION", "DOMAIN", "SERVER"));
		/**
		 * "BEGIN TRANSACTION" and the like start a transaction, not a block.
		 */
		private static final Set<String> NOT_BLOCK_AFTER_BEGIN = new HashSet<String>(Arrays.asList("TRAN",
				"TRANSACTION", "WORK", "DISTRIBUTED", "ISOLATION", "READ", "DEFERRED", "IMMEDIATE", "EXCLUSIVE"));
		/**
		 * "DECLARE c CURSOR" or "DECLARE c SCROLL CURSOR" declares a cursor, not a block.
		 */
		private static final Set<String> CURSOR_WORDS = new HashSet<String>(
				Arrays.asList("CURSOR", "BINARY", "INSENSITIVE", "ASENSITIVE", "SCROLL", "NO"));
		/**
		 * An IS or AS followed by one of these words opens no body.
		 */
		private static final Set<String> NOT_BODY_AFTER_IS = new HashSet<String>(Arrays.asList("NULL", "NOT",
				"LANGUAGE", "EXTERNAL", "TRUE", "FALSE", "UNKNOWN", "DISTINCT", "OF", "TABLE", "RANGE", "SELECT",
				"VALUES", "WITH", "INSERT", "UPDATE", "DELETE", "MERGE", "SET", "IF", "RETURN", "EXEC", "EXECUTE",
				"PRINT"));
		/**
		 * Once one of these has been seen, a later AS, such as an alias or "AS SELECT", opens no
		 * body.
		 */
		private static final Set<String> QUERY_WORDS = new HashSet<String>(
				Arrays.asList("SELECT", "VALUES", "WITH", "INSERT", "UPDATE", "DELETE", "MERGE"));

		/** offset of the statement's first character that is no blank or comment, or -1 */
		int start = -1;
		boolean xml;
		/** the body has begun (BEGIN, DECLARE, or IS / AS after a routine's heading) */
		boolean opened;
		/**
		 * Only the first 12 words are kept. The type checks look no further than the ninth (a TYPE
		 * at the eighth word plus BODY).
		 */
		private final List<String> words = new ArrayList<String>();
		/**
		 * Counts open BEGIN, CASE, COMPOUND and package or type bodies, minus closing ENDs. A ";"
		 * is released only at depth 0 after an END.
		 */
		private int depth;
		private int parens;
		/**
		 * The first word of the current inner statement, cleared at each held ";".
		 */
		private String innerFirstWord;
		/**
		 * An END is settled only when the next token is known, because "END IF" and "END LOOP"
		 * close no BEGIN.
		 */
		private String pendingEnd;
		private boolean pendingIsAs;
		private boolean queryWordSeen;
		private boolean beginCancelled;

		void begins(int offset) {
			if (start < 0)
				start = offset;
		}

		private boolean isRoutine() {
			return routineWord() != null;
		}

		/** PROCEDURE, FUNCTION, PACKAGE, TRIGGER or TYPE (BODY) of a CREATE, else null */
		private String routineWord() {
			if (words.isEmpty() || !"CREATE".equals(words.get(0)))
				return null;
			// Only words 1 to 7 are searched, which is enough for "CREATE OR REPLACE EDITIONABLE
			// PROCEDURE".
			for (int k = 1; k < words.size() && k < 8; k++) {
				String w = words.get(k);
				if (ROUTINE_WORDS.contains(w)) {
					if ("TYPE".equals(w))
						return k + 1 < words.size() && "BODY".equals(words.get(k + 1)) ? w : null;
					return w;
				}
				if (OBJECT_WORDS.contains(w))
					return null;
			}
			return null;
		}

		private boolean isAnonymous() {
			if (words.isEmpty())
				return false;
			String first = words.get(0);
			if ("BEGIN".equals(first))
				return !beginCancelled;
			if ("DECLARE".equals(first)) {
				// "DECLARE GLOBAL TEMPORARY TABLE" is no block, and neither is a cursor
				// declaration, whose third word is CURSOR or a cursor option.
				if (words.size() > 1 && "GLOBAL".equals(words.get(1)))
					return false;
				return !(words.size() > 2 && CURSOR_WORDS.contains(words.get(2)));
			}
			return false;
		}

		/** Whether the body has begun, so the statement keeps the ";" that ends it. */
		boolean keepsSemicolon() {
			return opened && (isRoutine() || isAnonymous());
		}

		/** At a ";": whether it stays inside the statement (it then starts a new inner statement). */
		boolean holdsSemicolon() {
			settlePending(null);
			// A lone "BEGIN;" starts a transaction, so the block reading is cancelled.
			if (words.size() == 1 && "BEGIN".equals(words.get(0)))
				beginCancelled = true;
			// Take "CREATE PROCEDURE p AS x NUMBER; BEGIN NULL; END;". The first ";" is held
			// because its inner statement begins with CREATE, not END. The second is held because
			// depth is 1. The third follows an END that has brought depth to 0, so it ends the
			// routine.
			boolean holds = keepsSemicolon() && (depth > 0 || !"END".equals(innerFirstWord));
			innerFirstWord = null;
			return holds;
		}

		void quote() {
			settlePending(null);
		}

		void symbol(char c) {
			settlePending(null);
			if (c == '(')
				parens++;
			else if (c == ')' && parens > 0)
				parens--;
		}

		void word(String w) {
			// When an END is pending, a CASE right after it is "END CASE" and must not open a new
			// level.
			boolean afterEnd = pendingEnd != null;
			settlePending(w);
			if (words.size() < 12)
				words.add(w);
			if (words.size() == 2 && "BEGIN".equals(words.get(0)) && NOT_BLOCK_AFTER_BEGIN.contains(w))
				beginCancelled = true;
			if (innerFirstWord == null)
				innerFirstWord = w;
			if (QUERY_WORDS.contains(w))
				queryWordSeen = true;
			if ("BEGIN".equals(w) || "DECLARE".equals(w)) {
				opened = true;
			} else if ("COMPOUND".equals(w) && "TRIGGER".equals(routineWord())) {
				opened = true;
				depth++;
			} else if (("IS".equals(w) || "AS".equals(w)) && !opened && parens == 0 && !queryWordSeen
					&& isRoutine() && !"TRIGGER".equals(routineWord())) {
				pendingIsAs = true;
			}
			if ("BEGIN".equals(w) || ("CASE".equals(w) && !afterEnd))
				depth++;
			else if ("END".equals(w))
				pendingEnd = w;
		}

		/** Settles what an END or IS / AS means, now that the next token (next, or no word) is known. */
		private void settlePending(String next) {
			if (pendingEnd != null) {
				pendingEnd = null;
				// "END IF", "END LOOP", "END WHILE", "END REPEAT" and "END FOR" leave depth alone.
				// "END", "END CASE" and "END name" close a level.
				boolean closesOther = next != null && (next.equals("IF") || next.equals("LOOP")
						|| next.equals("WHILE") || next.equals("REPEAT") || next.equals("FOR"));
				if (!closesOther)
					depth--;
			}
			if (pendingIsAs) {
				pendingIsAs = false;
				// A package or type body ends with an END that has no BEGIN of its own, so its IS
				// or AS adds a level.
				if (next != null && !NOT_BODY_AFTER_IS.contains(next)) {
					opened = true;
					String routine = routineWord();
					if ("PACKAGE".equals(routine) || "TYPE".equals(routine))
						depth++;
				}
			}
		}

		/** {type, subtype} */
		int[] type() {
			// Settling first lets a final END count before the type is read.
			settlePending(null);
			if (words.isEmpty())
				return new int[] { SQLString.TYPE_OTHER, 0 };
			String first = words.get(0);
			// Statements that return rows are all typed TYPE_SELECT.
			if ("SELECT".equals(first) || "WITH".equals(first) || "VALUES".equals(first) || "SHOW".equals(first)
					|| "DESC".equals(first) || "DESCRIBE".equals(first) || "EXPLAIN".equals(first)
					|| "TABLE".equals(first))
				return new int[] { SQLString.TYPE_SELECT, 0 };
			if ("DELETE".equals(first))
				return new int[] { SQLString.TYPE_DELETE, 0 };
			if ("UPDATE".equals(first))
				return new int[] { SQLString.TYPE_UPDATE, 0 };
			if ("INSERT".equals(first) || "REPLACE".equals(first) || "UPSERT".equals(first))
				return new int[] { SQLString.TYPE_INSERT, 0 };
			if ("CALL".equals(first))
				return new int[] { SQLString.TYPE_CALL, 0 };
			if ("EXEC".equals(first) || "EXECUTE".equals(first))
				return new int[] { SQLString.TYPE_EXEC, 0 };
			// Blocks are tested before routines. Neither applies unless the first word is BEGIN,
			// DECLARE or CREATE.
			if (isAnonymous())
				return new int[] { SQLString.TYPE_BLOCK, 0 };
			String routine = routineWord();
			if ("PROCEDURE".equals(routine))
				return new int[] { SQLString.TYPE_ROUTINE, SQLString.SUBTYPE_PROCEDURE };
			if ("FUNCTION".equals(routine))
				return new int[] { SQLString.TYPE_ROUTINE, SQLString.SUBTYPE_FUNCTION };
			if ("PACKAGE".equals(routine))
				return new int[] { SQLString.TYPE_ROUTINE, SQLString.SUBTYPE_PACKAGE };
			if ("TRIGGER".equals(routine))
				return new int[] { SQLString.TYPE_ROUTINE, SQLString.SUBTYPE_TRIGGER };
			if (routine != null)
				return new int[] { SQLString.TYPE_ROUTINE, 0 };
			return new int[] { SQLString.TYPE_OTHER, 0 };
		}
	}
}
