/*
 * Hosts the trace analyzer view for one database connection: a toolbar above a tab folder, where
 * each opened trace file shows its analysis in its own tab. Opening local or remote files creates
 * one TraceAnalyzerAction per file, started through ThreadDispatcher with this view as its target.
 * The action reports back through receive, which either shows the error or calls addTab to build a
 * TraceAnalyzerResultComposite with its own model. save works only on the selected tab. The
 * connection key lives in the view's own model, so setConnInfo must run before the remote-open,
 * context and action paths can find the connection.
 */
package org.zendarex.angelus.product.functions.traceAnalyzer.views;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.common.listener.DNDUtils;
import org.zendarex.angelus.product.common.views.ConnectionViewSubComposite;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.ConnectionInfoORACLE;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.functions.traceAnalyzer.actions.TraceAnalyzerAction;
import org.zendarex.angelus.product.functions.traceAnalyzer.models.TraceAnalyzerModel;
import org.zendarex.angelus.product.functions.traceAnalyzer.toolbar.TraceAnalyzerToolBar;
import org.zendarex.angelus.product.listener.CompareCTabFolderMenuListener;
import org.zendarex.angelus.product.utils.AngelusFileUtils;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.swt.composites.info.ConnectionInfoNewTabComposite;
import org.zendarex.develop.plugin.tabsash.TabComposite;
import org.zendarex.develop.plugin.tabsash.TabItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;

public class TraceAnalyzer extends ConnectionViewSubComposite implements ISqlActionTarget {
	/** データモデル */
	private TraceAnalyzerModel model;
	/**
	 * Created in createComposite, and also used as the dispose listener of each result tab.
	 */
	private TraceAnalyzerToolBar toolBar=null;
	private ConnectionInfoNewTabComposite connInfoTabComposite;
	/**
	 * Alias of this, used by the anonymous listeners and helper calls.
	 */
	private TraceAnalyzer self;
	private PluginInstance pluginInstance = null;
	/**
	 * Handle from the last context activation, needed to deactivate the context; null until the
	 * first activate event.
	 */
	private IContextActivation ctxtActivation;

	public TraceAnalyzer(Composite comp, int style){
		super(comp,style);
		this.model = new TraceAnalyzerModel();
		pluginInstance = PluginInstance.getInstance();
		self = this;
		// Builds the widgets into the view itself, so the model must already exist at this point.
		createComposite(self);
	}

	public void createComposite(Composite comp){
		// Activating the composite enables the view's key-binding context in the connection view's
		// context service. The view is looked up by connection key, so this depends on setConnInfo
		// having stored a key.
		addListener(SWT.Activate, new Listener(){
			public void handleEvent(Event event) {
				PluginInstance plugInst = PluginInstance.getInstance();
				IViewPart viewPart = plugInst.getView(getConnectionKey(),"angelus.Connection");
				IContextService contextService = viewPart.getSite().getService(IContextService.class);
				//コンテキストのアクティベート
				ctxtActivation = contextService.activateContext("TraceAnalyzerViewContext");
			}
		});
		addListener(SWT.Deactivate, new Listener(){
			public void handleEvent(Event event) {
				// Deactivation is skipped until an activation handle exists.
				if(ctxtActivation!=null) {
					PluginInstance plugInst = PluginInstance.getInstance();
					IViewPart viewPart = plugInst.getView(getConnectionKey(),"angelus.Connection");
					IContextService contextService = viewPart.getSite().getService(IContextService.class);
					//コンテキストのアクティベートの解除
					contextService.deactivateContext(ctxtActivation);
				}
			}
		});

//layout
		GridLayout layout = new GridLayout(1,false);
		// A single column with no spacing or margins, so the toolbar sits flush above the tab
		// folder and both span the full width.
		layout.horizontalSpacing = 0;
		layout.verticalSpacing   = 0;
		layout.marginTop 	= 0;
		layout.marginBottom	= 0;
		layout.marginLeft 	= 0;
		layout.marginRight 	= 0;
		layout.marginHeight = 0;
		layout.marginWidth 	= 0;
		comp.setLayout(layout);

		// The toolbar is created before the tab composite, so it takes the first grid row.
		toolBar = new TraceAnalyzerToolBar(comp,this);

		connInfoTabComposite = new ConnectionInfoNewTabComposite(comp,SWT.NONE,SWT.FLAT | SWT.BORDER | SWT.TOP | SWT.CLOSE);
		/* TabFolderのcloseイベントのoverrideのみ */
		connInfoTabComposite.getControl().removeMouseListener(connInfoTabComposite.getTabFolderCloseMenuListener());
		// The tab folder's default close-menu mouse listener is replaced by
		// CompareCTabFolderMenuListener; removing it first keeps both from reacting to the same
		// click.
		connInfoTabComposite.getControl().addMouseListener(new CompareCTabFolderMenuListener());

		// ショートカット直接追加
		self.addKeyListener(new KeyAdapter(){
			public void keyPressed(final KeyEvent event) {
				// Ctrl+A pressed without Shift or Alt is consumed by clearing doit; any other key
				// press is passed on to the adapter's keyPressed.
				if ((event.stateMask & SWT.CTRL)!=0) {
					if ((event.stateMask & SWT.SHIFT)==0 && (event.stateMask & SWT.ALT)==0) {
						//CTRL
						switch (event.keyCode) {
						case 'a' :
							event.doit=false;
							break;
						}
					}
				}
				if (event.doit)
					super.keyPressed(event);
			}
		});
	}

	public void setConnInfo(ConnectionInfo connInfo) {
		if (connInfo != null) {
			/* 接続KEY取得 */
			model.setConnectionKey(connInfo.getConnectionKey());
	 		// The connection key is stored before the drop listener is added, because that
	 		// listener is registered with the key read back from the model.
	 		connInfoTabComposite.setConnectionInfo(connInfo);
	 		/* DropTargetListener追加(トレースファイルのD&Dファイルオープン用) */
	 		DNDUtils.addFileDropTargetListener(self, model.getConnectionKey(), "angelus.Connection", "angelus.Connection.TraceAnalyzer");
		}
		// Layout runs even for a null connection info, when nothing else has changed.
		self.layout();
	}

	/** ISqlActionより実行終了を受け取る */
	public void receive(ISqlAction action, Object object) {
		// Only TkprofResult payloads are handled, and the action is cast to TraceAnalyzerAction.
		// If the action failed, its exception is shown in an error dialog and no tab is added.
		// Otherwise the tab is titled with the trace file's name.
		if (object instanceof TkprofResult) {
			TkprofResult result = (TkprofResult)object;
			if (((TraceAnalyzerAction)action).isException()) {
				Exception e = ((TraceAnalyzerAction)action).getException();
				MessageDialog.openError(connInfoTabComposite.getShell(),NLS_Constants.LABEL_Error, e.getMessage(),e);
			} else {
				String title = ((TraceAnalyzerAction)action).getFile().getName();
				addTab(title,(TraceAnalyzerAction)action,result);
			}
		}
	}

	/**
	 *
	 * @param title
	 * @param action
	 * @param result
	 */
	public void addTab(String title,TraceAnalyzerAction action,TkprofResult result) {
		TabComposite tabComposite = connInfoTabComposite.getControl();
		// Each result gets a new closable tab, and its disposal is reported to the toolbar.
		TabItem item = tabComposite.addItem(SWT.CLOSE);
		item.setText(title);
		item.setToolTipText(title);
		/* Itemの初期化Listener登録(toolBar) */
		item.addDisposeListener(toolBar);
		item.setImage(PluginInstance.getInstance().getImage("icons/angelus/Workspace/SQLInput.png"));

		// The tab gets its own model built from the action and result, separate from the view's
		// connection model. save reads it back later through getSelectTab.
		TraceAnalyzerModel profileModel = new TraceAnalyzerModel(action,result);
		TraceAnalyzerResultComposite objectComposite = null;
		// Parented to the tab folder's control so it can be set as the item's control.
		objectComposite = new TraceAnalyzerResultComposite((Composite)item.getTabFolder().getControl(), SWT.NONE);
		objectComposite.setModel(profileModel);
		item.setControl(objectComposite);
		/* 実行後は結果のタブを選択 */
		tabComposite.setSelection(item);
		objectComposite.setFocus();
	}

	public String getConnectionKey() {
		if (model != null)
			return model.getConnectionKey();
		else
			return null;
	}

	/**
	 * 選択中のタブを返す
	 */
	public TraceAnalyzerResultComposite getSelectTab() {
		TabComposite tabComposite = connInfoTabComposite.getControl();
		TraceAnalyzerResultComposite objectComposite=null;
		// Returns null when the tab folder is missing, disposed or has no selection. The cast
		// relies on addTab putting a TraceAnalyzerResultComposite in each tab it creates.
		if (tabComposite != null && !tabComposite.isDisposed() &&
				tabComposite.getSelection() !=null){
			objectComposite = (TraceAnalyzerResultComposite)tabComposite.getSelection().getControl();
		}
		return objectComposite;
	}

	/**
	 * Looks up the server directory object named by directoryName through the catalog SQL map and
	 * returns DIRECTORY_PATH from the first row. Missing connection info, a failed query, an empty
	 * result or an exception all give null; exceptions are only printed.
	 */
	private String getRemoteDirectoryOfORABLE(String directoryName) {
		String rtn = null;
		String connectionKey = model.getConnectionKey();
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
		if (connInfo != null) {
			try {
				Connection conn = connInfo.getCatalogConnection();
				SqlMapSession sqlMap = connInfo.getCatalogSqlMapSession(conn);
				HashMap<String,String> paramMap = new HashMap<String,String>();
				paramMap.put("__NAME__",directoryName);
				try {
					IBatisSqlAction action =new IBatisSqlAction();
					action.setConnectionKey(getConnectionKey());
					action.setSqlMapSession(sqlMap);
					action.setId("existDirectoryCheck");
					action.setSqlId("ORA.catalog.object.sql.getDirectory");
					action.setParameterMap(paramMap);
					// No target is set and run is called directly, so the query runs on the
					// calling thread and its result can be read right after.
					action.setTarget(null);
					action.run();
					SqlResult result = action.getSqlResult();
					if (result != null && !result.isException()) {
						List rows = (List)result.getData();
						if (rows != null && rows.size() > 0) {
							LinkedHashMap row = (LinkedHashMap)rows.get(0);
							if (row != null && row.size() > 0)
								rtn = (String)row.get("DIRECTORY_PATH");
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rtn;
	}

	public void openFile() {
		/* ファイル選択ダイアログ表示 */
		List<String> fileList = AngelusFileUtils.selectTraceFiles(getShell(),
				new String[]{"*.trc","*.prf","*.txt","*.*"},
				SWT.MULTI);
		// The user may pick several files (SWT.MULTI) using trace, report, text or all-files
		// filters.
		openFile(fileList);
	}

	public void openRemoteFile() {
		// Remote open works only when the connection info is a ConnectionInfoORACLE; for any other
		// or missing connection the method returns without a message.
		String connectionKey = model.getConnectionKey();
		ConnectionInfo connInfo = pluginInstance.getConnectionInfo(connectionKey);
		if (connInfo != null && (connInfo instanceof ConnectionInfoORACLE)) {

			/* Oracle */
			ConnectionInfoORACLE connInfoORACLE = (ConnectionInfoORACLE)connInfo;

			/* NGLS_TRACEパッケージのインストール状態確認 */
			if (!connInfoORACLE.existPackage_NGLS_TRACE()) {
				// Stops with an error when the required server package is not installed.
				MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_INVALID_NGLS_TRACE, NLS_Constants.MESSAGE_DETAIL_NGLS_TRACE, true);
				return;
			}
			/* リモートトレース出力ディレクトリ確認 */
			String directoryPath = getRemoteDirectoryOfORABLE("NGLS_UDUMP");
			// The directory object NGLS_UDUMP must resolve to a path; that path is also shown in
			// the file-name prompt.
			if (directoryPath == null) {
				MessageDialog.openError(getShell(), NLS_Constants.LABEL_Error, NLS_Constants.MESSAGE_NOTSET_NGLS_UDUMP, NLS_Constants.MESSAGE_DETAIL_NGLS_TRACE, true);
				return;
			}

			/* リモートファイル名入力 */
			String remoteFileName = MessageDialog.openInputTextWithCancel(getShell(), NLS_Constants.TITLE_INPUT_REMOTE_TRACE_FILENAME,
					NLS_Constants.MESSAGE_INPUT_TRACE_FILENAME + directoryPath);
			// A cancelled dialog (null) or an empty name ends the method. Otherwise the remote
			// file is fetched as a File and opened like a local one.
			if (remoteFileName != null && remoteFileName.length() > 0) {
				File file = connInfoORACLE.getRemoteTraceFile(remoteFileName);
				if (file != null) {
					List<String> fileList = new ArrayList<String>();
					fileList.add(file.getPath());
					openFile(fileList);
				}
			}
		}
	}

	/**
	 * A null list does nothing. Each path becomes its own TraceAnalyzerAction, started
	 * asynchronously through ThreadDispatcher, and its tab is added when that action reports back
	 * through receive.
	 */
	public void openFile(List<String> fileList) {
		if (fileList != null) {
			for (int i=0;i<fileList.size();i++) {
				/* ファイルオブジェクト生成 */
				File file = new File(fileList.get(i));
				if (file != null) {
					/* File openアクション定義 */
					final TraceAnalyzerAction action = new TraceAnalyzerAction();
					action.setConnectionKey(getConnectionKey());
					action.setLocalFile(true);
					action.setFile(file);
					// With this view as target, the finished action hands its result to receive.
					action.setTarget(this);
					/* トレースファイル実行 */
					try {
						ThreadDispatcher.async(new Runnable() {
							public void run() {
								action.run();
							}
						},"TraceAnalyzerAction");
					} catch (Exception e) {
						// A failure to start one action is only printed; the remaining files are
						// still processed.
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Shows an already computed result without running an analysis. A TraceAnalyzerAction is built
	 * only to carry the file name for the tab title, and receive is queued on the UI thread with
	 * the display's asyncExec.
	 */
	public void openResult(final TkprofResult result) {
		/* File openアクション定義 */
		final TraceAnalyzerAction action = new TraceAnalyzerAction();
		action.setConnectionKey(getConnectionKey());
		action.setLocalFile(true);
		String fileName = result.getTraceFile();
		// A result with no trace file name gets a fixed temporary name, so its tab is titled
		// TraceAnalyzerTemporary.trc.
		if (fileName == null)
			fileName = "TraceAnalyzerTemporary.trc";
		action.setFile(new File(fileName));
		PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				receive(action,result);
			}
		});

	}

	/**
	 * Returns true only if a selected tab has a result, its report text is non-empty, and
	 * saveTextToFile returns a non-null value.
	 */
	public boolean save() {
		boolean rtn = false;
		TraceAnalyzerResultComposite objectComposite = getSelectTab();
		if (objectComposite != null) {
			TraceAnalyzerModel model = objectComposite.getModel();
			if (model != null && model.getResult() != null) {
				/* 出力ファイル名生成 */
				String srcName = model.getAction().getFile().getName();
				/* 保存対象Text取得 */
				String reportText = model.getReportText();
				if (reportText != null && reportText.length() > 0) {
					/* トレースファイル名の拡張子を.prfに置換 */
					StringBuffer fileName = new StringBuffer(srcName);
					// The suggested name replaces the last extension with .prf, so "sess_12.trc"
					// becomes "sess_12.prf". A name with no dot just gets .prf added. A name whose
					// only dot is its first character, such as ".trc", is kept whole and becomes
					// ".trc.prf".
					if (fileName.lastIndexOf(".") > 0)
						fileName = fileName.delete(fileName.lastIndexOf("."),fileName.length());
					fileName.append(".prf");
					// No directory is passed; the file filters offer report, text and all files.
					if (saveTextToFile(reportText,null,fileName.toString(),new String[]{"*.prf","*.txt","*.*"}) != null)
						rtn = true;
				}
			}
		}
		return rtn;
	}

	public void dispose() {
		// The view's model is disposed before the widget tree.
		model.dispose();
		super.dispose();
	}
}
