/*
 * Feeds explain-plan rows to a grid. The top-level input may be an IExplainTreeData node, a plain
 * List or a SqlResult whose rows become the elements. Each IExplainTreeData node then supplies its
 * own children, parent and leaf flag, and elements of any other type have no parent and no
 * children.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views;

import java.util.List;

import org.zendarex.angelus.explain.model.IExplainTreeData;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.nebula.grid.providers.DSGridContentProvider;

public class ExplainTreeTableContentProvider extends DSGridContentProvider {

	@Override
	public Object[] getElements(Object parent) {

		// Stays null for a null parent, an unrecognized type, or a node whose child list is null;
		// an empty child list gives an empty array instead.
		Object[] rtn = null;

		if (parent != null) {
			if (parent instanceof IExplainTreeData) {
				IExplainTreeData node = (IExplainTreeData) parent;
				List<?> childs = node.getChilds();
				if (childs != null) {
					rtn = node.getChilds().toArray();
				}
			} else if (parent instanceof List<?>) {
				@SuppressWarnings("rawtypes")
				List rows = (List) parent;
				rtn = rows.toArray();
			} else if (parent instanceof SqlResult) {
				List<?> rows = ((SqlResult) parent).getRows();
				rtn = rows.toArray();
			}
		}
		return rtn;
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof IExplainTreeData) {
			IExplainTreeData node = (IExplainTreeData) element;
			return node.getParent();
		} else {
			return null;
		}
	}

	@Override
	public boolean hasChildren(Object element) {
		// A node counts as expandable exactly when it reports that it is not a leaf.
		if (element instanceof IExplainTreeData) {
			IExplainTreeData node = (IExplainTreeData) element;
			return !node.isLeaf();
		} else {
			return false;
		}
	}
}
