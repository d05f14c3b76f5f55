package org.zendarex.sql.parser.sql.core.ast;

import org.zendarex.sql.parser.sql.core.ast.base.Node;

/**
 * A query: one or more query blocks (or parenthesised subqueries) joined by set operators, then
 * its ORDER BY and row limit. Inline views and subqueries in conditions are SubQuery nodes too.
 */
public class SubQuery extends Node {
}
