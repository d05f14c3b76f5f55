/*
 * Base for per-database sources of SQL-assist candidate lists (schemas, objects, procedures,
 * functions and columns) for the connection named by connectionKey. Each query method builds an
 * iBATIS action from a fixed SQL id, the caller's parameter map and a task name. It then passes
 * the action and a result target to the subclass's executeAction, which picks the session and runs
 * it. Subclasses also supply the fan-out in loadAssistInfo, a synchronous getColumnList and a
 * metadata-based loadFunctions.
 */
package org.zendarex.angelus.product.core.info;

import java.util.HashMap;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.core.sql.IBatisSqlActionForNoneUI;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;

public abstract class AbstractAssistInfo {
	
	/**
	 * Must stay declared above connections: field initializers run in textual order, so if this
	 * moved below it, connections would copy a null reference.
	 */
	protected WorkbenchManager workbenchManager = WorkbenchManager.getInstance();
	// the same manager under the name the *AssistProvider classes use
	protected WorkbenchManager connections = workbenchManager;
	/**
	 * Looked up in the WorkbenchManager on every call and never checked here, so a key with no
	 * matching connection is only noticed later, inside the subclass.
	 */
	protected String connectionKey;
	
	public AbstractAssistInfo(String connectionKey) {
		this.connectionKey = connectionKey;
	}
	
	protected abstract void executeAction(IBatisSqlAction action, ISqlActionTarget target);
	
	public abstract void loadAssistInfo(ISqlActionTarget target, HashMap param, boolean reloadFunction);
	
	public abstract SqlResult getColumnList(HashMap parameterMap);
	
	protected abstract void loadFunctions(ISqlActionTarget target);

	/**
	 * カラム候補リストの問い合わせSQL
	 * @param parameterMap
	 */
	protected void queryColumns(ISqlActionTarget target, HashMap parameterMap) {
		// Unlike the other query methods, this one builds a plain IBatisSqlAction, not an
		// IBatisSqlActionForNoneUI.
		IBatisSqlAction action = new IBatisSqlAction();
		action.setSqlId("common.get.assist.column.info");
		action.setParameterMap(parameterMap);
		action.setTaskName(Messages2.assistTaskName+"(Columns)");

		executeAction(action, target);
	}

	/**
	 * スキーマ一覧候補リストの問い合わせSQL
	 * @param parameterMap
	 */
	protected void querySchemas(ISqlActionTarget target, HashMap parameterMap) {
		IBatisSqlActionForNoneUI action = new IBatisSqlActionForNoneUI();
		action.setSqlId("common.get.assist.schema.info");
		action.setParameterMap(parameterMap);
		action.setTaskName(Messages2.assistTaskName+"(Schema)");

		executeAction(action, target);
	}

	/**
	 * オブジェクト一覧候補リストの問い合わせSQL
	 * @param parameterMap
	 */
	protected void queryObjects(ISqlActionTarget target, HashMap parameterMap) {
		IBatisSqlActionForNoneUI action = new IBatisSqlActionForNoneUI();
		action.setSqlId("common.get.assist.object.info");
		action.setParameterMap(parameterMap);
		action.setTaskName(Messages2.assistTaskName+"(Objects)");

		executeAction(action, target);
	}

	/**
	 * 関数一覧候補リストの問い合わせSQL
	 * @param parameterMap
	 */
	protected void queryFunctions(ISqlActionTarget target, HashMap parameterMap) {

		IBatisSqlActionForNoneUI action = new IBatisSqlActionForNoneUI();
		action.setSqlId("common.get.assist.function.info");
		action.setParameterMap(parameterMap);
		action.setTaskName(Messages2.assistTaskName+"(Functions)");

		executeAction(action, target);
	}

	/**
	 * プロシージャ候補リストの問い合わせSQL
	 * @param parameterMap
	 */
	protected void queryProcedures(ISqlActionTarget target, HashMap parameterMap) {
		IBatisSqlActionForNoneUI action = new IBatisSqlActionForNoneUI();
		action.setSqlId("common.get.assist.procedure.info");
		action.setParameterMap(parameterMap);
		action.setTaskName(Messages2.assistTaskName+"(Procedures)");

		executeAction(action, target);
	}

}
