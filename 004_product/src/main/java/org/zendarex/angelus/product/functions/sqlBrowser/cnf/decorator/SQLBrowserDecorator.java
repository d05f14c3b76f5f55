/*
 * Replaces the label image of SQL Browser resources with a type icon and leaves the text
 * unchanged. The tests run in the order SQL workspace, folder, SQL note, and the first one that
 * matches picks the icon. No listeners are kept, and no property change ever asks for a relabel.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.cnf.decorator;

import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.zendarex.base.interfaces.IExported;
import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class SQLBrowserDecorator implements ILabelDecorator, IExported {

	public void addListener(ILabelProviderListener listener) {
	}

	public void dispose() {
	}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}

	/**
	 * 修饰图标
	 *
	 *
	 * @see ILabelDecorator#decorateImage(Image, Object)
	 */
	public Image decorateImage(Image image, Object element){

		// The element is cast to IResource. The incoming image is never combined with the icon,
		// only replaced by it.
		if(SQLBrowserHelper.isSQLWorkspace((IResource)element)){
			return ImageFactory.getInstance().getImage("icons/angelus/SQLWorkspace/Workspace.png");
		}
		else if(SQLBrowserHelper.isFolder((IResource)element)){
			return ImageFactory.getInstance().getImage("icons/angelus/SQLBrowser/folder.gif");
		}
		else if(SQLBrowserHelper.isSQLNote((IResource)element)){
			return ImageFactory.getInstance().getImage("icons/angelus/Workspace/SQLInput.png");
		}

		// Null tells JFace that no decoration applies, so the original image is kept.
		return null;
	}

	public String decorateText(String text, Object element){
		// Null leaves the label text undecorated.
		return null;
	}
}
