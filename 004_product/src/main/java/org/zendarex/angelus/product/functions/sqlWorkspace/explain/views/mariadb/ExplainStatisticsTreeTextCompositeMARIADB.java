/*
 * Shows a MariaDB explain result as read-only text with SQL syntax coloring. receive keeps the
 * action and, when the result carries a SqlResult, builds a text viewer and fills it with the
 * result's string form. getTreeText and getPlanText read the shown text back, or return null
 * before the viewer exists.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.mariadb;

import java.util.LinkedHashMap;

import org.zendarex.angelus.explain.mariadb.resources.model.ExplainSqlResultMARIADB;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.functions.actions.ObjectGeneralEventAdapter;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mariadb.ExplainSqlActionMARIADB;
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

public class ExplainStatisticsTreeTextCompositeMARIADB extends Composite implements ISqlActionTarget, IExplainResultSaveComposite {
	/**
	 * Null until receive has handled a result with a non-null SqlResult.
	 */
	private InputTextViewer statisticsTextViewer = null;
	/**
	 * Must be set before createTabItemForTextTree runs, since that method reads it to attach the
	 * mouse listener.
	 */
	private ISqlAction action = null;

	public ExplainStatisticsTreeTextCompositeMARIADB(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop = 1;
		gridLayout.marginBottom = 2;
		gridLayout.marginLeft = 1;
		gridLayout.marginRight = 1;
		gridLayout.marginHeight = 0 ;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
	}
	/**
	 * The partitioner splits the text into SQL comment and SQL content partitions for the syntax
	 * configuration. The text is made read-only, with 5-pixel left and right margins. The mouse
	 * listener is added only when an action is known, and it uses that action's connection key.
	 */
	private void createTabItemForTextTree(Composite parent, String title) {
		statisticsTextViewer = new InputTextViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		 FastPartitioner partitioner = new FastPartitioner(
				 new SQLSyntaxPartitionScanner(), new String[] { "__sql_comment", "__sql_content" });
		 statisticsTextViewer.setDocumentPartitioner(partitioner);
		 statisticsTextViewer.setCongigure(new SQLSyntaxConfiguration());
		 statisticsTextViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		 OptionsInstance optionsInstance = OptionsInstance.getInstance();
		 optionsInstance.getResourceStyleManager() 
			 .addText(statisticsTextViewer.getStyledText());
		 StyledText styledText = statisticsTextViewer.getStyledText();
		 styledText.setMargins(5,0,5,0);
		 styledText.setEditable(false);
		 ResourceFactory.applyInputColor(styledText);
		 ResourceFactory.applyFont(styledText, "BASE_INPUT_TEXT_FONT");
		 if(action != null) {
			 statisticsTextViewer.getStyledText().addMouseListener(new ObjectGeneralEventAdapter(getShell(), action.getConnectionKey()));
		 }
	}
	@Override
	public String getSaveTitle() {
		return null;
	}
	/**
	 * Collects the tabs of a CTabFolder that is this composite's first child, keyed by tab text.
	 * Items with no text, or with a missing or disposed control, are skipped. If the first child
	 * is not a CTabFolder, the map is empty. A later tab with the same text replaces an earlier
	 * one.
	 */
	@Override
	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();
		if(this.getChildren() != null && this.getChildren().length > 0 && this.getChildren()[0] instanceof CTabFolder) {
			CTabFolder tabForder = (CTabFolder) this.getChildren()[0];
			for (int i = 0; i < tabForder.getItemCount(); i++) {
				CTabItem tabItem = tabForder.getItem(i);
				if(tabItem != null && tabItem.getText() != null && tabItem.getControl() != null && !tabItem.getControl().isDisposed()) {
					saveData.put(tabItem.getText(), tabItem.getControl());
				}
			}
			return saveData;
		}
		return saveData;
	}

    /**
     * Reads the live text of the styled text widget, so it returns whatever updateTreeText last
     * set.
     */
    public String getTreeText() {
    	return statisticsTextViewer != null ? statisticsTextViewer.getStyledText().getText() : null;
    }
    
    public String getPlanText() {
    	return getTreeText();
    }
    
    
	/**
	 * The action is stored before the viewer is built so the mouse listener can use its connection
	 * key. Each matching result with a SqlResult creates another viewer in this composite.
	 */
	@Override
	public void receive(ISqlAction action, Object object) {
		if(action instanceof ExplainSqlActionMARIADB && object instanceof ExplainSqlResultMARIADB) {
			ExplainSqlResultMARIADB explainResult = (ExplainSqlResultMARIADB) object;
			SqlResult result = explainResult.getResult();
			this.action = action;
			
			if(result != null) {
				createTabItemForTextTree(this, NLS_Constants.TAB_TEXT + "   ");
				updateTreeText(this, explainResult);
			}
		}
	}

	/**
	 * A result whose string form is null or empty leaves the viewer's text unchanged.
	 */
	private void updateTreeText(Composite parent, ExplainSqlResultMARIADB explainResult) {
		String explainText = explainResult.toString();
		if(explainText != null && explainText.length() > 0) {
			statisticsTextViewer.getStyledText().setText(explainText);
		}
	}

}
