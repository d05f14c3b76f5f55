/*
 * Sorts each POST_CHANGE workspace event (type 1) into one kind: added, removed or rename. It
 * keeps the affected resources for callers that read the getters afterwards. A visitor gathers
 * ADDED and REMOVED deltas into two lists. The method then picks the kind from which lists are
 * non-empty and fills the source and target resource lists to match. Each new event overwrites
 * this state, and other event types leave it unchanged.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.misc;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;

public class SQLResourceChangeListener implements IResourceChangeListener {

	public static final int CHANGE_KIND_UNKNOWN = -1;
	public static final int CHANGE_KIND_ADDED = 0;
	public static final int CHANGE_KIND_REMOVED = 1;
	public static final int CHANGE_KIND_RENAME = 2;

	private List<IResourceDelta> addedList = new ArrayList<IResourceDelta>();
	private List<IResourceDelta> removedList = new ArrayList<IResourceDelta>();

	/**
	 * Stays CHANGE_KIND_UNKNOWN when an event contains neither additions nor removals.
	 */
	private int changeKind = -1;
	private List<IResource> sourceResourceList;

	private List<IResource> targetResourceList;
	
	public void resourceChanged(IResourceChangeEvent event) {
		if (event.getType() == 1) { 
			// clear the lists while a new change occurs
			addedList.clear();
			removedList.clear();

			try {
				event.getDelta().accept(new IResourceDeltaVisitor() {

					public boolean visit(IResourceDelta delta) throws CoreException {
						// CHANGED deltas, such as those for the parent folders of a change, fall
						// through and are not recorded.
						switch (delta.getKind()) {
						case IResourceDelta.ADDED:
							addedList.add(delta);
							break;

						case IResourceDelta.REMOVED:
							removedList.add(delta);
							break;
						}
						return true;
					}
				});

				// Reset only after a successful visit. If accept throws, the kind from the
				// previous event remains.
				changeKind = CHANGE_KIND_UNKNOWN;

				//  RENAME case has both addedList and removedList, here assume at least one of each resource in both lists
				if(addedList.size()>0 && removedList.size()>0){ 
					changeKind = CHANGE_KIND_RENAME;
					
					IResourceDelta[] removedDelta = removedList.toArray(new IResourceDelta[]{});
					sourceResourceList = new ArrayList<IResource>();
					for(int i=0;i<removedDelta.length;i++){
						sourceResourceList.add(removedDelta[i].getResource());
					}
					
					IResourceDelta[] addedDelta = addedList.toArray(new IResourceDelta[]{});
					targetResourceList = new ArrayList<IResource>();
					for(int i=0;i<addedDelta.length;i++){
						targetResourceList.add(addedDelta[i].getResource());
					}

					return;
				}
				
				if(addedList.size()>0){ 
		          	changeKind = CHANGE_KIND_ADDED;
					// For additions and removals the resources always go into targetResourceList,
					// and sourceResourceList is null.
					sourceResourceList = null;
		          	
					IResourceDelta[] addedDelta = addedList.toArray(new IResourceDelta[]{});
					targetResourceList = new ArrayList<IResource>();
					for(int i=0;i<addedDelta.length;i++){
						targetResourceList.add(addedDelta[i].getResource());
					}

					return;
				}

				// In this case targetResourceList holds the removed resources, not added ones.
				if(removedList.size()>0){ 
		          	changeKind = CHANGE_KIND_REMOVED;
					sourceResourceList = null;
		          	
					IResourceDelta[] removedDelta = removedList.toArray(new IResourceDelta[]{});
					targetResourceList = new ArrayList<IResource>();
					for(int i=0;i<removedDelta.length;i++){
						targetResourceList.add(removedDelta[i].getResource());
					}
					
					return;
				}
				
			} catch (CoreException e) {
				e.printStackTrace();
			}

		}
	}

	public int getChangeKind() {
		return changeKind;
	}

	public List<IResource> getSourceResource() {
		return sourceResourceList;
	}

	public List<IResource> getTargetResource() {
		return targetResourceList;
	}
}
