package org.zendarex.sql.parser.sql.core.ast;

import org.zendarex.sql.parser.sql.core.ast.base.Clause;

/** WITH and its subquery factoring clauses (common table expressions). */
public class WithClause extends Clause {
}
