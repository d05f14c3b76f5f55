/*
 * Turns SQL text into an AST in one pass over a token list: parse lexes the text, drops comment
 * tokens and reads statements between semicolons. Each parse method consumes tokens from the
 * shared position pos, adds child nodes and then spans its node over the first and last token it
 * consumed. Expressions are never built into nodes; scan steps over them, tracking parentheses,
 * and only turns parenthesised queries into SubQuery children. Errors go through error, which
 * throws unless error recovery is on, in which case parsing goes on from the same position.
 */
package org.zendarex.sql.parser.sql.core.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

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
import org.zendarex.sql.parser.sql.core.ast.base.ColumnListClause;
import org.zendarex.sql.parser.sql.core.ast.base.ExpressionListClause;
import org.zendarex.sql.parser.sql.core.ast.base.GenericClause;
import org.zendarex.sql.parser.sql.core.ast.base.Node;
import org.zendarex.sql.parser.sql.core.ast.db2.CorrelationClause;
import org.zendarex.sql.parser.sql.core.ast.db2.DeleteStatementDB2;
import org.zendarex.sql.parser.sql.core.ast.db2.HavingClause;
import org.zendarex.sql.parser.sql.core.ast.db2.InsertIntoClauseDB2;
import org.zendarex.sql.parser.sql.core.ast.db2.JoinedTable;
import org.zendarex.sql.parser.sql.core.ast.db2.Subselect;
import org.zendarex.sql.parser.sql.core.ast.db2.UpdateStatementDB2;

/**
 * Recursive-descent parser for SELECT (with joins, subqueries, WITH and set operators), INSERT,
 * UPDATE and DELETE. It builds the statement structure (query blocks, clauses, table references)
 * and reads expressions only as far as needed to find the subqueries inside them, so incomplete
 * expressions, as typed in the editor, still parse. The Oracle tree (QueryBlock, JoinClause,
 * DmlTableExpressionClause) or the DB2 tree (Subselect, JoinedTable, CorrelationClause) is built
 * as the subclass chooses.
 */
public abstract class AbstractSQLParser implements ISQLParser {

	/** How the database folds unquoted identifiers. */
	public enum Folding {
		/**
		 * NONE keeps unquoted names as written; quoted names are never folded.
		 */
		UPPER, LOWER, NONE
	}

	/**
	 * Used only when tracing is enabled.
	 */
	private static final Logger LOG = Logger.getLogger(AbstractSQLParser.class.getName());

	/** Words that end a table reference instead of naming its alias. */
	private static final Set<String> NOT_ALIAS = new HashSet<String>(Arrays.asList("WHERE", "GROUP", "ORDER",
			"HAVING", "UNION", "INTERSECT", "MINUS", "EXCEPT", "CONNECT", "START", "JOIN", "INNER", "LEFT", "RIGHT",
			"FULL", "CROSS", "NATURAL", "OUTER", "ON", "USING", "PARTITION", "SUBPARTITION", "SAMPLE", "FOR", "FETCH",
			"OFFSET", "LIMIT", "WITH", "SET", "VALUES", "RETURNING", "RETURN", "LOG", "WINDOW", "MODEL", "PIVOT",
			"UNPIVOT", "APPLY", "QUALIFY", "SELECT", "INTO", "FROM", "LATERAL", "AS", "STRAIGHT_JOIN", "OPTIMIZE",
			"QUERYNO", "SKIP", "DEFAULT", "VERSIONS", "WHEN", "THEN", "ELSE", "END", "AND", "OR"));

	/**
	 * Applied by fold to unquoted tokens only.
	 */
	private final Folding folding;
	/**
	 * Passed to the lexer; fold strips the [ ] quotes it yields.
	 */
	private final boolean bracketQuotes;
	/**
	 * Chooses the DB2 node classes and DB2 rules: WITH at the start of a query, ORDER BY and FETCH
	 * FIRST inside a subselect, and HAVING as its own clause.
	 */
	private final boolean db2;
	private boolean tracing;
	/**
	 * When false the first error throws and ends the parse; when true the error is only logged
	 * under tracing and parsing carries on.
	 */
	private boolean errorRecovery;

	/**
	 * State of the running parse, shared by every parse method; parse is synchronized so two
	 * parses on one instance cannot interleave over these fields.
	 */
	private List<Token> tokens;
	private int pos;

	protected AbstractSQLParser(Folding folding, boolean bracketQuotes, boolean db2) {
		this.folding = folding;
		this.bracketQuotes = bracketQuotes;
		this.db2 = db2;
	}

	public void enable_tracing() {
		tracing = true;
	}

	public void setEnableErrorRecovery(boolean enableErrorRecovery) {
		this.errorRecovery = enableErrorRecovery;
	}

	public synchronized AST parse(String sql) throws ParseException {
		tokens = new ArrayList<Token>();
		for (Token token : new SQLLexer(sql, bracketQuotes).tokenize()) {
			// Comment tokens never reach the grammar, yet spans come from the remaining tokens, so
			// a comment between a node's first and last token lies inside its span.
			if (token.kind != Token.Kind.COMMENT) {
				tokens.add(token);
			}
		}
		pos = 0;
		AST ast = new AST(sql);
		while (pos < tokens.size()) {
			// Empty statements, as in ";;", make no node.
			if (sym(";")) {
				pos++;
				continue;
			}
			int start = pos;
			ast.addChild(parseStatement());
			// Leftover tokens after a statement are reported; with error recovery the rest up to
			// the next ';' is skipped so the next statement starts clean.
			if (pos < tokens.size() && !sym(";")) {
				error("unexpected '" + tokens.get(pos).text + "'");
				skipToStatementEnd();
			}
			// Guards that the loop moves at least one token per pass, so a statement that consumed
			// nothing cannot loop forever.
			if (pos == start) {
				pos++;
			}
		}
		// With no tokens the range is empty and the root keeps its -1 span.
		span(ast, 0, tokens.size() - 1);
		return ast;
	}

	// ---------------------------------------------------------------- statements

	private Node parseStatement() throws ParseException {
		trace("statement");
		// A leading '(' counts as a query only when SELECT or WITH follows behind any number of
		// parentheses; startsQuery skips the '(' at pos itself.
		if (word("SELECT") || word("WITH") || (sym("(") && startsQuery(pos))) {
			return parseSubQuery();
		}
		if (word("INSERT")) {
			return parseInsert();
		}
		if (word("UPDATE")) {
			return parseUpdate();
		}
		if (word("DELETE")) {
			return parseDelete();
		}
		// Returns null after skipping the statement, which addChild then drops.
		error("SELECT, INSERT, UPDATE or DELETE expected");
		skipToStatementEnd();
		return null;
	}

	private Node parseInsert() throws ParseException {
		trace("insert_statement");
		InsertStatement statement = new InsertStatement();
		int start = pos++;
		// A multitable insert is kept as one generic clause holding everything up to ';', an
		// unmatched ')' or the end; no INTO clause is built.
		if (word("ALL") || word("FIRST")) {
			statement.addChild(genericClause(1, i -> false));
			span(statement, start, pos - 1);
			return statement;
		}
		ColumnListClause into = db2 ? new InsertIntoClauseDB2() : new InsertIntoClause();
		int intoStart = pos;
		// A missing INTO is reported but the target is still read at the current token.
		if (!acceptWord("INTO")) {
			error("INTO expected");
		}
		// DB2 keeps the target as a bare table expression; the other tree wraps it in a
		// DmlTableExpressionClause, which TableInfoVisitor and Outline2 look for.
		if (db2) {
			into.addChild(parseTableExpression(false));
		} else {
			into.addChild(parseDmlTarget());
		}
		String alias = parseAlias();
		// The DB2 INTO class has no alias, so an alias read there is consumed and dropped.
		if (alias != null && into instanceof InsertIntoClause) {
			((InsertIntoClause) into).setAlias(alias);
		}
		// A '(' before a query starts the row source, not a column list. For "INSERT INTO t (a, b)
		// VALUES" the list begins at the '(' and ends at the ')', both by their begin position.
		if (sym("(") && !startsQuery(pos + 1)) {
			Token open = tokens.get(pos++);
			into.setColListBegin(open.beginLine, open.beginColumn);
			// Never stops early: the scan ends at the ')' that closes the list at depth 0.
			scan(into, i -> false);
			if (sym(")")) {
				Token close = tokens.get(pos++);
				into.setColListEnd(close.beginLine, close.beginColumn);
			} else {
				error("')' expected");
			}
		}
		span(into, intoStart, pos - 1);
		statement.addChild(into);
		if (word("VALUES")) {
			// VALUES runs until RETURNING, LOG or ON at depth 0, which parseStatementEnd then
			// takes.
			statement.addChild(genericClause(1, i -> word(i, "RETURNING") || word(i, "LOG") || word(i, "ON")));
		} else if (word("SELECT") || word("WITH") || (sym("(") && startsQuery(pos + 1))) {
			statement.addChild(parseSubQuery());
		} else if (word("DEFAULT") && word(pos + 1, "VALUES")) {
			statement.addChild(genericClause(2, this::clauseStart));
		} else {
			error("VALUES or a query expected");
		}
		parseStatementEnd(statement);
		span(statement, start, pos - 1);
		return statement;
	}

	private Node parseUpdate() throws ParseException {
		trace("update_statement");
		Node statement = db2 ? new UpdateStatementDB2() : new UpdateStatement();
		int start = pos++;
		parseDmlTargetWithAlias(statement);
		if (word("SET")) {
			UpdateSetClause set = new UpdateSetClause();
			int setStart = pos;
			Token keyword = tokens.get(pos++);
			set.setColListBegin(keyword.endLine, keyword.endColumn);
			// Stops at WHERE, FROM, RETURNING or another clause start; commas and parentheses
			// inside the assignments are consumed.
			int last = scan(set, this::clauseStart);
			Token end = last >= 0 ? tokens.get(last) : keyword;
			set.setColListEnd(end.endLine, end.endColumn + 1);
			span(set, setStart, pos - 1);
			statement.addChild(set);
		} else {
			error("SET expected");
		}
		// A FROM after SET is parsed like a query's FROM.
		if (word("FROM")) {
			statement.addChild(parseFrom());
		}
		if (word("WHERE")) {
			statement.addChild(parseWhere());
		}
		parseStatementEnd(statement);
		span(statement, start, pos - 1);
		return statement;
	}

	private Node parseDelete() throws ParseException {
		trace("delete_statement");
		Node statement = db2 ? new DeleteStatementDB2() : new DeleteStatement();
		int start = pos++;
		// FROM is optional after DELETE.
		acceptWord("FROM");
		parseDmlTargetWithAlias(statement);
		if (word("USING")) {
			// The USING list is stored as a FromClause, so its tables are found like those of a
			// FROM clause.
			FromClause using = new FromClause();
			int usingStart = pos++;
			parseFromList(using);
			span(using, usingStart, pos - 1);
			statement.addChild(using);
		}
		if (word("WHERE")) {
			statement.addChild(parseWhere());
		}
		parseStatementEnd(statement);
		span(statement, start, pos - 1);
		return statement;
	}

	/** Target table of UPDATE or DELETE and the alias after it. */
	private void parseDmlTargetWithAlias(Node statement) throws ParseException {
		if (db2) {
			statement.addChild(parseTableExpression(false));
		} else {
			statement.addChild(parseDmlTarget());
		}
		// Kept so the DB2 correlation clause spans just the alias tokens, AS included.
		int aliasStart = pos;
		String alias = parseAlias();
		// In the non-DB2 tree the alias is set even when null.
		if (statement instanceof UpdateStatement) {
			((UpdateStatement) statement).setAlias(alias);
		} else if (statement instanceof DeleteStatement) {
			((DeleteStatement) statement).setAlias(alias);
		} else if (alias != null) {
			// This branch is reached only with an UpdateStatementDB2 or DeleteStatementDB2, and
			// the correlation clause joins the tree only when an alias was read.
			CorrelationClause correlation = statement instanceof UpdateStatementDB2
					? ((UpdateStatementDB2) statement).getCorrelationClause()
					: ((DeleteStatementDB2) statement).getCorrelationClause();
			correlation.setAlias(alias);
			span(correlation, aliasStart, pos - 1);
			statement.addChild(correlation);
		}
	}

	private DmlTableExpressionClause parseDmlTarget() throws ParseException {
		trace("dml_table_expression_clause");
		DmlTableExpressionClause target = new DmlTableExpressionClause();
		int start = pos;
		target.addChild(parseTableExpression(false));
		// A PARTITION (...) or PARTITION FOR (...) after the target is consumed; subqueries inside
		// become children of the target.
		if ((word("PARTITION") || word("SUBPARTITION")) && (sym(pos + 1, "(") || word(pos + 1, "FOR"))) {
			pos++;
			acceptWord("FOR");
			parenthesised(target);
		}
		span(target, start, pos - 1);
		return target;
	}

	/** RETURNING, LOG ERRORS and similar clauses at the end of a DML statement. */
	private void parseStatementEnd(Node statement) throws ParseException {
		// Stops at ';', at a ')' of an enclosing construct, and at the first token that opens no
		// known clause, leaving it for the caller to report.
		while (pos < tokens.size() && !sym(";") && !sym(")")) {
			if (word("ORDER") && word(pos + 1, "BY")) {
				statement.addChild(parseOrderBy());
			} else if (clauseStart(pos) || word("ON")) {
				statement.addChild(genericClause(keywordCount(), this::clauseStart));
			} else {
				break;
			}
		}
	}

	// ---------------------------------------------------------------- queries

	/** A query: operands joined by set operators, then ORDER BY and the row limiting clauses. */
	private SubQuery parseSubQuery() throws ParseException {
		trace("subquery");
		SubQuery query = new SubQuery();
		int start = pos;
		// In DB2 mode a leading WITH introduces common table expressions owned by the whole query,
		// unless it is an isolation clause such as WITH UR; otherwise WITH is read inside
		// parseBlock and owned by the block.
		if (db2 && word("WITH") && !isolationAt(pos)) {
			query.addChild(parseWith());
		}
		parseOperand(query);
		// Operands become children in order; the set operators and their ALL or DISTINCT are
		// consumed without nodes.
		while (word("UNION") || word("INTERSECT") || word("MINUS") || word("EXCEPT")) {
			pos++;
			if (!acceptWord("ALL")) {
				acceptWord("DISTINCT");
			}
			parseOperand(query);
		}
		// Any number of trailing clauses in any order: "ORDER BY a FETCH FIRST 5 ROWS ONLY" gives
		// an OrderByClause, then a GenericClause opened by FETCH FIRST.
		while (pos < tokens.size()) {
			if (word("ORDER") && (word(pos + 1, "BY") || word(pos + 1, "SIBLINGS"))) {
				query.addChild(parseOrderBy());
			} else if (word("OFFSET") || word("LIMIT") || (word("FETCH") && (word(pos + 1, "FIRST") || word(pos + 1, "NEXT")))
					|| (word("FOR") && (word(pos + 1, "UPDATE") || word(pos + 1, "READ") || word(pos + 1, "FETCH")))
					|| (word("WITH") && (isolationAt(pos) || word(pos + 1, "READ") || word(pos + 1, "CHECK")))
					|| (word("OPTIMIZE") && word(pos + 1, "FOR")) || word("QUERYNO") || (word("SKIP") && word(pos + 1, "LOCKED"))) {
				query.addChild(genericClause(keywordCount(), this::clauseStart));
			} else {
				break;
			}
		}
		span(query, start, pos - 1);
		return query;
	}

	private void parseOperand(SubQuery query) throws ParseException {
		// A parenthesised operand becomes a nested SubQuery; its parentheses lie only in the outer
		// query's span.
		if (sym("(") && startsQuery(pos + 1)) {
			pos++;
			query.addChild(parseSubQuery());
			expectSymbol(")");
		} else if (word("SELECT") || word("WITH")) {
			query.addChild(parseBlock());
		} else {
			// Reported without consuming anything; the callers' loops stop on the same token.
			error("SELECT expected");
		}
	}

	/** A query block (Oracle) or subselect (DB2). */
	private Node parseBlock() throws ParseException {
		trace(db2 ? "subselect" : "query_block");
		Node block = db2 ? new Subselect() : new QueryBlock();
		int start = pos;
		if (word("WITH")) {
			block.addChild(parseWith());
		}
		// Without SELECT the block stays empty, and span leaves it at -1 when nothing was
		// consumed.
		if (!word("SELECT")) {
			error("SELECT expected");
			span(block, start, pos - 1);
			return block;
		}
		block.addChild(parseSelectList());
		// SELECT ... INTO variables is kept as a generic clause up to the next clause start.
		if (word("INTO")) {
			block.addChild(genericClause(1, this::clauseStart));
		}
		if (word("FROM")) {
			block.addChild(parseFrom());
		}
		// Clauses may come in any order and repeat; the loop ends at the first token that opens
		// none of them, such as a set operator or ')'.
		while (pos < tokens.size()) {
			if (word("WHERE")) {
				block.addChild(parseWhere());
			} else if (word("GROUP") && word(pos + 1, "BY")) {
				block.addChild(parseGroupBy());
			} else if (word("HAVING")) {
				block.addChild(parseHaving());
			} else if ((word("CONNECT") && word(pos + 1, "BY")) || (word("START") && word(pos + 1, "WITH"))
					|| word("WINDOW") || word("QUALIFY")) {
				block.addChild(genericClause(keywordCount(), this::clauseStart));
			} else if (db2 && word("ORDER") && word(pos + 1, "BY")) {
				block.addChild(parseOrderBy());
			} else if (db2 && (word("OFFSET") || (word("FETCH") && word(pos + 1, "FIRST")))) {
				block.addChild(genericClause(keywordCount(), this::clauseStart));
			} else {
				break;
			}
		}
		span(block, start, pos - 1);
		return block;
	}

	private SelectClause parseSelectList() throws ParseException {
		trace("select_list");
		SelectClause select = new SelectClause();
		// Consumes SELECT; the items start right after it.
		int start = pos++;
		int itemsStart = pos;
		// Items end at a clause start or at INTO.
		int last = scan(select, i -> clauseStart(i) || word(i, "INTO"));
		// With no items last is -1, and collectColumnNames then runs no pass because from is at
		// least 1.
		collectColumnNames(select, itemsStart, last);
		// A bare SELECT spans only its keyword.
		span(select, start, Math.max(start, last));
		return select;
	}

	/** Names the select items yield: the alias, or the column of a plain column reference. */
	private void collectColumnNames(SelectClause select, int from, int to) {
		List<Token> item = new ArrayList<Token>();
		int depth = 0;
		// Splits the range into items at commas outside parentheses; the extra pass at to + 1,
		// with a null token, flushes the last item. Example: "DISTINCT e.ename, count(*) n" gives
		// ENAME and N under upper folding.
		for (int i = from; i <= to + 1; i++) {
			Token token = i <= to ? tokens.get(i) : null;
			if (token == null || (depth == 0 && token.isSymbol(","))) {
				// DISTINCT, UNIQUE or ALL is dropped only while no name has been collected yet,
				// which in practice means the first item.
				if (select.getColumnNames().isEmpty() && !item.isEmpty()
						&& (item.get(0).isWord("DISTINCT") || item.get(0).isWord("UNIQUE") || item.get(0).isWord("ALL"))) {
					item.remove(0);
				}
				String name = itemName(item);
				if (name != null) {
					select.addColumnName(name);
				}
				item.clear();
				continue;
			}
			if (token.isSymbol("(")) {
				depth++;
			} else if (token.isSymbol(")")) {
				depth--;
			}
			item.add(token);
		}
	}

	private String itemName(List<Token> item) {
		if (item.isEmpty()) {
			return null;
		}
		Token last = item.get(item.size() - 1);
		// An item yields a name only when its last token is an identifier that is not an unquoted
		// clause or join word.
		if (!last.isIdentifier() || (last.kind == Token.Kind.WORD && NOT_ALIAS.contains(upper(last.text)))) {
			return null;
		}
		if (item.size() == 1) {
			return fold(last);
		}
		Token before = item.get(item.size() - 2);
		// With several tokens, the last counts as the name when it follows '.', AS, ')', another
		// identifier or a literal, i.e. a qualified column or an alias; "a + b" yields none.
		if (before.isSymbol(".") || before.isWord("AS") || before.isSymbol(")") || before.isIdentifier()
				|| before.kind == Token.Kind.STRING || before.kind == Token.Kind.NUMBER || before.kind == Token.Kind.PARAM) {
			return fold(last);
		}
		return null;
	}

	private WithClause parseWith() throws ParseException {
		trace("with_clause");
		WithClause with = new WithClause();
		// Consumes WITH and an optional RECURSIVE; each entry is a name, an optional column list,
		// AS and the parenthesised query, entries separated by commas.
		int start = pos++;
		acceptWord("RECURSIVE");
		while (true) {
			SubqueryFactoringClause factoring = new SubqueryFactoringClause();
			int factoringStart = pos;
			if (identifierAt(pos)) {
				factoring.setName(fold(tokens.get(pos++)));
			} else {
				error("query name expected");
			}
			if (sym("(")) {
				parenthesised(factoring);
			}
			if (!acceptWord("AS")) {
				error("AS expected");
			}
			// NOT and MATERIALIZED are each optional, so MATERIALIZED alone is accepted too.
			acceptWord("NOT");
			acceptWord("MATERIALIZED");
			if (sym("(")) {
				pos++;
				factoring.addChild(parseSubQuery());
				expectSymbol(")");
			} else {
				error("'(' expected");
			}
			// SEARCH and CYCLE clauses are scanned up to the next entry's comma or the main
			// SELECT.
			if (word("SEARCH") || word("CYCLE")) {
				scan(factoring, i -> sym(i, ",") || word(i, "SELECT"));
			}
			span(factoring, factoringStart, pos - 1);
			with.addChild(factoring);
			if (!sym(",")) {
				break;
			}
			pos++;
		}
		span(with, start, pos - 1);
		return with;
	}

	// ---------------------------------------------------------------- FROM

	private FromClause parseFrom() throws ParseException {
		trace("from_clause");
		FromClause from = new FromClause();
		// Consumes FROM.
		int start = pos++;
		parseFromList(from);
		span(from, start, pos - 1);
		return from;
	}

	private void parseFromList(Node from) throws ParseException {
		while (true) {
			// A '(' that opens no query is a parenthesised join group; its tables are added flat
			// to the same node and the grouping leaves no node.
			if (sym("(") && !startsQuery(pos + 1)) {
				pos++;
				parseFromList(from);
				expectSymbol(")");
			} else {
				from.addChild(parseTableReference());
			}
			// Joins after each item become siblings of the table references, in text order.
			while (joinAt(pos)) {
				from.addChild(parseJoin());
			}
			if (!sym(",")) {
				break;
			}
			pos++;
		}
	}

	private TableReference parseTableReference() throws ParseException {
		trace("table_reference");
		// Nothing to read here: reported, and null is returned without consuming, which addChild
		// drops.
		if (pos >= tokens.size() || sym(")") || sym(";") || sym(",") || clauseStart(pos) || joinAt(pos)) {
			error("table expected");
			return null;
		}
		TableReference reference = new TableReference();
		int start = pos;
		reference.addChild(parseTableExpression(true));
		// PARTITION, SAMPLE, PIVOT and UNPIVOT modifiers may follow in any order before the alias;
		// their parenthesised contents are scanned for subqueries.
		while (true) {
			if ((word("PARTITION") || word("SUBPARTITION")) && (sym(pos + 1, "(") || word(pos + 1, "FOR"))) {
				pos++;
				acceptWord("FOR");
				parenthesised(reference);
			} else if (word("SAMPLE")) {
				pos++;
				acceptWord("BLOCK");
				parenthesised(reference);
				if (acceptWord("SEED")) {
					parenthesised(reference);
				}
			} else if (word("PIVOT") || word("UNPIVOT")) {
				pos++;
				while (word("INCLUDE") || word("EXCLUDE") || word("NULLS") || word("XML")) {
					pos++;
				}
				parenthesised(reference);
			} else {
				break;
			}
		}
		reference.setAlias(parseAlias());
		// A '(' after an alias is a column alias list, as in "t AS x (a, b)".
		if (reference.getAlias() != null && sym("(") && !startsQuery(pos + 1)) {
			parenthesised(reference);
		}
		// WITH ( ... ) after the reference is consumed as well; a WITH followed by anything else
		// is left to the caller.
		if (word("WITH") && sym(pos + 1, "(")) {
			pos++;
			parenthesised(reference);
		}
		span(reference, start, pos - 1);
		return reference;
	}

	/**
	 * A named table (OWNER.NAME[@LINK]), a parenthesised subquery or, where functionCall is
	 * allowed (in FROM), a table function call.
	 */
	private QueryTableExpression parseTableExpression(boolean functionCall) throws ParseException {
		trace("query_table_expression");
		QueryTableExpression expression = new QueryTableExpression();
		int start = pos;
		// A '(' holds either a subquery, which becomes a child, or other content scanned for
		// subqueries; the name stays null in both cases.
		if (sym("(")) {
			pos++;
			if (startsQuery(pos)) {
				expression.addChild(parseSubQuery());
			} else {
				scan(expression, i -> false);
			}
			expectSymbol(")");
		} else if ((word("LATERAL") || word("TABLE") || word("ONLY") || word("UNNEST") || word("XMLTABLE")
				|| word("JSON_TABLE")) && sym(pos + 1, "(")) {
			// LATERAL, TABLE, UNNEST and the like followed by '(' are table functions: the keyword
			// is skipped, the name stays null and the contents are scanned.
			pos++;
			parenthesised(expression);
		} else if (identifierAt(pos)) {
			// Each dotted part is folded on its own, so with upper folding hr."Emp" becomes
			// HR.Emp.
			StringBuilder name = new StringBuilder(fold(tokens.get(pos++)));
			while (sym(".") && identifierAt(pos + 1)) {
				pos++;
				name.append('.').append(fold(tokens.get(pos++)));
			}
			expression.setName(name.toString());
			// A database link after '@' is consumed but not added to the name.
			if (sym("@") && identifierAt(pos + 1)) {
				pos += 2;
				while (sym(".") && identifierAt(pos + 1)) {
					pos += 2;
				}
			}
			// Only in FROM may a name be followed by call arguments.
			if (functionCall && sym("(")) {
				parenthesised(expression);
			}
		} else {
			// One token is skipped so the caller always makes progress.
			error("table name expected");
			if (pos < tokens.size()) {
				pos++;
			}
		}
		span(expression, start, pos - 1);
		return expression;
	}

	/** [AS] alias, or null when the next token is no alias. */
	private String parseAlias() {
		// AS is consumed only when an identifier follows; otherwise it is left in place and null
		// is returned.
		if (word("AS") && identifierAt(pos + 1)) {
			pos++;
			return fold(tokens.get(pos++));
		}
		// Only unquoted words are checked against NOT_ALIAS, so a quoted name is always taken as
		// alias.
		if (identifierAt(pos) && !(tokens.get(pos).kind == Token.Kind.WORD && NOT_ALIAS.contains(upper(tokens.get(pos).text)))) {
			return fold(tokens.get(pos++));
		}
		return null;
	}

	private boolean joinAt(int i) {
		Token token = token(i);
		if (token == null || token.kind != Token.Kind.WORD) {
			return false;
		}
		String w = upper(token.text);
		// JOIN, STRAIGHT_JOIN, INNER and NATURAL start a join by themselves; CROSS, LEFT, RIGHT,
		// FULL and OUTER need the right next word, so LEFT followed by anything else is not a
		// join.
		if (w.equals("JOIN") || w.equals("STRAIGHT_JOIN") || w.equals("INNER") || w.equals("NATURAL")) {
			return true;
		}
		if (w.equals("CROSS")) {
			return word(i + 1, "JOIN") || word(i + 1, "APPLY");
		}
		if (w.equals("LEFT") || w.equals("RIGHT") || w.equals("FULL")) {
			return word(i + 1, "JOIN") || word(i + 1, "OUTER");
		}
		return w.equals("OUTER") && word(i + 1, "APPLY");
	}

	private Node parseJoin() throws ParseException {
		trace("join_clause");
		Node join = db2 ? new JoinedTable() : new JoinClause();
		int start = pos;
		// Join modifiers are skipped in any combination and are not recorded on the node.
		while (word("INNER") || word("LEFT") || word("RIGHT") || word("FULL") || word("OUTER") || word("CROSS")
				|| word("NATURAL")) {
			pos++;
		}
		if (word("JOIN") || word("APPLY") || word("STRAIGHT_JOIN")) {
			pos++;
		} else {
			error("JOIN expected");
		}
		// A parenthesised join group: its tables become children of this join.
		if (sym("(") && !startsQuery(pos + 1)) {
			pos++;
			parseFromList(join);
			expectSymbol(")");
		} else {
			join.addChild(parseTableReference());
		}
		// A PARTITION BY list before the condition is scanned up to ON or USING.
		if (word("PARTITION") && word(pos + 1, "BY")) {
			scan(join, i -> word(i, "ON") || word(i, "USING") || joinStop(i));
		}
		if (word("ON") || word("USING")) {
			boolean using = word("USING");
			pos++;
			// The condition start is set only when a real token follows ON or USING; "LEFT JOIN d
			// ON" at the end leaves it at -1.
			if (pos < tokens.size() && !joinStop(pos) && !sym(")") && !sym(";")) {
				Token begin = tokens.get(pos);
				if (join instanceof JoinClause) {
					((JoinClause) join).setCondBegin(begin.beginLine, begin.beginColumn);
				} else {
					((JoinedTable) join).setCondBegin(begin.beginLine, begin.beginColumn);
				}
			}
			// USING takes only its parenthesised column list; ON takes everything up to the next
			// clause, join or comma.
			if (using) {
				if (sym("(")) {
					parenthesised(join);
				}
			} else {
				scan(join, this::joinStop);
			}
		}
		span(join, start, pos - 1);
		return join;
	}

	private boolean joinStop(int i) {
		return clauseStart(i) || joinAt(i) || sym(i, ",");
	}

	// ---------------------------------------------------------------- other clauses

	private WhereClause parseWhere() throws ParseException {
		trace("where_clause");
		WhereClause where = new WhereClause();
		// Consumes WHERE; the condition runs to the next clause start.
		int start = pos++;
		scan(where, this::clauseStart);
		span(where, start, pos - 1);
		return where;
	}

	private GroupByClause parseGroupBy() throws ParseException {
		trace("group_by_clause");
		GroupByClause group = new GroupByClause();
		int start = pos;
		// Consumes GROUP BY.
		pos += 2;
		exprBegin(group);
		// Oracle's group_by_clause includes the HAVING condition.
		scan(group, i -> clauseStart(i) && (db2 || !word(i, "HAVING")));
		span(group, start, pos - 1);
		return group;
	}

	private Node parseHaving() throws ParseException {
		trace("having_clause");
		// In DB2 a HAVING clause is its own node.
		if (db2) {
			HavingClause having = new HavingClause();
			int start = pos++;
			scan(having, this::clauseStart);
			span(having, start, pos - 1);
			return having;
		}
		// Elsewhere a HAVING met before GROUP BY, or alone, is stored as a GroupByClause whose
		// expressions start after HAVING.
		GroupByClause group = new GroupByClause();
		int start = pos++;
		exprBegin(group);
		scan(group, this::clauseStart);
		span(group, start, pos - 1);
		return group;
	}

	private OrderByClause parseOrderBy() throws ParseException {
		trace("order_by_clause");
		OrderByClause order = new OrderByClause();
		int start = pos++;
		// Consumes ORDER, then SIBLINGS and BY when present.
		acceptWord("SIBLINGS");
		acceptWord("BY");
		exprBegin(order);
		scan(order, this::clauseStart);
		span(order, start, pos - 1);
		return order;
	}

	private void exprBegin(ExpressionListClause clause) {
		// Set only when an expression token follows, so "GROUP BY" typed at the end keeps -1.
		if (pos < tokens.size() && !clauseStart(pos) && !sym(";") && !sym(")")) {
			Token begin = tokens.get(pos);
			clause.setExprBegin(begin.beginLine, begin.beginColumn);
		}
	}

	/** A clause kept by its keywords: the given number of keyword tokens, then up to stop. */
	private GenericClause genericClause(int keywords, Stop stop) throws ParseException {
		// The keyword text is built only for tracing; the clause node does not keep it.
		StringBuilder keyword = new StringBuilder();
		int start = pos;
		// Stops early at the end of the tokens, so a cut-off clause keeps the keywords it has.
		for (int i = 0; i < keywords && pos < tokens.size(); i++) {
			keyword.append(i > 0 ? " " : "").append(upper(tokens.get(pos++).text));
		}
		GenericClause clause = new GenericClause();
		trace(keyword.toString());
		scan(clause, stop);
		span(clause, start, pos - 1);
		return clause;
	}

	/** Number of keyword tokens that open the clause at pos. */
	private int keywordCount() {
		// Example: "FOR UPDATE OF a" opens with two keyword tokens, leaving "OF a" to the scan,
		// while a WITH followed by a non-word token counts as one.
		if ((word("GROUP") || word("ORDER") || word("CONNECT")) && word(pos + 1, "BY")) {
			return 2;
		}
		if ((word("START") || word("WITH") || word("FOR") || word("FETCH") || word("LOG") || word("OPTIMIZE")
				|| word("SKIP") || word("DEFAULT")) && pos + 1 < tokens.size() && tokens.get(pos + 1).kind == Token.Kind.WORD) {
			return 2;
		}
		return 1;
	}

	// ---------------------------------------------------------------- scanning

	/** Decides where a run of expression tokens ends (at nesting depth 0). */
	protected interface Stop {
		boolean at(int i);
	}

	/**
	 * Consumes expression tokens up to stop, a ')' at depth 0, ';' or the end. Parenthesised
	 * queries inside become SubQuery children of parent. Returns the index of the last consumed
	 * token, or -1 when none was consumed.
	 */
	private int scan(Node parent, Stop stop) throws ParseException {
		// Example: under WHERE, "a IN (SELECT b FROM c) AND d" consumes a and IN, adds one
		// SubQuery child, consumes its ')', then AND and d, and returns the index of d.
		int depth = 0;
		int last = -1;
		while (pos < tokens.size()) {
			Token token = tokens.get(pos);
			// ';' always ends the run; ')' and the stop test end it only at depth 0, so a comma or
			// clause word inside a function call does not.
			if (token.isSymbol(";") || (depth == 0 && (token.isSymbol(")") || stop.at(pos)))) {
				break;
			}
			// A '(' that opens a query, even behind further '(', becomes a SubQuery child; its
			// closing ')' is consumed here and counts as the last token.
			if (token.isSymbol("(") && startsQuery(pos + 1)) {
				pos++;
				parent.addChild(parseSubQuery());
				if (sym(")")) {
					last = pos++;
				} else {
					error("')' expected");
					// Without the ')' the last token is the query's own last token.
					last = pos - 1;
				}
				continue;
			}
			if (token.isSymbol("(")) {
				depth++;
			} else if (token.isSymbol(")")) {
				// depth never drops below 0, because a ')' at depth 0 ends the run first.
				depth--;
			}
			last = pos++;
		}
		return last;
	}

	/** '(' ... ')' with any subqueries inside added to parent. */
	private void parenthesised(Node parent) throws ParseException {
		// Without '(' the error is reported and nothing is consumed.
		if (!sym("(")) {
			error("'(' expected");
			return;
		}
		pos++;
		scan(parent, i -> false);
		expectSymbol(")");
	}

	/** True at a SELECT or WITH, possibly behind opening parentheses. */
	private boolean startsQuery(int i) {
		// Skips any run of '(' so "((SELECT" also counts.
		while (sym(i, "(")) {
			i++;
		}
		return word(i, "SELECT") || word(i, "WITH");
	}

	/** True where a clause of the enclosing query or statement begins. */
	private boolean clauseStart(int i) {
		Token token = token(i);
		if (token == null || token.kind != Token.Kind.WORD) {
			return false;
		}
		// Many words count only with the right next word: FOR only before UPDATE, READ or FETCH,
		// and WITH only before an isolation level, READ or CHECK, so a WITH opening a query is no
		// clause start.
		switch (upper(token.text)) {
		case "FROM":
		case "WHERE":
		case "HAVING":
		case "UNION":
		case "INTERSECT":
		case "MINUS":
		case "EXCEPT":
		case "LIMIT":
		case "OFFSET":
		case "RETURNING":
		case "WINDOW":
		case "QUALIFY":
		case "QUERYNO":
			return true;
		case "GROUP":
		case "CONNECT":
			return word(i + 1, "BY");
		case "ORDER":
			return word(i + 1, "BY") || word(i + 1, "SIBLINGS");
		case "START":
			return word(i + 1, "WITH");
		case "FOR":
			return word(i + 1, "UPDATE") || word(i + 1, "READ") || word(i + 1, "FETCH");
		case "FETCH":
			return word(i + 1, "FIRST") || word(i + 1, "NEXT");
		case "LOG":
			return word(i + 1, "ERRORS");
		case "WITH":
			return isolationAt(i) || word(i + 1, "READ") || word(i + 1, "CHECK");
		case "OPTIMIZE":
			return word(i + 1, "FOR");
		case "SKIP":
			return word(i + 1, "LOCKED");
		default:
			return false;
		}
	}

	/** DB2 isolation clause WITH UR / CS / RS / RR. */
	private boolean isolationAt(int i) {
		return word(i, "WITH") && (word(i + 1, "UR") || word(i + 1, "CS") || word(i + 1, "RS") || word(i + 1, "RR"));
	}

	// ---------------------------------------------------------------- tokens

	private Token token(int i) {
		// Out of range gives null, so every lookahead past the end is false.
		return i >= 0 && i < tokens.size() ? tokens.get(i) : null;
	}

	private boolean word(String word) {
		return word(pos, word);
	}

	private boolean word(int i, String word) {
		Token token = token(i);
		return token != null && token.isWord(word);
	}

	private boolean sym(String symbol) {
		return sym(pos, symbol);
	}

	private boolean sym(int i, String symbol) {
		Token token = token(i);
		return token != null && token.isSymbol(symbol);
	}

	private boolean identifierAt(int i) {
		Token token = token(i);
		return token != null && token.isIdentifier();
	}

	private boolean acceptWord(String word) {
		if (word(word)) {
			pos++;
			return true;
		}
		return false;
	}

	private void expectSymbol(String symbol) throws ParseException {
		if (sym(symbol)) {
			pos++;
		} else {
			error("'" + symbol + "' expected");
		}
	}

	private void skipToStatementEnd() {
		while (pos < tokens.size() && !sym(";")) {
			pos++;
		}
	}

	/** Name as the database stores it: quotes removed, unquoted words folded. */
	private String fold(Token token) {
		// Quoted names lose their outer quotes ('[' pairs with ']'), an unterminated one only its
		// opening character, and doubled quotes become one except in brackets: "a""b" gives a"b.
		if (token.kind == Token.Kind.QUOTED) {
			String text = token.text;
			char quote = text.charAt(0);
			String inner = text.length() >= 2 && text.charAt(text.length() - 1) == (quote == '[' ? ']' : quote)
					? text.substring(1, text.length() - 1)
					: text.substring(1);
			return quote == '[' ? inner : inner.replace("" + quote + quote, "" + quote);
		}
		switch (folding) {
		case UPPER:
			// Locale.ENGLISH keeps case mapping independent of the default locale, such as a
			// Turkish locale's dotted and dotless i.
			return token.text.toUpperCase(Locale.ENGLISH);
		case LOWER:
			return token.text.toLowerCase(Locale.ENGLISH);
		default:
			return token.text;
		}
	}

	private static String upper(String text) {
		return text.toUpperCase(Locale.ENGLISH);
	}

	/** Gives node the place of tokens from..to; nothing when that range is empty. */
	private void span(Node node, int from, int to) {
		// No-op for a null node or an empty or out-of-range range, which is how nodes that
		// consumed nothing keep -1; to is clamped to the last token.
		if (node == null || from < 0 || from > to || from >= tokens.size()) {
			return;
		}
		Token first = tokens.get(from);
		Token last = tokens.get(Math.min(to, tokens.size() - 1));
		// Offsets come from token start and end, lines and columns from the first token's begin
		// and the last token's end.
		node.setAbsoluteOffsetStart(first.start);
		node.setAbsoluteOffsetEnd(last.end);
		node.setBeginLine(first.beginLine);
		node.setBeginColumn(first.beginColumn);
		node.setEndLine(last.endLine);
		node.setEndColumn(last.endColumn);
	}

	private void error(String message) throws ParseException {
		Token token = token(pos);
		// The position is that of the current token, or -1 and -1 at the end of the text.
		ParseException exception = token == null ? new ParseException(message, -1, -1)
				: new ParseException(message, token.beginLine, token.beginColumn);
		if (!errorRecovery) {
			throw exception;
		}
		// With recovery on, error returns normally and the caller goes on at the same position.
		if (tracing) {
			LOG.log(Level.FINE, "recovered: " + exception.getMessage());
		}
	}

	private void trace(String rule) {
		// Does nothing unless tracing is on and FINE is loggable, so the message is not built
		// otherwise.
		if (tracing && LOG.isLoggable(Level.FINE)) {
			Token token = token(pos);
			LOG.fine("Call: " + rule + (token == null ? " at end" : " at line " + token.beginLine + ", column "
					+ token.beginColumn));
		}
	}
}
