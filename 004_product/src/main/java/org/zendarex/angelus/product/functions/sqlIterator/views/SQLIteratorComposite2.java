/*
 * Hosts a SQL editor pane above a result pane in one sash, runs the single statement typed in the
 * editor repeatedly on a background thread, and saves the editor text to a file. The constructor
 * only builds the layout and the shared execute action; loadSettings must run next to create both
 * panes, and setConfig must run before executeSql or receive, which read the loop settings.
 * executeSql copies the statement, parameter values, fetch size and loop settings into the execute
 * action and starts it; each run's result comes back through receive, which stops the loop on an
 * error or once the loop count is reached. Toolbar and activation changes go out as property
 * events through the change support given by setChangeSupport. The settings object also stores
 * pane visibility flags, the connection key and the file path and label that doSave uses.
 */
package org.zendarex.angelus.product.functions.sqlIterator.views;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.List;

import org.zendarex.angelus.product.actions.GotoSQLWorkspaceAction;
import org.zendarex.angelus.product.common.control.MessageSection;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.DB2ConnectionInfo;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.functions.actions.ObjectGeneralDelegator;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.ObjectResultDialog;
import org.zendarex.angelus.product.functions.sqlIterator.results.SqlIteratorSettings;
import org.zendarex.angelus.product.functions.sqlIterator.actions.SQLIteratorExecuteAction;
import org.zendarex.angelus.product.functions.sqlIterator.actions.SQLIteratorSqlAction;
import org.zendarex.angelus.product.functions.sqlIterator.views.input.SQLIteratorInputComposite;
import org.zendarex.angelus.product.functions.sqlIterator.views.result.SqlIteratorResultView;
import org.zendarex.angelus.product.functions.sqlWorkspace.csvExport.TextEncodings;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.IResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.swt.listeners.ICancelablePart2;
import org.zendarex.develop.plugin.swt.listeners.IModifyCheck;
import org.zendarex.develop.plugin.utils.FileDialogUtils;
import org.zendarex.develop.plugin.utils.StyledTextUtils;
import org.zendarex.develop.plugin.utils.sql.SQLReconstruct;
import org.zendarex.develop.plugin.utils.sql.SQLString;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.ISaveablePart2;

/**
 * Acts as the result target of its own execute action and answers the workbench's cancel,
 * dirty-check and save-on-close questions.
 */
public class SQLIteratorComposite2 extends Composite implements ISqlActionTarget, ICancelablePart2, IModifyCheck,ISaveablePart2{

	/**
	 * Bound to this view in the constructor; loadSettings replaces the reference, while
	 * applySettings copies values into the current instance.
	 */
	private SqlIteratorSettings settings = null;
	/**
	 * Supplies the model with loop count, loop interval, optimize and isolation levels and the
	 * result-tab option; executeSql and receive dereference it without a null check.
	 */
	private SQLIteratorComposite config = null;

	/**
	 * Sash weights saved when toggleSplitWeights collapses the result pane, and restored when it
	 * is shown again.
	 */
	private int savedWeights[] = null;
	/**
	 * Created only by loadSettings, so every method that touches the sash needs loadSettings to
	 * have run first.
	 */
	private SashForm splitter = null;

	private SQLIteratorInputComposite inputComposite = null;
	private SqlIteratorResultView resultComposite = null;
	/**
	 * One instance for the life of the view, reused by every run; isRunning, isPaused and
	 * isStopped read its state.
	 */
	private SQLIteratorExecuteAction executeAction = null;

	/**
	 * Sets up a margin-free one-column grid; no editor or result pane exists until loadSettings is
	 * called.
	 */
	public SQLIteratorComposite2(Composite parent, int style) {
		super(parent, style);
		settings = new SqlIteratorSettings(this);

		GridLayout layout = new GridLayout(1,false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.setLayout(layout);

		// メッセージ表示部の追加
		StringBuffer sb = new StringBuffer();

		if (sb.length() > 0){
			new MessageSection(this,Messages2.messageSectionTitle,"\n").setMessage(sb.toString());		
		}

		// Created here rather than per run, so the state queries and dispose work before the first
		// execution.
		executeAction = new SQLIteratorExecuteAction();

		// On activation, fires PROP_SQLITERATOR_ACTIVATED with null values so listeners on the
		// shared change support learn this view is active; nothing fires while no change support
		// is set.
		addListener(SWT.Activate, new Listener() {
		    public void handleEvent(Event e) {
		    	if(changeSupport != null){
		    		firePropertyChange("PROP_SQLITERATOR_ACTIVATED", null, null);
		    		System.out.println("Activate SQLIteratorComposite");
		    	}
		    	
		    }
		});		
		
	}

	public SqlIteratorSettings getSettings() {
		return settings;
	}


	/**
	 * Keeps the existing settings object, so other code holding that reference sees the new
	 * values.
	 */
	public SqlIteratorSettings applySettings(SqlIteratorSettings settings) {
		this.settings.copyFrom(settings);
		return this.settings;
	}

	/**
	 * Builds the panes, then replays four saved toggles: getRunning sets the parameter panel,
	 * getEditable the SQL outline, getWrapText the highlight marker and getShowDelta block
	 * selection.
	 */
	public void loadSettings(SqlIteratorSettings settings) {
		this.settings = settings;
		// Must come before the four setters, which all dereference inputComposite.
		this.createSplitter();
		this.setParamMarkVisible(settings.getRunning());
		this.setSQLOutlineVisible(settings.getEditable());
		this.setHighlightMarker(settings.getWrapText());
		this.setBlockSelectionMode(settings.getShowDelta());
	}

	private void createSplitter() {

		splitter = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
		splitter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// ダイナミックSQLの入力部分
		createInputComposite(splitter);
		// SQL実行結果一覧の表示部分
		createResultComposite(splitter);

		// Weights 100/0 collapse the result pane; executeSql opens it to 50/50 on the first run.
		splitter.setWeights(new int[] {100, 0});

		// Stores the editor widget under COMPARE_OBJECT_KEY in this composite's data so it can be
		// fetched with getData.
		setData("COMPARE_OBJECT_KEY", inputComposite.getStyledText());
		
		// Lets the toolbar refresh its enablement now that the panes exist.
		firePropertyChange("PROP_SQLITERATOR_EANBLE_TOOLBAR", null, null);
		
	}


	private void createInputComposite(Composite parent) {
		inputComposite = new SQLIteratorInputComposite(parent, SWT.None);
		inputComposite.setSQLIteratorComposite(this);
		inputComposite.setConnectionKey(settings.getConnectionKey());
		// When no change support is set yet, setChangeSupport passes it to the editor later.
		if(changeSupport != null){
			inputComposite.setPcsDelegate(changeSupport);
		}
	}

	/**
	 * Must follow createInputComposite, because the editor is handed to the result view as its
	 * iterator handler.
	 */
	private void createResultComposite(Composite parent) {
		resultComposite = new SqlIteratorResultView(parent, SWT.None);
		resultComposite.setIteratorView(this);
		resultComposite.setIteratorHandler(inputComposite);
	}

	public void setConfig(SQLIteratorComposite config) {
		this.config = config;
	}

	@Override
	public boolean setFocus () {
		// Reports success even when the editor does not exist yet.
		if (inputComposite != null) {
			inputComposite.setFocus();
		}
		return true;
	}

	/**
	 * ダイナミックSQLの実行処理
	 */
	public void executeSql() {

		// Ignores the call when there is no editor, or when a run is active and has already
		// reached the loop count; with a count of 5, a running action at execution 5 is ignored,
		// one at execution 3 is not.
		long count = config.getModel().getLoopCount();
		if (inputComposite == null || (isRunning() && executeAction.getExecuteNum() >= count))
		{
			return;
		}

		String sqlString = inputComposite.getText();
		// Splits the editor text on semicolons; only text holding exactly one statement goes on,
		// so "a; b" returns silently.
		SQLReconstruct sqlReconstruct = new SQLReconstruct(sqlString, ";");
		if (sqlReconstruct != null) {

			if (sqlReconstruct.getSqlList().size() != 1) {
				return;
			}

			SQLString sqlBean = sqlReconstruct.getSql(0);
			if (sqlBean != null) {

				// iBatis形式のSQLは実行せずダイアログを表示する
				if (sqlBean.isIBatis()) {
					MessageDialog.openInformation(getShell(), Messages2.informationTitle, Messages2.iBatisNotSupportedMessage);
					return;
				}

				// Quoted literals are reduced to '' before the half-width check, so full-width
				// characters inside a literal never trigger the confirmation; only characters in
				// the SQL itself do.
				String noCommentSql = buildCommentFreeSql(sqlReconstruct);
				if(StringUtils.isHalfWordWhole(noCommentSql.replaceAll("'[^']*'", "''")) == false){
					if(MessageDialog.openConfirm(this.getShell(), Messages2.confirmTitle, Messages2.nonHalfWidthConfirmMessage) == false){
						return;
					}
				}
				
				boolean isParamSql = sqlBean.isParamSqlFlag();
				// For parameterized SQL, the first call only opens the parameter panel and returns
				// so values can be entered; once the panel is open, a false return from
				// showParamMarkComposite aborts the run.
				if (isParamSql) {
					if(inputComposite.isShowParamMarkComposite() == false){
						inputComposite.showParamMarkComposite(sqlReconstruct);
						return;
					}else{
						if(inputComposite.showParamMarkComposite(sqlReconstruct) == false)
							return;
					}
				}

				// Read for plain SQL too, and handed to the action either way.
				List paramMarkInfoList = inputComposite.getParamMarkInfoList();
				if (isParamSql && paramMarkInfoList == null) {
					MessageDialog.openError(Display.getDefault().getActiveShell(), Messages2.errorTitle, Messages2.paramMarkInfoMissingMessage);
					return;
				}

				// Text made only of comments leaves noCommentSql empty and ends in the empty-SQL
				// warning.
				if (sqlString != null && sqlString.length() > 0 && noCommentSql != null && noCommentSql.length() > 0) {
				}
				else {
					MessageDialog.openWarning(getShell(), Messages2.warningTitle, Messages2.emptySqlMessage);
					return;
				}

				// パラメータマーク箇所の情報をセットする
				int fetchSize = 0;
				String fetchSizeText = inputComposite.getFetchSize();
				if (fetchSizeText != null && fetchSizeText.length() > 0 && !fetchSizeText.equals("ALL")) {
					try {
						fetchSize = Integer.parseInt(fetchSizeText);
					} catch (NumberFormatException e) {
						fetchSize = 0;
					}
				}

				// Every setter must run before start; setTarget(this) routes each result back to
				// receive.
				executeAction.setParamMarkList(paramMarkInfoList);
				executeAction.setReconstruct(sqlReconstruct);
				executeAction.setFetchSize(fetchSize);

				executeAction.setConnectionKey(this.getSettings().getConnectionKey());
				executeAction.setOptimizeLevel(this.config.getModel().getOptimizeLevel());
				executeAction.setIsolationLevel(this.config.getModel().getIsolationLevel());
				executeAction.setLoopCount(this.config.getModel().getLoopCount());
				executeAction.setLoopInterval(this.config.getModel().getLoopInterval());
				executeAction.setResultAddTab(this.config.getModel().getResultAddTab());
				executeAction.setPropertyChangeDelegator(changeSupport);
				executeAction.setTarget(this);

				// Opens the result pane to 50/50 only when it is collapsed; a split the user has
				// already adjusted is kept.
				if (splitter.getWeights() != null && splitter.getWeights().length > 1) {
					if (splitter.getWeights()[1] == 0) {
						splitter.setWeights(new int[] {50, 50});
					}
				}

				try {

					// Starts the action on a background thread named SqlRunAction so the UI thread
					// is not blocked; a dispatch failure is only printed.
					ThreadDispatcher.async(new Runnable() {
						@Override
						public void run() {
							executeAction.start();
						}

					}, "SqlRunAction");

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			else {
				MessageDialog.openWarning(getShell(), Messages2.warningTitle, Messages2.invalidSqlMessage);
			}
		}

	}

	/**
	 * 入力されたSQLコメント以外の文字列を再構築する
	 */
	private String buildCommentFreeSql(SQLReconstruct sqlReconstruct) {
		// Walks the statements by index until getSql returns null, joins each non-empty
		// comment-stripped text with a newline and trims the result; stripped texts "" and "SELECT
		// 1" give "SELECT 1".
		int index = 0;

		StringBuffer sb = new StringBuffer();

		SQLString bean = null;
		while((bean = sqlReconstruct.getSql(index)) != null){
			String rmCommentSql = bean.getRmCommentSql();
			if(rmCommentSql.length() > 0){
				sb.append(rmCommentSql + "\n");
			}
			index++;
		}
		return sb.toString().trim();
	}

	/**
	 * SQLIteratorを中断する
	 */
	public void suspendExecution() {

		// Fires the toolbar event even when there is no action, so button states refresh after a
		// pause.
		if (executeAction != null) {
			executeAction.suspend();
		}
		firePropertyChange("PROP_SQLITERATOR_EANBLE_TOOLBAR", null, null);
	}

	/**
	 * SQLIteratorをキャンセルする
	 */
	public void cancelExecution() {

		// Also reached from receive, doCancel and dispose; the toolbar event follows the cancel.
		if (executeAction != null) {
			executeAction.cancel();
		}
		firePropertyChange("PROP_SQLITERATOR_EANBLE_TOOLBAR", null, null);
	}

	public boolean isPaused() {
		return executeAction.isPause();
	}

	public boolean isStopped() {
		return executeAction.isStop();
	}

	/**
	 * Posts the change to the UI thread with asyncExec so it can be called from the run thread; it
	 * is skipped once the editor is gone or disposed.
	 */
	public void setParamEditEnabled(final boolean enabled) {
		Display.getDefault().asyncExec(new Runnable(){
			@Override
			public void run(){

				if(inputComposite != null && !inputComposite.isDisposed()){
					inputComposite.setParamEditEnable(enabled);
				}

			}
		});

	}



	/**
	 * Expects a SQLIteratorSqlAction and an IResultSetSqlResult, and the casts throw for anything
	 * else. The result view gets each result first, then the editor's job counter is updated with
	 * the execution number.
	 */
	@Override
	public void receive(ISqlAction action, Object message) {
		SQLIteratorSqlAction eAction = (SQLIteratorSqlAction)action;
		IResultSetSqlResult result = (IResultSetSqlResult)message;


		resultComposite.receive(action, message);
		inputComposite.updateJobState(eAction.getExecuteNum());
		// An error cancels the whole loop instead of letting later executions run.
		if(result.isException()){
			if(result.isException()){
				executeAction.cancel();
			}
			firePropertyChange("PROP_SQLITERATOR_EANBLE_TOOLBAR",null,null);
		}else if(eAction.getExecuteNum() >= this.config.getModel().getLoopCount()){
			this.cancelExecution();

			firePropertyChange("PROP_SQLITERATOR_EANBLE_TOOLBAR",null,null);
		}
	}

	/**
	 * Returns null before loadSettings has created the editor.
	 */
	public String getSqlText() {
		if (inputComposite != null) {
			return inputComposite.getText();
		}
		return null;
	}

	public void setSqlText(String string) {
		if (inputComposite != null) {
			inputComposite.setText(string);
		}
	}

	public SqlIteratorResultView getResultComposite() {

		return resultComposite;
	}

	/**
	 * Looks up the word at the caret as a database object on a background thread, then shows an
	 * error, a result dialog or a not-found message from the callback.
	 */
	public void openObjectBrowser(){
		CatalogConnectionBase connInfo = WorkbenchManager.getInstance().getConnectionInfo(settings.getConnectionKey());

		StyledText text = inputComposite.getStyledText();
		String ownerName = null;
		String objName = StyledTextUtils.getCaretPositionText(text, false);

		// An empty word at the caret does nothing.
		if(objName.length() > 0){
			if(objName.indexOf(".") < 0){
				// An unqualified name on a connection whose getKindOfDB returns 1 uses that
				// connection's workspace schema as owner; on other connections the owner stays
				// null.
				if(connInfo.getKindOfDB() == 1){
					ownerName = ((DB2ConnectionInfo)connInfo).getWorkspaceSchema();
				}
			}else{
				// "A.B" gives owner A and name B; "A.B.C" also gives owner A and name B, and later
				// parts are dropped.
				String[] names = objName.split("\\.");
				if(names.length > 1){
					ownerName = names[0];
					objName = names[1];

				}
			}

			ObjectGeneralDelegator delegator = new ObjectGeneralDelegator();
			delegator.setObjectOwner(ownerName);
			delegator.setObjectName(objName);
			delegator.setConnectionKey(settings.getConnectionKey());
			delegator.setTarget(new ISqlActionTarget(){
				@Override
				public void receive(ISqlAction action, Object message) {
					if(message != null && message instanceof SqlResult){

						SqlResult result = (SqlResult)message;
						if(result.getException() != null){
							MessageDialog.openError(Display.getDefault().getActiveShell(), Messages2.objectSearchErrorTitle, Messages2.objectSearchErrorMessage,result.getException());
						}else if(result.getRows() != null && result.getRows().size() > 0){
							// An existing dialog that is not available is replaced only when
							// pinned and reused otherwise; when there is no dialog, or it is
							// available, a new one is created.
							ObjectResultDialog dialog = ObjectResultDialog.getInstance();
							if(dialog != null && dialog.isAvailable() == false){
								if(dialog.isPinChecked()){
									dialog = ObjectResultDialog.createInstance(Display.getDefault().getActiveShell());
								}
							}else{
								dialog = ObjectResultDialog.createInstance(Display.getDefault().getActiveShell());
							}

							dialog.receive(action, message);

							dialog.open();
						}else{
							MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages2.informationTitle, Messages2.objectNotFoundMessage);
						}

					}
				}

			});

			try {

				ThreadDispatcher.async(delegator, "ObjectGeneralAction");

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Focus goes back to the editor at once, before the lookup finishes.
			inputComposite.setFocus();

		}
	}

	public SQLIteratorInputComposite getInputComposite() {
		return inputComposite;
	}

	public void setSplitOrientation(boolean horizontal) {
		if (horizontal) {
			splitter.setOrientation(SWT.HORIZONTAL);
		}
		else {
			splitter.setOrientation(SWT.VERTICAL);

		}

		// The orientation is stored through setShowHeader: true means horizontal.
		this.settings.setShowHeader(horizontal);
	}

	/**
	 * Showing the pane restores saved weights only if some were saved; otherwise, or when hiding,
	 * it saves the current weights and collapses the result pane to 100/0.
	 */
	public void toggleSplitWeights(boolean visibleBottom) {
		if (splitter != null && visibleBottom && savedWeights != null) {
			// 直前のウェイトを復元
			splitter.setWeights(this.savedWeights);
		}
		else {
			// 下側のペインの表示位置を保持
			savedWeights = splitter.getWeights();

			// 下側のペインを非表示にする
			splitter.setWeights(new int[] {100, 0});
		}
	}

	public boolean isBottomPaneShown() {
		boolean isBottomShown = true;
		// The pane counts as hidden only when there are exactly two weights and the second is 0.
		if (splitter.getWeights().length == 2 && splitter.getWeights()[1] == 0) {
			isBottomShown = false;
		}
		return isBottomShown;
	}

	public SQLIteratorComposite getConfig() {
		return config;
	}

	public void formatSql(){
		if(inputComposite != null){
			inputComposite.sqlFormatting();
		}
	}

	public int getEditorSplitType(){
		if(inputComposite != null){
			return inputComposite.getEditorSplitType();
		}
		// 64 is the same fallback split type that setEditorSplit passes when it clears both split
		// flags.
		return 64;
	}

	public boolean handleQuickSentenceKey(int keyCode){
		// Needs the editor, so it must not be called before loadSettings.
		return inputComposite.quickSentenceByKeyCode(keyCode);
	}

	public void toggleParamMarkComposite(){
		this.setParamMarkVisible(!inputComposite.isShowParamMarkComposite());
	}
	
	/**
	 * With a selection, only the selected range is parsed; otherwise the whole text is parsed and
	 * narrowed to the statement at the caret. The visibility is stored through setRunning so
	 * loadSettings can restore it.
	 */
	private void setParamMarkVisible(boolean visible){
		if(visible){

			String allSql = inputComposite.getText();
			StyledText text = inputComposite.getStyledText();
			Point selectPoint = text.getSelection();
			
			SQLReconstruct sqlReconstruct = null;
			if(text.getSelectionText().length() > 0){
				sqlReconstruct = new SQLReconstruct(allSql, ";",selectPoint.x,selectPoint.y);
			}else{
				sqlReconstruct = new SQLReconstruct(allSql, ";");
				if(selectPoint.x == selectPoint.y){
					// The caret is moved to the start of its line, so a caret at offset 57 on a
					// line starting at 50 makes both ends 50.
					selectPoint.x = text.getOffsetAtLine(text.getLineAtOffset(selectPoint.x));
					selectPoint.y = selectPoint.x;
				}
				sqlReconstruct.setMeaningfulSqlList(selectPoint.x, selectPoint.y);
			}
			inputComposite.showParamMarkComposite(sqlReconstruct);
		}else{
			inputComposite.hideParamMarkComposite();
		}
		this.settings.setRunning(visible);
	}

	public void toggleSQLOutline(){
		this.setSQLOutlineVisible(!inputComposite.isShowSQLOutline());
	}

	/**
	 * The outline state is stored through setEditable, which loadSettings reads back through
	 * getEditable.
	 */
	private void setSQLOutlineVisible(boolean visible){
		
		if(visible){
			inputComposite.showSQLOutlineComposite();
		}else{
			inputComposite.hideSQLOutline();
		}
		this.settings.setEditable(visible);
	}
	
	public void toggleBlockSelection(){
		this.setBlockSelectionMode(!inputComposite.isBlockSelectionMode());
	}

	/**
	 * Unlike the other toggles, the mode is not written to settings here.
	 */
	public void setBlockSelectionMode(boolean blockSelection){
		this.inputComposite.setBlockSelection(blockSelection);
	}

	/**
	 * Forwards the change support to the editor if it exists; otherwise createInputComposite picks
	 * it up.
	 */
	public void setChangeSupport(PropertyChangeSupport pcs){
		changeSupport = pcs;
		if(inputComposite != null){
			this.inputComposite.setPcsDelegate(changeSupport);
		}
	}


	/**
	 * Shared sink for every property event; all events are dropped while it is null.
	 */
	private PropertyChangeSupport changeSupport = null;

	public void runLineUtils(){
		if(this.inputComposite != null){
			inputComposite.lineUtils();
		}
	}

	public void toUpperCaseSelection(){
		if(this.inputComposite != null){
			inputComposite.toUpperCase();
		}
	}

	public void toLowerCaseSelection(){
		if(this.inputComposite != null){
			inputComposite.toLowerCase();
		}
	}

	public void toggleOverwriteMode(){
		if(this.inputComposite != null){
			inputComposite.setOverwriteMode();
		}
	}

	public void moveCaretToPairedBracket(boolean toOpen){
		if(this.inputComposite != null){
			inputComposite.moveCaretToPairedBracket(toOpen);
		}
	}

	public void selectTextInBracketArea(){
		if(this.inputComposite != null){
			inputComposite.selectTextInBracketArea();
		}
	}

	public void setHighlightMarker(boolean enable){
		if(this.inputComposite != null){
			this.inputComposite.setHighlightMarker(enable);
		}
	}

	public boolean isHighlightMarker(){
		if(this.inputComposite != null){
			return this.inputComposite.isHighlightMarker();
		}
		// Reports true when there is no editor.
		return true;
	}

	/**
	 * Selecting a split whose flag is off turns that flag on and clears the other; any other case,
	 * including selecting the active split again, clears both and sends 64. Choosing HORIZONTAL
	 * twice first sets ShowRowNumbers, then clears it.
	 */
	public void setEditorSplit(int splitType){

		if(splitType == SWT.HORIZONTAL && this.settings.getShowRowNumbers() == false){
			this.settings.setShowRowNumbers(true);
			this.settings.setShowGrid(false);
		}
		else if(splitType == SWT.VERTICAL && this.settings.getShowGrid() == false){
			this.settings.setShowRowNumbers(false);
			this.settings.setShowGrid(true);
		}
		else{
			this.settings.setShowRowNumbers(false);
			this.settings.setShowGrid(false);
			splitType = 64;
		}

		if(this.inputComposite != null){
			this.inputComposite.editorSplit(splitType);
		}
	}

	public void openInSQLWorkspace(){

		GotoSQLWorkspaceAction action = new GotoSQLWorkspaceAction();
		SQLReconstruct sqlRec = getSelectedSqlReconstruct();

		// When no statement is found at the caret or selection, the whole editor text is sent
		// instead.
		if (sqlRec.getSqlSize() > 0) {
			action.setSqlText(sqlRec.getSql(0).getSql());
		}
		else {
			action.setSqlText(inputComposite.getStyledText().getText());
		}

		action.setConnectionKey(settings.getConnectionKey());

		// Runs the action later on the workbench display thread.
		WorkbenchManager.getInstance().getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(action);
	}

	/**
	 * Same parsing as setParamMarkVisible, but it tests the selection offsets rather than the
	 * selected text; it returns null only when the editor text is null.
	 */
	public SQLReconstruct getSelectedSqlReconstruct() {

		SQLReconstruct sqlReconstruct = null;

		StyledText text = inputComposite.getStyledText();
		String allSql = text.getText();
		if(allSql != null){
			Point selectPoint = text.getSelection();

			if(selectPoint.x != selectPoint.y){
				sqlReconstruct = new SQLReconstruct(allSql, ";",selectPoint.x,selectPoint.y);
			}else{
				sqlReconstruct = new SQLReconstruct(allSql, ";");
				if(selectPoint.x == selectPoint.y){
					selectPoint.x = text.getOffsetAtLine(text.getLineAtOffset(selectPoint.x));
					selectPoint.y = selectPoint.x;
				}
				sqlReconstruct.setMeaningfulSqlList(selectPoint.x, selectPoint.y);
			}
		}
		return sqlReconstruct;
	}

	@Override
	public void dispose() {

		// Makes repeated dispose calls do nothing.
		if (this.isDisposed()) {
			return;
		}

		// Stops a running loop before the widgets go away, so late results do not reach a disposed
		// view.
		this.cancelExecution();

		super.dispose();

	}
	
	public void firePropertyChange(final String propName,Object oldValue,Object newValue){
		if(changeSupport != null){
			// Both values are null in every call here, so PropertyChangeSupport's skip for equal
			// non-null values never applies and each event is delivered.
			this.changeSupport.firePropertyChange(new PropertyChangeEvent(this, propName, oldValue, newValue));
		}
	}
	
	
	// Save As , Saveの実装
	
	
	/**
	 * 現在のテキストを指定のファイルに出力する
	 */
	private void writeTextFile(String path,Charset charset,Boolean isBom,String textData) throws Exception{

		// Writes through the given charset, with a leading U+FEFF byte-order mark when isBom is
		// true; a null isBom counts as false.
		FileOutputStream fos = null;
		OutputStreamWriter writer = null;

		File file = new File(path);

		try{
			fos = new FileOutputStream(file);
			writer = new OutputStreamWriter(fos, charset);
			if(isBom != null && isBom == true){
				writer.write("\ufeff");
			}
			writer.write(textData);
			writer.flush();


			// Remembers the file's folder under TextFilePath only after a successful write, as the
			// next dialog's starting place.
			WorkbenchManager.getInstance().putFilePath("TextFilePath", file.getParent());

		}catch(Exception e){
			// The error dialog is shown here and the exception is rethrown, so the caller only
			// needs to return null.
			MessageDialog.openError(this.getShell(), Messages2.errorTitle, Messages2.fileWriteErrorMessage,e);
			throw e;
		}finally{
			try{
				// Errors while closing are ignored.
				if(writer != null){writer.close();}
				if(fos != null){fos.close();}

			}catch(Exception e){
			}
		}
	}

	private String selectAndSaveFile(String textData,String selectedFile,String defaultFileName,String[] fileExtension,boolean forced){

		// The dialog opens when forced or when no file is known yet; it starts in the last
		// TextFilePath folder or "/", or in the current file's folder when forced. Declining to
		// overwrite an existing file returns null.
		if(forced || selectedFile == null || selectedFile.length() == 0){
			String selectFile = null;
			if(selectedFile == null || selectedFile.length() == 0){
				String filePath = WorkbenchManager.getInstance().getFilePath("TextFilePath");
				if(filePath != null){
					selectFile = filePath;
				}else{
					selectFile = "/";
				}
			}else{
				selectFile = selectedFile;
			}
			selectedFile = FileDialogUtils.getSelectedFile(SWT.SAVE,fileExtension,Messages2.saveFileDialogTitle, forced?selectFile.substring(0,selectFile.lastIndexOf("\\")):selectFile, defaultFileName);

			if(selectedFile != null && new File(selectedFile).exists() == true && MessageDialog.openConfirm(this.getShell(),  Messages2.confirmTitle, Messages2.fileOverwriteConfirmMessage) == false){
				return null;
			}
		}

		// A cancelled dialog leaves selectedFile null, and null is returned.
		if(selectedFile != null){
			OptionManager optionManager = OptionManager.getInstance();

			String lineSeparator = System.getProperty("line.separator");
			Charset charset = Charset.defaultCharset();

			// The line separator and charset come from options, falling back to the system line
			// separator and the default charset.
			String opValue = (String)optionManager.getOption("KEY_FILE_WRITE_LINE_SEPA");
			if(opValue != null){
				lineSeparator = TextEncodings.getLineSeparator(opValue);
			}

			Boolean isBom = (Boolean)optionManager.getOption("KEY_FILE_SAVE_IS_BOM");

			opValue = (String)optionManager.getOption("KEY_FILE_WRITE_CHARSET");
			if(opValue != null){
				charset = TextEncodings.toCharset(opValue);
			}

			// \r\n is matched before \r and \n, so "a\r\nb\rc\n" gets exactly three separators and
			// none doubled.
			String data = textData.replaceAll("(\\r\\n|\\r|\\n)", lineSeparator);



			try {


				this.writeTextFile(selectedFile, charset, isBom, data);

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}

		return selectedFile;
	}

	@Override
	public boolean isDirty() {
		return inputComposite.isDirty();
	}

	@Override
	public void resetDirty() {
		inputComposite.resetDirty();
	}

	/**
	 * Saves to the path stored in the settings tag, offering the settings label as the default
	 * name. On success it records the new path and name and clears the dirty flag; a cancel or
	 * failure marks the monitor cancelled.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		boolean forceSelectFile = false;

		String textData = this.getSqlText();
		String selectedPath = settings.getTag();

		if(selectedPath == null || selectedPath.length() == 0){
			forceSelectFile = false;
		}
		String filePath = selectAndSaveFile(textData, selectedPath, settings.getLabel(), new String[]{"*.sql","*.txt","*.ddl","*.*"}, forceSelectFile);

		if(filePath != null){

			// The name is taken after the last backslash: "C:\work\q.sql" gives "q.sql", and a
			// path without one is used whole because -1 + 1 is 0.
			String fileName = filePath.substring(filePath.lastIndexOf("\\")+1,filePath.length());
			settings.setTag(filePath);
			settings.setLabel(fileName);

			this.resetDirty();
		} else {
			monitor.setCanceled(true);
		}
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public boolean isSaveOnCloseNeeded() {
		return isDirty();
	}

	@Override
	public boolean isRunning() {
		// Used by the executeSql guard and by both close prompts.
		return executeAction.isRunning();
	}

	@Override
	public void doCancel() {
		this.cancelExecution();
	}

	@Override
	public boolean isCancelOnCloseNeeded() {
		return isRunning();
	}

	/**
	 * Asks only while a run is active; otherwise it allows the close without asking.
	 */
	@Override
	public boolean promptToCancelOnClose() {
		boolean ok = true;
		if(isRunning()){
			ok = MessageDialog.openConfirm(getShell(), Messages2.confirmTitle, Messages2.cancelOnCloseConfirmMessage);
		}
		return ok;
	}

	/**
	 * Maps the dialog to ISaveablePart2 values: NO and CANCEL pass through, and any other answer
	 * keeps YES, which asks for a save; a clean editor returns YES without asking.
	 */
	@Override
	public int promptToSaveOnClose() {
		int value = ISaveablePart2.YES;
		if(isDirty()){
			int result = MessageDialog.openConfirmWithCancel(getShell(), Messages2.saveOnCloseTitle, Messages2.saveOnCloseMessage);
			switch(result){

				case SWT.NO:{
					value = ISaveablePart2.NO;
					break;
				}
				case SWT.CANCEL:{
					value = ISaveablePart2.CANCEL;
					break;
				}
				default:{
					break;
				}

			}
		}
		return value;
	}

}
