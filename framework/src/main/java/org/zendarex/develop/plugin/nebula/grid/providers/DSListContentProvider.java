/*
 * Turns a JFace viewer input into the element array a structured viewer shows, choosing by the
 * input's type.
 */
package org.zendarex.develop.plugin.nebula.grid.providers;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.zendarex.develop.plugin.jdbc.framework.result.ISqlResult;

/**
 * Content of a grid table: the rows of an ISqlResult, the entries of a List or of an array.
 * Any other input (null included) gives no rows.
 */
public class DSListContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof ISqlResult) {
			List<?> rows = ((ISqlResult) inputElement).getRows();
			// A result whose row list is null counts as empty.
			return rows == null ? new Object[0] : rows.toArray();
		}
		if (inputElement instanceof List)
			return ((List<?>) inputElement).toArray();
		// The array itself is returned, not a copy, while list inputs are copied by toArray.
		if (inputElement instanceof Object[])
			return (Object[]) inputElement;
		return new Object[0];
	}
}
