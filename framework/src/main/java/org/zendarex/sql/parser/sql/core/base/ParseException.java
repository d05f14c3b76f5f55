/*
 * Carries a parse failure message with the position where reading stopped appended to it.
 */
package org.zendarex.sql.parser.sql.core.base;

/** SQL text that the parser can not read, with the line and column where reading stopped. */
public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParseException(String message, int line, int column) {
		// A line of 0 or less marks the end of the text, and the column is then dropped.
		super(message + (line > 0 ? " at line " + line + ", column " + column : " at end of text"));
	}
}
