/*
 * Opens an object-browser view for a given connection and catalog menu id. run looks up the
 * connection's view and info, finds the "angelus.Connection.ObjectBrowser" sub-composite, and
 * resolves the menu node from its catalog menu. It then builds an ObjectBrowserViewAction from
 * that node and the parameter map, starts it asynchronously, and focuses the sub-composite. Set
 * connectionKey and menuId before calling run; if any lookup yields null, run does nothing.
 */
package org.zendarex.angelus.product.actions;

import java.util.HashMap;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.common.views.ConnectionViewSubComposite;
import org.zendarex.angelus.product.connections.models.xml.menu.MenuItemNode;
import org.zendarex.angelus.product.connections.views.ConnectionView;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectBrowserViewAction;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowser;
import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.info.IConnectionBaseInfo;

public class GotoObjectBrowserAction implements Runnable, IReflect {

	private									PluginInstance pluginInstance = PluginInstance.getInstance();
	private									GotoObjectBrowserAction self = null;
	
	private 								String connectionKey = null;
	/**
	 * This map is handed to the view action by reference, so a map supplied through setParamMap
	 * receives the "__IS_NAVI__" entry as well.
	 */
	private									HashMap			paramMap = new HashMap();
	private 								String menuId = null;
	
	public GotoObjectBrowserAction() {
		self = this;
	}
	
	public void run() {
		if (connectionKey != null) {
			ConnectionView connView = pluginInstance.getConnectionView(connectionKey);
			IConnectionBaseInfo connectionInfo = pluginInstance.getConnectionInfo(connectionKey);
			
			if (menuId != null && connView != null && connectionInfo != null) {
				ConnectionViewSubComposite subComposite = connView.getSubComposite("angelus.Connection.ObjectBrowser");
				if (subComposite instanceof ObjectBrowser) {
					ObjectBrowser objBrowser = (ObjectBrowser) subComposite;
					MenuItemNode catalogMenuItem = objBrowser.getCatalogMenuItem();
					if (catalogMenuItem != null) {
						MenuItemNode menuNode = null;
						menuNode = catalogMenuItem.getMenuItem(menuId);
						if (menuNode != null) {
							// Marks the request as navigation for the view action, which reads it
							// from the parameter map.
							paramMap.put("__IS_NAVI__", Boolean.TRUE);
							ObjectBrowserViewAction action = new ObjectBrowserViewAction();
							action.setParameterMap(paramMap);
							action.setConnectionKey(connectionKey);
							action.setText(menuNode.getText());
							action.setImage(pluginInstance.getImage(menuNode.getSelected().getIcon()));
							action.setId(menuNode.getId());
							action.setSqlId(menuNode.getSqlId());
							action.setTarget(objBrowser);
							try {
								final ObjectBrowserViewAction action_f = action;
								// Runs the view action on a dispatched thread named
								// "GoToObjectBrowser". Focus moves at the line below without
								// waiting for the action to finish.
								ThreadDispatcher.async(new Runnable() {
									public void run() {
										action_f.run();
									}
								}, "GoToObjectBrowser");
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							connView.setFocusSubComposite(subComposite);
						}
					}
				}
			}
		}
	}

	public String getConnectionKey() {
		return connectionKey;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}

	public HashMap getParamMap() {
		return paramMap;
	}

	public void setParamMap(HashMap paramMap) {
		this.paramMap = paramMap;
	}

	public String setMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}
	
}
