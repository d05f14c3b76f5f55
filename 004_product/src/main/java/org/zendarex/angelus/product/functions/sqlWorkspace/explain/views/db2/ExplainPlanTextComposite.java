/*
 * Shows a DB2 explain plan as read-only, SQL-highlighted text. receive() is the entry point: for
 * an ExplainSqlActionDB2 carrying an ExplainSqlResultDB2 it asks the connection info whether it is
 * connected to ZOS, then either builds a ZOS tree model from the plan node strings and shows its
 * compare string, or builds an LUW model and renders an operations table with an optional
 * predicates table. The action and the last model built are kept in fields, and getText4 and
 * getCompareString read back from the viewer and the model.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2;

import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.explain.db2.resources.model.ExplainSqlResultDB2;
import org.zendarex.angelus.explain.db2.resources.model.luw.ExplainStatisticsTreeModelLUW;
import org.zendarex.angelus.explain.db2.resources.model.zos.ExplainStatisticsTreeModelZOS;
import org.zendarex.angelus.explain.model.IExplainStatisticsTreeModel;
import org.zendarex.angelus.product.OptionManager;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.angelus.product.functions.actions.ObjectDetailOpener;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.db2.ExplainSqlActionDB2;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultSaveComposite;
import org.zendarex.develop.plugin.info.IConnectionBaseInfo;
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

public class ExplainPlanTextComposite extends Composite implements IExplainResultSaveComposite, ISqlActionTarget {

	/*
	 * Plan Text Text Viewer
	 */
	private InputTextViewer textViewer = null;

	/**
	 * Set only in receive, before any viewer is built, because createTextViewer reads its
	 * connection key.
	 */
	private ISqlAction action = null;
	/**
	 * Stays null until receive builds a model, so getCompareString returns null before that.
	 */
	private IExplainStatisticsTreeModel treeModel = null;

	/**
	 * Only sets a one-column layout with tight margins; no child widget exists until receive
	 * creates the viewer.
	 */
	public ExplainPlanTextComposite(Composite parent, int style) {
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

		setLayout(gridLayout);
	}

	/**
	 * Needs action to be set already, since the ObjectDetailOpener added at the end is built from
	 * action.getConnectionKey(); used for the LUW path.
	 */
	private void createTextViewer(Composite parent) {
		textViewer = new InputTextViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

		// The scanner splits the document into comment and content partitions, which
		// SQLSyntaxConfiguration then colours.
		FastPartitioner partitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(), new String[] {
				"__sql_comment", "__sql_content" });

		textViewer.setDocumentPartitioner(partitioner);
		textViewer.setCongigure(new SQLSyntaxConfiguration());
		GridData gData = new GridData(SWT.FILL, SWT.FILL, true, true);
		textViewer.setLayoutData(gData);
		// Shared text preferences are applied first; the margins and read-only flag below are then
		// set on the same widget.
		OptionManager.getInstance().getPreferenceListener().applyTextPreference(textViewer.getStyledText());
		StyledText textWidget = textViewer.getStyledText();
		textWidget.setMargins(5, 0, 5, 0);
		textWidget.setEditable(false);
		ObjectDetailOpener listener = new ObjectDetailOpener(getShell(), action.getConnectionKey());
		textWidget.addMouseListener(listener);
	}

	/**
	 * Same setup as createTextViewer minus the mouse listener, so it does not depend on action;
	 * used for the ZOS path.
	 */
	private void createReadOnlyViewer(Composite parent) {
		textViewer = new InputTextViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

		FastPartitioner partitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(), new String[] {
				"__sql_comment", "__sql_content" });

		textViewer.setDocumentPartitioner(partitioner);
		textViewer.setCongigure(new SQLSyntaxConfiguration());
		GridData gData = new GridData(SWT.FILL, SWT.FILL, true, true);
		textViewer.setLayoutData(gData);
		OptionManager.getInstance().getPreferenceListener().applyTextPreference(textViewer.getStyledText());
		StyledText textWidget = textViewer.getStyledText();
		textWidget.setMargins(5, 0, 5, 0);
		textWidget.setEditable(false);
	}

	/**
	 * Returns null when receive has not yet created a viewer.
	 */
	public String getText4() {
		String content = null;
		if (textViewer != null) {
			StyledText textWidget = textViewer.getStyledText();
			content = textWidget.getText();
		}
		return content;
	}

	public String getCompareString() {
		String rs = null;
		if (treeModel != null) {
			rs = treeModel.getCompareStr();
		}
		return rs;
	}

	@Override
	public String getSaveTitle() {
		return null;
	}

	@Override
	public LinkedHashMap<String, Object> getSaveData() {

		LinkedHashMap<String, Object> saveData = new LinkedHashMap<String, Object>();

		// Returns an empty map unless the first child is a CTabFolder.
		if (getChildren() == null || getChildren().length <= 0 || !(getChildren()[0] instanceof CTabFolder))
			return saveData;

		CTabFolder tabFolder = (CTabFolder) getChildren()[0];

		// Keys are tab titles and the LinkedHashMap keeps tab order; a repeated title replaces the
		// earlier control but keeps the first position.
		for (int i = 0; i < tabFolder.getItemCount(); ++i) {

			CTabItem tabItem = tabFolder.getItem(i);

			// Tabs without a title or with a missing or disposed control are left out.
			if (tabItem == null || tabItem.getText() == null || tabItem.getControl() == null
					|| tabItem.getControl().isDisposed())
				continue;

			saveData.put(tabItem.getText(), tabItem.getControl());
		}

		return saveData;
	}

	@Override
	public void receive(ISqlAction action, Object data) {
		// Any other action type is ignored and not stored.
		if (action instanceof ExplainSqlActionDB2) {
			this.action = action;
			String connectionKey = action.getConnectionKey();
			IConnectionBaseInfo connectionInfo = WorkbenchManager.getInstance().getConnectionInfo(connectionKey);
			if (data instanceof ExplainSqlResultDB2) {
				ExplainSqlResultDB2 sqlResult = (ExplainSqlResultDB2) data;
				if (connectionInfo.isConnectedToZOS()) {
					ExplainStatisticsTreeModelZOS treeModel = null;
					// Without node strings no viewer is created and the composite stays empty.
					List planList = sqlResult.getTreeNodeString();
					if (planList != null) {
						createReadOnlyViewer(this);
						treeModel = new ExplainStatisticsTreeModelZOS(sqlResult.getExplainTime());
						if (treeModel != null) {
							treeModel.setData(planList, sqlResult.getTreeNodes());
							this.treeModel = treeModel;
							// The compare string itself is the displayed text, so getText4 and
							// getCompareString return the same content here.
							textViewer.getStyledText().setText(treeModel.getCompareStr());
						}
					}
				} else {
					// The LUW path runs only when a main tree result exists.
					if (sqlResult.getMainTreeResult() != null) {
						ExplainStatisticsTreeModelLUW treeModel1 = buildLuwModel(this, sqlResult);
						if (treeModel1 != null) {
							showLuwPlan(this, sqlResult, treeModel1);
							this.treeModel = treeModel1;
						}
					}
				}
			}
		}
	}

	/**
	 * The viewer is created before the model is filled, so it exists even if the tree text later
	 * turns out empty.
	 */
	private ExplainStatisticsTreeModelLUW buildLuwModel(Composite parent, ExplainSqlResultDB2 sqlResult) {
		createTextViewer(parent);

		ExplainStatisticsTreeModelLUW treeModel = new ExplainStatisticsTreeModelLUW(sqlResult.getExplainTime());
		if (treeModel != null) {
			treeModel.setData(sqlResult);
		}

		return treeModel;
	}

	private void showLuwPlan(Composite parent, ExplainSqlResultDB2 sqlResult, ExplainStatisticsTreeModelLUW treeModel) {
		// Null or empty tree text leaves the viewer blank while the model is still stored by
		// receive.
		String treeNodesString = treeModel.getTreeText();
		if (treeNodesString != null && treeNodesString.length() > 0) {
			StringBuffer treeBuff = new StringBuffer();
			// For an explain time T the text starts "Plan(T)", a blank line, then the
			// ID/ORD/OPERATIONS header and its dashed rule.
			treeBuff.append("Plan(");
			treeBuff.append(sqlResult.getExplainTime());
			treeBuff.append(")\n\n");
			treeBuff.append("   ID    ORD   OPERATIONS\n");
			treeBuff.append("-----  -----  ------------------------------------------------------------------\n");

			treeBuff.append(treeNodesString);

			// The predicates table, headed ID/HOW/F.FACTOR/PREDICATES, is appended after a blank
			// line only when predicate text is non-empty.
			String predText = sqlResult.getPredicateText();
			if (predText != null && predText.length() > 0) {
				treeBuff.append("\n\n");
				treeBuff.append("   ID  HOW     F.FACTOR   PREDICATES\n");
				treeBuff.append("-----  ------  --------  ---------------------------------------------------\n");
				treeBuff.append(predText);
			}
			textViewer.getStyledText().setText(treeBuff.toString());
		}
	}
}
