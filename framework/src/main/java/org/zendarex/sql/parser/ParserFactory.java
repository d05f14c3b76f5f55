/*
 * Builds a new parser for a database kind code: DB2 gets its own class, and every other kind
 * shares SQLParser with a folding mode and a flag.
 */
package org.zendarex.sql.parser;

import org.zendarex.sql.parser.sql.core.base.AbstractSQLParser.Folding;
import org.zendarex.sql.parser.sql.core.base.ISQLParser;
import org.zendarex.sql.parser.sql.core.db2.SQLParserDB2;
import org.zendarex.sql.parser.sql.core.oracle.SQLParser;

/**
 * The SQL parser for a kind of database (the getKindOfDB() codes): 1 DB2, 3 Oracle, 4 MySQL,
 * 5 MariaDB, 6 PostgreSQL, 7 MSSQL, 8 Tibero. Each call gives a new parser.
 */
public class ParserFactory {

	public static ISQLParser getSqlParser(int kindOfDB) {
		switch (kindOfDB) {
		case 1:
			return new SQLParserDB2();
		case 3:
		// Oracle and Tibero both use SQLParser's no-argument constructor.
		case 8:
			return new SQLParser();
		case 6:
			return new SQLParser(Folding.LOWER, false);
		case 7:
			return new SQLParser(Folding.NONE, true);
		// Kinds 4 and 5, and any unlisted code such as 2, land here: no folding and the flag
		// false.
		default:
			return new SQLParser(Folding.NONE, false);
		}
	}
}
