/*
 * Turns the syntax tree into a tree of Outline2 entries in one recursive pass: create makes the
 * root and hands each statement to add, and add asks label for an entry text, then either adds an
 * entry or, for a null label, passes the node's children straight on to the current parent. Labels
 * come from the node type; clauses show the start of their own text cut from the AST's SQL, and
 * DML statements the name of their target table.
 */
package org.zendarex.sql.parser.sql.core.ast2.outline;

import org.zendarex.sql.parser.sql.core.ast.AST;
import org.zendarex.sql.parser.sql.core.ast.DeleteStatement;
import org.zendarex.sql.parser.sql.core.ast.DmlTableExpressionClause;
import org.zendarex.sql.parser.sql.core.ast.FromClause;
import org.zendarex.sql.parser.sql.core.ast.GroupByClause;
import org.zendarex.sql.parser.sql.core.ast.InsertIntoClause;
import org.zendarex.sql.parser.sql.core.ast.InsertStatement;
import org.zendarex.sql.parser.sql.core.ast.JoinClause;
import org.zendarex.sql.parser.sql.core.ast.OrderByClause;
import org.zendarex.sql.parser.sql.core.ast.QueryBlock;
import org.zendarex.sql.parser.sql.core.ast.QueryTableExpression;
import org.zendarex.sql.parser.sql.core.ast.SelectClause;
import org.zendarex.sql.parser.sql.core.ast.SubQuery;
import org.zendarex.sql.parser.sql.core.ast.SubqueryFactoringClause;
import org.zendarex.sql.parser.sql.core.ast.TableReference;
import org.zendarex.sql.parser.sql.core.ast.UpdateSetClause;
import org.zendarex.sql.parser.sql.core.ast.UpdateStatement;
import org.zendarex.sql.parser.sql.core.ast.WhereClause;
import org.zendarex.sql.parser.sql.core.ast.WithClause;
import org.zendarex.sql.parser.sql.core.ast.base.GenericClause;
import org.zendarex.sql.parser.sql.core.ast.base.Node;
import org.zendarex.sql.parser.sql.core.ast.db2.CorrelationClause;
import org.zendarex.sql.parser.sql.core.ast.db2.DeleteStatementDB2;
import org.zendarex.sql.parser.sql.core.ast.db2.HavingClause;
import org.zendarex.sql.parser.sql.core.ast.db2.InsertIntoClauseDB2;
import org.zendarex.sql.parser.sql.core.ast.db2.JoinedTable;
import org.zendarex.sql.parser.sql.core.ast.db2.Subselect;
import org.zendarex.sql.parser.sql.core.ast.db2.UpdateStatementDB2;
import org.zendarex.sql.parser.sql.core.ast.outline.base.Outline;

/**
 * Outline built from a parsed statement: one entry per statement, query block, clause, table
 * and subquery, labelled with the keyword and the start of its text, offsets as in the tree.
 */
public class Outline2 extends Outline {

	/**
	 * Longest snippet label, counting the three dots that mark a cut.
	 */
	private static final int SNIPPET = 60;

	public Outline2(String text, int startOffset, int endOffset) {
		super(text, startOffset, endOffset);
	}

	/** The outline of a parsed text: a root entry whose children are the statements. */
	public static Outline2 create(AST ast) {
		// A null SQL text is read as empty, so snippet yields empty labels rather than reading
		// outside the text.
		String sql = ast.getSql() == null ? "" : ast.getSql();
		// Offsets are clamped to 0 because an AST without tokens keeps its -1 span; other entries
		// take node offsets unchanged.
		Outline2 root = new Outline2("SQL", Math.max(0, ast.getAbsoluteOffsetStart()), Math.max(0, ast.getAbsoluteOffsetEnd()));
		for (Node statement : ast.getChildren()) {
			add(root, statement, sql);
		}
		return root;
	}

	/** Adds the entry of node under parent, or its children when the node has no entry. */
	private static void add(Outline parent, Node node, String sql) {
		String label = label(node, sql);
		Outline target = parent;
		// Nodes without a label are transparent: a subquery under a QueryTableExpression, for
		// example, shows up directly under its table reference entry.
		if (label != null) {
			target = new Outline2(label, node.getAbsoluteOffsetStart(), node.getAbsoluteOffsetEnd());
			parent.addChild(target);
		}
		for (Node child : node.getChildren()) {
			add(target, child, sql);
		}
	}

	private static String label(Node node, String sql) {
		// Table expressions and correlation clauses are named through their parent's label, so
		// they get no entry of their own.
		if (node instanceof QueryTableExpression || node instanceof DmlTableExpressionClause
				|| node instanceof CorrelationClause) {
			return null;
		}
		// Only a query hanging directly from the root counts as a top-level statement.
		if (node instanceof SubQuery) {
			return node.getParent() instanceof AST ? "QUERY" : "SUBQUERY";
		}
		if (node instanceof QueryBlock || node instanceof Subselect) {
			return "SELECT";
		}
		if (node instanceof InsertStatement) {
			return "INSERT";
		}
		if (node instanceof UpdateStatement || node instanceof UpdateStatementDB2) {
			return "UPDATE " + tableName(node, sql);
		}
		if (node instanceof DeleteStatement || node instanceof DeleteStatementDB2) {
			return "DELETE " + tableName(node, sql);
		}
		if (node instanceof InsertIntoClause || node instanceof InsertIntoClauseDB2) {
			return "INTO " + tableName(node, sql);
		}
		if (node instanceof TableReference) {
			TableReference reference = (TableReference) node;
			// Label is the table name with the alias after it, e.g. "HR.EMP E"; a subquery or
			// table function has a null name and shows as "(inline view)".
			Node[] children = reference.getChildren();
			String name = children.length > 0 && children[0] instanceof QueryTableExpression
					&& ((QueryTableExpression) children[0]).getName() != null
							? ((QueryTableExpression) children[0]).getName()
							: "(inline view)";
			return reference.getAlias() == null ? name : name + " " + reference.getAlias();
		}
		if (node instanceof SubqueryFactoringClause) {
			return ((SubqueryFactoringClause) node).getName() + " AS";
		}
		if (node instanceof WithClause) {
			return "WITH";
		}
		if (node instanceof FromClause) {
			return "FROM";
		}
		// These clause kinds are labelled by their own text, keywords included, so a join entry
		// reads like "LEFT JOIN dept d ON ...".
		if (node instanceof JoinClause || node instanceof JoinedTable || node instanceof SelectClause
				|| node instanceof WhereClause || node instanceof GroupByClause || node instanceof HavingClause
				|| node instanceof OrderByClause || node instanceof UpdateSetClause || node instanceof GenericClause) {
			return snippet(node, sql);
		}
		return null;
	}

	/** Name of the target table of a DML node, "(subquery)" for a subquery target. */
	private static String tableName(Node node, String sql) {
		// The non-DB2 tree wraps the target in a DmlTableExpressionClause, so the search recurses
		// one level; in the DB2 tree the QueryTableExpression is a direct child. With neither, the
		// empty result leaves the label ending in a bare space.
		for (Node child : node.getChildren()) {
			if (child instanceof QueryTableExpression) {
				String name = ((QueryTableExpression) child).getName();
				return name != null ? name : "(subquery)";
			}
			if (child instanceof DmlTableExpressionClause) {
				return tableName(child, sql);
			}
		}
		return "";
	}

	/** The node's text with white space folded, cut to a readable length. */
	private static String snippet(Node node, String sql) {
		int start = node.getAbsoluteOffsetStart();
		// The end is clamped to the text length, and a node without span or with an empty range
		// gives an empty label.
		int end = Math.min(node.getAbsoluteOffsetEnd(), sql.length());
		if (start < 0 || end <= start) {
			return "";
		}
		String text = sql.substring(start, end).replaceAll("\\s+", " ").trim();
		// Example: an 80-character WHERE text keeps its first 57 characters plus "...", 60 in all.
		if (text.length() > SNIPPET) {
			text = text.substring(0, SNIPPET - 3) + "...";
		}
		return text;
	}
}
