/*
 * Shows a tkprof trace report as read-only styled text and lets the user reopen the result in the
 * trace analyzer. Data arrives through receive, which stores the action and TkprofResult in a
 * ResultTraceModel. buildResultText then formats the report text and replaces the text control.
 * The popup menu's extra item calls openInTraceAnalyzer with the model's result, which needs the
 * model's action for the connection key. highlight and appendTo both work on the last built
 * resultText.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.runner.result;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.connections.actions.TraceAnalyzerAction2;
import org.zendarex.angelus.product.connections.views.ConnectionView;
import org.zendarex.angelus.product.functions.sqlWorkspace.model.OutputDocument;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.models.ResultTraceModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.ObservableComposite;
import org.zendarex.angelus.product.functions.traceAnalyzer.actions.TraceAnalyzerAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.swt.textViewer.listener.DosomeStyledTextViewPopupListener;
import org.zendarex.develop.plugin.swt.textViewer.listener.StyledTextKeyListener;
import org.zendarex.develop.plugin.swt.textViewer.listener.StyledTextKeyManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class TkprofResultView extends ObservableComposite implements ISqlActionTarget {
	
	/**
	 * Last formatted report text; highlight searches it and appendTo copies it out.
	 */
	private String resultText = null;
	/**
	 * Recreated on each build; the previous control is disposed first.
	 */
	private StyledText styledText = null;
	private ResultTraceModel traceModel = null;
	
	/**
	 * TkprofResultView 생성자
	 * @param parent
	 * @param style
	 */
	public TkprofResultView(Composite parent, int style) {
		super(parent, style);
		
		// A single column with every spacing and margin at zero lets the text control fill the
		// composite edge to edge.
		GridLayout mainLayout = new GridLayout(1, false);
		
		mainLayout.horizontalSpacing = 0;
		mainLayout.verticalSpacing = 0;
		mainLayout.marginTop = 0;
		mainLayout.marginBottom = 0;
		mainLayout.marginLeft = 0;
		mainLayout.marginRight = 0;
		mainLayout.marginHeight = 0;
		mainLayout.marginWidth = 0;
		
		this.setLayout(mainLayout);
	}
	
	/**
	 * StyledText Control 생성
	 * 
	 * @param resultText
	 * @return
	 */
	private StyledText createStyledText(Composite parent, String resultText) {
		
		StyledText styledText = new StyledText(parent, SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		styledText.setMargins(5, 0, 5, 0);
		styledText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		// Registered with the preference listener so option changes reach this control as well.
		OptionManager.getInstance().getPreferenceListener().register(styledText);
		styledText.setText(resultText);
		
		// The key manager and listener pair handles verify-key events for this text.
		StyledTextKeyManager keyManager = new StyledTextKeyManager();
		keyManager.setStyledText(styledText);
		
		StyledTextKeyListener keyListener = new StyledTextKeyListener();
		keyListener.setTextKeyManager(keyManager);
		
		styledText.addVerifyKeyListener(keyListener);
		// The mouse listener supplies the popup menu, including the trace analyzer item.
		styledText.addMouseListener(new ResultPopupListener(styledText));
		return styledText;
	}
	
	/**
	 * Trace 결과를 Trace Analyzer로 Open한다.
	 * 
	 */
	private void openInTraceAnalyzer(TkprofResult result) {
		
		// Does nothing until receive has built a model, since the connection key comes from the
		// model's action.
		if(traceModel != null) {
			// Trace Model의 Action에서 Connection Key를 얻는다.
			String connectionKey = this.traceModel.getAction().getConnectionKey();
			ConnectionView connectionView = WorkbenchManager.getInstance().getConnectionView(connectionKey);
			// 결과를 Trace Analyzer Action에 넘긴다.
			final TraceAnalyzerAction2 traceAnalyzerAction = new TraceAnalyzerAction2();
			traceAnalyzerAction.init(connectionView);
			traceAnalyzerAction.setTkprofResult(result);
			// Trace Analyzer Open
			WorkbenchManager.getInstance().getWorkbenchWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
				public void run() {
					traceAnalyzerAction.run(null);
				}
			});
		}
	}
	
	/**
	 * ResultPopupListener : 결과 StyledText의 PopupListener
	 * 
	 */
	private class ResultPopupListener extends DosomeStyledTextViewPopupListener {
		
		public ResultPopupListener(StyledText styledText) {
			super(styledText);
		}
	
		/**
		 * The label is also the key widgetSelected uses to recognize this menu item.
		 */
		private String menuLabel = Messages2.traceAnalyzerMenuText;
		
		@Override
		protected void makeDefaultMenu(Menu popupMenu) {
			// The trace analyzer item goes first, then a separator, then the default items.
			makeMenuItem(popupMenu, WorkbenchManager.getInstance().loadImage("icons/angelus/major/TraceAnalyzer_16.png"), menuLabel, this);
			new MenuItem(popupMenu, SWT.SEPARATOR);
			super.makeDefaultMenu(popupMenu);
		}
		
		public void widgetSelected(SelectionEvent event) {
			
			// Menu items are told apart only by their label text. A match on menuLabel opens the
			// analyzer, and any other item falls through to the default handling.
			if(event.getSource() instanceof MenuItem) {
				MenuItem menuItem = (MenuItem)event.getSource();
				String text = menuItem.getText();
				if(text.equals(menuLabel)) {
					// 결과의 open in trace analyzer를 선택했다!!
					openInTraceAnalyzer(traceModel.getResult());
				} else {
					// Default 트리거
					super.widgetSelected(event);
				}
			}
		}
	}
	
	/**
	 * @see org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget#receive(org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction, java.lang.Object)
	 */
	public void receive(ISqlAction action, Object object) {
		
		// Actions of any other type are ignored.
		if(action instanceof TraceAnalyzerAction) {
			// The model is created once. The action from the first call is kept, and later calls
			// only replace the result.
			if(traceModel == null) {
				traceModel = new ResultTraceModel();
				traceModel.setAction((TraceAnalyzerAction)action);
			}
			// An object that is not a TkprofResult leaves the shown text unchanged.
			if(object instanceof TkprofResult) {
				traceModel.setResult((TkprofResult)object);
				buildResultText(traceModel);
			}
		}
	}
	
	public ResultTraceModel getTraceModel() {
		return traceModel;
	}
	
	/**
	 * <pre>
	 * buildResultText
	 * 
	 * @param resultModel
	 */
	private void buildResultText(ResultTraceModel resultModel) {
		
		StyledText styledText = null;
		String resultText = null;
		
		if(resultModel != null) {
			
			TraceAnalyzerAction action = resultModel.getAction();
			TkprofResult result = resultModel.getResult();
		
			if(result != null) {
				
				StringBuffer traceFileStringBuffer = null; 
				StringBuffer stringBuffer = null;
				
				List list = null;
				
				// A session trace accumulates with no argument; otherwise accumulate is called
				// with 1.
				if(action.isSessionTrace()) {
					list = result.accumulate();
				} else {
					list = result.accumulate(1);
				}
				
				if(list != null && list.size() > 0) {
					// A list with entries still shows "SQL Not Found" when the result's
					// non-recursive count is zero.
					if(result.getNoneRecursiveCount() > 0) {
						stringBuffer = new StringBuffer("\ntkprof : ");
						if(action.isSessionTrace()) {
							// The session header shows the start and stop times, for example
							// "Session Trace : t1 ~ t2 (PC Time)".
							stringBuffer.append("Session Trace : ").append(action.getTraceStartTime());
							stringBuffer.append(" ~ ").append(action.getTraceStopTime()).append(" (PC Time)").append("\n\n");
						} else {
							stringBuffer.append("Run with Trace").append("\n\n");
						}
						stringBuffer.append(result.getReportText(list));
					} else {
						// 최소 하나 이상의 SQL결과가 존재하지 않는다.
						stringBuffer = new StringBuffer("\n*** SQL Not Found ***\n");
					}
				} else {
					// 최소 하나 이상의 SQL결과가 존재하지 않는다.
					stringBuffer = new StringBuffer("\n*** SQL Not Found ***\n");
				}
				
				if(stringBuffer != null) {
					this.resultText = stringBuffer.toString();
					// Disposing the old control first keeps a single text control in the
					// composite. layout() then sizes the new one.
					if(this.styledText != null && !this.styledText.isDisposed()) {
						this.styledText.dispose();
					}
					this.styledText = createStyledText(this, this.resultText);
					this.layout();
				}
			}
		}
	}

	/**
	 * textPattern과 일치하는 결과 텍스트를 선택한다. (대소문자 무시)
	 */
	public void highlight(String textPattern) {
		
		if(styledText != null && resultText != null) {
			// The pattern is compiled as a regular expression, case-insensitive.
			Pattern p = Pattern.compile("("+textPattern+")", Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(resultText);
			int startIx = -1;
			// Each match overwrites the selection, so the last match stays selected. For "select"
			// matching at 10 and 50, the selection ends as 50..56, a width taken from the pattern
			// length and not from the match length.
			while(m.find()) {
				startIx = m.start();
				if(startIx != -1) {
					styledText.setSelection(startIx, startIx+(textPattern != null ? textPattern.length(): 0));
				}
			}
		}
	}
	
	/**
	 * @return resultText = tkprof formatting text
	 */
	public String getResultText() {
		return resultText;
	}
	
	/**
	 * @param resultText = tkprof formatting text
	 */
	public void setResultText(String resultText) {
		this.resultText = resultText;
	}
	
	public TkprofResult getResult() {
		return traceModel != null ? traceModel.getResult() : null;
	}
	
	/**
	 * 결과 텍스트를 SectionItem의 값으로 설정한다.
	 * 
	 * @param sectionItem
	 */
	public void appendTo(OutputDocument.DocumentSection.SectionItem sectionItem) {
		
		// A null text leaves the section item untouched.
		if(this.resultText != null) {
			sectionItem.setValue(this.resultText);
		}
	}
}
