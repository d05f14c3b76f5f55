package org.zendarex.sql.parser.sql.core.ast;

import org.zendarex.sql.parser.sql.core.ast.base.Clause;

/** The FROM clause: table references and the joins that follow them. */
public class FromClause extends Clause {
}
