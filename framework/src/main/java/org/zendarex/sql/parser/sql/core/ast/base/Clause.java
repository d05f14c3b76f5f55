package org.zendarex.sql.parser.sql.core.ast.base;

/** A clause of a statement (SELECT list, FROM, WHERE, ...), the unit the SQL assist looks for. */
public abstract class Clause extends Node {
}
