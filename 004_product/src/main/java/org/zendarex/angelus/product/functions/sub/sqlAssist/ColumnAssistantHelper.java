/*
 * Finds which tables, with their aliases, schemas and column lists, apply to a caret position in
 * an SQL statement, so a column-completion popup can offer their columns. getColumnAssistantInfo
 * parses the text and hands the tree to an Oracle builder or a DB2 builder, chosen by parser type.
 * Each builder calls getClause to find the innermost clause holding the caret, then checks where
 * the caret sits inside that clause. For each clause kind it picks a table source: the enclosing
 * FROM clause, the DML target expression or the whole statement. It runs a table-info visitor over
 * that source and copies every TableInfo into a ColumnAssistantInfo. Positions are 1-based line
 * and column pairs, and getLineForJavaCC and getColumnforJavaCC build them from an editor offset.
 */
package org.zendarex.angelus.product.functions.sub.sqlAssist;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.product.functions.sub.sqlAssist.model.ColumnAssistantInfo;
import org.zendarex.sql.parser.sql.core.ast.AST;
import org.zendarex.sql.parser.sql.core.ast.DeleteStatement;
import org.zendarex.sql.parser.sql.core.ast.DmlTableExpressionClause;
import org.zendarex.sql.parser.sql.core.ast.FromClause;
import org.zendarex.sql.parser.sql.core.ast.GroupByClause;
import org.zendarex.sql.parser.sql.core.ast.InsertIntoClause;
import org.zendarex.sql.parser.sql.core.ast.JoinClause;
import org.zendarex.sql.parser.sql.core.ast.OrderByClause;
import org.zendarex.sql.parser.sql.core.ast.QueryBlock;
import org.zendarex.sql.parser.sql.core.ast.SelectClause;
import org.zendarex.sql.parser.sql.core.ast.SubQuery;
import org.zendarex.sql.parser.sql.core.ast.UpdateSetClause;
import org.zendarex.sql.parser.sql.core.ast.UpdateStatement;
import org.zendarex.sql.parser.sql.core.ast.WhereClause;
import org.zendarex.sql.parser.sql.core.ast.WithClause;
import org.zendarex.sql.parser.sql.core.ast.base.Clause;
import org.zendarex.sql.parser.sql.core.ast.base.Node;
import org.zendarex.sql.parser.sql.core.ast.db2.CorrelationClause;
import org.zendarex.sql.parser.sql.core.ast.db2.DeleteStatementDB2;
import org.zendarex.sql.parser.sql.core.ast.db2.HavingClause;
import org.zendarex.sql.parser.sql.core.ast.db2.InsertIntoClauseDB2;
import org.zendarex.sql.parser.sql.core.ast.db2.JoinedTable;
import org.zendarex.sql.parser.sql.core.ast.db2.Subselect;
import org.zendarex.sql.parser.sql.core.ast.db2.UpdateStatementDB2;
import org.zendarex.sql.parser.sql.core.ast.visitor.TableInfo;
import org.zendarex.sql.parser.sql.core.ast.visitor.TableInfoVisitor;
import org.zendarex.sql.parser.sql.core.ast.visitor.TableInfoVisitorDB2;
import org.zendarex.sql.parser.sql.core.base.ISQLParser;
import org.zendarex.sql.parser.sql.core.db2.SQLParserDB2;
import org.zendarex.sql.parser.sql.core.oracle.SQLParser;
import org.eclipse.swt.custom.StyledText;

/**
 * Holds only static methods and no fields, so separate calls share no state and need no setup
 * order.
 */
public class ColumnAssistantHelper {
    
    /**
     * Returns null in three cases: the parser is null, parsing or building throws, or the parser
     * is neither of the two handled types. The DB2 type is tested first, so a parser that is an
     * instance of both types takes the DB2 path. The line and column must be 1-based, as
     * getLineForJavaCC and getColumnforJavaCC produce them, because the clause positions they are
     * compared with use that form.
     */
    public static List<ColumnAssistantInfo> getColumnAssistantInfo(ISQLParser parser,
                                                                   String sqlStmt,
                                                                   int line,
                                                                   int column) {


        // Stays null unless one of the builders below assigns it. Callers must treat null as
        // "nothing to suggest".
        List<ColumnAssistantInfo> list = null;

        AST ast;

        if (parser != null) {
            try {
                // Any exception from parsing lands in the catch below, so a half-typed statement
                // that fails to parse gives null rather than an error.
                ast = parser.parse(sqlStmt);

                // Each parser is matched with the builder that knows its node types. An Oracle
                // tree given to the DB2 builder would never match its DB2-specific branches.
                if(parser instanceof SQLParserDB2) {
                    list = makeColumnAssistantInfoDB2(ast, line, column);
                }
                else
                if(parser instanceof SQLParser) {
                    list = makeColumnAssistantInfo(ast, line, column);
                }
                
            } catch (Exception e) {
                // The exception is only printed. The caller gets the same null result as when no
                // clause matched, and cannot tell the two apart.
                e.printStackTrace();
            }
        }

        // Either null or the list built by one builder, with entries in visitor order.
        return list;
    }
    
    /**
     * Builds suggestions for a tree from the Oracle-style parser. It finds the innermost clause at
     * the caret and runs the first matching clause-type branch. Some branches also test whether
     * the caret lies after a condition or expression start, or inside a column list. The result is
     * null when the tree is null, no clause contains the caret, the clause is a WITH clause, no
     * branch matches, or the position test fails. Otherwise it is a list with one entry per table
     * the visitor reported.
     */
    private static List<ColumnAssistantInfo> makeColumnAssistantInfo(AST ast,
                                                              int line,
                                                              int column){

        List<ColumnAssistantInfo> list = null;
        
        // A new visitor is made in every branch that runs, so table info from one source never
        // mixes with another.
        TableInfoVisitor visitor;

        if (ast != null) {
            // getClause returns either a Clause or null. A null result passes the cast and then
            // fails every instanceof test below, so the method returns null.
            Clause clause = (Clause) getClause(ast, line, column);

            // with_clause -no need to make column assistant.

            if (clause instanceof WithClause) {
                // A caret inside a WITH clause gets no suggestions at all. Here the result is
                // still null.
                return list;
            }

            // select_list

            if (clause instanceof SelectClause) {
                // Only a select list whose parent is a QueryBlock is handled. Its tables come from
                // the FROM clause of that same block, so a caret in "SELECT | FROM emp e" is
                // offered emp with alias e.
                if (clause.getParent() instanceof QueryBlock) {
                    FromClause fromClause = ((QueryBlock) clause
                            .getParent()).getFromClause();
                    // A query block without a FROM clause leaves the result null, not an empty
                    // list.
                    if (fromClause != null) {
                        visitor = new TableInfoVisitor();

                        fromClause.accept(visitor);

                        if (list == null) {
                            list = new ArrayList<ColumnAssistantInfo>();
                        }

                        // The visitor's collected tables are turned into entries one by one, in
                        // the order the visitor reports them.
                        List<TableInfo> tbInfos = visitor
                                .getTableInfoList();

                        if (tbInfos != null) {
                            for (int i = 0; i < tbInfos.size(); i++) {
                                ColumnAssistantInfo c_info = new ColumnAssistantInfo();

                                TableInfo t_info = tbInfos.get(i);

                                // The alias, schema, name and column list are carried over
                                // unchanged. The popup can then qualify a column either by alias
                                // or by schema and name.
                                c_info.setAlias(t_info.getAlias());
                                c_info.setSchema(t_info.getSchema());
                                c_info.setName(t_info.getName());
                                c_info.setColumnList(t_info.getColumns());

                                list.add(c_info);
                            }
                        }
                    }
                }
            }
            // from_clause
            else if (clause instanceof FromClause) {
                // The caret is inside the FROM clause itself but not inside any deeper clause that
                // getClause could have returned.
                FromClause fromClause = (FromClause) clause;

                // The children decide whether suggestions apply. A join child qualifies only when
                // the caret is past its condition start, and any other kind of child qualifies at
                // once.
                Node[] fromChildren = fromClause.getChildren();

                if (fromChildren != null) {
                    // The first qualifying child visits the whole FROM clause and appends its
                    // full table set. The loop then stops, so each table appears once.
                    for (int i = 0; list == null && i < fromChildren.length; i++) {

                        Node fromChild = fromChildren[i];

                        // A join child qualifies only when the caret is after the start of its
                        // join condition. For a condition starting at (3,10), the carets (3,11)
                        // and (4,1) pass, while (3,10) and (2,50) fail. A child that fails is
                        // skipped, and the loop moves on to the next child.
                        if (fromChild instanceof JoinClause) {
                            JoinClause joinClause = (JoinClause) fromChild;

                            int condBeginLine = joinClause.getCondBeginLine();
                            int condBeginColumn = joinClause
                                    .getCondBeginColumn();

                            // A value of -1 on either coordinate marks a join with no recorded
                            // condition. Such a join never qualifies here.
                            if (condBeginLine != -1
                                    && condBeginColumn != -1) {
                                if ((condBeginLine == line && condBeginColumn < column)
                                        || (condBeginLine < line)) {
                                    visitor = new TableInfoVisitor();

                                    // The visitor runs over the whole FROM clause, not only the
                                    // join, so tables listed before and after the join are all
                                    // offered.
                                    fromClause.accept(visitor);

                                    if (list == null) {
                                        list = new ArrayList<ColumnAssistantInfo>();
                                    }

                                    List<TableInfo> tbInfos = visitor
                                            .getTableInfoList();

                                    if (tbInfos != null) {
                                        for (int j = 0; j < tbInfos
                                                .size(); j++) {
                                            ColumnAssistantInfo c_info = new ColumnAssistantInfo();

                                            TableInfo t_info = tbInfos
                                                    .get(j);

                                            c_info.setAlias(t_info
                                                    .getAlias());
                                            c_info.setSchema(t_info
                                                    .getSchema());
                                            c_info.setName(t_info
                                                    .getName());
                                            c_info.setColumnList(t_info
                                                    .getColumns());

                                            list.add(c_info);
                                        }
                                    }
                                }
                            }
                        } else {
                            // Any child that is not a join makes the whole FROM clause qualify
                            // regardless of caret position. If the first child is a plain table
                            // reference, the loop ends after it.
                            visitor = new TableInfoVisitor();

                            fromClause.accept(visitor);

                            if (list == null) {
                                list = new ArrayList<ColumnAssistantInfo>();
                            }

                            List<TableInfo> tbInfos = visitor
                                    .getTableInfoList();

                            if (tbInfos != null) {
                                for (int j = 0; j < tbInfos.size(); j++) {
                                    ColumnAssistantInfo c_info = new ColumnAssistantInfo();

                                    TableInfo t_info = tbInfos.get(j);

                                    c_info.setAlias(t_info.getAlias());
                                    c_info.setSchema(t_info.getSchema());
                                    c_info.setName(t_info.getName());
                                    c_info.setColumnList(t_info
                                            .getColumns());

                                    list.add(c_info);
                                }
                            }
                        }
                    }
                }
            }
            // where_clause
            else if (clause instanceof WhereClause) {
                // A WHERE clause under a query block takes its tables from that block's FROM
                // clause, as the select-list branch does.
                if (clause.getParent() instanceof QueryBlock) {
                    FromClause fromClause = ((QueryBlock) clause
                            .getParent()).getFromClause();

                    if (fromClause != null) {
                        visitor = new TableInfoVisitor();

                        fromClause.accept(visitor);

                        if (list == null) {
                            list = new ArrayList<ColumnAssistantInfo>();
                        }

                        List<TableInfo> tbInfos = visitor
                                .getTableInfoList();

                        if (tbInfos != null) {
                            for (int i = 0; i < tbInfos.size(); i++) {
                                ColumnAssistantInfo c_info = new ColumnAssistantInfo();

                                TableInfo t_info = tbInfos.get(i);

                                c_info.setAlias(t_info.getAlias());
                                c_info.setSchema(t_info.getSchema());
                                c_info.setName(t_info.getName());
                                c_info.setColumnList(t_info.getColumns());

                                list.add(c_info);
                            }
                        }
                    }
                }
                // for delete or update statement
                else if ((clause.getParent() instanceof DeleteStatement)
                        || (clause.getParent() instanceof UpdateStatement)) {
                    // A WHERE clause of a DELETE or UPDATE has no FROM clause. Its single target
                    // table expression is the source instead, with the statement's alias taken as
                    // well.
                    DmlTableExpressionClause dmlTbExpCls = null;
                    String alias = null;

                    // delete statement

                    if (clause.getParent() instanceof DeleteStatement) {
                        dmlTbExpCls = ((DeleteStatement) clause
                                .getParent()).getDmlTableExpressionClause();
                        alias = ((DeleteStatement) clause.getParent())
                                .getAlias();
                    }
                    // update statement
                    else if (clause.getParent() instanceof UpdateStatement) {
                        dmlTbExpCls = ((UpdateStatement) clause
                                .getParent()).getDmlTableExpressionClause();
                        alias = ((UpdateStatement) clause.getParent())
                                .getAlias();
                    }

                    // A statement without a target table expression leaves the result null.
                    if (dmlTbExpCls != null) {
                        visitor = new TableInfoVisitor();

                        dmlTbExpCls.accept(visitor);

                        if (list == null) {
                            list = new ArrayList<ColumnAssistantInfo>();
                        }

                        List<TableInfo> tbInfos = visitor
                                .getTableInfoList();

                        if (tbInfos != null) {
                            for (int i = 0; i < tbInfos.size(); i++) {
                                ColumnAssistantInfo c_info = new ColumnAssistantInfo();

                                TableInfo t_info = tbInfos.get(i);

                                // A non-null statement alias replaces whatever alias the visitor
                                // reports, for every entry. If the statement alias is e and the
                                // visitor reports none, the entry's alias becomes e.
                                c_info.setAlias(alias != null ? alias
                                        : t_info.getAlias());
                                c_info.setSchema(t_info.getSchema());
                                c_info.setName(t_info.getName());
                                c_info.setColumnList(t_info.getColumns());

                                list.add(c_info);
                            }
                        }
                    }
                }
            }
            // group_by_clause
            else if (clause instanceof GroupByClause) {
                // Suggestions start only after the first grouping expression begins. The caret
                // just after GROUP BY, before that start, gets nothing.
                GroupByClause groupByClause = (GroupByClause) clause;

                int exprBeginLine = groupByClause.getExprBeginLine();
                int exprBeginColumn = groupByClause.getExprBeginColumn();

                // This is the same strict "after start" test as for joins. With a start of (5,10),
                // the caret (5,10) fails and (5,11) passes. There is no -1 check here.
                if ((exprBeginLine == line && exprBeginColumn < column)
                        || (exprBeginLine < line)) {
                    // Tables come from the FROM clause of the query block that owns the GROUP BY.
                    // Any other parent leaves the result null.
                    if (clause.getParent() instanceof QueryBlock) {
                        FromClause fromClause = ((QueryBlock) clause
                                .getParent()).getFromClause();

                        if (fromClause != null) {
                            visitor = new TableInfoVisitor();

                            fromClause.accept(visitor);

                            if (list == null) {
                                list = new ArrayList<ColumnAssistantInfo>();
                            }

                            List<TableInfo> tbInfos = visitor
                                    .getTableInfoList();

                            if (tbInfos != null) {
                                for (int i = 0; i < tbInfos.size(); i++) {
                                    ColumnAssistantInfo c_info = new ColumnAssistantInfo();

                                    TableInfo t_info = tbInfos.get(i);

                                    c_info.setAlias(t_info.getAlias());
                                    c_info.setSchema(t_info.getSchema());
                                    c_info.setName(t_info.getName());
                                    c_info.setColumnList(t_info
                                            .getColumns());

                                    list.add(c_info);
                                }
                            }
                        }
                    }
                }
            }
            // order_by_clause
            else if (clause instanceof OrderByClause) {
                // The ORDER BY branch uses the same strict after-start test on its first
                // expression as GROUP BY.
                OrderByClause orderByClause = (OrderByClause) clause;

                int exprBeginLine = orderByClause.getExprBeginLine();
                int exprBeginColumn = orderByClause.getExprBeginColumn();

                if ((exprBeginLine == line && exprBeginColumn < column)
                        || (exprBeginLine < line)) {
                    // Only an ORDER BY whose parent is a SubQuery is handled, and its tables come
                    // from every QueryBlock child. When the subquery joins two blocks, the tables
                    // of both are appended in child order. A table used in both blocks then gives
                    // two entries.
                    if (clause.getParent() instanceof SubQuery) {
                        SubQuery subQuery = (SubQuery) clause.getParent();

                        Node[] subQueryChildren = subQuery.getChildren();

                        // Children that are not query blocks are ignored. Only QueryBlock children
                        // contribute FROM clauses.
                        for (int i = 0; i < subQueryChildren.length; i++) {
                            Node subQueryChild = subQueryChildren[i];

                            if (subQueryChild instanceof QueryBlock) {
                                FromClause fromClause = ((QueryBlock) subQueryChild)
                                        .getFromClause();

                                if (fromClause != null) {
                                    visitor = new TableInfoVisitor();

                                    fromClause.accept(visitor);

                                    if (list == null) {
                                        list = new ArrayList<ColumnAssistantInfo>();
                                    }

                                    List<TableInfo> tbInfos = visitor
                                            .getTableInfoList();

                                    if (tbInfos != null) {
                                        for (int j = 0; j < tbInfos
                                                .size(); j++) {
                                            ColumnAssistantInfo c_info = new ColumnAssistantInfo();

                                            TableInfo t_info = tbInfos
                                                    .get(j);

                                            c_info.setAlias(t_info
                                                    .getAlias());
                                            c_info.setSchema(t_info
                                                    .getSchema());
                                            c_info.setName(t_info
                                                    .getName());
                                            c_info
                                                    .setColumnList(t_info
                                                            .getColumns());

                                            list.add(c_info);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // insert_into_clause
            else if (clause instanceof InsertIntoClause) {
                // Suggestions appear only while the caret lies inside the column list of the
                // INSERT target.
                InsertIntoClause instIntoClause = (InsertIntoClause) clause;

                int colListBeginColumn = instIntoClause
                        .getColListBeginColumn();
                int colListBeginLine = instIntoClause.getColListBeginLine();
                int colListEndColumn = instIntoClause
                        .getColListEndColumn();
                int colListEndLine = instIntoClause.getColListEndLine();

                // The caret must be past the start of the column list on its first line, or on a
                // later line. It must also not be past the end: on an earlier line than the end
                // line, or on the end line at or before the end column.
                // For a list from (2,5) to (4,8): (2,6), (3,40) and (4,8) pass, and (4,9) fails.
                if (((colListBeginLine == line && colListBeginColumn < column)
                        || colListBeginLine < line)
                        && (colListEndLine > line
                                || (colListEndLine == line && colListEndColumn >= column))) {
                    // The tables come from the insert's own target expression, not from any SELECT
                    // that supplies the rows.
                    DmlTableExpressionClause dmlTbExpCls = instIntoClause
                            .getDmlTableExpressionClause();

                    if (dmlTbExpCls != null) {
                        // The target expression is visited alone, so in the usual case the list
                        // holds just the table being inserted into.
                        visitor = new TableInfoVisitor();

                        dmlTbExpCls.accept(visitor);

                        if (list == null) {
                            list = new ArrayList<ColumnAssistantInfo>();
                        }

                        List<TableInfo> tbInfos = visitor
                                .getTableInfoList();

                        if (tbInfos != null) {
                            for (int i = 0; i < tbInfos.size(); i++) {
                                ColumnAssistantInfo c_info = new ColumnAssistantInfo();

                                TableInfo t_info = tbInfos.get(i);

                                c_info.setAlias(t_info.getAlias());
                                c_info.setSchema(t_info.getSchema());
                                c_info.setName(t_info.getName());
                                c_info.setColumnList(t_info.getColumns());

                                list.add(c_info);
                            }
                        }
                    }
                }
            }

            // update_set_clause
            else if (clause instanceof UpdateSetClause) {
                // The UPDATE SET branch applies the same inside-the-column-list window as INSERT,
                // from a strictly later start to an inclusive end.
                UpdateSetClause updtSetClause = (UpdateSetClause) clause;

                int colListBeginColumn = updtSetClause
                        .getColListBeginColumn();
                int colListBeginLine = updtSetClause.getColListBeginLine();
                int colListEndColumn = updtSetClause.getColListEndColumn();
                int colListEndLine = updtSetClause.getColListEndLine();

                if (((colListBeginLine == line && colListBeginColumn < column) || colListBeginLine < line)
                        && (colListEndLine > line || (colListEndLine == line && colListEndColumn >= column))) {
                    // Only a SET clause whose parent is an UpdateStatement is handled. Its target
                    // table and alias are read from that statement.
                    if (updtSetClause.getParent() != null) {
                        if (updtSetClause.getParent() instanceof UpdateStatement) {
                            DmlTableExpressionClause dmlTbExpCls = ((UpdateStatement) updtSetClause
                                    .getParent()).getDmlTableExpressionClause();

                            String alias = ((UpdateStatement) updtSetClause
                                    .getParent()).getAlias();

                            if (dmlTbExpCls != null) {
                                visitor = new TableInfoVisitor();

                                dmlTbExpCls.accept(visitor);

                                if (list == null) {
                                    list = new ArrayList<ColumnAssistantInfo>();
                                }

                                List<TableInfo> tbInfos = visitor
                                        .getTableInfoList();

                                if (tbInfos != null) {
                                    for (int i = 0; i < tbInfos
                                            .size(); i++) {
                                        ColumnAssistantInfo c_info = new ColumnAssistantInfo();

                                        TableInfo t_info = tbInfos
                                                .get(i);

                                        // As in the WHERE branch for UPDATE, the statement alias
                                        // takes priority over the visitor's alias for each entry.
                                        c_info.setAlias(alias != null ? alias
                                                : t_info.getAlias());
                                        c_info.setSchema(t_info
                                                .getSchema());
                                        c_info.setName(t_info.getName());
                                        c_info.setColumnList(t_info
                                                .getColumns());

                                        list.add(c_info);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // join_clause, natural_join_clause

            else if (clause instanceof JoinClause) {
                // The caret is inside a join clause itself, which is reached when getClause
                // returns the join rather than its parent FROM clause.
                JoinClause joinClause = (JoinClause) clause;

                int condBeginLine = joinClause.getCondBeginLine();
                int condBeginColumn = joinClause.getCondBeginColumn();

                // A join with no recorded condition start, marked by -1, gives no suggestions. The
                // result stays null.
                if (condBeginLine != -1 && condBeginColumn != -1) {
                    if ((condBeginLine == line && condBeginColumn < column)
                            || (condBeginLine < line)) {
                        // The join's parent FROM clause is visited as a whole, so tables on both
                        // sides of the join and any other FROM entries are all offered.
                        if (joinClause.getParent() instanceof FromClause) {
                            FromClause fromClause = (FromClause) joinClause
                                    .getParent();

                            if (fromClause != null) {
                                visitor = new TableInfoVisitor();

                                fromClause.accept(visitor);

                                if (list == null) {
                                    list = new ArrayList<ColumnAssistantInfo>();
                                }

                                List<TableInfo> tbInfos = visitor
                                        .getTableInfoList();

                                if (tbInfos != null) {
                                    for (int i = 0; i < tbInfos.size(); i++) {
                                        ColumnAssistantInfo c_info = new ColumnAssistantInfo();

                                        TableInfo t_info = tbInfos.get(i);

                                        c_info.setAlias(t_info.getAlias());
                                        c_info.setSchema(t_info.getSchema());
                                        c_info.setName(t_info.getName());
                                        c_info.setColumnList(t_info
                                                .getColumns());

                                        list.add(c_info);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The result is null when no branch built a list. It is a possibly empty list when a
        // source was visited.
        return list;
    }
    
    /**
     * Builds suggestions for a tree from the DB2 parser, following the Oracle builder with DB2
     * node types: Subselect takes the place of QueryBlock and JoinedTable the place of JoinClause.
     * There are several differences. In FROM, only join children can qualify. WHERE under UPDATE
     * or DELETE visits the whole statement. HAVING gets its own branch. ORDER BY expects a
     * Subselect parent. INSERT visits the insert clause itself. UPDATE SET takes its alias from
     * the correlation clause. There is no branch for a caret inside a join clause itself.
     */
    private static List<ColumnAssistantInfo> makeColumnAssistantInfoDB2(AST ast,
                                                              int line,
                                                              int column){

        List<ColumnAssistantInfo> list = null;
        
        // The DB2 visitor is used throughout because it handles the DB2 node types.
        TableInfoVisitorDB2 visitor;

        if (ast != null) {
            // The innermost clause is found the same way as on the Oracle path. A null result
            // matches no branch, and the result stays null.
            Clause clause = (Clause) getClause(ast, line, column);

            // with_clause -no need to make column assistant.

            if (clause instanceof WithClause) {
                // As on the Oracle path, a WITH clause gets no suggestions and the result stays
                // null.
                return list;
            }

            // select_list

            if (clause instanceof SelectClause) {
                // A select list whose parent is a Subselect takes its tables from that subselect's
                // FROM clause.
                if (clause.getParent() instanceof Subselect) {
                    FromClause fromClause = ((Subselect) clause
                            .getParent()).getFromClause();
                    if (fromClause != null) {
                        visitor = new TableInfoVisitorDB2();

                        fromClause.accept(visitor);

                        if (list == null) {
                            list = new ArrayList<ColumnAssistantInfo>();
                        }

                        List<TableInfo> tbInfos = visitor
                                .getTableInfoList();

                        if (tbInfos != null) {
                            for (int i = 0; i < tbInfos.size(); i++) {
                                ColumnAssistantInfo c_info = new ColumnAssistantInfo();

                                TableInfo t_info = tbInfos.get(i);

                                c_info.setAlias(t_info.getAlias());
                                c_info.setSchema(t_info.getSchema());
                                c_info.setName(t_info.getName());
                                c_info.setColumnList(t_info.getColumns());

                                list.add(c_info);
                            }
                        }
                    }
                }
            }
            // from_clause
            else if (clause instanceof FromClause) {
                // The DB2 FROM branch handles a caret inside the FROM clause itself.
                FromClause fromClause = (FromClause) clause;

                Node[] fromChildren = fromClause.getChildren();

                if (fromChildren != null) {
                    // Unlike the Oracle path, this loop has no case for children other than joins.
                    // A FROM clause of plain table references never yields suggestions here, and
                    // the result stays null.
                    for (int i = 0; list == null && i < fromChildren.length; i++) {

                        Node fromChild = fromChildren[i];

                        if (fromChild instanceof JoinedTable) {
                            JoinedTable joinClause = (JoinedTable) fromChild;

                            int condBeginLine = joinClause.getCondBeginLine();
                            int condBeginColumn = joinClause
                                    .getCondBeginColumn();

                            // The guard and the strict "after start" test match the Oracle join
                            // handling. Only the first qualifying join appends the tables.
                            if (condBeginLine != -1
                                    && condBeginColumn != -1) {
                                if ((condBeginLine == line && condBeginColumn < column)
                                        || (condBeginLine < line)) {
                                    visitor = new TableInfoVisitorDB2();

                                    // The whole FROM clause is visited once the first join
                                    // qualifies. The loop guard then stops any further appends.
                                    fromClause.accept(visitor);

                                    if (list == null) {
                                        list = new ArrayList<ColumnAssistantInfo>();
                                    }

                                    List<TableInfo> tbInfos = visitor
                                            .getTableInfoList();

                                    if (tbInfos != null) {
                                        for (int j = 0; j < tbInfos
                                                .size(); j++) {
                                            ColumnAssistantInfo c_info = new ColumnAssistantInfo();

                                            TableInfo t_info = tbInfos
                                                    .get(j);

                                            c_info.setAlias(t_info
                                                    .getAlias());
                                            c_info.setSchema(t_info
                                                    .getSchema());
                                            c_info.setName(t_info
                                                    .getName());
                                            c_info.setColumnList(t_info
                                                    .getColumns());

                                            list.add(c_info);
                                        }
                                    }
                                }
                            }
                        } 
                    }
                }
            }
            // where_clause
            else if (clause instanceof WhereClause) {
                // A WHERE clause in a subselect uses that subselect's FROM clause, as on the
                // Oracle path.
                if (clause.getParent() instanceof Subselect) {
                    FromClause fromClause = ((Subselect) clause
                            .getParent()).getFromClause();

                    if (fromClause != null) {
                        visitor = new TableInfoVisitorDB2();

                        fromClause.accept(visitor);

                        if (list == null) {
                            list = new ArrayList<ColumnAssistantInfo>();
                        }

                        List<TableInfo> tbInfos = visitor
                                .getTableInfoList();

                        if (tbInfos != null) {
                            for (int i = 0; i < tbInfos.size(); i++) {
                                ColumnAssistantInfo c_info = new ColumnAssistantInfo();

                                TableInfo t_info = tbInfos.get(i);

                                c_info.setAlias(t_info.getAlias());
                                c_info.setSchema(t_info.getSchema());
                                c_info.setName(t_info.getName());
                                c_info.setColumnList(t_info.getColumns());

                                list.add(c_info);
                            }
                        }
                    }
                }
                // for update statement
                else if (clause.getParent() instanceof UpdateStatementDB2){
                    // For an UPDATE, the visitor runs over the whole statement rather than a
                    // single target expression. The list holds every table the DB2 visitor gathers
                    // from that subtree, with their own aliases.
                    UpdateStatementDB2 updateStmt = (UpdateStatementDB2)clause.getParent();

                    visitor = new TableInfoVisitorDB2();
                    
                    updateStmt.accept(visitor);

                    if (list == null) {
                        list = new ArrayList<ColumnAssistantInfo>();
                    }

                    List<TableInfo> tbInfos = visitor.getTableInfoList();

                    if (tbInfos != null) {
                        if (tbInfos != null) {
                            for (int i = 0; i < tbInfos.size(); i++) {
                                ColumnAssistantInfo c_info = new ColumnAssistantInfo();

                                TableInfo t_info = tbInfos.get(i);

                                c_info.setAlias(t_info.getAlias());
                                c_info.setSchema(t_info.getSchema());
                                c_info.setName(t_info.getName());
                                c_info.setColumnList(t_info.getColumns());

                                list.add(c_info);
                            }
                        }
                    }
                }
                // for delete statement
                else if (clause.getParent() instanceof DeleteStatementDB2) {
                    // DELETE is handled like UPDATE: the whole statement is visited, and the
                    // visitor's own aliases are used without any statement-level override.
                    DeleteStatementDB2 deleteStmt = (DeleteStatementDB2)clause.getParent();
                    
                    visitor = new TableInfoVisitorDB2();
                    
                    deleteStmt.accept(visitor);

                    if (list == null) {
                        list = new ArrayList<ColumnAssistantInfo>();
                    }

                    List<TableInfo> tbInfos = visitor.getTableInfoList();

                    if (tbInfos != null) {
                        if (tbInfos != null) {
                            for (int i = 0; i < tbInfos.size(); i++) {
                                ColumnAssistantInfo c_info = new ColumnAssistantInfo();

                                TableInfo t_info = tbInfos.get(i);

                                c_info.setAlias(t_info.getAlias());
                                c_info.setSchema(t_info.getSchema());
                                c_info.setName(t_info.getName());
                                c_info.setColumnList(t_info.getColumns());

                                list.add(c_info);
                            }
                        }
                    }
                }
            }
            // group_by_clause
            else if (clause instanceof GroupByClause) {
                GroupByClause groupByClause = (GroupByClause) clause;

                int exprBeginLine = groupByClause.getExprBeginLine();
                int exprBeginColumn = groupByClause.getExprBeginColumn();

                // The GROUP BY branch uses the same strict after-start test on its first
                // expression as the Oracle path.
                if ((exprBeginLine == line && exprBeginColumn < column)
                        || (exprBeginLine < line)) {
                    // Only a GROUP BY whose parent is a Subselect gets tables, taken from that
                    // subselect's FROM clause.
                    if (clause.getParent() instanceof Subselect) {
                        FromClause fromClause = ((Subselect) clause
                                .getParent()).getFromClause();

                        if (fromClause != null) {
                            visitor = new TableInfoVisitorDB2();

                            fromClause.accept(visitor);

                            if (list == null) {
                                list = new ArrayList<ColumnAssistantInfo>();
                            }

                            List<TableInfo> tbInfos = visitor
                                    .getTableInfoList();

                            if (tbInfos != null) {
                                for (int i = 0; i < tbInfos.size(); i++) {
                                    ColumnAssistantInfo c_info = new ColumnAssistantInfo();

                                    TableInfo t_info = tbInfos.get(i);

                                    c_info.setAlias(t_info.getAlias());
                                    c_info.setSchema(t_info.getSchema());
                                    c_info.setName(t_info.getName());
                                    c_info.setColumnList(t_info
                                            .getColumns());

                                    list.add(c_info);
                                }
                            }
                        }
                    }
                }
            }
            //having clause
            else if (clause instanceof HavingClause) {
                // The HAVING branch has no caret-position test. Its parent is cast to Subselect
                // directly, so it relies on a HAVING clause always sitting under a Subselect. A
                // different parent throws ClassCastException, which getColumnAssistantInfo
                // catches, returning null.
                FromClause fromClause = ((Subselect) clause.getParent()).getFromClause();
                
                // A subselect with no FROM clause leaves the result null.
                if (fromClause != null) {
                    visitor = new TableInfoVisitorDB2();

                    fromClause.accept(visitor);

                    if (list == null) {
                        list = new ArrayList<ColumnAssistantInfo>();
                    }

                    List<TableInfo> tbInfos = visitor
                            .getTableInfoList();

                    if (tbInfos != null) {
                        for (int i = 0; i < tbInfos.size(); i++) {
                            ColumnAssistantInfo c_info = new ColumnAssistantInfo();

                            TableInfo t_info = tbInfos.get(i);

                            c_info.setAlias(t_info.getAlias());
                            c_info.setSchema(t_info.getSchema());
                            c_info.setName(t_info.getName());
                            c_info.setColumnList(t_info.getColumns());

                            list.add(c_info);
                        }
                    }
                }
            }
            //order by clause
            else if (clause instanceof OrderByClause) {
                OrderByClause orderByClause = (OrderByClause) clause;

                int exprBeginLine = orderByClause.getExprBeginLine();
                int exprBeginColumn = orderByClause.getExprBeginColumn();

                // The ORDER BY branch applies the same after-start test as GROUP BY. With a first
                // expression at (7,12), the caret (7,13) passes and (7,12) fails.
                if ((exprBeginLine == line && exprBeginColumn < column)
                        || (exprBeginLine < line)) {
                    // On DB2, ORDER BY tables come from the single parent Subselect's FROM clause.
                    // This differs from the Oracle path, which collects from every QueryBlock
                    // under a SubQuery.
                    if (clause.getParent() instanceof Subselect) {
                        FromClause fromClause = ((Subselect) clause
                                .getParent()).getFromClause();

                        if (fromClause != null) {
                            visitor = new TableInfoVisitorDB2();

                            fromClause.accept(visitor);

                            if (list == null) {
                                list = new ArrayList<ColumnAssistantInfo>();
                            }

                            List<TableInfo> tbInfos = visitor
                                    .getTableInfoList();

                            if (tbInfos != null) {
                                for (int i = 0; i < tbInfos.size(); i++) {
                                    ColumnAssistantInfo c_info = new ColumnAssistantInfo();

                                    TableInfo t_info = tbInfos.get(i);

                                    c_info.setAlias(t_info.getAlias());
                                    c_info.setSchema(t_info.getSchema());
                                    c_info.setName(t_info.getName());
                                    c_info.setColumnList(t_info
                                            .getColumns());

                                    list.add(c_info);
                                }
                            }
                        }
                    }
                }
            }
            // insert_into_clause
            else if (clause instanceof InsertIntoClauseDB2) {
                // The DB2 insert uses the same column-list window as the Oracle insert: the start
                // is exclusive and the end inclusive.
                InsertIntoClauseDB2 instIntoClause = (InsertIntoClauseDB2) clause;

                int colListBeginColumn = instIntoClause
                        .getColListBeginColumn();
                int colListBeginLine = instIntoClause.getColListBeginLine();
                int colListEndColumn = instIntoClause
                        .getColListEndColumn();
                int colListEndLine = instIntoClause.getColListEndLine();

                if (((colListBeginLine == line && colListBeginColumn < column)
                        || colListBeginLine < line)
                        && (colListEndLine > line
                                || (colListEndLine == line && colListEndColumn >= column))) {
                    
                    visitor = new TableInfoVisitorDB2();
                
                    // The insert clause itself is visited here, whereas the Oracle path visits
                    // only its target expression. The entries are whatever tables the DB2 visitor
                    // finds inside the clause.
                    instIntoClause.accept(visitor);
                        
                    if (list == null) {
                       list = new ArrayList<ColumnAssistantInfo>();
                    }

                    List<TableInfo> tbInfos = visitor.getTableInfoList();

                    if (tbInfos != null) {
                        for (int i = 0; i < tbInfos.size(); i++) {
                            ColumnAssistantInfo c_info = new ColumnAssistantInfo();

                            TableInfo t_info = tbInfos.get(i);

                            c_info.setAlias(t_info.getAlias());
                            c_info.setSchema(t_info.getSchema());
                            c_info.setName(t_info.getName());
                            c_info.setColumnList(t_info.getColumns());

                            list.add(c_info);
                        }
                    }
                }
            }

            // update_set_clause
            else if (clause instanceof UpdateSetClause) {
                // The UPDATE SET branch applies the same column-list window as INSERT before any
                // visiting.
                UpdateSetClause updtSetClause = (UpdateSetClause) clause;

                int colListBeginColumn = updtSetClause
                        .getColListBeginColumn();
                int colListBeginLine = updtSetClause.getColListBeginLine();
                int colListEndColumn = updtSetClause.getColListEndColumn();
                int colListEndLine = updtSetClause.getColListEndLine();

                if (((colListBeginLine == line && colListBeginColumn < column) || colListBeginLine < line)
                        && (colListEndLine > line || (colListEndLine == line && colListEndColumn >= column))) {
                    if (updtSetClause.getParent() != null) {
                        // Only a SET clause directly under an UpdateStatementDB2 is handled. Any
                        // other parent leaves the result null.
                        if (updtSetClause.getParent() instanceof UpdateStatementDB2) {
                            
                            UpdateStatementDB2 updateStmt = (UpdateStatementDB2)updtSetClause.getParent();
                            
                            // The alias comes from the statement's correlation clause, and
                            // getAlias is called on it without a null check. A qualifying SET
                            // clause is expected to belong to a statement that has one; otherwise
                            // the exception is caught in getColumnAssistantInfo, which returns
                            // null.
                            CorrelationClause corrRelClause = updateStmt.getCorrelationClause();
                            
                            visitor = new TableInfoVisitorDB2();
                            
                            // The whole UPDATE statement is visited, as in the DB2 WHERE branch
                            // for UPDATE.
                            updateStmt.accept(visitor);

                            String alias = corrRelClause.getAlias();

                            if (list == null) {
                                list = new ArrayList<ColumnAssistantInfo>();
                            }

                            List<TableInfo> tbInfos = visitor.getTableInfoList();

                            if (tbInfos != null) {
                                if (tbInfos != null) {
                                    for (int i = 0; i < tbInfos.size(); i++) {
                                        ColumnAssistantInfo c_info = new ColumnAssistantInfo();

                                        TableInfo t_info = tbInfos.get(i);

                                        // A non-null correlation alias replaces the visitor's
                                        // alias for every entry, even when the visitor reports
                                        // more than one table.
                                        c_info.setAlias(alias != null ? alias : t_info.getAlias());
                                        c_info.setSchema(t_info.getSchema());
                                        c_info.setName(t_info.getName());
                                        c_info.setColumnList(t_info.getColumns());

                                        list.add(c_info);
                                    }
                                }
                            }
                        }
                    }
                }
            }
           
        }

        // The DB2 builder has the same result rules as the Oracle one: null when nothing matched,
        // otherwise a list in visitor order.
        return list;
    }
    
    // Finds the deepest clause containing the given position, searching children first.
    private static Node getClause(Node node, int line, int column) {

        // The result starts null and stays null unless this node or a descendant is a clause that
        // contains the position.
        Node n = null;
        Clause clause = null;

        if (node != null) {
            
            if (node instanceof Clause) {
                // The node is only a fallback candidate. Children are searched whether or not the
                // node contains the position, and a clause found among them replaces it.
                if (((Clause) node).contain(line, column)) {
                    clause = (Clause) node;
                }
            }

            // Leaf nodes end the descent. Only inner nodes are searched for deeper clauses.
            if (!node.isLeaf()) {
                Node[] children = node.getChildren();

                if (children != null) {
                    for (int i = 0; i < children.length; i++) {

                        // The recursion returns a Clause or null, so instanceof here acts as a
                        // "found" test.
                        Node findNode = getClause(children[i], line, column);

                        if (findNode instanceof Clause) {
                            clause = (Clause) findNode;
                            // The first child, in child order, whose subtree holds a containing
                            // clause wins. Later siblings are not searched, even if they also
                            // contain the position.
                            break;
                        }

                    }
                }
            }

            // The result is the deepest containing clause along the first matching path, this node
            // if it contains the position and no child does, or null.
            n = clause;
        }

        return n;
    }
    
    /**
     * Turns a character offset in the editor into the 1-based line number the parser's positions
     * use. An offset on the editor's third line, index 2, gives 3.
     */
    public static int getLineForJavaCC(StyledText styledText, int offset) {
        int line = -1;

        // The editor content's getLineAtOffset returns a 0-based line index for the offset.
        line = styledText.getContent().getLineAtOffset(offset);

        // the parser counts lines from 1, the editor from 0.

        line = line + 1;

        // The result is at least 1 for any offset the editor accepts.
        return line;
    }
    
    public static int getColumnforJavaCC(StyledText styledText, int line, int offset) {
        int column = -1;

        // getOffsetAtLine gives the offset of the first character of that line.
        int offsetAtLine = styledText.getOffsetAtLine(line);

        // The difference counts characters from the line start, with a tab counting as one. Adding
        // 1 makes the first character column 1.
        column = offset - offsetAtLine + 1;

        // The column is 1-based when the offset lies on the given line, and can be zero or
        // negative if it lies on an earlier line.
        return column;
    }
    
}
