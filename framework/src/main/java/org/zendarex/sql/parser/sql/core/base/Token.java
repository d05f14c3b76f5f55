/*
 * Holds one lexed piece of SQL text as immutable public fields (its kind, exact text and position)
 * and answers the few kind-and-text tests that the parsers and the formatter need.
 */
package org.zendarex.sql.parser.sql.core.base;

/**
 * One token of SQL text with its place: offsets (end exclusive) and 1-based line and column of
 * its first and last character.
 */
public class Token {

	/**
	 * QUOTED is for quoted identifiers and is kept apart from STRING literals.
	 */
	public enum Kind {
		WORD, QUOTED, STRING, NUMBER, SYMBOL, PARAM, COMMENT
	}

	public final Kind kind;
	public final String text;
	public final int start;
	public final int end;
	public final int beginLine;
	public final int beginColumn;
	public final int endLine;
	public final int endColumn;

	public Token(Kind kind, String text, int start, int end, int beginLine, int beginColumn, int endLine, int endColumn) {
		this.kind = kind;
		this.text = text;
		this.start = start;
		this.end = end;
		this.beginLine = beginLine;
		this.beginColumn = beginColumn;
		this.endLine = endLine;
		this.endColumn = endColumn;
	}

	/** True for a plain word equal to word, ignoring case. */
	public boolean isWord(String word) {
		return kind == Kind.WORD && text.equalsIgnoreCase(word);
	}

	/**
	 * Matches the exact text of a SYMBOL token only; a WORD with the same text never matches.
	 */
	public boolean isSymbol(String symbol) {
		return kind == Kind.SYMBOL && text.equals(symbol);
	}

	/** True for a token that can name something: a plain word or a quoted identifier. */
	public boolean isIdentifier() {
		return kind == Kind.WORD || kind == Kind.QUOTED;
	}

	@Override
	public String toString() {
		return text;
	}
}
