package org.zendarex.sql.parser.sql.core.ast;

import org.zendarex.sql.parser.sql.core.ast.base.ColumnListClause;

/**
 * SET of an UPDATE; its column list runs from the SET keyword to just after the last
 * assignment.
 */
public class UpdateSetClause extends ColumnListClause {
}
