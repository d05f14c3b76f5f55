/*
 * Holds one workspace change: the change kind, the resource it touched and, for moves, the source
 * and target paths.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.misc;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class ResourceChangeInfo {

	public static final int CHANGE_FLAG_UNKNOWN = -1;
	public static final int CHANGE_FLAG_ADD = 0;
	public static final int CHANGE_FLAG_REMOVE = 1;
	public static final int CHANGE_FLAG_MOVE = 2;

	/**
	 * Starts as CHANGE_FLAG_UNKNOWN only until the constructor stores the flag it was given.
	 */
	public int flag = CHANGE_FLAG_UNKNOWN;
	public IResource res;
	public IPath srcPath; // valid only if flag = CHANGE_FLAG_MOVE
	public IPath tgtPath; // valid only if flag = CHANGE_FLAG_MOVE

	public ResourceChangeInfo(int flag){
		this.flag = flag;
	}
}
