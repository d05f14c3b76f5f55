/*
 * Opens a tab in a connection view's TimerSQL sub-composite, filled from a configured
 * SQLReconstruct or plain SQL text, or an empty tab when neither holds any SQL. Callers set the
 * SQL through the setters before run.
 */
package org.zendarex.angelus.product.connections.actions;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.common.views.ConnectionViewSubComposite;
import org.zendarex.angelus.product.connections.views.ConnectionView;
import org.zendarex.angelus.product.functions.sqlIterator.views.SQLIterator;
import org.zendarex.develop.plugin.utils.sql.SQLReconstruct;
import org.zendarex.develop.plugin.utils.sql.SQLString;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * 
 *         TimerSQLのタブを開くAction
 */
@SuppressWarnings("restriction")
public class TimerSQLOpenAction implements IViewActionDelegate, IWorkbenchWindowActionDelegate {
	/**
	 * Set by init(IViewPart). It stays null when the action is used as a workbench window
	 * delegate.
	 */
	private ConnectionView view;
	private String sqlId = null;
	private String sqlText = null;
	private boolean autoRun = true;
	private SQLReconstruct recon = null;
	
	public TimerSQLOpenAction() {}

	@Override
	public void init( IViewPart view ) {
		this.view = (ConnectionView) view;
	}

	@Override
	public void run( IAction action ) {
		// Callers in the workspace and explain views give no view: the active connection view is used
		ConnectionView view = this.view;
		// The active part is used only when it is a ConnectionView. Otherwise nothing is opened.
		if (view == null && PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart() instanceof ConnectionView) {
			view = (ConnectionView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
		}
		if (view != null && view instanceof ConnectionView) {
			
			ConnectionViewSubComposite connviewSubComposite = view.getSubComposite("angelus.Connection.TimerSQL");
			
			// If the view has no TimerSQL sub-composite, or it is not an SQLIterator, run does
			// nothing.
			if ( connviewSubComposite != null && connviewSubComposite instanceof SQLIterator ){
				SQLIterator timerSQL = (SQLIterator)connviewSubComposite;
				
					// A reconstruct with at least one statement, or non-empty text, gives a filled
					// tab. Otherwise a blank tab is added.
					if ( (sqlText != null && sqlText.length() > 0) || (recon != null && recon.getSqlSize() > 0) )
					{
						String text = null;
						// The reconstruct takes precedence over sqlText. A selection passes its
						// original text unchanged. Otherwise only the first statement is used,
						// trimmed: a reconstruct holding three statements opens a tab with
						// statement 0 only.
						if ( recon != null && recon.getSqlSize() > 0){
							if ( recon.isSelection() ){
								text = recon.getOrgText();
							}else{
								SQLString sqlString = recon.getSql(0);
								// A null first statement leaves text null, and the tab is still
								// added.
								if ( sqlString != null ){
									text = sqlString.getSql().trim();
								}
							}
						}else{
							if ( sqlText != null ) {
								text = sqlText;
							}
						}
						
						OptionsInstance optionsInstance = OptionsInstance.getInstance();
						// The tab title prefix comes from the options, falling back to the
						// localized SQL-input label when it is unset or empty.
						String prefix = optionsInstance.getInputTabPrefix();
						if ( prefix == null || prefix.length() == 0 ){
							prefix = NLS_Constants.LABEL_SQLINPUT;
						}
						timerSQL.addTab(prefix, text, "fileno", null, null, false, false);
					}else{
						timerSQL.addTab();
				}
			}
		}
	}

	@Override
	public void selectionChanged( IAction action, ISelection selection ) {}

	public void dispose() {}

	public String getSqlText() {
		return sqlText;
	}

	public void setSqlText(String sqlText) {
		this.sqlText = sqlText;
	}

	public String getSqlId() {
		return sqlId;
	}

	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}

	@Override
	public void init( IWorkbenchWindow window ) {}

	/**
	 * @return the autoRun
	 */
	public boolean isAutoRun() {
		return autoRun;
	}

	/**
	 * @param autoRun the autoRun to set
	 */
	public void setAutoRun(boolean autoRun) {
		this.autoRun = autoRun;
	}

	/**
	 * @return the recon
	 */
	public SQLReconstruct getRecon() {
		return recon;
	}

	/**
	 * @param recon the recon to set
	 */
	public void setRecon(SQLReconstruct recon) {
		this.recon = recon;
	}
	
	
}
