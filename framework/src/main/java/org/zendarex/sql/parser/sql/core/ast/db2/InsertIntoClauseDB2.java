package org.zendarex.sql.parser.sql.core.ast.db2;

import org.zendarex.sql.parser.sql.core.ast.base.ColumnListClause;

/** INTO table [(column, ...)] of a DB2 INSERT, with the target table as child. */
public class InsertIntoClauseDB2 extends ColumnListClause {
}
