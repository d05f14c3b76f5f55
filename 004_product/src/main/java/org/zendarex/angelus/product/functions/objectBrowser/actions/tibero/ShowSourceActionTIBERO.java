/*
 * Shows the source text of a catalog object in a modal, resizable SQL view dialog. run() shows a
 * preset source text directly. When no source text is set but a connection key is, it builds an
 * IBatisSqlAction for the "TIBERO.catalog.object.sql.getSource" statement, with this object as its
 * target, and dispatches it asynchronously. receive() then joins the first column of each returned
 * row into one string. It passes that string to a registered target inside a Result, or opens the
 * dialog itself. Query errors and empty results are reported with message dialogs instead.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions.tibero;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.dialog.SQLViewDialog;
import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.Result;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * ShowSourceActionTIBERO
 */
public class ShowSourceActionTIBERO extends SqlAction implements Runnable, ISqlActionTarget, IReflect {
	/**
	 * Preset source; when non-null, run() skips the query and shows this text as is.
	 */
	private String srcText = null;
	/**
	 * Created lazily by getParameterMap(); it is the map the query receives, so entries put in it
	 * beforehand reach the SQL.
	 */
	private HashMap paramMap = null;
	private String connectionKey = null;
    /**
     * When set, a successful receive() forwards the joined source here and opens no dialog.
     */
    private ISqlActionTarget target = null;
    /**
     * Optional payload, handed to the dispatched action only when non-null.
     */
    private Object data = null;

	public void run() {
		// if srcText has not been set, search source using connectionKey and parameters
		if(srcText == null && connectionKey != null) {
            ConnectionInfo connInfo;
            try {
                PluginInstance pluginInstance = PluginInstance.getInstance();
                connInfo = pluginInstance.getConnectionInfo(connectionKey);
                if(connInfo != null && connInfo instanceof ICatalogConnectionInfo) {
                    // Uses the connection held by this action (inherited field) when one is set,
                    // otherwise the catalog connection of the connection info; connections that
                    // are not ICatalogConnectionInfo are never queried.
                    SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession((connection != null)?connection:((ICatalogConnectionInfo)connInfo).getCatalogConnection());
                    HashMap paramMap = getParameterMap();
                    // The connection info gets the same map the caller filled, before the map is
                    // attached to the action.
                    connInfo.getParameterMap(paramMap);
                    IBatisSqlAction action = new IBatisSqlAction();
                    action.setConnectionKey(connectionKey);
                    // Registering this object as target makes the query result come back through
                    // receive().
                    action.setTarget(this);
        			action.setSqlId("TIBERO.catalog.object.sql.getSource");
                    action.setSqlMapSession(sqlMapSession);
                    action.setParameterMap(paramMap);
                    if(data != null) {
                        action.setData(data);
                    }
        			// The call returns without waiting, so on this path srcText is still null when
        			// the display check below runs, and the dialog comes from receive().
        			ThreadDispatcher.async(action, "getSource");
                }
            }
            catch(Exception ignore) {
            	;
            }
        }
		
		// Only a non-empty preset text is shown here; unlike the dialog in receive(), this one has
		// the realign button enabled.
		if(srcText != null && srcText.length() > 0) {
			SQLViewDialog sqlViewDlg = new SQLViewDialog(Display.getCurrent().getActiveShell(), SWT.RESIZE | SWT.MAX | SWT.PRIMARY_MODAL);
            sqlViewDlg.setTitle(NLS_Constants.DIALOG_Source);
            sqlViewDlg.setTextString(srcText);
            sqlViewDlg.setSqlSyntax(true);
            sqlViewDlg.setShowRealignSQLBT(true);
            sqlViewDlg.setConnectionKey(connectionKey);
            sqlViewDlg.setBlockOnOpen(true);
            sqlViewDlg.open();
		}
	}

	public void receive(ISqlAction action, Object object) {
		// The object is expected to be a SqlResult; any other type fails the cast.
		SqlResult sqlResult = (SqlResult)object;
		// A Result is only built when a target exists to receive it.
		Result result = (target != null)?new Result():null;
		
		if (sqlResult.isException()) {
			Exception e = sqlResult.getException();
            // The exception is recorded on the result, but the target is not called on this path;
            // only the error dialog appears.
            if(result != null) {
                result.setException(e);
            }
			MessageDialog.openError(Display.getCurrent().getActiveShell(), NLS_Constants.DIALOG_Exception, e.getMessage(), e);
		}
		else if(sqlResult.getRows() == null || sqlResult.getRows().size() == 0) {
			// An empty or missing row list shows a not-found message, whether or not a target is
			// set.
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(), NLS_Constants.LABEL_DATANOTFOUND, NLS_Constants.TEXT_DATANOTFOUND);
		}
		else {
			if (sqlResult.getRows() != null) {
				Iterator srcIter;
				// This local buffer shadows the field, so the srcText field keeps its previous
				// value.
				StringBuffer srcText = new StringBuffer();
				for(srcIter = sqlResult.getRows().iterator(); srcIter.hasNext();) {
					List row = (List)srcIter.next();
					// Each row is a List and only its first column is appended, with no separator;
					// rows "CREATE " and "PROC P1" give "CREATE PROC P1".
					srcText.append(row.get(0));
				}
				// If every first column was empty, neither the target nor a dialog is reached.
				if (srcText.length() > 0) {
                    if(target != null) {
                        result.setData(srcText.toString());
                        target.receive(action, result);
                        // Returning here keeps the dialog below from opening when a target handles
                        // the source.
                        return;
                    }
                    
		            SQLViewDialog sqlViewDlg = new SQLViewDialog(Display.getCurrent().getActiveShell(), SWT.RESIZE | SWT.MAX | SWT.PRIMARY_MODAL);
		            sqlViewDlg.setTitle(NLS_Constants.DIALOG_Source);
		            sqlViewDlg.setTextString(srcText.toString());
		            sqlViewDlg.setSqlSyntax(true);
		            sqlViewDlg.setShowRealignSQLBT(false);
		            sqlViewDlg.setConnectionKey(connectionKey);
		            sqlViewDlg.setBlockOnOpen(true);
		            // The dialog opens at 800 by 600 pixels with the realign button hidden.
		            sqlViewDlg.setInitialSize(800, 600);
					sqlViewDlg.open();
				}
			}
		}
	}

	/**
	 * @return Returns the sourceText.
	 */
	public String getSourceText() {
		return srcText;
	}

	/**
	 * @param srcText
	 */
	public void setSourceText(String srcText) {
		this.srcText = srcText;
	}

	public void setConnectionKey(String connectionKey) {
		this.connectionKey = connectionKey;
	}
	
	public HashMap getParameterMap() {
		// Creates the map on first use so callers can fill it before run().
		if(this.paramMap == null) {
			this.paramMap = new HashMap();
		}
		return this.paramMap;
	}

	public void setParameterMap(HashMap paramMap) {
		// Passing null makes the next getParameterMap() call create a fresh empty map.
		this.paramMap = paramMap;
	}

	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}

    public void setData(Object data) {
        this.data = data;
    }

	public ISqlActionTarget getTarget() {
		return this.target;
	}
}
