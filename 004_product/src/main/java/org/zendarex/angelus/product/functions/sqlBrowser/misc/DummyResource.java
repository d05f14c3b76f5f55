/*
 * Stands in for a workspace resource that has an empty path. Its type is 0, which matches none of
 * the IResource kinds FILE, FOLDER, PROJECT or ROOT.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.misc;

import org.eclipse.core.internal.resources.Resource;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.runtime.Path;

public class DummyResource extends Resource{

	@SuppressWarnings("restriction")
	public DummyResource(Workspace workspace){
		super(new Path(""),workspace);
	}
	
	@SuppressWarnings("restriction")
	public int getType(){
		return 0;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return super.getAdapter(adapter);
	}
	
}
