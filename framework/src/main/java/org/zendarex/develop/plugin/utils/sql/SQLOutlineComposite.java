/*
 * Builds the outline tree of one SQL statement with a hand-written scanner. Outliner.query walks
 * the text, skips quotes and comments through SqlUtils, and at parenthesis depth zero starts a
 * clause node at each clause keyword. It recurses into a parenthesis whose first word is SELECT or
 * WITH and adds the subquery under the current clause. Clause nodes start with an empty label and
 * are replaced by labelled copies once their end is known. setSQL rebuilds and fully expands the
 * tree each time; the start offset is only stored for the owner.
 */
package org.zendarex.develop.plugin.utils.sql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.zendarex.sqlparser.ast.AbstractSqlNode;

/**
 * The outline of one statement: its clauses (SELECT, FROM, WHERE, ...) and, below them, the
 * subqueries in parentheses, each with its own clauses. Each tree item's data is an
 * AbstractSqlNode whose startIndex / endIndex are offsets in the statement given to setSQL; the
 * start offset set by the owner maps them into the editor.
 */
public class SQLOutlineComposite extends Composite {

	/**
	 * Words are compared in upper case, and only words at the query's own parenthesis depth zero
	 * are looked up here.
	 */
	private static final Set<String> CLAUSES = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE", "GROUP",
			"HAVING", "ORDER", "UNION", "INTERSECT", "EXCEPT", "MINUS", "INSERT", "INTO", "VALUES", "UPDATE", "SET",
			"DELETE", "MERGE", "USING", "WITH", "WINDOW", "RETURNING", "FETCH", "OFFSET"));
	/** clauses only some databases have, by kind of database */
	private static final Set<String> CLAUSES_ORACLE = new HashSet<String>(Arrays.asList("CONNECT", "START", "MODEL"));
	private static final Set<String> CLAUSES_LIMIT = new HashSet<String>(Arrays.asList("LIMIT"));

	private final Button autoSyncButton;
	private final Tree tree;
	private int startOffset;

	public SQLOutlineComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 2;
		setLayout(layout);

		autoSyncButton = new Button(this, SWT.CHECK);
		autoSyncButton.setText("Link with editor");
		// Linking starts switched on.
		autoSyncButton.setSelection(true);
		autoSyncButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		tree = new Tree(this, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	public void addTreeSelectionListener(SelectionListener listener) {
		tree.addSelectionListener(listener);
	}

	/** Told when "link with editor" is switched. */
	public void addAutoSyncSelectionListener(SelectionListener listener) {
		autoSyncButton.addSelectionListener(listener);
	}

	/** Whether the outline follows the statement at the editor's caret. */
	public boolean isAutoSynchronous() {
		return autoSyncButton.getSelection();
	}

	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
	}

	public int getStartOffset() {
		return startOffset;
	}

	/** Shows the outline of sql (one statement) for the kind of database kindOfDB. */
	public void setSQL(int kindOfDB, String sql) {
		// Turning redraw off avoids a repaint for every inserted item, and the finally block turns
		// it back on even if scanning throws.
		tree.setRedraw(false);
		try {
			tree.removeAll();
			if (sql != null && sql.trim().length() > 0) {
				Set<String> clauses = new HashSet<String>(CLAUSES);
				// Kinds 3 and 8 also recognise CONNECT, START and MODEL; kinds 4, 5 and 6 also
				// recognise LIMIT.
				if (kindOfDB == 3 || kindOfDB == 8)
					clauses.addAll(CLAUSES_ORACLE);
				if (kindOfDB == 4 || kindOfDB == 5 || kindOfDB == 6)
					clauses.addAll(CLAUSES_LIMIT);
				// The root node spans the whole text, and the single top tree item shows its
				// summary.
				Node root = new Outliner(sql, clauses).query(0, sql.length());
				TreeItem item = new TreeItem(tree, SWT.NONE);
				fill(item, root);
				expand(item);
			}
		} finally {
			tree.setRedraw(true);
		}
	}

	private void fill(TreeItem item, Node node) {
		item.setText(node.label);
		item.setData(node);
		// The Node tree is copied into TreeItems recursively, and each item's data is its Node, so
		// a selection listener can read the node's offsets.
		for (Node child : node.children)
			fill(new TreeItem(item, SWT.NONE), child);
	}

	private void expand(TreeItem item) {
		item.setExpanded(true);
		for (TreeItem child : item.getItems())
			expand(child);
	}

	/** A node of the outline: a statement, a clause or a subquery. */
	private static class Node extends AbstractSqlNode {
		final String label;
		final List<Node> children = new ArrayList<Node>();

		Node(String label, int startIndex, int endIndex) {
			this.label = label;
			this.startIndex = startIndex;
			this.endIndex = endIndex;
		}
	}

	/** Splits a statement into clauses at its own parenthesis level; parentheses holding a query become children. */
	private static class Outliner {
		private final String sql;
		private final Set<String> clauses;

		Outliner(String sql, Set<String> clauses) {
			this.sql = sql;
			this.clauses = clauses;
		}

		Node query(int start, int end) {
			start = skipBlank(start, end);
			// start has already skipped leading blanks and comments, so the label and the offsets
			// begin at the first real character; end is the closing parenthesis or the end of the
			// text.
			Node query = new Node(summary(start, end), start, end);
			Node clause = null;
			int depth = 0;
			int i = start;
			while (i < end) {
				// A result greater than i marks a quote or comment to jump over, so parentheses
				// and keywords inside strings or comments are never seen.
				int skip = SqlUtils.skipQuoteOrComment(sql, i, end);
				if (skip > i) {
					i = skip;
					continue;
				}
				char c = sql.charAt(i);
				if (c == '(') {
					if (depth == 0) {
						// closeOf finds the matching parenthesis, and firstWord skips any further
						// "(" so that "((SELECT" also counts as a subquery.
						int close = closeOf(i, end);
						String first = firstWord(i + 1, close);
						if ("SELECT".equals(first) || "WITH".equals(first)) {
							// The subquery goes under the current clause, or directly under the
							// query if no clause has started yet; in "SELECT * FROM (SELECT 1) t"
							// it falls under FROM.
							Node sub = query(i + 1, close);
							(clause != null ? clause : query).children.add(sub);
							// The scan jumps past the closing parenthesis, so the subquery's
							// parentheses never change depth here.
							i = close + 1;
							continue;
						}
					}
					// Any other parenthesis raises the depth and hides the keywords inside it; for
					// example, the FROM in "EXTRACT(YEAR FROM d)" does not start a clause.
					depth++;
				} else if (c == ')') {
					depth--;
				} else if (depth == 0 && Character.isLetter(c) && (i == 0 || !SqlUtils.isIdentChar(sql.charAt(i - 1)))) {
					int j = i;
					while (j < end && SqlUtils.isIdentChar(sql.charAt(j)))
						j++;
					String word = sql.substring(i, j).toUpperCase(Locale.ENGLISH);
					// The previous clause ends at the new keyword, with trailing whitespace
					// trimmed, and the new clause runs to the end of the query until a later
					// keyword cuts it.
					if (clauses.contains(word) && !continuesClause(clause, word, i)) {
						if (clause != null)
							clause.endIndex = trimEnd(clause.startIndex, i);
						clause = new Node("", i, end);
						query.children.add(clause);
					}
					// The whole word is skipped whether or not it was a clause keyword.
					i = j;
					continue;
				}
				i++;
			}
			// The last clause ends at the end of the query.
			if (clause != null)
				clause.endIndex = trimEnd(clause.startIndex, end);
			// label is final, so every clause node with its empty placeholder label is swapped for
			// a new node carrying a summary label and the same children. A subquery added before
			// the first clause already has a label and stays as it is.
			for (int k = 0; k < query.children.size(); k++) {
				Node n = query.children.get(k);
				if (n.label.length() == 0)
					query.children.set(k, relabel(n));
			}
			return query;
		}

		/**
		 * Words that do not start a clause here: INTO after INSERT / MERGE, FROM after DELETE, WITH
		 * after START, UPDATE after FOR.
		 */
		private boolean continuesClause(Node clause, String word, int at) {
			if (clause == null)
				return false;
			// before is the clause's text up to the word, for example "INSERT" for "INSERT INTO",
			// which keeps INTO in the INSERT clause; for "... FOR UPDATE" it ends in " FOR", so
			// UPDATE does not start a new clause.
			String before = sql.substring(clause.startIndex, at).trim().toUpperCase(Locale.ENGLISH);
			if ("INTO".equals(word))
				return "INSERT".equals(before) || "MERGE".equals(before);
			if ("FROM".equals(word))
				return "DELETE".equals(before);
			if ("WITH".equals(word))
				return "START".equals(before);
			if ("UPDATE".equals(word))
				return before.endsWith(" FOR") || before.equals("FOR");
			return false;
		}

		private Node relabel(Node n) {
			Node labelled = new Node(summary(n.startIndex, n.endIndex), n.startIndex, n.endIndex);
			labelled.children.addAll(n.children);
			return labelled;
		}

		private String summary(int start, int end) {
			// Math.max keeps an end before start from making substring throw.
			String text = sql.substring(start, Math.max(start, end));
			StringBuilder sb = new StringBuilder();
			int i = 0;
			// Collecting stops once about 60 characters are gathered. A quoted string is copied
			// whole, so the label can run past 60, but it never cuts a string in half.
			while (i < text.length() && sb.length() < 60) {
				int skip = SqlUtils.skipQuoteOrComment(text, i, text.length());
				// A comment is replaced by a single space so the words on either side stay apart.
				if (skip > i && SqlUtils.isCommentStart(text, i)) {
					i = skip;
					sb.append(' ');
					continue;
				}
				int to = skip > i ? skip : i + 1;
				sb.append(text, i, to);
				i = to;
			}
			// Runs of whitespace collapse to single spaces, and " ..." marks text that was left
			// out.
			String label = sb.toString().replaceAll("\\s+", " ").trim();
			return i < text.length() ? label + " ..." : label;
		}

		/**
		 * depth starts at 0, so the opening parenthesis makes it 1 and the matching ")" brings it
		 * back to 0. If the text is unbalanced, end is returned and the subquery runs to the end
		 * of the range.
		 */
		private int closeOf(int open, int end) {
			int depth = 0;
			int i = open;
			while (i < end) {
				int skip = SqlUtils.skipQuoteOrComment(sql, i, end);
				if (skip > i) {
					i = skip;
					continue;
				}
				char c = sql.charAt(i);
				if (c == '(')
					depth++;
				else if (c == ')' && --depth == 0)
					return i;
				i++;
			}
			return end;
		}

		private String firstWord(int start, int end) {
			int i = skipBlank(start, end);
			while (i < end && sql.charAt(i) == '(')
				i = skipBlank(i + 1, end);
			int j = i;
			while (j < end && SqlUtils.isIdentChar(sql.charAt(j)))
				j++;
			// The result is empty when the text after the parenthesis starts with something other
			// than an identifier character.
			return sql.substring(i, j).toUpperCase(Locale.ENGLISH);
		}

		private int skipBlank(int i, int end) {
			while (i < end) {
				int skip = SqlUtils.skipQuoteOrComment(sql, i, end);
				// Comments are skipped, but a quote is not blank, so a quote start ends the skip.
				if (skip > i && SqlUtils.isCommentStart(sql, i))
					i = skip;
				else if (Character.isWhitespace(sql.charAt(i)))
					i++;
				else
					break;
			}
			return i;
		}

		private int trimEnd(int start, int end) {
			// The end never moves below start, so an all-blank clause gets zero length.
			while (end > start && Character.isWhitespace(sql.charAt(end - 1)))
				end--;
			return end;
		}
	}
}
