/*
 * Records which resources were added, removed or moved by one POST_CHANGE workspace event. It
 * walks the event's delta tree and keeps the result in a list that getResourceChangeInfoList
 * returns until the next event replaces it.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.misc;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;

public class ResourceChangeAdapter implements IResourceChangeListener {

	/**
	 * Stays null until the first event arrives, and is set back to null when a visit fails.
	 */
	private List<ResourceChangeInfo> infoList;

	public void resourceChanged(IResourceChangeEvent event) {
		try{
			// A fresh list for every event, so a caller only ever sees the changes from the latest
			// notification, even when the event is not POST_CHANGE.
			infoList = new ArrayList<ResourceChangeInfo>();
			if (event.getType() == 1) { // POST_CHANGE
				event.getDelta().accept(new IResourceDeltaVisitor(){
					public boolean visit(IResourceDelta delta) throws CoreException {
						// A move shows up as an ADDED delta carrying MOVED_FROM plus a REMOVED
						// delta carrying MOVED_TO. Both plain checks exclude those flags, so a
						// move yields a single MOVE entry, built from the added side below.
						if(delta.getKind()==IResourceDelta.ADDED && (delta.getFlags()&IResourceDelta.MOVED_FROM)==0){
							ResourceChangeInfo info = new ResourceChangeInfo(ResourceChangeInfo.CHANGE_FLAG_ADD);
							info.res = delta.getResource();
							infoList.add(info);
						}
						if(delta.getKind()==IResourceDelta.REMOVED && (delta.getFlags()&IResourceDelta.MOVED_TO)==0){
							ResourceChangeInfo info = new ResourceChangeInfo(ResourceChangeInfo.CHANGE_FLAG_REMOVE);
							info.res = delta.getResource();
							infoList.add(info);
						}
						if(delta.getKind()==IResourceDelta.ADDED && (delta.getFlags()&IResourceDelta.MOVED_FROM)!=0){
							ResourceChangeInfo info = new ResourceChangeInfo(ResourceChangeInfo.CHANGE_FLAG_MOVE);
							info.res = delta.getResource();
							// For a move of /P/a.sql to /P/b.sql, srcPath is /P/a.sql and tgtPath
							// is /P/b.sql.
							info.srcPath = delta.getMovedFromPath();
							info.tgtPath = delta.getResource().getFullPath();
							infoList.add(info);
						}
						
						// Returning true makes the visit descend into children. Adding a folder
						// therefore also records one ADD entry for each new child.
						return true;
					}
				});
			}
		}catch(Exception e){
			e.printStackTrace();
			infoList = null;
		}
	}

	public List<ResourceChangeInfo> getResourceChangeInfoList(){
		return infoList;
	}
}
