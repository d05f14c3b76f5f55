/*
 * Base class for per-database loaders that gather SQL-assist metadata and pass it to an
 * ISqlActionTarget. Each list helper builds an action with a fixed SQL id, the caller's parameter
 * map and a progress task name. It then hands the action to the subclass's throwAction, which
 * binds a connection and session and starts it. Subclasses decide how these helpers are sequenced
 * in getObjectInfoList and add a blocking column lookup and a built-in function list. Results
 * reach callers through the target's receive callback, never as return values of the helpers.
 */
package org.zendarex.angelus.product.core.info;

import java.util.HashMap;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.functions.sub.sqlAssist.action.IBatisAssistSqlAction;
import org.zendarex.angelus.product.functions.sub.sqlAssist.action.IBatisAssistSqlActionForNoneUI;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;

/**
 * ClassName	:MetaDataDB
 * Description	:メタデータのベース抽象化定義
 */
public abstract class MetaDataDB {

	/**
	 * Plugin singleton, taken once per instance; subclasses use it to resolve connectionKey into
	 * connection info and to report progress.
	 */
	protected PluginInstance pluginInstance = PluginInstance.getInstance();

	/**
	 * Identifies the connection all actions run against; it is copied onto every action so results
	 * can be matched to their connection.
	 */
	protected String connectionKey;

	public MetaDataDB(String connectionKey) {
		this.connectionKey = connectionKey;
	}


	/**
	 * Subclass hook that attaches session, connection key and target to the prepared action and
	 * starts it; the helpers below do nothing after this call.
	 */
	protected abstract void throwAction(IBatisAssistSqlAction iBatisAssistSqlAction, ISqlActionTarget target);

	/**
	 * Requests the full set of assist lists for one parameter map; isDefFuncContan adds the
	 * database's built-in functions.
	 */
	public abstract void getObjectInfoList(ISqlActionTarget target, HashMap paramMap, boolean isDefFuncContan);

	/**
	 * Blocking column lookup that returns its result directly instead of through a target.
	 */
	public abstract SqlResult getColumnList(HashMap paramMap);

	/**
	 * Supplies built-in (not user-defined) function names to the target.
	 */
	protected abstract void getFunctionList(ISqlActionTarget target);

	/**
	 * <h4>Description</h4>
	 * <p>カラムリストの取得処理を行います。</p>
	 * @param paramMap
	 */
	protected void getColumnList(ISqlActionTarget target, HashMap paramMap) {
		// Only this helper uses the plain IBatisAssistSqlAction; the others use the ForNoneUI
		// subtype.
		IBatisAssistSqlAction action = new IBatisAssistSqlAction();
		action.setSqlId("common.get.assist.column.info");
		action.setParameterMap(paramMap);
		action.setTaskName(NLS_Constants.PROGRESS_MAKEING_ASSISTANT_DATA + "(Columns)");
		throwAction(action, target);
	}

	/**
	 * <h4>Description</h4>
	 * <p>スキーマリストの取得処理を行います。</p>
	 * @param paramMap
	 */
	protected void getSchemaList(ISqlActionTarget target, HashMap paramMap) {
		// The ForNoneUI action is accepted by throwAction, so it is a subtype of
		// IBatisAssistSqlAction.
		IBatisAssistSqlActionForNoneUI action = new IBatisAssistSqlActionForNoneUI();
		action.setSqlId("common.get.assist.schema.info");
		action.setParameterMap(paramMap);
		action.setTaskName(NLS_Constants.PROGRESS_MAKEING_ASSISTANT_DATA + "(Schema)");
		throwAction(action, target);
	}

	/**
	 * <h4>Description</h4>
	 * <p>オブジェクトリストの取得処理を行います。</p>
	 * @param paramMap
	 */
	protected void getObjectList(ISqlActionTarget target, HashMap paramMap) {
		IBatisAssistSqlActionForNoneUI action = new IBatisAssistSqlActionForNoneUI();
		action.setSqlId("common.get.assist.object.info");
		action.setParameterMap(paramMap);
		action.setTaskName(NLS_Constants.PROGRESS_MAKEING_ASSISTANT_DATA + "(Objects)");
		throwAction(action, target);
	}

	/**
	 * <h4>Description</h4>
	 * <p>ファンクションリストの取得処理を行います。</p>
	 * @param paramMap
	 */
	protected void getFunctionListWithSchema(ISqlActionTarget target, HashMap paramMap) {
		IBatisAssistSqlActionForNoneUI action = new IBatisAssistSqlActionForNoneUI();
		action.setSqlId("common.get.assist.function.info");
		action.setParameterMap(paramMap);
		action.setTaskName(NLS_Constants.PROGRESS_MAKEING_ASSISTANT_DATA + "(Functions)");
		throwAction(action, target);
	}
	
	/**
	 * <h4>Description</h4>
	 * <p>プロシージャリストの取得処理を行います。</p>
	 * @param paramMap
	 */
	protected void getProcedureList(ISqlActionTarget target, HashMap paramMap) {
		IBatisAssistSqlActionForNoneUI action = new IBatisAssistSqlActionForNoneUI();
		action.setSqlId("common.get.assist.procedure.info");
		action.setParameterMap(paramMap);
		action.setTaskName(NLS_Constants.PROGRESS_MAKEING_ASSISTANT_DATA + "(Procedures)");
		throwAction(action, target);
	}

}
