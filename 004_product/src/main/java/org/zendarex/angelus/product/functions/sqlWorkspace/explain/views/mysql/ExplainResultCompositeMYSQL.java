/*
 * Shows a MySQL explain result as two tab folders split 70/30 by a sash: the left holds a plan
 * table tab and a plan tree text tab, the right holds the original SQL tab. The widgets are built
 * only when receive gets an ExplainSqlActionMYSQL with an ExplainSqlResultMYSQL. In that case it
 * stores both in the model, builds the sash under this composite and then passes the result to
 * each child's receive. Any exception on that path is printed and shown in an error dialog.
 * getTreeText and getPlanCompareString read the tree text child and return null before a result
 * has been received.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.mysql;

import org.zendarex.angelus.explain.mysql.resources.model.ExplainSqlResultMYSQL;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.IStaticTarget;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mysql.ExplainSqlActionMYSQL;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.ExplainResultModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.mysql.ExplainResultModelMYSQL;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.IExplainResultComposite;
import org.zendarex.angelus.product.functions.sqlWorkspace.views.ResultSubComposite;
import org.zendarex.develop.plugin.dialog.MessageDialog;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.factory.color.ColorFactory;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ExplainResultCompositeMYSQL extends ResultSubComposite
		implements ISqlActionTarget, IStaticTarget, IExplainResultComposite {
	
	private CTabFolder leftTabFolder = null;
	private CTabFolder rightTabFolder = null;
	private ExplainStatisticsTableCompositeMYSQL explainTableComposite;
	private ExplainStatisticsTreeTextCompositeMYSQL explainTreeTextComposite;
	private ExplainDetailOriginalSQLCompositeMYSQL explainOriginalSQLComposite;
	private ExplainResultModelMYSQL model;
	private ExplainResultCompositeMYSQL self = null;

	private SashForm sash;

	public ExplainResultCompositeMYSQL(Composite parent, int style) {
		super(parent, style);
		this.self = this;
		this.init();
	}
	
	/**
	 * Creates only the model and the layout; the result tabs wait for receive, which supplies the
	 * connection key through the model.
	 */
	private void init(){
		this.model = new ExplainResultModelMYSQL();
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 2;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		// Fills and grows in both directions inside a GridLayout parent.
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	@Override
	public ExplainResultModel getModel() {
		return this.model;
	}

	/**
	 * Composition of the left and right result tab folders
	 * 
	 * @param parent
	 * @param connectionKey
	 */
	private void createResultComposite(Composite parent, String connectionKey) {

		// A new sash and new children are created on every call, and the fields then refer to the
		// newest set.
		sash = new SashForm(parent, SWT.HORIZONTAL | SWT.SMOOTH);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.leftTabFolder = new CTabFolder(sash, SWT.FLAT | SWT.BORDER | SWT.BOTTOM);
		this.leftTabFolder.setTabHeight(20);
		ResourceFactory.applyThemeTabfolderColor(this.leftTabFolder);
		ResourceFactory.applyFont(this.leftTabFolder, "BASE_TEXT_FONT");
		ColorFactory colorF = ColorFactory.getInstance();
		Color color = colorF.getColor("COLOR_GRAY");
		// The grey foreground is set only when the colour factory returns a colour for that key.
		if (color != null) {
			this.leftTabFolder.setForeground(color);
		}

		this.createResultLeftComposite(leftTabFolder, connectionKey);
		this.rightTabFolder = new CTabFolder(sash, SWT.FLAT | SWT.BORDER | SWT.BOTTOM);
		this.rightTabFolder.setTabHeight(20);
		this.rightTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		ResourceFactory.applyThemeTabfolderColor(this.rightTabFolder);
		ResourceFactory.applyFont(this.rightTabFolder, "BASE_TEXT_FONT");
		ColorFactory colorF1 = ColorFactory.getInstance();
		Color color1 = colorF1.getColor("COLOR_GRAY");
		if (color1 != null) {
			this.rightTabFolder.setForeground(color1);
		}

		this.createResultRightComposite(rightTabFolder, connectionKey);
		// Weights follow the order the children were created: the left folder gets 70 of the
		// width, the right 30.
		sash.setWeights(new int[] { 70, 30 });
	}

	/**
	 * Create and display the result's contents.
	 * 
	 * @param tabFolder
	 * @param connectionKey
	 */
	private void createResultLeftComposite(CTabFolder tabFolder, String connectionKey) {

		// The table tab is created first, so setSelection(0) opens it.
		this.createStatisticsTableComposite(tabFolder);

		this.createStatisticsTreeTextComposite(tabFolder);

		tabFolder.setSelection(0);
	}

	/**
	 * Create and display the result's contents.
	 * 
	 * @param tabFolder
	 * @param connectionKey
	 */
	private void createResultRightComposite(CTabFolder tabFolder, String connectionKey) {

		this.createOriginalSQLComposite(tabFolder);

		tabFolder.setSelection(0);
	}

	/**
	 * Create the plan analysis table tab
	 * 
	 * @param parent
	 */
	private void createStatisticsTableComposite(CTabFolder parent) {
		this.explainTableComposite = new ExplainStatisticsTableCompositeMYSQL(parent, SWT.NONE);
		CTabItem tabItem = new CTabItem(parent, SWT.NONE);
		// Disposing the tab item also disposes its page control if that control is still alive.
		tabItem.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();
				if (control != null) {
					if (!control.isDisposed()) {
						control.dispose();
					}
				}
			}
		});
		tabItem.setText(NLS_Constants.LABEL_PLAN_ANALYSIS_TABLE);
		tabItem.setToolTipText(NLS_Constants.LABEL_PLAN_ANALYSIS_TABLE);
		tabItem.setControl(this.explainTableComposite);
	}

	/**
	 * Create a tree table in text format
	 * 
	 * @param parent
	 */
	private void createStatisticsTreeTextComposite(CTabFolder parent) {
		this.explainTreeTextComposite = new ExplainStatisticsTreeTextCompositeMYSQL(parent, SWT.NONE);
		CTabItem tabItem = new CTabItem(parent, SWT.NONE);
		// Same disposal rule as the table tab: the page control goes with its tab item.
		tabItem.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();
				if (control != null) {
					if (!control.isDisposed()) {
						control.dispose();
					}
				}
			}
		});
		tabItem.setText(NLS_Constants.LABEL_PLANTREE_TEXT);
		tabItem.setToolTipText(NLS_Constants.LABEL_PLANTREE_TEXT);
		tabItem.setControl(this.explainTreeTextComposite);
	}

	/**
	 * Create the original SQL tab
	 * 
	 * @param parent
	 */
	private void createOriginalSQLComposite(CTabFolder parent) {
		this.explainOriginalSQLComposite = new ExplainDetailOriginalSQLCompositeMYSQL(parent, SWT.NONE);
		CTabItem tabItem = new CTabItem(parent, SWT.TOP);

		// Same disposal rule as the other tabs, applied to the original SQL page.
		tabItem.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();
				if (control != null) {
					if (!control.isDisposed()) {
						control.dispose();
					}
				}
			}
		});
		tabItem.setText(NLS_Constants.LABEL_ORIGINAL_SQL);
		tabItem.setToolTipText(NLS_Constants.LABEL_ORIGINAL_SQL);
		tabItem.setControl(this.explainOriginalSQLComposite);
	}
	
	@Override
	public void receive(ISqlAction action, Object object) {
		try {
			// Any other action or result type is ignored, and the composite stays without result
			// tabs.
			if (action instanceof ExplainSqlActionMYSQL) {
				if (object instanceof ExplainSqlResultMYSQL) {

					this.model.setAction((ExplainSqlActionMYSQL) action);
					this.model.setResult((ExplainSqlResultMYSQL) object);

					ExplainSqlResultMYSQL explainResult = (ExplainSqlResultMYSQL) object;

					// 接続先リソースのキーを取得する
					String connectionKey = this.model.getConnectionKey();
					// The tabs are built before the children get data, so each child's receive
					// runs on widgets that already exist.
					this.createResultComposite(this, connectionKey);

					if (this.explainTableComposite != null) {
						this.explainTableComposite.receive(action, explainResult);
					}

					if (this.explainTreeTextComposite != null) {
						this.explainTreeTextComposite.receive(action, object);
					}

					if (this.explainOriginalSQLComposite != null) {
						this.explainOriginalSQLComposite.receive(action, explainResult);
					}

					// Theme colours are applied last, after every child has been built.
					ResourceFactory.applyThemeCompositeColor(this);

				}

			}
		} catch (Exception e) {

			e.printStackTrace();
			MessageDialog.openError(this.getShell(), NLS_Constants.DIALOG_Internal_Error,
					NLS_Constants.MESSAGE_ExplainResultComposite_0, e);
		}
	}

	@Override
	public void receiveStaticResult(ISqlAction action, Object result) {
	}

	@Override
	public String getTreeText() {
		// Stays null until receive has built the tree text tab.
		String rtn = null;
		if(this.explainTreeTextComposite!=null) {
			rtn = this.explainTreeTextComposite.getTreeText();
		}
		return rtn;
	}

	/**
	 * Plan comparison uses the same tree text, so it is null under the same condition.
	 */
	public String getPlanCompareString() {
		return this.getTreeText();
	}
}
