/*
 * Declares the parser contract: parse turns SQL into an AST, failing with ParseException unless
 * error recovery was switched on first, and tracing can log the grammar rules it enters.
 */
package org.zendarex.sql.parser.sql.core.base;

import org.zendarex.sql.parser.sql.core.ast.AST;

/** Parses SQL text into a syntax tree whose nodes know their place in the text. */
public interface ISQLParser {

	AST parse(String sql) throws ParseException;

	/** Logs each grammar rule the parser enters (java.util.logging, level FINE). */
	void enable_tracing();

	/**
	 * With error recovery the parser keeps the part of the tree it could read when the text is
	 * incomplete (as while typing) instead of throwing ParseException.
	 */
	void setEnableErrorRecovery(boolean enableErrorRecovery);
}
