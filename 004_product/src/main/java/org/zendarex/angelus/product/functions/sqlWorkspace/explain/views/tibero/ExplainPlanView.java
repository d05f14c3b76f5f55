/*
 * Shows a Tibero explain plan as a read-only, SQL-highlighted text report inside this composite.
 * When receive gets a Tibero explain action and a result that carries a SqlResult, it stores the
 * action, builds a new text viewer and a statistics tree model, then writes the formatted plan,
 * plus any predicates, into that viewer. The stored tree model later supplies the comparison
 * string, and the viewer supplies the current report text.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero;

import java.util.LinkedHashMap;

import org.zendarex.angelus.explain.model.IExplainStatisticsTreeModel;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainSqlResultTIBERO;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainStatisticsTreeModelTIBERO;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.functions.actions.ObjectDetailOpener;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.tibero.ExplainSqlActionTIBERO;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ExplainPlanView extends Composite implements IExplainResultSaveComposite, ISqlActionTarget {
	
	/**
	 * Built by createTextViewer during receive, so getSqlText returns null until a result has
	 * arrived.
	 */
	private InputTextViewer  sqlTextViewer = null;
	/**
	 * Holds the last tree model built from a result, and is the source for getCompareText.
	 */
	private IExplainStatisticsTreeModel   treeModel = null;
	/**
	 * Set by receive before the viewer is built, so createTextViewer can read the connection key
	 * from it.
	 */
	private ISqlAction      action = null;
	
	public ExplainPlanView(Composite parent, int style) {
        super(parent, style);
        
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 1;
		layout.marginBottom = 2;
		layout.marginLeft = 1;
		layout.marginRight = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);		
	}
	
	/**
	 * Each call adds a new bordered, scrollable viewer that fills the single-column layout, with
	 * its margins set and editing turned off.
	 */
	private void createTextViewer(final Composite parent, String text) {
		sqlTextViewer = new InputTextViewer(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		
		// The partitioner splits the document into SQL comment and SQL content partitions, which
		// the syntax configuration then colours.
		FastPartitioner fastPartitioner = new FastPartitioner(
				new SQLSyntaxPartitionScanner(),
				new String[] { "__sql_comment", "__sql_content" });
		sqlTextViewer.setDocumentPartitioner(fastPartitioner);
		sqlTextViewer.setCongigure(new SQLSyntaxConfiguration());
		sqlTextViewer.setLayoutData(new GridData( GridData.FILL, GridData.FILL, true, true ));
        // Registers the styled text with the preference listener so that option changes reach this
        // widget.
        OptionManager.getInstance().getPreferenceListener().register(sqlTextViewer.getStyledText());
		sqlTextViewer.getStyledText().setMargins(5, 0, 5, 0);
		sqlTextViewer.getStyledText().setEditable(false);
		// The object-detail mouse listener needs a connection key, so it is attached only when an
		// action is already known; receive sets one first.
		if(action != null)
		    sqlTextViewer.getStyledText().addMouseListener(new ObjectDetailOpener(getShell(), action.getConnectionKey()));
	}
	

	@Override
	public String getSaveTitle() {
		return null;
	}

	@Override
	public LinkedHashMap<String, Object> getSaveData() {
	    LinkedHashMap<String, Object> saveData = new LinkedHashMap<>();
	    
        // Looks only at the first child: if it is a CTabFolder, each live tab's control is stored
        // under its tab title, in tab order, and a later tab with the same title replaces an
        // earlier one; otherwise the map stays empty.
        if (getChildren() != null && getChildren().length > 0 && getChildren()[0] instanceof CTabFolder) {
            CTabFolder tabFolder = (CTabFolder) getChildren()[0];
           
            CTabItem item;
            for (int i = 0; i < tabFolder.getItemCount(); i++) {
                item = tabFolder.getItem(i);
                if (item != null && item.getText() != null && item.getControl() != null && !item.getControl().isDisposed()) {
                    saveData.put(item.getText(), item.getControl());
                }
            }
        }
        
		return saveData;
	}
	
	
	public String getSqlText() {
		return (sqlTextViewer != null) ? sqlTextViewer.getStyledText().getText() : null;
	}
	
	public String getCompareText() {
		String compareStr = null; 
		// Stays null until receive has built a tree model.
		if(treeModel != null)
			compareStr = treeModel.getCompareStr();
		return compareStr;
	}
	
	
	@Override
	public void receive(ISqlAction action, Object data ) {
		// Any other pairing of action and data is ignored, and the view keeps its current state.
		if(action instanceof ExplainSqlActionTIBERO && data instanceof ExplainSqlResultTIBERO) {
			ExplainSqlResultTIBERO explainResult = (ExplainSqlResultTIBERO)data;
			SqlResult sqlResult = explainResult.getResult();
			// Assigned before buildTreeModel, because the viewer it creates reads this action to
			// attach the mouse listener.
			this.action = action;
			if(sqlResult != null) {
				ExplainStatisticsTreeModelTIBERO treeModel = buildTreeModel(this, explainResult );
				if( treeModel != null ) {
					showPlanText(this, explainResult, treeModel );
					this.treeModel = treeModel;
				}
			}
		}
	}
		

	/**
	 * The viewer is created here, before the model is filled, so that showPlanText always has a
	 * target to write into.
	 */
	private ExplainStatisticsTreeModelTIBERO buildTreeModel(Composite shell, ExplainSqlResultTIBERO explainResult ) {
		createTextViewer( this, Messages2.planHeader+"   " );
		ExplainStatisticsTreeModelTIBERO treeModel = new ExplainStatisticsTreeModelTIBERO( explainResult.getStatementId() );
		if(treeModel != null) {
			treeModel.setData(explainResult);
			this.treeModel = treeModel;
		}
		return treeModel;
	}

	
	private void showPlanText(Composite shell, ExplainSqlResultTIBERO explainResult, ExplainStatisticsTreeModelTIBERO treeModel) {
			String planText = treeModel.getTreeText();
			// If the plan text is empty, nothing is written and the new viewer stays blank.
			if(planText != null && planText.length() > 0) {
				StringBuffer sqlBuffer = new StringBuffer();
				// The report starts as "Plan(<explain time>)", then a blank line, a header with
				// ID, ORD and OPERATIONS columns, a dashed rule, and then the plan lines.
				sqlBuffer.append("Plan(");
				sqlBuffer.append(explainResult.getExplainTime());
				sqlBuffer.append(")\n\n");
				
				sqlBuffer.append("   ID    ORD   OPERATIONS\n");
				sqlBuffer.append("-----  -----  ------------------------------------------------------------------\n");
				sqlBuffer.append(planText);

				String predicateText = treeModel.getPredicateText();
				// The predicate block, with its own ID/PREDICATES header and rule, is added only
				// when the model returns non-empty predicate text.
				if(predicateText != null && predicateText.length() > 0) {
					sqlBuffer.append("\n\n");
					sqlBuffer.append("   ID   PREDICATES\n");
					sqlBuffer.append("-----  -------------------------------------------------------------------------\n");
					sqlBuffer.append(predicateText);
				}
				
				sqlTextViewer.getStyledText().setText( sqlBuffer.toString() );
			}
	}


}
