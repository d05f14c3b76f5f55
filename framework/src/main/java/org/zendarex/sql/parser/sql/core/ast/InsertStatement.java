package org.zendarex.sql.parser.sql.core.ast;

import org.zendarex.sql.parser.sql.core.ast.base.Node;

/** INSERT: its INTO clause, then VALUES or the subquery that supplies the rows. */
public class InsertStatement extends Node {
}
