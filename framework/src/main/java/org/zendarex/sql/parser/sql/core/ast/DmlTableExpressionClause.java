package org.zendarex.sql.parser.sql.core.ast;

import org.zendarex.sql.parser.sql.core.ast.base.Clause;

/** The table (or subquery) an INSERT, UPDATE or DELETE works on. */
public class DmlTableExpressionClause extends Clause {
}
