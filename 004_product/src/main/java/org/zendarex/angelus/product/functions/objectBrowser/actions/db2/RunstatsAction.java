/*
 * Opens a modal dialog of runstats options for a selected object, or for a list of parameter maps
 * given before run. run needs a connection key with known connection info. It builds the dialog on
 * the active shell of the current display and titles it with schema.name only when the list is
 * empty. It then passes the key, request id, parameter map and list, and waits until the dialog
 * closes. Exceptions are printed and not shown to the user.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions.db2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.db2.luw.RunstatsOptionDialog;
import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.plugin.info.IConnectionBaseInfo;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;
import org.eclipse.swt.widgets.Display;

public class RunstatsAction extends SqlAction implements IReflect {

    private ISqlActionTarget target = null;
    /**
     * Starts empty, and the same instance goes to the dialog and is returned by getParamMapList,
     * so callers can fill it before run. A non-empty list suppresses the object title.
     */
    private List<HashMap<String,Object>> paramMapList = new ArrayList<HashMap<String,Object>>(0);


    public void run() {
        if(connectionKey != null){
            final PluginInstance pluginInstance = PluginInstance.getInstance();
            IConnectionBaseInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);

            if (connInfo != null){
                try {
                    String  id          = super.getId();    //요청아이디
                    // Display.getCurrent is null off the display thread, so run must be called on
                    // it, otherwise the failure is only printed by the catch below.
                    RunstatsOptionDialog dialog = new RunstatsOptionDialog(Display.getCurrent().getActiveShell());
                    
                    HashMap paramMap    = getParameterMap();
                    
                    if(paramMapList.size()==0){
                        String schema    = (String)paramMap.get("__SCHEMA__");
                        String name      = (String)paramMap.get("__NAME__");
                        if (schema != null) schema  = schema.trim();
                        if (name != null)   name    = name.trim();
                        
                        // Trimmed parts are joined with a dot, for example "HR " and "EMP" give
                        // "HR.EMP", while a null schema gives "EMP" and both null give an empty
                        // title.
                        dialog.setTitle((schema!=null?schema + ".":"")+(name!=null?name:""));
                    }

                    dialog.setConnectionKey(connectionKey);
                    dialog.setId(id);
                    dialog.setParamMap(paramMap);
                    dialog.setParamMapList(paramMapList);
                    // With blocking on, open does not return until the dialog is closed.
                    dialog.setBlockOnOpen(true);
                    dialog.open();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public ISqlActionTarget getTarget() {
        return target;
    }

    public void setTarget(ISqlActionTarget target) {
        this.target = target;
    }
	/**
	 * @return Returns the paramMapList.
	 */
	public List<HashMap<String,Object>> getParamMapList() {
		return this.paramMapList;
	}
}
