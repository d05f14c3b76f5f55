/*
 * Implements one tab of the SQL workspace: a vertical sash with the SQL input pane on top and,
 * below it, a horizontal sash holding a memo editor and the result tabs. Run, explain and
 * simple-plan requests all pass the same checks (connection present and free, input present,
 * statements parsed and bound), then build a fresh action, hand it to ThreadDispatcher.async, and
 * get their output back through receive, which forwards it to ResultComposite and opens any
 * collapsed pane. The ObjectModel keeps the tab's saved state (text, memo, view flags, file path,
 * result hashes) and the running flag that cancel, close and dirty checks read. CSV, workbook and
 * explain-file exports walk the result tabs to collect data, and all panes share one
 * PropertyChangeSupport supplied by the owner.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.zendarex.angelus.explain.model.IExplainSqlResult;
import org.zendarex.angelus.product.Activator;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.common.views.ConnectionViewSubComposite;
import org.zendarex.angelus.product.connections.actions.TimerSQLOpenAction;
import org.zendarex.angelus.product.connections.models.ConnectionHistory;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoDB2;
import org.zendarex.angelus.product.connections.views.ConnectionView;
import org.zendarex.angelus.product.core.info.ConnectionAuthInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoDB2;
import org.zendarex.angelus.product.core.info.ConnectionInfoMARIADB;
import org.zendarex.angelus.product.core.info.ConnectionInfoMSSQL;
import org.zendarex.angelus.product.core.info.ConnectionInfoMYSQL;
import org.zendarex.angelus.product.core.info.ConnectionInfoORACLE;
import org.zendarex.angelus.product.functions.actions.ObjectGeneralDelegator;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.ObjectGeneralDialog;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.IExplainSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.SimpleExplainExecuteAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2.ExplainEvaluateIndexesSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2.ExplainExecuteActionDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2.ExplainSqlActionDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mariadb.ExplainExecuteActionMARIADB;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mariadb.ExplainSqlActionMARIADB;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mysql.ExplainExecuteActionMYSQL;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mysql.ExplainSqlActionMYSQL;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.oracle.ExplainExecuteActionORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.oracle.ExplainSqlActionORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.postgres.ExplainExecuteActionPOSTGRES;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.postgres.ExplainSqlActionPOSTGRES;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.tibero.ExplainExecuteActionTIBERO;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.ExplainResultModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.db2.ExplainResultModelDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.mariadb.ExplainResultModelMARIADB;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.mysql.ExplainResultModelMYSQL;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.oracle.ExplainResultModelORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.postgres.ExplainResultModelPOSTGRES;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.functions.ExportToCsvDialog;
import org.zendarex.angelus.product.functions.sqlWorkspace.functions.FileOptionsInfo;
import org.zendarex.angelus.product.functions.sqlWorkspace.functions.SaveToCsv;
import org.zendarex.angelus.product.functions.sqlWorkspace.models.ConnectionModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.models.ObjectModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.models.WorkReportModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.AbstractQueryViewSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.IRunnerSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.SqlExecuteAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.SqlRunAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.dialog.MigrateDataDialog;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.dialog.MigrateDataJob;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.models.ResultTraceModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.models.RunnerResultSubModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.views.RunnerResultSubComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.SQLWorkspace;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.dialog.WorkspaceMessageDialog;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.input.InputComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.result.AllResultTextComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.result.ResultComposite;
import org.zendarex.angelus.product.functions.sub.SaveToExcel;
import org.zendarex.angelus.product.functions.sub.SaveToExcelModel;
import org.zendarex.angelus.product.functions.traceAnalyzer.actions.TraceAnalyzerAction;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.framework.util.FileUtils;
import org.zendarex.develop.framework.util.StringUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.framework.util.Utils;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.dialog.ProgressDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.zendarex.develop.plugin.info.ConnectionDetailMSSQL;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.nebula.grid.GridSorter;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.zendarex.develop.plugin.swt.listeners.ICancelablePart2;
import org.zendarex.develop.plugin.swt.listeners.IModifyCheck;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.zendarex.develop.plugin.tabsash.TabComposite;
import org.zendarex.develop.plugin.tabsash.TabItem;
import org.zendarex.develop.plugin.utils.FileDialogUtils;
import org.zendarex.develop.plugin.utils.StyledTextUtils;
import org.zendarex.develop.plugin.utils.sql.ParamMarkInfo;
import org.zendarex.develop.plugin.utils.sql.SQLReconstruct;
import org.zendarex.develop.plugin.utils.sql.SQLString;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PlatformUI;

/**
 * Workspace 의 Workbook Item Class
 * 
 *
 */
public class ObjectComposite extends Composite
implements ISqlActionTarget, ISaveablePart2, IModifyCheck, ICancelablePart2 {
	/** 해당 Composite 의 Model  */
	private ObjectModel objectModel;
	
	/**
	 * Weights remembered by showResultArea(false) and reused by showResultArea(true); null means
	 * the next show falls back to 40/60.
	 */
	private int[] topBottomSashWeights = null;
	/**
	 * Vertical by default, with input above results; changeResultSash flips its orientation. Every
	 * execute path resets its weights to 40/60 when the result side has weight 0.
	 */
	private SashForm topBottomSash;
	/** input 영역                */
	private InputComposite inputComposite;
	/** result 영역               */
	private ResultComposite resultComposite;
	/**
	 * Memo/result weights remembered while the memo is hidden; set back to null when hiding leaves
	 * no result tabs, so the next showMemo works them out again.
	 */
	private int[] memoSashWeights = null;
	/** memo/resultArea 의 SashForm */
	private SashForm memoSash;
	/** 메모 영역                   */
	private StyledText memoStyledText;
	
	/** SQL 실행 Action             */
	private SqlExecuteAction sqlExecuteAction = null;
	/** Explain Action              */
	private ExplainExecuteActionDB2 explainActionDB2 = null;
	/**
	 * Each explain path keeps its last action so that, in append mode, the next action is numbered
	 * on from the previous action's getExecuteNum.
	 */
	private ExplainExecuteActionORACLE explainActionOracle = null;
	private ExplainExecuteActionMARIADB explainActionMARIADB = null;
	private ExplainExecuteActionMYSQL explainActionMYSQL = null;
	private ExplainExecuteActionPOSTGRES explainActionPOSTGRES = null;
	private ExplainExecuteActionTIBERO explainActionTIBERO = null;
	
	/**
	 * Kept for the same append numbering as the explain actions above.
	 */
	private SimpleExplainExecuteAction simpleExplainAction = null;
	/** 현재 실행 중인 Action          */
	private ICancelable executingAction = null;
	
	/**
	 * Last dialog opened by exportToCsv; cancel also cancels it while a run is in progress.
	 */
	private ExportToCsvDialog exportDialog = null;

	/**
	 * Owner tab set after construction. isDirty, resetDirty, doSave, setRenameTitle and the
	 * migrate callback dereference it without a null check, so setWorkspaceComposite must run
	 * before any of them.
	 */
	private WorkspaceComposite wkspComposite = null;

	/** PCS 델리게이터                 */
	private PropertyChangeSupport pcsDelegate = null;

	/**
	 * Alias of this for the anonymous ISqlActionTarget in showObjectGeneralDialog, where a bare
	 * this would name the anonymous object.
	 */
	private ObjectComposite self = null;
	
	/**
	 * Constructor
	 * @param parent          부모 SashForm
	 * @param style           Style
	 */
	public ObjectComposite(Composite parent, int style) {
		super(parent, style);
		
		this.self = this;
		
		// The model is built with a back reference to this tab; setObjectModel may later replace
		// it with a restored model.
		objectModel = new ObjectModel(this);
		
		// Zero margins and spacing so the sash fills the tab edge to edge.
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.marginBottom      = 0;
		layout.marginHeight      = 0;
		layout.marginLeft        = 0;
		layout.marginRight       = 0;
		layout.marginTop         = 0;
		layout.marginWidth       = 0;
		layout.verticalSpacing   = 0;
		
		setLayout(layout);
		
		// Input and result
		this.topBottomSash = new SashForm(this, SWT.VERTICAL | SWT.SMOOTH);
		this.topBottomSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		createInputComposite(this.topBottomSash);
		createResultComposite(this.topBottomSash);
		
		// SashForm weights map to children in creation order, so the input pane created first gets
		// the whole height and the result area stays collapsed until an execute path or receive
		// sets 40/60.
		this.topBottomSash.setWeights(new int[] {100, 0});
		this.topBottomSash.setSashWidth(4);
		
		// Any activation of this tab fires PROP_SQLWORKSPACE_ACTIVATED; firePropertyChange drops
		// it until setPropertyChangeDelegator has supplied pcsDelegate.
		addListener(SWT.Activate, new Listener() {
			public void handleEvent(Event event) {
				firePropertyChange("PROP_SQLWORKSPACE_ACTIVATED", null, null);
			}
		});
	}

	/**
	 * 입력 SQL 영역에 대한 Composite 를 생성합니다.<br>
	 * @param parent          부모 SashForm
	 */
	private void createInputComposite(Composite parent) {
		// The input pane keeps a back reference so it can call into this tab.
		inputComposite = new InputComposite(parent, SWT.NONE);
		inputComposite.setObjectComposite(this);
	}
	
	/**
	 * Result 영역에 대한 Composite 를 생성합니다.<br>
	 * @param parent          부모 SashForm
	 */
	private void createResultComposite(Composite parent) {
		// Wrapper with zero margins so the memo/result sash fills the lower half of topBottomSash.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing   = 0;
		layout.marginTop         = 0;
		layout.marginBottom      = 0;
		layout.marginLeft        = 0;
		layout.marginRight       = 0;
		layout.marginHeight      = 0;
		layout.marginWidth       = 0;
		
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Memo and result
		this.memoSash = new SashForm(composite, SWT.HORIZONTAL | SWT.SMOOTH);
		this.memoSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.memoSash.setSashWidth(0);
		
		// The memo is created before the result pane, so it is child 0 of memoSash; every weight
		// array used on memoSash is in {memo, result} order.
		createMemoComposite(this.memoSash);
		
		resultComposite = new ResultComposite(this.memoSash, SWT.NONE);
		resultComposite.setObjectComposite(this);
		
		// Memo starts collapsed; showMemo, receive and openWkspFileResult reopen it. A sash width
		// of 0 keeps the divider from being dragged while one side is empty.
		this.memoSash.setWeights(new int[] {0, 100});
		this.memoSash.setSashWidth(0);
		
	}
	
	/**
	 * Memo 영역에 대한 Composite 를 생성합니다.<br>
	 * @param parent          부모 SashForm
	 */
	private void createMemoComposite(Composite parent) {
		Composite memoComposite = new Composite(parent, SWT.NONE);
		memoComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Two columns: icon and caption on the first row, the memo viewer spanning both columns
		// below.
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing   = 0;
		layout.marginTop         = 0;
		layout.marginBottom      = 0;
		layout.marginLeft        = 0;
		layout.marginRight       = 0;
		layout.marginHeight      = 5;
		layout.marginWidth       = 0;
		memoComposite.setLayout(layout);
		
		Label label = new Label(memoComposite, SWT.NONE);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.horizontalIndent = 10;
		label.setLayoutData(gridData);
		label.setImage(ImageFactory.getInstance()
				           .getImage("icons/angelus/Workspace/showComment.png"));

		label = new Label(memoComposite, SWT.NONE);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gridData.horizontalIndent = 5;
		label.setLayoutData(gridData);
		label.setText(NLS_Constants.TEXT_Memo);
        ResourceFactory.applyFont(label, "BASE_TEXT_FONT");
		
		String[] contentDR = new String[0];
		InputTextViewer viewer = new InputTextViewer(memoComposite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		FastPartitioner partitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(), contentDR);
		
		viewer.setCongigure(new SQLSyntaxConfiguration(contentDR));
		viewer.setDocumentPartitioner(partitioner);
		
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan  = 2;
		viewer.setLayoutData(gridData);
		
		// The memo is read and written only through this StyledText; getMemo, setMemo and
		// openWkspFileResult all use it.
		memoStyledText = viewer.getStyledText();
		memoStyledText.setMargins(5, 0, 5, 0);
        ResourceFactory.applyInputColor(memoStyledText);
		ResourceFactory.applyFont(memoStyledText, "BASE_INPUT_TEXT_FONT");
		
		// Each memo edit fires PROP_DIRTY straight on pcsDelegate rather than through
		// firePropertyChange, so the delegate must already be set when the memo is first edited.
		// The event source is the listener object, not this composite.
		memoStyledText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				pcsDelegate.firePropertyChange(new PropertyChangeEvent(this, "PROP_DIRTY", null, null));
			}
		});
	}

	/**
	 * <code>WorkspaceComposite</code> 를 지정합니다.<br>
	 * @param wkspComposite   <code>WorkspaceComposite</code>
	 */
	public void setWorkspaceComposite(WorkspaceComposite wkspComposite) {
		this.wkspComposite = wkspComposite;
	}
	
	/**
	 * <code>WorkspaceComposite</code> 를 반환합니다.<br>
	 * @return <code>WorkspaceComposite</code>
	 */
	public WorkspaceComposite getWorkspaceComposite() {
		return this.wkspComposite;
	}
	
	/**
	 * 연결 정보의 Key 값을 지정합니다.<br>
	 * @param connectionKey
	 */
	public void setConnectionKey(String connectionKey) {
		// The same key goes to the model and the input pane so both resolve one connection; the
		// input StyledText is then stored on this widget under COMPARE_OBJECT_KEY for code that
		// reads that data key.
		objectModel.setConnectionKey(connectionKey);
		inputComposite.setConnectionKey(connectionKey);
		
		this.setData("COMPARE_OBJECT_KEY", inputComposite.getStyledText());
	}
	
	/**
	 * PCS 델리게이터 등록<br>
	 * @param pcsDelegator PCS 델리게이터
	 */
	public void setPropertyChangeDelegator(PropertyChangeSupport pcsDelegator) {
		// One PropertyChangeSupport is shared with the input and result panes, so dirty and
		// activation events from all three reach the same listeners.
		this.pcsDelegate = pcsDelegator;
		
		inputComposite.setPcsDelegate(pcsDelegator);
		resultComposite.setPropertyChangeDelegator(pcsDelegator);
	}
	
	/**
	 * 이전 정보를 설정합니다.<br>
	 * @param objectModel 이전 Object Model
	 */
	public void setObjectModel(ObjectModel objectModel) {
		// The restored model replaces the one made in the constructor; the calls below push each
		// saved value back into the widgets, and most of these setters also write the same value
		// into the new model. setMemo only acts on a non-empty memo.
		this.objectModel = objectModel;
		
		setText(objectModel.getText());
		setMemo(objectModel.getMemo());
		showParamMarkSetting(objectModel.isShowParamSetting());
		showSqlOutline(objectModel.isShowSQLOutline());
		setHighlightMarker(objectModel.isHighlightMarker());
		setBlockSelection(objectModel.isBlockSelection());
		setAppendResult(objectModel.isAppendResult());
		setRemoveNewLineResult(objectModel.isRemoveNewLineResult());
		setLinkWithSQL(objectModel.isLinkWithSQL());
	}
	
	/**
	 * Sash를 기본값으로 변경합니다.<br>
	 */
	public void changeSashDefault() {
		// Only memo visibility is applied; the sash width is forced to 0 either way, so the
		// divider cannot be dragged until showMemo or receive widens it.
		if (objectModel != null) {
			if (objectModel.isShowMemo()) {
				this.memoSash.setWeights(new int[] {100, 0});
				this.memoSash.setSashWidth(0);
			} else {
				this.memoSash.setWeights(new int[] {0, 100});
				this.memoSash.setSashWidth(0);
			}
		}
	}
	
	/**
	 * Edit View를 CSV파일로 Export합니다.
	 */
	public void exportToCsv() {
		// A new dialog is built on every call and kept in exportDialog so cancel can reach it. It
		// receives the SQL text, its statement delimiter, the connection key and the
		// KEY_CSV_DELIMITER option cast to String, which may be null.
		if (inputComposite != null) {
			exportDialog = new ExportToCsvDialog(getShell());
			exportDialog.setSqlStmt(inputComposite.getText());
			exportDialog.setSqlDelimiterChar(inputComposite.getDelimiter());
			exportDialog.setConnectionKey(objectModel.getConnectionKey());
			String delimiter = (String)OptionsInstance.getInstance().getStyle("KEY_CSV_DELIMITER");
			exportDialog.setCsvDelimiterChar(delimiter);
			exportDialog.open();
		}
	}

	/**
	 * 실행전 사전 체크 로직. 연결이 없거나 사용 중이면 메시지를 출력한다.
	 * @return false = 오류발생
	 */
	private boolean isValidCheckPreExecute() {
		// Two separate checks, each with its own message: no connection id, or a connection that
		// isConnectionUsable reports busy. The second requires a non-null id, so at most one
		// message appears.
		boolean rtn = true;
		
		String connId = objectModel.getConnId();
		if (connId == null) {
			MessageDialog.openInformation(Display.getDefault().getActiveShell(),
					NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_NO_CONNECTION_ADD_CONNECTION);
			rtn = false;
		}

		if (connId != null && objectModel.isConnectionUsable() == false) {
			MessageDialog.openInformation(Display.getDefault().getActiveShell(),
				NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_BUSY_CONNECTION_USE_OTHER);
		rtn = false;
		}
		return rtn;
	}
	
	/**
	 * SQLReconstruct의 사전 체크 로직
	 * @param recon SQLReconstruct
	 * @return false = 오류발생
	 */
	private boolean isValidCheckSQLRecon(SQLReconstruct recon){
		// isExplain false, so any statement with a parameter mark needs bindings before it runs.
		return isValidCheckSQLRecon(recon, false);
	}

	/**
	 * SQLReconstruct의 사전 체크 로직
	 * @param recon SQLReconstruct
	 * @param isExplain Explain여부
	 * @return false = 오류발생
	 */
	private boolean isValidCheckSQLRecon(SQLReconstruct recon, boolean isExplain){
		// Three checks in fixed order, and a failure does not stop the later ones: a parsing error
		// shows an error dialog, an isHalfWordWhole failure asks for confirmation, and
		// isExecutableStatus may open the bind panel. Any false makes the result false, so after a
		// parsing error the confirmation and bind checks can still appear.
		boolean rtn = true;
		// iBatis XML 파싱 오류인 경우 안내 메시지를 보여준다.
		if (recon.isIBatisParsingError()) {
			MessageDialog.openError(Display.getDefault().getActiveShell(),
					                NLS_Constants.LABEL_Error,
					                NLS_Constants.MESSAGE_IBATIS_XML_PARSING_ERROR1 + "\r\n" +
					                NLS_Constants.MESSAGE_IBATIS_XML_PARSING_ERROR2);
			
			rtn = false;
		}

		if(!isHalfWordWhole(recon) ){
			if(		!MessageDialog.openConfirm(Display.getDefault().getActiveShell(), 
					NLS_Constants.DIALOG_Confirm, NLS_Constants.MESSAGE_1) ){
				rtn = false;
			}
		}
		if(!isExecutableStatus(recon,isExplain)){
			rtn = false;
		}
		return rtn;
	}

	/**
	 * 설정된 Fetch Size를 반환
	 * @return int 설정된 Fetch Size (0=all, 나머지=입력된 값)
	 */
	private int getFetchSize() {
		// Reads the fetch-size text of the input pane: null, empty or ALL give 0, which stands for
		// all rows; 500 gives 500; text that is not an integer, such as 5k, also gives 0.
		int fetchSize = 0;
		String fetchStr = inputComposite.getFetchSize();
		if (fetchStr != null && 
				fetchStr.length() > 0 && 
				!fetchStr.equals("ALL")) {
			try {
				fetchSize = Integer.parseInt(fetchStr);
			} catch (NumberFormatException e) {
				fetchSize = 0;
			}
		}
		return fetchSize;
	}
	
	/**
	 * 추가 Fetch Size를 반환한다.
	 * @return int       Next Fetch Size
	 */
	private int getNextFetchSize() {
		OptionsInstance optionsInstance = OptionsInstance.getInstance();

		// KEY_CATALOG_FETCH_CNT option, defaulting to 300 when missing or not an integer; e.g.
		// 1000 gives 1000, abc gives 300. It becomes the action's next fetch size.
		String nextFetch = (String) optionsInstance.getStyle("KEY_CATALOG_FETCH_CNT");
		int nextFetchSize = 300;
		if (nextFetch != null) {
			try {
				nextFetchSize = Integer.parseInt(nextFetch);
			} catch (NumberFormatException e) {
				nextFetchSize = 300;
			}
		}
		return nextFetchSize;
	}
	
	/**
	 * SQL을 실행(All or Select) 하는 메서드
	 * 
	 * @param isAll               true : all, false : select
	 * @param isAppend            결과값 추가보기 설정
	 * @param isWithTrace         SQL 수행 시 수행 결과를 저장한다. 
	 */
	public void executeSql(boolean isAll, boolean isAppend, boolean isWithTrace) {
		// Entry point for the editor: connection check first, then the empty-input check, each
		// returning after its message.
		if (inputComposite != null) {
			if (isValidCheckPreExecute() == false) {
				return;
			}			
			if (inputComposite.isEmpty()) {
				MessageDialog.openInformation(Display.getDefault().getActiveShell(),
						NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_Set_InputSQL);
				return;
			}

			StyledText styledText = inputComposite.getStyledText();
			// A cloned array of the current style ranges is stored under STYLEDTEXT_RANGE before
			// parsing, so later restyling of the editor does not change the stored array.
			styledText.setData("STYLEDTEXT_RANGE", styledText.getStyleRanges().clone());
			
			SQLReconstruct recon = inputComposite.getSqlRecon(isAll);
			executeSql(isAll, isAppend, isWithTrace, recon);
		}
	}
	
	/**
	 * Java Code에서 수행하기 위한 메서드
	 * @param isAll
	 * @param isAppend
	 * @param isWithTrace
	 * @param sql
	 */
	public void executeSql(boolean isAll, boolean isAppend, boolean isWithTrace, String sql) {
		// Overload for callers that supply SQL text: it skips the empty-input check and the style
		// snapshot, and parses the given text with the input pane's delimiter instead of the
		// editor content.
		if (isValidCheckPreExecute() == false) {
			return;
		}
		executeSql(isAll, isAppend, isWithTrace, new SQLReconstruct(sql, inputComposite.getDelimiter()));
	}
	
	/**
	 * SQL을 실행(All or Select) 하는 메서드
	 * 
	 * @param isAll               true : all, false : select
	 * @param isAppend            결과값 추가보기 설정
	 * @param isWithTrace         SQL 수행 시 수행 결과를 저장한다. 
	 */
	private void executeSql(boolean isAll, boolean isAppend, boolean isWithTrace, SQLReconstruct recon) {
		if (inputComposite != null) {
			if (isValidCheckSQLRecon(recon) == false) {
				return;
			}
			// Shared by both public overloads. Total memory is only shown in the message;
			// getFreeMemRatioWithGC gives the free percentage, and below 10, e.g. 7, the user must
			// confirm before the run goes ahead.
			long totalMemory       = Runtime.getRuntime().totalMemory();
			
			int usableRatio = PluginInstance.getFreeMemRatioWithGC();

			// SQL문 수행전 메모리 90% 사용중일 경우
			if (usableRatio < 10) {
				boolean rc = MessageDialog.openConfirm(Display.getDefault().getActiveShell(),
						NLS_Constants.DIALOG_Confirm,
						NLS_Constants.MESSAGE_Confirm_NotEnoughMemory_KeepGoing,
						NLS_Constants.MESSAGE_Total_Memory                      + (totalMemory/1024/1024)    + "MB"  + "\n" +
						NLS_Constants.MESSAGE_Usable_Memory_Ratio               + usableRatio                + "%"   + "\n" +
						NLS_Constants.MESSAGE_NotEnoughMemory, true);
				
				if (!rc) {
					return;
				}
			}
			
			// Resets the input's SQL background with null values and range 0; receive does the
			// same once the last result arrives.
			inputComposite.setSqlBackground(null, null, 0, false);
			
			ConnectionModel connModel = objectModel.getConnectionModel();
			if (connModel != null) {
				// A false argument is replaced by the tab's append toggle, so either one enables
				// append; a true argument stays true even when the toggle is off.
				if (!isAppend) {
					isAppend = isAppendResult();
				}
				
				// Numbering continues from the result pane's latest execute number, or from 0 when
				// there is no result pane.
				sqlExecuteAction = new SqlExecuteAction((resultComposite != null? resultComposite.getLatestExecuteNum() : 0));
				sqlExecuteAction.setIsolationLevel(connModel.getIsoLevelValue());
				sqlExecuteAction.setAppendResult(isAppend);
				sqlExecuteAction.setIsAllExecute(isAll);
				sqlExecuteAction.setRunWithTrace(isWithTrace);
				
				sqlExecuteAction.setParamMarkList(inputComposite.getParamMarkInfoList());
				sqlExecuteAction.setReconstruct(recon);
				sqlExecuteAction.setHistorySql(recon.getHistorySql());
				
				sqlExecuteAction.setFetchSize(getFetchSize());
				sqlExecuteAction.setNextFetchSize(getNextFetchSize());
				sqlExecuteAction.setConnectionKey(objectModel.getConnectionKey());
				// Commit behaviour is copied from the connection model at submit time: per SQL,
				// per whole run, or none.
				sqlExecuteAction.setCommitPerSQL(connModel.isSqlCommit());
				sqlExecuteAction.setCommitPerALL(connModel.isAllCommit());
				sqlExecuteAction.setNoneCommit(connModel.isNoneCommit());
				sqlExecuteAction.setConnId(connModel.getConnId());
				// Results come back to this tab through receive, as the ISqlActionTarget.
				sqlExecuteAction.setTarget(this);
				
				try {
					// The action runs on a background thread named Execute SQL. The running flag
					// and executingAction are set inside that thread and cleared in finally
					// whether run completes or throws, so cancel only finds an action between
					// those two points. A dispatch failure is only printed.
					ThreadDispatcher.async(new Runnable() {
						public void run() {
							try {
								objectModel.setRunning(true);
								
								executingAction = sqlExecuteAction;
								
								sqlExecuteAction.run();
							} finally {
								objectModel.setRunning(false);
								executingAction = null;
							}
						}
					}, "Execute SQL");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// If the result side has weight 0 it is opened to 40/60; weights the user already set
			// are kept. This happens right after dispatch, before any result arrives.
			if (topBottomSash.getWeights() != null && 
					topBottomSash.getWeights().length > 1 && 
					topBottomSash.getWeights()[1] == 0) {
				topBottomSash.setWeights(new int[] {40, 60});
			}
		}
	}
	
	/**
	 * Explain 실행
	 * @param isAll true=Use All Statements
	 * @param isAppend true=AppendResult
	 */
	public void executeExplain(boolean isAll, boolean isAppend) {
		if (inputComposite != null) {
			if (isValidCheckPreExecute() == false) {
				return;
			}	

			// Emptiness is checked through getText here, where executeSql uses isEmpty.
			String sql = inputComposite.getText();
			if (sql == null || sql.length() == 0) {
				MessageDialog.openInformation(Display.getDefault().getActiveShell(),
						NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_Set_InputSQL);
				return;
			}
			
			StyledText styledText = inputComposite.getStyledText();
			styledText.setData("STYLEDTEXT_RANGE", styledText.getStyleRanges().clone());
			
			SQLReconstruct recon = inputComposite.getSqlRecon(isAll);		
			executeExplain(isAll, isAppend, recon);
		}
	}
	
	/**
	 * Java Code에서 실행할 수 있게 만든 메서드
	 * @param isAll
	 * @param isAppeend
	 * @param sql
	 */
	public void executeExplain(boolean isAll, boolean isAppeend, String sql) {
		// Same as the SQL-text overload of executeSql: no empty check and no style snapshot, text
		// parsed with the input pane's delimiter.
		if (isValidCheckPreExecute() == false) {
			return;
		}
		executeExplain(isAll, isAppeend, new SQLReconstruct(sql, inputComposite.getDelimiter()));
	}


	/**
	 * Explain 실행
	 * @param isAll true=Use All Statements
	 * @param isAppend true=AppendResult
	 * @param recon  SQLReconstruct
	 */
	public void executeExplain(boolean isAll, boolean isAppend, SQLReconstruct recon) {
		if (inputComposite != null) {
			// isExplain true, so only statements that are both iBatis and parameter-flagged need
			// bindings first.
			if (isValidCheckSQLRecon(recon, true) == false) {
				return;
			}
			long totalMemory       = Runtime.getRuntime().totalMemory();
			
			int usableRatio = PluginInstance.getFreeMemRatioWithGC();

			// SQL문 수행전 메모리 90% 사용중일 경우
			if (usableRatio < 10) {
				boolean rc = MessageDialog.openConfirm(Display.getDefault().getActiveShell(),
						NLS_Constants.DIALOG_Confirm,
						NLS_Constants.MESSAGE_Confirm_NotEnoughMemory_KeepGoing,
						NLS_Constants.MESSAGE_Total_Memory                      +  (totalMemory/1024/1024)    + "MB"  + "\n" +
						NLS_Constants.MESSAGE_Usable_Memory_Ratio               +  usableRatio                + "%"   + "\n" +
						NLS_Constants.MESSAGE_NotEnoughMemory, true);
				
				if (!rc) {
					return;
				}
			}
			
			inputComposite.setSqlBackground(null, null, 0, false);
			
			// Dispatch on getKindOfDB: 1 goes to executeExplainDB2, 3 to executeExplainORACLE, 4
			// to executeExplainMYSQL, 5 to executeExplainMARIADB, 6 to executeExplainPOSTGRES and
			// 8 to executeExplainTIBERO; any other value submits nothing.
			ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(objectModel.getConnectionKey());
			if (connInfo != null) {
				ConnectionModel connModel = objectModel.getConnectionModel();
				if (connModel != null) {
					switch (connInfo.getKindOfDB()) {
					case 1:
						executeExplainDB2(connInfo, connModel, recon, isAppend);
						break;
					case 3:
						// XPlan is off on the plain explain; only executeExplainWithXPlan passes
						// true.
						executeExplainORACLE(connInfo, connModel, recon, isAppend, false);
						break;
					case 4:
						executeExplainMYSQL(connInfo, connModel, recon, isAppend);
						break;
					case 5:
						executeExplainMARIADB(connInfo, connModel, recon, isAppend);
						break;
					case 6:
						executeExplainPOSTGRES(connInfo, connModel, recon, isAppend);
						break;
					case 8:
						executeExplainTIBERO(connInfo, connModel, recon, isAppend, false);
						break;
					default:
						// Explain 미지원 DBMS
						break;
					}
				}
				
				// Opened whenever connInfo exists, even when connModel is null or the kind was not
				// handled.
				if (topBottomSash.getWeights() != null && 
						topBottomSash.getWeights().length > 1 && 
						topBottomSash.getWeights()[1] == 0) {
					topBottomSash.setWeights(new int[] {40, 60});
				}
			}		
		}
	}
	
	/**
	 * XPlan 을 포함한 Explain 실행 (Oracle, Tibero 에서만 동작)
	 * 
	 * @param isAll true=Use All Statements
	 * @param isAppend true=AppendResult
	 */
	public void executeExplainWithXPlan(boolean isAll, boolean isAppend) {
		if (inputComposite != null) {
			if (isValidCheckPreExecute() == false) {
				return;
			}	

			// Here the low-memory confirmation comes before the empty-input check and parsing, the
			// reverse of executeExplain.
			long totalMemory       = Runtime.getRuntime().totalMemory();

			int usableRatio = PluginInstance.getFreeMemRatioWithGC();

			// SQL문 수행전 메모리 90% 사용중일 경우
			if (usableRatio < 10) {
				boolean rc = MessageDialog.openConfirm(Display.getDefault().getActiveShell(),
						NLS_Constants.DIALOG_Confirm,
						NLS_Constants.MESSAGE_Confirm_NotEnoughMemory_KeepGoing,
						NLS_Constants.MESSAGE_Total_Memory                      +  (totalMemory/1024/1024)    + "MB"  + "\n" +
						NLS_Constants.MESSAGE_Usable_Memory_Ratio               +  usableRatio                + "%"   + "\n" +
						NLS_Constants.MESSAGE_NotEnoughMemory, true);

				if (!rc) {
					return;
				}
			}

			String sql = inputComposite.getText();
			if (sql == null || sql.length() == 0) {
				MessageDialog.openInformation(Display.getDefault().getActiveShell(),
						NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_Set_InputSQL);
				return;
			}
			
			StyledText styledText = inputComposite.getStyledText();
			styledText.setData("STYLEDTEXT_RANGE", styledText.getStyleRanges().clone());
			
			SQLReconstruct recon = inputComposite.getSqlRecon(isAll);		

			if (isValidCheckSQLRecon(recon, true) == false) {
				return;
			}

			inputComposite.setSqlBackground(null, null, 0, false);

			ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(objectModel.getConnectionKey());
			if (connInfo != null) {
				ConnectionModel connModel = objectModel.getConnectionModel();
				if (connModel != null) {
					// Only kinds 3 and 8 submit anything; for other kinds nothing runs, yet the
					// result pane below is still opened.
					if (connInfo.getKindOfDB() == 3) { // Oracle 일 경우만 동작하도록 함
						executeExplainORACLE(connInfo, connModel, recon, isAppend, true);
					} 
					else if (connInfo.getKindOfDB() == 8) { // Tibero 일 경우만 동작하도록 함
						executeExplainTIBERO(connInfo, connModel, recon, isAppend, true);
					} 

					if (topBottomSash.getWeights() != null && 
							topBottomSash.getWeights().length > 1 && 
							topBottomSash.getWeights()[1] == 0) {
						topBottomSash.setWeights(new int[] {40, 60});
					}
				}
			}
			
		}
	}
	
	/**
	 * Explain 실행 (DB2용)
	 * @param connInfo         ConnectionInfo
	 * @param connModel        ConnectionModel
	 * @param recon            SQLReconstruct
	 * @param isAppend         true=AppendResult
	 */
	private void executeExplainDB2(ConnectionInfo connInfo, ConnectionModel connModel, SQLReconstruct recon, boolean isAppend) {
		boolean isUsableSavepoint = false;
		
		// Savepoint use depends on the server version: when isConnectedToZOS, major 10 or later;
		// otherwise 9.5 or later. E.g. 9.7 gives true, 9.1 gives false, and a ZOS server at 9.x
		// gives false.
		int major = connInfo.getConnectedMajorVersion();
		int minor = connInfo.getConnectedMinorVersion();
		if (connInfo.isConnectedToZOS()) {
			if (major >= 10) {
				isUsableSavepoint = true;
			}
		} else {
			if ((major == 9 && minor >= 5) || (major >= 10)) {
				isUsableSavepoint = true;
			}
		}
		
		boolean isRecmdIndex = false;
		// Same rule as executeSql: append when either the argument or the tab toggle asks for it.
		isAppend = isAppend ? true : isAppendResult();
		
		ConnectionHistory connHistory = connInfo.getConnectionHistory();
		// The history is cast to ConnectionHistoryInfoDB2 without a check; this private method is
		// only called for kind 1.
		isRecmdIndex = ((ConnectionHistoryInfoDB2)connHistory).isRecmdIndex();
		
		// The old field is read before it is replaced, so in append mode the new action continues
		// from the previous DB2 explain's count; otherwise numbering restarts at 0.
		explainActionDB2 = new ExplainExecuteActionDB2((explainActionDB2 != null && isAppend ? explainActionDB2.getExecuteNum() : 0));
		explainActionDB2.setConnectionKey(objectModel.getConnectionKey());
		explainActionDB2.setSqlReconstruct(recon);
		explainActionDB2.setHistorySql(recon.getHistorySql());
		explainActionDB2.setOptimizeLevel(connModel.getOptLevelValue());
		explainActionDB2.setDynamic(true);
		explainActionDB2.setRecommendedIndexUsed(isRecmdIndex);
		explainActionDB2.setTarget(this);
		explainActionDB2.setParamMarkList(inputComposite.getParamMarkInfoList());
		explainActionDB2.setUsableSavepoint(isUsableSavepoint);
		explainActionDB2.setConnId(connModel.getConnId());
		explainActionDB2.setAppendResult(isAppend);
		// Commit is requested when the connection commits per SQL or per whole run; none-commit
		// gives false.
		explainActionDB2.setCommit(connModel.isSqlCommit() || connModel.isAllCommit());
		
		try {
			ThreadDispatcher.async(new Runnable() {
				public void run() {
					try {
						objectModel.setRunning(true);
						executingAction = explainActionDB2;
						
						explainActionDB2.run();
					} finally {
						objectModel.setRunning(false);
						executingAction = null;
					}
				}
			}, "DB2 Explain");
			
			// commit모드가 None일 경우 경고 메시지를 보여준다. (다시 보지 않기 설정 시 하루 동안 생략)
			if (connModel.isNoneCommit()) {
				// After dispatch, a none-commit connection gets a warning while the explain runs.
				// It shows when no do-not-show time is stored, or when the stored time is
				// non-negative and at least 86,400,000 ms (24*60*60*1000) old; a negative stored
				// time keeps it hidden.
				Long prevTime = OptionsInstance.getInstance().getDoNotShowAgainTime("KEY_WARNING_EXPLAIN_ACTIVE_LOG");
				if( prevTime == null ||
					( prevTime >=0 &&  ( (System.currentTimeMillis() - prevTime) >= 24*60*60*1000  ) ) ) {
					
					WorkspaceMessageDialog.openWarning(
							getShell(),
							NLS_Constants.DIALOG_Information,
							NLS_Constants.MESSAGE_WARNING_EXPLAIN_ACTIVE_LOG
					);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Explain 실행 (ORACLE용)
	 * @param connInfo         ConnectionInfo
	 * @param connModel        ConnectionModel
	 * @param recon            SQLReconstruct
	 * @param isAppend         true=AppendResult
	 * @param isWithXPlan	   true=result view with xplan result
	 */
	private void executeExplainORACLE(ConnectionInfo connInfo, ConnectionModel connModel, SQLReconstruct recon, boolean isAppend, boolean isWithXPlan) {
		boolean isRunnableXplainCursor = false;
		
		// isRunnableXplainCursor is true for major version 9 or later, e.g. 8 gives false, and is
		// handed to setUsableSavepoint.
		int major = connInfo.getConnectedMajorVersion();
		if (major >= 9) {
			isRunnableXplainCursor = true;
		} 
		
		isAppend = isAppend ? true : isAppendResult();

		explainActionOracle = new ExplainExecuteActionORACLE((explainActionOracle != null && isAppend ? explainActionOracle.getExecuteNum() : 0));
		explainActionOracle.setConnectionKey(objectModel.getConnectionKey());
		explainActionOracle.setSqlReconstruct(recon);
		explainActionOracle.setHistorySql(recon.getHistorySql());
		explainActionOracle.setData(this);
		explainActionOracle.setDynamic(true);
		explainActionOracle.setTarget(this);
		explainActionOracle.setParamMarkList(inputComposite.getParamMarkInfoList());
		explainActionOracle.setUsableSavepoint(isRunnableXplainCursor);
		explainActionOracle.setConnId(connModel.getConnId());
		explainActionOracle.setAppendResult(isAppend);
		explainActionOracle.setCommit(connModel.isSqlCommit() || connModel.isAllCommit());
		explainActionOracle.setWithXPlan(isWithXPlan);
		try {
			ThreadDispatcher.async(new Runnable() {
				public void run() {
					try {
						objectModel.setRunning(true);
						executingAction = explainActionOracle;
						
						explainActionOracle.run();
					} finally {
						objectModel.setRunning(false);
						executingAction = null;
					}
				}
			}, "Oracle Explain");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Explain 실행 (MARIADB용)
	 * @param connInfo         ConnectionInfo
	 * @param connModel        ConnectionModel
	 * @param recon            SQLReconstruct
	 * @param isAppend         true=AppendResult
	 */
	private void executeExplainMARIADB(ConnectionInfo connInfo, ConnectionModel connModel, SQLReconstruct recon, boolean isAppend) {
		boolean isJSonResult   = false;
		
		boolean isUseAnalyze   = false;
		
		// isUseAnalyze is true from version 10.2 on: 10.1 gives false, 10.2 true, 11.0 true. JSON
		// output is always off on this path.
		int major = connInfo.getConnectedMajorVersion();
		int minor = connInfo.getConnectedMinorVersion();
		if (major == 10 && minor >= 2) {
			isUseAnalyze   = true;
		} else if (major > 10) { //11 부터 지원
			isUseAnalyze   = true;
		}
		
		
		isAppend = isAppend ? true : isAppendResult();
		
		explainActionMARIADB = new ExplainExecuteActionMARIADB((explainActionMARIADB != null && isAppend ? explainActionMARIADB.getExecuteNum() : 0));
		explainActionMARIADB.setConnectionKey(objectModel.getConnectionKey());
		explainActionMARIADB.setSqlReconstruct(recon);
		explainActionMARIADB.setHistorySql(recon.getHistorySql());
		explainActionMARIADB.setData(this);
		explainActionMARIADB.setDynamic(true);
		explainActionMARIADB.setTarget(this);
		explainActionMARIADB.setParamMarkList(inputComposite.getParamMarkInfoList());
		explainActionMARIADB.setConnId(connModel.getConnId());
		explainActionMARIADB.setAppendResult(isAppend);
		// No commit setting is passed on this path, unlike the DB2, ORACLE and TIBERO methods.
		explainActionMARIADB.setJSonResult(isJSonResult);
		explainActionMARIADB.setUseAnalyze(isUseAnalyze);

		try {
			ThreadDispatcher.async(new Runnable() {
				public void run() {
					try {
						objectModel.setRunning(true);
						executingAction = explainActionMARIADB;
						
						explainActionMARIADB.run();
					} finally {
						objectModel.setRunning(false);
						executingAction = null;
					}
				}
			}, "MariaDB Explain");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Explain 실행 (MYSQL용)
	 * @param connInfo         ConnectionInfo
	 * @param connModel        ConnectionModel
	 * @param recon            SQLReconstruct
	 * @param isAppend         true=AppendResult
	 */
	private void executeExplainMYSQL(ConnectionInfo connInfo, ConnectionModel connModel, SQLReconstruct recon, boolean isAppend) {
		// JSON output is always off here, and as in executeExplainMARIADB no commit setting is
		// passed.
		boolean isJSonResult   = false;
		
		int major = connInfo.getConnectedMajorVersion();
		int minor = connInfo.getConnectedMinorVersion();

		isAppend = isAppend ? true : isAppendResult();
		
		explainActionMYSQL = new ExplainExecuteActionMYSQL((explainActionMYSQL != null && isAppend ? explainActionMYSQL.getExecuteNum() : 0));
		explainActionMYSQL.setConnectionKey(objectModel.getConnectionKey());
		explainActionMYSQL.setSqlReconstruct(recon);
		explainActionMYSQL.setHistorySql(recon.getHistorySql());
		explainActionMYSQL.setData(this);
		explainActionMYSQL.setDynamic(true);
		explainActionMYSQL.setTarget(this);
		explainActionMYSQL.setParamMarkList(inputComposite.getParamMarkInfoList());
		explainActionMYSQL.setConnId(connModel.getConnId());
		explainActionMYSQL.setAppendResult(isAppend);
		explainActionMYSQL.setJSonResult(isJSonResult);

		try {
			ThreadDispatcher.async(new Runnable() {
				public void run() {
					try {
						objectModel.setRunning(true);
						executingAction = explainActionMYSQL;

						explainActionMYSQL.run();
					} finally {
						objectModel.setRunning(false);
						executingAction = null;
					}
				}
			}, "MySQL Explain");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Explain 실행 (POSTGRES용)
	 * @param connInfo         ConnectionInfo
	 * @param connModel        ConnectionModel
	 * @param recon            SQLReconstruct
	 * @param isAppend         true=AppendResult
	 */
	private void executeExplainPOSTGRES(ConnectionInfo connInfo, ConnectionModel connModel, SQLReconstruct recon, boolean isAppend) {
		// Analyze is always on here, and the three commit flags are passed separately instead of
		// being folded into one setCommit as the DB2, ORACLE and TIBERO methods do.
		boolean isAnalyze   = true;
		
		int major = connInfo.getConnectedMajorVersion();
		int minor = connInfo.getConnectedMinorVersion();

		isAppend = isAppend ? true : isAppendResult();
		
		explainActionPOSTGRES = new ExplainExecuteActionPOSTGRES((explainActionPOSTGRES != null && isAppend ? explainActionPOSTGRES.getExecuteNum() : 0));
		explainActionPOSTGRES.setConnectionKey(objectModel.getConnectionKey());
		explainActionPOSTGRES.setSqlReconstruct(recon);
		explainActionPOSTGRES.setHistorySql(recon.getHistorySql());
		explainActionPOSTGRES.setData(this);
		explainActionPOSTGRES.setDynamic(true);
		explainActionPOSTGRES.setTarget(this);
		explainActionPOSTGRES.setParamMarkList(inputComposite.getParamMarkInfoList());
		explainActionPOSTGRES.setConnId(connModel.getConnId());
		explainActionPOSTGRES.setAppendResult(isAppend);
		explainActionPOSTGRES.setAnalyze(isAnalyze);
		// The none-commit flag is passed to the action; no warning dialog is shown on this path.
		explainActionPOSTGRES.setCommitPerALL(connModel.isAllCommit());
		explainActionPOSTGRES.setCommitPerSQL(connModel.isSqlCommit());
		explainActionPOSTGRES.setNoneCommit(connModel.isNoneCommit());

		try {
			ThreadDispatcher.async(new Runnable() {
				public void run() {
					try {
						objectModel.setRunning(true);
						executingAction = explainActionPOSTGRES;

						explainActionPOSTGRES.run();
					} finally {
						objectModel.setRunning(false);
						executingAction = null;
					}
				}
			}, "PostgreSQL Explain");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Explain 실행 (TIBERO용)
	 * @param connInfo         ConnectionInfo
	 * @param connModel        ConnectionModel
	 * @param recon            SQLReconstruct
	 * @param isAppend         true=AppendResult
	 * @param isWithXPlan	   true=result view with xplan result
	 */
	private void executeExplainTIBERO(ConnectionInfo connInfo, ConnectionModel connModel, SQLReconstruct recon, boolean isAppend, boolean isWithXPlan) {
		int major = connInfo.getConnectedMajorVersion();
		// The savepoint flag is always true here, whatever the server version.
		boolean isRunnableXPlan = true;
		
		isAppend = isAppend ? true : isAppendResult();

		explainActionTIBERO = new ExplainExecuteActionTIBERO((explainActionTIBERO != null && isAppend ? explainActionTIBERO.getExecuteNum() : 0));
		explainActionTIBERO.setConnectionKey(objectModel.getConnectionKey());
		explainActionTIBERO.setSqlReconstruct(recon);
		explainActionTIBERO.setHistorySql(recon.getHistorySql());
		explainActionTIBERO.setData(this);
		explainActionTIBERO.setDynamic(true);
		explainActionTIBERO.setTarget(this);
		explainActionTIBERO.setParamMarkList(inputComposite.getParamMarkInfoList());
		explainActionTIBERO.setUsableSavepoint(isRunnableXPlan);
		explainActionTIBERO.setConnId(connModel.getConnId());
		explainActionTIBERO.setAppendResult(isAppend);
		explainActionTIBERO.setCommit(connModel.isSqlCommit() || connModel.isAllCommit());
		explainActionTIBERO.setWithXPlan(isWithXPlan);
		try {
			ThreadDispatcher.async(new Runnable() {
				public void run() {
					try {
						objectModel.setRunning(true);
						executingAction = explainActionTIBERO;
						
						explainActionTIBERO.run();
					} finally {
						objectModel.setRunning(false);
						executingAction = null;
					}
				}
			}, "Tibero Explain");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * DB2 Explain 결과의 Recommended Indexes 를 평가한다.
	 * 
	 * @param action                  DB2 Explain Action
	 * @param explainTimeStamp        Explain 시각
	 * @param sqlText                 SQL 명령어
	 * @param adviseExplainTimeStamp  Advise Explain 시각
	 * @param recommendIndexesName    Recommended Indexes 들이 들어 있는 List
	 */
	public void evaluateIndexes(ExplainSqlActionDB2 action, Timestamp explainTimeStamp, String sqlText,
								Timestamp adviseExplainTimeStamp, List recommendIndexesName) {
		// Runs a recommended-index evaluation on the same Connection as the given DB2 explain
		// action, reusing its connection key and optimize level along with both timestamps and the
		// index-name list; results return through receive.
		ExplainEvaluateIndexesSqlAction evaluateAction = new ExplainEvaluateIndexesSqlAction();
		evaluateAction.setConnection(action.getConnection());  
		evaluateAction.setConnectionKey(action.getConnectionKey());
		evaluateAction.setExplainSQL(sqlText);
		evaluateAction.setOptimizeLevel(action.getOptimizeLevel());
		evaluateAction.setExplainTimeStamp(explainTimeStamp);
		evaluateAction.setAdviseExplainTimeStamp(adviseExplainTimeStamp);
		evaluateAction.setRecommendIndexesName(recommendIndexesName);
		evaluateAction.setData(this);
		evaluateAction.setTarget(this);
		
		try {
			// Running is set inside the thread and cleared in finally; executingAction is set to
			// this action so cancel can reach it while it runs.
			ThreadDispatcher.async(new Runnable() {
				public void run() {
					try {
						objectModel.setRunning(true);
						executingAction = evaluateAction;
						
						evaluateAction.run();
					} finally {
						objectModel.setRunning(false);
					}
				}
			}, "EvaluateIndexesExplain");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Simple Explain 실행
	 * @param isAll true=Use All Statements
	 * @param isAppend true=AppendResult
	 */
	public void executeSimplePlan(boolean isAll, boolean isAppend) {
		if (inputComposite != null) {
			if (isValidCheckPreExecute() == false) {
				return;
			}	

			// Same pre-steps as executeExplain: connection check, empty-input check, style
			// snapshot, then parsing.
			String sql = inputComposite.getText();
			if (sql == null || sql.length() == 0) {
				MessageDialog.openInformation(Display.getDefault().getActiveShell(),
						NLS_Constants.DIALOG_Information, NLS_Constants.MESSAGE_Set_InputSQL);
				return;
			}
			
			StyledText styledText = inputComposite.getStyledText();
			styledText.setData("STYLEDTEXT_RANGE", styledText.getStyleRanges().clone());
			
			SQLReconstruct recon = inputComposite.getSqlRecon(isAll);		

			executeSimplePlan(isAll, isAppend, recon);
		}
	}
	
	/**
	 * Java Code에서 실행할 수 있게 만든 메서드
	 * @param isAll
	 * @param isAppend
	 * @param sql
	 */
	public void executeSimplePlan(boolean isAll, boolean isAppend, String sql) {
		// Overload for callers with SQL text: no empty check and no style snapshot.
		if (isValidCheckPreExecute() == false) {
			return;
		}
		executeSimplePlan(isAll, isAppend, new SQLReconstruct(sql, inputComposite.getDelimiter()));
	}
	
	/**
	 * Simple Explain 실행
	 * @param isAll true=Use All Statements
	 * @param isAppend true=AppendResult
	 * @param recon  SQLReconstruct
	 */
	public void executeSimplePlan(boolean isAll, boolean isAppend, SQLReconstruct recon) {
		if (inputComposite != null) {
			if (isValidCheckSQLRecon(recon, true) == false) {
				return;
			}
			
			// This path asks for no low-memory confirmation, unlike executeSql and executeExplain.
			inputComposite.setSqlBackground(null, null, 0, false);
			
			ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(objectModel.getConnectionKey());
			if (connInfo != null) {
				boolean isUsableSavepoint = false;
				
				int major = connInfo.getConnectedMajorVersion();
				int minor = connInfo.getConnectedMinorVersion();
				ConnectionModel connModel = objectModel.getConnectionModel();
				
				if (connModel != null) {
					// Savepoint rule by connection class: ConnectionInfoDB2 uses the same version
					// test as executeExplainDB2, ConnectionInfoORACLE is always true, any other
					// class stays false.
					if (connInfo instanceof ConnectionInfoDB2) {
						if (connInfo.isConnectedToZOS()) {
							if (major >= 10) {
								isUsableSavepoint = true;
							}
						} else {
							if ((major == 9 && minor >= 5) || (major >= 10)) {
								isUsableSavepoint = true;
							}
						}
						
						if (connModel.isSqlCommit() || connModel.isAllCommit()) {				
						}
					} else if (connInfo instanceof ConnectionInfoORACLE) {
							isUsableSavepoint = true;
						if (connModel.isSqlCommit() || connModel.isAllCommit()) {				
						}
					} else if (connInfo instanceof ConnectionInfoMARIADB) {
					} else if (connInfo instanceof ConnectionInfoMYSQL) {
					}
					
					isAppend = isAppend ? true : isAppendResult();
					
					// Same append numbering as the explain actions, based on the previous
					// simpleExplainAction.
					simpleExplainAction = new SimpleExplainExecuteAction((simpleExplainAction != null && isAppend ? simpleExplainAction.getExecuteNum() : 0));
					simpleExplainAction.setConnectionKey(objectModel.getConnectionKey());
					simpleExplainAction.setConnId(connModel.getConnId());
					simpleExplainAction.setSqlReconstruct(recon);
					simpleExplainAction.setUsableSavepoint(isUsableSavepoint);
					simpleExplainAction.setTarget(this);
					simpleExplainAction.setCommitPerALL(connModel.isAllCommit());
					simpleExplainAction.setCommitPerSQL(connModel.isSqlCommit());
					simpleExplainAction.setNoneCommit(connModel.isNoneCommit());
					simpleExplainAction.setAppendResult(isAppend);

					try {
						ThreadDispatcher.async(new Runnable() {
							public void run() {
								try {
									objectModel.setRunning(true);
									executingAction = simpleExplainAction;
									
									simpleExplainAction.run();
								} finally {
									objectModel.setRunning(false);
									executingAction = null;
								}
							}
						}, "Simple Explain");
						// DB2에서 commit모드가 None일 경우 경고 메시지를 보여준다. (다시 보지 않기 설정 시 하루 동안 생략)
						if (connInfo.getKindOfDB() == 1 && connModel.isNoneCommit()) {
							Long prevTime = OptionsInstance.getInstance().getDoNotShowAgainTime("KEY_WARNING_EXPLAIN_ACTIVE_LOG");
							if( prevTime == null ||
								( prevTime >=0 &&  ( (System.currentTimeMillis() - prevTime) >= 24*60*60*1000  ) ) ) {
								
								WorkspaceMessageDialog.openWarning(
										getShell(),
										NLS_Constants.DIALOG_Information,
										NLS_Constants.MESSAGE_WARNING_EXPLAIN_ACTIVE_LOG
								);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			// Opened even when connInfo or connModel is null and nothing was submitted.
			if (topBottomSash.getWeights() != null && 
					topBottomSash.getWeights().length > 1 && 
					topBottomSash.getWeights()[1] == 0) {
				topBottomSash.setWeights(new int[] {40, 60});
			}
		}

	}

	/**
	 * 실행 메소드를 Cancel 한다.
	 *  
	 * @param        isWaitTimer        사용하지 않음
	 */
	public void cancel(boolean isWaitTimer) {
		// Acts only while the model says running and an action is published; otherwise the call
		// does nothing, including the export dialog cancel at the end.
		if (objectModel.isRunning() && executingAction != null) {
			// The caret offset is stored on the input widget under STYLEDTEXT before cancelling.
			StyledText styledText = inputComposite.getStyledText();
			styledText.setData("STYLEDTEXT", styledText.getCaretOffset());

			// The cancel call runs on its own StmtCancel thread so a blocking cancel does not hold
			// the UI thread; a failure is reported through syncExec on the UI thread.
			Thread ThreadStmtCancel = new Thread(new Runnable() {
				public void run() {
					try { 
						 executingAction.cancel();

					} catch (Exception e1) {
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								MessageDialog.openError(getShell(),
										NLS_Constants.LABEL_Error,
										NLS_Constants.MESSAGE_ERROR_STMT_CANCEL,
										NLS_Constants.MESSAGE_DISCONNECTION_DETAIL);
							}
						});
					}  
				}
			}, "StmtCancel");
					
			// Timer for a 10,000 ms hang message; the finally below cancels it once start() has
			// returned.
			Timer WaitForTerminatedCancel = new Timer("Statement Cancel Timer");
			WaitForTerminatedCancel.schedule(new TimerTask(){
				public void run() {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openError(getShell(),
									NLS_Constants.DIALOG_Confirm,
									NLS_Constants.MESSAGE_ERROR_STMT_CANCEL_HANG,
									NLS_Constants.MESSAGE_DISCONNECTION_DETAIL);
						}
					});
				}
			}, 10000); 	
			
			try {
				ILog log = Platform.getLog(Activator.getDefault().getBundle()); 	
				// INFO entries before and after starting the cancel thread go to the bundle's log.
				log.log(new Status(IStatus.INFO, "DEBUG_FOR_CLIENT", "Before cancel call of Statement."));
				ThreadStmtCancel.start();
			}
			catch (Exception e){
				ILog log = Platform.getLog(Activator.getDefault().getBundle()); 	
				log.log(new Status(IStatus.INFO, "DEBUG_FOR_CLIENT", "Exception Occurred when processing ThreadStmtCancel.", e));
			}
			finally{
				if(WaitForTerminatedCancel != null){
					WaitForTerminatedCancel.cancel();
					WaitForTerminatedCancel = null; 					
				}
				ILog log = Platform.getLog(Activator.getDefault().getBundle()); 	
				log.log(new Status(IStatus.INFO, "DEBUG_FOR_CLIENT", "After cancel called of Statement."));
			}
			
			// A CSV export dialog opened from this tab is cancelled too.
			if (exportDialog != null) {
				exportDialog.cancel();
			}
		}
	}
	
	/**
	 * 바인드 정보 설정 영역이 보여질 경우 입력 SQL에 대한 바인드 변수 설정 정보를 재설정한다.
	 */
	public void showParamMarkSetting(boolean isShow) {
		if (isShow) {
			// Parsing with isAll false makes the panel list the marks of the selected or current
			// statement only.
			SQLReconstruct recon = inputComposite.getSqlRecon(false);			
			StyledText styledText = inputComposite.getStyledText();
			styledText.setData("STYLEDTEXT_RANGE", styledText.getStyleRanges().clone());

			if (recon != null && recon.isIBatisParsingError()) {
				MessageDialog.openError(Display.getDefault().getActiveShell(),
						                NLS_Constants.LABEL_Error,
						                NLS_Constants.MESSAGE_IBATIS_XML_PARSING_ERROR1 + "\r\n" +
						                NLS_Constants.MESSAGE_IBATIS_XML_PARSING_ERROR2);
				// On a parsing error the method returns before the model flag is stored, so the
				// flag keeps its old value and no event fires.
				return;
			} 
			
			inputComposite.showParamMarkComposite(recon);
		} else {
			inputComposite.hideParamMarkComposite();
		}		
		
		objectModel.setShowParamSetting(isShow);	
		// Fires the same PROP_SQLWORKSPACE_ACTIVATED event as tab activation.
		firePropertyChange("PROP_SQLWORKSPACE_ACTIVATED", null, null);
	}

	/**
	 * 단축키를 통한 실행/Explain 기능을 수행함.
	 * 
	 * @param keyCode
	 * @return 단축키 실행 여부
	 */
	public boolean quickSentence(int keyCode) {
		// Returns whatever the input pane reports for the key code.
		return inputComposite.quickSentenceByKeyCode(keyCode);
	}
	
	/**
	 * 커서 위치의 Object 에 대한 일반 정보를 조회하여 보여준다.
	 */
	public void showObjectGeneralDialog() {
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(objectModel.getConnectionKey());
		StyledText styledText = inputComposite.getStyledText();
		String schema = null;
		// Takes the word at the caret; an empty word does nothing. Without a dot, kind 1 takes the
		// schema from getSQLWorkspaceSchema and other kinds leave it null. With a dot, e.g.
		// SALES.ORDERS, schema is SALES and name ORDERS; for A.B.C only A and B are kept.
		String name = StyledTextUtils.getCaretPositionText(styledText, false);
		
		if (name.length() > 0) {
			if (name.indexOf(".") < 0) {
				if (connInfo.getKindOfDB() == 1) {
					schema = ((ConnectionInfoDB2) connInfo).getSQLWorkspaceSchema();
				}
			} else {
				String[] temp = name.split("\\.");
				if (temp.length > 1) {
					schema = temp[0];
					name   = temp[1];
				}
			}
			
			// The delegator is itself the Runnable dispatched below, with the owner, name and
			// connection key set here.
			ObjectGeneralDelegator action = new ObjectGeneralDelegator();
			action.setObjectOwner  (schema);
			action.setObjectName   (name);
			action.setConnectionKey(objectModel.getConnectionKey());
			
			// MSSQL 에서는 워크스페이스의 Database 를 보조연결에 맞춘다.
			if(connInfo instanceof ConnectionInfoMSSQL) {

				// For ConnectionInfoMSSQL, reads the database of this tab's workspace connection
				// and of the assist connection; if both are known and differ ignoring case, the
				// assist connection is switched to the workspace database and its SqlMapSession
				// reset, then the lookup is pointed at the assist connection. On an exception the
				// trace is printed and the lookup is dispatched without setConnection.
				try {

					//1. 현재 워크스페이스의 Database 조회
					String connId = objectModel.getConnectionModel().getConnId();
					ConnectionDetailMSSQL  connDetail = ((ConnectionDetailMSSQL)((ConnectionInfoMSSQL)connInfo).getSQLWorkspaceConnectionDetail(connId));
					String wkspDatabase = connDetail.getDatabase();

					//2. 보조연결의 Database 조회
					Connection assistConn = ((ConnectionInfoMSSQL)connInfo).getAssistConnection();
					ConnectionDetailMSSQL  assistDetail = ((ConnectionDetailMSSQL)((ConnectionInfoMSSQL)connInfo).getConnectionDetail(assistConn));
					String assistDatabase = assistDetail.getDatabase(); 



					if(wkspDatabase != null && assistDatabase != null) {

						if( !wkspDatabase.equalsIgnoreCase(assistDatabase) ) {

							//3. 워크스페이스 Database를 보조연결에 설정한다.

							((ConnectionInfoMSSQL)connInfo).setCurrentDatabase(assistConn,wkspDatabase);
							//보조연결 SqlMapSession 초기화
							((ConnectionInfoMSSQL)connInfo).resetSqlMapSession(assistConn); 
						}
					}
					action.setConnection(assistConn);	

				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
			
			// The anonymous target handles the reply: an exception shows an error, one or more
			// rows open the ObjectGeneralDialog, and no rows shows a not-found message.
			action.setTarget(new ISqlActionTarget() {
				public void receive(ISqlAction action, Object object) {
					if (object != null && object instanceof SqlResult) {
						SqlResult result = (SqlResult) object;
						
						if (result.getException() != null) {
							MessageDialog.openError(self.getShell(),
									                NLS_Constants.DIALOG_Internal_Error,
									                NLS_Constants.MESSAGE_Not_Receive_Catalog_Info,
									                result.getException());
						} else if (result.getRows() != null && result.getRows().size() > 0) {
							// An open, undisposed dialog is reused unless pinned; when pinned, or
							// when none is open, getInstance is called with the shell.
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
							MessageDialog.openInformation(self.getShell(),
					                NLS_Constants.DIALOG_Information,
					                NLS_Constants.TEXT_DATANOTFOUND);
						}
					}
				}
			});
			
			try {
				// Focus returns to the input straight after dispatch, before the reply arrives.
				ThreadDispatcher.async(action, "ObjectGeneralAction");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			inputComposite.setFocus();
		}
	}
	
	/**
	 * SQL Formating 시 위치 표시자를 추가 여부를 설정한다.
	 * 
	 * @param isHighlightMarker
	 */
	public void setHighlightMarker(boolean isHighlightMarker) {
		// Both the widget and the model are updated only when the input pane exists;
		// setBlockSelection follows the same rule.
		if (inputComposite != null) {
			inputComposite.setHighlightMarker(isHighlightMarker);
			
			objectModel.setHighlightMarker(isHighlightMarker);
		}
	}
	
	/**
	 * 블록 선택 모드를 설정한다.
	 * 
	 * @param isBlockSelection
	 */
	public void setBlockSelection(boolean isBlockSelection) {
		if (inputComposite != null) {
			inputComposite.setBlockSelection(isBlockSelection);
			
			objectModel.setBlockSelection(isBlockSelection);
		}
	}
	
	/**
	 * sql formating (pretty print을 수행한다.)
	 */
	public void sqlFormatting() {
		// The editing helpers from here on only forward to the input pane, and do nothing without
		// one.
		if (inputComposite != null) {
			inputComposite.sqlFormatting();
		}
	}
	
	/***
	 * 입력 SQL영역의 select 된 부분이 있는 경우 select된 부분을 모두 대문자로 변경한다.
	 */
	public void toUpperCase() {
		if (inputComposite != null) {
			inputComposite.toUpperCase();
		}
	}
	
	/***
	 * 입력 SQL영역의 select 된 부분이 있는 경우 select 된 부분을 모두 소문자 변경한다.
	 */
	public void toLowerCase() {
		if (inputComposite != null) {
			inputComposite.toLowerCase();
		}
	}
	
	/**
	 * 입력 SQL의 라인 유틸리티를 수행한다.
	 */
	public void lineUtils() {
		if (inputComposite != null) {
			inputComposite.lineUtils();
		}
	}

	/**
	 * 힌트 정보를 라인별 추가/삭제 
	 */
	public void addHintFormat() {
		if (inputComposite != null) {
			inputComposite.addHintFormat();
		}
	}
	

	/**
	 * edit view를 분할한다.
	 * @param type SWT.HORIZONTAL = 가로 분할, SWT.VERTICAL = 세로 분할, 그 외 또는 이미 같은 분할 상태 = 합치기(SWT.CLOSE)
	 */
	public void editorSplit(int type) {
		// Works as a toggle: asking for the split already in place, or any other type, clears both
		// flags and passes SWT.CLOSE. E.g. HORIZONTAL twice splits then closes; HORIZONTAL then
		// VERTICAL switches straight across.
		if (inputComposite != null) {
			if (type == SWT.HORIZONTAL && !objectModel.isEditorSplitH()) {
				objectModel.setEditorSplitH(true);
				objectModel.setEditorSplitV(false);				
			} else if (type == SWT.VERTICAL && !objectModel.isEditorSplitV()) {
				objectModel.setEditorSplitH(false);
				objectModel.setEditorSplitV(true);				
			} else {
				objectModel.setEditorSplitH(false);
				objectModel.setEditorSplitV(false);
				type = SWT.CLOSE;
			}
			
			inputComposite.editorSplit(type);
		}
	}
	
	/**
	 * 결과 추가보기 설정 여부를 반환한다. 
	 * 
	 * @return true/false
	 */
	public boolean isAppendResult() {
		boolean rtn = false;
		
		// False when there is no input pane.
		if (inputComposite != null) {
			rtn = inputComposite.isAppendResult();
		}
		
		return rtn;
	}
	
	
	/**
	 * 가로, 세로 분할에 따라 결과 영역을 변경한다.
	 * @param isHorizontal true=세로분할
	 */
	public void changeResultSash(boolean isHorizontal) {
		// true gives SWT.HORIZONTAL, placing input and results side by side; the choice is stored
		// in the model.
		if (isHorizontal) {
			topBottomSash.setOrientation(SWT.HORIZONTAL);
		} else {
			topBottomSash.setOrientation(SWT.VERTICAL);
		}
		
		objectModel.setResultHorizontal(isHorizontal);
	}
	
	/**
	 * Memo 영역을 보인/감춘다.
	 * @param isShow
	 */
	public void showMemo(boolean isShow) {
		if (memoSash != null) {
			if (isShow) {
				// Showing always opens the result area first, since the memo sits inside it.
				showResultArea(true);
				
				// With no remembered weights, the memo gets 30/70 and a 4-pixel draggable divider
				// when result tabs exist, or the whole area with a fixed divider when there are
				// none or the result pane is gone.
				if (memoSashWeights == null) {
					if (resultComposite == null || resultComposite.isDisposed()) {
						memoSashWeights = new int[] {100, 0};
						
						memoSash.setSashWidth(0);
					} else {
						TabComposite tabComposite = resultComposite.getTabComposite();
						if (tabComposite.getItemCount() > 0)  {
							memoSashWeights = new int[] {30, 70};
							
							memoSash.setSashWidth(4);
						} else {
							memoSashWeights = new int[] {100, 0};
							
							memoSash.setSashWidth(0);
						}
					}
				} 
				
				memoSash.setWeights(memoSashWeights);
			} else {
				// Hiding remembers the current weights for the next show and collapses the memo
				// with a fixed divider.
				memoSashWeights = memoSash.getWeights();
				memoSash.setWeights(new int[] {0, 100});
				
				memoSash.setSashWidth(0);
				
				// If no result tabs remain, the remembered weights are dropped and the whole
				// result area is collapsed, so an empty lower pane does not stay open.
				if (resultComposite != null && !resultComposite.isDisposed()) {
					TabComposite tabComposite = resultComposite.getTabComposite();
					if (tabComposite.getItemCount() == 0) {
						memoSashWeights = null;
						showResultArea(false);
					}
				}
			}
			
			objectModel.setShowMemo(isShow);
		}
	}
	
	/**
	 * WKSP Title 변경 세팅
	 */
	public void setRenameTitle() {
		// Requires wkspComposite to be set.
		wkspComposite.processRenameMenu(null);
	}
	
	/**
	 * 결과 영역을 보인다/감춘다.
	 * @param isShow
	 */
	public void showResultArea(boolean isShow) {
		if (topBottomSash != null) {
			if (isShow) {
				// Same scheme as showMemo: hiding remembers the weights, showing reuses them or
				// starts at 40/60. The model flag is stored only when the sash exists.
				if (topBottomSashWeights == null) {
					topBottomSashWeights = new int[] { 40, 60 };
				}
				
				topBottomSash.setWeights(topBottomSashWeights);
			} else {
				topBottomSashWeights = topBottomSash.getWeights();
				topBottomSash.setWeights(new int[] { 100, 0 });
			}
			
			objectModel.setShowResult(isShow);
		}
	}	
	
	/**
	 * 캐럿 위치에서 가장 가까운 괄호의 짝으로 캐럿을 이동합니다.
	 * @param isStart 여는 괄호/닫는 괄호 방향
	 */
	public void moveCaretToParedBracket(boolean isStart) {
		if (inputComposite != null) {
			inputComposite.moveCaretToParedBracket(isStart);
		}
	}
	
	/**
	 * 가까운 괄호를 찾아서, 그 안에 있는 텍스트를 선택합니다.
	 */
	public void selectTextInBracketArea() {
		if (inputComposite != null) {
			inputComposite.selectTextInBracketArea();
		}
	}
	
	/**
	 * (InSert)Overwrite Mode 키 설정을 지원 
	 */
	public void setOverwriteMode() {
		if (inputComposite != null) {
			inputComposite.setOverwriteMode();
		}
	}
	

	/**
	 * DDE 기반의 Excel export 
	 */
	public void transferDataToExcelAsDDE() 
	{
		//1. ConnectionInfo
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(objectModel.getConnectionKey());
		// The connection history decides whether the input SQL goes into the export; otherwise sql
		// stays null.
		ConnectionHistory connHistory = connInfo.getConnectionHistory();
		boolean isSaveSql = connHistory.isSaveExcelWithSql();
		
		String sql = null;
		if(isSaveSql) sql = inputComposite.getText();
		
		if (resultComposite != null && !resultComposite.isDisposed()) 
		{
			TabComposite tabComposite = resultComposite.getTabComposite();

			//2. Export 할 데이터를 가져온다.
			LinkedHashMap<String, SaveToExcelModel> saveDataMap = getExecResultForExcel(tabComposite);

			// Tab data is gathered by getExecResultForExcel; a null or empty map shows
			// nothing-to-save and stops.
			if(saveDataMap == null || saveDataMap.size() == 0)	{
				MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_nothing_save);
				return;
			}
			
			//3. SaveToExcel
			SaveToExcel saveToExcel = new SaveToExcel("SQLWorkspace Export", sql, saveDataMap);

			// Address, port, database and user of the connection travel with the data.
			saveToExcel.setIPAddress(connInfo.getIpAddress());
			saveToExcel.setPort(connInfo.getPort());
			saveToExcel.setDatabase(connInfo.getDatabase());
			saveToExcel.setUser(connInfo.getUser());

			// The export runs synchronously on the workbench display.
			PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().syncExec(saveToExcel);
		}
	}
	
	/**
	 * DDE Export시에 사용한다
	 * TabComposite Control을 element로 가져와서 HashMap 으로 변환한다. 
	 * @param tabComposite
	 * @return
	 */
	private LinkedHashMap<String, SaveToExcelModel> getExecResultForExcel(TabComposite tabComposite) {
		LinkedHashMap<String, SaveToExcelModel> saveDataMap = null;
		
		// Walks every result tab that carries KEY_SAVED_ACTION data. Returns null only when the
		// tab composite is missing or disposed; otherwise the map may be empty.
		if (tabComposite != null && !tabComposite.isDisposed() ) {

			saveDataMap = new LinkedHashMap<String, SaveToExcelModel>();

			for (int i = 0; i < tabComposite.getItemCount(); i++) {
				TabItem item = tabComposite.getItem(i);

				if (item != null && !item.isDisposed()) {
					Object data = item.getData("KEY_SAVED_ACTION");
					
					if (data != null) {
						//1. DDE export Data 감지
						Control control = item.getControl();
						if (control != null) {
							// A SashForm tab contributes only its first RunnerResultSubComposite
							// child, because of the break below: the grid, text or NatTable viewer
							// content plus the action's start time when one exists.
							if(control instanceof SashForm) {	
								Control[] children = ((SashForm) control).getChildren();
								if (children != null && children.length > 0) {							
									for (int j = 0; j < children.length; j++) {		
										Control child = children[j];
										if (child != null && child instanceof RunnerResultSubComposite) {

											RunnerResultSubComposite subComposite = (RunnerResultSubComposite) child;
											Object viewer = subComposite.getResultTableViewer();
											SaveToExcelModel saveModel = new SaveToExcelModel();
											if (viewer instanceof GridTableViewer) {
												//1) GridTableViewer
												saveModel.setSqlResultData((GridTableViewer) subComposite.getResultTableViewer());
											} else if (viewer instanceof Text) {
												//2) Text
												saveModel.setText(((Text) viewer).getText());
											} else if(viewer instanceof DSNatTable) {
												//3) NatTable
												saveModel.setSqlResultData((DSNatTable) viewer);	
											}
											
											/**
											 * 수행시간 체크
											 */
											RunnerResultSubModel subModel = subComposite.getModel();
											if (subModel != null) {											
												IRunnerSqlAction action = subModel.getAction();
												if (action != null)	{		
													saveModel.setExecTime(action.getStartTime());															
												}
											}
											
											// Keys are tab titles in a LinkedHashMap, so tab order
											// is kept but a repeated title overwrites the earlier
											// entry.
											saveDataMap.put(item.getText(), saveModel);
											break;
										}
									}
								}								
							}
							else if(control instanceof AllResultTextComposite) {	
								AllResultTextComposite composite = (AllResultTextComposite) control;
								SaveToExcelModel saveModel = new SaveToExcelModel();
								saveModel.setText(composite.getStyledText().getText());
								saveDataMap.put(item.getText(), saveModel);
							}
							
						}
					}
				}
			}
			return saveDataMap;
		}
		return saveDataMap;
	}

	
	/**
	 * SQLWorkspace Item의 결과 정보를 CSV파일로 Export한다.
	 * Grid 결과는 정렬 순서에 따라 Export 한다.
	 */
	public void saveAsCsv() {
		if (resultComposite != null && !resultComposite.isDisposed()) {
			TabComposite tabComposite = resultComposite.getTabComposite();
			
			// Export를 위한 데이터
			List<Object> saveDataList = null;
			List<String> titleList = null;
			
			if (tabComposite != null && !tabComposite.isDisposed() ) {
				// Unlike the workbook path, every RunnerResultSubComposite child of a SashForm tab
				// is exported; AllResultTextComposite tabs are not.
				saveDataList = new ArrayList<Object>();
				titleList = new ArrayList<String>();
			
				for (int i = 0; i < tabComposite.getItemCount(); i++) 
				{
					TabItem item = tabComposite.getItem(i);
					if (item != null && !item.isDisposed()) 
					{
						Object data = item.getData("KEY_SAVED_ACTION");
						if (data != null) 
						{
							Control control = item.getControl();
							if (control != null && control instanceof SashForm) 
							{
								Control[] children = ((SashForm) control).getChildren();
								if (children != null && children.length > 0) 
								{							
									for (int j = 0; j < children.length; j++) 
									{		
										Control child = children[j];
										if (child != null && child instanceof RunnerResultSubComposite) 
										{
											// One title is added per sub-composite, and one item
											// below, so titleList and saveDataList stay aligned by
											// index even when the item is null.
											titleList.add(item.getText());
											
											RunnerResultSubComposite subComposite = (RunnerResultSubComposite) child;
											Object viewer = subComposite.getResultTableViewer();

											Object saveItem = null;

					        				// headerList and rowsList are wrappers that receive
					        				// exactly one list each; element 0 is read back into
					        				// tableInfo.
					        				List headerList = new ArrayList();
					        				List rowsList = new ArrayList();
					        				List<Integer> invisibleHeaderList = new ArrayList<Integer>(); // 숨겨진 column의 index 리스트
											
											if (viewer instanceof GridTableViewer) 
											{
												HashMap tableInfo = new HashMap();
												
												// Column 리스트를 가져온다.
					        					GridTableViewer tableViewer = ((GridTableViewer) viewer);
					        					Grid grid = tableViewer.getGrid();
					        					
					        					getSortedColumnList(headerList, grid, invisibleHeaderList); 

					        					// Data의 sort상태를 확인한다.
					        					GridColumn[] columns = grid.getColumns();
					        					// Finds the first column with a sort indicator and
					        					// sorts the SqlResult rows in place with GridSorter,
					        					// reversing for SWT.DOWN, so the file follows the
					        					// on-screen order. This reorders the viewer's own
					        					// input list.
					        					int orderIndex = -1;
					        					int orderType = -1;
					        					for (int k = 0; k < columns.length; k++) 
					        					{
					        						if (columns[k].getSort() != SWT.NONE) 
					        						{
					        							orderIndex = k;
					        							orderType = columns[k].getSort();
					        							break;
					        						}
					        					}
					        					
					        					// Data를 sort한다.
					        					if (orderIndex != -1 && orderType != -1) 
					        					{
					        						List rows = ((SqlResult) tableViewer.getInput()).getRows();
					        						GridSorter sorter = new GridSorter();
					        						sorter.setSortColumnOrderNo(orderIndex);
					        						Collections.sort(rows, sorter);
					        						if (orderType == SWT.DOWN) 
					        						{
					        							Collections.reverse(rows);
					        						}
					        					}
					        					
					        					// Rows are then taken by index from the sorted
					        					// SqlResult, with columns in display order and
					        					// hidden positions skipped.
					        					getSortedRowList(rowsList, grid, (SqlResult) tableViewer.getInput(), invisibleHeaderList);
					        					
					        					tableInfo.put("COLUMNS", headerList.get(0));
					        					tableInfo.put("ITEMS", rowsList.get(0));
					        					saveItem = tableInfo;

											} 
											else if (viewer instanceof Text) 
											{
												// Explain Plan 결과
												saveItem = ((Text) viewer).getText();
											} 
											else if(viewer instanceof DSNatTable) 
											{
												HashMap tableInfo = new HashMap();
												DSNatTable xmNatTable = ((DSNatTable) viewer);
					        				
					        					List headers = new ArrayList();
					        					// Headers and cells follow getDisplayColumnOrders:
					        					// with order {2,0,1}, headers [a,b,c] become [c,a,b]
					        					// and each row is rearranged the same way. Rows come
					        					// from getTransformedList.
					        					int[] columnOrder = xmNatTable.getDisplayColumnOrders();
					        					List<String> columnList = xmNatTable.getColumnList();
					        					for (int k = 0; k < columnOrder.length; k++) {
					        						headers.add(columnList.get(columnOrder[k]));
					        					}
					        					headerList.add(headers);
				        						
					        					List rows = new ArrayList();
					        					List valueList = xmNatTable.getTransformedList();
					        					for (int k = 0; k < valueList.size(); k++) {
					        						List newRow = new ArrayList();
					        						List row = (List) valueList.get(k);
					        						for (int l = 0; l < columnOrder.length; l++) {
					        							newRow.add(row.get(columnOrder[l]));
					        						}
					        						rows.add(newRow);
					        					}				        					
					        					rowsList.add(rows);

					        					tableInfo.put("COLUMNS", headerList.get(0));
					        					tableInfo.put("ITEMS", rowsList.get(0));
					        					saveItem = tableInfo;
											}
											saveDataList.add(saveItem);		
										}
									}
								}								
							}
						}
					}
				}
			}
			else{
				return;
			}
			
			// Stops with nothing-to-save when no sub-composite was found in any tab.
			if (saveDataList == null || saveDataList.size() == 0) {
				MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_nothing_save);
				return;
			}

			File file = null;
			// The save dialog starts in the last RunnerFilePath folder, or in / when none is
			// stored; cancelling returns, and an existing file needs overwrite confirmation.
			FileDialog dialog = new FileDialog(tabComposite.getShell(), SWT.SAVE);
			dialog.setText(NLS_Constants.LABEL_SAVE_CSV);
			dialog.setFilterExtensions(new String[] {"*.csv", "*.*"});
			
			String defaultPath = PluginInstance.getInstance().getFilePath("RunnerFilePath");
			if (defaultPath != null) {
				dialog.setFilterPath(defaultPath);
			} else {
				dialog.setFilterPath("/");
			}

			String filePath = dialog.open();
			if (filePath != null && filePath.length() > 0) {
				file = new File(filePath);
			}
			
			if (file == null) {
				return;
			}
			// 이미 동일한 파일이 존재할 경우 덮어쓸것인지 메시지 처리 응답처리.
			else if (file.exists()) {
				if( !MessageDialog.openConfirm(getShell(),
				NLS_Constants.DIALOG_Confirm,
				NLS_Constants.MESSAGE_Duplicate_file_Overwrite) ) {
					return;
				};
			}
			
			// The chosen folder is remembered before the write starts.
			PluginInstance.getInstance().putFilePath("RunnerFilePath", file.getParent());

			String sql = inputComposite.getText();
		
			// The KEY_CSV_DELIMITER option falls back to a double quote when unset. SaveToCsv gets
			// the path, the SQL, titles and data, and writes on a background thread named Write
			// CSV file.
			String delimiter = (String) OptionsInstance.getInstance().getStyle("KEY_CSV_DELIMITER");
			if(delimiter == null) {
				delimiter = "\"";
			}
			
			SaveToCsv saveToCsv = new SaveToCsv(file.getPath(), sql, titleList, saveDataList, delimiter);
			saveToCsv.setShell(getShell());
			try {
				ThreadDispatcher.async(saveToCsv, "Write CSV file");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void getSortedColumnList(List headerList, Grid grid,
			List<Integer> invisibleHeaderList) {
		// Visits columns in display order, so columns[columnOrder[i]] is the i-th column on
		// screen. Visible titles go into one list appended to headerList; for each hidden one, the
		// display position i goes into invisibleHeaderList. E.g. order {1,0,2} with column 0
		// hidden gives titles [col1, col2] and hidden positions [1].
		int[] columnOrder = grid.getColumnOrder();
		GridColumn[] columns = grid.getColumns();
		ArrayList headers = new ArrayList();
		for (int i = 0; i < columns.length; i++) {
			if (columns[columnOrder[i]].isVisible()) {
				headers.add(columns[columnOrder[i]].getText());
			} else {
				invisibleHeaderList.add(i);
			}
		}
		headerList.add(headers);
	}

	private void getSortedRowList(List rowsList, Grid grid, SqlResult sqlResult, List<Integer> invisibleHeaderList) {
		GridItem[] items = grid.getItems();
		int[] columnOrder = grid.getColumnOrder();
		// For each grid item, row i comes from sqlResult when given, else from the item's data; it
		// is rebuilt in display order, skipping hidden positions. E.g. row [a,b,c], order {1,0,2},
		// hidden [1] gives [b,c], matching the header example above.
		ArrayList rows = new ArrayList();
		for (int i = 0; i < items.length; i++) {
			List row = null;
			if (sqlResult == null) {
				row = (List)items[i].getData();
			} else {
				row = (List) sqlResult.getRows().get(i);
			}
			List newRow = new ArrayList();
			for (int j = 0; j < row.size(); j++) {
				if (!invisibleHeaderList.contains(j)) {
					newRow.add(row.get(columnOrder[j]));
				}
			}
			rows.add(newRow);
		}
		rowsList.add(rows);
	}
	
	/**
	 * open explain workstation file
	 * @param fileList 
	 */
	public void openExplainResult(final List<String> fileList) {
		if (fileList != null) {
			final ProgressDialog progress = new ProgressDialog(getShell(),
					   SWT.TITLE | SWT.APPLICATION_MODAL, SWT.HORIZONTAL);
			progress.setProgressMinimum(0);
			progress.setProgressMaximum(100/fileList.size());
			progress.setTitle(NLS_Constants.TEXT_SQL_FILE + "...");
			
			final Display display = Display.getDefault();		
			
			try {
				progress.open();
				// Files are read on a background thread named Results Open, and every widget call
				// goes through display.syncExec. The cancel button of the progress dialog sets
				// isCanceled, which is checked before each file.
				ThreadDispatcher.async(new Runnable() {
					private boolean isCanceled = false;
			
					public void run() {
						progress.setCancelListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								isCanceled = true;
							}
						});
						
						final ConnectionInfo connInfo = PluginInstance.getInstance()
								.getConnectionInfo(objectModel.getConnectionKey());

						try {
							for (int i = 0; i < fileList.size(); i++) {
								if (isCanceled == true) {
									break;
								}
								final int fileSeq = i;

								display.syncExec(new Runnable() {
									public void run() {
										// Integer arithmetic: with 3 files the selection steps
										// through 33, 66 and 99.
										progress.setProgressSelection(100 / fileList.size() * (fileSeq + 1));
									}
								});

								// A 300 ms pause before each file; an interrupt here ends the
								// whole loop.
								Thread.sleep(300);
								try {
									// 실행계획 파일 읽어오기
									File file = new File(fileList.get(i));
									// Each file is deserialised with FileUtils.readObjectFromFile,
									// and only ExplainResultModel objects are shown.
									Object obj = FileUtils.readObjectFromFile(file);
									if (obj != null) {
										display.syncExec(new Runnable() {
											public void run() {
												if (obj instanceof ExplainResultModel) {
													ExplainResultModel resultModel = (ExplainResultModel) obj;

													ISqlAction action = resultModel.getAction();

													// 현재 연결의 DBMS 와 파일의 DBMS 가 같은지 확인
													boolean isNotMatchDB = false;
													
													// The saved action's class must match the current
													// connection kind; kinds 1 and 2 both need
													// ExplainSqlActionDB2 with the same isZOS value. On
													// a mismatch an error is shown and that file is
													// skipped; kinds not listed accept any action.
													switch(connInfo.getKindOfDB()) {
													case 1:
													case 2:
														if (action instanceof ExplainSqlActionDB2) {
															if (connInfo.isConnectedToZOS() != ((ExplainSqlActionDB2) action)
																	.isZOS()) {
																isNotMatchDB = true;
															}
														} else {
															isNotMatchDB = true;
														}
														break;
													case 3:
														if(!(action instanceof ExplainSqlActionORACLE)) {
															isNotMatchDB = true;
														}
														break;
													case 4:
														if(!(action instanceof ExplainSqlActionMYSQL)) {
															isNotMatchDB = true;
														}
														break;
													case 5:
														if(!(action instanceof ExplainSqlActionMARIADB)) {
															isNotMatchDB = true;
														}
														break;
													case 6:
														if(!(action instanceof ExplainSqlActionPOSTGRES)) {
															isNotMatchDB = true;
														}
														break;
													
													default:
														break;
													}
													
													if (isNotMatchDB) {
														MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, 
																NLS_Constants.MESSAGE_OPEN_ERROR_ANOTHER_DBMS);
														return;
													}

													// Only AbstractQueryViewSqlAction results are shown.
													// Append is forced on so each file adds a tab rather
													// than replacing the last, and the file path is
													// recorded on an IExplainSqlResult.
													if (action instanceof AbstractQueryViewSqlAction) {
														AbstractQueryViewSqlAction expAction = (AbstractQueryViewSqlAction) action;
														expAction.setAppendResult(true);

														if (resultModel.getResult() != null && resultModel.getResult() instanceof IExplainSqlResult) {
															resultModel.getResult().setLoadFilePath(fileList.get(fileSeq));
														}

														// A result saved under another connection key is
														// shown only after the user confirms.
														if (resultModel.getAction().getConnectionKey().equals(objectModel.getConnectionKey())) {
															receive(resultModel.getAction(), resultModel.getResult());
															if (topBottomSash.getWeights() != null && 
																	topBottomSash.getWeights().length > 1 && 
																	topBottomSash.getWeights()[1] == 0) 
															{
																topBottomSash.setWeights(new int[] {40, 60});
															}
														} else {
															if (MessageDialog.openConfirm(getShell(),
																	NLS_Constants.DIALOG_Confirm,
																	NLS_Constants.MESSAGE_ExplainToolBar_0)) {
																receive(resultModel.getAction(), resultModel.getResult());
																if (topBottomSash.getWeights() != null && 
																		topBottomSash.getWeights().length > 1 && 
																		topBottomSash.getWeights()[1] == 0) {
																	topBottomSash.setWeights(new int[] {40, 60});
																}
															}
														}
													}
												}
											}
										});													
									}
								} catch (FileNotFoundException e1) {
									// A missing file or any read failure shows an error and the
									// loop moves on to the next file.
									display.syncExec(new Runnable() {
										public void run() {
											MessageDialog.openError(getShell(),
													NLS_Constants.LABEL_Error,
													NLS_Constants.MESSAGE_Not_Found_File
													);
										}
									});
								} catch (Exception e1) {
									display.syncExec(new Runnable() {
										public void run() {
											MessageDialog.openError(getShell(),
													NLS_Constants.LABEL_Error,
													fileList.get(fileSeq) + "\n" + NLS_Constants.MESSAGE_Error_File_Reading, e1);
										}
									});
								}
							}
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						} finally {
							// The progress dialog is closed in every case, including cancel and
							// interrupt.
							display.syncExec(new Runnable() {
								public void run() {
									progress.close();
								}
							});
						}
					}
				}, "Results Open");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * save explain workstation item(explainplan and xplan)
	 */
	public void saveExplainResult() {
		try {
			// null makes the user choose the file; the success message appears only when a path
			// comes back, and any write exception shows a save-failed error.
			String filePath = saveExplainResultAsEpl(null);

			if (filePath != null && filePath.length() > 0) {
				MessageDialog.openInformation(getShell().getShell(),
						   NLS_Constants.DIALOG_Information,
						   NLS_Constants.MESSAGE_Completed_file_Saved);
			}
		} catch (Exception ex) {
			MessageDialog.openError(getShell().getShell(), NLS_Constants.LABEL_Error, 
									NLS_Constants.MESSAGE_Save_Fail, ex);
		}
	}

	/**
	 * SQLWorkspace 에서 실행계획을 수행한 결과를 save한다.
	 * @param filePath 폴더내에 "*.epl" 형태로 저장할 때 폴더 path (null 이면 파일 선택 창을 띄운다.)
	 * @return 저장한 파일의 full path
	 */
	private String saveExplainResultAsEpl(String filePath) throws Exception {
		// Only the selected result tab is saved, and only when its control implements
		// IExplainResultComposite and returns a model. Returns null when the dialog is cancelled
		// or overwrite refused; when nothing qualifies, the argument comes back unchanged.
		String extension = ".epl";
		
		if (resultComposite != null && !resultComposite.isDisposed()) {
			TabComposite tabComposite = resultComposite.getTabComposite();

			if (tabComposite != null && !tabComposite.isDisposed()) {
				TabItem item = tabComposite.getSelection();	

				if (item != null && !item.isDisposed()) {
					Object data = item.getData("KEY_SAVED_ACTION");

					if (data != null) {
						Control control = item.getControl();	

						ExplainResultModel resultModel = null;
						if (control instanceof IExplainResultComposite) {
							resultModel = ((IExplainResultComposite) control).getModel();
						}

						if (resultModel != null) {
							String defaultFileName = getDefaultNameOfEplFile(resultModel, extension);

							if (filePath == null) {
								FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
								dialog.setText(NLS_Constants.LABEL_SAVE);
								dialog.setFilterExtensions(new String[] {"*" + extension});

								String defaultPath = PluginInstance.getInstance().getFilePath("ExplainSaveFilePath");
								if (defaultPath != null) {
									dialog.setFilterPath(defaultPath);
								} else {
									dialog.setFilterPath("/");
								}
								dialog.setFileName(defaultFileName);

								filePath = dialog.open();
							} else {
								// With a folder given, the default name is appended after a
								// backslash and no dialog opens.
								filePath += "\\" + defaultFileName;
							}

							if (filePath != null) {
								File file = new File(filePath);

								// An existing file needs confirmation; a refusal returns null
								// without writing.
								if (file.exists() && !MessageDialog.openConfirm(getShell(), 
										  NLS_Constants.DIALOG_Information,
										  NLS_Constants.MESSAGE_Duplicate_file_Overwrite + "\n" +
										  "File : " + filePath) ) 
									return null;

								// The whole model is serialised, so openExplainResult can read it
								// back with readObjectFromFile; the folder is remembered as
								// ExplainSaveFilePath.
								FileUtils.writeObjectToFile(file, resultModel);

								PluginInstance.getInstance().putFilePath("ExplainSaveFilePath", file.getParent());
							}
						}
					}
				}				
			}
		}
		return filePath;	
	}	

	/**
	 * explain plan,xplan 탭의 save 기본 파일명을 만든다.
	 * @param resultModel Explain 결과 Model
	 * @param extension 파일 확장자
	 * @return 기본 파일명
	 */
	private String getDefaultNameOfEplFile(ExplainResultModel resultModel,
			String extension) {
		String fileName = null;
		// Only IExplainSqlAction actions get a name; otherwise null, and the save dialog opens
		// with no default name.
		if (resultModel != null) {
			ISqlAction action = resultModel.getAction();

			if (action != null && action instanceof IExplainSqlAction) {
				ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(objectModel.getConnectionKey());
				IExplainSqlAction expAction = (IExplainSqlAction) action;

				if (expAction.isDynamic()) {
					Timestamp explainTime   = resultModel.getResult().getExplainTime();
					// Dynamic explains are named Dynamic_, address, database and the explain time
					// in long date-time form, joined by underscores, plus the extension.
					String    time = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(new Date(explainTime.getTime()));
					
					fileName = "Dynamic_" + connInfo.getIpAddress() + "_" + 
								connInfo.getDatabase() + "_" + time + extension;
				} else {
					// Static names use the package name and exist only for ExplainResultModelDB2
					// and ExplainResultModelMARIADB; other static results give null.
					if (resultModel instanceof ExplainResultModelDB2) {
						fileName = "Static_" + connInfo.getIpAddress() + "_" + 
									connInfo.getDatabase() + "_" +
									((ExplainResultModelDB2) resultModel).getPackageName() + extension;
					} else if(resultModel instanceof ExplainResultModelMARIADB) {
						fileName = "Static_" + connInfo.getIpAddress() + "_" + 
								connInfo.getDatabase() + "_" +
								((ExplainResultModelMARIADB) resultModel).getPackageName() + extension;
					}
				}
			}			
		}
		return fileName;
	}
	
	public void showSqlOutline() {
		// The no-argument form always shows the outline.
		showSqlOutline(true);
	}
	/**
	 * Outline 영역을 보인다/감춘다.
	 * @param isShowSQLOutline
	 */
	public void showSqlOutline(boolean isShowSQLOutline) {
		// Showing calls showSQLOutlineComposite and then showSqlOutline; hiding only hides. The
		// flag is stored either way.
		if (isShowSQLOutline) {
			inputComposite.showSQLOutlineComposite();
			inputComposite.showSqlOutline();
		} else {
			inputComposite.hideSQLOutline();
		}	
	
		objectModel.setShowSQLOutline(isShowSQLOutline);
	}
	
	/**
	 * SqlRunAction의 결과를 받아 결과영역에 보여준다.
	 * @param action           SqlRunAction
	 * @param object           결과 데이터
	 */
	public void receive(ISqlAction action, Object object) {
		if (action != null) {

			// Callback for every action dispatched from this tab. Only AbstractQueryViewSqlAction
			// results reach the result pane; other actions only get the pane-opening steps below.
			if (action instanceof AbstractQueryViewSqlAction) {
				AbstractQueryViewSqlAction runAction = (AbstractQueryViewSqlAction) action;

				// The input background is reset only once the action reports isLast, so a
				// multi-statement run keeps it until the final result.
				if (runAction.isLast()) {
					inputComposite.setSqlBackground(null, null, 0, false);
				}

				resultComposite.setRemoveNewLineResult(objectModel.isRemoveNewLineResult());
				resultComposite.receive(runAction, object); 
			}
				
			// A collapsed result side opens to 40/60.
			if (topBottomSash.getWeights()[1] == 0) {
				topBottomSash.setWeights(new int[] {40, 60});
			}
			// If the memo sash gives the result side weight 0, e.g. the memo filled the area, it
			// becomes 30/70 with a 4-pixel divider.
			if (memoSash.getWeights()[1] == 0) {
				memoSash.setWeights(new int[] {30, 70});
				memoSash.setSashWidth(4);
			}
			
			objectModel.setShowResult(true);
		}
	}	
	
	/**
	 * 주석과 문자열 리터럴을 제외한 SQL이 반각 문자로만 이루어졌는지 확인한다.
	 */
	private boolean isHalfWordWhole(SQLReconstruct recon){
		if(recon != null){
			// Joins the comment-stripped text of each statement, one per line, stopping at the
			// first null from getSql. A null reconstruct passes.
			StringBuffer sb = new StringBuffer(0);
			for(int i=0; ; i++){
				SQLString sqlString = recon.getSql(i);
				if(sqlString == null){
					break;
				}
				String pureSql = sqlString.getRmCommentSql();
				if(pureSql.length()>0){
					sb.append(pureSql+"\n");
				}
			}
			// Each single-quoted literal becomes '' so characters inside literals are not checked;
			// e.g. WHERE a = 'x' becomes WHERE a = ''.
			String pureSql = sb.toString().replaceAll("'[^']*'", "''");
			return StringUtils.isHalfWordWhole(pureSql);			
		}
		else{
			return true;
		}
	}

	private boolean isExecutableStatus(SQLReconstruct recon,boolean isExplain){
		boolean rtn = true;
		// A null reconstruct blocks the run.
		if(recon != null){
			if(isNeedParamSetting(recon,isExplain)){ //설정이 필요한 sql 이면
				if(inputComposite.isShowParamMarkComposite()){ //설정 화면이 보이는 상태면
					if(!inputComposite.showParamMarkComposite(recon)){
						rtn = false;
					}
				}
				else{ //설정 화면이 보이는 상태가 아니면 띄어주자.
					// When bindings are needed and the panel is closed, it is opened and the run
					// always stops so values can be entered; when it is already open, a false from
					// showParamMarkComposite blocks the run.
					inputComposite.showParamMarkComposite(recon); //최초 띄울때는 에러 메시지 등은 체크하지 않음.
					objectModel.setShowParamSetting(true);
					rtn = false; // 입력을 받으러 간주하고 실행은 중지.
				}
			}
		}
		else{
			rtn = false;
		}
		return rtn;
	}
	
	private boolean isNeedParamSetting(SQLReconstruct recon, boolean isExplain){
		if(recon != null){
			// Run mode: any statement with isParamSqlFlag needs bindings. Explain mode: only
			// statements that are also isIBatis. Null entries are skipped; a null reconstruct
			// needs none.
			for(int i = 0; i<recon.getSqlSize();i++){
				SQLString sqlString = recon.getSql(i);
				if(sqlString != null){
					if(isExplain ){
						if(sqlString.isIBatis()==true &&
						   sqlString.isParamSqlFlag()==true ){
							return true;
						}
					}
					else{
						if(sqlString.isParamSqlFlag()==true){
							return true;
						}					
					}
				}
			}
			return false;
		}
		else{
			return false;
		}				
	}	

	/**
	 * workspace 파일의 결과들을 결과 영역에 보여준다.
	 * @param resultList 결과 Model 리스트
	 * @param filePath   workspace 파일 경로
	 */
	public void openWkspFileResult(List<Object> resultList, String filePath) {
		if (resultList != null && resultList.size() > 0) {
			// Restores saved results from a workspace file in list order; an empty or null list
			// does nothing, including the hash snapshot.
			for (int i = 0; i < resultList.size(); i++) {
				Object resultModel = resultList.get(i);

				ISqlAction action = null;
				Object result = null;

				ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(objectModel.getConnectionKey());
				boolean isShowResult = true;

				// Explain models are checked against the connection kind (DB2 models also against
				// isZOS); trace models need kind 3. A mismatch still produces a tab, carrying the
				// warning message instead of the result.
				if (resultModel instanceof ExplainResultModel) {
					action = ((ExplainResultModel) resultModel).getAction();
					result = ((ExplainResultModel) resultModel).getResult();

					if (result != null && result instanceof IExplainSqlResult) {
						((IExplainSqlResult) result).setLoadFilePath(filePath);
					}

					if (resultModel instanceof ExplainResultModelDB2) {
						if (connInfo.getKindOfDB() != 1) {
							isShowResult = false;
						} else {
							if (action instanceof ExplainSqlActionDB2) {
								if (connInfo.isConnectedToZOS() != ((ExplainSqlActionDB2) action).isZOS()) {
									isShowResult = false;
								}
							}
						}
					} else if (resultModel instanceof ExplainResultModelORACLE) {
						if (connInfo.getKindOfDB() != 3) {
							isShowResult = false;
						}
					} else if (resultModel instanceof ExplainResultModelMARIADB) {
						if (connInfo.getKindOfDB() != 5) {
							isShowResult = false;
						}
					}  else if (resultModel instanceof ExplainResultModelMYSQL) {
						if (connInfo.getKindOfDB() != 4) {
							isShowResult = false;
						}
					} else if (resultModel instanceof ExplainResultModelPOSTGRES) {
						if (connInfo.getKindOfDB() != 6) {
							isShowResult = false;
						}
					} 

				} else if (resultModel instanceof ResultTraceModel) {
					action = ((ResultTraceModel) resultModel).getAction();

					if (action instanceof TraceAnalyzerAction) {
						((TraceAnalyzerAction) action).setLocalFile(true);
					}

					result = resultModel;

					if (connInfo.getKindOfDB() != 3) {
						isShowResult = false;
					}
				}

				if (action != null && result != null) {
					// A non-empty memo is shown beside the results at 30/70.
					String memo = memoStyledText.getText();
					if (memo != null && memo.length() > 0) {
						memoSash.setWeights(new int[] {30, 70});
						memoSash.setSashWidth(4);
					}

					// Entries of other types, or with a null action or result, are skipped.
					if (isShowResult) {
						receive(action, result);
					} else {
						receive(action, NLS_Constants.MESSAGE_WSKP_OPEN_WARNING_ANOTHER_DBMS);
					}
				}
			}
									
			// The hash codes of the results now in the pane become the clean baseline that isDirty
			// compares against; null when there are none.
			List<Integer> resultHashList = null;
			List<Object> postResultList  = getResultDataForWkspFile();
			
			if (postResultList != null && postResultList.size() > 0) {
				resultHashList = new ArrayList<Integer>();
				
				Iterator iter = postResultList.iterator();
				while (iter.hasNext()) {
					Object result = iter.next();
					
					resultHashList.add(result.hashCode());
				}
			}
			
			objectModel.setResultHashList(resultHashList);
		}
	}

	/**
	 * 입력 SQL and Memo의 데이터를 반환한다.(SQL Notes 리소스 저장시 사용한다.)
	 * @param title
	 * @param tabId
	 * @return
	 */
	public String getInputDataForSQLNoteResource(String title, String tabId) {
		StringBuffer sb = null;
		// Builds a tagged text block: title marker and title, tab id marker and id, SQL note
		// marker and SQL, memo marker and memo, each section ending in a newline. Null title or
		// tabId gives null.
		if (title != null && tabId != null) {
			sb = new StringBuffer(0);
			sb.append("<ANGELUS-TITLE------>").append("\n");

			// One leading * is removed, so title *Q1 is stored as Q1.
			if (title.startsWith("*")) {
				title = title.substring(1);
			}

			sb.append(title).append("\n");

			sb.append("<ANGELUS-TABID------>").append("\n");
			sb.append(tabId).append("\n");	

			sb.append("<ANGELUS-SQLNOTE------>").append("\n");
			String sql = getText();
			if (sql != null) {
				sb.append(sql);
			}

			sb.append("\n");		
			sb.append("<ANGELUS-MEMO------>").append("\n");

			String memo = getMemo();
			if (memo != null) {
				sb.append(memo);
			}

			sb.append("\n");
		}
		return sb != null ? sb.toString() : null;
	}
	
	/**
	 * Workstation File에 저장하기 위해 데이터를 반환한다.
	 * @return <Object>
	 */
	public List<Object> getResultDataForWkspFile() {
		// Null when the result pane is missing or disposed.
		if (resultComposite == null || resultComposite.isDisposed()) {
			return null;
		}
	
		return resultComposite.getResultDataList();
	}
	
	/**
	 * Work Report 실행
	 * @param itemModel
	 */
	public void workReport(WorkReportModel.WorkReportItemModel itemModel) {
		itemModel.setInputText(getText());
		itemModel.setMemo(getMemo());
		
		// Each bind mark's string and value are copied into the report item; the result pane then
		// adds its own part.
		List<ParamMarkInfo> params = inputComposite.getParamMarkInfoList();
		if (params != null && params.size() > 0) {
			Iterator<ParamMarkInfo> paramIter = params.iterator();
			while (paramIter.hasNext()) {
				ParamMarkInfo paramInfo = paramIter.next();
				itemModel.putBindParams(paramInfo.getParamMarkString(), paramInfo.getParamMarkValue());
			}
		}
		
		if (resultComposite != null) {
			resultComposite.workReport(itemModel);
		}
	}
	


	/**
	 * 결과 데이터를 Insert 문 생성 또는 데이터 이관을 위한 Dialog 로 연다.
	 * @param control       원본 결과 Control
	 * @param sqlRunAction  SqlRunAction
	 */
	public void openInsertSentenceDialog(Object control, SqlRunAction sqlRunAction) {

		try {
			ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(objectModel.getConnectionKey());

			// Needs a workspace connection id; with none, nothing opens. The current schema of
			// that connection becomes the source schema, and a SQLException is only printed.
			String connId = objectModel.getConnId();
			if(connId != null) {
				Connection conn = connInfo.getSQLWorkspaceConnection(connId);
				String schema = connInfo.getCurrentSchema(conn);

				MigrateDataDialog dialog = new MigrateDataDialog(getShell());
				// The result pane is given the dialog for its current selection before the
				// remaining settings.
				resultComposite.setInsertDialogToSelection(dialog);
				dialog.setConnectionKey(getConnectionKey());
				dialog.setSourceControl(control);
				dialog.setSourceSchema(schema);
				dialog.setSqlRunAction(sqlRunAction);

				dialog.setJobChangeAdapter(new JobChangeAdapter() {
					public void done(IJobChangeEvent event) {
						super.done(event);

						// The job adapter reports on the UI thread: an exception shows an error, a
						// non-OK status without exception shows user-cancelled, and OK is handled
						// below.
						IStatus status = event.getResult();
						final Throwable t = status.getException();

						if (t != null) {
							Display.getDefault().syncExec(new Runnable() {
								public void run() {
									MessageDialog.openError(getShell(),
											NLS_Constants.LABEL_Error,
											NLS_Constants.MESSAGE_Error_Occurred,
											t);
								}
							});
						} else if (!status.isOK()) {
							Display.getDefault().syncExec(new Runnable() {
								public void run() {
									MessageDialog.openInformation(getShell(),
											NLS_Constants.LABEL_CANCEL,
											NLS_Constants.MESSAGE_User_Canceled);
								} 
							});
						} else if (status.isOK()){

							final MigrateDataJob job = (MigrateDataJob) event.getJob();
							Display.getDefault().syncExec(new Runnable() {
								public void run() {
									// Generate mode: non-blank insert text is opened in an input
									// tab; execute mode shows the target table and processed row
									// count.
									if (!job.isExecuteInsert()) {
										String insertStr = job.getGeneratedInsert();
										if (insertStr != null && insertStr.trim().length() > 0) {
											String targetConnectionKey = job.getTargetConnectionKey();

											// Same target key: a new input tab in this workspace.
											// Otherwise the target connection view's SQLWorkspace
											// is used, reusing an empty workspace tab when one
											// exists, and that view is activated.
											if (targetConnectionKey.equals(objectModel.getConnectionKey())) {
												wkspComposite.addInputTab(null, insertStr, null, null,null);
											} else {
												PluginInstance pluginInstance = PluginInstance.getInstance();
												ConnectionView connView = pluginInstance.getConnectionView(targetConnectionKey);

												if (connView != null) {
													ConnectionViewSubComposite subComposite = connView.getSubComposite(
															"angelus.Connection.SQLWorkspace");

													if (subComposite != null && !subComposite.isDisposed()
															&& subComposite instanceof SQLWorkspace) {
														WorkspaceComposite wksp = ((SQLWorkspace)subComposite).getEmptyWorkspaceTab();
														if (wksp != null && !wksp.isDisposed()) {
															wksp.addInputTab(null, insertStr, null, null, null);
														} else {
															wksp = ((SQLWorkspace)subComposite).addWorkspaceTab(null, null, insertStr, null);
														}

														connView.setActivateSubComposite(subComposite);

														PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(connView);
													}
												}
											}
										}
									} else {
										int proceedRowCnt         = job.getProceedRowCnt();
										String targetSchema       = job.getTargetTableSchema();
										String targetName         = job.getTargetTableName();

										MessageDialog.openInformation(getShell(),
												NLS_Constants.LABEL_COMPLETED,
												(

												NLS_Constants.TEXT_COMPLETED      + "\n"        +
												targetSchema + "." + targetName   +
												" ("                                                              +
												NLS_Constants.TEXT_InsertRowCount +":"+ proceedRowCnt +              
												")"
										)
										);
									}
								}
							});
						}
					}

				});

				dialog.open();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * workspace입력영역에 있는 sql을 Timer SQL 화면으로 연다.
	 * @param sql 열 sql (null 이면 커서 위치의 SQL)
	 */
	public void goToSQLIterator(String sql) {
		ConnectionInfo connInfo = PluginInstance.getInstance().getConnectionInfo(objectModel.getConnectionKey());
		ConnectionAuthInfo authInfo = connInfo.getAuthInfo();
		
		// Does nothing unless the connection's auth info allows Timer SQL.
		if (authInfo.getTimerSQLAuthInfo().isUsableTimerSQL()) {
			
			TimerSQLOpenAction action = new TimerSQLOpenAction();
			
			if (sql != null) {
				action.setSqlText(sql);
			} else {
				// Without an sql argument, the statement found from the caret line is used,
				// falling back to the whole input when none is found.
				SQLReconstruct recon = getCursorRecon();	
				if (recon.getSqlSize() > 0) {
					action.setRecon(recon);
				} else {
					action.setSqlText(getText());
				}
			}
			
			action.run(null);
		}
	}

	/**
	 * 입력영역의 현재 커서위치에 있는 SQL문을  반환한다.
	 */
	public SQLReconstruct getCursorRecon() {
		SQLReconstruct recon = null;
		
		StyledText styledText = inputComposite.getStyledText();
		String text   = styledText.getText();
		
		if (text != null) {
			Point selection = styledText.getSelection();
			
			// With a selection, only that range is parsed.
			if (selection.x != selection.y) {
				recon = new SQLReconstruct(text, inputComposite.getDelimiter(), selection.x, selection.y);
			} else {
				recon = new SQLReconstruct(text, inputComposite.getDelimiter());
			
				// 커서가 있는 라인의 시작 위치를 기준으로 SQL을 찾는다.
				int caretOffset = selection.x;
				if (selection.x == selection.y) {
					caretOffset = styledText.getOffsetAtLine(styledText.getLineAtOffset(selection.x));
					selection.x = caretOffset;
					selection.y = caretOffset;
				}
				recon.setMeaningfulSqlList(caretOffset, caretOffset);

			}
		}
		
		return recon;
	}
	
	/**
	 * Input 영역에 SQL을 입력한다.
	 * @param text               입력할 SQL명령어
	 */
	public void setText(String text) {
		if (inputComposite != null) {
			inputComposite.setText(text);
		}
	}
	
	/**
	 * 입력 영역에 SQL명령문이 있는 경우 해당 SQL명령문을 리턴한다.
	 * @return 입력된 SQL명령문
	 */
	public String getText() {
		return inputComposite != null ? inputComposite.getText() : null;
	}	
	
	/**
	 * 메모영역에 텍스트 지정
	 * @param memo
	 */
	public void setMemo(String memo) {
		if (memoStyledText != null) {
			// An empty or null memo leaves the current text and visibility untouched; non-empty
			// text also shows the memo pane.
			if (memo != null && memo.length() > 0) {
				memoStyledText.setText(memo);
	
				showMemo(true);
			}
		}
	}
	
	/**
	 * 입력된 메모 정보를 반환한다.
	 * @return
	 */
	public String getMemo() {
		// Empty memo text is reported as null, so an empty editor and a null saved memo both read
		// as null.
		return memoStyledText != null && !memoStyledText.isDisposed() ? 
			   memoStyledText.getText().length() > 0 ? memoStyledText.getText() : null : null;
	}
	
	/**
	 * Component 에 포커스 지정
	 */
	public boolean setFocus() {
		// Always returns true.
		inputComposite.setFocus();
		return true;
	}
	
	/**
	 * 결과영역을 반환
	 * @return <code>resultComposite</code>
	 */
	public ResultComposite getResultComposite() {
		return resultComposite;
	}
	
	/**
	 * 자원 해제
	 */
	public void dispose() {
		// The model is disposed before the widget tree.
		objectModel.dispose();
		
		super.dispose();
	}
	
	/**
	 * Object Model 을 반환합니다.<br>
	 * @return <code>ObjectModel</code>
	 */
	public ObjectModel getModel() {
		return objectModel;
	}
	
	/**
	 * 이전 정보를 복사하여 설정합니다.<br>
	 * @param model 이전 Object Model
	 */
	public ObjectModel getModel(ObjectModel model) {
		// Copies from the given model into the current one and returns the current one; the
		// argument is not kept.
		objectModel.copyFrom(model);
		return objectModel;
	}
	
	/**
	 * 등록된 Connection Key 값을 반환합니다.<br>
	 * @return connection Key 값
	 */
	public String getConnectionKey() {
		// Null before a model exists.
		if (objectModel != null) {
			return objectModel.getConnectionKey();
		}
		return null;
	}
	
	/**
	 * <code>InputComposite</code> 를 반환합니다.<br>
	 * @return  <code>InputComposite</code>
	 */
	public InputComposite getInputComposite() {
		return inputComposite;
	}
	
	/**
	 * 결과 추가보기 설정
	 */
	public void setAppendResult(boolean isAppendResult) {
		// The model is updated even when the input pane is absent.
		objectModel.setAppendResult(isAppendResult);
		
		if (inputComposite != null) {
			inputComposite.setAppendResult(isAppendResult);
		}
	}
	
	/**
	 * 개행문자 삭제 조회
	 */
	public void setRemoveNewLineResult(boolean isRemoveNewLine) {
		// The model is updated even when the result pane is absent.
		objectModel.setRemoveNewLineResult(isRemoveNewLine);
		
		if (resultComposite != null) {
			resultComposite.setRemoveNewLineResult(isRemoveNewLine);
		}
	}
	
	/**
	 * Link SQL & Tab stop 설정
	 */
	public void setLinkWithSQL(boolean isLinkWithSQL) {
		objectModel.setLinkWithSQL(isLinkWithSQL);
		
		if (inputComposite != null) {
			inputComposite.setLinkWithSQL(isLinkWithSQL);
		}
	}
	
	/**
	 * String 데이터를 파일로 기록한다.
	 * @param filePath Full 파일 경로
	 * @param charset  문자셋
	 * @param isBom    BOM 여부
	 * @param text     텍스트
	 * 
	 * @throws Exception
	 */
	private void writeAsFile(String filePath, Charset charset, Boolean isBom, 
			                 String text) throws Exception {
		FileOutputStream outputStream = null;
		OutputStreamWriter fWriter    = null;
		
		File file = new File(filePath);
		try {
			// Opens the file for overwrite.
			outputStream = new FileOutputStream(file);
			fWriter = new OutputStreamWriter(outputStream, charset);

			// A U+FEFF byte order mark is written first only when isBom is true; null counts as
			// false.
			if (isBom != null && isBom.booleanValue()) {
				fWriter.write("\ufeff");
			}

			fWriter.write(text);
			fWriter.close();
			
			PluginInstance.getInstance().putFilePath("TextFilePath", file.getParent());
		} catch (Exception e) {
			MessageDialog.openError(getShell(),
					NLS_Constants.LABEL_Error,
					NLS_Constants.MESSAGE_Error_Saved, e);
			// After the error dialog the exception is rethrown, so saveTextToFile returns null.
			throw e;
		} finally {
			// Streams are closed again here in every case, ignoring close errors.
			try {
				if (fWriter != null) {
					fWriter.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (Exception e) {

			}
		}
	}
	
	/**
	 * 입력된 텍스트를 파일로 저장합니다.
	 * 
	 * @param text               저장할 텍스트
	 * @param filePath           저장할 파일 정보
	 * @param fileName           기본 파일명
	 * @param fileExtension      파일확장자(*.ddl 과 같은 형태)
	 * @param isSaveAs           다른이름으로 저장 여부
	 * @return                   사용자 지정에 의해서 저장된 파일경로(SaveAS 에서 Cancel 한 경우는 Null)
	 */
	private String saveTextToFile(String text, String filePath, String fileName, String[] fileExtension,
			boolean isSaveAs) {
		// A dialog is shown for Save As or when no path is known; otherwise the text goes straight
		// to filePath.
		if (isSaveAs || filePath == null || filePath.length() == 0) {
			if (filePath == null || filePath.length() == 0) {
				String defaultPath = PluginInstance.getInstance().getFilePath("TextFilePath");
				if (defaultPath != null) {
					filePath = defaultPath;
				} else {
					filePath = "/";
				}
			}
			
			// Save As starts in the parent folder of the current file; without a path it starts in
			// the last TextFilePath folder or /. An existing file needs overwrite confirmation, or
			// null is returned.
			filePath = FileDialogUtils.getSelectedFile(SWT.SAVE,
					            					   fileExtension,
					            					   NLS_Constants.LABEL_SAVE,
					            					   (isSaveAs ? new File(filePath).getParent() : filePath),
					            					   fileName);
			// 이미 동일한 파일이 존재할 경우 덮어쓸것인지 메시지 처리.
			if(filePath != null) {
				File file = new File(filePath);
				if (file.exists()) {
					if( !MessageDialog.openConfirm(getShell(),
							NLS_Constants.DIALOG_Confirm,
							NLS_Constants.MESSAGE_Duplicate_file_Overwrite) ) {
						return null;
					};
				}
			}
		}

		String rtnFilePath = filePath;
		if (rtnFilePath != null) {
			OptionsInstance optionsInstance = OptionsInstance.getInstance();

			// 운영체제의 구분자(\n, \r\n 등)를 참조
			String newLineChar = System.getProperty("line.separator");
			Charset charset    = Charset.defaultCharset();
			
			String lineSepa    = (String) optionsInstance.getStyle("KEY_FILE_WRITE_LINE_SEPA");
			if (lineSepa != null) {
				newLineChar = FileOptionsInfo.getLineSeparator(lineSepa);
			}

			// BOM choice from KEY_FILE_SAVE_IS_BOM, passed on as it is, null included.
			Boolean isBom   = (Boolean) optionsInstance.getStyle("KEY_FILE_SAVE_IS_BOM");
			
			String  csName  = (String) optionsInstance.getStyle("KEY_FILE_WRITE_CHARSET");
			if (csName != null) {
				charset = FileOptionsInfo.getCharset(csName);
			}

			// 구분자(\n, \r, \r\n) 치환
			text = text.replaceAll("(\\r\\n|\\r|\\n)", newLineChar);
			
			try {
				writeAsFile(rtnFilePath, charset, isBom, text);
			} catch (Exception e) {
				e.printStackTrace();
				// A write failure returns null, which doSave treats as cancelled.
				rtnFilePath = null;
			}
		}
		
		return rtnFilePath;
	}
	
	/**
	 * PCS Change 이벤트를 전파합니다.<br>
	 * @param property 이벤트 명
	 * @param oldValue 이전 값
	 * @param newValue 변경 값
	 */
	public void firePropertyChange(final String property, final Object oldValue, final Object newValue) {
		// Does nothing until the delegate is set.
		if (pcsDelegate != null) {
			pcsDelegate.firePropertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
		}
	}
	
	/**
	 * 작업 중인 내용의 Dirty 를 리셋합니다.<br>
	 */
	public void resetDirty() {
		if (inputComposite != null) {
			// Records the current text and memo as saved and clears the new flag; nothing happens
			// without an input pane.
			objectModel.setNew(false);
			
			objectModel.setMemo(getMemo());
			objectModel.setText(getText());

			// In a workspace, the result hash codes are snapshotted too, as the baseline isDirty
			// compares against.
			if (wkspComposite.isWorkspace()) {
				List<Integer> resultHashList = null;
				List          resultList     = getResultDataForWkspFile();
				
				if (resultList != null && resultList.size() > 0) {
					resultHashList = new ArrayList<Integer>();
					
					Iterator iter = resultList.iterator();
					while (iter.hasNext()) {
						Object resultModel = iter.next();
						
						resultHashList.add(resultModel.hashCode());
					}
				}
				
				objectModel.setResultHashList(resultHashList);
			}
			
			// The input pane clears its own dirty state last.
			inputComposite.resetDirty();
		}		
	}
	
	/**
	 * Workspace Item의 변경 여부를 체크합니다.<br>
	 * @return 변경 여부
	 * @see org.eclipse.ui.ISaveablePart#isDirty()
	 */
	public boolean isDirty() {
		boolean isDirty = false;
		
		// First test: the memo differs from the saved memo.
		if (Utils.compareTo(objectModel.getMemo(), getMemo()) != 0) {
			isDirty = true;
		}
		
		// Workspace only: dirty when sizes differ, when one list is null, or when any current hash
		// is missing from the saved ones. E.g. saved [h1, h2] against current [h1, h3] is dirty.
		if (isDirty == false && wkspComposite.isWorkspace()) {
			List<Integer> resultHashList = objectModel.getResultHashList();
			List          resultList     = getResultDataForWkspFile();

			if (resultHashList != null && resultList != null && 
					resultHashList.size() == resultList.size()) {
				for (int i = 0; i < resultList.size(); i++) {
					Object resultModel = resultList.get(i);
					int resultHash = resultModel.hashCode();
					if (!resultHashList.contains(resultHash)) {
						isDirty = true;
						break;
					}
				}
			} else if (resultHashList != null || resultList != null) {
				// Exactly one side null, or both present with different sizes.
				isDirty = true;
			}
		}

		// Also dirty when the model is new or the input pane reports changes; always false without
		// an input pane.
		return inputComposite != null ? (isDirty || objectModel.isNew() || inputComposite.isDirty()) : false;
	}
	
	/**
	 * Workspace Item의 수행 여부를 체크합니다.<br>
	 * @return 수행 여부
	 */
	public boolean isRunning() {
		return objectModel.isRunning();
	}
	
	/**
	 * Cancel 요청을 처리합니다.<br>
	 * @see org.zendarex.develop.plugin.swt.listeners.ICancelablePart2#doCancel()
	 */
	public void doCancel() {
		// Running is cleared straight after the cancel request, without waiting for the action
		// thread's finally block.
		if(objectModel.isRunning()) {
			cancel(false);
			
			objectModel.setRunning(false);
		}
	}
	
	/**
	 * Cancel on Close 체크 로직<br>
	 * @see org.zendarex.develop.plugin.swt.listeners.ICancelablePart2#isCancelOnCloseNeeded()
	 */
	public boolean isCancelOnCloseNeeded() {
		return isRunning();
	}
	
	/**
	 * Cancel Prompt 메시지<br>
	 * @see org.zendarex.develop.plugin.swt.listeners.ICancelablePart2#promptToCancelOnClose()
	 */
	public boolean promptToCancelOnClose() {
		boolean rtn = true;
		// Asks only while running; otherwise returns true and lets the close proceed.
		if(objectModel.isRunning()) {
			rtn = MessageDialog.openConfirm(getShell(),
					NLS_Constants.DIALOG_Confirm,
					NLS_Constants.MESSAGE_SQL_running_CancelSQL);
		}
		return rtn;	
	}
	
    /**
     * 입력 SQL 을 파일로 저장하거나 Workspace 를 저장하는 메서드<br>
     * @param monitor    Progress Monitor
     * @param isSaveAs   Save As 여부
     * @param title      파일 명
     * @see org.eclipse.ui.ISaveablePart#doSave(org.eclipse.core.runtime.IProgressMonitor)
     */
	public void doSave(IProgressMonitor monitor, boolean isSaveAs, String title) {
		// Outside a workspace, the input SQL is saved as a text file; inside one, the owner saves
		// the whole workspace instead.
		if (!wkspComposite.isWorkspace()) {
			String sql      = getText();

			String filePath = objectModel.getFilePath();
			if (filePath == null || filePath.length() == 0) {
				// A tab with no file path always gets the dialog in saveTextToFile, so Save As is
				// turned off here.
				isSaveAs = false;
			}
			
			String fileName = (title != null ? title : objectModel.getTitle());
			filePath = saveTextToFile(sql, filePath, fileName, new String[] {"*.sql", "*.txt", "*.ddl", "*.*"}, isSaveAs);
			
        	// On success the file name becomes the title and the dirty state is reset; a cancelled
        	// or failed save marks the monitor cancelled.
        	if (filePath != null) {
        		title = new File(filePath).getName();
        		
        		objectModel.setFilePath(filePath);
        		objectModel.setTitle(title);
        		
        		resetDirty();
        	} else {
        		monitor.setCanceled(true);
        	}
    	} else {
    		wkspComposite.saveWorkspace();
    	}
	}
	
	/**
	 * 입력 영역을 저장하는 메서드<br>
	 * @param monitor Progress Monitor
	 * @see org.eclipse.ui.ISaveablePart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor) {
		// Plain save: not Save As, title taken from the model.
		doSave(monitor, false, null);
	}
	
	/**
	 * 다른 이름으로 저장 메서드<br>
	 * @see org.eclipse.ui.ISaveablePart#doSaveAs()
	 */
	public void doSaveAs() {
		
	}
	
	/**
	 * 다른 이름으로 저장을 허용하는지 여부를 판단합니다.<br>
	 * @return 허용 여부
	 * @see org.eclipse.ui.ISaveablePart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}
	
	/**
	 * Save on close 여부를 판단한다.<br>
	 * @return Save on close 여부
	 * @see org.eclipse.ui.ISaveablePart2#isSaveOnCloseNeeded()
	 */
	public boolean isSaveOnCloseNeeded() {
		// Save on close is needed only while running or dirty.
		if (!isRunning() && !isDirty()) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Save 가 필요한 경우 처리 메서드<br>
	 * @see org.eclipse.ui.ISaveablePart2#promptToSaveOnClose()
	 */
	public int promptToSaveOnClose() {
		int rtn = ISaveablePart2.YES;
		// A clean tab answers YES without asking. For a dirty tab, SWT.NO maps to NO, SWT.CANCEL
		// to CANCEL, and any other answer to YES.
		if (isDirty()) {
			switch(MessageDialog.openConfirmWithCancel(getShell(),
		               NLS_Constants.DIALOG_Save_Resource,
		               NLS_Constants.MESSAGE_SaveFile_HasBeenModified)) {
				case SWT.NO:
					rtn = ISaveablePart2.NO;
					break;
				case SWT.CANCEL:
					rtn = ISaveablePart2.CANCEL;
					break;
				default:
					break;
			}
		}
		
		return rtn;
	}
}
