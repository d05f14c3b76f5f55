/*
 * Overrides only the alias lookup: in the DB2 tree an UPDATE or DELETE target is a direct child of
 * its statement, so its alias comes from the statement's CorrelationClause, and every other table
 * expression falls back to the base rule.
 */
package org.zendarex.sql.parser.sql.core.ast.visitor;

import org.zendarex.sql.parser.sql.core.ast.QueryTableExpression;
import org.zendarex.sql.parser.sql.core.ast.base.Node;
import org.zendarex.sql.parser.sql.core.ast.db2.CorrelationClause;
import org.zendarex.sql.parser.sql.core.ast.db2.DeleteStatementDB2;
import org.zendarex.sql.parser.sql.core.ast.db2.UpdateStatementDB2;

/**
 * TableInfoVisitor for DB2 trees: the target table of an UPDATE or DELETE takes the statement's
 * correlation name as alias.
 */
public class TableInfoVisitorDB2 extends TableInfoVisitor {

	@Override
	protected String aliasOf(QueryTableExpression expression) {
		Node parent = expression.getParent();
		CorrelationClause correlation = null;
		if (parent instanceof UpdateStatementDB2) {
			correlation = ((UpdateStatementDB2) parent).getCorrelationClause();
		} else if (parent instanceof DeleteStatementDB2) {
			correlation = ((DeleteStatementDB2) parent).getCorrelationClause();
		}
		// The correlation clause is never null once found, so a DB2 target without alias gets null
		// here rather than the base rule.
		return correlation != null ? correlation.getAlias() : super.aliasOf(expression);
	}
}
