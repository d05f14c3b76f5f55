package org.zendarex.sql.parser.sql.core.ast;

import org.zendarex.sql.parser.sql.core.ast.base.ExpressionListClause;

/** GROUP BY with its grouping expressions (and, in Oracle, the HAVING condition). */
public class GroupByClause extends ExpressionListClause {
}
