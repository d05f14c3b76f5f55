package org.zendarex.sql.parser.sql.core.ast;

import org.zendarex.sql.parser.sql.core.ast.base.Clause;

/** The WHERE clause. */
public class WhereClause extends Clause {
}
