/*
 * Object-browser base SQL action that additionally carries the popup menu item it was created for,
 * with all query behaviour inherited unchanged.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions;

import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.PopupItem;
import org.zendarex.base.interfaces.IReflect;

public class ObjectGeneralAction extends ObjectBrowserBaseSqlAction implements IReflect {

	private PopupItem popupInfo = null;
	
	public ObjectGeneralAction() {
		super();
	}

	/**
	 * @return the popupInfo
	 */
	public PopupItem getPopupInfo() {
		return popupInfo;
	}

	/**
	 * @param popupInfo the popupInfo to set
	 */
	public void setPopupInfo(PopupItem popupInfo) {
		this.popupInfo = popupInfo;
	}
	

}
