package org.zendarex.sql.parser.sql.core.ast;

import org.zendarex.sql.parser.sql.core.ast.base.ExpressionListClause;

/** ORDER BY with its sort expressions. */
public class OrderByClause extends ExpressionListClause {
}
