/*
 * Runs DB2ControlSystem queries for the object browser and sends the result to the target on the
 * display thread. run() first rejects a selected name that is not "TH" plus a total length of 9 or
 * 10. getParameterMap may fetch a business date with a separate query. The parameters are then
 * copied into executionParam, their schema aliases and name patterns are converted, the query runs
 * through getSqlResult, and the name is restored. restoreSchema and conversionParam translate
 * between two schema pairs (ZAPA/DB2DBA, ZCP1/DB2DBC). conversionParam and restoreParam read the
 * inherited sqlId field, so they depend on it matching the query being run.
 */
package org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.db2ControlSystem;

import static org.zendarex.angelus.product.functions.objectBrowser.actions.db2.zos.db2ControlSystem.DB2ControlSystemConstants.*;

import com.ibatis.common.jdbc.exception.NestedSQLException;
import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;
import org.zendarex.angelus.product.functions.objectBrowser.actions.ObjectBrowserViewAction;
import org.zendarex.angelus.product.functions.objectBrowser.core.factory.ObjectBrowserResultFactory;
import org.zendarex.angelus.product.functions.objectBrowser.core.result.ObjectBrowserBaseSqlResult;
import org.zendarex.base.interfaces.IReflect;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;

/**
 * 
 * DB2ControlSystem関連アクションクラス<br>
 *
 */
public class DB2ControlSystemAction extends ObjectBrowserViewAction implements IReflect {
    
    private PluginInstance pluginInstance = PluginInstance.getInstance();
    /**
     * Lets the anonymous Runnable pass this action to target.receive.
     */
    private DB2ControlSystemAction self = null;
    /**
     * Rebuilt on each run with the converted and then restored parameters; exposed through
     * getExecutionParam.
     */
    private HashMap executionParam = null;
    
    public DB2ControlSystemAction() {
        self = this;
    }

    /**
     * For an internal license the NestedSQLException is rethrown as is; otherwise only its cause's
     * message is wrapped in a new SQLException.
     */
    private List getQueryResult(SqlMapSession sqlMapSession, String sqlId, HashMap paramMap) throws SQLException{
        List result = null;
        try {
            result = sqlMapSession.queryForList(sqlId, paramMap);
        } catch (NestedSQLException ex) {
            if (pluginInstance.getLicenseInfo().isInternal()) {
                throw ex;
            } else {
                //本番では原因例外のメッセージのみをユーザーに返す
                throw new SQLException(ex.getCause().getMessage());
            }
        } catch(Exception e) {
            // Other exceptions are printed and null is returned, so getSqlResult stores null data
            // with no exception.
            e.printStackTrace();
        }
        return result;
    }
    
    public void run() {
        if (connectionKey != null) {
            final ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
            if (connInfo != null) {
                String sqlId = super.getSqlId();
                
                try {
                    final ObjectBrowserBaseSqlResult result = ObjectBrowserResultFactory.getResult(sqlId);
                    if(result != null){
                    	//選択中のオブジェクト名を取得
                    	String tbname= (String)super.getParameterMap().get("__NAME__");
                    	// Example: "THABC1234" (length 9) passes, while "TABLE1" gets the error
                    	// exception. A null name skips this check and the query runs.
                    	if ((tbname != null) && (!(tbname.trim().startsWith("TH") && (tbname.trim().length() == 9 || tbname.trim().length() == 10)))) {
                    		// 結果にエラーを設定する
                    		result.setException(new Exception("\n\n\t" + NLS_Constants.EXCEPTION_DB2ControlSystemAction_0 + "\n\n"));
                    	} else {
 	                        // 指定するパラメータを取得する
 	                        HashMap paramMap = getParameterMap(sqlId, result);
	                        // Null means the business date was not found; result already carries
	                        // the exception and is still sent to the target.
	                        if(paramMap != null){
	                            // スキーマ名を戻し、フィルタラベルを除く
	                            restoreSchema(paramMap);
	                            paramMap.remove("__FILTER_LABEL__");
	                            
	                            executionParam = new HashMap();
	                            // Copying keeps the conversions below out of paramMap, which is
	                            // later stored with the data.
	                            executionParam.putAll(paramMap);
	                            // Called before conversionParam, so conversion also sees whatever
	                            // entries the connection info adds.
	                            connInfo.getParameterMap(executionParam);
	                            conversionParam(executionParam);

	                            SqlResult sqlResult = getSqlResult(sqlId,connInfo,executionParam);
	                            
	                            // Only executionParam is restored; paramMap was never converted.
	                            restoreParam(executionParam);
	                            
	                            if(sqlResult.getException() != null){
	                                result.setException(sqlResult.getException());
	                            } else {
	                                result.setData(paramMap, (List)sqlResult.getData());
	                            }
	                        }
                    	}
                        // The target receives the result in every case, including the name-check
                        // error.
                        if(target != null){
                            pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable(){
                                public void run() {
                                    target.receive(self, result);
                                }
                            });
                        }
                    }

                } catch (final Exception e) {
                    pluginInstance.getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable(){
                        public void run() {
                            MessageDialog.openError(pluginInstance.getPluginWindow().getShell(), NLS_Constants.DIALOG_Internal_Error, e);
                        }
                    });
                }
            }
        }
    }
    
    /**
     * With no schema, the CheckTable query supplies one: the first column of its first row. A
     * known schema is mapped, ZAPA to DB2DBA and ZCP1 to DB2DBC; others stay as they are. The name
     * is trimmed and one trailing % removed, e.g. "THABC1234%" becomes "THABC1234".
     */
    private void conversionParam(HashMap paramMap) throws Exception{
    	String key = "__SCHEMA__";
        String tableSchema = (String)paramMap.get(key);
        if(tableSchema == null){
            ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
            SqlResult sqlResult = getSqlResult(SQLID_DB2CONTROLSYSTEM_CHECK_TABLE,connInfo,new HashMap());
            // These guards avoid index errors when the CheckTable query returns no rows or an
            // empty first row.
            if(sqlResult != null && sqlResult.getRows().size() > 0 && ((List)sqlResult.getRows().get(0)) != null && ((List)sqlResult.getRows().get(0)).size() > 0){
                String creator =(String)((List)sqlResult.getRows().get(0)).get(0);
                if(creator != null){
                    paramMap.put(key, creator);
		}
            }
        } else {
            if(tableSchema.equals("ZAPA")) { 
                paramMap.put(key, "DB2DBA");
            } else if(tableSchema.equals("ZCP1")) {
                paramMap.put(key, "DB2DBC");
            }
        }
        
        //テーブル名末尾の％を削除する
        String name = (String)paramMap.get("__NAME__");
        if(name != null){
            paramMap.put("__NAME__",name.trim().replaceFirst("%$",""));
        }
        
        // For TableCondition and DailyCondition the original name becomes a pattern: a leading TH,
        // in any case, turns into %, and a % is added at the end if missing. For example,
        // "THABC1234" gives "%ABC1234%".
        if ((sqlId.equals(SQLID_DB2CONTROLSYSTEM_TABLECONDITION)) || (sqlId.equals(SQLID_DB2CONTROLSYSTEM_DAILYCONDITION))) {
            if (name != null) {
                //テーブル名の先頭のＴＨを％に置き換える
                name = name.trim().replaceFirst("^(?i)TH", "%");
                // 末尾に％がなければつける
                if (name.lastIndexOf("%") != (name.length() -1)) {
            		name += "%";
            	}
                paramMap.put("__NAME__",name);
            }
        }
    }
    
    /**
     * Reverses conversionParam's schema mapping; a missing schema defaults to ZAPA.
     */
    private void restoreSchema(HashMap paramMap){
    	String key = "__SCHEMA__";
        String tableSchema =(String) paramMap.get(key);
        if(tableSchema == null){
            paramMap.put(key, "ZAPA");
        } else if(tableSchema.equals("DB2DBA")) {
            paramMap.put(key, "ZAPA");
        } else if(tableSchema.equals("DB2DBC")) {
            paramMap.put(key, "ZCP1");
        }
    }
    
    /**
     * Only the leading % goes back to TH, so "%ABC1234%" becomes "THABC1234%"; the trailing %
     * stays.
     */
    private void restoreParam(HashMap paramMap){
        // テーブル名の先頭を'%'から'TH'に戻す
        if ((sqlId.equals(SQLID_DB2CONTROLSYSTEM_TABLECONDITION)) || (sqlId.equals(SQLID_DB2CONTROLSYSTEM_DAILYCONDITION))) {
            String name = (String)paramMap.get("__NAME__");
            if(name != null){
                name = name.trim().replaceFirst("^%","TH");
                paramMap.put("__NAME__",name);
            }
        }
    }
    
    /**
     * If connInfo is not an ICatalogConnectionInfo, an empty SqlResult with no data and no
     * exception is returned. If getCatalogConnection fails, the error reaches the caller; query
     * errors are stored on the result and rolled back.
     */
    private SqlResult getSqlResult(String sqlId, ConnectionInfo connInfo, HashMap paramMap) throws Exception{
        SqlResult result = new SqlResult();
        if(connInfo instanceof ICatalogConnectionInfo){
            Connection conn = ((ICatalogConnectionInfo)connInfo).getCatalogConnection();
            try {
                pluginInstance.startProgress(this, NLS_Constants.PROGRESS_Gathering_Informations+"...");
                connInfo.checkOut(conn);
                SqlMapSession sqlMapSession = ((ICatalogConnectionInfo)connInfo).getCatalogSqlMapSession(conn);
                List resultList = getQueryResult(sqlMapSession, sqlId, paramMap);
                result.setData(resultList);
                conn.commit();
            } catch(Exception e){
                result.setException(e);
                try{ conn.rollback(); }catch(SQLException e1){}
            } finally {
                connInfo.checkIn(conn);
                pluginInstance.doneProgress(this);
            }
        }
        
        return result;
    }
    
    
    /**
     * Only the four listed screens fetch a business date, and only when __END_DATE__ is absent. A
     * converted copy of the parameters is used to find the schema, and a missing schema throws.
     */
    private HashMap getParameterMap(String sqlId,ObjectBrowserBaseSqlResult result) throws Exception{
        HashMap paramMap = super.getParameterMap();
        
        ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
        // 業務日時取得
        if ((sqlId.equals(SQLID_DB2CONTROLSYSTEM_TABLECONDITION)) || 
        	(sqlId.equals(SQLID_DB2CONTROLSYSTEM_DAILYCONDITION)) || 
        	(sqlId.equals(SQLID_DB2CONTROLSYSTEM_UNCOMMITEDUR)  ) || 
        	(sqlId.equals(SQLID_DB2CONTROLSYSTEM_MASTERLOG)     )){
            //テーブル情報画面、日別情報画面、未コミットＵＲ情報画面、マスターログ情報画面で
            //パラメータに業務日付が含まれていない場合、業務日付を取得する。
            if(paramMap.get(SQL_PARAM_END_DATE)==null){
                HashMap executionParam = new HashMap();
                executionParam.putAll(paramMap);
                conversionParam(executionParam);
                String checkTimeSqlID = null;
                if (sqlId.equals(SQLID_DB2CONTROLSYSTEM_TABLECONDITION)) {
                  //テーブル情報画面
                  checkTimeSqlID = SQLID_DB2CONTROLSYSTEM_TABLECONDITION_GETCHECKDATE;
                } else if (sqlId.equals(SQLID_DB2CONTROLSYSTEM_DAILYCONDITION)) {
                  //日別情報画面
                  checkTimeSqlID = SQLID_DB2CONTROLSYSTEM_DAILYCONDITION_GETCHECKDATE;
                } else if (sqlId.equals(SQLID_DB2CONTROLSYSTEM_UNCOMMITEDUR)) {
                  //未コミットＵＲ情報画面
                  checkTimeSqlID = SQLID_DB2CONTROLSYSTEM_UNCOMMITEDUR_GETCHECKDATE;
                } else if (sqlId.equals(SQLID_DB2CONTROLSYSTEM_MASTERLOG)) {
                  //マスターログ画面
                  checkTimeSqlID = SQLID_DB2CONTROLSYSTEM_MASTERLOG_GETCHECKDATE;
                }

                
                if(executionParam.get("__SCHEMA__") == null){
                    throw new Exception(NLS_Constants.EXCEPTION_DB2ControlSystemAction_1);
                }
                // The converted schema (e.g. DB2DBA) is written back, and run()'s restoreSchema
                // later maps it back to ZAPA.
                paramMap.put("__SCHEMA__",executionParam.get("__SCHEMA__"));
                
                SqlResult sqlResult = getSqlResult(checkTimeSqlID,connInfo,executionParam);
                if(sqlResult.getRows()!=null && sqlResult.getRows().size()> 0 && sqlResult.getRows().get(0) instanceof List &&
                        ((List)sqlResult.getRows().get(0)) != null && ((List)sqlResult.getRows().get(0)).size()>0 &&
                        ((List)sqlResult.getRows().get(0)).get(0) != null){
                    // The first column of the first row becomes __END_DATE__; MasterLog and
                    // DailyCondition also use it as __START_DATE__, giving a one-day range.
                    Object value= ((List)sqlResult.getRows().get(0)).get(0);
                    // この業務日付を各データ取得SQLのパラメータに設定する。
                    paramMap.put(SQL_PARAM_END_DATE,value);
                    if ((sqlId.equals(SQLID_DB2CONTROLSYSTEM_MASTERLOG)) || (sqlId.equals(SQLID_DB2CONTROLSYSTEM_DAILYCONDITION))){
                        paramMap.put(SQL_PARAM_START_DATE,paramMap.get(SQL_PARAM_END_DATE));
                    }
                }else{
                    // 結果にエラーを設定する
                    result.setException(sqlResult.getException());
                    // Returning null tells run() to skip the main query.
                    paramMap = null;
                }
            }
        }
        return paramMap;
    }
    
    public HashMap getExecutionParam(){
        return executionParam;
    }
}
