/*
 * Workbench action that opens a new tab in a connection view's sub-composite registered as
 * angelus.Connection.TimerSQL, seeded with SQL handed to the action beforehand. Callers set either
 * a plain query string or an SQLReconstruct before run, and the view comes from init(IViewPart).
 */
package org.zendarex.angelus.product.connections.actions;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.common.views.ConnectionViewSubComposite;
import org.zendarex.angelus.product.connections.views.ConnectionView;
import org.zendarex.angelus.product.functions.sqlIterator.views.SQLIterator;
import org.zendarex.develop.plugin.utils.sql.SQLReconstruct;
import org.zendarex.develop.plugin.utils.sql.SQLString;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class TimerSqlAction implements IViewActionDelegate, IWorkbenchWindowActionDelegate {

	private ConnectionView connectionView;
	private String sqlLabel = null;
	private String sqlText = null;
	private boolean autoRefresh = true;
	
	private SQLReconstruct sqlReconstruct = null; 

	/**
	 * Constructor
	 */
	public TimerSqlAction() {
		super();
	}

	/**
	 * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
	 */
	public void init(IViewPart view) {
		// A part that is not a ConnectionView fails this cast. The window-level init leaves the
		// field null, so run then does nothing.
		connectionView = (ConnectionView)view;
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		
		if(connectionView != null && connectionView instanceof ConnectionView){
		
			ConnectionViewSubComposite composite = connectionView.getSubComposite("angelus.Connection.TimerSQL");

			// Nothing happens unless that sub-composite exists and is an SQLIterator.
			if(composite != null && composite instanceof SQLIterator){
	
				SQLIterator sqlComposite = ((SQLIterator)composite);
	
				if(((this.sqlText != null && this.sqlText.length() > 0) || 
						(this.sqlReconstruct != null && this.sqlReconstruct.getSqlSize() > 0))){
					String sqlText = null;
					// A non-empty SQLReconstruct wins over sqlText. A selection uses its original
					// text; otherwise only the first statement is taken, trimmed, and the other
					// statements are dropped. If that statement is null, the tab opens with null
					// SQL.
					if(this.sqlReconstruct != null && this.sqlReconstruct.getSqlSize() > 0){
						if(this.sqlReconstruct.isSelection()){
							sqlText = this.sqlReconstruct.getOrgText();
						}else{
							SQLString sqlString = this.sqlReconstruct.getSql(0);
							if(sqlString != null){
								sqlText = sqlString.getSql();
								sqlText = sqlText.trim();
							}
						}
					}else if(this.sqlText != null){
						sqlText = this.sqlText;
					}

					// The tab label is the configured input-tab prefix, or
					// Messages2.DEFAULT_TAB_PREFIX when that is unset or empty.
					String label = OptionManager.getInstance().getInputTabPrefix();
					if(label == null || label.length() == 0) label = Messages2.DEFAULT_TAB_PREFIX;

					sqlComposite.addTab(label, sqlText, "fileno", null, null, false, false);
				}else{
					
					// With no SQL from either source, the no-argument addTab is called instead.
					sqlComposite.addTab();
					
				}
	
			}
		}
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		
	}
	
	public String getSqlText() {
		return sqlText;
	}

	public void setSqlText(String sqlText) {
		this.sqlText = sqlText;
	}

	/**
	 * Alias of setSqlText.
	 */
	public void setQuery(String sqlText) {
		setSqlText(sqlText);
	}

	public String getSqlLabel() {
		return sqlLabel;
	}

	public void setSqlLabel(String sqlLabel) {
		this.sqlLabel = sqlLabel;
	}

	public void dispose() {
		
	}

	public void init(IWorkbenchWindow window) {
		
	}
	
	public boolean getAutoRefresh() {
		return autoRefresh;
	}
	
	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	public SQLReconstruct getSqlReconstruct() {
		return sqlReconstruct;
	}

	public void setSqlReconstruct(SQLReconstruct sqlReconstruct) {
		this.sqlReconstruct = sqlReconstruct;
	}

}
