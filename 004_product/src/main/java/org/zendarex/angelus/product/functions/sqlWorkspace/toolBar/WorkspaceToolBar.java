/*
 * Builds and drives the tool bar of one SQL workspace view. createToolBar fills an SWT ToolBar
 * with buttons chosen by the kind of the current connection. One WorkspaceToolBarListener turns
 * every click into a call on the owning WorkspaceComposite, and opens menus for items created with
 * SWT.DROP_DOWN. As a PropertyChangeListener the class also reacts to workspace events: it enables
 * or disables buttons from the running state and the selected result tab, copies check states from
 * the active ObjectModel, and swaps the open and save icons when the workspace model is tied to a
 * file. createToolBar must run before such events arrive, because changeToolBarIcon uses its items
 * without null checks.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.toolBar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.nio.charset.Charset;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.connections.models.ConnectionHistory;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoDB2;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoNONE;
import org.zendarex.angelus.product.core.info.ConnectionInfoORACLE;
import org.zendarex.angelus.product.core.info.ConnectionInfoTIBERO;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.dialog.PlanTableDialog;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.dialog.XplanSettingsDialogORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.SimpleExplainComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.functions.FileOptionsInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.models.ObjectModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.models.WorkspaceModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.views.RunnerResultTraceComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.CsvDelimiterSettingDialog;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.ObjectComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.WorkspaceComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.result.ResultComposite;
import org.zendarex.angelus.product.preferences.page.FileOptionsPreferencePage;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.tabsash.TabComposite;
import org.zendarex.develop.plugin.tabsash.TabItem;
import org.zendarex.sql.parser.ui.preference.SQLFormatPreferencePage;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Keeps one field per tool item so later calls can enable, select, dispose or compare them. A
 * field left null means that item was never created for this connection; enableToolBarStatus and
 * applyToolBarStatus skip null items, and the listener can never match one.
 */
public class WorkspaceToolBar implements PropertyChangeListener {
	
	/**
	 * The single SWT tool bar that holds every item; the listener's menus and preference dialogs
	 * use its shell as their parent.
	 */
	private ToolBar toolBar;

	private ToolItem newInput;         //新建按钮
	private ToolItem openFile;         //打开按钮
	private ToolItem saveFile;         //保存按钮
	private ToolItem saveAllFile;      //全部保存按钮
	private ToolItem openEplFile;      //执行计划打开按钮
	private ToolItem saveEplFile;      //执行计划保存按钮
	/**
	 * Separator placed before the editing group. It is kept in a field only so that a later
	 * createToolBar call can dispose it and add it again at the end of the bar.
	 */
	private ToolItem basicSeparate;    //分隔符
	private ToolItem saveAsExcel;      //保存为EXCEL按钮
	private ToolItem saveAsCsv;        //保存为CSV按钮
	private ToolItem exportToCsv;      //导出为CSV文件按钮
	private ToolItem runAll;           //执行按钮
	private ToolItem runSql;           //执行光标下SQL按钮
	private ToolItem runWithTrace;     //执行并显示性能统计按钮
	private ToolItem runExplain;       //EXPLAIN按钮
	private ToolItem runXPlan;         //XPlan按钮
	private ToolItem runSimplePlan;    //Simple EXPLAIN按钮
	/**
	 * Stop button for a running statement. It is created disabled, and only enableToolBarStatus
	 * turns it on, while the active input is running.
	 */
	private ToolItem cancel;
	private ToolItem paramSetting;     //参数设置按钮
	private ToolItem showMemo;         //添加说明按钮
	private ToolItem sqlFormatting;    //SQL格式化按钮
	private ToolItem toUpperCase;      //SQL转换大写按钮
	private ToolItem toLowerCase;      //SQL转换小写按钮
	private ToolItem lineUtils;        //SQL行相关操作按钮
	private ToolItem blockSelection;   //区域选择按钮
	private ToolItem highlightMarker;  //高亮标记按钮
	private ToolItem sqlOutline;       //编辑器SQL语句导航按钮
	private ToolItem editorSplitV;     //编辑器垂直SPLIT按钮
	private ToolItem editorSplitH;     //编辑器水平SPLIT按钮
	/**
	 * Check item whose selection means the result area is horizontal; its image always shows the
	 * other layout.
	 */
	private ToolItem changeResultSash; //结果切换按钮
	private ToolItem addHint;          //添加提示语句按钮
	private ToolItem quickRef;         //快速参照按钮
	private ToolItem sqlHistory;       //SQL HISTORY按钮
	private ToolItem planTableSetting; //PLAN TABLE设置按钮
	
	/**
	 * A check box rather than a tool item, hosted on the bar through a separator item; its state
	 * is read from and written back to the connection's DB2 history object.
	 */
	private Button recommandIndex;     //推荐索引设置按钮

	/**
	 * Owning workspace view. Every button action is delegated to it, and propertyChange compares
	 * event sources against it so that events from other workspaces are ignored.
	 */
	private WorkspaceComposite wkspComposite = null;
	
	/**
	 * The parent must be the WorkspaceComposite itself, because it is cast directly; any other
	 * parent type throws ClassCastException. Only the empty bar is built here, and the items come
	 * from createToolBar.
	 */
	public WorkspaceToolBar(Composite parent){
		this.wkspComposite = (WorkspaceComposite)parent;
		// WRAP lets items flow onto further rows when the bar is narrower than its items. The
		// GridData fills and grabs horizontal space but keeps the bar at its preferred height.
		toolBar = new ToolBar(parent, SWT.FLAT|SWT.WRAP);
		toolBar.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		//default font
		ResourceFactory.applyFont(toolBar, "BASE_TEXT_FONT");
	}
	
	/**
	 * Adds tool items in display order, so each item's position on the bar is the order of the
	 * statements below. The branches depend on getKindOfDB() of the connection looked up from the
	 * model's key, on whether that connection is ConnectionInfoNONE, and on isConnectedToZOS().
	 * connInfo must not be null, since its methods are called without a check.
	 */
	public void createToolBar(){
		
		// PluginInstance supplies both the connection lookup and every icon image by its
		// plugin-relative path.
		PluginInstance pluginInstance = PluginInstance.getInstance();
		String connectionKey = wkspComposite.getModel().getConnectionKey();
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
		
		// One listener instance serves every item. It tells items apart by comparing the event
		// source with the fields, and it also owns the drop-down menus.
		WorkspaceToolBarListener listener = new WorkspaceToolBarListener();
		
		// ************************************************************/
		// New                                                        /
		// Open                                                       /
		// Save                                                       /
		// --------------------------------------------------------   /
		if(newInput == null){
			// The file group is built only on the first call, because newInput is null then. Later
			// calls keep these items in place and add only the connection and editing groups.
			newInput = new ToolItem(toolBar, SWT.PUSH);
			newInput.setImage(pluginInstance.getImage("icons/angelus/Workspace/New.png"));
			newInput.setToolTipText(NLS_Constants.TEXT_NEW_EDITOR + " (" + "Ctrl+N" + ")");
			newInput.addSelectionListener(listener);

			openFile = new ToolItem(toolBar, SWT.PUSH);
			openFile.setImage(pluginInstance.getImage("icons/angelus/Workspace/Open.png"));
			openFile.setToolTipText(NLS_Constants.TEXT_SQL_FILE + " (" + "Ctrl+O" + ")");
			openFile.addSelectionListener(listener);

			// DROP_DOWN gives the item an arrow part. The listener's saveFile tells arrow clicks
			// (detail == SWT.ARROW) apart from clicks on the button body.
			saveFile = new ToolItem(toolBar, SWT.DROP_DOWN);
			saveFile.setImage(pluginInstance.getImage("icons/angelus/Workspace/Save.png"));
			saveFile.setToolTipText(NLS_Constants.LABEL_SAVE + " (" + "Ctrl+S" + ")");
			saveFile.addSelectionListener(listener);

			saveAllFile = new ToolItem(toolBar, SWT.PUSH);
			saveAllFile.setImage(pluginInstance.getImage("icons/angelus/Workspace/SaveAll.png"));
			saveAllFile.setToolTipText(NLS_Constants.LABEL_SAVEALL);
			saveAllFile.addSelectionListener(listener);
			// If the workspace model already holds a file path, Save All starts disabled.
			// changeToolBarIcon sets it again each time a tab is activated.
			if (wkspComposite != null && wkspComposite.getModel() != null) {
				WorkspaceModel model = wkspComposite.getModel();
				if (model.getFilePath() != null) {
					// 当ObjectComposite已经关联到指定的文件时，全部保存按钮默认应该是无效的
					saveAllFile.setEnabled(false);
				}
			}

			// 数据库类型为7时没有执行计划按钮
			if (connInfo.getKindOfDB() != 7) {
				// When the kind is 7, openEplFile stays null, and both enableToolBarStatus and the
				// listener pass over it.
				openEplFile = new ToolItem(toolBar, SWT.PUSH);
				openEplFile.setImage(pluginInstance.getImage("icons/angelus/Workspace/ExplainOpen.png"));
				openEplFile.setToolTipText(NLS_Constants.TOOLTIP_Open_Result);
				openEplFile.addSelectionListener(listener);
			}
		}
		// **********************************************************
		// Save to Excel                                            /
		// Save to Csv                                              /
		// Save to Csv File                                         /
		// --------------------------------------------------------
		if (!(connInfo instanceof ConnectionInfoNONE)) {
			
			// 数据库类型为7时没有执行计划按钮
			if (connInfo.getKindOfDB() != 7) {
				saveEplFile = new ToolItem(toolBar, SWT.PUSH);
				saveEplFile.setImage(pluginInstance.getImage("icons/angelus/Workspace/ExplainSave.png"));
				saveEplFile.setToolTipText(NLS_Constants.TOOLTIP_Save_Result);
				saveEplFile.addSelectionListener(listener);
			}
			// This separator is not stored in a field, so nothing later in this class disposes it.
			new ToolItem(toolBar, SWT.SEPARATOR);
			
			// The Excel and CSV items start enabled here, but enableToolBarStatus enables them
			// only while a query result tab is selected.
			saveAsExcel = new ToolItem(toolBar, SWT.DROP_DOWN);
			saveAsExcel.setImage(pluginInstance.getImage("icons/angelus/Workspace/ExcelSave.png"));
			saveAsExcel.setToolTipText(NLS_Constants.TOOLTIP_Save_To_Excel + " (Shift+Ctrl+S)");
			saveAsExcel.addSelectionListener(listener);
			
			saveAsCsv = new ToolItem(toolBar, SWT.DROP_DOWN);
			saveAsCsv.setImage(pluginInstance.getImage("icons/angelus/Workspace/CvsSave.png"));
			saveAsCsv.setToolTipText(NLS_Constants.TOOLTIP_Save_To_CSV + " (Ctrl+Alt+S)");
			saveAsCsv.addSelectionListener(listener);
			
			// Export to CSV is a plain push button; enableToolBarStatus disables it while the
			// active input is running.
			exportToCsv = new ToolItem(toolBar, SWT.PUSH);
			exportToCsv.setImage(pluginInstance.getImage("icons/angelus/Workspace/RunSaveToCSV.png"));
			exportToCsv.setToolTipText(NLS_Constants.TEXT_EXPORT_TO_CSV);
			exportToCsv.addSelectionListener(listener);
			new ToolItem(toolBar, SWT.SEPARATOR);
			
			//***********************************************************
			// Sql Execute                                              /
			// Sql Cursor Execute                                       /
			// Explain                                                  /
			// -------------------------------------------------------- /
			runAll = new ToolItem(toolBar, SWT.PUSH);
			// Run passes true as the first executeSql argument and Run From Cursor passes false;
			// both also forward the Shift and Ctrl state of the click.
			runAll.setImage(pluginInstance.getImage("icons/angelus/Workspace/Run.png"));
			runAll.setToolTipText(NLS_Constants.TOOLTIP_SQL_EXECUTE);
			runAll.addSelectionListener(listener);
			
			runSql = new ToolItem(toolBar, SWT.PUSH);
			runSql.setImage(pluginInstance.getImage("icons/angelus/Workspace/RunFromCursor.png"));
			runSql.setToolTipText(NLS_Constants.TOOLTIP_SQL_EXECUTE_FROM_CURSOR);
			runSql.addSelectionListener(listener);

			// The trace button exists only for kind 3. When it is clicked, the listener passes
			// true as the third executeSql argument, whatever the Ctrl state.
			if(connInfo.getKindOfDB() == 3){
				runWithTrace = new ToolItem(toolBar, SWT.PUSH);
				runWithTrace.setImage(pluginInstance.getImage("icons/angelus/Workspace/runTraceOn.png"));
				runWithTrace.setToolTipText(NLS_Constants.TOOLTIP_SQL_EXECUTE_WITH_TRACE);
				runWithTrace.addSelectionListener(listener);
			}
			
			// 数据库类型为7时没有EXPLAIN相关按钮
			if (connInfo.getKindOfDB() != 7) {
				
				runExplain = new ToolItem(toolBar, SWT.PUSH);
				runExplain.setImage(pluginInstance.getImage("icons/angelus/Workspace/RunExplain.png"));
				runExplain.setToolTipText(NLS_Constants.TOOLTIP_SQL_EXPLAIN);
				runExplain.addSelectionListener(listener);
				
				// 显示XPlan的额外按钮
				if(connInfo.getKindOfDB() == 3) {
					// For kind 3, XPlan is a drop-down whose arrow opens an XPlan settings menu.
					// For kind 8 it is a plain push button, so arrow clicks never occur and xPlan
					// always runs the explain. Other kinds leave runXPlan null.
					runXPlan = new ToolItem(toolBar, SWT.DROP_DOWN);
					runXPlan.setImage(pluginInstance.getImage("icons/angelus/Workspace/RunXPlan.png"));
					runXPlan.setToolTipText(NLS_Constants.TOOLTIP_SQL_XPLAN);
					runXPlan.addSelectionListener(listener);
				} else if (connInfo.getKindOfDB() == 8) {
					runXPlan = new ToolItem(toolBar, SWT.PUSH);
					runXPlan.setImage(pluginInstance.getImage("icons/angelus/Workspace/RunXPlan.png"));
					runXPlan.setToolTipText(NLS_Constants.TOOLTIP_SQL_XPLAN);
					runXPlan.addSelectionListener(listener);
				}

				// ZOS不支持SimpleExplain
				if (!connInfo.isConnectedToZOS()) {
					// Simple Explain is added only for connections that are not on ZOS, and only
					// inside the branch that excludes kind 7.
					runSimplePlan = new ToolItem(toolBar, SWT.PUSH);
					runSimplePlan.setImage(pluginInstance.getImage("icons/angelus/Workspace/SimpleExplain.png"));
					runSimplePlan.setToolTipText(NLS_Constants.TOOLTIP_SIMPLE_EXPLAIN);
					runSimplePlan.addSelectionListener(listener);
				}
			}
	
			cancel = new ToolItem(toolBar, SWT.PUSH);
			cancel.setImage(pluginInstance.getImage("icons/angelus/Workspace/Cancel.png"));
			cancel.setToolTipText(NLS_Constants.TOOLTIP_StmtCancel);
			cancel.addSelectionListener(listener);
			// Starts disabled because nothing is running yet.
			cancel.setEnabled(false);
			new ToolItem(toolBar, SWT.SEPARATOR);
			
			//***********************************************************
			// DB2 推荐索引                                                 /
			// ORACLE导入到Plan Table                                     /
			// -------------------------------------------------------- /
			if(connInfo.getKindOfDB() == 3) {
				// Plan table settings appear only for kind 3; on click the listener resolves the
				// plan table name from the connection and opens PlanTableDialog.
				planTableSetting = new ToolItem(toolBar, SWT.PUSH);
				planTableSetting.setImage(pluginInstance.getImage("icons/angelus/Workspace/ExplainTable.png"));
				planTableSetting.setToolTipText(NLS_Constants.TEXT_Setting_Plan_Table);
				planTableSetting.addSelectionListener(listener);
				
			} else if (connInfo.getKindOfDB() == 1) {
				// 只有 非zOS 的DB2连接才能使用推荐索引的功能！
				if (!connInfo.isConnectedToZOS()) {
					
					ToolItem toolItem = null;
					
					// The check box must have the tool bar as parent. It is then wrapped by a
					// SEPARATOR tool item of fixed width 140 through setControl, the usual SWT way
					// to place an arbitrary control on a tool bar.
					recommandIndex = new Button(toolBar, SWT.CHECK);              //复选框
					recommandIndex.setLayoutData(new GridData());
					recommandIndex.setText(NLS_Constants.LABEL_RECOMMENDED_INDEX);
					recommandIndex.setToolTipText(NLS_Constants.LABEL_RECOMMENDED_INDEX);
					recommandIndex.addSelectionListener(listener);
					ResourceFactory.applyFont(recommandIndex, "BASE_TEXT_FONT");
					
					toolItem = new ToolItem(toolBar, SWT.SEPARATOR);
					toolItem.setWidth(140);
					toolItem.setControl(recommandIndex);
					
					// The history is cast to ConnectionHistoryInfoDB2 without a type check, so in
					// this branch the connection's history must be of that class. Its stored flag
					// sets the initial check state.
					ConnectionHistoryInfoDB2 connHistory = (ConnectionHistoryInfoDB2)connInfo.getConnectionHistory();
					recommandIndex.setSelection(connHistory.isRecmdIndex());
				}
			}
	
			//***********************************************************
			// Parameter Setting                                        /
			// -------------------------------------------------------- /
			paramSetting = new ToolItem(toolBar, SWT.CHECK);
			// A CHECK item. Its selection is passed to showParamMarkSetting on click and restored
			// from the model by applyToolBarStatus.
			paramSetting.setImage(pluginInstance.getImage("icons/angelus/Workspace/ParamSetting.png"));
			paramSetting.setToolTipText(NLS_Constants.LABEL_SETTING_PARAMETERS + " (" + "Ctrl+B" + ")");
			paramSetting.addSelectionListener(listener);
			
			// **********************************************************
			// 仅用于释放不需要的工具按钮                                  /
			// --------------------------------------------------------
			if (basicSeparate != null&&!basicSeparate.isDisposed()) {
				// These trailing items came from an earlier call. Disposing them after the
				// connection items have been added lets the code below recreate them, so they stay
				// at the end of the bar. The isDisposed tests prevent a second dispose. This block
				// runs only for a real connection, not for ConnectionInfoNONE.
				basicSeparate.dispose();
			}
			if(sqlFormatting != null && !sqlFormatting.isDisposed()){
				sqlFormatting.dispose();
			}
			if (toUpperCase != null && !toUpperCase.isDisposed()) {
				toUpperCase.dispose();
			}
			if (toLowerCase != null && !toLowerCase.isDisposed()) {
				toLowerCase.dispose();
			}
			if (lineUtils != null && !lineUtils.isDisposed()) {
				lineUtils.dispose();
			}
			if(blockSelection != null && !blockSelection.isDisposed()){
				blockSelection.dispose();
			}
			if(highlightMarker != null && !highlightMarker.isDisposed()){
				highlightMarker.dispose();
			}
			if(sqlOutline != null && !sqlOutline.isDisposed()){
				sqlOutline.dispose();
			}
			if (editorSplitV != null&&!editorSplitV.isDisposed()) {
				editorSplitV.dispose();
			}
			if (editorSplitH != null&&!editorSplitH.isDisposed()) {
				editorSplitH.dispose();
			}
			if (changeResultSash != null&&!changeResultSash.isDisposed()) {
				changeResultSash.dispose();
			}
			if (showMemo != null && !showMemo.isDisposed()) {
				showMemo.dispose();
			}
		}	

		// **********************************************************
		// SQL Outline                                              /
		// -------------------------------------------------------- /
		sqlOutline = new ToolItem(toolBar, SWT.CHECK);
		// SQL Outline is created for every connection kind, including ConnectionInfoNONE.
		sqlOutline.setImage(pluginInstance.getImage("icons/angelus/Workspace/SqlOutline.png"));
		sqlOutline.setToolTipText(NLS_Constants.LABEL_SQL_OUTLINE + " (Shift+Ctrl+O)");
		sqlOutline.addSelectionListener(listener);

		// *******************************************************
		// Hint语句追加功能，作为隔离的分组按钮存在                    /
		// [Add Hint Format]                                      /
		// ---------------------------------------------------- /
		if (!(connInfo instanceof ConnectionInfoNONE)) {
			// Opens the group of Hint, Quick Reference and SQL History, which only real
			// connections get.
			new ToolItem(toolBar, SWT.SEPARATOR);
			if(connInfo.getKindOfDB() == 1 && !connInfo.isConnectedToZOS()) {
				// Any earlier Add Hint item is disposed first, so repeated calls leave a single
				// one; the item exists only for kind 1 connections not on ZOS.
				if(addHint != null && !addHint.isDisposed()){
					addHint.dispose();
				}
				addHint = new ToolItem(toolBar, SWT.PUSH);
				addHint.setImage(pluginInstance.getImage("icons/angelus/Workspace/HintFormat.png"));
				addHint.setToolTipText(NLS_Constants.TEXT_Add_Hint_Format + " (Alt+A)");
				addHint.addSelectionListener(listener);
			}
					
			// **********************************************************
			// [Quick Reference]                                       /
			// --------------------------------------------------------
			quickRef = new ToolItem(toolBar, SWT.PUSH);
			// Quick Reference opens the object dialog of the workspace; it is disabled when there
			// is no input.
			quickRef.setImage(pluginInstance.getImage("icons/angelus/Workspace/ReferenceOfTable.png"));
			quickRef.setToolTipText(NLS_Constants.LABEL_QUICK_REFERENCE + " (F1)");
			quickRef.addSelectionListener(listener);

			// **********************************************************
			// [SQL HISTORY]                                           /
			// --------------------------------------------------------
			sqlHistory = new ToolItem(toolBar, SWT.PUSH);
			sqlHistory.setImage(pluginInstance.getImage("icons/angelus/Workspace/SQLHistory.png"));
			sqlHistory.setToolTipText(NLS_Constants.LABEL_SQL_HISTORY + " (Ctrl+H)");
			sqlHistory.addSelectionListener(listener);
		}

		// **********************************************************
		// 功能切割线                                               /
		// --------------------------------------------------------
		basicSeparate = new ToolItem(toolBar, SWT.SEPARATOR);
		
		// **********************************************************
		// [Show Comment]                                          /
		// --------------------------------------------------------
		showMemo = new ToolItem(toolBar, SWT.CHECK);
		// Show Comment starts disabled. It becomes usable only once the workspace model has a file
		// path, through changeToolBarIcon and enableToolBarStatus.
		showMemo.setImage(pluginInstance.getImage("icons/angelus/Workspace/showComment.png"));
		showMemo.setToolTipText(NLS_Constants.TOOLTIP_ADD_COMMENT);
		showMemo.addSelectionListener(listener);
		showMemo.setEnabled(false);

		// **********************************************************
		// [Block Selection]                                        /
		// --------------------------------------------------------
		blockSelection = new ToolItem(toolBar, SWT.CHECK);
		blockSelection.setImage(pluginInstance.getImage("icons/angelus/Workspace/BlockSelection.png"));
		blockSelection.setToolTipText(NLS_Constants.TEXT_Block_Selection_Mode + " (Alt+C)");
		blockSelection.addSelectionListener(listener);

		// ***********************************************************
		// [Realign：SQL Format / SQLFormatting]                     /
		// -------------------------------------------------------- /
		sqlFormatting = new ToolItem(toolBar, SWT.DROP_DOWN);
		// A drop-down item: the body formats the SQL, and the arrow offers a menu that opens the
		// SQL format preference page.
		sqlFormatting.setImage(pluginInstance.getImage("icons/angelus/Workspace/Realign.png"));
		sqlFormatting.setToolTipText(NLS_Constants.LABEL_SQLFORMAT + " (Ctrl+L)");
		sqlFormatting.addSelectionListener(listener);

		// **********************************************************
		// [Upper Case]                                             /
		// --------------------------------------------------------
		toUpperCase = new ToolItem(toolBar, SWT.PUSH);
		toUpperCase.setImage(pluginInstance.getImage("icons/angelus/Workspace/ToUpperCase.png"));
		toUpperCase.setToolTipText(NLS_Constants.TEXT_Upper_Case + " (Shift+Ctrl+U)");
		toUpperCase.addSelectionListener(listener);

		// **********************************************************
		// [LowerCase]                                              /
		// --------------------------------------------------------
		toLowerCase = new ToolItem(toolBar, SWT.PUSH);
		toLowerCase.setImage(pluginInstance.getImage("icons/angelus/Workspace/ToLowerCase.png"));
		toLowerCase.setToolTipText(NLS_Constants.TEXT_Lower_Case + " (Shift+Ctrl+L)");
		toLowerCase.addSelectionListener(listener);

		// **********************************************************
		// [Line Utils]                                             /
		// --------------------------------------------------------
		lineUtils = new ToolItem(toolBar, SWT.PUSH);
		lineUtils.setImage(pluginInstance.getImage("icons/angelus/Workspace/Rtrim.png"));
		lineUtils.setToolTipText(NLS_Constants.TEXT_Line_Utils + " (Ctrl+U)");
		lineUtils.addSelectionListener(listener);

		// ***********************************************************
		// Highlight Marker                                          /
		// -------------------------------------------------------- /
		highlightMarker = new ToolItem(toolBar, SWT.CHECK);
		highlightMarker.setImage(pluginInstance.getImage("icons/angelus/Workspace/HighlightMarker.png"));
		highlightMarker.setToolTipText(NLS_Constants.TOOLTIP_Highlight_Marker);
		highlightMarker.addSelectionListener(listener);

		// ***********************************************************
		// 編集画面分割[垂直]                                        /
		// ***********************************************************
		editorSplitV = new ToolItem(toolBar, SWT.CHECK);
		editorSplitV.setImage(pluginInstance.getImage("icons/angelus/Workspace/SplitVertical.png"));
		editorSplitV.setToolTipText(NLS_Constants.TOOLTIP_EditorSplit_Vertical);
		editorSplitV.addSelectionListener(listener);
		
		// ***********************************************************
		// 編集画面分割[水平]                                      　/
		// ***********************************************************
		editorSplitH = new ToolItem(toolBar, SWT.CHECK);
		editorSplitH.setImage(pluginInstance.getImage("icons/angelus/Workspace/SplitHorizontal.png"));
		editorSplitH.setToolTipText(NLS_Constants.TOOLTIP_EditorSplit_Horizontal);
		editorSplitH.addSelectionListener(listener);

		// **********************************************************
		// Change Result Sash                                       /
		// --------------------------------------------------------
		if (!(connInfo instanceof ConnectionInfoNONE)) {
			// Created only for real connections, with the horizontal-sash image;
			// applyToolBarStatus replaces the image to match the model.
			changeResultSash = new ToolItem(toolBar, SWT.CHECK);
			changeResultSash.setImage(pluginInstance.getImage("icons/angelus/Workspace/HorozontalSash.png"));
			changeResultSash.setToolTipText(NLS_Constants.TEXT_Sash_Change);
			changeResultSash.addSelectionListener(listener);
		}
	}
	
	/**
	 * Recomputes the enabled state of every created item from three facts: whether an input
	 * exists, whether it is running, and which kind of result tab is selected. syncExec runs the
	 * work on the UI thread and makes the caller wait, so callers on background threads may use
	 * it. Passing null disables every item that depends on an input.
	 */
	public void enableToolBarStatus(final ObjectComposite objectComposite) {
		
		Display.getDefault().syncExec(new Runnable() {
            public void run() {
            	
            	// All flags start false, so a composite with no result area or no selected tab
            	// counts as neither a query result nor an explain result.
            	boolean isRunningActiveInput = false;
            	boolean isNoInput = false;
            	boolean isSelectedRunnerResult = false;
            	boolean isSelectedExplainResult = false;
            	
            	if(objectComposite != null){
                	isRunningActiveInput = objectComposite.isRunning();

                	// 结果区域所选择的结果类型
                	ResultComposite resultComposite = objectComposite.getResultComposite();
                	if(resultComposite != null){
                		TabComposite resultTab = resultComposite.getTabComposite();
                		if(resultTab != null){
                			TabItem item = resultTab.getSelection();
                			if(item != null){
                				
                				// The control of the selected result tab decides the result type:
                				// a SashForm counts as a query result, and an
                				// IExplainResultComposite as an explain result.
                				// SimpleExplainComposite is tested first, so it never sets the
                				// explain flag; trace composites and any other controls set
                				// neither flag.
                				Control control = item.getControl();
                				if(control != null){

                					// SashForm为SQL查询的结果
                					if(control instanceof SashForm){
                						isSelectedRunnerResult = true;
                					} else if(control instanceof SimpleExplainComposite){
                						//非查询，即使是执行计划的图标设置也不作特别的处理
                					} else if(control instanceof IExplainResultComposite){
                						isSelectedExplainResult = true;
                					} else if(control instanceof RunnerResultTraceComposite){
                						//非查询，即使是执行计划的图标设置也不作特别的处理
                					}
                				}
                			}
                		}
                	}
            	} else {
            		isNoInput = true;//无有效的模型或者编辑界面
            	}
            	
            	if(saveFile != null) {
            		// 含有路径即视为是导入状态，导入状态下没有保存按钮，只要关闭即可
            		saveFile.setEnabled(!isNoInput && wkspComposite.getModel().getFilePath() == null);
            	}
            	if(saveAsExcel != null){
            		// Excel and CSV saving need a query result tab. Selecting an explain tab
            		// disables them and enables saveEplFile instead.
            		saveAsExcel.setEnabled(!isNoInput && isSelectedRunnerResult);
            	}
            	if(saveAsCsv != null){
            		saveAsCsv.setEnabled(!isNoInput && isSelectedRunnerResult);
            	}
            	if(saveEplFile != null) {
            		saveEplFile.setEnabled(!isNoInput && isSelectedExplainResult);
            	}
            	if(quickRef != null) {
            		quickRef.setEnabled(!isNoInput);
            	}
            	if(sqlOutline != null) {
            		sqlOutline.setEnabled(!isNoInput);
            	}
            	if(highlightMarker != null){
            		highlightMarker.setEnabled(!isNoInput);
            	}
            	if(blockSelection != null){
            		blockSelection.setEnabled(!isNoInput);
            	}
            	if(sqlFormatting != null){
            		sqlFormatting.setEnabled(!isNoInput);
            	}
            	if(toUpperCase != null){
            		toUpperCase.setEnabled(!isNoInput);
            	}
            	if(toLowerCase != null){
            		toLowerCase.setEnabled(!isNoInput);
            	}
            	if(lineUtils != null){
            		lineUtils.setEnabled(!isNoInput);
            	}
            	if(addHint != null){
            		addHint.setEnabled(!isNoInput);
            	}
            	if(sqlHistory != null){
            		sqlHistory.setEnabled(!isNoInput);
            	}
            	if(changeResultSash != null) {
            		changeResultSash.setEnabled(!isNoInput);
            	}
            	if(showMemo != null) {
            		// This is the opposite condition to Save: with an input, exactly one of Save
            		// and Show Comment is enabled, depending on whether the model has a file path.
            		showMemo.setEnabled(!isNoInput && wkspComposite.getModel().getFilePath() != null);
            	}
            	if(editorSplitV != null) {
            		editorSplitV.setEnabled(!isNoInput);
            	}
            	if(editorSplitH != null) {
            		editorSplitH.setEnabled(!isNoInput);
            	}
            	if(exportToCsv != null){
            		// Export, the run and explain actions, plan table and parameter setting are
            		// disabled while the input runs. Cancel below uses the reverse condition, so
            		// when an input exists, either Cancel or this group is usable, never both.
            		exportToCsv.setEnabled(!isNoInput && !isRunningActiveInput);
            	}
            	if(runAll != null){
            		runAll.setEnabled(!isNoInput && !isRunningActiveInput);
            	}
            	if(runSql != null){
            		runSql.setEnabled(!isNoInput && !isRunningActiveInput);
            	}
            	if(runWithTrace != null) {
            		runWithTrace.setEnabled(!isNoInput && !isRunningActiveInput);
            	}
            	if(runExplain != null){
            		runExplain.setEnabled(!isNoInput && !isRunningActiveInput);
            	}
            	if(runXPlan != null){
            		runXPlan.setEnabled(!isNoInput && !isRunningActiveInput);
            	}
            	if(runSimplePlan != null){
            		runSimplePlan.setEnabled(!isNoInput && !isRunningActiveInput);
            	}
            	if(cancel != null){
            		cancel.setEnabled(!isNoInput && isRunningActiveInput);
            	}
            	if(planTableSetting != null){
            		planTableSetting.setEnabled(!isNoInput && !isRunningActiveInput);
            	}
            	if(paramSetting != null){
            		paramSetting.setEnabled(!isNoInput && !isRunningActiveInput);
            	}
            }
		});
	}

	/**
	 * Dispatches workspace events by property name. objComp and its workspace are set only when
	 * the source is an ObjectComposite; any other source leaves both null, and then no branch
	 * acts. The enable and update events are handled for any workspace, and the rest only when the
	 * source belongs to this tool bar's WorkspaceComposite.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String property = evt.getPropertyName();
		Object source = evt.getSource();
		ObjectComposite objComp = null;
		WorkspaceComposite evtSrcWkspComp = null;
		
		if(source instanceof ObjectComposite){
			objComp = (ObjectComposite)source;
			evtSrcWkspComp = objComp.getWorkspaceComposite();
		}
		
		if(property != null){
			if(property.equals("PROP_SQLWORKSPACE_EANBLE_TOOLBAR")){
				if(objComp != null){
					// 对ToolBar的各按钮进行制御
					enableToolBarStatus(objComp);
				}
			} else if(property.equals("PROP_SQLWORKSPACE_UPDATE_TOOLBAR")){
				if(source != null && objComp != null){
					applyToolBarStatus(objComp);
				}
			} else if(property.equals("PROP_SQLWORKSPACE_ACTIVATED")){
				
				// Order matters here. applyToolBarStatus syncs check states and enabled items
				// first. changeToolBarIcon then sets Open, Save, Save All and Show Comment from
				// the file path. The final enableToolBarStatus overrides Save and Show Comment
				// again from the same path and leaves Open and Save All as changeToolBarIcon set
				// them.
				if(evtSrcWkspComp != null && evtSrcWkspComp == wkspComposite){
					// 事件来源必须是与自身相关联的WorkspaceComposite出发出来的
					if(source != null && source instanceof ObjectComposite){
						
						ObjectComposite objComposite = (ObjectComposite)source;

						// 随着ObjectComposite的切换，同步变更默认链接，以保证Workspace的模型与Editor的模型同步！
						ObjectModel objModel = objComposite.getModel();
						if(objModel != null){
							// The workspace's activated connection follows the activated editor.
							// If the editor's model is null, neither this line nor
							// applyToolBarStatus runs, but icons and enabled states are still
							// refreshed.
							wkspComposite.getModel().setActivatedConnectionModel(objModel.getConnectionModel());
							applyToolBarStatus(objComposite);
						}

						changeToolBarIcon(wkspComposite.getModel());
						
						// 最后检查是否需要激活对应按钮状态
						enableToolBarStatus((ObjectComposite)source);
					}
				}
			} else if(property.equals("PROP_SQLWORKSPACE_ADD_TAB")){
				// 只响应与自身相关联的WorkspaceComposite发出的事件
				if(evtSrcWkspComp != null && evtSrcWkspComp == wkspComposite){
					// The new value is cast directly to String, so it must be a String or null; it
					// becomes the second argument of addInputTab, and the other arguments stay
					// null.
					Object newValue = evt.getNewValue();
					
					wkspComposite.addInputTab(null, (String)newValue, null, null, null);
				}
				
			} else if(property.equals("PROP_SQLWORKSPACE_OPEN_FILE")){
				if(evtSrcWkspComp != null && evtSrcWkspComp == wkspComposite){
					wkspComposite.openFile();
				}
			} else if(property.equals("PROP_SQLWORKSPACE_SAVE_FILE")){
				if(evtSrcWkspComp != null && evtSrcWkspComp == wkspComposite){
					// Same call as a body click on Save when no file path is set.
					wkspComposite.save(false, null);
				}
			} else if(property.equals("PROP_SQLWORKSPACE_EXPORT_WORKSPACE")){
				if(evtSrcWkspComp != null && evtSrcWkspComp == wkspComposite){
					wkspComposite.exportFromWorkspace();
				}
			} else if(property.equals("PROP_SQLWORKSPACE_SQLHISTORY_DIALOG")){
				if(evtSrcWkspComp != null && evtSrcWkspComp == wkspComposite){
					wkspComposite.openSqlHistoryDialog();
				}
			}
		}
	}

	/**
	 * Switches the file buttons between two modes by the model's file path. A non-empty path shows
	 * the import and export icons, disables Open, Save and Save All, and enables Show Comment. A
	 * null or zero-length path restores the plain open and save icons and reverses each of those
	 * states. The four items are used without null checks, so createToolBar must have created
	 * them.
	 */
	private void changeToolBarIcon(final WorkspaceModel workspaceModel){
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				PluginInstance pluginInstance = PluginInstance.getInstance();

				String filePath = workspaceModel.getFilePath();
				if(filePath != null && filePath.length() > 0){
					openFile.setImage(pluginInstance.getImage("icons/angelus/SQLWorkspace/importToWorkspace.png"));
					openFile.setToolTipText(NLS_Constants.TEXT_IMPORT_TO_WORKSPACE + " (Ctrl+O)");
					openFile.setEnabled(false);
					saveFile.setImage(pluginInstance.getImage("icons/angelus/SQLWorkspace/exportFromWorkspace.png"));
					saveFile.setToolTipText(NLS_Constants.TEXT_EXPORT_FROM_WORKSPACE + " (Ctrl+E)");
					saveFile.setEnabled(false);
					showMemo.setEnabled(true);
					saveAllFile.setEnabled(false);
				} else {
					openFile.setImage(pluginInstance.getImage("icons/angelus/Workspace/Open.png"));
					openFile.setToolTipText(NLS_Constants.TEXT_SQL_FILE + " (Ctrl+O)");
					openFile.setEnabled(true);
					saveFile.setImage(pluginInstance.getImage("icons/angelus/Workspace/Save.png"));
					saveFile.setToolTipText(NLS_Constants.LABEL_SAVE + " (Ctrl+S)");
					saveFile.setEnabled(true);
					showMemo.setEnabled(false);
					saveAllFile.setEnabled(true);
				}
			}
		});
	}
	
	// 根据ObjectComposite的模型信息设置工具栏按钮的选择状态
	private void applyToolBarStatus(ObjectComposite objComposite){
		// A null model is replaced by a fresh ObjectModel(null), so every check item takes that
		// object's default flags instead of failing. Each item is checked for null and disposal,
		// because the set of items varies by connection and createToolBar may have disposed some.
		// The method ends with enableToolBarStatus, so callers get both selection and enabled
		// state refreshed.
		ObjectModel objModel = objComposite.getModel();
		
		if(objModel == null){
			objModel = new ObjectModel(null);//设置一个默认的空的ObjectModel，以避免出现空指针异常
		}
		
		if(paramSetting != null && !paramSetting.isDisposed()){
			paramSetting.setSelection(objModel.isShowParamSetting());
		}
		if(sqlOutline != null && !sqlOutline.isDisposed()){
			sqlOutline.setSelection(objModel.isShowSQLOutline());
		}
		if(highlightMarker != null && !highlightMarker.isDisposed()){
			highlightMarker.setSelection(objModel.isHighlightMarker());
		}
		if(blockSelection != null && !blockSelection.isDisposed()){
			blockSelection.setSelection(objModel.isBlockSelection());
		}
		if(changeResultSash != null && !changeResultSash.isDisposed()){
			boolean isHorizontal = objModel.isResultHorizontal();
			changeResultSash.setSelection(isHorizontal);//图标是指明操作后的结果区域显示类型，而不是现在显示类型
			
			//调整工具栏的图标
			if(isHorizontal){
				// Uses the same mapping of selection to image as the listener's changeResultSash
				// branch, so the two must be kept in step.
				changeResultSash.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/VerticalSash.png"));
			} else {
				changeResultSash.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/HorozontalSash.png"));
			}
		}
		if(showMemo != null && !showMemo.isDisposed()){
			showMemo.setSelection(objModel.isShowMemo());
		}
		if(editorSplitH != null && !editorSplitH.isDisposed()){
			editorSplitH.setSelection(objModel.isEditorSplitH());
		}
		if(editorSplitV != null && !editorSplitV.isDisposed()){
			editorSplitV.setSelection(objModel.isEditorSplitV());
		}
		
		enableToolBarStatus(objComposite);
	}
	
	/**
	 * Routes every selection on the tool bar to the workspace. Comparing the source with each
	 * field in turn picks the first match. The menus for drop-down items live here: saveFile and
	 * saveAsCsv rebuild theirs on every click so the displayed options are current, while the
	 * Excel, XPlan and SQL format menus are built once and then reused.
	 */
	class WorkspaceToolBarListener extends SelectionAdapter{
		
		//保存按钮的菜单
		private Menu saveFileMenu = null;
		
		//XPLAN按钮的菜单
		private Menu runXPlanMenu = null;

		//SQL格式化按钮菜单
		private Menu sqlFormattingMenu = null;

		// 保存为Excel的菜单
		private Menu saveAsExcelMenu = null;
		
		// 保存为Csv的菜单
		private Menu saveCsvMenu = null;
		
		@Override
		public void widgetSelected(SelectionEvent e) {

			Object source = e.getSource();

			// Shift is passed on as the append flag and Ctrl as the third executeSql argument.
			// Example: a Shift-click on Run calls executeSql(true, true, false).
			boolean isAppend = (e.stateMask & SWT.SHIFT) != 0;
			boolean isCtrl = (e.stateMask & SWT.CTRL) != 0;
			
			if (source.equals(newInput)){
				// The extra true argument separates this call from the ADD_TAB event path in
				// propertyChange, which uses the five-argument form.
				WorkspaceToolBar.this.wkspComposite.addInputTab(null, null, null, null, null, true);
				
			} else if (source.equals(openFile)) {
				WorkspaceToolBar.this.wkspComposite.openFile();
				
			} else if (source.equals(saveFile)) {
				saveFile(e);
				
			} else if (source.equals(saveAllFile)) {
				saveAll(e);
				
			} else if (source.equals(saveAsExcel)) {
				saveAsExcel(e);
				
			} else if (source.equals(saveAsCsv)) {
				saveAsCsv(e);
				
			} else if (source.equals(openEplFile)) {
				WorkspaceToolBar.this.wkspComposite.openExplainResult();

			} else if (source.equals(saveEplFile)) {
				WorkspaceToolBar.this.wkspComposite.saveExplainResult();
				
			} else if (source.equals(exportToCsv)) {
				WorkspaceToolBar.this.wkspComposite.exportToCsv();
				
			} else if (source.equals(runAll)){
				WorkspaceToolBar.this.wkspComposite.executeSql(true, isAppend, isCtrl);

			} else if (source.equals(runSql)) {
				WorkspaceToolBar.this.wkspComposite.executeSql(false, isAppend, isCtrl);
				
			} else if (source.equals(runWithTrace)) {
				// Unlike Run, the third argument is fixed to true here, and the first is false, as
				// for Run From Cursor.
				WorkspaceToolBar.this.wkspComposite.executeSql(false, isAppend, true);

			} else if (source.equals(runExplain)){
				WorkspaceToolBar.this.wkspComposite.executeExplain(false, isAppend);

			} else if (source.equals(runXPlan)){
				xPlan(e);
				
			} else if (source.equals(runSimplePlan)){
				WorkspaceToolBar.this.wkspComposite.executeSimplePlan(false, isAppend);
				
			} else if (source.equals(cancel)) {
				WorkspaceToolBar.this.wkspComposite.cancel();

			} else if (source.equals(paramSetting)) {
				// SWT toggles a CHECK item before the selection event, so getSelection() returns
				// the state the user just chose; the same holds for the other check items below.
				WorkspaceToolBar.this.wkspComposite.showParamMarkSetting(paramSetting.getSelection());

			} else if (source.equals(quickRef)) {
				WorkspaceToolBar.this.wkspComposite.showObjectGeneralDialog();

			} else if (source.equals(sqlOutline)) {
				if(e.getSource() instanceof ToolItem){
					ToolItem item = (ToolItem)e.getSource();
					WorkspaceToolBar.this.wkspComposite.showSQLOutline(item.getSelection());
				}
				
			} else if (source.equals(highlightMarker)) {
				WorkspaceToolBar.this.wkspComposite.setHighlightMarker(highlightMarker.getSelection());
				
			} else if (source.equals(blockSelection)) {
				WorkspaceToolBar.this.wkspComposite.setBlockSelection(blockSelection.getSelection());
				
			} else if (source.equals(sqlFormatting)) {
				sqlFormatting(e);
				
			} else if (source.equals(toUpperCase)) {
				WorkspaceToolBar.this.wkspComposite.toUpperCase();

			} else if (source.equals(toLowerCase)) {
				WorkspaceToolBar.this.wkspComposite.toLowerCase();
				
			} else if (source.equals(lineUtils)) {
				WorkspaceToolBar.this.wkspComposite.lineUtils();
				
			} else if (source.equals(addHint)) {
				WorkspaceToolBar.this.wkspComposite.addHintFormat();

			} else if (source.equals(sqlHistory)) {
				WorkspaceToolBar.this.wkspComposite.openSqlHistoryDialog();

			} else if (source.equals(changeResultSash)) {
				// Selected means a horizontal result layout. The image is switched to the other
				// sash icon, the same mapping applyToolBarStatus uses.
				boolean isHorizontal = changeResultSash.getSelection();
				WorkspaceToolBar.this.wkspComposite.changeResultSash(isHorizontal);
				
				//调整工具栏的图标
				if(isHorizontal){
					changeResultSash.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/VerticalSash.png"));
				} else {
					changeResultSash.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/HorozontalSash.png"));
				}
			} else if (source.equals(showMemo)) {
				WorkspaceToolBar.this.wkspComposite.showMemo(showMemo.getSelection());

			} else if (source.equals(planTableSetting)) {
				// The plan table name comes from the connection when it is an ORACLE or TIBERO
				// info, and a null name falls back to a default for each type. Example: ORACLE
				// with no setting gives SYS.PLAN_TABLE$. Any other connection type, or a null
				// connection, leaves planTable null, and the dialog still opens.
				String planTable = null;
				ConnectionInfo connInfo = PluginInstance.getInstance()
					.getConnectionInfo(WorkspaceToolBar.this.wkspComposite.getModel().getConnectionKey());
				if(connInfo != null){
					if(connInfo instanceof ConnectionInfoORACLE){
						planTable = ((ConnectionInfoORACLE)connInfo).getPlanTable();
						
						if(planTable == null){
							planTable = "SYS.PLAN_TABLE$";
						}
					} else if (connInfo instanceof ConnectionInfoTIBERO) {
						planTable = ((ConnectionInfoTIBERO)connInfo).getPlanTable();
						
						if(planTable == null){
							planTable = "SYS.PLAN_TABLE";
						}
					}
				}
				PlanTableDialog dialog = new PlanTableDialog(Display.getDefault().getActiveShell());
				dialog.setConnectionKey(WorkspaceToolBar.this.wkspComposite.getModel().getConnectionKey());
				dialog.setPlanTable(planTable);
				dialog.open();
			} else if (source.equals(recommandIndex)) {
				ConnectionInfo connInfo = PluginInstance.getInstance()
					.getConnectionInfo(WorkspaceToolBar.this.wkspComposite.getModel().getConnectionKey());
				if(connInfo != null){
					ConnectionHistory connHistory = connInfo.getConnectionHistory();
					// Only a DB2 history object stores the flag; for any other history type the
					// toggle changes the check box and nothing else.
					if(connHistory instanceof ConnectionHistoryInfoDB2) {
						((ConnectionHistoryInfoDB2)connHistory).setRecmdIndex(recommandIndex.getSelection());
					}
				}

			} else if (source.equals(editorSplitH) || (source.equals(editorSplitV))) {
				
				// 水平和垂直方向是同时只能有一个被选择（64:不分割, 256:水平, 512:垂直）
				int type = SWT.CLOSE;
				// Trace: V is checked and the user checks H. The two are not both unchecked, and
				// the source is H, so V is cleared and type becomes SWT.HORIZONTAL. If the user
				// then unchecks H, both are false, and type stays SWT.CLOSE, the no-split code.
				// editorSplit is called in every case.
				if(!editorSplitH.getSelection() && !editorSplitV.getSelection()){
					editorSplitH.setSelection(false);
					editorSplitV.setSelection(false);
				} else {
					
					// 水平只需要关闭垂直显示即可
					if(source.equals(editorSplitH)){
						editorSplitV.setSelection(false);
						type = SWT.HORIZONTAL;
					} else if(source.equals(editorSplitV)){
						editorSplitH.setSelection(false);
						type = SWT.VERTICAL;
					}
				}
				WorkspaceToolBar.this.wkspComposite.editorSplit(type);
			}
		}
		
		/**
		 * Rebuilds the Save menu on every click and disposes the previous one, so it always shows
		 * the current encoding and line separator options. An arrow click only opens the menu. A
		 * body click saves: it asks for confirmation first and then calls save(true, null) when
		 * the model has a file path, and calls save(false, null) otherwise. The menu is built even
		 * for body clicks.
		 */
		private void saveFile(SelectionEvent e){

			if (this.saveFileMenu != null) {
				this.saveFileMenu.dispose();
			}
			MenuItem menuItem = null;
			saveFileMenu = new Menu(toolBar.getShell());
			final WorkspaceModel workspaceModel = WorkspaceToolBar.this.wkspComposite.getModel();
			
			//只有在未关联文件时才显示
			if(workspaceModel.getFilePath() == null){
				// Save As is offered only while no file path is set, followed by a separator
				// before the status lines.
				menuItem = new MenuItem(saveFileMenu, SWT.NONE);
				menuItem.setText(NLS_Constants.POPUP_Save_AS + "...");
				menuItem.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						WorkspaceToolBar.this.wkspComposite.save(true, null);
					}
				});
				menuItem = new MenuItem(saveFileMenu, SWT.SEPARATOR);
			}
			
			OptionsInstance optionsInstance = OptionsInstance.getInstance();
			// Example: a charset option of UTF-8 with the BOM flag set gives "<current encoding
			// text> : UTF-8(<with BOM text>)". With no charset option, the JVM default charset
			// name follows the default label. The BOM flag is read only when a charset is set.
			String csName = (String)optionsInstance.getStyle("KEY_FILE_WRITE_CHARSET");
			Boolean isBom = (Boolean)optionsInstance.getStyle("KEY_FILE_SAVE_IS_BOM");
			StringBuffer sb = new StringBuffer(0);
			sb.append(NLS_Constants.TEXT_CURRENT_ENCODING).append(" : ");
			if(csName != null){
				sb.append(csName);
				if(isBom) {
					sb.append("(").append(NLS_Constants.TEXT_WITH_BOM).append(")");
				}
			} else {
				sb.append(NLS_Constants.LABEL_DEFAULT).append("(").append(Charset.defaultCharset().name()).append(")");
			}
			menuItem = new MenuItem(saveFileMenu, SWT.NONE);
			menuItem.setText(sb.toString());
			// The status lines are disabled, so they show information but cannot be chosen.
			menuItem.setEnabled(false);
			
			String lineSepa = (String)optionsInstance.getStyle("KEY_FILE_WRITE_LINE_SEPA");
			sb = new StringBuffer(0);
			sb.append(NLS_Constants.TEXT_CURRENT_NEWLINE).append(" : ");
			if(lineSepa != null){
				sb.append(lineSepa);
			} else {
				// With no line separator option, the system line.separator property is turned into
				// a display name by FileOptionsInfo.getLineSepaName.
				sb.append(NLS_Constants.LABEL_DEFAULT).append("(")
					.append(FileOptionsInfo.getLineSepaName(System.getProperty("line.separator"))).append(")");
			}
			menuItem = new MenuItem(saveFileMenu, SWT.NONE);
			menuItem.setText(sb.toString());
			menuItem.setEnabled(false);
			
			menuItem = new MenuItem(saveFileMenu, SWT.NONE);
			menuItem.setText(NLS_Constants.TITLE_FILE_OPTIONS);
			menuItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// A one-page PreferenceManager lets the standard PreferenceDialog show only
					// the file options page. create() runs before setMessage so that the title
					// area showing the message exists.
					IPreferencePage page = new FileOptionsPreferencePage(NLS_Constants.TITLE_FILE_OPTIONS);
					PreferenceManager mgr = new PreferenceManager();
			        IPreferenceNode node = new PreferenceNode("Encoding",page);
			        mgr.addToRoot(node);
			        PreferenceDialog dialog = new PreferenceDialog(toolBar.getShell(), mgr);	
			        dialog.create();
			        dialog.setMessage(page.getTitle());
			        dialog.open();
				}
			});
			
			if(e.detail == SWT.ARROW){
				ToolItem toolItem = (ToolItem) e.widget;
				ToolBar toolBar = toolItem.getParent();

				// Item bounds are relative to the tool bar, so toDisplay converts them to screen
				// coordinates, and adding the item height puts the menu's top edge just below the
				// item. Example: bounds y=0 and height=24 on a bar at screen y=300 place the menu
				// at y=324.
				Rectangle toolItemBounds = toolItem.getBounds();
				Point point = toolBar.toDisplay(new Point(toolItemBounds.x, toolItemBounds.y));
				saveFileMenu.setLocation(point.x, point.y + toolItemBounds.height);
				saveFileMenu.setVisible(true);
			} else {
				
				if(workspaceModel.getFilePath() != null){
					// 仅仅只有在导入状态的时候
					if(MessageDialog.openConfirm(toolBar.getShell(), 
							NLS_Constants.DIALOG_Confirm, 
							NLS_Constants.MESSAGE_CONFIRM_EXPORT_FROM_WORKSPACE)){
						WorkspaceToolBar.this.wkspComposite.save(true, null);
					}
				} else {
					WorkspaceToolBar.this.wkspComposite.save(false, null);
				}
			}
		}
		
		private void saveAll(SelectionEvent e){
			// The null check makes Save All a no-op when the tool bar has no workspace.
			if(WorkspaceToolBar.this.wkspComposite != null){
				WorkspaceToolBar.this.wkspComposite.saveAll();
			}
		}
		
		private void saveAsExcel(SelectionEvent e){
			// The Excel menu is built on the first click only, and the connection history it edits
			// is captured then and reused on later clicks. connInfo and the history looked up by
			// its name must not be null, since both are used unchecked.
			if(saveAsExcelMenu == null){
				
				PluginInstance pluginInstance = PluginInstance.getInstance();
				ConnectionInfo connInfo = pluginInstance.getConnectionInfo(WorkspaceToolBar.this.wkspComposite.getModel().getConnectionKey());
				final ConnectionHistory connHistory = pluginInstance.getConnectionHistoryInfo(connInfo.getConnName());
				boolean isWithSql = connHistory.isSaveExcelWithSql();
				
				this.saveAsExcelMenu = new Menu(toolBar.getShell());

				MenuItem menuItem = new MenuItem(saveAsExcelMenu, SWT.CHECK);
				menuItem.setText(NLS_Constants.POPUP_With_Save_SQL);
				menuItem.setSelection(isWithSql);
				menuItem.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						MenuItem item = (MenuItem)e.getSource();
						// The check item writes its new state straight into the captured
						// connection history, which the Excel transfer can then read.
						connHistory.setSaveExcelWithSql(item.getSelection());
					}
				});
			}

			if(e.detail == SWT.ARROW){
				ToolItem toolItem = (ToolItem) e.widget;
				ToolBar toolBar = toolItem.getParent();
				Rectangle rect = toolItem.getBounds();
				Point point = toolBar.toDisplay(new Point(rect.x, rect.y));
				saveAsExcelMenu.setLocation(point.x, point.y + rect.height);
				saveAsExcelMenu.setVisible(true);
			} else {
				// A click on the body sends the current result to the workspace's Excel transfer
				// without opening the menu.
				transferDataToExcelAsDDE();
			}
		}
		
		private void transferDataToExcelAsDDE() {
			WorkspaceToolBar.this.wkspComposite.transferDataToExcelAsDDE();
		}
		
		private void saveAsCsv(SelectionEvent e){
			// Rebuilt on every click like the Save menu, so a delimiter changed through the dialog
			// appears the next time the menu is opened.
			if(saveCsvMenu != null){
				saveCsvMenu.dispose();
			}
			saveCsvMenu = new Menu(toolBar.getShell());

			//CSV分隔符
			String delimiter = (String)OptionsInstance.getInstance().getStyle("KEY_CSV_DELIMITER");
			// With no delimiter option, the menu shows a double quote as the current character.
			if (delimiter == null) {
				delimiter = "\"";
			}
			MenuItem menuItem = new MenuItem(saveCsvMenu, SWT.NONE);
			menuItem.setText("Current Char : " + delimiter);
			menuItem.setEnabled(false);

			menuItem = new MenuItem(saveCsvMenu, SWT.NONE);
			menuItem.setText(NLS_Constants.POPUP_Char_Delimiter_Setting);

			menuItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					CsvDelimiterSettingDialog dialog = new CsvDelimiterSettingDialog(toolBar.getShell());
					dialog.open();
				}
			});
			
			menuItem = new MenuItem(saveCsvMenu, SWT.SEPARATOR);
			
			//CSV文件字符编码
			OptionsInstance optionsInstance = OptionsInstance.getInstance();
			String encoding = (String)optionsInstance.getStyle("KEY_FILE_WRITE_CHARSET");
			Boolean isBom = (Boolean)optionsInstance.getStyle("KEY_FILE_SAVE_IS_BOM");
			StringBuffer sb = new StringBuffer();
			sb.append(NLS_Constants.TEXT_CURRENT_ENCODING).append(" : ");
			// Builds the same encoding line as the Save menu, from the same two options.
			if(encoding != null){
				sb.append(encoding);
				if(isBom) {
					sb.append("(").append(NLS_Constants.TEXT_WITH_BOM).append(")");
				}
			} else {
				sb.append(NLS_Constants.LABEL_DEFAULT).append("(").append(Charset.defaultCharset().name()).append(")");
			}

			menuItem = new MenuItem(saveCsvMenu, SWT.NONE);
			menuItem.setText(sb.toString());
			menuItem.setEnabled(false);

			menuItem = new MenuItem(saveCsvMenu, SWT.NONE);
			menuItem.setText(NLS_Constants.TITLE_FILE_OPTIONS);
			menuItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IPreferencePage page = new FileOptionsPreferencePage(NLS_Constants.TITLE_FILE_OPTIONS);
					PreferenceManager mgr = new PreferenceManager();
			        IPreferenceNode node = new PreferenceNode("Encoding",page);
			        mgr.addToRoot(node);
			        PreferenceDialog dialog = new PreferenceDialog(toolBar.getShell(), mgr);	
			        dialog.create();
			        dialog.setMessage(page.getTitle());
			        dialog.open();
				}
			});
			
			if(e.detail == SWT.ARROW){
				ToolItem toolItem = (ToolItem) e.widget;
				ToolBar toolBar = toolItem.getParent();

				Rectangle rect = toolItem.getBounds();
				Point point = toolBar.toDisplay(new Point(rect.x, rect.y));
				saveCsvMenu.setLocation(point.x, point.y + rect.height);
				saveCsvMenu.setVisible(true);
			} else {
				// A click on the body saves the current result as CSV without showing the menu.
				saveAsCsv();
			}
		}
		
		private void saveAsCsv(){
			WorkspaceToolBar.this.wkspComposite.saveAsCsv();
		}

		/**
		 * An arrow click opens a settings menu that is built once. A body click runs the explain
		 * with XPlan, with Shift as the append flag. The Shift test is repeated here because this
		 * helper receives only the event.
		 */
		private void xPlan(SelectionEvent e){
			if(e.detail == SWT.ARROW){
				if(runXPlanMenu == null){
					runXPlanMenu = new Menu(toolBar.getShell());

					MenuItem menuItem = new MenuItem(runXPlanMenu, SWT.NONE);
					menuItem.setText(NLS_Constants.TEXT_Setting_Xplan);
					menuItem.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/Xplain.png"));

					menuItem.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							// The dialog reads the connection key when the item is clicked, so it
							// follows the current connection even though the menu is cached.
							XplanSettingsDialogORACLE dialog = new XplanSettingsDialogORACLE(Display.getDefault().getActiveShell());
							dialog.setConnectionKey(WorkspaceToolBar.this.wkspComposite.getModel().getConnectionKey());
							dialog.open();
						}
					});
				}
				
				ToolItem toolItem = (ToolItem) e.widget;
				ToolBar toolBar = toolItem.getParent();
				Rectangle rect = toolItem.getBounds();
				Point point = toolBar.toDisplay(new Point(rect.x, rect.y));
				runXPlanMenu.setLocation(point.x, point.y + rect.height);
				runXPlanMenu.setVisible(true);
				
			} else {
				boolean isAppend = (e.stateMask & SWT.SHIFT) != 0;
				WorkspaceToolBar.this.wkspComposite.executeExplainWithXPlan(false, isAppend);
			}
		}

		/**
		 * The menu, holding a single Setting item, is built on the first click and reused. A click
		 * on the body formats the SQL through the workspace.
		 */
		private void sqlFormatting(SelectionEvent e){
			if(sqlFormattingMenu == null){
				sqlFormattingMenu = new Menu(toolBar.getShell());

				MenuItem menuItem = new MenuItem(sqlFormattingMenu, SWT.NONE);
				menuItem.setText(NLS_Constants.LABEL_SETTING);

				menuItem.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Shows the SQL format preference page alone in a PreferenceDialog, set up
						// in the same order as the file options dialog.
						IPreferencePage page = new SQLFormatPreferencePage("SQL Format");
						PreferenceManager mgr = new PreferenceManager();
				        IPreferenceNode node = new PreferenceNode("1",page);
				        mgr.addToRoot(node);
				        PreferenceDialog dialog = new PreferenceDialog(toolBar.getShell(), mgr);	
				        dialog.create();
				        dialog.setMessage(page.getTitle());
				        dialog.open();
					}
				});
			}
			
			if (e.detail == SWT.ARROW) {
				ToolItem toolItem = (ToolItem) e.widget;
				ToolBar toolBar = toolItem.getParent();
				Rectangle rect = toolItem.getBounds();
				Point point = toolBar.toDisplay(new Point(rect.x, rect.y));
				sqlFormattingMenu.setLocation(point.x, point.y + rect.height);
				sqlFormattingMenu.setVisible(true);
			} else {
				WorkspaceToolBar.this.wkspComposite.sqlFormatting();
			}
		}
	}
}
