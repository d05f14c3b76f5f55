/*
 * Shows a MySQL explain result as read-only text with SQL syntax colouring. The constructor only
 * sets the layout; receive stores the action, creates the text viewer directly on this composite
 * and fills it with the result's string form. The stored action has to be set before the viewer is
 * created, because creation uses its connection key to attach a mouse handler. The save methods
 * report content only when the first child is a tab folder, and the text getters return null until
 * a result has been shown.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.mysql;

import java.util.LinkedHashMap;

import org.zendarex.angelus.explain.mysql.resources.model.ExplainSqlResultMYSQL;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.functions.actions.ObjectGeneralEventAdapter;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mysql.ExplainSqlActionMYSQL;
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

public class ExplainStatisticsTreeTextCompositeMYSQL extends Composite implements ISqlActionTarget, IExplainResultSaveComposite{

    //-----------------TAB ITEM: Text Tree -------------------
    private InputTextViewer statisticsTextViewer = null;
    private ISqlAction action = null;


    public ExplainStatisticsTreeTextCompositeMYSQL(Composite parent, int style) {
        super(parent, style);
        GridLayout gridLayout = new GridLayout(1, false);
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
     * Sets up a bordered, scrollable viewer whose partitioner splits text into SQL comment and SQL
     * content regions for colouring. The text is made read-only, with 5-pixel left and right
     * margins and the input colour and font.
     */
    private void createTabItemForTextTree(Composite comp, String title) {
        statisticsTextViewer = new InputTextViewer(comp, SWT.BORDER| SWT.V_SCROLL | SWT.H_SCROLL);
        FastPartitioner treePartioner = new FastPartitioner(new SQLSyntaxPartitionScanner(),
                                                                            new String[] { "__sql_comment",
                                                                            "__sql_content"});
        statisticsTextViewer.setDocumentPartitioner(treePartioner);
        statisticsTextViewer.setCongigure(new SQLSyntaxConfiguration());
        statisticsTextViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,true));

        OptionsInstance optionsInstance = OptionsInstance.getInstance();

        optionsInstance.getResourceStyleManager().addText(statisticsTextViewer.getStyledText());


        StyledText text = statisticsTextViewer.getStyledText();
        text.setMargins(5, 0, 5, 0);

        text.setEditable(false);
        ResourceFactory.applyInputColor(text);
        ResourceFactory.applyFont(text, "BASE_INPUT_TEXT_FONT");

        // The handler is added only if receive has already stored an action.
        if (action != null) statisticsTextViewer.getStyledText().addMouseListener(new ObjectGeneralEventAdapter(this.getShell(), action.getConnectionKey()));


    }


    @Override
	public String getSaveTitle() {
		return null;
	}

	/**
	 * Collects every tab that has a title and a live, undisposed control, keyed by tab title in
	 * tab order, but only if the first child is a CTabFolder; otherwise the map is empty.
	 */
	@Override
	public LinkedHashMap<String, Object> getSaveData() {
		
		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();
		if (getChildren() != null && getChildren().length > 0 && getChildren()[0] instanceof CTabFolder) {
			CTabFolder tabForder = (CTabFolder)getChildren()[0];
			for (int i = 0; i < tabForder.getItemCount(); i++) {
				CTabItem tabItem = tabForder.getItem(i);
				if (tabItem != null && tabItem.getText() != null && tabItem.getControl() != null && !tabItem.getControl().isDisposed()) saveData.put(tabItem.getText(), tabItem.getControl());
			}
			
		} else {
			return saveData;
		}
		return saveData;
	}
	
    /**
     * Null before a result has been received, because the viewer does not exist yet.
     */
    public String getTreeText(){
        return statisticsTextViewer!= null ? statisticsTextViewer.getStyledText().getText() : null;
    }
    
    public String getPlanText() {
    	return getTreeText();
    }
    
    /**
     * Acts only when both the action and the payload are the MySQL explain types, and builds the
     * viewer only when the payload holds a non-null result.
     */
    public void receive(ISqlAction action, Object object) {
        if (action instanceof ExplainSqlActionMYSQL && object instanceof ExplainSqlResultMYSQL) {
            ExplainSqlResultMYSQL explainResult = (ExplainSqlResultMYSQL)object;

            SqlResult result = explainResult.getResult();
            // Stored before the viewer is created so that createTabItemForTextTree can read its
            // connection key.
            this.action = action;
            if (result != null) {
                createTabItemForTextTree(this, NLS_Constants.TAB_TEXT+ "   ");
                updateTreeText(this, explainResult);
            }
        }
    }

    /**
     * The text is taken from the result's toString and set only when it is non-empty; a null or
     * empty string leaves the viewer blank.
     */
    private void updateTreeText(Composite comp, ExplainSqlResultMYSQL explainResult) {
        String explainText = explainResult.toString();
        if (explainText != null && explainText.length() > 0) {
            statisticsTextViewer.getStyledText().setText(explainText);

        }


    }
}
