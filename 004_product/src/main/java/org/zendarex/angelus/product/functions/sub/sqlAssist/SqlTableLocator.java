/*
 * Parses SQL text with the given parser and finds the tables whose columns can be offered at a
 * cursor position given as a 1-based line and column. The shared findClauseAt step picks the
 * deepest clause whose range holds the cursor. An Oracle or a DB2 dispatcher then checks that
 * clause's type and its parent to choose a table source: the enclosing FROM clause, the DML target
 * expression, or the whole statement. It runs a table-info visitor over that source and copies
 * each table's alias, schema, name and columns into an AssistInfo. The two offset helpers turn a
 * StyledText offset into the line and column that findTablesAt expects.
 */
package org.zendarex.angelus.product.functions.sub.sqlAssist;

import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.product.functions.sub.sqlAssist.model.AssistInfo;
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
 * 解析SQL代码，找出光标所在子句中可用的表
 */
public class SqlTableLocator {
	
	/**
	 * 找出指定位置的表
	 * @param parser 解析器（必须是Oracle或者Db2的解析器）
	 * @param code  代码
	 * @param line  光标所在行（从1开始）
	 * @param column 光标所在列（从1开始）
	 * @return 光标所在位置的表
	 */
	public static List<AssistInfo> findTablesAt(ISQLParser parser,
			String code, int line, int column) {
		// This stays null unless a branch fills it. Callers get null when there is no parser,
		// parsing throws, the parser is neither type checked below, or the cursor's clause matches
		// no branch.
		List<AssistInfo> tables = null;
		
		if (parser != null) {
			try {
				// Any exception from parsing or from the dispatch below is printed and swallowed.
				// Because tables is assigned only when the dispatch returns, a failure anywhere
				// gives a null result.
				AST ast = parser.parse(code);
				// SQLParserDB2 is tested first, so a DB2 parser never reaches the Oracle branch
				// even if it also matched SQLParser.
				if (parser instanceof SQLParserDB2) {
					tables = findDb2TablesAt(ast, line, column);
				} else if (parser instanceof SQLParser) {
					tables = findOracleTablesAt(ast, line, column);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return tables;
	}
	
	/**
	 * 找出指定位置的表（Oracle）
	 * @param ast 语法树
	 * @param line 光标所在行（从1开始）
	 * @param column 光标所在列（从1开始）
	 * @return 光标所在位置的表
	 */
	private static List<AssistInfo> findOracleTablesAt(AST ast, int line, int column) {
		
		// Each branch below creates the list before it reads the visitor output. A matched branch
		// whose visitor finds nothing therefore returns an empty list, while an unmatched clause
		// returns null.
		List<AssistInfo> tables = null;
		
		if (ast != null) {
			// findClauseAt returns only a Clause or null, so the cast cannot fail. With null, no
			// instanceof test matches and null is returned. A cursor inside a WITH clause hits the
			// empty first branch and also yields null.
			Clause clause = (Clause)findClauseAt(ast, line, column);
			
			// with子句中不查找表
			if (clause instanceof WithClause) {
			} else if (clause instanceof SelectClause) { // select列表
				// Select-list items refer to tables named later in the same query block, so the
				// tables come from the sibling FROM clause of the parent QueryBlock. Any other
				// parent gives null.
				if (clause.getParent() instanceof QueryBlock) {
					FromClause from = ((QueryBlock)clause.getParent()).getFromClause();
					if (from != null) {
						// A new visitor is built for each collection because it gathers the table
						// list it later returns.
						TableInfoVisitor visitor = new TableInfoVisitor();
						from.accept(visitor);

						if (tables == null) {
							tables = new ArrayList<AssistInfo>();
						}
						
						List<TableInfo> infoList = visitor.getTableInfoList();
						if (infoList != null) {
							for (int i = 0; i < infoList.size(); i++) {
								AssistInfo assistInfo = new AssistInfo();
								TableInfo info = infoList.get(i);
								// The table alias is stored as the remark, so a completion can
								// show or match "e" for "emp e".
								assistInfo.setRemark(info.getAlias());
								assistInfo.setSchemaName(info.getSchema());
								assistInfo.setTableName(info.getName());
								assistInfo.setColumns(info.getColumns());

								tables.add(assistInfo);
							}
						}
					}
				}
			} else if (clause instanceof FromClause) { // from子句
				FromClause from = (FromClause)clause;
				// Each child of the FROM clause is checked on its own. A JoinClause adds tables
				// only once the cursor is past the start of its ON condition; any other child adds
				// them at once. Each qualifying child visits the whole FROM again, so the tables
				// are appended once per qualifying child.
				Node[] children = from.getChildren();
				if (children != null) {
					for (int i = 0; i < children.length; i++) {
						Node node = children[i];
						// 查找到包含光标的join条件
						if (node instanceof JoinClause){
							JoinClause joinClause = (JoinClause)node;
							int beginLine = joinClause.getCondBeginLine();
							int beginColumn = joinClause.getCondBeginColumn();
							// A value of -1 on either coordinate means no condition position was
							// recorded, and that join adds nothing.
							if (beginLine != -1 && beginColumn != -1) {
								// "Past the condition start" means the same line with a strictly
								// greater column, or any later line. With the condition at (3,10),
								// the cursor at (3,12) or (4,1) qualifies and (3,10) does not.
								if (beginLine == line && beginColumn < column 
										|| beginLine < line) {
									TableInfoVisitor visitor = new TableInfoVisitor();
									from.accept(visitor);
									
									if (tables == null) {
										tables = new ArrayList<AssistInfo>();
									}
									List<TableInfo> infoList = visitor.getTableInfoList();
									if (infoList != null) {
										for (int j = 0; j < infoList.size(); j++) {
											AssistInfo assistInfo = new AssistInfo();
											TableInfo info = infoList.get(j);
											assistInfo.setRemark(info.getAlias());
											assistInfo.setSchemaName(info.getSchema());
											assistInfo.setTableName(info.getName());
											assistInfo.setColumns(info.getColumns());
											tables.add(assistInfo);
										}
									}
								}
							}
						} else {
							TableInfoVisitor visitor = new TableInfoVisitor();
							from.accept(visitor);

							if (tables == null) {
								tables = new ArrayList<AssistInfo>();
							}
							
							List<TableInfo> infoList = visitor.getTableInfoList();
							if (infoList != null) {
								for (int j = 0; j < infoList.size(); j++) {
									AssistInfo assistInfo = new AssistInfo();
									TableInfo info = infoList.get(j);
									assistInfo.setRemark(info.getAlias());
									assistInfo.setSchemaName(info.getSchema());
									assistInfo.setTableName(info.getName());
									assistInfo.setColumns(info.getColumns());
									tables.add(assistInfo);
								}
							}
						}
					}
				}
			} else if (clause instanceof WhereClause) {
				// For WHERE, the source depends on the parent. In a query block it is the sibling
				// FROM. In DELETE or UPDATE it is the statement's target table expression.
				if (clause.getParent() instanceof QueryBlock) {
					FromClause from = ((QueryBlock)clause.getParent()).getFromClause();
					if (from != null) {
						TableInfoVisitor visitor = new TableInfoVisitor();
						from.accept(visitor);
						
						if (tables == null) {
							tables = new ArrayList<AssistInfo>();
						}
						
						List<TableInfo> infoList = visitor.getTableInfoList();
						
						if (infoList != null) {
							for (int i = 0; i < infoList.size(); i++) {
								AssistInfo assistInfo = new AssistInfo();
								TableInfo info = infoList.get(i);
								assistInfo.setRemark(info.getAlias());
								assistInfo.setSchemaName(info.getSchema());
								assistInfo.setTableName(info.getName());
								assistInfo.setColumns(info.getColumns());

								tables.add(assistInfo);
							}
						}
					}
				} else if (clause.getParent() instanceof DeleteStatement 
						|| clause.getParent() instanceof UpdateStatement) {
					
					DmlTableExpressionClause dmlTableExpressionClause = null;
					// The statement-level alias is read here so it can replace each table's own
					// alias in the remark below.
					String correalationName = null;
					
					if (clause.getParent() instanceof DeleteStatement) {
						dmlTableExpressionClause = ((DeleteStatement)clause.getParent()).getDmlTableExpressionClause();
						correalationName = ((DeleteStatement)clause.getParent()).getAlias();
					} else if (clause.getParent() instanceof UpdateStatement) {
						dmlTableExpressionClause = ((UpdateStatement)clause.getParent()).getDmlTableExpressionClause();
						correalationName = ((UpdateStatement)clause.getParent()).getAlias();
					}
					
					if (dmlTableExpressionClause != null) {
						TableInfoVisitor visitor = new TableInfoVisitor();
						dmlTableExpressionClause.accept(visitor);
						
						if (tables == null) {
							tables = new ArrayList<AssistInfo>();
						}
						
						List<TableInfo> infoList = visitor.getTableInfoList();
						if (infoList != null) {
							for (int i = 0; i < infoList.size(); i++) {
								AssistInfo assistInfo = new AssistInfo();
								TableInfo info = infoList.get(i);
								// A non-null statement alias wins over the visitor's alias for
								// every table listed.
								assistInfo.setRemark(correalationName != null ? correalationName : info.getAlias());
								assistInfo.setSchemaName(info.getSchema());
								assistInfo.setTableName(info.getName());
								assistInfo.setColumns(info.getColumns());

								tables.add(assistInfo);
							}
						}
					}					
				}
			} else if (clause instanceof GroupByClause) {
				GroupByClause groupByClause = (GroupByClause)clause; 
				// Despite the names start and end, these are the line and column where the GROUP
				// BY expression list begins. With the list starting at (5,10), a cursor at (5,9)
				// gives null and (5,11) or (6,1) collects the FROM tables.
				int start = groupByClause.getExprBeginLine();
				int end = groupByClause.getExprBeginColumn();
				if (start == line && end < column || start < line) {
					if (clause.getParent() instanceof QueryBlock) {
						FromClause from = ((QueryBlock)clause.getParent()).getFromClause();
						if (from != null) {
							TableInfoVisitor visitor = new TableInfoVisitor();
							from.accept(visitor);
							
							if (tables == null) {
								tables = new ArrayList<AssistInfo>();
							}
							List<TableInfo> infoList = visitor.getTableInfoList();
							if (infoList != null) {
								for (int j = 0; j < infoList.size(); j++) {
									AssistInfo assistInfo = new AssistInfo();
									TableInfo info = infoList.get(j);
									assistInfo.setRemark(info.getAlias());
									assistInfo.setSchemaName(info.getSchema());
									assistInfo.setTableName(info.getName());
									assistInfo.setColumns(info.getColumns());
									tables.add(assistInfo);
								}
							}
						}
					}
				}
			} else if (clause instanceof OrderByClause) {
				OrderByClause orderByClause = (OrderByClause)clause;
				int start = orderByClause.getExprBeginLine();
				int end = orderByClause.getExprBeginColumn();
				if (start == line && end < column || start < line) {
					// In the Oracle tree an ORDER BY hangs under a SubQuery. Every QueryBlock
					// child of that SubQuery, such as each branch of a set operation, contributes
					// the tables of its own FROM.
					if (clause.getParent() instanceof SubQuery) {
						Node[] children = ((SubQuery)clause.getParent()).getChildren();
						for (int i = 0; i < children.length; i++) {
							Node node = children[i];
							if (node instanceof QueryBlock) {
								FromClause from = ((QueryBlock)node).getFromClause();
								if (from != null) {
									TableInfoVisitor visitor = new TableInfoVisitor(); 
									from.accept(visitor);
									
									if (tables == null) {
										tables = new ArrayList<AssistInfo>();
									}
									
									List<TableInfo> infoList = visitor.getTableInfoList();
									if (infoList != null) {
										for (int j = 0; j < infoList.size(); j++) {
											AssistInfo assistInfo = new AssistInfo();
											TableInfo info = infoList.get(j);
											assistInfo.setRemark(info.getAlias());
											assistInfo.setSchemaName(info.getSchema());
											assistInfo.setTableName(info.getName());
											assistInfo.setColumns(info.getColumns());
											tables.add(assistInfo);
										}
									}
								}
							}
						}
					}
				}
			} else if (clause instanceof InsertIntoClause) {
				InsertIntoClause insertClause = (InsertIntoClause)clause;
				
				int startColumn = insertClause.getColListBeginColumn();
				int startLine = insertClause.getColListBeginLine();
				int endColumn = insertClause.getColListEndColumn();
				int endLine = insertClause.getColListEndLine();
				
				// The cursor must be after the column-list start on its first line, or on a later
				// line up to endLine with a column before endColumn. With start (2,20) and end
				// (4,5): (2,21) and (3,1) qualify, but (3,8) does not, because the endColumn test
				// applies on every later line.
				if ((startLine == line && startColumn < column) 
						|| (startLine < line && endLine >= line && endColumn > column)) {
					
					// Inside an INSERT column list, only the target table's columns apply, so the
					// visitor runs over the target expression rather than any FROM.
					DmlTableExpressionClause dmlTableExpressionClause = insertClause.getDmlTableExpressionClause();
					if (dmlTableExpressionClause != null) {
						TableInfoVisitor visitor = new TableInfoVisitor();
						dmlTableExpressionClause.accept(visitor);
						
						if (tables == null) {
							tables = new ArrayList<AssistInfo>();
						}
						
						List<TableInfo> infoList = visitor.getTableInfoList();
						if (infoList != null) {
							for (int i = 0; i < infoList.size(); i++) {
								AssistInfo assistInfo = new AssistInfo();
								TableInfo info = infoList.get(i);
								assistInfo.setRemark(info.getAlias());
								assistInfo.setSchemaName(info.getSchema());
								assistInfo.setTableName(info.getName());
								assistInfo.setColumns(info.getColumns());

								tables.add(assistInfo);
							}
						}
					}
				}
			} else if (clause instanceof UpdateSetClause) { 
				UpdateSetClause updateSetClause = (UpdateSetClause)clause;
				
				int startColumn = updateSetClause.getColListBeginColumn();
				int startLine = updateSetClause.getColListBeginLine();
				int endColumn = updateSetClause.getColListEndColumn();
				int endLine = updateSetClause.getColListEndLine();
				
				// This is the same column-list range test as for INSERT, using the SET clause's
				// column-list begin and end positions.
				if ((startLine == line && startColumn < column) 
						|| (startLine < line && endLine >= line && endColumn > column)) {
					
					if (updateSetClause.getParent() != null &&
							updateSetClause.getParent() instanceof UpdateStatement) {
						DmlTableExpressionClause dmlTableExpressionClause = ((UpdateStatement)updateSetClause.getParent()).getDmlTableExpressionClause();
						// The UPDATE alias replaces each table's alias in the remark, as in the
						// WHERE branch for DML statements.
						String correalationName = ((UpdateStatement)updateSetClause.getParent()).getAlias();
						
						if (dmlTableExpressionClause != null) {
							TableInfoVisitor visitor = new TableInfoVisitor();
							dmlTableExpressionClause.accept(visitor);
							
							if (tables == null) {
								tables = new ArrayList<AssistInfo>();
							}
							
							List<TableInfo> infoList = visitor.getTableInfoList();
							if (infoList != null) {
								for (int i = 0; i < infoList.size(); i++) {
									AssistInfo assistInfo = new AssistInfo();
									TableInfo info = infoList.get(i);
									assistInfo.setRemark(correalationName != null ? correalationName : info.getAlias());
									assistInfo.setSchemaName(info.getSchema());
									assistInfo.setTableName(info.getName());
									assistInfo.setColumns(info.getColumns());

									tables.add(assistInfo);
								}
							}
						}
					}
				}
			} else if (clause instanceof JoinClause) { // join子句中的on条件
				// This branch covers a cursor found directly in a JoinClause. It uses the same
				// after-the-ON-start test as the FROM branch. The visitor walks the whole parent
				// FROM clause, not just the two sides of this join.
				JoinClause joinClause = (JoinClause)clause;
				int beginLine = joinClause.getCondBeginLine();
				int beginColumn = joinClause.getCondBeginColumn();
				if (beginLine != -1 && beginColumn != -1) {
					if (beginLine == line && beginColumn < column 
							|| beginLine < line) {
						
						// A join whose parent is not a FromClause leaves the result null.
						if (joinClause.getParent() instanceof FromClause) {
							FromClause from = (FromClause)joinClause.getParent();
							if (from != null) {
								TableInfoVisitor visitor = new TableInfoVisitor();
								from.accept(visitor);
								
								if (tables == null) {
									tables = new ArrayList<AssistInfo>();
								}
								List<TableInfo> infoList = visitor.getTableInfoList();
								if (infoList != null) {
									for (int j = 0; j < infoList.size(); j++) {
										AssistInfo assistInfo = new AssistInfo();
										TableInfo info = infoList.get(j);
										assistInfo.setRemark(info.getAlias());
										assistInfo.setSchemaName(info.getSchema());
										assistInfo.setTableName(info.getName());
										assistInfo.setColumns(info.getColumns());
										tables.add(assistInfo);
									}
								}
							}
						}
					}
				}
			}
		}
		
		return tables;
	}
	
	/**
	 * 找出指定位置的表（DB2）
	 * @param ast 语法树
	 * @param line 光标所在行（从1开始）
	 * @param column 光标所在列（从1开始）
	 * @return 光标所在位置的表
	 */
	private static List<AssistInfo> findDb2TablesAt(AST ast, int line, int column) {
		// This mirrors the Oracle dispatcher, with Subselect in place of QueryBlock and
		// TableInfoVisitorDB2 as the visitor. It also adds a HAVING branch. Some branches take
		// their tables from the whole statement or from the clause itself rather than from a
		// target expression.
		List<AssistInfo> tables = null;
		
		if (ast != null) {
			Clause clause = (Clause)findClauseAt(ast, line, column);
			
			// with子句中不查找表
			if (clause instanceof WithClause) {
			} else if (clause instanceof SelectClause) { // select列表
				// As in the Oracle case, select-list tables come from the FROM of the enclosing
				// Subselect.
				if (clause.getParent() instanceof Subselect) {
					FromClause from = ((Subselect)clause.getParent()).getFromClause();
					if (from != null) {
						TableInfoVisitorDB2 visitor = new TableInfoVisitorDB2();
						from.accept(visitor);
						
						if (tables == null) {
							tables = new ArrayList<AssistInfo>();
						}
						
						List<TableInfo> infoList = visitor.getTableInfoList();
						if (infoList != null) {
							for (int i = 0; i < infoList.size(); i++) {
								AssistInfo assistInfo = new AssistInfo();
								TableInfo info = infoList.get(i);
								assistInfo.setRemark(info.getAlias());
								assistInfo.setSchemaName(info.getSchema());
								assistInfo.setTableName(info.getName());
								assistInfo.setColumns(info.getColumns());

								tables.add(assistInfo);
							}
						}
					}
				}
			} else if (clause instanceof FromClause) { // from子句
				FromClause from = (FromClause)clause;
				Node[] children = from.getChildren();
				if (children != null) {
					// Here only JoinedTable children are checked. Plain table references in a DB2
					// FROM add nothing unless the cursor is past a join condition. Each qualifying
					// join appends the whole FROM's tables again.
					for (int i = 0; i < children.length; i++) {
						Node node = children[i];
						// 查找到包含光标的join条件
						if (node instanceof JoinedTable){
							JoinedTable joinClause = (JoinedTable)node;
							int beginLine = joinClause.getCondBeginLine();
							int beginColumn = joinClause.getCondBeginColumn();
							// The -1 and after-the-condition-start rules match the Oracle
							// JoinClause case: same line with a greater column, or any later line.
							if (beginLine != -1 && beginColumn != -1) {
								if (beginLine == line && beginColumn < column 
										|| beginLine < line) {
									
									TableInfoVisitorDB2 visitor = new TableInfoVisitorDB2();
									from.accept(visitor);
									
									if (tables == null) {
										tables = new ArrayList<AssistInfo>();
									}
									
									List<TableInfo> infoList = visitor.getTableInfoList();
									if (infoList != null) {
										for (int j = 0; j < infoList.size(); j++) {
											AssistInfo assistInfo = new AssistInfo();
											TableInfo info = infoList.get(j);
											assistInfo.setRemark(info.getAlias());
											assistInfo.setSchemaName(info.getSchema());
											assistInfo.setTableName(info.getName());
											assistInfo.setColumns(info.getColumns());
											tables.add(assistInfo);
										}
									}
								}
							}
						}
					}
				}
			} else if (clause instanceof WhereClause) {
				if (clause.getParent() instanceof Subselect) {
					FromClause from = ((Subselect)clause.getParent()).getFromClause();
					if (from != null) {
						TableInfoVisitorDB2 visitor = new TableInfoVisitorDB2();
						from.accept(visitor);
						
						if (tables == null) {
							tables = new ArrayList<AssistInfo>();
						}
						
						List<TableInfo> infoList = visitor.getTableInfoList();
						
						if (infoList != null) {
							for (int i = 0; i < infoList.size(); i++) {
								AssistInfo assistInfo = new AssistInfo();
								TableInfo info = infoList.get(i);
								assistInfo.setRemark(info.getAlias());
								assistInfo.setSchemaName(info.getSchema());
								assistInfo.setTableName(info.getName());
								assistInfo.setColumns(info.getColumns());

								tables.add(assistInfo);
							}
						}
					}
				} else if (clause.getParent() instanceof UpdateStatementDB2) {
					// For a DB2 UPDATE, the visitor walks the entire statement instead of a
					// separate target expression, so anything the visitor records there is
					// included.
					UpdateStatementDB2 update = (UpdateStatementDB2)clause.getParent();
					TableInfoVisitorDB2 visitor = new TableInfoVisitorDB2();
					update.accept(visitor);
					
					if (tables == null) {
						tables = new ArrayList<AssistInfo>();
					}
					
					List<TableInfo> infoList = visitor.getTableInfoList();
					
					if (infoList != null && infoList != null) {
						for (int i = 0; i < infoList.size(); i++) {
							AssistInfo assistInfo = new AssistInfo();
							TableInfo info = infoList.get(i);
							assistInfo.setRemark(info.getAlias());
							assistInfo.setSchemaName(info.getSchema());
							assistInfo.setTableName(info.getName());
							assistInfo.setColumns(info.getColumns());

							tables.add(assistInfo);
						}
					}			
				} else if (clause.getParent() instanceof DeleteStatementDB2){
					// DELETE is handled like UPDATE: the visitor walks the whole statement. A
					// WHERE under any other parent yields null.
					DeleteStatementDB2 delete = (DeleteStatementDB2)clause.getParent();  
					TableInfoVisitorDB2 visitor = new TableInfoVisitorDB2();
					delete.accept(visitor);
					
					if (tables == null) {
						tables = new ArrayList<AssistInfo>();
					}
					
					List<TableInfo> infoList = visitor.getTableInfoList();
					
					if (infoList != null && infoList != null) {
						for (int i = 0; i < infoList.size(); i++) {
							AssistInfo assistInfo = new AssistInfo();
							TableInfo info = infoList.get(i);
							assistInfo.setRemark(info.getAlias());
							assistInfo.setSchemaName(info.getSchema());
							assistInfo.setTableName(info.getName());
							assistInfo.setColumns(info.getColumns());

							tables.add(assistInfo);
						}
					}							
				}
			} else if (clause instanceof GroupByClause) {
				GroupByClause groupByClause = (GroupByClause)clause; 
				int start = groupByClause.getExprBeginLine();
				int end = groupByClause.getExprBeginColumn();
				if (start == line && end < column || start < line) {
					if (clause.getParent() instanceof Subselect) {
						FromClause from = ((Subselect)clause.getParent()).getFromClause();
						if (from != null) {
							TableInfoVisitorDB2 visitor = new TableInfoVisitorDB2();
							from.accept(visitor);
							
							if (tables == null) {
								tables = new ArrayList<AssistInfo>();
							}
							List<TableInfo> infoList = visitor.getTableInfoList();
							if (infoList != null) {
								for (int j = 0; j < infoList.size(); j++) {
									AssistInfo assistInfo = new AssistInfo();
									TableInfo info = infoList.get(j);
									assistInfo.setRemark(info.getAlias());
									assistInfo.setSchemaName(info.getSchema());
									assistInfo.setTableName(info.getName());
									assistInfo.setColumns(info.getColumns());
									tables.add(assistInfo);
								}
							}
						}
					}
				}
			} else if (clause instanceof HavingClause) {
				// The parent is cast to Subselect without a check. Any other parent throws
				// ClassCastException, which findTablesAt catches, so the result becomes null.
				// Unlike GROUP BY and ORDER BY, there is no check on where the cursor sits inside
				// HAVING.
				Subselect subselect = (Subselect)clause.getParent();
				FromClause from = subselect.getFromClause();
				if (from != null) {
					TableInfoVisitorDB2 visitor = new TableInfoVisitorDB2();
					from.accept(visitor);
					
					if (tables == null) {
						tables = new ArrayList<AssistInfo>();
					}
					List<TableInfo> infoList = visitor.getTableInfoList();
					if (infoList != null) {
						for (int j = 0; j < infoList.size(); j++) {
							AssistInfo assistInfo = new AssistInfo();
							TableInfo info = infoList.get(j);
							assistInfo.setRemark(info.getAlias());
							assistInfo.setSchemaName(info.getSchema());
							assistInfo.setTableName(info.getName());
							assistInfo.setColumns(info.getColumns());
							tables.add(assistInfo);
						}
					}
				}
			} else if (clause instanceof OrderByClause) {
				OrderByClause orderByClause = (OrderByClause)clause;
				int start = orderByClause.getExprBeginLine();
				int end = orderByClause.getExprBeginColumn();
				// This uses the same expression-list start test as GROUP BY. DB2 ORDER BY sits
				// directly under a Subselect, so no scan across set-operation branches is done.
				if (start == line && end < column || start < line) {
					if (clause.getParent() instanceof Subselect) {
						FromClause from = ((Subselect)clause.getParent()).getFromClause();
						if (from != null) {
							TableInfoVisitorDB2 visitor = new TableInfoVisitorDB2(); 
							from.accept(visitor);
							
							if (tables == null) {
								tables = new ArrayList<AssistInfo>();
							}
							
							List<TableInfo> infoList = visitor.getTableInfoList();
							if (infoList != null) {
								for (int j = 0; j < infoList.size(); j++) {
									AssistInfo assistInfo = new AssistInfo();
									TableInfo info = infoList.get(j);
									assistInfo.setRemark(info.getAlias());
									assistInfo.setSchemaName(info.getSchema());
									assistInfo.setTableName(info.getName());
									assistInfo.setColumns(info.getColumns());
									tables.add(assistInfo);
								}
							}
						}
					}
				}
			} else if (clause instanceof InsertIntoClauseDB2) {
				InsertIntoClauseDB2 insertClause = (InsertIntoClauseDB2)clause;
				
				int startColumn = insertClause.getColListBeginColumn();
				int startLine = insertClause.getColListBeginLine();
				int endColumn = insertClause.getColListEndColumn();
				int endLine = insertClause.getColListEndLine();
				
				// This is the same column-list range test as the Oracle INSERT branch, including
				// the endColumn limit on later lines.
				if ((startLine == line && startColumn < column) 
						|| (startLine < line && endLine >= line && endColumn > column)) {
					
					TableInfoVisitorDB2 visitor = new TableInfoVisitorDB2();
					// Here the visitor runs over the insert clause itself, so the tables come from
					// whatever that clause contains rather than a separately fetched target
					// expression.
					insertClause.accept(visitor);
					
					if (tables == null) {
						tables = new ArrayList<AssistInfo>();
					}
					
					List<TableInfo> infoList = visitor.getTableInfoList();
					if (infoList != null) {
						for (int i = 0; i < infoList.size(); i++) {
							AssistInfo assistInfo = new AssistInfo();
							TableInfo info = infoList.get(i);
							assistInfo.setRemark(info.getAlias());
							assistInfo.setSchemaName(info.getSchema());
							assistInfo.setTableName(info.getName());
							assistInfo.setColumns(info.getColumns());
							
							tables.add(assistInfo);
						}
					}
				}
			} else if (clause instanceof UpdateSetClause) { 
				UpdateSetClause updateSetClause = (UpdateSetClause)clause;
				
				int startColumn = updateSetClause.getColListBeginColumn();
				int startLine = updateSetClause.getColListBeginLine();
				int endColumn = updateSetClause.getColListEndColumn();
				int endLine = updateSetClause.getColListEndLine();
				
				if ((startLine == line && startColumn < column) 
						|| (startLine < line && endLine >= line && endColumn > column)) {
					
					if (updateSetClause.getParent() != null &&
							updateSetClause.getParent() instanceof UpdateStatementDB2) {
						UpdateStatementDB2 parent = (UpdateStatementDB2)updateSetClause.getParent();
						// getAlias is called on this without a null check. If the UPDATE has no
						// correlation clause, the NullPointerException is caught in findTablesAt
						// and the whole result becomes null.
						CorrelationClause corrClause = parent.getCorrelationClause();
						TableInfoVisitorDB2 visitor = new TableInfoVisitorDB2(); 
						parent.accept(visitor);
						
						String correalationName = corrClause.getAlias();
						if (tables == null) {
							tables = new ArrayList<AssistInfo>();
						}
						
						List<TableInfo> infoList = visitor.getTableInfoList();
						if (infoList != null) {
							for (int i = 0; i < infoList.size(); i++) {
								AssistInfo assistInfo = new AssistInfo();
								TableInfo info = infoList.get(i);
								// A non-null correlation alias replaces every table's alias in the
								// remark, matching the Oracle UPDATE handling.
								assistInfo.setRemark(correalationName != null ? correalationName : info.getAlias());
								assistInfo.setSchemaName(info.getSchema());
								assistInfo.setTableName(info.getName());
								assistInfo.setColumns(info.getColumns());

								tables.add(assistInfo);
							}
						}
					}
				}
			}
		}
		
		return tables;
	}
	
	
	/**
	 * 查找包含光标位置的最深层Clause
	 * 
	 * @param node
	 *            根节点
	 * @param line
	 *            光标所在代码的行号（从1开始）
	 * @param column
	 *            光标所在代码的列号（从1开始）
	 * @return 位于的Clause，找不到返回null
	 */
	private static Node findClauseAt(Node node, int line, int column) {
		// The search is depth-first. This node counts if it is a Clause that contains the
		// position. Then the first child subtree that yields a Clause replaces it, so the
		// innermost containing clause wins. A parent need not contain the position for a
		// descendant to be found.
		Clause clause = null;

		if (node != null) {
			if (node instanceof Clause && node.contain(line, column)) {
				clause = (Clause) node;
			}
			// Leaf nodes end the recursion. A leaf Clause can still be returned by the check
			// above.
			if (!node.isLeaf()) {
				Node[] children = node.getChildren();
				if (children != null) {
					for (int i = 0; i < children.length; i++) {
						Node kid = findClauseAt(children[i], line, column);
						if (kid instanceof Clause) {
							clause = (Clause) kid;
							// Only the first child, in child order, that yields a Clause is used.
							// Later siblings are not searched even if they also contain the
							// position.
							break;
						}
					}
				}
			}
		}

		// The declared return type is Node, but the value is always a Clause or null, which the
		// dispatchers rely on when casting.
		return clause;
	}
	
	/**
	 * 将代码中的offset转换为line
	 * @param styledText 文本控件
	 * @param offset 偏移量
	 * 
	 * @return 代码行数（从1开始计数）
	 */
	public static int offsetToLine(StyledText styledText, int offset) {
		// The content's line index starts at 0. Adding 1 makes it 1-based for findTablesAt, so an
		// offset anywhere on the second line gives 2.
		int lineIndex = styledText.getContent().getLineAtOffset(offset);
		
		return lineIndex + 1;
	}
	
	/**
	 * 将代码中的offset转换为column
	 * @param styledText 文本控件
	 * @param lineAtOffset 该offset所在行的索引（传给getOffsetAtLine）
	 * @param offset 偏移量
	 * 
	 * @return 代码列数（从1开始计数）
	 */
	public static int offsetToColumn(StyledText styledText, int lineAtOffset, int offset) {		
		// lineAtOffset must be the 0-based index expected by getOffsetAtLine, not the 1-based
		// result of offsetToLine. If that line starts at offset 40, offset 43 gives column 43 - 40
		// + 1 = 4.
		return offset - styledText.getOffsetAtLine(lineAtOffset) + 1;
	}
}
