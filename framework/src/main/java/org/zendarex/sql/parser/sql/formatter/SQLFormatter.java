/*
 * Re-indents SQL by walking the lexer's tokens once: format builds a fresh Layout per call, and
 * Layout keeps a stack of Frames, one per query level. From the current token, a little lookahead
 * and the last written token, it decides whether to break the line, indent or add a space. format
 * takes its indent width and comma position as arguments and never reads SQLFormatOption.
 * loadInfo, storeInfo and importInfo only move that shared option to and from a properties file
 * under the workspace's .metadata folder, and importInfo saves at once.
 */
package org.zendarex.sql.parser.sql.formatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.zendarex.sql.parser.sql.core.base.SQLLexer;
import org.zendarex.sql.parser.sql.core.base.Token;

/**
 * Lays SQL out by its structure: each clause keyword (SELECT, FROM, WHERE, GROUP BY, ...) on a
 * line of its own, the clause's items one per line indented below it, joins and AND/OR
 * conditions on new lines, and subqueries indented one more level inside their parentheses.
 * Only white space changes; words keep their case, and literals and comments stay as they are.
 * The settings (SQLFormatOption) are kept in a file in the workspace.
 */
public class SQLFormatter {

	private static final String FILE_NAME = "sqlFormatter.properties";
	private static final String KEY_SPACES = "spaces";
	private static final String KEY_AFTER_COMMA = "afterComma";

	public static String format(String sql, int spaces, boolean afterComma) {
		// Null and blank input come back unchanged and untrimmed.
		if (sql == null || sql.trim().isEmpty()) {
			return sql;
		}
		return new Layout(spaces, afterComma).run(new SQLLexer(sql, false).tokenize());
	}

	/** Takes over the settings of an imported option set. */
	public static void importInfo(SQLFormatOption option) {
		if (option != null) {
			SQLFormatOption current = SQLFormatOption.getInstance();
			current.setSpaces(option.getSpaces());
			current.setAfterComma(option.isAfterComma());
			storeInfo();
		}
	}

	/** Reads the stored settings; missing or unreadable settings keep their defaults. */
	public static void loadInfo() {
		File file = settingsFile();
		// Without a platform or a stored file, the current in-memory values stay.
		if (file == null || !file.isFile()) {
			return;
		}
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
			SQLFormatOption option = SQLFormatOption.getInstance();
			// A missing key falls back to the default. A non-numeric spaces value throws before
			// afterComma is read, so both keep their current values. Any afterComma text other
			// than true, in any case, reads as false.
			option.setSpaces(Integer.parseInt(properties.getProperty(KEY_SPACES, String.valueOf(SQLFormatOption.DEFAULT_SPACES)).trim()));
			option.setAfterComma(Boolean.parseBoolean(properties.getProperty(KEY_AFTER_COMMA,
					String.valueOf(SQLFormatOption.DEFAULT_AFTER_COMMA)).trim()));
		} catch (IOException | NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public static void storeInfo() {
		File file = settingsFile();
		if (file == null) {
			return;
		}
		SQLFormatOption option = SQLFormatOption.getInstance();
		Properties properties = new Properties();
		properties.setProperty(KEY_SPACES, String.valueOf(option.getSpaces()));
		properties.setProperty(KEY_AFTER_COMMA, String.valueOf(option.isAfterComma()));
		// Creates the .metadata folder if the workspace does not have it yet.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, "SQL formatter settings");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The settings file in the workspace (instance location); null when there is none. */
	private static File settingsFile() {
		try {
			if (Platform.isRunning() && Platform.getInstanceLocation() != null
					&& Platform.getInstanceLocation().getURL() != null) {
				return new File(Platform.getInstanceLocation().getURL().getFile(), ".metadata" + File.separator + FILE_NAME);
			}
		} catch (RuntimeException | LinkageError e) {
			// no platform: settings stay in memory
		}
		return null;
	}

	/** One formatting run over a token list. */
	private static class Layout {

		/**
		 * After these words a "(" gets a space, as in IN (1, 2); after any other word or quoted
		 * name it is taken as a call and attached, as in COUNT(*).
		 */
		private static final Set<String> SPACE_BEFORE_PAREN = new HashSet<String>(Arrays.asList("IN", "AND", "OR",
				"NOT", "ON", "AS", "VALUES", "EXISTS", "USING", "FROM", "JOIN", "SELECT", "WHERE", "INTO", "THEN",
				"ELSE", "WHEN", "OVER", "SET", "BY", "RETURNING", "ALL", "ANY", "SOME", "UNION", "WITH"));
		/**
		 * A + or - after these words, after nothing, or after any symbol but ")" is a sign and is
		 * joined to what follows: WHERE -1, but a - 1.
		 */
		private static final Set<String> UNARY_AFTER = new HashSet<String>(Arrays.asList("SELECT", "WHERE", "AND",
				"OR", "THEN", "ELSE", "WHEN", "RETURN", "BY", "ON", "SET", "VALUES", "NOT", "IN", "IS", "BETWEEN",
				"LIKE", "CASE", "HAVING"));
		/**
		 * These are the clauses whose AND/OR start new lines; FROM is listed for join ON
		 * conditions. The texts are as keywordText builds them, in upper case with single spaces.
		 */
		private static final Set<String> CONDITION_CLAUSES = new HashSet<String>(Arrays.asList("WHERE", "HAVING",
				"FROM", "CONNECT BY", "START WITH"));

		/** A query level: its clause keywords stand at level base. */
		private static class Frame {
			final int base;
			/**
			 * Upper-case text of the current clause, such as "GROUP BY". It is null before the
			 * first clause and after a set operator, when commas and AND/OR stay inline.
			 */
			String clause;
			/**
			 * Counts the open parentheses of this level that do not hold a subquery; while it is
			 * above 0, all layout rules are off.
			 */
			int inlineDepth;
			/**
			 * Tracks CASE ... END nesting; inside a CASE, clause words and commas do not break
			 * lines.
			 */
			int caseDepth;
			/**
			 * Set by BETWEEN so that its AND stays on the line; cleared by that AND or by a new
			 * clause.
			 */
			boolean between;

			Frame(int base) {
				this.base = base;
			}
		}

		/**
		 * One indent level: the given number of blanks.
		 */
		private final String unit;
		private final boolean afterComma;
		private final StringBuilder out = new StringBuilder();
		private final Deque<Frame> frames = new ArrayDeque<Frame>();
		private List<Token> tokens;
		/**
		 * Indent level of the line being written; a subquery's frame is based one level deeper.
		 */
		private int lineLevel;
		/**
		 * True right after a line break, so that no space is put before the first token.
		 */
		private boolean lineStart = true;
		/**
		 * The last token written, which drives spacing, unary signs and the WITH and UPDATE
		 * checks. It is null at the start of each statement.
		 */
		private Token previous;
		/**
		 * Set after "(", ".", "::", "@" and unary signs so that the next token is attached.
		 */
		private boolean noSpaceNext;

		Layout(int spaces, boolean afterComma) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < spaces; i++) {
				sb.append(' ');
			}
			this.unit = sb.toString();
			this.afterComma = afterComma;
		}

		String run(List<Token> tokenList) {
			tokens = tokenList;
			frames.push(new Frame(0));
			for (int i = 0; i < tokens.size(); i++) {
				// step returns the last index it consumed, so multi-word keywords are skipped as a
				// whole.
				i = step(i);
			}
			// Drops trailing indentation and the blank lines left after a final ";".
			return out.toString().replaceAll("\\s+$", "");
		}

		/** Writes the token(s) at i and returns the index of the last one written. */
		private int step(int i) {
			Token token = tokens.get(i);
			Frame frame = frames.peek();
			if (token.kind == Token.Kind.COMMENT) {
				write(token.text);
				// A line comment runs to the end of the line, so whatever follows must start a new
				// line at the same level.
				if (token.text.startsWith("--")) {
					newLine(lineLevel);
				}
				return i;
			}
			if (token.isSymbol(";")) {
				// A statement end closes every open subquery frame, even when the parentheses are
				// unbalanced.
				while (frames.size() > 1) {
					frames.pop();
				}
				// Removes the pending line break and indent. After a line comment, the ";" goes on
				// its own line so that it is not commented out. A blank line then separates
				// statements.
				trimBlank(out).append(previous != null && previous.text.startsWith("--") ? "\n;\n\n" : ";\n\n");
				frames.peek().clause = null;
				frames.peek().inlineDepth = 0;
				lineLevel = 0;
				lineStart = true;
				previous = null;
				return i;
			}
			if (token.isSymbol("(")) {
				// The "(" stays on the current line, and a subquery inside it starts one level
				// deeper: when opened on a level-1 line, its clauses sit at level 2 and their
				// items at level 3.
				write(token, frame);
				if (startsQuery(i + 1)) {
					frames.push(new Frame(lineLevel + 1));
					newLine(lineLevel + 1);
				} else {
					frame.inlineDepth++;
				}
				return i;
			}
			if (token.isSymbol(")")) {
				if (frame.inlineDepth > 0) {
					frame.inlineDepth--;
					write(")");
				} else if (frames.size() > 1) {
					frames.pop();
					newLine(frame.base - 1);
					write(")");
				} else {
					write(")");
				}
				return i;
			}
			// Structure rules apply only outside inline parentheses, so function arguments and IN
			// lists stay on one line.
			if (frame.inlineDepth == 0) {
				// The CASE depth is updated before the clause test so that a clause word inside
				// CASE is not broken out; an END with no open CASE is ignored.
				if (token.isWord("CASE")) {
					frame.caseDepth++;
				} else if (token.isWord("END") && frame.caseDepth > 0) {
					frame.caseDepth--;
				}
				int keywords = clauseKeywords(i);
				if (keywords > 0 && frame.caseDepth == 0) {
					return writeClause(frame, i, keywords);
				}
				if (frame.clause != null && frame.caseDepth == 0) {
					if (token.isSymbol(",")) {
						// With afterComma true, a comma ends the line and b starts the next one;
						// with false, ", b" starts the next line. Either way the item sits one
						// level below the clause.
						if (afterComma) {
							write(",");
							newLine(frame.base + 1);
						} else {
							newLine(frame.base + 1);
							write(",");
						}
						return i;
					}
					int join = joinKeywords(i);
					// Joins break lines only in FROM, where they line up with the tables.
					if (join > 0 && "FROM".equals(frame.clause)) {
						newLine(frame.base + 1);
						for (int k = 0; k < join; k++) {
							write(tokens.get(i + k).text);
						}
						return i + join - 1;
					}
					// For example, WHERE a BETWEEN 1 AND 5 AND b = 2 keeps the first AND inline
					// and starts a new line with the second.
					if (token.isWord("BETWEEN")) {
						frame.between = true;
					} else if ((token.isWord("AND") || token.isWord("OR")) && CONDITION_CLAUSES.contains(frame.clause)) {
						if (token.isWord("AND") && frame.between) {
							frame.between = false;
						} else {
							// a join condition continues one level below its join
							newLine(frame.base + ("FROM".equals(frame.clause) ? 2 : 1));
							write(token.text);
							return i;
						}
					}
				}
			}
			write(token, frame);
			return i;
		}

		/** Writes a clause keyword on a new line at the frame's level; its items go below it. */
		private int writeClause(Frame frame, int i, int keywords) {
			String clause = keywordText(i, keywords);
			// Set operators stand at the frame's own level and clear the clause, so the SELECT
			// that follows also starts at that level and nothing breaks between them.
			boolean setOperator = clause.startsWith("UNION") || clause.startsWith("INTERSECT") || clause.equals("MINUS")
					|| clause.startsWith("EXCEPT");
			newLine(frame.base);
			for (int k = 0; k < keywords; k++) {
				write(tokens.get(i + k).text);
			}
			int last = i + keywords - 1;
			if (clause.equals("SELECT")) {
				// DISTINCT, TOP n and hints stay on the SELECT line
				while (last + 1 < tokens.size()) {
					Token next = tokens.get(last + 1);
					if (next.isWord("DISTINCT") || next.isWord("UNIQUE") || next.isWord("ALL")
							|| (next.kind == Token.Kind.COMMENT && next.text.startsWith("/*"))) {
						write(next.text);
						last++;
					} else if (next.isWord("TOP") && last + 2 < tokens.size()) {
						write(next.text);
						write(tokens.get(last + 2).text);
						last += 2;
					} else {
						break;
					}
				}
			}
			frame.clause = setOperator ? null : clause;
			frame.between = false;
			// Items start one level below the clause keyword; after a set operator, the next line
			// stays at the frame's level.
			newLine(setOperator ? frame.base : frame.base + 1);
			return last;
		}

		/** Number of tokens of the clause keyword at i, 0 when none starts there. */
		private int clauseKeywords(int i) {
			Token token = tokens.get(i);
			if (token.kind != Token.Kind.WORD) {
				return 0;
			}
			// Matching is on upper-cased text, so keywords are found in any case.
			switch (token.text.toUpperCase(Locale.ENGLISH)) {
			case "SELECT":
			case "FROM":
			case "WHERE":
			case "HAVING":
			case "MINUS":
			case "VALUES":
			case "SET":
			case "LIMIT":
			case "OFFSET":
			case "RETURNING":
				return 1;
			case "UNION":
			case "INTERSECT":
			case "EXCEPT":
				// UNION ALL and UNION DISTINCT are each taken as one two-word clause.
				return word(i + 1, "ALL") || word(i + 1, "DISTINCT") ? 2 : 1;
			case "WITH":
				// WITH followed by UR, CS, RS or RR is a two-word clause. Any other WITH is a
				// clause only at a statement start or right after "(", so a WITH inside other
				// syntax does not break.
				if (word(i + 1, "UR") || word(i + 1, "CS") || word(i + 1, "RS") || word(i + 1, "RR")) {
					return 2;
				}
				return previous == null || previous.isSymbol("(") ? 1 : 0;
			case "GROUP":
			case "CONNECT":
				// GROUP and CONNECT count only when BY follows; ORDER also accepts SIBLINGS BY as
				// three words.
				return word(i + 1, "BY") ? 2 : 0;
			case "ORDER":
				return word(i + 1, "BY") ? 2 : word(i + 1, "SIBLINGS") && word(i + 2, "BY") ? 3 : 0;
			case "START":
				return word(i + 1, "WITH") ? 2 : 0;
			case "INSERT":
			case "DELETE":
				// INSERT INTO and DELETE FROM each form one clause, so their INTO or FROM is not a
				// clause of its own.
				return word(i + 1, "INTO") || word(i + 1, "FROM") ? 2 : 1;
			case "MERGE":
				return word(i + 1, "INTO") ? 2 : 1;
			case "UPDATE":
				// An UPDATE right after a written FOR is not a new clause.
				return previous != null && previous.isWord("FOR") ? 0 : 1;
			case "FOR":
				return word(i + 1, "UPDATE") || word(i + 1, "READ") ? 2 : 0;
			case "FETCH":
				return word(i + 1, "FIRST") || word(i + 1, "NEXT") ? 2 : 0;
			default:
				return 0;
			}
		}

		/** Number of tokens of a join keyword sequence at i ("LEFT OUTER JOIN"), 0 when none. */
		private int joinKeywords(int i) {
			int k = i;
			while (k < tokens.size() && (word(k, "NATURAL") || word(k, "INNER") || word(k, "LEFT") || word(k, "RIGHT")
					|| word(k, "FULL") || word(k, "CROSS") || word(k, "OUTER"))) {
				k++;
			}
			// Accepts any run of modifiers followed by JOIN, or at least one modifier followed by
			// APPLY: LEFT OUTER JOIN gives 3, CROSS APPLY gives 2, a lone JOIN gives 1, and LEFT(
			// gives 0.
			return word(k, "JOIN") || (k > i && word(k, "APPLY")) ? k - i + 1 : 0;
		}

		private boolean startsQuery(int i) {
			while (i < tokens.size() && (tokens.get(i).isSymbol("(") || tokens.get(i).kind == Token.Kind.COMMENT)) {
				i++;
			}
			return word(i, "SELECT") || word(i, "WITH");
		}

		private boolean word(int i, String word) {
			// Out-of-range indexes simply give false, so lookahead needs no bounds checks.
			return i < tokens.size() && tokens.get(i).isWord(word);
		}

		private String keywordText(int i, int count) {
			StringBuilder sb = new StringBuilder();
			for (int k = 0; k < count; k++) {
				sb.append(k > 0 ? " " : "").append(tokens.get(i + k).text.toUpperCase(Locale.ENGLISH));
			}
			return sb.toString();
		}

		private void write(Token token, Frame frame) {
			// In INSERT or MERGE clauses, a top-level "(" starts a column list and gets a space
			// even after a table name, as in INSERT INTO t (a, b).
			boolean space = needsSpace(token) || (token.isSymbol("(") && frame.clause != null
					&& (frame.clause.startsWith("INSERT") || frame.clause.startsWith("MERGE")) && frame.inlineDepth == 0);
			boolean unary = (token.isSymbol("-") || token.isSymbol("+")) && (previous == null
					|| (previous.kind == Token.Kind.SYMBOL && !previous.isSymbol(")"))
					|| (previous.kind == Token.Kind.WORD && UNARY_AFTER.contains(previous.text.toUpperCase(Locale.ENGLISH))));
			// noSpaceNext wins over the space rules, joining the token to a preceding "(", ".",
			// "::", "@" or sign.
			if (!lineStart && space && !noSpaceNext) {
				out.append(' ');
			}
			out.append(token.text);
			lineStart = false;
			noSpaceNext = unary || token.isSymbol("(") || token.isSymbol(".") || token.isSymbol("::")
					|| token.isSymbol("@");
			previous = token;
		}

		/** Writes text that stands apart from its neighbours (keywords, comments, commas). */
		private void write(String text) {
			// Keywords and commas written here always get a space unless they are at line start or
			// after "(", and a space never goes before "," or ")".
			if (!lineStart && !noSpaceNext && !text.equals(",") && !text.equals(")")) {
				out.append(' ');
			}
			out.append(text);
			lineStart = false;
			noSpaceNext = text.equals("(");
			// previous is rebuilt from the text, and text starting with a letter is typed as a
			// WORD, so isWord and UNARY_AFTER also see keywords written here.
			previous = new Token(Token.Kind.SYMBOL, text, 0, 0, 0, 0, 0, 0);
			if (Character.isLetter(text.charAt(0))) {
				previous = new Token(Token.Kind.WORD, text, 0, 0, 0, 0, 0, 0);
			}
		}

		private boolean needsSpace(Token token) {
			// Nothing goes before the first token of a statement.
			if (previous == null) {
				return false;
			}
			if (token.isSymbol(",") || token.isSymbol(")") || token.isSymbol(".") || token.isSymbol("::")
					|| token.isSymbol("@") || token.isSymbol(";")) {
				return false;
			}
			if (token.isSymbol("(") && previous.isIdentifier()
					&& !SPACE_BEFORE_PAREN.contains(previous.text.toUpperCase(Locale.ENGLISH))) {
				return false;
			}
			return true;
		}

		private void newLine(int level) {
			// Trailing blanks of the previous line are dropped, and a line break is added only if
			// the text does not already end in one, so back-to-back calls just replace the indent:
			// level 2 with four spaces gives eight.
			trimEnd(out);
			if (out.length() > 0 && out.charAt(out.length() - 1) != '\n') {
				out.append('\n');
			}
			for (int i = 0; i < level; i++) {
				out.append(unit);
			}
			lineLevel = level;
			lineStart = true;
			noSpaceNext = false;
		}

		/** Removes trailing white space, line breaks included. */
		private static StringBuilder trimBlank(StringBuilder sb) {
			int end = sb.length();
			while (end > 0 && Character.isWhitespace(sb.charAt(end - 1))) {
				end--;
			}
			sb.setLength(end);
			return sb;
		}

		/**
		 * Unlike trimBlank, this keeps line breaks.
		 */
		private static StringBuilder trimEnd(StringBuilder sb) {
			int end = sb.length();
			while (end > 0 && (sb.charAt(end - 1) == ' ' || sb.charAt(end - 1) == '\t')) {
				end--;
			}
			sb.setLength(end);
			return sb;
		}
	}
}
