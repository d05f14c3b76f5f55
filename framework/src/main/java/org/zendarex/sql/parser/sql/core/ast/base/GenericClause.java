package org.zendarex.sql.parser.sql.core.ast.base;

/**
 * A clause the tree keeps only by its place (VALUES, CONNECT BY, FOR UPDATE, RETURNING, ...),
 * with any subqueries it contains as children.
 */
public class GenericClause extends Clause {
}
