/*
 * Shows the tkprof report for a trace-analyzer SQL action as read-only text. receive stores the
 * action and each TkprofResult in a ResultTraceModel, and setTkprofResult formats a header plus
 * the report into a StyledText added to this composite. The formatted text is kept in
 * tkprofResultText so doScrollTraceResult can highlight a SQL id and workReport can copy it into a
 * report item. A popup menu entry on the text opens the trace analyzer view for the same result on
 * the action's connection.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.runner.views;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zendarex.angelus.oracle.tkprof.resullt.STMTResult;
import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.connections.actions.TraceAnalyzerOpenAction;
import org.zendarex.angelus.product.connections.views.ConnectionView;
import org.zendarex.angelus.product.functions.sqlWorkspace.models.WorkReportModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.models.ResultTraceModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.ResultSubComposite;
import org.zendarex.angelus.product.functions.traceAnalyzer.actions.TraceAnalyzerAction;
import org.zendarex.develop.plugin.PluginInstance;
import org.zendarex.develop.plugin.dialog.TextFindReplaceDialog;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.swt.textViewer.listener.DosomeStyledTextViewPopupListener;
import org.zendarex.develop.plugin.swt.textViewer.listener.StyledTextKeyListener;
import org.zendarex.develop.plugin.swt.textViewer.listener.StyledTextKeyManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class RunnerResultTraceComposite extends ResultSubComposite implements ISqlActionTarget {
	
	private String tkprofResultText = null;
	private StyledText tkprofView = null ;
	
	private ResultTraceModel model = null;
	
	public RunnerResultTraceComposite(Composite parent, int style) {
		super(parent, style);
		
		// One column with every margin and spacing at zero, so the report text fills the composite
		// edge to edge.
		GridLayout gridLayout = new GridLayout(1, false);
		
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		
		this.setLayout(gridLayout);
	}
	
	private StyledText createStyledText(Composite parent , final String text){
		
		// Read-only with both scroll bars; the widget is registered with the options style manager
		// so it picks up the configured text style.
		final StyledText resultText = new StyledText(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		
		resultText.setMargins(5, 0, 5, 0);
        resultText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        OptionsInstance optionsInstance = OptionsInstance.getInstance();
        optionsInstance.getResourceStyleManager().addText(resultText);
		resultText.setText(text);
		StyledTextKeyManager textKeyManager = new StyledTextKeyManager();
		textKeyManager.setStyledText(resultText);
		StyledTextKeyListener keyListener = new StyledTextKeyListener();
		keyListener.setTextKeyManager(textKeyManager);
		resultText.addVerifyKeyListener(keyListener);
		
		// The find/replace dialog is shared, so each time this text gains focus it is pointed at
		// this widget and searches act on the text focused last.
		resultText.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				TextFindReplaceDialog dialog = PluginInstance.getInstance().getTextFindReplaceDialog(Display.getCurrent().getActiveShell());
				dialog.setStyledText(resultText);
				super.focusGained(e);
			}
		});
		
		RunnerResultTracePopupListener popupMenuListener = new RunnerResultTracePopupListener(resultText);
		resultText.addMouseListener(popupMenuListener);
		
		return resultText;
	}
	
	/**
	 * Does nothing before receive has created the model. Otherwise it finds the connection view by
	 * the action's connection key and prepares an open action with the result. The action runs
	 * through asyncExec on the workbench display, so it starts after the current menu event has
	 * returned.
	 */
	private void openTraceAnalyzerView(TkprofResult tkprofResult){
		
		if(model != null){
			String connectionKey = model.getAction().getConnectionKey();
			ConnectionView connView = org.zendarex.angelus.product.PluginInstance.getInstance().getConnectionView(connectionKey);
			final TraceAnalyzerOpenAction openAction = new TraceAnalyzerOpenAction();
			openAction.init(connView);
			openAction.setResult(tkprofResult);
			org.zendarex.angelus.product.PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
				public void run() {
					openAction.run(null);
				}
			});
		}
	}
	
	private class RunnerResultTracePopupListener extends DosomeStyledTextViewPopupListener{
		
		public RunnerResultTracePopupListener(StyledText styledText){
			super(styledText);
		}
		
		
		/**
		 * The label doubles as the key: widgetSelected recognises this item by comparing menu item
		 * text with it.
		 */
		private String menuText = NLS_Constants.TEXT_TraceAnalyzer;

		/**
		 * The trace-analyzer item and a separator are added before the listener's default items,
		 * so they sit at the top of the popup.
		 */
		protected void makeDefaultMenu(Menu menu){
			org.zendarex.angelus.product.PluginInstance pluginInstance = org.zendarex.angelus.product.PluginInstance.getInstance();
			makeMenuItem(menu, pluginInstance.getImage("icons/angelus/major/TraceAnalyzer_16.png"), menuText, this);
			
			new MenuItem(menu, SWT.SEPARATOR);
			
			super.makeDefaultMenu(menu);
		}
		
		/**
		 * Selections from sources other than menu items are ignored. Items with other labels go to
		 * the default popup handling.
		 */
		public void widgetSelected(SelectionEvent e) {
			if(e.getSource() instanceof MenuItem){
				MenuItem item = (MenuItem)e.getSource();
				String menuText = item.getText();
				if(menuText.equals(this.menuText)){
					openTraceAnalyzerView(model.getResult());
				}else{
					super.widgetSelected(e);
				}
			}
		}
		
	}
	
	/* (non-Javadoc)
	 * @see org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget#receive(org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction, java.lang.Object)
	 */
	public void receive(ISqlAction action, Object object) {
		// Only TraceAnalyzerAction is handled. The model is created on the first call and keeps
		// that first action; later calls replace only the result, and each TkprofResult builds a
		// new text view.
		if(action instanceof TraceAnalyzerAction){
			if(model == null){
				model = new ResultTraceModel();
				model.setAction((TraceAnalyzerAction)action);
			}
			if(object instanceof TkprofResult){
				model.setResult((TkprofResult)object);
				setTkprofResult(model);
			}
		}
	}
	
	public ResultTraceModel getModel(){
		return model;
	}

	/**
	 * For a session trace the report covers accumulate(); otherwise it covers accumulate(1). A
	 * full report needs both a non-empty statement list and a positive non-recursive count;
	 * failing either gives the "SQL Not Found" text instead. The session header shows the trace
	 * start and stop times, while the other case is labelled "Run with Trace".
	 */
	private void setTkprofResult(ResultTraceModel model){
		StringBuffer traceReport = null;
		TraceAnalyzerAction traceAction = null;
		TkprofResult tkprofResult = null; 
		if(model != null){
			traceAction = model.getAction();
			tkprofResult = model.getResult();
			if(tkprofResult != null){
				List<STMTResult> stmtResults = null;
				String tkprofReport = null;

				if(traceAction.isSessionTrace()){
					stmtResults = tkprofResult.accumulate();
				}else{
					stmtResults = tkprofResult.accumulate(1);
				}
				if(stmtResults != null && stmtResults.size() > 0){
					if(tkprofResult.getNoneRecursiveCount() > 0){
						traceReport = new StringBuffer("\ntkprof : ");
						if(traceAction.isSessionTrace()){
							traceReport.append("Session Trace : ");
							traceReport.append(traceAction.getTraceStartTime());
							traceReport.append(" ~ ");
							traceReport.append(traceAction.getTraceStopTime());
							traceReport.append(" (PC Time)");
							traceReport.append("\n\n");
						}else{
							traceReport.append("Run with Trace");
							traceReport.append("\n\n");
						}
							
						tkprofReport = tkprofResult.getReportText(stmtResults);
							
						traceReport.append(tkprofReport);
					}else{
						traceReport = new StringBuffer("\n*** SQL Not Found ***\n");
					}
				}else{
					traceReport = new StringBuffer("\n*** SQL Not Found ***\n");
				}
		
				// The text is stored before the view is built, so doScrollTraceResult and
				// workReport read exactly what is displayed.
				if(traceReport != null){
					tkprofResultText = traceReport.toString();
					tkprofView = createStyledText(this, tkprofResultText);
				}
			}
		}
	}
	
	/**
	 * sqlId is compiled as a case-insensitive regular expression wrapped in a group, and each
	 * match moves the selection. The last match therefore wins: if "ab12" occurs at offsets 10 and
	 * 200, the selection ends as 200 to 204. The selection length is taken from sqlId itself, not
	 * from the match.
	 */
	public void doScrollTraceResult(String sqlId){
		if(tkprofView != null && tkprofResultText != null){
			Pattern p = Pattern.compile(new StringBuilder("(").append(sqlId).append(")").toString(), Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(tkprofResultText);

			int offset = -1;
			while(m.find()){
				offset = m.start();
				if(offset != -1){
					tkprofView.setSelection(offset, offset +(sqlId != null ? sqlId.length() : 0));
				}
			}
		}
	}
	
	public String getTkprofResultText() {
		return tkprofResultText;
	}
	public void setTkprofResultText(String tkprofResultText) {
		this.tkprofResultText = tkprofResultText;
	}
	
	
	/**
	 * Null until receive has stored a result.
	 */
	public TkprofResult getTkprofResult(){
		return (model != null ? model.getResult() : null);
	}
	
	/**
	 * Copies the trace text only when a report was built; otherwise resultModel is left unchanged.
	 */
	public void workReport(WorkReportModel.WorkReportItemModel.WorkReportItemResult resultModel) {
		if (tkprofResultText != null)
			resultModel.setTraceText(tkprofResultText);
	}
}
