/*
 * Hosts a connection-bound trace analyzer view: a toolbar above a closable tab folder, where each
 * tab shows one analysed trace result. Trace files come from a multi-select file dialog, from an
 * Oracle user dump directory, or as an already parsed TkprofResult. Each file is wrapped in a
 * TraceAnalyzerAction and run off the UI thread, and this composite is the action's target.
 * receive then shows an error dialog or adds a result tab. The connection key is held in the
 * analyzer field, so setConnectionInfo must run before the dump lookup, file drops and new actions
 * can use the connection.
 */
package org.zendarex.angelus.product.functions.traceAnalyzer.views;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.common.listener.TableDragSupport;
import org.zendarex.angelus.product.common.views.ConnectionViewSubComposite;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.OracleConnectionInfo;
import org.zendarex.angelus.product.core.sql.IBatisSqlAction;
import org.zendarex.angelus.product.helper.FileDialogHelper;
import org.zendarex.angelus.product.functions.traceAnalyzer.actions.TraceAnalyzerAction;
import org.zendarex.angelus.product.functions.traceAnalyzer.grid.TraceAnalyzerKey;
import org.zendarex.angelus.product.functions.traceAnalyzer.toolbar.TraceAnalyzerToolBar;
import org.zendarex.angelus.product.listener.CompareCTabFolderMenuListener;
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

public class TraceAnalyzerComposite extends ConnectionViewSubComposite implements ISqlActionTarget {
	
	/**
	 * Holds only the connection key for this view; each result tab builds its own TraceAnalyzerKey
	 * model in addResultTab.
	 */
	private TraceAnalyzerKey analyzer;
	private TraceAnalyzerToolBar tabListener = null;
	private ConnectionInfoNewTabComposite tabComposite;
	/**
	 * Self-reference so that anonymous listeners and helper calls can reach the composite itself.
	 */
	private TraceAnalyzerComposite view;
	private WorkbenchManager productManager = null;
	/**
	 * Set on SWT.Activate and read on SWT.Deactivate so the same activation is revoked.
	 */
	private IContextActivation contextActivation;
	

	public TraceAnalyzerComposite(Composite parent, int style) {
		super(parent, style);
		analyzer = new TraceAnalyzerKey();
		productManager = WorkbenchManager.getInstance();
		view = this;
		initialize(view);
	}

	public void initialize(Composite parent) {
		
		// Activating this composite enables the "TraceAnalyzerViewContext" key bindings through
		// the context service of the connection view part that matches the current connection key.
		addListener(SWT.Activate, new Listener(){
			public void handleEvent(Event event) {	
				//Activate Keybinding context
				WorkbenchManager productManager = WorkbenchManager.getInstance();
				IViewPart part = productManager.getViewPart(getConnectionKey(), "angelus.Connection");
				IContextService contextService = (IContextService) part.getSite().getService( IContextService.class );
				contextActivation = contextService.activateContext( "TraceAnalyzerViewContext" );	
			}});
		addListener(SWT.Deactivate, new Listener(){
			
			public void handleEvent(Event event) {
				// Skips deactivation when no Activate event has yet produced an activation.
				if(contextActivation != null){
					WorkbenchManager productManager = WorkbenchManager.getInstance();
					IViewPart part = productManager.getViewPart(getConnectionKey(), "angelus.Connection");
	        		IContextService contextService = (IContextService) part.getSite().getService( IContextService.class );
	        		contextService.deactivateContext(contextActivation);    
        		}
			}});

		GridLayout viewLayout = new GridLayout(1, false);
		viewLayout.horizontalSpacing = 0;
		viewLayout.verticalSpacing = 0;
		viewLayout.marginTop = 0;
		viewLayout.marginBottom = 0;
		viewLayout.marginLeft = 0;
		viewLayout.marginRight = 0;
		viewLayout.marginHeight = 0;
		viewLayout.marginWidth = 0;
		parent.setLayout(viewLayout);

		// Created before the tab folder so the toolbar sits above it in the single-column layout;
		// it also serves as the dispose listener for each result tab.
		tabListener = new TraceAnalyzerToolBar(parent, this);
		
		tabComposite = new ConnectionInfoNewTabComposite(parent, SWT.NONE,
				SWT.FLAT | SWT.BORDER | SWT.TOP | SWT.CLOSE);
		// Replaces the tab folder's default close menu listener with
		// CompareCTabFolderMenuListener.
		tabComposite.getControl().removeMouseListener(tabComposite.getTabFolderCloseMenuListener());
		tabComposite.getControl().addMouseListener(new CompareCTabFolderMenuListener());

		view.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(KeyEvent e) {
				System.out.println("KEY : "+e.keyCode);
				// Ctrl+A with neither Shift nor Alt sets doit to false, so it is not passed on to
				// the base handler below; every other key is passed on.
				if((e.stateMask & SWT.CTRL) != 0){					
					if((e.stateMask & SWT.SHIFT) == 0 && (e.stateMask & SWT.ALT) == 0){
						switch(e.keyCode){
						// Ctrl+A is consumed here
						case 'a':
							e.doit = false;
							break;
						default:
							break;
						}
					}
				}else{
					if((e.stateMask & SWT.SHIFT) == 0){
						int stateMask = e.stateMask;
					}
				}
				if(e.doit){
					super.keyPressed(e);
				}
			}			
		});

	}

	/**
	 * A null connectionInfo leaves the key and the file drop unset but still lays out the view.
	 */
	public void setConnectionInfo(CatalogConnectionBase connectionInfo) {
		if (connectionInfo != null) {
			analyzer.setConnectionKey(connectionInfo.getConnectionKey());
			tabComposite.setConnectionInfo(connectionInfo);
			
			// Registers file drops on this composite under the stored connection key.
			TableDragSupport.addFileDrop(view, analyzer.getConnectionKey(),
					"angelus.Connection", "angelus.Connection.TraceAnalyzer");
		}
		view.layout();
	}
	
	@Override
	public void receive(ISqlAction action, Object obj) {
		// Only TkprofResult payloads are handled; the action is cast to TraceAnalyzerAction, so
		// callers must pass that type.
		if(obj instanceof TkprofResult){
			TkprofResult result = (TkprofResult) obj;

			if(((TraceAnalyzerAction)action).isException()){
				Exception e = ((TraceAnalyzerAction)action).getException();
				MessageDialog.openError(tabComposite.getShell()
						, Messages2.traceAnalyzerTitle // Title
						, e.getMessage() // Message
						, e);
			}else{
				// The tab title is the trace file name, e.g. "orcl_ora_123.trc".
				addResultTab(((TraceAnalyzerAction)action).getFile().getName(), (TraceAnalyzerAction)action, result);
			}	
		}
	}
	
	/**
	 * Each call opens a new closable tab, even for a file that is already shown. A fresh
	 * TraceAnalyzerKey built from the action and the result becomes the model of the tab's
	 * TraceAnalyzerResultComposite. The new tab is selected and focused.
	 */
	public void addResultTab(String fileName, TraceAnalyzerAction resultAction, TkprofResult result){
		TabComposite tabFolder = tabComposite.getControl();
		final TabItem tabItem = tabFolder.addItem(SWT.CLOSE);
		tabItem.setText(fileName);
		tabItem.setToolTipText(fileName);
		// Lets the toolbar react when a result tab is closed.
		tabItem.addDisposeListener(tabListener);
		tabItem.setImage(WorkbenchManager.getInstance().loadImage("icons/angelus/Workspace/SQLInput.png"));
		TraceAnalyzerKey analyzer = new TraceAnalyzerKey(resultAction,result);
		TraceAnalyzerResultComposite resultComposite = null;
		
		resultComposite = new TraceAnalyzerResultComposite(
				(Composite)tabItem.getTabFolder().getControl(), SWT.NONE);		
		resultComposite.setModel(analyzer);

		tabItem.setControl(resultComposite);
		tabFolder.setSelection(tabItem);
		resultComposite.setFocus();
	}

	/**
	 * Returns null when no analyzer exists yet or no connection info has been set.
	 */
	@Override
	public String getConnectionKey() {
		String connectionKey = null;
		if(analyzer != null){
			connectionKey = analyzer.getConnectionKey();
		}
		return connectionKey;
	}
	
	public TraceAnalyzerResultComposite getSelectedResultComposite(){
		TabComposite tab = tabComposite.getControl();
		TraceAnalyzerResultComposite editor = null;
		if(tab  != null 
				&& !tab.isDisposed()
				&& tab.getSelection() != null){
			// The cast relies on every tab's control being a TraceAnalyzerResultComposite, as
			// addResultTab creates them.
			editor = (TraceAnalyzerResultComposite)tab.getSelection().getControl();
		}
		return editor;
	}
	
	/**
	 * Runs the "ORA.catalog.object.sql.getDirectory" catalog query with the directory name bound
	 * to "__NAME__". It returns DIRECTORY_PATH from the first row. The result is null when there
	 * is no connection info, the query fails, or no row comes back; exceptions are printed and
	 * swallowed.
	 */
	private String queryDirectoryPath(String directory_name  ){
		String directoryPath = null;
		String connectionKey = analyzer.getConnectionKey();
		CatalogConnectionBase connectionInfo = productManager.getConnectionInfo(connectionKey);
		if(connectionInfo != null){				
			try {
				SqlMapSession catalogClient = connectionInfo.getCatalogSqlMapSession(connectionInfo.getCatalogConnection());

				Map<String,String> param = new HashMap<String,String>();
				param.put("__NAME__", directory_name);
				IBatisSqlAction action;
				try {
					action = new IBatisSqlAction();
					action.setConnectionKey(getConnectionKey());
					action.setSqlMapSession((com.ibatis.sqlmap.client.SqlMapSession)catalogClient);
					action.setId("existDirectoryCheck");
					action.setSqlId("ORA.catalog.object.sql.getDirectory");
					action.setParameterMap(param);
					// A null target makes the query a direct call; the result is read right after
					// run().
					action.setTarget(null);
					action.run();
					SqlResult sqlResult = (SqlResult)action.getSqlResult();
					if(sqlResult != null 
							&& sqlResult.isException() == false){
						List<LinkedHashMap<String,Object>> list = (List)sqlResult.getData();
						if(list != null && list.size() > 0){
							LinkedHashMap<String,Object> map = list.get(0);
							if(map != null && map.size() > 0){
								directoryPath = (String)map.get("DIRECTORY_PATH");								
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return directoryPath;
	}	
	
	public void openTraceFile(){
		String[] filterExt = { "*.trc", //
				"*.prf", //
				"*.txt", //
				"*.*" };

		// SWT.MULTI lets several trace files be picked at once; analyzeFiles handles a null list,
		// for example after a cancel.
		List<String> fileList = FileDialogHelper.selectTraceFiles(this.getShell(), filterExt, SWT.MULTI);

		analyzeFiles(fileList);
	}

	public void openUserDump(){
		String connectionKey = analyzer.getConnectionKey();
		CatalogConnectionBase connectionInfo = productManager.getConnectionInfo(connectionKey);
		// Only Oracle connections are handled; for others the method does nothing.
		if(connectionInfo != null
				&& connectionInfo instanceof OracleConnectionInfo){
			OracleConnectionInfo oraConnectionInfo = (OracleConnectionInfo) connectionInfo;
			if(oraConnectionInfo.hasTracePackage() == false){
				MessageDialog.openError(this.getShell(), Messages2.traceAnalyzerTitle, Messages2.tracePackageMissing, Messages2.errorDetail, true );
				return;
			}

			// The directory path is only shown in the prompt text; dumpTrace receives just the
			// identifier.
			String dir = queryDirectoryPath("NGLS_UDUMP");
			if(dir == null){
				//エラーダイアログ表示：USER_DUMPディレクトリが見つかりませんでした。－－－－
				MessageDialog.openError(this.getShell(), Messages2.traceAnalyzerTitle, Messages2.userDumpDirectoryNotFound, Messages2.errorDetail, true );
				return;
			}
			String message = Messages2.traceIdentifierPrompt+dir;
			String traceIdentifier = MessageDialog.openInputTextWithCancel(this.getShell(),
					Messages2.traceIdentifierTitle, // Title
					message);

			// A cancelled prompt (null) or an empty identifier ends without analysing anything.
			if(traceIdentifier != null && traceIdentifier.length() > 0){
				File file = oraConnectionInfo.dumpTrace(traceIdentifier);
				if(file != null){
					List<String> fileList = new ArrayList<String>();
					fileList.add(file.getPath());
					analyzeFiles(fileList);
				}
			}
		}
	}

	/**
	 * Each file path gets its own action run on a separate dispatcher task, so several files are
	 * analysed concurrently and their tabs may appear in any order.
	 */
	public void analyzeFiles(List<String> fileList){
		if(fileList != null){
			for(int i = 0; i < fileList.size(); i++){
				File file = new File(fileList.get(i));
				if(file != null){				
					final TraceAnalyzerAction action = new TraceAnalyzerAction();
					action.setConnectionKey(getConnectionKey());
					action.setLocalFile(true);
					action.setFile(file);
					action.setTarget(this);
					try{
						ThreadDispatcher.async(new Runnable(){
							public void run(){
								action.run();
							}
						}, "TraceAnalyzerAction");
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * The action is never run here. It only carries the file whose name becomes the tab title, and
	 * receive is posted to the display thread so the tab is built there.
	 */
	public void analyzeResult(final TkprofResult result){
		final TraceAnalyzerAction action = new TraceAnalyzerAction();
		action.setConnectionKey(getConnectionKey());
		action.setLocalFile(true);
		String fileName = result.getTraceFile();
		// new File(null) would throw, so a missing trace file name falls back to a fixed temporary
		// name.
		if(fileName == null){
			fileName = "TraceAnalyzerTemporary.trc";
		}
		action.setFile(new File( fileName));
		WorkbenchManager product = WorkbenchManager.getInstance();
		product.getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(new Runnable(){
			public void run(){
				receive(action,result);
			}
		});
	}

	/**
	 * Returns true only when the save dialog wrote a file; no selected tab, no result, or empty
	 * report text gives false.
	 */
	public boolean saveProfile(){
		boolean result = false;
		TraceAnalyzerResultComposite editor = getSelectedResultComposite();
		if(editor != null){
			TraceAnalyzerKey model = editor.getModel();
			if(model != null 
					&& model.getTkprofResult() != null){
				String traceFileName = model.getAction().getFile().getName();
				String sql = model.getReportText();
				if(sql != null && sql.length() > 0){
					StringBuffer sbFile = new StringBuffer(traceFileName);
					// The last extension is replaced, e.g. "a.b.trc" becomes "a.b.prf". "trace"
					// becomes "trace.prf". ".trc" has its dot at index 0, so it becomes
					// ".trc.prf".
					if(sbFile.lastIndexOf(".") > 0){
						sbFile.delete(sbFile.lastIndexOf("."), sbFile.length());
					}
					sbFile.append(".prf");
					File file = this.saveTextWithDialog(sql , null, sbFile.toString(),
							new String[] { "*.prf", //
									"*.txt", //
									"*.*" });
					if(file != null){
						result = true;
					}
				}
			}
		}
		return result;
	}	
	@Override
	public void dispose(){
		// Resets the analyzer model before the base class disposes the widgets.
		analyzer.reset();
		super.dispose();
	}
}
