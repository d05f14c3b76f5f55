/*
 * Shows an Oracle explain plan as read-only text in a SQL-highlighted text viewer. receive()
 * stores the action, then updateTree builds the viewer and an ExplainStatisticsTreeModelORA from
 * the explain result. updateTreeText then writes the plan tree, and any predicates, under fixed
 * column headings. getTreeText returns the displayed text, and getPlanText returns the model's
 * compare string.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle;

import java.util.LinkedHashMap;

import org.zendarex.angelus.explain.model.IExplainStatisticsTreeModel;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainSqlResultORA;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainStatisticsTreeModelORA;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.functions.actions.ObjectGeneralEventAdapter;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.oracle.ExplainSqlActionORACLE;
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

public class ORAExplainStatisticsTreeTextComposite extends Composite implements ISqlActionTarget, IExplainResultSaveComposite {
	//클래스 멤버 ======================================================================================
	private InputTextViewer statisticsTextViewer = null;
	/**
	 * Set in updateTree and again in receive; getPlanText returns null while it is unset.
	 */
	private IExplainStatisticsTreeModel statisticsTreeModel = null;
	/**
	 * Kept so the text viewer's mouse listener can use the action's connection key.
	 */
	private ISqlAction action = null;
	//=================================================================================================

	
	public ORAExplainStatisticsTreeTextComposite(Composite parent, int style) {
		super(parent, style);
		
		//CONTAINER COMPOSITE============================================
		GridLayout gridLayout = new GridLayout(1,false);
		// With marginHeight and marginWidth at zero, the border is 1 pixel at the top, left and
		// right and 2 at the bottom.
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop 	=  1;
		gridLayout.marginBottom =  2;//board bottom
		gridLayout.marginLeft 	=  1;
		gridLayout.marginRight 	=  1;

		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;

		setLayout(gridLayout);
		//====================================================================
	}
	//██████████████████████████████████████████████████████████████████████████████████
	// Plan Text Tree 생성 - start
	//██████████████████████████████████████████████████████████████████████████████████
	private void createTabItemForTextTree(Composite parent, String title) {
		statisticsTextViewer = new InputTextViewer(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		// The partitioner splits text into SQL comment and SQL content partitions, which
		// SQLSyntaxConfiguration colours.
		FastPartitioner partitioner =
			new FastPartitioner(
					new SQLSyntaxPartitionScanner(),
					new String[] {
							"__sql_comment", 
							"__sql_content"});

		statisticsTextViewer.setDocumentPartitioner(partitioner);
		statisticsTextViewer.setCongigure(new SQLSyntaxConfiguration());	
		statisticsTextViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
    	OptionsInstance optionsInstance = OptionsInstance.getInstance();
    	optionsInstance.getResourceStyleManager().addText(statisticsTextViewer.getStyledText());

    	statisticsTextViewer.getStyledText().setMargins(5, 0, 5, 0);
    	// The text is read-only; it only shows the generated plan.
    	statisticsTextViewer.getStyledText().setEditable(false);
    	
		// The listener is added only when an action is known. receive stores the action before
		// calling updateTree, so it is set on that path.
		if(this.action != null) {
			statisticsTextViewer.getStyledText().addMouseListener(new ObjectGeneralEventAdapter(getShell(), this.action.getConnectionKey()));
		}

	}
	//██████████████████████████████████████████████████████████████████████████████████
	// Plan Text Tree 생성 - end
	//██████████████████████████████████████████████████████████████████████████████████

	@Override
	public String getSaveTitle() {
		// Returns null, so there is no save title.
		return null;
	}
	@Override
	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();
		
		// Only a first child that is a CTabFolder is read; otherwise the map comes back empty.
		if(this.getChildren() != null && this.getChildren().length > 0 && (this.getChildren()[0] instanceof CTabFolder) ) {
			CTabFolder tabForder = (CTabFolder)this.getChildren()[0];
			
			for(int i=0; i<tabForder.getItemCount(); i++) {
				CTabItem tabItem = tabForder.getItem(i);
				// Tabs without text or control, or whose control is disposed, are skipped; the
				// rest are keyed by their tab text in tab order.
				if((tabItem != null)&&(tabItem.getText() != null)&&(tabItem.getControl() != null)&&(tabItem.getControl().isDisposed() == false)) {
					saveData.put(tabItem.getText(), tabItem.getControl());
				}
			}
			
			return saveData;
		}
		
		return saveData;
	}
	
	public String getTreeText() {
		// Returns null until the text viewer exists, which happens only after a qualifying
		// receive.
		return (this.statisticsTextViewer != null) ? this.statisticsTextViewer.getStyledText().getText() : null;		
	}
	public String getPlanText() {
		String rtn = null;
		
		if(this.statisticsTreeModel != null) {
			rtn = this.statisticsTreeModel.getCompareStr();
		}
		
		return rtn;		
		
	}

	public void receive(ISqlAction action, Object object) {
		if((action instanceof ExplainSqlActionORACLE)&&(object instanceof ExplainSqlResultORA)) {
			ExplainSqlResultORA explainResult = (ExplainSqlResultORA)object;
			SqlResult result = explainResult.getResult();
			
			// The action is stored before updateTree so that createTabItemForTextTree can attach
			// the connection-aware mouse listener.
			this.action = action;
			
			// A null SQL result leaves the view without a text viewer and without a model.
			if(result != null) {
				//set data
				ExplainStatisticsTreeModelORA treeModel = updateTree(this, explainResult);
				
				if(treeModel != null) {
					updateTreeText(this, explainResult, treeModel);
					
					this.statisticsTreeModel = treeModel;
				}
			}
		}
	}
	//██████████████████████████████████████████████████████████████████████████████████
	// Tree 생성 - start
	//██████████████████████████████████████████████████████████████████████████████████
	private ExplainStatisticsTreeModelORA updateTree(Composite parent, ExplainSqlResultORA explainResult) {
		//██████████████████████████████████████████████████████████████████████████████████
		//Plan Tree text - start
		//██████████████████████████████████████████████████████████████████████████████████
		createTabItemForTextTree(this, (NLS_Constants.TAB_TEXT + "   "));
		// The model is keyed by the explain statement ID and filled from the whole explain result.
		ExplainStatisticsTreeModelORA treeModel = new ExplainStatisticsTreeModelORA(explainResult.getStatementId());
		
		if(treeModel != null) {
			//set data
			treeModel.setData(explainResult);			
			this.statisticsTreeModel = treeModel;
		}
		
		return treeModel;
	}
	//██████████████████████████████████████████████████████████████████████████████████
	// Tree 생성 - end
	//██████████████████████████████████████████████████████████████████████████████████
		
	private void updateTreeText(Composite parent, ExplainSqlResultORA explainResult, ExplainStatisticsTreeModelORA treeModel) {
		// Nothing is written when the tree text is null or empty, so the viewer stays blank.
		String explainTreeText = treeModel.getTreeText();
		
		if((explainTreeText != null)&&(explainTreeText.length() > 0)) {
			StringBuffer planText = new StringBuffer();
			// The header line shows the explain time in parentheses, then a blank line and the ID,
			// ORD and OPERATIONS column titles with a dashed rule.
			planText.append("Plan(");
			planText.append(explainResult.getExplainTime());
			planText.append(")\n\n");
			planText.append("   ID    ORD   OPERATIONS\n");
			planText.append("-----  -----  ------------------------------------------------------------------\n");
			
			planText.append(explainTreeText);				
			
			String predicateText = treeModel.getPredicateText();
			
			// The predicates section, with its own ID and PREDICATES headings, is added two
			// newlines below the tree, and only when there is predicate text.
			if((predicateText != null)&&(predicateText.length() > 0)) {
				planText.append("\n\n");
				planText.append("   ID   PREDICATES\n");
				planText.append("-----  -------------------------------------------------------------------------\n");
				
				planText.append(predicateText);		
			}
			
			// This replaces any earlier text in the viewer with the new plan.
			this.statisticsTextViewer.getStyledText().setText(planText.toString());
		}			
	}
	
}
