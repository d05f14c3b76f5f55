/*
 * Scans SQL text once, left to right, choosing each token's kind from its first one or two
 * characters and using helper scanners to find where the token ends. The constructor first records
 * the line and column of every offset, so tokenize can stamp each token with its start and end
 * positions without rescanning. Whitespace is skipped and never becomes a token.
 */
package org.zendarex.sql.parser.sql.core.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits SQL text into tokens: words, quoted identifiers ("x", `x`, and [x] where brackets quote),
 * string literals ('..', N'..', Oracle q'[..]'), numbers, parameters (?, :name, &name), symbols
 * and comments (-- and /* *&#47;). Unterminated literals and comments run to the end of the text.
 */
public class SQLLexer {

	/**
	 * Tried in array order and the first match wins, so each longer symbol sits before its
	 * prefixes, as "<=>" before "<=" and "->>" before "->"; anything unlisted is one character.
	 */
	private static final String[] LONG_SYMBOLS = { "<=>", "<>", "<=", ">=", "!=", "^=", "||", "=>", "::", ":=", "**",
			"->>", "->" };

	private final String text;
	private final boolean bracketQuotes;
	private final int[] lines;
	/**
	 * 1-based line and column for each character offset, plus one extra slot for the end of the
	 * text.
	 */
	private final int[] columns;

	public SQLLexer(String text, boolean bracketQuotes) {
		this.text = text == null ? "" : text;
		this.bracketQuotes = bracketQuotes;
		int n = this.text.length();
		lines = new int[n + 1];
		columns = new int[n + 1];
		int line = 1;
		int column = 1;
		for (int i = 0; i <= n; i++) {
			lines[i] = line;
			columns[i] = column;
			if (i < n) {
				char c = this.text.charAt(i);
				if (c == '\n' || (c == '\r' && (i + 1 >= n || this.text.charAt(i + 1) != '\n'))) {
					line++;
					column = 1;
				} else {
					column++;
				}
			}
		}
	}

	/** All tokens, comments included. */
	public List<Token> tokenize() {
		List<Token> tokens = new ArrayList<Token>();
		int n = text.length();
		int i = 0;
		while (i < n) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			}
			int start = i;
			Token.Kind kind;
			// A -- comment stops before the line break, which is then skipped as whitespace.
			if (c == '-' && next(i) == '-') {
				while (i < n && text.charAt(i) != '\n' && text.charAt(i) != '\r')
					i++;
				kind = Token.Kind.COMMENT;
			} else if (c == '/' && next(i) == '*') {
				int close = text.indexOf("*/", i + 2);
				i = close < 0 ? n : close + 2;
				kind = Token.Kind.COMMENT;
			} else if (c == '\'') {
				i = endOfQuoted(i, '\'');
				kind = Token.Kind.STRING;
			} else if ((c == 'q' || c == 'Q') && next(i) == '\'' && i + 2 < n) {
				i = endOfQQuote(i);
				kind = Token.Kind.STRING;
			} else if ((c == 'n' || c == 'N' || c == 'e' || c == 'E' || c == 'x' || c == 'X' || c == 'b' || c == 'B')
					&& next(i) == '\'') {
				i = endOfQuoted(i + 1, '\'');
				kind = Token.Kind.STRING;
			} else if (c == '"') {
				i = endOfQuoted(i, '"');
				kind = Token.Kind.QUOTED;
			} else if (c == '`') {
				i = endOfQuoted(i, '`');
				kind = Token.Kind.QUOTED;
			} else if (c == '[' && bracketQuotes) {
				int close = text.indexOf(']', i + 1);
				i = close < 0 ? n : close + 1;
				kind = Token.Kind.QUOTED;
			} else if (Character.isDigit(c) || (c == '.' && Character.isDigit(next(i)))) {
				i = endOfNumber(i);
				kind = Token.Kind.NUMBER;
			} else if (isWordStart(c)) {
				while (i < n && isWordPart(text.charAt(i)))
					i++;
				kind = Token.Kind.WORD;
			} else if (c == '?') {
				i++;
				kind = Token.Kind.PARAM;
			} else if ((c == ':' || c == '&') && (isWordStart(next(i)) || Character.isDigit(next(i)))) {
				i++;
				while (i < n && isWordPart(text.charAt(i)))
					i++;
				kind = Token.Kind.PARAM;
			} else {
				i += symbolLength(i);
				kind = Token.Kind.SYMBOL;
			}
			// Every branch moves i past start, so i - 1 is the token's last character and gives
			// its end line and column.
			tokens.add(new Token(kind, text.substring(start, i), start, i, lines[start], columns[start], lines[i - 1],
					columns[i - 1]));
		}
		return tokens;
	}

	private char next(int i) {
		// Past the end it returns '\0', which matches none of the character tests it feeds.
		return i + 1 < text.length() ? text.charAt(i + 1) : '\0';
	}

	/** End (exclusive) of a literal opened by quote at i; a doubled quote stands for itself. */
	private int endOfQuoted(int i, char quote) {
		int n = text.length();
		i++;
		while (i < n) {
			if (text.charAt(i) == quote) {
				// A doubled quote is an escape and is skipped, so 'it''s' ends after its last
				// quote, not its second.
				if (i + 1 < n && text.charAt(i + 1) == quote) {
					i += 2;
					continue;
				}
				return i + 1;
			}
			i++;
		}
		return n;
	}

	/** q'<open>...<close>' where brackets pair up and any other delimiter closes itself. */
	private int endOfQQuote(int i) {
		char open = text.charAt(i + 2);
		// For q'[a]' the closing pair is "]'"; for q'!a!' the delimiter closes itself.
		char close = open == '[' ? ']' : open == '(' ? ')' : open == '{' ? '}' : open == '<' ? '>' : open;
		// Searching from i + 3 keeps a self-closing opening delimiter from matching itself.
		int end = text.indexOf(close + "'", i + 3);
		return end < 0 ? text.length() : end + 2;
	}

	private int endOfNumber(int i) {
		int n = text.length();
		// Digits and dots are read together, so 1.2.3 becomes one number token.
		while (i < n && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.'))
			i++;
		// An exponent is taken only when digits follow it, so in "1e" the e becomes a separate
		// word.
		if (i < n && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
			int j = i + 1;
			if (j < n && (text.charAt(j) == '+' || text.charAt(j) == '-'))
				j++;
			if (j < n && Character.isDigit(text.charAt(j))) {
				i = j;
				while (i < n && Character.isDigit(text.charAt(i)))
					i++;
			}
		}
		return i;
	}

	private int symbolLength(int i) {
		for (String symbol : LONG_SYMBOLS) {
			if (text.startsWith(symbol, i))
				return symbol.length();
		}
		return 1;
	}

	private static boolean isWordStart(char c) {
		return Character.isLetter(c) || c == '_' || c == '$';
	}

	private static boolean isWordPart(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}
}
