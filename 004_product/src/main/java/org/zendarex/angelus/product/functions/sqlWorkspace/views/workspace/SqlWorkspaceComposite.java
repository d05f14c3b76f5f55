/*
 * Runs one SQL workspace editor: a vertical sash splits an SQL input area from a lower area, which
 * is split again into a memo pane (first child) and result tabs (second child). Toolbar commands
 * become SQL runs, per-database EXPLAINs, exports and saves. Run and explain commands validate the
 * parsed SQL, configure a fresh action and start it through ThreadDispatcher, and the action
 * reports back through receive. While a worker runs, the model's toolbar-enabled flag is true and
 * currentAction holds the action, so cancelStatement can reach it. Many UI states are mirrored
 * into WorkspaceModel fields for applyWorkspaceModel, and dirtiness is judged against the snapshot
 * that resetDirty stores.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.zendarex.angelus.explain.model.IExplainSqlResult;
import org.zendarex.angelus.product.Activator;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.common.views.ConnectionViewSubComposite;
import org.zendarex.angelus.product.connections.actions.OpenSqlRunnerAction;
import org.zendarex.angelus.product.connections.models.ConnectionHistoryInfoDB2;
import org.zendarex.angelus.product.connections.views.ConnectionView;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.DB2ConnectionInfo;
import org.zendarex.angelus.product.core.info.MariaDbConnectionInfo;
import org.zendarex.angelus.product.core.info.MySQLConnectionInfo;
import org.zendarex.angelus.product.core.info.OracleConnectionInfo;
import org.zendarex.angelus.product.functions.actions.ObjectGeneralDelegator;
import org.zendarex.angelus.product.functions.objectBrowser.dialog.ObjectResultDialog;
import org.zendarex.angelus.product.functions.sqlWorkspace.csvExport.CsvExportDialog;
import org.zendarex.angelus.product.functions.sqlWorkspace.csvExport.FileWriteOptions;
import org.zendarex.angelus.product.functions.sqlWorkspace.csvExport.SqlExportTask;
import org.zendarex.angelus.product.functions.sqlWorkspace.model.ConnectionModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.model.WorkspaceModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.model.DocumentSection;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.IExplainSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.SimpleExplainExecuteAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2.ExplainEvaluateIndexesSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2.ExplainExecuteActionDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2.ExplainSqlActionDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mariadb.ExplainExecuteActionMARIADB;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mysql.ExplainExecuteActionMYSQL;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.oracle.ExplainExecuteActionORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.postgres.ExplainExecuteActionPOSTGRES;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.tibero.ExplainExecuteActionTIBERO;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.ExplainResultModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.db2.ExplainResultModelDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.mariadb.ExplainResultModelMARIADB;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.mysql.ExplainResultModelMYSQL;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.oracle.ExplainResultModelORACLE;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.postgres.ExplainResultModelPOSTGRES;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.AbstractQueryViewSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.IRunnerSqlAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.SqlExecuteAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.SqlRunAction;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.execution.InsertScriptJob;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.execution.RunStatsDialog;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.models.ResultTraceModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.models.RunnerSqlState;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.result.SqlResultPanel;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.WorkspaceTabComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.dialogs.WarningDialog;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.input.InputComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.results.AllResultTextComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.workspace.results.SqlResultTabs;
import org.zendarex.angelus.product.functions.sub.ExcelExporter;
import org.zendarex.angelus.product.functions.sub.ResultSnapshot;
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
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
 * SQLWorkspace エディタのComposite
 */
public class SqlWorkspaceComposite extends Composite implements ISqlActionTarget, ICancelablePart2, IModifyCheck, ISaveablePart2 {
    /**
     * Holds the connection key, the running flag and the UI flags that the setters below mirror.
     * The constructor creates one bound to this composite. applyWorkspaceModel swaps in another
     * instance, while replaceWorkspaceModel copies settings into the current one.
     */
    WorkspaceModel workspaceModel;
    /** メインSashFormの重み退避用（入力エリアとResultエリア） */
    private int[] savedMainWeights          = null;
    /** メインSashForm */
    SashForm mainSash;
    /** 入力エリア */
    private InputComposite inputComposite;
    /** Resultエリア */
    private SqlResultTabs resultPanel;
    /** Resultエリアの最大化・復帰用 */
    private int[] savedResultWeights        = null;
    /** メモエリア、ResultエリアのSashForm */
    private SashForm resultSash;
    /** メモエリア */
    private StyledText memoText;
    /** SQL実行アクション */
    private SqlExecuteAction sqlExecuteAction            = null;
    /** DB2専用EXPLAINアクション */
    private ExplainExecuteActionDB2 db2ExplainAction     = null;
    /** ORACLE専用EXPLAINアクション */
    private ExplainExecuteActionORACLE oracleExplainAction = null;
    /**
     * Kept between runs, like the MySQL and PostgreSQL fields below, so an appended explain can go
     * on from the previous action's execute number instead of restarting at 0.
     */
    private ExplainExecuteActionMARIADB mariaDbExplainAction = null;
    private ExplainExecuteActionMYSQL mysqlExplainAction = null;
    private ExplainExecuteActionPOSTGRES postgresExplainAction = null;
    /** TIBERO専用EXPLAINアクション */
    private ExplainExecuteActionTIBERO tiberoExplainAction = null;
    /** 単純EXPLAINアクション */
    private SimpleExplainExecuteAction simpleExplainAction = null;
    /** 現在のアクション */
    private ICancelable currentAction            = null;
    /** CSVエクスポートダイアログ */
    private CsvExportDialog csvExportDialog = null;
    /**
     * Another workspace composite that receives renamed result tabs, new SQL notes and
     * source-backed saves. showResultTab, runSqlJob, resetDirty, isDirty and saveToFile use it
     * without a null check, so setOutputTarget must run before any of them.
     */
    private SQLWorkspaceComposite outputTarget  = null;
    /** イベント通知ツール */
    private PropertyChangeSupport propertyChangeSupport = null;

    /**
     * Builds the layout in a fixed order: the input area is created before the result area, so
     * they become the first and second children of mainSash, and every weight array below is
     * indexed that way.
     */
    public SqlWorkspaceComposite(Composite parent, int style) {
        super(parent, style);
        workspaceModel = new WorkspaceModel(this);
        GridLayout gridLayout = new GridLayout(1, false);

        gridLayout.horizontalSpacing = 0;
        gridLayout.marginBottom = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginTop = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 0;
        setLayout(gridLayout);

        mainSash = new SashForm(this, SWT.VERTICAL|SWT.SMOOTH);

        GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        mainSash.setLayoutData(gd);

        createInputArea(mainSash);

        createResultArea(mainSash);

        // A second weight of 0 collapses the result area; the run paths later test
        // getWeights()[1]==0 to decide whether to open it to 40/60.
        mainSash.setWeights(new int[] { 100, 0});
        mainSash.setSashWidth(4);
        // On activation the composite fires PROP_SQLWORKSPACE_ACTIVATED through firePromptChange,
        // which does nothing until setPropertyChangeSupport has supplied a support object; the
        // print to standard output is only a trace line.
        addListener(SWT.Activate, new Listener() {
            public void handleEvent(Event event) {
                SqlWorkspaceComposite.this.firePromptChange("PROP_SQLWORKSPACE_ACTIVATED", null, null);
                System.out.println("Activate ObjectComposite");
            }
        });
    }

    /**
     * 入力エリアのUI作成
     * @param parent 親Composite
     */
    private void createInputArea(Composite parent) {
        inputComposite = new InputComposite(parent, 0);
        inputComposite.setObjectComposite(this);
    }

    /**
     * Resultエリアのコンポーネント作成
     * @param parent 親Composite
     */
    private void createResultArea(Composite parent) {
        // The wrapper has a one-column layout with no margins, so resultSash fills the whole lower
        // pane of mainSash.
        Composite bottomComposite = new Composite(parent, 0);
        GridLayout gdl = new GridLayout(1, false);
        gdl.horizontalSpacing = 0;
        gdl.verticalSpacing = 0;
        gdl.marginTop = 0;
        gdl.marginBottom = 0;
        gdl.marginLeft = 0;
        gdl.marginRight = 0;
        gdl.marginHeight = 0;
        gdl.marginWidth = 0;
        bottomComposite.setLayout(gdl);
        bottomComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        // The memo pane must be created before the result tabs: resultSash weights are read memo
        // first, results second by receive, updateLayoutWeights, setResultPanelVisible and
        // openTraceOrExplainResults.
        resultSash = new SashForm(bottomComposite, SWT.HORIZONTAL | SWT.SMOOTH);
        resultSash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        // A sash width of 0 hides the divider while one side is collapsed; it is widened to 4 only
        // where both sides are shown at 30/70.
        resultSash.setSashWidth(0);

        createMemoArea(resultSash);

        resultPanel = new SqlResultTabs(resultSash, 0);
        resultPanel.setWorkspace(this);

        // Starts with the memo collapsed and the result tabs taking the full width.
        resultSash.setWeights(new int[] { 0, 100 });
        resultSash.setSashWidth(0);
    }

    /**
     * メモエリアのUI作成
     * @param parent 親Composite
     */
    private void createMemoArea(final Composite parent) {
        // The memo pane is a two-column grid: an icon and a label share the first row, and an
        // SQL-highlighting text viewer spans both columns below them.
        Composite composite = new Composite(parent, 0);
        GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
        composite.setLayoutData(gridData);

        GridLayout gl = new GridLayout(2, false);
        gl.horizontalSpacing = 0;
        gl.verticalSpacing = 0;
        gl.marginTop = 0;
        gl.marginBottom = 0;
        gl.marginLeft = 0;
        gl.marginRight = 0;
        // marginHeight 5 is the only non-zero margin, leaving a small gap above the icon row and
        // below the editor.
        gl.marginHeight = 5;
        gl.marginWidth = 0;
        composite.setLayout(gl);

        Label lblNotes = new Label(composite, SWT.NONE);
        gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        gridData.horizontalIndent = 10;
        lblNotes.setLayoutData(gridData);
        lblNotes.setImage(ImageFactory.getInstance().getImage("icons/angelus/Workspace/showComment.png"));
        Label lblMemo = new Label(composite, SWT.NONE);
        gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        gridData.horizontalIndent = 5;
        lblMemo.setLayoutData(gridData);
        lblMemo.setText(Messages2.memoLabel);
        ResourceFactory.applyFont(lblMemo, "BASE_TEXT_FONT");

        // The same empty scheme array goes to both the partitioner and the syntax configuration,
        // so the memo gets SQL highlighting with no schema list.
        String[] availableSchemes = new String[0];
        InputTextViewer inputTextViewer = new InputTextViewer(composite, 2816);
        FastPartitioner inputPartitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(), availableSchemes);
        inputTextViewer.setCongigure(new SQLSyntaxConfiguration(availableSchemes));
        inputTextViewer.setDocumentPartitioner(inputPartitioner);
        GridData gdSql = new GridData(SWT.FILL, SWT.FILL, true, true);
        gdSql.horizontalSpan = 2;
        inputTextViewer.setLayoutData(gdSql);

        // Only the viewer's StyledText is kept; getMemoText, setMemoText and the dirty checks all
        // work on it.
        memoText = inputTextViewer.getStyledText();
        memoText.setMargins(5, 0, 5, 0);

        ResourceFactory.applyInputColor(memoText);
        ResourceFactory.applyFont(memoText, "BASE_INPUT_TEXT_FONT");
        // Each memo edit fires PROP_DIRTY through the shared property change support, with the
        // anonymous listener as the event source rather than this composite. The support object
        // comes from setPropertyChangeSupport, which has to run before the memo is edited.
        memoText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                SqlWorkspaceComposite.this.propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(this, "PROP_DIRTY", null, null));
            }
        });
    }

    public void setOutputTarget(SQLWorkspaceComposite outputTarget) {
        this.outputTarget = outputTarget;
    }

    public SQLWorkspaceComposite getOutputTarget() {
        return outputTarget;
    }

    /**
     * コネクションをチェンジ
     */
    public void changeConnection(String connectionKey) {
        // The key goes to the model, which later runs read, and to the input area. The input
        // StyledText is then stored under COMPARE_OBJECT_KEY in this composite's data.
        workspaceModel.setConnectionKey(connectionKey);
        inputComposite.setConnectionKey(connectionKey);
        setData("COMPARE_OBJECT_KEY", inputComposite.getStyledText());
    }

    public void setPropertyChangeSupport(PropertyChangeSupport pcs) {
        // One support object is shared by this composite, the input area and the result tabs, so a
        // listener registered on it sees events from all three.
        propertyChangeSupport = pcs;
        inputComposite.setPcsDelegate(propertyChangeSupport);
        resultPanel.setChangeSupport(propertyChangeSupport);
    }

    /**
     * タブと状態を同期する
     * @param model
     */
    public void applyWorkspaceModel(WorkspaceModel model) {
        // The model reference is replaced first, so every setter below writes its flag back into
        // the new model. Each flag is read from the field its setter stores to: isModified for the
        // parameter pane, isSaved for the outline, isReadOnly for the highlight marker,
        // isAutoCommit for block selection, isBusy for append mode, isLocked for automatic results
        // and isEnabled for the saved flag. Change both sides of a pair together. An empty display
        // name leaves the current memo in place.
        this.workspaceModel = model;
        this.setInputText(model.getFileName());
        this.setMemoText(model.getDisplayName());
        this.setParamMarkVisible(model.isModified());
        this.setSqlOutlineVisible(model.isSaved());
        this.setHighlightMarker(model.isReadOnly());
        this.setBlockSelection(model.isAutoCommit());
        this.setAppendResultFlag(model.isBusy());
        this.setResultAutoFlag(model.isLocked());
        this.setSavedFlag(model.isEnabled());
    }

    /**
     * Re-applies the memo split from the model's printable flag, which setResultPanelVisible
     * stores. When it is set the memo gets the full width (100/0), otherwise the result tabs do
     * (0/100). The divider stays hidden either way, and nothing happens without a model.
     */
    public void updateLayoutWeights() {
        if (workspaceModel!=null) {
            if (workspaceModel.isPrintable()) {
                resultSash.setWeights(new int[] { 100, 0 });
                resultSash.setSashWidth(0);
            }
            else {
                resultSash.setWeights(new int[] { 0, 100 });
                resultSash.setSashWidth(0);
            }
        }
    }

    /**
     * CSVダイアログ表示
     */
    public void openCsvDialog() {
        // The dialog is kept in a field, not a local, so cancelStatement can cancel an export
        // started from it. It gets the whole input text, the input delimiter and the connection
        // key, and the KEY_CSV_DELIMITER option is passed as its text qualifier.
        if (inputComposite != null) {
            csvExportDialog = new CsvExportDialog(getShell());
            csvExportDialog.setSql(inputComposite.getText());
            csvExportDialog.setDelimiter(inputComposite.getDelimiter());
            csvExportDialog.setConnectionName(workspaceModel.getConnectionKey());
            String delimiter = (String) OptionManager.getInstance().getOption("KEY_CSV_DELIMITER");
            csvExportDialog.setTextQualifier(delimiter);
            csvExportDialog.open();
        }
    }

    /**
     * Checks the connection, not the SQL. A null model key shows the not-selected message, and a
     * set key whose connection is unavailable shows the not-available message. At most one dialog
     * appears, because the second test needs a non-null key.
     */
    private boolean checkSqlPresent() {
        boolean success = true;
        String connectionKey = workspaceModel.getModelConnectionKey();
        // 接続情報チェック
        if (connectionKey==null) {
            MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages2.informationTitle, Messages2.connectionNotSelected);
            success = false;
        }
        if (connectionKey!=null && !workspaceModel.isConnectionAvailable()) {
            MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages2.informationTitle, Messages2.connectionNotAvailable);
            success = false;
        }
        return success;
    }

    /**
     * The run paths use this non-strict form, where any parameterised statement opens the
     * parameter pane; the explain paths call validateReconstruct with strictIBatis true.
     */
    private boolean checkSqlReconstruct(SQLReconstruct sqlRecon) {
        return validateReconstruct(sqlRecon, false);
    }

    /**
     * All three checks run even after one fails, so an iBatis parse error can be followed by the
     * character confirmation and the parameter pane. Success needs no parse error, either a true
     * result from hasNoHalfWidthChars or the user's confirmation, and a passing parameter check.
     * strictIBatis limits that check to iBatis statements.
     */
    private boolean validateReconstruct(SQLReconstruct sqlRecon, boolean strictIBatis) {
        boolean success = true;
        // パースエラーチェック
        if (sqlRecon.isIBatisParsingError()) {
            MessageDialog.openError(Display.getDefault().getActiveShell(), Messages2.errorTitle,
                    Messages2.iBatisParseError + "\r\n" + Messages2.iBatisParseErrorDetail);
            success = false;
        }
        // 半角文字チェック
        if (!hasNoHalfWidthChars(sqlRecon) && !MessageDialog.openConfirm(Display.getDefault().getActiveShell()
                , Messages2.confirmTitle, Messages2.confirmInvalidCharacters)) {
            success = false;
        }
        // checkParamMarks may open the parameter pane and return false, so the first run of a
        // parameterised statement stops here and the user fills in values before running again.
        if (!checkParamMarks(sqlRecon, strictIBatis)) {
            success = false;
        }
        return success;
    }

    /**
     * Reads the fetch size typed in the input area. Null, empty, ALL or text that is not an
     * integer all give 0, so "500" gives 500 and "5O0" gives 0. A negative number is parsed and
     * passed on unchanged.
     */
    private int getFetchSize() {
        int fetchSize = 0;
        String wkFetchSize = inputComposite.getFetchSize();
        // フェッチサイズ解析
        if (wkFetchSize!=null && wkFetchSize.length() > 0 && !wkFetchSize.equals("ALL")) {
            try {
                fetchSize = Integer.parseInt(wkFetchSize);
            } catch (NumberFormatException nfe) {
                fetchSize = 0;
            }
        }
        return fetchSize;
    }

    /**
     * Falls back to 300 both when the option is unset and when it does not parse, so "abc" also
     * gives 300. The value becomes the action's next fetch size.
     */
    private int getCatalogFetchCount() {
        // 次回フェッチ件数（未設定時は300）
        String strCatTmpCnt = (String) OptionManager.getInstance().getOption("KEY_CATALOG_FETCH_CNT");
        int intCatTmpCnt = 300;
        if (strCatTmpCnt != null) {
            try {
                intCatTmpCnt = Integer.parseInt(strCatTmpCnt);
            } catch (NumberFormatException nfe) {
                intCatTmpCnt = 300;
            }
        }
        return intCatTmpCnt;
    }

    /**
     * Runs the editor's SQL. After the connection and empty-input checks it stores a style-range
     * snapshot and passes the reconstruct that the input area builds for isAllExecute to
     * executeReconstruct.
     */
    public void executeAll(boolean isAllExecute, boolean isAppendResult, boolean isExecuteTrace) {
        if (inputComposite != null) {
            // 接続チェック
            if (!checkSqlPresent()) {
                return;
            }
            if (inputComposite.isEmpty()) {
                MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages2.informationTitle, Messages2.noSqlInput);
                return;
            }
            // 実行Rangeを保持する
            StyledText styledText = inputComposite.getStyledText();
            // The cloned array is stored under STYLEDTEXT_RANGE, so the snapshot is a separate
            // array from the one the editor returned.
            styledText.setData("STYLEDTEXT_RANGE", styledText.getStyleRanges().clone());
            // Sql実行
            executeReconstruct(isAllExecute, isAppendResult, isExecuteTrace, inputComposite.getSqlRecon(isAllExecute));
        }
    }

    /**
     *
     * @param isAllExecute 全実行フラグ
     * @param isAppendResult 結果の追記 true:Append false:新規
     * @param isTraceSql ExecuteTrace trace=true
     * @param sqlText 入力SQL NOT NULL
     */
    public void executeText(boolean isAllExecute, boolean isAppendResult, boolean isTraceSql, String sqlText) {
        // 接続チェック
        if (!checkSqlPresent()) {
            return;
        }
        // Unlike executeAll, the SQL comes from the caller and is not checked for emptiness, and
        // no style snapshot is stored; only the statement delimiter is taken from the input area.
        SQLReconstruct sqlRecon = new SQLReconstruct(sqlText, inputComposite.getDelimiter());
        executeReconstruct(isAllExecute, isAppendResult, isTraceSql, sqlRecon);
    }

    /**
     * Shared run path for executeAll and executeText. It validates the reconstruct, asks before
     * going on when memory is low and clears search highlighting. It then configures a fresh
     * SqlExecuteAction from the connection model and the editor and starts it on a worker thread.
     * The method returns at once, and results arrive later through receive.
     */
    private void executeReconstruct(boolean isAllExecute, boolean isAppendResult, boolean isTraceSql, SQLReconstruct sqlRecon) {
        if (inputComposite != null) {
            if (!checkSqlReconstruct(sqlRecon)) {
                return;
            }
            // メモリ不足チェック
            int percent = WorkbenchManager.getInstance().checkMemoryUsage();
            // The dialog shows Runtime.totalMemory in whole megabytes by integer division, so
            // 536870912 bytes reads 512MB and 536870911 bytes reads 511MB. The percent shown is
            // the value just tested, for example 7%. Declining returns without running.
            if (percent < 10) {
                long maxMemory = Runtime.getRuntime().totalMemory();
                boolean bool = MessageDialog.openConfirm(Display.getDefault().getActiveShell()
                        , Messages2.confirmTitle, Messages2.lowMemoryWarning
                        , Messages2.totalMemoryLabel + maxMemory/1024/1024 + "MB" + "\n"
                        + Messages2.freeMemoryLabel + percent + "%" + "\n"
                        + Messages2.lowMemoryContinue, true);
                if (!bool) {
                    return;
                }
            }
            // 検索置換の背景色リセット
            inputComposite.setSqlBackground(null, null, 0, false);
            // SQL実行
            ConnectionModel connModel = workspaceModel.getConnection();
            if (connModel != null) {
                // An explicit append request wins; otherwise the input area's append toggle
                // decides, so passing false does not force a new result set.
                isAppendResult = isAppendResult?isAppendResult:isAppendResult();
                // The action starts numbering from the current count of results in the tabs, or
                // from 0 when there is no result panel.
                sqlExecuteAction = new SqlExecuteAction(resultPanel!=null?resultPanel.getResultCount():0);
                sqlExecuteAction.setIsolationLevel(connModel.getIsolationLevel());
                sqlExecuteAction.setAppendResult(isAppendResult);
                sqlExecuteAction.setIsAllExecute(isAllExecute);
                sqlExecuteAction.setRunWithTrace(isTraceSql);
                sqlExecuteAction.setParamMarkList(inputComposite.getParamMarkInfoList());
                sqlExecuteAction.setReconstruct(sqlRecon);
                sqlExecuteAction.setHistorySql(sqlRecon.getHistorySql());
                sqlExecuteAction.setFetchSize(getFetchSize());
                sqlExecuteAction.setNextFetchSize(getCatalogFetchCount());
                sqlExecuteAction.setConnectionKey(workspaceModel.getConnectionKey());
                // Commit behaviour follows the connection mode: the read-only mode sets per-SQL
                // commit, the normal mode sets commit after all statements, and the shared mode
                // sets no commit.
                sqlExecuteAction.setCommitPerSQL(connModel.isModeReadOnly());
                sqlExecuteAction.setCommitPerALL(connModel.isModeNormal());
                sqlExecuteAction.setNoneCommit(connModel.isModeShared());
                sqlExecuteAction.setConnId(connModel.getConnectionKey());
                // setTarget(this) makes the action deliver its results to receive.
                sqlExecuteAction.setTarget(this);
                try {
                    // The running flag is raised and currentAction is published inside the worker,
                    // and finally clears both even when run throws, so isRunning and
                    // cancelStatement see the action only while it runs. Because the start is
                    // asynchronous, a cancel issued before the worker begins finds currentAction
                    // null and returns.
                    ThreadDispatcher.async(new Runnable() {
                        public void run() {
                            try {
                                workspaceModel.setToolbarEnabled(true);
                                currentAction = sqlExecuteAction;
                                sqlExecuteAction.run();
                            } finally {
                                workspaceModel.setToolbarEnabled(false);
                                currentAction = null;
                            }
                        }
                    }, "Execute SQL");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            //SashFormは初期値が0
            if (mainSash.getWeights()!=null && mainSash.getWeights().length>1 &&
                    mainSash.getWeights()[1]==0) {
                // Opens the result area to 40/60 only while its weight is still 0, so a split the
                // user has chosen is kept. This happens right after dispatch, before any result
                // arrives, and even when no connection model was found.
                mainSash.setWeights(new int[] { 40, 60 });
            }
        }
    }

    /**
     * Explain実行（DB Type毎）
     */
    public void executeTextWithFlags(boolean isAllExecute, boolean isAppendResult) {
        // Runs the per-database explain on the editor's SQL through executeByDbType. Emptiness is
        // tested on the raw text, so input made only of spaces passes this check.
        if (inputComposite != null) {
            // 接続チェック
            if (!checkSqlPresent()) {
                return;
            }
            String inputString = inputComposite.getText();
            if (inputString == null || inputString.length() == 0) {
                MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages2.informationTitle, Messages2.noSqlInput);
                return;
            }
            // 実行Rangeを保持する
            StyledText styledText = inputComposite.getStyledText();
            styledText.setData("STYLEDTEXT_RANGE", styledText.getStyleRanges().clone());
            // SQL実行
            executeByDbType(isAllExecute, isAppendResult, inputComposite.getSqlRecon(isAllExecute));
        }
    }

    public void explainText(boolean isAllExecute, boolean isAppendResult, String sqlText) {
            // 接続チェック
            if (!checkSqlPresent()) {
                return;
            }
            // Explains caller-supplied text split with the editor's delimiter, with no empty-input
            // check and no style snapshot.
            SQLReconstruct sqlRecon = new SQLReconstruct(sqlText, inputComposite.getDelimiter());
            // SQL実行
            executeByDbType(isAllExecute, isAppendResult, sqlRecon);
    }

    /**
     * Validates in strict iBatis mode, repeats the low-memory confirmation and clears search
     * highlighting. It then looks up the connection info and model and dispatches on getKindOfDB.
     * Kinds other than 1, 3, 4, 5, 6 and 8 start nothing, but the result area still opens whenever
     * connection info exists.
     */
    public void executeByDbType(boolean isAllExecute, boolean isAppendResult, SQLReconstruct sqlRecon) {
        if (inputComposite != null) {
            if (!validateReconstruct(sqlRecon, true)) {
                return;
            }
            // メモリ不足チェック
            int percent = WorkbenchManager.getInstance().checkMemoryUsage();
            if (percent < 10) {
                long maxMemory = Runtime.getRuntime().totalMemory();
                boolean bool = MessageDialog.openConfirm(Display.getDefault().getActiveShell()
                        , Messages2.confirmTitle, Messages2.lowMemoryWarning
                        , Messages2.totalMemoryLabel + maxMemory/1024/1024 + "MB" + "\n"
                        + Messages2.freeMemoryLabel + percent + "%" + "\n"
                        + Messages2.lowMemoryContinue, true);
                if (!bool) {
                    return;
                }
            }
            // 検索置換の背景色リセット
            inputComposite.setSqlBackground(null, null, 0, false);
            // 接続情報・コネクションを取得
            CatalogConnectionBase connectionInfo = WorkbenchManager.getInstance().getConnectionInfo(workspaceModel.getConnectionKey());
            if (connectionInfo != null) {
                ConnectionModel connModel = workspaceModel.getConnection();
                if (connModel != null) {
                    // DBType毎にSql実行
                    switch (connectionInfo.getKindOfDB()) {
                    // These kind numbers are the same ones that openTraceOrExplainResults tests
                    // when matching loaded results to the connection.
                    case 1: // DB2
                        explainDb2(connectionInfo, connModel, sqlRecon, isAppendResult);
                        break;
                    case 3: // Oracle
                        // false means no XPlan; explainCurrent is the only caller that passes
                        // true.
                        explainOracle(connectionInfo, connModel, sqlRecon, isAppendResult, false);
                        break;
                    case 4: // MySQL
                        explainMySql(connectionInfo, connModel, sqlRecon, isAppendResult);
                        break;
                    case 5: // MariaDB
                        explainMariaDb(connectionInfo, connModel, sqlRecon, isAppendResult);
                        break;
                    case 6: // PostgreSQL
                        explainPostgres(connectionInfo, connModel, sqlRecon, isAppendResult);
                        break;
                    case 8: // Tibero
                        explainTibero(connectionInfo, connModel, sqlRecon, isAppendResult, false);
                        break;
                    }
                }
                //SashFormは初期値が0
                if (mainSash.getWeights()!=null && mainSash.getWeights().length>1 && mainSash.getWeights()[1]==0) {
                    mainSash.setWeights(new int[] { 40, 60 });
                }
            }
        }
    }

    /**
     * Explain Current SQL実行
     */
    public void explainCurrent(boolean isAllExecute, boolean isAppendResult) {
        // Limited to Oracle (kind 3) and Tibero (kind 8), each run with XPlan. Other kinds pass
        // every check and start nothing, though the result area still opens. Here the memory check
        // comes before the empty-input check, and validation comes after the style snapshot.
        if (inputComposite != null) {
            // 接続チェック
            if (!checkSqlPresent()) {
                return;
            }
            // メモリ不足チェック
            int percent = WorkbenchManager.getInstance().checkMemoryUsage();
            if (percent < 10) {
                long maxMemory = Runtime.getRuntime().totalMemory();
                boolean bool = MessageDialog.openConfirm(Display.getDefault().getActiveShell()
                        , Messages2.confirmTitle, Messages2.lowMemoryWarning
                        , Messages2.totalMemoryLabel + maxMemory/1024/1024 + "MB" + "\n"
                        + Messages2.freeMemoryLabel + percent + "%" + "\n"
                        + Messages2.lowMemoryContinue, true);
                if (!bool) {
                    return;
                }
            }
            String inputString = inputComposite.getText();
            if (inputString == null || inputString.length() == 0) {
                MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages2.informationTitle, Messages2.noSqlInput);
                return;
            }
            // 実行Rangeを保持する
            StyledText styledText = inputComposite.getStyledText();
            styledText.setData("STYLEDTEXT_RANGE", styledText.getStyleRanges().clone());
            SQLReconstruct sqlRecon = inputComposite.getSqlRecon(isAllExecute);
            if (!validateReconstruct(sqlRecon, true)) {
                return;
            }
            // 検索置換の背景色リセット
            inputComposite.setSqlBackground(null, null, 0, false);
            // 接続情報・コネクションを取得
            CatalogConnectionBase connectionInfo = WorkbenchManager.getInstance().getConnectionInfo(workspaceModel.getConnectionKey());
            if (connectionInfo != null) {
                ConnectionModel connModel = workspaceModel.getConnection();
                if (connModel != null) {
                    if (connectionInfo.getKindOfDB()==3) {
                        explainOracle(connectionInfo, connModel, sqlRecon, isAppendResult, true);
                    }
                    else if (connectionInfo.getKindOfDB()==8) {
                        explainTibero(connectionInfo, connModel, sqlRecon, isAppendResult, true);
                    }
                    //SashFormは初期値が0
                    if (mainSash.getWeights()!=null && mainSash.getWeights().length>1 && mainSash.getWeights()[1]==0) {
                        mainSash.setWeights(new int[] { 40, 60 });
                    }
                }
            }
        }
    }

    /**
     * Configures and starts a DB2 explain. Savepoints are allowed on z/OS from major version 10,
     * and otherwise from 9.5 or any major of 10 or more: 9.7 qualifies, 9.1 does not, and z/OS 9
     * does not. The connection history must be a ConnectionHistoryInfoDB2, because it is cast to
     * read the recommended-index option.
     */
    private void explainDb2(CatalogConnectionBase connectionInfo, ConnectionModel connModel,
            SQLReconstruct sqlRecon, boolean isAppendResult) {
        // 接続バージョンチェック(Save Point)
        boolean isUsableSavepoint = false;
        int majorVersion = connectionInfo.getConnectedMajorVersion();
        int minorVersion = connectionInfo.getConnectedMinorVersion();
        if (connectionInfo.isConnectedToZOS()) { // zOS
            if (majorVersion>=10) {
                isUsableSavepoint = true;
            }
        }
        else { // LUW
            if ((majorVersion==9 && minorVersion>=5)
                    || majorVersion>=10) {
                isUsableSavepoint = true;
            }
        }
        int runCount = 0;
        if (isAppendResult) {
            isAppendResult = true; // 結果追記(アクション再生成しない)
        }
        else {
            // Without an explicit append request the editor's append toggle decides, as in
            // executeReconstruct.
            isAppendResult = isAppendResult();
        }
        boolean isRecommendIndex = ((ConnectionHistoryInfoDB2) connectionInfo.getHistory()).isRecmdIndex();

        // When appending and a previous DB2 action exists, the new action starts from that
        // action's execute number, so numbering continues; otherwise it starts at 0. The new
        // action replaces the field, so the next append reads from this one.
        db2ExplainAction = new ExplainExecuteActionDB2(
                db2ExplainAction!=null && isAppendResult?db2ExplainAction.getExecuteNum():0);
        db2ExplainAction.setConnectionKey(workspaceModel.getConnectionKey());
        db2ExplainAction.setSqlReconstruct(sqlRecon);
        db2ExplainAction.setHistorySql(sqlRecon.getHistorySql());
        db2ExplainAction.setOptimizeLevel(connModel.getConnectionIdNumber());
        db2ExplainAction.setDynamic(true);
        db2ExplainAction.setRecommendedIndexUsed(isRecommendIndex);
        db2ExplainAction.setTarget(this);
        db2ExplainAction.setParamMarkList(inputComposite.getParamMarkInfoList());
        db2ExplainAction.setUsableSavepoint(isUsableSavepoint);
        db2ExplainAction.setConnId(connModel.getConnectionKey());
        db2ExplainAction.setAppendResult(isAppendResult); // 結果追記(New Thread)
        // Commit is requested in the read-only and normal modes but not in the shared mode.
        db2ExplainAction.setCommit(connModel.isModeReadOnly()||connModel.isModeNormal());
        try {
            ThreadDispatcher.async(new Runnable() {
                public void run() {
                    try {
                        workspaceModel.setToolbarEnabled(true);
                        currentAction = db2ExplainAction;
                        db2ExplainAction.run();
                    } finally {
                        workspaceModel.setToolbarEnabled(false);
                        currentAction = null;
                    }
                }
            }, "DB2 Explain");
            // 警告ダイアログ表示（非表示指定から1日経過した場合）
            if (connModel.isModeShared()) {
                // Checked right after dispatch, not after the explain ends. The warning appears
                // when no do-not-show time is stored, or when the stored time is non-negative and
                // at least 86,400,000 ms (24 hours) old. A time stored 25 hours ago shows it, one
                // stored 2 hours ago does not, and a negative value suppresses it.
                Long donotView = OptionManager.getInstance().getDoNotShowAgainTime("KEY_WARNING_EXPLAIN_ACTIVE_LOG");
                if (donotView==null || (donotView>=0 && (System.currentTimeMillis()-donotView)>=(86400l*1000))) {
                    WarningDialog.show(this.getShell(), Messages2.informationTitle, Messages2.explainActiveLogWarning);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Follows the explainDb2 pattern for Oracle. Savepoints need major version 9 or later, so 8
     * gives false and 19 gives true, and isExecuteXPlan goes straight to setWithXPlan.
     * setData(this) also hands this composite to the action.
     */
    private void explainOracle(CatalogConnectionBase connectionInfo, ConnectionModel connModel,
            SQLReconstruct sqlRecon, boolean isAppendResult, boolean isExecuteXPlan) {
        // 接続バージョンチェック(Save Point)
        boolean isUsableSavepoint = false;
        if (connectionInfo.getConnectedMajorVersion()>=9) {
            isUsableSavepoint = true;
        }
        if (isAppendResult) {
            isAppendResult = true; // 結果追記(アクション再生成しない)
        }
        else {
            isAppendResult = isAppendResult();
        }
        oracleExplainAction = new ExplainExecuteActionORACLE(
                oracleExplainAction!=null && isAppendResult?oracleExplainAction.getExecuteNum():0);
        oracleExplainAction.setConnectionKey(workspaceModel.getConnectionKey());
        oracleExplainAction.setSqlReconstruct(sqlRecon);
        oracleExplainAction.setHistorySql(sqlRecon.getHistorySql());
        oracleExplainAction.setData(this);
        oracleExplainAction.setDynamic(true);
        oracleExplainAction.setTarget(this);
        oracleExplainAction.setParamMarkList(inputComposite.getParamMarkInfoList());
        oracleExplainAction.setUsableSavepoint(isUsableSavepoint);
        oracleExplainAction.setConnId(connModel.getConnectionKey());
        oracleExplainAction.setAppendResult(isAppendResult); // 結果追記(New Thread)
        oracleExplainAction.setCommit(connModel.isModeReadOnly()||connModel.isModeNormal());
        oracleExplainAction.setWithXPlan(isExecuteXPlan);
        try {
            ThreadDispatcher.async(new Runnable() {
                public void run() {
                    try {
                        workspaceModel.setToolbarEnabled(true);
                        currentAction = oracleExplainAction;
                        oracleExplainAction.run();
                    } finally {
                        workspaceModel.setToolbarEnabled(false);
                        currentAction = null;
                    }
                }
            }, "Oracle Explain");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * ANALYZE use is enabled for 10.2 and later minors of major 10, so 10.2 and 10.6 qualify and
     * 10.1 does not. JSON output is passed as false. No savepoint or commit option is given,
     * unlike the DB2, Oracle and PostgreSQL helpers.
     */
    private void explainMariaDb(CatalogConnectionBase connectionInfo, ConnectionModel connModel,
               SQLReconstruct sqlRecon, boolean isAppendResult) {
        boolean isJSONSelected = false;
        boolean isUseAnalyze = false;
        // 接続バージョンチェック
        int majorVersion = connectionInfo.getConnectedMajorVersion();
        int minorVersion = connectionInfo.getConnectedMinorVersion();
        if (majorVersion == 10 && minorVersion >= 2) {
            isUseAnalyze = true;
        }
        else if (minorVersion > 10) {
            isUseAnalyze = true;
        }

        if (isAppendResult) {
            isAppendResult = true; // 結果追記(アクション再生成しない)
        }
        else {
            isAppendResult = isAppendResult();
        }
        mariaDbExplainAction = new ExplainExecuteActionMARIADB(
                mariaDbExplainAction!=null && isAppendResult?mariaDbExplainAction.getExecuteNum():0);
        mariaDbExplainAction.setConnectionKey(workspaceModel.getConnectionKey());
        mariaDbExplainAction.setSqlReconstruct(sqlRecon);
        mariaDbExplainAction.setHistorySql(sqlRecon.getHistorySql());
        mariaDbExplainAction.setData(this);
        mariaDbExplainAction.setDynamic(true);
        mariaDbExplainAction.setTarget(this);
        mariaDbExplainAction.setParamMarkList(inputComposite.getParamMarkInfoList());
        mariaDbExplainAction.setConnId(connModel.getConnectionKey());
        mariaDbExplainAction.setAppendResult(isAppendResult); // 結果追記(New Thread)
        mariaDbExplainAction.setJSonResult(isJSONSelected);
        mariaDbExplainAction.setUseAnalyze(isUseAnalyze);
        try {
            ThreadDispatcher.async(new Runnable() {
                public void run() {
                    try {
                        workspaceModel.setToolbarEnabled(true);
                        currentAction = mariaDbExplainAction;
                        mariaDbExplainAction.run();
                    } finally {
                        workspaceModel.setToolbarEnabled(false);
                        currentAction = null;
                    }
                }
            }, "MariaDB Explain");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * MySQL explain with JSON output passed as false and no savepoint or commit setting; the
     * append numbering rule is the same as for DB2.
     */
    private void explainMySql(CatalogConnectionBase connectionInfo, ConnectionModel connModel,
               SQLReconstruct sqlRecon, boolean isAppendResult) {
        boolean isJSONSelected = false;
        int majorVersion = connectionInfo.getConnectedMajorVersion();
        int minorVersion = connectionInfo.getConnectedMinorVersion();
        if (isAppendResult) {
            isAppendResult = true; // 結果追記(アクション再生成しない)
        }
        else {
            isAppendResult = isAppendResult();
        }
        mysqlExplainAction = new ExplainExecuteActionMYSQL(
                mysqlExplainAction!=null && isAppendResult?mysqlExplainAction.getExecuteNum():0);
        mysqlExplainAction.setConnectionKey(workspaceModel.getConnectionKey());
        mysqlExplainAction.setSqlReconstruct(sqlRecon);
        mysqlExplainAction.setHistorySql(sqlRecon.getHistorySql());
        mysqlExplainAction.setData(this);
        mysqlExplainAction.setDynamic(true);
        mysqlExplainAction.setTarget(this);
        mysqlExplainAction.setParamMarkList(inputComposite.getParamMarkInfoList());
        mysqlExplainAction.setConnId(connModel.getConnectionKey());
        mysqlExplainAction.setAppendResult(isAppendResult); // 結果追記(New Thread)
        mysqlExplainAction.setJSonResult(isJSONSelected);
        try {
            ThreadDispatcher.async(new Runnable() {
                public void run() {
                    try {
                        workspaceModel.setToolbarEnabled(true);
                        currentAction = mysqlExplainAction;
                        mysqlExplainAction.run();
                    } finally {
                        workspaceModel.setToolbarEnabled(false);
                        currentAction = null;
                    }
                }
            }, "MySQL Explain");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * PostgreSQL explain that passes true to setAnalyze on every call and, unlike the other
     * per-type helpers, sets the three commit flags from the connection mode exactly as
     * executeReconstruct does.
     */
    private void explainPostgres(CatalogConnectionBase connectionInfo, ConnectionModel connModel,
               SQLReconstruct sqlRecon, boolean isAppendResult) {
        boolean isAnalyzeSelected = true;
        int majorVersion = connectionInfo.getConnectedMajorVersion();
        int minorVersion = connectionInfo.getConnectedMinorVersion();
        if (isAppendResult) {
            isAppendResult = true; // 結果追記(アクション再生成しない)
        }
        else {
            isAppendResult = isAppendResult();
        }
        postgresExplainAction = new ExplainExecuteActionPOSTGRES(
                postgresExplainAction!=null && isAppendResult?postgresExplainAction.getExecuteNum():0);
        postgresExplainAction.setConnectionKey(workspaceModel.getConnectionKey());
        postgresExplainAction.setSqlReconstruct(sqlRecon);
        postgresExplainAction.setHistorySql(sqlRecon.getHistorySql());
        postgresExplainAction.setData(this);
        postgresExplainAction.setDynamic(true);
        postgresExplainAction.setTarget(this);
        postgresExplainAction.setParamMarkList(inputComposite.getParamMarkInfoList());
        postgresExplainAction.setConnId(connModel.getConnectionKey());
        postgresExplainAction.setAppendResult(isAppendResult); // 結果追記(New Thread)
        postgresExplainAction.setAnalyze(isAnalyzeSelected);
        postgresExplainAction.setCommitPerALL(connModel.isModeNormal());
        postgresExplainAction.setCommitPerSQL(connModel.isModeReadOnly());
        postgresExplainAction.setNoneCommit(connModel.isModeShared());
        try {
            ThreadDispatcher.async(new Runnable() {
                public void run() {
                    try {
                        workspaceModel.setToolbarEnabled(true);
                        currentAction = postgresExplainAction;
                        postgresExplainAction.run();
                    } finally {
                        workspaceModel.setToolbarEnabled(false);
                        currentAction = null;
                    }
                }
            }, "PostgreSQL Explain");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Tibero explain set up like explainOracle, except that savepoint use is true whatever the
     * server version; isExecuteXPlan again controls setWithXPlan.
     */
    private void explainTibero(CatalogConnectionBase connectionInfo, ConnectionModel connModel,
               SQLReconstruct sqlRecon, boolean isAppendResult, boolean isExecuteXPlan) {

        int runCount = 0;
        int majorVersion = connectionInfo.getConnectedMajorVersion();
        boolean isUsableSavepoint = true;
        if (isAppendResult) {
            isAppendResult = true; // 結果追記(アクション再生成しない)
        }
        else {
            isAppendResult = isAppendResult();
        }
        tiberoExplainAction = new ExplainExecuteActionTIBERO(
                tiberoExplainAction!=null && isAppendResult?tiberoExplainAction.getExecuteNum():0);
        tiberoExplainAction.setConnectionKey(workspaceModel.getConnectionKey());
        tiberoExplainAction.setSqlReconstruct(sqlRecon);
        tiberoExplainAction.setHistorySql(sqlRecon.getHistorySql());
        tiberoExplainAction.setData(this);
        tiberoExplainAction.setDynamic(true);
        tiberoExplainAction.setTarget(this);
        tiberoExplainAction.setParamMarkList(inputComposite.getParamMarkInfoList());
        tiberoExplainAction.setUsableSavepoint(isUsableSavepoint);
        tiberoExplainAction.setConnId(connModel.getConnectionKey());
        tiberoExplainAction.setAppendResult(isAppendResult); // 結果追記(New Thread)
        tiberoExplainAction.setCommit(connModel.isModeReadOnly()||connModel.isModeNormal());
        tiberoExplainAction.setWithXPlan(isExecuteXPlan);
        try {
            ThreadDispatcher.async(new Runnable() {
                public void run() {
                    try {
                        workspaceModel.setToolbarEnabled(true);
                        currentAction = tiberoExplainAction;
                        tiberoExplainAction.run();
                    } finally {
                        workspaceModel.setToolbarEnabled(false);
                        currentAction = null;
                    }
                }
            }, "Tibero Explain");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Starts a DB2 index-evaluation explain that reuses the original action's connection,
     * connection key and optimize level. It passes along the original explain timestamp, the
     * advise timestamp and the recommended index names. The result goes to receive like any other
     * run.
     */
    public void evaluateIndexes(final ExplainSqlActionDB2 originalAction, Timestamp originalTimestamp
            , String explainSql, Timestamp adviseTimestamp, List indexesNames) {
        final ExplainEvaluateIndexesSqlAction action = new ExplainEvaluateIndexesSqlAction();
        action.setConnection(originalAction.getConnection());
        action.setConnectionKey(originalAction.getConnectionKey());
        action.setExplainSQL(explainSql);
        action.setOptimizeLevel(originalAction.getOptimizeLevel());
        action.setExplainTimeStamp(originalTimestamp);
        action.setAdviseExplainTimeStamp(adviseTimestamp);
        action.setRecommendIndexesName(indexesNames);
        action.setData(this);
        action.setTarget(this);
        try {
            ThreadDispatcher.async(new Runnable() {
                public void run() {
                    try {
                        workspaceModel.setToolbarEnabled(true);
                        currentAction = action;
                        action.run();
                    } finally {
                        workspaceModel.setToolbarEnabled(false);
                    }
                }
            }, "EvaluateIndexesExplain");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * EXPLAIN実行（DB Type自動判定）
     */
    public void explainSelected(boolean isAllExecute, boolean isAppendResult) {
        // Simple explain on the editor's SQL, with the database handling chosen inside
        // explainReconstruct; emptiness is tested on the raw text, as in executeTextWithFlags.
        if (inputComposite != null) {
            // 接続チェック
            if (!checkSqlPresent()) {
                return;
            }
            String inputString = inputComposite.getText();
            if (inputString == null || inputString.length() == 0) {
                MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages2.informationTitle, Messages2.noSqlInput);
                return;
            }
            // 実行Rangeを保持する
            StyledText styledText = inputComposite.getStyledText();
            styledText.setData("STYLEDTEXT_RANGE", styledText.getStyleRanges().clone());
            SQLReconstruct sqlRecon = inputComposite.getSqlRecon(isAllExecute);
            // SQL実行
            explainReconstruct(isAllExecute, isAppendResult, sqlRecon);
        }
    }

    /**
     * Simple Explain実行
     * @param isAllExecute NOT USE
     * @param isAppendResult 結果の追記 true:Append false:新規
     * @param sqlText Explain実行対象SQL
     */
    public void explainSimple(boolean isAllExecute, boolean isAppendResult, String sqlText) {
        // 接続チェック
        if (!checkSqlPresent()) {
            return;
        }
        // SQL実行
        SQLReconstruct sqlRecon = new SQLReconstruct(sqlText, inputComposite.getDelimiter());
        // Parses the caller's SQL with the editor's delimiter and goes straight to
        // explainReconstruct, with no empty-input check and no style snapshot.
        explainReconstruct(isAllExecute, isAppendResult, sqlRecon);
    }

    /**
     * Shared path for the simple explain. It validates strictly, clears search highlighting and
     * sets savepoint use by connection class: DB2 follows explainDb2's version rule, Oracle is
     * always allowed, and other classes stay false. There is no low-memory check here. The result
     * area opens whenever validation passed, even without connection info.
     */
    public void explainReconstruct(boolean isAllExecute, boolean isAppendResult, SQLReconstruct sqlRecon) {
        if (inputComposite != null) {
            if (!validateReconstruct(sqlRecon, true)) {
                return;
            }
            // 検索置換の背景色リセット
            inputComposite.setSqlBackground(null, null, 0, false);
            // 接続情報・コネクションを取得
            CatalogConnectionBase connectionInfo = WorkbenchManager.getInstance().getConnectionInfo(workspaceModel.getConnectionKey());
            if (connectionInfo != null) {
                boolean isUsableSavepoint = false;
                int majorVertion = connectionInfo.getConnectedMajorVersion();
                int minorVertion = connectionInfo.getConnectedMinorVersion();
                ConnectionModel connModel = workspaceModel.getConnection();
                if (connModel != null) {
                    if (connectionInfo instanceof DB2ConnectionInfo) {
                        // 接続バージョンチェック(Save Point)
                        if (connectionInfo.isConnectedToZOS()) { // zOS
                            if (majorVertion >= 10) {
                                isUsableSavepoint = true;
                            }
                        } else { // LUW
                            if ((majorVertion == 9 && minorVertion >= 5)
                                            || majorVertion >= 10) {
                                isUsableSavepoint = true;
                            }
                        }

                        if (connModel.isModeReadOnly() || connModel.isModeNormal()) {
                        }
                    }
                    else if (connectionInfo instanceof OracleConnectionInfo) {
                        isUsableSavepoint = true;

                        if (connModel.isModeReadOnly() || connModel.isModeNormal()) {
                        }

                    }
                    else if (connectionInfo instanceof MariaDbConnectionInfo) {
                    }
                    else if (connectionInfo instanceof MySQLConnectionInfo) {
                    }

                    if (isAppendResult) {
                        isAppendResult = true; // 結果追記(アクション再生成しない)
                    }
                    else {
                        isAppendResult = isAppendResult();
                    }
                    // Same numbering rule as explainDb2: a previous simple action's execute number
                    // is carried on only when appending.
                    simpleExplainAction = new SimpleExplainExecuteAction(
                            simpleExplainAction!=null && isAppendResult?simpleExplainAction.getExecuteNum():0);
                    simpleExplainAction.setConnectionKey(workspaceModel.getConnectionKey());
                    simpleExplainAction.setConnId(connModel.getConnectionKey());
                    simpleExplainAction.setSqlReconstruct(sqlRecon);
                    simpleExplainAction.setUsableSavepoint(isUsableSavepoint);
                    simpleExplainAction.setTarget(this);
                    // The commit flags follow executeReconstruct's mapping from the connection
                    // mode.
                    simpleExplainAction.setCommitPerALL(connModel.isModeNormal());
                    simpleExplainAction.setCommitPerSQL(connModel.isModeReadOnly());
                    simpleExplainAction.setNoneCommit(connModel.isModeShared());
                    simpleExplainAction.setAppendResult(isAppendResult); // 結果追記(New Thread)
                    try {
                        ThreadDispatcher.async(new Runnable() {
                            public void run() {
                                try {
                                    workspaceModel.setToolbarEnabled(true);
                                    currentAction = simpleExplainAction;
                                    simpleExplainAction.run();
                                } finally {
                                    workspaceModel.setToolbarEnabled(false);
                                    currentAction = null;
                                }
                            }
                        }, "Simple Explain");
                        // 警告ダイアログ表示（非表示指定から1日経過した場合）
                        if (connectionInfo.getKindOfDB()==1 && connModel.isModeShared()) {
                            // Only DB2 (kind 1) connections in shared mode reach this warning,
                            // with the same 24-hour suppression rule as explainDb2.
                            Long donotView = OptionManager.getInstance().getDoNotShowAgainTime("KEY_WARNING_EXPLAIN_ACTIVE_LOG");
                            if (donotView==null || (donotView>=0 && (System.currentTimeMillis()-donotView)>=(86400l*1000))) {
                                WarningDialog.show(getShell(), Messages2.informationTitle, Messages2.explainActiveLogWarning);
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
            //SashFormは初期値が0
            if (mainSash.getWeights()!=null && mainSash.getWeights().length>1 && mainSash.getWeights()[1]==0) {
                mainSash.setWeights(new int[] { 40, 60 });
            }
        }
    }

    /**
     * Statement.Cancel()呼出しアクション
     */
    public void cancelStatement(boolean nameChange) {
        // Returns unless a run is marked active and an action is published. The caret offset is
        // stored under STYLEDTEXT before cancelling. cancel() runs on its own thread so a blocking
        // driver call does not hold the UI thread, and a failure is shown through syncExec because
        // dialogs need the UI thread.
        if (!workspaceModel.isToolbarEnabled() || currentAction==null) {
            return; // 有効判定と実行中判定
        }
        // Cancel時点のカーソル位置を退避
        StyledText styledText = inputComposite.getStyledText();
        styledText.setData("STYLEDTEXT", styledText.getCaretOffset());
        Thread thStmtCancel = new Thread(new Runnable() {
            public void run() {
                try {
                    currentAction.cancel();
                } catch (Exception e1) {
                    Display.getDefault().syncExec(new Runnable() {
                        public void run() {
                            MessageDialog.openError(getShell(), Messages2.errorTitle, Messages2.statementCancelFailed, Messages2.statementCancelDetail);
                        }
                    });
                }
            }
        }, "StmtCancel");
        // The timer is a 10-second watchdog whose task would show a timeout message on the UI
        // thread; the finally block below cancels it as soon as the cancel thread has been
        // started.
        Timer timer = new Timer("Statement Cancel Timer");
        // Statement.Cancel()のTimeout
        timer.schedule(new TimerTask(){
            @Override
            public void run() {
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        MessageDialog.openError(getShell(), Messages2.confirmTitle, Messages2.statementCancelTimeout, Messages2.statementCancelDetail);
                    }
                });
            }
        }, 1000l*10); // 10秒でタイムアウト

        try {
            // INFO log entries mark the points before and after the cancel thread is started, with
            // the exception attached when starting fails.
            Platform.getLog(Activator.getDefault().getBundle()).log(new Status(IStatus.INFO, "DEBUG_FOR_SFMI", "Before cancel call of Statement."));
            thStmtCancel.start();
        } catch (Exception e1) {
            Platform.getLog(Activator.getDefault().getBundle()).log(new Status(IStatus.INFO, "DEBUG_FOR_SFMI", "Exception Occurred when processing ThreadStmtCancel.", e1));
        } finally {
            // Timeoutタイマー停止
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            Platform.getLog(Activator.getDefault().getBundle()).log(new Status(IStatus.INFO, "DEBUG_FOR_SFMI", "After cancel called of Statement."));
        }
        // An open CSV export dialog is cancelled as well, whichever action was running.
        if (csvExportDialog != null) {
            csvExportDialog.cancel();
        }
    }

    /**
     * Showing parses the current statement and opens the parameter pane for it. On an iBatis parse
     * error it shows the error and returns before the model flag changes or the activation event
     * fires. Hiding needs no parse. The model's modified flag keeps the pane state that
     * applyWorkspaceModel restores.
     */
    public void setParamMarkVisible(boolean visible) {
        if (visible) {
            SQLReconstruct sqlRecon = inputComposite.getSqlRecon(false);
            // 実行Rangeを保持する
            StyledText styledText = inputComposite.getStyledText();
            styledText.setData("STYLEDTEXT_RANGE", styledText.getStyleRanges().clone());
            if (sqlRecon!=null && sqlRecon.isIBatisParsingError()) {
                MessageDialog.openError(Display.getDefault().getActiveShell(), Messages2.errorTitle,
                        Messages2.iBatisParseError + "\r\n" + Messages2.iBatisParseErrorDetail);
                return;
            }
            inputComposite.showParamMarkComposite(sqlRecon);
        } else {
            inputComposite.hideParamMarkComposite();
        }
        workspaceModel.setModified(visible);
        firePromptChange("PROP_SQLWORKSPACE_ACTIVATED", null, null);
    }

    /**
     * ショートカットキーに対応する定型文を入力する
     * @param keyCode キーコード
     */
    public boolean quickSentence(int keyCode) {
        return inputComposite.quickSentenceByKeyCode(keyCode);
    }

    /**
     * カーソル位置のオブジェクト情報を表示する
     */
    public void openObjectInfo() {
        // Looks up catalog details for the word at the caret. A bare name on DB2 (kind 1) gets the
        // workspace schema as owner, and other databases leave the owner null. A dotted name is
        // split at the dots, so SALES.ORDERS gives owner SALES and name ORDERS, and A.B.C gives
        // owner A and name B. The connection info must exist, and nothing happens when the caret
        // is not on a word.
        CatalogConnectionBase connectionInfo = WorkbenchManager.getInstance().getConnectionInfo(workspaceModel.getConnectionKey());
        StyledText styledText = inputComposite.getStyledText();
        String objectOwner = null;
        String objectName = StyledTextUtils.getCaretPositionText(styledText, false);
        if(objectName.length() > 0) {
            if(objectName.indexOf(".") < 0) {
                if(connectionInfo.getKindOfDB()==1) {
                    objectOwner = ((DB2ConnectionInfo) connectionInfo).getWorkspaceSchema();
                }
            } else {
                String[] names = objectName.split("\\.");
                if(names.length > 1) {
                    objectOwner = names[0];
                    objectName = names[1];
                }
            }
            ObjectGeneralDelegator action = new ObjectGeneralDelegator();
            action.setObjectOwner(objectOwner);
            action.setObjectName(objectName);
            action.setConnectionKey(workspaceModel.getConnectionKey());
            // Results come back through this one-off target. An exception shows an error, rows
            // open the object dialog, and an empty result reports that the object was not found. A
            // result that is not a SqlResult is ignored.
            action.setTarget(new ISqlActionTarget() {
                public void receive(ISqlAction sqlAction, Object resultObject) {
                    if (resultObject != null && resultObject instanceof SqlResult) {
                        SqlResult result = (SqlResult) resultObject;
                        if (result.getException() != null) {
                            MessageDialog.openError(Display.getDefault().getActiveShell(), Messages2.objectInfoTitle, Messages2.objectInfoFailed, result.getException());
                        }
                        else if (result.getRows() != null && result.getRows().size()>0) {
                            // Dialog choice: with no instance, or an unavailable pinned one, a new
                            // dialog is created. An available instance is also replaced by a new
                            // one. An unavailable, unpinned instance is reused as it is.
                            ObjectResultDialog dialog = ObjectResultDialog.getInstance();
                            if (dialog==null || !dialog.isAvailable()) {
                                if (dialog==null || dialog.isPinChecked()) { // Pinされている場合のみ作成
                                    dialog = ObjectResultDialog.createInstance(Display.getDefault().getActiveShell());
                                }
                            }
                            else {
                                dialog = ObjectResultDialog.createInstance(Display.getDefault().getActiveShell());
                            }
                            dialog.receive(sqlAction, resultObject);
                            dialog.open();
                        }
                        else {
                            MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages2.informationTitle, Messages2.objectNotFound);
                        }
                    }
                }
            });
            try {
                ThreadDispatcher.async(action, "ObjectGeneralAction");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Focus goes back to the editor right away, because the lookup runs asynchronously.
            inputComposite.setFocus();
        }
    }

    /**
     * Applies the marker to the editor and stores it in the model's read-only flag, which
     * applyWorkspaceModel reads back; without an input area nothing is stored.
     */
    public void setHighlightMarker(boolean visible) {
        if (inputComposite != null) {
            inputComposite.setHighlightMarker(visible);
            workspaceModel.setReadOnly(visible);
        }
    }

    /**
     * Stores block selection in the model's auto-commit flag, the field that applyWorkspaceModel
     * restores it from.
     */
    public void setBlockSelection(boolean enable) {
        if (inputComposite != null) {
            inputComposite.setBlockSelection(enable);
            workspaceModel.setAutoCommit(enable);
        }
    }

    /**
     * SQL整形
     */
    public void sqlFormatting() {
        if (inputComposite != null) {
            inputComposite.sqlFormatting();
        }
    }

    /**
     * 選択文字列を大文字化(Edit > ...)
     */
    public void toUpperCase() {
        if (inputComposite != null) {
            inputComposite.toUpperCase();
        }
    }

    /**
     * 選択文字列を小文字化(Edit > ...)
     */
    public void toLowerCase() {
        if (inputComposite != null) {
            inputComposite.toLowerCase();
        }
    }

    /**
     * 行ユーティリティ(Edit > ...)
     */
    public void lineUtils() {
        if (inputComposite != null) {
            inputComposite.lineUtils();
        }
    }

    /**
     * Hint Format追加(Edit > ...)
     */
    public void addHintFormat() {
        if (inputComposite != null) {
            inputComposite.addHintFormat();
        }
    }

    /**
     * Treats 256 and 512 as toggles that exclude each other, recorded in the model's visible and
     * selected flags. Pressing 256 while visible is false sets visible and clears selected, and
     * pressing 512 while selected is false does the reverse. Pressing the active button again, or
     * any other id, clears both and sends 64 to the input area instead.
     */
    public void editorSplit(int buttonId) {
        if (inputComposite != null) {
            if(buttonId==256 && !workspaceModel.isVisible()) {
                workspaceModel.setVisible(true);
                workspaceModel.setSelected(false);
            } else if(buttonId==512 && !workspaceModel.isSelected()) {
                workspaceModel.setVisible(false);
                workspaceModel.setSelected(true);
            } else {
                workspaceModel.setVisible(false);
                workspaceModel.setSelected(false);
                buttonId = 64;
            }
            inputComposite.editorSplit(buttonId);
        }
    }

    /**
     * Reads the editor's append toggle; without an input area it reports false, so runs start a
     * new result set.
     */
    public boolean isAppendResult() {
        boolean isAppendResult = false;
        if (inputComposite != null) {
            isAppendResult = inputComposite.isAppendResult();
        }
        return isAppendResult;
    }

    /**
     * Switches the input/result split between side by side and stacked, and stores the choice in
     * the model's transactional flag.
     */
    public void setSashOrientation(boolean isHorizontal) {
        if (isHorizontal) {
            mainSash.setOrientation(SWT.HORIZONTAL);
        } else {
            mainSash.setOrientation(SWT.VERTICAL);
        }
        workspaceModel.setTransactional(isHorizontal);
    }

    /**
     * Resultエリアの表示状態
     */
    public void setResultPanelVisible(boolean visible) {
        // Shows or hides the memo pane (resultSash index 0) and records the state in the model's
        // printable flag, which updateLayoutWeights reads. Showing first opens mainSash. With no
        // saved split, the memo takes the full width when there is no result panel or no result
        // tab, and 30/70 with a visible divider when tabs exist.
        if (resultSash != null) {
            if (visible) {
                // メモエリアを表示
                setMainSashVisible(true);
                if (savedResultWeights == null) {
                    if (resultPanel == null || resultPanel.isDisposed()) {
                        savedResultWeights = new int[] { 100, 0 };
                        resultSash.setSashWidth(0);
                    } else if (resultPanel.getTabs().getItemCount() > 0) {
                        savedResultWeights = new int[] { 30, 70 };
                        resultSash.setSashWidth(4);
                    } else {
                        savedResultWeights = new int[] { 100, 0 };
                        resultSash.setSashWidth(0);
                    }
                }
                resultSash.setWeights(savedResultWeights);
            } else {
                // メモエリアを非表示
                savedResultWeights = resultSash.getWeights();
                // The split was saved just before the memo is collapsed. When no result tab
                // exists, the saved split is dropped and the whole lower area collapses too, so
                // the next show works out the default again.
                resultSash.setWeights(new int[] { 0, 100 });
                resultSash.setSashWidth(0);
                if (resultPanel != null && !resultPanel.isDisposed() &&
                        resultPanel.getTabs().getItemCount() == 0) {
                    // 結果がない場合は退避した重みを破棄
                    savedResultWeights = null;
                    setMainSashVisible(false);
                }
            }
            workspaceModel.setPrintable(visible);
        }
    }

    public void showResultTab() {
        // Passes a null tab item to outputTarget.renameTab.
        outputTarget.renameTab((CTabItem) null);
    }

    /**
     * Restores the last saved input/result split, or 40/60 the first time. Hiding stores the
     * current weights first, so the next show returns to them. The model's exportable flag records
     * the state.
     */
    public void setMainSashVisible(boolean visible) {
        if (mainSash != null) {
            if (visible) {
                // Resultエリアを表示
                if (savedMainWeights == null) {
                    savedMainWeights = new int[] { 40, 60 };
                }
                mainSash.setWeights(savedMainWeights);
            } else {
                // Resultエリアを非表示
                savedMainWeights = mainSash.getWeights();
                mainSash.setWeights(new int[] { 100, 0 });
            }
            workspaceModel.setExportable(visible);
        }
    }

    /**
     * 対カッコ移動
     */
    public void moveCaretToBracket(boolean toBackward) {
        if (inputComposite != null) {
            inputComposite.moveCaretToParedBracket(toBackward);
        }
    }

    /**
     * カッコ内選択
     */
    public void selectBracketArea() {
        if (inputComposite != null) {
            inputComposite.selectTextInBracketArea();
        }
    }

    /**
     *  上書きモード
     */
    public void setOverwriteMode() {
        if (inputComposite != null) {
            inputComposite.setOverwriteMode();
        }
    }

    /**
     * Excelエクスポート
     */
    public void exportToExcel() {
        // Builds an Excel export from the saved result tabs. The SQL text is included only when
        // the connection history asks for it, and the connection's address, port, database and
        // user are attached. The export runs synchronously on the workbench display thread, and an
        // error is shown when no tab gives a snapshot. Connection info must exist for the current
        // key.
        CatalogConnectionBase connectionInfo = WorkbenchManager.getInstance().getConnectionInfo(workspaceModel.getConnectionKey());
        boolean isOutputWithSQL = connectionInfo.getHistory().isSaveExcelWithSql();
        String sql = null;
        if (isOutputWithSQL) {
            sql = inputComposite.getText();
        }
        if (resultPanel != null && !resultPanel.isDisposed()) {
            LinkedHashMap map = collectExportResults(resultPanel.getTabs());
            if (map == null || map.size() == 0) {
                MessageDialog.openError(getShell(), Messages2.errorTitle, Messages2.noExportableResult);
                return;
            }

            ExcelExporter exportWorkbook = new ExcelExporter("SQLWorkspace Export", sql, map);
            exportWorkbook.setIp(connectionInfo.getIpAddress());
            exportWorkbook.setPort(connectionInfo.getPort());
            exportWorkbook.setDatabaseName(connectionInfo.getDatabase());
            exportWorkbook.setUserName(connectionInfo.getUser());
            WorkbenchManager.getInstance().getPlugin().getWorkbench().getDisplay().syncExec(exportWorkbook);
        }
    }

    /**
     * Maps tab title to ResultSnapshot in tab order for tabs marked with KEY_SAVED_ACTION. A
     * SashForm tab contributes its first SqlResultPanel child, read from its active widget; an
     * AllResultTextComposite tab contributes its whole text; other controls are skipped. Two tabs
     * with the same title leave one entry holding the later snapshot. The result is null only when
     * the tab composite is null or disposed.
     */
    private LinkedHashMap<String, ResultSnapshot> collectExportResults(TabComposite tabComposite) {
        LinkedHashMap map = null;
        if (tabComposite != null && !tabComposite.isDisposed()) {
            map = new LinkedHashMap();
            for (int i = 0; i < tabComposite.getItemCount(); ++i) {
                TabItem tabItem = tabComposite.getItem(i);
                if (tabItem == null || tabItem.isDisposed()) {
                    continue;
                }
                if (tabItem.getData("KEY_SAVED_ACTION") == null) {
                    continue;
                }
                Control control = tabItem.getControl();
                if (control == null) {
                    continue;
                }
                if (control instanceof SashForm) {
                    Control[] controls = ((SashForm) control).getChildren();
                    if (controls != null && controls.length > 0) {
                        for (int j = 0; j < controls.length; ++j) {
                            Control child = controls[j];
                            if (child == null || !(child instanceof SqlResultPanel)) {
                                continue;
                            }
                            SqlResultPanel sqlResultPanel = (SqlResultPanel) child;
                            // A grid, a text widget and a NatTable are each read their own way;
                            // any other widget leaves the snapshot empty apart from the start
                            // time.
                            Object widget = sqlResultPanel.getActiveWidget();
                            ResultSnapshot snapshot = new ResultSnapshot();
                            if (widget instanceof GridTableViewer) {
                                snapshot.loadFromGrid((GridTableViewer) sqlResultPanel.getActiveWidget());
                            } else if (widget instanceof Text) {
                                snapshot.setLocation(((Text) widget).getText());
                            } else if (widget instanceof DSNatTable) {
                                snapshot.loadFromTable((DSNatTable) widget);
                            }
                            RunnerSqlState rsState = sqlResultPanel.getResultModel();
                            if (rsState != null) {
                                IRunnerSqlAction rsAction = rsState.getAction();
                                if (rsAction != null) {
                                    // The execute time is the start time of the action that filled
                                    // the panel, when the panel still has a model and an action.
                                    snapshot.setExecuteTime(rsAction.getStartTime());
                                }
                            }
                            map.put(tabItem.getText(), snapshot);
                            break;
                        }
                    }
                    continue;
                }
                if (!(control instanceof AllResultTextComposite)) {
                    continue;
                }
                AllResultTextComposite allResultTextComposite = (AllResultTextComposite) control;
                ResultSnapshot snapshot = new ResultSnapshot();
                snapshot.setLocation(allResultTextComposite.getStyledText().getText());
                map.put(tabItem.getText(), snapshot);
            }
        }
        return map;
    }

    /**
     * Writes the input SQL plus the saved result tabs to a CSV file. Each SqlResultPanel inside a
     * tab's SashForm adds its tab title to infoList and one item to itemList: a COLUMNS and ITEMS
     * map for a grid or NatTable, the text for a text widget, or null for any other widget. So
     * both lists stay the same length. Tabs that are not SashForms are skipped.
     */
    public void saveExplainResult() {
        if (this.resultPanel != null && !this.resultPanel.isDisposed()) {
            TabComposite tabComposite = this.resultPanel.getTabs();
            List itemList = null;
            List infoList = null;
            if (tabComposite != null && !tabComposite.isDisposed()) {
                itemList = new ArrayList();
                infoList = new ArrayList();
                for (int i = 0; i < tabComposite.getItemCount(); ++i) {
                    TabItem tabItem = tabComposite.getItem(i);
                    if (tabItem == null || tabItem.isDisposed()) {
                        continue;
                    }
                    if (tabItem.getData("KEY_SAVED_ACTION") == null) {
                        continue;
                    }
                    Control control = tabItem.getControl();
                    if (control == null || !(control instanceof SashForm)) {
                        continue;
                    }
                    Control[] controls = ((SashForm) control).getChildren();
                    if (controls == null || controls.length <= 0) {
                        continue;
                    }
                    for (int j = 0; j < controls.length; ++j) {
                        Control child = controls[j];
                        if (child == null || !(child instanceof SqlResultPanel)) {
                            continue;
                        }
                        infoList.add(tabItem.getText());
                        SqlResultPanel sqlResultPanel = (SqlResultPanel) child;
                        Object widget = sqlResultPanel.getActiveWidget();
                        Object item = null;
                        List columnsList = new ArrayList();
                        List gridList = new ArrayList();
                        List skippedList = new ArrayList();
                        if (widget instanceof GridTableViewer) {
                            HashMap rowsList = new HashMap();
                            GridTableViewer gridTableViewer = (GridTableViewer) widget;
                            Grid grid = gridTableViewer.getGrid();
                            collectColumns(columnsList, grid, skippedList);
                            GridColumn[] gridColumn = grid.getColumns();

                            // Only the first column with a sort marker counts. When one is found,
                            // the rows list from the viewer's SqlResult is sorted with GridSorter
                            // and reversed for SWT.DOWN, so the CSV rows follow the order on
                            // screen; the sort works on the list that getRows() returns.
                            int sortedColumnOrderNo = -1, sortted = -1;
                            for (int k = 0; k < gridColumn.length; ++k) {
                                if (gridColumn[k].getSort() != SWT.NONE) {
                                    sortedColumnOrderNo = k;
                                    sortted = gridColumn[k].getSort();
                                    break;
                                }
                            }
                            if (sortedColumnOrderNo != -1 && sortted != -1) {
                                List li = ((SqlResult)gridTableViewer.getInput()).getRows();
                                GridSorter sorter = new GridSorter();
                                sorter.setSortColumnOrderNo(sortedColumnOrderNo);
                                Collections.sort(li, sorter);
                                if (sortted == SWT.DOWN) {
                                    Collections.reverse(li);
                                }
                            }
                            // collectRows gets the SqlResult, so it reads row values from that
                            // list by index, not from the grid items.
                            collectRows(gridList, grid, (SqlResult) gridTableViewer.getInput(), skippedList);

                            // collectColumns and collectRows each add exactly one list here, so
                            // index 0 holds this panel's columns and rows.
                            rowsList.put("COLUMNS", columnsList.get(0));
                            rowsList.put("ITEMS", gridList.get(0));
                            item = rowsList;
                        } else if (widget instanceof Text) {
                            item = ((Text) widget).getText();
                        } else if (widget instanceof DSNatTable) {
                            HashMap rowsList = new HashMap();
                            DSNatTable natTable = (DSNatTable) widget;
                            List columnsCopiedList = new ArrayList();
                            // Columns and cells are copied in display order: with display order
                            // [2, 0, 1], column names A, B, C come out as C, A, B and row [a, b,
                            // c] becomes [c, a, b].
                            int[] colmunsPositionList = natTable.getDisplayColumnOrders();
                            List columNames = natTable.getColumnList();
                            for (int k = 0; k < colmunsPositionList.length; ++k) {
                                columnsCopiedList.add(columNames.get(colmunsPositionList[k]));
                            }
                            columnsList.add(columnsCopiedList);

                            List rowsStructure = new ArrayList();
                            List rowData = natTable.getTransformedList();
                            for (int k = 0; k < rowData.size(); ++k) {
                                List rowCopiedList = new ArrayList();
                                List row = (List) rowData.get(k);
                                for (int l = 0; l < colmunsPositionList.length; ++l) {
                                    rowCopiedList.add(row.get(colmunsPositionList[l]));
                                }
                                rowsStructure.add(rowCopiedList);
                            }
                            gridList.add(rowsStructure);

                            rowsList.put("COLUMNS", columnsList.get(0));
                            rowsList.put("ITEMS", gridList.get(0));
                            item = rowsList;
                        }
                        itemList.add(item);
                    }
                }
                // When nothing was collected, the user is told there is nothing to export before
                // any file dialog opens.
                if (itemList == null || itemList.size() == 0) {
                    MessageDialog.openError(getShell(), Messages2.errorTitle, Messages2.noExportableResult);
                    return;
                }
                File file = null;
                FileDialog fileDialog = new FileDialog(tabComposite.getShell(), SWT.SAVE);
                fileDialog.setText(Messages2.saveCsvTitle);
                fileDialog.setFilterExtensions(new String[] { "*.csv", "*.*" });
                // The dialog starts in the folder stored under RunnerFilePath, or at the root when
                // none is stored. The chosen file's parent folder is stored back after the
                // overwrite check.
                String path = WorkbenchManager.getInstance().getFilePath("RunnerFilePath");
                if (path != null) {
                    fileDialog.setFilterPath(path);
                } else {
                    fileDialog.setFilterPath("/"); //$NON-NLS-1$
                }

                String tmp = null;
                tmp = fileDialog.open();
                if (tmp != null && tmp.length() > 0) {
                    file = new File(tmp);
                }

                if (file == null) {
                    return;
                }

                if (file.exists()) {
                    boolean bool = MessageDialog.openConfirm(getShell(), Messages2.confirmTitle, Messages2.confirmOverwrite);
                    if (!bool) {
                        return;
                    }
                }
                WorkbenchManager.getInstance().putFilePath("RunnerFilePath", file.getParent());

                String content = this.inputComposite.getText();
                // The qualifier comes from the same KEY_CSV_DELIMITER option as in openCsvDialog
                // and defaults to a double quote.
                String delim = (String) OptionManager.getInstance().getOption("KEY_CSV_DELIMITER");
                if (delim==null) {
                    delim = "\"";
                }

                // The task gets the target path, the input SQL, the tab titles and the collected
                // items; the titles and items are in matching order.
                SqlExportTask exporter = new SqlExportTask(file.getPath(), content, infoList, itemList, delim);

                exporter.setShell(getShell());

                try {
                    // The task runs asynchronously, so this method returns before the file is
                    // written.
                    ThreadDispatcher.async(exporter, "Write CSV file");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Walks the columns in display order and adds the visible titles as one list. The display
     * position of each hidden column goes into skippedColumns for collectRows. With order [2, 0,
     * 1] and column 0 hidden, the titles are those of columns 2 and 1, and the skipped list is
     * [1].
     */
    private void collectColumns(List columnsList, Grid grid, List skippedColumns) {
        int[] colmunsPositionList = grid.getColumnOrder();
        GridColumn[] gridColumns = grid.getColumns();
        List columList = new ArrayList();
        for (int k = 0; k < gridColumns.length; ++k) {
            if (gridColumns[colmunsPositionList[k]].isVisible()) {
                columList.add(gridColumns[colmunsPositionList[k]].getText());
                continue;
            }
            skippedColumns.add(Integer.valueOf(k));
        }
        columnsList.add(columList);
    }

    /**
     * Copies each row in display order, leaving out the display positions in skippColumnsList.
     * Values come from the SqlResult by index when one is given, otherwise from each grid item's
     * data. Continuing the collectColumns example, order [2, 0, 1] with skipped [1] turns row [a,
     * b, c] into [c, b]; the contains test uses the boxed position l.
     */
    private void collectRows(List rowsList, Grid grid, SqlResult result, List<Integer> skippColumnsList) {
        GridItem[] rows = grid.getItems();
        int[] colmunsPositionList = grid.getColumnOrder();
        List rowsStructure = new ArrayList();
        for (int k = 0; k < rows.length; ++k) {
            List row = null;
            if (result == null) {
                row = (List) rows[k].getData();
            } else {
                row = (List) result.getRows().get(k);
            }
            List rowCopiedList = new ArrayList();
            for (int l = 0; l < row.size(); ++l) {
                if (!skippColumnsList.contains(l)) {
                    rowCopiedList.add(row.get(colmunsPositionList[l]));
                }
            }

            rowsStructure.add(rowCopiedList);
        }
        rowsList.add(rowsStructure);
    }

    /**
     * Opens a modal progress dialog and loads the files on a worker through ExplainFileLoader,
     * which gets this composite, the dialog and the display. The progress maximum is 100 divided
     * by the file count in integer arithmetic, so three files give 33. A null list does nothing.
     */
    public void openResultFiles(List<String> filePathList) {
        if (filePathList == null) {
            return;
        }
        ProgressDialog progress = new ProgressDialog(getShell(), SWT.APPLICATION_MODAL|SWT.TITLE,
                SWT.HORIZONTAL);
        progress.setProgressMinimum(0);
        progress.setProgressMaximum(100 / filePathList.size());
        progress.setTitle(Messages2.openingResults + "...");
        Display display = Display.getDefault();
        try {
            progress.open();
            ThreadDispatcher.async(new ExplainFileLoader(this, progress, display, filePathList), "Results Open");
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Passes no folder, so saveSelectedExplain always opens a save dialog. The confirmation shows
     * only when a path comes back, so a cancelled dialog, a declined overwrite or a tab without an
     * explain result shows nothing. Any exception, including one from the write, shows an error
     * with the exception.
     */
    public void saveExplainToFile() {
        try {
            String currentPath = saveSelectedExplain(null);
            if (currentPath != null && currentPath.length()>0) {
                MessageDialog.openInformation(getShell().getShell(), Messages2.informationTitle, Messages2.explainSaved);
            }
        } catch (Exception e1) {
            MessageDialog.openError(getShell().getShell(), Messages2.errorTitle, Messages2.explainSaveFailed, e1);
        }
    }

    /**
     * Writes the selected tab's ExplainResultModel with FileUtils.writeObjectToFile and returns
     * the path written. It returns the given path unchanged when the selected tab is missing,
     * unmarked or not an explain composite, and null when overwriting is declined. With a folder
     * given, the file name is added after a backslash and no dialog appears. With null, a save
     * dialog opens in the ExplainSaveFilePath folder or at the root.
     */
    private String saveSelectedExplain(String currentPath) throws Exception {
        String extension = ".epl";

        if (this.resultPanel != null && !this.resultPanel.isDisposed()) {
            TabComposite tabComposite = this.resultPanel.getTabs();
            if (tabComposite != null && !tabComposite.isDisposed()) {
                TabItem item = tabComposite.getSelection();
                if (item == null || item.isDisposed()) {
                    return currentPath;
                }
                if (item.getData("KEY_SAVED_ACTION") == null) {
                    return currentPath;
                }
                Control control = item.getControl();
                ExplainResultModel exRsModel = null;
                if (control instanceof IExplainResultComposite) {
                    exRsModel = ((IExplainResultComposite) control).getModel();
                }
                if (exRsModel == null) {
                    return currentPath;
                }
                String fileName = buildExplainFileName(exRsModel, extension);
                if (currentPath == null) {
                    FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
                    fileDialog.setText(Messages2.saveFileTitle);
                    fileDialog.setFilterExtensions(new String[]{"*" + extension});
                    String path = WorkbenchManager.getInstance().getFilePath("ExplainSaveFilePath");
                    if (path != null) {
                        fileDialog.setFilterPath(path);
                    } else {
                        fileDialog.setFilterPath("/");
                    }
                    fileDialog.setFileName(fileName);
                    currentPath = fileDialog.open();
                } else {
                    currentPath = currentPath + "\\" + fileName;
                }

                if (currentPath != null) {
                    File file = new File(currentPath);
                    if (file.exists()) {
                        boolean bool = MessageDialog.openConfirm(getShell(), Messages2.informationTitle, Messages2.confirmOverwrite + "\nFile : " + currentPath);
                        if (!bool) {
                            return null;
                        }
                    }
                    FileUtils.writeObjectToFile(file, exRsModel);

                    WorkbenchManager.getInstance().putFilePath("ExplainSaveFilePath", file.getParent());
                }
            }
        }
        return currentPath;
    }

    /**
     * Builds the suggested .epl name from the current connection. A dynamic explain gives
     * Dynamic_<address>_<database>_<date>, with the explain time in the default locale's long date
     * and time style. A static DB2 or MariaDB explain gives Static_<address>_<database>_<package>.
     * Any other case gives null.
     */
    private String buildExplainFileName(ExplainResultModel model, String extension) {
        String name = null;
        if (model != null) {
            ISqlAction action = model.getAction();
            if (action != null && action instanceof IExplainSqlAction) {
                CatalogConnectionBase connectionInfo = WorkbenchManager.getInstance().getConnectionInfo(workspaceModel.getConnectionKey());
                if (((IExplainSqlAction) action).isDynamic()) {
                    Timestamp timestamp = model.getResult().getExplainTime();
                    String dateString = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(new Date(timestamp.getTime()));
                    name = "Dynamic_" + connectionInfo.getIpAddress() + "_" + connectionInfo.getDatabase() + "_" + dateString + extension;
                } else if (model instanceof ExplainResultModelDB2) {
                    name = "Static_" + connectionInfo.getIpAddress() + "_" + connectionInfo.getDatabase() + "_" + ((ExplainResultModelDB2) model).getPackageName() + extension;
                } else if (model instanceof ExplainResultModelMARIADB) {
                    name = "Static_" + connectionInfo.getIpAddress() + "_" + connectionInfo.getDatabase() + "_" + ((ExplainResultModelMARIADB) model).getPackageName() + extension;
                }
            }
        }
        return name;
    }

    /**
     * Flips the outline pane and keeps its state in the model's saved flag, the same field that
     * applyWorkspaceModel reads through setSqlOutlineVisible.
     */
    public void toggleSqlOutline() {
        boolean visible = !workspaceModel.isSaved();
        if (visible) {
            inputComposite.showSQLOutlineComposite();
        } else {
            inputComposite.hideSQLOutline();
        }
        workspaceModel.setSaved(visible);
    }

    private void setSqlOutlineVisible(boolean visible) {
        if (visible) {
            inputComposite.showSQLOutlineComposite();
        } else {
            inputComposite.hideSQLOutline();
        }
        workspaceModel.setSaved(visible);
    }

    /**
     * Callback through which the actions started here deliver results. Query-view actions go to
     * the result tabs with the model's locked flag as the newline option, and the last one also
     * clears search highlighting. Then a collapsed result area opens to 40/60, a memo split at 0
     * for the results opens to 30/70 with a visible divider, and the model is marked exportable. A
     * null action is ignored.
     */
    public void receive(ISqlAction sqlAction, Object resultObject) {
        if (sqlAction!=null) {
            if (sqlAction instanceof AbstractQueryViewSqlAction) {
                AbstractQueryViewSqlAction action = (AbstractQueryViewSqlAction) sqlAction;
                if (action.isLast()) {
                    // 検索置換の背景色リセット
                    inputComposite.setSqlBackground(null, null, 0, false);
                }
                resultPanel.setRemoveNewLine2(workspaceModel.isLocked());
                resultPanel.receive(action, resultObject);
            }
            //SashFormは初期値が0
            if (mainSash.getWeights()[1]==0) {
                mainSash.setWeights(new int[] { 40, 60 });
            }
            if (resultSash.getWeights()[1]==0) {
                resultSash.setWeights(new int[] { 30, 70 });
                resultSash.setSashWidth(4);
            }
            workspaceModel.setExportable(true);
        }
    }

    /**
     * Joins the comment-stripped text of each statement, leaving out comment-only ones, and
     * returns StringUtils.isHalfWordWhole on it after each quoted literal is emptied, so SELECT
     * 'x' FROM T is checked as SELECT '' FROM T. Statements are read until getSql returns null,
     * and a null reconstruct passes.
     */
    private boolean hasNoHalfWidthChars(SQLReconstruct sqlRecon) {
        if (sqlRecon!=null) {
            StringBuffer buff = new StringBuffer(0);
            for (int i=0; true; i++) {
                SQLString sqlStr = sqlRecon.getSql(i);
                if (sqlStr==null) {
                    break;
                }
                String rmCommentSql = sqlStr.getRmCommentSql();//コメントのみのSQLは省く
                if (rmCommentSql.length() > 0) {
                    buff.append(rmCommentSql + "\n"); 
                }
            }
            // 文字列リテラルの中身はチェック対象外とする
            return StringUtils.isHalfWordWhole(buff.toString().replaceAll("'[^']*'", "''"));
        }
        return true;
    }

    /**
     * パラメータマークチェック.
     */
    private boolean checkParamMarks(SQLReconstruct sqlRecon, boolean isIBatisOnly) {
        // Returns true when no checked statement has parameters. Otherwise, while the pane is
        // closed, it opens the parameter pane, sets the model's modified flag and returns false,
        // so the run stops for the user to fill in values. Once the pane is open, the pane's own
        // answer for this SQL is returned. A null reconstruct returns false.
        if (sqlRecon!=null) {
            if (hasParamSql(sqlRecon, isIBatisOnly)) {
                if (!inputComposite.isShowParamMarkComposite()) {
                    inputComposite.showParamMarkComposite(sqlRecon);
                    workspaceModel.setModified(true);
                    return false;
                }
                else {
                    return inputComposite.showParamMarkComposite(sqlRecon);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * パラメータを含むSQLか否か.
     */
    private boolean hasParamSql(SQLReconstruct sqlRecon, boolean isIBatisOnly) {
        // With isIBatisOnly, only statements that are both iBatis and parameterised count;
        // otherwise any parameterised statement does. Null entries are skipped, and the first
        // match returns true.
        if (sqlRecon!=null) {
            for (int i=0; i<sqlRecon.getSqlSize(); i++) {
                SQLString sqlStr = sqlRecon.getSql(i);
                if (sqlStr!=null) {
                    if (isIBatisOnly) {
                        if (sqlStr.isIBatis() && sqlStr.isParamSqlFlag()) {
                            return true;
                        }
                    }
                    else if (sqlStr.isParamSqlFlag()) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Feeds loaded explain and trace results into the tabs as if they had just been received. Each
     * explain result is given its source file path and checked against the database kind. DB2
     * needs kind 1 and the same z/OS setting as the stored DB2 action, Oracle 3, MariaDB 5, MySQL
     * 4, PostgreSQL 6, and trace results 3. A mismatch is received as the not-applicable message,
     * and objects without an action or result are skipped.
     */
    public void openTraceOrExplainResults(List<Object> list, String filePath) {
        if (list == null || list.size() <= 0) {
            return;
        }

        for (int i = 0; i < list.size(); ++i) {
            Object object = list.get(i);
            ISqlAction action = null;
            Object result = null;
            CatalogConnectionBase connectionInfo = WorkbenchManager.getInstance().getConnectionInfo(workspaceModel.getConnectionKey());
            boolean appliable = true;
            if (object instanceof ExplainResultModel) {
                action = ((ExplainResultModel) object).getAction();
                result = ((ExplainResultModel) object).getResult();
                if (result != null && (result instanceof IExplainSqlResult)) {
                    ((IExplainSqlResult) result).setLoadFilePath(filePath);
                }
                if (object instanceof ExplainResultModelDB2) {
                    if (connectionInfo.getKindOfDB()!=1) {
                        appliable = false;
                    }
                    else {
                        if (action instanceof ExplainSqlActionDB2) {
                            if (connectionInfo.isConnectedToZOS()!=((ExplainSqlActionDB2)action).isZOS()) {
                                appliable = false;
                            }
                        }
                    }
                }
                else if (object instanceof ExplainResultModelORACLE) {
                    if (connectionInfo.getKindOfDB()!=3) {
                        appliable = false;
                    }
                }
                else if (object instanceof ExplainResultModelMARIADB) {
                    if (connectionInfo.getKindOfDB() != 5) {
                        appliable = false;
                    }
                }
                else if (object instanceof ExplainResultModelMYSQL) {
                    if (connectionInfo.getKindOfDB() != 4) {
                        appliable = false;
                    }
                }
                else if (object instanceof ExplainResultModelPOSTGRES) {
                    if (connectionInfo.getKindOfDB() != 6) {
                        appliable = false;
                    }
                }
            } else if (object instanceof ResultTraceModel) {
                action = ((ResultTraceModel) object).getAction();
                // Trace actions are switched to local-file mode before they are delivered.
                if (action instanceof TraceAnalyzerAction) {
                    ((TraceAnalyzerAction) action).setLocalFile(true);
                }
                result = object;
                if (connectionInfo.getKindOfDB()!=3) {
                    appliable = false;
                }
            }

            if (action == null || result == null) {
                continue;
            }
            // A non-empty memo is opened beside the results at 30/70, so loaded notes are visible.
            String memo = this.memoText.getText();
            if (memo!=null && memo.length()>0) {
                this.resultSash.setWeights(new int[] { 30, 70 });
                this.resultSash.setSashWidth(4);
            }
            if (appliable) {
                receive(action, result);
            }
            else {
                receive(action, Messages2.resultNotApplicable);
            }

        }

        // The hash codes of all result models are stored as the baseline that isDirty compares
        // against, so freshly opened results do not count as a change; an empty list stores null.
        List rowsList = null;
        list = getResultList();
        if (list!=null && list.size()>0) {
            rowsList = new ArrayList();
            for (Object r : list) {
                rowsList.add(r.hashCode());
            }
        }
        workspaceModel.setRowIndexes(rowsList);
    }

    /**
     * Returns an input element holding the SQL and the memo in CDATA sections, or null when the
     * title or tab id is null. One leading asterisk is dropped from the title and only ampersands
     * are escaped, so *Query & 2 with tab id t1 gives <input title="Query &amp; 2" tabId="t1">.
     * The tab id is written as given, and an element is left out when its text is null.
     */
    public String buildResultXml(String inputTitle, String tabId) {
        StringBuffer buff = null;
        if (inputTitle!=null && tabId!=null) {
            buff = new StringBuffer(0);
            buff.append("<input title=\"");
            if (inputTitle.startsWith("*")) {
                inputTitle = inputTitle.substring(1); // 先頭の*削除
            }
            buff.append(inputTitle.replaceAll("&", "&amp;")).append("\"").append(" tabId=\"").append(tabId).append("\"").append(">\n");
            String inputText = getInputText();
            if (inputText!=null) {
                buff.append("<sql>\n")
                    .append("<![CDATA[\n")
                    .append(inputText).append("\n")
                    .append("]]>\n")
                    .append("</sql>\n");
            }
            String memoText = getMemoText();
            if (memoText!=null) {
                buff.append("<memo>\n")
                    .append("<![CDATA[\n")
                    .append(memoText).append("\n")
                    .append("]]>\n")
                    .append("</memo>\n");

            }
            buff.append("</input>\n");
        }
        return (buff!=null?buff.toString():null);
    }

    public List<Object> getResultList() {
        if (resultPanel!=null && !resultPanel.isDisposed()) {
            return resultPanel.getResultModels();
        }
        return null;
    }

    /**
     * Stores the input text as the section subtitle and the memo as its notes, adds one attribute
     * for each parameter mark from its string to its value, then lets the result panel add its own
     * part.
     */
    public void fillSaveModel(DocumentSection section) {
        section.setSubtitle(getInputText());
        section.setNotes(getMemoText());
        List list = this.inputComposite.getParamMarkInfoList();
        if (list!=null && list.size()>0) {
            for (Object o : list) {
                ParamMarkInfo p = (ParamMarkInfo) o;
                section.putAttribute(p.getParamMarkString(), p.getParamMarkValue());
            }
        }
        if (resultPanel != null) {
            resultPanel.fillSaveModel(section);
        }
    }

    /**
     * 結果データからINSERT文を生成するダイアログを表示する
     */
    public void runSqlJob(Object arg, final SqlRunAction runAction) {
        // Opens a RunStatsDialog for the given SQL on the workspace connection and reacts when its
        // job ends; nothing opens when the model has no connection key.
        try {
            CatalogConnectionBase connInfo = WorkbenchManager.getInstance().getConnectionInfo(workspaceModel.getConnectionKey());
            String connectionName = workspaceModel.getModelConnectionKey();
            if (connectionName!=null) {
                // The version string is read from the workspace connection named by the model key;
                // an SQLException while preparing the dialog is printed and no dialog opens.
                String databaseVersion = connInfo.getDatabaseVersionString(connInfo.getSQLWorkspaceConnection(connectionName));
                final RunStatsDialog dialog = new RunStatsDialog(this.getShell());
                resultPanel.applyFilter(dialog);
                dialog.setConnectionName(getConnectionKey());
                dialog.setSql(arg);
                dialog.setDatabaseVersion(databaseVersion);
                dialog.setSqlRunAction(runAction);
                dialog.addJobChangeListener(new JobChangeAdapter(){
                    @Override
                    public void done(IJobChangeEvent event) {
                        super.done(event);
                        // Every branch shows its dialog through syncExec, because the listener may
                        // run outside the UI thread. A job exception shows an error, a status that
                        // is not OK shows an incomplete message, and an OK status is treated as an
                        // InsertScriptJob.
                        IStatus status = event.getResult();
                        final Throwable throwable = status.getException();
                        if(throwable != null){
                            Display.getDefault().syncExec(new Runnable(){
                                public void run(){
                                    //Show Message
                                    MessageDialog.openError(getShell(), Messages2.errorTitle, Messages2.runJobFailed, throwable);
                                }
                            });
                        } else if(!status.isOK()) {
                            Display.getDefault().syncExec(new Runnable(){
                                public void run(){
                                    MessageDialog.openInformation(getShell(), Messages2.runJobTitle, Messages2.runJobIncomplete);
                                }
                            });
                        } else if(status.isOK()){

                            final InsertScriptJob job = (InsertScriptJob) event.getJob();
                            // 画面操作はUIスレッドで行う
                            Display.getDefault().syncExec(new Runnable() {
                                public void run() {
                                    if(!job.isMultiRow()){
                                        String script = job.getScript();
                                        if(script != null && script.trim().length() > 0) {
                                            String connKey = job.getConnectionName();
                                            // A script for this workspace's own connection goes to
                                            // outputTarget as a new note. For another connection
                                            // it goes to that connection view's SQL workspace,
                                            // reusing an unnamed workspace when there is one or
                                            // else adding a tab, and that view is then activated.
                                            if (connKey.equals(workspaceModel.getConnectionKey())) {
                                                outputTarget.newSQLNote(null, script, null, null, null);
                                            } else {
                                                ConnectionView connectionView = WorkbenchManager.getInstance().getConnectionView(connKey);
                                                if (connectionView != null) {
                                                    ConnectionViewSubComposite subComp = connectionView.getSubComposite("angelus.Connection.SQLWorkspace");
                                                    if (subComp != null && !subComp.isDisposed() && (subComp instanceof WorkspaceTabComposite)) {
                                                        SQLWorkspaceComposite newWorkspace = ((WorkspaceTabComposite) subComp).findUnnamedWorkspace();
                                                        if (newWorkspace == null || newWorkspace.isDisposed()) {
                                                            ((WorkspaceTabComposite) subComp).addWorkspaceTab(null, null, script, null);
                                                        } else {
                                                            newWorkspace.newSQLNote(null, script, null, null, null); 
                                                        }
                                                        connectionView.setActivateSubComposite(subComp);
                                                        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(connectionView);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // For multi-row jobs only a summary is shown: the table
                                        // and schema joined by a dot, and the total row count.
                                        int rowNo = job.getTotalRows();
                                        String table = job.getTable();
                                        String schema = job.getSchema();
                                        MessageDialog.openInformation(getShell(), Messages2.insertCompletedTitle,
                                                Messages2.insertCompleted + "\n" +
                                                table + "." + schema + " (" + Messages2.rowCountLabel + ":" + rowNo + ")");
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
     * Runs only when the connection's cached options allow the SQL runner. Text that is passed in
     * is used as is. Otherwise the statements at the selection or caret are used, and the whole
     * editor text when that reconstruct holds none.
     */
    public void runInSqlRunner(String queryText) {
        if (WorkbenchManager.getInstance().getConnectionInfo(workspaceModel.getConnectionKey()).getCache().getOptions().isSqlRunnerAvailable()) {
            OpenSqlRunnerAction runner = new OpenSqlRunnerAction();
            if (queryText!=null) {
                runner.setSqlText(queryText);
            }
            else {
                SQLReconstruct sqlRecon = getReconstructAtSelection(); // 選択または現在Sql
                if (sqlRecon.getSqlSize()>0) {
                    runner.setSqlReconstruct(sqlRecon);
                }
                else {
                    runner.setSqlText(getInputText());
                }
            }
            runner.run(null);
        }
    }

    /**
     * Always parses the whole editor text; the selection only limits which statements count. With
     * a selection, its start and end offsets are passed. Without one, the caret offset is moved
     * back to the start of its line, so a caret at 57 on a line that starts at 40 uses 40.
     */
    public SQLReconstruct getReconstructAtSelection() {
        SQLReconstruct sqlRecon = null;
        StyledText input = inputComposite.getStyledText();
        String selText = input.getText();
        if (selText!=null) {
            Point selRange = input.getSelection();
            if (selRange.x!=selRange.y) { // テキスト選択
                sqlRecon = new SQLReconstruct(selText, inputComposite.getDelimiter(), selRange.x, selRange.y);
            }
            else {
                sqlRecon = new SQLReconstruct(selText, inputComposite.getDelimiter());
                if (selRange.x==selRange.y) { // カーソル位置の行頭を対象にする
                    selRange.x  = input.getOffsetAtLine(input.getLineAtOffset(selRange.x));
                    selRange.y = selRange.x;
                }
                sqlRecon.setMeaningfulSqlList(selRange.x, selRange.y);
            }
        }
        return sqlRecon;
    }

    // 一連のインターフェイス ------------------------

    public void setInputText(String text) {
        if (inputComposite!=null) {
            inputComposite.setText(text);
        }
    }

    public String getInputText() {
        return (inputComposite!=null?inputComposite.getText():null);
    }

    public void setMemoText(String text) {
        // Null or empty text is ignored, so this never clears the memo; non-empty text also opens
        // the memo pane through setResultPanelVisible.
        if (memoText!=null && text!=null && text.length() > 0) {
            memoText.setText(text);
            setResultPanelVisible(true);
        }
    }

    /**
     * Returns null for an empty or disposed memo, so isDirty compares null with the stored display
     * name rather than an empty string.
     */
    public String getMemoText() {
        String memo = null;
        if (memoText!=null && !memoText.isDisposed()) {
            if (memoText.getText().length() > 0) {
                memo = memoText.getText();
            }
        }
        return memo;
    }

    // ↓----------------------------------------------

    /**
     * @see org.eclipse.swt.widgets.Widget#setFocus()
     */
    public boolean setFocus() {
        // Focus always goes to the SQL editor, and true is reported whether or not it took focus.
        inputComposite.setFocus();
        return true;
    }

    public SqlResultTabs getResultComposite() {
        return resultPanel;
    }

    @Override
    public void dispose() {
        // The model is reset while the widgets still exist, before the superclass disposes them.
        workspaceModel.reset();
        super.dispose();
    }

    public WorkspaceModel getWorkspaceModel() {
        return workspaceModel;
    }

    /**
     * Unlike applyWorkspaceModel, this keeps the current model instance, copies the given model's
     * settings into it and returns the kept instance.
     */
    public WorkspaceModel replaceWorkspaceModel(WorkspaceModel model) {
        workspaceModel.copySettingsFrom(model);
        return workspaceModel;
    }

    /**
     * Connection Key of this Workspace
     * @return Connection Key, or NULL if no model is set.
     */
    public String getConnectionKey() {
        return (workspaceModel!=null?workspaceModel.getConnectionKey():null);
    }

    public InputComposite getInputComposite() {
        return inputComposite;
    }

    /**
     * Kept in the model's busy flag, which applyWorkspaceModel reads back; the model is updated
     * even without an input area.
     */
    public void setAppendResultFlag(boolean append) {
        workspaceModel.setBusy(append);
        if (inputComposite!=null) {
            inputComposite.setAppendResult(append);
        }
    }

    /**
     * 結果自動設定
     * @param auto 結果Auto時true
     */
    public void setResultAutoFlag(boolean auto) {
        // Kept in the model's locked flag; receive reads the same flag each time it forwards
        // results.
        workspaceModel.setLocked(auto);
        if (resultPanel!=null) {
            resultPanel.setRemoveNewLine2(auto);
        }
    }

    public void setSavedFlag(boolean saved) {
        // Only the model's enabled flag changes; no widget is touched.
        workspaceModel.setEnabled(saved);
    }

    // ファイル入出力 ----------------

    /**
     * 指定データをファイルに出力
     * @param file
     * @param charset
     * @param isBom
     * @param data
     */
    private void writeTextFile(String file, Charset charset, Boolean isBom, String data) throws Exception{
        // Writes data in the given charset, preceded by U+FEFF when isBom is TRUE; a null isBom
        // writes no mark. On success the parent folder is stored under TextFilePath. On failure an
        // error dialog is shown and the exception rethrown. The writer is closed before the
        // stream, and errors from closing are ignored.
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        File output = new File(file);
        try {
            fos = new FileOutputStream(output);
            osw = new OutputStreamWriter(fos, charset);
            if(isBom != null && isBom){
                osw.write((char) 0xfeff);
            }
            osw.write(data);
            // 最終保存パス
            WorkbenchManager.getInstance().putFilePath("TextFilePath", output.getParent());
        }
        catch (Exception e) { 
            MessageDialog.openError(getShell() , Messages2.errorTitle, Messages2.fileWriteFailed, e);
            throw e;
        }
        finally {
            try{
                if(osw != null){
                    osw.close();
                }
                if(fos != null){
                    fos.close();
                }
            }catch(Exception e){//何もしない
            }
        }
    }

    /**
     * Writes sql to a file and returns its path, or null when the user declines to overwrite or the
     * write fails. A
     * dialog is shown when asOldFile is set or no path is given. Without a path, the dialog starts
     * in the last text-file folder, or at the root. With asOldFile, it starts in the folder before
     * the last backslash; for example, C:\work\a.sql opens C:\work.
     */
    private String chooseAndWriteFile(String sql, String targetPath, String defaultFileName, String[] filterExt, boolean asOldFile) {
        // The overwrite question is asked only in the dialog branch; a given path written without
        // asOldFile is overwritten without asking.
        if (asOldFile || targetPath==null || targetPath.length()==0) {
            if (targetPath==null || targetPath.length()==0) {
                String path = WorkbenchManager.getInstance().getFilePath("TextFilePath");
                if (path!=null) {
                    targetPath = path;
                }
                else {
                    targetPath = "/";
                }
            }
            targetPath = FileDialogUtils.getSelectedFile(SWT.SAVE, filterExt, Messages2.saveFileTitle,
                    (asOldFile?targetPath.substring(0, targetPath.lastIndexOf("\\")):targetPath), defaultFileName);
            if (targetPath!=null && new File(targetPath).exists()) {
                boolean bool = MessageDialog.openConfirm(getShell(), Messages2.confirmTitle, Messages2.confirmOverwrite);
                if (!bool) {
                    return null;
                }
            }
        }
        if (targetPath!=null) {
            OptionManager om = OptionManager.getInstance();
            // Separator and charset default to the system ones and are replaced when the
            // KEY_FILE_WRITE_LINE_SEPA or KEY_FILE_WRITE_CHARSET options are set. Each CRLF, lone
            // CR or lone LF then becomes the chosen separator, so with LF chosen, a CRLF b CR c
            // becomes a LF b LF c. CRLF is matched first, so it yields one separator, not two.
            String fileSep = System.getProperty("line.separator");
            Charset charset = Charset.defaultCharset();
            String fileSepStr = (String) om.getOption("KEY_FILE_WRITE_LINE_SEPA");
            if (fileSepStr != null) {
                fileSep = FileWriteOptions.getLineSeparator(fileSepStr);
            }
            Boolean isBom = (Boolean) om.getOption("KEY_FILE_SAVE_IS_BOM");
            String charsetName = (String) om.getOption("KEY_FILE_WRITE_CHARSET");
            if (charsetName != null) {
                charset = FileWriteOptions.getCharset(charsetName);
            }

            // 改行変換処理
            String replace = sql.replaceAll("(\\r\\n|\\r|\\n)", fileSep);
            try {
                writeTextFile(targetPath, charset, isBom, replace);
            } catch (Exception e2) {
                e2.printStackTrace();
                // writeTextFile has already shown the failure, so here the path is only dropped to
                // null.
                return null;
            }
        }
        return targetPath;
    }

    /**
     * PCS Event Request.
     * @param propName プロパティ名
     */
    public void firePromptChange(String propName, Object oldValue, Object newValue) {
        // Does nothing before setPropertyChangeSupport. Since old and new values are null in every
        // call here, PropertyChangeSupport never drops the event as unchanged.
        if (propertyChangeSupport!=null) {
            propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(this, propName, oldValue, newValue));
        }
    }

    /**
     * Records the current state as clean. The hidden flag is cleared, the memo stored as display
     * name, the input text as file name, and, when outputTarget has a source, the hash codes of
     * the current result models. The input area then resets its own dirty state. Nothing happens
     * without an input area.
     */
    public void resetDirty() {
        if (inputComposite!=null) {
            workspaceModel.setHidden(false);
            workspaceModel.setDisplayName(getMemoText());
            workspaceModel.setFileName(getInputText());
            if (outputTarget.hasSource()) {
                List rowsList = null;
                List newList = getResultList();
                if (newList!=null && newList.size()>0) {
                    rowsList = new ArrayList();
                    for (Object r : newList) {
                        rowsList.add(r.hashCode());
                    }
                }
                workspaceModel.setRowIndexes(rowsList);
            }
            inputComposite.resetDirty();
        }
    }

    /**
     * Dirty when the memo differs from the stored display name, when outputTarget has a source and
     * the result models differ from the snapshot, when the hidden flag is set, or when the input
     * area is dirty; without an input area it is false. The result check ignores order: snapshot
     * [11, 22] with current hashes [22, 11] is clean and [11, 33] is dirty. A size difference or
     * only one null list is dirty, and two null lists are clean.
     */
    public boolean isDirty() {
        boolean dirty = false;
        if (Utils.compareTo(workspaceModel.getDisplayName(), getMemoText())!=0) {
            dirty = true;
        }
        if (!dirty) {
            // 結果一覧の変更チェック
            if (outputTarget.hasSource()) {
                List oldList = workspaceModel.getRowIndexes();
                List newList = getResultList();
                if (oldList!=null && newList!=null && oldList.size()==newList.size()) {
                    for (int i=0; i<newList.size(); i++) {
                        if (!oldList.contains(newList.get(i).hashCode())) {
                            dirty = true;
                            break;
                        }
                    }
                }
                else if (oldList!=null || newList!=null) {
                    dirty = true;
                }
            }
        }
        return (inputComposite!=null?(dirty || workspaceModel.isHidden() || inputComposite.isDirty()):false);
    }

    /**
     * A run counts as active while the toolbar-enabled flag raised by the worker runnables is set.
     */
    public boolean isRunning() {
        return workspaceModel.isToolbarEnabled();
    }

    public void doCancel() {
        // Requests a cancel and then clears the running flag at once, without waiting for the
        // worker, so isRunning reports false even while the statement is still stopping.
        if (workspaceModel.isToolbarEnabled()) {
            cancelStatement(false);
            workspaceModel.setToolbarEnabled(false); // 停止状態に設定
        }
    }

    public boolean isCancelOnCloseNeeded() {
        return isRunning();
    }

    /**
     * Returns true without asking when nothing is running; otherwise the user's answer decides
     * whether closing may cancel the run.
     */
    public boolean promptToCancelOnClose() {
        boolean canceled = true;
        if (workspaceModel.isToolbarEnabled()) {
            canceled = MessageDialog.openConfirm(getShell(), Messages2.confirmTitle, Messages2.confirmCancelOnClose);
        }
        return canceled;
    }

    /**
     * Without an outputTarget source, the input SQL is written to a text file. A missing output
     * path forces the dialog, and the default name comes from the model unless given. On success
     * the path is stored, the query text set to the part after the last backslash
     * (D:\sql\report.sql gives report.sql), and the dirty state reset. A failed or declined write
     * cancels the monitor. With a source, outputTarget.applyWorkspaceSource saves instead.
     */
    public void saveToFile(IProgressMonitor monitor, boolean isCurrentFile, String defaultName) {
        if (!outputTarget.hasSource()) {
            String sql = getInputText();
            // 保存パスがない場合はダイアログで選択する
            String defaultFile = workspaceModel.getOutputPath();
            if (defaultFile==null || defaultFile.length()==0) {
                isCurrentFile = false;
            }
            defaultName = (defaultName!=null?defaultName:workspaceModel.getDefaultName());
            String file = chooseAndWriteFile(sql, defaultFile, defaultName,
                    new String[] { "*.sql", "*.txt", "*.ddl", "*.*" }, isCurrentFile);
            if (file!=null) {
                String newDefaultName = file.substring(file.lastIndexOf("\\")+1, file.length());
                workspaceModel.setOutputPath(file);
                workspaceModel.setQueryText(newDefaultName);
                resetDirty();
            }
            else {
                monitor.setCanceled(true);
            }
        }
        else {
            outputTarget.applyWorkspaceSource();
        }
    }

    /*
     * @see org.eclipse.ui.ISaveablePart#doSave(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void doSave(IProgressMonitor monitor) {
        // Always passes isCurrentFile false, so the dialog opens only when the output path is
        // empty; otherwise the file is written straight to the stored path.
        saveToFile(monitor, false, null);
    }

    public void doSaveAs() {
    }

    /**
     * Save As is reported as not allowed, and doSaveAs does nothing.
     */
    public boolean isSaveAsAllowed() { // disable
        return false;
    }

    /**
     * A running workspace asks to save on close even when nothing has changed.
     */
    public boolean isSaveOnCloseNeeded() {
        return (isRunning() || isDirty());
    }

    /**
     * Returns YES without asking when the workspace is not dirty. Otherwise the three-way dialog
     * maps NO and CANCEL to the matching ISaveablePart2 values, and any other answer keeps YES.
     */
    public int promptToSaveOnClose() {
        int loopCount = ISaveablePart2.YES;
        if (isDirty()) {
            switch (MessageDialog.openConfirmWithCancel(getShell(), Messages2.saveChangesTitle, Messages2.saveChangesMessage)) {
            case SWT.NO:
                loopCount = ISaveablePart2.NO;
                break;
            case SWT.CANCEL:
                loopCount = ISaveablePart2.CANCEL;
                break;
            }
        }
        return loopCount;
    }

}
