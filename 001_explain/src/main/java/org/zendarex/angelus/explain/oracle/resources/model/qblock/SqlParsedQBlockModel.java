/*
 * Builds a lookup model that ties a parsed SQL tree to the rows of an Oracle explain plan table.
 * update stores the tree and the plan result, clears both maps, and numbers query blocks and table
 * expressions in a pre-order walk of the tree. It then attaches each plan row to the table
 * expression whose number equals the row's OBJECT_INSTANCE. The stack and the counters are shared
 * by the walks and the plan pass, so update must run before the lookups and before
 * updateChangedSeq. The lookup methods find the query blocks or table expressions behind a plan
 * step ID by reading the sequence number and name packed into OBJECT_ALIAS.
 */
package org.zendarex.angelus.explain.oracle.resources.model.qblock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.TreeMap;

import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.sql.parser.sql.core.ast.AST;
import org.zendarex.sql.parser.sql.core.ast.QueryBlock;
import org.zendarex.sql.parser.sql.core.ast.QueryTableExpression;
import org.zendarex.sql.parser.sql.core.ast.SubqueryFactoringClause;
import org.zendarex.sql.parser.sql.core.ast.TableReference;
import org.zendarex.sql.parser.sql.core.ast.base.Node;

public class SqlParsedQBlockModel implements IExported, Serializable {

	private static final long serialVersionUID = 2536387865950650817L;
	/**
	 * Query blocks keyed by their select_seq; items are created on demand by prepareQBlockItem.
	 */
	private TreeMap<Integer, QBlockItem> qbItemMap = new TreeMap<Integer, QBlockItem>();
	/**
	 * Table expressions keyed by object_seq from the parse walk and by OBJECT_INSTANCE from the
	 * plan rows, so the nth table expression in pre-order and a plan row with OBJECT_INSTANCE n
	 * share one item.
	 */
	private TreeMap<Integer, QBlockSubItem> qbSubItemMap = new TreeMap<Integer, QBlockSubItem>();
	/**
	 * During a walk, holds the select_seq of each enclosing counted query block, innermost on top.
	 */
	private Stack<Integer> stack = new Stack<Integer>();
	/**
	 * Running count of query blocks; after update it equals the number of blocks without a WITH
	 * clause, and updateChangedSeq advances it further.
	 */
	private int select_seq = 0;
	/**
	 * Running count of table expressions visited in pre-order; updatePlanInfo ignores plan rows
	 * whose OBJECT_INSTANCE exceeds it.
	 */
	private int object_seq = 0;
	/**
	 * Not serialized, so after deserialization the tree is null and the tree-walking methods do
	 * nothing.
	 */
	private transient AST ast;
	private SqlResult planTableResult;

	public SqlParsedQBlockModel() {

	}

	/**
	 * The tree must be stored before the plan result is applied, because update reads object_seq
	 * from the parse walk to cap OBJECT_INSTANCE values.
	 */
	public void update(AST ast, SqlResult result) throws Exception {

		this.ast = ast;
		this.planTableResult = result;
		update();
	}

	/**
	 * Copies text positions from a freshly parsed tree onto the stored tree, so the stored items
	 * keep pointing at the right text after an edit.
	 */
	public void updateOffset(AST newAST) {
		updateOffset(newAST, this.ast);
	}

	/**
	 * Recurses only where both nodes have the same number of children; below a mismatch the target
	 * subtree keeps its old positions.
	 */
	private void updateOffset(Node srcNode, Node tgtNode) {
		if (srcNode == null || tgtNode == null)
			return;

		tgtNode.setAbsoluteOffsetStart(srcNode.getAbsoluteOffsetStart());
		tgtNode.setAbsoluteOffsetEnd(srcNode.getAbsoluteOffsetEnd());

		tgtNode.setBeginColumn(srcNode.getBeginColumn());
		tgtNode.setBeginLine(srcNode.getBeginLine());

		tgtNode.setEndColumn(srcNode.getEndColumn());
		tgtNode.setEndLine(srcNode.getEndLine());

		Node chdSource[] = srcNode.getChildren();
		Node chdTarget[] = tgtNode.getChildren();

		if (chdSource != null && chdTarget != null && chdSource.length == chdTarget.length) {
			for (int i = 0; i < chdSource.length; i++) {
				updateOffset(chdSource[i], chdTarget[i]);
			}
		}
	}

	/**
	 * With a null tree object_seq stays 0, so every plan row with a positive OBJECT_INSTANCE is
	 * skipped.
	 */
	private void update() {
		initialize();
		if (this.ast != null)
			updateParsedInfo(this.ast);
		if (this.planTableResult != null)
			updatePlanInfo(this.planTableResult);
	}

	/**
	 * Resets the maps, the stack and both counters so that a repeated update starts numbering
	 * again from 1.
	 */
	private void initialize() {
		if (qbItemMap != null)
			qbItemMap.clear();
		if (qbSubItemMap != null)
			qbSubItemMap.clear();
		if (stack != null)
			stack.clear();
		select_seq = 0;
		object_seq = 0;
	}

	private void updateParsedInfo(AST ast) {
		updateParsedInfo2(ast);
		System.out.println("updateParsedInfo");
	}

	/**
	 * Pre-order walk: a block gets its number before its children, and is popped only after all of
	 * its children have been visited.
	 */
	private void updateParsedInfo2(Node node) {
		if (node == null)
			return;

		// A query block that carries a WITH clause gets no number of its own, so its contents are
		// credited to the enclosing counted block.
		if (node instanceof QueryBlock) {
			QueryBlock qb = (QueryBlock) node;
			if (qb.getWithClause() == null) {
				this.select_seq++;
				stack.add(this.select_seq);
				QBlockItem item = prepareQBlockItem(this.select_seq);
				item.setASTNode(node);
			}
		}

		// Records the WITH name, upper-cased, on the innermost counted block; peek throws
		// EmptyStackException when no counted block encloses the clause.
		if (node instanceof SubqueryFactoringClause) {
			int select_seq = stack.peek();
			QBlockItem item = qbItemMap.get(select_seq);
			if (item != null) {
				SubqueryFactoringClause clause = (SubqueryFactoringClause) node;
				if (clause.getName() != null) {
					item.setWith_clause(clause.getName().toUpperCase());
				}
			}
		} else if (node instanceof QueryTableExpression) {
			// Counted even when no item is recorded below, so object_seq keys can have gaps.
			this.object_seq++;

			int select_seq = stack.peek();
			prepareQBlockItem(this.select_seq);

			QueryTableExpression qteNode = (QueryTableExpression) node;

			String owner = null;
			String object_name = null;
			String alias = null;
			QBlockSubItem qbSubItem = null;
			if (qteNode.getName() != null) {
				// Splits at the last dot: "HR.EMP" gives owner "HR" and name "EMP", and "A.B.C"
				// gives owner "A.B" and name "C".
				int index = qteNode.getName().lastIndexOf(".");
				if (index == -1) {
					object_name = qteNode.getName();
				} else {
					owner = qteNode.getName().substring(0, index);
					object_name = qteNode.getName().substring(index + 1);
				}

				if (qteNode.getParent() instanceof TableReference) {
					alias = ((TableReference) qteNode.getParent()).getAlias();
				}
				qbSubItem = setParsedInfo(select_seq, this.object_seq, owner, object_name, alias);
			} else {
				// A nameless table expression (for example an inline view) is recorded only when
				// its parent TableReference can supply an alias; owner and name stay null.
				if (qteNode.getParent() instanceof TableReference) {
					alias = ((TableReference) qteNode.getParent()).getAlias();
					qbSubItem = setParsedInfo(select_seq, this.object_seq, owner, object_name, alias);
				}
			}
			if (qbSubItem != null)
				qbSubItem.setAstNode(node);
		}
		if (!node.isLeaf()) {
			Node[] children = node.getChildren();
			for (int i = 0; i < children.length; i++) {
				updateParsedInfo2(children[i]);
			}
		}
		if (node instanceof QueryBlock) {
			QueryBlock qb = (QueryBlock) node;
			// Pops only for blocks that pushed, keeping the stack in step with the push above.
			if (qb.getWithClause() == null) {
				if (!stack.empty()) {
					stack.pop();
				}
			}
		}
	}

	/**
	 * Returns the existing item for this number or creates and registers an empty one.
	 */
	private QBlockItem prepareQBlockItem(int select_seq) {
		QBlockItem item = null;
		if (qbItemMap.get(select_seq) == null) {
			item = new QBlockItem();
			item.setSelect_seq(select_seq);
			qbItemMap.put(select_seq, item);
		} else {
			item = qbItemMap.get(select_seq);
		}
		return item;
	}

	/**
	 * Marks a query block's WITH clause as used when any table expression's parsed object name
	 * equals it, ignoring case.
	 */
	private void corretWithClause() {
		Iterator<Integer> iter = qbItemMap.keySet().iterator();
		while (iter.hasNext()) {
			QBlockItem qbItem = qbItemMap.get(iter.next());
			String with_clause = qbItem.getWith_clause();
			boolean isUsed = false;
			if (with_clause != null) {
				Iterator<Integer> s_iter = qbSubItemMap.keySet().iterator();
				while (s_iter.hasNext()) {
					QBlockSubItem s_item = qbSubItemMap.get(s_iter.next());
					ParsedInfo info = s_item.getParsedInfo();
					if (with_clause.equalsIgnoreCase(info.getObject_name())) {
						isUsed = true;
						break;
					}
				}
				if (isUsed) {
					qbItem.setWith_clause_used(true);
				}
			}
		}

		iter = qbItemMap.keySet().iterator();
		while (iter.hasNext()) {
			QBlockItem qbItem = qbItemMap.get(iter.next());
			int prev_select_seq = qbItem.getSelect_seq();
			getQBlockSubItems(prev_select_seq);

			qbItem.getWith_clause();
		}
	}

	@SuppressWarnings( { "rawtypes" })
	private void updatePlanInfo(SqlResult result) {
		if (result == null)
			return;
		List list = (List) result.getData();
		if (list == null)
			return;
		for (int i = 0; i < list.size(); i++) {
			HashMap row = (HashMap) list.get(i);
			if (row.get("OBJECT_INSTANCE") != null) {
				int object_instance = ((Number) row.get("OBJECT_INSTANCE")).intValue();
				if (object_instance > this.object_seq)
					continue;

				// ID and DEPTH are unboxed without a null check, so each row that has an
				// OBJECT_INSTANCE must also carry both.
				Integer id = ((Number) row.get("ID")).intValue();
				Integer depth = ((Number) row.get("DEPTH")).intValue();
				String object_alias = (String) row.get("OBJECT_ALIAS");
				String qblock_name = (String) row.get("QBLOCK_NAME");
				String object_owner = (String) row.get("OBJECT_OWNER");
				String object_name = (String) row.get("OBJECT_NAME");

				setPlanInfo(id, depth, object_instance, object_alias, qblock_name, object_owner, object_name);
			}
		}
	}

	/**
	 * Gets or creates the item for this object_seq and overwrites its parsed details.
	 */
	private QBlockSubItem setParsedInfo(int select_seq, int object_seq, String owner, String object_name, String alias) {
		QBlockSubItem qbSubItem = qbSubItemMap.get(object_seq);
		if (qbSubItem == null) {
			qbSubItem = new QBlockSubItem();
			qbSubItemMap.put(object_seq, qbSubItem);
		}
		ParsedInfo info = qbSubItem.getParsedInfo();
		info.update(select_seq, object_seq, owner, object_name, alias);
		return qbSubItem;
	}

	/**
	 * Gets or creates the item for this OBJECT_INSTANCE, stores the plan details, then derives
	 * changed_seq from the alias; a parse failure there is printed and the plan details are kept.
	 */
	private void setPlanInfo(int id, int depth, int object_instance, String object_alias, String qblock_name,
			String object_owner, String object_name) {
		QBlockSubItem qbSubItem = qbSubItemMap.get(object_instance);
		if (qbSubItem == null) {
			qbSubItem = new QBlockSubItem();
			qbSubItemMap.put(object_instance, qbSubItem);
		}
		PlanInfo info = qbSubItem.getPlanInfo();
		info.update(id, depth, object_instance, object_alias, qblock_name, object_owner, object_name);

		try {
			makeChangedSeq(qbSubItem, object_alias);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the text after the last "@", then the number after its last "$". With "7_@SEL$1$1" the
	 * first split gives "SEL$1$1", the second gives "1", and changed_seq becomes [1]. An alias
	 * without "@" or without "$" after it leaves changed_seq unchanged, and a non-numeric tail
	 * throws NumberFormatException.
	 */
	private void makeChangedSeq(QBlockSubItem qbSubItem, String object_alias) {
		if (object_alias == null)
			return;
		String splits[] = object_alias.split("[@]");
		if (splits != null && splits.length > 1) {
			String temp = splits[splits.length - 1];
			splits = temp.split("[$]");
			if (splits != null && splits.length > 1) {
				temp = splits[splits.length - 1];
				List<Integer> list = new ArrayList<Integer>();
				list.add(Integer.parseInt(temp));
				qbSubItem.getParsedInfo().setChanged_seq(list);
			}
		}
	}

	public List<QBlockSubItem> getQBlockSubItems() {
		// Snapshot in object_seq order, returned as a fixed-size list.
		return Arrays.asList(qbSubItemMap.values().toArray(new QBlockSubItem[0]));
	}

	/**
	 * Filters by the select_seq stored in each item's ParsedInfo and returns an empty list, never
	 * null, when nothing matches.
	 */
	public List<QBlockSubItem> getQBlockSubItems(int select_seq) {
		List<QBlockSubItem> list = new ArrayList<QBlockSubItem>();
		if (qbSubItemMap != null) {
			Iterator<Integer> iter = qbSubItemMap.keySet().iterator();
			while (iter.hasNext()) {
				QBlockSubItem item = qbSubItemMap.get(iter.next());
				ParsedInfo info = item.getParsedInfo();
				if (info.getSelect_seq() == select_seq) {
					list.add(item);
				}
			}
			return list;
		} else {
			return list;
		}
	}

	/**
	 * Linear scan on ParsedInfo rather than a map lookup by key; returns the first match or null.
	 */
	public QBlockSubItem getQBlockSubItemsByObjectSeq(int object_seq) {
		QBlockSubItem qbSubItem = null;
		if (qbSubItemMap != null) {
			Iterator<Integer> iter = qbSubItemMap.keySet().iterator();
			while (iter.hasNext()) {
				QBlockSubItem item = qbSubItemMap.get(iter.next());
				ParsedInfo info = item.getParsedInfo();
				if (info.getObject_seq() == object_seq) {
					qbSubItem = item;
					break;
				}
			}
			return qbSubItem;
		} else {
			return qbSubItem;
		}
	}

	/**
	 * An item is added once for each matching entry in its changed_seq list.
	 */
	public List<QBlockSubItem> getQBlockSubItemsByChangedSeq(int changed_seq) {
		List<QBlockSubItem> qbSubItems = null;
		if (qbSubItemMap != null) {
			qbSubItems = new ArrayList<QBlockSubItem>();
			Iterator<Integer> iter = qbSubItemMap.keySet().iterator();
			while (iter.hasNext()) {
				QBlockSubItem item = qbSubItemMap.get(iter.next());
				ParsedInfo info = item.getParsedInfo();
				if (info.getChanged_seq() != null && info.getChanged_seq().size() > 0) {
					for (int i = 0; i < info.getChanged_seq().size(); i++) {
						if (info.getChanged_seq().get(i).intValue() == changed_seq)
							qbSubItems.add(item);
					}
				}
			}
			return qbSubItems;
		} else {
			return qbSubItems;
		}
	}

	@SuppressWarnings( { "rawtypes" })
	public List<QBlockSubItem> getQBlockSubItemsByID(int find_id) throws Exception {
		return getQBlockSubItemsByID(find_id, false);
	}

	@SuppressWarnings( { "rawtypes" })
	public List<QBlockSubItem> getQBlockSubItemsByID(int find_id, boolean isRecursive) throws Exception {
		List<QBlockSubItem> qbSubItemList = null;
		if (planTableResult != null) {
			qbSubItemList = new ArrayList<QBlockSubItem>();
			List list = (List) planTableResult.getData();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					HashMap row = (HashMap) list.get(i);
					int id = ((Number) row.get("ID")).intValue();
					if (find_id == id) {
						String object_alias = (String) row.get("OBJECT_ALIAS");
						String qblock_name = (String) row.get("QBLOCK_NAME");
						Integer depth = ((Number) row.get("DEPTH")).intValue();

						if (object_alias != null) {
							// With "7_@SEL$1$1" this gives changed_seq 1 and name "7_"; candidates
							// are narrowed to those whose alias or object name equals that name.
							int changed_seq = getChangedSequenceByOBjectAlias(object_alias);
							String name = getNameByOBjectAlias(object_alias);

							List<QBlockSubItem> qbSubItems = getQBlockSubItemsByChangedSeq(changed_seq);
							for (int j = 0; j < qbSubItems.size(); j++) {
								ParsedInfo info = qbSubItems.get(j).getParsedInfo();
								if (name != null && (name.equals(info.getAlias()) || name.equals(info.getObject_name()))) {
									qbSubItemList.add(qbSubItems.get(j));
								}
							}
							// If no candidate matched by name, falls back to every item with that
							// changed_seq.
							if (qbSubItemList.size() == 0)
								qbSubItemList.addAll(qbSubItems);
						} else if (qblock_name != null) {
							// Gathers the aliases of all rows in the same query block and unions
							// the items of each alias's changed_seq.
							List<String> objAliasList = getObjectAliasByQBlockName(qblock_name);
							for (int j = 0; j < objAliasList.size(); j++) {
								int changed_seq = getChangedSequenceByOBjectAlias(objAliasList.get(j));
								List<QBlockSubItem> qbSubItems = getQBlockSubItemsByChangedSeq(changed_seq);
								if (qbSubItems != null)
									qbSubItemList.addAll(qbSubItems);
							}

						} else if (depth != null && isRecursive == false) {
							// Collects this row's own ID and every ID at the same or greater
							// depth, then looks each one up by alias or block name.
							List<Integer> idList = getIDByDepth(depth);
							for (int k = 0; k < idList.size(); k++) {
								List<QBlockSubItem> tempList = getQBlockSubItemsByID(idList.get(k), true);
								qbSubItemList.addAll(tempList);
							}
						}
					}
				}
				return qbSubItemList;
			}
		}
		return qbSubItemList;
	}

	@SuppressWarnings( { "rawtypes" })
	public List<QBlockItem> getQBlockItemsByID(int find_id) throws Exception {
		return getQBlockItemsByID(find_id, false);
	}

	@SuppressWarnings( { "rawtypes" })
	public List<QBlockItem> getQBlockItemsByID(int find_id, boolean isRecursive) throws Exception {
		List<QBlockItem> qbItemList = null;
		if (planTableResult != null) {
			qbItemList = new ArrayList<QBlockItem>();
			List list = (List) planTableResult.getData();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					HashMap row = (HashMap) list.get(i);
					int id = ((Number) row.get("ID")).intValue();
					if (find_id == id) {
						String object_alias = (String) row.get("OBJECT_ALIAS");
						String qblock_name = (String) row.get("QBLOCK_NAME");
						Integer depth = ((Number) row.get("DEPTH")).intValue();

						if (object_alias != null) {
							int changed_seq = getChangedSequenceByOBjectAlias(object_alias);
							List<QBlockSubItem> qbSubItems = getQBlockSubItemsByChangedSeq(changed_seq);
							if (qbSubItems != null) {
								// collects each query block once per select_seq
								HashMap<Integer, QBlockItem> qbItemMap = new HashMap<Integer, QBlockItem>();
								for (int j = 0; j < qbSubItems.size(); j++) {
									int select_seq = qbSubItems.get(j).getParsedInfo().getSelect_seq();
									// The local map shadows the field, so the field is reached
									// through this; duplicates are removed within one alias, not
									// across rows.
									QBlockItem temp = this.qbItemMap.get(select_seq);
									if (temp != null) {
										qbItemMap.put(select_seq, temp);
									}
								}
								qbItemList.addAll(qbItemMap.values());
							}
						} else if (qblock_name != null) {

							List<String> objAliasList = getObjectAliasByQBlockName(qblock_name);
							for (int j = 0; j < objAliasList.size(); j++) {
								int changed_seq = getChangedSequenceByOBjectAlias(objAliasList.get(j));
								List<QBlockSubItem> qbSubItems = getQBlockSubItemsByChangedSeq(changed_seq);
								if (qbSubItems != null) {
									HashMap<Integer, QBlockItem> qbItemMap = new HashMap<Integer, QBlockItem>();
									for (int k = 0; k < qbSubItems.size(); k++) {
										int select_seq = qbSubItems.get(k).getParsedInfo().getSelect_seq();
										QBlockItem temp = this.qbItemMap.get(select_seq);
										if (temp != null) {
											qbItemMap.put(select_seq, temp);
										}
									}
									qbItemList.addAll(qbItemMap.values());
								}
							}
						} else if (depth != null && isRecursive == false) {
							List<Integer> idList = getIDByDepth(depth);
							for (int k = 0; k < idList.size(); k++) {
								List<QBlockItem> tempList = getQBlockItemsByID(idList.get(k), true);
								qbItemList.addAll(tempList);
							}
						}
					}
				}
				return qbItemList;
			}
		}
		return qbItemList;
	}

	@SuppressWarnings( { "rawtypes" })
	private List<String> getObjectAliasByQBlockName(String find_qblock_name) throws Exception {
		List<String> objAliasList = null;
		if (planTableResult != null) {
			objAliasList = new ArrayList<String>();
			List list = (List) planTableResult.getData();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					HashMap row = (HashMap) list.get(i);
					String qblock_name = (String) row.get("QBLOCK_NAME");
					if (find_qblock_name.equalsIgnoreCase(qblock_name)) {
						String object_alias = (String) row.get("OBJECT_ALIAS");
						if (object_alias != null)
							objAliasList.add(object_alias);
					}
				}
				return objAliasList;
			}
		}
		return objAliasList;
	}

	@SuppressWarnings( { "rawtypes" })
	private List<Integer> getIDByDepth(int find_depth) throws Exception {
		List<Integer> idList = null;
		if (planTableResult != null) {
			idList = new ArrayList<Integer>();
			List list = (List) planTableResult.getData();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					HashMap row = (HashMap) list.get(i);
					Integer depth = ((Number) row.get("DEPTH")).intValue();
					if ((find_depth <= depth)) {
						Integer id = ((Number) row.get("ID")).intValue();
						if (id != null)
							idList.add(id);
					}
				}
				return idList;
			}
		}
		return idList;
	}

	/**
	 * Parses the digits after the last "$": "7_@SEL$1$1" gives 1. Returns -1 when there is no "$"
	 * after the first character or the tail is not a number.
	 */
	private int getChangedSequenceByOBjectAlias(String object_alias) throws Exception {
		int changed_seq = -1;
		if (object_alias != null) {
			// 7_@SEL$1$1
			int index = object_alias.lastIndexOf("$");
			if (index > 0) {
				String temp = object_alias.substring(index + 1);
				try {
					changed_seq = Integer.parseInt(temp);
				} catch (Exception e) {
					changed_seq = -1;
				}
			}
		}
		return changed_seq;
	}

	/**
	 * Returns the text before the first "@", or null when "@" is missing or comes first.
	 */
	private String getNameByOBjectAlias(String object_alias) throws Exception {
		String name = null;
		if (object_alias != null) {
			// 7_@SEL$1$1
			int index = object_alias.indexOf("@");
			if (index > 0) {
				name = object_alias.substring(0, index);
			}
		}
		return name;
	}

	/**
	 * Largest changed_seq entry among items whose parsed object_seq is at or below the argument,
	 * or 0 when there is none.
	 */
	public int getMaxChangedSequence(int object_seq) {
		int changed_seq = 0;

		Iterator<Integer> iter = qbSubItemMap.keySet().iterator();
		while (iter.hasNext()) {
			QBlockSubItem item = qbSubItemMap.get(iter.next());
			ParsedInfo info = item.getParsedInfo();
			if (info.getObject_seq() <= object_seq) {
				List<Integer> changed_seqs = info.getChanged_seq();
				if (changed_seqs != null) {
					for (int i = 0; i < changed_seqs.size(); i++) {
						changed_seq = Math.max(changed_seq, changed_seqs.get(i));
					}
				}
			}
		}
		return changed_seq;
	}

	public int getSelect_seq() {
		return this.select_seq;
	}

	public QBlockItem getQBlockItem(int select_seq) {
		return this.qbItemMap.get(select_seq);
	}

	/**
	 * Resets the counters and the stack but keeps both maps, because the second walk updates items
	 * created by update and looks them up by object_seq.
	 */
	public void updateChangedSeq() {
		stack.clear();
		select_seq = 0;
		object_seq = 0;

		updateChangedSeq(this.ast);
	}

	/**
	 * Unlike the parse walk, this one numbers every query block, including those with a WITH
	 * clause.
	 */
	private void updateChangedSeq(Node node) {
		if (node == null)
			return;
		if (node instanceof QueryBlock) {
			this.select_seq++;
			stack.add(this.select_seq);
		}
		if (node instanceof SubqueryFactoringClause) {
			int select_seq = stack.peek();
			QBlockItem item = qbItemMap.get(select_seq);
			if (item != null) {
				SubqueryFactoringClause clause = (SubqueryFactoringClause) node;
				if (clause.getName() != null) {
					item.setWith_clause(clause.getName().toUpperCase());
				}
			}
		} else if (node instanceof QueryTableExpression) {
			this.object_seq++;

			int select_seq = stack.peek();
			prepareQBlockItem(this.select_seq);

			QueryTableExpression qteNode = (QueryTableExpression) node;

			QBlockSubItem qbSubItem = getQBlockSubItemsByObjectSeq(this.object_seq);

			// An Integer seq above 0 reserves seq new block numbers after the current one. If the
			// counter is at 3, seq is 2 and the block has fewer than two tables, the list becomes
			// [3, 4, 5] and the counter ends at 5. Otherwise the current number is left out.
			Object data = qteNode.getData();
			if (data instanceof Integer) {
				int seq = (Integer) data;
				if (seq > 0) {
					List list = new ArrayList<Integer>();
					if (getQBlockSubItems(select_seq) == null || getQBlockSubItems(select_seq).size() < 2) {
						list.add(this.select_seq);
					}
					for (int j = 0; j < seq; j++) {
						this.select_seq++;
						list.add(this.select_seq);
					}
					qbSubItem.getParsedInfo().setChanged_seq(list);
				}
			} else {
				// Without Integer data, the table belongs only to its innermost counted block; an
				// Integer of 0 or less leaves changed_seq as it was.
				List list = new ArrayList<Integer>();
				list.add(select_seq);
				qbSubItem.getParsedInfo().setChanged_seq(list);
			}
		}
		if (!node.isLeaf()) {
			Node[] children = node.getChildren();
			for (int i = 0; i < children.length; i++) {
				updateChangedSeq(children[i]);
			}
		}

		if (node instanceof QueryBlock && !stack.empty())
			stack.pop();
	}

}
