/*
 * Builds DDL text for a DB2 z/OS catalog object chosen in the object browser and hands it to a
 * target. run() resolves the connection info from connectionKey and opens a catalog connection. It
 * checks the connection out, shows progress and asks getDDLInfo for the DDL, then commits and
 * posts the Result to the target on the display thread; on failure it rolls back and shows an
 * error dialog. getDDLInfo picks a getDDLFor* helper by the action id, and each helper builds a
 * handler from the connInfo field that run() sets. The view case instead queries SQL map rows and
 * realigns the joined text.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.exceptions.NotFoundException;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.ddlgen.DatabaseAllHandlerZOS;
import org.zendarex.angelus.product.functions.objectBrowser.ddlgen.DatabaseOnlyHandlerZOS;
import org.zendarex.angelus.product.functions.objectBrowser.ddlgen.IndexOnlyHandlerZOS;
import org.zendarex.angelus.product.functions.objectBrowser.ddlgen.TableAllHandler;
import org.zendarex.angelus.product.functions.objectBrowser.ddlgen.TableOnlyHandler;
import org.zendarex.angelus.product.functions.objectBrowser.ddlgen.TablespaceAllHandler;
import org.zendarex.angelus.product.functions.objectBrowser.ddlgen.TablespaceOnlyHandler;
import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.Result;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.jdbc.framework.sql.SqlAction;
import org.zendarex.develop.plugin.utils.sql.SQLRealigner;

/**
 * 
 * ZOS DDL生成アクションクラス<br>
 */
public class ZOSDDLGenAction extends SqlAction  implements ICancelable, IReflect {
    // 送信先のターゲットクラス
    private ISqlActionTarget target = null;
    /**
     * Set by run() from connectionKey and read by every getDDLFor* helper, so the helpers rely on
     * run() having set it first.
     */
    private ConnectionInfo connInfo = null;
    
    /**
     * Lets the anonymous Runnable pass this action to target.receive, because inside the Runnable
     * "this" is the Runnable itself.
     */
    private ZOSDDLGenAction self = null;
    private boolean isCancel = false;
    public ZOSDDLGenAction() {
        self = this;
    }
    
    /**
     * Does nothing, and shows no dialog, when connectionKey is null, no connection info is found,
     * or the info is not an ICatalogConnectionInfo.
     */
    public void run() {
        if (connectionKey != null) {
            final PluginInstance pluginInstance = PluginInstance.getInstance();
            connInfo = pluginInstance.getConnectionInfo(connectionKey);
            if (connInfo != null && connInfo instanceof ICatalogConnectionInfo) {
                Connection conn =null;
                try {
                    // If getting the connection fails, the outer catch shows the dialog; there is
                    // no rollback or check-in, since nothing has been checked out yet.
                    conn = ((ICatalogConnectionInfo)connInfo).getCatalogConnection();
                    
                    try {
                        pluginInstance.startProgress(this, NLS_Constants.PROGRESS_Generating_DDL_statements+"...");
                        // Paired with checkIn in the finally block, so the connection is returned
                        // on both success and failure.
                        connInfo.checkOut(conn);
                        String id = super.getId();
                        // getDDLInfo catches its own exceptions into the Result, so generation
                        // errors reach the target through the result rather than through the
                        // dialog below.
                        final Result result = getDDLInfo(id, conn);
                        conn.commit();
                        if(target != null){
                            // asyncExec runs receive on the display thread; result is final so the
                            // Runnable can capture it.
                            pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable(){
                                public void run() {
                                    target.receive(self, result);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        // A failing rollback is ignored so that the original exception is still
                        // the one shown.
                        try{conn.rollback();}catch (SQLException e1){}
                        pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable(){
                            public void run() {
                                MessageDialog.openError(PluginInstance.getInstance().getPluginWindow().getShell(),  NLS_Constants.LABEL_Error,NLS_Constants.MESSAGE_DDLGenAction_0,e);
                            }
                        });
                    } finally {
                        // Runs on every exit from the inner try, ending the progress started
                        // before checkOut.
                        connInfo.checkIn(conn);
                        pluginInstance.doneProgress(this);
                    }
                } catch (final Exception e1) {
                    pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable(){
                        public void run() {
                            MessageDialog.openError(PluginInstance.getInstance().getPluginWindow().getShell(),  NLS_Constants.LABEL_Error,NLS_Constants.MESSAGE_DDLGenAction_0,e1);
                        }
                    });
                }
            }
        }
    }

    public void cancel() {
        isCancel = true;
    }
    
    public ISqlActionTarget getTarget() {
        return target;
    }

    public void setTarget(ISqlActionTarget target) {
        this.target = target;
    }
    
    /**
     * Compares id with eight fixed ids; an unmatched id leaves ddlInfo and title null, giving a
     * Result with null data and null message. The title joins two trimmed parameters, e.g.
     * __SCHEMA__ "SYSADM " and __NAME__ "EMP" give "Table(SYSADM.EMP)". A missing key makes trim
     * throw NullPointerException, which lands in the generic catch as the result's exception.
     */
    private Result getDDLInfo(String id, Connection conn) {
        Result result = new Result();
        String ddlInfo = null;
        String title = null;
        try {
            if(id.equals("ZOS.catalog.object.Database.DDLGen")){
                ddlInfo = getDDLForDatabase(conn);
                
                HashMap paramMap = getParameterMap();
                
                String creator = ((String)paramMap.get("__SCHEMA__")).trim();
                String name = ((String)paramMap.get("__NAME__")).trim();
                title = "Database("+ creator + "." + name + ")";        
            } else if(id.equals("ZOS.catalog.object.Tablespace.DDLGen")){
                ddlInfo = getDDLForTablespace(conn);
                
                HashMap paramMap = getParameterMap();
                
                // Tablespaces are titled by database name (__DBNAME__) instead of schema.
                String dbname = ((String)paramMap.get("__DBNAME__")).trim();
                String name = ((String)paramMap.get("__NAME__")).trim();
            
                title = "Tablespace("+ dbname + "." + name + ")";
            } else if(id.equals("ZOS.catalog.object.Table.DDLGen")){
                ddlInfo = getDDLForTable(conn);
                
                HashMap paramMap = getParameterMap();
                
                String creator = ((String)paramMap.get("__SCHEMA__")).trim();
                String name = ((String)paramMap.get("__NAME__")).trim();
            
                title = "Table("+ creator + "." + name + ")";
            } else if(id.equals("ZOS.catalog.object.Index.DDLGen")){
                ddlInfo = getDDLForIndex(conn);
                
                HashMap paramMap = getParameterMap();
                
                String creator = ((String)paramMap.get("__SCHEMA__")).trim();
                String name = ((String)paramMap.get("__NAME__")).trim();
            
                title = "Index("+ creator + "." + name + ")";
            } else if(id.equals("ZOS.catalog.object.DatabaseAll.DDLGen")){
                ddlInfo = getDDLForDatabaseAll(conn);
                
                HashMap paramMap = getParameterMap();
                
                String creator = ((String)paramMap.get("__SCHEMA__")).trim();
                String name = ((String)paramMap.get("__NAME__")).trim();
            
                title = "Database("+ creator + "." + name + ")";
            } else if(id.equals("ZOS.catalog.object.TablespaceAll.DDLGen")){
                ddlInfo = getDDLForTablespaceAll(conn);
                
                HashMap paramMap = getParameterMap();
                
                String dbname = ((String)paramMap.get("__DBNAME__")).trim();
                String name = ((String)paramMap.get("__NAME__")).trim();
            
                title = "Tablespace("+ dbname + "." + name + ")";
            } else if(id.equals("ZOS.catalog.object.TableAll.DDLGen")){
                ddlInfo = getDDLForTableAll(conn);
                
                HashMap paramMap = getParameterMap();
                
                String creator = ((String)paramMap.get("__SCHEMA__")).trim();
                String name = ((String)paramMap.get("__NAME__")).trim();
            
                title = "Table("+ creator + "." + name + ")";
            } else if(id.equals("ZOS.catalog.object.View.DDLGen")){
                // ビューについては個別実装とする
                ddlInfo = getDDLForView(conn);
                
                HashMap paramMap = getParameterMap();
                
                String creator = ((String)paramMap.get("__SCHEMA__")).trim();
                String name = ((String)paramMap.get("__NAME__")).trim();
            
                title = "View("+ creator + "." + name + ")";
            }
            result.setData(ddlInfo);
            result.setMessage(title);
        } catch(NotFoundException e){
            result.setData(null);
        } catch(Exception e){
            // Any other failure, including one thrown by a handler, is stored on the result for
            // the target to report.
            result.setException(e);
        }
        return result;
    }
    
    /**
     * The handler is built from connInfo and returns the DDL text from processRequest on the
     * action's parameter map; the catch rethrows the same exception unchanged.
     */
    private String getDDLForTableAll(Connection conn) throws Exception {
        String ddlInfo = null;
        HashMap paramMap = getParameterMap();
        try{
            TableAllHandler tsHandler = new TableAllHandler(connInfo);
            ddlInfo = tsHandler.processRequest(paramMap);
        } catch(Exception e){
            throw e;
        }
        return ddlInfo;
    }

    /**
     * Same pattern with TablespaceAllHandler, used for the TablespaceAll id.
     */
    private String getDDLForTablespaceAll(Connection conn) throws Exception {
        String ddlInfo = null;
        HashMap paramMap = getParameterMap();
        try{
            TablespaceAllHandler tsHandler = new TablespaceAllHandler(connInfo);
            ddlInfo = tsHandler.processRequest(paramMap);
        } catch(Exception e){
            throw e;
        }
        return ddlInfo;
    }
    
    /**
     * Same pattern with DatabaseAllHandlerZOS, used for the DatabaseAll id.
     */
    private String getDDLForDatabaseAll(Connection conn) throws Exception {
        String ddlInfo = null;
        HashMap paramMap = getParameterMap();
        
        try{
            DatabaseAllHandlerZOS tsHandler = new DatabaseAllHandlerZOS(connInfo);
            ddlInfo = tsHandler.processRequest(paramMap);
        } catch(Exception e){
            throw e;
        }
        return ddlInfo;
    }
    
    /**
     * Same pattern with IndexOnlyHandlerZOS for a single index.
     */
    private String getDDLForIndex(Connection conn) throws Exception {
        String ddlInfo = null;
        HashMap paramMap = getParameterMap();
        try{
            IndexOnlyHandlerZOS tsHandler = new IndexOnlyHandlerZOS(connInfo);
            ddlInfo = tsHandler.processRequest(paramMap);
        } catch(Exception e){
            throw e;
        }
        return ddlInfo;
    }
    
    /**
     * Same pattern with TableOnlyHandler for a single table.
     */
    private String getDDLForTable(Connection conn) throws Exception {
        String ddlInfo = null;
        HashMap paramMap = getParameterMap();
        try{
            TableOnlyHandler tsHandler = new TableOnlyHandler(connInfo);
            ddlInfo = tsHandler.processRequest(paramMap);
        } catch(Exception e){
            throw e;
        }
        return ddlInfo;
    }
    
    /**
     * Same pattern with TablespaceOnlyHandler for a single tablespace.
     */
    private String getDDLForTablespace(Connection conn) throws Exception {
        String ddlInfo = null;
        HashMap paramMap = getParameterMap();
        try{
            TablespaceOnlyHandler tsHandler = new TablespaceOnlyHandler(connInfo);
            ddlInfo = tsHandler.processRequest(paramMap);
        } catch(Exception e){
            throw e;
        }
        return ddlInfo;
    }
    
    /**
     * Same pattern with DatabaseOnlyHandlerZOS for a single database.
     */
    private String getDDLForDatabase(Connection conn) throws Exception {
        String ddlInfo = null;
        HashMap paramMap = getParameterMap();
        try{
            DatabaseOnlyHandlerZOS tsHandler = new DatabaseOnlyHandlerZOS(connInfo);
            ddlInfo = tsHandler.processRequest(paramMap);
        } catch(Exception e){
            throw e;
        }
        return ddlInfo;
    }
    
    /**
     * ddlInfo starts as an empty string, so when the query returns no rows the realigner receives
     * "".
     */
    private String getDDLForView(Connection conn) throws Exception {
        String ddlInfo = "";
        List resultList = null;
        HashMap paramMap = getParameterMap();
        
        try{
            // The cast is valid because run() only proceeds when connInfo is an
            // ICatalogConnectionInfo.
            SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo)connInfo).getCatalogConnection());
            // The SQL map statement id is the same string as the action id that selected this
            // branch.
            resultList = sqlMapSession.queryForList("ZOS.catalog.object.View.DDLGen", paramMap);
            Iterator iter = resultList.iterator();
            HashMap row = null;
            while(iter.hasNext()){
                row = (HashMap)iter.next();
                // Each row's TEXT is trimmed and appended with no separator, e.g. "CREATE VIEW V
                // AS" and "SELECT A FROM T" join into "CREATE VIEW V ASSELECT A FROM T";
                // SQLRealigner.realign is then applied to the whole string. A null TEXT throws
                // here.
                ddlInfo = ddlInfo + row.get("TEXT").toString().trim();
            }
        } catch(Exception e){
            throw e;
        }
        
        // 連結した行をリアラインする
        return SQLRealigner.realign(ddlInfo);
    }
}
