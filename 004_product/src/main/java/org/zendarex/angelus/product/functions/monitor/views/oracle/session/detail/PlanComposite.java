/*
 * Shows the execution plan of the selected cursor in two inner tabs: a statistics tree and a
 * plain-text X-Plan listing. execute() dispatches the X-Plan snapshot query in the background with
 * this composite as target. In the same call it passes the parameter and connection key to the
 * statistics tree and runs it. receive() then writes the query rows into the X-Plan text, and
 * init() clears the parameter and both views.
 */
package org.zendarex.angelus.product.functions.monitor.views.oracle.session.detail;

import java.util.List;

import org.zendarex.angelus.product.functions.monitor.actions.SnapshotSqlAction;
import org.zendarex.develop.framework.util.ThreadDispatcher;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.swt.textViewer.listener.StyledTextKeyManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class PlanComposite extends AbstractDetailComposite {
	
	private StyledText xPlanViewer = null;
	private StatisticsTreeComposite statisticsTreeComposite = null;

	public PlanComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		
		CTabFolder tabFolder = new CTabFolder(this, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tabFolder.setSimple(false);
		tabFolder.setTabHeight(20);
		ResourceFactory.applyThemeTabfolderColor(tabFolder);
		ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");
		
		
		createTab(tabFolder);
	}
	
	/**
	 * Statistics is added first and selected, so it is the tab shown when the plan opens.
	 */
	private void createTab(CTabFolder tabFolder){
		
		// STATISTICS
		statisticsTreeComposite = new StatisticsTreeComposite(tabFolder, SWT.NONE);
		CTabItem item = new CTabItem(tabFolder, SWT.NONE);
		item.setText("Statistics");
		item.setControl(statisticsTreeComposite);
		// Disposing a tab item also disposes its control, so the child composites are freed with
		// their tabs.
		item.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem)e.getSource();
				Control control = item.getControl();
				if( control != null && !control.isDisposed() ){
					control.dispose();
				}
			}
		});
		
		// X-PLAN SQL
		xPlanViewer = createInputTextViewer(tabFolder);
		item = new CTabItem(tabFolder, SWT.NONE);
		item.setText("X-Plan");
		item.setControl(xPlanViewer);
		item.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem)e.getSource();
				Control control = item.getControl();
				if( control != null && !control.isDisposed() ){
					control.dispose();
				}
			}
		});
		
		tabFolder.setSelection(0);
	}
	
	public void init(){
		parameter = null;
		if( statisticsTreeComposite != null && !statisticsTreeComposite.isDisposed() ){
			statisticsTreeComposite.init();
		}
		if( xPlanViewer != null && !xPlanViewer.isDisposed() ){
			xPlanViewer.setText("");
		}
	}
	
	/**
	 * A plain read-only text widget with scrollbars, the theme colours and the base text font. It
	 * has no syntax highlighting.
	 */
	protected StyledText createInputTextViewer( Composite parent ){
		StyledText styledText = new StyledText(parent, SWT.V_SCROLL|SWT.H_SCROLL|SWT.READ_ONLY);
		styledText.setMargins(5, 0, 5, 0);
		styledText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		StyledTextKeyManager textKeyManager = new StyledTextKeyManager();
		textKeyManager.setStyledText(styledText);
		
		// STYLE
		ResourceFactory.applyThemeCompositeColor(styledText);
		ResourceFactory.applyFont(styledText, "BASE_TEXT_FONT");
		return styledText;
	}
	
	/**
	 * Joins the first column of each row, one per line. For example, rows whose first cells are
	 * "A" and "B" give "A\nB\n". Null results, other objects and empty results leave the previous
	 * text in place.
	 */
	public void receive(ISqlAction action, Object object) {
		if( object instanceof SqlResult ){
			SqlResult result = (SqlResult)object;
			List<List<Object>> rows = result.getRows();
			if( rows != null && rows.size()> 0 ){
				StringBuffer sb = new StringBuffer();
				for( int i=0; i<rows.size(); i++ ){
					List<Object> row = rows.get(i);
					sb.append(row.get(0));
					sb.append("\n");
				}
				xPlanViewer.setText(sb.toString());
			}
		}
	}
	
	@Override
	public void execute() {
		// Without a parameter, neither the X-Plan query nor the statistics tree runs.
		if( parameter != null ){
			SnapshotSqlAction action = new SnapshotSqlAction();
			action.setTarget(this);
			action.setParameterMap(parameter);
			action.setId("ORA.snap.object.Session.detail.OpenCursor.XPlan");
			action.setSqlId("ORA.snap.object.sql.Session.detail.OpenCursor.XPlan");
			action.setConnectionKey(connectionKey);
			try{
				// The action id doubles as the dispatch name. A dispatch failure is only printed,
				// and the statistics tree still runs below.
				ThreadDispatcher.async(action, action.getId());
			}catch(Exception e){
				e.printStackTrace();
			}
			// The statistics tree gets the same key and parameter and runs its own query,
			// separately from the X-Plan query above.
			statisticsTreeComposite.setConnectionKey(connectionKey);
			statisticsTreeComposite.setParameter(parameter);
			statisticsTreeComposite.execute();
		}
	}
}
