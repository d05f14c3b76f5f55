/*
 * Serves both flat and tree viewers with one class. getElements returns the children of a
 * DSTreeNodeData and passes everything else to DSListContentProvider. getChildren simply reuses
 * getElements.
 */
package org.zendarex.develop.plugin.nebula.grid.providers;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.zendarex.develop.plugin.nebula.grid.model.DSTreeNodeData;

/**
 * Content of a grid table or tree. The rows of an input are those of an ISqlResult, the entries
 * of a List or of an array; the children of a DSTreeNodeData are its child nodes. The children of
 * any element are what getElements gives for it, so a subclass that reads its own node type only
 * overrides getElements, getParent and hasChildren.
 */
public class DSGridContentProvider extends DSListContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof DSTreeNodeData)
			return ((DSTreeNodeData) inputElement).getChildren().toArray();
		return super.getElements(inputElement);
	}

	/** What getElements gives for the element; a viewer asks only when hasChildren is true. */
	public Object[] getChildren(Object parentElement) {
		return getElements(parentElement);
	}

	public Object getParent(Object element) {
		return element instanceof DSTreeNodeData ? ((DSTreeNodeData) element).getParent() : null;
	}

	public boolean hasChildren(Object element) {
		// Only a node with at least one child expands; List and array rows are always leaves.
		return element instanceof DSTreeNodeData && !((DSTreeNodeData) element).getChildren().isEmpty();
	}
}
