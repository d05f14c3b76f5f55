/*
 * Walks a syntax tree depth first from the node it is called on, adding one TableInfo per
 * QueryTableExpression reached and not descending into it. Query-type children are entered only
 * from a query node, and never a WithClause, so subqueries in conditions are skipped. Results pile
 * up in one list across calls, so one visitor serves one collection; aliases come from aliasOf,
 * which subclasses replace, and inline view columns from the first select list that yields names.
 */
package org.zendarex.sql.parser.sql.core.ast.visitor;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.sql.parser.sql.core.ast.DeleteStatement;
import org.zendarex.sql.parser.sql.core.ast.DmlTableExpressionClause;
import org.zendarex.sql.parser.sql.core.ast.InsertIntoClause;
import org.zendarex.sql.parser.sql.core.ast.QueryBlock;
import org.zendarex.sql.parser.sql.core.ast.QueryTableExpression;
import org.zendarex.sql.parser.sql.core.ast.SelectClause;
import org.zendarex.sql.parser.sql.core.ast.SubQuery;
import org.zendarex.sql.parser.sql.core.ast.TableReference;
import org.zendarex.sql.parser.sql.core.ast.UpdateStatement;
import org.zendarex.sql.parser.sql.core.ast.WithClause;
import org.zendarex.sql.parser.sql.core.ast.base.Node;
import org.zendarex.sql.parser.sql.core.ast.db2.Subselect;

/**
 * Collects the tables a node reads: every table reference and DML target below it, but nothing
 * inside subqueries (an inline view counts as one table whose columns are its select list).
 */
public class TableInfoVisitor {

	/**
	 * Shared by all visit calls on this instance and returned live by getTableInfoList.
	 */
	private final List<TableInfo> tableInfoList = new ArrayList<TableInfo>();

	public List<TableInfo> getTableInfoList() {
		return tableInfoList;
	}

	public void visit(Node node) {
		if (node instanceof QueryTableExpression) {
			QueryTableExpression expression = (QueryTableExpression) node;
			String alias = aliasOf(expression);
			String name = expression.getName();
			if (name != null) {
				// Only the last two dotted parts are kept: "HR.EMP" gives schema HR and name EMP,
				// "X.HR.EMP" gives schema HR too, and a bare "EMP" leaves schema null.
				int dot = name.lastIndexOf('.');
				String schema = null;
				if (dot >= 0) {
					schema = name.substring(0, dot);
					schema = schema.substring(schema.lastIndexOf('.') + 1);
					name = name.substring(dot + 1);
				}
				tableInfoList.add(new TableInfo(schema, name, alias, null));
			} else {
				tableInfoList.add(new TableInfo(null, null, alias, inlineViewColumns(expression)));
			}
			// Table expressions end this walk: a subquery inside an inline view is read only for
			// its column names, never for its tables.
			return;
		}
		for (Node child : node.getChildren()) {
			// a query's own blocks belong to it; a query met below any other node is a subquery
			if (!isQuery(child) || (isQuery(node) && !(child instanceof WithClause))) {
				visit(child);
			}
		}
	}

	/** The alias the statement gives to a table expression, or null. */
	protected String aliasOf(QueryTableExpression expression) {
		// Non-DB2 tree: a FROM table takes its TableReference alias, a DML target the alias of the
		// statement or INTO clause owning its DmlTableExpressionClause; anything else, such as a
		// DB2 INSERT target, gets null.
		Node parent = expression.getParent();
		if (parent instanceof TableReference) {
			return ((TableReference) parent).getAlias();
		}
		if (parent instanceof DmlTableExpressionClause) {
			Node owner = parent.getParent();
			if (owner instanceof UpdateStatement) {
				return ((UpdateStatement) owner).getAlias();
			}
			if (owner instanceof DeleteStatement) {
				return ((DeleteStatement) owner).getAlias();
			}
			if (owner instanceof InsertIntoClause) {
				return ((InsertIntoClause) owner).getAlias();
			}
		}
		return null;
	}

	private static boolean isQuery(Node node) {
		return node instanceof SubQuery || node instanceof QueryBlock || node instanceof Subselect
				|| node instanceof WithClause;
	}

	/** Column names of the first block of the subquery an inline view reads; empty if unknown. */
	private static List<String> inlineViewColumns(Node node) {
		// Searches children in order and descends into query nodes; when a block's select list
		// yields no names, as with SELECT *, the next operand of a set operator is tried. The list
		// returned is a copy.
		for (Node child : node.getChildren()) {
			if (child instanceof SelectClause) {
				return new ArrayList<String>(((SelectClause) child).getColumnNames());
			}
			if (child instanceof SubQuery || child instanceof QueryBlock || child instanceof Subselect) {
				List<String> columns = inlineViewColumns(child);
				if (!columns.isEmpty()) {
					return columns;
				}
			}
		}
		return new ArrayList<String>();
	}
}
