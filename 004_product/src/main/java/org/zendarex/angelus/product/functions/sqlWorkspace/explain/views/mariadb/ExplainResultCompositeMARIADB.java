/*
 * Shows a MariaDB explain result as a horizontal split: a left tab folder with a statistics grid
 * tab and a plan-text tab, and a right tab folder with an original-SQL tab. The constructor only
 * sets the layout and creates an empty model. The split and its three child composites are built
 * inside receive, once an explain action and its result arrive. receive stores both in the model,
 * builds the widgets, then hands the same pair to each child, which fills itself. getTreeText and
 * getPlanCompareString read back the text shown by the plan-text child.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.mariadb;

import org.zendarex.angelus.explain.mariadb.resources.model.ExplainSqlResultMARIADB;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.IStaticTarget;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.actions.mariadb.ExplainSqlActionMARIADB;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.ExplainResultModel;
import org.zendarex.angelus.product.functions.sqlWorkspace.explain.models.mariadb.ExplainResultModelMARIADB;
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

public class ExplainResultCompositeMARIADB extends ResultSubComposite implements ISqlActionTarget, IStaticTarget, IExplainResultComposite {
	/**
	 * Both tab folders and the three child composites stay null until receive has run with a
	 * matching action and result; getTreeText relies on that null check.
	 */
	private CTabFolder leftTabFolder = null;
	private CTabFolder rightTabFolder = null;
	private ExplainStatisticsTableCompositeMARIADB explainTableComposite; 
	private ExplainStatisticsTreeTextCompositeMARIADB explainTreeTextComposite; 
	private ExplainDetailOriginalSQLCompositeMARIADB explainOriginalSQLComposite; 

	/**
	 * Created once in init and never replaced; each matching receive overwrites the action and
	 * result it holds.
	 */
	private ExplainResultModelMARIADB model;

	private ExplainResultCompositeMARIADB self = null;

	private SashForm sash;

	public ExplainResultCompositeMARIADB(Composite parent, int style) {
		super(parent, style);
		self = this;
		init();
	}

	/**
	 * Zero margins and zero horizontal spacing let the split fill the whole composite. The
	 * GridData only takes effect when the parent lays out with a GridLayout.
	 */
	private void init() {
		model = new ExplainResultModelMARIADB();
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 2;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginHeight = 0 ;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	@Override
	public ExplainResultModel getModel() {
		return model;
	}

	/**
	 * The left folder is created before the right one because a SashForm orders its panes by
	 * creation, and setWeights at the end needs one weight per pane in that order.
	 */
	private void createResultComposite(final Composite parent, String connectionKey) {

		sash = new SashForm(parent, SWT.HORIZONTAL | SWT.SMOOTH);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		leftTabFolder = new CTabFolder(sash, SWT.FLAT | SWT.BORDER | SWT.BOTTOM);
		leftTabFolder.setTabHeight(20);
		ResourceFactory.applyThemeTabfolderColor(leftTabFolder);
		ResourceFactory.applyFont(leftTabFolder, "BASE_TEXT_FONT");

		// The gray foreground is set only when the color factory returns a color for that key;
		// otherwise the themed color stays.
		ColorFactory colorF = ColorFactory.getInstance();
		Color color = colorF.getColor("COLOR_GRAY");
		if(color != null) {
			leftTabFolder.setForeground(color);
		}
		createResultLeftComposite(leftTabFolder, connectionKey);

		rightTabFolder = new CTabFolder(sash, SWT.FLAT | SWT.BORDER | SWT.BOTTOM);
		rightTabFolder.setTabHeight(20);
		rightTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		ResourceFactory.applyThemeTabfolderColor(rightTabFolder);
		ResourceFactory.applyFont(rightTabFolder, "BASE_TEXT_FONT");

		ColorFactory colorF1 = ColorFactory.getInstance();
		Color color1 = colorF1.getColor("COLOR_GRAY");
		if(color1 != null) {
			rightTabFolder.setForeground(color1);
		}
		createResultRightComposite(rightTabFolder, connectionKey);
		
		// Splits the width 70 to 30 between left and right, e.g. about 700 and 300 pixels of a
		// 1000-pixel sash.
		sash.setWeights(new int[] {70, 30});
	}

	private void createResultLeftComposite(CTabFolder tabFolder, String connectionKey) {
		createStatisticsTableComposite(tabFolder);
		createStatisticsTreeTextComposite(tabFolder);
		// Selects the first tab created, the statistics grid, so the plan-text tab starts in the
		// background.
		tabFolder.setSelection(0);
	}

	private void createResultRightComposite(CTabFolder tabFolder, String connectionKey) {
		createOriginalSQLComposite(tabFolder);
		tabFolder.setSelection(0);
	}

	private void createStatisticsTableComposite(CTabFolder parent) {
		explainTableComposite = new ExplainStatisticsTableCompositeMARIADB(parent, SWT.NULL);
		CTabItem tabItem = new CTabItem(parent, SWT.NULL);
		// Disposing a CTabItem does not dispose its control, so this listener disposes the child
		// composite together with its tab unless the composite is already gone.
		tabItem.addDisposeListener(new DisposeListener(){
			@Override
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();
				if(control != null && !control.isDisposed()) {
					control.dispose();
				}				
			}
		});
		tabItem.setText(NLS_Constants.LABEL_PLAN_ANALYSIS_TABLE);
		tabItem.setToolTipText(NLS_Constants.LABEL_PLAN_ANALYSIS_TABLE);
		tabItem.setControl(explainTableComposite);
	}

	private void createStatisticsTreeTextComposite(CTabFolder parent) {
		explainTreeTextComposite = new ExplainStatisticsTreeTextCompositeMARIADB(parent, SWT.NULL);
		CTabItem tabItem = new CTabItem(parent, SWT.NULL);
		tabItem.addDisposeListener(new DisposeListener(){
			@Override
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();
				if(control != null && !control.isDisposed()) {
					control.dispose();
				}				
			}
		});
		tabItem.setText(NLS_Constants.LABEL_PLANTREE_TEXT);
		tabItem.setToolTipText(NLS_Constants.LABEL_PLANTREE_TEXT);
		tabItem.setControl(explainTreeTextComposite);
	}


	/**
	 * Follows the same pattern as the left tabs, except that the item is created with SWT.TOP.
	 */
	private void createOriginalSQLComposite(CTabFolder parent) {
		explainOriginalSQLComposite = new ExplainDetailOriginalSQLCompositeMARIADB(parent, SWT.NULL);
		CTabItem tabItem = new CTabItem(parent, SWT.TOP);
		tabItem.addDisposeListener(new DisposeListener(){
			@Override
			public void widgetDisposed(DisposeEvent e) {
				CTabItem item = (CTabItem) e.getSource();
				Control control = item.getControl();
				if(control != null && !control.isDisposed()) {
					control.dispose();
				}				
			}
		});
		tabItem.setText(NLS_Constants.LABEL_ORIGINAL_SQL);
		tabItem.setToolTipText(NLS_Constants.LABEL_ORIGINAL_SQL);
		tabItem.setControl(explainOriginalSQLComposite);
	}

	/**
	 * Only an ExplainSqlActionMARIADB paired with an ExplainSqlResultMARIADB is handled; any other
	 * pair is ignored without a message. Each matching call builds a new split under this
	 * composite.
	 */
	@Override
	public void receive(ISqlAction action, Object object) {
		try {
			if (action instanceof ExplainSqlActionMARIADB
					&& object instanceof ExplainSqlResultMARIADB) {
				// The model is filled before the connection key is read from it and before any
				// widget is built. As a result, getModel reflects the new result even if building
				// the widgets fails.
				model.setAction((ExplainSqlActionMARIADB)action);
				model.setResult((ExplainSqlResultMARIADB)object);

				ExplainSqlResultMARIADB explainResult = (ExplainSqlResultMARIADB) object;
				String connectionKey = model.getConnectionKey();
				createResultComposite(this, connectionKey);

				// Each child receives the same action and result and builds its own widgets from
				// them.
				if(explainTableComposite != null) 
					explainTableComposite.receive(action, explainResult);

				if(explainTreeTextComposite != null)
					explainTreeTextComposite.receive(action, object);


				if(explainOriginalSQLComposite != null) 
					explainOriginalSQLComposite.receive(action, explainResult);

				// Runs last, after all three children have built their widgets.
				ResourceFactory.applyThemeCompositeColor(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openError(getShell(), NLS_Constants.DIALOG_Internal_Error, NLS_Constants.MESSAGE_ExplainResultComposite_0, e);
		}
	}

	@Override
	public void receiveStaticResult(ISqlAction action, Object result) {
	}

	/**
	 * Null until the plan-text child exists; otherwise that child's current text.
	 */
	@Override
	public String getTreeText() {
		String rtn = null;
		if(explainTreeTextComposite != null) {
			rtn = explainTreeTextComposite.getTreeText();
		}
		return rtn;
	}
	
    /**
     * Delegates to getTreeText, so it is also null before the first matching result.
     */
    public String getPlanCompareString() {
    	return getTreeText();
    }

}
