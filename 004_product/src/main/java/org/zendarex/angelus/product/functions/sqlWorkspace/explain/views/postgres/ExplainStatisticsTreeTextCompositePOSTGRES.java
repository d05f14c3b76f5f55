/*
 * Shows a Postgres explain result as read-only, SQL-highlighted text. receive checks the action
 * and result types, stores the action, creates an InputTextViewer directly inside this composite
 * and writes the result's toString into it. The action is stored before the viewer is built
 * because the viewer's mouse listener needs its connection key. getTreeText and getPlanText read
 * that text back, and getSaveData returns either the controls of a tab folder or that text for
 * saving.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.postgres;

import java.util.LinkedHashMap;

import org.zendarex.angelus.explain.postgres.resources.model.ExplainSqlResultPOSTGRES;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.functions.actions.ObjectGeneralEventAdapter;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.postgres.ExplainSqlActionPOSTGRES;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ExplainStatisticsTreeTextCompositePOSTGRES extends Composite implements ISqlActionTarget , IExplainResultSaveComposite {
	
	/**
	 * Stays null until a result arrives; the text getters return null until then.
	 */
	private InputTextViewer statisticsTextViewer = null;
	private ISqlAction action = null;
	
	/**
	 * Uses the same one-column, zero-spacing layout as the table view; the composite has no
	 * children until receive builds the viewer.
	 */
	public ExplainStatisticsTreeTextCompositePOSTGRES(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = null;
		gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 1;
		gridLayout.marginBottom = 2;
		gridLayout.marginLeft = 1;
		gridLayout.marginRight = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		
	}
	
	/**
	 * The viewer goes straight into parent and fills it. The fast partitioner splits the text into
	 * comment and content partitions, which the SQL syntax configuration highlights.
	 */
	private void createTabItemForTextTree(Composite parent, String title){

		statisticsTextViewer = new InputTextViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		FastPartitioner fastPartitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(), new String[] { "__sql_comment", "__sql_content" }); //$NON-NLS-1$ //$NON-NLS-2$
		statisticsTextViewer.setDocumentPartitioner(fastPartitioner);
		statisticsTextViewer.setCongigure(new SQLSyntaxConfiguration());
		statisticsTextViewer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		optionsInstance.getResourceStyleManager().addText(statisticsTextViewer.getStyledText());
		StyledText styledText = statisticsTextViewer.getStyledText();
		styledText.setMargins(5,0,5,0);
		// Plan text is only for display, so editing is turned off.
		styledText.setEditable(false);
		ResourceFactory.applyInputColor(styledText);
		ResourceFactory.applyFont(styledText, "BASE_INPUT_TEXT_FONT"); //$NON-NLS-1$
		// The mouse handler bound to the connection key is only added when receive has stored an
		// action before this call.
		if(null != action){
			statisticsTextViewer.getStyledText().addMouseListener(new ObjectGeneralEventAdapter(this.getShell(),action.getConnectionKey()));
		}
		
	}
	@Override
	public String getSaveTitle() {
		// Returns no save title.
		return null;
	}
	
	@Override
	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String, Object> saveData = null;
		saveData = new LinkedHashMap<String, Object>();
		
		// When the first child is a CTabFolder, each tab with text and a live control is keyed by
		// its text, so a tab whose text repeats an earlier one replaces it. Otherwise the plan
		// text, once a result has built the viewer, is the one entry, under "".
		if(null != this.getChildren() && this.getChildren().length > 0
				&& this.getChildren()[0] instanceof CTabFolder){
			CTabFolder tabForder = (CTabFolder) this.getChildren()[0];
			for (int i = 0; i < tabForder.getItemCount(); i++) {
				CTabItem tabItem = tabForder.getItem(i);
				if (null != tabItem && 
						null != tabItem.getText()
						&&  null != tabItem.getControl() &&
						!tabItem.getControl().isDisposed()) {
					saveData.put(tabItem.getText(), tabItem.getControl());
				}
			}
		
		} else if (null != statisticsTextViewer) {
			saveData.put("", statisticsTextViewer.getStyledText().getText());
		}
		
		return saveData;
	}

	public String getTreeText() {
		// Returns null before any result has built the viewer.
		return null != statisticsTextViewer ? statisticsTextViewer.getStyledText().getText() : null;
	}
	public String getPlanText() {
		return getTreeText();
	}
	
	@Override
	public void receive(ISqlAction action, Object object) {
		if(action instanceof ExplainSqlActionPOSTGRES){
			if(object instanceof ExplainSqlResultPOSTGRES){
				ExplainSqlResultPOSTGRES explainResult = null;
				SqlResult result = null;
				explainResult = (ExplainSqlResultPOSTGRES) object;
				result = explainResult.getResult();
				// The action is stored before createTabItemForTextTree, because that method reads
				// it for the mouse listener.
				this.action = action;
				if (null != result) {
					//builds the plan text viewer and fills it with the explain output
					createTabItemForTextTree(this,NLS_Constants.TAB_TEXT + "   ");//$NON-NLS-1$
					updateTreeText(this,explainResult);
				}
			}
		}
		
	}

	/**
	 * The plan text is the explain result's toString output; when that text is null or empty, the
	 * newly built viewer stays blank.
	 */
	private void updateTreeText(Composite parent, ExplainSqlResultPOSTGRES explainResult) {
		String explainText = explainResult.toString(); 
		if( explainText != null && explainText.length() > 0 )
			statisticsTextViewer.getStyledText().setText(explainText);
	}
	
}
