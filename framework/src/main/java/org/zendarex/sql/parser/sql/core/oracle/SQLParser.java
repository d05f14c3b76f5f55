/*
 * Configures the shared parser base for the Oracle-style tree, with folding and bracket quoting
 * chosen per database.
 */
package org.zendarex.sql.parser.sql.core.oracle;

import org.zendarex.sql.parser.sql.core.base.AbstractSQLParser;

/**
 * Parser building the Oracle-style tree (SubQuery, QueryBlock, JoinClause,
 * DmlTableExpressionClause). Also used for the other databases that have no tree of their own;
 * they differ only in how unquoted identifiers are folded and whether [brackets] quote names.
 */
public class SQLParser extends AbstractSQLParser {

	/** Oracle: unquoted identifiers are stored in upper case. */
	public SQLParser() {
		this(Folding.UPPER, false);
	}

	/**
	 * The last base flag is always false here, unlike in the DB2 parser.
	 */
	public SQLParser(Folding folding, boolean bracketQuotes) {
		super(folding, bracketQuotes, false);
	}
}
