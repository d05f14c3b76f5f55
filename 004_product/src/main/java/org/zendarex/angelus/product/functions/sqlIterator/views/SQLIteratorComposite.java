/*
 * Hosts the SQL iterator view: an SWT composite split by a vertical sash into an SQL input editor
 * on top and a result area below. It checks the typed statement and hands it to an execute action
 * that runs it repeatedly on a background thread. Loop count, interval, optimize and isolation
 * levels come from the model of the attached SQLIterator, so setSQLIterator and setModel must be
 * called before sqlRun. Each finished pass comes back through receive, which forwards the result,
 * updates the job state and cancels the loop on an error or once the count is reached. Toolbar and
 * activation state go out as property-change events through an optional delegate, and the editor
 * text is saved to disk through the ISaveablePart2 methods.
 */
package org.zendarex.angelus.product.functions.sqlIterator.views;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.actions.GotoSQLWorkspaceAction;
import org.zendarex.angelus.product.common.control.MessageComposite;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoDB2;
import org.zendarex.angelus.product.core.info.ConnectionInfoMSSQL;
import org.zendarex.angelus.product.functions.actions.ObjectGeneralDelegator;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.ObjectGeneralDialog;
import org.zendarex.angelus.product.functions.sqlIterator.actions.SQLIteratorExecuteAction;
import org.zendarex.angelus.product.functions.sqlIterator.actions.SQLIteratorSqlAction;
import org.zendarex.angelus.product.functions.sqlIterator.models.SQLIteratorCompositeModel;
import org.zendarex.angelus.product.functions.sqlIterator.views.input.SQLIteratorInputComposite;
import org.zendarex.angelus.product.functions.sqlIterator.views.result.SQLIteratorResultComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.functions.FileOptionsInfo;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.info.ConnectionDetailMSSQL;
import org.zendarex.develop.plugin.jdbc.framework.result.IResultSetSqlResult;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.swt.listeners.ICancelablePart2;
import org.zendarex.develop.plugin.swt.listeners.IModifyCheck;
import org.zendarex.develop.plugin.utils.FileDialogUtils;
import org.zendarex.develop.plugin.utils.StyledTextUtils;
import org.zendarex.develop.plugin.utils.sql.ParamMarkInfo;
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
 * Acts as its own result target for the execute action, and answers the workbench's save and
 * cancel-on-close questions from the editor's dirty flag and the action's running state.
 */
public class SQLIteratorComposite extends Composite implements ISqlActionTarget, ISaveablePart2, IModifyCheck, ICancelablePart2 {

	/**
	 * View settings and file details; replaced wholesale by setModel, or overwritten in place by
	 * getModel(source).
	 */
	private SQLIteratorCompositeModel model = null;
	/**
	 * Supplies the loop count, interval, optimize and isolation levels and result-tab flag read in
	 * sqlRun and receive; null until setSQLIterator is called, and those methods dereference it
	 * without a check.
	 */
	private SQLIterator timerSQL = null;
	
	/**
	 * Sash weights saved when showResultArea hides the result pane and restored when it is shown
	 * again; null until the first hide.
	 */
	private int[] topBottomSashWeights = null;
	private SashForm  topBottomSash = null;
	
	private SQLIteratorInputComposite 		inputComposite			= null;
	private SQLIteratorResultComposite 		resultComposites		= null;
	
	/**
	 * Created once in the constructor and reused for every run, so its execute count, pause and
	 * stop state carry across calls to sqlRun.
	 */
	private SQLIteratorExecuteAction		iteratorExecuteAction = null;
	
	/**
	 * Receiver of every property-change event; while null, firePropertyChange drops events
	 * silently.
	 */
	private PropertyChangeSupport			pcsDelegate = null;
	
	/**
	 * Lets the anonymous listeners and targets below reach this composite's shell.
	 */
	private SQLIteratorComposite self = null;
	
	/**
	 * @param parent
	 * @param style
	 */
	public SQLIteratorComposite(Composite parent, int style) {
		super(parent, style);
		self = this;
		// A fresh model bound to this composite; setModel later replaces it and builds the child
		// controls, which do not exist until then.
		model = new SQLIteratorCompositeModel(this);
		// Zero spacing and margins let the sash fill the composite edge to edge.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;	
		gridLayout.marginHeight = 0;	
		gridLayout.marginWidth = 0;		

		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.setLayout(gridLayout);
		
		StringBuffer sb = new StringBuffer();
		// System generated message append beforehand
		if (sb.length() > 0) {
			MessageComposite messageComposite = new MessageComposite(this, NLS_Constants.TEXT_Message, "\n");
			messageComposite.setText(sb.toString());
		}
		iteratorExecuteAction = new SQLIteratorExecuteAction();
		
		// Announces activation so the hosting part can refresh its toolbar; the null check matches
		// firePropertyChange, which also skips a missing delegate.
		addListener(SWT.Activate, new Listener(){
			public void handleEvent(Event e){
				if(pcsDelegate != null){
					firePropertyChange("PROP_SQLITERATOR_ACTIVATED", null, null);
				}
			}
		});
	}
	
	/**
	 * @return model
	 */
	public SQLIteratorCompositeModel getModel(){
		return this.model;
	}
		
	/**
	 * @param source
	 * @return model
	 */
	public SQLIteratorCompositeModel getModel(SQLIteratorCompositeModel source) {
		// Copies the given model's state into the current instance rather than swapping
		// references, so holders of the existing reference see the update.
		this.model.copyFrom(source);
		return this.model;
	}

	/**
	 * @param model
	 */
	public void setModel(SQLIteratorCompositeModel model) {
		this.model = model;
		
		// Controls are built here, after the model is set, because createInputControl reads the
		// connection key from it; the four display states are then reapplied from the model, and
		// two of those calls write the same flags back into it.
		initComposite();

		// show ParamMark
		showParamMarkSetting(model.isShowParamSetting());
		// show SqlOutline
		showSqlOutline(model.isShowSQLOutline());
		// chg HilightMarkr status
		setHighlightMarker(model.isHighlightMarker());
		// chg BLOCK SELECT MODE status
		setBlockSelection(model.isBlockSelection());
	}
	
	/**
	 * Builds the sash with input above and results below, first giving all space to the input so
	 * the results stay hidden until a run opens them.
	 */
	private void initComposite() {
		topBottomSash = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
		topBottomSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));				
		
		createInputControl(topBottomSash);
		createResultControl(topBottomSash);
		
		topBottomSash.setWeights(new int[] {100, 0});
		
		// Exposes the editor widget under a data key for components that fetch it from this
		// composite.
		this.setData("COMPARE_OBJECT_KEY", inputComposite.getStyledText());
		// Asks listeners to re-evaluate toolbar enablement now that an editor exists.
		this.firePropertyChange("PROP_SQLITERATOR_EANBLE_TOOLBAR",null,null);
	}
	
	
	private void createInputControl(Composite parent) {
		inputComposite = new SQLIteratorInputComposite(parent, SWT.NONE);
		inputComposite.setSQLIteratorComposite(this);
		inputComposite.setConnectionKey(model.getConnectionKey());
		// The delegate may arrive before or after this point; setPropertyChangeDelegator forwards
		// it when it comes later.
		if(pcsDelegate != null){
			inputComposite.setPcsDelegate(pcsDelegate);
		}
	}
	
	private void createResultControl(Composite parent) {
		resultComposites = new SQLIteratorResultComposite(parent, SWT.NONE);
		resultComposites.initComposite(this);
		// Registers the input composite as mouse listener of the result area, so the input side
		// must be created first.
		resultComposites.setMouseListener(inputComposite);
	}

	/**
	 * @param sqlIterator
	 */
	public void setSQLIterator(SQLIterator sqlIterator) {
		this.timerSQL = sqlIterator;
	}
	
	public boolean setFocus() {
		if (inputComposite != null) {
			inputComposite.setFocus();
		}
		
		return true;
	}

	/*
	 * ****** event
	 */

	public void sqlRun() {
		// The loop count is read before the null check, so timerSQL must already be set.
		long cnt = this.timerSQL.getModel().getLoopCount();
		if (inputComposite != null) {
			// Returns only when the action is running and its execute count has reached the loop
			// count; with a count of 10, a running job at pass 10 ends the call here, while one at
			// pass 4 falls through and is reconfigured and started.
			if(isRunning() && (iteratorExecuteAction.getExecuteNum() >= cnt)){return;}

			String currentSQL = inputComposite.getText();
			
			// SQL analysis
			SQLReconstruct recon = new SQLReconstruct(currentSQL, ";");
			
			if (recon != null && recon.getSqlList().size() == 1) {
				SQLString sqlString = recon.getSql(0);
				if (sqlString != null) {
					
					// iBatis-style statements are refused with an information dialog.
					if (sqlString.isIBatis()) {
						MessageDialog.openInformation(this.getShell(), NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_NOT_AVAILABLE_IBATIS_IN_SQLITERATOR);
						return;
					}
					
					// blank out quoted string literals: 'abc' --> ''
					String pureSQL = getAllPureSQLText(recon);
					pureSQL = pureSQL.replaceAll("'[^']*'", "''");
					// When StringUtils.isHalfWordWhole accepts the comment-free text it runs at
					// once; otherwise the user must confirm first. Blanking literals keeps
					// characters inside quotes out of that check.
					if (StringUtils.isHalfWordWhole(pureSQL)) {

					} else {
						boolean runAnswer = MessageDialog.openConfirm(
								this.getShell(),
								NLS_Constants.DIALOG_Confirm,
								NLS_Constants.MESSAGE_1
						);
						if (!runAnswer) {
							return;
						}
					}
					
					// A statement with parameter marks needs values: if the parameter panel is
					// hidden, the first click only opens it and returns, so a second click runs;
					// if it is visible, a false result from showParamMarkComposite stops the run.
					boolean isNeedToShowParamSetting = sqlString.isParamSqlFlag();
					if (isNeedToShowParamSetting) {
						// though the composit is invisible, show it first for parameter set up
						if (!inputComposite.isShowParamMarkComposite()) {
							inputComposite.showParamMarkComposite(recon);
							return;
						} else {
							if (!inputComposite.showParamMarkComposite(recon)) {
								return;
							}
						}
					}
					
					List<ParamMarkInfo> paramMarkInfoList  = inputComposite.getParamMarkInfoList();
					// A parameterised statement with no collected values is reported as an error
					// instead of being sent.
					if (isNeedToShowParamSetting && paramMarkInfoList == null) {
						MessageDialog.openError(
								self.getShell(),
								NLS_Constants.LABEL_Error, 
								NLS_Constants.MESSAGE_NO_PARAM_VALUE_ADDED);
						return;
					}
					


					// Both the raw text and the stripped SQL must be non-empty; a statement that
					// is only comments ends in the warning below.
					if (currentSQL != null && currentSQL.length() > 0  &&  pureSQL!= null && pureSQL.length() > 0) {
						int fetchSizeNum = 0;
						String fetchSize = inputComposite.getFetchSize();
						// Fetch size 0 is used for an empty field, the literal ALL, or text that
						// does not parse; for example 500 gives 500 and abc gives 0.
						if(fetchSize != null && fetchSize.length() > 0 && !fetchSize.equals("ALL")) {
							try {
								fetchSizeNum = Integer.parseInt(fetchSize);
							} catch(java.lang.NumberFormatException exception) {
								fetchSizeNum = 0;
							} 
						}
						
						// Every run setting is pushed into the shared action before starting,
						// since the same instance serves all runs.
						this.iteratorExecuteAction.setParamMarkList(paramMarkInfoList);
						this.iteratorExecuteAction.setReconstruct(recon);
						this.iteratorExecuteAction.setFetchSize(fetchSizeNum);
						this.iteratorExecuteAction.setConnectionKey(getModel().getConnectionKey());
						
						iteratorExecuteAction.setOptimizeLevel(
								this.timerSQL.getModel().getCurrentOptLevel()
								);
						iteratorExecuteAction.setIsolationLevel(
								this.timerSQL.getModel().getCurrentIsolation()
								);
						iteratorExecuteAction.setLoopCount(this.timerSQL.getModel().getLoopCount());
						iteratorExecuteAction.setLoopInterval(this.timerSQL.getModel().getLoopInterval());
						iteratorExecuteAction.setResultAddTab(this.timerSQL.getModel().isAddResultTab());
						// The action receives the delegate and this composite as target, so its
						// results arrive in receive.
						iteratorExecuteAction.setPropertyChangeDelegator(pcsDelegate);
						iteratorExecuteAction.setTarget(this);
						
						// Opens the result pane to an even split on a run where it still has zero
						// weight, as left by initComposite or showResultArea; a split the user has
						// dragged is kept.
						if (
								topBottomSash.getWeights() != null  &&  
								topBottomSash.getWeights().length > 1  &&  
								topBottomSash.getWeights()[1] == 0) {
							topBottomSash.setWeights(new int[] {50, 50});
						}
						
						try {
							// The action starts on a background thread named SqlRunAction so the
							// UI thread stays free while the loop runs.
							ThreadDispatcher.async(new Runnable() {
								
								public void run() {
									iteratorExecuteAction.start();
								}
							}, "SqlRunAction");
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					} else {
						MessageDialog.openWarning(this.getShell(), NLS_Constants.LABEL_Warning, NLS_Constants.MESSAGE_Set_InputSQL);
					}
				} else {
					// Reached when the single parsed entry is null.
					MessageDialog.openWarning(this.getShell(), NLS_Constants.LABEL_Warning, NLS_Constants.MESSAGE_TimerSQLObjectComposite_1);
				}
			}
		}
	}
	
	/**
	 * Walks the statements by index until getSql returns null, appending each non-empty
	 * comment-free statement plus a newline, and returns the trimmed join; input of only comments
	 * yields an empty string.
	 */
	private String getAllPureSQLText(SQLReconstruct recon) {
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (true) {
			SQLString sqlString = recon.getSql(i);
			if (sqlString == null) return sb.toString().trim();
			
			String pureSql = sqlString.getRmCommentSql();
			if (pureSql.length() > 0) {
				sb.append(pureSql + "\n"); 
			}
			i++;
		}
	}
		
	/**
	 * Suspends the running loop and lets the toolbar refresh its pause state.
	 */
	public void sqlPause() {
		if(iteratorExecuteAction != null){
			iteratorExecuteAction.suspend();
		}
		this.firePropertyChange("PROP_SQLITERATOR_EANBLE_TOOLBAR",null,null);
	}
	
	/**
	 * Cancels the loop; also reached from receive when the count is reached, from doCancel and
	 * from dispose.
	 */
	public void sqlCancel() {
		if(iteratorExecuteAction != null){
			iteratorExecuteAction.cancel();
		}
		this.firePropertyChange("PROP_SQLITERATOR_EANBLE_TOOLBAR",null,null);
	}
	
	/**
	 * Pause and stop flags come straight from the shared execute action created in the
	 * constructor.
	 */
	public boolean isPause(){
		return iteratorExecuteAction.isPause();
	}
	
	public boolean isStop(){
		return iteratorExecuteAction.isStop();
	}
	
	/**
	 * May be called off the UI thread, so the widget update is queued with asyncExec and skipped
	 * if the input composite has been disposed by then.
	 */
	public void setRunning(final boolean isRunning) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (inputComposite != null && !inputComposite.isDisposed()) {
					inputComposite.setParamEditEnable(isRunning);
				}
			}
		});
	}
	
	/**
	 * Called once per finished pass: the result goes to the result composite first, then the
	 * execution count updates the input composite's job state.
	 */
	public void receive(ISqlAction action, Object object) {
		SQLIteratorSqlAction actions = (SQLIteratorSqlAction)action;
		IResultSetSqlResult result = (IResultSetSqlResult)object;
		resultComposites.receive(action, object);

		this.inputComposite.updateJobState(actions.getExecuteNum());

		// An exception in the result stops the loop; otherwise the loop is cancelled once the pass
		// count reaches the configured loop count, e.g. pass 5 with a count of 5 cancels.
		if(result.isException()) {
			if (result.isException()) {
				iteratorExecuteAction.cancel();
			}
			this.firePropertyChange("PROP_SQLITERATOR_EANBLE_TOOLBAR",null,null);
		} else if(actions.getExecuteNum() >= this.timerSQL.getModel().getLoopCount()) {
			this.sqlCancel();
			this.firePropertyChange("PROP_SQLITERATOR_EANBLE_TOOLBAR",null,null);
		}
	}

	/**
	 * @return String
	 */
	public String getText() {
		// Returns null before setModel has built the editor.
		if (inputComposite != null) {
			return inputComposite.getText();
		}
		return null;
	}
	public void setText(String text) {
		if (inputComposite != null) {
			inputComposite.setText(text);
		}		
	}
	/**
	 * @return resultComposites
	 */
	public SQLIteratorResultComposite getResultComposite() {
		return resultComposites;
	}
	
	/**
	 * object dialog
	 */
	public void showObjectGeneralDialog() {
		// Looks up the object under the caret and asks an asynchronous delegator for its catalog
		// details, which are shown in the shared object dialog.
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(model.getConnectionKey());
		StyledText styledText = this.inputComposite.getStyledText();
		
		String objectSchema = null;
		// The word at the caret; an empty word makes the method do nothing.
		String objectName = StyledTextUtils.getCaretPositionText(styledText, false);
		if (objectName.length() > 0) {
			// An unqualified name takes the workspace schema on connections of kind 1 and stays
			// unqualified elsewhere; a dotted name is split on dots, so A.B.C gives owner A and
			// name B, and the third part is dropped.
			if (objectName.indexOf(".") < 0) {
				// DB2
				if (connInfo.getKindOfDB() == 1) {
					objectSchema = ((ConnectionInfoDB2)connInfo).getSQLWorkspaceSchema();
				}
			} else {
				String[] temp = objectName.split("\\.");
				if (temp.length > 1) {
					objectSchema = temp[0];
					objectName = temp[1];
				}
			}
			
			// Get information of the connection before an action.
			ObjectGeneralDelegator action = new ObjectGeneralDelegator();
			action.setObjectOwner(objectSchema); 
			action.setObjectName(objectName);
			action.setConnectionKey(model.getConnectionKey());
			// For SQL Server the lookup uses the assist connection, first switched to the iterator
			// connection's database when the two names differ ignoring case, so the catalog query
			// sees the same database; any failure is printed and the action runs without a
			// connection set.
			if (connInfo instanceof ConnectionInfoMSSQL) {
				try {
					Connection conn = ((ConnectionInfoMSSQL)connInfo).getSQLIteratorConnection();
					ConnectionDetailMSSQL connDetail = (ConnectionDetailMSSQL)((ConnectionInfoMSSQL)connInfo).getConnectionDetail(conn);
					String wkspDatabase = connDetail.getDatabase();

					Connection assistConn = ((ConnectionInfoMSSQL)connInfo).getAssistConnection();
					ConnectionDetailMSSQL assistDetail = (ConnectionDetailMSSQL)connInfo.getConnectionDetail(assistConn);
					String assistDatabase = assistDetail.getDatabase();
					
					if (wkspDatabase != null  &&  assistDatabase != null  &&  !wkspDatabase.equalsIgnoreCase(assistDatabase)) {
						((ConnectionInfoMSSQL)connInfo).setCurrentDatabase(assistConn, wkspDatabase);
						((ConnectionInfoMSSQL)connInfo).resetSqlMapSession(assistConn);
					}
					
					action.setConnection(assistConn);
					
				} catch (Exception e) {
					e.printStackTrace();
					
				}
			} 
			
			// Runs when the catalog query returns: an exception shows an error, an empty row set
			// shows not-found, and rows are handed to the shared dialog.
			action.setTarget(new ISqlActionTarget() {
				
				public void receive(ISqlAction action, Object object) {
					if (object != null  &&  object instanceof SqlResult) {
						SqlResult result = (SqlResult) object;
						if (result.getException() != null) {
							MessageDialog.openError(
									self.getShell(),
									NLS_Constants.DIALOG_Internal_Error,
									NLS_Constants.MESSAGE_Not_Receive_Catalog_Info,
									result.getException());
						} else {
							if (result.getRows() != null  &&  result.getRows().size() > 0) {
								
								// Reuses the open dialog unless it is missing, disposed or pinned;
								// in those cases getInstance with the shell supplies the instance
								// to use.
								ObjectGeneralDialog generalDialog = ObjectGeneralDialog.getInstance();
								if (generalDialog == null || generalDialog.isDisposed()) {
									generalDialog = ObjectGeneralDialog.getInstance(self.getShell());
								} else {
									if (generalDialog.isPinned()) {
										generalDialog = ObjectGeneralDialog.getInstance(self.getShell());
									}
								}
								generalDialog.receive(action, object);
								generalDialog.open();
							} else {
								MessageDialog.openInformation(
										self.getShell(),
										NLS_Constants.DIALOG_Information,
										NLS_Constants.TEXT_DATANOTFOUND);
							}
						}
					}
				}
			});
			
			try {
				ThreadDispatcher.async(action, "ObjectGeneralAction");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Focus goes back to the editor right away, without waiting for the query.
			this.inputComposite.setFocus();
		}
	}

	/**
	 * @return inputComposite	
	 */
	public SQLIteratorInputComposite getInputComposite() {
		return inputComposite;
	}

	
	/*
	 * settings 
	 */
	public void changeResultSash(boolean isHorizontal) {
		// Flips the sash between side-by-side and stacked panes and records the choice in the
		// model.
		if(isHorizontal) {
			topBottomSash.setOrientation(SWT.HORIZONTAL);
		} else {
			topBottomSash.setOrientation(SWT.VERTICAL);
		}
		model.setResultHorizontal(isHorizontal);
	}

	public void showResultArea(boolean isShow) {
		// Showing restores the weights saved by the last hide; any other call, including a show
		// with nothing saved, saves the current weights and collapses the result pane to 0.
		if (topBottomSash != null  &&  isShow  &&  topBottomSashWeights != null) {
			topBottomSash.setWeights(topBottomSashWeights);
			
		} else {
			topBottomSashWeights = topBottomSash.getWeights();
			topBottomSash.setWeights(new int[] {100, 0});
		}		
	}
	
	public boolean isShowResult(){
		boolean isShow = true;
		// The result pane counts as hidden only when the sash has two panes and the second weighs
		// 0.
		if(topBottomSash.getWeights().length == 2 && topBottomSash.getWeights()[1] == 0) { isShow = false; }
		return isShow;
	}

	/**
	 * @return SQLIterator
	 */
	public SQLIterator getSQLIterator() {
		return timerSQL;
	}

	public void sqlFormatting() {
		if (inputComposite != null) {
			inputComposite.sqlFormatting();
		}
	}
	
	/**
	 * @return editor split type
	 */
	public int getEditorSplitType() {
		if (inputComposite != null) {
			return inputComposite.getEditorSplitType();
		} 
		// SWT.CLOSE is the same value editorSplit passes when no split is active.
		return 64;
	}
	
	/**
	 * Hands the key code to the editor's shortcut handling and returns its answer.
	 */
	public boolean quickSentence(int keyCode) {
		return inputComposite.quickSentenceByKeyCode(keyCode);
	}
	
	/**
	 * show / hide ParamMarkComposite
	 */
	public void showParamMarkSetting() {
		// Toggles the parameter panel against its current visibility.
		showParamMarkSetting(!inputComposite.isShowParamMarkComposite());
	}
	
	private void showParamMarkSetting(boolean isShow) {
		if (isShow) {
			String currentSQL = inputComposite.getText();
			StyledText styledText = inputComposite.getStyledText();
			Point selectionPoint = styledText.getSelection();
			
			SQLReconstruct recon = null;
			if (styledText.getSelectionText().length() > 0) {
				recon = new SQLReconstruct(currentSQL, ";", selectionPoint.x, selectionPoint.y);
			} else {
				recon = new SQLReconstruct(currentSQL, ";");

				if (selectionPoint.x == selectionPoint.y) {
					selectionPoint.x = styledText.getOffsetAtLine(styledText.getLineAtOffset(selectionPoint.x));
					selectionPoint.y = selectionPoint.x;
				}
				
				recon.setMeaningfulSqlList(selectionPoint.x, selectionPoint.y);
			}
			
			inputComposite.showParamMarkComposite(recon);
			
		} else {
			inputComposite.hideParamMarkComposite();
		}
		
		// The model keeps the panel state so setModel can restore it.
		model.setShowParamSetting(isShow);
	}
	
	public void showSqlOutline() {
		showSqlOutline(!inputComposite.isShowSQLOutline());
	}
	
	private void showSqlOutline(boolean isShow) {
		
		if (isShow) {
			inputComposite.showSQLOutlineComposite();
			
		} else {
			inputComposite.hideSQLOutline();
		}
		// Stored in the model so setModel can reapply the outline state.
		model.setShowSQLOutline(isShow);
		
	}
	
	/**
	 * Toggles block selection; unlike the panel and outline toggles, its state is not stored in
	 * the model here.
	 */
	public void setBlockSelection() {
		setBlockSelection(!inputComposite.isBlockSelectionMode());
	}
	
	public void setBlockSelection(boolean isBlockSelectionMode) {
		inputComposite.setBlockSelection(isBlockSelectionMode);
	}
	
	/**
	 * Forwards the delegate to an existing input composite; one created later receives it in
	 * createInputControl.
	 */
	public void setPropertyChangeDelegator(PropertyChangeSupport delegate){
		this.pcsDelegate = delegate;
		if (inputComposite != null) inputComposite.setPcsDelegate(delegate);
	}
	
	public void lineUtils(){
		if(inputComposite != null) inputComposite.lineUtils();
	}
	
	public void toUpperCase(){
		if(inputComposite != null) inputComposite.toUpperCase();
	}
	
	public void toLowerCase(){
		if(inputComposite != null) inputComposite.toLowerCase();
	}
	
	public void setOverwriteMode(){
		if(inputComposite != null) inputComposite.setOverwriteMode();
	}
	
	public void moveCaretToPairedBracket(boolean isStart){
		if(inputComposite != null) inputComposite.moveCaretToPairedBracket(isStart);
	}
	
	public void selectTextInBracketArea() {
		if (inputComposite != null) {
			inputComposite.selectTextInBracketArea();
		}
	}

	public void setHighlightMarker(boolean isHighlightMarker) {
		if(inputComposite != null) inputComposite.setHighlightMarker(isHighlightMarker);
	}
	
	public boolean isHighlightMarker(){
		// Defaults to true when no editor exists yet.
		boolean isHighlightMarker = true;
		if(inputComposite != null) isHighlightMarker = inputComposite.isHighlightMarker();
		return isHighlightMarker;
	}
	
	/**
	 * Choosing the split that is already on, or any type other than horizontal or vertical, turns
	 * splitting off and sends SWT.CLOSE; e.g. SWT.HORIZONTAL twice splits, then unsplits.
	 */
	public void editorSplit(int type){
		if(type == SWT.HORIZONTAL && !model.isEditorSplitH()){
			model.setEditorSplitH(true);
			model.setEditorSplitV(false);
		} else if (type == SWT.VERTICAL && !model.isEditorSplitV()){
			model.setEditorSplitH(false);
			model.setEditorSplitV(true);
		} else {
			model.setEditorSplitH(false);
			model.setEditorSplitV(false);
			type = SWT.CLOSE;
		}
		
		if (inputComposite != null) {
			inputComposite.editorSplit(type);
		}
	}
	
	/**
	 * Go to [SQL Workspace]
	 */
	public void gotoSQLWorkspaceAction() {
		// Sends the first statement found at the cursor, or the whole editor text if none is
		// found, to the SQL workspace on the workbench display thread.
		GotoSQLWorkspaceAction action = new GotoSQLWorkspaceAction();
		SQLReconstruct recon = getCursorRecon();
		if (recon.getSqlSize() > 0) {
			SQLString sqlString = recon.getSql(0);
			action.setSqlText(sqlString.getSql());
			
		} else {
			action.setSqlText(inputComposite.getStyledText().getText());
		}
		action.setConnectionKey(model.getConnectionKey());
		
		PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(action);
	}
	
	/**
	 * get SQLReconstruct through cursor location
	 */
	public SQLReconstruct getCursorRecon() {
		// Returns null when the editor text is null; otherwise parses the selection, or with no
		// selection the statements around the start of the caret's line.
		SQLReconstruct recon = null;
		
		StyledText styledText = inputComposite.getStyledText();
		String text = styledText.getText();
		if (text != null) {
			Point selection = styledText.getSelection();
			if (selection.x != selection.y) {
				recon = new SQLReconstruct(text, ";", selection.x, selection.y);
			
			} else {
				recon = new SQLReconstruct(text, ";");
				if (selection.x == selection.y) {
					selection.x = styledText.getOffsetAtLine(styledText.getLineAtOffset(selection.x));
					selection.y = selection.x;
				}
				recon.setMeaningfulSqlList(selection.x, selection.y);
			}
		}
		return recon;
	}
	
	/**
	 * Dispose
	 */
	public void dispose() {
		
		// Guards against a second dispose; the running loop is cancelled before the widgets go
		// away.
		if(this.isDisposed()){
			return;
		}
		
		sqlCancel(); 		// cancel SQL 
		 
		super.dispose();
	}
	
	
	/*
	 * Set event delegate
	 */
	public void firePropertyChange(String property, Object oldValue, Object newValue){
		if(pcsDelegate != null){
			pcsDelegate.firePropertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
		}
	}
	
	
	/*
	 * save
	 */
	private void writeAsFile(String filePath, Charset charset, Boolean isBom, String text) throws Exception {
		// Writes text in the given charset, with a leading byte-order mark when isBom is true, and
		// remembers the parent folder as the next default save location.
		FileOutputStream outputStream = null;
		OutputStreamWriter fWriter = null;
		
		File file = new File(filePath);
			try{
				outputStream = new FileOutputStream(file);
				fWriter = new OutputStreamWriter(outputStream, charset);
				if (isBom != null && isBom) {
					// BOM
					fWriter.write("\uFEFF");
				}
				
				fWriter.write(text);
				// Closing before recording the path makes write errors surface inside the try; the
				// finally block closes again on the failure path and ignores errors there.
				fWriter.close();
				PluginInstance.getInstance().putFilePath(
						"TextFilePath", file.getParent());

			}catch(Exception e){
				MessageDialog.openError(
						this.getShell(),
						NLS_Constants.LABEL_Error, 
						NLS_Constants.MESSAGE_Error_Saved,
						e
				);
				// The error is shown here and rethrown; saveTextToFile prints it and returns null.
				throw e;
			} finally {
				try {
					if(fWriter != null) fWriter.close();
					if(outputStream != null) outputStream.close();
				} catch (Exception e) {
				}
			}
	}
	
	private String saveTextToFile(
			String text, 
			String filePath, 
			String fileName, 
			String[] fileExtension, 
			boolean isSaveAs) {
		
		// The file dialog opens when saving as or when no path is known; an empty path falls back
		// to the remembered folder, then to the root.
		if (isSaveAs  || filePath == null || filePath.length() == 0) {
			if (filePath == null || filePath.length() == 0 ) {
				String defaultPath = PluginInstance.getInstance().getFilePath("TextFilePath");
				if (defaultPath != null) {
					filePath = defaultPath;
				} else {
					filePath = "/";
				}
			}
			 
			filePath = FileDialogUtils.getSelectedFile(
					SWT.SAVE,
					fileExtension,
					NLS_Constants.LABEL_SAVE,
					isSaveAs ? filePath.substring(0, filePath.lastIndexOf("\\")) : filePath, 
					fileName
			);
			
			// A cancelled dialog yields null; an existing file needs confirmation to be
			// overwritten, and refusing returns null.
			if (filePath != null) {
				File file = new File(filePath);
				if (file.exists()) {
					if (!MessageDialog.openConfirm(
							this.getShell(),
							NLS_Constants.DIALOG_Confirm,
							NLS_Constants.MESSAGE_Duplicate_file_Overwrite)) {
						return null;
					}
				}
			}
		}
		
		String rtnFilePath = filePath;
		if (rtnFilePath != null) {
			OptionsInstance optionsInstance = OptionsInstance.getInstance();

			// Line separator and charset default to the platform's and are overridden by the
			// file-write options when those are set.
			String newLineChar = System.getProperty("line.separator");
			Charset charset = Charset.defaultCharset();
			
			String lineSepa = (String)optionsInstance.getStyle(
					"KEY_FILE_WRITE_LINE_SEPA");
			if (lineSepa != null) {
				newLineChar = FileOptionsInfo.getLineSeparator(lineSepa);
			}

			Boolean isBom = (Boolean)optionsInstance.getStyle(
					"KEY_FILE_SAVE_IS_BOM");

			String csName = (String)optionsInstance.getStyle(
					"KEY_FILE_WRITE_CHARSET");
			if (csName != null) {
				charset = FileOptionsInfo.getCharset(csName);
			}

			// Every CRLF, CR or LF becomes the chosen separator; CRLF is listed first so it is
			// replaced as one unit, e.g. a\r\nb with LF chosen gives a\nb, not two breaks.
			text = text.replaceAll("(\\r\\n|\\r|\\n)", newLineChar);
			try {
				// A failed write returns null, which doSave treats as cancellation.
				writeAsFile(rtnFilePath, charset, isBom, text);
			} catch (Exception e) {
				e.printStackTrace();
				rtnFilePath = null;
			}
		}
		
		return rtnFilePath;
	}

	
	/*
	 * ISaveablePart2
	 */
	public boolean isDirty() {
		return inputComposite.isDirty();
	}

	public void resetDirty() {
		inputComposite.resetDirty();
	}
	
	/**
	 * Saves the editor text under the model's path and title, with the file dialog appearing when
	 * no path is stored.
	 */
	public void doSave(IProgressMonitor monitor) {
		boolean isSaveAs = false;
		String sql = this.getText();
		String filePath = model.getFilePath();
		if (filePath == null || filePath.length() == 0) {
			isSaveAs = false;
		
		} 
		
		String fileName = model.getTitle();
		filePath = saveTextToFile(
				sql, 
				filePath, 
				fileName, 
				new String[] {"*.sql", "*.txt", "*.ddl", "*.*"}, 
				isSaveAs);
		
		if (filePath != null) {
			// The title is the text after the last backslash, e.g. C:\sql\report.sql gives
			// report.sql; the dirty flag is then cleared.
			String title = filePath.substring(filePath.lastIndexOf("\\") + 1, filePath.length());
			model.setFilePath(filePath);
			model.setTitle(title);
			
			resetDirty();
		} else {
			// A null path means the user cancelled or the write failed, so the monitor is
			// cancelled to abort the save.
			monitor.setCanceled(true);
		}
	}
	
	public void doSaveAs() {
	}
	
	/**
	 * Save As is not offered; doSaveAs does nothing.
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}
	
	public boolean isSaveOnCloseNeeded() {
		return isDirty();
	}
	
	/*
	 * ICancelablePart2
	 */
	public boolean isRunning() {
		return iteratorExecuteAction.isRunning();
	}
	
	public void doCancel() {
		sqlCancel();
	}
	
	/**
	 * A running loop must be cancelled before the part closes; promptToCancelOnClose asks first
	 * and returns true when nothing runs.
	 */
	public boolean isCancelOnCloseNeeded() {
		return isRunning();
	}
	
	public boolean promptToCancelOnClose() {
		boolean rtn = true;
    	if (isRunning()) {
			rtn = MessageDialog.openConfirm(
					this.getShell(), 
					NLS_Constants.DIALOG_Confirm,
					NLS_Constants.MESSAGE_SQL_running_CancelSQL);
    	}
    	return rtn;
	}

	
	public int promptToSaveOnClose() {
    	
    	// Clean editors answer YES without a dialog; in the dirty case any answer other than NO or
    	// CANCEL keeps YES.
    	int rtn = ISaveablePart2.YES;
    	if (isDirty()) {
    		switch (MessageDialog.openConfirmWithCancel(
	    			this.getShell(), 
	    			NLS_Constants.DIALOG_Save_Resource,
					NLS_Constants.MESSAGE_SaveFile_HasBeenModified)) {
    		
    		case SWT.NO:
    			rtn = ISaveablePart2.NO;
    			break;

    		case SWT.CANCEL:
    			rtn = ISaveablePart2.CANCEL;
    			break;
    			
    		}
    	}				
		return rtn;
	}
	
}
