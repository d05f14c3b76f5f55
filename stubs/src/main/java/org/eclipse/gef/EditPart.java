/*
 * Stand-in for GEF classic's org.eclipse.gef.EditPart (no registry serves GEF classic): the
 * controller of one model object shown in a viewer, with the edit parts of its children.
 */
package org.eclipse.gef;

import java.util.List;

public interface EditPart {

	/** Edit parts of the model's children, front-most last. */
	List<? extends EditPart> getChildren();
}
