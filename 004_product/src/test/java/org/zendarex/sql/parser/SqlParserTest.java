/*
 * Parses queries and checks the tree features that the SQL assist, the explain view and the
 * formatter rely on. These are the FROM tables a caret in the WHERE clause can see, the order in
 * which table expressions appear, and the formatter's layout and options. findDeepest follows the
 * children that contain a line and column. collectNames gathers table expression names in
 * pre-order.
 */
package org.zendarex.sql.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.zendarex.sql.parser.sql.core.ast.AST;
import org.zendarex.sql.parser.sql.core.ast.QueryBlock;
import org.zendarex.sql.parser.sql.core.ast.QueryTableExpression;
import org.zendarex.sql.parser.sql.core.ast.WhereClause;
import org.zendarex.sql.parser.sql.core.ast.base.Node;
import org.zendarex.sql.parser.sql.core.ast.visitor.TableInfo;
import org.zendarex.sql.parser.sql.core.ast.visitor.TableInfoVisitor;
import org.zendarex.sql.parser.sql.core.base.ISQLParser;
import org.zendarex.sql.parser.sql.formatter.SQLFormatter;

/** Rules the SQL assist, the explain query-block view and the SQL format action rest on. */
public class SqlParserTest {

	/**
	 * The text ends in an unfinished "e.", the state it is in while the user is typing a column.
	 */
	private static final String SQL = "SELECT e.ename, v.total\n"
			+ "FROM scott.emp e JOIN dept d ON e.deptno = d.deptno\n"
			+ "  LEFT JOIN (SELECT deptno id, SUM(sal) total FROM bonus GROUP BY deptno) v ON v.id = d.deptno\n"
			+ "WHERE e.sal > (SELECT AVG(sal) FROM emp) AND e.";

	/** The tables a caret in the WHERE clause can use: FROM and join tables, not subquery tables. */
	@Test
	public void tablesVisibleInWhereOfJoinWithSubquery() throws Exception {
		ISQLParser parser = ParserFactory.getSqlParser(3);
		// Error recovery lets the unfinished "e." still produce a tree instead of failing the
		// parse.
		parser.setEnableErrorRecovery(true);
		AST ast = parser.parse(SQL);

		Node where = findDeepest(ast, 4, 48);
		assertTrue(where instanceof WhereClause, "caret after 'e.' lies in the WHERE clause");
		// The WHERE clause's parent is the outer query block, not the subquery inside the
		// condition.
		QueryBlock block = (QueryBlock) where.getParent();
		TableInfoVisitor visitor = new TableInfoVisitor();
		// Only the FROM clause is visited. The emp in the WHERE subquery is therefore absent, and
		// BONUS inside the derived table is not listed separately.
		block.getFromClause().accept(visitor);
		List<TableInfo> tables = visitor.getTableInfoList();

		assertEquals(3, tables.size());
		assertEquals("SCOTT", tables.get(0).getSchema());
		assertEquals("EMP", tables.get(0).getName());
		assertEquals("E", tables.get(0).getAlias());
		assertEquals("DEPT", tables.get(1).getName());
		assertEquals("D", tables.get(1).getAlias());
		// The derived table has no name. It is known by alias V, and its columns come from the
		// select-list aliases, upper-cased.
		assertNull(tables.get(2).getName());
		assertEquals("V", tables.get(2).getAlias());
		assertEquals(Arrays.asList("ID", "TOTAL"), tables.get(2).getColumns());
	}

	/** Tables are met in text order (the plan's OBJECT_INSTANCE), subqueries included. */
	@Test
	public void tableExpressionsInTextOrder() throws Exception {
		// Cutting 7 characters removes " AND e." and leaves a complete statement.
		AST ast = ParserFactory.getSqlParser(3).parse(SQL.substring(0, SQL.length() - 7));
		List<String> names = new ArrayList<String>();
		collectNames(ast, names);
		// Pre-order puts the derived table's null name before BONUS inside it. The emp from the
		// WHERE subquery comes last, and a schema-qualified name keeps its schema.
		assertEquals(Arrays.asList("SCOTT.EMP", "DEPT", null, "BONUS", "EMP"), names);
	}

	@Test
	public void formatterLaysOutClausesAndHonoursOptions() {
		String sql = "select a, count(*) c from t join u on t.id = u.id where x between 1 and 2 and y in (select z from w) group by a";
		assertEquals("select\n"
				+ "    a,\n"
				+ "    count(*) c\n"
				+ "from\n"
				+ "    t\n"
				+ "    join u on t.id = u.id\n"
				+ "where\n"
				+ "    x between 1 and 2\n"
				+ "    and y in (\n"
				+ "        select\n"
				+ "            z\n"
				+ "        from\n"
				+ "            w\n"
				+ "    )\n"
				+ "group by\n"
				+ "    a", SQLFormatter.format(sql, 4, true));
		// The boolean picks the comma style. With true, the comma ends the line, as in "a,". With
		// false, it leads the next item, as in "  , b". The number is the indent width.
		assertEquals("select\n  a\n  , b\nfrom\n  t", SQLFormatter.format("select a,b from t", 2, false));
	}

	/**
	 * Takes the first child containing the position and recurses into it. When no child contains
	 * the position, the current node is the deepest.
	 */
	private static Node findDeepest(Node node, int line, int column) {
		for (Node child : node.getChildren()) {
			if (child.contain(line, column)) {
				return findDeepest(child, line, column);
			}
		}
		return node;
	}

	private static void collectNames(Node node, List<String> names) {
		if (node instanceof QueryTableExpression) {
			names.add(((QueryTableExpression) node).getName());
		}
		for (Node child : node.getChildren()) {
			collectNames(child, names);
		}
	}
}
