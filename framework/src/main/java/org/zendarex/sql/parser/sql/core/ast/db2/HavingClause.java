package org.zendarex.sql.parser.sql.core.ast.db2;

import org.zendarex.sql.parser.sql.core.ast.base.Clause;

/** HAVING of a DB2 subselect. */
public class HavingClause extends Clause {
}
