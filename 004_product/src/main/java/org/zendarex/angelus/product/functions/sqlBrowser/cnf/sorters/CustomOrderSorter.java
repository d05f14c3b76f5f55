/*
 * Sorts navigator resources either by plain name through a locale collator or, when custom
 * ordering is on, by a per-container list of names. Each sort call first refreshes that list from
 * the parent of the first element, loading it through SQLResourceOrderHelper only when
 * SQLBrowserHelper reports the parent as an SQL workspace. It then hands off to ResourceSorter,
 * which calls back into compareNames for pairs of elements. The list therefore matches only the
 * group of siblings currently being sorted, and the mode flag is shared by all instances.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.sorters;

import java.text.Collator;
import java.util.List;

import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLResourceOrderHelper;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.views.navigator.ResourceSorter;

public class CustomOrderSorter extends ResourceSorter {

	/**
	 * Static, so setCustomOrderEnabled on any instance switches the mode for every instance at
	 * once.
	 */
	private static boolean customOrderEnabled = false;

	/**
	 * Collator for the default locale, used for plain name order and as the fallback when names
	 * are not in the list.
	 */
	private Collator collator;

	// for collect container order
	private List<String> containerOrder = null;

	public CustomOrderSorter() {
		// The NAME criterion makes ResourceSorter order elements by name through compareNames.
		super(ResourceSorter.NAME);
		collator = Collator.getInstance();
	}

	public boolean isCustomOrderEnabled() {
		return customOrderEnabled;
	}

	public void setCustomOrderEnabled(boolean flag) {
		customOrderEnabled = flag;
	}

	public void sort(Viewer viewer, Object[] elements) {
		if (customOrderEnabled) {
			// update
			if (elements != null && elements.length > 0) {
				// Only the first element's parent is looked at, because siblings are expected to
				// share it; a null or empty array skips the refresh and keeps the earlier list.
				updateContainerOrder(elements);
			}
		}
		super.sort(viewer, elements);
	}

	private void updateContainerOrder(Object[] elements) {
		Object elem = elements[0];
		// If the first element is not a resource or has no parent, containerOrder keeps whatever
		// the previous sort left in it.
		if (elem instanceof IResource) {
			IResource resource = (IResource) elem;
			IContainer container = resource.getParent();
			if (container != null) {

				if (SQLBrowserHelper.isSQLWorkspace(container)) {
					containerOrder = SQLResourceOrderHelper
							.getContainerOrder(container);
				} else {
					// Clearing the list for containers outside an SQL workspace makes the
					// comparison fall back to collator order.
					containerOrder = null;
				}
			}

		}

	}

	protected int compareNames(IResource resource, IResource resource2) {
		int result = 0;
		// The flag is read on every comparison, so toggling it between sorts changes order without
		// rebuilding the sorter.
		if (customOrderEnabled) {
			result = compareResourcesByOrder(resource, resource2);
		} else {
			// default NAME sort
			result = collator.compare(resource.getName(), resource2.getName());
		}

		return result;
	}

	private int compareResourcesByOrder(IResource resource, IResource resource2) {
		int result = 0;
		// A null list skips index lookups entirely and goes straight to collator order.
		if (containerOrder != null) {
			int indexOne = containerOrder.indexOf(resource.getName());
			int indexTwo = containerOrder.indexOf(resource2.getName());
			// Index order applies only when both names are listed; a listed name sorts before an
			// unlisted one, and two unlisted names fall back to collator order. Example: indices
			// 2 and 5 give -3, so the first sorts earlier.
			if (indexOne != -1 && indexTwo != -1) {
				result = containerOrder.indexOf(resource.getName())
						- containerOrder.indexOf(resource2.getName());
				return result;
			}
			if (indexOne != -1 || indexTwo != -1) {
				return indexOne != -1 ? -1 : 1;
			}
		}
		result = collator.compare(resource.getName(), resource2.getName());
		return result;
	}

	private int compareProjectsByOrder(IProject resource, IProject resource2) {
		int result = 0;
		if (containerOrder != null) {
			int indexOne = containerOrder.indexOf(resource.getName());
			int indexTwo = containerOrder.indexOf(resource2.getName());
			if (indexOne != -1 && indexTwo != -1) {
				result = containerOrder.indexOf(resource.getName())
						- containerOrder.indexOf(resource2.getName());
				return result;
			}
		}
		result = collator.compare(resource.getName(), resource2.getName());
		return result;
	}

	private int compareFoldersByOrder(IFolder resource, IFolder resource2) {
		int result = 0;
		System.out.println("_compareNames_for_folder : " + resource + ", "
				+ resource2);
		if (containerOrder != null) {
			int indexOne = containerOrder.indexOf(resource.getName());
			int indexTwo = containerOrder.indexOf(resource2.getName());
			if (indexOne != -1 && indexTwo != -1) {
				result = containerOrder.indexOf(resource.getName())
						- containerOrder.indexOf(resource2.getName());
				return result;
			}
		}
		result = collator.compare(resource.getName(), resource2.getName());
		return result;
	}

	private int compareFilesByOrder(IFile resource, IFile resource2) {
		int result = 0;
		System.out.println("_compareNames_for_file : " + resource + ", "
				+ resource2);
		return result;
	}

}
