/*
 * Shows the execution plan of a Tibero explain result as read-only, SQL-highlighted text. receive
 * stores the action; updateTree then creates the text viewer and builds a statistics tree model
 * from the result. updateTreeText formats the model's tree and predicate text into a report and
 * puts it in the viewer. getPlanText and getTreeText read the stored model and viewer, and they
 * return null until receive has handled a result with a non-null SqlResult.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.tibero;

import java.util.LinkedHashMap;

import org.zendarex.angelus.explain.model.IExplainStatisticsTreeModel;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainSqlResultTIBERO;
import org.zendarex.angelus.explain.tibero.resources.model.ExplainStatisticsTreeModelTIBERO;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.angelus.product.functions.actions.ObjectGeneralEventAdapter;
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

public class TIBEROExplainStatisticsTreeTextComposite extends Composite
		implements ISqlActionTarget, IExplainResultSaveComposite {

	/**
	 * Created by updateTree and stays null until receive accepts a result.
	 */
	private InputTextViewer statisticsTextViewer = null;
	private IExplainStatisticsTreeModel statisticsTreeModel = null;
	private ISqlAction action = null;

	public TIBEROExplainStatisticsTreeTextComposite(Composite parent, int style) {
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
	 * Builds the text viewer directly under parent, with a partitioner that splits SQL comments
	 * from content for highlighting. The mouse listener is added only when an action is known,
	 * which receive ensures by storing the action before calling updateTree.
	 */
	private void createTabItemForTextTree(Composite parent, String title) {

		statisticsTextViewer = new InputTextViewer(parent, SWT.BORDER
				| SWT.V_SCROLL | SWT.H_SCROLL);
		FastPartitioner partitioner = new FastPartitioner(
				new SQLSyntaxPartitionScanner(), new String[] { "__sql_comment",
						"__sql_content" });
		statisticsTextViewer.setDocumentPartitioner(partitioner);
		statisticsTextViewer.setCongigure(new SQLSyntaxConfiguration());

		statisticsTextViewer.setLayoutData(new GridData(GridData.FILL_BOTH));

		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		optionsInstance.getResourceStyleManager().addText(statisticsTextViewer.getStyledText());

		statisticsTextViewer.getStyledText().setMargins(5, 0, 5, 0);
		statisticsTextViewer.getStyledText().setEditable(false);

		if (action != null) {
			statisticsTextViewer.getStyledText().addMouseListener(
					new ObjectGeneralEventAdapter(this.getShell(), action.getConnectionKey()));
		}
	}

	@Override
	public String getSaveTitle() {
		return null;
	}

	/**
	 * Collects each tab's control keyed by its tab text, skipping tabs with null text or disposed
	 * controls. When the first child isn't a CTabFolder, the map comes back empty.
	 */
	@Override
	public LinkedHashMap<String, Object> getSaveData() {

		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();

		if ((this.getChildren() != null) && (this.getChildren().length > 0)
				&& this.getChildren()[0] instanceof CTabFolder) {

			CTabFolder tabForder = (CTabFolder) this.getChildren()[0];

			for (int i = 0; i < tabForder.getItemCount(); i++) {

				CTabItem tabItem = tabForder.getItem(i);
				if (tabItem != null) {

					if (tabItem.getText() != null) {

						if (tabItem.getControl() != null
								&& !tabItem.getControl().isDisposed()) {
							saveData.put(tabItem.getText(), tabItem.getControl());
						}
					}
				}

			}
		} else {
			return saveData;
		}

		return saveData;
	}
	
	/**
	 * Returns the text currently shown, not the model's text, so it reflects whatever
	 * updateTreeText last wrote.
	 */
	public String getTreeText() {
		return statisticsTextViewer != null 
				? statisticsTextViewer.getStyledText().getText() : null;
	}

	/**
	 * Returns the model's compare string, or null before any tree model exists.
	 */
	public String getPlanText() {
		String rtn = null;
		if ( statisticsTreeModel != null ) {
			rtn = statisticsTreeModel.getCompareStr();
		}

		return rtn;
	}

	@Override
	public void receive(ISqlAction action, Object object) {

		if (action instanceof ExplainSqlActionTIBERO
				&& object instanceof ExplainSqlResultTIBERO) {

			ExplainSqlResultTIBERO explainResult = (ExplainSqlResultTIBERO) object;
			SqlResult result = explainResult.getResult();

			// Stored before updateTree so the viewer's mouse listener can use the action's
			// connection key.
			this.action = action;

			if (result != null) {

				// Each accepted result creates another text viewer under this composite.
				ExplainStatisticsTreeModelTIBERO treeModel = updateTree(this,
						explainResult);

				if (treeModel != null) {
					updateTreeText(this, explainResult, treeModel);

					statisticsTreeModel = treeModel;
				}

			}

		}

	}

	private ExplainStatisticsTreeModelTIBERO updateTree(Composite parent,
			ExplainSqlResultTIBERO explainResult) {

		createTabItemForTextTree(this, new StringBuilder(String.valueOf(NLS_Constants.TAB_TEXT))
				.append("   ").toString());

		ExplainStatisticsTreeModelTIBERO treeModel = new ExplainStatisticsTreeModelTIBERO(
				explainResult.getStatementId());

		if (treeModel != null) {

			treeModel.setData(explainResult);
			statisticsTreeModel = treeModel;

		}

		return treeModel;
	}

	/**
	 * Writes text only when the tree text is non-empty; otherwise the viewer keeps its current
	 * content. The report opens with a line Plan(t), where t is the explain time, followed by an
	 * ID/ORD/OPERATIONS header and a ruler above the tree text. A PREDICATES section with its own
	 * header follows after a blank line, but only when the predicate text is non-empty.
	 */
	private void updateTreeText(Composite parent,
			ExplainSqlResultTIBERO explainResult,
			ExplainStatisticsTreeModelTIBERO treeModel) {

		String explainTreeText = treeModel.getTreeText();

		if (explainTreeText != null && explainTreeText.length() > 0) {

			StringBuffer planText = new StringBuffer();
			planText.append("Plan(");
			planText.append(explainResult.getExplainTime());
			planText.append(")\n\n");
			planText.append("   ID    ORD   OPERATIONS\n");
			planText
					.append("-----  -----  ------------------------------------------------------------------\n");
			planText.append(explainTreeText);

			String predicateText = treeModel.getPredicateText();
			if (predicateText != null && predicateText.length() > 0) {
				planText.append("\n\n");
				planText.append("   ID   PREDICATES\n");
				planText
						.append("-----  -------------------------------------------------------------------------\n");

				planText.append(predicateText);
			}

			statisticsTextViewer.getStyledText().setText(planText.toString());
		}

	}
}
