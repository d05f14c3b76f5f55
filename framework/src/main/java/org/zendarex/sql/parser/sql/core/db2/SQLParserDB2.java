/*
 * Configures the shared parser base for DB2; all parsing lives in AbstractSQLParser.
 */
package org.zendarex.sql.parser.sql.core.db2;

import org.zendarex.sql.parser.sql.core.base.AbstractSQLParser;

/**
 * Parser building the DB2 tree: fullselects of Subselects (each with its own ORDER BY and
 * HAVING), JoinedTable joins, and UPDATE/DELETE with a correlation clause. Unquoted identifiers
 * are folded to upper case.
 */
public class SQLParserDB2 extends AbstractSQLParser {

	public SQLParserDB2() {
		// Uses the same folding and bracket setting as the default Oracle-style parser; only the
		// last flag differs.
		super(Folding.UPPER, false, true);
	}
}
