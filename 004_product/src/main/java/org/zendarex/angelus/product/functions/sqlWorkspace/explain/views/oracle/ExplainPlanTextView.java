/*
 * Shows an Oracle explain plan as read-only, SQL-highlighted text. receive accepts only an
 * ExplainSqlActionORACLE paired with an ExplainSqlResultORA whose result is non-null. It stores
 * the action, then builds an ExplainStatisticsTreeModelORA from the result and creates the text
 * viewer in the same step. It then renders a header, the operation tree and any predicate section
 * into that viewer. The stored tree model later supplies getCompareString, and getPlanText reads
 * the rendered text back. The action must be stored before the viewer is created, because the
 * viewer only gets its object-detail mouse listener when an action is present.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.oracle;

import java.util.LinkedHashMap;

import org.zendarex.angelus.explain.model.IExplainStatisticsTreeModel;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainSqlResultORA;
import org.zendarex.angelus.explain.oracle.resources.model.ExplainStatisticsTreeModelORA;
import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.functions.actions.ObjectDetailOpener;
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

/**
 * oracle explain plan text view 
 * 
 */

public class ExplainPlanTextView extends Composite 
	implements IExplainResultSaveComposite,ISqlActionTarget{
	
	/**
	 * oracle explain text viewer
	 */
	private InputTextViewer planTextViewer = null;
	
	/**
	 * Tree Model
	 */
	private IExplainStatisticsTreeModel treeModel = null;
	
	/**
	 * Set by receive before createTextViewer runs; its connection key feeds the ObjectDetailOpener
	 * attached to the text widget.
	 */
	private ISqlAction sqlAction = null;
	
	/**
	 * Constructor
	 * 
	 * @param parent
	 * @param style
	 */
	public ExplainPlanTextView(Composite parent, int style) {
		
		super(parent,style);
		
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 1;
		layout.marginBottom = 2;
		layout.marginLeft = 1;
		layout.marginRight = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		this.setLayout(layout);
	}
	
	/**
	 * create text viewer 
	 * 
	 * @param parent
	 * @param title
	 */
	private void createTextViewer(Composite parent, String title){
		
		 // Runs once per accepted receive; each call adds another viewer as a child of this
		 // composite and replaces the field reference.
		 planTextViewer = new InputTextViewer(parent, 
				SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		 
		FastPartitioner partitioner;
		// Splits the document into comment and content partitions so that SQLSyntaxConfiguration
		// can style each kind separately.
		partitioner =
			new FastPartitioner(
					new SQLSyntaxPartitionScanner(),
					new String[] {
						"__sql_comment",
						"__sql_content"
					});
		planTextViewer.setDocumentPartitioner(partitioner);
		planTextViewer.setCongigure(new SQLSyntaxConfiguration());
		planTextViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Registering the styled text with the preference listener lets preference changes reach
		// this widget.
		OptionManager.getInstance().getPreferenceListener().registerTextWidget(planTextViewer.getStyledText());
		planTextViewer.getStyledText().setMargins(5, 0, 5, 0);
		planTextViewer.getStyledText().setEditable(false);
		
		// Without a stored action there is no connection key, so clicks in the text open no object
		// detail.
		if(this.sqlAction != null)
			planTextViewer.getStyledText().addMouseListener(new ObjectDetailOpener(this.getShell(), sqlAction.getConnectionKey()));
		
	}

	public String getSaveTitle() {
		return null;
	}

	public LinkedHashMap<String, Object> getSaveData() {
		LinkedHashMap<String, Object> saveDatas = new LinkedHashMap<String, Object>();
		
		// Only a CTabFolder as the first child is exported, with one entry per live tab keyed by
		// its text; any other child layout yields an empty map.
		if(this.getChildren() != null && this.getChildren().length > 0 
				&& this.getChildren()[0] instanceof CTabFolder){
			CTabFolder tabFolder = (CTabFolder)this.getChildren()[0];
			for(int i = 0; i < tabFolder.getItemCount(); i++)
			{
				CTabItem citem = tabFolder.getItem(i);
				if(citem != null && citem.getText() != null && citem.getControl() != null && !citem.getControl().isDisposed())
					saveDatas.put(citem.getText(), citem.getControl());
			}
			return saveDatas;
		}
		
		return saveDatas;
	}
	
	
	public String getPlanText(){
		// Returns null until a plan has been received and the viewer created.
		return this.planTextViewer!=null?this.planTextViewer.getStyledText().getText():null;
	}
	
	public String getCompareString(){
		String rst = null;
		if(this.treeModel != null)
			rst = this.treeModel.getCompareStr();
		return rst;
	}
	
	public void receive(ISqlAction sqlAction, Object receive) {
		// Other action or result types are ignored, and the previous plan and model stay
		// untouched.
		if(sqlAction instanceof ExplainSqlActionORACLE && receive instanceof ExplainSqlResultORA)
		{
			
			ExplainSqlResultORA ers = (ExplainSqlResultORA)receive;
			SqlResult srs = ers.getResult();
			this.sqlAction = sqlAction;
			
			if(srs != null){
				
				// Creating the model also creates the text viewer, so renderPlanText below can
				// write into planTextViewer.
				ExplainStatisticsTreeModelORA esm = this.createTreeModel(this, ers);
				
				if(esm != null){
					this.renderPlanText(this, ers, esm);
					this.treeModel = esm;
				}
			}
		}
	}
	
	private ExplainStatisticsTreeModelORA createTreeModel(Composite parent, ExplainSqlResultORA ers){
		
		createTextViewer(this, Messages2.planTextTitle+"   ");
		// The model is keyed by the statement id and filled from the whole explain result, then
		// also stored on this view.
		ExplainStatisticsTreeModelORA treeModel = new ExplainStatisticsTreeModelORA(ers.getStatementId());
		
		
		if(treeModel != null){
			treeModel.setData(ers);
			this.treeModel = treeModel;
		}
			
		return treeModel;
	}
	
	private void renderPlanText(Composite parent, ExplainSqlResultORA ers, ExplainStatisticsTreeModelORA esm){
		StringBuffer planText = new StringBuffer();
		
		String tree = esm.getTreeText();
		// When the tree is empty nothing is written and the viewer stays blank, although receive
		// still stores the model.
		if(tree == null || tree.length() <= 0)
			return;
		
		// The text is built as "Plan(" plus the explain time and ")", a blank line, the fixed
		// ID/ORD/OPERATIONS header with its dash ruler, and then the tree text.
		planText.append("Plan(");
		planText.append(ers.getExplainTime());
		planText.append(")\n\n");
		planText.append("   ID    ORD   OPERATIONS\n");
		planText.append("-----  -----  ------------------------------------------------------------------\n");
		planText.append(tree);
		
		String pString = esm.getPredicateText();
		// The predicate block is appended only when predicate text exists, and a blank line
		// separates it from the tree.
		if(pString != null && pString.length() > 0){
			planText.append("\n\n");
			planText.append("   ID   PREDICATES\n");
			planText.append("-----  -------------------------------------------------------------------------\n");
			planText.append(pString);
		}
		this.planTextViewer.getStyledText().setText(planText.toString());
	}
}
