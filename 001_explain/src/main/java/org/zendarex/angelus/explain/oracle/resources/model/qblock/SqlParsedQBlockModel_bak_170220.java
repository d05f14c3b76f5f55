/*
 * Links a parsed SQL tree to the rows of an execution-plan result, where each row is a map with
 * keys such as ID, DEPTH, OBJECT_INSTANCE, OBJECT_ALIAS and QBLOCK_NAME. update walks the tree in
 * pre-order and numbers the query blocks and table expressions. It then attaches plan rows to
 * table expressions by matching OBJECT_INSTANCE to that table numbering. The trailing number in
 * each plan alias is stored as a changed sequence. The public lookups take a plan row ID and
 * resolve it to table entries or query blocks through OBJECT_ALIAS, else QBLOCK_NAME, else DEPTH;
 * they need update to have run first.
 */
package org.zendarex.angelus.explain.oracle.resources.model.qblock;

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
import org.zendarex.sql.parser.sql.core.ast.SubQuery;
import org.zendarex.sql.parser.sql.core.ast.SubqueryFactoringClause;
import org.zendarex.sql.parser.sql.core.ast.TableReference;
import org.zendarex.sql.parser.sql.core.ast.base.Node;

public class SqlParsedQBlockModel_bak_170220 implements IExported {
	/**
	 * Query blocks keyed by select_seq, numbered from 1 in the order QueryBlock nodes are met in
	 * the pre-order walk.
	 */
	private TreeMap<Integer, QBlockItem> qbItemMap = new TreeMap<Integer, QBlockItem>();
	/**
	 * Table entries keyed by object_seq; the same key holds a plan row's OBJECT_INSTANCE, so the
	 * parsed info and plan info for the Nth table expression share one QBlockSubItem.
	 */
	private TreeMap<Integer, QBlockSubItem> qbSubItemMap = new TreeMap<Integer, QBlockSubItem>();
	/**
	 * Holds the select_seq of each enclosing query block; the top is the block that table
	 * expressions and WITH names are attributed to.
	 */
	private Stack<Integer> stack = new Stack<Integer>();
	/**
	 * These counters are not reset, so a second call to update continues numbering and adds to the
	 * same maps.
	 */
	private int select_seq = 0;
	private int object_seq = 0;
	private AST ast;
	private SqlResult planTableResult;

	/**
	 * Parsing must run first: updatePlanInfo keeps only rows whose OBJECT_INSTANCE is at most
	 * object_seq, which stays zero until the tree has been walked. The ID lookups read
	 * planTableResult, so they return null until it is stored here.
	 */
	public void update(AST ast, SqlResult result) throws Exception {
		updateParsedInfo(ast);
		updatePlanInfo(result);
		this.ast = ast;
		this.planTableResult = result;
	}

	private void updateParsedInfo(AST ast) {
		updateParsedInfo2(ast);
	}

	private void updateParsedInfo2(Node node) {
		if (node != null) {
			if (node instanceof QueryBlock) {
				// The first QueryBlock met gets 1, the next one 2, and so on.
				select_seq++;
				stack.add(select_seq);
				QBlockItem item = prepareQBlockItem(select_seq);

				item.setASTNode(node);
			}

			if (node instanceof SubqueryFactoringClause) {
				// peek throws EmptyStackException if a WITH clause is met before any QueryBlock
				// has been pushed; the name is stored in upper case on the enclosing block.
				int select_seq = stack.peek();
				QBlockItem item = qbItemMap.get(select_seq);
				if (item != null) {
					SubqueryFactoringClause node2 = (SubqueryFactoringClause) node;
					if (node2.getName() != null) {
						item.setWith_clause(node2.getName().toUpperCase());
					}
				}
			} else {
				if (node instanceof QueryTableExpression) {
					object_seq++;
					// object_seq advances for every table expression, even one that ends up
					// recording nothing below.
					int select_seq = stack.peek();
					prepareQBlockItem(this.select_seq);

					QueryTableExpression q_node = (QueryTableExpression) node;
					String owner = null;
					String object_name = null;
					String alias = null;

					if (q_node.getName() != null) {
						// Split at the last dot: "A.B.T" gives owner "A.B" and object "T"; a name
						// with no dot has no owner.
						int index = q_node.getName().lastIndexOf(".");
						if (index == -1) {
							object_name = q_node.getName();
						} else {
							owner = q_node.getName().substring(0, index);
							object_name = q_node.getName().substring(index + 1);
						}
						if (q_node.getParent() instanceof TableReference) {
							alias = ((TableReference) q_node.getParent())
									.getAlias();
						}

						setParsedInfo(select_seq, object_seq, owner,
								object_name, alias);
					} else {
						// A nameless expression is recorded only when its parent is a
						// TableReference, with null owner and object name; otherwise its
						// object_seq stays unused, leaving a gap in the keys.
						if (q_node.getParent() instanceof TableReference) {
							alias = ((TableReference) q_node.getParent())
									.getAlias();

							setParsedInfo(select_seq, object_seq, owner,
									object_name, alias);
						}
					}
				}
			}

			if (!node.isLeaf()) {
				Node[] children = node.getChildren();
				for (int i = 0; i < children.length; i++) {
					updateParsedInfo2(children[i]);
				}
			}

			// Popping after the children means every table expression inside the subquery has
			// already been attributed before the outer block is back on top; the empty check keeps
			// an unmatched pop from throwing.
			if (node instanceof SubQuery) {
				if (!stack.empty()) {
					stack.pop();
				}
			}
		}
	}

	/**
	 * Get-or-create, so repeated calls for one number return the same item.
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

	private void corretWithClause() {
		Iterator<Integer> iter = qbItemMap.keySet().iterator();
		while (iter.hasNext()) {
			QBlockItem q_item = qbItemMap.get(iter.next());
			String with_clause = q_item.getWith_clause();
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
					q_item.setWith_clause_used(isUsed);
				}
			}
		}
		int last_select_seq = 0;
		Iterator<Integer> s_iter = qbSubItemMap.keySet().iterator();
		while (s_iter.hasNext()) {
			QBlockSubItem s_item = qbSubItemMap.get(s_iter.next());
			ParsedInfo info = s_item.getParsedInfo();

			last_select_seq = info.getSelect_seq();
			QBlockItem q_item = qbItemMap.get(last_select_seq);
			if (!q_item.isWith_clause_used()) {
				q_item.setSelect_seq(-1);
			}
		}
	}

	/**
	 * ID and DEPTH must be non-null numbers on any row that passes the instance filter, or
	 * intValue throws.
	 */
	private void updatePlanInfo(SqlResult result) {
		if (result != null) {
			List list = (List) result.getData();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					HashMap row = (HashMap) list.get(i);
					if (row.get("OBJECT_INSTANCE") != null) {
						int object_instance = ((Number) row
								.get("OBJECT_INSTANCE")).intValue();
						// Rows whose instance exceeds the number of table expressions seen are
						// dropped, e.g. with 3 parsed expressions a row with OBJECT_INSTANCE 4 is
						// ignored.
						if (object_instance <= object_seq) {
							Integer id = ((Number) row.get("ID")).intValue();
							Integer depth = ((Number) row.get("DEPTH"))
									.intValue();
							String object_alias = (String) row
									.get("OBJECT_ALIAS");
							String qblock_name = (String) row
									.get("QBLOCK_NAME");
							String object_owner = (String) row
									.get("OBJECT_OWNER");
							String object_name = (String) row
									.get("OBJECT_NAME");
							setPlanInfo(id, depth, object_instance,
									object_alias, qblock_name, object_owner,
									object_name);
						}
					}

				}

			}
		}
	}

	/**
	 * Keyed by object_seq, so a plan row for the same instance shares this sub item whichever is
	 * stored first.
	 */
	private void setParsedInfo(int select_seq, int object_seq, String owner,
			String object_name, String alias) {
		QBlockSubItem qbSubItem = qbSubItemMap.get(object_seq);
		if (qbSubItem == null) {
			qbSubItem = new QBlockSubItem();
			qbSubItemMap.put(object_seq, qbSubItem);
		}
		ParsedInfo info = qbSubItem.getParsedInfo();
		info.update(select_seq, object_seq, owner, object_name, alias);
	}

	private void setPlanInfo(int id, int depth, int object_instance,
			String object_alias, String qblock_name, String object_owner,
			String object_name) {
		QBlockSubItem qbSubItem = qbSubItemMap.get(object_instance);
		if (qbSubItem == null) {
			qbSubItem = new QBlockSubItem();
			qbSubItemMap.put(object_instance, qbSubItem);
		}
		PlanInfo info = qbSubItem.getPlanInfo();
		info.update(id, depth, object_instance, object_alias, qblock_name,
				object_owner, object_name);
		// A non-numeric alias suffix makes parseInt throw; the error is printed and swallowed, so
		// the plan info stored above is kept.
		try {
			makeChangedSeq(qbSubItem, object_alias);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// takes the number after the last '$' in the part after the last '@' of the alias
	private void makeChangedSeq(QBlockSubItem qbSubItem, String object_alias) {
		// E.g. "E@SEL$2" splits to "SEL$2", then to 2, and the changed_seq list is replaced by
		// [2]. An alias lacking '@' or '$', or ending in '$' (split drops the trailing empty
		// part), leaves the list unchanged.
		if (object_alias != null) {
			String[] splits = object_alias.split("[@]");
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
	}

	/**
	 * Values come in ascending object_seq order; Arrays.asList gives a fixed-size list, so callers
	 * cannot add or remove entries.
	 */
	public List<QBlockSubItem> getQBlockSubItems() {
		return Arrays.asList(qbSubItemMap.values()
				.toArray(new QBlockSubItem[0]));
	}

	/**
	 * Matches on the parsed select_seq, i.e. the table expressions attributed to that query block.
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
		}
		return list;
	}

	/**
	 * Integer == int unboxes, so this compares values; an item is added once per matching entry in
	 * its list. The result is an empty list, not null, when nothing matches.
	 */
	public List<QBlockSubItem> getQBlockSubItemsByChangedSeq(int changed_seq) {
		List<QBlockSubItem> qbSubItems = null;
		if (qbSubItemMap != null) {
			qbSubItems = new ArrayList<QBlockSubItem>();
			Iterator<Integer> iter = qbSubItemMap.keySet().iterator();
			while (iter.hasNext()) {
				QBlockSubItem item = qbSubItemMap.get(iter.next());
				ParsedInfo info = item.getParsedInfo();
				if (info.getChanged_seq() != null
						&& info.getChanged_seq().size() > 0) {
					for (int i = 0; i < info.getChanged_seq().size(); i++) {
						if (info.getChanged_seq().get(i) == changed_seq) {
							qbSubItems.add(item);
						}
					}
				}
			}
		}
		return qbSubItems;
	}

	public List<QBlockSubItem> getQBlockSubItemsByID(int find_id)
			throws Exception {
		return getQBlockSubItemsByID(find_id, false);
	}

	/**
	 * Returns null when no plan result is stored. For each row with this ID, a non-null
	 * OBJECT_ALIAS picks the first route, else a non-null QBLOCK_NAME. Otherwise the depth route
	 * runs, but only on a non-recursive call, so recursion goes at most one level deep. Results
	 * from several rows and routes are appended with no duplicate removal.
	 */
	public List<QBlockSubItem> getQBlockSubItemsByID(int find_id,
			boolean isRecursive) throws Exception {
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
						// DEPTH must be non-null here, or intValue throws.
						Integer depth = ((Number) row.get("DEPTH")).intValue();

						if (object_alias != null) {
							// E.g. alias "E@SEL$2" gives changed_seq 2 and name "E", keeping sub
							// items with changed seq 2 whose alias or object name is exactly "E",
							// matched case-sensitively.
							int changed_seq = getChangedSequenceByOBjectAlias(object_alias);
							String name = getNameByOBjectAlias(object_alias);
							List<QBlockSubItem> qbSubItems = getQBlockSubItemsByChangedSeq(changed_seq);
							for (int j = 0; j < qbSubItems.size(); j++) {
								ParsedInfo info = qbSubItems.get(j)
										.getParsedInfo();

								if (name != null
										&& (name.equals(info.getAlias()) || name
												.equals(info.getObject_name()))) {
									qbSubItemList.add(qbSubItems.get(j));
								}
							}
						} else if (qblock_name != null) {
							// Gathers every alias of rows sharing this query block name, then adds
							// all sub items for each alias's changed seq, without the name filter
							// used above.
							List<String> objAliasList = getObjectAliasByQBlockName(qblock_name);
							for (int j = 0; j < objAliasList.size(); j++) {
								int changed_seq = getChangedSequenceByOBjectAlias(objAliasList
										.get(j));
								List<QBlockSubItem> qbSubItems = getQBlockSubItemsByChangedSeq(changed_seq);
								if (qbSubItems != null) {
									qbSubItemList.addAll(qbSubItems);
								}
							}
						} else if (depth != null && !isRecursive) {
							// Collects the IDs of every row with depth at least this one, anywhere
							// in the plan and including this row, so a row at depth 0 expands to
							// all rows; each is looked up with isRecursive true.
							List<Integer> idList = getIDByDepth(depth);
							for (int k = 0; k < idList.size(); k++) {
								List<QBlockSubItem> tempList = getQBlockSubItemsByID(
										idList.get(k).intValue(), true);
								qbSubItemList.addAll(tempList);
							}
						}

					}
				}

			}
		}
		return qbSubItemList;
	}

	public List<QBlockItem> getQBlockItemsByID(int find_id) throws Exception {
		return getQBlockItemsByID(find_id, false);
	}

	/**
	 * Same routing as getQBlockSubItemsByID, but it returns the query blocks of the matched sub
	 * items, and the alias route applies no name filter.
	 */
	public List<QBlockItem> getQBlockItemsByID(int find_id, boolean isRecursive)
			throws Exception {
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
								// This local map shadows the field and keeps one block per
								// select_seq within this batch only, so the same block can still
								// appear twice across rows or aliases; HashMap order is
								// unspecified.
								HashMap<Integer, QBlockItem> qbItemMap = new HashMap<Integer, QBlockItem>();
								for (int j = 0; j < qbSubItems.size(); j++) {
									int select_seq = qbSubItems.get(j)
											.getParsedInfo().getSelect_seq();

									QBlockItem temp = this.qbItemMap
											.get(select_seq);
									if (temp != null
											&& qbItemMap.get(select_seq) == null) {
										qbItemMap.put(select_seq, temp);
									}
								}
								qbItemList.addAll(qbItemMap.values());
							}

						} else if (qblock_name != null) {
							List<String> objAliasList = getObjectAliasByQBlockName(qblock_name);
							for (int j = 0; j < objAliasList.size(); j++) {
								int changed_seq = getChangedSequenceByOBjectAlias(objAliasList
										.get(j));
								List<QBlockSubItem> qbSubItems = getQBlockSubItemsByChangedSeq(changed_seq);
								if (qbSubItems != null) {
									HashMap<Integer, QBlockItem> qbItemMap = new HashMap<Integer, QBlockItem>();
									for (int k = 0; k < qbSubItems.size(); k++) {
										int select_seq = qbSubItems.get(k)
												.getParsedInfo()
												.getSelect_seq();
										QBlockItem temp = this.qbItemMap
												.get(select_seq);
										if (temp != null
												&& qbItemMap.get(select_seq) == null) {
											qbItemMap.put(select_seq, temp);
										}
									}
									qbItemList.addAll(qbItemMap.values());
								}
							}
						} else if (depth != null && !isRecursive) {
							List<Integer> idList = getIDByDepth(depth);
							for (int k = 0; k < idList.size(); k++) {
								List<QBlockItem> tempList = getQBlockItemsByID(
										idList.get(k).intValue(), true);
								qbItemList.addAll(tempList);
							}
						}

					}
				}

			}
		}
		return qbItemList;
	}

	/**
	 * Compares QBLOCK_NAME ignoring case; rows without an alias add nothing. Returns null if no
	 * plan result is stored.
	 */
	private List<String> getObjectAliasByQBlockName(String find_qblock_name)
			throws Exception {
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
						if (object_alias != null) {
							objAliasList.add(object_alias);
						}
					}
				}

			}
		}
		return objAliasList;
	}

	/**
	 * Uses depth >= find_depth, not equality, so deeper rows are included.
	 */
	private List<Integer> getIDByDepth(int find_depth) throws Exception {
		List<Integer> idList = null;
		if (planTableResult != null) {
			idList = new ArrayList<Integer>();
			List list = (List) planTableResult.getData();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					HashMap row = (HashMap) list.get(i);
					Integer depth = ((Number) row.get("DEPTH")).intValue();
					if (find_depth <= depth) {
						Integer id = ((Number) row.get("ID")).intValue();
						if (id != null) {
							idList.add(id);
						}
					}
				}
			}
		}
		return idList;

	}

	/**
	 * Parses the digits after the last '$': "E@SEL$2" gives 2. "SEL$2A", a string with no '$', or
	 * one whose only '$' comes first all give -1.
	 */
	private int getChangedSequenceByOBjectAlias(String object_alias)
			throws Exception {
		int changed_seq = -1;
		if (object_alias != null) {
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
	 * Text before the first '@': "E@SEL$2" gives "E". No '@', or '@' first, gives null, and the
	 * caller then keeps nothing.
	 */
	private String getNameByOBjectAlias(String object_alias) throws Exception {
		String name = null;
		if (object_alias != null) {
			int index = object_alias.indexOf("@");
			if (index > 0) {
				name = object_alias.substring(0, index);
			}
		}
		return name;
	}

	/**
	 * Takes the maximum over sub items whose object_seq is at most the argument. It starts at 0,
	 * so it returns 0 when none has a changed seq and ignores negative values. E.g. with items 1
	 * holding [2] and 2 holding [3], argument 1 gives 2 and argument 2 gives 3.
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

	/**
	 * Number of QueryBlock nodes numbered so far, which is also the highest key in the block map.
	 */
	public int getSelect_seq() {
		return select_seq;
	}

	/**
	 * Returns null for a number that no QueryBlock received.
	 */
	public QBlockItem getQBlockItem(int select_seq) {
		return qbItemMap.get(select_seq);
	}

}
