/*
 * Decides for each drop whether it is a reorder and handles it itself; otherwise it falls back to
 * the workbench's resource drop. getReorderedResources is the single test used by both
 * validateDrop and handleDrop, and it is computed again at drop time rather than remembered. A
 * reorder rewrites only the container's stored order through SQLResourceOrderHelper and refreshes
 * that container, while a normal drop refreshes the whole viewer. Without setViewer, every drop
 * takes the workbench path.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.dnd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLResourceOrderHelper;
import org.zendarex.angelus.product.functions.sqlBrowser.cnf.sorter.SQLResourceSorter;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.navigator.CommonDropAdapter;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.resources.ResourceDropAdapterAssistant;

/**
 * Drop assistant of the SQL Browser. In custom order (sort by drag and drop) a drop of resources
 * onto a sibling inside an SQL workspace moves them before (or after) that sibling in the stored
 * order of the workspace; any other drop moves or copies resources as the workbench does.
 */
public class SQLResourceDropAdapterAssistant extends ResourceDropAdapterAssistant {
	private CommonViewer viewer;

	public void setViewer(CommonViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public IStatus validateDrop(Object target, int operation, TransferData transferType) {
		// A reorder is accepted with OK_STATUS without consulting the superclass at all.
		if(getReorderedResources(target, transferType) != null)
			return Status.OK_STATUS;
		return super.validateDrop(target, operation, transferType);
	}

	@Override
	public IStatus handleDrop(CommonDropAdapter dropAdapter, DropTargetEvent dropTargetEvent, Object target) {
		List<IResource> moved = getReorderedResources(target, dropAdapter.getCurrentTransfer());
		if(moved != null) {
			IResource targetResource = (IResource)target;
			IContainer container = targetResource.getParent();
			List<String> names = new ArrayList<String>();
			for(IResource res : moved)
				names.add(res.getName());
			// Any location other than LOCATION_AFTER, including before, inserts the names ahead of
			// the target.
			boolean after = dropAdapter.getCurrentLocation() == ViewerDropAdapter.LOCATION_AFTER;
			List<String> order = moveNames(SQLResourceOrderHelper.getContainerOrder(container),
					names, targetResource.getName(), after);
			SQLResourceOrderHelper.setContainerOrder(container, order);
			// The refresh is skipped once the viewer's control is disposed.
			if(viewer != null && !viewer.getControl().isDisposed())
				viewer.refresh(container);
			return Status.OK_STATUS;
		}

		IStatus status = super.handleDrop(dropAdapter, dropTargetEvent, target);
		if(viewer != null && !viewer.getControl().isDisposed())
			viewer.refresh();
		return status;
	}

	/**
	 * The dragged resources when this drop reorders them: custom order is on, they are all
	 * siblings of the target inside an SQL workspace, the target is not one of them, and the drop
	 * is not right on a folder.
	 */
	private List<IResource> getReorderedResources(Object target, TransferData transferType) {
		// Unless the viewer's sorter is an SQLResourceSorter with sort by drag and drop on, no
		// other condition is examined.
		if(viewer == null || !(viewer.getSorter() instanceof SQLResourceSorter)
				|| !((SQLResourceSorter)viewer.getSorter()).isSortByDND())
			return null;
		if(!(target instanceof IResource) || transferType == null
				|| !LocalSelectionTransfer.getTransfer().isSupportedType(transferType))
			return null;
		IContainer container = ((IResource)target).getParent();
		if(container == null || !SQLBrowserHelper.isSQLWorkspace(container))
			return null;
		// a drop right on a folder still moves into it
		if(target instanceof IContainer && getCommonDropAdapter() != null
				&& getCommonDropAdapter().getCurrentLocation() == ViewerDropAdapter.LOCATION_ON)
			return null;

		ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
		if(!(selection instanceof IStructuredSelection) || selection.isEmpty())
			return null;
		List<IResource> list = new ArrayList<IResource>();
		for(Iterator<?> it = ((IStructuredSelection)selection).iterator(); it.hasNext();) {
			Object obj = it.next();
			// A single unsuitable item, such as the target itself or a resource from another
			// folder, turns the whole selection into a normal drop rather than a partial reorder.
			if(!(obj instanceof IResource) || obj.equals(target) || !container.equals(((IResource)obj).getParent()))
				return null;
			list.add((IResource)obj);
		}
		return list;
	}

	/**
	 * The order with the moved names taken out and put back, in their order, just before the
	 * target name (just after it when after is true). Names missing from the order are added.
	 */
	static List<String> moveNames(List<String> order, List<String> moved, String target, boolean after) {
		List<String> result = new ArrayList<String>();
		if(order != null)
			result.addAll(order);
		// A target missing from the stored order is appended first, so the moved names then land
		// at the end.
		if(!result.contains(target))
			result.add(target);
		result.removeAll(moved);
		// Example: with order [a, b, c, d], moved [d] and target b, removeAll leaves [a, b, c]
		// with b at 1. A drop before gives [a, d, b, c], and a drop after inserts at index 2 and
		// gives [a, b, d, c].
		int index = result.indexOf(target) + (after ? 1 : 0);
		result.addAll(index, moved);
		return result;
	}
}
